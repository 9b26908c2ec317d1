/*
 * A RecyclerView decoration that reserves mDividerHeight below each qualifying row in
 * getItemOffsets and paints mDivider into that gap in onDrawOver, inset on the left by the padding
 * plus mIconWidth. Both methods ask hasDividerBelow, so the reserved space and the drawing always
 * agree.
 */
package com.talletia.mifavor.androidx.preference;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider under each preference row, starting after the icon column; under the last row
 * only when allowed.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mDividerHeight;
    private boolean mAllowDividerAfterLastItem;
    private int mIconWidth;

    public void setDivider(Drawable divider) {
        mDivider = divider;
        // Resets the height to the drawable's own height; call setDividerHeight afterwards to
        // override it.
        mDividerHeight = divider != null ? divider.getIntrinsicHeight() : 0;
    }

    public void setDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    public void setAllowDividerAfterLastItem(boolean allow) {
        mAllowDividerAfterLastItem = allow;
    }

    public void setIconWidth(int iconWidth) {
        mIconWidth = iconWidth;
    }

    private boolean hasDividerBelow(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items, the last has position 4 and 4 < 4 fails, so it gets a divider only when
        // mAllowDividerAfterLastItem is set; rows reporting NO_POSITION get none.
        return mDivider != null && adapter != null && position != RecyclerView.NO_POSITION
                && (mAllowDividerAfterLastItem || position < adapter.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDividerBelow(view, parent)) {
            outRect.bottom = mDividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mIconWidth;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (hasDividerBelow(view, parent)) {
                // getY includes translation, so the line follows a row while it animates.
                int top = (int) view.getY() + view.getHeight();
                mDivider.setBounds(left, top, right, top + mDividerHeight);
                mDivider.draw(c);
            }
        }
    }
}
