/*
 * Builds an over-scroll bounce decorator for a scrolling view. The constructor picks the spring's
 * axis from the view's type and, for a RecyclerView, from its layout manager. It then creates one
 * SpringAnimation and one VelocityTracker. Both setUp methods pass these same two objects to a
 * vertical or horizontal decorator, which wraps an adapter for the view. The stiffness and damping
 * setters change that shared spring directly, so they also affect decorators that were already
 * built.
 */
package com.talletia.mifavor.utils.overscroll;

import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.androidx.widget.ViewPager;
import com.talletia.mifavor.utils.overscroll.adapters.AbsListViewOverScrollDecorAdapter;
import com.talletia.mifavor.utils.overscroll.adapters.HorizontalScrollViewOverScrollDecorAdapter;
import com.talletia.mifavor.utils.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;
import com.talletia.mifavor.utils.overscroll.adapters.ScrollViewOverScrollDecorAdapter;
import com.talletia.mifavor.utils.overscroll.adapters.StaticOverScrollDecorAdapter;
import com.talletia.mifavor.utils.overscroll.adapters.ViewPagerOverScrollDecorAdapter;
import com.talletia.mifavor.widget.GridView;
import com.talletia.mifavor.widget.ListView;
import com.talletia.mifavor.widget.ScrollView;

/**
 * Helper to set up over-scroll decorator
 */
public class OverScrollDecoratorHelper {

    private static final String TAG = "QW-QScroll-DecoHelper";
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;
    /**
     * The view's type decides both the spring axis and the adapter, and the spring animates this
     * view's translation.
     */
    private final View mView;
    private boolean mIsUseSpring = true;
    /**
     * Starts at SpringForce.STIFFNESS_LOW and is applied when the spring is built; setStiffness
     * can change it later.
     */
    private float mStiffness = SpringForce.STIFFNESS_LOW;
    /**
     * DAMPING_RATIO_NO_BOUNCY (1.0) is critical damping, so the view settles back without
     * overshooting.
     */
    private float mDampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY;
    private float mSlipAmplitude = 1.5F;
    /**
     * Created once in the constructor and handed to every decorator this helper makes, so two
     * decorators from one helper drive the same animation.
     */
    @NonNull
    private SpringAnimation mSpringAnimation;
    /**
     * Obtained once and shared across every decorator in the same way as the spring.
     */
    @NonNull
    private VelocityTracker mVelocityTracker;

    /**
     * Create decorator helper
     * @param view view to be decorated
     */
    public OverScrollDecoratorHelper(View view) {
        mView = view;
        mVelocityTracker = VelocityTracker.obtain();
        // Vertical translation is the default; a horizontal-only RecyclerView, a
        // HorizontalScrollView or a ViewPager switches the spring to the X axis.
        FloatPropertyCompat<View> property = SpringAnimation.TRANSLATION_Y;
        // This test must stay the same as the one in setUpOverScroll, or the decorator's direction
        // and the spring's axis will disagree. The layout manager is read only here. A
        // RecyclerView whose layout manager is set after construction keeps the Y axis, even if
        // setUpOverScroll later picks a horizontal decorator.
        if (mView instanceof com.talletia.mifavor.androidx.widget.RecyclerView) {
            com.talletia.mifavor.androidx.widget.RecyclerView recyclerView =
                        (com.talletia.mifavor.androidx.widget.RecyclerView) mView;
            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager =
                    recyclerView.getLayoutManager();
            // A horizontal LinearLayoutManager reports horizontal true and vertical false, so it
            // selects X. A null layout manager, or one that scrolls both ways, keeps Y.
            if (layoutManager != null
                    && layoutManager.canScrollHorizontally()
                    && !layoutManager.canScrollVertically()) {
                property = SpringAnimation.TRANSLATION_X;
            }
        } else if (mView instanceof HorizontalScrollView || mView instanceof ViewPager) {
            property = SpringAnimation.TRANSLATION_X;
        }
        setSpringAnimationProperty(mView, property);
    }

    private void setSpringAnimationProperty(final View view, FloatPropertyCompat<View> property) {
        // The final position is 0, so the spring always pulls the translation back to the view's
        // resting place.
        mSpringAnimation = new SpringAnimation(view, property, 0);
        // Copies the current field values into the new spring. During construction these are the
        // defaults, because no setter can run first.
        mSpringAnimation.getSpring().setStiffness(mStiffness);
        mSpringAnimation.getSpring().setDampingRatio(mDampingRatio);
    }

    /**
     * Set up over-scroll decorator according to the view type
     * @return created over-scroll decorator. Nullable.
     */
    @Nullable
    public IOverScrollDecor setUpOverScroll() {
        BaseOverScrollBounceEffectDecorator decorator;
        if (mView instanceof com.talletia.mifavor.androidx.widget.RecyclerView) {
            com.talletia.mifavor.androidx.widget.RecyclerView recyclerView =
                    (com.talletia.mifavor.androidx.widget.RecyclerView) mView;
            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager =
                    recyclerView.getLayoutManager();
            // Same axis rule as the constructor, so a horizontal-only RecyclerView gets a
            // horizontal decorator animated along X.
            if (layoutManager != null
                    && layoutManager.canScrollHorizontally()
                    && !layoutManager.canScrollVertically()) {
                decorator = new HorizontalOverScrollBounceEffectDecorator(
                        new RecyclerViewOverScrollDecorAdapter(recyclerView),
                        mSpringAnimation,
                        mVelocityTracker);
            } else {
                decorator = new VerticalOverScrollBounceEffectDecorator(
                        new RecyclerViewOverScrollDecorAdapter(recyclerView),
                        mSpringAnimation,
                        mVelocityTracker);
            }
        } else if (mView instanceof ListView) {
            ListView listView = (ListView) mView;
            decorator = new VerticalOverScrollBounceEffectDecorator(
                    new AbsListViewOverScrollDecorAdapter(listView),
                    mSpringAnimation,
                    mVelocityTracker);
        } else if (mView instanceof GridView) {
            GridView gridView = (GridView) mView;
            decorator = new VerticalOverScrollBounceEffectDecorator(
                    new AbsListViewOverScrollDecorAdapter(gridView),
                    mSpringAnimation,
                    mVelocityTracker);
        } else if (mView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) mView;
            decorator = new VerticalOverScrollBounceEffectDecorator(
                    new ScrollViewOverScrollDecorAdapter(scrollView),
                    mSpringAnimation,
                    mVelocityTracker);
        } else if (mView instanceof HorizontalScrollView) {
            HorizontalScrollView scrollView = (HorizontalScrollView) mView;
            decorator = new HorizontalOverScrollBounceEffectDecorator(
                    new HorizontalScrollViewOverScrollDecorAdapter(scrollView),
                    mSpringAnimation,
                    mVelocityTracker);
        } else if (mView instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) mView;
            decorator = new HorizontalOverScrollBounceEffectDecorator(
                    new ViewPagerOverScrollDecorAdapter(viewPager),
                    mSpringAnimation,
                    mVelocityTracker);
        } else {
            // Any view type not listed above gets no decorator, so callers must handle a null
            // return.
            Log.e(TAG, "setUpOverScroll error. mView = " + mView);
            decorator = null;
        }
        return decorator;
    }

    /**
     * Set up static over-scroll decorator. You must give the orientation for the decorator
     * @param view
     * @param orientation
     * @return created static over-scroll decorator
     */
    public IOverScrollDecor setUpStaticOverScroll(View view, int orientation) {
        BaseOverScrollBounceEffectDecorator decorator;
        // The spring was already bound to the constructor's view and axis. The view and
        // orientation passed here only choose the adapter and the decorator direction.
        switch (orientation) {
            case ORIENTATION_VERTICAL:
                decorator = new VerticalOverScrollBounceEffectDecorator(
                        new StaticOverScrollDecorAdapter(view),
                        mSpringAnimation,
                        mVelocityTracker);
                break;
            case ORIENTATION_HORIZONTAL:
                decorator = new HorizontalOverScrollBounceEffectDecorator(
                        new StaticOverScrollDecorAdapter(view),
                        mSpringAnimation,
                        mVelocityTracker);
                break;
            // Any value other than 0 or 1 (for example 2) is logged and treated as vertical, so
            // this method never returns null.
            default:
                Log.e(TAG, "setUpOverScroll error.");
                decorator = new VerticalOverScrollBounceEffectDecorator(
                        new StaticOverScrollDecorAdapter(view),
                        mSpringAnimation,
                        mVelocityTracker);
        }
        return decorator;
    }

    /**
     * Set the damping ratio for spring animation of created over-scroll decorator
     * @param dampingRatio new damping ratio
     */
    public void setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        // Writes into the live spring, so decorators already returned start using the new ratio on
        // their next animation.
        if (mSpringAnimation != null && mSpringAnimation.getSpring() != null) {
            mSpringAnimation.getSpring().setDampingRatio(mDampingRatio);
            Log.d(TAG, "setDampingRatio dampingRatio = " + dampingRatio);
        }
    }

    /**
     * Set the stiffness for spring animation of created over-scroll decorator
     * @param stiffness
     */
    public void setStiffness(float stiffness) {
        mStiffness = stiffness;
        // Updates the shared spring in the same way as setDampingRatio, so existing decorators
        // pick up the new stiffness too.
        if (mSpringAnimation != null && mSpringAnimation.getSpring() != null) {
            mSpringAnimation.getSpring().setStiffness(mStiffness);
            Log.d(TAG, "setStiffness mStiffness = " + mStiffness);
        }
    }

    /**
     * Set whether is to use spring animation when over-scroll
     * @param isUseSpring
     */
    public void setIsUseSpring(boolean isUseSpring) {
        mIsUseSpring = isUseSpring;
    }

    /**
     * Set slip amplitude for over-scroll when is use spring animation
     * @param slipAmplitude
     */
    public void setSlipAmplitude(float slipAmplitude) {
        mSlipAmplitude = slipAmplitude;
        Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
    }
}
