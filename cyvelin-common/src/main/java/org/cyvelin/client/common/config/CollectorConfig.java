/*
 * Wraps a Properties object with typed getters for collector settings, each falling back to a
 * default constant when a key is absent or unreadable. Setters write string values back into the
 * same object. The enabled checks for CPU time and contention monitoring return true only when the
 * matching allowed flag is also true.
 */
package org.cyvelin.client.common.config;

import java.util.Properties;

public class CollectorConfig
{
    public static final String ACTIVE = "active";

    public static final String COLLECTION_INTERVAL = "collectionInterval";
    public static final String COLLECTION_MAX_SAMPLES = "collectionMaxSamples";
    public static final String COLLECTION_SAMPLING = "collectionSampling";

    public static final String CPU_TIME_ENABLED = "cpuTimeEnabled";
    public static final String CPU_TIME_ALLOWED = "cpuTimeAllowed";

    public static final String CONTENTION_MONITORING_ENABLED = "contentionMonitoringEnabled";
    public static final String CONTENTION_MONITORING_ALLOWED = "contentionMonitoringAllowed";
    public static final String CONTENTION_MONITORING_INTERVAL = "contentionMonitoringInterval";

    public static final boolean DEFAULT_ACTIVE = true;

    public static final int DEFAULT_COLLECTION_INTERVAL = 5000;
    public static final int DEFAULT_COLLECTION_MAX_SAMPLES = 1000;
    public static final int DEFAULT_COLLECTION_SAMPLING = 1;

    public static final boolean DEFAULT_CPU_TIME_ENABLED = true;
    public static final boolean DEFAULT_CPU_TIME_ALLOWED = true;

    public static final boolean DEFAULT_CONTENTION_MONITORING_ENABLED = true;
    public static final boolean DEFAULT_CONTENTION_MONITORING_ALLOWED = true;
    public static final int DEFAULT_CONTENTION_MONITORING_INTERVAL = 50;

    protected Properties mProperties = null;

    /**
     * Keeps the given object itself, so setters change it for every holder, and later outside
     * changes show through the getters.
     */
    public CollectorConfig(Properties properties)
    {
        mProperties = properties;
    }

    public String getProperty(String key, String defaultValue)
    {
        return mProperties.getProperty(key, defaultValue);
    }

    /**
     * A missing key makes Integer.valueOf receive null and throw, as does text like "abc"; the
     * catch then leaves the default, while "250" gives 250.
     */
    public int getPropertyAsInt(String key, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = Integer.valueOf(mProperties.getProperty(key));
        }
        catch (Exception ex)
        {
            // Do nothing
        }

        return result;
    }

    /**
     * A missing key yields the default through getProperty, but any present value other than
     * "true" in any letter case, such as "yes", gives false rather than the default.
     */
    public boolean getPropertyAsBoolean(String key, boolean defaultValue)
    {
        boolean result = defaultValue;
        try
        {
            result = Boolean.valueOf(mProperties.getProperty(key, String.valueOf(defaultValue)));
        }
        catch (Exception ex)
        {
            // Do nothing
        }

        return result;
    }

    public Properties getProperties()
    {
        return mProperties;
    }

    // Collection options
    public int getSampling()
    {
        return getPropertyAsInt(COLLECTION_SAMPLING, DEFAULT_COLLECTION_SAMPLING);
    }

    public void setSampling(int sampling)
    {
        mProperties.setProperty(COLLECTION_SAMPLING, String.valueOf(sampling));
    }

    public int getMaxSamples()
    {
        return getPropertyAsInt(COLLECTION_MAX_SAMPLES, DEFAULT_COLLECTION_MAX_SAMPLES);
    }

    public void setMaxSamples(int maxSamples)
    {
        mProperties.setProperty(COLLECTION_MAX_SAMPLES, String.valueOf(maxSamples));
    }

    // CPU Time
    public boolean getCpuTimeEnabled()
    {
        // The allowed flag is checked first: allowed "false" with enabled "true" gives false, and
        // the enabled key is then not read.
        return getCpuTimeAllowed() &&
            getPropertyAsBoolean(CPU_TIME_ENABLED, DEFAULT_CPU_TIME_ENABLED);
    }

    public boolean getCpuTimeAllowed()
    {
        return getPropertyAsBoolean(CPU_TIME_ALLOWED, DEFAULT_CPU_TIME_ALLOWED);
    }

    // Contention monitoring
    public boolean getThreadContentionEnabled()
    {
        // Same rule as CPU time: contention counts as enabled only when the allowed and enabled
        // keys are both true, each defaulting to true.
        return getThreadContentionAllowed() &&
            getPropertyAsBoolean(CONTENTION_MONITORING_ENABLED,
                                 DEFAULT_CONTENTION_MONITORING_ENABLED);
    }

    public boolean getThreadContentionAllowed()
    {
        return getPropertyAsBoolean(CONTENTION_MONITORING_ALLOWED,
                                    DEFAULT_CONTENTION_MONITORING_ALLOWED);
    }    
}
