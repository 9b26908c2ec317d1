/*
 * Banner ad that starts loading as soon as it is constructed and, after reloadable failures or
 * click state changes, requests again through a delayed task. In carousel mode no close button is
 * drawn, the slot is not recorded, and attach or detach of the view does not trigger loading or
 * cleanup; otherwise each attach to a window calls loadAndShowAd again. The view spans the screen
 * width, with a height set by a ratio that setViewScale can change.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

public class BannerAd extends AbsNormalAd implements ClickAdStateChangListener {

    public BannerAd(Activity context, String adid) {
        super(context, adid, ConstantPool.AdType.BANNER, "");
        // Set before loadAndShowAd because requestAd reads it to decide whether the slot is
        // recorded.
        mIsCarousel = false;
        loadAndShowAd();
    }

    public BannerAd(Activity context, String adid, boolean is_live) {
        super(context, adid, ConstantPool.AdType.BANNER, "");
        mIsCarousel = is_live;
        loadAndShowAd();
    }

    public BannerAd(Activity context, String adid, boolean is_live, String session_id, String str_extend) {
        super(context, adid, ConstantPool.AdType.BANNER, "");
        mIsCarousel = is_live;
        this.mAdParameter.session_id = session_id;
        this.mAdParameter.str_extend = str_extend;
        loadAndShowAd();
    }

    public final class BannerAdView extends AbsAdView {
        private double SCAL_HEIGHT = 0.16;

        BannerAdView(Context cx) {
            super(cx);
        }

        @Override
        public int[] getViewSize() {
            // Full screen width by width times the ratio, truncated; with a 1080 px width and 0.16
            // that is 1080 by 172.
            return new int[]{screenSizes[0], (int) (screenSizes[0] * SCAL_HEIGHT)};
        }

        public void recycleBannerView() {// 回收广告轮播的
            Utils.removeCallbacks(recycleTask);
            removeadSlotId();
            recycleView();

        }

        @Override
        protected void drawView(Canvas canvas) {
            if (!mIsCarousel) {
                drawCloseView(canvas, getSmartSize(30), null, getSmartSize(8));
            }
            drawAdMark(canvas, getSmartSize(20), getSmartSize(8));
            drawLogo(canvas, 1f);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (!mIsCarousel) {
                loadAndShowAd();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // For carousel banners nothing runs here, including the parent's detach handling that
            // frees the slot.
            if (!mIsCarousel) {
                Utils.removeCallbacks(recycleTask);
                super.onDetachedFromWindow();
            }
        }

        private void setScale(Double scale) {
            SCAL_HEIGHT = scale;

        }
    }

    // 设置视图比例
    public void setViewScale(Double scale) {
        // Only ratios from 0.1 to 1 inclusive are applied; others are ignored. The cast holds
        // because createAdView returns a BannerAdView.
        if (scale < 0.1 || scale > 1)
            return;
        BannerAdView av = (BannerAdView) getAdView();
        av.setScale(scale);
    }

    @Override
    protected AbsNormalAd.AbsAdView createAdView(Context context) {
        return new BannerAdView(context);
    }

    @Override
    protected void reqAdSuccess() {
    }

    private Runnable recycleTask = new Runnable() {
        @Override
        public void run() {
            // Runs only while the view is attached; it resets isShow and asks the controller
            // directly, so the slot check in requestAd is not applied.
            if (getAdView().isAttachToWindow()) {

                mAdInfo.isShow = false;
                mAdController.requestAd(mAdParameter, mErrorInfo, BannerAd.this);
            }
        }
    };

    @Override
    public void onAdError(String errorMsg, int errorCode) {
        if (!canReloadAd(errorCode)) {
            super.onAdError(errorMsg, errorCode);
            return;
        }

        super.onAdError(errorMsg, errorCode);

        // Both branches report the error; only codes 6, -1280, -2, -3 and -4 also schedule a
        // retry, at least 60 s later even if BANNER_REQUEST_INTERVAL is smaller.
        Utils.postDelayed(recycleTask, Math.max(Config.BANNER_REQUEST_INTERVAL, 60000));
    }

    private boolean canReloadAd(int errorCode) {
        return errorCode == 6 || errorCode == -1280 || errorCode == -2 || errorCode == -3 || errorCode == -4;
    }

    @Override
    protected void onAdClose(int closeByWho) {
        // Close code 4 keeps the banner in place; any other code removes it.
        if (4 != closeByWho)
            removeSelf();
    }

    @Override
    protected String getDefaultImg() {
        String defaultImg = "nubia_ad/default_banner.jpg";
        LogUtils.d("defaultImg:" + defaultImg);
        return defaultImg;
    }

    @Override
    public void onClickAdStateChang(int enterType) {
        // Codes 1 and 16 cancel a pending reload; 2, 17 and 18 schedule one after 1 s; other codes
        // change nothing.
        switch (enterType) {
            case 16:
            case 1:
                Utils.removeCallbacks(recycleTask);
                break;
            case 18:
            case 17:
            case 2:
                Utils.postDelayed(recycleTask, 1_000);
                break;

        }


    }
}
