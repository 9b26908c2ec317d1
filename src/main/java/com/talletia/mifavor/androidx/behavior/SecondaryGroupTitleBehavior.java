/*
 * Sizes, fades and moves the secondary title view as the app bar scrolls, through the base class's
 * onCustomDependentViewChanged hook. On each update it first picks the line mode and target size.
 * When fully collapsed that is one line at a reduced width, otherwise up to two lines. It writes
 * the layout params only if they differ from the target. It then slides X in proportion to the
 * scroll scale and places Y from the remaining scroll, clamped at a minimum, plus a push when the
 * bar is stretched. Last it fades the title for search pages or when the collapsed secondary title
 * is off.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * 二级标题的行为
 */
public class SecondaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {

    /**
     * Scroll scale below which the title is hidden; above it alpha is rescaled to 0..1, e.g. scale
     * 0.75 gives alpha 0.5.
     */
    private static final float TITLE_VISIBILITY_THRESHOLD = 0.5f;

    private boolean mShowSecondaryTitleCollapsed;
    private boolean mIsSearchPage = false;

    public SecondaryGroupTitleBehavior(Context context, boolean showHomeAsUpIndicator, boolean showSecondaryTitleCollapsed
            , boolean isSearchPage, @NonNull String primaryTitleText, @NonNull String secondaryTitleText) {
        super(context, showHomeAsUpIndicator, showSecondaryTitleCollapsed, isSearchPage, primaryTitleText,
                secondaryTitleText);
        mShowSecondaryTitleCollapsed = showSecondaryTitleCollapsed;
        mIsSearchPage = isSearchPage;
    }

    @Override
    protected float getTitleTotalTranslationRangeY() {
        // Offset at full expansion centres the largest secondary title against the app bar below
        // the status bar, e.g. (300 - 60 + 80 - 40) / 2 = 140; the range is that minus the
        // collapsed minimum.
        float maxSecondaryTitleTranslationY = ((float) mAppBarHeight - mStatusBarHeight + mMaxPrimaryTitleHeight
                - mMaxSecondaryTitleHeight) / 2.0f;
        return maxSecondaryTitleTranslationY - mMinSecondaryTitleTranslationY;
    }

    @Override
    protected boolean onCustomDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child
            , @NonNull View dependency, float appBarScrollScale, int appBarLayoutTop, int appBarLayoutBottom
            , float currentPrimaryTitleFontSize, int primaryTitleHeight) {
        final TextView secondaryTitleView = (TextView) child;
        int currentSecondaryTitleWidth = mSecondaryTitleWidth;
        int currentSecondaryTitleHeight = mMaxSecondaryTitleHeight;
        // The bar is fully collapsed when the magnitude of its top offset equals the whole scroll
        // range.
        if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
            // 二级标题固定最大高度，最多单行，放不下省略号
            secondaryTitleView.setSingleLine();
            secondaryTitleView.setEllipsize(TextUtils.TruncateAt.END);
            // Clamped at 0 so a decrement larger than the title width cannot give a negative
            // layout width.
            currentSecondaryTitleWidth = Math.max(mSecondaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
            currentSecondaryTitleHeight = mSecondaryTitleHeight;
        } else {
            // On API 29 and above the two-line setup is applied only when leaving single-line
            // mode; older versions reapply it on every expanded update.
            if (Build.VERSION.SDK_INT >= 29) {
                if (secondaryTitleView.isSingleLine()) {
                    secondaryTitleView.setSingleLine(false);
                    secondaryTitleView.setMaxLines(2);
                    secondaryTitleView.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                // 二级标题最多2行，放不下省略号
                secondaryTitleView.setSingleLine(false);
                secondaryTitleView.setMaxLines(2);
                secondaryTitleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        // setLayoutParams is called only when width or height actually changed, so unchanged
        // scroll steps do not request a new layout.
        boolean recreate = false;
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) secondaryTitleView.getLayoutParams();
        if (lp.height != currentSecondaryTitleHeight) {
            lp.height = currentSecondaryTitleHeight;
            recreate = true;
        }
        if (lp.width != currentSecondaryTitleWidth) {
            lp.width = currentSecondaryTitleWidth;
            recreate = true;
        }
        if (recreate) {
            secondaryTitleView.setLayoutParams(lp);
        }

        // x轴偏移
        boolean bIsRTL;
        if (ViewCompat.getLayoutDirection(secondaryTitleView) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            bIsRTL = true;
        } else {
            bIsRTL = false;
        }
        float translationX;
        // Offset grows linearly with the scroll scale and is negated for left-to-right layouts, so
        // the shift mirrors under RTL.
        translationX = appBarScrollScale * mTitleTotalTranslationRangeX;
        if (!bIsRTL) {
            translationX = -translationX;
        }
        secondaryTitleView.setTranslationX(translationX);

        // Y轴偏移
        float translationY;
        // appBarLayoutTop runs from minus the scroll range up to 0, so this is 0 when collapsed
        // and the full range when expanded.
        float currentScrollY = (mAppBarTotalScrollRange + appBarLayoutTop);
        if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
            translationY = mMinSecondaryTitleTranslationY;
        } else {
            // Centres the title between toolbar and primary title, e.g. toolbar 150, remaining
            // scroll 100, status bar 60, primary 60, max secondary 40 gives (150 + 100 - 60 + 20)
            // / 2 = 105, then it is raised to the minimum if lower.
            float y = (mToolbarHeight + currentScrollY - mStatusBarHeight
                            + (primaryTitleHeight - mMaxSecondaryTitleHeight)) / 2;
            translationY = y > mMinSecondaryTitleTranslationY ? y : mMinSecondaryTitleTranslationY;
        }
        // When the bar sits at top 0 but its bottom extends past the usual maximum, the title
        // moves down by a fifth of the overshoot, e.g. 50 px past adds 10 px.
        if (appBarLayoutTop == 0 && appBarLayoutBottom > mMaxAppBarLayoutBottom) {
            secondaryTitleView.setTranslationY(translationY + (appBarLayoutBottom - mMaxAppBarLayoutBottom) * 0.2f);
        } else {
            secondaryTitleView.setTranslationY(translationY);
        }

        // 透明
        if (mIsSearchPage || !mShowSecondaryTitleCollapsed) {
            float currentAlpha = appBarScrollScale;
            if (currentAlpha < TITLE_VISIBILITY_THRESHOLD) {
                secondaryTitleView.setVisibility(View.INVISIBLE);
            } else {
                // Maps scale 0.5..1 onto alpha 0..1.
                currentAlpha = (currentAlpha - TITLE_VISIBILITY_THRESHOLD) * 2;
                secondaryTitleView.setAlpha(currentAlpha);
                secondaryTitleView.setVisibility(View.VISIBLE);
            }
        } else {
            secondaryTitleView.setVisibility(View.VISIBLE);
        }
        // Schedules a redraw on the next animation frame so the new translation and alpha show up.
        ViewCompat.postInvalidateOnAnimation(secondaryTitleView);
        return true;
    }

}
