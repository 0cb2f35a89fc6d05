/*
 * Holds one measured hit in memory: its timings and counters, plus the rows it refers to as
 * objects whose ids PerfDao.saveHitURL writes into the HIT row. The id stays at the default 0
 * until saveHitURL sets it from the generated key, so a parent hit must be saved before its
 * children, or their PARENT_ID is written as 0.
 */
package org.cyvelin.server.bo;

import java.util.Date;

/**
 * A measured hit, stored with the ids of the rows it refers to and of its parent hit.
 */
public class Hit {

	protected long mId;
	/**
	 * Only the parent's id is stored, as PARENT_ID; a null parent gives a null PARENT_ID and marks
	 * a root hit, which is how the handlers are called for top-level data.
	 */
	protected Hit mParent;
	/**
	 * saveHitURL reads the ids of the version, host, delay type and result with no null check, so
	 * each of these must be set before a save.
	 */
	protected ApplicationVersion mVersion;
	protected Host mHost;
	protected Date mHitDate;
	protected long mDelay;
	/**
	 * Found by its code through DataCollectionUtils.getDelayType, so equal codes share one
	 * DELAY_TYPE row.
	 */
	protected DelayType mDelayType;
	protected long mCpuTime;
	protected long mCpuUserTime;
	protected long mBlockingCount;
	protected long mBlockingDelay;
	protected long mWaitCount;
	protected long mWaitDelay;
	protected HitResult mResult;

	public long getId() {
		return mId;
	}

	/**
	 * Set by saveHitURL to the key generated for the inserted HIT row; children saved later read
	 * it through getParent().getId().
	 */
	public void setId(long id) {
		mId = id;
	}

	public Hit getParent() {
		return mParent;
	}

	public void setParent(Hit parent) {
		mParent = parent;
	}

	public ApplicationVersion getVersion() {
		return mVersion;
	}

	public void setVersion(ApplicationVersion version) {
		mVersion = version;
	}

	public Host getHost() {
		return mHost;
	}

	public void setHost(Host host) {
		mHost = host;
	}

	public Date getHitDate() {
		return mHitDate;
	}

	public void setHitDate(Date hitDate) {
		mHitDate = hitDate;
	}

	public long getDelay() {
		return mDelay;
	}

	public void setDelay(long delay) {
		mDelay = delay;
	}

	public DelayType getDelayType() {
		return mDelayType;
	}

	public void setDelayType(DelayType delayType) {
		mDelayType = delayType;
	}

	public long getCpuTime() {
		return mCpuTime;
	}

	public void setCpuTime(long cpuTime) {
		mCpuTime = cpuTime;
	}

	public long getCpuUserTime() {
		return mCpuUserTime;
	}

	public void setCpuUserTime(long cpuUserTime) {
		mCpuUserTime = cpuUserTime;
	}

	public long getBlockingCount() {
		return mBlockingCount;
	}

	public void setBlockingCount(long blockingCount) {
		mBlockingCount = blockingCount;
	}

	public long getBlockingDelay() {
		return mBlockingDelay;
	}

	public void setBlockingDelay(long blockingDelay) {
		mBlockingDelay = blockingDelay;
	}

	public long getWaitCount() {
		return mWaitCount;
	}

	public void setWaitCount(long waitCount) {
		mWaitCount = waitCount;
	}

	public long getWaitDelay() {
		return mWaitDelay;
	}

	public void setWaitDelay(long waitDelay) {
		mWaitDelay = waitDelay;
	}

	public HitResult getResult() {
		return mResult;
	}

	public void setResult(HitResult result) {
		mResult = result;
	}
}
