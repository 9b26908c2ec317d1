/*
 * Builds a per-SIM settings screen for an off-peak data window with an on/off switch, start and
 * end times, and a data limit. Every value is read from and written to the NetTrafficSettingDatas
 * singleton, keyed by mSimid. updateUI copies the stored state onto the rows and adds or removes
 * the time and limit rows to match the switch. onCreate must inflate the XML and run
 * setupPreferences before InitialValue or updateUI use the preference fields. Picking a time goes
 * through TimeListener, which stores an "HH:mm" string, refreshes the cached MyTime and asks
 * NetTrafficUtils to recompute usage.
 */
package com.talletia.heartyservice.net;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.mifavor.widget.PreferenceFragmentHTS;
import com.talletia.mifavor.widget.TimePickerDialogZTE;
import com.talletia.mifavor.widget.TimePickerZTE;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OffPeekDataSettingsFragment extends PreferenceFragmentHTS implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener {
    private static final String TAG = "OffPeekDataSettingsFragment";
    /**
     * Used both to parse stored times and to format picked ones, so stored values are 24-hour
     * strings such as "07:05".
     */
    private static final String dateformat = "HH:mm";
    public static final String CURRENT_SIM = "current_sim";
    /**
     * Stays -1 when the no-argument constructor is used, and is passed unchanged to every settings
     * call.
     */
    private int mSimid = -1;
    Preference mStart;
    Preference mStop;
    CheckBoxPreference mOnOff;
    Preference mLimit;
    /**
     * Cached hour and minute that seed the time pickers; they are assigned only after both stored
     * times parse in InitialValue, or after a time is picked.
     */
    private MyTime startTime;
    private MyTime toTime;

    int startHour;
    int startMinute;
    int toHour;
    int toMinute;

    public OffPeekDataSettingsFragment() {
    }

    public OffPeekDataSettingsFragment(int simid) {
        mSimid = simid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
        // The XML must be inflated first, because findPreference in setupPreferences only finds
        // rows that already exist.
        addPreferencesFromResource(R.xml.off_peek_data_settings);
        setupPreferences();
        InitialValue();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Runs on every resume, so values changed while the screen was away are shown again.
        updateUI();
    }

    private void updateUI() {
        int limit = NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataThreshold(mSimid);
        // -1 is the "no limit" value that the limit dialog stores for empty, zero or negative
        // input.
        if (limit == -1) {
            mLimit.setSummary(getResources().getString(R.string.no_setting));
        } else {
            if (limit < 1024) {
                mLimit.setSummary(limit + " " + getResources().getString(R.string.net_MUnit));
            } else {
                Double ds = 0.00;
                DecimalFormat df = new DecimalFormat("###.##");
                // Limits of 1024 or more are shown in the G unit; e.g. 1536 / 1024.00 = 1.5 shows
                // "1.5" and 2048 shows "2", since "###.##" keeps at most two decimals and drops
                // trailing zeros.
                ds = (Double) (limit / 1024.00);
                mLimit.setSummary(df.format(ds) + " " + getResources().getString(R.string.net_GUnit));
            }
        }
        updateTimeButtonUI();
        updateSwitch();
        boolean open = NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataIsOpen(mSimid);
        // The time and limit rows are shown only while the feature is on, so they cannot be edited
        // while it is off.
        if (open) {
            getPreferenceScreen().addPreference(mStart);
            getPreferenceScreen().addPreference(mStop);
            getPreferenceScreen().addPreference(mLimit);
        } else {
            getPreferenceScreen().removePreference(mStart);
            getPreferenceScreen().removePreference(mStop);
            getPreferenceScreen().removePreference(mLimit);
        }
        // The traffic notification is rebuilt only when the traffic monitor setting is on, so that
        // it reflects the new state.
        if (NetTrafficSettingDatas.getInstance(getActivity()).getTrafficMonitor()) {
            NetTrafficUtils.getInstance(getActivity()).sendTrafficNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
    private void setupPreferences() {
        Log.i(TAG, "setupPreferences");
        mStart = this.findPreference(getString(R.string.key_start));
        if (mStart != null) {
            mStart.setOnPreferenceClickListener(this);
        }

        mStop = this.findPreference(getString(R.string.key_stop));
        if (mStop != null) {
            mStop.setOnPreferenceClickListener(this);
        }

        // The switch gets both listeners: onPreferenceChange only refreshes the screen, and
        // onPreferenceClick stores the toggled value.
        mOnOff = (CheckBoxPreference) this.findPreference(getString(R.string.key_net_traffic_off_peek_data_usage));
        if (mOnOff != null) {
            mOnOff.setOnPreferenceClickListener(this);
            mOnOff.setOnPreferenceChangeListener(this);
        }
        mLimit = this.findPreference(getString(R.string.key_net_traffic_off_peek_data_limit));
        if (mLimit != null) {
            mLimit.setOnPreferenceClickListener(this);
        }

    }
    private void InitialValue() {
        SimpleDateFormat d = new SimpleDateFormat(dateformat);
        try {
            // The deprecated getHours and getMinutes read the parsed time in the local time zone;
            // e.g. "23:30" gives 23 and 30.
            Date start = d.parse(NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataStart(mSimid));
            startHour = start.getHours();
            startMinute = start.getMinutes();
            Date end = d.parse(NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataEnd(mSimid));
            toHour = end.getHours();
            toMinute = end.getMinutes();
            startTime = new MyTime(startHour, startMinute);
            toTime = new MyTime(toHour, toMinute);
        } catch (Exception e) {
            // Any parse failure is only logged, which leaves startTime and toTime with their
            // earlier values.
            Log.i(TAG, e.getMessage());
        }
    }

    private void updateTimeButtonUI() {
        // Summaries show the stored strings exactly as saved.
        mStart.setSummary(NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataStart(mSimid));
        mStop.setSummary(NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataEnd(mSimid));
    }

    private void updateSwitch() {
        boolean open = NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataIsOpen(mSimid);
        mOnOff.setChecked(open);
        if (open) {
            mOnOff.setTitle(R.string.warn_switch_on);
        } else {
            mOnOff.setTitle(R.string.warn_switch_off);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        if (prefKey == null) {
            return false;
        }
        Log.i(TAG, "onPreferenceClick___" + prefKey);
        if (prefKey.equals(getString(R.string.key_start))) {
            showTimePickerDialog(mStart, startTime);
        } else if (prefKey.equals(getString(R.string.key_stop))) {
            showTimePickerDialog(mStop, toTime);
        } else if (prefKey.equals(getString(R.string.key_net_traffic_off_peek_data_usage))) {
            // The stored flag, not the checkbox, is negated; e.g. stored false becomes true, the
            // box is ticked and updateUI shows the time and limit rows.
            boolean open = NetTrafficSettingDatas.getInstance(getActivity()).getOffPeekDataIsOpen(mSimid);
            mOnOff.setChecked(!open);
            NetTrafficSettingDatas.getInstance(getActivity()).setOffPeekDataIsOpen(mSimid, !open);
            updateUI();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("switch_on", String.valueOf(!open));
            // Sends an analytics event with the new state as the string "true" or "false".
            ZteTrackManager.getInstance().sendEvent("SE_set_flow_idle_switch_status", map);
        } else if (prefKey.equals(getString(R.string.key_net_traffic_off_peek_data_limit))) {
            final NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(getActivity());

            DialogInterface.OnClickListener listener = (new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String value = ((EditText) ((Dialog) dialog).findViewById(R.id.editor)).getText()
                            .toString();

                    // a lone decimal point is not a number, keep the old limit
                    if (".".equals(value)) {
                        updateUI();
                        return;
                    }
                    RadioButton unit_g = (RadioButton) ((Dialog) dialog).findViewById(R.id.unit_g);
                    float flowSize = -1;
                    // Empty text keeps flowSize at -1.
                    if (!TextUtils.isEmpty(value)) {
                        flowSize = Float.parseFloat(value);
                    }
                    if (flowSize <= 0) { // support unlimited flow
                        flowSize = -1;
                    } else {
                        // With the G unit checked the value is scaled to M, e.g. "1.5" becomes
                        // 1536; the int cast then truncates, so "0.3" in M is stored as 0.
                        if (unit_g.isChecked()) {
                            flowSize = flowSize * 1024;
                        }
                    }
                    netSettingDatas.setOffPeekDataThreshold(mSimid, (int)flowSize);
                    // The recorded exceeded time is reset to empty before usage is recomputed
                    // against the new limit.
                    netSettingDatas.setOffPeekDataExceededTime(mSimid, "");
                    NetTrafficUtils.getInstance(getActivity()).updateRegularDataUse(mSimid);
                    updateUI();
                }
            });
            // The dialog opens with the current threshold for this SIM.
            AppUtils.showOffPeekDataLimitDialog(getActivity(), null, listener, netSettingDatas
                    .getOffPeekDataThreshold(mSimid), mSimid);
        }

        // Every key, whether handled or not, returns false.
        return false;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        String prefKey = preference.getKey();
        if (prefKey == null) {
            return true;
        }

        Log.i(TAG, "onPreferenceChange___" + prefKey + "___" + objValue);
        // The switch is stored and tracked by onPreferenceClick, which runs after this.
        updateUI();

        // Returning true lets the checkbox accept the new value.
        return true;
    }

    /**
     * The picker starts at the cached time and follows the system 12/24-hour setting.
     */
    private void showTimePickerDialog(Preference preference, MyTime time) {
        TimePickerDialogZTE tp = new TimePickerDialogZTE(
                getActivity(), new TimeListener(preference), time.tHour, time.tMinute,
                DateFormat.is24HourFormat(getActivity()));
        tp.setCanceledOnTouchOutside(true);
        tp.show();
        // The theme color is applied after show().
        tp.setColor(ThemeUtils.getCurrentThemeColor());

    }

    /**
     * Each listener is bound to one row; an identity check against mStart picks the start time,
     * and any other row is treated as the end time.
     */
    private class TimeListener implements TimePickerDialogZTE.OnTimeSetListener {

        private Preference mPreference;

        public TimeListener(Preference preference) {
            mPreference = preference;
        }

        @Override
        public void onTimeSet(TimePickerZTE view, int hourOfDay, int minute) {
            Log.i(TAG, "onTimeSet___hourOfDay=" + hourOfDay + "___minute=" + minute);
            SimpleDateFormat d = new SimpleDateFormat(dateformat);
            if (mPreference == mStart) {
                try {
                    startHour = hourOfDay;
                    startMinute = minute;
                    startTime = new MyTime(startHour, startMinute);

                    // A Date for now with only the hour and minute replaced is formatted to
                    // "HH:mm", so only those two fields are kept; e.g. 7 and 5 give "07:05".
                    Date date = new Date();
                    date.setHours(hourOfDay);
                    date.setMinutes(minute);
                    Log.i(TAG, "start=" + d.format(date));
                    NetTrafficSettingDatas.getInstance(getActivity()).setOffPeekDataStart(mSimid, d.format(date));
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            } else {
                try {
                    toHour = hourOfDay;
                    toMinute = minute;
                    toTime = new MyTime(toHour, toMinute);

                    Date date = new Date();
                    date.setHours(hourOfDay);
                    date.setMinutes(minute);
                    Log.i(TAG, "end=" + d.format(date));
                    NetTrafficSettingDatas.getInstance(getActivity()).setOffPeekDataEnd(mSimid, d.format(date));
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }

            }

            // Both regular and off-peak usage for this SIM are recomputed once the window has
            // changed.
            NetTrafficUtils.getInstance(getActivity()).updateRegularDataUse(mSimid);
            NetTrafficUtils.getInstance(getActivity()).updateOffPeekDataUse(mSimid);
            // Only the time summaries are refreshed here, not the whole screen.
            updateTimeButtonUI();
            if (NetTrafficSettingDatas.getInstance(getActivity()).getTrafficMonitor()) {
                NetTrafficUtils.getInstance(getActivity()).sendTrafficNotification();
            }
        }

    }
    /**
     * Holds a picked or parsed hour and minute; the outer class reads tHour and tMinute directly.
     */
    private class MyTime {
        private int tHour;
        private int tMinute;

        public MyTime(int hour, int minute) {
            this.tHour = hour;
            this.tMinute = minute;
        }
    }
}
