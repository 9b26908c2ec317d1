/*
 * Drives a lock-screen cleanup settings screen with three preferences: a cleanup delay, a link to
 * the protected-app list, and a notification checkbox. The delay lives in mDelay. It is read on
 * resume from the "lock_screen_clean_delay" setting (default 10), changed through a radio-button
 * dialog that saves it at once, and saved again on pause. The notification flag isNotification
 * follows the checkbox and is stored inverted as "do_not_show_lockscreen_cleanup_dialog". The
 * resource must be inflated before setupPreferences, because that method finds the preferences by
 * key.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

public class LockScreenCleanSettingsFragment extends CustomPreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = "LockScreenCleanSettings";
    private Activity mActivity = null;
    private LinearLayout set_time;
    private View lock_notification_switch;
    private View clearAppSetting;
    /**
     * Holds 1, 10 or 30, or -1 when the fourth dialog option is chosen. Any value other than 1, 10
     * or 30 is shown with the fourth summary entry.
     */
    private int mDelay = 10;

    /* setting item */
    Preference speedup_delay_set;
    Preference speedup_protect_list;
    CheckBoxPreference speedup_notification;

    /**
     * True means the dialog should be shown, which is stored as 0. It stays false until onResume
     * or a checkbox event sets it.
     */
    private boolean isNotification = false;
    public int currentColorId;
    protected ActionBar actionBar;
    public static final String IS_FROM_MEMORY_CLEAN = "from_memory";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
        // Must come before setupPreferences; otherwise every findPreference there returns null and
        // none of the listeners get wired.
        addPreferencesFromResource(R.xml.speedup_settings);
        setupPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isFromMemoryClean = HeartyServiceSettings.isOptionOn("hs_lock_screen_clean");
        // Re-read on every resume, so a value saved by the dialog or by onPause is picked up here.
        mDelay = SettingUtils.getIntSetting(mActivity, "lock_screen_clean_delay", 10);
        setText(mDelay);

        // Stored 0 gives true and any other stored value gives false; onPause writes back 0 for
        // true and 1 for false.
        isNotification = (SpeedupSettingUtils.getSettingInt("do_not_show_lockscreen_cleanup_dialog") == 0);
        String notificationState = (isNotification ? getString(R.string.on) : getString(R.string.off));
        // The checkbox is first set during onCreate, before this flag is loaded, so this line is
        // where it comes to show the stored value.
        if (speedup_notification != null) {
            speedup_notification.setChecked(isNotification);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeats the write the dialog already made, so the value is also kept if onResume
        // reloaded it and nothing changed.
        SettingUtils.putIntSetting(mActivity, "lock_screen_clean_delay", mDelay);
        Log.d(TAG, "isNotification=" + isNotification);
        SpeedupSettingUtils.setSettingInt("do_not_show_lockscreen_cleanup_dialog", isNotification ? 0 : 1);
    }

    /**
     * Opens the delay dialog, marks the radio button matching mDelay, and closes on the first
     * selection change after saving the new delay. For example, mDelay 30 selects child index 2.
     */
    private void showSetTimeDialog(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View interceptLayout = inflater.inflate(R.layout.lock_clean_set_delay_dlg, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.setting_auto_clear_enable_text)
                .setView(interceptLayout).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        // Looked up on the dialog after show(), so the inflated view is already attached to it.
        RadioGroup setDelay = (RadioGroup) dialog.findViewById(R.id.group);
        RadioButton radioButton;
        int index = 0;
        if (mDelay == 1) {
            index = 0;
        } else if (mDelay == 10) {
            index = 1;
        } else if (mDelay == 30) {
            index = 2;
        } else {
            // Covers -1 and any other stored value, which all map to the fourth button.
            index = 3;
        }
        radioButton = (RadioButton) setDelay.getChildAt(index);
        radioButton.setChecked(true);

        // The listener is attached after the preselection, so setChecked above does not fire it
        // and close the dialog at once.
        setDelay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d(TAG, "checkedId=" + checkedId);
                // Entries 0 to 3 follow radio1 to radio4, so the array needs at least four items.
                final CharSequence[] mEntries = getResources().getStringArray(R.array.speed_delay_summury_array);
                switch (checkedId) {
                    case R.id.radio1:
                        mDelay = 1;
                        speedup_delay_set.setSummary(mEntries[0].toString());
                        break;
                    case R.id.radio2:
                        mDelay = 10;
                        speedup_delay_set.setSummary(mEntries[1].toString());
                        break;
                    case R.id.radio3:
                        mDelay = 30;
                        speedup_delay_set.setSummary(mEntries[2].toString());
                        break;
                    case R.id.radio4:
                        mDelay = -1;
                        speedup_delay_set.setSummary(mEntries[3].toString());
                        // Choosing the fourth option also turns the app-wide
                        // "hs_lock_screen_clean" option off; the other choices leave it unchanged.
                        HeartyServiceApp.setOption("hs_lock_screen_clean", false);
                        break;
                    default:
                        // For an unknown id, mDelay keeps its old value, but it is still saved and
                        // the dialog still closes.
                        Log.e(TAG, "Error type=" + checkedId);
                }
                SettingUtils.putIntSetting(mActivity,
                        "lock_screen_clean_delay", mDelay);
                dialog.dismiss();
            }
        });
        DialogActivity.setCustomAlertDialogStyle(dialog);
    }

    private void setText(int delay) {
        // The summary below follows the field mDelay, using the same 1/10/30/other mapping as the
        // dialog. For example, -1 selects entry 3. Nothing changes when the delay preference is
        // absent.
        Log.d(TAG, "setText,delay=" + delay);
        String physical_state = getString(R.string.lock_clean_summary1, delay);
        final CharSequence[] mEntries = getResources().getStringArray(R.array.speed_delay_summury_array);
        if (speedup_delay_set != null) {
            if (mDelay == 1) {
                speedup_delay_set.setSummary(mEntries[0].toString());
            } else if (mDelay == 10) {
                speedup_delay_set.setSummary(mEntries[1].toString());
            } else if (mDelay == 30) {
                speedup_delay_set.setSummary(mEntries[2].toString());
            } else {
                speedup_delay_set.setSummary(mEntries[3].toString());
            }
        }
    }

    /****************************** common func ***************************************/
    private void setupPreferences() {
        // Each preference is wired only if its key is found. The checkbox is set from
        // isNotification, which is still false at this point, and onResume corrects it.
        Log.e(TAG, "setupPreferences");
        // delay set
        speedup_delay_set = (Preference) findPreference(getString(R.string.speedup_delay_set));
        if (speedup_delay_set != null) {
            speedup_delay_set.setOnPreferenceClickListener(this);
        }
        // protect list
        speedup_protect_list = (Preference) findPreference(getString(R.string.speedup_protect_list));
        if (speedup_protect_list != null) {
            speedup_protect_list.setOnPreferenceClickListener(this);
        }
        // is notification
        speedup_notification = (CheckBoxPreference) findPreference(getString(R.string.speedup_notification));
        if (speedup_notification != null) {
            speedup_notification.setChecked(isNotification);
            // Both listeners update isNotification, so the flag follows the box whichever of them
            // runs.
            speedup_notification.setOnPreferenceChangeListener(this);
            speedup_notification.setOnPreferenceClickListener(this);
        }
    }

    /****************************** get/set listener ***************************************/
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preKey = preference.getKey();
        if (preKey != null) {
            Log.e(TAG, "onPreferenceChange___" + preKey + "___" + newValue);
            // Only the notification key is handled. Returning true lets the checkbox accept the
            // new value.
            if (preKey.equals(getString(R.string.speedup_notification))) {
                isNotification = (Boolean) newValue;
            }
        }
        return true;
    }

    /**
     * Returns false, so the click is not consumed and further framework handling still runs.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String preKey = preference.getKey();
        if (preKey != null) {
            Log.e(TAG, "onPreferenceClick___" + preKey);
            // delay set
            if (preKey.equals(getString(R.string.speedup_delay_set))) {
                showSetTimeDialog(mActivity);
            }
            // protect list
            else if (preKey.equals(getString(R.string.speedup_protect_list))) {
                Intent intent = new Intent(mActivity, ClearAppSettingsActivity.class);
                startActivity(intent);
            }
            // notification
            else if (preKey.equals(getString(R.string.speedup_notification))) {
                // The checkbox has already toggled by the time the click listener runs, so this
                // matches the value seen in onPreferenceChange.
                isNotification = speedup_notification.isChecked();
            }
        }
        return false;
    }
}
