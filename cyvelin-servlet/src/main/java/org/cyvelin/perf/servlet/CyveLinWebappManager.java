package org.cyvelin.perf.servlet;

import java.net.URL;
import java.util.Properties;

import org.cyvelin.perf.servlet.provider.DataProvider;
import org.cyvelin.perf.servlet.skip.SkipManager;

/**
 * <p>
 * This interface declares the public methods of the Webapp manager that must be implemented  
 * </p>
 */
public interface CyveLinWebappManager {
	
	/**
	 * Initialization
	 * @param configProperties the configuration properties
	 * @param configURL the url of the webapp config file
	 */
	public void init(Properties configProperties, URL configURL);

	/**
	 * Destroy the manager
	 */
	public void destroy();

	/**
	 * Returns the DataProvider
	 * @return the DataProvider
	 */
	public DataProvider getWebappDataProvider();	
	
	/**
	 * Returns the SkipManager
	 * @return the SkipManager
	 */
	public SkipManager getSkipManager();

}
