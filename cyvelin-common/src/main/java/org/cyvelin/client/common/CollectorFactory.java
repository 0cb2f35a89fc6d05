package org.cyvelin.client.common;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cyvelin.client.common.config.CollectorConfig;
import org.cyvelin.client.common.config.ConfigLoader;
import org.cyvelin.client.common.config.FileConfigLoader;

/**
 * Cyvelin initialization class.
 * <p>
 * Keep all the initialization stuff and hold the unique shared instance of the collector.
 *
 */
public class CollectorFactory
{
    public static final String PROPERTIES_CONFIG_LOADER_PARAM_NAME = "org.cyvelin.propertiesConfigLoader";
    public static final String COLLECTOR_CONFIG_LOADER_PARAM_NAME = "org.cyvelin.collectorConfigLoader";

    public static final String DEFAULT_PROPERTIES_CONFIG_LOADER = FileConfigLoader.class.getName();
    public static final String DEFAULT_COLLECTOR_CONFIG_LOADER = FileConfigLoader.class.getName();

    public static final String PROPERTIES_CONFIG_PATTERN_PARAM_NAME =
        "org.cyvelin.propertiesConfigPattern";
    public static final String COLLECTOR_CONFIG_PATTERN_PARAM_NAME =
        "org.cyvelin.collectorConfigPattern";

    public static final String DEFAULT_PROPERTIES_CONFIG_PATTERN = "cyvelin-config-{0}.properties";
    public static final String DEFAULT_COLLECTOR_CONFIG_PATTERN = "cyvelin-collector-{0}.xml";

    protected static Log sLog = LogFactory.getLog(CollectorFactory.class);

    protected static Integer sLock = new Integer(0);

    protected static volatile Collector sCollector = null;
    protected static CollectorInfo sCollectorInfo = null;
    protected static CollectorConfig sCollectorConfig = null;

    /**
     * Null arguments fall back to defaults named by system properties and the current mode.
     */
    public static Collector initCollector(Properties configProperties, URL collectorConfigURL)
        throws Exception
    {
        // Held for the whole initialization, so getCollector waits for the collector instead of
        // returning null while it is being created.
        synchronized (sLock)
        {
            // Assigned first, so a failure later still leaves an object for getCollector to record the
            // status on, and later calls skip initialization.
            sCollectorInfo = new CollectorInfo();

            if(configProperties==null)
                configProperties = getDefaultConfigProperties();
            if(collectorConfigURL==null)
                collectorConfigURL = getDefaultCollectorConfigURL();

            sCollectorConfig = new CollectorConfig(configProperties);

            sLog.info("Creation of the collector");

            if (sLog.isInfoEnabled())
                sLog.info("Using cyvelin dir : " + getCyvelinDir());

            // With the default dir this is "<user.home>/cyvelin/client/core/lib".
            File cyveLinLibDir = new File(getCyvelinDir(), "client/core/lib");
        
            // keep only the jar files of the library directory
            File[] libs = cyveLinLibDir.listFiles(new FileFilter(){
				@Override
				public boolean accept(File pathname) {
					if(pathname.isFile() && pathname.getName().endsWith(".jar"))
						return true;
					return false;
				}
            });
            if (libs == null)
                throw new IOException("Cannot read the collector library directory " + cyveLinLibDir);
            // create list of jar URLs for URL ClassLoader
            ArrayList<URL> urls = new ArrayList<URL>();
            // A jar whose URL cannot be built is skipped and the rest are still used.
            for(File file:libs) {
				try {
                    urls.add(file.toURL());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
            }

            if (sLog.isInfoEnabled())
                sLog.info("Libraries used in the collector classloader : " + urls);


            // The parent is the caller's context loader, so classes absent from these jars, such as
            // Collector, resolve from the caller.
            URLClassLoader collectorClassLoader = new URLClassLoader(urls.toArray(new URL[0]),
                                                                     Thread.currentThread().getContextClassLoader());

            try
            {	            
                // Get the CollectorFactoryUtils 
            	Class<?> cyveLinUtilClass =
                    Class.forName("org.cyvelin.client.collector.CollectorFactoryUtils", true,
                                  collectorClassLoader);
            
                // Get the getCollector method of the CollectorFactoryUtils
                Method getCollectorMethod =
                    cyveLinUtilClass.getMethod("getCollector", Properties.class, URL.class);
            
                // Initialize the collector
                sCollector =
                    (Collector)getCollectorMethod.invoke(null, configProperties, collectorConfigURL);
            }
            catch (Exception e)
            {
                sLog.error("Error in Collector initialization", e);
                // The loader is closed, so the jar files it opened are released, then the original
                // exception is rethrown for the caller.
                collectorClassLoader.close();
                throw e;
            }

            return sCollector;
        }
    }

    public static Collector getCollector()
    {
        // Once sCollectorInfo is set, initialization is never attempted again; after a failure
        // this keeps returning null. Until the collector is set, the lock waits for an
        // initialization in progress.
        if (sCollector == null)
        {
            synchronized (sLock)
            {
                if (sCollectorInfo == null)
                {
                    try
                    {
                        sCollector = initCollector(null, null);
                    }
                    catch (Exception ex)
                    {
                        sCollectorInfo.setStatus(2, ex);
                    }
                }
            }
        }

        return sCollector;
    }

    public static String getCyvelinDir()
    {
        // With no "org.cyvelin.dir" set and user.home "/home/u", this gives "/home/u/cyvelin".
        return System.getProperty("org.cyvelin.dir", System.getProperty("user.home") +
                                  "/cyvelin");
    }

    public static String getCyvelinMode()
    {
        return System.getProperty("org.cyvelin.mode", "default");
    }

    protected static Properties getDefaultConfigProperties() throws Exception
    {
        String configLoaderClassName =
            System.getProperty(PROPERTIES_CONFIG_LOADER_PARAM_NAME,
                               DEFAULT_PROPERTIES_CONFIG_LOADER);
        // The loader class needs a public no-argument constructor and must be visible to the
        // context class loader.
        ConfigLoader configLoader =
            (ConfigLoader)Class.forName(configLoaderClassName, true,
                                        Thread.currentThread().getContextClassLoader()).newInstance();

        String configFileNamePattern =
            System.getProperty(PROPERTIES_CONFIG_PATTERN_PARAM_NAME,
                               DEFAULT_PROPERTIES_CONFIG_PATTERN);
        // Mode "default" with the default pattern gives "cyvelin-config-default.properties".
        String configFileName =
            MessageFormat.format(configFileNamePattern, getCyvelinMode());
        return configLoader.loadConfig(configFileName);
    }

    protected static URL getDefaultCollectorConfigURL() throws Exception
    {
        String configLoaderClassName =
            System.getProperty(COLLECTOR_CONFIG_LOADER_PARAM_NAME,
                               DEFAULT_COLLECTOR_CONFIG_LOADER);
        ConfigLoader configLoader =
            (ConfigLoader)Class.forName(configLoaderClassName, true,
                                        Thread.currentThread().getContextClassLoader()).newInstance();

        String configFileNamePattern =
            System.getProperty(COLLECTOR_CONFIG_PATTERN_PARAM_NAME,
                               DEFAULT_COLLECTOR_CONFIG_PATTERN);
        // Mode "default" with the default pattern gives "cyvelin-collector-default.xml".
        String configFileName =
            MessageFormat.format(configFileNamePattern, getCyvelinMode());
        return configLoader.getURL(configFileName);
    }

    /**
     * Triggers lazy initialization first, so the info exists even when creation failed.
     */
    public static CollectorInfo getCollectorInfo()
    {
        if(sCollectorInfo==null)
            getCollector();

        return sCollectorInfo;
    }

    public static CollectorConfig getCollectorConfig()
    {
        if(sCollectorInfo==null)
            getCollector();

        return sCollectorConfig;
    }
}
