/*
 * Hosts one NetSettingsFragment in the fragment_container view and passes it the launching
 * intent's extras as its arguments. On a first start it also reads the chosen SIM index from those
 * extras. After recreation it adds nothing, because the fragment manager restores the fragment
 * itself. If building or committing the fragment throws, the activity logs the message and closes.
 */
package com.talletia.heartyservice.net;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class NetTrafficSettingActivity extends ZTEMiFavorFragmentActivity {
    public static final String ARGS = "args";
    private static final String TAG = "NetTrafficSettingActivity";
    public static final String CURRENT_SIM = "current_sim";
    public static final String NET_SETTING_DISPLAY_TYPE = "net_setting_display_type";
    private Fragment fragment;
    /**
     * Stays -1 when the intent has no extras or no CURRENT_SIM entry.
     */
    private int mCard = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_traffic_package_setting_layout);
        initActionBar(getString(R.string.net_traffic_set), null);

        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                // Adding here on a restored state would stack a second fragment on the one the
                // fragment manager brings back.
                return;
            }
            Intent intent = getIntent();
            Bundle args = intent.getExtras();
            if (args != null) {
                mCard = args.getInt(CURRENT_SIM, -1);
            }
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The whole extras bundle, which may be null, becomes the fragment's arguments, so
                // CURRENT_SIM and any other extras reach it unchanged.
                fragment = Fragment.instantiate(this,
                        NetSettingsFragment.class.getCanonicalName(), args);
                ft.add(R.id.fragment_container, fragment);
                ft.commit();
            } catch (Exception e) {
                Log.i(TAG, "onCreate failed:" + e.getMessage());
                // Without a fragment the screen would be empty, so the activity closes instead.
                finish();
                return;
            }
        }
    }
}
