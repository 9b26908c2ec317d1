/*
 * Listens for app installs and removals. A newly added package is scanned unless
 * XmlParseUtils.isPresetCTVersion() is true, and a fully uninstalled package has its records
 * deleted from the virus table through VirusDBUtils.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class VirusPackageChangeUtils
{
	private static final String TAG = "PackageChangeUtils";
	private static BroadcastReceiver sReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			Uri uri = intent.getData();
			if (uri != null)
			{
				// The data URI has the form package:<name>, so the scheme-specific part is the
				// package name; for example, package:com.example.app gives com.example.app.
				String pkgName = uri.getSchemeSpecificPart();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action))
				{
					if (!XmlParseUtils.isPresetCTVersion()) 
					{
						StandardInterfaceUtils.scanAppForVinus(pkgName);
						Log.d(TAG, "scan virus package: " + pkgName);
					}
				} 
				else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
				{
					boolean isReplace = intent.getBooleanExtra(
							Intent.EXTRA_REPLACING, false);
					// EXTRA_REPLACING is true when the removal is part of an update, so records
					// are kept for a package that is being reinstalled.
					if (!isReplace)
					{
						VirusScanResult data = new VirusScanResult();
						data.pkgName = pkgName;
						List<VirusScanResult> list = new ArrayList<VirusScanResult>();
						list.add(data);
						VirusDBUtils.deleteNotSecurityAppFromTable(list);
						Log.d(TAG, "delete package from virus db: " + pkgName);
					}
				}
			}
		}
	};
	
	public static void addMonitor()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		HeartyServiceApp.getDefault().registerReceiver(sReceiver, filter);
	}
	
	public static void removeMonitor()
	{
		HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
	}
}
