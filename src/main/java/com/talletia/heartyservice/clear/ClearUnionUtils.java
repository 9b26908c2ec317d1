/*
 * Drives parts of a clean-up screen held by an Activity. It reads phone and external storage
 * totals through SDUtils, makes a click on the junk details view open ClearTrashActivity, and
 * shows a trash size in two TextViews, one for the number and one for the unit. Size changes are
 * animated with a ValueAnimator whose evaluator steps from the last target to the newest one,
 * calling displayTrashSize on each frame. When a run ends, a new run starts if a newer value
 * arrived in the meantime. The five-argument constructor stores the Activity that the view lookups
 * and string reads use.
 */
package com.talletia.heartyservice.clear;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.SlideScrollView;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.strategy.LogHelper;

public class ClearUnionUtils{
    private static final String TAG = "ClearUnionUtils";
    /**
     * Byte totals and free sizes for internal and external storage, filled by updateStorageInfo
     * and read by updatePhone and updateSD.
     */
    private long internalSDTotal;
    private long externalSDTotal;
    private long internalAvailSDTotal;
    private long externalAvailSDTotal;
    private View mJunkDetail;
    /**
     * Holds the current size animation, and is set back to null when that animation ends.
     */
    private ValueAnimator mSizeColorAnimator;

    private Activity mActivity;

    /**
     * Bytes in one mebibyte, 1024 × 1024 = 1048576.
     */
    public static final long ONE_M = 1024 * 1024;
    public static final int COLOR_NUM = 3;
    public static final int MAX_PROGRESS_DURATION = 1500;

    private int mTopContainerHeight = 300;
    private int mTopContainerChangeSize = 150;
    private int mClearMiddleBottomGap = 48;



    /**
     * mCurValue is the newest requested size. mLastValue is the value the latest animation runs
     * towards, not the number on screen.
     */
    private long mSize = 0L;
    private long mCurValue = 0L;
    public long mLastValue = 0L;


    private int mAnimatorDuration = MAX_PROGRESS_DURATION;

    public ClearUnionUtils(Activity activity){

    }

    /**
     * Interpolates between two Long sizes in whole-percent steps, because the fraction is
     * truncated to an integer from 0 to 100 before scaling. Example: start 0, end 1000 and
     * fraction 0.257 give curSize 25, so 25 * 1000 / 100 + 0 = 250 rather than 257.
     */
    private TypeEvaluator mTypeEvaluator = new TypeEvaluator(){
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            long startSize = (Long)startValue;
            long endSize = (Long)endValue;

            long curSize = (long)(100 * fraction);
            long curDesSize = curSize * (endSize - startSize)/100 + startSize;
            return curDesSize;
        }
    };

    /**
     * The later assignments win. The caller's clearMiddleBottomGap replaces the gap read from
     * resources, and the main circle container height replaces the deep clean height. The change
     * size is half of the final height.
     */
    public ClearUnionUtils(Activity activity, String dealText,String actionText,int clearMiddleBottomGap, long[] colorSizes) {
        mActivity = activity;
        Resources res = mActivity.getResources();

        mTopContainerHeight = res.getDimensionPixelSize(R.dimen.deep_clean_container_height);
        mTopContainerChangeSize = mTopContainerHeight / 2;

        mClearMiddleBottomGap = res.getDimensionPixelSize(R.dimen.clear_middle_bottom_gap) / 3;

        ThemeUtils.getCurrentThemeColor();
        res.getColor(R.color.white);

        mClearMiddleBottomGap = clearMiddleBottomGap;

        mTopContainerHeight = res
                .getDimensionPixelSize(R.dimen.main_circle_container_height);
        mTopContainerChangeSize = mTopContainerHeight / 2;

        // The lookup inside needs the Activity's content view to be set already, or it finds no
        // view and attaches nothing.
        initList();
    }


    private void initList() {
        View top_empty_view = mActivity.findViewById(R.id.top_empty_view);
        if(top_empty_view != null){
            // Swallow touches on the empty header area
            top_empty_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

    }
    /**
     * Storage figures are refreshed first so that the phone and SD calculations use current
     * values.
     */
    void updateStorageView() {
        updateStorageInfo();
        updatePhone();
        updateSD();
    }

    private void updatePhone() {
        long internalUsedSDTotal = internalSDTotal - internalAvailSDTotal;
        // The division is done in float, for example 48e9 used of 64e9 total gives 75. A zero
        // total gives NaN, which the int cast turns into 0.
        int usedPercent = (int) ((float)internalUsedSDTotal / internalSDTotal*100);
        String phoneInfo = null;
        phoneInfo =mActivity.getString(R.string.phone)
                +":"+mActivity.getString(R.string.phone_storage_info,
                StringUtils.byteConverse2GMK1000(internalUsedSDTotal),
                StringUtils.byteConverse2GMK1000(internalSDTotal));
    }

    private void updateSD() {
        // A zero or negative external total skips the percent calculation, so no division by zero
        // happens.
        if (externalSDTotal > 0) {
            long externalUsedSDTotal = externalSDTotal - externalAvailSDTotal;
            int usedPercent = (int) ((float)externalUsedSDTotal / externalSDTotal*100);
        }
    }

    private void updateStorageInfo() {
        internalSDTotal = SDUtils.formatInternalStorageSize(SDUtils.getSDSize(SDUtils.getInternalSD()));
        externalSDTotal = SDUtils.getSDSize(SDUtils.getExternalSD());
        internalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getInternalSD());
        // -1 from getAvailableSDSize makes the code fall back to SDUtils.getRomAvailableSize.
        // External values have no such fallback.
        if (internalAvailSDTotal == -1) {
            internalAvailSDTotal = SDUtils.getRomAvailableSize();
        }
        externalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getExternalSD());
    }

    public void startRotate() {
        updateStorageInfo();
    }

    public void endRotate() {
        updateStorageView();
    }

    /**
     * Call this after the layout holding junks_details is set, otherwise no click handler is
     * installed.
     */
    public void switchScenesWithJunksView() {
        mJunkDetail = mActivity.findViewById(R.id.junks_details);

        if(mJunkDetail != null){
            mJunkDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, ClearTrashActivity.class));
                }
            });
        }
    }

    private TextView mScanSize;
    private TextView mSizeUnit;

    /**
     * Negative sizes are ignored. The views are looked up again on every call, and this runs once
     * per animation frame.
     */
    public void displayTrashSize(final long size) {
        if (size < 0) return;
        mScanSize = (TextView)mActivity.findViewById(R.id.scan_size);
        mSizeUnit = (TextView)mActivity.findViewById(R.id.size_unit);
        String mSizeString = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), size);

        // Split the formatted size into its number part and its unit part
        StringBuffer sizeText = new StringBuffer();
        int length = mSizeString.length();
        String unit = null;
        boolean hasDot = false;
        boolean textOk = false;
        // Digits before a dot are all kept. A dot is kept only while the buffer holds fewer than
        // four characters, otherwise it ends the number. After a dot, digits stop once the buffer
        // holds five characters. The first other character starts the unit, which is the rest of
        // the string with spaces removed. Example: "123.45 MB" gives "123.4" and "MB", and "1024.5
        // KB" gives "1024" and "KB". With no unit character, unit stays null.
        for (int i=0; i<length; i++) {
            char ch = mSizeString.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (textOk || (hasDot && (sizeText.length() >= 5))) {
                    continue;
                }
                sizeText.append(ch);
            } else if (ch == '.') {
                hasDot = true;
                if (sizeText.length() < 4) {
                    sizeText.append(ch);
                } else {
                    textOk = true;
                }
            } else {
                unit = mSizeString.substring(i).replace(" ", "");
                break;
            }
        }
        LogHelper.d("Jason displayTrashSize,  mSizeString=" + mSizeString+", sizeText = " + sizeText);

        // Text is set only when both views exist.
        if (mScanSize != null && mSizeUnit != null) {
              mScanSize.setText(sizeText);
              mSizeUnit.setText(unit);
        }
    }

    public void setAnimatorDuration(int animatorDuration) {
    }

    /**
     * A non-negative curSize becomes the new target. -1, passed from onAnimationEnd, keeps the
     * stored target. No run starts while one is running or when the target equals mLastValue, so
     * values that arrive mid-run are picked up when the run ends. Nothing happens once the
     * Activity is finishing.
     */
    public void startSizeColorAnimation(long curSize) {
        if (!mActivity.isFinishing()) {
            String TAG = "ClearUnionUtils";
            if(curSize >= 0){
                mCurValue = curSize;
            }


           if((mSizeColorAnimator != null && mSizeColorAnimator.isRunning()) || mCurValue == mLastValue){
            } else {
                Log.i(TAG,"Jason clear startSizeColorAnimation last = " + mLastValue +", mCurVal = " + curSize + " , mAnimatorDuration = " + mAnimatorDuration);
                mSizeColorAnimator = ValueAnimator.ofObject(mTypeEvaluator, mLastValue, mCurValue);
                // mLastValue moves to the target before the run starts, so a later call compares
                // against where this run will end.
                mLastValue = mCurValue;
            mSizeColorAnimator.setDuration(mAnimatorDuration);
            mSizeColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    displayTrashSize((Long)valueAnimator.getAnimatedValue());
                }
            });
            mSizeColorAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Continue towards any value that arrived while this animation was running
                    if(mSizeColorAnimator == animation){
                        // Clearing the field first lets the recursive call pass its running check.
                        // The chain stops once mLastValue equals mCurValue.
                        mSizeColorAnimator = null;
                        startSizeColorAnimation(-1);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mSizeColorAnimator.start();
        }
        }
    }

    private class TrashSlideScrollViewListener implements SlideScrollView.SlideScrollViewListener {
        /**
         * Starting at -1 means the first clamped position, which is always at least 0, is always
         * processed.
         */
        private int mCurY = -1;
        @Override
        public void onScrollUp() {
        }

        @Override
        public void onScrollDown() {
        }

        /**
         * y is clamped to the range 0..mTopContainerHeight, and a repeated position is skipped. Up
         * to the change size, heightPercent and alpha both grow linearly. Past it, tempY is capped
         * and alpha falls towards 0 at full height. Example with height 300 and change size 150: y
         * 75 gives 0.5 for both, and y 225 gives heightPercent 1 and alpha 1 - 75/150 = 0.5.
         */
        @Override
        public void onScrollTo(int y) {
            if (y < 0) {
                y = 0;
            } else if (y > mTopContainerHeight) {
                y = mTopContainerHeight;
            }
            if (mCurY != y) {
                mCurY = y;
                float heightPercent = 1;
                int tempY = y;
                if (y > mTopContainerChangeSize) {
                    tempY = mTopContainerChangeSize;
                }
                heightPercent = ((float)tempY) / mTopContainerChangeSize;
                float alpha = heightPercent;
                if (tempY < mCurY) {
                    alpha = 1 - ((float)(mCurY - tempY)) / (mTopContainerHeight - mTopContainerChangeSize);
                }

            }
        }
    }
}
