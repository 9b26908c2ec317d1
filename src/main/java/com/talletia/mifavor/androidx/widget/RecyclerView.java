/*
 * Extends the support RecyclerView with a spring animation on its own translation and an
 * over-scroll decorator. The constructor builds the SpringAnimationCommon on TRANSLATION_Y, and
 * the spring is enabled only when the system display-motion setting allows it. setLayoutManager
 * moves the spring to TRANSLATION_X for horizontal-only layouts, and fling gives the spring the
 * velocity on the matching axis before the normal fling. A listener added on XML inflation sums
 * the negated vertical scroll since the last down event and reports it as the spring's scroll
 * offset. String setters parse tuning values and forward them to the spring.
 */
package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.utils.overscroll.IOverScrollDecor;
import com.talletia.mifavor.utils.overscroll.OverScrollDecoratorHelper;
import com.talletia.mifavor.widget.Util;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    private static final String TAG = "QW-QScroll-ViewSpringRV";

    // check is using animation or not
    private boolean mIsUseSpring = true;
    /**
     * Cached system setting that caps mIsUseSpring, both in the constructor and in setUseSpring,
     * so the spring can never be enabled while it is false.
     */
    private boolean mIsDispalyMotion = true;

    // spring animation
    SpringAnimationCommon mSpringAnimationCommon;

    /**
     * Stays null until setAdapter runs; getIsBeingDragged reports false in that state.
     */
    @Nullable
    private IOverScrollDecor iOverScrollDecor;
    private OverScrollDecoratorHelper mOverScrollDecoratorHelper;

    // total vertical scroll offset since the last down event
    private int mTotalyDy = 0;

    public RecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The spring is created and bound to this view before the motion setting is read, so
     * setIsUseSpring is only called once the final flag is known.
     */
    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "RecyclerView in, context = " + context);
        // inject Spring animation
        mSpringAnimationCommon = new SpringAnimationCommon();
        mSpringAnimationCommon.initSpringAnimation(this, SpringAnimation.TRANSLATION_Y, 3);
        mSpringAnimationCommon.getActivityByContext(getContext());

        // get config data from system
        mIsDispalyMotion = Util.getDispalyMotionEffect(context);
        // mIsUseSpring starts true, so after this line it simply equals the display-motion
        // setting.
        mIsUseSpring = mIsUseSpring && mIsDispalyMotion;
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        Log.d(TAG, "RecyclerView out. mIsDispalyMotion = " + mIsDispalyMotion + ", mIsUseSpring = " + mIsUseSpring);

    }

    /**
     * A null layout leaves the animated property as it was; a layout that scrolls on both axes, or
     * only vertically, keeps TRANSLATION_Y.
     */
    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        // spring along the axis the layout manager scrolls
        if (null != mSpringAnimationCommon && null != layout) {
            FloatPropertyCompat<View> springAnimationToInject = SpringAnimation.TRANSLATION_Y;
            if (layout.canScrollHorizontally() && !layout.canScrollVertically()) {
                springAnimationToInject = SpringAnimation.TRANSLATION_X;
            }
            mSpringAnimationCommon.setSpringAnimationProperty(this, springAnimationToInject, 0.0f);
        }
    }


    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // Each call builds a new helper and decor, replacing whatever an earlier setAdapter call
        // stored in these fields.
        mOverScrollDecoratorHelper = new OverScrollDecoratorHelper(this);
        iOverScrollDecor = mOverScrollDecoratorHelper.setUpOverScroll();
    }

    /**
     * Pure delegation; touch-down handling lives in dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    /**
     * Returns false without flinging while the spring reports a drag; otherwise returns whatever
     * the base class fling returns.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        boolean canScrollUp = canScrollVertically(-1);
        boolean canScollDown = canScrollVertically(1);
        Log.d(TAG, "fling+++++++++++++++++++++, velocityY = " + velocityY + ", canScrollUp = " + canScrollUp + ", canScollDown = " + canScollDown + ", IsBeingDragged = " + mSpringAnimationCommon.getIsBeingDragged());
        boolean bRet = false;
        // Uses the drag state of SpringAnimationCommon, not the over-scroll decor's state that
        // getIsBeingDragged reads.
        if (!mSpringAnimationCommon.getIsBeingDragged()) {
            {
                // The spring receives the velocity whether or not the base fling accepts it. For a
                // horizontal-only layout with velocityX 1200 and velocityY 0, the spring gets
                // 1200.
                if (mIsUseSpring && mSpringAnimationCommon != null) {
                    LayoutManager layout = getLayoutManager();
                    boolean horizontalOnly = layout != null && layout.canScrollHorizontally() && !layout.canScrollVertically();
                    mSpringAnimationCommon.fling(horizontalOnly ? velocityX : velocityY);
                }
                bRet = super.fling(velocityX, velocityY);
            }
        } else {
            Log.i(TAG, "fling+++++++++++++++++++++, ignore fling, velocityY = " + velocityY);
            bRet = false;
        }
        return bRet;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        Log.d(TAG, "onScrollStateChanged in, state = " + state);
        if (mIsUseSpring && mSpringAnimationCommon != null) {
            // The spring is only informed when scrolling has settled and the app bar is collapsed;
            // getChildAt(0) returns null when no children are attached.
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                if (mSpringAnimationCommon.isAppBarCollapsed()) {
                    boolean canScrollUp = canScrollVertically(-1);
                    boolean canScollDown = canScrollVertically(1);
                    Log.d(TAG, "onScrollStateChanged, state = " + state + ", canScrollUp = " + canScrollUp + ", canScollDown = " + canScollDown);
                    View childView = getChildAt(0);
                    mSpringAnimationCommon.onScrollStateChanged(childView, 1000);
                }
            }
            Log.d(TAG, "onScrollStateChanged out, state = " + state);
        } else {
            Log.w(TAG, "onScrollStateChanged don't use animation, mIsUseSpring = " + mIsUseSpring);
        }
    }

    /**
     * Override: <br/>
     *     Finalize inflating a view from XML.
     *     override to add a onScroll Listener
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.d(TAG, "onFinishInflate in. +++++ add On Scroll Listener onScrolled. mIsUseSpring = "+ mIsUseSpring);
        // The listener is added only if the spring is enabled at inflation time. A later
        // setUseSpring neither adds nor removes it, and a view built in code never goes through
        // onFinishInflate, so it never gets the listener.
        if (this.mIsUseSpring) {
            this.addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                    // Offsets accumulate with the sign flipped: two onScrolled calls with dy 10
                    // give mTotalyDy -20, which is then passed to the spring.
                    mTotalyDy = mTotalyDy - dy;

                    mSpringAnimationCommon.setScrollOffsetY(mTotalyDy);
                }
            });
        }
    }

    /**
     * Override: <br/>
     *     On a down event, notify the spring animation and reset the total scroll offset.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The reset runs before the event reaches the base class, so any scroll caused by this
        // gesture is counted from zero.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSpringAnimationCommon.dispatchTouchEvent();
                // TOTALY Y offset distance to zero
                mTotalyDy = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    // Set the spring damping ratio
    public void setDampingRatio(String dampingRatio) {
        // A non-numeric string is printed and ignored, leaving the previous damping ratio. A null
        // string makes Float.parseFloat throw NullPointerException, which this catch does not
        // handle.
        try {
            Log.d(TAG, "setDampingRatio dampingRatio = " + dampingRatio);
            float dr = Float.parseFloat(dampingRatio);
            mSpringAnimationCommon.setDampingRatio(dr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // Set the spring stiffness
    public void setStiffness(String stiffness) {
        try {
            Log.d(TAG, "setStiffness stiffness = " + stiffness);
            // As with the damping ratio, a null string throws NullPointerException here instead of
            // being caught.
            float s = Float.parseFloat(stiffness);
            mSpringAnimationCommon.setStiffness(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // Set the slide amplitude
    public void setSlipAmplitude(String slipAmplitude) {
        try {
            Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
            // Same parsing rules as the other float setters: bad text is ignored and null is not
            // caught.
            float amplitude = Float.parseFloat(slipAmplitude);
            mSpringAnimationCommon.setSlipAmplitude(amplitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing true has no effect beyond false when display motion is off; the result is pushed to
     * the spring when it exists.
     */
    public void setUseSpring(boolean useSpring) {
        mIsUseSpring = useSpring && mIsDispalyMotion;
        if (null != mSpringAnimationCommon) {
            mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        }
        Log.d(TAG, "setUseSpring mIsUseSpring = " + mIsUseSpring);
    }

    public boolean getUseSpring() {
        return mIsUseSpring;
    }

    public void setDragAmplitude(String dragAmplitude) {
        try {
            Log.d(TAG, "setDragAmplitude dragAmplitude = " + dragAmplitude);
            // Integer.valueOf reports null and non-integer text such as "1.5" as
            // NumberFormatException, so both are caught and the previous amplitude is kept.
            int amplitude = Integer.valueOf(dragAmplitude);
            mSpringAnimationCommon.setDragAmplitude(amplitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false when there is no spring helper; isExpanded and isCollapsed branch on this
     * result.
     */
    public boolean isSupportSink() {
        boolean isSupport = false;
        if (null != mSpringAnimationCommon) {
            isSupport = mSpringAnimationCommon.isSupportSink();
        }
        return isSupport;
    }

    /**
     * Returns true whenever sink is unsupported. Otherwise it is true only when the helper reports
     * the app bar expanded and not collapsed.
     */
    public boolean isExpanded() {
        boolean isExpanded = true;
        if (!isSupportSink()) {
            Log.d(TAG, "isExpanded don't support sink. return true.");
        } else {
            isExpanded = false;
            if (null != mSpringAnimationCommon) {
                isExpanded = !mSpringAnimationCommon.isAppBarCollapsed() && mSpringAnimationCommon.isAppBarExpanded();
            }
            Log.d(TAG, "isExpanded out. isExpanded = " + isExpanded);
        }
        return isExpanded;
    }

    /**
     * Also returns true when sink is unsupported, so isExpanded and isCollapsed can both be true
     * at once. With sink supported, it needs collapsed and not expanded.
     */
    public boolean isCollapsed() {
        boolean isCollapsed = true;
        if (!isSupportSink()) {
            Log.d(TAG, "isCollapsed don't support sink. return true.");
        } else {
            isCollapsed = false;
            if (null != mSpringAnimationCommon) {
                isCollapsed = mSpringAnimationCommon.isAppBarCollapsed() && !mSpringAnimationCommon.isAppBarExpanded();
            }
        }
        return isCollapsed;
    }

    /**
     * Reads the over-scroll decor's drag flag and is false before any adapter has been set.
     */
    public boolean getIsBeingDragged() {
        boolean isDragged = false;
        if (null != this.iOverScrollDecor) {
            isDragged = iOverScrollDecor.getIsBeingDragged();
        }
        return isDragged;
    }
}
