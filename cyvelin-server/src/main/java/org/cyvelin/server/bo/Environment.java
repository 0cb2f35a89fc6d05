package org.cyvelin.server.bo;

/**
 * An environment, found by its organization and its name.
 */
public class Environment {

	protected long mId;
	protected String mOrganization;
	protected String mName;

	public Environment(long id, String organization, String name) {
		mId = id;
		mOrganization = organization;
		mName = name;
	}

	public long getId() {
		return mId;
	}
}
