/*
 * Runs the example webapp in Jetty at /shop, using a copy of the cyvelin dir that the build
 * assembles under target/cyvelin. The first test points the collector at a local collection
 * server, sends four requests, stops Jetty so the collector flushes, and then checks the stored
 * hits row by row. The second test drops parts of the cyvelin dir and checks that the webapp still
 * answers while the collector reports status 2. startJetty sets the org.cyvelin.dir system
 * property, so it must run after the copy is made.
 */
package org.cyvelin.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.server.CollectionServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The example webapp in Jetty 9.4 with the cyvelin dir that the build assembles, its collector
 * pointed at a collection server started here.
 */
public class ExampleWebappTest {

	@Rule
	public TemporaryFolder mTemporaryFolder = new TemporaryFolder();

	private String mBaseURL;

	@Test
	public void requestsToTheExampleAreStoredAsHitsWithTheirValues() throws Exception {
		String jdbcUrl = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
		CollectionServer collectionServer = new CollectionServer(jdbcUrl);
		int port = collectionServer.start("localhost", 0).getPort();
		// Passing null copies the whole assembled dir.
		Path cyvelinDir = cyvelinDir(null);
		Path collectorConfig = cyvelinDir.resolve("cyvelin-collector-default.xml");
		// The assembled config points at the default port 8090; it is rewritten to the port the
		// test server got.
		Files.write(collectorConfig, new String(Files.readAllBytes(collectorConfig))
				.replace("http://localhost:8090/", "http://localhost:" + port + "/").getBytes());
		Server jetty = startJetty(cyvelinDir);

		HttpURLConnection post = request("/example?q=1", "X-Forwarded-For", "10.9.8.7", "hello=world");
		// Only the name=value part of the Set-Cookie header is kept, so it can be sent back on the
		// next request.
		String cookie = post.getHeaderField("Set-Cookie").split(";")[0];
		// The session id is cut from the body "Read 11 bytes in session <id>".
		String sessionId = read(post).replaceAll("(?s).* in session (\\S+).*", "$1");
		// This request sends the cookie, so it joins the same session, which is not new. It has no
		// X-Forwarded-For header, so its client IP is 127.0.0.1.
		read(request("/example", "Cookie", cookie, null));
		assertEquals(404, request("/missing", "X-Forwarded-For", "10.9.8.7", null).getResponseCode());
		// A request with X-Cyvelin-Skip is expected to leave no hit, which is why only 3 rows are
		// checked.
		read(request("/", "X-Cyvelin-Skip", "true", null));
		// The filter's destroy reaches the collector, which sends what it holds.
		jetty.stop();
		collectionServer.stop();

		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(jdbcUrl);
		dataSource.setUser("sa");
		List<Map<String, Object>> hits = new JdbcTemplate(dataSource).queryForList("SELECT U.PATH, W.CONTEXT_PATH,"
				+ " H.METHOD, H.RESPONSE_CODE, C.IP, S.SESSION_KEY, H.IS_NEW_SESSION, H.QUERY_STRING_SIZE,"
				+ " H.INPUT_STREAM_SIZE, H.OUTPUT_STREAM_SIZE FROM HIT H JOIN URL U ON U.ID = H.URL_ID"
				+ " JOIN WEBAPP W ON W.ID = U.WEBAPP_ID JOIN CLIENT_HOST C ON C.ID = H.CLIENT_HOST_ID"
				+ " JOIN WEB_SESSION S ON S.ID = H.SESSION_ID ORDER BY H.ID");
		assertEquals(3, hits.size());
		assertHit(hits.get(0), "/shop/example", "POST", 200, "10.9.8.7", sessionId, true);
		assertEquals("/shop", hits.get(0).get("CONTEXT_PATH"));
		// The expected size is the length of "/shop/example?q=1", which is 17.
		assertEquals("/shop/example?q=1".length(), hits.get(0).get("QUERY_STRING_SIZE"));
		// The body "hello=world" is 11 bytes.
		assertEquals(11L, hits.get(0).get("INPUT_STREAM_SIZE"));
		// println appends the platform line separator, which counts toward the output size.
		assertEquals((long) ("Read 11 bytes in session " + sessionId + System.lineSeparator()).length(),
				hits.get(0).get("OUTPUT_STREAM_SIZE"));
		assertHit(hits.get(1), "/shop/example", "GET", 200, "127.0.0.1", sessionId, false);
		assertHit(hits.get(2), "/shop/missing", "GET", 404, "10.9.8.7", null, false);
	}

	@Test
	public void aCyvelinDirWithoutTheCollectorOrTheManagerLeavesTheWebappWorking() throws Exception {
		// The loop runs twice: once without the whole client folder, and once without just
		// client/servlet/lib.
		for (String leftOut : new String[] { "client", "client/servlet/lib" }) {
			Server jetty = startJetty(cyvelinDir(leftOut));
			try {
				// The body "hello" is 5 bytes, so the servlet must still have answered normally.
				assertTrue(read(request("/example", "X-Forwarded-For", "10.9.8.7", "hello")).startsWith("Read 5 bytes"));
				assertEquals(leftOut, 2, CollectorFactory.getCollectorInfo().getStatus());
			} finally {
				jetty.stop();
			}
		}
	}

	/** A copy of the cyvelin dir that the build assembles, less the folder left out (if any) */
	private Path cyvelinDir(String leftOut) throws Exception {
		Path cyvelinDir = mTemporaryFolder.newFolder().toPath();
		// The test relies on the build having assembled target/cyvelin before it runs.
		Path assembledDir = Paths.get("target/cyvelin");
		try (Stream<Path> paths = Files.walk(assembledDir)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path relative = assembledDir.relativize(path);
				// Path.startsWith compares whole name elements, so "client" leaves out everything
				// beneath that folder.
				if (leftOut == null || !relative.startsWith(leftOut)) {
					// Files.walk visits parents before children, so each directory is copied
					// (created empty) before its files.
					Files.copy(path, cyvelinDir.resolve(relative.toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return cyvelinDir;
	}

	private Server startJetty(Path cyvelinDir) throws Exception {
		System.setProperty("org.cyvelin.dir", cyvelinDir.toString());
		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("localhost");
		jetty.addConnector(connector);
		WebAppContext webapp = new WebAppContext(new File("src/main/webapp").getPath(), "/shop");
		// Parent-first loading lets the webapp use the test class path's CollectorFactory, so the
		// status the test reads is the webapp's.
		webapp.setParentLoaderPriority(true);
		jetty.setHandler(webapp);
		jetty.start();
		mBaseURL = "http://localhost:" + connector.getLocalPort() + "/shop";
		return jetty;
	}

	private void assertHit(Map<String, Object> hit, String url, String method, int responseCode, String ip,
			String sessionId, boolean isNewSession) {
		assertEquals(url, hit.get("PATH"));
		assertEquals(method, hit.get("METHOD"));
		assertEquals(responseCode, hit.get("RESPONSE_CODE"));
		assertEquals(ip, hit.get("IP"));
		assertEquals(sessionId, hit.get("SESSION_KEY"));
		assertEquals(isNewSession, hit.get("IS_NEW_SESSION"));
	}

	private HttpURLConnection request(String path, String header, String value, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(mBaseURL + path).openConnection();
		connection.setRequestProperty(header, value);
		if (body != null) {
			connection.setDoOutput(true);
			// Writing a body through HttpURLConnection makes the request a POST.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes());
			}
		}
		return connection;
	}

	private String read(HttpURLConnection connection) throws Exception {
		// getInputStream throws for error codes, so the 404 is checked through getResponseCode
		// instead.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes());
		}
	}
}
