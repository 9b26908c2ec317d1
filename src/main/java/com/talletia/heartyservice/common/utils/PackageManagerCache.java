/*
 * Caches each app's icon, label and system flag, looked up through the PackageManager and stored
 * in a static map keyed by package name. The first cache miss also registers one broadcast
 * receiver. It drops entries when packages are added, removed, changed or replaced, or when
 * external-storage apps come and go, so the next lookup reloads them. Calling unregisterReceiver
 * detaches it, and the next miss registers it again.
 */
package com.talletia.heartyservice.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.HashMap;
import java.util.Map;

/**
 * just for package icon and label.
 *
 */
public class PackageManagerCache {
	private static final String TAG = "PackageManagerCache";
    /**
     * Holds every looked-up name, including failed lookups, until a broadcast evicts it; the
     * receiver below writes to it too.
     */
    static Map<String, PkgInfo> sMap = new HashMap<String, PkgInfo>();
    private static BroadcastReceiver sReceiver = null;

    public static class PkgInfo {
    	public Drawable icon = null;
    	public String label = null;
    	public boolean isSystem = false;

    	public PkgInfo(){};
    }

    /**
     * Returns null for an empty name, an entry lacking an icon or label, or a system app when
     * isWithoutSystem is true; e.g. a system package gives null with true but its info with false.
     */
    public static PkgInfo getPackageInfo(String packageName, boolean isWithoutSystem) {
    	if (TextUtils.isEmpty(packageName)) {
    		return null;
    	}
    	PkgInfo pkgInfo = sMap.get(packageName);
    	if (pkgInfo == null) {
    		Context appContext = HeartyServiceApp.getDefault();
	    	PackageManager packageManager = appContext.getPackageManager();
	    	pkgInfo = new PkgInfo();
	    	// If the lookup throws, such as for an uninstalled name, the empty PkgInfo is still
	    	// cached, so later calls return null without querying again until a broadcast removes
	    	// it.
	    	try {
	    		ApplicationInfo pinfo = packageManager.getApplicationInfo(packageName, 0);
	    		pkgInfo.icon = packageManager.getApplicationIcon(pinfo);
	    		pkgInfo.label = packageManager.getApplicationLabel(pinfo).toString();
	    		pkgInfo.isSystem = (pinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	    	} catch (Exception e) {
	    	}
	    	sMap.put(packageName, pkgInfo);

	    	// The receiver is created and registered only once, on the first cache miss after
	    	// startup or after unregisterReceiver.
	    	if (sReceiver == null) {
	                sReceiver =  new BroadcastReceiver() {
	                    @Override
	                    public void onReceive(Context context, Intent intent) {
	                        if (intent == null) {
	                            Log.i(TAG, "onReceive: intent == null");
	                            return;
	                        }
	                        final String action = intent.getAction();
	                        Log.i(TAG, "onReceive: action:" + action);
	                        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
	                                || Intent.ACTION_PACKAGE_CHANGED.equals(action)
	                                || Intent.ACTION_PACKAGE_ADDED.equals(action)
	                                	|| Intent.ACTION_PACKAGE_REPLACED.equals(action)
	                                || Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
	                        	Uri data = intent.getData();
	                            if (data != null) {
	                            	// Package broadcasts carry a URI like
	                            	// "package:com.example.app", whose scheme-specific part is the
	                            	// bare package name.
	                            	String pkgName= data.getSchemeSpecificPart();
	                            	sMap.remove(pkgName);
	                            }
	                        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
	                                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
	                            // These broadcasts list their packages in an extra rather than in
	                            // a data URI.
	                            String[] removePackages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
	                            if (removePackages != null) {
	                                for (String rp : removePackages) {
	                                    if (!TextUtils.isEmpty(rp)) {
	                                    	sMap.remove(rp);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                };
	                IntentFilter iFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
	                iFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
	                iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
	                iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
	                iFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
	                // Without the package scheme, this filter would not match the package
	                // broadcasts, since they carry a data URI.
	                iFilter.addDataScheme("package");
	                appContext.registerReceiver(sReceiver, iFilter);

	                // A second filter is used because these intents carry no data, so a filter
	                // with a data scheme would not match them.
	                IntentFilter iFilter2 = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
	            	iFilter2.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
	            	appContext.registerReceiver(sReceiver, iFilter2);
	        }
    	}
    
    	// The filter runs on cached entries too, so the cache always keeps system apps and only
    	// the returned value depends on isWithoutSystem.
    	if (pkgInfo == null ||
    		pkgInfo.icon == null ||
    		TextUtils.isEmpty(pkgInfo.label) ||
    		(isWithoutSystem && pkgInfo.isSystem)) {
    		return null;
    	}
        return pkgInfo;
    }

    /**
     * The map is left as is, so later cached entries are no longer evicted until a new miss
     * registers the receiver again.
     */
    public static void unregisterReceiver() {
    	if (sReceiver != null) {
    		HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
    		sReceiver = null;
    	}
    }
}
