/*
 * Keeps per-package virus scan results in the virustable table of one shared SQLite database and
 * answers queries on them. initDB must run before the other methods, because every query and write
 * goes through the static virusDB that it opens. insertAppInfoToTable stores results, keeping one
 * row per package, and can open the virus report screen. Later calls set resultCode to 0 or flip
 * the ignore flag on stored rows, and the list getters split rows into ignored findings and
 * findings still to report. The background whitelist joins a stored preference set with a built-in
 * package array.
 */
package com.talletia.heartyservice.antivirus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.AntivirusSQLiteOpenHelper;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 病毒扫描数据库帮助类 */
public class VirusDBUtils {
	/** 黑名单标识 */
	public static final String VIRUS_BLACk_LIST = "virus_black_list";
	/** 白名单标识 */
	public static final String VIRUS_WHITE_LIST = "virus_white_list";
	private static final String TAG = "VirusDBUtils";
	/**
	 *  后台扫描白名单
	 * */
	private static final String[] bgWhiteList = new String[]{
		"com.talletia.fieldtestbase.test",
        "com.autotest.callmonitor",
        "com.gjw.othertest",
        "zte.autotest.speedsharkx",
        "com.talletia.fieldtestman",
        "com.talletia.rtc.assist",
        "com.ue.port",
	};
	/**
	 * Null until initDB runs; volatile so the double-checked locking in initDB hands the fully
	 * opened database to other threads.
	 */
	private static volatile SQLiteDatabase virusDB = null;

	private VirusDBUtils() {
	}

	/**
	 * 获取病毒扫描数据库并初始化；
	 * 
	 * */
	public static void initDB() {
		// The check outside the lock skips locking once the database exists; the check inside it
		// stops two threads that both saw null from opening it twice.
		if (virusDB == null) {
			synchronized (VirusDBUtils.class) {
				if (virusDB == null) {
					AntivirusSQLiteOpenHelper helper = new AntivirusSQLiteOpenHelper(
							HeartyServiceApp.getApplication(),
							"virustable");
					virusDB = helper.getWritableDatabase();
				}
			}
		}
	}

	/**
	 * 获取病毒扫描数据库
	 * 
	 * @return 相应的病毒扫描数据库
	 */
	public static SQLiteDatabase getVirusDB() {
		return virusDB;
	}

	/**
	 * 将扫描结果写入数据库
	 * 
	 * @param appList
	 *            扫描的结果集
	 * @param notify
	 *            发现恶意应用时是否拉起病毒报告界面
	 */
	public static void insertAppInfoToTable(List<VirusScanResult> appList,boolean notify) {
		// Null or empty input writes nothing and never opens the report screen.
		if (appList == null || appList.size() <= 0) {
			return;
		}
		Cursor cursor = null;
		boolean hasVirus = false;
		try {
			for (VirusScanResult scanResult : appList) {
				String pkgName = scanResult.pkgName;
				cursor = virusDB
						.rawQuery(
								"select * from virustable where pkgName=?",
								new String[] {pkgName });
				// Any stored row for the package is deleted first, so after the write the package
				// holds only its newest scan row.
				if (cursor != null && cursor.getCount() > 0) {
					virusDB.delete("virustable",
							"pkgName=?", new String[] { scanResult.pkgName });
				}
				if (cursor != null) {
					cursor.close();
				}
				// replace inserts a row, or overwrites one that clashes on a unique constraint.
				virusDB.replace("virustable", null,
						scanResult.getContentValues());
				// Any nonzero resultCode counts as a finding; for example, codes 0, 0 and 3 set
				// hasVirus, and the report opens if notify is true.
				if (scanResult.resultCode != 0) {
					VirusLogHelper.d("resultCode-->" + scanResult.resultCode);
					VirusLogHelper.d("pkgName-->" + scanResult.pkgName);
					hasVirus = true;
				}
			}
		} catch (Exception e) {
			// An exception ends the loop, so later entries are not written; hasVirus keeps what
			// was found before it.
			VirusLogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 有恶意应用时拉起病毒报告Activity
		if (hasVirus&&notify) {
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context. The whole list goes to the report, safe entries included, and
			// the caller's list must be an ArrayList for this cast.
			Intent intent = new Intent(
					"com.talletia.heartyservice.intent.action.startActivity.APP_VIRUS_FIND");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putParcelableArrayListExtra("virus_result_list",
					(ArrayList<VirusScanResult>) appList);
			HeartyServiceApp.getApplication().startActivity(intent);
		}
	}

	/**
	 * 删除恶意扫描报告
	 * 
	 * @param notSecurityAppList
	 *            非安全应用的结果集
	 */
	public static void deleteNotSecurityAppFromTable(
			List<VirusScanResult> notSecurityAppList) {
		// Rows are matched on both package name and path, so an entry whose path differs from the
		// stored row deletes nothing; an exception stops the remaining deletions.
		if (notSecurityAppList != null && notSecurityAppList.size() > 0) {
			try {
				// 更新数据库
				for (VirusScanResult scanResult : notSecurityAppList) {
					virusDB.delete("virustable", "pkgName=? AND path=?",
							new String[] { scanResult.pkgName, scanResult.path });
				}
			} catch (Exception e) {
				VirusLogHelper.trace(e);
			}
		}
	}

	/**
	 * 通过应用的包名获取软件名称
	 * 
	 * @param pkgName
	 *            包名
	 * @return 软件名称
	 */
	public static String getSoftNameByPkgName(String pkgName) {
		String softName = null;
		Cursor cursor = null;
		try {
			cursor = virusDB.rawQuery(
					"select * from virustable where pkgName=?",
					new String[] { pkgName });
			// If several rows share the package, the last row's softName is returned; the result
			// is null when nothing matches or the query fails.
			while (cursor.moveToNext()) {
				softName = cursor.getString(cursor
						.getColumnIndex("softName"));

			}
		} catch (Exception e) {
			VirusLogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return softName;
	}

	/**
	 * 将报告设置为安全应用
	 * 
	 * @param pkgName
	 *            包名
	 */
	public static void updateSafeForApp(String pkgName) {
		if (pkgName == null) {
			return;
		}
		Cursor cursor = null;
		VirusScanResult appSafe = null;
		try {
			cursor = virusDB.rawQuery(
					"select * from virustable where pkgName=?",
					new String[] { pkgName });
			// Only the last matching row is kept. Its values, with resultCode set to 0, are then
			// written to every row of the package through the pkgName-only where clause.
			while (cursor.moveToNext()) {
				appSafe = VirusScanResult.getVirusScanResult(cursor);
				appSafe.resultCode = 0;
			}
			if (appSafe != null) {
				virusDB.update("virustable",
						appSafe.getContentValues(), "pkgName=?",
						new String[] { pkgName });
			}
		} catch (Exception e) {
			VirusLogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 将扫描报告中的报告添加至忽略列表
	 * 
	 * @param pkgName
	 *            包名
	 * @param apkType
	 *            应用的类型
	 */
	public static void ignoreVirusInDB(String pkgName, int apkType) {
		Cursor cursor = null;
		VirusScanResult ignoreApp = null;
		try {
			// Unlike removeIgnoreVirus, this matches on package and apkType, so only that type's
			// row gets ignore = 1.
			cursor = virusDB.rawQuery(
					"select * from virustable where pkgName=? and apkType=?",
					new String[] { pkgName, String.valueOf(apkType) });
			while (cursor.moveToNext()) {
				ignoreApp = VirusScanResult.getVirusScanResult(cursor);
				ignoreApp.ignore = 1;
			}
			if (ignoreApp != null) {
				virusDB.update("virustable",
						ignoreApp.getContentValues(), "pkgName=? and apkType=?",
						new String[] { pkgName, String.valueOf(apkType) });
			}
		} catch (Exception e) {
			VirusLogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 将忽略项从忽略列表中删除
	 * 
	 * @param pkgName
	 *            包名
	 */
	public static void removeIgnoreVirus(String pkgName) {
		Cursor cursor = null;
		VirusScanResult ignoreApp = null;
		try {
			// This matches on package alone, so every row of the package is rewritten with the
			// last row's values and ignore = 0.
			cursor = virusDB.rawQuery(
					"select * from virustable where pkgName=?",
					new String[] { pkgName });
			while (cursor.moveToNext()) {
				ignoreApp = VirusScanResult.getVirusScanResult(cursor);
				ignoreApp.ignore = 0;
			}
			if (ignoreApp != null) {
				virusDB.update("virustable",
						ignoreApp.getContentValues(), "pkgName=?",
						new String[] { pkgName });
			}
		} catch (Exception e) {
			VirusLogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取当前手机后台扫描白名单
	 * 
	 * @return 白名单包名列表
	 */
	public static List<String> getBackgroundIgnoredList() {
		List<String> resultList = new ArrayList<String>();
		SharedPreferences preferences = SettingUtils
				.getSettingSharedPreferences(HeartyServiceApp.getDefault());
		Set<String> currentSet = new HashSet<String>();
		// When no whitelist is stored, the empty default set is returned, so the size check is
		// reached.
		currentSet = preferences.getStringSet(VIRUS_WHITE_LIST, currentSet);
		if (currentSet.size() > 0) {
			String[] currentArray = currentSet.toArray(new String[currentSet
					.size()]);
			for (String pkg : currentArray) {
				VirusLogHelper
						.i("Jason whitelist getBackgroundIgnoredList pkg = "
								+ pkg);
				resultList.add(pkg);
			}
		}
		// Built-in packages come after the stored ones; for example, 2 stored entries plus the 7
		// built-in ones give a list of 9.
		for (String pkg : bgWhiteList) {
			resultList.add(pkg);
		}
		return resultList;
	}

	/**
	 * 遍历数据库，获取忽略列表的报告
	 * 
	 * @return 忽略列表
	 */
	public static List<VirusScanResult> getIgnoreList() {
		List<VirusScanResult> resultList = new ArrayList<VirusScanResult>();
		Cursor cursor = null;
		VirusScanResult scanResult;
		try {
			cursor = virusDB.rawQuery(
					"select * from virustable where ignore=?",
					new String[] { "1" });
			// Ignored rows with resultCode 0 are skipped, so an app that updateSafeForApp marked
			// safe leaves this list even though its ignore flag is still 1.
			while (cursor.moveToNext()) {
				scanResult = VirusScanResult.getVirusScanResult(cursor);
				if (scanResult.resultCode != 0) {
					resultList.add(scanResult);
				}
			}
		} catch (Exception e) {
			VirusLogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}

	/**
	 * 查询数据库，获取所有的非安全应用数据
	 * 
	 * @return 报告结果集
	 */
	public static List<VirusScanResult> getDetectedNotSecurityAppList() {
		List<VirusScanResult> resultList = new ArrayList<VirusScanResult>();
		Cursor cursor = null;
		VirusScanResult scanResult;
		try {
			// Returns findings that are neither marked safe nor ignored; the values are bound as
			// strings.
			cursor = virusDB.rawQuery(
					"select * from virustable where resultCode!=? and ignore=?",
					new String[] { "0", "0" });
			while (cursor.moveToNext()) {
				scanResult = VirusScanResult.getVirusScanResult(cursor);
				if (scanResult.resultCode != 0) {
					resultList.add(scanResult);
				}
			}
		} catch (Exception e) {
			VirusLogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}
}
