/*
 * Hosts the intercept screens as three swipeable tabs: blocked calls, blocked messages and
 * intercept settings. A ViewPager holds the three fragments, a tab indicator with the given titles
 * sits above it, and a "target" string extra in the launch intent selects the starting tab.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.Fragment;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Window;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;

import java.util.ArrayList;

public class ZTEInterceptActivity extends ZTEMiFavorFragmentActivity {
    ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // The no-title feature is requested before setContentView, because window features
            // must be requested before any content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.settings_host_layout);
            ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
            // With three pages, a limit of 2 keeps every page alive whichever tab is showing.
            mViewPager.setOffscreenPageLimit(2);
            Fragment callsInterceptFragment = new ZTECallsInterceptFragment();
            pagersFragment.add(callsInterceptFragment);
            Fragment smsInterceptFragment = new ZTESMSInterceptFragment();
            pagersFragment.add(smsInterceptFragment);
            Fragment settingInterceptFragment = new ZTEInterceptSettingFragment();
            pagersFragment.add(settingInterceptFragment);

            // The titles are added in the same order as the fragments, so each tab label matches
            // its page.
            ArrayList<String> titles = new ArrayList<String>();

            titles.add(getString(R.string.blocked_call));
            titles.add(getString(R.string.blocked_message));
            titles.add(getString(R.string.blocked_setting));
            mViewPager.setAdapter(new CommonFragmentAdapter(getFragmentManager(), pagersFragment,
                            titles));

            TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(mViewPager);
            // currentColorId is inherited from the base activity.
            indicator.setBackgroundResource(currentColorId);
            // An absent or unmatched extra skips every branch, and the pager keeps whatever page
            // it starts on.
            String extra = getIntent().getStringExtra("target");
            if (extra != null && extra.equals("intercepted_phone")) {
                mViewPager.setCurrentItem(0);
            } else if (extra != null && extra.equals("intercepted_msg")) {
                mViewPager.setCurrentItem(1);
            } else if (extra != null && extra.equals("intercepted_setting")) {
                mViewPager.setCurrentItem(2);
            }
    }
}
