/*
 * Keeps the speed-up feature's shared state in static fields and offers helpers that other classes
 * call directly. Junk-scan results sit in lists and a folder-keyed image map, all guarded by
 * mJunkListLock. Running processes have their own lock and running size and count totals, and the
 * auto-run list keeps an enabled count. The whitelist is built from the user-strategy and lookup
 * content providers, and it is backed up to and restored from XML files on background threads.
 * Hidden platform calls for audio focus, freezing, force-stop, stacks and tracing go through
 * reflection, and a failed call is logged rather than thrown.
 */
package com.talletia.heartyservice.speedup;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.appaction.AppActionDBHelper;
import com.talletia.heartyservice.appaction.AppActionDayItem;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.LockScreenCleanXmlParse;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.setting.SettingSQLiteOpenHelper;
import com.talletia.heartyservice.speedup.service.KillFreezerService;
import com.talletia.heartyservice.speedup.settings.FreezerUtils;
import com.talletia.heartyservice.speedup.settings.SpeedUpIntent;
import com.talletia.heartyservice.speedup.settings.StatusReceiver;
import com.talletia.heartyservice.speedup.settings.WhiteListInfo;
import com.talletia.heartyservice.strategy.LockScreenCleanReceiver;
import com.talletia.heartyservice.strategy.LogHelper;
import com.talletia.heartyservice.strategy.StratigyParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every public member is static. The instance from getInstance holds no fields of its own, and
 * only the private instance methods getTopAppList and isBlackActivity need one.
 */
public class SpeedupSettingUtils {

	/**
	 * Created lazily by getInstance, which is synchronized on the class so that concurrent first
	 * calls cannot create two instances.
	 */
	private static SpeedupSettingUtils sInstance = null;

	/**
	 * Replaced as a whole by setAutoRunAppInfoList and never edited in place here. Its reads and
	 * writes share mAutoRunAppInfoListLock with the autoRunAppNum count that is derived from it.
	 */
	private static List<AutoRunAppInfo> mAutoRunAppInfoList = new ArrayList<AutoRunAppInfo>();
	private static final Object mAutoRunAppInfoListLock = new Object();
	/**
	 * Both receivers are kept in fields so that removeMonitor can unregister the same objects that
	 * addMonitor registered.
	 */
	private static LockScreenCleanReceiver mLockScreenCleanReceiver = null;
	private static StatusReceiver mStatusReceiver = null;
	
	public static final String ACTION_USER_SWITCHED_USER_BACKGROUND = "android.intent.action.USER_BACKGROUND";
	public static final String ACTION_USER_SWITCHED_USER_FOREGROUND = "android.intent.action.USER_FOREGROUND";

	
	private static final String TAG = "SpeedupSettingUtils";
	private static final boolean DBG = true;
	
	/**
	 * Sentinel returned by getCurrentAudioFocusUid when no uid could be read.
	 * getCurrentAudioFocusUids turns it into a null map.
	 */
	public static final int UNSUPPORT_MUSIC_APP_DETECTION = -2;
	
	public static final String KEY_SETTING_LOCK_SCREEN_CLEAN = "hs_lock_screen_clean";
	public static final String SHARED_FIRST_USE_FROZEN_BOX = "shared_first_use_frozen_box";
	public static final String SHARED_PREFS_PROTECTED_APP_COUNT = "shared_prefs_protected_app_count";
    public static final String SHARED_PREFS_MODIFY_PROTECTED_LIST = "shared_prefs_modify_protected_list";
    public static final String SHARED_PREFS_MODIFY_LOCK_CLEAN = "shared_prefs_modify_lock_clean";
    
	/**
	 * Reads through the application context and returns 0 when the setting has never been written.
	 */
	public static int getSettingInt(String name) {
		return SettingUtils
				.getIntSetting(HeartyServiceApp.getDefault(), name, 0);
	}

	public static void setSettingInt(String name, int value) {
		SettingUtils.putIntSetting(HeartyServiceApp.getDefault(), name, value);
	}

	/**
	 * Stores the caller's list itself, not a copy, and recounts the total under the same lock. The
	 * count is the sum of each entry's enable field, so enable values of 1, 0 and 1 give 2. A null
	 * or empty list leaves the count at 0.
	 */
	public static void setAutoRunAppInfoList(List<AutoRunAppInfo> list) {
		synchronized (mAutoRunAppInfoListLock) {
			mAutoRunAppInfoList = list;
			autoRunAppNum = 0;
		
			if (null != list && list.size() > 0) {		
				int enableCount = 0;
				
                for (AutoRunAppInfo loaclAutoRunAppInfo : list) {
                	enableCount += loaclAutoRunAppInfo.enable;
                }
				autoRunAppNum = enableCount;
			}
		}

	}


	/*
	 * Store of the junk scan results. SpeedUpService fills it while scanning; the scan and
	 * clean screens read it and take out what they clean.
	 */
	public static boolean stopScanOrClean = false;
	public static List<String> hintContent = new ArrayList<String>();
	public static String advCleanLang = "en";
	public static String otherCleanLang = "en";
	public static long lastAdvancedScanTime = 0;
	/**
	 * Paths of junk the user chose to keep. getWhiteJunks appends rows from the database table and
	 * never removes any.
	 */
	public static List<String> mWhiteJunks = new ArrayList<String>();
	public static boolean mRemoveProtection = false;
	public static boolean gpsStatus = false;
	public static long lastClickTime = 0;
	public static int needFilterPathForBigFileCount = 0;
	/**
	 * Number of checked processes in mRunningProcessInfoList. It is updated with
	 * runningProcessSize under mRunningProcessInfoListLock, but being public it can also be read
	 * without that lock.
	 */
	public static int runningProcessCount = 0;
	/**
	 * Derived value that only setAutoRunAppInfoList writes, from inside the auto-run lock.
	 */
	private static int autoRunAppNum = 0;

	/**
	 * Key in the "settings" shared preferences. setSizeOfJunkScan writes it,
	 * getTotalSizeOfJunkScan reads it, and updateTotalJunkSize lowers it after a clean.
	 */
	private static final String KEY_TOTAL_SIZE_OF_JUNK_SCAN = "total_size_of_junk_scan";
	/**
	 * Single lock shared by every junk list, the image map, the lock-screen list and the app-cache
	 * list. Writers and the summing readers here take it, so a sum never sees a half-applied
	 * change.
	 */
	private static final Object mJunkListLock = new Object();
	private static List<AppFileInfo> mSysGarbage_applogfile = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mSysGarbage_blankfile = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mSysGarbage_uselessfile = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mSysGarbage_tempfile = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mSysGarbage_bigfile = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mSDcardApksInfoList = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mStandardAppFileInfoList = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mAdvancedAppFileInfoList = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mMusicFileList = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mAdvancedVideoList = new ArrayList<AppFileInfo>();
	private static List<AppFileInfo> mLockScreenAppFileInfoList = new ArrayList<AppFileInfo>();
	/**
	 * Maps a folder name to its pictures. addToGroupImageMap keys by the parentName argument, but
	 * removeFromGroupImageMap keys by info.lable, so both must hold the same string for a removal
	 * to find its entry.
	 */
	private static HashMap<String, List<AppFileInfo>> mGruopImageMap = new HashMap<String, List<AppFileInfo>>();
	private static List<AppCacheInfo> mAppCacheInfoList = new ArrayList<AppCacheInfo>();
	private static List<BackgroundAutoRunAppInfo> mBackgroundAutoRunAppInfoList = new ArrayList<BackgroundAutoRunAppInfo>();
	private static List<RunningProcessInfo> mRunningProcessInfoList = new ArrayList<RunningProcessInfo>();
	private static final Object mRunningProcessInfoListLock = new Object();
	/**
	 * Total of memory * 1024 over the checked entries only. An entry with memory 2048 adds
	 * 2,097,152.
	 */
	private static long runningProcessSize = 0L;

	/**
	 * A null info is ignored, and duplicates are not checked, so adding the same entry twice lists
	 * it twice.
	 */
	private static void addFile(List<AppFileInfo> list, AppFileInfo info) {
		synchronized (mJunkListLock) {
			if (info != null) {
				list.add(info);
			}
		}
	}

	/**
	 * Removes the first element equal to info under the list's equals rules. Nothing happens if it
	 * is absent.
	 */
	private static void removeFile(List<AppFileInfo> list, AppFileInfo info) {
		synchronized (mJunkListLock) {
			list.remove(info);
		}
	}

	private static void clearFile(List<AppFileInfo> list) {
		synchronized (mJunkListLock) {
			list.clear();
		}
	}

	/**
	 * Sums fileSize under the junk lock. An empty list gives 0.
	 */
	private static long sizeOf(List<AppFileInfo> list) {
		long size = 0;
		synchronized (mJunkListLock) {
			for (AppFileInfo info : list) {
				size += info.fileSize;
			}
		}
		return size;
	}

	/**
	 * Returns a new list, so callers may extend or change it without touching the stored entries.
	 * getNeedFilterPathList relies on this when it calls addAll.
	 */
	private static List<String> pathsOf(List<AppFileInfo> list) {
		List<String> paths = new ArrayList<String>();
		synchronized (mJunkListLock) {
			for (AppFileInfo info : list) {
				paths.add(info.path);
			}
		}
		return paths;
	}

	/**
	 * A nonzero exist counts as existing. For entries of 100 bytes with exist=1 and 50 bytes with
	 * exist=0, passing true gives 100 and false gives 50.
	 */
	private static long sizeOfExist(List<AppFileInfo> list, boolean exist) {
		long size = 0;
		synchronized (mJunkListLock) {
			for (AppFileInfo info : list) {
				if ((info.exist != 0) == exist) {
					size += info.fileSize;
				}
			}
		}
		return size;
	}

	public static void addSysGarbage_applogfile(AppFileInfo info) {
		addFile(mSysGarbage_applogfile, info);
	}

	public static void removeSysGarbage_applogfile(AppFileInfo info) {
		removeFile(mSysGarbage_applogfile, info);
	}

	public static void clearSysGarbage_applogfile() {
		clearFile(mSysGarbage_applogfile);
	}

	/**
	 * Like the other getters for the junk lists, this returns the live list, not a copy, so
	 * callers iterate it outside mJunkListLock.
	 */
	public static List<AppFileInfo> getSysGarbage_applogfile() {
		return mSysGarbage_applogfile;
	}

	public static void addSysGarbage_blankfile(AppFileInfo info) {
		addFile(mSysGarbage_blankfile, info);
	}

	public static void removeSysGarbage_blankfile(AppFileInfo info) {
		removeFile(mSysGarbage_blankfile, info);
	}

	public static void clearSysGarbage_blankfile() {
		clearFile(mSysGarbage_blankfile);
	}

	public static List<AppFileInfo> getSysGarbage_blankfile() {
		return mSysGarbage_blankfile;
	}

	public static void addSysGarbage_uselessfile(AppFileInfo info) {
		addFile(mSysGarbage_uselessfile, info);
	}

	public static void removeSysGarbage_uselessfile(AppFileInfo info) {
		removeFile(mSysGarbage_uselessfile, info);
	}

	public static void clearSysGarbage_uselessfile() {
		clearFile(mSysGarbage_uselessfile);
	}

	public static List<AppFileInfo> getSysGarbage_uselessfile() {
		return mSysGarbage_uselessfile;
	}

	public static void addSysGarbage_tempfile(AppFileInfo info) {
		addFile(mSysGarbage_tempfile, info);
	}

	public static void removeSysGarbage_tempfile(AppFileInfo info) {
		removeFile(mSysGarbage_tempfile, info);
	}

	public static void clearSysGarbage_tempfile() {
		clearFile(mSysGarbage_tempfile);
	}

	public static List<AppFileInfo> getSysGarbage_tempfile() {
		return mSysGarbage_tempfile;
	}

	public static void addSysGarbage_bigfile(AppFileInfo info) {
		addFile(mSysGarbage_bigfile, info);
	}

	public static void removeSysGarbage_bigfile(AppFileInfo info) {
		removeFile(mSysGarbage_bigfile, info);
	}

	public static void clearSysGarbage_bigfile() {
		clearFile(mSysGarbage_bigfile);
	}

	public static List<AppFileInfo> getSysGarbage_bigfile() {
		return mSysGarbage_bigfile;
	}

	public static List<String> getAppLogPathList() {
		return pathsOf(mSysGarbage_applogfile);
	}

	public static List<String> getSysGarbage_blankpath_list() {
		return pathsOf(mSysGarbage_blankfile);
	}

	public static List<String> getSysGarbage_uselessPathList() {
		return pathsOf(mSysGarbage_uselessfile);
	}

	/**
	 * Folders already listed as app junk: big files under them are not counted twice.
	 */
	public static List<String> getNeedFilterPathList() {
		// Paths follow the order standard, advanced, then temporary files, and a path present in
		// two lists appears twice.
		List<String> paths = pathsOf(mStandardAppFileInfoList);
		paths.addAll(pathsOf(mAdvancedAppFileInfoList));
		paths.addAll(pathsOf(mSysGarbage_tempfile));
		return paths;
	}

	public static long getAppLogFileSize() {
		return sizeOf(mSysGarbage_applogfile);
	}

	public static long getBlankFileSize() {
		return sizeOf(mSysGarbage_blankfile);
	}

	public static long getUselessFileSize() {
		return sizeOf(mSysGarbage_uselessfile);
	}

	public static long getTmpFileSize() {
		return sizeOf(mSysGarbage_tempfile);
	}

	public static long getBigFileSize() {
		return sizeOf(mSysGarbage_bigfile);
	}

	public static void addSDcardApktoList(AppFileInfo info) {
		addFile(mSDcardApksInfoList, info);
	}

	public static void removeSDcardApktoList(AppFileInfo info) {
		removeFile(mSDcardApksInfoList, info);
	}

	public static void clearSDcardApktoList() {
		clearFile(mSDcardApksInfoList);
	}

	public static List<AppFileInfo> getSDcardApksInfoList() {
		return mSDcardApksInfoList;
	}

	/**
	 * Sizes of the installed (type 10), uninstalled (type 11) and useless (type 9) APK files.
	 */
	public static long[] getSDcardApkSize() {
		// Slot 0 takes type 10 and slot 1 takes type 11. Any other type falls into slot 2, so
		// entries of type 10 with 200 bytes, type 11 with 300, type 9 with 50 and type 7 with 20
		// give [200, 300, 70].
		long[] size = new long[3];
		synchronized (mJunkListLock) {
			for (AppFileInfo info : mSDcardApksInfoList) {
				size[info.type == 10 ? 0 : (info.type == 11 ? 1 : 2)] += info.fileSize;
			}
		}
		return size;
	}

	public static void addStandardAppFileInfo(AppFileInfo info) {
		addFile(mStandardAppFileInfoList, info);
	}

	public static void removeStandardAppFileInfo(AppFileInfo info) {
		removeFile(mStandardAppFileInfoList, info);
	}

	public static void clearStandardAppFileInfoList() {
		clearFile(mStandardAppFileInfoList);
	}

	public static List<AppFileInfo> getStandardAppFileInfoList() {
		return mStandardAppFileInfoList;
	}

	public static long getStandardExistAppFileSize() {
		return sizeOfExist(mStandardAppFileInfoList, true);
	}

	public static long getStandardDeletedAppFileSize() {
		return sizeOfExist(mStandardAppFileInfoList, false);
	}

	/**
	 * Stored like the other lists through addFile, so a null info is dropped.
	 */
	public static void addAdvancedAppFileInfo(AppFileInfo info, Context context) {
		addFile(mAdvancedAppFileInfoList, info);
	}

	public static void removeAdvancedAppFileInfo(AppFileInfo info) {
		removeFile(mAdvancedAppFileInfoList, info);
	}

	public static void clearAdvancedAppFileInfoList() {
		clearFile(mAdvancedAppFileInfoList);
	}

	public static List<AppFileInfo> getAdvancedAppFileInfoList() {
		return mAdvancedAppFileInfoList;
	}

	public static long getAdvancedExistAppFileSize() {
		return sizeOfExist(mAdvancedAppFileInfoList, true);
	}

	public static long getAdvancedDeletedAppFileSize() {
		return sizeOfExist(mAdvancedAppFileInfoList, false);
	}

	public static void addMusic_file(AppFileInfo info) {
		addFile(mMusicFileList, info);
	}

	public static void removeMusictoList(AppFileInfo info) {
		removeFile(mMusicFileList, info);
	}

	public static void clearMusic_file() {
		clearFile(mMusicFileList);
	}

	public static List<AppFileInfo> getMusicFileList() {
		return mMusicFileList;
	}

	public static long getMusicFileSize() {
		return sizeOf(mMusicFileList);
	}

	/**
	 * Filled only through addToGroupImageMap, which diverts type-12 entries here instead of into
	 * the image map.
	 */
	public static List<AppFileInfo> getmAdvancedVideoList() {
		return mAdvancedVideoList;
	}

	public static long getAdvancedVideoSize() {
		return sizeOf(mAdvancedVideoList);
	}

	/**
	 * Pictures are grouped by their folder; videos (type 12) go to the video list.
	 */
	public static void addToGroupImageMap(String parentName, AppFileInfo info) {
		// Type-12 entries go to the video list through addFile, which keeps duplicates. Other
		// entries get a folder list created on first use, and the contains check keeps each entry
		// at most once per folder.
		if (info.type == 12) {
			addFile(mAdvancedVideoList, info);
			return;
		}
		synchronized (mJunkListLock) {
			List<AppFileInfo> list = mGruopImageMap.get(parentName);
			if (list == null) {
				list = new ArrayList<AppFileInfo>();
				mGruopImageMap.put(parentName, list);
			}
			if (!list.contains(info)) {
				list.add(info);
			}
		}
	}

	/**
	 * Dropping a folder's list once it is empty means getGruopImageMap never keeps a key with no
	 * pictures after removals.
	 */
	public static void removeFromGroupImageMap(AppFileInfo info) {
		if (info.type == 12) {
			removeFile(mAdvancedVideoList, info);
			return;
		}
		synchronized (mJunkListLock) {
			List<AppFileInfo> list = mGruopImageMap.get(info.lable);
			if (list != null) {
				list.remove(info);
				if (list.isEmpty()) {
					mGruopImageMap.remove(info.lable);
				}
			}
		}
	}

	public static HashMap<String, List<AppFileInfo>> getGruopImageMap() {
		return mGruopImageMap;
	}

	/**
	 * Adds up every folder's pictures under the junk lock. Videos are never in the map, so they
	 * are not counted here.
	 */
	public static long getmImageJunkSize() {
		long size = 0;
		synchronized (mJunkListLock) {
			for (List<AppFileInfo> list : mGruopImageMap.values()) {
				for (AppFileInfo info : list) {
					size += info.fileSize;
				}
			}
		}
		return size;
	}

	/**
	 * Leftover files of the package just uninstalled, shown by LockScreenDialog.
	 */
	public static void setLockScreenAppFileInfoList(List<AppFileInfo> list) {
		// A null list is replaced with an empty one, so the size and path helpers below can
		// iterate without a null check.
		synchronized (mJunkListLock) {
			mLockScreenAppFileInfoList = list != null ? list : new ArrayList<AppFileInfo>();
		}
	}

	public static List<AppFileInfo> getLockScreenAppFileInfoList() {
		return mLockScreenAppFileInfoList;
	}

	/**
	 * The standard and advanced sums split the list by clean type, so together they cover every
	 * entry once. TextUtils.equals treats a null clean type as unequal, so such files count as
	 * advanced.
	 */
	public static long get_standard_lock_screen_file_size() {
		long size = 0;
		synchronized (mJunkListLock) {
			for (AppFileInfo info : mLockScreenAppFileInfoList) {
				if (TextUtils.equals(info.getCleantype(), SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)) {
					size += info.fileSize;
				}
			}
		}
		return size;
	}

	public static long get_advanced_lock_screen_file_size() {
		long size = 0;
		synchronized (mJunkListLock) {
			for (AppFileInfo info : mLockScreenAppFileInfoList) {
				if (!TextUtils.equals(info.getCleantype(), SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)) {
					size += info.fileSize;
				}
			}
		}
		return size;
	}

	/**
	 * Returns the first entry that is not of the quick-clean type, or null if every entry is
	 * quick-clean or the list is empty.
	 */
	public static String get_uninstall_advanced_clean_path() {
		synchronized (mJunkListLock) {
			for (AppFileInfo info : mLockScreenAppFileInfoList) {
				if (!TextUtils.equals(info.getCleantype(), SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)) {
					return info.path;
				}
			}
		}
		return null;
	}

	public static void setAppCacheInfoList(List<AppCacheInfo> list) {
		synchronized (mJunkListLock) {
			// A null argument becomes an empty list, so getAppCache never sees null.
			mAppCacheInfoList = list != null ? list : new ArrayList<AppCacheInfo>();
		}
	}

	public static List<AppCacheInfo> getAppCacheInfoList() {
		return mAppCacheInfoList;
	}

	/**
	 * Sums each entry's cache field under the junk lock.
	 */
	public static long getAppCache() {
		long size = 0;
		synchronized (mJunkListLock) {
			for (AppCacheInfo info : mAppCacheInfoList) {
				size += info.cache;
			}
		}
		return size;
	}

	/**
	 * The lock only orders this read of the field against setAutoRunAppInfoList. The returned list
	 * itself is not protected afterwards.
	 */
	public static List<AutoRunAppInfo> getAutoRunAppInfoList() {
		synchronized (mAutoRunAppInfoListLock) {
			return mAutoRunAppInfoList;
		}
	}

	/**
	 * Read without the auto-run lock. The value is the enabled count set by the last
	 * setAutoRunAppInfoList.
	 */
	public static int getAutoRunAppNum() {
		return autoRunAppNum;
	}

	/**
	 * The field is copied into a local first, so a concurrent setBackgroundAutoRunAppInfoList
	 * cannot switch lists in the middle of the loop. Only entries with stoppedState 0 are counted,
	 * and a null list counts 0.
	 */
	public static int getBackgroundAutoRunAppNum() {
		int count = 0;
		List<BackgroundAutoRunAppInfo> list = mBackgroundAutoRunAppInfoList;
		if (list != null) {
			for (BackgroundAutoRunAppInfo info : list) {
				if (info.stoppedState == 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts only standard entries whose exist is 0, the same set that
	 * getStandardDeletedAppFileSize adds up.
	 */
	public static int getDeletedAppFileInfoListSize() {
		int count = 0;
		synchronized (mJunkListLock) {
			for (AppFileInfo info : mStandardAppFileInfoList) {
				if (info.exist == 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Runs CREATE TABLE IF NOT EXISTS on every call, so the first read or write works even before
	 * anything else has made the table. Later calls leave the table as it is.
	 */
	private static SQLiteDatabase getWhiteJunkDb() {
		SQLiteDatabase db = SettingSQLiteOpenHelper.getInstance().getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SettingSQLiteOpenHelper.TB_CACHE_WHITE_LIST
				+ " (title TEXT, package_name TEXT, path TEXT, type INTEGER, state INTEGER)");
		return db;
	}

	/**
	 * Keeps a junk entry the user chose to keep; ClearJunkSettingsActivity lists and removes them.
	 */
	public static void addWhiteJunk(String title, String packageName, String path, int type, int state) {
		// Deleting by path before the insert keeps at most one row per path, so saving the same
		// path again replaces its title, type and state. Any database failure is logged and
		// swallowed.
		try {
			SQLiteDatabase db = getWhiteJunkDb();
			db.delete(SettingSQLiteOpenHelper.TB_CACHE_WHITE_LIST, "path=?", new String[] { path });
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("package_name", packageName);
			values.put("path", path);
			values.put("type", type);
			values.put("state", state);
			db.insert(SettingSQLiteOpenHelper.TB_CACHE_WHITE_LIST, null, values);
		} catch (Exception e) {
			LogHelper.trace(e);
		}
	}

	/**
	 * Loads the kept junk paths into mWhiteJunks.
	 */
	public static List<String> getWhiteJunks() {
		// Adds only paths not already listed, so repeated calls do not build duplicates. A path
		// deleted from the table stays in mWhiteJunks, because this method only adds. The returned
		// list is the shared static one.
		Cursor cursor = null;
		try {
			cursor = getWhiteJunkDb().query(SettingSQLiteOpenHelper.TB_CACHE_WHITE_LIST,
					new String[] { "path" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (!mWhiteJunks.contains(path)) {
					mWhiteJunks.add(path);
				}
			}
		} catch (Exception e) {
			LogHelper.trace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mWhiteJunks;
	}

	/**
	 * Stores the caller's list without a copy or a lock. getBackgroundAutoRunAppNum guards against
	 * it changing during a count.
	 */
	public static void setBackgroundAutoRunAppInfoList(List<BackgroundAutoRunAppInfo> list) {
		mBackgroundAutoRunAppInfoList = list;
	}

	public static List<BackgroundAutoRunAppInfo> getBackgroundAutoRunAppInfoList() {
		return mBackgroundAutoRunAppInfoList;
	}

	/**
	 * Entries are unique by package name, and the first one added wins. Only checked entries
	 * (is_checked == 1) raise runningProcessSize and runningProcessCount, so an unchecked entry is
	 * listed but not counted.
	 */
	public static void addRunningProcessList(RunningProcessInfo runningProcessInfo) {
		synchronized (mRunningProcessInfoListLock) {
			for (RunningProcessInfo info : mRunningProcessInfoList) {
				if (TextUtils.equals(info.packageName, runningProcessInfo.packageName)) {
					return;
				}
			}
			mRunningProcessInfoList.add(runningProcessInfo);
			if (runningProcessInfo.is_checked == 1) {
				runningProcessSize += runningProcessInfo.memory * 1024;
				runningProcessCount++;
			}
		}
	}

	/**
	 * Matches by package name, not by identity, so a different object for the same package still
	 * removes the stored one. The break right after list.remove ends the for-each loop before its
	 * iterator is used again on the changed list.
	 */
	public static void removeRunningProcessList(RunningProcessInfo runningProcessInfo) {
		synchronized (mRunningProcessInfoListLock) {
			for (RunningProcessInfo info : mRunningProcessInfoList) {
				if (TextUtils.equals(runningProcessInfo.packageName, info.packageName)) {
					if (info.is_checked == 1) {
						runningProcessSize -= info.memory * 1024;
						runningProcessCount--;
					}
					mRunningProcessInfoList.remove(info);
					break;
				}
			}
			// Clamps the totals, so they cannot stay negative if a checked entry's memory changed
			// between add and remove.
			if (runningProcessSize < 0) {
				runningProcessSize = 0L;
				runningProcessCount = 0;
			}
		}
	}

	public static void removeAllRunningProcessList() {
		synchronized (mRunningProcessInfoListLock) {
			mRunningProcessInfoList.clear();
			runningProcessSize = 0L;
			runningProcessCount = 0;
		}
	}

	/**
	 * Returning when given the stored list itself avoids clearing the very list about to be
	 * copied. The list is rebuilt through addRunningProcessList, so duplicates are dropped and the
	 * totals are recomputed. This is not one atomic step, and a reader between the clear and the
	 * adds sees a partial list.
	 */
	public static void setRunningProcessInfoList(List<RunningProcessInfo> list) {
		if (list == null || list == mRunningProcessInfoList) {
			return;
		}
		List<RunningProcessInfo> copy = new ArrayList<RunningProcessInfo>(list);
		removeAllRunningProcessList();
		for (RunningProcessInfo info : copy) {
			addRunningProcessList(info);
		}
	}

	public static List<RunningProcessInfo> getRunningProcessInfoList() {
		synchronized (mRunningProcessInfoListLock) {
			return mRunningProcessInfoList;
		}
	}

	/**
	 * Taking the process lock keeps the 64-bit total from being read halfway through an update.
	 */
	public static long getRunningProcessSize() {
		synchronized (mRunningProcessInfoListLock) {
			return runningProcessSize;
		}
	}

	/**
	 * The checked running processes, less the apps most used lately (heartyTopApps).
	 */
	public static List<RunningProcessInfo> getRunningProcessNoTopN() {
		List<RunningProcessInfo> list = new ArrayList<RunningProcessInfo>();
		synchronized (mRunningProcessInfoListLock) {
			for (RunningProcessInfo info : mRunningProcessInfoList) {
				if (info.is_checked == 1 && !heartyTopApps.contains(info.packageName)) {
					list.add(info);
				}
			}
		}
		return list;
	}

	/**
	 * Saves the total found by the last scan, read by getTotalSizeOfJunkScan.
	 */
	public static void setSizeOfJunkScan(Context context) {
		long total = getAppCache() + getRunningProcessSize() + getStandardExistAppFileSize()
				+ getStandardDeletedAppFileSize() + getAdvancedExistAppFileSize()
				+ getAdvancedDeletedAppFileSize() + getAppLogFileSize() + getBlankFileSize()
				+ getUselessFileSize() + getTmpFileSize() + getBigFileSize();
		long[] apk = getSDcardApkSize();
		total += apk[0] + apk[1] + apk[2];
		SettingUtils.getSharedPreferences("settings").edit()
				.putLong(KEY_TOTAL_SIZE_OF_JUNK_SCAN, total).apply();
	}

	public static long getTotalSizeOfJunkScan(Context context) {
		return SettingUtils.getSharedPreferences("settings").getLong(KEY_TOTAL_SIZE_OF_JUNK_SCAN, 0);
	}

	/**
	 * Floors the stored total at 0. A stored 500 with 700 cleared is saved as 0, not -200.
	 */
	public static void updateTotalJunkSize(long cleared) {
		long total = getTotalSizeOfJunkScan(null) - cleared;
		SettingUtils.getSharedPreferences("settings").edit()
				.putLong(KEY_TOTAL_SIZE_OF_JUNK_SCAN, total > 0 ? total : 0).apply();
	}

	/**
	 * Lower-cases the path first, so "IMG.JPG" matches ".jpg". A null path throws.
	 */
	private static boolean hasSuffix(String path, String... suffixes) {
		String lower = path.toLowerCase();
		for (String suffix : suffixes) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isImageType(String path) {
		return hasSuffix(path, ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
	}

	public static boolean isVideoType(String path) {
		return hasSuffix(path, ".mp4", ".3gp", ".avi", ".mkv", ".rmvb", ".wmv", ".mov", ".flv");
	}

	public static boolean isAudioType(String path) {
		return hasSuffix(path, ".mp3", ".wav", ".aac", ".flac", ".ogg", ".amr", ".m4a", ".wma", ".ape");
	}

	public static boolean isDocType(String path) {
		return hasSuffix(path, ".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf");
	}

	public static boolean isZipType(String path) {
		return hasSuffix(path, ".zip", ".rar", ".7z", ".tar", ".gz");
	}

	public static boolean isGameType(String path) {
		return hasSuffix(path, ".obb", ".cpk");
	}

	/**
	 * Every scan option defaults to true, so the notScan* methods return false until the user
	 * turns an option off.
	 */
	private static boolean getScanSetting(String key, boolean defValue) {
		return SettingUtils.getSharedPreferences("settings").getBoolean(key, defValue);
	}

	public static boolean notScanImage(Context context) {
		return !getScanSetting("junk_scan_image", true);
	}

	public static boolean notScanVideo(Context context) {
		return !getScanSetting("junk_scan_video", true);
	}

	public static boolean notScanAudio(Context context) {
		return !getScanSetting("junk_scan_audio", true);
	}

	public static boolean notScanDoc(Context context) {
		return !getScanSetting("junk_scan_doc", true);
	}

	public static boolean notScanZip(Context context) {
		return !getScanSetting("junk_scan_zip", true);
	}

	public static boolean notScanGame(Context context) {
		return !getScanSetting("junk_scan_game", true);
	}

	public static boolean isScanBigFile(Context context) {
		return getScanSetting("junk_scan_big_file", true);
	}

	public static boolean isScanUselessPackage(Context context) {
		return getScanSetting("junk_scan_useless_package", true);
	}

	private SpeedupSettingUtils() {
	}

	public synchronized static SpeedupSettingUtils getInstance() {
		if (sInstance == null) {
			sInstance = new SpeedupSettingUtils();
		}
		return sInstance;
	}
	
	/**
	 * Strips only leading ordinary spaces and non-breaking spaces, not tabs or other whitespace. A
	 * string of spaces alone becomes "", and a null string throws.
	 */
	public static String trimHead(String str) {
		String tempStr = str;
		String nbsp = "\u00a0";
		String space = " ";
		while (tempStr.startsWith(nbsp) || tempStr.startsWith(space)) {
			tempStr = tempStr.substring(1, tempStr.length());
		}
		
		return tempStr;
		
	}
	
	/**
	 * Builds the protection list shown to the user. Installed packages are first looked up in the
	 * user-strategy provider, then packages missing from it are taken from the default
	 * whitelist_lookup provider and copied into the user table. Finally the top package is put in
	 * front. Each package name appears at most once in the result.
	 */
	public static List<WhiteListInfo> getAllWhiteList(Context context, String toppackage) {
		if (true) {
			Log.e(TAG, " 0 getAllWhiteList");
	    }
		PackageManager mPackageManager = context.getPackageManager();
		List<ApplicationInfo> mainActivitys = mPackageManager
				.getInstalledApplications(0);
		List<WhiteListInfo> appList = new ArrayList<WhiteListInfo>();

		Set<String> packageNameSet = new HashSet<String>();
		
		WhiteListInfo mTopWhiteListInfo = null;
		// The top package's entry is made before any lookup: allow_killed is 0 when StratigyParser
		// lists it as a white app and 1 otherwise. It is only added at the end, and only if
		// neither lookup already returned it.
		if (!TextUtils.isEmpty(toppackage)) {
			WhiteListInfo whiteListInfo = new WhiteListInfo();
			
			try {
				whiteListInfo.pkgname = toppackage;
				whiteListInfo.appName =	InstalledPackages.getAppName(toppackage);
				whiteListInfo.allow_killed = (StratigyParser.getInstance().isInWhiteApps(
					toppackage))? 0 : 1;
				mTopWhiteListInfo = whiteListInfo;
			} catch (Exception e) {
				if (true) {
					Log.e(TAG, " 1 getAllWhiteList,e=" + e.toString());
			    }
			}
			
		}
		String pkglist = "";
		// Joins every installed package except the top one with commas. The trailing comma is cut
		// after the loop.
		for (ApplicationInfo info : mainActivitys) {
			if (true) {
				Log.d(TAG, " 2 getAllWhiteList,info.activityInfo.applicationInfo.packageName="
					+ info.packageName + ",FLAG_SYSTEM=" + ((info.flags & ApplicationInfo.FLAG_SYSTEM)));
			}
			
			if (!TextUtils.isEmpty(toppackage) && TextUtils.equals(info.packageName, toppackage)) {
				continue;
			}
			
			pkglist += info.packageName + ",";
			
		}
		if (pkglist.endsWith(",")) {
			pkglist = pkglist.substring(0, pkglist.length() - 1);
		}

		if (true) {
			Log.d(TAG, " 3 pkglist = " + pkglist);
		}

		Cursor cursor = null;
		Cursor cursor_user = null;
		try {
			ArrayList<String> pkgArray = new ArrayList<String>();
			Uri lookupUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
			// Quotes each name for the IN clause and leaves out this app's own package. For "a,b"
			// the text grows to "'a','b','" and the final two characters are cut, giving
			// "'a','b'".
			String pkg_list = "'";
			if (pkglist.contains(",")) {
				String[] list = pkglist.split(",");
				for (String pkg : list) {
					if(!TextUtils.equals(pkg, HeartyServiceApp.getDefault().getPackageName()))
					{
						pkg_list += pkg + "','";
						pkgArray.add(pkg);
					}
				}
				if (pkg_list.endsWith(",'")) {
					pkg_list = pkg_list.substring(0, pkg_list.length() - 2);
				}
			}
			// The names are written straight into the selection text, not passed as selection
			// arguments.
			String selection = String.format("pkg_name in (%s)", pkg_list);

			cursor = context.getContentResolver().query(lookupUri, null,
					selection, null, null);
			// pkgArray.remove runs before the skip test, so a package found in the user table is
			// never sent to the default lookup, even when it is skipped.
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex("pkg_name"));
				int type = cursor
						.getInt(cursor
								.getColumnIndex("allow_killed"));
				int is_key_app = cursor
						.getInt(cursor
								.getColumnIndex("is_key_app"));
				pkgArray.remove(name);
				// Rows with allow_killed 3, an empty name, a nonzero is_key_app, a name already
				// seen, or a name matched by isZteKeyPackage are left out of the result.
				if (type == 3
						|| TextUtils.isEmpty(name)
						|| is_key_app > 0
						|| packageNameSet.contains(name)
						|| SpeedupSettingUtils.isZteKeyPackage(name))
					continue;
				else
					packageNameSet.add(name);

				WhiteListInfo whiteListInfo = new WhiteListInfo();
				try {
					whiteListInfo.pkgname = name;
					whiteListInfo.allow_killed = type;
				} catch (Exception e) {
					if (true){
						Log.e(TAG, " 4 exception and error,name=" + name + ",e=" + e);
					}
					continue;
				}
				if (true) {
					Log.d(TAG, " 5  getAllWhiteList,packageName="
						+ whiteListInfo.pkgname + ",allow_killed="
						+ whiteListInfo.allow_killed + ",pkgArray.size="
						+ pkgArray.size());
				}
				appList.add(whiteListInfo);
			}

			// Packages the user table did not return are asked of whitelist_lookup, with their
			// comma-joined names added as the last path segment of the URI.
			if (pkgArray.size() > 0) {
				pkglist = "";
				for (String pkg : pkgArray) {
					if (true) {
						Log.d(TAG, " 6 getAllWhiteList,not find " + pkg);
					}
					pkglist += pkg + ",";
				}
				if (pkglist.endsWith(",")) {
					pkglist = pkglist
							.substring(0, pkglist.length() - 1);
				}
				if (true) {
					Log.d(TAG, " 7 pkglist = " + pkglist);
				}

				if (true) {
					Log.d(TAG, " 8 SettingContentProvider.CONTENT_URI_QUERY 6");
				}
				Uri lookupNewUri = Uri.withAppendedPath(
						Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"),
						pkglist);
				
				

				Uri lookupUri1 = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
				
				cursor_user = context.getContentResolver().query(lookupNewUri, null, null, null, null);
				
				while (cursor_user.moveToNext()) {
					ContentValues contentValues = new ContentValues();
					String pkg_name = cursor_user.getString(cursor_user.getColumnIndex("pkg_name"));
					int allow_killed = cursor_user.getInt(cursor_user.getColumnIndex("allow_killed"));
					int is_key_app = cursor_user.getInt(cursor_user.getColumnIndex("is_key_app"));
					
					// Default values 0 and 1 are stored as 4 and 5, and any other value is kept as
					// it is. These are the same pairs that restoreUserStrategy maps.
					if (allow_killed == 0)
						allow_killed = 4;
					else if (allow_killed == 1)
						allow_killed = 5;
					
	                contentValues.put("pkg_name", pkg_name);
	                if (true) {
						Log.d(TAG, " 9 new pkgname =" + pkg_name + ",allow_killed=" + allow_killed);
					}
	                contentValues.put("is_key_app", is_key_app);
	                contentValues.put("app_type_id", cursor_user.getString(cursor_user.getColumnIndex("app_type_id")));
	                contentValues.put("allow_self_start", cursor_user.getString(cursor_user.getColumnIndex("allow_self_start")));
	                contentValues.put("allow_killed", allow_killed);
	                contentValues.put("allow_deep_sleep", cursor_user.getString(cursor_user.getColumnIndex("allow_deep_sleep")));
	                contentValues.put("allow_timing_wakeup", cursor_user.getString(cursor_user.getColumnIndex("allow_timing_wakeup")));
	                contentValues.put("xhhx", cursor_user.getString(cursor_user.getColumnIndex("xhhx")));
	                // The row is inserted with is_modify 0, so on the next call the first query
	                // finds this package in the user table instead of falling through to the
	                // default lookup.
	                contentValues.put("is_modify", 0);
	                context.getContentResolver().insert(lookupUri1, contentValues);
	                
	                WhiteListInfo whiteListInfo = new WhiteListInfo();

	                try {
						whiteListInfo.pkgname = pkg_name;
						whiteListInfo.allow_killed = allow_killed;
					} catch (Exception e) {
						if (true){
							Log.e(TAG, " 10 exception and error,name=" + pkg_name);
						}
						continue;
					}
					if (true) {
						Log.d(TAG, " 11 getAllWhiteList,packageName=" + whiteListInfo.pkgname
							+ ",allow_killed=" + whiteListInfo.allow_killed + ",pkgArray.size="
							+ pkgArray.size());
					}
					
					// This second pass checks key apps, names already seen and isZteKeyPackage,
					// but not allow_killed 3.
					if (is_key_app == 0 && !packageNameSet.contains(whiteListInfo.pkgname) && !SpeedupSettingUtils.isZteKeyPackage(whiteListInfo.pkgname))
					{
						appList.add(whiteListInfo);
						packageNameSet.add(whiteListInfo.pkgname);
					}
				}

			}
		} catch (Exception e1) {
			if (true){
				Log.e(TAG, " 12 getAllWhiteList,e=" + e1.toString());
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (cursor_user != null) {
				cursor_user.close();
			}
		}
		
		// The top package goes first in the list and only when neither provider already supplied
		// it.
		if (mTopWhiteListInfo != null && !packageNameSet.contains(mTopWhiteListInfo.pkgname)) {
			appList.add(0, mTopWhiteListInfo);
			packageNameSet.add(mTopWhiteListInfo.pkgname);
		}
		
		if (true) {
			Log.d(TAG, " 13 getAllWhiteList,packageNameSet=" + packageNameSet.toString());
	    }

		return appList;
	}
	
	/**
	 * Stack ids passed to the dual-display manager by getStackTopActivity. The full-screen stack
	 * is queried first, then the dock stack.
	 */
	private static final int DOCK_STACK_ID = 3;
	private static final int FULLSCREEN_WORKSPACE_STACK_ID = 1;

	/**
	 * Resets every package in the user-strategy table to its default. It gathers the distinct
	 * names, reads their defaults from whitelist_lookup, writes each mapped allow_killed back with
	 * is_modify 0, and then refreshes power-save optimisation for the same names.
	 */
	public static void restoreUserStrategy(Context context) {
		PackageManager mPackageManager = context.getPackageManager();
		List<ApplicationInfo> mainActivitys = new ArrayList<ApplicationInfo>();
		Set<String> packageNameSet = new HashSet<String>();
		Cursor cursor_user = null;
		String pkglist = "";
		Uri lookupUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
		List<String> allPkgList = new ArrayList<String>();
		try {
			cursor_user = context.getContentResolver().query(lookupUri, null,
					null, null, null);
			
			if (true) {
				Log.d(TAG, "restoreUserStrategy,cursor_user.count = " + cursor_user.getCount());
		    }
			
			while (cursor_user.moveToNext()) {
				String pkg_name = cursor_user.getString(cursor_user.getColumnIndex("pkg_name"));
				// The contains check on allPkgList keeps each name once, even when the table holds
				// several rows for it.
				if (!allPkgList.contains(pkg_name)) {
					pkglist += pkg_name + ",";
					allPkgList.add(pkg_name);
				}
			}
		} catch (Exception e) {
			if (true) {
				Log.e(TAG, "restoreUserStrategy,e=" + e.toString());
	    	}
		}finally {
			if (cursor_user != null) {
				cursor_user.close();
			}
		}
		
		
		if (pkglist.endsWith(",")) {
			pkglist = pkglist.substring(0, pkglist.length() - 1);
		}

		if (true) {
			Log.d(TAG, "restoreUserStrategy,pkglist = " + pkglist);
		}

		Cursor cursor = null;
		try {
			ArrayList<String> pkgArray = new ArrayList<String>();
			String pkg_list = "'";
			if (pkglist.contains(",")) {
				String[] list = pkglist.split(",");
				for (String pkg : list) {
					pkg_list += pkg + "','";
					pkgArray.add(pkg);
				}
				
				if (pkg_list.endsWith(",'")) {
					pkg_list = pkg_list.substring(0, pkg_list.length() - 2);
				}
				
			}
			
			String selection = String.format("pkg_name in (%s)", pkg_list);
			
			if (true) {
				Log.d(TAG, " 8 SettingContentProvider.CONTENT_URI_QUERY 7");
			}
			// As in getAllWhiteList, the package list is passed as the last path segment of the
			// URI. The IN selection built above is passed as well.
			Uri lookupNewUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), pkglist);

			String[] selectionArgs = new String[0];
			cursor = context.getContentResolver().query(lookupNewUri, null,
					selection, selectionArgs, null);
			
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("pkg_name"));
				int type = cursor.getInt(cursor.getColumnIndex("allow_killed"));
				int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
				
				pkgArray.remove(name);
				
				if (true) {
					Log.d(TAG, "restoreUserStrategy,name = " + name + ",is_key_app=" + is_key_app + ", type=" + type);
					
				}
				
                // Maps default 0 to 4 and 1 to 5 before the update, matching the mapping that
                // getAllWhiteList applies when it copies rows in.
                if (type == 0)
                	type = 4;
                else if (type == 1)
                	type = 5;
                
                ContentValues values = new ContentValues();
                values.put("allow_killed", type);
                values.put("is_modify", 0);
                Uri user_uri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                // Updates by pkg_name with a selection argument, so every user row for that
                // package gets the default value.
                context.getContentResolver().update(user_uri, values, "pkg_name=?", new String[]{name});
			}
		} catch (Exception e1) {
			if (true){
				Log.e(TAG, "restoreUserStrategy,e1=" + e1.toString());
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Called even when the first query failed. An empty, non-null list makes
		// updatePowerSaveMode return without any update.
		updatePowerSaveMode(allPkgList);
		

	}

	/**
	 * Counts protected apps: rows from whitelist_new with allow_killed 0, a non-empty name and
	 * is_key_app 0, whose package is still installed. A getPackageInfo failure skips the row. Any
	 * query error ends the loop and keeps the count reached so far.
	 */
	public static int getWhiteListCount(Context context) {
		PackageManager mPackageManager = context.getPackageManager();
		List<ApplicationInfo> mainActivitys = mPackageManager
				.getInstalledApplications(0);
		int count = 0;

		Set<String> packageNameSet = new HashSet<String>();
		String pkglist = "";
		for (ApplicationInfo info : mainActivitys) {

			if (true) {
				Log.d(TAG, " 1 getWhiteListCount11,info.activityInfo.applicationInfo.packageName=" + info.packageName + ",FLAG_SYSTEM=" + ((info.flags & ApplicationInfo.FLAG_SYSTEM)));
			}

			pkglist += info.packageName + ",";
		}
		if (pkglist.endsWith(",")) {
			pkglist = pkglist.substring(0, pkglist.length() - 1);
		}
		if (true) {
			Log.d(TAG, " 2 pkglist11 = " + pkglist);
		}

		Cursor cursor = null;
		try {
			Uri lookupUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_new/"),
					pkglist);
			cursor = context.getContentResolver().query(lookupUri, null, null,
					null, null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("pkg_name"));
				try {
					mPackageManager.getPackageInfo(name, 0);
				} catch (Exception e) {
					if (true) {
						Log.d(TAG, " 3 getWhiteListCount,name=" + name + ",e=" + e.toString());
					}
					continue;

				}

				int type = cursor.getInt(cursor.getColumnIndex("allow_killed"));
				int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
				if (type == 0 && !TextUtils.isEmpty(name) && is_key_app == 0) {

					if (true) {
						Log.d(TAG, " 4 getWhiteListCount,name=" + name + ",type=" + type);
					}
					count++;
				}
				
				// packageNameSet is filled here, but the count above has already been taken before
				// this check.
				if (!packageNameSet.contains(name)) {
					packageNameSet.add(name);
				}
			}
		} catch (Exception e1) {
			if (true) {
				Log.e(TAG, "getWhiteListCount,e=" + e1.toString());
			}

		}finally {
			if (cursor != null) {
				cursor.close();
	    	}
		}

		if (true) {
			Log.d(TAG, " 5getWhiteListCount,count=" + count);
		}
		return count;

	}
	
	/**
	 * Returns the packages from AutoRunUtil's auto-launch map whose auto-launch is still enabled.
	 * A null map gives an empty list.
	 */
	public static List<String> getAutoRunAppListByFramework(Context context) {
		
		if (true) {
			Log.d(TAG, " 1 getAutoRunAppListByFramework");
		}
		
		Map<String, ApplicationInfo>  autoRunMap = AutoRunUtil.getAutoLaunchPackages(context);
		List<String> allowAutoRunList = new ArrayList<String>();
		
		if (autoRunMap == null) {
			
			if (true) {
				Log.d(TAG, " 1 getAutoRunAppListByFramework, no list");
			}
		}
		else {
			Iterator<Map.Entry<String, ApplicationInfo>> iter = autoRunMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ApplicationInfo> entry = iter.next();
	            
	            if (AutoRunUtil.isAutoLaunchPackageEnabled(context, entry.getValue().packageName)) {
	            	allowAutoRunList.add(entry.getValue().packageName);
	            }
	         }
			
			if (true) {
				Log.d(TAG, " 1 getAutoRunAppListByFramework, list = " + allowAutoRunList.toString());
			}
		}

		return allowAutoRunList;
	

	}
	
	/**
	 * When the freezer is closed, the lock-screen receiver is registered for screen on and off and
	 * the clean actions. Otherwise KillFreezerService is started, and mLockScreenCleanReceiver
	 * keeps its previous value. The status receiver is always registered three times, once for
	 * each filter.
	 */
	public static void addMonitor() {
		
		boolean isFreezerFunctionOpen = FreezerUtils.isFreezerFunctionOpen();
		if (true) {
			Log.d(TAG, "begin addMonitor,isFreezerFunctionOpen=" + isFreezerFunctionOpen);
		}
		
		if (!isFreezerFunctionOpen) {
			IntentFilter intentFilter_lockScreen = new IntentFilter(Intent.ACTION_SCREEN_ON);
			intentFilter_lockScreen.addAction(Intent.ACTION_SCREEN_OFF);

			intentFilter_lockScreen.addAction("com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP");
			intentFilter_lockScreen.addAction("com.talletia.heartyservice.action.startService.GAME_MODE_CLEAN_APP");
			
			intentFilter_lockScreen.addAction("com.talletia.heartyservice.clear_pkg");
			intentFilter_lockScreen.addAction("com.talletia.heartyservice.clear_all");
			
			
			// The highest priority puts this receiver first for ordered broadcasts of these
			// actions.
			intentFilter_lockScreen.setPriority(Integer.MAX_VALUE);
			mLockScreenCleanReceiver = new LockScreenCleanReceiver();
			HeartyServiceApp.getDefault().registerReceiver(mLockScreenCleanReceiver, intentFilter_lockScreen);
			
			
			IntentFilter intentFilter_lockScreen1 = new IntentFilter();
			intentFilter_lockScreen1.addAction("com.talletia.heartyservice.action.startService.CLEAN_APP");
			intentFilter_lockScreen1.addAction("zte.intent.action.APP_CHANGE_EVENT_INNER");
			intentFilter_lockScreen1.addAction("com.talletia.heartyservice.action.stop.CLEAN_APP");
			intentFilter_lockScreen1.setPriority(Integer.MAX_VALUE);
			// The permission argument limits this registration to senders that hold that
			// permission. The screen actions above have no such limit.
			HeartyServiceApp.getDefault().registerReceiver(mLockScreenCleanReceiver, intentFilter_lockScreen1, "android.permission.ZTE_MANAGE_NOTIFICATION", null);	
		} else {
			Intent killIntent = new Intent(HeartyServiceApp.getDefault(), KillFreezerService.class);
			HeartyServiceApp.getDefault().startService(killIntent);
		}
		
		IntentFilter intentFilter_Status = new IntentFilter();
		intentFilter_Status.addAction("android.location.GPS_ENABLED_CHANGE");
		intentFilter_Status.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
		intentFilter_Status.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		mStatusReceiver = new StatusReceiver();
		HeartyServiceApp.getDefault().registerReceiver(mStatusReceiver, intentFilter_Status);
		
		IntentFilter intentFilter_Status1 = new IntentFilter();
		intentFilter_Status1.addAction("android.intent.action.APP_USAGE_STATS");
		intentFilter_Status1.addAction("action_get_long_idle_times");	
		intentFilter_Status1.addAction("active_time_distribution");	
		intentFilter_Status1.addAction("action_query_setting_content_provider");
		intentFilter_Status1.addAction("action_query_app_flow");
		HeartyServiceApp.getDefault().registerReceiver(mStatusReceiver, intentFilter_Status1, "android.permission.ZTE_MANAGE_NOTIFICATION", null);
		
		IntentFilter intentFilter_call = new IntentFilter("android.intent.action.PHONE_STATE");
		intentFilter_call.addAction("android.intent.action.PHONE_STATE_CHANGED_FOR_MI");
		intentFilter_call.setPriority(Integer.MAX_VALUE);
		HeartyServiceApp.getDefault().registerReceiver(mStatusReceiver, intentFilter_call);

		if (true) {
			Log.d(TAG, "end addMonitor");
		}
		
	}
	
	/**
	 * Context.unregisterReceiver drops every filter a receiver was registered with, so one call
	 * per field undoes all of addMonitor's registrations. The fields stay set afterwards, so this
	 * should run once for each addMonitor.
	 */
	public static void removeMonitor() {
		
		if (true) {
			Log.d(TAG, "removeMonitor");
		}
		
		if (null != mLockScreenCleanReceiver) {
			HeartyServiceApp.getDefault().unregisterReceiver(mLockScreenCleanReceiver);
		}
		
		if (null != mStatusReceiver) {
			HeartyServiceApp.getDefault().unregisterReceiver(mStatusReceiver);
		}
	
	}
	
	/**
	 * Does nothing unless the lock-screen clean XML exists. It stores the XML's delay under
	 * lock_screen_clean_delay and adds each listed package to StratigyParser's white apps. The
	 * enabled flag is only logged.
	 */
	public static void speedupInit() {
		if (LockScreenCleanXmlParse.xmlExists()) {
			LockScreenCleanXmlParse.parseXml();
			
			boolean enable = LockScreenCleanXmlParse.isLockScreenCleanEnabled();
			if (true) {
				Log.d(TAG, "isLockScreenCleanEnabled, enable=" + enable);
			}
			int delay = LockScreenCleanXmlParse.getLockScreenCleanDelay();
			if (true) {
				Log.d(TAG, "getLockScreenCleanDelay, enable=" + delay);
			}
			SettingUtils.putIntSetting(HeartyServiceApp.getDefault(), "lock_screen_clean_delay", delay);
			
			String[] whiteList = LockScreenCleanXmlParse.getWhiteList();
			if (null != whiteList && whiteList.length > 0) {
				for (String aWhiteList : whiteList) {
					StratigyParser.getInstance().addWhiteApp(aWhiteList);
				}
			}
		}
	}
	
	/**
	 * Activity names matched as substrings by isEmptyActivity. A task whose top activity contains
	 * one of them is passed over when the foreground app is chosen.
	 */
	private static String[] EmptyTopActivitys = {
		 "com.ss.android.message.sswo.SswoActivity",
		 "push.alive.offactivity.HollowActivity",
		 "com.doumi.jianzhi.push.GTPushGuardActivity",
		 "lockscreen.PushLockScreenActivity",
	};
	
	/**
	 * Matches against the whole string passed in, usually a ComponentName's toString, so a longer
	 * class name containing an entry also matches. A null argument throws.
	 */
	public static boolean isEmptyActivity(String topActivityStr) {
		
		boolean result = false;
		
		for (String emptyActivity : EmptyTopActivitys) {
			if (topActivityStr.contains(emptyActivity)) {
				result = true;
				break;
			}
		}
		
		return result;
	
	}
	
	/**
	 * Looks at up to 10 tasks in the order getRunningTasks returns. For the first task whose top
	 * and base packages are both outside ignoreList and whose top activity is not listed as empty,
	 * it returns [top, base], which may name the same package twice. A null ignoreList gives an
	 * empty list without reading the tasks.
	 */
	public static List<String> getTopApp(List<String> ignoreList) {
		List<ActivityManager.RunningTaskInfo> runningTasksInfos = HeartyServiceApp.getActivityManager().getRunningTasks(10);
		List<String> topTask = new ArrayList<String>();

		if (null == ignoreList) {
			if (true)
			{
				Log.d(TAG, " 1 getTopApp(List<String>)");
			}
		}else {
			if (runningTasksInfos != null && runningTasksInfos.size() > 0) {
				for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasksInfos) {
						ComponentName topActivity = runningTaskInfo.topActivity;
						if (true){
							Log.d(TAG, " 2 getTopApp,runningTaskInfo.topActivity=" + topActivity + ",baseActivity=" + runningTaskInfo.baseActivity + ",numRunning=" + runningTaskInfo.numRunning); 
						}
						
						String topPkgName = runningTaskInfo.topActivity.getPackageName();
						String basePkgName = runningTaskInfo.baseActivity.getPackageName();
						if (!ignoreList.contains(topPkgName) && !ignoreList.contains(basePkgName) && !isEmptyActivity(runningTaskInfo.topActivity.toString())) {
							topTask.add(topPkgName);
							topTask.add(basePkgName);
							break;
						}
						
						if (true)
						{
							Log.d(TAG, "getTopApp(List<String> ignoreTop) ignore app top " + topPkgName 
								+ " and " + basePkgName);
						}
				}
			}
			
			if (true) {
				Log.d(TAG, " 3 getTopApp(List<String>), topTask=" + topTask.toString());
			}

		}
		

		return topTask;
	}
	

	/**
	 * Looks only at the first two tasks. It skips a task whose top activity is in this app or is
	 * listed as empty, and returns [top, base] for the first remaining one. The base package is
	 * not checked here.
	 */
	public static List<String> getTopApp(){
		List<ActivityManager.RunningTaskInfo> runningTasksInfos = HeartyServiceApp.getActivityManager().getRunningTasks(2);
		List<String> topTask = new ArrayList<String>();

		if (runningTasksInfos != null && runningTasksInfos.size() > 0) {
			for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasksInfos) {
					ComponentName topActivity = runningTaskInfo.topActivity;
					if (true){
						Log.d(TAG, "getTopApp,runningTaskInfo.topActivity=" + topActivity.toString() + ",baseActivity=" + runningTaskInfo.baseActivity.toString() + ",numRunning=" + runningTaskInfo.numRunning);
					}
					
					String topPkgName = runningTaskInfo.topActivity.getPackageName();
					String basePkgName = runningTaskInfo.baseActivity.getPackageName();
					if (TextUtils.equals(topPkgName, HeartyServiceApp.getDefault().getPackageName()) || isEmptyActivity(runningTaskInfo.topActivity.toString())) {
						
					} else {
						topTask.add(topPkgName);
						topTask.add(basePkgName);
						break;
					}
					
					if (true)
					{
						Log.d(TAG, "getTopApp(List<String> ignoreTop) ignore app top " + topPkgName 
							+ " and " + basePkgName);
					}
			}
		}
		
		if (true) {
			Log.d(TAG, "getTopApp(), topTask=" + topTask.toString());
		}

		return topTask;
	}
	
	/**
	 * Collects distinct top-activity packages from up to 100 tasks. The loop runs while the size
	 * is at most topAppCount, so it can return topAppCount + 1 names: a count of 3 can yield 4.
	 */
	private List<String> getTopAppList(int topAppCount){
		List<ActivityManager.RunningTaskInfo> runningTasksInfos = HeartyServiceApp.getActivityManager().getRunningTasks(100);
		List<String> topAppList = new ArrayList<String>();

		if (runningTasksInfos != null && runningTasksInfos.size() > 0) {
			int i = 0;
			while (topAppList.size() <= topAppCount && i < runningTasksInfos.size()) {
					ActivityManager.RunningTaskInfo runningTaskInfo = runningTasksInfos.get(i++);
					ComponentName topActivity = runningTaskInfo.topActivity;
					String packgename = topActivity.getPackageName();
					if (!topAppList.contains(packgename)) {
						if (true){
							Log.d(TAG, "getTopAppList, packgename=" + packgename);
						}
						topAppList.add(packgename);
					}
			}
		}

		return topAppList;
	}
	
	
	/**
	 * Resolves the HOME intent. When the result belongs to the "android" package, as the platform
	 * chooser does when there is no default home, it returns null.
	 */
	public static String getLauncherPackageName() {
		PackageManager mPackageManager = HeartyServiceApp.getDefault().getPackageManagerInstance();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = mPackageManager.resolveActivity(intent, 0);

		return res.activityInfo != null && !res.activityInfo.packageName.equals("android") ? res.activityInfo.packageName: null;
	}
	
	
	/**
	 * Returns the map's uids and ignores its keys. It returns an empty list when
	 * getCurrentAudioFocusUids gives null.
	 */
	public static List<Integer> uidOfUsingAudio() {
		List<Integer> list = new ArrayList<Integer>();
		Map<String, Integer> map = getCurrentAudioFocusUids();
		if (map != null && map.size() > 0) {
			list.addAll(map.values());
			if (true) {
				Log.d(TAG, "11 uidOfUsingAudio, list=" + list);
		    }
		} else {
			if (true) {
				Log.d(TAG, "33 uidOfUsingAudio, list=" + list);
			}
		}
		
		return list;
		
	}
	
	/**
	 * First tries a reflected getCurrentAudioRunningUids. If that fails in any way, it falls back
	 * to the single focus uid under one placeholder key. The result is null when the fallback
	 * returns the sentinel, which happens both when no music is active and when the lookup is not
	 * supported.
	 */
	public static Map<String, Integer> getCurrentAudioFocusUids() {
		Map<String, Integer> map = null;
		try {
			if (true) {
				Log.i(TAG, "1 getCurrentAudioFocusUids Enter");
	    	}
			Class<?> c = Class.forName("android.power.PowerInterfaceImpl");
			Method m2 = c.getDeclaredMethod("getCurrentAudioRunningUids");
		    map = (Map<String, Integer>) m2.invoke(c.newInstance());
		    if (true) {
				Log.d(TAG, "2 getCurrentAudioFocusUids, map=" + map);
		    } 
		} catch(Exception e) {
		    int uid = SpeedupSettingUtils.getCurrentAudioFocusUid();
		    if (true) {
				Log.i(TAG, "3 getCurrentAudioFocusUids uid=" + uid);
			}
		    if (uid != UNSUPPORT_MUSIC_APP_DETECTION) {
		    	map = new HashMap<String, Integer>();
			    map.put("", uid);
			    if (true) {
					Log.d(TAG, "4 getCurrentAudioFocusUids, map=" + map);
				} 
		    } else {
		    	if (true) {
					Log.d(TAG, "5 getCurrentAudioFocusUids null");
				}
		    	map = null;
		    }
		    
		}
		
		return map;
	}

	/**
	 * The reflected call is only tried while AudioManager reports music active. Otherwise ret
	 * keeps the sentinel, so a caller cannot tell silence from missing support.
	 */
	public static int getCurrentAudioFocusUid() {
		int ret = UNSUPPORT_MUSIC_APP_DETECTION;
		
		AudioManager mAm = (AudioManager)HeartyServiceApp.getDefault().getSystemService(Context.AUDIO_SERVICE);
		
		try {
			if (mAm.isMusicActive()) {
				Class<?> clz = Class.forName("android.media.AudioManager");
				Method method = clz.getDeclaredMethod("getCurrentAudioFocusUid");
				ret = (Integer)method.invoke(mAm);
				
				LogHelper.i( "getCurrentAudioFocusUid,uid="+ret);
			}
		} catch (Exception e) {
			ret = UNSUPPORT_MUSIC_APP_DETECTION;
			LogHelper.e("getCurrentAudioFocusUid,uid="+ret);
		}

		return ret;
	} 


	
	/**
	 * Compares the default input method id from secure settings with each enabled method's id and
	 * returns the owning package. It returns "" when nothing matches or when any step throws,
	 * including a null default id.
	 */
	public static String getCurrentInput() {

		String pkgname = "";
		
		try {
			Context mContext = HeartyServiceApp.getDefault();

			String defaultInput = Settings.Secure.getString(
					mContext.getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);	
			
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			List<InputMethodInfo> imiList = imm.getEnabledInputMethodList();
			
			InputMethodInfo mInputMethodProperties;
			for (Iterator i = imiList.iterator(); i.hasNext();) {
				mInputMethodProperties = (InputMethodInfo) i.next();

				if (defaultInput.equals(mInputMethodProperties.getId())) {
					pkgname = mInputMethodProperties.getPackageName();
					if (true) {
						Log.d(TAG , "InputMethodInfo immPackage=" + pkgname);
					}
					break;
				}
			}
	
		} catch (Exception e) {
			if (true) {
				Log.e(TAG,"getCurrentInput,e=" + e.toString());
			}
			
		}
		
		return pkgname;
		
	}
	
	/**
	 * Samples total and process CPU time twice, 360 ms apart, and blocks the calling thread for
	 * that time. For a total change of 400 ticks and a process change of 20, the rate is 100 * 20
	 * / 400 = 5.0. It returns 0 if the total did not change.
	 */
	public static float getProcessCpuRate(int pid) {
		float cupRate = 0;
		
		float totalCpuTime1 = getTotalCpuTime();
		float processCpuTime1 = getAppCpuTime(pid);
		try {
		      Thread.sleep(360);
		} catch (Exception e) {
		}
		
		float totalCpuTime2 = getTotalCpuTime();
		float processCpuTime2 = getAppCpuTime(pid);
		
		if ((totalCpuTime2 - totalCpuTime1)!= 0) {
			cupRate = 100*(processCpuTime2 - processCpuTime1)
			/ (totalCpuTime2 - totalCpuTime1);
			
			Log.i(TAG, "getProcessCpuRate,pid="+pid+",cpuRate="+cupRate);
		}
		
		
		return cupRate;

		
	}
	
	//获取系统的CPU总时间
	public static long getTotalCpuTime() {
		// The first line of /proc/stat begins with "cpu" and two spaces, so splitting on single
		// spaces gives an empty element at index 1. Indices 2 to 8 are then the user, nice,
		// system, idle, iowait, irq and softirq times. Only IOException is caught, so a parse
		// error propagates.
		String[] cpuInfos=null;
		
		try {	
			FileInputStream fileInputStream = new FileInputStream("/proc/stat");
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader, 1000);
			String load = reader.readLine();
			reader.close();
			cpuInfos = load.split(" ");
		} catch (IOException ex) {
			ex.printStackTrace();
			return 0 ;
		}	
	 	
	 	 return Long.parseLong(cpuInfos[2]) 
	                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
	                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
	                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
	 }
	
	//获取应用使用的CPU时间
	public static long getAppCpuTime(int pid) {
		// In /proc/<pid>/stat, indices 13 to 16 after splitting on spaces are utime, stime, cutime
		// and cstime. A pid with no stat file gives an IOException, so the result is 0.
		String[] cpuInfos = null;
		try {	 
			//根据进程ID找到对应进程的/proc/[进程号]/stat文件获取运行时间
			String path="/proc/"+pid+"/stat";
			FileInputStream fileInputStream = new FileInputStream(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream), 1000);
			String load = reader.readLine();
			reader.close();
			cpuInfos = load.split(" ");
		} catch (IOException ex) {
			LogHelper.trace(ex);
			return 0;
		}	
		 		 
		return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14])
	                + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);
	}
	
	/**
	 * Recently most-used packages, filled by updateHeartyTopApp. getRunningProcessNoTopN uses it
	 * to keep those apps off the clean list.
	 */
	public static List<String> heartyTopApps = new ArrayList<String>();
	public static void updateHeartyTopApp(int count) {

		// The window is seven days back from now: 24*60*60*1000*7 = 604,800,000 ms, which still
		// fits in an int.
		long current = System.currentTimeMillis();
			
		// records of the last seven days
		long todayValue = current - (24*60*60*1000*7);
		String selection = "endtime>"+todayValue;
		
		String top5AppString = "";
		List<AppActionDayItem> mAppActionRecordList = AppActionDBHelper.getAppStatAction(HeartyServiceApp.getDefault(), selection);
		heartyTopApps.clear();
		for (AppActionDayItem appActionPeriodItem : mAppActionRecordList) {
			
			// System packages are skipped. Others are taken in the order AppActionDBHelper returns
			// them.
			if (InstalledPackages.isSystemPkg(appActionPeriodItem.pkgName)) continue;
			
			// The property string gets the first name, then another name only while heartyTopApps
			// holds fewer than 4. With distinct names this is at most four. The size > count break
			// runs before each add, so the list can end with count + 1 entries: count 3 over names
			// a to e gives [a, b, c, d] and "a,b,c,d".
			if (TextUtils.isEmpty(top5AppString)) {
				top5AppString = appActionPeriodItem.pkgName;
			} else if (heartyTopApps.size() < 4) {
				top5AppString += ","+appActionPeriodItem.pkgName;
			}
			
			if (heartyTopApps.size() > count) {
				break;
			}
			
			if (!heartyTopApps.contains(appActionPeriodItem.pkgName)) {
				heartyTopApps.add(appActionPeriodItem.pkgName);
			}
		}
		
		if (true) {
			 Log.i(TAG,"updateHeartyTopApp, heartyTopApps.size="+heartyTopApps.size()+",top5AppString="+top5AppString);
			}
		
		try {
			// Publishes the names in a system property. A refusal is logged and the list in memory
			// is kept.
			SystemProperties.set("persist.sys.prio.app", top5AppString );
		} catch (Exception e) {
	        LogHelper.trace(e);
		}

	}
	
	/**
	 * Reads the property through the reflected SystemProperties.get, passing the default as text,
	 * so an unset property gives the default. Any failure, including non-numeric text, returns 0
	 * rather than the default, because the return sits in the finally block.
	 */
	public static int getSystemPropertiesInteger(String property, int defaultValue) {
		int value=0;
		try {
		Class<?> c = Class.forName("android.os.SystemProperties");
	    Method get = c.getMethod("get", String.class, String.class);

	    value = Integer.valueOf((String) (get.invoke(c, property, String.valueOf(defaultValue))));
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}finally{
		  LogHelper.i( "getSystemPropertiesInteger," + property + "=" + value + ",defaultValue=" + defaultValue);
		  return value;
		}
	}
	
	/**
	 * Sends the same broadcast twice, each time limited by setPackage to one receiving package.
	 * Nothing is sent for a null or empty list.
	 */
	public static void removeTask(ArrayList<String> pkgList) {
		try {
			Intent intentRemoveTask = new Intent("HEARTYSERVICE_REMOVE_TASK");
			if (pkgList!=null && pkgList.size() > 0) {
				intentRemoveTask.putStringArrayListExtra("pkglist", pkgList);
				
				if (true) {
					LogHelper.d(TAG + "remove Task broadcast HEARTYSERVICE_REMOVE_TASK= " + pkgList.toString());
				}
				
				intentRemoveTask.setPackage("com.android.systemui");
				HeartyServiceApp.getDefault().sendBroadcast(intentRemoveTask);
				intentRemoveTask.setPackage("com.talletia.mifavor.launcher");
				HeartyServiceApp.getDefault().sendBroadcast(intentRemoveTask);
			}else{
				LogHelper.d(TAG + "remove Task return null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reflected Trace.beginSection. It must be paired with endTrace on the same thread, as the
	 * Trace API requires.
	 */
	public static void beginTrace(String para) {
		try {
			Class trace = Class.forName("android.os.Trace");
			
			Class[] argsClass = new Class[] { String.class};
			Method beginSection = trace.getMethod("beginSection", argsClass);  
			beginSection.invoke(trace, para);
		} catch (Exception e) {
			Log.e(TAG, "beginTrace,e=" + e.toString());
		}
	}
	
	/**
	 * Ends the section most recently begun by beginTrace on this thread. A reflection failure is
	 * logged only.
	 */
	public static void endTrace() {
		try {
			Class trace = Class.forName("android.os.Trace");
			
			Method endSection = trace.getMethod("endSection");  
			endSection.invoke(trace);
		} catch (Exception e) {
			Log.e(TAG, "endSection,e=" + e.toString());
		}
	}
	
	/**
	 * Checks two of the names in EmptyTopActivitys as substrings and logs each match.
	 */
	private  boolean isBlackActivity(ComponentName topActivity) {
		boolean ret = false;
		
		if (topActivity.toString().contains("com.ss.android.message.sswo.SswoActivity")
				|| topActivity.toString().contains("push.alive.offactivity.HollowActivity")) {
			ret = true;
			Log.d(TAG,"getTopApp(List<String> ignoreTop) ignore app top " + topActivity.toString());
		}
		
		return ret;
	}
	
	/**
	 * Package name mapped to the time it came to the front while the screen was off. Only
	 * updateLockscreenPopApp writes it.
	 */
	public static HashMap<String, Long> lockTopApps= new HashMap<String, Long>();
	/**
	 * Asks the dual-display manager, through reflection, for the top activity of the full-screen
	 * and then the dock stack. Each package is kept unless its activity is listed as empty or the
	 * package is in lockPopApp. Any failure, such as a null component, is logged, and whatever was
	 * collected is returned.
	 */
	public static List<String> getStackTopActivity(List<String> lockPopApp) {
		ComponentName componentName;
		List<String> topDualCdApp = new ArrayList<String>();
		try {
			Object obj = LoadMethodEx.invokeStaticMethod("com.talletia.dualLcdManager.DisplayModeManager", "getInstance", new Object[] { HeartyServiceApp.getDefault()});
			if (null != obj) {
				componentName = (ComponentName)LoadMethodEx.invokeTargetMethod(obj, "getStackTopActivity", new Object[]{FULLSCREEN_WORKSPACE_STACK_ID});
				if (!isEmptyActivity(componentName.toString()) && !lockPopApp.contains(componentName.getPackageName())){ 
					topDualCdApp.add(componentName.getPackageName());
				}
				
				componentName = (ComponentName)LoadMethodEx.invokeTargetMethod(obj, "getStackTopActivity", new Object[]{DOCK_STACK_ID});
				if (!isEmptyActivity(componentName.toString()) && !lockPopApp.contains(componentName.getPackageName())){ 
					topDualCdApp.add(componentName.getPackageName());
				}
			} else
				Log.e(TAG,"getStackTopActivity, obj = null");
			
		} catch (Exception err) {
			LogHelper.trace(err);
		}
		
		
		Log.i(TAG,"getStackTopActivity, topDualCdApp = " + topDualCdApp.toString());
	
		return topDualCdApp;
		
	}
	
	public static boolean isZteKeyPackage(String pkgname) {
		
		// com.talletia.test is matched as a prefix and the other names exactly. A null name throws.
		return pkgname.startsWith("com.talletia.test") 
				|| pkgname.equals("com.talletia.uimap")  
		        || pkgname.equals("com.masstest")
		        || pkgname.equals("com.talletia.testradar")
		        || pkgname.equals("com.ups.service");
	}
	
	/**
	 * No freeze happens for a package that is protected, a modified white app while the freezer
	 * whitelist is on, the live wallpaper, the current input method, a key package, the launcher
	 * or a CTS package, nor while a call is active. These checks run before the manager is checked
	 * for null, and any exception is logged.
	 */
	public static void addCpuFreezerForPkgName(String pkgname) {
		try {
			Object obj = LoadMethodEx.invokeStaticMethod("com.talletia.cfreezer.CpuFreezerManager", "getInstance", new Object[] { HeartyServiceApp.getDefault()});
			if (FreezerUtils.isFreezerProtected(pkgname) ||
					((FreezerUtils.isFreezerWhitelistEnable && StratigyParser.getInstance().isInModifyWhiteApps(pkgname))
					|| getCurrentDynamicWallpaper().equals(pkgname)
					|| getCurrentInput().equals(pkgname)
					|| SpeedupSettingUtils.isZteKeyPackage(pkgname)
					|| SpeedupSettingUtils.getLauncherPackageName().equals(pkgname)
					|| FreezerUtils.isCtsPakage(pkgname)
					|| StratigyParser.getInstance().isCalling()
					)) {
				
				Log.d(TAG,"addCpuFreezerForPkgName Ignore to freezer, perhaps wallpaper, input, key zte app, Lancher or calling," + pkgname);
				return;
			}
			
			Log.i(TAG," 1 addCpuFreezerForPkgName, pkgname = " + pkgname);
			if (null != obj) {
				Log.i(TAG," 2 addCpuFreezerForPkgName");
				LoadMethodEx.invokeTargetMethod(obj, "addCpuFreezerForPkgName", new Object[]{pkgname});
			} else {
				Log.e(TAG," 3 addCpuFreezerForPkgName, obj = null");
			}
		} catch (Exception err) {
			LogHelper.trace(err);
		}
		
		Log.i(TAG," 4 addCpuFreezerForPkgName");
	}
	
	/**
	 * Unfreezes without any of the exclusion checks that addCpuFreezerForPkgName applies.
	 */
	public static void removeCpuFreezerForPkgName(String pkgname) {
		try {
			Object obj = LoadMethodEx.invokeStaticMethod("com.talletia.cfreezer.CpuFreezerManager", "getInstance", new Object[] { HeartyServiceApp.getDefault()});
			Log.i(TAG," 1 removeCpuFreezerForPkgName, pkgname = " + pkgname);
			if (null != obj) {
				Log.i(TAG," 2 removeCpuFreezerForPkgName");
				LoadMethodEx.invokeTargetMethod(obj, "removeCpuFreezerForPkgName", new Object[]{ pkgname });
			} else {
				Log.e(TAG," 3 removeCpuFreezerForPkgName, obj = null");
			}
		} catch (Exception err) {
			LogHelper.trace(err);
		}
		
		Log.i(TAG," 4 removeCpuFreezerForPkgName");
	}
	
	/**
	 * Runs on a new thread and returns at once. The lock-clean values are copied into settings,
	 * with "true" stored as 1 and any other text as 0. The protect list is applied before the
	 * unprotect list, so a package named in both ends up removed. Smart-kill names get strategy 5
	 * and smart-unkill names 4.
	 */
	public static void restoreSpeedupData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String parent = RestoreDataModel.getInstance().getRestoreDir();
		    	
		    	File speedup_file = new File(parent, "lock_clean_switch.xml");
				File speedup_protectlist_file = new File(parent, "speedup_protect_list.xml");
				SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
				
				if (speedup_file.exists()) {
			    	List<String> lockscreenSet = new ArrayList<String>();
			    	lockscreenSet.add("lock_screen_clean_delay");
			    	lockscreenSet.add("show_lockscreen_cleanup_dialog");
			    	lockscreenSet.add("lock_screen_clean_switch");
			    	
			    	HashMap<String,String> hashMap = RestoreDataModel.getInstance().readXmlAttr(speedup_file, lockscreenSet);
			    	if (hashMap != null) {
			    		String valueStr = hashMap.get("lock_screen_clean_delay");
			    		if (!TextUtils.isEmpty(valueStr)) {
			    			int value = Integer.valueOf(valueStr);
			    			SettingUtils.putIntSetting(sp, "lock_screen_clean_delay", value);
			    		}
			    		
			    		valueStr = hashMap.get("show_lockscreen_cleanup_dialog");
			    		if (!TextUtils.isEmpty(valueStr)) {
			    			boolean value = valueStr.equals("true") ? true : false;
			    			SettingUtils.putIntSetting(sp, "show_lockscreen_cleanup_dialog", value? 1 : 0);
			    		}
			    		
			    		valueStr = hashMap.get("lock_screen_clean_switch");
			    		if (!TextUtils.isEmpty(valueStr)) {
			    			boolean value = valueStr.equals("true") ? true : false;
			    			SettingUtils.putIntSetting(sp, "lock_screen_clean_switch", value? 1 : 0);
			    		}
			    		
			    	}
			    }
				
				if (speedup_protectlist_file.exists()) {
			    	List<String> protectedList = new ArrayList<String>();
			    	protectedList.add("speedup_protect");
			    	protectedList.add("speedup_unprotect");
			    	protectedList.add("smart_kill_list");
			    	protectedList.add("smart_unkill_list");

			    	HashMap<String,String> hashMap = RestoreDataModel.getInstance().readXmlAttr(speedup_protectlist_file, protectedList);
			    	if (hashMap != null) {
			    		
			    		String valueStr = hashMap.get("speedup_protect");
			    		Log.d(TAG,"restoreSpeedupData,PROTECT_LIST=" + valueStr);
			    		if (!TextUtils.isEmpty(valueStr)) {
			    			String[] proctedlist = valueStr.split(",");
			    			for (String pkgname : proctedlist) {
			    				if (!TextUtils.isEmpty(pkgname)) {
			    					StratigyParser.getInstance().addWhiteApp(pkgname);
			    				}
							}
			    		}
			    		
			    		valueStr = hashMap.get("speedup_unprotect");
			    		Log.d(TAG,"restoreSpeedupData,UNPROTECT_LIST=" + valueStr);
			    		if (!TextUtils.isEmpty(valueStr)) {
			    			String[] unproctedlist = valueStr.split(",");
			    			for (String pkgname : unproctedlist) {
			    				if (!TextUtils.isEmpty(pkgname)) {
			    					StratigyParser.getInstance().removeWhiteApp(pkgname);
			    				}
							}
			    		}
			    		
			    		valueStr = hashMap.get("smart_kill_list");
			    		Log.d(TAG,"restoreSpeedupData,SMART_KILL_LIST=" + valueStr);
			    		if (!TextUtils.isEmpty(valueStr)) {
			    			String[] smartList = valueStr.split(",");
			    			for (String pkgname : smartList) {
			    				if (!TextUtils.isEmpty(pkgname)) {
			    					StratigyParser.getInstance().updateUserStrategy(pkgname, 5);
			    				}
							}
			    		}
			    		
			    		valueStr = hashMap.get("smart_unkill_list");
			    		Log.d(TAG,"restoreSpeedupData,SMART_UNKILL_LIST=" + valueStr);
			    		if (!TextUtils.isEmpty(valueStr)) {
			    			String[] smartList = valueStr.split(",");
			    			for (String pkgname : smartList) {
			    				if (!TextUtils.isEmpty(pkgname)) {
			    					StratigyParser.getInstance().updateUserStrategy(pkgname, 4);
			    				}
							}
			    		}
			    		
			    	}
			    }
			} 
		}).start();
	}

	/**
	 * Each part starts its own thread for the file write, so the two files are written in no fixed
	 * order after this returns.
	 */
	public static void backupSpeedupData() {
		backupLockCleanSwitch();
		backupProtectlist();
	}
	
	public static void backupLockCleanSwitch() {
		SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
		
    	// The defaults, a delay of 3 and the dialog off, apply when the settings were never
    	// written. These are the values written to the file.
    	int delay = SettingUtils.getIntSetting(sp, "lock_screen_clean_delay", 3);
    	boolean isNotification = (SettingUtils.getIntSetting(sp, "show_lockscreen_cleanup_dialog", 0) == 1) ? true : false;
    	int isLockCleanEnable = SettingUtils.getIntSetting(sp, "lock_screen_clean_switch", SpeedUpIntent.LOCK_SWITCH_DEFAULT);
    	
		try {
			backupLockCleanSwitch(delay, isNotification, isLockCleanEnable);
		
		} catch (Exception e) {
		     e.printStackTrace();
		}
	}
	
	/**
	 * The file is written on a new thread, after this method returns.
	 */
	public static void backupLockCleanSwitch(
    		final int delay, final boolean isNotification, final int isLockCleanEnable) {
		
		// A switch value of 1 is saved as "true" and anything else as "false", which
		// restoreSpeedupData reads back as 1 or 0.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	Log.i(TAG,"isNotification="+isNotification+",mDelay="+delay+", isLockCleanEnable="+isLockCleanEnable);
		        
		        
		    	HashMap<String, String> hashMap = new HashMap<String, String>();
		    	hashMap.put("lock_screen_clean_delay", String.valueOf(delay));
		    	hashMap.put("show_lockscreen_cleanup_dialog", isNotification ? "true" : "false" );
		    	hashMap.put("lock_screen_clean_switch", isLockCleanEnable == 1 ? "true" : "false" );
		    	File file = new File(RestoreDataModel.getInstance().getBackupDir(), "lock_clean_switch.xml");
		    	RestoreDataModel.getInstance().backupData(file, hashMap);
			}
		}).start();
    	
	}
	
	/**
	 * Passing an empty top package means getAllWhiteList adds no top entry. An app whose name
	 * lookup throws is left out of the backup. allow_killed values 0, 1, 4 and 5 fill the
	 * protected, unprotected, smart-unkill and smart-kill lists, and any other value is only
	 * logged.
	 */
	public static void backupProtectlist() {
		try {
			List<CommonListItem> smart_Kill_List = new ArrayList<CommonListItem>();
			List<CommonListItem> smart_unKill_List = new ArrayList<CommonListItem>();
			List<CommonListItem> protected_List = new ArrayList<CommonListItem>();
			List<CommonListItem> no_protected_List = new ArrayList<CommonListItem>();
			
			List<WhiteListInfo> whiteListInfos = SpeedupSettingUtils.getAllWhiteList(HeartyServiceApp.getDefault(), "");
			for (WhiteListInfo whiteListInfo : whiteListInfos) {
				
				try {
					whiteListInfo.appName = InstalledPackages
							.getAppName(whiteListInfo.pkgname);
					whiteListInfo.setRefName(whiteListInfo.appName);
					
				} catch (Exception e) {
					e.printStackTrace();
					continue;
					
				}

				if (whiteListInfo.allow_killed == 0)
				{
					protected_List.add(whiteListInfo);
				}else if (whiteListInfo.allow_killed == 1)
				{
					no_protected_List.add(whiteListInfo);
				}else if (whiteListInfo.allow_killed == 4)
				{
					smart_unKill_List.add(whiteListInfo);
				}else if (whiteListInfo.allow_killed == 5)
				{
					smart_Kill_List.add(whiteListInfo);
				}else {
					LogHelper.d("error allow_killed =  "+ whiteListInfo.allow_killed);
				}
				
			}
			
			backupProtectlist(protected_List,no_protected_List,smart_Kill_List,smart_unKill_List);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	
	}
	
	/**
	 * Each list becomes comma-joined names with a trailing comma, for example "a,b,".
	 * restoreSpeedupData's split drops the trailing empty piece, and it skips empty names anyway.
	 */
	public static void backupProtectlist(final List<CommonListItem> protected_List, final List<CommonListItem> no_protected_List,
			final List<CommonListItem> smart_Kill_List, final List<CommonListItem> smart_unKill_List) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String protectedList = "";
				String unProtectedList = "";
				String smartKillList = "";
				String smartUnKillList = "";

				// The casts assume every item is a WhiteListInfo. backupProtectlist() only passes
				// such items.
				for (CommonListItem protectApp : protected_List) {
					protectedList += ((WhiteListInfo)protectApp).pkgname + ",";
				}

				for (CommonListItem upProctedApp : no_protected_List) {
					unProtectedList += ((WhiteListInfo)upProctedApp).pkgname + ",";
				}

				for (CommonListItem smartItem : smart_Kill_List) {
					smartKillList += ((WhiteListInfo)smartItem).pkgname + ",";
				}

				for (CommonListItem smartItem : smart_unKill_List) {
					smartUnKillList += ((WhiteListInfo)smartItem).pkgname + ",";
				}
				
		    	HashMap<String, String> hashMap = new HashMap<String, String>();
		    	hashMap.put("speedup_protect" , protectedList);
		    	hashMap.put("speedup_unprotect", unProtectedList);
		    	hashMap.put("smart_unkill_list", smartUnKillList);
		    	hashMap.put("smart_kill_list", smartKillList);
		    	
		    	LogHelper.i("protectedList="+protectedList);
				LogHelper.i("unProtectedList="+unProtectedList);
				LogHelper.i("smartKillList="+smartKillList);
				LogHelper.i("smartProtectedList="+smartUnKillList);
		    	
		    	File file = new File(RestoreDataModel.getInstance().getBackupDir(), "speedup_protect_list.xml");
		    	RestoreDataModel.getInstance().backupData(file, hashMap);
			}
		}).start();
	}
	
	
	/**
	 * Calls forceStopPackage and then forceStopPackageAsUser with 999 through reflection. If
	 * either throws, it falls back to killBackgroundProcesses for the package.
	 */
	public static void forceStopPackage(String mPackageName) {
		// Test, CTS and the listed operator packages are never stopped. The com.talletia.test check
		// here is a substring match, wider than the prefix match in isZteKeyPackage.
		if (mPackageName.contains("com.talletia.test")
				|| "com.talletia.sprots".equals(mPackageName)
				|| mPackageName.startsWith("com.boxer")
				|| FreezerUtils.isCtsPakage(mPackageName)) {
			if (true) {
				LogHelper.d(" 0 test app or Operator customization, don't forceStopPackage " + mPackageName);
			}
		} else {
			ActivityManager am = HeartyServiceApp.getActivityManager();
			try {
				LogHelper.e(" 1 forceStopPackage " + mPackageName);
				LoadMethodEx.invokeTargetMethod(am, "forceStopPackage",new String[] { mPackageName });
				
				Object[] args = new Object[] { mPackageName, 999 };
			    LoadMethodEx.invokeTargetMethod(am,"forceStopPackageAsUser", args);
			} catch (Exception e) {
				if (true) {
					LogHelper.e(" 2 forceStopPackage killBackgroundProcesses "
							+ mPackageName);
				}
				am.killBackgroundProcesses(mPackageName);
			}
		}

	}
	
	/**
	 * Records the package only while the screen is off. A later call for the same package replaces
	 * its time.
	 */
	public static void updateLockscreenPopApp(String packageName) {
		
		long time = System.currentTimeMillis();
		PowerManager pm = (PowerManager) (HeartyServiceApp.getDefault()
				.getSystemService(Context.POWER_SERVICE));

		if (true) {
			Log.d(TAG, "handleAppAppChangeFromFramework, switch packageName = "
					+ packageName + ", isScreenOn=" + pm.isScreenOn());
		}

		if (!pm.isScreenOn()) {
			lockTopApps.put(packageName, time);
		}

	}
	
	/**
	 * WallpaperManager returns null info for a static wallpaper, so the result is "" then and also
	 * on any error.
	 */
	public static String  getCurrentDynamicWallpaper() {
        String pkgName = "" ;
        try {
            WallpaperManager wm = WallpaperManager.getInstance(HeartyServiceApp.getDefault());
            WallpaperInfo wi = wm.getWallpaperInfo();
            if (wi != null) {
            	pkgName = wi.getPackageName();
            	LogHelper.i("getCurrentDynamicWallpaper, pkgname=" + pkgName);
            }
            
        } catch (Exception e) {
           
        } finally {
        	return pkgName;
        }
	}
	
	/**
	 * Once an update has failed, this stays false for the rest of the process, and
	 * updatePowerSaveMode returns early from then on.
	 */
	private static boolean isExistUpdateOptimize = true;
	/**
	 * A non-empty list becomes one placeholder per name, so [a, b] gives "packagename in (?,?)"
	 * with args {a, b}. An empty list returns without an update. A null list uses a LIKE selection
	 * meant to match every row. The update always sends empty ContentValues.
	 */
	public static void updatePowerSaveMode(List<String> list) {
		if(!isExistUpdateOptimize)
		{
			Log.d(TAG, "updatePowerSaveMode not support");
			return;
		}
				
		Uri CONTENT_URI = Uri
				.parse("content://com.talletia.powersavemode/update_optimize");
		try {
			String where;
			String[] whereArgs;
			ContentValues contentValues = new ContentValues();
			if(list!=null&&list.size()>0)
			{
				Log.d(TAG, "updatePowerSaveMode 00 list size > 0");
				
				String pkg_list = "";
				int count = list.size();
				whereArgs = new String[count];
				for (int i = 0; i < count; i++) {
					pkg_list += "?,";
					whereArgs[i] = list.get(i);
				}
				where = "packagename in (" + pkg_list.substring(0, pkg_list.length() - 1) + ")";
				
			}else if(list != null){
				return;
			}else{
				where = String.format("packagename like ('%%')");
				whereArgs = new String[] { "" };
			}
			HeartyServiceApp
					.getDefault()
					.getContentResolver()
					.update(CONTENT_URI,
						contentValues, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			isExistUpdateOptimize = false;
			Log.d(TAG, "updatePowerSaveMode 22 update e = "  +e.getMessage());
		}
	}

	/**
	 * Reflected call on PowerManager. It returns "" if the call throws, and otherwise whatever the
	 * call returned.
	 */
	public static String getScreenOffTopPkg() {
		String mTopPkgName = "";
		PowerManager mPowerManager = (PowerManager) (HeartyServiceApp
				.getDefault().getSystemService(Context.POWER_SERVICE));
		try {
			if (true) {
				LogHelper.e(" 1 getScreenOffTopPkg ");
			}
			mTopPkgName = (String) LoadMethodEx.invokeTargetMethod(
					mPowerManager, "getScreenOffTopPkg", null);
		} catch (Exception e) {
			if (true) {
				LogHelper.e(" 2 getScreenOffTopPkg  " + e.toString());
			}

		}

		if (true) {
			LogHelper.e(" 3 getScreenOffTopPkg： " + mTopPkgName);
		}
		return mTopPkgName;
	}
	
	/**
	 * Sends the lock-clean switch state and delay as one analytics event, using the same defaults
	 * as backupLockCleanSwitch.
	 */
	public static void sendAcceleratorSettingTrack(){
    	SharedPreferences sp = SettingUtils.getSharedPreferences("settings");

    	int isLockCleanEnable = SettingUtils.getIntSetting(sp, "lock_screen_clean_switch", SpeedUpIntent.LOCK_SWITCH_DEFAULT);
    	boolean switchOn =  (isLockCleanEnable == 1) ? true : false;
    	
    	HashMap<String, String> map = new HashMap<String, String>();
		map.put("switch_on", String.valueOf(switchOn));
		map.put("time", String.valueOf(SettingUtils.getIntSetting(sp, "lock_screen_clean_delay", 3)));
		ZteTrackManager.getInstance().sendEvent("SE_accelerator_settings", map);

    }
}
