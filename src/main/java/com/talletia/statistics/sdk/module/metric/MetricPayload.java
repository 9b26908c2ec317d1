/*
 * Builds a payload of the given record type, pre-filled with the app id, market, version code and
 * name, and the current Wi-Fi info. setString takes the value first and the key second. Any
 * exception is printed and swallowed, so fields after a failing one stay unset.
 */
package com.talletia.statistics.sdk.module.metric;

import android.content.Context;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.util.Util;

import org.json.JSONException;

public class MetricPayload extends Payload {
	public MetricPayload(ConstantDefine.RecordType recordType, Context context) {
		super(recordType);
		try {
			setString(GlobalInfo.appid, "appid");
			setString(GlobalInfo.market, "market");
			setString(GlobalInfo.versionCode, "appVersion");
			setString(GlobalInfo.versionName, "appVerName");
			setString(Util.getWifiInfo(context), "wifi");
		} catch (JSONException e){
			e.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
