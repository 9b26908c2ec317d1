/*
 * A settings dialog preference lets the user pick a screen brightness with a seek bar or switch to
 * automatic mode, previewing each change through an OnBrightnessChangedListener. Binding the
 * dialog loads the saved level and automatic flag from a private preferences file into the
 * controls, then snapshots the system brightness and mode. Closing with OK saves both values,
 * updates the summary and notifies the listener. Either way the dialog then asks the listener to
 * restore the snapshot. The listener must be set before the dialog is shown, because every control
 * callback calls it directly.
 */
package com.talletia.heartyservice.power;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class BrightnessPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String tag = "BrightnessPreference";
	/** minimum brightness level */
	public static final int MINIMUM_BACKLIGHT = 20;
	/** maximum brightness level */
	public static final int MAXIMUM_BACKLIGHT = 255;
	/**
	 * Progress is an offset from MINIMUM_BACKLIGHT, so progress 0..235 means level 20..255.
	 */
	public SeekBar mSeekBar;
	
	public CheckBox mCheckBox;
	
	public int mValue;
	public TextView mProgressPercentText;
	private OnBrightnessChangedListener mListener;
	/**
	 * System brightness captured each time the dialog is bound and handed back to the listener on
	 * close; it falls back to 255 when the setting is missing.
	 */
	private int mOldBrightness;
	/**
	 * System brightness mode captured at bind time; if the brightness lookup throws, this keeps
	 * its previous value.
	 */
	private int mOldAutomatic;
	
	/**
	 * Both the dialog and the public getters and setters read and write the same two keys in this
	 * file.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	private Context mContext;

	private int mZeroText;

	private int mUnitsText;

	private int mMessageText;
	public interface OnBrightnessChangedListener {
		/** OK button clicked */
		public void onPositiveClosed();
		/** Cancel button clicked */
		public void onNegativeClosed();

		public int setBrightness(int brightness);
		
	    /** CheckBox clicked */
	    public void onCheckBoxClicked(boolean checked);

	    /** SeekBar dragging */
	    public int onProgressChanged(int progress);
	}
	
	void setOnBrightnessChangedListener(OnBrightnessChangedListener listener) {
		mListener = listener;
	}

	public BrightnessPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// The attributes are looked up with no namespace, so only unprefixed XML attributes match;
		// otherwise the given resource ids are used.
		mZeroText = attrs.getAttributeResourceValue(null, "zeroText",
				R.string.brightness_dialog_zero);
		mUnitsText = attrs.getAttributeResourceValue(null, "unitsText",
				R.string.brightness_dialog_units);
		mMessageText = attrs.getAttributeResourceValue(null, "dialogMessage",
				R.string.brightness_dialog_empty);
		

		setDialogLayoutResource(R.layout.brightness_dialog);

		sp = context.getSharedPreferences("brightness_preference",Context.MODE_PRIVATE);
		editor = sp.edit();   
	}

	/**
	 *按下CheckBox的回调函数
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		Log.w(tag, "CheckBox onCheckedChanged Enter: boolean params = "
				+ checked);
		// Visibility is switched first so the controls match the mode before the listener previews
		// it.
		setMode(checked);
		
        if (!checked) {
            mListener.onCheckBoxClicked(false);
            // Manual mode previews the slider's level, e.g. progress 100 gives level 120.
            mListener.setBrightness(mSeekBar.getProgress() + MINIMUM_BACKLIGHT);
        } else {
            mListener.onCheckBoxClicked(true);
            // Automatic mode passes the fixed value 100 instead of the slider level.
            mListener.setBrightness(100);
        }
	}

	/**
     *拖动SeekBar的回调函数
     */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The listener receives raw progress (0..235), not the level, so any offset must be
		// applied on its side.
		Log.w(tag, "BrightnessPreference Enter: seekbar onProgress change");
		
		// 根据seekbar的进度值改变亮度值
		mListener.onProgressChanged(progress);
		
		setProgressPercent();
	}

	/**
     *滑动SeekBar时的回调函数
     */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
     *结束滑动SeekBar的回调函数
     */
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
    protected void onBindDialogView(View view) {
		Log.w(tag, "onBindDialongView Enter");
		
		//取得TextView, CheckBox, SeekBar的引用
		mSeekBar = (SeekBar)view.findViewById(R.id.brightness_seekbar);
		// Max is 235, so the slider can never go below the minimum level.
		mSeekBar.setMax(MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
		
		
		mProgressPercentText = (TextView) view.findViewById(R.id.progress_percent);
		mCheckBox = (CheckBox)view.findViewById(R.id.brightness_dialog_automatic);
		
		//设置CheckBox的回调
		mCheckBox.setOnCheckedChangeListener(this);
		//设置SeekBar的回调
		mSeekBar.setOnSeekBarChangeListener(this);
		
		//初始化SeekBar和CheckBox的状态
		InitialSeekBar();
		
		
		//取得旧的屏幕亮度和亮度模式
		try{
			mOldBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
	        mOldAutomatic = android.provider.Settings.System.getInt(getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
	        
	    }catch(Settings.SettingNotFoundException e){
	    	Log.e("BrightnessPreferences", "onBindDialogView SettingNotFoundException set---mOldBrightness MAX_VALUE !!!");
	    	mOldBrightness = MAXIMUM_BACKLIGHT;
	    }
    }

	private void setMode(boolean checked) {
		Log.w(tag, "setMode Enter");
			if(checked){
				mSeekBar.setVisibility(View.GONE);
				mProgressPercentText.setVisibility(View.GONE);
			}else{
				mSeekBar.setVisibility(View.VISIBLE);
				mProgressPercentText.setVisibility(View.VISIBLE);
			}
	}
	
	@Override
    protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult){
			Log.w(tag, "positive result");
			// The level, not the progress, is stored: progress 235 is saved as 255.
			editor.putInt("brightness_preference_brightness", mSeekBar.getProgress() + MINIMUM_BACKLIGHT).commit();
			
			editor.putBoolean("brightness_preference_automatic", mCheckBox.isChecked()).commit();
			
			UpdateBrightnessSummary(mSeekBar.getProgress() + MINIMUM_BACKLIGHT, mCheckBox.isChecked());
			
			mListener.onPositiveClosed();
		}else{
			Log.w(tag, "negative result");
			mListener.onNegativeClosed();
		}
		
		// The snapshot is restored after both OK and Cancel, following onPositiveClosed or
		// onNegativeClosed.
		restoreOldBrightness();
    }

	private void restoreOldBrightness(){
		try{
			// A value of 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC, which is written back, and
			// observers of the brightness URI are notified.
			if(mOldAutomatic == 1){
				android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE
								, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				mContext.getContentResolver().notifyChange(android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS), null);
				mListener.setBrightness(100);
               
			}else{
				mListener.setBrightness(mOldBrightness);
			}
			Log.w("restoreOldBrightness", "mOldBrightness = " + mOldBrightness);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setProgressPercent(){
		if(mProgressPercentText != null && mSeekBar != null){
			int max = mSeekBar.getMax();
			if(max > 0){
				int progress = mSeekBar.getProgress();
				if(progress >=0 && progress <= max){
					// The percentage covers the slider range, not 0..255, with integer division:
					// progress 117 of 235 shows 49%.
					mProgressPercentText.setText(progress * 100 /max + "%" );
				}
			}
		}
	}
	
	
	private void InitialSeekBar() {
		Log.w(tag, "initialSeekBar Enter");
		 
		//取SeekBar默认的进度,默认为全亮度(255)
		mSeekBar.setProgress(sp.getInt("brightness_preference_brightness", MAXIMUM_BACKLIGHT) - MINIMUM_BACKLIGHT);
		setProgressPercent();
		
	    //取CheckBox默认的状态
	    mCheckBox.setChecked(sp.getBoolean("brightness_preference_automatic", false));
	    
	}
	
	/**
	 * Returns the stored level, not slider progress, and defaults to 255 when nothing has been
	 * saved.
	 */
	public int getBrightnessValue(){
		return sp.getInt("brightness_preference_brightness", MAXIMUM_BACKLIGHT);
		
	}
	/**
	 * The value is stored as given; the next time the dialog opens, 20 is subtracted from it to
	 * get the progress.
	 */
	public void setBrightnessValue(int value){
		editor.putInt("brightness_preference_brightness", value).commit();
		
	}
	
	public boolean isAutomaticChecked() {
		return sp.getBoolean("brightness_preference_automatic", false);
		
	}
	
	public void setAutomaticChecked(boolean isChecked) {
		editor.putBoolean("brightness_preference_automatic", isChecked).commit();
	}
    
    private void UpdateBrightnessSummary(int brightness, boolean automatic){
    	if(automatic){
    		this.setSummary(R.string.brightness_summary_automatic);
    	}else{
    		// The lowest level gets its own text. Other levels show a percentage of 255, e.g. 128
    		// gives 50%.
    		if(brightness == MINIMUM_BACKLIGHT){
    			this.setSummary(R.string.brightness_summary_lowestbrightness);
    		}else{
    			Resources res = mContext.getResources();
    			this.setSummary(res.getString(R.string.brightness_summary_value, (brightness*100/MAXIMUM_BACKLIGHT)));
    		}
    	}
    }
    
    @Override
    protected void onBindView(View view) {
    	super.onBindView(view);
    	TextView summary = (TextView)view.findViewById(android.R.id.summary);
    	TextView title = (TextView)view.findViewById(android.R.id.title);
    	// Text sizes are in dip, while setPadding below takes raw pixels.
    	title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    	summary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    	
    	//int left, int top, int right, int bottom
    	summary.setPadding(15, 0, 0, 0);
    	title.setPadding(15, 0, 0, 0);
    }
}
