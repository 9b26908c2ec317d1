/*
 * Builds JSON request bodies as strings with JSONStringer. Ad requests go through serializeJson,
 * and the dsp variant adds this SDK's two ids. The recommended-app request lists installed
 * packages instead. SDK version and device id come from Config rather than from the caller. On a
 * JSONException the stack trace is printed and whatever the stringer holds is returned, so callers
 * get no exception.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

import com.zendalia.ssp.base.core.common.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.List;
import java.util.Map;

public class AdRequest {

    /**
     * 获取请求广告的参数
     */
    public static String getParams(AdParameter parameter) {
        return serializeJson(parameter, false);
    }

    /**
     * 获取请求第三方(dsp)广告上报的参数，带上本SDK的app id和广告位id
     */
    public static String getDspParams(AdParameter parameter) {
        return serializeJson(parameter, true);
    }

    /**
     * 获取推荐应用请求的参数：本机已装应用的信息
     */
    public static String getParams(List<Map<String, Object>> packageInfos) {
        // The app id here is Config.mAppId, not a caller argument.
        JSONStringer js = new JSONStringer();
        try {
            JSONArray packages = new JSONArray();
            // A null list still sends an empty "packages" array; each map becomes one JSON object
            // built from its entries.
            if (packageInfos != null) {
                for (Map<String, Object> info : packageInfos) {
                    packages.put(new JSONObject(info));
                }
            }
            js.object().key("api_version").value(Config.SDK_VERSION)
                    .key("app_id").value(Config.mAppId)
                    .key("imei").value(Config.getIMEI())
                    .key("packages").value(packages)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    private static String serializeJson(AdParameter parameter, boolean isDsp) {
        JSONStringer js = new JSONStringer();
        try {
            // Keys are written in this order; a null adType is sent as ad_type 0 rather than
            // failing on getType.
            js.object().key("api_version").value(Config.SDK_VERSION)
                    .key("app_id").value(parameter.appId)
                    .key("adslot_id").value(parameter.adSlotId)
                    .key("ad_type").value(parameter.adType == null ? 0 : parameter.adType.getType())
                    .key("package_name").value(parameter.packageName)
                    .key("keyword").value(parameter.keyword)
                    .key("session_id").value(parameter.session_id)
                    .key("imei").value(Config.getIMEI())
                    .key("imei_md5").value(Config.getImeiMD5());
            // Width and height are sent only when the array has exactly two entries, e.g. {640,
            // 100} gives "w":640,"h":100; any other length leaves both out.
            if (parameter.adViewSize != null && parameter.adViewSize.length == 2) {
                js.key("w").value(parameter.adViewSize[0]).key("h").value(parameter.adViewSize[1]);
            }
            // A non-empty map wins and is sent as a JSON object; str_extend is used only when the
            // map is null or empty, and is sent as a plain string value.
            if (parameter.extend != null && !parameter.extend.isEmpty()) {
                js.key("extend").value(new JSONObject(parameter.extend));
            } else if (parameter.str_extend != null && parameter.str_extend.length() > 0) {
                js.key("extend").value(parameter.str_extend);
            }
            // Only the dsp form carries the ssp ids, which stay empty strings unless the
            // seven-argument AdParameter constructor set them.
            if (isDsp) {
                js.key("ssp_app_id").value(parameter.sspAppId)
                        .key("ssp_adslot_id").value(parameter.sspAdSlotId);
            }
            js.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }
}
