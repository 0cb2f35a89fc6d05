package org.cyvelin.server.bo;

/**
 * The remote user of a request, found by its name.
 */
public class User {

	protected long mId;
	protected String mName;

	public User(long id, String name) {
		mId = id;
		mName = name;
	}

	public long getId() {
		return mId;
	}
}
