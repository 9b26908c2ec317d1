/*
 * Implements every OfferwallClient callback as a no-op, so a subclass can override only the
 * callbacks it needs. Each boolean callback returns false, and onPageStarted does nothing.
 */
package com.avast.android.offerwall.internal;

import com.avast.android.offerwall.OfferwallClient;

/**
 * Default empty {@link OfferwallClient} implementation.
 * {@see OfferwallClient}
 */
public class OfferwallClientAdapter implements OfferwallClient {

    @Override
    public void onPageStarted(String url) {

    }

    /**
     * Ignores both the link and the package name.
     */
    @Override
    public boolean onSafeOpen(String url, String name) {
        return false;
    }

    @Override
    public boolean onPageLoaded(String url) {
        return false;
    }

    @Override
    public boolean onPageFailed(int httpErrorCode) {
        return false;
    }

    @Override
    public boolean onPageCancelled() {
        return false;
    }

}
