/*
 * Static helpers that recolour parts of a framework ActionBar and its activity. Menu icons and the
 * up arrow are tinted, the title is wrapped in a colour span, and the action mode's close button
 * gets a colour filter. Helpers called without an explicit colour use the theme's
 * textColorPrimary.
 */
package com.talletia.mifavor.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

/**
 * Colours of the action bar parts: menu icons, the up indicator, the title and the action mode.
 */
public class UIUtils {

    /**
     * Tints the menu icons with the theme's primary text colour.
     */
    public static void setMenuIconColor(Activity activity, Menu menu) {
        setMenuIconColor(activity, menu, getTextColorPrimary(activity));
    }

    public static void setMenuIconColor(Activity activity, Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate gives this item its own drawable state, so the tint doesn't spread to
                // other users of the same icon resource.
                icon = icon.mutate();
                icon.setTint(color);
                item.setIcon(icon);
            }
        }
    }

    public static void setHomeAsUpIndicatorColor(ActionBar actionBar, int color) {
        if (actionBar == null) {
            return;
        }
        // The up arrow is read from the action bar's themed context rather than from the activity.
        TypedArray a = actionBar.getThemedContext().obtainStyledAttributes(
                new int[]{android.R.attr.homeAsUpIndicator});
        Drawable up = a.getDrawable(0);
        a.recycle();
        if (up != null) {
            up = up.mutate();
            up.setTint(color);
            actionBar.setHomeAsUpIndicator(up);
        }
    }

    public static void setTitleTextColor(Activity activity, int color) {
        ActionBar actionBar = activity.getActionBar();
        CharSequence title = actionBar != null ? actionBar.getTitle() : null;
        // Falls back to the activity title when the bar has none; nothing changes without an
        // action bar.
        if (title == null) {
            title = activity.getTitle();
        }
        if (actionBar == null || title == null) {
            return;
        }
        SpannableString colored = new SpannableString(title.toString());
        colored.setSpan(new ForegroundColorSpan(color), 0, colored.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(colored);
    }

    /**
     * Gives the close button of a started action mode the theme's text colour.
     */
    public static void customActionMode(Activity activity) {
        // The framework id is looked up by name and is 0 when the platform has none, which leaves
        // close null.
        int id = activity.getResources().getIdentifier("action_mode_close_button", "id", "android");
        View close = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        if (close instanceof ImageView) {
            ((ImageView) close).setColorFilter(getTextColorPrimary(activity));
        }
    }

    private static int getTextColorPrimary(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // Opaque black is used when the theme doesn't define the attribute.
        int color = a.getColor(0, 0xff000000);
        a.recycle();
        return color;
    }
}
