/*
 * Shows three checkbox settings: junk alerts, automatic cleaning and automatic updates of the
 * clean library. Each box starts from the value ClearSettingUtils reports, and onPreferenceChange
 * writes each change and sends an analytics event with a switch_on value. Clicking the alert or
 * library row flips that box and goes through onPreferenceChange, while clicking the auto-clean
 * row opens AutoCleanLogsActivity. The auto-clean box is read again on every resume, and the
 * settings are backed up on a new thread at every stop.
 */
package com.talletia.heartyservice.clear;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.utils.SettingUtils;

import java.util.HashMap;

public class ClearSettingFragment extends CustomPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before findPreference is called, and the casts below
        // expect three CheckBoxPreference rows with these keys.
        addPreferencesFromResource(R.xml.clear_settings);

        // enable or disable trashNotify
        CheckBoxPreference trashNotifyPreference = (CheckBoxPreference) findPreference("trash_notify_enable");
        trashNotifyPreference.setChecked(ClearSettingUtils.isTrashNotifyEnable("trash_notify_enable"));
        trashNotifyPreference.setOnPreferenceChangeListener(this);
        trashNotifyPreference.setOnPreferenceClickListener(this);

        // auto clean setting
        CheckBoxPreference autoCleanPreference = (CheckBoxPreference) findPreference("auto_clean_enable");
        autoCleanPreference.setChecked(ClearSettingUtils.autoClearOpen());
        autoCleanPreference.setOnPreferenceChangeListener(this);
        autoCleanPreference.setOnPreferenceClickListener(this);

        //自动更新清理库
        CheckBoxPreference autoUpdateCleanLibPreference = (CheckBoxPreference) findPreference("auto_update_clean_lib");
        autoUpdateCleanLibPreference.setChecked(ClearSettingUtils.isAutoUpdateCleanLibEnable());
        autoUpdateCleanLibPreference.setOnPreferenceChangeListener(this);
        autoUpdateCleanLibPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView lv = getListView();
        if (lv != null) {
            // Removes the list dividers, but only once the list view exists.
            setDivider(null);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Read again on every return, so a value changed while this screen was away is shown.
        super.onResume();
        ((CheckBoxPreference) findPreference("auto_clean_enable")).setChecked(ClearSettingUtils.autoClearOpen());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so the current settings are backed up each time the screen leaves
        // the foreground. The backup writes on the calling thread, so it runs on its own here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClearSettingUtils.backupRestoreData();
            }
        }).start();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // The alert and library switches are stored in the clear_info preferences; the auto-clean
        // switch is set through ClearSettingUtils.setClearOpen instead.
        SharedPreferences clearSettings = SettingUtils.getSharedPreferences("clear_info");
        if ("trash_notify_enable".equals(key)) {
            boolean isOn = ((Boolean) newValue).booleanValue();
            SettingUtils.putBooleanSetting(clearSettings, "trash_notify_enable", isOn);
            // Called after the new value has been written.
            ClearNotify.sendCheckEnableNotifyCommand();
            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("switch_on", String.valueOf(isOn));
            ZteTrackManager.getInstance().sendEvent("SE_junk_alert", pairs);
        } else if ("auto_update_clean_lib".equals(key)) {
            boolean isOn = ((Boolean) newValue).booleanValue();
            SettingUtils.putBooleanSetting(clearSettings, "auto_update_clean_lib", isOn);
            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("switch_on", String.valueOf(isOn));
            ZteTrackManager.getInstance().sendEvent("SE_auto_update_switch_status", pairs);
        } else if ("auto_clean_enable".equals(key)) {
            boolean isOn = (Boolean) newValue;
            ClearSettingUtils.setClearOpen(isOn);
            Bundle bundle = new Bundle();
            bundle.putBoolean("switch_on", isOn);
            // This event carries a Bundle, while the other two carry a HashMap.
            ZteTrackManager.getInstance().sendEvent("SE_auto_clear_switch", bundle);
        }
        // Returns true for every key, so the checkbox keeps the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("trash_notify_enable".equals(key) || "auto_update_clean_lib".equals(key)) {
            if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference cbPreference = (CheckBoxPreference) preference;
                // The new value is the opposite of the current state. It is set on the box and
                // passed straight to onPreferenceChange, so storage and analytics run as they do
                // for a change.
                boolean isEnable = !cbPreference.isChecked();
                cbPreference.setChecked(isEnable);
                onPreferenceChange(preference, Boolean.valueOf(isEnable));
            }
        } else if ("auto_clean_enable".equals(key)) {
            // Clicking the auto-clean row opens its logs screen instead of toggling the box here.
            Intent intent = new Intent(getActivity(), AutoCleanLogsActivity.class);
            startActivity(intent);
        }
        return false;
    }

}
