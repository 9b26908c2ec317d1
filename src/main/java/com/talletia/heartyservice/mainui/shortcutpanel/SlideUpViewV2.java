/*
 * a RelativeLayout panel positioned by its top margin, which is the screen height minus the space
 * taken by a split-bar region and the status bar. The margin is first computed and applied in the
 * first onLayout, once the child cell layout exists. setScreenHeight recomputes it, and a later
 * onLayout applies it when it differs from lastInitMarginTop. Velocity-tracker helpers and touch
 * constants sit alongside this for drag handling.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.ScoreExam.MainUIContainer;

public class SlideUpViewV2 extends RelativeLayout {

    public interface SlideListener {
        void slideUpEnd();

        void slidDownEnd();
    }

    private static final String TAG = "SlideUpView";

    private ShortcutWorkspace mShortcutWorkspace;
    /**
     * touch states held in mTouchState, which starts at rest.
     */
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;

    private final static int SIGNIFICANT_MOVE_THRESHOLD = 20;

    private int mTouchState = TOUCH_STATE_REST;

    private float mLastMotionY;
    private int mTouchSlop;
    private boolean mIsFirst = true;

    private float mViewTopMargin;

    /**
     * mInitMarginTop is the computed target margin; lastInitMarginTop is the value last written to
     * the layout params, so onLayout only reapplies after a change.
     */
    private int mInitMarginTop = 0;
    private int lastInitMarginTop = 0;

    private SlideListener mSlideListener;
    private ViewGroup mParent;
    
    private float mDownX;
    private float mDownY;

    private float mLastDownY;

    private View mMiddleSplitBar = null;
    /**
     * distance from the panel top down to the split bar, summed in initLayoutParams.
     */
    private int mMiddleSplitBarMarginTop = 0;

    public SlideUpViewV2(Context context) {
        this(context, null);
    }

    public SlideUpViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUpViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // slop and maximum fling velocity come already scaled to the device density.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // defaults to the display height until setScreenHeight overrides it.
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private VelocityTracker mVelocityTracker;

    private static final int SNAP_VELOCITY = 300;

    private int mMaximumVelocity;

    private int mScreenHeight;

    public void setScreenHeight(int n) {
        // equal heights return early, so no recomputation or redraw happens.
        if (n != mScreenHeight) {
            mScreenHeight = n;
            // only the field changes here; the new margin reaches the layout params in the next
            // onLayout pass.
            initLayoutParams();
            invalidate();
        }
    }

    private void initLayoutParams() {
        Resources r = getContext().getResources();
        // needs a descendant with id cellLayout that is a CellLayout, so this runs only after the
        // panel's children exist.
        CellLayout mMiddleCellLayout = (CellLayout) findViewById(R.id.cellLayout);
        int cellHeight = mMiddleCellLayout.getCellHeight();
        LogUtil.i(TAG, "initLayoutParams cellHeight=" + cellHeight);
        int cellTopPadding = r.getDimensionPixelSize(R.dimen.cell_layout_top_padding);
        int cellTop = r.getDimensionPixelSize(R.dimen.workspace_height_gap);
        int barHeight = r.getDimensionPixelSize(R.dimen.bar_height);
        int iconBarHeight = r.getDimensionPixelSize(R.dimen.indicator_container_height);

        // e.g. bar 40, padding 10, two 100px cell rows, gap 20, indicator 30 gives 40+10+200+20+30
        // = 300.
        mMiddleSplitBarMarginTop = barHeight + cellTopPadding + cellHeight * 2 + cellTop + iconBarHeight;

        int statusBarHeight = CellLayout.getStatusBarHeight(getContext());
        // with a 1920 screen and a 60 status bar, 1920-300-60 = 1560, leaving 300 visible above
        // the bottom edge.
        mInitMarginTop = mScreenHeight - mMiddleSplitBarMarginTop - statusBarHeight;
    }

    public int getInitMarginTop() {
        return mInitMarginTop;
    }

    public void setSlideListener(SlideListener listener) {
        mSlideListener = listener;
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        // the tracker is obtained lazily and kept until releaseVelocityTracker, so every added
        // event joins the same velocity sample.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    public void setupView(ShortcutWorkspace view) {
        mShortcutWorkspace = view;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            LogUtil.i(TAG, "releaseVelocityTracker");
            // recycling returns the tracker to the system pool; nulling the field makes the next
            // acquire obtain a fresh one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // walks up the view tree to the enclosing MainUIContainer, or null if there is none
    private View getTopParent() {
        View parent = (View) getParent();
        while (parent != null && !(parent instanceof MainUIContainer)) {
            parent = (View) parent.getParent();
        }
        return parent;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // the first pass does the one-time setup after children are laid out; setting
        // lastInitMarginTop here keeps the block below from firing again in the same pass.
        if (mIsFirst) {
            mIsFirst = false;
            initLayoutParams();
            mParent = (ViewGroup) this.getParent();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.topMargin = mInitMarginTop;
            lastInitMarginTop = mInitMarginTop;
            mParent.updateViewLayout(this, lp);
        }
        // later passes catch margins changed by setScreenHeight and reapply them.
        if(lastInitMarginTop != mInitMarginTop){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.topMargin = mInitMarginTop;
            lastInitMarginTop = mInitMarginTop;
            Log.i(TAG, "Robin SlideUpView onLayout mInitMarginTop=" + mInitMarginTop + ", lp.topMargin=" + lp.topMargin
                    + ", mMiddleSplitBarMarginTop=" + mMiddleSplitBarMarginTop);
            mParent = (ViewGroup) this.getParent();
            // updateViewLayout installs the params and requests a new layout from the parent.
            mParent.updateViewLayout(this, lp);
        }
    }

}
