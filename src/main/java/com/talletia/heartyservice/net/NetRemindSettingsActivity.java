/*
 * Screen titled with the data_warn string that hosts NetRemindSettingsFragment in
 * fragment_container. The launching intent's extras are passed on as the fragment's arguments.
 */
package com.talletia.heartyservice.net;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class NetRemindSettingsActivity extends ZTEMiFavorFragmentActivity {
    private static final String TAG = "NetRemindSettingsActivity";
    /**
     * Set only on a fresh start; after a restore it stays null even though the fragment is back on
     * screen.
     */
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_traffic_setting_layout);
        initActionBar(getString(R.string.data_warn), null);

        // Add the fragment only on a fresh start, passing the intent's extras;
        // when restored, the fragment manager brings it back itself.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                Bundle args = intent.getExtras();
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    fragment = Fragment.instantiate(this,
                            NetRemindSettingsFragment.class.getCanonicalName(), args);
                    ft.add(R.id.fragment_container, fragment);
                    // Allows the commit even if the state has already been saved, at the cost of
                    // possibly losing the transaction.
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    // If the fragment cannot be instantiated or added, the activity closes instead
                    // of showing an empty container.
                    Log.i(TAG, "onCreate failed:" + e.getMessage());
                    finish();
                }
            }
        }
    }
}
