/*
 * Hosts the ignore-data-usage screen. It sets up the action bar with a title and up navigation,
 * then adds an IgnoreDataUsageFragment to the fragment container and passes the launching intent's
 * extras as the fragment's arguments.
 */
package com.talletia.heartyservice.net;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class IgnoreDataUsageActivity extends ZTEMiFavorFragmentActivity {
	Fragment fragment;
	private static final String TAG = "IgnoreDataUsageActivity";
	protected ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_traffic_stats_of_day);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setTitle(R.string.net_traffic_ignore_data_usage_title);
		Intent intent = getIntent();
		// The fragment reads CURRENT_SIM from these extras. With extras but no such key it uses
		// -1, and with no extras at all it keeps -2.
		Bundle args = intent.getExtras();
		if (findViewById(R.id.fragment_container) != null) {
			// After a restore the fragment manager brings back the earlier fragment, so adding
			// another here would stack a second copy.
			if (savedInstanceState != null)
				return;
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				fragment = Fragment.instantiate(this,IgnoreDataUsageFragment.class.getCanonicalName(), args);  
				ft.add(R.id.fragment_container, fragment); 
				ft.commit();
			} catch (Exception ex) {
				Log.i(TAG, "onCreate failed:" + ex.getMessage());
				finish();
			}
		}	 
	} 
}
