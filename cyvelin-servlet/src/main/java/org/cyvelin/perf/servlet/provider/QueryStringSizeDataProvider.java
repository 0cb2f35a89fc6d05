package org.cyvelin.perf.servlet.provider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.data.ServletTimerData;

/**
 * <p>
 * Class used to calculate the length of the request URI together with
 * the HTTP query string, counting one separator character between them.
 * </p>
 */
public class QueryStringSizeDataProvider extends AbstractDataProvider {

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

		try {

			String requestURI = req.getRequestURI();
			String queryStr = req.getQueryString();
			// The separator is always counted, even without a query string. Example: "/app/page"
			// (9) plus 1 plus "a=1" (3) gives 13. With no query string it gives 10, and with both
			// null it gives 1.
			int queryStringSize = (requestURI == null ? 0 : requestURI.length()) + 1 + (queryStr == null ? 0 : queryStr.length());
			servletTimerData.setQueryStringSize(queryStringSize);
		
		} catch (Throwable t) {
			
			// an exception has been thrown, indicate
			// through the CollectorInfo object that the monitoring is not
			// working correctly
			CollectorFactory.getCollectorInfo().setStatus(3, t);
		}
	}
}
