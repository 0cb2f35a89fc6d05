/*
 * Starts an embedded Jetty server on a free local port with two servlets and drives them over
 * HTTP. ApplicationServlet wraps each request and response with the counting wrappers, reads the
 * body in two calls and writes through either the writer or the output stream; it passes its
 * counts to the test through static fields, which the test reads only after the response has
 * arrived. SkipServlet builds a composite of a header skip manager and a session sampling manager
 * on each request and writes its decision back as a number.
 */
package org.cyvelin.perf.servlet;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.perf.servlet.skip.CompositeSkipManager;
import org.cyvelin.perf.servlet.skip.HeaderBasedSkipManager;
import org.cyvelin.perf.servlet.skip.SessionSamplingSkipManager;
import org.cyvelin.perf.servlet.skip.SkipManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wrappers and the skip managers on the requests of a real container, Jetty 9.4.
 */
public class CyveLinServletTest {

	private static Server sServer;
	private static String sBaseURL;
	/**
	 * Set by ApplicationServlet while handling a request and read by the test once the response is
	 * in; both run in this JVM.
	 */
	private static int sBytesRead;
	private static int sBytesWritten;

	/** Reads the body and writes through the wrappers, with the writer or the output stream */
	public static class ApplicationServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			CyveLinServletRequestWrapper request = new CyveLinServletRequestWrapper(req);
			CyveLinServletResponseWrapper response = new CyveLinServletResponseWrapper(res);
			// Two reads of the same wrapped stream, 3 bytes and then the rest, so a 10-byte body
			// must sum to 10 across both calls.
			request.getInputStream().read(new byte[3]);
			request.getInputStream().readAllBytes();
			if (req.getParameter("writer") != null) {
				PrintWriter writer = response.getWriter();
				writer.print("read ");
				// The wrapper writer sends println's line separator through write, so it is
				// counted too.
				writer.println(request.getBytesRead());
				writer.printf("%s%n", "done");
				writer.write('!');
			} else {
				ServletOutputStream out = response.getOutputStream();
				out.print("read ");
				out.println(request.getBytesRead());
				// Writes only the 2 bytes from offset 1, so the counter must add len, not the
				// array length.
				out.write(new byte[] { 'o', 'k', '!' }, 1, 2);
			}
			sBytesRead = request.getBytesRead();
			// Compared in the test with the number of body bytes the client receives.
			sBytesWritten = response.getBytesWritten();
		}
	}

	/** Answers the skip decision: a header skip manager first, then session sampling 2 */
	public static class SkipServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			if (req.getParameter("newSession") != null) {
				req.getSession(true);
			}
			HeaderBasedSkipManager header = new HeaderBasedSkipManager();
			header.setHeaderName("X-Cyvelin-Skip");
			header.setHeaderValuePattern("true|yes");
			SessionSamplingSkipManager sampling = new SessionSamplingSkipManager();
			// With sampling 2 the test expects the first new session to be skipped and the next
			// one collected.
			sampling.setSampling(2);
			CompositeSkipManager composite = new CompositeSkipManager();
			composite.setSkipManagers(Arrays.<SkipManager>asList(header, sampling));
			// The decision is written as decimal text, which read parses back to an int.
			res.getWriter().print(composite.skipRequest(req, res, getServletContext()));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		sServer = new Server();
		ServerConnector connector = new ServerConnector(sServer);
		connector.setHost("localhost");
		sServer.addConnector(connector);
		// SESSIONS turns on session handling, so getSession(true) creates a session and sends a
		// Set-Cookie header.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(ApplicationServlet.class, "/app");
		context.addServlet(new ServletHolder(new SkipServlet()), "/skip");
		sServer.setHandler(context);
		sServer.start();
		// Read after start, when the connector holds the port the system picked.
		sBaseURL = "http://localhost:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		sServer.stop();
	}

	@Test
	public void theWrappersCountWhatTheApplicationReadsAndWrites() throws Exception {
		// "?writer" takes the writer path and "" the output stream path, so both wrappers are
		// checked with the same 10-byte body.
		for (String query : new String[] { "?writer", "" }) {
			HttpURLConnection connection = (HttpURLConnection) new URL(sBaseURL + "/app" + query).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write("0123456789".getBytes());
			}
			try (InputStream in = connection.getInputStream()) {
				// The query is the message, so a failure shows which path counted wrong.
				assertEquals(query, in.readAllBytes().length, sBytesWritten);
			}
			assertEquals(10, sBytesRead);
		}
	}

	@Test
	public void theFirstDecidingSkipManagerWinsAndSessionsKeepTheirSample() throws Exception {
		assertEquals(SkipManager.SKIP, skip("/skip", "true", null));
		// The whole value must match; then no session leaves the decision undefined: collect.
		assertEquals(SkipManager.COLLECT, skip("/skip", "truely", null));

		// This request creates a session, and the session cookie is sent back in Set-Cookie.
		HttpURLConnection first = open("/skip?newSession", null, null);
		// Keeps only the name=value pair before the first ';', which is what a Cookie header
		// needs.
		String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
		assertEquals(SkipManager.SKIP, read(first));
		assertEquals(SkipManager.COLLECT, skip("/skip?newSession", null, null));
		// Sending the first session's cookie again gives SKIP, so a session keeps the sample it
		// got on creation.
		assertEquals(SkipManager.SKIP, skip("/skip", null, cookie));
	}

	private int skip(String path, String header, String cookie) throws IOException {
		return read(open(path, header, cookie));
	}

	private HttpURLConnection open(String path, String header, String cookie) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(sBaseURL + path).openConnection();
		if (header != null) {
			connection.setRequestProperty("X-Cyvelin-Skip", header);
		}
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		return connection;
	}

	private int read(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			// The body holds only the decision as decimal text.
			return Integer.parseInt(new String(in.readAllBytes()));
		}
	}
}
