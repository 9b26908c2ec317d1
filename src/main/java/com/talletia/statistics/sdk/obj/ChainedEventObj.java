/*
 * Collects up to three event names and a set of string parameters through chained calls, then
 * records them as one event on a pooled thread. emit and emitAnyNet differ only in the Wi-Fi flag
 * they pass to the upload. After the insert, an upload is started once init has finished.
 */
package com.talletia.statistics.sdk.obj;

import android.content.Context;
import android.text.TextUtils;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.ZTEStatistics;
import com.talletia.statistics.sdk.comm.CheckUtils;
import com.talletia.statistics.sdk.comm.PrefercenUtil;
import com.talletia.statistics.sdk.db.dao.EventsDao;
import com.talletia.statistics.sdk.offline.ActionManager;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChainedEventObj extends StatisObj {
	private List<String> mEvent;
	/**
	 * Holds parameters as key-value pairs.
	 */
	private HashMap<String, String> mParaMap;  //参数以key-value存储
	
    public static String split_exp = "*|*&";
    public static String inner_split_exp = "*|*%";
    
	private Context mContext;
	/**
	 * Names pushed after the third are silently dropped.
	 */
	private final int EVENT_MAX_SIZE = 3;
	
	public ChainedEventObj(Context context) {
		mContext = context;
		mEvent = new ArrayList<String>();
		mParaMap = new HashMap<String, String>();
	}
	
	public ChainedEventObj push(String event) {
		Log.s("push event=" + event);
		if (!TextUtils.isEmpty(event)) {
			if (mEvent.size() < EVENT_MAX_SIZE) {
				mEvent.add(event);
			}
		}
		return this;
	}
	
	public ChainedEventObj param(String key,String value){
		Log.s("param key=" + key + " value=" + value);
		// A pair with an empty key or value is ignored; a repeated key replaces the earlier value.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			mParaMap.put(key, value);
		}
		
		return this;
	}

	/**
	 * Stores the current time in seconds as the last upload time before the upload begins; the
	 * 500-row test only matters if timeToUploadData returns false.
	 */
	private void checkIfUpload(boolean wifiPri) {
		if (timeToUploadData() || new EventsDao().getCounts() >= 500) {
			PrefercenUtil.setLastUploadDataTime(mContext,System.currentTimeMillis() / 1000);
			PayloadManager.getInstance().ensureRunning(null, mContext, wifiPri);
		}
	}
	
	private boolean timeToUploadData() {

		// Always true, so every call to checkIfUpload starts an upload.
		return true;
	}
	
	/**
	 * With no names pushed, nothing is stored, even if parameters were set.
	 */
	private void insertEvent() {
    	if (0 == mEvent.size()) {
    		return;
    	}
    	
    	synchronized (ZTEStatistics.sync) {
			try {
				String key = "";
				for (String k : mEvent) {
					key += k + ",";
				}
				// Names are joined with commas and the trailing comma is cut off, so pushing "a"
				// then "b" gives "a,b".
				key = key.substring(0, key.length() - 1);
			
				String value = "";
				for (Map.Entry<String, String> entry : mParaMap.entrySet()){
					value += entry.getKey() + inner_split_exp + entry.getValue() + split_exp;
				} 
				if (!TextUtils.isEmpty(value)) {
					// Each pair becomes key, inner_split_exp, value, split_exp, and the final
					// split_exp is removed, so {k=v} becomes "k*|*%v". Pair order follows HashMap
					// iteration.
					value = value.substring(0, value.length() - split_exp.length());
				}

				ActionManager.onEvent(key, value);
				Log.s("event names=" + key +" value=" + value);
			} catch (Exception e) {
				Log.d("lwp e=" + e);
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * Returns true right away; the insert and upload run later on the EventPool and are skipped
	 * when statistics are not allowed.
	 */
	public boolean emit() {
		Runnable runnable = new Runnable() {
            public void run() {
            	if (Util.allowStatistic(mContext)) {
					insertEvent();
					
					if (CheckUtils.waitInitFin()) {
				    	checkIfUpload(true);
				    }
				}
            }
	   };
       
       EventPool.getInstance().execute(runnable);
	   
		return true;
	}
	
	/**
	 * Same as emit, except the upload is started with the Wi-Fi flag false.
	 */
	public boolean emitAnyNet() {
		Runnable runnable = new Runnable() {
            public void run() {
            	if (Util.allowStatistic(mContext)) {
					insertEvent();
					
					if (CheckUtils.waitInitFin()) {
				    	checkIfUpload(false);
				    }
				}
            }
	    };
        
        EventPool.getInstance().execute(runnable);
		
		return true;
	}
}
