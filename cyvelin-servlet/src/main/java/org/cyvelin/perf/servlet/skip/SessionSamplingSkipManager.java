package org.cyvelin.perf.servlet.skip;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * {@link SkipManager} implementation that allows to select one out
 * of n sessions for which requests will be monitored. The requests
 * of the other sessions will be skipped.
 * </p>
 * <p>
 * {@link #SKIP_SESSION_ATTRIBUTE} holds, per session, whether its
 * requests are skipped or not.
 * </p>
 */
public class SessionSamplingSkipManager implements SkipManager {

	public static final String SKIP_SESSION_ATTRIBUTE = "org.cyvelin.skipSession";
	
	/** number of times a session has been found by this skip manager */
	protected static int sCollectedDataCounter = 0;

	/** number of times the counter will have to increase so that
	 * a session can be monitored */
	protected int mSampling = 1;
		
	public int skipRequest(ServletRequest req, ServletResponse res, ServletContext servletContext) {
		
		int skip = UNDEFINED;

		if (req instanceof HttpServletRequest) {

			HttpServletRequest request = (HttpServletRequest) req;

			HttpSession session = request.getSession(false);
			// Requests without a session return UNDEFINED and are left to other managers.
			// getSession(false) never creates a session.
			if (session != null) {
				
				Boolean skipSession = (Boolean) session.getAttribute(SKIP_SESSION_ATTRIBUTE);
				if (skipSession == null) {
	
					// there is no SKIP_SESSION_ATTRIBUTE yet, create one for this session
					// and increase the collected session counter; the counter is shared by the
					// container's threads, so it is updated under the class's lock
					synchronized (SessionSamplingSkipManager.class) {
						sCollectedDataCounter++;
	
						// Example with sampling 3: the first two new sessions are skipped, and the
						// third is collected and resets the counter to 0. Sampling 1 collects every
						// session. Sampling must not be 0.
						if (sCollectedDataCounter % mSampling == 0) {
	
							sCollectedDataCounter = 0;
							skip = COLLECT;
						
						} else {
	
							skip = SKIP;
						}
					}
	
					// The decision is stored in the session, so every later request of that
					// session gets the same answer. true means skip.
					session.setAttribute(SKIP_SESSION_ATTRIBUTE, skip == SKIP);
					
				} else {
	
					if (skipSession.booleanValue()) {
						skip = SKIP;
					} else {
						skip = COLLECT;
					}
				}
			}
		}
		
		return skip;
	}
	
	/**
	 * Returns the value used to sample the {@link HttpSession}
	 */
	public int getSampling() {
		return mSampling;
	}

	/**
	 * Sets the value used to sample the {@link HttpSession}
	 */
	public void setSampling(int sampling) {
		this.mSampling = sampling;
	}
}
