/*
 * Extends the shared timer record with request fields: context path, URL, HTTP method, response
 * code, remote user and IP, session id and new-session flag, query, header and stream sizes, plus
 * a parameter list. Each field is a plain property, and nothing ties one field to another.
 */
package org.cyvelin.perf.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Servlet timer data gathering
 * 
 */
public class ServletTimerData extends PerfTimerData {
	
	private static final long serialVersionUID = 1L;
	
	protected String mContextPath = null;
    protected String mURL = null;
    /**
     * Response code defaults to 200, so a record whose code is never set reads as a success
     * status.
     */
    protected int mResponseCode = 200;
    protected String mHttpMethod = null;
    protected String mRemoteUser = null;
    protected String mSessionId = null;
    /**
     * Stays false until setNewSession is called, whether or not a session id has been set.
     */
    protected boolean mIsNewSession = false;
    protected String mRemoteIP = null;
    /**
     * The query string size is an int, while the header and stream sizes are long.
     */
    protected int mQueryStringSize = 0;
    protected long mInputHeaderSize = 0;
    protected long mInputStreamSize = 0;
    protected long mOutputHeaderSize = 0;
    protected long mOutputStreamSize = 0;
    /**
     * Starts as an empty list rather than null, so getParameters works before any set; this list
     * is separate from the one declared in MethodTimerData.
     */
    protected List<ParameterData> mParameters = new ArrayList<ParameterData>();
    
	public String getContextPath() {
		return mContextPath;
	}
	public void setContextPath(String contextPath) {
		this.mContextPath = contextPath;
	}
	public String getURL() {
		return mURL;
	}
	public void setURL(String url) {
		this.mURL = url;
	}
	public int getResponseCode() {
		return mResponseCode;
	}
	public void setResponseCode(int responseCode) {
		this.mResponseCode = responseCode;
	}
	public String getHttpMethod() {
		return mHttpMethod;
	}
	public void setHttpMethod(String httpMethod) {
		this.mHttpMethod = httpMethod;
	}
	public String getRemoteUser() {
		return mRemoteUser;
	}
	public void setRemoteUser(String remoteUser) {
		this.mRemoteUser = remoteUser;
	}
	public String getSessionId() {
		return mSessionId;
	}
	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}
	public boolean isNewSession() {
		return mIsNewSession;
	}
	public void setNewSession(boolean isNewSession) {
		this.mIsNewSession = isNewSession;
	}
	public String getRemoteIP() {
		return mRemoteIP;
	}
	public void setRemoteIP(String remoteIP) {
		this.mRemoteIP = remoteIP;
	}
	public int getQueryStringSize() {
		return mQueryStringSize;
	}
	public void setQueryStringSize(int queryStringSize) {
		this.mQueryStringSize = queryStringSize;
	}
	public long getInputHeaderSize() {
		return mInputHeaderSize;
	}
	public void setInputHeaderSize(long inputHeaderSize) {
		this.mInputHeaderSize = inputHeaderSize;
	}
	public long getInputStreamSize() {
		return mInputStreamSize;
	}
	public void setInputStreamSize(long inputStreamSize) {
		this.mInputStreamSize = inputStreamSize;
	}
	public long getOutputHeaderSize() {
		return mOutputHeaderSize;
	}
	public void setOutputHeaderSize(long outputHeaderSize) {
		this.mOutputHeaderSize = outputHeaderSize;
	}
	public long getOutputStreamSize() {
		return mOutputStreamSize;
	}
	public void setOutputStreamSize(long outputStreamSize) {
		this.mOutputStreamSize = outputStreamSize;
	}
	/**
	 * Returns the stored list itself, so changes made through the returned list alter this record.
	 */
	public List<ParameterData> getParameters() {
		return mParameters;
	}
	/**
	 * Keeps the given reference as it is; passing null makes getParameters return null afterwards.
	 */
	public void setParameters(List<ParameterData> parameters) {
		this.mParameters = parameters;
	}
    
}
