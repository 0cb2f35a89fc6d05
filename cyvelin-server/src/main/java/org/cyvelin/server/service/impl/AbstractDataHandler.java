package org.cyvelin.server.service.impl;

import org.cyvelin.core.data.CollectedData;
import org.cyvelin.server.bo.Hit;

/**
 * Base of the data handlers: the collection server hands each collected data to the first handler
 * that accepts it.
 */
public abstract class AbstractDataHandler {

	protected DataCollectionUtils mDataCollectionUtils = null;

	public DataCollectionUtils getDataCollectionUtils() {
		return mDataCollectionUtils;
	}

	public void setDataCollectionUtils(DataCollectionUtils dataCollectionUtils) {
		mDataCollectionUtils = dataCollectionUtils;
	}

	public abstract boolean acceptData(CollectedData data);

	/**
	 * Stores the data as a hit under the given parent (null for a root) and returns that hit.
	 */
	public abstract Hit handleData(CollectedData data, Hit parent);
}
