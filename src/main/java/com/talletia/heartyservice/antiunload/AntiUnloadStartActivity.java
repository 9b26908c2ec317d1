package com.talletia.heartyservice.antiunload;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.talletia.heartyservice.privacy.PasswordSetting;

/**
 * Entry point that forwards to the privacy login for anti-unload by action string, then finishes
 * so it does not stay in the back stack.
 */
public class AntiUnloadStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        startActivity(loginIntent(this));
        finish();
    }

    /**
     * The privacy login for anti-unload. After the right password it asks the system to activate
     * AntiUnloadAdminReceiver as device admin.
     */
    public static Intent loginIntent(Context context) {
        Intent addAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(
                DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(context, AntiUnloadAdminReceiver.class));
        return new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_ANTI_UNLOAD")
                .putExtra(PasswordSetting.TARGET_INTENT, addAdmin);
    }
}
