/*
 * Shows a row of page dots, one ImageView child per page, with the dot at mCurPage drawn in the
 * highlight image and the others in the normal image. setPageCount grows or shrinks the row
 * through addPage and makeItem, then pulls mCurPage back inside the row. setCurrentPage moves the
 * highlight by swapping the images of the old and new dots. makeItem reads mCurPage to paint each
 * new dot, so mCurPage must hold the intended page before dots are added.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.heartyservice.R;

public class GraphPageIndicator extends LinearLayout implements PageIndicator {
    private static final String TAG = "GraphPageIndicator";
    private Context mContext;
    private int mPageCount = 0;
    /**
     * Index of the highlighted child; it is not reset when the row is emptied, so it may point
     * past the last child.
     */
    private int mCurPage = 0;

    public GraphPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public GraphPageIndicator(Context context) {
       this(context,null);
    }

    public GraphPageIndicator(Context context, AttributeSet attrs) {
        this(context,attrs,-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// After the LinearLayout pass, visible children are placed again edge to edge from x=0 and
		// y=0 by measured size, and GONE ones take no space; two dots 20 px wide end up at 0–20
		// and 20–40.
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
        Resources resource = getResources();
        int width = resource.getDimensionPixelSize(R.dimen.indicator_width);
        int height = resource.getDimensionPixelSize(R.dimen.indicator_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int padding = getResources().getDimensionPixelOffset(
                R.dimen.cover_indicator_padding);
        iv.setPadding(padding, 0, padding, 0);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Only the dot at mCurPage gets the highlight.
        Integer count = getChildCount();
        if (count.intValue() == mCurPage) {
            setIndicatorTheme(iv);
        } else {
            iv.setImageResource(R.drawable.ic_indicator_normal);
        }
        this.addView(iv, params);
        return iv;
    }
    private void setIndicatorTheme(ImageView iv) {
        iv.setImageResource(R.drawable.line_green);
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
        // Surplus dots come off the end: with 5 dots and pageCount 2, indices 4, 3 and 2 are
        // removed in that order, so each index is still valid when it is removed.
        if ( c > pageCount ) {
            for ( int i
                    = 0; i < c-pageCount; i++ ) {
                removeViewAt(c-i-1);
            }
        } else if ( c < pageCount ) {
            for ( int i
                    = 0; i< pageCount-c; i++ ) {
                addPage();
            }
        }
        int curCount = getChildCount();
        Log.i(TAG,"mCurPage="+mCurPage+",curCount="+curCount);
        // Keeps the highlight inside the row after shrinking, e.g. mCurPage 4 with 2 dots left
        // becomes 1; when no dots are left, mCurPage is kept as it was.
        if ( mCurPage >= curCount && curCount > 0) {
            setCurrentPage(curCount-1);
        }
    }

    @Override
    public void setCurrentPage(int pageIndex) {
        Log.i(TAG,"setCurrentPage pageIndex="+pageIndex+",mCurPage="+mCurPage);
        // Asking for the current page again repaints that dot with the highlight, and the
        // wrap-around below is not reached on this path.
        if ( pageIndex == mCurPage ) {
            Log.i(TAG,"setCurrentPage,pageIndex = curPage, will return");
            ImageView curImageView= (ImageView)getChildAt(mCurPage);
            if ( curImageView != null ) {
                setIndicatorTheme(curImageView);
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
        // When mCurPage lies past the row, as after shrinking, getChildAt returns null and only
        // the new dot is repainted.
        ImageView curImageView = (ImageView)getChildAt(mCurPage);
                Integer i = pageIndex + 1;
        if ( nextImageView != null ) {
            setIndicatorTheme(nextImageView);
        }
        if ( curImageView != null ) {
            curImageView.setImageResource(R.drawable.ic_indicator_normal);
        }
        mCurPage = pageIndex;
    }
}
