/*
 * Serves the privacy module to other processes through one content authority. A static UriMatcher
 * turns each path into an integer code, and query, getType, insert, delete and update each switch
 * on that code. getType is used as a string answer channel rather than a MIME type: it reports
 * whether a key exists, the last handled call log and SMS ids, and app-lock decisions. query wraps
 * four of those answers in a one-row cursor. delete routes remove or recover single records by
 * numeric id, update routes move call logs and messages into the private space or store a password
 * or send-map entry, and insert records a fingerprint-to-app start.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.screenonmanager.LimitAppsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PrivacyContentProvider extends ContentProvider {

	public static final String AUTHORITY_PRIVACY = "com.talletia.heartyservice.privacy.provider";
	/**
	 * Every URI here whose matcher pattern ends in "#" (delete and recover) needs a numeric id
	 * appended as its last segment. Without it, match returns NO_MATCH and the call does nothing.
	 */
	public static final String URI_RECORD_DEATE_ID = "content://com.talletia.heartyservice.privacy.provider/record/delete";
	public static final String URI_COMM_SMS_MOVE_2_SPACE = "content://com.talletia.heartyservice.privacy.provider/comm/sms/move_2_space";
	public static final String URI_COMM_SMS_DELETE_ID = "content://com.talletia.heartyservice.privacy.provider/comm/sms/delete";
	public static final String URI_COMM_SMS_RECOVER_ID = "content://com.talletia.heartyservice.privacy.provider/comm/sms/recover";
	public static final String URI_COMM_CALLOG_MOVE_2_SPACE = "content://com.talletia.heartyservice.privacy.provider/comm/callog/move_2_space";
	public static final String URI_COMM_CALLOG_DELETE_ID = "content://com.talletia.heartyservice.privacy.provider/comm/callog/delete";
	public static final String URI_COMM_CALLOG_RECOVER_ID = "content://com.talletia.heartyservice.privacy.provider/comm/callog/recover";
	public static final String URI_QUERY_MAX_CALLOG_ID = "content://com.talletia.heartyservice.privacy.provider/privacy_lookup/max_callog_id";
	public static final String URI_QUERY_MAX_SMS_ID = "content://com.talletia.heartyservice.privacy.provider/privacy_lookup/max_sms_id";
	public static final String URI_QUERY_AC = "content://com.talletia.heartyservice.privacy.provider/privacy_lookup/ac";
	public static final String URI_FINGER_2_APP = "content://com.talletia.heartyservice.privacy.provider/app/finger_2_what";
	public static final String URI_PASSWORD_FROM_UI = "content://com.talletia.heartyservice.privacy.provider/privacy/pass_sync";
	public static final String URI_SMS_SEND_MAP = "content://com.talletia.heartyservice.privacy.provider/comm/sms/sync_send_map";
	private static final String TAG = "PrivacyCommTag";

	public static final Uri APP_LOCK_DATA_CHANGED = Uri.parse("content://com.talletia.heartyservice.privacy.provider/app_lock/datas");

	/**
	 * Each route needs its own code because the switches see only the code. Codes are grouped in
	 * separate ranges: COMMUNICATION + 1..8 gives 17699..17706, QUERY_INFO + 1..4 gives
	 * 34706..34709, and 1024 * 24 + 361..363 gives 24937..24939, so no two routes collide.
	 */
	private static final int PHONE_LOOKUP = 1;
	private static final int AUTH_EXIST_LOOKUP = 2;
	private static final int INSERT_URI_FINGER_2_APP = 3;
	private static final int RECORD = 8512;
	private static final int RECORD_DELETE_ID = RECORD + 1;
	private static final int COMMUNICATION = 17698;
	private static final int COMM_CALL_LOG_DELETE_ID = COMMUNICATION + 1;
	private static final int COMM_CALL_LOG_RECOVER_ID = COMMUNICATION + 2;
	private static final int COMM_CALL_LOG_MOVE_2_SPACE = COMMUNICATION + 3;
	private static final int COMM_SMS_MOVE_2_SPACE = COMMUNICATION + 4;
	private static final int COMM_SMS_RECOVER_ID = COMMUNICATION + 5;
	private static final int COMM_SMS_DELETE_ID = COMMUNICATION + 6;
	private static final int PASSWORD_FROM_UI = COMMUNICATION + 7;
	private static final int SMS_SEND_MAP = COMMUNICATION + 8;
	private static final int QUERY_INFO = 34705;
	private static final int QUERY_AC_INFO = QUERY_INFO + 1;
	private static final int QUERY_MAX_CALLOG_ID = QUERY_INFO + 2;
	private static final int QUERY_MAX_SMS_ID = QUERY_INFO + 3;
	private static final int QUERY_LOCK_APPS = QUERY_INFO + 4;

	private static final int APP_LOCK_ENABLE_LOCKUP = 1024 * 24 + 361;
	private static final int PACKAGE_IS_LOCK_LOCKUP = 1024 * 24 + 362;
	private static final int LOCK_APPS_LOCKUP = 1024 * 24 + 363;

	/**
	 * Paths that fit no pattern return NO_MATCH (-1), which every switch below sends to its
	 * default or leaves unhandled.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {                
		// "#" accepts one segment of digits only, while "*" accepts any single segment.
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "phone_lookup/#", PHONE_LOOKUP);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "auth_exist_lookup", AUTH_EXIST_LOOKUP);
		// Space
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "record/delete/#", RECORD_DELETE_ID);
		// Callog
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "comm/callog/delete/#", COMM_CALL_LOG_DELETE_ID);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "comm/callog/recover/#", COMM_CALL_LOG_RECOVER_ID);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "comm/callog/move_2_space", COMM_CALL_LOG_MOVE_2_SPACE);
		// SMS
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "comm/sms/move_2_space", COMM_SMS_MOVE_2_SPACE);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "comm/sms/sync_send_map", SMS_SEND_MAP);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "comm/sms/recover/#", COMM_SMS_RECOVER_ID);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "comm/sms/delete/#", COMM_SMS_DELETE_ID);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "privacy_lookup/ac", QUERY_AC_INFO);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "privacy_lookup/max_callog_id", QUERY_MAX_CALLOG_ID);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "privacy_lookup/max_sms_id", QUERY_MAX_SMS_ID);
		//app
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "app/finger_2_what", INSERT_URI_FINGER_2_APP);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "privacy/pass_sync", PASSWORD_FROM_UI);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "app/lock/all", QUERY_LOCK_APPS);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "app/lock/enable", APP_LOCK_ENABLE_LOCKUP);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "app/lock/package_is_lock", PACKAGE_IS_LOCK_LOCKUP);
		// package_is_lock is registered with zero, one and two extra segments so all three forms
		// reach the same code. For "app/lock/package_is_lock/X/Y", getPathSegments gives X at
		// index 3 and Y at index 4.
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "app/lock/package_is_lock/*", PACKAGE_IS_LOCK_LOCKUP);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "app/lock/package_is_lock/*/*", PACKAGE_IS_LOCK_LOCKUP);
		sUriMatcher.addURI(AUTHORITY_PRIVACY, "app/lock/all_lock_apps_str", LOCK_APPS_LOCKUP);

	}

	@Override
	public boolean onCreate() {
		HeartyServiceApp.checkInServiceProcess();
		PrivacySQLiteOpenHelper helper = PrivacyFacade.getPrivacySQLiteOpenHelper();
		// Returning false tells the framework the provider failed to start, which happens when
		// PrivacyFacade has no database helper.
		return helper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		Cursor cursor = null;
		// Spaces and hyphens are stripped from the path before matching, so "phone_lookup/555-12
		// 34" becomes "phone_lookup/5551234" and still fits "#". The rebuilt URI keeps only
		// authority and path. The later getType call therefore sees this normalized form.
		if (StringUtils.hasText(uri.getPath())) {
			uri = Uri.parse("content://" + uri.getAuthority() + uri.getPath().replaceAll(" |-", ""));
			SQLiteDatabase sqLiteDatabase = PrivacyModel.getInstance().getPrivacySQLiteOpenHelper().getReadableDatabase();
			switch (sUriMatcher.match(uri)) {
				case PHONE_LOOKUP: {
					Log.d(TAG, "PHONE_LOOKUP");
					String phoneNumber = uri.getLastPathSegment();
					String ac = PrivacyHelper.convertNumberToAC(phoneNumber);
					// The number's last segment is converted to an AC value and compared against
					// the ac column of the data table.
					cursor = sqLiteDatabase.query("data", null, PrivacyContract.Data.AC + "=?", new String[] { ac }, null, null, null);
					break;
				}
				case QUERY_AC_INFO: {
					Log.d(TAG, "QUERY_AC_INFO....");
					cursor = sqLiteDatabase.query("data", null, "mimetype=?", new String[] { PrivacyContract.MimeType.PHONE }, null, null, null);
					break;
				}
				case QUERY_LOCK_APPS: {
					Log.d(TAG, "QUERY_LOCK_APPS....");
					// Returns only the name column, newest names first by descending sort. The
					// last argument is the row limit, left open.
					cursor = AppLockSettingsAdapter.getAppLockAdapterInstance().getAppLockReadableDB().query("appLockSetting", new String[] { "name" }, null, null, null, null,
						"name DESC", null);
					break;
				}
				case QUERY_MAX_CALLOG_ID:
				case QUERY_MAX_SMS_ID:
				case APP_LOCK_ENABLE_LOCKUP:
				case LOCK_APPS_LOCKUP: {
					// One row, in a column named after the route, holding the answer getType gives
					MatrixCursor answer = new MatrixCursor(new String[] { uri.getLastPathSegment() });
					answer.addRow(new Object[] { getType(uri) });
					cursor = answer;
					break;
				}
				case PACKAGE_IS_LOCK_LOCKUP: {
					// The lock table's row of the package named first in the path ("pkg;component;caller")
					List<String> segments = uri.getPathSegments();
					// Only the first ";"-part of the first extra segment is used as the package
					// name. With no extra segment the lookup runs with an empty string. This route
					// returns table rows, not getType's lock decision.
					String pkg = segments.size() > 3 ? segments.get(3).split(";")[0] : "";
					cursor = AppLockSettingsAdapter.getAppLockAdapterInstance().getAppLockReadableDB().query("appLockSetting",
						new String[] { "name" }, "name=?", new String[] { pkg }, null, null, null);
					break;
				}
				default: {
					break;
				}
			}
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// "0" is the answer for unmatched URIs and for any route these cases do not set.
		String ret = "0";
		switch (sUriMatcher.match(uri)) {
			case AUTH_EXIST_LOOKUP: {
				// "1" when the helper holds a public key, "0" when it does not.
				ret = PrivacyFacade.getPrivacySQLiteOpenHelper().getPublicKey() == null ? "0" : "1";
				break;
			}
			case QUERY_MAX_CALLOG_ID:
				// The decimal string of the helper's stored id, for example "1203".
				ret = String.valueOf(PrivacyModel.getInstance().getPrivacySQLiteOpenHelper().getMaxHandledCalllogId());
				break;
			case QUERY_MAX_SMS_ID:
				ret = String.valueOf(PrivacyModel.getInstance().getPrivacySQLiteOpenHelper().getMaxHandledSmsId());
				break;

			case PACKAGE_IS_LOCK_LOCKUP: {
				List<String> uriStr = uri.getPathSegments();
				Log.i(TAG, "Robin Privacy PACKAGE_IS_LOCK_LOCKUP id = " + Binder.getCallingUid());
				try {
					String pkg = null;
					String comp = null;
					String caller = null;

					// Two extra segments: "pkg;pkgPrefix" and "component;caller"; one extra segment: "pkg;component;caller"
					if (uriStr.size() >= 5) {
						String[] aims = uriStr.get(3).split(";");
						String[] callers = uriStr.get(4).split(";");
						// When the two segments split into different part counts and the first has
						// fewer than two parts, the break leaves the switch with ret still "0".
						if (aims.length != callers.length) {

							if (aims.length < 2) {
								break;
							}
						}
						pkg = aims[0];
						// A component starting with "." is relative and gets the second part of
						// the first segment as a prefix. For example, "com.a.b;com.a.b" and
						// ".Main;com.c" give comp "com.a.b.Main" and caller "com.c".
						if (callers[0].startsWith(".")) {
							comp = aims[1] + callers[0];
						} else {
							comp = callers[0];
						}
						caller = callers[1];

					} else {
						String[] strings = uriStr.get(3).split(";");
						// Fewer than three ";"-parts leave the answer at "0".
						if (strings.length < 3) {
							break;
						}
						pkg = strings[0];
						comp = strings[1];
						caller = strings[2];
					}

					String pkgTop = pkg;
					// A package on the LimitAppsUtils list answers "true" without consulting
					// PrivacyModel.
					if (LimitAppsUtils.needLocked(pkgTop)) {
						ret = "true";
						Log.i(TAG, "Robin Privacy result = " + ret + " 111 pkg = " + pkgTop);
						break;
					}

					Log.i(TAG, "Robin Privacy pkg = " + pkg + ", comp = " + comp + ", caller = " + caller);
					ret = String.valueOf(PrivacyModel.getInstance().handleActivityStartForFrameWork(pkg, comp, caller));

				} catch (Exception e) {
					Log.d(TAG, "err =", e);
				}
				break;
			}

			case APP_LOCK_ENABLE_LOCKUP: {
				Log.i(TAG, "Robin Privacy APP_LOCK_ENABLE_LOCKUP id = " + Binder.getCallingUid());
				// "true" when app lock is enabled and at least one package is locked, or whenever
				// the limit list is non-empty, whatever the app-lock setting.
				ret = String.valueOf((PrivacyFacade.isEnableAppLock() && StringUtils.hasChildren(PrivacyFacade.getAllLockedPackages()))
						|| StringUtils.hasChildren(LimitAppsUtils.getNeedLockedApps()));

				break;
			}

			case LOCK_APPS_LOCKUP: {
				Log.i(TAG, "Robin Privacy LOCK_APPS_LOCKUP id = " + Binder.getCallingUid());
				// Locked packages are included only while app lock is enabled, then the limit list
				// is appended. Entries on both lists appear twice.
				List<String> strings = new ArrayList<String>();
				if (PrivacyFacade.isEnableAppLock()) {
					strings.addAll(PrivacyFacade.getAllLockedPackages());
				}
				List<String> list = LimitAppsUtils.getNeedLockedApps();
				if (StringUtils.hasChildren(list)) {
					strings.addAll(list);
				}
				if (StringUtils.hasChildren(strings)) {
					ret = PrivacyHelper.strList2String(strings);
				} else {
					// With nothing to report the answer is "", not the default "0".
					ret = "";
				}

				break;
			}

			default: {
				break;
			}
		}
		Log.d(TAG, "Robin Privacy getType uri=" + uri.getPath() + " result=" + ret);
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.d(TAG, "insert ....");

		if (StringUtils.hasText(uri.getPath())) {
			Log.d(TAG, "getType uri=" + uri.getPath() + " values=" + values + " sUriMatcher.match(uri)=" + sUriMatcher.match(uri));
			switch (sUriMatcher.match(uri)) {
				case INSERT_URI_FINGER_2_APP:
					// values must carry the keys "startTime" and "pakageName". Only a positive
					// timestamp with a non-empty name reaches setFinger2App.
					long timestamp = values.getAsLong("startTime");
					String packageName = values.getAsString("pakageName");
					Log.d(TAG, "Finger to app =" + packageName + " timestamp=" + timestamp);
					if (timestamp > 0 && StringUtils.hasText(packageName)) {
						PrivacyModel.getInstance().setFinger2App(packageName, timestamp);
					}
					break;

				default:
					break;
			}
		}
		// No row URI is ever produced, so callers get null whether or not anything was recorded.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		PrivacySQLiteOpenHelper sqLiteOpenHelper = PrivacyModel.getInstance().getPrivacySQLiteOpenHelper();
		// selection and selectionArgs are ignored. Recover routes also arrive through delete. Each
		// case turns the boolean outcome into a count of 1 or 0, and unmatched URIs give 0.
		switch (sUriMatcher.match(uri)) {
			//Space
			case RECORD_DELETE_ID: {
				int archiveId = Integer.parseInt(uri.getLastPathSegment());
				result = sqLiteOpenHelper.deleteRecordById(archiveId) ? 1 : 0;
			}
				break;

			// Callog
			case COMM_CALL_LOG_DELETE_ID: {
				int callId = Integer.parseInt(uri.getLastPathSegment());
				result = sqLiteOpenHelper.deleteCallById(callId) ? 1 : 0;
				break;
			}
			case COMM_CALL_LOG_RECOVER_ID: {
				int callId = Integer.parseInt(uri.getLastPathSegment());
				result = sqLiteOpenHelper.recoverCallById(callId) ? 1 : 0;
				break;
			}
			// SMS
			case COMM_SMS_RECOVER_ID: {
				int smsId = Integer.parseInt(uri.getLastPathSegment());
				result = sqLiteOpenHelper.recoverSmsById(smsId) ? 1 : 0;
				break;
			}
			case COMM_SMS_DELETE_ID: {
				int smsId = Integer.parseInt(uri.getLastPathSegment());
				result = sqLiteOpenHelper.deleteSmsById(smsId) ? 1 : 0;
				break;
			}

		}
		Log.d(TAG, "delete uri=" + uri.getPath() + " result=" + result);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int ret = 0;
		switch (sUriMatcher.match(uri)) {

			case COMM_CALL_LOG_MOVE_2_SPACE: {
				HashSet<String> set = PrivacyFacade.getACHashSet();
				int callId = PrivacyFacade.getMaxHandledCalllogId();
				// The move starts from the last handled call log id and uses the AC set. The
				// stored id is then advanced, so the next request continues from there. This route
				// always reports 1.
				PrivacyHelper.moveCallLog2PrivatySpace(set, false, callId, null, true);
				PrivacyHelper.updateMaxHandledCallId();
				ret = 1;
				break;
			}

			case COMM_SMS_MOVE_2_SPACE: {
				HashSet<String> sharedKeySet = PrivacyFacade.getACHashSet();
				// With an empty AC set nothing is moved, yet the route still reports 1.
				if (StringUtils.hasChildren(sharedKeySet)) {
					Log.i(TAG, "handleSms lastHandledSmsId =" + PrivacyFacade.getMaxHandledSmsId());
					PrivacyHelper.moveSms2PrivatySpace(sharedKeySet, false, PrivacyFacade.getMaxHandledSmsId(), null);
				}
				ret = 1;
				break;
			}
			case PASSWORD_FROM_UI: {
				// Reports 1 only when a non-empty "pwd" value was stored.
				if (values != null && StringUtils.hasText(values.getAsString("pwd"))) {
					PrivacyFacade.setOldPassword(values.getAsString("pwd"));
					ret = 1;
				}
				break;
			}
			case SMS_SEND_MAP: {
				if (values != null && StringUtils.hasText(values.getAsString("key")) && StringUtils.hasText(values.getAsString("value"))) {
					String phone = values.getAsString("key");
					String key = values.getAsString("value");
					// The "key" value holds the phone and the "value" value holds the map's value.
					// Both are decrypted with DesUtils before going into the static sSendSmsMap.
					PrivacyHelper.sSendSmsMap.put(DesUtils.decrypt(phone), DesUtils.decrypt(key));
					ret = 1;
				}
				break;
			}

		}
		Log.d(TAG, "update uri=" + uri.getPath() + " result=" + ret);
		return ret;
	}

}
