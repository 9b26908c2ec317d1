/*
 * Declares the search ad contract. requestAd delivers SearcheResponse items, and each one binds
 * its title, subtitle, source and images to caller views by id or through a BindDataProxy. Each
 * item also reports impressions, clicks, download clicks and closes.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;
import android.view.View;

import java.util.Map;

/**
 * 搜索（联想词）广告，由模块中的SearchAdImpl实现
 */
@Keep
public interface SearchAd {

    /**
     * Generic hook that turns data of type D into a result of type T, so the caller can bind
     * content itself.
     */
    @Keep
    interface BindDataProxy<T, D> {
        T BindData(D data);
    }

    @Keep
    interface SearcheResponse {
        String getTitle();

        String getSubTitle();

        String getSource();

        int getType();

        int getW();

        int getH();

        String getDownloadAppName();

        boolean isDownloadApp();

        void bindingTitle(int viewId);

        void bindingSub_title(int viewId);

        void bindingSource(int viewId);

        /**
         * Varargs, so several image views can be given in one call.
         */
        void bindingImgUrl(int... viewIds);

        /**
         * The typed proxies take a String[] of image URLs or a String title, and return views.
         */
        void setImagsBindDataProxy(BindDataProxy<View[], String[]> proxy);

        void setTitlBindDataProxy(BindDataProxy<View, String> proxy);

        void recordImpression(View v);

        void handleClick(View v);

        void downloadClick(View v);

        void closeClick(View v, int badrequest, String reason);

        void loadImage(View imageView, String url);
    }

    void requestAd(SearchAdListener listener);

    void free();

    void setSessionId(String sessionId);

    void setExtend(Map<String, Object> extend);

    Object getOrigin();
}
