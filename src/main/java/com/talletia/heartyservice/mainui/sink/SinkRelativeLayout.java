/*
 * Lets the user drag the whole layout downward ("sink") by scrolling it to negative Y, but only
 * while every nested ScrollView and list is at its top. After the first layout, it walks the child
 * tree once to collect scroll views, lists, ViewPagers and clickable views, and derives its sink
 * heights from its own height. dispatchTouchEvent passes down, move and up events to helpers that
 * track the drag from downY, call scrollTo and report each offset to the ISinkListener. On
 * release, Scroller animations stepped by computeScroll fling or settle the layout to either zero
 * or -maxSinkHeight. The flags isMoving, hasDispatchUp and isDistancePositive, with curScrollY,
 * carry the drag state between events and frames.
 */
package com.talletia.heartyservice.mainui.sink;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SinkRelativeLayout extends RelativeLayout
{
    private static final String TAG = SinkRelativeLayout.class.getSimpleName();
    
    /**
     * Units passed to computeCurrentVelocity, so velocities come out in pixels per second.
     */
    private static final int PIXELS_PER_SECOND = 1000;
    
    /**
     * Drives the release animations; computeScroll reads it each frame and forceFinished stops it
     * when a new touch starts.
     */
    private Scroller scroller;

    private List<ScrollView> scrollViews;

    private List<AbsListView> listViews;
    
    private List<ViewPager> viewPagers;
    
    /**
     * Views found with click listeners; their pressed state is cleared while sinking and when an
     * animation ends.
     */
    private List<View> hasOnClickListenerViews;
    
    private ISinkListener sinkListener;

    /**
     * Resting sink depth, set to a third of the layout height after layout; stays 0 until then.
     */
    private int maxSinkHeight = 0;

    /**
     * Below this depth a released layout springs back to zero; at or above it, the layout snaps
     * down to maxSinkHeight.
     */
    private int minSinkHeightRestore = 0;
    
    /**
     * Hard cap on a drag. With a height of 1200 the three values are 400, 200 and 400 + 1200/12 =
     * 500.
     */
    private int maxSinkHeightExtand = 0;

    private int mMinFlingVelocity;
    
    private int mMaxFlingVelocity;
    
    private VelocityTracker mVelocityTracker;

    private float downY = 0;
    
    private float distanceY = 0;
    
    private float distanceOffset = 0;

    /**
     * Scroll offset the current gesture asked for, negative when sunk. onDispatchDown resets it,
     * and onDispatchUp uses a non-zero value to detect that the layout moved during the gesture.
     */
    private int delta = 0;

    /**
     * Offset left at the last release or cap; a drag resumed while hasDispatchUp is set adds the
     * finger distance to it.
     */
    private int curScrollY = 0;
    
    /**
     * Records whether the previous move went downward, so the first upward move after a downward
     * one can be treated as zero.
     */
    private boolean isDistancePositive = true;
    
    private boolean isMoving = false;
    
    /**
     * Set while the layout is still sunk after a release or after hitting the cap; cleared once it
     * returns to zero.
     */
    private boolean hasDispatchUp = false;

    /**
     * Runs enableAllViewRunnable 300 ms after a drag ends when ViewPagers are present.
     */
    private Handler handler = new Handler();
    
    private Runnable enableAllViewRunnable = new Runnable()
    {
        
        @Override
        public void run()
        {
            enableAllView();   
        }
    };

    public SinkRelativeLayout(Context context)
    {
        this(context, null);
    }

    public SinkRelativeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SinkRelativeLayout(Context context, AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        scrollViews = new ArrayList<ScrollView>();
        listViews = new ArrayList<AbsListView>();
        viewPagers = new ArrayList<ViewPager>();
        hasOnClickListenerViews = new ArrayList<View>();
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Posted so the scan and getHeight() run after inflation, when the height is no longer 0.
        // The lists reflect the tree as it is then and are not rebuilt later.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                int allChildViews = getChildCount();
                if (allChildViews > 0)
                {
                    for (int i = 0; i < allChildViews; i++)
                    {
                        View view = getChildAt(i);
                        getAllChild(view);
                    }
                }
                Log.e(TAG, "find view finished !");
                maxSinkHeight = getHeight() / 3;
                minSinkHeightRestore = maxSinkHeight / 2;
                maxSinkHeightExtand = maxSinkHeight + getHeight()/12;
                if (sinkListener != null)
                    sinkListener.setMaxSinkHeight(maxSinkHeight);
            }
        });
    }

    /**
     * Need to traverse the child view.
     */
    private void getAllChild(View view)
    {
        if (view != null)
        {
            if (view.hasOnClickListeners())
            {
                hasOnClickListenerViews.add(view);
            }
            
            if ((view instanceof FrameLayout && !(view instanceof ScrollView)) || (view instanceof RelativeLayout) || (view instanceof LinearLayout) || (view instanceof ViewPager))
            {
                if (view instanceof FrameLayout)
                {
                    FrameLayout fl = (FrameLayout) view;
                    int childCount = fl.getChildCount();
                    if (childCount > 0)
                    {
                        for (int i = 0; i < childCount; i++)
                        {
                            View flchildView = fl.getChildAt(i);
                            getAllChild(flchildView);
                        }
                    }
                }
                
                if (view instanceof RelativeLayout)
                {
                    RelativeLayout rl = (RelativeLayout) view;
                    int childCount = rl.getChildCount();
                    if (childCount > 0)
                    {
                        for (int i = 0; i < childCount; i++)
                        {
                            View flchildView = rl.getChildAt(i);
                            getAllChild(flchildView);
                        }
                    }
                }
                
                if (view instanceof LinearLayout)
                {
                    LinearLayout ll = (LinearLayout) view;
                    int childCount = ll.getChildCount();
                    if (childCount > 0)
                    {
                        for (int i = 0; i < childCount; i++)
                        {
                            View flchildView = ll.getChildAt(i);
                            getAllChild(flchildView);
                        }
                    }
                }

                if (view instanceof ViewPager)
                {
                    if (viewPagers != null)
                    {
                        Log.e(TAG, "ViewPager+++");
                        viewPagers.add((ViewPager) view);
                    }
                    ViewPager vp = (ViewPager) view;
                    int childCount = vp.getChildCount();
                    if (childCount > 0)
                    {
                        for (int i = 0; i < childCount; i++)
                        {
                            View flchildView = vp.getChildAt(i);
                            getAllChild(flchildView);
                        }
                    }
                }
            }
            else
            {
                addCacheViews(view);

                int childCount;
                // ScrollView is a FrameLayout subclass, which is why the container test above
                // excludes it; it is recursed here instead.
                if (view != null && view instanceof ScrollView)
                {
                    childCount = ((ViewGroup) view).getChildCount();
                    if (childCount > 0)
                    {
                        for (int i = 0; i < childCount; i++)
                        {
                            View flchildView = ((ViewGroup) view).getChildAt(i);
                            getAllChild(flchildView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cache ScrollView ListView GridView.
     */
    private void addCacheViews(View view)
    {
        if (view != null && view instanceof ScrollView)
        {
            Log.e(TAG, "ScrollView+++");
            if (scrollViews != null)
            {
                scrollViews.add((ScrollView) view);
            }
        }

        if (view != null && view instanceof AbsListView)
        {
            Log.e(TAG, "AbsListView+++");
            if (listViews != null)
            {
                listViews.add((AbsListView) view);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event feeds the tracker, including those that bypass sinking below.
        mVelocityTracker.addMovement(ev);
        
        //if the toolbar not exist, can not sink downer.
        if (sinkListener != null && !sinkListener.isToolbarExist())
        {
            return super.dispatchTouchEvent(ev);
        }
        
        // Only down, move, up and cancel are handled here; a cancel is treated as an up. Any
        // other action goes straight to super.
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // A down falls through to super after recording its start, so children still
                // receive it.
                onDispatchDown(ev);
            }
            break;
            
            case MotionEvent.ACTION_MOVE:
            {
                return onDispatchMove(ev);
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                return onDispatchUp(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finger Down, need to do something.
     */
    private void onDispatchDown(MotionEvent env)
    {
        // Stops any release animation so the finger takes over from the current offset.
        if (scroller != null)
            scroller.forceFinished(true);
        downY = env.getY();
        // Reset so onDispatchUp can tell whether this gesture moved the layout.
        delta = 0;
    }

    /**
     * Finger Move, need to do something.
     */
    private boolean onDispatchMove(MotionEvent ev)
    {
        float curY = ev.getY();
        distanceY = curY - downY;
        
        // The first non-positive move after a downward one has its distance forced to 0. It then
        // takes the zero branch below, which resets an unreleased sink to zero and re-anchors
        // downY.
        if (!hasDispatchUp)
        {
            if (distanceY > 0)
            {
                isDistancePositive = true;
            }
            else
            {
                if (isDistancePositive)
                    distanceY = 0;
                isDistancePositive = false;
            }

        }

        if (distanceY > 0)
        {
            // A fresh pull needs the layout unscrolled; a drag already in progress may continue
            // while all children stay at their tops.
            if (canPullDown()
                    || (isMoving && allScrollViewHasTop() && allListViewHasTop()))
            {
                delta = 0;
                if (hasDispatchUp)
                {
                    // Resuming from a released sink: a curScrollY of -400 plus a 50 px pull gives
                    // -450.
                    delta = -(int) (distanceY) + curScrollY;
                }
                else
                {
                    delta = -(int) (distanceY);
                }

                if (Math.abs(delta) > maxSinkHeight
                        && Math.abs(delta) <= maxSinkHeightExtand)
                {
                }

                if (Math.abs(delta) > maxSinkHeightExtand)
                {
                    // Caps the pull at maxSinkHeightExtand and re-anchors downY and curScrollY at
                    // the cap.
                    delta = -maxSinkHeightExtand;
                    hasDispatchUp = true;
                    curScrollY = delta;
                    downY = ev.getY();
                }
                scrollTo(0, delta);
                if (sinkListener != null)
                {
                    sinkListener.sinkDistanceY(-delta);
                }
                isMoving = true;
                disableAllView();
                // When ViewPagers exist the move still reaches super (the pagers are disabled);
                // otherwise it is consumed so children don't scroll.
                return isListValid(viewPagers) ? super.dispatchTouchEvent(ev) : true;
            }
            else
            {
                enableAllView();
                // Re-anchors so the pull is measured only from where the children reach their
                // tops.
                downY = ev.getY();
            }
        }
        else
        {
            if (distanceY == 0)
            {
                // Only an unreleased drag is snapped back here; a released sink keeps its offset.
                if (getScrollY() != 0 && !hasDispatchUp)
                {
                    scrollTo(0, 0);
                    if (sinkListener != null)
                        sinkListener.sinkDistanceY(0);
                }
                downY = ev.getY();
                enableAllView();
            }
            
            if (distanceY < 0)
            {
                if (isMoving)
                {
                    delta = 0;
                    if (hasDispatchUp)
                    {
                        // An upward drag reduces the sink: with curScrollY -400 and distanceY
                        // -100, delta is -300.
                        delta = -(int) (distanceY) + curScrollY;
                    }
                    else
                    {
                        delta = -(int) (distanceY);
                    }

                    // Still below zero: keep following the finger.
                    if (delta < 0)
                    {
                        scrollTo(0, delta);
                        if (sinkListener != null)
                            sinkListener.sinkDistanceY(-delta);

                        disableAllView();
                        
                        return isListValid(viewPagers) ? super.dispatchTouchEvent(ev) : true;
                    }
                    else
                    {
                        // The drag passed zero, so the layout is reset and the gesture goes on as
                        // a normal touch.
                        scrollTo(0, 0);
                        isMoving = false;
                        hasDispatchUp = false;
                        if (sinkListener != null)
                            sinkListener.sinkDistanceY(0);
                        
                        downY = ev.getY();
                        enableAllView();
                    }
                }
                else
                {
                    downY = ev.getY();
                    enableAllView();
                }
            }
            else
            {
                downY = ev.getY();
                enableAllView();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the layout is unscrolled and no collected ScrollView or list is scrolled away
     * from its top.
     */
    private boolean canPullDown()
    {
        return (getScrollY() == 0 && allScrollViewHasTop() && allListViewHasTop());
    }

    /**
     * Determine whether all the ScrollViews are at the top.
     */
    private boolean allScrollViewHasTop()
    {
        boolean reslut = true;
        // With no ScrollViews, nothing blocks sinking.
        if (scrollViews == null || scrollViews.size() == 0)
        {
            reslut = true;
        }
        else
        {
            for (ScrollView sv : scrollViews)
            {
                int scrollY = sv.getScrollY();
                if (scrollY > 0)
                {
                    reslut = false;
                    break;
                }
            }
        }
        return reslut;
    }

    /**
     * Determine whether the ListView to the top.
     */
    private boolean allListViewHasTop()
    {
        boolean reslut = false;
        
        if (listViews == null || listViews.size() == 0)
        {
            reslut = true;
        }
        else
        {
            reslut = true;
            for (AbsListView lv : listViews)
            {

                View firstChildView = lv.getChildAt(0);
                
                // an empty list does not block sinking
                if (firstChildView == null)
                {
                    continue;
                }
                else
                {
                    int top = firstChildView.getTop();
                    int firstPosition = lv.getFirstVisiblePosition();
                    if (firstPosition == 0 && top == 0)
                    {
                        reslut = true;
                    }
                    else
                    {
                        reslut = false;
                        break;
                    }
                }
            }
        }
        
        return reslut;
    }

    /**
     * Called while the layout is sinking; also clears the pressed state of clickable views.
     */
    private void disableAllView()
    {
        if (isListValid(listViews))
        {
            for (AbsListView view : listViews)
            {
                if (view != null)
                {
                    view.setEnabled(false);
                }
            }
        }

        if (isListValid(viewPagers))
        {
            for (View view : viewPagers)
            {
                if (view != null)
                {
                    view.setEnabled(false);
                }
            }
        }
        
        disableAllHasOnClickListenerViews();
    }

    /**
     * Re-enables lists and pagers only; pressed state is not restored.
     */
    private void enableAllView()
    {
        if (isListValid(listViews))
        {
            for (AbsListView view : listViews)
            {
                if (view != null)
                {
                    view.setEnabled(true);
                }
            }
        }
        
        if (isListValid(viewPagers))
        {
            for (View view : viewPagers)
            {
                if (view != null)
                {
                    view.setEnabled(true);
                }
            }
        }
    }
    
    private void disableAllHasOnClickListenerViews()
    {
        if (isListValid(hasOnClickListenerViews))
        {
            for (View view : hasOnClickListenerViews)
            {
                if (view != null)
                {
                    view.setPressed(false);
                }
            }
        }
    }

    /**
     * Finger Up, need to do something.
     */
    private boolean onDispatchUp(MotionEvent env)
    {
        if (isMoving)
        {
            if (scroller != null)
            {
                distanceOffset = -distanceY;
            }
        }

        // Captured before any animation starts, as the base for a later resumed drag.
        curScrollY = getScrollY();

        if (getScrollY() < 0)
        {
            hasDispatchUp = true;

            // Up to the resting depth, the release velocity chooses between a fling and a settle.
            if (Math.abs(curScrollY) <= maxSinkHeight)
            {
                enableVelocityTracker();
            }
            else
            {
                // Deeper than the resting depth, animate back up to it: from -450 with a rest of
                // 400, dy is 50, ending at -400.
                scroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY())
                        - maxSinkHeight, 300);

                invalidate();

            }
        }
        else
        {
            hasDispatchUp = false;
            isMoving = false;
        }

        // Recycled on every up; the next event obtains a new tracker in dispatchTouchEvent.
        releaseVelocityTracker();
        boolean result;
        // The layout moved during this gesture, so lists and pagers are re-enabled. With no
        // ViewPagers the up is consumed and children don't receive it.
        if (Math.abs(delta) > 0)
        {
            if (isListValid(viewPagers))
            {
                // Delayed so the pagers stay disabled while super delivers this up to them.
                handler.postDelayed(enableAllViewRunnable, 300);
                result = super.dispatchTouchEvent(env);
            }
            else
            {
                enableAllView();
                result = true;
            }
            
        }
        else
        {
            result = super.dispatchTouchEvent(env);
        }
        
        return result;
    }
    
    /**
     * judge the list whether valid.
     */
    private boolean isListValid(List<?> list)
    {
        return list != null && list.size() > 0;
    }

    private void enableVelocityTracker()
    {
        if (mVelocityTracker != null)
        {
            // A units value of 1000 gives pixels per second, and the result is capped at
            // mMaxFlingVelocity.
            mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND,
                    mMaxFlingVelocity);
            float yVelocity = mVelocityTracker.getYVelocity();
            if (Math.abs(yVelocity) < mMinFlingVelocity)
            {
                yVelocity = 0;
            }
            else
            {
                yVelocity = Math.max(-mMaxFlingVelocity,
                        Math.min(yVelocity, mMaxFlingVelocity));
            }
            if (yVelocity != 0)
            {
                // Velocity is negated because a downward fling means a more negative scrollY; the
                // fling is bounded between -maxSinkHeight and 0.
                scroller.fling(0, getScrollY(), 0, -(int) (yVelocity), 0, 0,
                        -maxSinkHeight, 0);
                invalidate();
            }
            else
            {
                // No fling: settle by threshold. With rest 400 and threshold 200, -150 returns to
                // 0 and -300 moves by -100 to -400.
                if (getScrollY() != 0
                        && Math.abs(getScrollY()) < minSinkHeightRestore)
                {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    invalidate();
                }
                else if (getScrollY() != 0
                        && Math.abs(getScrollY()) >= minSinkHeightRestore
                        && Math.abs(getScrollY()) < maxSinkHeight)
                {
                    scroller.startScroll(0, getScrollY(), 0, -(maxSinkHeight-Math.abs(getScrollY())), 300);
                    invalidate();
                }
            }

        }
    }

    private void releaseVelocityTracker()
    {
        if (mVelocityTracker != null)
        {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Steps the Scroller each frame, mirrors the offset to the listener, and when an animation
     * ends applies the same settle rule as a release.
     */
    @Override
    public void computeScroll()
    {
        super.computeScroll();
         if (scroller.computeScrollOffset())
         {
             // Mid-animation, the drag anchors follow the layout; curScrollY takes the offset from
             // before this frame's scrollTo.
             if (scroller.getCurrY() != 0)
             {
                 curScrollY = getScrollY();
                 downY = scroller.getCurrY();
             }
             else
             {
                 // Back at zero, every drag flag is reset so the next gesture starts fresh.
                 curScrollY = 0;
                 downY = 0;
                 hasDispatchUp = false;
                 distanceOffset = 0;
                 isDistancePositive = true;
                 isMoving = false;
             }
            
            scrollTo(0, scroller.getCurrY());
            if (sinkListener != null)
                sinkListener.sinkDistanceY(-scroller.getCurrY());
            invalidate();
            // The animation reached its end; if it stopped between the thresholds, a second settle
            // animation starts.
            if (scroller.getFinalY() == scroller.getCurrY())
            {
                if (getScrollY() != 0
                        && Math.abs(getScrollY()) < minSinkHeightRestore)
                {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    invalidate();
                }
                else if (getScrollY() != 0
                        && Math.abs(getScrollY()) >= minSinkHeightRestore
                        && Math.abs(getScrollY()) < maxSinkHeight)
                {
                    scroller.startScroll(0, getScrollY(), 0, -(maxSinkHeight-Math.abs(getScrollY())), 300);
                    invalidate();
                }
                disableAllHasOnClickListenerViews();
            }
        }

    }

    /**
     * The listener is asked for toolbar presence on each touch and receives every sink offset as a
     * positive distance.
     */
    public void setSinkListener(ISinkListener l)
    {
        sinkListener = l;
    }
}
