/*
 * Adapts com.zendalia.ssp.sdk.normal.InsertAd to this package's InsertAd interface by building one
 * inner ad in the constructor and forwarding every call to it. Only showAd, clearAd and getAdView
 * log their name through LogUtils before forwarding.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

public class InsertAdImpl implements InsertAd {
    private com.zendalia.ssp.sdk.normal.InsertAd mInsertAd;

    @Keep
    public InsertAdImpl(Activity ac, String adSlotId) {
        mInsertAd = new com.zendalia.ssp.sdk.normal.InsertAd(ac, adSlotId);
    }

    @Override
    public void showAd() {
        LogUtils.d("InsertAdImpl.showAd");
        mInsertAd.showAd();
    }

    @Override
    public void clearAd() {
        LogUtils.d("InsertAdImpl.clearAd");
        mInsertAd.clearAd();
    }

    @Override
    public View getAdView() {
        LogUtils.d("InsertAdImpl.getAdView");
        return mInsertAd.getAdView();
    }

    /**
     * Returns the wrapped inner ad itself, so callers can reach methods this interface does not
     * declare.
     */
    @Override
    public Object getOrigin() {
        return mInsertAd;
    }

    @Override
    public boolean isAdReady() {
        return mInsertAd.isAdReady();
    }

    @Override
    public void setHjAdListener(AdListener listener) {
        mInsertAd.setHjAdListener(listener);
    }

    @Override
    public void loadAd() {
        mInsertAd.loadAd();
    }

    @Override
    public void setSessionId(String sessionId) {
        mInsertAd.setSessionId(sessionId);
    }

    @Override
    public void setExtend(Map<String, Object> extend) {
        mInsertAd.setExtend(extend);
    }
}
