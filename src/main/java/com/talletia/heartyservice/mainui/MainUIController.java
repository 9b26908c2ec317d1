/*
 * Lets the adapter toggle list scrolling and post delayed actions on its host.
 */
package com.talletia.heartyservice.mainui;

public interface MainUIController {
    void enableScrolling(boolean enable);
    public void postDelayed(Runnable action, long delayMillis);
}
