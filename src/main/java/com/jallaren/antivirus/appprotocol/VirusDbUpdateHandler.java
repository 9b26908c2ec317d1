/*
 * Runs a foreground virus-database update and reports the outcome to an IUpdateObserver. start()
 * sends the check command, and each onStatus result goes through handleResult: it starts a
 * download thread, chains the next command through dispatchResponse (check, then update, then
 * download), or posts a failure. Every outcome is sent as a Message to messageHandler, which turns
 * it into onFinished(0), onFinished(1) or onFinished(-1). appValue and requestValues are created
 * once and reused by every step.
 */
package com.jallaren.antivirus.appprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallaren.DeviceUtils;
import com.jallaren.antivirus.appprotocol.xml.AvProcessor;
import com.jallaren.antivirus.appprotocol.xml.ProcessListener;
import com.jallaren.antivirus.common.AvPreferences;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.antivirus.common.MessageDefine;
import com.jallaren.antivirus.common.Value;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.antivirus.virusdb.VirusDbUpdater;
import com.jallaren.security.NQSPFManager;
import com.jallaren.security.adapter.IUpdateObserver;

public class VirusDbUpdateHandler implements ProcessListener {	
	private IUpdateObserver observer;
	protected AppValue appValue = null;
	protected Context context = null;
	protected int currentCommandId;
	protected ContentValues requestValues = null;
	private String targetVirusVersion = "";
	private AvProcessor requestSender = null;
	/**
	 * Sent as "ClientScene" with every request; start() sets it to 0.
	 */
	protected int clientScene;

	public VirusDbUpdateHandler(Context context, IUpdateObserver observer){
		this.context = context;
		appValue = new AppValue();
		requestValues = new ContentValues();
		requestSender = new AvProcessor(this.context, this, false);
		this.observer = observer;
	}
	
	
	/**
	 * Built when the object is constructed, so it binds to the constructing thread's looper and
	 * observer callbacks run there, even when messages come from the download thread. Message
	 * codes not listed are ignored.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageDefine.APP_UPDATE_LATEST_DB:
				if (VirusDbUpdateHandler.this.observer != null) {
					VirusDbUpdateHandler.this.observer.onFinished(0);
				}
				break;
			
			case MessageDefine.APP_CONNECT_FAILED:
				if (VirusDbUpdateHandler.this.observer != null) {
					VirusDbUpdateHandler.this.observer.onFinished(-1);
				}
				break;
			
			case MessageDefine.APP_LOCAL_UPDATE_ERROR:
				if (VirusDbUpdateHandler.this.observer != null) {
					VirusDbUpdateHandler.this.observer.onFinished(-1);
				}
				break;
				
			case MessageDefine.APP_LOCAL_UPDATE_END:
				if (VirusDbUpdateHandler.this.observer != null) {
					VirusDbUpdateHandler.this.observer.onFinished(1);
				}
				break;
			}
		}
	};
	
	private void handleResult(int errorCode) throws Exception {
      
        if(appValue != null){
        	appValue.isMandatory = false;
        }
        
        // 10 signals a successful transaction
        if (errorCode == 10) {   
        	if (!appValue.isDataIgnore) {
				AvPreferences.saveValues(context, requestValues);
			}
        	CommonMethod.saveNextConnectTime(context, requestValues, appValue);       	      
        	// On a download flag, the update runs on its own thread with messageHandler passed in,
        	// and dispatchResponse is not called, so the request chain ends at this point.
        	if (requestValues
    				.containsKey("AVDBUpdateSuccess")
    				&& requestValues.getAsString(
    					"AVDBUpdateSuccess").equals("1")) {
    			new Thread() {
    				public void run() {					
    					try {
    						new VirusDbUpdater(context, messageHandler)
    							.updateVirusDb(
    								"front.tmp",
    								appValue.downloadVirusVersion, false);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			}.start();
        	} else {
        		this.dispatchResponse();
        	} 
        } else {

			// Any code other than 10 reports onFinished(-1) right away; this handler has no retry.
			if (messageHandler != null) {
				Message message = new Message();
				message.what = MessageDefine.APP_CONNECT_FAILED;
				messageHandler.sendMessage(message);
			}
        }
	}
	
	/**
	 * Clears the per-response fields of appValue and drops tempMsgList, so nothing from the
	 * previous step is read as this step's reply.
	 */
	private void sendRequest() {
		appValue.isDataIgnore = false;
		appValue.requestCommandId = 0;
		appValue.responseCommandId = 0;
		appValue.nextStepCmdYes = 0;
		appValue.nextStepCmdNo = 0;
		
		if (null != appValue.tempMsgList) {
			appValue.tempMsgList.clear();
			appValue.tempMsgList = null;
		}
		
		requestValues.clear();
		requestValues.put("APN", DeviceUtils.getNetworkType(context));
		requestValues.put("IMEI", CommonMethod.getIMEI(context));
		requestValues.put("UID", AvPreferences.getUid(context));
		requestValues.put("IMSI", CommonMethod.getIMSI(context));
		// Always sent as a foreground request, whatever the caller is.
		requestValues.put("IsBackground", false);
		requestValues.put("LocalVirusVersion", SPFJallaRenRW.getString(context, NQSPFManager.EnumJallaRenAV.virusDBVer, "2014031101"));
		requestValues.put("ClientScene", clientScene);
		requestValues.put("WIFIMAC", CommonMethod.getWIFIMACAddr(context));
		if (currentCommandId == Value.CMD_ID_UpdateAVDB) {
			if (!TextUtils.isEmpty(targetVirusVersion)) {
				requestValues.put("TargetVirusVersion", targetVirusVersion);
			}
		}

		// Send errors are turned into a connect-failure message here instead of being thrown to
		// the caller.
		try {
			requestSender.startTransaction(currentCommandId, requestValues,
					appValue);

		} catch (Exception e) {
			e.printStackTrace();
			if (messageHandler != null) {
				Message message = new Message();
				message.what = MessageDefine.APP_CONNECT_FAILED;
				messageHandler.sendMessage(message);
			}
		}
	} 
	
	/**
	 * Check leads to an update request targeting the latest server version, and update leads to
	 * download. A response id of 1 means success only when the request was a check and the local
	 * database is already the latest; any other id, including a download reply without the success
	 * flag, reports a failure.
	 */
	private void dispatchResponse() throws Exception {
		if (appValue.responseCommandId == Value.CMD_ID_CheckAVDB) {
			targetVirusVersion = appValue.latestVirusVersion;
			currentCommandId = Value.CMD_ID_UpdateAVDB;
			sendRequest();
		} else if (appValue.responseCommandId == Value.CMD_ID_UpdateAVDB){
			currentCommandId = Value.CMD_ID_DownloadAVDB;

			sendRequest();
		}else if(appValue.responseCommandId == 1){
	        if (this.messageHandler != null) {
	          Message message = new Message();
	          if ((this.appValue.requestCommandId == Value.CMD_ID_CheckAVDB)
	            && (CommonMethod.isLatestVirusDB(this.context)))
	            message.what = MessageDefine.APP_UPDATE_LATEST_DB;
	          else
	            message.what = MessageDefine.APP_CONNECT_FAILED;
	          this.messageHandler.sendMessage(message);
	        }
	       
			
		}else if (messageHandler != null) {
			Message message = new Message();
			message.what = MessageDefine.APP_CONNECT_FAILED;
			messageHandler.sendMessage(message);
		}    
	}
	
	/**
	 * Leaves appValue and targetVirusVersion as they are; sendRequest clears the id fields it
	 * needs before each send.
	 */
	public void reset() {
		if (requestSender != null) {
			requestSender.reset();
		}
		if (requestValues != null) {
			requestValues.clear();
		}
	}
	
	@Override
	public void onStatus(int aCode, int errorCode) {
		try {
			handleResult(errorCode);
		} catch (Exception e) {
			e.printStackTrace();
			if (messageHandler != null) {
				Message message = new Message();
				message.what = MessageDefine.APP_CONNECT_FAILED;
				messageHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onProgress(int currentSize, int fileSize, int downloadId) {

	}

	/**
	 * The observer is told the update has started before any state is reset, and calling start
	 * again cancels the processor's current transaction and begins a new chain at the check step.
	 */
	public void start() {
		if (observer != null) {
			observer.onStartUpdate();
		}
		reset();
		
		currentCommandId = Value.CMD_ID_CheckAVDB;		
		clientScene = 0;
		sendRequest();
	}
	
}
