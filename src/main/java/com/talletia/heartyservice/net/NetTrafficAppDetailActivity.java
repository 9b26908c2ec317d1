/*
 * Shows traffic details for one app, whose package info, time range type and SIM position arrive
 * as extras in the launching intent. The action bar takes the app's label, and a half-screen pager
 * holds two NetTrafficStatsAppDetailFragment pages: mobile data first, WLAN second. Below the
 * pager, showListView sorts the package into one of three cases. The control list is then hidden,
 * shown only after the user confirms a warning dialog, or shown at once. Each list switch reads
 * its starting state from PermissionSettingUtils or NetManagermentUtils for the package.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;
import java.util.List;

public class NetTrafficAppDetailActivity extends ZTEMiFavorFragmentActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = NetTrafficAppDetailActivity.class.getSimpleName();

    /**
     * Intent extra keys; TYPE carries one of MONTH, DAY or WEEK and falls back to MONTH when
     * absent.
     */
    public static final String APP_PKG_INFO = "packageInfo";
    public static final String TYPE = "type";
    public static final int MONTH = 0;
    public static final int DAY = 1 ;
    public static final int WEEK = 2 ;
    private ViewPagerScroll mViewPager = null;
    private NetTrafficUtils netUtils = null;
    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
    private int timeType = MONTH;
    /**
     * Read from the "simPos" extra with -2 as its default, then passed unchanged to both
     * fragments.
     */
    private int simPos = -2;
    private FrameLayout viewpagerLayout ;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_traffic_tabhost_2);
        Intent it = getIntent();
        PackageInfo pkgInfo = it.getParcelableExtra(APP_PKG_INFO);
        timeType = it.getIntExtra(TYPE, MONTH);
        simPos = it.getIntExtra("simPos", -2);
        // Starts empty so the title is an empty string, not null, when no package info was passed;
        // a null pkgInfo also makes showListView hide the control layout.
        CharSequence appName = "";
        if(pkgInfo != null){
            appName = pkgInfo.applicationInfo.loadLabel(getPackageManager());
        }
        initActionBar(appName.toString(), null);
        initView(pkgInfo);
    }

    private LinearLayout controlLayout;
    private ListView listView;

    /**
     * Must run after setContentView, because every view here is looked up in that layout, and it
     * needs controlLayout found before initControlLayout runs.
     */
    private void initView(PackageInfo pkgInfo) {
        viewpagerLayout = (FrameLayout) findViewById(R.id.viewpager_layout);
        
        // The pager frame takes half the display height, e.g. 960 px on a 1920 px display.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, getScreenHeight()/2);
        viewpagerLayout.setLayoutParams(lp);
        
        controlLayout = (LinearLayout) findViewById(R.id.net_traffic_control_layout);
        netUtils = NetTrafficUtils.getInstance(this);
        mViewPager = (ViewPagerScroll) findViewById(R.id.viewpager);
        // With only two pages, a limit of 1 keeps the other page's fragment alive while one is
        // shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setViewTouchMode(true);

        // The second argument picks the traffic kind, 1 for mobile data and 2 for WLAN; the
        // fragments are added in the same order as the titles below, so index 0 is data and index
        // 1 is WLAN.
        Fragment netStatsAppDetailFragmentData = new NetTrafficStatsAppDetailFragment(pkgInfo, 
                1,timeType,simPos);
        pagersFragment.add(netStatsAppDetailFragmentData);
        Fragment netStatsAppDetailFragmentWLAN = new NetTrafficStatsAppDetailFragment(pkgInfo,
                2,timeType,simPos);
        pagersFragment.add(netStatsAppDetailFragmentWLAN);
        
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.traffic_stats));
        titles.add(getString(R.string.wlan_traffic_stats));

        mViewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pagersFragment, titles));
        PagerSecond v = (PagerSecond)findViewById(R.id.title_view);
        v.setViewPager(mViewPager);
        v.setOnPageChangeListener(this);
        
        View view = findViewById(R.id.space);
        // The spacer is tinted with the theme color only when the current theme type is non-zero.
        if (view != null && ThemeUtils.getCurrentThemeType() != 0) {
            int color =  ThemeUtils.getCurrentThemeColor();
            view.setBackgroundColor(color);
        }
        initControlLayout(pkgInfo);
    }

    private void initControlLayout(PackageInfo pkgInfo){
        switch (showListView(pkgInfo)) {
        case CONTROL_TYPE_1:
            controlLayout.setVisibility(View.GONE);
            break;
        case CONTROL_TYPE_2:
            controlLayout.setVisibility(View.GONE);
            // 显示系统应用提示弹框
            showWarningDialog(pkgInfo);
            break;
        case CONTROL_TYPE_3:
            createNetControlListView(pkgInfo);
            break;
        default:
            break;
        }
    }

    /**
     * Results of showListView, one per branch of initControlLayout.
     */
    private static final int CONTROL_TYPE_1 = 0,//无需流量控制
            CONTROL_TYPE_2 = 1,//系统应用，选择是否流量控制
            CONTROL_TYPE_3 = 2;//普通应用，直接流量控制
    private NetTrafficTypeBaseAdapter baseAdapter;
    
    /**
     * Reached directly for ordinary apps, or from the dialog's OK button for system apps; each
     * call builds a fresh adapter and fills it again.
     */
    private void createNetControlListView(PackageInfo pkgInfo) {
        controlLayout.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        baseAdapter = new NetTrafficTypeBaseAdapter(this);
        listView.setAdapter(baseAdapter);
        createNetControlListViewData(pkgInfo);
    }

    /**
     * Only reached for CONTROL_TYPE_2, so pkgInfo is non-null here; Cancel leaves the control
     * layout hidden for the rest of this screen.
     */
    private void showWarningDialog(final PackageInfo pkgInfo) {
        PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
        String message = getResources().getString(R.string.net_traffic_control_warning_message, pkgInfo.applicationInfo.loadLabel(pm));
        new AlertDialog.Builder(this).setTitle(R.string.warning_dialog_title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichBtn) {
                        createNetControlListView(pkgInfo);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * The uid check comes first, so a system app running as uid 1000 still gets CONTROL_TYPE_1. An
     * app with uid 10123 and FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP set gets CONTROL_TYPE_2. The
     * same uid with neither flag gets CONTROL_TYPE_3.
     */
    private int showListView(PackageInfo pkgInfo) {
        if(pkgInfo == null||pkgInfo.applicationInfo.uid == -4||pkgInfo.applicationInfo.uid == -5||pkgInfo.applicationInfo.uid == 1000){
            // 特殊 uid，用户没有权限流量控制
            return CONTROL_TYPE_1;
        }else if(((pkgInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM)
                ||((pkgInfo.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)){
            // 系统应用，用户有权限流量控制
            return CONTROL_TYPE_2;
        }else{
            // 普通应用，用户有权限流量控制
            return CONTROL_TYPE_3;
        }
    }

    private void createNetControlListViewData(final PackageInfo pkgInfo){
    	// When background restriction is not supported, only the first two titles are listed and
    	// the background-data switch is left out.
    	String[] types = getResources().getStringArray(R.array.net_traffic_type);
    	String[] mCheckedTitle ;
        if(NetManagermentUtils.getInstance(this).supportAppRestrictBackground()){
        	mCheckedTitle = types ;
        }else{
        	mCheckedTitle = new String[]{types[0],types[1]};
        }

        List<NetTrafficTypeBaseAdapter.MenuItem> data = new ArrayList<NetTrafficTypeBaseAdapter.MenuItem>();
        for(String title : mCheckedTitle){
            NetTrafficTypeBaseAdapter.MenuItem item = new NetTrafficTypeBaseAdapter.MenuItem();
            item.setName(title);
            // Each item's getter is chosen by a case-insensitive match on the first three array
            // entries, so the order of net_traffic_type decides which state each switch shows.
            if(types[0].equalsIgnoreCase(title)){//移动数据
                item.setOn(getDataCheckedStates(pkgInfo));
            }else if(types[1].equalsIgnoreCase(title)){//wlan
                item.setOn(getWifiCheckedStates(pkgInfo));
            }else if(types[2].equalsIgnoreCase(title)){//后台数据
                item.setOn(getBackgroundCheckedStates(pkgInfo));
            }
            item.setPkgInfo(pkgInfo);
            data.add(item);
        }
        baseAdapter.setData(data);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The page-change callbacks only log; page state is read on demand through getCurrentPage.
     */
    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
        Log.i(TAG, "onPageScrolled position=" + position + ",offset=" + offset + ", offsetPx=" + offsetPx);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected=" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i(TAG, "onPageScrollStateChanged=" + state);
    }


    /**
     * Returns 0 for the mobile data page and 1 for the WLAN page, following the adapter order.
     */
    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rounds the same way: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3 dp.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * Height of the default display in pixels, used to size the pager frame.
     */
    public int getScreenHeight(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        return wm.getDefaultDisplay().getHeight();  
    }
    
    /**
     * A permission type of 0 turns the mobile data switch on; 1 or any other value leaves it off.
     */
    private boolean getDataCheckedStates(PackageInfo pkgInfo){
        boolean states = false;
        int type = PermissionSettingUtils.getInstance().getAppCategoryPermissionType(24, pkgInfo.packageName);
        switch (type) {
        case 0:
            states = true;
            break;
        case 1:
            states = false;
            break;

        default:
            break;
        }
        return states;
    }

    private boolean getWifiCheckedStates(PackageInfo pkgInfo){
        // Any non-zero value turns the WLAN switch on; only 0 turns it off.
        int enable = NetManagermentUtils.getInstance(this).getWifiCheckedInt(pkgInfo.packageName, 1);
        boolean states = enable==0?false:true;
        return states;
    }

    /**
     * Returns false without any lookup when background restriction is not supported.
     */
    private boolean getBackgroundCheckedStates(PackageInfo pkgInfo){
        boolean states = false ;
        
        boolean mSupportAppRestrictBackground = NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).supportAppRestrictBackground();
        if(mSupportAppRestrictBackground){
            int uid = pkgInfo.applicationInfo.uid;
            boolean mIsChecked = NetManagermentUtils.getInstance(this).getAppRestrictBackground(uid);
            // 取反
            states = !mIsChecked;
        }
        return states;
    }
}
