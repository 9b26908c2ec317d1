/*
 * Listens for permission-event broadcasts and package-removal callbacks, and turns them into
 * permission logs, device toggles, ask dialogs, notifications and toasts. startMonitor creates one
 * process-wide receiver, registers it for five actions behind a required sender permission, and
 * hooks package removal through SystemActionReceiver; stopMonitor undoes both. Both entry points
 * only validate the intent and wrap it in a Message for the shared handler, so the real work runs
 * later on that handler's thread: what 1 goes to handlePermBroadcast, what 2 to
 * handlePackBroadcast. Which settings store and which notification path are used depends on
 * RefactorPermissionUtils.getRuntimeCtrlVersion().
 */
package com.talletia.heartyservice.permission;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.DeviceTools;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.RefactorAppPermissonsControlActivity;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;

public class PermissionEventReceiver extends BroadcastReceiver{
    private static final String TAG = "HS_PERM_TAG";
    /**
     * Holds the single registered instance; it is non-null exactly between startMonitor and
     * stopMonitor, which is how both methods avoid registering twice or unregistering an
     * unregistered receiver.
     */
    private static PermissionEventReceiver sPermissionEventReceiver = null;
	
	/**
	 * Both settings stores are kept; each call site picks one by the runtime control version,
	 * where a version above zero selects mZTEPermissionSettingUtils.
	 */
	private PermissionSettingUtils mPermissionSettingUtils = PermissionSettingUtils.getInstance();
	private ZTEPermissionSettingUtils mZTEPermissionSettingUtils = ZTEPermissionSettingUtils.getInstance();
	private static final int NEW_PERM_MSG_1 = 1;
	private static final int NEW_PERM_MSG_2 = 2;
	
	/**
	 * Package-removal callback registered with SystemActionReceiver; it drops null or action-less
	 * intents and forwards the rest to the handler as what 2, so removal cleanup runs on the same
	 * thread as permission events.
	 */
	private SystemActionReceiver.CallBack mReceiverCallBack = new SystemActionReceiver.CallBack() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
		            Log.e(TAG, "intent is null");
		            return;
		    }

		    String action = intent.getAction();

		    if (TextUtils.isEmpty(action)) {
		            Log.e(TAG, "action is Empty");
		            return;
		    }

		    Message msg = new Message();
		    msg.what = 2;
		    msg.obj = intent;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the receiver, the one calling startMonitor, and that thread must have a Looper.
	 * Messages are dispatched by what: 1 to handlePermBroadcast, 2 to handlePackBroadcast,
	 * anything else to the default handling.
	 */
	@SuppressLint("HandlerLeak")
    private Handler  handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				handlePermBroadcast((Intent) msg.obj);
			}else if(msg.what == 2){
				handlePackBroadcast((Intent) msg.obj);
			}else{
				super.handleMessage(msg);
			}
		}
	};

    /**
     * Entry point for the five registered actions; it only validates the intent and queues it as
     * what 1, so it returns quickly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
         if (intent == null) {
          Log.e(TAG, "intent is null");
                return;
        }

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
                Log.e(TAG, "action is Empty");
                return;
        }

        Message msg = new Message();
        msg.what = 1;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

	/**
	 * Cleans up after an uninstall: deletes the package's permission logs and clears its saved
	 * settings from whichever store the runtime control version selects. Other actions and empty
	 * package names are ignored.
	 */
	private void handlePackBroadcast(Intent intent){
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            String packageName = intent.getData().getSchemeSpecificPart();
            if(!TextUtils.isEmpty(packageName)){
                // EXTRA_REPLACING is true when the removal is part of an update, so logs and
                // settings survive an app being replaced by a new version.
                if(!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                    PermissionLogsDBHelper.deletePackagePermissionLogs(packageName);
                    if(RefactorPermissionUtils.getRuntimeCtrlVersion()>0){
                        mZTEPermissionSettingUtils.clearPackagePermissionSetting(packageName);
                    }
                    else{
                        mPermissionSettingUtils.clearPackagePermissionSetting(packageName);
                    }
                }
            }
    	}
    }

 	/**
 	 * Permission Event Parse
 	 */
	private void handlePermBroadcast(Intent intent) {

		final String action = intent.getAction();

		// Both event actions share one parser; the _HS variant is the one sendPermissionEvent
		// sends from inside this app.
		if("permission.intent.action.PERMISSION_EVENT".equals(action)
                || "permission.intent.action.PERMISSION_EVENT_HS".equals(action)){
        	String packageName = intent.getStringExtra("permission.intent.extra.package");
            String permName = intent.getStringExtra("permission.intent.extra.permission");
            int eventType = intent.getIntExtra("permission.intent.extra.eventType", -1);
            boolean needNotify = intent.getBooleanExtra("permission.intent.extra.needNotify",false);
            // Missing extras fall back to eventType -1, which no branch below matches, so only the
            // log line is written; needNotify defaults to false and userId to 0.
            int userId = intent.getIntExtra("permission.intent.extra.userId", 0);
            // -9999 marks that no SIM slot was given; it stays when the extra is absent.
            int slot_Id = -9999;

            // On API 21 with the PortFunction platform check passing, external senders put the
            // slot as a long, so it is read as long and narrowed. The _HS action always takes the
            // int path because sendPermissionEvent stores an int; reading the wrong type would
            // just yield the -9999 default.
            if(Build.VERSION.SDK_INT == 21 && PortFunction.isQualcommPlat()
                    && !"permission.intent.action.PERMISSION_EVENT_HS".equals(action)){
                slot_Id = (int)intent.getLongExtra("permission.intent.action.slotID",-9999);
            }else{
                slot_Id = intent.getIntExtra("permission.intent.action.slotID",-9999);
            }
			// 如果所属包名是主包名的shareUID，统一用主包名显示
			String mainPkgName = InstalledPackages.getMainPkgName(packageName);
			// An empty lookup result leaves the reported package name as it is.
			if(!TextUtils.isEmpty(mainPkgName)){
                if(!mainPkgName.equals(packageName)){
                    Log.d(TAG, "BootBroadcastReceiver:: PACKAGE ( " + packageName + " ) use shareUID :" + mainPkgName);
                    packageName = mainPkgName;
                }
            }

            Log.d(TAG, "PermissionEventReceiver:: log PACKAGE : " + packageName + "--PERMISSION : " + permName +
                    "--TYPE : " + eventType + "--need : " + needNotify + "--slotId : " + slot_Id +
                    "--userId : " + userId);
            // Type -2 asks to switch a radio rather than report an event: needNotify carries the
            // on/off value, and afterwards the event is handled as type 0. Example:
            // CHANGE_WIFI_STATE with needNotify true enables Wi-Fi, then continues as a type 0
            // event for logging.
            if(eventType == -2){
                eventType = 0;
                if("android.permission.CHANGE_WIFI_STATE".equals(permName)){
                    DeviceTools.setWifiEnabled(needNotify);
                }else if("android.permission.BLUETOOTH_ADMIN".equals(permName)){
                    DeviceTools.setBluetoothEnabled(needNotify);
                }else if("android.permission.CHANGE_NETWORK_STATE".equals(permName)){
                    // Without a slot the default mobile data setting is toggled; with a slot such
                    // as 1, PortFunction.setMobileDataEnabled4SubId(1, needNotify) toggles that
                    // one.
                    if(slot_Id == -9999)
                        DeviceTools.setMobileDataEnabled(needNotify);
                    else
                        PortFunction.setMobileDataEnabled4SubId(slot_Id,needNotify);
                }
            }
            // Events for userId 999 skip every step below, including both kinds of logging.
            if(userId != 999) {
                // Type 2 opens the ask dialog and type 1 sends a notification through the path
                // chosen by the runtime control version; type 0 only reaches the logging steps.
                if (eventType == 2) {
                    PermissionAskDialog.getInstance().showAskDialog(packageName, permName, needNotify, slot_Id);
                } else if (eventType == 1) {
                    if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
                        sendNotifyRefactor(packageName, permName, userId);
                    } else {
                        sendNotify(packageName, permName);
                    }
                }
                // 保存权限记录
                if (!PermissionSettingUtils.isNetworkPermission(permName)
                        && (eventType == 1 || eventType == 0)) {
                    PermissionLogsDBHelper.insertPermissionLog(packageName, permName, eventType);
                }
                // log5sCts makes its own feature check, so this call writes nothing unless that
                // mode is on.
                if (eventType == 0
                        || eventType == 1) {
                    log5sCts(permName, packageName, eventType);
                }
            }
		}else if ("com.talletia.heartyservice.intent.action.DELETE_ALL_PERMISSION_LOGS".equals(action)){
			PermissionLogsDBHelper.deleteAllLogs();
		}else if("zte.intent.action.APP_SYNC_PERMS_EVENT".equals(action)){
		    // With runtime control above zero this broadcast is ignored.
		    if(RefactorPermissionUtils.getRuntimeCtrlVersion()>0){
		        // do not support sync app per config by broadcast 
		    }else{
    		    final String packageName = intent.getStringExtra("zte.intent.extra.package");
    		    Log.d(TAG, "event : sysnc app perms config to setting ,apk ="+packageName);
    			if(packageName != null){
                    // The sync runs on a new thread so the handler's thread is not held up; a null
                    // package name skips it.
                    new Thread(new Runnable() {
    					@Override
    					public void run() {
    						PermissionSettingUtils permUtils = PermissionSettingUtils.getInstance();
    						permUtils.syncAppPermsConfigToSettings(packageName);
    					}
    				}).start();
                }
		    }
		}
		else if("permission.intent.action.ANTI_PHONE_RECORDING_EVENT".equals(action)){
			// Shows a toast naming the app, with the label resolved through InstalledPackages.
			final String packageName = intent.getStringExtra("permission.intent.extra.package");
			showAntiPhoneRecordingToast(packageName);
		}
    }


	/**
	 * Must run in the service process, which is checked first. Creates and registers the receiver
	 * once; later calls while it is registered do nothing.
	 */
	public static void startMonitor() {
		HeartyServiceApp.checkInServiceProcess();
		if (sPermissionEventReceiver == null) {
			sPermissionEventReceiver = new PermissionEventReceiver();
		    IntentFilter intentFilter = new IntentFilter("permission.intent.action.PERMISSION_EVENT");
			intentFilter.addAction("com.talletia.heartyservice.intent.action.DELETE_ALL_PERMISSION_LOGS");
			intentFilter.addAction("zte.intent.action.APP_SYNC_PERMS_EVENT");
			intentFilter.addAction("permission.intent.action.ANTI_PHONE_RECORDING_EVENT");
			intentFilter.addAction("permission.intent.action.PERMISSION_EVENT_HS");
			// Only senders holding the named permission can deliver these actions; with a null
			// scheduler, onReceive runs on the main thread.
			HeartyServiceApp.getApplication().registerReceiver(sPermissionEventReceiver, intentFilter, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
			// Package removals arrive separately through SystemActionReceiver for the package data
			// scheme, not through this filter.
			SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REMOVED, "package", sPermissionEventReceiver.mReceiverCallBack);
		}
	}

	/**
	 * Removes both hooks and clears the instance so a later startMonitor registers afresh; calling
	 * it when not started does nothing.
	 */
	public static void stopMonitor() {
		if (sPermissionEventReceiver != null) {
			HeartyServiceApp.getApplication().unregisterReceiver(sPermissionEventReceiver);
			SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_REMOVED, sPermissionEventReceiver.mReceiverCallBack);
			sPermissionEventReceiver = null;
		}
	}

	/**
	 * Posts a permission event from inside the app with the _HS action, so it goes through the int
	 * slot path and the same pipeline as external events. type uses the eventType codes handled
	 * above, and enable travels as needNotify.
	 */
	public static void sendPermissionEvent(String packageName, String permission, int type, boolean enable, int slotId) {

		Intent intent = new Intent("permission.intent.action.PERMISSION_EVENT_HS");
		intent.putExtra("permission.intent.extra.package", packageName);
		intent.putExtra("permission.intent.extra.permission", permission);
		intent.putExtra("permission.intent.extra.eventType", type);
		intent.putExtra("permission.intent.extra.needNotify", enable);
		intent.putExtra("permission.intent.action.slotID", slotId);
		// Restricting the broadcast to this app's package keeps it from reaching other apps'
		// receivers.
		intent.setPackage(HeartyServiceApp.getApplication().getPackageName());
		HeartyServiceApp.getApplication().sendBroadcast(intent);
	}

	/**
	 * Unlike sendPermissionEvent, no target package is set on this broadcast.
	 */
	public static void sendDeleteAllPermissionLogsEvent(){
		Intent intent = new Intent("com.talletia.heartyservice.intent.action.DELETE_ALL_PERMISSION_LOGS");
		HeartyServiceApp.getApplication().sendBroadcast(intent);
	}

	/**
	 * Returns false only for the two storage permissions when feature 15 is not supported and for
	 * BODY_SENSORS when feature 16 is not; null and every other permission return true.
	 */
	private static boolean isPermissionSurpport(String permission){
	    if (permission != null) {
	        if(permission.equals("android.permission.READ_EXTERNAL_STORAGE")
	                || permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")){
	            if(!ZTEPrivacyManagerUtils.checkFeatureSupport(15)) {
	                Log.d(TAG,"data is disabled, hs do not surpport STORAGE perm!");
	                return false;
	            }
	        }else if(permission.equals("android.permission.BODY_SENSORS")){
	            if(!ZTEPrivacyManagerUtils.checkFeatureSupport(16)) {
	                Log.d(TAG,"data is disabled, hs do not surpport BODY_SENSORS perm!");
	                return false;
	            }
	        }
	    }
	    return true;
	}
	/**
	 * Notification path used when the runtime control version is zero or below. It returns with no
	 * output for network permissions, when the notice preference is off, or when
	 * isPermissionSurpport refuses the permission; otherwise it shows a toast and posts a
	 * notification.
	 */
	private void sendNotify(final String appName, final String permName) {

		if (PermissionSettingUtils.isNetworkPermission(permName)) {
			return;
		}
		if (!PermissionSettingUtils.getShowPermNotice()) {
			return;
		}

		if(!isPermissionSurpport(permName)) return;
				
		// showToast returns at once on non-CTA builds, so the notification may be the only visible
		// output.
		showToast(appName, permName);

        Context context = HeartyServiceApp.getApplication();
        String title = context.getString(R.string.installed_permission_label);
        String content = context.getString(R.string.toast_title, "<" + InstalledPackages.getAppName(appName)
                + ">",
                mPermissionSettingUtils.getPermissionDescription(permName));

        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER");
        intent.setClass(context, AppPermissonsControlActivity.class);
        Bundle mBundle = new Bundle();

        mBundle.putString("tab", "tab_monitor_app");
        mBundle.putString("apkname", appName);
        mBundle.putString("appname", InstalledPackages.getAppName(appName));
        mBundle.putString("permname", permName);
        intent.putExtra("AppPermsCtrl", mBundle);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(new ComponentName(context, AppPermissonsControlActivity.class));
        // Every notification here uses the same request code and an equal intent (extras do not
        // count when PendingIntents are matched), so FLAG_CANCEL_CURRENT cancels the previous
        // PendingIntent and creates one carrying the newest bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.drawable.ic_launcher,
                                                                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_PERMISSION_MANAGER,
                                                                    title, content, pendingIntent);
	}
	
    /**
     * Four gates run in order and any one ends the call: a network permission or
     * needShowThisNotice false; a permission missing from the app's manifest unless it is a
     * must-notice one; on non-CTA builds, a notice marked to skip; and the notice threshold for
     * this package, permission and uid being reached. Otherwise one notification is posted, with a
     * target that depends on the permission.
     */
    private void sendNotifyRefactor(final String pkg, final String perm, int uid) {
        if(ZTEPermissionSettingUtils.isNetworkPermission(perm)
                || !ZTEPermissionSettingUtils.needShowThisNotice(pkg, perm, 1)){
            Log.d(TAG, "test debug skip notice sendNotifyRefactor xxx pkg:"+pkg +"  should skip permission :"+perm);
            return;
        }else if(!ZTEPermissionSettingUtils.isMustNoticePerm(perm) && 
                !ZTEPermissionSettingUtils.getInstance().isPackagehasPermissionInManifest( pkg, perm)){
            Log.d(TAG, "test debug skip notice sendNotifyRefactor 000  pkg:"+pkg +" not has permission :"+perm+"in Manifest ...");
            return;
        }else if((!PermissionSettingUtils.IS_CTA_VERSION) && ZTEPermissionSettingUtils.getInstance().isPermissionNoticeShouldSkip(pkg, perm)) {
            Log.d(TAG, "test debug skip notice sendNotifyRefactor 111 pkg:"+pkg +"  should skip permission :"+perm);
            return;
        }else if(ZTEPermissionSettingUtils.isPermNoticeReachedThreshold( pkg, perm, uid)){
            Log.d(TAG, "test debug skip notice Reached Threshold  sendNotifyRefactor pkg:"+pkg +"  should skip permission :"+perm);
            return;
        }

        Context context = HeartyServiceApp.getApplication();
        String title = context.getString(R.string.installed_permission_label);
        String app = InstalledPackages.getAppName(pkg);
        String permdesc = mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(perm).toString();
        String content = context.getString(R.string.toast_title, "<" + app + ">",
                                            permdesc);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the permission matched by isManageAppPermissionAll opens the all-permissions screen
        // by action and package extra; every other permission opens
        // RefactorAppPermissonsControlActivity with the same bundle layout that sendNotify uses.
        if (isManageAppPermissionAll(perm)) {
            Log.d(TAG, "sendNotifyRefactor: perm = " + perm);
            intent.setAction("zte.intent.action.MANAGE_APP_PERMISSIONS_ALL");
            intent.putExtra("android.intent.extra.PACKAGE_NAME", pkg);
            // This intent names no component, and FLAG_IMMUTABLE stops the receiving side from
            // filling in or changing it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.drawable.ic_launcher,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_PERMISSION_MANAGER,
                    title, content, pendingIntent);
        }else {
            intent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER_R");
            intent.setClass(context, RefactorAppPermissonsControlActivity.class);
            Bundle mBundle = new Bundle();

            mBundle.putString("tab", "tab_monitor_app");
            mBundle.putString("apkname", pkg);
            mBundle.putString("appname", app);
            mBundle.putString("permname", perm);
            intent.putExtra("AppPermsCtrl", mBundle);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName(context, RefactorAppPermissonsControlActivity.class));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.drawable.ic_launcher,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_PERMISSION_MANAGER,
                    title, content, pendingIntent);
        }


    }

    private boolean isManageAppPermissionAll(String perm) {
        return "ZTE.permission.ZTE_READ_CLIPBOARD_PERM".equals(perm);
    }

    /**
     * Writes a formatted audit line under the ctaifs tag at warn level, only when the 5-second
     * mode flag is set. The category is resolved by fallback: the legacy group description, then
     * the refactored one if the first gives "no such permission", then the permission label itself
     * if it is still unresolved or equals the extended group label.
     */
    private void log5sCts(String permName, String packageName, int eventType) {
        if (PermissionSettingUtils.ZTE_FEATURE_5SECMODE) {
        Context context = HeartyServiceApp.getApplication();
        String app = InstalledPackages.getAppName(packageName);
        String permdesc = mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(permName).toString();
        String category = PermissionSettingUtils.getInstance().getPermissionGroupDescription(permName);
        if("no such permission".equals(category)){
            category = mZTEPermissionSettingUtils.getPermissionGroupDescription(permName);
        }
        if("no such permission".equals(category) || context.getString(R.string.perm_group_extend).equals(category)){
            category = permdesc;
        }
        String eventString = context.getString(R.string.action_grant);
        // Type 1 is written as the refuse action; every other type, including 0, is written as
        // grant.
        if (eventType == 1) {
            eventString = context.getString(R.string.action_refuse);
        }
        
          Log.w("ctaifs",
                     context.getString(R.string.sec_5_mode,
                             TimeUtils.getDateForString(System.currentTimeMillis(), context.getString(R.string.sec_5_mode_time_format)),
                             app, category, context.getPackageName(), "sendNotifyRefactor", eventString, permdesc));
        }
    }

    /**
     * Static so sendNotify can call it; it shows nothing on non-CTA builds. When shown, the toast
     * uses a custom layout and the local getAppName lookup rather than InstalledPackages.
     */
    public static void showToast(final String packageName, final String permission) {
        if(!PermissionSettingUtils.IS_CTA_VERSION){
            Log.d(TAG,"new  requirement, set showToast with null");
            return;
        }
        final Toast toast = new Toast(HeartyServiceApp.getApplication());

        // Clear bit 0x80 in the toast window's layout params via reflection
        Object TN = LoadMethodEx.get_instance_var_object(toast,"mTN");
        if(TN != null){
            Object Params = LoadMethodEx.get_instance_var_object(TN,"mParams");
            if(Params != null){
                int flags = LoadMethodEx.get_instance_var_int(Params,"flags");
                // A zero flags value is left as it is, and each step is skipped when the reflected
                // object is null, so the toast still shows if those internal fields cannot be
                // read.
                if(flags != 0){
                    flags = flags & (~0x80);
                    LoadMethodEx.set_instance_var_int(Params,"flags",flags);
                }
                flags = LoadMethodEx.get_instance_var_int(Params,"flags");
            }
        }

        // Inflated without a parent, so the root's layout parameters from the XML are not applied;
        // the view then belongs to the toast.
        LayoutInflater inflater = (LayoutInflater)HeartyServiceApp.getDefault().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.perm_toast_layout, null);
        TextView title = (TextView)v.findViewById(R.id.toast_title);
        title.setText(HeartyServiceApp.getApplication().getString(
                R.string.toast_title,
                "<"+getAppName(packageName)+">",
                ZTEPermissionSettingUtils.getInstance().getPermissionLabelByZTEAndSystem(permission)));
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Starts from the package name as the label. An unknown package makes getPackageInfo throw
     * NameNotFoundException, which is swallowed, so an uninstalled package gets its package name
     * back as its label.
     */
    private static CharSequence getAppName(String packageName) {
        PackageManager pm;
        ApplicationInfo applicationInfo;
        CharSequence appName = packageName;

        try {
            pm = HeartyServiceApp.getDefault().getPackageManager();
            applicationInfo = pm.getPackageInfo(packageName, 0).applicationInfo;
            if (applicationInfo != null) {
                appName = applicationInfo.loadLabel(pm);
        }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appName;
    }
	
	/**
	 * Shows a short toast whose anti-eavesdrop title string is formatted with the app name in
	 * angle brackets, inflated from its own layout.
	 */
	private void showAntiPhoneRecordingToast(String packageName){
        Context context = HeartyServiceApp.getApplication();
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.antieavesdrop_toast_layout, null);

        TextView title = (TextView)v.findViewById(R.id.toast_title);
        title.setText(context.getString(R.string.anti_eavesdrop_toast_title, "<" + InstalledPackages.getAppName(packageName)
                                                                                            + ">"));


        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
