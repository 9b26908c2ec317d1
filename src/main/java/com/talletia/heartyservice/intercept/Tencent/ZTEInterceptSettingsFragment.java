/*
 * Provides the per-SIM blocking settings screen: a master blocking switch, the SMS and call rule
 * pages, a notification checkbox, and the white and black lists with their entry counts. Every
 * value is read from and written to ConfigDao or the contact DAO under mSimid. When ConfigDao
 * reports that the settings are not per-card, each write is also mirrored to SIM 1.
 * setupPreferences binds the rows once after the XML is inflated, updateUI re-reads the stored
 * state on every resume, and updateItemStatus enables the dependent rows only while blocking is
 * on. Turning blocking off goes through a confirmation dialog, while turning it on applies at
 * once.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment serves as both change and click listener for every row, dispatching on the
 * preference key.
 */
public class ZTEInterceptSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{

    private final static String TAG = "ZTEInterceptSettingsFragment";
    public static final String TYPE = "type";
    /**
     * SIMID is the intent extra key for the SIM id in every activity this fragment starts.
     * LISTTYPE, with one of the two int constants, tells ZTEBlackWhiteListActivity which list to
     * show.
     */
    public static final String SIMID = "simdi";
    public static final String LISTTYPE = "list_type";
    public static final int BACLKLISTTYPE = 0;
    public static final int WHILTLISTTYPE = 1;
    /**
     * Stays -1 when the no-argument constructor is used and no saved state exists; -1 is passed
     * unchanged to ConfigDao and the contact DAO.
     */
    private int mSimid = -1;
    CheckBoxPreference mBlockSwitch;
    Preference mInterceptSMSRule;
    Preference mInterceptCallRule;
    CheckBoxPreference mInterceptNotification;
    Preference mWhiteList;
    Preference mBlackList;

    /**
     * Used when the framework recreates the fragment; onCreate then recovers mSimid from saved
     * state.
     */
    public ZTEInterceptSettingsFragment(){

    }

    public ZTEInterceptSettingsFragment(int simid){
        mSimid = simid;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Restores the SIM id under the "simid" state key, which differs from the SIMID intent
        // extra key. Without this, a recreated fragment would fall back to -1.
        if(savedInstanceState!=null){
            mSimid = savedInstanceState.getInt("simid", -1);
        }
        Log.i(TAG, "mSimid="+mSimid);
    }


    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // setupPreferences must run after the XML is inflated, because findPreference only finds
        // rows that have been loaded.
        setPreferencesFromResource(R.xml.intercept_settings, s);
        setupPreferences();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState____mSimid="+mSimid);
        outState.putInt("simid",mSimid);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        updateUI();
    }



    public void updateUI(){
        // getResources needs an attached fragment, so an updateUI call made while detached does
        // nothing. A title reads as the list label followed by the count, for example "(3)" for
        // three entries.
        if(isAdded()) {
            int whitenum = DaoCreator.createContactDao().getWhiteListCount(mSimid);
            String titleWhite = getResources().getString(R.string.BAI_MING_DAN) + "(" + whitenum + ")";
            mWhiteList.setTitle(titleWhite);
            int blacknum = DaoCreator.createContactDao().getBlackListCount(mSimid);
            String titleBlack = getResources().getString(R.string.HEI_MING_DAN) + "(" + blacknum + ")";
            mBlackList.setTitle(titleBlack);
            Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
            // Re-applies the stored switch state to the dependent rows, since another screen may
            // have changed it while this one was paused.
            updateItemStatus(isChecked);

            isChecked = ConfigDao.getShowInNotify(mSimid);
            mInterceptNotification.setChecked(isChecked);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

    }

    private void setupPreferences() {
        Log.i(TAG, "setupPreferences");
        // Each row is looked up by its key string. A row missing from the XML is skipped here, so
        // it gets no listener and no initial value.
        mBlockSwitch = (CheckBoxPreference)findPreference(getString(R.string.key_blocked_setting));
        if(mBlockSwitch!=null) {
            Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
            mBlockSwitch.setChecked(isChecked);
            mBlockSwitch.setOnPreferenceChangeListener(this);
            mBlockSwitch.setOnPreferenceClickListener(this);
        }

        mInterceptSMSRule = findPreference(getString(R.string.key_intercept_sms_rule));
        if(mInterceptSMSRule!=null) {
            mInterceptSMSRule.setOnPreferenceClickListener(this);
        }
        mInterceptCallRule = findPreference(getString(R.string.key_intercept_call_rule));
        if(mInterceptCallRule!=null) {
            mInterceptCallRule.setOnPreferenceClickListener(this);
        }

        mInterceptNotification = (CheckBoxPreference)findPreference(getString(R.string.key_intercept_notification));
        if(mInterceptNotification!=null) {
            Boolean isChecked = ConfigDao.getShowInNotify(mSimid);
            mInterceptNotification.setChecked(isChecked);
            mInterceptNotification.setOnPreferenceChangeListener(this);
            mInterceptNotification.setOnPreferenceClickListener(this);
        }

        mWhiteList = findPreference(getString(R.string.key_white_list));
        if(mWhiteList!=null) {
            mWhiteList.setOnPreferenceClickListener(this);
        }
        mBlackList = findPreference(getString(R.string.key_black_list));
        if(mBlackList!=null) {
            mBlackList.setOnPreferenceClickListener(this);
        }
    }



    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if(key!=null) {
            Log.i(TAG, "onPreferenceChange___" + key+"___"+newValue);
            if(key.equals(getString(R.string.key_blocked_setting))){
                // The decision uses the stored flag, not newValue. When blocking is on, the user
                // must confirm in the dialog; when it is off, it is turned on at once. The change
                // listener is detached while the switch is updated and reattached afterwards. The
                // dialog answers later, so its cancel handler detaches it again.
                Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
                mBlockSwitch.setOnPreferenceChangeListener(null);
                if(isChecked)
                    showDisableSpamBlockerDlg();
                else
                    handleBlockSwitchClick();
                mBlockSwitch.setOnPreferenceChangeListener(this);
            }else if(key.equals(getString(R.string.key_intercept_notification))){
                // The flag is written for this SIM. When ConfigDao reports that the settings are
                // not per-card, it is also written for SIM 1; for example, mSimid 0 then updates
                // both SIM 0 and SIM 1.
                ConfigDao.setShowInNotify((Boolean)newValue, mSimid);
                if(ConfigDao.getInterceptSetingIsMitiCard()==false) {
                    ConfigDao.setShowInNotify((Boolean)newValue, 1);
                }
                trackEventForBlockNotify((Boolean)newValue);
            }
        }

        // Returning true accepts newValue. The block switch therefore shows unchecked while the
        // confirmation dialog is open, and Cancel or Back sets it back to checked.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if(key!=null) {
            Log.i(TAG, "onPreferenceClick___" + key);
            // A row click on these boxes has already toggled them and reached onPreferenceChange,
            // which stores the flag; toggling here again would undo it.
            if (preference == mBlockSwitch || preference == mInterceptNotification) {
                return false;
            }
            if(key.equals(getString(R.string.key_blocked_setting))) {
                Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
                mBlockSwitch.setChecked(!isChecked);
            }else if(key.equals(getString(R.string.key_intercept_notification))){
                Boolean isNotifyChecked = ConfigDao.getShowInNotify(mSimid);
                mInterceptNotification.setChecked(!isNotifyChecked);
                ConfigDao.setShowInNotify(!isNotifyChecked, mSimid);
                if(ConfigDao.getInterceptSetingIsMitiCard()==false) {
                    Boolean isChecked = ConfigDao.getShowInNotify(1);
                    ConfigDao.setShowInNotify(!isChecked, 1);
                }
                trackEventForBlockNotify(isNotifyChecked);
            }else if(key.equals(getString(R.string.key_intercept_sms_rule))){
                // Opens the SMS rule page only while blocking is on for this SIM, matching
                // updateItemStatus, which disables the row otherwise.
                Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
                if(isChecked) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), SMSInterceptModeSettingActivity.class);
                    i.putExtra(SIMID,mSimid);
                    startActivity(i);
                }
            }else if(key.equals(getString(R.string.key_intercept_call_rule))){
                Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
                if(isChecked) {
                    // Users for whom PortFunction.isTDomainUser is true get a toast instead of the
                    // call rule page.
                    if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                        Toast.makeText(getActivity(), R.string.safety_space_hint, Toast.LENGTH_LONG).show();

                    }else{
                        Intent i = new Intent();
                        i.setClass(getActivity(), CallInterceptModeSettingActivity.class);
                        i.putExtra(SIMID, mSimid);
                        startActivity(i);
                    }
                }
            }else if(key.equals(getString(R.string.key_white_list))){
                Intent i = new Intent();
                // Both list rows open the same activity; only the LISTTYPE value (1 here, 0 for
                // the black list) and the SIM id differ.
                i.putExtra(LISTTYPE, WHILTLISTTYPE);
                i.putExtra(SIMID, mSimid);
                i.setClass(getActivity(), ZTEBlackWhiteListActivity.class);
                startActivity(i);
            }else if(key.equals(getString(R.string.key_black_list))){
                Intent i = new Intent();
                i.putExtra(LISTTYPE, BACLKLISTTYPE);
                i.putExtra(SIMID, mSimid);
                i.setClass(getActivity(), ZTEBlackWhiteListActivity.class);
                startActivity(i);
            }
        }
        return false;
    }

    /**
     * Touching outside the dialog does not close it, so only the buttons or Back can. Turn off
     * runs handleBlockSwitchClick, which flips blocking from on to off. Cancel and Back restore
     * the checkmark. Dismissal, after any of these, reattaches the change listener.
     */
    private void showDisableSpamBlockerDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.disable_spam_blocker_dlg_title))
                .setMessage(getString(R.string.disable_spam_blocker_dlg_message))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    // Cancel and Back both land here. Detach again before restoring the checkmark,
                    // because onPreferenceChange reattached the listener as soon as the dialog was
                    // shown. onDismiss reattaches it after any answer.
                    mBlockSwitch.setOnPreferenceChangeListener(null);
                    mBlockSwitch.setChecked(true);
                })
                .setPositiveButton(getResources().getString(R.string.turn_off), (dialog, which) -> handleBlockSwitchClick()
                ).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBlockSwitch.setOnPreferenceChangeListener(ZTEInterceptSettingsFragment.this);
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        DialogActivity.setCustomWarningDialogStyle(alert);
    }

    /**
     * Inverts the stored flag and applies the new value to storage, the checkbox and the dependent
     * rows. For example, a stored true writes false for this SIM (and for SIM 1 when not
     * per-card), unchecks the box, disables the rule rows and passes the original true to
     * trackEventTimes.
     */
    private void handleBlockSwitchClick() {
        Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);

        updateBlockData(!isChecked);
        mBlockSwitch.setChecked(!isChecked);
        updateItemStatus(!isChecked);
        InterceptUtils.getInstance().trackEventStatus();
        InterceptUtils.getInstance().trackEventTimes(isChecked);
    }

    private void trackEventStatus() {
        Map<String, String> map = new HashMap<>();
        Boolean isChecked = ConfigDao.getInterceptOpen(mSimid);
        // "intercept" records the negation of the stored flag; the call mode flags are then
        // reported one bit per key.
        map.put("intercept", (! isChecked) + "");

        int callInterceptMode = ConfigDao.getCallInterceptModeFlags(mSimid);
        map.put("labeled_unknown", getCallMarkInterceptMode(callInterceptMode, 1));
        map.put("fraud", getCallMarkInterceptMode(callInterceptMode, 32));
        map.put("crank", getCallMarkInterceptMode(callInterceptMode, 2));
        map.put("ads", getCallMarkInterceptMode(callInterceptMode, 4));
        map.put("agency", getCallMarkInterceptMode(callInterceptMode, 8));
        map.put("fraud", getCallMarkInterceptMode(callInterceptMode, 1));
        map.put("sim", "SIM" + mSimid);

        ZteTrackManager.getInstance().sendEvent("SE_intercept_status", map);
    }

    private void trackEventTimes(Boolean originalStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("status", (! originalStatus) + "");
        // Reports "same" when the settings are shared across cards and "seperate" when they are
        // kept per card.
        bundle.putString("item_selected", (!ConfigDao.getInterceptSetingIsMitiCard() ? "same": "seperate"));
        bundle.putString("sim", "SIM" + mSimid);
        ZteTrackManager.getInstance().sendEvent("SE_block_setting", bundle);
    }

    private void trackEventForBlockNotify(Boolean status) {
        Map<String, String> map = new HashMap<>();
        map.put("status", status + "");
        ZteTrackManager.getInstance().sendEvent("SE_block_notification", map);
    }

    private String getCallMarkInterceptMode(int interceptMode, int itemCode) {
        // Tests a single bit of the mode flags; for example, flags 5 (1 | 4) give "true" for codes
        // 1 and 4 and "false" for 2, 8 and 32.
        return ((interceptMode & itemCode) != 0) + "";
    }

    private void updateBlockData(boolean checked) {
        ConfigDao.setInterceptOpen(checked, mSimid);
        // When the settings are shared across cards, SIM 1 is kept equal to the SIM being edited.
        if(!ConfigDao.getInterceptSetingIsMitiCard()) {
            ConfigDao.setInterceptOpen(checked, 1);
        }
    }

    private void updateItemStatus(boolean isChecked) {
        // The rule rows and the notification checkbox can be used only while blocking is on;
        // turning blocking off greys them out and ignores their clicks.
        mInterceptCallRule.setEnabled(isChecked);
        mInterceptCallRule.setSelectable(isChecked);
        mInterceptSMSRule.setEnabled(isChecked);
        mInterceptSMSRule.setSelectable(isChecked);
        mInterceptNotification.setSelectable(isChecked);
        mInterceptNotification.setEnabled(isChecked);
    }
}
