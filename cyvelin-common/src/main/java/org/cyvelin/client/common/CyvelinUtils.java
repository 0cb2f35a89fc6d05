/*
 * Gives each thread its own slot for a collector, its info and its config, each set and read
 * separately.
 */
package org.cyvelin.client.common;

import org.cyvelin.client.common.config.CollectorConfig;

public class CyvelinUtils
{
    /**
     * A getter returns only what the calling thread last set, and null on a thread that never set
     * it; a value set on one thread is never seen by another.
     */
    protected static ThreadLocal<Collector> sCollectorThreadLocal = new ThreadLocal<Collector>();
    protected static ThreadLocal<CollectorInfo> sCollectorInfoThreadLocal = new ThreadLocal<CollectorInfo>();
    protected static ThreadLocal<CollectorConfig> sCollectorConfigThreadLocal =
        new ThreadLocal<CollectorConfig>();

    public static void setCollector(Collector collector)
    {
        sCollectorThreadLocal.set(collector);
    }

    public static Collector getCollector()
    {
        return sCollectorThreadLocal.get();
    }

    public static void setCollectorInfo(CollectorInfo collectorInfo)
    {
        sCollectorInfoThreadLocal.set(collectorInfo);
    }

    public static CollectorInfo getCollectorInfo()
    {
        return sCollectorInfoThreadLocal.get();
    }

    public static void setCollectorConfig(CollectorConfig collectorConfig)
    {
        sCollectorConfigThreadLocal.set(collectorConfig);
    }

    public static CollectorConfig getCollectorConfig()
    {
        return sCollectorConfigThreadLocal.get();
    }
}
