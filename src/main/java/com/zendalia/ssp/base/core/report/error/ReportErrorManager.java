/*
 * Builds error reports and sends them through ReportErrorProcessor. reportError fills an
 * ErrorInfo, drops it if its code is out of range or its message contains a filter string, and
 * serializes the rest to JSON. reportHisEros sends the reports stored in the error table, which
 * getEroCaches reads and then clears, at most every 30 minutes. reportInstallFailedErrors sends
 * install-failure info at most once a day. The switch and filter list come from a server JSON via
 * saveEroSwitch, are kept in shared preferences, and are reloaded when the singleton is first
 * created; table access locks on DatabaseManager.class.
 */
package com.zendalia.ssp.base.core.report.error;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.database.DownloadDBManager;
import com.zendalia.ssp.base.core.report.db.AdSQLHelper;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 错误统计管理类
 */
public class ReportErrorManager {
	/**
	 * Loaded from preferences by the constructor, defaulting to true, and changed only through
	 * setErrorSwitch.
	 */
	static boolean sErrorSwitch=true; //错误统计是否开启
    private static ReportErrorManager mInstance = null;
    /**
     * Volatile so that a set swapped in by setEroMsgSwitch is seen by threads iterating it in
     * serializeJson; the set is always replaced whole, never edited in place.
     */
    private volatile Set<String> mEroMsgFilterList = new HashSet<String>();
    private DatabaseManager mDBManager;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms (one day); POST_ERO_VAL below is 1,800,000 ms (30 minutes).
     */
    private static final long INSTALL_FAILED_POST_ERO_VAL = 24 * 3600 * 1000L;
    private static final long POST_ERO_VAL = 30 * 60 * 1000L;
    private static final String ERROR_MSG_SWITCH="error_msg_switch";
    private static final String REPORT_INSTALL_FAILED_LAST_TIME = "report_install_failed_last_time";
    private static final String ERROR_MSG_DATA = "error_msg_data";
    private static final String LAST_POST_ERO = "lastPostEro";
    public static final String COLUMN_ERROR_MSG = "error_msg";
    
    /**
     * Expects an object like {"swich":"1","emgSwich":[...]}; any swich value other than "1" turns
     * reporting off. The switch is applied before the array is read, so a missing "emgSwich"
     * throws after the switch has changed and leaves the old filters.
     */
    void saveEroSwitch(String jsonResult) {
    	try {
    		//保存错误信息开关
			JSONObject jsonObject = new JSONObject(jsonResult);
			String swich = jsonObject.getString("swich");
			setErrorSwitch("1".equals(swich));
			//保存过滤错误信息
			JSONArray array = jsonObject.getJSONArray("emgSwich");
			// The raw array is saved so the constructor can rebuild the filter set after a
			// restart.
			Utils.getSp().edit().putString(ERROR_MSG_DATA, array.toString()).commit();
			setEroMsgSwitch(array);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void setErrorSwitch(boolean error_switch){
    	// Preferences are written only when the value actually changes.
    	if(sErrorSwitch!= error_switch){
    		sErrorSwitch = error_switch;
    		Utils.getSp().edit().putBoolean(ERROR_MSG_SWITCH, error_switch).commit();
    	}
    }
    
	private void setEroMsgSwitch(JSONArray eroMsg) {
		// Replaced with a new set so a null or empty array removes all filters. If an element fails to read,
		// the entries before it are kept.
		Set<String> filters = new HashSet<String>();
		if (eroMsg == null || eroMsg.length() <= 0) {
			mEroMsgFilterList = filters;
			return;
		}
		try {
			for (int i = 0; i < eroMsg.length(); i++) {
				filters.add(eroMsg.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mEroMsgFilterList = filters;
	}
   

    /**
     * Collects every stored report into a set, so identical strings are sent once, then deletes
     * all rows within the same lock.
     */
    private synchronized Set<String> getEroCaches() {
        Set<String> errors = new HashSet<String>();
        Cursor cursor = null;
        synchronized (DatabaseManager.class) {
        try {
            SQLiteDatabase db = mDBManager.openDatabase();
            cursor = db.query(AdSQLHelper.ERROR_TABLE, new String[]{"_id", COLUMN_ERROR_MSG}, null,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                	errors.add(cursor.getString(cursor.getColumnIndex(COLUMN_ERROR_MSG)));
                    cursor.moveToNext();
                }
            }
			// An exception while querying or reading jumps to the catch and skips this delete, so
			// the rows stay for a later call.
			db.delete(AdSQLHelper.ERROR_TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            mDBManager.closeDatabase();
        }
        }
        return errors;
    }

    

    /**
     * Insert failures are only logged; the report is then lost.
     */
    void addEroHistory(String jsonData) {
    	SQLiteDatabase db = mDBManager.openDatabase();
		synchronized (DatabaseManager.class) {
			try {
				ContentValues values = new ContentValues();
				values.put(COLUMN_ERROR_MSG, jsonData);
				 db.insert(AdSQLHelper.ERROR_TABLE, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDBManager.closeDatabase();
			}
		}
    }

    private ReportErrorManager() {
        // Defaults to true when no switch has ever been saved.
        ReportErrorManager.sErrorSwitch = Utils.getSp().getBoolean(ERROR_MSG_SWITCH, true);
        mDBManager = DatabaseManager.getInstance();
        try {
			// An empty string means no filters were saved, so the set stays empty.
			String json = Utils.getSp().getString(ERROR_MSG_DATA, "");
			if(!TextUtils.isEmpty(json)){
				setEroMsgSwitch(new JSONArray(json));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public static synchronized ReportErrorManager getInstance() {
        if (mInstance == null) {
            mInstance = new ReportErrorManager();
        }
        return mInstance;
    }

   
    /**
     * Resends the stored reports, at most once per POST_ERO_VAL.
     */
    public synchronized void reportHisEros(){
        long now = System.currentTimeMillis();
        // The stored time defaults to 0, so the first call always passes. Example: last send at
        // 10:00, a call at 10:20 is 20 minutes later, under 30, and returns; a call at 10:31
        // proceeds.
        if (now - Utils.getSp().getLong(LAST_POST_ERO, 0) < POST_ERO_VAL) {
            return;
        }
        // The time is recorded before sending, so a failing send still starts a new 30-minute
        // window.
        Utils.getSp().edit().putLong(LAST_POST_ERO, now).commit();
        for (String jsonData : getEroCaches()) {
            new ReportErrorProcessor(jsonData).process();
        }
    }

    /**
     * Sends the recorded install failures, at most once per INSTALL_FAILED_POST_ERO_VAL.
     */
    public synchronized void reportInstallFailedErrors(){
        long now = System.currentTimeMillis();
        // Same throttle as reportHisEros, but with a one-day window and its own preference key.
        if (now - Utils.getSp().getLong(REPORT_INSTALL_FAILED_LAST_TIME, 0) < INSTALL_FAILED_POST_ERO_VAL) {
            return;
        }
        Utils.getSp().edit().putLong(REPORT_INSTALL_FAILED_LAST_TIME, now).commit();
        String info = DownloadDBManager.getInstance(Utils.getContext()).getInstallFailedInfo();
        if (!TextUtils.isEmpty(info)) {
            new ReportErrorProcessor(info).process();
        }
    }

    /**
     * Sends one error; a report that cannot be sent is stored by ReportErrorProcessor for
     * reportHisEros.
     */
    public void reportError(ErrorInfo info, int error_code, String error_msg) {
        LogUtils.d("reportError error_msg:" + error_msg);
        // The code and message are written into the caller's object before the checks, so it is
        // changed even when nothing is sent.
        info.error_code = error_code;
        info.error_msg = error_msg;
        if (!canReportEro(error_code)) {
            return;
        }
        String jsonData = serializeJson(info);
        if (jsonData != null) {
            new ReportErrorProcessor(jsonData).process();
        }
    }


	private boolean canReportEro(int eroCode) {
		// Accepts codes from -1279 to 0 inclusive: -5 is sent, while 3 and -1280 are dropped.
		return eroCode <= 0 && eroCode > -1280;
	}

   

	private String serializeJson(ErrorInfo info) {
		// Substring match: a filter "timeout" drops the message "connect timeout".
		for (String eroMsg : mEroMsgFilterList) {
			if (info.error_msg.contains(eroMsg)) {
				LogUtils.w("不发送本次错误信息 信息如下:");
				LogUtils.w("错误码：" + info.error_code);
				LogUtils.w("错误信息：" + info.error_msg);
				return null;
			}
		}
		JSONStringer js = new JSONStringer();
		try {
			// The key "response_id" carries request_id; create_time is the serialization time, not
			// the request time.
			js.object().key("response_id").value(info.request_id)
					.key("create_time")
					.value(LogUtils.formatDate(System.currentTimeMillis()))
					.key("request_time").value(info.requestTime)
					.key("return_time").value(info.returnTime)
					.key("connect_type").value(NetworkUtils.getNetworkType())
					.key("appId").value(info.app_id)
					.key("ad_slot_id").value(info.ad_slot_id)
					.key("ad_type").value(info.adType)
					.key("ero_code").value(info.error_code)
					.key("ero_msg").value(info.error_msg)
					.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return js.toString();
	}
}
