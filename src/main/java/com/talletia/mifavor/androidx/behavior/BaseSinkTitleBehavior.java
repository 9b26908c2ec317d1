package com.talletia.mifavor.androidx.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Base for title behaviors that follow an AppBarLayout sibling. Subclasses cast the dependency to
 * AppBarLayout, relying on layoutDependsOn.
 */
public abstract class BaseSinkTitleBehavior extends CoordinatorLayout.Behavior<View> {
    private static final String TAG = "BSTitleBehavior4";

    /**
     * Translation ranges at or below 1 px are treated as invalid.
     */
    protected static final float COMPARE_THRESHOLD = 1.0f;
    protected static final int MAX_LINE_NUM = 2;
    /**
     * Extra pixels added when a title's height is doubled for two lines.
     */
    protected static final int PADDING_MAGIC = 6;
    /**
     * Below this scroll scale the title of the search page is fully transparent.
     */
    protected static final float SEARCH_TITLE_ALPHA_THRESHOLD = 0.2f;
    /**
     * Share of the app bar's overscroll stretch passed on to the title.
     */
    protected static final float TITLE_SPRING_FACTOR = 0.2f;

    /**
     * Width in pixels subtracted from the title width when the app bar is collapsed.
     */
    protected int mCollapsedTitleWidthDecrement = 0;

    public BaseSinkTitleBehavior(int collapsedTitleWidthDecrement) {
        this.mCollapsedTitleWidthDecrement = collapsedTitleWidthDecrement;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public void setCollapsedTitleWidthDecrement(int collapsedTitleDecrement) {
        this.mCollapsedTitleWidthDecrement = collapsedTitleDecrement;
    }
}
