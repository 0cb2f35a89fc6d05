/*
 * Times nested units of work per thread, keeps a sample of the finished outermost ones in a
 * bounded buffer, and periodically POSTs that buffer to a collection server. Spring calls the
 * setters from the bean definition, then CollectorFactoryUtils calls init, which schedules the
 * periodic send unless the config is inactive. Each thread then calls beginCollection and
 * endCollection in matched pairs. The open collections form a per-thread stack, so nothing is
 * shared there. Only the root counter and the buffer are shared across threads. destroy stops the
 * timer and sends whatever is still buffered.
 */
package org.cyvelin.client.collector;

import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cyvelin.client.common.Collector;
import org.cyvelin.client.common.CollectorFactory;
import org.cyvelin.client.common.config.CollectorConfig;
import org.cyvelin.core.data.AbstractCollectedData;
import org.cyvelin.core.data.CollectedData;
import org.cyvelin.perf.data.PerfTimerData;

/**
 * The collector: times the collections of each thread, keeps the sampled ones in a buffer and
 * sends it to the collection server every collectionInterval ms, as one Java-serialized list
 * POSTed to serverURL.
 */
public class CollectorImpl implements Collector
{
    protected static Log sLog = LogFactory.getLog(CollectorImpl.class);

    /**
     * The JVM's single thread MX bean, shared by all instances; its CPU-time and thread-info calls
     * here always ask about the calling thread.
     */
    protected static ThreadMXBean sThreadMXBean = ManagementFactory.getThreadMXBean();

    /**
     * A collection begun and not yet ended, with what it started from.
     */
    protected static class OpenCollection
    {
        protected AbstractCollectedData mData;
        /**
         * Value of System.nanoTime() when the collection began; endCollection subtracts it from
         * its own nanoTime.
         */
        protected long mStartTime;
        /**
         * Thread CPU and user CPU time in nanoseconds at begin; left at 0 when CPU time is not
         * enabled, and then never read.
         */
        protected long mCPUTime;
        protected long mUserCPUTime;
        /**
         * Null unless thread contention is enabled; endCollection uses that null to skip the
         * blocking and wait deltas.
         */
        protected ThreadInfo mThreadInfo;
    }

    /**
     * Set from the bean definition; send opens a new connection to it each time.
     */
    protected String mServerURL = null;
    protected String mOrganization = null;
    protected String mEnvironment = null;
    protected String mApplication = null;
    protected String mVersion = null;
    /**
     * Resolved in init; copied into each PerfTimerData with the four values above.
     */
    protected String mHost = null;

    protected CollectorConfig mConfig = null;
    /**
     * Stays null when the collector is inactive, which is why destroy checks it.
     */
    protected Timer mTimer = null;

    /**
     * The open collections of each thread, innermost first.
     */
    protected ThreadLocal<LinkedList<OpenCollection>> mOpenCollections =
        ThreadLocal.withInitial(LinkedList::new);

    /**
     * Counts finished roots from all threads; atomic because any thread can end a root.
     */
    protected AtomicLong mRootCount = new AtomicLong();
    /**
     * Guarded by its own monitor; endCollection appends to it and send empties it.
     */
    protected ArrayList<CollectedData> mBuffer = new ArrayList<CollectedData>();

    public void init(CollectorConfig config)
    {
        mConfig = config;
        try
        {
            mHost = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ex)
        {
            // When the local host name cannot be resolved, the loopback address's host name is
            // used instead, so mHost is set in both cases.
            mHost = InetAddress.getLoopbackAddress().getHostName();
        }

        // An inactive collector returns before the timer is created, so no periodic send is ever
        // scheduled.
        if (!config.getPropertyAsBoolean(CollectorConfig.ACTIVE, CollectorConfig.DEFAULT_ACTIVE))
        {
            sLog.info("The collector is not active");
            CollectorFactory.getCollectorInfo().setStatus(1, null);
            return;
        }

        // Contention monitoring is a JVM-wide switch, and it is turned on only when both the
        // config asks for it and the JVM supports it.
        if (config.getThreadContentionEnabled() && sThreadMXBean.isThreadContentionMonitoringSupported())
            sThreadMXBean.setThreadContentionMonitoringEnabled(true);

        // The interval serves as both the first delay and the period, in ms; with 60000, the first
        // send comes a minute after init and then one follows every minute.
        int interval = config.getPropertyAsInt(CollectorConfig.COLLECTION_INTERVAL,
                                               CollectorConfig.DEFAULT_COLLECTION_INTERVAL);
        // The timer thread is a daemon, so the timer does not keep the JVM running.
        mTimer = new Timer("cyvelin-collector", true);
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                send();
            }
        }, interval, interval);
    }

    public void destroy()
    {
        // The timer is cancelled before the final send, so no scheduled send starts afterwards. A
        // send already running still takes from the buffer under its lock, so no item is sent
        // twice.
        if (mTimer != null)
            mTimer.cancel();
        send();
    }

    /**
     * Precondition: the data must extend AbstractCollectedData, or the cast below throws
     * ClassCastException.
     */
    public CollectedData beginCollection(CollectedData collectedData)
    {
        // All collected data extend AbstractCollectedData, which holds the date and the sampling.
        ((AbstractCollectedData)collectedData).setCollectionDate(new Date());
        if (collectedData instanceof PerfTimerData)
        {
            PerfTimerData data = (PerfTimerData)collectedData;
            data.setOrganization(mOrganization);
            data.setEnvironment(mEnvironment);
            data.setApplication(mApplication);
            data.setVersion(mVersion);
            data.setHost(mHost);
        }

        // The first element is the innermost open collection, so the new data becomes a child of
        // whatever this thread is currently inside.
        LinkedList<OpenCollection> openCollections = mOpenCollections.get();
        if (!openCollections.isEmpty())
            openCollections.getFirst().mData.addChild(collectedData);

        OpenCollection open = new OpenCollection();
        open.mData = (AbstractCollectedData)collectedData;
        if (mConfig.getCpuTimeEnabled())
        {
            // These CPU readings are in nanoseconds; they are taken only when enabled and are kept
            // for the deltas in endCollection.
            open.mCPUTime = sThreadMXBean.getCurrentThreadCpuTime();
            open.mUserCPUTime = sThreadMXBean.getCurrentThreadUserTime();
        }
        if (mConfig.getThreadContentionEnabled())
            open.mThreadInfo = sThreadMXBean.getThreadInfo(Thread.currentThread().getId());
        // The new collection is pushed onto the front, which makes it the parent of any collection
        // begun before its end.
        openCollections.addFirst(open);
        // Started last, so the setup above is not timed.
        open.mStartTime = System.nanoTime();
        return collectedData;
    }

    public void endCollection()
    {
        // The end time is read first, so the bookkeeping below does not count toward the delay.
        long endTime = System.nanoTime();
        LinkedList<OpenCollection> openCollections = mOpenCollections.get();
        // Each call must match an earlier beginCollection on the same thread; if the stack is
        // empty, removeFirst throws NoSuchElementException.
        OpenCollection open = openCollections.removeFirst();

        if (open.mData instanceof PerfTimerData)
        {
            PerfTimerData data = (PerfTimerData)open.mData;
            // The delay is converted from nanoseconds to whole milliseconds with truncation; for
            // example, 52,700,000 ns gives 52.
            data.setTimerDelay((endTime - open.mStartTime) / 1000000);
            if (mConfig.getCpuTimeEnabled())
            {
                data.setCPUTime(sThreadMXBean.getCurrentThreadCpuTime() - open.mCPUTime);
                data.setUserCPUTime(sThreadMXBean.getCurrentThreadUserTime() - open.mUserCPUTime);
            }
            if (open.mThreadInfo != null)
            {
                ThreadInfo threadInfo = sThreadMXBean.getThreadInfo(Thread.currentThread().getId());
                data.setBlockingCount(threadInfo.getBlockedCount() - open.mThreadInfo.getBlockedCount());
                data.setBlockingDelay(threadInfo.getBlockedTime() - open.mThreadInfo.getBlockedTime());
                data.setWaitCount(threadInfo.getWaitedCount() - open.mThreadInfo.getWaitedCount());
                data.setWaitDelay(threadInfo.getWaitedTime() - open.mThreadInfo.getWaitedTime());
            }
        }

        // An empty stack means a root has just ended. Only roots are sampled and buffered, and
        // their children travel inside them.
        if (openCollections.isEmpty())
        {
            int sampling = mConfig.getSampling();
            // The counter is shared by all threads. With sampling 2, the root counted 1 gives 1 %
            // 2 = 1 and is dropped, while the root counted 2 gives 0 and is kept.
            if (mRootCount.incrementAndGet() % sampling == 0)
            {
                open.mData.setSampling(sampling);
                synchronized (mBuffer)
                {
                    // Once maxSamples items are waiting, later sampled roots are dropped until a
                    // send empties the buffer.
                    if (mBuffer.size() < mConfig.getMaxSamples())
                        mBuffer.add(open.mData);
                }
            }
        }
    }

    /**
     * POSTs the buffered data to serverURL; a failure is logged and that data is dropped.
     */
    protected void send()
    {
        ArrayList<CollectedData> dataList;
        // The buffer is copied and cleared under its lock, so the network I/O below runs without
        // holding up collecting threads.
        synchronized (mBuffer)
        {
            if (mBuffer.isEmpty())
                return;
            dataList = new ArrayList<CollectedData>(mBuffer);
            mBuffer.clear();
        }

        try
        {
            HttpURLConnection connection = (HttpURLConnection)new URL(mServerURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
            out.writeObject(dataList);
            // Closing the stream finishes the serialized request body before the response code is
            // asked for.
            out.close();
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            if (responseCode != HttpURLConnection.HTTP_OK)
                sLog.error("The collection server answered " + responseCode + " to " + dataList.size() +
                           " collected data");
        }
        catch (Exception ex)
        {
            // The data was already taken out of the buffer, so on any failure it is not retried.
            sLog.error("Error while sending " + dataList.size() + " collected data to " + mServerURL, ex);
        }
    }

    /**
     * This and the following setters take their values from the bean definition's property
     * elements before init; the values are read at each beginCollection.
     */
    public void setServerURL(String serverURL)
    {
        mServerURL = serverURL;
    }

    public void setOrganization(String organization)
    {
        mOrganization = organization;
    }

    public void setEnvironment(String environment)
    {
        mEnvironment = environment;
    }

    public void setApplication(String application)
    {
        mApplication = application;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }
}
