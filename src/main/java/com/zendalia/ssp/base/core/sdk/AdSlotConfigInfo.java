package com.zendalia.ssp.base.core.sdk;

/**
 * Per-request ad slot data. String fields start empty and numeric fields start at 0. adType stays
 * null because the constructor does not set it.
 */
public class AdSlotConfigInfo {
    public long reqTime; // 获取广告的请求时间
    public long sdkStartTime; // sdk调用引擎的开始时间
    public long sdkEndTime; // sdk调用引擎的结束时间
    public String requestid; // 请求id

    public String adslotId; // 广告位id
    public String appId; // 应用位id

    public String dspId; // dspId

    // 当前参与出价的参数。
    public String dspAdslotId; // 对应dsp下的广告位id
    public String dspAppId; // 对应dsp下的应用id
    public String dspName = ""; // 对应dsp的名字
    public int sdkSource; // dsp类型,
    public String adType; // 广告类型
    public String height; // 广告位的高
    public String width; // 广告位的宽
    public int dspAdType; // 返回的广告类型

    public AdSlotConfigInfo() {
        
        // 请求相关
        adslotId = "";
        appId = "";

        // 对应的 dspId
        dspId = "";

        // 当前参与出价的参数。
        dspAdslotId = "";
        dspAppId = "";
        width = "";
        height = "";
        requestid = "";
        dspName = "";
    }

}
