/*
 * Adapts a com.zendalia.ssp.sdk.normal.BannerAd to the BannerAd interface. Each constructor
 * creates the concrete ad immediately, and every method forwards to it or to the view passed in.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.sdk.listener.AdListener;

public class BannerAdImpl implements BannerAd {
    @Keep
    public BannerAdImpl(Activity ctx, String adSlotId) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(ctx, adSlotId);
    }

    @Keep
    public BannerAdImpl (Activity ctx, String adSlotId, boolean isCarousel) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(ctx, adSlotId,isCarousel);
    }

    @Keep
    public BannerAdImpl(Activity ctx, String adSlotId,boolean isCarousel, String extra1, String extra2) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(ctx, adSlotId,isCarousel, extra1,extra2);
    }

    @Override
    public void setHjAdListener(AdListener adListener) {
        mBannerAd.setHjAdListener(adListener);
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener mAdShareClickListener) {
        mBannerAd.setAdShareClickListener(mAdShareClickListener);
    }

    @Override
    public void setViewScale(Double viewScale) {
        mBannerAd.setViewScale(viewScale);
    }

    @Override
    public View getAdView() {
        return mBannerAd.getAdView();
    }

    /**
     * Acts only on views of the concrete BannerAdView type; any other view, or null, is ignored
     * without error. The same check guards setCloseBtnVisible.
     */
    @Override
    public void recycleBannerView(View view) {
        if (view instanceof com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) {
            ((com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) view).recycleBannerView();
        }
    }

    @Override
    public void setCloseBtnVisible(View view, boolean visible) {
        if (view instanceof com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) {
            ((com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) view).setCloseBtnVisible(visible);
        }
    }
    
    /**
     * Returns the wrapped concrete ad, so code working with com.zendalia.ssp.sdk.normal.BannerAd
     * can reach it through this interface.
     */
    @Override
    public Object getOrigin() {
        return mBannerAd;
    }

    /**
     * Assigned once in a constructor and never replaced, so one wrapper always works with the same
     * ad.
     */
    private com.zendalia.ssp.sdk.normal.BannerAd mBannerAd;
}
