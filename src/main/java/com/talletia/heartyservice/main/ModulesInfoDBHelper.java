/*
 * Builds a SQLite table that lists the app's feature modules, each row holding Chinese and English
 * titles, search keywords, an icon, an intent action and, for one module, a target package and
 * class. The constructor prepares one context per language and opens the writable database. initDB
 * then runs the add methods in a fixed order, each filling a ModuleInfo and appending it to an
 * in-memory list, and afterwards writes every collected entry as a row. Three modules are
 * conditional: app lock depends on PortFunction.isNeedAppLock, anti-theft on
 * StandardInterfaceUtils.getRetrieveStatus, and power saving on an activity resolving through the
 * package manager.
 */
package com.talletia.heartyservice.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ModulesInfoDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "ModulesInfoDBHelper";
    /**
     * Public column names, so code reading the table can refer to the same names used in
     * CREATE_TABLE and addModule.
     */
    public static final String TAB_NAME = "modules_info";
    public static final String MODULE_INDEX = "module_index";
    public static final String KEY_WORDS = "key_words";
    public static final String TITLE_CN = "title_cn";
    public static final String TITLE_EN = "title_en";
    public static final String SUB_TITLE_CN = "sub_title_cn";
    public static final String SUB_TITLE_EN = "sub_title_en";
    public static final String MODULE_ICON = "module_icon";
    public static final String MODULE_INTENT = "module_intent";
    public static final String PACKAGE_NAME = "package_name";
    public static final String CLASS_NAME = "class_name";
    private static final String MODULES_INFO_DB = "modules_info.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices with the older file,
     * which drops and recreates the table, discarding every stored row.
     */
    private static final int DB_VERSION = 2;
    /**
     * module_index is an autoincrementing primary key, so inserts never supply it and rows get
     * increasing ids in insertion order; the icon is stored as a BLOB and every other column is
     * TEXT.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TAB_NAME + "(" + MODULE_INDEX
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_WORDS + " TEXT,"
            + TITLE_CN + " TEXT," + TITLE_EN + " TEXT," + SUB_TITLE_CN + " TEXT,"
            + SUB_TITLE_EN + " TEXT," + MODULE_ICON + " BLOB," + MODULE_INTENT + " TEXT,"
            + PACKAGE_NAME + " TEXT," + CLASS_NAME + " TEXT" + ")";
    private static ModulesInfoDBHelper mInstance = null;
    private SQLiteDatabase mDb = null;
    /**
     * Collects the entries built by the add methods during initDB; rows are written only after all
     * of them have been built.
     */
    private ArrayList<ModuleInfo> moduleInfos;
    /**
     * mContext always resolves strings in Chinese and mEnContext in English, whatever the device
     * language, because the constructor swaps one of them to a derived configuration.
     */
    private Context mContext;
    private Context mEnContext;

    /**
     * Creates the shared helper lazily on first call with the fixed file name and DB_VERSION;
     * later calls return the same object, so its open database and module list are shared.
     */
    public static ModulesInfoDBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ModulesInfoDBHelper(MODULES_INFO_DB, DB_VERSION);
        }
        return mInstance;
    }

    public ModulesInfoDBHelper(String name, int version) {
        super(HeartyServiceApp.getContext(), name, null, version);
        mContext = HeartyServiceApp.getContext();
        Resources res = mContext.getResources();
        // The Configuration is copied so that changing its locale below affects only the derived
        // context, not the application's own resources.
        Configuration conf = new Configuration(res.getConfiguration());
        Locale locNow = conf.getLocales().get(0);
        Log.i(TAG, "Robin Module lan = " + locNow.getLanguage());
        // mContext serves Chinese strings, mEnContext serves English strings
        if (locNow.getLanguage().contains("zh")) {
            Log.i(TAG, "Robin Module CH");
            mContext = HeartyServiceApp.getContext();
            conf.setLocale(Locale.ENGLISH);
            mEnContext = mContext.createConfigurationContext(conf);
        } else {
            Log.i(TAG, "Robin Module EN");
            mEnContext = HeartyServiceApp.getContext();
            conf.setLocale(Locale.SIMPLIFIED_CHINESE);
            mContext = mEnContext.createConfigurationContext(conf);
        }
        Log.i(TAG, "Robin Module CN = " + mContext.getString(R.string.main_speeding_label)
                + ", EN = " + mEnContext.getString(R.string.main_speeding_label));

        // Opening here makes SQLiteOpenHelper create the file and call onCreate on first use, or
        // onUpgrade when the stored version is older, before any insert runs.
        mDb = this.getWritableDatabase();
        moduleInfos = new ArrayList<>();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run again without failing when the table is already
        // present, as it does when called from onUpgrade after the drop.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any older schema is discarded wholesale rather than migrated, and the table is recreated
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TAB_NAME);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
     */
    private long insert(ContentValues values) {
        long rowId = -1;
        rowId = mDb.insert(TAB_NAME, null, values);
        return rowId;
    }

    /**
     * Order of the calls below sets the order of rows and so their module_index values;
     * conditional modules that are skipped leave no gap, so later modules shift down.
     */
    public void initDB() {
        Log.i(TAG, "Robin modules info init in");
        addAccModule();
        addCleanModule();
        addSavePowerModule();
        addAppLockModule();
        addDataManagerModule();
        addPrivateSpaceModule();
        addSpamBlockerModule();
        addAppManagerModule();
        addAntiVirusModule();
        addAntiTheftModule();
        addAppFreezingModule();
        addAppUsageModule();
        addAutoRunManagerModule();
        addPermissionManagerModule();
        for (ModuleInfo mi : moduleInfos) {
            addModule(mi);
        }
    }

    /**
     * Copies each ModuleInfo field into the matching column; a null entry is skipped without
     * inserting anything.
     */
    private void addModule(ModuleInfo mi) {
        if (mi != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_WORDS, mi.keywords);
            values.put(TITLE_CN, mi.title_cn);
            values.put(TITLE_EN, mi.title_en);
            values.put(SUB_TITLE_CN, mi.subtitle_cn);
            values.put(SUB_TITLE_EN, mi.subtitle_en);
            values.put(MODULE_ICON, mi.module_icon);
            values.put(MODULE_INTENT, mi.module_intent);
            values.put(PACKAGE_NAME, mi.package_name);
            values.put(CLASS_NAME, mi.class_name);
            Log.i(TAG, "Robin Module add module title = " + mi.title_cn);
            insert(values);
        }
    }

    /**
     * Each add method follows one pattern: build a ModuleInfo from the Chinese context with a
     * drawable and colour, take both titles from the same string resource through the two language
     * contexts, leave subtitles empty, and set an intent action string.
     */
    private void addAccModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.phone_acceleration, R.color.acc_icon_color);
        mi.title_cn = getCnString(R.string.main_speeding_label);
        mi.title_en = getEnString(R.string.main_speeding_label);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        // Keywords join the Chinese title, the English title and a fixed tag with single spaces,
        // e.g. "<cn title> <en title> SJJS", so a search in either language or by the tag can
        // match this module.
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "SJJS";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.SPEED_UP_MEMORY";
        moduleInfos.add(mi);
    }

    private void addCleanModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.delete_mv, R.color.delete_icon_color);
        mi.title_cn = getCnString(R.string.main_label_speed);
        mi.title_en = getEnString(R.string.main_label_speed);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "KJQL";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.SPEED_UP";
        moduleInfos.add(mi);
    }

    private void addSavePowerModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.battery, R.color.battery_icon_color);
        mi.title_cn = getCnString(R.string.main_label_save_battery);
        mi.title_en = getEnString(R.string.main_label_save_battery);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "JDGL";
        mi.module_intent = "com.talletia.powersavemode.intent.action.StandbyModeSettings";
        // The power-save entry is added only when this activity resolves; its package and class
        // are recorded as well, unlike the other modules, which rely on the intent action alone.
        if(checkActivity("com.talletia.powersavemode", "com.talletia.powersavemode.main.PowerSaveModeActivity")){
            Log.i(TAG, "Robin has powerSaveModule pkg name");
            mi.package_name = "com.talletia.powersavemode";
            mi.class_name = "com.talletia.powersavemode.main.PowerSaveModeActivity";
            moduleInfos.add(mi);
        }
    }

    /**
     * Builds an explicit intent for the component and asks the package manager to resolve it with
     * no flags; a null result means no such activity is installed, so false is returned.
     */
    private boolean checkActivity (String pkgName, String className){
        Intent intent = new Intent();
        intent.setClassName(pkgName, className);
        return (mContext.getPackageManager().resolveActivity(intent, 0)!=null);
    }

    private void addDataManagerModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.data_manager, R.color.data_manager_icon_color);
        mi.title_cn = getCnString(R.string.net_traffic_label);
        mi.title_en = getEnString(R.string.net_traffic_label);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "LLGL";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER";
        moduleInfos.add(mi);
    }

    private void addSpamBlockerModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.do_not_disturb, R.color.do_not_disturb_icon_color);
        mi.title_cn = getCnString(R.string.main_label_harass);
        mi.title_en = getEnString(R.string.main_label_harass);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "SRLJ";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT";
        moduleInfos.add(mi);
    }

    private void addAppLockModule() {
        // App lock is listed only when PortFunction.isNeedAppLock returns true; otherwise nothing
        // is added and the row is absent.
        if (PortFunction.isNeedAppLock()) {
            ModuleInfo mi = new ModuleInfo(mContext, R.drawable.app_lock, R.color.applock_icon_color);
            mi.title_cn = getCnString(R.string.app_lock);
            mi.title_en = getEnString(R.string.app_lock);
            mi.subtitle_cn = "";
            mi.subtitle_en = "";
            mi.keywords = mi.title_cn + " " + mi.title_en + " " + "YYS";
            mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.APP_LOCK_START";
            moduleInfos.add(mi);
        }
    }

    private void addPrivateSpaceModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.privacy, R.color.privacy_icon_color);
        mi.title_cn = getCnString(R.string.main_label_privacy);
        mi.title_en = getEnString(R.string.main_label_privacy);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "SMKJ";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN";
        moduleInfos.add(mi);
    }

    private void addAppManagerModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.app_manager, R.color.app_manager_icon_color);
        mi.title_cn = getCnString(R.string.software_label);
        mi.title_en = getEnString(R.string.software_label);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "YYGL";
        // This action string has no package prefix, unlike the other modules' actions, so whatever
        // handles the stored intent must match it exactly as written.
        mi.module_intent = "intent.action.startActivity.SOFTWARE";
        moduleInfos.add(mi);
    }


    private void addAntiVirusModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.virus_scan, R.color.virus_icon_color);
        mi.title_cn = getCnString(R.string.main_label_virus);
        mi.title_en = getEnString(R.string.main_label_virus);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "BDCS";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER";
        moduleInfos.add(mi);
    }

    private void addAntiTheftModule() {
        // A retrieve status of -1 excludes the anti-theft entry; any other value, including 0,
        // adds it.
        if (StandardInterfaceUtils.getRetrieveStatus() != -1) {
            ModuleInfo mi = new ModuleInfo(mContext, R.drawable.anti_theft, R.color.antitheft_icon_color);
            mi.title_cn = getCnString(R.string.main_label_theft);
            mi.title_en = getEnString(R.string.main_label_theft);
            mi.subtitle_cn = "";
            mi.subtitle_en = "";
            mi.keywords = mi.title_cn + " " + mi.title_en + " " + "SJFD";
            // This action uses startApk rather than the startActivity form used by most other
            // modules.
            mi.module_intent = "com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS";
            moduleInfos.add(mi);
        }
    }

    private void addAutoRunManagerModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.auto_start_apps_manager, R.color.autorun_manager_icon_color);
        mi.title_cn = getCnString(R.string.background_auto_running_app);
        mi.title_en = getEnString(R.string.background_auto_running_app);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "ZQGL";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP";
        moduleInfos.add(mi);
    }

    private void addPermissionManagerModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.permission, R.color.permission_icon_color);
        mi.title_cn = getCnString(R.string.main_label_permission);
        mi.title_en = getEnString(R.string.main_label_permission);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "QXGL";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER_R";
        moduleInfos.add(mi);
    }

    private void addAppFreezingModule() {
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.ic_app_freeze, R.color.app_frozen_icon_color);
        mi.title_cn = getCnString(R.string.software_app_frozen_title);
        mi.title_en = getEnString(R.string.software_app_frozen_title);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "YYDJ";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.APPS_CLEAN";
        moduleInfos.add(mi);
    }

    private void addAppUsageModule() {
        // This entry reuses the data manager's colour resource rather than a colour of its own.
        ModuleInfo mi = new ModuleInfo(mContext, R.drawable.hourglass_in, R.color.data_manager_icon_color);
        mi.title_cn = getCnString(R.string.used_time_for_screen);
        mi.title_en = getEnString(R.string.used_time_for_screen);
        mi.subtitle_cn = "";
        mi.subtitle_en = "";
        mi.keywords = mi.title_cn + " " + mi.title_en + " " + "YYSYSJ";
        mi.module_intent = "com.talletia.heartyservice.intent.action.startActivity.screenondruation";
        moduleInfos.add(mi);
    }

    /**
     * Returns the string in Chinese regardless of device language, since mContext is fixed to a
     * Chinese configuration in the constructor.
     */
    private String getCnString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Returns the string in English regardless of device language, through the English-configured
     * mEnContext.
     */
    private String getEnString(int resId) {
        return mEnContext.getString(resId);
    }

}
