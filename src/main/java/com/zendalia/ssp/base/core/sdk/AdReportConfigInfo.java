/*
 * Holds the tracking-URL fields of one ad report as strings and serializes them into a flat JSON
 * object.
 */
package com.zendalia.ssp.base.core.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AdReportConfigInfo {
    public String actvTrackers; // 激活上报链接
    public String clkTrackers; // 广告点击上报地址
    public String dwnlTrackers; // 下载点击上报地址
    public String exposureTrackers; // 广告曝光上报地址
    public String impTrackers; // 调用成功上报地址
    public String intlTrackers; // 安装成功上报地址
    public String request; // 请求开始上报地址

    /**
     * Empty strings let getJsonString emit all seven keys even when none were assigned.
     */
    public AdReportConfigInfo() {
        actvTrackers = "";
        clkTrackers = "";
        dwnlTrackers = "";
        exposureTrackers = "";
        impTrackers = "";
        intlTrackers = "";
        request = "";
    }

    /**
     * Builds a new object on every call with keys matching the field names; a JSONException is
     * only printed and the object built so far is returned.
     */
    public String getJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("actvTrackers", actvTrackers);
            obj.put("clkTrackers", clkTrackers);
            obj.put("dwnlTrackers", dwnlTrackers);
            obj.put("exposureTrackers", exposureTrackers);
            obj.put("impTrackers", impTrackers);
            obj.put("intlTrackers", intlTrackers);
            obj.put("request", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
