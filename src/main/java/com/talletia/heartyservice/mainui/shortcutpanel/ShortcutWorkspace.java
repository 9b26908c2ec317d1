package com.talletia.heartyservice.mainui.shortcutpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pages of shortcuts above the slide-up panel; the panel stays put while a shortcut is dragged.
 */
public class ShortcutWorkspace extends FrameLayout {
    private boolean mDragging;

    public ShortcutWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragging(boolean dragging) {
        mDragging = dragging;
    }

    public boolean isDragging() {
        return mDragging;
    }
}
