/*
 * Compound view that inflates feature_text_view and shows one feature as an icon with a title. The
 * constructor picks the container's orientation from system settings and the display height.
 * applyFromShortcutInfo then fills the icon and title from an ItemInfo.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;

public class FeatureTextView extends LinearLayout {
	private static final String TAG = "FeatureTextView";
	protected ImageView iconBg;
	protected ImageView itemIcon;
	protected ImageView iconNeedBg;
	protected TextView title;

	public FeatureTextView(Context context) {
		this(context, null);
	}

	public FeatureTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeatureTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.feature_text_view, this,
				true);
		// Both settings are read with defaults, 1 for "navigation_type" and 0 for "ease_mode", so
		// a missing value takes the non-full-screen path.
		int navigationType = Settings.System.getInt(
				context.getContentResolver(), "navigation_type", 1);
		boolean isFullScreen ;
		isFullScreen = (navigationType == 0) ? true : false;
		try {
			// The flag stays true only when the display is at most 2200 px tall; for example,
			// navigation_type 0 on a 2340-px screen gives false. An exception keeps the earlier
			// value.
			isFullScreen &= (Resources.getSystem().getDisplayMetrics().heightPixels <= 2200) ? true
				: false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		int easeMode = Settings.System.getInt(context.getContentResolver(),
				"ease_mode", 0);
		// 0 and 1 are LinearLayout.HORIZONTAL and VERTICAL, so the row is horizontal when
		// ease_mode is 1 or the full-screen flag holds; otherwise it is vertical.
		int orientation = ((easeMode == 1) || isFullScreen) ? 0 : 1;
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.feature_view_container);
		if (layout != null) {
			layout.setOrientation(orientation);
		}

		itemIcon = (ImageView) findViewById(R.id.item_icon);
		iconBg = (ImageView) findViewById(R.id.icon_bg);
		iconNeedBg = (ImageView) findViewById(R.id.icon_need_bg);
		title = (TextView) findViewById(R.id.item_title);
	}

	/**
	 * With needBg, the background image is tinted with iconColor, the icon is drawn white on top
	 * of it and itemIcon is hidden. Without it, the icon becomes itemIcon's background and both
	 * overlay views are hidden.
	 */
	public void applyFromShortcutInfo(ItemInfo info) {
		if (info.needBg) {
			iconBg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tools_list_item_bg));
			iconBg.setBackgroundTintList(ColorStateList.valueOf(info.iconColor));
			iconBg.setVisibility(View.VISIBLE);
			iconNeedBg.setVisibility(View.VISIBLE);
			iconNeedBg.setBackgroundDrawable(info.icon);
			iconNeedBg.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
			itemIcon.setVisibility(View.GONE);
		} else {
			itemIcon.setBackgroundDrawable(info.icon);
			iconBg.setVisibility(View.GONE);
			iconNeedBg.setVisibility(View.GONE);
		}
		title.setText(info.title);
	}

	/**
	 * title is null only if the inflated layout has no item_title, and then the text is dropped.
	 */
	public void setText(CharSequence text) {
		if (title != null) {
			title.setText(text);
		}
	}

}
