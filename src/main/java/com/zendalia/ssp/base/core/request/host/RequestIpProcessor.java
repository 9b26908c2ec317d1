/*
 * Decides whether the host-to-IP mapping must be fetched again and, if so, runs the network
 * request and caches the result. process checks the saved last-fetch time against the saved
 * interval and otherwise loads the cached mapping JSON into RequestIpManager. A successful
 * response is committed to SharedPreferences first and then passed to
 * RequestIpManager.setHostData, so storage and memory hold the same string.
 */
package com.zendalia.ssp.base.core.request.host;

import android.content.SharedPreferences;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class RequestIpProcessor extends AbsNetProcessor {
    
    private SharedPreferences mPreferences;
    
    public RequestIpProcessor() {
        mPreferences = Utils.getSp();
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestIpTask();
    }

    @Override
    public void onDataReceived(HttpResult httpResult) throws Exception {
        try {
            // The body needs an object "mapping" and a number "interval" in seconds; a missing key
            // throws JSONException, caught below, so nothing is saved or loaded. Example: interval
            // 3600 is stored as 3,600,000 ms.
            JSONObject jsonObject = new JSONObject(httpResult.getString());
            String host = jsonObject.getJSONObject("mapping").toString();
            long interval = jsonObject.getLong("interval") * 1000;
            mPreferences.edit()
                .putString(RequestIpManager.HOST_KEY, host)
                .putLong(RequestIpManager.HOST_INTERVAL, interval)
                .putLong(RequestIpManager.HOST_LAST_REQUEST, System.currentTimeMillis())
                .commit();
            RequestIpManager.getInstance().setHostData(host);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorReceived(String errMsg, int errCode) {
        LogUtils.e("----- onErrorReceived -----");
        LogUtils.e("----- eroCode : " + errCode);
        LogUtils.e("----- eroMsg : " + errMsg);
    }

    @Override
    public void onNetworkError() {
        LogUtils.e("----- onNetworkError -----");
        
    }

    @Override
    public void onAdStatusChange(int status) {
        
    }
    
    @Override
    public void process() {
        // The interval falls back to 24 hours before the first successful fetch; on the cached
        // path a missing HOST_KEY yields null, which setHostData ignores.
        if (!Utils.checkIntervalTime(RequestIpManager.HOST_LAST_REQUEST, mPreferences.getLong(RequestIpManager.HOST_INTERVAL, RequestIpManager.HOST_DEFAULT_INTERVAL), 0)) {
            // 不需要请求，就直接取本地保存的数据
            RequestIpManager.getInstance().setHostData(mPreferences.getString(RequestIpManager.HOST_KEY, null));
        } else {
            // 请求服务器获取最新的映射数据
            super.process();
        }
    }
}
