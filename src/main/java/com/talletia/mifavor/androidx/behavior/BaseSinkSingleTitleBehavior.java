/*
 * Animates a single page title TextView in a CoordinatorLayout as an AppBarLayout sinks between
 * its expanded and collapsed heights. The constructor reads sizes, fonts and colours once through
 * getCommonParameters and turns them into font, X and Y ranges stored in fields. On every app bar
 * change, onDependentViewChanged maps the bar's top to a 0..1 scroll scale and uses those ranges
 * to set the title's size, layout width and height, translation, line mode, style and visibility.
 * Because both methods share these cached fields, getCommonParameters must run before the first
 * dependency change.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {
    private static final String TAG = "BSSingleTitleBehavior";
    private static final boolean DEBUG = true;

    private String mPrimaryTitleText;
    /**
     * Whether the title stays visible after scrolling to the minimum height.
     */
    private boolean mShowPrimaryTitleCollapsed;

    /**
     * Total scroll range of the app bar; -1 means not yet read, and it is read once, on the first
     * dependency change.
     */
    private int mAppBarTotalScrollRange = -1;

    private int mToolbarHeight = 0;
    private int mStatusBarHeight = 0;
    private int mAppBarHeight = 0;
    private int mMinPrimaryTitleFontSize = 0;
    private int mMaxPrimaryTitleFontSize = 0;
    private int mMinPrimaryTitleHeight = 0;
    private int mMaxPrimaryTitleHeight = 0;
    private int mPrimaryTitleTextColor;
    private int mPrimaryTitleSinkTextColor;

    /**
     * Both ranges stay 0 if getCommonParameters returns early, and a zero Y range makes
     * onDependentViewChanged reject every change.
     */
    private float mTitleTotalTranslationRangeY = 0;
    private float mTitleTotalTranslationRangeX = 0;
    private float mMinPrimaryTitleTranslationY = 0;
    private int mPrimaryTitleWidth = 0;
    /**
     * App bar bottom when exactly fully expanded (scroll range plus toolbar height); a larger
     * bottom while the top is 0 means the bar is stretched past it.
     */
    private int mMaxAppBarLayoutBottom = -1;

    private boolean mIsSearchPage = false;

    public BaseSinkSingleTitleBehavior(@NonNull Context context, boolean showHomeAsUpIndicator, boolean showPrimaryTitleCollapsed, boolean isSearchPage, @NonNull String titleText) {
        // Passing 0 keeps the collapsed title at full width until setCollapsedTitleWidthDecrement
        // is called.
        super(0);

        this.mPrimaryTitleText = titleText;
        this.mShowPrimaryTitleCollapsed = showPrimaryTitleCollapsed;
        this.mIsSearchPage = isSearchPage;
        // Runs last because it reads mPrimaryTitleText and mIsSearchPage.
        getCommonParameters(context, showHomeAsUpIndicator);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A Y range not above COMPARE_THRESHOLD means setup failed or the title has no room to
        // move, so the view is left untouched and false reports no change.
        if (mTitleTotalTranslationRangeY <= COMPARE_THRESHOLD) {
            Log.w(TAG, "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        if (mAppBarTotalScrollRange < 0) {
            mAppBarTotalScrollRange = appBarLayout.getTotalScrollRange();

            if (mMaxAppBarLayoutBottom < 0) {
                mMaxAppBarLayoutBottom = mAppBarTotalScrollRange + mToolbarHeight;
            }
        }

        // With a zero range the scale stays 0, so the title is drawn in its collapsed form.
        boolean bCanScroll = mAppBarTotalScrollRange > 0;
        if (!bCanScroll) {
            Log.w(TAG, "onDependentViewChanged, all children of the app bar can not scroll !!!");
        }

        int appBarLayoutTop = appBarLayout.getTop();
        float appBarScrollScale = 0;
        if (bCanScroll) {
            // The top runs from -range (collapsed) to 0 (expanded): for range 300, top -150 gives
            // (300-150)/300 = 0.5, top 0 gives 1 and top -300 gives 0.
            appBarScrollScale = (float) (mAppBarTotalScrollRange + appBarLayoutTop) / (float) mAppBarTotalScrollRange;
        }

        TextView titleTextView = (TextView) child;
        int currentMaxTitleWidth = mPrimaryTitleWidth;

        // Fully collapsed: one ellipsized line, with the width reduced by the decrement and
        // floored at 0.
        if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            currentMaxTitleWidth = Math.max(mPrimaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
        } else if (Math.abs(appBarLayoutTop) < mAppBarTotalScrollRange) {
            // Q or higher Version limits
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // TextView.isSingleLine exists only from Q, so Q and later reset the line mode
                // just once, while earlier releases reset it on every call.
                if (titleTextView.isSingleLine()) {
                    titleTextView.setSingleLine(false);
                    titleTextView.setMaxLines(MAX_LINE_NUM);
                    titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                titleTextView.setSingleLine(false);
                titleTextView.setMaxLines(MAX_LINE_NUM);
                titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // The style changes only at the two ends; in between, the view keeps whichever style was
        // applied last. Before M only the colour changes, because setTextAppearance(int) needs API
        // 23.
        if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleTextView.setTextAppearance(R.style.mfvc_appbar_primary_font);
            } else {
                titleTextView.setTextColor(mPrimaryTitleTextColor);
            }
        } else if (appBarLayoutTop == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleTextView.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
            } else {
                titleTextView.setTextColor(mPrimaryTitleSinkTextColor);
            }
        }

        // Linear between the font sizes: with min 48, max 96 and scale 0.5 the size is 72 px.
        float fontSize = (mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * appBarScrollScale + mMinPrimaryTitleFontSize;
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        int primaryTitleHeight = SinkUtils.calculateTextHeight(fontSize);
        int desiredWidth = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, fontSize);
        // Text wider than the title box at the current size wraps onto two lines, so the height is
        // doubled and PADDING_MAGIC is added.
        if (desiredWidth > mPrimaryTitleWidth) {
            primaryTitleHeight = primaryTitleHeight * 2 + PADDING_MAGIC;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) titleTextView.getLayoutParams();
        boolean bHeightChanged = false;
        // Layout params are reassigned only when a dimension really changed, because
        // setLayoutParams requests a new layout pass.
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
            titleTextView.setLayoutParams(lp);
        }

        boolean bIsRTL = ViewCompat.getLayoutDirection(titleTextView) == ViewCompat.LAYOUT_DIRECTION_RTL;
        // At scale 0 the offset is 0; fully expanded, the title shifts by the whole padding
        // difference. The sign is flipped for LTR, so the two layout directions move it in
        // mirrored directions.
        float translationX = mTitleTotalTranslationRangeX * appBarScrollScale;
        if (!bIsRTL) {
            translationX = -translationX;
        }
        titleTextView.setTranslationX(translationX);

        // Runs from the minimum offset at scale 0 to the minimum plus the full Y range at scale 1.
        float translationY = mTitleTotalTranslationRangeY * appBarScrollScale + mMinPrimaryTitleTranslationY;
        int appBarLayoutBottom = appBarLayout.getBottom();
        // While the bar is stretched past its expanded bottom, the title follows only
        // TITLE_SPRING_FACTOR of the excess: 50 px extra moves it by 10 px.
        if ((appBarLayoutTop == 0) && (appBarLayoutBottom > mMaxAppBarLayoutBottom)) {
            //band refresh shaking
            int deltaY = appBarLayoutBottom - mMaxAppBarLayoutBottom;
            titleTextView.setTranslationY(translationY + (float) deltaY * TITLE_SPRING_FACTOR);
        } else {
            titleTextView.setTranslationY(translationY);
        }

        // Search pages fade the title along with the scale and clip it to 0 below
        // SEARCH_TITLE_ALPHA_THRESHOLD. Other pages either always show it or hide it only when
        // fully collapsed.
        if (mIsSearchPage) {
            float titleAlpha = appBarScrollScale;
            if (titleAlpha < SEARCH_TITLE_ALPHA_THRESHOLD) {
                titleAlpha = 0;
            }
            titleTextView.setAlpha(titleAlpha);
        } else if (!mShowPrimaryTitleCollapsed) {
            if (Math.abs(appBarLayoutTop) == mAppBarTotalScrollRange) {
                titleTextView.setVisibility(View.INVISIBLE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
            }
        }

        ViewCompat.postInvalidateOnAnimation(titleTextView);
        return true;
    }

    /**
     * Fills the size, offset and colour fields from resources. Each failed check returns early and
     * leaves the later fields at their defaults, including the zero Y range that disables
     * onDependentViewChanged.
     */
    private void getCommonParameters(Context context, boolean showHomeAsUpIndicator) {
        Resources res = context.getResources();
        // The platform's status bar height is looked up by name in the android package, because it
        // has no public resource constant.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resId <= 0) {
            Log.w(TAG, "getCommonParameters, status_bar_height not found !!!");
            return;
        }

        mStatusBarHeight = res.getDimensionPixelSize(resId);
        mToolbarHeight = res.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        mAppBarHeight = res.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);
        // The expanded bar must be taller than the toolbar plus the status bar, or the title would
        // have no room to sink.
        if (mAppBarHeight <= (mToolbarHeight + mStatusBarHeight)) {
            Log.w(TAG, "getCommonParameters, Invalid Height of App Bar !!!");
            return;
        }

        mMinPrimaryTitleFontSize = res.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        mMaxPrimaryTitleFontSize = res.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        if (mMinPrimaryTitleFontSize <= 0 || mMaxPrimaryTitleFontSize <= 0 ||
                mMaxPrimaryTitleFontSize < mMinPrimaryTitleFontSize) {
            Log.w(TAG, "getCommonParameters, Invalid font size of title !!!");
            return;
        }


        mMinPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMinPrimaryTitleFontSize);
        mMaxPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMaxPrimaryTitleFontSize);

        int desiredWidth = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, mMaxPrimaryTitleFontSize);
        // Same wrap rule as in onDependentViewChanged, applied at the largest font, so the maximum
        // height counts two lines when the text will wrap.
        mPrimaryTitleWidth = SinkUtils.calculateTitleViewWidth(context);
        if (desiredWidth > mPrimaryTitleWidth) {
            mMaxPrimaryTitleHeight = mMaxPrimaryTitleHeight * 2 + PADDING_MAGIC;
        }

        int collapsedPaddingX;
        if (mIsSearchPage) {
            collapsedPaddingX = res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);//on Search page, ignore showHomeAsUpIndicator
        } else if (showHomeAsUpIndicator) {
            collapsedPaddingX = res.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        } else {
            collapsedPaddingX = res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }

        int expandedPaddingX = res.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);
        // Positive when the collapsed padding is the larger one; it is later multiplied by the
        // scroll scale.
        mTitleTotalTranslationRangeX = collapsedPaddingX - expandedPaddingX;

        // Collapsed, the title is centred in the toolbar: a toolbar of 168 and a title of 60 give
        // (168-60)/2 = 54. Expanded, it is centred in the bar area below the status bar.
        mMinPrimaryTitleTranslationY = ((float)mToolbarHeight - mMinPrimaryTitleHeight) / 2;//minimum offset on Y axis
        float maxPrimaryTitleTranslationY = ((float)mAppBarHeight - mStatusBarHeight - mMaxPrimaryTitleHeight) / 2;//maximum offset on Y axis
        mTitleTotalTranslationRangeY = maxPrimaryTitleTranslationY - mMinPrimaryTitleTranslationY;//total offset range on Y axis

        // These colours are used only before M, where the full text appearance cannot be applied.
        mPrimaryTitleTextColor = res.getColor(R.color.mfv_common_acb_txt);
        mPrimaryTitleSinkTextColor = res.getColor(R.color.mfv_common_acb_sink_txt);

        if (DEBUG) Log.d(TAG, "getCommonParameters, context=" + context + ", mToolbarHeight=" + mToolbarHeight + ", mAppBarHeight=" + mAppBarHeight +
                ", mStatusBarHeight=" + mStatusBarHeight + ", mMinPrimaryTitleFontSize=" + mMinPrimaryTitleFontSize + ", mMaxPrimaryTitleFontSize=" + mMaxPrimaryTitleFontSize +
                ", mMinPrimaryTitleHeight=" + mMinPrimaryTitleHeight + ", mMaxPrimaryTitleHeight=" + mMaxPrimaryTitleHeight + ", collapsedPaddingX=" + collapsedPaddingX + ", expandedPaddingX=" + expandedPaddingX +
                ", mMinPrimaryTitleTranslationY=" + mMinPrimaryTitleTranslationY + ", mTitleTotalTranslationRangeY=" + mTitleTotalTranslationRangeY + ", mPrimaryTitleTextColor=0x" + Integer.toHexString(mPrimaryTitleTextColor) + ", mPrimaryTitleSinkTextColor=0x" + Integer.toHexString(mPrimaryTitleSinkTextColor) + ", mPrimaryTitleWidth=" + mPrimaryTitleWidth + ", desiredWidth=" + desiredWidth);
    }
}
