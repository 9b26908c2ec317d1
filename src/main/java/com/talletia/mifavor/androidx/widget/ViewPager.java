/*
 * Extends the AndroidX ViewPager so that horizontal drags also feed a spring animation on
 * TRANSLATION_X, switched off when the system motion-effect setting is off. Only the two-argument
 * constructor creates the helper; the one-argument constructor leaves it null, so the null checks
 * fall back to plain ViewPager handling. Intercept asks the helper first and then the pager, and
 * touch events reach the helper before the pager handles them.
 */
package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.widget.Util;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    private static final String TAG = "-QW-View-SpringVP";
    // check is using animation or not
    private boolean mIsUseSpring = true;
    private boolean mIsDispalyMotion = true;

    // spring animation
    SpringAnimationCommon mSpringAnimationCommon;

    public ViewPager(@NonNull Context context) {
        super(context);
    }

    public ViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "ViewPager in, context = " + context);
        // inject Spring animation
        mSpringAnimationCommon = new SpringAnimationCommon();
        // Unlike the RecyclerView, the pager never changes this property after construction.
        mSpringAnimationCommon.initSpringAnimation(this, SpringAnimation.TRANSLATION_X, 0.0f);

        // get config data from system
        mIsDispalyMotion = Util.getDispalyMotionEffect(context);
        mIsUseSpring = mIsUseSpring && mIsDispalyMotion;
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        Log.d(TAG, "ViewPager out. mIsDispalyMotion = " + mIsDispalyMotion + ", mIsUseSpring = " + mIsUseSpring);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Log.d(TAG, "++++++++onInterceptTouchEvent in, action = " + action + ", mIsUseSpring = " + mIsUseSpring);//eg:0,1,2,3

        boolean bRet = false;
        if (mIsUseSpring && mSpringAnimationCommon != null) {
            // The || short-circuits: when the helper intercepts, super.onInterceptTouchEvent is
            // not called for that event.
            if (mSpringAnimationCommon.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event)) {
                bRet = true;//return true to intercept the event from children,eg:ACTION_MOVE
            }
            Log.d(TAG, "++++++++onInterceptTouchEvent out, return ret=" + bRet + ",action=" + action);
        } else {
            Log.w(TAG, "onInterceptTouchEvent, mIsUseSpring = " + mIsUseSpring);
            bRet = super.onInterceptTouchEvent(event);
        }
        return bRet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsUseSpring && mSpringAnimationCommon != null) {
            // The helper's result is ignored; the pager's own handling decides the return value.
            mSpringAnimationCommon.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setUseSpring(boolean useSpring) {
        // Capped by the system motion setting, as in the constructor.
        mIsUseSpring = useSpring && mIsDispalyMotion;
        if (null != mSpringAnimationCommon) {
            mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        }
        Log.d(TAG, "setUseSpring mIsUseSpring = " + mIsUseSpring);
    }
}
