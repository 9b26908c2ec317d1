/*
 * Builds the description as one JSON string. It holds the package name and version from the
 * PackageManager, the device model, OS release and language, GlobalInfo.did, and an account and
 * uid that are set process-wide.
 */
package com.talletia.feedback.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.talletia.feedback.exception.sdk.GlobalInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * What the feedback portal is told about the client: app, device and the signed-in account.
 */
public class ClientInfoReader {
	/**
	 * These are static, so every reader shares one account and uid until they are set again; if
	 * never set, they stay null.
	 */
	private static String account;
	private static String uid;
	private final Context context;

	public ClientInfoReader(Context context) {
		this.context = context;
	}

	public static void setAccount(String account) {
		ClientInfoReader.account = account;
	}

	public static void setUid(String uid) {
		ClientInfoReader.uid = uid;
	}

	public String toJSONString() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("package", context.getPackageName());
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.put("appVersion", pi.versionName);
			info.put("appVersionCode", pi.versionCode);
		} catch (Exception e) {
			LogHelper.i("read package info failed", e);
		}
		info.put("model", Build.MODEL);
		info.put("osVersion", Build.VERSION.RELEASE);
		info.put("lang", Locale.getDefault().getLanguage());
		info.put("did", GlobalInfo.did);
		// org.json's put with a null value removes the key, so an unset account or uid is left out
		// of the string.
		info.put("account", account);
		info.put("uid", uid);
		return info.toString();
	}
}
