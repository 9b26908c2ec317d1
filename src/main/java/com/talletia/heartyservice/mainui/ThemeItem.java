/*
 * Models one selectable theme color entry. It starts with the theme_green resource color, keeps a
 * ColorStateList built from that same color and tracks a selected flag.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.res.ColorStateList;

import com.talletia.heartyservice.R;

public class ThemeItem{
    public boolean selected = false;
    public int color;
    public Context context;
    public ColorStateList stateList;

    public ThemeItem(Context context){
        this.context = context;
        this.color = context.getResources().getColor(R.color.theme_green);
        this.stateList = ColorStateList.valueOf(color);
    }

    /**
     * Rebuilds stateList together with color, so the two always describe the same color.
     */
    public void setColor(int color){
        this.stateList = ColorStateList.valueOf(color);
        this.color = color;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }


}
