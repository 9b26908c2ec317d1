/*
 * Settings passed to FeaturesViewPagerAdapter: the shortcut items, a grid or list style, and the
 * click listeners attached to each created shortcut view.
 */
package com.talletia.heartyservice.mainui;

import android.view.View;

import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;

import java.util.ArrayList;

public class FeaturesViewInfo {
    public ArrayList<ItemInfo> shortcuts = null;
    public static final int STYLE_GRID = 0;
    public static final int STYLE_LIST = 1;

    public int displayStyle = STYLE_GRID;

    public View.OnClickListener onClickListener;
    public View.OnLongClickListener onLongClickListener;

    public FeaturesViewInfo() {
        shortcuts = new ArrayList<ItemInfo>();
    }

    /**
     * Stores the given list reference as is; null makes the adapter fall back to
     * MainUIDataLoader.mShortcuts.
     */
    public void setShortcuts(ArrayList<ItemInfo> iteminfo) {
        shortcuts = iteminfo;
    }
}
