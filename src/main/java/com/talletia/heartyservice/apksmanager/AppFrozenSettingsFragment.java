/*
 * Shows the app-freeze settings as three preferences (an auto-freeze switch, a notification
 * checkbox and a delay row) and keeps them in step with int values in the "settings" shared
 * preferences. onCreate inflates the preference XML, and setupPreferences looks up the three items
 * and registers this fragment as their change and click listener. onResume then reloads the
 * switch, delay and notification values and pushes them onto the widgets. Edits are saved as they
 * happen by the change, click and dialog handlers, and onPause writes the delay and notification
 * once more. The delay row is enabled only while the switch is on.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.mifavor.widget.AlertDialog;

public class AppFrozenSettingsFragment extends CustomPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "AppFrozenSettingsFragment";
    private static final int DELAY_3 = 3;
    private static final int DELAY_5 = 5;
    private static final int DELAY_10 = 10;
    /**
     * Handle to the settings store, set in setupPreferences and set again in onResume; every
     * handler and the dialog listener write through it, so one of those methods must have run
     * first.
     */
    SharedPreferences sp;
    CheckBoxPreference frozen_set_switch;
    CheckBoxPreference frozen_notification;
    Preference frozen_delay_set;
    private Activity mActivity = null;
    /**
     * Mirrors the stored switch as 1 or 0 rather than as a boolean.
     */
    private int isAutoFrozenEnable = AppFrozenSettings.AUTO_FROZEN_SWITCH_DEFAULT;
    /**
     * Starts as true and is loaded from the store only in onResume, so setupPreferences checks the
     * notification box before the stored value is known.
     */
    private boolean isNotification = true;
    /**
     * Holds 0, 3, 5 or 10 for a known choice, or -1 from the dialog's default branch.
     */
    private int mDelay = AppFrozenSettings.AUTO_FROZEN_DELAY_DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        addPreferencesFromResource(R.xml.app_frozen_settings);
        // Runs after the XML is added, because findPreference inside it can only find items that
        // have been inflated.
        setupPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取shareprerence
        sp = SettingUtils.getSharedPreferences("settings");
        // Reloaded on every resume, so values changed while the screen was hidden are shown.
        isAutoFrozenEnable = SettingUtils.getIntSetting(sp, AppFrozenSettings.AUTO_FROZEN_SWITCH, AppFrozenSettings.AUTO_FROZEN_SWITCH_DEFAULT);
        mDelay = SettingUtils.getIntSetting(sp, AppFrozenSettings.AUTO_FROZEN_DELAY, AppFrozenSettings.AUTO_FROZEN_DELAY_DEFAULT);
        // Clears this flag on each resume; the switch branch below and both switch handlers set
        // the differently named "shared_prefs_modify_lock_clean" flag to true.
        SettingUtils.putBooleanSetting(sp, "isModifyLockClean", false);
        // setText reads the mDelay field just loaded, not its argument.
        setText(mDelay);
        boolean isEnable = isAutoFrozenEnable == 1 ? true : false;

        // A stored 1 means shown; any other stored number, including 0, means hidden.
        isNotification = SettingUtils.getIntSetting(sp, AppFrozenSettings.FROZEN_NOTIFICATION, AppFrozenSettings.FROZEN_NOTIFICATION_DEFAULT) == 1 ? true : false;
        Log.i(TAG, "isAutoFrozenEnable=" + isAutoFrozenEnable + ", mDelay=" + mDelay);
        if (frozen_notification != null) {
            frozen_notification.setChecked(isNotification);
        }
        if (frozen_set_switch != null) {
            frozen_set_switch.setChecked(isEnable);
            // Written on every resume whenever the switch exists, not only after a change.
            SettingUtils.putBooleanSetting(sp, "shared_prefs_modify_lock_clean", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        // Saves the delay and the notification again on leaving, in addition to the writes made
        // when they changed; the switch is not written here.
        SettingUtils.putIntSetting(sp, AppFrozenSettings.AUTO_FROZEN_DELAY, mDelay);
        SettingUtils.putIntSetting(sp, AppFrozenSettings.FROZEN_NOTIFICATION, isNotification ? 1 : 0);
        Log.i(TAG, "isNotification=" + isNotification + ",mDelay=" + mDelay);
    }


    private void showSetTimeDialog(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Turns the stored delay into the dialog's preselected index: 0 gives 0, 3 gives 1, 5
        // gives 2, 10 gives 3, and anything else, such as -1, gives 2.
        int mChoice = 2;

        if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_RIGHT_NOW) {
            mChoice = 0;
        } else if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_3) {
            mChoice = 1;
        } else if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_5) {
            mChoice = 2;
        } else if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_10) {
            mChoice = 3;
        } else {
            mChoice = 2;
        }
        new AlertDialog
                .Builder(context)
                .setTitle(R.string.app_frozen_delay)
                .setSingleChoiceItems(R.array.app_frozen_strategy_rule, mChoice,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The array order must match the indices handled below and in
                                // setText, because both pick summaries by position.
                                CharSequence[] mEntries = getResources().getStringArray(R.array.app_frozen_strategy_rule);

                                switch (which) {
                                    case 0:
                                        mDelay = AppFrozenSettings.AUTO_FROZEN_DELAY_RIGHT_NOW;
                                        frozen_delay_set.setSummary(mEntries[0].toString());
                                        break;
                                    case 1:
                                        mDelay = AppFrozenSettings.AUTO_FROZEN_DELAY_3;
                                        frozen_delay_set.setSummary(mEntries[1].toString());
                                        break;
                                    case 2:
                                        mDelay = AppFrozenSettings.AUTO_FROZEN_DELAY_5;
                                        frozen_delay_set.setSummary(mEntries[2].toString());
                                        break;
                                    case 3:
                                        mDelay = AppFrozenSettings.AUTO_FROZEN_DELAY_10;
                                        frozen_delay_set.setSummary(mEntries[3].toString());
                                        break;
                                    default:
                                        // An index past 3 stores -1 but shows the third entry;
                                        // later screens also fall back to that entry and to index
                                        // 2.
                                        mDelay = -1;
                                        frozen_delay_set.setSummary(mEntries[2].toString());
                                        break;
                                }
                                // The choice is saved at once rather than waiting for onPause.
                                SettingUtils.putIntSetting(sp, AppFrozenSettings.AUTO_FROZEN_DELAY, mDelay);
                                dialog.dismiss();
                                // Reports the choice through AppFrozenManager after every
                                // selection, including picking the item that was already selected.
                                AppFrozenManager.getInstance().trackEventFrozenOption();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shows the entry for the current mDelay as the delay row's summary, and only logs the delay
     * parameter; an unknown value shows the third entry, the one for 5.
     */
    private void setText(int delay) {
        Log.d(TAG, "setText,delay=" + delay);
        CharSequence[] mEntries = getResources().getStringArray(R.array.app_frozen_strategy_rule);
        // The row may be absent from the XML, and onResume calls this method every time.
        if (frozen_delay_set != null) {
            if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_RIGHT_NOW) {
                frozen_delay_set.setSummary(mEntries[0].toString());
            } else if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_3) {
                frozen_delay_set.setSummary(mEntries[1].toString());
            } else if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_5) {
                frozen_delay_set.setSummary(mEntries[2].toString());
            } else if (mDelay == AppFrozenSettings.AUTO_FROZEN_DELAY_10) {
                frozen_delay_set.setSummary(mEntries[3].toString());
            } else {
                frozen_delay_set.setSummary(mEntries[2].toString());
            }
        }
    }


    /**
     * Must run after the XML is added; each lookup is null-checked, so a missing item is simply
     * left without listeners.
     */
    private void setupPreferences() {
        frozen_set_switch = (CheckBoxPreference) findPreference(getString(R.string.app_frozen_set_switch));
        sp = SettingUtils.getSharedPreferences("settings");
        isAutoFrozenEnable = SettingUtils.getIntSetting(sp, AppFrozenSettings.AUTO_FROZEN_SWITCH,
                AppFrozenSettings.AUTO_FROZEN_SWITCH_DEFAULT);
        if (frozen_set_switch != null) {
            frozen_set_switch.setChecked(isAutoFrozenEnable == 1);
            frozen_set_switch.setOnPreferenceChangeListener(this);
            frozen_set_switch.setOnPreferenceClickListener(this);
        }
        frozen_notification = (CheckBoxPreference) findPreference(getString(R.string.app_frozen_notification));
        if (frozen_notification != null) {
            frozen_notification.setChecked(isNotification);
            frozen_notification.setOnPreferenceChangeListener(this);
            frozen_notification.setOnPreferenceClickListener(this);
        }
        frozen_delay_set = findPreference(getString(R.string.app_frozen_delay_set));
        if (frozen_delay_set != null) {
            frozen_delay_set.setOnPreferenceClickListener(this);
            frozen_delay_set.setOnPreferenceChangeListener(this);
            boolean isEnable = isAutoFrozenEnable == 1 ? true : false;
            // The delay row starts greyed out when the stored switch is anything other than 1.
            frozen_delay_set.setEnabled(isEnable);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.i(TAG, "0 onPreferenceChange___");
        String prefKey = preference.getKey();
        Log.i(TAG, "1 onPreferenceChange___" + prefKey + "___" + newValue);
        // An item without a key is accepted with no changes; returning true at the end lets the
        // checkbox take the new value.
        if (prefKey == null)
            return true;
        if (prefKey != null && prefKey.equals(getString(R.string.app_frozen_notification))) {
            isNotification = (Boolean) newValue;
            SettingUtils.putIntSetting(sp, AppFrozenSettings.FROZEN_NOTIFICATION,
                    isNotification ? 1 : 0);
            Log.i(TAG, "2 onPreferenceChange___" + prefKey + ",isNotification=" + isNotification);
        } else if (prefKey.equals(getString(R.string.app_frozen_set_switch))) {
            boolean lockSwitch = (Boolean) newValue;
            isAutoFrozenEnable = lockSwitch ? 1 : 0;
            // Stores the default for on and the default minus 1 for off, which gives 1 or 0 with
            // the current default.
            SettingUtils.putIntSetting(sp, AppFrozenSettings.AUTO_FROZEN_SWITCH,
                    lockSwitch ? AppFrozenSettings.AUTO_FROZEN_SWITCH_DEFAULT : AppFrozenSettings.AUTO_FROZEN_SWITCH_DEFAULT - 1);
            SettingUtils.putBooleanSetting(sp, "shared_prefs_modify_lock_clean", true);
            Log.i(TAG, "3 onPreferenceChange___" + prefKey + ",lockSwitch=" + lockSwitch);
            // Keeps the delay row's enabled state tied to the new switch value.
            frozen_delay_set.setEnabled(lockSwitch);
        }
        return true;
    }

    /**
     * The delay row opens the chooser dialog, and each checkbox has its current checked state
     * stored again as 1 or 0, so the store matches the box whichever listener ran. Returning false
     * leaves the click unconsumed.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        if (prefKey != null) {
            Log.e(TAG, "onPreferenceClick___" + prefKey);
            if (prefKey.equals(getString(R.string.app_frozen_delay_set))) {
                // mActivity is set in onCreate and serves as the dialog's context.
                showSetTimeDialog(mActivity);
            } else if (prefKey != null && prefKey.equals(getString(R.string.app_frozen_notification))) {
                Log.i(TAG, "onPreferenceClick___isNotification=" + isNotification);
                // Reads the box's present state instead of flipping isNotification; setting the
                // box again afterwards leaves it unchanged.
                isNotification = frozen_notification.isChecked();
                SettingUtils.putIntSetting(sp, AppFrozenSettings.FROZEN_NOTIFICATION,
                        isNotification ? 1 : 0);
                frozen_notification.setChecked(isNotification);
            } else if (prefKey.equals(getString(R.string.app_frozen_set_switch))) {
                Log.i(TAG, "onPreferenceClick___isAutoFrozenEnable=" + isAutoFrozenEnable);
                // Takes the 1/0 flag from the checkbox, saves it, and mirrors it onto the
                // checkbox and the delay row.
                isAutoFrozenEnable = frozen_set_switch.isChecked() ? 1 : 0;
                boolean isEnable = isAutoFrozenEnable == 1 ? true : false;
                SettingUtils.putIntSetting(sp, AppFrozenSettings.AUTO_FROZEN_SWITCH, isAutoFrozenEnable);
                SettingUtils.putBooleanSetting(sp, "shared_prefs_modify_lock_clean", true);
                frozen_set_switch.setChecked(isEnable);
                frozen_delay_set.setEnabled(isEnable);
            }
        }
        return false;
    }
}
