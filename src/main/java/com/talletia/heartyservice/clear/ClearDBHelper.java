/*
 * Keeps the cleaner's SQLite database: a whitelist of trash entries, trash cache tables,
 * per-package system cache sizes, package display names and a log of cleaned sizes. One lazily
 * created helper, bound to the application context, opens the database; it builds all six tables
 * on first create and walks older schemas forward in onUpgrade. Every static method goes through
 * that helper. Bulk writers open a transaction with beginWriteClearDB and must close it with
 * endWriteClearDB in a finally block. Whitelist checks reduce each entry to a hash of type,
 * package and description: getWhiteSet collects these hashes and WhiteTrash.isInWhiteList probes
 * them.
 */
package com.talletia.heartyservice.clear;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClearDBHelper extends SQLiteOpenHelper
{
	private static final String TAG = "ClearDBHelper";
	
	private static final String DATABASE_NAME = "clear.db";
	/**
	 * Opening a database stored at a lower version runs onUpgrade; its final step takes a version
	 * 6 schema to this one.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final int LAST_DATABASE_VERSION = 6;
	
	/**
	 * Created on first use by getInstance and kept for the process lifetime, so all callers share
	 * one SQLiteOpenHelper.
	 */
	private static ClearDBHelper sInstance = null;

	public static final String TB_TRASH_CACHE = "trash_cache";
	public static final String TB_TRASH_CACHE_PATH = "trash_cache_path";
	public static final String TB_APP_SYSTEM_CACHE = "app_system_cache";
	public static final String TB_APP_NAME = "app_name";
	public static final String TB_CLEAN_LOG = "clean_log";
	private static final String TB_TRASH_WHITE_LIST = "trash_white_list";

	private static final String TRASH_WHITE_LIST_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS " + TB_TRASH_WHITE_LIST + " ( "
			+ WhiteTrash.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ WhiteTrash.KEY_PACKAGE + " TEXT, " 
			+ WhiteTrash.KEY_TYPE + " INTEGER, "
			+ WhiteTrash.KEY_NAME + " TEXT, "
			+ WhiteTrash.KEY_DESCRIPTION + " TEXT);";
	
	private static final String TRASH_CACHE_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS " + TB_TRASH_CACHE 
			+ " ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, " 
			+ "type INTEGER, " 
			+ "file_type INTEGER, " 
			+ "size LONG, "
			+ "pkg TEXT, " 
			+ "groupids TEXT);";
	
	private static final String TRASH_CACHE_PATH_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS " + TB_TRASH_CACHE_PATH 
			+ " ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "cache_id INTEGER, " 
			+ "size LONG, "
			+ "description TEXT, " 
			+ "path TEXT);";
	
	private static final String APP_SYSTEM_CACHE_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS " + TB_APP_SYSTEM_CACHE
			+ " ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "size LONG, "
			+ "pkg TEXT);";	
	
	/**
	 * pkg is the primary key, so the replace in insertAppNameToDB overwrites the existing name for
	 * a package rather than adding a second row.
	 */
	private static final String APP_NAME_TABLE_CREATE = 
					"CREATE TABLE IF NOT EXISTS " + TB_APP_NAME
					+ " ( "
					+ "pkg TEXT PRIMARY KEY, "
					+ "name TEXT);";
	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite keeps no sqlite_sequence row for
	 * this table.
	 */
	private static final String CLEAN_LOG_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS " + TB_CLEAN_LOG
			+ " ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "size LONG, "
			+ "create_time LONG);";			
	
	private ClearDBHelper()
	{
		super(HeartyServiceApp.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two helpers on the same file.
	 */
	public synchronized static ClearDBHelper getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ClearDBHelper();
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		db.execSQL(TRASH_WHITE_LIST_TABLE_CREATE);
		db.execSQL(TRASH_CACHE_TABLE_CREATE);
		db.execSQL(TRASH_CACHE_PATH_TABLE_CREATE);
		db.execSQL(APP_SYSTEM_CACHE_TABLE_CREATE);
		db.execSQL(APP_NAME_TABLE_CREATE);
		db.execSQL(CLEAN_LOG_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oVersion, int nVersion) 
	{
		// Each block below handles one version step and increments oldVersion, so an old database
		// falls through every later block. From 3 it runs steps 3, 4 and 5 and ends at 6; the
		// groupids step is then skipped because oVersion is 3 and resetCacheTables already
		// recreated trash_cache with that column.
		int oldVersion = oVersion;
		if (oldVersion == 1)
		{
			db.execSQL(TRASH_CACHE_TABLE_CREATE);
			db.execSQL(TRASH_CACHE_PATH_TABLE_CREATE);
			oldVersion++;
		}
		if (oldVersion == 2)
		{
			db.execSQL(APP_SYSTEM_CACHE_TABLE_CREATE);
			oldVersion++;
		}
		if (oldVersion == 3)
		{
			db.execSQL(APP_NAME_TABLE_CREATE);
			db.execSQL(CLEAN_LOG_TABLE_CREATE);
			resetCacheTables(db);
			oldVersion++;
		}
		if (oldVersion == 4)
		{
			resetCacheTables(db);
			oldVersion++;
		}
		if (oldVersion == 5)
		{
			// Repeats the step-3 create; IF NOT EXISTS makes this harmless for databases that came
			// through step 3.
			db.execSQL(CLEAN_LOG_TABLE_CREATE);
			oldVersion++;
		}
		// Brings older trash_cache tables in line with TRASH_CACHE_TABLE_CREATE, which already
		// includes groupids for new installs. Versions below 5 got it from resetCacheTables.
		if (oldVersion == 6 && oVersion >= 5)
		{
			Log.d(TAG, "add column KEY_GROUPIDS");
			String sql = "Alter table " + TB_TRASH_CACHE +
                   " add column groupids TEXT ";
			db.execSQL(sql);
		}
	}
	
	/**
	 * Drops and recreates both trash cache tables, discarding their rows. It then sets both quick
	 * scan timestamps in the clear_info preferences to -1, so the stored scan times no longer
	 * claim results that were just deleted.
	 */
	private void resetCacheTables(SQLiteDatabase db) 
	{
		db.execSQL("DROP TABLE IF EXISTS " + TB_TRASH_CACHE);
		db.execSQL(TRASH_CACHE_TABLE_CREATE);
		
		db.execSQL("DROP TABLE IF EXISTS " + TB_TRASH_CACHE_PATH);
		db.execSQL(TRASH_CACHE_PATH_TABLE_CREATE);
		
		SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
		SettingUtils.putLongSetting(sp, "quick_scan_success_time", -1L);
		SettingUtils.putLongSetting(sp, "quick_scan_check_time", -1L);
	}
	
	/**
	 * Deletes every row, then sets the AUTOINCREMENT counter back to 0 so new ids restart at 1.
	 * For a table with no sequence row the UPDATE matches nothing, and only the DELETE has an
	 * effect.
	 */
	public static void clearTable(SQLiteDatabase db, String tbName)
	{
		db.execSQL("DELETE FROM " + tbName);
		db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[] {tbName});
	}
 
	/**
	 * Entries with a null or empty description are silently ignored. Failures are logged, not
	 * thrown. Duplicate entries are not checked for, so the same entry can be stored twice.
	 */
	public static void insertTrashToWhiteList(int type, String pkg, String name, String description) {
		if (!TextUtils.isEmpty(description)) {
			Log.i(TAG,	"insertTrashToWhiteList type:" + type + ",pkg:" + pkg
							+ ",name:" + name + ",description:" + description);
			try {
				ClearDBHelper helper = getInstance();
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(WhiteTrash.KEY_PACKAGE, pkg);
				values.put(WhiteTrash.KEY_TYPE, type);
				values.put(WhiteTrash.KEY_NAME, name);
				values.put(WhiteTrash.KEY_DESCRIPTION, description);
				db.insert(TB_TRASH_WHITE_LIST, null, values);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}
	
	public static void deleteTrashFromWhiteList(int type, String pkg, String description) {
		try {
			ClearDBHelper helper = getInstance();
			SQLiteDatabase db = helper.getWritableDatabase();
			
			// With a null pkg, the delete matches on type and description alone, whatever package
			// the rows hold. Otherwise all three must match. type is an int concatenated into the
			// clause; strings go through bind arguments.
			if (pkg == null) {
				db.delete(TB_TRASH_WHITE_LIST, 
						WhiteTrash.KEY_TYPE + "=" + type
						+ " AND " + WhiteTrash.KEY_DESCRIPTION + "=?",
						new String[] {description});
			} else {
				db.delete(TB_TRASH_WHITE_LIST, 
						WhiteTrash.KEY_PACKAGE + "=?"
						+ " AND " + WhiteTrash.KEY_TYPE + "=" + type
						+ " AND " + WhiteTrash.KEY_DESCRIPTION + "=?",
						new String[] {pkg, description});
			}

			// Runs only after the delete succeeds; an exception before it skips this call.
			ClearEngineInterface.getInstance().clearTrashCache();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Returns only the hash codes, not the entries, for use with WhiteTrash.isInWhiteList. Errors
	 * yield whatever was collected so far, possibly an empty set.
	 */
	public static HashSet<Integer> getWhiteSet() {
		HashSet<Integer> trashWhiteSet = new HashSet<Integer>();
		
		Cursor cur = null;
		try {
			ClearDBHelper helper = getInstance();
			SQLiteDatabase db = helper.getReadableDatabase();
			cur = db.query(TB_TRASH_WHITE_LIST, null, null, null, 
					null, null, null);
			if (cur != null && cur.moveToFirst()) {
				int pkgIndex = cur.getColumnIndex(WhiteTrash.KEY_PACKAGE);
				int typeIndex = cur.getColumnIndex(WhiteTrash.KEY_TYPE);
				int desIndex = cur.getColumnIndex(WhiteTrash.KEY_DESCRIPTION);
				
				// One object is reused for every row. This works because only its hash is stored,
				// and name is left unset since calcHashCode ignores it.
				WhiteTrash whiteTrash = new WhiteTrash();
				do {
					whiteTrash.pkg = cur.getString(pkgIndex);
					whiteTrash.type = cur.getInt(typeIndex);
					whiteTrash.description = cur.getString(desIndex);
					
					trashWhiteSet.add(whiteTrash.hashCode());
				} while(cur.moveToNext());
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return trashWhiteSet;
	}
	
	public static ArrayList<WhiteTrash> getTrashWhiteList() 
	{
        ArrayList<WhiteTrash> whiteList = new ArrayList<WhiteTrash>();
        
        Cursor cur = null;
        try {
			ClearDBHelper helper = getInstance();
			SQLiteDatabase db = helper.getReadableDatabase();
        	cur = db.query(TB_TRASH_WHITE_LIST, null, null, null, 
        				null, null, WhiteTrash.KEY_TYPE + " ASC, " + WhiteTrash.KEY_NAME + " ASC");
        	if (cur != null && cur.moveToFirst()) 
        	{
        		int pkgIndex = cur.getColumnIndex(WhiteTrash.KEY_PACKAGE);
        		int typeIndex = cur.getColumnIndex(WhiteTrash.KEY_TYPE);
        		int nameIndex = cur.getColumnIndex(WhiteTrash.KEY_NAME);
        		int desIndex = cur.getColumnIndex(WhiteTrash.KEY_DESCRIPTION);
        		
        		do 
        		{
        			WhiteTrash whiteTrash = new WhiteTrash();
        			whiteTrash.pkg = cur.getString(pkgIndex);
        			whiteTrash.type = cur.getInt(typeIndex);
        			whiteTrash.name = cur.getString(nameIndex);
        			whiteTrash.description = cur.getString(desIndex);
        			
        			whiteList.add(whiteTrash);
        		} 
        		while(cur.moveToNext());
        	}
        }
        catch (Exception ex)
        {
			Log.e(TAG, "", ex);
        }
        finally 
        {
        	if (cur != null)
        	{
        		cur.close();
        	}
        }
        return whiteList;
	}
	
	/**
	 * Replaces the whole app_system_cache table with the map's contents inside one transaction.
	 * Entries with an empty package name are skipped. A null map makes entrySet throw; the error
	 * is logged, and the table has already been emptied.
	 */
	public static void insertAppCache(Map<String, Long> appCacheMap) 
	{
		SQLiteDatabase db = null;
		try 
		{
			Log.i(TAG, "insertAppCache begin");
			db = beginWriteClearDB();
			clearTable(db, TB_APP_SYSTEM_CACHE);
			
			Set<Map.Entry<String,Long>> cacheEntrySet = appCacheMap.entrySet();
			for (Map.Entry<String,Long> appCacheEntry : cacheEntrySet)
			{
				String pkg = appCacheEntry.getKey();
				if (!TextUtils.isEmpty(pkg)) 
				{
					ContentValues values = new ContentValues();
					values.put("pkg", pkg);
					values.put("size", appCacheEntry.getValue());
					db.insert(TB_APP_SYSTEM_CACHE, null, values);
				}
			}
			Log.i(TAG, "insertAppCache success");
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "", e);
		}
		finally 
		{
			endWriteClearDB(db);
			Log.i(TAG, "insertAppCache end");
		}
	}
	
	/**
	 * Keeps only rows with a non-empty package, a size above 0 and a package that
	 * InstalledPackages still reports. A row ("x.y", 0) or a row for an uninstalled package is
	 * dropped.
	 */
	public static Map<String, Long> getAppCache() 
	{
        Map<String, Long> appCacheMap = new HashMap<String, Long>();
        Cursor cur = null;
        try
		{
			ClearDBHelper helper = ClearDBHelper.getInstance();
			SQLiteDatabase sdb = helper.getReadableDatabase();
			cur = sdb.query(TB_APP_SYSTEM_CACHE, null, null, null, null, null, null);
			if (cur != null && cur.moveToFirst()) 
			{
				int pkgIndex = cur.getColumnIndex("pkg");
				int sizeIndex = cur.getColumnIndex("size");
				do 
				{
					String pkg = cur.getString(pkgIndex);
					long size = cur.getLong(sizeIndex);
					if (!TextUtils.isEmpty(pkg) && size > 0L && InstalledPackages.isPackageExist(pkg)) 
					{
						appCacheMap.put(pkg, size);
					}
				} 
				while(cur.moveToNext());
			}
		}
		catch (Exception ex) 
		{
			Log.e(TAG, "", ex);
		}
		finally 
		{
			if (cur != null)
			{
				cur.close();
			}
		}
        return appCacheMap;		
	}
	

	/**
	 * Upserts name rows keyed by package inside one transaction; packages absent from the map keep
	 * their old rows. Pairs with an empty package or an empty name are skipped.
	 */
	public static void insertAppNameToDB(Map<String,String> appNameMap)
	{
		SQLiteDatabase db = null;
		try
		{
			Log.i(TAG, "insertAppNameToDB begin");
			db = beginWriteClearDB();
			Set<Map.Entry<String, String>> appEntrySet = appNameMap.entrySet();
			for (Map.Entry<String, String> entry : appEntrySet) 
			{
				String pkg = entry.getKey();
				String name = entry.getValue();
				
				if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(name)) 
				{
					ContentValues cv = new ContentValues();
					cv.put("pkg", pkg);
	                cv.put("name", name);
					db.replace(TB_APP_NAME, null, cv);
				}
			}
			
			Log.i(TAG, "insertAppNameToDB success");
		}
		catch (Exception e)
		{
			Log.e(TAG, "", e);
		}
		finally
		{
			endWriteClearDB(db);
			Log.i(TAG, "insertAppNameToDB end");
		}
	}
	
	public static Map<String,String> getAppNameMap()
	{
		Map<String, String> appNameMap = new HashMap<String, String>();
		Cursor cur = null;
		try
		{
			ClearDBHelper helper = ClearDBHelper.getInstance();
			SQLiteDatabase db = helper.getReadableDatabase();
			cur = db.query(TB_APP_NAME, null, null, null, null, null, null);
			if (cur != null && cur.moveToFirst()) 
			{
				int pkgIndex = cur.getColumnIndex("pkg");
				int nameIndex = cur.getColumnIndex("name");
				
				do 
				{
					String pkg = cur.getString(pkgIndex);
					String name = cur.getString(nameIndex);
					
					if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(name)) 
					{
						appNameMap.put(pkg, name);
					}
				}
				while (cur.moveToNext());
			}			
		}
		catch (Exception e)
		{
			Log.e(TAG, "", e);
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
		return appNameMap;
	}
	
	/**
	 * Callers must hand the result to endWriteClearDB in a finally block. If this throws, the
	 * caller's db stays null and endWriteClearDB does nothing.
	 */
	public static SQLiteDatabase beginWriteClearDB()
	{
		SQLiteDatabase db = ClearDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        return db;
	}
	
	/**
	 * Whenever db is non-null, the transaction is marked successful before it ends. Whatever the
	 * caller wrote is therefore committed, including rows written before an exception the caller
	 * caught. Each step catches its own exception, so endTransaction still runs if
	 * setTransactionSuccessful fails.
	 */
	public static void endWriteClearDB(SQLiteDatabase db)
	{
		if (db != null)
        {
        	try 
        	{
				db.setTransactionSuccessful();
			} 
        	catch (Exception e)
			{
        		Log.e(TAG, "", e);
			}
        }
        if (db != null)
        {
        	try
        	{
        		db.endTransaction();
        	}
        	catch (Exception e)
        	{
        		Log.e(TAG, "", e);
        	}
        }
	}
	
	/**
	 * Stamps the row with the current wall-clock time in milliseconds. It runs outside any
	 * transaction, and failures are only logged.
	 */
	public static void insertCleanLog(long size)
	{
		SQLiteDatabase sdb = null;
		try
		{
			sdb = ClearDBHelper.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("size", size);
			values.put("create_time", System.currentTimeMillis());
			sdb.insert(ClearDBHelper.TB_CLEAN_LOG, null, values);
		}
		catch (Exception e)
		{
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * The query sets no ORDER BY, so the logs come back in whatever order SQLite returns them.
	 * Each AutoCleanLog.Log takes the time first, then the size.
	 */
	public static List<AutoCleanLog.Log> getAutoCleanLogs()
	{
		List<AutoCleanLog.Log> logs = new ArrayList<>();
		Cursor cur = null;
		try
		{
			ClearDBHelper helper = ClearDBHelper.getInstance();
			SQLiteDatabase db = helper.getReadableDatabase();
			cur = db.query(ClearDBHelper.TB_CLEAN_LOG, null, null, null, null, null, null);
			if (null != cur && cur.moveToFirst())
			{
				int sizeIndex = cur.getColumnIndex("size");
				int crtIndex = cur.getColumnIndex("create_time");
				do
				{
					long size = cur.getLong(sizeIndex);
					long crtTime = cur.getLong(crtIndex);
					logs.add(new AutoCleanLog.Log(crtTime, size));
				}
				while (cur.moveToNext());
			}
		}		
		catch (Exception ex)
		{
			Log.e(TAG, "", ex);
		}
		finally
		{
			if (null != cur)
			{
				cur.close();
			}
		}
		
		return logs;		
	}
	
	public static void clearAutoCleanLogs()
	{
		SQLiteDatabase db = null;
		try
		{
			db = beginWriteClearDB();
			clearTable(db, ClearDBHelper.TB_CLEAN_LOG);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "", ex);
		}
		finally
		{
			endWriteClearDB(db);
		}
	}	
	
	/**
	 * Adds the summed sizes of app_system_cache and trash_cache; for example, 1000 and 500 give
	 * 1500. An exception during either query is logged, and the total gathered up to that point is
	 * returned.
	 */
	public static long getSuggestTotalSize()
	{
		long totalSize = 0L;
		SQLiteDatabase db = ClearDBHelper.getInstance().getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("select sum(size) from "
	        		+ ClearDBHelper.TB_APP_SYSTEM_CACHE + ";", null);
			if (cursor != null && cursor.moveToFirst())
	        {
	        	totalSize += cursor.getLong(0);
	        }
	        // The first cursor is closed here because the variable is reassigned next; the finally
	        // block closes only the second.
	        cursor.close();
	        
	        cursor = db.rawQuery("select sum(size) from "
	        		+ ClearDBHelper.TB_TRASH_CACHE + ";", null);
	        if (cursor != null && cursor.moveToFirst())
	        {
	        	totalSize += cursor.getLong(0);
	        }			
		}
		catch (Exception ex)
		{
			Log.e(TAG, "", ex);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		Log.d(TAG, "getSuggestTotalSize, totalSize=" + totalSize);
		return totalSize;
	}
	
	/**
	 * One whitelist row. Identity rests on type, pkg and description only; name is kept for
	 * display in getTrashWhiteList.
	 */
	public static class WhiteTrash {
		public static final String KEY_ID = "_id";
		public static final String KEY_PACKAGE = "package";
		public static final String KEY_TYPE = "type";
		public static final String KEY_NAME = "name";
		public static final String KEY_DESCRIPTION = "description";
		
		public String pkg = null;
		public int type = -1;
		public String name = null;
		public String description = null;
		
		/**
		 * Packages listed here always count as whitelisted, whatever the stored set holds.
		 */
		private static final String[] SPECIAL_FILTER_PKG = {"com.justsy.mdmsys", "com.justsy.mdm", "com.justsy.portal", "com.justsy.launcher"};
		
		@Override
		public int hashCode() {
			return calcHashCode(type, pkg, description);
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof WhiteTrash)) {
				return false;
			}
			
			WhiteTrash w = (WhiteTrash)o;
			// Compares hash codes rather than fields, so two entries are equal exactly when their
			// calcHashCode strings hash alike.
			return hashCode() == w.hashCode();
		}
		
		private static int calcHashCode(int type, String pkg, String description) {
			// Joins description, package and type in that order; for example, description "logs",
			// pkg "a.b" and type 3 give "logsa.b3". A null pkg or description becomes "null" in
			// the string.
			String str = description + pkg + type; 
			return str.hashCode();
		}
		
		/**
		 * Short-circuits to true for the listed packages. Otherwise it hashes the arguments as
		 * WhiteTrash.hashCode would and looks the value up in a set built by getWhiteSet.
		 */
		public static boolean isInWhiteList(Set<Integer> whiteSet, int type, String pkg, String description) {
			return isSpecialPkg(pkg) ? true : 
				whiteSet.contains(calcHashCode(type, pkg, description));
		}
		
		private static boolean isSpecialPkg(String pkg) {
			boolean flag = false;
			for (String sPkg : SPECIAL_FILTER_PKG) {
				// Calls equals on the constant, so a null pkg simply fails to match and throws
				// nothing.
				if (sPkg.equals(pkg)) {
					flag = true;
					break;
				}
			}
			return flag;
		}
	}
}
