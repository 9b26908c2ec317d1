/*
 * Handles four broadcast actions for do-not-disturb and mode switching, and hands the work to a
 * SwitchTools built at construction. Night start and end are gated by two process-wide flags in
 * HeartyServiceApp, one for the toast and one for applying the mode, so repeated broadcasts act
 * once per window.
 */
package com.talletia.heartyservice.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class BatteryReceiver extends BroadcastReceiver {
    private static final String tag = "BatteryReceiver";
    private SwitchTools mSwitchTools;
    private SharedPreferences sp;

    /**
     * With no no-argument constructor, only code can instantiate this receiver.
     */
    public BatteryReceiver(Context context) {
        mSwitchTools = new SwitchTools(context);
        sp = context.getSharedPreferences("powermanager",
                Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(tag, "onReceive");
        String action = intent.getAction();
        Log.w(tag, "action = " + action);
        // Read on every broadcast, so a change to the stored switch takes effect without
        // rebuilding the receiver.
        boolean doNotDisturbSwitch = sp.getBoolean("do_not_disturb_switch",
                SwitchTools.DEF_DoNotDisturbSwitch);
        // The timer is re-armed only while the stored switch is on; otherwise the broadcast is
        // ignored.
        if (action.equals("talletia.com.cn.powermanager.DoNotDisturb")) {
            if (true == doNotDisturbSwitch) {
                mSwitchTools.OpenTimerOfDoNotDisturb(true);
            }
        } else if (action.equals("com.talletia.powermanager.atnightdonotdisturb.from")) {
            if (!HeartyServiceApp.isDonotDisturbStartToastShow()) {
                HeartyServiceApp.setDonotDisturbStartToastShow(true);

                Toast.makeText(context, R.string.do_not_disturb_start,
                        Toast.LENGTH_SHORT).show();
            }
            // Applies the chosen intercept mode once; later start broadcasts find the flag set and
            // skip it.
            if (!HeartyServiceApp.isDonotDisturbStart()) {
                HeartyServiceApp.setDonotDisturbStart(true);
                mSwitchTools.executeChooseInterceptMode();
            }
        } else if (action.equals("com.talletia.powermanager.atnightdonotdisturb.to")) {
            if (true == HeartyServiceApp.isDonotDisturbStartToastShow()) {
                HeartyServiceApp.setDonotDisturbStartToastShow(false);

                Toast.makeText(context, R.string.do_not_disturb_stop,
                        Toast.LENGTH_SHORT).show();
            }
            // Restores the current mode only if a start was applied, so an end without a start
            // does nothing.
            if (true == HeartyServiceApp.isDonotDisturbStart()) {
                HeartyServiceApp.setDonotDisturbStart(false);
                mSwitchTools.executeCurrentInterceptMode();
            }
        } else if (action.equals("zte.com.powermanager.SWITCH_MODE")) {
            // A missing switch_id arrives as -1, and switchingMode decides what that means.
            mSwitchTools.switchingMode(intent.getIntExtra("switch_id", -1));
        }
    }

}
