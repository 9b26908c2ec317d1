/*
 * Interface for banner ads: listener and scale setters, the ad view, and helpers that act on a
 * returned view. getOrigin exposes the concrete ad object behind the interface.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.sdk.listener.AdListener;

@Keep
public interface BannerAd {
    void setHjAdListener(AdListener adListener);

    void setAdShareClickListener(AdShareClickListener adListener);

    void setViewScale(Double viewScale);

    View getAdView();

    void recycleBannerView(View view);

    void setCloseBtnVisible(View view, boolean visible);

    Object getOrigin();
}
