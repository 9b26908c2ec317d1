/*
 * Runs one background clean pass. It stores the time of the run, then loads trash entries from the
 * clear database and drops any that are whitelisted or have no paths. For each remaining entry it
 * walks the entry's paths to find the oldest modification time. Empty-folder entries, and entries
 * whose oldest path is more than seven days old, have their files deleted and their sizes added
 * up. Their database rows are then removed in one transaction, deleted APKs trigger a media
 * provider sync, and a nonzero total is logged.
 */
package com.talletia.heartyservice.clear;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.MediaProviderSync;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.engine.ZTETrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AutoCleanTask {

	public static final String TAG = "AutoCleanTask";
	/**
	 * Gives whole days since the last modification; the abs call means a timestamp in the future
	 * also counts as a positive age.
	 */
	private long hasModifyDays(File file) {
		long days = TimeUnit.MILLISECONDS.toDays(Math.abs(System
				.currentTimeMillis() - file.lastModified()));
		Log.d(TAG, "days-->" + days);
		return days;
	}
	
	/**
	 * Same as above for a raw millisecond value. The value 0, returned when no listed path exists,
	 * gives days since the epoch, which is far over seven.
	 */
	private long hasModifyDays(long days) {
		days = TimeUnit.MILLISECONDS.toDays(Math.abs(System
				.currentTimeMillis() - days));
		return days;
	}
	
	/**
	 * Sorts the modification times of existing, non-empty paths in ascending order and returns the
	 * first one, or 0 if none exist.
	 */
	private long getEarliesModifyTime(List<String> filePathList) {
		List<Long> fileModifyTimeList = new ArrayList<Long>();
		for (String filePath : filePathList) {
			if (filePath == null || filePath.length() <= 0) {
				continue;
			}
			File file = new File(filePath);
			if (file.exists()) {
				long lastModifyTime = file.lastModified();
				fileModifyTimeList.add(lastModifyTime);
			}
		}
		Collections.sort(fileModifyTimeList);
		long earliestModifyTime = 0;
		if (fileModifyTimeList != null && fileModifyTimeList.size() > 0) {
			earliestModifyTime = fileModifyTimeList.get(0);
		}
		return earliestModifyTime;
	}

	/**
	 * Returns the summed mSize of every entry chosen for deletion.
	 */
	public long doCleanCache(){
		this.recordCleanTime();
		
		//read trash cache path from db
		List<ZTETrashInfo> trashList = readTrashCachePath();
		List<ZTETrashInfo> zTETrashInfos = new ArrayList<ZTETrashInfo>();
		long size = 0;
		Log.d(TAG, "--- start background clean");
		boolean hasApk = false;
		for(ZTETrashInfo trash : trashList) {
			if(trash == null) {
				continue;
			} else {
				//if the trash file are empty folder to treat them specially
				boolean isEmptyDirType = ((trash.mType == 1)
						&& trash.mName != null && trash.mName
						.contains(HeartyServiceApp.getContext().getString(R.string.empty_folder)));
				List<String> filePathList = new ArrayList<String>();
				// Collects the entry's own paths plus everything below its directories, down to
				// the depth cap.
				getFilePath(filePathList, trash.mPathList, 0);
				long filemodifyTime = getEarliesModifyTime(filePathList);
				long days = hasModifyDays(filemodifyTime);
				Log.d(TAG, "isEmptyDirType-->" + isEmptyDirType);
				Log.d(TAG, "trash.mName-->" + trash.mName);
				Log.d(TAG, "days-->" + days);
				//delete empty folders, or trash not modified for more than 7 days
				if (isEmptyDirType || (days > 7)) {
					zTETrashInfos.add(trash);
					size += trash.mSize;
					trash.deleteFile();
					// The flag lets the APK media sync run once after the loop instead of once for
					// each entry.
					if (trash.mType == 2 && !hasApk) {
						hasApk = true;
					}
				}
			}
		}
		if (hasApk) {
			Log.i(TAG,"syncApk to media provider");
			MediaProviderSync.startApkSync();
		}
		// Database rows are removed only after all file deletions have run.
		deleteSync(zTETrashInfos);
		//add record to clearLog
		if (size > 0) {
			AutoCleanLog.record(size);
		}
		Log.d(TAG, "all delete size: " + size);
		return size;
	}

	/**
	 * endWriteDB runs in finally and always marks the transaction successful, so rows deleted
	 * before an exception are still committed.
	 */
	private void deleteSync(List<ZTETrashInfo> zTETrashInfos) {
		if(zTETrashInfos == null || zTETrashInfos.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = beginWriteDB();
			for (ZTETrashInfo zTETrashInfo : zTETrashInfos) {
				zTETrashInfo.deleteFileDB(db);
			}
		} finally {
			endWriteDB(db);
		}
	}

	protected SQLiteDatabase beginWriteDB() {
		SQLiteDatabase db = ClearDBHelper.getInstance().getWritableDatabase();
		db.beginTransaction();
		return db;
	}

	/**
	 * Each call sits in its own try, so endTransaction still runs if setTransactionSuccessful
	 * throws.
	 */
	protected void endWriteDB(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("AutoCleanTask", "", e);
			}
			try {
				db.endTransaction();
			} catch (Exception e) {
				Log.e("AutoCleanTask", "", e);
			}
		}
	}
	
	private void recordCleanTime() {
		SharedPreferences pen = SettingUtils.getSharedPreferences("clear_info");
		SettingUtils.putLongSetting(pen, "background_clean_cache_time", System.currentTimeMillis());	
	}
	
	/**
	 * If the database read fails, this returns an empty list, so the clean pass deletes nothing.
	 */
	private List<ZTETrashInfo> readTrashCachePath() {
		Map<Long, ZTETrashInfo> map = new HashMap<Long, ZTETrashInfo>();
		Set<Integer> mTrashWhiteList = ClearDBHelper.getWhiteSet();
		List<ZTETrashInfo> trashList = new ArrayList<ZTETrashInfo>();
		//read trash cache path from db
		try {
			ZTETrashInfo.readFromDB(map);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return trashList;
		}
		for(ZTETrashInfo trash : map.values()) {
			if (!trash.mPathList.isEmpty() && !trash.isInWhiteList(mTrashWhiteList)) {
				trashList.add(trash);
			}
		}
		return trashList;
	}
	
	/**
	 * step is the recursion depth; steps 0 to 15 are walked, so at most 16 levels are listed.
	 * Directories are added too, so their own modification times count.
	 */
	private void getFilePath(List<String> filePathList, List<String> dirs, int step) {
		if (step > 15) {
			return;
		}
		for (String path : dirs) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				filePathList.add(path);
				continue;
			}
			if (file.exists() && file.isDirectory()) {
				filePathList.add(path);
				File[] files = file.listFiles();
				if (files != null) {
					List<String> paths = new ArrayList<String>();
					for (File subFile : files) {
						paths.add(subFile.getAbsolutePath());
					}
					getFilePath(filePathList, paths, step + 1);
				}
			}
		}
	}
}
