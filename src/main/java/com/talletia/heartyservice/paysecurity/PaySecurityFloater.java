/*
 * Shows a translucent banner across the top of the screen during a pay-security check, with one
 * frame for "checking" and one for "finished". The static show, hide and isShown methods serialize
 * on sLock and keep at most one instance, created lazily. setState maps the int type to one of
 * three State objects: init runs only when the state changes (adding or reusing the window and
 * toggling frames), while invalidate runs on every call (updating text or removing the window).
 * Tapping either settings icon opens a single-choice dialog that saves the chosen checking
 * setting.
 */
package com.talletia.heartyservice.paysecurity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.reflect.Field;

public class PaySecurityFloater {

	/**
	 * intToState maps these values to states, and any other int behaves like SHOW_TYPE_HIDE.
	 */
	public static final int SHOW_TYPE_HIDE = 0;
	public static final int SHOW_TYPE_CHECKING = 1;
	public static final int SHOW_TYPE_FINISH = 2;
	
	private static final String TAG = "PaySecurityFloater";
	/**
	 * Holds the most recent settings dialog so the next click can dismiss it first; it is written
	 * through setDialog, which locks the class rather than sLock.
	 */
	private static AlertDialog sDialog = null;
	private static PaySecurityFloater sPaySecurityFloater = null;
	/**
	 * Guards the singleton and every state transition started from the static methods.
	 */
	private static Object sLock = new Object();
	/**
	 * Becomes true only after addView succeeds and false only after removeView succeeds, so a
	 * failed call leaves it unchanged.
	 */
	private boolean mIsFloaterShown = false;
	private State mCurrSate = null;
	private WindowManager.LayoutParams mParams;
	private WindowManager mWindowManager;
	private View mLayout = null;
	private View mFrameChecking = null;
	private View mFrameFinish = null;
	private TextView mCheckingTxt = null;
	private TextView mFinishTxt = null;
	private View mSettingImgChecking = null;
	private View mSettingImgFinish = null;
	/**
	 * Zero means the height has not been looked up yet.
	 */
	private int mStatusBarHeight = 0;
	
	/**
	 * Field initializers run before this body, so mHideState is already non-null here.
	 */
	private PaySecurityFloater() {
		mCurrSate = mHideState;
	}
	
	/**
	 * Example: show(SHOW_TYPE_CHECKING, "a") with no instance creates one, adds the window, shows
	 * the checking frame and sets "a"; a second show(SHOW_TYPE_CHECKING, "b") only replaces the
	 * text.
	 */
	public static void show(int showType, String noticeTxt) {
		synchronized (sLock) {
			if (sPaySecurityFloater == null) {
				// Avoids building an instance whose first act would be hiding.
				if (showType == SHOW_TYPE_HIDE)
					return;
				sPaySecurityFloater = new PaySecurityFloater();
			}
			sPaySecurityFloater.setState(showType, noticeTxt);
		}
	}
	
	/**
	 * Dropping the instance means the next show inflates a new layout and builds new params.
	 */
	public static void hide() {
		synchronized (sLock) {
			if (sPaySecurityFloater != null) {
				sPaySecurityFloater.setState(SHOW_TYPE_HIDE, null);
				sPaySecurityFloater = null;
			}
		}
	}
	
	public static boolean isShown() {
		synchronized (sLock) {
			if (sPaySecurityFloater != null)
				return sPaySecurityFloater.mIsFloaterShown;
			else
				return false;
		}
	}
	
	/**
	 * 在横竖屏切换时调整Float的位置
	 * @param newConfig
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		synchronized (sLock) {
			// Skips the update while hidden, because mParams and mLayout may not exist yet.
			if (sPaySecurityFloater != null && sPaySecurityFloater.mIsFloaterShown)
				sPaySecurityFloater.onConfigurationChangedInner(newConfig);
		}
	}
	
	private void onConfigurationChangedInner(Configuration newConfig) {
		updateLayoutParams();
	}
	
	/**
	 * 横屏时居中显示并设置正确的宽度
	 */
	private void updateLayoutParams() {
		Log.d(TAG, "test debug isChargeAp updateLayoutParams, mIsFloaterShown = " + mIsFloaterShown);
		if (mIsFloaterShown && mParams != null && mWindowManager != null && mLayout != null) {
			Point displaySize = new Point();
			mWindowManager.getDefaultDisplay().getSize(displaySize);
			if (displaySize.x > displaySize.y) {
				mParams.x = (displaySize.x - displaySize.y) / 2;
				mParams.width = displaySize.y;
			} else {
				mParams.x = 0;
				mParams.width = displaySize.x;
			}
			mWindowManager.updateViewLayout(mLayout, mParams);
		}
	}
	
	/**
	 * Reads app_type_id for pkgName from the first row the provider returns; with no row, or on
	 * any exception (including a null cursor), the id stays -1 and the result is false.
	 */
	public static boolean isChargeApp(Context context, String pkgName) {
		Cursor cursor = null;
		int appTypeId = -1;
		try {
			Context ctx = context;
			cursor = ctx.getContentResolver().query(
					Uri.parse("content://com.talletia.heartyservice.speedup.provider/app_info/"), 
					new String[]{"app_type_id"}, "pkg_name = ?", new String[]{pkgName}, null);
			if (cursor.moveToNext())
				appTypeId = cursor.getInt(cursor.getColumnIndex("app_type_id"));
		} catch (Exception e) {
			Log.e(TAG, "", e);
			Log.d(TAG, "test debug autorun interface isChargeApp 000 pkgName= " + pkgName +"e =" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	
		// Only these three ids count, so the default -1 never matches.
		if (appTypeId == 9 || appTypeId == 11 || appTypeId == 26) {
			Log.d(TAG, "test debug autorun interface isChargeApp 111 true pkgName= " + pkgName + ",appTypeId=" + appTypeId);
			return true;
		}
		Log.d(TAG, "test debug autorun interface isChargeApp 222 false pkgName= " + pkgName + ",appTypeId=" + appTypeId);
		return false;
	}
	
	/**
	 * Example: moving from checking to finish runs the finish init (same window, frames swapped)
	 * and then sets the finish text.
	 */
	private void setState(int state, String noticeTxt) {
		State changeToState = intToState(state);
		if (mCurrSate != changeToState) {
			mCurrSate = changeToState;
			mCurrSate.init();
		}
		mCurrSate.invalidate(noticeTxt);
	}
	
	private State intToState(int state) {
		State result;
		switch (state) {
		case SHOW_TYPE_CHECKING:
			result = mCheckingState;
			break;
		case SHOW_TYPE_FINISH:
			result = mFinishState;
			break;
		default:
			result = mHideState;
		}
		return result;
	}
	
	/**
	 * The window manager, params and layout are created once per instance; the view lookups and
	 * click wiring run again on every init.
	 */
	private void checkParam() {
		if (SysInfo.isMFV4_0UP())
			;//TODO 4.0处理
		
		Context ctx = HeartyServiceApp.getDefault();
		
		if (mWindowManager == null)
			mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		
		if (mParams == null) {
			mParams = new WindowManager.LayoutParams();
			// Not focusable, so key input goes to the windows behind; left|top gravity makes x and
			// y offsets from the top-left corner.
			mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			mParams.format = PixelFormat.RGBA_8888;
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mParams.gravity = Gravity.LEFT | Gravity.TOP;
			mParams.alpha = 0.6f;
			Point displaySize = new Point();
			mWindowManager.getDefaultDisplay().getSize(displaySize);
			// Uses the same centring rule as updateLayoutParams, so the first layout matches the
			// one applied after rotation.
			if (displaySize.x > displaySize.y) {
				mParams.x = (displaySize.x - displaySize.y) / 2;
				mParams.width = displaySize.y;
			} else {
				mParams.x = 0;
				mParams.width = displaySize.x;
			}
			// Places the banner just below the status bar.
			mParams.y = getStatusBarHeight(ctx);
			mParams.height = ctx.getResources().getDimensionPixelSize(R.dimen.safe_pay_view_height);
		}
		
		if (mLayout == null)
			mLayout = LayoutInflater.from(ctx).inflate(R.layout.pay_sercurity_float_layout, null);
		
		mFrameChecking = mLayout.findViewById(R.id.frame_checking);
		mFrameFinish = mLayout.findViewById(R.id.frame_finish);
		
		mCheckingTxt = (TextView) mLayout.findViewById(R.id.checkTxt);
		mFinishTxt = (TextView) mLayout.findViewById(R.id.finishTxt);
		
		mSettingImgChecking = mLayout.findViewById(R.id.settingImgChecking);
		mSettingImgChecking.setOnClickListener(mSettingOnClickListener);
		mSettingImgFinish = mLayout.findViewById(R.id.settingImgFinish);
		mSettingImgFinish.setOnClickListener(mSettingOnClickListener);
	}
	
	/**
	 * init runs once when a state is entered; invalidate runs on every setState call, including
	 * repeats.
	 */
	private abstract class State {
		abstract void init();
		abstract void invalidate(String noticeTxt);
	}
	
	private final State mHideState = new State() {
		
		@Override
		void init() {
		}
		
		@Override
		void invalidate(String noticeTxt) {
			// If removeView throws, the flag stays true, so a later hide tries again.
			if (mIsFloaterShown) {
				try {
					mFrameChecking.clearAnimation();
					mWindowManager.removeView(mLayout);
					Log.d(TAG, "test debug isChargeAp mHideState invalidate 000, mIsFloaterShown = " + mIsFloaterShown);
					mIsFloaterShown = false;
				} catch (Exception e) {
					Log.d(TAG, "test debug isChargeAp mHideState invalidate 111, e=" + e);
				}
			}
		}
	};
	
	private final State mCheckingState = new State() {
		
		@Override
		void init() {
			checkParam();
			
			// The guard lets a switch between checking and finish reuse the window that is already
			// added; if addView throws, the flag stays false and the next init retries.
			if (!mIsFloaterShown) {
				try {
					mWindowManager.addView(mLayout, mParams);
					Log.d(TAG, "test debug isChargeAp mCheckingState init 000, mIsFloaterShown = " + mIsFloaterShown);
					mIsFloaterShown = true;
				} catch (Exception e) {
					Log.d(TAG, "test debug isChargeAp mCheckingState init 111, e=" + e);
				}
			}
			// The frames are toggled even when addView failed.
			mFrameChecking.setVisibility(View.VISIBLE);
			mFrameFinish.setVisibility(View.GONE);
		}
		
		@Override
		void invalidate(String noticeTxt) {
			Log.d(TAG, "test debug isChargeAp mCheckingState invalidate, mIsFloaterShown = " + mIsFloaterShown);
			mCheckingTxt.setText(noticeTxt);
		}
	};
	
	private final State mFinishState = new State() {
		
		@Override
		void init() {
			checkParam();
			
			if (!mIsFloaterShown) {
				try {
					mWindowManager.addView(mLayout, mParams);
					Log.d(TAG, "test debug isChargeAp mFinishState init 000, mIsFloaterShown = " + mIsFloaterShown);
					mIsFloaterShown = true;
				} catch (Exception e) {
					Log.d(TAG, "test debug isChargeAp mFinishState init 111  ,e=" + e);
				}
			}
			mFrameChecking.setVisibility(View.GONE);
			mFrameFinish.setVisibility(View.VISIBLE);
		}
		
		@Override
		void invalidate(String noticeTxt) {
			Log.d(TAG, "test debug isChargeAp mFinishState invalidate, mIsFloaterShown = " + mIsFloaterShown);
			mFinishTxt.setText(noticeTxt);
		}
	};

	/**
	 * Both icons open the same dialog, and the finish icon hides the floater first. Any earlier
	 * dialog is dismissed, and the current setting is passed as the pre-checked item.
	 */
	private View.OnClickListener mSettingOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v == mSettingImgChecking) { 
				Log.d(TAG, "test debug isChargeApp onClick mSettingImgChecking");
			} else if (v == mSettingImgFinish){
				Log.d(TAG, "test debug isChargeApp onClick mSettingImgFinish");
				PaySecurityFloater.hide();
			}
			
			if (sDialog != null) {
				try {
					sDialog.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
				setDialog(null);
			}
			
			final Bundle bundle = new Bundle();
			Resources res = HeartyServiceApp.getDefault().getResources();
			bundle.putString("title",
					res.getString(R.string.pay_security_setting));
			bundle.putString("positive",
					res.getString(R.string.ok));
			bundle.putString("negative",
					res.getString(R.string.cancel));
			CharSequence[] titles = res
					.getTextArray(R.array.pay_security_setting);
			final int checkedItem = PaySecuritySettingUtils.getPaySecurityCheckingState();
			AlertDialog dlg = NoticeDlgUtil.showSingleChoiceDlg(bundle, titles,
					checkedItem, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Stores the tap in the bundle so the positive handler can read it
							// after the list callback has returned.
							bundle.putInt("choose_id", which);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Example: checkedItem 1, user taps 0 then OK, and 0 is saved; tapping
							// nothing or 1 falls back to or equals 1, so nothing is written.
							int newCheckState = bundle.getInt(
									"choose_id", checkedItem);
							if (newCheckState != checkedItem)
								PaySecuritySettingUtils.setPaySecurityCheckingState(newCheckState);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The identity check keeps an older dialog's dismissal from clearing
							// the reference to a newer one.
							if (sDialog == dialog)
								setDialog(null);
						}
					});
			setDialog(dlg);
		}
	};
	
	/**
	 * Synchronizes on the class object, not on sLock.
	 */
	public synchronized static void setDialog(AlertDialog dialog) {
		sDialog = dialog;
	}
	
	/**
	 * Looks up the platform status_bar_height dimension by reflection on
	 * com.android.internal.R$dimen and caches it. On any exception it stores 50 pixels, which also
	 * stops later lookups.
	 */
	private int getStatusBarHeight(Context ctx) {
		if (mStatusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(obj);
				mStatusBarHeight = ctx.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				mStatusBarHeight = 50;
				Log.e(TAG, "", e);
			} 
		}
		return mStatusBarHeight;
	}
}
