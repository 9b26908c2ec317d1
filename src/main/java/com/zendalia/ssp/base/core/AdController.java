/*
 * Handles every user action on an ad for IAdControl. A click is routed by interaction_type to an
 * in-SDK web page, the system browser, a deep link or an app download. Before a download, the code
 * may fill URL placeholders with the ad's size and touch coordinates, fetch a replacement download
 * target over HTTP, open an already installed app, or hand off to a fixed app-store package. Only
 * then does it fall back to the SDK downloader. The Ad object is changed in place (dl_url, bundle,
 * clickid, hasreplace, tracker groups, adJson), so later steps and repeat clicks see the rewritten
 * values. Click states go to the registered ClickAdStateChangListener, and tracker reports go
 * through ReportTrackerManager. The Context is held weakly, so most paths check it or fall back to
 * Utils.getContext().
 */
package com.zendalia.ssp.base.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.CloseAdSendProcessor;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.RequestUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.core.view.AdInnerView;
import com.zendalia.ssp.base.core.view.DownloadDialog;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.core.view.web.BrowserDialog;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless about individual ads apart from the listeners and last ErrorInfo it keeps; all
 * per-click state lives on the Ad passed in.
 */
public class AdController implements IAdControl {
    /**
     * Weak so the controller never keeps an Activity alive; when it has been cleared, launch paths
     * fall back to Utils.getContext() and dialog paths simply return.
     */
    protected WeakReference<Context> mContextWeak;
    /**
     * Handed to each BrowserDialog that openWebPage creates, so share clicks inside the in-SDK
     * page reach the caller.
     */
    private AdShareClickListener adShareClickListener;

    /**
     * Receives the integer click states emitted through onClickAdStateChang; may be null, in which
     * case states are dropped.
     */
    private ClickAdStateChangListener clickListener;
    /**
     * Holds the ErrorInfo of the most recent requestAd call.
     */
    private ErrorInfo mErrorInfo;
    /**
     * Passed to ReportTrackerManager on every reportTracker call, so the listener current at
     * report time gets the result.
     */
    private TrackerTaskListener trackerListener;


    /**
     * The caller creates and owns the weak reference; the controller only reads it.
     */
    public AdController(WeakReference<Context> mContextWeak) {
        this.mContextWeak = mContextWeak;
    }

    @Override
    public synchronized void setTrackerTaskListener(TrackerTaskListener taskListener) {
        this.trackerListener = taskListener;
    }

    @Override
    public void setClickAdListener(ClickAdStateChangListener lisetener) {
        this.clickListener = lisetener;
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener listener) {
        this.adShareClickListener = listener;
    }

    @Override
    public final synchronized void requestAd(AdParameter parameter, ErrorInfo errorInfo, AdStateChangListener changListener) {
        LogUtils.d("adcontroller onStartRequestAd ");
        this.mErrorInfo = errorInfo;
        RequestAdManager.getInstance().requestAd(parameter, errorInfo, changListener);
    }

    @Override
    public void clickAd(Ad info) {
        // With a null listener, download progress is seen only through the click-state codes sent
        // by createDownloadItem's wrapper listener.
        clickAd(info, null);
    }

    @Override
    public void clickAdDownload(final Ad info) {
        LogUtils.i("clickAdDownload ad.down_x:" + info.down_x + ",ad.down_y:" + info.down_y + ",ad.up_x;" + info.up_x + ",ad.up_y:" + info.up_y);
        // checkInstalled opens the app and reports the click; a true result ends the click here
        // with no download.
        if (!TextUtils.isEmpty(info.bundle) && checkInstalled(info.bundle.trim(), info)) {
            return;
        }
        // The hasreplace guard means the HTTP lookup runs at most once per Ad; after a successful
        // reply, later clicks go straight to executeDownload with the stored dl_url.
        if (info.recommend_type == 3 && !info.hasreplace) {
            LogUtils.i("点击时洗包");
            String mUrl = info.recommend_url.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                    .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                    .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                    .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y)
                    .replace("__CLICK_TYPE__", "2").replace("__TS__", "" + System.currentTimeMillis());

            // Runs when the HTTP reply arrives. Only code 0 leads to a download; any other code, a
            // malformed body or a missing field is caught and logged, and the click ends with
            // nothing downloaded.
            IHttpListener iHttpListener = new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        LogUtils.i("点击时洗包result:" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The reply fields must be copied onto the Ad before hasreplace is
                                // set and executeDownload reads dl_url.
                                parseClickRecommend(jsonObject, info);
                                info.hasreplace = true;
                                LogUtils.i("toDownload ad.dl_url:" + info.dl_url + ",ad.bundle:" + info.bundle);
                                executeDownload(info, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            };
            RequestUrlProcessor requestUrlProcessor = new RequestUrlProcessor(mUrl, iHttpListener);
            requestUrlProcessor.process();
        } else if (info.soft_src != null && info.soft_src.equals("guangdiantong") && info.clkurl != null && !info.hasreplace) {
            String clkurl = info.clkurl.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                    .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                    .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                    .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);
            IHttpListener iHttpListener = new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A ret of 0 is required. data.dstlink replaces dl_url, and data.clickid
                        // is kept so toAppStore can put it in place of __CLICK_ID__ inside adJson.
                        // getString throws if either key is absent, which skips the download.
                        int ret = jsonObject.getInt("ret");
                        if (ret == 0) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String dlurl = dataObj.getString("dstlink");
                            String clickid = dataObj.getString("clickid");
                            info.dl_url = dlurl;
                            info.clickid = clickid;
                            info.hasreplace = true;
                            LogUtils.i("clickAdDownload ad.dl_url:" + info.dl_url + ",ad.clickid:" + info.clickid);
                            executeDownload(info, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            };
            RequestUrlProcessor requestUrlProcessor = new RequestUrlProcessor(clkurl, iHttpListener);
            requestUrlProcessor.process();
        } else {
            // No rewriting is needed, so the ad's own dl_url is downloaded.
            executeDownload(info, null);
        }
    }

    @Override
    public void clickAdClos(Ad adInfo, int reason, String message) {
        AdCloseParameter parameter = new AdCloseParameter(adInfo.campaign_id, adInfo.adSlotId, reason, message);
        new CloseAdSendProcessor(parameter, new ErrorInfo(), new AdCloseListener() {
            @Override
            public void onAdCloseSendError(String errorMsg, int errorCode) {
            }

            @Override
            public void onAdSendSuccess() {
            }
        }).process();
    }

    /**
     * Same behaviour as the interaction_type 3 branch of clickAd, available to callers that want
     * the browser directly. For the special source, size and coordinate tokens are filled; other
     * sources use clkurl as is.
     */
    public void clickToBrowser(final Ad info) {
        String clickUrl;
        if (info.soft_src != null && info.soft_src.equals("guangdiantong") && info.clkurl != null) {
            clickUrl = info.clkurl.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                    .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                    .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                    .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);
        } else {
            clickUrl = info.clkurl;
        }
        // Index 1 is de-duplicated inside reportTracker, so a second click on the same Ad sends no
        // second click report.
        reportTracker(info, 1);
        // For lock-screen ads nothing is launched; the rewritten URL is only stored back on the Ad
        // for the caller to use.
        if (ConstantPool.AdType.LOCKAD.getType() == info.ad_type) {
            info.clkurl = clickUrl;
        } else {
            // Emits state 35 first, then launches 50 ms later on the handler used by
            // Utils.postDelayed.
            onClickAdStateChang(35);
            Utils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A fixed browser package is targeted only when it is installed; otherwise
                        // the VIEW intent is left implicit for the system to resolve.
                        if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.nubia.browser")) {
                            intent.setPackage("cn.nubia.browser");
                        }
                        intent.setData(Uri.parse(clickUrl));
                        // The application context is used together with FLAG_ACTIVITY_NEW_TASK,
                        // because the launch must work from a non-Activity context.
                        if (mContextWeak.get() == null) {
                            Utils.getContext().startActivity(intent);
                        } else {
                            mContextWeak.get().getApplicationContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        // If no activity can take the URL or the launch throws, the page opens in
                        // the in-SDK BrowserDialog. isReport is false because the click was
                        // already reported above.
                        LogUtils.w("跳转系统浏览器 失败");
                        LogUtils.w(e);
                        if (ConstantPool.AdType.LOCKAD.getType() != info.ad_type) {
                            openWebPage(info, clickUrl, false);
                        }
                    }
                }
            }, 50);
        }
    }

    @Override
    public void clickAd(final Ad info, final DownloadStateListener listener) {
        LogUtils.i("clickAd----" + LogUtils.formatDate(System.currentTimeMillis()));
        // In monkey-test mode every click opens one fixed page in the in-SDK browser, and all
        // tracking and download logic is skipped.
        if (SDKInfo.isMonkeyTest) {
            String url = "https://m.dianping.com/mobile/event/list&utm=w_nubia";
            openWebPage(info, url, true);
            return;
        }

        // A network type of -1 is treated as no connection. Lock-screen ads are exempt, since for
        // them the click only stores a URL.
        if (NetworkUtils.getNetworkType() == -1 && info.ad_type != ConstantPool.AdType.LOCKAD.getType()) {
            LogUtils.w("点击广告时当前网络不可用");
            Utils.showToastSafe("无网络");
            return;
        }
        // Only the download interaction (2) may go ahead without a click URL; it relies on dl_url
        // or on a URL fetched later.
        if (info.interaction_type != 2 && TextUtils.isEmpty(info.clkurl)) {
            LogUtils.w("点击地址为空");
            return;
        }
        switch (info.interaction_type) {
            case 1://打开网页
                String clkurl;
                // This branch also fills the ${down_x}-style tokens before the __X__ tokens, so a
                // URL using either spelling gets the coordinates.
                if (info.soft_src != null && info.soft_src.equals("guangdiantong") && info.clkurl != null) {
                    clkurl = info.clkurl.replace("${down_x}", "" + info.down_x).replace("${down_y}", "" + info.down_y)
                            .replace("${up_x}", "" + info.up_x).replace("${up_y}", "" + info.up_y)
                            .replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                            .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                            .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                            .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);
                } else {
                    clkurl = info.clkurl;
                }
                // Lock-screen ads report click trackers straight to ReportTrackerManager. This
                // bypasses reportTracker, so isSubmitClkTrk is neither checked nor set here.
                if (ConstantPool.AdType.LOCKAD.getType() == info.ad_type) {
                    info.clkurl = clkurl;
                    ReportTrackerManager.getInstance().reportTrack(info.getTracks(1), info.soft_src);
                } else {
                    // isReport true lets openWebPage send the click trackers when the ad's ctop is
                    // 2.
                    openWebPage(info, clkurl, true);
                }
                break;
            case 2://下载
                // Emits state 35 and defers the download by 50 ms, the same pattern the browser
                // and deeplink paths use.
                onClickAdStateChang(35);
                Utils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toDownload(info, listener);
                    }
                }, 50);
                break;
            case 3://浏览器打开
                String clickUrl;
                // Same URL filling as clickToBrowser; see there for the lock-screen and fallback
                // rules.
                if (info.soft_src != null && info.soft_src.equals("guangdiantong") && info.clkurl != null) {
                    clickUrl = info.clkurl.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                            .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                            .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                            .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);
                } else {
                    clickUrl = info.clkurl;
                }
                reportTracker(info, 1);
                if (ConstantPool.AdType.LOCKAD.getType() == info.ad_type) {
                    info.clkurl = clickUrl;
                } else {
                    onClickAdStateChang(35);
                    Utils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.nubia.browser")) {
                                    intent.setPackage("cn.nubia.browser");
                                }
                                intent.setData(Uri.parse(clickUrl));
                                if (mContextWeak.get() == null) {
                                    Utils.getContext().startActivity(intent);
                                } else {
                                    mContextWeak.get().getApplicationContext().startActivity(intent);
                                }
                            } catch (Exception e) {
                                LogUtils.w("跳转系统浏览器 失败");
                                LogUtils.w(e);
                                if (ConstantPool.AdType.LOCKAD.getType() != info.ad_type) {
                                    openWebPage(info, clickUrl, false);
                                }
                            }
                        }
                    }, 50);

                }
                break;
            case 4://deeplink
                // toDeeplink decides on its own whether to use the link, the app store or a
                // download.
                toDeeplink(info, listener);
                break;


        }

    }


    /**
     * Tries each option in turn: an installed app (open it and report open trackers), a
     * recommend_type 3 lookup, the special source's lookup, then the app store, then the SDK
     * download. Only one branch runs per call; the two lookup branches finish asynchronously.
     */
    private void toDownload(final Ad info, final DownloadStateListener listener) {
        LogUtils.i("toDownload ad.down_x:" + info.down_x + ",ad.down_y:" + info.down_y + ",ad.up_x;" + info.up_x + ",ad.up_y:" + info.up_y);
        if (!TextUtils.isEmpty(info.bundle) && checkInstalled(info.bundle.trim(), info)) {
            // checkInstalled has already reported the click (index 1); this adds the open trackers
            // (index 5).
            ReportTrackerManager.getInstance().reportTrack(info.getTracks(5), info.soft_src);
        } else if (info.recommend_type == 3 && !info.hasreplace) {
            LogUtils.i("点击时洗包");
            // Same token filling as clickAdDownload, but __CLICK_TYPE__ is 1 on this path.
            String mUrl = info.recommend_url.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                    .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                    .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                    .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y)
                    .replace("__CLICK_TYPE__", "1").replace("__TS__", "" + System.currentTimeMillis());

            IHttpListener iHttpListener = new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        LogUtils.i("点击时洗包result:" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                parseClickRecommend(jsonObject, info);
                                info.hasreplace = true;
                                LogUtils.i("toDownload ad.dl_url:" + info.dl_url + ",ad.bundle:" + info.bundle);
                                // The app store is tried only when the reply (or the Ad) supplies
                                // a bundle. The SDK download runs only if the store was not
                                // launched.
                                if (TextUtils.isEmpty(info.bundle) || !toAppStore(info)) {
                                    executeDownload(info, listener);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
            };
            RequestUrlProcessor requestUrlProcessor = new RequestUrlProcessor(mUrl, iHttpListener);
            requestUrlProcessor.process();

        } else if (info.soft_src != null && info.soft_src.equals("guangdiantong") && info.clkurl != null && !info.hasreplace) {
            // Reached only when the recommend branch did not apply, so a recommend_type 3 ad never
            // uses this lookup.
            LogUtils.i("广点通");
            String clkurl = info.clkurl.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                    .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                    .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                    .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);
            IHttpListener iHttpListener = new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            //成功
                            int ret = jsonObject.getInt("ret");
                            // Same reply contract as in clickAdDownload: ret 0 with data.dstlink
                            // and data.clickid, or nothing happens.
                            if (ret == 0) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                String dlurl = dataObj.getString("dstlink");
                                String clickid = dataObj.getString("clickid");
                                info.dl_url = dlurl;
                                info.clickid = clickid;
                                info.hasreplace = true;
                                LogUtils.i("toDownload ad.dl_url:" + info.dl_url + ",ad.clickid:" + info.clickid);
                                if (TextUtils.isEmpty(info.bundle) || !toAppStore(info)) {
                                    executeDownload(info, listener);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            };
            RequestUrlProcessor requestUrlProcessor = new RequestUrlProcessor(clkurl, iHttpListener);
            requestUrlProcessor.process();
        } else if (TextUtils.isEmpty(info.bundle) || !toAppStore(info)) {
            executeDownload(info, listener);
        }
    }

    /**
     * Copies whichever optional fields the reply's data object carries onto the Ad. The tracker
     * arrays also replace tracker groups 2, 3 and 4, so later getTracks calls use the new URLs.
     * The raw arrays are kept on the Ad so toAppStore can write them into adJson. If any step
     * throws, fields set before it stay changed and the rest are skipped.
     */
    private void parseClickRecommend(JSONObject jsonObject, final Ad info) {
        if (jsonObject.has("data")) {
            try {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj.has("apk_url")) {
                    String apk_url = dataObj.getString("apk_url");
                    info.dl_url = apk_url;
                    LogUtils.i("parseClickRecommend apk_url:" + info.dl_url);
                }
                if (dataObj.has("package_name")) {
                    String bundle = dataObj.getString("package_name");
                    info.bundle = bundle;
                    LogUtils.i("parseClickRecommend bundle:" + info.bundle);
                }
                if (dataObj.has("dwnlst")) {
                    JSONArray dwnlst = dataObj.getJSONArray("dwnlst");
                    info.ad_dwnlst = dwnlst;
                    LogUtils.i("parseClickRecommend ad_dwnlst:" + info.ad_dwnlst.toString());
                    info.trackerGroup.remove(2);
                    info.trackerGroup.put(2, AdManager.add2List(dataObj, "dwnlst"));
                }

                if (dataObj.has("dwnltrackers")) {
                    JSONArray dwnltrackers = dataObj.getJSONArray("dwnltrackers");
                    info.ad_dwnl = dwnltrackers;
                    LogUtils.i("parseClickRecommend ad_dwnl:" + info.ad_dwnl.toString());
                    info.trackerGroup.remove(3);
                    info.trackerGroup.put(3, AdManager.add2List(dataObj, "dwnltrackers"));
                }
                if (dataObj.has("intltrackers")) {
                    JSONArray intltrackers = dataObj.getJSONArray("intltrackers");
                    info.ad_intl = intltrackers;
                    LogUtils.i("parseClickRecommend ad_intl:" + info.ad_intl.toString());
                    info.trackerGroup.remove(4);
                    info.trackerGroup.put(4, AdManager.add2List(dataObj, "intltrackers"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The application context is resolved before the delay, so the deferred work does not depend
     * on the weak reference still holding.
     */
    private void toDeeplink(final Ad info, final DownloadStateListener listener) {
        try {
            LogUtils.i("toDeeplink  start：  ");
            final Context appcontext;
            if (mContextWeak.get() == null) {
                appcontext = Utils.getContext();
            } else {
                appcontext = mContextWeak.get().getApplicationContext();
            }
            onClickAdStateChang(35);
            Utils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("toDeeplink  start ad.bundle：  " + info.bundle);
                    // The store is tried first only when a bundle is known and is_activate is 1; a
                    // successful store launch ends the click. In every other case the deep link is
                    // attempted.
                    if (TextUtils.isEmpty(info.bundle) || 1 != info.is_activate || !toAppStore(info)) {

                        LogUtils.i("toDeeplink  mContextWeak：  " + mContextWeak);
                        // The link is tried when its target package is installed, or when no
                        // package is known and the system is left to find a handler.
                        if (DownLoadManager.getInstance(mContextWeak).isAppInstalled(info.bundle) || TextUtils.isEmpty(info.bundle)) {
                            Intent deepLinkIntent;
                            try {
                                // Clearing the component and selector and adding
                                // CATEGORY_BROWSABLE means the parsed URI can reach only
                                // activities that accept browsable links through their intent
                                // filters. An explicit component named in the URI is not used.
                                deepLinkIntent = Intent.parseUri(info.clkurl, Intent.URI_INTENT_SCHEME);
                                deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                deepLinkIntent.setComponent(null);
                                deepLinkIntent.setSelector(null);
                                deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // MATCH_DEFAULT_ONLY matches what startActivity would pick for an
                                // implicit intent. A null result means no handler, and the code
                                // falls through to the store or download fallback.
                                final ResolveInfo resolveInfo = appcontext.getPackageManager().resolveActivity(deepLinkIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resolveInfo != null) {
                                    // The extras tell the opened app which slot, source, host
                                    // package and ad type produced the launch, and pass the full
                                    // ad JSON.
                                    deepLinkIntent.putExtra("isFromNubiaAd", true);
                                    deepLinkIntent.putExtra("adSlotId", info.adSlotId);
                                    deepLinkIntent.putExtra("adSource", info.soft_src);
                                    deepLinkIntent.putExtra("adInApp", Utils.getContext().getPackageName());
                                    deepLinkIntent.putExtra("adType", info.ad_type);
                                    deepLinkIntent.putExtra("adContent", info.adJson);
                                    LogUtils.i("adContent=" + info.adJson);
                                    LogUtils.i("isFromNubiaAd=true adSlotId=" + info.adSlotId + " adSource=" + info.soft_src + "  adInApp=" + Utils.getContext().getPackageName() + " adType=" + info.ad_type);
                                    appcontext.startActivity(deepLinkIntent);
                                    LogUtils.d("DeepLink 跳转成功   ：  " + info.clkurl);
                                    // Click (1) and deeplink (6) trackers are reported only after
                                    // a launch that did not throw. The return skips the download
                                    // fallback.
                                    reportTracker(info, 1);
                                    reportTracker(info, 6);
                                    return;
                                } else {
                                    LogUtils.w("DeepLink NotFound  :  " + info.clkurl);
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                LogUtils.w("resolveInfo is null, DeepLink NotFound  :  " + info.clkurl);
                            } catch (Exception e) {
                                LogUtils.w("DeepLink NotFound  :  " + info.clkurl);
                            }

                        }
                        // Reached when the link was skipped, unresolved or failed: the store is
                        // tried when a bundle is known, else the SDK download.
                        if (TextUtils.isEmpty(info.bundle) || !toAppStore(info)) {
                            executeDownload(info, listener);
                        }

                    }

                }
            }, 50);

        } catch (Exception e1) {
            LogUtils.w("DeepLink NotFound  :  " + info.clkurl);
        }
    }

    private boolean toIe(Ad info) {
        boolean flag = false;
        try {
            Uri uri;
            if (!TextUtils.isEmpty(info.dl_url)) {
                uri = Uri.parse(info.dl_url);
            } else {
                uri = Uri.parse(info.clkurl);
            }
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.nubia.browser")) {
                intent.setPackage("cn.nubia.browser");
            }
            mContextWeak.get().startActivity(intent);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * Returns true only when the fixed store package has a version code of at least 65 and the
     * launch did not throw. On false, callers fall back to the SDK download.
     */
    private boolean toAppStore(Ad info) {
        boolean isexecute = false;
        int currVersion = DownLoadManager.getInstance(mContextWeak).getVersionCode("cn.nubia.neostore");
        if (currVersion < 65) {
            return isexecute;
        }
        try {
            String packname = info.bundle;
            LogUtils.i("toDeeplink  start toAppStore start ad.dl_type:" + info.dl_type + ",packname:" + packname);
            String uriContent;
            // dl_type 2 asks the store to start downloading at once. For example, bundle
            // com.example.app builds the query id=com.example.app&startDownload=true; any other
            // dl_type uses startDownload=false.
            if (info.dl_type == 2) {
                uriContent = packname + "&startDownload=true";
            } else {
                uriContent = packname + "&startDownload=false";
            }
            LogUtils.i("toDeeplink  start toAppStore start uriContent:" + uriContent);
            Uri uri = Uri.parse("market://details?id=" + uriContent);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("cn.nubia.neostore");
            intent.putExtra("isFromNubiaAd", true);
            intent.putExtra("adSlotId", info.adSlotId);
            intent.putExtra("adSource", info.soft_src);
            intent.putExtra("adInApp", Utils.getContext().getPackageName());
            intent.putExtra("adType", info.ad_type);

            // Rewrites every object in adms with the Ad's current dl_url, hasreplace, bundle and
            // any tracker arrays from parseClickRecommend, so the store receives the replaced
            // targets. A missing adms key or unparsable adJson throws and is caught below, and the
            // method returns false without launching.
            JSONObject jsonObject = new JSONObject(info.adJson);
            if (jsonObject != null) {
                JSONArray adms = jsonObject.getJSONArray("adms");
                if (adms != null) {
                    for (int i = 0; i < adms.length(); i++) {
                        JSONObject opt = adms.optJSONObject(i);
                        if (opt != null) {
                            opt.put("dl_url", info.dl_url);
                            opt.put("hasreplace", info.hasreplace);
                            opt.put("bundle", info.bundle);
                            if (info.ad_dwnlst != null) {//2
                                opt.remove("dwnlst");
                                opt.put("dwnlst", info.ad_dwnlst);
                                JSONArray ad_dwnlst = opt.getJSONArray("dwnlst");
                                LogUtils.i("toDeeplink  start toAppStore start opt ad_dwnlst:" + ad_dwnlst);
                                LogUtils.i("toDeeplink  start toAppStore start ad.ad_dwnlst:" + info.ad_dwnlst);
                            }
                            if (info.ad_dwnl != null) {//3
                                opt.remove("dwnltrackers");
                                opt.put("dwnltrackers", info.ad_dwnl);
                                JSONArray ad_dwnltrackers = opt.getJSONArray("dwnltrackers");
                                LogUtils.i("toDeeplink  start toAppStore start opt ad_dwnltrackers:" + ad_dwnltrackers);
                                LogUtils.i("toDeeplink  start toAppStore start ad.ad_dwnl:" + info.ad_dwnl);

                            }
                            if (info.ad_intl != null) {//4
                                opt.remove("intltrackers");
                                opt.put("intltrackers", info.ad_intl);
                                JSONArray ad_intl = opt.getJSONArray("intltrackers");
                                LogUtils.i("toDeeplink  start toAppStore start opt ad_intl:" + ad_intl);
                                LogUtils.i("toDeeplink  start toAppStore start ad.ad_intl:" + info.ad_intl);
                            }
                        }
                    }
                    // The rewritten JSON replaces adJson on the Ad itself, so later launches for
                    // this Ad carry the updated fields.
                    info.adJson = jsonObject.toString();
                }
            }
            // Puts the clickid from the special source's reply in place of each __CLICK_ID__ token
            // before the JSON is attached to the intent.
            info.adJson = info.adJson.replaceAll("__CLICK_ID__", info.clickid);
            intent.putExtra("adContent", info.adJson);
            LogUtils.i("clickid:=" + info.clickid);
            LogUtils.i("isFromNubiaAd=true adSlotId=" + info.adSlotId + " adSource=" + info.soft_src + "  adInApp=" + Utils.getContext().getPackageName() + " adType=" + info.ad_type);
            LogUtils.i("adContent=" + info.adJson);
            if (mContextWeak.get() == null) {
                Utils.getContext().startActivity(intent);
            } else {
                mContextWeak.get().getApplicationContext().startActivity(intent);
            }
            // Set only after startActivity returns, so a launch that throws leaves the result
            // false and reports nothing.
            isexecute = true;
            LogUtils.i("toDeeplink  start toAppStore end ");
            // Goes through reportTracker, so the click is reported at most once per Ad even if the
            // deeplink path reported too.
            reportTracker(info, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isexecute;

    }

    /**
     * Returns without showing anything when the weak Context is gone, because BrowserDialog needs
     * it.
     */
    private void openWebPage(Ad info, String click_url, boolean isReport) {
        if (mContextWeak.get() == null) {
            return;
        }
        if (!"SSP_SDK".equalsIgnoreCase("SSP_SDK")) {
            return;
        }
        // For ctop 2 the click trackers go out here, once, and only for callers that pass
        // isReport. Setting isSubmitClkTrk makes a later reportTracker(info, 1) skip its click
        // report.
        if (info.ctop == 2 && !info.isSubmitClkTrk && isReport) {
            LogUtils.i("web 页加载完毕   页面加载完毕之后发送点击监播");
            info.isSubmitClkTrk = true;
            ReportTrackerManager.getInstance().reportTrack(info.getTracks(1), info.soft_src);
        }
        // Each call builds a fresh dialog wired to the current click and share listeners.
        final BrowserDialog browserPag = new BrowserDialog(mContextWeak, info);
        browserPag.setWebPagListener(clickListener);
        browserPag.setonShareClickListener(adShareClickListener);
        browserPag.load(click_url, false);
    }


    /**
     * checkDownload may show a dialog, so for an Activity context it is posted to the main thread.
     * For other contexts, splash ads or if posting throws, it runs on the calling thread.
     */
    private void executeDownload(final Ad info, final DownloadStateListener listener) {
        if (info.ad_type != ConstantPool.AdType.SPLASH.getType()) {
            try {
                if (mContextWeak.get() instanceof Activity) {
                    Utils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            checkDownload(info, listener);
                        }
                    });
                } else {
                    checkDownload(info, listener);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                checkDownload(info, listener);
            }
        } else {
            checkDownload(info, listener);
        }
    }

    private void openDownloadDialog(final Ad info, final DownloadStateListener listener) {
        if (mContextWeak.get() == null) {
            return;
        }
        final DownloadDialog downloadDialog = new DownloadDialog(mContextWeak.get());
        String apkName = Utils.getApkName(info.dl_url);
        if (!TextUtils.isEmpty(apkName) && apkName.length() >= 17) {
            apkName = apkName.substring(0, 16);
        }

        String fileName = apkName;
        if (!TextUtils.isEmpty(apkName) && !apkName.endsWith(".apk")) {
            fileName = apkName + ".apk";
        }
        downloadDialog.setMessage(fileName);
        downloadDialog.setNoOnclickListener("取消", new DownloadDialog.NoOnclickListener() {
            @Override
            public void onNoClick() {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                onClickAdStateChang(33);

            }
        });
        downloadDialog.setYesOnclickListener("确定", new DownloadDialog.YesOnclickListener() {
            @Override
            public void onYesClick(String content) {
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    if (mContextWeak.get() != null) {
                        Toast.makeText(mContextWeak.get(), "文件名不能为空", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!Utils.isValidityFileName(content)) {
                        if (mContextWeak.get() != null) {
                            Toast.makeText(mContextWeak.get(), "文件名不能含有非法字符", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                        if (!content.endsWith(".apk")) {
                            info.downloadName = content + ".apk";
                        } else {
                            info.downloadName = content;
                        }
                        checkDownload(info, listener);
                    }
                }
            }
        });
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickAdStateChang(33);
            }
        });
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
            Window window = downloadDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setBackgroundDrawableResource(android.R.color.white);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    /**
     * Asks for confirmation only when the context is an Activity, the network type is not 2 and
     * the dwlconfirm preference (default true) is on; otherwise it downloads at once. The method
     * returns right after showing the dialog: only the confirm button starts the download.
     */
    private void checkDownload(final Ad info, final DownloadStateListener listener) {
        if (mContextWeak.get() instanceof Activity && NetworkUtils.getNetworkType() != 2 && Utils.getSp().getBoolean("dwlconfirm", true)) {
            // Read again because the weak reference can clear between the instanceof test and
            // here.
            if (mContextWeak.get() == null) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(mContextWeak.get())
                    .setTitle("提示")
                    .setMessage("是否在非wifi环境下载？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing by button or by back both emit 33, so the listener sees
                            // one cancel state either way.
                            onClickAdStateChang(33);
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Emits 34 before the download begins, so the listener sees the
                            // confirm before any download states from createDownloadItem.
                            onClickAdStateChang(34);
                            downLoadApp(info, listener);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onClickAdStateChang(33);
                        }
                    })
                    .create();
            if (alertDialog != null) {
                if ("SSP_SDK".equals("ASDK")) {//在aSdk  添加悬浮窗权限
                    if (!(mContextWeak.get() instanceof Activity)) {
                        Window window = alertDialog.getWindow();
                        if (window != null) {
                            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                    }
                }
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                // Emits 32 once the dialog is shown; 33 or 34 follows from the user's choice.
                onClickAdStateChang(32);
            }
        } else {
            downLoadApp(info, listener);
        }
    }

    /**
     * Returns true whenever the package is installed, even if openApp fails, so callers treat the
     * click as handled and do not download. The click is reported (index 1, de-duplicated) before
     * the app is opened.
     */
    private boolean checkInstalled(String bundle, Ad info) {
        boolean isInstalled = false;
        if (mContextWeak.get() != null && DownLoadManager.getInstance(mContextWeak).isAppInstalled(bundle)) {
            reportTracker(info, 1);
            // 启动安装应用
            boolean flag = DownLoadManager.getInstance(mContextWeak).openApp(bundle, -1);
            if (flag) {
                LogUtils.i("打开 已安装 app--->" + bundle);
            }
            isInstalled = true;
        }

        return isInstalled;
    }
    /**
     * Builds the downloader's work item from the Ad's current values, so it must run after any
     * rewriting of dl_url, bundle and tracker groups. The item's listener forwards progress as
     * click states and on to the caller's listener.
     */
    private DownloadItem createDownloadItem(Ad adInfo, final DownloadStateListener listener) {
        DownloadItem item = new DownloadItem();
        if (!TextUtils.isEmpty(adInfo.app_name)) {
            item.setName(adInfo.app_name);
        } else {
            // Without app_name, the name is the MD5 of dl_url cut to its first 16 characters; a
            // 32-character hex digest, for example, keeps only its first half.
            String name = KeyUtil.getMD5(adInfo.dl_url);
            if (!TextUtils.isEmpty(name) && name.length() >= 17) {
                name = name.substring(0, 16);
            }
            item.setName(name);
        }
        item.setDownLoadUrl(adInfo.dl_url);
        item.setDeepLink(adInfo.clkurl);
        item.setDownloadName(adInfo.downloadName);

        // Each tracker group becomes one string in Arrays.toString form, for example "[u1, u2]".
        // Groups 3, 4, 5, 2 and 6 map to downloaded, installed, opened, download-start and
        // deeplink trackers.
        item.setDownloadedTracker(Arrays.toString(adInfo.getTracks(3).toArray()));
        item.setInstalledTracker(Arrays.toString(adInfo.getTracks(4).toArray()));
        item.setOpenTracker(Arrays.toString(adInfo.getTracks(5).toArray()));
        item.setStartDownloadTracker(Arrays.toString(adInfo.getTracks(2).toArray()));
        item.setDeepLinkTracker(Arrays.toString(adInfo.getTracks(6).toArray()));
        item.setAdDownLoadListener(adInfo.adDownLoadListener);
        item.setReqId(adInfo.request_id);
        // The special source and adhub are marked on the item so the downloader can tell them
        // apart; other sources set neither field.
        if (adInfo.soft_src != null && adInfo.soft_src.equals("guangdiantong")) {
            item.setGuangdiantong(true);
        } else if (adInfo.soft_src != null && adInfo.soft_src.equals("adhub")) {
            item.setSoftSrc(adInfo.soft_src);
        }
        // For ctop 4 the click trackers go with the item, while ctop 3 reports them in downLoadApp
        // and ctop 2 in openWebPage.
        if (adInfo.ctop == 4) {
            item.setClickTracker(Arrays.toString(adInfo.getTracks(1).toArray()));
        }
        // Maps download events to states 16 to 20 and forwards them to the caller's listener when
        // one is given. onOpened only emits its state and is not forwarded.
        item.setListener(new DownloadStateListener() {

            @Override
            public void onDownloadStart(DownloadItem item) {
                onClickAdStateChang(16);
                if (listener != null) {
                    listener.onDownloadStart(item);
                }
            }

            @Override
            public void onDownloaded(DownloadItem item) {
                onClickAdStateChang(17);
                if (listener != null) {
                    listener.onDownloaded(item);
                }
            }

            @Override
            public void onDownloadError(DownloadItem item, int errorCode, String msg) {
                onClickAdStateChang(18);
                if (listener != null) {
                    listener.onDownloadError(item, errorCode, msg);
                }
            }

            @Override
            public void onInstalled(DownloadItem item) {
                onClickAdStateChang(19);
                if (listener != null) {
                    listener.onInstalled(item);
                }
            }

            @Override
            public void onOpened(DownloadItem item) {
                onClickAdStateChang(20);
            }

        });
        return item;
    }

    /**
     * Reads the field once into a local, so a concurrent setClickAdListener(null) between the
     * check and the call cannot cause a null dereference.
     */
    private void onClickAdStateChang(int clickAdState) {
        ClickAdStateChangListener listener = clickListener;
        if (listener != null) {
            listener.onClickAdStateChang(clickAdState);
        }
    }

    /**
     * For ctop 3 the click is reported when the download starts. downloadWithShow receives a new
     * DownloadItem on every call.
     */
    private void downLoadApp(final Ad info, DownloadStateListener listener) {
        if (info.ctop == 3) {
            reportTracker(info, 1);
        }
        DownLoadManager.getInstance(mContextWeak).downloadWithShow(createDownloadItem(info, listener));
    }


    @Override
    public synchronized void reportTracker(final Ad info, int index) {
        if (info == null) {
            return;
        }
        switch (index) {
            case 0:
                if (!info.isSubDisTrk) {
                    info.isSubDisTrk = true;
                    LogUtils.i("广告展示:" + LogUtils.formatDate(System.currentTimeMillis()));
                } else {
                    return;
                }
                break;
            case 1:
                if (!info.isSubmitClkTrk) {
                    info.isSubmitClkTrk = true;
                    LogUtils.i("广告点击:" + LogUtils.formatDate(System.currentTimeMillis()));
                } else {
                    return;
                }
                break;
        }
        ReportTrackerManager.getInstance().reportTrack(index, trackerListener, info.getTracks(index), info.soft_src);
    }

    @Override
    public synchronized boolean isViewCovered(View view, float shieldRate) {
        String currentThreadName = Thread.currentThread().getName();
        if (!"main".equals(currentThreadName)) {
            return true;
        }

        try {
            // Clamps shieldRate into 0 to 1, so -0.5 acts as 0 and 1.5 as 1.
            if (shieldRate < 0) {
                shieldRate = 0;
            } else if (shieldRate > 1) {
                shieldRate = 1;
            }

            float adViewAreaSize = view.getMeasuredHeight() * view.getMeasuredWidth();

            View currentView = view;
            final Rect currentViewRect = new Rect();
            boolean onScreenVisible = currentView.getGlobalVisibleRect(currentViewRect);

            LogUtils.i("currentViewRect:" + currentViewRect.toShortString());
            LogUtils.i("onScreenVisible:" + onScreenVisible);
            if (!onScreenVisible) {
                return true;
            }
            LogUtils.i("currentViewRect.bottom:" + currentViewRect.bottom + ",currentViewRect.top:" + currentViewRect.top);
            LogUtils.i("currentViewRect.right:" + currentViewRect.right + ",currentViewRect.left:" + currentViewRect.left);
            float visibleArea = (currentViewRect.bottom - currentViewRect.top) * (currentViewRect.right - currentViewRect.left);

            LogUtils.i("visibleArea:" + visibleArea + ",adViewArea:" + adViewAreaSize + ",shieldRate:" + shieldRate);
            // Worked case: a 1000x200 view has area 200000. If only a 1000x100 rect is visible,
            // 100000 / 200000 = 0.5, which is below a shieldRate of 0.6, so the view counts as
            // covered.
            if (visibleArea / adViewAreaSize < shieldRate) {
                return true;
            }
            // Walks up one ancestor at a time. At each level only siblings after the current child
            // are checked, since in default drawing order those draw on top of it.
            while (currentView.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) currentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }

                // If the current view is not found among the children, start stays 0 and every
                // child at that level is checked.
                int start = 0;
                for (int i = 0; i < currentParent.getChildCount(); i++) {
                    if (currentParent.getChildAt(i) == currentView) {
                        start = i + 1;
                        break;
                    }
                }

                for (int i = start; i < currentParent.getChildCount(); i++) {
                    Rect viewRect = new Rect();
                    view.getGlobalVisibleRect(viewRect);
                    View otherView = currentParent.getChildAt(i);
                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);

                    LogUtils.i("viewRect:" + viewRect.toShortString());
                    LogUtils.i("otherViewRect:" + otherViewRect.toShortString());

                    if (otherView.getVisibility() == View.VISIBLE) {
                        if (Rect.intersects(viewRect, otherViewRect)) {
                            // Only siblings with a background or that are clickable count as
                            // blocking, since a transparent, non-clickable sibling is treated as
                            // not hiding the ad.
                            if (otherView.getBackground() != null || otherView.isClickable()) {
                                float mixArea = 0;
                                int left = Math.max(viewRect.left, otherViewRect.left);
                                int top = Math.max(viewRect.top, otherViewRect.top);
                                int right = Math.min(viewRect.right, otherViewRect.right);
                                int bottom = Math.min(viewRect.bottom, otherViewRect.bottom);
                                // The overlap is the intersection of the two rects and stays 0
                                // when they only touch at an edge. For example, view (0,0,100,100)
                                // and sibling (50,50,150,150) share 50x50 = 2500.
                                if (left < right && top < bottom) {
                                    mixArea = (right - left) * (bottom - top);
                                }
                                float mixRate = mixArea / adViewAreaSize;
                                if (mixRate > shieldRate) {
                                    return true;
                                }
                            }
                        }
                    }

                }
                // Moves up so the next pass compares the parent with its own later siblings.
                currentView = currentParent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void loadImage(View imageView, String url) {

        // Passes null as the third argument, so the caller gets no callback from this load.
        ImageLoader.load(imageView, url, null);
    }

    @Override
    public IAdInnerView getAdInnerView(Context context, int w, int h) {
        // Builds a new AdInnerView on every call with the given context and size; nothing is
        // cached.
        return new AdInnerView(context, w, h);
    }

}
