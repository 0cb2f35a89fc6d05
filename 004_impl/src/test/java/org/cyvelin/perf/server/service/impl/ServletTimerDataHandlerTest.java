package org.cyvelin.perf.server.service.impl;

import static org.junit.Assert.assertEquals;

import org.cyvelin.perf.data.ServletTimerData;
import org.cyvelin.server.bo.Hit;
import org.cyvelin.server.dao.PerfDao;
import org.cyvelin.server.service.impl.DataCollectionUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

public class ServletTimerDataHandlerTest {

	@Test
	public void sameKeysGiveOneRowEachAndOneHitPerData() {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:handler;DB_CLOSE_DELAY=-1");
		new ResourceDatabasePopulator(new ClassPathResource("org/cyvelin/server/schema.sql")).execute(dataSource);
		ServletTimerDataHandler handler = new ServletTimerDataHandler();
		handler.setDataCollectionUtils(
				new DataCollectionUtils(new DataSourceTransactionManager(dataSource), new PerfDao(dataSource)));

		// No session and no user: null keys are found again like any other.
		Hit first = handler.handleData(data(), null);
		Hit second = handler.handleData(data(), first);

		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		for (String table : new String[] { "APPLICATION", "APPLICATION_VERSION", "ENVIRONMENT", "HOST", "WEBAPP",
				"CLIENT_HOST", "WEB_USER", "WEB_SESSION", "URL", "HIT_RESULT", "DELAY_TYPE" }) {
			assertEquals(table, 1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class));
		}
		assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM HIT", Integer.class));
		assertEquals(first.getId(), (long) jdbc.queryForObject("SELECT PARENT_ID FROM HIT WHERE ID = ?", Long.class,
				second.getId()));
		assertEquals("/shop/cart", jdbc.queryForObject("SELECT PATH FROM URL", String.class));
	}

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
