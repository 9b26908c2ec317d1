/*
 * Settings page for lock-screen cleanup: a switch, a delay choice and an entry to a protected or
 * running-apps list, all loaded from the speedup_settings XML with this fragment as their
 * listener. Their state lives in the "settings" shared preferences under lock_screen_clean_switch,
 * lock_screen_clean_delay and show_lockscreen_cleanup_dialog. Cached copies in isLockCleanEnable,
 * mDelay and isNotification are re-read in onResume and handed to
 * SpeedupSettingUtils.backupLockCleanSwitch in onPause. When SpeedUpService.hasMindsyncFeature()
 * is true, switch and delay changes are also pushed to SpeedUpService. Switch and delay changes
 * send an analytics event through sendTrackEvent.
 */
package com.talletia.heartyservice.speedup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.SpeedUpIntent;
import com.talletia.heartyservice.strategy.LogHelper;
import com.talletia.heartyservice.speedup.SpeedUpService;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.HashMap;

public class LockScreenCleanSettingsFragment extends CustomPreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "LockScreenCleanSettings";
    /**
     * Captured in onCreate; used as the context for the delay dialog and for the in-app
     * protect-list intent.
     */
    private Activity mActivity = null;
    CheckBoxPreference lockclean_set_switch;
    Preference speedup_delay_set;
    Preference speedup_protect_list;
    SharedPreferences sp;
    private boolean isNotification;
    /**
     * The initial 10 is replaced in onResume by the stored delay, which defaults to 3; the dialog
     * and the summary recognise only 1, 3, 5 and 10.
     */
    private int mDelay = 10;
    /**
     * Stored as an int: 1 means cleanup is on, and any other value is shown as off.
     */
    private int isLockCleanEnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        addPreferencesFromResource(R.xml.speedup_settings);
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootContainer = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView decorator = getListView();
        // The divider is cleared only when the preference list view exists.
        if (decorator != null) {
            setDivider(null);
        }
        return rootContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences are re-read on every resume, so values written elsewhere while the page was
        // hidden show up here.
        sp = SettingUtils.getSharedPreferences("settings");
        isLockCleanEnable = SettingUtils.getIntSetting(sp, "lock_screen_clean_switch",
                SpeedUpIntent.LOCK_SWITCH_DEFAULT);
        mDelay = SettingUtils.getIntSetting(sp, "lock_screen_clean_delay", 3);
        // Cleared on each resume and set again only when a delay is picked in the dialog, so it
        // records a delay change during this visit.
        SettingUtils.putBooleanSetting(sp, "isModifyLockClean", false);
        setText(mDelay);
        boolean isChecked = isLockCleanEnable == 1;
        isNotification = SettingUtils.getIntSetting(sp, "show_lockscreen_cleanup_dialog", 0) == 1;
        Log.i(TAG, "isLockCleanEnable=" + isLockCleanEnable + ", mDelay=" + mDelay);
        if (lockclean_set_switch != null) {
            lockclean_set_switch.setChecked(isChecked);
            // The modification flag is set here on every resume where the switch exists, not only
            // after a user change.
            SettingUtils.putBooleanSetting(sp, "shared_prefs_modify_lock_clean", true);
        }
        if (speedup_delay_set != null) {
            // The delay row is usable only while cleanup is on; the change and click handlers keep
            // this in step.
            speedup_delay_set.setEnabled(isChecked);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the cached fields, not a fresh read, so changes made on this page since onResume
        // are what get backed up.
        SpeedupSettingUtils.backupLockCleanSwitch(mDelay, isNotification, isLockCleanEnable);
    }

    /**
     * 锁屏清理间隔时间
     */
    private void showSetTimeDialog(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Maps the delay to a dialog row: 1→0, 3→1, 5→2, 10→3. Any other value preselects row 1;
        // for example, a stored 7 shows row 1 checked.
        int checkeditem = 1;
        if (mDelay == 1) {
            checkeditem = 0;
        } else if (mDelay == 3) {
            checkeditem = 1;
        } else if (mDelay == 5) {
            checkeditem = 2;
        } else if (mDelay == 10) {
            checkeditem = 3;
        }
        new AlertDialog.Builder(context).setTitle(R.string.setting_auto_clear_enable_text)
                .setSingleChoiceItems(R.array.lockscreen_delays, checkeditem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The summary strings are indexed by the same rows as the delay choices.
                        CharSequence[] mEntries = getResources()
                                .getStringArray(R.array.speed_delay_summury_array);
                        switch (which) {
                        case 0:
                            mDelay = 1;
                            speedup_delay_set.setSummary(mEntries[0].toString());
                            break;
                        case 1:
                            mDelay = 3;
                            speedup_delay_set.setSummary(mEntries[1].toString());
                            break;
                        case 2:
                            mDelay = 5;
                            speedup_delay_set.setSummary(mEntries[2].toString());
                            break;
                        case 3:
                            mDelay = 10;
                            speedup_delay_set.setSummary(mEntries[3].toString());
                            break;
                        // A row index outside 0–3 falls back to a delay of 3 and writes
                        // hs_lock_screen_clean as false through the activity.
                        default:
                            mDelay = 3;
                            speedup_delay_set.setSummary(mEntries[1].toString());
                            SettingUtils.putBooleanSetting(getActivity(), "hs_lock_screen_clean", false);
                            break;
                        }
                        // The delay is saved before the tracking event, and sendTrackEvent reads
                        // the delay back from preferences, so the event carries the new value.
                        SettingUtils.putIntSetting(sp, "lock_screen_clean_delay", mDelay);
                        if (SpeedUpService.hasMindsyncFeature()) {
	                        boolean result = SpeedUpService.setCleanupStartTime(HeartyServiceApp.getContext(), mDelay);
	                        Log.e(TAG,  "setCleanupStartTime " + mDelay + "-->" + result);
                        }
                        LogHelper.i("showSetTimeDialog, mDelay=" + mDelay);
                        SettingUtils.putBooleanSetting(sp, "isModifyLockClean", true);
                        dialog.dismiss();
                        int lockscreenStatus = SettingUtils.getIntSetting(
                                sp, "lock_screen_clean_switch",
                                SpeedUpIntent.LOCK_SWITCH_DEFAULT);
                        // The event reports the stored switch state together with the newly chosen
                        // delay.
                        sendTrackEvent(lockscreenStatus == 1 ? true : false);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The summary follows the mDelay field, using the same 1/3/5/10 row mapping as the dialog; any
     * other value shows the row-1 text.
     */
    private void setText(int delay) {
        Log.d(TAG, "setText,delay=" + delay);
        String string = getString(R.string.lock_clean_summary1, delay);
        CharSequence[] mEntries = getResources().getStringArray(R.array.speed_delay_summury_array);
        if (speedup_delay_set != null) {
            if (mDelay == 1) {
                speedup_delay_set.setSummary(mEntries[0].toString());
            } else if (mDelay == 3) {
                speedup_delay_set.setSummary(mEntries[1].toString());
            } else if (mDelay == 5) {
                speedup_delay_set.setSummary(mEntries[2].toString());
            } else if (mDelay == 10) {
                speedup_delay_set.setSummary(mEntries[3].toString());
            } else {
                speedup_delay_set.setSummary(mEntries[1].toString());
            }
        }
    }

    private void setupPreferences() {
        // Preferences are found by keys held in string resources; each null check skips wiring for
        // a preference missing from the XML.
        lockclean_set_switch = (CheckBoxPreference) findPreference(getString(R.string.lockclean_set_switch));
        sp = SettingUtils.getSharedPreferences("settings");
        // Read here so the initial checkbox and delay-row state are set before the first resume.
        isLockCleanEnable = SettingUtils.getIntSetting( sp, "lock_screen_clean_switch",
                SpeedUpIntent.LOCK_SWITCH_DEFAULT);
        if (lockclean_set_switch != null) {
            lockclean_set_switch.setChecked(isLockCleanEnable == 1);
            lockclean_set_switch.setOnPreferenceChangeListener(this);
            lockclean_set_switch.setOnPreferenceClickListener(this);
        }
        speedup_delay_set = findPreference(getString(R.string.speedup_delay_set));
        if (speedup_delay_set != null) {
            speedup_delay_set.setOnPreferenceClickListener(this);
            speedup_delay_set.setOnPreferenceChangeListener(this);
            speedup_delay_set.setEnabled(isLockCleanEnable == 1);
        }
        speedup_protect_list = findPreference(getString(R.string.speedup_protect_list));
        if (speedup_protect_list != null) {
            speedup_protect_list.setOnPreferenceClickListener(this);
        }
   
        // On these devices the protect-list row is relabelled as app running control; with the
        // Mindsync feature, its click also opens an external activity.
        if(SpeedUpService.hasMindsyncFeature() || NubiaUtil.isNubiaPro()) {
            speedup_protect_list.setTitle(getString(R.string.app_running_control));
            speedup_protect_list.setSummary(getString(R.string.app_running_control_summary));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.i(TAG, "0 onPreferenceChange___");
        String key = preference.getKey();
        Log.i(TAG, "1 onPreferenceChange___" + key + "___" + newValue);
        if (key != null) {
            if (key.equals(getString(R.string.speedup_notification))) {
                // newValue comes from a checkbox, so the cast expects a Boolean.
                isNotification = (Boolean) newValue;
                SettingUtils.putIntSetting(sp, "show_lockscreen_cleanup_dialog", isNotification == true ? 1 : 0);
                Log.i(TAG, "2 onPreferenceChange___" + key + ",isNotification=" + isNotification);
            } else if (key.equals(getString(R.string.lockclean_set_switch))) {
                boolean lockSwitch = (Boolean) newValue;
                // The switch is saved as 1 or 0, the modification flag is raised, the delay row is
                // enabled or disabled to match, and the service is updated when supported.
                isLockCleanEnable = lockSwitch == true ? 1 : 0;
                SettingUtils.putIntSetting(sp, "lock_screen_clean_switch",
                        lockSwitch == true ? 1 : 0);
                SettingUtils.putBooleanSetting(sp,
                        "shared_prefs_modify_lock_clean", true);
                Log.i(TAG, "3 onPreferenceChange___" + key + ",lockSwitch=" + lockSwitch);
                sendTrackEvent(lockSwitch);
                speedup_delay_set.setEnabled(lockSwitch);
            	if (SpeedUpService.hasMindsyncFeature()) {
	                boolean result = SpeedUpService.setBgAppCleanupState(HeartyServiceApp.getContext(), lockSwitch);
	                Log.e(TAG,  "setBgAppCleanupState " + lockSwitch + "-->" + result);
            	}
            }
        }
        // Returning true accepts the change so the preference keeps the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key != null) {
        	Log.e(TAG,  "onPreferenceClick___" + key);
            if (key.equals(getString(R.string.speedup_delay_set))) {
                // The dialog writes the chosen delay itself, so nothing more is done here.
                showSetTimeDialog(mActivity);
            } else if (key.equals(getString(R.string.speedup_protect_list))) {
            	if (SpeedUpService.hasMindsyncFeature()) {
            		// With the Mindsync feature, the list opens an activity in
            		// com.talletia.powersavemode by explicit class name; otherwise it opens the
            		// in-app ClearAppSettingsActivity.
            		Intent intent = new Intent("android.intent.action.MAIN", null);            		
            		intent.setClassName("com.talletia.powersavemode", "com.talletia.powersavemode.appsmartoptimizer.AppSmartOptimizeActivity");
            		startActivity(intent);
            	} else {
                	Intent mAppList = new Intent(mActivity,ClearAppSettingsActivity.class);
                	startActivity(mAppList);
                }
            } else if (key.equals(getString(R.string.speedup_notification))) {
            	Log.i(TAG, "onPreferenceClick___isNotification=" + isNotification);
                // Flips the cached flag and stores it as 1 or 0.
                isNotification = !isNotification;
                SettingUtils.putIntSetting(sp, "show_lockscreen_cleanup_dialog", isNotification == true ? 1 : 0);
            } else if (key.equals(getString(R.string.lockclean_set_switch))) {
            	Log.i(TAG, "onPreferenceClick___isLockCleanEnable=" + isLockCleanEnable);
                // Toggles the cached switch value (1 becomes 0, anything else becomes 1), saves
                // it, and sets the checkbox, delay row and protect-list row to the new state.
                isLockCleanEnable = isLockCleanEnable == 1 ? 0 : 1;
                boolean isAuto = isLockCleanEnable == 1 ? true : false;
                SettingUtils.putIntSetting(sp, "lock_screen_clean_switch",
                        isLockCleanEnable);
                SettingUtils.putBooleanSetting(sp,
                        "shared_prefs_modify_lock_clean", true);
                sendTrackEvent(isAuto);
                lockclean_set_switch.setChecked(isAuto);
                speedup_delay_set.setEnabled(isAuto);
                if (speedup_protect_list != null) {
                    // Only this click path also enables or disables the protect-list row.
                    speedup_protect_list.setEnabled(isAuto);
                }
                if (SpeedUpService.hasMindsyncFeature()) {
	                boolean result = SpeedUpService.setBgAppCleanupState(HeartyServiceApp.getContext(), isAuto);
	                Log.e(TAG,  "setBgAppCleanupState " + isAuto + "-->" + result);
                }
            }
        }
        return false;
    }

    private void sendTrackEvent(boolean status) {
    	 // Event parameters are string-valued: switch_on as "true" or "false", and time as the
    	 // stored delay, defaulting to 3.
    	 HashMap<String, String> params = new HashMap<String, String>();
         // 设置：用字符串表示是否打开(true/false)
         params.put("switch_on", String.valueOf(status));
         params.put("time", String.valueOf(SettingUtils.getIntSetting(sp,
                 "lock_screen_clean_delay", 3)));
         // All events from this page are sent under the single name SE_accelerator_settings.
         ZteTrackManager.getInstance().sendEvent("SE_accelerator_settings", params);
    }

}
