/*
 * Reports an ad close to the server and passes the outcome to an optional AdCloseListener.
 * process() checks for a network and a non-empty slot id before handing off to AbsNetProcessor,
 * and createNetTask() supplies a CloseAdTask built from the same AdCloseParameter. Results come
 * back through onDataReceived, onErrorReceived or onNetworkError. All failures, local or remote,
 * reach the listener through onAdError, while the shared ErrorInfo gathers request and return
 * times and the ids.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;

import org.json.JSONObject;

public class CloseAdSendProcessor extends AbsNetProcessor {

    private AdCloseParameter mAdParameter;
    private ErrorInfo mErrorInfo;
    private AdCloseListener mListener;

    public CloseAdSendProcessor(AdCloseParameter parameter, ErrorInfo errorInfo, AdCloseListener listener) {
        this.mListener = listener;
        this.mAdParameter = parameter;
        this.mErrorInfo = errorInfo;
    }

    @Override
    public void onNetworkError() {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdError("网络异常", -1280);
    }

    /**
     * Status changes are ignored; only data, error and network callbacks affect the listener.
     */
    @Override
    public void onAdStatusChange(int code) {
    }

    @Override
    public void onErrorReceived(String error_msg, int code) {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdError(error_msg, code);
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new CloseAdTask(mAdParameter);
    }

    @Override
    public void process() {
        // Both early exits return before super.process(), so no task is created and ErrorInfo is
        // not touched here.
        if (NetworkUtils.getNetworkType() == -1) {
            onAdError("无网络", -1280);
            return;
        }
        if (TextUtils.isEmpty(mAdParameter.adSlotId)) {
            onAdError("广告 id 为空", -1281);
            return;
        }
        super.process();
        // The timestamp and ids are written only after super.process() returns, and only on the
        // path that passes both checks.
        mErrorInfo.requestTime = System.currentTimeMillis();
        mErrorInfo.ad_slot_id = mAdParameter.adSlotId;
        mErrorInfo.app_id = mAdParameter.campaignId;
        LogUtils.i("广告开始请求:" + LogUtils.formatDate(mErrorInfo.requestTime));
    }

    /**
     * With a null listener, errors are dropped silently.
     */
    public void onAdError(String error_msg, int code) {
        if (null != mListener) {
            mListener.onAdCloseSendError(error_msg, code);
        }
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {
        // An empty body is reported with -1280, the same code as onNetworkError.
        if (TextUtils.isEmpty(result.getString())) {
            LogUtils.e("json 为空！");
            onAdError("json 为空！", -1280);
        } else {
            JSONObject reObject = new JSONObject(result.getString());
            // The request_id is stored before error_code is checked, so it is kept on both the
            // success and business-error paths. A missing key makes getString throw, and the
            // exception leaves this method.
            mErrorInfo.request_id = reObject.getString("request_id");
            int error_code = reObject.getInt("error_code");
            // Any non-zero code, for example 5, is reported as onAdError("business_error_code:5",
            // 5), so the listener gets the server's code unchanged.
            if (0 == error_code) {
                //发送成功
                if (null != mListener) {
                    mListener.onAdSendSuccess();
                }
            } else {
                //业务错误
                onAdError("business_error_code:" + error_code, error_code);
            }
        }
    }
}
