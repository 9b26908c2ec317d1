/*
 * Shows a full-screen splash ad and then opens a target activity. At run time it picks this SDK's
 * own ad (source 1 or any unknown source) or one of three third-party SDKs (sources 2, 3 and 4),
 * based on a per-slot config whose time window must cover the current time. requestShowAd runs on
 * a new thread: it may skip the ad if one was already shown today, reads the config, dispatches
 * through requestAd, and throttles a config refresh through getAdConfig. Three reused Runnables
 * posted through Utils drive the auto close, the countdown ring and the show timeout. They are
 * coordinated by the flags isAutoStop, isTimeoutEnd, isFail and isLoop. The close paths doAdClose
 * and onAdClose start loopIntent and set isLoop, so later close calls do not start it again; the
 * host forwards onPause, onResume and onDestroy so that returning after a click still leads on to
 * the target.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashLpCloseListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.TTAdManagerHolder;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.KSAdSDKInitUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.lang.ref.WeakReference;

public class SplashAd extends AbsNormalAd implements ClickAdStateChangListener {

    /**
     * When true, a failure still lets the close paths start loopIntent, and doAdError holds back
     * the error report for up to 2000 ms.
     */
    private boolean isJumpTargetWhenFail = true;
    /**
     * Chooses in onAdViewShow between the ticking DownCountTask with its progress ring and a
     * single closeTask posted after showAdTime.
     */
    private boolean isShowCountDown = true;
    /**
     * Tick period in ms for DownCountTask; a remaining time below this value counts as finished.
     */
    private static final long RESRESHTIME = 10;
    /**
     * Activity started when the splash ends. When it is null, the close paths only call removeAdID
     * and set isLoop.
     */
    private Intent loopIntent;
    /**
     * Full display time in ms and the denominator of the progress ring in drawView.
     */
    private long showAdTime = 3000;
    /**
     * Remaining display time in ms, reduced by DownCountTask. For example, 1500 left of 3000 draws
     * the ring at 1500*100/3000 = 50.
     */
    private long caculateAdTime = showAdTime;
    /**
     * Delay of the closeTask armed in onStart, load timeout handed to the bytedance loader, and
     * the basis of getDelayTime.
     */
    private long autoCloseTime = 3000;
    /**
     * Preferred over mContextWeak when onAdClose looks for the activity to finish.
     */
    private WeakReference<Context> mActivityWeak;
    /**
     * Set by doAdError. While it is true and isJumpTargetWhenFail is false, the close paths do not
     * navigate. Each close attempt clears it.
     */
    private boolean isFail = false;
    /**
     * Once true, both close paths skip navigation, so later close callbacks do not start the
     * target again.
     */
    private boolean isLoop;
    /**
     * Single instance, so removeCallbacks can cancel whatever copy is queued. setCloseType mutates
     * it in place.
     */
    private CloseTask closeTask = new CloseTask();
    private DownCountTask downCountTask = new DownCountTask();
    private ShowTimeOutTast showTimeOutTast = new ShowTimeOutTast();
    /**
     * Wall-clock time of the previous countdown tick; 0 means no tick has run yet.
     */
    private long timeCache = 0;
    /**
     * When true, the next CloseTask run skips closing and only clears the flag; reqAdSuccess sets
     * it.
     */
    private boolean isAutoStop = false;
    /**
     * Set when any ad path reports a show; ShowTimeOutTast closes only while it is still false.
     */
    private boolean isTimeoutEnd = false;
    /**
     * Set by the auto close and the show timeout; reqAdSuccess no longer notifies onAdReady once
     * it is true.
     */
    private boolean isClsoe = false;
    private final String SP_SHOW_TIME = "showtime";
    /**
     * Set in onStart; getDelayTime measures elapsed time from it.
     */
    private long startTime;
    /**
     * Two-step latch for jumpKsWhenCanClick: the first call arms it, the second call closes and
     * disarms it.
     */
    private boolean canJumpImmediately = false;
    AdSlotConfigInfo mAdSlotConfigInfo;
    String mPkgName;
    /**
     * Set by both the kwad and com.baidu.mobads click callbacks and never cleared here, so each
     * later onResume goes through goToMainActivity.
     */
    private boolean mIsKsClick = false; //广告是否被点击，用于返回时判断
    /**
     * Content view and ad object created by fetchBdSplashAD, held in fields so they stay
     * referenced while the ad is up.
     */
    ViewGroup mBdContentView;
    com.baidu.mobads.SplashAd mBdSplashAd;
    /**
     * Checked only by doAdClose, which then skips starting the target. onAdClose does not read it.
     */
    private boolean mIsDestroy = false;
    /**
     * Id of the FrameLayout that hosts the kwad view. If it stays 0 or matches nothing, addKSView
     * logs and attaches nothing.
     */
    private int mSplashViewId = 0;
    /**
     * Exposed through getIsClose. Set on error, by the auto close and by the show timeout.
     */
    private boolean mIsClose = false;
    /**
     * Source last dispatched by requestAd; goToMainActivity branches on it.
     */
    private int mReqType = 1;
    /**
     * Set by onPause and cleared by onResume. While it is set, the kwad onAdShowEnd does not
     * close, leaving that to onResume.
     */
    boolean mIsOnpause =false;

    /**
     * A null cls leaves loopIntent unset until setIntent is called. Registering as the click
     * listener routes mAdController state changes to onClickAdStateChang.
     */
    public SplashAd(Activity activity, Class cls, String adSlotId) {
        super(activity, adSlotId, ConstantPool.AdType.SPLASH,"");
        if (cls != null) {
            loopIntent = new Intent(activity, cls);
        }
        mAdController.setClickAdListener(this);
    }

    /**
     * Held weakly so this object does not keep the activity alive; only onAdClose reads it.
     */
    public void setActivityContext(Activity activity) {
        mActivityWeak = new WeakReference<>(activity);
    }

    /**
     * Enables the once-a-day limit: requestShowAd checks the stored show time and setCountShowTime
     * records it.
     */
    public void setCountControl(boolean countControl) {
        mIsCountControl = countControl;
    }

    public void setIntent(Intent intent) {
        this.loopIntent = intent;
    }

    public void setIsJumpTargetWhenFail(boolean jumpWhenFail) {
        this.isJumpTargetWhenFail = jumpWhenFail;
    }

    /**
     * Floors the value at 300 ms; for example, 100 becomes 300.
     */
    public void setAutoCloseTime(long autoCloseTime) {
        this.autoCloseTime = Math.max(autoCloseTime, 300);
    }

    /**
     * Only values strictly between 3000 and 100000 are taken; 3000 or 120000 leave the current
     * time unchanged. The remaining time is reset together with the total so the ring starts full.
     */
    public void setShowAdTime(long time) {
        if (time > 3000 && time < 100000) {
            this.showAdTime = time;
            caculateAdTime = showAdTime;
        }
    }

    public void showCountDown(boolean when) {
        this.isShowCountDown = when;
    }

    public void requestShowAd() {
        LogUtils.d("+++SplashAd requestShowAd :");
        // The config lookup, shared-preference reads and dispatch all run off the caller's thread.
        // The third-party branches hand their view work back through Utils.runInMainThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("+++SplashAd requestAd run thread");
                // Daily limit: a stored time of 0 means never shown. If the stored time is on the
                // same day as now, the splash closes with type 7 and no ad is requested.
                if (mIsCountControl) {
                    long lastShowtime = Utils.getSp().getLong(SP_SHOW_TIME, 0);
                    LogUtils.i("+++SplashAd requestShowAd lastShowtime: " + LogUtils.formatDate(lastShowtime) + ",lastShowtime:" + lastShowtime);
                    if (lastShowtime != 0) {
                        long curTime = System.currentTimeMillis();
                        LogUtils.i("+++SplashAd requestShowAd curTime: " + LogUtils.formatDate(curTime) + ",curTime:" + curTime);
                        if (SystemUtils.isSameDayOfMillis(lastShowtime, curTime)) {
                            onAdClose(7);
                            return;
                        }
                    }
                }
                mAdSlotConfigInfo = RequestAdManager.getInstance().getAdSlotidConfig(mAdParameter.adSlotId);
                LogUtils.i("+++SplashAd requestAd mAdParameter.adSlotId:" + mAdParameter.adSlotId);
                RequestAdManager.getInstance().getAdReportConfig();
                long curTime = System.currentTimeMillis();
                // Without a config, this SDK's own ad is used, and getAdConfig gets -1,-1 so the
                // refresh interval is one hour.
                if (null == mAdSlotConfigInfo) {
                    LogUtils.i("+++SplashAd requestAd adslotconfig null:");
                    requestAd(1);
                    getAdConfig(curTime, -1, -1);
                } else {
                    // Config times are in seconds and are converted to ms; for example, 100
                    // becomes 100000. The window includes both ends.
                    long st = mAdSlotConfigInfo.sdkStartTime * 1000;
                    long et = mAdSlotConfigInfo.sdkEndTime * 1000;
                    LogUtils.i("+++SplashAd requestAd curTime:" + curTime + ",st:" + st + ",et:" + et);
                    if ((curTime >= st) && curTime <= et) {
                        requestAd(mAdSlotConfigInfo.sdkSource);
                    } else {
                        // Outside the window, the code falls back to its own ad and drops the
                        // stored config for this slot.
                        requestAd(1);
                        RequestAdManager.getInstance().delConfigbyId(mAdParameter.adSlotId);
                    }
                    getAdConfig(curTime, st, et);
                }
            }
        }).start();

    }

    /**
     * Source codes: 1 means own ad, 2 means com.baidu.mobads, 3 means bytedance openadsdk, 4 means
     * kwad, and anything else means own ad. Sources 2 to 4 read mAdSlotConfigInfo, and
     * requestShowAd only passes them when that config is non-null.
     */
    private void requestAd(int sdkSource) {
        LogUtils.d("+++SplashAd requestAd reqType:" + sdkSource);
        mReqType = sdkSource;
        if (1 == sdkSource) {
            loadAndShowAd();
        } else if (2 == sdkSource) {    //百度
            fetchBdSplashAD(mAdSlotConfigInfo.dspAdslotId);
        } else if (3 == sdkSource) {  //头条
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("+++requestTTAD SplashAd requestAd type:" + mAdSlotConfigInfo.dspAdType);
                    // dspAdType 2 selects a template (express) slot size, and any other value
                    // selects an image size.
                    if (mAdSlotConfigInfo.dspAdType == 2) {
                        requestTTFeedAd(true);
                    } else {
                        requestTTFeedAd(false);
                    }
                }
            });
        } else if (4 == sdkSource) {  //快手
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("+++requestKSSplashAd SplashAd requestAd type:" + mAdSlotConfigInfo.dspAdType);
                    requestKSSplashAd(mAdSlotConfigInfo.dspAdslotId);
                }
            });
        } else {
            loadAndShowAd();
        }
    }

    /**
     * Initialises the kwad SDK with the config's app id, then parses the slot id as a long. An
     * unparsable id or "0" leaves postId at 0, so no load is started and no error callback is made
     * from here.
     */
    private void requestKSSplashAd(String slotId) {
        LogUtils.i("+++requestKSSplashAd SplashAd requestAd dspAppId:" + mAdSlotConfigInfo.dspAppId + ",adPlaceId:" + slotId);
        KSAdSDKInitUtil.initSDK(Utils.getContext(), mAdSlotConfigInfo.dspAppId);
        long postId = 0;
        try {
            postId = Long.parseLong(slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("+++requestKSSplashAd SplashAd requestAd postId:" + postId);
        if (postId == 0) {
            Log.e("nubia_ad", "+++requestKSSplashAd postid is not long");
        } else {
            KsScene scene = new KsScene.Builder(postId).build();
            KsLoadManager.SplashScreenAdListener splashScreenAdListener = new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtils.i("+++requestKSSplashAd onError code:" + code + ",msg:" + message);
                    doAdError(message, -5);
                }

                @Override
                public void onSplashScreenAdLoad(@NonNull KsSplashScreenAd splashScreenAd) {
                    LogUtils.i("+++requestKSSplashAd onSplashScreenAdLoad");
                    // The request is reported with is_download -1 before the view is attached.
                    RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "KSSplashAd", -1);
                    addKSView(splashScreenAd);
                }
            };
            KsAdSDK.getLoadManager().loadSplashScreenAd(scene, splashScreenAdListener);
        }
    }

    /**
     * The view is built against mContextWeak, and the container lookup casts that context to
     * Activity, so it must hold one.
     */
    private void addKSView(KsSplashScreenAd splashScreenAd) {
        View view = splashScreenAd.getView(mContextWeak.get(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtils.i("+++requestKSSplashAd onAdClicked");
                mIsKsClick = true;
            }

            @Override
            public void onAdShowError(int code, String message) {
                LogUtils.i("+++requestKSSplashAd onAdShowError: " + code + " extra " + message);
                doAdError(message, code);
            }

            @Override
            public void onAdShowEnd() {
                LogUtils.i("+++requestKSSplashAd onAdShowEnd");
                // When the activity is paused, as after a click opened something else, closing is
                // left to onResume, which reaches doAdClose(2) through goToMainActivity for source
                // 4.
                if (!mIsOnpause) {
                    if (SplashAd.this.mAdListener != null) {
                        SplashAd.this.mAdListener.onCloseAd(0);
                    }
                    doAdClose(0);
                }
            }

            @Override
            public void onAdShowStart() {
                LogUtils.i("+++requestKSSplashAd onAdShow");
                // Marks the ad as shown so ShowTimeOutTast will not close it, reports impression
                // type 0, and records the show time for the daily limit.
                isTimeoutEnd = true;
                RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);
                setCountShowTime(System.currentTimeMillis());
                if (SplashAd.this.mAdListener != null) {
                    SplashAd.this.mAdListener.onDisplayAd();
                }
            }

            @Override
            public void onSkippedAd() {
                LogUtils.i("+++requestKSSplashAd onSkippedAd");
                if (SplashAd.this.mAdListener != null) {
                    SplashAd.this.mAdListener.onCloseAd(2);
                }
                doAdClose(2);
            }
        });
        FrameLayout frameLayout = ((Activity) mContextWeak.get()).findViewById(mSplashViewId);
        if (null == frameLayout) {
            Log.e("nubia_ad", "+++requestKSSplashAd mSplashViewId is null mSplashViewId:" + mSplashViewId);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.addView(view, params);
        }
    }

    /**
     * Reads the SDK version only for the log, then on the main thread builds a
     * com.baidu.mobads.SplashAd over android.R.id.content with a listener that drives reporting
     * and closing.
     */
    private void fetchBdSplashAD(final String slotId) {
        Double SDKVersion = com.baidu.mobads.AdSettings.getSDKVersion();
        LogUtils.i("+++广告SDK的版本号为：" + SDKVersion);
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                com.baidu.mobads.AdSettings.setSupportHttps(true);

                SplashLpCloseListener listener = new SplashLpCloseListener() {
                    @Override
                    public void onLpClosed() {
                        LogUtils.i("+++fetchBdSplashAD onLpClosed");
                        // After a click, the dismissal and the landing-page close each call
                        // jumpKsWhenCanClick. Whichever comes second closes with type 2: the first
                        // arms the latch and the second navigates.
                        jumpKsWhenCanClick();
                    }

                    @Override
                    public void onAdDismissed() {
                        LogUtils.i("+++fetchBdSplashAD onAdDismissed");
                        LogUtils.i("+++fetchBdSplashAD onAdDismissed canJumpImmediately:" + canJumpImmediately);
                        // A clicked ad does not navigate on dismissal alone, because the landing
                        // page may still be open.
                        if (mIsKsClick) {
                            jumpKsWhenCanClick();
                        } else {
                            doAdClose(0);
                            if (SplashAd.this.mAdListener != null) {
                                SplashAd.this.mAdListener.onCloseAd(0);
                            }
                        }
                    }

                    @Override
                    public void onAdFailed(String errMsg) {
                        LogUtils.i("+++fetchBdSplashAD onError");
                        doAdError(errMsg, -5);
                    }

                    @Override
                    public void onAdPresent() {
                        LogUtils.i("+++fetchBdSplashAD onAdPresent");
                        // Only marks the show and records the time; no onDisplayAd is sent on this
                        // path.
                        isTimeoutEnd = true;
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);
                        setCountShowTime(System.currentTimeMillis());
                    }

                    // A fresh request id is assigned before the request is reported.
                    public void onADLoaded() {
                        LogUtils.i("+++fetchBdSplashAD onADLoaded");
                        mAdSlotConfigInfo.requestid = Config.getReqId();
                        RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "BDSplashAd", -1);
                    }

                    @Override
                    public void onAdClick() {
                        LogUtils.i("+++fetchBdSplashAD onAdClick");
                        mIsKsClick = true;
                        // The click is reported as type 1, and the listener gets click code 0.
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
                        if (SplashAd.this.mAdListener != null) {
                            SplashAd.this.mAdListener.onClickAd(0);
                        }
                    }
                };

                AdSettings.setSupportHttps(true);
                com.baidu.mobads.SplashAd.setAppSid(mContextWeak.get(), mAdSlotConfigInfo.dspAppId);
                LogUtils.i("+++fetchBdSplashAD adPlaceId:" + slotId);
                mBdContentView = ((Activity) mContextWeak.get()).findViewById(android.R.id.content);
                mBdSplashAd = new com.baidu.mobads.SplashAd(mContextWeak.get(), mBdContentView, listener, slotId, true);
            }
        });

    }

    /**
     * Loads a bytedance splash ad, attaches its view to the content view, and maps its callbacks
     * onto reports, listener calls and doAdClose.
     */
    private void requestTTFeedAd(boolean isExpress) {

        int width = 0;
        int height = 0;
        try {
            width = Integer.parseInt(mAdSlotConfigInfo.width);
            height = Integer.parseInt(mAdSlotConfigInfo.height);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {

            // Any dimension that is unparsable or not positive resets both to 1080×1920. For
            // example, width "720" with an empty height gives height 0, so the size becomes
            // 1080×1920; 720 and 1280 are kept as given.
            if (width > 0 || height > 0) {
                if (width <= 0) {
                    width = 1080;
                    height = 1920;
                } else if (height <= 0) {
                    width = 1080;
                    height = 1920;
                }
            } else {
                width = 1080;
                height = 1920;
            }

            // The manager holder is initialised lazily with the config's app id. If it is still
            // null, the method returns without any error callback.
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            if (ttAdManager == null) {
                Log.e("SplashAd", "+++requestTTFeedAd ttAdManager is null, init");
                TTAdManagerHolder.init(Utils.getContext(), mAdSlotConfigInfo.dspAppId);
                ttAdManager = TTAdManagerHolder.get();
            }
            if (ttAdManager == null) {
                Log.e("SplashAd", "+++requestTTFeedAd ttAdManager is null.");
                return;
            }
            LogUtils.i("+++requestTTFeedAd isExpress:" + isExpress + ",mAdSlotConfigInfo.dspAdslotId:" + mAdSlotConfigInfo.dspAdslotId);
            LogUtils.i("+++requestTTFeedAd width:" + width + ",height:" + height);
            AdSlot adSlot;
            if (isExpress) {
                adSlot = new AdSlot.Builder()
                        .setCodeId(mAdSlotConfigInfo.dspAdslotId) //广告位id
                        .setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(width, height)  //期望模板广告view的size,单位dp
                        .build();
            } else {
                adSlot = new AdSlot.Builder()
                        .setCodeId(mAdSlotConfigInfo.dspAdslotId) //广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(width, height)
                        .build();
            }

            TTAdNative ttAdNative = ttAdManager.createAdNative(mContextWeak.get());

            // autoCloseTime is also the load timeout, cast to int.
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtils.i("+++requestTTFeedAd onError:" + message + ",i:" + code);
                    doAdError(message, code);
                }

                @Override
                public void onTimeout() {
                    LogUtils.i("+++requestTTFeedAd onTimeout");
                    // Unlike the other failures, this calls the class's own onAdError directly, so
                    // there is no delay, isFail is not set, and mIsClose is set.
                    onAdError("time out", -5);
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    LogUtils.i("+++requestTTFeedAd onSplashAdLoad");
                    // isClosed is set by CloseTask and ShowTimeOutTast; a load arriving after
                    // either is dropped so no view appears over a closed splash.
                    if (isClosed) {
                        LogUtils.i("+++requestTTFeedAd is time out close");
                        return;
                    }
                    mAdSlotConfigInfo.requestid = Config.getReqId();
                    isTimeoutEnd = true;
                    int is_download = 0;
                    // Interaction type 4 is reported as a download ad (is_download 1).
                    if (4 == ttSplashAd.getInteractionType()) {
                        is_download = 1;
                    } else {
                        is_download = 0;
                    }
                    LogUtils.i("+++requestTTFeedAd onSplashAdLoad getInteractionType():" + ttSplashAd.getInteractionType() + ",is_download:" + is_download);
                    RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "TTSplashAd", is_download);

                    View view = ttSplashAd.getSplashView();
                    // The view is added only if it has no parent yet and the context is an
                    // Activity.
                    if (view.getParent() == null && mContextWeak.get() instanceof Activity) {
                        ViewGroup decor = (ViewGroup) ((Activity) mContextWeak.get()).findViewById(android.R.id.content);
                        decor.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    //设置SplashView的交互监听器
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            LogUtils.i("+++requestTTFeedAd onAdClicked");
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
                            if (SplashAd.this.mAdListener != null) {
                                SplashAd.this.mAdListener.onClickAd(i);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            LogUtils.i("+++requestTTFeedAd onAdShow");
                            isTimeoutEnd = true;
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);
                            setCountShowTime(System.currentTimeMillis());
                            if (SplashAd.this.mAdListener != null) {
                                SplashAd.this.mAdListener.onDisplayAd();
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            LogUtils.i("+++requestTTFeedAd onAdSkip");
                            if (SplashAd.this.mAdListener != null) {
                                SplashAd.this.mAdListener.onCloseAd(2);
                            }
                            doAdClose(2);
                        }

                        @Override
                        public void onAdTimeOver() {
                            LogUtils.i("+++requestTTFeedAd onAdTimeOver");
                            if (SplashAd.this.mAdListener != null) {
                                SplashAd.this.mAdListener.onCloseAd(0);
                            }
                            doAdClose(0);
                        }
                    });

                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtils.i("onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtils.i("+++requestTTFeedAd onDownloadActive l:" + totalBytes + ",ll:" + currBytes + ",:s1:" + appName);
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtils.i("+++requestTTFeedAd onDownloadPaused");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtils.i("+++requestTTFeedAd onDownloadFailed");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogUtils.e("+++requestTTFeedAd onDownloadFinished");
                            // Download finished is reported as type 3 and install as type 4.
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 3);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogUtils.e("+++requestTTFeedAd onInstalled");
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 4);
                        }
                    });
                }
            }, (int) autoCloseTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only active under count control. ShowTimeOutTast writes 0, which requestShowAd treats as
     * never shown, so a timed-out splash does not use up the day.
     */
    private void setCountShowTime(long showtime) {
        if (mIsCountControl) {
            SharedPreferences sp = Utils.getSp();
            SharedPreferences.Editor editor = sp.edit();
            try {
                LogUtils.i("onAdViewShow cache time");
                editor.putLong(SP_SHOW_TIME, showtime);
                editor.apply();
            } catch (Exception e) {
                LogUtils.w("无自更新开关字段返回");
            }
        }
    }

    /**
     * Cancels the auto close and marks the failure. When jumping on failure, it waits out the rest
     * of autoCloseTime, capped at 2000 ms. With autoCloseTime 3000, a failure 1200 ms after
     * onStart waits 1800 ms, and one at 200 ms waits min(2800, 2000) = 2000 ms; otherwise the
     * delay is 0. The base onAdError is called through SplashAd.super, bypassing this class's
     * override.
     */
    private void doAdError(final String errorMsg, final int errorCode) {
        Utils.removeCallbacks(closeTask);
        isFail = true;
        long delyTime = 0;
        LogUtils.e("onAdError errorMsg:" + errorMsg);
        if (isJumpTargetWhenFail) {
            delyTime = Math.min(getDelayTime(), 2000);
        }
        Utils.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashAd.super.onAdError(errorMsg, errorCode);
            }
        }, delyTime);
    }

    /**
     * Called from onResume. Sources 3 and 4 close at once with type 2. Source 2 goes through the
     * click latch only when clicked. Source 1 does nothing here.
     */
    public void goToMainActivity() {
        if (3 == mReqType) {
            doAdClose(2);
            if (SplashAd.this.mAdListener != null) {
                SplashAd.this.mAdListener.onCloseAd(2);
            }
        } else if (2 == mReqType) {
            LogUtils.i("+++goToMainActivity mIsKsClick:" + mIsKsClick);
            if (mIsKsClick) {
                jumpKsWhenCanClick();
            }
        } else if (4 == mReqType) {
            doAdClose(2);
            if (SplashAd.this.mAdListener != null) {
                SplashAd.this.mAdListener.onCloseAd(2);
            }
        }
    }

    /**
     * The first call only arms the latch, so navigation needs two calls, for example a dismissal
     * and then the landing-page close.
     */
    private void jumpKsWhenCanClick() {
        LogUtils.i("+++jumpWhenCanClick canJumpImmediately:" + canJumpImmediately);
        if (canJumpImmediately) {
            canJumpImmediately = false;
            doAdClose(2);
            if (SplashAd.this.mAdListener != null) {
                SplashAd.this.mAdListener.onCloseAd(2);
            }
        } else {
            canJumpImmediately = true;
        }
    }

    public void onDestroy() {
        mIsDestroy = true;
    }

    /**
     * Close path for the third-party ads. It uses the same guard as onAdClose but also skips
     * starting the target after onDestroy, with no intent flags and no transition. The target is
     * not started when the current activity is already that class. isLoop is set even when nothing
     * was started.
     */
    private void doAdClose(int closeType) {
        try {
            if ((!isFail || isJumpTargetWhenFail) && !isLoop) {
                LogUtils.d("+++onAdClose:" + closeType);
                if (loopIntent != null) {
                    if (mContextWeak.get() instanceof Activity) {
                        Activity activity = (Activity) mContextWeak.get();
                        LogUtils.d("+++activity.getClass().getName() mIsDestroy:" + mIsDestroy);
                        if ((!TextUtils.equals(activity.getClass().getName(), loopIntent.getComponent().getClassName())) && (!mIsDestroy)) {
                            activity.startActivity(loopIntent);
                            activity.finish();
                        }
                    }
                }
                removeAdID();
                isLoop = true;
            }
            isFail = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttles config refreshes per slot: every hour when no config exists and every 30 minutes
     * otherwise. The last request time is stored under the slot id, so a first call with lastTime
     * 0 always requests. It is committed before the request is made.
     */
    private void getAdConfig(long curTime, long st, long et) {
        LogUtils.i("SplashAd getAdConfig curTime:" + curTime + ",st." + st + ",et:" + et);
        long reqTime;
        if ((st == -1) && (et == -1)) {
            reqTime = 1000 * 60 * 60;
        } else {
            reqTime = 1000 * 60 * 30;
        }
        SharedPreferences sp = Utils.getSp();
        if (null != sp) {
            long lastTime = sp.getLong(mAdParameter.adSlotId, 0);
            LogUtils.i("SplashAd getAdConfig lastTime:" + lastTime);
            if ((curTime - lastTime) > reqTime) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong(mAdParameter.adSlotId, curTime);
                editor.commit();
                RequestAdManager.getInstance().getAdConfig(mAdParameter.adSlotId, mPkgName);
            }
        }

    }

    public void setPackageName(String pkgname) {
        mPkgName = pkgname;
    }

    /**
     * Arms closeTask after autoCloseTime, with its current close type, initially 0. If no show or
     * ad-ready step cancels it, the splash closes then.
     */
    @Override
    public void onStart() {
        isFail = false;
        startTime = System.currentTimeMillis();
        LogUtils.d("onStart:");
        LogUtils.i("onStart: VER_CODE=1");
        Utils.postDelayed(closeTask, autoCloseTime);
    }

    /**
     * Marks the splash closed and cancels the auto close before the base error handling runs.
     */
    @Override
    public void onAdError(String errorMsg, int errorCode) {
        LogUtils.i("onAdError errorMsg:" + errorMsg);
        mIsClose = true;
        Utils.removeCallbacks(closeTask);
        super.onAdError(errorMsg, errorCode);
    }

    public String getReqId() {
        // Empty when this SDK's own ad has not been set.
        return mAd != null ? mAd.request_id : "";
    }

    /**
     * Path for this SDK's own ad. The base onAdViewShow runs at the end even when isLoop is set or
     * an exception was caught.
     */
    @Override
    protected void onAdViewShow() {
        try {
            isTimeoutEnd = true;
            setCountShowTime(System.currentTimeMillis());
            isFail = false;
            if (!isLoop) {
                LogUtils.d("onAdViewShow:");
                // 视频素材按视频时长展示
                if (6 == mAd.creative_type) {
                    if (mAd.videoTime != 0) {
                        showAdTime = mAd.videoTime;
                        caculateAdTime = showAdTime;
                        autoCloseTime = mAd.videoTime;
                        LogUtils.i("customVideoView mAd.videoTime:" + mAd.videoTime);
                    }
                }
                SplashAdView adView = (SplashAdView) getAdView();
                if (adView.getParent() == null && mContextWeak.get() instanceof Activity) {
                    ViewGroup decor = (ViewGroup) ((Activity) mContextWeak.get()).findViewById(android.R.id.content);
                    decor.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Cancels the onStart auto close so the ad gets its full showAdTime.
                Utils.removeCallbacks(closeTask);
                if (isShowCountDown) {
                    // The first tick only seeds timeCache and subtracts nothing, so the 800 ms
                    // before it is not counted against the display time.
                    Utils.postDelayed(downCountTask, 800);
                } else {
                    // Cleared so the posted closeTask actually closes instead of skipping once.
                    isAutoStop = false;
                    Utils.postDelayed(closeTask.setCloseType(0), showAdTime);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAdViewShow();
    }

    /**
     * If no ad path marks a show before timeout ms, ShowTimeOutTast closes with type 8.
     */
    public void setShowAdTimeOut(long timeout) {
        LogUtils.i("setShowAdTimeOut time:" + timeout);
        Utils.postDelayed(showTimeOutTast, timeout);
    }

    /**
     * Hides the view after 150 ms rather than removing it from its parent.
     */
    private void removeAdView() {
       final SplashAdView adView = (SplashAdView) getAdView();
        if (adView != null) {
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                }
            }, 150);
        }

    }

    public boolean getIsClose() {
        return mIsClose;
    }

    /**
     * States 1 and 32 hide the view and cancel both timers, so nothing closes on its own. States
     * 2, 33 and 34 re-arm a close after 500 ms. State 35 closes at once with type 0. Other states
     * are ignored.
     */
    @Override
    public void onClickAdStateChang(int clickAdState) {
        switch (clickAdState) {
            case 1:
            case 32:
                removeAdView();
                Utils.removeCallbacks(closeTask);
                Utils.removeCallbacks(downCountTask);
                break;
            case 2:
            case 33:
            case 34:
                Utils.removeCallbacks(closeTask);
                isAutoStop = false;
                Utils.postDelayed(closeTask.setCloseType(0), 500);
                break;
            case 35:
                Utils.removeCallbacks(closeTask);
                super.closeView(0);
                Utils.removeCallbacks(downCountTask);
                break;
            default:
                break;
        }
    }


    /**
     * Close path for this SDK's own ad; requestShowAd also uses it with type 7 for the daily
     * limit. The activity comes from mActivityWeak if set, otherwise from mContextWeak. Unlike
     * doAdClose, mIsDestroy is not checked.
     */
    @Override
    protected void onAdClose(int closeType) {
        try {
            if ((!isFail || isJumpTargetWhenFail) && !isLoop) {
                LogUtils.d("onAdClose:");
                Context context = null;
                LogUtils.d("activity.getClass().getName() activity:" + mActivityWeak);
                if (mActivityWeak != null) {
                    context = mActivityWeak.get();
                } else if (mContextWeak != null) {
                    context = mContextWeak.get();
                }
                if (loopIntent != null) {
                    if (context != null) {
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            LogUtils.d("activity.getClass().getName() activity:" + activity);
                            if (!TextUtils.equals(activity.getClass().getName(), loopIntent.getComponent().getClassName())) {
                                loopIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                activity.startActivity(loopIntent);
                                activity.finish();
                                // Called after finish so the fade replaces the default exit
                                // animation.
                                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                isLoop = true;
                            }
                        }
                    }
                }
                removeAdID();
                isLoop = true;
            }
            isFail = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected AbsAdView createAdView(Context context) {

        return new SplashAdView(context);
    }

    /**
     * Full-screen view drawn with the ad mark, a skip ring and a logo.
     */
    public final class SplashAdView extends AbsAdView {

        public SplashAdView(Context context) {
            super(context);
            // Takes the screen size once at construction; getViewSize returns a fresh copy of it.
            screenSizes = Utils.getScreenSize(false);
        }

        @Override
        public int[] getViewSize() {
            return new int[]{screenSizes[0], screenSizes[1]};
        }

        @Override
        protected void drawView(Canvas canvas) {
            drawAdMark(canvas, Utils.dp2px(10.0f), Utils.dp2px(12.0f));
            // The ring shows the remaining share as a percentage; for example, 750 of 3000 ms
            // draws 25.
            drawProgressView(canvas, Utils.dp2px(12.0f), "跳过", Utils.dp2px(15.0f), caculateAdTime * 100 / showAdTime);
            drawLogo(canvas, 1.5f);
        }
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    /**
     * Cancels the queued auto close and sets isAutoStop so that a CloseTask run arriving later
     * still skips closing once. onAdReady is sent only if the splash has not already been closed
     * by a timer.
     */
    @Override
    protected void reqAdSuccess() {
        LogUtils.i("reqAdSuccess:");
        isAutoStop = true;
        Utils.removeCallbacks(closeTask);
        if (!isClsoe) {
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("onAdReady:" + mAdListener);
                    if (mAdListener != null) {
                        mAdListener.onAdReady();
                    }
                }
            });
        }
    }

    /**
     * Must be set before a kwad ad loads, because addKSView looks up its container by this id.
     */
    public void setSplashViewId(int mSplashViewId) {
        this.mSplashViewId = mSplashViewId;
    }

    /**
     * setCloseType returns the same instance so it can be passed straight to postDelayed.
     */
    private class CloseTask implements Runnable {

        private int closeType = 0;

        private Runnable setCloseType(int closeType) {
            this.closeType = closeType;
            return this;
        }

        @Override
        public void run() {
            LogUtils.d("CloseTask isAutoStop:" + isAutoStop);
            // Skips the close once when isAutoStop is set. The flag is always cleared afterwards.
            if (!isAutoStop) {
                mIsClose = true;
                isClsoe = true;
                // Setting isClosed also makes a late bytedance load discard its view.
                isClosed = true;
                SplashAd.super.closeView(closeType);
                Utils.removeCallbacks(downCountTask);
            }
            isAutoStop = false;
        }
    }

    /**
     * Each tick subtracts the real time since the previous tick rather than a fixed 10 ms, so
     * delayed ticks do not stretch the countdown. For example, ticks at 1000 and 1012 subtract 12.
     * It stops when mAdInfo.isDismiss is set.
     */
    private class DownCountTask implements Runnable {
        @Override
        public void run() {
            if (!mAdInfo.isDismiss) {
                long timeBetween = 0;
                long lastTime = System.currentTimeMillis();
                if (timeCache == 0) {
                    timeCache = lastTime;
                } else {
                    timeBetween = lastTime - timeCache;
                    timeCache = lastTime;
                }
                caculateAdTime -= timeBetween;
                // Near zero, it closes directly on this tick with type 0, after clearing
                // isAutoStop so the close is not skipped.
                if (caculateAdTime < RESRESHTIME) {
                    isAutoStop = false;
                    closeTask.setCloseType(0);
                    closeTask.run();
                } else {
                    // Redraws the ring, then schedules the next tick.
                    getAdView().innerView.getView().invalidate();
                    Utils.postDelayed(this, RESRESHTIME);
                }
            }

        }
    }

    /**
     * Returns what remains of autoCloseTime since onStart, or 500 once it has passed. For example,
     * with autoCloseTime 3000, 1200 ms elapsed gives 1800 and 3500 ms elapsed gives 500.
     */
    private long getDelayTime() {
        long delay = 500;
        long castTime = System.currentTimeMillis() - startTime;
        LogUtils.i("castTime:" + castTime + ",autoCloseTime:" + autoCloseTime);
        if (castTime < autoCloseTime) {
            delay = autoCloseTime - castTime;
        }
        LogUtils.i("delay:" + delay);
        return delay;
    }

    /**
     * Closes with type 8 when no ad has reported a show. isTimeoutEnd is reset on every run.
     */
    private class ShowTimeOutTast implements Runnable {
        @Override
        public void run() {
            LogUtils.i("ShowTimeOutTast isTimeoutEnd:" + isTimeoutEnd);
            if (!isTimeoutEnd) {
                mIsClose = true;
                isClsoe = true;
                isClosed = true;
                setCountShowTime(0);
                SplashAd.super.closeView(8);
                Utils.removeCallbacks(downCountTask);
            }
            isTimeoutEnd = false;
        }
    }

    /**
     * Paired with onResume, and also suppresses the close from the kwad onAdShowEnd.
     */
    public void onPause() {
        //标记已进入后台，onResume 时据此跳转
        LogUtils.i("+++onPause");
        mIsOnpause = true;
    }

    /**
     * A recorded click alone is enough, so returning from an ad's landing page still moves on even
     * when no pause was seen.
     */
    public void onResume() {
        LogUtils.i("+++onResume mIsOnpause:" + mIsOnpause + ",mIsKsClick:" + mIsKsClick);
        if (mIsOnpause||mIsKsClick) {
            mIsOnpause = false;
            goToMainActivity();
        }
    }
}
