/*
 * Sizes the list's width to its widest adapter item plus horizontal padding, clamped between a
 * minimum and maximum of 112 dp and 320 dp by default. The mfvMinWidth and mfvMaxWidth attributes
 * can override those limits. The clamped width is imposed exactly, and the height spec passes
 * through unchanged.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.extres.R;

public class ListViewZTE extends android.widget.ListView {
    /**
     * Initializers run after the super constructor, so getContext is already usable; these values
     * serve as the fallbacks for the styled attributes.
     */
    private int mMinWidth = Utils.dpToPx(getContext(), 112);
    private int mMaxWidth = Utils.dpToPx(getContext(), 320);

    public ListViewZTE(Context context) {
        this(context, null);
    }

    public ListViewZTE(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                new int[]{R.attr.mfvMinWidth, R.attr.mfvMaxWidth}, defStyleAttr, defStyleRes);
        // Indexes 0 and 1 follow the order of the attribute array passed above.
        mMinWidth = a.getDimensionPixelSize(0, mMinWidth);
        mMaxWidth = a.getDimensionPixelSize(1, mMaxWidth);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example in pixels: a widest item of 150 plus padding 16 + 16 gives 182, which is kept if
        // it lies between the limits; anything above the maximum is cut to the maximum.
        int width = meathureWidthByChildren() + getPaddingLeft() + getPaddingRight();
        if (width > mMaxWidth) {
            width = mMaxWidth;
        } else if (width < mMinWidth) {
            width = mMinWidth;
        }
        // EXACTLY replaces whatever width the parent offered with the clamped value.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    /**
     * 测量ListView所有item中最宽的
     */
    private int meathureWidthByChildren() {
        // With no adapter the content width is 0, so the list takes the minimum width plus nothing
        // more.
        if (getAdapter() == null) {
            return 0;
        }
        int maxWidth = 0;
        View view = null;
        int viewType = 0;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            int type = getAdapter().getItemViewType(i);
            // A view is reused only across consecutive items of the same type; a change of type or
            // IGNORE_ITEM_VIEW_TYPE starts from a fresh view.
            if (type != viewType || type == android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE) {
                viewType = type;
                view = null;
            }
            view = getAdapter().getView(i, view, this);
            // Every item is inflated or bound and measured without constraint, so the measuring
            // cost grows with the adapter's item count.
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            if (view.getMeasuredWidth() > maxWidth) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        return maxWidth;
    }
}
