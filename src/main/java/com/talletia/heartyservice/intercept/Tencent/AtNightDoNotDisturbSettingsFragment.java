/*
 * Shows and edits a per-SIM do-not-disturb time window and blocking rule, all stored through
 * PowerManagerSharePreferences. onCreate inflates the preference XML, reads the rule and both
 * times for mSimid, and wires click handling; onResume then refreshes the summaries and reports
 * the rule to the DataChangeCallBack. Clicking the start or stop entry opens a time picker whose
 * TimeListener saves the chosen time and refreshes the summaries. Clicking the phone/SMS entry
 * opens a single-choice dialog that saves the rule index and refreshes again. When
 * ConfigDao.getInterceptSetingIsMitiCard() returns false, every write is repeated under SIM id 1
 * as well.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.mifavor.preference.Preference;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.PreferenceFragmentHTS;
import com.talletia.mifavor.widget.TimePickerDialogZTE;
import com.talletia.mifavor.widget.TimePickerZTE;

public class AtNightDoNotDisturbSettingsFragment extends
        PreferenceFragmentHTS implements
        Preference.OnPreferenceClickListener {

    private static final String TAG = "AtNightDoNotDisturbSettingsFragment";

    private Activity mActivity = null;

    Preference mStart, mStop;
    Preference mPhoneSms;
    AlertDialog mAlertDialog;
    DataChangeCallBack mCallBack;
    int donotdisturbsetting;
    int startHour, startMinute, toHour, toMinute;

    private MyTime startTime;
    private MyTime toTime;
    /**
     * SIM id passed to every read and write; stays -1 when the no-argument constructor is used.
     */
    private int mSimid = -1;

    public AtNightDoNotDisturbSettingsFragment() {

    }
    
    public AtNightDoNotDisturbSettingsFragment(int simid) {
        mSimid = simid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        mActivity = getActivity() ;
        // The preference XML must be inflated before setupPreferences looks up the start, stop and
        // phone/SMS entries by key.
        addPreferencesFromResource(R.xml.do_not_disturb_settings);
        donotdisturbsetting = PowerManagerSharePreferences
                .getDoNotDisturbSetting(mSimid);
        setupPreferences();
        // Loads the stored hours and minutes into the int fields that the summaries read and into
        // the MyTime objects that the pickers open with.
        InitialValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView");
        // Only the horizontal padding of the list is replaced; its top and bottom padding are
        // kept.
        int margin = getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);

        View parent = super.onCreateView(inflater, container, savedInstanceState);
        if (parent != null) {
            View listView = parent.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setPadding(margin,
                                    listView.getPaddingTop(),
                                    margin,
                                    listView.getPaddingBottom());
            }
        }

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        updateUI();
    }

    /**
     * Refreshes both time summaries and maps rule index 0, 1 or 2 to its summary string; any other
     * value leaves the summary as it was. The index is then forwarded to mCallBack so the host can
     * update its own text.
     */
    private void updateUI() {
        updateTimeButtonUI();
        switch (donotdisturbsetting) {
        case 0:
            mPhoneSms
                    .setSummary(getString(R.string.setting_block_whitelist));
            break;
        case 1:
            mPhoneSms.setSummary(getString(R.string.setting_block_contactlist));
            break;
        case 2:
            mPhoneSms.setSummary(getString(R.string.setting_block_all));
            break;
        default:
            break;
        }
        mCallBack.dataChanged(donotdisturbsetting);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    private void setupPreferences() {

        Log.e(TAG, "setupPreferences");

        mStart = (Preference) findPreference(getString(R.string.key_start));
        if (mStart != null) {
            mStart.setOnPreferenceClickListener(this);
        }

        mStop = (Preference) findPreference(getString(R.string.key_stop));
        if (mStop != null) {
            mStop.setOnPreferenceClickListener(this);
        }

        mPhoneSms = (Preference) findPreference(getString(R.string.key_phone_sms));
        if (mPhoneSms != null) {
            mPhoneSms.setOnPreferenceClickListener(this);
        }

    }

    /**
     * The int fields and the MyTime objects must stay in step, because summaries read the ints and
     * pickers read MyTime; TimeListener rebuilds both together.
     */
    private void InitialValue() {

        startHour = PowerManagerSharePreferences.getDoNotDisturbFromHour(mSimid);
        startMinute = PowerManagerSharePreferences.getDoNotDisturbFromMinute(mSimid);
        toHour = PowerManagerSharePreferences.getDoNotDisturbToHour(mSimid);
        toMinute = PowerManagerSharePreferences.getDoNotDisturbToMinute(mSimid);
        startTime = new MyTime(startHour, startMinute);
        toTime = new MyTime(toHour, toMinute);

    }

    /**
     * Summaries are formatted from the int fields, not from the MyTime objects, in 24-hour or
     * 12-hour form according to the device setting.
     */
    private void updateTimeButtonUI() {
        if (DateFormat.is24HourFormat(getActivity())) {
            mStart.setSummary(getResources().getString(
                    R.string.smart_time_button, startHour, startMinute));
            mStop.setSummary(getResources().getString(
                    R.string.smart_time_button, toHour, toMinute));
        } else {
            String am = getResources().getString(R.string.am_unit);
            String pm = getResources().getString(R.string.pm_unit);
            String funit;
            String tunit;
            funit = am;
            tunit = am;
            int tempshour = startHour;
            int tempthour = toHour;
            // Hours 12 to 23 take the pm unit and lose 12; for example 13 becomes 1 pm and 12
            // becomes 0 pm. An hour of 0 keeps the am unit and stays 0 until the check below.
            if (startHour >= 12) {
                funit = pm;
                tempshour = startHour - 12;
            }
            if (toHour >= 12) {
                tunit = pm;
                tempthour = toHour - 12;
            }
            // 12-hour clock shows midnight and noon as 12
            if (tempshour == 0) {
                tempshour = 12;
            }
            if (tempthour == 0) {
                tempthour = 12;
            }
            mStart.setSummary(getResources().getString(
                    R.string.smart_time_button_12, tempshour, startMinute,
                    funit));
            mStop.setSummary(getResources().getString(
                    R.string.smart_time_button_12, tempthour, toMinute, tunit));
        }

    }

    /**
     * Dispatches by comparing the key against the same string resources used in setupPreferences.
     * Returns false on every path, including a null key.
     */
    @Override
    public boolean onPreferenceClick(androidx.preference.Preference preference) {
        String prefKey = null;

        prefKey = preference.getKey();

        if (null == prefKey) {
            return false;
        }

        Log.e(TAG, "onPreferenceClick___" + prefKey);

        if (prefKey.equals(getString(R.string.key_start))) {
            showTimePickerDialog(mStart, startTime);
        } else if (prefKey.equals(getString(R.string.key_stop))) {
            showTimePickerDialog(mStop, toTime);
        } else if (prefKey.equals(getString(R.string.key_phone_sms))) {
            CharSequence[] items = getActivity().getResources().getStringArray(
                    R.array.do_not_disturb_rule_array);

            // The dialog preselects the stored rule index. Choosing an item saves it, optionally
            // mirrors it to SIM id 1, refreshes the UI and dismisses the dialog; the positive
            // button only closes it.
            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(items, donotdisturbsetting,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Log.i(TAG, "onClick____which=" + which);
                                    donotdisturbsetting = which;
                                    PowerManagerSharePreferences
                                            .setDoNotDisturbSetting(
                                                    donotdisturbsetting, mSimid);
                                   // When this returns false, the rule is also written under SIM
                                   // id 1, so both stores hold the same value.
                                   if( !ConfigDao.getInterceptSetingIsMitiCard()){                                      
                                       PowerManagerSharePreferences
                                        .setDoNotDisturbSetting(donotdisturbsetting, 1);
                                    }
                                    updateUI();
                                    mAlertDialog.dismiss();
                                }

                            }).setTitle(getString(R.string.phone_and_sms))
                    .setPositiveButton(R.string.cancel, null).show();
            // Any dismissal, whether by the button or after a selection, refreshes the summaries
            // and the callback. After a selection, updateUI therefore runs twice.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    updateUI();
                }
            });
        }

        return false ;
    }

    /**
     * Opens the picker at the hour and minute held in the given MyTime. The TimeListener keeps the
     * clicked preference so that it can tell a start time from an end time.
     */
    private void showTimePickerDialog(Preference preference, MyTime time) {

        TimePickerDialogZTE tp = new TimePickerDialogZTE(
                getActivity(), new TimeListener(preference), time.tHour,
                time.tMinute, DateFormat.is24HourFormat(getActivity()));
        tp.setCanceledOnTouchOutside(true);
        tp.show();
        tp.setColor(ThemeUtils.getCurrentThemeColor());
    }

    /**
     * Must be called before the fragment resumes, because updateUI calls mCallBack without
     * checking it.
     */
    public void setCallBack(DataChangeCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Implemented by the host to receive the current rule index each time updateUI runs.
     */
    interface DataChangeCallBack {

        void dataChanged(int mode);
    }

    /**
     * Treats the time as a start time only when the stored preference is the same object as
     * mStart; every other preference, mStop included, sets the end time.
     */
    private class TimeListener implements
            TimePickerDialogZTE.OnTimeSetListener {
        private Preference mPreference;

        public TimeListener(Preference preference) {
            mPreference = preference;
        }

        @Override
        public void onTimeSet(TimePickerZTE view, int hourOfDay, int minute) {

            if (mPreference == mStart) {
                PowerManagerSharePreferences.setDoNotDisturbFromHour(hourOfDay, mSimid);
                PowerManagerSharePreferences.setDoNotDisturbFromMinute(minute, mSimid);
               // Uses the same mirroring to SIM id 1 as the rule dialog.
               if( !ConfigDao.getInterceptSetingIsMitiCard()){
                   PowerManagerSharePreferences.setDoNotDisturbFromHour(hourOfDay, 1);
                   PowerManagerSharePreferences.setDoNotDisturbFromMinute(minute, 1);
               }
                startHour = hourOfDay;
                startMinute = minute;
                // Rebuilt so that the next picker opens at the newly chosen time.
                startTime = new MyTime(startHour, startMinute);

            } else {
                PowerManagerSharePreferences.setDoNotDisturbToHour(hourOfDay, mSimid);
                PowerManagerSharePreferences.setDoNotDisturbToMinute(minute, mSimid);
                if( !ConfigDao.getInterceptSetingIsMitiCard()){
                    PowerManagerSharePreferences.setDoNotDisturbToHour(hourOfDay, 1);
                    PowerManagerSharePreferences.setDoNotDisturbToMinute(minute, 1);
                }  
                toHour = hourOfDay;
                toMinute = minute;
                toTime = new MyTime(toHour, toMinute);

            }

            // Only the time summaries are refreshed here; the callback is not notified of time
            // changes.
            updateTimeButtonUI();

        }
    }

    /**
     * Hour and minute pair used only to seed the time picker.
     */
    private class MyTime {
        private int tHour, tMinute;

        public MyTime(int hour, int minute) {
            tHour = hour;
            tMinute = minute;
        }
    }
}
