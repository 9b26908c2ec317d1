/*
 * Reports the device's active network type and connection flags, and measures total network
 * throughput as a formatted rate. updateFlowData samples the device-wide TrafficStats byte
 * counters, divides the change since its previous call by the elapsed time, and stores the result
 * in static fields. getFlowData and getFlowFloatData return those fields. Every sample, timestamp
 * and result is held in shared static state.
 */
package com.talletia.heartyservice.floater;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

public class NetworkUtil {

	private static final String TAG = "NetworkUtil";
	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_2G = 2;
	public static final int NETWORN_3G = 3;
	public static final int NETWORN_4G = 4;
	public static final int NETWORN_MOBILE = 5;
	
	private static long oldreciveTotal = 0;
	private static long oldsendTotal = 0;
	static boolean initData = false;
	static long oldtime = 0;
	static long preUpdateTime = 0;
	static int viewId = 0;

	/**
	 * Returns NETWORN_MOBILE, NETWORN_WIFI or NETWORN_NONE, and NONE also covers every other
	 * active type; it does not check isConnected.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();

		if (netInfo != null) {
			Log.i(TAG, "getNetworkState______type="+netInfo.getType());
			switch (netInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return NETWORN_MOBILE;
			case ConnectivityManager.TYPE_WIFI:
				return NETWORN_WIFI;
			default:
				break;
			}
		}
		Log.i(TAG, "return NETWORN_NONE");
		return NETWORN_NONE;
	}

	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;

	/**
	 * Reads the active network into the Wi-Fi and mobile flags that getWifiState and
	 * getMobileState return until the next call.
	 */
	public static void updateConnectedFlags(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		// Both flags need a connected network, so a network that is present but not yet connected
		// clears both.
		wifiConnected = netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_WIFI;
		mobileConnected = netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean getWifiState() {
		return wifiConnected;
	}

	public static boolean getMobileState() {
		return mobileConnected;
	}

	static String flowInfoStr;
	static float flowInfofloat;
	
	public static void updateFlowData(Context context, int mViewId) {
		long nowtime = System.nanoTime();
		long updateDuration = nowtime - preUpdateTime;
		// Switching back from view 1 to view 0 refreshes at most every 3 seconds
		if (viewId == 1) {
			if (mViewId == 0) {
				if (updateDuration / 1000 < 3000 * 1000) {
					return;
				}
			}
		}
		// The timestamp is set before the network check, so a refresh with no network still
		// restarts the 3-second window.
		preUpdateTime = nowtime;
		flowInfoStr = "0.0K/S";
		if (NetworkUtil.getNetworkState(context) != NetworkUtil.NETWORN_NONE) {
			 long reciveTotal = TrafficStats.getTotalRxBytes();
			 long sendTotal = TrafficStats.getTotalTxBytes();
			// A previous total of 0 or less means there is no earlier sample, so the first reading
			// shows 0 instead of the total since boot spread over an unknown time.
			if (oldreciveTotal <= 0) {
				initData = false;
			} else {
				initData = true;
			}
			// These are kilobyte deltas since the last sample, taken as whole-device totals for
			// receive and send combined.
			float m_reciveBytes = (reciveTotal - oldreciveTotal) / 1024.0f;
			float m_sendBytes = (sendTotal - oldsendTotal) / 1024.0f;
			oldreciveTotal = reciveTotal;
			oldsendTotal = sendTotal;
			long duration = nowtime - oldtime;
			oldtime = nowtime;
			// The nanosecond duration is scaled to kilobytes per second; for example, 512 KB over
			// 500,000,000 ns gives 1024 K/s.
			float tmpData = ((m_reciveBytes + m_sendBytes) / duration) * 1000000000;
			if (initData) {
				flowInfoStr = formatString(tmpData);
				flowInfofloat = tmpData;
			} else {
				flowInfoStr = "0.0K/S";
				flowInfofloat = 0;
			}

		}
		// Records the view of this call, since the throttle above compares it with the next
		// caller's view.
		viewId = mViewId;
	}
	
	public static String getFlowData(){
		return flowInfoStr;
	}
	
	public static float getFlowFloatData(){
		return flowInfofloat;
	}
	
	/**
	 * Input is in K/s. 0.5 gives 500, shown as "512B/S"; 1024.0 stays "1024.0K/S" because the
	 * ratio must exceed 1; 2048.3 gives "2.0M/S".
	 */
	public static String formatString(float data) {
		String dataString = "0.0K/S";
		int allData;
		double tmp;
		allData = Math.round(data * 1000);
		if (allData >= 1000) {
			tmp = Math.round(data * 10) / 10.0;
			if ((tmp / 1024) > 1) {
				dataString = Math.round((tmp / 1024) * 10) / 10.0 + "M/S";
			} else {
				dataString = tmp + "K/S";
			}
		} else if (allData > 0) {
			dataString = Math.round(data * 1024) + "B/S";
		}
		return dataString;
	}
}
