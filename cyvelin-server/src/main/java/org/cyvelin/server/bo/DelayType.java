package org.cyvelin.server.bo;

/**
 * The type of a hit's delay (a PerfTimerType), found by its code.
 */
public class DelayType {

	protected long mId;
	protected int mCode;

	public DelayType(long id, int code) {
		mId = id;
		mCode = code;
	}

	public long getId() {
		return mId;
	}
}
