/*
 * Starts a CollectionServer on a free local port over a named in-memory H2 database and posts
 * Java-serialized bodies to it over HTTP. One test posts a data with one child and follows the
 * child's HIT row through joins back to its lookup rows. The other checks that a body that is not
 * a list, or a list holding an item that is no CollectedData, gets a 500 and stores nothing, and
 * that the server still stores a later valid post.
 */
package org.cyvelin.server;

import static org.junit.Assert.assertEquals;

import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.cyvelin.perf.data.ServletTimerData;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class CollectionServerTest {

	private CollectionServer mServer;
	private URL mURL;
	private JdbcTemplate mJdbc;

	@Before
	public void start() throws Exception {
		String jdbcUrl = "jdbc:h2:mem:server;DB_CLOSE_DELAY=-1";
		mServer = new CollectionServer(jdbcUrl);
		// Port 0 lets the system pick a free port; the returned address gives the one actually
		// bound.
		InetSocketAddress address = mServer.start("localhost", 0);
		mURL = new URL("http://localhost:" + address.getPort() + CollectionServer.CONTEXT_PATH);
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(jdbcUrl);
		dataSource.setUser("sa");
		// Connects to the same named database as the server, so the assertions read what the
		// server wrote.
		mJdbc = new JdbcTemplate(dataSource);
	}

	@After
	public void stop() {
		mServer.stop();
		// The database outlives its connections because of DB_CLOSE_DELAY=-1, so dropping
		// everything keeps one test's rows out of the next.
		mJdbc.execute("DROP ALL OBJECTS");
	}

	@Test
	public void storesADataAndItsChildUnderIt() throws Exception {
		ServletTimerData parent = data("/shop/cart", "s1", "alice");
		parent.addChild(data("/shop/item", "s1", "alice"));

		assertEquals(200, post(Arrays.asList(parent)));

		// The child is the only hit with a non-null PARENT_ID, so queryForMap gets exactly one
		// row.
		Map<String, Object> child = mJdbc.queryForMap("SELECT H.PARENT_ID, U.PATH, C.IP, S.SESSION_KEY, W.NAME USER_NAME,"
				+ " A.NAME APPLICATION, V.VERSION, H.RESPONSE_CODE FROM HIT H JOIN URL U ON U.ID = H.URL_ID"
				+ " JOIN CLIENT_HOST C ON C.ID = H.CLIENT_HOST_ID JOIN WEB_SESSION S ON S.ID = H.SESSION_ID"
				+ " JOIN WEB_USER W ON W.ID = H.USER_ID JOIN APPLICATION_VERSION V ON V.ID = H.VERSION_ID"
				+ " JOIN APPLICATION A ON A.ID = V.APPLICATION_ID WHERE H.PARENT_ID IS NOT NULL");
		// The root is the only hit with a null PARENT_ID; the child must point at its id.
		assertEquals(mJdbc.queryForObject("SELECT ID FROM HIT WHERE PARENT_ID IS NULL", Long.class),
				child.get("PARENT_ID"));
		assertEquals("/shop/item", child.get("PATH"));
		assertEquals("10.0.0.7", child.get("IP"));
		assertEquals("s1", child.get("SESSION_KEY"));
		assertEquals("alice", child.get("USER_NAME"));
		assertEquals("shop", child.get("APPLICATION"));
		assertEquals("2.1", child.get("VERSION"));
		// 404 is the response code set by data(), carried through to the child's HIT row.
		assertEquals(404, child.get("RESPONSE_CODE"));
	}

	@Test
	public void aFailedPostStoresNothingAndLaterPostsAreStored() throws Exception {
		assertEquals(500, post("not a list"));
		// The second item is no CollectedData, so the first is rolled back with it.
		assertEquals(500, post(Arrays.asList(data("/shop/a", "s1", null), "not data")));
		// Neither failed post left a hit behind.
		assertEquals(0, (int) mJdbc.queryForObject("SELECT COUNT(*) FROM HIT", Integer.class));

		// A data with null session id and null user is still stored, and the server answers after
		// the two failures.
		assertEquals(200, post(Arrays.asList(data("/shop/b", null, null))));
		assertEquals(1, (int) mJdbc.queryForObject("SELECT COUNT(*) FROM HIT", Integer.class));
	}

	private ServletTimerData data(String url, String sessionId, String user) {
		ServletTimerData data = new ServletTimerData();
		data.setApplication("shop");
		data.setVersion("2.1");
		data.setOrganization("acme");
		data.setEnvironment("prod");
		data.setHost("web1");
		data.setContextPath("/shop");
		data.setURL(url);
		data.setRemoteIP("10.0.0.7");
		data.setSessionId(sessionId);
		data.setRemoteUser(user);
		data.setResponseCode(404);
		return data;
	}

	private int post(Object body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Closing the stream ends the serialized body before getResponseCode sends the request and
		// reads the status.
		try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
			out.writeObject(body);
		}
		return connection.getResponseCode();
	}
}
