/*
 * Shows NetSettingsPackagesFragment inside fragment_container under a traffic settings title. It
 * reads a display type and a SIM index from the intent extras. Display type 2 prefixes the title
 * with a SIM name. The fragment is added only on first creation, and any exception while adding it
 * is logged and ends the activity.
 */
package com.talletia.heartyservice.net;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class NetTrafficPackagesSettingActivity extends ZTEMiFavorFragmentActivity {
	private static final String TAG = "NetTrafficPackagesSettingActivity";
	public static final String ARGS = "args";
	public static final String CURRENT_SIM = "current_sim";
	public static final String NET_SETTING_DISPLAY_TYPE = "net_setting_display_type";
 
	private Fragment fragment;
	public static  final String NEED_SHOW_AUTO_ADJUST_DIALOG = "need_show_auto_adjust_dialog";
	/**
	 * Defaults used when the intent has no extras: display type 0 and card -1.
	 */
	private int mDisplayType = 0;
	private int mCard = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_traffic_setting_layout);
		initActionBar(getString(R.string.traffic_set), null);
		// Nothing past the title is done unless the inflated layout contains fragment_container.
		if (findViewById(R.id.fragment_container)!=null) {
			Intent intent = getIntent();
			Bundle args = intent.getExtras();
			if (args != null) {
				mDisplayType = args.getInt(NET_SETTING_DISPLAY_TYPE, 0);
				mCard = args.getInt(CURRENT_SIM, -1);
			}
			if (mDisplayType == 2) {
				// Only card 0 gets the sim0 title; any other value, including the default -1, gets
				// the sim1 title.
				if (mCard == 0) {
					initActionBar(getString(R.string.sim0_title) + getString(R.string.traffic_set), null);
				} else {
					initActionBar(getString(R.string.sim1_title) + getString(R.string.traffic_set), null);
				}
			}
			// On recreation the fragment manager restores the fragment it already holds, so adding
			// again would put a second copy in the container.
			if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				// The intent extras, which may be null, become the fragment's arguments, so it
				// sees the same display type and SIM index.
				fragment = Fragment.instantiate(this, NetSettingsPackagesFragment.class.getCanonicalName(), args);
				fragmentTransaction.add(R.id.fragment_container, fragment);
				// Commits even if the activity's state was already saved, accepting that the
				// addition may be missing after a later restore.
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {
				Log.i(TAG, "onCreate failed:" + e.getMessage());
				finish();
			}
			}

		}
	}


}
