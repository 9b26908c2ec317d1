/*
 * Runs per-SIM data traffic calibration through a TrafficCorrectionManager that init obtains. The
 * static listener turns each manager callback into a broadcast. A callback registered with
 * SystemActionReceiver routes those broadcasts, and incoming SMS, to the CorrectInfo state machine
 * for the matching slot. startCorrection pushes the stored province, city, carrier and brand
 * config, then either starts correction or first asks for the profile. A correction may send a
 * query SMS, wait for the reply and pass it to the manager. checkResult turns the reported traffic
 * values into a monthly threshold and a used-traffic adjustment in NetTrafficSettingDatas, and
 * checkCorrectionState keeps the receiver and a UIService reference only while a slot is busy.
 */
package com.talletia.heartyservice.engine.tencent.traffic;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.UIService;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.CodeNameItem;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficSettings;
import com.talletia.heartyservice.net.SimInfoSettingActivity;
import com.talletia.heartyservice.paysecurity.NoticeDlgUtil;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.network.CodeName;
import pelmelix.bg.module.network.ITrafficCorrectionListener;
import pelmelix.bg.module.network.ProfileInfo;
import pelmelix.bg.module.network.TrafficCorrectionManager;
import pelmelix.common.IDualPhoneInfoFetcher;
import pelmelix.common.PELMELIXContext;

public class TrafficCorrection extends TrafficCorrectionAPI {

	private static final String TAG = "TrafficCorrection";

	/**
	 * These action strings must match between the listener that sends them and the onReceive in
	 * addCallBack that dispatches them.
	 */
	private static final String ON_PROFILE_NOTIFY = "com.talletia.heartyservice.engine.action.ON_PROFILE_NOTIFY";
	private static final String ON_NEED_SMS_CORRECTION = "com.talletia.heartyservice.engine.action.ON_NEED_SMS_CORRECTION";
	private static final String ON_TRAFFIC_INOF_NOTIFY = "com.talletia.heartyservice.engine.action.ON_TRAFFIC_INOF_NOTIFY";
	private static final String ON_CORRECT_RESULT = "com.talletia.heartyservice.engine.action.ON_CORRECT_RESULT";
	private static final String ON_ERROR = "com.talletia.heartyservice.engine.action.ON_ERROR";

	/**
	 * Extra keys are written by the listener intents and read back by the same names in onReceive.
	 */
	private static final String TENCENT_ID = "tencent_id";
	private static final String IMSI = "imsi";
	private static final String CARRY = "carry";
	private static final String BRAND = "brand";
	private static final String PROVINCE = "province";
	private static final String CITY = "city";
	private static final String QUERY_CODE = "queryCode";
	private static final String QUERY_PORT = "queryPort";
	private static final String TRAFFIC_CLASS = "trafficClass";
	private static final String SUB_CLASS = "subClass";
	private static final String K_BYTES = "kBytes";
	private static final String RET = "ret";
	private static final String ERROR_CODE = "errorCode";

	/**
	 * Assigned only by init, so init must run before any correction, profile or lookup call, or
	 * these calls throw NullPointerException.
	 */
	private static TrafficCorrectionManager sTcMgr;

	/**
	 * 5 * 60 * 1000 = 300000 ms, the timeout for the WAIT_FOR_SMS status.
	 */
	private static final long WAIT_MSG_TIME = 5 * 60 * 1000;

	/**
	 * 30000 ms, the timeout for the GET_CONFIG, CORRECTING and ANALYSIS_SMS statuses.
	 */
	private static final long CORRECT_TIME = 30 * 1000;

	/**
	 * The instance that holds the receiver callback while any slot is busy; checkCorrectionState
	 * refuses to register a second instance.
	 */
	private static TrafficCorrection sInstance = null;

	/**
	 * Cached IMSI per tencentId index 0 and 1. startCorrection compares against it to detect a
	 * changed card, and profileNotify uses it to reject a profile for another card.
	 */
	private static String[] sImsi = {"", ""};

	/**
	 * Each callback only logs and rebroadcasts, so the actual handling happens later in the
	 * SystemActionReceiver callback, on the thread the CorrectInfo checks expect.
	 */
	private static ITrafficCorrectionListener sTrafficCorrectionListener = new ITrafficCorrectionListener() {

		@Override
		public void onProfileNotify(int attached, ProfileInfo profileInfo) {
			Log.i(TAG, "onProfileNotify tencentId=" + attached
					+ ", imsi=" + profileInfo.imsi + "carry=" + profileInfo.carry + "brand=" + profileInfo.brand
					+ "province=" + profileInfo.province + "city=" + profileInfo.city);
			Intent intent = new Intent(ON_PROFILE_NOTIFY);
			intent.putExtra(TENCENT_ID, attached);
			intent.putExtra(IMSI, profileInfo.imsi);
			intent.putExtra(CARRY, profileInfo.carry);
			// Appending "" converts the value to a String so getStringExtra can read it back; a
			// null becomes the text "null", which then fails the code lookups.
			intent.putExtra(BRAND, profileInfo.brand + "");
			intent.putExtra(PROVINCE, profileInfo.province + "");
			intent.putExtra(CITY, profileInfo.city + "");
			// setPackage limits delivery of this profile broadcast to this application's own
			// package.
			intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
			HeartyServiceApp.getApplication().sendBroadcast(intent);
		}

		@Override
		public void onNeedSmsCorrection(int attached, String queryCode, String queryPort) {
			Log.i(TAG, "onNeedSmsCorrection tencentId=" + attached + ", queryCode=" + queryCode + ", queryPort=" + queryPort);
			Intent intent = new Intent(ON_NEED_SMS_CORRECTION);
			intent.putExtra(TENCENT_ID, attached);
			intent.putExtra(QUERY_CODE, queryCode);
			intent.putExtra(QUERY_PORT, queryPort);
			HeartyServiceApp.getApplication().sendBroadcast(intent);
		}

		@Override
		public void onTrafficInfoNotify(int attached, int trafficClass, int subClass, long kBytes) {
			Log.i(TAG, "onTrafficInfoNotify tencentId =" + attached + ",trafficClass=" + trafficClass
					+ ",subClass=" + subClass + ",kBytes" + kBytes);
			Intent intent = new Intent(ON_TRAFFIC_INOF_NOTIFY);
			intent.putExtra(TENCENT_ID, attached);
			intent.putExtra(TRAFFIC_CLASS, trafficClass);
			intent.putExtra(SUB_CLASS, subClass);
			intent.putExtra(K_BYTES, kBytes);
			HeartyServiceApp.getApplication().sendBroadcast(intent);
		}

		@Override
		public void onCorrectionResult(int attached, int ret) {
			Log.i(TAG, "onCorrectionResult tencentId =" + attached + ",ret=" + ret);
			Intent intent = new Intent(ON_CORRECT_RESULT);
			intent.putExtra(TENCENT_ID, attached);
			intent.putExtra(RET, ret);
			HeartyServiceApp.getApplication().sendBroadcast(intent);
		}

		@Override
		public void onError(int attached, int errorCode) {
			Log.e(TAG, "onError tencentId=" + attached + ",errorCode=" + errorCode);
			Intent intent = new Intent(ON_ERROR);
			intent.putExtra(TENCENT_ID, attached);
			intent.putExtra(ERROR_CODE, errorCode);
			HeartyServiceApp.getApplication().sendBroadcast(intent);
		}

		@Override
		public void onVerifyPhoneNumber(int simSlot, int aResultCode) {
			Log.i(TAG, "onVerifyPhoneNumber___simIndex=" + simSlot + "___aResultCode=" + aResultCode);
			// Verification codes are only logged; none of them changes any correction state.
			switch (aResultCode) {
				case 4098: {
					Log.i(TAG, "VERIFY_PHONE_NOT_SUPPORT");
					break;
				}
				case 4099: {
					Log.i(TAG, "VERIFY_PHONE_WAIT_FOR_AMOMENT");
					break;
				}
				case 4100: {
					Log.i(TAG, "VERIFY_PHONE_NEED_CODE");
					break;
				}
				case 4101: {
					Log.i(TAG, "VERIFY_PHONE_CODE_ERROR");
					break;
				}
				case 4102: {
					Log.i(TAG, "VERIFY_PHONE_CODE_RIGHT");
					break;
				}
			}
		}
	};

	/**
	 * Per-slot state machine. The usual run is IDLE, then GET_CONFIG when the profile is needed,
	 * then CORRECTING, optionally WAIT_FOR_SMS and ANALYSIS_SMS, then back to IDLE. Each status
	 * except IDLE has its own timeout. The class is an inner class because it uses the outer
	 * mSimManager, checkItemCode and checkCorrectionState.
	 */
	private class CorrectInfo {
		private static final int IDLE = 0;
		private static final int GET_CONFIG = 1;
		private static final int CORRECTING = 2;
		private static final int WAIT_FOR_SMS = 3;
		private static final int ANALYSIS_SMS = 4;

		private static final int TRAFFIC_TIMEOUT_MSG = 1;

		private final int mTencentId;
		private final int mSimId;

		private int mStatus = IDLE;

		/**
		 * Bound to the main looper, so the timeout's correctFailed runs on the main thread.
		 */
		private Handler mHandler = new Handler(HeartyServiceApp.getApplication().getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case TRAFFIC_TIMEOUT_MSG: {
						Log.e(TAG, "TRAFFIC_TIMEOUT_MSG" + mTencentId);
						correctFailed();
						break;
					}
				}
			}
		};

		/**
		 * Whether this run may show UI: toasts, the SMS dialog, the settings activity and the
		 * notification. It is set by startCorrection and cleared by reset.
		 */
		boolean mNeedShow = false;

		/**
		 * Set when a timed status is entered; isBusy measures elapsed time from it.
		 */
		private long mStartTime = -1;
		private String mQueryCode = null;
		private String mQueryPort = null;
		/**
		 * Traffic values in KB as reported by saveTrafficInfo; -1 means the value was not reported
		 * in this run.
		 */
		private long mCommonLeft = -1;
		private long mCommonUsed = -1;
		private long mCommonTotal = -1;
		private long mFreeLeft = -1;
		private long mFreeUsed = -1;
		private long mFreeTotal = -1;
		private long m4gLeft = -1;
		private long m4gUsed = -1;
		private long m4gTotal = -1;
		private AlertDialog mDialog = null;

		CorrectInfo(int aTencentId) {
			mTencentId = aTencentId;
			mSimId = convertTencentIdToSimId(mTencentId);
		}

		/**
		 * reset leaves mStatus alone; correctFinish pairs it with enterStatus(IDLE).
		 */
		private void reset() {
			HeartyServiceApp.checkThreadValid();
			mCommonLeft = -1;
			mCommonUsed = -1;
			mCommonTotal = -1;
			mFreeLeft = -1;
			mFreeUsed = -1;
			mFreeTotal = -1;
			m4gLeft = -1;
			m4gUsed = -1;
			m4gTotal = -1;
			mQueryCode = null;
			mQueryPort = null;
			mStartTime = -1;
			mNeedShow = false;
			closeDialog();
		}

		private void correctFailed() {
			HeartyServiceApp.checkThreadValid();
			Log.i(TAG, "mTencentId:" + mTencentId + "correctFailed");
			// Failure UI appears only when mNeedShow is set. A failure while getting the profile
			// opens the SIM info settings so the user can enter it, later stages send a failure
			// broadcast, and IDLE shows nothing.
			if (mNeedShow) {
				switch (mStatus) {
					case GET_CONFIG: {
						SimInfoSettingActivity.startSelf(mSimId, true);
						break;
					}
					case CORRECTING:
					case WAIT_FOR_SMS:
					case ANALYSIS_SMS: {
						Intent intent = new Intent("com.talletia.heartyservice.TRAFFIC_CORRECTION_FAILED");
						HeartyServiceApp.getApplication().sendBroadcast(intent);
						break;
					}
				}
			}
			// Every failure ends in IDLE, which also cancels the timeout and may release the
			// receiver.
			correctFinish();
		}

		private void correctFinish() {
			HeartyServiceApp.checkThreadValid();
			reset();
			enterStatus(IDLE);
		}

		/**
		 * Removing the pending timeout first stops an earlier stage's timer from failing a later
		 * stage. For example, entering WAIT_FOR_SMS at time t schedules a failure at t + 300000 ms
		 * and drops the older 30 s timer.
		 */
		private void enterStatus(int aStatus) {
			Log.i(TAG, "mTencentId" + mTencentId + ", enterStatus " + aStatus);
			HeartyServiceApp.checkThreadValid();
			mStatus = aStatus;
			mHandler.removeMessages(TRAFFIC_TIMEOUT_MSG);
			long timeout = -1;
			switch (mStatus) {
				case GET_CONFIG:
				case CORRECTING:
				case ANALYSIS_SMS: {
					timeout = CORRECT_TIME;
					break;
				}
				case WAIT_FOR_SMS: {
					timeout = WAIT_MSG_TIME;
					break;
				}
			}
			if (timeout > 0) {
				mStartTime = System.currentTimeMillis();
				mHandler.sendEmptyMessageDelayed(TRAFFIC_TIMEOUT_MSG, timeout);
			}
			// The busy state may have changed, so the receiver registration and UIService
			// reference are re-evaluated.
			checkCorrectionState();
		}

		/**
		 * Busy also depends on time: a status whose timeout has elapsed counts as idle even before
		 * the timeout message runs. For example, CORRECTING entered 40000 ms ago is not busy, so
		 * startCorrection may restart the slot. Math.abs treats a clock set back the same as one
		 * moved forward.
		 */
		boolean isBusy() {
			HeartyServiceApp.checkThreadValid();
			switch (mStatus) {
				case GET_CONFIG:
				case CORRECTING:
				case ANALYSIS_SMS: {
					if (Math.abs(System.currentTimeMillis() - mStartTime) < CORRECT_TIME) {
						return true;
					} else {
						return false;
					}
				}
				case WAIT_FOR_SMS: {
					if (Math.abs(System.currentTimeMillis() - mStartTime) < WAIT_MSG_TIME) {
						return true;
					} else {
						return false;
					}
				}
			}
			return false;
		}

		/**
		 * Handles ON_CORRECT_RESULT. It is accepted only in CORRECTING or ANALYSIS_SMS, and a
		 * false result fails the run.
		 */
		private void checkResult(boolean aSuc) {
			HeartyServiceApp.checkThreadValid();
			if (mStatus != CORRECTING && mStatus != ANALYSIS_SMS) {
				Log.e(TAG, "mTencentId:" + mTencentId +", checkResult mStatus error mStatus:" + mStatus);
			} else if (!aSuc) {
				correctFailed();
			} else {
				long total = -1;
				long used = -1;

				Context context = HeartyServiceApp.getApplication();
				NetTrafficSettingDatas netTrafficSettingDatas = NetTrafficSettingDatas.getInstance(context);

				// Missing values are derived: total = left + used, and used = total - left only
				// when total is at least left. For example, left 700000 and used 300000 give total
				// 1000000 KB.
				if (mCommonTotal < 0 && mCommonLeft >= 0 && mCommonUsed >= 0) {
					mCommonTotal = mCommonLeft + mCommonUsed;
				}
				if (mCommonUsed < 0 && mCommonTotal >= 0 && mCommonLeft >= 0) {
					if (mCommonTotal >= mCommonLeft) {
						mCommonUsed = mCommonTotal - mCommonLeft;
					}
				}
				if (m4gTotal < 0 && m4gLeft >= 0 && m4gUsed >= 0) {
					m4gTotal = m4gLeft + m4gUsed;
				}
				if (m4gUsed < 0 && m4gTotal >= 0 && m4gLeft >= 0) {
					if (m4gTotal >= m4gLeft) {
						m4gUsed = m4gTotal - m4gLeft;
					}
				}

				// Without a common used value, used is estimated as the user's monthly threshold
				// minus everything left. For example, a threshold of 1024 becomes 1048576 KB; with
				// 800000 common plus 48576 4G left, used = 200000 KB. If the threshold is below
				// the amount left, used stays -1, a toast asks for the threshold, and the run
				// fails.
				if (mCommonUsed < 0) {
					if (mCommonLeft >= 0) {
						long left = mCommonLeft;
						if (m4gLeft >= 0) {
							left += m4gLeft;
						}
						// The stored threshold is multiplied by 1024 to compare with the KB
						// values.
						long monthThreshold = netTrafficSettingDatas.getMonthThreshold(mSimId) * 1024;
						if (monthThreshold >= left) {
							used = monthThreshold - left;
						} else {
							if (mNeedShow) {
								Toast.makeText(HeartyServiceApp.getApplication(), R.string.need_month_threshold, Toast.LENGTH_LONG).show();
								mNeedShow = false;
							}
						}
					}
				} else {
					// Total is common plus 4G total. If the common total is known but the 4G total
					// is not, the 4G used value is also left out so the two stay consistent. For
					// example, common used 300000 and total 1048576, with 4G used 500000 and total
					// 2097152, give total 3145728 KB and used 800000 KB.
					used = mCommonUsed;
					boolean is4GValid = true;
					if (mCommonTotal >= 0) {
						total = mCommonTotal;
						if (m4gTotal >= 0) {
							total += m4gTotal;
						} else {
							is4GValid = false;
						}
						Log.i(TAG, "mTencentId:" + mTencentId + ", traffic correct total:" + total);
					}
					if (is4GValid && m4gUsed >= 0 && used >= 0) {
						used += m4gUsed;
					}
					if (total >= 0) {
						// Stored back after integer division by 1024, so 3145728 KB becomes a
						// threshold of 3072.
						netTrafficSettingDatas.setMonthThreshold(mSimId, total / 1024);
					}
				}

				if (used >= 0) {
					// Converted to the stored adjustment unit; for example, 800000 KB gives
					// 781.25.
					double adjust = used * 1.0d / 1024;
					netTrafficSettingDatas.setStatsAdj(mSimId, adjust);
					if (mNeedShow) {
						Intent i = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
						// The notification opens the net scanner screen and shows the new
						// adjustment.
						PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
						String title = context.getString(R.string.stats_adjustment_title);
						String summary = context.getString(R.string.adjust_monthly_used, adjust);
						HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_NET_TRAFFIC_EXCESS, title, summary, pi);
					}
					Intent intent = new Intent("com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH");
					// This finish broadcast reaches only receivers holding the permission named
					// here.
					HeartyServiceApp.getDefault().sendBroadcast(intent, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
					correctFinish();
				} else {
					correctFailed();
				}
			}
		}

		// traffic class: 1 common, 2 free, 3 4G; sub class: 257 left, 258 used, 259 total
		private void saveTrafficInfo(int aTrafficClass, int aSub, long aKBytes) {
			// Reports are accepted only while correcting or analysing. Unknown class or sub values
			// are ignored, and a repeated report for the same field overwrites the earlier one.
			HeartyServiceApp.checkThreadValid();
			if (mStatus != CORRECTING && mStatus != ANALYSIS_SMS) {
				Log.e(TAG, "mTencentId:" + mTencentId +", saveTrafficInfo mStatus error mStatus:" + mStatus);
			} else {
				if (aTrafficClass == 1) {
					if (aSub == 257) {
						mCommonLeft = aKBytes;
					} else if (aSub == 258) {
						mCommonUsed = aKBytes;
					} else if (aSub == 259) {
						mCommonTotal = aKBytes;
					}
				} else if (aTrafficClass == 2) {
					if (aSub == 257) {
						mFreeLeft = aKBytes;
					} else if (aSub == 258) {
						mFreeUsed = aKBytes;
					} else if (aSub == 259) {
						mFreeTotal = aKBytes;
					}
				} else if (aTrafficClass == 3) {
					if (aSub == 257) {
						m4gLeft = aKBytes;
					} else if (aSub == 258) {
						m4gUsed = aKBytes;
					} else if (aSub == 259) {
						m4gTotal = aKBytes;
					}
				}
			}
		}

		/**
		 * GET_CONFIG is entered before the call so the 30 s timeout covers the wait for
		 * onProfileNotify. A non-zero return ends the run at once, opening settings only when UI
		 * is allowed.
		 */
		void requestProfile() {
			HeartyServiceApp.checkThreadValid();
			enterStatus(GET_CONFIG);
			Log.i(TAG, "mTencentId:" + mTencentId + ", call requestProfile start");
			sTcMgr.setTrafficCorrectionListener(sTrafficCorrectionListener);
			int ret = sTcMgr.requestProfile(mTencentId);
			Log.i(TAG, "call requestProfile ret" + ret);
			if (ret != 0) {
				if (mNeedShow) {
					SimInfoSettingActivity.startSelf(mSimId, true);
				}
				correctFinish();
			}
		}

		/**
		 * Fallback when the profile's carrier code has no match. A few SIM operator codes are
		 * mapped to the carrier names used by the lookup, any other code is looked up unchanged,
		 * and an empty operator gives null.
		 */
		private CodeNameItem getCarrier() {
			String cardCode = mSimManager.getSimOperator(mSimId);
			CodeNameItem ret;
			if (TextUtils.isEmpty(cardCode)) {
				ret = null;
			} else {
				if (cardCode.equals("46001")) {
					cardCode = "UNICOM";
				} else if (cardCode.equals("46000") || cardCode.equals("46002") || cardCode.startsWith("46007")) {
					cardCode = "CMCC";
				} else if (cardCode.equals("46003") || cardCode.equals("46011")) {
					cardCode = "TELECOM";
				}
				ret = checkItemCode(2, cardCode, "");
			}
			return ret;
		}

		/**
		 * Reached through ON_PROFILE_NOTIFY and valid only in GET_CONFIG. It saves the reported
		 * profile into NetTrafficSettings and then pushes it and starts correcting.
		 */
		void profileNotify(String aImsi, String aProvinceCode, String aCityCode,
						   String aCardCode, String aBrandCode) {
			Log.i(TAG, "mTencentId:" + mTencentId
					+ ", profileNotify imsi=" + aImsi + "carry=" + aCardCode + "brand=" + aBrandCode
					+ "province=" + aProvinceCode + "city=" + aCityCode);
			HeartyServiceApp.checkThreadValid();
			if (mStatus != GET_CONFIG) {
				Log.e(TAG, "mTencentId:" + mTencentId +", profileNotify mStatus error mStatus:" + mStatus);
			} else if (!TextUtils.isEmpty(aImsi) && !TextUtils.isEmpty(sImsi[mTencentId]) &&
					!sImsi[mTencentId].equals(aImsi)) {
				// The IMSI check is skipped when either side is empty; a mismatch means the
				// profile belongs to another card.
				Log.e(TAG, "mTencentId:" + mTencentId + ", onProfileNotify imsi error profileInfo.imsi:" + aImsi +
						"; sImsi[mTencentId]" + sImsi[mTencentId]);
				correctFailed();
			} else {
				// do/while(false) lets each failed lookup leave after correctFailed. Each code is
				// saved before the next lookup because cities are looked up under the province
				// code and brands under the carrier code. A missing brand falls back to "0"
				// instead of failing.
				do {
					CodeNameItem item = checkItemCode(0, aProvinceCode, "");
					if (item == null) {
						correctFailed();
						break;
					}
					NetTrafficSettings.setSimProvice(mSimId, item.mCode);

					item = checkItemCode(1, aCityCode, item.mCode);
					if (item == null) {
						correctFailed();
						break;
					}
					NetTrafficSettings.setSimCity(mSimId, item.mCode);

					item = checkItemCode(2, aCardCode, "");
					if (item == null) {
						item = getCarrier();
					}
					if (item == null) {
						correctFailed();
						break;
					}
					NetTrafficSettings.setSimCarrier(mSimId, item.mCode);

					String brandCode = "0";
					item = checkItemCode(3, aBrandCode, item.mCode);
					if (item != null) {
						brandCode = item.mCode;
					}
					NetTrafficSettings.setSimBrand(mSimId, brandCode);

					// The settings were just written, so this pushes them to the manager through
					// setConfig when the change flag is set; any non-zero result fails the run.
					if (checkConfigValid(mSimId, mTencentId) != 0) {
						correctFailed();
						break;
					}

					startCorrecting();
				} while (false);
			}
		}

		/**
		 * CORRECTING is entered before the call so the timeout and busy state are in place before
		 * any callback arrives. An exception leaves ret at -1, which fails the run.
		 */
		void startCorrecting() {
			HeartyServiceApp.checkThreadValid();
			enterStatus(CORRECTING);
			int ret = -1;
			try {
				Log.i(TAG, "mTencentId:" + mTencentId + ", startCorrecting");
				sTcMgr.setTrafficCorrectionListener(sTrafficCorrectionListener);
				ret = sTcMgr.startCorrection(mTencentId);
				Log.i(TAG, "startCorrecting ret" + ret);
			} catch (Exception e) {
				Log.e(TAG, "startCorrection mTencetSimId " + mTencentId + "; error:", e);
			}

			if (ret != 0) {
				correctFailed();
			}
		}

		/**
		 * Valid only in CORRECTING, and an empty code or port fails the run. With UI allowed the
		 * user confirms sending in a dialog; otherwise the SMS goes straight to the port from this
		 * slot's SIM, and a failed send ends the run.
		 */
		void needSmsCorrection(String aQueryCode, String aQueryPort) {
			HeartyServiceApp.checkThreadValid();
			if (mStatus != CORRECTING) {
				Log.e(TAG, "mTencentId:" + mTencentId +", needSmsCorrection mStatus error mStatus:" + mStatus);
			} else if (TextUtils.isEmpty(aQueryCode) || TextUtils.isEmpty(aQueryPort)) {
				correctFailed();
			} else {
				if (mNeedShow) {
					showSendMmsDialog();
				} else {
					boolean suc = mSimManager.sendTextMessage(aQueryPort, null, aQueryCode, null, null, mSimId);
					if (!suc) {
						correctFailed();
						return;
					}
				}
				// deelSMS matches replies against mQueryPort, and the dialog's button reads both
				// fields when clicked, after this assignment.
				mQueryCode = aQueryCode;
				mQueryPort = aQueryPort;
				enterStatus(WAIT_FOR_SMS);
			}
		}

		/**
		 * Exceptions from dismiss are logged and ignored; the reference is cleared either way.
		 */
		private void closeDialog() {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
				mDialog = null;
			}
		}

		private void showSendMmsDialog() {
			HeartyServiceApp.checkThreadValid();
			Context context = HeartyServiceApp.getApplication();
			closeDialog();
			mDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.stats_adjustment_title)
					.setMessage(R.string.auto_calibration_need_send_sms)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent sentIntent = new Intent("SENT_SMS_ACTION");
							PendingIntent sentPI = PendingIntent.getBroadcast(HeartyServiceApp.getDefault(), 0,
									sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							boolean suc = mSimManager.sendTextMessage(mQueryPort, null, mQueryCode, sentPI, null, mSimId);
							if (!suc) {
								correctFailed();
							}
							closeDialog();
						}
					}).create();
			// Acts only if the dismissed dialog is still the current one. A dismiss while waiting
			// for the SMS reply finishes the run.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (mDialog == dialogInterface) {
						mDialog = null;
						if (mStatus != WAIT_FOR_SMS) {
							Log.e(TAG, "mTencentId:" + mTencentId +", onDismiss mStatus error mStatus:" + mStatus);
						} else {
							correctFinish();
						}
					}
				}
			});

			// The dialog uses the application context, so it needs an overlay window type;
			// TYPE_APPLICATION_OVERLAY is used from Android O on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			mDialog.show();
			Log.i(TAG, "Robin show net dialog");
			NoticeDlgUtil.setCustomAlertDialogStyle(mDialog);
		}

		/**
		 * Valid only in WAIT_FOR_SMS. Moving to ANALYSIS_SMS sets the 30 s timeout and lets the
		 * result and traffic callbacks be accepted. The query code and port are cleared
		 * afterwards, so deelSMS matches no later SMS from that port.
		 */
		void analysisSMS(String aMsg) {
			HeartyServiceApp.checkThreadValid();
			if (mStatus != WAIT_FOR_SMS) {
				Log.e(TAG, "mTencentId:" + mTencentId +", analysisSMS mStatus error mStatus:" + mStatus);
			} else {
				enterStatus(ANALYSIS_SMS);
				int ret = -1;
				try {
					Log.i(TAG, "mTencentId:" + mTencentId + ",analysisSMS start");
					ret = sTcMgr.analysisSMS(mTencentId, mQueryCode, mQueryPort, aMsg);
					Log.i(TAG, "analysisSMS ret" + ret);
				} catch (Exception e) {
					Log.e(TAG, "analysisSMS mTencentId " + mTencentId + "; error:", e);
				}
				mQueryCode = null;
				mQueryPort = null;

				if (ret != 0) {
					correctFailed();
				}
			}
		}
	}

	/**
	 * Indexed by tencentId: slot 0 and slot 1.
	 */
	private final CorrectInfo[] mCorrectInfo = new CorrectInfo[] {new CorrectInfo(0), new CorrectInfo(1)};

	private SimManager mSimManager = null;
	private SystemActionReceiver.CallBack mCallBack = null;

	public TrafficCorrection() {
		mSimManager = SimManager.getInstance();
	}

	/**
	 * Seeds the cached IMSIs and marks both configs as changed, so the next correction pushes its
	 * config again. The fetcher registered here returns an empty IMSI for any slot other than 0 or
	 * 1.
	 */
	public static void initSimInfo() {
		SimManager simManager = SimManager.getInstance();
		int simId = convertTencentIdToSimId(0);
		sImsi[0] = simManager.getSubscriberId(simId);
		NetTrafficSettings.setConfigChangeState(simId, true);
		simId = convertTencentIdToSimId(1);
		sImsi[1] = simManager.getSubscriberId(simId);
		NetTrafficSettings.setConfigChangeState(simId, true);

		PELMELIXContext.setDualPhoneInfoFetcher(new IDualPhoneInfoFetcher() {
			@Override
			public String getIMSI(int simSlot) {
				String imsi = "";
				if (simSlot == 0 || simSlot == 1) {
					imsi = simManager.getSubscriberId(convertTencentIdToSimId(simSlot));
					Log.d(TAG, "tencentId"+simSlot+"traffic IDualPhoneInfoFetcher imsi=" + imsi);
				}
				return imsi;
			}
		});
	}

	public static void init() {
		sTcMgr = ManagerCreatorB.getManager(TrafficCorrectionManager.class);
	}

	// type: 0 provinces, 1 cities of a province, 2 carriers, 3 brands of a carrier
	@Override
	public List<CodeNameItem> getCodeNameList(int aType, String aParamCode) {
		// Provinces and carriers are cached after the first non-null fetch; cities and brands are
		// fetched on every call. An unknown type, or a null result from the manager, gives an
		// empty list that is not cached.
		List<CodeName> codeNames = null;
		switch (aType) {
			case 0:
				if (mProvincesList != null) {
					return mProvincesList;
				} else {
					codeNames = sTcMgr.getAllProvinces();
					break;
				}
			case 1:
				codeNames = sTcMgr.getCities(aParamCode);
				break;
			case 2:
				if (mCarriersList != null) {
					return mCarriersList;
				} else {
					codeNames = sTcMgr.getCarries();
					break;
				}
			case 3:
				codeNames = sTcMgr.getBrands(aParamCode);
				break;
		}

		List<CodeNameItem> ret = new ArrayList<CodeNameItem>();
		if (codeNames != null) {
			for (CodeName codeName : codeNames) {
				ret.add(new CodeNameItem(codeName.mCode, codeName.mName));
			}

			switch (aType) {
				case 0:
					mProvincesList = ret;
					break;
				case 2:
					mCarriersList = ret;
					break;
			}
		}
		return ret;
	}

	/**
	 * Filled lazily by getCodeNameList.
	 */
	private List<CodeNameItem> mProvincesList = null;
	private List<CodeNameItem> mCarriersList = null;

	/**
	 * SIM 1 maps to 1; every other value, including negative ones, maps to 0.
	 */
	private static int convertSimIdToTencentId(int aSimId) {
		int tencentSimId;
		switch(aSimId) {
			case 1:
				tencentSimId = 1;
				break;
			case 0:
			default:
				tencentSimId = 0;
				break;
		}
		return tencentSimId;
	}

	/**
	 * On a single-SIM device every id gives -1. With several SIMs, 0 and 1 map to themselves and
	 * any other id gives -2.
	 */
	private static int convertTencentIdToSimId(int aTencentId) {
		int simId;
		if (!SimManager.getInstance().isMultiSim()) {
			simId = -1;
		} else {
			switch (aTencentId) {
				case 0:
					simId = 0;
					break;
				case 1:
					simId = 1;
					break;
				default:
					simId = -2;
			}
		}

		return simId;
	}

	private static void setImsi(int aTencentId, String aImsi) {
		sImsi[aTencentId] = aImsi;
	}

	@Override
	public void startCorrection(int aSimId, boolean aNeedShow) {
		HeartyServiceApp.checkInUIProcess();
		HeartyServiceApp.checkThreadValid();

		String imsi = mSimManager.getSubscriberId(aSimId);
		if (TextUtils.isEmpty(imsi) || mSimManager.getSimState(aSimId) != TelephonyManager.SIM_STATE_READY) {
			if (aNeedShow) {
				Toast.makeText(HeartyServiceApp.getApplication(), R.string.sim_not_ready, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (aNeedShow) {
			Toast.makeText(HeartyServiceApp.getApplication(), R.string.calibrating, Toast.LENGTH_SHORT).show();
		}

		int tencentId = convertSimIdToTencentId(aSimId);
		if (mCorrectInfo[tencentId].isBusy()) {
			Log.i(TAG, "tencentId:" + tencentId + ", status" + mCorrectInfo[tencentId].mStatus);
		} else {
			// Clears any leftover or expired state from an earlier run before starting a new one.
			mCorrectInfo[tencentId].correctFinish();

			// A new card resets the manager's IMSI state, updates the cache, and forces setConfig
			// to run again in checkConfigValid.
			if (!TextUtils.isEmpty(imsi) && !imsi.equals(sImsi[tencentId])) {
				PELMELIXContext.onImsiChanged();
				setImsi(tencentId, imsi);
				NetTrafficSettings.setConfigChangeState(aSimId, true);
			}

			int checkRet = checkConfigValid(aSimId, tencentId);
			if (checkRet == 0) {
				mCorrectInfo[tencentId].mNeedShow = aNeedShow;
				mCorrectInfo[tencentId].startCorrecting();
			} else if (aNeedShow) {
				if (checkRet == -1) {
					SimInfoSettingActivity.startSelf(aSimId, true);
				} else if (checkRet == 1) {
					mCorrectInfo[tencentId].mNeedShow = aNeedShow;
					mCorrectInfo[tencentId].requestProfile();
				}
			}
		}
	}

	// 0: config valid, -1: setConfig failed, 1: local profile incomplete
	int checkConfigValid(int aSimId, int aTencentId) {
		// Starts at 1, so any missing province, city or carrier returns 1. setConfig is called
		// only while the change flag is set; success clears the flag, so later calls return 0
		// without calling it.
		int ret = 1;

		if (!NetTrafficSettings.getConfigChangeState(aSimId)) {
			ret = 0;
		} else {
			CodeNameItem province = getCurCodeNameItem(aSimId, 0);
			if (province == null) {
				Log.e(TAG, "setConfig error province is null");
			} else {
				CodeNameItem city = getCurCodeNameItem(aSimId, 1);
				if (city == null) {
					Log.e(TAG, "setConfig error city is null");
				} else {
					CodeNameItem carrier = getCurCodeNameItem(aSimId, 2);
					if (carrier == null) {
						Log.e(TAG, "setConfig error carrier is null");
					} else {
						String brandCode = "0";
						CodeNameItem brand = getCurCodeNameItem(aSimId, 3);
						if (brand != null) {
							brandCode = brand.mCode;
						}
						int closingDate = NetTrafficSettings.getCorrectionConfigClosingDay(aSimId);
						int retCode = sTcMgr.setConfig(aTencentId, province.mCode, city.mCode,
								carrier.mCode, brandCode, closingDate);
						if (retCode != 0) {
							Log.e(TAG, "setConfig error " + retCode);
							ret = -1;
						} else {
							NetTrafficSettings.setConfigChangeState(aSimId, false);
							ret = 0;
						}
					}
				}
			}
		}

		return ret;
	}

	@Override
	public int checkConfigValid(int aSimId) {
		return checkConfigValid(aSimId, convertSimIdToTencentId(aSimId));
	}

	private static void setInstance(TrafficCorrection aInstance) {
		sInstance = aInstance;
	}

	/**
	 * While any slot is busy, this instance becomes sInstance, registers the callback and adds a
	 * UIService reference with 10 * 60 * 1000 = 600000 ms. When no slot is busy, it removes the
	 * SMS-received registration, clears mCallBack and sInstance, and removes the reference.
	 */
	private void checkCorrectionState() {
		HeartyServiceApp.checkInUIProcess();
		HeartyServiceApp.checkThreadValid();
		if (mCorrectInfo[0].isBusy() || mCorrectInfo[1].isBusy()) {
			if (sInstance == null) {
				setInstance(this);
			} else if (sInstance != this) {
				Log.e(TAG, "startCorrection error sInstance != this");
				return;
			}
			addCallBack();
			UIService.addRef(TAG, 10 * 60 * 1000L);
		} else {
			if (mCallBack != null) {
				SystemActionReceiver.removeCallBack(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, mCallBack);
				mCallBack = null;
			}
			setInstance(null);
			UIService.removeRef(TAG);
		}
	}

	private void addCallBack() {
		// The callback is created and registered only once, for SMS delivery and the five
		// rebroadcast actions; mCallBack guards against registering it twice.
		if (mCallBack == null) {
			mCallBack = new SystemActionReceiver.CallBack() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Log.i(TAG, "onReceive: action:" + action);
					if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
						deelSMS(intent);
					} else {
						// A missing or out-of-range id gives -1 or another invalid value, and the
						// message is dropped before any array access.
						int tencentId = intent.getIntExtra(TENCENT_ID, -1);
						if (isTencentIdValid(tencentId)) {
							if (ON_PROFILE_NOTIFY.equals(action)) {
								mCorrectInfo[tencentId].profileNotify(
										intent.getStringExtra(IMSI),
										intent.getStringExtra(PROVINCE),
										intent.getStringExtra(CITY),
										intent.getStringExtra(CARRY),
										intent.getStringExtra(BRAND));
							} else if (ON_NEED_SMS_CORRECTION.equals(action)) {
								mCorrectInfo[tencentId].needSmsCorrection(
										intent.getStringExtra(QUERY_CODE),
										intent.getStringExtra(QUERY_PORT));
							} else if (ON_TRAFFIC_INOF_NOTIFY.equals(action)) {
								mCorrectInfo[tencentId].saveTrafficInfo(
										intent.getIntExtra(TRAFFIC_CLASS, -1),
										intent.getIntExtra(SUB_CLASS, -1),
										intent.getLongExtra(K_BYTES, -1));
							} else if (ON_CORRECT_RESULT.equals(action)) {
								mCorrectInfo[tencentId].checkResult(
										intent.getIntExtra(RET, -1) == 0);
							} else if (ON_ERROR.equals(action)) {
								mCorrectInfo[tencentId].correctFailed();
							}
						}
					}
				}
			};
			SystemActionReceiver.addCallBack(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, null, mCallBack);
			SystemActionReceiver.addCallBack(ON_PROFILE_NOTIFY, null, mCallBack);
			SystemActionReceiver.addCallBack(ON_NEED_SMS_CORRECTION, null, mCallBack);
			SystemActionReceiver.addCallBack(ON_TRAFFIC_INOF_NOTIFY, null, mCallBack);
			SystemActionReceiver.addCallBack(ON_CORRECT_RESULT, null, mCallBack);
			SystemActionReceiver.addCallBack(ON_ERROR, null, mCallBack);
		}
	}

	/**
	 * Joins the bodies of a multipart SMS, takes the sender from the first part, and picks the
	 * slot from its subscription. It is analysed only if the sender equals that slot's pending
	 * query port. Any exception, such as an empty message array, is logged and the SMS is ignored.
	 */
	private void deelSMS(Intent intent) {
		try {
			SmsMessage msgs[] = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			StringBuilder body = new StringBuilder();

			for (int i = 0; i < msgs.length; i++) {
				body.append(msgs[i].getMessageBody());
			}

			String phoneNumber = msgs[0].getOriginatingAddress();
			if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(body)) {
				int simId = mSimManager.getSmsSubscription(intent);
				int tencentId = convertSimIdToTencentId(simId);
				if (phoneNumber.equals(mCorrectInfo[tencentId].mQueryPort)) {
					mCorrectInfo[tencentId].analysisSMS(body.toString());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	private boolean isTencentIdValid(int aTencentId) {
		return aTencentId == 0 || aTencentId == 1;
	}
}
