/*
 * Shows how long the screen has been in use today and over the past seven days, as two swipeable
 * pages that each hold a stacked bar chart, a top-categories breakdown and a most-used app list.
 * onCreate starts a worker thread that calls getStatisticsInfo on the shared AppsStatisticsUtils
 * instance and then posts SETUP_VIEWS to the handler 100 ms later. The handler builds both pages
 * and then hides the loading container. Both page builders read the statisticsUtils field, so they
 * rely on the runnable having assigned it first. Chart touch gestures are routed through
 * mCurrentPage, which the pager listener keeps current, so highlighting acts on the chart that is
 * on screen.
 */
package com.talletia.heartyservice.screenonmanager;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.utils.AppUsage;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;
import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.mifavor.widget.PagerSecond;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own chart gesture listener for both charts, so each gesture callback has to pick the
 * target chart from mCurrentPage.
 */
public class ScreenOnDurationActivity extends ActivityZTE implements OnChartGestureListener{
    private static final String TAG = "ScreenOnDuration";

    /**
     * Selects which category list and which per-category total initCategories reads; the values
     * are only compared, never used as counts.
     */
    private static final int TYPE_TODAY = 1;
    private static final int TYPE_7DAYS = 7;

    private BarChart mChartPast7Days;
    private BarChart mChartToday;
    private List<View> mViews;
    private ViewGroup mLoadingContainer;
    private ViewGroup otherContainer;
    private TextView resultOfComparing;
    private MostUsedRecyclerAdapter mostUsedRecyclerAdapter;
    private MostUsedPast7DaysRecyclerAdapter mostUsedPast7DaysRecyclerAdapter;

    /**
     * Page index: 0 is the today page and 1 is the past-7-days page. It starts at 0 and is updated
     * in onPageSelected.
     */
    private int mCurrentPage = 0;
    /**
     * mApps and mPeriods are parallel lists: indices 0 to 2 are the top three category rows and
     * index 3 is the "other" row. Each initCategories call replaces them, so once setupViews has
     * run they hold the past-7-days page's views.
     */
    private ArrayList<TextView> mApps;
    private ArrayList<TextView> mPeriods;
    private ViewPager mViewPager;
    private AppsStatisticsUtils statisticsUtils;
    private PagerSecond mPagerSecond;

    /**
     * Message codes for the handler; SETUP_VIEWS must be handled before UPDATE_UI because
     * mLoadingContainer is only assigned inside setupViews.
     */
    private static final int UPDATE_UI = 1;
    private static final int SETUP_VIEWS = 0;

    // Builds the views once the statistics are loaded, then hides the loading view
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that creates the activity,
            // so both cases run on the main thread where views may be touched.
            switch (msg.what){
                case UPDATE_UI:
                    mLoadingContainer.setVisibility(View.GONE);
                    break;
                case SETUP_VIEWS:
                    setupViews();
                    // Hiding the loading container is queued only after both pages exist, so the
                    // spinner stays up until the charts are built.
                    handler.sendEmptyMessage(UPDATE_UI);
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started in onCreate, which keeps the statistics call off the main
            // thread. The field is assigned here and then read by initCategories and both page
            // builders.
            statisticsUtils = AppsStatisticsUtils.getInstance();
            statisticsUtils.getStatisticsInfo();
            // The view setup is handed back to the handler after a 100 ms delay instead of being
            // called from this worker thread.
            handler.sendEmptyMessageDelayed(SETUP_VIEWS, 100);
        }
    };

    /**
     * Serves a fixed list of prebuilt views. instantiateItem returns the view itself as the page
     * key, which is why isViewFromObject compares by identity. destroyItem only detaches the view
     * and keeps it in the list, so a page that scrolls back in reuses the same chart and its data.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<View> views;
        private List<String> titles;

        public MyPagerAdapter(List<View> views, List<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    /**
     * Fills the category rows of one page. All four rows and the other-container are hidden first,
     * so rows with no data stay hidden on every early return. Up to three entries are shown in
     * list order. The fourth row sums whatever is left. For example, five categories with totals
     * 40, 30, 20, 6 and 4 show 40, 30 and 20 in rows one to three and 10 in the "other" row.
     */
    private void initCategories(View root, int type) {
        TextView firstApp = (TextView) root.findViewById(R.id.firstApp);
        TextView firstPeriod = (TextView) root.findViewById(R.id.firstPeriod);
        TextView secondApp = (TextView) root.findViewById(R.id.secondApp);
        TextView secondPeriod = (TextView) root.findViewById(R.id.secondPeriod);
        TextView thirdApp = (TextView) root.findViewById(R.id.thirdApp);
        TextView thirdPeriod = (TextView) root.findViewById(R.id.thirdPeriod);
        TextView otherApp = (TextView) root.findViewById(R.id.otherApps);
        TextView otherPeriod = (TextView) root.findViewById(R.id.otherPeriod);
        otherContainer = (ViewGroup) root.findViewById(R.id.other_container);
        mApps = new ArrayList<>();
        mApps.add(firstApp);
        mApps.add(secondApp);
        mApps.add(thirdApp);
        mApps.add(otherApp);
        mPeriods = new ArrayList<>();
        mPeriods.add(firstPeriod);
        mPeriods.add(secondPeriod);
        mPeriods.add(thirdPeriod);
        mPeriods.add(otherPeriod);
        for(int i = 0; i < 4; i++){
            mApps.get(i).setVisibility(View.GONE);
            mPeriods.get(i).setVisibility(View.GONE);
        }
        otherContainer.setVisibility(View.GONE);

        // If the statistics were never loaded, or the chosen list is null, the page keeps every
        // row hidden.
        if(statisticsUtils != null) {
            List<Map.Entry<String, CategoryUsage>> appsCategories;
            if(type == TYPE_TODAY) {
                appsCategories = statisticsUtils.getAppsCategoryListToday();
            }else{
                appsCategories = statisticsUtils.getAppsCategoryList7Days();
            }

            if(appsCategories == null){
                return;
            }
            // The i < 3 bound keeps this loop from touching index 3, which is reserved for the
            // summed remainder.
            for (int i = 0; i < appsCategories.size() && i<3;i++) {
                CategoryUsage categoryUsage = appsCategories.get(i).getValue();
                mApps.get(i).setText(categoryUsage.name);
                mApps.get(i).setVisibility(View.VISIBLE);
                long totalTime;
                if(type == TYPE_TODAY) {
                    totalTime = categoryUsage.totalTimeInforgroundToday;
                }else{
                    totalTime = categoryUsage.totalTimeInforgroundPast7Days;
                }
                // Integer division by 1000 drops any remainder before formatting; for example,
                // 125999 becomes 125.
                mPeriods.get(i).setText(AppsStatisticsUtils.formatElapsedTime(null, totalTime / 1000L));
                mPeriods.get(i).setVisibility(View.VISIBLE);
            }
            // Get total time spent on last few categories
            if(appsCategories.size() > 3){
                mApps.get(3).setVisibility(View.VISIBLE);
                long otherTotalTime = 0;
                // Sums every category from index 3 to the end with the same today/7-day field
                // choice as above, so the shown rows and the remainder always use the same period.
                for (int i = 3; i < appsCategories.size(); i++) {
                    if(type == TYPE_TODAY) {
                        otherTotalTime += appsCategories.get(i).getValue().totalTimeInforgroundToday;
                    }else {
                        otherTotalTime += appsCategories.get(i).getValue().totalTimeInforgroundPast7Days;
                    }
                }

                mPeriods.get(3).setText(AppsStatisticsUtils.formatElapsedTime(null, otherTotalTime / 1000L));
                Log.i(TAG, "Jason other time = " + otherTotalTime);
                mPeriods.get(3).setVisibility(View.VISIBLE);
                otherContainer.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Builds both pages from the same layout, today first and then past seven days. The title list
     * must follow the same order, because the adapter indexes views and titles by position and
     * onPageSelected treats position 0 as the today chart.
     */
    private void setupViews() {
        // Assigned here rather than in onCreate, so UPDATE_UI depends on this method having run.
        mLoadingContainer = (ViewGroup) findViewById(R.id.loading_container);

        mViews = new ArrayList<>();
        View todayView = View.inflate(this, R.layout.apps_details, null);
        View past7DaysView = View.inflate(this, R.layout.apps_details, null);
        mViews.add(todayView);
        mViews.add(past7DaysView);
        // Each setup call runs initCategories, which reassigns the shared row fields, so the call
        // order decides which page those fields point to afterwards.
        setupTodayView(todayView);
        setupPast7DaysView(past7DaysView);
        List<String> titles = new ArrayList<>();
        String title1 = getString(R.string.today);
        String title2 = getString(R.string.past7days);
        titles.add(title1);
        titles.add(title2);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        MyPagerAdapter adapter = new MyPagerAdapter(mViews, titles);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page so the gesture callbacks highlight the chart that is showing,
                // then replays the Y animation of the page that has just come into view.
                mCurrentPage = position;
                if(position == 0){
                    mChartToday.animateY(1000);
                }else{
                    mChartPast7Days.animateY(1000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The title strip is bound after the adapter is set, so it can read the page titles from
        // the adapter.
        mPagerSecond = (PagerSecond) findViewById(R.id.title_view);
        mPagerSecond.setViewPager(mViewPager);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar gets the up arrow, the title and a background color.
        setContentView(R.layout.screen_on_duration_activity);
        final ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getString(R.string.used_time_for_screen));
            ab.setBackgroundDrawable(new ColorDrawable(getColor(R.color.actionbar_bg_color)));
        }
        // Passing 0 gives a fully transparent color, and setIndicatorColorChange sets it as the
        // action bar background, so it replaces the drawable set just above. It is also applied to
        // the status bar.
        setIndicatorColorChange(0);

        // Statistics are gathered off the main thread; the screen shows the loading container
        // until the handler finishes the setup.
        new Thread(runnable).start();

        // Statistics
        Bundle bundle = new Bundle();
        bundle.putString("function_name","Digital");
        bundle.putString("path","Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    /**
     * On API 21 and up the status bar always takes the given color. When an action bar exists it
     * also takes the same color and stops showing the logo.
     */
    @Override
    public void setIndicatorColorChange(int color) {
        // Set the status bar and action bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(getActionBar() == null){
                getWindow().setStatusBarColor(color);
            }else{
                getActionBar().setBackgroundDrawable(new ColorDrawable(color));
                getActionBar().setDisplayUseLogoEnabled(false);
                getWindow().setStatusBarColor(color);
            }
        }
    }

    /**
     * Only calls super; all setup runs once, through onCreate and the handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the seven-day page. The whole body sits in a try block, so any exception stops the
     * setup at that point and leaves the chart partly set up, with the trace printed.
     */
    private void setupPast7DaysView(View view) {

        try {
            initCategories(view, TYPE_7DAYS);
            mChartPast7Days = (BarChart) view.findViewById(R.id.chart);
            mChartPast7Days.setMaxVisibleValueCount(10);


            YAxis leftAxis = mChartPast7Days.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawLabels(false);
            leftAxis.setLabelCount(0, true);

            YAxis rightAxis = mChartPast7Days.getAxisRight();
            // The right axis is disabled here but enabled again further down with the same
            // settings as the left, so it ends up enabled.
            rightAxis.setEnabled(false);

            Description description = mChartPast7Days.getDescription();
            description.setEnabled(false);
            mChartPast7Days.setPinchZoom(false);
            mChartPast7Days.setOnChartGestureListener(this);
            mChartPast7Days.setScaleYEnabled(false);

            mChartPast7Days.setDrawGridBackground(false);
            mChartPast7Days.setDrawBarShadow(false);

            mChartPast7Days.setDrawValueAboveBar(false);
            mChartPast7Days.setHighlightFullBarEnabled(true);

            XAxis xAxis = mChartPast7Days.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.TOP);
            Calendar calendar = Calendar.getInstance();
            // For example, on a Wednesday Calendar returns 4, which gives 3 here, and that index
            // is handed to the formatter.
            int today = calendar.get(Calendar.DAY_OF_WEEK) - 1; // sunday is 0 in DateValueFormater, but 1 in Calendar
            DateValueFormatter valueFormatter = new DateValueFormatter(this, 1);
            valueFormatter.setDayOfWeek(today);
            xAxis.setValueFormatter(valueFormatter);
            // Seven labels with granularity 1 give one label for each of the seven bars at x
            // values 0 to 6.
            xAxis.setLabelCount(7);
            xAxis.setGranularity(1f);

            mChartPast7Days.getAxisRight().setEnabled(true);
            YAxis leftAxis2 = mChartPast7Days.getAxisRight();
            leftAxis2.setAxisMinimum(0f);
            leftAxis2.setDrawLabels(false);
            leftAxis2.setLabelCount(0, true);

            mChartPast7Days.setDrawGridBackground(true);
            mChartPast7Days.setGridBackgroundColor(getColor(R.color.black_8));


            TextView time_of_screen_on = (TextView) view.findViewById(R.id.time_of_screen_on);

            ArrayList<BarEntry> values = new ArrayList<>();

            // The app list feeds the most-used adapter and the limit line. The category list feeds
            // the stacked segments and the stack labels.
            ArrayList<AppUsage> appUsages = statisticsUtils.getAppUsagesForPast7Days();
            List<Map.Entry<String, CategoryUsage>> appsCategories = statisticsUtils.getAppsCategoryList7Days();

            RecyclerView list = (RecyclerView) view.findViewById(R.id.most_used_apps);
            mostUsedPast7DaysRecyclerAdapter = new MostUsedPast7DaysRecyclerAdapter(this, appUsages);
            list.setAdapter(mostUsedPast7DaysRecyclerAdapter);
            list.setLayoutManager(new LinearLayoutManager(this));
            String[] labels = null;

            long totalTime = statisticsUtils.getTotalTimeForPast7Days();
            Log.i(TAG, "Jason test 7 totalTime = " + totalTime);
            // The average line is drawn only when at least one usage exists. It takes its value
            // from the first usage's allAppsAverageDurationPerDay and is added to the left axis,
            // whose minimum is 0.
            if (appUsages.size() > 0) {
                LimitLine ll1 = new LimitLine(appUsages.get(0).allAppsAverageDurationPerDay,
                        getString(R.string.average_time,
                                AppsStatisticsUtils.formatElapsedTime(null,appUsages.get(0).allAppsAverageDurationPerDay / 1000L)));
                ll1.setLineWidth(1.5f);
                ll1.enableDashedLine(10f, 10f, 0f);
                ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll1.setTextSize(12f);
                ll1.setTextColor(getColor(R.color.black_54));
                ll1.setLineColor( getColor(R.color.highlight_color));
                leftAxis.addLimitLine(ll1);
            }
            time_of_screen_on.setText(AppsStatisticsUtils.formatElapsedTime(null, totalTime / 1000L));
            try {
                Log.i(TAG, "Jason test 7 size = " + appsCategories.size());
                // Fewer than five categories give one label each. Five or more give four labels,
                // and the fourth becomes "others". With exactly four categories all four keep
                // their own names, and the bar loop below still puts category 3 alone into the
                // last slot, so labels and segments stay aligned.
                if(appsCategories.size() < 5){
                    labels = new String[appsCategories.size()];
                }else {
                    labels = new String[4]; // 4 for display 3 categories and 1 "others"
                }
                for (int i = 0; i < labels.length; i++) {
                    CategoryUsage categoryUsage = appsCategories.get(i).getValue();
                    labels[i] = categoryUsage.name;
                    Log.i(TAG, "Jason Screen 7days cat = " + categoryUsage.name + ", i = " + i);
                }
                if (appsCategories.size() > 4)
                    labels[labels.length - 1] = getString(R.string.others);
            }catch (Exception e){
                Log.i(TAG, "Jason 7days e = " + e.getMessage());
            }
            Log.i(TAG, "Jason 7days labels.length = " + labels.length);

            // Builds seven stacked bars, one per day index 0 to 6. Each bar takes index i of every
            // category's totalTimeForPerDay, so each of those arrays needs at least seven entries.
            if (labels.length > 0) {
                for (int i = 0; i < 7; i++) {
                    float[] v = new float[labels.length];

                    // If apps total has less than or equal to 3 categories
                    if(v.length <= 3) {
                        for(int j = 0; j< labels.length; j++){
                            v[j] = appsCategories.get(j).getValue().totalTimeForPerDay[i];
                        }
                    }else { // If apps total has 4 or more categories, get main 3 categories and sum the rest categories
                        for (int j = 0; j < labels.length - 1; j++) {
                            v[j] = appsCategories.get(j).getValue().totalTimeForPerDay[i];
                        }
                        // The last slot is reset and then gets the sum of categories 3 onward,
                        // which matches the "others" label when there are five or more categories.
                        v[v.length - 1] = 0;
                        for (int j = 3; j < appsCategories.size(); j++) {
                            CategoryUsage categoryUsage = appsCategories.get(j).getValue();
                            v[v.length - 1] += categoryUsage.totalTimeForPerDay[i];
                        }
                    }

                    // Add BarEntry for this day
                    values.add(new BarEntry(i, v, null));
                }
            }
            BarDataSet set1 = new BarDataSet(values, "");
            int[] colors = getResources().getIntArray(R.array.default_segments_colors);

            // Stack labels and colors are set only when there are categories; otherwise the data
            // set keeps the library's default color and has no entries.
            if(labels != null && labels.length > 0) {
                set1.setStackLabels(labels);
                set1.setColors(getColorsAry(colors, labels.length));
            }
            set1.setDrawValues(false);

            set1.setHighLightColor(getColor(R.color.highlight_color));
            set1.setHighLightAlpha(255);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // Half-width bars together with setFitBars leave a gap between the seven days.
            data.setBarWidth(.5f);
            mChartPast7Days.setData(data);
            mChartPast7Days.setFitBars(true);

            mChartPast7Days.animateY(1000);

            // The marker is tied to the chart so its popup stays within the chart's bounds when a
            // bar is highlighted.
            DurationMarkerView mv = new DurationMarkerView(this, false);
            mv.setChartView(mChartPast7Days); // For bounds control
            mChartPast7Days.setMarker(mv); // Set the marker to the chart
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the today page: 24 hourly stacked bars, a text comparing today's total with the daily
     * average, a most-used list and a legend. It uses the same category slotting as the seven-day
     * page.
     */
    private void setupTodayView(View view) {
        try {
            initCategories(view, TYPE_TODAY);
            mChartToday = (BarChart) view.findViewById(R.id.chart);
            resultOfComparing = (TextView) view.findViewById(R.id.resultOfComparing);

            Description description = mChartToday.getDescription();
            description.setEnabled(false);
            mChartToday.setOnChartGestureListener(this);

            XAxis xAxis;
            mChartToday.setMaxVisibleValueCount(24);

            mChartToday.setPinchZoom(false);
            mChartToday.setScaleYEnabled(false);

            mChartToday.setDrawBarShadow(false);
            mChartToday.setHighlightFullBarEnabled(true);


            YAxis leftAxis = mChartToday.getAxisLeft();
            // The left axis labels are turned off just below, so this formatter does not affect
            // what is drawn; the x axis gets its own instance.
            DateValueFormatter dateValueFormatter = new DateValueFormatter(this, 0);
            leftAxis.setValueFormatter(dateValueFormatter);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawLabels(false);
            leftAxis.setLabelCount(0, true);

            YAxis rightAxis = mChartToday.getAxisRight();
            rightAxis.setEnabled(true);
            rightAxis.setAxisMinimum(0f);
            rightAxis.setDrawLabels(false);
            rightAxis.setLabelCount(0, true);

            mChartToday.setDrawGridBackground(true);
            mChartToday.setGridBackgroundColor(getColor(R.color.black_8));

            mChartToday.setDrawValueAboveBar(false);

            xAxis = mChartToday.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.TOP);
            dateValueFormatter = new DateValueFormatter(this, 0);
            xAxis.setValueFormatter(dateValueFormatter);
            xAxis.setLabelCount(5);
            xAxis.setGranularity(1f);
            xAxis.setCenterAxisLabels(false);

            TextView time_of_screen_on = (TextView) view.findViewById(R.id.time_of_screen_on);

            ArrayList<BarEntry> values = new ArrayList<>();

            ArrayList<AppUsage> appUsages = statisticsUtils.getAppsUsageForToday();
            List<Map.Entry<String, CategoryUsage>> appsCategories = statisticsUtils.getAppsCategoryListToday();

            RecyclerView list = (RecyclerView) view.findViewById(R.id.most_used_apps);
            // The list adapter is created only for a non-null usage list, so onDestroy may find
            // mostUsedRecyclerAdapter null.
            if(appUsages != null) {
                mostUsedRecyclerAdapter = new MostUsedRecyclerAdapter(this, appUsages);
                list.setAdapter(mostUsedRecyclerAdapter);
                list.setLayoutManager(new LinearLayoutManager(this));
            }
            String[] labels = null;

            long totalTime = statisticsUtils.getTotalTimeForToday();
            Log.i(TAG, "Jason test totalTime = " + totalTime);
            time_of_screen_on.setText(AppsStatisticsUtils.formatElapsedTime(null, totalTime / 1000L));
            long averageTime = statisticsUtils.getAllAppsAverageDurationPerDay();
            // Compare today's total time with the daily average
            if(totalTime > averageTime){
                resultOfComparing.setText(getString(R.string.above_average,
                        AppsStatisticsUtils.formatElapsedTime(null,(totalTime - averageTime) / 1000L)));
                resultOfComparing.setTextColor(getColor(R.color.above_average));
            }else if(totalTime < averageTime){
                resultOfComparing.setText(getString(R.string.below_average,
                        AppsStatisticsUtils.formatElapsedTime(null, (averageTime - totalTime) / 1000L)));
                resultOfComparing.setTextColor(getColor(R.color.below_average));
            }else{
                resultOfComparing.setText(getString(R.string.equal_average));
                resultOfComparing.setTextColor(getColor(R.color.equal_average));
            }
            Log.i(TAG, "Jason today size = " + appsCategories.size());

            try {
                // Same rule as the seven-day page: up to four named slots, with the fourth renamed
                // "others" when there are more than four categories.
                if(appsCategories.size() < 5){
                    labels = new String[appsCategories.size()];
                }else {
                    labels = new String[4];
                }
                for (int i = 0; i < labels.length; i++) {
                    CategoryUsage categoryUsage = appsCategories.get(i).getValue();
                    labels[i] = categoryUsage.name;
                    Log.i(TAG, "Jason today Screen cat = " + categoryUsage.name + ", i = " + i);
                }
                if (appsCategories.size() > 4)
                    labels[labels.length - 1] = getString(R.string.others);
            }catch (Exception e){

            }
            Log.i(TAG, "Jason today labels.length = " + labels.length);


            // The labels.length > 0 condition means no bars at all when there are no categories.
            // Otherwise each hour index 0 to 23 reads totalTimeForPerHour[i] from every category.
            for (int i = 0; i < 24 && labels.length > 0; i++) {
                float[] v = new float[labels.length];

                // If apps total has less than or equal to 3 categories
                if(v.length <= 3) {
                    for(int j = 0; j< labels.length; j++){
                        v[j] = appsCategories.get(j).getValue().totalTimeForPerHour[i];
                    }
                }else { // If apps total has 4 or more categories, get main 3 categories and sum the rest categories
                    for (int j = 0; j < labels.length - 1; j++) {
                        v[j] = appsCategories.get(j).getValue().totalTimeForPerHour[i];
                    }
                    v[v.length - 1] = 0;
                    // The remainder slot sums categories 3 onward for this hour, matching the
                    // seven-day page's grouping.
                    for (int j = 3; j < appsCategories.size(); j++) {
                        CategoryUsage categoryUsage = appsCategories.get(j).getValue();
                        v[v.length - 1] += categoryUsage.totalTimeForPerHour[i];
                    }
                }

                // Add BarEntry for this hour
                values.add(new BarEntry(i, v, null));
            }

            Log.i(TAG, "Jason today values.size = " + values.size());

            BarDataSet set1;
            int[] colors = getResources().getIntArray(R.array.default_segments_colors);
            // With a single category the data set is named after it and drawn in first_color, so
            // the legend shows that name. Otherwise the data set name is empty and the stack
            // labels name each colored segment in the legend.
            if (labels.length == 1) {
                set1 = new BarDataSet(values, labels[0]);
                set1.setColors(new int[]{getColor(R.color.first_color)});
            } else {
                set1 = new BarDataSet(values, "");
                set1.setColors(getColorsAry(colors, labels.length));
            }
            set1.setStackLabels(labels);
            set1.setDrawValues(false);

            set1.setHighLightColor(getColor(R.color.highlight_color));
            set1.setHighLightAlpha(255);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            mChartToday.setData(data);
            mChartToday.setFitBars(true);
            mChartToday.animateY(1000);

            DurationMarkerView mv = new DurationMarkerView(this, true);
            mv.setChartView(mChartToday); // For bounds control
            mChartToday.setMarker(mv); // Set the marker to the chart

            // The legend sits under the chart at the bottom right, in a row with small forms.
            Legend l = mChartToday.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setFormSize(8f);
            l.setFormToTextSpace(4f);
            l.setXEntrySpace(6f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first length colors when the palette has enough, for example the first 4 of a
     * 6-color palette. When length is larger, the palette is returned whole and unchanged.
     */
    private int[] getColorsAry(int[] colors, int length) {
        if (length <= colors.length) {
            int[] temp = new int[length];
            for (int i = 0; i < length; i++) {
                temp[i] = colors[i];
            }
            colors = temp;
        }
        return colors;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button; other items go to the base
        // class.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On touch down, highlights the whole stacked bar under the finger on the visible chart, which
     * shows its duration marker. The pair with onChartGestureEnd keeps the marker visible only
     * while the finger is down.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (mCurrentPage == 0) {
            Highlight h = mChartToday.getHighlightByTouchPoint(me.getX(), me.getY());
            mChartToday.highlightValue(h);
        } else {
            Highlight h = mChartPast7Days.getHighlightByTouchPoint(me.getX(), me.getY());
            mChartPast7Days.highlightValue(h);
        }
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Clearing the highlight with null removes the marker when the gesture ends.
        if (mCurrentPage == 0) {
            mChartToday.highlightValues(null);
        } else {
            mChartPast7Days.highlightValues(null);
        }
    }

    /**
     * The remaining gesture callbacks are required by OnChartGestureListener and do nothing here.
     */
    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Each adapter's release is called before super. Both checks are needed because either adapter
     * can stay null if the activity is destroyed before SETUP_VIEWS runs or if a page setup threw
     * an exception.
     */
    @Override
    public void onDestroy() {
        if (mostUsedRecyclerAdapter != null) {
            mostUsedRecyclerAdapter.release();
        }
        if (mostUsedPast7DaysRecyclerAdapter != null) {
            mostUsedPast7DaysRecyclerAdapter.release();
        }
        super.onDestroy();
    }
}
