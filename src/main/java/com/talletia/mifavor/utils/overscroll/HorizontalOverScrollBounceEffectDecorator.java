/*
 * Fills in the X-axis hooks of BaseOverScrollBounceEffectDecorator: motion is measured from
 * horizontal finger movement, the view is moved with setTranslationX, and the spring animates
 * TRANSLATION_X, limited to one view width either way.
 */
package com.talletia.mifavor.utils.overscroll;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * The bounce effect along the X axis, the counterpart of VerticalOverScrollBounceEffectDecorator.
 */
public class HorizontalOverScrollBounceEffectDecorator extends BaseOverScrollBounceEffectDecorator {

    public HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter,
            SpringAnimation springAnimation, VelocityTracker velocityTracker) {
        // Defaults, in the order the other constructor takes them: a forward drag ratio of 1.5, a
        // backward ratio of 1.0 and a decelerate factor of -2.0.
        this(viewAdapter, 1.5F, 1.0F, -2.0F, springAnimation, velocityTracker);
    }

    public HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter,
            float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor,
            SpringAnimation springAnimation, VelocityTracker velocityTracker) {
        super(viewAdapter, decelerateFactor, touchDragRatioFwd, touchDragRatioBck, springAnimation,
                velocityTracker);
    }

    @Override
    protected BaseMotionAttributes createMotionAttributes() {
        return new MotionAttributesHorizontal();
    }

    @Override
    protected BaseAnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesHorizontal();
    }

    @Override
    protected void translateView(View view, float v) {
        view.setTranslationX(v);
    }

    @Override
    protected void translateViewAndEvent(View view, float v, MotionEvent event) {
        view.setTranslationX(v);
        // offsetLocation adds v minus the event's x, leaving that x equal to v; with v at 0, the
        // view receives the move at its left edge.
        event.offsetLocation(v - event.getX(0), 0);
    }

    protected static class AnimationAttributesHorizontal extends BaseAnimationAttributes {

        public AnimationAttributesHorizontal() {
            mProperty = View.TRANSLATION_X;
        }

        @Override
        protected void init(View view) {
            mAbsOffset = view.getTranslationX();
            // The width becomes the clamp in onMove, so an over-scroll can't exceed one full
            // width.
            mMaxOffset = view.getWidth();
        }
    }

    protected static class MotionAttributesHorizontal extends BaseMotionAttributes {

        @Override
        public boolean init(View view, MotionEvent event) {
            if (event.getHistorySize() == 0) {
                return false;
            }
            // Compares pointer 0's current position with the oldest sample batched into this
            // event; a move with no history can't be measured.
            float dy = event.getY(0) - event.getHistoricalY(0, 0);
            float dx = event.getX(0) - event.getHistoricalX(0, 0);
            // a mainly vertical move is not ours; equal movement on both axes counts as vertical
            if (Math.abs(dx) <= Math.abs(dy)) {
                return false;
            }
            mAbsOffset = view.getTranslationX();
            mDeltaOffset = dx;
            // Example: x going from 100 to 112 while y goes from 50 to 55 gives dx 12 > dy 5, so
            // mDeltaOffset is 12 and mDir is true.
            mDir = mDeltaOffset > 0;
            return true;
        }
    }
}
