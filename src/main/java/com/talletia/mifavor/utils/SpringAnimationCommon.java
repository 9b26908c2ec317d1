/*
 * Adds an edge-stretch and spring-back effect to a scrolling view such as a RecyclerView,
 * ViewPager or NestedScrollView, and rebounds it after a fling ends at an edge. The host must call
 * initSpringAnimation with a property before forwarding touches, because both touch handlers
 * return early while the SpringAnimation is null. onTouchEvent moves the view's translation in
 * proportion to the finger while the content sits at an edge. On ACTION_UP or ACTION_CANCEL it
 * runs animationRestored, which starts the spring from the tracked velocity. For flings, the host
 * reports the velocity through fling and the scrolled distance through setScrollOffsetY;
 * onScrollStateChanged then estimates the unused fling distance, and doFlingAnim offsets the view
 * by it and starts the spring. When the host Activity is a BaseSinkActivity found by
 * getActivityByContext, its app bar state decides which edge may stretch.
 */
package com.talletia.mifavor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.talletia.mifavor.androidx.widget.NestedScrollView;
import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

/**
 * 弹簧回弹通用工具类
 *
 */
public class SpringAnimationCommon {
    private static final String TAG = "QW-QScroll-SpringAnim";
    /**
     * Spline inflexion factor used in getSplineDeceleration, where it scales the absolute fling
     * velocity before the logarithm is taken.
     */
    private static final float INFLEXION = 0.35f;
    // Fling friction
    private static float mFlingFriction = ViewConfiguration.getScrollFriction();
    /**
     * Static and recomputed from the current view's density on each getSplineDeceleration call,
     * then read by getSplineFlingDistance; calling getSplineFlingDistance is what keeps the two in
     * step.
     */
    private static float mPhysicalCoeff;
    /**
     * Evaluates to about 2.358 (log 0.78 ≈ -0.2485 divided by log 0.9 ≈ -0.1054);
     * getSplineFlingDistance uses DECELERATION_RATE / (DECELERATION_RATE - 1), about 1.736, as the
     * exponent multiplier.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    // Fling回弹距离的修正除数，默认为20
    private static int CORRECTION_VALUE_FOR_FLING_Y = 20;
    /**
     * Sentinel that getMotionEventXY returns when the active pointer is not in the event; callers
     * compare against it with a 0.001 tolerance rather than with equality.
     */
    private final float mInvalidValue = -1;
    /**
     * Drag scale in dp: it is multiplied by density and divided by the screen height or width, so
     * a finger travel of one full screen becomes this many dp of translation. setDragAmplitude
     * replaces it, and a value of 0 keeps the translation at 0.
     */
    private int EDGE_DRAG_MAX_DISTANCE = 300;
    /**
     * Upper and lower clamps, in pixels of translation, that doFlingAnim applies to the requested
     * displacement.
     */
    private float EDGE_PLUS_FLING_MAX_DISTANCE = 1000;
    private float EDGE_MINUS_FLING_MAX_DISTANCE = -1000;
    /**
     * Dead zone of doFlingAnim: a displacement strictly between -50 and 50 starts no animation at
     * all.
     */
    private float EDGE_PLUS_FLING_MIN_DISTANCE = 50;
    private float EDGE_MINUS_FLING_MIN_DISTANCE = -50;
    /**
     * The view being stretched. It is set by initSpringAnimation and read by the touch, drag and
     * fling methods, so that call must come first.
     */
    private View mSpingView;
    private float mDensity;
    private DisplayMetrics mDm;
    /**
     * Kept so that setSpringAnimationProperty can tell the axis: TRANSLATION_X makes the helper
     * horizontal, and any other property makes it vertical.
     */
    private FloatPropertyCompat<View> mViewProperty;
    private SpringAnimation mSpringAnimation;
    private float mStiffness = 200f;
    /**
     * Applied to each newly built spring and pushed to an existing one by setDampingRatio.
     */
    private float mDampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY;
    /**
     * Multiplier on the leftover fling distance in onScrollStateChanged. A value of 0 turns every
     * rebound into a zero displacement, which doFlingAnim then ignores.
     */
    private float mSlipAmplitude = 1.5f;
    /**
     * Pointer whose coordinate getMotionEventXY reads. It is set on down, moves to the newest
     * finger on pointer down, and is handed to another finger by onSecondaryPointerUp.
     */
    private int mActivePointerId;
    /**
     * True once a move at an edge starts translating the view. It keeps later moves on the drag
     * path and blocks the fling rebound until animationRestored clears it.
     */
    private boolean mIsBeingDragged = false;
    /**
     * Coordinate along the active axis, in view coordinates from getX or getY, where the current
     * gesture was judged to start; the edge branches measure drag distance from it.
     */
    private float mInitialMotionXY = 0;
    /**
     * Raw screen coordinates that translation is measured from. A value of 0 means not yet set, so
     * the next drag or direction check adopts the current raw position.
     */
    private float mStartDragY;
    private float mStartDragX = 0;
    /**
     * Obtained in initSpringAnimation or lazily in onTouchEvent, then recycled and set to null at
     * the end of animationRestored.
     */
    @Nullable private VelocityTracker mVelocityTracker;
    private boolean mIsVertical = true;
    /**
     * Direction flags set by fling from the sign of the velocity. doFlingAnim, dispatchTouchEvent,
     * animationRestored after a spring start, and the not-at-an-edge exit of onScrollStateChanged
     * clear them.
     */
    private boolean mIsToTopFling = false;
    private boolean mIsToBottomFling = false;
    /**
     * Last velocity passed to fling and fed into getSplineFlingDistance; it is reset to 0 when
     * onScrollStateChanged finds no usable fling.
     */
    private int mFlingVelocity;
    /**
     * Absolute scroll distance already consumed by the fling; it is subtracted from the spline
     * distance to get what is left over.
     */
    private int mScrollOffsetY;
    /**
     * Master switch, checked first by both touch handlers, by fling and by onScrollStateChanged.
     */
    private boolean mIsUseSpring = true;
    /**
     * Type codes passed to onScrollStateChanged to choose how the leftover distance is scaled.
     */
    public static final int VIEW_TYPE_RECYCLERVIEW = 1000;
    public static final int VIEW_TYPE_LISTVIEW = 1001;
    public static final int VIEW_TYPE_GRIDVIEW = 1002;
    public static final int VIEW_TYPE_SCROLLVIEW = 1003;
    public static final int VIEW_TYPE_NESTEDSCROLLVIEW = 1004;
    /**
     * Values compared with the BaseSinkActivity app bar state by isSupportSink and by the isAppBar
     * checks.
     */
    public static final int STATE_NOT_SUPPORT = 0;
    public static final int STATE_EXPANDED = 1;
    public static final int STATE_COLLAPSED = 2;
    public static final int STATE_IDLE = 3;
    /**
     * Set only by getActivityByContext. While it is null, isDisableSink, isAppBarExpanded and
     * isAppBarCollapsed all report true, so either edge may stretch.
     */
    @Nullable public BaseSinkActivity mBaseSinkActivity = null;

    /**
     * 设置RecyclerView, ListView, GridView, ScrollView or NestedScrollView
     * 设置过度滚动效果无,并获取距离、速度等数值
     * @param target View
     */
    public void initSpringAnimation(View target) {
        // Stores the view and prepares the tracker and display metrics. No SpringAnimation is
        // built here, so both touch handlers return early until setSpringAnimationProperty has
        // run.
        mSpingView = target;
        // Disables the platform edge glow so that it does not draw along with the translation
        // stretch.
        mSpingView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mVelocityTracker = VelocityTracker.obtain();
        mDm = mSpingView.getResources().getDisplayMetrics();
        mDensity = mSpingView.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns null until setSpringAnimationProperty has run; doFlingAnim starts the spring through
     * this getter.
     */
    public SpringAnimation getSpringAnimation() {
        return mSpringAnimation;
    }

    /**
     * 设置View和回弹属性
     * @param target View
     * @param property property类型
     * @param value value范围
     */
    public void initSpringAnimation(View target, FloatPropertyCompat<View> property, float value) {
        // The single-argument overload must run first, because setSpringAnimationProperty builds
        // the animation on mSpingView rather than on its own target parameter.
        initSpringAnimation(target);
        setSpringAnimationProperty(target, property, value);
    }

    /**
     * 设置不同方向（X、Y）弹簧和回弹范围
     * @param target View
     * @param property property类型
     * @param finalPosition value范围
     */
    public void setSpringAnimationProperty(View target, FloatPropertyCompat<View> property, float finalPosition) {
        mViewProperty = property;
        // Only TRANSLATION_X selects horizontal mode; TRANSLATION_Y or any other property leaves
        // the helper vertical. This decides whether X or Y coordinates, and screen width or
        // height, are used throughout.
        if (SpringAnimation.TRANSLATION_X.equals(mViewProperty)) {
            mIsVertical = false;
        } else {
            mIsVertical = true;
        }
        // Each call replaces the previous SpringAnimation and copies the current stiffness and
        // damping onto the new spring; finalPosition is the rest value it springs toward.
        mSpringAnimation = new SpringAnimation(mSpingView, property, finalPosition);
        mSpringAnimation.getSpring().setStiffness(mStiffness);
        mSpringAnimation.getSpring().setDampingRatio(mDampingRatio);
    }

    /**
     * 设置拦截事件
     * @param ev 事件对象
     * @return 始终返回false，不拦截事件
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false without recording anything while a monkey test runs, while the spring is
        // switched off, or before the spring is built.
        if (ActivityManager.isUserAMonkey()) {
            return false;
        }
        boolean returnValue = false;
        if (!mIsUseSpring) {
            Log.w(TAG, "onInterceptTouchEvent. mIsUseSpring = " + mIsUseSpring);
            return returnValue;
        }
        if (mSpringAnimation == null) {
            Log.w(TAG, "onInterceptTouchEvent. mSpringAnimation is null.");
            return returnValue;
        }
        // Only ACTION_DOWN is handled here. It picks the first pointer, clears the drag flag and
        // records the start coordinate, but does not record a -1 result. The method always returns
        // false, so it never claims the gesture.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (mSpingView.isEnabled()) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mActivePointerId = ev.getPointerId(0);
                    mIsBeingDragged = false;
                    // 获取初始坐标
                    float scrollXY = getMotionEventXY(ev);
                    // 坐标不等于无效值mInvalidValue时才有效。
                    if (!(Math.abs(scrollXY - mInvalidValue) < 0.001f)) {
                        mInitialMotionXY = scrollXY;
                        Log.d(TAG, "onInterceptTouchEvent. mInitialMotionXY = " + mInitialMotionXY);
                    }
                    break;
                default:
                    break;
            }
        }
        return returnValue;
    }

    /**
     * 设置触摸事件
     * @param ev 事件对象
     */
    public void onTouchEvent(MotionEvent ev) {
        // Every event is fed to the velocity tracker before dispatch, so the velocity read in
        // animationRestored covers the gesture since the last clear. The tracker is recreated here
        // after animationRestored has recycled it.
        final int action = ev.getAction();
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        if (!mIsUseSpring) {
            Log.w(TAG, "onTouchEvent abort. mIsUseSpring = " + mIsUseSpring);
            return;
        }
        if (mSpringAnimation == null) {
            Log.w(TAG, "onTouchEvent abort. mSpringAnimation is null.");
            return;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
            Log.d(TAG, "onTouchEvent. obtain mVelocityTracker and addMovement.");
        }
        mVelocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 获取初始坐标
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                float startMotionXY = getMotionEventXY(ev);
                if (Math.abs(startMotionXY - mInvalidValue) < 0.001f) {
                    Log.w(TAG, "onTouchEvent action down error.");
                    break;
                }
                mInitialMotionXY = startMotionXY;
                Log.d(TAG, "onTouchEvent action down, mInitialMotionXY = " + mInitialMotionXY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly pressed finger becomes the active pointer, so later coordinates come
                // from it.
                mActivePointerId = ev.getPointerId(ev.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSpringAnimation != null) {
                    // Any running spring is cancelled so that the finger, not the animation, sets
                    // the translation during the move.
                    mSpringAnimation.cancel();
                }
                // 获取移动坐标
                float moveXY = getMotionEventXY(ev);
                // Edge and app bar states are sampled once per move. getIsDragToBottom also seeds
                // mStartDragY on the first move of a drag.
                boolean isScrollToTop = isScrollToTopOrLeft(ev);
                boolean isScrollToBottom = isScrollToBottomOrRight(ev);
                boolean isDragToBottom = getIsDragToBottom(ev);
                boolean isAppBarExpanded = isAppBarExpanded();
                boolean isAppBarCollapsed = isAppBarCollapsed();
                boolean isDisableSink = isDisableSink();
                Log.d(TAG, "onTouchEvent, action move, isScrollTL = " + isScrollToTop + ", isScrollBR = "
                        + isScrollToBottom + ", isBeingDragged = " + mIsBeingDragged + ", isDragToB = " + isDragToBottom
                        + ", isCollapsed = " + isAppBarCollapsed + ", isExpanded = " + isAppBarExpanded
                        + ", isDisableSink = " + isDisableSink);
                // 拖到边界事件
                if (mIsBeingDragged) {
                    // Once dragging, every further move keeps translating regardless of edge
                    // state, with direction 0 (unrestricted) until the finger lifts.
                    Log.w(TAG, "onTouchEvent, tag 4");
                    dragToTopBottomOrLeftRight(ev, 0);
                } else if (!isScrollToTop && isScrollToBottom &&
                        (!isDragToBottom && isAppBarCollapsed || isDisableSink)) {
                    // 处理向底部或右边方向滑动回弹效果
                    float bottomRightDistance = mInitialMotionXY - moveXY;
                    // Reached when content is at the bottom or right edge but not the top, and
                    // either sinking is disabled or the app bar is collapsed while the finger
                    // moves up. A positive distance starts the drag with direction -1; for
                    // example, start 800 and now 760 gives 40.
                    if (bottomRightDistance > 0) {
                        mIsBeingDragged = true;
                        Log.d(TAG, "onTouchEvent, tag 1, bottomRightDistance = " + bottomRightDistance
                                + ", mInitialMotionXY = " + mInitialMotionXY
                                + ", touchXY = "
                                + moveXY);
                        dragToTopBottomOrLeftRight(ev, -1);
                    } else {
                        Log.w(TAG, "onTouchEvent move abort, bottomRightDistance < 0. bottomRightDistance = "
                                + bottomRightDistance);
                    }
                } else if (isScrollToTop && !isScrollToBottom &&
                        (isDragToBottom && isAppBarExpanded || isDisableSink)) {
                    // 处理向顶部或左边方向滑动回弹效果
                    float topLeftDistance = moveXY - mInitialMotionXY;
                    // Mirror case for the top or left edge. It requires the app bar expanded and a
                    // downward drag unless sinking is disabled; for example, start 300 and now 350
                    // gives 50 and starts the drag with direction 1.
                    if (topLeftDistance > 0) {
                        mIsBeingDragged = true;
                        Log.d(TAG, "onTouchEvent, tag 2, topLeftDistance = " + topLeftDistance
                                + ", mInitialMotionXY = " + mInitialMotionXY
                                + ", touchXY = "
                                + moveXY);
                        dragToTopBottomOrLeftRight(ev, 1);
                    } else {
                        Log.w(TAG, "onTouchEvent move abort, topLeftDistance < 0. topLeftDistance = "
                                + topLeftDistance);
                    }
                } else if (isLessOneScreen() && !mSpingView.canScrollVertically(-1)
                        && !mSpingView.canScrollVertically(1) && (isAppBarCollapsed && !isDragToBottom
                        || isAppBarCollapsed && isAppBarExpanded && isDragToBottom || isDisableSink)) {
                    // Content too short to scroll either way vertically: stretching in either
                    // direction is allowed when the app bar state permits, so direction 0 is
                    // passed.
                    Log.d(TAG, "onTouchEvent, tag 3");
                    mIsBeingDragged = true;
                    dragToTopBottomOrLeftRight(ev, 0);
                } else {
                    if (mVelocityTracker != null) {
                        // Not at a usable edge, so the tracker is cleared and the start points
                        // move to the current touch. A drag that begins later then measures
                        // distance and velocity from where the edge was reached, not from the
                        // original down.
                        mVelocityTracker.clear();
                    }
                    mInitialMotionXY = moveXY;
                    mStartDragX = ev.getRawX();
                    mStartDragY = ev.getRawY();
                    Log.w(TAG, "onTouchEvent, action move abort, please check isScrollTL and isScrollBR. "
                            + "mInitialMotionXY = " + mInitialMotionXY
                            + ", mStartDragX = " + mStartDragX
                            + ", mStartDragY = " + mStartDragY
                            + ", mIsBeingDragged = " + mIsBeingDragged);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "+++++++++++++++++++ onTouchEvent action up or cancel.+++++++++++++++++++++++++++++ "
                        + "action = " + action);
                // Finger lifted or gesture cancelled: animationRestored springs the view back and
                // resets the drag state.
                animationRestored();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Hands the active pointer to a remaining finger when the tracked one lifts, so
                // coordinates stay continuous.
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }
    }

    /**
     * 触摸事件后状态处理
     */
    public void animationRestored() {
        // Ends one touch gesture. It snaps any running spring to its end. If the view is displaced
        // on its axis and a drag was active, it starts the spring with a start velocity from the
        // tracker. Finally it recycles the tracker, clears drag state and zeroes both
        // translations.
        Log.d(TAG, "animation Restored in.");
        if (mSpringAnimation != null) {
            mSpringAnimation.skipToEnd();
            mSpringAnimation.cancel();
        }
        if (mVelocityTracker == null) {
            Log.w(TAG, "animation Restored abort, mVelocityTracker is null.");
            return;
        }
        // A fling recorded without a drag is left for onScrollStateChanged to rebound, so this
        // returns early without recycling the tracker or zeroing the translation.
        if ((mIsToTopFling || mIsToBottomFling) && !mIsBeingDragged) {
            Log.w(TAG, "animation Restored abort, mIsToTopFling = " + mIsToTopFling
                    + ", mIsToBottomFling = " + mIsToBottomFling
                    + ", isBeingDragged = " + mIsBeingDragged);
            mVelocityTracker.clear();
            return;
        }
        boolean isCanScrollDown = mSpingView.canScrollVertically(-1);
        boolean isCanScrollUp = mSpingView.canScrollVertically(1);
        if ((isCanScrollUp && !isCanScrollDown) || (!isCanScrollUp && isCanScrollDown)) {
            Log.w(TAG, "animationRestored warning. isCanScrollUp = " + isCanScrollUp
                    + ", isCanScrollDown = " + isCanScrollDown);
        }
        float translationX = mSpingView.getTranslationX();
        float translationY = mSpingView.getTranslationY();
        boolean isTranslationXY;
        // Only translation on the configured axis counts as displacement; the other axis is
        // ignored.
        if ((!mIsVertical && translationX != 0) || (mIsVertical && translationY != 0)) {
            isTranslationXY = true;
        } else {
            isTranslationXY = false;
        }
        Log.d(TAG, "animation Restored. isTranslationXY = " + isTranslationXY
                + ", translationY = " + translationY + ", mIsVertical = " + mIsVertical
                + ", isBeingDragged = " + mIsBeingDragged);
        float velocity = 0;
        if (isTranslationXY && mIsBeingDragged) {
            // 计算速度
            mVelocityTracker.computeCurrentVelocity(1000);
            // Velocity is in pixels per second because computeCurrentVelocity is given 1000.
            if (!mIsVertical) {
                velocity = mVelocityTracker.getXVelocity();
            } else {
                velocity = mVelocityTracker.getYVelocity();
            }
            Log.d(TAG, "animation Restored. setStartVelocity velocity = " + velocity
                    + ", translationX = " + translationX + ", translationY = " + translationY);
            // The XOR of two ints is negative exactly when their signs differ, so this branch
            // needs the velocity sign to differ from both truncated translations. For example,
            // translationY 120, translationX 0 and velocity -900 satisfy both tests, and the start
            // velocity becomes the translation itself, 120.
            if ((((int) translationY ^ (int) velocity) < 0) && (((int) translationX ^ (int) velocity) < 0)) {
                Log.w(TAG, "animation Restored+++++++++++++++++++ warning, use the translationY or "
                        + "translationX, velocity = " + velocity + ", mIsVertical = " + mIsVertical);
                if (!mIsVertical) {
                    mSpringAnimation.setStartVelocity(translationX);
                } else {
                    mSpringAnimation.setStartVelocity(translationY);
                }
                mVelocityTracker.clear();
            } else {
                // Only positive velocities are capped at 8000; for example, 12000 becomes 8000
                // while -12000 passes unchanged.
                if (velocity > 8000) {
                    Log.w(TAG, "animation Restored. adjust velocity = " + velocity + " to 8000. ");
                    velocity = 8000;
                }
                mSpringAnimation.setStartVelocity(velocity);
            }
            mSpringAnimation.start();
            // Clearing the fling flags means a later onScrollStateChanged finds no fling and adds
            // no second rebound.
            mIsToBottomFling = false;
            mIsToTopFling = false;
        } else {
            Log.w(TAG, "animation Restored. ++++++ don't setStartVelocity and do nothing and clear.");
        }
        mVelocityTracker.clear();
        // The tracker is recycled and set to null here, so onTouchEvent must obtain a new one for
        // the next gesture.
        mVelocityTracker.recycle();
        Log.d(TAG, "animation Restored. clear and recycle mVelocityTracker. getYVelocity = "
                + mVelocityTracker.getYVelocity());
        mVelocityTracker = null;
        // Zero marks the raw start points as unset for the next drag.
        mStartDragX = 0;
        mStartDragY = 0;
        mIsBeingDragged = false;
        // Both translations are set to 0 right after the spring is started.
        mSpingView.setTranslationY(0);
        mSpingView.setTranslationX(0);
        Log.d(TAG, "animation Restored out. +++++++++ isBeingDragged = " + mIsBeingDragged
                + ", mIsToTopFling = " + mIsToTopFling + ", mIsToBottomFling = " + mIsToBottomFling);
    }

    /**
     * 检测RecyclerView、ListView、GridView、ScrollView or NestedScrollView是否滚动到了顶部或左边
     * @param ev MotionEvent
     * @return boolean
     */
    private boolean isScrollToTopOrLeft(MotionEvent ev) {
        // Starts true and becomes false only when the view can still scroll toward the top or
        // left. A ViewPager instead asks whether the first page is being pulled toward larger
        // coordinates.
        boolean isScrollTopOrLeft = true;
        if (!mIsVertical) {
            if (mSpingView instanceof ViewPager) {
                isScrollTopOrLeft = isViewPagerScrollToLeft(getMotionEventXY(ev));
            } else if (mSpingView.canScrollHorizontally(-1)) {
                isScrollTopOrLeft = false;
            }
        } else if (mSpingView.canScrollVertically(-1)) {
            isScrollTopOrLeft = false;
        }
        return isScrollTopOrLeft;
    }

    /**
     * 检测RecyclerView、ListView、GridView、ScrollView or NestedScrollView是否滚动到了底部或右边
     * @param ev MotionEvent
     * @return boolean
     */
    private boolean isScrollToBottomOrRight(MotionEvent ev) {
        // Same scheme toward the bottom or right; for a ViewPager it is true only on the last page
        // while the finger is at smaller coordinates than its start.
        boolean isScrollToBottomOrRight = true;
        if (!mIsVertical) {
            if (mSpingView instanceof ViewPager) {
                isScrollToBottomOrRight = isViewPagerScrollToRight(getMotionEventXY(ev));
            } else if (mSpingView.canScrollHorizontally(1)) {
                isScrollToBottomOrRight = false;
            }
        } else if (mSpingView.canScrollVertically(1)) {
            isScrollToBottomOrRight = false;
        }
        return isScrollToBottomOrRight;
    }

    /**
     * ViewPage滑到最左边。
     * @param mCurUp 当前触摸坐标，与mInitialMotionXY比较得出拉动距离。
     */
    private boolean isViewPagerScrollToLeft(float mCurUp) {
        // True only on page 0 with the current coordinate past the start, for example start 200
        // and now 260.
        boolean isViewPagerScrollToLeft = false;
        if (mSpingView instanceof ViewPager) {
            int index = ((ViewPager) mSpingView).getCurrentItem();
            float dis = mCurUp - mInitialMotionXY;
            if ((index == 0) && dis > 0) {
                isViewPagerScrollToLeft = true;
            }
        }

        return isViewPagerScrollToLeft;
    }

    /**
     * ViewPage滑到最右边。
     * @param mCurUp 当前触摸坐标，与mInitialMotionXY比较得出拉动距离。
     */
    private boolean isViewPagerScrollToRight(float mCurUp) {
        // Compares against the adapter's last index (5 pages gives index 4) and needs the finger
        // to have moved toward smaller coordinates.
        boolean isViewPagerScrollToRight = false;
        if (mSpingView instanceof ViewPager) {
            int index = ((ViewPager) mSpingView).getCurrentItem();
            float dis = mInitialMotionXY - mCurUp;
            if ((index == ((ViewPager) mSpingView).getAdapter().getCount() - 1)
                    && dis > 0) {
                isViewPagerScrollToRight = true;
            }
        }

        return isViewPagerScrollToRight;
    }

    /**
     * Routes a drag to the configured axis. The horizontal path keeps the caller's direction
     * limit, while the vertical path always passes 0, so vertical stretching is not limited to one
     * direction here.
     */
    private void dragToTopBottomOrLeftRight(MotionEvent e, int isDragToBottom) {
        Log.d(TAG, "dragToTopBottomOrLeftRight in. mIsVertical = " + mIsVertical);
        if (!mIsVertical) {
            dragToLeftOrRight(e, isDragToBottom);
        } else {
            dragToTopOrBottom(e, 0);
        }
    }

    /**
     * 返回true: setTranslationY >= 0  向底部拉伸。
     * 返回false: setTranslationY <0  向顶部拉伸。
     */
    public boolean getIsDragToBottom(MotionEvent e) {
        // Seeds mStartDragY when it is 0, so the first call of a drag yields 0 and reports toward
        // the bottom. Only the sign of the scaled value decides the result; for example, raw y 900
        // after a start of 1000 gives a negative value and false.
        if (mStartDragY == 0) {
            mStartDragY = e.getRawY();
        }
        float dy = e.getRawY() - mStartDragY;
        float desY = dy * (((float) EDGE_DRAG_MAX_DISTANCE * mDensity) / mDm.heightPixels);
        boolean isDragToBottom;
        if (desY >= 0) {
            isDragToBottom = true;
            Log.d(TAG, "+++++++++++++++++++++ need to drag To Bottom. desY = " + desY + ", mStartDragY = "
                    + mStartDragY);
        } else {
            isDragToBottom = false;
            Log.d(TAG, "+++++++++++++++++++++ need to drag To Top.... desY = " + desY);
        }
        return isDragToBottom;
    }

    /**
     * Translates the view by the raw travel since mStartDragY times EDGE_DRAG_MAX_DISTANCE ×
     * density / screen height. For example, 300, density 3 and height 2400 give 0.375, so a 200 px
     * move sets translationY to 75. A positive direction allows only downward values, a negative
     * one only upward, and 0 either. Nothing moves unless mIsBeingDragged is set.
     */
    private void dragToTopOrBottom(MotionEvent e, int isDragToBottom) {
        if (mStartDragY == 0) {
            mStartDragY = e.getRawY();
        }
        float dy = e.getRawY() - mStartDragY;
        float desY = dy * (((float) EDGE_DRAG_MAX_DISTANCE * mDensity) / mDm.heightPixels);
        Log.d(TAG, "++++++++++++drag To Top Or Bottom. setTranslationY  desY = " + desY
                + ", isBeingDragged = " + mIsBeingDragged + ", isDragToBottom = " + isDragToBottom
                + ", mStartDragY = " + mStartDragY);
        if (mIsBeingDragged
                && ((isDragToBottom > 0 && desY > 0) || (isDragToBottom < 0 && desY < 0) || (isDragToBottom == 0))) {
            mSpingView.setTranslationY(desY);
        } else {
            Log.w(TAG, "++++++++++++drag To Top Or Bottom warning. ");
        }
    }

    /**
     * isDragToRight > 0: setTranslationX >0  向右拉伸。
     * isDragToRight < 0: setTranslationX <0  向左拉伸。
     * isDragToRight == 0: 不限制方向。
     */
    private void dragToLeftOrRight(MotionEvent e, int isDragToRight) {
        // Horizontal counterpart using raw X and screen width; for example, density 2 and width
        // 1080 turn a 90 px move into 50. It sets mIsBeingDragged itself, so it translates even
        // when called before that flag was set.
        if (mStartDragX == 0) {
            mStartDragX = e.getRawX();
        }
        float dx = e.getRawX() - mStartDragX;
        float desX = dx * (((float) EDGE_DRAG_MAX_DISTANCE * mDensity) / mDm.widthPixels);
        mIsBeingDragged = true;
        Log.d(TAG, "+++++++++++++++++++++drag To Left Or Right. desX = " + desX + ", isBeingDragged = "
                + mIsBeingDragged + ", isDragToRight = " +isDragToRight + ", mStartDragX = " + mStartDragX);
        if ((isDragToRight > 0 && desX > 0) || (isDragToRight < 0 && desX < 0) || isDragToRight == 0) {
            mSpingView.setTranslationX(desX);
        } else {
            Log.w(TAG, "++++++++++++drag To Left Or Right warning. ");
        }
    }

    /**
     * 根据触摸事件获取初始值坐标
     * @param event MotionEvent
     * @return MotionEventX, MotionEventY
     */
    private float getMotionEventXY(MotionEvent event) {
        // Reads the active pointer's coordinate on the configured axis in view coordinates. It
        // returns -1 when that pointer id is not in the event.
        float scrollXY = mInvalidValue;
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        // 判断是水平还是垂直方向
        if (!mIsVertical) {
            if (pointerIndex >= 0) {
                scrollXY = event.getX(pointerIndex);
            }
        } else {
            if (pointerIndex >= 0) {
                scrollXY = event.getY(pointerIndex);
            }
        }
        return scrollXY;
    }

    /**
     * 活动的手指抬起时，重新选择活动的pointer
     * @param ev 事件对象
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        // Acts only when the lifted finger is the active one. Another pointer then takes over:
        // index 1 if index 0 lifted, otherwise index 0.
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // 重新选择新的pointer
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * 设置弹簧阻尼比率，默认为DAMPING_RATIO_NO_BOUNCY。
     * 阻尼比的大小用于控制回弹的速度，越小回弹的次数越多。
     * @param ratio 默认为DAMPING_RATIO_NO_BOUNCY
     */
    public void setDampingRatio(float ratio) {
        // Stored for springs built later and applied at once to an existing one.
        mDampingRatio = ratio;
        if ((mSpringAnimation != null) && (mSpringAnimation.getSpring() != null)) {
            mSpringAnimation.getSpring().setDampingRatio(mDampingRatio);
            Log.d(TAG, "setDampingRatio dampingRatio = " + ratio);
        }
    }

    /**
     * 设置弹簧刚度，默认为200。值越大view回弹到原始位置所需的时间越短。
     * @param stiffness 默认为200
     */
    public void setStiffness(float stiffness) {
        // Stored for springs built later and applied at once to an existing one; a larger value
        // shortens the return.
        mStiffness = stiffness;
        if ((mSpringAnimation != null) && (mSpringAnimation.getSpring() != null)) {
            mSpringAnimation.getSpring().setStiffness(mStiffness);
            Log.d(TAG, "setStiffness mStiffness = " + mStiffness);
        }
    }

    /**
     * 动态开关动画弹簧效果，默认true，使用Spring动画。
     * @param isUseSpring 默认true
     */
    public void setIsUseSpring(boolean isUseSpring) {
        // Switching on disables the platform edge glow again; switching off leaves the over-scroll
        // mode as it was.
        mIsUseSpring = isUseSpring;
        if (mSpingView != null && mIsUseSpring) {
            mSpingView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        Log.d(TAG, "setmIsUseSpring mIsUseSpring = " + mIsUseSpring);
    }

    /**
     * 通过设置滑动振幅，调整滑动速度默认1.5f。设置为0时则禁止滑动
     * 取值范围为0~不设限，默认为1.5f。
     * @param slipAmplitude 默认1.5
     */
    public void setSlipAmplitude(float slipAmplitude) {
        // Takes effect at the next onScrollStateChanged, where it multiplies the leftover
        // distance.
        mSlipAmplitude = slipAmplitude;
        Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
    }

    /**
     * 通过设置拉伸振幅，调整拉伸值，范围为0~不设限，默认为300dp。设置为0时则禁止拉伸。
     * 取值范围为0~不设限，默认为300dp。
     * @param dragAmplitude 默认为300dp
     */
    public void setDragAmplitude(int dragAmplitude) {
        // Read on every drag through the scale factor, so a change applies from the next move.
        EDGE_DRAG_MAX_DISTANCE = dragAmplitude;
        Log.d(TAG, "setDragAmplitude EDGE_DRAG_MAX_DISTANCE = " + EDGE_DRAG_MAX_DISTANCE);
    }

    /**
     * 根据fling的速度计算样条减速系数（对数值），其中添加了系统参数。
     * @param velocity 速度为负数 向上滑动；速度为正数 向下滑动。
     * @return double
     */
    private double getSplineDeceleration(int velocity) {
        // Returns the natural log of 0.35 × |velocity| divided by friction × mPhysicalCoeff, where
        // the coefficient is density × 160 times the fixed factors shown. A zero velocity gives
        // the log of 0, which is negative infinity.
        float ppi = mSpingView.getResources().getDisplayMetrics().density * 160.0f;
        mPhysicalCoeff = 386.0878f * ppi * 0.84f;
        return Math.log(INFLEXION * Math.abs(velocity) / (mFlingFriction * mPhysicalCoeff));
    }

    /**
     * 根据fling的速度计算其滑动总距离，其中添加了系统参数。
     * @param velocity 速度为负数 向上滑动；速度为正数 向下滑动。
     * @return double
     */
    private double getSplineFlingDistance(int velocity) {
        // Computes friction × mPhysicalCoeff × exp(about 1.736 × l), with l from
        // getSplineDeceleration; that call must come first because it refreshes mPhysicalCoeff.
        // Velocity 0 gives a distance of 0, and the sign of the velocity does not matter because
        // only its absolute value enters.
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return mFlingFriction * mPhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    /**
     * 根据返回的fling距离，设置setTranslationY
     * @param dis 速度为负数 向上滑动；速度为正数 向下滑动。
     */
    public void doFlingAnim(float dis) {
        // Clamps the requested translation to ±1000, ignores anything strictly inside ±50, and
        // otherwise sets translationY and starts the spring from there; for example, 1500 becomes
        // 1000 and -30 is ignored. The dead-zone test uses the unclamped value. It always moves
        // translationY whatever axis is configured, and it clears the fling flags in every case.
        float translationY;
        float adjustDis = dis;
        if (dis > EDGE_PLUS_FLING_MAX_DISTANCE) {
            adjustDis = EDGE_PLUS_FLING_MAX_DISTANCE;
        }
        if (dis < EDGE_MINUS_FLING_MAX_DISTANCE) {
            adjustDis = EDGE_MINUS_FLING_MAX_DISTANCE;
        }
        if ((dis < EDGE_PLUS_FLING_MIN_DISTANCE) && (dis > EDGE_MINUS_FLING_MIN_DISTANCE)) {
            Log.w(TAG, "ignore doFlingAnim, set mIsToBottomFling and mIsToTopFling to false. dis = " + dis);
        } else {
            translationY = mSpingView.getTranslationY();
            Log.d(TAG, "doFlingAnim setTranslationY +++++ adjustDis_TranslationY=" + adjustDis
                    + ", dis=" + dis + ", translationY=" + translationY
                    + ", set mIsToBottomFling and mIsToTopFling to false.");
            mSpingView.setTranslationY(adjustDis);
            getSpringAnimation().start();
        }
        mIsToBottomFling = false;
        mIsToTopFling = false;
    }

    /**
     * 当滚动状态完成或Fling时将Fling的速度保存起来
     * @param velocityY 速度为负数 向上滑动；速度为正数 向下滑动。
     */
    public void fling(int velocityY) {
        // Records the direction from the sign. A velocity of 0 keeps the previous flags but still
        // overwrites mFlingVelocity.
        if (!mIsUseSpring) {
            Log.w(TAG, "fling. mIsUseSpring = " + mIsUseSpring);
            return;
        }
        if (velocityY > 0) {
            mIsToBottomFling = true;
            mIsToTopFling = false;
        } else if (velocityY < 0) {
            mIsToTopFling = true;
            mIsToBottomFling = false;
        }
        mFlingVelocity = velocityY;
        Log.d(TAG, "fling+++++++++ mIsToBottomFling = " + mIsToBottomFling
                + ", mIsToTopFling = " + mIsToTopFling
                + ", mFlingVelocity = " + mFlingVelocity);
    }

    /**
     * 保存fling时scrollY的距离，其中dy和fling距离为同方向。
     * @param scrollOffsetY ScrollView的mScrollY值
     */
    public void setScrollOffsetY(int scrollOffsetY) {
        // Stored as an absolute value so it can be subtracted from the unsigned spline distance;
        // dispatchTouchEvent resets it to 0.
        mScrollOffsetY = Math.abs(scrollOffsetY);
    }

    /**
     * fling滑到顶部或底部后，根据剩余的fling距离更新setTranslationY并启动回弹动画
     * @param recyclerView RecyclerView（LayoutManager=LinearLayoutManager）
     *                     、ListView、GridView、ScrollView or NestedScrollView
     * @param type VIEW_TYPE_RECYCLERVIEW、VIEW_TYPE_LISTVIEW、VIEW_TYPE_GRIDVIEW、
     *             VIEW_TYPE_SCROLLVIEW or VIEW_TYPE_NESTEDSCROLLVIEW
     */
    public void onScrollStateChanged(View recyclerView, int type) {
        // Rebounds a fling that ran into an edge. It needs a recorded fling, no active drag, and a
        // view that can scroll in exactly one vertical direction. It estimates the fling's total
        // distance, subtracts the distance already scrolled, scales the rest by type and passes it
        // to doFlingAnim. A bottom fling gives a negative translation and a top fling a positive
        // one.
        if (!mIsUseSpring) {
            Log.w(TAG, "onScrollStateChanged abort, mIsUseSpring = " + mIsUseSpring);
            return;
        }
        // 判断是否发生了滚动，并且是否是fling
        if (!((mIsToBottomFling || mIsToTopFling) && (!mIsBeingDragged))) {
            // Without a recorded fling, or while a finger drags, the stored velocity is dropped.
            Log.w(TAG, "onScrollStateChanged abort, drag and the fling is not available. "
                    + "mIsToBottomFling = " + mIsToBottomFling
                    + ", mIsToTopFling = " + mIsToTopFling
                    + ", mIsBeingDragged = " + mIsBeingDragged);
            mFlingVelocity = 0;
            return;
        }
        // 判断是已经到底部或顶部
        boolean canToBottom = mSpingView.canScrollVertically(1);
        // Both false means content shorter than the view and both true means somewhere in the
        // middle; in either case the flags are cleared and nothing rebounds.
        boolean canToTop = mSpingView.canScrollVertically(-1);
        if ((!canToTop && !canToBottom) || (canToTop && canToBottom)) {
            Log.w(TAG, "onScrollStateChanged abort, didn't slide to the end. "
                    + "canToTop = " + canToTop + ", canToBottom = " + canToBottom);
            mIsToBottomFling = false;
            mIsToTopFling = false;
            return;
        }
        float translationY = mSpingView.getTranslationY();
        Log.d(TAG, "onScrollStateChanged ++++, translationY = " + translationY);
        Log.d(TAG, "onScrollStateChanged ++++, canToBottom=" + canToBottom + ",canToTop=" + canToTop
                + ",mIsToBottomFling=" + mIsToBottomFling + ",mIsToTopFling=" + mIsToTopFling
                + ",mFlingVelocity=" + mFlingVelocity);
        // mIsToBottomFling和mIsToTopFling已经fling
        if (!(recyclerView == null || (canToBottom || !mIsToBottomFling)
                && (canToTop || !mIsToTopFling))) {
            // Reached only when the edge just hit matches the fling: a bottom fling that can no
            // longer scroll down, or a top fling that can no longer scroll up. A null view goes to
            // the else branch instead.
            double dis = getSplineFlingDistance(mFlingVelocity);
            Log.i(TAG, "onScrollStateChanged++++++++++++++++ dis = " + dis + ", mScrollOffsetY = "
                    + mScrollOffsetY);
            if (VIEW_TYPE_RECYCLERVIEW == type) {
                // The cast expects mSpingView to be this package's RecyclerView whenever the type
                // says so. While that view reports a drag, the method returns before clearing the
                // tracker.
                RecyclerView springRecyclerView = (RecyclerView) mSpingView;
                boolean isDragged = springRecyclerView.getIsBeingDragged();
                if (isDragged) {
                    Log.w(TAG,"onScrollStateChanged+++++ RecyclerView is Dragged, and do nothing."
                    );
                    return;
                } else if (dis > mScrollOffsetY) {
                    // Only the part beyond the scrolled offset rebounds, divided by 20. For
                    // example, dis 2000, offset 500 and amplitude 1.5 give 2250 and a translation
                    // of ±112.5.
                    float remainingDis = (float)Math.max((dis - mScrollOffsetY), 0.0f) * mSlipAmplitude;
                    Log.d(TAG, "onScrollStateChanged+++++ RecyclerView ++++++++++++++++++++++++++"
                            + " remainingDis = " + remainingDis);
                    if (mIsToBottomFling) {
                        doFlingAnim(-remainingDis / CORRECTION_VALUE_FOR_FLING_Y);
                    } else {
                        doFlingAnim(remainingDis / CORRECTION_VALUE_FOR_FLING_Y);
                    }
                }
            } else if (VIEW_TYPE_LISTVIEW == type || VIEW_TYPE_GRIDVIEW == type) {
                // 剩余距离 * 滑动振幅
                float dragDistance = (float) (dis - mScrollOffsetY);
                // Uses the absolute leftover divided by 30, so a spline distance shorter than the
                // offset still yields a value. For example, dis 800 and offset 1400 give 600 × 1.5
                // = 900 and ±30, which doFlingAnim ignores as under 50.
                float remainingDis = Math.abs(dragDistance) * mSlipAmplitude;
                Log.d(TAG, "onScrollStateChanged+++++ ListView ++++++++++++++++++++++++++"
                        + " remainingDis = " + remainingDis + ", disEx = " + dragDistance);
                if (mIsToBottomFling) {
                    doFlingAnim(-remainingDis / 30f);
                } else {
                    doFlingAnim(remainingDis / 30f);
                }
            } else if (VIEW_TYPE_SCROLLVIEW == type || VIEW_TYPE_NESTEDSCROLLVIEW == type) {
                float dragDistance = (float) (dis - mScrollOffsetY);
                // ScrollView types scale in three bands: over 1000 is divided by 30, under 200 is
                // doubled, and the rest is used as is. For example, 150 becomes ±300, 600 stays
                // ±600, and 1200 becomes ±40, which falls in doFlingAnim's dead zone.
                float remainingDis = Math.abs(dragDistance) * mSlipAmplitude;
                Log.d(TAG, "onScrollStateChanged+++++ ScrollView or NestedScrollView ++++++++++++++++++++++++++"
                        + " remainingDis = " + remainingDis + ", disEx = " + dragDistance);
                if (remainingDis > EDGE_PLUS_FLING_MAX_DISTANCE) {
                    if (mIsToBottomFling) {
                        doFlingAnim(-remainingDis / 30f);
                    } else {
                        doFlingAnim(remainingDis / 30f);
                    }
                } else if (remainingDis < 200) {
                    if (mIsToBottomFling) {
                        doFlingAnim(-remainingDis * 2f);
                    } else {
                        doFlingAnim(remainingDis * 2f);
                    }
                } else {
                    if (mIsToBottomFling) {
                        doFlingAnim(-remainingDis);
                    } else {
                        doFlingAnim(remainingDis);
                    }
                }
            }
        } else {
            Log.w(TAG, "onScrollStateChanged+++++ error. childView = " + recyclerView);
        }
        if (mVelocityTracker != null) {
            // Drops tracked samples after the rebound attempt; the tracker itself stays allocated.
            mVelocityTracker.clear();
        }
        Log.d(TAG, " ++ onScrollStateChanged out. ++");
    }

    /**
     * 重置mIsToBottomFling、mIsToTopFling和mScrollOffsetY
     */
    public void dispatchTouchEvent() {
        // Clears the fling flags and the scroll offset, so onScrollStateChanged sees no fling
        // until fling is called again.
        Log.d(TAG, "dispatchTouchEvent++++++++++ mIsToBottomFling is false, mIsToTopFling is false.");
        mIsToBottomFling = false;
        mIsToTopFling = false;
        mScrollOffsetY = 0;
    }

    /**
     * 返回是否在拖动
     * @return  mIsBeingDragged
     */
    public boolean getIsBeingDragged() {
        // Reflects the touch drag state, which animationRestored clears.
        return mIsBeingDragged;
    }

    /**
     * 设置是否拖动
     * @param isDragged ture or false
     */
    public void setIsBeingDragged(Boolean isDragged) {
        // Unboxes the Boolean, so passing null throws a NullPointerException.
        mIsBeingDragged = isDragged;
    }

    /**
     * 根据Context查找Activity，是BaseSinkActivity时保存到mBaseSinkActivity，否则置为null
     * @param context Context
     */
    @Nullable
    public void getActivityByContext(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found or the chain ends.
        // mBaseSinkActivity is replaced on every call and becomes null when no BaseSinkActivity is
        // found.
        Context unwrapped = context;
        while (unwrapped instanceof ContextWrapper) {
            if (unwrapped instanceof Activity) {
                Log.d(TAG, "getActivityByContext, context="
                        + unwrapped + ", isBaseSinkActivity=" + (unwrapped instanceof BaseSinkActivity));
                break;
            }
            unwrapped = ((ContextWrapper) unwrapped).getBaseContext();
        }
        if (unwrapped instanceof BaseSinkActivity) {
            Log.d(TAG, "getActivityByContext is BaseSinkActivity. ");
            mBaseSinkActivity = (BaseSinkActivity) unwrapped;
        } else {
            Log.d(TAG, "getActivityByContext isn't BaseSinkActivity. context = " + unwrapped);
            mBaseSinkActivity = null;
        }
    }

    /**
     * 检测是否支持当前Activity下沉状态
     * @return boolean
     */
    public boolean isSupportSink() {
        // True only when an activity is stored and its state differs from STATE_NOT_SUPPORT.
        if (mBaseSinkActivity != null && mBaseSinkActivity.getAppBarExpandState() != STATE_NOT_SUPPORT) {
            return true;
        }
        return false;
    }

    /**
     * 检测当前SinkActivity是否已经适配，是否禁止下沉状态。
     * @return boolean
     */
    public boolean isDisableSink() {
        // Defaults to true when no activity is stored, which lets the edge branches in
        // onTouchEvent stretch without app bar conditions.
        boolean isDisableSink = true;
        if (mBaseSinkActivity != null) {
            isDisableSink = mBaseSinkActivity.getDisableSinkingStatus();
        }
        return isDisableSink;
    }

    /**
     * 检测当前页面下沉状态是否为展开状态
     * @return boolean
     */
    public boolean isAppBarExpanded() {
        // Defaults to true when no activity is stored; otherwise true only for STATE_EXPANDED.
        boolean isExpandedState = true;
        if (mBaseSinkActivity != null) {
            int exState = mBaseSinkActivity.getAppBarExpandState();
            if (STATE_EXPANDED != exState) {
                isExpandedState = false;
            }
        }
        return isExpandedState;
    }

    /**
     * 检测当前页面下沉状态是否为收全状态
     * @return boolean
     */
    public boolean isAppBarCollapsed() {
        // Defaults to true when no activity is stored, so together with isAppBarExpanded the
        // combined expanded-and-collapsed test in onTouchEvent can pass; otherwise true only for
        // STATE_COLLAPSED.
        boolean isCollapsedState = true;
        if (mBaseSinkActivity != null) {
            int exState = mBaseSinkActivity.getAppBarExpandState();
            if (STATE_COLLAPSED != exState) {
                isCollapsedState = false;
            }
        }
        return isCollapsedState;
    }

    /**
     * 检测当前页面下沉状态是否为静止状态
     * @return boolean
     */
    public boolean isAppBarIdle() {
        // Unlike the expanded and collapsed checks, this defaults to false when no activity is
        // stored.
        boolean isIdleState = false;
        if (mBaseSinkActivity != null) {
            int exState = mBaseSinkActivity.getAppBarExpandState();
            if (STATE_IDLE == exState) {
                isIdleState = true;
            }
        }
        return isIdleState;
    }

    /**
     * 判断是否不足一屏（RecyclerView的LinearLayoutManager或GridLayoutManager，
     * 或支持下沉的NestedScrollView）
     * @return boolean
     */
    private boolean isLessOneScreen() {
        // For a vertical RecyclerView with a LinearLayoutManager, returns true when every item is
        // a laid-out child and the last one is visible, for example 6 children, 6 items and last
        // visible position 5. A NestedScrollView counts only when the activity supports sinking,
        // and other views give false.
        boolean isLessOneScreen = false;
        // 比较最后一个可见项目的位置、可见项目数和LayoutManager中的项目总数
        if (mSpingView instanceof RecyclerView) {
            if (!mIsVertical) {
                Log.d(TAG, "isLessOneScreen layoutManager mIsVertical is false, return false.");
            } else if (((RecyclerView) mSpingView).getLayoutManager() instanceof LinearLayoutManager) {
                RecyclerView recyclerView = (RecyclerView) mSpingView;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                Log.d(TAG, "isLessOneScreen, visibleItemCount = " + visibleItemCount
                        + ", lastVisibleItemPosition = " + lastVisibleItemPosition
                        + ", totalItemCount = " + totalItemCount);
                if ((visibleItemCount > 0) && (lastVisibleItemPosition == (totalItemCount - 1))
                        && (visibleItemCount == totalItemCount)) {
                    Log.d(TAG, "isLessOneScreen RecyclerView, true.");
                    isLessOneScreen = true;
                } else {
                    Log.d(TAG, "isLessOneScreen RecyclerView, false.");
                }
            } else if (((RecyclerView) mSpingView).getLayoutManager() instanceof GridLayoutManager) {
                if (!mIsVertical) {
                    Log.d(TAG, "isLessOneScreen GridLayoutManager mIsVertical is false, return false.");
                } else {
                    RecyclerView recyclerView = (RecyclerView) mSpingView;
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    Log.d(TAG, "isLessOneScreen, visibleItemCount = " + visibleItemCount
                            + ", lastVisibleItemPosition = " + lastVisibleItemPosition
                            + ", totalItemCount = " + totalItemCount);
                    if ((visibleItemCount > 0) && (lastVisibleItemPosition == (totalItemCount - 1))
                            && (visibleItemCount == totalItemCount)) {
                        Log.d(TAG, "isLessOneScreen RecyclerView GridLayoutManager, true.");
                        isLessOneScreen = true;
                    } else {
                        Log.d(TAG, "isLessOneScreen RecyclerView GridLayoutManager, false.");
                    }
                }
            } else {
                Log.w(TAG, "isLessOneScreen RecyclerView layoutManager is "
                        + ((RecyclerView) mSpingView).getLayoutManager());
            }
        } else if (mSpingView instanceof NestedScrollView) {
            if (isSupportSink()) {
                Log.d(TAG, "isLessOneScreen NestedScrollView return true.");
                isLessOneScreen = true;
            }
        } else {
            Log.d(TAG, "isLessOneScreen mSpingView = " + mSpingView);
        }
        return isLessOneScreen;
    }
}
