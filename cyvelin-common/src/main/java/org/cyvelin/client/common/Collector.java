/*
 * Declares a collector's contract: init takes a CollectorConfig, destroy ends it, beginCollection
 * takes and returns CollectedData, and endCollection closes it.
 */
package org.cyvelin.client.common;

import org.cyvelin.client.common.config.CollectorConfig;
import org.cyvelin.core.data.CollectedData;

public interface Collector
{
    public abstract void init(CollectorConfig config);
    public abstract void destroy();

    public abstract CollectedData beginCollection(CollectedData collectedData);
    public abstract void endCollection();
}
