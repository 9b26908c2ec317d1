/*
 * Lets the user turn automatic updating on or off with a switch in the action bar, and set how
 * many days apart updates run. onResume loads the stored option and the period, converting
 * milliseconds to whole days for the edit field. onPause parses the field back and, for a positive
 * value, stores it in milliseconds and reschedules timer 3. Switching on may first show a
 * confirmation dialog, and each path that leaves the option on enables the period controls and
 * calls checkTimer for timer 3.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class AutoUpdateSettings extends AbstractHeartyActivity implements CompoundButton.OnCheckedChangeListener {

	private P3Switch mActionBarSwitch;
	private EditText mEdit;
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private long period = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The switch is in its own layout, inflated without a parent, and placed at the right of
		// the action bar as a custom view.
		View customView = getLayoutInflater().inflate(R.layout.right_of_actionbar, null);
		mActionBarSwitch = (P3Switch) customView.findViewById(R.id.switchWidget);
		initActionBar(getString(R.string.auto_update_title), null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		setContentView(R.layout.period_setting_fragment);
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		boolean enable = HeartyServiceSettings.isOptionOn("hs_auto_update");
		mActionBarSwitch.setChecked(enable);
		// The listener is attached after setChecked, so restoring the stored state on the first
		// resume does not run onCheckedChanged or its dialog.
		mActionBarSwitch.setOnCheckedChangeListener(this);
		setEnable(enable);
		period = HeartyServiceApp.getPeriod("hs_auto_update_data");
		// The stored period is in milliseconds, and dividing by 86,400,000 gives whole days,
		// truncated, so 36 hours shows as 1.
		period = period / (1000 * 60 * 60 * 24);
		mEdit.setText(period + "");
	}

	@Override
	public void onPause() {
		super.onPause();
		// If the field is empty or not a number, the exception is ignored and period keeps the day
		// count loaded in onResume.
		try {
			period = Integer.parseInt(mEdit.getText().toString());
		} catch (Exception e) {
		}
		// Zero or less is not saved. Seven days becomes 7 * 86,400,000 = 604,800,000 ms; period is
		// a long, so the product is computed in long arithmetic.
		if (period > 0) {
			HeartyServiceApp.setPeriod(3, period * 24 * 60 * 60 * 1000);
			HeartyServiceApp.setSettingTimer(this, 3);
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		// The warning is shown only when switching on, when isCMVersion is true and when the
		// do-not-show box has not been ticked before. Otherwise the option is applied directly.
		if (isChecked && XmlParseUtils.isCMVersion() && !SettingUtils.getBooleanSetting(this, "autoupdate_dont_notice", false)) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = View.inflate(builder.getContext(), R.layout.check_alert_dialog, null);
			TextView message = (TextView) layout.findViewById(R.id.message1);
			message.setText(R.string.auto_update_alert_message);

			CheckBox cb = (CheckBox) layout.findViewById(R.id.item_check);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					SettingUtils.putBooleanSetting(AutoUpdateSettings.this, "autoupdate_dont_notice", isChecked);
				}

			});

			AlertDialog dialog = builder.setTitle(R.string.auto_update_title).setView(layout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					HeartyServiceSettings.setOption("hs_auto_update", true);
					setEnable(true);
					HeartyServiceApp.checkTimer(AutoUpdateSettings.this, 3);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Unticking the switch calls onCheckedChanged again with false, which takes
					// the else branch, stores the option as off and disables the controls.
					buttonView.setChecked(false);
					dialog.dismiss();
				}

			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog, for example with Back, reverts the switch in the same
					// way.
					buttonView.setChecked(false);
				}
			}).create();

			// keep the dialog open when touching outside of it
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			DialogActivity.setCustomAlertDialogStyle(dialog);
		} else {
			HeartyServiceSettings.setOption("hs_auto_update", isChecked);
			setEnable(isChecked);
			if (isChecked) {
				HeartyServiceApp.checkTimer(this, 3);
			}
		}

	}

	private void initView() {
		mTextView1 = (TextView) findViewById(R.id.textseg1);
		mTextView2 = (TextView) findViewById(R.id.textseg2);
		mTextView3 = (TextView) findViewById(R.id.textseg3);
		mTextView3.setText(R.string.period_setting_auto_update);
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void setEnable(boolean enable) {
		mTextView1.setEnabled(enable);
		mTextView2.setEnabled(enable);
		mTextView3.setEnabled(enable);
		mEdit.setEnabled(enable);
	}

}
