package org.cyvelin.server.bo;

/**
 * A webapp, found by its context path and its application.
 */
public class Webapp {

	protected long mId;
	protected String mContextPath;
	protected Application mApplication;

	public Webapp(long id, String contextPath, Application application) {
		mId = id;
		mContextPath = contextPath;
		mApplication = application;
	}

	public long getId() {
		return mId;
	}
}
