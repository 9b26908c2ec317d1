/*
 * Shows one app's foreground-usage details from an AppUsage passed in the launching intent's
 * "bundle" extra, and lets the user set a daily-style time limit for it. A bar chart plots 24
 * hourly values for today or 7 daily values for the past week, and a pie chart compares the app
 * with all other apps over the same span. onCreate reads the bundle, builds both charts and the
 * views, then loads any saved limit row from AppsLimitSQLiteOpenHelper to set the switch. Both
 * switch toggles and durations returned by LimitUsingTimeActivity end in saveLimitTime, which
 * compares the last saved state with the current one to write, delete or leave the limit row.
 */
package com.talletia.heartyservice.screenonmanager;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppUsage;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppUsageDetailsActivity extends ActivityZTE implements  OnChartGestureListener,View.OnClickListener {
    private static final String TAG = "AppUsageDetailsActivity";
    private BarChart chart;
    private PieChart pieChart;
    private boolean displayToday = true;
    private SwitchZTE enableLimit;
    private AppUsage appUsage;
    //inital value 15 mins
    private int limitTime = 900;
    private TextView limitTimeTxt;
    private AppsLimitSQLiteOpenHelper helper;
    /**
     * Current switch state, set by the switch listener and by onCreate when the saved row is
     * loaded.
     */
    private boolean isCurLimited = false;
    /**
     * Whether a row with ENABLE_LIMIT = 1 exists as of the last load or save; saveLimitTime compares
     * it with isCurLimited to choose between update, delete and insert.
     */
    private boolean lastLimitedStatus = false;
    /**
     * Limit time, in seconds, as last loaded or saved; 0 means no row has been loaded, which
     * handleSelectingDuration treats as "offer the 15 minute default".
     */
    private int lastLimitTime = 0;
    /**
     * Request code used to match the picker's reply in onActivityResult.
     */
    private static final int LIMIT_SETTING = 2;
    private Handler handler = new Handler();
    private View limitUsageContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_usage_detail_activity);

        // The bundle must be read before initChart, initPieChart and setupViews, which all
        // dereference appUsage and displayToday.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getBundleExtra("bundle");
            displayToday = b.getBoolean("display_today");
            appUsage = b.getParcelable("AppUsage");
            Log.i(TAG, "Robin, appUsage pkg = " + appUsage.pkgName);
        }
        // setupViews has to run before the limit row is loaded below, because it assigns
        // enableLimit, limitTimeTxt and limitUsageContainer.
        initChart();
        initPieChart();
        setupViews();

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(appUsage.label);
            ab.setBackgroundDrawable(new ColorDrawable(getColor(
                    R.color.actionbar_bg_color)));
        }
        // On Lollipop and later this replaces the action bar background set just above with color
        // 0, which is fully transparent in ARGB.
        setIndicatorColorChange(0);

        // The app itself can't be limited
        if (appUsage.pkgName.equals("com.talletia.heartyservice")) {
            limitUsageContainer.setVisibility(View.GONE);
        } else {
            // Loads the saved limit for this package; a missing row leaves the 900 second default
            // in limitTime and the switch off.
            helper = AppsLimitSQLiteOpenHelper.getInstance();
            Log.i(TAG, "Robin onResume Begin ___________");
            ContentValues values = helper.getLimitedAppInfo(appUsage.pkgName);
            if (null != values) {
                int enable = values.getAsInteger(AppsLimitSQLiteOpenHelper.ENABLE_LIMIT);
                lastLimitTime = values.getAsInteger(AppsLimitSQLiteOpenHelper.LIMIT_TIME);
                limitTime = lastLimitTime;
                Log.i(TAG, "Robin onResume enable = " + enable + ", lastLimitTime = " + lastLimitTime);
                if (enable == 1) {
                    isCurLimited = true;
                    // lastLimitedStatus is set before setChecked(true) so that if the switch
                    // listener fires, saveLimitTime sees an unchanged status and time and writes
                    // nothing.
                    lastLimitedStatus = true;
                    enableLimit.setChecked(true);
                } else {
                    isCurLimited = false;
                    enableLimit.setChecked(false);
                }
                limitTimeTxt.setText(AppsStatisticsUtils.formatElapsedTime(null, lastLimitTime));
            } else {
                enableLimit.setChecked(false);
                isCurLimited = false;
            }
        }
    }

    @Override
    public void setIndicatorColorChange(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getActionBar() == null) {
                getWindow().setStatusBarColor(color);
            } else {
                getActionBar().setBackgroundDrawable(new ColorDrawable(color));
                getActionBar().setDisplayUseLogoEnabled(false);
                getWindow().setStatusBarColor(color);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks StandardInterfaceUtils to drop the package from the locked list, and only on success
     * tells AutoRunUtil to refresh the app-lock state with true.
     */
    private void removeFromLockedPackage(String pkgName) {
        boolean success = StandardInterfaceUtils.removeLockedPackage(pkgName);
        Log.i(TAG, "Robin removeFromLockedPackage success 000 pkg = " + pkgName);
        if (success) {
            AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(), true);
            Log.i(TAG, "Robin removeFromLockedPackage success pkg = " + pkgName);
        }
    }

    /**
     * Persists the limit by comparing lastLimitedStatus with isCurLimited. A change of time while
     * still limited rewrites the row, turning the limit off deletes it, and turning it on inserts
     * a new row. If the limit was off and stays off, nothing is written.
     */
    private void saveLimitTime() {
        if (lastLimitedStatus) {
            if (isCurLimited) {
                // Save the limit time if it changes
                if (lastLimitTime != limitTime) {
                    // Re-reads the stored row so that replace keeps its other columns, such as the
                    // delay and locked flags, and only LIMIT_TIME changes; if no row is found
                    // nothing is written.
                    ContentValues values = helper.getLimitedAppInfo(appUsage.pkgName);

                    if (values != null) {
                        values.put(AppsLimitSQLiteOpenHelper.PKG_NAME, appUsage.pkgName);
                        values.put(AppsLimitSQLiteOpenHelper.LIMIT_TIME, limitTime);

                        long row = helper.replace(values);
                        Log.i(TAG, "Robin back 11 replace row = " + row);
                    }
                }
            } else {
                // Remove from the table because the limit time switched is off.
                int row = helper.delete(AppsLimitSQLiteOpenHelper.PKG_NAME + "=?",
                        new String[] {appUsage.pkgName});
                Log.i(TAG, "Robin back delete row = " + row);
                // The framework is told of the deletion unless delete reports -1.
                if (row != -1) {
                    LimitAppsUtils.updateToFramework();
                }
            }
        } else {
            Log.i(TAG, "Robin saveLimitTime 2222 ");
            if (isCurLimited) {
                // A new row starts with the limit enabled, all delay fields zeroed, and LOCKED_APP
                // set to 1 only if the package is in the list of currently locked packages.
                List<String> allLockedPkgs = StandardInterfaceUtils.getAllLockedPackages();
                ContentValues values = new ContentValues();
                values.put(AppsLimitSQLiteOpenHelper.PKG_NAME, appUsage.pkgName);
                values.put(AppsLimitSQLiteOpenHelper.LIMIT_TIME, limitTime);
                values.put(AppsLimitSQLiteOpenHelper.ENABLE_LIMIT, 1);
                values.put(AppsLimitSQLiteOpenHelper.ENABLE_DELAY, 0);
                values.put(AppsLimitSQLiteOpenHelper.DELAY_TYPE, 0);
                values.put(AppsLimitSQLiteOpenHelper.DELAY_TIME, 0);
                if (allLockedPkgs.contains(appUsage.pkgName)) {
                    values.put(AppsLimitSQLiteOpenHelper.LOCKED_APP, 1);
                } else {
                    values.put(AppsLimitSQLiteOpenHelper.LOCKED_APP, 0);
                }
                long row = helper.replace(values);
                Log.i(TAG, "Robin back 22 insert row = " + row + ", isCurLimited = " + isCurLimited);
            }
        }
        // The snapshot is taken after every call, even one that wrote nothing, so the next call
        // compares against this state.
        lastLimitedStatus = isCurLimited;
        lastLimitTime = limitTime;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initChart() {
        chart = findViewById(R.id.chart);
        // Bars show per-hour or per-day foreground time; y-scaling and pinch zoom are off, so only
        // horizontal zoom remains.
        chart.getDescription().setEnabled(false);

        // if more than 40 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(40);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setScaleYEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        chart.setDrawValueAboveBar(false);
        chart.setHighlightFullBarEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        // Both y axes are pinned at zero with no labels; the right axis is first disabled and then
        // enabled again below with the same settings.
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawLabels(false);
        leftAxis.setLabelCount(0, true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.TOP);

        // Granularity 1 keeps x labels on whole indexes, one per hour or per day.
        xLabels.setGranularity(1f);
        rightAxis.setEnabled(true);
        rightAxis.setAxisMinimum(0);
        rightAxis.setDrawLabels(false);
        rightAxis.setLabelCount(0, true);

        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(getColor(R.color.black_8));

        if (displayToday) {
            xLabels.setValueFormatter(new DateValueFormatter(this, 0));
            xLabels.setLabelCount(5);
        } else {
            Calendar calendar = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
            // gives 0 to 6, with Sunday as 0, for the formatter.
            int day_of_week_ = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            DateValueFormatter dateValueFormatter = new DateValueFormatter(this, 1);
            dateValueFormatter.setDayOfWeek(day_of_week_);
            xLabels.setValueFormatter(dateValueFormatter);
            xLabels.setLabelCount(7);

            // set a limit line
            LimitLine ll1 = new LimitLine(appUsage.averageDurationPerDay, "");
            ll1.setLineWidth(1.5f);
            ll1.enableDashedLine(10f, 10f, 0f);
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll1.setTextSize(12f);
            ll1.setTextColor(getColor(R.color.black_54));
            ll1.setLineColor(getColor(R.color.highlight_color));

            leftAxis.addLimitLine(ll1);
        }

        TextView time_of_screen_on = findViewById(R.id.time_of_screen_on);

        final ArrayList<BarEntry> values = new ArrayList<>();
        int start = 0;
        int count = 0;
        String[] mLabels = null;
        if (displayToday) {
            // The totals are divided by 1000 before formatting, putting them in the same unit as
            // limitTime, which is passed to formatElapsedTime unscaled.
            time_of_screen_on.setText(AppsStatisticsUtils.formatElapsedTime(
                    null, appUsage.getTotalTimeInforgroundToday() / 1000));
            count = 24;
            // Today's bars are indexes 0 to 23 from totalTimeForPerHour; the weekly branch uses
            // indexes 0 to 6 from totalTimeForPerDay, so those arrays must be at least that long.
            for (int i = 0; i < count; i++) {
                float val = appUsage.totalTimeForPerHour[i];
                BarEntry barEntry = new BarEntry(i, val, null);
                values.add(barEntry);
            }
        } else {
            time_of_screen_on.setText(AppsStatisticsUtils.formatElapsedTime(
                    null, appUsage.getTotalTimeInforgroundPast7Days() / 1000));
            count = 7;
            for (int i = 0; i < count; i++) {
                float val = appUsage.totalTimeForPerDay[i];
                BarEntry barEntry = new BarEntry(i, val, null);
                values.add(barEntry);
            }
        }

        BarDataSet set1;
        set1 = new BarDataSet(values, "");
        set1.setColor(getColor(R.color.first_color));
        if (start != 0) {
            set1.setStackLabels(mLabels);
        }
        set1.setDrawValues(false);
        set1.setHighLightColor(getColor(R.color.highlight_color));
        set1.setHighLightAlpha(255);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        // Seven weekly bars are narrowed to 0.3 of a slot; the 24 hourly bars keep the library's
        // default width.
        if (!displayToday)
            data.setBarWidth(0.3f);
        chart.setData(data);
        chart.setFitBars(true);
        chart.animateY(1500);

        // Gesture callbacks below drive the highlight, and with it the marker view, while a finger
        // is on the chart.
        chart.setOnChartGestureListener(this);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
        // The single data set has an empty label, so the legend is hidden.
        l.setEnabled(false);

        DurationMarkerView mv;
        if (displayToday)
            mv = new DurationMarkerView(this, true);
        else
            mv = new DurationMarkerView(this, false);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
    }

    private void initPieChart() {
        pieChart = findViewById(R.id.pie_chart);

        // Percent values pair with the PercentFormatter set in setData, although slice values are
        // not drawn.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        Legend pl = pieChart.getLegend();
        pl.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        pl.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        pl.setOrientation(Legend.LegendOrientation.VERTICAL);
        pl.setDrawInside(false);
        pl.setXEntrySpace(7f);
        pl.setYEntrySpace(0f);
        pl.setYOffset(0f);

        // entry label styling
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);

        pieChart.animateY(1400, Easing.EaseInOutQuad);

        // Fills the chart from the same AppUsage; the hole radius of 58 set above is overridden to
        // 60 there.
        setData(appUsage);
    }

    private void setupViews() {
        limitTimeTxt = findViewById(R.id.limit_time);
        limitUsageContainer = findViewById(R.id.enable_time_limit);
        limitUsageContainer.setOnClickListener(this);

        View averageContainer = findViewById(R.id.average_container);
        // The average row only appears in the weekly view, but its text is set either way.
        if (displayToday) {
            averageContainer.setVisibility(View.GONE);
        } else {
            averageContainer.setVisibility(View.VISIBLE);
        }

        TextView average = findViewById(R.id.average);
        average.setText(AppsStatisticsUtils.formatElapsedTime(null, appUsage.averageDurationPerDay / 1000));

        TextView appType = findViewById(R.id.app_type);
        AppsCategoryDBHelper helper = AppsCategoryDBHelper.getInstance();
        String category = helper.getAppCategory(appUsage.pkgName);
        appType.setText(category);

        enableLimit = findViewById(R.id.time_limit_switch);
        // Each toggle updates the text at once and calls saveLimitTime, so the change is stored
        // immediately, not when the screen closes.
        enableLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCurLimited = isChecked;

                if (isCurLimited) {
                    limitTimeTxt.setText(AppsStatisticsUtils.formatElapsedTime(null, limitTime));
                } else {
                    limitTimeTxt.setText(R.string.limit_time);
                }

                saveLimitTime();
            }
        });
    }

    /**
     * Builds two slices, first the app and then all other apps, for today or for the past 7 days;
     * the colors list follows the same order, so the app gets first_color.
     */
    private void setData(AppUsage appUsage) {
        final ArrayList<PieEntry> entries = new ArrayList<>();

        if (displayToday) {
            entries.add(new PieEntry(
                    appUsage.totalTimeInforgroundToday, appUsage.label, null, null));
            entries.add(new PieEntry(
                    appUsage.otherAppsTotalTimeInforgroundToday, getString(R.string.other_apps),
                    null, null));
        } else {
            entries.add(new PieEntry(
                    appUsage.totalTimeInforgroundPast7Days, appUsage.label, null, null));
            entries.add(new PieEntry(
                    appUsage.otherAppsTotalTimeInforgroundPast7Days,
                    getString(R.string.other_apps), null, null));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setDrawValues(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(getColor(R.color.first_color));
        colors.add(getColor(R.color.other_color));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        pieChart.setCenterTextColor(getColor(R.color.pie_chart_center_text_color));
        pieChart.setCenterText(getString(R.string.usage_percentage, appUsage.label));
        pieChart.setHoleRadius(60);
        pieChart.setDrawEntryLabels(false);

        // highlight the first slice
        Highlight h = new Highlight(0f, 0f, 0);
        pieChart.highlightValue(h);
        pieChart.invalidate();
    }

    @Override
    public void onChartGestureStart(MotionEvent me,
            ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Highlighting the bar under the touch point when a gesture starts shows the marker for
        // it; onChartGestureEnd clears it with a null highlight.
        Highlight h = chart.getHighlightByTouchPoint(me.getX(), me.getY());
        chart.highlightValue(h);
    }

    @Override
    public void onChartGestureEnd(MotionEvent me,
            ChartTouchListener.ChartGesture lastPerformedGesture) {
        Highlight h = null;
        chart.highlightValue(h);
    }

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
    public void onChartFling(MotionEvent me1, MotionEvent me2,
            float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // The home (up) button acts like the back key; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        default:
            returnValue = super.onOptionsItemSelected(item);
            break;
        }

        return returnValue;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.enable_time_limit:
                // Tapping the row opens the duration picker only while the limit switch is on.
                if (isCurLimited) {
                    handleSelectingDuration();
                }
                break;
            default:
                break;
        }
    }

    private void handleSelectingDuration() {
        // With no loaded limit the picker starts at 0 h 15 min. Otherwise limitTime is split, so
        // 5400 seconds gives h = 5400 / 3600 = 1 and m = (5400 / 60) % 60 = 30.
        int available_time = lastLimitTime;
        int h = 0;
        int m = 15;
        if (available_time == 0){
            h = 0;
            m = 15;
        } else {
            h = limitTime / 3600;
            m = (limitTime / 60) % 60;
            Log.i(TAG, "Robin Limit min = " + m + ", last = " + limitTime);
        }

        Intent i = new Intent();
        i.setClass(this, LimitUsingTimeActivity.class);
        i.putExtra("pkgName", appUsage.pkgName);
        i.putExtra("hours", h);
        i.putExtra("minutes", m);
        startActivityForResult(i, LIMIT_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "Robin onActivityResult  re = " + requestCode + ", co = " + resultCode);
        // Only accepted results from the duration picker are handled; a missing extra falls back
        // to 3 hours or 0 minutes.
        if (requestCode == LIMIT_SETTING && resultCode == RESULT_OK){
            int h = data.getIntExtra("hours", 3);
            int m = data.getIntExtra("minutes", 0);
            Log.i(TAG, "Robin onActivityResult  h = " + h + ", m = " + m);
            limitTime = (h * 60 + m) * 60;
            // The new time is saved before the label changes; if the row was already enabled, only
            // LIMIT_TIME is rewritten. A result of 0 h 0 min gives limitTime 0 and shows the
            // default limit text.
            saveLimitTime();
            if (limitTime > 0) {
                limitTimeTxt.setText(AppsStatisticsUtils.formatTime(h, m));
            } else {
                limitTimeTxt.setText(R.string.limit_time);
            }
        }
    }
}
