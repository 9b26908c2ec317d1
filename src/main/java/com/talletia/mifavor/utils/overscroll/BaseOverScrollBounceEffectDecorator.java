package com.talletia.mifavor.utils.overscroll;

import android.util.Property;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Bounce effect: a drag that goes on past the content's start or end moves the whole view
 * (divided by the drag ratio: forward while pulling out, backward while pushing back), and on
 * release the shared spring brings it back to rest with the finger's speed. Subclasses give the
 * axis.
 */
public abstract class BaseOverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener {
    protected final IOverScrollDecoratorAdapter mViewAdapter;
    protected final float mDecelerateFactor;
    protected final float mTouchDragRatioFwd;
    protected final float mTouchDragRatioBck;
    protected final SpringAnimation mSpringAnimation;
    protected final VelocityTracker mVelocityTracker;
    protected final BaseMotionAttributes mMoveAttr;
    protected final BaseAnimationAttributes mAnimAttr;
    private boolean mIsBeingDragged;
    /** Direction of the pull that started the over-scroll: true towards positive offsets. */
    private boolean mDragDir;

    public BaseOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter,
            float decelerateFactor, float touchDragRatioFwd, float touchDragRatioBck,
            SpringAnimation springAnimation, VelocityTracker velocityTracker) {
        mViewAdapter = viewAdapter;
        mDecelerateFactor = decelerateFactor;
        mTouchDragRatioFwd = touchDragRatioFwd;
        mTouchDragRatioBck = touchDragRatioBck;
        mSpringAnimation = springAnimation;
        mVelocityTracker = velocityTracker;
        mMoveAttr = createMotionAttributes();
        mAnimAttr = createAnimationAttributes();
        View view = viewAdapter.getView();
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setOnTouchListener(this);
    }

    protected abstract BaseMotionAttributes createMotionAttributes();

    protected abstract BaseAnimationAttributes createAnimationAttributes();

    protected abstract void translateView(View view, float offset);

    protected abstract void translateViewAndEvent(View view, float offset, MotionEvent event);

    @Override
    public View getView() {
        return mViewAdapter.getView();
    }

    @Override
    public boolean getIsBeingDragged() {
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return onMove(v, event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onRelease();
            default:
                return false;
        }
    }

    private boolean onMove(View view, MotionEvent event) {
        if (!mMoveAttr.init(view, event)) {
            return mIsBeingDragged;
        }
        if (!mIsBeingDragged) {
            boolean atEdge = mMoveAttr.mDir ? mViewAdapter.isInAbsoluteStart() : mViewAdapter.isInAbsoluteEnd();
            if (!atEdge) {
                return false;
            }
            mIsBeingDragged = true;
            mDragDir = mMoveAttr.mDir;
            mSpringAnimation.cancel();
            mAnimAttr.init(view);
        }
        float ratio = mMoveAttr.mDir == mDragDir ? mTouchDragRatioFwd : mTouchDragRatioBck;
        float offset = mMoveAttr.mAbsOffset + mMoveAttr.mDeltaOffset / ratio;
        if (mDragDir ? offset <= 0 : offset >= 0) {
            // pushed back past the rest position: the view scrolls its content again
            translateViewAndEvent(view, 0, event);
            mIsBeingDragged = false;
            return false;
        }
        float max = mAnimAttr.mMaxOffset;
        if (max > 0) {
            offset = Math.max(-max, Math.min(max, offset));
        }
        translateView(view, offset);
        return true;
    }

    private boolean onRelease() {
        if (!mIsBeingDragged) {
            mVelocityTracker.clear();
            return false;
        }
        mIsBeingDragged = false;
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocity = mAnimAttr.mProperty == View.TRANSLATION_X
                ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity();
        mVelocityTracker.clear();
        mSpringAnimation.setStartVelocity(velocity);
        mSpringAnimation.start();
        return true;
    }

    /**
     * The axis of the bounce-back: which property it moves, where the view is and how far it may go.
     */
    protected abstract static class BaseAnimationAttributes {
        protected Property<View, Float> mProperty;
        protected float mAbsOffset;
        protected float mMaxOffset;

        protected abstract void init(View view);
    }

    /**
     * One move of the drag: the view's offset, the move along the axis and its direction; init is
     * false when the move can't be measured or runs along the other axis.
     */
    protected abstract static class BaseMotionAttributes {
        protected float mAbsOffset;
        protected float mDeltaOffset;
        protected boolean mDir;

        public abstract boolean init(View view, MotionEvent event);
    }
}
