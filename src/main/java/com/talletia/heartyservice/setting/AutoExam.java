/*
 * Runs a one-shot device check on a background thread and turns the findings into a score from 0
 * to 100, which is broadcast and saved. Each sub-check sets a penalty field and calls the
 * synchronized CheckResults. CheckResults counts the arrivals and, when the expected number is
 * reached, unbinds the speed-up service and computes the score. Update, retrieve and backup report
 * synchronously. The local virus scan reports through mCallBack, and the cloud scan reports on the
 * same thread. The running-process, cache and auto-run results arrive from service callbacks after
 * binding. isExamming blocks a second run until stopExam clears it.
 */
package com.talletia.heartyservice.setting;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.CallBack;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

public class AutoExam {

    private Context mContext;
    private NotificationManager mNotificationManager;
    private PackageManager mPackageManager;

    /**
     * Built on the first getInstance call with that call's context; later calls return the same
     * object, whatever context they pass.
     */
    private static AutoExam mInstance;
    private boolean isExamming = false;

    /**
     * This field and the next ones are penalty points that notifyCheckScore subtracts from 100;
     * cleanData resets them at the start of each run.
     */
    private int update = 0;
    private int retrieve = 0;
    private int backup = 0;
    private int runningProcess = 0;
    private int appCache = 0;
    private int bgAutoRun = 0;
    private int virus = 0;
    private int virusCloud = 0;
    /**
     * The number of per-app scan callbacks still outstanding.
     */
    private int callBackCount = 0;
	private static final int COUNT_ALL = 8;// number of checks, cloud virus check included
    /**
     * The number of sub-results reported so far in the current run.
     */
    private int resCount = 0;

    public static AutoExam getInstance(Context context){
        if(mInstance == null){
            mInstance = new AutoExam(context);
        }
        return mInstance;
    }

    private AutoExam(Context context){
        mContext = context;
        mNotificationManager = (NotificationManager)mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Unregistering happens only while the service is connected. Exceptions from unregistering or
     * unbinding are dropped.
     */
    private void stopExam() {
    	// Cleared first so that a later startExam can begin, even if the unbind below throws.
    	isExamming = false;
    	if (mISpeedUpService != null) {
    		try {
    			mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
    		} catch (Exception e){}
    	}
    	try {
    		mContext.unbindService(mServiceConnection);
    	} catch (Exception e){}
    }

    public void startExam(){
    	// A call made while a run is in progress is logged and ignored.
    	if(isExamming){
    	    Log.d("AutoExam","jdoe debug AutoExam return");
    		return;
    	}
    	isExamming = true;
        new Thread(){
            @Override
            public void run(){
            	cleanData();
            	Intent intent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        		// Binding is asynchronous, so the service results can arrive while the checks
        		// below are still running on this thread; this is why CheckResults is
        		// synchronized.
        		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                checkUpdate();
                checkRetrieve();
                checkBackup();
                scanVirus();
            }
        }.start();
    }

    private void checkUpdate(){
        // A 5-point penalty applies when the option is disabled.
        update = HeartyServiceApp.isOptionEnabled("hs_auto_update") ? 0 : 5;
        CheckResults(null);
    }

    private void checkRetrieve(){
        if(StandardInterfaceUtils.includePhoneFindBack()){
            int ret = StandardInterfaceUtils.getRetrieveStatus();
            // Status -1 and positive values carry no penalty; 0 or any other negative value costs
            // 3. For example, ret = 0 gives retrieve = 3.
            if (ret != -1 && ret <= 0) {
            	retrieve = 3;
            }
        }
        CheckResults(null);
    }

    private void checkBackup(){
        // Backup costs 3 points only for a non-foreign version whose backup status is 0L.
        if(!XmlParseUtils.isForeignVersion() && StandardInterfaceUtils.getBackupStatus() == 0L){
        	backup = 3;
        }
        CheckResults(null);
    }

    private void scanVirus(){
    	// This version skips scanning and reports the local result at once, plus the cloud result
    	// when cloud scan is on. This keeps resCount in line with the expected total.
    	if (XmlParseUtils.isPresetCTVersion()) {
    		CheckResults(mContext.getString(R.string.auto_check_exam_process7));
    		if(StandardInterfaceUtils.getOpenCloudScan(mContext)){
    			CheckResults(mContext.getString(R.string.auto_check_exam_process6));
    		}
			return;
		}
    	boolean scanStarted = false;
    	if (true == StandardInterfaceUtils.initAntivirusEngine()) {
    		List<PackageInfo> appListInfo = mPackageManager.getInstalledPackages(0);
        	List<String> list = new ArrayList<String>();
    		if (appListInfo != null && appListInfo.size() > 0) {
    			for (PackageInfo info : appListInfo) {
    				// Only packages without the system flag are scanned.
    				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
    					list.add(info.packageName);
    				}
    			}
        		callBackCount = list.size();
                Log.d("AutoExam", "jdoe debug AutoExam callBackCount:"+callBackCount);
                // With no user apps there are no callbacks, so the local result is reported just
                // below; otherwise the last callback reports it.
                scanStarted = callBackCount > 0;
    			StandardInterfaceUtils.scanAppForVinus(list, mCallBack);
    		}
    	}
    	if (!scanStarted) {
    		CheckResults(mContext.getString(R.string.auto_check_exam_process7));
    	}
        if(StandardInterfaceUtils.getOpenCloudScan(mContext)){
        	List<VirusScanResult> resultList = StandardInterfaceUtils.cloudVinusScan();
            // The cloud scan runs on this thread; virusCloud holds the number of results it
            // returns.
            virusCloud = resultList.size();
            Log.d("AutoExam","jdoe debug CheckResults virusCloud");
            CheckResults(mContext.getString(R.string.auto_check_exam_process6));
        }
    }
    
    private CallBack mCallBack = new CallBack(){
    	@Override
        public void cb(VirusScanResult scanResult) {
    		// Only the listed result codes count as findings, but every callback decrements the
    		// pending count.
    		if (scanResult.resultCode == 1 || scanResult.resultCode == 2 ||
            		scanResult.resultCode == 4 || scanResult.resultCode == 5 ||
            		scanResult.resultCode == 6 || scanResult.resultCode == 7 ) {
            	virus++;
            }
    		callBackCount--;
    		Log.d("AutoExam","jdoe debug AutoExam callBack:"+callBackCount);
    		// Only the final callback reports, so the whole local scan counts as one of the
    		// expected results.
    		if(callBackCount == 0){
    	    	Log.d("AutoExam","jdoe debug CheckResults 000");
    			CheckResults(mContext.getString(R.string.auto_check_exam_process7));
    		}
    	}
    };

    private void cleanData(){
        update = 0;
        retrieve = 0;
        runningProcess = 0;
        appCache = 0;
        bgAutoRun = 0;
        virus = 0;
        virusCloud = 0;
        backup = 0;
        callBackCount = 0;
        resCount = 0;
    }

    private synchronized void CheckResults(String process){
    	resCount ++;
    	int count = COUNT_ALL;
    	// The expected total is 8 with cloud scan on and 7 without. For example, with cloud scan
    	// off, the seventh call stops the run and scores it.
    	if(!StandardInterfaceUtils.getOpenCloudScan(mContext)){
    		count --;
    	}
        if (resCount >= count){
        	stopExam();
        	Log.d("AutoExam","jdoe debug AutoExam 111"+" process:"+process);
            notifyCheckScore();
        }
    }

    private void notifyCheckScore(){
        int score = 100;
        score -= update;
        score -= retrieve;
        score -= backup;
        score -= runningProcess;
        score -= appCache;
        score -= bgAutoRun;
        // Any finding, local or cloud, costs a flat 30 points regardless of how many there are.
        if(virus + virusCloud > 0){
            score -= 30;
        }
        long availableInternal = SysInfo.getAvailableInternalMemorySize();
        long availableInternalPercent = 100*availableInternal/SysInfo.getTotalInternalMemorySize();
        int rate = 0;
        // The tiers are 10 to 50 MB free (rate 1), 5 to 10 MB (rate 2) and under 5 MB (rate 5), at
        // 20 points per rate. For example, 8 MB free gives rate 2 and a 40-point loss.
        if(availableInternal < 50*1024*1024 && availableInternal >= 10*1024*1024){
            rate = 1;
        }else if(availableInternal < 10*1024*1024 && availableInternal >= 5*1024*1024){
            rate = 2;
        }else if(availableInternal < 5*1024*1024){
            rate = 5;
        }
        score -= rate*20;
        // Clamps the score at 0, since the penalties can add up to more than 100.
        if(score < 0){
            score = 0;
        }
        final int finalScore = score;
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.notice_autocheck_score");
        intent.putExtra("autocheck_score", finalScore);
        mContext.sendBroadcast(intent);
        int dbScore = score<=0?0:score;
        HeartyServiceApp.setExamScore(dbScore);
    }

    private ISpeedUpService mISpeedUpService = null;
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcessList, long freeMemory,
                int what) throws RemoteException {
            synchronized (runningProcessList) {
                if (null != runningProcessList && runningProcessList.size() > 0) {
                    for (RunningProcessInfo processInfo : runningProcessList) {
                        if (processInfo.is_checked == RunningProcessInfo.EXPLICIT_CHECKED) {
                            runningProcess ++;
                        }
                    }
                }
            }
            // Any explicitly checked process collapses the tally into a flat 5-point penalty.
            runningProcess = runningProcess > 0 ? 5 : 0;
            CheckResults(mContext.getString(R.string.auto_check_exam_process1));
            Log.d("AutoExam","jdoe debug CheckResults RunningProcess:"+runningProcess);
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList)
                throws RemoteException {
            // A non-empty cache list costs 5 points; likewise for auto-run apps below.
            appCache = appCacheList.size() > 0 ? 5 : 0;
            CheckResults(mContext.getString(R.string.auto_check_exam_process3));
            Log.d("AutoExam","jdoe debug CheckResults AppCache:"+appCache);
        }

        @Override
        public void UpdateBackgroundAutoRunAppList(
                List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                throws RemoteException {
            bgAutoRun = backgroundAutoRunAppList.size() > 0 ? 5 : 0;
            CheckResults(mContext.getString(R.string.auto_check_exam_process5));
            Log.d("AutoExam","jdoe debug CheckResults BackgroundAutoRun:"+bgAutoRun);
        }

    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	Log.d("AutoExam","jdoe debug AutoExam onServiceConnected");
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
	            // Registering the callback first lets it receive the replies to the three list
	            // requests; each reply then reports one result.
	            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listRunningProcess();
	            mISpeedUpService.listAppCache();
	            mISpeedUpService.listBackgroundAutoRunApp();
            } catch (RemoteException e) {
            	e.printStackTrace();
            	// After a remote failure, stopExam unbinds and clears isExamming, and no score is
            	// produced for this run.
            	stopExam();
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so that stopExam skips unregistering.
            mISpeedUpService = null;
        }

    };
}
