/*
 * Builds AlertDialogs whose title and message use this app's own layouts instead of the
 * platform's. Each builder inflates one title view at construction and sets it as the custom
 * title; setTitle and setIcon write into that view, while setMessage inflates a new message layout
 * and installs it as the dialog's content view.
 */
package com.talletia.heartyservice.update;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class CustomAlertDialog extends AlertDialog {

	protected CustomAlertDialog(Context context) {
		super(context);
	}

	public static class CustomBuilder extends AlertDialog.Builder{

		LayoutInflater dialogInflater;
		View viewTitle;
		
		public CustomBuilder(Context context) {
			super(context);
			initBuiler();
		}
		
		@Override
		public AlertDialog.Builder setTitle(int titleId) {
			// Writes into viewTitle, so initBuiler must have run first; both constructors call it.
			TextView textViewTitle = (TextView) viewTitle.findViewById(R.id.dialog_title);
			textViewTitle.setText(titleId);
			return this;
		}
		
		public AlertDialog.Builder setTitle(CharSequence title) {
			TextView textViewTitle = (TextView) viewTitle.findViewById(R.id.dialog_title);
			textViewTitle.setText(title);
			return this;
		}
		
		public AlertDialog.Builder setMessage(int messageId) {
			// The message becomes the content view through setView, so a later setView replaces it
			// and this call replaces any earlier one.
			View viewMsg = dialogInflater.inflate(R.layout.alert_dialog_msg, null);
			TextView textViewMsg = (TextView) viewMsg.findViewById(R.id.dialog_message);
			textViewMsg.setText(messageId);
			setView(viewMsg);
			return this;		
		}
		
		public AlertDialog.Builder setMessage(CharSequence message) {
			View viewMsg = dialogInflater.inflate(R.layout.alert_dialog_msg, null);
			TextView textViewMsg = (TextView) viewMsg.findViewById(R.id.dialog_message);
			textViewMsg.setText(message);
			setView(viewMsg);
			return this;		
		}
		
		@Override
		public AlertDialog.Builder setIcon(int iconId) {
			ImageView imgIcon = (ImageView) viewTitle.findViewById(R.id.dialog_icon);
			// The icon view is made visible only when an icon is set.
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(iconId);
			return this;
		}
		
		@Override
		public AlertDialog.Builder setIcon(Drawable icon) {
			ImageView imgIcon = (ImageView) viewTitle.findViewById(R.id.dialog_icon);
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageDrawable(icon);
			return this;
		}

        @Override
		public AlertDialog show() {
			// Buttons exist only after super.show, so styling has to follow it.
			AlertDialog dialog = super.show();
			setDialogButtonAppearance(dialog);
			return dialog;
		}
		
		public CustomBuilder(Context context, int theme) {
			super(context, theme);
			initBuiler();
		}
	
		/**
		 * The title view is inflated without a parent and shared by every dialog this builder
		 * creates.
		 */
		private void initBuiler() {
			dialogInflater = LayoutInflater.from(getContext());
			viewTitle = dialogInflater.inflate(R.layout.alert_dialog_title, null);
			setCustomTitle(viewTitle);
		}

		private void setDialogButtonAppearance(AlertDialog dialog) {
			Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if(btn != null) btn.setTextAppearance(getContext(), R.style.hearty_black_15dp);
			btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if(btn != null) btn.setTextAppearance(getContext(), R.style.hearty_black_15dp);
			btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			if(btn != null) btn.setTextAppearance(getContext(), R.style.hearty_black_15dp);
		}
	}
}
