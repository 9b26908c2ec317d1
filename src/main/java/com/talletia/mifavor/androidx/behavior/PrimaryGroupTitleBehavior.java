/*
 * Animates the primary title of a two-title app bar header as the AppBarLayout scrolls. Shared
 * sizes, ranges and colours are inherited fields. onCustomDependentViewChanged receives the scroll
 * scale, the app bar's top and bottom, and the primary title height, then applies line mode,
 * style, font size, layout, translation and visibility to the primary TextView.
 * getTitleTotalTranslationRangeY is overridden so that the secondary title's height is reserved in
 * the expanded space.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.talletia.extres.R;

public class PrimaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {
    /**
     * Whether the title stays visible after scrolling to the minimum height.
     */
    private boolean mShowPrimaryTitleCollapsed;

    private boolean mIsSearchPage = false;

    public PrimaryGroupTitleBehavior(Context context, boolean showHomeAsUpIndicator,
                                     boolean showPrimaryTitleCollapsed, boolean showSecondaryTitleCollapsed,
                                     boolean isSearchPage, @NonNull String primaryTitleText,
                                     @NonNull String secondaryTitleText) {
        // The parent gets the secondary title's collapse flag; the primary title's flag is kept
        // here.
        super(context, showHomeAsUpIndicator, showSecondaryTitleCollapsed, isSearchPage, primaryTitleText, secondaryTitleText);

        this.mShowPrimaryTitleCollapsed = showPrimaryTitleCollapsed;
        this.mIsSearchPage = isSearchPage;
    }

    @Override
    protected float getTitleTotalTranslationRangeY() {
        // Both titles stack in the expanded area below the status bar, so the secondary title's
        // maximum height is subtracted before centring.
        float maxPrimaryTitleTranslationY = ((float)mAppBarHeight - mStatusBarHeight - mMaxPrimaryTitleHeight - mMaxSecondaryTitleHeight) / 2;
        return maxPrimaryTitleTranslationY - mMinPrimaryTitleTranslationY;
    }

    @Override
    protected boolean onCustomDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency, float appBarScrollScale,
                                                   int appBarLayoutTop, int appBarLayoutBottom, float currentPrimaryTitleFontSize, int primaryTitleHeight) {
        TextView primaryTitleView = (TextView) child;

        int currentMaxTitleWidth = mPrimaryTitleWidth;
        // Fully collapsed: one ellipsized line, narrowed by the decrement and floored at 0.
        // Otherwise up to MAX_LINE_NUM lines, reset only once on Q and later because isSingleLine
        // needs Q.
        if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
            primaryTitleView.setSingleLine();
            primaryTitleView.setEllipsize(TextUtils.TruncateAt.END);

            currentMaxTitleWidth = Math.max(mPrimaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q or higher Version limits
            if (primaryTitleView.isSingleLine()) {
                primaryTitleView.setSingleLine(false);
                primaryTitleView.setMaxLines(MAX_LINE_NUM);
                primaryTitleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            primaryTitleView.setSingleLine(false);
            primaryTitleView.setMaxLines(MAX_LINE_NUM);
            primaryTitleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                primaryTitleView.setTextAppearance(R.style.mfvc_appbar_primary_font);
            } else {
                primaryTitleView.setTextColor(mPrimaryTitleTextColor);
            }
        } else if (appBarLayoutTop == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                primaryTitleView.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
            } else {
                primaryTitleView.setTextColor(mPrimaryTitleSinkTextColor);
            }
        }

        // Linear between the minimum and maximum font sizes by the scroll scale, so scale 1 gives
        // the largest size.
        float fontSize = (mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * appBarScrollScale + mMinPrimaryTitleFontSize;
        primaryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) primaryTitleView.getLayoutParams();
        boolean bHeightChanged = false;
        // primaryTitleHeight comes from the caller; params are reassigned only when the height or
        // width changed.
        if (lp.height != primaryTitleHeight) {
            lp.height = primaryTitleHeight;
            bHeightChanged = true;
        }

        boolean bWidthChanged = false;
        if (lp.width != currentMaxTitleWidth) {
            lp.width = currentMaxTitleWidth;
            bWidthChanged = true;
        }
        if (bHeightChanged || bWidthChanged) {
            primaryTitleView.setLayoutParams(lp);
        }

        boolean bIsRTL = ViewCompat.getLayoutDirection(primaryTitleView) == ViewCompat.LAYOUT_DIRECTION_RTL;
        float translationX = mTitleTotalTranslationRangeX * appBarScrollScale;
        if (!bIsRTL) {
            translationX = -translationX;
        }
        primaryTitleView.setTranslationX(translationX);

        float translationY;
        // Unlike the single-title behavior, Y follows the visible bar height. With range 300 and
        // top -100, currentScrollY is 200; with a toolbar of 168, a status bar of 72, a secondary
        // title of 40 and a primary title of 80, the offset is (200+168-72-120)/2 = 88, raised to
        // the minimum offset if lower.
        float currentScrollY = mAppBarTotalScrollRange + appBarLayoutTop;
        if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
            translationY = mMinPrimaryTitleTranslationY;
        } else {
            float currentPrimaryTitleTranslationY = (currentScrollY + mToolbarHeight - mStatusBarHeight - (mMaxSecondaryTitleHeight + primaryTitleHeight)) / 2;
            translationY = currentPrimaryTitleTranslationY > mMinPrimaryTitleTranslationY ? currentPrimaryTitleTranslationY : mMinPrimaryTitleTranslationY;
        }

        //band refresh shake
        if ((appBarLayoutTop == 0) && (appBarLayoutBottom > mMaxAppBarLayoutBottom)) {
            // Stretch past the expanded bottom: the title moves by TITLE_SPRING_FACTOR of the
            // excess.
            int deltaY = appBarLayoutBottom - mMaxAppBarLayoutBottom;
            primaryTitleView.setTranslationY(translationY + (float)deltaY * TITLE_SPRING_FACTOR);
        } else {
            primaryTitleView.setTranslationY(translationY);
        }

        // Search pages fade the title by scale, with values below SEARCH_TITLE_ALPHA_THRESHOLD cut
        // to 0. Otherwise it is hidden only when fully collapsed and the flag is off.
        if (mIsSearchPage) {
            float titleAlpha = appBarScrollScale;
            if (titleAlpha < SEARCH_TITLE_ALPHA_THRESHOLD) {
                titleAlpha = 0;
            }

            primaryTitleView.setAlpha(titleAlpha);
        } else if (!mShowPrimaryTitleCollapsed) {
            if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
                primaryTitleView.setVisibility(View.INVISIBLE);
            } else {
                primaryTitleView.setVisibility(View.VISIBLE);
            }
        }

        ViewCompat.postInvalidateOnAnimation(primaryTitleView);
        return true;
    }
}
