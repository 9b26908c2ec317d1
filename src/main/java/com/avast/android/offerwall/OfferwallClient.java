package com.avast.android.offerwall;

/**
 * Optional: init accepts null here, so Offerwall.getClient may return null and callers must check
 * before invoking these callbacks.
 */
public interface OfferwallClient {
    /**
     * This event is called when the page starts loading.
     *
     * @param url URL where WebView was loaded.
     */
    void onPageStarted(String url);

    /**
     * This event is called when the page web page is fully loaded.
     *
     * @param url URL where has been loaded.
     * @return false if you do not want to show the OfferwallView afterwards.
     */
    boolean onPageLoaded(String url);

    /**
     * This event is called when something unexpected happened with the Webview.
     *
     * @param errorCode Error code returned from the webview. Mostly negative number.
     * @return false if you do not want to show the OfferwallView afterwards.
     */
    boolean onPageFailed(int errorCode);

    /**
     * This event is called when user tries to open safe URL.
     *
     * @param oldUrl old url.
     * @param newUrl new URL
     * @return true if the Content of WebView is being overridden.
     */
    boolean onSafeOpen(String oldUrl, String newUrl);

    /**
     * This event is called when user cancels the loading of the content.
     *
     * @return false if you do not want to show the OfferwallView afterwards.
     */
    boolean onPageCancelled();
}
