/*
 * Watches the MMS provider for changes, finds inbox messages newer than the last one handled, and
 * checks each one against the interception rules. Intercepted messages are copied into the app's
 * own pdu provider, removed from the system store, and reported in a notification. A change
 * notification starts a two-step delayed handler chain that runs queryPduAddress on the handler's
 * thread. The sLastMMSId mark decides which rows count as new. It is refreshed at construction and
 * whenever the "com.intercept.sms.change" broadcast arrives, which insert itself sends. Two static
 * lists let other code mark expected messages to be skipped or deleted before any rule check runs.
 */
package com.talletia.heartyservice.common.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Inbox;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.intercept.Tencent.MmsLog;
import com.talletia.heartyservice.intercept.Tencent.MmsLog.MMSInfo;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;
import java.util.List;

public class MMSContentObserver extends ContentObserver {

	private static final String TAG = "MMSContentObserver";

	/**
	 * Highest MMS _id already handled; queryPduAddress only reads inbox rows whose _id is larger,
	 * and -1 means the MMS table was empty or nothing has been read yet.
	 */
	private long sLastMMSId = -1;

	/**
	 * Thread of the row being processed, overwritten for each row; -1 skips the sender-address
	 * lookup.
	 */
	private int threadId = -1;

	/**
	 * Computed once in the constructor; while false, WATCH_NEW_MMS never schedules a query for the
	 * life of this observer.
	 */
	private boolean doPrepare = false;

	private static final int JUDGE_INTERCEPT = 3;

	private static final int DEL_MMS = 4;

	private static final int WATCH_NEW_MMS = 1;

	private static final int QUERY_ADDRESS = 2;

	private static final int SAVE_MMS = 5;

	/**
	 * Rows whose message type equals this value are processed even when their box is not the
	 * inbox.
	 */
	private static final int MSM_RETRIEVE_TYPE = 132;

	/**
	 * removeFromList discards list entries whose date is more than three times this away from now,
	 * that is 30,000 ms.
	 */
	public static final long TIME_DELAY = 10 * 1000;

	/**
	 * Messages registered through addToDeleteList; a new row matching one is deleted from the
	 * system store without a rule check. Static, so it is shared by all observers and guarded by
	 * locking on the list.
	 */
	private static ArrayList<MMSInfo> sDeleteList = new ArrayList<MMSInfo>();

	/**
	 * Messages registered through addToNotDealList; a new row matching one is skipped and the mark
	 * is moved past it.
	 */
	private static ArrayList<MMSInfo> sNotDealList = new ArrayList<MMSInfo>();

	/**
	 * Second stage of the debounce: each WATCH_NEW_MMS replaces any pending QUERY_ADDRESS with one
	 * 100 ms later. A burst of provider changes therefore leads to a single query about 450 ms
	 * after the last change.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.d(TAG,"handleMessage,type = "+msg.what);
			switch (msg.what) {
			case WATCH_NEW_MMS:
				Log.d(TAG,"doPrepare = "+ doPrepare);
				if (doPrepare) {
					mHandler.removeMessages(QUERY_ADDRESS);
					mHandler.sendEmptyMessageDelayed(QUERY_ADDRESS,
							100);
				}
				break;

			case QUERY_ADDRESS:
				queryPduAddress();
				break;

			default:
				break;

			}
		}
	};

	/**
	 * The baseline id is read before anything else, so messages already in the store when the
	 * observer starts are never processed.
	 */
	public MMSContentObserver(Handler handler) {
		super(handler);
		updateLastMMSId();
		doPrepare = doSomePrepare();
		registerReceiver();
		Log.d(TAG, "MMSContentObserver, doPrepare=" + doPrepare);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.intercept.sms.change");
		// Only senders holding this permission can reach changeReceiver and reset the mark.
		HeartyServiceApp.getDefault().registerReceiver(changeReceiver, filter,
				"android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
	}

	/**
	 * Reads the largest _id by putting "limit 1" in the sort order. The mark only rises, except
	 * that an empty table resets it to -1. With the mark at 40, a top row of 38 leaves it at 40
	 * and a top row of 45 raises it to 45.
	 */
	private void updateLastMMSId() {
		Cursor cur = null;
		try {
			cur = HeartyServiceApp.getDefault().getContentResolver()
					.query(Mms.CONTENT_URI, null, null, null, "_id desc limit 1");

			if (cur != null) {
				if (cur.moveToFirst()) {
					long id = cur.getLong(cur.getColumnIndex("_id"));
					Log.i(TAG, "updateLastMMSId____sLastMMSId=" + sLastMMSId
							+ "___id=" + id);
					if (id > sLastMMSId || sLastMMSId < 0) {
						sLastMMSId = id;
					}
				} else {
					sLastMMSId = -1;
				}
				cur.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		Log.i(TAG, "updateLastMMSId____sLastMMSId=" + sLastMMSId);
	}

	/**
	 * Returning false tells the framework that this observer does not want notifications it caused
	 * itself.
	 */
	@Override
	public boolean deliverSelfNotifications() {

		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.i(TAG, "1 onChange___sLastMMSId=" + sLastMMSId + "___selfChange="
				+ selfChange);

		// Cancels any pending WATCH_NEW_MMS and reposts it 350 ms later, so only the last change
		// in a quick series survives.
		mHandler.removeMessages(WATCH_NEW_MMS);
		mHandler.sendEmptyMessageDelayed(WATCH_NEW_MMS,
				350);
		super.onChange(selfChange);

	}

	private void queryPduAddress() {
		Cursor cur = null;
		ContentResolver resolver = HeartyServiceApp.getDefault()
				.getContentResolver();
		try {
			// Rows come back oldest first; the loop starts at the last row and walks backwards, so
			// the newest new message is handled first.
			cur = resolver.query(Inbox.CONTENT_URI, null, "_id > "
					+ sLastMMSId, null, "date ASC");
			Log.d(TAG, "cur= " + cur);
			if (cur != null) {
				Log.d(TAG, "cur.getCount()= " + cur.getCount());
			}
			if (cur != null && cur.moveToLast()) {

				// The subscription column is looked up only when the column name is non-empty, and
				// its value is only logged.
				int subIdIndex = -1;
				final String SUBSCRIPTION = SmsLog.COLUMN_SUBSCRIPTION;
				if (!TextUtils.isEmpty(SUBSCRIPTION)) {
					subIdIndex = cur.getColumnIndex(SUBSCRIPTION);
				}

				int i = 0;
				do {
					i++;
					MMSInfo info = MmsLog.getMmsInfo(cur);
					int _id = cur.getInt(cur.getColumnIndex("_id"));
					int msg_box = cur.getInt(cur
							.getColumnIndex(Mms.MESSAGE_BOX));
					int m_type = cur.getInt(cur.getColumnIndex(Mms.MESSAGE_TYPE));

					Log.i(TAG, "7 1 onChange i=" + i + ",msg_box=" + msg_box
							+ ",m_type=" + m_type);

					// Other rows go to the else branch, where continue goes straight to the
					// moveToPrevious test without moving the mark.
					if (msg_box == Mms.MESSAGE_BOX_INBOX
							|| m_type == MSM_RETRIEVE_TYPE) {

						threadId = info.thread_id;
						Log.d(TAG, "7 onChange, _id=" + _id + ",threadId="
								+ threadId);
						if (threadId != -1) {

							Cursor cursor = null;
							try {
								// The thread's recipient_ids value is read as an int and used as
								// the _id to look up in the canonical-addresses table. The address
								// found there overwrites info.address. If no row matches,
								// info.address keeps the value filled in by getMmsInfo.
								Uri sAllThreadsUri = Threads.CONTENT_URI
										.buildUpon()
										.appendQueryParameter("simple", "true")
										.build();

								cursor = resolver.query(sAllThreadsUri, null,
										Threads._ID + "=" + threadId, null,
										"date asc");

								// 通过Threads表，找到recipient-ids
								if (cursor.moveToFirst()) {
									int recipient_ids_index = cursor
											.getColumnIndex(Threads.RECIPIENT_IDS);
									Log.d(TAG,
											"9 onChange, recipient_ids_index= "
													+ recipient_ids_index);
									int recipient_ids = cursor
											.getInt(recipient_ids_index);
									Log.d(TAG, "9 1 onChange, recipient_ids="
											+ recipient_ids
											+ ",recipient_ids_index="
											+ recipient_ids_index);

									// 找到从canonical-addresses中找到_id等于recipient_ids的相关信息
									if (recipient_ids != -1) {
										Cursor addressCursor = null;
										try {
											Uri uri = Uri
													.parse("content://mms-sms/canonical-addresses");
											addressCursor = resolver.query(
													uri,
													null,
													"_id=?",
													new String[] { String
															.valueOf(recipient_ids) },
													null);

											if (addressCursor.moveToFirst()) {
												info.address = addressCursor
														.getString(addressCursor
																.getColumnIndex("address"));
												Log.d(TAG,
														"10 onChange, address="
																+ info.address);
											}

										} catch (Exception ex) {
											ex.printStackTrace();
										} finally {
											// 释放Cursor
											if (addressCursor != null) {
												addressCursor.close();
											}
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// 从Threads表中查找完毕，可以释放cursor了
								if (cursor != null) {
									cursor.close();
								}
							}
						}
					} else {
						continue;
					}

					// Fixed at 1 and only logged.
					int type = 1;
					Log.i(TAG, "11 change _id=" + _id + "___sLastMMSId="
							+ sLastMMSId + "___type=" + type);

					if (subIdIndex >= 0) {

						int subscription = cur.getInt(subIdIndex);
						Log.i(TAG, "12 change subIdIndex=" + subIdIndex
								+ "___subscription=" + subscription);
					}
					// The order matters: the not-deal list is checked first, then the delete list,
					// and only then the interception rules. A not-deal match moves the mark past
					// the row so it is not offered again.
					boolean removeFromNotDealList = MMSContentObserver
							.removeFromNotDealList(info);
					if (removeFromNotDealList) {
						Log.i(TAG, "13 change removeFromNotDealList   continue");
						if (_id > sLastMMSId) {
							sLastMMSId = _id;
						}
						continue;
					}

					// A delete-list match removes the system row but leaves the mark unchanged.
					boolean removeFromDeleteList = MMSContentObserver
							.removeFromDeleteList(info);
					if (removeFromDeleteList) {
						resolver.delete(
								Uri.parse("content://mms/" + _id), null, null);
						Log.i(TAG,
								"14 change removeFromDeleteList   delete mms id="
										+ _id + "   continue");
						continue;
					}

					// The first intercepted message deletes its system copy and stops the loop;
					// older rows in this batch are not visited and the mark is not moved here.
					boolean dealMMS = dealMMS(info);
					if (dealMMS) {
						int count = resolver.delete(
								Uri.parse("content://mms/" + _id), null, null);
						Log.i(TAG, "15 change dealMMS   delete mms id=" + _id
								+ "   ,count=" + count);

						break;
					} else {
						// skip it, update the flag
						if (_id > sLastMMSId) {
							sLastMMSId = _id;
						}
					}

				} while (cur.moveToPrevious());

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Returns true only when RECEIVE_MMS is granted and the "intercept_setting_sms_enable"
	 * setting, which defaults to true, is on.
	 */
	private boolean doSomePrepare() {
		boolean isContinue = false;

		String[] needPermission = new String[1];
		needPermission[0] = android.Manifest.permission.RECEIVE_MMS;

		if (!StandardInterfaceUtils.hasNeedPermissions(
				HeartyServiceApp.getDefault(), needPermission)) {
			Log.i(TAG, "2 onChange need permissins:" + needPermission[0]
					+ ", return");
			return isContinue;
		}

		boolean mMMSEnable = SettingUtils.getBooleanSetting(
				HeartyServiceApp.getDefault(),
				"intercept_setting_sms_enable", true);
		Log.v(TAG, "3 onChange ---------------mMMSEnable=" + mMMSEnable);

		if (!mMMSEnable) {
			Log.i(TAG,
					"4 change--------------- phone --no intercept MMS--   return");
			return isContinue;
		}

		isContinue = true;

		return isContinue;
	}

	private static ContentValues insertPdu(MMSInfo mms, boolean insert) {
		ContentValues values = new ContentValues();
		values.put(Mms.THREAD_ID, mms.thread_id);
		values.put(Mms.DATE, mms.date);
		values.put(Mms.DATE_SENT, mms.date_sent);
		values.put(Mms.MESSAGE_BOX, mms.msg_box);
		values.put(Mms.READ, mms.read);
		values.put(Mms.MESSAGE_ID, mms.m_id);
		values.put(Mms.SUBJECT, mms.sub);
		values.put(Mms.SUBJECT_CHARSET, mms.sub_cs);
		values.put(Mms.CONTENT_TYPE, mms.ct_t);
		values.put(Mms.CONTENT_LOCATION, mms.ct_l);
		values.put(Mms.EXPIRY, mms.exp);
		values.put(Mms.MESSAGE_CLASS, mms.m_cls);
		values.put(Mms.MESSAGE_TYPE, mms.m_type);
		values.put(Mms.MMS_VERSION, mms.v);
		values.put(Mms.MESSAGE_SIZE, mms.m_size);
		values.put(Mms.PRIORITY, mms.pri);
		values.put(Mms.READ_REPORT, mms.rr);
		values.put(Mms.REPORT_ALLOWED, mms.rpt_a);
		values.put(Mms.RESPONSE_STATUS, mms.resp_st);
		values.put(Mms.STATUS, mms.st);
		values.put(Mms.TRANSACTION_ID, mms.tr_id);
		values.put(Mms.RETRIEVE_STATUS, mms.retr_st);
		values.put(Mms.RETRIEVE_TEXT, mms.retr_txt);
		values.put(Mms.RETRIEVE_TEXT_CHARSET, mms.retr_txt_cs);
		values.put(Mms.READ_STATUS, mms.read_status);
		values.put(Mms.CONTENT_CLASS, mms.ct_cls);
		values.put(Mms.DELIVERY_TIME, mms.d_tm);
		values.put(Mms.DELIVERY_REPORT, mms.d_rpt);
		values.put(Mms.LOCKED, mms.locked);
		values.put(Mms.SUBSCRIPTION_ID, mms.sub_id);
		values.put("phone_id", mms.phone_id);
		values.put(Mms.SEEN, mms.seen);
		values.put(Mms.CREATOR, mms.creator);
		values.put("recipient_cc_ids", mms.recipient_cc_ids);
		values.put("recipient_bcc_ids", mms.recipient_bcc_ids);
		values.put(Mms.TEXT_ONLY, mms.text_only);

		if (insert) {
			ContentResolver resolver = HeartyServiceApp.getDefault()
					.getContentResolver();
			Log.d(TAG, "1 insert new pdu,uri=");
			Uri uri = resolver.insert(Uri.parse("content://mms/"), values);
			Log.d(TAG, "2 insert new pdu,uri=" + uri);
		}

		values.put("address", mms.address);
		values.put("interceptType", mms.interceptType);

		return values;
	}

	/**
	 * The SIM id starts at 0. On MTK platforms it takes sub_id directly, and on multi-SIM devices
	 * the SimManager mapping overrides either value. The setting is read again here because it can
	 * change after the observer is built. The MMS subject stands in as the body for checkSMS. If
	 * the app-side insert returns null, the result is false and the system copy is kept.
	 */
	private boolean dealMMS(MMSInfo info) {
		boolean isIntercepted = false;
		Log.i(TAG, "dealMMS");
		SimManager simManager = SimManager.getInstance();
		int simid = 0;

		if (PortFunction.isMTKPlat()) {
			simid = info.sub_id;
		}

		if (simManager.isMultiSim()) {
			simid = simManager.getSmsIdFromSys(info.sub_id);
			Log.i(TAG, "isMultiSim____info.mSubscription=" + info.sub_id
					+ "___simid=" + simid);
		}

		boolean mMMSEnable = SettingUtils.getBooleanSetting(
				HeartyServiceApp.getDefault(),
				"intercept_setting_sms_enable", true);
		Log.v(TAG, "---------------mMMSEnable=" + mMMSEnable);

		if (!mMMSEnable) {
			Log.i(TAG,
					"---------------change phone --no intercept MMS--   return false");
			return isIntercepted;
		}

		SmsLog mms = new SmsLog();
		mms.subscription = simid;
		mms.date = info.date;
		mms.body = info.sub;
		mms.setAddress(info.address);

		// On MFV builds the sent time replaces the received time given to the rule check.
		if (SysInfo.isMFV()) {
			mms.date = info.date_sent;
		} else {
			mms.date = info.date;
		}
		boolean needDelete = InterceptUtils.checkSMS(mms);
		Log.e(TAG, "needDelete=" + needDelete);
		if (needDelete) {
			Log.i(TAG, "MMSContentObserver.addToList sInteceptNotDealList2");
			info.interceptType = mms.interceptType;
			if (insert(info) == null) {
				return isIntercepted;
			}
			smsNotifyNow(mms.subscription);

			Log.i(TAG, "return true");
			isIntercepted = true;
		}
		return isIntercepted;
	}

	/**
	 * Calls insertPdu with false, so nothing is written to the system store. The change broadcast
	 * is sent whenever the insert does not throw, even if it returned null. It always reports an
	 * unread count of 1.
	 */
	public Uri insert(MMSInfo msgLog) {
		Log.i(TAG, "insert(MMSInfo msgLog)");
		Uri uri = null;
		try {
			ContentResolver resolver = HeartyServiceApp.getDefault()
					.getContentResolver();
			ContentValues values = insertPdu(msgLog, false);

			// Errors are logged and null is returned; the caller then keeps the system copy.
			uri = resolver.insert(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/pdu"), values);

			Intent intent = new Intent();
			intent.setAction("com.intercept.sms.change");
			int unreadCount = 1;
			intent.putExtra("unread_count", unreadCount);

			HeartyServiceApp
					.getDefault()
					.sendBroadcast(intent,
							"android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
		} catch (Exception ex) {
			Log.i(TAG, "insert failed! " + ex.toString());
		}

		return uri;
	}

	public static void addToDeleteList(MMSInfo info) {
		addToList(sDeleteList, info);
	}

	public static void addToNotDealList(MMSInfo info) {
		addToList(sNotDealList, info);
	}

	/**
	 * Records nothing below API 19, so on those versions both remove methods always return false.
	 * Entries that are null, have no thread id, or have an empty subject are dropped.
	 */
	private static void addToList(ArrayList<MMSInfo> list, MMSInfo info) {

		if (android.os.Build.VERSION.SDK_INT >= 19) {
			if (info == null || info.thread_id == -1
					|| TextUtils.isEmpty(info.sub)) {
				return;
			}

			synchronized (list) {
				list.add(info);
			}
		}
	}

	public static boolean removeFromDeleteList(MMSInfo info) {
		return removeFromList(sDeleteList, info);
	}

	public static boolean removeFromNotDealList(MMSInfo info) {
		return removeFromList(sNotDealList, info);
	}

	/**
	 * Purges stale entries first. The i-- keeps the index on the element that shifted into the
	 * removed slot. Matching then uses MMSInfo equality and removes one occurrence per call, so an
	 * entry added twice needs two matching messages.
	 */
	private static boolean removeFromList(ArrayList<MMSInfo> list, MMSInfo info) {

		synchronized (list) {
			if (info != null && list.size() > 0) {

				long curTime = System.currentTimeMillis();
				MMSInfo mmssInfo;
				for (int i = 0; i < list.size(); i++) {
					mmssInfo = list.get(i);
					// clear time out sms
					if (Math.abs(curTime - mmssInfo.date) > TIME_DELAY * 3) {
						// remove timeout
						list.remove(i);
						i--;
					}
				}

				if (list.contains(info)) {
					list.remove(info);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A single-SIM device uses -1. A multi-SIM device without per-card settings uses 0 and counts
	 * every card. With per-card settings, only results for the given card are counted.
	 */
	public static void smsNotifyNow(int subscription) {
		Log.i(TAG, "mmsNotifyNow_____subscription=" + subscription);
		boolean showAllCards = true;
		SimManager sManager = SimManager.getInstance();
		if (sManager.isMultiSim()) {
			showAllCards = !ConfigDao.getInterceptSetingIsMitiCard();
			if (showAllCards) {
				subscription = 0;
			}
		} else {
			subscription = -1;
		}

		int iMmsCount = 0;
		String mmsContent = "";
		Context mContext = HeartyServiceApp.getContext();
		Log.i(TAG, "mmsNotifyNow____ConfigDao.getShowInNotify(" + subscription
				+ ")=" + ConfigDao.getShowInNotify(subscription));
		if (ConfigDao.getShowInNotify(subscription)) {
			List<InterceptResult> phoneAndMsg = StandardInterfaceUtils
					.getInterceptedPhoneAndMsgList();
			if (phoneAndMsg != null) {
				// Only results of type 1 are counted, and the first match's introduction becomes
				// the notification text. With three matches, the count is 3 and the text comes
				// from the first.
				for (InterceptResult result : phoneAndMsg) {
					// do not show phone intercept
					if (showAllCards) {
						if (result.type == 1) {
							iMmsCount++;
							if (1 == iMmsCount) {
								mmsContent = result.introduction;
							}
						}
					} else {
						if (result.type == 1
								&& result.subscription == subscription) {
							iMmsCount++;
							if (1 == iMmsCount) {
								mmsContent = result.introduction;
							}
						}
					}
				}
			}
		}
		Log.i(TAG, "mmsNotifyNow___iMmsCount=" + iMmsCount);

		if (iMmsCount > 0) {
			String title = mContext
					.getString(R.string.harass_intercept_label);
			String content = mContext.getString(R.string.intercept_msg_sms_new)
					+ mmsContent;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("target", "intercepted_msg");
			intent.setComponent(new ComponentName(HeartyServiceApp
					.getDefault(),
					com.talletia.heartyservice.intercept.Tencent.ZTEInterceptActivity.class));
			// The drawable id serves as the request code. FLAG_CANCEL_CURRENT replaces any earlier
			// pending intent with the same code, so the newest extras are used.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					HeartyServiceApp.getDefault(),
					R.drawable.b_notice_ic_message, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_INTERCEPT_MMS, title,
					content, pendingIntent, iMmsCount);
		}
		// The refresh broadcast is sent only when something was counted.
		if (iMmsCount > 0) {
			Intent intent = new Intent();
			intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * Resets the mark when the app's intercept store changes, including after each insert done by
	 * this class.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.intercept.sms.change")) {
				Log.d(TAG, "changeReceiver");
				updateLastMMSId();
			}
		}
	};
}
