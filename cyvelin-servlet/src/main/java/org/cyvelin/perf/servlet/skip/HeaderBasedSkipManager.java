package org.cyvelin.perf.servlet.skip;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * {@link SkipManager} that reads the configured HTTP request header
 * and match it with the configured regex pattern.
 * </p>
 */
public class HeaderBasedSkipManager implements SkipManager {
	
	protected String mHeaderName = null;
	
	protected String mHeaderValuePattern = null;
	
	/**
	 * <p>
	 * Returns {@link SkipManager#SKIP} if the value of the HTTP request
	 * header defined with the parameter "headerName" matches the regex
	 * pattern defined with the parameter "headerValuePattern". Otherwise,
	 * it just returns {@link SkipManager#UNDEFINED}. 
	 * </p>
	 */
	public int skipRequest(ServletRequest req, ServletResponse res, ServletContext servletContext) {
		
		int skip = UNDEFINED;

		if (req instanceof HttpServletRequest) {
			HttpServletRequest request = (HttpServletRequest) req;

			// String.matches needs the whole header value to match the pattern, not just a part of
			// it. A missing header never leads to a skip.
			if (request.getHeader(mHeaderName) != null &&
					request.getHeader(mHeaderName).matches(mHeaderValuePattern)) {
				skip = SKIP;
			}
		}

		// This manager never returns COLLECT, so a non-matching request is left to the next
		// manager in a composite. Non-HTTP requests also return UNDEFINED.
		return skip;
	}

	/**
	 * Returns the header name
	 */
	public String getHeaderName() {
		return mHeaderName;
	}

	/**
	 * Sets the header name
	 */
	public void setHeaderName(String headerName) {
		this.mHeaderName = headerName;
	}

	/**
	 * Returns the regex header value pattern
	 */
	public String getHeaderValuePattern() {
		return mHeaderValuePattern;
	}

	/**
	 * Sets the regex header value pattern
	 */
	public void setHeaderValuePattern(String headerValuePattern) {
		this.mHeaderValuePattern = headerValuePattern;
	}
}
