/*
 * Builds the software settings screen from a preference XML, removes items by build type and
 * feature support, and attaches this fragment as click and change handler to the items that
 * remain. Each handler either reads a stored setting through a helper utility, flips or writes it,
 * and mirrors it into the checkbox, or it opens another activity, dialog or update task. onResume
 * re-reads shortcut, floating-window, anti-eavesdrop and anti-unload state so the screen matches
 * changes made on other screens. A SharedPreferences listener registered in onCreate and removed
 * in onDestroy keeps the lock-clean item current. Exit runs as a chain: an optional password check
 * through onActivityResult, then a placed-widget check, then a confirm dialog that finishes the
 * host activity.
 */
package com.talletia.heartyservice.setting;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antieavesdrop.AntiEavesdropUtils;
import com.talletia.heartyservice.antiunload.AntiUnloadStartActivity;
import com.talletia.heartyservice.appwidget.refactor.SpeedupWidgetProvider;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LauncherUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.floater.shortcut.FloatServiceForP;
import com.talletia.heartyservice.main.UpdateInfo;
import com.talletia.heartyservice.paysecurity.PaySecuritySettingUtils;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.speedup.settings.SpeedUpIntent;
import com.talletia.heartyservice.speedup.ui.LockScreenCleanSettings;
import com.talletia.heartyservice.update.NewCheckUpdateTask;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import com.talletia.mifavor.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.PreferenceFragmentHTS;

import java.util.List;

/**
 * One instance serves as both click and change listener for every wired item, so each handler
 * dispatches on the preference key compared against resource strings; a null key is ignored.
 */
public class HeartyServiceSoftwareSettingsFragment extends PreferenceFragmentHTS implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String               TAG                  = "HSSettingsFragment";
    /**
     * Host activity captured in onCreate and used as context for settings, services, dialogs and
     * the preference listener, so all of those calls assume onCreate has already run.
     */
    private Activity                          mActivity            = null;
    /**
     * Request code for the password check started by the exit flow; onActivityResult matches on it
     * to decide whether to continue to the exit dialog.
     */
    private static final int                  CHECK_APP_LOCK_PASSWORD   = 0;
    /**
     * Request code for the anti-eavesdrop screen; no case in onActivityResult handles it, so its
     * result goes to the superclass and the checkbox is re-synced in onResume instead.
     */
    public static final int                   REQUEST_CODE__ANTIEAVESDROP = 1;
    private String[]                          mStatusBarModeTitls  = new String[2];
    /**
     * Stays null when configPreferenceItem removed the anti-eavesdrop item; each use of it goes
     * through a null check.
     */
    private CheckBoxPreference                mAntiEavesdropPreference   = null;
    /**
     * Looked up in setupPreferences without a null check and dereferenced directly in onResume, so
     * the anti-unload item must stay in the XML.
     */
    private  CheckBoxPreference                  mAntiUnloadPreference = null;
    /**
     * Result of the last shortcut check in onResume, or set by a click on older releases; the
     * click handler asks for the shortcut only while this is false.
     */
    private boolean                           isAccShortcutExist   = false;

    /**
     * 监听SharedPreferences开关的变化
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSettingsSharedPreferenceListerner = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Held in a field because SharedPreferences keeps registered listeners only through weak
        // references; a listener with no other strong reference could be collected and stop
        // firing.
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            // Only the delay and the on/off switch affect the lock-clean item, so other keys are
            // ignored; a change to either one re-reads both into the checkbox and its summary.
            if (key.equals("lock_screen_clean_delay")
                    ||  key.equals(SpeedUpIntent.LOCK_SWITCH)) {
                CheckBoxPreference autoCleanWhenLock = (CheckBoxPreference) findPreference(getString(R.string.lock_clean));
                updateAutocleanWhenLockUI(autoCleanWhenLock);
            }

        }
    };

    /**
     * Order matters: the XML must be inflated before configPreferenceItem can remove items, and
     * setupPreferences runs after removal so listeners and initial state go only to items that
     * remain.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mStatusBarModeTitls[0] = getString(R.string.softwear_setting_dialog_test_one);
        mStatusBarModeTitls[1] = getString(R.string.softwear_setting_dialog_test_two);
        addPreferencesFromResource(R.xml.settings_software);
        configPreferenceItem();
        setupPreferences();
        registerSharedPreferenceListerner();
    }

    /**
     * Gives the list the same left and right margin while keeping its top and bottom padding; if
     * the superclass returns no view or there is no android.R.id.list child, the layout is left as
     * it is.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        int margin = getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        if (parent != null) {
            View listView = parent.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setPadding(margin, listView.getPaddingTop(),
                        margin, listView.getPaddingBottom());
            }
        }

        return parent;
    }

    /**
     * Re-syncs items whose state can change while this screen is hidden, such as after returning
     * from the anti-unload, anti-eavesdrop or lock-clean screens or from the launcher.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateShowFloatUI();
        updateAnitEavesdropUI(mAntiEavesdropPreference);
        // The anti-unload handlers are detached while the checkbox is refreshed from the stored
        // state and reattached right after, so the refresh runs with no handler attached.
        mAntiUnloadPreference.setOnPreferenceChangeListener(null);
        mAntiUnloadPreference.setOnPreferenceClickListener(null);
        updateAnitUnloadUI(mAntiUnloadPreference);
        mAntiUnloadPreference.setOnPreferenceChangeListener(this);
        mAntiUnloadPreference.setOnPreferenceClickListener(this);


        // The item may be absent, so its status image and summary are set only inside null checks,
        // while the cached flag is updated either way.
        PreferenceForShortcut shortcut = (PreferenceForShortcut) findPreference(getString(R.string.add_acc_shortcut));

        // N_MR1 is API 25, so this branch covers API 26 and up, where pinned shortcuts are read
        // through ShortcutManager; if pin requests are unsupported, the flag and the item keep
        // their previous values.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = (ShortcutManager) getActivity().getSystemService(getActivity().SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                if (isAccShortcutExist()) {
                    isAccShortcutExist = true;
                    if (shortcut != null) {
                        shortcut.setStatusImageRes(R.drawable.check);
                        shortcut.setSummary(R.string.acc_add_shortcut_finish_summary);
                    }
                } else {
                    isAccShortcutExist = false;
                    if (shortcut != null) {
                        shortcut.setStatusImageRes(R.drawable.add);
                        shortcut.setSummary(R.string.acc_add_shortcut_summary);
                    }
                }
            }
        } else {
            // On this path the cached flag follows whether the shortcut is found.
            if (LauncherUtil.isShortCutExist(getActivity(), getString(R.string.widget_title_1))) {
                isAccShortcutExist = true;
                if (shortcut != null) {
                    shortcut.setStatusImageRes(R.drawable.check);
                    shortcut.setSummary(R.string.acc_add_shortcut_finish_summary);
                }
            } else {
                isAccShortcutExist = false;
                if (shortcut != null) {
                    shortcut.setStatusImageRes(R.drawable.add);
                    shortcut.setSummary(R.string.acc_add_shortcut_summary);
                }
            }
        }
    }


    /**
     * Returns true when a pinned shortcut's id equals the widget_title_1 string, and false when
     * pinning is unsupported or nothing matches; these ShortcutManager calls need API 26, so
     * callers must guard on the SDK level as onResume does.
     */
    private boolean isAccShortcutExist() {
        boolean result = false;

        ShortcutManager shortcutManager = (ShortcutManager) getActivity().getSystemService(getActivity().SHORTCUT_SERVICE);
        if (shortcutManager.isRequestPinShortcutSupported()) {
            List<ShortcutInfo> infos = shortcutManager.getPinnedShortcuts();

            String title = getString(R.string.widget_title_1);
            for (ShortcutInfo info : infos) {
                String id = info.getId();
                if (id.equals(title)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Removes the listener registered in onCreate; it fetches the preferences again through
     * mActivity, which must still be set at this point.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterSharedListerner();
    }

    /**
     * Foreign builds drop the update item and other builds drop the whitelist item, so each build
     * removes one of the two if present; feature ids 17 and 2 gate the pay-security and
     * anti-eavesdrop items.
     */
    private void configPreferenceItem() {
        if (XmlParseUtils.isForeignVersion()) {
            removeUpdateItem();
        } else {
            removeWhiteListItem();
        }
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(17)) {
            removePaySecurityItem();
        }
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(2)) {
            removeAntiEavesdropItem();
        }
    }

    /**
     * Each remove helper looks up the parent and the item and does nothing if either is missing,
     * so it can run against an XML that lacks them.
     */
    private void removeWhiteListItem() {
        PreferenceCategory prefCate = (PreferenceCategory) findPreference(getString(R.string.setting_attrs_key));
        Preference whiteList = findPreference(getString(R.string.whitelist_setting));
        if (whiteList != null && prefCate != null) {
            prefCate.removePreference(whiteList);
        }
    }

    /**
     * The update item sits directly under the top-level screen rather than in a category, hence
     * the PreferenceScreen cast.
     */
    private void removeUpdateItem() {
        PreferenceScreen prefCate = (PreferenceScreen) findPreference(getString(R.string.setting_software_container));
        Preference update = findPreference(getString(R.string.title_update_key));
        if (update != null && prefCate != null) {
            prefCate.removePreference(update);
        }
    }

    /**
     * Pay security and anti-eavesdrop both live in the setting_switch category, so their helpers
     * remove from the same parent.
     */
    private void removePaySecurityItem() {
        PreferenceCategory prefCate = (PreferenceCategory) findPreference(getString(R.string.setting_switch_key));
        Preference paySecurity = findPreference(getString(R.string.pay_security_check_key));
        if (paySecurity != null && prefCate != null) {
            prefCate.removePreference(paySecurity);
        }
    }

    private void removeAntiEavesdropItem() {
        PreferenceCategory prefCate = (PreferenceCategory) findPreference(getString(R.string.setting_switch_key));
        Preference antiEavesdrop = findPreference(getString(R.string.anti_eavesdrop_settings));
        if (antiEavesdrop != null && prefCate != null) {
            prefCate.removePreference(antiEavesdrop);
        }
    }

    /**
     * Registers on the store returned by SettingUtils.getSettingSharedPreferences; onDestroy
     * unregisters from the same store, and the listener stays active for the whole life of the
     * fragment.
     */
    private void registerSharedPreferenceListerner() {
        SharedPreferences sharedPreferences = SettingUtils
                .getSettingSharedPreferences(mActivity);
        sharedPreferences
                .registerOnSharedPreferenceChangeListener(mSettingsSharedPreferenceListerner);
    }

    private void unregisterSharedListerner() {
        if (mSettingsSharedPreferenceListerner != null) {
            SharedPreferences sharedPreferences = SettingUtils
                    .getSettingSharedPreferences(mActivity);
            sharedPreferences
                    .unregisterOnSharedPreferenceChangeListener(mSettingsSharedPreferenceListerner);
        }
    }


    /**
     * The three categories are cast and dereferenced without null checks, so the XML must define
     * all of them; when app lock is not needed, the password manager item must also exist under
     * setting_attrs, because its summary is cleared there.
     */
    private void setThemeColor() {
        int themeColor = getResources().getColor(R.color.black_54);
        PreferenceCategory shortcut = (PreferenceCategory) findPreference(getString(R.string.shortcut_label_key));
        shortcut.SetColor(themeColor);
        PreferenceCategory setting_switch = (PreferenceCategory) findPreference(getString(R.string.setting_switch_key));
        setting_switch.SetColor(themeColor);
        PreferenceCategory setting_attrs = (PreferenceCategory) findPreference(getString(R.string.setting_attrs_key));
        setting_attrs.SetColor(themeColor);

        if (!PortFunction.isNeedAppLock()) {
            setting_attrs.findPreference(getString(R.string.password_manager_key)).setSummary(R.string.empty);
        }
    }

    /**
     * Every lookup except the anti-unload one is null-checked because configPreferenceItem may
     * have removed the item; each present item gets this fragment as listener and takes its first
     * state from its stored setting.
     */
    private void setupPreferences() {
        setThemeColor();

        PreferenceForShortcut shortcut = (PreferenceForShortcut) findPreference(getString(R.string.add_acc_shortcut));
        if (shortcut != null) {
            shortcut.setOnPreferenceClickListener(this);
        }

        Preference addShortcut = findPreference(getString(R.string.add_shortcuts));
        if (addShortcut != null) {
            addShortcut.setOnPreferenceClickListener(this);
        }

        Preference update = findPreference(getString(R.string.title_update_key));
        if (update != null) {
            update.setOnPreferenceClickListener(this);
        }

        Preference whiteList = findPreference(getString(R.string.password_manager_key));
        if (whiteList != null) {
            whiteList.setOnPreferenceClickListener(this);
        }

        // Only a click listener is attached here; the click branch toggles the stored notice flag
        // itself and sets the checkbox to match.
        CheckBoxPreference reminderBlocked = (CheckBoxPreference) findPreference(getString(R.string.block_enable));
        if (reminderBlocked != null) {
            reminderBlocked.setOnPreferenceClickListener(this);

            Boolean showPermNotice = PermissionSettingUtils.getShowPermNotice();
            setCheckedSummary(reminderBlocked, showPermNotice);
            reminderBlocked.setChecked(showPermNotice);
        }

        // Both listeners are attached: a click opens LockScreenCleanSettings, and the preference
        // listener refreshes this item when the delay or switch values change.
        CheckBoxPreference autoCleanWhenLock = (CheckBoxPreference) findPreference(getString(R.string.lock_clean));
        if (autoCleanWhenLock != null) {
            autoCleanWhenLock.setOnPreferenceChangeListener(this);
            autoCleanWhenLock.setOnPreferenceClickListener(this);
            updateAutocleanWhenLockUI(autoCleanWhenLock);
        }

        CheckBoxPreference paySecurity = (CheckBoxPreference) findPreference(getString(R.string.pay_security_check_key));
        if (paySecurity != null) {
            Boolean enable = PaySecuritySettingUtils
                    .isPaySecurityCheckEnable();
            paySecurity.setChecked(enable);
            setCheckedSummary(paySecurity, enable);
            paySecurity.setOnPreferenceClickListener(this);
        }

        CheckBoxPreference floatViewPref = (CheckBoxPreference) findPreference(getString(R.string.key_show_shortcut_float));
        if (floatViewPref != null) {
            floatViewPref.setOnPreferenceClickListener(this);

            boolean isShow = SettingUtils.getBooleanSetting(mActivity, "pref_show_shortcut_float", false);
            floatViewPref.setChecked(isShow);
            setCheckedSummary(floatViewPref, isShow);
            // Stopping the service when the stored flag is off keeps it in line with the unchecked
            // box; when the flag is on, the service is not started here.
            if (!isShow) {
                Intent intent = new Intent(mActivity, FloatServiceForP.class);
                mActivity.stopService(intent);
            }
        }

        mAntiEavesdropPreference = (CheckBoxPreference) findPreference(getString(R.string.anti_eavesdrop_settings));
        if(mAntiEavesdropPreference != null) {
            mAntiEavesdropPreference.setOnPreferenceChangeListener(this);
            mAntiEavesdropPreference.setOnPreferenceClickListener(this);
            updateAnitEavesdropUI(mAntiEavesdropPreference);
        }

        // Its listeners are attached in onResume rather than here.
        mAntiUnloadPreference = (CheckBoxPreference) findPreference(getString(R.string.anti_unload_settings));
        // A fresh UpdateInfo is built only to read newVersionToUpdate; true turns the about item's
        // reminder on and false turns it off.
        PreferenceForUpdate about = (PreferenceForUpdate)findPreference(getString(R.string.update_feedback_key));
        if(about != null)
        {
            UpdateInfo mUpdateInfo = new UpdateInfo(this.getActivity());
            if(mUpdateInfo.newVersionToUpdate)
            {
                about.setReminding(true);
            }
            else
            {
                about.setReminding(false);
            }
            about.setOnPreferenceClickListener(this);
        }

    }

    /**
     * Returning true lets the checkbox take newValue, and a null key accepts the change with no
     * action; the Boolean cast assumes only two-state items reach this handler, and lock_clean has
     * no branch, so its change is accepted as is.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String prefKey = preference.getKey();
        if (prefKey == null) {
            return true;
        }

        boolean check = (Boolean) newValue;
        Log.i(TAG, "onPreferenceChange 111 check=" + check);
        if (prefKey.equals(getString(R.string.block_enable))) {
            PermissionSettingUtils.setShowPermNotice(check);
            setCheckedSummary(preference, check);

        } else if (prefKey.equals(getString(R.string.pay_security_check_key))) {
            PaySecuritySettingUtils.setPaySecurityCheckEnable(check);
            setCheckedSummary(preference, check);

        } else if(prefKey.equals(getString(R.string.key_show_shortcut_float))) {
            doShowShortcutFloatClick(preference, check);
        } else if(prefKey.equals(getString(R.string.anti_eavesdrop_settings))) {
            // The new state is written through AntiEavesdropUtils before the summary helper runs.
            setAntiEavesDrop(check);
            setAntiEavesDropSummary(preference);
        } else if(prefKey.equals(getString(R.string.anti_unload_settings))) {
            // The dialog opens only when newValue differs from both the checkbox state and the
            // stored anti-unload state; e.g. box unchecked, stored false and newValue true opens
            // it, while newValue false does nothing. The method still returns true either way.
            boolean checkeParam = ((CheckBoxPreference)preference).isChecked();
            if(checkeParam != check && !(check == StandardInterfaceUtils.isAntiUnloadEnable())){
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                int showMessage = R.string.device_verify_tip;
                // The message switches to device_set_tip when no RSA key pair exists in the
                // privacy database; otherwise device_verify_tip is shown.
                if (!PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()) {
                    showMessage = R.string.device_set_tip;
                }
                builder.setTitle(R.string.show_tips);
                builder.setMessage(showMessage);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent showPasswordSetting = null;
                        // The plain start intent is used when app lock is needed and the login
                        // intent otherwise; the stored state is not touched here and is read back
                        // in onResume after the user returns.
                        if (PortFunction.isNeedAppLock()) {
                            showPasswordSetting = new Intent(mActivity, AntiUnloadStartActivity.class);
                        } else {
                            showPasswordSetting = AntiUnloadStartActivity.loginIntent(mActivity);
                        }
                        startActivity(showPasswordSetting);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel re-reads the stored anti-unload state into the checkbox, undoing
                        // the toggle that the true return value let through.
                        updateAnitUnloadUI(mAntiUnloadPreference);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }

        return true;
    }

    /**
     * Stores the flag before starting or stopping FloatServiceForP, so the service and later reads
     * of pref_show_shortcut_float agree; both the change and the click handlers use it.
     */
    private void doShowShortcutFloatClick(Preference preference, Boolean check) {
        SettingUtils.putBooleanSetting(mActivity, "pref_show_shortcut_float", check);
        Intent intent = new Intent(mActivity, FloatServiceForP.class);
        if (check) {
            mActivity.startService(intent);
        } else {
            mActivity.stopService(intent);
        }
        setCheckedSummary(preference, check);
    }

    /**
     * Returning false leaves default handling in place; branches that open another screen return
     * early, and the rest fall through to the final return false.
     */
    public boolean onPreferenceClick(Preference preference) {
        Log.i(TAG, "onPreferenceClick 111");
        String prefKey = preference.getKey();
        if (prefKey == null) {
            return false;
        }
        // On API 25 and below the item is marked as added at once; on newer releases the flag and
        // item are left for onResume to set from the pinned shortcuts. This branch has no return,
        // so it passes through the chain below without matching.
        if (prefKey.equals(getString(R.string.add_acc_shortcut))) {
            if (!isAccShortcutExist) {
                StandardInterfaceUtils.addAccShortcutToLauncher(null);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    isAccShortcutExist = true;
                    PreferenceForShortcut shortcut = (PreferenceForShortcut) findPreference(getString(R.string.add_acc_shortcut));
                    shortcut.setStatusImageRes(R.drawable.check);
                    shortcut.setSummary(R.string.acc_add_shortcut_finish_summary);
                }
            }
        }

        if (prefKey.equals(getString(R.string.add_shortcuts))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddShortcutActivity.class);
            startActivity(intent);
            return false;
        } else if(prefKey.equals(getString(R.string.key_show_shortcut_float))) {
            // The stored flag, not the checkbox, decides the new state: it is read, flipped,
            // written back and mirrored into the box; e.g. stored false checks the box and starts
            // the service.
            boolean orignial = SettingUtils.getBooleanSetting(mActivity, "pref_show_shortcut_float", false);
            ((CheckBoxPreference)preference).setChecked(!orignial);
            doShowShortcutFloatClick(preference, !orignial);
            return false;
        } else if(prefKey.equals(getString(R.string.anti_unload_settings))) {
            // A click on anti-unload always opens the login screen; the checkbox is re-synced from
            // the stored state in onResume when the user comes back.
            Intent antiUnla = AntiUnloadStartActivity.loginIntent(mActivity);
            startActivity(antiUnla);
            return false;
        }
        else if(prefKey.equals(getString(R.string.block_enable))) {
            // Same read, flip and write pattern as the floating-window item, with
            // PermissionSettingUtils as the store.
            Boolean showPermNotice = PermissionSettingUtils.getShowPermNotice();
            ((CheckBoxPreference)preference).setChecked(!showPermNotice);
            PermissionSettingUtils.setShowPermNotice(!showPermNotice);
            setCheckedSummary(preference, !showPermNotice);

        } else if (prefKey.equals(getString(R.string.password_manager_key))) {
            Intent intent = new Intent("com.talletia.heartyservice.intent.action.PASSWORD_MANAGER");
            startActivity(intent);
            return false;
        } else if (prefKey.equals(getString(R.string.lock_clean))) {
            Intent intent = new Intent(mActivity, LockScreenCleanSettings.class);
            startActivity(intent);

        } else if(prefKey.equals(getString(R.string.anti_eavesdrop_settings))) {
            Intent setIntent = new Intent();
            setIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.ANTIEAVESDROP");
            // Started for a result with REQUEST_CODE__ANTIEAVESDROP; the new state is picked up by
            // updateAnitEavesdropUI in onResume rather than from the result.
            startActivityForResult(setIntent, REQUEST_CODE__ANTIEAVESDROP);

        } else if (prefKey.equals(getString(R.string.pay_security_check_key))) {
            // The ternary inverts the stored value; e.g. stored true writes false and unchecks the
            // box.
            Boolean check = PaySecuritySettingUtils.isPaySecurityCheckEnable();
            check = check ? false : true;
            ((CheckBoxPreference) preference).setChecked(check);
            PaySecuritySettingUtils.setPaySecurityCheckEnable(check);
            setCheckedSummary(preference, check);

        } else if (prefKey.equals(getString(R.string.title_update_key))) {
            // The summary is set to the installed version before the update check starts.
            setUpgradeSummary(preference);
            startUpgrade();

        } else if (prefKey.equals(getString(R.string.app_exit))) {
            exitHeartyServiceComplete();
        }
        else if(prefKey.equals(getString(R.string.update_feedback_key)))
        {
            Intent intentAboutUs = new Intent(getActivity(), InstructionAboutUsActivity.class);
            startActivity(intentAboutUs);
        }

        return false;
    }

    /**
     * Only the exit password check is handled here: RESULT_OK continues to the exit dialog, and
     * the privacy monitor is stopped whatever the result; other request codes go to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CHECK_APP_LOCK_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    showAppExitDialog();
                }
                PrivacyFacade.stopMonitor();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setCheckedSummary(Preference pref, Boolean check) {
    }

    /**
     * Reads the delay in minutes, defaulting to SpeedUpIntent.LOCK_DELAY_DEFAULT; e.g. 30 formats
     * lock_clean_summary1 with 30.
     */
    private void setLockCleanSummary(Preference preference) {
        int delayMinute = SettingUtils.getIntSetting(mActivity, "lock_screen_clean_delay", SpeedUpIntent.LOCK_DELAY_DEFAULT);
        if (60 == delayMinute) {
            preference.setSummary(getString(R.string.lock_clean_summary2, 1));
        } else {
            // The stored delay counts minutes; 60 is shown with the second summary string (1 hour).
            preference.setSummary(getString(R.string.lock_clean_summary1, delayMinute));
        }
    }

    private void setAntiEavesDropSummary(Preference preference) {
    }

    private void setAntiEavesDrop(Boolean check) {
        if (check) {
            AntiEavesdropUtils.enableAntieavesdrop();

        } else {
            AntiEavesdropUtils.disableAntieavesdrop();
        }
    }

    /**
     * Takes the state from StandardInterfaceUtils rather than the checkbox and sets both summary
     * and checked state from it, so it also reverts a toggle that was not confirmed.
     */
    private void setAntiUnloadSummary(CheckBoxPreference preference) {
        boolean check = StandardInterfaceUtils.isAntiUnloadEnable();
        if(check) {
            preference.setSummary(R.string.anti_unload_summary_on);
        } else {
            preference.setSummary(R.string.anti_unload_summary_off);
        }
        preference.setChecked(check);
    }

    private void updateAnitUnloadUI(CheckBoxPreference preference) {
        if(preference != null) {
            setAntiUnloadSummary(preference);
        }
    }

    /**
     * Reads the same pref_show_shortcut_float flag as setupPreferences but, unlike it, leaves the
     * floating service alone.
     */
    private void updateShowFloatUI() {
        CheckBoxPreference floatViewPref = (CheckBoxPreference) findPreference(getString(R.string.key_show_shortcut_float));
        if (floatViewPref != null) {
            boolean isShow = SettingUtils.getBooleanSetting(mActivity, "pref_show_shortcut_float", false);
            floatViewPref.setChecked(isShow);
            setCheckedSummary(floatViewPref, isShow);
        }
    }

    /**
     * The checked state comes from AntiEavesdropUtils, not from the preference's own stored value.
     */
    private void updateAnitEavesdropUI(CheckBoxPreference preference) {
        if(preference != null) {
            Boolean check = AntiEavesdropUtils.isAntieavesdropEnable();
            preference.setChecked(check);
            setAntiEavesDropSummary(preference);
        }
    }

    /**
     * On preset CT builds a confirm dialog runs first and Cancel does nothing; otherwise the task
     * starts at once. THREAD_POOL_EXECUTOR keeps the task from queuing behind other AsyncTasks on
     * the default serial executor.
     */
    private void startUpgrade() {
        if (XmlParseUtils.isPresetCTVersion()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.app_name_label);
            builder.setMessage(R.string.app_update_name_change);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NewCheckUpdateTask updateTask = new NewCheckUpdateTask(mActivity, 1, 1, true);
                    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            NewCheckUpdateTask updateTask = new NewCheckUpdateTask(mActivity, 1, 1, true);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A stored switch value of 1 means on; any other value, e.g. 0, leaves the box unchecked.
     */
    private void updateAutocleanWhenLockUI(CheckBoxPreference preference) {
        if (null != preference) {
            boolean autoClean = SettingUtils.getIntSetting(getActivity(),
                    SpeedUpIntent.LOCK_SWITCH, SpeedUpIntent.LOCK_SWITCH_DEFAULT) == 1;
            preference.setChecked(autoClean);
            // The checkbox comes from the stored lock-clean switch and the summary from the
            // stored delay.
            setLockCleanSummary(preference);
        }
    }

    /**
     * Skipped on preset CT builds; elsewhere the summary becomes sw_update_summary followed by
     * this package's version name, and a failed lookup is only logged, leaving the summary
     * unchanged.
     */
    private void setUpgradeSummary(Preference preference) {
        if(!XmlParseUtils.isPresetCTVersion()) {
            try {
                String version = null;
                PackageInfo pi = mActivity.getPackageManager().getPackageInfo("com.talletia.heartyservice", 0);
                version = pi.versionName;
                // Strip the "ZTE_..._versionName|V" prefix and anything after the next '_'
                if (StringUtils.hasText(version))
                {
                    if (version.startsWith("ZTE_"))
                    {
                        // E.g. a name whose prefix ends in "_versionName|V" and is followed by
                        // "2.1.3_release" becomes "2.1.3_release" after the marker, then "2.1.3"
                        // after the cut at the first '_'.
                        String str = "_versionName|V";
                        version = version.substring(version.indexOf(str) + str.length());
                        int lastIndex = version.indexOf('_');
                        if (lastIndex != -1)
                        {
                            version = version.substring(0, lastIndex);
                        }
                    }
                }
                String summary = getString(R.string.sw_update_summary) + version;
                preference.setSummary(summary);
            } catch (Exception e) {
                Log.e(TAG, "setUpgradeSummary e=" + e.getMessage());
            }
        }
    }

    /**
     * A password check is needed only when at least one package is locked and the RSA key pair
     * exists; otherwise, or if the password activity cannot be started, the exit dialog opens
     * directly.
     */
    private void exitHeartyServiceComplete() {
        List<String> lockpackagelist_cache = StandardInterfaceUtils.getAllLockedPackages();
        if (lockpackagelist_cache != null
                && lockpackagelist_cache.size() > 0
                && PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()) {

            Intent intent = new Intent(mActivity, PasswordSetting.class);
            try {
                startActivityForResult(intent, CHECK_APP_LOCK_PASSWORD);
            } catch (Exception e) {
                showAppExitDialog();
                e.printStackTrace();
            }
        } else {
            showAppExitDialog();
        }
    }

    /**
     * While any SpeedupWidgetProvider widget is placed, only a dialog with Cancel is shown and
     * exit does not go on; with none placed, the confirm dialog follows. AppWidgetManager is
     * obtained with the application context.
     */
    private void showAppExitDialog() {

        Context ctx = mActivity.getApplicationContext();
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(ctx);
        int[] speedupWidgetIds = mAppWidgetManager
                .getAppWidgetIds(new ComponentName(ctx, SpeedupWidgetProvider.class));
        if (speedupWidgetIds != null && speedupWidgetIds.length > 0) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.app_exit_title)
                    .setMessage(R.string.app_exit_widget_summary)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            showAppExitDialogReal();
        }
    }

    /**
     * Exit happens only from the OK button; Cancel just dismisses the dialog.
     */
    private void showAppExitDialogReal() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_exit_title)
                .setMessage(R.string.app_exit_warring_msg)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopHeartyService();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Finishing the host activity is the whole exit action.
     */
    private void stopHeartyService() {
        mActivity.finish();
    }
}
