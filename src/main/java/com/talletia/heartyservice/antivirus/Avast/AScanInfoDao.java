/*
 * Stores antivirus scan reports in the "virus_record" table through the shared DBHelper singleton
 * and reads them back as maps keyed by column name. insertReport adds a row and then trims the
 * table to the 50 newest rows by scanDate. Other methods update, delete or clear rows, or count
 * them. getVirusRecord and getVirusLastRecord return rows newest first, and the static
 * getVirusRecordString turns one such map into a localized one-line summary. Each database method
 * calls mDBHelper.close() before it returns normally.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.content.ContentValues;
import com.talletia.heartyservice.antivirus.Tencent.DBHelper;
import android.content.Context;
import android.database.Cursor;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.QScanReportEntity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AScanInfoDao {
	/**
	 * Shared DBHelper instance fetched once in the constructor; all table access in this class
	 * goes through it.
	 */
	private DBHelper mDBHelper;

	public AScanInfoDao(Context context) {
		super();
		mDBHelper = DBHelper.getInstance();
	}

	/**
	 * Copies every report counter plus scan_mode and scanDate into column values; mID is not
	 * written. The value returned is whatever mDBHelper.insert gives back for the new row.
	 */
	public long insertReport(QScanReportEntity report) {
		ContentValues valuses = new ContentValues();
		valuses.put("scan_mode", report.mScanMode);
		valuses.put("scanDate", report.mScanDate);
		valuses.put("riskFound", report.mRiskFound);
		valuses.put("virusCured", report.mVirusCured);
		valuses.put("virusFound", report.mVirusFound);
		valuses.put("adFound", report.mADFound);
		valuses.put("notOfficialFound", report.mNotOfficialFound);
		valuses.put("riskPayFound", report.mRiskPayFound);
		valuses.put("riskStealAccountFound", report.mRiskStealAccountFound);
		valuses.put("TrojanFound", report.mTrojanFound);
		valuses.put("waitingDealing", report.mWaitingDealing);

		long id = mDBHelper.insert("virus_record",
				"id", valuses);

		// 杀毒记录最多50条，插入新纪录后，删除一些老记录
		int mRecordMaxAmount = 50;
		// Trimming step: position 50 is the 51st row in newest-first order. With 53 rows,
		// moveToPosition(50) succeeds and the loop deletes the rows at positions 50, 51 and 52,
		// which leaves the 50 newest. With 50 rows or fewer, moveToPosition fails and nothing is
		// deleted.
		Cursor cursor = null;
		// Rows are sorted by scanDate alone, so among rows with equal scanDate the order, and so
		// which one gets trimmed, is not fixed by the query.
		String sql = "select id from virus_record"
				+ " order by scanDate desc ";
		try {
			cursor = mDBHelper.query(sql);
			if(null != cursor)
			{
				if (cursor.moveToPosition(mRecordMaxAmount)) {
					final int IDIndex = cursor.getColumnIndex("id");
					while (!cursor.isAfterLast()) {
						int recordId = cursor.getInt(IDIndex);
						// Each surplus row is deleted by its own id while the cursor is still open
						// on the earlier query result.
						mDBHelper.delete("virus_record", 
										 "id = " + recordId, 
										 null);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mDBHelper.close();
		return id;
	}

	/*
	 * 删除扫描记录
	 */
	public boolean deleteReportById(long id) {

		try {
			// Returns true whenever the delete does not throw, including when no row has that id.
			mDBHelper.delete("virus_record","id = " + id, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDBHelper.close();
		}

	}

	/*
	 * 清除所有记录
	 */
	public boolean removeAllReports() {
		try {
			// Drops every report through deleteTable; true means only that no exception was
			// raised.
			mDBHelper.deleteTable("virus_record");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDBHelper.close();
		}
	}

	/*
	 * 更新扫描记录
	 */
	public long updateReport(QScanReportEntity report) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("riskFound", report.mRiskFound);
		initialValues.put("virusCured", report.mVirusCured);
		initialValues.put("virusFound", report.mVirusFound);
		initialValues.put("adFound", report.mADFound);
		initialValues.put("notOfficialFound",
				report.mNotOfficialFound);
		initialValues.put("riskPayFound",
				report.mRiskPayFound);
		initialValues.put("riskStealAccountFound",
				report.mRiskStealAccountFound);
		initialValues.put("TrojanFound",
				report.mTrojanFound);
		initialValues.put("waitingDealing",
				report.mWaitingDealing);
		

		// scan_mode and scanDate are not in the values, so they keep what insertReport stored. The
		// row is matched by report.mID, and the result is whatever mDBHelper.update returns.
		long id = mDBHelper.update("virus_record",
				initialValues, "id = " + report.mID,
				null);
		mDBHelper.close();
		return id;

	}

	/*
	 * 查询扫描记录
	 */
	public List<Map<String, Object>> getVirusRecord() {

		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();

		Cursor cursor = null;

		try {
			// id desc breaks ties on scanDate, so of two rows with the same date the
			// later-inserted one comes first.
			String sql = "select * from virus_record"
					+ " order by scanDate desc,id desc";
			cursor = mDBHelper.query(sql);
			// A null cursor or an empty table leaves the returned list empty, never null.
			if (cursor != null && cursor.moveToFirst()) {

				// Column indices are looked up once, before the loop, and reused for every row.
				final int IDIndex = cursor.getColumnIndex("id");
				final int scanModeIndex = cursor.getColumnIndex("scan_mode");
				final int scanDateIndex = cursor.getColumnIndex("scanDate");
				final int riskFoundIndex = cursor.getColumnIndex("riskFound");
				final int virusCuredIndex = cursor.getColumnIndex("virusCured");
				final int virusFoundIndex = cursor.getColumnIndex("virusFound");
				final int adFoundIndex = cursor.getColumnIndex("adFound");
				final int notOfficialFoundIndex = cursor.getColumnIndex("notOfficialFound");
				final int riskPayFoundIndex = cursor.getColumnIndex("riskPayFound");
				final int riskStealAccountFoundIndex = cursor.getColumnIndex("riskStealAccountFound");
				final int trojanFoundIndex = cursor.getColumnIndex("TrojanFound");
				
				final int waitingDealingIndex = cursor.getColumnIndex("waitingDealing");
				do {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", cursor.getInt(IDIndex));
					map.put("scan_mode",cursor.getInt(scanModeIndex));
					
					// scanDate is read as a string; every other column is read as an int.
					map.put("scanDate",cursor.getString(scanDateIndex));
					map.put("riskFound",cursor.getInt(riskFoundIndex));
					map.put("virusCured",cursor.getInt(virusCuredIndex));
					map.put("virusFound",cursor.getInt(virusFoundIndex));
					map.put("adFound",cursor.getInt(adFoundIndex));
					map.put("notOfficialFound",cursor.getInt(notOfficialFoundIndex));
					map.put("riskPayFound",cursor.getInt(riskPayFoundIndex));
					map.put("riskStealAccountFound",cursor.getInt(riskStealAccountFoundIndex));
					map.put("TrojanFound",cursor.getInt(trojanFoundIndex));
					
					map.put("waitingDealing",cursor.getInt(waitingDealingIndex));
					ret.add(map);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mDBHelper.close();
		return ret;
	}

	/**
	 * 获得最近一次扫描记录
	 */
	public Map<String, Object> getVirusLastRecord() {

		Map<String, Object> map = null;

		Cursor cursor = null;

		try {
			String sql = "select * from virus_record"
					+ " order by scanDate desc,id desc";
			cursor = mDBHelper.query(sql);
			// Uses the same ordering as getVirusRecord but reads only the first row. The method
			// returns null when there are no rows or the query fails.
			if (cursor != null && cursor.moveToFirst()) {
				final int IDIndex = cursor.getColumnIndex("id");
				final int scanModeIndex = cursor.getColumnIndex("scan_mode");
				final int scanDateIndex = cursor.getColumnIndex("scanDate");
				final int riskFoundIndex= cursor.getColumnIndex("riskFound");
				final int virusCuredIndex = cursor.getColumnIndex("virusCured");
				final int virusFoundIndex = cursor.getColumnIndex("virusFound");
				final int adFoundIndex = cursor.getColumnIndex("adFound");
				final int notOfficialFoundIndex = cursor.getColumnIndex("notOfficialFound");
				final int riskPayFoundIndex = cursor.getColumnIndex("riskPayFound");
				final int riskStealAccountFoundIndex = cursor.getColumnIndex("riskStealAccountFound");
				final int trojanFoundIndex = cursor.getColumnIndex("TrojanFound");
				final int waitingDealingIndex = cursor.getColumnIndex("waitingDealing");
				map = new HashMap<String, Object>();

				map.put("id",cursor.getInt(IDIndex));
				map.put("scan_mode",cursor.getInt(scanModeIndex));
				map.put("scanDate",cursor.getString(scanDateIndex));
				map.put("riskFound",cursor.getInt(riskFoundIndex));
				map.put("virusCured",cursor.getInt(virusCuredIndex));
				map.put("virusFound",cursor.getInt(virusFoundIndex));
				map.put("adFound",cursor.getInt(adFoundIndex));
				map.put("notOfficialFound",cursor.getInt(notOfficialFoundIndex));
				map.put("riskPayFound",cursor.getInt(riskPayFoundIndex));
				map.put("riskStealAccountFound",cursor.getInt(riskStealAccountFoundIndex));
				map.put("TrojanFound",cursor.getInt(trojanFoundIndex));
				map.put("waitingDealing",cursor.getInt(waitingDealingIndex));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mDBHelper.close();
		return map;
	}

	/**
	 * 从传入的map提取信息，获得扫描信息的字符串
	 * 
	 * @param map
	 */
	public static String getVirusRecordString(Map<String, Object> map) {

		// Strings come from the application's default context, so this static method needs no
		// caller context.
		Context mContext = HeartyServiceApp.getDefault();

		String type = "";
		// The map must hold Integer values for every key read here, as the maps from
		// getVirusRecord do; a missing key fails on unboxing. scan_mode 1 selects overall_scan,
		// and any other value selects quick_scan.
		int scanMode = (Integer) map.get("scan_mode");
		if (scanMode == 1) {
			type = mContext.getString(R.string.overall_scan);
		} else {
			type = mContext.getString(R.string.quick_scan);
		}

		StringBuilder recordStr = new StringBuilder();

		// Each category is appended only when its count is above zero, with no separator between
		// entries. adFound is not part of the summary.
		int i = (Integer) map.get("virusFound");
		if( i > 0) {
			recordStr.append(mContext.getString(R.string.virus) + 
		     				"(" + i + ")");
		}
		
		i = (Integer) map.get("riskFound");
		if( i > 0) {
			recordStr.append(mContext.getString(R.string.risk) + 
					"(" + i + ")");
		}
		
		i = (Integer) map.get("notOfficialFound");
		if( i > 0) {
			recordStr.append(mContext.getString(R.string.not_official) + 
					"(" + i + ")");
		}
		
		i = (Integer) map.get("riskPayFound");
		if( i > 0) {
			recordStr.append(mContext.getString(R.string.risk_pay) + 
					"(" + i + ")");
		}
		
		i = (Integer) map.get("riskStealAccountFound");
		if( i > 0) {
			recordStr.append(mContext.getString(R.string.risk_steal_account) + 
					"(" + i + ")");
		}
		
		i = (Integer) map.get("TrojanFound");
		if( i > 0) {
			recordStr.append(mContext.getString(R.string.trojan) + 
					"(" + i + ")");
		}
		
		// Example: virusFound 2, TrojanFound 1, others 0, virusCured 1, waitingDealing -1 gives
		// quick_scan + " " + virus(2) trojan(1) clean(1) unprocessed(0), the negative count
		// clamped to 0. All counts zero gives only the safe string.
		if(recordStr.length() <= 0) {
			recordStr.append(mContext.getResources().getString(R.string.safe));
		}
		else {
			i = (Integer) map.get("virusCured");
			if(i < 0) i = 0;
			
			recordStr.append(mContext.getString(R.string.clean) + 
					"(" + i + ")" );
			
			i = (Integer) map.get("waitingDealing");
			if(i < 0) i = 0;

			recordStr.append(mContext.getString(R.string.unprocessed) + 
					"(" + i + ")" );
		}
		
		// The scan type is prefixed last, once the body is known, separated by one space.
		recordStr.insert(0, type + " ");
		return recordStr.toString();
		
	}
	public int selectReportCount()
	{
		int count = 0;
		// count(*) yields exactly one row; count stays 0 only if that row cannot be read.
		String sql = "SELECT count(*) FROM virus_record";	
		Cursor cursor = mDBHelper.query(sql);
		if(cursor.moveToNext())
		{
			count = cursor.getInt(0);
		}
		if(cursor != null)
			cursor.close();
		mDBHelper.close();
		return count;		
	}
}
