/*
 * Collects the update-server JSON key names, app and package identifiers, and fallback values;
 * AppDescriptionKey takes its keys and the GENERIC placeholder from here.
 */
package com.talletia.heartyservice.update;

/**
 * Keys and default values used in the update server's JSON,
 * such as versionName/versionCode/appName/country/packagename etc.
 */
public class JsonKeys {
		
	/**
	 * Fallback version code when none is known; 0 is below any positive code.
	 */
	public static final int DEFAULT_VERSIONCODE = 0;		
	
	public static final String DEFAULT_VERSIONANME = "V0.0.0";
    /**
     * AppDescriptionKey writes this for both country and operator when told to read them from the
     * device.
     */
    public static final String GENERIC = "GENERIC";

	/**
	 * App-name identifiers; only three have a matching package constant below, and
	 * AppNameGoodMarket has none.
	 */
	public static final String AppNameHeartyService = "HeartyService";
	public static final String AppNameRetrieve = "Retrieve";
	public static final String AppNameGoodMarket = "zte_com";
	public static final String AppNameBackup = "BackupAndRestore";
	

	

	/**
	 * PakNameHeartyService equals this app's own base package.
	 */
	public static final String PakNameHeartyService = "com.talletia.heartyservice";
	public static final String PakNameRetrieve = "com.talletia.retrieve";
	public static final String PakNameBackup = "com.talletia.backup.mmi";

	/** key of appName */
	public static final String JSON_KEY_APP_NAME = "appName";
	public static final String JSON_KEY_PKG_NAME = "pkgName";
	public static final String JSON_KEY_COUNTRY = "country";
	public static final String JSON_KEY_DEVICE = "device";
	public static final String JSON_KEY_OPERATOR = "operator";
	/**
	 * The "versionName" key used by AppDescriptionKey is written there as a literal, not taken
	 * from here.
	 */
	public static final String JSON_KEY_VERSION = "version";
	public static final String JSON_KEY_APK_SIZE = "apkSize";
	public static final String JSON_KEY_VERSION_CODE = "versionCode";
	public static final String JSON_KEY_DOWN_LOAD_URL = "downloadURL";
	

	
	public static final String JSON_KEY_EXTRA_ATTRIBUTES = "extraAttributes";

	public static final String JSON_KEY_RELEASE_NOTES = "releaseNotes";
	public static final String JSON_KEY_ALIVE_UPDATE_CHANNEL = "aliveUpdateChannel";
	public static final String JSON_KEY_IS_NOTIFICATION = "isNotification";
	public static final String JSON_KEY_APK_MD5 = "apkMD5";
	public static final String JSON_KEY_IS_NEW_INSTALL = "isNewInstall";
	public static final String JSON_KEY_ICON_URL = "iconURL";
	public static final String JSON_KEY_ID = "id";
	public static final String JSON_KEY_ONE_WORDS_APP_DESC = "oneWordsAppDesc";

}
