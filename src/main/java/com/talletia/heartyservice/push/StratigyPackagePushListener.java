/*
 * Applies cloud-pushed commands that change one app's whitelist strategy. A single lazily created
 * instance accepts commands by name prefix. parseCmdMap checks the parameter map and extracts the
 * package entry. It then runs doCmdStratigy, which writes the app record and may force the user's
 * setting, and after that doCmdForceAutoLaunch, which may force auto-launch and wakeup through
 * AutoRunUtil. Each value is read as a CmdValueInfo whose first part is the value and whose second
 * part acts as a force flag.
 */
package com.talletia.heartyservice.push;

import android.content.ContentValues;

import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.push.model.CmdValueInfo;
import com.talletia.heartyservice.push.model.PkgCmdInfo;
import com.talletia.heartyservice.push.model.PushCmdMapNormListener;
import com.talletia.heartyservice.push.util.PushCmdUtil;
import com.talletia.heartyservice.strategy.StratigyParser;

import java.util.HashMap;

/** 
* 通过云端下发的指令修改用户的APP的白名单流程
*/
public class StratigyPackagePushListener extends PushCmdMapNormListener { 
	private static final String TAG = "StratigyPackagePushListener";

	/**
	 * These keys are used both to read the pushed parameter map and as the keys of the
	 * ContentValues passed to StratigyParser.
	 */
	static final String KEY_PKG = "pkg_name";
	static final String KEY_NAME_ZH = "name_zh";
	static final String KEY_TYPE_ID = "app_type_id";
	static final String KEY_KEY_APP = "is_key_app";
	static final String KEY_SELF_START = "allow_self_start";
	static final String KEY_ALLOW_KILL = "allow_killed";
	static final String KEY_DEEP_SLEEP = "allow_deep_sleep";
	static final String KEY_TIMING_WAKEUP = "allow_timing_wakeup";
	static final String KEY_XHHX = "xhhx";

	private static StratigyPackagePushListener mInstance;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized StratigyPackagePushListener getInstance() {
		if (mInstance == null) {
			mInstance = new StratigyPackagePushListener();
		}
		return mInstance;
	}

	private StratigyPackagePushListener() {

	}

	@Override
	public boolean isCmdNameMatch(String cmdName, String cmdFilter) {
		// The filter argument is ignored and only the name prefix decides. For example, any name
		// beginning with T_N_S_T matches, while a null name never does.
		return cmdName != null && cmdName.startsWith("T_N_S_T");
	}

	@Override
	protected boolean parseCmdMap(String msgSN, String msgId, String cmdName,
			HashMap<String, Object> cmdParamMap) {

		PushCmdUtil
				.Log(TAG,
						("test debug push parseCmdMap ,msgSN=" + msgSN + ",msgId="
								+ msgId + ",cmdName=" + cmdName
								+ ",cmdParamMap=" + cmdParamMap + ",this=" + this));

		if (PushCmdUtil.isMapEmpty(cmdParamMap)) {
			PushCmdUtil.Log(TAG,
							("test debug push error parseCmdMap,map is empty !"));

			 return false;
		}

		// Without a usable package entry the command is rejected with false, so neither step below
		// runs.
		PkgCmdInfo pkgCmdInfo = PkgCmdInfo.extractPkgNameCmdInfo(KEY_PKG,
				cmdParamMap);
		if (pkgCmdInfo == null) {
			PushCmdUtil.Log(TAG,
					("test debug push error parseCmdMap, KEY_PKG is error !"));
			return false;
		}

		// The strategy update runs before the forced launch settings. Both methods catch their own
		// exceptions, so a command that passes the checks above returns true even if nothing was
		// applied.
		doCmdStratigy(pkgCmdInfo, cmdParamMap);
		doCmdForceAutoLaunch(pkgCmdInfo, cmdParamMap);
		return true;
	}

	private void doCmdStratigy(PkgCmdInfo pkgCmdInfo,
			HashMap<String, Object> cmdParamMap) {

		// 有值的情况下 则更新数据库内容；

		final CmdValueInfo name_zh_Info = PushCmdUtil.extractMapInfoToValueInfo( KEY_NAME_ZH,cmdParamMap);
		final CmdValueInfo app_type_id_Info = PushCmdUtil.extractMapInfoToValueInfo( KEY_TYPE_ID,cmdParamMap);
		final CmdValueInfo is_key_app_Info = PushCmdUtil.extractMapInfoToValueInfo( KEY_KEY_APP,cmdParamMap);
		final CmdValueInfo allow_self_start_Info = PushCmdUtil.extractMapInfoToValueInfo(
				KEY_SELF_START, cmdParamMap);
		final CmdValueInfo allow_killed_Info = PushCmdUtil.extractMapInfoToValueInfo(
				KEY_ALLOW_KILL, cmdParamMap);
		final CmdValueInfo allow_deep_sleep_Info = PushCmdUtil.extractMapInfoToValueInfo(
				KEY_DEEP_SLEEP, cmdParamMap);
		final CmdValueInfo allow_timing_wakeup_Info = PushCmdUtil
				.extractMapInfoToValueInfo(KEY_TIMING_WAKEUP, cmdParamMap);
		final CmdValueInfo xhhh_Info = PushCmdUtil.extractMapInfoToValueInfo(KEY_XHHX,
				cmdParamMap);

		// Every numeric field is required. A null CmdValueInfo throws NullPointerException, and a
		// null or non-numeric first value throws NumberFormatException. Both are caught below, so
		// the record is then not written at all.
		try {
			String name_zh = name_zh_Info.first;
			String pkg_name = pkgCmdInfo.pkgName;
			int app_type_id = Integer.valueOf(app_type_id_Info.first);
			
			int is_key_app = Integer.valueOf(is_key_app_Info.first);
			int allow_self_start = Integer.valueOf(allow_self_start_Info.first);
			int allow_killed = Integer.valueOf(allow_killed_Info.first);
			int allow_deep_sleep = Integer.valueOf(allow_deep_sleep_Info.first);
			int allow_timing_wakeup  = Integer.valueOf(allow_timing_wakeup_Info.first);
			int xhhh = Integer.valueOf(xhhh_Info.first);

			int allow_killed_forced = 0;// 是否强制更新
			// The forced flag is optional: an absent or unparsable second value leaves it at 0
			// instead of aborting the update.
			try {
				if (allow_killed_Info.second != null) {
					allow_killed_forced = Integer
							.valueOf(allow_killed_Info.second);
				}
			} catch (Exception e) {

			}

			PushCmdUtil
					.Log(TAG,
							("test debug push doCmdStratigy,pkgCmdInfo =" + pkgCmdInfo
									+ ",app_type_id=" + app_type_id
									+ ",is_key_app=" + is_key_app
									+ ",allow_self_start=" + allow_self_start
									+ ",allow_killed=" + allow_killed
									+ ",allow_deep_sleep="
									+ allow_deep_sleep + ",allow_killed_forced="
									+ allow_killed_forced));

			// 更新白名单
			ContentValues values = new ContentValues();
			values.put(KEY_NAME_ZH, name_zh);
			values.put(KEY_PKG, pkg_name);
			values.put(KEY_TYPE_ID, app_type_id);
			values.put(KEY_KEY_APP, is_key_app);
			values.put(KEY_SELF_START, allow_self_start);
			values.put(KEY_ALLOW_KILL, allow_killed);
			values.put(KEY_DEEP_SLEEP, allow_deep_sleep);
			values.put(KEY_TIMING_WAKEUP, allow_timing_wakeup);
			values.put(KEY_XHHX, xhhh);
			// The plain record update happens first and without is_modify, because that key is
			// only added afterwards.
			StratigyParser.getInstance().updateAppInfoRecord(values, false);

			// 是否要强制更新用户设置
			if (allow_killed_forced == 1) {
				// Inside this branch the flag is always 1, so is_modify is set to 1. The display
				// name is dropped, so the forced user update carries only the package and strategy
				// fields.
				values.put("is_modify",
						allow_killed_forced == 1 ? 1 : 0);
				values.remove(KEY_NAME_ZH);
				StratigyParser.getInstance().forceUpdateUserStrategy(values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doCmdForceAutoLaunch(PkgCmdInfo pkgCmdInfo,
			HashMap<String, Object> cmdParamMap) {

		// The package name is passed straight to AutoRunUtil, so a missing package ends this step
		// before any parsing.
		if (pkgCmdInfo == null || pkgCmdInfo.pkgName == null) {
			return;
		}

		CmdValueInfo allow_self_start_Info = PushCmdUtil.extractMapInfoToValueInfo(
				KEY_SELF_START, cmdParamMap);
		// Both parts must be present, and a second value of 1 forces the setting. For example,
		// first "0" and second "1" calls doForceAutoLaunch with the package and 0.
		if (allow_self_start_Info != null && allow_self_start_Info.first != null
				&& allow_self_start_Info.second != null) {
			// Parse errors are swallowed, so a bad self-start entry does not prevent the xhhx step
			// below.
			try {
				int first = Integer.valueOf(allow_self_start_Info.first);
				int second = Integer.valueOf(allow_self_start_Info.second);

				if (second == 1) {
					PushCmdUtil
							.Log(TAG,
									("test debug push doCmdForceAutoLaunch self_start,pkgCmdInfo ="
											+ pkgCmdInfo + ",first=" + first + ",second=" + second));
					AutoRunUtil.doForceAutoLaunch(pkgCmdInfo.pkgName, first);
				}
			} catch (Exception e) {
			}
		}

		CmdValueInfo xhhh_Info = PushCmdUtil.extractMapInfoToValueInfo(KEY_XHHX,
				cmdParamMap);
		// This follows the same pattern as self-start, but a second value of 1 calls doForceWakeup
		// with the parsed first value.
		if (xhhh_Info != null && xhhh_Info.first != null
				&& xhhh_Info.second != null) {
			try {
				int first = Integer.valueOf(xhhh_Info.first);
				int second = Integer.valueOf(xhhh_Info.second);

				if (second == 1) {
					PushCmdUtil.Log(TAG,
							"test debug push doCmdForceAutoLaunch xhhx,pkgCmdInfo ="
									+ pkgCmdInfo + ",first=" + first
									+ ",second=" + second);
					AutoRunUtil.doForceWakeup(pkgCmdInfo.pkgName, first);
				}
			} catch (Exception e) {
			}
		}
	}

}
