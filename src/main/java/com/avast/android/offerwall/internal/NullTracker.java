/*
 * Discards every tracking event. Each method is empty, so it fills a place where tracking calls
 * must be made but nothing should be recorded.
 */
package com.avast.android.offerwall.internal;

import com.avast.android.offerwall.OfferwallTracker;

public class NullTracker implements OfferwallTracker {

    @Override
    public void trackOfferwallActionShown() {

    }

    @Override
    public void trackOfferwallActionFailed(int errorCode) {

    }

    @Override
    public void trackOfferwallActionClicked(String productId) {

    }

    @Override
    public void trackOfferwallAction(String action, String label, int value) {

    }
}
