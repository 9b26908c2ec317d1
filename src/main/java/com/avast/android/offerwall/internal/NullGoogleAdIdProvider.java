/*
 * Reports no advertising ID: getId returns null, the error code is 0 and limited tracking is
 * reported as off.
 */
package com.avast.android.offerwall.internal;

import com.avast.android.offerwall.GoogleAdvertisingIdProvider;

public class NullGoogleAdIdProvider implements GoogleAdvertisingIdProvider {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public boolean isLimitedTrackingEnabled() {
        return false;
    }
}
