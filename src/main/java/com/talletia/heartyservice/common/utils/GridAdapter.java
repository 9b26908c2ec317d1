/*
 * An ArrayAdapter for grid cells whose text color follows the current theme. getView lets the base
 * adapter inflate or reuse the cell and put the item's text into its text1 view, then gives that
 * view a color list built from the theme color. The two constructors differ only in whether the
 * layout and item list come from the caller.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter<T> extends ArrayAdapter<T> {

    float mTextSizeSmall;

    float mTextSizeMedium;

    public GridAdapter(final Context context) {
        // Starts with the grid_item layout and an empty, growable list that add and addAll can
        // fill.
        this(context, R.layout.grid_item, new ArrayList<T>());
    }

    public GridAdapter(Context context, int resource, List<T> objects) {
        // The layout must contain a TextView with id text1, and the base adapter writes each
        // item's toString into it.
        super(context, resource, android.R.id.text1, objects);
        mTextSizeSmall = context.getResources().getDimension(R.dimen.text_size_fixed_small);
        mTextSizeMedium = context.getResources().getDimension(R.dimen.text_size_fixed_medium);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        // Read on every call, so cells bound after a theme change take the new color.
        int color1 = ThemeUtils.getCurrentThemeColor();
        int color2 = ThemeUtils.getCurrentThemeColor();
        int color3 = ThemeUtils.getCurrentThemeColor();
        int color4 = ThemeUtils.getCurrentThemeColor();
        int color5 = ThemeUtils.getCurrentThemeColor();
        int color6 = Color.BLACK;
        int[] colors = new int[] { color1, color2, color3, color4, color5, color6 };
        int[][] states = new int[6][];
        states[0] = new int[] { android.R.attr.state_enabled, android.R.attr.state_selected };
        states[1] = new int[] { android.R.attr.state_pressed };
        states[2] = new int[] { android.R.attr.state_selected };
        states[3] = new int[] { android.R.attr.state_activated };
        states[4] = new int[] { android.R.attr.state_checked };
        // A ColorStateList picks the first entry whose states the view has, from top to bottom, so
        // the empty set must stay last as the fallback. For example, a pressed but not selected
        // cell fails entry 0, matches entry 1 and shows the theme color. A cell in none of these
        // states falls through to entry 5 and shows black.
        states[5] = new int[] {};

        ColorStateList csList = new ColorStateList(states, colors);
        textView.setTextColor(csList);
        
        return view;
    }

}
