/*
 * Edits a timed power-saving feature whose settings live in the "powermanager" preferences file.
 * An action-bar switch turns it on or off, four radio rows pick the mode stored as "choosemode",
 * four detail rows open DetailModeSettingsActivity, and two buttons set start and end times
 * through a TimePickerDialog. Times are loaded in onCreate, drawn on the buttons in onStart and
 * replaced after each pick. When a mode or time changes while the stored switch is on, SwitchTools
 * restarts the timer so it uses the new values.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.power.BatteryInfoFragment;
import com.talletia.heartyservice.power.DetailModeSettingsActivity;
import com.talletia.heartyservice.power.SwitchTools;

public class TimingSaveElectricitySetting extends AbstractHeartyActivity implements CompoundButton.OnCheckedChangeListener{

    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private P3Switch mActionBarSwitch;
    /**
     * Static handle to the "powermanager" preferences; sp and editor below read and write the same
     * file, so the switch state and the mode and time values share one store.
     */
    private static SharedPreferences mSpPowerManager;
    /**
     * The item views carry tags 4 to 7 and the touch views tags 0 to 3, which is how the shared
     * click listener tells a detail row from a mode choice.
     */
    private View touch0, touch1, touch2, touch3, item0, item1, item2, item3 ,bv;
    /**
     * Selected mode index, 0 to 3, mirrored to the "choosemode" key.
     */
    int choosemode;
    private RadioButton radio0;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private LayoutInflater mInflater;
    
    private static final int MENU_SAVE = Menu.FIRST;      /* 保存     */
    private static final int MENU_CANCEL = MENU_SAVE+1;   /* 撤销     */

    private Button mStartTimeButton;
    private Button mEndTimeButton;

    /**
     * Each holds the time a button's dialog opens at; MyTime is never changed after construction,
     * so a new one replaces it after every pick.
     */
    private MyTime startTime;
    private MyTime toTime;

    private String tag = "SmartTimeActivity";

    /**
     * Current start and end times in 24-hour form, hour 0 to 23, as last read or picked;
     * updateTimeButtonUI draws the buttons from these fields.
     */
    int startHour;
    int startMinute;

    int toHour;
    int toMinute;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	mSpPowerManager = getSharedPreferences("powermanager", Context.MODE_PRIVATE); 
    	View v = getLayoutInflater().inflate(R.layout.right_of_actionbar, null);
    	mActionBarSwitch = (P3Switch)v.findViewById(R.id.switchWidget);
    	// The listener is attached before the stored state is applied by the setChecked call
    	// below; onCheckedChanged ignores that call because the new value equals the stored one.
    	mActionBarSwitch.setOnCheckedChangeListener(this);
    	
    	
        this.initActionBar(getString(R.string.timing_save_electricity_title), null);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The inflated switch sits at the right of the action bar, vertically centred.
        actionBar.setCustomView(v, new ActionBar.LayoutParams
               (ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		 
        setContentView(R.layout.timing_save_electricity_layout);
        
        mActionBarSwitch.setChecked(mSpPowerManager.getBoolean("timing_save_electricity_switch", SwitchTools.DEF_TimingSaveElectSwitch));
        sp = getSharedPreferences("powermanager", Context.MODE_PRIVATE);
        editor = sp.edit();

        mStartTimeButton = (Button) this.findViewById(R.id.btn_num_f);
        mEndTimeButton = (Button) this.findViewById(R.id.btn_num_t);

        item0 = findViewById(R.id.item0);

      item1 = findViewById(R.id.item1);

      item2 = findViewById(R.id.item2);
      item3 = findViewById(R.id.item3);

      touch0 = findViewById(R.id.touch0);
        touch1 = findViewById(R.id.touch1);
        touch2 = findViewById(R.id.touch2);
       touch3 = findViewById(R.id.touch3);
        // Each detail row is filled for modes 0 to 3, in the same order as the radio buttons.
        BatteryInfoFragment.setModeDetail(item0, 0, null);
        BatteryInfoFragment.setModeDetail(item1, 1, null);
        BatteryInfoFragment.setModeDetail(item2, 2, null);
        BatteryInfoFragment.setModeDetail(item3, 3, null);

       radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
  // Tags must stay in step with the listener: 4 to 7 open a detail screen for position tag minus
  // 4, while 0 to 3 select that mode. A radio and its touch row share a tag, so both select the
  // same mode.
  item0.setTag(4);
        item1.setTag(5);
        item2.setTag(6);
       item3.setTag(7);
       touch0.setTag(0);
        touch1.setTag(1);
        touch2.setTag(2);
        touch3.setTag(3);
        radio0.setTag(0);
       radio1.setTag(1);
        radio2.setTag(2);
     radio3.setTag(3);

        item0.setOnClickListener(listener);

        item1.setOnClickListener(listener);

       item2.setOnClickListener(listener);

      item3.setOnClickListener(listener);

       touch0.setOnClickListener(listener);
        touch1.setOnClickListener(listener);
        touch2.setOnClickListener(listener);
       touch3.setOnClickListener(listener);
       radio0.setOnClickListener(listener);
        radio1.setOnClickListener(listener);
        radio2.setOnClickListener(listener);
       radio3.setOnClickListener(listener);
       // Default is 0 when nothing is stored; a stored value outside 0 to 3 leaves every radio
       // unchecked.
       choosemode = sp.getInt("choosemode", 0);
       switch (choosemode) {
            case 0:
                radio0.setChecked(true);
                break;
           case 1:
               radio1.setChecked(true);
                break;
           case 2:
                radio2.setChecked(true);
                break;
            case 3:
                radio3.setChecked(true);
              break;
           default:
                break;
        }
        // Only loads the times and wires the buttons; their text is set in onStart, which runs
        // after onCreate.
        InitialValue();
    }

    /**
     * Dispatches on the view tag. For example, item3 has tag 7, so it opens the detail screen with
     * "position" 3 and "open_type" 2; item1 has tag 5, giving position 1 and open_type 1. Tags 0
     * to 3 go to doWhenChooseRadioButton.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            int which = (Integer) v.getTag();
            if (which >= 4) {
                Intent intentmodedetailsetting = new Intent(
                		TimingSaveElectricitySetting.this, DetailModeSettingsActivity.class);
                if (which == 7) {
                	intentmodedetailsetting.putExtra("open_type", 2);
                } else {
                	intentmodedetailsetting.putExtra("open_type", 1);
                }
                intentmodedetailsetting.putExtra("position", which - 4);
                startActivityForResult(intentmodedetailsetting, 1);// requestCode
            } else {
                doWhenChooseRadioButton(which);
            }
        }
    };

    /**
     * Selects the given mode, stores it and restarts the timer if it is enabled.
     *
     * @param which index of the chosen mode
     */
    protected void doWhenChooseRadioButton(int which) {
        // All four are cleared first because the radios are checked by hand here; otherwise the
        // old choice would stay checked beside the new one.
        radio0.setChecked(false);
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);
        switch (which) {
            case 0:
                radio0.setChecked(true);
                break;
           case 1:
                radio1.setChecked(true);
                break;
           case 2:
                radio2.setChecked(true);
                break;
           case 3:
                radio3.setChecked(true);
                break;
            default:
                break;
        }
        choosemode = which;
        // commit writes before returning, so the new mode is stored before the timer is restarted
        // below.
        editor.putInt("choosemode", choosemode).commit();
        
        // Only a switched-on feature is restarted; when it is off, the choice is just stored.
        if(true == mSpPowerManager.getBoolean("timing_save_electricity_switch", SwitchTools.DEF_TimingSaveElectSwitch)) {
        	
        	HeartyServiceApp.setTimingSaveElectricityStart(false);
        	
        	SwitchTools st = new SwitchTools(TimingSaveElectricitySetting.this);
			st.OpenTimerOfTimingSaveElectricity();
        }
    }
    
   /**
    * Defaults are 23:00 start and 07:00 end when no time has been saved. Each button gets a
    * listener holding its own MyTime, so its dialog opens at that time.
    */
   private void InitialValue() {

          startHour = sp.getInt("timing_save_electricity_from_hour", 23);
          startMinute = sp.getInt("timing_save_electricity_from_minute", 0);
          toHour = sp.getInt("timing_save_electricity_to_hour", 7);
          toMinute = sp.getInt("timing_save_electricity_to_minute", 0);

        startTime = new MyTime(startHour, startMinute);
      toTime = new MyTime(toHour, toMinute);
      mStartTimeButton.setOnClickListener(new timeButtonListener(startTime));
        mEndTimeButton.setOnClickListener(new timeButtonListener(toTime));
    }

   private void updateTimeButtonUI() {

        Log.w(tag, "updateTimeButtonUI Enter");

        Log.e(tag, "InitalValue startHour = " + startHour + "; toHour = "
                + toHour);
        String am = null;
        String pm = null;
        String funit = null;
       String tunit = null;
        int tempshour = 0;
       int tempthour = 0;
       // The system clock setting is read on every call, so returning to the screen after changing
       // it redraws the buttons in the new form.
       if (DateFormat.is24HourFormat(this)) {
            Log.w(tag, "24hour");

          mStartTimeButton.setText(getResources().getString(
                    R.string.smart_time_button, startHour, startMinute));
            mEndTimeButton.setText(getResources().getString(
                  R.string.smart_time_button, toHour, toMinute));
       } else {
            Log.w(tag, "12hour");
            am = this.getResources().getString(R.string.am_unit);
           pm = this.getResources().getString(R.string.pm_unit);
            if (startHour > 12) {
               tempshour = startHour - 12;
            }
           if (toHour > 12) {
                tempthour = toHour - 12;
            }
            // Noon counts as PM, midnight is shown as 12 AM
            if (startHour >= 12) {
                funit = pm;
                tempshour = startHour > 12 ? startHour - 12 : startHour;
            } else {
               funit = am;
              tempshour = startHour == 0 ? 12 : startHour;
            }
            if (toHour >= 12) {
               tunit = pm;
                tempthour = toHour > 12 ? toHour - 12 : toHour;
            } else {
                tunit = am;
               tempthour = toHour == 0 ? 12 : toHour;
            }
            Log.e(tag, "InitalValue tempStartHour = " + tempshour
                    + "; tempToHour = " + tempthour + "; funit = " + funit
                   + "; tunit = " + tunit);
            // For a start of 23:05 this passes 11, 5 and the PM string; the same rules give 12 AM
            // for hour 0 and 12 PM for hour 12.
            mStartTimeButton.setText(getResources().getString(
                   R.string.smart_time_button_12, tempshour, startMinute,
                    funit));
            mEndTimeButton.setText(getResources().getString(
                    R.string.smart_time_button_12, tempthour, toMinute, tunit));
        }

   }

    @Override
   protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the button text follows both the picked
        // times and the current 12- or 24-hour setting.
        updateTimeButtonUI();
    }




    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	
    	// Comparing with the stored value means that restoring the saved state in onCreate, or
    	// repeating the same value, writes nothing and leaves the timer alone.
    	if (isChecked != mSpPowerManager.getBoolean("timing_save_electricity_switch", SwitchTools.DEF_TimingSaveElectSwitch)) {
    		 
    		mSpPowerManager.edit().putBoolean("timing_save_electricity_switch", isChecked).commit();
    		SwitchTools st = new SwitchTools(this);
    		
    		if (isChecked) {
    			// Turning the switch on starts the timer; turning it off shuts it.
    			st.OpenTimerOfTimingSaveElectricity();
    		} else {
    			st.ShutTimingSaveElectricity();
    		}
    	}
    }
    /**
     * Immutable pair of hour and minute, used only as the initial value of a time dialog.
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
     * Opens a TimePickerDialog at the held time, in 12- or 24-hour mode as the system is set, and
     * passes the clicked button to TimeListener so the result can be routed back.
     */
    private class timeButtonListener implements View.OnClickListener {

        private MyTime mTime;

        public timeButtonListener(MyTime time) {
            mTime = time;
        }
       @Override
        public void onClick(View v) {

          Dialog tp = new TimePickerDialog(TimingSaveElectricitySetting.this,
                    new TimeListener(v), mTime.tHour, mTime.tMinute,
                   DateFormat.is24HourFormat(TimingSaveElectricitySetting.this));

            // A touch outside the dialog cancels it without calling onTimeSet, so nothing is
            // saved.
            tp.setCanceledOnTouchOutside(true);
          tp.show();
        }

    }

    private class TimeListener implements TimePickerDialog.OnTimeSetListener {

        private View mView;

       public TimeListener(View view) {
          mView = view;
        }

       /**
        * hourOfDay arrives as 0 to 23 whatever the dialog's display mode.
        */
       public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          // Identity check: the start button takes this branch, and any other view is treated as
          // the end button.
          if (mView == mStartTimeButton) {
                Log.w(tag, "StartTime Dialog");
                // Hour and minute are committed separately, each as its own write.
                editor.putInt("timing_save_electricity_from_hour", hourOfDay).commit();
               editor.putInt("timing_save_electricity_from_minute", minute).commit();

               startHour = hourOfDay;
              startMinute = minute;

               startTime = new MyTime(startHour, startMinute);
                // The listener is replaced because the old one still holds the previous MyTime;
                // without this, the next dialog would open at the old time.
                mStartTimeButton.setOnClickListener(new timeButtonListener(startTime));
              updateTimeButtonUI();

            } else {
                Log.w(tag, "EndTime Dialog");
             editor.putInt("timing_save_electricity_to_hour", hourOfDay).commit();
               editor.putInt("timing_save_electricity_to_minute", minute).commit();

               toHour = hourOfDay;
               toMinute = minute;

               toTime = new MyTime(toHour, toMinute);
                mEndTimeButton.setOnClickListener(new timeButtonListener(toTime));
              updateTimeButtonUI();

            }
           // While the feature is on, the timer is shut and opened again so the changed start or
           // end time takes effect; when it is off, the time is only stored.
           if(true == mSpPowerManager.getBoolean("timing_save_electricity_switch", SwitchTools.DEF_TimingSaveElectSwitch)) {
            SwitchTools st = new SwitchTools(TimingSaveElectricitySetting.this);
           st.ShutTimingSaveElectricity();
           
           st.OpenTimerOfTimingSaveElectricity();
           }
        }
    }
}
