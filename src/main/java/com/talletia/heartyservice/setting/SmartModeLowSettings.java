/*
 * Settings screen for the smart low mode. An action bar switch turns the mode on or off, a seek
 * bar sets the stored threshold "smart_low_value", and four radio rows pick "choosemodeLow", all
 * kept in the "powermanager" preferences. Each change is committed at once and, while the switch
 * is on, is passed to SwitchTools. A new threshold restarts the mode with ShutSmartLow then
 * OpenSmartLow, a new choice calls OpenSmartLow, and toggling the switch opens or shuts it. Rows
 * tagged 4 to 7 instead open DetailModeSettingsActivity for one mode.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.power.BatteryInfoFragment;
import com.talletia.heartyservice.power.DetailModeSettingsActivity;
import com.talletia.heartyservice.power.SwitchTools;

public class SmartModeLowSettings extends AbstractHeartyActivity implements CompoundButton.OnCheckedChangeListener{

	private static final int MENU_SAVE = Menu.FIRST;
    private static final int MENU_CANCEL = Menu.FIRST + 1;
	private P3Switch mActionBarSwitch;
    private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private View item0;
	private View item1;
	private View item2;
	private View item3;
	private View touch0;
	private View touch1;
	private View touch2;
	private View touch3;
    int choosemodeLow;
    private TextView seekBarTitle;
    private SeekBar mVSeekBar;
    /**
     * Offset between seek bar progress and stored value: progress 0 stands for 5, so the stored
     * value is progress plus MIN_V.
     */
    private int MIN_V = 5;
    /**
     * Static handle on the same "powermanager" file that sp reads; the switch flag is read and
     * written through it, while threshold and mode go through editor.
     */
    private static SharedPreferences mSpPowerManager;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpPowerManager = getSharedPreferences("powermanager", Context.MODE_PRIVATE);
		
		  LayoutInflater inflater = getLayoutInflater();
          View rightOfActionBar = inflater.inflate(R.layout.right_of_actionbar,null);
          // The listener is attached before the setChecked call below. onCheckedChanged compares
          // against the stored flag, so restoring the saved state neither opens nor shuts the
          // mode.
          mActionBarSwitch = (P3Switch)rightOfActionBar.findViewById(R.id.switchWidget);
          mActionBarSwitch.setOnCheckedChangeListener(this);

          initActionBar(getString(R.string.power_saving_title), null);
          actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                  ActionBar.DISPLAY_SHOW_CUSTOM);
          actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
          actionBar.setCustomView(rightOfActionBar, new ActionBar.LayoutParams(
                  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                  Gravity.CENTER_VERTICAL|Gravity.RIGHT));

		setContentView(R.layout.smart_low_layout);
		mActionBarSwitch.setChecked(mSpPowerManager.getBoolean(
				"smart_low_switch",
				SwitchTools.DEF_SLowSwitch));
		mVSeekBar=(SeekBar) findViewById(R.id.seekbar);
		seekBarTitle=(TextView) findViewById(R.id.smart_seekbar_title);
		sp = getSharedPreferences("powermanager", Context.MODE_PRIVATE);
		editor= sp.edit();
		// The default 10 maps to progress 5, and a stored 25 maps to progress 20; the title shows
		// the stored number, not the progress.
		int SeekBarValue=sp.getInt("smart_low_value", 10);
		seekBarTitle.setText(getResources().getString(R.string.smart_low_seekbar_title, SeekBarValue));
		mVSeekBar.setProgress(SeekBarValue-MIN_V);
		mVSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekBarTitle.setText(getResources().getString(R.string.smart_low_seekbar_title, MIN_V+progress));
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Written only when the drag ends, not on each onProgressChanged, so the mode is
				// restarted once per drag; for example, progress 15 stores 20.
				editor.putInt("smart_low_value", seekBar.getProgress()+MIN_V).commit();
				// restart the smart low mode so the new threshold takes effect
				if(true==mSpPowerManager.getBoolean(
						"smart_low_switch",
						SwitchTools.DEF_SLowSwitch))
				{
					SwitchTools st = new SwitchTools(SmartModeLowSettings.this);
					st.ShutSmartLow();
					st.OpenSmartLow();
				}
			}});

        item0 = findViewById(R.id.item0);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 = findViewById(R.id.item3);
        touch0 = findViewById(R.id.touch0);
        touch1 = findViewById(R.id.touch1);
        touch2 = findViewById(R.id.touch2);
        touch3 = findViewById(R.id.touch3);
        BatteryInfoFragment.setModeDetail(item0, 0, null);
        BatteryInfoFragment.setModeDetail(item1, 1, null);
        BatteryInfoFragment.setModeDetail(item2, 2, null);
        BatteryInfoFragment.setModeDetail(item3, 3, null);
        
        radio0 = (RadioButton)findViewById(R.id.radio0);
        radio1 = (RadioButton)findViewById(R.id.radio1);
        radio2 = (RadioButton)findViewById(R.id.radio2);
        radio3 = (RadioButton)findViewById(R.id.radio3);
        
        // tags 4..7 open the mode details, 0..3 select a mode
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
        
        // A value outside 0..3 leaves every radio unchecked, since the switch has no default
        // branch.
        choosemodeLow = sp.getInt("choosemodeLow", 0);
        switch(choosemodeLow)
        {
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
        }
	}
	/**
	 * Clears all four radios and then checks the one for which, so a click leaves exactly one
	 * checked for 0..3. A which outside that range clears all of them but is still stored.
	 */
	protected void doWhenChooseRadioButton(int which){
		radio0.setChecked(false);
		radio1.setChecked(false);
		radio2.setChecked(false);
		radio3.setChecked(false);
		switch(which){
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
		}
		choosemodeLow = which;
		editor.putInt("choosemodeLow", choosemodeLow).commit();
		if(true==mSpPowerManager.getBoolean(
				"smart_low_switch",
				SwitchTools.DEF_SLowSwitch))
		{
			// Only OpenSmartLow is called here, with no ShutSmartLow first as in the threshold
			// change; when the switch is off the choice is only stored.
			SwitchTools st = new SwitchTools(this);
			st.OpenSmartLow();
		}
	}
	View.OnClickListener listener = new View.OnClickListener(){

	 @Override
	 public void onClick(View v) {
		 // Every view given this listener has an Integer tag set in onCreate; a view without one
		 // would fail this unboxing.
		 int which=(Integer) v.getTag();
		 if(which>=4){
		 	 Intent intent=new Intent(SmartModeLowSettings.this,DetailModeSettingsActivity.class);
			 // Tag 7 (item3) sends open_type 2 and tags 4..6 send 1. position is the mode index,
			 // so tag 6 gives position 2.
			 if(which==7)
				 intent.putExtra("open_type", 2);
			 else 
				 intent.putExtra("open_type", 1);
			 intent.putExtra("position", which-4);
			 startActivityForResult(intent,1);
		 }
		 else{
			 doWhenChooseRadioButton(which);
		 }
	 }
};
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Acts only when the new state differs from the stored flag, then commits it and opens or
		// shuts the mode to match.
		if(isChecked!=mSpPowerManager.getBoolean(
				"smart_low_switch",
				SwitchTools.DEF_SLowSwitch))
		{
			mSpPowerManager.edit().putBoolean(
					"smart_low_switch",
					isChecked).commit();
			SwitchTools st = new SwitchTools(this);
			if(isChecked)
				st.OpenSmartLow();
			else
				st.ShutSmartLow();
		}
	}
}
