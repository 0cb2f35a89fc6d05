package org.cyvelin.perf.servlet.skip;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * <p>
 * Allows to implement your own algorithm to decide when a monitored request
 * has to be skipped or not.
 * </p>
 */
public interface SkipManager {

	/** return code if the {@link SkipManager} didn't found a
	 * reason to skip or not the monitoring of the current request */
	public static final int UNDEFINED = 0;

	/** return code if the {@link SkipManager} found a reason
	 * to skip the monitoring of the current request */
	public static final int SKIP = 1;

	/** return code if the {@link SkipManager} found a reason
	 * to collect monitoring data on the current request */
	public static final int COLLECT = 2;

	/**
	 * Must return UNDEFINED, SKIP or COLLECT. UNDEFINED lets CompositeSkipManager ask the next
	 * manager in its list.
	 */
	int skipRequest(ServletRequest req, ServletResponse res, ServletContext servletContext);
}
