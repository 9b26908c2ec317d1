package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by swipe can be turned off (while a page is in a selection mode).
 */
public class MultiFuncViewPager extends ViewPager {
    private boolean mCanSelectPage = true;

    public MultiFuncViewPager(Context context) {
        super(context);
    }

    public MultiFuncViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSelectPage(boolean canSelectPage) {
        mCanSelectPage = canSelectPage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanSelectPage && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanSelectPage && super.onTouchEvent(ev);
    }
}
