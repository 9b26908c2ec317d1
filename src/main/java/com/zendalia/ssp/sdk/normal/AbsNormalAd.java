/*
 * Base for the normal ad types, adding listener callbacks and a per-slot guard on top of
 * AbstractAd. A static map records slot ids; requestAd refuses a slot that is already recorded,
 * while an error, removal or view detachment takes the slot out again so it can be requested
 * later. loadAndShowAd and loadAd differ only in the isShowNow flag they set before requesting,
 * and loadAndShowAd can skip the request entirely when a show already happened today. Subclasses
 * build their view on the inner AbsAdView and override close handling.
 */
package com.zendalia.ssp.sdk.normal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.sdk.AbstractAd;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

public abstract class AbsNormalAd extends AbstractAd {
    /**
     * Receives the callbacks forwarded by this class and by AbsAdView; each use checks it for
     * null.
     */
    AdListener mAdListener;
    /**
     * Static, so shared by all instances: the key is the registering instance's hashCode, the
     * value its slot id.
     */
    private static SparseArray<String> sAdIds = new SparseArray<String>(); // 一个广告位只支持一个广告
    private AdShareClickListener adShareClickListener;

    AbsNormalAd(Context context, String slotId, ConstantPool.AdType type, String appId) {
        super(context, "", "", slotId, type, appId);
        LogUtils.d("AbsNormalAd: VER_CODE=1");
        // Copies the global share-click listener from AdManager onto this ad's controller when one
        // is set; setAdShareClickListener can replace it for a single ad.
        if (AdManager.getAdShareClickListener() != null) {
            mAdController.setAdShareClickListener(AdManager.getAdShareClickListener());
        }
    }

    // 设置监听
    public void setHjAdListener(AdListener l) {
        // A null argument is ignored, so once set the listener cannot be cleared through this
        // method.
        if (l != null)
            this.mAdListener = l;

    }

    public void setAdShareClickListener(AdShareClickListener adShareClickListener) {
        mAdController.setAdShareClickListener(adShareClickListener);
    }

    @Override
    protected void removeSelf() {
        super.removeSelf();
        removeadSlotId();
    }

    protected void removeAdID() {
        removeadSlotId();
    }

    /**
     * 请求广告,并显示
     */
    public void loadAndShowAd() {

        // With count control on, only one show per calendar day: the last show time is read from
        // shared preferences under "showtime". Example: stored 09:00, now 15:00 the same day, so
        // onAdClose(7) runs and no request is made; a stored 0 skips the check.
        if (mIsCountControl) {
            long lastShowtime = Utils.getSp().getLong("showtime", 0);
            LogUtils.i("loadAndShowAd lastShowtime: " + LogUtils.formatDate(lastShowtime) + ",lastShowtime:" + lastShowtime);
            if (lastShowtime != 0) {
                long curTime = System.currentTimeMillis();
                LogUtils.i("loadAndShowAd curTime: " + LogUtils.formatDate(curTime) + ",curTime:" + curTime);
                if (SystemUtils.isSameDayOfMillis(lastShowtime, curTime)) {
                    onAdClose(7);
                    return;
                }
            }
        }
        // true tells the request path to display once loaded; loadAd sets false so the caller
        // shows later, after isAdReady.
        mAdInfo.isShowNow = true;
        requestAd(getAdView().getViewSize());
    }

    /**
     * 只请求广告，不展示
     */
    public void loadAd() {
        mAdInfo.isShowNow = false;
        requestAd(getAdView().getViewSize());
    }

    @Override
    protected void onAdViewShow() {
        LogUtils.i("start call onDisplayAd() " + LogUtils.formatDate(System.currentTimeMillis()));
        LogUtils.d("onDisplayAd onAdViewShow: VER_CODE=1");
        if (mAdListener != null)
            mAdListener.onDisplayAd();
    }

    @Override
    protected void onAdReady() {
        LogUtils.i("onAdReady mAdListener:" + mAdListener);

        if (mAdListener != null) {
            Utils.post(new Runnable() {
                @Override
                public void run() {
                    mAdListener.onAdReady();
                }
            });
        }
    }

    @Override
    protected void onCloseAd(int closeType) {

        // Close type 4 is not reported to the listener.
        if (mAdListener != null && closeType != 4) {
            mAdListener.onCloseAd(closeType);
        }
    }

    /**
     * 广告是否就绪,只有就绪之后,才能进行显示.
     */
    public boolean isAdReady() {
        return mAdInfo.isReady;
    }

    @Override
    protected void requestAd(int[] viewSize) {
        boolean isContainid = false;

        // LOCKAD skips the duplicate check. Any other type stops here when any instance, this one
        // included, already recorded the same slot id, e.g. a second non-carousel banner for slot
        // X while the first is still recorded.
        if (mAdParameter.adType != ConstantPool.AdType.LOCKAD) {
            for (int index = 0; index < sAdIds.size(); index++) {
                if (sAdIds.get(sAdIds.keyAt(index)).equals(mAdParameter.adSlotId)) {
                    isContainid = true;
                    break;
                }
            }
            if (isContainid) {
                LogUtils.d("一个adSlotId 只支持一个广告位");
                return;
            }
        }
        // Only non-carousel ads of types other than LOCKAD, NATIVE and SEARCH are recorded, so
        // unrecorded ads never block a later request for their slot.
        if (!(mAdParameter.adType == ConstantPool.AdType.LOCKAD || mAdParameter.adType == ConstantPool.AdType.NATIVE || mAdParameter.adType == ConstantPool.AdType.SEARCH)) {
            if (!mIsCarousel) {
                LogUtils.d("put ad slotid");
                sAdIds.put(this.hashCode(), mAdParameter.adSlotId);
            }
        }


        super.requestAd(viewSize);
    }

    @Override
    public void onAdError(final String errorMsg, final int errorCode) {

        // Releases the slot before reporting, so a new request for it is no longer refused by
        // requestAd.
        removeadSlotId();
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onAdError(errorMsg, errorCode);
            }
        });
        super.onAdError(errorMsg, errorCode);
    }

    /**
     * Removes entries whose value matches this ad's slot id, whichever instance added them; any
     * exception during the scan is swallowed.
     */
    public void removeadSlotId() {
        try {
            for (int index = 0; index < sAdIds.size(); index++) {
                if (sAdIds.get(sAdIds.keyAt(index)).equals(mAdParameter.adSlotId)) {
                    sAdIds.remove(sAdIds.keyAt(index));
                    index = 0;
                }
            }
        } catch (Exception e) {
        }


    }

    abstract class AbsAdView extends AbstractAdView {
        @SuppressLint("ClickableViewAccessibility")
        protected AbsAdView(Context context) {
            super(context);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Detaching the view from its window frees the slot, so a reattach or another ad for
            // the same slot can request again.
            removeadSlotId();
        }

        @Override
        protected void onClickAd(int clickType) {
            if (mAdListener != null)
                mAdListener.onClickAd(clickType);
        }

    }


}
