/*
 * Handles taps on the traffic settings screen. Switch taps write their on/off state straight into
 * the shared NetTrafficSettingDatas. Other rows open a dialog that is prefilled from stored values
 * and filtered as the user types. On confirm, the dialog's text is parsed for the row that opened
 * it, scaled by 1024 when the GB unit is picked, stored, and echoed into that row's summary text
 * on the activity. Control runs from onClick to createAndShowDialog, which wires setTextPicker,
 * MyWatcher and the confirm and cancel listeners around one dialog, keyed by the tapped view id.
 */
package com.talletia.heartyservice.net;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.NewCommonDialog;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.datatype.ZTESwitch;
import com.talletia.heartyservice.common.datatype.ZTETextPicker;
import com.talletia.heartyservice.common.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NetSettingListener implements View.OnClickListener {

	private static final boolean DEBUG = false;

	private static final String TAG = "NetSettingListener";

	private NetSettingActivity mContext;

	private NetTrafficSettingDatas netSettingDatas;

	/**
	 * The settings object is fetched once from its singleton and shared by every dialog this
	 * listener opens.
	 */
	public NetSettingListener(NetSettingActivity context) {
		mContext = context;
		netSettingDatas = NetTrafficSettingDatas.getInstance(mContext);
	}

	@Override
	public void onClick(View view) {
		// The view id is passed on to the dialog so the confirm handler and MyWatcher know which
		// setting is being edited. Ids not listed here are ignored.
		int viewId = view.getId();
		switch (viewId) {
		case R.id.sim_info_setting: {
			SimInfoSettingActivity.startSelf(mContext, false);
		}
			break;
		case R.id.max_month_flow_setting: {
			createAndShowDialog(viewId, R.layout.net_month_flow_set_dlg);
		}
			break;
		case R.id.warnning_month_flow_setting: {
			createAndShowDialog(viewId, R.layout.net_month_warn_percent_dlg);
		}
			break;
		case R.id.calculate_day_setting:{
			createAndShowDialog(viewId, R.layout.net_calculate_day_setting_dlg);
		}
			break;
		case R.id.warnning_day_flow_setting: {
			createAndShowDialog(viewId, R.layout.net_day_flow_set_dlg);
		}
			break;
		case R.id.month_warn_switch_icon: {
			// The switch's checked state, read at click time, is stored as is, so the settings
			// always mirror what the switch shows.
			ZTESwitch monthWarnSwitchIcon = (ZTESwitch) mContext.findViewById(R.id.month_warn_switch_icon);
			if (monthWarnSwitchIcon.isChecked()) {
				netSettingDatas.setMonWarnOpen(true);
			} else {
				netSettingDatas.setMonWarnOpen(false);
			}
		}
			break;
		case R.id.day_warn_switch_icon: {
			ZTESwitch dayWarnSwitchIcon = (ZTESwitch) mContext.findViewById(R.id.day_warn_switch_icon);
			if (dayWarnSwitchIcon.isChecked()) {
				netSettingDatas.setDayWarnOpen(true);
			} else {
				netSettingDatas.setDayWarnOpen(false);
			}
		}
			break;
		case R.id.stats_adjustment:{
			createAndShowDialog(viewId, R.layout.net_stats_adjustment_dlg);		
		}
			break;
		}
	}

	private void createAndShowDialog(int viewId, int layoutId) {
		// A value of -1 means no prefill. The default branch and any stored negative value both
		// leave the field empty.
		double initInputValue = -1;
		NewCommonDialog dialog = new NewCommonDialog(mContext,
				R.style.new_dialog_style);
		dialog.setContentView(layoutId);
		NewDialog.setNewDialogWidth(mContext, dialog);
		TextView title;
		// Each case sets its own title and reads the value to show. Only the month limit, day
		// limit and adjustment dialogs get the MB/GB picker.
		switch (layoutId) {
		case R.layout.net_month_flow_set_dlg: {
			dialog.setContentView(R.layout.net_month_flow_set_dlg);
			NewDialog.setNewDialogWidth(mContext, dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			title.setText(mContext
					.getString(R.string.net_traffic_max_month_input));
			initInputValue = netSettingDatas.getMonthThreshold();
			setTextPicker(dialog);
		}
			break;
		case R.layout.net_month_warn_percent_dlg: {
			dialog.setContentView(R.layout.net_month_warn_percent_dlg);
			NewDialog.setNewDialogWidth(mContext, dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			title.setText(mContext.getString(R.string.net_traffic_month_warn_tip));
			initInputValue = netSettingDatas.getMonthFlowWarnPct();
		}
			break;
		case R.layout.net_calculate_day_setting_dlg:{
			dialog.setContentView(R.layout.net_calculate_day_setting_dlg);
			NewDialog.setNewDialogWidth(mContext, dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			title.setText(mContext.getString(R.string.calculate_day_setting_tip));
			initInputValue = netSettingDatas.getCalcDay();
		}
			break;
		case R.layout.net_day_flow_set_dlg: {
			dialog.setContentView(R.layout.net_day_flow_set_dlg);
			NewDialog.setNewDialogWidth(mContext, dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			title.setText(mContext.getString(R.string.net_traffic_day_warn_tip));
			initInputValue = netSettingDatas.getDayThreshold();
			setTextPicker(dialog);
		}
			break;		
		case R.layout.net_stats_adjustment_dlg:{
			dialog.setContentView(R.layout.net_stats_adjustment_dlg);
			NewDialog.setNewDialogWidth(mContext, dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			title.setText(mContext.getString(R.string.stats_adjustment_tip));
			NetTrafficUtils netUtils = NetTrafficUtils.getInstance(mContext.getApplicationContext());
			// The adjustment dialog starts from this month's measured usage, not from a previously
			// stored adjustment.
			initInputValue = netUtils.getTrafficMonthUsed();
			setTextPicker(dialog);
		}
			break;
		default:
			break;
		}
		EditText inputFlow = (EditText) dialog.findViewById(R.id.flow_edit_area);
		inputFlow.setFocusable(true);
		inputFlow.requestFocus();
		ZTETextPicker textPicker = (ZTETextPicker) dialog.findViewById(R.id.textPicker);
		if (inputFlow != null) {
			if (initInputValue >= 0) {
				if (textPicker != null) {
					// Whole gigabytes are shown in GB: a stored 2048 becomes "2" with the picker
					// set to 1, the position of GB in setTextPicker's list. A stored 1536 stays
					// "1536" in MB.
					if (initInputValue >= 1024 && initInputValue % 1024 == 0) {
						initInputValue /= 1024;
						textPicker.setValue(1);
					}
				}

				// US symbols force '.' as the decimal separator. The pattern drops trailing zeros
				// and keeps at most two decimals, so 100.0 shows as "100" and 12.5 as "12.5".
				DecimalFormat df =  new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
				inputFlow.setText(String.valueOf(df.format(initInputValue)));
				Editable ea = inputFlow.getText();
	            // This puts the cursor after the prefilled text so typing appends to it.
	            Selection.setSelection(ea, ea.length()); 
			}
			// The watcher is added after the prefill, so the prefilled text is not trimmed by its
			// rules.
			inputFlow.addTextChangedListener(new MyWatcher(inputFlow, viewId));
		}
		setConfirmBtnListener(dialog, viewId, inputFlow);
		setCancelBtnListener(dialog, viewId, inputFlow);
		dialog.show();
		// The keyboard is requested only after the dialog is showing, with focus already on the
		// field.
		AppUtils.showInputMethod(mContext, inputFlow);
	}

	/**
	 * The list order MB then GB is what the value 1 in createAndShowDialog relies on. Turning off
	 * wrapping keeps the two entries from cycling.
	 */
	private void setTextPicker(final Dialog dialog) {
		ZTETextPicker textPicker = (ZTETextPicker) dialog.findViewById(R.id.textPicker);
		List<String> values = new ArrayList<String>();
		values.add("MB");
		values.add("GB");
		textPicker.initDisplayValues(values);
		textPicker.setWrapSelectorWheel(false);
	}

	private void setCancelBtnListener(final Dialog dialog, int viewId,
			final EditText inputFlow) {
		Button cancelBtn = (Button) dialog.findViewById(R.id.month_flow_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides the keyboard and closes the dialog without storing anything.
				AppUtils.hideInputMethod(mContext, inputFlow);
				dialog.cancel();
			}
		});
	}

	private void setConfirmBtnListener(final Dialog dialog, final int viewId,
			final EditText inputFlow) {
		Button sureBtn = (Button) dialog.findViewById(R.id.month_flow_sure_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field stores -1 and shows the never-set text. Otherwise the number is
				// read in the picker's unit and stored in MB.
				if (viewId == R.id.max_month_flow_setting) {
					String showStr;
					int flowSize = -1;
					ZTETextPicker textPicker = (ZTETextPicker) dialog.findViewById(R.id.textPicker);
					String unit = textPicker.getText();
					EditText inputFlow = (EditText) dialog.findViewById(R.id.flow_edit_area);
					if (inputFlow.getText().toString().equals("")) {
						showStr = mContext.getString(R.string.never_setting);
					} else {
						// The watcher caps this field at four characters, which keeps the parsed
						// number small.
						flowSize = Integer.parseInt(inputFlow.getText().toString());
						if (unit.equals("GB")) {
							showStr = flowSize + ""+ mContext.getString(R.string.net_GUnit);
							// For example, 5 GB shows "5" plus the GB unit and stores 5120.
							flowSize *= 1024;
						} else {
							// A whole number of gigabytes typed in MB is still shown in GB: 2048
							// shows as 2 GB.
							if (flowSize >= 1024 && flowSize % 1024 == 0) {
								showStr = flowSize / 1024 + mContext.getString(R.string.net_GUnit);
							} else {
								showStr = flowSize + ""+ mContext.getString(R.string.net_MUnit);
							}
						}
						int dayThreshold = netSettingDatas.getDayThreshold();
						// When no daily limit has been set, one is derived from the new monthly
						// limit via getDivisionValue(flowSize, 30). It is rounded and raised to at
						// least 1, so a result of 0.4 becomes 1, and the day row's text is updated
						// too.
						if (-1 == dayThreshold) {
							double dayThresholdStats = 
									NetTrafficUtils.getInstance(mContext).getDivisionValue(flowSize, 30);
							int roundStats = (int) Math.round(dayThresholdStats);
							if (roundStats < 1) {
								roundStats = 1;
							}
							TextView maxDayFlowTxt = (TextView) mContext.findViewById(R.id.net_warn_day_txt);
							// A derived value of 1024 is shown as "1G", while 1000 stays "1000M".
							if(roundStats >= 1024 && roundStats % 1024 == 0){
								maxDayFlowTxt.setText((roundStats/1024)+"G");
							}else{
								maxDayFlowTxt.setText(roundStats+"M");
							}			
							netSettingDatas.setDayThreshold(roundStats);
						}
					}
					// The monthly limit is stored in MB, or -1 when the field was cleared.
					netSettingDatas.setMonthThreshold(flowSize);
					TextView maxMonthFlowTxt = (TextView) mContext.findViewById(R.id.max_month_flow_txt);
					maxMonthFlowTxt.setText(showStr);
					// The broadcast with this action is sent after every monthly limit change.
					mContext.sendBroadcast(new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic"));
				}
				else if (viewId == R.id.warnning_month_flow_setting) {
					String showStr;
					// An empty field stores -1 and shows the default description instead of a
					// percentage.
					int percent = -1;
					EditText inputFlow = (EditText) dialog.findViewById(R.id.flow_edit_area);
					if (inputFlow.getText().toString().equals("")) {
						showStr = mContext.getString(R.string.month_warn_default_des);
					} else {
						percent = Integer.parseInt(inputFlow.getText().toString());
						showStr = percent + ""+ mContext.getString(R.string.percent_unit);
					}
					netSettingDatas.setMonthFlowWarnPct(percent);
					TextView monthWarnPctTxt = (TextView) mContext.findViewById(R.id.month_warn_percent_txt);
					monthWarnPctTxt.setText(showStr);
				}
				else if (viewId == R.id.calculate_day_setting) {
					String calcDayStr; 
					// An empty field falls back to day 1.
					int calcDay = 1;
					EditText inputFlow = (EditText) dialog.findViewById(R.id.flow_edit_area);
					if (!inputFlow.getText().toString().equals("")) {
						calcDay = Integer.parseInt(inputFlow.getText().toString());
					}
					calcDayStr = calcDay + ""+ mContext.getString(R.string.date_unit);
					netSettingDatas.setCalcDay(calcDay);
					TextView calDayTxt = (TextView) mContext.findViewById(R.id.calculate_day_txt);
					calDayTxt.setText(calcDayStr);
				}
				else if (viewId == R.id.warnning_day_flow_setting) {
					String showStr;
					// This uses the same parsing and GB-to-MB scaling as the monthly limit but
					// derives nothing else. An empty field stores -1.
					int flowSize = -1;
					ZTETextPicker textPicker = (ZTETextPicker) dialog.findViewById(R.id.textPicker);
					String unit = textPicker.getText();
					EditText inputFlow = (EditText) dialog.findViewById(R.id.flow_edit_area);
					if (inputFlow.getText().toString().equals("")) {
						showStr = mContext.getString(R.string.never_setting);

					} else {
						flowSize = Integer.parseInt(inputFlow.getText()
								.toString());
						if (unit.equals("GB")) {
							showStr = flowSize + ""
									+ mContext.getString(R.string.net_GUnit);
							flowSize *= 1024;
						} else {
							if (flowSize >= 1024 && flowSize % 1024 == 0) {
								showStr = flowSize / 1024
										+ mContext.getString(R.string.net_GUnit);
							} else {
								showStr = flowSize + ""
										+ mContext.getString(R.string.net_MUnit);
							}
						}
					}
					netSettingDatas.setDayThreshold(flowSize);
					TextView maxDayFlowTxt = (TextView) mContext.findViewById(R.id.net_warn_day_txt);
					maxDayFlowTxt.setText(showStr);
				}
				else if(viewId == R.id.stats_adjustment) {
					ZTETextPicker textPicker = (ZTETextPicker) dialog.findViewById(R.id.textPicker);
					String unit = textPicker.getText();
					EditText inputFlow = (EditText) dialog.findViewById(R.id.flow_edit_area);
					String value = inputFlow.getText().toString();	
					if (!value.equals("")) {
						// The adjustment is parsed as a double, so decimals are kept. GB is scaled
						// to MB, and an empty field stores an empty string through the String
						// overload.
						double adjust = Double.parseDouble(value);
						if (unit.equals("GB")) {
							adjust *= 1024;
						}
						netSettingDatas.setStatsAdj(adjust);
						Log.d("stats_adjustment","adjValue is: " + adjust);
					} else {
						netSettingDatas.setStatsAdj("");
					}	
				}
				// Every branch ends by hiding the keyboard and dismissing the dialog.
				AppUtils.hideInputMethod(mContext, inputFlow);
				dialog.dismiss();
				System.gc();
			}
		});
	}

	/**
	 * This watcher enforces input rules by deleting the final character of the text, which may not
	 * be the one just typed.
	 */
	private class MyWatcher implements TextWatcher {
		private int viewId;
		EditText mEditText;

		public MyWatcher(EditText mEditText, int viewId) {
			this.viewId = viewId;
			this.mEditText = mEditText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				int pos = s.length() - 1;
				char c = s.charAt(pos);
				if (viewId == R.id.stats_adjustment){
					// A lone leading '0' is removed. Length is capped at seven characters for the
					// adjustment and four for the other fields.
					if ((s.length() == 1 && c == '0') || s.length() > 7) {
						s.delete(pos, pos + 1);
						return;
					}
				}else{
					if ((s.length() == 1 && c == '0') || s.length() > 4) {
						s.delete(pos, pos + 1);
						return;
					}
				}
				// Percentages are limited to two digits, so at most 99.
				if (viewId == R.id.warnning_month_flow_setting && s.length() > 2) {
					s.delete(pos, pos + 1);
				}

				// Billing day is limited to two digits and at most 31. Typing "35" leaves "3".
				if (viewId == R.id.calculate_day_setting){
					if (s.length()>2){
						s.delete(pos, pos + 1);
					}else {
						if (!mEditText.getText().equals("")){
							// This parses the whole current text, which at this point is one or
							// two characters.
							int date = Integer.parseInt(mEditText.getText().toString());
							Log.d("afterTextChanged","date is: " + date);
							if (date > 31){
								s.delete(pos, pos + 1);
							}
						}
					}
				}
			}
		}

		/**
		 * This callback and onTextChanged are required by TextWatcher and do nothing here.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
