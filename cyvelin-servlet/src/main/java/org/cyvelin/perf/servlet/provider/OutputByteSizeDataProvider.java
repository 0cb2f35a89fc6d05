package org.cyvelin.perf.servlet.provider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.data.ServletTimerData;
import org.cyvelin.perf.servlet.CyveLinServletResponseWrapper;

/**
 * <p>
 * Class used to calculate the length of the HTTP response body, ie. the
 * length of the {@link OutputStream}. The object {@link CyveLinServletResponseWrapper}
 * used by this provider wraps the final {@link OutputStream} and calculate
 * the number of bytes written to this wraped {@link OutputStream} to know
 * the length of the HTTP response body.
 * </p>
 */
public class OutputByteSizeDataProvider extends AbstractDataProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext, Throwable throwable) {

		try {

			// Only a response wrapped by CyveLinServletResponseWrapper counts bytes. For any other
			// response the output size is left as it was.
			if (res instanceof CyveLinServletResponseWrapper) {

				// This is read in afterRequest so that every byte the application wrote to the
				// response is counted.
				int outputStreamSize = ((CyveLinServletResponseWrapper) res).getBytesWritten();
				servletTimerData.setOutputStreamSize(outputStreamSize);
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
		// does nothing, the bytes written are only known after the
		// application code has been executed
	}
}
