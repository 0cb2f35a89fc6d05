/*
 * Abstract base holding the measurements and deployment labels that the method and servlet timer
 * records share. Fields start at zero or null, and each is read and written through a plain getter
 * and setter pair with no checks, so callers decide units and valid ranges.
 */
package org.cyvelin.perf.data;

import org.cyvelin.core.data.AbstractCollectedData;
import org.cyvelin.core.data.CollectedData;

/**
 * Performance timers data gathering
 *
 */
public abstract class PerfTimerData extends AbstractCollectedData implements CollectedData {
	
	/**
	 * Timing and counting fields default to zero, so a value that is never set reads as no time
	 * spent rather than as missing.
	 */
	protected long mTimerDelay = 0;
    protected long mBlockingDelay = 0;
    protected long mBlockingCount = 0;
    protected long mCPUTime = 0;
    protected long mUserCPUTime = 0;
    protected long mWaitDelay = 0;
    protected long mWaitCount = 0;
    /**
     * Defaults to PerfTimerType.SERVER, so data whose timer type is never set reads as a server
     * timer.
     */
    protected int mTimerType = PerfTimerType.SERVER;
    /**
     * Result starts at zero; setResult stores any int, and nothing here gives particular values a
     * meaning.
     */
    protected int mResult = 0;
    /**
     * Deployment labels start as null, so a record that is never labelled returns null from each
     * of these getters.
     */
    protected String mOrganization = null;
    protected String mEnvironment = null;
    protected String mApplication = null;
    protected String mVersion = null;
    protected String mHost = null;
    
	public long getTimerDelay() {
		return mTimerDelay;
	}
	public void setTimerDelay(long timerDelay) {
		this.mTimerDelay = timerDelay;
	}
	public long getBlockingDelay() {
		return mBlockingDelay;
	}
	public void setBlockingDelay(long blockingDelay) {
		this.mBlockingDelay = blockingDelay;
	}
	public long getBlockingCount() {
		return mBlockingCount;
	}
	public void setBlockingCount(long blockingCount) {
		this.mBlockingCount = blockingCount;
	}
	public long getCPUTime() {
		return mCPUTime;
	}
	public void setCPUTime(long time) {
		this.mCPUTime = time;
	}
	public long getUserCPUTime() {
		return mUserCPUTime;
	}
	public void setUserCPUTime(long userCPUTime) {
		this.mUserCPUTime = userCPUTime;
	}
	public long getWaitDelay() {
		return mWaitDelay;
	}
	public void setWaitDelay(long waitDelay) {
		this.mWaitDelay = waitDelay;
	}
	public long getWaitCount() {
		return mWaitCount;
	}
	public void setWaitCount(long waitCount) {
		this.mWaitCount = waitCount;
	}
	public int getTimerType() {
		return mTimerType;
	}
	/**
	 * Any int is accepted, not only the PerfTimerType constants, so an unknown type is stored and
	 * returned unchanged.
	 */
	public void setTimerType(int timerType) {
		this.mTimerType = timerType;
	}
	public String getOrganization() {
		return mOrganization;
	}
	public void setOrganization(String organization) {
		this.mOrganization = organization;
	}
	public String getEnvironment() {
		return mEnvironment;
	}
	public void setEnvironment(String environment) {
		this.mEnvironment = environment;
	}
	public String getApplication() {
		return mApplication;
	}
	public void setApplication(String application) {
		this.mApplication = application;
	}
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String version) {
		this.mVersion = version;
	}
	public String getHost() {
		return mHost;
	}
	public void setHost(String host) {
		this.mHost = host;
	}
	public int getResult() {
		return mResult;
	}
	public void setResult(int result) {
		this.mResult = result;
	}
    
}
