/*
 * Hosts the screen of blocked calls and blocked messages. It is a two-page pager: page 0 lists
 * intercepted calls and page 1 lists intercepted messages, with a title indicator above and a
 * settings entry in the menu. onCreate checks permissions, builds both fragments and picks the
 * start page from the "target" extra. onResume closes the screen if permissions were refused;
 * otherwise it marks the visible page's records read, clears that page's notification and
 * broadcasts a refresh. Either fragment can call back through its listener so that a page re-runs
 * its onResume.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;

/**
 * Implements both fragments' update callbacks, so the calls page or the SMS page can ask the host
 * to refresh a page by position.
 */
public class ZTEInterceptActivity extends ZTEMiFavorFragmentActivity implements ZTECallsInterceptFragment.onFragment0UpdateListener,
        ZTESMSInterceptFragment.onFragment1UpdateListener{
    private static final String TAG = "ZTEInterceptActivity";

    /**
     * onResume checks these permissions again after the permission dialog and finishes the
     * activity if any of them is still missing.
     */
    private String[] permissions = {"android.permission.READ_SMS", "android.permission.CALL_PHONE",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CALL_LOG", "android.permission.READ_CALL_LOG"};

    private ViewPager mViewPager;
    private Toolbar toolbar;
    /**
     * The list order is the pager order: index 0 is the calls fragment and index 1 is the SMS
     * fragment. The title list in onCreate is added in the same order.
     */
    private ArrayList<Fragment> pagersFragment = new ArrayList<>();

    @Override
    public void onUpdateFragment0(int position) {
        onUpdateFragment(position);
    }

    @Override
    public void onUpdateFragment1(int position) {
         onUpdateFragment(position);
    }

    /**
     * Only positions 0 and 1 are accepted, matching the two fragments added in onCreate; a
     * position such as 2 or -1 is ignored rather than reaching the list. The page refreshes by
     * having its onResume called directly.
     */
    private void onUpdateFragment(int position){
        if (position >= 0 && position <= 1) {
            Fragment fragment = pagersFragment.get(position);
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkMyPermissions(permissions);
        setContentView(R.layout.settings_host_layout);
        initToolbar(getString(R.string.main_label_harass));
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // There are only two pages, so a limit of 2 keeps both fragments alive while the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(2);
        Fragment callsInterceptFragment = new ZTECallsInterceptFragment();
        pagersFragment.add(callsInterceptFragment);
        Fragment smsInterceptFragment = new ZTESMSInterceptFragment();
        pagersFragment.add(smsInterceptFragment);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.blocked_call));
        titles.add(getString(R.string.blocked_message));
        // The adapter gets the same list object that onUpdateFragment indexes, so a position means
        // the same page in both places.
        mViewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pagersFragment, titles));
        PagerSecond pageTitleIndicator = (PagerSecond) findViewById(R.id.title_view);
        pageTitleIndicator.setViewPager(mViewPager);

        View space =  findViewById(R.id.space);
        // Theme type 0 leaves the spacer's layout background as it is; any other theme type tints
        // it with the current theme color.
        if (space != null && ThemeUtils.getCurrentThemeType() != 0) {
            int color = ThemeUtils.getCurrentThemeColor();
            space.setBackgroundColor(color);
        }
        String target = getIntent().getStringExtra("target");
        Log.e(TAG, "extra-->"+target);
        // An absent or unknown target leaves the pager on its default page. The notification paths
        // pass "intercepted_phone" to open the calls page and "intercepted_msg" to open the
        // messages page.
        if(target!=null&&target.equals("intercepted_phone")){
            mViewPager.setCurrentItem(0);
        }else if(target!=null&&target.equals("intercepted_msg")){
            mViewPager.setCurrentItem(1);
        }

        Bundle bundle = new Bundle();
        bundle.putString("function_name", "blocker");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    private void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        // The framework Toolbar must be installed as the action bar so that the menu from
        // onCreateOptionsMenu appears on it.
        setActionBar(toolbar);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume____isRequestFrmPermissionDialog="+hasRequestFrmPermissionDialog
                +"___getCurrentItem="+mViewPager.getCurrentItem());
        // If any permission is still ungranted after the dialog, the activity finishes and returns
        // before touching the DAOs. Otherwise the flag is cleared so that later resumes skip this
        // check.
        if(hasRequestFrmPermissionDialog){
            if(hasUnGrantedPermissions(permissions)) {
                finish();
                return;
            }else{
                hasRequestFrmPermissionDialog = false;
            }
        }
        //if page1 is being shown, set data as readed
        if(mViewPager.getCurrentItem() == 0){
            // Only the visible page is marked read; for example, resuming on the SMS page leaves
            // call records unread and the call notification in place.
            CallLogDao.getInstance().setAllToBeRead();
            HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_INTERCEPT_PHONE);
        } else if (mViewPager.getCurrentItem() == 1) {
            DaoCreator.createSMSDao().setAllToBeRead();
            HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_INTERCEPT_MMS);
        }
        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        // Restricting the broadcast to this app's package means only a receiver inside the app
        // gets the refresh request.
        intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
        sendBroadcast(intent);


        // The default of true shows the intro screen on the first visit. The flag is set to false
        // right after the intro starts, so the intro is shown once.
        boolean isFirstEnterLog = SettingUtils.getBooleanSetting(this, "user_first_enter_intercept", true);
        if(isFirstEnterLog){
            Intent it = new Intent(this, FirstEnterInterceptActivity.class);
            startActivity(it);
            SettingUtils.putBooleanSetting(this, "user_first_enter_intercept", false);
        }
    }

    @Override
    public void doWhileAfterRequestFailure(){
        // A failed permission request closes the screen, the same outcome as refusing permissions
        // in onResume.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.model_setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Opens the blocking settings screen; this returns true so the selection is not
                // passed on to the superclass.
                Intent i = new Intent(this, ZTEInterceptSettingsFragmentActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
