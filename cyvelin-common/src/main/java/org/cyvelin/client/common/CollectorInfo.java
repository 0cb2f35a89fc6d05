package org.cyvelin.client.common;

/**
 * Status of the collector and the throwable that caused it.
 * <p>
 * 0 until set; 1 and 2 make the filter skip every request (2: initialization failed); 3 is a
 * collection error.
 */
public class CollectorInfo
{
    protected int mStatus = 0;
    protected Throwable mThrowable = null;

    public int getStatus()
    {
        return mStatus;
    }

    public void setStatus(int status, Throwable throwable)
    {
        mStatus = status;
        mThrowable = throwable;
    }
}
