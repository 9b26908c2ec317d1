/*
 * Shows a settings screen by placing a HeartyServiceSoftwareSettingsFragment in the
 * general_settings container under an action bar whose home button acts as back. The layout must
 * be set before the fragment transaction, because the container id comes from that layout.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class SettingsFragmentActivity extends ZTEMiFavorFragmentActivity {
    private FragmentManager fragmentManager;
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.general_settings);

        initActionBar(getString(R.string.software_settings), null);
        fragmentManager = getSupportFragmentManager();
        Fragment softwareSettings = new HeartyServiceSoftwareSettingsFragment();

        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Replace swaps out any fragment already in the container and adds no back-stack entry, so
        // back closes the activity.
        trans.replace(R.id.general_settings, softwareSettings, "general_settings");
        trans.commit();
    }

    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The one-argument call resets every display flag to title only.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        // The masked call then turns on just home-as-up, leaving the title flag set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // The up arrow behaves exactly like the back key; other items go to the superclass.
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
}
