/*
 * Requests the hotfix switch from the server through DexUpdateTask and records the answer as a
 * boolean under dex_update_switch in the preferences from Utils.getSp(). The base processor drives
 * the request and calls back onDataReceived with the response, or onErrorReceived or
 * onNetworkError on failure, and those two only log.
 */
package com.zendalia.ssp.base.hotfix.updata;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONObject;

public class DexUpdateProcessor extends AbsNetProcessor {

	public static final String DEX_NEED_UPDATE = "dex_need_update";
	public static final String DEX_URL = "dex_url";
	public static final String DEX_VER ="dex_vr";
	public static final String DEX_MD5 = "dex_md5";
	public static final String DEX_LOAD_TIME = "dex_load_time";
	private static final String DEX_LOAD_INTERVAL = "dex_load_interval";
	public static final String CSDK_VER = "csdk";
	public static final String SDK_VER = "sdk_version";

	/**
	 * Captured once at construction, so every response handled by this instance is written to the
	 * same preferences object.
	 */
	private SharedPreferences mPreferences = Utils.getSp();

	@Override
	protected AbsNetTask createNetTask() {
		return new DexUpdateTask();
	}

	@Override
	public void process() {
		super.process();
	}

	@Override
	public void onDataReceived(HttpResult result) throws Exception {
		String res_json = result.getString();
		LogUtils.i("res_json: " + res_json);
		if (TextUtils.isEmpty(res_json)) {
			LogUtils.w("json is null");
			return;
		}
		JSONObject jsonObject = new JSONObject(res_json);
		// getString throws a JSONException when error_code is absent, and that propagates out of
		// onDataReceived; org.json also turns a numeric 0 into the string "0", so it passes the
		// check below.
		String errorCode = jsonObject.getString("error_code");
		if (!"0".equals(errorCode)) {
			// ********返回数据出现错误***********//
			LogUtils.w("返回数据出现错误");
			LogUtils.w("error_code : " + errorCode);
		} else {
			SharedPreferences.Editor editor = mPreferences.edit();
			int status = jsonObject.getInt("status");
			LogUtils.i("check hotfix switch status :" + status);
			// Only status 1 turns the switch on; any other value, such as 0 or 2, stores false,
			// and a missing status throws before anything is written.
			if (status == 1) {
				editor.putBoolean("dex_update_switch", true);
			} else {
				editor.putBoolean("dex_update_switch", false);
			}

			// commit writes synchronously on the calling thread, so the switch is persisted before
			// this method returns.
			editor.commit();
			LogUtils.i("qingqiu complete ");

		}

	}



	@Override
	public void onErrorReceived(String eroMsg, int eroCode) {
		// 请求的异常处理
		LogUtils.e("----- onErrorReceived -----");
		LogUtils.e("----- eroCode : " + eroCode);
		LogUtils.e("----- eroMsg : " + eroMsg);

	}

	@Override
	public void onNetworkError() {
		LogUtils.e("----- onNetworkError -----");

	}

	@Override
	public void onAdStatusChange(int action) {
	}

}
