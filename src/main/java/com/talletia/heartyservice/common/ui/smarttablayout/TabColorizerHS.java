/*
 * Gives every tab one color: the constructor reads the theme values once, and the indicator and
 * divider callbacks both return that stored indicator color whatever the position.
 */
package com.talletia.heartyservice.common.ui.smarttablayout;

import android.content.Context;

import com.talletia.heartyservice.common.ui.ThemeUtils;

public class TabColorizerHS implements SmartTabLayout.TabColorizer {
	private int themeType;
	private int themeColor;
	private int indicatorColor;

	private Context context;

	public TabColorizerHS(Context context) {
		this.themeType = ThemeUtils.getCurrentThemeType();
		this.themeColor = ThemeUtils.getCurrentThemeColor();
		// This is read only here, so a theme change after construction shows up only in a newly
		// built colorizer.
		this.indicatorColor = ThemeUtils.getTabIndicatorColor();
		this.context = context;
	}

	@Override
	public int getIndicatorColor(int position) {
		return this.indicatorColor;
	}

	@Override
	public int getDividerColor(int position) {
		return this.indicatorColor;
	}

}
