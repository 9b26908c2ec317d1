/*
 * A fragment with no content view that shows a switch at the right of the host activity's action
 * bar and keeps it in step with the system setting hs_switch_mode. onCreate installs the switch
 * and onCreateView attaches the listener. onResume reads the setting, and each toggle writes 1 or
 * 0 back with no other effect.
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

import com.talletia.heartyservice.common.datatype.ZTESwitch;

public class SwitchModeSettings extends Fragment implements CompoundButton.OnCheckedChangeListener {

	private ZTESwitch mActionBarSwitch;
	private Activity mActivity;
	private View mView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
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
		mActionBarSwitch.setOnCheckedChangeListener(SwitchModeSettings.this);
		// Returning null means the fragment draws nothing; the action-bar switch is its whole
		// interface.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		int value = Settings.System.getInt(mActivity.getContentResolver(),
				"hs_switch_mode", 0);
		// A missing setting reads as 0, and any nonzero value counts as on, so although only 1 or
		// 0 are written here, other stored values still show as checked.
		mActionBarSwitch.setChecked(value == 0 ? false : true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Settings.System.putInt(mActivity.getContentResolver(),
				"hs_switch_mode", isChecked ? 1 : 0);
	}
}
