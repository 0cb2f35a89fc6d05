package org.cyvelin.server.bo;

/**
 * The result of a hit, found by its code.
 */
public class HitResult {

	protected long mId;
	protected int mCode;

	public HitResult(long id, int code) {
		mId = id;
		mCode = code;
	}

	public long getId() {
		return mId;
	}
}
