package org.cyvelin.server.bo;

/**
 * A version of an application, found by the application and its version.
 */
public class ApplicationVersion {

	protected long mId;
	protected Application mApplication;
	protected String mVersion;

	public ApplicationVersion(long id, Application application, String version) {
		mId = id;
		mApplication = application;
		mVersion = version;
	}

	public long getId() {
		return mId;
	}

	public Application getApplication() {
		return mApplication;
	}
}
