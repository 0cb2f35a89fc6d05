/*
 * Checks CollectorFactory's static initialization, using the test-scope CollectorFactoryUtils that
 * blocks inside getCollector until the test releases it.
 */
package org.cyvelin.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Properties;

import org.cyvelin.client.collector.CollectorFactoryUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectorFactoryTest {

	@Rule
	public TemporaryFolder mCyvelinDir = new TemporaryFolder();

	@Before
	public void noCollectorYet() {
		System.setProperty("org.cyvelin.dir", mCyvelinDir.getRoot().getPath());
		// The static state is cleared so that each test makes the factory initialize again.
		CollectorFactory.sCollectorInfo = null;
		CollectorFactory.sCollector = null;
	}

	@Test
	public void aCyvelinDirWithoutConfigGivesStatus2AndNoCollector() {
		// The temporary dir is empty, so initialization fails with status 2 and yields no
		// collector.
		assertEquals(2, CollectorFactory.getCollectorInfo().getStatus());
		assertNull(CollectorFactory.getCollector());
	}

	@Test(timeout = 10000)
	public void aThreadAskingDuringInitializationWaitsForTheCollector() throws Exception {
		mCyvelinDir.newFolder("client", "core", "lib");
		Thread init = new Thread(() -> {
			try {
				CollectorFactory.initCollector(new Properties(), mCyvelinDir.getRoot().toURI().toURL());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		init.start();
		// The test waits until the init thread is inside the blocking getCollector.
		CollectorFactoryUtils.sStarted.await();
		Collector[] asked = new Collector[1];
		Thread asking = new Thread(() -> asked[0] = CollectorFactory.getCollector());
		asking.start();
		// The test polls until the asking thread blocks inside CollectorFactory, or ends.
		while (asking.isAlive() && asking.getState() != Thread.State.BLOCKED) {
			Thread.sleep(10);
		}
		// After release, the asking thread must receive the very collector that init produced.
		CollectorFactoryUtils.sRelease.countDown();
		asking.join();
		init.join();
		assertSame(CollectorFactoryUtils.sCollector, asked[0]);
	}
}
