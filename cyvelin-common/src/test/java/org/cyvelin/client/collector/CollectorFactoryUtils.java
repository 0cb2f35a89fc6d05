package org.cyvelin.client.collector;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.cyvelin.client.common.Collector;

/**
 * Test stand-in of the collector's factory, found by CollectorFactory through its class loader's
 * parent: it hands out its collector once the test releases it.
 */
public class CollectorFactoryUtils {

	public static final CountDownLatch sStarted = new CountDownLatch(1);
	public static final CountDownLatch sRelease = new CountDownLatch(1);
	public static final Collector sCollector = (Collector) Proxy.newProxyInstance(
			Collector.class.getClassLoader(), new Class<?>[] { Collector.class }, (proxy, method, args) -> null);

	public static Collector getCollector(Properties configProperties, URL collectorConfigURL) throws Exception {
		sStarted.countDown();
		sRelease.await();
		return sCollector;
	}
}
