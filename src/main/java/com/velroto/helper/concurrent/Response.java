package com.velroto.helper.concurrent;

import android.os.RemoteException;

/**
 * Holds either a result or a RemoteException. isSuccess() depends only on error being null, so a
 * successful result may itself be null.
 */
class Response<T> {

    /** Returns a successful response containing the result. */
    public static <T> Response<T> success(T result) {
        return new Response<T>(result);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(RemoteException error) {
        return new Response<T>(error);
    }

    /** Task result, or null in the case of error. */
    public final T result;
    /**
     * Null on success.
     */
    public final RemoteException error;

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        return error == null;
    }

    private Response(T result) {
        this.result = result;
        this.error = null;
    }

    private Response(RemoteException error) {
        this.result = null;
        this.error = error;
    }

}
