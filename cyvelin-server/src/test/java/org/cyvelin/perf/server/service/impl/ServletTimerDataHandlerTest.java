/*
 * Runs ServletTimerDataHandler on a fresh in-memory H2 database built from the server's schema
 * script, with a DataCollectionUtils wired on that database. One test saves the same data twice,
 * the second under the first, and checks that each lookup table holds one row while HIT holds two.
 * The other makes the last insert fail and checks that the lookup rows inserted before it are
 * rolled back and no transaction resource stays bound.
 */
package org.cyvelin.perf.server.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.cyvelin.perf.data.ServletTimerData;
import org.cyvelin.server.bo.Hit;
import org.cyvelin.server.dao.PerfDao;
import org.cyvelin.server.service.impl.DataCollectionUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class ServletTimerDataHandlerTest {

	@Test
	public void sameKeysGiveOneRowEachAndOneHitPerData() {
		// Each test uses its own database name, so neither sees the other's rows.
		JdbcDataSource dataSource = database("handler");
		ServletTimerDataHandler handler = handler(dataSource);

		// No session and no user: null keys are found again like any other.
		Hit first = handler.handleData(data(), null);
		// Passing the first hit as parent checks that its generated id becomes the second hit's
		// PARENT_ID.
		Hit second = handler.handleData(data(), first);

		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		for (String table : new String[] { "APPLICATION", "APPLICATION_VERSION", "ENVIRONMENT", "HOST", "WEBAPP",
				"CLIENT_HOST", "WEB_USER", "WEB_SESSION", "URL", "HIT_RESULT", "DELAY_TYPE" }) {
			// The table name is the assertion message, so a failure tells which lookup inserted
			// twice.
			assertEquals(table, 1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class));
		}
		assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM HIT", Integer.class));
		assertEquals(first.getId(), (long) jdbc.queryForObject("SELECT PARENT_ID FROM HIT WHERE ID = ?", Long.class,
				second.getId()));
		assertEquals("/shop/cart", jdbc.queryForObject("SELECT PATH FROM URL", String.class));
	}

	@Test
	public void aFailedSaveRollsBackAndReleasesTheTransaction() {
		JdbcDataSource dataSource = database("failure");
		ServletTimerDataHandler handler = handler(dataSource);

		ServletTimerData data = data();
		// Longer than the METHOD column, so the save fails after the lookups.
		data.setHttpMethod("M".repeat(17));
		try {
			handler.handleData(data, null);
			fail();
		} catch (DataAccessException e) {
			// No resource bound for the DataSource means the handler's transaction was ended even
			// though the save threw.
			assertFalse(TransactionSynchronizationManager.hasResource(dataSource));
		}
		// A count of 0 shows the application row, inserted before the failing hit insert, was
		// rolled back with it.
		assertEquals(0, (int) new JdbcTemplate(dataSource).queryForObject("SELECT COUNT(*) FROM APPLICATION",
				Integer.class));
	}

	private JdbcDataSource database(String name) {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, so the
		// schema and the rows survive between JdbcTemplate calls.
		dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		new ResourceDatabasePopulator(new ClassPathResource("org/cyvelin/server/schema.sql")).execute(dataSource);
		return dataSource;
	}

	private ServletTimerDataHandler handler(JdbcDataSource dataSource) {
		ServletTimerDataHandler handler = new ServletTimerDataHandler();
		handler.setDataCollectionUtils(
				new DataCollectionUtils(new DataSourceTransactionManager(dataSource), new PerfDao(dataSource)));
		return handler;
	}

	/**
	 * No session id, remote user or response code is set, so those lookups run with null or
	 * default keys.
	 */
	private ServletTimerData data() {
		ServletTimerData data = new ServletTimerData();
		data.setApplication("shop");
		data.setVersion("1.0");
		data.setOrganization("acme");
		data.setEnvironment("test");
		data.setHost("web1");
		data.setContextPath("/shop");
		data.setURL("/shop/cart");
		data.setRemoteIP("127.0.0.1");
		return data;
	}
}
