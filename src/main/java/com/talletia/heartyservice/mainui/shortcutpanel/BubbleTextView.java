/*
 * A TextView that shows a shortcut's icon as its top compound drawable and the shortcut's title as
 * its text.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;

/**
 * A shortcut's title with its icon above it.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFromShortcutInfo(ItemInfo info) {
        setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
        setText(info.title);
        // The ItemInfo is kept as the view's tag, so click or drag handlers can get the shortcut
        // back from the view.
        setTag(info);
    }
}
