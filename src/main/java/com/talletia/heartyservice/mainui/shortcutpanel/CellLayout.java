/*
 * Lays out children on a four-column grid. onMeasure splits the available width into equal cell
 * widths and sizes each child to its span, while cell height is a fixed 80 dp converted to pixels
 * at construction. onLayout then places each child at its cell's offset from the padding. The row
 * count is not fixed: it follows the lowest row any child reaches, and the measured height follows
 * it. Children are added through addViewToCellLayout, which rejects cells outside the columns.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells, COUNT_X wide, each child placed at its cell (cellX, cellY) over its span.
 */
public class CellLayout extends ViewGroup {
    private static final int COUNT_X = 4;
    private static final int CELL_HEIGHT_DP = 80;
    /**
     * Zero until the first measure pass with a known width, which recomputes it on every such
     * pass.
     */
    private int mCellWidth;
    private int mCellHeight;
    /**
     * Both gaps are zero, so every formula below reduces to plain multiples of the cell size.
     */
    private final int mWidthGap = 0;
    private final int mHeightGap = 0;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 2.0 a cell is 160 px high.
        mCellHeight = (int) (CELL_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        public boolean isLockedToGrid = true;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The MATCH_PARENT size is not used by this layout, which sizes children from their
            // spans alone.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Adds child at its cell; false when the cell lies outside the grid's width. */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        // Only the columns and a non-negative row are checked; rows have no upper bound. For
        // example, cellX 3 with span 2 reaches column 5 of 4 and is rejected.
        if (params.cellX < 0 || params.cellX + params.cellHSpan > COUNT_X || params.cellY < 0) {
            return false;
        }
        child.setId(childId);
        addView(child, index, params);
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without parameters fills one cell at the top-left.
        return new LayoutParams(0, 0, 1, 1);
    }

    private int rows() {
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The row count is the largest bottom edge among the children; a child at cellY 2
                // with span 1 makes three rows.
                rows = Math.max(rows, lp.cellY + lp.cellVSpan);
            }
        }
        return rows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For a width of 1080 with 20 px padding on each side, each cell is (1080 - 40) / 4 = 260
        // px. Integer division drops any remainder.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            mCellWidth = (width - getPaddingLeft() - getPaddingRight() - (COUNT_X - 1) * mWidthGap) / COUNT_X;
        } else {
            // With an unspecified width, the width is rebuilt from the last cell width, which is 0
            // before any measure with a known width.
            width = getPaddingLeft() + getPaddingRight() + COUNT_X * mCellWidth + (COUNT_X - 1) * mWidthGap;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children without this class's parameters are measured as one cell.
            LayoutParams lp = child.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) child.getLayoutParams() : new LayoutParams(0, 0, 1, 1);
            int w = lp.cellHSpan * mCellWidth + (lp.cellHSpan - 1) * mWidthGap;
            int h = lp.cellVSpan * mCellHeight + (lp.cellVSpan - 1) * mHeightGap;
            // The max keeps a zero span from producing a negative exact size.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
        }
        int rows = rows();
        // For example, 3 rows of 160 px with no padding give 480 px; resolveSize then honours an
        // exact or at-most height from the parent.
        int height = getPaddingTop() + getPaddingBottom() + rows * mCellHeight + Math.max(rows - 1, 0) * mHeightGap;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // These children are skipped here; onMeasure treats them as one cell but they get no
            // position.
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // With 260 px cells, cellX 2 starts 520 px after the left padding.
            int left = getPaddingLeft() + lp.cellX * (mCellWidth + mWidthGap);
            int top = getPaddingTop() + lp.cellY * (mCellHeight + mHeightGap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
