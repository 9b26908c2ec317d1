/*
 * Builds the app-lock settings screen from an XML resource and binds three entries: an optional ad
 * toggle, the app-lock enable checkbox and a lock-strategy entry whose summary shows the chosen
 * rule. Checkbox changes are written through SettingUtils. The strategy dialog stores the picked
 * index and clears unlocked packages through PrivacyFacade when that index differs from the
 * current one. In onPause, a dirty flag and a comparison with the lock status captured at
 * construction decide whether to push app-lock state to the framework.
 */
package com.talletia.heartyservice.privacy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.mifavor.widget.AlertDialog;

public class AppLockSettingsFragment extends CustomPreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private CheckBoxPreference appLockSetting;
    private Preference lockStrategy;

    /**
     * Captured when the fragment object is created, so onPause also notices an enable change made
     * outside this screen.
     */
    private boolean appLockStatus = PrivacyFacade.isEnableAppLock();
    private CheckBoxPreference adSetting;

    public static final String APP_LOCK_SETTING_PREFERENCES = "app_lock_settings";

    private boolean isAppLockSettingChanged = false;
    private int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before addPreferencesFromResource so the inflated checkboxes read and persist their
        // values in the "app_lock_settings" file instead of the default preferences file.
        getPreferenceManager().setSharedPreferencesName(AppLockSettingsFragment.APP_LOCK_SETTING_PREFERENCES);
        PreferenceScreen tempScreen = getPreferenceScreen();
        // Clears any preferences already on the screen so inflating the resource again does not
        // add duplicate entries.
        if(tempScreen != null){
            tempScreen.removeAll();
        }
        addPreferencesFromResource(R.xml.applock_settings_preferences);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        adSetting = (CheckBoxPreference)findPreference("ad_enable");
        // The ad toggle appears only when the resource flag is true; otherwise it is removed from
        // the screen.
        if(getResources().getBoolean(R.bool.ad_status)){
            boolean adSetEnabled = SettingUtils.getBooleanSetting("ad_enable", false);
            Log.d("AppLockTag", "adSetEnabled=" + adSetEnabled);
            adSetting.setChecked(adSetEnabled);
            adSetting.setOnPreferenceChangeListener(this);
            adSetting.setOnPreferenceClickListener(null);
        } else {
            preferenceScreen.removePreference(adSetting);
        }
        // Defaults to enabled when no value has been stored yet.
        boolean appLockStatuc = SettingUtils.getBooleanSetting(getString(R.string.all_lock_enable),
                true);
        appLockSetting = (CheckBoxPreference) findPreference(getString(R.string.all_lock_enable));
        appLockSetting.setChecked(appLockStatuc);
        appLockSetting.setOnPreferenceChangeListener(this);
        appLockSetting.setOnPreferenceClickListener(null);
        lockStrategy = findPreference(getString(R.string.all_lock_strategy_key));
        lockStrategy.setOnPreferenceClickListener(this);
        updateStrategy();
    }

    private void updateStrategy() {
        // Cached here so the strategy dialog can detect a real change; the index goes straight
        // into the string array and must lie within its bounds.
        currentIndex = PrivacyModel.getInstance().getAppLockModel();
        lockStrategy.setSummary(getResources().getStringArray(R.array.all_lock_strategy_rule)[currentIndex]);
    }

    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if("ad_enable".equals(key)){
            adSetting.setChecked(!adSetting.isChecked());
            Log.d("AppLockTag", "onPreferenceClick....ad isChecked=" + adSetting.isChecked());
        }else if (getString(R.string.all_lock_enable).equals(key)) {
            appLockSetting.setChecked(!appLockSetting.isChecked());
            isAppLockSettingChanged = true;
            Log.d("AppLockTag", "onPreferenceClick....isAppLockSettingChanged=" + isAppLockSettingChanged + " isChecked=" + appLockSetting.isChecked());
        } else if (getString(R.string.all_lock_strategy_key).equals(key)) {
            showStrategyDialog(PrivacyModel.getInstance().getAppLockModel());
        }
        // Returning false leaves the preference's default click handling in place.
        return false;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if("ad_enable".equals(key)){
            Log.d("AppLockTag", "onPreferenceChange....ad isChecked=" + adSetting.isChecked());
            // The listener runs before the checkbox applies the new state, so isChecked() still
            // holds the old value and its negation is the new one: unchecked, then tapped, stores
            // true.
            SettingUtils.putBooleanSetting("ad_enable", !adSetting.isChecked());
        }else if(getString(R.string.all_lock_enable).equals(key)){
            Log.d("AppLockTag", "onPreferenceChange....applock isChecked=" + appLockSetting.isChecked());
            SettingUtils.putBooleanSetting(getString(R.string.all_lock_enable), !appLockSetting.isChecked());
            isAppLockSettingChanged = true;
        }
        // Accepting the change lets the checkbox update and persist its own value.
        return true;
    }

    public void showStrategyDialog(int checkedItem) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.all_lock_strategy);
        alertDialogBuilder.setSingleChoiceItems(R.array.all_lock_strategy_rule, checkedItem,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        SettingUtils.putIntSetting(getActivity(),
                                getString(R.string.all_lock_strategy_key), which);
                        // Compares against the index cached by the last updateStrategy: from 0,
                        // picking 1 clears unlocked packages and marks the change, while picking 0
                        // again only rewrites the setting.
                        if(currentIndex != which){
                            PrivacyFacade.handleClearAllUnlockedPackages();
                            isAppLockSettingChanged = true;
                        }
                        // Re-reads the index from PrivacyModel to refresh both the summary and
                        // currentIndex.
                        updateStrategy();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is never reset, so once it is set, every later pause of this fragment triggers
        // the update.
        boolean needNotifyFrm = isAppLockSettingChanged
                || (appLockStatus != PrivacyFacade.isEnableAppLock());
        Log.d("AppLockTag", "onPause....isAppLockSettingChanged="+isAppLockSettingChanged + " needNotifyFrm=" + needNotifyFrm);
        if (needNotifyFrm) {
            PrivacyFacade.updateHsAppLock2Framework();
        }
    }
}
