/*
 * Interface for an insert ad: setters for the listener, session id and extra map, plus load,
 * readiness check, show and clear calls. getOrigin returns the concrete object behind it.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

@Keep
public interface InsertAd {
    void setHjAdListener(AdListener adListener);

    void setSessionId(String sessionId);

    void setExtend(Map<String, Object> extend);

    void showAd();

    View getAdView();

    boolean isAdReady();

    void loadAd();

    void clearAd();

    Object getOrigin();
}
