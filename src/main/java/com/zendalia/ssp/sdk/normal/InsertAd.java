/*
 * Interstitial ad shown inside an AlertDialog built from the host Activity. The caller runs
 * loadAd, waits for isAdReady, then calls showAd on the UI thread; when the view is shown the
 * dialog opens with the ad centred, and dismissing the dialog closes the ad view with code 2.
 * Closing the ad dismisses the dialog and removes the ad.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.utils.LogUtils;

import java.lang.ref.WeakReference;

public class InsertAd extends AbsNormalAd {
    /**
     * Weak so the ad object does not keep the Activity alive; onAdViewShow checks it before
     * touching the dialog.
     */
    private WeakReference<Activity> mWeak;
    private AlertDialog adDialog;

    public InsertAd(Activity ac, String adId) {
        super(ac, adId, ConstantPool.AdType.INSERT, "");
        mWeak = new WeakReference<Activity>(ac);
        adDialog = new AlertDialog.Builder(mWeak.get()).create();
        // Not cancelable until the ad is actually displayed in onAdViewShow.
        adDialog.setCancelable(false);
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.i("InsertAd adDialog onDismiss ");
                closeView(2);

            }
        });
    }

    private final class InsertAdView extends AbsAdView {
        private static final double SCAL_HEIGHT = 0.75;
        private static final double SCAL_WIDTH = 0.9;

        public InsertAdView(Context context) {
            super(context);
        }

        @Override
        public int[] getViewSize() {
            int width = (int) (screenSizes[0] * SCAL_WIDTH);
            // Width is 90% of the screen width and height 75% of that width: a 1080 px screen
            // gives 972 by 729.
            int height =(int) (width * SCAL_HEIGHT);
            return new int[]{width, height};
        }

        @Override
        protected void drawView(Canvas canvas) {
            drawCloseView(canvas, getSmartSize(36), null, getSmartSize(12));
            drawAdMark(canvas, getSmartSize(26), getSmartSize(8));
            drawLogo(canvas, 1.3f);
        }
    }

    @Override
    protected AbsNormalAd.AbsAdView createAdView(Context context) {
        return new InsertAdView(context);
    }

    @Override
    protected void onAdViewShow() {
        // The dialog is shown only if the Activity still exists and is not finishing; the listener
        // is told of the display either way through super.
        if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
            adDialog.show();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getAdView().getViewSize()[0], getAdView().getViewSize()[1]);
            layoutParams.gravity = Gravity.CENTER;
            adDialog.setContentView(getAdView(), layoutParams);
            adDialog.setCancelable(true);
        }

        super.onAdViewShow();
    }

    @Override
    protected void onAdClose(int closeByWho) {
        // Dismisses first so the dialog does not outlive the ad, then removes the ad; any
        // exception is only printed.
        try {
            if (null != adDialog && adDialog.isShowing()) {
                LogUtils.i(" InsertAd  onAdClose  adDialog.dismiss()");
                adDialog.dismiss();
            }

            LogUtils.i(" InsertAd  onAdClose  removeSelf");
            removeSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected void reqAdSuccess() {

    }

    /**
     * 展示广告,因广告只能在UI线程进行展示,请在UI线程进行调用. 请参考{@link #loadAd()} 和 {@link #isAdReady()}
     */
    public void showAd() {
        // Thread id 1 is treated as the UI thread; calls from elsewhere only log an error.
        if (Thread.currentThread().getId() == 1) {
            if (mAdInfo.isReady) {
                mAdInfo.isDismiss = false;
                // isShow records whether the view reported being shown; checkView then runs on the
                // check-view thread pool.
                mAdInfo.isShow = getAdView().showAdView();
                ThreadManager.getCheckViewPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        checkView();

                    }
                });
                // Cleared so each load allows one showAd; a second call reports error -5 until
                // another load makes the ad ready.
                mAdInfo.isReady = false;
            } else {
                if (mAdListener != null)
                    mAdListener.onAdError("请先调用InsertAd.loadAd()", -5);
            }

        } else {
            LogUtils.e("PLZ call InsertAd.showAd() in UI thread");
        }
    }

    /**
     * 释放广告资源
     */
    public void clearAd() {
        // Only a ready ad is removed; after showAd clears isReady this does nothing until another
        // load completes.
        if (isAdReady()) {
            removeSelf();
        }
    }
}
