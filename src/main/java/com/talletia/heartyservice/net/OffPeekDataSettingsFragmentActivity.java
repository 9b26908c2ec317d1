/*
 * Hosts OffPeekDataSettingsFragment for the SIM index passed in the CURRENT_SIM intent extra,
 * defaulting to -1, under an action bar titled for off-peak data usage.
 */
package com.talletia.heartyservice.net;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class OffPeekDataSettingsFragmentActivity extends ZTEMiFavorFragmentActivity{
	private FragmentManager fragmentManager;
	protected ActionBar actionBar;
	private int mSimid = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_traffic_package_setting_layout);
		mSimid = getIntent().getIntExtra(OffPeekDataSettingsFragment.CURRENT_SIM, -1);
		initActionBar(getString(R.string.net_traffic_off_peek_data_usage), null);
		fragmentManager = getSupportFragmentManager();
		// The fragment replaces whatever is in fragment_container and is tagged general_settings.
		Fragment offPeekDataSettings = new OffPeekDataSettingsFragment(mSimid);
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.fragment_container, offPeekDataSettings,
				"general_settings");
		transaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initActionBar(String title, Drawable icon) {
		actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setIcon(icon);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		// The masked call changes only the home-as-up bit, so the title flag set by the line
		// before stays on.
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
	}
	
}
