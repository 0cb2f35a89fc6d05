package org.cyvelin.perf.servlet.skip;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Class that allows to link several {@link SkipManager} instances
 * together. {@link CompositeSkipManager} returns the skip status of
 * the first {@link SkipManager} instance in its internal list of
 * {@link SkipManager} returning a different value than the default
 * one {@link SkipManager#UNDEFINED}.
 * </p>
 */
public class CompositeSkipManager implements SkipManager {
	
	protected static Log sLog = LogFactory.getLog(CompositeSkipManager.class);
	
	/** The list of skip managers to execute */
	protected List<SkipManager> mSkipManagers = null;
		
	/**
	 * {@inheritDoc}
	 */
	public int skipRequest(ServletRequest req, ServletResponse res, ServletContext servletContext) {
		
		// by default, COLLECT will be returned if no SkipManager
		// took a decision
		int skip = COLLECT;
		
		// execute all the SkipManager instances until one returns
		// a result different than UNDEFINED
		for (SkipManager skipManager : mSkipManagers) {
			
			// Set the list before use. Managers run in list order, and exceptions are not caught
			// here, so a throwing manager ends the decision and propagates to the caller.
			int result = skipManager.skipRequest(req, res, servletContext);
			
			if (result != UNDEFINED) {

				skip = result;

				// log the SkipManager that took the hand on the
				// decision to skip or collect this data
				if (sLog.isDebugEnabled()) {
					if (skip == SKIP) {
						sLog.debug("Skipping this request because of " + skipManager);
					} else {
						sLog.debug("Collecting this request because of " + skipManager);
					}
				}
				
				// The first manager returning SKIP or COLLECT decides, and later ones are not
				// called, so list order sets priority. An empty list, or one where all return
				// UNDEFINED, gives COLLECT.
				break;
			}
		}
				
		return skip;
	}
	
	/**
	 * Returns the list of {@link SkipManager} instances
	 */
	public List<SkipManager> getSkipManagers() {
		return mSkipManagers;
	}
	
	/**
	 * Sets the list of {@link SkipManager} instances
	 */
	public void setSkipManagers(List<SkipManager> skipManagers) {
		this.mSkipManagers = skipManagers;
	}
}
