/*
 * Hosts pages as fragments switched by action bar tabs. onCreate puts the bar in tab mode, and
 * each TabListener adds, attaches or detaches its own fragment as its tab is selected or
 * unselected. The selected tab's index is saved in the instance state and selected again on
 * restore.
 */
package com.talletia.heartyservice.common.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * An activity whose pages are fragments chosen by action bar tabs; the tab shown is kept over a
 * restart.
 */
public class FragmentTabs extends Activity {
    private static final String KEY_TAB = "tab";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        if (bar != null) {
            // Only the mode is set here; this class adds no tabs.
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ActionBar bar = getActionBar();
        // The saved index (0 when absent) is applied only if that many tabs exist by now. For a
        // saved 2 with only two tabs, 2 < 2 fails and the selection is left as it is.
        if (bar != null && savedInstanceState.getInt(KEY_TAB, 0) < bar.getTabCount()) {
            bar.setSelectedNavigationItem(savedInstanceState.getInt(KEY_TAB, 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActionBar bar = getActionBar();
        if (bar != null) {
            outState.putInt(KEY_TAB, bar.getSelectedNavigationIndex());
        }
    }

    /** Shows the fragment of class clz, tagged tag, while its tab is selected. */
    public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private final Activity mActivity;
        private final String mTag;
        private final Class<T> mClass;
        private Fragment mFragment;

        public TabListener(Activity activity, String tag, Class<T> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
            // A fragment left from an earlier instance is detached until its tab is selected.
            mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
            if (mFragment != null && !mFragment.isDetached()) {
                FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                ft.detach(mFragment);
                ft.commit();
            }
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment == null) {
                // The first selection creates the fragment and adds it to the activity's content
                // view under mTag, the same tag the constructor looks for after a restart.
                mFragment = Fragment.instantiate(mActivity, mClass.getName());
                ft.add(android.R.id.content, mFragment, mTag);
            } else {
                // Later selections reattach the same instance, which keeps its state.
                ft.attach(mFragment);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment != null) {
                // Detaching removes the fragment's view but keeps the fragment in the manager for
                // the next attach.
                ft.detach(mFragment);
            }
        }

        /**
         * Reselecting the tab already shown changes nothing.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
