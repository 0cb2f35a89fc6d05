package org.cyvelin.perf.servlet.provider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.data.ServletTimerData;
import org.cyvelin.perf.servlet.CyveLinServletRequestWrapper;

/**
 * <p>
 * Class used to calculate the length of the HTTP posted body, ie. the
 * length of the {@link InputStream}. The object {@link CyveLinServletRequestWrapper}
 * used by this provider wraps the final {@link InputStream} and calculate
 * the number of bytes read from this wraped {@link InputStream} to know
 * the length of the HTTP posted body.
 * </p>
 */
public class InputByteSizeDataProvider extends AbstractDataProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext, Throwable throwable) {

		try {

			// The count exists only when the request was wrapped by CyveLinServletRequestWrapper.
			// For any other request the input size is left as it was.
			if (req instanceof CyveLinServletRequestWrapper) {
	
				// This is read in afterRequest because the count covers only the bytes the
				// application has read by the time its code returns.
				int inputStreamSize = ((CyveLinServletRequestWrapper) req).getBytesRead();
				servletTimerData.setInputStreamSize(inputStreamSize);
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
		// does nothing, the bytes read are only known after the
		// application code has been executed
	}
}
