/*
 * Shows an overlay dialog that tells the user how many permissions an app holds, and on OK opens a
 * permission control screen for that app. A single lazily created instance keeps at most one
 * notice in mDialog. Each show call checks that it runs in the service process, closes any
 * previous notice, broadcasts a clean-permission-notice action, and then builds and shows the new
 * dialog. A dismiss listener clears mDialog only if the dismissed dialog is still the current one.
 * showNoticPermsDialog takes the count from its caller, while showNoticPermsDialogRefactor looks
 * the count up, shows nothing when it is zero, and sends OK through shouPermissionDetail.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.paysecurity.NoticeDlgUtil;
import com.talletia.heartyservice.permission.refactor.RefactorAppPermissonsControlActivity;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.mifavor.widget.AlertDialog;

public class NewAppPermissionNotice {

	private static final String TAG = "NewAppPermissionNotice";
	private Context mContext;
	private volatile static NewAppPermissionNotice sInstance = null;
	private AlertDialog mDialog = null;
	private NewAppPermissionNotice(){
		closeDialog();
		mContext = HeartyServiceApp.getContext();

	}
	/**
	 * Synchronized, so two threads making the first call at the same moment still create only one
	 * instance.
	 */
	public synchronized static NewAppPermissionNotice getInstance(){
		if(sInstance == null){
			sInstance = new NewAppPermissionNotice();
		}
		return sInstance;
	}
	/**
	 * A failed dismiss is only logged, and the reference is cleared anyway so that a new dialog
	 * can take its place.
	 */
	private void closeDialog(){
		if(mDialog != null){
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG,"",e);
			}
			mDialog = null;
		}	
	}

	public void showNoticPermsDialog(final String pkgName, final String appName, int permsNum) {
		HeartyServiceApp.checkInServiceProcess();
		Log.i(TAG, "permisson contral panel packageName =" + pkgName);
		// The old notice is closed and the broadcast is sent before the new dialog is built, so
		// only one notice is on screen at a time.
		closeDialog();
		Intent intent = new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice");
		mContext.sendBroadcast(intent);
		// The message is the formatted permission count followed by the summary text; the cancel
		// button has no listener, so it only dismisses.
		AlertDialog.Builder builder = 
			new AlertDialog.Builder(mContext, R.style.ThemeHeartyService2_Dialog_Alert)		
			.setTitle(appName)
			.setMessage(mContext.getString(R.string.permission_message, permsNum)
							+ mContext.getResources().getString(R.string.toast_summary))
			.setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
			.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER");				
					intent.setClass(mContext, AppPermissonsControlActivity.class);
					// NEW_TASK lets the launch work from a context that is not an activity;
					// CLEAR_TOP with SINGLE_TOP reuses an instance of the screen that is already
					// on top of its task instead of stacking a new one.
					intent.addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK
							|Intent.FLAG_ACTIVITY_CLEAR_TOP
							|Intent.FLAG_ACTIVITY_SINGLE_TOP
						);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					Bundle mBundle = new Bundle();
					mBundle.putString("tab", "tab_monitor_app");
					mBundle.putString("apkname",pkgName);
					mBundle.putString("appname",appName);
					// The receiving screen finds tab, apkname and appname inside the bundle stored
					// under "AppPermsCtrl", not as top-level extras.
					intent.putExtra("AppPermsCtrl", mBundle);
					// A failed launch is logged rather than thrown, so tapping OK cannot crash the
					// process.
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
						Log.d(TAG, "permisson contral panel onClick exception e =" + e);
					}	
				}
	          });
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		// From API 26 an app overlay window must use TYPE_APPLICATION_OVERLAY; older releases use
		// TYPE_SYSTEM_ALERT.
		if(Build.VERSION.SDK_INT >= 26){
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else{
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		mDialog.show();
		NoticeDlgUtil.setCustomAlertDialogStyle(mDialog);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// A later show call may already have replaced mDialog; the identity check keeps
				// that newer reference from being cleared when the old dialog finishes dismissing.
				if(mDialog == dialogInterface) {
					mDialog = null;
				}
			}
		});
	}

	public void showNoticPermsDialogRefactor(final String pkgName, final String appName) {
		HeartyServiceApp.checkInServiceProcess();
		Log.i(TAG, "permisson contral panel packageName =" + pkgName);
		closeDialog();

		Intent clearIntent = new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice");
		mContext.sendBroadcast(clearIntent);

		// Zero means there is nothing to report, so the method returns with no dialog, but only
		// after the previous notice has been closed and the broadcast sent.
		int permsNum = ZTEPermissionSettingUtils.getInstance().getPackagePermissionsNum(pkgName);
		if (permsNum == 0) {
			return;
		}

		AlertDialog.Builder builder =
			new AlertDialog.Builder(mContext, R.style.ThemeHeartyService2_Dialog_Alert)
			.setTitle(appName)
			.setMessage(mContext.getString(R.string.permission_message, permsNum)
							+ mContext.getResources().getString(R.string.toast_summary))
			.setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
			.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					shouPermissionDetail(pkgName, appName);
				}
	          });
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		if(Build.VERSION.SDK_INT >= 26){
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else{
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		mDialog.show();
		NoticeDlgUtil.setCustomAlertDialogStyleMV50(mDialog);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(mDialog == dialogInterface) {
					mDialog = null;
				}
			}
		});
	}

	/**
	 * Opens the refactored control screen on the monitor tab for pkgName, with the same bundle
	 * layout as the older path; a launch failure is only logged.
	 */
	public void shouPermissionDetail(String pkgName, String appName) {
		Intent intent = new Intent(
				"com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER_R");
		intent.setClass(mContext, RefactorAppPermissonsControlActivity.class);
		intent.addFlags(
		        Intent.FLAG_ACTIVITY_NEW_TASK
		        | Intent.FLAG_ACTIVITY_CLEAR_TOP
		        | Intent.FLAG_ACTIVITY_SINGLE_TOP
		    );
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Bundle mBundle = new Bundle();
		mBundle.putString("tab", "tab_monitor_app");
		mBundle.putString("apkname", pkgName);
		mBundle.putString("appname", appName);
		intent.putExtra("AppPermsCtrl", mBundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.d(TAG, "permisson contral panel onClick exception e =" + e);
		}
	}
}
