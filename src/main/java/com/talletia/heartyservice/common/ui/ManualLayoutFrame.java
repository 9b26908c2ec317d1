package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame its activity lays out again when the window's size changes with the orientation.
 */
public class ManualLayoutFrame extends FrameLayout {

    public ManualLayoutFrame(Context context) {
        super(context);
    }

    public ManualLayoutFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onConfigurationChanged() {
        requestLayout();
        invalidate();
    }
}
