/*
 * Hosts three swipeable traffic statistics pages (month, week and current day, in that order) in a
 * ViewPager with a tab indicator, and refreshes each page when it becomes the selected one.
 * onCreate builds the fragment list, the matching title list and the adapter, then registers this
 * activity as the indicator's page listener. Positions in the pager equal indices in
 * pagersFragment, which showAdjDialog, onPageSelected and getCurrentPage rely on.
 */
package com.talletia.heartyservice.net;

import android.app.Fragment;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class NetTrafficHost extends ZTEMiFavorFragmentActivity implements ViewPager.OnPageChangeListener{
    
	private static final String TAG = "NetTrafficHost";
	/**
	 * Pages in display order; each index must match the title at the same index in onCreate, since
	 * the adapter pairs them by position.
	 */
	private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();	
	private ViewPagerScroll mViewPager = null;
	
	private boolean NetTrafficStatsFragmentUpdated = false;
	private boolean mNeedUpdateNetTrafficFragment = false;
	
	public void setNeedUpdateNetTrafficFragment(boolean needUpdate){
		mNeedUpdateNetTrafficFragment = needUpdate;
	}
	NetTrafficUtils netUtils = null;
	
	/**
	 * Delegates to the page at index 0, the month statistics page.
	 */
	public void showAdjDialog() {
		((NetTrafficFragment)pagersFragment.get(0)).showAdjDialog();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		netUtils = NetTrafficUtils.getInstance(this);
		Log.i(TAG, "NetTrafficHost onCreate");
		setAllTheme();
		setContentView(R.layout.net_traffic_tabhost);
		initActionBar(getString(R.string.net_traffic_stats), null);
		mViewPager = (ViewPagerScroll)findViewById(R.id.viewpager);
		// Keeps one page on each side of the current one alive, so with three pages the neighbours
		// of the selected page stay created while swiping.
		mViewPager.setOffscreenPageLimit(1);
		Fragment netTrafficStatsFragmentMonth = new NetTrafficStatsFragment(0);
		pagersFragment.add(netTrafficStatsFragmentMonth);
		Fragment netTrafficStatsFragmentWeek = new NetTrafficStatsFragment(2);
		pagersFragment.add(netTrafficStatsFragmentWeek); 
		
		// The day page is built for today's month and day of month; Calendar.MONTH is zero-based,
		// so in March month is 2.
		Calendar calendar = Calendar.getInstance();
        int day=calendar.get(Calendar.DATE);
        int month=calendar.get(Calendar.MONTH);
		Fragment netTrafficStatsFragmentDay = new NetTrafficStatsFragment(1, month, day, false, false);
		pagersFragment.add(netTrafficStatsFragmentDay); 
		
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.net_traffic_stats_of_month));
		titles.add(getString(R.string.net_traffic_stats_of_week));
        titles.add(getString(R.string.net_traffic_stats_of_current_day));
		
		CommonFragmentAdapter  mPagerAdapter = new CommonFragmentAdapter(getFragmentManager(), pagersFragment, titles);
		mViewPager.setAdapter(mPagerAdapter);		
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        // Setting the adapter does not deliver onPageSelected for the starting page, so the first
        // page is refreshed directly right after this.
        indicator.setOnPageChangeListener(this);
        
        ((NetTrafficStatsFragment)pagersFragment.get(0)).updateUI(200);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onPageScrolled(int position, float offset, int offsetPx) {
		Log.i(TAG, "onPageScrolled position=" + position + ",offset=" + offset + ", offsetPx=" + offsetPx);
	}

	@Override
	public void onPageSelected(int position) {	
		// Refreshes the newly selected page, looked up by its position in pagersFragment, then
		// sets the pager's touch mode flag to false.
		Log.i(TAG, "onPageSelected=" + position);
		((NetTrafficStatsFragment)pagersFragment.get(position)).updateUI(200);
		mViewPager.setViewTouchMode(false);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	    Log.i(TAG, "onPageScrollStateChanged=" + state);
	}
	
	/**
	 * Position of the visible page, which is also its index in pagersFragment: 0 month, 1 week, 2
	 * current day.
	 */
	public int getCurrentPage(){
		return mViewPager.getCurrentItem();
	}
}
