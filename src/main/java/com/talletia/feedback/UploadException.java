/*
 * Collects a crash report as JSON entirely inside the constructor: device details from Build and
 * the telephony service, plus an exception record holding the crash text and app version. The
 * finished tree is kept in root, so getAsJSON and sendFeedBack only serialize and post what the
 * constructor built. If any put or helper call in the try block throws, the later entries are
 * skipped and root stays partly filled.
 */
package com.talletia.feedback;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONObject;

public class UploadException {
	/**
	 * Built once by the constructor; every getAsJSON call serializes this same tree.
	 */
	JSONObject root = new JSONObject();
	
	private static final String TAG = "UploadException";
	private String currentCarrier;  //当前接入运营商的名字
	private int ntType;           //网络类型
	private String imei;
    public UploadException(Context mContext,String crash_info,String app_version){
    	   TelephonyManager tm = (TelephonyManager) mContext
    		    .getSystemService(Context.TELEPHONY_SERVICE);
    		currentCarrier = tm.getNetworkOperatorName(); //当前接入运营商的名字
    		ntType = tm.getNetworkType();
    		// A null device id is replaced by a fixed default, so transferDid below always
    		// receives a string.
    		if (tm.getDeviceId() != null) {
    			imei = tm.getDeviceId();
    		} else {
    			System.out.println("NO IMEI");
    			imei = "999999999999999";
    			
    		}
    		// The raw id never reaches the JSON; only the transformed hex form is stored under
    		// did.
    		imei=Util.transferDid(imei);
    	try {
	    		JSONObject json_device = new JSONObject();
	    		json_device.put("product", Build.PRODUCT);
	    		json_device.put("model", Build.MODEL);
	    		json_device.put("network_type", Util.networkTypeAsString(ntType));
	    		json_device.put("os_name", "Android");
	    		json_device.put("os_build", Build.VERSION.INCREMENTAL);
	    		json_device.put("manufacturer", Build.MANUFACTURER);
	    		json_device.put("device", Build.DEVICE);
	    		json_device.put("did", imei);
	    		json_device.put("brand", Build.BRAND);
	    		json_device.put("current_carrier", currentCarrier);
	    		json_device.put("os_version", Build.VERSION.RELEASE);
	    		root.put("device", json_device);
	    		
	    		JSONObject json_record = new JSONObject();
	    		JSONObject json_exception = new JSONObject();
	    		json_exception.put("type", "0");
	    		json_exception.put("app_version", app_version);
	    		json_exception.put("info", crash_info);
	    		json_record.put("exception", json_exception);
	    		root.put("record", json_record);
	    		root.put("sdk_version", "0");
	    		root.put("appid", "YOUR_APP_ID");
	    		root.put("time", Util.offsetTime());
	    		root.put("type", "exception");
    	    }catch(Exception ex){
    	    	Log.i(TAG,"Jason exception 111 ex="+ex);
    	    	ex.printStackTrace();
    	    }
    }
	public String getAsJSON(){
		Log.d("JSON-Exception",root.toString());
		return root.toString();
	}
	/**
	 * Returns true only for a 2xx status; the code is logged either way.
	 */
	public boolean sendFeedBack(){
		boolean sent=false;
		ZTEStatisticsClient client = new ZTEStatisticsClient();
		int code=   client.postJSON(getAsJSON());
		Log.i(TAG,"Jason sendFeedBack code ="+code);
		if(code>=200 && code <300)
			sent=true;
		return sent;
	}
}
