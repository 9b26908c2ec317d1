/*
 * Decides on each broadcast whether the safeguard process keeps running. After cancelling any
 * pending close message, it closes the process when a security test build lacks the user_enter
 * setting, when reging is false after sendRegmsg, or when no network is connected; otherwise it
 * returns and leaves the process up.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

public class SafeguardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HeartyServiceApp.removeCloseSafeguardProcessMsg();
		if(XmlParseUtils.isSecurityTestVersion()&&!SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(),"user_enter",false))
		{
			HeartyServiceApp.closeSafeguardProcess();
			return;
		}
		Log.e("20140520","SafeguardReceiver:"+Process.myPid());
		HeartyServiceApp.sendRegmsg();
		if(!HeartyServiceApp.reging)
		{
			HeartyServiceApp.closeSafeguardProcess();
			return;
		}
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// Null means there is no active network at all.
		if(networkInfo==null||!networkInfo.isConnected())
		{
			HeartyServiceApp.closeSafeguardProcess();
			return;
		}
	}

}
