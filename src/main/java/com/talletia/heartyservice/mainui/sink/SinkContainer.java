/*
 * Turns a Toolbar plus one scrolling "sink" child into a header that stretches as the child is
 * pulled down. After inflation it registers itself as the listener of that child. Two posted
 * runnables then wait for layout, read the toolbar height and push the child below the toolbar.
 * They find the toolbar's navigation button, menu view, title and subtitle, partly through
 * reflection on Toolbar's private fields. The native title views are hidden, and copies that
 * mirror their text are shown in a titleLayout owned by this container. sinkDistanceY then grows
 * the toolbar and titleLayout, moves the buttons and menu, and scales the title. A SearchView menu
 * item is tracked through expand and collapse so its views follow the pull and the title fades.
 */
package com.talletia.heartyservice.mainui.sink;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.progressbar.UnitUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SinkContainer extends RelativeLayout implements ISinkListener {
    /**
     * The sink child used for the top-margin offset; if several sink children exist, the last one
     * in child order wins.
     */
    private ViewGroup viewGroup;
    private SinkLinearLayout sinkLinearLayout;
    private SinkFrameLayout sinkFrameLayout;
    private SinkRelativeLayout sinkRelativeLayout;
    /**
     * Measured toolbar height in pixels, read once after the first layout; it is the base and
     * lower bound of every stretched height in sinkDistanceY.
     */
    private int toolbarHeight = 0;
    /**
     * Pull distance at which the title reaches full scale; pullDownTitleViewLayout divides by it
     * to get a 0..1 ratio.
     */
    private int maxSinkHeight = 0;
    private TextView titleView;
    private Toolbar toolbar;
    /**
     * Text sizes in pixels read after the text appearance is applied; each max value is 1.5 times
     * its base.
     */
    private float titleSize = 0;
    private float maxTitleSize = 0;
    private float subTitleSize = 0;
    private float maxSubTitleSize = 0;
    private int minLeftMargin = 0;
    /**
     * Field initializers run before the constructor body, so this copies 0, not the 24dp assigned
     * later; it only changes when a navigation button is found.
     */
    private int maxLeftMargin = minLeftMargin;
    private TextView subTitleView;
    /**
     * Starts true and stays true until the posted runnable measures the toolbar; it becomes false
     * only for a zero-height toolbar.
     */
    private boolean isToolbarExist = true;

    private Context context;
    private LinearLayout titleLayout;

    private TextView replacerTitleView;
    private TextView replacerSubTitleView;

    private View navButtonView;
    private ActionMenuView actionMenuView;

    /**
     * Action view of a menu item, kept INVISIBLE until its item expands.
     */
    private SearchView actionMenuSearchView;
    /**
     * Another ImageButton child of the toolbar, looked up lazily once a search item expands or the
     * view is pulled down.
     */
    private View searchNavButtonView;
    /**
     * Set by the expand listener and cleared on collapse; while true, pulling down also drives the
     * title alpha.
     */
    private boolean isMenuSearchViewExpand = false;

    public SinkContainer(Context context) {
        this(context, null);
    }

    public SinkContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinkContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 24dp converted to pixels; this is the left margin the title approaches at full pull.
        minLeftMargin = UnitUtils.dip2px(context, 24);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each sink child found gets this container as its listener, but only the last one is kept
        // in viewGroup.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof Toolbar) {
                toolbar = (Toolbar) child;
            }
            if (child instanceof SinkLinearLayout) {
                sinkLinearLayout = (SinkLinearLayout) child;
                sinkLinearLayout.setSinkListener(this);
                viewGroup = sinkLinearLayout;
            }
            if (child instanceof SinkFrameLayout) {
                sinkFrameLayout = (SinkFrameLayout) child;
                sinkFrameLayout.setSinkListener(this);
                viewGroup = sinkFrameLayout;
            }
            if (child instanceof SinkRelativeLayout) {
                sinkRelativeLayout = (SinkRelativeLayout) child;
                sinkRelativeLayout.setSinkListener(this);
                viewGroup = sinkRelativeLayout;
            }
        }

        // Deferred so the toolbar has been measured and laid out; during onFinishInflate its
        // height is still 0.
        post(new Runnable() {

            @Override
            public void run() {
                // Without a Toolbar child nothing else is set up; titleLayout stays null, and
                // sinkDistanceY does nothing because toolbar is null.
                if (toolbar != null) {
                    toolbarHeight = toolbar.getHeight();
                    if (toolbarHeight > 0) {
                        isToolbarExist = true;
                    } else {
                        isToolbarExist = false;
                    }

                    if (viewGroup != null) {
                        // The cast holds because the child is a direct child of this
                        // RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewGroup
                                .getLayoutParams();
                        // Places the content directly below the toolbar, which is laid out on top
                        // of it in this RelativeLayout.
                        params.topMargin = toolbarHeight;
                        viewGroup.setLayoutParams(params);
                    }

                    // Posted again on the toolbar so its own children (navigation button, menu)
                    // have been laid out and report real widths.
                    toolbar.post(new Runnable() {

                        @Override
                        public void run() {
                            int navBtnWidth = 0;
                            navButtonView = SinkContainer.this.getNavigationView();
                            if (navButtonView != null) {
                                Toolbar.LayoutParams navBtnViewParam = (Toolbar.LayoutParams) navButtonView
                                        .getLayoutParams();
                                // Full toolbar height at the start edge, so later topMargin
                                // changes slide the button down inside the growing toolbar.
                                navBtnViewParam.height = Toolbar.LayoutParams.MATCH_PARENT;
                                navBtnViewParam.gravity = Gravity.START;

                                navButtonView.setLayoutParams(navBtnViewParam);
                                // getWidth returns the width from the last layout pass, not one
                                // using the params just set.
                                navBtnWidth = navButtonView.getWidth();
                            }

                            int actionMenuWidth = 0;
                            actionMenuView = SinkContainer.this.getMenuView();
                            if (actionMenuView != null) {
                                Toolbar.LayoutParams menuViewParam = (Toolbar.LayoutParams) actionMenuView
                                        .getLayoutParams();
                                menuViewParam.height = Toolbar.LayoutParams.MATCH_PARENT;
                                menuViewParam.gravity = Gravity.END;

                                actionMenuView.setLayoutParams(menuViewParam);
                                actionMenuWidth = actionMenuView.getWidth();

                                Menu menu = actionMenuView.getMenu();
                                if (menu != null) {
                                    for (int i = 0; i < menu.size(); i++) {
                                        MenuItem menuItem = menu.getItem(i);
                                        View actionView = menuItem.getActionView();
                                        // If several items hold a SearchView, the field ends with
                                        // the last one, and every listener works on that one.
                                        if (actionView != null && (actionView instanceof SearchView)) {
                                            actionMenuSearchView = (SearchView) actionView;
                                            actionMenuSearchView.setVisibility(View.INVISIBLE);
                                            menuItem.setOnActionExpandListener(
                                                    new MenuItem.OnActionExpandListener() {

                                                        @Override
                                                        public boolean onMenuItemActionExpand(MenuItem item) {
                                                            isMenuSearchViewExpand = true;
                                                            actionMenuSearchView.post(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    // The first expand looks the button up; later
                                                                    // expands reuse it. It is hidden while its params
                                                                    // change, then shown.
                                                                    if (searchNavButtonView == null) {
                                                                        searchNavButtonView = getToolbarNavButtonView(
                                                                                toolbar);
                                                                        if (searchNavButtonView != null) {
                                                                            searchNavButtonView.setVisibility(View.INVISIBLE);

                                                                            Toolbar.LayoutParams searchnavButtonViewParam = (Toolbar.LayoutParams) searchNavButtonView
                                                                                    .getLayoutParams();
                                                                            // Copies the menu's current top margin so the button
                                                                            // sits at the same pulled-down offset as the menu.
                                                                            searchnavButtonViewParam.topMargin = ((Toolbar.LayoutParams) actionMenuView
                                                                                    .getLayoutParams()).topMargin;
                                                                            searchnavButtonViewParam.gravity = Gravity.START;

                                                                            searchNavButtonView
                                                                                    .setLayoutParams(searchnavButtonViewParam);

                                                                            searchNavButtonView.setVisibility(View.VISIBLE);
                                                                        }
                                                                    } else {
                                                                        Toolbar.LayoutParams searchnavButtonViewParam = (Toolbar.LayoutParams) searchNavButtonView
                                                                                .getLayoutParams();
                                                                        searchnavButtonViewParam.topMargin = ((Toolbar.LayoutParams) actionMenuView
                                                                                .getLayoutParams()).topMargin;
                                                                        searchnavButtonViewParam.gravity = Gravity.START;

                                                                        searchNavButtonView
                                                                                .setLayoutParams(searchnavButtonViewParam);

                                                                        searchNavButtonView.setVisibility(View.VISIBLE);
                                                                    }
                                                                    // Repositioned only when the search view's params
                                                                    // are Toolbar params; otherwise it stays INVISIBLE
                                                                    // from the earlier step.
                                                                    if (actionMenuSearchView.getLayoutParams() != null) {
                                                                        if (actionMenuSearchView
                                                                                .getLayoutParams() instanceof Toolbar.LayoutParams) {
                                                                            Toolbar.LayoutParams params = (Toolbar.LayoutParams) actionMenuSearchView
                                                                                    .getLayoutParams();
                                                                            params.topMargin = ((Toolbar.LayoutParams) actionMenuView
                                                                                    .getLayoutParams()).topMargin;
                                                                            params.gravity = Gravity.START;

                                                                            actionMenuSearchView
                                                                                    .setLayoutParams(params);
                                                                            actionMenuSearchView
                                                                                    .setVisibility(View.VISIBLE);
                                                                        }
                                                                    }

                                                                }
                                                            });
                                                            if (actionMenuView != null && actionMenuView
                                                                    .getLayoutParams() != null) {
                                                                if (actionMenuView
                                                                        .getLayoutParams() instanceof Toolbar.LayoutParams) {

                                                                    int topMargin = (
                                                                            (Toolbar.LayoutParams) actionMenuView
                                                                                    .getLayoutParams()).topMargin;

                                                                    // While the menu has not been pushed below one
                                                                    // toolbar height (for example topMargin 0 when not
                                                                    // pulled), the title is hidden; deeper pulls keep it
                                                                    // visible.
                                                                    if (topMargin <= SinkContainer.this.toolbarHeight) {
                                                                        if (titleLayout != null) {
                                                                            titleLayout.setAlpha(0f);
                                                                        }
                                                                    } else {
                                                                        if (titleLayout != null) {
                                                                            titleLayout.setAlpha(1f);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            return true;
                                                        }

                                                        @Override
                                                        public boolean onMenuItemActionCollapse(MenuItem item) {
                                                            // Reverses the expand state: hides the search views,
                                                            // restores the title, and stops
                                                            // pullDownTitleViewLayout from changing alpha.
                                                            isMenuSearchViewExpand = false;
                                                            if (actionMenuSearchView != null) {
                                                                actionMenuSearchView.setVisibility(INVISIBLE);
                                                            }
                                                            if (searchNavButtonView != null) {
                                                                searchNavButtonView.setVisibility(INVISIBLE);
                                                            }
                                                            if (titleLayout != null) {
                                                                titleLayout.setAlpha(1f);
                                                            }
                                                            return true;
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                            // Space left for the title copies, e.g. 1080 - 144 - 192 = 744 px;
                            // both copies get this fixed width.
                            int titleWidth = SinkContainer.this.toolbar.getWidth() - navBtnWidth - actionMenuWidth;

                            // Added to this container, not to the toolbar, at the top-left with
                            // the toolbar's height; sinkDistanceY later resizes it.
                            titleLayout = new LinearLayout(context);
                            titleLayout.setOrientation(LinearLayout.VERTICAL);
                            titleLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);

                            RelativeLayout.LayoutParams titleViewParam = new RelativeLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    toolbarHeight);
                            // Margins are set only with a navigation button; without one, margins
                            // and maxLeftMargin stay 0.
                            if (navButtonView != null) {
                                maxLeftMargin = (int) context.getResources().getDimension(R.dimen.padding12);
                                titleViewParam.leftMargin = maxLeftMargin;
                                titleViewParam.rightMargin = maxLeftMargin;
                            }

                            titleLayout.setLayoutParams(titleViewParam);

                            addView(titleLayout);

                            titleView = getTitleView();
                            if (titleView != null) {
                                // The native title stays GONE; only the copy is drawn, and the
                                // watcher forwards text changes only.
                                titleView.setVisibility(View.GONE);

                                replacerTitleView = new TextView(context);
                                replacerTitleView.setSingleLine(true);
                                replacerTitleView.setEllipsize(TextUtils.TruncateAt.END);
                                replacerTitleView.setPadding(0, 0, maxLeftMargin, 0);

                                replacerTitleView.setText(toolbar.getTitle());

                                // The one-argument setTextAppearance needs API level 23 or above.
                                replacerTitleView.setTextAppearance(
                                        R.style.TextAppearance_Widget_ZTE_Light_ActionBar_Title);
                                titleSize = replacerTitleView.getTextSize();
                                maxTitleSize = titleSize * 1.5f;

                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                        titleWidth,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                                titleLayout.addView(replacerTitleView, params);

                                titleView.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        if (replacerTitleView != null) {
                                            replacerTitleView.setText(s);
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });
                            }
                            CharSequence subTitle = toolbar.getSubtitle();
                            // A single space makes Toolbar create its subtitle TextView so it can
                            // be found below; the copy then trims to empty and is hidden.
                            if (TextUtils.isEmpty(subTitle)) {
                                toolbar.setSubtitle(" ");
                            }
                            subTitleView = getSubTitleView();
                            if (subTitleView != null) {
                                subTitleView.setVisibility(View.GONE);
                                replacerSubTitleView = new TextView(context);
                                replacerSubTitleView.setText(toolbar.getSubtitle());
                                replacerSubTitleView.setTextAppearance(
                                        R.style.TextAppearance_Widget_ZTE_Light_ActionBar_Subtitle);
                                subTitleSize = replacerSubTitleView.getTextSize();
                                maxSubTitleSize = subTitleSize * 1.5f;

                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                        titleWidth,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                titleLayout.addView(replacerSubTitleView, params);
                                // Applies the empty-or-blank rule to the copied subtitle.
                                viewShowControl(replacerSubTitleView);

                                subTitleView.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        if (replacerSubTitleView != null) {
                                            replacerSubTitleView.setText(s);
                                            viewShowControl(replacerSubTitleView);
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });
                            }

                        }
                    });

                }

            }
        });
    }

    /**
     * GONE for null, empty or whitespace-only text (e.g. the " " placeholder), VISIBLE otherwise.
     */
    private void viewShowControl(TextView textView) {
        CharSequence replacerSubTitle = textView.getText();
        if (TextUtils.isEmpty(replacerSubTitle)) {
            textView.setVisibility(View.GONE);
        } else {
            String replacerSubTitleStr = replacerSubTitle.toString();
            if (replacerSubTitleStr.trim().length() == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void sinkDistanceY(float distanceY) {
        if (toolbar != null) {
            float sinkHeight = toolbarHeight;
            if (distanceY >= 0) {
                sinkHeight = sinkHeight + distanceY;
                // The int casts drop any fractional pixels.
                pullDownNavigationViewLayout((int) distanceY);
                pullDownMenuView((int) distanceY);
                pullDownTitleViewLayout((int) distanceY);
            } else {
                // Measured from the current, possibly stretched height, not the base height.
                sinkHeight = toolbar.getHeight() + distanceY;
                pullUpNavigationViewLayout((int) distanceY);
                pullUpMenuView((int) distanceY);
            }

            if (sinkHeight < toolbarHeight) {
                sinkHeight = toolbarHeight;
            }
            if (titleLayout != null) {
                titleLayout.getLayoutParams().height = (int) sinkHeight;
            }
            if (toolbar != null) {
                toolbar.getLayoutParams().height = (int) sinkHeight;
            }
        }
    }

    @Override
    public void setMaxSinkHeight(int maxSinkHeight) {
        this.maxSinkHeight = maxSinkHeight;
    }

    @Override
    public boolean isToolbarExist() {
        return isToolbarExist;

    }

    private void pullDownTitleViewLayout(int distanceY) {

        if (titleLayout != null) {
            // The margin moves linearly from maxLeftMargin to minLeftMargin. For example, with max
            // 36, min 72, maxSinkHeight 300 and distanceY 150, it becomes 36 - 0.5 * (36 - 72) =
            // 54. Past maxSinkHeight the margin keeps its last value.
            if (distanceY <= maxSinkHeight) {
                RelativeLayout.LayoutParams titleLayoutParam = (RelativeLayout.LayoutParams) titleLayout
                        .getLayoutParams();
                float distanceLeftMargin = ((float) distanceY / (float) maxSinkHeight) *
                        (maxLeftMargin - minLeftMargin);
                titleLayoutParam.leftMargin = maxLeftMargin - (int) distanceLeftMargin;
            }

        }

        if (titleLayout != null) {
            // Scale grows by up to 0.6 at distanceY == maxSinkHeight (scale 1.6) and is not
            // clamped beyond that.
            float distanceTextSize = ((float) distanceY / (float) maxSinkHeight) * 0.6f;

            // Skips redundant work when the scale is unchanged; this also skips the alpha update
            // below.
            if (1 + distanceTextSize == titleLayout.getScaleX()) {
                return;
            }

            // Scaling pivots on the left edge at mid-height, so the text grows rightward and stays
            // vertically centred.
            titleLayout.setPivotX(0);
            titleLayout.setPivotY(titleLayout.getHeight() / 2);

            titleLayout.setScaleX(1 + distanceTextSize);
            titleLayout.setScaleY(1 + distanceTextSize);

            if (isMenuSearchViewExpand) {
                // With search expanded the title fades in with the pull, e.g. 150 / 300 gives
                // alpha 0.5.
                float alpha = ((float) distanceY / (float) maxSinkHeight);
                titleLayout.setAlpha(alpha);
            }

        }

        if (replacerTitleView != null) {
        }

        if (replacerSubTitleView != null) {
        }
    }

    private void pullDownNavigationViewLayout(int distanceY) {
        if (navButtonView != null) {
            Toolbar.LayoutParams navBtnViewParam = (Toolbar.LayoutParams) navButtonView.getLayoutParams();
            // The margin equals the pull distance, so the button tracks the bottom of the
            // stretched toolbar.
            navBtnViewParam.topMargin = distanceY;

            navButtonView.setLayoutParams(navBtnViewParam);
        }
    }

    private void pullUpNavigationViewLayout(int distanceY) {
        if (navButtonView != null) {
            // Adds the negative distance to the current top padding, floored at 0, e.g. 40 + (-15)
            // = 25; left, right and bottom padding are reset to 0.
            float paddingTop = navButtonView.getPaddingTop() + distanceY;

            if (paddingTop < 0) {
                paddingTop = 0;
            }
            navButtonView.setPadding(0, (int) paddingTop, 0, 0);
        }
    }

    private void pullDownMenuView(int distanceY) {
        if (actionMenuView != null) {
            Toolbar.LayoutParams menuViewParam = (Toolbar.LayoutParams) actionMenuView.getLayoutParams();
            // The menu moves down by the same margin as the navigation button.
            menuViewParam.topMargin = distanceY;
            actionMenuView.setLayoutParams(menuViewParam);

        }
        if (actionMenuSearchView != null) {
            if (actionMenuSearchView.getLayoutParams() instanceof Toolbar.LayoutParams) {

                if (searchNavButtonView == null) {
                    searchNavButtonView = getToolbarNavButtonView(toolbar);
                }

                Toolbar.LayoutParams actionMenuSearchViewParam = (Toolbar.LayoutParams) actionMenuSearchView
                        .getLayoutParams();
                actionMenuSearchViewParam.topMargin = distanceY;
                // The search view is kept at the end edge and its button at the start edge, both
                // at the pull offset.
                actionMenuSearchViewParam.gravity = Gravity.END;

                actionMenuSearchView.setLayoutParams(actionMenuSearchViewParam);
            }

        }
        if (searchNavButtonView != null) {
            Toolbar.LayoutParams searchnavButtonViewParam = (Toolbar.LayoutParams) searchNavButtonView
                    .getLayoutParams();
            searchnavButtonViewParam.topMargin = distanceY;
            searchnavButtonViewParam.gravity = Gravity.START;

            searchNavButtonView.setLayoutParams(searchnavButtonViewParam);
        }

    }

    private void pullUpMenuView(int distanceY) {

        if (actionMenuView != null) {
            // Same padding trimming as the navigation button, applied to the menu and the search
            // view.
            float paddingTop = actionMenuView.getPaddingTop() + distanceY;

            if (paddingTop < 0) {
                paddingTop = 0;
            }
            actionMenuView.setPadding(0, (int) paddingTop, 0, 0);
        }
        if (actionMenuSearchView != null) {
            float paddingTop = actionMenuSearchView.getPaddingTop() + distanceY;

            if (paddingTop < 0) {
                paddingTop = 0;
            }
            actionMenuSearchView.setPadding(0, (int) paddingTop, 0, 0);
        }

    }

    private View getToolbarSubView(Toolbar toolbar, String fileName) {
        if (toolbar == null) {
            return null;
        }
        try {
            // Reads the private Toolbar field named by fileName; any failure (missing field,
            // access refused, non-View value) is printed and yields null, so callers fall back to
            // scanning children.
            Class<?> toolbarClass = Class.forName("android.widget.Toolbar");
            Field field = toolbarClass.getDeclaredField(fileName);
            field.setAccessible(true);
            return (View) field.get(toolbar);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unused")
    private boolean hasMethod(String methodName) {
        try {
            Class<?> toolbarClass = Class.forName("android.widget.Toolbar");
            // getDeclaredMethod throws instead of returning null when the no-argument method is
            // absent, so that case ends in the catch and returns false.
            Method method = toolbarClass.getDeclaredMethod(methodName);
            if (method != null) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private TextView getTitleView() {
        View titleView = null;
        // The local starts null, so reflection is always tried first and the child scan is the
        // fallback.
        if (titleView == null) {
            titleView = getToolbarSubView(toolbar, "mTitleTextView");
        }
        if (titleView == null) {
            titleView = getTitleView(toolbar);
        }
        return (TextView) titleView;
    }

    private TextView getSubTitleView() {
        View subTitleView = null;
        if (subTitleView == null) {
            subTitleView = getToolbarSubView(toolbar, "mSubtitleTextView");
        }
        if (subTitleView == null) {
            subTitleView = getSubTitleView(toolbar);
        }
        return (TextView) subTitleView;
    }

    /**
     * Runs before navButtonView is assigned, so the fallback scan accepts the first ImageButton
     * child.
     */
    private View getNavigationView() {
        if (toolbar == null) {
            return null;
        }
        View navGationView = null;
        if (navGationView == null) {
            navGationView = getToolbarSubView(toolbar, "mNavButtonView");
        }
        if (navGationView == null) {
            navGationView = getToolbarNavButtonView(toolbar);
        }
        return navGationView;
    }

    private ActionMenuView getMenuView() {
        ActionMenuView menuView = null;
        // A direct child scan comes first here; reflection on the private menu field is the
        // fallback.
        menuView = getToolbarActionMenuView(toolbar);
        if (menuView == null) {
            View subView = getToolbarSubView(toolbar, "mMenuView");
            if (subView instanceof ActionMenuView) {
                menuView = (ActionMenuView) subView;
            }
        }
        return menuView;
    }

    private ActionMenuView getToolbarActionMenuView(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            // Only direct children are checked; the first ActionMenuView wins.
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewChild = vp.getChildAt(i);
                if (viewChild instanceof ActionMenuView) {
                    return (ActionMenuView) viewChild;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ImageButton among direct children other than the navigation button
     * already found; nested children are not searched.
     */
    private View getToolbarNavButtonView(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewChild = vp.getChildAt(i);
                // Once navButtonView is set, this skips it and returns another ImageButton, which
                // is how searchNavButtonView is found.
                if (viewChild instanceof ImageButton && viewChild != navButtonView) {
                    return viewChild;
                }
            }
        }

        return null;
    }

    private View getTitleView(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewChild = vp.getChildAt(i);
                if (viewChild instanceof TextView) {
                    // Matches a TextView whose text equals the toolbar title ignoring case; a null
                    // or empty title matches nothing.
                    CharSequence charSequence = toolbar.getTitle();
                    String title = charSequence == null ? null : charSequence.toString();
                    if (!TextUtils.isEmpty(title)) {
                        if (title.equalsIgnoreCase(((TextView) viewChild).getText().toString())) {
                            return viewChild;
                        }
                    }
                }
            }
        }

        return null;
    }

    private View getSubTitleView(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewChild = vp.getChildAt(i);
                if (viewChild instanceof TextView) {
                    // The " " placeholder set earlier counts as non-empty, so a blank subtitle can
                    // still be matched here.
                    CharSequence charSequence = toolbar.getSubtitle();
                    String subTitle = charSequence == null ? null : charSequence.toString();
                    if (!TextUtils.isEmpty(subTitle)) {
                        if (subTitle.equalsIgnoreCase(((TextView) viewChild).getText().toString())) {
                            return viewChild;
                        }
                    }
                }
            }
        }

        return null;
    }
}
