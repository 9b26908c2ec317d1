/*
 * Reads and writes the pay and Wi-Fi security preferences, all kept in the pay_security
 * SharedPreferences file. The on/off switch is gated by privacy-manager feature 17: when that
 * feature is unsupported, the getter reports false and the setter stores nothing. The two checking
 * states are plain ints stored without that gate.
 */
package com.talletia.heartyservice.paysecurity;

import android.content.SharedPreferences;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;

public class PaySecuritySettingUtils {
    private static final String TAG = "PaySecuritySettingUtils";

    private static final String PAY_SECURITY = "pay_security";
    private static final String PAY_SECURITY_CHECK_ENABLE = "pay_security_check_enable";
    private static final String PAY_SECURITY_CHECKING_STATE = "pay_security_checking_state";
    private static final String WIFI_SECURITY_CHECKING_STATE = "wifi_security_checking_state";

    public static boolean isPaySecurityCheckEnable() {
        // Starts false so that an unsupported feature reads as off, whatever value is stored.
        boolean isPaySecurityCheckEnable = false;
        // 17: FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(17)) {
            Log.i(TAG, "FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK failed");
        } else {
            SharedPreferences payPref = SettingUtils.getSharedPreferences(PAY_SECURITY);
            // When the feature is supported but no value has been saved yet, the check counts as
            // enabled.
            isPaySecurityCheckEnable = SettingUtils.getBooleanSetting(payPref, PAY_SECURITY_CHECK_ENABLE, true);
        }
        return isPaySecurityCheckEnable;
    }

    public static void setPaySecurityCheckEnable(boolean enable) {
        // 17: FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(17)) {
            Log.i(TAG, "FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK failed");
        } else {
            SharedPreferences payPref = SettingUtils.getSharedPreferences(PAY_SECURITY);
            SettingUtils.putBooleanSetting(payPref, PAY_SECURITY_CHECK_ENABLE, enable);
            // The Wi-Fi check is notified only after the value has actually been stored; nothing
            // is sent when the feature is unsupported.
            WifiSecurityCheck.sendCheckWifiSecurityEnableCommand();
        }
    }

    /** The item chosen in the pay security setting dialog (R.array.pay_security_setting). */
    public static int getPaySecurityCheckingState() {
        // Returns 0, the first item, until a state has been saved.
        return SettingUtils.getIntSetting(SettingUtils.getSharedPreferences(PAY_SECURITY), PAY_SECURITY_CHECKING_STATE, 0);
    }

    public static void setPaySecurityCheckingState(int state) {
        // Stored under its own key, so it leaves the Wi-Fi state kept in the same file unchanged.
        SettingUtils.putIntSetting(SettingUtils.getSharedPreferences(PAY_SECURITY), PAY_SECURITY_CHECKING_STATE, state);
    }

    /** The item chosen in the Wi-Fi security setting dialog (R.array.pay_security_setting). */
    public static int getWifiSecurityCheckingState() {
        return SettingUtils.getIntSetting(SettingUtils.getSharedPreferences(PAY_SECURITY), WIFI_SECURITY_CHECKING_STATE, 0);
    }

    public static void setWifiSecurityCheckingState(int state) {
        SettingUtils.putIntSetting(SettingUtils.getSharedPreferences(PAY_SECURITY), WIFI_SECURITY_CHECKING_STATE, state);
    }
}
