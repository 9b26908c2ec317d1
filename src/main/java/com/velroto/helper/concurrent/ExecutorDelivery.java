package com.velroto.helper.concurrent;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Hands each task result to an Executor, such as one wrapping a Handler, so listeners run off the
 * dispatcher thread.
 */
class ExecutorDelivery implements ResponseDelivery {

    /**
     * Used for posting responses.
     */
    private final Executor mResponsePoster;

    /**
     * Creates a new response delivery interface.
     * 
     * @param handler
     *            {@link Handler} to post responses on
     */
    public ExecutorDelivery(final Handler handler) {
        // Make an Executor that just wraps the handler.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    /**
     * Creates a new response delivery interface.
     * 
     * @param executor
     *            For running delivery tasks
     */
    public ExecutorDelivery(Executor executor) {
        mResponsePoster = executor;
    }

    @Override
    public void postResponse(Task<?> task, Response<?> response) {
        // Cancellation is checked again when the runnable runs, since a task may be canceled after
        // performTask returned but before delivery.
        mResponsePoster.execute(new ResponseDeliveryRunnable(task, response));
    }

    /**
     * A Runnable used for delivering task responses to a listener.
     */
    @SuppressWarnings("rawtypes")
    private class ResponseDeliveryRunnable implements Runnable {
        private final Task mTask;
        private final Response mResponse;

        public ResponseDeliveryRunnable(Task task, Response response) {
            mTask = task;
            mResponse = response;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // If this request has canceled, finish it and don't deliver.
            if (mTask.isCanceled()) {
                // Both paths call finish(), so the task is handed back to its ExecutorQueue
                // whether or not anything was delivered.
                mTask.finish();
                return;
            }

            if (mResponse.isSuccess()) {
                mTask.deliverResponse(mResponse.result);
            } else {
                // The RemoteException in mResponse.error is passed on to the listener.
                mTask.deliverError(mResponse.error);
            }

            // The response has been delivered, so the task can be finished.
            mTask.finish();
        }
    }

}
