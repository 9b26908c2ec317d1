/*
 * Contract for supplying the advertising ID, its limited-tracking flag and an error code.
 */
package com.avast.android.offerwall;

public interface GoogleAdvertisingIdProvider {
    String getId();
    boolean isLimitedTrackingEnabled();
    int getErrorCode();
}
