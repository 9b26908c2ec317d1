/*
 * Hosts two NetTrafficControlFragment pages in a ViewPagerScroll, with a SmartTabLayout tab strip
 * above them. The first page is built with argument 1 and titled software_data_title, and the
 * second with argument 0 and titled software_system_title. onCreateView rebuilds the page list on
 * every call and wires the pager, the tab strip and this fragment as page-change listener. The
 * lifecycle and page-change callbacks only log.
 */
package com.talletia.heartyservice.net;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.common.ui.smarttablayout.SmartTabLayout;
import com.talletia.heartyservice.common.ui.smarttablayout.TabColorizerHS;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;

import java.util.ArrayList;

public class NetTrafficControlTabFragment extends Fragment implements ViewPager.OnPageChangeListener{
	private static final String TAG = "NetTrafficControlTabFragment";


	/**
	 * Cleared and refilled in onCreateView so that a recreated view does not collect duplicate
	 * pages.
	 */
	private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
	private ViewPagerScroll mViewPager = null;

	private static ArrayList<String> mInstalledList = new ArrayList<String>();
	private static ArrayList<String> mSystemList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View mContentView = inflater.inflate(R.layout.net_traffic_tabhost,
				container, false);
		mViewPager = (ViewPagerScroll) mContentView.findViewById(R.id.viewpager);
		
		// With two pages, a limit of 1 keeps the unseen neighbor page alive, so both pages stay
		// created while the pager exists.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setViewTouchMode(false);

		pagersFragment.clear();
		// Page order follows the order pages are added: the fragment built with 1 is tab 0 and the
		// one built with 0 is tab 1, matching the title order below.
		NetTrafficControlFragment mInstalledFragment = new NetTrafficControlFragment(1);
		pagersFragment.add(mInstalledFragment);
		NetTrafficControlFragment mSystemFragment = new NetTrafficControlFragment(0);
		pagersFragment.add(mSystemFragment);

		ArrayList<String> mTitles = new ArrayList<String>();
		mTitles.add(getString(R.string.software_data_title));
		mTitles.add(getString(R.string.software_system_title));
		// The child fragment manager is used because the pages are nested inside this fragment and
		// share its lifecycle.
		mViewPager.setAdapter(new CommonFragmentAdapter(getChildFragmentManager(), pagersFragment, mTitles));
		SmartTabLayout smartTabLayout = (SmartTabLayout) mContentView.findViewById(R.id.indicator);
		smartTabLayout.setCustomTabColorizer(new TabColorizerHS(getActivity()));
		smartTabLayout.setViewPager(mViewPager);
		// The tab strip gets this fragment as its page listener; the callbacks below only log
		// position, offset and state.
		smartTabLayout.setOnPageChangeListener(this);
		Log.i(TAG, "pagersFragment.size=" + pagersFragment.size());

		return mContentView;
	}


	@Override
	public void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");
	}


	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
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
}
