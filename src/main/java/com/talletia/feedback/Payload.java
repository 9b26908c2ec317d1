/*
 * Holds a JSON tree that subclasses fill and serialize. The constructor puts appid at the root and
 * reads the carrier name, network type code and device id from TelephonyManager, passing the id
 * through Util.transferDid. setDeviceInfo later copies those values and Build fields under a
 * nested device object, so it must run after this constructor, as subclass constructors do.
 */
package com.talletia.feedback;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Payload {
	protected JSONObject root;

	private String currentCarrier; // 当前接入运营商的名字
	private int ntType; // 网络类型
	private String imei;
	public Payload(Context appContext,String appuid) {
		root = new JSONObject();
		try {
			setString(appuid, "appid");
		} catch (JSONException e) {
			e.getStackTrace();
		}

		TelephonyManager tm = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		currentCarrier = tm.getNetworkOperatorName(); // 当前接入运营商的名字
		ntType = tm.getNetworkType();
		// When no device id is reported, a fixed fifteen-digit value is used, which transferDid
		// then maps like any decimal id.
		if (tm.getDeviceId() != null) {
			imei = tm.getDeviceId();
		} else {
			System.out.println("NO IMEI");
			imei = "999999999999999";		
		}
		imei = Util.transferDid(imei);
	}

	public String getAsJSON() {
		return this.root.toString();
	}



	public void setVersionInfo() throws JSONException {
		setString(""+0,"sdk_version");
	}

	public void setDeviceInfo() throws JSONException {

		setString("Android", "device", "os_name");
		setString(Build.VERSION.RELEASE, "device", "os_version");
		setString(Build.VERSION.INCREMENTAL, "device", "os_build");
		setString(Build.MANUFACTURER, "device", "manufacturer");
		setString(Build.MODEL, "device", "model");
		setString(Build.PRODUCT, "device", "product");
		setString(Build.BRAND, "device", "brand");
		setString(Build.DEVICE, "device", "device");
		setString(currentCarrier, "device", "current_carrier");
		String networkType = Util.networkTypeAsString(ntType);
		setString(networkType, "device", "network_type");

		setString(imei, "device", "did");
	}

	/**
	 * Treats names as a path: missing intermediate objects are created, existing ones are reused,
	 * and value goes under the last name. E.g. ("x", "device", "model") followed by ("y",
	 * "device", "brand") shares one device object. A key on the path that already holds a
	 * non-object makes getJSONObject throw JSONException.
	 */
	public void setString(String value, String... names) throws JSONException {
		JSONObject  o = root;

		for (int i = 0; i < names.length; i++) {
			String name = names[i];

			if (i == names.length - 1) {
				o.put(name, value);
			} else {
				if (o.has(name))
					o = o.getJSONObject(name);
				else {
					JSONObject newObject = new JSONObject();
					o.put(name, newObject);
					o = newObject;
				}
			}
		}
	}
}
