/*
 * Builds a 3x3 pattern view inside a new frame added to the given container, and reports drawing
 * through PatternCallback. PatternView keeps the drawn dots in mPattern along with a display mode;
 * the adapter's methods read or reset these fields directly and then redraw. A touch gesture
 * clears the old pattern and adds each dot the finger passes over, once each. On release it
 * reports a pattern of at least four dots, or shows a shorter one in error mode.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Puts a 3x3 lock pattern into a container and tells its callback when drawing starts and when a
 * pattern is drawn. The pattern reads as the indices (0-8, row by row) of its dots in order.
 */
public class LockPatternViewAdapter {
    /**
     * The fewest dots a release accepts. One to three dots show as an error, and zero dots do
     * nothing.
     */
    private static final int MIN_DOTS = 4;
    private final PatternCallback mCallback;
    private final FrameLayout mShowView;
    private final PatternView mPatternView;

    public interface PatternCallback {
        /** A pattern has been drawn; the adapter's patternToString() holds it. */
        void handleCheckSuccess();

        void patternCallbackStart();
    }

    /**
     * The given ids are set on the frame and on the pattern view, and both fill the container.
     */
    public LockPatternViewAdapter(ViewGroup container, int showViewId, int patternViewId, PatternCallback callback) {
        mCallback = callback;
        Context context = container.getContext();
        mShowView = new FrameLayout(context);
        mShowView.setId(showViewId);
        mPatternView = new PatternView(context);
        mPatternView.setId(patternViewId);
        mShowView.addView(mPatternView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(mShowView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getShowView() {
        return mShowView;
    }

    /**
     * Concatenates the dot indices in drawing order: the top row followed by the middle-right dot
     * gives "0125". The result is empty after clearPattern or a cancelled gesture.
     */
    public String patternToString() {
        StringBuilder sb = new StringBuilder();
        for (int dot : mPatternView.mPattern) {
            sb.append(dot);
        }
        return sb.toString();
    }

    /**
     * Returns the view to an empty drawing state, for example after a rejected pattern.
     */
    public void clearPattern() {
        mPatternView.mPattern.clear();
        mPatternView.mMode = PatternView.MODE_DRAWING;
        mPatternView.invalidate();
    }

    public void setDisplayModeError() {
        mPatternView.mMode = PatternView.MODE_ERROR;
        mPatternView.invalidate();
    }

    public void setDisplayModeCorrect() {
        mPatternView.mMode = PatternView.MODE_CORRECT;
        mPatternView.invalidate();
    }

    /** In stealth mode the drawn path is not shown. */
    public void setInStealthMode(boolean stealth) {
        mPatternView.mStealth = stealth;
        mPatternView.invalidate();
    }

    private class PatternView extends View {
        static final int MODE_DRAWING = 0;
        static final int MODE_CORRECT = 1;
        static final int MODE_ERROR = 2;
        final ArrayList<Integer> mPattern = new ArrayList<Integer>();
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mMode = MODE_DRAWING;
        boolean mStealth;
        boolean mDrawing;

        PatternView(Context context) {
            super(context);
        }

        /**
         * Cells are square, each a third of the shorter side, and the grid is centred along the
         * longer side.
         */
        private float cellSize() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        /**
         * The column comes from the index modulo 3. In a 300x400 view the cell is 100, so dot 4
         * has x = 0 + 100 * 1.5 = 150.
         */
        private float centerX(int dot) {
            return (getWidth() - cellSize() * 3) / 2 + cellSize() * (dot % 3 + 0.5f);
        }

        /**
         * The row comes from the index divided by 3. In the same 300x400 view the grid starts 50
         * down, so dot 4 has y = 50 + 150 = 200.
         */
        private float centerY(int dot) {
            return (getHeight() - cellSize() * 3) / 2 + cellSize() * (dot / 3 + 0.5f);
        }

        /** The dot under (x, y), or -1. */
        private int hitDot(float x, float y) {
            // A touch counts for a dot only within a third of a cell of its centre, 33.3 px for a
            // 100 px cell, so the gaps between dots hit nothing.
            float radius = cellSize() / 3;
            for (int i = 0; i < 9; i++) {
                float dx = x - centerX(i);
                float dy = y - centerY(i);
                if (dx * dx + dy * dy <= radius * radius) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the event unconsumed while the view is disabled.
            if (!isEnabled()) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture always drops the previous pattern and error state, and tells
                    // the callback that drawing has begun.
                    mPattern.clear();
                    mMode = MODE_DRAWING;
                    mDrawing = true;
                    mCallback.patternCallbackStart();
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    // ACTION_DOWN falls through to here so the dot under the first touch is
                    // recorded too. A dot already in the pattern is not added again.
                    int dot = hitDot(event.getX(), event.getY());
                    if (dot >= 0 && !mPattern.contains(dot)) {
                        mPattern.add(dot);
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    mDrawing = false;
                    // The callback reads the result with patternToString. The view stays in
                    // drawing mode until setDisplayModeCorrect or setDisplayModeError is called.
                    if (mPattern.size() >= MIN_DOTS) {
                        mCallback.handleCheckSuccess();
                    } else if (!mPattern.isEmpty()) {
                        mMode = MODE_ERROR;
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mDrawing = false;
                    // A cancelled gesture leaves no pattern and reports nothing.
                    mPattern.clear();
                    invalidate();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing mode is grey, correct is green and error is red; dots not in the pattern are
            // light grey.
            int color = mMode == MODE_ERROR ? Color.RED : (mMode == MODE_CORRECT ? Color.GREEN : Color.GRAY);
            // Stealth hides which dots were hit and the lines between them, except in error mode,
            // where the drawn path is shown.
            boolean showPath = !mStealth || mMode == MODE_ERROR;
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 9; i++) {
                mPaint.setColor(showPath && mPattern.contains(i) ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(i), centerY(i), cellSize() / 8, mPaint);
            }
            if (showPath) {
                mPaint.setColor(color);
                mPaint.setStrokeWidth(cellSize() / 16);
                // Lines join consecutive dots in drawing order, so a pattern of n dots has n - 1
                // segments.
                for (int i = 1; i < mPattern.size(); i++) {
                    int a = mPattern.get(i - 1);
                    int b = mPattern.get(i);
                    canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mPaint);
                }
            }
        }
    }
}
