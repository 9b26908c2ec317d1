/*
 * Shows a dialog of seven tappable text views, tagged 1 to 7, from which the user picks one value
 * and gets it back through writeChooseCB when confirm is pressed. Builder.create inflates the
 * layout, wires both buttons and the seven views, and highlights the starting value. The shared
 * listener then moves the highlight and records each tap in the Builder's choose field, which the
 * confirm handler reads. Cancel only dismisses, without calling back.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.mifavor.widget.AlertDialog;

public class ChooseCycleDialog extends AlertDialog {
	public ChooseCycleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ChooseCycleDialog(Context context) {
		super(context);
		this.context = context;
	}

	Context context;

	public interface writeChooseCB {
		void writeChoose(int choose);
	}

	/**
	 * Holds the selection and the view references for one dialog; the listener and the confirm
	 * handler both read these fields, so each Builder should create only one dialog, since a
	 * second create call rebinds the views and choose to the newer dialog.
	 */
	public static class Builder {

		private int choose;

		private TextView title;
		private TextView textview1, textview2, textview3, textview4, textview5,
				textview6, textview7;

		private Button cancel_btn, sure_btn;

		/**
		 * choose is the value to highlight at start and is expected in 1..7; any other value
		 * highlights nothing but is still passed to cb if the user confirms without tapping. cb
		 * must be non-null and is called only from the confirm button.
		 */
		public ChooseCycleDialog create(final Context context, int choose,
				final writeChooseCB cb) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ChooseCycleDialog dialog = new ChooseCycleDialog(context);
			View layout = inflater.inflate(
					R.layout.choose_cycle_content_layout, null);
			dialog.setView(layout);
			dialog.setTitle(R.string.choose_cycle);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Reports the last tapped tag, or the starting choose if nothing was
							// tapped; for example, create(context, 3, cb), then tapping textview5
							// and confirming, gives writeChoose(5).
							cb.writeChoose(getChoose());
							dialog.dismiss();
						}
					});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							dialog.dismiss();
						}
					});

			textview1 = (TextView) layout.findViewById(R.id.textview1);
			textview2 = (TextView) layout.findViewById(R.id.textview2);
			textview3 = (TextView) layout.findViewById(R.id.textview3);
			textview4 = (TextView) layout.findViewById(R.id.textview4);
			textview5 = (TextView) layout.findViewById(R.id.textview5);
			textview6 = (TextView) layout.findViewById(R.id.textview6);
			textview7 = (TextView) layout.findViewById(R.id.textview7);
			// The tags carry the day numbers that the listener unboxes with an Integer cast, so
			// any view given this listener needs an Integer tag.
			textview1.setTag(1);
			textview2.setTag(2);
			textview3.setTag(3);
			textview4.setTag(4);
			textview5.setTag(5);
			textview6.setTag(6);
			textview7.setTag(7);
			textview1.setOnClickListener(listener);
			textview2.setOnClickListener(listener);
			textview3.setOnClickListener(listener);
			textview4.setOnClickListener(listener);
			textview5.setOnClickListener(listener);
			textview6.setOnClickListener(listener);
			textview7.setOnClickListener(listener);

			this.choose = choose;
			// Only the starting view is recolored here; the other six keep their layout
			// backgrounds until the first tap.
			switch (choose) {
			case 1:
				textview1
						.setBackgroundResource(R.color.notification_text_color_green);
				break;
			case 2:
				textview2
						.setBackgroundResource(R.color.notification_text_color_green);
				break;
			case 3:
				textview3
						.setBackgroundResource(R.color.notification_text_color_green);
				break;
			case 4:
				textview4
						.setBackgroundResource(R.color.notification_text_color_green);
				break;
			case 5:
				textview5
						.setBackgroundResource(R.color.notification_text_color_green);
				break;
			case 6:
				textview6
						.setBackgroundResource(R.color.notification_text_color_green);
				break;
			case 7:
				textview7
						.setBackgroundResource(R.color.notification_text_color_green);
				break;
			}

			return dialog;
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int whichday = (Integer) v.getTag();

				// All seven highlights are cleared first, so exactly one view stays highlighted
				// after the switch below.
				textview1.setBackgroundResource(R.color.green_shadow);
				textview2.setBackgroundResource(R.color.green_shadow);
				textview3.setBackgroundResource(R.color.green_shadow);
				textview4.setBackgroundResource(R.color.green_shadow);
				textview5.setBackgroundResource(R.color.green_shadow);
				textview6.setBackgroundResource(R.color.green_shadow);
				textview7.setBackgroundResource(R.color.green_shadow);

				switch (whichday) {
				case 1:
					textview1
							.setBackgroundResource(R.color.notification_text_color_green);
					break;
				case 2:
					textview2
							.setBackgroundResource(R.color.notification_text_color_green);
					break;

				case 3:
					textview3
							.setBackgroundResource(R.color.notification_text_color_green);
					break;

				case 4:
					textview4
							.setBackgroundResource(R.color.notification_text_color_green);
					break;

				case 5:
					textview5
							.setBackgroundResource(R.color.notification_text_color_green);
					break;

				case 6:
					textview6
							.setBackgroundResource(R.color.notification_text_color_green);
					break;

				case 7:
					textview7
							.setBackgroundResource(R.color.notification_text_color_green);
					break;
				}
				// Stored so the confirm handler sends the latest tap; tapping the view that is
				// already highlighted keeps the same value.
				choose = whichday;
			}
		};

		private int getChoose() {
			return choose;
		}
	}
}
