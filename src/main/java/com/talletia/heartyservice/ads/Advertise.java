/*
 * Base class for the ad sources. The constructor fills static device fields (IMEI, IMSI, screen
 * metrics, Android ID, carrier) the first time they are empty, and every later instance of any
 * subclass reuses them. getNewAd chains the two abstract steps: loadAd returns the raw response
 * and parseAdResult turns it into AdItems. The helpers map the SIM operator and active network to
 * small integer codes.
 */
package com.talletia.heartyservice.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

public abstract class Advertise {

	static final String TAG = AdsModel.TAG;
	Context mContext;
	static String androidImei;
	static String androidImsi;
	/**
	 * -1 means "not computed yet". getCarrier only returns 0 to 3, so the lookup runs at most once
	 * per process.
	 */
	static int androidCarrier = -1;
	static DisplayMetrics androidMetrics;
	static String androidId;
	String userAgent = "";

	public Advertise(Context ctx) {
		this.mContext = ctx;
		if (!StringUtils.hasText(androidImei)) {
			androidImei = StandardInterfaceUtils.getImei();
		}
		if (!StringUtils.hasText(androidImsi)) {
			androidImsi = StandardInterfaceUtils.getImsi();
		}
		if (androidMetrics == null) {
			androidMetrics = StandardInterfaceUtils.getScreenMatrix();
		}
		if (!StringUtils.hasText(androidId)) {
			androidId = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		if (androidCarrier == -1) {
			androidCarrier = getCarrier();
		}
	}

	public List<AdItem> getNewAd() {
		return parseAdResult(loadAd());
	}

	// Maps the SIM operator code to a carrier id (0 = unknown)
	protected int getCarrier() {
		TelephonyManager telManager = (TelephonyManager) HeartyServiceApp
				.getDefault()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int carrier = 0;
		// Operator codes not listed below, and a null operator, leave carrier at 0.
		String operator = telManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				carrier = 1;
			} else {
				if (operator.equals("46001")) {
					carrier = 2;
				} else {
					if (operator.equals("46003") || operator.equals("46011")) {
						carrier = 3;
					}
				}
			}
		}

		return carrier;
	}

	protected abstract List<AdItem> parseAdResult(String response);

	protected abstract String loadAd();

	/**
	 * Maps the name from getCurrentNetType to a code. Example: an LTE mobile link gives "4G" and
	 * so 4. No network ("null") or an unlisted type ("") gives 0.
	 */
	protected int getConnState() {
		String netType = getCurrentNetType(HeartyServiceApp.getDefault());
		int conn_state = 0;
		if (netType.equals("wifi")) {
			conn_state = 1;
		} else if (netType.equals("2G")) {
			conn_state = 2;
		} else if (netType.equals("3G")) {
			conn_state = 3;
		} else if (netType.equals("4G")) {
			conn_state = 4;
		}
		return conn_state;
	}

	/**
	 * Returns "null" with no active network. It returns "" for non-Wi-Fi, non-mobile links and for
	 * mobile subtypes not listed, such as HSPA.
	 */
	protected String getCurrentNetType(Context context) {
		String type = "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			type = "null";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			type = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				type = "2G";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				type = "3G";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				type = "4G";
			}
		}
		return type;
	}

	public void setUserAgent(String ua) {
		this.userAgent = ua;
	}
}
