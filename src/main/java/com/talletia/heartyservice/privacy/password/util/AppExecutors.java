/*
 * Provides one shared pair of executors: a single background thread for disk work, and a wrapper
 * that posts tasks to the main looper.
 */
package com.talletia.heartyservice.privacy.password.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: one thread for disk work, and the main thread.
 */
public class AppExecutors {
    private static AppExecutors sInstance;

    /**
     * One worker thread runs disk tasks one at a time, in the order they were submitted.
     */
    private final Executor mDiskIO = Executors.newSingleThreadExecutor();
    private final Executor mMainThread = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting queues the task on the main thread even when execute is already called from
            // it, so the task runs later, never inline.
            mHandler.post(command);
        }
    };

    /**
     * Synchronized so that threads racing on the first call share one instance and one disk
     * thread.
     */
    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
