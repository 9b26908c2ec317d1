/*
 * Drives the storage header of the cleaning screen. It binds gauges and labels for internal
 * storage and an external SD card, colours them by theme, and hooks a SlideScrollView to the
 * result list so the header shifts as the list scrolls. updateStorageInfo loads the sizes into
 * four fields, and both startRotate and updateStorageView call it before those fields are used.
 * startRotate zeroes the gauges and spins them; endRotate stops them and fills in percentages and
 * text. The SD gauge is animated or filled only when a positive external size was found.
 */
package com.talletia.heartyservice.clear;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.GradientProgressBar;
import com.talletia.heartyservice.common.ui.SlideScrollView;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.mainui.interpolator.Ease;
import com.talletia.heartyservice.mainui.interpolator.EasingInterpolator;

public class ClearStorageUtils {

    private Activity mActivity;

    private GradientProgressBar mProgressPhone;

    private GradientProgressBar mProgressSD;

    /**
     * Byte counts refreshed by updateStorageInfo; the used amount is always derived as total minus
     * available.
     */
    private long internalSDTotal;

    private long externalSDTotal;

    private long internalAvailSDTotal;

    private long externalAvailSDTotal;

    private TextView mPhoneInfo;

    private TextView mSDInfo;

    private TextView mPhonePercent;

    private TextView mSDPercent;

    private TextView mPhoneSign;

    private TextView mSDSign;

    private View mTopContainer;

    private View mPhoneContainer;

    private View mSDContainer;

    private SlideScrollView mSlideScrollView;

    /**
     * These defaults are replaced in the constructor by values from dimension resources.
     */
    private int mTopContainerHeight = 300;
    private int mTopContainerChangeSize = 150;
    private int mClearMiddleBottomGap = 48;

    public ClearStorageUtils(Activity activity) {
        this.mActivity = activity;
        mProgressPhone = (GradientProgressBar) mActivity
                .findViewById(R.id.gradientProgressPhone);
        mProgressSD = (GradientProgressBar) mActivity
                .findViewById(R.id.gradientProgressSD);

        mPhoneInfo = (TextView) mActivity.findViewById(R.id.phone_storage_info);
        mSDInfo = (TextView) mActivity.findViewById(R.id.sdcard_storage_info);
        mPhonePercent = (TextView) mActivity.findViewById(R.id.phone_percent);
        mSDPercent = (TextView) mActivity.findViewById(R.id.sd_percent);

        mTopContainer = mActivity
                .findViewById(R.id.top_container);
        mSDContainer = mActivity
                .findViewById(R.id.sd_container);
        mPhoneContainer = mActivity
                .findViewById(R.id.phone_container);

        mPhoneSign = (TextView) mActivity.findViewById(R.id.phone_sign);
        mSDSign = (TextView) mActivity.findViewById(R.id.sd_sign);

        Resources res = mActivity.getResources();
        mTopContainerHeight = res
                .getDimensionPixelSize(R.dimen.deep_clean_container_height);
        // Half the header height is the scroll distance over which the storage rows finish their
        // first movement phase in onScrollTo.
        mTopContainerChangeSize = mTopContainerHeight / 2;

        // Only a third of the resource gap is used as the largest upward pull on the storage rows.
        mClearMiddleBottomGap = res.getDimensionPixelSize(R.dimen.clear_middle_bottom_gap) / 3;
        int color = ThemeUtils.getCurrentThemeColor();
        int whiteColor = res.getColor(R.color.white);
        // 修改背景色
        if (ThemeUtils.getCurrentThemeType() == 1) {
            mTopContainer.setBackgroundColor(color);
            mPhoneInfo.setTextColor(whiteColor);
            mSDInfo.setTextColor(whiteColor);
            mPhonePercent.setTextColor(whiteColor);
            mSDPercent.setTextColor(whiteColor);
            mPhoneSign.setTextColor(whiteColor);
            mSDSign.setTextColor(whiteColor);
        } else {
            mPhoneInfo.setTextColor(color);
            mSDInfo.setTextColor(color);
            mPhonePercent.setTextColor(color);
            mSDPercent.setTextColor(color);
            mPhoneSign.setTextColor(color);
            mSDSign.setTextColor(color);
        }

        initList();
    }

    private void initList() {
        ListView scanList = (ListView) mActivity.findViewById(R.id.list);

        LayoutAnimationController animationController = new LayoutAnimationController(
                AnimationUtils.loadAnimation(mActivity,
                        R.anim.listitem_translate_anim));
        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        animationController
                .setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));
        // The delay is a fraction of the item animation's duration, so each list item starts half
        // an animation after the previous one, in list order.
        animationController.setDelay(0.5f);

        scanList.setLayoutAnimation(animationController);

        mSlideScrollView = (SlideScrollView) mActivity
                .findViewById(R.id.slide_scroll_view);
        mSlideScrollView
                .setSlideScrollViewListener(new TrashSlideScrollViewListener());

        mSlideScrollView.setTopContainerHeight(mTopContainerHeight);
        // The middle position equals the header height, so the list starts just below the full
        // header.
        mSlideScrollView.setMiddleY(mTopContainerHeight);
        mSlideScrollView.setBottomContainer(mActivity
                .findViewById(R.id.bottom_view));

        mSlideScrollView.setListView(scanList);
        mSlideScrollView.setScrollNotBelowMiddle(false);
        mSlideScrollView.autoScrollDown();

        View top_empty_view = mActivity.findViewById(R.id.top_empty_view);
        if (top_empty_view != null) {
            // Swallow touches on the empty top area
            top_empty_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    void updateStorageView() {
        updateStorageInfo();
        updatePhone();
        updateSD();
    }

    private void updatePhone() {
        long internalUsedSDTotal = internalSDTotal - internalAvailSDTotal;
        // Takes the used share as a truncated percentage. For example, 64,000,000,000 total and
        // 16,000,000,000 available gives 48,000,000,000 used, which is 75.
        int internalUsedPercent = (int) ((float) internalUsedSDTotal / (float) internalSDTotal * 100);

        mPhonePercent.setText(Integer.toString(internalUsedPercent));
        mProgressPhone.setPercent(internalUsedPercent);

        String info = mActivity.getString(R.string.phone)
                + ":"
                + mActivity
                        .getString(
                                R.string.phone_storage_info,
                                StringUtils
                                        .byteConverse2GMK1000(internalUsedSDTotal),
                                StringUtils
                                        .byteConverse2GMK1000(internalSDTotal));
        mPhoneInfo.setText(info);
    }

    private void updateSD() {
        // With no external size, the SD row is hidden and its labels are left as they were.
        if (externalSDTotal <= 0) {
            mSDContainer.setVisibility(View.GONE);
            return;
        }

        long externalUsedSDTotal = externalSDTotal - externalAvailSDTotal;
        int externalUsedPercent = (int) ((float) externalUsedSDTotal
                / (float) externalSDTotal * 100);

        mSDPercent.setText(Integer.toString(externalUsedPercent));
        mProgressSD.setPercent(externalUsedPercent);

        // The SD text uses byteConverse2GMK, while the phone text uses byteConverse2GMK1000.
        mSDInfo.setText(mActivity.getString(R.string.sd_storage_info,
                StringUtils.byteConverse2GMK(externalUsedSDTotal),
                StringUtils.byteConverse2GMK(externalSDTotal)));
    }

    private void updateStorageInfo() {

        // Only the internal total passes through formatInternalStorageSize; the external total is
        // used as read.
        internalSDTotal = SDUtils
                .formatInternalStorageSize(SDUtils.getSDSize(SDUtils
                        .getInternalSD()));
        externalSDTotal = SDUtils.getSDSize(SDUtils.getExternalSD());

        internalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils
                .getInternalSD());
        // A result of -1 from getAvailableSDSize falls back to SDUtils.getRomAvailableSize.
        if (internalAvailSDTotal == -1) {
            internalAvailSDTotal = SDUtils.getRomAvailableSize();
        }
        externalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils
                .getExternalSD());

    }

    public void startRotate() {
        updateStorageInfo();
        // The gauge is set to 0 before spinning, so the rotation starts from an empty bar;
        // endRotate later sets the real percentage.
        mProgressPhone.setPercent(0);
        mProgressPhone.startRotating();
        if (externalSDTotal > 0) {
            mProgressSD.setPercent(0);
            mProgressSD.startRotating();
        }
    }

    public void endRotate() {
        mProgressPhone.endRotating();
        // Uses the externalSDTotal loaded by startRotate, so the SD gauge is stopped only if it
        // was started. updateStorageView then re-reads all sizes.
        if (externalSDTotal > 0) {
            mProgressSD.endRotating();
        }
        updateStorageView();
    }

    private class TrashSlideScrollViewListener implements
            SlideScrollView.SlideScrollViewListener {

        /**
         * Starts at -1 so the first scroll call, whose value is clamped to at least 0, always
         * applies translations.
         */
        private int mCurY = -1;

        @Override
        public void onScrollUp() {
        }

        @Override
        public void onScrollDown() {
        }

        @Override
        public void onScrollTo(int y) {
            // Clamps the scroll offset to the range from 0 to the header height.
            if (y < 0) {
                y = 0;
            } else if (y > mTopContainerHeight) {
                y = mTopContainerHeight;
            }
            if (mCurY != y) {
                mCurY = y;

                int yForTranslation = y;
                if (yForTranslation > mTopContainerChangeSize) {
                    yForTranslation = mTopContainerChangeSize;
                }

                // The header moves up by half the scroll, using integer division; y = 75 gives
                // -37.
                mTopContainer.setTranslationY(-mCurY / 2);

                // Worked example with height 300 (change size 150): at y = 75, percent1 = 0.5 and
                // percent2 = 1. At y = 225, yForTranslation = 150, percent1 = 1 and percent2 = 1 -
                // 75/150 = 0.5. At y = 300, percent2 = 0.
                float percent1 = (float) yForTranslation / mTopContainerChangeSize;
                float percent2 = 1;
                if (yForTranslation < mCurY) {
                    percent2 = 1 - (float) (mCurY - yForTranslation) / (mTopContainerHeight - mTopContainerChangeSize);
                }
                // The rows drift down by yForTranslation/10 (at most 15 px when the height is 300)
                // minus a gap pull. The pull grows over the first half of the scroll and shrinks
                // back to zero over the second half. Both rows get the same offset.
                mPhoneContainer.setTranslationY(yForTranslation / 10 - mClearMiddleBottomGap * percent1 * percent2);
                mSDContainer.setTranslationY(yForTranslation / 10 - mClearMiddleBottomGap * percent1 * percent2);
            }
        }
    }

}
