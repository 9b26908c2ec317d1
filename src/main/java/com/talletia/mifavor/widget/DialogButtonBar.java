/*
 * Hides or shows the dividers of a horizontal dialog button bar so that each pair of adjacent
 * visible buttons has one divider between them. On each measure pass it looks up the three buttons
 * and two dividers by id once, counts the visible buttons, then sets divider visibility before the
 * normal layout measures.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talletia.extres.R;

public class DialogButtonBar extends LinearLayout {

    /**
     * Stays null until the first measure, when ensureViews fills it and the divider array.
     */
    private View[] mButtons = new View[3];
    private View[] mDividers = new View[2];

    public DialogButtonBar(Context context) {
        super(context);
    }

    public DialogButtonBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogButtonBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DialogButtonBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Divider visibility is set before super.onMeasure so that GONE dividers take no width in
        // this same pass.
        syncVisibilityForDividers();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Buttons in layout order: negative, neutral, positive; dividers sit between them.
    private void ensureViews() {
        // A null first slot means the lookup has not run yet; later calls reuse these cached
        // views.
        if (mButtons[0] == null) {
            mButtons[0] = findViewById(android.R.id.button2);
            mButtons[1] = findViewById(android.R.id.button3);
            mButtons[2] = findViewById(android.R.id.button1);
            mDividers[0] = findViewById(R.id.divider1);
            mDividers[1] = findViewById(R.id.divider2);
        }
    }
    private void syncVisibilityForDividers() {
        ensureViews();
        int btnCount = 0;
        View btn = null;
        for (int i = 0; i < mButtons.length; i++) {
            if (mButtons[i].getVisibility() == VISIBLE) {
                btnCount++;
                btn = mButtons[i];
            }
        }
        // Example: with only negative and positive visible, btnCount is 2 and btn is the positive
        // button, so the last branch shows divider2 only. With no visible button, no branch
        // matches and the dividers keep their previous visibility.
        if (btnCount == 3) {
            mDividers[0].setVisibility(VISIBLE);
            mDividers[1].setVisibility(VISIBLE);
        } else if (btnCount == 1) {
            mDividers[0].setVisibility(GONE);
            mDividers[1].setVisibility(GONE);
        } else if (btnCount == 2) {
            // btn is the last visible button; keep exactly one divider between the two
            if (btn == mButtons[1]) {
                mDividers[0].setVisibility(VISIBLE);
                mDividers[1].setVisibility(GONE);
            } else {
                mDividers[0].setVisibility(GONE);
                mDividers[1].setVisibility(VISIBLE);
            }
        }
    }
}
