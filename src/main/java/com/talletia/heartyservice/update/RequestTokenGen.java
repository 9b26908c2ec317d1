package com.talletia.heartyservice.update;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The "token" header of an update request: an MD5 digest (lower-case hex) of the device,
 * channel, version, version code and timestamp headers sent with it, so the server can check them.
 */
public class RequestTokenGen {

	public static String getRequestToken(String device, String channel, String version, String versionCode,
			String timestamp) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((device + channel + version + versionCode + timestamp).getBytes("UTF-8"));
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
