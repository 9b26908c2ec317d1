/*
 * Hosts two NetTrafficBackgroundControlFragment pages in a ViewPagerScroll, installed apps first
 * and system apps second, with a PagerSecond indicator showing the titles in the same order. The
 * page fragments are built anew in each onCreateView and handed to CommonFragmentAdapter with the
 * child fragment manager, so they live inside this fragment. The page-change callbacks only log.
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
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;

public class NetTrafficBackgroundControlTabFragment extends Fragment implements ViewPager.OnPageChangeListener{
    private static final String TAG = "NetTrafficBackgroundControlTabFragment";
    private ViewPagerScroll mViewPager = null;
    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
    private static ArrayList<String> mInstalledList = new ArrayList<String>();
    private static ArrayList<String> mSystemList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mNetmanaRootView = inflater.inflate(R.layout.net_traffic_tabhost, container, false);

        mViewPager = ((ViewPagerScroll)mNetmanaRootView.findViewById(R.id.viewpager));
        // With two pages, a limit of 1 keeps the other page loaded while one is shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setViewTouchMode(false);
        Fragment mInstalledFragment = new NetTrafficBackgroundControlFragment(NetTrafficBackgroundControlFragment.TYPE_INSTALL);
        // Cleared first because onCreateView runs again whenever the view is recreated, which
        // would otherwise add a second pair of pages.
        pagersFragment.clear();
        pagersFragment.add(mInstalledFragment);
        Fragment systemFragment = new NetTrafficBackgroundControlFragment(NetTrafficBackgroundControlFragment.TYPE_SYSTEM);
        pagersFragment.add(systemFragment);

        // Titles must stay in the same order as pagersFragment, since the adapter pairs them by
        // position.
        ArrayList<String> titlelist = new ArrayList<String>();
        titlelist.add(getString(R.string.software_data_title));
        titlelist.add(getString(R.string.software_system_title));
        mViewPager.setAdapter(new CommonFragmentAdapter(getChildFragmentManager(),pagersFragment,titlelist));

        PagerSecond mViewPageIndicator = (PagerSecond) mNetmanaRootView.findViewById(R.id.title_view);
        mViewPageIndicator.setViewPager(mViewPager);
        // Page changes are received through the indicator rather than from the pager directly.
        mViewPageIndicator.setOnPageChangeListener(this);

        View mSpaceView = mNetmanaRootView.findViewById(R.id.space);  // tint the spacer with the theme color
        // The spacer is tinted only when the theme type is non-zero; otherwise it keeps the color
        // from its layout.
        if(mSpaceView != null) {
            int mThemeType = ThemeUtils.getCurrentThemeType();
            if(mThemeType != 0) {
                int mThemeColor = ThemeUtils.getCurrentThemeColor();
                mSpaceView.setBackgroundColor(mThemeColor);
            }
        }

        return mNetmanaRootView;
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
        Log.i(TAG,"onPageScrolled position="+position+",offset="+offset+", offsetPx="+offsetPx);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG,"onPageSelected="+position);
     }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i(TAG,"onPageScrollStateChanged="+state);
    }
}
