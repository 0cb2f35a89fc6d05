/*
 * Runs CollectorImpl against a real CollectionServer that stores into an in-memory H2 database on
 * a free port. Before each test, the server and a JdbcTemplate are set up on the same database.
 * initCollector writes a Spring collector config pointing at that server and builds the collector
 * through CollectorFactory. The tests then collect, call destroy to flush, and query the stored
 * HIT rows.
 */
package org.cyvelin.client.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.cyvelin.client.common.Collector;
import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.client.common.config.FileConfigLoader;
import org.cyvelin.perf.data.ServletTimerData;
import org.cyvelin.server.CollectionServer;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;

public class CollectorImplTest {

	@Rule
	public TemporaryFolder mCyvelinDir = new TemporaryFolder();

	private CollectionServer mServer;
	private int mPort;
	private JdbcTemplate mJdbc;

	@Before
	public void start() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the test
		// can read what the server wrote.
		String jdbcUrl = "jdbc:h2:mem:collector;DB_CLOSE_DELAY=-1";
		mServer = new CollectionServer(jdbcUrl);
		// Port 0 lets the server pick a free port; the collector config is given that port.
		mPort = mServer.start("localhost", 0).getPort();
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(jdbcUrl);
		dataSource.setUser("sa");
		mJdbc = new JdbcTemplate(dataSource);
	}

	@After
	public void stop() {
		mServer.stop();
		// All tables are dropped after each test, so the next test's server starts from an empty
		// database.
		mJdbc.execute("DROP ALL OBJECTS");
	}

	@Test
	public void deliversNestedCollectionsToTheServer() throws Exception {
		// With a one-minute interval, the timer does not fire during the test, so only destroy
		// delivers the data.
		Collector collector = initCollector("collectionInterval=60000");
		collector.beginCollection(data("/shop/cart"));
		collector.beginCollection(data("/shop/item"));
		// The sleep makes the inner collection last at least 50 ms, which is checked against DELAY
		// below.
		Thread.sleep(50);
		collector.endCollection();
		collector.endCollection();
		collector.destroy();

		Map<String, Object> child = mJdbc.queryForMap("SELECT H.PARENT_ID, H.DELAY, A.NAME FROM HIT H"
				+ " JOIN URL U ON U.ID = H.URL_ID JOIN APPLICATION_VERSION V ON V.ID = H.VERSION_ID"
				+ " JOIN APPLICATION A ON A.ID = V.APPLICATION_ID WHERE U.PATH = '/shop/item'");
		// The item hit's parent must be the cart hit, which has no parent itself, showing that the
		// nesting survived transport.
		assertEquals(mJdbc.queryForObject("SELECT H.ID FROM HIT H JOIN URL U ON U.ID = H.URL_ID"
				+ " WHERE U.PATH = '/shop/cart' AND H.PARENT_ID IS NULL", Long.class), child.get("PARENT_ID"));
		assertTrue(child.toString(), (Long) child.get("DELAY") >= 50);
		// The name comes from the application property in the bean definition.
		assertEquals("shop", child.get("NAME"));
	}

	@Test
	public void samplingAndMaxSamplesBoundWhatIsSent() throws Exception {
		// Sampling 2 over two roots keeps only the second, so one hit is stored.
		Collector sampled = initCollector("collectionSampling=2");
		collectTwoRoots(sampled);
		assertEquals(1, countHits());

		Collector bounded = initCollector("collectionMaxSamples=1");
		collectTwoRoots(bounded);
		// The table still holds the 1 hit from above, so a count of 2 means the bounded collector
		// sent only one of its two roots.
		assertEquals(2, countHits());
	}

	@Test
	public void anInactiveCollectorSetsStatus1() throws Exception {
		initCollector("active=false");
		assertEquals(1, CollectorFactory.getCollectorInfo().getStatus());
	}

	private Collector initCollector(String config) throws Exception {
		System.setProperty("org.cyvelin.dir", mCyvelinDir.getRoot().getPath());
		// CollectorFactoryUtils is reached through the class loader of this client/core/lib
		// folder.
		new File(mCyvelinDir.getRoot(), "client/core/lib").mkdirs();
		File collectorConfig = new File(mCyvelinDir.getRoot(), "cyvelin-collector-default.xml");
		// The bean definition sets serverURL and application through CollectorImpl's setters.
		Files.write(collectorConfig.toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\""
				+ "http://www.springframework.org/schema/beans https://www.springframework.org/schema/beans/spring-beans.xsd\">"
				+ "<bean class=\"org.cyvelin.client.collector.CollectorImpl\">"
				+ "<property name=\"serverURL\" value=\"http://localhost:" + mPort + "/collect\"/>"
				+ "<property name=\"application\" value=\"shop\"/></bean></beans>").getBytes());
		Properties properties = new Properties();
		// The config string is read as properties text, such as "collectionSampling=2".
		properties.load(new StringReader(config));
		return CollectorFactory.initCollector(properties,
				new FileConfigLoader().getURL("cyvelin-collector-default.xml"));
	}

	private void collectTwoRoots(Collector collector) {
		for (int i = 0; i < 2; i++) {
			// Each begin/end pair runs at top level, so each one ends a root and passes through
			// sampling.
			collector.beginCollection(data("/shop/" + i));
			collector.endCollection();
		}
		collector.destroy();
	}

	private int countHits() {
		return mJdbc.queryForObject("SELECT COUNT(*) FROM HIT", Integer.class);
	}

	private ServletTimerData data(String url) {
		ServletTimerData data = new ServletTimerData();
		data.setURL(url);
		return data;
	}
}
