/*
 * Shows an action-bar switch and a seek bar that pick the automatic app-clearing interval in
 * hours, backed by the option "hs_clear_app" and the stored period "hs_clear_app_data". onResume
 * loads both values. While the seek bar moves, it keeps mPeriod and the label current. onPause
 * always writes mPeriod back as milliseconds to timer slot 2 and reschedules it. Switching on
 * saves the option and calls checkTimer for slot 2, and a separate row opens
 * ClearAppSettingsActivity.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class ClearAppSettings extends AbstractHeartyActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * These are the hour bounds: seek bar progress runs from 0 to MAX_PERIOD - MIN_PERIOD = 8,
	 * which maps to 2 to 10 hours.
	 */
	private static final int MIN_PERIOD = 2;
	private static final int MAX_PERIOD = 10;
	/**
	 * Holds the interval in hours and is converted to milliseconds only in onPause.
	 */
	private long mPeriod;
	private TextView mTextView;
	private SeekBar mSeekBar;
	private TextView mTextView2;
	private P3Switch mActionBarSwitch;
	private View clearSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The switch is taken from an inflated layout, and the whole inflated view becomes the
		// action bar's custom view.
		View v = getLayoutInflater().inflate(R.layout.right_of_actionbar, null);
		this.mActionBarSwitch = (P3Switch) v.findViewById(R.id.switchWidget);
		initActionBar(getString(R.string.clear_app_title), null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setCustomView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

		setContentView(R.layout.seekbar_setting_fragment);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean enable = HeartyServiceSettings.isOptionOn("hs_clear_app");
		mActionBarSwitch.setChecked(enable);

		mPeriod = HeartyServiceApp.getPeriod("hs_clear_app_data");
		// stored in milliseconds, shown in hours
		mPeriod = mPeriod / 3600000L;
		// Progress is offset by MIN_PERIOD, so a stored 5 hours (18000000 ms) sets progress 3.
		mSeekBar.setProgress((int) (mPeriod - MIN_PERIOD));
		setText(mPeriod);
		setEnable(enable);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This runs on every pause with whatever mPeriod holds; for example, 6 hours gives
		// 21600000 ms.
		HeartyServiceApp.setPeriod(2, mPeriod * 60 * 60 * 1000);
		HeartyServiceApp.setSettingTimer(this, 2);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		HeartyServiceSettings.setOption("hs_clear_app", isChecked);
		setEnable(isChecked);
		if (isChecked) {
			HeartyServiceApp.checkTimer(this, 2);
		}
	}

	private void initView() {
		mActionBarSwitch.setOnCheckedChangeListener(this);
		mTextView = (TextView) findViewById(R.id.textseg1);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mTextView2 = (TextView) findViewById(R.id.textseg2);
		clearSetting = findViewById(R.id.clear_setting);
		clearSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClearAppSettings.this, ClearAppSettingsActivity.class);
				startActivity(intent);
			}
		});

		mSeekBar.setOnSeekBarChangeListener(this);
		// Setting the max to 8 leaves the seek bar with 9 positions, one for each whole hour from
		// 2 to 10.
		mSeekBar.setMax(MAX_PERIOD - MIN_PERIOD);
	}

	private void setText(long period) {
		String info = this.getString(R.string.setting_auto_clear_text1);
		// A zero period shows the no_setting text instead of the formatted hour count.
		if (period == 0) {
			info += this.getString(R.string.no_setting);
		} else {
			info += this.getString(R.string.setting_auto_clear_text2, period);
		}
		mTextView.setText(info);
	}

	private void setEnable(boolean isEnable) {
		mTextView.setEnabled(isEnable);
		mSeekBar.setEnabled(isEnable);
		mTextView2.setEnabled(isEnable);
		clearSetting.setEnabled(isEnable);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Converts progress back to hours, so progress 4 gives mPeriod 6, which onPause later
		// saves.
		mPeriod = progress + MIN_PERIOD;
		setText(progress + MIN_PERIOD);
	}

	/**
	 * Touch start and stop need no work, since onProgressChanged already updates mPeriod and the
	 * label on each change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
