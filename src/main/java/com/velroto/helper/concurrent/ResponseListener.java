package com.velroto.helper.concurrent;

import android.os.RemoteException;

/**
 * Called through ResponseDelivery. The task is finished right after either callback returns.
 */
public interface ResponseListener<T> {
    /** Called when a response is received. */
    public void onResponse(T result);

    /**
     * Callback method that an error has occurred while performing the task.
     * <P>
     * Note,only on {@link RemoteException}; any other exception of the task comes wrapped in one.
     * 
     * @param error the error, may be null
     */
    public void onErrorResponse(RemoteException error);
}
