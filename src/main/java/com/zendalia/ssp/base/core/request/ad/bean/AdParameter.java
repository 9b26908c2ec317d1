package com.zendalia.ssp.base.core.request.ad.bean;

import com.zendalia.ssp.base.core.common.ConstantPool;

import java.util.Map;

/**
 * 广告请求参数
 */
public class AdParameter {
    public String appId;
    public String adSlotId;
    public String packageName;
    public ConstantPool.AdType adType;
    public String keyword;
    /**
     * The app and slot ids of this SDK when the request is made for another network (dsp); empty
     * otherwise.
     */
    public String sspAppId = "";
    public String sspAdSlotId = "";
    /**
     * Width and height of the view that shows the ad.
     */
    public int[] adViewSize;
    public String session_id = "";
    public Map<String, Object> extend;
    public String str_extend = "";

    public AdParameter(String appId, String adSlotId, String packageName, ConstantPool.AdType adType,
                       String keyword) {
        this.appId = appId;
        this.adSlotId = adSlotId;
        this.packageName = packageName;
        this.adType = adType;
        this.keyword = keyword;
    }

    public AdParameter(String appId, String adSlotId, String packageName, ConstantPool.AdType adType,
                       String keyword, String sspAppId, String sspAdSlotId) {
        this(appId, adSlotId, packageName, adType, keyword);
        this.sspAppId = sspAppId;
        this.sspAdSlotId = sspAdSlotId;
    }
}
