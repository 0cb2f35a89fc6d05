/*
 * Adds the fields of one servlet request to Hit; PerfDao.saveHitURL writes them after Hit's own
 * columns, in the order of HIT_COLUMNS from URL_ID to IS_NEW_SESSION. The lookup objects here are
 * found by DataCollectionUtils, so requests with the same URL, client IP, session or user share
 * one row each.
 */
package org.cyvelin.server.bo;

/**
 * A hit of a URL of a webapp: one servlet request.
 */
public class HitURL extends Hit {

	/**
	 * Stored as URL_ID; the URL row is keyed by its path and its webapp.
	 */
	protected URL mFeature;
	protected ClientHost mClientHost;
	/**
	 * saveHitURL calls getId on the session and the user with no null check, so both objects must
	 * be set even when the request had no session id or no remote user; the lookups then give the
	 * one row whose key is null.
	 */
	protected Session mSession;
	protected User mUser;
	/**
	 * Written to the METHOD column as is; ServletTimerDataHandlerTest shows that a 17-character
	 * method makes the insert fail.
	 */
	protected String mMethod;
	protected long mInputHeaderSize;
	protected long mInputStreamSize;
	protected long mOutputHeaderSize;
	protected long mOutputStreamSize;
	protected int mQueryStringSize;
	/**
	 * Stored as RESPONSE_CODE; CollectionServerTest reads a 404 back from it.
	 */
	protected int mResponseCode;
	protected boolean mIsNewSession;

	public URL getFeature() {
		return mFeature;
	}

	public void setFeature(URL feature) {
		mFeature = feature;
	}

	public ClientHost getClientHost() {
		return mClientHost;
	}

	public void setClientHost(ClientHost clientHost) {
		mClientHost = clientHost;
	}

	public Session getSession() {
		return mSession;
	}

	public void setSession(Session session) {
		mSession = session;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String method) {
		mMethod = method;
	}

	public long getInputHeaderSize() {
		return mInputHeaderSize;
	}

	public void setInputHeaderSize(long inputHeaderSize) {
		mInputHeaderSize = inputHeaderSize;
	}

	public long getInputStreamSize() {
		return mInputStreamSize;
	}

	public void setInputStreamSize(long inputStreamSize) {
		mInputStreamSize = inputStreamSize;
	}

	public long getOutputHeaderSize() {
		return mOutputHeaderSize;
	}

	public void setOutputHeaderSize(long outputHeaderSize) {
		mOutputHeaderSize = outputHeaderSize;
	}

	public long getOutputStreamSize() {
		return mOutputStreamSize;
	}

	public void setOutputStreamSize(long outputStreamSize) {
		mOutputStreamSize = outputStreamSize;
	}

	public int getQueryStringSize() {
		return mQueryStringSize;
	}

	public void setQueryStringSize(int queryStringSize) {
		mQueryStringSize = queryStringSize;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public void setResponseCode(int responseCode) {
		mResponseCode = responseCode;
	}

	public boolean getIsNewSession() {
		return mIsNewSession;
	}

	public void setIsNewSession(boolean isNewSession) {
		mIsNewSession = isNewSession;
	}
}
