/*
 * Builds a test push command, encrypts it, and hands it to PushCmdUtil.notifyPushCommand as if it
 * had come in from the push channel. startPushForTest calls createTestAllJsonStrs through the
 * singleton. That method wraps one canned definition, via createTestPushSubCmdInfo, into the norms
 * list of a PushCmdInfo whose filters list is empty. It then serializes the command to JSON and
 * encrypts it with DesUtils. Delivery runs on FunctionUtils.SMALL_POOL_EXECUTOR under the static
 * sLock, after a clock-derived message id is checked with PushMessageIdUtil.
 */
package com.talletia.heartyservice.push;

import android.os.Build;

import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.FunctionUtils;
import com.talletia.heartyservice.push.model.PushCmdInfo;
import com.talletia.heartyservice.push.model.PushSubCmdInfo;
import com.talletia.heartyservice.push.util.PushCmdUtil;
import com.talletia.heartyservice.push.util.PushMessageIdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCmdTest {

	private static final String TAG = "PushCmdTest";

	// 抽象类替代接口来定义测试指令
	private static abstract class TestCmdMapListenerInfo {
		abstract HashMap<String, Object> getTestMap();

		abstract String getTestCmdNameType();

		abstract String getSubFilter();
	}

	/**
	 * Holds the single instance; its instance fields carry the canned definitions used by
	 * createTestAllJsonStrs.
	 */
	private static PushCmdTest sInstance;

	/**
	 * Shared by every task submitted from startPushForTest, so the id check and the dispatch of
	 * one run finish before another run checks its id.
	 */
	private static final Object sLock = new Object();

	public static PushCmdTest getInstance() {
		if (sInstance == null) {
			sInstance = new PushCmdTest();
		}
		return sInstance;
	}

	private PushCmdTest() {

	}

	public static void startPushForTest() {
		// Equals System.currentTimeMillis(); the Date round trip does not change the value.
		Long timeStamps = new Date(System.currentTimeMillis()).getTime();
		// 以5秒为粒度生成消息ID，同一时间段内重复触发会被去重
		final String msgId = ("" + (timeStamps / 5000));
		// The encrypted payload is built on the calling thread, so only delivery is deferred to
		// the executor.
		final String msgExtra = getInstance().createTestAllJsonStrs();
		PushCmdUtil.Log(TAG, "test debug push startPushForTest 000 ,msgExtra ="
				+ msgExtra);
		if (msgExtra != null) {

			FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {

				@Override
				public void run() {
					synchronized (sLock) {
						try {
							// An id that PushMessageIdUtil already reports as existing is only
							// logged, never dispatched.
							if (PushMessageIdUtil.checkMessageIdExist(msgId,
									true)) {
								PushCmdUtil
										.Log(TAG,
												"test debug push startPushForTest 111 return msgId exist in msgSN =msgSN,msgId= "
														+ msgId
														+ ",msgExtra="
														+ msgExtra);
							} else {

								PushCmdUtil
										.Log(TAG,
												"test debug push startPushForTest 222 start in msgSN =msgSN,msgId= "
														+ msgId
														+ ",msgExtra="
														+ msgExtra);

								// The literal "msgSN" stands in the serial-number slot; the
								// payload is the encrypted string, in the same form the real
								// channel would deliver.
								PushCmdUtil.getInstance().notifyPushCommand(
										"msgSN", msgId, msgExtra);

								PushCmdUtil
										.Log(TAG,
												"test debug push startPushForTest 333 end in msgSN =msgSN,msgId= "
														+ msgId
														+ ",msgExtra="
														+ msgExtra);
							}
						} catch (Exception e) {
							// Any failure in the check or the dispatch is printed and swallowed,
							// so the pool thread survives and the lock is released.
							e.printStackTrace();
						}
					}
				}
			});		
		}
	}

	private String createTestAllJsonStrs() {
		PushCmdInfo pushCmdInfo = new PushCmdInfo();
		List<PushSubCmdInfo> filters = new ArrayList<>();
		// Filters stay an empty list, so the command carries only norms.
		pushCmdInfo.setFilters(filters);

		List<PushSubCmdInfo> norms = new ArrayList<>();

		// Only the app-lock definition is sent; to send another canned command, pass a different
		// field here.
		norms.add(createTestPushSubCmdInfo(applockPushListenerInfo));

		pushCmdInfo.setNorms(norms);

		String orgJsonStr = PushCmdUtil.toJson(pushCmdInfo);
		// The encrypted text, not the plain JSON, is what reaches notifyPushCommand; both are
		// logged for comparison.
		String encryptStr = DesUtils.encrypt(orgJsonStr);
		PushCmdUtil
				.Log(TAG,
						("test debug push createTestAllJsonStr,orgJsonStr =" + orgJsonStr + ",encryptStr=" + encryptStr));

		return encryptStr;
	}

	private PushSubCmdInfo createTestPushSubCmdInfo(TestCmdMapListenerInfo info) {
		PushSubCmdInfo pushSubCmdInfo = PushSubCmdInfo.createInstance();

		// Content is the JSON text of the map, set with chained setters; the filter is applied
		// separately below.
		pushSubCmdInfo
				.setName(info.getTestCmdNameType())
				.setContent(PushCmdUtil.toJson(info.getTestMap()));

		pushSubCmdInfo.setFilter(info.getSubFilter());

		return pushSubCmdInfo;
	}

	private TestCmdMapListenerInfo commonFilterPushListenerInfo = new TestCmdMapListenerInfo() {

		@Override
		HashMap<String, Object> getTestMap() {
			HashMap<String, Object> testMap = new HashMap<>();

			testMap.put("versionCode", "900001");
			testMap.put("versionCodeMin", "800000");
			testMap.put("versionCodeMax", "999999");

			return testMap;
		}

		@Override
		String getTestCmdNameType() {
			return "T_F_V_C";
		}

		@Override
		String getSubFilter() {
			// The filter is a JSON object whose values are hyphenated strings such as "27-30".
			// P_M_I is this device's Build.PRODUCT, so the filter carries the product of whatever
			// device runs the test.
			JSONObject appLockCotent = new JSONObject();
			try {

				appLockCotent.put("P_VC", "27-30");
				appLockCotent.put("HS_VC", "800000-900000");
				appLockCotent.put("P_M_I", Build.PRODUCT);
				appLockCotent.put("DO_W_M",
						true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return appLockCotent.toString();

		}
	};

	private TestCmdMapListenerInfo stratigyPackagePushListenerInfo = new TestCmdMapListenerInfo() {

		@Override
		HashMap<String, Object> getTestMap() {
			// Keys match the KEY_ constants in StratigyPackagePushListener. Two-part values such
			// as "1,1" and "0,1" supply the second part that the listener compares with 1 to force
			// actions.
			HashMap<String, Object> testMap = new HashMap<>();

			testMap.put("pkg_name", "com.tencent.mm");
			testMap.put("name_zh", "WeChat");
			testMap.put("app_type_id", "5");
			testMap.put("is_key_app", "1");
			testMap.put("allow_self_start", "1,1");
			testMap.put("allow_killed", "4");
			testMap.put("allow_deep_sleep", "1");
			testMap.put("allow_timing_wakeup", "1");
			testMap.put("xhhx", "0,1");
			return testMap;
		}

		@Override
		String getTestCmdNameType() {
			return "T_N_S_T";
		}

		@Override
		String getSubFilter() {
			// A plain string is used here rather than a JSON object.
			return "filter test ";
		}
	};

	private TestCmdMapListenerInfo virusPushListenerInfo = new TestCmdMapListenerInfo() {
		@Override
		HashMap<String, Object> getTestMap() {
			HashMap<String, Object> testMap = new HashMap<>();
			testMap.put("antivirus_cmd_type", "t_remove_BL");
			testMap.put(
					"antivirus_cmd_content",
					"RE_BL:com.android.mms,com.linuxmobile.android.nzoric.celebrity,com.xxx.aap5");

			return testMap;
		}

		@Override
		String getTestCmdNameType() {
			return "T_N_A_V";
		}

		@Override
		String getSubFilter() {
			// Null means no sub-filter is attached to this command.
			return null;
		}
	};

	private TestCmdMapListenerInfo applockPushListenerInfo = new TestCmdMapListenerInfo() {

		@Override
		HashMap<String, Object> getTestMap() {
			HashMap<String, Object> testMap = new HashMap<>();
			// The values here are Boolean and Integer objects rather than strings.
			testMap.put("adState",
					false);
			testMap.put(
					"appLockStatus",
					false);
			testMap.put("appLockMode",
					3);

			return testMap;
		}

		@Override
		String getTestCmdNameType() {
			return "T_N_A_L";
		}

		@Override
		String getSubFilter() {
			JSONObject appLockCotent = new JSONObject();
			try {

				appLockCotent.put("P_VC", "27-30");
				appLockCotent.put("HS_VC", "800000-900005");
				appLockCotent.put("P_M_I", Build.PRODUCT);
				appLockCotent.put("DO_W_M",
						true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return appLockCotent.toString();
		}
	};

	private TestCmdMapListenerInfo privacyPushListenerInfo = new TestCmdMapListenerInfo() {

		@Override
		HashMap<String, Object> getTestMap() {
			HashMap<String, Object> testMap = new HashMap<>();
			testMap.put("resetPassword", true);
			return testMap;
		}

		@Override
		String getTestCmdNameType() {
			return "T_N_P_V";
		}

		@Override
		String getSubFilter() {
			JSONObject appLockCotent = new JSONObject();
			try {

				// Here P_VC is a single value, "28", rather than a hyphenated one.
				appLockCotent.put("P_VC", "28");
				appLockCotent.put("HS_VC", "900000-900005");
				appLockCotent.put("P_M_I", Build.PRODUCT);
				appLockCotent.put("DO_W_M",
						true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return appLockCotent.toString();
		}
	};

}
