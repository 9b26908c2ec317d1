/*
 * Builds the two pages of a traffic-usage pager, one per SIM slot, where the page position doubles
 * as the slot index passed to NetTrafficUtils, NetTrafficSettingDatas and SimManager. Pages are
 * inflated on demand and cached in views, and once both exist every page is refreshed through
 * updateUI(View, int). That method fills the usage texts and card header, then takes one of two
 * paths: the off-peak path reads quota data on a thread pool and posts a DayTypeRunnable back
 * through handler, while the other path calls updateUiForPackageType directly. The per-day bar
 * chart is blanked first and then filled by a background thread that posts a BarChartRunnable.
 * mUtils is assigned in updateUI(View, int) and read by the quota, chart and runnable code, so a
 * page must pass through updateUI before any of those run.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.res.ColorStateList;
import android.icu.math.BigDecimal;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.IconPagerAdapter;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.WaveView;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.screenonmanager.DateValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetTrafficCardViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private static final String TAG        = "NetTrafficCardViewPagerAdapter";
    /**
     * Cache of inflated pages indexed by position; it grows in instantiateItem and is never
     * trimmed, so a page destroyed by the pager is later re-added as the same view.
     */
    private              List<View> views  = new ArrayList<>();
    /**
     * Attached to each page's adjust button and manual-adjust icon, with the page position stored
     * as the view tag so one listener can tell which card was tapped.
     */
    View.OnClickListener mAdjustListener       = null;
    View.OnClickListener mManualAdjustListener = null;
    /**
     * Null until the first updateUI(View, int) call; the quota, chart and off-peak code read it
     * afterwards.
     */
    private NetTrafficUtils mUtils;
    private Context         context;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * chart and off-peak results posted here run on that thread, which must have a Looper.
     */
    private Handler         handler        = new Handler();

    /**
     * Leaves context and both listeners null.
     */
    public NetTrafficCardViewPagerAdapter(){

    }
    /**
     * context supplies the strings, colours and settings lookups used by the quota, chart and
     * runnable code.
     */
    public NetTrafficCardViewPagerAdapter(Context context, View.OnClickListener listener, View.OnClickListener listener2) {
        this.context = context;
        mAdjustListener = listener;
        mManualAdjustListener = listener2;
    }

    @Override
    public int getIconResId(int index) {
        // Every index gets the same indicator drawable; theme type 0 selects the black one and any
        // other type the white one.
        return ThemeUtils.getCurrentThemeType() == 0 ? R.drawable.pager_indicator_black : R.drawable.pager_indicator_white;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, one per SIM slot.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in views and is added back when the pager asks for this
        // position again.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Log.i(TAG, "instantiateItem____position=" + position);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // Pages are inflated up to the requested position. After that, the cached views are
        // reused. The theme is fixed at inflation, so a later theme change does not re-inflate
        // them.
        while (views.size() <= position) {
            View view;
            if (ThemeUtils.getCurrentThemeType() == 0) {
                view = inflater.inflate(R.layout.net_traffic_card_view, container, false);
            } else {
                view = inflater.inflate(R.layout.net_traffic_card_view_colourful, container, false);
            }

            views.add(view);
        }
        // The same cached view is added each time this position is instantiated.
        container.addView(views.get(position));
        // Refreshes only once both pages are cached. For example, instantiating position 0
        // inflates one page and skips the refresh, while instantiating position 1 inflates up to
        // two pages and refreshes both; every later instantiation refreshes both again.
        if (views.size() == 2) {
            updateUI();
        }
        return views.get(position);
    }

    /**
     * Resets the remaining-quota widgets to a hidden state with the no-package hint shown, then
     * reveals and fills what applies to this slot. If NetTrafficUtils cannot be obtained, it
     * returns before touching any view.
     */
    private void updateUI(View view, int position) {
        Log.i(TAG, "updateUI____position=" + position);
        NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(view.getContext());
        mUtils = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault());
        if (mUtils == null) {
            Log.i(TAG, "updateUI  mUtils == null, return");
            return;
        }

        mUtils.refreshNetStats();

        // Stays 0 here and only appears in the log line below.
        long mMonthThreshold = 0;
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // Finds the length of the current month by jumping to the next month, moving to its first
        // day and stepping back one day. On 15 February of a non-leap year: 15 March, then 1
        // March, then 28 February, so daysOfMonth is 28.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int daysOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Log.e(TAG, "updateUI___today=" + today + "___daysOfMonth=" + daysOfMonth);

        double mTodayUsedStats;
        double mMonthUsedStats;

        mTodayUsedStats = mUtils.getTrafficTodayUsed(position);
        mMonthUsedStats = mUtils.getTrafficMonthUsed(position);
        Log.e(TAG, "mMonthUsedStats=" + mMonthUsedStats);
        // A negative month total is clamped to 0 before it reaches the quota arithmetic.
        if (mMonthUsedStats < 0) {
            mMonthUsedStats = 0;
        }

        TextView mOffPeekHint                = view.findViewById(R.id.off_peek_hint);
        TextView mMonthLeft                  = view.findViewById(R.id.net_traffic_month_remained);
        TextView mNoSetHint                  = view.findViewById(R.id.traffic_no_set_hint);
        TextView mMonthRemained              = view.findViewById(R.id.net_traffic_month_remained_title);
        TextView mMonthExceed                = view.findViewById(R.id.traffic_stats_exceed_title);
        TextView mMonthThreldView            = view.findViewById(R.id.altogether);
        WaveView mWaveView                   = view.findViewById(R.id.wave);
        if (ThemeUtils.getCurrentThemeType() == 0) {
            mWaveView.setWaveColorTop(view.getResources().getColor(R.color.wave_default_color1));
            mWaveView.setWaveColorBottom(view.getResources().getColor(R.color.wave_default_color2));
        } else {
            mWaveView.setWaveColorTop(view.getResources().getColor(R.color.wave_color1));
            mWaveView.setWaveColorBottom(view.getResources().getColor(R.color.wave_color2));
        }
        mWaveView.setClip(false);
        TextView mMonthLeftUnit              = view.findViewById(R.id.net_traffic_unit);
        TextView mCarrier                    = view.findViewById(R.id.carrier);
        TextView mInUse                      = view.findViewById(R.id.used);
        ImageView mCardIcon                  = view.findViewById(R.id.card_icon);
        TextView mTodayUsedView              = view.findViewById(R.id.net_traffic_today_used);
        TextView mWeekUsedView               = view.findViewById(R.id.net_traffic_week_used);
        TextView mMonthUsedView              = view.findViewById(R.id.net_traffic_month_used);
        TextView altogetherTextView          = view.findViewById(R.id.altogether_text);
        // Default state: all quota widgets INVISIBLE, which keeps their layout space, with the
        // hint shown and the wave empty. The branches below then reveal what applies.
        mMonthLeft.setVisibility(View.INVISIBLE);
        mMonthLeftUnit.setVisibility(View.INVISIBLE);
        mMonthRemained.setVisibility(View.INVISIBLE);
        mMonthExceed.setVisibility(View.INVISIBLE);
        altogetherTextView.setVisibility(View.INVISIBLE);
        mMonthThreldView.setVisibility(View.INVISIBLE);
        mNoSetHint.setVisibility(View.VISIBLE);
        mWaveView.setPercent(0);

        // The package type chosen in settings for this slot drives both the hint here and the
        // layout in updateUiForPackageType.
        int selectPackageType = mNetSettingDatas.getPackageType(position);

        boolean hasSettedNetPackage = hasSettedNetPackage(selectPackageType,
                position);

        if (!hasSettedNetPackage) {
            mNoSetHint.setVisibility(View.VISIBLE);
            mWaveView.setPercent(0);
        }
        else{
            mNoSetHint.setVisibility(View.GONE);
        }

        // With off-peak data enabled and the current time inside the off-peak window, the off-peak
        // figures are read on the thread pool and applied later on the handler thread. Otherwise
        // the package layout is filled at once and the off-peak hint is hidden.
        boolean isInOffPeekTime = NetTrafficUtils.isInOffPeekTime(position);
        boolean offPeekDataIsOpen = mNetSettingDatas.getOffPeekDataIsOpen(position);
        if (isInOffPeekTime && offPeekDataIsOpen) {
            mNoSetHint.setVisibility(View.GONE);
            ThreadPoolUtil.getInstance().executeRunnable(new UpdateOffPeakDataRunnable
                    (mTodayUsedStats, mMonthUsedStats, view, position));

        } else {
            mOffPeekHint.setVisibility(View.GONE);
            updateUiForPackageType(mTodayUsedStats, mMonthUsedStats, view, position);
        }

        Log.d(TAG, " todayUsed = " + mTodayUsedStats + " Moth = " + mMonthUsedStats + " Month max = " + mMonthThreshold);

        String carrierName = NetTrafficUtils.getCarrierName(position);

        mCarrier.setText(carrierName);

        // Position 0 shows the first card icon and any other position the second. Both are tinted
        // with the theme's translucent grey.
        if (position == 0) {
            mCardIcon.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.card1));
        } else {
            mCardIcon.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.card2));
        }
        int grayColor;
        if (ThemeUtils.getCurrentThemeType() == 0) {
            grayColor = view.getResources().getColor(R.color.black_70);
        } else {
            grayColor = view.getResources().getColor(R.color.white70);
        }
        mCardIcon.setBackgroundTintList(ColorStateList.valueOf(grayColor));

        double todayUsed = mUtils.getTrafficTodayUsed(position);
        double monthUsed = mUtils.getTrafficMonthUsed(position);
        double weekUsed = mUtils.getTrafficWeekUsed(position);

        // With traffic monitoring off, every usage figure shows "?" and the status label switches
        // to the closed text.
        if (mNetSettingDatas.getTrafficMonitor()) {
            mTodayUsedView.setText(mUtils.getTrafficDisplayString(
                    todayUsed) + " ");
            mMonthUsedView.setText(mUtils.getTrafficDisplayString(
                    monthUsed) + " ");
            mWeekUsedView.setText(mUtils.getTrafficDisplayString(
                    weekUsed) + " ");
            mInUse.setText(R.string.in_use);
        } else {
            mTodayUsedView.setText("? ");
            mMonthUsedView.setText("? ");
            mWeekUsedView.setText("? ");
            mInUse.setText(R.string.already_close);
        }
        // The status label is shown only on the page whose slot is the current data SIM.
        if (SimManager.getInstance().getDataSim() != position) {
            mInUse.setVisibility(View.GONE);
        } else {
            mInUse.setVisibility(View.VISIBLE);
        }
        Button ajustButton = (Button)view.findViewById(R.id.net_traffic_adjust);
        // The slot index travels in the tag so mAdjustListener knows which card's button fired.
        ajustButton.setTag(new Integer(position));
        ajustButton .setOnClickListener(mAdjustListener);
        ImageView manualAdjust = (ImageView) view.findViewById(R.id.manual_adjust);
        manualAdjust.setTag(new Integer(position));
        manualAdjust.setOnClickListener(mManualAdjustListener);

        // The chart is first reset to an empty data set, then filled asynchronously by getNetMap.
        BarChart netBarChart = view.findViewById(R.id.net_barchart);
        initBarChart(netBarChart);
        getNetMap(netBarChart, position);
    }

    /**
     * Reveals every quota widget, then rewrites or hides them according to the slot's package
     * type. It reads mUtils, so updateUI(View, int) must have set it first. It runs on the calling
     * thread directly, or on the handler thread when reached through DayTypeRunnable.
     */
    private void updateUiForPackageType(double mTodayUsedStats, double mMonthUsedStats,
                                        View view, int position) {
        TextView mMonthLeftUnit              = view.findViewById(R.id.net_traffic_unit);
        mMonthLeftUnit.setVisibility(View.VISIBLE);
        TextView altogetherTextView          = view.findViewById(R.id.altogether_text);
        altogetherTextView.setVisibility(View.VISIBLE);
        TextView mMonthLeft                  = view.findViewById(R.id.net_traffic_month_remained);
        mMonthLeft.setVisibility(View.VISIBLE);
        TextView mMonthRemained              = view.findViewById(R.id.net_traffic_month_remained_title);
        mMonthRemained.setVisibility(View.VISIBLE);
        TextView mMonthExceed                = view.findViewById(R.id.traffic_stats_exceed_title);
        mMonthExceed.setVisibility(View.VISIBLE);
        TextView mMonthThreldView            = view.findViewById(R.id.altogether);
        mMonthThreldView.setVisibility(View.VISIBLE);
        WaveView mWaveView                   = view.findViewById(R.id.wave);
        TextView mNoSetHint                  = view.findViewById(R.id.traffic_no_set_hint);
        double mMonthLeftPresent = 0;
        double mMonthLeftStats;
        NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(context);

        int selectPackageType = mNetSettingDatas.getPackageType(position);
        boolean hasSettedNetPackage = hasSettedNetPackage(selectPackageType,
                position);

        switch (selectPackageType) {
            case 1:
                // Type 1 compares month usage with the monthly threshold plus the refuelling bag.
                long mMonthThreshold = mUtils.getTrafficMonthThreshold(position);
                double refuelingBagValue = mNetSettingDatas.getMonthRefuelingBag(position);
                // The cast truncates any fraction: a threshold of 1000 with a bag of 200.7 gives
                // 1200.
                mMonthThreshold = (long) (mMonthThreshold + refuelingBagValue);

                if (mNetSettingDatas.getTrafficMonitor()) {
                    mMonthThreldView.setText(mUtils.getTrafficDisplayString(mMonthThreshold) + " ");
                } else {
                    mMonthThreldView.setText("?");
                }
                // Without a package set, every quota widget is hidden and only the hint remains;
                // the break skips all text filling.
                if (!hasSettedNetPackage) {
                    mMonthLeft.setVisibility(View.GONE);
                    mMonthLeftUnit.setVisibility(View.GONE);
                    mMonthRemained.setVisibility(View.GONE);
                    mMonthExceed.setVisibility(View.GONE);
                    altogetherTextView.setVisibility(View.GONE);
                    mMonthThreldView.setVisibility(View.GONE);
                    mNoSetHint.setVisibility(View.VISIBLE);
                    break;
                }

                // Under the threshold, the remainder and its fraction drive the remained title and
                // the wave. At or over it, the overshoot is shown under the exceed title and the
                // fraction stays 0. Threshold 1000 with 250 used gives 750 left and a wave at
                // 0.75; with 1200 used it shows 200 and an empty wave.
                if (mMonthThreshold > mMonthUsedStats) {
                    mMonthLeftStats = mMonthThreshold - mMonthUsedStats;
                    mMonthLeftPresent = mMonthLeftStats / (double) mMonthThreshold;
                } else {
                    mMonthLeftStats = mMonthUsedStats - mMonthThreshold;
                }

                String leftStr = mUtils.getTrafficDisplayString(mMonthLeftStats);
                if (mNetSettingDatas.getTrafficMonitor()) {
                    // The display string is split so that its last two characters fill the unit
                    // view and the rest fills the number view, so it must be at least two
                    // characters long.
                    mMonthLeft.setText(leftStr.substring(0, leftStr.length() - 2));
                    mWaveView.setPercent((float) mMonthLeftPresent);
                    if (mMonthThreshold > mMonthUsedStats) {
                        mMonthRemained.setVisibility(View.VISIBLE);
                        mMonthExceed.setVisibility(View.GONE);
                    } else {
                        mMonthRemained.setVisibility(View.GONE);
                        mMonthExceed.setVisibility(View.VISIBLE);
                    }
                } else {
                    mMonthLeft.setText("?");
                    mWaveView.setPercent((float) 0);
                    mMonthRemained.setVisibility(View.VISIBLE);
                    mMonthExceed.setVisibility(View.GONE);
                }
                // The unit is set from leftStr even when monitoring is off and the number shows
                // "?".
                mMonthLeftUnit.setText(leftStr.substring(leftStr.length() - 2));
                mMonthRemained.setText(context.getString(R.string.net_traffic_month_remained));
                altogetherTextView.setText(context.getString(R.string.altogether));
                break;

            case 0:
                // Type 0 is judged against a daily value read for the slot's card type.
                int selectPackageCardType = mNetSettingDatas.getPackageCardType(position);
                double dailyNetValue = mNetSettingDatas.getDailyTrafficNet(position, selectPackageCardType);
                // The negated comparison also treats NaN as not set, not just zero or negative
                // values.
                if (!(dailyNetValue > 0)) {
                    mMonthLeft.setVisibility(View.GONE);
                    mMonthLeftUnit.setVisibility(View.GONE);
                    mMonthRemained.setVisibility(View.GONE);
                    mMonthExceed.setVisibility(View.GONE);
                    altogetherTextView.setVisibility(View.GONE);
                    mMonthThreldView.setVisibility(View.GONE);
                    mNoSetHint.setVisibility(View.VISIBLE);
                    break;
                }
                double dailyMonthThreshold
                        = mNetSettingDatas.getDailyMonthTrafficNet(position);
                double dailyRefuelingBag = mNetSettingDatas.getDailyRefuelingBag(position);
                // The daily plan's month threshold also includes its own refuelling bag.
                dailyMonthThreshold += dailyRefuelingBag;
                double realTodayUsed = 0;
                // Today's usage is measured against the daily value only once month usage passes
                // the month threshold. If today's total equals the month's total, as compared
                // through BigDecimal, only the part above the threshold counts; if the month
                // exceeds today, all of today counts; otherwise realTodayUsed stays 0. With a
                // threshold of 3000 and 3500 used this month, a today figure of 3500 gives 500 and
                // a today figure of 400 gives 400.
                if (mMonthUsedStats > dailyMonthThreshold) {
                    BigDecimal mTodayUsedBigDecimal = new BigDecimal(mTodayUsedStats);
                    BigDecimal mMonthUsedBigDecimal = new BigDecimal(mMonthUsedStats);

                    if (mTodayUsedBigDecimal.compareTo(mMonthUsedBigDecimal) == 0) {
                        realTodayUsed = mMonthUsedStats - dailyMonthThreshold;
                    } else if (mMonthUsedStats > mTodayUsedStats) {
                        realTodayUsed = mTodayUsedStats;
                    }

                    String result;
                    // With a daily value of 1000, counting 1200 shows 200 under the day-exceed
                    // title, while counting 400 shows 600 remaining.
                    if (realTodayUsed > dailyNetValue) {
                        mMonthRemained.setText(
                                context.getString(R.string.daily_traffic_stats_day_exceed_text));
                        result = mUtils.getTrafficDisplayString(
                                realTodayUsed - dailyNetValue);
                    } else {
                        mMonthRemained.setText(
                                context.getString(R.string.daily_net_traffic_day_remained));
                        result = mUtils.getTrafficDisplayString(
                                (dailyNetValue - realTodayUsed));
                    }
                    if (mNetSettingDatas.getTrafficMonitor()) {
                        mMonthLeft.setText(result.substring(0, result.length() - 2));
                        mMonthThreldView.setText(mUtils.getTrafficDisplayString(dailyNetValue) + " ");
                    } else {
                        mMonthLeft.setText("?");
                        mMonthThreldView.setText("?");
                    }
                    mMonthLeftUnit.setText(result.substring(result.length() - 2));
                    altogetherTextView.setText(
                            context.getString(R.string.daily_net_traffic_day_altogether));
                    // Over-use is conveyed by the remained title's text in this branch, so the
                    // separate exceed title stays hidden.
                    mMonthExceed.setVisibility(View.GONE);

                } else {
                    // Reached only when month usage is at or below the threshold, so the remainder
                    // computed below is never negative.
                    altogetherTextView.setText(context.getString(
                            R.string.daily_net_traffic_month_altogether));
                    mMonthRemained.setText(
                            context.getString(R.string.daily_net_traffic_month_remained));
                    String result = mUtils.getTrafficDisplayString(
                            (dailyMonthThreshold - mMonthUsedStats));
                    if (mNetSettingDatas.getTrafficMonitor()) {
                        mMonthLeft.setText(result.substring(0, result.length() - 2));
                        mMonthThreldView.setText(mUtils.getTrafficDisplayString(dailyMonthThreshold) + " ");
                    } else {
                        mMonthLeft.setText("?");
                        mMonthThreldView.setText("?");
                    }
                    mMonthLeftUnit.setText(result.substring(result.length() - 2));
                    mMonthExceed.setVisibility(View.GONE);
                }
                break;

            // For type 2 the remaining slot shows the month's usage instead, and the total shows
            // the unlimited text.
            case 2:
                altogetherTextView.setText(context.getString(
                        R.string.nolimit_net_traffic_month_altogether));
                mMonthRemained.setText(
                        context.getString(R.string.have_used_net_value_with_nolimit));
                String result = mUtils.getTrafficDisplayString(mMonthUsedStats);
                if (mNetSettingDatas.getTrafficMonitor()) {
                    mMonthLeft.setText(result.substring(0, result.length() - 2));
                    mMonthThreldView.setText(context.getString(
                            R.string.nolimit_altogether_net_traffic));
                } else {
                    mMonthLeft.setText("?");
                    mMonthThreldView.setText("?");
                }
                mMonthLeftUnit.setText(result.substring(result.length() - 2));
                mMonthExceed.setVisibility(View.GONE);
                break;

            // Any other type leaves every quota widget visible, as set at the top of this method,
            // without filling its text.
            default:
                break;
        }
    }

    /**
     * Type 1 counts as set when its monthly threshold, without the refuelling bag, is positive,
     * and type 0 when its daily value is positive. Type 2 is always set, and any other type never
     * is.
     */
    private boolean hasSettedNetPackage(int selectPackageType, int mCurrentSim) {
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas
                .getInstance(context);
        double netValue = 0.0;

        switch (selectPackageType) {
            case 1:
                netValue = netSettingDatas.getMonthThreshold(mCurrentSim);
                break;
            case 0:
                int selectPackageCardType = netSettingDatas
                        .getPackageCardType(mCurrentSim);
                netValue = netSettingDatas.getDailyTrafficNet(mCurrentSim,
                        selectPackageCardType);
                break;
            case 2:
                return true;
            default:
                break;
        }

        return netValue > 0;
    }

    /**
     * Installs an x-axis formatter over an empty key map and an empty data set, so the chart stays
     * blank until getNetMap posts real data.
     */
    private void initBarChart(BarChart netBarChart) {
        BarChart barChart = NetTrafficUtils.getInitBarChart(netBarChart);

        XAxis xLabels = barChart.getXAxis();

        List<BarEntry> barEntryList = new ArrayList<>();
        Map<Float, String> dateKeys = new HashMap<>();

        DateValueFormatter xFormatter = new DateValueFormatter(context, 2, dateKeys);
        xLabels.setValueFormatter(xFormatter);

        BarDataSet barDataSet = new BarDataSet(barEntryList, "");
        ArrayList<IBarDataSet> dataSet = new ArrayList<>();
        dataSet.add(barDataSet);
        BarData data = new BarData(dataSet);
        netBarChart.setData(data);
    }

    /**
     * Starts a new thread on every call to read the per-day usage off the calling thread, and
     * posts the built data set through handler only when the map is not null, so a null map leaves
     * the chart blank.
     */
    private void getNetMap(BarChart netBarChart, final int position) {
        new Thread(){
            @Override
            public void run() {
                Map<String, Double> netMap = mUtils.getCurMonthEveryDayUsed(position);
                BarDataSet barDataSet = getBarChartData(netMap);
                Map<Float, String> dateKeys = getDateKeys(netMap);
                if(netMap != null) {
                    handler.post(new BarChartRunnable(netMap.size(), netBarChart, barDataSet, dateKeys));
                }
            }
        }.start();
    }

    /**
     * Each entry's x value is its index in the map's key iteration order, not a day number, so the
     * bars follow whatever order the map iterates in.
     */
    private BarDataSet getBarChartData(Map<String, Double> netMap) {
        List<BarEntry> barEntryList = new ArrayList<>();
        BarEntry itemEntry;
        BarDataSet barDataSet;

        if (netMap != null) {
            Set<String> setString = netMap.keySet();
            int i = 0;
            for (Object aSetString : setString) {
                String key = aSetString.toString();
                double value = netMap.get(key);
                itemEntry = new BarEntry(i, (float) value);
                barEntryList.add(itemEntry);
                i++;
            }
            barDataSet = new BarDataSet(barEntryList, "");
        } else {
            barDataSet = new BarDataSet(barEntryList, "");
        }
        return barDataSet;
    }

    /**
     * Walks the keys in the same order as getBarChartData, so the label at x = i names the same
     * day as the bar at x = i as long as the map does not change between the two passes.
     */
    private Map<Float, String> getDateKeys(Map<String, Double> netMap) {
        Map<Float, String> dateKeys = new HashMap<>();

        if (netMap != null) {
            Set<String> setString = netMap.keySet();
            int i = 0;
            for (Object aSetString : setString) {
                String key = aSetString.toString();
                dateKeys.put((float)i, key);
                i++;
            }
        }
        return dateKeys;
    }

    /**
     * Runs on the handler thread and styles the chart and the posted data set before installing
     * them. If barDataSet is null, the chart is left as it was.
     */
    private void updateBarChart(int size, BarChart netBarChart, BarDataSet barDataSet,
                                Map<Float, String> dateKeys) {
        if (barDataSet != null) {
            XAxis xLabels = netBarChart.getXAxis();
            xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
            DateValueFormatter xFormatter = new DateValueFormatter(context,
                    2, dateKeys);
            xLabels.setValueFormatter(xFormatter);
            xLabels.setLabelCount(size);

            xLabels.setGranularity(1);
            xLabels.setCenterAxisLabels(false);

            xLabels.setTextColor(context.getColor(R.color.mfvc_primary_main_color_text));
            xLabels.setTextSize(NetTrafficUtils.convertSpToDp(context,8));
            barDataSet.setDrawValues(true);
            barDataSet.setValueTextSize(NetTrafficUtils.convertSpToDp(context,8));
            barDataSet.setValueFormatter(new DateValueFormatter(context,
                    3));
            barDataSet.setHighLightAlpha(255);
            List<GradientColor> gradientColors = new ArrayList<>();
            GradientColor curDayGradientColor = new GradientColor(context.getColor(R.color.bar_chart_color_start_today),
                    context.getColor(R.color.bar_chart_color_end_today));
            GradientColor usualGradientColor = new GradientColor(context.getColor(R.color.bar_chart_color_start_early),
                    context.getColor(R.color.bar_chart_color_end_early));
            // Every bar except the last gets the muted text colour and the usual gradient, and the
            // last gets the primary text colour and today's gradient. A size of 5 gives four usual
            // bars and one highlighted; a size of 0 skips the loop and still adds one entry.
            List<Integer> textColorList = new ArrayList<>();
            while (textColorList.size() < size - 1) {
                textColorList.add(context.getColor(R.color.mfvc_black_elements_color_transp_44));
                gradientColors.add(usualGradientColor);
            }
            textColorList.add(context.getColor(R.color.mfvc_primary_main_color_text));
            gradientColors.add(curDayGradientColor);

            barDataSet.setGradientColors(gradientColors);
            barDataSet.setValueTextColors(textColorList);
            barDataSet.setHighlightEnabled(false);

            ArrayList<IBarDataSet> dataSet = new ArrayList<>();
            dataSet.add(barDataSet);
            BarData barData = new BarData(dataSet);
            // Bar width is expressed as a fraction of one x unit: 8 dp over a 44.5 dp slot is
            // about 0.18. zoomSize is how many 44.5 dp slots fit in the chart's padded width. For
            // example, 890 px of content with a slot of 89 px shows 10 bars.
            float barW = NetTrafficUtils.convertDpToPixel(context,8);
            float rectW = NetTrafficUtils.convertDpToPixel(context,44.5f);
            float zoomSize = (float) (netBarChart.getWidth() - netBarChart.getPaddingStart() -
                    netBarChart.getPaddingEnd()) / rectW;
            barData.setBarWidth(barW / rectW);

            netBarChart.setData(barData);
            netBarChart.setFitBars(true);
            netBarChart.animateY(1000);
            // Setting the maximum and minimum to the same value fixes the visible window at
            // zoomSize bars, so the chart scrolls instead of squeezing.
            netBarChart.setVisibleXRangeMaximum(zoomSize);
            netBarChart.setVisibleXRangeMinimum(zoomSize);//显示的范围，x表示当前控件在水平范围中的控制条数
            netBarChart.moveViewToX(size);//当前展示在最后

        }
    }

    /**
     * A string that fails to parse gives 0 instead of an exception.
     */
    public long stringToLong(String strTime, String formatType) {
        Date date = stringToDate(strTime, formatType); // String类型转成date类型
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }

    public Date stringToDate(String strTime, String formatType) {
        // A fresh formatter is built on each call with the default locale. A parse failure prints
        // its stack trace and returns null.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Refreshes every cached page in position order. It does nothing before the first page is
     * inflated and refreshes only the cached pages when fewer than two exist.
     */
    public void updateUI() {
        int size = views.size();
        Log.i(TAG, "updateUI   size=" + size);
        for (int i = 0; i < size; i++) {
            updateUI(views.get(i), i);
        }
    }

    public void release() {
    }

    /**
     * Carries the data built on the background thread over to the handler thread, where
     * updateBarChart touches the chart.
     */
    class BarChartRunnable implements Runnable {
        private int size;
        private BarChart barChart;
        private BarDataSet barDataSet;
        private Map<Float, String> dateKeys;

        public BarChartRunnable( int size, BarChart barChart, BarDataSet barDataSet,
                Map<Float, String> dateKeys){
            this.size = size;
            this.barChart = barChart;
            this.barDataSet = barDataSet;
            this.dateKeys = dateKeys;
        }

        @Override
        public void run() {
            updateBarChart(size, barChart, barDataSet, dateKeys);
        }
    }

    /**
     * Applies the off-peak figures on the handler thread. While the off-peak threshold exceeds the
     * off-peak usage, the remainder is shown with the off-peak titles, so a threshold of 5000 with
     * 1200 used shows 3800. Otherwise the off-peak hint is shown and the regular package layout is
     * filled.
     */
    class DayTypeRunnable implements Runnable {
        private double mTodayUsedStats;
        private double mMonthUsedStats;
        private double offPeekDataThreshold;
        private double offPeek;
        private View view;
        private int position;
        public DayTypeRunnable(double mTodayUsedStats,
                double mMonthUsedStats, double offPeekDataThreshold, double offPeek,
                View view, int position){
            this.mTodayUsedStats = mTodayUsedStats;
            this.mMonthUsedStats = mMonthUsedStats;
            this.offPeekDataThreshold = offPeekDataThreshold;
            this.offPeek = offPeek;
            this.view = view;
            this.position = position;
        }
        @Override
        public void run() {
            TextView mMonthLeftUnit              = view.findViewById(R.id.net_traffic_unit);
            mMonthLeftUnit.setVisibility(View.VISIBLE);
            TextView altogetherTextView          = view.findViewById(R.id.altogether_text);
            altogetherTextView.setVisibility(View.VISIBLE);
            TextView mMonthLeft                  = view.findViewById(R.id.net_traffic_month_remained);
            mMonthLeft.setVisibility(View.VISIBLE);
            TextView mMonthRemained              = view.findViewById(R.id.net_traffic_month_remained_title);
            mMonthRemained.setVisibility(View.VISIBLE);
            TextView mMonthExceed                = view.findViewById(R.id.traffic_stats_exceed_title);
            mMonthExceed.setVisibility(View.VISIBLE);
            TextView mMonthThreldView            = view.findViewById(R.id.altogether);
            mMonthThreldView.setVisibility(View.VISIBLE);
            TextView mOffPeekHint = view.findViewById(R.id.off_peek_hint);
            NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(context);
            // An off-peak usage equal to the threshold also falls through to the package layout.
            if (offPeekDataThreshold > offPeek) {
                mMonthRemained.setText(context.getString(R.string.off_peak_traffic_month_remained));
                altogetherTextView.setText(
                        context.getString(R.string.off_peak_traffic_month_altogether));

                String result = mUtils.getTrafficDisplayString((offPeekDataThreshold - offPeek));
                if (mNetSettingDatas.getTrafficMonitor()) {
                    mMonthLeft.setText(result.substring(0, result.length() - 2));
                    mMonthThreldView.setText(mUtils.getTrafficDisplayString(offPeekDataThreshold) + " ");
                } else {
                    mMonthLeft.setText("?");
                    mMonthThreldView.setText("?");
                }
                mMonthLeftUnit.setText(result.substring(result.length() - 2));
                mMonthExceed.setVisibility(View.GONE);
                mOffPeekHint.setVisibility(View.GONE);

            } else {
                mOffPeekHint.setVisibility(View.VISIBLE);
                updateUiForPackageType(mTodayUsedStats, mMonthUsedStats, view, position);
            }

        }
    }

    /**
     * Runs on the thread pool to read the off-peak threshold and off-peak month usage for the
     * slot, then hands them to DayTypeRunnable through handler so all view changes happen on the
     * handler thread.
     */
    class UpdateOffPeakDataRunnable implements Runnable {
        private double mTodayUsedStats;
        private double mMonthUsedStats;
        private View view;
        private int position;

        public UpdateOffPeakDataRunnable(double mTodayUsedStats, double mMonthUsedStats, View view,
                int position) {
            this.mTodayUsedStats = mTodayUsedStats;
            this.mMonthUsedStats = mMonthUsedStats;
            this.view = view;
            this.position = position;
        }

        @Override
        public void run() {
            NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(context);
            // Fetches the NetTrafficUtils instance itself rather than reading the adapter's mUtils
            // field.
            NetTrafficUtils netTrafficUtils = NetTrafficUtils
                    .getInstance(HeartyServiceApp.getDefault());
            double offPeekDataThreshold = mNetSettingDatas.getOffPeekDataThreshold(position);
            double offPeek = netTrafficUtils.getTrafficMonthOffPeekHoursUsed(position);
            handler.post(new DayTypeRunnable(mTodayUsedStats, mMonthUsedStats, offPeekDataThreshold,
                    offPeek, view, position));
        }
    }
}
