/*
 * A base list screen for the privacy area that closes itself when no private key is present or
 * when an exit broadcast arrives. On resume it opens the password screen whenever the facade asks
 * for login. Subclasses set the two check flags. The receiver registered in onCreate is removed in
 * onDestroy, and mResumed tracks whether the screen is in the foreground so the SD error toast
 * appears only while it is visible.
 */
package com.talletia.heartyservice.privacy;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public abstract class AbstractPricacyForefatherListActivity extends ListActivity {
    private boolean needCheckKey = true;

    private boolean needCheckSD = false;

    private boolean mResumed = false;

    /**
     * Both setters take effect only if called before this class's onCreate runs, because the flags
     * are read only there.
     */
    public void setNeedCheckKey(boolean needCheckKey) {
        this.needCheckKey = needCheckKey;
    }

    public void setNeedCheckSD(boolean needCheckSD) {
        this.needCheckSD = needCheckSD;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (needCheckKey && PrivacyFacade.getPrivateKey() == null) {
            // finish() does not stop onCreate, so the receiver is still registered and the
            // unregister in onDestroy stays paired with it.
            finish();
        }

        IntentFilter filter = new IntentFilter(
                PrivacyHelper.EXIT_PRICACYSPACE_BROADCAST);
        if (needCheckSD) {
            filter.addAction(PrivacyHelper.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST);
        }
        registerReceiver(mExitPrivacySpaceBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mExitPrivacySpaceBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mExitPrivacySpaceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    PrivacyHelper.EXIT_PRICACYSPACE_BROADCAST)) {
                finish();
            } else if (intent
                    .getAction()
                    .equals(PrivacyHelper.EXIT_PRICACYIMAGEVIDEOFILE_BROADCAST)
                    && needCheckSD) {
                // The error toast shows only while the screen is in the foreground, but the screen
                // is finished either way.
                if (mResumed) {
                    Toast.makeText(context, R.string.sd_error,
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        }

    };

    @Override
    protected void onResume() {
        // This check runs on every resume, and the password screen opens on top without this
        // activity being finished.
        if (PrivacyFacade.isShowPrivacyLoginActivity()) {
            Intent intent = new Intent(AbstractPricacyForefatherListActivity.this,
                    PasswordSetting.class);
            startActivity(intent);
        }
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        // This flag is cleared while the screen is paused so that broadcasts arriving then finish
        // it without a toast.
        mResumed = false;
        super.onPause();
    }
}
