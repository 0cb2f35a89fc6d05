package org.cyvelin.server.bo;

/**
 * The client of a request, found by its IP address.
 */
public class ClientHost {

	protected long mId;
	protected String mIp;

	public ClientHost(long id, String ip) {
		mId = id;
		mIp = ip;
	}

	public long getId() {
		return mId;
	}
}
