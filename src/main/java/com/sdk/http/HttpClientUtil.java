/*
 * Sends one blocking POST with a UTF-8 body and returns the whole answer body as a string; the
 * finally block disconnects the connection on every path.
 */
package com.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 连网请求
 */
public class HttpClientUtil {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/** POST 请求数据, 返回服务器应答内容; 应答码不是200时抛出异常 */
	public static String postRequest(String url, String requestData) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(requestData.getBytes("UTF-8"));
			os.close();
			// The status is checked before the body is read, so a non-200 answer throws without
			// reading it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
