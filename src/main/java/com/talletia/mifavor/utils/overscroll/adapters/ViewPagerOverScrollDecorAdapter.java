/*
 * Answers each end check by asking the pager whether it can still scroll horizontally, with -1
 * toward the start and 1 toward the end, and negating the result so that false means that edge is
 * reached.
 */
package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager is at an end on its first or last page.
 */
public class ViewPagerOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    protected final ViewPager mView;

    public ViewPagerOverScrollDecorAdapter(ViewPager view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return !mView.canScrollHorizontally(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return !mView.canScrollHorizontally(1);
    }
}
