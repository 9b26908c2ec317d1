/*
 * Animates an ImageView drawable's level (0 to 10000, or percent times 100) toward a target by
 * posting delayed messages to a Handler, each of which moves the level one step. start computes
 * the step as a tenth of the remaining distance, at least the minimum adjustment and at least 1,
 * and schedules the first tick. nextLevel applies a step, clamps at the target and reschedules
 * itself until the target is reached. setCurLevel jumps directly without animating, and stop
 * cancels any pending tick.
 */
package com.talletia.heartyservice.common.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class LevelAnimation {

    private static final int NEXT_LEVEL = 0;
    
    private ImageView mImageView;
    
    private int mToLevel = 0;
    private int mMinAdj = 0;
    /**
     * Level units moved per tick; start recomputes it, and while it is 0 or less nextLevel does
     * nothing.
     */
    private int mAdj = 5;
    /**
     * Delay in milliseconds between ticks.
     */
    private long mDuration = 100;
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so ticks
     * run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEXT_LEVEL:
                    nextLevel();
                    break;
            }
        };
    };
    
    public LevelAnimation(ImageView imageView) {
        mImageView = imageView;
    }
    
    public LevelAnimation(ImageView imageView, int minAdjPercent) {
        mImageView = imageView;
        if (minAdjPercent >= 0 && minAdjPercent <= 100) {
            // Stored in level units, e.g. 5 percent becomes 500; it is both the smallest step and
            // the rounding grain for targets.
            mMinAdj = minAdjPercent*100;
        }
    }
    
    private void nextLevel() {
        if (mAdj <= 0) return;
        int curLevel = mImageView.getDrawable().getLevel();
        int ajustLevel;
        // Steps up or down and clamps, e.g. current 7900, target 8000, step 800 gives 8000 rather
        // than 8700.
        if (curLevel < mToLevel) {
            ajustLevel = curLevel + mAdj;
            if (ajustLevel > mToLevel) {
                ajustLevel = mToLevel;
            }
        } else {
            ajustLevel = curLevel - mAdj;
            if (ajustLevel < mToLevel) {
                ajustLevel = mToLevel;
            }
        }
        mImageView.setImageLevel(ajustLevel);
        // The pending-message check keeps a single tick chain alive even when start is called
        // again mid-animation.
        if (ajustLevel != mToLevel && !mHandler.hasMessages(NEXT_LEVEL)) {
            mHandler.sendEmptyMessageDelayed(NEXT_LEVEL, mDuration);
        }
        
    }
    
    public void setCurPercent(int percent) {
        if (percent >= 0 && percent <= 100) {
            setCurLevel(percent*100);
        }
    }
    
    public void setCurLevel(int level) {
        if (mImageView == null) {
            return;
        }
        if (mMinAdj > 1) {
            // Rounds down to the grain, e.g. level 1234 with a grain of 500 becomes 1000.
            level = level / mMinAdj * mMinAdj;
        }
        if (mImageView.getDrawable().getLevel() != level) {
            mImageView.setImageLevel(level);
        }
    }
    
    public void startPercent(int percent) {
        start(percent*100);
    }
    
    public void start(int toLevel) {
        // Out-of-range targets are ignored, which also covers startPercent, since it passes its
        // value on unchecked.
        if (toLevel >= 0 && toLevel <= 10000) {
            mToLevel = mMinAdj > 1 ? toLevel/mMinAdj*mMinAdj : toLevel;
            start();
        }
    }
    
    public void start() {
        int curLevel = mImageView.getDrawable().getLevel();
        if (curLevel != mToLevel) {
            // Step is fixed for the whole run, e.g. from 0 to 8000 with no minimum it is 800, so
            // about ten ticks of 100 ms.
            mAdj = Math.max(Math.abs((mToLevel - curLevel)/10), mMinAdj);
            mAdj = Math.max(mAdj, 1);
            if (!mHandler.hasMessages(NEXT_LEVEL)) {
                mHandler.sendEmptyMessageDelayed(NEXT_LEVEL, mDuration);
            }
        }
    }
    
    /**
     * The level stays wherever the last tick left it.
     */
    public void stop() {
        mHandler.removeMessages(NEXT_LEVEL);
    }
    
}
