/*
 * Holds one shared executor: a single worker thread fed by an unbounded queue. Submitted tasks run
 * one after another in the order given and are never turned away for lack of space.
 */
package com.talletia.heartyservice.common.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FunctionUtils {
    private static final String TAG = "FunctionUtils";
    public static final Executor SMALL_POOL_EXECUTOR = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
}
