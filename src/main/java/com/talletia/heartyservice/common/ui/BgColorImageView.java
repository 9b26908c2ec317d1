/*
 * An image view whose background is tinted with a single color chosen from the current theme type.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

public class BgColorImageView extends ImageView {

	public BgColorImageView(Context context) {
		this(context, null);
	}

	public BgColorImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BgColorImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		int type =  ThemeUtils.getCurrentThemeType();
		// Type 0 uses the fixed theme_green color, type 1 the current theme color, and any other
		// type keeps the untinted background.
		if(type == 0){
			ColorStateList color = ColorStateList.valueOf(getContext().getResources()
					.getColor(R.color.theme_green));			
			setBackgroundTintList(color);
		}else if(type == 1){
			int btnColor = ThemeUtils.getCurrentThemeColor();
			setBackgroundTintList(ColorStateList.valueOf(btnColor));
		}
	}

}
