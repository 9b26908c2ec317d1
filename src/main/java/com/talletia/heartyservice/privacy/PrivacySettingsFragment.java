/*
 * Builds the privacy settings screen from an XML resource, removes entries that the device or the
 * stored state does not support, and keeps four checkboxes in step with the "privacy_settings"
 * SharedPreferences file. Checkbox changes go through onPreferenceChange, which writes the toggled
 * value and updates the box. Backup and restore clicks record an intent with
 * PrivacyFacade.setOutIntent and launch it in another app. A find-back click runs FindbackFileTask
 * off the main thread behind a cancelable progress dialog, then shows the returned count in an
 * alert.
 */
package com.talletia.heartyservice.privacy;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZteFeatureUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

/**
 * The fragment is its own change and click listener, so each callback dispatches on the preference
 * key.
 */
public class PrivacySettingsFragment extends CustomPreferenceFragment  implements
Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener {
    
    /**
     * These fields are assigned in initPrefs and read back in onPreferenceChange;
     * prefPrivacyDisguiseEnable stays unassigned when the foreign-version branch removes the
     * disguise entries.
     */
    private CheckBoxPreference prefPrivacyNotify;
    private CheckBoxPreference prefChipEncryEnable;
    private CheckBoxPreference prefPrivacyDisguiseEnable;
    private CheckBoxPreference prefBackupNotify;
    /**
     * Opened when the fragment instance is constructed, in mode 0 (private to the app); each key
     * written here is the same as its checkbox's key.
     */
    private SharedPreferences privacyPref = HeartyServiceApp.getDefault().getSharedPreferences("privacy_settings", 0);
    
    /**
     * Kept so the progress dialog's cancel listener can stop the running task; mProgressDialog is
     * set back to null once the task posts its result.
     */
    private FindbackFileTask findbackFileTask;
    private ProgressDialog mProgressDialog = null;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPrefs();
    }

    /**
     * Clearing the screen before inflating stops a repeat call from stacking a second copy of each
     * preference. The disguise rows are removed one by one first, and the whole disguise category
     * goes only when there is neither a stored entry name nor a disguise password.
     */
    private void initPrefs() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            preferenceScreen.removeAll();
        }
        addPreferencesFromResource(R.xml.privacy_settings_preferences);
        preferenceScreen = getPreferenceScreen();
        PreferenceCategory disguiseCategory = (PreferenceCategory)findPreference(getString(R.string.key_disguise_protect));
        // On foreign builds the three disguise rows are removed whatever is stored, and the enable
        // checkbox field is never looked up.
        if (XmlParseUtils.isForeignVersion()) {
            disguiseCategory.removePreferenceRecursively("privacy_disguise_enable");
            disguiseCategory.removePreferenceRecursively("privacy_disguise_password");
            disguiseCategory.removePreferenceRecursively("privacy_enter_name");
        }else {
            prefPrivacyDisguiseEnable = (CheckBoxPreference) findPreference("privacy_disguise_enable");
            prefPrivacyDisguiseEnable.setChecked(privacyPref.getBoolean("privacy_disguise_enable", false));
            prefPrivacyDisguiseEnable.setOnPreferenceChangeListener(this);
            prefPrivacyDisguiseEnable.setOnPreferenceClickListener(null);
        }
        // An empty or missing entry name hides the entry-name row; for example, a stored name with
        // no disguise password leaves that row in place but removes the enable and password rows.
        String enterName = privacyPref.getString("privacy_enter_name", "");
        if (!StringUtils.hasText(enterName)) {
            disguiseCategory.removePreferenceRecursively("privacy_enter_name");
        }
        if (!PrivacyFacade.hasDisguisePassword()) {
            disguiseCategory.removePreferenceRecursively("privacy_disguise_enable");
            disguiseCategory.removePreferenceRecursively("privacy_disguise_password");
        }
        // When both conditions hold, no disguise row applies, so the category itself is taken off
        // the screen.
        if (!StringUtils.hasText(enterName) && !PrivacyFacade.hasDisguisePassword()) {
            preferenceScreen.removePreference(findPreference(getString(R.string.key_disguise_protect)));
        }
        prefPrivacyNotify = (CheckBoxPreference) findPreference("privacy_notification_enable");
        // Notification defaults to on when the key has never been written; chip encryption below
        // defaults to off, and backup notification defaults to on.
        boolean privacyNotify = privacyPref.getBoolean("privacy_notification_enable",true);
        Log.d("PrivacyCommTag", "privacyNotify="+privacyNotify);
        prefPrivacyNotify.setChecked(privacyNotify);
        prefPrivacyNotify.setOnPreferenceChangeListener(this);
        prefPrivacyNotify.setOnPreferenceClickListener(null);
        
        prefChipEncryEnable = (CheckBoxPreference)findPreference("privacy_chip_encrypt_enable");
        boolean chipEnabled = privacyPref.getBoolean("privacy_chip_encrypt_enable", false);
        Log.d("PrivacyCommTag", "chipEnabled="+chipEnabled);
        prefChipEncryEnable.setChecked(chipEnabled);
        prefChipEncryEnable.setOnPreferenceChangeListener(this);
        prefChipEncryEnable.setOnPreferenceClickListener(null);
        // The chip checkbox is wired to its listeners before it may be removed, so its field is
        // non-null either way.
        if (!ZytChipManager.isSurportZyt())
        {
            preferenceScreen.removePreference(prefChipEncryEnable);
        }
        Preference prefBackup = findPreference("privacy_backup");
        Preference prefRestore = findPreference("privacy_restore");
        PreferenceGroup preferenceCategory = (PreferenceGroup)findPreference(getString(R.string.key_others_category));
        prefBackupNotify = (CheckBoxPreference) findPreference("privacy_backup_notification_enable");
        boolean backupNotify = privacyPref.getBoolean("privacy_backup_notification_enable", true);
        Log.d("PrivacyCommTag", "backupNotify="+backupNotify);
        prefBackupNotify.setChecked(backupNotify);
        prefBackupNotify.setOnPreferenceChangeListener(this);
        prefBackupNotify.setOnPreferenceClickListener(null);
        // The others category, holding backup, restore and backup notification, is removed on one
        // device feature flag or when backup is unsupported; backup and restore get this fragment
        // as their click listener only when the category stays.
        if(ZteFeatureUtil.isVertuPro()){
            preferenceScreen.removePreference(preferenceCategory);
        } else {
            if (PrivacyFacade.isPrivacyBackupSupport()) {
                prefBackup.setOnPreferenceClickListener(this);
                prefRestore.setOnPreferenceClickListener(this);
            } else {
                preferenceScreen.removePreference(preferenceCategory);
            }
        }
    }
    
    /**
     * The new state comes from inverting the checkbox's current state rather than from newValue;
     * it is stored with apply(), which writes asynchronously, and then set on the box. Returning
     * true lets the change stand, while the disguise branch returns false so the box keeps its
     * state while the password screen opens.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.d("PrivacyCommTag", "onPreferenceChange=");
        String key = preference.getKey();
        if ("privacy_notification_enable".equals(key)) {
            boolean privacyNotify = !prefPrivacyNotify.isChecked();
            privacyPref.edit().putBoolean("privacy_notification_enable",privacyNotify).apply();
            prefPrivacyNotify.setChecked(privacyNotify);
        }
        else if ("privacy_backup_notification_enable".equals(key)) {
            boolean backupNotify = !prefBackupNotify.isChecked();
            privacyPref.edit().putBoolean("privacy_backup_notification_enable",backupNotify).apply();
            prefBackupNotify.setChecked(backupNotify);
        }
        else if ("privacy_disguise_enable".equals(key)) {
            boolean originPrivacyDisguiseEnable = prefPrivacyDisguiseEnable.isChecked();
            // Turning disguise off is always allowed, but turning it on needs a disguise password:
            // an unchecked box with no password goes to the set-password action instead of
            // toggling.
            if (originPrivacyDisguiseEnable || PrivacyFacade.hasDisguisePassword()) {
                privacyPref.edit().putBoolean("privacy_disguise_enable",!prefPrivacyDisguiseEnable.isChecked()).apply();
                prefPrivacyDisguiseEnable.setChecked(!prefPrivacyDisguiseEnable.isChecked());
            } else {
                // No disguise password yet: ask the user to set one first
                Intent intent = new Intent("com.talletia.heartyservice.intent.action.ACTION_SET_DISGUISE_PASSWORD");
                StandardInterfaceUtils.startActivitySafe(getActivity(), intent);
                return false;
            }
        }
        else if ("privacy_chip_encrypt_enable".equals(key)) {
            boolean chipEncryEnable = !prefChipEncryEnable.isChecked();
            privacyPref.edit().putBoolean("privacy_chip_encrypt_enable",chipEncryEnable).apply();
            prefChipEncryEnable.setChecked(chipEncryEnable);
        }
        
        return true;
    }

    /**
     * Backup and restore return true as handled; every other key, find-back included, returns
     * false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        boolean handled = false;
        Log.d("PrivacyCommTag", "onPreferenceClick key="+key);
        if ("privacy_backup".equals(key)) {
            Intent intent = new Intent("com.talletia.backup.action.privacy");
            intent.setPackage("com.talletia.backup.mmi");
            // The intent is first aimed at one package and checked with resolveActivity, and only
            // a resolvable target gets the extra before launch. Otherwise a second intent with the
            // same action and extra targets another package and is launched with no resolve check.
            // Either intent is recorded through PrivacyFacade.setOutIntent before it starts.
            if (getActivity().getPackageManager().resolveActivity(intent, 
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                intent.putExtra("startType", "backupPrivacy");
                PrivacyFacade.setOutIntent(intent);
                StandardInterfaceUtils.startActivitySafe(getActivity(), intent);
            } else {
                Intent fallbackIntent = new Intent("com.talletia.backup.action.privacy");
                fallbackIntent.putExtra("startType", "backupPrivacy");
                fallbackIntent.setPackage("cuuca.sendfiles.Activity");
                PrivacyFacade.setOutIntent(fallbackIntent);
                StandardInterfaceUtils.startActivitySafe(getActivity(), fallbackIntent);
            }
            handled = true;
        } else if ("privacy_restore".equals(key)) {
            // Same resolve-then-fallback path as backup, differing only in the startType extra.
            Intent intent = new Intent("com.talletia.backup.action.privacy");
            intent.setPackage("com.talletia.backup.mmi");
            if (getActivity().getPackageManager().resolveActivity(intent, 
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                intent.putExtra("startType", "restorePrivacy");
                PrivacyFacade.setOutIntent(intent);
                StandardInterfaceUtils.startActivitySafe(getActivity(), intent);
            } else {
                Intent fallbackIntent = new Intent("com.talletia.backup.action.privacy");
                fallbackIntent.putExtra("startType", "restorePrivacy");
                fallbackIntent.setPackage("cuuca.sendfiles.Activity");
                PrivacyFacade.setOutIntent(fallbackIntent);
                StandardInterfaceUtils.startActivitySafe(getActivity(), fallbackIntent);
            }
            handled = true;
        } else if ("privacy_findback".equals(key)) {
            // Back can cancel the dialog but a touch outside cannot; cancelling calls
            // cancel(true), which may interrupt the worker thread.
            mProgressDialog = new HSProgressDialog(getActivity());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle(getString(R.string.privacy_findback));
            mProgressDialog.setMessage(getString(R.string.text_process_wait));
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface arg0) {
                    if (findbackFileTask != null){
                        findbackFileTask.cancel(true);
                    }
                }
            });
            // A new task is built on each click, since an AsyncTask instance can execute only
            // once; it starts before the dialog is shown.
            findbackFileTask = new FindbackFileTask();
            findbackFileTask.execute();
            mProgressDialog.show();
        }
        
        return handled;
    }
    
    /**
     * An inner, non-static class, so it can reach the fragment's dialog field and getActivity().
     */
    public class FindbackFileTask extends AsyncTask<Void, Void, Integer> {

        public FindbackFileTask() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A task cancelled before it began reports zero without scanning.
            if (isCancelled()) {
                return 0;
            }
            int findCount = PrivacyHelper.checkAndRecoveryOldFiles();
            return findCount;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // The fragment may be detached by the time the scan ends; with no activity the result
            // is dropped instead of building a dialog on a null context.
            if (getActivity() != null) {
                showFindBackDialog(result);
            }
        }

    }
    
    /**
     * residualDir is the count returned by PrivacyHelper.checkAndRecoveryOldFiles and is formatted
     * into the privacy_findback_result string; a count of 3, for example, becomes that string's
     * argument.
     */
    private void showFindBackDialog(int residualDir) {
        new AlertDialog.Builder(getActivity())
        .setTitle(R.string.privacy_findback)
        .setMessage(getString(R.string.privacy_findback_result,residualDir ))
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })    
        .show();
    }

    /**
     * Only delegates to the superclass; no request code is handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
