/*
 * Hosts the same month, week and day traffic pages inside a parent fragment and keeps a display
 * mode shared by all of them. Each page is built with the current mode and gets this fragment as
 * its OnModeChangeListener. When one page reports a new mode, onModeChanged pushes it to every
 * page. When a page reports a list switch, the other pages refresh. setMode also toggles the
 * SlideUpViewLinear handed in by setSlideUpView, so that setter must be called first.
 */
package com.talletia.heartyservice.net;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.SlideUpViewLinear;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class NetTrafficStatsTabFragment extends Fragment implements ViewPager.OnPageChangeListener,
        NetTrafficStatsFragment.OnModeChangeListener {
    private static final String TAG = "NetTrafficStatsTabFragment";
    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
    private ViewPagerScroll mViewPager = null;
    NetTrafficUtils netUtils = null;
    private SlideUpViewLinear mSlideUpView;
    /**
     * The starting mode passed to each page when it is built. It changes only through
     * onModeChanged.
     */
    private int mMode = 1;

    public int getMode() {
        return mMode;
    }

    /**
     * The check uses the old mMode, since onModeChanged updates it afterwards. Example: mMode is 1
     * and the view is collapsed, so the arrow is clicked, then all pages get the new mode. A null
     * mSlideUpView throws here.
     */
    public void setMode(int mode) {
        // Keep the slide-up view's expanded state in step with the current mode
        if ((mSlideUpView.isExpand() && mMode == 0)
                || (!mSlideUpView.isExpand() && mMode == 1)) {
            mSlideUpView.doArrowClick();
        }
        onModeChanged(mode);
    }

    public void setSlideUpView(SlideUpViewLinear slideUpView) {
        mSlideUpView = slideUpView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netUtils = NetTrafficUtils.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.net_traffic_tabhost, container, false);

        mViewPager = (ViewPagerScroll) v.findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setViewTouchMode(false);

        // Pages: month (type 0), week (type 2), current day (type 1)
        if (pagersFragment.isEmpty()) {
            NetTrafficStatsFragment netTrafficStatsFragmentMonth = new NetTrafficStatsFragment(0, mMode);
            netTrafficStatsFragmentMonth.setModeListener(this);
            pagersFragment.add(netTrafficStatsFragmentMonth);
            NetTrafficStatsFragment netTrafficStatsFragmentWeek = new NetTrafficStatsFragment(2, mMode);
            netTrafficStatsFragmentWeek.setModeListener(this);
            pagersFragment.add(netTrafficStatsFragmentWeek);
            Calendar calendar = Calendar.getInstance();
            // The day page is fixed to the date the pages were first built. Calendar.MONTH is zero-based.
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            int mMonth = calendar.get(Calendar.MONTH);
            NetTrafficStatsFragment netTrafficStatsFragmentDay = new NetTrafficStatsFragment(
                    1, mMonth, mDay, false, false, mMode);
            netTrafficStatsFragmentDay.setModeListener(this);
            pagersFragment.add(netTrafficStatsFragmentDay);
        }
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.net_traffic_stats_of_month));
        titles.add(getString(R.string.net_traffic_stats_of_week));
        titles.add(getString(R.string.net_traffic_stats_of_current_day));
        // The pages are nested in this fragment, so they belong to its child fragment manager.
        mViewPager.setAdapter(new CommonFragmentAdapter(getChildFragmentManager(), pagersFragment,
                titles));

        return v;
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
    public void onPageScrollStateChanged(int position) {
        Log.i(TAG, "onPageScrollStateChanged=" + position);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected=" + position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
        Log.i(TAG, "onPageScrolled position=" + position + ",offset=" + offset + ", offsetPx="
                + offsetPx);
    }

    public int getCurrentPage() {
        // Only valid after onCreateView, because mViewPager is null until then.
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onModeChanged(int mode) {
        // mMode is stored first. If this runs before the pages exist, the list is empty, and the
        // pages built later pick up the new mode through their constructors.
        mMode = mode;
        int count = pagersFragment.size();
        Log.e(TAG, "onModeChanged__count=" + count);
        for (int i = 0; i < count; i++) {
            Log.e(TAG, "onModeChanged__i=" + i);
            ((NetTrafficStatsFragment) pagersFragment.get(i)).setMode(mMode);
        }
    }

    @Override
    public void onListSwitchChanged() {
        int count = pagersFragment.size();
        Log.e(TAG, "onListSwitchChanged__count=" + count);
        // Read once, before the loop. The page showing now is left as it is, and every other page
        // gets updateUI(200L).
        int currentPage = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            Log.e(TAG, "onListSwitchChanged__i=" + i);
            if (i != currentPage)
                ((NetTrafficStatsFragment) pagersFragment.get(i)).updateUI(200L);
        }
    }
}
