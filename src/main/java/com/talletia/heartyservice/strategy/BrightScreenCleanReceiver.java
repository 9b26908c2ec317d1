/*
 * Tracks screen broadcasts and runs a timed cleaning cycle against a bound speed-up service, with
 * every step driven by messages on one Handler. A DELAY_PROCESS message reuses or binds the
 * service, and its callback delivers the running process list. That list is filtered into a
 * per-package map, and each package's traffic total is sampled, then sampled again five minutes
 * later. Processes whose packages have sat in lockTopApps longer than thirty minutes are then sent
 * for closing, and the next cycle is scheduled. The fields mRunningProcessInfoList,
 * pkgDataUsageInfoHashMap and lockTopApps carry data between steps, so each message relies on the
 * one before it having filled them; screen-off or user-background broadcasts call stopService.
 */
package com.talletia.heartyservice.strategy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.appaction.AppActionTimeItem;
import com.talletia.heartyservice.appaction.ScreenOnOffItem;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrightScreenCleanReceiver extends BroadcastReceiver {
    private final static String TAG = "BrightScreenCleanReceiver";
    private static final String SCREEN_ON_PKG="screen_on",SCREEN_OFF_PKG="screen_off";
    /**
     * Message codes for mHandler; each step of the cleaning cycle posts the next code, so the
     * values must stay distinct.
     */
    private static final int TYPE_HANDLER_LIST_RUNNING_APP = 0;
    private static final int TYPE_HANDLER_GET_APP_GROUP_TYPE = 1;
    private static final int TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN = 2;
    private static final int TYPE_HANDLER_DETECT_APP_DATA_USAGE_END = 3;
    private static final int TYPE_HANDLER_DELAY_PROCESS = 4;
    private static final int TYPE_HANDLER_BRIGHT_DELAY_PROCESS = 5;
    private static final int TYPE_HANDLER_RESULT_CLOSE_PROCESS = 6;
    private static final int TYPE_HANDLER_UPDATE_APP_ACTION_RECORD = 7;
    private static final int TYPE_HANDLER_UPDATE_SCREEN_ACTION_RECORD = 8;
    private static final int TYPE_HANDLER_FORECAST_TOP_APP = 9;

    /**
     * Replaced on every broadcast and read later by handler steps and the callback, so those steps
     * use the Context of the most recent onReceive.
     */
    private Context mContext;
    /**
     * Null whenever no binding is live; onServiceConnected sets it, stopService and
     * onServiceDisconnected clear it, and the callback ignores calls while it is null.
     */
    private ISpeedUpService mISpeedUpService = null;
    /**
     * Set to null by stopService; initSpeedUpConnection creates a fresh one before binding again.
     */
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();
    private boolean isForExternal = false;
    /**
     * Keyed by package name, so several processes of one package share one entry; cleared at the
     * start of each GET_APP_GROUP_TYPE step.
     */
    private HashMap<String, PkgDataUsageInfo> pkgDataUsageInfoHashMap = new HashMap<String, PkgDataUsageInfo>();
    /**
     * Replaced by the callback with what 0; GET_APP_GROUP_TYPE and RESULT_CLOSE_PROCESS each read
     * a copy of it.
     */
    private List<RunningProcessInfo> mRunningProcessInfoList = null;
    /**
     * 300000 ms, used as the traffic sampling window and as the gap before the next cycle or a
     * retry.
     */
    private static final long BRIGHT_CLEAN_INTERVAL = 5 * 60 * 1000;
    private NetTrafficUtils netUtils = null;
    /**
     * 1800000 ms; a package must have been in lockTopApps longer than this before its process is
     * handed over for closing.
     */
    private static final long BRIGHT_CLEAN_DELAY = 30*60*1000;
    /**
     * Maps package name to a start time in System.currentTimeMillis units; an entry is removed
     * once its package is picked for closing.
     */
    private HashMap<String,Long> lockTopApps = new HashMap<String,Long>();
    private String foregroundApp = "",lastApp = "";
    private long foreTime = 0,lasterTime = 0;
    /**
     * Wall-clock times of the latest screen-on and screen-off broadcasts, written by onReceive.
     */
    private long  screenOnTime=0,screenOffTime = 0;

    /**
     * Cached on the first broadcast; the callback with what 1 reads it to require the screen to be
     * on.
     */
    private PowerManager pm = null;

    /**
     * Caches NetTrafficUtils and PowerManager on first use, then stamps the screen-on or
     * screen-off time; ACTION_USER_FOREGROUND and ACTION_USER_BACKGROUND are handled like screen
     * on and screen off.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        if (netUtils == null) {
            netUtils = NetTrafficUtils.getInstance(context);
        }

        if(pm == null){
            pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        }

        Log.d(TAG, " 1  onReceive action=" + intent.getAction() + ",isScreenOn="+pm.isScreenOn());
        if (android.content.Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                ||android.content.Intent.ACTION_USER_FOREGROUND.equals(intent.getAction())) {
            screenOnTime = System.currentTimeMillis();
            Log.d(TAG, " 2 onReceive. ACTION_SCREEN_ON");
        } else if (android.content.Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                ||android.content.Intent.ACTION_USER_BACKGROUND.equals(intent.getAction())) {
            screenOffTime = System.currentTimeMillis();
            // Leaving the screen drops the callback and the binding; a later initSpeedUpConnection
            // binds again from scratch.
            stopService();
        }
    }

    /**
     * Retry path after a RemoteException: removing any pending DELAY_PROCESS first keeps at most
     * one queued, and it fires initSpeedUpConnection five minutes later.
     */
    private void handleDelayProcess(){
        mHandler.removeMessages(TYPE_HANDLER_DELAY_PROCESS);
        mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_DELAY_PROCESS, BRIGHT_CLEAN_INTERVAL);
        Log.d(TAG, " 6 onReceive, switch lockTopApps = " +lockTopApps.keySet().toString());
    }

    /**
     * Builds the item from the fields lastApp, foreTime and lasterTime and posts it to the Handler
     * under TYPE_HANDLER_UPDATE_APP_ACTION_RECORD.
     */
    private void updateAppActionRecord(String pkgname,long startTime,long endTime){
        AppActionTimeItem item = new AppActionTimeItem(lastApp,foreTime,lasterTime);
        Message msg = mHandler.obtainMessage();
        msg.what = TYPE_HANDLER_UPDATE_APP_ACTION_RECORD ;
        msg.obj = item;
        mHandler.sendMessage(msg);
    }

    private void updateSreenActionRecord(int screenType, long start,long end){

        long diffTime = end-start;
        // A record is posted when the span is positive or either timestamp is zero or negative;
        // start 1000 and end 500 give span -500 and post nothing, while start 0 and end 500 post a
        // span of 500.
        if(diffTime > 0 || start <=0 || end <=0){
            ScreenOnOffItem item = new ScreenOnOffItem(screenType,start,diffTime);
            Message msg = mHandler.obtainMessage();
            msg.what = TYPE_HANDLER_UPDATE_SCREEN_ACTION_RECORD ;
            msg.obj = item;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Handler() with no Looper binds to the Looper of the thread that constructs the receiver, so
     * every step below runs one at a time on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TYPE_HANDLER_LIST_RUNNING_APP:
                    Log.d(TAG, " 1 handleMessage,LIST_RUNNING_APP, mISpeedUpService  = " + mISpeedUpService);
                    try {
                        // With no service bound this case does nothing; the chain resumes when
                        // onServiceConnected posts this message again.
                        if (mISpeedUpService != null) {
                            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                            // The result arrives through UpdateRunningProcessList with what 0,
                            // which then posts GET_APP_GROUP_TYPE.
                            mISpeedUpService.listRunningProcess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        handleDelayProcess();
                    }
                    break;

                case TYPE_HANDLER_FORECAST_TOP_APP:
                    // The launcher package and system UI in the foreground are not counted toward
                    // any forecast total.
                    if(foregroundApp.equals("com.talletia.mifavor.launcher") || foregroundApp.equals("com.android.systemui")){
                        break;
                    }
                    // Counters are read before they are incremented, so the log shows the earlier
                    // values; a stored total of 4 is logged as 4 and saved as 5.
                    int chubaoCount = SettingUtils.getIntSetting(mContext, "FORECAST_CHUBAO", 0);
                    if(SpeedupSettingUtils.heartyTopApps.contains(foregroundApp)){
                        SettingUtils.putIntSetting(mContext, "FORECAST_CHUBAO", chubaoCount + 1);
                    }

                    int heartyCount = SettingUtils.getIntSetting(mContext, "FORECAST_HEARTY", 0);
                    if(SpeedupSettingUtils.heartyTopApps.contains(foregroundApp)){
                        SettingUtils.putIntSetting(mContext, "FORECAST_HEARTY", heartyCount + 1);
                    }

                    int totalCount = SettingUtils.getIntSetting(mContext, "FORECAST_TOTAL", 0);
                    SettingUtils.putIntSetting(mContext, "FORECAST_TOTAL", totalCount + 1);
                    Log.i(TAG,"forcast chubao, chubaoCount = "+chubaoCount+", heartyCount="+heartyCount
                            +",totalCount="+totalCount);
                    SpeedupSettingUtils.updateHeartyTopApp(10);
                    break;

                case TYPE_HANDLER_GET_APP_GROUP_TYPE:
                    Log.d(TAG, " 2 handleMessage TYPE_HANDLER_GET_APP_GROUP_TYPE");
                    pkgDataUsageInfoHashMap.clear();
                    // Requires mRunningProcessInfoList to have been set by the callback with what
                    // 0; iterating a copy keeps the loop independent of later changes to that list
                    // object.
                    List<RunningProcessInfo> runningProcessInfos = new ArrayList<RunningProcessInfo>();
                    runningProcessInfos.addAll(mRunningProcessInfoList);
                    for (RunningProcessInfo runningProcessInfo : runningProcessInfos) {
                        // skip media-playing processes and processes that must not be killed
                        if(runningProcessInfo.mediaFlag == RunningProcessInfo.IS_AUDIO_USED
                          || runningProcessInfo.mediaFlag == RunningProcessInfo.IS_AUDIO_USED_PROBABLE
                          ||runningProcessInfo.mediaFlag == RunningProcessInfo.IS_NAVIGATION_USED
                          || runningProcessInfo.mediaFlag == RunningProcessInfo.IS_CURRENT_DESKTOP
                          || runningProcessInfo.is_checked == RunningProcessInfo.IMPORTANT
                          || runningProcessInfo.is_checked == RunningProcessInfo.EXPLICIT_UNCHECKED){
                            Log.d(TAG, " 3 handleMessage,pkgname=" +
                                    runningProcessInfo.packageName+",mediaFlag ="+runningProcessInfo.mediaFlag);
                            continue;

                        }

                        // Only packages that passed the filter get an entry, and these are the
                        // packages whose traffic is sampled next.
                        if (!pkgDataUsageInfoHashMap.containsKey(runningProcessInfo.packageName)) {
                            Log.d(TAG, " 5 handleMessage pkgDataUsageInfoHashMap add ="+runningProcessInfo.packageName);
                            PkgDataUsageInfo pdui = new PkgDataUsageInfo();
                            pdui.setPkgName(runningProcessInfo.packageName);
                            pkgDataUsageInfoHashMap.put(runningProcessInfo.packageName, pdui);
                        }
                    }
                    Log.d(TAG, "6 handleMessage TYPE_HANDLER_GET_APP_GROUP_TYPE,pkgDataUsageInfoHashMap.size= "
                            + pkgDataUsageInfoHashMap.size());
                    mHandler.sendEmptyMessage(TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN);
                    break;
                case TYPE_HANDLER_DETECT_APP_DATA_USAGE_BEGIN:
                    Log.d(TAG, "7 handleMessage mISpeedUpService  = " + mISpeedUpService);
                    // Records a baseline byte total per package, then schedules the end sample
                    // five minutes later; removing any pending END first keeps a single sample
                    // window.
                    detectAppDataUsage_begin(mContext);
                    mHandler.removeMessages(TYPE_HANDLER_DETECT_APP_DATA_USAGE_END);
                    mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_DETECT_APP_DATA_USAGE_END, BRIGHT_CLEAN_INTERVAL);
                    break;
                case TYPE_HANDLER_DETECT_APP_DATA_USAGE_END:
                    Log.d(TAG, " 12 handleMessage mISpeedUpService  = " + mISpeedUpService);
                    detectAppDataUsage_end(mContext);
                    mHandler.sendEmptyMessage(TYPE_HANDLER_RESULT_CLOSE_PROCESS);
                    break;
                case TYPE_HANDLER_RESULT_CLOSE_PROCESS:
                    Log.d(TAG, " 13 handleMessage  mISpeedUpService  = " + mISpeedUpService);
                    try {
                        List<RunningProcessInfo> mtoBeKilledProcessInfos = new ArrayList<RunningProcessInfo>();
                        List<RunningProcessInfo> processListCopy = new ArrayList<RunningProcessInfo>();
                        // Iterates a copy of the stored list; entries with an empty package name
                        // or marked EXPLICIT_UNCHECKED or IMPORTANT are never picked.
                        processListCopy.addAll(mRunningProcessInfoList);
                        for (RunningProcessInfo runningProcessInfo : processListCopy) {
                             if(TextUtils.isEmpty(runningProcessInfo.packageName)
                               || runningProcessInfo.is_checked == RunningProcessInfo.EXPLICIT_UNCHECKED
                               || runningProcessInfo.is_checked == RunningProcessInfo.IMPORTANT){
                                 Log.d(TAG, "16 handleMessage, ignore to kill " + runningProcessInfo.packageName);
                                 continue;
                             }

                            // Only packages present in lockTopApps qualify: an entry stamped at 0
                            // and checked at 1900000 gives diffTime 1900000, above 1800000, so the
                            // process is queued. Removing the entry means only the first process
                            // of that package in the list is queued.
                            if(lockTopApps.containsKey(runningProcessInfo.packageName)){
                                long startTime = lockTopApps.get(runningProcessInfo.packageName);
                                long diffTime = System.currentTimeMillis() - startTime;
                                Log.d(TAG, "forceStopPackage, pkgname=" + runningProcessInfo.packageName
                                		+",diffTime="+diffTime);
                                if(diffTime > BRIGHT_CLEAN_DELAY){
                                    mtoBeKilledProcessInfos.add(runningProcessInfo);
                                    lockTopApps.remove(runningProcessInfo.packageName);
                                }
                            }

                        }
                        Log.d(TAG, " 18 handleMessage, mtoBeKilledProcessInfos.size="+mtoBeKilledProcessInfos.size());
                        // A true isTest setting shows the chosen list as a long Toast before the
                        // close request.
                        boolean isTest = SettingUtils.getBooleanSetting(mContext,"isTest",false);
                        if(isTest){
                            Toast.makeText(mContext,mtoBeKilledProcessInfos.toString(),Toast.LENGTH_LONG).show();
                        }
                        // The callback is registered again because the what 0 branch unregistered
                        // it; an empty list skips the remote call.
                        if (mISpeedUpService != null&& mtoBeKilledProcessInfos.size()>0) {
                            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                            mISpeedUpService.closeRunningProcess(mtoBeKilledProcessInfos);
                        }
                        Log.d(TAG, "19 handleMessage pkgDataUsageInfoHashMap.size="+pkgDataUsageInfoHashMap.size());
                        // Schedules the next cycle five minutes out, removing any pending
                        // DELAY_PROCESS so only one is queued.
                        mHandler.removeMessages(TYPE_HANDLER_DELAY_PROCESS);
                        mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_DELAY_PROCESS, BRIGHT_CLEAN_INTERVAL);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        handleDelayProcess();
                    }
                    break;
                case TYPE_HANDLER_DELAY_PROCESS:
                    Log.d(TAG, "20 handleMessage initSpeedUpConnection");
                    // Each cycle starts here, either reusing the bound service or binding it anew.
                    initSpeedUpConnection();
                    break;
                case TYPE_HANDLER_UPDATE_APP_ACTION_RECORD:

                    break;
                case TYPE_HANDLER_UPDATE_SCREEN_ACTION_RECORD:

                    break;
                default:
                    Log.e(TAG, " 31 handleMessage error type="+msg.what);
                    break;
            }
        };
    };

    private void initSpeedUpConnection(){
        Log.d(TAG, "1 initSpeedUpConnection mISpeedUpService = " + mISpeedUpService);
        if (mISpeedUpService != null) {
            Log.d(TAG, "2 initSpeedUpConnection");
            // Already bound, so the cycle goes straight to listing running processes.
            mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 0);
        } else {
            Log.d(TAG, "3, initSpeedUpConnection");
            if (mSpeedUpServiceConnection == null) {
                mSpeedUpServiceConnection = new SpeedUpServiceConnection();
            }
            // Setting the package makes the service intent explicit, which bindService requires on
            // current Android releases.
            Intent serviceIntent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            serviceIntent.setPackage("com.talletia.heartyservice");
            // Binding goes through the application object rather than the Context passed to
            // onReceive; onServiceConnected then continues the cycle.
            HeartyServiceApp.getDefault().bindService(serviceIntent, mSpeedUpServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Does nothing when the connection is already null. Errors from unregistering and unbinding
     * are swallowed, and the finally block clears both fields so the next initSpeedUpConnection
     * builds a new connection and binds again.
     */
    public void stopService() {
        Log.d(TAG, " 1 stopService");
        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                HeartyServiceApp.getDefault().unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                mSpeedUpServiceConnection = null;
                mISpeedUpService = null;
            }
        }
    }

    /**
     * Calls arriving while mISpeedUpService is null, such as after stopService, are ignored. In
     * both handled cases the callback unregisters itself, so each registration serves one report.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
                long mfreeMemory, int what) throws RemoteException {
            Log.d(TAG, " 1 mISpeedUpCallBack,mISpeedUpService=" + mISpeedUpService);
            if (mISpeedUpService != null) {
                if (what == 0) {
                    // Storing this list is the precondition for GET_APP_GROUP_TYPE and
                    // RESULT_CLOSE_PROCESS, which both copy it.
                    mRunningProcessInfoList = runningProcessList;
                    Log.d(TAG, " 2  mISpeedUpService  debug lock screen clean closeRunningProcess:"
                            + System.currentTimeMillis() + ",mRunningProcessInfoList="
                            + mRunningProcessInfoList.toString());
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_GET_APP_GROUP_TYPE, 0);
                } else if (what == 1) {
                    Log.d(TAG, " 3 mISpeedUpCallBack ,isForExternal=" + isForExternal);
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The comparison is made and saved only with the screen on, isForExternal
                    // false and a non-empty list.
                    if(!isForExternal && pm.isScreenOn() && runningProcessList.size()>0){
                        String pkglist = "";
                        String lastKillList = SettingUtils.getStringSetting(HeartyServiceApp.getApplication(), "last_killed_list", "");
                        Log.d(TAG, " 4  mISpeedUpCallBack, LockScreenNotiDialog,lastKillList="+lastKillList);
                        // split drops trailing empty strings, so the stored form with its trailing
                        // comma parses cleanly: "a,b," gives a and b.
                        String[] lastListArray = lastKillList.split(",");
                        lastKillList = "";
                        List<String> lastList = new ArrayList<String>();
                        if (lastListArray != null && lastListArray.length >= 1) {
                            for(String pkg : lastListArray){
                                lastList.add(pkg);
                            }
                        }
                        Log.d(TAG, " 5 mISpeedUpCallBack, LockScreenNotiDialog,lastList="+lastList.toString());
                        ArrayList<String> notiPkgList = new ArrayList<String>();
                        // Suppose the stored list is "a,b," and the incoming packages are a, c, a.
                        // The repeated a is skipped by the contains check, so notiPkgList is [a,
                        // c], killed_then_autorun becomes "a," and last_killed_list becomes
                        // "a,c,".
                        for (RunningProcessInfo runningProcessInfo : runningProcessList) {
                            if(notiPkgList.contains(runningProcessInfo.packageName)){
                                continue;
                            }
                            notiPkgList.add(runningProcessInfo.packageName);

                            if(lastList.contains(runningProcessInfo.packageName)){
                                pkglist+=runningProcessInfo.packageName+",";
                            }
                              lastKillList +=runningProcessInfo.packageName+",";
                        }
                         // Both settings are overwritten each time, so killed_then_autorun holds
                         // only packages that appear in two consecutive lists.
                         SettingUtils.putStringSetting(mContext,"killed_then_autorun",pkglist);  
                         SettingUtils.putStringSetting(mContext, "last_killed_list",lastKillList);                    		
                        Log.d(TAG, "6 mISpeedUpCallBack, LockScreenNotiDialog,runningProcessList.size()="+
                                       runningProcessList.size()+",killedApps="+notiPkgList.toString()
                                       +",thisKillList="+lastKillList+",pkglist="+pkglist);
                        
                    }
                    Log.d(TAG, " 7 mISpeedUpCallBack");
                }
            }
        }
    };

    /**
     * Bridges binding to the Handler. On connect it wraps the binder, registers the callback and
     * posts LIST_RUNNING_APP. On disconnect it unregisters and clears the reference but keeps the
     * connection object for a later bind.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                if (mISpeedUpService != null) {
                    mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                }
                Log.d(TAG, " 1 SpeedUpServiceConnection ,TYPE_HANDLER_LIST_RUNNING_APP");
                mHandler.sendEmptyMessageDelayed(TYPE_HANDLER_LIST_RUNNING_APP, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, " 2 SpeedUpServiceConnection onServiceDisconnected,mISpeedUpService="
                    + mISpeedUpService);
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    }

    /**
     * Per-package baseline for the traffic window: rx0 holds the byte total read at the begin
     * sample and is compared with the total read at the end sample.
     */
    private class PkgDataUsageInfo {
        public String pkgName = null;
        public long rx0 = 0;
        public long tx0 = 0;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public long getRx0() {
            return rx0;
        }

        public void setRx0(long rx0) {
            this.rx0 = rx0;
        }
    }

    /**
     * Resolves each key's uid through PackageManager; packages no longer installed are skipped and
     * keep rx0 at 0. Stats are refreshed before every read, and packages sharing a uid read the
     * same total.
     */
    private void detectAppDataUsage_begin(Context context) {
        PkgDataUsageInfo pdui = null;
        long totolByte = 0;
        PackageManager packageManager = context.getPackageManager();
        Log.d(TAG, " 1 detectAppDataUsage_begin  = " + pkgDataUsageInfoHashMap.keySet().toString());
        for (String appNeedToDetectDataUsage : pkgDataUsageInfoHashMap.keySet()) {
            PackageInfo pinfo = null;

            try {
                pinfo = packageManager.getPackageInfo(appNeedToDetectDataUsage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pinfo = null;
            }

            if (pinfo != null) {
                pdui = pkgDataUsageInfoHashMap.get(appNeedToDetectDataUsage);
                netUtils.refreshNetStats();

                totolByte = netUtils.getAppAllHistoryForUid(pinfo.applicationInfo.uid);
                pdui.setRx0(totolByte);
                Log.d(TAG, " 2 detectAppDataUsage_begin,pkgname=" + appNeedToDetectDataUsage
                        + ",uid=" + pinfo.applicationInfo.uid + ",totolByte=" + totolByte);
            }
        }
        Log.d(TAG, " 3  detectAppDataUsage_begin  = " + pkgDataUsageInfoHashMap.size());
    }

    /**
     * Reads each package's total again and subtracts the stored baseline. A package missing now is
     * skipped; one missing at the begin sample but found now still has rx0 0, so its whole history
     * total counts as the difference.
     */
    private void detectAppDataUsage_end(Context context) {
        Log.d(TAG, "1 detectAppDataUsage_end  = " + pkgDataUsageInfoHashMap.keySet().toString());
        for (String appNeedToDetectDataUsage : pkgDataUsageInfoHashMap.keySet()) {
            PackageInfo pinfo = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                pinfo = packageManager.getPackageInfo(appNeedToDetectDataUsage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pinfo = null;
            }

            if (pinfo != null) {
                netUtils.refreshNetStats();
                long totalBytes = 0;
                totalBytes = netUtils.getAppAllHistoryForUid(pinfo.applicationInfo.uid);
                long totalBytesBefore = pkgDataUsageInfoHashMap.get(appNeedToDetectDataUsage).getRx0();
                long diffData = totalBytes - totalBytesBefore;

                Log.e(TAG, " 2 detectAppDataUsage_end,pkg="
                        + appNeedToDetectDataUsage + " ,diffData=" + diffData + ", uid=" + pinfo.applicationInfo.uid
                        + ",totalBytes=" + totalBytes + ", totalBytesBefore=" + totalBytesBefore);
                // The threshold is 1536000 bytes: a baseline of 10000000 and a new total of
                // 12000000 give 2000000, which is over it and logged as downloading.
                if (diffData > 1500 * 1024) {
                    Log.e(TAG, " 3 detectAppDataUsage_end, pkg="
                            + appNeedToDetectDataUsage + " downloading,so add it to whitelist");
                }
            }
        }

        Log.d(TAG, " 4 detectAppDataUsage_end  = " + pkgDataUsageInfoHashMap.size());
    }
}
