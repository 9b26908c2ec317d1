/*
 * Gives the bounce-effect base class its vertical behaviour. Drag, release and animation all act
 * on the view's Y translation. The nested motion attributes reject gestures that move more
 * sideways than vertically. The event-translating variant also shifts the touch event's
 * coordinates to match the new offset.
 */
package com.talletia.mifavor.utils.overscroll;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.overscroll.adapters.IOverScrollDecoratorAdapter;

public class VerticalOverScrollBounceEffectDecorator extends BaseOverScrollBounceEffectDecorator {
    private static final String TAG = "QW-QScroll-VBounceDec";

    public VerticalOverScrollBounceEffectDecorator(
            IOverScrollDecoratorAdapter viewAdapter,
            SpringAnimation springAnimation,
            VelocityTracker velocityTracker) {
        // Defaults: forward drag ratio 1.5, backward ratio 1.0, decelerate factor -2.0. The second
        // constructor passes them to super with the decelerate factor first, which differs from
        // its own parameter order.
        this(viewAdapter, 1.5F,
                1.0F, -2.0F, springAnimation,
                velocityTracker);
    }

    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter,
            float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor,
                                                   SpringAnimation springAnimation,
                                                   VelocityTracker velocityTracker) {
        super(viewAdapter, decelerateFactor, touchDragRatioFwd, touchDragRatioBck, springAnimation,
                velocityTracker);
    }

    @Override
    protected BaseMotionAttributes createMotionAttributes() {
        return new MotionAttributesVertical();
    }

    @Override
    protected BaseAnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesVertical();
    }

    @Override
    protected void translateView(View view, float v) {
        view.setTranslationY(v);
        Log.d(TAG, "setTranslationY View out. offset = " + v);
    }

    @Override
    protected void translateViewAndEvent(View view, float v, MotionEvent event) {
        view.setTranslationY(v);
        // Moves the event so its first pointer's Y equals the new offset. For example, v = 30 and
        // y = 100 give deltaY = -70, and after offsetLocation the event reports y = 30.
        float dy = event.getY(0);
        float deltaY = v - dy;
        Log.d(TAG, "setTranslationY View And Event out. offset = " + v + ", dy = " + dy
                + ", deltaY = " + deltaY);
        event.offsetLocation(0, deltaY);
    }

    protected static class AnimationAttributesVertical
            extends BaseAnimationAttributes {

        public AnimationAttributesVertical() {
            mProperty = View.TRANSLATION_Y;
        }

        @Override
        protected void init(View view) {
            // Records where the view sits now and uses its height as the largest offset the
            // animation may reach.
            mAbsOffset = view.getTranslationY();
            mMaxOffset = view.getHeight();
        }
    }

    protected static class MotionAttributesVertical
            extends BaseMotionAttributes {

        @Override
        public boolean init(View view, MotionEvent event) {
            boolean isInit = false;
            // Needs at least one historical sample to measure motion. With no history, init
            // returns false and no drag state is recorded.
            if (event.getHistorySize() != 0) {
                // Displacement is the first pointer's current position minus its oldest historical
                // sample in this event.
                float dy = event.getY(0) - event.getHistoricalY(0, 0);
                float dx = event.getX(0) - event.getHistoricalX(0, 0);
                // A mostly sideways move is rejected. For example, dx = 5 and dy = -12 pass this
                // check, but dx = 12 and dy = 5 return false.
                if (Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                mAbsOffset = view.getTranslationY();
                mDeltaOffset = dy;
                // True when the finger moves down (dy > 0); for dy = -12 it is false.
                mDir = mDeltaOffset > 0;
                isInit = true;
            }
            return isInit;
        }
    }
}
