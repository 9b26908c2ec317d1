/*
 * Watches connectivity changes and an auto-update broadcast in order to start a background cloud
 * scan, start a virus database update, or close the remote process. A connectivity change while a
 * network is connected schedules one cloud scan twenty seconds later through a main-looper
 * handler, which runs the scan on a new thread. Every received broadcast then either closes the
 * remote process or calls downloadAntivirusDB, which checks how old the last check is and the
 * Wi-Fi-only setting before asking SecurityService to update. addMonitor must come before
 * removeMonitor, since unregistering a receiver that is not registered throws.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.SecurityService;

import com.talletia.heartyservice.antivirus.VirusScanUtils;
public class VirusNetChangeUtils
{
	public static final String TAG = "VirusNetChangeUtils";
	public static final int DO_VIRUS_CLOUD_SCAN = 0;
	private static BroadcastReceiver sReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				// Schedule a delayed cloud scan once the network is connected
				if (isNetworkOpen()  &&  !mHandler.hasMessages(DO_VIRUS_CLOUD_SCAN))
				{
					mHandler
						.sendEmptyMessageDelayed(DO_VIRUS_CLOUD_SCAN,20 * 1000L);
				}
			}
			// This part runs for both registered actions, not only for connectivity changes.
			HeartyServiceApp.removeCloseRemoteProcessMsg();
			if (XmlParseUtils.isSecurityTestVersion()
					&& !SettingUtils.getBooleanSetting(
							HeartyServiceApp.getDefault(), "user_enter", false))
			{
				HeartyServiceApp.closeRemoteProcess();
			}
			else
			{
				Log.e(TAG, "OtherReceiver:" + android.os.Process.myPid());
				ConfigDao config = ConfigDao.getInstance();
				//判断是否升级过引擎，没升级则升级，升级了则看设置项是否设置启动自动升级
				if (config.getIsOnceUpdateSucceed() == false)
				{
					downloadAntivirusDB(HeartyServiceApp.getDefault());
				}
				else
				{
					if (SettingUtils.getBooleanSetting(context,
								"virusdb_auto_update_enable", true) 
							&& StandardInterfaceUtils.getVirusDBEngineName().equalsIgnoreCase(
									"Tencent"))
					{
						downloadAntivirusDB(HeartyServiceApp.getDefault());
					}
				}
				
				// When the update state is 0, the remote process is closed at once; otherwise it
				// is kept only while a network is connected.
				if(EngineDataUpdateManager.getInstance().getUpdateState() == 0)
				{
					HeartyServiceApp.closeRemoteProcess();
				}
				else
				{
					if (!isNetworkOpen())
					{
						HeartyServiceApp.closeRemoteProcess();
					}
				}
			}
		}
	};
	
	/**
	 * Declared after sReceiver, but class initialization finishes before addMonitor can register
	 * the receiver, so onReceive always finds it set.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DO_VIRUS_CLOUD_SCAN:
				Log.d(TAG, "start cloud scna when net open");
				// handleMessage runs on the main thread, so the scan is moved to its own thread.
				new Thread()
				{
					@Override
					public void run()
					{
						VirusScanUtils.scanAppWhenNetSwitchOpen();
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};
	
	public static void addMonitor()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.talletia.heartyservice.VirusLibAutoUpdate");
		HeartyServiceApp.getDefault()
				.registerReceiver(sReceiver, filter);
	}
	
	public static void removeMonitor()
	{
		HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
	}
	
	private static boolean isNetworkOpen()
	{
		NetworkInfo ni = null;
		boolean isOpen = false;
		ConnectivityManager cm = (ConnectivityManager) HeartyServiceApp
				.getDefault().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// A failure here is treated the same as having no active network.
		try
		{
			ni = cm.getActiveNetworkInfo();
		}
		catch (Exception e)
		{
		}
		if (ni == null || !ni.isConnected())
		{
			isOpen = false;
		}
		else
		{
			isOpen = true;
		}
		return isOpen;
	}
	
	public static void downloadAntivirusDB(Context context)
	{
		ConfigDao config = ConfigDao.getInstance();
		// Proceeds when an update is flagged, when at least 7 days (604,800,000 ms) have passed
		// since the last check, or when the last check time lies in the future, as after the clock
		// was set back; for example, a last check 8 days ago passes, but one 2 days ago does not
		// unless an update is flagged.
		if (config.getIsNeedUpdate()
				|| config.getLastCheckTime() + 7 * 24 * 3600 * 1000L
						<= System.currentTimeMillis() || config
						.getLastCheckTime() > System.currentTimeMillis())
		{
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The Wi-Fi-only setting, true by default, applies only after one update has
			// succeeded; before that, any connection is enough.
			if (config.getIsOnceUpdateSucceed()
					&& SettingUtils.getBooleanSetting(context,
							"virusdb_auto_update_only_wifi", true))
			{
				NetworkInfo currWifi = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State wifiState = currWifi.getState();
				if (isNetworkOpen() && wifiState != null
						&& NetworkInfo.State.CONNECTED == wifiState)
				{
					try
					{
						context.startService(new Intent(context,
								SecurityService.class)
								.setAction("com.talletia.heartyservice.updateantivirusdb"));
					}
					catch (Exception e)
					{
						Log.e(TAG,"downloadAntivirusDB error:"+e.toString());
					}
				}
			}
			else
			{
				if (isNetworkOpen())
				{
					try
					{
						context.startService(new Intent(context,
								SecurityService.class)
								.setAction("com.talletia.heartyservice.updateantivirusdb"));
					}
					catch (Exception e)
					{
						Log.e(TAG,"downloadAntivirusDB error:"+e.toString());
					}
				}
			}
		}
	}
}
