/*
 * Shows the intercept settings as two swipeable pages, one for each SIM slot, under a tab
 * indicator. onCreateView inflates the layout, creates the ZTEInterceptSettingsFragment pages for
 * slots 0 and 1 once, titles each tab from the slot's SIM state, and hands the pages and titles to
 * CommonFragmentAdapter. The page-change callbacks only log, and updateUI asks each page to
 * refresh itself.
 */
package com.talletia.heartyservice.intercept.Tencent;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;

public class ZTEInterceptSettingsTabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private final static String TAG = "NetTrafficStatsTabFragment";

    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();

    private ViewPagerScroll mViewPager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intercept_settings_tabhost, container, false);

        mViewPager = (ViewPagerScroll) view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 1 keeps the page that is not shown alive as well.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.setViewTouchMode(false);

        // The page order must match the order of the titles added below. The pages are built
        // once: when the view is re-created the adapter reattaches the same fragments by tag.
        if (pagersFragment.isEmpty()) {
            ZTEInterceptSettingsFragment interceptSettingsFragment1 = new ZTEInterceptSettingsFragment(0);
            pagersFragment.add(interceptSettingsFragment1);
            ZTEInterceptSettingsFragment interceptSettingsFragment2 = new ZTEInterceptSettingsFragment(1);
            pagersFragment.add(interceptSettingsFragment2);
        }

        ArrayList<String> titles = new ArrayList<String>();
        String card1 = getString(R.string.sim0_title);
        // Titles are rebuilt on each onCreateView, so a change in SIM state shows only after the
        // view is re-created. For example, an absent slot 1 shows sim1_title followed by the
        // no_sim_card text.
        if (SimManager.getInstance().getSimState(0) != TelephonyManager.SIM_STATE_READY) {
            card1 = card1 + getString(R.string.no_sim_card);
        }
        String card2 = getString(R.string.sim1_title);
        if (SimManager.getInstance().getSimState(1) != TelephonyManager.SIM_STATE_READY) {
            card2 = card2 + getString(R.string.no_sim_card);
        }
        titles.add(card1);
        titles.add(card2);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new CommonFragmentAdapter(getChildFragmentManager(), pagersFragment, titles));

        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        // Page changes reach this fragment through the indicator rather than through a listener on
        // the pager.
        indicator.setOnPageChangeListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
        Log.i(TAG, "onPageScrolled position=" + position + ",offset=" + offset + ", offsetPx=" + offsetPx);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected=" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i(TAG, "onPageScrollStateChanged=" + state);
    }

    /**
     * Valid only after onCreateView has set mViewPager; index 0 is the slot 0 page and index 1 is
     * the slot 1 page.
     */
    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }

    /** Refreshes the settings page of each SIM card. */
    public void updateUI() {
        // Before the first onCreateView the list is empty and the loop does nothing. The cast
        // holds because only ZTEInterceptSettingsFragment pages are added.
        for (int i = 0; i < pagersFragment.size(); i++) {
            ((ZTEInterceptSettingsFragment) pagersFragment.get(i)).updateUI();
        }
    }
}
