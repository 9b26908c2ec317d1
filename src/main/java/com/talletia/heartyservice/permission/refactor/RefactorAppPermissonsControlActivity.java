/*
 * Shows and edits the runtime permission settings of one installed app, named by the package in
 * the launching intent's bundle. initUi reads that bundle and starts a background task that loads
 * an AppPermissionsInfo for the package. The result goes to the RecyclerView adapter, which
 * flattens permission groups and their permissions into rows and gives each row a switch, a
 * spinner or an arrow. Changes made from a row or from the options menu become Messages to
 * MyHandler, which writes them through the shared mAppPermissionsInfo on the main thread; bulk
 * changes then reload the list. In summary mode each group is one row, and a DETAIL row reopens
 * this activity in detail mode, where groups become headers over their permissions.
 */
package com.talletia.heartyservice.permission.refactor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.heartyservice.common.ui.SwitchZTE;
import com.talletia.privacy.runtime.AppPermissionsInfo;
import com.talletia.privacy.runtime.AppPermissionsInfoQ;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the page state shared by the load task, the adapter and the handler: the package and app
 * names from the intent, the display mode, the focus target, and the loaded permission data that
 * the adapter stores and the handler writes through.
 */
public class RefactorAppPermissonsControlActivity extends AbstractHeartyActivity {
	
	private static final String TAG = "HS_PERM_TAG";
	private static final boolean DEBUG = true;
	private Context mContext;
	private RecyclerView list;
	/**
	 * Package whose permissions are shown. It is kept from the last intent that carried the
	 * AppPermsCtrl bundle and is passed as the only parameter of each load task.
	 */
	private String pkgName = null;
	private String appName = null;
	private MultiSubPermissionGroupListAdapter listAdapter = null;
	private PermissionSettingUtils mPermUtils = null;
	private ProgressDialog mProgressDialog = null;
	private LoadingAppPermissionGroupTask  permissionGroupTask;
	/**
	 * Set by the adapter's updateAppPermissionInfoList on each finished load. Binding and
	 * MyHandler read it when showing or applying a change, and it is null until the first load
	 * finishes.
	 */
	private AppPermissionsInfoQ mAppPermissionsInfo = null;
	/**
	 * Permission to scroll to and draw in red, taken from the permname extra;
	 * mShouldFocusOnPermission is true only when this is non-empty.
	 */
	private String mFocusPermissionName = null;
	private boolean mShouldFocusOnPermission = false;
	/**
	 * Flattened row index of the focus permission. -1 means not yet computed, and it is reset to
	 * -1 once the scroll has been tried.
	 */
	private int mFocusPermissionPos = -1;
	/**
	 * Set in onPause and cleared after a reload in onResume, so the list is reloaded on return
	 * from another screen such as the detail page or location settings. initUi clears it because
	 * it has just loaded.
	 */
	private boolean mShoudReloadOnResume = false;
	/**
	 * Taken from isAppSupportsRuntimePermissions on each initUi. When false, denying everything
	 * from the menu asks for confirmation first.
	 */
	private boolean mSupportsRuntimePermissions = false;
	/**
	 * True shows each group as a header followed by its permissions; false shows one row per group
	 * plus a DETAIL row. The intent extra defaults it to true.
	 */
	private boolean mShowPermissionDetail = false;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An instance that receives a new intent rebuilds its adapter and reloads from the new
		// bundle.
		initUi(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing 0 for both animations turns off the transition animation for this window.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_list_app_perm_group);
		mContext = this;
		mPermUtils = PermissionSettingUtils.getInstance();
		// initUi uses mContext and mPermUtils, so both are set before it runs.
		initUi(getIntent());
		if (PermissionSettingUtils.IS_CTA_VERSION) {
			// Lets the page show above the lock screen when the IS_CTA_VERSION flag is set.
			setShowWhenLocked(true);
		}
	}
	
	/**
	 * Created while the activity is being constructed, so it binds to the main thread's looper and
	 * every change is applied on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Applies permission changes posted by the menu, the switches and the spinners. msg.what picks
	 * the case, msg.obj carries the row's PermissionItemInfo and msg.arg1 the type: 0 allow, 1
	 * deny; doItemSelected sends 2 or 3 for ask, and the menu sends 2 for its reset action. The
	 * activity is held through a WeakReference so queued messages do not keep a finished activity
	 * alive; messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private static final int HANDLER_TAG_PERM_GROUP = 0;
		private static final int HANDLER_TAG_PERM_ITERM = 1;
		private static final int HANDLER_TAG_PERM_ALL = 2;
		WeakReference<RefactorAppPermissonsControlActivity> mActivity;
		
		MyHandler(RefactorAppPermissonsControlActivity activity) {
			mActivity = new WeakReference<RefactorAppPermissonsControlActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RefactorAppPermissonsControlActivity theActivity = mActivity.get();
			if (theActivity != null) {
				int handlerTag = msg.what;
				switch (handlerTag) {
				case HANDLER_TAG_PERM_GROUP:
					// Group rows and any location row are applied to the whole group; other rows
					// change only their single permission. Location is grouped here because its
					// spinner shows the group state.
					PermissionItemInfo info = (PermissionItemInfo) msg.obj;
					int permissionType = msg.arg1;
					if (info.isGroup || "android.permission-group.LOCATION".equals(info.groupName)) {
	                	if (DEBUG) {
	                		Log.d(TAG, "test debug testRuntimePermission onClick,000 group handleMessage::info ="+info.groupName+", info.permissionName ="+info.permissionName+", Type =" + permissionType);
	                	}
	                	theActivity.mAppPermissionsInfo.setGroupGranted(info.groupName, permissionType);
					} else { 
	                	if (DEBUG) {
	                		Log.d(TAG, "test debug testRuntimePermission onClick,111 item handleMessage::info ="+info.groupName+", info.permissionName ="+info.permissionName+", Type =" + permissionType);
	                	}
	                	theActivity.mAppPermissionsInfo.setPermGranted(info.groupName, info.permissionName, permissionType);
					}
					break;
				// Same as the group case but without the location rule; the result of
				// setPermGranted is only logged.
				case HANDLER_TAG_PERM_ITERM:
					info = (PermissionItemInfo) msg.obj;
					permissionType = msg.arg1;
	                if (info.isGroup) {
	                	if (DEBUG) {
	                		Log.d(TAG, "test debug testRuntimePermission onClick,222 group handleMessage::info ="+info.groupName+", info.permissionName ="+info.permissionName+", Type =" + permissionType);
	                	}
	                	theActivity.mAppPermissionsInfo.setGroupGranted(info.groupName, permissionType);
	                } else {
	                	if (DEBUG) {
	                		Log.d(TAG, "test debug testRuntimePermission onClick,333 item handleMessage::info ="+info.groupName+", info.permissionName ="+info.permissionName+", Type =" + permissionType);
	                	}
	                	int result = theActivity.mAppPermissionsInfo.setPermGranted(info.groupName, info.permissionName, permissionType);
	                	if (DEBUG) {
	                		Log.d(TAG, "test debug testRuntimePermission onClick,333 result ="+result);
	                	}
	                }
					break;
				// Applies one type to every group, then reloads below so all rows show the new
				// state. Single-row changes skip the reload because the touched control already
				// shows the new value.
				case HANDLER_TAG_PERM_ALL:
					permissionType = msg.arg1;
					theActivity.setPackageAllPermissions(theActivity.mAppPermissionsInfo, permissionType);
					break;
				}
				if (theActivity.listAdapter != null) {
					Log.d(TAG, "onClick, listAdapter.notifyDataSetChanged");
				}
				if (handlerTag == HANDLER_TAG_PERM_ALL) {
                    theActivity.loadData();
				}
			}
		}
		
	}

	/**
	 * Acts only for the CHANGE_WIFI_STATE permission and is a no-op for any other. It also sets
	 * that permission's app-op state, keyed by the package and the uid from InstalledPackages,
	 * before the change message is posted.
	 */
	private static void setChangeWifiStatePermission(PermissionItemInfo info, String pkgName, int type) {
		if ("android.permission.CHANGE_WIFI_STATE".equals(info.permissionName)) {
			PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
			int uid = packageInfo.applicationInfo.uid;
			ExtendPermissionUtils.getInstance().setChangeWifiState(type, pkgName, uid);
		}
	}
	
    /**
     * Sets every group of the package to one type: 0 allows, 1 denies, 2 resets. With 2, the
     * NETWORK group is set to 0, the EXTEND group goes through resetExtendedPerms, and any other
     * group is set to 1, so a camera-like group ends at setGroupGranted(name, 1). A null info or
     * an empty group list does nothing.
     */
    private void setPackageAllPermissions(AppPermissionsInfo appPermissionsInfo, int permissionTypeParam) {
    	if (appPermissionsInfo != null) {
        	List<String> groupNames = appPermissionsInfo.getAllGroupNames();
        	if (groupNames != null && groupNames.size() != 0) {
	        	int i = 0;
	        	int size = groupNames.size();
	        	int j = 0;
	        	int isPermissionOpen = -1;
	        	for (i = 0; i < size; i++) {
	        	    final String groupName = groupNames.get(i);
	        	    // In summary mode the NETWORK and EXTEND groups are left untouched, because
	        	    // that view hides them.
	        	    if (!mShowPermissionDetail &&
	        	            ("zte.permission-group.NETWORK".equals(groupName) || "zte.permission-group.EXTEND".equals(groupName)))
	        	        continue;
	        	    isPermissionOpen = permissionTypeParam;
	        	    if (permissionTypeParam == 2) {
	        	    	if ("zte.permission-group.NETWORK".equals(groupName)) {
	        	    		isPermissionOpen = 0;
	        	    	} else if (!PermissionSettingUtils.IS_CTA_VERSION && mSupportsRuntimePermissions &&
	        	    			"android.permission-group.SMS".equals(groupName)) {
	        	    		isPermissionOpen = 1;
	        	    	} else {
	        	    		isPermissionOpen = 1;
	        	    	}
	        	    }
	        	    // Read only for the log lines below.
	        	    int granted = appPermissionsInfo.isGroupGranted(groupName);
	        	    if (DEBUG) {
		        	    Log.d(TAG, "test debug testRuntimePermission end name new 111,i="+i+",pkg = "+ pkgName + ",isPermissionOpen=" + 
		        	    		isPermissionOpen + ",groupName=" + groupName+",groupLabel=" + appPermissionsInfo.getGroupLabel(groupName) + ",granted=" + granted); 
			        	List<String> permsInGroup = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
			        	j = 0;
			 			for (String perName : permsInGroup) {
			                Log.d(TAG, "test debug testRuntimePermission end name new 222,i="+i+",j="+j+",pkg = "+ pkgName + ",isPermissionOpen=" + 
			                  isPermissionOpen + ",perName=" + perName+",label=" + appPermissionsInfo.getPermLabel(groupName, perName) + 
			                  ",granted=" + appPermissionsInfo.isPermGranted(groupName, perName));
			                j++;
	    		        }
	    				// The pre-check result is only decoded into flags for logging. Each flag
	    				// is one bit of the returned int, tested with checkSetGroupGrantedFlag.
	    				int int_result = 0;
						int_result = appPermissionsInfo.checkBeforeSetGroupGranted(groupName, isPermissionOpen);
						boolean result_success = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 1);
						boolean result_group_null = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 2);
						boolean result_location_provider = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 4);
						boolean result_grant_default = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 8);
						boolean result_old_sdk = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 16);
						boolean result_pkg_null = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 32);
						Log.d(TAG, "test debug testRuntimePermission end name new 333,i="+i+",pkg = "+ pkgName + ",isPermissionOpen=" + 
								isPermissionOpen + ",groupName=" + groupName+",groupLabel=" + appPermissionsInfo.getGroupLabel(groupName) +
								 ",result_success=" + result_success+
								 ",result_group_null=" + result_group_null+
								 ",result_location_provider=" + result_location_provider+
								 ",result_grant_default=" + result_grant_default+
								 ",result_old_sdk=" + result_old_sdk+
								 ",result_pkg_null=" + result_pkg_null);
	        	    }
	    			// Stays -1 when the EXTEND group is reset, because that path does not call
	    			// setGroupGranted.
	    			int result = -1;
	    	    	if ("zte.permission-group.EXTEND".equals(groupName) && permissionTypeParam == 2) {
	    	    		ZTEPermissionSettingUtils.getInstance().resetExtendedPerms(pkgName, appPermissionsInfo);
	    	    	} else {
	    	    		result = appPermissionsInfo.setGroupGranted(groupName, isPermissionOpen);
	    	    	}
	    			if (DEBUG) {
		    	        Log.d(TAG, "test debug testRuntimePermission end name new 444,i="+i+",pkg = "+ pkgName + ",isPermissionOpen=" + 
		    	        		isPermissionOpen + ",groupName=" + groupName+",groupLabel=" + appPermissionsInfo.getGroupLabel(groupName) + ",granted=" + appPermissionsInfo.isGroupGranted(groupName) + ",granted_result=" + result);
		    	        List<String> permsInGroup_end = appPermissionsInfo.getAllPermNamesOnGroup(groupName);
		    	 		int j_end = 0;
		    	 		for (String perName : permsInGroup_end) {
		    	             Log.d(TAG, "test debug testRuntimePermission end name new 555,i="+i+",j="+j_end+",pkg = "+ pkgName + ",isPermissionOpen=" + 
		    	            		 isPermissionOpen + ",perName=" + perName+",label=" + appPermissionsInfo.getPermLabel(groupName, perName) + 
	    	            		 ",granted=" + appPermissionsInfo.isPermGranted(groupName, perName));
		    	             j_end++;
		    		     }
	    			}
	        	}
            }
    	}
    }
	
	/**
	 * Opens this same activity again with the same package and app name and showDetail set to
	 * true, so it shows the per-permission view. The extras go in a bundle under AppPermsCtrl, the
	 * key initUi reads.
	 */
	private void startDetailActivity() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER_R");
		mIntent.setClass(this, RefactorAppPermissonsControlActivity.class);
		mIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("apkname", pkgName);
		bundle.putString("appname", appName);
		bundle.putBoolean("showDetail", true);
		mIntent.putExtra("AppPermsCtrl", bundle);
		startActivity(mIntent);
	}
	
	// Forces the overflow menu to show even on devices with a hardware menu key.
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// The field is private, so it is reached by reflection. Any failure is only logged,
			// and the menu key behaviour stays as the platform reports it.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			Log.e(TAG, "" , e);
		}
	}
	
	/**
	 * Rebuilds the whole page from an intent and starts a load. Without the AppPermsCtrl bundle
	 * the previous package and app names are kept. A new adapter is created each time, so rows
	 * from an earlier package never mix with new ones.
	 */
	private void initUi(Intent intent) {
		Bundle mBundle = intent.getBundleExtra("AppPermsCtrl");
		if (mBundle != null) {
			pkgName = mBundle.getString("apkname");
			appName = mBundle.getString("appname");
			mShowPermissionDetail = mBundle.getBoolean("showDetail", true);
			mFocusPermissionName = mBundle.getString("permname");
			mShouldFocusOnPermission = (mFocusPermissionName != null && mFocusPermissionName.length() > 0);
			mFocusPermissionPos = -1;
			Log.d(TAG, "test debug testRuntimePermission permisson contral panel package name =" + pkgName + ",appName=" + appName + ",mShouldFocusOnPermission=" + mShouldFocusOnPermission + ",mFocusPermissionName =" + mFocusPermissionName);
		}
		// Opening the page clears the permission notice: a broadcast is sent for the clean action
		// and both permission notification types are cancelled.
		sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));
		cancelNotification();
        getOverflowMenu();
        initActionBar(appName, null);
    	list = (RecyclerView) findViewById(R.id.list);
    	listAdapter = new MultiSubPermissionGroupListAdapter(mContext);
    	list.setAdapter(listAdapter);
        // A vertical list that starts at row 0. setHasFixedSize tells the RecyclerView that its
        // own size does not depend on the adapter's contents.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false);
        layoutManager.scrollToPosition(0);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        Log.d(TAG, "test debug onCreate  setLayoutManager here");
    	// Created before loadData because the task's onPreExecute uses it.
    	mProgressDialog = new ProgressDialog(mContext);
        mShoudReloadOnResume = false;
        // Computed for each page build before the load, because the menu's deny-all path reads it.
        mSupportsRuntimePermissions = ZTEPermissionSettingUtils.getInstance().isAppSupportsRuntimePermissions(pkgName);
        loadData();
	}
	
    /**
     * Flips the usage-access app-op of the package to the opposite of its current state. It logs
     * the caller's related permission checks and the state before and after the flip.
     */
    private void testUsageAppPermissions() {
        int type_usage = checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS");
        int type_get_appop = checkCallingOrSelfPermission("android.permission.GET_APP_OPS_STATS");
        int type_update_appop = checkCallingOrSelfPermission("android.permission.UPDATE_APP_OPS_STATS");
        PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
        ExtendPermissionUtils extendPermissionUtils = ExtendPermissionUtils.getInstance();
        ExtendPermissionUtils.AppOpPermissionState state = extendPermissionUtils.getAppOpUsagePermissionState(pkgName, packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testUsageAppPermissions 000 state="+state +",type_usage="+type_usage+",type_get_appop="+type_get_appop+",type_update_appop="+type_update_appop);
        extendPermissionUtils.setUsageAccessEnable(!state.isPermissible(), pkgName, packageInfo.applicationInfo.uid);
        state = extendPermissionUtils.getAppOpUsagePermissionState(pkgName, packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testUsageAppPermissions 111 state="+state);
    }

    /**
     * Runs the same flip-and-log sequence as testUsageAppPermissions, for the overlay app-op.
     */
    private void testOverlayAppPermissions() {
        int type_overl = checkCallingOrSelfPermission("android.permission.SYSTEM_ALERT_WINDOW");
        int type_get_appop = checkCallingOrSelfPermission("android.permission.GET_APP_OPS_STATS");
        int type_update_appop = checkCallingOrSelfPermission("android.permission.UPDATE_APP_OPS_STATS");
        PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
        ExtendPermissionUtils extendPermissionUtils = ExtendPermissionUtils.getInstance();
        ExtendPermissionUtils.AppOpPermissionState state = extendPermissionUtils.getAppOpOverlayPermissionState(pkgName, packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testOverlayAppPermissions 000 state="+state +",type_overl="+type_overl+",type_get_appop="+type_get_appop+",type_update_appop="+type_update_appop);
        extendPermissionUtils.setCanDrawOverlay(!state.isPermissible(), pkgName, packageInfo.applicationInfo.uid);
        state = extendPermissionUtils.getAppOpOverlayPermissionState(pkgName, packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testOverlayAppPermissions 111 state="+state);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_perms_ctrl_popumenu, menu);
		// The all_ask item is hidden, so only the resource's other items are offered.
		menu.findItem(R.id.all_ask).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each bulk action becomes a HANDLER_TAG_PERM_ALL message whose arg1 is the type for
		// setPackageAllPermissions: 2 for default, 0 for allow all, 1 for deny all. True is
		// returned for every item, including items passed to super.
		switch (item.getItemId()) {
		case R.id.all_default:
			Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL);
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
			break;
		case R.id.all_allowed:
			msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL);
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
			break;
		case R.id.all_denied:
			// An app without runtime permission support gets a confirmation dialog first. The
			// deny-all message is sent only from that dialog's second listener; the first listener
			// is null.
			if (!mSupportsRuntimePermissions) {
                ZTEPermissionSettingUtils.showDefaultOrOldSdkDialogRefactor(mContext, false, appName, null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL);
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
                });
			} else {
				msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL);
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
			break;
		case R.id.all_ask:
			msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL);
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		return true;
	}
	
	private void cancelNotification() {
        Log.d(TAG, "cancelNotification");
        HSNotificationManager hsnm = HSNotificationManager.getInstance();
        hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_MANAGER);
        hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_SENSITIVE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShoudReloadOnResume) {
			loadData();
			mShoudReloadOnResume = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marks the page for a reload when it comes back, since permissions may be changed
		// elsewhere in the meantime.
		mShoudReloadOnResume = true;
	}
	
	public void loadData() {
		// The progress dialog is shown only on KITKAT and older; newer versions load without it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            loadData(false);
		} else {
	        loadData(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (permissionGroupTask != null) {
			// cancel(true) stops a running load, and a cancelled AsyncTask does not call
			// onPostExecute, so no result reaches the adapter after destroy.
			permissionGroupTask.cancel(true);
			permissionGroupTask = null;
		}
	}

	public void loadData(boolean showDialog){
		// Each call cancels the previous task and starts a new one. The field keeps only the
		// latest task, which is cancelled in onDestroy.
		mPermUtils.setLastControlMode(0);
		if (permissionGroupTask != null) {
			// A cancelled task never reaches onPostExecute, so an older, slower load cannot
			// overwrite a newer result.
			permissionGroupTask.cancel(true);
		}
		permissionGroupTask = new LoadingAppPermissionGroupTask(mContext, showDialog);
		// THREAD_POOL_EXECUTOR lets the load run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor.
		permissionGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pkgName);
	}
	
	/**
	 * Loads the permission data of one package off the main thread. It then hands the data to the
	 * adapter, sets the list's visibility, closes the dialog and applies a pending scroll to the
	 * focus permission.
	 */
	private class LoadingAppPermissionGroupTask extends AsyncTask<String, String, AppPermissionsInfo> {
		private Context mContext;
		private boolean mShowProgressDialog = true;
		
		private LoadingAppPermissionGroupTask(Context context, boolean showDialog) {
			mContext = context;
			mShowProgressDialog = showDialog;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setTitle(R.string.software_manager_update_list_message);
			// show is wrapped because the window may no longer accept a dialog; a failure is
			// logged and the load carries on.
			if (!mProgressDialog.isShowing() && mShowProgressDialog) {
				try {
					mProgressDialog.show();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		}
		
		@Override
		protected AppPermissionsInfo doInBackground(String... params) {
			String packageName = params[0];
			// params[0] is the package name passed by loadData. The result may be null, which the
			// adapter treats as no groups.
			AppPermissionsInfo appPermissionsInfo = RefactorPermissionUtils.getZTEAppPermissionsInfo(mContext, packageName);
			Log.i(TAG, "test debug testRuntimePermission  doInBackground packageName="+packageName+",appPermissionsInfo="+appPermissionsInfo);
			return appPermissionsInfo;
		}
		
		@Override
		protected void onPostExecute(AppPermissionsInfo appPermissionsInfo) {
			super.onPostExecute(appPermissionsInfo);
			if (listAdapter != null) {
				try {
					// This also stores the result in mAppPermissionsInfo and, in detail mode,
					// computes mFocusPermissionPos, which the scroll below needs.
					listAdapter.updateAppPermissionInfoList(appPermissionsInfo);
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
		        // A count of 0 hides the list. In summary mode a loaded package always has at
		        // least the DETAIL row.
		        if (listAdapter.getItemCount() > 0) {
		            list.setVisibility(View.VISIBLE);
		        } else {
		            list.setVisibility(View.GONE);
		        }
			}
			if (mProgressDialog != null && mShowProgressDialog) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
			// The scroll is tried once. The flag and position are cleared whether or not a usable
			// position was found, so later reloads, such as on resume, do not jump again. Only
			// positions from 1 up to the item count minus 1 are scrolled to.
			if (mShouldFocusOnPermission && list!= null && listAdapter != null) {
				Log.d(TAG, "test debug testRuntimePermission onPostExecute 000 mFocusPermissionName ="+mFocusPermissionName+",mFocusPermissionName ="+mFocusPermissionName+",mShouldFocusOnPermission =" + mShouldFocusOnPermission );
				if (mFocusPermissionPos > 0 && mFocusPermissionPos < listAdapter.getItemCount()) {
					list.scrollToPosition(mFocusPermissionPos);
					Log.d(TAG, "test debug testRuntimePermission onPostExecute 111 mFocusPermissionName ="+mFocusPermissionName+",mFocusPermissionName ="+mFocusPermissionName+",mShouldFocusOnPermission =" + mShouldFocusOnPermission+",mFocusPermissionPos="+mFocusPermissionPos );
				}
				mShouldFocusOnPermission = false;
				mFocusPermissionPos = -1;
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Shows the progress text under the loading title, and opens the dialog if it is
			// allowed and not already open.
			String progress = values[0];
			mProgressDialog.setTitle(R.string.software_manager_update_list_message);
			mProgressDialog.setMessage(progress);
			if (!mProgressDialog.isShowing() && mShowProgressDialog) {
				try {
					mProgressDialog.show();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		}
	}
	
	/**
	 * Flattens groups and permissions into rows. In detail mode each group takes 1 + n rows: its
	 * header, then its n permissions in list order. In summary mode row i is group i, with a
	 * DETAIL entry after the real groups. Binding reads the current state from mAppPermissionsInfo
	 * and wires each control so a user change posts a message to mHandler.
	 */
	class MultiSubPermissionGroupListAdapter extends RecyclerView.Adapter<MultiSubPermissionGroupListAdapter.ViewHolder>{
		/**
		 * Spinner indices, read as allow, reject and ask by both initMuiltStatusSpinner and
		 * doItemSelected.
		 */
		static final int SPINNER_ITEM_ID_ALLOW = 0;
		static final int SPINNER_ITEM_ID_REJECT = 1;
		static final int SPINNER_ITEM_ID_ASK = 2;
		/**
		 * Header height in detail mode; the first header uses half of it.
		 */
		private int mGroupHeight = 0;
		private int mItemHeight = 0;
		private int mGroupTransY = 0;
		private int mTitleTxtSize = 0;
		/**
		 * -1 means no color has been set.
		 */
		private int permissionGroupTitleTextColor = -1;
		private int permissionGroupTitleBackgroundColor = -1;
		private Context mContext;
		private ZTEPermissionSettingUtils mPermissionUtils = null;
		private List<String> mGroupNames = new ArrayList<String>();
		/**
		 * Permission names per group, filled only in detail mode.
		 */
		private HashMap<String, List<String>> mPermissionsMap = new HashMap<String, List<String>>();

		
		public MultiSubPermissionGroupListAdapter(Context ctx) {
			mContext = ctx;
			setPermissionGroupTitleStyle(ThemeUtils.getSubTitleColorMF50(), -1);
			// Adding 0.5 before the int cast rounds the pixel size to the nearest whole pixel; for
			// example 55.6 becomes 56.
			mGroupHeight = (int) (mContext.getResources().getDimension(R.dimen.list_item_single_line_avatar_height) + 0.5f);
			mItemHeight = (int) (getResources().getDimension(R.dimen.mfvc_1line_list_height) + 0.5f);
			mGroupTransY = 0;
			mTitleTxtSize = (int) (mContext.getResources().getDimension(R.dimen.category_title_text_size));
			mPermissionUtils = ZTEPermissionSettingUtils.getInstance();
		}
		
		/**
		 * Replaces all rows with the data of a new load and stores that data in the activity's
		 * mAppPermissionsInfo. A null argument leaves no groups, so the count becomes 0. The cast
		 * requires the loaded object to be an AppPermissionsInfoQ.
		 */
		public void updateAppPermissionInfoList(AppPermissionsInfo appPermissionsInfo) {
			mAppPermissionsInfo =  (AppPermissionsInfoQ)appPermissionsInfo;
			mGroupNames.clear();
			mPermissionsMap.clear();
			if (mAppPermissionsInfo != null) {
				// The adapter keeps the list returned by getAllGroupNames and edits it below; a
				// null list becomes an empty one.
				mGroupNames = mAppPermissionsInfo.getAllGroupNames();
				if (mGroupNames == null) {
					mGroupNames = new ArrayList<String>();
				}

				// Summary mode drops the NETWORK and EXTEND groups and adds the DETAIL entry that
				// opens the detail view; no permission lists are kept.
				if (!mShowPermissionDetail) {
				        mGroupNames.remove("zte.permission-group.NETWORK");
				        mGroupNames.remove("zte.permission-group.EXTEND");
				        mGroupNames.add("zte.permission-group.DETAIL");
				} else {
					int size;
					mPermissionsMap.clear();
					size = mGroupNames.size();					
					boolean focusPermissionPosFound = false;
					if (mShouldFocusOnPermission) {
						mFocusPermissionPos = -1;
					}
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							final String groupName = mGroupNames.get(i);
							List<String> permissionsList = mAppPermissionsInfo.getAllPermNamesOnGroup(groupName);
							// When a location group lists both fine and coarse location, coarse is
							// removed so location shows as a single row.
							if ("android.permission-group.LOCATION".equals(groupName)) {
								if (permissionsList.contains("android.permission.ACCESS_FINE_LOCATION")) {
									permissionsList.remove("android.permission.ACCESS_COARSE_LOCATION");
								}
							}
							
							mPermissionsMap.put(groupName, permissionsList);
							// Builds the flattened position of the focus permission: 1 per group
							// header plus each earlier group's size, then the index inside the
							// matching group plus one for its header. Example: groups A with 3
							// and B with 2 permissions, target the second of B: -1, 0, 3, 4, 6.
							// Row 6 is the target.
							if (mShouldFocusOnPermission && !focusPermissionPosFound) {
								if (permissionsList != null) {
									mFocusPermissionPos += 1;
									if ( permissionsList.contains(mFocusPermissionName)) {
										mFocusPermissionPos += permissionsList.indexOf(mFocusPermissionName) + 1;
										focusPermissionPosFound = true;
									} else {
										mFocusPermissionPos += permissionsList.size();
									}
								}
							}		
						}
						
						// A focus permission that is found in no group cancels the scroll request.
						if (!focusPermissionPosFound) {
							mShouldFocusOnPermission = false;
						}
					}
					
					
				}
			}
		}
		
		/**
		 * Removes one permission from a group's row list only, not from the app's settings.
		 */
		private void removePermissionOnGroup(String groupName, String permission) {
			
			List<String> list = mPermissionsMap.get(groupName);
			if (list != null && list.size() > 0) {
				list.remove(permission);
			}
		}
		
		private void removePermissionGroup(String groupName) {
			mGroupNames.remove(groupName);
			mPermissionsMap.remove(groupName);
		}
		
		/**
		 * Rows a group takes. With inludeGroup it is the permissions plus 1 for the header, so a
		 * group missing from the map still counts as a 1-row header.
		 */
		private int getPermissionsCountOnGroup(String groupName, boolean inludeGroup) {
			List<String> list = mPermissionsMap.get(groupName);
			if (inludeGroup) {
				return list == null ? 1 : list.size() + 1;
			} else {
			    return list == null ? 0 : list.size();
			}
		}
		
		/**
		 * Returns the literal Invalid when the group has no list or the index is past the end of
		 * it.
		 */
		private String getPermissionNameOnGroup(String groupName, int index) {
			List<String> list = mPermissionsMap.get(groupName);
			if (list != null && list.size() >= (index+1) ) {
				return list.get(index);
			} else {
				return "Invalid";
			}		
		}
		
		/**
		 * Header rows count only when inludeGroup is true, and permission rows only in detail
		 * mode. Example in detail mode: groups of 3 and 2 permissions give 2 + 5 = 7.
		 */
		public int getAllPermissionsCount(boolean inludeGroup) {
			int count = 0; 
			if (inludeGroup) {
				count += mGroupNames.size();
			}
			if (mShowPermissionDetail) {
				for (String groupName : mGroupNames) {
					List<String> list = mPermissionsMap.get(groupName);
					if (list != null) {
						count += list.size();
					}			
				}
			}
			return count;
		}
		
		/**
		 * Passing -1 for either color keeps its current value.
		 */
		public void setPermissionGroupTitleStyle(int textColor, int backgroundColor) {
			if (textColor != -1) {
				permissionGroupTitleTextColor = textColor;
			}
			if (backgroundColor != -1) {
				permissionGroupTitleBackgroundColor = backgroundColor;
			}
		}
		
		private Context getContext() {
			return mContext;
		}
		
		/**
		 * In detail mode this walks the groups, subtracting each group's row count until the
		 * position falls inside one; offset 0 there is its header. Example with groups of 3 and 2:
		 * position 4 skips the first group's 4 rows and lands on offset 0, a header. Summary mode
		 * has only group rows, so it returns true.
		 */
		public boolean isGroupItem(int position) {
			boolean flag = true;
			if (mShowPermissionDetail) {
				int index = position;
				for (String groupName : mGroupNames) {
					int groupSize = getPermissionsCountOnGroup(groupName, true);
					if (index < groupSize) {
						break;
					}
					index -= groupSize;
				}
				flag = (index == 0);
			}
			return flag;
		}
		
		/**
		 * Maps a row to a new PermissionItemInfo using the same walk as isGroupItem. Offset 0
		 * gives the header, with permissionName set to the group name; offset k gives the
		 * permission at index k - 1. Example with groups of 3 and 2: position 6 leaves offset 2 in
		 * the second group, which is its permission at index 1.
		 */
		public Object getItemAtIndex(int position) {
			int index = position;
			String groupName = null;
			PermissionItemInfo info = new PermissionItemInfo();	
			if (mShowPermissionDetail) {
				for (String n : mGroupNames) {
					groupName = n;
					int groupSize = getPermissionsCountOnGroup(groupName, true);
					if (index < groupSize) {
						break;
					}
					index -= groupSize;
				}

				
				if (index == 0) {
					info.groupName = groupName;
					info.permissionName = groupName;
					info.isGroup = true;
			    	if (DEBUG) {
	            	    Log.d(TAG, "test debug testRuntimePermission getItemAtIndex 000 ("+position+") =,info.groupName="+info.groupName+",info.permissionName"+info.permissionName+",info.isGroup="+info.isGroup+ ", index =" + index);
	            	}
					return info;
				} else {
					String permissionName = getPermissionNameOnGroup(groupName, index-1);
					info.groupName = groupName;
					info.permissionName = permissionName;
					info.isGroup = false;
			    	if (DEBUG) {
	            	    Log.d(TAG, "test debug testRuntimePermission getItemAtIndex 111 ("+position+") =,info.groupName="+info.groupName+",info.permissionName"+info.permissionName+", info.isGroup="+info.isGroup+ ", index =" + index);
	            	}
					return info;
				}
			} else {
				// Summary mode uses the position directly as the group index, so the DETAIL entry
				// is returned as a group row.
				groupName = mGroupNames.get(index);
				info.groupName = groupName;
				info.permissionName = groupName;
				info.isGroup = true;
				return info;
			}
				
		}
		
		/**
		 * Removes a permission row from the display only, and header rows are refused. When the
		 * row is the group's last permission (header plus one row gives 2), the whole group is
		 * removed so no empty header remains.
		 */
		public void removeItem(int position) {
			Log.d(TAG, "test debug testRuntimePermission 000 delete postion:: " + position );
			if (isGroupItem(position)) {
				Log.d(TAG, "this is GroupItem,  delete false" );
			} else {
				PermissionItemInfo info = (PermissionItemInfo) getItemAtIndex(position);
				String groupName = info.groupName;
				String permissionName = info.permissionName;
				if (getPermissionsCountOnGroup(groupName, true) == 2) {
					Log.d(TAG, "test debug testRuntimePermission 111 removeItem postion:: " + position + ",groupName="+groupName+",permissionName"+permissionName);
					removePermissionGroup(groupName);
				} else {
					Log.d(TAG, "test debug testRuntimePermission 222 removeItem postion:: " + position + ",groupName="+groupName+",permissionName"+permissionName);
					removePermissionOnGroup(groupName, permissionName);
				}
				notifyDataSetChanged();
			}	
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			Context ctx = viewGroup.getContext();
			View permGroupView = LayoutInflater.from(ctx).inflate(R.layout.permission_list_item_perm_group, viewGroup, false);
			ViewHolder holder = new ViewHolder(permGroupView);
			return holder;
		}
		
		@Override
		public void onBindViewHolder(ViewHolder viewHolderParm, int position) {
			Log.d(TAG, "onBindViewHolder, position =" + position);
			final ViewHolder viewHolder = viewHolderParm;
			viewHolder.mSwitch_button.setOnCheckedChangeListener(null);
			viewHolder.mSpinner_button.setOnItemSelectedListener(null);
			viewHolder.mFrame.setOnClickListener(null);
			viewHolder.mArrow.setOnClickListener(null);
			viewHolder.mFrame.setClickable(true);
			if (isGroupItem(position)) {
				final PermissionItemInfo info = (PermissionItemInfo) getItemAtIndex(position);
				if (info == null) {
					Log.d(TAG, "PermissionGroup mPermGroupItem == null, position =" + position);
				} else {
	            	Log.d(TAG, "GROUP, info =" + info.permissionName);
					// True only for the DETAIL entry that summary mode appends.
					final boolean isDetailGroupItem = !mShowPermissionDetail && 
							"zte.permission-group.DETAIL".equals(info.groupName);
					if (mShowPermissionDetail) {
            			viewHolder.mItem_line.setVisibility(View.GONE);
            			// In detail mode the first header has no divider above it and half the
            			// header height.
            			viewHolder.mDivideView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
						ViewGroup.LayoutParams params = viewHolder.mFrame.getLayoutParams();
						params.height = position == 0 ? (mGroupHeight / 2) : mGroupHeight;
						viewHolder.mFrame.setLayoutParams(params);
						viewHolder.mItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTxtSize);
						viewHolder.mItemName.setTranslationY(mGroupTransY);
						viewHolder.mFrame.setClickable(false);
						if (permissionGroupTitleTextColor != -1) {
							viewHolder.mItemName.setTextColor(permissionGroupTitleTextColor);
							viewHolder.mItemName.getPaint().setFakeBoldText(true);
						}
						viewHolder.mItemName.setTextColor(ThemeUtils.getSubTitleColorMF50());
					} else {
						viewHolder.mDivideView.setVisibility(View.GONE);
						viewHolder.mItem_line.setVisibility(View.GONE);
						viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().
								getResources().getColor(R.color.main_black_text_color));
						viewHolder.mItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX ,mContext.getResources().getDimensionPixelSize(R.dimen.list_item_title_text_size));
						viewHolder.mItemName.getPaint().setFakeBoldText(false);
					}
					viewHolder.mItemName.setText(mAppPermissionsInfo.getGroupLabel(info.groupName));
					// Types read below: 0 is checked and 1 is unchecked. Any other value hides the
					// switch in detail mode and shows it unchecked in summary mode.
					int permissionType = mAppPermissionsInfo.isGroupGranted(info.groupName);
				    // NETWORK group rows show neither a switch nor a spinner and get no listener.
				    if ("zte.permission-group.NETWORK".equals(info.groupName)) {
						viewHolder.mSpinner_button.setVisibility(View.GONE);
						viewHolder.mSwitch_button.setVisibility(View.GONE);
			    	} else {
						viewHolder.mSpinner_button.setVisibility(View.GONE);
						viewHolder.mSwitch_button.setClickable(true);
						if (mShowPermissionDetail) {
    						viewHolder.mSwitch_button.setTranslationY(mGroupTransY);
    						viewHolder.mArrow.setTranslationY(mGroupTransY);
						}
						if (permissionType != -2 && permissionType != -1) {
							if (permissionType == 0) {
								viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
								viewHolder.mSwitch_button.setChecked(true);
							} else if (permissionType == 1) {
								viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
								viewHolder.mSwitch_button.setChecked(false);
							} else {	
								if(!mShowPermissionDetail){
			                		viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
			                		viewHolder.mSwitch_button.setChecked(false);
								}else {
									viewHolder.mSwitch_button.setVisibility(View.GONE);
								}
							}
						} else{
							if(!mShowPermissionDetail){
								viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
								viewHolder.mSwitch_button.setChecked(false);
							}else {
								viewHolder.mSwitch_button.setVisibility(View.GONE);
							}
						}
				        	// Attached after setChecked, so setting the bound state does not post
				        	// a change. Group switches skip the dialog path that permission rows
				        	// use.
				        	viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									doSwitchButtonOnCheckedChange(info, isChecked);
								}
							});
			    	} 
					
	            	// In detail mode headers are labels only and all their controls are hidden,
	            	// since changes are made per permission row.
	            	if (mShowPermissionDetail) {
						viewHolder.mSwitch_button.setVisibility(View.GONE);
						viewHolder.mArrow.setVisibility(View.GONE);
					} else if (isDetailGroupItem) {
						viewHolder.mSwitch_button.setVisibility(View.GONE);
						viewHolder.mArrow.setVisibility(View.VISIBLE);
						viewHolder.mArrow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startDetailActivity();
							}
						});
						viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startDetailActivity();
							}
						});
					} else if (mAppPermissionsInfo.is3StatusPermission(info.groupName)) {
						viewHolder.mSwitch_button.setVisibility(View.GONE);
						viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
						viewHolder.mArrow.setVisibility(View.GONE);
						initMuiltStatusSpinner(viewHolder.mSpinner_button, permissionType, info);
					} else {
						viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
						viewHolder.mArrow.setVisibility(View.GONE);
						// Tapping the row toggles the switch, which runs the switch listener set
						// above.
						viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(viewHolder.mSwitch_button.isChecked()) {
									viewHolder.mSwitch_button.setChecked(false);
								} else {
									viewHolder.mSwitch_button.setChecked(true);
								}
							}
						});
					}
				}
			} else {
				final PermissionItemInfo info = (PermissionItemInfo) getItemAtIndex(position);
				if (info == null) {
					Log.d(TAG, "PermissionItem mPermItem ==null, position =" + position);
				} else {
                	Log.d(TAG, "CHILD, info =" + info.permissionName);
					ViewGroup.LayoutParams params = viewHolder.mFrame.getLayoutParams();
					params.height = mItemHeight;
					viewHolder.mFrame.setLayoutParams(params);
					viewHolder.mFrame.setClickable(true);
					viewHolder.mDivideView.setVisibility(View.GONE);
					viewHolder.mItem_line.setVisibility(View.GONE);
					
					// Fine and coarse location rows are labelled with the location group's label.
					if ("android.permission.ACCESS_COARSE_LOCATION".equals(info.permissionName)
						|| "android.permission.ACCESS_FINE_LOCATION".equals(info.permissionName)) {
						viewHolder.mItemName.setText(mAppPermissionsInfo.getGroupLabel(info.groupName));
					} else {
						viewHolder.mItemName.setText(mAppPermissionsInfo.getPermLabel(info.groupName, info.permissionName));
					}

                	// The focus permission is drawn in red. Every other row resets to the normal
                	// color, because a recycled holder may have been red.
                	if ( StringUtils.hasText(mFocusPermissionName) && mFocusPermissionName.equals(info.permissionName) ) {
                		viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.red_text));
                	} else {
                		viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));
                	}
					viewHolder.mItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX ,mContext.getResources().getDimensionPixelSize(R.dimen.list_item_title_text_size));
					viewHolder.mItemName.getPaint().setFakeBoldText(false);
					int permissionType = mAppPermissionsInfo.isPermGranted(info.groupName, info.permissionName);
		            // The app-op state decides how the wifi change permission is shown.
		            if ("android.permission.CHANGE_WIFI_STATE".equals(info.permissionName)){
		                PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
		                int uid = packageInfo.applicationInfo.uid;
		                ExtendPermissionUtils.AppOpPermissionState state = ExtendPermissionUtils.getInstance().getAppOpChangeWifiStatePermissionState(pkgName, uid);
		                // The app-op state replaces the value only when the app declares the
		                // permission: 0 when permissible, 1 when not.
		                if(state != null && state.permissionDeclared){
		                    if(state.isPermissible()){
		                        permissionType = 0;
		                    }else{
		                        permissionType = 1;
		                    }

		                }
		            }

					Log.i(TAG, "permissionType=" + permissionType + " perName=" + info.permissionName + " groupName=" + info.groupName);
					// With supportCtaV2 only location children use a spinner; otherwise NETWORK
					// children use one too. Location spinners show the group state, matching how
					// doItemSelected applies location choices to the whole group.
					if (PermUtils.supportCtaV2()) {
						if ("android.permission-group.LOCATION".equals(info.groupName)) {
							viewHolder.mSwitch_button.setVisibility(View.GONE);
							viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
							permissionType = mAppPermissionsInfo.isGroupGranted(info.groupName);
							initMuiltStatusSpinner(viewHolder.mSpinner_button, permissionType, info);
						} else{
			                update2StatePermission(viewHolder, info, permissionType);
			            }
					} else if ("zte.permission-group.NETWORK".equals(info.groupName)) {
						viewHolder.mSwitch_button.setVisibility(View.GONE);
						viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
						initMuiltStatusSpinner(viewHolder.mSpinner_button, permissionType, info);
	                } else if ("android.permission-group.LOCATION".equals(info.groupName)) {
	                    viewHolder.mSwitch_button.setVisibility(View.GONE);
	                    viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
						permissionType = mAppPermissionsInfo.isGroupGranted(info.groupName);
	                    initMuiltStatusSpinner(viewHolder.mSpinner_button, permissionType, info);
	                } else{
		                update2StatePermission(viewHolder, info, permissionType);
	                }
                }
			}
		}
		
		/**
		 * Binds a permission row to a two-state switch: 0 checked, 1 unchecked, and any other type
		 * hides the switch. The state is set before the listener is attached, and turning the
		 * switch off goes through DoSwitchButtonOnCheckedChangeWithDialog.
		 */
		private void update2StatePermission(ViewHolder viewHolder, final PermissionItemInfo info, int permissionType) {
			viewHolder.mSpinner_button.setVisibility(View.GONE);
			viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
			viewHolder.mSwitch_button.setClickable(true);
			switch(permissionType) {
			case 0:
				viewHolder.mSwitch_button.setChecked(true);
				break;
			case 1:
				viewHolder.mSwitch_button.setChecked(false);
				break;
			default:
				viewHolder.mSwitch_button.setVisibility(View.GONE);
				break;
			}
			final ViewHolder viewHolderInner = viewHolder;
			viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DoSwitchButtonOnCheckedChangeWithDialog(info, isChecked, viewHolderInner);
				}
				
			});
			// A row tap toggles the switch and so runs the listener above.
			viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(viewHolder.mSwitch_button.isChecked()) {
						viewHolder.mSwitch_button.setChecked(false);
					} else {
						viewHolder.mSwitch_button.setChecked(true);
					}
				}
			});
		
		}
		
		/**
		 * Fills the spinner with the group's status labels and selects the entry for permType: 0
		 * allow, 1 reject, 2 or 3 ask; any other type hides the spinner. The old listener is
		 * removed first so that setSelection does not post a change for this row.
		 */
		private void initMuiltStatusSpinner(Spinner mSpinnerButton, int permType, final PermissionItemInfo info) {
			mSpinnerButton.setOnItemSelectedListener(null);
			mSpinnerButton.setClickable(true);
			final List<String> permTypeList = mAppPermissionsInfo.getMultiStatusArray(info.groupName);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_checked_text_perm, permTypeList)
			{  
		        @Override
		        public View getDropDownView(int position, View convertView, ViewGroup parent)
		        {  
		        	// Each drop-down entry is a new view from spinner_item_layout that shows the
		        	// label at that position; convertView is not reused.
		        	TextView label = (TextView) getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
		        	label.setText(permTypeList.get(position));
		            return label;  
		        }  
			};  
			mSpinnerButton.setAdapter(adapter);
			switch(permType) {
			case 0:
				mSpinnerButton.setSelection(MultiSubPermissionGroupListAdapter.SPINNER_ITEM_ID_ALLOW, true);
				break;
			case 1:
				mSpinnerButton.setSelection(MultiSubPermissionGroupListAdapter.SPINNER_ITEM_ID_REJECT, true);
				break;
			case 2:
			case 3:
				mSpinnerButton.setSelection(MultiSubPermissionGroupListAdapter.SPINNER_ITEM_ID_ASK, true);
				break;
			default:
				mSpinnerButton.setVisibility(View.GONE);
				break;
			}
			mSpinnerButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int itemPos, long id) {
					doItemSelected(info, itemPos);
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		}
		
		/**
		 * Turns a spinner index into a permission type: allow gives 0, reject 1, ask 3 for groups
		 * with three-state location and 2 otherwise, and an unknown index -2. Example: choosing
		 * ask on a three-state location group posts a group message with arg1 3.
		 */
		public void doItemSelected(final PermissionItemInfo info, int itemPos) {
			final int permissionType;
			switch (itemPos) {
			case SPINNER_ITEM_ID_ALLOW:
				permissionType = 0;
				break;
			case SPINNER_ITEM_ID_REJECT:
				permissionType = 1;
				break;
			case SPINNER_ITEM_ID_ASK:
				if (mAppPermissionsInfo.is3StatusLocPermission(info.groupName)) {
					permissionType = 3;
				} else {
					permissionType = 2;
				}
				break;
			default:
				permissionType = -2;
				break;
			}
            boolean isGroup = info.isGroup ? true : false;
            // Location is always set for the whole group.
            if ("android.permission-group.LOCATION".equals(info.groupName)) {
                isGroup = true;
            }

            Message msg = mHandler.obtainMessage(isGroup ? MyHandler.HANDLER_TAG_PERM_GROUP : MyHandler.HANDLER_TAG_PERM_ITERM);
			msg.obj = info;
			msg.arg1 = permissionType;
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Checked means allow (0) and unchecked means deny (1). The CHANGE_WIFI_STATE app-op is
		 * set here directly; the group or permission change goes to mHandler.
		 */
		public void doSwitchButtonOnCheckedChange(final PermissionItemInfo info, boolean isChecked) {
			final int type = (isChecked) ? 0 : 1;
			setChangeWifiStatePermission(info, pkgName, type);
			Message msg = mHandler.obtainMessage(info.isGroup ? MyHandler.HANDLER_TAG_PERM_GROUP : MyHandler.HANDLER_TAG_PERM_ITERM);
			msg.obj = info;
			msg.arg1 = type;
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Switching on is applied at once. Switching off first calls checkBeforeSetGroupGranted
		 * with type 1, and any result other than 1 is tested for flags. A flagged case shows a
		 * dialog instead of denying; if no tested flag is set, the change is applied as usual.
		 */
		public void DoSwitchButtonOnCheckedChangeWithDialog(final PermissionItemInfo info, boolean isChecked, final ViewHolder viewHolderInner) {
			if (!isChecked) {
				int int_result = 0;
				int_result = mAppPermissionsInfo.checkBeforeSetGroupGranted(info.groupName, 1);
				if (int_result != 1) {
					// Location flag: both buttons check the switch again, and the second also
					// opens the system location settings. While the listener is attached, checking
					// it again calls this method with isChecked true, which posts an allow.
					boolean result_location_provider = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 4);
					if (result_location_provider) {
						ZTEPermissionSettingUtils.showLocationDialogRefactor(mContext, appName, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								viewHolderInner.mSwitch_button.setChecked(true);
							}	
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								viewHolderInner.mSwitch_button.setChecked(true);
								mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
						return;
					}
					boolean result_grant_default = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 8);
					boolean result_old_sdk = RefactorPermissionUtils.checkSetGroupGrantedFlag(int_result, 16);
					// Default or old-SDK flag: the first button checks the switch again, and the
					// second confirms and applies the deny. Until a button is pressed the switch
					// stays off and no change is sent.
					if (result_grant_default || result_old_sdk) {
		                ZTEPermissionSettingUtils.showDefaultOrOldSdkDialogRefactor(mContext, result_grant_default, appName, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        viewHolderInner.mSwitch_button.setChecked(true);
		                    }
		                },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doSwitchButtonOnCheckedChange(info, false);
							}
						});
						return;
					}
				}
			}
			doSwitchButtonOnCheckedChange(info, isChecked);
		}
		
		@Override
		public int getItemCount() {
			return getAllPermissionsCount(true);
		}
		
		/**
		 * Looks only at the loaded data and the group list, not at the permission rows.
		 */
		public boolean isEmpty() {
			return mAppPermissionsInfo == null || mGroupNames == null || mGroupNames.size() == 0;
		}
		/*===========ViewHolder===========*/
		
		class ViewHolder extends RecyclerView.ViewHolder{
			/**
			 * Views of one row, found once when the row is inflated and reused on every bind.
			 */
			public LinearLayout mFrame;
			public View mDivideView;
			public TextView mItemName;
			public SwitchZTE mSwitch_button;
			public View mArrow;
            public Spinner mSpinner_button;
            public View mItem_line;
			
			public ViewHolder(View v) {
				super(v);
				mFrame = (LinearLayout) v.findViewById(R.id.frame);
				mDivideView = v.findViewById(R.id.divider);
				mItemName = (TextView) v.findViewById(R.id.permission_name);
				mSwitch_button = (SwitchZTE) v.findViewById(R.id.switch_button);
				mArrow = v.findViewById(R.id.arrow);
				mSwitch_button.setClickable(true);
				Log.d(TAG, "ViewHolder, itemView  mItemName=" + mItemName.getText());
				mSpinner_button = (Spinner) v.findViewById(R.id.spinner_button);
	            mItem_line = v.findViewById(R.id.item_line);
			}
		}
	}
	
	/**
	 * Describes one row. For a header, isGroup is true and permissionName equals groupName; for a
	 * permission row, permissionName names the permission within groupName.
	 */
	static class PermissionItemInfo {
		String groupName;
		String permissionName;
		boolean isGroup;
	}
}
