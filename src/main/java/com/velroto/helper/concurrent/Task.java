package com.velroto.helper.concurrent;

import android.os.RemoteException;

/**
 * Work run on a dispatcher thread. Queue order is by priority first, then by sequence number.
 */
public abstract class Task<T> implements Comparable<Task<T>> {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE;
    }

    private final ResponseListener mListener;

    private ExecutorQueue mExecutorQueue;
    private Object mTag;
    private Integer mSequence;
    private boolean mCanceled = false;
    private boolean mResponseDelivered = false;

    public Task(ResponseListener<T> listener) {
        mListener = listener;
    }

    public Task() {
        this(null);
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void markDelivered() {
        mResponseDelivered = true;
    }

    public Task<?> setTag(Object tag) {
        this.mTag = tag;
        return this;
    }

    public Object getTag() {
        return this.mTag;
    }

    /**
     * Only RemoteException becomes an error response. Any other exception propagates to the
     * dispatcher.
     */
    protected Response<T> handleResponse() {
        T result;
        try {
            result = performTask();
        } catch (RemoteException e) {
            e.printStackTrace();
            return Response.error(e);
        }

        return Response.success(result);
    }

    /**
     * Runs on the dispatcher thread and may block.
     */
    protected abstract T performTask() throws RemoteException;

    /**
     * Delivers the result of {@link #performTask()} to the listener.
     * @param response The task result
     */
    protected void deliverResponse(T response) {
        if (mListener != null)
            mListener.onResponse(response);
    }
    
    /**
     * Delivers the error to the listener that the task was
     * initialized with.
     * 
     * @param error Error details
     */
    protected void deliverError(RemoteException error) {
        if (mListener != null)
            mListener.onErrorResponse(error);
    }   
    
    /**
     * Does nothing when no queue was set.
     */
    void finish() {
        if (mExecutorQueue != null)
            mExecutorQueue.finish(this);
    }

    public Task<?> setRequestQueue(ExecutorQueue executorQueue) {
        this.mExecutorQueue = executorQueue;
        return this;
    }

    /**
     * compareTo unboxes mSequence, so a task needs a sequence before it is compared against
     * another of equal priority.
     */
    public final Task<?> setSequence(int sequence) {
        this.mSequence = sequence;
        return this;
    }

    public final int getSequence() {
        if (mSequence == null) {
            throw new IllegalStateException("getSequence called before setSequence");
        }
        return mSequence;
    }

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by
     * default.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public int compareTo(Task<T> other) {
        // Example: HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1, so HIGH sorts first. Two
        // NORMAL tasks with sequences 3 and 5 give -2, so the earlier one runs first.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO
        // ordering.
        return left == right ? this.mSequence - other.mSequence : right.ordinal() - left.ordinal();
    }

}
