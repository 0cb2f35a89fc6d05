package org.cyvelin.perf.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cyvelin.client.common.Collector;
import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.client.common.CollectorInfo;
import org.cyvelin.perf.data.PerfTimerType;
import org.cyvelin.perf.data.ServletTimerData;
import org.cyvelin.perf.servlet.provider.DataProvider;
import org.cyvelin.perf.servlet.skip.SkipManager;

public class CyveLinFilter implements Filter {


	/**
	 * The logger used in the class
	 */
	protected static Log sLog = LogFactory.getLog(CyveLinFilter.class);

	/**
	 * Contains the filter config
	 */
	protected FilterConfig mFilterConfig = null;

	/**
	 * Called by the web container when the application is shutting down
	 */
	public void destroy() {
		// Returns null when the filter's init failed before a manager was stored.
		CyveLinWebappManager manager = CyveLinWebappManagerFactory.getCyveLinWebappManager(mFilterConfig.getServletContext());
		// The manager is missing when its initialization failed
		if (manager != null) {
			manager.destroy();
		}
	}

	/**
	 * Called when the filter must handle a new request
	 * @param req the incoming request
	 * @param res the outgoing response
	 * @param chain the filter chain
	 * 
	 * @throws IOException if an IO exception occurs
	 * @throws ServletException if an Servlet exception occurs
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException {

		sLog.debug("Entering into CyveLinFilter");

		CollectorInfo collectorInfo = CollectorFactory.getCollectorInfo();
		if (sLog.isDebugEnabled()) {
			sLog.debug("CyveLin Collector Status is " + collectorInfo.getStatus());
		}

		// First, check if the request must be skipped (because of the collector status or
		// because the request is configured to be skipped)
		boolean skipRequest = false;
		// Status 2 is what the factory sets when manager creation fails, so a missing manager
		// never reaches the skip manager below. Status 3, set on collection errors here, does not
		// skip later requests.
		if (collectorInfo.getStatus() == 2
				|| collectorInfo.getStatus() == 1) {
			sLog.debug("CyveLinFilter will skip this request (cause : status)");
			skipRequest = true;
		} else {
			SkipManager skipManager =
					CyveLinWebappManagerFactory.getCyveLinWebappManager(mFilterConfig.getServletContext()).getSkipManager();
			int skipRequestResult = skipManager.skipRequest(req, res, mFilterConfig
					.getServletContext());
			// Only SKIP skips the request; any other value means the data is collected.
			skipRequest = skipRequestResult == SkipManager.SKIP;
		}

		if (skipRequest) {
			// Skipped requests go down the chain unwrapped, so nothing is measured for them.
			chain.doFilter(req, res);
		} else {

			// Else CyveLin will collect the data
			sLog.debug("CyveLinFilter starts the processing of request");

			// Assumes an HTTP request; any other request type throws ClassCastException here.
			HttpServletRequest request = (HttpServletRequest) req;
			HttpServletResponse response = (HttpServletResponse) res;

			// Create the wrappers
			CyveLinServletRequestWrapper requestWrapper = new CyveLinServletRequestWrapper(request);
			CyveLinServletResponseWrapper responseWrapper = new CyveLinServletResponseWrapper(response);

			// Call the beforeRequest method of the dataProvider
			Throwable resultThrowable = null;
			DataProvider servletTimerDataProvider = null;
			Collector collector = null;
			ServletTimerData servletTimerData = new ServletTimerData();
			servletTimerData.setContextPath(request.getContextPath());
			servletTimerData.setURL(request.getRequestURI());
			servletTimerData.setHttpMethod(request.getMethod());
			// Setup failures are logged and flag status 3, but the request still goes down the
			// chain.
			try {
				// Calling the beginCollection

				collector = CollectorFactory.getCollector();

				// Call the collector begin method
				sLog.debug("Starting data collection");
				collector.beginCollection(servletTimerData);

				servletTimerDataProvider =
						CyveLinWebappManagerFactory.getCyveLinWebappManager(mFilterConfig.getServletContext()).getWebappDataProvider();

				if (sLog.isDebugEnabled()) {
					sLog.debug("Using this dataProvider : " + servletTimerDataProvider);
				}
				sLog.debug("servletTimerDataProvider.beforeRequest");
				servletTimerDataProvider.beforeRequest(servletTimerData, requestWrapper, responseWrapper, mFilterConfig
						.getServletContext());
			} catch (Throwable t) {
				sLog.error("Error while processing the request", t);
				if (collectorInfo != null) {
					collectorInfo.setStatus(3, t);
				}
			}

			try {
				sLog.debug("Before chain.doFilter");
				// The wrappers are passed on so later filters and servlets write through them and
				// the status and byte count are captured.
				chain.doFilter(requestWrapper, responseWrapper);
				sLog.debug("After return of chain.doFilter");
			} catch (Throwable t) {
				// Kept rather than thrown at once, so afterRequest sees it and collection ends
				// before it is rethrown.
				resultThrowable = t;
				sLog.debug("After throwable of chain.doFilter");
			} finally {
				try {
					servletTimerData.setTimerType(PerfTimerType.SERVER);
					servletTimerData.setResponseCode(responseWrapper.getStatus());
					sLog.debug("servletTimerDataProvider.afterRequest");
					try {
						servletTimerDataProvider.afterRequest(servletTimerData, requestWrapper, responseWrapper, mFilterConfig
								.getServletContext(), resultThrowable);
					} finally {
						sLog.debug("End of data collection");
						// Ends collection in the finally blocks, after afterRequest, whether the chain
						// or afterRequest returned or threw.
						collector.endCollection();
					}
				} catch (Throwable t) {
					sLog.error("Error while collecting data", t);
					if (collectorInfo != null) {
						collectorInfo.setStatus(3, t);
					}
				}
			}

			// Rethrows with the original type where doFilter allows it. Any other Throwable, such
			// as an Error, is wrapped in a RuntimeException.
			if (resultThrowable != null) {

				if (resultThrowable instanceof IOException) {
					throw (IOException) resultThrowable;
				}

				if (resultThrowable instanceof ServletException) {
					throw (ServletException) resultThrowable;
				}

				if (resultThrowable instanceof RuntimeException) {
					throw (RuntimeException) resultThrowable;
				}

				throw new RuntimeException(resultThrowable);
			}
		}

	}

	/**
	 * Called when the filter is initialized
	 * @param config the filter config
	 * 
	 * @throws ServletException if a servlet exception occurs
	 */
	public void init(FilterConfig config) throws ServletException {
		mFilterConfig = config;
		
		// Saved so the finally block can restore the caller's context class loader.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {
			// The factory loads classes through the context class loader, so it must resolve
			// CyveLin client classes while the manager is built.
			Thread.currentThread().setContextClassLoader(Collector.class.getClassLoader());
			CyveLinWebappManagerFactory.initCyveLinWebappManager(config.getServletContext());
		} catch (Throwable t) {
			// Init errors are logged and set status 2, so the webapp still starts and its requests
			// are skipped.
			sLog.error("Error in init of CyveLinFilter", t);
			CollectorFactory.getCollectorInfo().setStatus(2, t);
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}		
	}

}
