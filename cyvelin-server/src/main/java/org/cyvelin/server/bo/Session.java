package org.cyvelin.server.bo;

/**
 * An HTTP session, found by its id, the version, environment, user and client host it was seen with.
 */
public class Session {

	protected long mId;
	protected String mSessionId;
	protected ApplicationVersion mVersion;
	protected Environment mEnvironment;
	protected User mUser;
	protected ClientHost mClientHost;

	public Session(long id, String sessionId, ApplicationVersion version, Environment environment, User user, ClientHost clientHost) {
		mId = id;
		mSessionId = sessionId;
		mVersion = version;
		mEnvironment = environment;
		mUser = user;
		mClientHost = clientHost;
	}

	public long getId() {
		return mId;
	}
}
