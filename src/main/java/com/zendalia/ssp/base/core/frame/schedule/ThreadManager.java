/*
 * Hands out lazily created thread pool wrappers. There are five fixed-purpose pools of fixed size
 * and one single-thread pool per caller-chosen name, all kept in static fields until onDestroy
 * shuts them down and forgets them. Each wrapper builds its ThreadPoolExecutor only on its first
 * execute, and builds a new one on any execute after a shutdown, so a wrapper still works after
 * onDestroy. Core and maximum sizes are equal and the queue is unbounded, so a pool runs at most
 * that many tasks at once and the rest wait in arrival order. The class lock guards the fixed
 * pools and the map's own lock guards the named ones.
 */
package com.zendalia.ssp.base.core.frame.schedule;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理：按用途分出的几个线程池，以及按名字分配的单线程池。
 */
public class ThreadManager {

    private static ThreadPoolProxy sShortPool;
    private static ThreadPoolProxy sLongPool;
    private static ThreadPoolProxy sDownloadPool;
    private static ThreadPoolProxy sRequestAdPool;
    private static ThreadPoolProxy sCheckViewPool;
    /**
     * Entries are removed only by onDestroy, so every distinct name a caller passes keeps its own
     * pool until then; a null name is a valid HashMap key and gets one shared pool.
     */
    private static final HashMap<String, ThreadPoolProxy> sSinglePools = new HashMap<String, ThreadPoolProxy>();

    public static synchronized ThreadPoolProxy getShortPool() {
        if (sShortPool == null) {
            // Two threads at most; a third task submitted while both are busy waits in the queue
            // rather than starting a new thread.
            sShortPool = new ThreadPoolProxy(2, 2, 5000L);
        }
        return sShortPool;
    }

    public static synchronized ThreadPoolProxy getLongPool() {
        if (sLongPool == null) {
            sLongPool = new ThreadPoolProxy(3, 3, 5000L);
        }
        return sLongPool;
    }

    public static synchronized ThreadPoolProxy getDownloadPool() {
        if (sDownloadPool == null) {
            sDownloadPool = new ThreadPoolProxy(3, 3, 5000L);
        }
        return sDownloadPool;
    }

    public static synchronized ThreadPoolProxy getRequestAdPool() {
        if (sRequestAdPool == null) {
            sRequestAdPool = new ThreadPoolProxy(3, 3, 5000L);
        }
        return sRequestAdPool;
    }

    public static synchronized ThreadPoolProxy getCheckViewPool() {
        if (sCheckViewPool == null) {
            sCheckViewPool = new ThreadPoolProxy(1, 1, 5000L);
        }
        return sCheckViewPool;
    }

    /**
     * One single-thread pool per name, so tasks of one name run one at a time in order.
     */
    public static ThreadPoolProxy getSinglePool(String name) {
        // Locks only the map, so this never waits on the class-locked getters; onDestroy takes the
        // class lock and then the map lock, and no method takes them in the opposite order.
        synchronized (sSinglePools) {
            ThreadPoolProxy pool = sSinglePools.get(name);
            if (pool == null) {
                // One thread per name means tasks given the same name run one after another in
                // submission order.
                pool = new ThreadPoolProxy(1, 1, 5000L);
                sSinglePools.put(name, pool);
            }
            return pool;
        }
    }

    /**
     * Stops every pool; the getters create new ones on the next call.
     */
    public static synchronized void onDestroy() {
        // Copies the five fields into an array so each non-null pool is shut down in one loop.
        ThreadPoolProxy[] pools = {sShortPool, sLongPool, sDownloadPool, sRequestAdPool, sCheckViewPool};
        for (ThreadPoolProxy pool : pools) {
            if (pool != null) {
                pool.shutdown();
            }
        }
        // Nulling the fields makes each getter build a fresh proxy on its next call; a caller
        // still holding an old proxy gets a separate executor of its own on its next execute.
        sShortPool = sLongPool = sDownloadPool = sRequestAdPool = sCheckViewPool = null;
        synchronized (sSinglePools) {
            for (ThreadPoolProxy pool : sSinglePools.values()) {
                pool.shutdown();
            }
            sSinglePools.clear();
        }
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mPool;
        private final int mCorePoolSize;
        private final int mMaximumPoolSize;
        private final long mKeepAliveTime;

        /**
         * Private, so only ThreadManager creates proxies; the sizes are stored and used each time
         * an executor is built.
         */
        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            mCorePoolSize = corePoolSize;
            mMaximumPoolSize = maximumPoolSize;
            mKeepAliveTime = keepAliveTime;
        }

        public synchronized void execute(Runnable run) {
            // A null task is dropped silently rather than passed on to the executor.
            if (run == null) {
                return;
            }
            // A shut-down ThreadPoolExecutor cannot accept work again, so a new one is built with
            // the same sizes and a new empty queue.
            if (mPool == null || mPool.isShutdown()) {
                mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            }
            mPool.execute(run);
        }

        /**
         * Removes a task that has not started yet.
         */
        public synchronized void cancel(Runnable run) {
            if (mPool != null && !mPool.isShutdown() && run != null) {
                // Only a task still waiting in the queue is removed, matched against the same
                // Runnable object that was passed to execute; a running task is left alone.
                mPool.getQueue().remove(run);
            }
        }

        public synchronized void shutdown() {
            if (mPool != null && !mPool.isShutdown()) {
                // shutdownNow interrupts running tasks and drops every queued one, so tasks still
                // waiting at this point never run.
                mPool.shutdownNow();
            }
        }
    }
}
