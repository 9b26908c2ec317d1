/*
 * Builds a vertical page in code. A top bar holds a close text button, a one-line title that takes
 * the spare width, and a share text button, and a WebView below fills the rest. The listener given
 * at construction hears page start, page finish and close clicks; the share listener is optional
 * and set later. The title takes the page's title each time a load finishes. After destroy the
 * WebView is null, so loadUrl, goBack and share clicks do nothing.
 */
package com.zendalia.ssp.base.core.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.utils.Utils;

/**
 * 网页广告页面：标题栏（关闭、分享）与WebView。
 */
public class BrowserPagNative {

    /**
     * 网页加载与关闭按钮的回调
     */
    public interface BrowserPageStateListener {
        void onWebStartLoad();

        void onWebLoadFinish();

        void onCloseBtnClick();
    }

    private LinearLayout mPage;
    private WebView mWebView;
    private TextView mTitle;
    private AdShareClickListener mShareClickListener;

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserPagNative(Context context, final BrowserPageStateListener listener) {
        mPage = new LinearLayout(context);
        mPage.setOrientation(LinearLayout.VERTICAL);
        mPage.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dp2px(12);
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(20);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseBtnClick();
            }
        });
        mTitle = new TextView(context);
        mTitle.setSingleLine();
        TextView share = new TextView(context);
        share.setText("分享");
        share.setPadding(padding, padding, padding, padding);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when no share listener is set or after destroy; otherwise passes the
                // page's current title and url.
                if (mShareClickListener != null && mWebView != null) {
                    mShareClickListener.onShareClick(mWebView.getTitle(), mWebView.getUrl());
                }
            }
        });
        bar.addView(close);
        // Zero width with weight 1 gives the title all the bar width left between the two buttons.
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(share);
        mPage.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onWebStartLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mTitle.setText(view.getTitle());
                listener.onWebLoadFinish();
            }
        });
        // Zero height with weight 1 gives the WebView all the page height below the bar.
        mPage.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public View getWebPage() {
        return mPage;
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Returns true only when a back step was taken; false tells the caller there was no earlier
     * page.
     */
    public boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void setAdShareClickListener(AdShareClickListener listener) {
        mShareClickListener = listener;
    }

    public void removeAllView() {
        // Detaches the bar and WebView without destroying the WebView; destroy must still be
        // called to release it.
        mPage.removeAllViews();
    }

    public void destroy() {
        // Safe to call twice: the null check skips the second call.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
