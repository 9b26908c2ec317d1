/*
 * Builds a download confirmation dialog entirely in code: a title, a row with a label and an
 * editable file name, and a cancel/confirm button row. Callers set the button labels, the
 * listeners and the initial file name before the dialog is first shown, because onCreate reads
 * those fields only once, when it builds the views. The confirm button hands the edited text to
 * YesOnclickListener and the cancel button calls NoOnclickListener. Neither click handler
 * dismisses the dialog, so closing it is left to the listeners.
 */
package com.zendalia.ssp.base.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalia.ssp.base.utils.Utils;

public class DownloadDialog extends AlertDialog {

	private Context mContext;
	private TextView titleTv;
	private TextView messageTv;
	private EditText edtTv;
	private Button yes;
	private Button no;
	/**
	 * Listeners stay null until their setters run; a null listener makes the matching button click
	 * do nothing.
	 */
	private YesOnclickListener yesOnclickListener;
	private NoOnclickListener noOnclickListener;
	/**
	 * Initial text for the file-name field. It is read only once, in creatContentView, so changes
	 * after onCreate never reach the view.
	 */
	private String mMessage;
	/**
	 * Custom button labels. If one is null or empty, creatContentView falls back to its built-in
	 * default text.
	 */
	private String yesStr;
	private String noStr;
	private String titleStr;
	private String messageStr;

	/**
	 * An empty or null label keeps the previous label rather than clearing it, but the listener is
	 * replaced every time, even by null. The label only takes effect if it is set before onCreate
	 * builds the buttons.
	 */
	public void setNoOnclickListener(String str,
			NoOnclickListener onNoOnclickListener) {
		if (!TextUtils.isEmpty(str)) {
			noStr = str;
		}
		this.noOnclickListener = onNoOnclickListener;
	}

	/**
	 * Same rules as setNoOnclickListener: an empty str keeps the old label, and the listener is
	 * replaced unconditionally.
	 */
	public void setYesOnclickListener(String str,
			YesOnclickListener onYesOnclickListener) {
		if (!TextUtils.isEmpty(str)) {
			yesStr = str;
		}
		this.yesOnclickListener = onYesOnclickListener;
	}

	public DownloadDialog(Context context) {
		// Uses the device-default light dialog theme instead of the AlertDialog default.
		super(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(creatContentView());
		// Clearing these window flags lets the file-name EditText take focus and show the soft
		// keyboard, which an AlertDialog window can otherwise block.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Must run after creatContentView, because yes and no are created there. It also replaces
		// the empty click listener that creatContentView put on the no button.
		initEvent();
	}

	@Override
	public void show() {
		super.show();
	}

	private void initEvent() {
		yes.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
                    // The text is read at click time, so the listener gets whatever the user
                    // typed, or an empty string if getText returns null.
                    Editable txt = edtTv.getText();
					String content = "";
					if (txt != null) {
						content = txt.toString();
					}
					yesOnclickListener.onYesClick(content);
				}
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					noOnclickListener.onNoClick();
				}
			}
		});
	}

	/**
	 * Only updates the view once onCreate has created titleTv. Before that, and for empty strings,
	 * the call is ignored and the default title stays.
	 */
	public void setTitle(String str) {
		if (titleTv != null) {
			if (!TextUtils.isEmpty(str)) {
                titleTv.setText(str);
			}
		}
	}

	/**
	 * Only stores the text. It reaches the EditText only if set before onCreate, and an empty
	 * string leaves the earlier value in place.
	 */
	public void setMessage(String str) {
		if (!TextUtils.isEmpty(str)) {
			this.mMessage = str;
		}
	}

	/**
	 * Builds a vertical layout from top to bottom: title, 1px divider, label-and-input row, 1px
	 * divider, then a 40dp button row. Every dp size is converted to pixels through Utils.dp2px.
	 */
	private View creatContentView() {
		final int bt_height = Utils.dp2px(40);
		final int tv_pading = Utils.dp2px(20);
		final int tv_pading_top = Utils.dp2px(15);
		final int tv_margin = Utils.dp2px(10);
		final int tv_ma_l_r = Utils.dp2px(5);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		ll.setLayoutParams(lp);

		titleTv = new TextView(mContext);
		LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvTitleParams.setMargins(tv_pading, tv_margin, tv_pading, 0);
		titleTv.setText("下载提示");
		titleTv.setLayoutParams(tvTitleParams);
		titleTv.setTextColor(Color.BLACK);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		View line = new View(mContext);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = 1;
		lp.setMargins(0, tv_margin, 0, 0);
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.DKGRAY);

		LinearLayout llContent = new LinearLayout(mContext);
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		llContent.setLayoutParams(contentLp);

		messageTv = new TextView(mContext);
		// Zero width with weights 1 and 3 splits the row. The label takes one quarter and the
		// input three quarters of the width left after margins.
		LinearLayout.LayoutParams tvMsgLp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		tvMsgLp.weight = 1;
		tvMsgLp.setMargins(tv_pading, tv_pading_top, 0, 0);
		messageTv.setText("文件名称:");
		messageTv.setLayoutParams(tvMsgLp);
		messageTv.setTextColor(Color.GRAY);
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		edtTv = new EditText(mContext);
		LinearLayout.LayoutParams edtMsgLp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		edtMsgLp.weight = 3;
		edtMsgLp.setMargins(tv_ma_l_r, tv_pading_top, tv_ma_l_r, 0);

		// An empty mMessage leaves the field blank for the user to fill in.
		if (!TextUtils.isEmpty(mMessage)) {
			edtTv.setText(mMessage);
		}

		edtTv.setTextColor(Color.GRAY);
		edtTv.setMaxLines(7);
		edtTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		edtTv.setLayoutParams(edtMsgLp);
		edtTv.setBackgroundColor(Color.WHITE);

		llContent.addView(messageTv);
		llContent.addView(edtTv);

		View line2 = new View(mContext);
		LinearLayout.LayoutParams line2Lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		line2Lp.setMargins(0, tv_margin, 0, 0);
		line2.setLayoutParams(line2Lp);
		line2.setBackgroundColor(Color.DKGRAY);

		LinearLayout llBtn = new LinearLayout(mContext);
		LinearLayout.LayoutParams llBtnLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, bt_height);
		llBtn.setOrientation(LinearLayout.HORIZONTAL);
		llBtn.setLayoutParams(llBtnLp);

		yes = new Button(mContext);
		LinearLayout.LayoutParams yesBtnLp = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		yesBtnLp.weight = 1;
		// Falls back to the built-in confirm label when setYesOnclickListener supplied no text.
		yes.setText(TextUtils.isEmpty(yesStr) ? "确定" : yesStr);
		yes.setLayoutParams(yesBtnLp);
		yes.setTextColor(Color.parseColor("#38ADFF"));
		yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		yes.setBackgroundColor(Color.WHITE);

		no = new Button(mContext);
		LinearLayout.LayoutParams noBtnLp = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		noBtnLp.weight = 1;
		no.setText(TextUtils.isEmpty(noStr) ? "取消" : noStr);
		no.setLayoutParams(noBtnLp);
		no.setTextColor(Color.parseColor("#7D7D7D"));
		no.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		no.setBackgroundColor(Color.WHITE);
		// Placeholder listener; initEvent runs after this method and sets the real one.
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		View line1 = new View(mContext);
		// A 1px-wide vertical divider between the two buttons. Since each button has weight 1,
		// they split the remaining width evenly.
		LinearLayout.LayoutParams line1Lp = new LinearLayout.LayoutParams(1,
				LayoutParams.MATCH_PARENT);
		line1.setLayoutParams(line1Lp);
		line1.setBackgroundColor(Color.DKGRAY);
		// Cancel is added to the left of confirm.
		llBtn.addView(no);
		llBtn.addView(line1);
		llBtn.addView(yes);

		ll.addView(titleTv);
		ll.addView(line);
		ll.addView(llContent);
		ll.addView(line2);
		ll.addView(llBtn);
		return ll;
	}

	public interface YesOnclickListener {
		public void onYesClick(String str);
	}

	public interface NoOnclickListener {
		public void onNoClick();
	}
}
