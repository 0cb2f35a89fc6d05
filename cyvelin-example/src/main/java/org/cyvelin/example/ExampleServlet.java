package org.cyvelin.example;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * The example's servlet: creates a session, reads the posted body through getInputStream and
 * answers through getWriter, so each data provider has something to measure.
 * </p>
 */
public class ExampleServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		HttpSession session = req.getSession();
		int bytesRead = req.getInputStream().readAllBytes().length;
		res.setContentType("text/plain");
		res.getWriter().println("Read " + bytesRead + " bytes in session " + session.getId());
	}
}
