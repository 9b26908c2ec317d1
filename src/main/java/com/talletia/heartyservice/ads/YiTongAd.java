/*
 * Requests one native ad from a fixed HTTP endpoint and turns the JSON reply into AdItem objects.
 * loadAd builds a JSON parameter object from device and display fields inherited from Advertise,
 * posts it as a single form field, and returns the raw reply, or an empty string on any exception.
 * parseAdResult turns such a reply string into a list of ads or null, and records the current time
 * in AdsModel.LAST_AD_TIME when the reply reports code 0.
 */
package com.talletia.heartyservice.ads;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一通广告.
 */
public class YiTongAd extends Advertise {
    private static final String yiTongUrl = "http://ads.example:3068/ad.php";
    public YiTongAd(Context context) {
        super(context);
    }

    @Override
    protected List<AdItem> parseAdResult(String adContent) {
        // The result stays null for empty input, for the literal "-1000" reply, for a missing or
        // nonzero code, for an empty ads array and on any JSON error, so callers must handle null
        // rather than an empty list.
        List<AdItem> ads = null;
        if (StringUtils.hasText(adContent) && !"-1000".equals(adContent)) {
            try {
                JSONObject jsonObject = new JSONObject(adContent);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    // Stamped as soon as code is 0 and before the array is read, so it changes
                    // even when the ads array is empty or a later field fails to parse.
                    AdsModel.LAST_AD_TIME = System.currentTimeMillis();
                    ads = new ArrayList<>();
                    JSONArray adInfos=jsonObject.getJSONArray("ads");
                    if(adInfos.length()>0){
                        Log.d("HsAdsTag","adInfos====="+adInfos.length());
                        for (int j = 0; j < adInfos.length(); j++) {
                            JSONObject ad = adInfos.getJSONObject(j);
                            AdItem adItem = new AdItem();
                            // title, info and landingPageUrl are required; a missing key throws
                            // and drops every ad in the reply, not just this one.
                            adItem.title=ad.getString("title");
                            adItem.content=ad.getString("info");
                            // Only the first image URL is kept; an empty imgurls array throws
                            // JSONException and discards the whole result.
                            adItem.imageUrl=ad.getJSONArray("imgurls").getString(0);
                            adItem.landingUrl=ad.getString("landingPageUrl");
                            adItem.expiredTime = 0;
                            AdNotify adNotify = new AdNotify();
                            // viewUrls is required, while clickUrls is optional and leaves
                            // adNotify.clickUrls at its default when absent.
                            adNotify.impressionUrls = ad.getJSONArray("viewUrls");
                            if(ad.has("clickUrls")) {
                                adNotify.clickUrls =ad.getJSONArray("clickUrls");
                            }
                            adItem.adNotify = adNotify;
                            ads.add(adItem);
                        }
                    } else {
                        // An empty ads array yields null, not an empty list.
                        ads = null;
                    }
                }
            } catch (JSONException e) {
                Log.e("HsAdsTag","JSONException Ad e =", e);
                ads = null;
            }
        }
        return ads;
    }

    @Override
    protected String loadAd(){
        // Returned unchanged when building or posting throws, so a failed request hands an empty
        // string onward, which parseAdResult maps to null.
        String feedback = "";
        int defaultCarrier = 1;
        try {
            JSONObject parJson = new JSONObject();
            // request_id and posid are fresh random UUIDs on every call, so no two requests share
            // them.
            parJson.put("request_id", UUID.randomUUID());
            parJson.put("adcount",1);//adcount
            parJson.put("count",1);//count
            parJson.put("posid",UUID.randomUUID());//posID
            parJson.put("datafmt","json");//datafmt
            parJson.put("ua",userAgent);//UA
            parJson.put("vos",Build.VERSION.RELEASE);//os version

            parJson.put("os",0);//OS type
            parJson.put("muidtype",1);//IMEI type
            parJson.put("muid", androidImei);//IMEI
            parJson.put("conn", getConnState());//conn netType
            // A carrier value of 0 is replaced by 1 before sending; any other value passes
            // through.
            parJson.put("carrier", androidCarrier == 0 ? defaultCarrier : androidCarrier);//carrier opt
            parJson.put("cw",androidMetrics.widthPixels);//cw
            parJson.put("ch",androidMetrics.heightPixels);//ch
            parJson.put("vendor", Build.BRAND);
            parJson.put("model", Build.MODEL);
            parJson.put("tdevice",1);//1：手机，2：平板，3：电脑，4：电视

            parJson.put("adype",4);//广告类型(2,开屏,3浮层,4原判,7图文)
            parJson.put("vapi","1.4");//vapi
            parJson.put("cori",0);//广告尺寸(0:不限,1:竖屏,2:横屏)

            parJson.put("mac", StandardInterfaceUtils.getMac());
            parJson.put("anid",androidId);
            parJson.put("density",androidMetrics.density);

            // The whole parameter object is serialized and sent as the value of one "par" field
            // rather than as separate fields.
            feedback = HttpUtils.postRequest(yiTongUrl, Collections.singletonMap("par", parJson.toString()));
        }catch(Exception e){
            Log.d("HsAdsTag","loadYiTongAd = ",e);
        }
        return  feedback;
    }
}
