/*
 * Shows a two-tab permission screen, with a per-app list and a per-permission list held in a
 * ViewPager and driven by a pager title strip. onCreate builds both pages and registers one
 * receiver for hooking-finished and privacy-policy-changed broadcasts. It then picks the starting
 * tab from the launch extras, clears the permission notices and sends an analytics event. Either
 * broadcast makes both fragments reload their data. The options menu shows either a legacy log
 * entry or special-access and access-log entries, depending on PermUtils.supportCtaV2. onDestroy
 * unregisters the receiver that onCreate registered.
 */
package com.talletia.heartyservice.permission.refactor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionCommonHost;
import com.talletia.heartyservice.permission.PermissionLogsActivity;
import com.talletia.heartyservice.permission.PermissionSettingActivity;
import com.talletia.mifavor.widget.PagerSecond;
import com.talletia.privacy.runtime.AppPermissionsInfo;

import java.util.ArrayList;

public class RefactorPermissionHost extends PermissionCommonHost {
    private static final String TAG = "HS_PERM_TAG";
    /**
     * Page order is fixed here and must match the title order built in onCreate: index 0 is the
     * app tab and index 1 is the permission tab, which are the indices setCurrentItem uses below.
     */
    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
    private RefactorPackageControlFragment mPkgCtrlFragment;
    private RefactorPermissionControlFragment mPermCtrlFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_tab_host_sink);
        initToolbar(getString(R.string.main_label_permission));
        initCommonProgressBar();
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        // A limit of one keeps one page on each side of the current one, so with only two pages
        // switching tabs does not tear down the other fragment.
        viewPager.setOffscreenPageLimit(1);
        mPkgCtrlFragment = new RefactorPackageControlFragment();
        pagersFragment.add(mPkgCtrlFragment);
        mPermCtrlFragment = new RefactorPermissionControlFragment();
        pagersFragment.add(mPermCtrlFragment);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.tab_monitor_app));
        titles.add(getString(R.string.tab_monitor_perm));
        viewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pagersFragment, titles));
        PagerSecond pagerSecond = (PagerSecond) findViewById(R.id.title_view);
        pagerSecond.setViewPager(viewPager);
        // The receiver calls into both fragment fields, so it is registered only after they are
        // assigned above; onDestroy removes it.
        registerHookingEventReceiver();
        
        String strTab = null;
        String mPackageName = null;
        Bundle extra = getIntent().getExtras();
        if (null != extra) {
            strTab = extra.getString("tab");
            mPackageName = extra.getString("apkname");
            Log.d(TAG,"tab ="+strTab+", packageName ="+mPackageName);
        }
        // Tab choice: with no "tab" extra but an "apkname" such as "com.x", page 1 opens;
        // "tab_monitor_app" gives 0, "tab_monitor_perm" gives 1, and any other non-empty value
        // falls back to 0.
        if (TextUtils.isEmpty(strTab)) {
                if (TextUtils.isEmpty(mPackageName)) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
        } else if ("tab_monitor_app".equals(strTab)) {
            viewPager.setCurrentItem(0);
        } else if ("tab_monitor_perm".equals(strTab)) {
            viewPager.setCurrentItem(1);
        }else {
            viewPager.setCurrentItem(0);
        }
        
        // onResume repeats this broadcast and the notification cancel, so the notices are cleared
        // again each time the screen comes back to the foreground, not only on creation.
        sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));
        cancelNotification();
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "permission");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);

    }

    private void initToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        setActionBar(toolbar);
    }

    /**
     * Returns the installed versionCode of the package, or -1 when no PackageInfo is returned or
     * any exception is thrown, such as a package that is not installed. It uses the
     * application-wide PackageManager rather than this activity's.
     */
    private int getVersionCode(final String packageName) {
        int relVerCode = -1;
        try {
            PackageInfo packageInfo = null;
            PackageManager manager = HeartyServiceApp.getDefault().getPackageManager();
            packageInfo = manager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                int versionCode = packageInfo.versionCode;
                relVerCode = versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relVerCode;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.permisson_log_entry_menu, menu);
        MenuItem logEntryMenuItem = menu.findItem(R.id.action_permisson_log_entry);
        MenuItem specialPermMenuItem = menu.findItem(R.id.action_special_access_perm);
        MenuItem permAccessLogMenuItem = menu.findItem(R.id.action_perm_access_logs);
        // With CTA v2 support the legacy log entry is hidden and the special-access and access-log
        // entries are shown; without it, the reverse.
        boolean iscta2supported = PermUtils.supportCtaV2();
        logEntryMenuItem.setVisible(!iscta2supported);
        specialPermMenuItem.setVisible(iscta2supported);
        permAccessLogMenuItem.setVisible(iscta2supported);
        
        MenuItem  actionReadClipboard=  menu.findItem(R.id.action_read_clipboard);
        MenuItem  actionGetAllPackages=  menu.findItem(R.id.action_get_all_packages);
        // These two items are hidden in every case here, whatever the CTA v2 result.
        actionReadClipboard.setVisible(false);
        actionGetAllPackages.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            // The toolbar's home/up button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_permisson_log_entry:
                intent = new Intent();
                intent.setClass(this, PermissionSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.action_special_access_perm:
                Log.i(TAG, "xxx setting action_special_access_perm start");
                // The settings screen is started by an implicit action string, so if no activity
                // on the device handles it, startActivity throws; the catch only logs, so the menu
                // tap does nothing instead of crashing.
                try {
                    startActivity(new Intent(
                            "com.android.settings.MF_SPECIAL_ACCESS_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "xxx setting action_special_access_perm ex->" + e);
                }
                Log.i(TAG, "xxx setting action_special_access_perm end");
                break;
            case R.id.action_perm_access_logs:
                intent = new Intent();
                intent.setClass(getApplicationContext(), PermissionLogsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_read_clipboard:
            	 String permName = "ZTE.permission.ZTE_READ_CLIPBOARD_PERM";
            	 String groupName = "zte.permission-group.EXTEND";
            	 startNewPermission(permName,groupName);            	
            	break;
            	
            case R.id.action_get_all_packages:
            	 String permName1 = "ZTE.permission.ZTE_GET_ALL_PACKAGES_PERM";
            	 String groupName1 = "zte.permission-group.EXTEND";
            	 startNewPermission(permName1,groupName1);            	
            	break;
            default:
                // Only unhandled ids reach the superclass; every handled case falls through to
                // return true, which marks the selection as consumed.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    private void startNewPermission( String permName ,String groupName){
    	// The permission and group names are not top-level extras: they go in a nested Bundle
    	// under the "PermForAllAppCtrl" key, so the target activity must read that bundle to get
    	// them.
    	Intent mIntent1 = new Intent("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_FOR_ALL_APPS");
		Bundle bundle = new Bundle();
		bundle.putString("permissionName", permName);
		bundle.putString("groupName", groupName);
		mIntent1.putExtra("PermForAllAppCtrl", bundle);
		startActivity(mIntent1);
    }
    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));
        cancelNotification();
    }
    
    private void cancelNotification(){
    	Log.d(TAG,"cancelNotification");
    	HSNotificationManager hsnm = HSNotificationManager.getInstance();
     	// Both the permission-manager and the sensitive-permission notification types are
     	// cancelled, so opening this screen clears either kind.
     	hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_MANAGER);
     	hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_SENSITIVE);
    }

    private void updateRefactorPackageControlFragmentUI(boolean isShowProgressDialog) {
        // Reloads the app tab; the flag argument is not read here.
        mPkgCtrlFragment.loadData();
    }
    private void updateRefactorPermissionControlFragmentUI() {
        // The permission-change call runs before the permission tab reloads, so loadData follows
        // it.
        RefactorPermissionUtils.appPermssionChanged();
        mPermCtrlFragment.loadData();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            // Both actions trigger the same refresh of both tabs. The checks are separate ifs, but
            // an intent has one action, so at most one branch runs per broadcast.
            if ("zte.intent.action.ACTION_HOOKING_FINISHED".equals(action)) {
                updateRefactorPackageControlFragmentUI(false);
                updateRefactorPermissionControlFragmentUI();
            }
            if ("com.talletia.action.PRIVACY_POLICY_CHANGED".equals(action)){
                updateRefactorPackageControlFragmentUI(false);
                updateRefactorPermissionControlFragmentUI();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void registerHookingEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zte.intent.action.ACTION_HOOKING_FINISHED");
        // The same receiver is registered twice, once per filter. Android's unregisterReceiver
        // removes every registration of a receiver, so the single call in onDestroy covers both.
        registerReceiver(mBroadcastReceiver, intentFilter);
        IntentFilter ctaintentFilter = new IntentFilter();
        ctaintentFilter.addAction("com.talletia.action.PRIVACY_POLICY_CHANGED");
        registerReceiver(mBroadcastReceiver, ctaintentFilter);
    }

    private void registerSetPermissionReceiver(IntentFilter intentFilter) {
        // The two set-permission actions are added to the caller's filter and registered only when
        // CTA v2 is supported; otherwise the filter is left untouched and nothing is registered.
        if (PermUtils.supportCtaV2()) {
            intentFilter.addAction("com.talletia.action.SET_PERMISSION_GROUP");
            intentFilter.addAction("com.talletia.action.SET_PERMISSION_ITEM");
            registerReceiver(mBroadcastReceiver,intentFilter);
        }
    }

    private void startAppPermissionGroupTask(final Intent intent) {
        if (PermUtils.supportCtaV2()) {
            // The lookup and grant writes in onPermissionChanged run on a new plain thread, off
            // the caller's thread, and only when CTA v2 is supported; nothing waits for or reports
            // the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onPermissionChanged(intent);
                }
            }).start();
        }
    }

    private void onPermissionChanged(Intent intent){
        String action = intent.getAction();
        String pkgName = intent.getStringExtra("package");
        // An intent with no or an empty "package" extra changes nothing.
        if (!TextUtils.isEmpty(pkgName)) {
            // A missing "granted" extra defaults to false, so it becomes grantType 1, a denial.
            boolean granted = intent.getBooleanExtra("granted",false);
            // 0 grants the permission, 1 denies it
            int grantType = granted ? 0 : 1;
            // The permissions info is fetched before the action is checked, so it is loaded even
            // when the action matches neither branch.
            AppPermissionsInfo appPermissionsInfo =
                    RefactorPermissionUtils.getZTEAppPermissionsInfo(HeartyServiceApp.getDefault(), pkgName);
            if (action.equals("com.talletia.action.SET_PERMISSION_GROUP")) {
                Log.d(TAG,"xxx perm receiver SET_PERMISSION_GROUP mPackageName = "+pkgName);
                String groupName = intent.getStringExtra("group");
                // Example: action SET_PERMISSION_GROUP with group "g" and granted true calls
                // setGroupGranted("g", 0); an empty group skips the change.
                if (!TextUtils.isEmpty(groupName)) {
                    appPermissionsInfo.setGroupGranted(groupName,grantType);
                }
            } else if(action.equals("com.talletia.action.SET_PERMISSION_ITEM")) {
                Log.d(TAG,"xxx perm receiver SET_PERMISSION_ITEM");
                String groupName = intent.getStringExtra("group");
                String permissionName = intent.getStringExtra("permission");
                // Both group and permission must be non-empty. For example, group "g", permission
                // "p" and granted false give setPermGranted("g", "p", 1).
                if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(permissionName)) {
                    appPermissionsInfo.setPermGranted(groupName, permissionName, grantType);
                }
            }
        }
    }
}
