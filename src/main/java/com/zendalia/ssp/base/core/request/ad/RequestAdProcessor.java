package com.zendalia.ssp.base.core.request.ad;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one ad request: stamps request and return times on the shared ErrorInfo, picks one ad
 * from the response, checks it for timeout and type match, then hands the result to the listener.
 */
public class RequestAdProcessor extends AbsNetProcessor {

    private AdStateChangListener mListener;

    private AdParameter mAdParameter;

    private ErrorInfo mErrorInfo;

    RequestAdProcessor(AdParameter mAdParameter, ErrorInfo errorInfo, AdStateChangListener listener) {
        this.mListener = listener;
        this.mAdParameter = mAdParameter;
        this.mErrorInfo = errorInfo;
    }


    @Override
    public void onAdStatusChange(int type) {

        LogUtils.i("type:" + type);
        if (mListener != null) {
            long curTime = System.currentTimeMillis();
            // Type 0 marks the start of the request. process() also sets requestTime after
            // super.process() returns, and the timeout check uses whichever write comes last. This
            // stamp is taken only when a listener is set.
            if (type == 0) { //代表已经开始请求
                mErrorInfo.requestTime = curTime;
            }
            mListener.onAdStatusChange(type);

        }
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        // returnTime is stamped before failing, so the error record keeps the round-trip time.
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdLoadFailed(eroMsg, eroCode, "");

    }

    @Override
    public void onDataReceived(HttpResult mResult) throws Exception {
        mErrorInfo.returnTime = System.currentTimeMillis();
        // When getBeanFromJson returns null, no callback is made here. Business errors have
        // already been reported from inside it.
        ArrayList<Ad> adms = getBeanFromJson(mResult.getString());
        if (adms != null) {
            if (!adms.isEmpty()) {
                Ad ad = null;
                Ad videoAd = null;
                Ad noVideoAd = null;
                // videoAd keeps the latest splash ad with creative_type 6 and noVideoAd the first
                // other ad. The loop stops once both are set, e.g. [A, B6, C6] gives videoAd B6
                // and noVideoAd A.
                for (Ad temp : adms) {
                    if (temp.creative_type == Ad.CRE_TYPE_VIDEO && temp.ad_type == ConstantPool.AdType.SPLASH.getType()) {
                        videoAd = temp;
                    } else {
                        if (noVideoAd == null) {
                            noVideoAd = temp;
                        }
                    }
                    if (noVideoAd != null && videoAd != null) {
                        break;
                    }
                }
                // The creative_type 6 splash is preferred, with the first other ad chained as
                // nextNormalAd, which may be null.
                if (videoAd != null) {
                    ad = videoAd;
                    ad.nextNormalAd = noVideoAd;
                } else {
                    ad = noVideoAd;
                }
                if (ad == null) {
                    onAdLoadFailed("广告返回空集合", -7, "");
                    return;
                }
                ad.adJson = mResult.getString();
                //请求 超时
                long curTime = System.currentTimeMillis();

                LogUtils.i("onDataReceived curTime:" + curTime + ",mErrorInfo.requestTime:" +
                        "" + mErrorInfo.requestTime + ",ad.rqto:" + ad.rqto + ",mErrorInfo.returnTime:" + mErrorInfo.returnTime);
                // Lock-screen ads are exempt from the timeout. Otherwise a round trip of at least
                // rqto fails with -2, e.g. requestTime 1000, returnTime 4000, rqto 3000. Code -2
                // also makes onAdError pass ad.imperrors to reportErrUrl.
                if (mAdParameter.adType != ConstantPool.AdType.LOCKAD
                        && mErrorInfo.returnTime - mErrorInfo.requestTime >= ad.rqto) {
                    onAdLoadFailed(mAdParameter.adType.getName() + "请求超时" + "   ：   " + ad.rqto, -2, ad.imperrors);
                    return;
                }
                // The chosen ad's type must equal the requested type. An unknown type and a known
                // but different type both fail with -6.
                if (ad.ad_type != mAdParameter.adType.getType()) {
                    ConstantPool.AdType type = ConstantPool.AdType.getAdTypeByType(ad.ad_type);
                    if (type == null) {
                        onAdLoadFailed("未知 广告类型 ： " + ad.ad_type, -6, ad.imperrors);
                        return;
                    }
                    //广告类型不匹配
                    onAdLoadFailed(type.getName() + "  无法转换成  " + mAdParameter.adType.getName() + "  展示 ", -6, ad.imperrors);
                    return;
                }

                // With no listener, the result is dropped after all the checks have passed.
                if (mListener == null) {
                    LogUtils.d("回调Listener == null");
                    return;
                }

                // Native, search and lock-screen types receive the whole list, each entry carrying
                // the raw response. Only the chosen ad was type-checked. Other types receive just
                // the chosen ad.
                if (ad.ad_type == ConstantPool.AdType.NATIVE.getType()
                        || ad.ad_type == ConstantPool.AdType.SEARCH.getType()
                        || ad.ad_type == ConstantPool.AdType.LOCKAD.getType()) {
                    for (int i = 0; i < adms.size(); i++) {
                        Ad adTemp = adms.get(i);
                        adTemp.adJson = mResult.getString();
                    }
                    mListener.onNativeAdReach(adms);
                } else {
                    mListener.onAdReach(ad);
                }

            } else {
                onAdLoadFailed("广告返回空集合", -7, "");
            }


        }

    }


    @Override
    public void onNetworkError() {
        mErrorInfo.returnTime = System.currentTimeMillis();
        // -1280 is also the code process() uses for "no network".
        onAdLoadFailed("网络异常", -1280, "");
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestAdTask(mAdParameter);
    }

    /**
     * Failures are delivered through Utils.post, not by calling onAdError inline. url matters only
     * for code -2.
     */
    private void onAdLoadFailed(final String errorMsg, final int errorCode, final String url) {

        Utils.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("onAdLoadFailed errorMsg:" + errorMsg);
                LogUtils.i("onAdLoadFailed errorCode:" + errorCode);
                onAdError(errorMsg, errorCode, url);
            }
        });

    }


    @Override
    public void process() {
        // onStart fires before validation, so the listener sees onStart even when the request
        // fails at once.
        onStart();
        if (NetworkUtils.getNetworkType() == -1) {
            onAdLoadFailed("无网络", -1280, "");
        } else if (TextUtils.isEmpty(mAdParameter.adSlotId)) {
            onAdLoadFailed("广告 id 为空", -1281, "");
        } else {
            // Slot, app and type are recorded on ErrorInfo only when the request is actually
            // launched.
            super.process();
            mErrorInfo.requestTime = System.currentTimeMillis();
            mErrorInfo.ad_slot_id = mAdParameter.adSlotId;
            mErrorInfo.app_id = mAdParameter.appId;
            mErrorInfo.adType = mAdParameter.adType;
            LogUtils.i("广告开始请求:" + LogUtils.formatDate(mErrorInfo.requestTime));
        }

    }


    public void onAdError(String errorMsg, int errorCode, String url) {
        if (mListener != null) {
            // Only the timeout code forwards the impression-error url.
            if (errorCode == -2) {
                mListener.reportErrUrl(url);
            }
            mListener.onAdError(errorMsg, errorCode);

        }
    }

    private void onStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    /**
     * Synchronized because it writes mErrorInfo and shared preferences. request_id and error_code
     * are required; getString and getInt throw JSONException, which leaves onDataReceived.
     */
    private synchronized ArrayList<Ad> getBeanFromJson(String json) throws JSONException {

        ArrayList<Ad> adms = null;
        if (TextUtils.isEmpty(json)) {
            LogUtils.e("json 为空！");
            onAdLoadFailed("广告返回空集合", -7, "");
        } else {
            JSONObject jsonObject = new JSONObject(json);

            //保存 服务器 惟一标志 request_id
            mErrorInfo.request_id = jsonObject.getString("request_id");
            String requestid = mErrorInfo.request_id;
            try {
                // request_id is persisted even when error_code is nonzero.
                SharedPreferences.Editor edit = Utils.getSp().edit();
                edit.putString("sp_request_id", requestid);
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.i("---mErrorInfo.request_id:" + requestid);
            int error_code = jsonObject.getInt("error_code");
            // The manager's requestTime is stamped on every parsed response, error responses
            // included.
            RequestAdManager.getInstance().requestTime = System.currentTimeMillis();
            LogUtils.i("---getBeanFromJson requestTime:" + RequestAdManager.getInstance().requestTime);
            // 更新广告刷新时间
            if (jsonObject.has("ad_refresh_cycle")) {
                int time = jsonObject.getInt("ad_refresh_cycle");
                LogUtils.i("---getBeanFromJson time:" + time);
                try {
                    SharedPreferences.Editor edit = Utils.getSp().edit();
                    // ad_refresh_cycle arrives in seconds and is stored in milliseconds, e.g. 30
                    // becomes 30000.
                    edit.putInt("sp_request_interval", time * 1000);
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Code 6 is reported as "no ad", and any other nonzero code is forwarded as is. Both
            // return null, so onDataReceived does nothing further.
            if (error_code == 6) {
                onAdLoadFailed("无广告", error_code, "");
            } else if (error_code != 0) {
                onAdLoadFailed("business_error_code:" + error_code, error_code, "");
            } else {
                // Switches are read only on success. A missing expiration_time or
                // get_ad_in_same_view_interval throws and aborts the parse.
                parserSwitch(jsonObject);
                adms = new ArrayList<Ad>();
                JSONArray jsonArray = jsonObject.getJSONArray("adms");
                if (jsonArray == null) {
                    LogUtils.w("服务器返回的广告集合为null");
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject opt = jsonArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped. Each ad is stamped with
                        // this response's request_id.
                        if (opt != null) {
                            Ad ad = RequestAdManager.getInstance().parserAd(opt, true);
                            ad.request_id = requestid;
                            adms.add(ad);
                        }
                    }
                }
            }
        }

        return adms;
    }


    /**
     * Server intervals are in seconds and become milliseconds, e.g. 1800 becomes 1800000. Only
     * positive values replace the current setting.
     */
    private void parserSwitch(JSONObject jsonObject) throws JSONException {
        //广告过期时间
        long ex_time = jsonObject.getLong("expiration_time");
        if (ex_time > 0) {
            ReportTrackerManager.EXPIRATION_TIME = ex_time * 1000;
        }

        //横幅广告
        long ad_interval = jsonObject.getLong("get_ad_in_same_view_interval");
        if (ad_interval > 0) {
            Config.BANNER_REQUEST_INTERVAL = ad_interval * 1000;
        }

        SharedPreferences.Editor edit = Utils.getSp().edit();

        //自更新开关
        try {
            edit.putBoolean("dex_update_switch", jsonObject.getInt("swich") == 1);
        } catch (Exception e) {
            LogUtils.w("无自更新开关字段返回");
        }

        //上报异常开关
        try {
            edit.putInt("is_report_crash_log_switch", jsonObject.getInt("brkdwn"));
        } catch (Exception e) {
            LogUtils.w("无上报异常开关字段返回");
        }

        //下载二次确认
        try {
            edit.putBoolean("dwlconfirm", jsonObject.getInt("dwlconfirm") == 1);
        } catch (Exception e) {
            LogUtils.w("无下载二次确认开关字段返回");
        }

        //logo 开关
        try {
            edit.putBoolean("lg_swh", jsonObject.getInt("lg_swh") == 1);
        } catch (Exception e) {
            LogUtils.w("无logo开关字段返回");
        }

        edit.commit();
    }
}
