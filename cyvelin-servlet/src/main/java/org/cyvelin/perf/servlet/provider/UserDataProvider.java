package org.cyvelin.perf.servlet.provider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.data.ServletTimerData;

/**
 * <p>
 * {@link DataProvider} used to link the response
 * time of the current HTTP request to the user that initiated it.
 * </p>
 */
public class UserDataProvider extends AbstractDataProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext, Throwable throwable) {

		try {

			// This is read after the application code, so the value reflects the request as it
			// stood when the application finished.
			String remoteUser = req.getRemoteUser();
			// A null remote user leaves the field as it was instead of clearing it.
			if (remoteUser != null) {
				servletTimerData.setRemoteUser(remoteUser);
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
	@Override
	public void beforeRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext) {
		// does nothing, the remote user is read in the afterRequest() method
	}
}
