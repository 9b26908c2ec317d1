/*
 * Loads native feed ads for one ad slot. Slot config from RequestAdManager chooses the source: the
 * inherited server request, or the BaiduNative, TT feed, TT express or Ks native SDK. Every result
 * is wrapped in NativeResponse objects and handed to the caller's NativeAdListener. requestAd
 * reads the config on a worker thread, checks the config's time window, starts the chosen SDK
 * request on the main thread, and limits config refreshes through SharedPreferences. Each
 * NativeResponse wraps one source object and routes its accessors by which field is non-null. It
 * binds text and images to the caller's views and reports impressions, clicks and download
 * progress. The caller should call recordImpression when the ad view is shown and scrollIdle when
 * a list stops scrolling; server-ad clicks only count after an impression is recorded.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.TTAdManagerHolder;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.utils.KSAdSDKInitUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

/**
 * Every load, whichever source serves it, ends in one mNativeListener callback: onAdReach,
 * onTTAdExpressReach (express ads only) or onAdError.
 */
public final class NativeAd extends AbsNormalAd {
    /**
     * Set by requestAd before any request starts. Every success and error path in this class calls
     * it without a null check, so requestAd must run before any result can arrive.
     */
    private NativeAdListener mNativeListener;
    /**
     * Package name sent with the slot config refresh in getAdConfig; it stays null unless
     * setPackageName is called first.
     */
    String mPkgName;
    /**
     * Copy of the slot id given to the constructor; in this class it is read only by the log in
     * NativeResponse.getW.
     */
    String mSlotId;

    /**
     * One stateless listener shared by all image views. On detach it recycles the Bitmap tagged on
     * the view, which frees that pixel memory when a list view scrolls away.
     */
    private static final View.OnAttachStateChangeListener RECYCLE_ON_DETACH_LISTENER = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            recycleTaggedBitmap(v);
        }
    };

    /**
     * Reads the Bitmap stored under Config.TAG_BITMAP_KEY. A tag of another type throws
     * ClassCastException, which is swallowed, so such views and untagged views are left alone.
     */
    private static void recycleTaggedBitmap(View v) {
        Bitmap bt = null;
        try {
            bt = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
        } catch (Exception e) {
        }
        if (null != bt) {
            bt.recycle();
        }
    }

    /**
     * Shared detach listener for GifView children; on detach it calls free() on the GifView. It is
     * only ever added to GifView instances, but a cast failure is still caught and printed.
     */
    private static final View.OnAttachStateChangeListener FREE_GIF_ON_DETACH_LISTENER = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            try {
                GifView view = (GifView) v;
                if (view != null) {
                    view.free();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers this object with the base class as a NATIVE ad for the slot; the empty last
     * argument is passed through to AbsNormalAd unchanged.
     */
    public NativeAd(Activity context, String adSlotId) {
        super(context, adSlotId, ConstantPool.AdType.NATIVE, "");
        this.mSlotId = adSlotId;
    }

    @Override
    protected void reqAdSuccess() {

    }

    /**
     * Slot config loaded by requestAd's worker thread and read later on the main thread by the SDK
     * paths, their callbacks and NativeResponse. It stays null when the server has no config for
     * the slot, and only the inherited request path runs in that case.
     */
    AdSlotConfigInfo mAdSlotConfigInfo;

    /**
     * Stores the app id in the shared request parameters used by the inherited server request, so
     * call it before requestAd.
     */
    public void setAppid(String appid) {
        mAdParameter.appId = appid;
    }

    public void setPackageName(String pkgName) {
        mPkgName = pkgName;
    }

    /**
     * Receives server ads. The parse and the listener call run through Utils.post rather than on
     * the calling thread. A list that keeps no usable entry reports error code -7, the same code
     * the SDK paths use for an empty result.
     */
    @Override
    public void onNativeAdReach(final List<Ad> adInfoList) {
        Utils.post(new Runnable() {
            @Override
            public void run() {
                List<NativeResponse> adList = parseData(adInfoList);
                if (adList != null && adList.size() > 0) {
                    mNativeListener.onAdReach(adList);
                } else {
                    mNativeListener.onAdError("广告返回为空", -7);
                }

            }
        });

    }


    /**
     * Lets the base class handle the error first, then forwards the same message and code to the
     * caller. The TT paths and the failed impression check in submitCheckViewTask come through
     * here; the Ks and Baidu paths call mNativeListener directly.
     */
    @Override
    public void onAdError(String code, int type) {
        super.onAdError(code,type);
        mNativeListener.onAdError(code, type);
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    /**
     * Work that may block (config lookup and the report config fetch) runs on a new thread, so
     * this method returns at once. The chosen request is then started by requestAd(int), which
     * moves SDK calls to the main thread.
     */
    public void requestAd(final NativeAdListener nativeListener) {
        this.mNativeListener = nativeListener;
        LogUtils.d("NativeAd requestAd adSlotId:" + this.mAdParameter.adSlotId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("NativeAd requestAd run thread adSlotId:" + mAdParameter.adSlotId);
                // A null config means no server instruction exists for this slot.
                mAdSlotConfigInfo = RequestAdManager.getInstance().getAdSlotidConfig(mAdParameter.adSlotId);
                RequestAdManager.getInstance().getAdReportConfig();
                long curTime = System.currentTimeMillis();
                // Source 1 goes to the inherited request, which reads no config field, so a null
                // mAdSlotConfigInfo is not dereferenced on this path. The -1 markers select the
                // hourly refresh interval in getAdConfig.
                if (null == mAdSlotConfigInfo) {
                    LogUtils.i("NativeAd requestAd adslotconfig null:");
                    requestAd(1);
                    getAdConfig(curTime, -1, -1);
                } else {
                    // sdkStartTime and sdkEndTime are long, so seconds become milliseconds in long
                    // arithmetic: a start of 1,700,000,000 s becomes 1,700,000,000,000 ms.
                    long st = mAdSlotConfigInfo.sdkStartTime * 1000;
                    long et = mAdSlotConfigInfo.sdkEndTime * 1000;

                    LogUtils.i("NativeAd requestAd curTime:" + curTime + ",st:" + st + ",et:" + et);
                    // Outside the window (st..et) the stale config is deleted and the slot falls
                    // back to source 1. Example: st = 1,000,000 ms, et = 2,000,000 ms, curTime =
                    // 2,500,000 ms takes this branch.
                    if (curTime < st || curTime > et) {
                        requestAd(1);
                        RequestAdManager.getInstance().delConfigbyId(mAdParameter.adSlotId);
                    } else {
                        int sdkSource = mAdSlotConfigInfo.sdkSource;
                        requestAd(sdkSource);
                    }
                    // Runs on both branches after the request is started, so a refresh never
                    // delays the current ad.
                    getAdConfig(curTime, st, et);

                }
            }
        }).start();
    }


    /**
     * Refreshes the slot config from the server at most once per interval. The last refresh time
     * is stored in SharedPreferences under the slot id itself.
     */
    private void getAdConfig(long curTime, long st, long et) {
        LogUtils.i("NativeAd getAdConfig curTime:" + curTime + ",st." + st + ",et:" + et);
        // The interval is 3,600,000 ms (one hour) when no config existed and 1,800,000 ms (30
        // minutes) when one did. Example: a config was present and the last refresh was 31 minutes
        // ago, so 1,860,000 > 1,800,000 and a refresh runs.
        long reqTime = 60 * 1000 * 60;
        if (st != -1 || et != -1) {
            reqTime = 60 * 1000 * 30;
        }

        SharedPreferences sp = Utils.getSp();
        if (null == sp) {
            return;
        }
        // A slot never refreshed reads 0, so curTime minus 0 always exceeds either interval and
        // the first call refreshes.
        long lastTime = sp.getLong(mAdParameter.adSlotId, 0);
        if ((curTime - lastTime) > (reqTime)) {


            //更新配置时间
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong(mAdParameter.adSlotId, curTime);
            // commit writes synchronously on this worker thread. The time is saved before
            // getAdConfig is called, so a failed fetch still waits a full interval before the next
            // attempt.
            edit.commit();
            RequestAdManager.getInstance().getAdConfig(mAdParameter.adSlotId,mPkgName);
        }
    }


    /**
     * Selects the source by sdkSource: 2 uses BaiduNative, 3 uses TT, 4 uses Ks, and any other
     * value uses the inherited server request with a null argument. Each SDK call is moved to the
     * main thread with Utils.runInMainThread.
     */
    private void requestAd(int sdkSource) {
        LogUtils.d("NativeAd requestAd reqType:" + sdkSource);
        if (2 == sdkSource) {
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    requestAdBaidu(mAdSlotConfigInfo.dspAdslotId);
                }
            });

        } else if (3 == sdkSource) {//今日头条
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("NativeAd requestAd requestTTFeedAd type:" + mAdSlotConfigInfo.dspAdType);
                    // dspAdType 2 selects the express (template) format; any other value uses the
                    // feed format.
                    if (mAdSlotConfigInfo.dspAdType == 2) {
                        requestTTNativeExpress();
                    } else {
                        requestTTFeedAd();
                    }
                }
            });
        } else if (4 == sdkSource) {
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    requestAdKS();
                }
            });
        } else {
            // Covers source 1 (no config, or outside the time window) and any source number not
            // listed above.
            super.requestAd(null);
        }
    }

    /**
     * Loads one native ad through the Ks SDK. The SDK is initialised with the configured app id
     * before every request, and the placement id must parse as a long.
     */
    private void requestAdKS() {
        LogUtils.i("+++requestNativeAdKS Native requestAd dspAppId:" + mAdSlotConfigInfo.dspAppId + ",adPlaceId:" + mAdSlotConfigInfo.dspAdslotId);
        KSAdSDKInitUtil.initSDK(Utils.getContext(), mAdSlotConfigInfo.dspAppId);
        long postid = 0;
        try {
            // A missing or non-numeric dspAdslotId leaves postid at 0.
            postid = Long.parseLong(mAdSlotConfigInfo.dspAdslotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A postid of 0 ends the request with only a log line; no listener callback is made.
        if (postid == 0) {
            Log.e("acme_ad", "+++requestNativeAdKS postid is not long");
            return;
        }
        // Requests exactly one ad.
        KsScene scene = new KsScene.Builder(postid).adNum(1).build();

        KsLoadManager ksLoadManager =KsAdSDK.getLoadManager();
        ksLoadManager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.i("+++requestNativeAdKS onNativeFail reason:" + message + ",code:" + code);
                mNativeListener.onAdError(message, code);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                if (null != adList && adList.size() > 0) {

                    LogUtils.i("+++requestNativeAdKS onNativeLoad arg0:" + adList.size());
                    List<NativeResponse> nativeResponses = paseKSData(adList);
                    LogUtils.i("+++requestNativeAdKS onNativeLoad parseData:" + nativeResponses.size());
                    // Only the first ad decides the download flag sent in the request report.
                    KsNativeAd ksNativeAd = adList.get(0);
                    if (nativeResponses != null && nativeResponses.size() > 0) {
                        mAdSlotConfigInfo.requestid = Config.getReqId();
                        int is_download;
                        // Ks interaction type 1 is reported as is_download 1; every other type is
                        // reported as 0.
                        if (1 == ksNativeAd.getInteractionType()) {
                            is_download = 1;
                        } else {
                            is_download = 0;
                        }

                        LogUtils.i("+++requestNativeAdKSonFeedAdLoad getInteractionType():" + ksNativeAd.getInteractionType() + ",is_download:" + is_download);
                        // A new request id is generated and stored in the config before the
                        // report. NativeResponse.getRequestId returns it for SDK ads, and the
                        // impression and click reports below read the same config.
                        RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "BDNative", is_download);
                        mNativeListener.onAdReach(nativeResponses);
                    } else {
                        LogUtils.i("+++requestNativeAdKS广告返回为空");
                        mNativeListener.onAdError("+++requestNativeAdKS广告返回为空", -7);
                    }
                } else {
                    LogUtils.i("+++requestNativeAdKS广告返回为空2");
                    mNativeListener.onAdError("+++requestNativeAdKS广告返回为空", -7);
                }
            }
        });
    }

    /**
     * Public, but it reads mAdSlotConfigInfo and mContextWeak, so the slot config must be loaded
     * and the context still held when it is called. requestAd(int) calls it on the main thread.
     */
    public void requestAdBaidu(String adPlaceId) {
        LogUtils.i("requestAdBaidu requestAd adPlaceId:" + adPlaceId);
        LogUtils.i("requestAdBaidu requestAd dspAppId:" + mAdSlotConfigInfo.dspAppId);
        // The app sid is set globally before the BaiduNative object is built.
        AdView.setAppSid(mContextWeak.get(), mAdSlotConfigInfo.dspAppId);
        AdSettings.setSupportHttps(false);
        int bdWidth = 0;
        if (!TextUtils.isEmpty(mAdSlotConfigInfo.width)) {
            bdWidth = Integer.parseInt(mAdSlotConfigInfo.width);
        }

        int bdHeight = 0;
        if (!TextUtils.isEmpty(mAdSlotConfigInfo.height)) {
            bdHeight = Integer.parseInt(mAdSlotConfigInfo.height);
        }
        // onNativeFail reports error code 0 with the error name. onNativeLoad does its work on the
        // main thread with runInMainThread.
        BaiduNative baidu = new BaiduNative(mContextWeak.get(), adPlaceId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode code) {
                LogUtils.i("requestAdBaidu onNativeFail reason:" + code.name());
                mNativeListener.onAdError(code.name(), 0);
            }

            @Override
            public void onNativeLoad(final List<com.baidu.mobad.feeds.NativeResponse> ads) {
                LogUtils.i("requestAdBaidu onNativeLoad arg0:" + ads);
                // Parsing and the listener call run on the main thread, like the TT paths'
                // Utils.post and the server path.
                Utils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != ads && ads.size() > 0) {

                            LogUtils.i("requestAdBaidu onNativeLoad arg0:" + ads.size());
                            List<NativeResponse> nativeResponses = paseBDData(ads);
                            LogUtils.i("requestAdBaidu onNativeLoad parseData:" + nativeResponses.size());
                            if (nativeResponses != null && nativeResponses.size() > 0) {
                                // As in the Ks path, a new request id is stored before the request
                                // report; is_download is 1 when the first ad is an app download.
                                mAdSlotConfigInfo.requestid = Config.getReqId();
                                int is_download;
                                if (ads.get(0).isDownloadApp()) {
                                    is_download = 1;
                                } else {
                                    is_download = 0;
                                }

                                LogUtils.i("requestAdBaidu getInteractionType():" + ads.get(0).isDownloadApp() + ",is_download:" + is_download);
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "BDNative", is_download);

                                mNativeListener.onAdReach(nativeResponses);
                            } else {
                                LogUtils.i("requestAdBaidu广告返回为空");
                                mNativeListener.onAdError("requestAdBaidu广告返回为空", -7);
                            }
                        } else {
                            LogUtils.i("requestAdBaidu广告返回为空2");
                            mNativeListener.onAdError("requestAdBaidu广告返回为空", -7);
                        }
                    }
                });

            }
        });

        // Built with downloadAppConfirmPolicy 1 and a fixed set of extra key/value pairs. The same
        // values go out on every request for every slot.
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(
                1).addExtra("sex", "1")//用户性别
                .addExtra("fav_book", "这是小说的名称1/这是小说的名称2/这是小说的名称3")// 喜欢的小说详细信息
                .addExtra("page_title", "测试书名")// 阅读的当前书籍的名称
                .addExtra("page_content_id", "10930484090")// 阅读的当前小说
                .addExtra("page_content_category", "一级分类/二级分类")// 当前小说的分类
                .addExtra("page_content_label", "标签1/标签2/标签3")
                .build();
        baidu.makeRequest(requestParameters);

    }

    /**
     * 今日头条信息流广告
     */
    private void requestTTNativeExpress() {
        // Defaults to a width of 350 and a height of 0 when the config sizes do not parse. Width
        // is parsed first: if width fails, both defaults remain; if only height fails, the parsed
        // width is kept with height 0.
        float expressViewWidth = 350f;//请求广告的视图宽度
        float expressViewHeight = 0f;//请求广告的视图高度，单位是dp
        try {
            expressViewWidth = Float.parseFloat(mAdSlotConfigInfo.width);
            expressViewHeight = Float.parseFloat(mAdSlotConfigInfo.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("requestTTNativeExpress expressViewWidth:" + expressViewWidth + ",expressViewHeight:" + expressViewHeight);


        try {
            // TTAdManagerHolder is initialised lazily with the slot's dsp app id the first time no
            // manager exists.
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            if (ttAdManager == null) {
                Log.e("NativeAd", "requestTTNativeExpress ttAdManager is null, init");
                TTAdManagerHolder.init(Utils.getContext(), mAdSlotConfigInfo.dspAppId);
                ttAdManager = TTAdManagerHolder.get();
            }
            // If init still leaves no manager, the method returns without any listener callback.
            if (ttAdManager == null) {
                Log.e("NativeAd", "requestTTNativeExpress ttAdManager is null");
                return;
            }

            // Asks for one express ad sized from the values above, with deep links enabled.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mAdSlotConfigInfo.dspAdslotId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .setAdCount(1)
                    .build();

            TTAdNative.NativeExpressAdListener nativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtils.i("onFeedAdLoad onError() code:" + code + ",msg:" + message);
                    // Goes through this class's onAdError, so the base class also sees the
                    // failure.
                    onAdError(message, code);
                }

                @Override
                public void onNativeExpressAdLoad(final List<TTNativeExpressAd> list) {
                    Utils.post(new Runnable() {
                        @Override
                        public void run() {
                            List<NativeResponse> nativeResponses = paseTTNativeExpressAdData(list);
                            if (nativeResponses != null && nativeResponses.size() > 0) {
                                mAdSlotConfigInfo.requestid = Config.getReqId();

                                int is_download;
                                // TT interaction type 4 is reported as a download (is_download 1);
                                // every other type is reported as 0.
                                if (4 == list.get(0).getInteractionType()) {

                                    is_download = 1;
                                } else {
                                    is_download = 0;
                                }

                                LogUtils.i("onFeedAdLoad getInteractionType():" + list.get(0).getInteractionType() + ",is_download:" + is_download);
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "TTFeedAd", is_download);


                                // Express ads go to onTTAdExpressReach, not onAdReach, so the
                                // caller must render them through getExpressAdView and
                                // renderExpress.
                                mNativeListener.onTTAdExpressReach(nativeResponses);
                            } else {
                                mNativeListener.onAdError("广告返回为空", -7);
                            }

                        }
                    });
                }


            };
            // Uses the application context, so the SDK holds no reference to the Activity. Any
            // exception in this block is only printed, and the listener is not told.
            TTAdNative mTTAdNative = ttAdManager.createAdNative(mContextWeak.get().getApplicationContext());
            mTTAdNative.loadNativeExpressAd(adSlot, nativeExpressAdListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 今日头条信息流广告
     */
    private void requestTTFeedAd() {
        // Width is parsed before height: if width does not parse, both stay 0; if only height
        // does not parse, the parsed width is kept. A size left at 0 takes the fallback below.
        int bdWidth = 0;
        int bdHeight = 0;
        try {
            bdWidth = Integer.parseInt(mAdSlotConfigInfo.width);
            bdHeight = Integer.parseInt(mAdSlotConfigInfo.height);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {

            int temWidth = 640;
            int temHeight = 320;

            // Fills missing sizes: both missing gives 640x320, and one missing copies the other to
            // make a square. Example: width "300" with height "" gives 300x0 after parsing, then
            // 300x300.
            if(bdWidth<=0&&bdHeight<=0){
                bdWidth = temWidth;
                bdHeight = temHeight;
            }else if(bdWidth<=0){
                bdWidth = bdHeight;
            }else if(bdHeight<=0){
                bdHeight = bdWidth;
            }


            // Same lazy init and silent return as the express path when no manager can be
            // obtained.
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            if (ttAdManager == null) {
                Log.e("NativeAd", "requestTTFeedAd ttAdManager is null, init");
                TTAdManagerHolder.init(Utils.getContext(), mAdSlotConfigInfo.dspAppId);
                ttAdManager = TTAdManagerHolder.get();
            }
            if (ttAdManager == null) {
                Log.e("NativeAd", "requestTTFeedAd ttAdManager is null.");
                return;
            }

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mAdSlotConfigInfo.dspAdslotId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(bdWidth, bdHeight)
                    .setAdCount(1)
                    .build();

            // Errors go through onAdError. Loaded ads are parsed through Utils.post and delivered
            // with onAdReach, after a new request id and the request report.
            TTAdNative.FeedAdListener ttFeedAdListener = new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, final String s) {
                    LogUtils.i("onFeedAdLoad onError() code:" + i + ",msg:" + s);
                    onAdError(s, i);
                }

                @Override
                public void onFeedAdLoad(final List<TTFeedAd> list) {
                    Utils.post(new Runnable() {
                        @Override
                        public void run() {
                            List<NativeResponse> nativeResponses = paseTTData(list);
                            if (nativeResponses != null && nativeResponses.size() > 0) {
                                mAdSlotConfigInfo.requestid = Config.getReqId();

                                int is_download;
                                if (4 == list.get(0).getInteractionType()) {

                                    is_download = 1;
                                } else {
                                    is_download = 0;
                                }
                                LogUtils.i("onFeedAdLoad getInteractionType():" + list.get(0).getInteractionType() + ",is_download:" + is_download);
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "TTFeedAd", is_download);


                                mNativeListener.onAdReach(nativeResponses);
                            } else {
                                mNativeListener.onAdError("广告返回为空", -7);
                            }

                        }
                    });
                }
            };


            TTAdNative mTTAdNative = ttAdManager.createAdNative(mContextWeak.get().getApplicationContext());
            mTTAdNative.loadFeedAd(adSlot, ttFeedAdListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each non-null express ad. Null entries are dropped, so the result can be shorter than
     * the input.
     */
    private List<NativeResponse> paseTTNativeExpressAdData(List<TTNativeExpressAd> list) {
        List<NativeResponse> adList = new ArrayList<>(list.size());
        for (TTNativeExpressAd adInfo : list) {
            if (adInfo != null) {

                NativeResponse nativeResponse = new NativeResponse(adInfo);
                adList.add(nativeResponse);
            }
        }
        return adList;
    }

    /**
     * Same wrapping for TT feed ads; the list is sized to the input but holds only non-null
     * entries.
     */
    private List<NativeResponse> paseTTData(List<TTFeedAd> list) {
        List<NativeResponse> adList = new ArrayList<>(list.size());
        for (TTFeedAd adInfo : list) {
            if (adInfo != null) {

                NativeResponse nativeResponse = new NativeResponse(adInfo);
                adList.add(nativeResponse);
            }
        }
        return adList;
    }

    /**
     * Wraps non-null Ks ads; its log lines share the Baidu parser's text.
     */
    private List<NativeResponse> paseKSData(List<KsNativeAd> list) {
        List<NativeResponse> bdList = new ArrayList<>();
        LogUtils.i("paseBDData list:" + list.size());
        for (KsNativeAd adInfo : list) {
            if (adInfo != null) {
                LogUtils.i("paseBDData adInfo:" + adInfo.getAdDescription());
                NativeResponse nativeResponse = new NativeResponse(adInfo);
                bdList.add(nativeResponse);
            }
        }
        LogUtils.i("paseBDData responseList:" + bdList.size());
        return bdList;

    }

    /**
     * Wraps non-null Baidu responses one for one.
     */
    private List<NativeResponse> paseBDData(List<com.baidu.mobad.feeds.NativeResponse> list) {
        List<NativeResponse> bdList = new ArrayList<>();
        LogUtils.i("paseBDData list:" + list.size());
        for (com.baidu.mobad.feeds.NativeResponse adInfo : list) {
            if (adInfo != null) {
                LogUtils.i("paseBDData adInfo:" + adInfo.getTitle());
                NativeResponse nativeResponse = new NativeResponse(adInfo);
                bdList.add(nativeResponse);
            }
        }
        LogUtils.i("paseBDData responseList:" + bdList.size());
        return bdList;
    }


    /**
     * Keeps only server ads that carry a nativ or video part. An entry with neither is dropped, so
     * a list of such entries becomes empty and triggers the -7 error.
     */
    private List<NativeResponse> parseData(List<Ad> list) {
        ArrayList<NativeResponse> adList = new ArrayList<>(list.size());
        for (Ad adInfo : list) {
            if (adInfo != null && (adInfo.nativ != null || adInfo.video != null)) {
                NativeResponse nativeResponse = new NativeResponse(adInfo);
                adList.add(nativeResponse);
            }
        }
        return adList;
    }

    /**
     * Clears the context holder. The Baidu and TT request paths call mContextWeak.get(), so call
     * this only after the last request.
     */
    public void free() {
        mContextWeak = null;
    }

    /**
     * Native ads are rendered by the caller's own views, so no ad view is created here.
     */
    @Override
    protected AbsNormalAd.AbsAdView createAdView(Context context) {
        return null;
    }

    @Override
    protected void onAdClose(int reason) {

    }

    /**
     * Caller-supplied binder: it receives the ad data, fills its own views, and returns the view
     * or views it used, so their ids can be recorded.
     */
    public interface BindDataProxy<T, D> {
        T BindData(D input);
    }

    /**
     * Each constructor fills exactly one source field (adInfo, mBDFeedAd, mTTFeedAd,
     * mNativeExpressAd or mKsNativeAd). Accessors check these fields in a fixed order, so which
     * one is non-null decides the behaviour. It is an inner class because it reads the outer ad's
     * config, controller and error handling.
     */
    public class NativeResponse {
        private Ad adInfo;

        private com.baidu.mobad.feeds.NativeResponse mBDFeedAd;
        private TTFeedAd mTTFeedAd;
        private TTNativeExpressAd mNativeExpressAd;
        private KsNativeAd mKsNativeAd;

        /**
         * Becomes true once an impression has been reported, by submitCheckViewTask or scrollIdle.
         * It stops a second report and gates the click handlers.
         */
        private boolean isShow = false;

        private AdText adTitle;
        private AdText adSub_title;
        private AdText adSource;
        private AdImage adImage;

        /**
         * Non-null only between a setXxxBindDataProxy call and the next recordImpression. While
         * set, recordImpression treats the data as already bound by the caller.
         */
        private BindDataProxy<View, String> titleBindDataProxy;
        private BindDataProxy<View[], String[]> imagsBindDataProxy;

        /**
         * Takes the title and description from the Baidu response; no source text or image wrapper
         * is created.
         */
        NativeResponse(com.baidu.mobad.feeds.NativeResponse bdfeedAd) {
            this.mBDFeedAd = bdfeedAd;
            adTitle = new AdText(mBDFeedAd.getTitle());
            adSub_title = new AdText(mBDFeedAd.getDesc());
        }

        /**
         * Only this SDK constructor also fills adSource, from the feed ad's source text.
         */
        NativeResponse(TTFeedAd ttFeedAd) {
            mTTFeedAd = ttFeedAd;
            adTitle = new AdText(ttFeedAd.getTitle());
            adSub_title = new AdText(ttFeedAd.getDescription());
            adSource = new AdText(ttFeedAd.getSource());

        }

        /**
         * Express ads render their own view, so no text or image wrappers are created and those
         * fields stay null.
         */
        NativeResponse(TTNativeExpressAd ttNativeExpressAd) {
            mNativeExpressAd = ttNativeExpressAd;

        }

        /**
         * The nativ part wins when both nativ and video are present; only nativ supplies image
         * URLs. adInfo.img is cleared on the shared Ad object. The source label is chosen from
         * ad_identify 2 or 3; any other value gives an empty label.
         */
        NativeResponse(Ad adInfo) {
            this.adInfo = adInfo;
            if (null != adInfo.nativ) {
                adTitle = new AdText(adInfo.nativ.title);
                adSub_title = new AdText(adInfo.nativ.sub_title);
                adImage = new AdImage(adInfo.nativ.imgurl);
            } else if (null != adInfo.video) {
                adTitle = new AdText(adInfo.video.title);
                adSub_title = new AdText(adInfo.video.sub_title);
            }
            this.adInfo.img = null;
            String source = "";
            if (adInfo.ad_identify == 2) {
                source = "广告";
            } else if (adInfo.ad_identify == 3) {
                source = "推广";
            }
            adSource = new AdText(source);
        }

        /**
         * The Ks ad description fills the title field and the action description fills the
         * subtitle.
         */
        NativeResponse(KsNativeAd ksNattiveAd) {
            mKsNativeAd = ksNattiveAd;
            adTitle = new AdText(ksNattiveAd.getAdDescription());
            adSub_title = new AdText(ksNattiveAd.getActionDescription());
        }


        /**
         * 信息流广告素材类型
         */
        public final static int IMAGS = 1;//多图
        public final static int SMALL_IMAG = 2; //小图
        public final static int BIG_IMAG = 3;//大图
        public final static int BAIDU_BIG_PIC = 4;//大图
        public final static int BAIDU_NATIVE_SANTU = 5;//三图
        public final static int BAIDU_NATIVE_SMART_OPT = 6;//静态图智能优化
        public final static int BAIDU_NATIVE_SMART_OPT_VIDEO = 7;//智能优化视频
        /**
         * Values 1 to 3 come from a server ad's nativ.type. getType returns 4 to 7 for Baidu, 8 to
         * 12 for TT feed image modes, 13 for express, 14 to 16 for Ks material types and 17 for a
         * server video creative.
         */
        public final static int TTAD_SMALL_IMAG = 8;
        public final static int TTAD_LARGE_IMAG = 9;
        public final static int TTAD_GROUP_IMAG = 10;
        public final static int TTAD_VIDEO = 11;
        public final static int TTAD_VERTICAL_IMG = 12;
        public final static int TTAD_EXPRESS_NATIVE = 13;//信息模版广告
        public final static int KSAD_VIDEO = 14;//快手视频
        public final static int KSAD_SINGLE_IMG = 15;//快手图片
        public final static int KSAD_GROUP_IMG = 16;//快手图片
        public final static int SSPAD_VIDEO = 17;//sspsdk视频视频

        public TTNativeExpressAd getTTNativeExpressAd() {
            return mNativeExpressAd;
        }

        public TTFeedAd getTTFeedAd() {
            return mTTFeedAd;
        }

        public KsNativeAd getKsNattivedAd() {
            return mKsNativeAd;
        }

        /**
         * No-op unless this response wraps a Ks ad; the same holds for bindKsDownloadListener.
         */
        public void setKsVideoPlayListener(KsNativeAd.VideoPlayListener listener) {
            if (mKsNativeAd != null) {
                mKsNativeAd.setVideoPlayListener(listener);
            }
        }

        public void bindKsDownloadListener(KsAppDownloadListener listener) {
            if (mKsNativeAd != null) {
                mKsNativeAd.setDownloadListener(listener);
            }
        }

        /**
         * Records the TextView id that recordImpression fills with the title. The subtitle and
         * source versions work the same way.
         */
        public void bindingTitle(int textViewId) {
            adTitle.textViewId = textViewId;
        }

        public void bindingSub_title(int textViewId) {
            adSub_title.textViewId = textViewId;
        }

        public void bindingSource(int textViewId) {
            adSource.textViewId = textViewId;
        }

        /**
         * Needs adImage, which only server ads with a nativ part have. The ids pair with image
         * URLs by position in AdImage.setValue.
         */
        public void bindingImgUrl(int... textViewId) {
            adImage.imageViewIds = textViewId;
        }

        public String getTitle() {
            return adTitle.text;
        }

        public String getSubTitle() {
            return adSub_title.text;
        }

        public String getSource() {
            return adSource.text;
        }

        /**
         * Used only in the failed-impression message; it reads adInfo, so it applies to server
         * ads.
         */
        String getAdUUid() {
            return adInfo.adUUID;
        }

        /**
         * 获取图文广告的资源类型
         */
        public int getType() {
            // Checks sources in the order server ad, Baidu, TT feed, express, Ks. It returns -1
            // when a source value is not mapped.
            if (adInfo != null) {
                if (adInfo.creative_type == Ad.CRE_TYPE_VIDEO) {
                    return SSPAD_VIDEO;
                }
                return adInfo.nativ.type;
            } else if (mBDFeedAd != null) {
                // The Baidu type comes from the slot's dspAdType, not from the ad. 1 maps to
                // BAIDU_NATIVE_SANTU and 2 to BAIDU_BIG_PIC. 3 checks the material type, returning
                // the video variant for video material, and any other value gives -1.
                int creativeType = NativeAd.this.mAdSlotConfigInfo.dspAdType;
                LogUtils.i("getType type:" + creativeType);
                if (creativeType == 1) {
                    return BAIDU_NATIVE_SANTU;
                } else if (creativeType == 2) {
                    return BAIDU_BIG_PIC;
                } else if (creativeType == 3) {

                    return com.baidu.mobad.feeds.NativeResponse.MaterialType.VIDEO.getValue().equals(mBDFeedAd.getAdMaterialType()) ? BAIDU_NATIVE_SMART_OPT_VIDEO : BAIDU_NATIVE_SMART_OPT;

                }
            } else if (mTTFeedAd != null) {
                LogUtils.i("getType mTTFeedAd.getImageMode():" + mTTFeedAd.getImageMode());
                // Maps TT image modes 2, 3, 4, 5 and 16 to values 8, 9, 10, 11 and 12. Example:
                // image mode 3 returns TTAD_LARGE_IMAG (9); mode 15 returns -1.
                if (mTTFeedAd.getImageMode() == 2) {
                    return TTAD_SMALL_IMAG;
                } else if (mTTFeedAd.getImageMode() == 3) {
                    return TTAD_LARGE_IMAG;
                } else if (mTTFeedAd.getImageMode() == 4) {
                    return TTAD_GROUP_IMAG;
                } else if (mTTFeedAd.getImageMode() == 5) {
                    return TTAD_VIDEO;
                } else if (mTTFeedAd.getImageMode() == 16) {
                    return TTAD_VERTICAL_IMG;
                }


            } else if (null != mNativeExpressAd) {
                int creativeType = NativeAd.this.mAdSlotConfigInfo.dspAdType;
                LogUtils.i("mNativeExpressAd getType type:" + creativeType);
                // Every express ad reports TTAD_EXPRESS_NATIVE whatever dspAdType holds; the value
                // is only logged.
                return TTAD_EXPRESS_NATIVE;
            } else if (mKsNativeAd != null) {
                LogUtils.i("getType mKsNativeAd.getMaterialType():" + mKsNativeAd.getMaterialType());
                // Ks material types 1, 2 and 3 map to video, single image and group image; any
                // other type returns -1.
                if (mKsNativeAd.getMaterialType() == 1) {
                    return KSAD_VIDEO;
                } else if (mKsNativeAd.getMaterialType() == 2) {
                    return KSAD_SINGLE_IMG;
                } else if (mKsNativeAd.getMaterialType() == 3) {
                    return KSAD_GROUP_IMG;
                }
            }
            return -1;
        }

        /**
         * These Baidu accessors return an empty string, never null, for other sources.
         */
        public String getIconUrl() {
            return mBDFeedAd != null ? mBDFeedAd.getIconUrl() : "";
        }

        public String getImageUrl() {
            return mBDFeedAd != null ? mBDFeedAd.getImageUrl() : "";
        }

        public String getDesc() {
            return mBDFeedAd != null ? mBDFeedAd.getDesc() : "";
        }

        /**
         * 获取广告的logo
         */
        public TTImage getTTIcon() {
            return mTTFeedAd != null ? mTTFeedAd.getIcon() : null;
        }

        /**
         * 获取广告的交互类型，只有CSJ广告需要
         */
        public int getInteractionType() {
            // The feed ad is checked before the express ad; -1 means neither TT source is wrapped.
            return mTTFeedAd != null ? mTTFeedAd.getInteractionType() : (mNativeExpressAd != null ? mNativeExpressAd.getInteractionType() : -1);
        }

        /**
         * 获取广告的过滤词，只有CSJ广告需要
         */
        public List<FilterWord> getFilterWords() {
            // Returns null for sources other than TT feed and express.
            return mTTFeedAd != null ? mTTFeedAd.getFilterWords() : (mNativeExpressAd != null ? mNativeExpressAd.getFilterWords() : null);
        }

        /**
         * 获取广告的反馈对话框，只有CSJ广告需要
         */
        public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract ttDislikeDialogAbstract) {
            return mTTFeedAd != null ? mTTFeedAd.getDislikeDialog(ttDislikeDialogAbstract) : null;
        }

        /**
         * CSJ广告注册，只有CSJ广告需要
         */
        public void setActivityForDownloadApp(@NonNull Activity act) {
            if (mTTFeedAd != null) {
                mTTFeedAd.setActivityForDownloadApp(act);
            }
        }

        /**
         * CSJ广告需要
         */
        public DownloadStatusController getDownloadStatusController() {
            return mTTFeedAd != null ? mTTFeedAd.getDownloadStatusController() : null;
        }

        /**
         * CSJ广告需要
         */
        public void setVideoAdListener(TTFeedAd.VideoAdListener listener) {
            if (mTTFeedAd != null) {
                mTTFeedAd.setVideoAdListener(listener);
            }
        }

        /**
         * CSJ广告需要
         */
        public View getAdView() {
            return mTTFeedAd != null ? mTTFeedAd.getAdView() : null;
        }

        public List<TTImage> getImageList() {
            return mTTFeedAd != null ? mTTFeedAd.getImageList() : null;
        }

        /**
         * BD广告展示，需要调用
         */
        public void bdAdShow() {

            // Baidu impressions are not tracked by this class, so the caller reports them here.
            // Code 0 is the same value the TT show callbacks send.
            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);

        }


        /**
         * CSJ广告需要
         */
        public View getExpressAdView() {
            return mNativeExpressAd != null ? mNativeExpressAd.getExpressAdView() : null;
        }

        /**
         * CSJ广告需要
         */
        public void setDislikeCallback(Activity act, TTAdDislike.DislikeInteractionCallback callback) {
            if (mNativeExpressAd != null) {
                mNativeExpressAd.setDislikeCallback(act, callback);
            }
        }

        /**
         * CSJ广告需要
         */
        public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
            if (mNativeExpressAd != null) {
                mNativeExpressAd.setDislikeDialog(dialog);
            }
        }

        /**
         * CSJ广告需要
         */
        public void setExpressInteractionListener(final TTNativeExpressAd.ExpressAdInteractionListener listener) {
            if (mNativeExpressAd != null) {
                // Wraps the caller's listener so that show sends report code 0 and click sends
                // code 1 before the caller's listener runs. Render results are only forwarded.
                mNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        LogUtils.i("+++Express onAdClicked");
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
                        if (listener != null) {
                            listener.onAdClicked(view, i);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        LogUtils.i("+++Express onAdShow");
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);

                        if (listener != null) {
                            listener.onAdShow(view, i);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        LogUtils.i("+++Express onRenderFail:" + s);
                        if (listener != null) {
                            listener.onRenderFail(view, s, i);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (listener != null) {
                            listener.onRenderSuccess(view, width, height);
                        }
                    }
                });
            }
        }

        /**
         * CSJ广告需要
         */
        public void renderExpress() {
            if (mNativeExpressAd != null) {
                mNativeExpressAd.render();
            }
        }

        /**
         * CSJ广告需要
         */
        public String getRequestId() {
            // Server ads carry their own request id; SDK ads use the id stored in the config when
            // the ad loaded, or an empty string.
            return adInfo != null ? adInfo.request_id : (NativeAd.this.mAdSlotConfigInfo != null ? NativeAd.this.mAdSlotConfigInfo.requestid : "");
        }

        /**
         * CSJ广告需要
         */
        public void registerViewForInteraction(@NonNull ViewGroup viewGroup, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, final TTNativeAd.AdInteractionListener listen) {
            // Only TT feed ads register. Both click kinds report code 1 and show reports code 0;
            // the TTNativeAd argument given to the caller's listener is always null.
            if (this.mTTFeedAd != null) {
                this.mTTFeedAd.registerViewForInteraction(viewGroup, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        LogUtils.i("+++onAdClicked");
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
                        if (null != listen) {
                            listen.onAdClicked(view, null);
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        LogUtils.i("+++onAdCreativeClick");
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
                        if (listen != null) {
                            listen.onAdCreativeClick(view, null);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        LogUtils.i("+++onAdShow");
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0);
                        if (listen != null) {
                            listen.onAdShow(null);
                        }
                    }
                });
            }
        }

        /**
         * CSJ广告需要
         */
        public void setTTDownListener(final TTAppDownloadListener downloadListener) {
            // One wrapper is used for both TT formats. Finish sends report code 3 and install
            // sends code 4; the other states are only logged and forwarded.
            TTAppDownloadListener listener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LogUtils.i("+++onIdle:");
                    if (null != downloadListener) {
                        downloadListener.onIdle();
                    }
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.i("+++onDownloadActive l:" + totalBytes + ",l1:" + currBytes + ",s:" + fileName + ",s1:" + appName);
                    if (downloadListener != null) {
                        downloadListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.i("+++onDownloadPaused l:" + totalBytes + ",l1:" + currBytes + ",s:" + fileName + ",s1:" + appName);
                    if (downloadListener != null) {
                        downloadListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.i("+++onDownloadFailed l:" + totalBytes + ",l1:" + currBytes + ",s:" + fileName + ",s1:" + appName);
                    if (downloadListener != null) {
                        downloadListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                    }
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtils.i("+++onDownloadFinished l:" + totalBytes + ",s:" + fileName + ",s1:" + appName);
                    RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 3);
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinished(totalBytes, fileName, appName);
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogUtils.i("+++onInstalled  s:" + fileName + ",s1:" + appName);
                    RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 4);
                    if (downloadListener != null) {
                        downloadListener.onInstalled(fileName, appName);
                    }
                }
            };
            // The same listener object is set on whichever TT ad is present.
            if (mTTFeedAd != null) {
                mTTFeedAd.setDownloadListener(listener); // 注册下载监听器
            }
            if (mNativeExpressAd != null) {
                mNativeExpressAd.setDownloadListener(listener);
            }
        }

        public String getBrandName() {
            return mBDFeedAd != null ? mBDFeedAd.getBrandName() : "";
        }

        /**
         * For TT feed ads the icon URL is returned only when the icon exists and is valid;
         * otherwise the result is an empty string.
         */
        public String getAdLogoUrl() {
            if (mBDFeedAd != null) {
                return mBDFeedAd.getAdLogoUrl();
            } else if (mTTFeedAd != null) {
                TTImage image = mTTFeedAd.getIcon();
                if (image != null &&
                        image.isValid()) {
                    return mTTFeedAd.getIcon().getImageUrl();
                }
            }
            return "";
        }

        public String getBaiduLogoUrl() {
            return mBDFeedAd != null ? mBDFeedAd.getBaiduLogoUrl() : "";
        }

        /**
         * getW, getH and the app, source and soft-src getters read adInfo directly, so they apply
         * to server ads only.
         */
        public int getW() {
            LogUtils.i("+++getW  adSlotId:" + mAdParameter.adSlotId + ",slotid:" + mSlotId);
            return adInfo.w;
        }

        public int getH() {
            return adInfo.h;
        }

        /**
         * @return 广告名字
         */
        public String getDownloadAppName() {
            return adInfo.app_name;
        }

        public String getAdSource() {
            return adInfo.ad_source;
        }

        public String getSoftSrc() {
            return adInfo.soft_src;
        }

        public String getAdNativeSource() {
            return adInfo.nativ.source;
        }

        /**
         * Baidu returns its own list. TT feed builds a list of valid image URLs only, which may be
         * empty. Other sources return null.
         */
        public List<String> getMultiPicUrls() {
            List<String> imgList = null;
            if (mBDFeedAd != null) {
                return mBDFeedAd.getMultiPicUrls();
            } else if (mTTFeedAd != null) {
                imgList = new ArrayList<>();
                List<TTImage> list = mTTFeedAd.getImageList();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        TTImage temImag = list.get(i);
                        if (temImag != null && temImag.isValid()) {
                            imgList.add(temImag.getImageUrl());
                        }
                    }
                }
            }
            return imgList;
        }

        public com.baidu.mobad.feeds.NativeResponse getBDResponse() {
            return mBDFeedAd != null ? mBDFeedAd : null;
        }

        /**
         * 用于绑定三图数据
         *
         * @param imagsBindDataProxy
         */
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> imagsBindDataProxy) {
            // The proxy runs at once with the server ad's image URLs, and the returned views' ids
            // replace adImage.imageViewIds. Returning no views throws. Needs adImage, so server
            // ads with a nativ part only.
            this.imagsBindDataProxy = imagsBindDataProxy;
            View[] views = imagsBindDataProxy.BindData(adImage.imageUrls);
            if (null == views || views.length <= 0) {
                throw new RuntimeException("绑定视图不存在");
            }
            int[] ids = new int[views.length];
            for (int i = 0; i < views.length; i++) {
                ids[i] = views[i].getId();
            }
            adImage.imageViewIds = ids;
        }

        /**
         * 用于绑定单图数据
         *
         * @param titleBindDataProxy
         */
        public void setTitlBindDataProxy(BindDataProxy<View, String> titleBindDataProxy) {
            // The proxy runs at once with the title text, and the returned view's id becomes the
            // title's target id.
            this.titleBindDataProxy = titleBindDataProxy;
            View titleView = titleBindDataProxy.BindData(adTitle.text);
            adTitle.textViewId = titleView.getId();
        }

        /**
         * 传入包含所有内容的View
         * SDK内部提供了两种绑定数据的模式 {@link #setTitlBindDataProxy(BindDataProxy)} {@link #setImagsBindDataProxy(BindDataProxy)}
         * 这两个API 可以用于自动绑定数据
         * 如果不调用这两个API 则需要手动绑定数据到view上
         * 在系统滑动静止时 调用 {@link #scrollIdle(ListView)}
         *
         * @param v
         */
        public void recordImpression(View v) {
            // With no title proxy, the title is written to the stored view id. With a proxy, the
            // caller has bound it already, so the proxy is cleared and a later recordImpression
            // writes the title itself.
            if (null == titleBindDataProxy) {
                adTitle.setValue(v, false);
            } else {
                titleBindDataProxy = null;
            }
            if (null == imagsBindDataProxy) {
                if (null != adImage) {
                    adImage.setValue(v);
                }
            } else {
                // With an image proxy the caller already loaded the images, so this only checks
                // that each recorded view id exists under v; a missing one throws.
                for (int viewId : adImage.imageViewIds) {
                    checkSubView(v, viewId);
                }
                imagsBindDataProxy = null;
            }
            // The subtitle is written only when it has text and a view id was bound; the source is
            // written when bound, even if its text is empty.
            if (!TextUtils.isEmpty(adSub_title.text) && adSub_title.textViewId != 0) {
                adSub_title.setValue(v, false);
            }
            if (adSource.textViewId != 0) {
                adSource.setValue(v, false);
            }
            LogUtils.i("v.getId():" + v.getId());
            // Starts the main-thread visibility check, which reports the impression or an error,
            // unless an impression was already reported.
            if (!isShow) {
                submitCheckViewTask(v, adInfo);
            }
            // Remembered so scrollIdle can find this ad's row among the list children.
            mView = v;
        }

        /**
         * Throws when the data expects a view that the layout does not contain.
         */
        void checkSubView(View p, int subViewId) {
            View subView = p.findViewById(subViewId);
            if (null == subView) {
                throw new RuntimeException("数据和视图不匹配");
            }
        }

        /**
         * Last view passed to recordImpression; scrollIdle compares list children to it by
         * identity.
         */
        private View mView = null;

        /**
         * Both arrays start empty, so setValue skips cleanly until URLs and view ids are supplied.
         */
        class AdImage {
            private String[] imageUrls = new String[0];
            private int[] imageViewIds = new int[0];

            AdImage(String[] urls) {
                imageUrls = urls;
            }

            /**
             * Downloads the bytes on the ImageLoader pool. ImageLoader.adapterData then decides: a
             * null Bitmap means the data is shown as a GIF of type COVER, otherwise the static
             * Bitmap is set. View changes happen on the main thread.
             */
            private void setGifView(final GifView gifView, final String url) {
                Runnable gifLoadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("setGifView url:" + url);
                        final byte[] data = ImageLoader.getByteArray(url, null);
                        final Bitmap Bitmap = ImageLoader.adapterData(gifView, data);
                        Utils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (null == Bitmap) {
                                        gifView.setGifImageType(GifView.GifImageType.COVER);
                                        gifView.setGifImage(data);
                                    } else {
                                        gifView.setImageBitmap(Bitmap);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                };
                ImageLoader.getmThreadPool().execute(gifLoadRunnable);
            }

            /**
             * Pairs URL i with view id i up to the shorter array. Example: 3 URLs and 2 ids bind
             * only the first two images. A bound id missing from v throws.
             */
            public void setValue(View v) {
                if (imageUrls != null && imageUrls.length > 0 && imageViewIds != null) {
                    for (int i = 0; i < imageUrls.length; i++) {
                        if (i >= imageViewIds.length) {
                            break;
                        }
                        View imageV = v.findViewById(imageViewIds[i]);
                        if (null == imageV) {
                            throw new RuntimeException("数据和视图不匹配");
                        }
                        if (!(imageV instanceof GifView)) {

                            // Recycles the Bitmap left on a reused view before loading a new one,
                            // so each load does not keep old pixel memory.
                            recycleTaggedBitmap(imageV);

                            // Removing first stops a reused row from collecting duplicate copies
                            // of the shared listener.
                            imageV.removeOnAttachStateChangeListener(RECYCLE_ON_DETACH_LISTENER);
                            imageV.addOnAttachStateChangeListener(RECYCLE_ON_DETACH_LISTENER);
                            mAdController.loadImage(imageV, imageUrls[i]);
                        } else {
                            GifView gifView = (GifView) imageV;
                            if (gifView != null) {
                                gifView.removeOnAttachStateChangeListener(FREE_GIF_ON_DETACH_LISTENER);
                                gifView.addOnAttachStateChangeListener(FREE_GIF_ON_DETACH_LISTENER);
                                String url = imageUrls[i];
                                setGifView(gifView, url);
                            }
                        }

                    }
                }
            }
        }

        /**
         * Pairs a text with the TextView id it should fill; the id stays 0 until a binding call
         * sets it.
         */
        class AdText {
            private String text;
            private int textViewId;

            AdText(String text) {
                this.text = text;
            }

            /**
             * Non-empty text is set and shown. Empty text hides the view as INVISIBLE, so it keeps
             * its layout space. A missing view throws only when isFroceCheck is true; every call
             * in this class passes false.
             */
            void setValue(View v, boolean isFroceCheck) {
                LogUtils.i("setValue textViewId:" + textViewId);
                LogUtils.i("setValue v:" + v);
                TextView textView = (TextView) v.findViewById(textViewId);
                if (textView != null) {
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (isFroceCheck) {
                        throw new RuntimeException("数据和视图不匹配");
                    }

                }
            }
        }


        /**
         * 滑动停止时调用 List
         * 在ListView setAdapter前调用 addOnScrollListener
         *
         * @param list
         */
        public void scrollIdle(final ListView list) {
            // Call when a ListView stops scrolling. The null checks only log, and the child scan
            // runs on the main thread.
            LogUtils.i("scrollIdle");
            if (null == list) {
                Log.e("NativeAd", "scrollIdle list is null");
            }
            if (null == adInfo) {
                Log.e("NativeAd", "scrollIdle ad is not acme ad");
            }
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    int childCount = list.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = list.getChildAt(i);
                        LogUtils.i("scrollIdle v.getId():" + childView.getId());
                        LogUtils.i("scrollIdle child:" + childView);
                        LogUtils.i("scrollIdle adInfoTemp.view:" + mView);
                        // Only the child that is the exact view given to recordImpression counts,
                        // and once isShow is true the scan ends without another report.
                        if (null != childView && childView == mView) {
                            if (isShow) {
                                return;
                            }
                            Rect bounds = new Rect();
                            boolean isVisible = childView.getLocalVisibleRect(bounds);
                            // Reports only if part of the view is on screen (getLocalVisibleRect
                            // true) and isViewCovered is false at the 0.5 threshold.
                            if (isVisible && !isViewCovered(childView, 0.5f)) {
                                mAdController.reportTracker(adInfo, 0);
                                isShow = true;
                                return;
                            }
                        }
                    }
                }
            });

        }

        /**
         * 滑动停止时调用 RecycleView
         * 在RecycleView setAdapter前调用 addOnScrollListener
         *
         * @param list
         */
        public void scrollIdle(final RecyclerView list) {
            // RecyclerView version of scrollIdle, with the same identity match, visibility test
            // and single report.
            LogUtils.i("scrollIdle");
            if (null == list) {
                Log.e("NativeAd", "scrollIdle list is null");
            }
            if (null == adInfo) {
                Log.e("NativeAd", "scrollIdle ad is not acme ad");
            }
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    int childCount = list.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = list.getChildAt(i);
                        LogUtils.i("scrollIdle v.getId():" + childView.getId());
                        LogUtils.i("scrollIdle child:" + childView);
                        LogUtils.i("scrollIdle adInfoTemp.view:" + mView);
                        if (null != childView && childView == mView) {
                            if (isShow) {
                                return;
                            }
                            Rect bounds = new Rect();
                            boolean isVisible = childView.getLocalVisibleRect(bounds);
                            if (isVisible && !isViewCovered(childView, 0.5f)) {
                                mAdController.reportTracker(adInfo, 0);
                                isShow = true;
                                return;
                            }
                        }
                    }
                }
            });

        }

        /**
         * Runs on the main thread. If the view is not covered it reports the impression; if it
         * stays covered through the checks it reports a failed impression instead.
         */
        private void submitCheckViewTask(final View findView, final Ad adInfo) {
            Utils.runInMainThread(new Runnable() {
                // A field of the anonymous Runnable, so its value carries across the reposts of
                // this same runnable.
                int checktime = 0;

                @Override
                public void run() {
                    if (!isViewCovered(findView, 0.5f)) {
                        mAdController.reportTracker(adInfo, 0);// 上报展示
                        isShow = true;
                    } else {
                        // retry twice, 500ms apart, before reporting a failed impression
                        if (checktime <= 1) {
                            // checktime 0 and 1 each repost this runnable 500 ms later. At
                            // checktime 2, about 1 s after the first check, it falls through to
                            // the failure path.
                            checktime++;
                            Utils.postDelayed(this, 500L);
                            return;
                        }
                        // Stores the ad's impression-error URLs in mErrImpUrl and raises error -5
                        // through onAdError, which also informs the caller.
                        String uuid = getAdUUid();
                        String msg = "广告没有展现成功,aduid:" + uuid;
                        mErrImpUrl = adInfo.imperrors;
                        onAdError(msg, -5);
                    }
                }
            });
        }


        /**
         * Before an impression, or while the view is covered, a server ad click is ignored. A
         * Baidu ad instead hands the click to its SDK and sends report code 1. Otherwise the touch
         * coordinates are stored on the Ad and the click goes to mAdController.
         */
        public void handleClick(final View v, int downX, int downY, final int upX, final int upY) {
            if (!isShow || isViewCovered(v, 0.5f)) {
                if (null != mBDFeedAd) {
                    mBDFeedAd.handleClick(v);
                    LogUtils.i("+++onAdClicked");
                    RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1);
                }
                return;/// 显示未完成不做处理
            }
            this.adInfo.down_x = downX;
            this.adInfo.down_y = downY;
            this.adInfo.up_x = upX;
            this.adInfo.up_y = upY;
            mAdController.clickAd(this.adInfo);
            // Under SDKInfo.isMonkeyTest the clicked view is removed from its parent after the
            // click.
            if(SDKInfo.isMonkeyTest){
                Utils.removeSelf(v);
            }
        }

        /**
         * Same gating and coordinate handling as handleClick, but it sends a download click
         * through clickAdDownload. The Baidu fallback here sends no report.
         */
        public void downloadClick(final View v, int downX, int downY, final int upX, final int upY) {
            LogUtils.i("&&&&downloadClick:");
            // A null view skips the coverage check, so a shown ad can still send a download click
            // without a view.
            if (!isShow || (v != null && isViewCovered(v, 0.5f))) {
                if (null != mBDFeedAd) {
                    mBDFeedAd.handleClick(v);
                }
                return;/// 显示未完成不做处理
            }
            LogUtils.i("&&&&clickAdDownload:");
            this.adInfo.down_x = downX;
            this.adInfo.down_y = downY;
            this.adInfo.up_x = upX;
            this.adInfo.up_y = upY;
            mAdController.clickAdDownload(this.adInfo);
            if(SDKInfo.isMonkeyTest){
                Utils.removeSelf(v);
            }
        }

        /**
         * Sends the close type and description only after an impression and while the view is not
         * covered; there is no Baidu fallback.
         */
        public void closeClick(View v, int type, String description) {
            LogUtils.i("&&&&downloadClick:");
            if (!isShow || isViewCovered(v, 0.5f)) {
                return;/// 显示未完成不做处理
            }
            LogUtils.i("&&&&clickAdDownload:");

            mAdController.clickAdClos(this.adInfo, type, description);
            if(SDKInfo.isMonkeyTest){
                Utils.removeSelf(v);
            }
        }

        /**
         * 唤起下载弹窗
         */
        public boolean isDownloadApp() {
            // Server ads with interaction_type 2 are app downloads; callers can use this to choose
            // downloadClick instead of handleClick.
            return this.adInfo.interaction_type == 2;
        }

        /**
         * Only http or https URLs are loaded through mAdController; an empty or other URL leaves
         * the view untouched. The attach listener added on each call only logs on attach.
         */
        public void loadImage(final View imageView, String imageUrl) {
            try {
                final Bitmap bt = (Bitmap) imageView.getTag(Config.TAG_BITMAP_KEY);
            } catch (Exception e) {
            }
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    LogUtils.i("loadImage onViewAttachedToWindow:");
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    LogUtils.i("loadImage loadImage");
                    mAdController.loadImage(imageView, imageUrl);
                }

            }
        }

        /**
         * Recycles the Bitmap tagged on the view, like the shared detach listener. A non-Bitmap
         * tag throws ClassCastException, which is caught and printed.
         */
        public void recycleImage(View imageView) {
            try {
                Bitmap bt = (Bitmap) imageView.getTag(Config.TAG_BITMAP_KEY);
                if (null != bt) {

                    LogUtils.i("loadImage onViewDetachedFromWindow bitmap.recycle():");
                    bt.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
