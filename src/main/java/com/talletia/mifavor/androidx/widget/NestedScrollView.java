/*
 * A NestedScrollView that forwards touch, fling and over-scroll events to a SpringAnimationCommon
 * helper, which animates this view's TRANSLATION_Y. Springs are used only if the caller's flag and
 * the display-motion setting read from Util in the constructor are both on; otherwise the touch
 * overrides fall back to the base class. On each ACTION_DOWN, dispatchTouchEvent resets the helper
 * and the accumulated offset before the intercept and touch handlers see the gesture.
 * onOverScrolled then builds that offset from scrollY and passes it on. The string setters parse
 * tuning values and ignore text that does not parse.
 */
package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.widget.Util;

/**
 * ScrollView with spring animation.
 */
public class NestedScrollView extends androidx.core.widget.NestedScrollView {

    private static final String TAG= "-QW-View-SpringNSV";
    /**
     * Created in the constructor and shared by every event override and setter below.
     */
    SpringAnimationCommon mSpringAnimationCommon;

    public NestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    public NestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Running over-scroll offset for the current gesture: reset to 0 on ACTION_DOWN, then lowered
     * by scrollY / 20 on each over-scroll.
     */
    private int mTotalyDy = 0;
    /**
     * The effective spring flag, true only when springs were requested and the display-motion
     * setting is on.
     */
    private boolean mIsUseSpring = true;
    private boolean isScrolledToTop = true;
    private boolean isScrolledToBottom = false;
    /**
     * Captured once at construction; setUseSpring ANDs against it, so callers cannot turn springs
     * on while the setting is off.
     */
    private boolean mIsDispalyMotion= true;

    public NestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "NestedScrollView in, context = " + context);
        mSpringAnimationCommon = new SpringAnimationCommon();
        mSpringAnimationCommon.initSpringAnimation(this,SpringAnimation.TRANSLATION_Y, 0);
        mSpringAnimationCommon.getActivityByContext(getContext());
        mIsDispalyMotion = Util.getDispalyMotionEffect(context);
        // With the initial value true, this leaves mIsUseSpring equal to the display-motion
        // setting.
        mIsUseSpring = mIsUseSpring & mIsDispalyMotion;
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);

        Log.d(TAG, "NestedScrollView out. mIsDispalyMotion = " + mIsDispalyMotion + ", mIsUseSpring = " + mIsUseSpring);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        int action = event.getAction();
        Log.d(TAG, "++++++++onInterceptTouchEvent in, action = " + action + ", mIsUseSpring = " + mIsUseSpring);
        if (!mIsUseSpring || mSpringAnimationCommon == null) {
            Log.w(TAG, "onInterceptTouchEvent, mIsUseSpring = " + mIsUseSpring);
            ret = super.onInterceptTouchEvent(event);
            return ret;
        }

        ret = mSpringAnimationCommon.onInterceptTouchEvent(event);
        // Because || short-circuits, the base class's intercept logic is skipped whenever the
        // helper already claims the event.
        ret = ret || super.onInterceptTouchEvent(event);
        Log.d(TAG, "++++++++onInterceptTouchEvent out, return ret=" + ret + ",action=" + action);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action  = event.getAction();
        // The base class handles the event first, so the canScrollVertically checks below see the
        // position after this event.
        boolean result = super.onTouchEvent(event);
        boolean canScrollUp = canScrollVertically(-1);
        boolean canScollDown = canScrollVertically(1);

        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent in. action=" + action +", canScrollUp=" + canScrollUp
                + ", canScollDown=" + canScollDown);

        if (mSpringAnimationCommon == null || mIsUseSpring == false) {
            Log.e(TAG, "onTouchEvent, not call Spring Animation. mIsUseSpring = " + mIsUseSpring);
            Log.d(TAG, "++++++++++++++++++++++++onTouchEvent out. return result=" + result +", action=" + action);
            return result;
        }

        // During a move the helper's spring is enabled only when the app bar is collapsed and
        // either not expanded, or expanded with the content at its top or bottom; any other move
        // disables it. Every other action restores mIsUseSpring.
        if (action == MotionEvent.ACTION_MOVE) {
            if (mSpringAnimationCommon.isAppBarCollapsed() && mSpringAnimationCommon.isAppBarExpanded() == false) {
                mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
            } else if (mSpringAnimationCommon.isAppBarCollapsed() && mSpringAnimationCommon.isAppBarExpanded()
                    && (canScrollUp == false || canScollDown == false)) {
                mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
            }else {
                mSpringAnimationCommon.setIsUseSpring(false);
            }
        } else {
            mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        }
        // The helper always gets the event, but its return value is dropped; the result comes from
        // the base class.
        mSpringAnimationCommon.onTouchEvent(event);

        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent out. return result=" + result +", action=" + action);
        return result;
    }

    @Override
    public void fling(int velocityY) {
        boolean canScrollUp = canScrollVertically(-1);
        boolean canScollDown = canScrollVertically(1);
        Log.e(TAG, "fling+++++++++++++++++++++, velocityY = " + velocityY + ", canScrollUp = "
                + canScrollUp + ", canScollDown = " + canScollDown
                + ", IsBeingDragged = " + mSpringAnimationCommon.getIsBeingDragged());

        // While the helper reports a drag in progress, the fling is dropped entirely, both spring
        // and base scroll.
        if (!mSpringAnimationCommon.getIsBeingDragged()) {
            if (mIsUseSpring && mSpringAnimationCommon != null) {
                mSpringAnimationCommon.fling(velocityY);
            }
            // The base fling runs whether or not the spring fling was started.
            super.fling(velocityY);
        } else {
            Log.w(TAG, "fling+++++++++++++++++++++, ignore fling, velocityY = "+velocityY);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // scrollY 0 is the top edge, so clampedY there means a pull past the top; any other
        // scrollY with clampedY is taken as the bottom edge.
        if (scrollY == 0) {
            isScrolledToTop = clampedY;
            isScrolledToBottom=false;
        }else {
            isScrolledToTop=false;
            isScrolledToBottom = clampedY;
        }
        // Integer division scales the scroll down: scrollY 45 gives dy 2, and anything from 0 to
        // 19 gives 0.
        int dy = scrollY / 20;// for spring animation

        Log.w(TAG, "onOverScrolled ++ scrollX="+scrollX+ ", scrollY="+ scrollY + ", dy=" + dy
                + ", clampedX="+ clampedX + ", clampedY=" + clampedY + ", isScrolledToTop=" + isScrolledToTop
                + ", isScrolledToBottom=" + isScrolledToBottom);

        // Subtracting accumulates the offset: two calls at scrollY 200 leave mTotalyDy at -20.
        mTotalyDy = mTotalyDy - dy;
        mSpringAnimationCommon.setScrollOffsetY(mTotalyDy);
        // The helper is told of a state change, code 1003, only at the top or bottom edge and only
        // while the app bar is collapsed.
        if ((isScrolledToBottom && mSpringAnimationCommon.isAppBarCollapsed())
                ||(isScrolledToTop && mSpringAnimationCommon.isAppBarCollapsed())) {
            // The first child is the scrolled content, since a NestedScrollView hosts a single
            // direct child.
            View child = getChildAt(0);
            if (child != null) {
                mSpringAnimationCommon.onScrollStateChanged(child, 1003);
            } else {
                Log.w(TAG, "onOverScrolled============= childView is null.");
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the helper and starts the offset from zero, so earlier
                // over-scrolls do not carry over.
                mSpringAnimationCommon.dispatchTouchEvent();
                mTotalyDy = 0;
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Text that does not parse as a float is logged and ignored, leaving the helper's damping
     * ratio unchanged.
     */
    public void setDampingRatio(String dampingRatio){
        try {
            Log.d(TAG, "setDampingRatio dampingRatio = " + dampingRatio);
            float dvalue = Float.parseFloat(dampingRatio);
            mSpringAnimationCommon.setDampingRatio(dvalue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setStiffness(String stiffness){
        try {
            Log.d(TAG, "setStiffness stiffness = " + stiffness);
            float kvalue = Float.parseFloat(stiffness);
            mSpringAnimationCommon.setStiffness(kvalue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    public void setSlipAmplitude(String slipAmplitude){
        try {
            Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
            float avalue = Float.parseFloat(slipAmplitude);
            mSpringAnimationCommon.setSlipAmplitude(avalue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setUseSpring(boolean useSpring){
        // Requesting true still yields false when the display-motion setting is off.
        mIsUseSpring = useSpring & mIsDispalyMotion;
        if (mSpringAnimationCommon != null) {
            mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        }
        Log.d(TAG, "setUseSpring mIsUseSpring = " + mIsUseSpring);
    }
    public void setDragAmplitude(String dragAmplitude){
        try {
            Log.d(TAG, "setDragAmplitude dragAmplitude = " + dragAmplitude);
            // Only whole decimal numbers parse: "12.5" throws NumberFormatException and is
            // ignored, leaving the drag amplitude unchanged.
            int avalue = Integer.valueOf(dragAmplitude);
            mSpringAnimationCommon.setDragAmplitude(avalue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
