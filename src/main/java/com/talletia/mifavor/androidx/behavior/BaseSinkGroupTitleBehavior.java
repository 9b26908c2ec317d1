/*
 * Sizes and places a page title as an AppBarLayout scrolls, and leaves the actual view changes to
 * subclasses. The constructor stores both title texts and measures everything once from resources:
 * status bar, toolbar and app bar heights, title font sizes and heights, the horizontal range and
 * the collapsed Y offsets. It then asks the subclass for the vertical range. On each dependency
 * change, onDependentViewChanged turns the app bar's top into an expansion fraction and
 * interpolates the primary font size and height. It passes these values to
 * onCustomDependentViewChanged. The app bar's scroll range is read on the first change and cached.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

/**
 * @brief This class is used to change the font size/position/color of title when scrolling AppBarLayout.
 * It is dependent on AppBarLayout.
 */
public abstract class BaseSinkGroupTitleBehavior extends BaseSinkTitleBehavior {

    private static final String TAG = "BSGroupTitleBehavior";
    protected static final boolean DEBUG = true;

    /**
     * -1 means the scroll range has not been read yet; the first onDependentViewChanged call fills
     * it and it is not read again.
     */
    protected int mAppBarTotalScrollRange = -1;
    protected int mToolbarHeight = 0;
    protected int mStatusBarHeight = 0;
    protected int mAppBarHeight = 0;

    /**
     * Min is the collapsed title font and max the expanded one, both in pixels from dimension
     * resources.
     */
    protected int mMinPrimaryTitleFontSize = 0;
    protected int mMaxPrimaryTitleFontSize = 0;
    protected int mMinPrimaryTitleHeight = 0;
    /**
     * One line's height at the max font, or twice that plus 6 when the title at max font is wider
     * than mPrimaryTitleWidth.
     */
    protected int mMaxPrimaryTitleHeight = 0;
    protected String mPrimaryTitleText;
    protected int mPrimaryTitleWidth = 0;

    protected String mSecondaryTitleText;
    protected int mSecondaryTitleWidth = 0;
    protected int mSecondaryTitleHeight = 0;
    protected int mMaxSecondaryTitleHeight = 0;

    /**
     * Filled from getTitleTotalTranslationRangeY(); a value of 1 or less makes
     * onDependentViewChanged do nothing and return false.
     */
    protected float mTitleTotalTranslationRangeY = 0.0f;

    /**
     * Collapsed minus expanded horizontal padding, for example 48 - 24 = 24 px.
     */
    protected float mTitleTotalTranslationRangeX = 0.0f;

    protected float mMinPrimaryTitleTranslationY = 0.0f;
    protected float mMinSecondaryTitleTranslationY = 0.0f;

    /**
     * Stays -1 until the first onDependentViewChanged sets it to scroll range plus toolbar height,
     * for example 300 + 168 = 468; a value already set to zero or more is kept.
     */
    protected int mMaxAppBarLayoutBottom = -1;

    protected int mPrimaryTitleTextColor;
    protected int mPrimaryTitleSinkTextColor;

    /**
     * The context supplies resources only; the flags choose the collapsed padding and the
     * collapsed Y offsets in getCommonParameters.
     */
    public BaseSinkGroupTitleBehavior(@NonNull Context context, boolean showHomeAsUpIndicator,
            boolean showSecondaryTitleCollapsed, boolean isSearchPage, @NonNull String primaryTitle,
            @NonNull String secondaryTitle) {
        super(0);
        // The titles must be set before getCommonParameters, which measures their widths to decide
        // whether they wrap.
        mPrimaryTitleText = primaryTitle;
        mSecondaryTitleText = secondaryTitle;
        // getCommonParameters calls the abstract getTitleTotalTranslationRangeY, so the subclass
        // override runs here, before the subclass's own field initialisers and constructor body.
        getCommonParameters(context, showHomeAsUpIndicator, showSecondaryTitleCollapsed, isSearchPage);
    }

    /**
     * @internal
     * @return the total range of scrolling Y
     *
     * @brief Get the total range of scrolling Y. Override this method when the title's
     * total range needs to be changed.
     */
    protected abstract float getTitleTotalTranslationRangeY();

    /**
     * @internal
     * @return if this method changes view, return true, otherwise return false.
     *
     * @brief This method will be called in onDependentViewChanged() when the child of AppBarLayouts scrolls.
     * Override this method to implement your logic.
     */
    protected abstract boolean onCustomDependentViewChanged(@NonNull CoordinatorLayout parent,
            @NonNull View child, @NonNull View dependency, float percentage, int appBarLayoutTop,
            int appBarLayoutBottom, float primaryTitleFontSize, int primaryTitleHeight);

    /**
     * The method calculates the common parameters required by the class or sub-classes first.
     */
    private void getCommonParameters(Context context, boolean showHomeAsUpIndicator,
            boolean showSecondaryTitleCollapsed, boolean isSearchPage) {
        // Each check below returns early on bad values and leaves the remaining fields at their
        // defaults; mTitleTotalTranslationRangeY then stays 0, so onDependentViewChanged returns
        // false on every call.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            Log.w(TAG, "getCommonParameters, status_bar_height not found !!!");
            return;
        }

        mStatusBarHeight = resources.getDimensionPixelSize(resourceId);

        mToolbarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        mAppBarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);
        // The expanded app bar must be taller than toolbar plus status bar; for example, 168 + 72
        // = 240 requires at least 241.
        if(mAppBarHeight <= mToolbarHeight + mStatusBarHeight){
            Log.w(TAG, "getCommonParameters, Invalid Height of App Bar !!!");
            return;
        }

        mMinPrimaryTitleFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        mMaxPrimaryTitleFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        int secondaryTitleFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
        // Stops unless both primary sizes and the secondary size are positive and max is not below
        // min, so the title never shrinks as the bar expands.
        if (mMinPrimaryTitleFontSize <= 0 || mMaxPrimaryTitleFontSize <= 0 ||
                mMaxPrimaryTitleFontSize < mMinPrimaryTitleFontSize || secondaryTitleFontSize <= 0) {
            Log.w(TAG, "getCommonParameters, Invalid font size of title !!!");
            return;
        }

        // Calculate height and width of title.
        mMinPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMinPrimaryTitleFontSize);
        mMaxPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMaxPrimaryTitleFontSize);
        mPrimaryTitleWidth = SinkUtils.calculateTitleViewWidth(context);
        mSecondaryTitleWidth = mPrimaryTitleWidth;
        int desiredPrimaryTitleWidth = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, mMaxPrimaryTitleFontSize);
        // When the text is wider than the space for it, the taller form is used: twice the single
        // height plus 6, so 40 becomes 86.
        if(desiredPrimaryTitleWidth > mPrimaryTitleWidth) {
            mMaxPrimaryTitleHeight = mMaxPrimaryTitleHeight * 2 + 6;
        }
        mSecondaryTitleHeight = SinkUtils.calculateTextHeight(secondaryTitleFontSize);
        mMaxSecondaryTitleHeight = mSecondaryTitleHeight;
        int desiredSecondaryTitleWidth = SinkUtils.calculateDesiredTextWidth(mSecondaryTitleText, secondaryTitleFontSize);
        if(desiredSecondaryTitleWidth > mSecondaryTitleWidth) {
            mMaxSecondaryTitleHeight = mMaxSecondaryTitleHeight * 2 + 6;
        }

        // The search page is checked first, so it uses the large padding even when the up
        // indicator is shown; only the up indicator without search uses the icon-text padding.
        int collapsedPaddingX = 0;
        if(isSearchPage) {
            collapsedPaddingX = resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }else if(showHomeAsUpIndicator) {
            collapsedPaddingX = resources.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        }else{
            collapsedPaddingX = resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }

        int expandedPaddingX = resources.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);
        mTitleTotalTranslationRangeX = (collapsedPaddingX - expandedPaddingX);

        if(isSearchPage) {
            // Centres the collapsed primary title in the toolbar, for example (168 - 60) / 2 = 54.
            mMinPrimaryTitleTranslationY = (mToolbarHeight - mMinPrimaryTitleHeight) / 2.0f;
        }else if (showSecondaryTitleCollapsed) {
            // Centres primary and secondary together, for example (168 - (60 + 40)) / 2 = 34.
            mMinPrimaryTitleTranslationY = (mToolbarHeight - (mMinPrimaryTitleHeight + mSecondaryTitleHeight)) / 2.0f;
        } else {
            mMinPrimaryTitleTranslationY = (mToolbarHeight - mMinPrimaryTitleHeight) / 2.0f;
        }

        // Equals the pair-centred primary offset plus the primary height, for example (168 + 60 -
        // 40) / 2 = 94 = 34 + 60, so the secondary title sits right below the primary.
        mMinSecondaryTitleTranslationY = (mToolbarHeight + mMinPrimaryTitleHeight - mSecondaryTitleHeight) / 2.0f;

        // Runs after the other geometry, so an override can use every value computed above.
        mTitleTotalTranslationRangeY = getTitleTotalTranslationRangeY();

        mPrimaryTitleTextColor = resources.getColor(R.color.mfv_common_acb_txt);
        mPrimaryTitleSinkTextColor = resources.getColor(R.color.mfv_common_acb_sink_txt);

        if (DEBUG) {
            Log.d(TAG, "getCommonParameters, context=" + context
                    + ", mToolbarHeight=" + mToolbarHeight
                    + ", mAppBarHeight=" + mAppBarHeight
                    + ", mStatusBarHeight=" + mStatusBarHeight
                    + ", mMinPrimaryTitleFontSize=" + mMinPrimaryTitleFontSize
                    + ", mMaxPrimaryTitleFontSize=" + mMaxPrimaryTitleFontSize
                    + ", mMinPrimaryTitleHeight=" + mMinPrimaryTitleHeight
                    + ", mMaxPrimaryTitleHeight=" + mMaxPrimaryTitleHeight
                    + ", mPrimaryTitleWidth=" + mPrimaryTitleWidth
                    + ", desiredPrimaryTitleWidth=" + desiredPrimaryTitleWidth
                    + ", secondaryTitleFontSize=" + secondaryTitleFontSize
                    + ", mSecondaryTitleWidth=" + mSecondaryTitleWidth
                    + ", desiredSecondaryTitleWidth=" + desiredSecondaryTitleWidth
                    + ", mSecondaryTitleHeight=" + mSecondaryTitleHeight
                    + ", mMaxSecondaryTitleHeight=" + mMaxSecondaryTitleHeight
                    + ", collapsedPaddingX=" + collapsedPaddingX
                    + ", expandedPaddingX=" + expandedPaddingX
                    + ", mMinPrimaryTitleTranslationY=" + mMinPrimaryTitleTranslationY
                    + ", mMinSecondaryTitleTranslationY=" + mMinSecondaryTitleTranslationY
                    + ", mTitleTotalTranslationRangeY=" + mTitleTotalTranslationRangeY
                    + ", mPrimaryTitleTextColor=0x" + Integer.toHexString(mPrimaryTitleTextColor)
                    + ", mPrimaryTitleSinkTextColor=0x" + Integer.toHexString(mPrimaryTitleSinkTextColor));
        }
    }

    /**
     * @brief  Implementation of {@link androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior#onDependentViewChanged}.
     *
     * Override this method to customize how the view changes when the dependent view changes.
     *
     * @param parent The CoordinatorLayout parent of the view this Behavior is associated with.
     * @param child The child view of CoordinatorLayout this Behavior is associated with.
     * @param dependency The dependent view that changed.
     *
     * @return true if the Behavior changed the child view's size or position, false otherwise
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        // Catches the early returns in getCommonParameters and a subclass range too small to
        // animate.
        if (mTitleTotalTranslationRangeY <= 1) {
            Log.w(TAG, "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        // The dependency must be an AppBarLayout, otherwise the cast throws.
        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        // Read only once; later calls use the cached range even if the app bar's range changes.
        if (mAppBarTotalScrollRange < 0) {
            mAppBarTotalScrollRange = appBarLayout.getTotalScrollRange();
            if(mMaxAppBarLayoutBottom < 0) {
                mMaxAppBarLayoutBottom = mAppBarTotalScrollRange + mToolbarHeight;
            }
        }

        boolean bChanged = false;
        // A range of 0 means nothing in the app bar scrolls, and the else branch treats the title
        // as fixed and collapsed.
        boolean bCanScroll = (mAppBarTotalScrollRange > 0);
        if (bCanScroll) {
            // With range 300, top -150 gives (300 - 150) / 300 = 0.5; top 0 gives 1.0, fully
            // expanded, and top -300 gives 0, collapsed.
            int appbarLayoutTop = appBarLayout.getTop();
            // The AppBarLayout's top is less than or equal to 0 while scrolling,
            // so "percentage" is less than or equal to 1.0f.
            float percentage = (float) (mAppBarTotalScrollRange + appbarLayoutTop) / (float) mAppBarTotalScrollRange;
            int appBarLayoutBottom = appBarLayout.getBottom();

            // Linear interpolation: with min 16 and max 30 px, a fraction of 0.5 gives 16 + 14 *
            // 0.5 = 23 px.
            float currentPrimaryTitleFontSize = mMinPrimaryTitleFontSize +
                    (mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * percentage;
            // Recomputed at the current size and, as in getCommonParameters, doubled plus 6 when
            // the title would not fit on one line.
            int primaryTitleHeight = SinkUtils.calculateTextHeight(currentPrimaryTitleFontSize);
            int desiredPrimaryTitleWidth = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, currentPrimaryTitleFontSize);
            if (desiredPrimaryTitleWidth > mPrimaryTitleWidth) {
                primaryTitleHeight = (primaryTitleHeight * 2 + 6);
            }
            bChanged = onCustomDependentViewChanged(parent, child, dependency, percentage, appbarLayoutTop,
                    appBarLayoutBottom, currentPrimaryTitleFontSize, primaryTitleHeight);
        } else {
            Log.w(TAG, "onDependentViewChanged, all children of the app bar can not scroll !!!");
            // Reports the collapsed state: fraction 0, top and bottom 0, and the minimum font size
            // and height.
            bChanged = onCustomDependentViewChanged(parent, child, dependency, 0.0f, 0, 0,
                    mMinPrimaryTitleFontSize, mMinPrimaryTitleHeight);
        }
        // True only when the subclass hook reports a change.
        return bChanged;
    }
}
