/*
 * Keeps the traffic accounting in NetTrafficUtils in step with system broadcasts. A boot resets
 * its per-boot counters. A date change sets a flag and starts a background database update. A
 * connectivity change picks the current default interface and records each network's connected
 * state, calling resetBytesMaxSID for any network that has just come back up. Screen on and off
 * also start the background update, and Wi-Fi on/off broadcasts are ignored.
 */
package com.talletia.heartyservice.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

public class NetTrafficStatsReceiver extends BroadcastReceiver {
	private static final String TAG = "NetTrafficStatsReceiver";
	/**
	 * DEV_MOBILE and DEV_WIFI are the interface indices passed to resetCurInterface and
	 * resetBytesMaxSID.
	 */
	private static final int DEV_MOBILE = 0;
	private static final int DEV_WIFI = 1;
	
	@Override
	public void onReceive(Context mContext, Intent intent) {		
		NetTrafficUtils netUtils = NetTrafficUtils.getInstance(mContext);
				
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) //reboot
        {	
        	netUtils.resetCurMaxDataId();
        	netUtils.resetjstBooted();
        } 
		else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) //Wifi on/off
		{
			// nothing to do
		}
		else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) //time/date changed
		{
			NetTrafficUtils.getInstance(mContext).setDateChanged();
            // The field is cleared only in onPostExecute, so on this receiver instance a second
            // date or screen broadcast does not start an update while one is still running.
            if(mupdateDBAsyncTask == null)
            {
                mupdateDBAsyncTask = new updateDBAsyncTask(mContext);
                // THREAD_POOL_EXECUTOR lets the update run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                mupdateDBAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
						
		}
		else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) //connectivity has changed
		{			
			ConnectivityManager mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// If either NetworkInfo is null, nothing below runs and the stored mobile and Wi-Fi
			// states stay as they were.
			if (mobileNetInfo != null && wifiNetInfo != null)
			{
				 Log.e(TAG, "lastMobileState is:  " + NetTrafficUtils.getInstance(mContext).getMobileState() + "current mobile state is: " 
						      +	mobileNetInfo.isConnected() + ", lastWifiState is:  " + NetTrafficUtils.getInstance(mContext).getWifiState()
						      +	", current wifi state is: " + wifiNetInfo.isConnected());
				 // A connected Wi-Fi network wins. Otherwise mobile is chosen as the current
				 // interface, even when mobile is not connected either.
				 if (true == wifiNetInfo.isConnected())	//数据网络上线，目前的默认网络为wifi
				 {
   				    netUtils.resetCurInterface(DEV_WIFI);
				 }
				 else 
				 {	//不是wifi，数据网络为2/3g类型
   				    netUtils.resetCurInterface(DEV_MOBILE);
				 }
				 
				/* Mobile当前为连接状态*/
				 if (true == mobileNetInfo.isConnected())
				 {
				    // Stored state 1 means the last broadcast saw mobile disconnected. For
				    // example, a stored 1 with mobile now connected resets the mobile marker once,
				    // and then 0 is stored, so later broadcasts that are still connected do not
				    // reset it again.
				    if (1 == NetTrafficUtils.getInstance(mContext).getMobileState())//Mobile是从断开状态变为连接状态
					   {
						   netUtils.resetBytesMaxSID(DEV_MOBILE);
					   }
				    NetTrafficUtils.getInstance(mContext).setMobileState(0);
				 }
				 else if (!mobileNetInfo.isConnected())//Mobile为断开状态，状态记为1
				 {
					NetTrafficUtils.getInstance(mContext).setMobileState(1);
				 }
				 
				 /* WIfi当前为连接状态*/
				 if (true == wifiNetInfo.isConnected())
				 {
					// Same transition rule as mobile: reset only on a change from a stored 1
					// (disconnected) to connected.
					if (1 == NetTrafficUtils.getInstance(mContext).getWifiState())//Wifi是从断开状态变为连接状态
					{
						netUtils.resetBytesMaxSID(DEV_WIFI);
					}
					NetTrafficUtils.getInstance(mContext).setWifiState(0);
				 }
				 else if (!wifiNetInfo.isConnected())//Wifi为断开状态，状态记为1
				 {
					NetTrafficUtils.getInstance(mContext).setWifiState(1);
				 }
			}
		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) //screen on/off
		{
			// The trace covers only the time taken to start the task, because the database work
			// runs on a worker thread.
			long time1 = LogUtil.startTimeTrace();
            if(mupdateDBAsyncTask == null)
            {
                mupdateDBAsyncTask = new updateDBAsyncTask(mContext);
                mupdateDBAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            LogUtil.endTimeTrace(TAG, TAG + " " + intent.getAction(), time1);
		}
		
	}
	

    private updateDBAsyncTask mupdateDBAsyncTask = null ;
    /**
     * Runs updateAppStatsDB and then updateBytesDB, in that order, on a pool thread, and always
     * reports true.
     */
    private class updateDBAsyncTask extends AsyncTask<Void, Void, Boolean>
    {Context mContext ;
        private updateDBAsyncTask(Context context)
        {
            this.mContext = context ;
        }
        @Override
        protected Boolean doInBackground(Void... params)
        {
                    final NetTrafficUtils netUtils = NetTrafficUtils.getInstance(mContext);
                    netUtils.updateAppStatsDB();
                    netUtils.updateBytesDB();                    
            return true ;
        }
        @Override
        protected void onPreExecute()
        {
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            // onPostExecute runs on the main thread. Clearing the field there lets the next
            // qualifying broadcast start a fresh update.
            mupdateDBAsyncTask =  null ;
        }
    }
}
