/*
 * An image button that tints its background with the current theme color through a color state
 * list, and swaps in a single gray tint while disabled.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DecodeUtils;

public class BgColorImageButton extends ImageButton{

	public BgColorImageButton(Context context) {
		this(context, null);
	}

	public BgColorImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BgColorImageButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		// Theme type 0 keeps the default background; type 1 gets the theme-colored tint; other
		// types are left unchanged.
		int type =  ThemeUtils.getCurrentThemeType();
		if(type == 0){
			return;
		}else if(type == 1){
			int btnColor = ThemeUtils.getCurrentThemeColor();
			setBackgroundTintList(DecodeUtils.createColorStateList(btnColor,
					getResources().getColor(R.color.black_90), getResources()
							.getColor(R.color.black_90), getResources()
							.getColor(R.color.icon_gray_color)));
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {

		// Rebuilds the tint on each call, whatever the theme type, so the enabled state always
		// ends with the theme-color list and the disabled state with black_54.
		if (enabled) {
			setBackgroundTintList(DecodeUtils.createColorStateList(
					ThemeUtils.getCurrentThemeColor(),
					getResources().getColor(R.color.black_90),
					getResources().getColor(R.color.black_90),
					getResources().getColor(R.color.icon_gray_color)));
		} else {

			setBackgroundTintList(DecodeUtils
					.createEnabledColorStateList(getResources().getColor(
							R.color.black_54)));
		}
		// The tint is set before the framework updates the enabled state.
		super.setEnabled(enabled);
	}
}
