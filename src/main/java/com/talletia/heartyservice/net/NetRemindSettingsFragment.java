/*
 * Shows data-usage reminder settings for one SIM slot: the policy applied when usage passes its
 * limit, a monthly warning threshold and a daily warning threshold. onCreate reads the slot from
 * the arguments and settles it against the multi-SIM state. It then binds the three preferences,
 * and onResume refreshes their summaries from NetTrafficSettingDatas and NetTrafficUtils. Each
 * click opens a dialog through AppUtils. For the two thresholds, the dialog's OK listener reads
 * the seek bar, saves the value for mCurrentSim and rewrites the summary at once.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;

import androidx.preference.Preference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

public class NetRemindSettingsFragment extends CustomPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "NetRemindSettingsFragment";
    Preference mDataWarnPolicy;
    Preference mMonthDataWarn;
    Preference mDayDataWarn;
    private NetTrafficSettingDatas netSettingDatas;
    private Activity mContext = null;
    /**
     * Slot index passed to every read, write and dialog on this screen; it stays -1 until the
     * arguments or initMSimState set it.
     */
    private int mCurrentSim = -1;
    private SimManager mSimManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mContext = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // "current_sim" is optional; a missing argument keeps -1.
            mCurrentSim = args.getInt("current_sim", -1);
        }
        addPreferencesFromResource(R.xml.net_traffic_packages_settings_remind);
        netSettingDatas = NetTrafficSettingDatas.getInstance(mContext);
        // The slot must be settled before onResume runs updateUI, because every summary and dialog
        // here is keyed by mCurrentSim.
        initMSimState();
        setupPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        updateUI();
    }

    private void initMSimState() {
        mSimManager = SimManager.getInstance();
        // On a multi-SIM device whose SIMs are not all ready, the data SIM replaces any slot
        // passed in.
        if (mSimManager.isMultiSim() && !mSimManager.isAllSimReady()) {
            mCurrentSim = SimManager.getInstance().getDataSim();
        }
        // A multi-SIM device still at -1 falls back to slot 0; for example, no argument with all
        // SIMs ready gives 0. On a single-SIM device the value stays as read, possibly -1.
        if (mSimManager.isMultiSim() && mCurrentSim == -1) {
            mCurrentSim = 0;
        }
    }

    private void updateUI() {
        Log.i(TAG, "updateUI___mCurrentSim=" + mCurrentSim);
        if (NetTrafficSettingDatas.getInstance(mContext).getNetOverPolicy(mCurrentSim) == 101) {
            mDataWarnPolicy.setSummary(R.string.sl_data_warn);
        } else {
            mDataWarnPolicy.setSummary(R.string.sl_data_turnoff2);
        }
        mMonthDataWarn.setSummary(NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).getDataMonthWarnString(mCurrentSim));
        mDayDataWarn.setSummary(NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).getDataDayWarnString(mCurrentSim));
    }

    private void setupPreferences() {
        Log.i(TAG, "setupPreferences");
        // These fields are null until this runs, so updateUI from onResume depends on onCreate
        // having called it first.
        mDataWarnPolicy = findPreference(getString(R.string.key_data_warn_policy));
        mDataWarnPolicy.setOnPreferenceClickListener(this);
        mMonthDataWarn = findPreference(getString(R.string.key_month_data_warn));
        mMonthDataWarn.setOnPreferenceClickListener(this);
        mDayDataWarn = findPreference(getString(R.string.key_day_data_warn));
        mDayDataWarn.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // setupPreferences registers only click listeners, so this screen's own setup never routes
        // a change here; false would reject a change.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            Log.i(TAG, "onPreferenceClick___" + key);
            if (key.equals(getString(R.string.key_data_warn_policy))) {
                // The policy dialog receives mDataWarnPolicy along with the stored policy for this
                // slot and the slot index.
                AppUtils.realShowNetSetDialog3(getActivity(), null, mDataWarnPolicy, netSettingDatas.getNetOverPolicy(mCurrentSim), mCurrentSim);
            } else if (key.equals(getString(R.string.key_month_data_warn))) {
                android.content.DialogInterface.OnClickListener listener1 = new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        android.view.View vs = ((Dialog) dialog).findViewById(R.id.seekBar);
                        // Seek bar progress starts at zero, so one is added: progress 0 stores 1
                        // and progress 49 stores 50, and the saved value is never below 1.
                        int chooseprogreess = ((SeekBar) vs).getProgress() + 1;
                        netSettingDatas.setMonthFlowWarnPct(chooseprogreess, mCurrentSim);
                        // The summary is built from the value just chosen rather than from a fresh
                        // read of the stored settings.
                        mMonthDataWarn.setSummary(NetTrafficUtils.getInstance(NetRemindSettingsFragment.this.getContext()).getDataMonthWarnString(chooseprogreess, mCurrentSim));
                    }
                };
                AppUtils.showMonthDataWarnSetDialog(getActivity(), getString(R.string.month_data_warn), listener1, mCurrentSim);
            } else if (key.equals(getString(R.string.key_day_data_warn))) {
                android.content.DialogInterface.OnClickListener listener2 = new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        android.view.View vs = ((Dialog) dialog).findViewById(R.id.seekBar);
                        // Same conversion as the monthly listener: progress 0 stores 1.
                        int chooseprogreess = ((SeekBar) vs).getProgress() + 1;
                        netSettingDatas.setDayFlowWarnPct(chooseprogreess, mCurrentSim);
                        mDayDataWarn.setSummary(NetTrafficUtils.getInstance(NetRemindSettingsFragment.this.getContext()).getDataDayWarnString(chooseprogreess, mCurrentSim));
                    }
                };
                AppUtils.showDayDataWarnSetDialog(getActivity(), getString(R.string.day_data_warn), listener2, mCurrentSim);
            }
        }
        return false;
    }
}
