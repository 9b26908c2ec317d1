/*
 * Lets one ViewPager show pages backed by either platform or androidx fragments; the constructor
 * used decides which manager is set, and every method branches on whether the androidx one is
 * present. During an update the pager calls instantiateItem and destroyItem, which queue attach,
 * add and detach steps in one lazily begun transaction, and finishUpdate commits it at once.
 * Fragments stay in the manager under a tag built from the container id and the position, so a
 * page scrolled back into view is reattached, not rebuilt. setPrimaryItem tracks the current page
 * so that only it has its menu and user-visible hint on.
 */
package com.talletia.heartyservice.intercept.Common;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, each a fragment kept in the given fragment manager (the platform's or
 * androidx's), with a title per page. A page that leaves the pager is detached, not destroyed.
 */
public class CommonFragmentAdapter extends PagerAdapter {
    /**
     * Set only by the platform constructor.
     */
    private android.app.FragmentManager mFragmentManager;
    /**
     * Transaction of the update in progress, null between updates.
     */
    private android.app.FragmentTransaction mCurTransaction;
    /**
     * Non-null exactly when the androidx constructor was used; methods test this field to pick a
     * branch.
     */
    private androidx.fragment.app.FragmentManager mXFragmentManager;
    private androidx.fragment.app.FragmentTransaction mXCurTransaction;
    /**
     * Holds fragments of whichever kind matches the manager; getItem returns them uncast, and each
     * branch casts them.
     */
    private final List<?> mFragments;
    private List<String> mTitles;
    /**
     * Page currently shown, compared by identity; null until the first setPrimaryItem.
     */
    private Object mPrimaryItem;

    public CommonFragmentAdapter(android.app.FragmentManager fm,
            List<? extends android.app.Fragment> fragments, List<String> titles) {
        mFragmentManager = fm;
        mFragments = fragments;
        mTitles = titles;
    }

    public CommonFragmentAdapter(androidx.fragment.app.FragmentManager fm,
            List<? extends androidx.fragment.app.Fragment> fragments, List<String> titles) {
        mXFragmentManager = fm;
        mFragments = fragments;
        mTitles = titles;
    }

    public void setTitles(List<String> titles) {
        mTitles = titles;
        // Makes the pager refresh its page titles; the fragment list is left unchanged.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title list shorter than the page list yields null titles for the extra pages.
        if (mTitles == null || position >= mTitles.size()) {
            return null;
        }
        return mTitles.get(position);
    }

    private static String makeFragmentName(int viewId, int position) {
        // For example, container id 12 and position 3 give "android:switcher:12:3", so the same
        // container and position always map to the same fragment.
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String name = makeFragmentName(container.getId(), position);
        if (mXFragmentManager != null) {
            if (mXCurTransaction == null) {
                mXCurTransaction = mXFragmentManager.beginTransaction();
            }
            androidx.fragment.app.Fragment fragment = mXFragmentManager.findFragmentByTag(name);
            // A fragment detached by destroyItem is still in the manager under this tag, so it is
            // reattached with its state; otherwise the list's fragment is added to the container.
            if (fragment != null) {
                mXCurTransaction.attach(fragment);
            } else {
                fragment = (androidx.fragment.app.Fragment) getItem(position);
                mXCurTransaction.add(container.getId(), fragment, name);
            }
            // New pages start hidden so that only the primary page contributes menu items.
            if (fragment != mPrimaryItem) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        android.app.Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = (android.app.Fragment) getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        if (fragment != mPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching instead of removing keeps the fragment and its tag in the manager for
        // instantiateItem to find later.
        if (mXFragmentManager != null) {
            if (mXCurTransaction == null) {
                mXCurTransaction = mXFragmentManager.beginTransaction();
            }
            mXCurTransaction.detach((androidx.fragment.app.Fragment) object);
        } else {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.detach((android.app.Fragment) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Repeated calls for the same page change nothing.
        if (object == mPrimaryItem) {
            return;
        }
        if (mXFragmentManager != null) {
            if (mPrimaryItem != null) {
                ((androidx.fragment.app.Fragment) mPrimaryItem).setMenuVisibility(false);
                ((androidx.fragment.app.Fragment) mPrimaryItem).setUserVisibleHint(false);
            }
            if (object != null) {
                ((androidx.fragment.app.Fragment) object).setMenuVisibility(true);
                ((androidx.fragment.app.Fragment) object).setUserVisibleHint(true);
            }
        } else {
            if (mPrimaryItem != null) {
                ((android.app.Fragment) mPrimaryItem).setMenuVisibility(false);
                ((android.app.Fragment) mPrimaryItem).setUserVisibleHint(false);
            }
            if (object != null) {
                ((android.app.Fragment) object).setMenuVisibility(true);
                ((android.app.Fragment) object).setUserVisibleHint(true);
            }
        }
        // Recorded after the flags are swapped so that the next call can turn this page's flags
        // off.
        mPrimaryItem = object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mXCurTransaction != null) {
            // commitNow runs the queued steps synchronously, so the fragments' views exist before
            // isViewFromObject is asked. Allowing state loss keeps an update after the activity
            // saved its state from throwing, and clearing the field makes the next update begin a
            // new transaction.
            mXCurTransaction.commitNowAllowingStateLoss();
            mXCurTransaction = null;
        }
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // The platform commit is asynchronous, so pending transactions are run here to get the
            // same effect.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page object matches the view that is its fragment's root view.
        if (object instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) object).getView() == view;
        }
        return ((android.app.Fragment) object).getView() == view;
    }
}
