/*
 * Holds the class name, method name and parameter list of a timed method call, on top of the
 * shared timer fields.
 */
package org.cyvelin.perf.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Method timer data gathering
 * 
 */
public class MethodTimerData extends PerfTimerData {
	
	private static final long serialVersionUID = 1L;
	
	protected String mClassName = null;
    protected String mMethodName = null;
    protected List<ParameterData> mParameters = new ArrayList<ParameterData>();
	
}
