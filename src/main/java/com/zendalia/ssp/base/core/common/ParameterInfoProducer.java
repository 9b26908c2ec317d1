/*
 * Builds URL query fragments from Config values. Each pair is written as &key=value, with the
 * value URL-encoded in UTF-8 and null treated as empty.
 */
package com.zendalia.ssp.base.core.common;

import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接各请求共用的url参数，结果以"&"开头。
 */
public class ParameterInfoProducer {

    /**
     * Seven pairs in fixed order; the int values for device type and network type are turned into
     * text first.
     */
    public static String appendCommonParameter() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        append(sb, "app_id", Config.mAppId);
        append(sb, "sdk_version", Config.SDK_VERSION);
        append(sb, "package_name", Config.getAppPackageName());
        append(sb, "os_version", Config.getOSVersion());
        append(sb, "device_type", String.valueOf(Config.getDeviceType()));
        append(sb, "net_type", String.valueOf(NetworkUtils.getNetworkType()));
        append(sb, "cuid", Config.getCuid());
        return sb.toString();
    }

    /**
     * The parameters of a download-state report, in the order they are signed.
     */
    public static String appendReportDataSignParameter(Ad ad) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        append(sb, "app_id", Config.mAppId);
        append(sb, "adslot_id", ad.adSlotId);
        append(sb, "request_id", ad.request_id);
        return sb.toString();
    }

    public static String appendReportDataCommonParameter(Ad ad) throws UnsupportedEncodingException {
        // Signed fields come first and the common ones follow, so the result holds three pairs and
        // then seven.
        return appendReportDataSignParameter(ad) + appendCommonParameter();
    }

    private static void append(StringBuilder sb, String key, String value) throws UnsupportedEncodingException {
        // For example, app_id with value "a b" yields &app_id=a+b, since URLEncoder writes spaces
        // as '+'; a null value yields &app_id=.
        sb.append('&').append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
