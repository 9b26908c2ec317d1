/*
 * Runs virus scans of installed packages or single APK files as a background Android service,
 * taking requests from bound clients and from start intents. Each request becomes a message on the
 * main-thread handler, which queues it and starts a VirusScanTask when none is running. The task
 * drains the queue on a pool thread, runs the scanner for each item and then notifies the
 * registered callbacks. MyQScanListener collects flagged entries, maps engine codes to result
 * codes, uploads a report for each non-zero result and writes the list to the virus database. When
 * a task ends with an empty queue, the service stops itself.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.heartyservice.antivirus.HttpPost;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.antivirus.VirusLogHelper;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.CallBack;
import com.talletia.heartyservice.common.utils.MD5Util;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pelmelix.common.module.qscanner.QScanListener;
import pelmelix.common.module.qscanner.QScanResultEntity;
import pelmelix.common.module.qscanner.QScannerManagerV2;
import pelmelix.fg.creator.ManagerCreatorF;

public class VirusScanService extends Service {
    private static final String TAG = "VirusScanService";
    /**
     * Holds the clients' callbacks; RemoteCallbackList drops entries whose remote process has
     * died, so a dead client is not called again.
     */
    private final RemoteCallbackList<IVirusScanCallBack> mCallbacks = new RemoteCallbackList<IVirusScanCallBack>();
    /**
     * The main-thread handler adds to this queue and the task thread takes from it, so the two
     * threads share it through LinkedBlockingQueue's own locking.
     */
    private BlockingQueue<VirusScanResult> mPackagesQueue = new LinkedBlockingQueue<VirusScanResult>();

    private static final int MSG_SCAN_VIRUS = 0;
    private VirusScanTask mVirusScanTask;
    /**
     * Package names that onStartCommand drops before queuing a scan; getVirusInfoFromDB clears and
     * rebuilds it on every start intent.
     */
    private Set<String> ignoreSet = new HashSet<>();
    /**
     * Entries are only added, keyed by package name, so a later row for the same package replaces
     * an earlier one.
     */
    private Map<String, VirusScanResult> dbVirusMap = new HashMap<String, VirusScanResult>();
    /**
     * Volatile because onCreate writes it on the main thread while the scan task and listener read
     * it on other threads.
     */
    private volatile boolean needCloudScan = true;

    /**
     * Created with the service on the main thread, so this handler and onPostExecute both run
     * there and mVirusScanTask is only touched on one thread, with no locking.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == MSG_SCAN_VIRUS){
    			try {
                    mPackagesQueue.put((VirusScanResult) msg.obj);
                    // A running task either takes the new item in its loop or sees it in
                    // onPostExecute and starts a successor, so the item is not lost.
                    if (mVirusScanTask == null){
                        mVirusScanTask = new VirusScanTask();
                        mVirusScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    }
                } catch (Exception e) {
                    VirusLogHelper.trace(e);
                }
    		}
    	}
    };
    
    /**
     * These methods run on binder threads; scanPackage only posts a message, so the queue and the
     * task field stay under main-thread control.
     */
    private final IVirusScanService.Stub mBinder = new IVirusScanService.Stub() {
    	@Override
    	public void registerCallBack(IVirusScanCallBack cb) throws RemoteException {
    		if (cb != null)
    			mCallbacks.register(cb);
    	}

    	@Override
    	public void unregisterCallBack(IVirusScanCallBack cb) throws RemoteException {
    		if (cb != null)
    			mCallbacks.unregister(cb);
    	}

    	@Override
    	public void scanPackage(VirusScanResult item) {
    	    VirusLogHelper.v("scanPackage VirusScanResult is " + item.toString());
    	    startScanPackage(item);
    	}
    };

    @Override
    public IBinder onBind(Intent intent) {
        VirusLogHelper.i( "onBind()");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        VirusLogHelper.v("call onUnbind()");
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public void onCreate() {
		VirusLogHelper.v("Robin service: onCreate()");
        // On the first start only the local scan mode is used; on later starts the cloud mode is
        // used.
        needCloudScan = HeartyServiceApp.isFirstStart() ? false : true;
        VirusLogHelper.i("cloud scan: " + needCloudScan);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            List<String> scanPkgs = intent.getStringArrayListExtra("scanList");
            VirusLogHelper.i("Robin scan pkg is " + (scanPkgs != null ? scanPkgs.size() : 0));
            // Refreshes the ignore set before filtering, so packages added to the ignore lists
            // since the last start are dropped from this request.
            getVirusInfoFromDB();
            if (scanPkgs != null && !scanPkgs.isEmpty()) {
                Iterator<String> iterator = scanPkgs.iterator();
                while (iterator.hasNext()){
                    String pkg = iterator.next();
                    if (ignoreSet.contains(pkg)){
                        VirusLogHelper.i("Robin ignore pkg = " + pkg);
                        // Removes from the intent's own list through the iterator; for example,
                        // ["a", "b"] with "b" ignored becomes ["a"].
                        iterator.remove();
                    }
                }
                VirusScanResult scanItem = new VirusScanResult();
                scanItem.childPackages= scanPkgs;
                // Type 0 sends the item down the scanInstalledPackages branch of the task.
                scanItem.apkType = 0;
                VirusLogHelper.i("Robin startScanPackage " + "scanPkgs.size = " + scanPkgs.size());
                // If every package was ignored, nothing is queued for this intent.
                if (scanPkgs.size() > 0) {
                    startScanPackage(scanItem);
                }
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above handles.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
	    VirusLogHelper.i("service: onDestroy()");
    }
    
    private void startScanPackage(VirusScanResult item){
		// obtainMessage takes a pooled Message bound to mHandler, so sendMessage delivers it to
		// handleMessage.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SCAN_VIRUS;
		msg.obj = item;
		mHandler.sendMessage(msg);
    }
    
    private class VirusScanTask extends AsyncTask<Boolean, Integer, Void> {
    	@Override
    	protected Void doInBackground(Boolean... params) {
    		QScannerManagerV2 qScannerManager = ManagerCreatorF.getManager(QScannerManagerV2.class); 
    		try {
    			VirusLogHelper.i("start scan thread");
    			// The scanner is initialised once per task and freed in the finally block, so all
    			// items drained in one run share one initialisation.
    			qScannerManager.initScanner();
    			// The loop stops as soon as the queue is empty; an item queued after that point is
    			// picked up by onPostExecute.
    			while (!mPackagesQueue.isEmpty()){
    				VirusScanResult item = mPackagesQueue.take();
    				// 6: cloud scan, 2: local scan
    				int cloudScan = needCloudScan ? 6 : 2;
    				// Type 2 scans one APK file by path; the listener receives the item itself, so
    				// its result fields are written into this queued object.
    				if (item.apkType == 2) {
    					List<String> apkPathList = new ArrayList<String>();
    					apkPathList.add(item.path);
    					qScannerManager.scanUninstallApks(cloudScan, apkPathList, new MyQScanListener(2, item, null),
						0L);
					} else if (item.apkType == 0) {
						List<String> pkgList = item.childPackages;
						VirusLogHelper.i("start scan pkgList.size = " + (pkgList != null ? pkgList.size() : 0));
						// Without a child list, the single pkgName is scanned instead.
						if (pkgList == null) {
							pkgList = new ArrayList<String>();
							pkgList.add(item.pkgName);
						}
						qScannerManager.scanInstalledPackages(cloudScan, pkgList,
								new MyQScanListener(0, null, null),
						4, 0L);
					}
					
					// Callbacks are told once per item after the scan call returns, whatever it
					// found; beginBroadcast must be paired with finishBroadcast, which is why each
					// RemoteException is caught inside the loop.
					int N = mCallbacks.beginBroadcast();
					for(int i =0; i < N; i++){
						try {
							mCallbacks.getBroadcastItem(i).onScanFinish(item);
						} catch (RemoteException e) {
							VirusLogHelper.trace(e);
						}
					}
					mCallbacks.finishBroadcast();
				}
    		} catch (Exception e) {
    			// Any exception ends the whole drain loop; items still queued are handled by the
    			// next task that onPostExecute starts.
    			VirusLogHelper.trace(e);
    		}
    		finally{
    			try {
    				qScannerManager.freeScanner();
    				VirusLogHelper.i("free resource finish");
    			} catch (Exception e) {
    				VirusLogHelper.trace(e);
    			}
    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		// Runs on the main thread; the field is cleared first so that the handler, or the
    		// check below, can start a fresh task.
    		mVirusScanTask = null;
    		if (!mPackagesQueue.isEmpty()){
    			mVirusScanTask = new VirusScanTask();
    			mVirusScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    		}
    		else{
    			// stopSelf ends only the started state; the service keeps running while clients
    			// are still bound.
    			VirusScanService.this.stopSelf();
    			VirusLogHelper.i("stopSelf()");
    		}
    	}
    }
    
    /**
     * One listener is created per scan call, so mResult and cloudError belong to that single scan.
     */
    private final class MyQScanListener implements QScanListener {

        private int scanType;
        private List<VirusScanResult> mResult = new ArrayList<VirusScanResult>();
        private CallBack mCallBack = null;
        /**
         * Starts at 1 and drops to 0 once onScanError is called; it becomes item.cloud only when
         * cloud scanning was requested.
         */
        private int cloudError = 1;
        // scanresult for uninstall apk
        private VirusScanResult apkScanResult;
        
        MyQScanListener(int scanType, VirusScanResult result, CallBack callBack) {
            mCallBack = callBack;
            this.scanType = scanType;
            apkScanResult = result;
        }
        
        /**
         * Form-encodes the text form of a value; for example "a b&c" becomes "a+b%26c", and a null
         * value becomes the text "null".
         */
        private String enc(Object value) throws java.io.UnsupportedEncodingException {
            return java.net.URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        private void handleVirusInfoUpload(VirusScanResult item) {
            // Result code 0 means nothing was flagged, so no report is sent.
            if (item.resultCode == 0) {
                return;
            }
            try {
                Context mContext = HeartyServiceApp.getContext();
                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                // The report key is the MD5 of the device ID, not the ID itself. Any failure
                // during upload is logged.
                String key = (MD5Util.getMD5(imei.getBytes()));
                String pkgName = item.pkgName;
                // getPackageInfo throws NameNotFoundException for a package that is not installed;
                // the catch below logs it and the report is skipped.
                String versionName = mContext.getPackageManager()
                        .getPackageInfo(pkgName, 0).versionName;
                // Builds the query string; for example pkgName "a b" with resultCode 4 yields
                // "...&packageName=a+b...&type=4...".
                String content = "key=" + key + "&packageName=" + enc(pkgName)
                        + "&appName=" + enc(item.softName) + "&versionCode="
                        + item.versionCode + "&versionName=" + enc(versionName)
                        + "&type=" + item.resultCode + "&content="
                        + enc(item.introduction);
                content = new String(content.getBytes(), "UTF-8");

                // the report server is a setting (system property heartyservice.report.server)
                HttpPost httpPost = new HttpPost(null, System.getProperty("heartyservice.report.server",
                        "https://serverapi.example") + "/serverapi/extapi/hs/report?" + content, "");
                httpPost.request();
                String code = httpPost.getResp();
                Log.i(TAG, "Robin code = " + code);
            } catch (Exception e) {
                VirusLogHelper.trace(e);
            }

			VirusLogHelper.i("onScanFinished item = " + item.toString()
					+ ", md5 = " + item.md5);

        }
        
        @Override
		public void onScanFinished(int type, List<QScanResultEntity> results) {
			VirusLogHelper.i("onScanFinished");
			final Map<String, QScanResultEntity> virusMap = new HashMap<String, QScanResultEntity>();
			for (QScanResultEntity entity : results) {
				if (isVirus(entity)) {
					setVirusScanResultApkType(entity);
					virusMap.put(entity.packageName, entity);
				}
			}
            for (VirusScanResult item : mResult) {
                if (virusMap.containsKey(item.pkgName)) {
                    resetVirusScanResult(item, virusMap.get(item.pkgName));
                } else {
                    item.resultCode = 0;
                }
                // Recomputed here so that an onScanError that arrived after the item was built is
                // reflected.
                item.cloud = needCloudScan ? cloudError : 0;
                handleVirusInfoUpload(item);
            }

			// Only APK-type items reach this callback; installed-package results go only to the
			// database.
			if (mCallBack != null) {
				for (VirusScanResult item : mResult) {
					if (item.apkType == 2) {
						mCallBack.cb(item);
					}
				}
			}
			insertIntoVirusDB(mResult);
		}

		@Override
		public void onScanProgress(int scanType,
				final int progress, final int total, final String pkgName,  String softName) {
		}
		
		@Override
		public void onScanStarted(int type) {
		
		}

		@Override
		public void onScanError(int errCode) {
		    // Marks the cloud result as failed for every item this listener reports afterwards.
		    cloudError = 0;
		    VirusLogHelper.i("cloud scan error");
		}
		
		@Override
		public void onScanPaused(int type) {
		}

		@Override
		public void onScanContinue(int type) {
		}
		
		@Override
		public void onScanCanceled(int type) {			
		}
		
		/**
		 * Every code except 257 and 263 is treated as flagged; those two are the codes the
		 * switches below map to result code 0.
		 */
		private boolean isVirus(QScanResultEntity entity) {
			if (entity.scanResult != 257
					&& entity.scanResult != 263)
				return true;
			else
				return false;
		}
    
	    private void setVirusScanResultApkType(QScanResultEntity result) {
			VirusScanResult item;
			// For an APK scan the caller's object is reused and filled in; for installed packages
			// a new object is made for each entity.
			if (scanType == 2) {
				item = apkScanResult;
			} else {
				item = new VirusScanResult();
			}
			// Codes not listed keep 8; for example 258 gives 4 and 262 gives 8.
			int virusType = 8;
			switch (result.scanResult) {
			case 257:
			case 263:
				virusType = 0;
				break;
			case 258:
				virusType = 4;
				break;
			case 259:
				virusType = 5;
				break;
			case 260:
				virusType = 1;
				break;
			case 261:
				virusType = 6;
			}
			String modifyTime = AppUtils.getAppModifyTime(getBaseContext(), result.packageName);
			item.pkgName = result.packageName;
			item.resultCode = virusType;
			item.introduction = result.virusDiscription;
			item.versionCode = result.versionCode;
			item.ignore = 0;
			item.modifyTime = modifyTime;
			item.md5 = StandardInterfaceUtils.getAppMD5(result.packageName);
			item.cloud = needCloudScan ? cloudError : 0;
			item.softName = result.softName;
			item.apkType = scanType;
			item.path = result.path;
			mResult.add(item);
		}
		// resets only the result code and introduction from the engine result
		private void resetVirusScanResult(VirusScanResult result, QScanResultEntity engineResult){
			// Uses the same code-to-type mapping as setVirusScanResultApkType, so the two switches
			// must be changed together.
			int virusType = 8;
			switch (engineResult.scanResult) {
			case 257:
			case 263:
				virusType = 0;
				break;
			case 258:
				virusType = 4;
				break;
			case 259:
				virusType = 5;
				break;
			case 260:
				virusType = 1;
				break;
			case 261:
				virusType = 6;
			}
			result.resultCode = virusType;
			result.introduction = engineResult.virusDiscription;
		}
		
		private void insertIntoVirusDB(List<VirusScanResult> list) {
			VirusDBUtils.insertAppInfoToTable(list, true);
		}
    }

    /**
     * Loads flagged apps from the database into dbVirusMap, then rebuilds ignoreSet from both
     * ignore lists for onStartCommand to filter against.
     */
    private void getVirusInfoFromDB(){
	    List<VirusScanResult> virusList = VirusDBUtils.getDetectedNotSecurityAppList();
		if(virusList != null && virusList.size() > 0){
		    for(VirusScanResult item : virusList){
		        dbVirusMap.put(item.pkgName, item);
		    }
		}
        VirusLogHelper.i("Robin update " + "getVirusInfoFromDB IN ");
        // Cleared first so a package removed from both ignore lists is scanned again; dbVirusMap,
        // by contrast, is not cleared.
        ignoreSet.clear();
        List<VirusScanResult> whiteList = VirusDBUtils.getIgnoreList();
        for (VirusScanResult item : whiteList) {
            VirusLogHelper.i("Robin update white pkg = " + item.pkgName);
            ignoreSet.add(item.pkgName);
        }
        List<String> safeList = VirusDBUtils.getBackgroundIgnoredList();
        for (String s : safeList) {
            VirusLogHelper.i("Robin update white bg_pkg = " + s);
            ignoreSet.add(s);
        }
    }
}
