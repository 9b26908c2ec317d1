/*
 * Adjusts the platform list through reflection on private AbsListView fields: it sets mMfvEdgeAnim
 * and sets both overscroll and overfling distances to the mfvc_over_distance dimension.
 * mHasMfvFrameworkMod becomes true only if all three fields are found and set. In that case draw
 * stops the edge glows before each frame and overScrollBy scales vertical deltas by SCROLL_RATIO.
 * If any lookup fails, the flag stays false and the view behaves as a plain list.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.RemoteViews;

import com.talletia.extres.R;

import java.lang.reflect.Field;

@RemoteViews.RemoteView
public class ListViewMFV extends android.widget.ListView {
    private static final String TAG = "ListViewMFV";
    /**
     * Scales each vertical overscroll step, so the list moves less than the finger past its ends.
     */
    private static final float SCROLL_RATIO = 0.45f;
    private EdgeEffect mEdgeGlowTop;
    private EdgeEffect mEdgeGlowBottom;
    private boolean mHasMfvFrameworkMod = false;

    public ListViewMFV(Context context) {
        super(context);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initListViewMFV();
    }

    public void initListViewMFV() {
        Log.e(TAG, "initListViewMFV begin");
        try {
            Class cls = AbsListView.class;
            Field fieldMMfvEdgeAnim = cls.getDeclaredField("mMfvEdgeAnim");
            fieldMMfvEdgeAnim.setAccessible(true);
            // If a later lookup throws, this field stays set even though mHasMfvFrameworkMod ends
            // up false.
            fieldMMfvEdgeAnim.set(this, true);
            // 越界距离统一设为over_distance
            int overDistance = (int) (getResources().getDimension(R.dimen.mfvc_over_distance));
            Field fieldOverflingDistance = cls.getDeclaredField("mOverflingDistance");
            fieldOverflingDistance.setAccessible(true);
            fieldOverflingDistance.set(this, overDistance);
            Field fieldOverscrollDistance = cls.getDeclaredField("mOverscrollDistance");
            fieldOverscrollDistance.setAccessible(true);
            fieldOverscrollDistance.set(this, overDistance);
            mHasMfvFrameworkMod = true;
            // Setting the current mode again runs the override below now that the flag is true,
            // which caches the glow objects. During the super constructor the flag was still
            // false, so no caching happened then.
            setOverScrollMode(getOverScrollMode());
        } catch (Exception e) {
            mHasMfvFrameworkMod = false;
            Log.e(TAG, "initListViewMFV e = " + e);
        }
    }

    @Override
    @SuppressWarnings({"unused"})
    public void draw(Canvas canvas) {
        // Calling finish on each frame stops the glows before the platform draws them; null glows
        // are skipped.
        if (mHasMfvFrameworkMod) {
            if (mEdgeGlowTop != null) {
                mEdgeGlowTop.finish();
            }

            if (mEdgeGlowBottom != null) {
                mEdgeGlowBottom.finish();
            }
        }

        super.draw(canvas);
    }

    @Override
    @SuppressWarnings({"unused"})
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // The cached glows are refreshed only while the reflection setup has succeeded; a failed
        // lookup leaves the earlier references in place.
        if (mHasMfvFrameworkMod) {
            try {
                Class cls = AbsListView.class;
                Field fieldTopEdge = cls.getDeclaredField("mEdgeGlowTop");
                fieldTopEdge.setAccessible(true);
                mEdgeGlowTop = (EdgeEffect) fieldTopEdge.get(this);
                Field fieldBtmEdge = cls.getDeclaredField("mEdgeGlowBottom");
                fieldBtmEdge.setAccessible(true);
                mEdgeGlowBottom = (EdgeEffect) fieldBtmEdge.get(this);
            } catch (Exception e) {
                Log.e(TAG, "setOverScrollMode e = " + e);
            }
        }
    }

    @Override
    @SuppressWarnings({"unused"})
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        if (mHasMfvFrameworkMod) {
            // The cast truncates toward zero: deltaY 10 gives 4 and -3 gives -1. For deltaY 2 the
            // result 0 is discarded and 2 is kept, so small steps still move the list.
            int flingDeltaYAfter = (int) (deltaY * SCROLL_RATIO);
            if (flingDeltaYAfter != 0) {
                deltaY = flingDeltaYAfter;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
