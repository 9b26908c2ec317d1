/*
 * Runs a chain of protocol requests started by an intent. handleIntent builds fresh request state
 * and sends the first command, the AvProcessor reports back through onStatus, and handleResult
 * then picks one path: retry, start a background virus-database update, or chain a follow-up
 * command through handleResponse. appValue and requestValues are shared by every step of a chain,
 * and the results are read back from them after each callback. A failed transaction is re-sent up
 * to three times, 30 seconds apart, unless the command is 18; otherwise, and when no follow-up
 * applies, the state is reset.
 */
package com.jallaren.antivirus.appprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jallaren.DeviceUtils;
import com.jallaren.NqLog;
import com.jallaren.antivirus.appprotocol.xml.AvProcessor;
import com.jallaren.antivirus.appprotocol.xml.ProcessListener;
import com.jallaren.antivirus.common.AvPreferences;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.antivirus.util.JallaRenSpfAccessor;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.antivirus.virusdb.VirusDbUpdater;
import com.jallaren.security.NQSPFManager;

public class AppCommandHandler implements ProcessListener {
	private boolean isRunning = false;
	private AvProcessor requestSender = null;
	private AppValue appValue = null;
	private ContentValues requestValues = null;
	private boolean isBackground;
	private Handler handler = null;
	private Context context;
	private int commandId;
	private String targetVersion;
	/**
	 * Retries left for the current chain: set back to 3 on each successful result and lowered by
	 * one on each failed one, so a chain stops after three failed retries.
	 */
	private int mRetryTimes = 3;
	
	
	private Runnable mScheduleRunnable = new Runnable() {
		public void run() {
			NqLog.e("handleResult","mScheduleRunnable ");
			// resetState sets commandId to 0, so a retry that fires after a reset or before any
			// intent sends nothing.
			if (commandId > 0 && appValue != null) {
				try {
					NqLog.e("handleResult","mScheduleRunnable doRequest ");
					sendRequest();
				} catch (Exception e) {
					e.printStackTrace();
					onFailure();
				}
			}
		}
	};

	public AppCommandHandler(Context context) {
		this.context = context;
		// A Handler built without a Looper binds to the calling thread's looper, so the
		// constructor must run on a looper thread, and scheduled retries run there.
		handler = new Handler();
		requestSender = new AvProcessor(this.context, this, true);
	}

	/**
	 * Clears both command ids so they only reflect the coming response, then rebuilds
	 * requestValues from scratch; needs handleIntent to have created appValue and requestValues
	 * first.
	 */
	private void sendRequest() throws Exception {
		appValue.requestCommandId = 0;
		appValue.responseCommandId = 0;
		requestValues.clear();
		requestValues.put("APN", DeviceUtils.getNetworkType(context));
		requestValues.put("IMEI", CommonMethod.getIMEI(context));
		requestValues.put("UID", AvPreferences.getUid(context));
		requestValues.put("IMSI", CommonMethod.getIMSI(context));
		requestValues.put("IsBackground", isBackground);
		// The same default stands in for an unset local version here and in both version
		// comparisons below.
		requestValues.put("LocalVirusVersion", SPFJallaRenRW.getString(context, NQSPFManager.EnumJallaRenAV.virusDBVer, "2014031101"));
		// not set protocal version
		requestValues.put("WIFIMAC", CommonMethod.getWIFIMACAddr(context));
		// Only command 12 carries a target version, taken either from the intent extra or from an
		// earlier response in the chain.
		if (commandId == 12) {
			if (!TextUtils.isEmpty(targetVersion)) {
				requestValues.put("TargetVirusVersion", targetVersion);
			}
		}

		requestSender.startTransaction(commandId, requestValues, appValue);
	}

	private void handleResult( int errorCode) throws Exception {
        // 10 signals a successful transaction
        if (errorCode == 10) {
            mRetryTimes = 3;
            if (!appValue.isDataIgnore) {
                AvPreferences.saveValues(context, requestValues);
            }

            CommonMethod.saveNextConnectTime(context, requestValues, appValue);
            // The version is copied into a final local before the thread starts, so the update
            // uses this response's value even if the chain sends another request meanwhile.
            if (requestValues.containsKey("AVDBUpdateSuccess") && requestValues.getAsString("AVDBUpdateSuccess").equals("1")) {
            	final String downLoadVirusName = appValue.downloadVirusName;
            	final String virusVersion = appValue.downloadVirusVersion;           	
            	new Thread() {
	                public void run() {	                
	 					try {
							new VirusDbUpdater(context, null).updateVirusDb("background.tmp", virusVersion, true);
						} catch (Exception e) {
							e.printStackTrace();
						}           		              	      	
	                }
	            }.start();
            } 
            // Versions are compared as strings (lexicographic), so equal-length digit strings
            // compare in numeric order; a newer purchased version switches the chain to command 12
            // and returns before handleResponse runs.
            if (appValue.responseCommandId == 19 && !TextUtils.isEmpty(appValue.purchasedVirusVersion)) {
            	if (appValue.purchasedVirusVersion.compareTo(SPFJallaRenRW.getString(context, NQSPFManager.EnumJallaRenAV.virusDBVer, "2014031101")) > 0) {
                	targetVersion = appValue.purchasedVirusVersion;
    				commandId = 12;
    				sendRequest();
    				return;
                } 
            }    
        } else {
        	NqLog.e("handleResult","errorCode = " + errorCode);
        	// Command 18 is never retried; removeCallbacks first keeps at most one pending retry.
        	if ((mRetryTimes > 0 ) && commandId != 18) {
        		mRetryTimes--;
        		NqLog.e("handleResult","mRetryTimes = " + mRetryTimes);
				handler.removeCallbacks(mScheduleRunnable);
				handler.postDelayed(mScheduleRunnable, 30 * 1000);
				return;
			} else {
				isRunning = false;
				resetState();
			}
        }
        
        // handleResponse returns true only when it has sent a follow-up request; otherwise the
        // chain ends here.
        if (!handleResponse(appValue.responseCommandId)) {
			isRunning = false;
			resetState();
		}
	}
	
	private void onFailure() {
		isRunning = false;
		resetState();
	}
	
    /**
     * The parameter shadows the field, so the next command is written through this.commandId; the
     * chain goes 16 to 11 to 12 to 13, and a response of 13 or any unlisted id ends it.
     */
    private boolean handleResponse(int commandId) throws Exception {
        switch (commandId) {
        case 11:
            if (AvPreferences.isAvailable(context)) {
                targetVersion = appValue.latestVirusVersion;
                this.commandId = 12;
                sendRequest();
                return true;
            }
            break;
            
        case 12:
            this.commandId = 13;
            sendRequest();
            return true;
            
        case 16:
            boolean isServiceEnable = AvPreferences.isAvailable(context);
            boolean autoUpdate = JallaRenSpfAccessor.getBoolean(context, NQSPFManager.EnumJallaRenAV.auto_update_virusdb_status, true);          
            // Advances only if the service is available, automatic updates are on (true when never
            // set) and the server's latest version sorts after the local one; a null latest
            // version throws here and onStatus treats that as a failure.
            if (isServiceEnable && autoUpdate 
            		&& appValue.latestVirusVersion.compareTo(SPFJallaRenRW.getString(context, NQSPFManager.EnumJallaRenAV.virusDBVer, "2014031101")) > 0) {
            	this.commandId = 11;
                sendRequest();
                return true;
            }
            break;

        default:
            break;
        }
        
        return false;
    }

	/**
	 * Leaves appValue and isRunning untouched; callers clear isRunning themselves.
	 */
	private void resetState() {
		if (requestSender != null) {
			requestSender.reset();
		}
		handler.removeCallbacks(mScheduleRunnable);
		if (requestValues != null) {
			requestValues.clear();
		}
		commandId = 0;
	}

	@Override
	public void onStatus(int aCode, int errorCode) {
		try {
			handleResult(errorCode);
		} catch (Exception e) {
			e.printStackTrace();
			onFailure();
		}
	}

	@Override
	public void onProgress(int currentLength, int totalLength, int segmentNum) {
	}

	/**
	 * A null intent is ignored; a chain already running is reset and dropped, so each intent
	 * starts a fresh one with new state objects.
	 */
	public void handleIntent(Intent intent) {
		if (intent != null) {
			if (isRunning) {
				resetState();
	            appValue = null;
	            requestValues = null;
				isRunning = false;
			}
			isRunning = true;
			appValue = new AppValue();
			requestValues = new ContentValues();
			// Reads the command from the "commandid" extra; a missing extra gives 0.
			commandId = intent.getIntExtra("commandid", 0);
			NqLog.e("AppService", "mCommandId = " + commandId);
			isBackground = intent.getBooleanExtra("isBackground", false);

			if (commandId == 12) {
				targetVersion = intent.getStringExtra("targetAVDBVersion");
			}
			try {
				sendRequest();
			} catch (Exception e) {
				e.printStackTrace();
				onFailure();
			}
		}
	}
}
