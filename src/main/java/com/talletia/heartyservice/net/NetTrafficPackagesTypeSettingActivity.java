/*
 * Shows NetSettingsPackagesTypeFragment in the container, passing the launching intent's extras to
 * it unchanged as arguments. When the extras ask for display type 2, the action bar title is
 * prefixed with the SIM it concerns. The fragment is added only on first creation, since after
 * recreation the fragment manager restores the one it already holds.
 */
package com.talletia.heartyservice.net;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

/**
 * Hosts NetSettingsPackagesTypeFragment (package type, limits and closing day of one SIM) and
 * passes the intent extras through unchanged as the fragment's arguments.
 */
public class NetTrafficPackagesTypeSettingActivity extends ZTEMiFavorFragmentActivity {
	private static final String TAG = "NetTrafficPackagesTypeSettingActivity";

	private Fragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_traffic_setting_layout);
		initActionBar(getString(R.string.traffic_set), null);
		// Nothing is added if the layout lacks the container, or if the fragment is being restored
		// from saved state.
		if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			if (args != null && args.getInt(NetTrafficPackagesSettingActivity.NET_SETTING_DISPLAY_TYPE, 0) == 2) {
				// Only CURRENT_SIM 0 selects the first SIM's title; any other value, including a
				// missing extra (-1), selects the second.
				if (args.getInt(NetTrafficPackagesSettingActivity.CURRENT_SIM, -1) == 0) {
					initActionBar(getString(R.string.sim0_title) + getString(R.string.traffic_set), null);
				} else {
					initActionBar(getString(R.string.sim1_title) + getString(R.string.traffic_set), null);
				}
			}
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragment = Fragment.instantiate(this, NetSettingsPackagesTypeFragment.class.getCanonicalName(), args);
				fragmentTransaction.add(R.id.fragment_container, fragment);
				// Allows the commit even after state has been saved, at the cost of losing it on
				// restore, instead of throwing.
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {
				Log.i(TAG, "onCreate failed:" + e.getMessage());
				// If creating or committing the fragment throws, the activity closes instead of
				// showing an empty screen.
				finish();
			}
		}
	}
}
