/*
 * Reacts to a broadcast by first calling removeCloseRemoteProcessMsg, then deciding whether to
 * start an antivirus database download and whether to close the remote process. In a security test
 * version where the "user_enter" setting is still false, it only closes the process. Otherwise it
 * downloads when no update has yet succeeded, or when auto-update (default true) is on and the
 * engine name is "Tencent". It then closes the process if the update state is 0 or no network is
 * connected.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.antivirus.Tencent.EngineDataUpdateManager;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

import com.talletia.heartyservice.antivirus.VirusNetChangeUtils;
public class OtherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HeartyServiceApp.removeCloseRemoteProcessMsg();

		if(XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting(
				HeartyServiceApp.getDefault(),
				"user_enter",
				false)){
			// security test build: the user has not entered yet, so stop the remote process
			HeartyServiceApp.closeRemoteProcess();
		}else {
			Log.e("20140520", "OtherReceiver:"+android.os.Process.myPid());
			ConfigDao configDao = ConfigDao.getInstance();
			boolean isOnceUpdateSucceed = configDao.getIsOnceUpdateSucceed();
			// The first download ignores both the auto-update setting and the engine name.
			if(!isOnceUpdateSucceed){//第一次
				VirusNetChangeUtils.downloadAntivirusDB();
			}else if(true == SettingUtils.getBooleanSetting(context,
					"virusdb_auto_update_enable",true)){
				if(StandardInterfaceUtils.getVirusDBEngineName().equalsIgnoreCase("Tencent")){
					VirusNetChangeUtils.downloadAntivirusDB();
				}
			}
			// close the background service once the engine update has finished
			if(EngineDataUpdateManager.getInstance().getUpdateState() == 0){
				HeartyServiceApp.closeRemoteProcess();
			}else{
				// without a connected network there is nothing to update
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// A null active network counts as disconnected.
				if(networkInfo == null || !networkInfo.isConnected()){
					HeartyServiceApp.closeRemoteProcess();
				}
			}
		}
	}

}
