/*
 * Sends statistics requests to the server. request() builds the URL from the stored server address
 * plus a path, AES-encrypts the JSON with a key and IV each joined from two ConstantDefine halves,
 * and posts the bytes. When the SendProxy singleton has a binder the post goes through its
 * syncRequst; otherwise it opens a direct HttpURLConnection. sendRequest posts to "sdkconfig" and
 * returns the whole response, while postJSON posts under the record type, may first require Wi-Fi,
 * and returns only the status code; any exception inside the try becomes a null response.
 */
package com.talletia.statistics.sdk.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.obj.ResponseObj;
import com.talletia.statistics.sdk.util.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts AES-encrypted JSON to the statistics server (PrefercenUtil.getServerUrl), under a path per
 * request: "sdkconfig" for the SDK settings, the record type for uploads. It goes through the
 * upload proxy service when that is bound, else straight over HTTP.
 */
public class ZTEStatisticsClient {
	/**
	 * Connect and read timeout in milliseconds, used only on the direct HTTP path.
	 */
	private static final int TIMEOUT = 15000;

	public ZTEStatisticsClient(Context context) {
	}

	public ResponseObj sendRequest(Context context, String json) {
		// Returns null when the request failed.
		return request(context, "sdkconfig", json);
	}

	/**
	 * Returns the HTTP status, or -1 when nothing was sent: wifiPri asks for Wi-Fi and there is
	 * none, or the request failed.
	 */
	public int postJSON(Context context, String type, String json, boolean wifiPri) {
		// Checked before anything is encrypted or sent, so a Wi-Fi-only upload costs nothing while
		// waiting.
		if (wifiPri && !isWifi(context)) {
			Log.i("postJSON waits for wifi, type = " + type);
			return -1;
		}
		ResponseObj response = request(context, type, json);
		// A Wi-Fi wait and a failed request both give -1, while a server error still returns its
		// status, such as 500.
		return response == null ? -1 : response.getCode();
	}

	private boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected network of Wi-Fi type counts; a missing service or no active network
		// reads as not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private ResponseObj request(Context context, String path, String json) {
		String url = PrefercenUtil.getServerUrl(context) + "/" + path;
		// Runs outside the try, so an exception here reaches the caller instead of becoming null.
		byte[] data = AesUtils.encryptToByte(json, ConstantDefine.AES_KEY_A + ConstantDefine.AES_KEY_B,
				ConstantDefine.AES_IV_A + ConstantDefine.AES_IV_B);
		HttpURLConnection conn = null;
		try {
			SendProxy proxy = SendProxy.getInstance(context);
			// The proxy path is taken only while a binder is present; it receives the app id, URL,
			// method, the version as a parameter and the encrypted bytes.
			if (proxy.getMyBinder() != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", ConstantDefine.AES_VERSION_CODE);
				Map resp = proxy.syncRequst(GlobalInfo.appid, url, "POST", params, data);
				// If the proxy's map lacks a numeric "code", parseInt throws and the catch turns
				// it into null.
				return new ResponseObj(Integer.parseInt(String.valueOf(resp.get("code"))),
						(String) resp.get("body"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Sends the same version value as a header that the proxy path passes as a parameter.
			conn.setRequestProperty("version", ConstantDefine.AES_VERSION_CODE);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// For statuses of 400 and above the body is read from the error stream, since
			// getInputStream throws for them; a null stream gives an empty body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new ResponseObj(code, in == null ? "" : Util.streamToString(in));
		} catch (Exception e) {
			Log.e("request " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs for success and failure alike; on the proxy path conn is still null and
				// nothing is closed.
				conn.disconnect();
			}
		}
	}
}
