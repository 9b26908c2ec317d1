/*
 * Shows and edits one power-saving "mode" stored as a row in the Modes content provider, with one
 * preference per setting. The launching intent chooses the flow: "open_type" picks new, read-only
 * built-in, editable built-in or custom, and "position" picks the row. On each onStart the
 * preferences are filled from the provider, the summaries are refreshed and the listeners are
 * attached. Save, add and delete build a ContentValues from the preference widgets, write it
 * through the ContentResolver, and then finish with a result code and extras that tell
 * PowerManagerPhoneActivity what changed.
 */
package com.talletia.heartyservice.power;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.talletia.heartyservice.R;

public class DetailModeSettingsActivity extends PreferenceActivity {

	private static final String tag = "DetailModeSettingsActivity";
	
	private ContentResolver mContentResolver;
	/**
	 * Every query, update, insert and delete goes to this single table URI; rows are singled out
	 * by "_id" or by cursor position.
	 */
	private Uri MODE_BASE_URI = Modes.ModeColumns.CONTENT_URI;
	
	public EditTextPreference modeName;
	public CheckBoxPreference baseNet;
	public CheckBoxPreference netData;
	public CheckBoxPreference wifi;
	public CheckBoxPreference gps;
	public BrightnessPreference brightness;
	public ListPreference timeout;
	public CheckBoxPreference feedback;
	public CheckBoxPreference bluetooth;
	public CheckBoxPreference sync;
	public CheckBoxPreference rotate;
	
	/**
	 * Cursor row index of the mode being shown; -3 is only the fallback when the intent has no
	 * "position" extra.
	 */
	public int position = -3;
    /**
     * One of the four type constants below; it decides the initial values, which preferences are
     * enabled, the menu contents and what Save does.
     */
    public int openType;
    
	public String modeNameValue;
	public String timeoutValue;
	/**
	 * Working brightness state edited through the brightness dialog; the old* pair below is a
	 * snapshot restored when that dialog is cancelled.
	 */
	public boolean brightnessAutomatic = false;
	public boolean oldBrightnessAutomatic = false;
	public int brightnessValue;
	public int oldBrightnessValue;
	
	/**
	 * "_id" of the row read in InitialExistMode, used as the selection argument for update and
	 * delete; it stays null for a new mode.
	 */
	private String currentId;

	private static final int NEW_MODE = 0; 
	private static final int OPENE_EXISTMODE_DEFAULT = 1;
	private static final int OPENE_EXISTMODE_DEFAULT_MY = 2;
	private static final int OPEN_EXISTMODE_CUSTOM = 3;
	/**
	 * Custom result codes 1 and 2 differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the
	 * caller can tell delete and add apart from a plain save or cancel.
	 */
	private static final int CUSTOM_RESULT_DELETE = 1;
	private static final int CUSTOM_RESULT_ADD = 2;
	
	private static final int MENU_SAVE = Menu.FIRST;
	private static final int MENU_CANCEL = Menu.FIRST + 1;
	private static final int MENU_DELETE = Menu.FIRST + 2;
	
	/**
	 * Label resources for cursor positions 0..3, in this order; position 1, for example, is shown
	 * with general_mode.
	 */
	private int[] baseMode = new int[]{R.string.long_standby_mode, R.string.general_mode, 
			R.string.ultimate_mode, R.string.my_mode};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View activityList = findViewById(android.R.id.list);
        if (activityList != null) {
            activityList.setPadding(0, 0, 0, 0);
        }
		ActionBar actionBar = getActionBar();	
		// Only the editable built-in type gets the custom two-button action bar; the other types
		// use menu items built in onCreateOptionsMenu instead.
		openType = this.getIntent().getIntExtra("open_type", 3);
		if (openType == OPENE_EXISTMODE_DEFAULT_MY) {
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.actionbar_two_buttons, null);
			Button CancelButton = (Button)v.findViewById(R.id.btn_cancel);
			CancelButton.setOnClickListener(mOnClickListener);
			Button SaveButton = (Button)v.findViewById(R.id.btn_save);
			SaveButton.setOnClickListener(mOnClickListener);
			actionBar.setCustomView(v, params);
		} else {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(R.string.power_manager_label);
		}
		// The findPreference lookups below depend on this resource having already been added, and
		// the casts assume each key has that preference type.
		addPreferencesFromResource(R.layout.mode_detail_fragment);

		modeName = (EditTextPreference) findPreference("mode_name");
		baseNet = (CheckBoxPreference) findPreference("base_net");
		netData = (CheckBoxPreference) findPreference("netdata");
		wifi = (CheckBoxPreference) findPreference("wifi");
		gps = (CheckBoxPreference) findPreference("gps");
		brightness = (BrightnessPreference) findPreference("brightness");
		timeout = (ListPreference) findPreference("timeout");
		feedback = (CheckBoxPreference) findPreference("feedback");
		bluetooth = (CheckBoxPreference) findPreference("bluetooth");
		sync = (CheckBoxPreference) findPreference("autosync");
		rotate = (CheckBoxPreference) findPreference("rotate");
    }
	
	@Override
	protected void onResume(){
		Log.w(tag, "onResume Enter");
		super.onResume();
	}
	
    @Override
    protected void onStart() {
		Log.w(tag, "onStart Enter!!!!!!!!!!!!");
    	super.onStart();
    	
    	Intent getIntent = this.getIntent();
    	// The extras are read again here rather than only in onCreate because onStart fills the
    	// screen from them each time it runs.
    	openType = getIntent.getIntExtra("open_type", 3);
    	position = getIntent.getIntExtra("position", -3);
        Log.w(tag, "opentype = " + openType +"; position = " +position);
        
		// Every time the activity starts, the preferences are reloaded from the stored row, which
		// replaces values shown before it was stopped.
		mContentResolver = getContentResolver();
		if (openType == NEW_MODE) {
			InitialNewMode();
		} else {
			InitialExistMode();
			if (openType == OPENE_EXISTMODE_DEFAULT) {
				SetAllDisabled();
			} else if (openType == OPENE_EXISTMODE_DEFAULT_MY) {
				SetNameDisabled();
			}
		}
		// timeoutValue must be set before UpdateAll, because updateTimeout compares this field,
		// not the preference, and a null would throw there.
		timeoutValue = timeout.getValue();
		UpdateAll();
    	InitialListener();	
		
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Built-in read-only modes get no items, and the editable built-in type gets none either
    	// because its action bar already has Cancel and Save buttons; only custom modes get a
    	// Delete entry, which goes in the overflow.
    	switch (openType) {
    	case OPENE_EXISTMODE_DEFAULT:
			Log.e(tag, "bp2");
			break;
    	case NEW_MODE:
			Log.e(tag, "bp1");
    		menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, R.string.cancel).setShowAsAction(
    				MenuItem.SHOW_AS_ACTION_ALWAYS);
    		menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.ok).setShowAsAction(
    				MenuItem.SHOW_AS_ACTION_ALWAYS);
    		break;
    	case OPEN_EXISTMODE_CUSTOM:
    		menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, R.string.cancel).setShowAsAction(
    				MenuItem.SHOW_AS_ACTION_ALWAYS);
    		menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.ok).setShowAsAction(
    				MenuItem.SHOW_AS_ACTION_ALWAYS); 
    		menu.add(1, MENU_DELETE, 0, R.string.delete);            
    		break;
    	}
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Handles the two buttons of the custom action bar, which exists only for
	 * OPENE_EXISTMODE_DEFAULT_MY, so Save here always means updating an existing row.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
        	int RuningId = v.getId();
			switch (RuningId) {
            case R.id.btn_cancel:
				Back();
				break;
            case R.id.btn_save:
				SaveMode();
				break;
			}
		}
	 };
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case MENU_CANCEL:
			Back();
			break;
		case MENU_SAVE:
			// A new mode has no row yet, so it is inserted; an existing editable mode is updated
			// in place by its _id.
			if (openType == OPENE_EXISTMODE_DEFAULT_MY || openType == OPEN_EXISTMODE_CUSTOM) {
				SaveMode();
			} else if (openType == NEW_MODE) {
				AddMode();
			}
			break;
        case MENU_DELETE:
			DeleteMode();
			break;
		}
        return super.onOptionsItemSelected(item);
    }
    
    private void SaveMode() {
        // Writes every setting back into the row whose _id was captured in InitialExistMode.
        mContentResolver.update(MODE_BASE_URI, this.WriteToDataBase(), "_id=?", 
                   new String[]{String.valueOf(this.currentId)});
        Intent Id=new Intent(DetailModeSettingsActivity.this,PowerManagerPhoneActivity.class);
		Id.putExtra("position", position);
    	// position tells the caller which mode row changed.
    	setResult(RESULT_OK,Id);
    	// Runs after every successful update, whichever editable type was saved.
    	SwitchTools switchtools = new SwitchTools(this);
        switchtools.executeWhenMyModeSetChange();
        finish();
    }
    
    private void Back() {
    	// Nothing is written.
    	setResult(RESULT_CANCELED);
    	finish();
    }

    private void DeleteMode() {
        // Removes the row by _id; the caller gets back the list position, not the _id, under
        // "delete_position".
        mContentResolver.delete(MODE_BASE_URI, "_id=?", 
                   new String[]{String.valueOf(this.currentId)});
        Log.w(tag, "delete position = "+ position + "; currentId = " + this.currentId);
    	Intent intent = new Intent(DetailModeSettingsActivity.this,PowerManagerPhoneActivity.class);			 		
    	intent.putExtra("delete_position", position);
        setResult(CUSTOM_RESULT_DELETE,intent);
        finish();
    }

    private void AddMode() {
    	this.WriteToDataBase();
        // The summary holds the name the user sees, so it becomes the stored mode_name and is
        // passed back as "add_mode_name".
        String addname=(String) modeName.getSummary();
        ContentValues cv = this.WriteToDataBase();
        mContentResolver.insert(MODE_BASE_URI, cv);
        Intent intent = new Intent(DetailModeSettingsActivity.this, PowerManagerPhoneActivity.class);
		intent.putExtra("add_mode_name", addname);
	    setResult(CUSTOM_RESULT_ADD,intent);
	    finish();
    }
	
    /**
     * Builds the values from the preference widgets rather than the activity fields; booleans go
     * in as Boolean, and timeout goes in as the ListPreference string, for example "30000".
     */
    private ContentValues WriteToDataBase() {
		 Log.w(tag, "write to database");
         ContentValues cv = new ContentValues();
         // Collect every settings item
         cv.put("mode_name",  		(String) modeName.getSummary());
         cv.put("base_net", 			baseNet.isChecked());
         cv.put("net_data", 			netData.isChecked());
         cv.put("wifi",				wifi.isChecked());
         cv.put("gps", 				gps.isChecked());
         cv.put("brightness_auto",	brightness.isAutomaticChecked());
         cv.put("brightness", 		brightness.getBrightnessValue());
         cv.put("timeout", 			timeout.getValue());
         cv.put("feedback", 			feedback.isChecked());
         cv.put("bluetooth", 			bluetooth.isChecked());
         cv.put("sync",  				sync.isChecked());
         cv.put("rotate", 			rotate.isChecked());
    	return cv;
    }
    
    private void InitialExistMode() {
		Log.w(tag, "InitialExistMode Enter");
        Cursor cr = mContentResolver.query(
        		MODE_BASE_URI, null, null, null, null);
        // position serves as the cursor row and, for the four built-in modes 0..3, as the index
        // into baseMode, so the provider's row order must match the baseMode order. Custom modes
        // beyond those show their stored name.
        cr.moveToPosition(position);
        // position must fall inside the cursor; with the -3 fallback or a row past the end,
        // moveToPosition leaves no current row and reading a column fails.
        this.currentId = cr.getString(cr.getColumnIndexOrThrow("_id"));
        // For example, position 2 shows the ultimate_mode label whatever name is stored, while
        // position 5 shows its stored mode_name.
        if (position < baseMode.length) {
            modeName.setSummary(baseMode[position]);
        } else {
            modeName.setSummary(cr.getString(cr.getColumnIndexOrThrow("mode_name")));
        }
        InitialItems(cr);
    }
      
    private void InitialNewMode() {
		Log.w(tag, "Initial NewMode Enter");
        //set up a cursor
        Cursor cr = mContentResolver.query(MODE_BASE_URI, 
    			null, "_id=?", new String[]{"4"}, null);
        Log.w(tag, "InitialNewMode cr num = " + cr.getCount() + "; cr index = " + cr.getPosition());
        // A fresh cursor sits before the first row, so this step is needed before any column can
        // be read; if there is no such row, the later reads fail.
        cr.moveToNext();
        Log.w(tag, "after move position = " + cr.getPosition());
        modeName.setSummary(R.string.custom_mode);
        InitialItems(cr);
    }
    
    /**
     * Reads each flag as "column equals 1", so 0 and any other value display as unchecked; it
     * closes the cursor, so callers must not use it afterwards.
     */
    private void InitialItems(Cursor cr) {
    	Log.w(tag, "Initial Items Enter");
        // Copies the displayed name into the edit dialog's text so the dialog opens with the
        // current name.
        modeName.setText((String) modeName.getSummary());
        baseNet.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("base_net"))));
        int nd = cr.getInt(cr.getColumnIndexOrThrow("net_data"));
		Log.e("dm", "alex debug InitialItems nd = " + nd);
		// Values above 1 mean "keep the current mobile data setting"
		if (nd > 1) {
           // Shows the device's current mobile_data setting, treating a missing setting as off.
           netData.setChecked((1 == Settings.Secure.getInt(mContentResolver, "mobile_data", 0)));
		} else {
	       netData.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("net_data"))));

		}
        wifi.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("wifi"))));
        gps.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("gps"))));
        // Stored as an integer number of milliseconds and turned into a string so it matches the
        // list's entry values, such as "60000".
        timeout.setValue(String.valueOf(cr.getInt(cr.getColumnIndexOrThrow("timeout"))));
        feedback.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("feedback"))));
        bluetooth.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("bluetooth"))));
        sync.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("sync"))));
        rotate.setChecked((1 == cr.getInt(cr.getColumnIndexOrThrow("rotate"))));
        brightnessAutomatic = (1 == cr.getInt(cr.getColumnIndexOrThrow("brightness_auto")));
        brightnessValue = cr.getInt(cr.getColumnIndexOrThrow("brightness"));
        // The snapshot starts equal to the loaded values, so cancelling the dialog before any
        // commit goes back to the stored state.
        oldBrightnessAutomatic = brightnessAutomatic;
        oldBrightnessValue = brightnessValue;
        brightness.setBrightnessValue(brightnessValue);
        brightness.setAutomaticChecked(brightnessAutomatic);
        Log.i(tag, "InitialItems:Name = " + cr.getString(cr.getColumnIndexOrThrow("mode_name"))
		+ "; BrightnessAutomatic = " + brightnessAutomatic + "; brightnessValue = " + brightnessValue);
        cr.close();
    }
    
    private void SetAllDisabled() {
        // Used for OPENE_EXISTMODE_DEFAULT, so every setting of that built-in mode is view-only.
        modeName.setEnabled(false);
        baseNet.setEnabled(false);
        netData.setEnabled(false);
        wifi.setEnabled(false);
        gps.setEnabled(false);
        brightness.setEnabled(false);
        timeout.setEnabled(false);
        feedback.setEnabled(false);
        bluetooth.setEnabled(false);
        sync.setEnabled(false);
        rotate.setEnabled(false);
    }
    
    private void SetNameDisabled() {
        // Editable built-in modes keep their fixed name but allow every other setting to change.
        modeName.setEnabled(false);
    }

    // Logs the current brightness values when the brightness preference is clicked.
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
    	if(preference == brightness){
    		Log.w(tag, "on Brightness Preference Clicked: brightnessValue = " + brightnessValue
    				+ "; brightnessAutomatic = " + brightnessAutomatic);
    	}
        return   super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    public void InitialListener() {
		
		// Returning true lets the EditTextPreference keep the new text; the summary is updated
		// from the field because getSummary is what gets saved.
		modeName.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				modeNameValue = newValue.toString();
				updateModeName();
				return true;
			}
		});
	
		baseNet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The click listener runs after the checkbox has toggled, so isChecked gives the
				// new state; mobile data and sync are then cleared on each click, in either
				// direction.
				updateBaseNet();
				netData.setChecked(false);
				sync.setChecked(false);
				updateNetData();
				updateSync();
				return true;
			}
		});
		
		netData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateNetData();
				return true;
			}
		});
		
		wifi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateWifi();
				return true;
			}
		});
		
		gps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateGPS();
				return true;
			}
		});
		
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateFeedBack();
				return true;
			}
		});
		
		bluetooth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateBluetooth();
				return true;
			}
		});
		
		sync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateSync();
				return true;
			}
		});
		
		timeout.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The change listener runs before the ListPreference stores newValue, so the field
				// is updated first and the summary is built from it.
				timeoutValue = newValue.toString();
				updateTimeout();
				return true;
			}
		});
		
		rotate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateRotate();
				return true;
			}
		});
		
		brightness.setOnBrightnessChangedListener(new BrightnessPreference.OnBrightnessChangedListener() {
			@Override
			public int onProgressChanged(int progress) {
				//Adjust the screen brightness. 
		    	Log.w(tag, "onBrighenessChangedListener OnProgressChanged");
				WindowManager.LayoutParams lp = getWindow().getAttributes();			
				// The slider is offset by 20 so it never reaches full darkness; progress 0 gives
				// 20/255, about 0.078, and progress 235 gives 255/255 = 1.0 for this window only.
				lp.screenBrightness = ((float) progress+20) / 255.0f;
				getWindow().setAttributes(lp);	
				// brightnessValue holds the absolute level in 20..255, not the slider position.
				brightnessValue = progress+20;
				updateBrightness();
				return progress;
			}

			@Override
			public int setBrightness(int level) {
				//Adjust the screen brightness. 
				WindowManager.LayoutParams lp = getWindow().getAttributes();			
				// Unlike onProgressChanged, level is already an absolute 0..255 value, so no
				// offset is added.
				lp.screenBrightness = ((float) level) / 255.0f;
				getWindow().setAttributes(lp);		
				return level;
			}

			@Override
			public void onPositiveClosed() {
				// Confirming the dialog makes the current values the new snapshot.
				oldBrightnessValue = brightnessValue;
				oldBrightnessAutomatic = brightnessAutomatic;
				updateBrightness();
			}

			@Override
			public void onNegativeClosed() {
				// Cancelling goes back to the last confirmed values; only the summary is refreshed
				// here.
				brightnessValue = oldBrightnessValue;
				brightnessAutomatic = oldBrightnessAutomatic;
				updateBrightness();
			}

			@Override
			public void onCheckBoxClicked(boolean checked) {
				brightnessAutomatic = checked;
				updateBrightness();
			}
		});		
    }
    
    public void updateModeName() {
		// With no edited name yet, the summary falls back to the general_mode label.
		if (modeNameValue == null) {
			modeName.setSummary(R.string.general_mode);
		} else {
			modeName.setSummary(modeNameValue);
		}
    }
    
	public void updateTimeout() {
		String EnteryValue = getTimeoutEnteryValue();
		timeout.setSummary(EnteryValue);
	}
    
	private void updateBaseNet() {
		if (baseNet.isChecked()) {
			baseNet.setSummary(R.string.basenet_summary_on);
		} else {
			baseNet.setSummary(R.string.basenet_summary_off);
		}
	}
	
	private void updateNetData() {
		if (netData.isChecked()) {
			netData.setSummary(R.string.netdata_summary_on);
		} else {
			netData.setSummary(R.string.netdata_summary_off);
		}
	}
	
	private void updateWifi() {
		if (wifi.isChecked()) {
			wifi.setSummary(R.string.wifi_summary_on);
		} else {
			wifi.setSummary(R.string.wifi_summary_off);
		}
	}
	
	private void updateGPS() {
		if (gps.isChecked()) {
			gps.setSummary(R.string.gps_summary_on);
		} else {
			gps.setSummary(R.string.gps_summary_off);
		}
	}
	
	private void updateFeedBack() {
		if (feedback.isChecked()) {
			feedback.setSummary(R.string.feedback_summary_on);
		} else {
			feedback.setSummary(R.string.feedback_summary_off);
		}
	}
	
	private void updateBluetooth() {
		if (bluetooth.isChecked()) {
			bluetooth.setSummary(R.string.bluetooth_summary_on);
		} else {
			bluetooth.setSummary(R.string.bluetooth_summary_off);
		}
	}
	
	private void updateSync() {
		if (sync.isChecked()) {
			sync.setSummary(R.string.sync_summary_on);
		} else {
			sync.setSummary(R.string.sync_summary_off);
		}
	}
	
	private void updateRotate() {
		if (rotate.isChecked()) {
			rotate.setSummary(R.string.rotate_summary_on);
		} else {
			rotate.setSummary(R.string.rotate_summary_off);
		}
	}
	
	private void updateBrightness() {
		Log.w(tag, "updateBrightness Enter");
		if (brightnessAutomatic) {
			Log.i(tag, "auto brightness summary");
			brightness.setSummary(R.string.brightness_summary_automatic);
		} else {
			Log.i(tag, "value brightness summary");
			// 20 is the lowest level the slider allows, so it gets its own label rather than "0".
			if (brightnessValue == 20) {
				brightness.setSummary(R.string.brightness_summary_lowestbrightness);
			} else {
				// Maps 20..255 onto 0..100 with integer division; for example 137 gives
				// (117*100)/235 = 49, and 255 gives 100.
				brightness.setSummary(getResources().getString(R.string.brightness_summary_value, 
						(brightnessValue-20)*100/235));
			}
		}
	}
	
	private void UpdateAll() {
		updateBaseNet();
		updateNetData();
		updateWifi();
		updateGPS();
		updateTimeout();
		updateFeedBack();
		updateBluetooth();
		updateSync();
		updateBrightness();
		updateRotate();
	}
    
    /**
     * Turns the millisecond string into a number plus unit label, for example "120000" becomes "2"
     * followed by minute_units. Any value not listed returns "get failed", and a null timeoutValue
     * throws.
     */
    public String getTimeoutEnteryValue() {
		String EnteryValue = "get failed";
		
		if (this.timeoutValue.equals("15000")) {
            EnteryValue = "15" + getResources().getString(R.string.second_unit);
        } else if (this.timeoutValue.equals("30000")) {
            EnteryValue = "30" + getResources().getString(R.string.second_unit);
        } else if (this.timeoutValue.equals("60000")) {
            // One minute uses the singular minute_unit, while two minutes and longer use
            // minute_units.
            EnteryValue = "1" + getResources().getString(R.string.minute_unit);
        } else if (this.timeoutValue.equals("120000")) {
            EnteryValue = "2" + getResources().getString(R.string.minute_units);
        } else if (this.timeoutValue.equals("300000")) {
            EnteryValue = "5" + getResources().getString(R.string.minute_units);
        } else if (this.timeoutValue.equals("600000")) {
            EnteryValue = "10"+ getResources().getString(R.string.minute_units);
        } else if (this.timeoutValue.equals("1800000")) {
        	EnteryValue = "30"+ getResources().getString(R.string.minute_units);
        } 
		return EnteryValue;
    }
}
