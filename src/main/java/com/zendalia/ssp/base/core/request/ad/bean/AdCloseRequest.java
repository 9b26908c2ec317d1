/*
 * Builds the JSON text sent when an ad is closed, combining the fields of an AdCloseParameter with
 * the device IMEI and its MD5 from Config.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

import com.zendalia.ssp.base.core.common.Config;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdCloseRequest {
	/**
	 * 获取参数集合
	 * 
	 * @param closeParameter
	 * 
	 *            关闭广告是传递的参数
	 * @return 关闭广告的接口参数
	 */
	public static String getParams(AdCloseParameter closeParameter) {
		return serializeJson(closeParameter);
	}

	private static String serializeJson(AdCloseParameter closeParameter) {
		// The version string is composed as version + "." + versionCode, giving "1.3.2".
		final int versionCode = 2;
		final String version = "1.3";
		final String visionName = version + "." + versionCode;
		JSONStringer js = new JSONStringer();

		try {
			// Keys are written in this fixed order inside one object; each value comes straight
			// from Config or the parameter object.
			js.object().key("api_version").value(visionName).key("imei")
					.value(Config.getIMEI()).key("imei_md5")
					.value(Config.getImeiMD5()).key("campaign_id")
					.value(closeParameter.campaignId).key("adslot_id")
					.value(closeParameter.adSlotId).key("reason")
					.value(closeParameter.reason).key("message")
					.value(closeParameter.message);

			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a JSONException was thrown, the partially written JSON is still returned instead of
		// an error.
		String post = js.toString();
		return post;
	}
}
