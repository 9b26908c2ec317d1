/*
 * Finds which known ad SDKs an installed app bundles by matching the class names in its dex code
 * against feature prefixes from a bundled ads.db. One lazily built instance first copies ads.db
 * from assets when it is missing, unreadable or older than the bundled version, then loads every
 * feature row into a prefix list and two lookup maps. parsePackage first checks a record table
 * keyed by package name and version code. If no record is found, it lists the APK's top-level
 * classes, matches them against the prefixes and stores the matched ids joined by '|', so later
 * calls for that version skip the scan. scanNewInstalledPkgAds deletes at most one record for
 * another version of the package before parsing.
 */
package com.talletia.heartyservice.interceptad;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class FeatureParser {
    private final static String TAG = "FeatureParser";
    /**
     * Built once, under the class lock taken by getInstance.
     */
    private static FeatureParser mInstance = null;	
	private Context mContext = null;
	private FeaturesDBHelper mDBHelper = null;
	private RecordDBHelper mRecordDBHelper = null;
	/**
	 * Holds every '|'-separated prefix from all rows, in row order, duplicates included.
	 */
	private List<String> features = null;	
	/**
	 * Maps each prefix to its row; a prefix found in two rows keeps the row read last.
	 */
	private HashMap<String, AdInfo> map = null;
	/**
	 * Keys are row ids in decimal text, the same form stored in the record table's ads column.
	 */
	private HashMap<String, AdInfo> map_ids = null;
	private static final String ADS_FEATURE_DATABASE = "ads.db";	
		
	private FeatureParser(){
		synchronized (this) {
			init();
		}				
	}
	
	/**
	 * Order matters: the record helper must exist before initiAdsFeatureDB runs, because that
	 * method clears records when the feature database is outdated.
	 */
	private void init(){
		int db_version = 0;
		mContext = HeartyServiceApp.getDefault();
		if(mRecordDBHelper == null){
			mRecordDBHelper = new RecordDBHelper(mContext);
		}
		if(mDBHelper == null){ 
			// Receives the bundled resource version, or the on-disk version when that one is not
			// lower.
			db_version = initiAdsFeatureDB();
			// A failed copy leaves no ads.db. An in-memory database then stands in for this run, so
			// no empty file gets stamped with the version and the next start copies again.
			mDBHelper = new FeaturesDBHelper(mContext, mContext.getDatabasePath(ADS_FEATURE_DATABASE).exists()
					? ADS_FEATURE_DATABASE : null, db_version);
		}
		// The load runs only while features is still null, so it happens once per instance.
		if(features == null){
			features = new ArrayList<String>(); 
			map = new HashMap<String, AdInfo>();
			map_ids = new HashMap<String, AdInfo>();
			Cursor cursor = null;
			// Any exception while reading, such as a null feature column, ends the load silently
			// and keeps the rows read so far.
			try { 
				AdInfo info;
				cursor = mDBHelper.query(new String[] {
					"_id, name, version, feature, flag, interceptType, keyword"
				}, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int _id = cursor.getInt(cursor.getColumnIndex("_id"));
						String name = cursor.getString(cursor.getColumnIndex("name"));
						String version = cursor.getString(cursor.getColumnIndex("version"));
						String feature = cursor.getString(cursor.getColumnIndex("feature"));
						  int flag = cursor.getInt(cursor.getColumnIndex("flag"));
						   int interceptType = cursor.getInt(cursor.getColumnIndex("interceptType"));
						String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
						info = new AdInfo();
						info._id = _id;
						info.name = name;
						info.version = version;
						// For example, a feature "a.b|c.d" gives two prefixes, and both point at
						// the same AdInfo.
						info.feature = feature.split("\\|");
						  info.flag = flag;
						 info.interceptType = interceptType;
						 info.keyword = keyword;
						 
						 for( String f : info.feature) {
							features.add(f);
							map.put(f, info);
						}
						map_ids.put(String.valueOf(_id), info);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two parsers.
	 */
	public static synchronized FeatureParser getInstance(){
		if(mInstance == null){
			mInstance = new FeatureParser();
		}
		return mInstance;
	}
	
	/**
	 * Scans the list linearly by name; an empty list gives false.
	 */
	private boolean listContains(List<AdInfo> list, String adName){
		boolean retVal = false;
		for(AdInfo temp : list){
			if(temp.name.equals(adName)){
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the version to pass to the helper. Example with bundled version 5: on-disk 3 means
	 * the file is deleted, records are cleared, the asset is copied and 5 is returned. On-disk 7
	 * means the file is kept and 7 is returned. A file that cannot be opened is deleted and
	 * recopied while records are kept, and 5 is returned.
	 */
	private int initiAdsFeatureDB(){
		int updated_version = -1;
		File file_db = mContext.getDatabasePath(ADS_FEATURE_DATABASE);
		final int new_version = mContext.getResources().getInteger(R.integer.ad_feature_db_version);
		updated_version = new_version;
		if(file_db.exists()) {
			SQLiteDatabase db = null;
			boolean db_bad = false;
			boolean version_outdated = false;
			try {
				// Opened read-only, only to read the stored database version.
				db = SQLiteDatabase.openDatabase(file_db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				int old_version = db.getVersion();
				if(old_version < new_version) {
					Log.i(TAG, "cur version " + old_version + " < new version " + new_version );
					db_bad = true;
					version_outdated = true;
				}
				else {
					updated_version = old_version;
				}						
			} catch (Exception e) {
				Log.e(TAG, "db file error", e);
				db_bad = true;
			} finally {
				if (db != null) db.close();
			}					
			if (db_bad) {
				file_db.delete();	
				// records only go stale when the bundled feature db is newer
				if (version_outdated) {
					mRecordDBHelper.clear();
				}
			} else {
				return updated_version;
			}
		}
		Log.i(TAG, "begin to copy db file to data");		

		AssetManager am = mContext.getAssets();
		FileOutputStream output = null;
		InputStream input = null;
		try{
			// Copies in 1 KB chunks until read returns -1.
			byte[] buf = new byte[1024];
			int ch;
			input = am.open(ADS_FEATURE_DATABASE);
			output = new FileOutputStream(file_db);
			while (true) {
				ch = input.read(buf);
				if (ch == -1) {
					break;
				}
				output.write(buf, 0, ch);
			}			
		}catch(IOException e){
			Log.e(TAG, "catch IOException:" + e);
			e.printStackTrace();
			// do not leave a partially copied database behind
			file_db.delete();
		}finally{
			// A failure to close a stream is only logged, so the version is still returned.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				Log.e(TAG, "catch IOException:" + e);
				e.printStackTrace();
			}
		}
		
		return updated_version;
	}
	
	/**
	 * Dex entries use '$' for nested and anonymous classes, so "a.B$1" is skipped.
	 */
	private boolean isToplevelClass(String fileName) {
		return fileName.indexOf('$') < 0;
	}
	
	/**
	 * Requires a dot after the first character, which drops classes in the default package.
	 */
	private boolean isNoramlClass(String fileName){
		return fileName.indexOf('.') > 0;
	}
	
	/**
	 * Applies the same filter as findClassesInApk to a DexFile owned by the caller, which is not
	 * closed here. If the package name begins some feature, the package's own classes are kept.
	 * Otherwise, classes under the package name are dropped so the app's own code cannot match.
	 */
	private ArrayList<String> findClassesInDex(DexFile dexFile, String packageName) throws IOException {
	    ArrayList<String> classNames = new ArrayList<String>();	    
		boolean mIsAdSDKPkg = isAdSDKPkg(packageName);
	    Enumeration<String> apkClassNames = dexFile.entries();
		while (apkClassNames.hasMoreElements()) {
			String className = apkClassNames.nextElement();
			if(mIsAdSDKPkg){
				if (isNoramlClass(className) && isToplevelClass(className)) {
					classNames.add(className);
				}
			}else{
				if (isNoramlClass(className) && isToplevelClass(className) && !className.startsWith(packageName)) {
					classNames.add(className);
				}
			}
		}
		
	    return classNames;
	}
	
	/**
	 * Opens and closes the APK's dex itself. An IOException while opening or listing is logged and
	 * returns the classes collected so far, which may be none.
	 */
	private ArrayList<String> findClassesInApk(String apkPath, String packageName) throws IOException {
	    ArrayList<String> classNames = new ArrayList<String>();
	    
	    Log.d(TAG, "findClassesInApk::apkPath is: " + apkPath);
	    DexFile dexFile = null;
	    try {
	    	boolean mIsAdSDKPkg = isAdSDKPkg(packageName);
	    	dexFile = new DexFile(apkPath);
			Enumeration<String> apkClassNames = dexFile.entries();
			while (apkClassNames.hasMoreElements()) {
				String className = apkClassNames.nextElement();
				if(mIsAdSDKPkg){
					if (isNoramlClass(className) && isToplevelClass(className)) {
						classNames.add(className);
					}
				}else{
					if (isNoramlClass(className) && isToplevelClass(className) && !className.startsWith(packageName)) {
						classNames.add(className);
					}
				}
		    }
		} catch (IOException e) {
			Log.e(TAG, "Error finding classes at apk path: " + apkPath, e);
		}finally{
			if(dexFile != null){
				dexFile.close();
			}
		}
	    return classNames;
	}
	
	/**
	 * Returns the stored isblock for this exact name and version code, or -1 when no record
	 * exists. An empty ads string still returns the flag, which marks the package as scanned with
	 * no ads.
	 */
	private int getPackageAdsRecord(PackageInfo pkgInfo, List<AdInfo> pkgAdsList){
		int isblock = -1;
		String pkgName = pkgInfo.packageName;
		int vCode = pkgInfo.versionCode;
		Cursor cursor = 
					mRecordDBHelper.query(
							new String[]{"ads,isblock"},
							"pkgname = ? AND version = ?",
					 new String[]{
								pkgName,
								Integer.toString(vCode)
					 });
		if(cursor != null){
			try {
				if(cursor.moveToFirst()){
					String ads = cursor.getString(0);
					isblock = cursor.getInt(1);	
					if(ads.length() > 0){
						String[] _ids = ads.split("\\|");
						for(String _id : _ids){
							// an id no longer in the features names no ad
							AdInfo adInfo = map_ids.get(_id);
							if (adInfo != null) {
								pkgAdsList.add(adInfo);
							}
						}
					} 
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		
		return isblock;
	}
	
	/**
	 * Stores ids joined by '|', so ids 3 and 7 become "3|7". An empty list stores "", and every
	 * new record starts with isblock 0.
	 */
	private void savePackageAdsRecord(PackageInfo pkgInfo, List<AdInfo> adsList){
		String pkgName = pkgInfo.packageName;
		int vCode = pkgInfo.versionCode;
		StringBuilder ads = new StringBuilder();
		if(adsList.size() > 0){
			for(AdInfo ad : adsList){
				if(ads.length() == 0){
					ads.append(ad._id);
				}else{
					ads.append("|").append(ad._id);
				}
			}						
		}
		ContentValues cv = new ContentValues();
		cv.put("pkgname", pkgName);
		cv.put("version", vCode);
		cv.put("ads", ads.toString());
		cv.put("isblock", 0);
		mRecordDBHelper.insert(cv);
	}
	
	/**
	 * Checks every class against every prefix, so the cost is classes times prefixes. Each matched
	 * AdInfo is added once, in the order it was first matched.
	 */
	private List<AdInfo> getPackageAdsList(ArrayList<String> classNames){
		List<AdInfo> localList = new ArrayList<AdInfo>();
		synchronized (this) {
			if(this.features != null){
				for(String name : classNames){
					for(String f : this.features){
						if(name.startsWith(f)){
							AdInfo info = this.map.get(f);
							if(!localList.contains(info)){
								localList.add(info);
							}
						}
					}
				}
			}
		}
		
		return localList;
	}
	
	/**
	 * Matches against the whole stored feature string, so only a row whose text begins with pkg
	 * counts. For example, "com.foo" matches "com.foo.ads|x". Any exception is logged and gives
	 * false.
	 */
	private boolean isAdSDKPkg(String pkg) {
        Cursor cursor = null;
        boolean isAdSDK=false;
        try {
            cursor = mDBHelper.query(new String[] {
                    "name, feature"
            }, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	cursor.getString(cursor.getColumnIndex("name"));
                	if(cursor.getString(cursor.getColumnIndex("feature")).startsWith(pkg)){
                		isAdSDK=true;
                		break;
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
		
		return isAdSDK;
	}
	
	/**
	 * Deletes the first record for this package whose version differs from the installed version
	 * code, then stops; the record for the current version is kept.
	 */
	private void clearPkgAdsRecord(PackageInfo pkgInfo){
		int vCode = pkgInfo.versionCode;
		String pkgName = pkgInfo.packageName;
		Cursor cursor = mRecordDBHelper.query(
				new String[]{
						"version"
					}
				,"pkgname = ? "
					, new String[]{
						pkgName
						});
		if(cursor != null){
			try {
				while(cursor.moveToNext()){
					int version = cursor.getInt(cursor.getColumnIndex("version"));
					if(vCode == version){
						continue;
					}
					Log.d("lmj-ads", pkgName + ": new version: " + vCode + "--- old version: " + version + " - has ads!" );
					mRecordDBHelper.delete("pkgname = ? AND version = ?",
							new String[]{
							pkgName,Integer.toString(version)
					});
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "catch exception : " + e);
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns null when the package is not installed.
	 */
	public ApplicationAdInfo scanNewInstalledPkgAds(String pkg){
		ApplicationAdInfo adInfo = null;
		PackageInfo pkgInfo;
		try {
			pkgInfo = mContext.getPackageManager().getPackageInfo(pkg, 0);
			clearPkgAdsRecord(pkgInfo);
			adInfo = parsePackage(pkgInfo);//匹配广告SDK特征
		} catch (PackageManager.NameNotFoundException e1) {
			return null;
		}
		return adInfo;
	}
	
	/**
	 * Returns null when the package has no matched ads, whether that is known from a record or
	 * from a fresh scan. Cached results carry the stored isblock, and fresh scans carry 0.
	 */
	public ApplicationAdInfo parsePackage(PackageInfo pkgInfo){
		ArrayList<String> classNames = new ArrayList<String>();
		ApplicationAdInfo adInfo = null;
		List<AdInfo> pkgAdsList = new ArrayList<AdInfo>();
		int vCode = pkgInfo.versionCode;
		String pkgName = pkgInfo.packageName;
					
		int isblock = getPackageAdsRecord(pkgInfo, pkgAdsList);
		if(isblock != -1){
			if(pkgAdsList.size() > 0){
				adInfo = new ApplicationAdInfo();
				adInfo.packageName = pkgName;
				adInfo.versionCode = vCode;
				adInfo.isblock = isblock;
				adInfo.adList = pkgAdsList;
			} 
		}else{
			try {
				Log.d(TAG, "parsePackage:: packageName: " + pkgName);
				// The flags let this service load a context for the other package and read its
				// code path.
				Context targetContext = mContext.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				String mPackageCodePath = targetContext.getPackageCodePath();
				classNames = findClassesInApk(mPackageCodePath, pkgName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Returning here writes no record, so the next call scans again.
				return adInfo;
			} catch (IOException e) {
				e.printStackTrace();
				return adInfo;
			}
    		
    		pkgAdsList = getPackageAdsList(classNames);
    		if(pkgAdsList.size() > 0){
       			adInfo = new ApplicationAdInfo();	
       			adInfo.packageName = pkgName;
       			adInfo.versionCode = vCode;
       			adInfo.isblock = 0;
       			adInfo.adList = pkgAdsList;
       		}
			// Saved even when empty, so a clean package is not rescanned for this version.
			savePackageAdsRecord(pkgInfo, pkgAdsList);
		}
		
		return adInfo;
	}
	
	/**
	 * Skips the record table in both directions and uses the caller's dex. Any exception gives
	 * null.
	 */
	public ApplicationAdInfo parsePackage(String packageName,int versionCode,DexFile dexFile){
		ArrayList<String> classNames = new ArrayList<String>();
		ApplicationAdInfo adInfo = null;
		try {
			Log.d(TAG, "parsePackage:: packageName: " + packageName);
			classNames = findClassesInDex(dexFile,packageName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		List<AdInfo> pkgAdsList = getPackageAdsList(classNames);
		if(pkgAdsList.size() > 0) {
			adInfo = new ApplicationAdInfo();
			adInfo.packageName = packageName;
			adInfo.versionCode = versionCode;
			adInfo.isblock = 0;
			adInfo.adList = pkgAdsList;
		}
		
		return adInfo;
	}
	
	/**
	 * Returns the parser's own map, so changes made by a caller change the id lookups in
	 * getPackageAdsRecord.
	 */
	public HashMap<String, AdInfo> getMapIds() {
		return map_ids;
	}
	
	/**
	 * The same helper that init may clear and that records are read from and written to.
	 */
	public RecordDBHelper getRecordDBHelper(){
		return mRecordDBHelper;
	}
	
}
