/*
 * Shows one app's mobile-data or Wi-Fi usage as a bar chart, with total, foreground and background
 * figures. On each resume a background thread builds ordered time slots: the days of this month,
 * the days of this week, or the hours of today. It queries NetworkStats for each slot through
 * NetTrafficUtils, sums the bytes for the app's uid and converts them with convertBytes. Slot keys
 * and values become bar entries and x-axis labels, and the result is posted through a Handler to
 * updateBarChart, which styles the chart and fills the three text views. The byte counters are
 * shared fields that the traffic helpers add to, so every load resets them first.
 */
package com.talletia.heartyservice.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.screenonmanager.DateValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetTrafficStatsAppDetailFragment extends Fragment {
	private static final String TAG = NetTrafficStatsAppDetailFragment.class.getSimpleName();
	/**
	 * fragmentType picks the query and the counters: NET_STATS_DATA passes network type 0 and
	 * fills the *Data counters, while NET_STATS_WLAN passes type 1 and fills the *Wifi counters.
	 */
	public static final int NET_STATS_DATA  = 1;
	public static final int NET_STATS_WLAN  = 2;
    private Context context;
	private int fragmentType = NET_STATS_DATA;
	/**
	 * 0 shows this month by day, 2 shows this week by day and 1 shows today by hour; any other
	 * value leaves netMap null, so nothing is posted to the chart.
	 */
	private int timeType = 0;
	/**
	 * Holds -2 unless getSimPos() finds a multi-SIM device; the value is passed to the stats query
	 * and to the carrier-name lookup.
	 */
	private int simPos = -2;
	private PackageInfo pkgInfo = null;
	private TextView totalUsedTv;
	private TextView fgUsedTv;
	private TextView bgUsedTv;
	private BarChart netBarChart;
	private NetTrafficUtils netUtils= null;
	/**
	 * A Handler built without a Looper argument binds to the thread that constructs the fragment,
	 * and the chart updates posted from the loader thread run there.
	 */
	private Handler handler= new Handler();
	/**
	 * These six counters are filled as side effects of getTrafficStats and getTrafficStatsWifi
	 * during a load, and updateBarChart reads them afterwards.
	 */
	private long totalUsedData = 0; 
	private long fgUsedData = 0; 
	private long bgUsedData = 0;
	private long totalUsedWifi = 0;
	private long fgUsedWifi = 0;
	private long bgUsedWifi = 0;
	private AppUsageItem appUsageItem;
	
	/**
	 * When the framework recreates the fragment through this constructor, the defaults stay: data
	 * mode, month view, simPos -2 and a null pkgInfo, so both traffic helpers return 0.
	 */
	public NetTrafficStatsAppDetailFragment() {
	}

	@SuppressLint("ValidFragment")
	public NetTrafficStatsAppDetailFragment(PackageInfo pkgInfo, int fragmentType,int timeType, int simPos) {
		this.fragmentType = fragmentType;
		this.timeType = timeType;
		// The SIM position comes from getSimPos(), which gives the data SIM on a multi-SIM device
		// and -2 otherwise, rather than from the simPos argument.
		this.simPos = getSimPos();
		this.pkgInfo = pkgInfo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is first set here, so initView, updateBarChart and getScreenHeight all depend on
		// onCreate having run.
		context = getActivity();
		netUtils = NetTrafficUtils.getInstance(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.net_traffic_stats_appdetail_layout, container, false);
		initView(containerView);
		return containerView;
	}
	
	private void initView(View containerView) {
		LinearLayout titleLayout = (LinearLayout) containerView
				.findViewById(R.id.single_sim_title_layout);
		TextView cardName = (TextView) containerView
				.findViewById(R.id.single_carrier);
		if (simPos == 0) {
			cardName.setTextColor(context.getColor(R.color.blue_background_color));
		} else {
			cardName.setTextColor(context.getColor(R.color.blue_background_color));
		}
		String carrierName = NetTrafficUtils.getCarrierName(simPos);
		
		// A null or empty carrier name hides the whole title row instead of showing a blank label.
		if (carrierName == null || carrierName.length() == 0) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			cardName.setText(carrierName);
		}
		totalUsedTv = (TextView) containerView.findViewById(R.id.total_used);
		fgUsedTv = (TextView) containerView.findViewById(R.id.foreground_used);
		bgUsedTv = (TextView) containerView.findViewById(R.id.background_used);
		netBarChart = (BarChart) containerView.findViewById(R.id.net_barchart);
		initBarChart();
	}
	
	private void initBarChart() {
		// getInitBarChart returns the chart to use, so the field is reassigned to its result
		// before the axis is read.
		netBarChart = NetTrafficUtils.getInitBarChart(netBarChart);
		// An empty dataset and an empty label map give the chart data to draw until the loader
		// thread posts real values.
		List<BarEntry> barEntryList = new ArrayList<>();
		Map<Float, String> dateKeys = new HashMap<>();
		XAxis xLabels = netBarChart.getXAxis();
		xLabels.setValueFormatter(new DateValueFormatter(context, 2, dateKeys));
		BarDataSet barDataSet = new BarDataSet(barEntryList, "");
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(barDataSet);
		BarData data = new BarData(dataSets);
		netBarChart.setData(data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded on every resume, so the chart reflects usage up to the moment the
		// fragment returns to the screen.
		getBarChartData();
	}
	
	private void getBarChartData() {
		new Thread() {
			@Override
			public void run() {
				// Locking on the fragment keeps two overlapping loads, for example after quick
				// resumes, from interleaving their resets and additions to the shared counters.
				synchronized (NetTrafficStatsAppDetailFragment.this) {
				Map<String, Double> netMap = null;
				BarDataSet barDataSet = null;
				int formatterType = 2;
				totalUsedData = 0;
				fgUsedData = 0;
				bgUsedData = 0;
				totalUsedWifi = 0;
				fgUsedWifi = 0;
				bgUsedWifi = 0;
				if (timeType == 0) { // month
					netMap = getEveryDayNetUseInMonth();
				} else if (timeType == 2) { // week
					netMap = getEveryDayNetUseInWeek();
				} else if (timeType == 1) { // day
					netMap = getNetUseInDay();
					formatterType = 4;
					// Each hourly query from getNetUseInDay starts at midnight, so the counters
					// add overlapping ranges. getNetUseTotalInDay resets them and queries the
					// whole day once, which is why it must run after getNetUseInDay.
					getNetUseTotalInDay();
				}
				barDataSet = getBarChartData(netMap);
				// getBarChartData and getDateKeys both walk netMap in its insertion order, so bar
				// index i and label key i describe the same slot.
				Map<Float, String> dateKeys = getDateKeys(netMap);
				if (netMap != null) {
					handler.post(new BarChartRunnable(netMap.size(), netBarChart, barDataSet, dateKeys, formatterType));
				}
				}
			}
		}.start();
	}

	/**
	 * Holds the start and end, in epoch milliseconds, of one slot passed to the stats query.
	 */
	static class TimeCls {
		private long startTime;
		private long endTime;
		
		public long getStartTime() {
			return startTime;
		}
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
		public long getEndTime() {
			return endTime;
		}
		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}
	}
	
	/**
	 * The month is zero-based as in Calendar. MILLISECOND keeps the current clock value, so the
	 * result can fall up to 999 ms after midnight.
	 */
	private long getDayStartTime(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date startDate = calendar.getTime();
		return startDate.getTime();
	}
	
	private long getDayEndTime(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// The end is 23:59:59 of the given day. Its milliseconds also come from the current time.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		Date endDate = calendar.getTime();
		return endDate.getTime();
	}
	
	/**
	 * The loop walks from day 1 to today. If today is the 3rd, the keys come out in order as the
	 * 1st, the 2nd and the 3rd, each with its own day bounds.
	 */
	private Map<String, TimeCls> getEveryDayStartEndTimeInMonth() {
		Map<String, TimeCls> values = new LinkedHashMap<>();
		Calendar calendar = Calendar.getInstance();
		String currentDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
		// Dates are compared as yyyy-MM-dd strings. On the 1st the loop body never runs, and only
		// the entry added after the loop exists, so the map always ends with today.
		while (!oldDay.equalsIgnoreCase(currentDay)) {
			TimeCls timeCls = new TimeCls();
			timeCls.setStartTime(getStartTimeInDay(calendar));
			timeCls.setEndTime(getEndTimeInDay(calendar));
			values.put(oldDay, timeCls);
			calendar.add(Calendar.DAY_OF_MONTH, +1);
			oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
		}
		TimeCls timeCls = new TimeCls();
		timeCls.setStartTime(getStartTimeInDay(calendar));
		timeCls.setEndTime(getEndTimeInDay(calendar));
		values.put(currentDay, timeCls); 
		return values;
	}
	
	private Map<String, TimeCls> getEveryDayStartEndTimeInWeek() {
		Map<String, TimeCls> values = new LinkedHashMap<>();
		Calendar calendar = Calendar.getInstance();
		String currentDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
		int DayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int DayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK is 1 for Sunday. On a Wednesday the 10th, offDay is 4, so the walk starts on
		// Sunday the 7th and yields four days. On a Wednesday the 2nd, offDay is 2, so the start
		// is the 1st and never leaves the current month.
		int offDay = Math.min(DayOfWeek, DayOfMonth);
		calendar.add(Calendar.DAY_OF_MONTH, (1 - offDay));
		String oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
		while (!oldDay.equalsIgnoreCase(currentDay)) {
			TimeCls timeCls = new TimeCls();
			timeCls.setStartTime(getStartTimeInDay(calendar));
			timeCls.setEndTime(getEndTimeInDay(calendar));
			values.put(oldDay, timeCls);
			calendar.add(Calendar.DAY_OF_MONTH, +1);
			oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
		}
		TimeCls timeCls = new TimeCls();
		timeCls.setStartTime(getStartTimeInDay(calendar));
		timeCls.setEndTime(getEndTimeInDay(calendar));
		values.put(currentDay, timeCls); 
		return values;
	}
	
	/**
	 * Every slot starts at midnight and ends at hh:59:59, so the values are cumulative. At 02:xx
	 * the keys are "0", "1" and "2", ending at 00:59:59, 01:59:59 and 02:59:59.
	 */
	private Map<String, TimeCls> getEveryHourStartEndTimeInDay() {
		Map<String, TimeCls> values = new LinkedHashMap<>();
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < currentHour; i++) {
			TimeCls timeCls = new TimeCls();
			timeCls.setStartTime(getStartTimeInZeroHour());
			timeCls.setEndTime(getEndTimeInHour(i));
			values.put(String.valueOf(i), timeCls);
		}
		TimeCls timeCls = new TimeCls();
		timeCls.setStartTime(getStartTimeInZeroHour());
		timeCls.setEndTime(getEndTimeInHour(currentHour));
		values.put(String.valueOf(currentHour), timeCls);
		return values;
	}
	
	/**
	 * Gives a single whole-day slot for today, which getNetUseTotalInDay uses to recompute the
	 * counters.
	 */
	private Map<String, TimeCls> getTodayStartEndTime() {
		Map<String, TimeCls> values = new LinkedHashMap<>();
		Calendar calendar = Calendar.getInstance();
		String currentDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
		TimeCls timeCls = new TimeCls();
		timeCls.setStartTime(getStartTimeInDay(calendar));
		timeCls.setEndTime(getEndTimeInDay(calendar));
		values.put(currentDay, timeCls); 
		return values;
	}

	/**
	 * Passes the calendar's year, month and day to getDayStartTime. The calendar's own time of day
	 * is ignored.
	 */
	private long getStartTimeInDay(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return getDayStartTime(year, month, day);
	}
	
	private long getEndTimeInDay(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return getDayEndTime(year, month, day);
	}
	
	/**
	 * Midnight of today, built like getDayStartTime, with the current millisecond left in place.
	 */
	private long getStartTimeInZeroHour() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Gives the start of hour 0-23 of today, with minutes and seconds set to zero.
	 */
	private long getStartTimeInHour(int hour) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Gives hh:59:59 of today. For hour 5 that is 05:59:59 plus the current millisecond.
	 */
	private long getEndTimeInHour(int hour) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTimeInMillis();
	}
	
	private Map<String, Double> getEveryDayNetUseInMonth() {
		return getEveryDayNetUse(getEveryDayStartEndTimeInMonth());
	}
	
	private Map<String, Double> getEveryDayNetUseInWeek() {
		return getEveryDayNetUse(getEveryDayStartEndTimeInWeek());
	}
	
	private Map<String, Double> getNetUseInDay() {
		return getEveryHourNetUse(getEveryHourStartEndTimeInDay());
	}
	
	/**
	 * The returned map is discarded. The reset counters, refilled by one query over all of today,
	 * are the only result used.
	 */
	private void getNetUseTotalInDay() {
		totalUsedData = 0; 
		fgUsedData = 0; 
		bgUsedData = 0;
		totalUsedWifi = 0;
		fgUsedWifi = 0;
		bgUsedWifi = 0;
		getEveryDayNetUse(getTodayStartEndTime());
	}
	
	/**
	 * For each slot in key order, this queries stats for the slot's range and sums the app's
	 * bytes. It adds the sum to the total counter of the active network and stores the
	 * convertBytes value under the same key. A null timeMap gives an empty map.
	 */
	private Map<String, Double> getEveryDayNetUse(Map<String, TimeCls> timeMap) {
		Map<String, Double> values = new LinkedHashMap<>(); 
		if (timeMap != null) {
			Set<String> keySet = timeMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				TimeCls timeCls = timeMap.get(key);
				long startTime = timeCls.getStartTime();
				long endTime = timeCls.getEndTime();
				NetworkStats stats = null;
				long netBytes = 0;
				if (fragmentType == NET_STATS_DATA) {
					stats = netUtils.getAppNetworkStats(simPos, 0, startTime, endTime);
					netBytes = getTrafficStats(stats);
					totalUsedData = totalUsedData + netBytes;
				} else if (fragmentType == NET_STATS_WLAN) {
					// In Wi-Fi mode the stats query still receives simPos, as in data mode, and
					// only the network type argument changes to 1.
					stats = netUtils.getAppNetworkStats(simPos, 1, startTime, endTime);
					netBytes = getTrafficStatsWifi(stats);
					totalUsedWifi = totalUsedWifi + netBytes;
				}
				double netValue = netUtils.convertBytes(netBytes, NetTrafficUtils.CONVERT_TYPE_M);
				values.put(key, netValue);
			}
		}
		return values;
	}
	
	/**
	 * This works like getEveryDayNetUse, but the per-hour results are cumulative. The raw byte
	 * counts are gathered first, turned into per-hour amounts, smoothed, and only then converted.
	 * The total counter is not touched here.
	 */
	private Map<String, Double> getEveryHourNetUse(Map<String, TimeCls> timeMap) {
		Map<String, Double> values = new LinkedHashMap<>(); 
		if (timeMap != null) {
			List<Long> byteList = new LinkedList<Long>();
			Set<String> keySet = timeMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				TimeCls timeCls = timeMap.get(key);
				long startTime = timeCls.getStartTime();
				long endTime = timeCls.getEndTime();
				NetworkStats stats = null;
				long netBytes = 0;
				if (fragmentType == NET_STATS_DATA) {
					stats = netUtils.getAppNetworkStats(simPos, 0, startTime, endTime);
					netBytes = getTrafficStats(stats);
				} else if (fragmentType == NET_STATS_WLAN) {
					stats = netUtils.getAppNetworkStats(simPos, 1, startTime, endTime);
					netBytes = getTrafficStatsWifi(stats);
				}
				byteList.add(netBytes);
				// A 0.0 placeholder fixes the key order now, and the last loop fills each value in
				// by position.
				values.put(key, 0.0);
			}
			// values are cumulative since midnight; turn them into per-hour amounts
			List<Long> byteListFinal = new LinkedList<>();
			int size = byteList.size();
			// Each value minus the previous one gives that hour's bytes. Cumulative values of
			// 3000, 5000 and 9000 become 3000, 2000 and 4000, and the first hour keeps its own
			// value.
			for (int i = 0; i < byteList.size(); i++) {
				long curValue = byteList.get(i);
				long realValue = curValue;
				int lastPos = i - 1;
				if (lastPos >= 0) {
					long lastValue = byteList.get(lastPos);
					realValue = curValue - lastValue;
				}
				byteListFinal.add(realValue);
			}
			byteList.clear();
			size = byteListFinal.size();
			// when two neighbouring hours would show the same value, move a fifth of the current one to the next
			long valueTmp = 0;
			// valueTmp carries the fifth taken from one hour into the next. For two hours of 2000
			// bytes each that convert to the same value, the first becomes 1600 and the second
			// becomes 2400. The division is integer division.
			for (int i = 0; i < byteListFinal.size(); i++) {
				long valueCur = byteListFinal.get(i);
				long valueNext = -1;
				if ((valueTmp > 0)) {
					valueCur = valueCur + valueTmp;
					valueTmp = 0;
				}
				// The last hour has no next value, so valueNext is -1 and it is never reduced.
				if (i + 1 >= size) {
					valueNext = -1;
				} else {
					valueNext = byteListFinal.get(i + 1);
				}
				if (valueNext > 0) {
					double curNetValue = netUtils.convertBytes(valueCur, NetTrafficUtils.CONVERT_TYPE_M);
					double nextNetValue = netUtils.convertBytes(valueNext, NetTrafficUtils.CONVERT_TYPE_M);
					if (curNetValue == nextNetValue) {
						// Hours of 1024 bytes or less are left as they are, even when their
						// converted values match.
						if (valueCur > 1024) {
							valueTmp = 1 * valueCur / 5;
							valueCur = valueCur - valueTmp;
						}
					}
				}
				byteList.add(valueCur);
			}
			// byteList holds one value per key in the same order, so index i matches the i-th key
			// of values.
			Set<String> keySetValue = values.keySet();
			Iterator<String> iteratorValue = keySetValue.iterator();
			int i = 0;
			while (iteratorValue.hasNext()) {
				String key = iteratorValue.next().toString();
				long curValue = byteList.get(i);
				double netValue = netUtils.convertBytes(curValue, NetTrafficUtils.CONVERT_TYPE_M);
				values.put(key, netValue);
				i = i + 1;
			}
		}
		return values;
	}
	
	/**
	 * Each slot becomes a BarEntry at x = 0, 1, 2… in map order, with its converted value as y. A
	 * null map gives an empty dataset.
	 */
	private BarDataSet getBarChartData(Map<String, Double> netMap) {
		List<BarEntry> barEntryList = new ArrayList<>();
		BarDataSet barDataSet;
		if (netMap == null) {
			barDataSet = new BarDataSet(barEntryList, "");
		} else {
			Set<String> keys = netMap.keySet();
			Iterator<String> iterator = keys.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				double netValue = netMap.get(key);
				BarEntry barEntry = new BarEntry(i, (float) netValue);
				barEntryList.add(barEntry);
				i = i + 1;
			}
			barDataSet = new BarDataSet(barEntryList, "");
		}
		return barDataSet;
	}

	/**
	 * Maps each x index, as a float, to its slot key, such as a date or an hour, so the axis
	 * formatter can label bar i.
	 */
	private Map<Float, String> getDateKeys(Map<String, Double> netMap) {
		Map<Float, String> dateKeys = new HashMap<>();
		if (netMap != null) {
			Set<String> keys = netMap.keySet();
			Iterator<String> iterator = keys.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				dateKeys.put((float) i, key);
				i = i + 1;
			}
		}
		return dateKeys;
	}

	/**
	 * Carries one finished load from the loader thread to the handler's thread, where
	 * updateBarChart runs.
	 */
	class BarChartRunnable implements Runnable {
		private int size;
		private BarChart barChart;
		private BarDataSet barDataSet;
		private Map<Float, String> dateKeys;
		private int formatterType;

		public BarChartRunnable(int size, BarChart barChart, BarDataSet barDataSet, Map<Float, String> dateKeys, int formatterType) {
			this.size = size;
			this.barChart = barChart;
			this.barDataSet = barDataSet;
			this.dateKeys = dateKeys;
			this.formatterType = formatterType;
		}
		
		@Override
		public void run() {
			updateBarChart(size, barChart, barDataSet, dateKeys, formatterType);
		}
	}
	
	/**
	 * This replaces the chart's data with the loaded dataset, labels the x axis through the key
	 * map and colours the bars. It then writes the three usage figures for the active network from
	 * the counters the load filled.
	 */
	private void updateBarChart(int size, BarChart netBarChart, BarDataSet barDataSet, Map<Float, String> dateKeys, int formatterType) {
		if (barDataSet != null) {
			XAxis xLabels = netBarChart.getXAxis();
			xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
			xLabels.setValueFormatter(new DateValueFormatter(context, formatterType, dateKeys));
			xLabels.setLabelCount(size);
			xLabels.setGranularity(1f);
			xLabels.setCenterAxisLabels(false);
			xLabels.setTextColor( context.getColor(R.color.mfvc_primary_main_color_text));
			barDataSet.setDrawValues(true);
			barDataSet.setValueTextSize(10f);
			barDataSet.setValueFormatter(new DateValueFormatter(context, 3));

			barDataSet.setHighLightAlpha(255);

			List<GradientColor> gradientColors = new ArrayList<GradientColor>();
			GradientColor todayColor = new GradientColor(context.getColor(R.color.bar_chart_color_start_today), context.getColor(R.color.bar_chart_color_end_today));
			GradientColor earlyColor = new GradientColor(context.getColor(R.color.bar_chart_color_start_early), context.getColor(R.color.bar_chart_color_end_early));
			List<Integer> textColors = new ArrayList<Integer>();
			// The first size-1 bars get the early gradient and a dimmed value colour, and the last
			// bar, which is today or the current hour, gets the today colours. With size 0 or 1,
			// only the today colour is added.
			while (textColors.size() < size - 1) {
				textColors.add(context.getColor(R.color.mfvc_black_elements_color_transp_44));
				gradientColors.add(earlyColor);
			}
			textColors.add(context.getColor(R.color.mfvc_primary_main_color_text));
			gradientColors.add(todayColor);

			barDataSet.setGradientColors(gradientColors);
			
			barDataSet.setValueTextColors(textColors);
			barDataSet.setHighlightEnabled(false);
			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
			dataSets.add(barDataSet);
			BarData barData = new BarData(dataSets);
			// Fewer than seven bars get a width of size/14. Three bars give 3/14, about 0.21, and
			// size 0 gives width 0. Seven or more bars use 0.5.
			if (size < 7) {
				float barWidth = (size % 7) * (1 / 14f);
				barData.setBarWidth(barWidth);
			} else {
				barData.setBarWidth(0.5f);
			}
			netBarChart.setData(barData);
			netBarChart.setFitBars(true);
			netBarChart.animateY(1000);
			// At most seven bars are visible at once, and the view scrolls to x = size, so the
			// newest bars show first.
			netBarChart.setVisibleXRangeMaximum(7f);
			netBarChart.moveViewToX(size);

			long totalUsed = 0; 
			long fgUsed = 0; 
			long bgUsed = 0;
			
			if (fragmentType == NET_STATS_DATA) {
				totalUsed = totalUsedData; 
				fgUsed = fgUsedData; 
				bgUsed = bgUsedData;
			} else if(fragmentType == NET_STATS_WLAN) {
				totalUsed = totalUsedWifi;
				fgUsed = fgUsedWifi;
				bgUsed = bgUsedWifi;
			}
			// Any exception from formatting or from the text views is printed, and the figures
			// keep their previous text.
			try {
				totalUsedTv.setText(String.format(context.getString(R.string.unit_m), String.valueOf(netUtils.convertBytes(totalUsed, NetTrafficUtils.CONVERT_TYPE_M))));
				fgUsedTv.setText(String.format(context.getString(R.string.unit_m), String.valueOf(netUtils.convertBytes(fgUsed, NetTrafficUtils.CONVERT_TYPE_M))));
				bgUsedTv.setText(String.format(context.getString(R.string.unit_m), String.valueOf(netUtils.convertBytes(bgUsed, NetTrafficUtils.CONVERT_TYPE_M))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This sums rx and tx bytes over every entry whose uid matches the app. A system-uid app also
	 * counts uid 0. Matching bytes in sets 1 and 0 are also added to the data foreground and
	 * background counters.
	 */
	public long getTrafficStats(NetworkStats stats) {
		long rx = 0;
		long tx = 0;
		long totalBytes = 0;
		// Without package or application info there is no uid to match, so the result is 0 and
		// nothing is logged.
		if(pkgInfo ==null || pkgInfo.applicationInfo == null) return totalBytes;
		if (stats == null) {
			Log.i(TAG, "getTrafficStats stats == null return");
		} else {
			NetworkStats.Entry entry = null;
			int size = stats.size();
			for (int i = 0; i < size; i++) {
				// getValues fills the passed Entry, so one object is reused across the loop.
				entry = stats.getValues(i, entry);
				int uid = entry.uid;
				if (pkgInfo.applicationInfo.uid == 1000) {
					// system uid app: count both root and system uid traffic
					if ((uid == 0) || (uid == 1000)) {
						rx = rx + entry.rxBytes;
						tx = tx + entry.txBytes;
						if (entry.set == 1) { // SET_FOREGROUND
							fgUsedData = fgUsedData + entry.rxBytes + entry.txBytes;
						} else if (entry.set == 0) { // SET_DEFAULT
							bgUsedData = bgUsedData + entry.rxBytes + entry.txBytes;
						}
					}
				} else if (uid == pkgInfo.applicationInfo.uid) {
					rx = rx + entry.rxBytes;
					tx = tx + entry.txBytes;
					if (entry.set == 1) { // SET_FOREGROUND
						fgUsedData = fgUsedData + entry.rxBytes + entry.txBytes;
					} else if (entry.set == 0) { // SET_DEFAULT
						bgUsedData = bgUsedData + entry.rxBytes + entry.txBytes;
					}
				}
			}
			totalBytes = rx + tx;
			if (pkgInfo != null && pkgInfo.applicationInfo != null) {
				Log.i(TAG, "getTrafficStats____packageName="+pkgInfo.packageName+"_____uid="+pkgInfo.applicationInfo.uid+"___totalBytes=" + totalBytes);
			}
		}
		return totalBytes;
	}
	
	/**
	 * Returns rx plus tx bytes from the history between startTime and endTime, or 0 when stats is
	 * null.
	 */
	public long getTrafficStatsHistory(NetworkStatsHistory stats, long startTime, long endTime) {
		long totalBytes = 0;
		NetworkStatsHistory.Entry entry = null;
		long currentTime = System.currentTimeMillis();
		if(stats != null) {
			entry = stats.getValues(startTime, endTime, entry);
			totalBytes = entry.rxBytes + entry.txBytes;
		}
		return totalBytes;
	}
	
	/**
	 * Matches the app's uid and nothing else, with no system-uid case. It fills the Wi-Fi
	 * foreground and background counters, and a null statsWifi gives 0.
	 */
	public long getTrafficStatsWifi(NetworkStats statsWifi) {
		long rx = 0;
		long tx = 0;
		long totalBytes = 0;
		if(pkgInfo ==null || pkgInfo.applicationInfo == null) return totalBytes;
		if (statsWifi != null) {
			NetworkStats.Entry entry = null;
			int size = statsWifi.size();
			for (int i = 0; i < size; i++) {
				entry = statsWifi.getValues(i, entry);
				int uid = entry.uid;
				if (uid == pkgInfo.applicationInfo.uid) {
					rx = rx + entry.rxBytes;
					tx = tx + entry.txBytes;
					if (entry.set == 1) { // SET_FOREGROUND
						fgUsedWifi = fgUsedWifi + entry.rxBytes + entry.txBytes;
					} else if (entry.set == 0) { // SET_DEFAULT
						bgUsedWifi = bgUsedWifi + entry.rxBytes + entry.txBytes;
					}
				}
			}
			totalBytes = rx + tx;
		}
		return totalBytes;
	}
	
	/**
	 * Returns null if formatting throws. A new SimpleDateFormat is built on each call.
	 */
	public String dateToString(Date time, String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        String ctime = null;
        try{
            ctime = formatter.format(time);
        }catch(Exception e){
        }
        return ctime;
    }
	
	/**
	 * Returns an empty string if formatting throws.
	 */
	public String longToString(long currentTime, String formatType) {
		String strTime = "";
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		try {
			Date date = new Date();
			date.setTime(currentTime);
			strTime = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strTime;
	}
	
	/**
	 * Returns the data SIM index from SimManager on a multi-SIM device, and -2 otherwise.
	 */
	private int getSimPos() {
		int mCurrentSim = -2;
		if (SimManager.getInstance().isMultiSim()) {
			mCurrentSim = SimManager.getInstance().getDataSim();
		}
		return mCurrentSim;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Needs context, so it can only be called after onCreate. It returns the default display's
	 * height in pixels.
	 */
	public int getScreenHeight() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
}
