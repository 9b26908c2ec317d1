/*
 * Custom LinearLayout that, once its children are inflated, finds the add_image child and tints
 * its background with the current theme color. Callers can later swap that image's background
 * resource, and a click switches it to the check drawable.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;

public class AddShortcutLayout extends LinearLayout implements View.OnClickListener {
	
	private ImageView addImage;
	
	public AddShortcutLayout(Context context) {
		this(context, null);
	}

	public AddShortcutLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddShortcutLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// addImage is set only here, so it stays null until inflation finishes; setAddImageRes
		// checks for that case.
		addImage = (ImageView) findViewById(R.id.add_image);
		int color = ThemeUtils.getCurrentThemeColor();
		addImage.setBackgroundTintList(ColorStateList.valueOf(color));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public void setAddImageRes(int res) {
		if (null != addImage) {
			addImage.setBackgroundResource(res);
		}
	}

	@Override
	public void onClick(View v) {
		addImage.setBackgroundResource(R.drawable.check);
	}
}
