/*
 * Shows a per-SIM settings screen for blocking calls by mark category. It has a master switch,
 * four category check boxes with block thresholds, and a repeat-call check box, all backed by bit
 * flags in ConfigDao keyed by mSimid. onCreate restores the SIM id, inflates the preference XML
 * and calls setupPreferences. setupPreferences reads the intercept and mark flag words, sets the
 * boxes it finds and their summaries, registers this fragment as their change and click listener,
 * then calls updateUI so the rows follow the master bit. Changes go through onPreferenceChange,
 * which writes one bit, refreshes summaries and sends an analytics event; clicks on category rows
 * open a threshold dialog via handleClick.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.msim.SimManager;

/**
 * Acts as its own change and click listener, so both callbacks dispatch by comparing the
 * preference key against string resources.
 */
public class CallMarkInterceptModeSettingFragment extends CustomPreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "CallMarkInterceptModeSettingFragment";
    /**
     * Filled by setupPreferences; updateUI and the listeners use the category fields without null
     * checks, so they rely on every key existing in the preference XML.
     */
    CheckBoxPreference mAllOnOff;
    CheckBoxPreference mCrankCall;
    CheckBoxPreference mPromote;
    CheckBoxPreference mIntermediary;
    CheckBoxPreference mSuspectedFraud;
    /**
     * Plain preference looked up by key with no listeners; updateUI only enables or disables it.
     */
    Preference mRepeatCallWarning;
    CheckBoxPreference mRepeatCall;
    /**
     * Bundle key under which onSaveInstanceState stores mSimid and onCreate reads it back.
     */
    private static final String KEY_SIM_ID = "sim_id";
    /**
     * Stays -1 when the no-arg constructor is used and no saved state holds a SIM id. The
     * framework calls that constructor when it re-creates the fragment, and onCreate then restores
     * the id.
     */
    private int mSimid = -1;

    public CallMarkInterceptModeSettingFragment() {
    }

    /**
     * Binds the screen to one SIM; the id goes to the ConfigDao reads and writes and into the
     * analytics SIM label.
     */
    public CallMarkInterceptModeSettingFragment(int simid) {
        mSimid = simid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the current mSimid when the bundle lacks the key, so an id given to
            // the constructor is kept.
            mSimid = savedInstanceState.getInt(KEY_SIM_ID, mSimid);
        }
        Log.i(TAG, "onCreate");
        // Must precede setupPreferences, which looks up each preference by key in the inflated
        // hierarchy.
        addPreferencesFromResource(R.xml.call_mark_intercept_mode_settings);
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Only the list's left and right padding are replaced with this margin; top and bottom
        // keep their values, and a missing root or list leaves the view unchanged.
        int margin = getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            final View list = rootView.findViewById(android.R.id.list);
            if (list != null) {
                list.setPadding(margin, list.getPaddingTop(), margin, list.getPaddingBottom());
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SIM_ID, mSimid);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * Reads the stored flags rather than the check box, so callers write the new bit first, as
     * onPreferenceChange and onPreferenceClick do before calling it.
     */
    private void updateUI() {
        int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
        // Bit 0 (0x01) of the intercept flags is the master switch: flags 5 gives true, flags 4
        // gives false, and every dependent row is enabled and selectable only while it is set.
        Boolean isChecked = ((flags & 0x01) != 0);
        Log.i(TAG, "updateUI____flags=" + flags + "____isChecked=" + isChecked);
        mCrankCall.setEnabled(isChecked);
        mCrankCall.setSelectable(isChecked);

        mPromote.setEnabled(isChecked);
        mPromote.setSelectable(isChecked);

        mIntermediary.setEnabled(isChecked);
        mIntermediary.setSelectable(isChecked);

        mSuspectedFraud.setEnabled(isChecked);
        mSuspectedFraud.setSelectable(isChecked);


        mRepeatCallWarning.setEnabled(isChecked);
        mRepeatCallWarning.setSelectable(isChecked);
        mRepeatCall.setEnabled(isChecked);
        mRepeatCall.setSelectable(isChecked);
    }
    
    private String getSummary(int mark_type) {
        // Appends the stored threshold for the mark type to the block_threshold text; the mark
        // types used here are 1, 2, 3 and 5.
        String summary = this.getString(R.string.block_threshold) + ConfigDao.getCallMarkModeNumbers(mSimid,mark_type);
        return summary;
    }

    private String getSummaryValue(int mark_type) {
        // Threshold alone as text, sent as the threshold field of analytics events.
        return String.valueOf(ConfigDao.getCallMarkModeNumbers(mSimid, mark_type));
    }


    private String getSIM() {
        // For mSimid 0 this gives SIM0; an id never set gives SIM-1.
        return "SIM"+mSimid;
    }

    private void setupPreferences() {
        Log.i(TAG, "setupPreferences");
        // The intercept word holds the master bit; the separate mark word fetched below holds the
        // category and repeat-call bits.
        int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
        mAllOnOff = (CheckBoxPreference) findPreference(this.getString(R.string.key_auto_intercept_call));
        if (mAllOnOff != null) {
            Boolean isChecked = ((flags & 0x01) != 0);
            mAllOnOff.setChecked(isChecked);
            mAllOnOff.setOnPreferenceChangeListener(this);
            mAllOnOff.setOnPreferenceClickListener(this);
        }
        int flags1 = ConfigDao.getCallMarkModeFlags(mSimid);
        Log.i(TAG, "setupPreferences_____flags=" + flags+"____flags1="+flags1);
        mCrankCall = (CheckBoxPreference) findPreference(this.getString(R.string.key_crank_call));
        if (mCrankCall != null) {
            // Each category box tests the bit at its mark type: crank 1<<1 (2), promote 1<<2 (4),
            // intermediary 1<<3 (8), fraud 1<<5 (32); with mark flags 10, crank and intermediary
            // are checked.
            Boolean isChecked = ((flags1 & 1<<1) != 0);
            mCrankCall.setChecked(isChecked);
            String summary = getSummary(1);
            mCrankCall.setSummary(summary);
            mCrankCall.setOnPreferenceChangeListener(this);
            mCrankCall.setOnPreferenceClickListener(this);
        }

        mPromote = (CheckBoxPreference) findPreference(this.getString(R.string.key_promote));
        if (mPromote != null) {
            Boolean isChecked = ((flags1 & 1<<2) != 0);
            mPromote.setChecked(isChecked);
            String summary = getSummary(2);
            mPromote.setSummary(summary);
            mPromote.setOnPreferenceChangeListener(this);
            mPromote.setOnPreferenceClickListener(this);
        }

        mIntermediary = (CheckBoxPreference) findPreference(this.getString(R.string.key_intermediary));
        if (mIntermediary != null) {
            Boolean isChecked = ((flags1 & 1<<3) != 0);
            mIntermediary.setChecked(isChecked);
            String summary = getSummary(3);
            mIntermediary.setSummary(summary);
            mIntermediary.setOnPreferenceChangeListener(this);
            mIntermediary.setOnPreferenceClickListener(this);
        }

        mSuspectedFraud = (CheckBoxPreference) findPreference(this.getString(R.string.key_suspected_fraud));
        if (mSuspectedFraud != null) {
            Boolean isChecked = ((flags1 & 1<<5) != 0);
            mSuspectedFraud.setChecked(isChecked);
            String summary = getSummary(5);
            mSuspectedFraud.setSummary(summary);
            mSuspectedFraud.setOnPreferenceChangeListener(this);
            mSuspectedFraud.setOnPreferenceClickListener(this);
        }


        mRepeatCall = (CheckBoxPreference) findPreference(this.getString(R.string.key_repeated_calls_without_warning));
        if (mRepeatCall != null) {
            // The repeat-call box is bit 12 (4096) of the mark flags and shows no threshold
            // summary.
            Boolean isChecked = ((flags1 & 1<<12) != 0);
            Log.i(TAG, "setupPreferences mRepeatCall isChecked=" +isChecked);
            mRepeatCall.setChecked(isChecked);
            mRepeatCall.setOnPreferenceChangeListener(this);
            mRepeatCall.setOnPreferenceClickListener(this);
        }

        mRepeatCallWarning = findPreference(this.getString(R.string.key_repeated_warning));
        // Runs last so that every row it touches has already been looked up.
        updateUI();

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        String key = preference.getKey();
        if (null != key) {
            Log.i(TAG, "onPreferenceChange___" + key + "___" + objValue);
            if (key.equals(this.getString(R.string.key_auto_intercept_call))) {
                // Writes intercept bit 1 first, then updateUI re-reads it to enable or disable the
                // category rows.
                updateCallInterceptModeFlags(1 , (Boolean)objValue);
                updateUI();
                trackEvent("SE_intercept_switch",1,(Boolean)objValue);
            } else if (key.equals(this.getString(R.string.key_crank_call))) {
                // Only the bit changes here; the summary is rebuilt from the stored threshold,
                // which this change leaves as it was.
                updateCallMarkModeFlags(1<<1 , (Boolean)objValue);
                String summary = getSummary(1);
                mCrankCall.setSummary(summary);
                trackEvent("SE_mark_crank_switch",1,(Boolean)objValue);
            } else if (key.equals(this.getString(R.string.key_promote))) {
                updateCallMarkModeFlags(1<<2 , (Boolean)objValue);
                String summary = getSummary(2);
                mPromote.setSummary(summary);
                trackEvent("SE_mark_ads_switch",2,(Boolean)objValue);
            } else if (key.equals(this.getString(R.string.key_intermediary))) {
                updateCallMarkModeFlags(1<<3 , (Boolean)objValue);
                String summary = getSummary(3);
                mIntermediary.setSummary(summary);
                trackEvent("SE_mark_agency_switch",3,(Boolean)objValue);
            } else if (key.equals(this.getString(R.string.key_suspected_fraud))) {
                updateCallMarkModeFlags(1<<5 , (Boolean)objValue);
                String summary = getSummary(5);
                mSuspectedFraud.setSummary(summary);
                trackEvent("SE_mark_fraud_switch",5,(Boolean)objValue);
            } else if (key.equals(this.getString(R.string.key_repeated_calls_without_warning))) {
                // This event carries only the switch state, without threshold or SIM label.
                updateCallMarkModeFlags(1<<12 , (Boolean)objValue);
                Bundle mmobBundle = new Bundle();
                mmobBundle.putBoolean("switch_on", (Boolean)objValue);
                ZteTrackManager.getInstance().sendEvent("SE_block_repeat_calls", mmobBundle);
            }
        }
        // Returning true lets the preference take and persist the new checked state.
        return true;
    }

    private void trackEvent(String eventid, int mark_type, Boolean isChecked){
        // The threshold is read from ConfigDao at send time, so the event reports the value stored
        // when the switch changed.
        Bundle mmobBundle = new Bundle();
        mmobBundle.putBoolean("switch_on", isChecked);
        mmobBundle.putString("threshold", getSummaryValue(mark_type));
        mmobBundle.putString("sim", getSIM());
        ZteTrackManager.getInstance().sendEvent(eventid, mmobBundle);
    }

    private void handleClick(final int mark_type) {
        // The dialog built by AppUtils calls this listener; it finds the seek bar in the dialog's
        // own view, so that layout must contain R.id.seekBar.
        DialogInterface.OnClickListener ok_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dialog d = (Dialog) dialog;
                SeekBar s = (SeekBar) d.findViewById(R.id.seekBar);
                int level = s.getProgress();
                // The seek bar is zero-based, the stored threshold starts at 1
                ConfigDao.setCallMarkModeNumbers(mSimid,mark_type,level+1);
                String summary = getSummary(mark_type);
                // Only the row for this mark type gets the new summary; a type outside 1, 2, 3 and
                // 5 updates none.
                switch (mark_type) {
                    case 1: mCrankCall.setSummary(summary);break;
                    case 2: mPromote.setSummary(summary);break;
                    case 3: mIntermediary.setSummary(summary);break;
                    case 5: mSuspectedFraud.setSummary(summary);break;
                }
            }
        };
        AppUtils.showMarkThresholdSetDialog(getActivity(), ok_listener,mSimid, mark_type);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (null != key) {
            Log.i(TAG, "onPreferenceClick___" + key);
            // A row click on these boxes has already toggled them and reached onPreferenceChange,
            // which stores the flag; toggling here again would undo it.
            if (preference == mAllOnOff || preference == mRepeatCall) {
                return false;
            }
            int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
            Log.i(TAG, "flags=" + flags);
            if (key.equals(this.getString(R.string.key_auto_intercept_call))) {
                Boolean isChecked = ((flags & 0x01) != 0);
                mAllOnOff.setChecked(!isChecked);
                updateCallInterceptModeFlags(1, !isChecked);
                updateUI();
            } else if (key.equals(this.getString(R.string.key_crank_call))) {
                // Category rows open the threshold dialog; the check box toggle itself is stored
                // by onPreferenceChange.
                handleClick(1);
            } else if (key.equals(this.getString(R.string.key_promote))) {
                handleClick(2);
            } else if (key.equals(this.getString(R.string.key_intermediary))) {
                handleClick(3);
            } else if (key.equals(this.getString(R.string.key_suspected_fraud))) {
                handleClick(5);
            } else if (key.equals(this.getString(R.string.key_repeated_calls_without_warning))) {
                int flags1 = ConfigDao.getCallMarkModeFlags(mSimid);
                Boolean isChecked = ((flags1 & 1<<12) != 0);
                mRepeatCall.setChecked(!isChecked);
            }
        }
        // Returning false reports the click as not handled, leaving the preference's default click
        // handling in effect.
        return false;
    }

    private void updateCallInterceptModeFlags(int flags, boolean flagsOnOff) {
        ConfigDao.updateCallInterceptModeFlags(mSimid, flags, flagsOnOff);
        // When settings are not kept per card on a multi-SIM device, the same change is mirrored
        // to SIM id 1; if mSimid is already 1 it is written twice.
        if (!ConfigDao.getInterceptSetingIsMitiCard() && SimManager.getInstance().isMultiSim()) {
            ConfigDao.updateCallInterceptModeFlags(1, flags, flagsOnOff);
        }
    }

    private void updateCallMarkModeFlags(int flags, boolean flagsOnOff) {
        ConfigDao.updateCallMarkModeFlags(mSimid, flags, flagsOnOff);
        if (!ConfigDao.getInterceptSetingIsMitiCard() && SimManager.getInstance().isMultiSim()) {
            // Same mirroring to SIM id 1 as updateCallInterceptModeFlags, applied to the mark
            // flags word.
            ConfigDao.updateCallMarkModeFlags(1, flags, flagsOnOff);
        }
    }
}
