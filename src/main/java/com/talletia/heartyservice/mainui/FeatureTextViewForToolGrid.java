/*
 * Compound view for tool-grid cells that inflates feature_text_view_for_tool_grid, with no
 * orientation logic, and fills an icon and title from an ItemInfo.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;

public class FeatureTextViewForToolGrid extends LinearLayout {
	private static final String TAG = "FeatureTextView";
	protected ImageView iconBg;
	protected ImageView itemIcon;
	protected ImageView iconNeedBg;
	protected TextView title;
	
	public FeatureTextViewForToolGrid(Context context) {
		this(context, null);
	}

	public FeatureTextViewForToolGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeatureTextViewForToolGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.feature_text_view_for_tool_grid, this,
				true);
		itemIcon = (ImageView) findViewById(R.id.item_icon);
		iconBg = (ImageView) findViewById(R.id.icon_bg);
		iconNeedBg = (ImageView) findViewById(R.id.icon_need_bg);
		title = (TextView) findViewById(R.id.item_title);
	}

	/**
	 * Unlike FeatureTextView, the plain branch sets the icon as itemIcon's image, not its
	 * background. itemIcon is tinted with iconColor in both branches, even when the needBg branch
	 * has hidden it.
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
			itemIcon.setImageDrawable(info.icon);
			iconBg.setVisibility(View.GONE);
			iconNeedBg.setVisibility(View.GONE);
		}
		itemIcon.setImageTintList(ColorStateList.valueOf(info.iconColor));

		title.setText(info.title);
	}

	/**
	 * title is null only if the inflated layout lacks item_title, and then the text is dropped.
	 */
	public void setText(CharSequence text) {
		if (title != null) {
			title.setText(text);
		}
	}

}
