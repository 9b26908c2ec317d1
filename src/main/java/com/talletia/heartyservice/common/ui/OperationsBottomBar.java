/*
 * A horizontal bar of two equal-width text buttons, each with its icon above the text. A click on
 * either button reaches the single listener with that button's index, 0 or 1, and the setters
 * address a button by the same index.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar of two option buttons (icon over text) under a list; a click is handed to the listener
 * with the button's index.
 */
public class OperationsBottomBar extends LinearLayout {
    private static final int BUTTON_COUNT = 2;
    private final TextView[] mButtons = new TextView[BUTTON_COUNT];
    private OptionButtonListener mListener;

    public interface OptionButtonListener {
        void onOptionButtonClick(int whichButton);
    }

    public OperationsBottomBar(Context context) {
        this(context, null);
    }

    public OperationsBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BUTTON_COUNT; i++) {
            // Copied to a final local so each click handler keeps its own index. Clicks that
            // happen before a listener is set are dropped.
            final int index = i;
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOptionButtonClick(index);
                    }
                }
            });
            mButtons[i] = button;
            // Width 0 with weight 1 splits the bar evenly between the visible buttons.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setButtonListener(OptionButtonListener listener) {
        mListener = listener;
    }

    /**
     * In this and every other per-button setter, an index other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBottomButtonText(int index, CharSequence text) {
        mButtons[index].setText(text);
    }

    public void setBottomButtonIcon(int index, int resId) {
        // The icon goes in the top drawable slot, so it shows above the text; a resId of 0 removes
        // it.
        mButtons[index].setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void setBottomButtonEnable(int index, boolean enable) {
        mButtons[index].setEnabled(enable);
        // A disabled button is also drawn at 30% opacity.
        mButtons[index].setAlpha(enable ? 1.0f : 0.3f);
    }

    public void setBottomBarVisible(int index, boolean visible) {
        // GONE takes the button out of the layout, so the other button fills the whole bar.
        mButtons[index].setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomBarVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
