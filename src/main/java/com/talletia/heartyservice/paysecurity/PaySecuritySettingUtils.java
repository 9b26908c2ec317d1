package com.talletia.heartyservice.paysecurity;

import android.content.SharedPreferences;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;

public class PaySecuritySettingUtils {
    private static final String TAG = "PaySecuritySettingUtils";

    private static final String PAY_SECURITY = "pay_security";
    private static final String PAY_SECURITY_CHECK_ENABLE = "pay_security_check_enable";

    public static boolean isPaySecurityCheckEnable() {
        boolean isPaySecurityCheckEnable = false;
        // 17: FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK
        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(17)) {
            Log.i(TAG, "FEATURE_APP_CHANGE_NOTIC_FROM_FRAMEWORK failed");
        } else {
            SharedPreferences payPref = SettingUtils.getSharedPreferences(PAY_SECURITY);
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
            WifiSecurityCheck.sendCheckWifiSecurityEnableCommand();
        }
    }
}
