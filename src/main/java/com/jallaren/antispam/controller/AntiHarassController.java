package com.jallaren.antispam.controller;

import android.content.Context;
import android.content.Intent;

import com.jallaren.CallMonitor;
import com.jallaren.NqAdapter;
import com.jallaren.SmsMonitor;
import com.jallaren.antispam.adapter.AntiHarassNotifyInterface;
import com.jallaren.antispam.observer.AntiHarassPhoneStateObserver;
import com.jallaren.antispam.observer.SmsObserver;

/**
 * Attaches the SMS and call observers to their monitors on construction, and detaches them on
 * command or release.
 */
public class AntiHarassController extends NqAdapter {    
	
	/**
	 * Parameters for settings values and communication flag
	 */
	public static final String CMD_STRING = "AntiHarassCommand";
	public static final int CMD_STOP_OBSERVER = 1;
	public static final int CMD_START_OBSERVER = 2;
	
	private Context mContext;
	private SmsObserver mSmsReceiver;
	private AntiHarassPhoneStateObserver mPhoneStateReceiver;
		
	/**
	 * Construct this controller with a context from whom to get
	 * configurations
	 * 
	 * @param ctx
	 *            Application context
	 * @param notify
	 *            A notification action object for notifying UI to display
	 *            something
	 */
	public AntiHarassController(Context ctx, AntiHarassNotifyInterface notify) {
		mContext = ctx;			
		
		mSmsReceiver = new SmsObserver(mContext, notify);
		mPhoneStateReceiver = new AntiHarassPhoneStateObserver(mContext, notify);
		// Listening starts as soon as the controller exists, so no start command is needed.
		startListen();
	}

	/**
	 * Start listen the coming events including calls and messages
	 */
	private void startListen() {
		if (mSmsReceiver != null) {
		    SmsMonitor.getInstance(mContext).syncLatestDate();
			SmsMonitor.getInstance(mContext).addObserver(mSmsReceiver);
		}

		if (mPhoneStateReceiver != null) {
			CallMonitor.getInstance(mContext).addObserver(mPhoneStateReceiver);
		}
		
	}

	/**
	 * Stop listening events
	 */
	private void stopListen() {
		if (mSmsReceiver != null) {
			SmsMonitor.getInstance(mContext).removeObserver(mSmsReceiver);
		}

		if (mPhoneStateReceiver != null) {
			CallMonitor.getInstance(mContext).removeObserver(mPhoneStateReceiver);
		}

	}

	/**
	 * Handle the start/stop command carried in the intent extra CMD_STRING
	 */	
	public void handleCommand(Context context, Intent intent) {		
		
		if (intent == null) {
			return;
		}
		// An intent without the extra counts as a stop command. Unknown values do nothing.
		int cmd = intent.getIntExtra(CMD_STRING, CMD_STOP_OBSERVER);
		switch (cmd) {
		case CMD_STOP_OBSERVER:
			stopListen();
			break;
		case CMD_START_OBSERVER:
			startListen();
			break;
		default:
			break;
		}
	}

	/**
	 * Release resources of this controller
	 */
	public void release() {
		
		// The fields are cleared here, so after release the start and stop commands find nothing
		// to register.
		if (mSmsReceiver != null) {
			SmsMonitor.getInstance(mContext).removeObserver(mSmsReceiver);
			mSmsReceiver = null;
		}

		if (mPhoneStateReceiver != null) {
			CallMonitor.getInstance(mContext).removeObserver(mPhoneStateReceiver);
			mPhoneStateReceiver = null;
		}
		
	}
	

}
