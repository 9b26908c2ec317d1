/*
 * Base for privacy-space screens. It blocks screenshots and closes itself when no private key
 * exists or when an exit broadcast arrives. On resume it opens PasswordSetting when the facade
 * asks for login. The exit receiver is registered in onCreate, with a permission the sender must
 * hold, and unregistered in onDestroy. Subclasses pick the extra SD and chip broadcasts by calling
 * the setters before this onCreate runs, since the filter is built there.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

public abstract class AbstractPrivacyActivity extends AbstractHeartyActivity implements View.OnClickListener {

    private boolean isResumed = false;

    private boolean needCheckKey = true;

    private boolean needCheckSD = false;

    private boolean needCheckChip = false;

    public void setNeedCheckKey(boolean checkKey) {
        needCheckKey = checkKey;
    }

    public void setNeedCheckSD(boolean checkSD) {
        needCheckSD = checkSD;
    }
    
    public void setNeedCheckChip(boolean checkChip) {
        needCheckChip = checkChip;
    }

    @Override
    public void onClick(View view) {
        handleClickEvent(view);
    }

    public void handleClickEvent(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish does not stop the rest of onCreate, so the receiver is still registered and is
        // later unregistered in onDestroy.
        if (needCheckKey && PrivacyFacade.getPrivateKey() == null) {
            finish();
        }

        // not allow to take screenshot for security
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        IntentFilter intentFilter = new IntentFilter("PRIVACY.EXIT_PRICACYSPACE_BROADCAST");
        if (needCheckSD) {
            intentFilter.addAction("PRIVACY.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST");
        }
        if (needCheckChip) {
            intentFilter.addAction("PRIVACY.EXIT_PRICACSPACEY_CHIP_ERROR_BROADCAST");
        }
        // Registered on the application object, so it stays live until onDestroy unregisters it.
        HeartyServiceApp.getDefault().registerReceiver(mExitPrivacySpaceBroadcastReceiver, intentFilter,
                "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HeartyServiceApp.getDefault().unregisterReceiver(mExitPrivacySpaceBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        // PasswordSetting opens on top, and this activity stays underneath.
        if (PrivacyFacade.isShowPrivacyLoginActivity()) {
            Intent intent = new Intent(AbstractPrivacyActivity.this, PasswordSetting.class);
            startActivity(intent);
        }
        super.onResume();
        isResumed = true;
    }

    /**
     * The general exit broadcast always finishes. The SD broadcast finishes only with needCheckSD
     * and shows a toast only while resumed. The chip broadcast finishes only with needCheckChip.
     * The flags are checked again on delivery because the setters can change them after
     * registration.
     */
    private BroadcastReceiver mExitPrivacySpaceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PRIVACY.EXIT_PRICACYSPACE_BROADCAST")) {
                finish();
            } else if (intent.getAction().equals("PRIVACY.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST")) {
                if (needCheckSD) {
                    if (isResumed) {
                        Toast.makeText(context, R.string.sd_error, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            } else if (intent.getAction().equals("PRIVACY.EXIT_PRICACSPACEY_CHIP_ERROR_BROADCAST")) {
                if (needCheckChip) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Calls the parent onResume directly, skipping the login redirect in onResume, and still marks
     * the screen resumed.
     */
    protected void superOnResume() {
        super.onResume();
        isResumed = true;
    }
}
