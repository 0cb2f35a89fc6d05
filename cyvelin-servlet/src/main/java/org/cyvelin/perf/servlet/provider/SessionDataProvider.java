package org.cyvelin.perf.servlet.provider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.data.ServletTimerData;

/**
 * <p>
 * {@link DataProvider} that retrieves the {@link HttpSession} id and new
 * session status after the servlet container executed the application code.
 * </p>
 */
public class SessionDataProvider extends AbstractDataProvider {

	/**
	 * {@inheritDoc}
	 */
	public void afterRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext, Throwable throwable) {

		// This runs after the application code, so a session created during this request is also
		// recorded, with isNew true.
		try {

			// call the getSession(false) method to test if
			// there is already a HttpSession object or not
			HttpSession session = req.getSession(false);
			// Without a session, the session id and new-session flag are left untouched.
			// getSession(false) never creates a session.
			if (session != null) {
				servletTimerData.setSessionId(session.getId());
				servletTimerData.setNewSession(session.isNew());
			}
		
		} catch (Throwable t) {
			
			// an exception has been thrown, indicate
			// through the CollectorInfo object that the monitoring is not
			// working correctly
			CollectorFactory.getCollectorInfo().setStatus(3, t);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void beforeRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext) {
		// does nothing
	}
}
