/*
 * Fetches, caches and serves one lock-screen ad, handing it to the host as a LockScreenResponse.
 * requestAd is the entry point: on its first call it reuses the ad cached in RequestAdManager if
 * that ad is still valid; otherwise it checks the network mode and the saved request interval
 * before asking the base class to fetch. Fetched ads arrive in onNativeAdReach, which keeps the
 * first ad with mix content and passes it, with its image, to the listener. adShow reports an
 * impression and, once the cache period has passed, asks the server whether to keep the ad,
 * clearing it and fetching again if not. The cached Ad, mNetType, requestTime and mCheckTime live
 * on the RequestAdManager singleton and are shared by every instance.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.request.ad.RequestAdFlagProcessor;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.core.view.imageloader.LockScrImgLoader;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.LockScreenAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 锁屏广告
 */
public final class LockScreenAd extends AbsNormalAd {

    /**
     * Set on the first requestAd call, so the cache-reuse shortcut runs once per instance; later
     * calls go straight to the network and interval checks.
     */
    private boolean mIsInit = false;
    private Context mAppcontext;
    /**
     * Filled lazily by getScreenSize and passed to each fetch.
     */
    private int[] mScreenSize = null;
    private LockScreenAdListener mLockScreenAdListener;
    private String mAdSlotId;
    /**
     * Wrapper around the current ad; set by onNativeAdReach or built lazily in getAd, and set back
     * to null by clearCache or when getAd finds no image file on disk.
     */
    LockScreenResponse mParseData;

    public LockScreenAd(Activity activity, String adSlotId) {
        super(activity, adSlotId, ConstantPool.AdType.LOCKAD, "");
        mAdSlotId = adSlotId;
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected AbsAdView createAdView(Context context) {
        return null;
    }

    @Override
    protected void onAdClose(int reason) {

    }

    @Override
    protected void reqAdSuccess() {

    }


    /**
     * parseData picks the first ad with mix content, and the listener then gets the wrapper, the
     * bitmap from loadImage (which may be null) and true; if no ad qualifies, the listener is not
     * called.
     */
    @Override
    public void onNativeAdReach(List<Ad> ads) {
        LogUtils.i("---request Lockscreen Ad getClassLoader:");
        mParseData = parseData(ads);

        if (mParseData == null) {
            LogUtils.i("---request Lockscreen Ad mParseData is null");
        } else {
            Bitmap bitmap = mParseData.loadImage();

            if (mParseData != null && mLockScreenAdListener != null) {
                mLockScreenAdListener.onAdReach(mParseData, bitmap, true);
            }
        }
    }

    /**
     * An empty array is treated like null and recomputed, so the size is fetched at most once per
     * instance once it is non-empty.
     */
    private int[] getScreenSize() {
        if (null == mScreenSize || mScreenSize.length == 0) {
            mScreenSize = Utils.getScreenSize(false);
        }
        return mScreenSize;
    }

    @Override
    public void onAdError(String msg, int code) {
        super.onAdError(msg, code);
    }

    /**
     * Mode 0 from RequestAdManager.mNetType (set through setNetType) blocks every request; any
     * other mode is passed with the context to NetworkUtils.isRequstByMobile, whose result
     * decides. Falls back to Utils.getContext when setContext was never called.
     */
    private boolean checkNet() {
        int is_cache = RequestAdManager.getInstance().mNetType;
        LogUtils.i("---request checkNet netType:" + is_cache);
        boolean isRequest = false;
        if (is_cache == 0) {
        } else {
            if (mAppcontext == null) {
                if (Utils.getContext() != null) {
                    mAppcontext = Utils.getContext();
                }
            }
            isRequest = NetworkUtils.isRequstByMobile(is_cache, mAppcontext);
            LogUtils.i("---request checkNet isRequest:" + isRequest);
        }
        return isRequest;
    }

    /**
     * 请求接口
     */
    public void requestAd(LockScreenAdListener listener) {
        LogUtils.i("---request Lockscreen Ad getClassLoader:" + this.getClass().getClassLoader());
        // The listener is replaced on every call, so only the latest caller receives onAdReach.
        mLockScreenAdListener = listener;
        LogUtils.i("---request Lockscreen Ad mIsInit:" + mIsInit);

        // Serves the cached ad without a network call when it is still valid: end_time 0 with
        // req_time on today's date, or end_time later than now. For example, end_time 0 with
        // req_time yesterday falls through to the checks below.
        if (!mIsInit) {
            mIsInit = true;

            mAd = RequestAdManager.getInstance().getAd();

            if (mAd != null && mAd.end_time == 0) {
                boolean is = SystemUtils.isSameDayOfMillis(System.currentTimeMillis(), mAd.req_time);
                if (is) {
                    // Resetting requestTime makes the interval check count from this cache hit, so
                    // a call shortly after it will not fetch.
                    RequestAdManager.getInstance().requestTime = System.currentTimeMillis();
                    LogUtils.i("---mIsInit request Lockscreen Ad cache mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
                    List<Ad> ads = new ArrayList<Ad>();
                    ads.add(mAd);
                    onNativeAdReach(ads);
                    return;
                }
            } else if (mAd != null && mAd.end_time > System.currentTimeMillis()) {
                RequestAdManager.getInstance().requestTime = System.currentTimeMillis();
                LogUtils.i("---mIsInit request Lockscreen Ad cache mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
                List<Ad> ads = new ArrayList<Ad>();
                ads.add(mAd);
                onNativeAdReach(ads);
                return;
            }
        }

        // When checkNet is false the method ends here and the listener is never called.
        boolean flag = checkNet();

        if (!flag) {
            LogUtils.i("---requestAd checkNet only wifi:");
        } else {
            // Minimum gap in milliseconds between fetches, read from shared preferences; the
            // default 0 lets every call fetch.
            int time = Utils.getSp().getInt("sp_request_interval", 0);

            LogUtils.i("---request Lockscreen Ad time:" + time + ",requestTime:" + RequestAdManager.getInstance().requestTime);

            // Example: with an interval of 60000 and a last request 30000 ms ago, the else branch
            // runs; at 60000 ms or more a new fetch starts.
            if ((System.currentTimeMillis() - RequestAdManager.getInstance().requestTime) >= time) {
                LogUtils.i("---request Lockscreen Ad net by time");
                requestAd(getScreenSize());
            } else {
                // Inside the interval, a valid cached ad is only logged (the listener is not
                // called), an expired one still triggers a fetch, and no cached ad means nothing
                // happens.
                mAd = RequestAdManager.getInstance().getAd();

                LogUtils.i("---request Lockscreen Ad:" + mAd);

                if (mAd != null && (mAd.end_time > System.currentTimeMillis()
                        || (mAd.end_time == 0 && SystemUtils.isSameDayOfMillis(System.currentTimeMillis(), mAd.req_time)))) {
                    LogUtils.i("---request Lockscreen Ad cache mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
                } else if (mAd != null && mAd.end_time <= System.currentTimeMillis()) {
                    LogUtils.i("---request Lockscreen Ad net by ad out time mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
                    requestAd(getScreenSize());
                }
            }
        }
    }

    /**
     * 广告点击后转移
     */
    public void handleClick(View view) {
        // Does nothing until mAd has been set by requestAd, parseData or getAd; the flag is reset
        // before each click goes to mAdController.
        if (mAd != null) {
            LogUtils.i("---handleClick");
            mAd.isSubmitClkTrk = false;
            mAdController.clickAd(mAd);
        }
    }

    public void subClick(View view) {

    }

    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        if (context != null) {
            // Keeps the application context rather than the one passed in, for later use by
            // checkNet.
            mAppcontext = context.getApplicationContext();
        }
    }

    /**
     * 设置网络
     */
    public void setNetType(int netType) {
        LogUtils.i("--- Lockscreen setNetType:" + netType);
        // Stored on the RequestAdManager singleton, so the mode applies to every LockScreenAd
        // instance.
        RequestAdManager.getInstance().mNetType = netType;
    }

    /**
     * 广告曝光
     */
    public void adShow() {
        LogUtils.i("---adShow Lockscreen Ad getClassLoader:" + this.getClass().getClassLoader());

        // Falls back to the shared cached ad when this instance has none.
        if (mAd == null) {
            mAd = RequestAdManager.getInstance().getAd();
        }

        if (mAd == null) {
            LogUtils.i("---adShow request Lockscreen Ad net");
        } else {

            // A fresh request id is set on the ad before each impression report.
            String reqid = SystemUtils.getReqId();
            mAd.reqid = reqid;

            mAd.isSubDisTrk = false;
            mAdController.reportTracker(mAd, 0);

            LogUtils.i("---adShow mAd.mCheckTime:" + RequestAdManager.getInstance().mCheckTime + ",curtime:" + System.currentTimeMillis() + ",mAd.cache_time:" + mAd.cache_time);

            boolean flag = checkNet();

            if (!flag) {
                LogUtils.i("---adShow checkNet only wifi:");
            } else {
                //当缓存时间已到
                if (System.currentTimeMillis() - RequestAdManager.getInstance().mCheckTime > mAd.cache_time && mAd.is_cache == 1) {
                    // Revalidation happens only for ads with is_cache 1, and only once more than
                    // cache_time ms have passed since mCheckTime. Example: with cache_time 600000,
                    // a check 700000 ms ago sends the request, while one 500000 ms ago does not.
                    try {
                        // The body carries the stored request id, the app id, this slot id, a
                        // fixed imp_id of "1" and the ad's campaign id.
                        JSONObject reqjson = new JSONObject();
                        String requestid = Utils.getSp().getString("sp_request_id", "");
                        reqjson.put("request_id", requestid);
                        reqjson.put("app_id", Config.mAppId);
                        reqjson.put("adslot_id", mAdSlotId);
                        reqjson.put("imp_id", "1");
                        reqjson.put("campaign_id", mAd.campaign_id);
                        String reqParam = reqjson.toString();
                        LogUtils.i("---adShow reqParam:" + reqParam);


                        // mCheckTime is updated before parsing, so the next check waits a full
                        // cache_time even if the result cannot be parsed. A response without a
                        // flag field counts as true and keeps the ad.
                        RequestAdFlagProcessor processor = new RequestAdFlagProcessor(new IHttpListener() {
                            @Override
                            public void onReceive(String result) {
                                //当接口回掉时，则设置cache时间
                                RequestAdManager.getInstance().mCheckTime = System.currentTimeMillis();
                                LogUtils.i("---adShow RequestAdFlagProcessor result:" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    boolean tmpflag = true;
                                    if (jsonObject.has("flag")) {
                                        tmpflag = jsonObject.getBoolean("flag");
                                    }

                                    // On false, the listener gets the old wrapper with a null
                                    // bitmap and false, the image file is deleted, the cache is
                                    // cleared and a new fetch starts.
                                    if (!tmpflag) {
                                        LogUtils.i("---request Lockscreen Ad net");

                                        if (mLockScreenAdListener != null) {
                                            mLockScreenAdListener.onAdReach(mParseData, null, false);
                                        }
                                        if (mParseData != null) {
                                            File file = new File(mParseData.getImgPath());

                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }

                                        // Clearing first removes the ad from RequestAdManager, so
                                        // getAd and requestAd cannot serve it while the new fetch
                                        // is pending.
                                        clearCache();
                                        requestAd(getScreenSize());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, reqParam);
                        // Exceptions from building the JSON or from process() are caught and
                        // printed, so a failed check leaves the ad in place.
                        processor.process();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Drops the ad here and in RequestAdManager, both through setAd(null) and through deleteAd.
     */
    private void clearCache() {
        mParseData = null;
        mAd = null;
        RequestAdManager.getInstance().setAd(null);
        RequestAdManager.getInstance().deleteAd();
    }

    /**
     * 获取数据对象
     */
    public LockScreenResponse getAd() {
        // Returns the wrapper only if its image file exists and the ad is still valid, and null
        // otherwise. The wrapper is built from mAd or from the RequestAdManager cache when none
        // exists yet.
        LogUtils.i("---getAd");

        if (mParseData == null) {
            if (mAd != null) {
                LogUtils.i("---getAd mAd not null");
                mParseData = new LockScreenResponse(mAd);
            } else {
                LogUtils.i("---getAd mAd is null");

                mAd = RequestAdManager.getInstance().getAd();

                if (mAd != null) {
                    LogUtils.i("---getAd mAd cache not null");
                    mParseData = new LockScreenResponse(mAd);
                }
            }

            if (mParseData != null) {
                // Image directory plus the MD5 of the image URL plus ".0", the same name loadImage
                // records.
                String path = FileUtils.getImgPath() + KeyUtil.getMD5(mParseData.getImgUrl()) + ".0";

                if (TextUtils.isEmpty(path)) {
                    LogUtils.i("---getAd mAd path is null");
                    return null;
                }

                File file = new File(path);

                if (file != null && file.exists()) {
                    mParseData.setImgPath(path);
                } else {
                    LogUtils.i("---getAd mAd file is not exists");
                    // Clearing here makes the next getAd rebuild the wrapper and check the file
                    // again.
                    mParseData = null;
                    return null;
                }

            }
        }

        // Same validity rule as requestAd. An expired wrapper is kept in mParseData; only the
        // return value is null.
        if (mParseData != null) {
            if (mParseData.getmAdInfo() != null && mParseData.getmAdInfo().end_time == 0) {
                boolean is = SystemUtils.isSameDayOfMillis(System.currentTimeMillis(), mParseData.getmAdInfo().req_time);
                if (is) {
                    return mParseData;
                } else {
                    LogUtils.i("---ad is end time not same day");
                    return null;
                }
            } else if (mParseData.getmAdInfo() != null && mParseData.getmAdInfo().end_time > System.currentTimeMillis()) {
                return mParseData;
            } else {
                LogUtils.i("---ad is end time ");
                return null;
            }
        }

        return mParseData;
    }

    /**
     * 解析数据，并拼装结果显示到sdk中
     */
    private LockScreenResponse parseData(List<Ad> data) {
        // Takes the first non-null ad with mix content, makes it current here and in
        // RequestAdManager, and ignores the rest. Returns null when none qualify, leaving mAd and
        // the cache unchanged.
        Iterator<Ad> iterator = data.iterator();
        LockScreenResponse result = null;

        while (iterator.hasNext()) {
            Ad adInfo = iterator.next();
            if (adInfo != null && adInfo.mix != null) {
                mAd = adInfo;
                RequestAdManager.getInstance().setAd(adInfo);
                result = new LockScreenResponse(adInfo);
                break;
            }
        }
        return result;
    }

    /**
     * 锁屏广告数据
     */
    public class LockScreenResponse {

        /**
         * imgPath stays empty until loadImage gets a bitmap or getAd finds the cached file.
         */
        private Ad mAdInfo;
        private String imgPath = "";

        LockScreenResponse(Ad info) {
            this.mAdInfo = info;
        }

        public Ad getmAdInfo() {
            return mAdInfo;
        }

        /**
         * 获取标题
         *
         * @return 图片名称
         */
        public String getTitle() {
            // Empty string when the ad or its mix is missing.
            String title = "";
            if (mAdInfo != null && mAdInfo.mix != null) {
                title = mAdInfo.mix.title;
            }
            return title;
        }

        /**
         * 获取摘要
         *
         * @return 图片描述
         */
        public String getSubTitle() {
            String subTitle = "";
            if (mAdInfo != null && mAdInfo.mix != null) {
                subTitle = mAdInfo.mix.sub_title;
            }
            return subTitle;
        }

        /**
         * 获取点击的url
         */
        public String getClickUrl() {
            String clickUrl = "";
            if (mAdInfo != null) {
                if (!TextUtils.isEmpty(mAdInfo.clkurl)) {
                    clickUrl = mAdInfo.clkurl;
                } else if (mAdInfo.interaction_type == 2) {

                    String url = "";
                    String packname = mAdInfo.bundle;
                    LogUtils.i("getClickUrl  start toAppStore start ad.dl_type:" + mAdInfo.dl_type);

                    if (mAdInfo.dl_type == 2) {
                        url = packname + "&startDownload=true";
                    } else {
                        url = packname + "&startDownload=false";
                    }

                    clickUrl = "market://details?id=" + url;

                } else {
                    clickUrl = mAdInfo.clkurl;
                }
            }

            return clickUrl;
        }

        /**
         * 交互方式
         */
        public int getInteractionType() {

            return mAdInfo != null ? mAdInfo.interaction_type : 0;
		
        }

        /**
         * 获取广告类型，是广告还是推广
         */
        public String getSource() {
            // ad_identify 2 and 3 map to the two label strings; any other value gives an empty
            // string.
            String source = "";
            if (mAdInfo.ad_identify == 2) {
                source = "广告";
            } else if (mAdInfo.ad_identify == 3) {
                source = "推广";
            }
            return source;
        }

        /**
         * 获取广告类型
         */
        public int getType() {
            // ad_type is returned only when mix is present, otherwise 0.
            int type = 0;
            if (mAdInfo != null && mAdInfo.mix != null) {
                type = mAdInfo.ad_type;
            }
            return type;
        }

        public int getW() {
            return mAdInfo != null ? mAdInfo.w : 0;
        }

        public int getH() {
            return mAdInfo != null ? mAdInfo.h : 0;
        }

        public String getRequestId() {
            // Reads the shared stored request id rather than a value from this ad, so every
            // wrapper returns the same id.
            String requestid = Utils.getSp().getString("sp_request_id", "");
            return requestid;
        }

        public String getImgUrl() {
            String imgUrl = "";
            imgUrl = mAdInfo.mix.imgurl;

            // A null image URL becomes an empty string.
            if (imgUrl == null) {
                imgUrl = "";
            }

            return imgUrl;
        }

        public String getImgPath() {

            return imgPath;
        }

        public void setImgPath(String imgPath) {

            this.imgPath = imgPath;
        }

        /**
         * The path is recorded only when LockScrImgLoader returns a bitmap; getAd later rebuilds
         * the same path to check that the file exists.
         */
        public Bitmap loadImage() {
            Bitmap bitmap = null;
            String url = "";
            if (mAdInfo != null && mAdInfo.mix != null) {
                url = mAdInfo.mix.imgurl;
                if (!TextUtils.isEmpty(url)) {
                    bitmap = LockScrImgLoader.getBitmap(url);
                    if (bitmap != null)
                        imgPath = FileUtils.getImgPath() + KeyUtil.getMD5(url) + ".0";
                }
            }

            return bitmap;
        }
    }

    /**
     * Generic callback that turns data of type D into a result of type T.
     */
    public interface BindDataProxy<T, D> {
        public T BindData(D data);
    }
}
