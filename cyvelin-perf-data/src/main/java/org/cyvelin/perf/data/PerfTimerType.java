/*
 * Int codes for the timer type field, with server as zero and client as one.
 */
package org.cyvelin.perf.data;

/**
 * Timer type constants
 * 
 */
public class PerfTimerType {
    public static final int SERVER = 0;
    public static final int CLIENT = 1;
}
