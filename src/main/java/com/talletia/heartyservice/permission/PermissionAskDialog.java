/*
 * Asks the user, in an overlay dialog, whether an app may turn Wi-Fi, Bluetooth or mobile data on
 * or off, then either makes the change or records a refusal. A holder-class singleton stores the
 * latest request (package, permission, enable flag, slot id) in fields that doWhenChooseAllow and
 * doWhenChooseNotAllow read later. MyHandler counts down from ten by reposting itself every
 * second, relabelling the negative button and treating a timeout as a refusal. mPackageList stops
 * a package from being asked again until ten seconds after its dialog is dismissed. Requests that
 * would not change anything are dropped, and some are allowed without asking.
 */
package com.talletia.heartyservice.permission;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.DeviceTools;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionAskDialog {
	private static final String TAG = "PermissionAskDialog";

	/**
	 * Length of the countdown in seconds, and the value mTimeLeft is reset to before each dialog.
	 */
	private static final int WAITTING_SECEND = 10;

	private String mPackageName = null;
	private String mPermission = null;
	private boolean mEnable = false;
	/**
	 * -9999 means no slot was given; doWhenChooseAllow then uses the default mobile-data switch
	 * instead of the per-slot call.
	 */
	private int mSlotId = -9999;
	private String mAppName = "";

	private HeartyServiceApp mContext = null;
	private AlertDialog mDialog = null;
	private int mTimeLeft = WAITTING_SECEND;

	/**
	 * Packages that were asked recently; clearPackageList removes each one ten seconds after its
	 * dialog is dismissed.
	 */
	private List<String> mPackageList = new ArrayList<String>();
	private PermissionAskDialog() {
		closeDialog();
		mContext = HeartyServiceApp.getApplication();
		// The dialogs are built from this application object, so its theme applies to them.
		mContext.setTheme(R.style.ThemeHeartyService2);
	}

	/**
	 * The JVM creates S_INSTANCE on the first getInstance call, and class initialization ensures
	 * it is created only once.
	 */
	private static class SingletonHolder {
        private static final PermissionAskDialog S_INSTANCE = new PermissionAskDialog();
    }

	public static PermissionAskDialog getInstance(){
		return SingletonHolder.S_INSTANCE;
	}

	/**
	 * Stops the countdown and posts CLEAN_DIALOG with the dialog object; the handler acts on that
	 * message only if the same dialog is still current when it runs.
	 */
	private void closeDialog(){
		if(mDialog != null){
			try {
				mDialog.dismiss();
				mHandler.removeMessages(MyHandler.ONE_SECOND);
				Message msg = mHandler.obtainMessage(MyHandler.CLEAN_DIALOG, mDialog);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG,"",e);
			}
			mDialog = null;
		}
	}

	/**
	 * Created with the no-argument Handler constructor while the singleton is built, so it runs on
	 * the looper of the thread that first calls getInstance.
	 */
	private static class MyHandler extends Handler {
		private static final int ONE_SECOND = 0;
		private static final int CLEAN_DIALOG = 1;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case ONE_SECOND:
					try {

						// If the dialog is no longer showing, the tick is not reposted and the
						// countdown stops. Example: mTimeLeft starts at 10, the first tick one
						// second after show makes it 9 and the label shows 9, and the tenth tick
						// reaches 0, records a refusal and dismisses. A null mDialog lands in the
						// catch and is only logged.
						if(getInstance().mDialog.isShowing()){
							getInstance().mTimeLeft--;
							if(getInstance().mTimeLeft <= 0){
								getInstance().doWhenChooseNotAllow();
								getInstance().mDialog.dismiss();
							}else{
								String postfix = ""+getInstance().mTimeLeft;
								String negText = HeartyServiceApp.getContext().getString(R.string.negative_text, postfix);
								Button btn = getInstance().mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
								btn.setText(negText);	
								sendEmptyMessageDelayed(MyHandler.ONE_SECOND, 1000);
							}
						}
						
					} catch (Exception e) {
						Log.e(TAG,"",e);
					}
					break;
				case CLEAN_DIALOG:
					try {
						// Resets the countdown, records a refusal and drops the dialog, but only
						// when the message's dialog is still the current one.
						if(getInstance().mDialog == msg.obj) {
							getInstance().mTimeLeft = WAITTING_SECEND;
							getInstance().doWhenChooseNotAllow();
							getInstance().mDialog.dismiss();
							getInstance().mDialog = null;
							}
						} catch (Exception e) {
						Log.e(TAG,"",e);
					}
					break;
				default :break;				
			}			
		}		
	}

	private MyHandler mHandler = new MyHandler();

	/**
	 * Returns false when the request asks for the state the radio is already in, for example
	 * enable=true while Wi-Fi is on. Every other permission, including CHANGE_NETWORK_STATE,
	 * returns true.
	 */
	public boolean isNetActionViliable(String permission, boolean broadcastEnable) {
		if (permission.equals(Manifest.permission.CHANGE_WIFI_STATE)) {
			boolean wifiEnabled = DeviceTools.isWifiEnabled();
			if (broadcastEnable == wifiEnabled) {
				return false;
			}
		} else if (permission.equals(Manifest.permission.BLUETOOTH_ADMIN)) {
			boolean bluetoothEnabled = DeviceTools.isBluetoothEnable();
			if (broadcastEnable == bluetoothEnabled) {
				return false;
			}
		}
		return true;
	}

	public void showAskDialog(String packageName, String permission, boolean enable,int slotId) {

		// These fields are set before any early return, including the return taken while another
		// dialog is showing, so the allow and deny handlers use the values from the most recent
		// call.
		mPackageName = packageName;
		mPermission = permission;
		mEnable = enable;
		mSlotId = slotId;

		mAppName = InstalledPackages.getAppName(mPackageName);
		if (mAppName != null) {
			Log.d(TAG,"new Thread PermissionAskDialog :mAppName =" + mAppName+", mPackageName = "+mPackageName+", permission = "+ permission +", enable = "+enable+", slotId = "+slotId);	
		}

		if (!isNetActionViliable(permission, enable)) {
			Log.d(TAG,"the action of changing wifi state is invaliable for setting as the old state," +
					"PackageName =" + mPackageName);
			return;
		}
		// Because of the check above, any Wi-Fi or Bluetooth disable request that reaches this
		// point has its radio on, so it is applied without asking. Only a CHANGE_NETWORK_STATE
		// disable goes on to the dialog.
		if (!mEnable) {
			boolean isPermissionTurnOff = Manifest.permission.BLUETOOTH_ADMIN.equals(mPermission) && DeviceTools.isBluetoothEnable()
					|| Manifest.permission.CHANGE_WIFI_STATE.equals(mPermission) && DeviceTools.isWifiEnabled();
			Log.d(TAG,"if APP_PERMISSION_ASK and (BlueTooth or WIFI) turn off, not show ask dialog. isPermissionTurnOff = " + isPermissionTurnOff);
			if (isPermissionTurnOff) {
				getInstance().doWhenChooseAllow();
				return;
			}
		}else if (PermissionSettingUtils.isPackagePermissionNotShowDialog(packageName)) {
			boolean isPermissionTurnOn = Manifest.permission.CHANGE_WIFI_STATE.equals(mPermission) && !DeviceTools.isWifiEnabled();
			Log.d(TAG, "for test app isPermissionTurnOn = " + isPermissionTurnOn);
			if (isPermissionTurnOn) {
				getInstance().doWhenChooseAllow();
				return;
			}
		}
		// Only one dialog is shown at a time; a request that arrives while one is showing is
		// dropped, as is a package still in mPackageList.
		if(mDialog != null && mDialog.isShowing()) {
			return;
		}else {
			if(mPackageList.contains(packageName)) {
				Log.d(TAG,"showAskDialog: is already show packageName = "+packageName);
				return;
			}else {
				mPackageList.add(packageName);
			}

			mTimeLeft = WAITTING_SECEND;
			mContext.updateDisplay(Display.DEFAULT_DISPLAY);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.permission_dialog_title)
				.setPositiveButton(
					R.string.positive_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getInstance().doWhenChooseAllow();
							dialog.dismiss();
						}//end onClick(DialogInterface dialog, int whichButton)
					}//end new DialogInterface.OnClickListener()
				)//end setPositiveButton
				.setNegativeButton(
					mContext.getString(R.string.negative_text,""+getInstance().mTimeLeft),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							getInstance().doWhenChooseNotAllow();
							dialog.dismiss();
						}//end onClick(DialogInterface dialog, int whichButton)
					}//end new DialogInterface.OnClickListener()
				);//end setNegativeButton

			// The message depends on the permission and its direction; a permission outside these
			// three gets no message.
			if(mEnable){
				if(mPermission.equals(Manifest.permission.CHANGE_WIFI_STATE)){
					builder.setMessage(mContext.getString(R.string.permission_dialog_msg_wifi_enable,"<"+mAppName+">")+ mContext.getResources().getString(R.string.askdialog_summary));
				}else if (mPermission.equals(Manifest.permission.BLUETOOTH_ADMIN)){
					builder.setMessage(mContext.getString(R.string.permission_dialog_msg_bluetooth_enable,"<"+mAppName+">")+ mContext.getResources().getString(R.string.askdialog_summary));
				}else if (mPermission.equals(Manifest.permission.CHANGE_NETWORK_STATE)){
					builder.setMessage(mContext.getString(R.string.permission_dialog_msg_connectivity_enable,"<"+mAppName+">")+ mContext.getResources().getString(R.string.askdialog_summary));
				}
			}else{
				if(mPermission.equals(Manifest.permission.CHANGE_WIFI_STATE)){
					builder.setMessage(mContext.getString(R.string.permission_dialog_msg_wifi_disable,"<"+mAppName+">")+ mContext.getResources().getString(R.string.askdialog_summary));
				}else if (mPermission.equals(Manifest.permission.BLUETOOTH_ADMIN)){
					builder.setMessage(mContext.getString(R.string.permission_dialog_msg_bluetooth_disable,"<"+mAppName+">")+ mContext.getResources().getString(R.string.askdialog_summary));
				}else if (mPermission.equals(Manifest.permission.CHANGE_NETWORK_STATE)){
					builder.setMessage(mContext.getString(R.string.permission_dialog_msg_connectivity_disable,"<"+mAppName+">")+ mContext.getResources().getString(R.string.askdialog_summary));
				}
			}
			mDialog = builder.create();
			mDialog.setCanceledOnTouchOutside(false);

			// Runs on every kind of dismissal (allow, deny, timeout or back key), scheduling
			// cleanup of the package list and stopping the countdown.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					Log.d(TAG,"onDismiss: ONE_SECOND");
					clearPackageList();
					mHandler.removeMessages(MyHandler.ONE_SECOND);
				}
	        });
			// Back dismisses the dialog without calling doWhenChooseNotAllow, so no refusal is
			// recorded; returning false leaves normal key handling in place.
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onDialogExit();
						Log.i(TAG, "KEYCODE_BACK dismiss");
					}
					return false;
				}
			});			
			if(Build.VERSION.SDK_INT >= 26){
				mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			}else{
				mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);	
			}
			mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			mDialog.show();
			// The first countdown tick comes one second after show.
			mHandler.sendEmptyMessageDelayed(MyHandler.ONE_SECOND, 1000);
			StandardInterfaceUtils.collapseStatusBar();
				
		}
	}

	/**
	 * Runs 10 s after dismissal on the calling thread's looper and removes the package held in
	 * mPackageName at dismissal.
	 */
	private void clearPackageList() {
		// The package name is captured now because a later request may overwrite mPackageName
		// before the delayed removal runs; the runnable also sets mTimeLeft to 0.
		final String packageName = mPackageName;
		Handler mHandler = new Handler(Looper.myLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG,"run: clearPackageList mPackageName = "+packageName);
				mPackageList.remove(packageName);
				mTimeLeft = 0;
			}
		},10*1000);
	}
	/**
	 * Applies the stored request and then reports it with code 0. For mobile data, the -9999
	 * sentinel selects the default switch; otherwise mSlotId is passed to
	 * setMobileDataEnabled4SubId.
	 */
	private void doWhenChooseAllow(){
		if(Manifest.permission.CHANGE_WIFI_STATE.equals(mPermission)){
			DeviceTools.setWifiEnabled(mEnable);
		} else if (Manifest.permission.BLUETOOTH_ADMIN.equals(mPermission)) {
			DeviceTools.setBluetoothEnabled(mEnable);
		} else if(Manifest.permission.CHANGE_NETWORK_STATE.equals(mPermission)){
                    if (mSlotId == -9999) {
                        DeviceTools.setMobileDataEnabled(mEnable);
                    } else {
                        PortFunction.setMobileDataEnabled4SubId(mSlotId,mEnable);
                    }
                }
		PermissionEventReceiver.sendPermissionEvent(mPackageName, mPermission,
				0, mEnable,mSlotId);
	}

	/**
	 * Refusals are reported with code 1, where doWhenChooseAllow uses 0.
	 */
	private void doWhenChooseNotAllow(){
		// wifi requests send no event when not allowed
		if (!Manifest.permission.CHANGE_WIFI_STATE.equals(mPermission)) {
			PermissionEventReceiver.sendPermissionEvent(mPackageName, mPermission,
					1, mEnable,mSlotId);
		}
	}

	/**
	 * Only dismisses the dialog; the dismiss listener then stops the countdown and schedules the
	 * package list cleanup.
	 */
	private void onDialogExit() {
        if (mDialog != null) {
        	mDialog.dismiss();
        }
    }
}
