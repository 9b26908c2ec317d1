/*
 * Shows a data-traffic statistics screen with three swipeable pages (month, week and current day),
 * each a NetTrafficStatsFragment given the SIM position read from the launching intent. All setup
 * happens in onCreate: it builds the pages in order, gives them to a CommonFragmentAdapter on the
 * pager, and links the PagerSecond title strip to the pager with this activity as its page
 * listener. The page callbacks only log. onCreate also tints a spacer view to the theme colour and
 * sends one analytics event each time the activity is created.
 */
package com.talletia.heartyservice.net;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.ViewPagerScroll;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;
import java.util.Calendar;

public class NetTrafficStatsActivity extends ZTEMiFavorFragmentActivity implements
         ViewPager.OnPageChangeListener {
    private static final String TAG = "NetTrafficStatsActivity";
    public static final String MONTH_APP_LIST = "MONTH_APP_LIST";
    public static final String SIM_POSITION = "simPos";
    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();
    private ViewPagerScroll mViewPager = null;
    NetTrafficUtils netUtils = null;
    /**
     * Stays -2 when the intent carries no SIM_POSITION extra; every page receives this same value
     * through setSimPos.
     */
    private int simPos = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simPos = getIntent().getIntExtra(SIM_POSITION, -2);
        netUtils = NetTrafficUtils.getInstance(this);

        Log.i(TAG, "NetTrafficStatsActivity onCreate");
        setContentView(R.layout.net_traffic_tabhost_3);

        initActionBar(getString(R.string.net_traffic_stats), null);

        mViewPager = (ViewPagerScroll) findViewById(R.id.viewpager);
        // With three pages and a limit of two on each side, every page stays alive from any
        // position, so swiping never rebuilds a page's view.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setViewTouchMode(false);

        // Pages: month (type 0), week (type 2), current day (type 1)
        NetTrafficStatsFragment netTrafficStatsFragmentMonth = new NetTrafficStatsFragment(0);
        netTrafficStatsFragmentMonth.setSimPos(simPos);
        pagersFragment.add(netTrafficStatsFragmentMonth);
        NetTrafficStatsFragment netTrafficStatsFragmentWeek = new NetTrafficStatsFragment(2);
        netTrafficStatsFragmentWeek.setSimPos(simPos);
        pagersFragment.add(netTrafficStatsFragmentWeek);
        // The day page is fixed to the date at creation time; Calendar.MONTH is zero-based, so
        // March gives mMonth = 2.
        Calendar calendar = Calendar.getInstance();
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = calendar.get(Calendar.MONTH);
        NetTrafficStatsFragment netTrafficStatsFragmentDay = new NetTrafficStatsFragment(
                1, mMonth, mDay, false, false);
        netTrafficStatsFragmentDay.setSimPos(simPos);
        pagersFragment.add(netTrafficStatsFragmentDay);
        // Titles are added in the same month, week, day order as the fragments in pagersFragment.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.net_traffic_stats_of_month));
        titles.add(getString(R.string.net_traffic_stats_of_week));
        titles.add(getString(R.string.net_traffic_stats_of_current_day));
        // The activity hosts the pages directly, so they are managed by the support fragment
        // manager.
        mViewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pagersFragment,
                titles));

        PagerSecond pagerSecond = (PagerSecond) findViewById(R.id.title_view);
        pagerSecond.setViewPager(mViewPager);
        // The listener is registered on the title strip rather than on the pager, so the three
        // callbacks below arrive through PagerSecond.
        pagerSecond.setOnPageChangeListener(this);
        View space = findViewById(R.id.space);
        // The layout may lack the space view, and theme type 0 keeps its default background.
        if (space != null && ThemeUtils.getCurrentThemeType() != 0) {
            int color = ThemeUtils.getCurrentThemeColor();
            space.setBackgroundColor(color);
        }
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "DataUsage");
        bundle.putString("path", "Optimize");
        // Fires on every onCreate, including when the activity is recreated.
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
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

    /**
     * Returns 0 for month, 1 for week or 2 for day. mViewPager is only set in onCreate, so calling
     * this earlier throws.
     */
    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }
}
