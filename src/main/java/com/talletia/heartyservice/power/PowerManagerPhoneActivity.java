/*
 * Hosts three fragments (battery info, usage statistics and mode settings) in one tab container
 * and shows only the one for the selected action-bar tab. onCreate starts BatteryService, may
 * force the first tab from the "select_tab" extra, then creates the fragments and the
 * ActionBarAdapter. onResume registers the activity as the adapter's listener and syncs
 * visibility, and onSelectedTabChanged repeats that sync on every tab change.
 */
package com.talletia.heartyservice.power;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class PowerManagerPhoneActivity extends Activity implements
		ActionBarAdapter.Listener {
	private ActionBar bar;
	private ActionBarAdapter mActionBarAdapter;
	private static final String tag = "PowerManagerPhoneActivity";
	private SharedPreferences.Editor editor;
	private BatteryInfoFragment mBatteryInfoFragment;
	private ModeSettingsFragment mModeSettingsFragment;
	private NewStaticsFragment mStaticsFragment;
	private Uri MODE_BASE_URI = Modes.ModeColumns.CONTENT_URI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent BatteryService = new Intent(this, BatteryService.class);
		startService(BatteryService);
		int position = getIntent().getIntExtra("select_tab", -1);
		// A "select_tab" value of 0–2 replaces any saved state with a bundle holding only that tab
		// index, so the adapter starts on it. Other values, including the -1 default, keep the
		// saved state.
		if(position < 3 && position >= 0){
			
			savedInstanceState = new Bundle();
			savedInstanceState.putInt("navBar.selectedTab", position);
		}
		createViewsAndFragments(savedInstanceState);

	}


	@Override
	protected void onResume() {
		super.onResume();
		mActionBarAdapter.setListener(this);
		updateFragmentsVisibility();
		// BatteryService is started again on every resume, not only in onCreate.
		Intent BatteryService = new Intent(this, BatteryService.class);
		startService(BatteryService);
		HeartyServiceApp.getDefault().check(11);

	}

	private void createViewsAndFragments(Bundle savedInstanceState) {
		// Set the content view.
		setContentView(R.layout.phone_power_activity);

		// Create the fragments and add them to the tab container.
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		// Check if fragment is already created.
		if (mBatteryInfoFragment == null) {

			Fragment fragment = fragmentManager.findFragmentByTag("BatteryInfoFragment");
			if (fragment != null) {
				transaction.remove(fragment);
			}

			fragment = fragmentManager.findFragmentByTag("StaticsFragment");
			if (fragment != null) {
				transaction.remove(fragment);
			}

			fragment = fragmentManager.findFragmentByTag("ModeSettingsFragment");
			if (fragment != null) {
				transaction.remove(fragment);
			}

			mBatteryInfoFragment = new BatteryInfoFragment();
			mStaticsFragment = new NewStaticsFragment();
			mModeSettingsFragment = new ModeSettingsFragment();

			transaction.add(R.id.tab_container, mBatteryInfoFragment,
					"BatteryInfoFragment");
			transaction.add(R.id.tab_container, mStaticsFragment,
					"StaticsFragment");
			transaction.add(R.id.tab_container, mModeSettingsFragment,
					"ModeSettingsFragment");
		}

		transaction.commitAllowingStateLoss();
		// The transaction runs immediately so all three fragments are attached before the action
		// bar is set up and visibility is updated in onResume.
		fragmentManager.executePendingTransactions();
		
		// Set up action bar for tabs.
		mActionBarAdapter = new ActionBarAdapter(getActionBar());
		mActionBarAdapter.initialize(savedInstanceState);
	}

	@Override
	public void onSelectedTabChanged() {
		updateFragmentsVisibility();
	}

	/**
	 * Each fragment gets a show or hide only when its state differs from what the current tab
	 * needs. The transaction can therefore stay empty, and it is committed only when it holds
	 * work.
	 */
	private void updateFragmentsVisibility() {
		final ActionBarAdapter.TabState tabIndex = mActionBarAdapter
				.getCurrentTab();
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (tabIndex) {
		case BATTERY_INFOMATION:
			showFragment(fragmentTransaction, mBatteryInfoFragment);
			hideFragment(fragmentTransaction, mStaticsFragment);
			hideFragment(fragmentTransaction, mModeSettingsFragment);
			break;
		case USAGE_STATICS:
			hideFragment(fragmentTransaction, mBatteryInfoFragment);
			showFragment(fragmentTransaction, mStaticsFragment);
			hideFragment(fragmentTransaction, mModeSettingsFragment);
			break;
		case MODE_SETTINGS:
			hideFragment(fragmentTransaction, mBatteryInfoFragment);
			hideFragment(fragmentTransaction, mStaticsFragment);
			showFragment(fragmentTransaction, mModeSettingsFragment);
			break;
		}

		if (!fragmentTransaction.isEmpty()) {
			Log.i(tag, "fragmentTransaction != null");
			fragmentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Shows a {@link Fragment} if it is hidden.
	 */
	protected static void showFragment(FragmentTransaction fragmentTransaction,
			Fragment fragment) {
		if (fragment == null) {
			return;
		}
		if (fragment.isHidden()) {
			fragmentTransaction.show(fragment);
		}
	}

	/**
	 * Hides a {@link Fragment} if it is not hidden.
	 */
	protected static void hideFragment(FragmentTransaction fragmentTransaction,
			Fragment fragment) {
		if (fragment == null) {
			return;
		}
		if (!fragment.isHidden()) {
			fragmentTransaction.hide(fragment);
		}
	}

}
