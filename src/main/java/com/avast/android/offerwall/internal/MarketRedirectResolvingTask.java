/*
 * Follows an HTTP redirect chain on a background thread, looking for a Location whose scheme
 * equals Constants.SCHEME_MARKET, and reports the result to the callback on the main thread.
 * doInBackground validates the argument and calls resolveMarketRedirects, which issues requests
 * with automatic redirects turned off and inspects each Location header itself. Any exception is
 * kept in mException, and onPostExecute uses it to choose between onSuccess and onFailed.
 */
package com.avast.android.offerwall.internal;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URI;

/**
 * Task for resolving market protocol links hidden behind a chain of http redirects.
 */
public final class MarketRedirectResolvingTask extends AsyncTask<String, Void, String> {

    private static final int MAX_REDIRECTS = 3;

    private Callback mCallback;

    /**
     * Written on the background thread and read in onPostExecute; null here together with an empty
     * result means the chain ended without a market link.
     */
    private Exception mException;

    public MarketRedirectResolvingTask(@NonNull Callback callback) {
        mCallback = callback;
    }

    @Override
    protected String doInBackground(String... url) {
        String resolved = null;
        try {
            if (url == null || url.length == 0) {
                throw new IllegalArgumentException("Url is null!");
            }
            return resolveMarketRedirects(url[0]);
        } catch (Exception e) {
            mException = e;
        }
        return resolved;
    }

    @Override
    protected void onPostExecute(String url) {
        if (!TextUtils.isEmpty(url)) {
            mCallback.onSuccess(url);
        } else {
            // An empty result with no stored exception comes from a missing Location or a
            // non-redirect response, so a generic exception is created.
            mCallback.onFailed(mException == null ? new Exception("Redirect doesn't contain market:// link")
                                                  : mException);
        }
    }

    private String resolveMarketRedirects(@NonNull String url) throws Exception {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url can't be null!");
        }
        // Built only so a malformed URL throws URISyntaxException before any request is made.
        new URI(url);
        OkHttpClient httpClient = new OkHttpClient();
        // Redirects are not followed automatically, so each Location header can be checked for the
        // market scheme.
        httpClient.setFollowRedirects(false);
        int redirectCount = 0;
        String nextUrl = url;
        // Every request counts toward MAX_REDIRECTS, so at most three requests are made; if the
        // third one also redirects to a non-market URL, the loop ends and the exception below is
        // thrown.
        while (redirectCount < MAX_REDIRECTS) {
            final Request request = new Request.Builder().url(nextUrl).build();
            final Response response = httpClient.newCall(request).execute();
            // Only the status and headers are used, so the body is closed straight away.
            response.body().close();
            redirectCount++;
            if (response.isRedirect()) {
                String redirectUrl = response.header("Location");
                if (TextUtils.isEmpty(redirectUrl)) {
                    return null;
                } else if (!Constants.SCHEME_MARKET.equals(Uri.parse(redirectUrl).getScheme())) {
                    nextUrl = redirectUrl;
                } else {
                    return redirectUrl; //market link
                }
            } else {
                return null;
            }
        }
        throw new Exception("Too many redirects!");
    }

    public interface Callback {
        void onFailed(Exception e);

        void onSuccess(String marketUrl);
    }
}
