/*
 * Edits traffic-limit settings: it shows the stored monthly and daily thresholds, warning
 * percentage, counting day and three switches, all read from the shared NetTrafficSettingDatas
 * instance. Row clicks go to NetSettingListener. Switch state changes are written back through
 * SwitchCheckedChangeListener, which also starts or stops BackgroundService for the floater
 * switch. A broadcast receiver, registered from onCreate to onDestroy, turns the floater setting
 * and switch off when the matching broadcast arrives. The display is refreshed from storage on
 * every resume, so values changed elsewhere appear when the page returns.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.floater.BackgroundService;

public class NetSettingActivity extends Activity {
    private static final boolean DEBUG = false;
    private static final String TAG = "NetSettingActivity";
    private View maxMonthLayout = null;
    private View calculateDayLayout = null;
    private View warnningMonthLayout = null;
    private View warnningDayLayout = null;
    private View statsAdjustmentLayout = null;

    private View.OnClickListener netSettingListener = null;
    private NetTrafficSettingDatas netSettingDatas;
    private P3Switch monthWarnSwitchIcon;
    private P3Switch dayWarnSwitchIcon;
    private P3Switch floaterSwitchIcon;

    private SwitchCheckedChangeListener mSwitchCheckedChangeListener = new SwitchCheckedChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.net_traffic_setting);
        // Fetched before setEventListener and before the receiver is registered, since both the
        // switch listener and the receiver write to it.
        netSettingDatas = NetTrafficSettingDatas.getInstance(this);
        setEventListener();
        // The receiver and filter fields are set by their initializers before onCreate runs, so
        // both are ready here; the matching unregister is in onDestroy.
        registerReceiver(mCloseFloaterReceiver, mCloseFloaterFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCloseFloaterReceiver);
        super.onDestroy();
    }

    /**
     * Reacts to any broadcast with the filter's action, whatever its extras; it clears the stored
     * floater flag and unchecks the switch. Because the switch carries the checked-change
     * listener, that uncheck can also reach the stopService call there.
     */
    private BroadcastReceiver mCloseFloaterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action =" + action);
            netSettingDatas.setFloaterOpen(false);
            floaterSwitchIcon.setChecked(false);
        }
    };
    private IntentFilter mCloseFloaterFilter = new IntentFilter("com.talletia.heartyservice.floater");

    private void updateUI() {
        final TextView maxMonThreTxt = (TextView) findViewById(R.id.max_month_flow_txt);
        // -1 marks an unset threshold. Values are in M and switch to G only for exact multiples of
        // 1024: 2048 shows "2G", while 1536 shows "1536M".
        int monFlowMax = netSettingDatas.getMonthThreshold();
        if (-1 == monFlowMax) {
            maxMonThreTxt.setText(getResources().getString(R.string.never_setting));
        }else if (monFlowMax >= 1024 && monFlowMax % 1024 == 0) {
            monFlowMax = monFlowMax / 1024;
            maxMonThreTxt.setText( monFlowMax + "G");
        } else {
            maxMonThreTxt.setText(monFlowMax + "M");
        }

        final int monFlowWarnPct = netSettingDatas.getMonthFlowWarnPct();
        final TextView monFlowWarnPctTxt = (TextView) findViewById(R.id.month_warn_percent_txt);
        if (-1 == monFlowWarnPct) {
          monFlowWarnPctTxt.setText(getResources().getString(R.string.month_warn_default_des));
        } else {
            monFlowWarnPctTxt.setText(monFlowWarnPct + "%");
        }

        final TextView calDayTxt = (TextView) findViewById(R.id.calculate_day_txt);
        int calDay = netSettingDatas.getCalcDay();
        // An unset day is shown as 1 here without being saved.
        if (-1 == calDay) {
            calDay = 1;
        }
        CharSequence calcDayTextString = getResources().getString(R.string.calc_day, "" + calDay);
        calDayTxt.setText(calcDayTextString);

        final int resourceDayThres = R.id.net_warn_day_txt;
        final TextView maxDayFlowTxt = (TextView) findViewById(resourceDayThres);
        int severFlowMax = netSettingDatas.getDayThreshold();
        if (-1 == severFlowMax) {
            maxDayFlowTxt.setText(getResources().getString(R.string.never_setting));
        }else if (severFlowMax >= 1024 && severFlowMax % 1024 == 0) {
            severFlowMax = severFlowMax / 1024;
            maxDayFlowTxt.setText(severFlowMax + "G");
        }else {
            maxDayFlowTxt.setText(severFlowMax + "M");
        }

        // Setting the switches can fire their checked-change listener when the state changes. That
        // writes the same value back and, for the floater, starts or stops the service to match.
        if (netSettingDatas.getMonWarnOpen()) {
            monthWarnSwitchIcon.setChecked(true);
        }else {
            monthWarnSwitchIcon.setChecked(false);
        }

        if (netSettingDatas.getDayWarnOpen()) {
            dayWarnSwitchIcon.setChecked(true);
        }else {
            dayWarnSwitchIcon.setChecked(false);
        }

        if (netSettingDatas.getFloaterOpen()) {
            floaterSwitchIcon.setChecked(true);
        }else {
            floaterSwitchIcon.setChecked(false);
        }
    }

    private void setEventListener() {
        netSettingListener = new NetSettingListener(NetSettingActivity.this);
        maxMonthLayout = findViewById(R.id.max_month_flow_setting);
        maxMonthLayout.setOnClickListener(netSettingListener);
        calculateDayLayout = findViewById(R.id.calculate_day_setting);
        calculateDayLayout.setOnClickListener(netSettingListener);
        warnningMonthLayout = findViewById(R.id.warnning_month_flow_setting);
        warnningMonthLayout.setOnClickListener(netSettingListener);
        warnningDayLayout = findViewById(R.id.warnning_day_flow_setting);
        warnningDayLayout.setOnClickListener(netSettingListener);
        statsAdjustmentLayout = findViewById(R.id.stats_adjustment);
        statsAdjustmentLayout.setOnClickListener(netSettingListener);
        // The two warning switches get both a click handler and a checked-change handler; the
        // floater switch gets only the latter.
        monthWarnSwitchIcon = (P3Switch) findViewById(R.id.month_warn_switch_icon);
        monthWarnSwitchIcon.setOnClickListener(netSettingListener);
        monthWarnSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        dayWarnSwitchIcon = (P3Switch) findViewById(R.id.day_warn_switch_icon);
        dayWarnSwitchIcon.setOnClickListener(netSettingListener);
        dayWarnSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        floaterSwitchIcon = (P3Switch) findViewById(R.id.floater_switch_icon);
        floaterSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        // When the engine supports automatic correction, the SIM info row replaces the manual
        // adjustment row and shares the same click handler.
        if(StandardInterfaceUtils.getCurrentVirusDBEngine().supportAutoTrafficCorrection()){
            View simInfoSettingView = findViewById(R.id.sim_info_setting);
            simInfoSettingView.setVisibility(View.VISIBLE);
            statsAdjustmentLayout.setVisibility(View.GONE);
            simInfoSettingView.setOnClickListener(netSettingListener);
        }
    }

    /**
     * Maps each switch to its setting by view id and ignores ids not listed. For the floater,
     * every change of the setting is paired with a start or stop of BackgroundService.
     */
    private class SwitchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            Log.d(TAG, "isChecked is: " + isChecked);
            switch (id) {

                case R.id.month_warn_switch_icon:
                    netSettingDatas.setMonWarnOpen(isChecked);
                    break;
                case R.id.day_warn_switch_icon:
                    netSettingDatas.setDayWarnOpen(isChecked);
                    break;
                case R.id.floater_switch_icon:
                    netSettingDatas.setFloaterOpen(isChecked);
                    if (isChecked) {
                        startService(new Intent(NetSettingActivity.this, BackgroundService.class));
                    } else {
                        stopService(new Intent(NetSettingActivity.this, BackgroundService.class));
                    }
                    break;
            }
        }
    }

}
