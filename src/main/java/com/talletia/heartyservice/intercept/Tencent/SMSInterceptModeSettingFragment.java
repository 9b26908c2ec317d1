/*
 * Settings screen for one SIM's SMS interception modes, where each mode is one bit of an integer
 * read and written through ConfigDao: 1 smart, 2 blacklist, 4 stranger, 0x10 keyword, 0x20 number
 * segment. onCreate inflates the preference XML and setupPreferences copies the stored bits onto
 * the checkboxes and registers this fragment as change and click listener. Checkbox changes go
 * through updateSMSInterceptModeFlags and are then reported by trackEvent. Turning on stranger
 * mode is held back until the warning dialog is confirmed, and the dialog code detaches and
 * reattaches the change listener around its own checkbox updates.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class SMSInterceptModeSettingFragment extends CustomPreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final String TAG = "SMSInterceptModeSettingFragment";
    //判断模式
    CheckBoxPreference mIntelliMode;
    //黑名单模式
    CheckBoxPreference mBlackListMode;
    //陌生人模式
    CheckBoxPreference mStrangerMode;
    //关键字模式
    CheckBoxPreference mKeyWordMode;
    //号码段模式
    CheckBoxPreference mPhoneNumberSegMode;

    /**
     * SIM slot passed to every ConfigDao call; an instance built with the no-arg constructor,
     * which the framework also uses when it recreates a fragment, keeps -1 because the value is
     * not saved in the arguments or state.
     */
    private int mSimid = -1;

    public SMSInterceptModeSettingFragment(){
        super();
    }

    public SMSInterceptModeSettingFragment(int simid) {
        mSimid = simid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        addPreferencesFromResource(R.xml.sms_intercept_mode_settings);
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // Only the left and right padding of the list are replaced with the dimension; the
        // existing top and bottom padding are kept.
        int marginLR = getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(v != null) {
            View list = v.findViewById(android.R.id.list);
            if(list != null) {
                list.setPadding(marginLR, list.getPaddingTop(), marginLR, list.getPaddingBottom());
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    private void setupPreferences(){
        Log.i(TAG, "setupPreferences");
        // Flags are read once, so each box shows the stored state at creation; for example flags
        // 0x13 checks smart, blacklist and keyword and leaves stranger and number segment
        // unchecked.
        int flags = ConfigDao.getSMSInterceptModeFlags(mSimid);
        Log.i(TAG, "flags="+flags);
        Log.i(TAG, "(flags & InterceptUtils.INTELLI_MODE)="+(flags & 1));
        mIntelliMode = (CheckBoxPreference)findPreference(getString(R.string.key_setting_standard_mod));
        if (mIntelliMode != null) {
            Boolean isChecked = (flags&1) != 0 ? true : false;
            mIntelliMode.setChecked(isChecked);
            mIntelliMode.setOnPreferenceChangeListener(this);
            mIntelliMode.setOnPreferenceClickListener(this);
            // The box is removed from the screen after its listeners are attached, and
            // onPreferenceChange and onPreferenceClick check the same condition again before they
            // touch bit 1.
            if (XmlParseUtils.notNeedSMSSmartIntercept()) {
                getPreferenceScreen().removePreference(mIntelliMode);
            }
        }

        mBlackListMode = (CheckBoxPreference)findPreference(getString(R.string.key_setting_Intercept_BlackNumber));
        if (mBlackListMode != null) {
            Boolean isChecked = (flags&2) != 0 ? true : false;
            mBlackListMode.setChecked(isChecked);
            mBlackListMode.setOnPreferenceChangeListener(this);
            mBlackListMode.setOnPreferenceClickListener(this);
        }

        mStrangerMode = (CheckBoxPreference)findPreference(getString(R.string.key_setting_Intercept_Stranger));
        if (mStrangerMode != null) {
            Boolean isChecked = (flags&4) != 0 ? true : false;
            mStrangerMode.setChecked(isChecked);
            mStrangerMode.setOnPreferenceChangeListener(this);
            mStrangerMode.setOnPreferenceClickListener(this);
        }

        mKeyWordMode = (CheckBoxPreference)findPreference(getString(R.string.key_setting_Intercept_KeyWord));
        if (mKeyWordMode != null) {
            Boolean isChecked = (flags&0x10) != 0 ? true : false;
            mKeyWordMode.setChecked(isChecked);
            mKeyWordMode.setOnPreferenceChangeListener(this);
            mKeyWordMode.setOnPreferenceClickListener(this);
        }

        mPhoneNumberSegMode = (CheckBoxPreference)findPreference(getString(R.string.key_setting_Intercept_NumSeg));
        if (mPhoneNumberSegMode != null) {
            Boolean isChecked = (flags&0x20) != 0 ? true : false;
            mPhoneNumberSegMode.setChecked(isChecked);
            mPhoneNumberSegMode.setOnPreferenceChangeListener(this);
            mPhoneNumberSegMode.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Rereads the stored flags instead of using the checkbox states, so the event reports what was
     * actually written; each bit becomes the string "true" or "false", and the SIM entry is "SIM"
     * plus the raw id, e.g. "SIM-1" for the default.
     */
    private void trackEvent() {
        int flags = ConfigDao.getSMSInterceptModeFlags(mSimid);
        Map<String, String> map = new HashMap<>();
        Boolean isChecked = (flags&1) != 0 ? true : false;
        map.put("auto_mode", "" + isChecked);
        isChecked = (flags&2) != 0 ? true : false;
        map.put("blacklist", "" + isChecked);
        isChecked = (flags&4) != 0 ? true : false;
        map.put("unknown", "" + isChecked);
        isChecked = (flags&0x10) != 0 ? true : false;
        map.put("key_word", "" + isChecked);
        isChecked = (flags&0x20) != 0 ? true : false;
        map.put("number_section", "" + isChecked);
        map.put("sim", "SIM" + mSimid);
        ZteTrackManager.getInstance().sendEvent("SE_msg_block", map);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if(key != null) {
            Log.e(TAG, "onPreferenceChange___" + key +"___"+ newValue);
            if(key.equals(getString(R.string.key_setting_standard_mod))) {
                // With smart interception disabled the change is accepted but neither stored nor
                // tracked.
                if (XmlParseUtils.notNeedSMSSmartIntercept()) {
                    return true;
                }
                updateSMSInterceptModeFlags(1, (Boolean)newValue);
            } else if(key.equals(getString(R.string.key_setting_Intercept_BlackNumber))) {
                updateSMSInterceptModeFlags(2, (Boolean)newValue);
            } else if(key.equals(getString(R.string.key_setting_Intercept_Stranger))) {
                // Enabling stranger mode shows the box checked but stores nothing yet; the bit is
                // written and tracked only from the dialog's OK button, and this early return also
                // skips trackEvent below.
                if((Boolean)newValue) {
                    showStrangerInterceptWarningDialog();
                    return true;
                } else {
                    updateSMSInterceptModeFlags(4, (Boolean)newValue);
                }
            } else if(key.equals(getString(R.string.key_setting_Intercept_KeyWord))) {
                updateSMSInterceptModeFlags(16, (Boolean)newValue);
            } else if(key.equals(getString(R.string.key_setting_Intercept_NumSeg))) {
                updateSMSInterceptModeFlags(32, (Boolean)newValue);
            }
            // Reached for every key except the two early returns above, including keys that match
            // no branch.
            trackEvent();
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        boolean result = false;
        if(key != null) {
            Log.e(TAG, "onPreferenceClick___" + key);
            // A row click on these boxes has already toggled them and reached onPreferenceChange,
            // which stores the flag; toggling here again would undo it.
            if (preference == mIntelliMode || preference == mBlackListMode || preference == mStrangerMode) {
                return false;
            }
            // For the remaining toggle branches the new state is the stored bit inverted, not the
            // box state, so box and storage end up equal after the call.
            int flags = ConfigDao.getSMSInterceptModeFlags(mSimid);
            if(key.equals(getString(R.string.key_setting_standard_mod))) {
                if (XmlParseUtils.notNeedSMSSmartIntercept()) {
                    return true;
                }
                Boolean isChecked = (flags&1) != 0 ? true : false;
                mIntelliMode.setChecked(!isChecked);
                updateSMSInterceptModeFlags(1, !isChecked);
            } else if(key.equals(getString(R.string.key_setting_Intercept_BlackNumber))) {
                Boolean isChecked = (flags&2) != 0 ? true : false;
                mBlackListMode.setChecked(!isChecked);
                updateSMSInterceptModeFlags(2, !isChecked);
            } else if(key.equals(getString(R.string.key_setting_Intercept_Stranger))) {
                Boolean isChecked = (flags&4) != 0 ? true : false;
                // The change listener is removed so the setChecked call below does not go back
                // into onPreferenceChange; the dialog's dismiss listener puts it back.
                mStrangerMode.setOnPreferenceChangeListener(null);
                mStrangerMode.setChecked(!isChecked);
                if(!isChecked) {
                    showStrangerInterceptWarningDialog();
                } else {
                    updateSMSInterceptModeFlags(4, !isChecked);
                }
            }else if(key.equals(getString(R.string.key_setting_Intercept_KeyWord))) {
                // Keyword and number-segment rows store their bit through onPreferenceChange and
                // also open an editor screen for the same SIM; the extra key "simdi" must match
                // what the target activities read.
                Intent intent = new Intent();
                intent.setClass(getActivity(), KeyWordInterceptActivity.class);
                intent.putExtra("simdi", mSimid);
                startActivity(intent);
            }
            else if(key.equals(getString(R.string.key_setting_Intercept_NumSeg))) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NumSegInterceptActivity.class);
                intent.putExtra("simdi", mSimid);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        }
        return result;
    }

    /**
     * Writes the bit for the current SIM, and when the settings are not kept per card on a
     * multi-SIM device, also mirrors it to SIM id 1; for example with mSimid 0 on a dual-SIM phone
     * both slots 0 and 1 get the change.
     */
    private void updateSMSInterceptModeFlags(int flag, boolean enable){
        ConfigDao.updateSMSInterceptModeFlags(mSimid, flag, enable);
        if (!ConfigDao.getInterceptSetingIsMitiCard() && SimManager.getInstance().isMultiSim()) {
            ConfigDao.updateSMSInterceptModeFlags(1, flag, enable);
        }
    }

    /**
     * Confirm step for stranger mode: OK stores bit 4 and tracks the event; Cancel or back only
     * reverts the checkbox when the stored bit is still clear, so a mode that was already on stays
     * checked.
     */
    private void showStrangerInterceptWarningDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.intercept_stranger_mode_warning_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The bit is read from storage because the checkbox already shows checked
                        // while the dialog is open.
                        int flags = ConfigDao.getSMSInterceptModeFlags(mSimid);
                        Boolean isChecked = (flags&4) != 0 ? true : false;
                        Log.i(TAG, "onDismiss____isChecked="+isChecked);
                        if (!isChecked) {
                            // Detaching first makes the unchecking silent, so it neither writes
                            // bit 4 nor sends a tracking event.
                            mStrangerMode.setOnPreferenceChangeListener(null);
                            mStrangerMode.setChecked(false);
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // trackEvent runs after the write so the reported stranger value
                                // is true.
                                updateSMSInterceptModeFlags(4, true);
                                trackEvent();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same revert as the cancel listener, for the Cancel button.
                                int flags = ConfigDao.getSMSInterceptModeFlags(mSimid);
                                Boolean isChecked = (flags&4) != 0 ? true : false;
                                Log.i(TAG, "onDismiss____isChecked="+isChecked);
                                if (!isChecked) {
                                    mStrangerMode.setOnPreferenceChangeListener(null);
                                    mStrangerMode.setChecked(false);
                                }
                            }
                        }).show();
        // Set after show() and run on every dismissal, whichever button closed the dialog, so the
        // change listener detached by the revert paths or by onPreferenceClick is always restored.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mStrangerMode.setOnPreferenceChangeListener(SMSInterceptModeSettingFragment.this);
            }
        });
    }
}
