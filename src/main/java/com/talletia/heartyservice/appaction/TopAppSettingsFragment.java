/*
 * Lets the user pick a daily start time, an end time and a checkbox switch, and saves them through
 * SettingUtils under BEGIN_TIME, END_TIME and IGNORE_SWITCH. Times are stored as milliseconds
 * since midnight. InitialValue splits the saved values into hour and minute fields, and the time
 * picker writes new values back. updateTimeButtonUI renders those fields as the two preferences'
 * summaries in 12- or 24-hour form. onCreate must load the preference XML, wire the listeners and
 * read the values, in that order, before onResume first draws the summaries.
 */
package com.talletia.heartyservice.appaction;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.mifavor.widget.TimePickerDialogZTE;
import com.talletia.mifavor.widget.TimePickerZTE;

public class TopAppSettingsFragment extends CustomPreferenceFragment
        implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    interface DataChangeCallBack {
        void dataChanged(int mode);
    }

    private static final String TAG = "TopAppSettingsFragment";
    private Activity mActivity = null;

    Preference mStart;
    Preference mStop;
    CheckBoxPreference viewTopApp;
    /**
     * Hour (0 to 23) and minute fields that mirror the stored millisecond values; they feed the
     * summaries.
     */
    int startHour ;
    int startMinute ;
    int toHour ;
    int toMinute ;
    DataChangeCallBack mCallBack;

    /**
     * Settings keys shared with TopAppPeriodActivity, which reads BEGIN_TIME and END_TIME to build
     * its query window.
     */
    public final static String BEGIN_TIME = "BEGIN_TIME";
    public final static String END_TIME = "END_TIME";
    public final static String IGNORE_SWITCH = "IGNORE_SWITCH";

    private boolean ignore_switch;

    private long beginTime;
    private long endTime;
    
    /**
     * Starting values for the pickers; they are replaced after each pick, so a reopened picker
     * starts at the last chosen time.
     */
    private MyTime startTime;
    private MyTime toTime;
    private class MyTime{
        private int tHour;
        private int tMinute;
    
        public MyTime(int tHour,int tMinute){
            this.tHour = tHour;
            this.tMinute = tMinute;
        }
    }
    private int mSimid = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        mActivity = getActivity();
        addPreferencesFromResource(R.xml.top_app_settings);
        setupPreferences();
        InitialValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // Widens both sides of the list by a dimension while keeping its top and bottom padding.
        int padding = getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);
        View root = super.onCreateView(inflater, container, savedInstanceState);
    	if (root != null) {
    	    View list = root.findViewById(android.R.id.list);
    		if (list != null) {
    			list.setPadding(padding, list.getPaddingTop(), padding, list.getPaddingBottom());
    		}
    	}
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        
        updateUI();
    }

    private void updateUI() {
        updateTimeButtonUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    private void setupPreferences() {
        Log.e(TAG, "setupPreferences");
        
        mStart = findPreference(getString(R.string.key_start));
        if (mStart != null) {
            mStart.setOnPreferenceClickListener(this);
        }

        mStop = findPreference(getString(R.string.key_stop));
        if (mStop != null) {
            mStop.setOnPreferenceClickListener(this);
        }
        
        viewTopApp = (CheckBoxPreference) findPreference(getString(R.string.view_top_app));
        if (viewTopApp != null) {
            viewTopApp.setOnPreferenceChangeListener(this);
            viewTopApp.setOnPreferenceClickListener(this);
            // The checkbox starts from the stored switch, which defaults to false, so it matches
            // the saved setting.
            ignore_switch = SettingUtils.getBooleanSetting(getActivity(),
                            IGNORE_SWITCH, false);
            viewTopApp.setChecked(ignore_switch);
        }

    }

    /**
     * Example: a stored 34,200,000 ms gives hour 34200000 / 3600000 = 9 and minute (34200000 -
     * 32400000) / 60000 = 30, which is 09:30; an unset value of 0 gives 00:00.
     */
    private void InitialValue(){
        beginTime = SettingUtils.getLongSetting(getActivity(),
                        BEGIN_TIME, 0L);
        endTime = SettingUtils.getLongSetting(getActivity(),
                        END_TIME, 0L);

        startHour = (int) (beginTime / (3600 * 1000));
        startMinute = (int) (beginTime - startHour * 3600 * 1000)
                        / (60 * 1000);
        toHour =(int) (endTime / (3600 * 1000));
        toMinute = (int) (endTime - toHour * 3600 * 1000) / (60 * 1000);
        startTime = new MyTime(startHour,startMinute);
        toTime = new MyTime(toHour,toMinute);
    }
    /**
     * Uses mStart and mStop without null checks, so both keys must exist in the preference XML.
     */
    private void updateTimeButtonUI() {
        if (DateFormat.is24HourFormat(getActivity())) {
            // In 24-hour form, hour and minute go to the format string unchanged.
            mStart.setSummary(getResources().getString(R.string.smart_time_button,
                            startHour,startMinute));
            mStop.setSummary(getResources().getString(R.string.smart_time_button,
                            toHour, toMinute));
        } else {
            String am = getResources().getString(R.string.am_unit);
            String pm = getResources().getString(R.string.pm_unit);
            // Hours 12 to 23 are shown with the pm unit and 0 to 11 with the am unit, on a 12-hour
            // clock: 0:05 becomes 12:05 am, 12:30 becomes 12:30 pm, 15:05 becomes 3:05 pm.
            String funit = startHour >= 12 ? pm : am;
            String tunit = toHour >= 12 ? pm : am;
            int tempshour = startHour % 12 == 0 ? 12 : startHour % 12;
            int tempthour = toHour % 12 == 0 ? 12 : toHour % 12;
            mStart.setSummary(getResources().getString(R.string.smart_time_button_12,
                            tempshour, startMinute, funit));
            mStop.setSummary(getResources().getString(R.string.smart_time_button_12,
                            tempthour, toMinute, tunit));
        }
        
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            Log.e(TAG, "onPreferenceClick___" +key);
            // Start and stop each open a picker seeded with their own MyTime; the checkbox key
            // flips the switch and saves it.
            if (key.equals(getString(R.string.key_start))) {
                showTimePickerDialog(mStart,startTime);
            } else if (key.equals(getString(R.string.key_stop))) {
                showTimePickerDialog(mStop,toTime);
            } else if (key.equals(getString(R.string.view_top_app))) {
                ignore_switch = !ignore_switch;
                viewTopApp.setChecked(ignore_switch);
                SettingUtils.putBooleanSetting(getActivity(),
                                IGNORE_SWITCH, ignore_switch);
            }
            
        }

        // Returning false leaves the click unconsumed, so default preference handling still runs.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key != null) {
            Log.e(TAG, "onPreferenceChange___" + key + "___" + newValue);
            if (key.equals(getString(R.string.view_top_app))) {
                // Stores the checkbox's new value, and returning true lets the preference accept
                // the change.
                ignore_switch = (Boolean) newValue;
                viewTopApp.setChecked(ignore_switch);
                SettingUtils.putBooleanSetting(getActivity(),
                                IGNORE_SWITCH, ignore_switch);
            }
        }
        return true;
    }

    private void showTimePickerDialog(Preference pref,MyTime time) {
        TimePickerDialogZTE tp = new TimePickerDialogZTE(getActivity(), 
                                                         new TimeListener(pref),
                                                         time.tHour,
                                                         time.tMinute,
                                                         DateFormat.is24HourFormat(getActivity()));
        // Touching outside closes the picker without saving, because only onTimeSet writes
        // settings.
        tp.setCanceledOnTouchOutside(true);
        tp.show();

        tp.setColor(ThemeUtils.getCurrentThemeColor());
        }

    public void setCallBack(DataChangeCallBack call){
        this.mCallBack = call;
    }
    /**
     * Bound to the preference that opened the picker; it compares that preference to mStart by
     * reference, so any other preference updates the end time.
     */
    private class TimeListener implements TimePickerDialogZTE.OnTimeSetListener {
        private Preference mPreference;

        public TimeListener(Preference preference) {
            this.mPreference = preference;
        }

        @Override
        public void onTimeSet(TimePickerZTE view, int hourOfDay, int minute) {
            if(mPreference == mStart){
                // The int arithmetic fits: at most 23 * 3600000 + 59 * 60000 = 86,340,000, far
                // below the int limit, and the result is then widened to long.
                beginTime = hourOfDay * 3600 * 1000 + minute * 60 * 1000;
                SettingUtils.putLongSetting(getActivity(),
                                            BEGIN_TIME, beginTime);
                startHour = hourOfDay;
                startMinute = minute;
                startTime = new MyTime(startHour,startMinute);
            }
            else{
                endTime = hourOfDay * 3600 * 1000 + minute * 60 * 1000;
                SettingUtils.putLongSetting(getActivity(),
                                END_TIME, endTime);
                toHour = hourOfDay;
                toMinute = minute;
                toTime = new MyTime(toHour,toMinute);
            }
            // Refreshes both summaries at once, so the new time shows without waiting for
            // onResume.
            updateTimeButtonUI();
        }
    }

    
}
