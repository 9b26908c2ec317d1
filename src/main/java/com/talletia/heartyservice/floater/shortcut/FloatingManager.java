/*
 * Holds one process-wide WindowManager, LayoutInflater and shared LayoutParams object for the
 * shortcut float, and starts the float service when the user setting asks for it. getInstance
 * builds the single instance from the application context, so any context passed later is ignored.
 * Callers edit the LayoutParams returned by getSmallWMParams in place. The status bar height is
 * looked up once by reflection and cached in a static field.
 */
package com.talletia.heartyservice.floater.shortcut;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.reflect.Field;

public class FloatingManager {
	private static final String TAG = FloatingManager.class.getSimpleName();

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile FloatingManager mManager = null;

	private WindowManager mWm = null;
	private WindowManager.LayoutParams mSmallWMParams = new WindowManager.LayoutParams();
	private LayoutInflater mInflater;

	/**
	 * Zero means the height has not been looked up yet; getStatusBarHeight stores its result here.
	 */
	private static int mStatusBarHeight = 0;

	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;

	private FloatingManager(Context context) {
		// 取得窗口管理器
		mWm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		mInflater = LayoutInflater.from(context.getApplicationContext());
	}

	/**
	 * Only the first call's context is used; every later call returns that same instance whatever
	 * it passes.
	 */
	public static FloatingManager getInstance(Context context) {
		if (mManager == null) {

			synchronized (FloatingManager.class) {
				if (mManager == null) {
					mManager = new FloatingManager(context);
				}
			}

		}
		return mManager;
	}

	public WindowManager.LayoutParams getSmallWMParams() {
		return mSmallWMParams;
	}

	public WindowManager getSysWindowManager(){
		return mWm;
	}

	public static int getStatusBarHeight(Context context) {
		// Zero doubles as the not-yet-computed marker, so a real height of 0 would be looked up
		// again on every call.
		if (mStatusBarHeight == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int dimenId = (Integer) field.get(dimens);
				mStatusBarHeight = context.getResources().getDimensionPixelSize(
						dimenId);
			} catch (Exception e) {
				// Any reflection or resource failure falls back to 50 pixels, which is cached like
				// a real value, so later calls don't retry.
				mStatusBarHeight = 50;
				e.printStackTrace();
			}

		}
		return mStatusBarHeight;
	}

	/**
	 * Starts the float service when the shortcut float is enabled in the settings.
	 */
	public static void initFloater() {
		// The setting defaults to false, so the service starts only once the user has turned the
		// float on; nothing here stops it when the setting is off.
		boolean showFloat = SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "pref_show_shortcut_float", false);
		if (showFloat) {
			HeartyServiceApp.getDefault().startService(new Intent(HeartyServiceApp.getDefault(), FloatServiceForP.class));
		}
	}
}
