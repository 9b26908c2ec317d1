/*
 * Public-field holder for one ad close: campaign and slot ids, an integer reason and a message,
 * set by the constructor and still mutable afterwards.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

/**
 * 关闭广告时上报的参数
 */
public class AdCloseParameter {
    public String campaignId;
    public String adSlotId;
    public int reason;
    public String message;

    public AdCloseParameter(String campaignId, String adSlotId, int reason, String message) {
        this.campaignId = campaignId;
        this.adSlotId = adSlotId;
        this.reason = reason;
        this.message = message;
    }
}
