/*
 * Wraps an alert dialog whose body is an inflated layout holding a message label, a progress text
 * and a progress bar. The setters write straight into those views. The builder comes from
 * AntiVirusAdapter, and the dialog is cancelable and calls the given listener on cancel. show
 * applies the shared custom style right after the dialog appears.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;

public class ProgressBarDialog {

	private AlertDialog alert;
	private Context mContext;

	/**
	 * messageTv is a label inside the body, separate from the dialog title passed to the builder.
	 * setTitle changes only this label.
	 */
	private TextView messageTv;
	private TextView proMsgTv;
	private ProgressBar proBar;
	private View dialogView;

	public ProgressBarDialog(Context context, String title,
			DialogInterface.OnCancelListener cancelListener) {
		mContext = context;

		dialogView = LayoutInflater.from(context).inflate(
				R.layout.netq_progressbardialog, null);
		messageTv = (TextView) dialogView
				.findViewById(R.id.progressbardialog_title);
		proMsgTv = (TextView) dialogView
				.findViewById(R.id.progressbardialog_text);
		proBar = (ProgressBar) dialogView
				.findViewById(R.id.progressbardialog_bar);

		AlertDialog.Builder builder = AntiVirusAdapter.getAlertDialogBuilderDisableSearch(mContext);
		builder.setTitle(title).setView(dialogView);
		builder.setCancelable(true);
		builder.setOnCancelListener(cancelListener);
		alert = builder.create();
	}

	public AlertDialog getDialog() {
		return alert;
	}

	public void setTitle(String titleMsg) {
		this.messageTv.setText(titleMsg);
	}

	public void setProgressMsg(String msg) {
		this.proMsgTv.setText(msg);
	}

	/**
	 * The value goes straight to the bar, so its meaning depends on the bar's maximum set in the
	 * layout.
	 */
	public void setProgress(int progress) {
		this.proBar.setProgress(progress);
	}

	public void dismiss() {
		if (alert != null)
			alert.dismiss();
	}

	/**
	 * The custom style is applied again each time show is called.
	 */
	public void show() {
		if (alert != null) {
			alert.show();
			DialogActivity.setCustomAlertDialogStyle(alert);
		}
	}

	public boolean isShowing() {
		if (alert != null) {
			return alert.isShowing();
		}
		return false;
	}
}
