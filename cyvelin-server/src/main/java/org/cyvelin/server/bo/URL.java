package org.cyvelin.server.bo;

/**
 * A URL of a webapp, found by the URL and its webapp.
 */
public class URL {

	protected long mId;
	protected String mUrl;
	protected Webapp mWebapp;

	public URL(long id, String url, Webapp webapp) {
		mId = id;
		mUrl = url;
		mWebapp = webapp;
	}

	public long getId() {
		return mId;
	}
}
