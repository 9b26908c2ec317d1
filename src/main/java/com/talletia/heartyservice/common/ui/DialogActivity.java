/*
 * Hosts a dialog built from a class name and method name. showDialog packs both names and a Bundle
 * into an Intent for this activity. onCreate reads them back and hands them to LoadMethodEx.Load
 * with this activity and the Bundle as parameters, casting the result to a Dialog. The activity
 * finishes when that dialog is dismissed, or at once if no dialog came back.
 */
package com.talletia.heartyservice.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;

public class DialogActivity extends Activity {

	public static final String CLASS_NAME = "class_name";
	public static final String METHOD_NAME = "method_name";
	public static final String ARGS = "args";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dialog dialog = null;
		try {
			Intent intent = getIntent();
			String className = intent.getStringExtra(CLASS_NAME);
			String methodName = intent.getStringExtra(METHOD_NAME);
			Bundle args = intent.getBundleExtra(ARGS);
            // The parameters are this activity followed by the Bundle, and that order must match
            // what the named method accepts.
            Object[] params = {this, args};
			// Any exception, including a ClassCastException when the result is not a Dialog, is
			// caught here and leaves dialog null.
			dialog = (Dialog) LoadMethodEx.Load(className, null, methodName, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dialog != null){
			// Finishing on dismissal ends the host activity when the dialog goes away.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}else{
			// With no dialog there is nothing to show, so the activity closes immediately.
			finish();
		}
	}

	/**
	 * 
	 * @param context
	 * @param className 必须非混淆
	 * @param methodName 必须非混淆
	 * @param args
	 */
	public static void showDialog(Context context, String className,
			String methodName, Bundle args) {
		// The Intent always targets DialogActivity, and the supplied context is used only to start
		// it.
		Intent intent = new Intent(HeartyServiceApp.getDefault(), DialogActivity.class);
		intent.putExtra(CLASS_NAME, className);
		intent.putExtra(METHOD_NAME, methodName);
		intent.putExtra(ARGS, args);
		StandardInterfaceUtils.startActivitySafe(context, intent);
	}

	public static void setCustomWarningDialogStyle(final android.app.AlertDialog dialog) {
	}

	public static void setCustomAlertDialogStyle(final android.app.AlertDialog dialog) {
	}
}
