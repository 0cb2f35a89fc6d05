package org.cyvelin.perf.servlet.provider;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.perf.data.ServletTimerData;

/**
 * <p>
 * Class that allows to link several {@link DataProvider} instances
 * together. The later {@link DataProvider} in {@link List} is executed
 * after the previous one completed, meaning that the same
 * {@link ServletTimerData} will be updated by all these DataProviders. 
 * </p>
 */
public class CompositeDataProvider extends AbstractDataProvider {

	/** The list of data providers to execute **/
	protected List<DataProvider> mDataProviders = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext) {

		// Set the list before the first request. Providers run in list order and write into the
		// same ServletTimerData, so a later provider can overwrite a field an earlier one set.
		for (DataProvider dataProvider : mDataProviders) {

			// Each call has its own try block, so a failing provider only flags the collector
			// status and the remaining providers still run.
			try {

				dataProvider.beforeRequest(servletTimerData, req, res, servletContext);
			
			} catch (Throwable t) {
				
				// an exception has been thrown by the data provider, indicate
				// through the CollectorInfo object that the monitoring is not
				// working correctly
				CollectorFactory.getCollectorInfo().setStatus(3, t);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterRequest(ServletTimerData servletTimerData, HttpServletRequest req,
			HttpServletResponse res, ServletContext servletContext, Throwable throwable) {

		for (DataProvider dataProvider : mDataProviders) {

			try {

				dataProvider.afterRequest(servletTimerData, req, res, servletContext, throwable);
			
			} catch (Throwable t) {
				
				// an exception has been thrown by the data provider, indicate
				// through the CollectorInfo object that the monitoring is not
				// working correctly
				CollectorFactory.getCollectorInfo().setStatus(3, t);
			}
		}	
	}

	/**
	 * return the list of {@link DataProvider} instances
	 */
	public List<DataProvider> getDataProviders() {
		return mDataProviders;
	}

	/**
	 * set the list of {@link DataProvider} instances
	 */
	public void setDataProviders(List<DataProvider> dataProviders) {
		// The list is kept as given, not copied, so later changes to it apply from the next
		// request on.
		this.mDataProviders = dataProviders;
	}
}
