/*
 * Checks that the allowed flag overrides the enabled flag, that unparsable numbers fall back to
 * defaults, and that setters write back to the Properties.
 */
package org.cyvelin.client.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Properties;

import org.junit.Test;

public class CollectorConfigTest {

	@Test
	public void allowedGatesEnabledAndBadNumbersGiveTheDefault() {
		Properties properties = new Properties();
		properties.setProperty(CollectorConfig.CPU_TIME_ENABLED, "true");
		// Even though CPU time is enabled above, allowed=false turns it off.
		properties.setProperty(CollectorConfig.CPU_TIME_ALLOWED, "false");
		// The leading space makes the value fail to parse as a number, so the default is used.
		properties.setProperty(CollectorConfig.COLLECTION_MAX_SAMPLES, " 10");
		CollectorConfig config = new CollectorConfig(properties);

		assertFalse(config.getCpuTimeEnabled());
		assertEquals(CollectorConfig.DEFAULT_COLLECTION_MAX_SAMPLES, config.getMaxSamples());
		config.setSampling(4);
		// setSampling stores the value back into the Properties it was built from, as text.
		assertEquals("4", properties.getProperty(CollectorConfig.COLLECTION_SAMPLING));
	}
}
