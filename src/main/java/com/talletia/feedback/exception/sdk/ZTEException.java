/*
 * Static entry point for crash collection. Both init overloads store the application context, fill
 * GlobalInfo with the app id and the device, network and version details, and turn on
 * uncaught-exception reporting through ExceptionModule. Every public and protected entry point
 * locks the shared sync object, so the unsynchronized private init runs only under that lock.
 * Device details are gathered only on the first call, guarded by GlobalInfo.initialized, though
 * the context is refreshed on every call.
 */
package com.talletia.feedback.exception.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.feedback.exception.sdk.comm.PayloadManager;
import com.talletia.feedback.exception.sdk.db.DBHelper;
import com.talletia.feedback.Util;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class ZTEException {
	private static Context appContext = null;
	/**
	 * An empty array used only as the monitor that serializes all static calls.
	 */
	protected static final Byte[] sync = new Byte[0];

	private ZTEException() {
	}

	public static void init(Activity context) {
		synchronized (sync) {

			appContext = context.getApplicationContext();
			init();
			ExceptionModule.getInstance().setReportUncaughtExceptions(true, context);

		}
	}
	
	public static void init(Context context, String url) {
		synchronized (sync) {

			appContext = context.getApplicationContext();
			init();
			ExceptionModule.getInstance().setReportUncaughtExceptions(true, context);
			// Assigned after init has run, on every call, even when initialization had already
			// been done.
			GlobalInfo.URL_BASE = url;
		}
	}  
	
	protected static void clear() {
		synchronized (sync) {
			DBHelper dbHelper = DBHelper.getInstance();
			// Runs the helper's upgrade routine from version 1 to 1 on the writable database; what
			// it drops or recreates is decided inside DBHelper.
			dbHelper.onUpgrade(dbHelper.getWritableDatabase(), 1, 1);
		}
	}
	protected static void sendCollectionInfo(ExceptionSendResult esr) {
		synchronized (sync) {
			// The callback is passed unchanged to the payload manager.
			PayloadManager.getInstance().ensureRunning(esr);
		}
	}

	private static void init() {
		// Set before the initialized check, so a later init call still points GlobalInfo at the
		// newest context.
		GlobalInfo.context = appContext;

		if (GlobalInfo.initialized) {
			Log.v("Already initialized...");
			return;
		}

		Log.v("Initializing...");

		// The same GMT reference instant that Util.offsetTime subtracts, kept in seconds.
		GregorianCalendar gc = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
		gc.setTimeZone(new SimpleTimeZone(0, "GMT"));
		GlobalInfo.criterion = gc.getTimeInMillis() / 1000;
	
	
		String uid = null;
		try {
			ApplicationInfo applicationInfo = appContext
					.getPackageManager().getApplicationInfo(
							appContext.getPackageName(),
							PackageManager.GET_META_DATA);

			if (null != applicationInfo && null != applicationInfo.metaData) {
				if (applicationInfo.metaData.containsKey("appuid")) {
					uid = applicationInfo.metaData
							.getString("appuid");
				}
			}
		} catch (Exception e) {
			Log.e("Unexpected error while reading application info.", e);
		}
		String errorString = "No ZTEStatistics appid specified. Please make sure you have specified your appid in your AndroidManifest.xml";
		// A missing or empty appuid meta-data entry is only logged; initialization continues and
		// appid is stored as found.
		if (uid == null || uid.equals("")) {
			Log.e(errorString);
		}

		try {
			GlobalInfo.appid = uid;
		
			GlobalInfo.model = Build.MODEL;//返回设备的型号
			GlobalInfo.os_version=Build.VERSION.RELEASE;//当前版本号。或者当前开发代号。
			GlobalInfo.os_id=Build.DISPLAY;//一个字符串，表示显示的内部版本
			GlobalInfo.manufacturer=Build.MANUFACTURER;//设备制造商
			GlobalInfo.brand=Build.BRAND;//返回设备品牌名
			GlobalInfo.device=Build.DEVICE;//返回设备工业代号
			GlobalInfo.build=Build.VERSION.INCREMENTAL;//表示内部版本的一个值
			
			TelephonyManager tm = (TelephonyManager) appContext
				    .getSystemService(Context.TELEPHONY_SERVICE);
			GlobalInfo.currentCarrier = tm.getNetworkOperatorName(); //当前接入运营商的名字

			GlobalInfo.networkType = Util.networkTypeAsString(tm.getNetworkType());

			System.out.println("init currentCarrier=" + tm.getNetworkOperatorName());
			System.out.println("init networkType=" + Util.networkTypeAsString(tm.getNetworkType()));

			// A null device id falls back to the constant default, so transferDid always gets a
			// value.
			if (tm.getDeviceId() != null) {
				GlobalInfo.did = tm.getDeviceId();
			} else {
				Log.e("NO IMEI");
				GlobalInfo.did = ConstantDefine.defualtIMEI;
			}
		}  catch (Exception e) {
			Log.e("Unexpected error while reading phone state.", e);
			if (GlobalInfo.did == null) {
				GlobalInfo.did = ConstantDefine.defualtIMEI;
			}
		}
		// If the block above threw before setting did, it falls back to the default IMEI before
		// being passed here.
		GlobalInfo.did = Util.transferDid(GlobalInfo.did);

		try {
			
			PackageManager manager = appContext.getPackageManager();
			PackageInfo info =manager.getPackageInfo(appContext.getPackageName(), 0);
			GlobalInfo.versionName= info.versionName;
			GlobalInfo.versionCode= Integer.toString(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(e.toString());
		}

		// Set only after every read, even when the package lookup failed and left the version
		// fields unset, so later calls skip the device scan.
		GlobalInfo.initialized = true;
		Log.v("Done initializing...");
	}
	protected static void onError(Throwable ex) {
		synchronized (sync) {ExceptionModule.getInstance().onError(ex);}
	}


}
