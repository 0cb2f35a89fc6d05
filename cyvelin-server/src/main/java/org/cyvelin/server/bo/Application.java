package org.cyvelin.server.bo;

/**
 * A monitored application, found by its name.
 */
public class Application {

	protected long mId;
	protected String mName;

	public Application(long id, String name) {
		mId = id;
		mName = name;
	}

	public long getId() {
		return mId;
	}
}
