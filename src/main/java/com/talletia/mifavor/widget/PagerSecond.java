/*
 * A row of text tabs kept in step with a ViewPager. setViewPager registers this view as the
 * pager's page-change listener and builds one equal-width tab per adapter page. Page callbacks
 * store the current position and scroll offset, update the selection, redraw, and then forward to
 * the optional outside listener. dispatchDraw draws the indicator over the children using that
 * stored position and offset. notifyDataSetChanged and setCurrentItem read mViewPager, so
 * setViewPager has to be called first.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab indicator of a ViewPager: one tab per page title, the current one selected and underlined by
 * an indicator that follows the page as it scrolls. Tapping a tab shows its page.
 */
public class PagerSecond extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private final Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;
    private int mPosition;
    private float mOffset;

    public PagerSecond(Context context) {
        this(context, null);
    }

    public PagerSecond(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSecond(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Takes the theme's accent colour, falling back to the fixed colour when the theme defines
        // none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mIndicatorPaint.setColor(a.getColor(0, 0xff1e88e5));
        a.recycle();
        mIndicatorHeight = Utils.dpToPx(context, 2);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Unhooks the previous pager so it no longer moves this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        setCurrentItem(initialPosition);
    }

    /**
     * Rebuilds the tabs from the adapter's page titles.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = Utils.dpToPx(getContext(), 8);
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(index));
            // Zero width with weight 1 makes the tabs share the row's width equally.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starts again at the pager's current page with no offset, so the indicator sits exactly
        // under that tab.
        mPosition = mViewPager.getCurrentItem();
        mOffset = 0;
        selectTab(mPosition);
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the two in view, and the offset runs from 0 to 1
        // toward position + 1.
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mOffset = 0;
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn when the height is not positive or there is no tab at the position, for
        // example when the adapter has no pages.
        if (mIndicatorHeight <= 0 || mPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves both edges toward the next tab by the offset; with tab 0 spanning 0 to 100, tab 1
        // spanning 100 to 200 and an offset of 0.25, the indicator runs from 25 to 125.
        if (mOffset > 0 && mPosition + 1 < getChildCount()) {
            View next = getChildAt(mPosition + 1);
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
