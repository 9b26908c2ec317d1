/*
 * Edits one SIM's idle-hours data settings: the start and end times, an on/off switch and a
 * maximum quota. Every value is read from and written straight back to NetTrafficSettingDatas,
 * keyed by mCurrentSim. onCreate finds the views and picks the SIM from the multi-SIM state.
 * onStart and every SIM radio change call updateUI, which refreshes the radio buttons, the time
 * buttons and the switch and quota summary. The time buttons open a TimePickerDialog, and the
 * quota row opens a dialog through AppUtils whose confirm handler stores the limit in megabytes,
 * with -1 meaning not set.
 */
package com.talletia.heartyservice.net;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

/**
 * The activity itself is the listener for the idle-hours switch (onCheckedChanged) and for the
 * quota row (onClick).
 */
public class NetIdleHoursSetting extends AbstractHeartyActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private SimManager mSimManager;
    private View msimSwitchLayout;
    private RadioGroup mSimSwitch;
    private RadioButton mSim1;
    private RadioButton mSim2;
    private boolean mAllSimReady = false;
    /**
     * Key for every settings read and write; it stays -1 on a single-SIM device unless the radio
     * listener changes it.
     */
    private int mCurrentSim = -1;

    private Button mStartTimeBtn;
    private Button mEndTimeBtn;
    private View mIdleDataMax;
    private TextView mIdleHoursMaxSummary;
    private P3Switch mActionBarSwitch;
    private RadioButton mShowDialog;
    private RadioButton mCloseData;

    /**
     * Snapshots of the stored times, used to open each picker at its current value.
     */
    private MyTime mStartTime;
    private MyTime mEndTime;

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private NetTrafficSettingDatas mNetSettingDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.net_traffic_idle_hours_limit_quota),
                null);
        setContentView(R.layout.net_idle_hours_setting);
        mNetSettingDatas = NetTrafficSettingDatas.getInstance(this);
        msimSwitchLayout = findViewById(R.id.msim_switch_layout);
        mSimSwitch = (RadioGroup) findViewById(R.id.msim_switch);
        // Set before initMSimState and updateUI, so the programmatic check in updateRadioButtonUI
        // can already fire this listener.
        mSimSwitch.setOnCheckedChangeListener(mSimListener);
        mSim1 = (RadioButton) findViewById(R.id.sim0);
        String sim1Name = NetTrafficUtils.getSimNameStr(
                HeartyServiceApp.getContext(),
                "default_sim1_name");
        // A null or empty name keeps the button's label from the layout.
        if (sim1Name != null && !"".equals(sim1Name)) {
            mSim1.setText(sim1Name);
        }
        mSim2 = (RadioButton) findViewById(R.id.sim1);
        String sim2Name = NetTrafficUtils.getSimNameStr(
                HeartyServiceApp.getContext(),
                "default_sim2_name");
        if (sim2Name != null && !"".equals(sim2Name)) {
            mSim2.setText(sim2Name);
        }
        // Runs after msimSwitchLayout is found, because it changes that view's visibility.
        initMSimState();

        mStartTimeBtn = (Button) findViewById(R.id.btn_starttime);
        mEndTimeBtn = (Button) findViewById(R.id.btn_endtime);
        mIdleDataMax = findViewById(R.id.idle_hours_max);
        mIdleDataMax.setOnClickListener(this);
        mIdleHoursMaxSummary = (TextView) findViewById(R.id.idle_hours_max_summary);

        mActionBarSwitch = (P3Switch) findViewById(R.id.idle_hours_switch_icon);
        mActionBarSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing in onStart shows stored values again each time the screen becomes visible.
        updateUI();
    }

    private void initMSimState() {
        mSimManager = SimManager.getInstance();
        if (mSimManager.isMultiSim()) {
            mAllSimReady = mSimManager.isAllSimReady();
            if (mAllSimReady) {// ready
                msimSwitchLayout.setVisibility(View.VISIBLE);
                // The caller can choose the SIM with the "currentSim" extra; without it the first
                // SIM is used.
                mCurrentSim = getIntent().getIntExtra("currentSim", 0);
            } else {// only one sim is ready
                msimSwitchLayout.setVisibility(View.GONE);
                // With only one SIM ready the switch is hidden and that SIM is edited.
                mCurrentSim = mSimManager.getFirstReadyId();
            }
        } else {// single sim

            msimSwitchLayout.setVisibility(View.GONE);
        }
    }

    private void InitialValue() {
    }

    private void updateTimeButtonUI() {
        startHour = mNetSettingDatas.getIdleHoursStartHour(mCurrentSim);
        startMinute = mNetSettingDatas.getIdleHoursStartMinute(mCurrentSim);
        endHour = mNetSettingDatas.getIdleHoursEndHour(mCurrentSim);
        endMinute = mNetSettingDatas.getIdleHoursEndMinute(mCurrentSim);

        mStartTime = new MyTime(startHour, startMinute);
        mEndTime = new MyTime(endHour, endMinute);

        // New listeners are made on each refresh so each picker opens at the time just read for
        // the current SIM.
        mStartTimeBtn.setOnClickListener(new timeButtonListener(mStartTime));
        mEndTimeBtn.setOnClickListener(new timeButtonListener(mEndTime));

        mStartTimeBtn.setText(formatTimeText(startHour, startMinute));
        mEndTimeBtn.setText(formatTimeText(endHour, endMinute));
    }

    private RadioGroup.OnCheckedChangeListener mSimListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {

            switch (checkedId) {

            case R.id.sim0: {

                mCurrentSim = 0;
                updateUI();

                break;
            }
            case R.id.sim1: {

                mCurrentSim = 1;
                updateUI();
                break;
            }

            default: {

                break;
            }
            }
        }
    };

    private void updateRadioButtonUI() {
        // Both -1 and 0 select the first button. Checking a different button fires mSimListener,
        // which sets mCurrentSim and runs updateUI again; checking the button already checked does
        // nothing.
        if (mCurrentSim == 0 || mCurrentSim < 0) {
            mSimSwitch.check(R.id.sim0);
        } else {
            mSimSwitch.check(R.id.sim1);
        }
    }

    private void updateOtherUI() {
        mActionBarSwitch.setChecked(mNetSettingDatas.getIdleHoursOpen(mCurrentSim));
        int idleHourslimit = mNetSettingDatas.getIdleHoursMax(mCurrentSim);
        // Stored limits are in megabytes and -1 means unset. Whole multiples of 1024 show as
        // gigabytes: 3072 shows "3G" and 1500 shows "1500M".
        if (-1 == idleHourslimit) {
            mIdleHoursMaxSummary.setText(getResources().getString(
                    R.string.never_setting));
        } else if (idleHourslimit >= 1024 && (idleHourslimit % 1024 == 0)){
            mIdleHoursMaxSummary.setText((idleHourslimit / 1024) + "G");
            
        } else {
            mIdleHoursMaxSummary.setText(idleHourslimit+ "M");
        }

    }

    private void updateUI() {
        updateRadioButtonUI();
        updateTimeButtonUI();
        updateOtherUI();
    }

    private class timeButtonListener implements View.OnClickListener {
        private MyTime mTime;

        public timeButtonListener(MyTime time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            // The picker starts at the MyTime captured by this listener and follows the system
            // 24-hour setting; the clicked button is passed on so TimeListener knows which end to
            // update.
            TimePickerDialog tp = new TimePickerDialog(NetIdleHoursSetting.this,
                    new TimeListener(v), mTime.tHour, mTime.tMinute,
                    DateFormat.is24HourFormat(NetIdleHoursSetting.this));
            tp.setCanceledOnTouchOutside(true);
            tp.show();

        }
    }

    private class TimeListener implements TimePickerDialog.OnTimeSetListener {
        private View mView;

        public TimeListener(View view) {
            mView = view;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Matches by view identity: only the start button updates the start, and any other
            // view is treated as the end button.
            if (mView == mStartTimeBtn) {
                mNetSettingDatas.setIdleHoursStartHour(mCurrentSim,hourOfDay);
                mNetSettingDatas.setIdleHoursStartMinute(mCurrentSim,minute);
                startHour = hourOfDay;
                startMinute = minute;
                // The snapshot and listener are rebuilt so the next opening of this picker shows
                // the newly chosen time.
                mStartTime = new MyTime(startHour, startMinute);
                mStartTimeBtn
                        .setOnClickListener(new timeButtonListener(mStartTime));
                mStartTimeBtn.setText(formatTimeText(hourOfDay, minute));
            } else {
                mNetSettingDatas.setIdleHoursEndHour(mCurrentSim,hourOfDay);
                mNetSettingDatas.setIdleHoursEndMinute(mCurrentSim,minute);
                endHour = hourOfDay;
                endMinute = minute;
                mEndTime = new MyTime(endHour, endMinute);
                mEndTimeBtn
                        .setOnClickListener(new timeButtonListener(mEndTime));
                mEndTimeBtn.setText(formatTimeText(hourOfDay, minute));
            }

        }
    }

    private String formatTimeText(int hour, int minute) {
        if (DateFormat.is24HourFormat(this)) {
            return getResources().getString(R.string.smart_time_button, hour, minute);
        }
        // In 12-hour form hour 0 shows as 12 am, 12 as 12 pm and 13 as 1 pm.
        String unit = getResources().getString(hour >= 12 ? R.string.pm_unit : R.string.am_unit);
        return getResources().getString(R.string.smart_time_button_12,
                hour % 12 == 0 ? 12 : hour % 12, minute, unit);
    }

    private class MyTime {
        private int tHour;
        private int tMinute;

        public MyTime(int hour, int minute) {

            tHour = hour;
            tMinute = minute;

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the switch state at once for the SIM being edited.
        mNetSettingDatas.setIdleHoursOpen(mCurrentSim,isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.idle_hours_max) {
            showDialog(v);
        }
    }

    private void showDialog(View v) {
        DialogInterface.OnClickListener onClick;
        // Only the quota row gets a confirm handler; any other view returns without showing a
        // dialog.
        if (v.getId() == R.id.idle_hours_max)
            onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The shown dialog must contain the editor and unit_g views, since this
                    // handler looks them up by ID.
                    String value = ((EditText) ((Dialog) dialog)
                            .findViewById(R.id.editor)).getText().toString();
                    RadioButton unit_g = ((RadioButton) ((Dialog) dialog)
                            .findViewById(R.id.unit_g));
                    String showStr = "";
                    float flowSize = -1;
                    // Empty input leaves flowSize at -1.
                    if (!TextUtils.isEmpty(value)) {
                        flowSize = Float.parseFloat(value);
                    }
                    // Zero or a negative entry is stored as -1 and shown as not set.
                    if (flowSize <= 0)
                    {
                    	flowSize = -1;
                    	showStr = getString(R.string.never_setting);
                    }
                    else if (unit_g.isChecked()) {
                        showStr = flowSize + getString(R.string.net_GUnit);
                        // A gigabyte entry is stored in megabytes: 1.5 G shows "1.5G" and stores
                        // 1536.
                        flowSize = flowSize * 1024;
                    } else {
                        // An MB entry is shown in G only when its stored value is a whole multiple
                        // of 1024. For example, 2048 shows "2.0G", while 1536 shows "1536.0M".
                        if ((int) flowSize < 1024 || (int) flowSize % 1024 != 0) {
                            showStr = flowSize + getString(R.string.net_MUnit);
                        } else {
                            showStr = flowSize / 1024
                                    + getString(R.string.net_GUnit);
                        }
                    }
                    // The cast drops any fraction, so 2.7 M is stored as 2.
                    mNetSettingDatas.setIdleHoursMax(mCurrentSim, (int) flowSize);
                    mIdleHoursMaxSummary.setText(showStr);

                }
            };
        else
            return;

        Bundle args = new Bundle();
        // Passes the dialog's title as a string resource ID under the key "title".
        args.putInt("title", R.string.net_traffic_idle_hours_input);

        // The helper also receives the stored limit and the SIM being edited.
        AppUtils.realShowNetSetDialog(this, args, onClick,
        		mNetSettingDatas.getIdleHoursMax(mCurrentSim), mCurrentSim);

    }

}
