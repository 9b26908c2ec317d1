/*
 * Reads, inserts and deletes rows of the system call log through the context's ContentResolver,
 * always against the Calls content URI held in callLogUri. Query methods hand their cursor to the
 * caller, who must close it; hasOutgoingCallTo is the exception and closes its own. queryByAddress
 * and deleteByAddress share one number-matching rule, so a delete removes the rows the matching
 * query returns.
 */
package com.jallaren;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.jallaren.util.PhoneNumbers;

/**
 * 通话记录数据库相关操作
 *
 */
public class CallLogManager{
	private static Uri callLogUri = android.provider.CallLog.Calls.CONTENT_URI;

	private long lastQueryTime = 0;

	private Context context;

	public CallLogManager(Context context){
		this.context = context;
	}

	/**
	 * 获取所有通话记录
	 */
	public Cursor queryAllCalls(){
		// Only rows with a number are returned, newest first by the date column.
		return context.getContentResolver().query(callLogUri, null
				,"number IS NOT NULL " , null,
				"date" + " DESC");
	}

	/**
	 * 
	 * 功能描述：插入一条通话记录到系统通话记录中
	 * @param values 通话记录
	 * @return boolean 插入成功或失败标记
	 */
	public boolean insertCallLog(ContentValues values){
		ContentResolver cr = context.getContentResolver();
		// The resolver returns the new row's URI, or null when the insert fails, which maps to
		// false.
		Uri uri = cr.insert(callLogUri, values);
		if (uri != null) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 功能描述：判断指定的通话记录是否有主叫电话
	 *
	 * @param phoneNumber 通话的电话记录
	 * @return boolean 有为true 没有为false
	 */
	public boolean hasOutgoingCallTo(String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Cursor query;
		boolean hadCallLog = false;
		// Matches only outgoing calls whose stored number equals the argument exactly, with no
		// normalisation of spaces or hyphens.
		String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE + " AND " +
		CallLog.Calls.NUMBER + " " +"=?";
		query = cr.query(callLogUri, null, where, new String[]{String.valueOf(phoneNumber)},
				CallLog.Calls.DEFAULT_SORT_ORDER);
		if (query != null) {
			if (query.getCount() > 0) {
				hadCallLog = true;
			}
			query.close();
		}
		return hadCallLog;
	}

	/**
	 *
	 * 功能描述：通过所给电话号码查询出系统通话记录
	 *
	 * @param thePhone 电话号码
	 * @return Cursor 查询结果，号码为空时为null
	 */
	public Cursor queryByAddress(String thePhone){
		Cursor query = null;
		if (!TextUtils.isEmpty(thePhone)){
			NqLog.d("getAllCallLogByAddress:address1-->" + thePhone);
			String tempPhone = PhoneNumbers.lastEightDigits(thePhone);
			NqLog.d("getAllCallLogByAddress:address2-->" + tempPhone);
			// With eight or more characters this is a suffix match on the stored number after
			// spaces and hyphens are stripped, so a stored "138-1234 5678" becomes "13812345678"
			// and matches "12345678". Shorter values need an exact match on the raw number column.
			if(tempPhone.length() >= 8){
				query = context.getContentResolver().query(callLogUri, null
					,"REPLACE(REPLACE(number,' ',''),'-','') like " + "'%'||?", new String[]{tempPhone}
					,CallLog.Calls.DEFAULT_SORT_ORDER );
			}else{
				query = context.getContentResolver().query(callLogUri, null,
						CallLog.Calls.NUMBER + "=?", new String[]{tempPhone},
						CallLog.Calls.DEFAULT_SORT_ORDER );
			}
		}
		return query;
	}

	/**
	 *
	 * 功能描述：通过所给电话号码删除系统通话记录
	 *
	 * @param thePhone 电话号码
	 */
	public void deleteByAddress(String thePhone) {
		if (!TextUtils.isEmpty(thePhone)) {
			NqLog.d("deleteCallLogByAddress:address1-->" + thePhone);
			String tempPhone = PhoneNumbers.lastEightDigits(thePhone);
			NqLog.d("deleteCallLogByAddress:address2-->" + tempPhone);
			if(tempPhone.length() >= 8){
				// Uses the same rule as queryByAddress, so every entry whose cleaned number ends
				// with these digits is deleted.
				context.getContentResolver().delete(callLogUri,
					"REPLACE(REPLACE(number,' ',''),'-','') like " + "'%'||?",
							new String[]{tempPhone});
			}else{
				context.getContentResolver().delete(callLogUri, CallLog.Calls.NUMBER + " = ?", new String[]{tempPhone});
			}
		}
	}

}
