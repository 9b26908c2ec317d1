/*
 * Shows a small floating window with the current network speed and a connection-type icon, which
 * the user can drag or tap to open the detail screen. A worker thread started in onCreate runs
 * once a second while isRun is true. Whenever the network state is not 0, it refreshes the speed
 * text through NetworkUtil and posts WHAT to a main-thread Handler. That Handler sets the text and
 * adds, re-icons or removes the overlay depending on the network state and the lock screen.
 * onStart calls createView to set up the window parameters and dragging whenever the view is not
 * attached, and the window position is kept in shared preferences under "x" and "y".
 */
package com.talletia.heartyservice.floater;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class BackgroundService extends Service {

	private static final String TAG = "NetMonitor";
	private static String PREFS_NAME = "com.talletia.netmonitor";
	/**
	 * Message code shared by the polling thread and the Handler, which ignores any other code.
	 */
	protected static final int WHAT = 0x123456;
	Context mContext;
	View floatView;
	ImageView downloadIv;
	TextView flowTxt;
	private float mTouchStartX;
	private float mTouchStartY;
	private int statusBarHeight = 0;
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	/**
	 * Cleared in onDestroy; the polling loop checks it on every pass and detaches the view once it
	 * is false.
	 */
	boolean isRun = true;
	/**
	 * Tracks whether floatView is currently attached to wm, so the add and remove branches do not
	 * repeat an addView or removeView.
	 */
	private boolean viewAdded = false;
	Map<String, Long> map = new TreeMap<String, Long>();
	boolean isScreenOn = true;
	private String flowInfoStr;
	private Handler mHandler = null;
	KeyguardManager mKeyguardManager;
	LinearLayout mLayout;
	private NetTrafficSettingDatas netSettingDatas;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		mContext = this;
		wm = (WindowManager) getSystemService("window");
		wmParams = new WindowManager.LayoutParams();
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		floatView = LayoutInflater.from(this).inflate(R.layout.floater, null);
		downloadIv = (ImageView) floatView
				.findViewById(R.id.downloadingImgBtn);
		flowTxt = (TextView) floatView.findViewById(R.id.downloadingInfoTxt);
		flowTxt.setTextColor(Color.WHITE);
		netSettingDatas = NetTrafficSettingDatas.getInstance(this);

		flowTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_UP in the touch listener sets ismove to true because that handler already
				// opened the detail screen for a tap or ended a drag; this click is then swallowed
				// and the flag reset.
				if (!ismove) {
					Intent intent = new Intent();
					intent.setClass(BackgroundService.this,
							DetailNetMonitor.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				ismove = false;
			}
		});

		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRun) {
					Log.e(TAG,
							"float__BackgroundService___isRun="+isRun);
					HeartyServiceApp.getDefault();
					// Refreshes and posts only when the network state is not 0; otherwise the
					// thread just sleeps, and the Handler is not called.
					if ( NetworkUtil.getNetworkState(mContext) != 0) {

						NetworkUtil.updateFlowData(mContext, 0);
						flowInfoStr = NetworkUtil.getFlowData();
						Message msg = new Message();
						msg.what = WHAT;
						// mHandler is assigned after the thread starts, so the first passes can
						// find it null and skip posting.
						if (null != mHandler){
							mHandler.sendMessage(msg);
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag, but only isRun ends the loop.
						Thread.currentThread().interrupt();
					}
				}
				// Runs once the loop exits; removeView throws if the view is not attached, which
				// the catch absorbs.
				try {
					viewAdded = false;
					wm.removeView(floatView);
					Log.i(TAG, "removeView 111");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mThread.start();
		// Created on the thread running onCreate, so handleMessage and every view change it makes
		// run on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (WHAT == msg.what) {
					Log.i(TAG, "MSG================" + flowInfoStr);
					flowTxt.setText(flowInfoStr);
					// Re-adds the overlay on any tick where it is detached, the network state is
					// not 0 and the keyguard is not restricting input.
					if (!viewAdded
							&&  NetworkUtil.getNetworkState(mContext) != 0
							&& !mKeyguardManager.inKeyguardRestrictedInputMode()) {
						try {
							wm.addView(floatView, wmParams);
							viewAdded = true;
							Log.i(TAG, "addView 111");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 屏幕锁屏的状态下关闭该悬浮框
					if ( NetworkUtil.getNetworkState(mContext) == 1
							&& !mKeyguardManager.inKeyguardRestrictedInputMode()) {
						// State 1 selects the wifi icon and state 5 the gsm icon; for any other
						// state, or while the keyguard restricts input, the last branch detaches
						// the overlay, and a later tick re-adds it once the conditions allow.
						downloadIv.setImageResource(R.drawable.wifi);
					} else if ( NetworkUtil.getNetworkState(mContext) == 5
							&& !mKeyguardManager.inKeyguardRestrictedInputMode()) {
						downloadIv.setImageResource(R.drawable.gsm);
					} else if (viewAdded) {
						try {
							wm.removeView(floatView);
							viewAdded = false;
							Log.i(TAG, "removeView 222");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		try {
			// removeView throws if the view is not attached, which the catch absorbs, and the
			// polling thread makes its own remove attempt after isRun is cleared.
			wm.removeView(floatView);
			viewAdded = false;
			Log.i(TAG, "removeView 333");
		} catch (Exception e) {
			Log.d(TAG, "Exception 2");
		}
		isRun = false;
		SharedPreferences sp = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Persists the last window position so the next createView restores it.
		edit.putInt("x", wmParams.x);
		edit.putInt("y", wmParams.y);
		edit.commit();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart____viewAdded=" + viewAdded);
		super.onStart(intent, startId);
		// onStart can run for each start request, so the window is only set up again when it is
		// not currently attached.
		if (!viewAdded) {
			createView();
		}

	}

	/**
	 * Fills in the shared wmParams, using saved coordinates or the defaults x 0 and y 100, and
	 * attaches the view right away when the network state is not 0. If addView fails, the
	 * exception is ignored and viewAdded stays false, so the Handler tries again on a later tick.
	 */
	private void createView() {
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

		// FLAG_NOT_FOCUSABLE lets key input go to the windows behind the overlay.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角

		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		SharedPreferences sp = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		wmParams.x = sp.getInt("x", 0);
		wmParams.y = sp.getInt("y", 100);

		// 设置悬浮窗口长宽数据
		wmParams.width = getResources().getDimensionPixelSize(
				R.dimen.float_box_width);
		wmParams.height = getResources().getDimensionPixelSize(
				R.dimen.float_outer_height);
		wmParams.format = 1;
		wmParams.alpha = (float) 0.6;// 透明度

		if ( NetworkUtil.getNetworkState(BackgroundService.this) != 0) {
			try {
				wm.addView(floatView, wmParams);
				viewAdded = true;
				Log.i(TAG, "addView 222");
			} catch (Exception e) {
			}
		}

		flowTxt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对View的坐标，即以此View左上角为原点
				if (!netSettingDatas.getFloaterFix()) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// Stores the grab offset inside the view, and also the raw down point
						// minus the status bar height, so that positions are in window coordinates
						// measured below the status bar.
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						xDownInScreen = event.getRawX();
						yDownInScreen = event.getRawY();
						yDownInScreen = yDownInScreen - getStatusBarHeight();
						x = event.getRawX();
						y = event.getRawY();
						y = y - getStatusBarHeight();
						break;

					case MotionEvent.ACTION_MOVE:
						x = event.getRawX();
						y = event.getRawY();
						y = y - getStatusBarHeight();
						updateViewPosition();
						break;

					case MotionEvent.ACTION_UP:
						saveViewPosition();
						// This counts as a tap when the finger ends within 15 px of where it went
						// down. Example: down at raw x 300, moved to raw x 302, gives 300 - 302 = -2.
						if ((xDownInScreen - x) < 15
								&& (xDownInScreen - x) > -15
								&& (yDownInScreen - y) < 15
								&& (yDownInScreen - y) > -15) {
							Intent intent = new Intent();
							intent.setClass(BackgroundService.this,
									DetailNetMonitor.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							ismove = true;
						} else if (Math.abs(xDownInScreen - x) < 1
								&& Math.abs(yDownInScreen - y) < 1) {
							Intent intent = new Intent();
							intent.setClass(BackgroundService.this,
									DetailNetMonitor.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							ismove = true;
						} else {
							ismove = true;
						}
						break;
					}
				}

				// Not consuming the event lets the click listener run after ACTION_UP, and the
				// ismove flag stops it from opening the detail screen a second time.
				return false;
			}
		});

	}

	/**
	 * Example with a 50 px status bar: raw y 500 gives y 450, and a grab 30 px down gives
	 * wmParams.y 420. Layout errors, such as the view being detached, are swallowed.
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		try {
			// The top-left follows the finger minus the grab offset. Raw x 300 and a grab 20 px in
			// give x 280.
			wmParams.x = (int) (x - mTouchStartX);
			wmParams.y = (int) (y - mTouchStartY);
			wm.updateViewLayout(floatView, wmParams); // 刷新显示
		} catch (Exception e) {

		}
	}

	/**
	 * Recomputes the position from the last finger point and commits it synchronously, so the
	 * saved value matches the final drag position.
	 */
	private void saveViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);

		SharedPreferences sp = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("x", wmParams.x);
		edit.putInt("y", wmParams.y);
		edit.commit();
	}

	/**
	 * The result is cached after the first lookup, which reads the platform's internal
	 * status_bar_height dimension by reflection. If that lookup fails, 50 px is used instead, and
	 * a cached value of 0 makes the next call try the lookup again.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int dimenId = (Integer) field.get(dimens);
				statusBarHeight = getResources().getDimensionPixelSize(dimenId);
			} catch (Exception e) {
				statusBarHeight = 50;
				e.printStackTrace();

			}
		}
		return statusBarHeight;
	}

	/**
	 * Raw down point minus the status bar height; ACTION_UP compares it with x and y to tell a tap
	 * from a drag.
	 */
	private float xDownInScreen;

	private float yDownInScreen;

	/**
	 * Latest finger position in window coordinates, updated on ACTION_DOWN and ACTION_MOVE.
	 */
	private float x, y;

	boolean ismove = false;
}
