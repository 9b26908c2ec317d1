/*
 * Runs an external eye-verification screen for app lock, turns its answer into a boolean for the
 * sky-eye observer held by PrivacyModel, then finishes. The type from the starting intent,
 * defaulting to 2, is forwarded as lock_type.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

public class SkyEye4AppLockActivity extends Activity{

    private static final String TAG = "SkyEyeActivity";
    private static final int REQ_4_EYE_VERIFY = 201505;
    private static final int REQ_4_EYE_VERIFY_TYPE = 201506;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("com.talletia.skyeye.unlock.screen");
        intent.putExtra("type", REQ_4_EYE_VERIFY_TYPE);
        LogUtil.i(TAG, "lock_type=" + getIntent().getIntExtra("type",2));
        intent.putExtra("lock_type", getIntent().getIntExtra("type",2));

        // onActivityResult matches this request code; the type extra sent above is a separate
        // constant.
        startActivityForResult(intent, REQ_4_EYE_VERIFY);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marked changed before any branch runs, ahead of the single notifyObservers call that
        // each path makes.
        PrivacyModel.getInstance().getSkyEyeObserver().setChanged();
        if (REQ_4_EYE_VERIFY == requestCode) {
            if (data != null) {
                // Only a value of 1 counts as success; a missing extra defaults to 0 and counts as
                // failure, as do a null result intent and any other request code.
                int rtn = data.getIntExtra("eye_verify_result", 0);
                if (rtn == 1) {
                    Log.d(TAG, "sky eye unlock success!");
                    PrivacyModel.getInstance().getSkyEyeObserver().notifyObservers(true);
                } else {
                    Log.d(TAG, "sky eye unlock failure!");
                    PrivacyModel.getInstance().getSkyEyeObserver().notifyObservers(false);
                }
            }
            else {
                PrivacyModel.getInstance().getSkyEyeObserver().notifyObservers(false);
                Log.d(TAG, "sky eye unlock other method!");
            }
        } else {
            Log.d(TAG, "sky eye unlock failure! other result");
            PrivacyModel.getInstance().getSkyEyeObserver().notifyObservers(false);
        }
        finish();
    }

}
