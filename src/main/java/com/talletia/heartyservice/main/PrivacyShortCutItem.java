/*
 * Shows privacy call and message counts on two tappable notice views. updateNotice caches both
 * counts, the showNotice methods report whether each is above zero, and bindView attaches one
 * shared listener. Each tap flips a view between a badge with its cached count and its plain icon,
 * so shown counts date from the last updateNotice.
 */
package com.talletia.heartyservice.main;

import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

public class PrivacyShortCutItem extends ShortCutItem {
	private View notice1Bg;
	private View notice2Bg;
	
	private TextView notice1Count;
	private TextView notice2Count;
	
	/**
	 * Cached counts, zero until updateNotice runs; taps never refetch them.
	 */
	private int call = 0;
	private int mms = 0;
	/**
	 * Per-view toggle state; false means the next tap shows the badge.
	 */
	private boolean clicked1;
	private boolean clicked2;

	@Override
	public void bindView(View bg1, View bg2, TextView notice1, TextView notice2) {
		this.notice1Bg = bg1;
		this.notice2Bg = bg2;
		this.notice1Count = notice1;
		this.notice2Count = notice2;

		this.notice1Bg.setOnClickListener(mListener);
		this.notice2Bg.setOnClickListener(mListener);
	}

	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps on views whose id is neither notice_image1 nor notice_image2 do nothing.
			switch (v.getId()) {
			case R.id.notice_image1:
				if (!clicked1) {
					notice1Bg
							.setBackgroundResource(R.drawable.main_ui_newevent_bg);
					notice1Count.setVisibility(View.VISIBLE);
					// Concatenation yields a string; passing the int to setText would treat it as
					// a resource id.
					notice1Count.setText("" + mms);
					clicked1 = true;
				} else {
					notice1Count.setVisibility(View.GONE);
					notice1Bg
							.setBackgroundResource(R.drawable.ic_reminder_message);
					clicked1 = false;
				}
				break;
			case R.id.notice_image2:
				if (!clicked2) {
					notice2Bg
							.setBackgroundResource(R.drawable.main_ui_newevent_bg);
					notice2Count.setVisibility(View.VISIBLE);
					notice2Count.setText("" + call);
					clicked2 = true;
				} else {
					notice2Count.setVisibility(View.GONE);
					notice2Bg
							.setBackgroundResource(R.drawable.ic_reminder_call);
					clicked2 = false;
				}
				break;
			}
		}
	};

	@Override
	public boolean showNoticeCall() {
		return call > 0;
	}

	@Override
	public boolean showNoticeSms() {
		return mms > 0;
	}

	@Override
	public void updateNotice() {
		call = 0;
		mms = 0;
		call = StandardInterfaceUtils.getCallLogNumInPrivacy();
		mms = StandardInterfaceUtils.getMsgNumInPrivacy();
	}

}
