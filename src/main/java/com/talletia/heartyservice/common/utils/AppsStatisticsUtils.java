/*
 * Turns usage events into foreground-time statistics per app and category. getStatisticsInfo runs
 * the steps in order: getStatisticsInner queries events since midnight seven days ago, keeps
 * foreground and background moves of launcher apps that are not home apps, and splits them by
 * package into today's map and a map of the seven earlier days; the today and week passes pair
 * those events into durations, fill hour or day arrays, roll apps into categories and set shared
 * totals and the daily average; then today's top three categories are written to the usage
 * database. Yesterday's figures come from a separate query, and the lazy getters return cached
 * results.
 */
package com.talletia.heartyservice.common.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.screenonmanager.AppsCategoryDBHelper;
import com.talletia.heartyservice.screenonmanager.AppsUsageSQLiteOpenHelper;
import com.talletia.heartyservice.screenonmanager.CategoryUsage;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppsStatisticsUtils {
	private static final String TAG = "AppsStatistics";
	/**
	 * Single shared instance; volatile so the double-checked locking in getInstance publishes a
	 * fully built object to other threads.
	 */
	private static volatile AppsStatisticsUtils mAppsUtils = null;
	/**
	 * Packages with a home-screen activity; isFilterApp skips their events. Reloaded before each
	 * query.
	 */
	private List<String> homeApps;
	/**
	 * Packages with a launcher entry; only these, minus home apps, pass isFilterApp.
	 */
	private List<String> haveEntranceApps;

	/**
	 * Today's events by package, in the order queryEvents returned them; filled by
	 * getStatisticsInner.
	 */
	private HashMap<String, ArrayList<SoftReference<AppEvent>>> mTodayAppsEvent;
	/**
	 * Yesterday's events by package, filled by getStatisticsForYesterdayInner.
	 */
	private HashMap<String, ArrayList<SoftReference<AppEvent>>> mYesterdayAppsEvent;
	/**
	 * Events of the seven calendar days before today, by package; today's events never go here.
	 */
	private HashMap<String, ArrayList<SoftReference<AppEvent>>> mWeekAppsEvent;
	// Keep the today and week events, and yesterday's, reachable while the maps above refer to
	// them softly.
	private ArrayList<AppEvent> mHeldEvents;
	private ArrayList<AppEvent> mHeldYesterdayEvents;
	/**
	 * Category name to summed usage for today, built by calcAppCategoryUsageToday and reset in
	 * getStatisticsInner.
	 */
	private HashMap<String, CategoryUsage> mAppsCategoryUsageToday;
	/**
	 * Category name to summed usage for the seven earlier days, built by calcAppCategoryUsage7Days
	 * and reset in getStatisticsInner.
	 */
	private HashMap<String, CategoryUsage> mAppsCategoryUsage7Days;
	private PackageManager mPackageManager;
	private Context mContext;
	/**
	 * Sum of all listed apps' foreground time today in ms, set by
	 * calculatePercentageForEachAppToday.
	 */
	private long appTotalTimeInForegroundToday = 0;
	/**
	 * Sum of all listed apps' foreground time over the seven earlier days in ms, set by
	 * calculatePercentageForEachAppPast7Days.
	 */
	private long appTotalTimeInForegroundPast7Days = 0;
	private ArrayList<AppUsage> mAppUsagesForPast7Days;
	/**
	 * Categories sorted by seven-day time, largest first, with the others category moved to the
	 * end.
	 */
	private List<Map.Entry<String, CategoryUsage>> mAppsCategoryList7Days;
	/**
	 * Seven-day total divided by 7, in ms; getAllAppsAverageDurationPerDay also reads zero as not
	 * computed yet.
	 */
	private long allAppsAverageDurationPerDay = 0;
	/**
	 * Today's apps sorted by foreground time, largest first; null until the today pass succeeds.
	 */
	private ArrayList<AppUsage> mAppsUsageForToday;

	/**
	 * Yesterday's apps sorted by foreground time, largest first.
	 */
	private ArrayList<AppUsage> mAppsUsageForYesterday;

	/**
	 * Today's categories sorted by time, largest first, with the others category last.
	 */
	private List<Map.Entry<String, CategoryUsage>> mAppsCategoryListToday;

	private String[] filterApps = { "com.talletia.heartyservice" };

	/**
	 * Copy of the fields used from a usage event: package, type (1 foreground, 2 background) and
	 * time in ms. Callers copy through the constructor, so a cleared soft reference yields an
	 * event with default values instead of null.
	 */
	public static class AppEvent {
		public String pkgName = "";
		public int eventType = -1;
		public long timeStamp = 0;

		public AppEvent() {
			pkgName = "";
			eventType = -1;
			timeStamp = 0;
		}

		/**
		 * A null argument leaves the defaults (empty name, type -1, time 0), which is what a
		 * cleared soft reference gives through get().
		 */
		public AppEvent(AppEvent event) {
			if (event != null) {
				this.pkgName = event.pkgName;
				this.eventType = event.eventType;
				this.timeStamp = event.timeStamp;
			}
		}

		/**
		 * Overwrites this event in place with another's fields; null leaves it unchanged.
		 */
		public void setAppEvent(AppEvent event) {
			if (event != null) {
				this.pkgName = event.pkgName;
				this.eventType = event.eventType;
				this.timeStamp = event.timeStamp;
			}
		}
	}

	/**
	 * Stores the context; every collection is built later by the query methods.
	 */
	private AppsStatisticsUtils(Context context) {
		mContext = context;
	}

	/**
	 * Creates the instance on first call with the context from HeartyServiceApp; later calls
	 * return it without locking.
	 */
	public static AppsStatisticsUtils getInstance() {
		if (mAppsUtils == null) {
			synchronized (AppsStatisticsUtils.class) {
				if (mAppsUtils == null) {
					mAppsUtils = new AppsStatisticsUtils(HeartyServiceApp.getContext());
				}
			}
		}
		return mAppsUtils;
	}

	/**
	 * The order matters: both passes read the maps the query fills, and the save reads today's
	 * category list and total plus the seven-day average that the last pass sets.
	 */
	public void getStatisticsInfo() {
		getStatisticsInner();
		getAppsUsageForTodayInner();
		getAppUsagesForPast7DaysInner();
		saveToAppsUsageDatabase();
	}

	/**
	 * Rebuilds the event maps, held list and category maps from scratch, so each call discards the
	 * previous run's data. A SecurityException or other failure is logged and leaves whatever was
	 * collected so far.
	 */
	private synchronized void getStatisticsInner() {
		try {
			mPackageManager = mContext.getPackageManager();
			UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext
					.getSystemService(Context.USAGE_STATS_SERVICE);
			mWeekAppsEvent = new HashMap<String, ArrayList<SoftReference<AppEvent>>>();
			mTodayAppsEvent = new HashMap<String, ArrayList<SoftReference<AppEvent>>>();
			mHeldEvents = new ArrayList<AppEvent>();
			mAppsCategoryUsageToday = new HashMap<String, CategoryUsage>();
			mAppsCategoryUsage7Days = new HashMap<String, CategoryUsage>();
			// Must come before the loop, since isFilterApp reads both lists.
			homeApps = getAllHomeApps();
			haveEntranceApps = getHaveEntranceOnHomeApps();
			long endTime = System.currentTimeMillis();

			// Start at midnight seven days back. Example: a run at 15:00 on the 10th starts at
			// 00:00 on the 3rd.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -7);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long beginTime = calendar.getTimeInMillis();

			// A failed query leaves this null, so the loop is skipped and the maps stay empty.
			UsageEvents usageEvents = null;
			try {
				usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (usageEvents != null) {
				Log.i(TAG, "Alex usageEvents = " + usageEvents + ", next = " + usageEvents.hasNextEvent());
			}
			int i = 0;
			while (usageEvents != null && usageEvents.hasNextEvent()) {
				UsageEvents.Event event = new UsageEvents.Event();
				usageEvents.getNextEvent(event);
				AppEvent tempEvent = new AppEvent();
				tempEvent.pkgName = event.getPackageName();
				// The package filter runs before the type check, so filtered packages are dropped
				// whatever their event type.
				if (isFilterApp(tempEvent.pkgName)){
					continue;
				}
				int eventType = event.getEventType();
				// Keeps only foreground (1) and background (2) moves; all other event types are
				// ignored.
				if (eventType != 1 && eventType != 2) {
					continue;
				}
				tempEvent.timeStamp = event.getTimeStamp();
				tempEvent.eventType = eventType;
				mHeldEvents.add(tempEvent);
				// Events are split by local calendar date string; today's date is formatted for
				// each event, and an event on any other date goes to the week map.
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date dateee = new Date(event.getTimeStamp());
					String dd = sim.format(dateee);
					Date today = new Date(System.currentTimeMillis());
					String tod = sim.format(today);
					if (tod.equals(dd)) {
						if (mTodayAppsEvent.containsKey(tempEvent.pkgName)) {
							ArrayList<SoftReference<AppEvent>> appEvents = mTodayAppsEvent.get(tempEvent.pkgName);
							appEvents.add(new SoftReference<AppEvent>(tempEvent));
						} else {
							ArrayList<SoftReference<AppEvent>> appEvents = new ArrayList<SoftReference<AppEvent>>();
							appEvents.add(new SoftReference<AppEvent>(tempEvent));
							mTodayAppsEvent.put(tempEvent.pkgName, appEvents);
						}
						i++;
					} else {
						if (mWeekAppsEvent.containsKey(tempEvent.pkgName)) {
							ArrayList<SoftReference<AppEvent>> appEvents = mWeekAppsEvent.get(tempEvent.pkgName);
							appEvents.add(new SoftReference<AppEvent>(tempEvent));
						} else {
							ArrayList<SoftReference<AppEvent>> appEvents = new ArrayList<SoftReference<AppEvent>>();
							SoftReference<AppEvent> filterAppEvent = new SoftReference<AppEvent>(tempEvent);
							appEvents.add(filterAppEvent);
							mWeekAppsEvent.put(tempEvent.pkgName, appEvents);
						}
					}
				} catch (Exception e) {
					// A failure here drops only this event; the loop goes on.
					Log.v(TAG, "getStatisticsInner: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "getStatisticsInner SecurityException: " + e.getMessage());
		}
	}

	/**
	 * Queries and computes yesterday afresh on every call, then returns the sorted list; no cache
	 * is consulted.
	 */
	public ArrayList<AppUsage> getAppsUsageForYesterday() {
		getStatisticsForYesterdayInner();
		getAppsUsageForYesterdayInner();
		Log.i("AppsStatistics", "Alex get yesterday size = " + mAppsUsageForYesterday.size());
		return mAppsUsageForYesterday;
	}

	/**
	 * Fills the yesterday map like getStatisticsInner, but over one day only and without a date
	 * split.
	 */
	private void getStatisticsForYesterdayInner() {
		mPackageManager = mContext.getPackageManager();
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext
				.getSystemService(Context.USAGE_STATS_SERVICE);
		mYesterdayAppsEvent = new HashMap<String, ArrayList<SoftReference<AppEvent>>>();
		mHeldYesterdayEvents = new ArrayList<AppEvent>();
		homeApps = getAllHomeApps();
		haveEntranceApps = getHaveEntranceOnHomeApps();
		// End of yesterday: 23:59:59.999 local time.
		Calendar calYester = Calendar.getInstance();
		calYester.add(Calendar.DATE, -1);
		calYester.set(Calendar.HOUR_OF_DAY, 23);
		calYester.set(Calendar.MINUTE, 59);
		calYester.set(Calendar.SECOND, 59);
		calYester.set(Calendar.MILLISECOND, 999);

		long endTime = calYester.getTimeInMillis();
		// Start of yesterday: 00:00:00.000 local time.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long beginTime = calendar.getTimeInMillis();
		UsageEvents usageEvents = null;
		try {
			usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
			Log.i("AppsStatistics", "Alex Yesterday usageEvents = " + usageEvents + ", next = "
					+ usageEvents.hasNextEvent());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "queryEvents Exception-->" + e.getMessage());
		}
		while (usageEvents != null && usageEvents.hasNextEvent()) {
			UsageEvents.Event event = new UsageEvents.Event();
			usageEvents.getNextEvent(event);
			AppEvent tempEvent = new AppEvent();
			tempEvent.pkgName = event.getPackageName();
			if (isFilterApp(tempEvent.pkgName)){
				continue;
			}
			int eventType = event.getEventType();
			if (eventType != 1 && eventType != 2) {
				continue;
			}
			tempEvent.timeStamp = event.getTimeStamp();
			tempEvent.eventType = eventType;
			mHeldYesterdayEvents.add(tempEvent);
			if (mYesterdayAppsEvent.containsKey(tempEvent.pkgName)) {
				ArrayList<SoftReference<AppEvent>> appEvents = mYesterdayAppsEvent.get(tempEvent.pkgName);
				appEvents.add(new SoftReference<AppEvent>(tempEvent));
			} else {
				ArrayList<SoftReference<AppEvent>> appEvents = new ArrayList<SoftReference<AppEvent>>();
				appEvents.add(new SoftReference<AppEvent>(tempEvent));
				mYesterdayAppsEvent.put(tempEvent.pkgName, appEvents);
			}
		}
	}

	/**
	 * Returns true when the package's events must be skipped: home apps are always skipped, apps
	 * with a launcher entry are kept, every other package is skipped. Example: a launcher app that
	 * is also listed as home is skipped, because the home check runs first.
	 */
	private boolean isFilterApp(String pkgName) {
		boolean ret = false;
		
		if (homeApps.contains(pkgName)) {
			ret = true;
		} else if (haveEntranceApps.contains(pkgName)) {
			ret = false;
		}else{
			ret = true;
		}
		
		return ret;
	}
  
    /**
     * Packages whose activities answer MAIN with the HOME category, default-matching activities
     * only.
     */
    private List<String> getAllHomeApps() {  
        ArrayList<String> homes = new ArrayList<String>();
		if (mPackageManager == null) {
			mPackageManager = mContext.getPackageManager();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = mPackageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolveInfo) {  
            homes.add(info.activityInfo.packageName);
            Log.i(TAG, "Alex getAllHome home = " + info.activityInfo.packageName);
        }  
        return homes;    
    }
    
    /**
     * Packages with a MAIN/LAUNCHER activity, matched with MATCH_ALL; a package with several
     * launcher activities appears more than once, which contains() does not mind.
     */
    private List<String> getHaveEntranceOnHomeApps() {  
        ArrayList<String> apps = new ArrayList<String>();
		if (mPackageManager == null) {
			mPackageManager = mContext.getPackageManager();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
		for (ResolveInfo info : resolveInfos) {  
            apps.add(info.activityInfo.packageName);
        }  
        return apps;    
    }

	/**
	 * Computes the seven-day figures lazily when the stored average is zero; if the seven-day list
	 * is already cached, no recompute happens and the value stays as it is.
	 */
	public long getAllAppsAverageDurationPerDay() {
		if (allAppsAverageDurationPerDay == 0) {
			getAppUsagesForPast7Days();
		}
		return allAppsAverageDurationPerDay;
	}

	/**
	 * In ms; zero until the seven-day pass has run.
	 */
	public long getTotalTimeForPast7Days() {
		return appTotalTimeInForegroundPast7Days;
	}

	/**
	 * In ms; zero until the today pass has run.
	 */
	public long getTotalTimeForToday() {
		return appTotalTimeInForegroundToday;
	}

	/**
	 * Returns the user-visible label, or an empty string when the package is not found or loading
	 * fails.
	 */
	private String getAppLabel(String pkgName) {
		String appLabel = "";
		try {
			ApplicationInfo info = mPackageManager.getApplicationInfo(pkgName, 0);
			appLabel = info.loadLabel(mPackageManager).toString();
		} catch (Exception e) {
		}
		return appLabel;
	}

	/**
	 * Returns the application icon, or null on any failure.
	 */
	@SuppressWarnings("unused")
	private Drawable getAppIcon(String pkgName) {
		Drawable appIcon = null;
		try {
			ApplicationInfo info = mPackageManager.getApplicationInfo(pkgName, 0);
			appIcon = mPackageManager.getApplicationIcon(info);
		} catch (Exception e) {
		}
		return appIcon;
	}

	/**
	 * Sums one day's foreground time in ms. After getCorrectedEvents the list alternates types.
	 * When it starts with foreground, each pair (i, i+1) is a span; a last unpaired foreground
	 * reaches the next midnight only if that is under three hours away, else adds nothing. When it
	 * starts with background, the first span runs from that day's midnight to it, later spans run
	 * from event i-1 to event i, and a trailing foreground runs to the next midnight. Returns 0
	 * for null or empty input.
	 */
	public long calculateEachDayDuration(ArrayList<SoftReference<AppEvent>> events) {
		long totalTime = 0;
		events = getCorrectedEvents(events);
		if (events == null) {
			return 0;
		} else {
			AppEvent firstEvent;
			AppEvent eventFor;
			AppEvent eventBack;
			for (int i = 0; i < events.size(); i += 2) {
				// The branch below is always decided by the type of the first corrected event, so
				// every pass of the loop takes the same branch.
				firstEvent = new AppEvent(events.get(0).get());
				eventFor = new AppEvent(events.get(i).get());
				if (firstEvent.eventType == 1) {
					eventFor = new AppEvent(events.get(i).get());
					if (i + 1 < events.size()) {
						eventBack = new AppEvent(events.get(i + 1).get());
					} else {
						eventBack = new AppEvent(eventFor);
						Calendar tempCal = Calendar.getInstance();
						tempCal.setTimeInMillis(eventFor.timeStamp);
						int min = tempCal.get(Calendar.MINUTE);
						int sec = tempCal.get(Calendar.SECOND);
						tempCal.add(Calendar.DATE, 1);
						tempCal.set(Calendar.HOUR_OF_DAY, 0);
						tempCal.set(Calendar.MINUTE, 0);
						tempCal.set(Calendar.SECOND, 0);
						tempCal.set(Calendar.MILLISECOND, 0);
						long timeStamp = tempCal.getTimeInMillis();
						// Example: a foreground at 22:30 with no later background adds 5,400,000
						// ms up to midnight. A trailing foreground before 21:00 was already
						// dropped, and 21:00 exactly is not under three hours, so it adds zero.
						if (timeStamp - eventFor.timeStamp < 3 * 60 * 60 * 1000) {
							eventBack.timeStamp = tempCal.getTimeInMillis();
						}
						Log.i("AppsStatistics", "Alex Odd forTimeStamp = " + eventFor.timeStamp + ", back = "
								+ eventBack.timeStamp + ", min = " + min + ", sec = " + sec + ", pkg = " + eventFor.pkgName);
					}
					totalTime = totalTime + eventBack.timeStamp - eventFor.timeStamp;
				} else {
					if (i == 0) {
						// list starts with a background event: count from midnight
						eventFor.setAppEvent(firstEvent);
						// A leading background reaching here is before 03:00, since later ones
						// were dropped. Example: a first background at 01:30 gives a span of
						// 5,400,000 ms from midnight.
						Calendar tempCal = Calendar.getInstance();
						tempCal.setTimeInMillis(eventFor.timeStamp);
						tempCal.set(Calendar.HOUR_OF_DAY, 0);
						tempCal.set(Calendar.MINUTE, 0);
						tempCal.set(Calendar.SECOND, 0);
						tempCal.set(Calendar.MILLISECOND, 0);
						Log.i("AppsStatistics", "Alex Odd 22 forTimeStamp = " + eventFor.timeStamp + ", pkg = " + eventFor.pkgName);
						eventFor.timeStamp = tempCal.getTimeInMillis();
						Log.i("AppsStatistics", "Alex Odd 33 forTimeStamp = " + eventFor.timeStamp);
					} else {
						eventFor = new AppEvent(events.get(i - 1).get());
					}
					eventBack = new AppEvent(events.get(i).get());
					// Equal means one event is left after this pair: a foreground with no
					// background. Example: BG 01:00, FG 10:00, BG 11:00, FG 23:00 adds 1 h from
					// midnight, 1 h for 10:00 to 11:00, then 1 h from 23:00 to midnight.
					if (i + 2 == events.size()) {
						totalTime = totalTime + eventBack.timeStamp - eventFor.timeStamp;
						// trailing foreground event runs until next midnight
						AppEvent tempBack = new AppEvent(events.get(i + 1).get());
						AppEvent eventFor1 = new AppEvent(events.get(i + 1).get());
						Calendar tempCal = Calendar.getInstance();
						tempCal.setTimeInMillis(tempBack.timeStamp);
						tempCal.add(Calendar.DATE, 1);
						tempCal.set(Calendar.HOUR_OF_DAY, 0);
						tempCal.set(Calendar.MINUTE, 0);
						tempCal.set(Calendar.SECOND, 0);
						tempCal.set(Calendar.MILLISECOND, 0);
						tempBack.timeStamp = tempCal.getTimeInMillis();
						totalTime = totalTime + tempBack.timeStamp - eventFor1.timeStamp;
					} else {
						totalTime = totalTime + eventBack.timeStamp - eventFor.timeStamp;
					}
				}
			}
		}
		return totalTime;
	}
  
	/**
	 * Builds the seven-day list from the week map: each app's events go into seven day buckets,
	 * each bucket is timed with calculateEachDayDuration, apps under one second in total are
	 * dropped, and the rest are sorted by total, largest first, before totals, shares and
	 * categories are set.
	 */
	private synchronized void getAppUsagesForPast7DaysInner() {
		List<Map.Entry<String, ArrayList<SoftReference<AppEvent>>>> list = new ArrayList<Map.Entry<String, ArrayList<SoftReference<AppEvent>>>>(
				mWeekAppsEvent.entrySet());
		ArrayList<AppUsage> appUsages = new ArrayList<AppUsage>();
		for (Map.Entry<String, ArrayList<SoftReference<AppEvent>>> item : list) {
			AppUsage appUsage = new AppUsage();
			appUsage.pkgName = item.getKey();
			ArrayList<SoftReference<AppEvent>> events = item.getValue();
			// Half the raw event count, taken before correction. Example: 5 events give 2.
			appUsage.launchCount = events.size() / 2;
			appUsage.label = getAppLabel(appUsage.pkgName);
			long totalTime = 0;
			HashMap<Integer, ArrayList<SoftReference<AppEvent>>> allEvents = new HashMap<Integer, ArrayList<SoftReference<AppEvent>>>();
			ArrayList<SoftReference<AppEvent>> tempEvents;
			// Seven empty buckets: index 0 for seven days ago through 6 for yesterday.
			for (int i = 0; i < 7; i++) {
				tempEvents = new ArrayList<SoftReference<AppEvent>>();
				allEvents.put(i, tempEvents);
			}
			for (SoftReference<AppEvent> event : events) {
				// Matches by day of month against today minus i days and stores at index 7 - i.
				// Example: an event from yesterday matches at i = 1 and lands in bucket 6. An
				// event whose soft reference is cleared keeps today's date, which matches no
				// bucket.
				for (int i = 7; i > 0; i--) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -i);
					Calendar tempCal = Calendar.getInstance();
					if(event.get() != null){
						tempCal.setTimeInMillis(event.get().timeStamp);
					}
					if (cal.get(Calendar.DAY_OF_MONTH) == tempCal.get(Calendar.DAY_OF_MONTH)) {
						allEvents.get(Math.abs(i - 7)).add(event);
					}
				}
			}
			for (int i = 0; i < 7; i++) {
				appUsage.totalTimeForPerDay[i] = calculateEachDayDuration(allEvents.get(i));
				totalTime = totalTime + appUsage.totalTimeForPerDay[i];
			}
			appUsage.totalTimeInforgroundPast7Days = totalTime;
			// Apps with less than one second over the week are not listed.
			if (totalTime >= 1000L) {
				appUsages.add(appUsage);
			}
		}
		Collections.sort(appUsages, new Comparator<AppUsage>() {
			public int compare(AppUsage o1, AppUsage o2) {
				Long totalTime1 = o1.totalTimeInforgroundPast7Days;
				Long totalTime2 = o2.totalTimeInforgroundPast7Days;
				return totalTime2.compareTo(totalTime1);
			}
		});
		// Must follow the loop: it sets the week total and fills each category sum that the
		// category step then divides by that total.
		calculatePercentageForEachAppPast7Days(appUsages);
		calcPercentageForEachCategory7Days();
		mAppUsagesForPast7Days = appUsages;
	}

	/**
	 * Returns the cached list; computes it only when none exists yet, which reads the week map
	 * that getStatisticsInner fills.
	 */
	public ArrayList<AppUsage> getAppUsagesForPast7Days() {
		if (mAppUsagesForPast7Days != null) {
			return mAppUsagesForPast7Days;
		} else {
			getAppUsagesForPast7DaysInner();
			return mAppUsagesForPast7Days;
		}
	}

	/**
	 * Two passes: the first sums all apps' week totals, the second sets each app's share, the
	 * others' time and daily averages, then adds the app to its category. Example: apps with 14 h
	 * and 7 h give a total of 21 h, an average of 3 h a day, and shares of 2/3 and 1/3.
	 */
	private void calculatePercentageForEachAppPast7Days(ArrayList<AppUsage> appUsages) {
		appTotalTimeInForegroundPast7Days = 0;
		AppUsage appUsage;
		for (int i = 0; i < appUsages.size(); i++) {
			appUsage = appUsages.get(i);
			appTotalTimeInForegroundPast7Days = appTotalTimeInForegroundPast7Days
					+ appUsage.totalTimeInforgroundPast7Days;
		}
		// Integer division; any remainder under 7 ms is dropped.
		allAppsAverageDurationPerDay = appTotalTimeInForegroundPast7Days / 7;
		for (int i = 0; i < appUsages.size(); i++) {
			appUsage = appUsages.get(i);
			appUsage.otherAppsTotalTimeInforgroundPast7Days = appTotalTimeInForegroundPast7Days
					- appUsage.totalTimeInforgroundPast7Days;
			appUsage.allAppsAverageDurationPerDay = allAppsAverageDurationPerDay;
			appUsage.averageDurationPerDay = appUsage.totalTimeInforgroundPast7Days / 7;
			appUsage.percentageForPast7Days = ((float) appUsage.totalTimeInforgroundPast7Days)
					/ ((float) appTotalTimeInForegroundPast7Days);
			calcAppCategoryUsage7Days(appUsage);
		}
	}
	
	/**
	 * Same two passes for today: the total first, then each app's share and other apps' time, then
	 * its category.
	 */
	private void calculatePercentageForEachAppToday(ArrayList<AppUsage> appUsages) {
		appTotalTimeInForegroundToday = 0;
		AppUsage appUsage;
		for (int i = 0; i < appUsages.size(); i++) {
			appUsage = appUsages.get(i);
			appTotalTimeInForegroundToday = appTotalTimeInForegroundToday
					+ appUsage.totalTimeInforgroundToday;
		}
		for (int i = 0; i < appUsages.size(); i++) {
			appUsage = appUsages.get(i);
			appUsage.otherAppsTotalTimeInforgroundToday = appTotalTimeInForegroundToday
					- appUsage.totalTimeInforgroundToday;
			appUsage.percentageForTaday = ((float) appUsage.totalTimeInforgroundToday)
					/ ((float) appTotalTimeInForegroundToday);
			calcAppCategoryUsageToday(appUsage);
		}
	}
	
	/**
	 * Sorts categories by week time, largest first, sets each share of the week total, then moves
	 * the category named by the localized others string to the end; all other entries keep their
	 * ranked order. Must run after the week total has been set.
	 */
	private void calcPercentageForEachCategory7Days(){
		List<Map.Entry<String, CategoryUsage>> categoryList = new ArrayList<Map.Entry<String, CategoryUsage>>(
				mAppsCategoryUsage7Days.entrySet());
		Collections.sort(categoryList, new Comparator<Map.Entry<String, CategoryUsage>>() {
			public int compare(Map.Entry<String, CategoryUsage> o1,
					Map.Entry<String, CategoryUsage> o2) {
				Long totalTime1 = o1.getValue().totalTimeInforgroundPast7Days;
				Long totalTime2 = o2.getValue().totalTimeInforgroundPast7Days;
				return totalTime2.compareTo(totalTime1);
			}
		});
		for (int i = 0; i < categoryList.size(); i++) {
			CategoryUsage usage = categoryList.get(i).getValue();
			usage.percentageForPast7Days = ((float) usage.totalTimeInforgroundPast7Days)
					/ ((float) appTotalTimeInForegroundPast7Days);
		}
		List<Map.Entry<String, CategoryUsage>> categoryList2 = new ArrayList<Map.Entry<String, CategoryUsage>>();
		Map.Entry<String, CategoryUsage> otherEntry = null;
		for (int i = 0; i < categoryList.size(); i++) {
			Map.Entry<String, CategoryUsage> entry = categoryList.get(i);
			// Only an entry whose key equals the others resource text in the current locale is
			// moved.
			if (entry.getKey().equals(HeartyServiceApp.getContext().getString(
					R.string.others))) {
				otherEntry = entry;
				Log.i(TAG, "Alex otherEntry i = " + i);
			}else{
				categoryList2.add(entry);
			}
		}
		if (otherEntry != null) {			
			categoryList2.add(otherEntry);
		}
		for (int i = 0; i < categoryList2.size(); i++) {	
			Log.i(TAG, "Alex other 7days i = " + i + ", cat = " + categoryList2.get(i).getKey());
		}
		mAppsCategoryList7Days = categoryList2;
	}
	
	/**
	 * Today's counterpart: sorts by today's time, sets each share of today's total, and moves the
	 * others category last.
	 */
	private void calcPercentageForEachCategoryToday(){
		List<Map.Entry<String, CategoryUsage>> categoryList = new ArrayList<Map.Entry<String, CategoryUsage>>(
				mAppsCategoryUsageToday.entrySet());
		Collections.sort(categoryList, new Comparator<Map.Entry<String, CategoryUsage>>() {
			public int compare(Map.Entry<String, CategoryUsage> o1,
					Map.Entry<String, CategoryUsage> o2) {
				Long totalTime1 = o1.getValue().totalTimeInforgroundToday;
				Long totalTime2 = o2.getValue().totalTimeInforgroundToday;
				return totalTime2.compareTo(totalTime1);
			}
		});
		for (int i = 0; i < categoryList.size(); i++) {
			CategoryUsage usage = categoryList.get(i).getValue();
			Log.i(TAG, "Alex cate = " + usage.name + ", total = " + usage.totalTimeInforgroundToday);
			usage.percentageForTaday = ((float) usage.totalTimeInforgroundToday)
					/ ((float) appTotalTimeInForegroundToday);
		}
		List<Map.Entry<String, CategoryUsage>> categoryList2 = new ArrayList<Map.Entry<String, CategoryUsage>>();
		Map.Entry<String, CategoryUsage> otherEntry = null;
		for (int i = 0; i < categoryList.size(); i++) {
			Map.Entry<String, CategoryUsage> entry = categoryList.get(i);
			if (entry.getKey().equals(HeartyServiceApp.getContext().getString(
					R.string.others))) {
				otherEntry = entry;
				Log.i(TAG, "Alex otherEntry i = " + i);
			}else{
				categoryList2.add(entry);
			}
		}
		if (otherEntry != null) {			
			categoryList2.add(otherEntry);
		}
		mAppsCategoryListToday = categoryList2;
	}

    /**
     * True when the local hour of time is 3 or later. Example: 02:59 gives false, 03:00 gives
     * true.
     */
    private boolean isExceed3Clock(long time) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(time);
        int hour =tempCal.get(Calendar.HOUR_OF_DAY);
        Log.i(TAG, "Alex exceed  hour = " + hour);
        if (hour >= 3) {
            return true;
        }
        return false;
    }
    
    /**
     * True when the local hour of time is before 21. Example: 20:59 gives true, 21:00 gives false.
     */
    private boolean isLessThan21Clock(long time) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(time);
        int hour =tempCal.get(Calendar.HOUR_OF_DAY);
        Log.i(TAG, "Alex less than hour = " + hour);
        if (hour < 21) {
            return true;
        }
        return false;
    }

	/**
	 * Builds today's list from the today map. Corrected events are paired as in
	 * calculateEachDayDuration, except that an unpaired last foreground adds zero and a trailing
	 * foreground after a leading background is not extended to midnight. Each span goes to the
	 * total and to 24 hour buckets. Apps under one second are dropped, the rest sorted largest
	 * first, then shares and categories are set. An exception is logged and leaves the previous
	 * list in place.
	 */
	private synchronized void getAppsUsageForTodayInner() {
		List<Map.Entry<String, ArrayList<SoftReference<AppEvent>>>> list = new ArrayList<Map.Entry<String, ArrayList<SoftReference<AppEvent>>>>(
				mTodayAppsEvent.entrySet());
		try {
			ArrayList<AppUsage> appUsages = new ArrayList<AppUsage>();
			for (Map.Entry<String, ArrayList<SoftReference<AppEvent>>> item : list) {
				AppUsage appUsage = new AppUsage();
				appUsage.pkgName = item.getKey();
				ArrayList<SoftReference<AppEvent>> events = item.getValue();
				appUsage.launchCount = events.size() / 2;
				appUsage.label = getAppLabel(appUsage.pkgName);
				long totalTime = 0;
				long[] timePerHour = new long[24];
				ArrayList<SoftReference<AppEvent>> eventsCorrected = getCorrectedEvents(events);
				// A null result, from an empty event list, leaves this app out of the list.
				if (eventsCorrected == null) {
				} else {
					AppEvent firstEvent;
					AppEvent eventFor;
					AppEvent eventBack;
					for (int i = 0; i < eventsCorrected.size(); i += 2) {
						firstEvent = new AppEvent(eventsCorrected.get(0).get());
						eventFor = new AppEvent(eventsCorrected.get(i).get());
						if (firstEvent.eventType == 1) {
							eventFor = new AppEvent(eventsCorrected.get(i).get());
							if (i + 1 < eventsCorrected.size()) {
								eventBack = new AppEvent(eventsCorrected.get(i + 1).get());
							} else {
								// An unpaired last foreground gets a zero-length span.
								eventBack = new AppEvent(eventFor);
							}
						} else {
							if (i == 0) {
								// list starts with a background event: count from midnight
								eventFor.setAppEvent(firstEvent);
								Calendar tempCal = Calendar.getInstance();
								tempCal.setTimeInMillis(eventFor.timeStamp);
								int hour = tempCal.get(Calendar.HOUR_OF_DAY);
								int min = tempCal.get(Calendar.MINUTE);
								int sec = tempCal.get(Calendar.SECOND);
								tempCal.set(Calendar.HOUR_OF_DAY, 0);
								tempCal.set(Calendar.MINUTE, 0);
								tempCal.set(Calendar.SECOND, 0);
								tempCal.set(Calendar.MILLISECOND, 0);
								Log.i(TAG, "Alex Odd 22 forTimeStamp = " + eventFor.timeStamp + ", pkg = " + eventFor.pkgName);
								eventFor.timeStamp = tempCal.getTimeInMillis();
								Log.i(TAG, "Alex Odd 33 forTimeStamp = " + eventFor.timeStamp);
							} else {
								eventFor = new AppEvent(eventsCorrected.get(i - 1).get());
							}
							eventBack = new AppEvent(eventsCorrected.get(i).get());
						}
						totalTime = totalTime + eventBack.timeStamp - eventFor.timeStamp;
						Calendar calendarFor = Calendar.getInstance();
						calendarFor.setTimeInMillis(eventFor.timeStamp);
						int hourOfDayFor =calendarFor.get(Calendar.HOUR_OF_DAY);
						int minuteFor = calendarFor.get(Calendar.MINUTE);
						int secFor = calendarFor.get(Calendar.SECOND);
						int millisecFor = calendarFor.get(Calendar.MILLISECOND);
						Calendar calendarBack = Calendar.getInstance();
						calendarBack.setTimeInMillis(eventBack.timeStamp);
						int hourOfDayBack =calendarBack.get(Calendar.HOUR_OF_DAY);
						int minuteBack = calendarBack.get(Calendar.MINUTE);
						int secBack = calendarBack.get(Calendar.SECOND);
						int millisecBack = calendarBack.get(Calendar.MILLISECOND);
						int minutesPeriod = 0;

						// The span crosses an hour. The rest of the start hour is added to its
						// bucket, each full hour between gets 3,600,000 ms, and the offset inside the
						// end hour is added to its bucket.
						// Example: 9:50 to 10:20 adds 600,000 ms to bucket 9 and adds 1,200,000 ms to
						// bucket 10.
						if (hourOfDayBack > hourOfDayFor) {
							long durationInMillisecs = 3600000 - millisecFor - secFor * 1000 - minuteFor * 60
									* 1000;
							Log.i(TAG, "Alex timeperhour hourofDayFor = " + hourOfDayFor);
							Log.i(TAG, "Alex timeperhour minutesPeriod = " + minutesPeriod);
							timePerHour[hourOfDayFor] = timePerHour[hourOfDayFor] + durationInMillisecs;
							for (int h = hourOfDayFor + 1; h < hourOfDayBack; h++) {
								timePerHour[h] = timePerHour[h] + 3600000;
							}
							timePerHour[hourOfDayBack] = timePerHour[hourOfDayBack] + secBack * 1000 + millisecBack
									+ minuteBack * 60 * 1000;
						} else {
							// Same hour: the difference of the two offsets within that hour.
							// Example: 9:10 to 9:40 adds 1,800,000 ms to bucket 9.
							long durationInMillisecs = secBack * 1000 + millisecBack
									+ minuteBack * 60 * 1000 - millisecFor
									- secFor * 1000 - minuteFor * 60 * 1000;
							timePerHour[hourOfDayFor] = timePerHour[hourOfDayFor] + durationInMillisecs;
						}
					}
					appUsage.totalTimeForPerHour = timePerHour;
					appUsage.totalTimeInforgroundToday = totalTime;
					if (totalTime >= 1000L) {
						appUsages.add(appUsage);
					}
				}
			}
			Collections.sort(appUsages, new Comparator<AppUsage>() {
				public int compare(AppUsage o1, AppUsage o2) {
					Long totalTime1 = o1.totalTimeInforgroundToday;
					Long totalTime2 = o2.totalTimeInforgroundToday;
					return totalTime2.compareTo(totalTime1);
				}
			});
			calculatePercentageForEachAppToday(appUsages);
			calcPercentageForEachCategoryToday();
			// Published only after every step above has succeeded.
			mAppsUsageForToday = appUsages;
		} catch (Exception e) {
			Log.e(TAG, "Alex getAppsUsageForTodayInner error = " + e.getMessage());
		}
	}

	// Drops repeated event types, a leading background event after 3:00 and a trailing foreground event before 21:00.
    private ArrayList<SoftReference<AppEvent>> getCorrectedEvents(ArrayList<SoftReference<AppEvent>> events){
		// Returns null for a null or empty list; otherwise a new list that refers to the same held
		// events, so they stay reachable while the durations are computed. A run of the same
		// type collapses to one event: repeated foreground keeps the latest, repeated background
		// keeps the earliest. Example: FG 9:00, FG 9:05, BG 9:30, BG 9:40 becomes FG 9:05, BG
		// 9:30. If an
		// exception occurs, whatever was collected so far is returned.
		ArrayList<SoftReference<AppEvent>> eventsCorrected = new ArrayList<SoftReference<AppEvent>>();
		ArrayList<SoftReference<AppEvent>> eventsNoRepeat;
		AppEvent firstEven;
		int firstType;
		AppEvent event;
		try {
			eventsNoRepeat = new ArrayList<SoftReference<AppEvent>>();
			if (events != null && events.size() > 0) {
				// firstType holds the type of the last kept event, updated as the loop goes, not
				// just the first one.
				firstType = new AppEvent(events.get(0).get()).eventType;
				for (int j = 0; j < events.size(); j++) {
					event = new AppEvent(events.get(j).get());
					if (j > 0) {
						if (firstType == event.eventType) {
							if (event.eventType == 1) {
								eventsNoRepeat.remove(eventsNoRepeat.size() - 1);
								eventsNoRepeat.add(events.get(j));
							}
							continue;
						}
						firstType = event.eventType;
					}
					eventsNoRepeat.add(events.get(j));
				}
				// A leading background at or after 03:00 is dropped; one before 03:00 is kept so
				// callers count from midnight to it. Example: BG 01:30 stays, BG 08:00 goes.
				firstEven = new AppEvent(eventsNoRepeat.get(0).get());
				if (firstEven.eventType == 2) {
					if (isExceed3Clock(firstEven.timeStamp)) {
						Log.i(TAG, "Alex exceed 3 pkg = " + firstEven.pkgName);
						for (int m = 1; m < eventsNoRepeat.size(); m++) {
							eventsCorrected.add(eventsNoRepeat.get(m));
						}
					} else {
						eventsCorrected.addAll(eventsNoRepeat);
					}
				} else {
					eventsCorrected.addAll(eventsNoRepeat);
				}
				// Guards against an empty list after the leading event was dropped, for example a
				// lone background at 08:00.
				if(eventsCorrected.size() > 0){
					firstEven = new AppEvent(eventsCorrected.get(eventsCorrected.size() - 1).get());
					// A trailing foreground before 21:00 is dropped, so it counts nothing; one at
					// 21:00 or later stays for callers to extend or ignore. Example: FG 20:00 is
					// removed, FG 22:00 is kept.
					if (firstEven.eventType == 1) {
						if (isLessThan21Clock(firstEven.timeStamp)) {
							Log.i(TAG, "Alex remove last pkg = " + firstEven.pkgName);
							eventsCorrected.remove(eventsCorrected.size() - 1);
						}
					}
				}
			} else {
				eventsCorrected = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception -->" + e.getMessage());
		}
		return eventsCorrected;
		
    }

	/**
	 * Yesterday's counterpart of getAppsUsageForTodayInner with the same pairing and hour buckets;
	 * no shares or categories are computed. On an exception the previous list stays.
	 */
	private void getAppsUsageForYesterdayInner() {
		List<Map.Entry<String, ArrayList<SoftReference<AppEvent>>>> list = new ArrayList<Map.Entry<String, ArrayList<SoftReference<AppEvent>>>>(
				mYesterdayAppsEvent.entrySet());
		Log.i(TAG, "Alex service mYesterdayAppsEvent size = " + mYesterdayAppsEvent.size());
		try {
			ArrayList<AppUsage> appUsages = new ArrayList<AppUsage>();
			for (Map.Entry<String, ArrayList<SoftReference<AppEvent>>> item : list) {
				AppUsage appUsage = new AppUsage();
				appUsage.pkgName = item.getKey();
				ArrayList<SoftReference<AppEvent>> events = item.getValue();
				appUsage.launchCount = events.size() / 2;
				appUsage.label = getAppLabel(appUsage.pkgName);
				long totalTime = 0;
				long[] timePerHour = new long[24];
				ArrayList<SoftReference<AppEvent>> eventsCorrected = getCorrectedEvents(events);
				if (eventsCorrected == null) {
				} else {
					AppEvent firstEvent;
					AppEvent eventFor;
					AppEvent eventBack;
					for (int i = 0; i < eventsCorrected.size(); i += 2) {
						firstEvent = new AppEvent(eventsCorrected.get(0).get());
						eventFor = new AppEvent(eventsCorrected.get(i).get());
						if (firstEvent.eventType == 1) {
							eventFor = new AppEvent(eventsCorrected.get(i).get());
							if (i + 1 < eventsCorrected.size()) {
								eventBack = new AppEvent(eventsCorrected.get(i + 1).get());
							} else {
								eventBack = new AppEvent(eventFor);
							}
						} else {
							if (i == 0) {
								// list starts with a background event: count from midnight
								eventFor.setAppEvent(firstEvent);
								Calendar tempCal = Calendar.getInstance();
								tempCal.setTimeInMillis(eventFor.timeStamp);
								tempCal.set(Calendar.HOUR_OF_DAY, 0);
								tempCal.set(Calendar.MINUTE, 0);
								tempCal.set(Calendar.SECOND, 0);
								tempCal.set(Calendar.MILLISECOND, 0);
								Log.i(TAG, "Alex Odd yesterday forTimeStamp = " + eventFor.timeStamp + ", pkg = " + eventFor.pkgName);
								eventFor.timeStamp = tempCal.getTimeInMillis();
								Log.i(TAG, "Alex Odd 33 forTimeStamp = " + eventFor.timeStamp);
							} else {
								eventFor = new AppEvent(eventsCorrected.get(i - 1).get());
							}
							eventBack = new AppEvent(eventsCorrected.get(i).get());
						}
						totalTime = totalTime + eventBack.timeStamp - eventFor.timeStamp;
						Calendar calendarFor = Calendar.getInstance();
						calendarFor.setTimeInMillis(eventFor.timeStamp);
						int hourOfDayFor =calendarFor.get(Calendar.HOUR_OF_DAY);
						int minuteFor = calendarFor.get(Calendar.MINUTE);
						int secFor = calendarFor.get(Calendar.SECOND);
						int millisecFor = calendarFor.get(Calendar.MILLISECOND);
						Calendar calendarBack = Calendar.getInstance();
						calendarBack.setTimeInMillis(eventBack.timeStamp);
						int hourOfDayBack =calendarBack.get(Calendar.HOUR_OF_DAY);
						int minuteBack = calendarBack.get(Calendar.MINUTE);
						int secBack = calendarBack.get(Calendar.SECOND);
						int millisecBack = calendarBack.get(Calendar.MILLISECOND);
						int minutesPeriod = 0;
						if (hourOfDayBack > hourOfDayFor) {
							long durationInMillisecs = 3600000 - millisecFor - secFor * 1000 - minuteFor * 60
									* 1000;
							Log.i(TAG, "Alex timeperhour hourofDayFor = " + hourOfDayFor);
							Log.i(TAG, "Alex timeperhour minutesPeriod = " + minutesPeriod);
							timePerHour[hourOfDayFor] = timePerHour[hourOfDayFor] + durationInMillisecs;
							for (int h = hourOfDayFor + 1; h < hourOfDayBack; h++) {
								timePerHour[h] = timePerHour[h] + 3600000;
							}
							timePerHour[hourOfDayBack] = timePerHour[hourOfDayBack] + secBack * 1000 + millisecBack
									+ minuteBack * 60 * 1000;
						} else {
							long durationInMillisecs = secBack * 1000 + millisecBack
									+ minuteBack * 60 * 1000 - millisecFor
									- secFor * 1000 - minuteFor * 60 * 1000;
							timePerHour[hourOfDayFor] = timePerHour[hourOfDayFor] + durationInMillisecs;
						}
					}
					appUsage.totalTimeForPerHour = timePerHour;
					// Yesterday's total goes into the same today field that the sort below reads.
					appUsage.totalTimeInforgroundToday = totalTime;
					if (totalTime >= 1000L) {
						appUsages.add(appUsage);
					}
				}
			}
			Collections.sort(appUsages, new Comparator<AppUsage>() {
				public int compare(AppUsage o1, AppUsage o2) {
					Long totalTime1 = o1.totalTimeInforgroundToday;
					Long totalTime2 = o2.totalTimeInforgroundToday;
					return totalTime2.compareTo(totalTime1);
				}
			});
			mAppsUsageForYesterday = appUsages;
		} catch (Exception e) {
			Log.e(TAG, "Alex getAppsUsageForYesterdayInner error = " + e.getMessage());
		}
	}

	/**
	 * Adds one app's today total and 24 hour values to its category, creating the entry from a
	 * copy of the app's values the first time that category appears. The category name comes from
	 * AppsCategoryDBHelper.
	 */
	private void calcAppCategoryUsageToday(AppUsage appUsage) {
		AppsCategoryDBHelper helper = AppsCategoryDBHelper.getInstance();
		CategoryUsage categoryUsage = null;
		String category = helper.getAppCategory(appUsage.pkgName);
		if (mAppsCategoryUsageToday.containsKey(category)) {
			categoryUsage = mAppsCategoryUsageToday.get(category);
			if (categoryUsage != null) {
				categoryUsage.totalTimeInforgroundToday = categoryUsage.totalTimeInforgroundToday
						+ appUsage.totalTimeInforgroundToday;
				for (int i = 0; i < appUsage.totalTimeForPerHour.length; i++) {
					categoryUsage.totalTimeForPerHour[i] = categoryUsage.totalTimeForPerHour[i]
							+ appUsage.totalTimeForPerHour[i];
				}
			}
		} else {
			categoryUsage = new CategoryUsage();
			categoryUsage.name = category;
			categoryUsage.totalTimeInforgroundToday = appUsage.totalTimeInforgroundToday;
			for (int i = 0; i < appUsage.totalTimeForPerHour.length; i++) {
				categoryUsage.totalTimeForPerHour[i] = appUsage.totalTimeForPerHour[i];
			}
		}
		if (categoryUsage != null) {
			mAppsCategoryUsageToday.put(category, categoryUsage);
		}
	}
	
	/**
	 * The first app of a category copies its per-day totals. Later apps add their per-day totals
	 * to the category.
	 */
	private void calcAppCategoryUsage7Days(AppUsage appUsage) {
		AppsCategoryDBHelper helper = AppsCategoryDBHelper.getInstance();
		CategoryUsage categoryUsage = null;
		String category = helper.getAppCategory(appUsage.pkgName);
		if (mAppsCategoryUsage7Days.containsKey(category)) {
			categoryUsage = mAppsCategoryUsage7Days.get(category);
			categoryUsage.totalTimeInforgroundPast7Days = categoryUsage.totalTimeInforgroundPast7Days
					+ appUsage.totalTimeInforgroundPast7Days;
			for (int i = 0; i < appUsage.totalTimeForPerDay.length; i++) {
				categoryUsage.totalTimeForPerDay[i] = categoryUsage.totalTimeForPerDay[i]
						+ appUsage.totalTimeForPerDay[i];
			}
		}else{
			categoryUsage = new CategoryUsage();
			categoryUsage.name = category;
			categoryUsage.totalTimeInforgroundPast7Days = appUsage.totalTimeInforgroundPast7Days;
			for (int i = 0; i < appUsage.totalTimeForPerDay.length; i++) {
				categoryUsage.totalTimeForPerDay[i] = appUsage.totalTimeForPerDay[i];
			}
			mAppsCategoryUsage7Days.put(category, categoryUsage);
		}
	}

	/**
	 * Cached after the first successful compute; otherwise computes it from the today map.
	 */
	public ArrayList<AppUsage> getAppsUsageForToday() {
		if (mAppsUsageForToday != null) {
			return mAppsUsageForToday;
		} else {
			getAppsUsageForTodayInner();
			return mAppsUsageForToday;
		}
	}

	/**
	 * Null until the today pass has run.
	 */
	public List<Map.Entry<String, CategoryUsage>> getAppsCategoryListToday() {
		return mAppsCategoryListToday;
	}
	
	public List<Map.Entry<String, CategoryUsage>> getAppsCategoryList7Days() {
		return mAppsCategoryList7Days;
	}
	
	/**
	 * Replaces the database contents: deletes all rows, writes one row for each of today's top
	 * three categories with ranks 0 to 2, and, when there are more than three, one more row
	 * holding only today's total minus the top three's time. Any exception is logged and ends the
	 * write.
	 */
	private void saveToAppsUsageDatabase(){
		try {
			AppsUsageSQLiteOpenHelper helper = AppsUsageSQLiteOpenHelper.getInstance();
			helper.deleteAll();
			if(mAppsCategoryListToday != null){
				 Log.i(TAG, "Alex save to AppsUsage database app.size = " + mAppsCategoryListToday.size());
				 // The seven-day daily average, computed here if still zero.
				 long averageTime = getAllAppsAverageDurationPerDay();
				 long top3TotalTime = 0;
				 long totalTime = getTotalTimeForToday();
				 float percent3Sum = 0;
				for (int i = 0; i < 3 && i < mAppsCategoryListToday.size() ; i++) {
					 ContentValues values = new ContentValues();
					 CategoryUsage usage = mAppsCategoryListToday.get(i).getValue();
					 Log.i(TAG, "Alex save to AppsUsage database pkg = " + usage.name);
					 values.put("usage_rank", i);
					 values.put("usage_app_type", usage.name);
			    	 // Whole seconds are passed to formatElapsedTime; the millisecond remainder is
			    	 // dropped.
			    	 values.put("using_time", AppsStatisticsUtils.formatElapsedTime(null, usage.totalTimeInforgroundToday / 1000));
			    	 top3TotalTime = top3TotalTime + usage.totalTimeInforgroundToday;
					 values.put("total_time_for_today", totalTime);
					 BigDecimal percentageForToday = new BigDecimal(usage.percentageForTaday);
					 // Rounds the share to 8 decimal places, half down, and stores the rounded
					 // value back on the category object.
					 usage.percentageForTaday = percentageForToday.setScale(8,BigDecimal.ROUND_HALF_DOWN).floatValue(); 
					 values.put("percentage_of_USING", usage.percentageForTaday);
					 percent3Sum = percent3Sum + usage.percentageForTaday;
					 Log.i(TAG, "Alex save result APP_TYPE = " + usage.name  + ", percent = " + usage.percentageForTaday);
					 values.put("average_for_all_apps", averageTime);
					 String resultString = "=";
					 int color = 0;
					 // Compares today's total for all apps, so every row gets the same text and
					 // color. Example: a total of 5 h against an average of 4 h gives the
					 // above-average text with a 1 h difference.
					 if (totalTime >  averageTime) {
						 resultString = mContext.getString(R.string.above_average,
									AppsStatisticsUtils.formatElapsedTime(null, (totalTime - averageTime) / 1000));
						 color = mContext.getColor(R.color.above_average);
					} else if (totalTime < averageTime){
						 resultString = mContext.getString(R.string.below_average,
									AppsStatisticsUtils.formatElapsedTime(null, (averageTime - totalTime) / 1000));
						 color = mContext.getColor(R.color.below_average);
					}else{
						resultString = mContext.getString(R.string.equal_average);
						 color = mContext.getColor(R.color.equal_average);
					}
					 Log.i(TAG, "Alex save totalTime = " + totalTime + ", color = " + averageTime);
					 values.put("result_of_comparing", resultString);
					 values.put("result_color", color);
					 values.put("day_of_month", 1);
					 long row = helper.replace(values);   
					 Log.i(TAG, "Alex save to AppsUsage database row = " + row);
				}
				Log.i(TAG, "Alex save result percent3Sum = " + percent3Sum + ", other percent = " + (1 - percent3Sum));
				if(mAppsCategoryListToday.size() > 3){
					ContentValues values = new ContentValues();
					// Time beyond the top three categories; no rank or type column is set on this
					// row.
					values.put("total_time_for_today", totalTime - top3TotalTime);
					long row = helper.replace(values);   
					Log.i(TAG, "Alex save to AppsUsage database other row = " + row);
	
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Alex saveToAppsUsageDatabase e = " + e.getMessage());
		}
	}
	
	/**
	 * Today's total in whole seconds, remainder dropped.
	 */
	public long getTimeForTodayBySec(){
		return appTotalTimeInForegroundToday / 1000;
	}
	
	/**
	 * Today's total formatted through formatElapsedTime.
	 */
	public String getScreenOnTimeForToday(){
		long totalTime = getTotalTimeForToday();
		return AppsStatisticsUtils.formatElapsedTime(null, totalTime / 1000);
	}

	/**
	 * Splits seconds into hours, minutes and seconds and formats them in the default locale: hours
	 * and minutes when there is at least one hour, else minutes and seconds. Example: 3725 gives 1
	 * and 2 with the hh_mm string; 125 gives 2 and 5 with the mm_ss string. A given builder is
	 * cleared and reused. Both format strings are reloaded from resources on each call.
	 */
	public static String formatElapsedTime(StringBuilder recycle, long elapsedSeconds) {
		long hours = 0;
		long minutes = 0;
		long seconds = 0;

		if (elapsedSeconds >= 3600) {
			hours = elapsedSeconds / 3600;
			elapsedSeconds -= hours * 3600;
		}
		if (elapsedSeconds >= 60) {
			minutes = elapsedSeconds / 60;
			elapsedSeconds -= minutes * 60;
		}
		seconds = elapsedSeconds;

		StringBuilder sb = recycle;
		if (sb == null) {
			sb = new StringBuilder(8);
		} else {
			sb.setLength(0);
		}
		Formatter f = new Formatter(sb, Locale.getDefault());
		sElapsedFormatMMSS = HeartyServiceApp.getContext().getString(R.string.elapsed_time_format_mm_ss);
		sElapsedFormatHHMM = HeartyServiceApp.getContext().getString(R.string.elapsed_time_format_hh_mm);
		return hours > 0 ? f.format(sElapsedFormatHHMM, hours, minutes).toString() : f.format(sElapsedFormatMMSS,
				minutes, seconds).toString();
	}

	/**
	 * Static format strings; each formatting call reloads them before use.
	 */
	private static String sElapsedFormatMMSS;
	private static String sElapsedFormatHHMM;

	/**
	 * Loads both format strings from this instance's context.
	 */
	private void initFormatStrings() {
		initFormatStringsLocked();
	}

	private void initFormatStringsLocked() {
		sElapsedFormatMMSS = mContext.getString(R.string.elapsed_time_format_mm_ss);
		sElapsedFormatHHMM = mContext.getString(R.string.elapsed_time_format_hh_mm);
	}
	
	/**
	 * Formats given hours and minutes with the hh_mm resource string in the default locale.
	 */
	public static String formatTime(int hours, int minutes) {
		StringBuilder sb = new StringBuilder(8);
		Formatter f = new Formatter(sb, Locale.getDefault());
		sElapsedFormatHHMM = HeartyServiceApp.getContext().getString(R.string.elapsed_time_format_hh_mm);
		return f.format(sElapsedFormatHHMM, hours, minutes).toString();
	}

	public void release(){
	}

	/**
	 * Empties and drops the three cached usage lists, so the lazy getters compute them again on
	 * next use.
	 */
	private void releaseAppUsages() {
		if (mAppUsagesForPast7Days != null) {
			mAppUsagesForPast7Days.clear();
			mAppUsagesForPast7Days = null;
		}
		if (mAppsUsageForToday != null) {
			mAppsUsageForToday.clear();
			mAppsUsageForToday = null;
		}
		if (mAppsUsageForYesterday != null) {
			mAppsUsageForYesterday.clear();
			mAppsUsageForYesterday = null;
		}
	}

	/**
	 * Nulls each value, then clears and drops both category maps.
	 */
	private void releaseAppsCategoryUsage() {
		if (mAppsCategoryUsageToday != null) {
			for (String key : mAppsCategoryUsageToday.keySet()) {
				mAppsCategoryUsageToday.put(key, null);
			}
			mAppsCategoryUsageToday.clear();
			mAppsCategoryUsageToday = null;
		}
		if (mAppsCategoryUsage7Days != null) {
			for (String key : mAppsCategoryUsage7Days.keySet()) {
				mAppsCategoryUsage7Days.put(key, null);
			}
			mAppsCategoryUsage7Days.clear();
			mAppsCategoryUsage7Days = null;
		}
	}

	/**
	 * Nulls each entry's value, then clears and drops both ranked category lists.
	 */
	private void releaseAppsCategoryList() {
		if (mAppsCategoryListToday != null) {
			for (Map.Entry<String, CategoryUsage> entry : mAppsCategoryListToday) {
				entry.setValue(null);
			}
			mAppsCategoryListToday.clear();
			mAppsCategoryListToday = null;
		}
		if (mAppsCategoryList7Days != null) {
			for (Map.Entry<String, CategoryUsage> entry : mAppsCategoryList7Days) {
				entry.setValue(null);
			}
			mAppsCategoryList7Days.clear();
			mAppsCategoryList7Days = null;
		}
	}

	/**
	 * Clears every soft reference and list in the three event maps, then clears and drops the
	 * maps.
	 */
	private void releaseAppsEvent() {
		if (mTodayAppsEvent != null) {
			for (String key : mTodayAppsEvent.keySet()) {
				ArrayList<SoftReference<AppEvent>> list = mTodayAppsEvent.get(key);
				for (SoftReference<AppEvent> appEventSoftReference : list) {
					appEventSoftReference.clear();
				}
				list.clear();
			}
			mTodayAppsEvent.clear();
			mTodayAppsEvent = null;
		}
		if (mYesterdayAppsEvent != null) {
			for (String key : mYesterdayAppsEvent.keySet()) {
				ArrayList<SoftReference<AppEvent>> list = mYesterdayAppsEvent.get(key);
				for (SoftReference<AppEvent> appEventSoftReference : list) {
					appEventSoftReference.clear();
				}
				list.clear();
			}
			mYesterdayAppsEvent.clear();
			mYesterdayAppsEvent = null;
		}
		if (mWeekAppsEvent != null) {
			for (String key : mWeekAppsEvent.keySet()) {
				ArrayList<SoftReference<AppEvent>> list = mWeekAppsEvent.get(key);
				for (SoftReference<AppEvent> appEventSoftReference : list) {
					appEventSoftReference.clear();
				}
				list.clear();
			}
			mWeekAppsEvent.clear();
			mWeekAppsEvent = null;
		}
	}
}
