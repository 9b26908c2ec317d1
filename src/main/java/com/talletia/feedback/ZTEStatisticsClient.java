package com.talletia.feedback;

import android.util.Log;

import com.talletia.feedback.exception.sdk.GlobalInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts feedback and exception reports as JSON to the feedback server: the system property
 * feedback.collector.server, else GlobalInfo.URL_BASE (set by ZTEException.init(context, url)).
 */
public class ZTEStatisticsClient {
	private static final String TAG = "ZTEStatisticsClient";
	private static final int TIMEOUT = 15000;

	/**
	 * Returns the HTTP status, or -1 when the request failed.
	 */
	public int postJSON(String json) {
		HttpURLConnection conn = null;
		try {
			// the collector address is a setting (system property feedback.collector.server)
			conn = (HttpURLConnection) new URL(System.getProperty("feedback.collector.server",
					GlobalInfo.URL_BASE)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes(StandardCharsets.UTF_8));
			out.close();
			return conn.getResponseCode();
		} catch (Exception e) {
			Log.e(TAG, "postJSON failed: " + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
