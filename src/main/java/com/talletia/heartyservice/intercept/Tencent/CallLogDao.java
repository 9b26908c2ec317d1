/*
 * Reads and writes intercepted call-log rows through a content provider at a fixed call URI, using
 * the application object's ContentResolver for each access. Most methods catch any exception, log
 * it, and fall back to a default result (empty list, zero, null or false), so callers see failures
 * only through those values. Queries filtered by privateFlag see only rows with the current flag,
 * while the by-ID, address, unread and duplicate lookups ignore it. Recovery copies logs into the
 * system call log with insertCallLog and only then deletes them from the intercept store.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import pelmelix.common.module.aresengine.ICallLogDao;

public class CallLogDao implements ICallLogDao<CallLogx> {

	private final static String TAG = "CallLogDao";
	/**
	 * Orders rows by id descending; used by the address lookups, while the other list queries sort
	 * by date instead.
	 */
	private final static String DEFAULT_SORT_ORDER = "id DESC";

	/**
	 * Created lazily on the first call; later calls return the same instance.
	 */
	public static CallLogDao getInstance() {
		if (sInstance == null) {
			sInstance = new CallLogDao();
		}
		return sInstance;
	}

	private static CallLogDao sInstance = null;

	/**
	 * Filter value for privateflag in getAll and both getCallLogNum overloads, and passed to
	 * generateContentValues on insert; nothing in this class changes it from 0.
	 */
	private int privateFlag = 0;

	private String tableName = "pimcalllog";

	/**
	 * Returns true whenever the provider call returns without throwing, even when it deletes zero
	 * rows; count stays at -1 only if an exception is caught.
	 */
	private boolean deleteByID(int id) {
		boolean isDeleted = false;
		int count = -1;

		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			count = contentResolver.delete(url, "id=?", new String[] { id + "" });
		} catch (Exception e) {
			Log.i(TAG, "deleteByID failed! " + e.toString());
		}
		if (count == -1) {
			isDeleted = false;
		} else {
			isDeleted = true;
		}

		return isDeleted;
	}

	/**
	 * An empty list returns true without touching the provider; otherwise the result is true only
	 * if at least one row was deleted.
	 */
	public boolean delete(List<CallLogx> calllogs) {
		boolean isDeleted = true;

		if (calllogs.size() > 0) {
			StringBuffer sql_where = new StringBuffer();
			sql_where.append("id").append(
					" IN (");
			String[] selectionArgs = new String[calllogs.size()];
			for (int i = 0; i < calllogs.size(); i++) {
				CallLogx callLog = calllogs.get(i);
				selectionArgs[i] = callLog.id + "";

				sql_where.append("?,");
			}

			// Trims the trailing comma, so for three logs the clause becomes id IN (?,?,?) with
			// the three ids as its arguments.
			sql_where.deleteCharAt(sql_where.length() - 1);
			sql_where.append(")");
			String call_sql_where = sql_where.toString();

			int count = 0;
			try {
				ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
				Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
				count = contentResolver.delete(url, call_sql_where, selectionArgs);
			} catch (Exception e) {
				Log.i(TAG, "delete failed! " + e.toString());
			}

			if (count > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}
		}

		return isDeleted;
	}

	public List<CallLogx> getAll() {
		List<CallLogx> callLogs = Collections.emptyList();

		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			// Only rows whose privateflag equals the current flag, newest date first.
			cursor = contentResolver.query(url, null, "privateflag=?", new String[] { privateFlag
					+ "" },
					"date DESC");
			// With no rows the immutable empty list from above is returned, so callers must not
			// add to the result.
			if (cursor != null && cursor.moveToFirst()) {

				callLogs = CallLogUtil.getLogsFromCursor(cursor, false);
			}
		} catch (Exception e) {
			Log.i(TAG, "getAll failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return callLogs;
	}

	public int getCallLogNum() {
		int num = 0;

		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			// Projects only the id column because just the row count is needed.
			cursor = contentResolver.query(url, new String[] { "id" }, "privateflag=?",
					new String[] { privateFlag + "" },
					null);
			if (cursor != null) {

				num = cursor.getCount();
			}
		} catch (Exception e) {
			Log.i(TAG, "getCallLogNum failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return num;
	}

	public int getCallLogNum(long oneDayStartMillis, long oneDayEndMillis) {
		int num = 0;

		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			// Half-open range: with start 1000 and end 2000, a row dated 1000 is counted and one
			// dated 2000 is not.
			cursor = contentResolver.query(url, new String[] { "id" },
					"privateflag=? AND date>=? AND date<?", new String[] { privateFlag + "",
					oneDayStartMillis + "", oneDayEndMillis + "" }, null);
			if (cursor != null) {

				num = cursor.getCount();
			}
		} catch (Exception e) {
			Log.i(TAG, "getCallLogNum(long start, long end) failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return num;
	}

	public CallLogx getByID(int id) {
		CallLogx callLog = null;

		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			cursor = contentResolver.query(url, null, "id=?", new String[] { id + "" }, null);
			// Only the first matching row is converted; null is returned when none matches or the
			// query fails.
			if (cursor != null && cursor.moveToFirst()) {
				callLog = CallLogUtil.getLogFromCursor(cursor, false);
			}
		} catch (Exception e) {
			Log.i(TAG, "getAll failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return callLog;
	}

	/**
	 * A row counts as existing when both number and date match, whatever its privateflag.
	 */
	private boolean callLogExited(CallLogx callLog) {
		boolean result = false;
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			cursor = contentResolver.query(url, null, "number=? AND date=?",
					new String[] { callLog.phonenum + "", callLog.date + "" }, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			Log.i(TAG, "callLogExited failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public Uri insert(CallLogx callLog) {

		// Logs without a number skip the duplicate check and go straight to insertion; a duplicate
		// returns null and sends no broadcast.
		if (callLog.phonenum != null) {
			if (callLogExited(callLog)) {
				return null;
			}
		}

		Uri resultUri = null;

		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			ContentValues contentValues = CallLogUtil.generateContentValues(callLog, privateFlag, false);
			Uri curi = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			resultUri = contentResolver.insert(curi, contentValues);
			// The change notice goes only to this app's package and to receivers holding the given
			// permission; it is sent after the insert call returns, so an insert that throws sends
			// nothing.
			Intent i = new Intent();
			i.setAction("com.intercept.calllog.change");
			i.setPackage(HeartyServiceApp.getDefault().getPackageName());
			HeartyServiceApp.getDefault().sendBroadcast(i,
					"android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
		} catch (Exception e) {
			Log.i(TAG, "insert(CallLogx callLog) failed! " + e.toString());
		}

		return resultUri;
	}

	/**
	 * Bulk variant with no duplicate check and no change broadcast; returns false for a null or
	 * empty list or when the provider reports zero rows inserted.
	 */
	public boolean insert(final List<CallLogx> calllogs) {
		Log.i(TAG, "insert(final List<CallLogx> calllogs) start");
		boolean isInsert = false;
		if (calllogs != null && calllogs.size() > 0) {
			ContentValues[] contentValues = new ContentValues[calllogs.size()];
			for (int i = 0; i < calllogs.size(); i++) {
				CallLogx callLog = calllogs.get(i);
				contentValues[i] = CallLogUtil.generateContentValues(callLog, privateFlag, false);
			}

			try {
				ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
				Log.i(TAG, "insert(final List<CallLogx> calllogs) 111");
				Uri curi = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
				int count = contentResolver.bulkInsert(curi, contentValues);
				Log.i(TAG, "insert(final List<CallLogx> calllogs) 222");
				if (count > 0) {
					isInsert = true;
				} else {
					isInsert = false;
				}
			} catch (Exception e) {
				Log.i(TAG, "insert(final List<CallLogx> calllogs) failed! " + e.toString());
			}
			Log.i(TAG, "insert(final List<CallLogx> calllogs end)");
		}

		return isInsert;
	}

	public List<CallLogx> getByAddress(String address) {
		List<CallLogx> callLogs = Collections.emptyList();

		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			// PhoneNumberUtil supplies both the comparison fragment appended to number and its
			// single argument, so the two calls must stay paired.
			cursor = contentResolver.query(url, null, "number"
					+ PhoneNumberUtil.getSQLEqual(address),
					new String[] { PhoneNumberUtil.getSQLEqualarg(address) },
					DEFAULT_SORT_ORDER);

			if (cursor != null) {
				// Unlike getAll, the cursor is converted even when it has no rows, so the result
				// then comes from getLogsFromCursor rather than the shared empty list.
				cursor.moveToFirst();
				callLogs = CallLogUtil.getLogsFromCursor(cursor, false);
			}
		} catch (Exception e) {
			Log.i(TAG, "getByAddress failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return callLogs;
	}

	/**
	 * True when any stored log for the address has a date strictly later than time; a row at 5000
	 * counts for time 4999 but not for time 5000.
	 */
	public boolean isRepeadCall(String address, long time) {
		boolean isRepeadCall = false;

		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			cursor = contentResolver.query(url, null, "number"
					+ PhoneNumberUtil.getSQLEqual(address) + " AND date>?",
					new String[] { PhoneNumberUtil.getSQLEqualarg(address),
					time + "" }, DEFAULT_SORT_ORDER);

			if (cursor != null && cursor.getCount() > 0) {

				isRepeadCall = true;
			}
		} catch (Exception e) {
			Log.i(TAG, "isRepeadCall failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return isRepeadCall;
	}

	public void setAllToBeRead() {
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			ContentValues smsValues = new ContentValues(1);
			smsValues.put("read_extend", 1);

			Uri curi = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			// A null selection updates every row, including those with other privateflag values.
			contentResolver.update(curi, smsValues, null, null);
		} catch (Exception e) {
			Log.i(TAG, "setAllToBeRead failed! " + e.toString());
		}
	}

	public List<CallLogx> getAllNoRead() {
		List<CallLogx> callLogs = Collections.emptyList();

		Cursor cursor = null;
		try {
			ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
			Uri url = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call");
			// Unread rows are those with read_extend 0, the value setAllToBeRead overwrites with
			// 1.
			cursor = contentResolver.query(url, null, "read_extend=?",
					new String[] { 0 + "" },
					"date DESC");

			if (cursor != null) {
				cursor.moveToFirst();
				callLogs = CallLogUtil.getLogsFromCursor(cursor, false);
			}
		} catch (Exception e) {
			Log.i(TAG, "getAllNoRead failed! " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return callLogs;
	}

	public boolean recover(CallLogx callLog) {
		List<CallLogx> logs = new ArrayList<CallLogx>();
		logs.add(callLog);
		return recover(logs);
	}

	public boolean recover(List<CallLogx> callLogs) {
		// The short-circuit order matters: logs are deleted from the intercept store only after
		// the system insert succeeds, so a failed insert leaves them in place; an empty list
		// yields true from both steps.
		return insertCallLog(callLogs) && delete(callLogs);
	}

	public boolean insertCallLog(List<CallLogx> calllogs) {
		Log.i(TAG, "insertCallLog");

		// An empty list returns true without any insert.
		boolean result = true;
		if (calllogs.size() > 0) {
			ContentValues[] contentValues = new ContentValues[calllogs.size()];
			for (int i = 0; i < calllogs.size(); i++) {
				CallLogx entity = calllogs.get(i);
				contentValues[i] = CallLogUtil.generateContentValuesForSystem(entity, 1, true);
			}

			// Writes into the system call log rather than the intercept provider; unlike the other
			// methods this call is not wrapped in try/catch, so provider exceptions reach the
			// caller.
			int insertNum = HeartyServiceApp.getDefault().getContentResolver()
					.bulkInsert(ContactUtil.CALL_LOG_URI, contentValues);
			if (insertNum > 0) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	public boolean recoverByAddress(String address) {
		// If the lookup fails it yields an empty list, for which recover returns true.
		List<CallLogx> logs = getByAddress(address);
		return recover(logs);
	}

	public boolean delete(CallLogx entity) {
		boolean isDeleted = false;
		isDeleted = deleteByID(entity.id);

		return isDeleted;
	}

}
