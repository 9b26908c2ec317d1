/*
 * Shows a screen that switches an anti-eavesdrop setting on or off and reflects its current state.
 * onCreate binds the views, keeps the button's original background, reads the state from
 * AntiEavesdropUtils and draws it. Each click reads the state again, flips it, then redraws with
 * the flipped value.
 */
package com.talletia.heartyservice.antieavesdrop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

public class MainAntiEavesdropActivity extends AbstractHeartyActivity {
    private TextView antiEavesdropTxt = null;
    private TextView antiContent = null;
    private ImageView antieavesdropImage = null;
    private Button antiEavesdropBtn = null;
    private Drawable antiEavesdropBtnDefaultBg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(getString(R.string.anti_eavesdrop), null);
		setContentView(R.layout.anti_eavesdrop_main);
		
		antiEavesdropTxt = (TextView)findViewById(R.id.anti_eavesdrop_txt);
		antiContent = (TextView)findViewById(R.id.anti_content);
		antiEavesdropBtn = (Button)findViewById(R.id.anti_eavesdrop_btn);
		// The layout's own background is kept because the closed look puts it back, while the open
		// look replaces it with a resource; without this copy the original look could not be
		// restored.
		antiEavesdropBtnDefaultBg = antiEavesdropBtn.getBackground();
		antieavesdropImage = (ImageView)findViewById(R.id.anti_eavesdrop_image);
		boolean now_open = AntiEavesdropUtils.isAntieavesdropEnable();
		setText(now_open);
		antiEavesdropBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is read again on each click rather than kept in a field, so the toggle
				// always starts from the current value.
				boolean now_open = AntiEavesdropUtils.isAntieavesdropEnable();
				if (now_open) {
					AntiEavesdropUtils.disableAntieavesdrop();
				} else {
					AntiEavesdropUtils.enableAntieavesdrop();
				}
				// Redraws from the inverted value instead of reading the setting back after the
				// change.
				setText(!now_open);
			}
		});
	}
	
	/**
	 * true selects the negative-style close button and the open texts and image; false selects the
	 * positive-style open button with the saved background.
	 */
	private void setText(boolean now_open) {
		if (now_open) {
			antiEavesdropTxt.setText(R.string.anti_eavesdrop_now_is_open);
			antiEavesdropBtn.setText(R.string.anti_eavesdrop_close);
			antiEavesdropBtn.setTextAppearance(getBaseContext(), R.style.HS_Negative_Button);
			antiEavesdropBtn.setBackgroundResource(R.drawable.btn_negative_selector);
			antieavesdropImage.setImageResource(R.drawable.fangqieting_on);
			antiContent.setText(R.string.anti_eavesdrop_opened_content);
		} else {
			antiEavesdropTxt.setText(R.string.anti_eavesdrop_now_is_close);
			antiEavesdropBtn.setText(R.string.anti_eavesdrop_open);
			antiEavesdropBtn.setTextAppearance(getBaseContext(), R.style.HS_Positive_Button);
			antiEavesdropBtn.setBackgroundDrawable(antiEavesdropBtnDefaultBg);
			antieavesdropImage.setImageResource(R.drawable.fangqieting_bg);
            antiContent.setText(R.string.anti_eavesdrop_closed_content);
		}
	}
}
