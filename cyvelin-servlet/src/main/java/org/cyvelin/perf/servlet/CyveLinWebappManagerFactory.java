package org.cyvelin.perf.servlet;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cyvelin.client.common.Collector;
import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.client.common.config.ConfigLoader;
import org.cyvelin.client.common.config.FileConfigLoader;

/**
 * <p>
 * This class is a factory that creates and/or returns the cyvelin Manager for a webapp  
 * </p>
 */
public class CyveLinWebappManagerFactory {

	/**
	 * The context init param name containing the configuration loader for the CyveLin Webapp
	 */
	public static final String WEBAPP_CONFIG_LOADER_PARAM_NAME = "org.cyvelin.webappConfigLoader"; 
	
	/**
	 * The default implementation of the config loader for the CyveLin Webapp
	 */
	public static final String DEFAULT_WEBAPP_CONFIG_LOADER = FileConfigLoader.class.getName(); 
	
	/**
	 * The context init param name containing the configuration file name pattern for the CyveLin Webapp (Default is cyvelin-webapp-{0}.xml)
	 */
	public static final String WEBAPP_CONFIG_PATTERN_PARAM_NAME = "org.cyvelin.webappConfigPattern"; 

	/**
	 * The default pattern used for the configuration file name for the CyveLin Webapp
	 */
	public static final String DEFAULT_WEBAPP_CONFIG_PATTERN = "cyvelin-webapp-{0}.xml"; 

	/**
	 * The context attribute name containing the cyvelin manager
	 */
	public static final String CYVELIN_WEBAPP_MANAGER = "org.cyvelin.webapp.manager";

	/**
	 * The logger used in the class
	 */
	protected static Log sLog = LogFactory.getLog(CyveLinWebappManagerFactory.class);

	/**
	 * This object is used only in the synchronized block
	 */
	protected static Integer sLock = new Integer(0);

	/**
	 * Initializes the cyvelin manager (and the collector if necessary)
	 * @param servletContext the context of the webapp
	 * @throws Exception if an error occurs
	 */
	public static void initCyveLinWebappManager(ServletContext servletContext) throws Exception {
		CyveLinWebappManager result = (CyveLinWebappManager) servletContext.getAttribute(CYVELIN_WEBAPP_MANAGER);
		if (result == null) {
			// Double-checked on the context attribute so concurrent filter inits create one
			// manager. The lock is static, so all contexts sharing this class serialise here.
			synchronized (sLock) {
				result = (CyveLinWebappManager) servletContext.getAttribute(CYVELIN_WEBAPP_MANAGER);
				if (result == null) {
					sLog.info("Creation of the CyveLinWebappManager");

					if (sLog.isInfoEnabled()) {
						sLog.info("Using cyvelin dir : " + CollectorFactory.getCyvelinDir());
					}

					// Loading properties for config
					Properties configProperties = getConfigProperties(servletContext);

					// Initializing the collector with the current context class loader
					initCollector(servletContext, configProperties);

					// Constructing webappLibs
					File cyveLinLibDir = new File(CollectorFactory.getCyvelinDir(), "client/servlet/lib");
					File[] libs = cyveLinLibDir.listFiles(new FileFilter() {
						public boolean accept(File pathname) {
							if (pathname.isFile() && pathname.getName().endsWith(".jar")) {
								return true;
							} else {
								return false;
							}
						}
					});
					if (libs == null) {
						throw new IOException("Cannot read the webapp manager library directory " + cyveLinLibDir);
					}

					ArrayList<URL> urls = new ArrayList<URL>();
					for (File file : libs) {
						try {
							// A file whose URL cannot be built is reported and left out of the
							// class path.
							urls.add(file.toURL());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}

					if (sLog.isInfoEnabled()) {
						sLog.info("Libraries used in the webappManager classloader : " + urls);
					}

					// Loading WebappConfig of cyvelin
					String webappConfigLoaderClassName = DEFAULT_WEBAPP_CONFIG_LOADER;
					if (servletContext.getInitParameter(WEBAPP_CONFIG_LOADER_PARAM_NAME) != null) {
						webappConfigLoaderClassName = servletContext.getInitParameter(WEBAPP_CONFIG_LOADER_PARAM_NAME);
					}
					
					ConfigLoader webappConfigLoader = (ConfigLoader) Class.forName(webappConfigLoaderClassName, true, 
							Thread.currentThread().getContextClassLoader()).newInstance();
					String webappConfigPattern = DEFAULT_WEBAPP_CONFIG_PATTERN;
					if (servletContext.getInitParameter(WEBAPP_CONFIG_PATTERN_PARAM_NAME) != null) {
						webappConfigPattern = servletContext.getInitParameter(WEBAPP_CONFIG_PATTERN_PARAM_NAME);
					}
					// With the default pattern and mode "prod" this gives
					// "cyvelin-webapp-prod.xml". MessageFormat treats single quotes in the pattern
					// as quoting.
					String webappConfigLocation = MessageFormat.format(webappConfigPattern, CollectorFactory
							.getCyvelinMode());
					URL webappConfigURL = webappConfigLoader.getURL(webappConfigLocation);

					// Constructing the classloader that will be used to load the classes of the
					// manager implementation
					URLClassLoader cl = new URLClassLoader(urls.toArray(new URL[0]), Thread.currentThread()
							.getContextClassLoader());

					// Only manager creation is caught here. Errors from config loading or
					// collector setup above reach the caller.
					try {
						// Constructing manager using the classloader that contains the webappLibs in classpath
						Class<?> managerClass = Class.forName("org.cyvelin.perf.servlet.internal.CyveLinWebappManagerImpl",
								true, cl);
						result = (CyveLinWebappManager) managerClass.newInstance();
						result.init(configProperties, webappConfigURL);
						// Stored only after init succeeds, so the getter never returns a
						// half-initialised manager. On failure nothing is stored and a later call
						// tries again.
						servletContext.setAttribute(CYVELIN_WEBAPP_MANAGER, result);
					} catch (Exception e) {						
						sLog.error("Error in webappManager initialization", e);
						// Status 2 makes the filter skip every request. The loader is closed, so the
						// jar files it opened are released.
						CollectorFactory.getCollectorInfo().setStatus(2, e);
						cl.close();
					}

				}
			}
		}
	}

	/**
	 * Initializes the collector
	 * @param servletContext the servlet context 
	 * @param configProperties the config properties
	 * 
	 * @return the collector
	 * @throws Exception if an error occurs
	 */
	protected static Collector initCollector(ServletContext servletContext, Properties configProperties) throws Exception {
		
		// Loading CollectorConfig of cyvelin
		String collectorConfigLoaderClassName = CollectorFactory.DEFAULT_COLLECTOR_CONFIG_LOADER;
		if (servletContext.getInitParameter(CollectorFactory.COLLECTOR_CONFIG_LOADER_PARAM_NAME) != null) {
			collectorConfigLoaderClassName = servletContext.getInitParameter(CollectorFactory.COLLECTOR_CONFIG_LOADER_PARAM_NAME);
		}
		ConfigLoader collectorConfigLoader = (ConfigLoader) Class.forName(collectorConfigLoaderClassName, true,
				Thread.currentThread().getContextClassLoader()).newInstance();
		String collectorConfigPattern = CollectorFactory.DEFAULT_COLLECTOR_CONFIG_PATTERN;
		if (servletContext.getInitParameter(CollectorFactory.COLLECTOR_CONFIG_PATTERN_PARAM_NAME) != null) {
			collectorConfigPattern = servletContext.getInitParameter(CollectorFactory.COLLECTOR_CONFIG_PATTERN_PARAM_NAME);
		}
		// With the default pattern and mode "prod" this gives "cyvelin-collector-prod.xml".
		String collectorConfigLocation = MessageFormat.format(collectorConfigPattern, CollectorFactory.getCyvelinMode());
		URL collectorConfigURL = collectorConfigLoader.getURL(collectorConfigLocation);

		return CollectorFactory.initCollector(configProperties, collectorConfigURL);
	}

	/**
	 * Returns the CyveLinWebappManager object
	 * @param servletContext the context of the webapp
	 * @return the CyveLinWebappManager for the webapp
	 */
	public static CyveLinWebappManager getCyveLinWebappManager(ServletContext servletContext) {
		// Null until initCyveLinWebappManager has succeeded for this context.
		return (CyveLinWebappManager) servletContext.getAttribute(CYVELIN_WEBAPP_MANAGER);
	}

	/**
	 * Returns the configuration properties
	 * @param servletContext the context of the webapp
	 * 
	 * @return the configuration properties
	 * @throws Exception if an exception occurs
	 */
	protected static Properties getConfigProperties(ServletContext servletContext) throws Exception {

		// Loading PropertiesConfig of cyvelin
		String propertiesConfigLoaderClassName = CollectorFactory.DEFAULT_PROPERTIES_CONFIG_LOADER;
		if (servletContext.getInitParameter(CollectorFactory.PROPERTIES_CONFIG_LOADER_PARAM_NAME) != null) {
			propertiesConfigLoaderClassName = servletContext
					.getInitParameter(CollectorFactory.PROPERTIES_CONFIG_LOADER_PARAM_NAME);
		}
		ConfigLoader propertiesConfigLoader = (ConfigLoader) Class.forName(propertiesConfigLoaderClassName, true,
				Thread.currentThread().getContextClassLoader()).newInstance();
		String propertiesConfigPattern = CollectorFactory.DEFAULT_PROPERTIES_CONFIG_PATTERN;
		if (servletContext.getInitParameter(CollectorFactory.PROPERTIES_CONFIG_PATTERN_PARAM_NAME) != null) {
			propertiesConfigPattern = servletContext.getInitParameter(CollectorFactory.PROPERTIES_CONFIG_PATTERN_PARAM_NAME);
		}
		// With the default pattern and mode "prod" this gives "cyvelin-config-prod.properties".
		String propertiesConfigLocation = MessageFormat.format(propertiesConfigPattern, CollectorFactory.getCyvelinMode());
		return propertiesConfigLoader.loadConfig(propertiesConfigLocation);
	}

}
