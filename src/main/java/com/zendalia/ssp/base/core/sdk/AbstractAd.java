/*
 * Runs one ad slot from request to display, close and error reporting. The constructor builds an
 * AdParameter and gets an IAdControl from DexManager. requestAd passes the parameters to that
 * controller with this object as the listener, and the controller answers through onStart,
 * onAdStatusChange, reportErrUrl, onAdReach or onAdError. onAdReach renders into the lazily
 * created inner AbstractAdView, then either calls onAdReady or posts showAdView, while checkView
 * polls visibility to report the impression or an error. Outer and inner classes share the mutable
 * flags in mAdInfo and the current mAd, so the order of writes to those flags decides what the
 * posted runnables see.
 */
package com.zendalia.ssp.base.core.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.exception.ReportExceptionManager;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.CloseAdSendProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.hotfix.DexManager;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告抽象类
 */
public abstract class AbstractAd implements AdStateChangListener {
    /**
     * Holds the constructor's context, or Utils.getContext() when that was null; getAdView,
     * isScreenOn and showAdView all read it through get().
     */
    protected WeakReference<Context> mContextWeak;

    /**
     * 广告展示参数
     */
    protected AdParameter mAdParameter;

    /**
     * 广告信息
     */
    protected AdInfo mAdInfo;

    /**
     * 数据bean
     */
    protected Ad mAd;
    /**
     * 广告自定义的视图
     */
    private AbstractAdView mAdView;
    /**
     * 是否用于循环展示
     */
    protected boolean mIsCarousel = false;

    /**
     * Ad执行器
     */
    protected IAdControl mAdController;
    protected ErrorInfo mErrorInfo;
    /**
     * -1 means no brand promotion image; showAdView adds the overlay only when this is not -1 and
     * the ad's is_brand_pormotion is nonzero.
     */
    protected int mResId = -1;

    /**
     * 开始请求广告时间
     */
    protected long startReqAd = 0;
    /**
     * 结束请求广告时间
     */
    protected long endReqAd = 0;

    /**
     * Filled by reportErrUrl and read by onAdError for error codes -2 and -5; reportReqErrImp
     * skips reporting while it is empty.
     */
    public String mErrImpUrl = "";

    /**
     * When true by the time onAdReach runs, the reached ad is not shown; it is reported with code
     * 8 before rendering or code 9 after rendering.
     */
    protected boolean isClosed = false;

    protected boolean mIsCountControl = false;


    /**
     * Eight timestamps indexed by the status type passed to onAdStatusChange; getTimeJson sends
     * indices 0 to 3 as the request connect and read start and end times, and a 0 means that
     * status was never reported.
     */
    long[] mErrImpTime = new long[]{0, 0, 0, 0, 0, 0, 0, 0};

    protected AbstractAd(Context context, String app_id,
                         String packageName, String adSlotId, ConstantPool.AdType adType,
                         String keyword) {

        if (context != null) {
            mContextWeak = new WeakReference<Context>(context);
        } else {
            mContextWeak = new WeakReference<Context>(Utils.getContext());
        }
        mAdInfo = new AdInfo();
        mErrorInfo = new ErrorInfo();
        mAdParameter = new AdParameter(app_id, adSlotId, packageName, adType,
                keyword);
        // Must be set before any getAdView call, because the AbstractAdView constructor asks this
        // controller for its inner view; every request, tracker report, coverage check and click
        // also goes through it.
        mAdController = DexManager.getInstance(mContextWeak.get()).getAdControl(mContextWeak);
    }

    /**
     * 自定义品牌推广图片
     *
     * @param defResId 图片资源id
     */
    public void setBrandPormotionImg(int defResId) {
        this.mResId = defResId;
        LogUtils.i("mResId:" + mResId);
    }

    /**
     * Creates the view once per ad, under this instance's lock, and casts it to whatever type the
     * caller expects, so a wrong T fails with ClassCastException at the call site.
     */
    public synchronized <T extends AbstractAdView> T getAdView() {
        if (this.mAdView == null) {
            this.mAdView = this.createAdView(this.mContextWeak.get());
        }
        return (T) this.mAdView;
    }

    /**
     * 获取广告的默认图,为空时不展示打底广告
     *
     * @return 默认图地址
     */
    protected abstract String getDefaultImg();


    /**
     * Called only from getAdView, so each AbstractAd builds its view at most once.
     */
    protected abstract AbstractAdView createAdView(Context ctx);


    protected void removeSelf() {
        // Goes through getAdView, so it creates the view first if none exists yet.
        Utils.removeSelf(this.getAdView());
    }

    protected abstract void onAdViewShow();

    protected abstract void onAdClose(int closeType);

    protected abstract void onCloseAd(int closeType);

    /**
     * Locks on the class object, so requests from all ads run one at a time; showSizes is expected
     * as {width, height} and is copied into req_w and req_h only when it has exactly two entries.
     */
    protected void requestAd(int[] showSizes) {
        synchronized (AbstractAd.class) {
            mAdParameter.adViewSize = showSizes;
            startReqAd = System.currentTimeMillis();
            mAdController.requestAd(mAdParameter, mErrorInfo, this);
        }
    }

    @Override
    public void onAdStatusChange(int type) {
        // Only types 0 to 7 are stored; a larger type is ignored, so index 8 and above never
        // overwrites a slot.
        if (mErrImpTime.length > type) {
            LogUtils.i("type " + type);
            long curTime = System.currentTimeMillis();
            mErrImpTime[type] = curTime;
        }
    }

    @Override
    public void reportErrUrl(String errImp) {
        mErrImpUrl = errImp;
        LogUtils.e(",reportErrUrl mErrImpUrl:" + mErrImpUrl);
    }

    @Override
    public void onStart() {
        LogUtils.i("onStartRequestAd " + LogUtils.formatDate(System.currentTimeMillis()));
    }

    @Override
    public void onAdError(final String errorMsg, int error) {
        // Order is close first, then error reports, then fallback; closeView(4) is posted, so a
        // fallback shown right away is posted after it and its runnable resets isDismiss before
        // showAdView.
        LogUtils.e(errorMsg + ",error code:" + error);
        closeView(4);
        // Code -2 reports a request timeout (type 4), but only when reportErrUrl supplied a URL.
        if (error == -2) {
            reportReqErrImp();
        }
        //如果广告请求回来直接上报，未展示50%
        if (error == -5) {
            // Code -5 reports type 2 to the URL from reportErrUrl with empty detail; checkView
            // also raises -5 when the view was never attached or shown.
            ReportTrackerManager.getInstance()
                    .reportImpErrorTrack(mErrImpUrl,
                            2, "展示未超过50%", "");
        }
        // The subclass decides whether a fallback exists; an empty or null default image ends the
        // error handling here.
        String defaultImg = getDefaultImg();
        LogUtils.d("defaultImg:" + defaultImg);
        if (TextUtils.isEmpty(defaultImg)) {
            LogUtils.e("no default img");
        } else {
            // Builds a local fallback ad from only the default image, with fixed creative and
            // interaction types, and shows it through showDefaultAd.
            Ad ad = new Ad();
            ad.imgurl = defaultImg;
            ad.creative_type = 5;
            ad.interaction_type = 3;
            ad.clkurl = "http://ui.example/app/detail/5";
            showDefaultAd(ad);
        }
    }

    /**
     * Repeats the display half of onAdReach for the fallback ad, with no isClosed check, no render
     * timeout and no checkView polling.
     */
    private void showDefaultAd(Ad ad) {
        mAd = ad;
        mAd.isCarousel = mIsCarousel;

        // For showSizes {720, 1280} this gives req_w 720 and req_h 1280; any other array length
        // leaves both fields as they were.
        if (mAdParameter.adViewSize != null && mAdParameter.adViewSize.length == 2) {
            mAd.req_h = mAdParameter.adViewSize[1];
            mAd.req_w = mAdParameter.adViewSize[0];
        }
        long startTime = System.currentTimeMillis();
        // The result goes into isReady, which showAdView checks again before showing.
        mAdInfo.isReady = this.getAdView().renderAdView(mAd);

        if (!mAdInfo.isReady) {
            String errorMsg = "广告打底渲染失败，createType:"
                    + mAd.creative_type
                    + "\n ImgUrl : " + mAd.imgurl;
        } else {
            // isShowNow picks between letting the subclass show later through onAdReady and
            // showing at once on the posted runnable.
            if (!mAdInfo.isShowNow) {
                // 广告加载完成
                this.onAdReady();
            } else {
                Utils.post(new Runnable() {

                    @Override
                    public void run() {
                        // isDismiss is cleared here because the earlier posted closeView(4) in
                        // onAdError has set it, and showAdView refuses to show while it is true.
                        mAdInfo.isShow = true;
                        mAdInfo.isDismiss = false;
                        mAdInfo.isShow = AbstractAd.this.getAdView().showAdView();
                        LogUtils.d("onAdReach    isShow : " + mAdInfo.isShow);
                    }
                });
            }
        }
    }

    @Override
    public void onNativeAdReach(List<Ad> adInfo) {
    }

    @Override
    public void onAdReach(Ad ad) {
        LogUtils.i("onAdReach " + LogUtils.formatDate(System.currentTimeMillis()));
        // Replaces mAd for this ad; the splash fallback calls back into this method with
        // nextNormalAd, which overwrites mAd again.
        mAd = ad;

        // Paired with startReqAd from requestAd to bound the request time.
        endReqAd = System.currentTimeMillis();

        //通知请求完成
        reqAdSuccess();

        if (isClosed) {
            ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors, 8, "请求广告超时(autotime)",getTimeJson());
        } else {
            mAd.isCarousel = mIsCarousel;

            if (mAdParameter.adViewSize != null && mAdParameter.adViewSize.length == 2) {
                mAd.req_h = mAdParameter.adViewSize[1];
                mAd.req_w = mAdParameter.adViewSize[0];
            }
            long startTime = System.currentTimeMillis();
            // Starts polling before rendering; for the first ad the view does not exist yet, so
            // checkView returns without polling.
            checkView();
            // Calling getAdView here creates the view on the first reach, after checkView has
            // already skipped it.
            mAdInfo.isReady = this.getAdView().renderAdView(mAd);

            if (!mAdInfo.isReady) {
                String errorMsg = "广告渲染失败，createType:"
                        + mAd.creative_type
                        + "\n ImgUrl : " + mAd.imgurl + ", mAd.creative_type" + mAd.creative_type;
                LogUtils.d("onAdReach    errorMsg : " + errorMsg);
                // 打底广告优先
                if (mAd.ad_type == ConstantPool.AdType.SPLASH.getType() && mAd.creative_type == Ad.CRE_TYPE_VIDEO && mAd.nextNormalAd != null) {
                    onAdReach(mAd.nextNormalAd);
                } else {
                    onAdError(errorMsg, -4);
                }
            } else {
                if (!mAdInfo.isShowNow) {
                    // 广告加载完成
                    this.onAdReady();
                } else {

                    // Checked again after rendering so a close during render reports code 9
                    // instead of showing.
                    if (isClosed) {
                        ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors, 9, "渲染广告超时(autotime)",getTimeJson());
                        return;
                    }

                    // rdto is the render time limit in milliseconds measured from just before
                    // renderAdView; with rdto 3000 and a 3200 ms render this takes the timeout
                    // path, giving error -3 unless the splash video backup applies.
                    if (System.currentTimeMillis() - startTime >= mAd.rdto) {
                        String errorMsg = "广告渲染超时   超时时间 ：" + mAd.rdto
                                + "\n ImgUrl : " + mAd.imgurl + ", mAd.creative_type" + mAd.creative_type;
                        LogUtils.d("onAdReach    errorMsg : " + errorMsg);
                        // 打底广告优先
                        if (mAd.ad_type == ConstantPool.AdType.SPLASH.getType() && mAd.creative_type == Ad.CRE_TYPE_VIDEO && mAd.nextNormalAd != null) {
                            onAdReach(mAd.nextNormalAd);
                        } else {
                            onAdError(errorMsg, -3);
                        }
                        return;
                    }

                    // isShow is set before the post, so a checkView run in between already counts
                    // the ad as shown; the runnable then replaces it with showAdView's real
                    // result.
                    mAdInfo.isShow = true;
                    mAdInfo.isDismiss = false;

                    Utils.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                mAdInfo.isShow = AbstractAd.this.getAdView().showAdView();
                                LogUtils.d("onAdReach    isShow : " + mAdInfo.isShow);
                            } catch (Exception e) {
                                // A throw from showAdView is turned into crash text and reported
                                // with code 1 rather than propagated.
                                String exception = ReportExceptionManager.getInstance().readCrashInfo(e);
                                ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors, 1, "展示广告失败", exception);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 判断当前屏幕是否处于点亮的状态
     *
     * @return 屏幕是否点亮
     */
    public boolean isScreenOn() {
        // Uses the context kept in mContextWeak and PowerManager.isScreenOn to read the screen
        // state.
        PowerManager pm = (PowerManager) mContextWeak.get().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();//如果为true，则表示屏幕"亮"了，否则屏幕"暗"了。
        return isScreenOn;
    }

    /**
     * 轮询检查广告视图的展示状态
     */
    protected void checkView() {
        // No polling is done for an ad whose view is not created yet or while the screen is off,
        // so no impression is reported from here in those cases.
        if (mAdView == null) {
            return;
        }

        if (!isScreenOn()) {
            return;
        }
        // Baseline for both the 1000 ms splash fallback and the rdto limit below.
        final long time = System.currentTimeMillis();

        Utils.post(new Runnable() {

            // Counts runs of this one runnable; it starts at 0 on every checkView call.
            int checktime = 0;

            @Override
            public void run() {
                LogUtils.i("checkView checktime: " + checktime + ",mAdInfo.isShow:" + mAdInfo.isShow);
                // Runs with checktime 0, 1 and 2 only increment; on the run where checktime is 3
                // with isShow still false it raises -5. With the 500 ms delay below that run comes
                // about 1.5 s after the first one.
                if (checktime > 2 && !mAdInfo.isShow) {
                    //多次检查后仍未展示成功，判定广告展现失败
                    LogUtils.d("checkView 广告展现失败");
                    String errorMsg = "广告展现失败 mAdInfo.isShow = " + mAdInfo.isShow;
                    onAdError(errorMsg, -5);
                } else {
                    checktime++;
                    // Visible and less than half covered: ask for a close-button redraw, report
                    // tracker type 0 and stop polling, since nothing reposts the runnable.
                    if (mAdInfo.isShow && !isViewCovered(mAdView, 0.5f)) {
                        mAdView.showCloseBtn();
                        mAdController.reportTracker(mAd, 0);
                    } else if (mAd.ad_type == ConstantPool.AdType.SPLASH.getType() && (System.currentTimeMillis() - time >= 1000) && mAd.creative_type == Ad.CRE_TYPE_VIDEO && mAd.nextNormalAd != null) {
                        //开机屏素材1秒内未展示，改为展示备用的普通广告
                        onAdReach(mAd.nextNormalAd);
                    } else if (System.currentTimeMillis() - time < mAd.rdto) {
                        // Keeps polling every 500 ms until rdto milliseconds have passed since
                        // checkView started.
                        Utils.postDelayed(this, 500);
                    } else {
                        // After rdto, a view never attached to a parent is treated as a failed
                        // show: report the timeout cause, then error -5.
                        if (!mAdInfo.mAttach) {

                            String errorMsg = "3秒内没有被加载到父布局中";
                            mAdInfo.isShow = false;
                            LogUtils.d("3秒内没有被加载到父布局中");
                            //根据下载超时或者广告展示时间等来确定报什么
                            reportErrImp();
                            onAdError(errorMsg, -5);
                            return;
                        }
                        // Attached but still not counted as visible: mark not shown and report
                        // type 2 with timings, without calling onAdError.
                        mAdInfo.isShow = false;
                        LogUtils.d("广告被遮挡");
                        //广告被遮挡不展示，实际展示没有达到50%
                        String jsonTime = getTimeJson();
                        ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                                2, "展示未超过50%", jsonTime);
                    }
                }
            }
        });

    }

    /**
     * Reports to the URL given by reportErrUrl, and only when there is one.
     */
    private void reportReqErrImp() {
        if (!TextUtils.isEmpty(mErrImpUrl)) {
            String jsonTime = getTimeJson();
            ReportTrackerManager.getInstance().reportImpErrorTrack(mErrImpUrl, 4, "请求广告超时", jsonTime);
        }
    }

    /**
     * Needs a current ad with a nonempty imperrors URL and an existing view; otherwise nothing is
     * reported.
     */
    private void reportErrImp() {
        if (mAd == null || TextUtils.isEmpty(mAd.imperrors) || mAdView == null) return;
        long[] downErrTime = mAdView.getErrImpTime();
        //判断错误码进行上报超时错误码
        if (downErrTime[5] == 0) {
            //下载资源超时,连接超时
            ReportTrackerManager.getInstance()
                    .reportImpErrorTrack(mAd.imperrors, 3, "下载资源超时,连接超时", getTimeJson());
        } else if (downErrTime[7] == 0) {
            //下载资源超时，连接读写流超时
            ReportTrackerManager.getInstance()
                    .reportImpErrorTrack(mAd.imperrors, 3, "下载资源超时,连接读写流超时", getTimeJson());
        } else {
            ReportTrackerManager.getInstance()
                    .reportImpErrorTrack(mAd.imperrors, 1, "展示超时", getTimeJson());
        }
    }

    /**
     * Builds the timing detail sent with error reports: request stage times from mErrImpTime, the
     * ad's rdto, and the view's download stage times at indices 4 to 7.
     */
    private String getTimeJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TYPE_REQ_CONNET_START", mErrImpTime[0]);
            jsonObject.put("TYPE_REQ_CONNET_END", mErrImpTime[1]);
            jsonObject.put("TYPE_REQ_READ_RESULT_START", mErrImpTime[2]);
            jsonObject.put("TYPE_REQ_READ_RESULT_END", mErrImpTime[3]);
            if (mAd != null) {
                jsonObject.put("TIME_OUT_TIME", mAd.rdto);
            }
            if (mAdView != null) {
                long[] errTime = mAdView.getErrImpTime();
                jsonObject.put("TYPE_DOWN_CONNET_START", errTime[4]);
                jsonObject.put("TYPE_DOWN_CONNET_END", errTime[5]);
                jsonObject.put("TYPE_DOWN_WRITE_START", errTime[6]);
                jsonObject.put("TYPE_DOWN_WRITE_END", errTime[7]);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 判断view是否被遮盖
     *
     * @param view
     *            要判断的view
     * @param coverRatio
     *            遮盖的比率
     * @return 是否被遮盖
     */
    protected boolean isViewCovered(View view, float coverRatio) {
        // Coverage is decided entirely by the controller; callers pass 0.5f, meaning at least half
        // of the view must show.
        return mAdController.isViewCovered(view, coverRatio);
    }

    /**
     * 关闭广告
     *
     */
    protected void closeView(final int closeType) {
        // Posted; the isDismiss guard makes repeated closes run the close callbacks only once
        // until isDismiss is cleared by a later show.
        Utils.post(new Runnable() {

            @Override
            public void run() {
                if (!mAdInfo.isDismiss) {

                    LogUtils.i("closeView  closeType : " + closeType);
                    // onCloseAd runs before onAdClose, and both get the same close type: 2 close
                    // button, 4 error, 5 monkey test.
                    AbstractAd.this.onCloseAd(closeType);
                    AbstractAd.this.onAdClose(closeType);
                    mAdInfo.isDismiss = true;
                }
            }
        });
    }

    /**
     * 自定义View类
     */
    public abstract class AbstractAdView extends FrameLayout implements
            View.OnClickListener {
        /**
         * 屏幕的尺寸
         */
        protected int[] screenSizes = Utils.getScreenSize(true);

        /**
         * 点击关闭按钮的区域
         */
        private RectF closeArea;

        /**
         * 广告渲染的View
         */
        public IAdInnerView innerView;

        /**
         * Video creatives do not call onAdViewShow in showAdView; this prepared callback,
         * installed in renderAdView, gives them their show notice once the player is ready.
         */
        public MediaPlayer.OnPreparedListener mPrepareListen = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.i("onPrepared");
                onAdViewShow();
            }
        };

        /**
         * 创建视图
         *
         * @param ctx 上下文对象
         */
        @SuppressLint("ClickableViewAccessibility")
        protected AbstractAdView(Context ctx) {
            // getViewSize runs here during construction, before the subclass's own fields are set,
            // so implementations must not depend on those fields.
            super(ctx);
            // Both final overrides ignore their argument, so these calls install the internal
            // touch handler and make this view its own click listener.
            this.setOnTouchListener(null);
            this.setOnClickListener(null);
            int[] viewSize = this.getViewSize();
            this.innerView = mAdController.getAdInnerView(ctx,
                    viewSize[0], viewSize[1]);
            this.innerView
                    .setOnDrawListener(new AdInnerViewOnDrawListener() {
                        @Override
                        public void onAdDraw(Canvas canvas) {
                            // The inner view calls back for each draw, so subclass drawView code
                            // paints over the rendered creative.
                            drawView(canvas);
                        }
                    });
            this.addView(this.innerView.getView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * 得到下载图片的时间
         */
        public long[] getErrImpTime() {
            // Read by getTimeJson at indices 4 to 7 and by reportErrImp at indices 5 and 7.
            return innerView.getErrImpTiem();
        }

        public boolean isAttachToWindow() {
            // Kept up to date by onAttachedToWindow and onDetachedFromWindow; checkView reads
            // mAttach after the rdto limit.
            return mAdInfo.mAttach;
        }

        /**
         * 重绘View
         *
         * @param canvas 画布
         */
        protected abstract void drawView(Canvas canvas);


        /**
         * 绘制进度的view
         */
        protected void drawProgressView(Canvas canvas, int textSize, String text,
                                        int color, long time) {
            // Draws nothing until an ad is set.
            if (mAd == null) {
                return;
            }

            // closeArea is what the touch handler hit-tests; setting it to null while the button
            // is hidden lets taps in that corner fall through to onClick.
            if (!mAdInfo.isCloseBtnVisible) {
                closeArea = null;
            } else {
                // 画关闭按钮
                closeArea = this.innerView.drawAdProccess(canvas,
                        TextUtils.isEmpty(text) ? "×" : text, textSize, color, this
                                .getSmartSize(2), Gravity.RIGHT
                                | Gravity.TOP, (int) time);
            }
        }

        /**
         * 绘制广告关闭按钮
         */
        protected void drawCloseView(Canvas canvas, int p, String s,
                                     int gravity) {
            if (mAd == null) {
                return;
            }

            // Same rule as drawProgressView: a hidden button clears the tap area so the touch
            // handler ignores that corner.
            if (!mAdInfo.isCloseBtnVisible) {
                closeArea = null;
            } else {
                // 画关闭按钮
                closeArea = this.innerView.drawText(canvas,
                        TextUtils.isEmpty(s) ? "×" : s, p, gravity,
                        this.getSmartSize(14), Gravity.RIGHT | Gravity.TOP, true);
            }
        }

        /**
         * 画广告标记
         */
        protected void drawAdMark(Canvas canvas, int p, int gravity) {
            if (mAd == null) {
                return;
            }
            // ad_identify 1 shows no label, 2 shows "广告", 3 shows "推广"; any other value leaves the
            // text empty and nothing is drawn.
            int advType = mAd.ad_identify;
            String text = "";
            if (advType == 1) { // 不显示广告标识
                return;
            } else if (advType == 2) {
                text = "广告";
            } else if (advType == 3) {
                text = "推广";
            }
            if (TextUtils.isEmpty(text))
                return;
            // Drawn at the top left, with a dp2px(0) offset.
            this.innerView.drawText(canvas, text, p, gravity,
                    Utils.dp2px(0), Gravity.LEFT | Gravity.TOP, false, true);
        }

        /**
         * 绘制自定义的文本
         */
        protected void drawText(Canvas canvas, int color, String text,
                                int gravity, int textGravity) {
            // Text size is 14 scaled by getSmartSize, so it grows with screen width.
            this.innerView.drawText(canvas, text, color, gravity,
                    this.getSmartSize(14),
                    textGravity, false);
        }


        /**
         * 绘制广告Logo
         */
        protected void drawLogo(Canvas canvas, float color) {
            this.innerView.drawAdLogo(canvas, color);
        }

        /**
         * 当前View的尺寸
         *
         * @return 宽:View[0],高:View[1],单位px
         */
        public abstract int[] getViewSize();

        @Override
        public final void setOnClickListener(OnClickListener l) {
            // Whatever listener is passed is dropped; clicks always reach this view's onClick.
            super.setOnClickListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A dimension with an EXACTLY spec takes the spec size; otherwise it takes getViewSize
            // plus padding and the spec is rewritten as EXACTLY, so that for getViewSize {640,
            // 100} and 10 px padding on each side the width becomes exactly 660.
            int w = 0, h = 0;
            int[] s = this.getViewSize();
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (mode == MeasureSpec.EXACTLY) {
                w = size + getPaddingLeft() + getPaddingRight();
            } else {
                if (s != null) {
                    w = s[0] + getPaddingLeft() + getPaddingRight();
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
                            MeasureSpec.EXACTLY);
                }
            }
            mode = MeasureSpec.getMode(heightMeasureSpec);
            size = MeasureSpec.getSize(heightMeasureSpec);
            if (mode == MeasureSpec.EXACTLY) {
                h = size + getPaddingTop() + getPaddingBottom();
            } else {
                if (s != null) {
                    h = s[1] + getPaddingTop() + getPaddingBottom();
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
                            MeasureSpec.EXACTLY);
                }
            }
            this.setMeasuredDimension(w, h);
            // FrameLayout.onMeasure sets the measured size again, so what it computes from the
            // adjusted specs is the final size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final void setOnTouchListener(OnTouchListener l) {
            // Records the down and up points into mAd; a tap counts as a close only when both
            // points fall inside closeArea.
            super.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mAd != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mAd.down_x = (int) event.getX();
                                mAd.down_y = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                mAd.up_x = (int) event.getX();
                                mAd.up_y = (int) event.getY();

                                //需要1.任何时候都要去判断点击是否为"x"
                                // 2.如果当前可以点击"x",执行closeView(2);上报以前逻辑一样
                                if (closeArea != null
                                        && closeArea.contains(mAd.down_x, mAd.down_y)
                                        && closeArea.contains(mAd.up_x, mAd.up_y)) {

                                    LogUtils.i("点击了关闭按钮,canClose:" + mAdInfo.isCloseBtnVisible);
                                    // Only a visible close button closes the ad, with type 2, and
                                    // sends a close request carrying the ad's campaign and slot.
                                    if (mAdInfo.isCloseBtnVisible) {
                                        //关闭广告
                                        closeView(2);
                                        AdCloseParameter closeParam = new AdCloseParameter(
                                                mAd.campaign_id,
                                                mAd.adSlotId,
                                                2, "");

                                        // Both callbacks are empty, so the outcome of the close
                                        // request has no effect here.
                                        CloseAdSendProcessor closeSend = new CloseAdSendProcessor(
                                                closeParam, new ErrorInfo(), new AdCloseListener() {
                                            @Override
                                            public void onAdCloseSendError(
                                                    String aString, int aError) {

                                            }

                                            @Override
                                            public void onAdSendSuccess() {

                                            }
                                        });
                                        closeSend.process();
                                    }
                                    // Returning true consumes the up event, so a tap on the close
                                    // area never also triggers the ad click.
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Any other event is not consumed, so normal click handling goes on to
                    // onClick.
                    return false;
                }
            });
        }

        /**
         * 设置close按钮
         *
         * @param closeBtnVisible 是否显示关闭按钮
         */
        public void setCloseBtnVisible(boolean closeBtnVisible) {
            // Read by drawProgressView, drawCloseView, showCloseBtn and the touch handler.
            mAdInfo.isCloseBtnVisible = closeBtnVisible;
        }

        /**
         * 点击广告
         *
         * @param interaction_type 交互类型
         */
        protected abstract void onClickAd(int interaction_type);

        /**
         * 渲染广告
         *
         * @param ad 渲染的广告bean
         * @return 是否渲染成功
         */
        boolean renderAdView(Ad ad) {
            // The prepare listener is set before rendering so a video's prepared callback can
            // reach onAdViewShow; any exception yields false, which onAdReach treats as a render
            // failure.
            boolean ok = false;
            try {
                innerView.setPrepareListen(mPrepareListen);
                ok = this.innerView.renderAdView(ad);
            } catch (Exception e) {
                LogUtils.e(" 渲染广告失败  Exception 如下：");
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onAttachedToWindow() {
            // Set before calling super so checkView sees the view as attached as soon as it joins
            // a window.
            mAdInfo.mAttach = true;
            LogUtils.i(AbstractAdView.this.getClass().getSimpleName()
                    + "onAttachedToWindow");
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            LogUtils.i("AbstractAd.this.hashCode    :    " + AbstractAd.this.hashCode());
            mAdInfo.mAttach = false;
        }

        /**
         * 显示View
         */
        public boolean showAdView() {
            boolean ok = false;
            // Short-circuits: innerView.showView() is only called when the ad is ready and not
            // dismissed, and a false from it also ends the show.
            if (mAdInfo.isDismiss || !mAdInfo.isReady || !this.innerView.showView()) {
                LogUtils.d("showAdView mAdInfo.isDismiss:    " + mAdInfo.isDismiss + ",mAdInfo.isReady:" + mAdInfo.isReady);
                return ok;
            }
            try {
                // The display animation starts before the overlay and callbacks; an exception from
                // any of these steps returns false.
                this.startAnimation(DrawableUtils.getDisplayAnim());
                LogUtils.i(AbstractAdView.this.getClass().getSimpleName()
                        + "VISIBLE");

                // 品牌推广图加载
                LogUtils.i("mResId:" + mResId + ",is_brand_pormotion:"
                        + mAd.is_brand_pormotion);
                // The brand image is added full size above the inner view, so it covers the
                // creative.
                if (mAd.is_brand_pormotion != 0 && mResId != -1) {
                    ImageView imageView = new ImageView(mContextWeak.get());
                    imageView.setImageResource(mResId);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(imageView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // Non-video ads report their show here; video ads report it later through
                // mPrepareListen.
                if (mAd.creative_type != Ad.CRE_TYPE_VIDEO) {
                    onAdViewShow();
                }
                setBackgroundColor(Color.TRANSPARENT);
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ok;
        }

        /**
         * 显示关闭按钮
         */
        private void showCloseBtn() {
            // Only redraws the inner view, so the close button painted during drawView appears
            // once isCloseBtnVisible is set.
            if (mAdInfo.isCloseBtnVisible) {
                this.innerView.getView().postInvalidate();
            }
        }

        /**
         * 广告视图的点击事件
         *
         * @param v 被点击的视图
         */
        @Override
        public void onClick(View v) {
            // Rapid second clicks are dropped; under monkey test the click only closes the ad with
            // type 5.
            if (!Utils.isFastDoubleClick()) {
                if (SDKInfo.isMonkeyTest) {
                    AbstractAd.this.closeView(5);
                    return;
                }
                if (mAd != null) {
                    // Reports tracker type 0 here as well, when at least half of the view shows,
                    // before the subclass click handling and the controller's clickAd.
                    if (!isViewCovered(mAdView, 0.5f)) {// 当广告没有被遮挡的时候进行点击上报
                        mAdController.reportTracker(mAd, 0);
                    }
                    // 广告点击事件
                    this.onClickAd(mAd.interaction_type);
                    mAdController.clickAd(mAd);
                }
            }
        }

        /**
         * 回收视图
         */
        protected void recycleView() {
            if (this.innerView != null) {
                // Safe to call more than once; only the inner view is recycled.
                this.innerView.recycleView();
            }
        }

        /**
         * 基于屏幕自适应的缩放
         *
         * @param size 目标尺寸
         * @return 目标屏幕上实际的尺寸
         */
        protected int getSmartSize(int size) {
            // Scales from a 640 px base by the first entry of screenSizes, so size 14 on a 1080 px
            // screen gives 1080 / 640 × 14 = 23.625, truncated to 23.
            return (int) (screenSizes[0] / 640.0 * size);
        }

    }

    /**
     * 广告加载完成事件控制
     */
    protected abstract void onAdReady();

    /**
     * Called from onAdReach once the ad data has arrived, before the isClosed check and before
     * rendering.
     */
    protected abstract void reqAdSuccess();

    public void setSessionId(String sessionId) {
        // Stored on the shared parameter object, so it applies from the next requestAd call.
        mAdParameter.session_id = sessionId;
    }

    public void setExtend(Map<String, Object> extend) {
        // Also stored on the parameter object and sent with the next request.
        mAdParameter.extend = extend;
    }
}
