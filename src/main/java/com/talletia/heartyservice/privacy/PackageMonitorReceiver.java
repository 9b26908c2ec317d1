/*
 * Reacts to package broadcasts by reopening the accessibility prompt after this app itself is
 * updated, on Android 4.4 or older only. When the replaced package matches this app and its
 * accessibility check reports not running, it launches LaunchAccessibilitySetting one second later
 * on the receiver's Handler.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.LaunchAccessibilitySetting;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

public class PackageMonitorReceiver extends BroadcastReceiver {
	
	private Context mContext;
	private Handler mHandler;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because the delayed Runnable reads it after onReceive returns.
		mContext=context;
		mHandler=new Handler();
		
		// A package broadcast's data URI has the form package:name, so the scheme-specific part is
		// the bare package name.
		String packageName=intent.getData().getSchemeSpecificPart();
		Log.i("PackageMonitorReceiver", "PackageAddReceiver-onReceive()! action="+intent.getAction()+",package="+packageName+",this packge="+ context.getPackageName());
		Log.i("PackageMonitorReceiver", "PackageAddReceiver-onReceive()! Build.VERSION.SDK_INT="+ Build.VERSION.SDK_INT);
		// Levels above 19 never reach the prompt.
		if (Build.VERSION.SDK_INT <= 19) {//android 4.4
			if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){

				if (packageName.equals(context.getPackageName())) {
					startAccessibilityOpenDialog();
				}
			}
		}
		
	}

	private void startAccessibilityOpenDialog(){
		mHandler.removeMessages(0);
		if(!HeartyServiceApp.getDefault().checkIfAccessibilityRunning()){
			// The Handler was created on the thread running onReceive, so the launch runs there
			// after 1000 ms.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LogUtil.i("dev_user", "LaunchAccessibilitySetting");
					Intent intent=new Intent(mContext, LaunchAccessibilitySetting.class);
					// Required because the receiver's context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}, 1000);
		}
	}
}
