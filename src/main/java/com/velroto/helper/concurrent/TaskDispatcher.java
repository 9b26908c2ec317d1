package com.velroto.helper.concurrent;

import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing the tasks of a queue.
 * 
 * Each task's response is posted back to the caller via a
 * {@link ResponseDelivery}.
 */
class TaskDispatcher extends Thread {

    /** The queue of requests to service. */
    private final BlockingQueue<Task<?>> mQueue;

    /** For posting responses and errors. */
    private final ResponseDelivery mDelivery;

    /** Set when an unexpected error occurred while dispatching. */
    private volatile boolean mDisabled = false;

    /** Used for telling us to die. */
    private volatile boolean mClosed = false;

    /**
     * Creates a new task dispatcher thread. You must call
     * {@link #start()} in order to begin processing.
     * 
     * @param queue
     *            Queue of incoming tasks
     * @param delivery
     *            Delivery interface to use for posting responses
     */
    public TaskDispatcher(BlockingQueue<Task<?>> queue, ResponseDelivery delivery) {
        super("TaskDispatcher");

        mQueue = queue;
        mDelivery = delivery;
    }

    @Override
    public void run() {
        // Background priority keeps task work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // While we haven't been told to quit...
        while (!mClosed) {
            Task<?> task = null;
            try {
                try {
                    // Blocks until a task arrives; quit() interrupts this wait.
                    task = mQueue.take();
                } catch (final InterruptedException e) {
                    // An interrupt not caused by quit() is ignored, and the loop waits again.
                    if (mClosed) {
                        return;
                    } else
                        continue;
                }

                // If the request was cancelled already, do not perform the
                // service lookup, or post response, and handle the
                // next request.
                if (task.isCanceled()) {
                    task.finish();
                    continue;
                }

                // 服务调用，并返回结果
                Response<?> response = task.handleResponse();
                // Marked before posting, since delivery happens later on another thread.
                task.markDelivered();
                mDelivery.postResponse(task, response);
            } catch (Throwable t) {
                t.printStackTrace();
                mDisabled = true;
                // The task's caller is answered with the error, which also finishes the task.
                if (task != null) {
                    mDelivery.postResponse(task, Response.error(new RemoteException(t.toString())));
                }
            }
        }
    }

    /**
     * Forces this dispatcher to quit immediately. If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        // The flag is set before interrupting, so the woken take() sees it and the thread returns.
        mClosed = true;
        interrupt();
    }

}
