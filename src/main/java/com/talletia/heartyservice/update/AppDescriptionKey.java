/*
 * Maps app-description fields to JSON keys and writes values for them: put2JSONObject stores a
 * given value under the key, or, when handed the READ_DEVICE marker, lets the constant's own
 * putVaulefromDevice supply a device-derived value instead.
 */
package com.talletia.heartyservice.update;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

enum AppDescriptionKey {
	/**
	 * APPNAME and VERSIONNAME write nothing for the marker, so their key is left out of the object
	 * in that case.
	 */
	APPNAME(JsonKeys.JSON_KEY_APP_NAME) {

		@Override
		public void putVaulefromDevice(ZTEJSONObject jo) {
		}
	},
	COUNTRY(JsonKeys.JSON_KEY_COUNTRY) {

		@Override
		public void putVaulefromDevice(ZTEJSONObject jo) {
			jo.putString(getKey(), JsonKeys.GENERIC);
		}
	},
	OPERATOR(JsonKeys.JSON_KEY_OPERATOR) {

		@Override
		public void putVaulefromDevice(ZTEJSONObject jo) {
			jo.putString(getKey(), JsonKeys.GENERIC);
		}
	},
	VERSIONNAME("versionName") {

		@Override
		public void putVaulefromDevice(ZTEJSONObject jo) {
		}
	},
	DEVICE(JsonKeys.JSON_KEY_DEVICE) {

		@Override
		public void putVaulefromDevice(ZTEJSONObject jo) {
			String deviceName = StandardInterfaceUtils.getInnerDeviceName();
			jo.putString(getKey(), deviceName);
		}
	};
	
	/** Value marking that the real value is read from the device */
	public static final String READ_DEVICE = "***";
	private String key;

	public abstract void putVaulefromDevice(ZTEJSONObject jo);

	AppDescriptionKey(String key) {
		this.key = key;
	}

	public void put2JSONObject(ZTEJSONObject jo, String value) {
		// For example, COUNTRY with "***" stores "GENERIC" under "country", while any other value
		// is stored unchanged under the key.
		if (READ_DEVICE.equals(value)) {
			putVaulefromDevice(jo);
		} else {
			jo.putString(key, value);
		}
	}

	public String getKey() {
		return key;
	}
}
