package com.avast.android.offerwall;

/**
 * init substitutes LogcatTracker for a null tracker, so getTracker returns non-null after any
 * init.
 */
public interface OfferwallTracker {
    /**
     * This event is called when user clicks on item in OfferwallView
     *
     * @param actionLabel category, e.g. "vytvorenie uctu", "smsSuccess", etc.
     * @param followedUrl URL action in offerwall led to.
     * @param widgetPosition position from top. Starts with position 0.
     */
    void trackOfferwallAction(String actionLabel, String followedUrl, int widgetPosition);

    /**
     * This event is called when user clicks on item in OfferwallView and the underlying
     * URL is not served over HTTPS (it is Unsafe)
     */
    void trackOfferwallActionClicked(String followedUrl);
    /**
     * This event is called when Offerwall is shown
     */
    void trackOfferwallActionShown();
    /**
     * This event is called when Offerwall fails to load
     */
    void trackOfferwallActionFailed(int error);
}
