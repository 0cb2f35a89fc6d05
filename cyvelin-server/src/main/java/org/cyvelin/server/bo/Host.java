package org.cyvelin.server.bo;

/**
 * A host that runs the monitored application, found by its name and its environment.
 */
public class Host {

	protected long mId;
	protected String mName;
	protected Environment mEnvironment;

	public Host(long id, String name, Environment environment) {
		mId = id;
		mName = name;
		mEnvironment = environment;
	}

	public long getId() {
		return mId;
	}
}
