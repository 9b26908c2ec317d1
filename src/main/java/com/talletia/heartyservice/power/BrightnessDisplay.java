/*
 * Applies a screen brightness passed in the intent, then closes itself. The value is written to
 * the system setting along with a change notification. In manual mode it is also set on this
 * window, and a handler finishes the activity 600 ms after onStart.
 */
package com.talletia.heartyservice.power;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessDisplay extends Activity{
	
	private MyHandler handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to 255, the top of the 0..255 system scale. A missing mode counts as manual.
		int brightness = intent.getIntExtra("brightness", 255);
		int brightnessMode = intent.getIntExtra("brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
		getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
		if(brightnessMode ==Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL ){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Window brightness uses 0..1, so 255 gives 1.0 and 128 gives about 0.5.
			lp.screenBrightness = brightness / (float)255;
			getWindow().setAttributes(lp);
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// close this activity shortly after the brightness has been applied
		handler.sendEmptyMessageDelayed(0, 600);
	}
	
	
	/**
	 * Any message finishes the activity. The handler is created as a field while the activity is
	 * constructed, so it runs on the main thread's looper.
	 */
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
		
	}

}
