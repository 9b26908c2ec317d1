/*
 * Sends tracking URLs through ReportTrackerProcessor and keeps a SQLite table, trackers, of URLs
 * awaiting a retry. The reportTrack overloads and reportImpErrorTrack send at once. addTracker
 * stores a URL with last_request_time 0, updateTrackCache stamps a new time, and deletebyId
 * removes a row. reportErrorCache reloads the rows as DnsBean objects and hands them to a new
 * processor. Each table access runs under the DatabaseManager class lock and closes the database
 * in a finally block.
 */
package com.zendalia.ssp.base.core.report.track;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 错误监播管理类
 */
public class ReportTrackerManager {
	public static final String TABLE = "trackers";
	public static final String COLUMN_TRACK_URL = "url";
	public static final String COLUMN_TRACK_TIME = "last_request_time";
	/**
	 * 默认一天值
	 */
	public static long EXPIRATION_TIME = 1 * 24 * 60 * 60 * 1000;

	/**
	 * 补报缓存监播的最早请求时间
	 */
	private long mReportCacheTime = 0;
	/**
	 * 数据库管理对象
	 */
	private DatabaseManager dManager;
	private static ReportTrackerManager mInstance = null;

	/**
	 * 获取实例
	 */
	public synchronized static ReportTrackerManager getInstance() {
		if (mInstance == null) {
			mInstance = new ReportTrackerManager();
		}
		return mInstance;
	}

	private ReportTrackerManager() {
		dManager = DatabaseManager.getInstance();
	}

	public void reportTrack(Set<String> urls, String softSrc) {
		if (urls.isEmpty()) {
			LogUtils.w("没有错误监播历史");
			return;
		}
		LogUtils.e("reportTrack");
		ReportTrackerProcessor trackerProcessor = new ReportTrackerProcessor(
				urls, null, false, "adhub".equals(softSrc));
		trackerProcessor.process();
	}

	public void reportTrack(int trackType, TrackerTaskListener trackerTaskListener,
			Set<String> urls, String softSrc) {
		// Type 0 keeps the listener and sends even an empty set. Any other type drops the listener
		// and goes through the overload above, which returns early on an empty set.
		if (trackType == 0) {
			ReportTrackerProcessor trackerProcessor = new ReportTrackerProcessor(
					urls, trackerTaskListener, false, "adhub".equals(softSrc));
			trackerProcessor.process();
		} else {
			reportTrack(urls, softSrc);
		}
	}

	public void reportImpErrorTrack(String trackerUrl, int errorCode,
			String errorMessage, String extraJson) {
		LogUtils.i("reportImpErrorTrack url:" + trackerUrl + ",errCode:" + errorCode
				+ ",errorMsg:" + errorMessage);
		// A null or empty URL sends nothing.
		if (!TextUtils.isEmpty(trackerUrl)) {
			try {
				// Fills the placeholders, URL-encoding the message but inserting extraJson as
				// given; for example, errorCode 3 makes {ERROR_CODE} read 3. The result is
				// assigned only after the whole chain succeeds, so if a step throws, such as on a
				// null extraJson, the URL keeps every placeholder.
				trackerUrl = trackerUrl.replace("{ERROR_CODE}", errorCode+"")
					.replace("{ERROR_TIME}", System.currentTimeMillis()+"")
					.replace("{ERROR_MESSAGE}", URLEncoder.encode(errorMessage, "UTF-8"))
					.replace("{EXTRA_JSON}", extraJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Set<String> list = new HashSet<String>(
					Arrays.asList(new String[] { trackerUrl }));
			ReportTrackerProcessor trackerProcessor = new ReportTrackerProcessor(
					list, (TrackerTaskListener)null, false);
			trackerProcessor.process();
		}
		
	} 

	/**
	 * 采用Post方式发送监播上报
	 */
	public void reportTrack(Set<String> urls, AbsNetTask.ReqType reqType, byte[] entity) {
		if (urls.isEmpty()) {
			LogUtils.w("没有错误监播历史");
			return;
		}

		ReportTrackerProcessor trackerProcessor = new ReportTrackerProcessor(
				urls, (TrackerTaskListener)null, false);
		// reqType and entity override the processor's settings only when non-null, and gzip is
		// always switched off on this path.
		if (reqType != null) {
			trackerProcessor.setReqType(reqType);
		}
		if (entity != null) {
			trackerProcessor.setEntity(entity);
		}
		trackerProcessor.setIsGzip(false);
		trackerProcessor.process();
	}

	/**
	 * 监播补报缓存
	 */
	public synchronized void reportErrorCache() {
		reportTrackerCache();
	}

	synchronized void reportTrackerCache() {
		Set<DnsBean> brandBeans = getTrackerCaches();
		ReportTrackerProcessor reportTrackerProcessor = new ReportTrackerProcessor(
				false, brandBeans, null, true);
		reportTrackerProcessor.process();
	}

	private Set<DnsBean> getTrackerCaches() {
		Set<DnsBean> mErrorTrackSet = new HashSet<DnsBean>();
		Cursor cursor = null;
		synchronized (DatabaseManager.class) {
			try {
				SQLiteDatabase database = dManager.openDatabase();

				// Selects rows whose last_request_time is at least mReportCacheTime, oldest stamp
				// first. As mReportCacheTime stays 0 in this class, every row with a non-negative
				// time qualifies, including fresh ones stored with 0.
				cursor = database.query(TABLE,
						new String[] { "_id",
								COLUMN_TRACK_URL }, COLUMN_TRACK_TIME
								+ " >= ?", new String[] { mReportCacheTime + "" },
						null, null, COLUMN_TRACK_TIME);
				if (cursor.moveToFirst()) {
					do {
						int index = cursor
								.getInt(cursor
										.getColumnIndex("_id"));
						DnsBean brandBean = new DnsBean();
						brandBean.id = index;
						String trackerUrl = cursor.getString(cursor
								.getColumnIndex(COLUMN_TRACK_URL));
						brandBean.url = trackerUrl;
						mErrorTrackSet.add(brandBean);
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Rows read before a failure are still returned, because the exception is caught
				// and the cleanup runs here.
				FileUtils.close(cursor);
				dManager.closeDatabase();
			}
		}
		return mErrorTrackSet;
	}

	void updateTrackCache(long trackerID, long time) {
		synchronized (DatabaseManager.class) {
			SQLiteDatabase db=null;
			try {
				// A negative id, such as the -1 that addTracker returns on failure, is rejected
				// before the database is opened; that is why closeDatabase is guarded by db !=
				// null.
				if (trackerID < 0) {
					LogUtils.w("监播为空");
					return;
				}
				db = dManager.openDatabase();

				ContentValues cv=new ContentValues();
				cv.put(COLUMN_TRACK_TIME, time);
				db.update(TABLE, cv, "_id =?", new String[]{trackerID+""});

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db!=null){
					dManager.closeDatabase();
				}
			}
		}

	}

	/**
	 * Uses the same id guard as updateTrackCache and removes only the row with that _id.
	 */
	void deletebyId(long trackerId) {
		synchronized (DatabaseManager.class) {
			SQLiteDatabase db=null;
			try {
				if (trackerId < 0) {
					LogUtils.w("监播为空");
					return;
				}
				db = dManager.openDatabase();
				db.delete(TABLE, "_id =?", new String[]{trackerId+""});

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db!=null){
					dManager.closeDatabase();
				}
			}
		}
	}

	/**
	 * 添加需要补的监播
	 */
	long addTracker(String url) {
		synchronized (DatabaseManager.class) {
			long trackerID = -1;
			SQLiteDatabase db=null;
			try {
				if (TextUtils.isEmpty(url)) {
					LogUtils.w("监播为空");
					return trackerID;
				}
				db = dManager.openDatabase();
				// The insert runs in a transaction that finally ends only if it is still open, and
				// the database is closed even if ending it throws.
				db.beginTransaction();
				// 缓存该条监播
				LogUtils.d("addTracker track  : " + url);
				ContentValues contentValues=new ContentValues();
				contentValues.put(COLUMN_TRACK_URL, url);
				contentValues.put(COLUMN_TRACK_TIME, 0);
				trackerID = db.insert(TABLE, null, contentValues);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db!=null){
					try {
						if(db.inTransaction()){
							db.endTransaction();
						}
					} catch (Exception e) {
					}finally {
						dManager.closeDatabase();
					}
					
				}
			}

			// The new row id, or -1 when the URL is empty or the insert fails.
			return trackerID;
		}
	}

}
