/*
 * Builds styled dialogs from inflated layouts and can run an optional countdown that reports each
 * tick and a final timeout. Builder collects a title, a message, button texts and listeners.
 * create() or create(int id) then inflates a layout, fills its views, widens the window to 80% of
 * the display and returns a NewDialog. Only create() copies the countdown settings into the
 * dialog. show() then starts a worker thread that sleeps in steps and posts messages to a Handler,
 * which calls the TimeOutCallBack on the thread that built the dialog; dismiss() interrupts the
 * worker.
 */
package com.talletia.heartyservice.common.datatype;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class NewDialog extends Dialog {
	/**
	 * Layout selectors for create(int id): each value picks one layout, and any other value makes
	 * create(int id) return null.
	 */
	public static final int DIALOG_PROGRESS = 1;
	public static final int DIALOG_RADIO_BUTTON = 2;
	public static final int DIALOG_CHECK_NEWVERSION = 4;
	public static final int DIALOG_PRIVACY_ENCRYPT = 5;
	public static final int DIALOG_INTERCEPT_SMS_CALL_RESTOR = 6;
	public static final int DIALOG_PRIVACY_CONTACT_ADD = 3;
	public static final int DIALOG_LOCKSCREEN_TIMEOUT_SET = 7;
	

	/**
	 * Countdown state stays at -1 until create() copies valid settings. total is the number of
	 * seconds left and the worker decrements it in place; time is the tick length in seconds.
	 */
	private int total = -1;
	private int time = -1;
	private Builder.TimeOutCallBack cb = null;
	/**
	 * Message codes posted by the worker: 0 for a tick with time still left, 1 once the count
	 * reaches zero.
	 */
	private static final int MINUS_ONE_SECONDS = 0;
	private static final int TIMEOUT = 1;
	
	Context context;
	
	public NewDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public NewDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
		
	/**
	 * Sets the window width to 80% of the display width, truncated to whole pixels, and leaves the
	 * height as it is; for example, a 1080-pixel display gives 864. This overload reaches the
	 * WindowManager through the Activity.
	 */
	public static void setNewDialogWidth(Activity activty, Dialog dialog){
		android.view.WindowManager m = activty.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int)(d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Same calculation, but the WindowManager comes from the Context's system service; every
	 * Builder create path uses this overload because it holds only a Context.
	 */
	public static void setNewDialogWidth(Context context, Dialog dialog){
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int)(d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Private setters that only Builder.create() calls, after it has checked the settings.
	 */
	private void setTotal(int total){
		this.total = total;
	}
	
	private void setTime(int time){
		this.time = time;
	}
	
	private void setTimeoutCb(Builder.TimeOutCallBack cb){
		this.cb = cb;
	}
	
	/**
	 * Built with the no-argument constructor in a field initializer, so it binds to the Looper of
	 * the thread that constructs the dialog, and the callbacks run there rather than on the
	 * worker. Each message reads total when it is handled, not when it was sent.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MINUS_ONE_SECONDS:
				cb.doWhenMinusOneSeconds(NewDialog.this, total);
				break;
			case TIMEOUT:
				cb.doWhenTimeOut(NewDialog.this);
				break;
			}
		}
		
	};
	
	/**
	 * Worker trace: with total=10 and time=2 it sleeps 2 s five times, posts ticks at 8, 6, 4 and
	 * 2, then posts one timeout. Requiring total % time == 0 makes the count land exactly on zero.
	 * An interrupt from dismiss() ends the sleep with InterruptedException, the empty catch
	 * absorbs it, and the thread stops with total left at whatever remained.
	 */
	private Thread chooseTimer = new Thread(){
		public void run(){
			try{
				// Checked again here because total and time keep their -1 defaults when create()
				// rejected the settings.
				if(total > 0 && time > 0 && total % time == 0){
					while(total > 0){
						Thread.sleep(time * 1000);
						total -= time;
						if(total > 0){
							mHandler.sendEmptyMessage(MINUS_ONE_SECONDS);
						}else{
							mHandler.sendEmptyMessage(TIMEOUT);
						}	
					}
				}
			}catch(Exception e){
				
			}
		}
	};
	
	/**
	 * The countdown starts only if create() stored valid settings. A Thread can be started only
	 * once, so after an earlier show the old object is wrapped in a fresh Thread that runs the
	 * same run() body. Because total is counted down in place, a second show continues from what
	 * was left; after a finished countdown total is 0 and no timer starts.
	 */
	public void show(){
		super.show();
		if(total > 0){
			if(chooseTimer.getState() != Thread.State.NEW){
				chooseTimer = new Thread(chooseTimer);
			}
			chooseTimer.start();
		}
	}
	
	/**
	 * Interrupting first stops the worker from posting further ticks; messages already queued in
	 * the Handler are not removed and may still be delivered.
	 */
	public void dismiss(){
		chooseTimer.interrupt();
		super.dismiss();
	}
	
	/**
	 * Collects the dialog settings, and each setter returns the builder for chaining. The values
	 * stay in the builder, so one builder can create several dialogs that share them.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private CharSequence message;
		private String positiveButotnText;
		private OnClickListener positiveButonClickListener;
		private String negativeButtonText;
		private OnClickListener negativeButtonClickListener;
		private View contentView;
		
		private int total = -1;
		private int time = -1;
		private TimeOutCallBack cb = null;
		
		/**
		 * Countdown callback: doWhenMinusOneSeconds receives the seconds remaining after every
		 * tick except the last, and doWhenTimeOut is called once at zero. Neither call closes the
		 * dialog by itself.
		 */
		public interface TimeOutCallBack{
			public void doWhenMinusOneSeconds(NewDialog dialog, int total);
			public void doWhenTimeOut(NewDialog dialog);
		}

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}
		
		/**
		 * getText returns a CharSequence, so this cast needs the resource to be unstyled text,
		 * which comes back as a String; the same cast appears in the int button setters.
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Stores the title as setTitle does, but returns the argument itself rather than the
		 * builder, so it cannot continue a chain.
		 */
		public String GetTitle(String title){
			this.title=title;
			return title;
		}
		
		public Builder setontentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButotnText = (String) context
					.getText(positiveButtonText);
			this.positiveButonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButotnText = positiveButtonText;
			this.positiveButonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * The values are stored unchecked. create() uses them only when both are positive and
		 * total is a whole multiple of time, so 10 and 3 would be ignored; create(int id) never
		 * uses them.
		 */
		public Builder setAutoChooseButton(int total, int time, TimeOutCallBack cb){
			this.total = total;
			this.time = time;
			this.cb = cb;
			return this;
		}

		/**
		 * Inflates the general layout, adds it to the dialog and widens the window, then fills the
		 * title, buttons and message before setContentView. A null title leaves the title view
		 * empty.
		 */
		public NewDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final NewDialog dialog = new NewDialog(context, R.style.new_dialog_style);
			View layout = inflater.inflate(R.layout.new_dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setNewDialogWidth(context, dialog);
			// set the dialog title
			((TextView) layout.findViewById(R.id.title)).setText(title);

			// set the confirm button
			if (positiveButotnText != null) {
				((Button) layout.findViewById(R.id.dialog_button_ok))
						.setText(positiveButotnText);
				// A button with text but no listener is shown but does nothing when clicked. The
				// handler only forwards the dialog and BUTTON_POSITIVE to the listener and never
				// dismisses, so the listener must call dismiss() itself.
				if (positiveButonClickListener != null) {
					((Button) layout.findViewById(R.id.dialog_button_ok))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// With no text, the button is set to GONE, so it also takes no space in the
				// layout.
				layout.findViewById(R.id.dialog_button_ok).setVisibility(
						View.GONE);
			}

			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.dialog_button_cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.dialog_button_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener
											.onClick(dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.dialog_button_cancel).setVisibility(
						View.GONE);
			}

			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else {
				((TextView) layout.findViewById(R.id.message))
						.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			
			//后去button超时调用
			if(total > 0 && time > 0 && total % time == 0){
				dialog.setTotal(total);
				dialog.setTime(time);
				dialog.setTimeoutCb(cb);
			}
			
			return dialog;
		}
		
		/**
		 * Builds one of seven prepared layouts chosen by id, using only the title, message and
		 * buttons that each layout supports. No countdown settings are applied here.
		 */
		public NewDialog create(int id) {
			LayoutInflater inflater = null;
			NewDialog encryptDialog = null;
			switch (id) {
			// Progress layout: the title and an optional message only, and no button views are
			// looked up. A null message leaves the message view as the layout defines it.
			case DIALOG_PROGRESS:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				encryptDialog = new NewDialog(context, R.style.new_dialog_style);
				View progressLayout = inflater.inflate(
						R.layout.progress_dialog_layout_new, null);
				encryptDialog.addContentView(progressLayout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setNewDialogWidth(context, encryptDialog);
				((TextView) progressLayout.findViewById(R.id.title))
						.setText(title);
				if (message != null) {
					((TextView) progressLayout.findViewById(R.id.message))
							.setText(message);
				}
				encryptDialog.setContentView(progressLayout);
				return encryptDialog;

			case DIALOG_RADIO_BUTTON:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Declared final so the anonymous click handlers can capture it and pass it back
				// to the listeners as the DialogInterface.
				final NewDialog radioDialog = new NewDialog(context, R.style.new_dialog_style);
				View radioLayout = inflater.inflate(
						R.layout.dialog_radio_btn_layout, null);
				radioDialog.addContentView(radioLayout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setNewDialogWidth(context, radioDialog);
				((TextView) radioLayout.findViewById(R.id.title))
						.setText(title);
				// set the confirm button
				if (positiveButotnText != null) {
					((Button) radioLayout.findViewById(R.id.dialog_button_ok))
							.setText(positiveButotnText);
					if (positiveButonClickListener != null) {
						((Button) radioLayout.findViewById(R.id.dialog_button_ok))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										positiveButonClickListener.onClick(radioDialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					radioLayout.findViewById(R.id.dialog_button_ok).setVisibility(
							View.GONE);
				}

				if (negativeButtonText != null) {
					((Button) radioLayout.findViewById(R.id.dialog_button_cancel))
							.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						((Button) radioLayout.findViewById(R.id.dialog_button_cancel))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										negativeButtonClickListener.onClick(radioDialog,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}
				} else {
					radioLayout.findViewById(R.id.dialog_button_cancel).setVisibility(
							View.GONE);
				}
				radioDialog.setContentView(radioLayout);
				return radioDialog;
				
			case DIALOG_PRIVACY_CONTACT_ADD:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final NewDialog contactDialog =  new NewDialog(context, R.style.new_dialog_style);
				View contactLayout = inflater.inflate(
						R.layout.privacy_contact_add_dlg, null);
				contactDialog.addContentView(contactLayout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setNewDialogWidth(context, contactDialog);
				((TextView) contactLayout.findViewById(R.id.title))
						.setText(title);
				// set the confirm button
				if (positiveButotnText != null) {
					((Button) contactLayout.findViewById(R.id.dialog_button_ok))
							.setText(positiveButotnText);
					if (positiveButonClickListener != null) {
						((Button) contactLayout.findViewById(R.id.dialog_button_ok))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										positiveButonClickListener.onClick(contactDialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					contactLayout.findViewById(R.id.dialog_button_ok).setVisibility(
							View.GONE);
				}

				if (negativeButtonText != null) {
					((Button) contactLayout.findViewById(R.id.dialog_button_cancel))
							.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						((Button) contactLayout.findViewById(R.id.dialog_button_cancel))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										negativeButtonClickListener.onClick(contactDialog,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}
				} else {
					contactLayout.findViewById(R.id.dialog_button_cancel).setVisibility(
							View.GONE);
				}
				contactDialog.setContentView(contactLayout);
				return contactDialog;				

			// Unlike create(), a null message is not hidden here; the message view keeps what the
			// layout defines.
			case DIALOG_CHECK_NEWVERSION:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final NewDialog dialog = new NewDialog(context, R.style.new_dialog_style);
				View layout = inflater.inflate(R.layout.update_dialog_layout,
						null);
				dialog.addContentView(layout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setNewDialogWidth(context, dialog);
				((TextView) layout.findViewById(R.id.title)).setText(title);

				// set the confirm button
				if (positiveButotnText != null) {
					((Button) layout.findViewById(R.id.dialog_button_ok))
							.setText(positiveButotnText);
					if (positiveButonClickListener != null) {
						((Button) layout.findViewById(R.id.dialog_button_ok))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										positiveButonClickListener.onClick(dialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					layout.findViewById(R.id.dialog_button_ok).setVisibility(
							View.GONE);
				}

				// set the cancel button
				if (negativeButtonText != null) {
					((Button) layout.findViewById(R.id.dialog_button_cancel))
							.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						((Button) layout.findViewById(R.id.dialog_button_cancel))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										negativeButtonClickListener.onClick(dialog,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}
				} else {
					layout.findViewById(R.id.dialog_button_cancel).setVisibility(
							View.GONE);
				}

				// set the content message
				if (message != null) {
					((TextView) layout.findViewById(R.id.message)).setText(message);
				}
				dialog.setContentView(layout);
				return dialog;
				
			// Title only: the builder's buttons and message are ignored for this layout.
			case DIALOG_PRIVACY_ENCRYPT:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Reuses the variable declared before the switch; it need not be final because no
				// click handler captures it.
				encryptDialog = new NewDialog(context, R.style.new_dialog_style);
				View encryptLayout = inflater.inflate(
						R.layout.privacy_view_encrypt_delete_layout, null);
				encryptDialog.addContentView(encryptLayout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setNewDialogWidth(context, encryptDialog);
				((TextView) encryptLayout.findViewById(R.id.title))
						.setText(title);
				encryptDialog.setContentView(encryptLayout);
				return encryptDialog;
				
                   case DIALOG_INTERCEPT_SMS_CALL_RESTOR:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final NewDialog interceptDialog = new NewDialog(context, R.style.new_dialog_style);
				View interceptLayout = inflater.inflate(
						R.layout.intercept_sms_call_restor_dlg, null);
				interceptDialog.addContentView(interceptLayout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setNewDialogWidth(context, interceptDialog);
				((TextView) interceptLayout.findViewById(R.id.title))
						.setText(title);
						
				// set the confirm button
				if (positiveButotnText != null) {
					((Button) interceptLayout.findViewById(R.id.dialog_button_ok))
							.setText(positiveButotnText);
					if (positiveButonClickListener != null) {
						((Button) interceptLayout.findViewById(R.id.dialog_button_ok))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										positiveButonClickListener.onClick(interceptDialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					interceptLayout.findViewById(R.id.dialog_button_ok).setVisibility(
							View.GONE);
				}

				if (negativeButtonText != null) {
					((Button) interceptLayout.findViewById(R.id.dialog_button_cancel))
							.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						((Button) interceptLayout.findViewById(R.id.dialog_button_cancel))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										negativeButtonClickListener.onClick(interceptDialog,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}
				} else {
					interceptLayout.findViewById(R.id.dialog_button_cancel).setVisibility(
							View.GONE);
				}
				interceptDialog.setContentView(interceptLayout);
	                     return interceptDialog;
				
			case DIALOG_LOCKSCREEN_TIMEOUT_SET:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final NewDialog interceptDialog1 = new NewDialog(context, R.style.new_dialog_style);
				View interceptLayout1 = inflater.inflate(
						R.layout.lock_clean_set_delay_dlg, null);
				interceptDialog1.addContentView(interceptLayout1, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				setNewDialogWidth(context, interceptDialog1);
				((TextView) interceptLayout1.findViewById(R.id.title))
						.setText(title);
						
				// set the confirm button
				if (positiveButotnText != null) {
					((Button) interceptLayout1.findViewById(R.id.dialog_button_ok))
							.setText(positiveButotnText);
					if (positiveButonClickListener != null) {
						((Button) interceptLayout1.findViewById(R.id.dialog_button_ok))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										positiveButonClickListener.onClick(interceptDialog1,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					interceptLayout1.findViewById(R.id.dialog_button_ok).setVisibility(
							View.GONE);
				}

				if (negativeButtonText != null) {
					((Button) interceptLayout1.findViewById(R.id.dialog_button_cancel))
							.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						((Button) interceptLayout1.findViewById(R.id.dialog_button_cancel))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										negativeButtonClickListener.onClick(interceptDialog1,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}
				} else {
					interceptLayout1.findViewById(R.id.dialog_button_cancel).setVisibility(
							View.GONE);
				}
				interceptDialog1.setContentView(interceptLayout1);
	                     return interceptDialog1;			
				
			}
			// Reached only for an id that matches none of the cases.
			return null;
		}
		
	}
}
