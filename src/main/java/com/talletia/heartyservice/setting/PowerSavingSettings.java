/*
 * A fragment with no content view whose only UI is a switch at the right of the host activity's
 * action bar, tied to the system setting hs_power_saving. onCreate builds and installs the switch,
 * and onCreateView attaches the listener. onResume loads the stored value, and each change writes
 * it back as 1 or 0 and shows a toast.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.talletia.heartyservice.common.datatype.ZTESwitch;

public class PowerSavingSettings extends Fragment implements CompoundButton.OnCheckedChangeListener {

	private View mView;
	private ZTESwitch mActionBarSwitch;
	private Activity mActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// The switch is built in onCreate, so it exists before onCreateView attaches the listener
		// to it.
		mActionBarSwitch = new ZTESwitch(mActivity);
		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setCustomView(mActionBarSwitch, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActionBarSwitch.setOnCheckedChangeListener(PowerSavingSettings.this);
		// Returning null leaves the fragment without a view of its own; everything it shows lives
		// in the action bar.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		int value = Settings.System.getInt(
				mActivity.getContentResolver(), "hs_power_saving", 0);
		// Any nonzero stored value counts as on; a missing setting falls back to 0, which is off.
		mActionBarSwitch.setChecked(value == 0 ? false : true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Toast.makeText(mActivity,
				"on Powersaving Changed: isChecked = " + isChecked,
				Toast.LENGTH_SHORT).show();
		Settings.System.putInt(mActivity.getContentResolver(),
				"hs_power_saving", isChecked ? 1 : 0);
	}
}
