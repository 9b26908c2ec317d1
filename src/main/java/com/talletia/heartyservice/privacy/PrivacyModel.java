/*
 * Holds the privacy-space and app-lock state for one process as a lazily created singleton. The
 * constructor and the register methods branch on HeartyServiceApp.getProcessType(): type 1 builds
 * an AppLockStrategy and registers background receivers, and type 2 loads the lockable launcher
 * apps on a worker thread and registers UI, package and temp-file receivers. System broadcasts
 * arrive through onReceive as a SystemActionReceiver callback. They update ScreenState, the
 * app-lock watchdog and the locked/unlocked app maps, and each map change is announced on
 * appLockObservable as an AppChangeEvent. Error-login and screen lock times are persisted in
 * shared preferences, and every register call is meant to be paired with its unregister
 * counterpart. The class also gathers backup files, caches bitmaps and icons, manages the
 * fingerprint service binding, and serves the app-lock recommendation card.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.fingerprints.keyguard.IFingerprintUnlockInterface;
import com.talletia.comp.PackageManagerComp;
import com.talletia.comp.UserHandleComp;
import com.talletia.faceverify.FaceVerifyManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;
import com.talletia.phview.BitmapPoll;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PrivacyModel implements SystemActionReceiver.CallBack, OnLoadCardViewInfo {

    /**
     * Key suffix for apps found under user DOUBLE_USER_ID, so they sit in the maps apart from the
     * same package for the current user; prepareInstalledAppsAsUser appends the same literal text.
     */
    public static final String DOUBLE_USER_ID_SUFFIX = "#999";
    /**
     * The user id that prepareAppLockDatas passes to prepareInstalledAppsAsUser.
     */
    public static final int DOUBLE_USER_ID = 999;

    /**
     *Status of screen
     */
    public static final int SCREEN_OFF = 0;
    /**
     * Values held in ScreenState.screenState; SCREEN_DEFAULT (-1) means no screen broadcast has
     * been recorded since the last reset.
     */
    public static final int SCREEN_ON = 1;
    /**
     * Screen locked
     */
    public static final int SCREEN_LOCK_LOCKED = 0;
    /**
     * Values held in ScreenState.screenLocked, sampled from PrivacyFacade.isScreenLocked() each
     * time the screen state switches.
     */
    public static final int SCREEN_LOCK_UNLOCKED = 1;

    /**
     * Process-wide record of the last screen on/off broadcast and the lock state sampled at that
     * moment. register/unRegisterPrivacyReceiver reset it to -1, so state from before a
     * re-registration is never read as current.
     */
    public static class ScreenState {
        /**
         * Sentinel used both for the initial field values and by reset().
         */
        public static int SCREEN_DEFAULT = -1;
        // Screen on/off state, unknown until the first switch
        private int screenState = SCREEN_DEFAULT;
        // Screen locked state, unknown until the first switch
        private int screenLocked = SCREEN_DEFAULT;

        /**
         * Holder idiom: S_INSTANCE is built when instance() first touches this class, and JVM
         * class initialisation makes that creation happen once without explicit locking.
         */
        private static class SingletonHolder {
            private static final ScreenState S_INSTANCE = new ScreenState();
        }

        private ScreenState() {
        }

        public int getScreenState() {
            return screenState;
        }

        public int getScreenLocked() {
            return screenLocked;
        }

        public static ScreenState instance() {
            return SingletonHolder.S_INSTANCE;
        }

        /**
         * Maps the facade's boolean to the two constants: locked gives 0 and unlocked gives 1.
         */
        private int getCurScreenLockedState() {
            return PrivacyFacade.isScreenLocked() ? SCREEN_LOCK_LOCKED : SCREEN_LOCK_UNLOCKED;
        }

        public void reset() {
            screenState = SCREEN_DEFAULT;
            screenLocked = SCREEN_DEFAULT;
        }

        /**
         * The lock state is re-sampled together with the screen state. If isScreenLocked() is true
         * at that moment the pair becomes (1, 0); after the keyguard is dismissed and this runs
         * again it becomes (1, 1).
         */
        public void switchToScreenOn() {
            screenState = SCREEN_ON;
            screenLocked = getCurScreenLockedState();
        }

        /**
         * Screen off also samples the lock state, so screenLocked reflects whether the keyguard
         * was already engaged when the display went dark.
         */
        public void switchToScreenOff() {
            screenState = SCREEN_OFF;
            screenLocked = getCurScreenLockedState();
        }
    }


    /**
     * Refresh flags that are only read and written through their accessors; this class never sets
     * them itself.
     */
    private boolean needRefreshGrid = false;
    private boolean needRefreshList = false;
    /**
     * volatile is required by the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly constructed instance.
     */
    private static volatile PrivacyModel privacyModel;
    /**
     * Created with schema version 7 in the constructor and again by reInitPrivacySQLiteOpenHelper.
     */
    private PrivacySQLiteOpenHelper mPrivacySQLiteOpenHelper = null;
    private SkyEyeObserver skyEyeObserver = new SkyEyeObserver();
    private boolean needToMainPrivacy = false;
    private long fingerPrintErrorLoginTime;
    private int fingerPrintRestSeconds;
    private boolean handledPushMsg = false;
    private boolean hasReInit = false;

    protected static final int FINGERPRINT_ERR_MAX_TIMES = 5;
    protected static final int FINGERPRINT_ERR_LOCK_TIME = 30;
    /**
     * Created lazily with room for 6 entries by getOriginalBitmapPoll and dropped to null by
     * clearCacheBitmaps, unlike the two 50-entry polls below, which are only recycled.
     */
    private BitmapPoll originalBitmapPoll;//Original size Bitmap
    private BitmapPoll thumbnailBitmapPoll = new BitmapPoll(50);//Thumbnail Bitmap
    private BitmapPoll galleryBitmapPoll = new BitmapPoll(50);
    /**
     * Package key to icon; clearAppLockIconPoll empties it.
     */
    private Map<String, Drawable> appLockIconPoll = new HashMap<String, Drawable>();//Cache icon Drawable
    private List<CommonListItem> cacheOnlyImages;
    //Map filter used in sms
    protected static final HashSet<Long> IGNORE_SMS_MAP = new HashSet<>();
    //Map filter used in calllog 
    protected static final HashSet<Long> IGNORE_CALL_LOG_MAP = new HashSet<>();
    protected static final HashSet<Long> mIsReadMissedCall = new HashSet<>();
    protected static final Map<String, Boolean> showTempMap = new HashMap<String, Boolean>();

    /**
     * Progress flags for long-running import and encrypt tasks, set through their setters.
     */
    private boolean importSmsTaskDoing;
    private boolean importCalllogTaskDoing;
    private boolean encryptTaskDoing;

    //Maps a number to its name
    private Map<String, String> smsSendMap;
    /**
     * Cached copy of the "error_login_time" preference; null when the stored value is -1.
     */
    private Date errorLoginTime;

    /**
     * Files handed out for sharing; deleteSharedFiles deletes them from disk and empties the list.
     */
    private List<File> sharedFiles = new ArrayList<File>();
    private AppLockSettingsAdapter appLockSettingsAdapter = null;
    private AppLockStrategy mAppLockStrategy = null;
    /**
     * commDataObserver is exposed for communication-data listeners, while appLockObservable
     * carries the AppChangeEvent notifications produced by the app map code.
     */
    private CommDataObserver commDataObserver = new CommDataObserver();
    private CommDataObserver appLockObservable = new CommDataObserver();
    /**
     * Packages that answer the HOME intent. They are skipped when building lists and when handling
     * package events, and prepareAppLockDatas fills this list on its worker thread.
     */
    private List<String> homeList = new ArrayList<String>();
    
    /**
     * Number of lockable apps: set to the sum of both map sizes after each preparation pass, then
     * moved up or down by package events. A value of 0 makes handlePackageChangeEvent ignore all
     * events.
     */
    private int canLockAppCount = 0;
    private Map<String, CommonListItem> lockedDoubleAppMap = new HashMap<String, CommonListItem>();
    /**
     * Concurrent maps, because prepareAppLockDatas fills them on its own thread while receivers
     * and callers on other threads read and modify them.
     */
    private Map<String, CommonListItem> lockedAppMap = new ConcurrentHashMap<String, CommonListItem>();
    private Map<String, CommonListItem> unLockedAppMap = new ConcurrentHashMap<String, CommonListItem>();
    
    private String appLockPackageName;
    private Activity currentAppLockActivity;
    /**
     * Non-null while a preparation thread is running; prepareAppLockDatas uses it to avoid
     * starting a second one.
     */
    private Thread prepareAppThread;


    private boolean isDeviceWithFingerPrint = false;
    private boolean isFingerPrintMonitorServicing = false;
    /**
     * Last fingerprint state seen by controlFingerPrintService; a change from this value triggers
     * a bind or an unbind.
     */
    private int flagFingerPrint = 0;
    private FingureprintConnection fingureprintConnection = new FingureprintConnection();

    /**
     * In-memory copies of the persisted lock/unlock times; 0 means the value has to be read from
     * settings again.
     */
    private long lastLockScreenTime;
    private long lastUnlockScreenTime;

    /**
     * Comma-joined package names added while building the unlocked map. queryAppTypes trims the
     * trailing comma and sends the text as a provider lookup path.
     */
    private StringBuilder appList4CheckShow = new StringBuilder();//for  app lock card show
    /**
     * Recommended package to icon, filled by queryAppType and read by the card methods.
     */
    private Map<String, Drawable> keyAppLockMap = new HashMap<String, Drawable>();
    /**
     * Packages that are recommended whatever their app type id is.
     */
    private List<String> keyApps = new ArrayList<String>() {{
        add("com.android.mms");//sms
    }};

    /**
     * Temporary view files, deleted on clean
     */
    private List<String> cacheViewList = new ArrayList<String>();


    private static final String TAG = "PrivacyCommTag";

    /**
     * Created on first use by the face-verify methods, and set back to null by
     * releaseFaceVerifyManagerResource.
     */
    private FaceVerifyManager mFaceVerifyManager = null;
    private boolean inAuthenticate = false;
    /**
     * Preference key holding the time of the last card click, in milliseconds.
     */
    private static final String LAST_APP_CARD_SHOW_TIME = "last_app_card_show_time";

    /**
     * Reports whether the face-verify switch for typePath is on. The manager is created lazily,
     * and any exception is logged so that the method returns false.
     */
    public boolean getIsOpenFaceVerify(String typePath) {
        boolean result = false;
        try {
            if (!StringUtils.isObjNotNull(mFaceVerifyManager)) {
                mFaceVerifyManager = new FaceVerifyManager(HeartyServiceApp.getContext());
            }
            result = mFaceVerifyManager.isSpecSwitchOpen(typePath);
        } catch (Exception e) {
            Log.e(TAG, " ERROR : e = " + e);
        }
        Log.d(TAG, "Get specSwith open! typePath=" + typePath + " result=" + result);
        return result;
    }

    /**
     * Writes the switch state, tagged with this app's package name. Exceptions are logged and
     * swallowed, so the caller gets no sign of failure.
     */
    public void setOpenFaceVerify(String typePath, boolean state) {
        boolean result = false;
        try {
            if (!StringUtils.isObjNotNull(mFaceVerifyManager)) {
                mFaceVerifyManager = new FaceVerifyManager(HeartyServiceApp.getContext());
            }
            String packageName = HeartyServiceApp.getContext().getPackageName();
            Log.d(TAG, "Get specSwith open! typePath=" + typePath + " packageName=" + packageName);
            mFaceVerifyManager.setSpecSwitchState(typePath, state, packageName);
        } catch (Exception e) {
            Log.e(TAG, " ERROR : e = " + e);
        }
        Log.d(TAG, "Get specSwith open! typePath=" + typePath + " result=" + result);
    }

    public boolean getIsInAuthenticate() {
        return inAuthenticate;
    }

    public void setIsInAuthenticate(boolean flag) {
        inAuthenticate = flag;
    }

    public FaceVerifyManager getFaceVerifyManager() {
        if (!StringUtils.isObjNotNull(mFaceVerifyManager)) {
            mFaceVerifyManager = new FaceVerifyManager(HeartyServiceApp.getContext());
        }
        return mFaceVerifyManager;
    }

    /**
     * After the manager's resources are released the field is cleared, so the next getter builds a
     * fresh manager.
     */
    public void releaseFaceVerifyManagerResource() {
        if (StringUtils.isObjNotNull(mFaceVerifyManager)) {
            mFaceVerifyManager.releaseResource();
        }
        mFaceVerifyManager = null;
    }

    /**
     * Sets the encryption status from the chip checks. It is 0 when the device check fails, and 2
     * when any of the three initialisation calls returns 107, or when key verification fails and
     * setting the key also returns 107. Otherwise it is 1. Because || short-circuits, the
     * remaining initialisation calls are skipped once one of them returns 107.
     */
    public void checkZytChip() {
        if (ZytChipManager.isZytChipDeviceZTE()) {
            if (ZytChipManager.defaultFactoryInit() == 107
                    || ZytChipManager.isGetSerialNumber() == 107
                    || ZytChipManager.defaultSelectECCApp() == 107) {
                PrivacyFacade.setEncryStatus(2);
                Log.w(TAG, "EncryptStrategy 1, but now, the chip is abnormal.");
            } else {
                // A key that fails verification is rewritten once. Only a failing rewrite stops
                // with status 2; a successful rewrite falls through to status 1.
                if (!ZytChipManager.verifySymKey()) {
                    if (ZytChipManager.setSymSM4Key() == 107) {
                        PrivacyFacade.setEncryStatus(2);
                        Log.d(TAG, "EncryptStrategy 1, verifySymKey failed, the chip is abnormal.");
                        return;
                    } else {
                        Log.d(TAG, "verifySymKey is false, set Sym SM4 Key!");
                    }
                }
                PrivacyFacade.setEncryStatus(1);
                Log.d(TAG, "EncryptStrategy 1, ZytFileEncrypt");
            }
        } else {
            PrivacyFacade.setEncryStatus(0);
            Log.d(TAG, "EncryptStrategy 0, DefaultFileEncrypt, isZytChipDeviceZTE = false");
        }
    }

    /**
     * Set by FingureprintConnection when the service connects; null before that and after a
     * disconnect.
     */
    IFingerprintUnlockInterface fingerprintUnlockInterface;
    
    /**
     * Binds to the fingerprint service with an explicit package. The connection is rebuilt if it
     * is null, and the servicing flag is set as soon as the bind is requested, before
     * onServiceConnected delivers the interface.
     */
    private void startFingerPrintMonitorService() {
        Log.v(TAG, " startFingerPrintMonitorService()");
        Intent serviceIntent = new Intent("com.talletia.fingerprint.main.FingerprintUnlockService");
        serviceIntent.setPackage("com.talletia.fingerprints");
        if (fingureprintConnection == null) {
            fingureprintConnection = new FingureprintConnection();
        }
        HeartyServiceApp.getDefault().bindService(serviceIntent, fingureprintConnection, Context.BIND_AUTO_CREATE);
        isFingerPrintMonitorServicing = true;
    }

    /**
     * Unbinding only while the flag is set avoids the IllegalArgumentException that
     * Context.unbindService throws for a connection that is not registered.
     */
    private void stopFingerPrintMonitorSerivice() {
        Log.v(TAG, " stopFingerPrintMonitorSerivice()");
        if (isFingerPrintMonitorServicing) {
            if (fingureprintConnection != null)
                HeartyServiceApp.getDefault().unbindService(fingureprintConnection);
            isFingerPrintMonitorServicing = false;
        }
    }

    /**
     * Only below Android M: it syncs the service binding with the current fingerprint setting and
     * listens for setting changes, which call controlFingerPrintService again.
     * unRegisterUIReceiver and unRegisterBackgroundReceiver undo this under the same conditions.
     */
    public void checkDeviceFingerPrint() {
        isDeviceWithFingerPrint = PrivacyFacade.isDeviceWithFingerPrint();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v(TAG, " isDeviceWithFingerPrint = " + isDeviceWithFingerPrint);
            if (isDeviceWithFingerPrint) {
                controlFingerPrintService();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.talletia.fingerprints.SETTING_CHANGED");
                HeartyServiceApp.getDefault().registerReceiver(mFingerPrintSettingChangeReceiver, intentFilter);
            }
        }
    }

    public IFingerprintUnlockInterface getIFingerprintUnlockInterface() {
        return fingerprintUnlockInterface;
    }

    public boolean getFingerPrintMonitorServicing() {
        return isFingerPrintMonitorServicing;
    }

    public boolean getDeviceWithFingerPrint() {
        return isDeviceWithFingerPrint;
    }

    /**
     * Keeps fingerprintUnlockInterface in step with the binding and re-establishes the binding if
     * the remote process dies.
     */
    private final class FingureprintConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            fingerprintUnlockInterface = IFingerprintUnlockInterface.Stub.asInterface(iservice);
            if (iservice != null) {
                try {
                    // When the remote binder dies while a binding is still wanted, the flag is
                    // cleared and the service is bound again, which sets the flag back to true. A
                    // death after stopFingerPrintMonitorSerivice finds the flag false and does
                    // nothing.
                    iservice.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.e(TAG, "binderDied");
                            if (isFingerPrintMonitorServicing) {
                                isFingerPrintMonitorServicing = false;
                                startFingerPrintMonitorService();
                            }
                        }
                    }, 0);
                } catch (Exception e) {
                    Log.d(TAG, "linkToDeath Exception=" + e);
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fingerprintUnlockInterface = null;
        }
    }

    /**
     * Dispatches system broadcasts that SystemActionReceiver forwards for this callback. For
     * ACTION_CLOSE_SYSTEM_DIALOGS the "reason" extra decides the action: "call" and "homekey" hide
     * the app-lock verification, and all other reasons are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            Log.d(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS,reason=" + reason);
            if ("call".equals(reason)) {
                PrivacyFacade.hideAppLockVerify("call is using");
            } else if ("lock".equals(reason)) {
                // nothing to do
            } else if ("globalactions".equals(reason)) {
                // nothing to do
            } else if ("homekey".equals(reason)) {
                PrivacyFacade.hideAppLockVerify("home key pressed.");
            } else if ("dream".equals(reason)) {
                // nothing to do
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Screen off: record the state, pause the watchdog, run facade cleanup and store the
            // lock time, which is also pushed to the framework in lock model 2. If the keyguard is
            // already engaged, the app granted access by fingerprint is released, and decrypted
            // temporary files are cleaned last.
            PrivacyModel.ScreenState.instance().switchToScreenOff();
            PrivacyFacade.pauseAppLockWatchDog();           
            PrivacyFacade.handleWhileScreenOff();
            updateLastLockScreenTime(System.currentTimeMillis());
            if (PrivacyFacade.isScreenLocked()) {
                PrivacyModel.getInstance().getAppLockStrategy().releaseFingerApp();
            }
            PrivacyFacade.handleTempFileClean();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // The watchdog is resumed only when at least one package is locked. With nothing
            // locked, the fingerprint grant is released and ScreenState is not updated.
            if (getAppLockSettingsAdapter().getAllLockedPackages().size() > 0) {
                PrivacyFacade.handleWhileScreenOn(action);
                PrivacyModel.ScreenState.instance().switchToScreenOn();
                PrivacyFacade.resumeAppLockWatchDog();
            } else {
                PrivacyModel.getInstance().getAppLockStrategy().releaseFingerApp();
                Log.d("AppLockTag", "App lock not start...");
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // Same as screen on, but the watchdog is not resumed here.
            if (getAppLockSettingsAdapter().getAllLockedPackages().size() > 0) {
                PrivacyFacade.handleWhileScreenOn(action);
                PrivacyModel.ScreenState.instance().switchToScreenOn();
            } else {
                PrivacyModel.getInstance().getAppLockStrategy().releaseFingerApp();
                Log.d("AppLockTag", "App lock not start...");
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REPLACED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            Log.d(TAG, "action=" + action);
            if (StringUtils.hasText(action)) {
                // Add, replace, remove and change events all go to handlePackageChangeEvent, which
                // tells them apart by action.
                handlePackageChangeEvent(intent);
            }
        }
    }

    public void setHandledPushMsg(boolean handledPushMsg) {
        this.handledPushMsg = handledPushMsg;
    }

    public boolean isHandledPushMsg() {
        return handledPushMsg;
    }

    public void setReInitZytFlag(boolean flag) {
        hasReInit = flag;
    }

    public boolean isHasReInit() {
        return hasReInit;
    }

    public int getFlagFingerPrint() {
        return flagFingerPrint;
    }

    /**
     * Acts only when the state differs from the cached one. Values above 1 bind the service and
     * values of 1 or below unbind it. Example: cached 0 and new 2 binds; a later 1 unbinds;
     * another 1 does nothing.
     */
    private void controlFingerPrintService() {
        int flag = PrivacyFacade.getFingerPrintState();
        Log.d(TAG, "flagFingerPrint / flag = " + flag + " / " + flagFingerPrint);
        if (flagFingerPrint != flag) {
            flagFingerPrint = flag;
            if (flag > 1 && !isFingerPrintMonitorServicing) {
                startFingerPrintMonitorService();
            } else if (flag <= 1 && isFingerPrintMonitorServicing) {
                stopFingerPrintMonitorSerivice();
            }
        }
    }

    /**
     * Replaces the helper with a fresh version-7 instance; getPrivacySQLiteOpenHelper returns the
     * new one from then on.
     */
    public void reInitPrivacySQLiteOpenHelper() {
        mPrivacySQLiteOpenHelper = new PrivacySQLiteOpenHelper(7);
    }

    /**
     * Opens the database helper and gets the ActivityManager and settings adapter. In process type
     * 1 it also creates the AppLockStrategy; in type 2 it starts the background app-list load
     * instead, so the strategy stays null there.
     */
    private PrivacyModel() {
        if (mPrivacySQLiteOpenHelper == null) {
            mPrivacySQLiteOpenHelper = new PrivacySQLiteOpenHelper(7);
            activityManager = (ActivityManager) HeartyServiceApp.getDefault().getSystemService(Context.ACTIVITY_SERVICE);
            appLockSettingsAdapter = AppLockSettingsAdapter.getAppLockAdapterInstance();
        }
        switch (HeartyServiceApp.getProcessType()) {
            case 1:
                if (mAppLockStrategy == null) {
                    mAppLockStrategy = new AppLockStrategy();
                }
                break;
            case 2:
                prepareAppLockDatas();
                break;
            default:
                break;
        }
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from each building an instance.
     */
    public static PrivacyModel getInstance() {
        if (privacyModel == null) {
            synchronized (PrivacyModel.class) {
                if (privacyModel == null) {
                    privacyModel = new PrivacyModel();
                }
            }
        }
        return privacyModel;
    }

    // initPrivacySpace registers these only once a privacy password exists, so unregistering
    // follows what was registered
    private boolean mPrivacyReceiverRegistered;

    /**
     * The flag is set first so that unRegisterPrivacyReceiver undoes this call. Type 1 registers
     * background receivers, checks the fingerprint hardware and initialises SMS/call-log
     * observers; type 2 registers the UI, package and temp-file receivers.
     */
    public void registerPrivacyReceiver() {
        mPrivacyReceiverRegistered = true;
        switch (HeartyServiceApp.getProcessType()) {
            case 1:
                registerBackgroundReceiver();
                checkDeviceFingerPrint();
                PrivacyFacade.initSmsCallogWhileStartHS();
                break;
            case 2:
                registerUIReceiver();
                registerPakageReceiver();
                registerCleanTempFileReceiver();
                break;
            default:
                break;
        }
        PrivacyModel.ScreenState.instance().reset();
    }

    /**
     * Registers this object for the four package actions with the "package" data scheme, so those
     * intents reach onReceive.
     */
    private void registerPakageReceiver() {
        // Add package receiver
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_CHANGED, "package", this);
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REMOVED, "package", this);
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REPLACED, "package", this);
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_ADDED, "package", this);
    }

    public void registerUIReceiver() {
        checkDeviceFingerPrint();
    }

    private void registerBackgroundReceiver() {
        registerDealAppLockToAppReceiver();
        registerClearUnLockListReceiver();
    }

    /**
     * The receiver needs the sender to hold the management permission. It passes each intent to
     * the handler instead of acting in onReceive.
     */
    public void registerCommonBackgroudReceiver() {
        IntentFilter intentFilter = new IntentFilter("zte.intent.action.APP_COUNT_CHANGED");
        intentFilter.addAction("PRIVACY.PASSWORD_SETTING_OK");
        intentFilter.addAction("zte.intent.action.APP_LOCK_UPDATE_TO_FRAME_BY_UI_PROCESS");
        HeartyServiceApp.getApplication().registerReceiver(mBackgroundReceiver, intentFilter, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
    }

    public void unRegisterCommonBackgroudReceiver() {
        HeartyServiceApp.getApplication().unregisterReceiver(mBackgroundReceiver);
    }

    /**
     * Returns early unless registration happened, so an unmatched call cannot unregister receivers
     * that were never registered. It undoes the per-process registrations and resets ScreenState.
     */
    public void unRegisterPrivacyReceiver() {
        if (!mPrivacyReceiverRegistered) {
            return;
        }
        mPrivacyReceiverRegistered = false;
        switch (HeartyServiceApp.getProcessType()) {
            case 1:
                unRegisterBackgroundReceiver();
                break;
            case 2:
                unRegisterUIReceiver();
                unRegisterCleanTempFileReceiver();
                break;
            default:
                break;
        }
        ScreenState.instance().reset();
    }


    /**
     * Mirrors the conditions in checkDeviceFingerPrint, so the receiver is unregistered only in
     * the case where it was registered.
     */
    private void unRegisterUIReceiver() {
        if (isDeviceWithFingerPrint && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            HeartyServiceApp.getDefault().unregisterReceiver(mFingerPrintSettingChangeReceiver);
            stopFingerPrintMonitorSerivice();
        }
    }


    public void unregisterRestoreAppLockReceiver() {
        HeartyServiceApp.getDefault().unregisterReceiver(mRestoreAppLockReceiver);
    }


    /**
     * Besides removing observers and receivers, it resets flagFingerPrint to 0. A later
     * controlFingerPrintService then sees any enabled state as a change and binds again.
     */
    private void unRegisterBackgroundReceiver() {
        PrivacyFacade.unRegisterCallLogContentObserver();
        PrivacyFacade.unRegisterSmsContentObserver();
        unRegisterDealAppLockToAppReceiver();
        unRegisterClearUnLockListReceiver();
        if (isDeviceWithFingerPrint && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            HeartyServiceApp.getDefault().unregisterReceiver(mFingerPrintSettingChangeReceiver);
            stopFingerPrintMonitorSerivice();
            flagFingerPrint = 0;
        }
    }

    public boolean isNeedRefreshGrid() {
        return needRefreshGrid;
    }

    public void setNeedRefreshGrid(boolean needRefreshGrid) {
        this.needRefreshGrid = needRefreshGrid;
    }

    public boolean isNeedRefreshList() {
        return needRefreshList;
    }

    public void setNeedRefreshList(boolean needRefreshList) {
        this.needRefreshList = needRefreshList;
    }

    public int getMsgNumInPrivacy() {
        PrivacySQLiteOpenHelper helper = PrivacyFacade.getPrivacySQLiteOpenHelper();
        return helper.getMsgNumInPrivacy();
    }

    public int getCallLogNumInPrivacy() {
        PrivacySQLiteOpenHelper helper = PrivacyFacade.getPrivacySQLiteOpenHelper();
        return helper.getCallLogNumInPrivacy();
    }

    /**
     * Sum of the SMS and call-log counts reported by the facade's database helper.
     */
    public int getNewCommRecords() {
        return getMsgNumInPrivacy() + getCallLogNumInPrivacy();
    }


    /**
     * Returns null on any failure, an empty list when no table holds data, and otherwise the
     * database copy at index 0 followed by the data files. cleanTmpFile runs first, so a file left
     * decrypted for viewing is encrypted again before it is listed.
     */
    public List<String> obtainBackupFileList() {
        try {
            cleanTmpFile();
            List<String> backupFileList = new ArrayList<String>();
            SQLiteDatabase db = PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase();
            if (!checkData(db, backupFileList)) {
                backupFileList = new ArrayList<String>();
                return backupFileList;
            }
            // Opening a transaction on the writable database holds its lock while the file is
            // copied. Nothing is written, so ending the transaction without marking it successful
            // changes nothing.
            db.beginTransaction();
            try {
                File dbFile = new File(db.getPath());
                File dbBackupFile = new File(dbFile.getParent(), "privacy_back.db");
                // A leftover backup must be removed first; if it cannot be deleted the whole
                // backup fails with null.
                if (dbBackupFile != null && dbBackupFile.exists()) {
                    boolean deleted = dbBackupFile.delete();
                    if (!deleted) {
                        Log.w(TAG, "dbBackupFile exist");
                        return null;
                    }
                }
                // Copy db
                boolean isCopy = HSFileUtils.fileCopy(dbFile, dbBackupFile);
                // The copy is made readable by all users; if either the copy or the permission
                // change fails, the partial file is deleted.
                if (!isCopy || !dbBackupFile.setReadable(true, false)) {
                    boolean delete = dbBackupFile.delete();
                    Log.w(TAG, "copy db exception delete = " + delete);
                    return null;
                } else {
                    backupFileList.add(0, dbBackupFile.getAbsolutePath());
                    Log.d(TAG, "backupFileList " + backupFileList);
                }
            } finally {
                db.endTransaction();
            }
            return backupFileList;
        } catch (Exception ex) {
            Log.e(TAG, "obtainBackupFileList ex=", ex);
            return null;
        }
    }

    /**
     * Adds the existing data file of each "privacyinfo" row to backupFileList and reports whether
     * anything was found. When the list is null it only checks that the table has rows. Whatever
     * the result of that step, the "data", "privacysms", "privacycall" and "passwordprotector"
     * tables are tried in turn. Example: rows whose files are all missing leave hasData false, so
     * a non-empty "privacysms" table still returns true.
     */
    public boolean checkData(SQLiteDatabase db, List<String> backupFileList) {
        boolean hasData = false;
        String pdPath = SDUtils.getPDPath();
        if (pdPath != null) {
            if (backupFileList != null) {
                Cursor cursor = db.query("privacyinfo",
                        null /* all columns */, null, null, null, null, null);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst() == true) {
                            int clIndex = cursor.getColumnIndex("cl");
                            int nnIndex = cursor.getColumnIndex("nn");
                            int versionIndex = cursor.getColumnIndex("version");
                            int originalIndex = cursor.getColumnIndex("op");
                            do {
                                String nn = cursor.getString(nnIndex);
                                // In a do-while loop, continue jumps to the moveToNext()
                                // condition, so rows without a usable name are skipped rather than
                                // ending the loop.
                                if (TextUtils.isEmpty(nn)) {
                                    continue;
                                }
                                String shortName = "";
                                int version = cursor.getInt(versionIndex);
                                if (version == 1) {
                                    String cl = cursor.getString(clIndex);
                                    if (TextUtils.isEmpty(cl)) {
                                        continue;
                                    }
                                    // Version 1 rows hold a per-row key in "cl", encrypted with
                                    // RSA; it is decrypted with the private key and then used to
                                    // decrypt the name.
                                    byte[] pk = PrivacyHelper.decryptStringRSA(cl, PrivacyFacade.getPrivateKey());
                                    shortName = PrivacyHelper.decryptString(nn, pk);
                                    // pdPath is reassigned on every row, because version 2 and 3
                                    // rows change it to the directory decoded from "op".
                                    pdPath = SDUtils.getPDPath();
                                } else if (version == 2 || version == 3) {
                                    shortName = DesUtils.decrypt(nn);
                                    String originalPath = cursor.getString(originalIndex);
                                    pdPath = SDUtils.getPDPath(DesUtils.decrypt(originalPath), version);
                                }

                                File sourceFile = new File(pdPath, shortName);
                                if (!sourceFile.exists() || !sourceFile.isFile()) {
                                    continue;
                                }
                                backupFileList.add(sourceFile.getAbsolutePath());
                                hasData = true;
                                // Version 2 and 3 entries may have a companion file with the "_tb"
                                // suffix, which is added only when it exists as a regular file.
                                if (version == 2 || version == 3) {
                                    File sourceTbFile = new File(pdPath, shortName + "_tb");
                                    if (sourceTbFile.exists() && sourceTbFile.isFile()) {
                                        backupFileList.add(sourceTbFile.getAbsolutePath());
                                    }
                                }
                            } while (cursor.moveToNext() == true);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                hasData = hasData(db, "privacyinfo");
            }
        }
        if (!hasData) {
            hasData = hasData(db, "data");
        }
        if (!hasData) {
            hasData = hasData(db, "privacysms");
        }
        if (!hasData) {
            hasData = hasData(db, "privacycall");
        }
        if (!hasData) {
            hasData = hasData(db, "passwordprotector");
        }
        return hasData;
    }

    /**
     * True when the table has at least one row. The cursor is closed in finally, and an exception
     * from the query reaches the caller.
     */
    private boolean hasData(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.query(table,
                    null /* all columns */, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    


    /**
     * Same five-table check as the tail of checkData, without listing files; a null database
     * counts as having no data.
     */
    public boolean hasContent4Backup() {
        boolean hasData;
        SQLiteDatabase db = getPrivacySQLiteOpenHelper().getReadableDatabase();
        if (db != null) {
            hasData = hasData(db, "privacyinfo");
            if (!hasData) {
                hasData = hasData(db, "data");
            }
            if (!hasData) {
                hasData = hasData(db, "privacysms");
            }
            if (!hasData) {
                hasData = hasData(db, "privacycall");
            }
            if (!hasData) {
                hasData = hasData(db, "passwordprotector");
            }
        } else {
            hasData = false;
        }
        Log.v(TAG, "hasData=" + hasData);
        return hasData;
    }


    /**
     * Returns an empty string when the number is unknown or no number has been added yet.
     */
    public String getNameByNumber(String number) {
        String result = "";
        if (smsSendMap != null && smsSendMap.containsKey(number)) {
            result = smsSendMap.get(number);
        }
        return result;
    }

    /**
     * The map is created lazily on the first add; clearSmsSendMap empties it but keeps the
     * instance.
     */
    public void addSmsSendNumber(String number, String name) {
        if (smsSendMap == null) {
            smsSendMap = new HashMap<String, String>();
        }
        smsSendMap.put(number, name);
    }


    public void clearSmsSendMap() {
        if (smsSendMap != null && !smsSendMap.isEmpty()) {
            smsSendMap.clear();
        }
    }

    public PrivacySQLiteOpenHelper getPrivacySQLiteOpenHelper() {
        return mPrivacySQLiteOpenHelper;
    }

    public SkyEyeObserver getSkyEyeObserver() {
        return skyEyeObserver;
    }

    /**
     * Observable.setChanged is protected and notifyObservers does nothing unless it was called, so
     * this subclass makes it public for callers that notify from outside.
     */
    public static class SkyEyeObserver extends Observable {
        @Override
        public void setChanged() {
            super.setChanged();
        }
    }

    /**
     * Finishes the tracked lock activity if there is one, then clears both tracked fields in every
     * case.
     */
    public void finishAppLockActivity() {
        Log.d(TAG, "finishAppLockActivity currentAppLockActivity=" + currentAppLockActivity);
        if (currentAppLockActivity != null) {
            currentAppLockActivity.finish();
            currentAppLockActivity = null;
        }
        clearAppLockInfo();
    }

    public void clearAppLockInfo() {
        appLockPackageName = null;
        currentAppLockActivity = null;
    }

    public String getAppLockPackageName() {
        return appLockPackageName;
    }

    /**
     * True when the inbox holds any message with an _id above lastSmsId. Example: lastSmsId 120
     * and one inbox row with _id 121 gives true. Query exceptions are logged and give false.
     */
    public boolean hasNewReceivedSms(int lastSmsId) {
        boolean result = false;
        try {

            Cursor cur = HeartyServiceApp.getDefault().getContentResolver().query(Telephony.Sms.CONTENT_URI
                    , null, " _id>? and type=?", new String[]{"" + lastSmsId, "" + Telephony.Sms.MESSAGE_TYPE_INBOX}, "date asc");
            if (cur != null && cur.getCount() > 0) {
                result = true;
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "hasNewReceivedSms ex=" + ex.getMessage());
        }
        return result;
    }


    /**
     * For recover
     *
     * @param smsId
     */
    public void recoverSmsById(int smsId) {
        mPrivacySQLiteOpenHelper.recoverSmsById(smsId);
    }

    /**
     * Recovers each id in turn through the single-id overload; there is no rollback if a later one
     * fails.
     */
    public void recoverSmsById(int[] ids) {
        for (int id : ids) {
            recoverSmsById(id);
        }
    }

    public void recoverCallById(int smsId) {
        mPrivacySQLiteOpenHelper.recoverCallById(smsId);
    }

    public void recoverCallById(int[] ids) {
        for (int id : ids) {
            recoverCallById(id);
        }
    }

    public boolean isNeedToMainPrivacy() {
        return needToMainPrivacy;
    }

    public void setNeedToMainPrivacy(boolean needToMainPrivacy) {
        this.needToMainPrivacy = needToMainPrivacy;
    }

    /**
     * Always re-reads the "error_finger_time" preference, with 0 as the default, and refreshes the
     * field from it.
     */
    public long getFingerPrintErrorLoginTime() {
        fingerPrintErrorLoginTime = SettingUtils.getSettingSharedPreferences(HeartyServiceApp.getDefault()).getLong("error_finger_time", 0);
        return fingerPrintErrorLoginTime;
    }

    /**
     * Uses commit(), so the value is on disk before the method returns.
     */
    public void setFingerPrintErrorLoginTime(long fingerPrintErrorLoginTime) {
        this.fingerPrintErrorLoginTime = fingerPrintErrorLoginTime;
        SettingUtils.getSettingSharedPreferences(HeartyServiceApp.getDefault()).edit().putLong("error_finger_time", fingerPrintErrorLoginTime).commit();
    }

    public int getFingerPrintRestSeconds() {
        return fingerPrintRestSeconds;
    }

    /**
     * Counts the fingerprint lockout down one second at a time; there is no lower bound, so
     * callers must stop at zero.
     */
    public void subFingerPrintRestSeconds() {
        --this.fingerPrintRestSeconds;
    }

    public void setFingerPrintRestSeconds(int fingerPrintRestSeconds) {
        this.fingerPrintRestSeconds = fingerPrintRestSeconds;
    }

    public BitmapPoll getOriginalBitmapPoll() {
        if (originalBitmapPoll == null) {
            originalBitmapPoll = new BitmapPoll(6);
        }
        return originalBitmapPoll;
    }

    public BitmapPoll getThumbnailBitmapPoll() {
        return thumbnailBitmapPoll;
    }

    public BitmapPoll getGalleryBitmapPoll() {
        return galleryBitmapPoll;
    }

    public Map<String, Drawable> getAppLockIconPoll() {
        return appLockIconPoll;
    }


    /**
     * Sets each entry to null and then clears the map; the map object itself is kept.
     */
    public void clearAppLockIconPoll() {
        if (appLockIconPoll != null && appLockIconPoll.size() > 0) {
            Set<String> pollKeySet = appLockIconPoll.keySet();
            for (String key : pollKeySet) {
                appLockIconPoll.put(key, null);
            }
            appLockIconPoll.clear();
        }
    }

    public List<CommonListItem> getCacheOnlyImages() {
        if (cacheOnlyImages == null) {
            cacheOnlyImages = new ArrayList<>();
        }
        return cacheOnlyImages;
    }

    /**
     * Drops the image list and recycles the full-size pool, then clears it so the getter makes a
     * new one. The thumbnail pool is recycled but kept, and the gallery pool is left for
     * clearGalleryBitmaps.
     */
    public void clearCacheBitmaps() {
        if (cacheOnlyImages != null) {
            cacheOnlyImages.clear();
            cacheOnlyImages = null;
        }
        if (originalBitmapPoll != null) {
            originalBitmapPoll.recycleAll();
            originalBitmapPoll = null;
        }
        if (thumbnailBitmapPoll != null) {
            thumbnailBitmapPoll.recycleAll();
        }
    }

    public void clearGalleryBitmaps() {
        if (galleryBitmapPoll != null) {
            galleryBitmapPoll.recycleAll();
        }
    }

    public void clearCacheOnlyImages() {
        if (cacheOnlyImages != null) {
            cacheOnlyImages.clear();
            cacheOnlyImages = null;
        }
    }

    public void addCacheOnlyImages(CommonListItem cacheOnlyImage) {
        if (cacheOnlyImages == null) {
            cacheOnlyImages = new ArrayList<>();
        }
        cacheOnlyImages.add(cacheOnlyImage);
    }

    /**
     * Scans every cached item and keeps the last index whose id matches, returning 0 when none
     * does. Example: ids [4, 7, 9] with curId 9 gives 2, and curId 5 gives 0. Every item is cast
     * to EncryItem.
     */
    public int getFirstItemPosition(int curId) {
        int firstItemPosition = 0;
        for (int i = 0; i < cacheOnlyImages.size(); i++) {
            if (((EncryItem) cacheOnlyImages.get(i)).id == curId) {
                firstItemPosition = i;
            }
        }
        Log.v(TAG, "getCacheOnlyImage firstItemPosition=" + firstItemPosition);
        return firstItemPosition;
    }

    /**
     * Returns null when the list is null or empty; otherwise position must be in range.
     */
    public EncryItem getCacheOnlyImage(int position) {
        Log.v(TAG, "getCacheOnlyImage position=" + position);
        return StringUtils.hasChildren(cacheOnlyImages) ? (EncryItem) cacheOnlyImages.get(position) : null;
    }

    public List<File> getSharedFiles() {
        return sharedFiles;
    }

    public void addSharedFiles(File sharedFile) {
        sharedFiles.add(sharedFile);
    }

    /**
     * Deletes each existing file and then empties the list, even if some deletions failed.
     */
    public void deleteSharedFiles() {
        if (StringUtils.hasChildren(sharedFiles)) {
            for (File file : sharedFiles) {
                if (file != null && file.exists()) {
                    boolean result = file.delete();
                    Log.d(TAG, "delete share file=" + result);
                }
            }
            sharedFiles.clear();
        }
    }


    /**
     * Checks the app lock status of the task on top
     */
    public void handleActivitySwitched(boolean onScreenOn) {
        // Reads the top task, or the top two when the lock is handled by the framework. The lock
        // check runs only when not in framework mode or on screen on, when isTDomainUser is false
        // for the current user, and when something is locked. The network and strategy checks
        // always run on the top activity, and any exception is logged.
        try {
            int maxNum = 1;
            if (PortFunction.isAppLockByFrameWork()) {
                // the second task is needed to look past a dialog on top
                maxNum = 2;
            }
            List<ActivityManager.RunningTaskInfo> runningTasksInfos = activityManager.getRunningTasks(maxNum);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasksInfos.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            String packageName = topActivity.getPackageName();
            String className = topActivity.getClassName();

            if ((!PortFunction.isAppLockByFrameWork() || onScreenOn)
                    && !PortFunction.isTDomainUser(PortFunction.getUserId())
                    && getAppLockSettingsAdapter().getAllLockedPackages().size() > 0) {
                Log.i("AppLockTag", "do handleActivitySwitched");
                String usefulPackage = packageName;
                String usefulClassName = className;
                // In framework mode, if the top activity is one that isFilterViewAtScreenOn
                // matches, the check uses the second task's activity instead.
                if (PortFunction.isAppLockByFrameWork()) {
                    if (runningTasksInfos.size() >= 2) {
                        if (mAppLockStrategy.isFilterViewAtScreenOn(packageName, className)) {
                            ActivityManager.RunningTaskInfo runningRealTaskInfo = runningTasksInfos.get(1);
                            ComponentName realTopActivity = runningRealTaskInfo.topActivity;
                            usefulPackage = realTopActivity.getPackageName();
                            usefulClassName = realTopActivity.getClassName();
                            Log.i("AppLockTag", "Other activity dialog is showing!!!");
                        }
                    }
                }
                mAppLockStrategy.checkAppLockStatus(usefulPackage, usefulClassName, onScreenOn);
            }
            mAppLockStrategy.checkStrategy4FrmNewest(packageName, className);
            mAppLockStrategy.checkNetPermission(packageName);
            mAppLockStrategy.checkNetFloater(className);
        } catch (Exception ex) {
            Log.e("AppLockTag", "AppLockWatchDog run2 ex=",ex);
        }
    }

    /**
     * True only while the unlock activity is on top and is not covering the app it protects.
     * Example: top is AppUnlockActivity, the second task is com.a, and the lock targets com.a
     * gives false; if the lock targets com.b it gives true. With a single task, it is true
     * whenever that task's top is the unlock activity.
     */
    public boolean needHideLockWhileScreen() {
        boolean resoult = false;
        if (PrivacyFacade.appUnlockActivity != null) {
            List<ActivityManager.RunningTaskInfo> runningTasksInfos = activityManager.getRunningTasks(2);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasksInfos.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            String taskTop1 = topActivity.getClassName();
            Log.d("AppLockTag", "taskTop1=" + taskTop1);
            if (runningTasksInfos.size() == 1) {
                Log.d("AppLockTag", "only one activity");
                resoult = taskTop1.equals("com.talletia.heartyservice.privacy.AppUnlockActivity");
            } else {
                ComponentName secondTopActivity = runningTasksInfos.get(1).topActivity;
                String taskTop2 = secondTopActivity.getPackageName();
                Log.d("AppLockTag", "taskTop2=" + taskTop2 + "\n" + secondTopActivity.getClassName());
                resoult = taskTop1.equals("com.talletia.heartyservice.privacy.AppUnlockActivity") && PrivacyFacade.appUnlockActivity != null ? !taskTop2.equals(PrivacyFacade.appUnlockActivity.getLockAppPackageName()) : false;
            }
        }
        return resoult;
    }

    /**
     * If Applock on top activity, return true; else, return false
     * @return
     */
    public boolean isUsOnTaskTop() {
        List<ActivityManager.RunningTaskInfo> runningTasksInfos = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasksInfos.get(0);
        ComponentName topActivity = runningTaskInfo.topActivity;
        String taskTop = topActivity.getClassName();
        Log.d("AppLockTag", "isUsOnTaskTop=" + taskTop);
        return taskTop.equals("com.talletia.heartyservice.privacy.AppUnlockActivity");
    }

    private ActivityManager activityManager;

    public AppLockSettingsAdapter getAppLockSettingsAdapter() {
        return appLockSettingsAdapter;
    }

    public AppLockStrategy getAppLockStrategy() {
        return mAppLockStrategy;
    }

    public CommDataObserver getCommDataObserver() {
        return commDataObserver;
    }

    public Observable getAppLockObservable() {
        return appLockObservable;
    }

    /**
     * Starts at most one loader thread. The thread clears both maps and rebuilds the home list,
     * the current user's apps and then user 999's apps. It announces event type 0, fills the
     * recommendation icons, and finally clears the thread reference so a later call can start
     * again. Calls made while it runs are ignored.
     */
    public void prepareAppLockDatas() {
        if (prepareAppThread == null) {
            prepareAppThread = new Thread() {
                @Override
                public void run() {
                    lockedAppMap.clear();
                    unLockedAppMap.clear();
                    homeList = getHomeApps();
                    prepareInstalledApps();
                    prepareInstalledAppsAsUser(DOUBLE_USER_ID);
                    appLockObservable.setChanged();
                    appLockObservable.notifyObservers(new AppChangeEvent(0, null));
                    queryAppTypes();
                    prepareAppThread = null;
                }
            };
            prepareAppThread.start();
        }
    }

    
    /**
     * Writes the packages installed for user 999 and for the current user to the log; it changes
     * no state.
     */
    public void prepareInstalledDoubleApps() {
        try {
            Log.e(TAG, "prepareInstalledDoubleApps: xxx");
            List<PackageInfo> packageInfos = PackageManagerComp.getInstalledPackagesAsUser(PackageManager.GET_ACTIVITIES,  999);
            Log.e(TAG, "prepareInstalledDoubleApps: packageInfos 1 size = " + packageInfos.size());
            for (PackageInfo pi : packageInfos) {
                Log.e(TAG, "prepareInstalledDoubleApps: pkg 1 = " + pi.packageName + ", " + pi.applicationInfo.uid);
            }
            List<PackageInfo> systemPackageInfos = HeartyServiceApp.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
            Log.e(TAG, "prepareInstalledDoubleApps: packageInfos 3 = " + systemPackageInfos.size());
            for (PackageInfo pi : systemPackageInfos) {
                Log.e(TAG, "prepareInstalledDoubleApps: pkg 3 = " + pi.packageName + ", " + pi.applicationInfo.uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "prepareInstalledDoubleApps: e = " + e.getMessage());
        }
    }
    
    /**
     * Collects the enabled launcher packages of userId into a local list and only logs that list's
     * size; it changes no field.
     */
    public void prepareInstalledAppsAsUser2(int userId) {
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        List<ResolveInfo> launcherActivities;
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        launcherActivities = PackageManagerComp.queryIntentActivitiesAsUser(launcherIntent, 0, userId);
        Log.e(TAG, "prepareInstalledAppsAsUser: mainActivitys size = " + launcherActivities.size());
        List<String> pkgs = new ArrayList<>();
        Iterator<ResolveInfo> launcherIterator = launcherActivities.iterator();
        while(launcherIterator.hasNext()) {
            ResolveInfo resolveInfo = launcherIterator.next();
            String pkg = resolveInfo.activityInfo.packageName;
            PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
            try {
                int uid = pm.getPackageUid(pkg, 1);
                Log.e(TAG, "prepareInstalledAppsAsUser: uid = " + uid);
                int appUserId = UserHandleComp.getUserId(uid);
                Log.e(TAG, "prepareInstalledAppsAsUser: appUserId = " + appUserId);
                if ((pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                        || (pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)) {
                    Log.e(TAG, "prepareInstalledAppsAsUser: pkg dis = " + pkg);
                    continue;
                }
            }catch (Exception e) {
                Log.d(TAG, "pk = " + pkg + " ex", e);
            }
            Log.e(TAG, "prepareInstalledAppsAsUser: pkg = " + pkg);
            pkgs.add(pkg);
        }
        Log.e(TAG, "prepareInstalledAppsAsUser: pkg size = " + pkgs.size());
    }
    
    
    /**
     * Adds user userId's enabled launcher apps to the maps under keys with "#999" appended.
     * Example: com.a becomes "com.a#999", which goes to lockedAppMap when the locked list holds
     * that key and to unLockedAppMap otherwise, unless isFileterApp filters it. Unlike
     * prepareInstalledApps, home apps are not skipped here.
     */
    private void prepareInstalledAppsAsUser(int userId) {
        List<String> allLockedPackages = PrivacyFacade.getAllLockedPackages();
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        // The extra only travels with this one query and is removed right after it.
        launcherIntent.putExtra("query_intent_as_user", "user_999");
        List<ResolveInfo> launcherActivities = PackageManagerComp.queryIntentActivitiesAsUser(launcherIntent, 0, userId);
        launcherIntent.removeExtra("query_intent_as_user");
        Log.e(TAG, "prepareInstalledAppsAsUser: mainActivitys size = " + launcherActivities.size());
        Iterator<ResolveInfo> launcherIterator = launcherActivities.iterator();
        while (launcherIterator.hasNext()) {
            ResolveInfo resolveInfo = launcherIterator.next();
            String pkg = resolveInfo.activityInfo.packageName;
            PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
            try {
                if ((pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                        || (pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)) {
                    Log.e(TAG, "prepareInstalledAppsAsUser: pkg dis = " + pkg);
                    continue;
                }
            }catch (Exception e) {
                Log.d(TAG, "pk = " + pkg + " ex", e);
            }
            String str = pm.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString();
            pkg = pkg + "#999";
            if ((!unLockedAppMap.containsKey(pkg)) && (!allLockedPackages.contains(pkg)) && (!PrivacyFacade.isFileterApp(pkg))) {
                unLockedAppMap.put(pkg, new AppLockItem(str, pkg, Boolean.FALSE));
                appList4CheckShow.append(pkg).append(",");
            }
            if (allLockedPackages.contains(pkg) && !lockedAppMap.containsKey(pkg)) {
                lockedAppMap.put(pkg, new AppLockItem(str, pkg, Boolean.TRUE));
            }
            Log.e(TAG, "prepareInstalledAppsAsUser: pkg = " + pkg);
        }
        // The count is recomputed from both maps, so it covers the entries from both users that
        // are present at this point.
        this.canLockAppCount = (unLockedAppMap.size() + lockedAppMap.size());
    }

    /**
     * Splits the current user's launcher apps into the two maps. Home apps and disabled apps are
     * skipped. If the enabled-state lookup throws, the package is kept. A locked package goes to
     * lockedAppMap even when isFileterApp is true.
     */
    private void prepareInstalledApps() {
        List<String> allLockedPackages = PrivacyFacade.getAllLockedPackages();
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        PackageManager packageManager = HeartyServiceApp.getContext().getPackageManager();
        List<ResolveInfo> launcherActivities = packageManager.queryIntentActivities(launcherIntent, 0);
        for (ResolveInfo resolveInfo : launcherActivities) {
            String pkg = resolveInfo.activityInfo.packageName;
            PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
            if (homeList.contains(pkg)) {
                continue;
            }
            try {
                if (pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                    continue;
                if (pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                    continue;
            }catch (Exception e) {
                Log.d(TAG, "pk = " + pkg + " ex", e);
            }
            if ((!unLockedAppMap.containsKey(pkg)) && (!allLockedPackages.contains(pkg)) && (!PrivacyFacade.isFileterApp(pkg))) {
                unLockedAppMap.put(pkg, new AppLockItem(packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString(), pkg, Boolean.FALSE));
                appList4CheckShow.append(pkg).append(",");
            }

            if (!allLockedPackages.contains(pkg) || lockedAppMap.containsKey(pkg)) {
                continue;
            }
            lockedAppMap.put(pkg, new AppLockItem(packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString(), pkg, Boolean.TRUE));
        }
        this.canLockAppCount = (unLockedAppMap.size() + lockedAppMap.size());
    }

    /**
     * Returns the packages of every activity that answers MAIN/HOME as a default match.
     */
    private List<String> getHomeApps() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = HeartyServiceApp.getContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }

        return names;
    }


    public Map<String, CommonListItem> getLockedAppMap() {

        return lockedAppMap;
    }

    public Map<String, CommonListItem> getUnLockedAppMap() {

        return this.unLockedAppMap;
    }


    /**
     * Updates the maps for other apps' package events. Empty names, this app and home apps are
     * ignored, as is everything while canLockAppCount is 0. Events with EXTRA_REPLACING true are
     * dropped, so the removed/added pair from an app update leaves the maps untouched.
     */
    public void handlePackageChangeEvent(Intent intent) {
        Log.d(TAG, "PackageReceiver-onReceive()! " + intent);
        String packageName = intent.getData().getSchemeSpecificPart();
        Context context = HeartyServiceApp.getDefault();
        if (packageName != null && packageName.length() != 0 && !packageName.equalsIgnoreCase(context.getPackageName()) && !homeList.contains(packageName)) {
            if (this.canLockAppCount == 0) {
                Log.d(TAG, "canLockAppCount=0 memory has cleaned, do nothing!");
            } else {
                boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!isReplace) {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        addApp2Map(packageName, context);
                    } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                        // A replace only notifies observers with type 2 and no item; the maps are
                        // left as they are.
                        appLockObservable.setChanged();
                        appLockObservable.notifyObservers(new AppChangeEvent(2, null));

                    } else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
                        PackageManager pm = context.getPackageManager();
                        try {
                            // For a change event, a disabled app leaves the maps and keeps its
                            // stored lock entry. An enabled app that is in neither map is added. A
                            // package the PackageManager no longer knows throws
                            // IllegalArgumentException and is removed.
                            if (pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                    || pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                                deleteAppFromMap(packageName, false);
                            } else if (!unLockedAppMap.containsKey(packageName) &&
                                    !lockedAppMap.containsKey(packageName)) {
                                addApp2Map(packageName, context);
                            }
                        } catch (IllegalArgumentException e) {
                            deleteAppFromMap(packageName, false);
                            Log.e(TAG, "handlePackageChangeEvent IllegalArgumentException! " + e.getMessage());
                        }

                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                        // Only a real removal passes true, which also deletes the package from the
                        // stored lock list.
                        deleteAppFromMap(packageName, true);
                    }
                }
            }
        }
    }


    /**
     * Does nothing when the app info cannot be resolved. Otherwise the item goes to the map that
     * matches the adapter's lock state, observers get type 1 with the item, and the count goes up
     * by one.
     */
    private void addApp2Map(String packageName, Context context) {
        ApplicationInfo applicationInfo = AppUtils.getAppInfo(context, packageName);
        if (applicationInfo != null) {
            AppLockItem appLockItem = new AppLockItem(context.getPackageManager().getApplicationLabel(applicationInfo).toString(), packageName, Boolean.FALSE);
            if (getAppLockSettingsAdapter().isPackageLocked(packageName)) {
                appLockItem.setTag(Boolean.TRUE);
                lockedAppMap.put(packageName, appLockItem);
            } else {
                unLockedAppMap.put(packageName, appLockItem);
            }
            appLockObservable.setChanged();
            appLockObservable.notifyObservers(new AppChangeEvent(1, appLockItem));
            canLockAppCount++;
        }
    }

    /**
     * The count drops once for each map that held the package. Observers get type 3 with the
     * removed item, or with null when neither map held it. With isDeleteSQL the lock entry is also
     * removed, pushed to the framework and backed up.
     */
    private void deleteAppFromMap(String packageName, boolean isDeleteSQL) {
        CommonListItem unLockedAppItem = unLockedAppMap.remove(packageName);
        if (unLockedAppItem != null) {
            canLockAppCount--;
        }

        CommonListItem lockedAppItem = lockedAppMap.remove(packageName);
        if (lockedAppItem != null) {
            canLockAppCount--;
        }
        if (isDeleteSQL) {

            PrivacyFacade.removeLockedPackage(packageName);
            PrivacyFacade.updateHsAppLock2Framework();
            PrivacyFacade.backupApplockSwitch();
        }


        appLockObservable.setChanged();
        appLockObservable.notifyObservers(new AppChangeEvent(3, (AppLockItem) (unLockedAppItem != null ? unLockedAppItem : lockedAppItem)));

    }

    /**
     * Running count kept by the load and the package events; getNowCanLockAppCount instead sums
     * the live map sizes.
     */
    public int getCanLockAppCount() {
        return canLockAppCount;
    }

    public int getNowCanLockAppCount() {
        return unLockedAppMap.size() + lockedAppMap.size();
    }

    /**
     * Shows the card when at least 7 whole days have passed since the last click, no package is
     * locked, and isNeedAppLock is true. Example: with no stored time (0) the gap is huge and the
     * card shows; a click 6.9 days ago gives 6 and it does not. isWatched is reset as soon as the
     * first two conditions hold.
     */
    @Override
    public boolean needShow() {

        long showTime = SettingUtils.getLongSetting(HeartyServiceApp.getDefault(), LAST_APP_CARD_SHOW_TIME, 0);

        // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms; integer division drops partial days.
        long dayTap = (System.currentTimeMillis() - showTime) / (1000 * 60 * 60 * 24);
        Log.v(TAG, "needShow dayTap=" + dayTap);
        boolean result = dayTap >= 7 && !StringUtils.hasChildren(PrivacyFacade.getAllLockedPackages());
        if (result) {
            isWatched = false;
        }
        return result && PortFunction.isNeedAppLock();
    }

    @Override
    public int getCardViewType() {
        return 2;
    }

    @Override
    public Drawable getItemIcon() {
        return HeartyServiceApp.getDefault().getResources().getDrawable(R.drawable.card_applock);
    }

    @Override
    public String getItemAddition() {
        return HeartyServiceApp.getDefault().getString(R.string.app_lock);
    }


    @Override
    public String getTitle() {
        return HeartyServiceApp.getDefault().getString(R.string.app_lock);
    }

    @Override
    public String getMessage() {
        // Only logs the recommended packages; the message text is fixed.
        for (String key : keyAppLockMap.keySet()) {
            Log.d(TAG, "getMessage app= " + key);
        }
        return HeartyServiceApp.getDefault().getString(R.string.app_lock_recommend);
    }

    @Override
    public ArrayList<Drawable> getNeedLockedApps() {
        // Makes sure the recommendation lookup has run, then returns a copy of the cached icons.
        queryAppTypes();
        return new ArrayList<Drawable>(keyAppLockMap.values());
    }

    /**
     * Queries only while no recommendation is cached and some package names were collected, and
     * removes the trailing comma first. Example: "com.a,com.b," becomes "com.a,com.b".
     */
    private void queryAppTypes() {
        if (keyAppLockMap.isEmpty() && appList4CheckShow.length() > 1) {
            if (appList4CheckShow.toString().endsWith(",")) {
                appList4CheckShow.deleteCharAt(appList4CheckShow.length() - 1);
            }
            Log.v(TAG, "getNeedLockedApps = " + appList4CheckShow.toString());
            queryAppType(appList4CheckShow.toString());
        }
    }

    @Override
    public String getButtonText() {
        return HeartyServiceApp.getDefault().getString(R.string.start_app_lock);
    }

    /**
     * Sends the comma list as the path of a lookup URI to a content provider. It keeps rows whose
     * app_type_id is 1, 11 or 26, or whose package is in keyApps. A package whose icon cannot be
     * loaded is skipped, and a null or empty cursor ends the method early.
     */
    private void queryAppType(String paras) {
        Uri defaultlookupUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), paras);
        Cursor appCursor = HeartyServiceApp.getDefault().getContentResolver().query(defaultlookupUri, null, null, null, null);
        if (appCursor == null) {
            return;
        }
        if (appCursor.getCount() == 0) {

            appCursor.close();
            return;
        }
        PackageManager packageManager = HeartyServiceApp.getDefault().getPackageManager();
        while (appCursor.moveToNext()) {
            String packageName = appCursor.getString(appCursor.getColumnIndex("pkg_name"));
            int appTypId = appCursor.getInt(appCursor.getColumnIndex("app_type_id"));

            if (appTypId == 1
                    || appTypId == 11
                    || appTypId == 26
                    || keyApps.contains(packageName)) {
                Log.v(TAG, "packageName=" + packageName + " appTypId=" + appTypId);
                Drawable appIcon = null;
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                    appIcon = packageManager.getApplicationIcon(appInfo);
                } catch (Exception e) {
                    Log.e(TAG, "queryAppType ex=" + e.getMessage());
                }
                if (appIcon != null) {
                    keyAppLockMap.put(packageName, appIcon);
                }
            }
        }
        try {
            appCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "queryAppType cursor1.close ex=" + e.getMessage());
        }
    }

    /**
     * Emptying the map lets the next queryAppTypes call query the provider again.
     */
    public void clearKeyAppLockMap() {
        if (keyAppLockMap != null && keyAppLockMap.size() > 0) {
            Set<String> pollKeySet = keyAppLockMap.keySet();
            for (String key : pollKeySet) {
                keyAppLockMap.put(key, null);
            }
            keyAppLockMap.clear();
        }
    }

    /**
     * Opens the app-lock screen marked as coming from the card, marks the card as watched, and
     * stores the click time, which restarts the 7-day wait in needShow.
     */
    @Override
    public void onClick(Context context) {
        Intent lockAppIntent = new Intent("com.talletia.heartyservice.intent.action.startActivity.APP_LOCK_START");
        lockAppIntent.putExtra("fromCardView", true);
        context.startActivity(lockAppIntent);
        setWatched(true);
        SettingUtils.putLongSetting(context, LAST_APP_CARD_SHOW_TIME, System.currentTimeMillis());
    }

    @Override
    public int getItemLeftBgColor() {
        return HeartyServiceApp.getDefault().getResources().getColor(R.color.card_item_left_bg_applock);
    }

    public List<String> getRecommendApps() {
        return new ArrayList<String>(keyAppLockMap.keySet());
    }


    private boolean isHandled;

    @Override
    public boolean isHandled() {
        return this.isHandled;
    }


    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    private boolean isWatched;

    @Override
    public boolean isWatched() {
        return isWatched;
    }

    @Override
    public void setWatched(boolean isWatched) {
        this.isWatched = isWatched;
    }

    @Override
    public String getCommentsAfterBeingWatched() {
        // Chooses the text from isHandled, which only setHandled changes.
        return isHandled ? HeartyServiceApp.getDefault().getString(R.string.applock_setted) : HeartyServiceApp.getDefault().getString(R.string.applock_set_later);
    }

    public void setFinger2App(String packageName, long curTime) {
        mAppLockStrategy.setFinger2App(packageName, curTime);
    }

    /**
     * Delegates to the strategy, so these methods need the process type that created
     * mAppLockStrategy.
     */
    public boolean isHandleFinger2App() {
        return mAppLockStrategy.getFinger2App() != null;
    }

    public String getFinger2App() {
        return mAppLockStrategy.getFinger2App() != null ? mAppLockStrategy.getFinger2App().packageName : null;
    }

    public void addCacheViewFile(String filePath) {
        cacheViewList.add(filePath);
    }

    /**
     * Deletion runs asynchronously, but the list is cleared at once.
     */
    public void clearCacheViewFile() {
        for (String filePath : cacheViewList) {
            PrivacyHelper.deleteFileAsync(filePath);
        }
        cacheViewList.clear();
    }

    public boolean isEncryptTaskDoing() {
        return encryptTaskDoing;
    }

    public void setEncryptTaskDoing(boolean encryptTaskDoing) {
        this.encryptTaskDoing = encryptTaskDoing;
    }

    public boolean isImportSmsTaskDoing() {
        return importSmsTaskDoing;
    }

    public void setImportSmsTaskDoing(boolean importTaskDoing) {
        importSmsTaskDoing = importTaskDoing;
    }

    public boolean isImportCalllogTaskDoing() {
        return importCalllogTaskDoing;
    }

    public void setImportCalllogTaskDoing(boolean importTaskDoing) {
        importCalllogTaskDoing = importTaskDoing;
    }

    /**
     * When the store accepts the removal, the item moves from the locked map to the unlocked map
     * with its tag set to FALSE. When it refuses, a toast reports that locking is unsupported and
     * the maps are unchanged. The store's result is returned.
     */
    public boolean deleteAppFromLockList(String packageName) {
        boolean result = StandardInterfaceUtils.removeLockedPackage(packageName);
        if(result){
            CommonListItem selectedAppItem = privacyModel.getLockedAppMap().remove(packageName);
            if (selectedAppItem != null) {
                selectedAppItem.setTag(Boolean.FALSE);
                privacyModel.getUnLockedAppMap().put(packageName, selectedAppItem);
                Log.d(TAG, "delete pkg from lock app! packageName=" + packageName);
            } else {
                Log.d(TAG, "delete pkg failure, no it! packageName=" + packageName);
            }
        }else{
            Toast.makeText(HeartyServiceApp.getDefault(), R.string.app_lock_no_support, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * True when no error time is recorded. Otherwise it is false while the error lies within 60 s
     * of now in either direction. Example: an error 45 s ago gives 45,000 < 60,000, so false; at
     * 61 s it is true.
     */
    public boolean isErrTimeOver() {
        boolean isOver = true;
        if (StringUtils.isObjNotNull(getErrorLoginTime())) {
            long errorLoginTime = getErrorLoginTime().getTime();
            long currentMillis = System.currentTimeMillis();
            if (Math.abs(currentMillis - errorLoginTime) < getErrWaitTime()) {
                isOver = false;
            }
        }
        return isOver;
    }

    /**
     * Re-reads the preference on every call, so the returned value follows what is stored rather
     * than the last in-memory assignment.
     */
    public Date getErrorLoginTime() {
        checkCacheDatas();
        return errorLoginTime;
    }

    /**
     * A null time is stored as -1, the value checkCacheDatas reads back as null.
     */
    public void setErrorLoginTime(Date errorLoginTime) {
        this.errorLoginTime = errorLoginTime;
        Log.d(TAG, "setErrorLoginTime=" + errorLoginTime);
        if (this.errorLoginTime != null) {
            SettingUtils.getSettingSharedPreferences(HeartyServiceApp.getDefault()).edit().putLong("error_login_time", this.errorLoginTime.getTime()).commit();
        } else {
            SettingUtils.getSettingSharedPreferences(HeartyServiceApp.getDefault()).edit().putLong("error_login_time", -1).commit();
        }
    }

    public void checkCacheDatas() {
        long errorTime = SettingUtils.getSettingSharedPreferences(HeartyServiceApp.getDefault()).getLong("error_login_time", -1);
        if (errorTime != -1) {
            this.errorLoginTime = new Date(errorTime);
            Log.d(TAG, "error_login_time=" + errorTime + " errorLoginTime=" + this.errorLoginTime);
        } else {
            this.errorLoginTime = null;
        }
    }

    public long getErrWaitTime() {
        return 60 * 1000;
    }

    /**
     * Returns [seconds left rounded up, the 1000 ms unit, the "over times" string id]. Example:
     * tap 12,300 gives (60,000 - 12,300) / 1000 = 47.7, rounded up to 48.
     */
    public int[] getErrTimesCheckingData(long tap) {
        int[] results = new int[3];
        int timeBase = 1;
        results[1] = 1000;
        results[2] = R.string.over_times;
        int leftTime = (int) Math.ceil((double) (getErrWaitTime() - tap) / results[1]);
        results[0] = leftTime;
        Log.d(TAG, "getErrTimesCheckingData timeTap=" + results[1] + " leftTime=" + results[0] + " timeBase=" + timeBase);
        return results;
    }

    public long getLastLockScreenTime() {
        // A non-positive cached value is refreshed from settings, defaulting to 0.
        if (lastLockScreenTime <= 0) {
            lastLockScreenTime = SettingUtils.getLongSetting(HeartyServiceApp.getDefault(), "last_lock_screen_time", 0);
        }
        return lastLockScreenTime;
    }

    /**
     * Persists the time and, in lock model 2, pushes the lock parameters to the framework.
     */
    public void updateLastLockScreenTime(long lockScreenTime) {
        this.lastLockScreenTime = lockScreenTime;
        SettingUtils.putLongSetting(HeartyServiceApp.getDefault(), "last_lock_screen_time", lockScreenTime);
        if (getAppLockModel() >= 2) {
            PrivacyFacade.updatePrivacyLockParamToFrame("updateLastLockScreenTime");
        }
    }

    public long getLastUnlockScreenTime() {
        if (lastUnlockScreenTime <= 0) {
            lastUnlockScreenTime = SettingUtils.getLongSetting(HeartyServiceApp.getDefault(), "last_unlock_screen_time", 0);
        }
        return lastUnlockScreenTime;
    }

    public void updateLastUnlockScreenTime(long unlockScreenTime) {
        this.lastUnlockScreenTime = unlockScreenTime;
        SettingUtils.putLongSetting(HeartyServiceApp.getDefault(), "last_unlock_screen_time", unlockScreenTime);
        if (getAppLockModel() >= 2) {
            PrivacyFacade.updatePrivacyLockParamToFrame("updateLastUnlockScreenTime_update_direct");
        }
    }

    /**
     * Zeroes both times in memory and in settings, so the getters read 0 until a new time is
     * written.
     */
    public void clearLastLockAndUnlockScreenTime() {
        this.lastUnlockScreenTime = 0;
        this.lastLockScreenTime = 0;
        SettingUtils.putLongSetting(HeartyServiceApp.getDefault(), "last_lock_screen_time", 0);
        SettingUtils.putLongSetting(HeartyServiceApp.getDefault(), "last_unlock_screen_time", 0);
        if (getAppLockModel() >= 2) {
            PrivacyFacade.updatePrivacyLockParamToFrame("clearLastLockAndUnlockScreenTime");
        }
    }


    /**
     * Reads the lock strategy setting, with 1 as the default and 2 as the cap. Example: a stored 3
     * gives 2.
     */
    public int getAppLockModel() {
        int model = SettingUtils.getIntSetting(HeartyServiceApp.getDefault(), HeartyServiceApp.getDefault().getString(R.string.all_lock_strategy_key), 1);
        if (model > 2) {
            model = 2;
        }
        return model;
    }

    /**
     * Returns a fresh list of enabled launcher packages that are neither home apps, locked nor
     * filtered, using the same filters as the unlocked side of prepareInstalledApps. It changes
     * none of the maps.
     */
    public List<String> getLocalUnlockAppList() {
        List<String> list = new ArrayList<>();
        List<String> allLockedPackages = PrivacyFacade.getAllLockedPackages();
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> launcherActivities = HeartyServiceApp.getContext().getPackageManager().queryIntentActivities(launcherIntent, 0);
        Iterator<ResolveInfo> launcherIterator = launcherActivities.iterator();
        while (launcherIterator.hasNext()) {
            ResolveInfo resolveInfo = launcherIterator.next();
            String pkg = resolveInfo.activityInfo.packageName;
            PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
            if (homeList.contains(pkg)) {
                continue;
            }
            try {
                if (pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                    continue;
                if (pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                    continue;
            }catch (Exception e) {
                Log.d(TAG, "pk = " + pkg + " ex", e);
            }

            if ((!list.contains(pkg)) && (!allLockedPackages.contains(pkg)) && (!PrivacyFacade.isFileterApp(pkg))) {
                list.add(pkg);
            }

        }
        return list;
    }


    /**
     * Same public setChanged as SkyEyeObserver, so outside callers can trigger notifications.
     */
    public static class CommDataObserver extends Observable {

        @Override
        public void setChanged() {
            super.setChanged();
        }

    }

    /**
     * Payload for appLockObservable. Type 0 means the full load finished, 1 an app was added, 2 an
     * app was replaced and 3 an app was removed; types 0 and 2 carry no item.
     */
    public static class AppChangeEvent {

        private int type;

        private AppLockItem appLockItem;

        public AppChangeEvent(int type, AppLockItem appLockItem) {
            this.type = type;
            this.appLockItem = appLockItem;
        }

        public AppLockItem getAppLockItem() {
            return appLockItem;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Item whose file is currently decrypted for viewing; cleanTmpFile encrypts it again and
     * clears this field.
     */
    private EncryItem checkingEncryItem = null;


    public void registerRestroeAppLockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("zte.intent.action.APP_LOCK_RESTORE_DONE");

        HeartyServiceApp.getDefault().registerReceiver(mRestoreAppLockReceiver, filter, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
    }

    /**
     * After a restore, reloads the stored lock list and rebuilds the maps; the rebuild is skipped
     * if a load is already running.
     */
    private BroadcastReceiver mRestoreAppLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAppLockSettingsAdapter().initLockedPackages();
            PrivacyModel.getInstance().prepareAppLockDatas();
        }
    };


    /**
     * Framework-side start check, delegated to the strategy with the caller's package.
     */
    public boolean handleActivityStartForFrameWork(String packageName, String className, String callerPackageName) {
        return mAppLockStrategy.checkAppLockStatus(packageName, className, callerPackageName);
    }

    /**
     * The file name is stored on the item itself, which cleanTmpFile later reads and clears.
     */
    public void setCheckingEncryItem(EncryItem encryItem, String fileName) {
        checkingEncryItem = encryItem;
        checkingEncryItem.checkingFileName = fileName;
    }

    /**
     * Only on Android O and later: true when the item has the same nn as the one being viewed.
     */
    public boolean isTempEncryItem(EncryItem encryItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && encryItem != null && checkingEncryItem != null)
            return checkingEncryItem.nn.equals(encryItem.nn);
        else
            return false;
    }

    /**
     * Re-encrypts the temporarily decrypted file or video and clears the cached view files
     */
    public synchronized void cleanTmpFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences sp = HeartyServiceApp.getDefault().getSharedPreferences("settings", Context.MODE_PRIVATE);
            String videoFileName = sp.getString("view_video_file", "");
            Log.d(TAG, "privacy model clean tmpFile checkingFileName=" + checkingEncryItem + "\nvideoFileName=" + videoFileName);
            if (StringUtils.hasText(videoFileName) || checkingEncryItem != null) {
                boolean result = true;
                if (checkingEncryItem != null && StringUtils.hasText(checkingEncryItem.checkingFileName) && checkingEncryItem.isFileDecrypt()) {

                    Log.i(TAG, "Clean temp file");
                    result = PrivacyHelper.tmpEncodeFile(checkingEncryItem);

                } else if (StringUtils.hasText(videoFileName)) {
                    Log.i(TAG, "Clean video temp file");
                    EncryItem videoItem = new EncryItem();
                    videoItem.checkingFileName = videoFileName;
                    videoItem.setFileDecrypt(true);
                    result = PrivacyHelper.tmpEncodeFile(videoItem);
                }
                if (checkingEncryItem != null) {
                    checkingEncryItem.checkingFileName = null;
                    checkingEncryItem = null;
                }
                if (result) {
                    sp.edit().putString("view_video_file", "").apply();
                }

                clearCacheViewFile();
            }
        }
    }

    public void registerCleanTempFileReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talletia.heartyservice.intent.action.CLEAN_TEMP_FILE");

        HeartyServiceApp.getDefault().registerReceiver(mCleanTempFileReceiver, filter, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);

    }

    public void unRegisterCleanTempFileReceiver() {
        HeartyServiceApp.getDefault().unregisterReceiver(mCleanTempFileReceiver);
    }

    private BroadcastReceiver mCleanTempFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cleanTmpFile();
        }
    };


    /**
     * Created with no Looper, so it posts to the looper of the thread that constructs
     * PrivacyModel. It handles the password-set broadcast (initialise privacy space and app lock),
     * app-count changes and framework update requests.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                Intent intent = (Intent) msg.obj;
                String action = intent.getAction();
                if (StringUtils.hasText(action)) {
                    Log.d(TAG, "mBackgroundReceiver=" + action);
                    if ("PRIVACY.PASSWORD_SETTING_OK".equals(action)) {
                        boolean isUpdate = intent.getBooleanExtra("isUpdate", false);
                        Log.d(TAG, "isUpdate=" + isUpdate);
                        PrivacyFacade.initPrivacySpace(isUpdate);
                        PrivacyFacade.initAppLock();
                    } else if ("zte.intent.action.APP_COUNT_CHANGED".equals(action)) {
                        PrivacyFacade.handleAppLockCountChanged(intent.getStringExtra("pkg"));
                    } else if ("zte.intent.action.APP_LOCK_UPDATE_TO_FRAME_BY_UI_PROCESS".equals(action)) {
                        PrivacyFacade.updatePrivacyLockParamToFrame("ui_process");
                    }
                }
            }
        }
    };

    /**
     * Wraps the intent in a Message so the work runs on the handler's thread rather than inside
     * onReceive.
     */
    private BroadcastReceiver mBackgroundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hand the intent over to the handler
            Log.d(TAG, "mBackgroundReceiver=onReceive");
            Message msg = new Message();
            msg.what = 0;
            msg.obj = intent;
            handler.sendMessage(msg);
        }
    };


    /**
     * Registered only when the framework handles app lock; the unregister method checks the same
     * condition.
     */
    public void registerDealAppLockToAppReceiver() {
        if (PortFunction.isAppLockByFrameWork()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talletia.heartyservice.intent.action.DEAL_APP_LOCK_TO_APP");

            HeartyServiceApp.getDefault().registerReceiver(mDealAppLockToAppReceiver, filter, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
        }
    }

    public void unRegisterDealAppLockToAppReceiver() {
        if (PortFunction.isAppLockByFrameWork()) {
            HeartyServiceApp.getDefault().unregisterReceiver(mDealAppLockToAppReceiver);
        }
    }


    private BroadcastReceiver mDealAppLockToAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the task-based check with onScreenOn true, which lets the lock check run in
            // framework mode.
            PrivacyFacade.handleActivitySwitched(true);
        }
    };


    /**
     * Runs the lock check only when the app itself enforces locks and the activity belongs to
     * another app; the network and strategy checks always run.
     */
    public void handleActivitySwitched(String packageName, String className) {
        if (!PortFunction.isAppLockByFrameWork() && !packageName.equals("com.talletia.heartyservice")) {
            mAppLockStrategy.checkAppLockStatus(packageName, className, false);
        }
        mAppLockStrategy.checkStrategy4FrmNewest(packageName, className);
        mAppLockStrategy.checkNetPermission(packageName);
        mAppLockStrategy.checkNetFloater(className);
    }


    public void registerClearUnLockListReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("zte.intent.action.APP_UNLOCK_LIST_CLEAR");

        HeartyServiceApp.getDefault().registerReceiver(mClearUnLockListReceiver, filter, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
    }

    public void unRegisterClearUnLockListReceiver() {
        HeartyServiceApp.getDefault().unregisterReceiver(mClearUnLockListReceiver);
    }


    private BroadcastReceiver mClearUnLockListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forgets every app unlocked so far, so each one must be verified again.
            PrivacyFacade.clearAllUnlockedPackages();
        }
    };

    /**
     * Empties both maps without touching canLockAppCount.
     */
    public void clearUnlockAndLockMap() {
        this.unLockedAppMap.clear();
        this.lockedAppMap.clear();
    }

    private BroadcastReceiver mFingerPrintSettingChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            controlFingerPrintService();
        }
    };

    private BroadcastReceiver mAppLockSettingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PrivacyFacade.setAppLockInfo2Framework();
        }
    };

    /**
     * Returns -1 when no strategy exists, which is the case outside process type 1.
     */
    long getMode0PathStartTime() {
        return mAppLockStrategy != null ? mAppLockStrategy.getMode0PathStartTime() : -1;
    }
}
