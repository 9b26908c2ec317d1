/*
 * Adds a floating header to ExpandableListView that is never added as a child: it is measured,
 * laid out at the top-left and drawn by hand after the rows, so it covers whatever row sits there.
 * The listener supplies the view once, in setOnHeaderUpdateListener, and is then asked on each
 * scroll to refill it for the group of the first visible row. Every constructor registers the list
 * as its own scroll listener, and a later setOnScrollListener call would replace it.
 */
package com.talletia.heartyservice.speedup.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the first visible group drawn at its top. The
 * listener gives the header view (null for none) and fills it in for the group shown.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private View mHeaderView;
    private OnHeaderUpdateListener mHeaderUpdateListener;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        // Passing null removes the header; the header view is fetched only here, so a different
        // view needs another call.
        mHeaderView = listener == null ? null : listener.getPinnedHeader();
        if (mHeaderView != null) {
            updateHeader();
        }
        // Forces a measure and layout pass so onMeasure and onLayout size and place the new
        // header.
        requestLayout();
    }

    private void updateHeader() {
        // Example: if flat position 5 is the second child of group 1, the packed position decodes
        // to group 1.
        int groupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        mHeaderUpdateListener.updatePinnedHeader(mHeaderView, groupPos);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null) {
            // Drawn after super so it sits above the rows.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHeaderView != null && totalItemCount > 0) {
            updateHeader();
        }
    }
}
