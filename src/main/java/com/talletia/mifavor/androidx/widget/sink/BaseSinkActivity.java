/*
 * Hosts a page with a collapsing app bar and lets subclasses add a primary title and an optional
 * secondary title as TextViews placed directly in the root CoordinatorLayout. Each title's
 * CoordinatorLayout behavior positions it from the app bar's state. Title setup runs from the
 * public initTitleView and initSearchTitleView overloads into initTitleViewInternal, which creates
 * the views once and afterwards only changes text. updateTitleView and updateSearchTitleView
 * instead detach the views and attach them again with freshly built behaviors. After either path,
 * the width of the toolbar's action menu plus the toolbar's end padding is passed to each title
 * behavior as a collapsed-width decrement, deferred with posts and layout listeners until the
 * views have been measured. The app bar's dragging and nested scrolling can be switched off and on
 * at runtime, and its expand state is classified from its top and bottom edges.
 */
package com.talletia.mifavor.androidx.widget.sink;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.androidx.behavior.BaseSinkSingleTitleBehavior;
import com.talletia.mifavor.androidx.behavior.BaseSinkTitleBehavior;
import com.talletia.mifavor.androidx.behavior.PrimaryGroupTitleBehavior;
import com.talletia.mifavor.androidx.behavior.SecondaryGroupTitleBehavior;
import com.talletia.mifavor.utils.SinkUtils;
import com.talletia.mifavor.widget.ActivityCommon;

/**
 * Activity for base sinking display.
 * Extend this activity is prefer.
 */

public class BaseSinkActivity extends AppCompatActivity {
    private static final String TAG = "BaseSinkActivity";
    /**
     * Compile-time constant; because it is true, every DEBUG-guarded log in this class runs.
     */
    private static final boolean DEBUG = true;

    /**
     * Looked up in initActionBar and installed as the support action bar; its first ActionMenuView
     * child and its end padding supply the width subtracted from collapsed titles.
     */
    protected Toolbar mToolbar;

    /**
     * Direct parent of both title views, so their behaviors receive dependent-view callbacks
     * alongside the app bar; indexOfChild on it is how later steps tell whether a title is
     * currently attached.
     */
    protected CoordinatorLayout mRootCoordinatorLy;

    /**
     * Given an AppBarLayoutSpringBehavior in initView; its top and bottom drive
     * getAppBarExpandState, and it is the dependency passed to every manual onDependentViewChanged
     * call here.
     */
    protected AppBarLayout mAppBarLy;

    /**
     * Only disableSinking uses it, to clear its scroll flags.
     */
    private CollapsingToolbarLayout mCollapsingToolbarLy;

    /**
     * Null until the first init or update title call with non-empty primary text; once created it
     * is reused and never set back to null.
     */
    @Nullable
    protected TextView mPrimaryTitle;

    /**
     * Created only when a non-empty secondary text is given; once set it stays assigned even if a
     * later call passes no secondary text.
     */
    @Nullable
    protected TextView mSecondaryTitle;

    /**
     * Created at the end of onCreate and released in onDestroy, so onDestroy requires onCreate to
     * have reached that point.
     */
    private ActivityCommon mActivityCommon;

    /**
     * Last state requested through disableSinkingExt; it changes at once, even when applying the
     * change to the app bar behavior waits for a layout pass.
     */
    private boolean mDisableSinkingStatus = false;

    /**
     * Order matters: the layout must be set before the toolbar and app bar are looked up, and both
     * must exist before subclasses call any title method after super.onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate in");
        super.onCreate(savedInstanceState);
        // Calling super directly skips any setContentView override a subclass declares, so the
        // shared sink layout is always the content view.
        super.setContentView(R.layout.activity_base_sink_layout);
        initActionBar();
        initView();
        mActivityCommon = new ActivityCommon(this);
        mActivityCommon.onCreate();
        Log.d(TAG, "onCreate out");
    }

    /**
     * The action bar's own title is hidden because titles are drawn by separate TextViews in the
     * coordinator; getSupportActionBar is read right after the toolbar is installed as the action
     * bar.
     */
    private void initActionBar() {
        mToolbar = findViewById(R.id.base_sink_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (DEBUG) {
            Log.d(TAG, "initActionBar out");
        }
    }

    private void initView() {
        mRootCoordinatorLy = findViewById(R.id.base_sink_root_coordinator_layout);

        mAppBarLy = findViewById(R.id.base_sink_app_bar_layout);
        // Replaces the app bar's behavior with the spring variant; setAppBarAcceptNestedScroll
        // later only has an effect while this behavior is still the one installed.
        CoordinatorLayout.LayoutParams appBarLyLP = (CoordinatorLayout.LayoutParams) (mAppBarLy.getLayoutParams());
        appBarLyLP.setBehavior(new AppBarLayoutSpringBehavior());
        // Assigning the params again requests a new layout, so the coordinator picks up the new
        // behavior.
        mAppBarLy.setLayoutParams(appBarLyLP);
        mCollapsingToolbarLy = findViewById(R.id.base_sink_collapsing_toolbar_layout);

        if (DEBUG) {
            Log.d(TAG, "initView out");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityCommon.onDestroy();
        if (DEBUG) {
            Log.d(TAG, "onDestroy out");
        }
    }

    /**
     * Initialize the title text view with the home-as-up indicator shown and
     * both the primary/secondary title shown when collapsed.
     * @param primaryTitleResID
     */
    protected void initTitleView(@StringRes int primaryTitleResID) {
        // The null secondary text makes initTitleViewInternal take the single-title behavior path.
        initTitleView(getString(primaryTitleResID), null);
    }

    /**
     * Same as {@link #initTitleView(int)}
     * @param primaryTitle
     */
    protected void initTitleView(@NonNull String primaryTitle) {
        initTitleView(primaryTitle, null);
    }

    /**
     * if it is not necessary to specify the display strategy of the primary/secondary title,
     * call this method to initialize the primary title and secondary title.
     * The default strategy is that the home-as-up indicator is shown and
     * both the primary and secondary title are shown when collapsed.
     * @param primaryTitleResID
     * @param secondaryTitleResID
     */
    protected void initTitleView(@StringRes int primaryTitleResID, @StringRes int secondaryTitleResID) {
        // Both ids are resolved through getString; an empty secondary string is treated the same
        // as none.
        initTitleView(getString(primaryTitleResID), getString(secondaryTitleResID));
    }

    /**
     * Same as {@link #initTitleView(int, int)}, <br>
     * but takes the title texts instead of string resources.
     * @param primaryTitle
     * @param secondaryTitle
     */
    protected void initTitleView(@NonNull String primaryTitle, @Nullable String secondaryTitle) {
        // The three true flags are the default strategy: up indicator shown, primary and secondary
        // both kept when collapsed.
        initTitleView(primaryTitle, secondaryTitle, true, true, true);
    }

    /**
     * Initialize the primary/secondary title with the given display strategy.
     * If the secondary title is null or empty, only the primary title is shown.
     *
     * @param primaryTitle
     * @param secondaryTitle
     * @param showHomeAsUpIndicator
     * @param showPrimaryTitleCollapsed
     * @param showSecondaryTitleCollapsed
     */
    @MainThread
    protected void initTitleView(@NonNull String primaryTitle,
                                 @Nullable String secondaryTitle,
                                 boolean showHomeAsUpIndicator,
                                 boolean showPrimaryTitleCollapsed,
                                 boolean showSecondaryTitleCollapsed) {
        // isSearchPage is false, so the start margin depends on showHomeAsUpIndicator.
        initTitleViewInternal(primaryTitle, secondaryTitle,
                showHomeAsUpIndicator, showPrimaryTitleCollapsed, showSecondaryTitleCollapsed, false);
    }

    /**
     * For search pages that initialize the primary/secondary title, refer to {@link #initTitleView}
     * @param primaryTitle
     * @param secondaryTitle
     * @param showHomeAsUpIndicator
     * @param showPrimaryTitleCollapsed
     * @param showSecondaryTitleCollapsed
     */
    @MainThread
    protected void initSearchTitleView(@NonNull String primaryTitle,
                                       @Nullable String secondaryTitle,
                                       boolean showHomeAsUpIndicator,
                                       boolean showPrimaryTitleCollapsed,
                                       boolean showSecondaryTitleCollapsed) {
        // isSearchPage true forces the extra-large start margin whatever showHomeAsUpIndicator
        // says, and is also passed on to each title behavior.
        initTitleViewInternal(primaryTitle, secondaryTitle,
                showHomeAsUpIndicator, showPrimaryTitleCollapsed, showSecondaryTitleCollapsed, true);
    }

    /**
     * Fixes the app bar at toolbar height and collapses it.
     * To switch the sinking effect on and off at runtime, use {@link #disableSinkingExt} instead.
     */
    @MainThread
    protected void disableSinking() {
        // Zero scroll flags stop the collapsing toolbar from scrolling with the content.
        AppBarLayout.LayoutParams toolbarLyLp = (AppBarLayout.LayoutParams) mCollapsingToolbarLy.getLayoutParams();
        toolbarLyLp.setScrollFlags(0);
        mCollapsingToolbarLy.setLayoutParams(toolbarLyLp);

        CoordinatorLayout.LayoutParams appBarLyLP = (CoordinatorLayout.LayoutParams) (mAppBarLy.getLayoutParams());
        // The app bar height is written into its existing params as the toolbar height dimension.
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        appBarLyLP.height = toolbarHeight;

        // The single-argument setExpanded animates only when the app bar is already laid out.
        mAppBarLy.setExpanded(false);

        if (DEBUG) {
            Log.d(TAG, "disableSinking out");
        }
    }

    /**
     * Empty primary text aborts with nothing created or changed; a null primary throws
     * NullPointerException at isEmpty.
     */
    private void initTitleViewInternal(@NonNull String primaryTitle,
                                       @Nullable String secondaryTitle,
                                       boolean showHomeAsUpIndicator,
                                       boolean showPrimaryTitleCollapsed,
                                       boolean showSecondaryTitleCollapsed,
                                       boolean isSearchPage) {
        if (primaryTitle.isEmpty()) {
            Log.w(TAG, "initTitleViewInternal, input primary title is Empty !!!");
            return;
        }
        // Both titles get this same width from SinkUtils; the action-menu decrement is not taken
        // off here but applied later through the behaviors.
        int titleViewWidth = SinkUtils.calculateTitleViewWidth(this);
        // Worked cases: a search page, or a page without the up indicator, uses
        // mfvc_xlarge_padding; only isSearchPage false with showHomeAsUpIndicator true uses
        // mfvc_list_ic_txt_left_padding.
        int marginValue;
        if (isSearchPage) {
            marginValue = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else if (showHomeAsUpIndicator) {
            marginValue = getResources().getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        } else {
            marginValue = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }

        // First call creates and attaches the primary title. Later calls reach the else branch,
        // which only replaces text and keeps the behavior, margin and width from the first call,
        // so changed flags have no effect there; updateTitleView rebuilds the behaviors.
        if (mPrimaryTitle == null) {
            mPrimaryTitle = new TextView(this);
            mPrimaryTitle.setId(R.id.base_sink_page_primary_title);
            mPrimaryTitle.setVerticalScrollBarEnabled(false);
            mPrimaryTitle.setText(primaryTitle);
            mPrimaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            // Fixed width from SinkUtils; height wraps the text.
            final CoordinatorLayout.LayoutParams primaryTitleLP =
                    new CoordinatorLayout.LayoutParams(titleViewWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            primaryTitleLP.setMarginStart(marginValue);
            // when create mPrimaryTitle, newly initialize the behavior, then add the mPrimaryTitle to the RootCoordinatorLy
            if (secondaryTitle != null && !secondaryTitle.isEmpty() ) {
                // A non-empty secondary gives the primary the group behavior, which receives both
                // texts and all three display flags.
                primaryTitleLP.setBehavior(new PrimaryGroupTitleBehavior(this,
                        showHomeAsUpIndicator,
                        showPrimaryTitleCollapsed,
                        showSecondaryTitleCollapsed,
                        isSearchPage,
                        primaryTitle,
                        secondaryTitle));
                // The primary is added before the secondary, so it comes first in the
                // coordinator's child order.
                addToRootCoordinatorLy(mPrimaryTitle, primaryTitleLP);

                // If a secondary view already exists, only its text is replaced and its behavior
                // stays as it was.
                if (mSecondaryTitle == null) {
                    initSecondaryTitleInternal(
                            secondaryTitle,
                            showHomeAsUpIndicator,
                            showSecondaryTitleCollapsed,
                            isSearchPage,
                            marginValue,
                            primaryTitle,
                            titleViewWidth);
                } else {
                    updateSecondaryTitleInternal(secondaryTitle);
                }
            } else {
                // No secondary text: the primary gets the single-title behavior and no secondary
                // view is created.
                primaryTitleLP.setBehavior(new BaseSinkSingleTitleBehavior(this,
                        showHomeAsUpIndicator,
                        showPrimaryTitleCollapsed,
                        isSearchPage,
                        primaryTitle));
                addToRootCoordinatorLy(mPrimaryTitle, primaryTitleLP);

                if (DEBUG) {
                    Log.d(TAG, "initTitleViewInternal, secondary title not specified !!!");
                }
            }
        } else {
            // Existing primary: only its text changes; its behavior stays the one chosen when it
            // was created, possibly the single-title one even if a secondary is now added.
            mPrimaryTitle.setText(primaryTitle);
            if (secondaryTitle != null && !secondaryTitle.isEmpty() ) {
                if (mSecondaryTitle == null) {
                    initSecondaryTitleInternal(
                            secondaryTitle,
                            showHomeAsUpIndicator,
                            showSecondaryTitleCollapsed,
                            isSearchPage,
                            marginValue,
                            primaryTitle,
                            titleViewWidth);
                } else {
                    updateSecondaryTitleInternal(secondaryTitle);
                }
            } else {
                // No secondary text on a later call: an existing secondary view is left attached
                // with its old text.
                if (DEBUG) {
                    Log.d(TAG, "initTitleViewInternal, update, secondary title not specified !!!");
                }
            }
        }
        // Refreshes the collapsed-width decrement on both titles after every setup, because the
        // title views or their behaviors may be new since the last measurement.
        getMaxCollapsedTitleViewWidth();
        if (DEBUG) {
            Log.d(TAG, "initTitleViewInternal out");
        }
    }

    /**
     * Returns early if a secondary view exists, so only one is ever created; both callers check
     * for null before calling.
     */
    private void initSecondaryTitleInternal(@NonNull String secondaryTitleText,
                                            boolean showHomeAsUpIndicator,
                                            boolean showSecondaryTitleCollapsed,
                                            boolean isSearchPage,
                                            int marginValue,
                                            @NonNull String primaryTitleText,
                                            int secondaryTitleWidth) {
        if (mSecondaryTitle != null) {
            Log.w(TAG, "initSecondaryTitleInternal, mSecondaryTitle is not null !");
            return;
        }
        mSecondaryTitle = new TextView(this);
        mSecondaryTitle.setId(R.id.base_sink_page_secondary_title);
        mSecondaryTitle.setVerticalScrollBarEnabled(false);
        mSecondaryTitle.setText(secondaryTitleText);
        mSecondaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // On API 23 and above the secondary font style is applied as a text appearance; below that
        // only the color is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSecondaryTitle.setTextAppearance(R.style.mfvc_appbar_secondary_font);
        } else {
            int secondaryTitleColor = getResources().getColor(R.color.mfv_common_acb_secondary_txt);
            mSecondaryTitle.setTextColor(secondaryTitleColor);
        }
        // Set after the appearance in both branches, so this size replaces any size the style
        // sets; getDimensionPixelSize rounds to whole pixels and COMPLEX_UNIT_PX stops it from
        // being scaled again.
        float secondaryTitleTextSize = getResources().getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
        mSecondaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTitleTextSize);

        // secondaryTitleWidth is the same SinkUtils width the primary uses.
        final CoordinatorLayout.LayoutParams secondaryTitleLP = new CoordinatorLayout.LayoutParams(
                secondaryTitleWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        secondaryTitleLP.setMarginStart(marginValue);
        // The secondary behavior receives both texts but not the primary-collapsed flag.
        secondaryTitleLP.setBehavior(new SecondaryGroupTitleBehavior(this,
                showHomeAsUpIndicator,
                showSecondaryTitleCollapsed,
                isSearchPage,
                primaryTitleText,
                secondaryTitleText));
        addToRootCoordinatorLy(mSecondaryTitle, secondaryTitleLP);
    }


    /**
     * Changes text only; layout params and behavior are untouched, and a missing view just logs.
     */
    private void updateSecondaryTitleInternal(@NonNull String secondaryTitle) {
        if (mSecondaryTitle == null) {
            Log.w(TAG, "updateSecondaryTitleInternal, mSecondaryTitle is null !");
            return;
        }

        mSecondaryTitle.setText(secondaryTitle);
    }

    /**
     * The given params replace the view's own. addView throws IllegalStateException when the child
     * still has a parent; that is caught and logged, and the view stays where it was.
     */
    private void addToRootCoordinatorLy(@NonNull View childView, @NonNull CoordinatorLayout.LayoutParams lp) {
        try {
            mRootCoordinatorLy.addView(childView, lp);
        } catch (Exception e) {
            Log.e(TAG, "addToRootCoordinatorLy, Exception", e);
        }
    }

    /**
     * update text for primary title and secondary title.
     * @param primaryTitleText if null, won't update the text for primary title.
     * @param secondaryTitleText if null, won't update the text for secondary title.
     */
    @MainThread
    protected void updateTitleText(@Nullable String primaryTitleText, @Nullable String secondaryTitleText) {
        // Each title is updated on its own; a null text or a view not yet created skips it, so
        // this method never creates views or changes behaviors.
        if (primaryTitleText != null && mPrimaryTitle != null) {
            mPrimaryTitle.setText(primaryTitleText);
        }
        if (secondaryTitleText != null && mSecondaryTitle != null) {
            mSecondaryTitle.setText(secondaryTitleText);
        }
        if (DEBUG) {
            Log.d(TAG, "updateTitleText out");
        }
    }

    /**
     * Init page sinking status without animation.
     *
     * @param isSink true to expand the app bar, false to collapse it.
     */
    protected void initPageSinkStatus(boolean isSink) {
        // The app bar is moved first, without animation, so the behaviors, which run later from
        // posted runnables, read the new position; null or detached titles are skipped there.
        mAppBarLy.setExpanded(isSink, false);
        // mPrimaryTitle behavior is set for the initial page collapsing status.
        callDependentViewChangedOfTitleView(mPrimaryTitle);
        // mSecondaryTitle behavior is set for the initial page collapsing status.
        callDependentViewChangedOfTitleView(mSecondaryTitle);
        if (DEBUG) {
            Log.d(TAG, "initPageSinkStatus out, isSink=" + isSink);
        }
    }

    /**
     * This method is almost the same as {@link #initTitleView}.
     * The difference is: the method re-adds the title views with new behaviors.
     */
    @MainThread
    protected void updateTitleView(@NonNull String primaryTitle,
                                   @Nullable String secondaryTitle,
                                   boolean showHomeAsUpIndicator,
                                   boolean showPrimaryTitleCollapsed,
                                   boolean showSecondaryTitleCollapsed) {
        updateTitleViewInternal(primaryTitle, secondaryTitle,
                showHomeAsUpIndicator, showPrimaryTitleCollapsed, showSecondaryTitleCollapsed, false);
    }

    /**
     * This method is almost the same as {@link #initSearchTitleView}.
     * The difference is: the method re-adds the title views with new behaviors.
     */
    @MainThread
    protected void updateSearchTitleView(@NonNull String primaryTitle,
                                         @Nullable String secondaryTitle,
                                         boolean showHomeAsUpIndicator,
                                         boolean showPrimaryTitleCollapsed,
                                         boolean showSecondaryTitleCollapsed) {
        updateTitleViewInternal(primaryTitle, secondaryTitle,
                showHomeAsUpIndicator, showPrimaryTitleCollapsed, showSecondaryTitleCollapsed, true);
    }

    /**
     * Needs an earlier init call: unlike initTitleViewInternal it returns without creating
     * anything when the primary view is null.
     */
    private void updateTitleViewInternal(@NonNull String primaryTitle,
                                         @Nullable String secondaryTitle,
                                         boolean showHomeAsUpIndicator,
                                         boolean showPrimaryTitleCollapsed,
                                         boolean showSecondaryTitleCollapsed,
                                         boolean isSearchPage) {
        if (primaryTitle.isEmpty()) {
            Log.w(TAG, "updateTitleViewInternal, input primary title text is Empty !!!");
            return;
        }
        if (mPrimaryTitle == null) {
            Log.w(TAG, "updateTitleViewInternal, primary title is null, has not been initialized !!!");
            return;
        }
        // Both views are detached first so addToRootCoordinatorLy can add them again; addView
        // would throw for a child that still has a parent.
        mRootCoordinatorLy.removeView(mPrimaryTitle);
        if (mSecondaryTitle != null) {
            mRootCoordinatorLy.removeView(mSecondaryTitle);
        }
        int titleViewWidth = SinkUtils.calculateTitleViewWidth(this);
        mPrimaryTitle.setText(primaryTitle);
        // Removing a view keeps its params, so normally the earlier params and their earlier width
        // are reused; new params with the current SinkUtils width are only built when none exist.
        CoordinatorLayout.LayoutParams primaryTitleLP = (CoordinatorLayout.LayoutParams) mPrimaryTitle.getLayoutParams();
        if (primaryTitleLP == null) {
            primaryTitleLP = new CoordinatorLayout.LayoutParams(titleViewWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Same margin rule as in initTitleViewInternal.
        int marginValue;
        if (isSearchPage) {
            marginValue = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else if (showHomeAsUpIndicator) {
            marginValue = getResources().getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        } else {
            marginValue = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }
        primaryTitleLP.setMarginStart(marginValue);
        if (secondaryTitle != null && !secondaryTitle.isEmpty() ) {
            if (mSecondaryTitle == null) {
                // Styled exactly as in initSecondaryTitleInternal, but not attached here; the code
                // below attaches it together with an existing secondary view.
                mSecondaryTitle = new TextView(this);
                mSecondaryTitle.setId(R.id.base_sink_page_secondary_title);
                mSecondaryTitle.setVerticalScrollBarEnabled(false);
                mSecondaryTitle.setText(secondaryTitle);
                mSecondaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mSecondaryTitle.setTextAppearance(R.style.mfvc_appbar_secondary_font);
                } else {
                    int secondaryTitleColor = getResources().getColor(R.color.mfv_common_acb_secondary_txt);
                    mSecondaryTitle.setTextColor(secondaryTitleColor);
                }
                float secondaryTitleTextSize = getResources().getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
                mSecondaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTitleTextSize);

                if (DEBUG) {
                    Log.d(TAG, "updateTitleViewInternal, secondary title is specified, created");
                }
            }
            // for PrimaryGroupTitleBehavior
            PrimaryGroupTitleBehavior primaryTitleBehavior = new PrimaryGroupTitleBehavior(this,
                    showHomeAsUpIndicator,
                    showPrimaryTitleCollapsed,
                    showSecondaryTitleCollapsed,
                    isSearchPage,
                    primaryTitle,
                    secondaryTitle);
            primaryTitleLP.setBehavior(primaryTitleBehavior);
            // The behavior is then applied at once rather than posted, so the title matches the
            // app bar's current state immediately after being attached again.
            addToRootCoordinatorLy(mPrimaryTitle, primaryTitleLP);
            // set behavior for the initial page collapsing status.
            primaryTitleBehavior.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);

            // for SecondaryGroupTitleBehavior
            mSecondaryTitle.setText(secondaryTitle);
            // Same params reuse rule as for the primary title.
            CoordinatorLayout.LayoutParams secondaryTitleLP = (CoordinatorLayout.LayoutParams) mSecondaryTitle.getLayoutParams();
            if (secondaryTitleLP == null) {
                secondaryTitleLP = new CoordinatorLayout.LayoutParams(titleViewWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            secondaryTitleLP.setMarginStart(marginValue);

            SecondaryGroupTitleBehavior secondaryTitleBehavior = new SecondaryGroupTitleBehavior(this,
                    showHomeAsUpIndicator,
                    showSecondaryTitleCollapsed,
                    isSearchPage,
                    primaryTitle,
                    secondaryTitle);
            secondaryTitleLP.setBehavior(secondaryTitleBehavior);
            addToRootCoordinatorLy(mSecondaryTitle, secondaryTitleLP);
            // set behavior for the initial page collapsing status.
            secondaryTitleBehavior.onDependentViewChanged(mRootCoordinatorLy, mSecondaryTitle, mAppBarLy);
        } else {
            // for BaseSinkSingleTitleBehavior
            BaseSinkSingleTitleBehavior primaryTitleBehavior = new BaseSinkSingleTitleBehavior(this,
                    showHomeAsUpIndicator,
                    showPrimaryTitleCollapsed,
                    isSearchPage,
                    primaryTitle);
            // The secondary view removed above is not added again here; mSecondaryTitle still
            // refers to it, and later width and position updates skip it because indexOfChild
            // returns -1.
            primaryTitleLP.setBehavior(primaryTitleBehavior);
            addToRootCoordinatorLy(mPrimaryTitle, primaryTitleLP);
            // set behavior for the initial page collapsing status.
            primaryTitleBehavior.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);
        }

        // Same decrement refresh as at the end of initTitleViewInternal.
        getMaxCollapsedTitleViewWidth();
        if (DEBUG) {
            Log.d(TAG, "updateTitleViewInternal out");
        }
    }

    /**
     * Disables or re-enables dragging and nested scrolling of the app bar.
     */
    @MainThread
    protected void disableSinkingExt(boolean disable) {
        // A request matching the current state is ignored; since the field starts false, a first
        // call with false does nothing.
        if (disable == mDisableSinkingStatus) {
            return;
        }
        if (disable) {
            mDisableSinkingStatus = true;
            // Before the app bar's first layout its behavior may not be ready, so the change waits
            // for a one-shot global layout listener that removes itself before applying it.
            if (ViewCompat.isLaidOut(mAppBarLy)) {
                // A drag callback that returns false stops touches on the app bar from dragging
                // it; the spring behavior's nested-scroll acceptance is switched off as well.
                setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                setAppBarAcceptNestedScroll(false);
            } else {
                mAppBarLy.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // removeGlobalOnLayoutListener is the pre-API-16 name of the same
                                // removal.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    mAppBarLy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    mAppBarLy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                                BaseSinkActivity.this.setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
                                    @Override
                                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                                        return false;
                                    }
                                });
                                BaseSinkActivity.this.setAppBarAcceptNestedScroll(false);
                            }
                        }
                );
            }
        } else {
            mDisableSinkingStatus = false;
            if (ViewCompat.isLaidOut(mAppBarLy)) {
                // A null drag callback restores the behavior's default drag handling.
                setAppBarDragCallback(null);
                setAppBarAcceptNestedScroll(true);
            } else {
                mAppBarLy.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mAppBarLy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    mAppBarLy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                                BaseSinkActivity.this.setAppBarDragCallback(null);
                                BaseSinkActivity.this.setAppBarAcceptNestedScroll(true);
                            }
                        }
                );
            }
        }

        if (DEBUG) {
            Log.d(TAG, "disableSinkingExt out, disable=" + disable);
        }
    }

    /**
     * Only acts when the app bar's behavior is an AppBarLayout.Behavior; otherwise it logs and
     * changes nothing.
     */
    private void setAppBarDragCallback(@Nullable AppBarLayout.Behavior.DragCallback dragCallback) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        if (params == null) {
            Log.w(TAG, "setAppBarDragCallback, params is null !!!");
            return;
        }
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior == null || !(behavior instanceof AppBarLayout.Behavior)) {
            Log.w(TAG, "setAppBarDragCallback, behavior is null or not AppBarLayout.Behavior !!!");
            return;
        }
        ((AppBarLayout.Behavior) behavior).setDragCallback(dragCallback);
    }

    /**
     * Needs the AppBarLayoutSpringBehavior installed in initView; any other behavior is left as it
     * is.
     */
    private void setAppBarAcceptNestedScroll(boolean accept) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        if (params == null) {
            Log.w(TAG, "setAppBarAcceptNestedScroll, params is null !!!");
            return;
        }
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior == null || !(behavior instanceof AppBarLayoutSpringBehavior)) {
            Log.w(TAG, "setAppBarAcceptNestedScroll, behavior is null or not AppBarLayoutSpringBehavior !!!");
            return;
        }
        ((AppBarLayoutSpringBehavior) behavior).setAcceptNestedScroll(accept);
    }

    /**
     * Attachment is checked now, but the params and behavior are read again inside the posted
     * runnable, so whichever behavior is installed when it runs is the one called.
     */
    private void callDependentViewChangedOfTitleView(@Nullable final TextView titleView) {
        if (titleView == null) {
            Log.w(TAG, "callDependentViewChangedOfTitleView, titleView is null !!!");
            return;
        }
        int titleIndex = mRootCoordinatorLy.indexOfChild(titleView);
        if (titleIndex < 0) {
            Log.w(TAG, "callDependentViewChangedOfTitleView, titleIndex < 0 !!!");
            return;
        }
        titleView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = titleView.getLayoutParams();
                if (params == null || !(params instanceof CoordinatorLayout.LayoutParams)) {
                    Log.w(TAG, "callDependentViewChangedOfTitleView, params is null or not CoordinatorLayout.LayoutParams !!!");
                    return;
                }
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)params).getBehavior();
                if (behavior != null) {
                    behavior.onDependentViewChanged(mRootCoordinatorLy, titleView, mAppBarLy);
                }
            }
        });
    }

    /**
     * Posted to the toolbar so its children exist when searched; only the first ActionMenuView
     * child is used, and a toolbar without one leaves the title decrements unchanged.
     */
    private void getMaxCollapsedTitleViewWidth() {
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                int childCount = mToolbar.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mToolbar.getChildAt(i);
                    if (child == null || (!(child instanceof ActionMenuView))) {
                        continue;
                    }
                    updateWidthDecrementOfTitleView(child);
                    break;
                }
            }
        });
    }

    /**
     * The decrement is the menu width plus the toolbar's end padding; a 144 px menu with 16 px
     * padding gives 160 px for each title. A menu not yet laid out would report width 0, so the
     * work waits for its next layout through a one-shot listener.
     */
    private void updateWidthDecrementOfTitleView(@NonNull final View actionMenuView) {
        if (ViewCompat.isLaidOut(actionMenuView)) {
            int paddingEnd = mToolbar.getPaddingEnd();
            int actionMenuViewWidth = actionMenuView.getWidth();
            int withDecrement = actionMenuViewWidth + paddingEnd;
            updateWidthDecrementOfTitleViewInternal(mPrimaryTitle, withDecrement);
            updateWidthDecrementOfTitleViewInternal(mSecondaryTitle, withDecrement);
            if (DEBUG) {
                Log.d(TAG, "updateWidthDecrementOfTitleView, isLaidOut, actionMenuViewWidth="
                        + actionMenuViewWidth + ", paddingEnd=" + paddingEnd);
            }
        } else {
            actionMenuView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                actionMenuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                actionMenuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            int paddingEnd = mToolbar.getPaddingEnd();
                            int actionMenuViewWidth = actionMenuView.getWidth();
                            int withDecrement = actionMenuViewWidth + paddingEnd;
                            updateWidthDecrementOfTitleViewInternal(mPrimaryTitle, withDecrement);
                            updateWidthDecrementOfTitleViewInternal(mSecondaryTitle, withDecrement);
                            if (DEBUG) {
                                Log.d(TAG, "updateWidthDecrementOfTitleView, onGlobalLayout, actionMenuViewWidth="
                                        + actionMenuViewWidth + ", paddingEnd=" + paddingEnd);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Skips titles not attached to the coordinator. The posted runnable requires a
     * BaseSinkTitleBehavior, stores the decrement in it, then calls onDependentViewChanged at once
     * so the new width applies without waiting for the app bar to move.
     */
    private void updateWidthDecrementOfTitleViewInternal(@Nullable final TextView titleView, int widthDecrement) {
        if (titleView == null) {
            Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, titleView is null !!!");
            return;
        }
        int titleIndex = mRootCoordinatorLy.indexOfChild(titleView);
        if (titleIndex < 0) {
            Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, titleIndex < 0 !!!");
            return;
        }
        titleView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = titleView.getLayoutParams();
                if (params == null || !(params instanceof CoordinatorLayout.LayoutParams)) {
                    Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, params is null or not " +
                            "CoordinatorLayout.LayoutParams !!!");
                    return;
                }
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)params).getBehavior();
                if (behavior == null || !(behavior instanceof BaseSinkTitleBehavior)) {
                    Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, behavior is null or not " +
                            "BaseSinkTitleBehavior4 !!!");
                    return;
                }
                ((BaseSinkTitleBehavior)behavior).setCollapsedTitleWidthDecrement(widthDecrement);
                behavior.onDependentViewChanged(mRootCoordinatorLy, titleView, mAppBarLy);
            }
        });
    }

    /**
     * Return values of getAppBarExpandState.
     */
    public static final int APPBAR_STATE_EXPANDED = 1;
    public static final int APPBAR_STATE_COLLAPSED = 2;
    public static final int APPBAR_STATE_IDLE = 3;
    public static final int APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY = 4;

    /**
     * Check whether the appbar is fully expanded.
     *
     * @return true if fully expanded.
     */
    public boolean isAppBarLyFullyExpanded() {
        // A top of 0 means the app bar is not offset upward; it is also 0 while over-expanded,
        // which getAppBarExpandState reports as its own state.
        int appBarLyTop = mAppBarLy.getTop();
        return (appBarLyTop == 0);
    }

    /**
     * Get state of spring appbar layout. <br>
     * There are four state features:
     * 1. fully expanded; <br>
     * 2. fully collapsed; <br>
     * 3. collapsing or expanding; <br>
     * 4. across expanded boundary(during full expanding status, drag down
     * to across the maximum scrolling boundary).
     * keywords:
     * APPBAR_STATE_EXPANDED = 1;
     * APPBAR_STATE_COLLAPSED = 2;
     * APPBAR_STATE_IDLE = 3;
     * APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY = 4;
     */
    public int getAppBarExpandState() {
        int state;
        // Worked cases with a scroll range of 300 and a toolbar height of 56: top 0 and bottom 356
        // is EXPANDED, top 0 and bottom 400 is ACROSS_BOUNDARY, top -300 is COLLAPSED and top -120
        // is IDLE. A scroll range of 0 with top 0 takes the first branch and never returns
        // COLLAPSED.
        int appBarLyTop = mAppBarLy.getTop();
        // cases:
        if (appBarLyTop == 0) {// Currently fully expanded.
            int totalScrollRange = mAppBarLy.getTotalScrollRange();
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.mfvc_appbar_height);
            int appBarLyBottom = mAppBarLy.getBottom();
            // The normal fully expanded bottom is the scroll range plus the toolbar height; any
            // greater bottom counts as dragged past it.
            if (appBarLyBottom > (totalScrollRange + toolbarHeight)) { // across bottom boundary.
                state = APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY;
            } else {
                state = APPBAR_STATE_EXPANDED;
            }
        } else if (Math.abs(appBarLyTop) == mAppBarLy.getTotalScrollRange()) {// Currently fully collapsed.
            state = APPBAR_STATE_COLLAPSED;
        } else {// collapsing or expanding.
            state = APPBAR_STATE_IDLE;
        }
        if (DEBUG) {
            Log.d(TAG, "getAppBarExpandState-Spring, state = " + state);
        }
        return state;
    }

    /**
     * get status of disable sinking.
     * @return mDisableSinkingStatus
     */
    public boolean getDisableSinkingStatus() {
        // Reports the last requested state, which may not yet be applied when a layout listener is
        // still pending.
        return mDisableSinkingStatus;
    }
}
