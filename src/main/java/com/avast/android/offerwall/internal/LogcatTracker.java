/*
 * Reports tracking events by writing each one to logcat at info level under the library tag, with
 * the event's arguments formatted into the message.
 */
package com.avast.android.offerwall.internal;

import android.util.Log;

import com.avast.android.offerwall.Offerwall;
import com.avast.android.offerwall.OfferwallTracker;

public class LogcatTracker implements OfferwallTracker {

    @Override
    public void trackOfferwallActionShown() {
        Log.i(Offerwall.TAG, "trackOfferwallActionShown");
    }

    @Override
    public void trackOfferwallActionFailed(int errorCode) {
        // Example: errorCode 404 logs "trackOfferwallActionFailed [errorCode=404]".
        Log.i(Offerwall.TAG, String.format("trackOfferwallActionFailed [errorCode=%d]", errorCode));
    }

    @Override
    public void trackOfferwallActionClicked(String productId) {
        Log.i(Offerwall.TAG, String.format("trackOfferwallActionClicked [product=%s]", productId));
    }

    @Override
    public void trackOfferwallAction(String action, String label, int value) {
        // A null action or label is printed as "null" by String.format and does not throw.
        Log.i(Offerwall.TAG, String.format("trackOfferwallAction [action=%s label=%s value=%d]", action, label, value));
    }
}
