/*
 * A ViewPager whose interception can be switched off. While mViewTouchMode is true (the default),
 * onInterceptTouchEvent returns false, so children keep touches; setViewTouchMode(false) restores
 * normal paging interception.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerScroll extends ViewPager {
    private boolean mViewTouchMode = true;

    public ViewPagerScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewTouchMode(boolean yes) {
        mViewTouchMode = yes;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mViewTouchMode) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
