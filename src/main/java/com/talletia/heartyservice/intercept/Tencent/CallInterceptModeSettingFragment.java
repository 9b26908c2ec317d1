/*
 * Shows one SIM's call-blocking options as check boxes and keeps each box in step with one bit of
 * the stored flags from ConfigDao: 1 for the auto-intercept box, 2 for the blacklist box, 4 for
 * stranger, 8 for the unknown-call box and 0x20 for number segments. setupPreferences reads the
 * flags once to set the boxes and register this fragment as change and click listener. User
 * changes go through onPreferenceChange or onPreferenceClick into updateCallInterceptModeFlags,
 * which may also write a second SIM's flags. Turning stranger mode on hides the unknown-call,
 * number-segment and auto-intercept boxes and needs confirmation in a warning dialog; turning it
 * off shows them again.
 */
package com.talletia.heartyservice.intercept.Tencent;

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
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class CallInterceptModeSettingFragment extends CustomPreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "CallInterceptModeSettingFragment";

    CheckBoxPreference mStrangerMode;
    CheckBoxPreference mAnonymousMode;
    CheckBoxPreference mBlackListMode;
    CheckBoxPreference mIntelliMode;
    CheckBoxPreference mPhoneNumberSegMode;
    /**
     * SIM whose flags are read and written; stays -1 when the no-argument constructor is used, and
     * is passed to ConfigDao and to launched activities unchanged.
     */
    private int mSimid = -1;

    public CallInterceptModeSettingFragment() {
    }

    public CallInterceptModeSettingFragment(int simid) {
        mSimid = simid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        addPreferencesFromResource(R.xml.call_intercept_mode_settings);
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Only left and right padding of the list are replaced by the settings margin; the top and
        // bottom padding the list already has are kept.
        int padding = getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            View lv = view.findViewById(android.R.id.list);
            if (lv != null) {
                lv.setPadding(padding, lv.getPaddingTop(), padding, lv.getPaddingBottom());
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Only the auto-intercept box is re-read on each resume, so a change to bit 1 made while
        // another activity was in front shows here; the other boxes keep what setupPreferences or
        // this fragment's own handlers set.
        int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
        if (mIntelliMode != null) {
            Boolean isChecked = ((flags & 1)) != 0;
            mIntelliMode.setChecked(isChecked);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    private void setupPreferences() {
        Log.i(TAG, "setupPreferences");
        // One read of the flags drives every box below, so all of them reflect the same stored
        // state, e.g. flags 0x06 checks the blacklist and stranger boxes and leaves the rest
        // unchecked.
        int flags = ConfigDao.getCallInterceptModeFlags(mSimid);

        mIntelliMode = (CheckBoxPreference) findPreference(getString(R.string.key_auto_intercept_call));
        if (mIntelliMode != null) {
            Boolean isChecked = ((flags & 1)) != 0;
            mIntelliMode.setChecked(isChecked);
            mIntelliMode.setOnPreferenceChangeListener(this);
            mIntelliMode.setOnPreferenceClickListener(this);
        }

        // When mark blocking is not supported the auto-intercept box is taken off the screen, but
        // the field still holds it so later code can refer to it.
        if (!InterceptUtils.getInstance().supportMarkBlock()) {
            getPreferenceScreen().removePreference(mIntelliMode);
        }

        mBlackListMode = (CheckBoxPreference) findPreference(getString(R.string.key_setting_Intercept_BlackNumber));
        if (mBlackListMode != null) {
            Boolean isChecked = ((flags & 2)) != 0;
            mBlackListMode.setChecked(isChecked);
            mBlackListMode.setOnPreferenceChangeListener(this);
            mBlackListMode.setOnPreferenceClickListener(this);
        }

        mStrangerMode = (CheckBoxPreference) findPreference(getString(R.string.key_setting_Intercept_Stranger));
        if (mStrangerMode != null) {
            Boolean isChecked = ((flags & 4)) != 0;
            mStrangerMode.setChecked(isChecked);
            mStrangerMode.setOnPreferenceChangeListener(this);
            mStrangerMode.setOnPreferenceClickListener(this);
        }

        mAnonymousMode = (CheckBoxPreference) findPreference(getString(R.string.key_setting_Intercept_UnknownCall));
        if (mAnonymousMode != null) {
            Boolean isChecked = ((flags & 8)) != 0;
            mAnonymousMode.setChecked(isChecked);
            mAnonymousMode.setOnPreferenceChangeListener(this);
            mAnonymousMode.setOnPreferenceClickListener(this);
        }

        mPhoneNumberSegMode = (CheckBoxPreference) findPreference(getString(R.string.key_setting_Intercept_NumSeg));
        if (mPhoneNumberSegMode != null) {
            // Bit 0x20 (32) is the number-segment bit; bit 16 is not read anywhere in this class.
            Boolean isChecked = 0 != ((flags & 0x20));
            mPhoneNumberSegMode.setChecked(isChecked);
            mPhoneNumberSegMode.setOnPreferenceChangeListener(this);
            mPhoneNumberSegMode.setOnPreferenceClickListener(this);
        }

        // 如果是拦截陌生人的情况下 隐藏
        if ((flags & 4) != 0) {
            getPreferenceScreen().removePreference(mAnonymousMode);
            getPreferenceScreen().removePreference(mPhoneNumberSegMode);
            getPreferenceScreen().removePreference(mIntelliMode);
        }
    }

    /**
     * Reports the stored flags rather than the box states, read fresh after the write that
     * triggered it; e.g. flags 0x26 gives blacklist, unknown and number_section "true" and the
     * others "false", and sim becomes "SIM" plus the id, so "SIM-1" for the default id.
     */
    private void trackEvent() {
        int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
        Map<String, String> eventMap = new HashMap<String, String>();
        Boolean isChecked = ((flags & 2)) != 0;
        eventMap.put("blacklist", "" + isChecked);
        isChecked = 0 != (flags & 4);
        eventMap.put("unknown", "" + isChecked);
        isChecked = 0 != (flags & 1);
        eventMap.put("labeled_unkown", "" + isChecked);
        isChecked = 0 != (flags & 8);
        eventMap.put("not_shown", "" + isChecked);
        isChecked = 0 != (flags & 0x20);
        eventMap.put("number_section", "" + isChecked);
        eventMap.put("sim", "SIM" + mSimid);
        ZteTrackManager.getInstance().sendEvent("SE_call_block", eventMap);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key != null) {
            Log.i(TAG, "onPreferenceChange___" + key + "___" + newValue);
            if (key.equals(getString(R.string.key_auto_intercept_call))) {
                // newValue is the box's proposed state; casting it to Boolean assumes every
                // listened preference is a check box, which holds for the five boxes registered in
                // setupPreferences.
                updateCallInterceptModeFlags(1,
                        (boolean) (Boolean) newValue);
            } else if (key.equals(getString(R.string.key_setting_Intercept_BlackNumber))) {
                updateCallInterceptModeFlags(2,
                        (boolean) (Boolean) newValue);
            } else if (key.equals(getString(R.string.key_setting_Intercept_Stranger))) {
                // Turning stranger mode on writes nothing here; only the dialog's OK button sets
                // bit 4 and sends the event.
                if ((boolean) (Boolean) newValue) {
                    showStrangerInterceptWarningDialog();
                    return true;
                } else {
                    // Turning stranger mode off clears bit 4 and puts the three hidden boxes back,
                    // adding auto-intercept only when mark blocking is supported, matching how
                    // setupPreferences decides whether to show it.
                    updateCallInterceptModeFlags(4,
                            (boolean) (Boolean) newValue);
                    getPreferenceScreen().addPreference(mAnonymousMode);
                    getPreferenceScreen().addPreference(mPhoneNumberSegMode);
                    if (InterceptUtils.getInstance().supportMarkBlock()) {
                        getPreferenceScreen().addPreference(mIntelliMode);
                    }
                }
            } else if (key.equals(getString(R.string.key_setting_Intercept_UnknownCall))) {
                updateCallInterceptModeFlags(
                        8,
                        (boolean) (Boolean) newValue);
            } else if (key.equals(getString(R.string.key_setting_Intercept_NumSeg))) {
                updateCallInterceptModeFlags(
                        32,
                        (boolean) (Boolean) newValue);
            }
            // Sent for every keyed change except stranger-on, which is sent by the dialog's OK.
            trackEvent();
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            Log.i(TAG, "onPreferenceClick___" + key);
            // A row click on these boxes has already toggled them and reached onPreferenceChange,
            // which stores the flag; toggling here again would undo it.
            if (preference == mBlackListMode || preference == mStrangerMode || preference == mAnonymousMode) {
                return false;
            }
            // Flags are read before any write in this method, so isChecked in each branch is the
            // state before this click.
            int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
            if (key.equals(getString(R.string.key_auto_intercept_call))) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CallMarkInterceptModeSettingActivity.class);
                // The SIM id goes under the extra key "simdi" exactly as spelled, so the receiving
                // activity must read that same key.
                intent.putExtra("simdi", mSimid);
                startActivity(intent);
            } else if (key.equals(getString(R.string.key_setting_Intercept_BlackNumber))) {
                Boolean isChecked = ((flags & 2)) != 0;
                mBlackListMode.setChecked(!isChecked);
                onPreferenceChange(preference, !isChecked);
            } else if (key.equals(getString(R.string.key_setting_Intercept_Stranger))) {
                Boolean isChecked = ((flags & 4)) != 0;
                // The change listener is detached before the box is set so that this programmatic
                // setChecked is not handled as a user change; the dialog's dismiss listener
                // attaches it again.
                mStrangerMode.setOnPreferenceChangeListener(null);
                mStrangerMode.setChecked(!isChecked);
                // Clicking while bit 4 is clear asks for confirmation instead of writing; clicking
                // while it is set clears the bit at once and restores the hidden boxes as in
                // onPreferenceChange.
                if (false == isChecked) {
                    showStrangerInterceptWarningDialog();
                } else {
                    updateCallInterceptModeFlags(4,
                            false);
                    getPreferenceScreen().addPreference(mAnonymousMode);
                    getPreferenceScreen().addPreference(mPhoneNumberSegMode);
                    if (InterceptUtils.getInstance().supportMarkBlock()) {
                        getPreferenceScreen().addPreference(mIntelliMode);
                    }
                }
            } else if (key.equals(getString(R.string.key_setting_Intercept_UnknownCall))) {
                // The unknown-call toggle stores bit 8 directly and does not call trackEvent,
                // unlike the change path.
                Boolean isChecked = ((flags & 8)) != 0;
                mAnonymousMode.setChecked(!isChecked);
                updateCallInterceptModeFlags(
                        8, !isChecked);
            } else if (key.equals(getString(R.string.key_setting_Intercept_NumSeg))) {
                Intent intent = new Intent();
                // The number-segment row opens NumSegInterceptActivity with type 1 and the same
                // "simdi" extra; the bit itself is only written through onPreferenceChange.
                intent.setClass(getActivity(), NumSegInterceptActivity.class);
                intent.putExtra("simdi", mSimid);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }
        return false;
    }

    /**
     * flags is a single bit mask and newValue sets or clears it through ConfigDao for mSimid
     * first.
     */
    private void updateCallInterceptModeFlags(int flags, boolean newValue) {
        ConfigDao.updateCallInterceptModeFlags(mSimid, flags, newValue);
        // When getInterceptSetingIsMitiCard() is false and the device has more than one SIM, the
        // same bit is also written for SIM id 1; e.g. mSimid 0 with bit 8 set to true updates SIM
        // 0 and then SIM 1, and with mSimid 1 the same write happens twice.
        if (!ConfigDao.getInterceptSetingIsMitiCard() && SimManager.getInstance().isMultiSim()) {
            ConfigDao.updateCallInterceptModeFlags(1, flags, newValue);
        }
    }

    private void showStrangerInterceptWarningDialog() {
        // The dialog decides whether stranger mode is stored: OK writes bit 4, while Cancel and
        // the negative button leave the flags unchanged and uncheck the box if bit 4 is still
        // clear.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.intercept_stranger_mode_warning_message)
                .setOnCancelListener(arg0 -> {
                    // Reading the stored flags here, rather than the box, tells whether stranger
                    // mode was really saved; the box was already checked by the click or change
                    // that opened the dialog.
                    int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
                    Boolean isChecked = ((flags & 4)) != 0;
                    if (false == isChecked) {
                        mStrangerMode.setOnPreferenceChangeListener(null);
                        mStrangerMode.setChecked(false);
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok),
                        (dialog2, which) -> {
                            // Writing bit 4 before trackEvent makes the event report stranger mode
                            // as on, and the three boxes are hidden just as setupPreferences hides
                            // them when bit 4 is set at start.
                            updateCallInterceptModeFlags(
                                    4, true);
                            trackEvent();
                            getPreferenceScreen().removePreference(mAnonymousMode);
                            getPreferenceScreen().removePreference(mPhoneNumberSegMode);
                            getPreferenceScreen().removePreference(mIntelliMode);
                        }
                )
                .setNegativeButton(getResources().getString(R.string.cancel),
                        (dialog12, which) -> {
                            // Same rollback as the cancel listener, so pressing the negative
                            // button and dismissing by back leave the same state.
                            int flags = ConfigDao.getCallInterceptModeFlags(mSimid);
                            Boolean isChecked = ((flags & 4)) != 0;
                            if (false == isChecked) {
                                mStrangerMode.setOnPreferenceChangeListener(null);
                                mStrangerMode.setChecked(false);
                            }
                        }
                ).show();
        // Set after show() and run whichever way the dialog closes, so the change listener is
        // attached again after any of the three exits.
        dialog.setOnDismissListener(dialog1 -> mStrangerMode.setOnPreferenceChangeListener(this));
    }
}
