package org.cyvelin.perf.data;

import java.io.Serializable;

/**
 * A parameter of a timed call; serializable, like the timer data it sits in.
 */
public class ParameterData implements Serializable {

	private static final long serialVersionUID = 1L;

}
