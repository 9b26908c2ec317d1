/*
 * Settings screen for the SMS intercept rule, which hosts SMSInterceptModeSettingFragment in the
 * general_settings container. The SIM id taken from the launching intent is passed to the
 * fragment's constructor. The action bar shows the title with an up arrow that acts as Back.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class SMSInterceptModeSettingActivity extends ZTEMiFavorFragmentActivity {
    protected ActionBar actionBar;

    private FragmentManager fragmentManager;

    /**
     * Stays -1 when the launching intent carries no SIM id extra.
     */
    private int mSimid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_settings);
        initActionBar(getString(R.string.zte_activity_intercept_sms_rule),
                null);
        // Read under the key "simdi"; launchers must use that exact key or the fragment receives
        // -1.
        mSimid = getIntent().getIntExtra("simdi", -1);

        fragmentManager = getSupportFragmentManager();
        Fragment paramFragment = new SMSInterceptModeSettingFragment(mSimid);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so recreating the activity leaves only one fragment instance in
        // the container.
        transaction.replace(R.id.general_settings, paramFragment, "general_settings");
        transaction.commit();
    }

    @Override
    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        // The first call replaces all display options with title-only; the second sets only the
        // home-as-up bit through the mask, leaving title plus up arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean hasItemSelected = false;
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the Back key.
            case android.R.id.home:
                onBackPressed();
                hasItemSelected = true;
                break;
            default:
                hasItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return hasItemSelected;
    }
}
