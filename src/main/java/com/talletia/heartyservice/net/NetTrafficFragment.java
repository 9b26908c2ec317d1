/*
 * Shows mobile data use per SIM for the current billing period. It shows today's use, the month's
 * use and remainder, daily averages, a level image, and a daily bar chart that switches between
 * mobile and WLAN data. onCreateView finds the views, picks the SIM and tab through initMSimState,
 * updateDTimeSwitch and updateSimSwitch, and wires the buttons. onResume registers two receivers
 * and queues an idle callback that reaches updateUI through mHandler. updateUI is the central
 * redraw: it reads usage and limits for mCurrentSim and mTab, fills the text, sets normalMaxStats
 * and, when asked, rebuilds the chart through updateChart and chartDataInit.
 */
package com.talletia.heartyservice.net;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.DateInfo;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.FragmentZTE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.BarChartSection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.util.BarChartFactory;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class NetTrafficFragment extends FragmentZTE {

    private static final String TAG = "NetTrafficFragment";

    private static final boolean DEBUG = false;

    private static final int MESSAGE_REFRESH = 1;

    /**
     * Hosting activity, cast in onCreate. While its current page is not 0, the refresh in mHandler
     * waits.
     */
    private NetTrafficStatsActivity mHost;

    /**
     * Read once in onCreate. When false, onCreateView hides the economize and buy buttons.
     */
    private boolean mHasLiuliangbao = false;

    /**
     * SIM selector. It is shown only on multi-SIM devices whose SIMs are all ready and whose
     * security extension version is below 101 (see initMSimState). When shown, it also carries the
     * idle-hours buttons.
     */
    private RadioGroup mSimSwitch;

    /**
     * Regular versus idle-hours selector. It is used only when the SIM selector is not carrying
     * the idle-hours buttons (see updateDTimeSwitch).
     */
    private RadioGroup mDataTimeSwitch;

    /**
     * Label above the figures. setTab puts the quota text here for tab 0, the idle-hours range for
     * tab 1, and a bare newline otherwise.
     */
    private TextView mDataQuota;

    /**
     * Idle-hours buttons, one per SIM. Each is visible only while idle hours are open for that
     * SIM.
     */
    private RadioButton mSim0Idle;

    private RadioButton mSim1Idle;

    private RadioButton mSim0;

    private RadioButton mSim1;

    /**
     * Alternate button for SIM 1, shown at mid width while SIM 1 also has an idle button. Each
     * branch of updateSimSwitch shows exactly one of this button and mSim1.
     */
    private RadioButton mSim1_mid;

    private SimManager mSimManager;

    /**
     * Set only in initMSimState, on the multi-SIM path for security extension versions below 101.
     */
    private boolean mAllSimReady = false;

    /**
     * SIM index 0 or 1 passed to the per-SIM usage and settings queries. It stays -1 until
     * initMSimState or the SIM listener picks a SIM.
     */
    private int mCurrentSim = -1;

    private NetTrafficUtils mUtils;

    /**
     * Settings singleton that holds the limits, idle-hours state and closing day of each SIM. The
     * click listeners built in onCreateView read this field only when they are clicked.
     */
    private NetTrafficSettingDatas mNetSettingDatas;

    private double warnMaxStats;

    final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Root of the inflated layout. The hooking receiver checks it for null before touching child
     * views.
     */
    View mContainerView = null;

    /**
     * Its label switches between set and adjust, depending on whether the limit of the current tab
     * is -1 (see updateAdjustBtn).
     */
    Button adjustBtn = null;

    Button tipBtn = null;

    Button economizeBtn = null;

    Button buyBtn = null;

    /**
     * Level drawable. updateUI sets its level within 0 to 10000 from the share of the limit that
     * is left.
     */
    ImageView mTrafficImage = null;

    View mTrafficCupView = null;

    TextView mTrafficPercent = null;

    TextView mTodayUsed = null;

    TextView mMonthUsed = null;

    TextView mAverageUsedPerDay = null;

    TextView mMonthLeft = null;

    TextView mAverageCanUsedPerDay = null;

    TextView mMonthLeftPrefix = null;

    TextView mNetTrafficChart = null;

    TextView mNetTrafficExceedChart = null;

    TextView mWlanTrafficChart = null;

    LinearLayout mChartLayout = null;

    /**
     * Toggles isWiFi. Its click listener is attached by the first real refresh in mHandler, not in
     * onCreateView.
     */
    Button mChartSwitchButton = null;

    /**
     * Opens the manual adjustment dialog through AppUtils. It passes the current SIM as
     * "subscription" and the current tab, so the dialog works on the same figures that updateUI
     * shows.
     */
    public void showAdjDialog() {
        Bundle args = new Bundle();
        args.putInt("subscription", mCurrentSim);
        args.putInt("tab", mTab);
        AppUtils.realShowAdjDialog(getActivity(), args);
    }

    /**
     * Caches the host activity, which must be a NetTrafficStatsActivity or the cast throws, and
     * fetches the usage and settings singletons. Until mUtils is set here, updateUI returns
     * without drawing.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mHasLiuliangbao = StandardInterfaceUtils.hasLiuliangbao(getActivity());
        mHost = (NetTrafficStatsActivity) getActivity();
        mUtils = NetTrafficUtils.getInstance(getActivity());
        // This handle is used only for getStatsAdj in updateUI. The other settings reads go
        // through mNetSettingDatas, which onCreateView fetches the same way.
        netSettingDatas = NetTrafficSettingDatas.getInstance(getActivity());
    }

    /**
     * Decides whether the SIM selector is shown and which SIM is current. On a multi-SIM device
     * with security extension version 101 or higher, the selector is hidden and mCurrentSim is
     * left unchanged. Below 101, the selector shows and SIM 0 is chosen when both SIMs are ready;
     * otherwise the first ready SIM is used with no selector. On a single-SIM device the selector
     * is hidden and mCurrentSim keeps its value, -1 on a fresh fragment.
     */
    private void initMSimState() {
        mSimManager = SimManager.getInstance();
        if (mSimManager.isMultiSim()) {
            if (PermissionSettingUtils.getInstance()
                    .getSecurityExtentionVersion() >= 101) {
                // 统计页面隐藏SIM卡选择按钮
                mSimSwitch.setVisibility(View.GONE);
            } else {
                mAllSimReady = mSimManager.isAllSimReady();
                if (mAllSimReady) {
                    // The selector is made visible first because updateSimSwitch does nothing
                    // while it is hidden.
                    mSimSwitch.setVisibility(View.VISIBLE);
                    mCurrentSim = 0;
                    updateSimSwitch();
                } else {
                    mSimSwitch.setVisibility(View.GONE);
                    mCurrentSim = mSimManager.getFirstReadyId();
                    Log.d("TrafficAdjustUtils", "liuji debug adjustTraffic mCurrentSim:"
                            + mCurrentSim);
                }
            }
        } else {
            mSimSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a data count correction. If the virus database engine supports automatic correction
     * and the SIM is ready, correction starts for mCurrentSim. That happens only if mCurrentSim
     * was the last configured SIM or switchConfig to it returns true; otherwise the SIM
     * information screen opens. A SIM that is not ready only gets a toast. Without automatic
     * correction, the manual dialog from showAdjDialog opens.
     */
    private void adjustTraffic() {
        if (StandardInterfaceUtils.getCurrentVirusDBEngine()
                .supportAutoTrafficCorrection()) {
            if (NetTrafficUtils.getInstance(HeartyServiceApp.getContext()).simIsReady()) {
                TrafficCorrectionAPI tc = StandardInterfaceUtils
                        .getCurrentVirusDBEngine().getTrafficCorrection();
                // The || short-circuits, so switchConfig is called only when mCurrentSim is not
                // the last configured SIM.
                if (tc.isLastConfigSim(mCurrentSim) || tc.switchConfig(mCurrentSim)) {
                    tc.startCorrection(mCurrentSim);
                } else {
                    SimInfoSettingActivity.startSelf(mCurrentSim, getActivity(), true);
                }
            } else {
                Toast.makeText(getActivity(),getString(R.string.sim_not_ready), Toast.LENGTH_SHORT).show();
            }
        } else {
            showAdjDialog();
        }
    }

    /**
     * Listens for the hooking-finished broadcast that reveals the traffic figures. It is
     * registered from onResume and removed in onPause together with mReceiver.
     */
    private void registerHookingEventReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("zte.intent.action.ACTION_HOOKING_FINISHED");
        getActivity().registerReceiver(mBroadcastReceiver, iFilter);
    }

    /**
     * Finds the views, sets up the buttons, then picks the SIM and the tab. In the foreign
     * version, the adjust, economize, buy and tip buttons and the remaining-data line are hidden,
     * and none of them gets a click listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContainerView = inflater
                .inflate(R.layout.net_traffic_ctl, container, false);
        Log.d(TAG, "test debug traffic not support ---000  onCreateView ");
        mMonthLeft = (TextView) mContainerView
                .findViewById(R.id.net_traffic_month_left);
        mMonthLeftPrefix = (TextView) mContainerView
                .findViewById(R.id.net_traffic_month_left_prefix);
        setTextColorTheme(mMonthLeftPrefix);
        tipBtn = (Button) mContainerView
                .findViewById(R.id.tip_btn);
        tipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("title", R.string.stats_adjustment_title);
                args.putInt("msg", R.string.traffic_correct_tip);
                new AlertDialog.Builder(getActivity()).setTitle(args.getInt("title"))
                        .setMessage(args.getInt("msg")).setPositiveButton(R.string.ok, null).show();
            }
        });
        adjustBtn = (Button) mContainerView
                .findViewById(R.id.net_traffic_adjust_btn);
        economizeBtn = (Button) mContainerView
                .findViewById(R.id.net_traffic_economize_btn);
        buyBtn = (Button) mContainerView.findViewById(R.id.net_traffic_buy_btn);
        if (XmlParseUtils.isForeignVersion()) {
            Log.d(TAG, "test debug traffic not support xxx000  onCreateView isForeignVersion == true");
            adjustBtn.setVisibility(View.GONE);
            economizeBtn.setVisibility(View.GONE);
            buyBtn.setVisibility(View.GONE);
            mMonthLeft.setVisibility(View.GONE);
            mMonthLeftPrefix.setVisibility(View.GONE);
            tipBtn.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "test debug traffic not support xxx111  onCreateView isForeignVersion == false");
            // mHasLiuliangbao gates both the economize and buy buttons. Economize also needs
            // XmlParseUtils support, and when economize is kept, the tip button is hidden.
            if (mHasLiuliangbao) {
                if (XmlParseUtils.isSupportEconomizeTraffic()) {
                    tipBtn.setVisibility(View.GONE);
                    economizeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Starts an activity by a fixed intent action with no extras. The buy
                            // button below does the same with another action.
                            Intent intent = new Intent(
                                    "com.opera.max.zte.launcher");
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    economizeBtn.setVisibility(View.GONE);
                }
                buyBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.opera.max.zte.pkg.buy");
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                economizeBtn.setVisibility(View.GONE);
                buyBtn.setVisibility(View.GONE);
            }
            adjustBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the limit for the current tab is -1 (unset), the first click asks for a
                    // limit. Once a limit exists, a click corrects: the manual dialog for
                    // idle-hours tab 1, adjustTraffic otherwise. Tab -1 takes the same path as tab
                    // 0 and checks the monthly limit.
                    if (mTab == 1) {
                        if (mNetSettingDatas.getIdleHoursMax(mCurrentSim) == -1) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    EditText editor = (EditText) ((Dialog) dialog)
                                            .findViewById(R.id.editor);
                                    String str = editor.getText().toString();

                                    RadioButton unit_g = (RadioButton) ((Dialog) dialog)
                                            .findViewById(R.id.unit_g);
                                    // Empty input stays -1. Input with the G unit is multiplied by
                                    // 1024, so 1.5 becomes 1536. Zero or negative results become
                                    // -1, which marks the limit as unset.
                                    float value = -1;
                                    if (!TextUtils.isEmpty(str)) {
                                        value = Float.parseFloat(str);
                                        if (unit_g.isChecked()) {
                                            value *= 1024;
                                        }
                                    }
                                    if (value <= 0) {
                                        value = -1;
                                    }

                                    // The int cast drops the fraction, so 2.9 is stored as 2.
                                    int idleHoursMaxInt = (int) value;
                                    mNetSettingDatas.setIdleHoursMax(mCurrentSim, idleHoursMaxInt);
                                    // Reads the value back from the store, so the button label
                                    // follows what was actually kept.
                                    if (mNetSettingDatas.getIdleHoursMax(mCurrentSim) == -1) {
                                        adjustBtn.setText(R.string.traffic_set);
                                    } else {
                                        adjustBtn.setText(R.string.net_traffic_adjust);
                                    }
                                   
                                    System.gc();

                                    // Redraws the figures but not the chart.
                                    updateUI(false);
                                    AppUtils.hideInputMethod(getActivity(), editor);
                                }
                            };
                            Bundle args = new Bundle();
                            args.putInt("title",
                                    R.string.net_traffic_idle_hours_input);
                            // Passes the current idle-hours limit and SIM to the dialog. The
                            // dialog calls the listener above with itself as the DialogInterface,
                            // which lets the listener find the editor and unit views.
                            AppUtils.realShowNetSetDialog(getActivity(), args, listener,
                                            mNetSettingDatas.getIdleHoursMax(mCurrentSim), mCurrentSim);

                            // Returning here keeps the click that sets a limit from also opening
                            // the adjustment dialog.
                            return;
                        }
                    } else {
                        if (mNetSettingDatas.getMonthThreshold(mCurrentSim) == -1) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    EditText editor = (EditText) ((Dialog) dialog)
                                            .findViewById(R.id.editor);
                                    String str = editor.getText().toString();

                                    RadioButton unit_g = (RadioButton) ((Dialog) dialog)
                                            .findViewById(R.id.unit_g);

                                    float value = -1;
                                    if (!TextUtils.isEmpty(str)) {
                                        value = Float.parseFloat(str);
                                        if (unit_g.isChecked()) {
                                            value *= 1024;
                                        }
                                    }
                                    if (value <= 0) {
                                        value = -1;
                                    }

                                    int monthMax = (int) value;

                                    mNetSettingDatas.setMonthThreshold(mCurrentSim, monthMax);

                                    // Asks the widget receiver to refresh its traffic figures once
                                    // the monthly limit changes.
                                    getActivity().sendBroadcast(
                                            new Intent(
                                                    "com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic"));

                                    if (mNetSettingDatas.getMonthThreshold(mCurrentSim) == -1) {
                                        adjustBtn.setText(R.string.traffic_set);
                                    } else {
                                        adjustBtn.setText(R.string.net_traffic_adjust);
                                    }
                                   
                                    System.gc();
                                    // After a monthly limit is saved, correction starts at once
                                    // through adjustTraffic, before the figures are redrawn.
                                    adjustTraffic();

                                    updateUI(false);
                                    AppUtils.hideInputMethod(getActivity(), editor);
                                }
                            };
                            AppUtils.realShowNetSetDialog(getActivity(), null, listener,
                                            mNetSettingDatas.getMonthThreshold(mCurrentSim), mCurrentSim);

                            return;
                        }
                    }

                    // Reached only when the limit for the tab is already set.
                    if (mTab == 1) {
                        showAdjDialog();
                    } else {
                        adjustTraffic();
                    }
                }
            });
        }
        mTrafficImage = (ImageView) mContainerView
                .findViewById(R.id.traffic_image);
        mTrafficCupView = mContainerView.findViewById(R.id.traffic_cup);
        mTrafficPercent = (TextView) mContainerView
                .findViewById(R.id.traffic_percent);
        mTodayUsed = (TextView) mContainerView
                .findViewById(R.id.net_traffic_today_used);
        mMonthUsed = (TextView) mContainerView
                .findViewById(R.id.net_traffic_month_used);
        TextView month_used = (TextView) mContainerView
                .findViewById(R.id.net_traffic_month_used_text);
        setTextColorTheme(month_used);

        TextView per_day_used = (TextView) mContainerView
                .findViewById(R.id.net_traffic_average_used_per_day_text);
        setTextColorTheme(per_day_used);
        mAverageUsedPerDay = (TextView) mContainerView
                .findViewById(R.id.net_traffic_average_used_per_day);
        mAverageCanUsedPerDay = (TextView) mContainerView
                .findViewById(R.id.net_traffic_average_can_use_per_day);
        TextView perDay = (TextView) mContainerView
                .findViewById(R.id.net_traffic_average_can_use_per_day_text);
        setTextColorTheme(perDay);
        mChartLayout = (LinearLayout) mContainerView
                .findViewById(R.id.net_traffic_chart);
        mChartSwitchButton = (Button) mContainerView
                .findViewById(R.id.net_traffic_switch);
        setTextColorTheme(mChartSwitchButton);
        // Must be assigned before initMSimState and updateDTimeSwitch below, because their setTab
        // and idle-hours checks read it.
        mNetSettingDatas = NetTrafficSettingDatas.getInstance(getActivity());
        // 系统权限判断,只有系统权限才能去调用这些接口
        if (!StandardInterfaceUtils.hasSystemPermission()) {
            // Without system permission, the figures are replaced by a not-supported tip. The
            // hooking receiver reverses this when its broadcast arrives.
            mContainerView.findViewById(R.id.net_traffic_info_layout)
                    .setVisibility(View.GONE);
            mContainerView.findViewById(R.id.not_support_tip).setVisibility(
                    View.VISIBLE);
            Log.d(TAG, "test debug traffic not support 333 hasSystemPermission == false");
        } else {
            Log.d(TAG, "test debug traffic not support 333--- hasSystemPermission == true");
        }

        mDataTimeSwitch = (RadioGroup) mContainerView
                .findViewById(R.id.dtime_switch);
        mDataQuota = (TextView) mContainerView.findViewById(R.id.traffic_quota);
        mSim0Idle = (RadioButton) mContainerView.findViewById(R.id.sim0_idle);
        mSim1Idle = (RadioButton) mContainerView.findViewById(R.id.sim1_idle);
        mSim0 = (RadioButton) mContainerView.findViewById(R.id.sim0);
        mSim1 = (RadioButton) mContainerView.findViewById(R.id.sim1);
        mSim1_mid = (RadioButton) mContainerView.findViewById(R.id.sim1_mid);

        //mSim0name
        String sim1Name = NetTrafficUtils.getSimNameStr(HeartyServiceApp.getContext(), "default_sim1_name");
        // A custom SIM name replaces the layout label only when it is non-null and non-empty.
        if (sim1Name != null && !"".equals(sim1Name)) {
            mSim0.setText(sim1Name);
        }
        //mSim1name
        String sim2Name = NetTrafficUtils.getSimNameStr(HeartyServiceApp.getContext(), "default_sim2_name");
        if (sim2Name != null && !"".equals(sim2Name)) {
            // SIM 1's name goes on both of its buttons, because updateSimSwitch shows one or the
            // other.
            mSim1.setText(sim2Name);
            mSim1_mid.setText(sim2Name);
        }

        // initMSimState and the update calls below need mSimSwitch and the other views found
        // first.
        mSimSwitch = (RadioGroup) mContainerView
                .findViewById(R.id.msim_switch);
        initMSimState();
        updateDTimeSwitch();
        updateSimSwitch();
        // The listeners are attached after the initial state is set. This way the check() calls
        // inside updateSimSwitch during creation do not yet trigger updateUI.
        mDataTimeSwitch.setOnCheckedChangeListener(mDataTimeListener);
        mSimSwitch.setOnCheckedChangeListener(mSimListener);
        return mContainerView;
    }

    /**
     * Colours a label with the current theme colour id from ThemeUtils.
     */
    private void setTextColorTheme(TextView view) {
        view.setTextColor(getResources().getColor(ThemeUtils.getCurrentColorId(app)));
    }

    /**
     * When the hooking-finished broadcast arrives, redraws everything including the chart and
     * swaps the not-supported tip back to the figures.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("zte.intent.action.ACTION_HOOKING_FINISHED".equals(action)) {
                Log.e(TAG, "rooted in the current fragement,update");
                updateUI(true);
                if (mContainerView != null) {
                    mContainerView.findViewById(R.id.net_traffic_info_layout)
                            .setVisibility(View.VISIBLE);
                    mContainerView.findViewById(R.id.not_support_tip)
                            .setVisibility(View.GONE);
                    Log.d(TAG, "test debug traffic not support 444 ACTION_HOOKING_FINISHED");
                }
            }
        }
    };

    /**
     * Adds one idle callback that schedules the first refresh, then registers both receivers.
     * onPause unregisters the same two, and Android throws when a receiver that is not registered
     * is unregistered, so the register and unregister calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        Looper.myQueue().addIdleHandler(new Idler());
        IntentFilter filter = new IntentFilter(
                "com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH");
        getActivity().registerReceiver(mReceiver, filter);
        registerHookingEventReceiver();
    }
    
    /**
     * Unregisters both receivers registered in onResume and drops any pending refresh message.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        getActivity().unregisterReceiver(mBroadcastReceiver);      
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    /**
     * Drops a pending refresh when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    /**
     * Also drops a pending refresh. After detach, getActivity() returns null, and handleMessage
     * returns at its first check.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    /**
     * Adds the per-day values from the chart helpers into one period total. An empty array gives
     * 0.
     */
    private long byteToSumup(long[] byteArray) {
        long ret = 0;

        int size = byteArray.length;
        for (int i = 0; i < size; i++) {
            ret += byteArray[i];
        }

        return ret;
    }

    /**
     * Returns one mobile value per day of the chart period, in the order that generateDateInfo
     * lists the days. Every entry uses the current year. DateInfo months go to the usage queries
     * as month - 1 and unchanged into the date string.
     */
    private long[] getChartDayTrafficStats(BarChartFactory barChartFactory) {
        List<DateInfo> infoList = barChartFactory.generateDateInfo();
        int size = infoList.size();
        long[] ret = new long[size];

        int dayOfMonth, month, year, i = 0, day;
        year = Calendar.getInstance().get(Calendar.YEAR);
        for (DateInfo dateInfo : infoList) {
            dayOfMonth = dateInfo.getDay();
            month = dateInfo.getMonth();

            // With idle hours open, tab 1 charts only idle-hours use, and other tabs chart the
            // day's total minus its idle part.
            if (mUtils.getIdleHoursOpen(mCurrentSim)) {
                if (mTab == 1) {
                    ret[i] = mUtils.getTrafficTodayIdleHoursUsed(mCurrentSim,
                            false, year, month - 1, dayOfMonth);
                } else {
                    ret[i] = mUtils.getTrafficUsedByDate(mCurrentSim, year,
                            month - 1, dayOfMonth)
                            - mUtils.getTrafficTodayIdleHoursUsed(mCurrentSim,
                                    false, year, month - 1, dayOfMonth);
                }
            } else {

                // if version lower than group
                if ((PermissionSettingUtils.getInstance().getSecurityExtentionVersion() > -1)
                        && (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() < 101)) {
                    // This branch covers security extension versions 0 to 100. A version of -1, or
                    // 101 and up, goes to the rooted check instead.
                    ret[i] = mUtils.getTrafficUsedByDate(mCurrentSim, year,
                            month - 1, dayOfMonth);
                } else {
                    if (NetManagermentUtils.getInstance(getActivity())
                            .getRooted()) {
                        // if positive rooted
                        String date;
                        // Builds the yyyyMMdd key by hand. Month 3 and day 5 give the year
                        // followed by "0305"; month 11 and day 20 give the year followed by
                        // "1120".
                        day = dateInfo.getDay();
                        if (day < 10) {
                            date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month)
                                    + "0" + String.valueOf(day);
                        } else {
                            date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month)
                                    + String.valueOf(day);
                        }
                        // The rooted query result is cast to long, which drops any fraction.
                        ret[i] = (long) mUtils.getTrafficStatsbyDate(TelephonyManager.NETWORK_TYPE_UNKNOWN,
                                ConnectivityManager.TYPE_MOBILE, date);
                    } else {
                        // if not positive rooted
                        ret[i] = 0;
                    }
                }
            }
            // i tracks the array slot alongside the for-each loop.
            i++;
        }

        return ret;
    }

    /**
     * Uses the same day list and version and rooted branches as getChartDayTrafficStats, but reads
     * WLAN use and has no idle-hours split.
     */
    private long[] getWifiChartDayTrafficStats(BarChartFactory barChartFactory) {
        List<DateInfo> infoList = barChartFactory.generateDateInfo();
        int size = infoList.size();
        long[] ret = new long[size];

        int dayOfMonth, month, year, i = 0, day;
        year = Calendar.getInstance().get(Calendar.YEAR);
        
        for (DateInfo dateInfo : infoList) {
            dayOfMonth = dateInfo.getDay();
            month = dateInfo.getMonth();

            // if version lower than group
            if ((PermissionSettingUtils.getInstance().getSecurityExtentionVersion() > -1)
                    && (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() < 101)) {
                ret[i] = mUtils.getWifiTrafficUsedByDate(year, month - 1,
                        dayOfMonth);
            } else {
                if (NetManagermentUtils.getInstance(getActivity()).getRooted()) {
                    // if positive rooted
                    day = dateInfo.getDay();
                    String date;
                    if (day < 10) {
                        date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month)
                                + "0" + String.valueOf(day);
                    } else {
                        date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month)
                                + String.valueOf(day);
                    }
                    ret[i] = (long) mUtils.getWifiTrafficStatsbyDate(TelephonyManager.NETWORK_TYPE_UNKNOWN,
                            ConnectivityManager.TYPE_WIFI, date);
                } else {
                    // if not positive rooted
                    ret[i] = 0;
                }
            }
            i++;
        }

        return ret;
    }

    /**
     * Built from the closing day of the current SIM. It is rebuilt in chartDataInit and in
     * updateUI before the day values are summed.
     */
    BarChartFactory mBarChartFactory;

    /**
     * Per-day limit that splits the mobile chart into normal and red bars. updateUI sets it, to
     * Double.MAX_VALUE when the monthly limit is 0.
     */
    private double normalMaxStats;

    /**
     * Builds the renderer and dataset that updateChart draws. Mobile bars up to normalMaxStats get
     * the data colour and bars above it get opaque red; WLAN uses one section covering every
     * value. The renderer is created once with zoom off, and later calls only replace its
     * sections. If building the data throws, the error is logged and dataset keeps its previous
     * value. normalMaxStats is read as updateUI last set it.
     */
    private void chartDataInit() {
        int day = mNetSettingDatas.getCorrectionConfigClosingDay(mCurrentSim);
        mBarChartFactory = BarChartFactory.getInstance(day);

        Log.e("lixi", "##normalMaxStats in chartDataInit() = "
                + normalMaxStats);
        BarChartSection sectionNormal = new BarChartSection(0, normalMaxStats,
                getResources().getColor(R.color.traffic_data_bar));
        BarChartSection sectionWarn = new BarChartSection(normalMaxStats,
                Double.MAX_VALUE, 0xffff0000);

        List<BarChartSection> sections = new ArrayList<BarChartSection>();
        sections.add(sectionNormal);
        sections.add(sectionWarn);

        List<BarChartSection> sectionsWiFi = new ArrayList<BarChartSection>();
        BarChartSection sectionNormalWiFi = new BarChartSection(0,
                Double.MAX_VALUE, getResources().getColor(
                        R.color.traffic_wifi_bar));
        sectionsWiFi.add(sectionNormalWiFi);

        if (renderer == null) {
            renderer = mBarChartFactory.generateSeriesRenderer(sections);
            renderer.setZoomEnabled(false, false);
        } else {
            renderer.setBarChartSections(sections);
        }
        // For WLAN, the single WLAN section replaces the normal and warning pair set just above.
        if (isWiFi) {
            renderer.setBarChartSections(sectionsWiFi);
        }
        
        try {
            if (!isWiFi) {
                dataset = mBarChartFactory.generateDataset(renderer,
                        getChartDayTrafficStats(mBarChartFactory));
                // The button caption names the data currently charted.
                mChartSwitchButton.setText(R.string.traffic_stats_text);
            } else {
                dataset = mBarChartFactory.generateDataset(renderer,
                        getWifiChartDayTrafficStats(mBarChartFactory));
                mChartSwitchButton.setText(R.string.wlan_traffic_stats_text);
            }
        } catch (Exception ex) {
            Log.e(TAG, "catch exception: " + ex);
        }
    }
    
    /**
     * Chooses between WLAN and mobile data for the chart. Only the chart switch button flips it.
     */
    private boolean isWiFi = false;
    private XYMultipleSeriesRenderer renderer = null;
    private XYMultipleSeriesDataset dataset1 = null;
    private XYMultipleSeriesDataset dataset = null;

    private GraphicalView mChartView;

    /**
     * The first call creates the chart view and adds it to mChartLayout. Later calls hand the WLAN
     * flag, idle tab and SIM to the existing view and repaint it with the data that chartDataInit
     * just built.
     */
    private void updateChart() {
        chartDataInit();

        if (mChartView == null) {
            mChartView = ChartFactory.getBarChartView(getActivity(), dataset,
                    dataset1, renderer, BarChart.Type.DEFAULT);
            mChartView.setHorizontalFadingEdgeEnabled(true);

            mChartView.setBackgroundColor(getResources().getColor(
                    R.color.chartview_background));
            mChartLayout.addView(mChartView, new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            mChartView.setIsWiFi(isWiFi);
            mChartView.setIsIdle(mTab == 1);
            mChartView.setCurrentSim(mCurrentSim);
            mChartView.repaintBarChart(dataset, dataset1, renderer,
                    BarChart.Type.DEFAULT);
        }
    }

    // Posts a delayed refresh once the main looper becomes idle
    private final class Idler implements MessageQueue.IdleHandler {
        @Override
        public final boolean queueIdle() {
            mHandler.removeMessages(MESSAGE_REFRESH);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_REFRESH),
                    150);
            // Returning false removes this idle handler after one run, so each onResume schedules
            // exactly one refresh.
            return false;
        }
    }

    private int reFreshNum = 0;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler =  new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment has left its activity. In that case nothing
            // is drawn.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
            case MESSAGE_REFRESH: {
                // While the host shows a page other than 0, the refresh is put off by 150 ms at
                // most six times. reFreshNum climbs from 0 to 6, and the seventh message redraws
                // whatever the page is.
                if ((mHost.getCurrentPage() != 0) && (reFreshNum <= 5)) {
                    reFreshNum++;
                    mHandler.removeMessages(MESSAGE_REFRESH);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_REFRESH), 150);
                } else {
                    // Resets the counter so the next idle refresh starts its waiting over.
                    reFreshNum = 0;
                    updateUI(true);
                    // The chart switch listener is attached only once, on the first real refresh.
                    if (!mChartSwitchButton.hasOnClickListeners()) {
                        mChartSwitchButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                isWiFi = !isWiFi;
                                updateChart();
                            }

                        });
                    }
                }
            }
            break;

            default:
                break;
            }
        }

    };

    /**
     * Each SIM button sets mCurrentSim before calling setTab, because setTab checks idle hours for
     * the current SIM. Plain buttons choose tab 0 and idle buttons choose tab 1; sim1 and sim1_mid
     * both mean SIM 1. Each case then redraws the figures and chart and relabels the adjust
     * button.
     */
    private RadioGroup.OnCheckedChangeListener mSimListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.sim0:
                    mCurrentSim = 0;
                    mUtils.refreshNetStats();
                    setTab(0);
                    updateUI(true);
                    updateAdjustBtn();
                    break;
                case R.id.sim1:
                case R.id.sim1_mid:
                    mCurrentSim = 1;
                    mUtils.refreshNetStats();
                    setTab(0);
                    updateUI(true);
                    updateAdjustBtn();
                    break;
                case R.id.sim0_idle:
                    mCurrentSim = 0;
                    mUtils.refreshNetStats();
                    setTab(1);
                    updateUI(true);
                    updateAdjustBtn();
                    break;
                case R.id.sim1_idle:
                    mCurrentSim = 1;
                    mUtils.refreshNetStats();
                    setTab(1);
                    updateUI(true);
                    updateAdjustBtn();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the regular and idle-hours buttons to tabs 0 and 1, and any other id to -1, then
     * redraws with the chart. setTab still forces -1 when idle hours are closed for the SIM.
     */
    private RadioGroup.OnCheckedChangeListener mDataTimeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.regular_data:
                    setTab(0);
                    break;
                case R.id.idle_hours_data:
                    setTab(1);
                    break;
                default:
                    setTab(-1);
                    break;
            }
            updateUI(true);
            updateAdjustBtn();
        }
    };

    /**
     * Redraws the figures, without the chart, when a traffic correction finishes. A null intent is
     * only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.i(TAG, "onReceive: intent == null");
            } else {
                String action = intent.getAction();
                Log.i(TAG, "onReceive: action:" + action);
                if ("com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH".equals(action)) {
                    updateUI(false);
                }
            }
        }
    };

    /**
     * Second handle on the settings singleton, assigned in onCreate and used only for getStatsAdj.
     */
    private NetTrafficSettingDatas netSettingDatas;

    /**
     * Refreshes the stats, syncs both selectors and the adjust label, then fills the figures for
     * mCurrentSim and mTab. Tab 1 uses idle-hours use and the idle-hours limit; other tabs use
     * monthly ones. Passing true also rebuilds the chart after normalMaxStats is set.
     */
    public void updateUI(boolean updateChart) {
        double mMonthLeftStats;
        // Returns before onCreate has fetched the utilities.
        if (mUtils == null) {      
            return;
        }
        mUtils.refreshNetStats();

        updateDTimeSwitch();
        updateSimSwitch();
        updateAdjustBtn();
        Calendar calendar = Calendar.getInstance();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Finds the length of this month: go one month ahead, set day 1, then step back one day.
        // Starting from day 31 of a 31-day month followed by a 30-day month, the first step clamps
        // to day 30, and setting day 1 and stepping back gives 31.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        int daysOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Log.e(TAG, "updateUI___today=" + dayOfMonth + "___daysOfMonth="
                + daysOfMonth);
        // Both labels start at zero. Today's label keeps the zero only on the path for version -1
        // or 101 and up when not rooted. The per-day allowance keeps it when the limit is 0.
        mTodayUsed.setText(mUtils.getTrafficDisplayString(0));
        mAverageCanUsedPerDay.setText(mUtils.getTrafficDisplayString(0));
        Log.d(TAG,"test debug traffic mTodayUsed 000  queryPort getTrafficDisplayString="+ mUtils.getTrafficDisplayString(0));

        double mTodayUsedStats;
        double mMonthUsedStats;
        long mMonthThreshold;
        if (mTab == 1) {
            mTodayUsedStats = mUtils.getTrafficTodayIdleHoursUsed(mCurrentSim);
            Log.d(TAG, "test debug traffic mTodayUsed 111  queryPort mTodayUsedStats=" + mTodayUsedStats);
            // if version lower than group
            if ((PermissionSettingUtils.getInstance().getSecurityExtentionVersion() > -1)
                    && (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() < 101)) {
                mTodayUsed.setText(mUtils
                        .getTrafficDisplayString(mTodayUsedStats));

                Log.d(TAG, "test debug traffic mTodayUsed 222  queryPort mTodayUsedStats="
                        + mTodayUsedStats);
            } else {
                Log.d(TAG, "test debug traffic mTodayUsed 333  queryPort ");
                // if version higher than group and positive rooted
                if (NetManagermentUtils.getInstance(getActivity())
                        .getRooted()) {
                    Log.d(TAG, "test debug traffic mTodayUsed 444  queryPort = true ");
                    Calendar c = Calendar.getInstance();
                    int year, month;
                    year = c.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, hence + 1. The key then follows the same
                    // yyyyMMdd pattern as the chart helpers.
                    month = c.get(Calendar.MONTH) + 1;
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    String date;
                    if (day < 10) {
                        date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month) + "0" + String.valueOf(day);
                    } else {
                        date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month) + String.valueOf(day);
                    }
                    // Converts the rooted byte count with CONVERT_TYPE_M before it is shown.
                    mTodayUsedStats = mUtils.convertBytes((long)mUtils.getTrafficStatsbyDate(TelephonyManager.NETWORK_TYPE_UNKNOWN,
                        ConnectivityManager.TYPE_MOBILE, date),NetTrafficUtils.CONVERT_TYPE_M);
                    mTodayUsed.setText(mUtils.getTrafficDisplayString(mTodayUsedStats));
                }
            }
            mMonthUsedStats = mUtils.getTrafficMonthIdleHoursUsed(mCurrentSim);
            // if version lower than group
            if ((PermissionSettingUtils.getInstance().getSecurityExtentionVersion() > -1)
                    && (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() < 101)) {
                mMonthUsed.setText(mUtils
                        .getTrafficDisplayString(mUtils
                                .getTrafficMonthIdleHoursUsed(mCurrentSim)));
            } else {
                // On this path, the idle month figure is the sum of the idle chart values over the
                // period, converted the same way as today's figure.
                int day = mNetSettingDatas.getCorrectionConfigClosingDay(mCurrentSim);
                mBarChartFactory = BarChartFactory.getInstance(day);
                mMonthUsedStats = mUtils.convertBytes(byteToSumup(getChartDayTrafficStats(mBarChartFactory)),NetTrafficUtils.CONVERT_TYPE_M);
                mMonthUsed.setText(mUtils
                        .getTrafficDisplayString(mMonthUsedStats));
            }
            // Negative totals are shown as 0, and the remaining-data figures below use the clamped
            // value.
            if (mMonthUsedStats < 0)
                mMonthUsedStats = 0;
            // This final setText decides what the month label shows, whatever the branch above
            // wrote.
            mMonthUsed.setText(mUtils.getTrafficDisplayString(mMonthUsedStats));
            // Averages over the days of the month so far: 300 on day 10 shows 30.
            mAverageUsedPerDay.setText(mUtils
                    .getTrafficDisplayString(mMonthUsedStats / dayOfMonth));
            mMonthThreshold = mUtils.getTrafficMonthIdleHoursThreshold(mCurrentSim);
        } else {
            mTodayUsedStats = mUtils.getTrafficTodayUsed(mCurrentSim);
            Log.d(TAG, "test debug traffic mTodayUsed 555  queryPort = true,mTodayUsedStats="
                    + mTodayUsedStats);
            if ((PermissionSettingUtils.getInstance().getSecurityExtentionVersion() > -1)
                    && (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() < 101)) {
                // if version lower than group
                mTodayUsed.setText(mUtils
                        .getTrafficDisplayString(mTodayUsedStats));
                Log.d(TAG, "test debug traffic mTodayUsed 666  mTodayUsedStats="
                                + mUtils.getTrafficDisplayString(mTodayUsedStats));
            } else {
                Log.d(TAG, "test debug traffic mTodayUsed 777  mTodayUsedStats");
                // if positive rooted
                if (NetManagermentUtils.getInstance(getActivity())
                        .getRooted()) {
                    Log.d(TAG, "test debug traffic mTodayUsed 888  mTodayUsedStats Rooted == true");
                    Calendar c = Calendar.getInstance();
                    int year, month, day;
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH) + 1;
                    day = c.get(Calendar.DAY_OF_MONTH);
                    String date;
                    if (day < 10) {
                        date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month) + "0" + String.valueOf(day);
                    } else {
                        date = String.valueOf(year) + (month < 10 ? "0" : "") + String.valueOf(month) + String.valueOf(day);
                    }
                    mTodayUsedStats = mUtils.convertBytes((long)mUtils.getTrafficStatsbyDate(TelephonyManager.NETWORK_TYPE_UNKNOWN,
                        ConnectivityManager.TYPE_MOBILE, date),NetTrafficUtils.CONVERT_TYPE_M);
                    mTodayUsed.setText(mUtils.getTrafficDisplayString(mTodayUsedStats));
                }
            }
            // equals is called on this value below, so getStatsAdj must return a non-null string.
            String statsAdj  = netSettingDatas.getStatsAdj(mCurrentSim);
            mMonthUsedStats = mUtils.getTrafficMonthUsed(mCurrentSim);
            Log.e("NetTrafficFragment","mMonthUsedStats="+mMonthUsedStats);
            if (((PermissionSettingUtils.getInstance().getSecurityExtentionVersion() > -1)
                    && (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() < 101))
                    || !statsAdj.equals("")) {
                // if version lower than group or a stats adjustment is set
                mMonthUsed.setText(mUtils
                        .getTrafficDisplayString(mUtils
                                .getTrafficMonthIdleHoursUsed(mCurrentSim)));
            } else {
                // otherwise sum up the daily chart stats of this period
                int day = mNetSettingDatas.getCorrectionConfigClosingDay(mCurrentSim);
                mBarChartFactory = BarChartFactory.getInstance(day);
                mMonthUsedStats = mUtils.convertBytes(byteToSumup(getChartDayTrafficStats(mBarChartFactory)),NetTrafficUtils.CONVERT_TYPE_M);
                mMonthUsed.setText(mUtils
                        .getTrafficDisplayString(mMonthUsedStats));
            }
            if (mMonthUsedStats < 0)
                mMonthUsedStats = 0;
            // Whatever the branch above wrote, the month label ends up showing mMonthUsedStats
            // after clamping.
            mMonthUsed.setText(mUtils.getTrafficDisplayString(mMonthUsedStats));
            mAverageUsedPerDay.setText(mUtils.getTrafficDisplayString(mMonthUsedStats / dayOfMonth));
            mMonthThreshold = mUtils.getTrafficMonthThreshold(mCurrentSim);
        }
        Log.d(TAG, "tab = " + mTab + " todayUsed = " + mTodayUsedStats + " Moth = " + mMonthUsedStats + " Month max = " + mMonthThreshold);
        long mDayThreshold = 0;
        // A warning percent of -1 means none is stored, and 90 is used instead.
        int warnPercent = mNetSettingDatas.getMonthFlowWarnPct();
        if (warnPercent == -1) {
            warnPercent = 90;
        }
        Log.d("lixi","##mDayThreshold in updateUI()= " + mDayThreshold);
        // mDayThreshold is 0 here, so normalMaxStats comes from the monthly limit spread over the
        // days of the month and multiplied by 1024 * 1024. A monthly limit of 0 leaves every bar
        // normal.
        if (mDayThreshold == 0) {
            if (mTab == 1) {
                if (mMonthThreshold != 0)
                    normalMaxStats = (mUtils.getDivisionValue(mMonthThreshold,
                            mUtils.getDaysOfTheMonth(new Date())) * 1024 * 1024);
                else
                    normalMaxStats = Double.MAX_VALUE;
            } else {
                if (mMonthThreshold != 0)
                    normalMaxStats = mUtils.getDivisionValue(mMonthThreshold,
                            mUtils.getDaysOfTheMonth(new Date())) * 1024 * 1024;
                else
                    normalMaxStats = Double.MAX_VALUE;
            }
        } else
            normalMaxStats = mDayThreshold * 1024 * 1024;

        // Grey is the default colour, and the red cases below override it.
        mMonthLeft.setTextColor(getResources().getColor(R.color.main_ui_grey));
        if (0 == mMonthThreshold) {
            mMonthLeft.setText("-");
            mTrafficPercent.setText("");
            mTrafficImage.getDrawable().setLevel(0);
        } else {
            // Under the limit, the label shows what is left. At or over the limit, it shows the
            // excess with the over prefix and an empty level.
            if (mMonthThreshold > mMonthUsedStats) {
                mMonthLeftStats = mMonthThreshold - mMonthUsedStats;
                mMonthLeftPrefix.setText(R.string.net_traffic_month_remained);

                // The image colour follows the percent: red at or above warnPercent, orange above
                // 50, green otherwise. Tab 1 keeps whatever image was set before.
                long percent = mUtils.getPercentValue(mMonthUsedStats, mMonthThreshold);
                if (mTab == 0 || mTab == -1) {
                    if (percent >= warnPercent) {
                        mMonthLeft.setTextColor(getResources().getColor(R.color.over_warning_red));
                        mTrafficImage.setImageResource(R.drawable.traffic_pool_level_red);
                        mTrafficCupView.setBackgroundResource(R.drawable.bg_red);
                    } else if (percent > 50) {
                        mTrafficImage.setImageResource(R.drawable.traffic_pool_level_orange);
                        mTrafficCupView.setBackgroundResource(R.drawable.bg_orange);
                    } else {
                        mTrafficImage.setImageResource(R.drawable.traffic_pool_level_green);
                        mTrafficCupView.setBackgroundResource(R.drawable.bg_green);
                    }
                }

                // The level is the share left times 100, within the drawable range 0 to 10000. A
                // percent of 30 shows 70% and level 7000.
                mTrafficPercent.setText((100 - percent) + "%");
                mTrafficImage.getDrawable().setLevel((int) ((100 - percent) * 100));
            } else {
                mMonthLeftStats = mMonthUsedStats - mMonthThreshold;
                mMonthLeftPrefix.setText(R.string.net_traffic_month_over);
                mTrafficPercent.setText("0%");
                mTrafficImage.setImageResource(R.drawable.traffic_pool_level_red);
                mTrafficImage.getDrawable().setLevel(0);
                mTrafficCupView.setBackgroundResource(R.drawable.bg_red);
                mMonthLeft.setTextColor(getResources().getColor(R.color.over_warning_red));
            }
            mMonthLeft.setText(mUtils.getTrafficDisplayString(mMonthLeftStats));
            // The per-day allowance counts today. On day 29 of a 30-day month it divides by 30 -
            // 29 + 1 = 2, and the guard keeps the divisor at least 1.
            mAverageCanUsedPerDay.setText(mUtils.getTrafficDisplayString(mMonthLeftStats / ((daysOfMonth - dayOfMonth + 1) > 0 ? (daysOfMonth - dayOfMonth + 1) : 1)));
        }

        // The chart is rebuilt last, so chartDataInit sees the new normalMaxStats.
        if (updateChart) {
            updateChart();
        }
    }

    /**
     * Labels the adjust button "set" when the limit for the tab is -1, and "adjust" otherwise. Tab
     * -1 checks the monthly limit, like tab 0.
     */
    private void updateAdjustBtn() {
        if (mTab == 1) {
            if (mNetSettingDatas.getIdleHoursMax(mCurrentSim) == -1) {
                adjustBtn.setText(R.string.traffic_set);
            } else {
                adjustBtn.setText(R.string.net_traffic_adjust);
            }
        } else {
            if (mNetSettingDatas.getMonthThreshold(mCurrentSim) == -1) {
                adjustBtn.setText(R.string.traffic_set);
            } else {
                adjustBtn.setText(R.string.net_traffic_adjust);
            }
        }
    }

    /**
     * Current tab: 0 for regular data, 1 for idle-hours data, -1 when idle hours are closed for
     * the SIM or no tab is chosen. The figures, the chart helpers and the adjust button all read
     * it.
     */
    private int mTab = -1;

    /**
     * Applies the requested tab only while idle hours are open for mCurrentSim, so mCurrentSim
     * must be set first; otherwise the tab becomes -1. It then sets the label above the figures to
     * match.
     */
    private void setTab(int tab) {
        if (mNetSettingDatas.getIdleHoursOpen(mCurrentSim)) {
            mTab = tab;
        } else {
            mTab = -1;
        }
        if (mTab == 0) {
            mDataQuota.setText(R.string.net_traffic_data_quota);
        } else if (mTab == 1) {
            mDataQuota.setText(getIdleHoursString());
        } else {
            mDataQuota.setText("\n");
        }
    }

    /**
     * Hides the regular/idle selector on a multi-SIM device with all SIMs ready, where the SIM
     * selector carries the idle buttons; on that path the tab is left alone. Otherwise the
     * selector shows while idle hours are open for the current SIM. setTab(0) runs only when the
     * selector goes from hidden to visible, so a choice already made survives later redraws. When
     * idle hours are closed, the tab is forced to -1.
     */
    private void updateDTimeSwitch() {
        mSimManager = SimManager.getInstance();

        if (mSimManager.isMultiSim() && mSimManager.isAllSimReady()) {
            mDataTimeSwitch.setVisibility(View.GONE);
        } else {
            if (mNetSettingDatas.getIdleHoursOpen(mCurrentSim)) {
                if (mDataTimeSwitch.getVisibility() == View.GONE) {
                    mDataTimeSwitch.setVisibility(View.VISIBLE);
                    setTab(0);
                }
            } else {
                mDataTimeSwitch.setVisibility(View.GONE);
                setTab(-1);
            }
        }
    }

    /**
     * Acts only while the SIM selector is visible. It picks the buttons for whichever of the four
     * idle-hours combinations on SIM 0 and SIM 1 holds, and moves the check off any button it
     * hides. It sets mid widths when an idle button is shown and large widths when none is, then
     * derives the tab from the checked button. Once mSimListener is attached, each check() call
     * here fires it.
     */
    private void updateSimSwitch() {
        if (mSimSwitch.getVisibility() == View.VISIBLE) {
            if (mNetSettingDatas.getIdleHoursOpen(0)
                    && mNetSettingDatas.getIdleHoursOpen(1)) {
                mSim0Idle.setVisibility(View.VISIBLE);
                mSim1Idle.setVisibility(View.VISIBLE);
                mSim1.setVisibility(View.GONE);
                mSim1_mid.setVisibility(View.VISIBLE);

                // mSim1 is hidden in this case, so its selection moves to mSim1_mid.
                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim1) {
                    mSimSwitch.check(R.id.sim1_mid);
                }

                ViewGroup.LayoutParams layoutParams = mSim0.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_mid_width);
                mSim0.setLayoutParams(layoutParams);

                layoutParams = mSim1_mid.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_mid_width);
                mSim1_mid.setLayoutParams(layoutParams);
            } else if (mNetSettingDatas.getIdleHoursOpen(0)
                && (!mNetSettingDatas.getIdleHoursOpen(1))) {
                mSim0Idle.setVisibility(View.VISIBLE);
                mSim1Idle.setVisibility(View.GONE);
                mSim1.setVisibility(View.VISIBLE);
                mSim1_mid.setVisibility(View.GONE);

                // In this and the later branches, a hidden button's selection moves to the visible
                // plain button for the same SIM.
                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim1_idle) {
                    mSimSwitch.check(R.id.sim1);
                }
                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim1_mid) {
                    mSimSwitch.check(R.id.sim1);
                }

                ViewGroup.LayoutParams layoutParams = mSim0.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_mid_width);
                mSim0.setLayoutParams(layoutParams);

                layoutParams = mSim1.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_mid_width);
                mSim1.setLayoutParams(layoutParams);
            } else if ((!mNetSettingDatas.getIdleHoursOpen(0))
                && mNetSettingDatas.getIdleHoursOpen(1)) {
                mSim0Idle.setVisibility(View.GONE);
                mSim1Idle.setVisibility(View.VISIBLE);
                mSim1.setVisibility(View.GONE);
                mSim1_mid.setVisibility(View.VISIBLE);

                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim0_idle) {
                    mSimSwitch.check(R.id.sim0);
                }
                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim1) {
                    mSimSwitch.check(R.id.sim1_mid);
                }

                ViewGroup.LayoutParams layoutParams = mSim0.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_mid_width);
                mSim0.setLayoutParams(layoutParams);

                layoutParams = mSim1_mid.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_mid_width);
                mSim1_mid.setLayoutParams(layoutParams);
            } else {
                mSim0Idle.setVisibility(View.GONE);
                mSim1Idle.setVisibility(View.GONE);
                mSim1.setVisibility(View.VISIBLE);
                mSim1_mid.setVisibility(View.GONE);

                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim0_idle) {
                    mSimSwitch.check(R.id.sim0);
                }
                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim1_idle) {
                    mSimSwitch.check(R.id.sim1);
                }
                if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim1_mid) {
                    mSimSwitch.check(R.id.sim1);
                }

                ViewGroup.LayoutParams layoutParams = mSim0.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_large_width);
                mSim0.setLayoutParams(layoutParams);

                layoutParams = mSim1.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.net_btn_large_width);
                mSim1.setLayoutParams(layoutParams);
            }

            // Plain SIM buttons mean tab 0 and idle buttons mean tab 1. With nothing checked, the
            // tab is -1.
            if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim0
                || mSimSwitch.getCheckedRadioButtonId() == R.id.sim1
                || mSimSwitch.getCheckedRadioButtonId() == R.id.sim1_mid) {
                setTab(0);
            } else if (mSimSwitch.getCheckedRadioButtonId() == R.id.sim0_idle
                || mSimSwitch.getCheckedRadioButtonId() == R.id.sim1_idle) {
                setTab(1);
            } else {
                setTab(-1);
            }
        }
    }

    /**
     * Builds the idle-hours label in 24- or 12-hour form. In 12-hour form, hours above 12 get
     * pm_unit and lose 12, so 22 becomes 10. Hour 12 is 12 pm, and hour 0 is 12 am.
     * Every " -" in the text is removed, and the result ends in a newline, like the "\n" setTab
     * uses for tab -1.
     */
    private String getIdleHoursString() {
        StringBuilder sb = new StringBuilder();
        // The start and end times are read for mCurrentSim, so the label follows the SIM that
        // setTab was called for.
        int fhour = mNetSettingDatas.getIdleHoursStartHour(mCurrentSim);
        int fminute = mNetSettingDatas.getIdleHoursStartMinute(mCurrentSim);
        int thour = mNetSettingDatas.getIdleHoursEndHour(mCurrentSim);
        int tminute = mNetSettingDatas.getIdleHoursEndMinute(mCurrentSim);
        sb.append(getResources().getString(
                R.string.net_traffic_idle_hours_title2));

        String idlestr;
        if (DateFormat.is24HourFormat(getActivity())) {
            sb.append(getResources().getString(
                    R.string.smart_time_header_summary_new_24, fhour, fminute,
                    thour, tminute));
            sb = new StringBuilder(sb.toString().replace(" -", ""));
            idlestr = sb.toString()+"\n";
        } else {
            String am = getResources().getString(R.string.am_unit);
            String pm = getResources().getString(R.string.pm_unit);
            String funit, tunit;
            int tempfhour = fhour == 0 ? 12 : fhour;
            int tempthour = thour == 0 ? 12 : thour;
            if (fhour > 12) {
                funit = pm;
                tempfhour = fhour - 12;
            } else {
                funit = fhour == 12 ? pm : am;
            }
            if (thour > 12) {
                tunit = pm;
                tempthour = thour - 12;
            } else {
                tunit = thour == 12 ? pm : am;
            }

            sb.append(getResources().getString(
                    R.string.smart_time_header_summary_new_12, tempfhour,
                    fminute, funit, tempthour, tminute, tunit));
            sb = new StringBuilder(sb.toString().replace(" -", ""));
            idlestr = sb.toString()+"\n";
        }
        return idlestr;
    }
}
