/*
 * Shows mobile-data usage for the device's SIM cards: a wave gauge with remaining, exceeded or
 * used figures and a daily bar chart for one SIM, a swipeable card pager when several SIMs are
 * ready, and a menu list that opens the plan, statistics and control screens. onCreate calls
 * setupViews once to find views, pick the layout and register mReceiver. Every onResume, every
 * MSG_REFRESH message and every correction-finished broadcast then leads to updateUI, which
 * chooses the multi-SIM, single-SIM or no-SIM layout. Usage figures are read on background threads
 * and handed back as Runnables posted to mHandler, so the views are only touched on the main
 * thread. mCurrentSim is shared by those runnables, the adjust listeners and the receiver, and its
 * CONNECTIVITY_ACTION branch can switch it to the data SIM.
 */
package com.talletia.heartyservice.net;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.icu.math.BigDecimal;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.talletia.comp.ConnectivityManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.comp.UserHandleComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.common.ui.WaveView;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;
import com.talletia.heartyservice.floater.BackgroundService;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.screenonmanager.DateValueFormatter;
import com.talletia.mifavor.utils.UIUtils;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements ListViewCallBacks so that CommonListAdapter asks updateViewInfo to build each row of
 * the menu list built in initListView.
 */
public class NetTrafficActivity extends ZTEMiFavorFragmentActivity implements
        CommonListAdapter.ListViewCallBacks {

    private static final String TAG = "NetTrafficActivity";

    /**
     * Checked in onCreate and again in adjustTraffic before a correction starts; onResume finishes
     * the activity if the user returns from the permission dialog with any of these still denied.
     */
    private String[] permissions = new String[] {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Used only by loadTrafficStatsApps to list the packages in permission category 24.
     */
    private PermissionSettingUtils mPermUtils = null;

    /**
     * The only message mHandler handles; it is sent after monitoring is switched on, after a
     * manual adjustment is saved and when a correction finishes, and each time it ends in
     * updateUI.
     */
    public static final int MSG_REFRESH = 1;

    public static final int SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR = 16;
    public static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192;

    /**
     * Wave gauge on the single-SIM card; its percent is the remaining share of the month
     * threshold, or 0 when no plan is set or the plan is exceeded.
     */
    private WaveView mWaveView = null;

    /**
     * Number part of the main figure (remaining, exceeded or used); the two-character unit split
     * off that figure goes into mMonthLeftUnit.
     */
    private TextView mMonthLeft = null;

    private TextView altogetherTextView = null;

    /**
     * Shown whenever the selected plan type has no positive threshold, and hidden again once a
     * plan or an active off-peak allowance is found.
     */
    private TextView mNoSetHint = null;

    /**
     * Title above the main figure; its text switches between month remaining, day remaining, day
     * exceeded, off-peak remaining and used-with-no-limit, depending on the plan branch taken.
     */
    private TextView mMonthRemained = null;

    private TextView mMonthExceed = null;

    private TextView mMonthLeftUnit = null;

    /**
     * Shows the total the main figure is measured against, or "?" while monitoring is off.
     */
    private TextView mMonthThreldView = null;

    private View mMonthThreldPanel = null;

    /**
     * Tagged with mCurrentSim in setupViews so mAdjustListener can read the SIM; both monitor
     * branches in setupViews and updateUI set it to GONE.
     */
    private TextView mAdjustBtn = null;

    private TextView mTodayUsedView = null;

    private TextView mWeekUsedView = null;

    private TextView mMonthUsedView = null;

    /**
     * Bottom action bar; its single item uses R.string.traffic_turn_on as its id, which is the
     * case mOnClickListener switches on.
     */
    private BottomBar mMenuBtns = null;

    private View mOpenTrafficMonitorPanel = null;
    /**
     * Holds one card page per SIM in the multi-SIM layout; its current item also chooses the SIM
     * passed to the statistics screen from the menu list.
     */
    private ViewPagerScroll mViewPager = null;
    private View mMutiSimViewContainer = null;
    private View mSigleSimViewContainer = null;
    private View noSimCardView = null;

    private TextView mCarrier = null;
    private TextView mOffPeekHint = null;
    private ImageView mCardIcon = null;
    private TextView mUsedView = null;
    /**
     * Tagged with mCurrentSim and wired to mManualAdjustListener, so tapping it opens the
     * package-type settings for that SIM.
     */
    private ImageView mManualAdjust = null;

    /**
     * Filled and sorted by loadTrafficStatsApps; onDestroy clears it and sets it to null.
     */
    public ArrayList<AppUsageItem> mlist = new ArrayList<AppUsageItem>();
    private CommonListAdapter mListAdapter;
    private NetTrafficSettingDatas mNetSettingDatas;
    private NetTrafficUtils mUtils;

    private LinearLayout singleSimTitleLayout;
    private RelativeLayout mutiSimTitleLayout;

    /**
     * Called by the base activity once the requested permissions are granted; it starts a traffic
     * correction for mCurrentSim, and mReceiver reacts to the FINISH, FAILED and PROFILE_ILLEGAL
     * correction actions.
     */
    @Override
    public void doWhileAfterRequestSuccess() {
        super.doWhileAfterRequestSuccess();
        TrafficCorrectionAPI tc = EngineInterface.getInstance()
                .getTrafficCorrection();
        tc.startCorrection(mCurrentSim, true);
    }

    /**
     * Releases the pager adapter, then empties mlist and unregisters mReceiver inside a try,
     * because the receiver may never have been registered if setupViews threw before reaching that
     * step.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPagerAdapter != null) {
            mPagerAdapter.release();
        }
        try {
            mlist.clear();
            mlist = null;
            HeartyServiceApp.getDefault().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // ignore : do not throw exception when onDestroy
        }
    }

    /**
     * Looks up every view, decides which of the multi-SIM, single-SIM or no-SIM containers is
     * visible, wires the listeners and registers mReceiver. All of it runs in one try, so an
     * exception part way leaves the later views unset and the receiver unregistered. It must run
     * after setContentView, because every lookup uses findViewById.
     */
    private void setupViews() {

        try {
            Log.i(TAG, "myUserId=" + UserHandleComp.myUserId());

            // The helpers are fetched first because initListView and the monitor check further
            // down read mNetSettingDatas.
            mUtils = NetTrafficUtils.getInstance(this);
            mNetSettingDatas = NetTrafficSettingDatas.getInstance(this);
            mPermUtils = PermissionSettingUtils.getInstance();
            mMutiSimViewContainer = findViewById(R.id.muti_sim_view_container);
            mSigleSimViewContainer = findViewById(R.id.sigle_sim_view_container);
            noSimCardView = findViewById(R.id.no_sim_card_layout);

            singleSimTitleLayout = (LinearLayout) findViewById(R.id.single_sim_title_layout);
            mutiSimTitleLayout = (RelativeLayout) findViewById(R.id.multi_sim_title_layout);
            // The pager layout is used only when the device has several SIMs and all of them are
            // ready; otherwise the single-SIM card is shown when any SIM is ready, else the no-SIM
            // panel.
            if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                // A non-zero theme type paints the container with the theme colour; with type 0
                // the layout's own background stays.
                if (ThemeUtils.getCurrentThemeType()!=0)
                    mMutiSimViewContainer.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
                mMutiSimViewContainer.setVisibility(View.VISIBLE);
                mSigleSimViewContainer.setVisibility(View.GONE);
                noSimCardView.setVisibility(View.GONE);

            } else {
                boolean simReady = SimManager.getInstance().hasSimReady();
                if (simReady) {
                    if (ThemeUtils.getCurrentThemeType()!=0)
                        mSigleSimViewContainer.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
                    mSigleSimViewContainer.setVisibility(View.VISIBLE);
                    mMutiSimViewContainer.setVisibility(View.GONE);
                    noSimCardView.setVisibility(View.GONE);

                    singleSimTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    mSigleSimViewContainer.setVisibility(View.GONE);
                    mMutiSimViewContainer.setVisibility(View.GONE);
                    noSimCardView.setVisibility(View.VISIBLE);
                    singleSimTitleLayout.setVisibility(View.GONE);
                }
            }

            mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
            if (mMenuBtns != null) {
                mMenuBtns.setBtnOnClickListener(mOnClickListener);
                // Registers the turn-on button with the string resource id as its item id, which
                // is why mOnClickListener compares the clicked view's id against
                // R.string.traffic_turn_on.
                mMenuBtns.addItem(R.string.traffic_turn_on, getString(R.string.traffic_turn_on), 0, 0, 1);
                mMenuBtns.refresh();
            }

            // The adapter gets the same adjust listeners as the single-SIM views, so card pages
            // and the single card start corrections and open settings through the same code.
            mPagerAdapter = new NetTrafficCardViewPagerAdapter(
                    NetTrafficActivity.this, mAdjustListener,
                    mManualAdjustListener);
            mViewPager = (ViewPagerScroll) findViewById(R.id.viewpager_net);
            // With an offscreen limit of 1 the neighbouring page stays built, so in a two-SIM
            // layout both card pages remain alive while the user swipes.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setViewTouchMode(true);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.addOnPageChangeListener(onPageChangeListener);

            // mCurrentSim stays -1 on a device that is not multi-SIM; on a multi-SIM device it
            // follows the data SIM.
            if (SimManager.getInstance().isMultiSim()) {
                Log.i(TAG, "isMultiSim");
                mCurrentSim = SimManager.getInstance().getDataSim();
            }
            Log.i(TAG, "mCurrentSim=" + mCurrentSim);

            mManualAdjust = (ImageView) findViewById(R.id.manual_adjust);
            mManualAdjust.setOnClickListener(mManualAdjustListener);
            // The tag freezes the SIM index known at setup; the listener reads this tag first and
            // only falls back to mCurrentSim when no Integer tag is present.
            mManualAdjust.setTag(new Integer(mCurrentSim));

            mOffPeekHint = (TextView) findViewById(R.id.off_peek_hint);
            mCarrier = (TextView) findViewById(R.id.carrier);
            mCardIcon = (ImageView) findViewById(R.id.card_icon);
            mUsedView = (TextView) findViewById(R.id.used);

            mOpenTrafficMonitorPanel = findViewById(R.id.open_traffic_monitor_panel);
            mWaveView = (WaveView) findViewById(R.id.wave);
            // Theme type 0 uses the default wave colours, any other type the alternate pair; top
            // and bottom colours are set separately.
            if (ThemeUtils.getCurrentThemeType()==0) {
                mWaveView.setWaveColorTop(getResources().getColor(
                        R.color.wave_default_color1));
                mWaveView.setWaveColorBottom(getResources().getColor(
                        R.color.wave_default_color2));
            } else {
                mWaveView.setWaveColorTop(getResources().getColor(
                        R.color.wave_color1));
                mWaveView.setWaveColorBottom(getResources().getColor(
                        R.color.wave_color2));
            }
            mWaveView.setClip(false);

            mMonthLeft = (TextView) findViewById(R.id.net_traffic_month_remained);
            altogetherTextView = (TextView) findViewById(R.id.altogether_text);
            mMonthLeftUnit = (TextView) findViewById(R.id.net_traffic_unit);
            mNoSetHint = (TextView) findViewById(R.id.traffic_no_set_hint);
            mMonthRemained = (TextView) findViewById(R.id.net_traffic_month_remained_title);
            mMonthExceed = (TextView) findViewById(R.id.traffic_stats_exceed_title);
            mMonthThreldView = (TextView) findViewById(R.id.altogether);
            mMonthThreldPanel = findViewById(R.id.altogether_panel);
            mAdjustBtn = (TextView) findViewById(R.id.net_traffic_adjust);
            mAdjustBtn.setOnClickListener(mAdjustListener);
            mAdjustBtn.setTag(new Integer(mCurrentSim));
            mTodayUsedView = (TextView) findViewById(R.id.net_traffic_today_used);
            mWeekUsedView = (TextView) findViewById(R.id.net_traffic_week_used);
            mMonthUsedView = (TextView) findViewById(R.id.net_traffic_month_used);
            // The figures stay invisible and the no-plan hint stays visible until
            // updateUiForPackageType or ThresholdHandleRunnable fills in real numbers.
            mMonthLeft.setVisibility(View.INVISIBLE);
            mMonthLeftUnit.setVisibility(View.INVISIBLE);
            mMonthRemained.setVisibility(View.INVISIBLE);
            mMonthExceed.setVisibility(View.INVISIBLE);
            altogetherTextView.setVisibility(View.INVISIBLE);
            mMonthThreldView.setVisibility(View.INVISIBLE);

            mNoSetHint.setVisibility(View.VISIBLE);
            // The "..." placeholders stay until a background read posts the real today, week and
            // month usage.
            mTodayUsedView.setText("...");
            mMonthUsedView.setText("...");
            mWeekUsedView.setText("...");

            // initListView must run before the monitor check below, because that check changes
            // mListView's visibility.
            initListView();
            // With monitoring on, the menu list is shown and the turn-on panel hidden; with
            // monitoring off it is the other way round, so the user first sees the turn-on button.
            if (mNetSettingDatas.getTrafficMonitor()) {
                mListView.setVisibility(View.VISIBLE);
                mOpenTrafficMonitorPanel.setVisibility(View.GONE);
                mAdjustBtn.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.GONE);
                mOpenTrafficMonitorPanel.setVisibility(View.VISIBLE);
                mAdjustBtn.setVisibility(View.GONE);
            }
            // Runs after the pager adapter is attached, because the multi-SIM branch reads
            // mViewPager's current item to colour the carrier labels.
            initSimTitleLayout();

            // One receiver handles three correction outcomes plus connectivity changes; see
            // mReceiver for what each action triggers.
            IntentFilter filter = new IntentFilter(
                    "com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH");
            filter.addAction("com.talletia.heartyservice.TRAFFIC_CORRECTION_FAILED");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.talletia.heartyservice.TRAFFIC_CORRECTION_PROFILE_ILLEGAL");
            // The receiver is registered on the application context with a permission, so only
            // broadcasters holding that permission reach it; onDestroy unregisters it from the
            // same context.
            HeartyServiceApp.getDefault().registerReceiver(mReceiver, filter,
                    "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Fills the title area above the cards: two carrier labels with a sliding cursor in the
     * multi-SIM layout, or one carrier label otherwise. In the multi-SIM case the label of the
     * page currently shown is coloured blue and the other one dark.
     */
    private void initSimTitleLayout() {
        if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
            singleSimTitleLayout.setVisibility(View.GONE);
            mutiSimTitleLayout.setVisibility(View.VISIBLE);
            TextView singleCard1Carrier = (TextView) findViewById(R.id.viewpager_card1_carrier);
            // Slot indexes 0 and 1 are read directly, so the multi-SIM title always shows exactly
            // two cards.
            String carrierNameForCard1 = NetTrafficUtils.getCarrierName(0);
            singleCard1Carrier.setText(getString(R.string.net_traffic_activity_simcard1) + carrierNameForCard1);
            TextView singleCard2Carrier = (TextView) findViewById(R.id.viewpager_card2_carrier);
            String carrierNameForCard2 = NetTrafficUtils.getCarrierName(1);
            singleCard2Carrier.setText(getString(R.string.net_traffic_activity_simcard2) + carrierNameForCard2);

            initCursorView();
            LinearLayout sim1Btn = (LinearLayout) findViewById(R.id.sim1_btn);
            LinearLayout sim2Btn = (LinearLayout) findViewById(R.id.sim2_btn);
            int curItem = mViewPager.getCurrentItem();
            if (curItem == 0) {
                singleCard1Carrier.setTextColor(getColor(R.color.blue_background_color));
                singleCard2Carrier.setTextColor(getColor(R.color.black_85));
            } else {
                singleCard1Carrier.setTextColor(getColor(R.color.black_85));
                singleCard2Carrier.setTextColor(getColor(R.color.blue_background_color));
            }

            // Each button moves the pager, slides the cursor and swaps the label colours itself;
            // onPageSelected repeats the same steps when the user swipes instead of tapping.
            sim1Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(0);
                    cursorViewToPos(0);
                    singleCard1Carrier.setTextColor(getColor(R.color.blue_background_color));
                    singleCard2Carrier.setTextColor(getColor(R.color.black_85));
                }
            });
            sim2Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(1);
                    cursorViewToPos(1);
                    singleCard1Carrier.setTextColor(getColor(R.color.black_85));
                    singleCard2Carrier.setTextColor(getColor(R.color.blue_background_color));
                }
            });
        } else {
            singleSimTitleLayout.setVisibility(View.VISIBLE);
            mutiSimTitleLayout.setVisibility(View.GONE);
            TextView singleCarrier = (TextView) findViewById(R.id.single_carrier);
            // Both branches set the same blue colour, so the single label looks the same for
            // either SIM index.
            if (mCurrentSim == 0) {
                singleCarrier
                        .setTextColor(getColor(R.color.blue_background_color));
            } else {
                singleCarrier
                        .setTextColor(getColor(R.color.blue_background_color));
            }
            // The name shown is for mCurrentSim, which is -1 on a device that is not multi-SIM.
            String carrierName = NetTrafficUtils.getCarrierName(mCurrentSim);
            singleCarrier.setText(carrierName);
        }
    }
    /**
     * Posting the work defers it until the title layout has been measured, so getWidth returns the
     * real width instead of 0.
     */
    private void initCursorView() {
        mutiSimTitleLayout.post(new Runnable() { // relativeLayout 渲染完成后更新 cursorView 大小
            @Override
            public void run() {
                int layoutWidth = mutiSimTitleLayout.getWidth();
                View cursorView = findViewById(R.id.cursor_view);
                ViewGroup.LayoutParams params = cursorView.getLayoutParams(); //获取到装载cursorView的布局的LayoutParams
                // The cursor covers half the title width, one half per SIM tab; the new width is
                // written into the cursor's LayoutParams object.
                params.width = layoutWidth / 2;
                // The cursor background is set here, after the layout pass, together with the
                // width.
                cursorView.setBackground(getDrawable(R.drawable.net_activity_multi_simcard_bg_shape));
            }
        });
    }
    /**
     * Slides the cursor between the two tab positions. Offsets are relative to the cursor's own
     * width, and the cursor is half the title width, so an offset of 1 moves it exactly one tab to
     * the right.
     */
    private void cursorViewToPos(int position) {
        View cursorView = findViewById(R.id.cursor_view);
        float fromXValue = 0 , toXValue = 1;
        // Moving to position 1 animates from offset 0 to 1; any other position animates from 1
        // back to 0, so the call assumes the cursor currently sits on the other tab.
        if (position == 1) {
            fromXValue = 0 ;
            toXValue = 1;
        } else {
            fromXValue = 1 ;
            toXValue = 0;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,fromXValue,Animation.RELATIVE_TO_SELF,toXValue,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        translateAnimation .setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation .setDuration(300);
        // fillAfter keeps the cursor drawn at the end offset once the 300 ms animation finishes;
        // without it the cursor would jump back to the left tab.
        translateAnimation.setFillAfter(true);
        cursorView.startAnimation(translateAnimation);
    }

    /**
     * Starts an online correction for the SIM stored in the clicked view's Integer tag, or for
     * mCurrentSim when the view has no such tag.
     */
    View.OnClickListener mAdjustListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            int sim = mCurrentSim;
            if (tag != null && tag instanceof Integer) {
                sim = ((Integer) tag).intValue();
            }
            adjustTraffic(sim);
        }
    };

    /**
     * Opens the package-type settings screen. The SIM index comes from the view tag in the same
     * way as mAdjustListener, but it is only sent along when all SIMs are ready.
     */
    View.OnClickListener mManualAdjustListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            int simtemp = mCurrentSim;
            if (tag != null && tag instanceof Integer) {
                simtemp = ((Integer) tag).intValue();
            }
            Intent intent = new Intent(NetTrafficActivity.this,
                    NetTrafficPackagesTypeSettingActivity.class);
            // In the multi-SIM case the extras carry display type 2 and the chosen SIM; otherwise
            // the activity is started with no extras.
            if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                Bundle bundle = new Bundle();
                if (bundle != null) {
                    bundle.putInt("net_setting_display_type",
                            2);
                    bundle.putInt("current_sim", simtemp);
                    intent.putExtras(bundle);
                }
            }
            startActivity(intent);
        }
    };

    /**
     * Handles the bottom bar; its only case is the turn-on item whose id is
     * R.string.traffic_turn_on.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.string.traffic_turn_on:
                    // Turns monitoring on first, so that the refresh sent below finds it enabled
                    // and shows the menu list with real figures instead of "?".
                    mNetSettingDatas.setTrafficMonitor(true);
                    // Only when PortFunction reports that project, and only if the floater option
                    // is enabled, is BackgroundService started together with monitoring.
                    if (PortFunction.isP845A02Project()) {
                        boolean floaterOpen = mNetSettingDatas.getFloaterOpen();
                        if (floaterOpen) {
                            startService(new Intent(NetTrafficActivity.this, BackgroundService.class));
                        }
                    }
                    mHandler.sendEmptyMessage(MSG_REFRESH);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Colours the action bar and status bar for the current theme before setContentView, builds
     * the views, and sends a usage event for this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission check runs before any view is built; its result comes back through
        // doWhileAfterRequestSuccess or doWhileAfterRequestFailure.
        checkMyPermissions(permissions);
        // Theme type 0 uses the theme colour behind dark text and dark status icons; any other
        // theme uses white text, a white up indicator and light status icons.
        if(ThemeUtils.getCurrentThemeType() == 0 ) {
            int textColor = this.getResources().getColor(R.color.black_90);
            Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT + ", textColor=" + textColor);
            int themeColor = ThemeUtils.getCurrentThemeColor();
            setActionBarContentColor(themeColor, textColor);
            setDarkStatusIcon(true);
        } else {
            int color = this.getResources().getColor(R.color.white);
            setActionBarContentColor(color,color);
            setDarkStatusIcon(false);
            UIUtils.setHomeAsUpIndicatorColor(getActionBar(), color);
            UIUtils.setTitleTextColor(this, color);
        }

        setIndicatorColorChange(0);
        // setContentView must come before setupViews, whose findViewById calls would otherwise all
        // return null.
        setContentView(R.layout.net_traffic_layout);
        initActionBar(this.getString(R.string.net_traffic_label), null);
        setupViews();
        // Sends the SE_main_function event with the function name and path values shown as its
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "flow");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }
    /**
     * On non-default themes the menu icons are tinted white to match the white action-bar text set
     * in onCreate.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(ThemeUtils.getCurrentThemeType() != 0 ) {
            UIUtils.setMenuIconColor(this, menu, getColor(R.color.white));
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * When the user comes back from the permission dialog, any permission still denied ends the
     * activity; otherwise the flag is cleared and the figures are refreshed through updateUI.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        if(hasRequestFrmPermissionDialog) {
            if(hasUnGrantedPermissions(permissions)) {
                finish();
                return;
            } else {
                hasRequestFrmPermissionDialog = false;
            }
        }
        updateUI();
    }
    /**
     * Denying the requested permissions closes the screen.
     */
    @Override
    public void doWhileAfterRequestFailure() {
        finish();
    }

    @Override
    public boolean enableControl() {
        return false;
    }


    /**
     * Only the first flag is used, in setDarkStatusIcon, so that the window draws its own
     * system-bar backgrounds.
     */
    private static final int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;
    private static final int FLAG_TRANSLUCENT_STATUS = 0x04000000;
    private static final int FLAG_TRANSLUCENT_NAVIGATION = 0x08000000;

    /**
     * Sets the light-status-bar flag (dark icons) only when dark icons are requested and the
     * system is not in dark mode; otherwise it clears that flag. The light navigation bar,
     * fullscreen layout and stable layout flags are added in either case.
     */
    private void setDarkStatusIcon(boolean bDark) { // 状态栏字体颜色变暗
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (bDark && !SysInfo.isDarkMode()) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(vis);
            decorView.invalidate();
        }
        // Added even when the decor view is null, so the window still draws the system-bar
        // backgrounds.
        getWindow().addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
        /**
         * Runs on the thread pool while an off-peak allowance is active: it reads today, month and
         * week usage, the off-peak threshold and the off-peak usage for mCurrentSim, then posts a
         * ThresholdHandleRunnable to the main thread.
         */
        private Runnable inOffPeekRunnable = new Runnable() {
            @Override
            public void run() {
                double todayUsed = mUtils.getTrafficTodayUsed(mCurrentSim);
                double monthUsed = mUtils.getTrafficMonthUsed(mCurrentSim);
                Log.e(TAG, "mMonthUsedStats=" + monthUsed);
                // A negative month total is clamped to 0 before display; today and week usage are
                // passed on unchanged.
                if (monthUsed < 0) {
                    monthUsed = 0;
                }
                double weekUsed = mUtils.getTrafficWeekUsed(mCurrentSim);
                double offPeekDataThreshold = mNetSettingDatas
                        .getOffPeekDataThreshold(mCurrentSim);
                double offPeek = mUtils.getTrafficMonthOffPeekHoursUsed(mCurrentSim);
                // The view work is posted to mHandler because this runnable runs off the main
                // thread; the SIM index is captured now, while the values are read.
                mHandler.post(new ThresholdHandleRunnable(monthUsed, weekUsed, todayUsed,
                        offPeekDataThreshold, offPeek, mCurrentSim));
            }
        };
     /**
      * Used outside an active off-peak window: it reads the three usage totals off the main thread
      * and posts UpdateUiForPackageTypeRunnable, which reads mCurrentSim again when it runs.
      */
     private Runnable offPeekRunnable = new Runnable(){
           @Override
           public void run() {
                double todayUsed = mUtils.getTrafficTodayUsed(mCurrentSim);
                double monthUsed = mUtils.getTrafficMonthUsed(mCurrentSim);
                Log.e(TAG, "mMonthUsedStats=" + monthUsed);
                if (monthUsed < 0) {
                    monthUsed = 0;
                }
                double weekUsed = mUtils.getTrafficWeekUsed(mCurrentSim);
                mHandler.post(new UpdateUiForPackageTypeRunnable(todayUsed,monthUsed,weekUsed));
       }
     };

    /**
     * Created on the main thread while the activity is constructed, so it runs messages and posted
     * runnables on the main looper; all background results come back through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                updateUI();
                break;
            }
        }

    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.net_traffic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The settings item starts the traffic settings screen through an action string; every other
     * item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int index = item.getItemId();
        boolean handled = true;
        if (index == R.id.action_settings) {
            Intent intent = new Intent(
                    "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_SETTING");
            startActivity(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Central refresh: it syncs the monitor-dependent list panel, refreshes the stats source, then
     * shows the multi-SIM pager (delegating to the adapter), the single-SIM card, or the no-SIM
     * panel. Exceptions are caught so a refresh failure never reaches the caller.
     */
    public void updateUI() {
        try {
            Log.i(TAG, "updateUI");

            if (mNetSettingDatas.getTrafficMonitor()) {
                mListView.setVisibility(View.VISIBLE);
                mOpenTrafficMonitorPanel.setVisibility(View.GONE);
                mAdjustBtn.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.GONE);
                mOpenTrafficMonitorPanel.setVisibility(View.VISIBLE);
                mAdjustBtn.setVisibility(View.GONE);
            }

            // mUtils is set in setupViews; if that failed early, the panels above are still
            // updated but no stats are read.
            if (mUtils == null) {
                Log.i(TAG, "updateUI  mUtils == null, return");
                return;
            } else {
                // The stats are refreshed before any view reads usage, so the adapter and the
                // background runnables see current totals.
                mUtils.refreshNetStats();
            }

            if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                if (ThemeUtils.getCurrentThemeType()!=0)
                    mMutiSimViewContainer.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
                mMutiSimViewContainer.setVisibility(View.VISIBLE);
                mSigleSimViewContainer.setVisibility(View.GONE);
                noSimCardView.setVisibility(View.GONE);
                // In the multi-SIM layout each card page fills its own figures; the single-SIM
                // views are left as they are.
                mPagerAdapter.updateUI();
            } else {
                boolean simReady = SimManager.getInstance().hasSimReady();
                if (simReady) {
                    if (ThemeUtils.getCurrentThemeType()!=0)
                        mSigleSimViewContainer.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
                    mSigleSimViewContainer.setVisibility(View.VISIBLE);
                    mMutiSimViewContainer.setVisibility(View.GONE);
                    noSimCardView.setVisibility(View.GONE);
                    singleSimTitleLayout.setVisibility(View.VISIBLE);

                    // Single-SIM path: updateSingleSimView starts the background reads and the
                    // chart load.
                    updateSingleSimView();// 单卡显示
                } else {
                    // SIM卡未准备好
                    mSigleSimViewContainer.setVisibility(View.GONE);
                    mMutiSimViewContainer.setVisibility(View.GONE);
                    noSimCardView.setVisibility(View.VISIBLE);
                    singleSimTitleLayout.setVisibility(View.GONE);
                    // With no SIM ready nothing else is refreshed and the no-SIM panel is the only
                    // visible container.
                    return;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Refreshes the single-SIM card: the no-plan hint, the choice between the off-peak and normal
     * usage path, the carrier name and card icon, and the daily bar chart. The usage figures
     * themselves arrive later through the posted runnables.
     */
    private void updateSingleSimView() {
        Calendar cale = null;
        // Finds the number of days in the current month by moving one month forward, setting day 1
        // and stepping back one day: from the 10th of a 30-day month this lands on day 30. The
        // result is only logged.
        cale = Calendar.getInstance();
        int today = cale.get(Calendar.DAY_OF_MONTH);
        cale.add(Calendar.MONTH, 1);
        cale.set(Calendar.DAY_OF_MONTH, 1);
        cale.add(Calendar.DAY_OF_MONTH, -1);
        int daysOfMonth = cale.get(Calendar.DAY_OF_MONTH);

        Log.e(TAG, "updateSigleSimView___today=" + today+"___daysOfMonth=" + daysOfMonth);

        int selectPackageType = mNetSettingDatas.getPackageType(mCurrentSim);
        // Without a positive threshold for the chosen plan type, the hint is shown and the wave
        // drops to 0.
        boolean hasSetNetPackage = hasSetNetPackage(selectPackageType, mCurrentSim);
        if (!hasSetNetPackage) { // 套餐未设置时显示提示
            mNoSetHint.setVisibility(View.VISIBLE);
            mWaveView.setPercent(0);
        } else {
            mNoSetHint.setVisibility(View.GONE);
        }

        boolean isInOffPeekTime = NetTrafficUtils.isInOffPeekTime(mCurrentSim);
        boolean offPeekDataIsOpen = mNetSettingDatas.getOffPeekDataIsOpen(mCurrentSim);
        // Only when the clock is inside this SIM's off-peak window and the off-peak allowance is
        // enabled does the off-peak path run; it hides the no-plan hint because
        // ThresholdHandleRunnable shows off-peak figures instead.
        if (isInOffPeekTime && offPeekDataIsOpen) {
            mNoSetHint.setVisibility(View.GONE);
            ThreadPoolUtil.getInstance().executeRunnable(inOffPeekRunnable);
        } else {
            mOffPeekHint.setVisibility(View.GONE);
            ThreadPoolUtil.getInstance().executeRunnable(offPeekRunnable);
        }

        // 更新卡1 卡2 运营商名字
        String carrierName = NetTrafficUtils.getCarrierName(mCurrentSim);
        mCarrier.setText(carrierName);

        // 更新卡1 卡2 图标
        if (SimManager.getInstance().isMultiSim()
                && SimManager.getInstance().hasSimReady()) {
            // The card icon is shown only on a multi-SIM device with a ready SIM, using the card1
            // drawable for index 0 and card2 for any other index, tinted grey for the current
            // theme; otherwise the icon is hidden.
            int grayColor ;
          if (mCurrentSim == 0) {
                mCardIcon.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.card1));
            }else {
                mCardIcon.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.card2));
            }
            if (ThemeUtils.getCurrentThemeType()==0) {
                grayColor = getResources().getColor(R.color.black_70);
            } else {
                grayColor = getResources().getColor(R.color.white70);
            }
            mCardIcon.setBackgroundTintList(ColorStateList.valueOf(grayColor));
        } else {
            mCardIcon.setVisibility(View.GONE);
        }

        // 单卡未准备好时，显示无SIM卡
        if (!SimManager.getInstance().hasSimReady()) {
            // Overrides the status label when no SIM is ready; the runnables set it to in-use or
            // closed once they run.
            mUsedView.setText(R.string.no_sim_card);
        }
        // The chart first gets an empty data set from initBarChart, then getNetMap replaces it
        // asynchronously with this month's per-day values for mCurrentSim.
        BarChart netBarChart = (BarChart) this.findViewById(R.id.net_barchart);
        initBarChart(netBarChart);
        getNetMap(netBarChart, mCurrentSim);
    }

    /**
     * Reports whether the plan type has a positive threshold. Type 0 reads the daily allowance for
     * the SIM's package card type, type 1 the month threshold, and type 2 counts as set without
     * any threshold. Any other type leaves the threshold at 0 and returns false, as does a
     * threshold of exactly 0 or below.
     */
    private boolean hasSetNetPackage(int selectPackageType, int mCurrentSim) {
        boolean hasSettedNetPackage = true;
        double threshold = 0;
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas
                .getInstance(this);
        switch (selectPackageType) {
        case 0: {

            int selectPackageCardType = netSettingDatas
                    .getPackageCardType(mCurrentSim);
            threshold = netSettingDatas.getDailyTrafficNet(mCurrentSim,
                    selectPackageCardType);
            break;
        }
        case 1: {
            threshold = netSettingDatas.getMonthThreshold(mCurrentSim);
            break;
        }
        case 2: {
            return hasSettedNetPackage;
        }
        default:
            break;
        }

        if (threshold > 0) {
            hasSettedNetPackage = true;
        } else {
            hasSettedNetPackage = false;
        }

        return hasSettedNetPackage;
    }

    /**
     * Fills the main figure, title, total and unit for one SIM from the given usage and its plan
     * type, then writes today, week and month usage. With monitoring off, every figure becomes "?"
     * while the titles stay. Each figure string is split so that its last two characters become
     * the unit, which requires strings of at least two characters.
     */
    private void updateUiForPackageType(double mTodayUsedStats,
            double mMonthUsedStats, double weekUsed, int position) {
        mMonthLeftUnit.setVisibility(View.VISIBLE);
        altogetherTextView.setVisibility(View.VISIBLE);
        mMonthLeft.setVisibility(View.VISIBLE);
        mMonthRemained.setVisibility(View.VISIBLE);
        mMonthExceed.setVisibility(View.VISIBLE);
        mMonthThreldView.setVisibility(View.VISIBLE);
        NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas
                .getInstance(this);
        // The plan type decides the branch: 0 daily allowance, 1 monthly threshold, 2 unlimited;
        // any other value skips straight to the usage lines at the end.
        int selectPackageType = mNetSettingDatas.getPackageType(position);

        boolean hasSettedNetPackage = hasSetNetPackage(selectPackageType,
                position);
        String text = null;
        switch (selectPackageType) {
        case 0: {

            int selectPackageCardType = mNetSettingDatas
                    .getPackageCardType(position);
            double dayThreshold = mNetSettingDatas
                    .getDailyTrafficNet(position, selectPackageCardType);
            if (dayThreshold > 0) {
                // The month allowance for a daily plan is its own month total plus the daily
                // refuelling bag, for example 1000 plus 200 gives 1200.
                double monthThreshold = mNetSettingDatas.getDailyMonthTrafficNet(
                        position);
                double refuelingFlow = mNetSettingDatas
                        .getDailyRefuelingBag(position);
                monthThreshold += refuelingFlow;
                // Once month usage passes that allowance, the card switches to a day view:
                // remaining or exceeded against the daily threshold instead of the month.
                if (mMonthUsedStats > monthThreshold) {
                    double dayUsed = 0;
                    BigDecimal todayUsedDouble = new BigDecimal(mTodayUsedStats);
                    BigDecimal monthUsedDouble = new BigDecimal(mMonthUsedStats);
                    // When today's usage equals the month total, all usage happened today, so only
                    // the part above the month allowance counts: month allowance 1000 and 1100
                    // used today give 100. Otherwise today's usage is used as-is when the month
                    // total is larger; if neither case holds the day usage stays 0.
                    if (todayUsedDouble.compareTo(monthUsedDouble) == 0) {
                        dayUsed = mMonthUsedStats - monthThreshold;
                    } else if (mMonthUsedStats > mTodayUsedStats) {
                        dayUsed = mTodayUsedStats;
                    }
                    // With a daily threshold of 50, a day usage of 100 shows the day-exceed title
                    // with 50, and a day usage of 30 shows the day-remaining title with 20.
                    if (dayUsed > dayThreshold) {
                        mMonthRemained.setText(getString(
                                R.string.daily_traffic_stats_day_exceed_text));
                        text = mUtils
                                .getTrafficDisplayString(dayUsed - dayThreshold);

                    } else {
                        mMonthRemained.setText(getString(
                                R.string.daily_net_traffic_day_remained));
                        text = mUtils
                                .getTrafficDisplayString(dayThreshold - dayUsed);
                    }
                    if (mNetSettingDatas.getTrafficMonitor()) {
                        mMonthLeft.setText(
                                text.substring(0, text.length() - 2));
                        mMonthThreldView.setText(mUtils
                                .getTrafficDisplayString(dayThreshold) + " ");
                    } else {
                        mMonthLeft.setText("?");
                        mMonthThreldView.setText("?");
                    }
                    // The unit is set even when monitoring is off, so "?" appears next to the unit
                    // taken from the computed text.
                    mMonthLeftUnit.setText(text.substring(text.length() - 2));

                    altogetherTextView.setText(getString(R.string.daily_net_traffic_day_altogether));
                    mMonthExceed.setVisibility(View.GONE);
                    break;
                }
                // Still within the month allowance: the remaining month amount is shown, for
                // example allowance 1200 and 900 used leaves 300.
                altogetherTextView.setText(getString(R.string.daily_net_traffic_month_altogether));
                mMonthRemained.setText(getString(R.string.daily_net_traffic_month_remained));
                text = mUtils.getTrafficDisplayString(monthThreshold - mMonthUsedStats);
                if (mNetSettingDatas.getTrafficMonitor()) {
                    mMonthLeft.setText(text.substring(0, text.length() - 2));
                    mMonthThreldView.setText(mUtils.
                            getTrafficDisplayString(monthThreshold) + " ");
                } else {
                    mMonthLeft.setText("?");
                    mMonthThreldView.setText("?");
                }
                mMonthLeftUnit.setText(text.substring(text.length() - 2));
                mMonthExceed.setVisibility(View.GONE);
                break;
            }

            // 未设置日套餐时隐藏余量显示
            mMonthLeft.setVisibility(View.GONE);
            // A daily plan with no positive daily threshold hides every figure and shows the
            // no-plan hint instead.
            mMonthLeftUnit.setVisibility(View.GONE);
            mMonthRemained.setVisibility(View.GONE);
            mMonthExceed.setVisibility(View.GONE);
            altogetherTextView.setVisibility(View.GONE);
            mMonthThreldView.setVisibility(View.GONE);
            mNoSetHint.setVisibility(View.VISIBLE);
            break;

        }
        case 1: {
            // The month total is the stored threshold plus the monthly refuelling bag.
            long monthThreshold = mUtils.getTrafficMonthThreshold(position);
            double refuelingBag = mNetSettingDatas.getMonthRefuelingBag(position);
            // Casting to long drops any fraction of the refuelling bag, so 1000 plus 0.7 stays
            // 1000.
            monthThreshold = (long) (monthThreshold + refuelingBag);
            if (mNetSettingDatas.getTrafficMonitor()) {
                mMonthThreldView.setText(mUtils
                        .getTrafficDisplayString(monthThreshold) + " ");
            } else {
                mMonthThreldView.setText("?");
            }

            if (hasSettedNetPackage) {
                double mMonthLeftStats = 0.0;
                double wv = 0;
                // Under the threshold the remaining amount and its share feed the wave: threshold
                // 1000 and 250 used give 750 left and 0.75. At or over the threshold the overage
                // is shown instead (1200 used gives 200) and the wave stays at 0.
                if (monthThreshold > mMonthUsedStats) {
                    mMonthLeftStats = monthThreshold - mMonthUsedStats;
                    wv = mMonthLeftStats / monthThreshold;
                } else {
                    mMonthLeftStats = mMonthUsedStats - monthThreshold;
                }

                String trafficDisplayString = mUtils
                        .getTrafficDisplayString(mMonthLeftStats);
                if (mNetSettingDatas.getTrafficMonitor()) {
                    mMonthLeft.setText(trafficDisplayString.substring(0,
                            trafficDisplayString.length() - 2));
                    // The remaining or exceeded title is chosen by the same threshold comparison
                    // as the figure above, so the number and its label always agree.
                    mWaveView.setPercent((float) wv);
                    if (monthThreshold > mMonthUsedStats) {
                        mMonthRemained.setVisibility(View.VISIBLE);
                        mMonthExceed.setVisibility(View.GONE);
                    } else {
                        mMonthRemained.setVisibility(View.GONE);
                        mMonthExceed.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With monitoring off the gauge is emptied and the remaining title is shown
                    // with "?" for the value.
                    mMonthLeft.setText("?");
                    mWaveView.setPercent(0);
                    mMonthRemained.setVisibility(View.VISIBLE);
                    mMonthExceed.setVisibility(View.GONE);
                }

                mMonthLeftUnit.setText(trafficDisplayString
                        .substring(trafficDisplayString.length() - 2));

                mMonthRemained.setText(getString(R.string.net_traffic_month_remained));
                altogetherTextView.setText(getString(R.string.altogether));
                break;
            } else {
                // No monthly threshold set: the figures are hidden and only the no-plan hint
                // remains.
                mMonthLeft.setVisibility(View.GONE);
                mMonthLeftUnit.setVisibility(View.GONE);
                mMonthRemained.setVisibility(View.GONE);
                mMonthExceed.setVisibility(View.GONE);
                altogetherTextView.setVisibility(View.GONE);
                mMonthThreldView.setVisibility(View.GONE);
                mNoSetHint.setVisibility(View.VISIBLE);
                break;
            }
        }
        // For unlimited plans the main figure is the month usage itself, and the total shows the
        // no-limit text.
        case 2: {
            altogetherTextView.setText(getString(R.string.nolimit_net_traffic_month_altogether));
            mMonthRemained.setText(getString(R.string.have_used_net_value_with_nolimit));
            text = mUtils.getTrafficDisplayString(mMonthUsedStats);
            if (mNetSettingDatas.getTrafficMonitor()) {
                mMonthLeft.setText(text.substring(0, text.length() - 2));
                mMonthThreldView.setText(getString(
                        R.string.nolimit_altogether_net_traffic));
            } else {
                mMonthLeft.setText("?");
                mMonthThreldView.setText("?");
            }

            mMonthLeftUnit.setText(text
                    .substring(text.length() - 2));
            mMonthExceed.setVisibility(View.GONE);
            break;
        }
        default:
            break;
        }
    //无论选择什么套餐，都处理
            if (mNetSettingDatas.getTrafficMonitor()) {
                // Runs after every plan branch, so today, week and month usage and the in-use or
                // closed status are written whatever plan type was chosen.
                mTodayUsedView.setText(mUtils
                        .getTrafficDisplayString(mTodayUsedStats) + " ");
                mMonthUsedView.setText(mUtils
                        .getTrafficDisplayString(mMonthUsedStats) + " ");
                mWeekUsedView.setText(
                        mUtils.getTrafficDisplayString(weekUsed) + " ");
                mUsedView.setText(R.string.in_use);
            } else {
                mTodayUsedView.setText("? ");
                mMonthUsedView.setText("? ");
                mWeekUsedView.setText("? ");
                mUsedView.setText(R.string.already_close);
            }
    }

    /**
     * Gives the chart an empty data set and a date formatter over an empty key map, so it has
     * valid data to draw before getNetMap's result arrives.
     */
    private void initBarChart(BarChart netBarChart) {
        BarChart barChart = NetTrafficUtils.getInitBarChart(netBarChart);
        XAxis xAxis = barChart.getXAxis();
        List<BarEntry> barEntryList = new ArrayList<BarEntry>();
        Map<Float, String> dateKeys = new HashMap<>();
        xAxis.setValueFormatter(
                new DateValueFormatter(this, 2, dateKeys));
        BarDataSet barDataSet = new BarDataSet(barEntryList, "");
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(barDataSet);
        BarData data = new BarData(dataSets);
        barChart.setData(data);
    }

    /**
     * Reads this month's per-day usage on a new thread and builds the bars and x-axis labels
     * there; only when the map is non-null is the chart update posted to mHandler, so a null
     * result leaves the empty chart from initBarChart.
     */
    private void getNetMap(final BarChart netBarChart, final int position) {
        new Thread() {
            @Override
            public void run() {
                Map<String, Double> netMap = mUtils.getCurMonthEveryDayUsed(position);
                BarDataSet barDataSet = getBarChartData(netMap);
                Map<Float, String> dateKeys = getDateKeys(netMap);
                if (netMap != null) {
                    int size = netMap.size();
                    mHandler.post(new BarChartRunnable(size, netBarChart, barDataSet, dateKeys));
                }
            }
        }.start();
    }

    /**
     * Turns each map value into a bar at x = 0, 1, 2 and so on in the map's iteration order; a
     * null map gives an empty data set.
     */
    private BarDataSet getBarChartData(Map<String, Double> netMap) {

        List<BarEntry> barEntryList = new ArrayList<BarEntry>();
        BarDataSet barDataSet;
        if (netMap == null) {
            barDataSet = new BarDataSet(barEntryList, "");
        } else {
            Set<String> keys = netMap.keySet();
            Iterator<String> it = keys.iterator();
            int i = 0;
            while (it.hasNext()) {
                String key = it.next().toString();
                double netValue = netMap.get(key).doubleValue();
                BarEntry barEntry = new BarEntry(i, (float) netValue);
                barEntryList.add(barEntry);
                i++;
            }
            barDataSet = new BarDataSet(barEntryList, "");
        }
        return barDataSet;
    }

    /**
     * Maps each x index to its key in the same iteration order as getBarChartData; since both walk
     * the same unmodified map, bar i gets label key i.
     */
    private Map<Float, String> getDateKeys(Map<String, Double> netMap) {
        Map<Float, String> dateKeys = new HashMap<>();
        if (netMap != null) {
            Set<String> keys = netMap.keySet();
            Iterator<String> it = keys.iterator();
            int i = 0;
            while (it.hasNext()) {
                String key = it.next().toString();
                dateKeys.put((float) i, key);
                i++;
            }
        }
        return dateKeys;
    }

    /**
     * Carries the chart and the data built on the background thread over to the main thread, where
     * it calls updateBarChart.
     */
    class BarChartRunnable implements Runnable {
        private int size;
        private BarChart barChart;
        private BarDataSet barDataSet;
        private Map<Float, String> dateKeys;

        public BarChartRunnable(int size, BarChart barChart, BarDataSet barDataSet,
                                 Map<Float, String> dateKeys) {
            this.size = size;
            this.barChart = barChart;
            this.barDataSet = barDataSet;
            this.dateKeys = dateKeys;
        }

        @Override
        public void run() {
            updateBarChart(size, barChart, barDataSet, dateKeys);
        }
    }

    /**
     * Styles the x axis and bars, colours the last bar as today, and scrolls so that the most
     * recent bars are in view. It does nothing when the data set is null.
     */
    private void updateBarChart(int size, BarChart netBarChart,
            BarDataSet barDataSet, Map<Float, String> dateKeys) {

        if (barDataSet != null) {
            XAxis xAxis = netBarChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new DateValueFormatter(this, 2,
                    dateKeys));
            // One label per bar, with granularity 1, so each x index gets exactly one date label
            // and no labels fall between bars.
            xAxis.setLabelCount(size);
            xAxis.setGranularity(1f);
            xAxis.setCenterAxisLabels(false);
            xAxis.setTextColor(getColor(R.color.mfvc_primary_main_color_text));
            xAxis.setTextSize(NetTrafficUtils.convertSpToDp(getContext(),8));

            barDataSet.setDrawValues(true);
            barDataSet.setValueTextSize(NetTrafficUtils.convertSpToDp(getContext(),8));
            // The value formatter uses mode 3 for bar values, while the axis uses mode 2 with the
            // date keys.
            barDataSet.setValueFormatter(new DateValueFormatter(this,
                    3));
            barDataSet.setHighLightAlpha(255);
            List<GradientColor> gradientColors  = new ArrayList<>();
            GradientColor todayColor = new GradientColor(getColor(R.color.bar_chart_color_start_today),
                    getColor(R.color.bar_chart_color_end_today));
            GradientColor earlyColor = new GradientColor(getColor(R.color.bar_chart_color_start_early),
                    getColor(R.color.bar_chart_color_end_early));
            List<Integer> textColors = new ArrayList<>();
            // All bars but the last get the earlier colours and the last gets the today colours,
            // so the final map entry is treated as today: 5 bars give 4 early colours then one
            // today colour. With 0 bars the loop is skipped and one colour of each list is still
            // added.
            while (textColors.size() < size-1){
                textColors.add(getColor(R.color.mfvc_black_elements_color_transp_44));
                gradientColors.add(earlyColor);
            }
            textColors.add(getColor(R.color.mfvc_primary_main_color_text));
            gradientColors.add(todayColor);
            barDataSet.setGradientColors(gradientColors);
            barDataSet.setValueTextColors(textColors);

            barDataSet.setHighlightEnabled(false);
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(barDataSet);
            BarData barData = new BarData(dataSets);
            // Each bar slot is 44.5 dp wide with an 8 dp bar, so the bar width is 8 / 44.5, about
            // 0.18 of one x unit.
            float barW = NetTrafficUtils.convertDpToPixel(getContext(),8);
            float rectW = NetTrafficUtils.convertDpToPixel(getContext(),44.5f);
            // Number of slots that fit across the chart's content width: 890 px of content with
            // 44.5 dp being 89 px gives 10 visible bars.
            float barCount = (float) (netBarChart.getWidth() - netBarChart.getPaddingStart() -
                            netBarChart.getPaddingEnd()) / rectW;
            barData.setBarWidth(barW / rectW);
            netBarChart.setData(barData);
            netBarChart.setFitBars(true);
            netBarChart.animateY(1000);

            // Setting the same maximum and minimum fixes the visible range at that slot count, so
            // the bars keep their width and the chart scrolls instead of squeezing.
            netBarChart.setVisibleXRangeMaximum(barCount);
            netBarChart.setVisibleXRangeMinimum(barCount);
            // Scrolling to the last x value brings the latest day, coloured as today, into view.
            netBarChart.moveViewToX(size);
        }

    }

    /**
     * Keeps the sliding cursor and the carrier label colours in step when the user swipes between
     * SIM pages; only onPageSelected does any work.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // ignore to do noting
        }

        @Override
        public void onPageSelected(int pos) { // 切换页面时更新游标和运营商文字颜色
            cursorViewToPos(pos);
            TextView singleCard1Carrier = (TextView) findViewById(R.id.viewpager_card1_carrier);
            TextView singleCard2Carrier = (TextView) findViewById(R.id.viewpager_card2_carrier);
            if (pos == 0) {
                singleCard1Carrier.setTextColor(getColor(R.color.blue_background_color));
                singleCard2Carrier.setTextColor(getColor(R.color.black_85));
            } else {
                singleCard1Carrier.setTextColor(getColor(R.color.black_85));
                singleCard2Carrier.setTextColor(getColor(R.color.blue_background_color));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // ignore to do noting
        }
    };

    private NetTrafficCardViewPagerAdapter mPagerAdapter = null;

    /**
     * Index of the SIM the single-SIM views show; -1 until setupViews, and changed by setupViews
     * and mReceiver on multi-SIM devices only. The background runnables read it when they run.
     */
    private int mCurrentSim = -1;

    /**
     * Convenience overloads: one takes an explicit SIM, the other uses mCurrentSim, and both
     * forward to the two-argument version.
     */
    private void adjustTraffic(int sim) {
        adjustTraffic(sim, false);
    }

    private void adjustTraffic(boolean needConfigSim) {
        adjustTraffic(mCurrentSim, needConfigSim);
    }

    /**
     * Starts an online correction only when a SIM is ready, a network is connected and the
     * permissions are held. Without a SIM it shows a toast, without a connection it shows the
     * network dialog for the SIM, and without permissions it asks for them again.
     */
    private void adjustTraffic(int sim, boolean needConfigSim) {
        boolean simReady = SimManager.getInstance().hasSimReady();
        if (!simReady) {
            Toast.makeText(this, getString(R.string.sim_not_ready),
                    Toast.LENGTH_SHORT).show();
        } else {
            ConnectivityManager connManager = (ConnectivityManager) HeartyServiceApp
                    .getDefault().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            try {
                // Any exception while reading the active network leaves networkInfo null, which
                // falls through to the no-network dialog.
                networkInfo = connManager.getActiveNetworkInfo();
            } catch (IllegalArgumentException e) {
                // ignore to do nothing
            } catch (Exception e) {
                // ignore to do nothing
            }
            if (networkInfo != null && networkInfo.isConnected()) {
                if(hasPermissions(permissions)){
                    // The dialog flag is cleared so that onResume does not treat the next resume
                    // as a return from the permission dialog.
                    hasRequestFrmPermissionDialog = false;
                    EngineInterface.getInstance().getTrafficCorrection().startCorrection(sim, true);
                }else {
                    checkMyPermissions(permissions);
                }
            } else {
                SimInfoSettingActivity.showNetworkDialg(
                        0, this,
                        false, sim);
            }
        }
    }

    /**
     * Shows the manual-adjust dialog, seeded with the SIM's current month threshold. On confirm it
     * reads the threshold and usage-adjustment fields, stores them, tells the widget to update,
     * and refreshes this screen.
     */
    private void manualAdjustTraffic(int sim) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText thresholdEditor = (EditText) ((Dialog) dialogInterface)
                        .findViewById(R.id.editor);
                String thresholdText = thresholdEditor.getText().toString();
                // A lone "." in the threshold field is ignored and leaves the stored threshold as
                // it was.
                if (!".".equals(thresholdText)) {
                    RadioButton unit_g = (RadioButton) ((Dialog) dialogInterface)
                            .findViewById(R.id.unit_g);
                    // Empty or non-positive input stores -1; a positive value is taken in
                    // megabytes unless the G unit is checked, so 2 with G stores 2048.
                    float f = -1f;
                    if (!TextUtils.isEmpty(thresholdText)) {
                        f = Float.parseFloat(thresholdText);
                    }
                    if (f <= 0f) {
                        f = -1f;
                    } else {
                        if (unit_g.isChecked())
                            f *= 1024;
                    }
                    // Saving a new threshold also resets the exceeded flag and this month's
                    // no-alert flag for the SIM and sets the usage alert percent to 80.
                    mNetSettingDatas.setMonthThreshold(sim, (long) f);
                    NetTrafficUtils.setMonthUsedExceed(sim, 0);
                    NetTrafficUtils.setMonthUsedPercent(80);
                    NetTrafficUtils.setNotAlertThisMonth(sim, 0);
                }
                EditText adjustEditor = (EditText) ((Dialog) dialogInterface)
                        .findViewById(R.id.editor2);
                String adjustText = adjustEditor.getText().toString();

                // The adjustment field follows the same "." rule; an empty field stores an empty
                // adjustment for the SIM.
                if (!".".equals(adjustText)) {
                    if (TextUtils.isEmpty(adjustText)) {
                        mNetSettingDatas.setStatsAdj(sim, "");
                    } else {
                        // An unparseable adjustment stays 0; a value in G is scaled by 1024, so
                        // 1.5 with G stores 1536.
                        double adjust = 0d;
                        try {
                            adjust = Double.parseDouble(adjustText);
                        } catch (NumberFormatException e) {

                        }
                        RadioButton unit_g_2 = (RadioButton) ((Dialog) dialogInterface)
                                .findViewById(R.id.unit_g_2);
                        if (unit_g_2.isChecked()) {
                            adjust *= 1024;
                        }
                        mNetSettingDatas.setStatsAdj(sim, adjust);
                    }
                }
                // The widget update is broadcast unless both fields are exactly ".", because only
                // then has nothing been saved.
                if (!".".equals(thresholdText) || !".".equals(adjustText)) {
                    sendBroadcast(new Intent(
                            "com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic"));
                }

                // The refresh is posted through mHandler so updateUI runs after the dialog's click
                // handling has returned.
                mHandler.sendEmptyMessage(MSG_REFRESH);
            }
        };

        AppUtils.realShowNetSetDialog(this, null, onClickListener,
                mNetSettingDatas.getMonthThreshold(sim), sim);
    }

    /**
     * Reacts to the correction results and to connectivity changes registered in setupViews; an
     * intent with no matching action is only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.i(TAG, "onReceive: intent == null");
                return;
            }
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action:" + action);
            if ("com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH"
                    .equals(action)) {
                // A finished correction refreshes the figures through the handler.
                mHandler.sendEmptyMessage(MSG_REFRESH);

                // If the calibration guide is enabled and the auto-adjust interval of the data SIM
                // (or -1 on a device that is not multi-SIM) is still -1, the regular-calibration
                // guide dialog is shown.
                if (NetTrafficSettingDatas.getInstance(
                        HeartyServiceApp.getDefault())
                        .getShowRegularCalibrationGuideDialog()) {
                    int currentSim = -1;
                    if (SimManager.getInstance().isMultiSim()) {
                        currentSim = SimManager.getInstance().getDataSim();
                    }
                    if (NetTrafficSettingDatas.getInstance(
                            HeartyServiceApp.getDefault())
                            .getAutoAdjustInterval(currentSim) == -1) {
                        AppUtils.showRegularCalibrationGuideDialg(
                                NetTrafficActivity.this);
                    }
                }
            } else if ("com.talletia.heartyservice.TRAFFIC_CORRECTION_PROFILE_ILLEGAL"
                    .equals(action)) {
                // An illegal-profile result starts another correction for mCurrentSim through the
                // same checks as the adjust button.
                adjustTraffic(true);
            } else if ("com.talletia.heartyservice.TRAFFIC_CORRECTION_FAILED"
                    .equals(action)) {
                // A failed correction offers manual adjustment through showAdjustFailedDlg.
                showAdjustFailedDlg(NetTrafficActivity.this);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Connectivity changes only move mCurrentSim to the data SIM when all SIMs are
                // ready; nothing is refreshed here, so the next updateUI uses the new index.
                if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                    int sim = SimManager.getInstance().getDataSim();
                    Log.e(TAG, "sim=" + sim);
                    if (mCurrentSim != sim) {
                        mCurrentSim = sim;
                    }
                }
            }
        }
    };

    /**
     * Shown only while AppUtils.isLiving reports the activity alive, so a broadcast arriving after
     * the screen closes does not show a dialog. The negative button opens the manual-adjust dialog
     * for mCurrentSim and OK just dismisses.
     */
    private void showAdjustFailedDlg(Context context) {
        if(AppUtils.isLiving(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.stats_adjustment_title);
            builder.setMessage(R.string.traffic_correction_error);
            builder.setNegativeButton(R.string.net_traffic_adjust_manual,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            manualAdjustTraffic(mCurrentSim);
                        }
                    });
            builder.setNeutralButton(R.string.ok, null);
            builder.show();
        }
    }

    /**
     * The last per-app network statistics query; every AppUsageItem built in loadTrafficStatsApps
     * reads from this same object.
     */
    private NetworkStats stats;

    /**
     * Rebuilds mlist: one entry per package in permission category 24 plus three extra entries
     * with uid -4 or -5 labelled as uninstalled apps, tethering and the system. All entries use
     * the same time range and stats, and the list is sorted even when building it throws part way.
     */
    private void loadTrafficStatsApps() {
        Log.i(TAG, "loadTrafficStatsApps");
        mlist.clear();
        try {
            // Both window ends come from getCalculateTime with selectors 0 and 1, and are also
            // passed to each item.
            long startTime = mUtils.getCalculateTime(this, 0);
            long endTime = mUtils.getCalculateTime(this, 1);
            stats = mUtils.getAppNetworkStats(
                    mCurrentSim, 0, startTime,
                    endTime);

            List<PackageInfo> pkgList = mPermUtils
                    .getPackagesUsingPermissionCategory(
                            24,
                            true);

            for (PackageInfo pi : pkgList) {
                // Each package's item receives its Wi-Fi checked flag as read by
                // NetManagermentUtils with argument 1.
                int mOperateLockOpened = NetManagermentUtils.getInstance(this)
                        .getWifiCheckedInt(pi.packageName, 1);
                AppUsageItem appInfo = new AppUsageItem(this, pi,
                        24,
                        mOperateLockOpened, stats, null, mUtils, mCurrentSim,
                        startTime, endTime);
                mlist.add(appInfo);
            }

            ConnectivityManagerComp cm = (ConnectivityManagerComp) ServiceMap
                    .getService(Context.CONNECTIVITY_SERVICE);
            // The extra entries are made from bare PackageInfo objects carrying only a uid, an
            // icon and a label, so they fit the same AppUsageItem constructor as real packages.
            PackageInfo pi = new PackageInfo();
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.uid = -4;
            pi.applicationInfo.icon = R.drawable.ic_launcher;
            pi.applicationInfo.name = this
                    .getString(R.string.data_usage_uninstalled_apps);
            AppUsageItem appInfo = new AppUsageItem(this, pi,
                    24, 0,
                    stats, null, mUtils, mCurrentSim, startTime, endTime);
            mlist.add(appInfo);

            // The tethering label is chosen by NetTrafficUtils from the connectivity service
            // returned by ServiceMap.
            pi = new PackageInfo();
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.uid = -5;
            pi.applicationInfo.icon = R.drawable.ic_launcher;
            NetTrafficUtils.getInstance(this);
            pi.applicationInfo.name = this.getString(NetTrafficUtils
                    .getTetheringLabel(cm));
            appInfo = new AppUsageItem(this, pi,
                    24, 0,
                    stats, null, mUtils, mCurrentSim, startTime, endTime);
            mlist.add(appInfo);

            // The system entry uses the same uid, -5, as the tethering entry above and differs
            // only in its label.
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.uid = -5;
            packageInfo.applicationInfo.icon = R.drawable.ic_launcher;
            packageInfo.applicationInfo.name = this
                    .getString(R.string.process_stats_os_label);
            AppUsageItem osItem = new AppUsageItem(this, packageInfo,
                    24, 0,
                    stats, null, mUtils, mCurrentSim, startTime, endTime);
            mlist.add(osItem);

        } catch (Exception e) {
            Log.i(TAG, "loadTrafficStatsApps failed:" + e.toString());
        }
        // Sorted with the comparator from NetTrafficStatsFragment; an exception above leaves
        // whatever entries were added before it.
        Collections.sort(mlist, NetTrafficStatsFragment.TRAFFIC_COMPARATOR);
    }

    /**
     * Walks every installed package and stops at the first exact package-name match; returns false
     * when none matches or when the list is empty.
     */
    private boolean liuliangbaoIsExist() {
        boolean isExist = false;
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (("com.drarino.max.sdk").equals(packageInfo.packageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * When the main queue goes idle, starts a thread with its own Looper that runs
     * loadTrafficStatsApps and then keeps looping.
     */
    private final class Idler implements MessageQueue.IdleHandler {
        @Override
        public final boolean queueIdle() {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    loadTrafficStatsApps();
                    Looper.loop();
                }
            }.start();
            // Returning false removes this idle handler after its first call, so the load is
            // started once per registration.
            return false;
        }
    }

    private ListView mListView;

    /**
     * Builds the menu rows: a data-plan row only when a SIM is ready, then statistics and
     * network-control rows. Each row carries an Icon in its tag, and the click handler dispatches
     * on that icon's drawable id rather than on row position, because the position shifts when the
     * plan row is missing.
     */
    private void initListView() {
        List<CommonListItem> listData = new ArrayList<CommonListItem>();
        if (SimManager.getInstance().hasSimReady()) {
            CommonListItem item = new CommonListItem();
            item.setRefName(getString(R.string.traffic_set));
            Icon icon ;
            // An alternate drawable set is used when the device-variant check returns true; the
            // click switch lists both ids of each pair.
            if(NubiaUtil.isNubiaPro()){
                icon = new Icon(R.drawable.icon_data_plan_nubia, R.color.net_traffic_packages_color);
            } else {
                icon = new Icon(R.drawable.icon_data_plan, R.color.net_traffic_packages_color);
            }
            item.setTag(icon);
            listData.add(item);
        }

        CommonListItem item = new CommonListItem();
        Icon icon ;
        if(NubiaUtil.isNubiaPro()){
            icon = new Icon(R.drawable.icon_data_usage_statistics_nubia, R.color.net_traffic_status_color);
        } else {
            icon = new Icon(R.drawable.icon_data_usage_statistics, R.color.net_traffic_status_color);
        }
        item.setRefName(getString(R.string.net_traffic_stats));
        item.setTag(icon);
        listData.add(item);

        item = new CommonListItem();
        if(NubiaUtil.isNubiaPro()){
            icon = new Icon(R.drawable.icon_network_control_nubia, R.color.net_traffic_control_color);
        } else {
            icon = new Icon(R.drawable.icon_network_control, R.color.net_traffic_control_color);
        }
        item.setRefName(getString(R.string.net_traffic_control));
        item.setTag(icon);
        listData.add(item);

        // The adapter calls back into updateViewInfo for each row because this activity registers
        // itself as the callback.
        mListAdapter = new CommonListAdapter(this, listData);
        mListAdapter.setListViewCallBacks(this);

        mListView = (ListView) findViewById(R.id.normal_menu_panel);
        mListView.setAdapter(mListAdapter);

        /**
         * ListView 的点击事件
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CommonListItem item = mListAdapter.getItem(position);
                Icon icon =(Icon) item.getTag();

                // The drawable id stored in the Icon tag identifies the row, as described in
                // initListView.
                int iconId = icon.drawableResId;

                switch (iconId) {
                case R.drawable.icon_data_plan:
                case R.drawable.icon_data_plan_nubia:
                    Intent intent = new Intent(
                            "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING");
                    // The plan screen gets display type 1 when all SIMs are ready and 0 otherwise.
                    if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                        intent.putExtra("net_setting_display_type",
                                1);
                    } else {
                        intent.putExtra("net_setting_display_type",
                                0);
                    }
                    startActivity(intent);
                    break;
                case R.drawable.icon_data_usage_statistics:
                case R.drawable.icon_data_usage_statistics_nubia:
                    int sim = mCurrentSim;
                    int simPosition;
                    // The statistics screen gets the pager's current page as its SIM position in
                    // the multi-SIM layout, otherwise mCurrentSim.
                    if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                        simPosition = mViewPager.getCurrentItem();
                    } else {
                        simPosition = mCurrentSim;
                    }

                    Intent statsIntent = new Intent(
                            "com.talletia.heartyservice.intent.action.startActivity.NET_STATS");
                    statsIntent.putExtra("simPos", simPosition);
                    startActivity(statsIntent);
                    break;
                case R.drawable.icon_network_control:
                case R.drawable.icon_network_control_nubia:
                    Intent in = new Intent(
                            "com.talletia.heartyservice.intent.action.startActivity.NET_CONTROLER");
                    startActivity(in);
                    break;
                }
            }
        });
    }

    /**
     * Pairs a row's drawable with a colour resource; the drawable id doubles as the row's identity
     * in the click handler.
     */
    private class Icon {
        int drawableResId;
        int backgroundColorId;

        public Icon(int drawableId, int backgroundColorId) {
            this.drawableResId = drawableId;
            this.backgroundColorId = backgroundColorId;
        }
    }

    /**
     * Reuses a recycled row only when it carries a ViewHolder tag; otherwise it inflates
     * package_item and caches its views. Every call sets the title and the icon drawable.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position,
            View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(this).inflate(
                    R.layout.package_item, null);
            holder = new ViewHolder();
            holder.summeryTxt = (TextView) convertView
                    .findViewById(R.id.title_text);
            holder.iconImg = (ImageView) convertView
                    .findViewById(R.id.title_icon);
            holder.iconBg = (ImageView) convertView
                    .findViewById(R.id.title_icon_bg);
            holder.type = 0;
            convertView.setTag(holder);
        }
        holder.summeryTxt.setText(listItem.getRefName());
        Icon icon =(Icon) listItem.getTag();
        holder.iconImg.setImageResource(icon.drawableResId);
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        TextView summeryTxt;

        ImageView iconImg;

        ImageView iconBg;

        int type;
    }

    /**
     * Posted by offPeekRunnable; it carries the three usage totals and applies them to whatever
     * mCurrentSim is when it runs on the main thread.
     */
    class UpdateUiForPackageTypeRunnable implements Runnable{
        private double todayUsed,monthUsed,weekUsed;
        public UpdateUiForPackageTypeRunnable(double todayUsed,
                                              double monthUsed, double weekUsed) {
            this.todayUsed = todayUsed;
            this.monthUsed = monthUsed;
            this.weekUsed = weekUsed;
        }
        @Override
        public void run() {
            updateUiForPackageType(todayUsed,monthUsed,weekUsed,mCurrentSim);
        }

    }
    /**
     * Posted by inOffPeekRunnable. If off-peak usage is still under its threshold, it shows the
     * off-peak remaining amount; otherwise it shows the off-peak hint and falls back to the normal
     * plan display for the captured SIM.
     */
    class ThresholdHandleRunnable implements Runnable{
        double monthUsed;
                double weekUsed;
                double todayUsed;
        private double offPeekDataThreshold;
        private double offPeek;
        private int position;
        public ThresholdHandleRunnable(double monthUsed,
                                        double weekUsed, double todayUsed,
                                        double offPeekDataThreshold,
                                        double offPeek, int position) {
            this.monthUsed = monthUsed;
            this.weekUsed = weekUsed;
            this.todayUsed = todayUsed;
            this.offPeekDataThreshold = offPeekDataThreshold;
            this.offPeek = offPeek;
            this.position = position;
        }
        @Override
        public void run() {
            mMonthLeftUnit.setVisibility(View.VISIBLE);
            altogetherTextView.setVisibility(View.VISIBLE);
            mMonthLeft.setVisibility(View.VISIBLE);
            mMonthRemained.setVisibility(View.VISIBLE);
            mMonthExceed.setVisibility(View.VISIBLE);
            mMonthThreldView.setVisibility(View.VISIBLE);
            // For example an off-peak threshold of 500 with 120 used shows 380 remaining against a
            // total of 500; equal or higher usage takes the fallback branch.
            if (offPeekDataThreshold > offPeek) {
                mMonthRemained.setText(getString(
                        R.string.off_peak_traffic_month_remained));
                altogetherTextView.setText(getString(
                         R.string.off_peak_traffic_month_altogether));
                String text = mUtils
                        .getTrafficDisplayString(offPeekDataThreshold - offPeek);
                if (mNetSettingDatas.getTrafficMonitor()) {
                    mMonthLeft.setText(text.substring(0, text.length() - 2));
                    mMonthThreldView.setText(mUtils
                            .getTrafficDisplayString(
                                    offPeekDataThreshold) + " ");
                } else {
                    mMonthLeft.setText("?");
                    mMonthThreldView.setText("?");
                }
                mMonthLeftUnit.setText(text.substring(text.length() - 2));
                mMonthExceed.setVisibility(View.GONE);
                mOffPeekHint.setVisibility(View.GONE);
            } else {
                // The fallback already writes the usage lines, so the lines at the end of this
                // method write the same values again.
                mOffPeekHint.setVisibility(View.VISIBLE);
                updateUiForPackageType(todayUsed,monthUsed,weekUsed,position);
            }

            // Runs on both branches, so the off-peak path also updates today, week and month usage
            // and the in-use or closed status.
            if (mNetSettingDatas.getTrafficMonitor()) {
                mTodayUsedView.setText(mUtils
                        .getTrafficDisplayString(todayUsed) + " ");
                mMonthUsedView.setText(mUtils
                        .getTrafficDisplayString(monthUsed) + " ");
                mWeekUsedView.setText(mUtils
                        .getTrafficDisplayString(weekUsed) + " ");
                mUsedView.setText(R.string.in_use);
            } else {
                mTodayUsedView.setText("? ");
                mMonthUsedView.setText("? ");
                mWeekUsedView.setText("? ");
                mUsedView.setText(R.string.already_close);
            }
        }
       }
}
