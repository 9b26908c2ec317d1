/*
 * Hosts a two-page swipeable screen of permission controls, one page listing apps and one listing
 * permissions, with a title strip bound to the pager. onCreate builds both fragments, picks the
 * starting page from the launching intent's extras, and registers a receiver that reloads both
 * fragments when hooking finishes or the privacy policy changes; onDestroy unregisters it. On
 * creation and on each resume it broadcasts a clean-notice action and cancels the two permission
 * notification types.
 */
package com.talletia.heartyservice.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;

public class PermissionHost extends PermissionCommonHost {
    private static final String TAG = "PermissionHost";
    /**
     * Fragments in page order: index 0 is the app list and index 1 the permission list, and the
     * setCurrentItem calls below rely on this order.
     */
    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
    private PackageControlFragment mPkgCtrlFragment;
    private PermissionControlFragment mPermCtrlFragment;
    // Reloads both fragments when hooking finishes or the privacy policy changes
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions trigger the same reload of both pages. The fragments are created in
            // onCreate before this receiver is registered, so both fields are set by the time a
            // broadcast arrives.
            if ("zte.intent.action.ACTION_HOOKING_FINISHED".equals(action)) {
                updatePackageControlFragmentUI(false);
                updatePermissionControlFragmentUI();
            }
            if ("com.talletia.action.PRIVACY_POLICY_CHANGED".equals(action)) {
                updatePackageControlFragmentUI(false);
                updatePermissionControlFragmentUI();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_tab_host);
        initActionBar(getString(R.string.main_label_permission), null);

        initCommonProgressBar();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, a limit of one keeps both fragments alive, so the receiver's
        // loadData calls reach the page that is off screen as well.
        viewPager.setOffscreenPageLimit(1);
        mPkgCtrlFragment = new PackageControlFragment();
        pagersFragment.add(mPkgCtrlFragment);
        mPermCtrlFragment = new PermissionControlFragment();
        pagersFragment.add(mPermCtrlFragment);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.tab_monitor_app));
        titles.add(getString(R.string.tab_monitor_perm));
        viewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pagersFragment, titles));

        PagerSecond pagerSecond = (PagerSecond) findViewById(R.id.title_view);
        pagerSecond.setViewPager(viewPager);
        pagerSecond.setIndicatorHeight(0);
        pagerSecond.setIndicatorColor(getColor(R.color.main_bg_color));
        // use BroadcastReceiver to receive Hooking Event
        registerHookingEventReceiver();
        // Page choice: a "tab" extra wins, with "tab_monitor_perm" giving page 1 and any other
        // non-empty value page 0. Without it, a non-empty "apkname" extra opens page 1, and no
        // extras open page 0. Example: extras holding only apkname select the permission page.
        String tab = null;
        String packageName = null;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            tab = bundle.getString("tab");
            packageName = bundle.getString("apkname");
            Log.d(TAG, "tab ="+tab+", packageName ="+packageName);
        }
        if(TextUtils.isEmpty(tab))
        {
            if( TextUtils.isEmpty(packageName)){
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        } else {
            if("tab_monitor_app".equals(tab))
            {
                viewPager.setCurrentItem(0);
            } else if("tab_monitor_perm".equals(tab)) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
        // Clears pending permission notices in two ways: by broadcast, and directly through the
        // notification manager.
        sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));
        cancelNotification();
        // print version info
        Log.i(TAG, "Android version="+Build.VERSION.SDK_INT+", apk version=" +
                getVersionCode(HeartyServiceApp.getDefault().getPackageName()) + ", securityExtentionVersion ="
                + ZTEPrivacyManagerUtils.getSecurityExtentionVersion());
    }

    /**
     * Returns the installed versionCode of the given package, or -1 if the lookup throws, so the
     * version log line still prints.
     */
    private int getVersionCode(String packageName) {
        int relVerCode = -1;
        try {
            relVerCode = HeartyServiceApp.getDefault().
                    getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relVerCode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        getMenuInflater().inflate(R.menu.permisson_log_entry_menu, aMenu);
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and the log-entry item opens PermissionSettingActivity, and both report
        // the event as handled by returning true. Other items are passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_permisson_log_entry:
                Intent intentToOperationLog = new Intent();
                intentToOperationLog.setClass(this, PermissionSettingActivity.class);
                startActivity(intentToOperationLog);
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so notices posted while it was in the background are
        // cleared too.
        sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));
        cancelNotification();
    }

    private void cancelNotification() {
        Log.d(TAG, "cancelNotification");
        HSNotificationManager hsnm = HSNotificationManager.getInstance();
        hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_MANAGER);
        hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_SENSITIVE);
    }

    /**
     * The flag is not read; the call simply reloads the fragment's data.
     */
    public void updatePackageControlFragmentUI(boolean showProgressDialog) {
        mPkgCtrlFragment.loadData();
    }

    public void updatePermissionControlFragmentUI() {
        mPermCtrlFragment.loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; the receiver refers to this activity and calls
        // into its fragments.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The same receiver is registered with two filters, one per action. A single
     * unregisterReceiver call removes all filters of that receiver, which is what onDestroy
     * depends on.
     */
    private void registerHookingEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zte.intent.action.ACTION_HOOKING_FINISHED");
        this.registerReceiver(mBroadcastReceiver, intentFilter);
        IntentFilter privacyFilter = new IntentFilter();
        privacyFilter.addAction("com.talletia.action.PRIVACY_POLICY_CHANGED");
        this.registerReceiver(mBroadcastReceiver, privacyFilter);
    }

}
