/*
 * Sets up a WebView to show offerwall pages that a WebViewAgent fetches by POST, and reports
 * loading progress to the OfferwallClient. setContext must come before attach, because attach
 * reads the theme and debug flag from mContext. postUrl creates the agent, and the agent's
 * callbacks load the response into the WebView and post notifications through a main-thread
 * Handler. The host of the last loaded base URL decides which links stay inside the WebView and
 * which are sent to other apps. JSInterface gives page script access to toasts, app checks, safe
 * opening and tracking under the name "Offerwall".
 */
package com.avast.android.offerwall.internal;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.avast.android.offerwall.Offerwall;
import com.avast.android.offerwall.OfferwallClient;
import com.avast.android.sdk.offerwall.R;

public class OfferwallWebViewHandler {

    private static final String JAVASCRIPT_INTERFACE_NAME = "Offerwall";

    /**
     * Client notifications and WebView loads are posted here so they run on the main thread
     * whatever thread triggers them, and they run in the order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final OfferwallClient mWebFragmentClient;

    private WebViewAgent mAgent;

    private Context mContext;

    private WebView mWebView;

    /**
     * Set from each loaded response's base URL. It stays null until the first load, or when a
     * response has no base URL, and while it is null every navigation is handed to an external
     * activity.
     */
    private volatile String mOfferwallHost;

    public OfferwallWebViewHandler(OfferwallClient client) {
        mWebFragmentClient = client;
        Offerwall.getLogger().v("OfferwallWebViewHandler initialized");
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void attach(WebView webView) {
        mWebView = webView;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a style and reads its background color, which falls back
        // to 0 when the style does not set one.
        mContext.getTheme().resolveAttribute(R.attr.offerwall_style, typedValue, true);
        TypedArray array = mContext.obtainStyledAttributes(typedValue.resourceId, new int[]{android.R.attr.background});
        int color = array.getColor(0, 0);
        array.recycle();
        mWebView.setBackgroundColor(color);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.addJavascriptInterface(new JSInterface(), JAVASCRIPT_INTERFACE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the offerwall host are compared case-insensitively and left for the
                // WebView itself to load.
                if (isOfferwallUrl(url)) {
                    return false;
                }
                try {
                    // Other links go to whatever activity handles ACTION_VIEW. NEW_TASK lets the
                    // start work even when the view's context is not an activity, and returning
                    // true stops the WebView from loading the link even if no activity was found.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Offerwall.getLogger().w("No activity to open url=" + url);
                }
                return true;
            }
        });

        allowHtmlPageDebugging();
    }

    public void postUrl(String url, byte[] parameters) {
        // Missing POST parameters are reported as status 400 before the URL is checked; an empty
        // URL is reported as 404.
        if (parameters == null || parameters.length == 0) {
            Offerwall.getLogger().w("Post without query parameters!");
            notifyPageLoadingFailed(400);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Offerwall.getLogger().w("Can't load empty url.");
            notifyPageLoadingFailed(404);
        } else {
            Offerwall.getLogger().v("Post request to url=" + url);
            // Each callback checks isCancelled, so a cancelled agent's results are dropped and
            // only onCancel reports the cancellation.
            mAgent = new WebViewAgent(url, parameters, new WebViewAgent.Callback() {

                @Override
                public void onCancel(WebViewAgent webViewAgent) {
                    if (webViewAgent.isCancelled()) {
                        notifyPageLoadingCancelled();
                    }
                }

                @Override
                public void onSuccess(WebViewAgent webViewAgent) {
                    if (!webViewAgent.isCancelled()) {
                        loadDataToNativeWebView(webViewAgent.getResponse());
                        notifyPageLoadingFinished(webViewAgent.getUrl());
                    }
                }

                @Override
                public void onFailure(WebViewAgent webViewAgent) {
                    if (!webViewAgent.isCancelled()) {
                        notifyPageLoadingFailed(webViewAgent.getResponse().getStatus());
                    }
                }
            });
            // Posted before the request starts, so onPageStarted is queued on the handler ahead of
            // the finished or failed notification.
            notifyPageLoadingStarted(url);
            mAgent.post();
        }
    }

    /**
     * Reloads the last agent's stored response without a new request, and does nothing before the
     * first postUrl.
     */
    public void refresh() {
        if (mAgent != null) {
            loadDataToNativeWebView(mAgent.getResponse());
        }
    }

    public void cancel() {
        if (mAgent != null) {
            mAgent.cancel();
        }
    }

    private boolean isOfferwallUrl(String url) {
        String host = mOfferwallHost;
        return host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    @SuppressLint("NewApi")
    private void allowHtmlPageDebugging() {
        // Only on API 19 and later, and only for debuggable app builds; the setting is static, so
        // it applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= 19) {
            if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    private void loadDataToNativeWebView(final WebViewAgent.ResponseWrapper response) {
        if (mWebView != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    String baseUrl = response.getBaseUrl();
                    // With a base URL, relative links resolve against it and its host is recorded
                    // for link routing; without one, the host is cleared and plain loadData is
                    // used.
                    mOfferwallHost = baseUrl != null ? Uri.parse(baseUrl).getHost() : null;
                    if (baseUrl != null) {
                        mWebView.loadDataWithBaseURL(baseUrl, response.getData(), response.getMimeType(), response.getEncoding(), null);
                    } else {
                        mWebView.loadData(response.getData(), response.getMimeType(), response.getEncoding());
                    }
                }
            });
        }
    }

    private void notifyPageLoadingFailed(final int status) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebFragmentClient.onPageFailed(status);
            }
        });
    }

    private void notifyPageLoadingFinished(final String url) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebFragmentClient.onPageLoaded(url);
            }
        });
    }

    private void notifyPageLoadingStarted(final String url) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebFragmentClient.onPageStarted(url);
            }
        });
    }

    private void notifyPageLoadingCancelled() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebFragmentClient.onPageCancelled();
            }
        });
    }

    public final class JSInterface {

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void safeOpen(String link, String packageName) {
            // The link and the target package are passed to the client unchanged, and the client
            // decides how to open them.
            mWebFragmentClient.onSafeOpen(link, packageName);
        }

        @JavascriptInterface
        public boolean isAppInstalled(String appPackageName) {
            // The boolean from Util is returned directly to the calling script.
            return Util.isApplicationInstalled(mContext, appPackageName);
        }

        @JavascriptInterface
        public void trackAction(String action, String label, int value) {
            // Action, label and value from the page are forwarded to the shared tracker as they
            // are.
            Offerwall.getTracker().trackOfferwallAction(action, label, value);
        }
    }
}
