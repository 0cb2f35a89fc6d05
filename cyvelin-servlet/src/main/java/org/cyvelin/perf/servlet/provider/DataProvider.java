package org.cyvelin.perf.servlet.provider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.perf.data.ServletTimerData;

/**
 * <p>
 * Interface that provides extensibility by collecting additional data
 * for a request. {@link DataProvider} provides
 * two methods, {@link DataProvider#beforeRequest(ServletTimerData, HttpServletRequest, HttpServletResponse, ServletContext)}
 * executed before the servlet container executes your application code
 * and {@link DataProvider#afterRequest(ServletTimerData, HttpServletRequest, HttpServletResponse, ServletContext, Throwable)}
 * executed after the servlet container executed your application code. 
 * At this point exceptions can be captured or the length of the HTTP
 * response byte out can be found.
 * </p>
 * <p>
 * Refer to {@link SessionDataProvider}, {@link RemoteIPDataProvider},
 * {@link QueryStringSizeDataProvider}, {@link InputByteSizeDataProvider}
 * or {@link OutputByteSizeDataProvider} to understand the general structure
 * of this interface.
 * </p>
 */
public interface DataProvider {

	/**
	 * executed before the servlet container executes your application code
	 */
	void beforeRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext);

	/**
	 * executed after the servlet container executed your application code
	 */
	void afterRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext, Throwable throwable);
}
