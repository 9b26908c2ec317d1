/*
 * Drives a tab-mode ActionBar with three tabs, one per TabState, and keeps mCurrentTab in step
 * with the selected tab. The constructor adds the tabs in enum order, so each tab's navigation
 * index equals its state's ordinal, and every selection call relies on this. Tab clicks reach
 * MyTabListener, which calls setCurrentTab, and that notifies the Listener. initialize restores a
 * saved tab with callbacks muted, then runs update, which always notifies.
 */
package com.talletia.heartyservice.power;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talletia.heartyservice.R;

public class ActionBarAdapter {

    /**
     * Declaration order sets each ordinal, and it must match the order in which the constructor
     * adds the tabs.
     */
    public enum TabState {
        BATTERY_INFOMATION,
        USAGE_STATICS,
        MODE_SETTINGS;

        /**
         * Maps a saved ordinal back to a state, so 2 gives MODE_SETTINGS; any value outside 0 to 2
         * throws IllegalArgumentException.
         */
        public static TabState fromInt(int value) {
            if (BATTERY_INFOMATION.ordinal() == value) {
                return BATTERY_INFOMATION;
            } else if (USAGE_STATICS.ordinal() == value) {
                return USAGE_STATICS;
            } else if (MODE_SETTINGS.ordinal() == value) {
                return MODE_SETTINGS;
            } else {
                throw new IllegalArgumentException("Invalid value: " + value);
            }
        }
    }

    public static final String EXTRA_KEY_SELECTED_TAB = "navBar.selectedTab";
    private static final TabState DEFAULT_TAB = TabState.BATTERY_INFOMATION;
    private final MyTabListener mTabListener = new MyTabListener();
    private Listener mListener;
    private TabState mCurrentTab = DEFAULT_TAB;
    private final ActionBar mActionBar;

    public interface Listener {
        public void onSelectedTabChanged();
    }

    public ActionBarAdapter(ActionBar actionBar) {
        mActionBar = actionBar;
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE); // hide the title
        mActionBar.setSplitBackgroundDrawable(null); // remove split bar background
        addTab(TabState.BATTERY_INFOMATION, 0, R.string.tab_batteryInfomation_label);
        addTab(TabState.USAGE_STATICS, 0, R.string.tab_usagestatics_label);
        addTab(TabState.MODE_SETTINGS, 0, R.string.tab_modesettings_label);
    }

    private void addTab(TabState tab, int iconResId, int labelResId) {
        final ActionBar.Tab actionTab = mActionBar.newTab();
        // The tag carries the TabState so the one shared listener can tell which tab was chosen.
        actionTab.setTag(tab);
        actionTab.setTabListener(mTabListener);
        actionTab.setText(labelResId);
        mActionBar.addTab(actionTab);
    }

    public void setCurrentTab(TabState tab) {
        setCurrentTab(tab, true);
    }

    /**
     * A null tab throws and an unchanged tab does nothing, so a selection echoed back from the bar
     * cannot loop.
     */
    public void setCurrentTab(TabState tab, boolean fromUser) {
        if (tab == null) {
            throw new NullPointerException();
        }
        if (tab != mCurrentTab) {
            mCurrentTab = tab;
            int p = mCurrentTab.ordinal();
            // The bar is moved only when it shows tabs and points elsewhere; after a click it
            // already shows that index, so the call is skipped.
            if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS
                    && p != mActionBar.getSelectedNavigationIndex()) {
                mActionBar.setSelectedNavigationItem(p);
            }
            // With fromUser false, the state and the bar change silently.
            if (fromUser && mListener != null) {
                mListener.onSelectedTabChanged();
            }
        }
    }

    public TabState getCurrentTab() {
        return mCurrentTab;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void initialize(Bundle savedState) {
        if (savedState == null) {
            mCurrentTab = DEFAULT_TAB;
        } else {
            // A missing key reads as 0, which maps to BATTERY_INFOMATION.
            mCurrentTab = TabState.fromInt(savedState.getInt(EXTRA_KEY_SELECTED_TAB));
            // Muting keeps the restore from being handled as a click; update notifies once
            // afterwards.
            mTabListener.mIgnoreTabSelected = true;
            mActionBar.setSelectedNavigationItem(mCurrentTab.ordinal());
            mTabListener.mIgnoreTabSelected = false;
        }
        update();
    }

    /**
     * Restores tab mode if it was switched off, reselecting the current tab with callbacks muted,
     * then notifies the listener even when the tab is unchanged.
     */
    private void update() {
        if (mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            mTabListener.mIgnoreTabSelected = true;
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            mActionBar.setSelectedNavigationItem(mCurrentTab.ordinal());
            mTabListener.mIgnoreTabSelected = false;
        }
        mActionBar.setTitle(null); // remove title
        if (mListener != null) {
            mListener.onSelectedTabChanged();
        }
    }

    private class MyTabListener implements ActionBar.TabListener {
        /**
         * Set around programmatic selections so they are not treated as clicks.
         */
        public boolean mIgnoreTabSelected;

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Clicks count as user changes, because the one-argument setCurrentTab passes fromUser
            // true.
            if (!mIgnoreTabSelected) {
                setCurrentTab((TabState) tab.getTag());
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
