/*
 * Lets the user edit the night do-not-disturb settings, all kept in the "powermanager"
 * preferences: an on/off switch, a mode chosen from three radio rows, and a start and an end time.
 * Each change is committed at once. When the switch is on, the change also re-arms the SwitchTools
 * timer so it takes effect. Each time button opens a TimePickerDialog seeded from a MyTime
 * snapshot. After a time is picked, the button is rebound with a fresh snapshot and both labels
 * are redrawn in 24- or 12-hour form, following the device setting.
 */
package com.talletia.heartyservice.setting;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.power.SwitchTools;

public class AtNightDoNotDisturbSetting extends AbstractHeartyActivity
        implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Mode index from 0 to 2, stored under "donotdisturbsetting"; each row and its radio button
	 * carry the same index as their tag.
	 */
	int donotdisturbsetting;
	private LayoutInflater mInflater;
	private P3Switch mActionBarSwitch;
	private Button mStartTimeButton;
	private Button mEndTimeButton;
	private MyTime startTime;
	private MyTime toTime;
	int startHour;
	int startMinute;
	int toHour;
	int toMinute;
	private View bv;
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	/**
	 * Opens the same "powermanager" file as sp. The switch state is read through this field, while
	 * the mode and times are written through editor.
	 */
	private static SharedPreferences mSpPowerManager;
	private View start_white_list;
	private View item0, item1, item2;
	private RadioButton radio0, radio1, radio2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpPowerManager = getSharedPreferences("powermanager", MODE_PRIVATE);
		initActionBar(getString(R.string.at_night_do_not_disturb_title), null);
		actionBar.setDisplayOptions(16, 16);

		actionBar.setNavigationMode(0);
		setContentView(R.layout.at_night_do_not_disturb);
		mActionBarSwitch = (P3Switch) findViewById(R.id.pSwitch_NightDisturb);
		mActionBarSwitch.setOnCheckedChangeListener(this);
		// The listener is already attached, so a state change here calls onCheckedChanged, which
		// returns early because the new state equals the stored value.
		mActionBarSwitch.setChecked(mSpPowerManager.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch));
		sp = getSharedPreferences("powermanager", MODE_PRIVATE);
		editor = sp.edit();
		mStartTimeButton = (Button) findViewById(R.id.btn_num_f);
		mEndTimeButton = (Button) findViewById(R.id.btn_num_t);
		start_white_list = findViewById(R.id.start_white_list);
		// The row hands off to whatever engine getCurrentVirusDBEngine returns, passing this
		// activity.
		start_white_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StandardInterfaceUtils.getCurrentVirusDBEngine().startWhiteListActivity(AtNightDoNotDisturbSetting.this);
			}
		});
		item0 = this.findViewById(R.id.item0);
		item1 = this.findViewById(R.id.item1);
		item2 = this.findViewById(R.id.item2);
		
		radio0 = (RadioButton) this.findViewById(R.id.radio0);
		radio1 = (RadioButton) this.findViewById(R.id.radio1);
		radio2 = (RadioButton) this.findViewById(R.id.radio2);
		
		// The tags are boxed Integers, which the shared listener casts back to pick the mode
		// index.
		item0.setTag(0);
		item1.setTag(1);
		item2.setTag(2);
		
		radio0.setTag(0);
		radio1.setTag(1);
		radio2.setTag(2);
		
		item0.setOnClickListener(listener);
		item1.setOnClickListener(listener);
		item2.setOnClickListener(listener);
		
		radio0.setOnClickListener(listener);
		radio1.setOnClickListener(listener);
		radio2.setOnClickListener(listener);
		
		// Defaults to 0 when nothing is stored; a stored value outside 0 to 2 leaves every radio
		// unchecked.
		donotdisturbsetting = sp.getInt("donotdisturbsetting", 0);
		switch (donotdisturbsetting) {
		case 0:
			radio0.setChecked(true);
			break;
		case 1:
			radio1.setChecked(true);
			break;
		case 2:
			radio2.setChecked(true);
			break;
		}
		// Must follow the button lookups, because it attaches the time listeners to those buttons.
		InitialValue();
	}
	
	/**
	 * Shared by all six row and radio views; the Integer cast relies on the tags set in onCreate.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int buttonindex=(Integer) v.getTag();
			doWhenChooseRadioButton(buttonindex);
		}
	};
	/**
	 * Unchecks all three radios and then checks the chosen one, so an index of 0 to 2 leaves
	 * exactly one checked. Then it saves the index and, if the switch is on, clears the start flag
	 * and reopens the timer so the new mode applies.
	 */
	protected void doWhenChooseRadioButton(int buttonindex) {
			radio0.setChecked(false);
			radio1.setChecked(false);
			radio2.setChecked(false);
			switch (buttonindex) {
			case 0:
				radio0.setChecked(true);
				break;
			case 1:
				radio1.setChecked(true);
				break;
			case 2:
				radio2.setChecked(true);
				break;
			}
			donotdisturbsetting = buttonindex;
			editor.putInt("donotdisturbsetting", donotdisturbsetting)
					.commit();
			if (mSpPowerManager.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch)){
				HeartyServiceApp.setDonotDisturbStart(false);
				SwitchTools st = new SwitchTools(this);
				st.OpenTimerOfDoNotDisturb();
			}
	}

	/**
	 * With nothing stored, the window defaults to 23:00 through 7:00. Only listeners are set here;
	 * the labels are drawn in onStart.
	 */
	private void InitialValue() {
		startHour = sp.getInt("at_night_do_not_disturb_from_hour", 23);
		startMinute = sp.getInt("at_night_do_not_disturb_from_minute", 0);
		toHour = sp.getInt("at_night_do_not_disturb_to_hour", 7);
		toMinute = sp.getInt("at_night_do_not_disturb_to_minute", 0);
		startTime = new MyTime(startHour, startMinute);
		toTime = new MyTime(toHour, toMinute);
		mStartTimeButton.setOnClickListener(new timeButtonListener(startTime));
		mEndTimeButton.setOnClickListener(new timeButtonListener(toTime));

	}

	/**
	 * A hour and minute pair that seeds a picker. Each button listener keeps its own instance, so
	 * a change replaces the listener rather than editing this object.
	 */
	private class MyTime {
		private int tHour;
		private int tMinute;

		public MyTime(int hour, int minute) {
			tHour = hour;
			tMinute = minute;
		}
	}

	/**
	 * mView records which button opened the dialog; any view other than the start button is
	 * treated as the end button.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener {
		private View mView;

		public TimeListener(View view) {
			mView = view;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (mView == mStartTimeButton) {
				editor.putInt("at_night_do_not_disturb_from_hour", hourOfDay)
						.commit();
				editor.putInt("at_night_do_not_disturb_from_minute", minute)
						.commit();
				startHour = hourOfDay;
				startMinute = minute;
				startTime = new MyTime(startHour, startMinute);
				// Rebinding makes the next dialog open at the time just chosen rather than the old
				// one.
				mStartTimeButton.setOnClickListener(new timeButtonListener(
						startTime));
			} else {
				editor.putInt("at_night_do_not_disturb_to_hour", hourOfDay)
						.commit();
				editor.putInt("at_night_do_not_disturb_to_minute", minute)
						.commit();
				toHour = hourOfDay;
				toMinute = minute;
				toTime = new MyTime(toHour, toMinute);
				mEndTimeButton.setOnClickListener(new timeButtonListener(
						toTime));
			}
			updateTimeButtonUI();
			// Shuts and then reopens the schedule so that an active do-not-disturb period picks up
			// the new bounds.
			if (true == mSpPowerManager.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch)) {
				SwitchTools st = new SwitchTools(AtNightDoNotDisturbSetting.this);
				st.ShutDoNotDisturb();
				st.OpenTimerOfDoNotDisturb();
			}
		}
	}

	private class timeButtonListener implements View.OnClickListener {

		private MyTime mTime;

		public timeButtonListener(MyTime time) {
			mTime = time;
		}

		@Override
		public void onClick(View v) {
			// The last argument makes the picker follow the device's 24-hour setting, matching the
			// button labels.
			TimePickerDialog tp = new TimePickerDialog(
					AtNightDoNotDisturbSetting.this, new TimeListener(v),
					mTime.tHour, mTime.tMinute, DateFormat
							.is24HourFormat(AtNightDoNotDisturbSetting.this));
			tp.setCanceledOnTouchOutside(true);
			tp.show();
			// The custom style is applied after show().
			DialogActivity.setCustomAlertDialogStyle(tp);
		}

	}

	/**
	 * In 12-hour mode, hours above 12 lose 12 and get the pm unit; 12 is 12 pm and 0 is 12 am.
	 * For example 23:00 shows as 11 pm and 7:00 as 7 am.
	 */
	private void updateTimeButtonUI() {
		// The 24-hour form passes the hour and minute to smart_time_button; the 12-hour form also
		// passes an am or pm unit.
		if (DateFormat.is24HourFormat(this)) {
			mStartTimeButton.setText(getResources().getString(
					R.string.smart_time_button, startHour, startMinute));
			mEndTimeButton.setText(getResources().getString(
					R.string.smart_time_button, toHour, toMinute));
		} else {
			String funit;
			String tunit;
			String am=getResources().getString(R.string.am_unit);
			String pm=getResources().getString(R.string.pm_unit);
			// The unit is chosen from the raw hour, before it is reduced, so hours 12 through 23
			// get pm.
			if(startHour>=12){
				funit=pm;
				}
			else{
				funit=am;
			}
			if(toHour>=12){
				tunit=pm;
				}
			else{
				tunit=am;
				}
			int tempshour,tempthour;
			// This test is strictly greater than 12, so hour 12 keeps its value; for example,
			// 12:30 shows as 12:30 pm.
			if(startHour>12){
				tempshour=startHour-12;
			}
			else{
				tempshour=startHour==0?12:startHour;
				}
			if(toHour>12){
				tempthour=toHour-12;
				}else{
				  tempthour=toHour==0?12:toHour;
				}
			
			mStartTimeButton.setText(getResources().getString(
					R.string.smart_time_button_12, tempshour,startMinute,funit));
			mEndTimeButton.setText(getResources().getString(
					R.string.smart_time_button_12, tempthour, toMinute,tunit));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, which includes the first display.
		updateTimeButtonUI();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Returns without action when the state matches what is stored, so only a real toggle
		// writes the preference and touches the timer.
		if (isChecked == mSpPowerManager.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch))
			return;

		mSpPowerManager.edit().putBoolean("do_not_disturb_switch", isChecked).commit();
		SwitchTools st = new SwitchTools(AtNightDoNotDisturbSetting.this);
		if (isChecked)
			st.OpenTimerOfDoNotDisturb();
		else {
			st.ShutDoNotDisturb();
		}
	}

}
