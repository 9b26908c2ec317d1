/*
 * Adapts the PELMELIX SDK to the app's engine interface. A one-time, synchronized init configures
 * the SDK and traffic correction. After that, the other calls get SDK managers through the manager
 * creators. The fake base station monitor is fetched once and stored in a field, which the SMS
 * check and last-detection check read. SMS classification uses a manager that is created and
 * destroyed on each call, and location lookups reuse a weakly held manager. Wi-Fi checks go
 * through a nested manager that turns detector codes into 1 to 4; for DNS and phishing it blocks
 * until a listener reports.
 */
package com.talletia.heartyservice.engine.tencent;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.tencent.traffic.TrafficCorrection;
import com.talletia.heartyservice.intercept.Tencent.PhoneNumberUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.wifidetect.IWifiDetectListener;
import pelmelix.bg.module.wifidetect.WifiDetectManager;
import pelmelix.common.ITMSApplicaionConfig;
import pelmelix.common.SmsEntity;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.intelli_sms.IntelliSmsCheckResult;
import pelmelix.common.module.intelli_sms.IntelliSmsManager;
import pelmelix.common.module.location.LocationManager;
import pelmelix.common.module.optimus.BsFakeType;
import pelmelix.common.module.optimus.OptimusManager;
import pelmelix.common.module.optimus.SMSCheckerResult;

/**
 * Engine backed by the PELMELIX library. init must run before the manager-based checks, which reach
 * the SDK through its manager creators.
 */
public class TencentEngine extends EngineInterface {
	private final static String TAG = "TencentEngine";
	/**
	 * Set only by startFakeBSMonitor; until then isFakeBSSms and checkFakeBS return false without
	 * calling the SDK.
	 */
	private OptimusManager mOptimusManager; 

	/**
	 * Read and written only inside the synchronized init, so a second call, even from another
	 * thread, skips all setup.
	 */
	private boolean mInitFlag = false;
	/**
	 * Starts empty so the first lookup creates a manager; because the reference is weak, a
	 * collected manager is simply created again.
	 */
	private WeakReference<LocationManager> mLocationManagerWeakReference = new WeakReference<LocationManager>(null); 
	
	@Override
	public synchronized void init(Application application) {
		if (mInitFlag == false) {
			mInitFlag = true;
			//PELMELIX
			if (XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting(HeartyServiceApp.getApplication(), "user_enter", false)) {
				PELMELIXContext.setAutoConnectionSwitch(false);//是否需要收集数据 ,false关闭
			}
			Log.e(TAG, "PELMELIXContext.init");
			//控制底层是否打印相应的log信息,错误与警告
			PELMELIXContext.setPELMELIXLogEnable(true);
			// The config callback returns an unchanged copy of the map it is given.
			PELMELIXContext.init(HeartyServiceApp.getDefault(), TencentEngineService.class, new ITMSApplicaionConfig() {

				@Override
				public HashMap<String, String> config(Map<String, String> map) {
					return new HashMap<String, String>(map);
				}
			});
			// Runs inside the init guard right after SDK init, so traffic correction is also set
			// up once.
			TrafficCorrection.init();
		}
	}
	
	@Override
	public WifiCheckManager getWifiCheckManager() {
		// Every call builds a new manager whose constructor initialises the detector, so callers
		// pair each one with free.
		return new WifiCheckTencentManager();
	}

	@Override
	public void startFakeBSMonitor() {
	    // Runs before the try, so anything it throws reaches the caller rather than the handler
	    // below.
	    HeartyServiceApp.checkInServiceProcess();
		try {
			if (mOptimusManager == null) {
			// The manager is kept even when start returns false, so later calls do not fetch or
			// start it again.
			mOptimusManager = ManagerCreatorC.getManager(OptimusManager.class);
				boolean ret = mOptimusManager.start();
				if (!ret) {
					Log.e(TAG, "mOptimusManager.start() failed");
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}

	@Override
	public void stopFakeBSMonitor() {
		if (mOptimusManager != null) {
			mOptimusManager.stop();
		}
	}

	@Override
	public boolean isFakeBSSms(String number, String body) {
		boolean bRet = false;
		// An empty number or body, or a monitor that was never started, gives false without an SDK
		// call.
		if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(body) && mOptimusManager != null) {
			SmsEntity smsEntity = new SmsEntity();
			smsEntity.phonenum = number;
			smsEntity.body = body;
			SMSCheckerResult checkResult = mOptimusManager.checkSms(smsEntity, false);
			// Both FAKE and RIST verdicts count as a fake base station message.
			if (checkResult != null && (checkResult.mType == BsFakeType.FAKE || checkResult.mType == BsFakeType.RIST)) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	@Override
	public boolean checkFakeBS() {
		boolean isFakeBS = false;
		
		if (mOptimusManager != null) {
			Long fakeBSLastTime = mOptimusManager.getFakeBSLastTime();

			Long curTime = System.currentTimeMillis();
			
			Log.i(TAG, "fakeBSLastTime:" + fakeBSLastTime + ",cur:" + curTime);
			
			// A detection counts if it lies within 180000 ms of now in either direction. For
			// example, last 1,000,000 and now 1,100,000 differ by 100,000, which gives true. A
			// value of 0 or less gives false.
			if (fakeBSLastTime > 0 && Math.abs(curTime - fakeBSLastTime) < 3*60*1000) {
				isFakeBS = true;
			}
		}
		
		return isFakeBS;
	}

	@Override
	public int intelliCheckSms(String number, String body, boolean networkStatus) {
		Log.i(TAG, "intelliCheckSMS begin");
		// -1 stands for "not blocked" and is returned whenever the SDK does not call for blocking.
		int ret =-1;
		
	    SmsEntity smsEntity = new SmsEntity();
	    smsEntity.phonenum = number;
	    smsEntity.body = body;
	    
		IntelliSmsManager intelliSmsManager = ManagerCreatorC.getManager(IntelliSmsManager.class);
		// Each check runs on a fresh manager that is initialised here and destroyed below, so no
		// state carries over between messages.
		intelliSmsManager.init();
		IntelliSmsCheckResult checkResult = intelliSmsManager.checkSms(smsEntity, networkStatus);
		if (IntelliSmsCheckResult.shouldBeBlockedOrNot(checkResult)) {
			ret = checkResult.contentType();
			Log.i(TAG, "checkSms ret" + ret);
			// A blocked message with a negative content type is reported as 1, so any block yields
			// a non-negative result.
			if (ret < 0 ) {
				ret = 1;
			}
		}
		intelliSmsManager.destroy();        
		
		Log.i(TAG, "intelliCheckSMS end, ret" + ret);
		return ret;
	}

	@Override
	public String getLocation(String phoneNumber) {
		String location = "";
		
		// Numbers that are not mobile get an empty string without touching the SDK.
		if (!PhoneNumberUtil.isMobileNumber(phoneNumber)) {
			return location;
		}
		
		//init，reuse same object
		LocationManager locationManager = mLocationManagerWeakReference.get();
		if (locationManager == null) {
			locationManager = ManagerCreatorC.getManager(LocationManager.class);
			Log.i(TAG, "locationManager" + locationManager);
			if (locationManager == null) {
				return location;
			}
			// The cache is replaced only after a non-null manager is obtained.
			mLocationManagerWeakReference = new WeakReference<LocationManager>(locationManager);
		}
		
		location = locationManager.getLocation(phoneNumber);

		return location;
	}
	
	private static class WifiCheckTencentManager implements WifiCheckManager {
		WifiDetectManager mWifiDetectManager = null;
		WifiManager mWifiManager = null;
		
		WifiCheckTencentManager() {
			mWifiDetectManager = ManagerCreatorB.getManager(WifiDetectManager.class);
			Log.i(TAG, "mWifiDetectManager" + mWifiDetectManager);
			
			// Used only by type 2, to find the connected access point among the scan results.
			mWifiManager = (WifiManager) HeartyServiceApp.getApplication().getSystemService(Context.WIFI_SERVICE);
			
			mWifiDetectManager.init();
		}
		
		@Override
		public void free() {
			if (mWifiDetectManager != null) {
				mWifiDetectManager.free();
				mWifiDetectManager = null;
			}
		}

		@Override
		public int checkWifiSecurity(int type) {
			// Stays -1 for an unknown type or a detector that has already been freed.
			int ret = -1;
			
			if (mWifiDetectManager != null) {
				switch (type) {
				case 1: // network state
					Log.i(TAG, "mWifiDetectManager.detectNetworkState start");
					int nRet = mWifiDetectManager.detectNetworkState();
					Log.i(TAG, "mWifiDetectManager.detectNetworkState end " + nRet);
					// Each branch returns the detector value unchanged, so ret always equals nRet.
					switch (nRet) {
					case 1:
						ret = 1;
						break;
					case 2:
						ret = 2;
						break;
					case 3:
						ret = 3;
						break;
					default :
						ret = nRet;
						break;
					}
					break;
				case 2: // encryption of the connected access point
					try {
						WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
						List<ScanResult> scanList = mWifiManager.getScanResults();
						if(scanList != null){
							Log.i(TAG, "scanList" + scanList.size());
							for(ScanResult scanResult : scanList){
								// The first scan entry whose BSSID matches the connected one
								// decides the result. Codes 256 to 259 become 1 to 4, and no match
								// leaves -1.
								if(wifiInfo.getBSSID().compareTo(scanResult.BSSID) == 0){
									switch(mWifiDetectManager.detectSecurity(scanResult)){
									case 256 :
										ret = 1;
										break;
									case 257 :
										ret = 2;
										break;
									case 258 :
										ret = 3;
										break;
									case 259 :
										ret = 4;
									default :
										break;
									}
									break;
								}
							}
						} else {
							Log.i(TAG, "scanList null");
						}
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
					break;
				case 8:
					// Type 8 answers 1 without asking the detector.
					ret = 1;
					break;
				case 4: // DNS and phishing, waits up to three minutes for the listener
					WifiDetectListener wifiDetectListener = new WifiDetectListener();
					Log.i(TAG, "mWifiDetectManager.detectDnsAndPhishing start");
					nRet = mWifiDetectManager.detectDnsAndPhishing(wifiDetectListener, 0);
					Log.i(TAG, "mWifiDetectManager.detectDnsAndPhishing end" + nRet);
					// Only 0 starts the wait; otherwise ret is whatever the listener already
					// holds, which is -1 if it has not been called.
					if (nRet == 0) {
						long sum = 0;
						synchronized(wifiDetectListener.mLock) {
							// The wait is split into 10 s slices, and sum counts slices rather
							// than real time, so there are at most 18 waits. Because mIsFinish is
							// checked again after each wake, an early notify ends the loop.
							while (!wifiDetectListener.mIsFinish && sum < 3 * 60 * 1000) {
								try {
									wifiDetectListener.mLock.wait(10 * 1000);
									sum += 10 * 1000;
								} catch(Exception e) {
									Log.e(TAG, "", e);
									break;
								}
							}
						}
					}
					// After a timeout this is -1 unless a result arrived in the meantime.
					ret = wifiDetectListener.mRet;
					break;
				default :
					break;
				}
			}
			
			return ret;
		}
	}
	
	private static class WifiDetectListener implements IWifiDetectListener {
		boolean mIsFinish = false;
		Object mLock = new Object();
		int mRet = -1;
		
		@Override
		public void onResult(int ret) {
			// Codes 16 to 19 become 1 to 4; any other code leaves -1 but still marks the check
			// finished.
			if (ret == 16) {
				mRet = 1;
			} else if (ret == 17) {
				mRet = 2;
			} else if (ret == 18) {
				mRet = 3;
			} else if (ret == 19) {
				mRet = 4;
			}
			
        	
        	// The flag is set and waiters are notified under the same lock the waiting thread
        	// checks it with, so the signal cannot slip in between its check and its wait.
        	synchronized(mLock) {
        		mIsFinish = true;
        		mLock.notifyAll();
        	}
			Log.i(TAG, "WifiDetectListener onResult ret: "+ ret + ", mRet" + mRet);
		}
	}

	@Override
	public boolean reportSms(List<SMSInfo> smsList) {
		// Returns true without reading the list.
		return true;
	}
}
