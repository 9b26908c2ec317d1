/*
 * Runs one of two flows, chosen by the launching intent's action. For the setup action it checks
 * whether the privacy database has an RSA key pair; if not, it asks the user to initialise
 * protection and forwards to the setup screen, and if so it just closes. Any other action launches
 * an unlock screen for a result. onActivityResult turns that result into a true or false
 * notification on PrivacyModel's getSkyEyeObserver before finishing.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.mifavor.widget.AlertDialog;

public class SkyEyeActivity extends Activity{

    private static final String TAG = "PrivacyCommTag";
    /**
     * Used as the request code for the unlock screen; the next constant is sent as that screen's
     * "type" extra and is not a request code.
     */
    private static final int REQ_4_EYE_VERIFY = 201505;
    private static final int REQ_4_EYE_VERIFY_TYPE = 201506;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_SKYEYE".equals(getIntent().getAction())) {
            if (!PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()) {
                // zone_type picks the feature named in the message: "lock_for_application" uses
                // the app lock string, and any other value, including a missing extra, keeps
                // privacy protect.
                String zoneType = getIntent().getStringExtra("zone_type");
                int resId = R.string.privacy_protect;
                int contentResId = R.string.init_privacy_message;
                String message = getString(contentResId, getString(resId));
                if ("lock_for_application".equals(zoneType)) {
                    resId = R.string.app_lock;
                    message = getString(contentResId, getString(resId));
                }
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                        .setMessage(message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichBtn) {
                                Intent intent = new Intent("com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_OUTTER");
                                // The same zone check is passed on as the app_lock boolean extra.
                                intent.putExtra("app_lock", "lock_for_application".equals(zoneType));
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
                // Dismissal by cancel, back or OK all finish the activity, so it never stays open
                // with no dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else {
            Intent intent = new Intent("com.talletia.skyeye.unlock.screen");
            intent.putExtra("type", REQ_4_EYE_VERIFY_TYPE);
            LogUtil.i(TAG, "lock_type=" + getIntent().getIntExtra("type",2));
            // The incoming "type" extra, or 2 when it is absent, is passed on as lock_type.
            intent.putExtra("lock_type", getIntent().getIntExtra("type",2));

            startActivityForResult(intent, REQ_4_EYE_VERIFY);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The observer is marked changed before any branch, so every notifyObservers call below
        // sees a changed state.
        PrivacyModel.getInstance().getSkyEyeObserver().setChanged();
        // Only a matching request whose data has eye_verify_result equal to 1 reports true. A
        // missing extra reads as 0, and null data or another request code report false; resultCode
        // is never consulted.
        if (REQ_4_EYE_VERIFY == requestCode) {
            if (data != null) {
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
        // Finishes on every path once observers have been told.
        finish();
    }

}
