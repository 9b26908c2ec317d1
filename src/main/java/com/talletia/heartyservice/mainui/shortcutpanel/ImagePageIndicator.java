/*
 * Shows a row of page dots, one ImageView child per page, using two drawables read from XML
 * attributes: one for the selected page and one for the others. The constructor reads the
 * drawables and the starting count and page, then builds the row with setPageCount and selects a
 * dot with setCurrentPage. mNextImage must be loaded before that, because makeItem paints every
 * new dot with it. setCurrentPage swaps the two drawables between the old and new dots and stores
 * the new index in mCurPage, which setPageCount also clamps after resizing.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.heartyservice.R;

public class ImagePageIndicator extends LinearLayout implements PageIndicator {
    private static final String TAG = "GraphPageIndicator";
    private Context mContext;
    private int mPageCount = 0;
    private int mCurPage = 0;
    /**
     * Drawable shown on the selected dot.
     */
    private Drawable mCurImage;
    /**
     * Drawable shown on each unselected dot, including every newly added one.
     */
    private Drawable mNextImage;

    public ImagePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ImagePageIndicator,
                defStyle, 0);
        // Attribute indices within R.styleable.ImagePageIndicator
        mCurImage = a.getDrawable(0);
        mNextImage = a.getDrawable(1);
        mCurPage = a.getInteger(3, 0);
        mPageCount = a.getInteger(2, 0);
        // Builds the dots while mCurPage already holds the attribute value; if that value is past
        // the new count, setPageCount moves it to the last dot, e.g. page 5 with 3 dots becomes 2.
        setPageCount(mPageCount);
        // Because mCurPage equals the argument, this takes the early branch and only paints that
        // dot with mCurImage; new dots start unselected, so without this call no dot would look
        // selected.
        setCurrentPage(mCurPage);
        // Recycled only after the last attribute read, since a TypedArray must not be read once
        // recycled.
        a.recycle();
    }

    public ImagePageIndicator(Context context) {
        this(context, null);
    }

    public ImagePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visible children are placed again left to right from x=0 and y=0 by measured size,
        // ignoring padding and gravity; GONE children take no space.
        super.onLayout(changed, l, t, r, b);
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        int count = getChildCount();
        Log.i(TAG,"onLayout count child="+count);
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != View.GONE) {
                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();
                right = left + width;
                bottom = top + height;
                v.layout(left, top, right, bottom);
                left += width;
            }
        }
    }

    private View makeItem() {
        ImageView iv = new ImageView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int padding = getResources().getDimensionPixelOffset(
                R.dimen.cover_indicator_padding);
        iv.setPadding(padding, 0, padding, 0);
        // CENTER draws the drawable at its own size without scaling, clipped if the slot is
        // smaller.
        iv.setScaleType(ImageView.ScaleType.CENTER);
        Integer count = getChildCount();
        if (count.intValue() == 0) {
            iv.setImageDrawable(mNextImage);
        } else {
            iv.setImageDrawable(mNextImage);
        }
        // Every new dot starts with the unselected drawable; the selected look is applied only by
        // setCurrentPage.
        this.addView(iv, params);
        return iv;
    }


    @Override
    public void addPage() {
        makeItem();
    }

    private void removePage() {
        removeViewAt(getChildCount()-1);
    }

    @Override
    public void setPageCount(int pageCount) {
        int c = getChildCount();
        if ( c > pageCount ) {
            for ( int i
                 = 0; i < c - pageCount; i++ ) {
                // Removes from the end: with 5 dots and pageCount 2, indices 4, 3 and 2 go in that
                // order, so each index is still valid when removed.
                removeViewAt(c-i-1);
            }
        } else if ( c < pageCount ) {
            for ( int i
                 = 0; i< pageCount-c; i++ ) {
                addPage();
            }
        }
        int curCount = getChildCount();
        Log.i(TAG,"mCurPage="+mCurPage + ",curCount=" + curCount);
        // Keeps the selection inside the row after shrinking; with no dots left, mCurPage stays
        // unchanged.
        if ( mCurPage >= curCount && curCount > 0) {
            setCurrentPage(curCount-1);
        }
    }

    @Override
    public void setCurrentPage(int pageIndex) {
        Log.i(TAG,"setCurrentPage pageIndex="+pageIndex+",mCurPage="+mCurPage);
        // Asking for the current page again repaints that dot with mCurImage, which is how the
        // constructor marks its starting page.
        if ( pageIndex == mCurPage ) {
            Log.i(TAG,"setCurrentPage,pageIndex = curPage, will return");
            ImageView curImageView= (ImageView)getChildAt(mCurPage);
            if ( curImageView != null ) {
                curImageView.setImageDrawable(mCurImage);
            }
            return;
        }
        // Out-of-range indices wrap around: with 3 dots, -1 goes to 2 and 3 goes to 0.
        if ( pageIndex < 0 ) {
            pageIndex = getChildCount()-1;
        } else if ( pageIndex >= getChildCount() ) {
            pageIndex = 0;
        }
        Log.i(TAG,"setCurrentPage modify pageIndex="+pageIndex+",mCurPage="+mCurPage);
        ImageView nextImageView = (ImageView)getChildAt(pageIndex);
        // When mCurPage lies past the row, getChildAt returns null and only the new dot changes.
        ImageView curImageView = (ImageView)getChildAt(mCurPage);
        Integer i = pageIndex + 1;
        if ( nextImageView != null ) {
            nextImageView.setImageDrawable(mCurImage);
        }
        if ( curImageView != null ) {
            curImageView.setImageDrawable(mNextImage);
        }
        mCurPage = pageIndex;
    }
}
