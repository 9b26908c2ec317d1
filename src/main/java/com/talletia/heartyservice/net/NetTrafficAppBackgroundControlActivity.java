/*
 * Sets the action bar title and up arrow, then adds the fragment by class name only on a fresh
 * start. After a restore the fragment manager recreates the fragment itself, so adding it again
 * would duplicate it. Any exception while building or committing the transaction is printed and
 * closes the screen.
 */
package com.talletia.heartyservice.net;

import android.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

/**
 * Hosts NetTrafficBackgroundControlTabFragment in the fragment container of the day-stats layout.
 */
public class NetTrafficAppBackgroundControlActivity extends
        ZTEMiFavorFragmentActivity {

    private static final String TAG = "NetTrafficAppBackgroundControlActivity";

    protected ActionBar actionBar;

    Fragment fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_traffic_stats_of_day);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true); // show title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(R.string.net_traffic_background_control);

        if (findViewById(R.id.fragment_container) != null) {
            // Skipped when restoring state, because the fragment manager has already re-added the
            // fragment.
            if (savedInstanceState == null) {
                try {
                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    fragment = Fragment.instantiate(this,
                            NetTrafficBackgroundControlTabFragment.class
                                    .getCanonicalName(), null);

                    ft.add(R.id.fragment_container, fragment);
                    ft.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }

    }

}
