package com.velroto.helper.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A queue of tasks run by a pool of dispatcher threads; responses are delivered on the main
 * thread.
 */
public class ExecutorQueue {

    private static final int DEFAULT_DISPATCHER_POOL_SIZE = 2;

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    /** Tasks added and not yet finished. */
    private final Set<Task<?>> mCurrentTasks = new HashSet<Task<?>>();

    private final PriorityBlockingQueue<Task<?>> mTaskQueue = new PriorityBlockingQueue<Task<?>>();

    private final ResponseDelivery mDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));

    private final TaskDispatcher[] mDispatchers = new TaskDispatcher[DEFAULT_DISPATCHER_POOL_SIZE];

    /**
     * Stops any running dispatchers and starts new ones.
     */
    public void start() {
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            mDispatchers[i] = new TaskDispatcher(mTaskQueue, mDelivery);
            mDispatchers[i].start();
        }
    }

    public void stop() {
        for (TaskDispatcher dispatcher : mDispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    public Task<?> add(Task<?> task) {
        task.setRequestQueue(this);
        synchronized (mCurrentTasks) {
            mCurrentTasks.add(task);
        }
        task.setSequence(mSequenceGenerator.incrementAndGet());
        mTaskQueue.add(task);
        return task;
    }

    /**
     * Cancels every queued or running task whose tag equals the given one.
     */
    public void cancelAll(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        synchronized (mCurrentTasks) {
            for (Task<?> task : mCurrentTasks) {
                if (task.getTag() == tag) {
                    task.cancel();
                }
            }
        }
    }

    void finish(Task<?> task) {
        synchronized (mCurrentTasks) {
            mCurrentTasks.remove(task);
        }
    }
}
