package org.cyvelin.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectorFactoryTest {

	@Rule
	public TemporaryFolder mCyvelinDir = new TemporaryFolder();

	@Test
	public void aCyvelinDirWithoutConfigGivesStatus2AndNoCollector() {
		System.setProperty("org.cyvelin.dir", mCyvelinDir.getRoot().getPath());

		assertEquals(2, CollectorFactory.getCollectorInfo().getStatus());
		assertNull(CollectorFactory.getCollector());
	}
}
