package org.cyvelin.perf.servlet.provider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.data.ServletTimerData;

/**
 * {@link DataProvider} that uses the {@link HttpServletRequest} object passed
 * in the {@link DataProvider#beforeRequest(ServletTimerData, HttpServletRequest, HttpServletResponse, ServletContext)}
 * method to retrieve the remote IP address and set it in a {@link ServletTimerData}
 * instance.
 */
public class RemoteIPDataProvider extends AbstractDataProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext, Throwable throwable) {
		// does nothing since all the job can be done before the
		// application code is executed
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext) {

		// Any exception, including one from the header lookup, only flags the collector status,
		// and the remote IP is then not set.
		try {

			// check if there is a load balancer object between the client
			// and the server
			String remoteIP = null;
			// Whenever the forwarded header is present, it wins over the socket address. Its value
			// is stored exactly as received.
			if (req.getHeader("x-forwarded-for") != null) {
	
				// the system is behind a load balancer, check the x-forwarded-for header
				// to get the client IP address
				remoteIP = req.getHeader("x-forwarded-for");
	
			} else {
	
				// the system is not behind a load balancer
				remoteIP = req.getRemoteAddr();
			
			}
	
			servletTimerData.setRemoteIP(remoteIP);
		
		} catch (Throwable t) {
			
			// an exception has been thrown, indicate
			// through the CollectorInfo object that the monitoring is not
			// working correctly
			CollectorFactory.getCollectorInfo().setStatus(3, t);
		}
	}
}
