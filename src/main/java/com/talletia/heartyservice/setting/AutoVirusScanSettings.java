/*
 * Shows an action-bar switch and a numeric day field for the automatic virus scan, backed by the
 * option "hs_virus_scan" and the stored period "hs_virus_scan_data". onResume fills the switch and
 * the field from storage, and setEnable greys out the text and the field to match the switch.
 * onPause saves a positive typed interval as milliseconds to timer slot 1 and reschedules that
 * timer. Turning the switch on stores the option and calls checkTimer for slot 1.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.ZTESwitch;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class AutoVirusScanSettings extends AbstractHeartyActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Holds days while the screen is shown and is converted to milliseconds only when it is handed
	 * to setPeriod.
	 */
	private long period = 0;
	private ZTESwitch mActionBarSwitch;
	private TextView mTextView1;
	private TextView mTextView2;
	private EditText mEdit;
	private TextView mTextView3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActionBarSwitch = new ZTESwitch(this);

		initActionBar(getString(R.string.auto_virus_scan_title), null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setCustomView(this.mActionBarSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

		setContentView(R.layout.period_setting_fragment);
		// The views and the switch listener must exist before onResume calls setEnable on them.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean enable = HeartyServiceSettings.isOptionOn("hs_virus_scan");
		mActionBarSwitch.setChecked(enable);
		setEnable(enable);
		this.period = HeartyServiceApp.getPeriod("hs_virus_scan_data");
		// stored in milliseconds, shown in days
		this.period = period / 86400000L;
		// The division truncates, so a stored 172800000 ms shows as 2, while anything under one
		// day shows as 0.
		mEdit.setText("" + period);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// A parse failure leaves period at the value read in onResume, so clearing the field
			// saves the previous interval again.
			this.period = Integer.parseInt(mEdit.getText().toString());
		} catch (Exception e) {
			// do nothing
		}

		if (period > 0) {
			// Because period is long, the product stays in long; 7 days gives 604800000 ms.
			HeartyServiceApp.setPeriod(1, period * 24 * 3600 * 1000);
			HeartyServiceApp.setSettingTimer(this, 1);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		HeartyServiceSettings.setOption("hs_virus_scan", isChecked);
		setEnable(isChecked);
		if (isChecked) {
			HeartyServiceApp.checkTimer(this, 1);
		}
	}

	private void initView() {
		mActionBarSwitch.setOnCheckedChangeListener(this);
		mTextView1 = (TextView) findViewById(R.id.textseg1);
		mTextView2 = (TextView) findViewById(R.id.textseg2);
		mTextView3 = (TextView) findViewById(R.id.textseg3);
		mTextView3.setText(R.string.period_setting_virus_scan);
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void setEnable(boolean isEnable) {
		mTextView1.setEnabled(isEnable);
		mTextView2.setEnabled(isEnable);
		mTextView3.setEnabled(isEnable);

		mEdit.setEnabled(isEnable);
	}
}
