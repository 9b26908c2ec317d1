/*
 * Wraps the system AutoLaunch service, reached as an IAutoLaunchManager binder, to read and change
 * per-package auto-launch and wakeup-blocking state, named package tables and a flag table. Every
 * framework call first resolves a framework version and a manager proxy, both cached in static
 * fields, then checks a minimum version and turns any exception into a default result. Sync
 * routines query a content provider for configured lists, diff them against the framework tables
 * and push the additions and removals. Backup and restore routines round-trip switch states
 * through XML files, and app-lock routines write parameters into tables whose names share one
 * prefix.
 */
package com.talletia.heartyservice.common.utils;

import android.app.AutoLaunchWakeupItem;
import android.app.IAutoLaunchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.AutoRunChangedInfo;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, and the cached fields FRAMEWORK_VERSION, AUTO_LAUNCH_LOG_STATE,
 * APP_LOCKER_VERSION and sAutoLaunchManager live for the whole process. Once one of them holds a
 * value, later calls reuse it without asking the service again. That includes a cached version of
 * -1, so a service that was unreachable at the first call stays treated as absent.
 */
public class AutoRunUtil {
    private static final String TAG = "AutoRunUtil";
    /**
     * With DEBUG fixed at true, every guarded Log.d call runs. A few logs in the customize queries
     * and in forceUpdateToSystem are written without this guard and run regardless.
     */
    private static final boolean DEBUG = true;

    /**
     * These strings are passed unchanged as the tableIndex argument of the manager's table calls,
     * such as addPkgListToTable, deletePkgListFromTable, getAllPkgNamesFromTable and isInTable.
     */
    public static final String TABLE_WHITE_LIST = "white_list";
    public static final String TABLE_BLACK_LIST = "black_list";
    public static final String TABLE_AUTO_LAUNCH_ACTION = "auto_launch_action";
    public static final String TABLE_BLACKLIST_SERVICE = "black_service";
    public static final String TABLE_LOAD_FLAG = "load_flag";
    public static final String TABLE_DISABLED_AUTO_LAUNCH = "disable_auto_launch";
    public static final String AUTO_LAUNCH_SYSTEM_PKG = "android";
    public static final String TABLE_APP_WAKEUP_BLOCK = "wakup_block";
    public static final String TABLE_APP_WAKEUP_LOG = "wakup_log";

    /**
     * Startup types passed to the wakeup calls. The sync and force routines query and set the
     * service type, while wakeup backup and restore use the broadcast type.
     */
    public static final int FLAG_APP_WAKEUP_BY_SERVICE = 2;
    public static final int FLAG_APP_WAKEUP_BY_BROADCAST = 4;

    /**
     * Keys for the framework flag table, read with isInFlagTable and written with setFlagTable.
     * FLAG_FORCE_OPEN records that the one-time forced open and close steps of
     * updateAutoRunAndWakeUpToSystem have already been armed once.
     */
    public static final String FLAG_DISABLE_AUTO_LAUNCH = "flag_disable_autolaunch";
    public static final String FLAG_DISABLE_WAKEUP = "flag_disable_wakeup";
    public static final String FLAG_FORCE_OPEN = "flag_force_open";
    private static final String FLAG_AUTO_LAUNCH_LOG_ENABLE = "flag_auto_lauch_log_enable";

    /**
     * Prefix joined with a package name by setAutoLaunchPackageEnabledWithFlag, which gives one
     * flag key per package: flag_install_ followed by the package name.
     */
    private static final String FLAG_INSTALL = "flag_install_";
    public static final String FLAG_LOAD_FINISH = "flag_load_finish";
    public static final String FLAG_WAKEUP_SINGLE = "flag_wakeup_single";
    /**
     * Prefix of the load-flag entry that holds the highest app_info_modify row id already applied.
     * getForceUpdateId parses the digits after it, so flag_force_update_id_42 yields 42.
     */
    public static final String FLAG_FORCE_UPDATE_ID = "flag_force_update_id_";

    /**
     * STATE_INITIAL is the not-yet-computed sentinel for the cached version and log-state fields.
     * STATE_ENABLE and STATE_DISABLE double as the 1 and 0 state values in doForceAutoLaunch,
     * doForceWakeup and forceUpdateToSystem.
     */
    private static final int STATE_INITIAL = -100;
    private static final int STATE_ENABLE = 1;
    private static final int STATE_DISABLE = 0;
    /**
     * Wakeup block states as passed to setAppWakeupBlocked and returned by isAppWakeupBlocked: 0
     * means wakeup is allowed and 1 means it is blocked, matching that method's documented
     * contract. The names are kept as spelled.
     */
    private static final int WAKEUP_STATE_ENABNLE = 0;
    private static final int WAKEUP_STATE_DISABNLE = 1;

    /**
     * Key strings naming the fields of a wakeup record: the intent or action, the callee package,
     * the startup type, the blocked state, the caller package and the creation time.
     */
    public static final String APP_WAKEUP_intentOrAction = "intentOrAction";
    public static final String APP_WAKEUP_pkgName = "pkgName";
    public static final String APP_WAKEUP_startupType = "startupType";
    public static final String APP_WAKEUP_blocked = "blocked";
    public static final String APP_WAKEUP_callerPkgName = "callerPkgName";
    public static final String APP_WAKEUP_timestamp = "createTime";

    /**
     * Values for the parm argument of deletePkgListFromWakeupTable. The sync routines pass
     * WAKEUP_PARM_TYPE_PKG to remove entries by callee package.
     */
    public static final int WAKEUP_PARM_TYPE_PKG = 0;
    public static final int WAKEUP_PARM_TYPE_CALLER = 1;
    public static final int WAKEUP_PARM_TYPE_LOG = 2;

    /**
     * Status values found in the allow_self_start and xhhx columns of the customize lookup.
     * getCustomizeAutoRunAndWakeup routes each package to the white, black, hide-control or
     * hide-open lists by these values, and the sync requests the status 1 and status 3 lists by
     * number.
     */
    public static final int STATUS_SHOW_OPEN = 1;
    public static final int STATUS_SHOW_CLOSE = 0;

    public static final int STATUS_HIDE_OPEN = 3;
    public static final int STATUS_HIDE_CLOSE = 2;

    /**
     * Within this class, the auto-launch hide-open, wakeup black-list and wakeup hide-open tables
     * are only merged on framework version 3 or later. The wakeup white-list table is already
     * merged from version 2.
     */
    public static final String TABLE_AUTO_LAUNCH_HIDE_OPEN = "auto_launch_hide_open";
    public static final String TABLE_APP_WAKEUP_WHITE_LIST = "wakeup_white_list";
    public static final String TABLE_APP_WAKEUP_BLACK_LIST = "wakeup_black_list";
    public static final String TABLE_APP_WAKEUP_HIDE_OPEN = "wakeup_hide_open";

   // for customize
    private static final String XHHX_KEY= "xhhx";
    /**
     * Column names in the provider's lookup cursors. PKG_NAME_KEY and CUSTOMIZE_PKG_NAME_KEY hold
     * the same text, as do the two xhhx keys and the two allow_self_start keys, so either name of
     * a pair reads the same column.
     */
    private static final String ALLOW_SELF_START_KEY= "allow_self_start";
    private static final String PKG_NAME_KEY= "pkg_name";
    private static final String CUSTOMIZE_PKG_NAME_KEY= "pkg_name";
    private static final String CUSTOMIZE_NAME_KEY= "name";
    private static final String CUSTOMIZE_XHHX_KEY= "xhhx";
    private static final String CUSTOMIZE_ALLOW_SELF_START_KEY= "allow_self_start";

    /**
     * Cached framework version. It stays STATE_INITIAL until first resolved, then holds the
     * service's reported version, 0 if the reflective getVersion call on the older path fails, or
     * -1 when the service is missing or unusable.
     */
    private static int FRAMEWORK_VERSION = STATE_INITIAL;
    /**
     * Cached answer of isAutoLaunchLogEnable, STATE_INITIAL until the flag table is first read.
     */
    private static int AUTO_LAUNCH_LOG_STATE = STATE_INITIAL;
    public static final String FLAG_APP_LOCKER_ENABLE = "flag_appLocker_enable";
    public static final String FLAG_APP_LOCKER_TYPE_LIMIT_APP = "flag_appLocker_type_limit_app";
    public static final String FLAG_APP_LOCKER_TYPE_PRIVACY = "flag_appLocker_type_privacy";
    public static final String FLAG_APP_LOCKER_PREFIX = "flag_appLocker_";
    public static final String FLAG_APP_LOCKER_TYPE_PRIVACY_PARAM_CLEAR = "param_clear";
    /**
     * Cached app-locker version. It starts at -100, the same value as STATE_INITIAL, which
     * getAppLockerInFrameVersion compares against to decide whether to compute it.
     */
    private static int APP_LOCKER_VERSION =-100;
    /**
     * API level 27, the value of Build.VERSION_CODES.O_MR1. At or above it, the version is read
     * through the binder interface instead of Context.getSystemService and reflection.
     */
    private static final int O_MR1 = 27;
    /**
     * Because this is true, the SDK comparison alone selects which version path
     * getAutoRunFrameworkVersion takes.
     */
    private static final boolean VERSION_P_CHECK = true;
    private static final String FLAG_HS_APP_LOCK_FRAMEWORK = "flag_hs_app_lock_framework";
    /**
     * Binder proxy for the AutoLaunch service. It is created lazily by either
     * getAutoRunFrameworkVersionOverP or getAutoLaunchManager, then shared, and no code here sets
     * it back to null.
     */
    private static IAutoLaunchManager sAutoLaunchManager = null;
    /**
     * With these switches true, the first sync run arms both the forced wakeup opening of new
     * white-list entries and the forced disabling of new black-list entries.
     */
    private static final boolean IS_FORCE_OPEN_WAKEUP_WHITELIST = true;
    private static final boolean IS_FORCE_OPEN_AUTORUN_WHITELIST = true;
    private static final boolean IS_FORCE_CLOSE_BLACKLIST = true;
    /** Get autoRun Framework version.
     * @param context context
     * @return autoRun framework version corresponding to interface methods,
     *  -1 if the AutoLaunch service is not available.
     */
    public static int getAutoRunFrameworkVersion(Context context) {
        // On API 27 and above this branch is always taken, so the cache check and reflection below
        // only serve older releases.
        if(Build.VERSION.SDK_INT >= O_MR1 && VERSION_P_CHECK) {
            return getAutoRunFrameworkVersionOverP();
        } else if (FRAMEWORK_VERSION != STATE_INITIAL) {
            return FRAMEWORK_VERSION;
        } else {
            Object autoLaunchManager = null;
            try {
                // On the older path, the manager object comes from getSystemService under the name
                // AutoLaunch. An exception or a null result caches -1.
                autoLaunchManager = context.getSystemService("AutoLaunch");

            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersion 000"
                            + " return -1");
                }
                FRAMEWORK_VERSION = -1;
                return FRAMEWORK_VERSION;
            }
            if (autoLaunchManager == null) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersion 222 return"
                            + " -1");
                }
                FRAMEWORK_VERSION = -1;
                return FRAMEWORK_VERSION;
            } else {
                try {
                    // Calls getVersion reflectively through LoadMethodEx.Load4Class on the
                    // android.app.AutoLaunchManager class. If that call throws, the service counts
                    // as present at version 0, which still passes verifyFramework(context, 0).
                    FRAMEWORK_VERSION = (Integer) LoadMethodEx.Load4Class(null,
                            "android.app.AutoLaunchManager", autoLaunchManager,
                            "getVersion", new Object[]{}, new Class[]{});
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersion 333 "
                                + "return =" + FRAMEWORK_VERSION);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersion 444 "
                                + "return 0");
                    }
                    FRAMEWORK_VERSION = 0;
                }
                return FRAMEWORK_VERSION;
            }
        }
    }

    /**
     * Resolves the version on API 27 and above by binding through ServiceManager and storing the
     * proxy in sAutoLaunchManager, so getAutoLaunchManager can reuse it. It returns the service's
     * getVersion result, or -1 if the service is absent, the proxy cannot be created or getVersion
     * throws. Every outcome is cached in FRAMEWORK_VERSION.
     */
    private static int getAutoRunFrameworkVersionOverP() {
        if (FRAMEWORK_VERSION != STATE_INITIAL) {
            return FRAMEWORK_VERSION;
        }
        // The proxy may already exist from an earlier getAutoLaunchManager call, in which case
        // binding is skipped and only getVersion is asked.
        if (sAutoLaunchManager == null) {
            IBinder autoLaunch = ServiceManager.getService("AutoLaunch");
            if (autoLaunch == null) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersionOverP 111 "
                            + "autoLaunch not valid");
                }
                FRAMEWORK_VERSION = -1;
                return FRAMEWORK_VERSION;
            }
            try {
                // asInterface wraps the binder, and an exception here is handled like a missing
                // service: -1 is cached and returned.
                sAutoLaunchManager = IAutoLaunchManager.Stub.asInterface(autoLaunch);
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersionOverP 222 "
                            + "created success sAutoLaunchManager=" + sAutoLaunchManager);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersionOverP 333 "
                            + "created falied,e=" + e);
                }
                FRAMEWORK_VERSION = -1;
                return FRAMEWORK_VERSION;
            }
        }
        // A remote failure in getVersion falls through to the -1 below, unlike the older path,
        // which uses 0 for a failed getVersion.
        if (sAutoLaunchManager != null) {
            try {
                FRAMEWORK_VERSION = sAutoLaunchManager.getVersion();
                return FRAMEWORK_VERSION;
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoRunFrameworkVersionOverP 444 "
                            + "getVersion falied,e=" + e);
                }
            }
        }
        // Reached when getVersion threw. The proxy stays cached, but the -1 version makes
        // getAutoLaunchManager return null from then on.
        FRAMEWORK_VERSION = -1;
        return FRAMEWORK_VERSION;
    }

    /**
     * Checks whether the power save mode package provides an activity for the
     * autorun manager action.
     * @param context
     * @return true: support autoRun Powersavemode
     */
    public static boolean ifSupportAutoRunPowerSaveMode(Context context) {
        try {
            Intent intentIfSupport = new Intent();
            intentIfSupport.setAction("com.talletia.powersavemode.autorunmanager");
            intentIfSupport.setPackage("com.talletia.powersavemode");
            List<ResolveInfo> resolves = context.getPackageManager()
                    .queryIntentActivities(intentIfSupport, PackageManager.GET_INTENT_FILTERS);
            // A null list and an empty list both fall through to false.
            if (resolves != null && resolves.size() > 0) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface ifSupportAutorunInFrak return true");
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            Log.d(TAG, "test debug autorun interface return false");
        }
        return false;
    }



    /**
     * 实现检查框架接口的版本是否对应接口的存在
     * @param context 上下文
     * @param methodVersion 方法对应的版本
     * @return true:大于等于methodVersion可以使用； false：不支持
     */
    public static boolean verifyFramework(Context context, int methodVersion) {
        if (getAutoRunFrameworkVersion(context) >= methodVersion) {
            return true;
        }
        return false;
    }

    /**
     * 查询包名的Autolaunch控制开关状态
     * @param context 上下文
     * @param pkgName 查询的包名
     * @return true:Autolaunch控制开关打开 false: Autolaunch控制开关关闭
     */
    public static boolean isAutoLaunchPackageEnabled(Context context, String pkgName) {
        boolean ret = false;
        if (verifyFramework(context, 0) && getAutoLaunchManager(context) != null) {
            try {
                ret = getAutoLaunchManager(context).isPackageAutoLaunchEnabled(pkgName);
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isAutoLaunchPackageEnabled 111"
                            + " is called: " + pkgName + ",ret=" + ret);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isAutoLaunchPackageEnabled 222"
                            + " is called " + pkgName);
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface isAutoLaunchPackageEnabled 000" +
                        " failed framework version error or manager is null " + pkgName);
            }
        }
        return ret;
    }

    /**
     * 设置对app的控制开关状态
     * @param context 上下文
     * @param pkgName 设置的包名
     * @param enable 设置的状态 true：自启动允许 false:自启动禁止
     * @param stopNow 传给框架的stopNow参数
     * @param isStandalone 传给框架的isStandalone参数
     */
    public static void setAutoLaunchPackageEnabled(Context context,
                                                   String pkgName, boolean enable,
                                                   boolean stopNow, boolean isStandalone) {
        if (verifyFramework(context, 0) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAutoLaunchPackageEnabled 111"
                            + " is called");
                }
                getAutoLaunchManager(context).setAutoLaunchPackageEnabled(pkgName, enable,
                        stopNow, isStandalone);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAutoLaunchPackageEnabled 222"
                            + " is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface setAutoLaunchPackageEnabled 000"
                        + " failed framework version error or manager is null");
            }
        }
    }

    /**
     * 设置对app的控制开关状态，并在标志表中记录该包名的安装标志
     * @param context 上下文
     * @param pkgName 设置的包名
     * @param enable 设置的状态true:自启动允许 false:自启动禁止
     */
    public static void setAutoLaunchPackageEnabledWithFlag(Context context,
                                                   String pkgName, boolean enable) {
        if (verifyFramework(context, 3) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAutoLaunchPackageEnabledWithFlag"
                            + " 111 is called");
                }
                getAutoLaunchManager(context).setAutoLaunchPackageEnabled(pkgName, enable,
                        false, false);
                getAutoLaunchManager(context).setFlagTable(FLAG_INSTALL + pkgName, true);

            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAutoLaunchPackageEnabledWithFlag"
                            + " 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface setAutoLaunchPackageEnabledWithFlag"
                        + " 000 failed framework version error or manager is null");
            }
        }
    }

    /**
     * 重置包名的控制开关状态
     * @param context 上下文
     * @param stopNow 传给框架的stopNow参数
     */
    public static void setAllAutoLaunchPackagesDefault(Context context, boolean stopNow) {
        if (verifyFramework(context, 0) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAllAutoLaunchPackagesDefault"
                            + " 111 is called");
                }
                getAutoLaunchManager(context).setAllAutoLaunchPackagesDefault(stopNow);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAllAutoLaunchPackagesDefault"
                            + " 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface setAllAutoLaunchPackagesDefault"
                        + " 000 failed framework version error or manager is null");
            }
        }
    }

    /**
     * 从AutoLaunch框架获取包名信息
     * @param context 上下文
     * @return 获取包名信息
     */
    public static Map<String, ApplicationInfo> getAutoLaunchPackages(Context context) {
        Map<String, ApplicationInfo> packages = null;
        if (verifyFramework(context, 0) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoLaunchPackages 111 is called");
                }
                packages = getAutoLaunchManager(context).getAutoLaunchPackages();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoLaunchPackages 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getAutoLaunchPackages 000 failed "
                        + "framework version error or manager is null");
            }
        }
        return packages;
    }

    /**
     * 把包名加入到对应的表中
     * @param context 上下文
     * @param pkgNameList 包名列表
     * @param tableIndex 表名
     */
    public static void addPkgListToTable(Context context, List<String> pkgNameList, String tableIndex) {
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface addPkgListToTable 111 is called");
                }
                getAutoLaunchManager(context).addPkgListToTable(pkgNameList, tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface addPkgListToTable 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface addPkgListToTable 000 failed framework"
                        + " version error or manager is null");
            }
        }
    }

    /**
     * 把该列表从表中删掉
     * @param context 上下文
     * @param pkgNameList 包名列表
     * @param tableIndex 表名
     */
    public static void deletePkgListFromTable(Context context, List<String> pkgNameList,
                                              String tableIndex) {
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface deletePkgListFromTable 111 is called");
                }
                getAutoLaunchManager(context).deletePkgListFromTable(pkgNameList, tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface deletePkgListFromTable 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface deletePkgListFromTable 000 failed framework"
                        + " version error or manager is null");
            }
        }
    }

    /**
     * 把整表数据清除
     * @param context 上下文
     * @param tableIndex 表名
     */
    public static void clearTable(Context context, String tableIndex) {
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface clearTable 111 is called");
                }
                getAutoLaunchManager(context).clearTable(tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface clearTable 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface clearTable 000 failed framework version "
                        + "error or manager is null");
            }
        }
    }

    /**
     * 通过该接口，读取表中的包名数据信息。
     * @param context 上下文
     * @param tableIndex 表名
     * @return 返回列表名中对应的数据列表
     */
    public static List<String> getAllPkgNamesFromTable(Context context, String tableIndex) {
        List<String> pkgNameList = null;
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllPkgNamesFromTable 111"
                            + " is called");
                }
                pkgNameList = getAutoLaunchManager(context).getAllPkgNamesFromTable(tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllPkgNamesFromTable 222"
                            + " is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getAllPkgNamesFromTable 000 failed"
                        + " framework version error or manager is null");
            }
        }
        return pkgNameList;
    }

    /**
     * 读取表对应的默认配置
     * @param context 上下文
     * @param tableIndex 表名
     * @return 默认配置列表
     */
    public static List<String> getAllPkgNamesFromDefaultXML(Context context, String tableIndex) {
        List<String> pkgNameList = null;
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllPkgNamesFromDefaultXML"
                            + " 111 is called");
                }
                pkgNameList = getAutoLaunchManager(context).getAllPkgNamesFromDefaultXML(tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllPkgNamesFromDefaultXML"
                            + " 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getAllPkgNamesFromDefaultXML"
                        + " 000 failed framework version error or manager is null");
            }
        }
        return pkgNameList;
    }

    /**
     * 通过该接口，判定包名信息是否存在于某个列表中
     * @param context 上下文
     * @param pkgName 包名
     * @param tableIndex 表名
     * @return 查询在列表中是否有该包名
     */
    public static boolean isInTable(Context context, String pkgName, String tableIndex) {
        boolean isIn = false;
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isInTable 111 is called");
                }
                isIn = getAutoLaunchManager(context).isInTable(pkgName, tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isInTable 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface isInTable 000 failed framework version "
                        + "error or manager is null");
            }
        }
        return isIn;
    }

    /**
     * 通过该接口，判定自启动数据是否可用
     * @param context 上下文
     * @return true:自启动数据执行相关的数据操作是可以执行的 false：不能执行相关操作
     */
    public static boolean isDataEnable(Context context) {
        boolean isEnable = false;
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isDataEnable 111 is called");
                }
                isEnable = getAutoLaunchManager(context).isDataEnable();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isDataEnable 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface isDataEnable 000 failed framework version "
                        + "error or manager is null");
            }
        }
        return isEnable;
    }

    /**
     * 判定该包名是否有自启动动作
     * @param context 上下文
     * @param pkgName 包名
     * @return 是否有自启动动作
     */
    public static boolean isPackageHasAutoLaunchAction(Context context, String pkgName) {
        boolean isHas = false;
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isPackageHasAutoLaunchAction 111"
                            + " is called");
                }
                isHas = getAutoLaunchManager(context).isPackageHasAutoLaunchAction(pkgName);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isPackageHasAutoLaunchAction 222"
                            + " is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface isPackageHasAutoLaunchAction 000 failed "
                        + "framework version error or manager is null");
            }
        }
        return isHas;
    }

    /**
     * 恢复各表的默认XML配置数据
     * @param context 上下文
     */
    public static void resetToDefaultXMLData(Context context) {
        if (verifyFramework(context, 1) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface resetToDefaultXMLData 111 is called");
                }
                getAutoLaunchManager(context).resetToDefaultXMLData();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface resetToDefaultXMLData 222 is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface resetToDefaultXMLData 000 failed "
                        + "framework version error or manager is null");
            }
        }
    }

    /**
     * 获取IAutoLaunchManager实例
     * @param context 上下文
     * @return 如果框架版本对应上，则获取，否则返回null
     */
    public static IAutoLaunchManager getAutoLaunchManager(Context context) {
        IAutoLaunchManager autoLaunchManager = null;
        if (getAutoRunFrameworkVersion(context) < 0) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getAutoLaunchManager 000 not autorun framwork");
            }
        } else {
            // Binding here goes through ServiceManager even on the older path, where the version
            // came from getSystemService.
            if (sAutoLaunchManager == null) {
                IBinder autoLaunch = ServiceManager.getService("AutoLaunch");
                if (autoLaunch == null) {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface getAutoLaunchManager 111"
                                + " autoLaunch not valid");
                    }
                    return autoLaunchManager;
                }
                try {
                    sAutoLaunchManager = IAutoLaunchManager.Stub.asInterface(autoLaunch);
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface getAutoLaunchManager 222"
                                + " created success sAutoLaunchManager=" + sAutoLaunchManager);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface getAutoLaunchManager 333"
                                + " created falied,e=" + e);
                    }
                    return autoLaunchManager;
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAutoLaunchManager 444"
                            + " autoLaunch existed  sAutoLaunchManager=" + sAutoLaunchManager);
                }
            }
            autoLaunchManager = sAutoLaunchManager;
        }
        return autoLaunchManager;
    }

    /**
     * 统计被禁止唤醒且仍已安装的包个数
     * @param context 上下文
     * @return 被禁止唤醒的已安装包个数
     */
    public static int getAllWakeupBlockedPkgCount(Context context) {
        int counts = 0;
        List<ApplicationInfo> apps = AutoRunUtil.getAllWakeupBlockedPkgInfo(context);
        if (apps != null && apps.size() > 0) {
            PackageManager pm = context.getPackageManager();
            for (ApplicationInfo app : apps) {
                if (checkApkExist(pm, app.packageName)) {
                    counts++;
                }
            }
        }
        return counts;
    }

    /**
     * 获取所有被禁止唤醒的包名信息
     * @param context 上下文
     * @return 被禁止唤醒的所有包名的信息
     */
    public static List<ApplicationInfo> getAllWakeupBlockedPkgInfo(Context context) {
        List<ApplicationInfo> apps = null;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllWakeupBlockedPkgInfo 111"
                            + " is called");
                }
                apps = getAutoLaunchManager(context).getAllWakeupBlockedPkgInfo();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllWakeupBlockedPkgInfo 222"
                            + " faild");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getAllWakeupBlockedPkgInfo 000 failed "
                        + "framework version error or manager is null");
            }
        }
        return apps;
    }

    /**
     * 获取唤醒该包名被拦截的调用方包名信息
     * @param context 上下文
     * @param pkgName 包名
     * @return 调用方包名信息
     */
    public static List<ApplicationInfo> getAppWakeupBlockedCallerPkgInfo(Context context, String pkgName) {
        List<ApplicationInfo> apps = null;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAppWakeupBlockedCallerPkgInfo 111"
                            + " is called");
                }
                apps = getAutoLaunchManager(context).getAppWakeupBlockedCallerPkgInfo(pkgName);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAppWakeupBlockedCallerPkgInfo 222"
                            + " is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getAppWakeupBlockedCallerPkgInfo 000 "
                        + "failed framework version error or manager is null");
            }
        }
        return apps;
    }

    /**
     * 设置应用被唤醒的禁止状态
     * @param context 上下文
     * @param pkgName 包名
     * @param startupType 唤醒的类型
     * @param state 唤醒的状态 0 允许，1禁止
     */
    public static void setAppWakeupBlocked(Context context, String pkgName,
                                           String callerPkgName, String intentOrAction, int startupType, int state) {
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAppWakeupBlocked 111 is called");
                }
                getAutoLaunchManager(context).setAppWakeupBlocked
                        (pkgName, callerPkgName, intentOrAction, startupType, state);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setAppWakeupBlocked 222 is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface setAppWakeupBlocked 000 failed framework"
                        + " version error or manager is null");
            }
        }
    }

    /**
     * 获取被禁止或允许唤醒的状态
     * @param context 上下文
     * @param pkgName 包名
     * @param startupType 唤醒的类型
     * @return 0 允许 1禁止    -2 查询失败
     */
    public static int isAppWakeupBlocked(Context context, String pkgName,
                                         String callerPkgName, String intentOrAction, int startupType) {
        // Starting at -2 keeps a failed query apart from 0 and 1. Callers that compare with == 1
        // treat -2 as not blocked, while callers that compare with != 0 or != 1 treat it as
        // needing a write.
        int isBlocked = -2;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isAppWakeupBlocked 111 is called");
                }
                isBlocked = getAutoLaunchManager(context).
                        isAppWakeupBlocked(pkgName, callerPkgName, intentOrAction, startupType);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isAppWakeupBlocked 222 is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface isAppWakeupBlocked 000 failed framework"
                        + " version error or manager is null");
            }
        }
        return isBlocked;
    }

    /**
     * 获取唤醒表中指定时间段内的记录
     * @param tableIndex 唤醒表名
     * @return 拦截记录
     */
    public static List<AutoLaunchWakeupItem> getAllItemFromWakeupTable
            (Context context, String tableIndex, long startTimeInMillis, long endTimeInMillis) {
        // The time bounds are forwarded unchanged; the result is null on failure.
        List<AutoLaunchWakeupItem> items = null;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllItemFromWakeupTable 111"
                            + " is called");
                }
                items = getAutoLaunchManager(context).getAllItemFromWakeupTable
                        (tableIndex, startTimeInMillis, endTimeInMillis);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getAllItemFromWakeupTable 222"
                            + " is called");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getAllItemFromWakeupTable 000"
                        + " failed framework version error or manager is null");
            }
        }

        return items;
    }

    /**
     * 从唤醒表中移除对应的项目
     * @param tableIndex  唤醒表名
     * @param parm  WAKEUP_PARM_TYPE_PKG, WAKEUP_PARM_TYPE_CALLER or WAKEUP_PARM_TYPE_LOG
     * @param pkgNameList 包名列表
     * @param minTimeInMillis 传给框架的时间参数
     */
    public static void deletePkgListFromWakeupTable(Context context, String tableIndex,
                                                    int parm, List<String> pkgNameList, long minTimeInMillis) {
        // The sync routines call this with WAKEUP_PARM_TYPE_PKG and -1 as minTimeInMillis.
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface deletePkgListFromWakeupTable 111"
                            + " is called");
                }
                getAutoLaunchManager(context).deletePkgListFromWakeupTable
                        (tableIndex, parm, pkgNameList, minTimeInMillis);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface deletePkgListFromWakeupTable 222"
                            + " is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface deletePkgListFromWakeupTable 000"
                        + " failed framework version error or manager is null");
            }
        }
    }

    /**
     * 判断是否需要log
     */
    public static boolean isAutoLaunchLogEnable(Context context) {
        // The flag is read only once. A framework failure at that moment caches the disabled state
        // for the life of the process, because later calls never query again.
        if (AUTO_LAUNCH_LOG_STATE == STATE_INITIAL) {
            if (AutoRunUtil.isInFlagTable(context, AutoRunUtil.FLAG_AUTO_LAUNCH_LOG_ENABLE)) {
                AUTO_LAUNCH_LOG_STATE = STATE_ENABLE;
            } else {
                AUTO_LAUNCH_LOG_STATE = STATE_DISABLE;
            }
        }
        return AUTO_LAUNCH_LOG_STATE == STATE_ENABLE;
    }

    /**
     * 通过检査框架禁止接口，判断是否应该执行该广播或服务
     * @param context 上下文
     * @param callee 被唤醒的APP
     * @param caller 发起执行动作的APP
     * @param intentOrAction 执行的动作及服务或广播
     * @param startupType 执行方式，是服务或广播
     * @return 框架返回的结果，失败时为false
     */
    public static boolean checkAppWakeup(Context context, ApplicationInfo callee,
                                            ApplicationInfo caller, String intentOrAction, int startupType) {
        // Returns the framework's answer for this callee, caller, action and type, or false on any
        // failure.
        boolean isWakeupBlocked = false;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface checkAppWakeup 111 is called");
                }
                isWakeupBlocked = getAutoLaunchManager(context).checkAppWakeup(callee, caller,
                        intentOrAction, startupType);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface checkAppWakeup 222 is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface checkAppWakeup 000 failed framework"
                        + " version error or manager is null");
            }
        }
        return isWakeupBlocked;
    }

    /**
     * 判断存储标志是否存在
     * @param key 对应标记
     * @return true:存在，false:不存在
     */
    public static boolean isInFlagTable(Context context, String key) {
        // Used by isAutoLaunchLogEnable and by the first-run check of the sync. False on failure,
        // which the sync reads the same as a missing flag.
        boolean isInFlagTable = false;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isInFlagTable 111 is called");
                }
                isInFlagTable =getAutoLaunchManager(context).isInFlagTable(key);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isInFlagTable 222 is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface isInFlagTable 000 failed framework"
                        + " version error or manager is null");
            }
        }
        return isInFlagTable;
    }

    /**
     * 通过访问框架设置标志
     * @param key 对应标记
     * @param isInFlagTable boolean值
     */
    public static void setFlagTable(Context context, String key, boolean isInFlagTable) {
        // The boolean is forwarded as given. setForceUpdateId and the first-run step pass true.
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setFlagTable 111 is called");
                }
                getAutoLaunchManager(context).setFlagTable(key, isInFlagTable);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface setFlagTable 222 is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface setFlagTable 000 failed framework version"
                        + " error or manager is null");
            }
        }
    }

    /**
     * 查询数据库的某个表单中的个数
     * @param context 上下文
     * @param tableIndex 对应表
     * @return 个数
     */
    public static int getCount(Context context, String tableIndex) {
        // Starting at -1 keeps a failure apart from an empty table's count of 0.
        int count = -1;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            try {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getCount 111 is called");
                }
                count = getAutoLaunchManager(context).getCount(tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface getCount 222 is failed");
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCount 000 failed framework version"
                        + " error or manager is null");
            }
        }
        return count;
    }

    /**
     * 判断是否被自启动管控
     * @param context 上下文
     * @param pkgName 包名
     * @return true:管控中，false:未受管控
     */
    public static boolean isAutoLaunchCtrlPkg(Context context, String pkgName) {
        // Requires version 3, and a null package name returns false before any call. The manager
        // is called directly rather than through the wrappers, so any remote exception goes to the
        // outer catch and returns false. Example: an installed non-system app that is not in the
        // hide-open table is controlled, while a system app in the same position is controlled
        // only if it is also in TABLE_BLACK_LIST.
        boolean isCtrlPkg = false;
        try {
            if(pkgName == null) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isAutoLaunchCtrlPkg 000 false"
                            + " pkgName == null");
                }
            } else if (verifyFramework(context, 3) && getAutoLaunchManager(context) != null) {
                // When the framework reports its data as not enabled, no package counts as
                // controlled.
                if (!getAutoLaunchManager(context).isDataEnable()) {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface isAutoLaunchCtrlPkg 222"
                                + " false isDataEnable false");
                    }
                } else if (!getAutoLaunchManager(context).
                        isInTable(pkgName, AutoRunUtil.TABLE_AUTO_LAUNCH_HIDE_OPEN) &&
                        (getAutoLaunchManager(context).
                                isInTable(pkgName, AutoRunUtil.TABLE_BLACK_LIST) ||
                                !AutoRunUtil.isSystemAppPkg(context, pkgName))) {//系统应用仅在黑名单中时受管控
                    isCtrlPkg = true;
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface isAutoLaunchCtrlPkg 444" +
                                " true pkgName=" + pkgName);
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface isAutoLaunchCtrlPkg 333" +
                                " false not crl or system app,pkgName=" + pkgName);
                    }
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface isAutoLaunchCtrlPkg 111 false framework"
                            + " version error or manager is null");
                }
            }
        } catch(Exception e){
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface isAutoLaunchCtrlPkg 555" +
                        " false exception e=" + e);
            }
        }
        return isCtrlPkg;
    }

    /**
     * 获取包名的默认自启动值
     * @param context 上下文
     * @param pkgName 包名
     * @return -1: 在禁止自启表中 1 已安装 2 默认白名单 -2 其他 0 异常
     */
    public static int getDefaultAutoLaunchValue(Context context, String pkgName) {
        // Checks in a fixed order and stops at the first match: the disabled table gives -1,
        // installed gives 1, the white list gives 2, anything else -2. Example: an installed
        // package that is also in the white list returns 1, because installation is tested first.
        // There is no version check, so a null manager throws inside the try and the method
        // returns 0.
        int value = 0;
        try {
            if (getAutoLaunchManager(context).isInTable(pkgName, TABLE_DISABLED_AUTO_LAUNCH)) {
                value = -1;
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface defaultAutoLaunchValue 000" +
                            " -1 ,pkgName=" + pkgName);
                }
            } else if (isInstalledPkg(context, pkgName)) {
                value = 1;
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface defaultAutoLaunchValue 111" +
                            " 1 installed,pkgName=" + pkgName);
                }
            } else if (getAutoLaunchManager(context).isInTable(pkgName, TABLE_WHITE_LIST)) {
                value = 2;
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface defaultAutoLaunchValue 111" +
                            " 2 whitelist,pkgName=" + pkgName);
                }
            } else {
                value = -2;
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface defaultAutoLaunchValue 222" +
                            " -2 pkgName=" + pkgName);
                }
            }
        } catch (Exception e) {
            value = 0;
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface defaultAutoLaunchValue 0" +
                        " false exception e=" + e);
            }
        }
        return value;
    }

    /**
     * 获取数据库中配置的自启管控动作
     * @param context 上下文
     * @param filterStr 过滤列表，即不在该列表中
     * @return 满足条件的配置
     */
    public static ArrayList<String> getCustomizeAction(Context context, String filterStr) {
        // Queries the provider's auto_launch_action path for the name column, leaving out names
        // listed in filterStr. It returns null when the version or manager check fails, but an
        // empty list when the query itself fails, because the list is created before the try.
        ArrayList<String> actionList = null;
        if(verifyFramework(context,2)&&getAutoLaunchManager(context)!=null) {
            actionList = new ArrayList<String>();
            Cursor packageCursor = null;
            String filter = null;
            try {
                if (filterStr != null) {
                    // filterStr must already be a quoted, comma-separated list such as 'a','b', as
                    // built by convertFilterPkgNameToStr. It is pasted into the selection, giving
                    // name not in ('a','b'). A null filterStr leaves the selection null, so every
                    // row comes back.
                    filter = CUSTOMIZE_NAME_KEY + " not in (" + filterStr + ")";
                }
                Uri uriQurey = Uri.parse("content://com.talletia.heartyservice.speedup.provider"
                        + "/auto_launch_action/");
                packageCursor = context.getContentResolver().query(uriQurey,
                        new String[] {CUSTOMIZE_NAME_KEY}, filter,
                        null, null);
                // A null cursor makes moveToNext throw; the catch then leaves the list empty.
                while (packageCursor.moveToNext()) {
                    String string = packageCursor.getString(packageCursor.getColumnIndex
                            (CUSTOMIZE_NAME_KEY));
                    actionList.add(string);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
            // Logged without the DEBUG guard. The size is 0 when the query failed.
            Log.d(TAG, "test debug autorun interface getCustomizeAction 222 is" +
                    " actionList.size=" + actionList.size());
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeAction 000 framework"
                        + " version error or manager is null");
            }
        }
        return actionList;
    }

    /**
     * 获取数据库中配置的服务名单
     * @param context 上下文
     * @param filterStr 过滤列表，即不在该列表中
     * @return 满足条件的配置
     */
    public static ArrayList<String> getCustomizeBlackService(Context context, String filterStr) {
        // Same shape as getCustomizeAction, against the black_service path.
        ArrayList<String> blackServiceList = null;
        if(verifyFramework(context,2)&&getAutoLaunchManager(context)!=null) {
            blackServiceList = new ArrayList<String>();
            Cursor packageCursor = null;
            String filter = null;
            try {
                if (filterStr != null) {
                    filter = CUSTOMIZE_NAME_KEY + " not in (" + filterStr + ")";
                }
                Uri uriQurey = Uri.parse("content://com.talletia.heartyservice.speedup.provider"
                        + "/black_service/");
                packageCursor = context.getContentResolver().query(uriQurey,
                        new String[] {CUSTOMIZE_NAME_KEY}, filter,
                        null, null);
                while (packageCursor.moveToNext()) {
                    String string = packageCursor.getString(packageCursor.getColumnIndex
                            (CUSTOMIZE_NAME_KEY));
                    blackServiceList.add(string);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
            Log.d(TAG, "test debug autorun interface getCustomizeBlackService 222 is" +
                    " blackServiceList.size=" + blackServiceList.size());
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeBlackService 000 framework"
                        + " version error or manager is null");
            }
        }
        return blackServiceList;
    }

    /**
     * 获取数据库中配置的flag
     * @param context 上下文
     * @param filterStr 过滤列表，即不在该列表中
     * @return 满足条件的配置
     */
    public static ArrayList<String> getCustomizeFlag(Context context, String filterStr) {
        // Same shape against the load_flag path. The sync passes null, so every configured flag is
        // returned and then added.
        ArrayList<String> loadFlagList = null;
        if(verifyFramework(context,2)&&getAutoLaunchManager(context)!=null) {
            loadFlagList = new ArrayList<String>();
            Cursor packageCursor = null;
            String filter = null;
            try {

                if (filterStr != null) {
                    filter = CUSTOMIZE_NAME_KEY + " not in (" + filterStr + ")";
                }
                Uri uriQurey = Uri.parse("content://com.talletia.heartyservice.speedup.provider"
                        + "/load_flag/");
                packageCursor = context.getContentResolver().query(uriQurey,
                        new String[] {CUSTOMIZE_NAME_KEY}, filter,
                        null, null);
                while (packageCursor.moveToNext()) {
                    String string = packageCursor.getString(packageCursor.getColumnIndex
                            (CUSTOMIZE_NAME_KEY));
                    loadFlagList.add(string);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
            Log.d(TAG, "test debug autorun interface getCustomizeFlag 222 is" +
                    " loadFlagList.size=" + loadFlagList.size());
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeFlag 000 framework"
                        + " version error or manager is null");
            }
        }
        return loadFlagList;
    }

    /**
     * 获取数据库中配置的自启动名单
     * @param context 上下文
     * @param status 自启动状态
     * @param filterStr 过滤列表，即不在该列表中
     * @return 满足条件的配置
     */
    public static ArrayList<String> getCustomizeAutoRunList
            (Context context, int status, String filterStr) {
        // Passes the status number and filterStr as selection arguments with no selection clause
        // and no projection, so the provider at self_start_status decides how to apply them.
        // Results are read from the pkg_name column. The sync asks for status 1 for the white list
        // and status 3 for hide-open.
        ArrayList<String> autoRunList = null;
        if(verifyFramework(context,2)&&getAutoLaunchManager(context)!=null) {
            autoRunList = new ArrayList<String>();
            Cursor packageCursor = null;
            try {
                Integer integer = status;
                // Example: status 1 with filter 'x','a' sends the two arguments 1 and 'x','a' as
                // strings.
                String[] arrays = {integer.toString(),filterStr};
                Uri uriQurey = Uri.parse("content://com.talletia.heartyservice.speedup.provider"
                        + "/self_start_status/");
                // A null cursor makes moveToNext throw; the list then stays empty and the count is
                // never logged.
                packageCursor = context.getContentResolver().query(uriQurey,
                        null, null, arrays,
                        null);
                while (packageCursor.moveToNext()) {
                    String string = packageCursor.getString(packageCursor.getColumnIndex
                            (CUSTOMIZE_PKG_NAME_KEY));
                    autoRunList.add(string);
                }
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunList 555"
                        + " +++  is cursor.getCount()="+packageCursor.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunWhiteList 000"
                        + " framework version error or manager is null");
            }
        }
        return autoRunList;
    }

    /**
     * 获取数据库中配置的系统应用禁止自启名单
     * @param context 上下文
     * @param systemAppList 带引号并以逗号分隔的系统应用包名
     * @return 满足条件的配置
     */
    public static ArrayList<String> getCustomizeAutoRunBlackList
    (Context context, String systemAppList) {
        // A null systemAppList returns null without querying. Otherwise the single quoted list is
        // the only selection argument for the systmapp_selfstart_blacklist path. The sync never
        // passes null here, since convertFilterPkgNameToStr returns 'null' for an empty list.
        ArrayList<String> autoRunList = null;
        if(systemAppList == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunBlackList 000"
                        + " systemAppList is null");
            }
        }else if(verifyFramework(context,2)&&getAutoLaunchManager(context)!=null) {
            autoRunList = new ArrayList<String>();
            Cursor packageCursor = null;
            try {
                String[] array = {systemAppList};
                Uri uriQurey = Uri.parse("content://com.talletia.heartyservice.speedup.provider"
                        + "/systmapp_selfstart_blacklist/");
                packageCursor = context.getContentResolver().query(uriQurey,
                        null, null, array,
                        null);
                while (packageCursor.moveToNext()) {
                    String string = packageCursor.getString(packageCursor.getColumnIndex
                            (CUSTOMIZE_PKG_NAME_KEY));
                    autoRunList.add(string);
                }
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunBlackList 222"
                        + " +++  is cursor.getCount()="+packageCursor.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunBlackList 111"
                        + " framework version error or manager is null");
            }
        }
        return autoRunList;
    }

    /**
     * 获取数据库中配置的被唤醒名单
     * @param context 上下文
     * @param status 唤醒状态
     * @param filterStr 过滤列表，即不在该列表中
     * @return 满足条件的配置
     */
    public static ArrayList<String> getCustomizeWakeupList
    (Context context, int status, String filterStr) {
        // Same as getCustomizeAutoRunList, against the xhhx_status path.
        ArrayList<String> autoRunList = null;
        if(verifyFramework(context,2)&&getAutoLaunchManager(context)!=null) {
            autoRunList = new ArrayList<String>();
            Cursor packageCursor = null;
            try {
                Integer integer = status;
                String[] arrays = {integer.toString(),filterStr};
                Uri uriQurey = Uri.parse("content://com.talletia.heartyservice.speedup.provider"
                        + "/xhhx_status/");
                packageCursor = context.getContentResolver().query(uriQurey,
                        null, null, arrays,
                        null);
                while (packageCursor.moveToNext()) {
                    String string = packageCursor.getString(packageCursor.getColumnIndex
                            (CUSTOMIZE_PKG_NAME_KEY));
                    autoRunList.add(string);
                }
                Log.d(TAG, "test debug autorun interface getCustomizeWakeupList 111"
                        + " +++  is cursor.getCount()="+packageCursor.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunWhiteList 000"
                        + " framework version error or manager is null");
            }
        }
        return autoRunList;
    }

    /**
     * 获取数据库中配置的系统应用禁止唤醒名单
     * @param context 上下文
     * @param systemAppList 带引号并以逗号分隔的系统应用包名
     * @return 满足条件的配置
     */
    public static ArrayList<String> getCustomizeWakeupBlackList
    (Context context, String systemAppList) {
        // Same as getCustomizeAutoRunBlackList, against the systmapp_xhhx_blacklist path.
        ArrayList<String> wakeUpBlackList = null;
        if(systemAppList == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeWakeupBlackList 000"
                        + " systemAppList is null");
            }
        }else if(verifyFramework(context,2)&&getAutoLaunchManager(context)!=null) {
            wakeUpBlackList = new ArrayList<String>();
            Cursor packageCursor = null;
            try {
                String[] array = {systemAppList};
                Uri uriQurey = Uri.parse("content://com.talletia.heartyservice.speedup.provider"
                        + "/systmapp_xhhx_blacklist/");
                packageCursor = context.getContentResolver().query(uriQurey,
                        null, null, array,
                        null);
                while (packageCursor.moveToNext()) {
                    String string = packageCursor.getString(packageCursor.getColumnIndex
                            (CUSTOMIZE_PKG_NAME_KEY));
                    wakeUpBlackList.add(string);
                }
                Log.d(TAG, "test debug autorun interface getCustomizeWakeupBlackList 222"
                        + " +++  is cursor.getCount()="+packageCursor.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeWakeupBlackList 111"
                        + " framework version error or manager is null");
            }
        }
        return wakeUpBlackList;
    }

    /**
     * 获取数据库中配置的自启动相关数据
     * @param context 上下文
     * @return 满足条件的配置
     */
    public static AutoRunCusomizeInfo getCustomizeAutoRunAndWakeup(Context context) {
        // Reads every row of whitelist_lookup with a * path segment and sorts each package into
        // the auto-run and wakeup lists of one AutoRunCusomizeInfo. Each row is classified twice,
        // once by allow_self_start and once by xhhx, with the same status rules. It returns null
        // when the version or manager check fails, and a partly filled object if the query throws
        // partway through.
        AutoRunCusomizeInfo customizeInfo = null;
        if (verifyFramework(context, 2) && getAutoLaunchManager(context) != null) {
            int i=0;
            customizeInfo = new AutoRunCusomizeInfo();
            Cursor packageCursor = null;
            try {
                Uri uriQurey = Uri.withAppendedPath(Uri.parse
                        ("content://com.talletia.heartyservice.speedup.provider" + "/whitelist_lookup/"),"*");
                packageCursor = context.getContentResolver().query(uriQurey,
                        new String[]{PKG_NAME_KEY,ALLOW_SELF_START_KEY, XHHX_KEY}, null,
                        null, null);
                while (packageCursor.moveToNext()) {
                    String pkgName = packageCursor.getString
                            (packageCursor.getColumnIndex(PKG_NAME_KEY));
                    int allowSelfStart = packageCursor.getInt
                            (packageCursor.getColumnIndex(ALLOW_SELF_START_KEY));
                    int xhhx = packageCursor.getInt
                            (packageCursor.getColumnIndex(XHHX_KEY));
                    // isSystemAppPkg asks PackageManager for every row, so a package that is not
                    // installed counts as non-system.
                    boolean isSystemApp = AutoRunUtil.isSystemAppPkg(context, pkgName);
                    switch (allowSelfStart) {
                        case STATUS_SHOW_CLOSE:
                            if (isSystemApp) {
                                customizeInfo.autoRunBlackList.add(pkgName);
                            }
                            break;
                        // Example: a system app with status 1 lands in both the black list and the
                        // white list, while a non-system app with status 1 lands only in the white
                        // list. Status 0 adds only system apps, and only to the black list.
                        case STATUS_SHOW_OPEN:
                            if (isSystemApp) {
                                customizeInfo.autoRunBlackList.add(pkgName);
                            }
                            customizeInfo.autoRunWhiteList.add(pkgName);
                            break;
                        case STATUS_HIDE_CLOSE:
                            customizeInfo.autoRunHideCtrlList.add(pkgName);
                            break;
                        case STATUS_HIDE_OPEN:
                            customizeInfo.autoRunHideOpenList.add(pkgName);
                            break;
                        // Values outside 0 to 3 leave the package out of every auto-run list.
                        default:
                            break;
                    }
                    switch (xhhx) {
                        case STATUS_SHOW_CLOSE:
                            if (isSystemApp) {
                                customizeInfo.wakeupBlackList.add(pkgName);
                            }
                            break;
                        case STATUS_SHOW_OPEN:
                            if (isSystemApp) {
                                customizeInfo.wakeupBlackList.add(pkgName);
                            }
                            customizeInfo.wakeupWhiteList.add(pkgName);
                            break;
                        case STATUS_HIDE_CLOSE:
                            customizeInfo.wakeupHideCtrlList.add(pkgName);
                            break;
                        case STATUS_HIDE_OPEN:
                            customizeInfo.wakeupHideOpenList.add(pkgName);
                            break;
                        default:
                            break;
                    }
                    i++;
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface getCustomizeAutoRunAndWakeup"
                                + " 111---,pkgName =" + pkgName
                                + ",allow_self_start=" + allowSelfStart
                                + ",xhhx=" + xhhx
                                + ",isSystemAppPkg=" + isSystemApp
                                + " is added i=" + i);
                    }
                }
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunAndWakeup"
                        + " 222 +++  is cursor.getCount()="+packageCursor.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (packageCursor != null) {
                    packageCursor.close();
                }
            }
            Log.d(TAG, "test debug autorun interface getCustomizeAutoRunAndWakeup 333 " +
                    " end is i=" + i);
        }else {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface getCustomizeAutoRunAndWakeup 000"
                        + " framework version error or manager is null");
            }
        }
        return customizeInfo;
    }

    /**
     * 判断pkg是否为系统应用,true是，false不是
     * @param context 上下文
     * @param pkg  包名
     * @return true是，false不是
     */
    public static boolean isSystemAppPkg(Context context, String pkg) {
        // True when either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set, so an updated
        // preinstalled app still counts. A package that is not found makes getApplicationInfo
        // throw, and the result stays false.
        boolean isSystemPkg = false;
        try {
            ApplicationInfo ainfo = context.getPackageManager().getApplicationInfo(pkg, 0);
            if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isSystemPkg = true;
            }
        } catch (Exception e) {
        }
        return isSystemPkg;
    }

    /**
     * 判断pkg是否存在系统中，true是，false不是
     * @param context 上下文
     * @param pkg  包名
     * @return true是，false不是
     */
    public static boolean isInstalledPkg(Context context, String pkg) {
        // Any exception from getApplicationInfo, including NameNotFoundException for an absent
        // package, gives false. GET_META_DATA only changes what is loaded, and the returned info
        // is discarded.
        boolean isInstalled = false;
        try {
            context.getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA);
            isInstalled = true;
        } catch (Exception e) {
        }
        return isInstalled;
    }

    /**
     * 查看包名是否在系统中有安装
     *
     * @param pm PackageManager
     * @param packageName 包名
     * @return 存在返回true，不存在返回false
     */
    private static boolean checkApkExist(PackageManager pm, String packageName) {
        // An empty or null name returns false at once. Otherwise the result is true only when
        // getPackageInfo returns an object; a lookup exception leaves packageInfo null, so the
        // method returns false.
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName,
                        0);
            } catch (Exception e) {
                try {
                    Log.i(TAG, "getPackageInfo not found : " + packageName);
                } catch (Exception e1) {
                    return false;
                }
            }
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }




    /**
     * GET_UNINSTALLED_PACKAGES also lists packages that were removed with their data kept, so such
     * apps can appear here. A package counts as system if either system flag bit is set, and any
     * package in filterList is skipped.
     */
    public static List<String> getSystemAppPkgNamesList(Context context, List<String> filterList) {
        List<String> systemList = new ArrayList<>();
        List<ApplicationInfo> packageList = context.getPackageManager()
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo pkgInfo : packageList) {
            //过滤系统app
            if ((pkgInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
                    && !isFilterPkgName(filterList, pkgInfo.packageName)) {
                systemList.add(pkgInfo.packageName);
            }
        }
        return systemList;
    }
    /**
     * Result holder for mergeList: addList holds what the target table lacks, and deleteList holds
     * what it has but should not. The sync reuses one instance for every table, so its lists
     * describe only the last merge.
     */
    private static class MergeInfo {
        List<String> addList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();
        /**
         * isNewAdd and isNewDelete report whether the last merge found anything in each direction.
         */
        boolean isNewAdd(){
            return isListValid(addList);
        }
        boolean isNewDelete(){
            return isListValid(deleteList);
        }
        void clear(){
            addList.clear();
            deleteList.clear();
        }
    }

    /**
     * 两个list比较，得出新增项和删除项
     * @param src
     * @param dst
     * @param result
     *
     */
    private static void mergeList(List<String> src,
                                  List<String> dst,
                                  MergeInfo result) {
        if(result==null){
            result = new MergeInfo();
        }else {
            // Clearing resets both lists before reuse, so leftovers from the previous table do not
            // leak into this diff.
            result.clear();
        }
        if(!isListValid(src)){
            if(DEBUG) {
                Log.d(TAG, "LogStringList mergeList 000 src is invalid");
            }
        } else if(!isListValid(dst)){
            // No copy is made, so later changes to result.addList also change src, which is the
            // merged list built by the four-argument overload.
            result.addList = src;
            if(DEBUG) {
                Log.d(TAG, "LogStringList mergeList 111 dst is invalid");
            }
        } else {
            //获取更新比对数据中新增项
            for (String pkg : src) {
                if (!dst.contains(pkg)) {
                    result.addList.add(pkg);
                }
            }

            //获取更新比对数据中删除项
            for (String pkg : dst) {
                if (!src.contains(pkg)) {
                    result.deleteList.add(pkg);
                }
            }
        }
    }
    /**
     * 合并src1和src2后与dst比较，得出新增项和删除项
     * @param src1
     * @param src2
     * @param dst
     * @param result
     *
     */
    private static void mergeList(List<String> src1,
                                  List<String> src2,
                                  List<String> dst,
                                  MergeInfo result) {
        // Builds the desired set as src1 followed by the src2 items not already present, then
        // diffs it against dst. Example: src1 [a,b] and src2 [b,c] give [a,b,c]. Duplicates inside
        // src1 are kept, since only src2 items are checked.
        List<String> src = new ArrayList<String>();
        if(isListValid(src1)){
            for(String pkg:src1){
                src.add(pkg);
            }
        }
        if(isListValid(src2)){
            for(String pkg:src2){
                if(!src.contains(pkg)){
                    src.add(pkg);
                }
            }
        }
        mergeList(src,dst,result);

    }

    /**
     * 数据库灌入数据
     * @param defaultXml
     * @param strDb
     * @param dstDb
     * @param merResult
     * @param dstTable
     */
    private static void mergeTable(Context context, List<String>defaultXml,
                                   List<String> strDb,
                                   List<String>dstDb,
                                   MergeInfo merResult,
                                   String dstTable){
        // Makes dstTable match the union of the default XML list and the provider list, sending
        // additions with addPkgListToTable and removals with deletePkgListFromTable. Example:
        // default [a], provider [b] and table [a,c] lead to adding b and deleting c. The diff
        // stays in merResult, so callers can act on the additions afterwards.
        mergeList(defaultXml,strDb,dstDb,merResult);
        if(isListValid(merResult.addList)){
            addPkgListToTable(context,merResult.addList,dstTable);
            if(DEBUG) {
                Log.d(TAG, "LogStringList mergeTable 000 addList.size()"+merResult.addList.size()
                        +",table ="+dstTable);
            }
        }
        if(isListValid(merResult.deleteList)){
            deletePkgListFromTable(context,merResult.deleteList,dstTable);
            if(DEBUG) {
                Log.d(TAG, "LogStringList mergeTable 111 deleteList.size()"
                        +merResult.deleteList.size()+",table ="+dstTable);
            }
        }
    }

    /**
     *
     * @param src
     * @param sub
     * @return in src,but not in sub
     */
    public static List<String> subList(List<String>src, List<String>sub){
        // Returns the src items not contained in sub, keeping their order. Example: src [a,b,c]
        // and sub [b] give [a,c]. An empty or null src gives a new empty list, and an empty or
        // null sub returns the same src instance.
        if(!isListValid(src)){
            return new ArrayList<>();
        } else if(!isListValid(sub)){
            return src;
        } else {
            List<String> temp = new ArrayList<>();
            for(String s:src){
                if(!sub.contains(s)){
                    temp.add(s);
                }
            }
            return temp;
        }
    }

    /**
     *@param list
     * @return 将列表内数据转换为字符串
     */
    private static String convertFilterPkgNameToStr(List<String> list) {
        // Wraps each item in single quotes and joins them with commas for use inside an SQL not in
        // (...) list, so [a,b] becomes 'a','b'. A null or empty list gives 'null', which keeps the
        // parenthesised list from being empty.
        String filter = "'null'";
        boolean isFirst = true;
        if (list != null) {
            for (String item : list) {
                if (isFirst) {
                    filter = "'" + item + "'";
                    isFirst = false;
                } else {
                    filter += ",'" + item + "'";
                }
            }
        }
        return filter;
    }

    /**
     *@param list
     * @return 将列表内数据转换为字符串
     */
    private static String convertFilterPkgNameToDefaultStr(List<String> list) {
        // Joins items with bare commas, so [a,b] becomes a,b, for use as a URI path segment in
        // forceUpdateToSystem. A null or empty list gives an empty string.
        String filter = "";
        boolean isFirst = true;
        if (list != null) {
            for (String item : list) {
                if (isFirst) {
                    filter = item ;
                    isFirst = false;
                } else {
                    filter += "," + item;
                }
            }
        }
        return filter;
    }

    /**
     * Builds a fresh list of four fixed package names on each call. The sync leaves them out of
     * the provider white-list and hide-open queries and out of the system app list.
     */
    private static List<String> getGmsFilterPkgList(Context context) {
        List<String> list = new ArrayList<>();
        String[] filterPkg = {
                "com.google.android.gms",
                "com.google.android.gsf",
                "com.google.android.gsf.login",
                "com.google.android.tts"};
        for (String str : filterPkg) {
            list.add(str);
        }
        return list;
    }

    /**
     * A null list filters nothing.
     */
    private static boolean isFilterPkgName(List<String> list, String pkgName) {
        if (list != null) {
            return list.contains(pkgName);
        }
        return false;
    }

    /**
     * Null and empty count the same, which is how every guard in this class decides whether to
     * make a table call.
     */
    public static boolean isListValid(List<String> list) {
        return list != null && list.size() > 0;
    }
    /**
     * 更新自启动相关数据
     * @param context 上下文
     */
    public static void updateAutoRunAndWakeUpToSystem(Context context,
                                                      AutoRunChangedInfo autoRunChangedInfo) {
        // The version is read once here and reused for the version 2 and version 3 branches below.
        int versionFramework = getAutoRunFrameworkVersion(context);
        if (versionFramework < 2 || getAutoLaunchManager(context) == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface updateAutoRunAndWakeUpToSystem 000"
                        + " framework version error or manager is null");
            }
        } else {
            if (!isDataEnable(context)) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface updateAutoRunAndWakeUpToSystem 111"
                            + " isDataEnable is not enable");
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface updateAutoRunAndWakeUpToSystem 222"
                            + " autoRunChangedInfo:" + autoRunChangedInfo);
                }
                if (autoRunChangedInfo != null && autoRunChangedInfo.isChanged()) {
                    // force open/close only until the force open flag has been set
                    boolean isForceClose = false;
                    boolean isForceOpenWakeUp = false;
                    // The flag is written before any forced step runs. A run that stops partway
                    // therefore does not arm the forced steps again on the next run.
                    if(isInFlagTable(context,FLAG_FORCE_OPEN)){
                        if(DEBUG){
                            Log.d(TAG, "LogStringList mergeTableTest 000 isInFlagTable true" );
                        }
                    }else {
                        if(DEBUG){
                            Log.d(TAG, "LogStringList mergeTableTest 111 isInFlagTable false" );
                        }
                        setFlagTable(context, AutoRunUtil.FLAG_FORCE_OPEN, true);
                            isForceClose = IS_FORCE_CLOSE_BLACKLIST;
                            isForceOpenWakeUp = IS_FORCE_OPEN_WAKEUP_WHITELIST;
                    }

                    String tableIndex;
                    ArrayList<String> customAction;
                    List<String> systemAppList;

                    String filterStr;
                    List<String>strDb;
                    List<String>currDb;

                    List<String> defaultXml ;

                    // A single MergeInfo is cleared and refilled by each mergeTable below.
                    MergeInfo merResult = new MergeInfo();

                    //auto launch action table
                    if(autoRunChangedInfo.isAutoLaunchActionChanged){
                        tableIndex = TABLE_AUTO_LAUNCH_ACTION;

                        // Action table: the desired contents are the default XML entries plus the
                        // provider entries not already in the default XML, since filterStr
                        // excludes those from the query.
                        defaultXml=getAllPkgNamesFromDefaultXML(context,tableIndex);
                        filterStr = convertFilterPkgNameToStr(defaultXml);
                        customAction = getCustomizeAction(context,filterStr);
                        strDb = customAction;
                        currDb = getAllPkgNamesFromTable(context,tableIndex);
                        mergeTable(context,defaultXml,strDb,currDb,merResult,tableIndex);
                        if(DEBUG) {
                            LogStringList("mergeTableTest 000 tableIndex="+tableIndex+",strDb=",strDb);
                            LogStringList("mergeTableTest 111 tableIndex="+tableIndex+",defaultXML=",defaultXml);
                            LogStringList("mergeTableTest 222 tableIndex="+tableIndex+",currDb=",currDb);

                            LogStringList("mergeTableTest 333 tableIndex="+tableIndex+",addList",merResult.addList);
                            LogStringList("mergeTableTest 444 tableIndex="+tableIndex+",deleteList",merResult.deleteList);
                            Log.d(TAG,"LogStringList 555 tableIndex="+tableIndex+",filterStr=" + filterStr);
                        }
                    }
                    // load flag table
                    if(autoRunChangedInfo.isLoadFlagChanged){
                        // Load flags are only added, never diffed, so entries removed from the
                        // provider stay in TABLE_LOAD_FLAG.
                        ArrayList<String> customFlagList =
                                getCustomizeFlag(context,null);
                        if(isListValid(customFlagList)) {
                            addPkgListToTable(context, customFlagList, TABLE_LOAD_FLAG);
                        }
                        if(DEBUG) {
                            LogStringList("flagList",customFlagList);
                        }
                    }
                    //black service table
                    if(autoRunChangedInfo.isBlackServiceChanged) {
                        tableIndex = TABLE_BLACKLIST_SERVICE;

                        // Same merge as the action table, against the black_service table.
                        defaultXml=getAllPkgNamesFromDefaultXML(context,tableIndex);
                        filterStr = convertFilterPkgNameToStr(defaultXml);
                        ArrayList<String> customBlackServiceList =
                                getCustomizeBlackService(context,filterStr);
                        strDb = customBlackServiceList;
                        currDb = getAllPkgNamesFromTable(context,tableIndex);
                        mergeTable(context,defaultXml,strDb,currDb,merResult,tableIndex);
                        if(DEBUG) {
                            LogStringList("mergeTableTest 000 tableIndex="+tableIndex+",strDb=",strDb);
                            LogStringList("mergeTableTest 111 tableIndex="+tableIndex+",defaultXML=",defaultXml);
                            LogStringList("mergeTableTest 222 tableIndex="+tableIndex+",currDb=",currDb);

                            LogStringList("mergeTableTest 333 tableIndex="+tableIndex+",addList",merResult.addList);
                            LogStringList("mergeTableTest 444 tableIndex="+tableIndex+",deleteList",merResult.deleteList);
                            Log.d(TAG,"LogStringList 555 tableIndex="+tableIndex+",filterStr=" + filterStr);
                        }
                    }

                    // appinfo table
                    if(autoRunChangedInfo.isAppInfoChanged) {
                        // gms about list
                        List<String> filterList = getGmsFilterPkgList(context);
                        // The four fixed names are quoted once and put in front of each white-list
                        // and hide-open filter, so those packages never come from the provider.
                        // They can still come from the default XML.
                        String gmsFilterStr = convertFilterPkgNameToStr(filterList);
                        // system app list
                        systemAppList = getSystemAppPkgNamesList(context, filterList);
                        //whitelist

                        tableIndex = TABLE_WHITE_LIST;

                        defaultXml = getAllPkgNamesFromDefaultXML(context, tableIndex);
                        filterStr = convertFilterPkgNameToStr(defaultXml);
                        // The combined filter has the form 'g1','g2','g3','g4','a','b', so it
                        // excludes both the fixed names and the default XML entries from the
                        // status 1 query.
                        strDb = getCustomizeAutoRunList(context, 1,
                                gmsFilterStr + "," + filterStr);
                        currDb = getAllPkgNamesFromTable(context,tableIndex);
                        mergeTable(context,defaultXml,strDb,currDb,merResult,tableIndex);
                        if (DEBUG) {
                            LogStringList("mergeTableTest 000 tableIndex="+tableIndex+",strDb=",strDb);
                            LogStringList("mergeTableTest 111 tableIndex="+tableIndex+",defaultXML=",defaultXml);
                            LogStringList("mergeTableTest 222 tableIndex="+tableIndex+",currDb=",currDb);

                            LogStringList("mergeTableTest 333 tableIndex="+tableIndex+",addList",merResult.addList);
                            LogStringList("mergeTableTest 444 tableIndex="+tableIndex+",deleteList",merResult.deleteList);
                            Log.d(TAG, "LogStringList 555 tableIndex=" + tableIndex + ",filterStr=" + filterStr);
                        }
                        // new whitelist entries (always including dtsxultra) are removed from the disabled table
                        if (!isListValid(merResult.addList)) {
                            merResult.addList = new ArrayList<>();
                        }
                        if (!merResult.addList.contains("com.dts.dtsxultra")) {
                            if (DEBUG) {
                                Log.d(TAG, "mergeTableTest 666 force open new autorun"
                                        + " autoRunWhiteList add for dtsxultra");
                            }
                            merResult.addList.add("com.dts.dtsxultra");
                        }
                        // Unlike the force-close step, this removal from
                        // TABLE_DISABLED_AUTO_LAUNCH runs on every sync, not only the first, and
                        // it always sends at least the one fixed name added just above.
                        if (isListValid(merResult.addList)) {
                            deletePkgListFromTable(context, merResult.addList,
                                    TABLE_DISABLED_AUTO_LAUNCH);
                            if (DEBUG) {
                                Log.d(TAG, "mergeTableTest 666 force open new autorun"
                                        + " autoRunWhiteList.size =" + merResult.addList);
                            }
                        }

                        //black list
                        tableIndex = TABLE_BLACK_LIST;
                        // Black-list desired contents: the default XML plus provider entries
                        // selected with the list of system apps outside the default XML as the
                        // query's only argument.
                        defaultXml = getAllPkgNamesFromDefaultXML(context, tableIndex);
                        // filter out xml list, then not change customize xml
                        List<String> customizeSystemAppList = subList(systemAppList,defaultXml);
                        filterStr = convertFilterPkgNameToStr(customizeSystemAppList);
                        strDb = getCustomizeAutoRunBlackList(context, filterStr);
                        currDb = getAllPkgNamesFromTable(context,tableIndex);
                        mergeTable(context,defaultXml,strDb,currDb,merResult,tableIndex);
                        if(DEBUG) {
                            LogStringList("mergeTableTest 000 tableIndex="+tableIndex+",strDb=",strDb);
                            LogStringList("mergeTableTest 111 tableIndex="+tableIndex+",defaultXML=",defaultXml);
                            LogStringList("mergeTableTest 222 tableIndex="+tableIndex+",currDb=",currDb);

                            LogStringList("mergeTableTest 333 tableIndex="+tableIndex+",addList",merResult.addList);
                            LogStringList("mergeTableTest 444 tableIndex="+tableIndex+",deleteList",merResult.deleteList);
                            Log.d(TAG,"LogStringList 555 tableIndex="+tableIndex+",filterStr=" + filterStr);
                        }

                        // force close new black list entries that are not in the white list
                        if(isForceClose) {
                            // merResult.addList here holds the black list's new entries, since the
                            // black-list merge was the last one run. Example: new entries [a,b,c]
                            // with a already in the white list leave [b,c]. b is kept only if it
                            // is installed and the framework reports an auto-launch action for it,
                            // and the kept packages are added to TABLE_DISABLED_AUTO_LAUNCH.
                            List<String> addList = merResult.addList;
                            if (!isListValid(addList)) {
                                addList = new ArrayList<>();
                            }
                            if (isListValid(addList) && isForceClose) {
                                // The white list is read back from the framework, so it reflects
                                // the white-list merge done a few steps earlier.
                                List<String> whileList = getAllPkgNamesFromTable(context,
                                        TABLE_WHITE_LIST);
                                List<String> forceCloseList = subList(addList, whileList);
                                List<String> realAddList = new ArrayList<>();
                                for (String packageName : forceCloseList) {
                                    if (isInstalledPkg(context, packageName)
                                            && isPackageHasAutoLaunchAction(context, packageName)) {
                                        realAddList.add(packageName);
                                    } else {
                                        if(DEBUG) {
                                            Log.d(TAG, "LogStringList "
                                                    + "666 force close tableIndex=" + tableIndex + ",pkg="
                                                    + packageName + " is not autoLaunch apk");
                                        }
                                    }
                                }
                                if (isListValid(realAddList)) {
                                    addPkgListToTable(context,
                                            realAddList, TABLE_DISABLED_AUTO_LAUNCH);
                                    if(DEBUG) {
                                        LogStringList("LogStringList 777 force close tableIndex=" + tableIndex
                                                + ",forceCloseBlackList=", realAddList);
                                    }
                                } else {
                                    if(DEBUG) {
                                        Log.d(TAG, "LogStringList 888 force close tableIndex=" +
                                                tableIndex
                                                + ",forceCloseBlackList.size()=0");
                                    }
                                }
                            }
                        }

                        // auto launch hide open
                        if (versionFramework >= 3) {
                            // Hide-open merge on version 3 and later. Any package newly added here
                            // is removed from TABLE_DISABLED_AUTO_LAUNCH.
                            tableIndex = TABLE_AUTO_LAUNCH_HIDE_OPEN;

                            defaultXml = getAllPkgNamesFromDefaultXML(context, tableIndex);
                            filterStr = convertFilterPkgNameToStr(defaultXml);
                            strDb = getCustomizeAutoRunList(context, 3,
                                    gmsFilterStr + "," + filterStr);
                            currDb = getAllPkgNamesFromTable(context,tableIndex);
                            mergeTable(context, defaultXml, strDb, currDb, merResult, tableIndex);
                            if (DEBUG) {
                                LogStringList("mergeTableTest "
                                        + "000 tableIndex="+tableIndex + ",strDb=", strDb);
                                LogStringList("mergeTableTest "
                                        + "111 tableIndex="+tableIndex + ",defaultXML=", defaultXml);
                                LogStringList("mergeTableTest "
                                        + "222 tableIndex="+tableIndex + ",currDb=", currDb);

                                LogStringList("mergeTableTest 333 tableIndex="
                                        + tableIndex + ",addList", merResult.addList);
                                LogStringList("mergeTableTest 444 tableIndex="
                                        + tableIndex + ",deleteList", merResult.deleteList);
                                Log.d(TAG, "LogStringList 555 tableIndex="
                                        + tableIndex + ",filterStr=" + filterStr);
                            }
                            if (isListValid(merResult.addList)) {
                                deletePkgListFromTable(context, merResult.addList,
                                        TABLE_DISABLED_AUTO_LAUNCH);
                            }
                        }

                        // wakeup white list
                        tableIndex = TABLE_APP_WAKEUP_WHITE_LIST;

                        // Wakeup white-list desired contents: the default XML plus provider status
                        // 1 entries outside the fixed names and the default XML.
                        defaultXml = getAllPkgNamesFromDefaultXML(context, tableIndex);
                        filterStr = convertFilterPkgNameToStr(defaultXml);
                        List<String> wakeupWhiteList = getCustomizeWakeupList(context, 1,
                                gmsFilterStr + "," + filterStr);
                        // framework v2 has no wakeup hide open table, so hide open entries join the white list
                        if (versionFramework == 2) {
                            List<String> wakeupHideOpen = getCustomizeWakeupList(context, 3,
                                    gmsFilterStr + "," + filterStr);
                            if (isListValid(wakeupHideOpen)) {
                                // wakeupWhiteList is null only when the version or manager check
                                // failed inside getCustomizeWakeupList. An empty list from a
                                // failed query is reused as is.
                                if (wakeupWhiteList == null) {
                                    wakeupWhiteList = new ArrayList<String>();
                                }
                                for (String pkgName : wakeupHideOpen) {
                                    if (!wakeupWhiteList.contains(pkgName)) {
                                        wakeupWhiteList.add(pkgName);
                                    }
                                }
                            }
                            if (DEBUG) {
                                LogStringList("wakeupHideOpen2", wakeupHideOpen);
                            }
                        }
                        strDb = wakeupWhiteList;
                        currDb = getAllPkgNamesFromTable(context,tableIndex);
                        mergeTable(context,defaultXml,strDb,currDb,merResult,tableIndex);

                        if(DEBUG) {
                            LogStringList("mergeTableTest 000 tableIndex="+tableIndex+",strDb=",strDb);
                            LogStringList("mergeTableTest 111 tableIndex="+tableIndex+",defaultXML=",defaultXml);
                            LogStringList("mergeTableTest 222 tableIndex="+tableIndex+",currDb=",currDb);

                            LogStringList("mergeTableTest 333 tableIndex="+tableIndex+",addList",merResult.addList);
                            LogStringList("mergeTableTest 444 tableIndex="+tableIndex+",deleteList",merResult.deleteList);
                            Log.d(TAG,"LogStringList 555 tableIndex="+tableIndex+",filterStr=" + filterStr);
                        }
                            // Runs only on the first sync. Each newly added white-list package
                            // whose service wakeup state is 1 is set to 0. A -2 query failure is
                            // left alone, because only 1 triggers the write.
                            if (isListValid(merResult.addList) && isForceOpenWakeUp) {
                                for (String pkgName : merResult.addList) {
                                    int isBlocked = isAppWakeupBlocked(context, pkgName,
                                            null, null, FLAG_APP_WAKEUP_BY_SERVICE);
                                    if (isBlocked == 1) {
                                        setAppWakeupBlocked(context, pkgName, null,
                                                null, FLAG_APP_WAKEUP_BY_SERVICE, 0);
                                        if(DEBUG) {
                                            Log.d(TAG,"LogStringList force "
                                                    + "open new wakeupWhiteList pkg =" + pkgName);
                                        }
                                    }
                                }
                            }

                        if (versionFramework >= 3) {
                            // wake up black list
                            tableIndex = TABLE_APP_WAKEUP_BLACK_LIST;

                            // The wakeup black list is merged like the auto-run black list, but no
                            // force-close step follows it.
                            defaultXml = getAllPkgNamesFromDefaultXML(context, tableIndex);
                            // filter out xml list, then not change customize xml
                            customizeSystemAppList = subList(systemAppList,defaultXml);
                            if(DEBUG) {
                                LogStringList("systemAppFilterWakeUpBlackList", customizeSystemAppList);
                            }
                            filterStr = convertFilterPkgNameToStr(customizeSystemAppList);
                            strDb = getCustomizeWakeupBlackList(context, filterStr);
                            currDb = getAllPkgNamesFromTable(context,tableIndex);
                            mergeTable(context,defaultXml,strDb,currDb,merResult,tableIndex);
                            if(DEBUG) {
                                LogStringList("mergeTableTest 000 tableIndex="+tableIndex+",strDb=",strDb);
                                LogStringList("mergeTableTest 111 tableIndex="+tableIndex+",defaultXML=",defaultXml);
                                LogStringList("mergeTableTest 222 tableIndex="+tableIndex+",currDb=",currDb);

                                LogStringList("mergeTableTest 333 tableIndex="+tableIndex+",addList",merResult.addList);
                                LogStringList("mergeTableTest 444 tableIndex="+tableIndex+",deleteList",merResult.deleteList);
                                Log.d(TAG,"LogStringList 555 tableIndex="+tableIndex+",filterStr=" + filterStr);
                            }

                            // Wakeup hide-open merge with status 3, filtered like the other status
                            // queries.
                            tableIndex = TABLE_APP_WAKEUP_HIDE_OPEN;

                            defaultXml = getAllPkgNamesFromDefaultXML(context, tableIndex);
                            filterStr = convertFilterPkgNameToStr(defaultXml);
                            strDb = getCustomizeWakeupList(context, 3,
                                    gmsFilterStr + "," + filterStr);
                            currDb = getAllPkgNamesFromTable(context,tableIndex);
                            mergeTable(context,defaultXml,strDb,currDb,merResult,tableIndex);

                            if(DEBUG) {
                                LogStringList("mergeTableTest 000 tableIndex="+tableIndex+",strDb=",strDb);
                                LogStringList("mergeTableTest 111 tableIndex="+tableIndex+",defaultXML=",defaultXml);
                                LogStringList("mergeTableTest 222 tableIndex="+tableIndex+",currDb=",currDb);

                                LogStringList("mergeTableTest 333 tableIndex="+tableIndex+",addList",merResult.addList);
                                LogStringList("mergeTableTest 444 tableIndex="+tableIndex+",deleteList",merResult.deleteList);
                                Log.d(TAG,"LogStringList 555 tableIndex="+tableIndex+",filterStr=" + filterStr);
                            }
                            // new wakeup hide open entries are removed from the wakeup block table
                            if (isListValid(merResult.addList)) {
                                // -1 is passed as the time bound together with the package
                                // parameter type.
                                deletePkgListFromWakeupTable(context, TABLE_APP_WAKEUP_BLOCK,
                                        AutoRunUtil.WAKEUP_PARM_TYPE_PKG, merResult.addList, -1);
                            }

                            // On every version 3 sync, two fixed package names are taken out of
                            // both hide-open tables. For the auto-launch table they are also put
                            // in TABLE_DISABLED_AUTO_LAUNCH, while the wakeup table gets no
                            // matching block. Because this runs after the hide-open merges, a
                            // configured entry for them is undone in the same run; the next merge
                            // adds it back and this step removes it again.
                            List<String> baiduMapList = new ArrayList<>();
                            baiduMapList.add("com.baidu.BaiduMap");
                            baiduMapList.add("com.baidu.BaiduMap.zte");
                            List<String> deleteList = new ArrayList<>();
                            for (String packageName : baiduMapList) {
                                if (isInTable(context, packageName, TABLE_AUTO_LAUNCH_HIDE_OPEN)) {
                                    if(DEBUG) {
                                        Log.d(TAG, "LogStringList force "
                                                + "delete form TABLE_AUTO_LAUNCH_HIDE_OPEN "
                                                + " pkg =" + packageName);
                                    }
                                    deleteList.add(packageName);
                                }
                            }
                            if (deleteList.size() > 0) {
                                deletePkgListFromTable(context,
                                        deleteList, TABLE_AUTO_LAUNCH_HIDE_OPEN);
                                addPkgListToTable(context,
                                        deleteList, TABLE_DISABLED_AUTO_LAUNCH);
                            }
                            // The same list object is reused for the wakeup table, so it is
                            // cleared first.
                            deleteList.clear();
                            for (String packageName : baiduMapList) {
                                if (isInTable(context, packageName, TABLE_APP_WAKEUP_HIDE_OPEN)) {
                                    if(DEBUG) {
                                        Log.d(TAG, "LogStringList force delete form TABLE_APP_WAKEUP_HIDE_OPEN  pkg =" + packageName);
                                    }
                                    deleteList.add(packageName);
                                }
                            }
                            if (deleteList.size() > 0) {
                                deletePkgListFromTable(context,
                                        deleteList, TABLE_APP_WAKEUP_HIDE_OPEN);
                            }

                            // update immediately
                            try {
                                // Runs last, so the id-based refresh sees the tables as just
                                // merged. An exception there is logged and does not undo the
                                // merges.
                                forceUpdateToSystem(context);
                            } catch (Exception e) {
                                if(DEBUG) {
                                    Log.d(TAG, "test debug autorun "
                                            + " updateAutoRunAndWakeUpToSystem "
                                            + "forceUpdateToSystem exception =" + e);
                                }
                            }
                        }
                    }
                    }

                }
            }
        }

    /**
     * Returns the installed subset of addList, in order. A null addList throws
     * NullPointerException at the loop.
     */
    private static List<String> getDeleteFormDisableLaunchList(Context context,List<String> addList) {
        List<String> deleteFromDisableLaunchList = new ArrayList<>();
        for(String packageName:addList){
            if(isInstalledPkg(context,packageName)){
                deleteFromDisableLaunchList.add(packageName);
            }
        }
        return deleteFromDisableLaunchList;
    }

    /**
     * 把新修改的应用信息中的自启动和唤醒默认值同步到框架
     * @param context 上下文
     */
    public static void forceUpdateToSystem(Context context){
        int oldId = getForceUpdateId(context);
        int newId = oldId;
        if (DEBUG) {
            Log.d(TAG, "logStringList force update  "
                    + " forceUpdateToSystem --- oldId=" + oldId + ",newId=" + newId);
        }

        List<String> pkgAutoLaunch = new ArrayList<>();
        List<String> pkgWakeUp = new ArrayList<>();
        Cursor appinfo_modify_cursor = null;
        try {
            Uri uri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/app_info_modify/");
            // The selection joins a fixed prefix with an int, so it is always a plain _id > n
            // comparison. On the first run oldId is -1, which selects every row.
            String selection = "_id >"+oldId;
            String sortOrder="_id desc";
            String[] projection = new String[]{
                    "_id",
                    "pkg_name",
                    "allow_self_start",
                    "xhhx"
            };
            appinfo_modify_cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            // A null cursor throws on moveToNext; the catch leaves newId at oldId.
            while (appinfo_modify_cursor.moveToNext()) {
                int currId = appinfo_modify_cursor.getInt(appinfo_modify_cursor.getColumnIndex("_id"));
                String pkg_name = appinfo_modify_cursor.getString(appinfo_modify_cursor.getColumnIndex("pkg_name"));
                int allow_self_start=appinfo_modify_cursor.getInt(appinfo_modify_cursor.getColumnIndex("allow_self_start"));
                int xhhx = appinfo_modify_cursor.getInt(appinfo_modify_cursor.getColumnIndex("xhhx"));
                if(DEBUG){
                    Log.d(TAG, "logStringList force update  forceUpdateToSystem 000 currId="+currId+",pkg_name="+pkg_name+",allow_self_start="+allow_self_start+",xhhx="+xhhx);
                }
                // A package flagged in both columns joins both lists, and a package that appears
                // in several rows is added once per row.
                if(allow_self_start == 1){
                    pkgAutoLaunch.add(pkg_name);
                }
                if(xhhx == 1){
                    pkgWakeUp.add(pkg_name);
                }
                // The rows arrive in descending id order, so the first row already holds the
                // maximum. The comparison keeps the result correct whatever the order.
                if(newId < currId){
                    newId = currId;
                }
            }
        } catch (Exception e) {
            if (DEBUG) {

                Log.d(TAG, "logStringList force update   forceUpdateToSystem 111 error=" + e);
            }
        } finally {
            if (appinfo_modify_cursor != null) {
                appinfo_modify_cursor.close();
                appinfo_modify_cursor = null;
            }
        }
        // newId can only exceed oldId if at least one row was read, so a failed query skips every
        // write.
        if (newId <= oldId) {
            //data none
            if (DEBUG) {

                Log.d(TAG, "logStringList force update  forceUpdateToSystem 222 --- newId=" + newId + ",oldId=" + oldId);
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "logStringList force update  forceUpdateToSystem 222 +++ no new updated "
                        + " newId=" + newId + ",oldId=" + oldId);
            }
            // The id is saved before the lookups below, so rows up to newId are not read again
            // later, even if a lookup fails.
            setForceUpdateId(context, newId);
            //refresh pkgnames
            if(isListValid(pkgAutoLaunch)) {
                // The package names are joined with bare commas and appended as one path segment
                // of whitelist_lookup, for example whitelist_lookup/a,b.
                Uri uriLookupDefault = Uri.withAppendedPath(
                        Uri.parse("content://com.talletia.heartyservice.speedup.provider" + "/whitelist_lookup/"),
                        convertFilterPkgNameToDefaultStr(pkgAutoLaunch));
                String[] projection = new String[]{
                        "pkg_name",
                        "allow_self_start",
                };
                List<String> forceOpen = new ArrayList<>();
                List<String> forceClose = new ArrayList<>();
                try {
                    appinfo_modify_cursor = context.getContentResolver().query(uriLookupDefault, projection, null, null, null);
                    while (appinfo_modify_cursor.moveToNext()) {
                        String pkg_name = appinfo_modify_cursor.getString(appinfo_modify_cursor.getColumnIndex("pkg_name"));
                        int allow_self_start = appinfo_modify_cursor.getInt(appinfo_modify_cursor.getColumnIndex("allow_self_start"));

                        if (DEBUG) {
                            Log.d(TAG, "logStringList force update  forceUpdateToSystem 333,pkg_name=" + pkg_name + ",allow_self_start=" + allow_self_start);
                        }
                        // Value 1 queues removal from the disabled table for any package. Value 0
                        // queues addition only for installed packages, and other values are
                        // ignored.
                        if (allow_self_start == 1) {

                            forceOpen.add(pkg_name);
                            if (DEBUG) {
                                Log.d(TAG, "logStringList force update  forceUpdateToSystem 444,pkg_name=" + pkg_name + ",allow_self_start=" + allow_self_start);
                            }
                        } else if(allow_self_start == 0) {
                            if(isInstalledPkg(context,pkg_name)) {
                                forceClose.add(pkg_name);
                                if (DEBUG) {
                                    Log.d(TAG, "logStringList force update  forceUpdateToSystem 555,pkg_name=" + pkg_name + ",allow_self_start=" + allow_self_start);
                                }
                            }else {
                                if (DEBUG) {
                                    Log.d(TAG, "logStringList force update  forceUpdateToSystem 666"
                                            + " not install pkg,pkg_name=" + pkg_name + ",allow_self_start=" + allow_self_start);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (DEBUG) {

                        Log.d(TAG, "logStringList force update   forceUpdateToSystem 777 error=" + e);
                    }
                } finally {
                    if (appinfo_modify_cursor != null) {
                        appinfo_modify_cursor.close();
                        appinfo_modify_cursor = null;
                    }
                }
                if (isListValid(forceClose)) {
                    if (DEBUG) {
                        Log.d(TAG, "logStringList force update   forceUpdateToSystem 888 forceClose.size=" + forceClose.size());
                    }
                    // Additions are sent before removals, so a package that ended up in both lists
                    // finishes outside the disabled table.
                    addPkgListToTable(context,
                            forceClose, TABLE_DISABLED_AUTO_LAUNCH);
                }
                if (isListValid(forceOpen)) {


                    if (DEBUG) {
                        Log.d(TAG, "logStringList force update   forceUpdateToSystem 999 forceOpen.size=" + forceOpen.size());
                    }
                    deletePkgListFromTable(context,
                            forceOpen, TABLE_DISABLED_AUTO_LAUNCH);
                }
            }


            //wakeup list
            if(isListValid(pkgWakeUp)) {
                Uri uriLookupDefault = Uri.withAppendedPath(
                        Uri.parse("content://com.talletia.heartyservice.speedup.provider" + "/whitelist_lookup/"),
                        convertFilterPkgNameToDefaultStr(pkgWakeUp));
                String[] projection = new String[]{
                        "pkg_name",
                        "xhhx",
                };
                List<String> forceOpen = new ArrayList<>();
                List<String> forceClose = new ArrayList<>();
                try {
                    appinfo_modify_cursor = context.getContentResolver().query(uriLookupDefault, projection, null, null, null);
                    while (appinfo_modify_cursor.moveToNext()) {
                        String pkg_name = appinfo_modify_cursor.getString(appinfo_modify_cursor.getColumnIndex("pkg_name"));
                        int xhhx = appinfo_modify_cursor.getInt(appinfo_modify_cursor.getColumnIndex("xhhx"));

                        if (DEBUG) {
                            Log.d(TAG, "logStringList force update  forceUpdateToSystem 1000,pkg_name=" + pkg_name + ",xhhx=" + xhhx);
                        }
                        // Wakeup changes apply only to installed packages: xhhx 1 opens, 0 blocks,
                        // and other values are ignored. Uninstalled packages are logged without
                        // the DEBUG guard.
                        if (isInstalledPkg(context, pkg_name)) {
                            if (xhhx == 1) {

                                forceOpen.add(pkg_name);
                                if (DEBUG) {
                                    Log.d(TAG, "logStringList force update  forceUpdateToSystem 1111,pkg_name=" + pkg_name + ",xhhx=" + xhhx);
                                }
                            } else if (xhhx == 0){
                                forceClose.add(pkg_name);
                                if (DEBUG) {
                                    Log.d(TAG, "logStringList force update  forceUpdateToSystem 1222,pkg_name=" + pkg_name + ",xhhx=" + xhhx);
                                }
                            }
                        } else {
                            Log.d(TAG, "logStringList force update  forceUpdateToSystem 1333" +
                                    ",pkg_name=" + pkg_name + ",xhhx=" + xhhx);
                        }
                    }
                } catch (Exception e) {
                    if (DEBUG) {

                        Log.d(TAG, "logStringList force update   forceUpdateToSystem 1444 error=" + e);
                    }
                } finally {
                    if (appinfo_modify_cursor != null) {
                        appinfo_modify_cursor.close();
                    }
                }
                if (isListValid(forceClose)) {
                    if (DEBUG) {
                        Log.d(TAG, "logStringList force update   forceUpdateToSystem 1555 forceClose.size=" + forceClose.size());
                    }
                    // Each package is set to blocked state 1, the value of STATE_ENABLE, unless
                    // the query already returns 1. A -2 failure therefore also triggers the write.
                    for(String pkgName:forceClose) {
                        int flag = isAppWakeupBlocked(context, pkgName,
                                null,null, FLAG_APP_WAKEUP_BY_SERVICE);
                        if(flag != STATE_ENABLE){
                            setAppWakeupBlocked(context,pkgName, null, null,
                                    FLAG_APP_WAKEUP_BY_SERVICE,STATE_ENABLE);
                            if(DEBUG) {
                                Log.d(TAG, "logStringList force update   forceUpdateToSystem 1666 pkg =" + pkgName);
                            }
                        }
                    }

                }
                if (isListValid(forceOpen)) {


                    if (DEBUG) {
                        Log.d(TAG, "logStringList force update   forceUpdateToSystem"
                                + " forceOpen forceOpen.size=" + forceOpen.size());
                    }

                    // Opening mirrors the loop above with state 0, the value of STATE_DISABLE.
                    for(String pkgName:forceOpen) {
                        int flag = isAppWakeupBlocked(context, pkgName,
                                null,null, FLAG_APP_WAKEUP_BY_SERVICE);
                        if(flag != STATE_DISABLE){
                            setAppWakeupBlocked(context,pkgName, null, null,
                                    FLAG_APP_WAKEUP_BY_SERVICE,STATE_DISABLE);
                            if(DEBUG) {
                                Log.d(TAG, "logStringList force update   forceUpdateToSystem 1888 pkg =" + pkgName);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Scans TABLE_LOAD_FLAG for entries starting with FLAG_FORCE_UPDATE_ID and returns the largest
     * numeric suffix, or -1 when there is none. Example: entries flag_force_update_id_3 and
     * flag_force_update_id_12 give 12. A suffix that does not parse leaves idTemp at -1 and
     * changes nothing.
     */
    private static int getForceUpdateId(Context context){
        List<String> flags = getAllPkgNamesFromTable(context,TABLE_LOAD_FLAG);
        int id = -1;
        if(isListValid(flags)){
            for(String flag:flags){
                if(flag != null && flag.startsWith(FLAG_FORCE_UPDATE_ID)){
                    int idTemp = -1;
                    try {
                        idTemp = Integer.parseInt(flag.substring(FLAG_FORCE_UPDATE_ID.length()));
                        if (DEBUG) {
                            Log.d(TAG, "logStringList force update  getForceUpdateId"
                                    + " 000 id=" + id + ",idTemp=" + idTemp);
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.d(TAG, "logStringList force update  getForceUpdateId"
                                    + " 111 id=" + id + ",idTemp=" + idTemp);
                        }
                    }
                    if(id < idTemp) {
                        id = idTemp;
                        if (DEBUG) {
                            Log.d(TAG, "logStringList force update  getForceUpdateId"
                                    + " 222 id=" + id + ",idTemp=" + idTemp);
                        }
                    }
                }
            }
        }
        if (DEBUG) {
            Log.d(TAG, "logStringList force update  getForceUpdateId 000 id=" + id);
        }
        return id;
    }

    /**
     * Deletes every existing prefixed entry from TABLE_LOAD_FLAG before writing
     * FLAG_FORCE_UPDATE_ID plus the id through setFlagTable, so older ids are gone before the new
     * one is stored. Example: id 9 writes flag_force_update_id_9.
     */
    private static void setForceUpdateId(Context context,int id){
        List<String> flags = getAllPkgNamesFromTable(context,TABLE_LOAD_FLAG);
        List<String> deleteFlags = new ArrayList<>();
        if(isListValid(flags)){
            for(String flag:flags){
                if(flag != null && flag.startsWith(FLAG_FORCE_UPDATE_ID)){
                    deleteFlags.add(flag);
                    if (DEBUG) {
                        Log.d(TAG, "logStringList force update  setForceUpdateId "
                                + " 000 flag=" + flag + ",id=" + id);
                    }
                }
            }
        }
        if(isListValid(deleteFlags)){
            deletePkgListFromTable(context,deleteFlags,TABLE_LOAD_FLAG);
        }
        if (DEBUG) {
            Log.d(TAG, "logStringList force update  setForceUpdateId "
                    + " 111,id=" + id);
        }
        setFlagTable(context,FLAG_FORCE_UPDATE_ID+id,true);
    }
    /**
     * 更新自启动相关数据
     * @param context 上下文
     */
    public static void updateAutoRunAndWakeUpToSystemOrg(Context context,
                                                      AutoRunChangedInfo autoRunChangedInfo) {
        int versionFramework = getAutoRunFrameworkVersion(context);
        if (versionFramework < 2 || getAutoLaunchManager(context) == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface updateAutoRunAndWakeUpToSystem 000"
                        + " framework version error or manager is null");
            }
        } else {
            if (!isDataEnable(context)) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface updateAutoRunAndWakeUpToSystem 111"
                            + " isDataEnable is not enable");
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface updateAutoRunAndWakeUpToSystem 222"
                            + " autoRunChangedInfo:" + autoRunChangedInfo);
                }
                if (autoRunChangedInfo != null && autoRunChangedInfo.isChanged()) {

                    //auto launch action table
                    if(autoRunChangedInfo.isAutoLaunchActionChanged){
                        ArrayList<String> customAction =
                                getCustomizeAction(context,null);
                        if(isListValid(customAction)) {
                            addPkgListToTable(context, customAction, TABLE_AUTO_LAUNCH_ACTION);
                        }
                        if(DEBUG) {
                            LogStringList("actionList",customAction);
                        }
                    }
                    // load flag table
                    if(autoRunChangedInfo.isLoadFlagChanged){
                        ArrayList<String> customFlagList =
                                getCustomizeFlag(context,null);
                        if(isListValid(customFlagList)) {
                            addPkgListToTable(context, customFlagList, TABLE_LOAD_FLAG);
                        }
                        if(DEBUG) {
                            LogStringList("flagList",customFlagList);
                        }
                    }
                    //black service table
                    if(autoRunChangedInfo.isBlackServiceChanged) {
                        // Only service names not yet in the table are fetched, since the table's
                        // current contents form the not-in filter.
                        List<String> blackServiceOld =getAllPkgNamesFromTable(context,TABLE_BLACKLIST_SERVICE);
                        if(DEBUG){
                            LogStringList("blackServiceOld",blackServiceOld);
                        }
                        String filterBlackServiceOldStr = convertFilterPkgNameToStr(blackServiceOld);
                        ArrayList<String> customBlackServiceList =
                                getCustomizeBlackService(context,filterBlackServiceOldStr);
                        if(isListValid(customBlackServiceList)) {
                            addPkgListToTable(context, customBlackServiceList, TABLE_BLACKLIST_SERVICE);
                        }
                        if(DEBUG) {
                            LogStringList("blackServiceList",customBlackServiceList);
                        }
                    }
                    // appinfo table
                    if(autoRunChangedInfo.isAppInfoChanged) {
                        // gms about list
                        List<String> filterList = getGmsFilterPkgList(context);
                        String gmsFilterStr = convertFilterPkgNameToStr(filterList);
                        // system app list
                        List<String> systemAppList = getSystemAppPkgNamesList(context, filterList);
                        //whitelist
                        List<String> autoRunWhiteListOld =getAllPkgNamesFromTable(context,TABLE_WHITE_LIST);
                        if(DEBUG){
                            LogStringList("autoRunWhiteListOld",autoRunWhiteListOld);
                        }
                        String filterAutoRunWhiteOldStr = convertFilterPkgNameToStr(autoRunWhiteListOld);
                        ArrayList<String> autoRunWhiteList =
                                getCustomizeAutoRunList(context, 1,
                                        gmsFilterStr + "," + filterAutoRunWhiteOldStr);
                        if(isListValid(autoRunWhiteList)) {
                            addPkgListToTable(context, autoRunWhiteList, TABLE_WHITE_LIST);
                            // Every newly added white-list package is also removed from
                            // TABLE_DISABLED_AUTO_LAUNCH.
                            deletePkgListFromTable(context, autoRunWhiteList,
                                    TABLE_DISABLED_AUTO_LAUNCH);
                            if(DEBUG){
                                Log.d(TAG,"LogStringList "
                                        + "force open new autorun autoRunWhiteList.size ="
                                    +autoRunWhiteList.size());
                            }
                        }
                        if(DEBUG) {
                            LogStringList("autoRunWhiteList",autoRunWhiteList);
                        }
                        //black list
                        List<String> autoRunBlackListOld =getAllPkgNamesFromTable(context,TABLE_BLACK_LIST);
                        if(DEBUG){
                            LogStringList("autoRunBlackListOld",autoRunBlackListOld);
                        }
                        // Only system apps not already in the black list are passed to the
                        // provider, so each run can add black-list entries but never remove them.
                        List<String> systemAppFilterBlackList = subList(systemAppList,autoRunBlackListOld);
                        if(DEBUG) {
                            LogStringList("systemAppFilterBlackList",systemAppFilterBlackList);
                        }
                        String systemAppStrAutoRun = convertFilterPkgNameToStr(systemAppFilterBlackList);
                        ArrayList<String> autoRunBlackList =
                                getCustomizeAutoRunBlackList(context,systemAppStrAutoRun);
                        if(isListValid(autoRunBlackList)) {
                            addPkgListToTable(context, autoRunBlackList, TABLE_BLACK_LIST);
                        }
                        if(DEBUG) {
                            LogStringList("autoRunBlackList",autoRunBlackList);
                        }




                        if (versionFramework >= 3) {
                            List<String> autoRunHideOpenOld =getAllPkgNamesFromTable(context,TABLE_AUTO_LAUNCH_HIDE_OPEN);
                            if(DEBUG){
                                LogStringList("autoRunHideOpenOld",autoRunHideOpenOld);
                            }
                            String filterAutoRunHideOpenOldStr = convertFilterPkgNameToStr(autoRunHideOpenOld);
                            ArrayList<String> autoRunHideOpen =
                                    getCustomizeAutoRunList(context, 3,
                                            gmsFilterStr + "," + filterAutoRunHideOpenOldStr);
                            if(isListValid(autoRunHideOpen)) {
                                addPkgListToTable(context, autoRunHideOpen,
                                        TABLE_AUTO_LAUNCH_HIDE_OPEN);
                                deletePkgListFromTable(context, autoRunHideOpen,
                                        TABLE_DISABLED_AUTO_LAUNCH);
                            }
                            if (DEBUG) {
                                LogStringList("autoRunHideOpen", autoRunHideOpen);
                            }
                        }

                        List<String> wakeupWhiteListOld =getAllPkgNamesFromTable(context,TABLE_APP_WAKEUP_WHITE_LIST);
                        if(DEBUG){
                            LogStringList("wakeupWhiteListOld",wakeupWhiteListOld);
                        }
                        String filterWakeupWhiteOldStr = convertFilterPkgNameToStr(wakeupWhiteListOld);
                        ArrayList<String> wakeupWhiteList = getCustomizeWakeupList(context, 1,
                                gmsFilterStr + "," + filterWakeupWhiteOldStr);
                        if (versionFramework == 2) {
                            List<String> wakeupHideOpen;
                            // On version 2, the status 3 query is filtered by the white list's
                            // current contents, and its results are merged into the white list.
                            String filterWakeupHideOpenOldStr2 = convertFilterPkgNameToStr(wakeupWhiteListOld);
                            wakeupHideOpen = getCustomizeWakeupList(context, 3,
                                    gmsFilterStr + "," + filterWakeupHideOpenOldStr2);
                            if (isListValid(wakeupHideOpen)) {
                                if (wakeupWhiteList == null) {
                                    wakeupWhiteList = new ArrayList<String>();
                                }
                                for (String pkgName : wakeupHideOpen) {
                                    if (!wakeupWhiteList.contains(pkgName)) {
                                        wakeupWhiteList.add(pkgName);
                                    }
                                }
                            }
                            if (DEBUG) {
                                LogStringList("wakeupHideOpen2", wakeupHideOpen);
                            }
                        }
                        if(isListValid(wakeupWhiteList)) {
                            addPkgListToTable(context, wakeupWhiteList, TABLE_APP_WAKEUP_WHITE_LIST);
                            for (String packageName : wakeupWhiteList) {
                                if (isAppWakeupBlocked(context, packageName, null,
                                        null, AutoRunUtil.FLAG_APP_WAKEUP_BY_SERVICE) == 1) {
                                    setAppWakeupBlocked(context, packageName,
                                            null, null, AutoRunUtil.FLAG_APP_WAKEUP_BY_SERVICE, 0);

                                    if(DEBUG) {
                                        Log.d(TAG, "LogStringList"
                                                + " force open new wakeupWhiteList pkg =" + packageName);
                                    }
                                }
                            }
                        }
                        if(DEBUG) {
                            LogStringList("wakeupWhiteList",wakeupWhiteList);
                        }

                        if (versionFramework >= 3) {
                            List<String> wakeupBlackListOld =getAllPkgNamesFromTable(context,TABLE_APP_WAKEUP_BLACK_LIST);
                            if(DEBUG){
                                LogStringList("wakeupBlackListOld",wakeupBlackListOld);
                            }
                            List<String> systemAppFilterWakeUpBlackList
                                    = subList(systemAppList,wakeupBlackListOld);
                            if(DEBUG) {
                                LogStringList("systemAppFilterWakeUpBlackList",systemAppFilterWakeUpBlackList);
                            }
                            String systemAppStrWakeup = convertFilterPkgNameToStr(systemAppFilterWakeUpBlackList);
                            ArrayList<String> wakeupBlackList =
                                    getCustomizeWakeupBlackList(context,systemAppStrWakeup);
                            if(isListValid(wakeupBlackList)) {
                                addPkgListToTable(context, wakeupBlackList, TABLE_APP_WAKEUP_BLACK_LIST);
                            }
                            if(DEBUG) {
                                LogStringList("wakeupBlackList",wakeupBlackList);
                            }

                            List<String> wakeupHideOpenOld =getAllPkgNamesFromTable(context,TABLE_APP_WAKEUP_HIDE_OPEN);
                            if(DEBUG){
                                LogStringList("wakeupHideOpenOld",wakeupHideOpenOld);
                            }
                            String filterWakeupHideOpenOldStr = convertFilterPkgNameToStr(wakeupHideOpenOld);
                            ArrayList<String> wakeupHideOpen =
                                    getCustomizeWakeupList(context, 3,
                                            gmsFilterStr + "," + filterWakeupHideOpenOldStr);
                            if(isListValid(wakeupHideOpen)) {
                                addPkgListToTable(context, wakeupHideOpen, TABLE_APP_WAKEUP_HIDE_OPEN);
                                // New wakeup hide-open entries are also cleared from the wakeup
                                // block table, with -1 as the time bound.
                                deletePkgListFromWakeupTable(context, TABLE_APP_WAKEUP_BLOCK,
                                        AutoRunUtil.WAKEUP_PARM_TYPE_PKG, wakeupHideOpen, -1);

                            }
                            if(DEBUG) {
                                LogStringList("wakeupHideOpen",wakeupHideOpen);
                            }
                            // Same removal of the two fixed names from both hide-open tables as in
                            // updateAutoRunAndWakeUpToSystem.
                            List<String> baiduMapList = new ArrayList<>();
                            baiduMapList.add("com.baidu.BaiduMap");
                            baiduMapList.add("com.baidu.BaiduMap.zte");
                            List<String> deleteList = new ArrayList<>();
                            for (String packageName : baiduMapList) {
                                if (isInTable(context, packageName, TABLE_AUTO_LAUNCH_HIDE_OPEN)) {
                                    if(DEBUG) {
                                        Log.d(TAG, "LogStringList force "
                                                + "delete form TABLE_AUTO_LAUNCH_HIDE_OPEN "
                                                + " pkg =" + packageName);
                                    }
                                    deleteList.add(packageName);
                                }
                            }
                            if (deleteList.size() > 0) {
                                deletePkgListFromTable(context,
                                        deleteList, TABLE_AUTO_LAUNCH_HIDE_OPEN);
                                addPkgListToTable(context,
                                        deleteList, TABLE_DISABLED_AUTO_LAUNCH);
                            }
                            deleteList.clear();
                            for (String packageName : baiduMapList) {
                                if (isInTable(context, packageName, TABLE_APP_WAKEUP_HIDE_OPEN)) {
                                    if(DEBUG) {
                                        Log.d(TAG, "LogStringList force delete form TABLE_APP_WAKEUP_HIDE_OPEN  pkg =" + packageName);
                                    }
                                    deleteList.add(packageName);
                                }
                            }
                            if (deleteList.size() > 0) {
                                deletePkgListFromTable(context,
                                        deleteList, TABLE_APP_WAKEUP_HIDE_OPEN);
                            }
                        }

                    }
                    }

                }
            }
        }

    /**
     * Joins the list with a trailing comma, so [a,b] is logged as a,b, while a null or empty list
     * logs a fixed message instead.
     */
    private static void LogStringList(String tagInfo,List<String>list){
        if (list != null && list.size() > 0) {
            String pkg = "";
            for (String s : list) {
                pkg += s + ",";
            }
            if(DEBUG) {
                Log.d(TAG, "LogStringList 000 " + tagInfo + " list.size() ="
                        + list.size() + ",pkg =" + pkg);
            }
        } else {
            if(DEBUG) {
                Log.d(TAG, "LogStringList 111 " + tagInfo + " list size == null or size ==0");
            }
        }
    }
    /***************************BACKUP Brackup start*************************/

    /**
     * 备份所有APP自启动开关状态
     */
    public static void backupAutoRunSwitch(Context context) {
        if (getAutoRunFrameworkVersion(context) < 3 || getAutoLaunchManager(context) == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface backupAutoRunSwitch 000"
                        + " framework version error or manager is null");
            }
        } else {
            if (!isDataEnable(context)) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface backupAutoRunSwitch 111"
                            + " isDataEnable is not enable");
                }
            } else {
                Map<String, ApplicationInfo> map = getAutoLaunchPackages(context);
                if (map != null && map.size() > 0) {
                    HashMap<String, String> backupMap = new HashMap<String, String>();
                    // The map's own keys are not used; the package name comes from each
                    // ApplicationInfo.
                    for (String key : map.keySet()) {
                        ApplicationInfo applicationInfo = map.get(key);
                        if (applicationInfo == null || applicationInfo.packageName == null) {
                            continue;
                        }
                        boolean isEnableLauncher = isAutoLaunchPackageEnabled(context, applicationInfo.packageName);

                        backupMap.put(applicationInfo.packageName, String.valueOf(isEnableLauncher));
                    }
                    if (backupMap.size() > 0) {
                        String backupgetBackupDir = RestoreDataModel.getInstance().getBackupDir();
                        if (DEBUG) {
                            Log.d(TAG, "test debug autorun backuprestore "
                                    + "backupAutoRunSwitch 222 backupgetBackupDir=" + backupgetBackupDir + ",backup hashMap=" + backupMap.toString());
                        }
                        File file = new File(backupgetBackupDir, "autolaunch_switch.xml");
                        RestoreDataModel.getInstance().backupData(file, backupMap);
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun backuprestore backupAutoRunSwitch "
                                + " 333 map  == null");
                    }
                }
            }
        }
    }

    /**
     * 恢复APP自启动开关状态
     */
    public static void restoreAutoRunSwitch(Context context) {
        if (getAutoRunFrameworkVersion(context) < 3 || getAutoLaunchManager(context) == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface restoreAutoRunSwitch 000"
                        + " framework version error or manager is null");
            }
        } else {
            if (!isDataEnable(context)) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface restoreAutoRunSwitch 111"
                            + " isDataEnable is not enable");
                }
            } else {
                String backupgetBackupDir = RestoreDataModel.getInstance().getRestoreDir();
                File autorun_file = new File(backupgetBackupDir, "autolaunch_switch.xml");
                HashMap<String, String> hashMap = RestoreDataModel.getInstance().
                        readXmlAttr(autorun_file);
                if (hashMap != null && hashMap.size() != 0) {
                    List<String> disableAutoLaunch = new ArrayList<>();
                    List<String> eableAutoLaunch = new ArrayList<>();
                    for (String pkg : hashMap.keySet()) {
                        String value = hashMap.get(pkg);
                        // 只恢复已安装的APP
                        if (!isInstalledPkg(context, pkg)) {
                            continue;
                        }
                        if ("false".equals(value)) {
                            if (DEBUG) {
                                Log.d(TAG, "test debug autorun backuprestore "
                                        + "restoreAutoRunSwitch 333 backupgetBackupDir=" + backupgetBackupDir
                                        + ",pkg=" + pkg + ",value=" + value);
                            }
                            disableAutoLaunch.add(pkg);
                        } else if ("true".equals(value)) {
                            if (DEBUG) {
                                Log.d(TAG, "test debug autorun backuprestore "
                                        + "restoreAutoRunSwitch 444 backupgetBackupDir=" + backupgetBackupDir
                                        + ",pkg=" + pkg + ",value=" + value);
                            }
                            eableAutoLaunch.add(pkg);
                        }
                    }
                    if (disableAutoLaunch.size() > 0) {
                        if (DEBUG) {
                            Log.d(TAG, "test debug autorun backuprestore "
                                    + "restoreAutoRunSwitch 555 backupgetBackupDir=" + backupgetBackupDir
                                    + ",disableAutoLaunch.size()=" + disableAutoLaunch.size());
                        }
                        AutoRunUtil.addPkgListToTable(context, disableAutoLaunch, AutoRunUtil.TABLE_DISABLED_AUTO_LAUNCH);
                    }
                    if (eableAutoLaunch.size() > 0) {
                        if (DEBUG) {
                            Log.d(TAG, "test debug autorun backuprestore "
                                    + "restoreAutoRunSwitch 666 backupgetBackupDir=" + backupgetBackupDir
                                    + ",eableAutoLaunch.size()=" + eableAutoLaunch.size());
                        }
                        // The delete uses the application context from HeartyServiceApp rather
                        // than the context passed in.
                        AutoRunUtil.deletePkgListFromTable(HeartyServiceApp.getContext(),
                                eableAutoLaunch, AutoRunUtil.TABLE_DISABLED_AUTO_LAUNCH);
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface restoreAutoRunSwitch"
                                + " 222 hashMap == null");
                    }
                }
            }
        }
    }

    /**
     * 备份所有禁止唤醒app的禁止唤醒状态
     */

    public static void backupWakeupSwitch(Context context) {
        if (getAutoRunFrameworkVersion(context) < 3 || getAutoLaunchManager(context) == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface backupWakeupSwitch 000"
                        + " framework version error or manager is null");
            }
        } else {
            if (!isDataEnable(context)) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface backupWakeupSwitch 111"
                            + " isDataEnable is not enable");
                }
            } else {
                List<ApplicationInfo> wakeupBlockedPkgInfoList = getAllWakeupBlockedPkgInfo(context);
                if (wakeupBlockedPkgInfoList != null && wakeupBlockedPkgInfoList.size() > 0) {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface backupWakeupSwitch"
                                + " 222 wakeupBlockedPkgInfoList.size()=" + wakeupBlockedPkgInfoList.size());
                    }
                    HashMap<String, String> backupMap = new HashMap<String, String>();
                    for (ApplicationInfo applicationInfo : wakeupBlockedPkgInfoList) {
                        if (applicationInfo == null || applicationInfo.packageName == null) {
                            continue;
                        }
                        int blockValue = isAppWakeupBlocked(context, applicationInfo.packageName, null,
                                null, AutoRunUtil.FLAG_APP_WAKEUP_BY_BROADCAST);
                        boolean isEnableLauncher;
                        // Only the blocked value 1 is recorded as disabled.
                        if (blockValue == WAKEUP_STATE_DISABNLE) {
                            isEnableLauncher = false;
                        } else {
                            isEnableLauncher = true;
                        }
                        backupMap.put(applicationInfo.packageName, String.valueOf(isEnableLauncher));
                    }
                    if (backupMap.size() > 0) {
                        String backupgetBackupDir = RestoreDataModel.getInstance().getBackupDir();
                        if (DEBUG) {
                            Log.d(TAG, "test debug autorun backuprestore "
                                    + "backupAutoRunSwitch 333 backupgetBackupDir=" + backupgetBackupDir + ",backup hashMap=" + backupMap.toString());
                        }
                        File file = new File(backupgetBackupDir, "autolaunch_wakeup_switch.xml");
                        RestoreDataModel.getInstance().backupData(file, backupMap);
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface backupWakeupSwitch "
                                + "444 empty wakeupBlockedPkgInfoList=" + wakeupBlockedPkgInfoList);
                    }
                }
            }
        }
    }

    /**
     * 恢复禁止唤醒app的禁止唤醒状态
     */
    public static void restoreWakeupSwitch(Context context) {
        if (getAutoRunFrameworkVersion(context) < 3 || getAutoLaunchManager(context) == null) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface restoreWakeupSwitch 000"
                        + " framework version error or manager is null");
            }
        } else {
            if (!isDataEnable(context)) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface restoreWakeupSwitch 111"
                            + " isDataEnable is not enable");
                }
            } else {
                String backupgetBackupDir = RestoreDataModel.getInstance().getRestoreDir();
                File autorun_file = new File(backupgetBackupDir, "autolaunch_wakeup_switch.xml");
                HashMap<String, String> hashMap = RestoreDataModel.getInstance().
                        readXmlAttr(autorun_file);
                if (hashMap != null && hashMap.size() != 0) {
                    for (String pkg : hashMap.keySet()) {
                        String value = hashMap.get(pkg);
                        if (!isInstalledPkg(HeartyServiceApp.getContext(), pkg)) {
                            continue;
                        }
                        if ("false".equals(value)) {
                            if (DEBUG) {
                                Log.d(TAG, "test debug autorun backuprestore "
                                        + "restoreWakeupSwitch 333 backupgetBackupDir=" + backupgetBackupDir
                                        + ",pkg=" + pkg + ",value=" + value);
                            }
                            setAppWakeupBlocked(context, pkg,
                                    "null", null, AutoRunUtil.FLAG_APP_WAKEUP_BY_BROADCAST, 1);
                        } else if ("true".equals(value)) {
                            if (DEBUG) {
                                Log.d(TAG, "test debug autorun backuprestore "
                                        + "restoreWakeupSwitch 444 backupgetBackupDir=" + backupgetBackupDir
                                        + ",pkg=" + pkg + ",value=" + value);
                            }
                            setAppWakeupBlocked(context, pkg,
                                    "null", null, AutoRunUtil.FLAG_APP_WAKEUP_BY_BROADCAST, 0);
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface restoreWakeupSwitch 222 hashMap == null");
                    }

                }
            }
        }
    }

    /**
     * Runs both restores on a new background thread with the application context, auto-run first
     * and then wakeup. The caller returns at once and gets no signal when the work completes.
     */
    public static void restoreAutoLaunchAndWakeup() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun restoreAutoLaunchAndWakeup 000 start");
                }

                restoreAutoRunSwitch(HeartyServiceApp.getContext());
                restoreWakeupSwitch(HeartyServiceApp.getContext());
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun restoreAutoLaunchAndWakeup 111 end");
                }
            }
        }).start();
    }

    /**
     * 在框架中设置是否由框架处理APPLOCK的标志
     */
    public static void updateHsAppLockByFramework(Context context, boolean isInframe) {
        if(PortFunction.isAppLockByFrameWork()
                && !isAppLockerInFrameEnable(context) ) {
            if (verifyFramework(context, 3) && getAutoLaunchManager(context) != null) {
                try {
                    getAutoLaunchManager(context).setFlagTable(FLAG_HS_APP_LOCK_FRAMEWORK, isInframe);
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface updateHsAppLockByFramework"
                                + " 111 failed ,e=" + e);
                    }
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface updateHsAppLockByFramework"
                            + " 000 failed framework version error or manager is null");
                }
            }
        }
    }

    /**
     *
     * @param context
     * @return true: AppLockerInFrame enable
     */
    public static boolean isAppLockerInFrameEnable(Context context) {
        return getAppLockerInFrameVersion(context) > 0;
    }

    /**
     *
     * @param context
     * @return 框架中的应用锁版本，未支持或未设置时为0
     */
    public static int getAppLockerInFrameVersion(Context context) {
        if (APP_LOCKER_VERSION == STATE_INITIAL) {
            if (PortFunction.isAppLockByFrameWork()) {
                int version = 0;
                if (verifyFramework(context, 3) && getAutoLaunchManager(context) != null) {
                    // 版本号保存在FLAG_APP_LOCKER_ENABLE表的唯一一项中
                    List<String> resultList = getAllPkgNamesFromTable(context, FLAG_APP_LOCKER_ENABLE);
                    if (resultList != null && resultList.size() == 1) {
                        String resultStr = resultList.get(0);
                        try {
                            version = Integer.parseInt(resultStr);
                        } catch (Exception e) {
                            if (DEBUG) {
                                Log.d(TAG, "test debug autorun interface "
                                        + "getAppLockerInFrameVersion failed e=" + e);
                            }
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "test debug autorun interface"
                                + " getAppLockerInFrameVersion failed framework version error"
                                + " or manager is null");
                    }
                }
                APP_LOCKER_VERSION = version;
            } else {
                APP_LOCKER_VERSION = 0;
            }
        }

        return APP_LOCKER_VERSION;
    }

    /**
     * Sends the package list to the limit-app table. Nothing is sent unless the framework app
     * locker is enabled.
     */
    public static void updateAppLimitLockParamToFrame(Context context, List<String> pkgNameList) {
        updateAppLockParamToFrame(context, pkgNameList, FLAG_APP_LOCKER_TYPE_LIMIT_APP);
    }

    /**
     * Wraps a non-null parameter string as a one-item list for the privacy table; a null parameter
     * sends nothing.
     */
    public static void updatePrivacyLockParamToFrame(Context context, String jasonParam) {
        if (jasonParam != null) {
           List<String> list = new ArrayList<>();
           list.add(jasonParam);
            updateAppLockParamToFrame(context, list, FLAG_APP_LOCKER_TYPE_PRIVACY);
        }
    }

    /**
     * Sends the single marker string param_clear to the privacy table instead of removing entries.
     */
    public static void clearPrivacyLockParamToFrame(Context context) {
        List<String> list = new ArrayList<>();
        list.add(FLAG_APP_LOCKER_TYPE_PRIVACY_PARAM_CLEAR);
        updateAppLockParamToFrame(context, list, FLAG_APP_LOCKER_TYPE_PRIVACY);
    }

    /**
     *
     * @param context
     * @param pkgNameList
     * @param tableIndex
     */
    private static void updateAppLockParamToFrame(Context context, List<String> pkgNameList,
                                                  String tableIndex) {
        if(tableIndex == null || !tableIndex.startsWith(FLAG_APP_LOCKER_PREFIX)) {
            if (DEBUG) {
                Log.d(TAG, "test debug autorun interface updateAppLockParamToFrame"
                        + " fail invalid,tableIndex=" + tableIndex + "pkgNameList" + pkgNameList);
            }
        } else if(isAppLockerInFrameEnable(context)){
            try {
                getAutoLaunchManager(context).addPkgListToTable(pkgNameList, tableIndex);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun interface updateAppLockParamToFrame"
                            + " fail,tableIndex=" + tableIndex + ",pkgNameList" + pkgNameList + " failed ,e=" + e);
                }
            }
        }
    }
    /**
     * 备份当前自启动，唤醒开关，启动backup线程
     */
    public static void backupAutoLaunchAndWakeup() {

        // Mirror of restoreAutoLaunchAndWakeup for backup: both backups run in order on a new
        // thread with the application context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun backupAutoLaunchAndWakeup 000"
                            + " start");
                }

                backupAutoRunSwitch(HeartyServiceApp.getContext());
                backupWakeupSwitch(HeartyServiceApp.getContext());
                if (DEBUG) {
                    Log.d(TAG, "test debug autorun backupAutoLaunchAndWakeup 111"
                            + " end");
                }
            }
        }).start();
    }
    /***************************BACKUP Brackup end*************************/
    public static void doForceAutoLaunch(String pkgName, int state) {
        if (pkgName == null) {
            return;
        }
        Context context = HeartyServiceApp.getContext();
        boolean enable;
        if (state == STATE_ENABLE) {
            enable = true;
        } else if (state == STATE_DISABLE
                && isInstalledPkg(context, pkgName)) {
            enable = false;
        } else {
            return;
        }
        setAutoLaunchPackageEnabled(context, pkgName, enable, false, false);
    }

    /**
     * Applies the same state rules as doForceAutoLaunch, then writes the service-type wakeup state
     * only if it differs. Enabling writes 0 unless the query returns 0, and disabling writes 1
     * unless it returns 1, so a -2 query failure always leads to a write.
     */
    public static void doForceWakeup(String pkgName, int state) {
        if (pkgName == null) {
            return;
        }
        boolean enable;
        if (state == STATE_ENABLE) {
            enable = true;
        } else if (state == STATE_DISABLE
                && isInstalledPkg(HeartyServiceApp.getContext(), pkgName)) {
            enable = false;
        } else {
            return;
        }
        Context context = HeartyServiceApp.getContext();
        if(enable){
            int flag = isAppWakeupBlocked(context, pkgName,
                    null, null, FLAG_APP_WAKEUP_BY_SERVICE);
            if(flag != STATE_DISABLE) {
                setAppWakeupBlocked(context, pkgName, null,
                        null, FLAG_APP_WAKEUP_BY_SERVICE, WAKEUP_STATE_ENABNLE);
                if (DEBUG) {
                    Log.d(TAG, "logStringList force open " + "  doForceWakeup  pkgName =" + pkgName);
                }
            }
        } else if(WAKEUP_STATE_DISABNLE != isAppWakeupBlocked(context, pkgName,
                null, null, FLAG_APP_WAKEUP_BY_SERVICE)){
            setAppWakeupBlocked(context, pkgName, null,
                    null, FLAG_APP_WAKEUP_BY_SERVICE, WAKEUP_STATE_DISABNLE);
            if (DEBUG) {
                Log.d(TAG, "logStringList force close " + "  doForceWakeup  pkgName =" + pkgName);
            }
        }
    }
}
