/*
 * Reads and writes app-usage, screen-state and long-idle records through a content provider and
 * turns the raw rows into per-app, per-day and per-weekday statistics. Callers store one session
 * per row with setAppTimeAction; the readers query the app_time, app_day, top_third_app,
 * screen_action and long_idle_time URIs, filter the rows and fold them into HashMaps keyed by
 * package, date string or weekday. The helper keeps no state of its own between calls, and each
 * reader opens a cursor and closes it in a finally block. Most readers log exceptions and return
 * what they have built so far rather than throwing.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.intercept.Tencent.DateUtil;
import com.talletia.heartyservice.strategy.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every data method is static, so the singleton instance carries no fields and is only a handle;
 * callers pass the Context on each call.
 */
public class AppActionDBHelper {

    public static final String prop_key = "persist.sys.appaction";
    /**
     * Each provider URI below is parsed on every call, and the table name it ends with decides
     * which columns the readers may ask for, such as pkgname/begintime/endtime for app_time and
     * screenType/beginTime/screenDuration for screen_action.
     */
    public static final String CONTENT_URI_APP_TIME = "content://com.talletia.heartyservice.appaction.provider/app_time/";
    public static final String CONTENT_URI_APP_DAY = "content://com.talletia.heartyservice.appaction.provider/app_day/";
    public static final String CONTENT_URI_TOP5 = "content://com.talletia.heartyservice.appaction.provider/top_third_app/";
    public static final String CONTENT_URI_SCREEN_ACTION = "content://com.talletia.heartyservice.appaction.provider/screen_action/";
    public static final String TB_APP_TIME_ACTION = "app_time_action";
    public static final String CONTENT_URI_LONG_IDLE_TIME = "content://com.talletia.heartyservice.appaction.provider/long_idle_time/";
    /**
     * Lazily created by getInstance under the class lock.
     */
    private static AppActionDBHelper sInstance = null;
    private static final String TAG = "AppActionDBHelper";

    private AppActionDBHelper() {
        //do nothing
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AppActionDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AppActionDBHelper();
        }
        return sInstance;
    }

    /**
     * Deletes every row behind the app_time URI, passing a null selection; the table argument does
     * not change which URI is used.
     */
    static public void clearAppAction(Context mCtx, String table){
        
        Uri uri = Uri.parse(CONTENT_URI_APP_TIME);
        mCtx.getContentResolver().delete(uri, null, null);
    }

    /**
     * Inserts one finished app session as a row with package, start and end in epoch milliseconds,
     * plus a readable end stamp.
     */
    static public void setAppTimeAction(Context mCtx, AppActionTimeItem item) {
        Log.i(TAG, "setAppTimeAction,item=" + item.toString());
        // A session with no package or with a zero start or end time is dropped without an insert,
        // so every stored row has both timestamps set.
        if (TextUtils.isEmpty(item.pkgName) || item.startTime == 0
                || item.endTime == 0) {
            return;
        }

        Cursor cur = null;
        try {
            ContentValues values = new ContentValues();
            values.put("pkgname", item.pkgName);
            values.put("begintime", item.startTime);
            values.put("endtime", item.endTime);
            // The text form is stored next to the raw end time only for display, for example
            // "2020/01/31-14:05"; the readers here use the numeric columns.
            values.put("endtimestr",
                    TimeUtils.getDateForString(item.endTime, "yyyy/MM/dd-HH:mm"));
            Uri uri = Uri.parse(CONTENT_URI_APP_TIME);
            mCtx.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Returns one AppActionDayItem per qualifying session, with no merging: count is 1, duration
     * is in seconds, and both date fields hold the session's end time.
     */
    public static List<AppActionDayItem> updateAppDayAction(Context mContext,
            String selection) {
        Cursor cur = null;
        List<AppActionDayItem> appActionDayItems = new ArrayList<AppActionDayItem>();;
        try {
            cur = mContext.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_TIME), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int bTimeIndex = cur.getColumnIndex("begintime");
                int eTimeIndex = cur.getColumnIndex("endtime");
                do {
                    String pkg = cur.getString(pkgIndex);
                    long startTime = cur.getLong(bTimeIndex);
                    long endTime = cur.getLong(eTimeIndex);
                    // The difference is not made absolute here, so a row whose end precedes its
                    // start gives a negative duration and fails the duration > 0 check below.
                    long duration = (endTime - startTime) / 1000;
                    // Rows are dropped if the package is empty, no longer installed, or is
                    // com.android.systemui or com.talletia.mifavor.launcher. The same filter is
                    // repeated in the aggregating readers.
                    if (!TextUtils.isEmpty(pkg) && duration > 0 &&
                            InstalledPackages.isPackageExist(pkg) &&
                            !TextUtils.equals(pkg, "com.android.systemui")
                            && !TextUtils.equals(pkg, "com.talletia.mifavor.launcher")) {
                        // The end time fills both start_date and end_date, so the item records
                        // when the session finished rather than its span.
                        AppActionDayItem appActionDayItem = new AppActionDayItem(pkg, 1, duration, endTime, endTime);
                        appActionDayItems.add(appActionDayItem);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return appActionDayItems;
    }

    /**
     * Builds a ranking score per package from the sessions matched by selection and returns the
     * items sorted by that score, highest first. Raw seconds are summed with a time decay, divided
     * by the average session length of all kept rows, and added to the launch count.
     */
    public static List<AppActionDayItem> getAppStatAction(Context mCtx, String selection) {
        Cursor cur = null;
        List<AppActionDayItem> appActionDayItems = new ArrayList<AppActionDayItem>();;
        try {
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_TIME), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int bTimeIndex = cur.getColumnIndex("begintime");
                int eTimeIndex = cur.getColumnIndex("endtime");
                HashMap<String, AppActionDayItem> hashMap = new HashMap<String, AppActionDayItem>();
                int totalWeekCount = 0;
                long totalWeekDuration = 0;
                do {
                    String pkg = cur.getString(pkgIndex);
                    long startTime = cur.getLong(bTimeIndex);
                    long endTime = cur.getLong(eTimeIndex);
                    // Sessions shorter than one second truncate to 0 and are skipped, so each kept
                    // duration is at least 1 and the average computed later cannot be zero.
                    long duration = Math.abs(startTime - endTime) / 1000;
                    if (!TextUtils.isEmpty(pkg) && duration > 0 &&
                            InstalledPackages.isPackageExist(pkg) &&
                            !pkg.equals("com.talletia.mifavor.launcher") &&
                            !pkg.equals("com.android.systemui")) {
                        // These totals cover every kept row across all packages and give the
                        // average session length used to normalise each package.
                        totalWeekCount++;
                        totalWeekDuration += duration;
                        if (!hashMap.containsKey(pkg)) {
                            // The first session of a package is stored at its full length; only
                            // later sessions pass through getDecayDuration.
                            AppActionDayItem appActionDayItem = new AppActionDayItem(pkg, 1, duration, startTime, endTime);
                            hashMap.put(pkg, appActionDayItem);
                        } else {
                            AppActionDayItem appActionDayItem = hashMap.get(pkg);
                            appActionDayItem.launch_count++;
                            long launch_duration = appActionDayItem.launch_duration;
                            // Each later session is scaled by 0.9 per day elapsed since its end,
                            // so a 100 s session that ended two days ago adds about 81 s, while
                            // one that ended over 44 days ago adds nothing.
                            appActionDayItem.launch_duration = getDecayDuration(duration, endTime,  System.currentTimeMillis()) + launch_duration;
                            // start_date ends up holding the end time of the last row read for
                            // that package, so it depends on the cursor's order.
                            appActionDayItem.start_date = endTime;
                            hashMap.remove(pkg);
                            hashMap.put(pkg, appActionDayItem);
                        }
                    }
                } while (cur.moveToNext());

                // With no qualifying rows the map is empty and an empty list is returned unsorted,
                // which also keeps the division below from running on a zero count.
                if (totalWeekCount != 0) {
                    long durationWeight = totalWeekDuration / totalWeekCount;
                    for (Iterator<Map.Entry<String, AppActionDayItem>> iter
                            = hashMap.entrySet().iterator();
                            iter.hasNext(); ) {
                        Map.Entry<String, AppActionDayItem> entry =
                            iter.next();
                        String key = entry.getKey();
                        AppActionDayItem appActionDayItem = entry.getValue();
                        // The score is launch_count plus how many average sessions the decayed
                        // total equals. Example: A has sessions of 100, 200 and 300 s and B one of
                        // 400 s, all recent; the average is 1000/4 = 250, so A scores 3 + 600/250
                        // = 5 and B scores 1 + 400/250 = 2.
                        long changeCount = appActionDayItem.launch_duration / durationWeight;
                        // launch_duration is overwritten with the score, so after this loop the
                        // field no longer holds seconds.
                        appActionDayItem.launch_duration = appActionDayItem.launch_count + changeCount;
                        appActionDayItems.add(appActionDayItem);
                    }
                    sort(appActionDayItems);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return appActionDayItems;
    }

    /**
     * Collections.sort is skipped for zero or one item, where order cannot change.
     */
    private static void sort(List<AppActionDayItem> appActionDayItems) {
        if (appActionDayItems.size() > 1) {
            Collections.sort(appActionDayItems, mComparator);
        }
    }

    /**
     * Orders by launch_duration in descending order by comparing b to a, so the largest value
     * comes first.
     */
    private static Comparator<AppActionDayItem> mComparator = new Comparator<AppActionDayItem>() {
        @Override
        public int compare(AppActionDayItem a, AppActionDayItem b) {
            return Long.valueOf(b.launch_duration).compareTo(
                    Long.valueOf(a.launch_duration));
        }
    };

    /**
     * Sums plain, undecayed session seconds and launch counts per package for the rows matched by
     * selection, using the same package filter as getAppStatAction. The result comes back in
     * HashMap iteration order, not ranked.
     */
    public static List<AppActionDayItem> getRankingStatAction(Context mCtx, String selection) {
        Cursor cur = null;
        List<AppActionDayItem> appActionDayItems = new ArrayList<AppActionDayItem>();;
        try {
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_TIME), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int bTimeIndex = cur.getColumnIndex("begintime");
                int eTimeIndex = cur.getColumnIndex("endtime");
                HashMap<String, AppActionDayItem> hashMap = new HashMap<String, AppActionDayItem>();
                do {
                    String pkg = cur.getString(pkgIndex);
                    long startTime = cur.getLong(bTimeIndex);
                    long endTime = cur.getLong(eTimeIndex);
                    long duration = Math.abs(startTime - endTime) / 1000;
                    if (!TextUtils.isEmpty(pkg) && duration > 0 &&
                            InstalledPackages.isPackageExist(pkg) &&
                            !pkg.equals("com.talletia.mifavor.launcher") &&
                            !pkg.equals("com.android.systemui")) {
                        if (!hashMap.containsKey(pkg)) {
                            AppActionDayItem appActionDayItem = new AppActionDayItem(pkg, 1, duration, startTime, endTime);
                            hashMap.put(pkg, appActionDayItem);
                        } else {
                            AppActionDayItem appActionDayItem  = hashMap.get(pkg);
                            appActionDayItem.launch_count++;
                            // Unlike getAppStatAction, every session is added at its full length
                            // with no decay.
                            appActionDayItem.launch_duration +=  duration;
                            appActionDayItem.start_date = endTime;
                            hashMap.remove(pkg);
                            hashMap.put(pkg, appActionDayItem);
                        }
                    }
                } while (cur.moveToNext());

                for (Iterator<Map.Entry<String, AppActionDayItem>> iter =
                        hashMap.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, AppActionDayItem> entry = iter.next();
                    String key = entry.getKey();
                    AppActionDayItem appActionDayItem = entry.getValue();
                    appActionDayItems.add(appActionDayItem);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return appActionDayItems;
    }

    /**
     * Copies each row of the top_third_app table into an item holding only the package and its
     * launch_count; duration and both dates are 0.
     */
    public static List<AppActionDayItem> getTop5Apps(Context mCtx) {
        Cursor cur = null;
        List<AppActionDayItem> appActionDayItems = new ArrayList<AppActionDayItem>();;
        try {
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_TOP5), null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int countIndex = cur.getColumnIndex("launch_count");
                do {
                    String pkg = cur.getString(pkgIndex);
                    int count = cur.getInt(countIndex);
                    // Rows are taken as stored, with no installed-package or empty-name check.
                    AppActionDayItem appActionDayItem = new AppActionDayItem(pkg, count, 0, 0, 0);
                    appActionDayItems.add(appActionDayItem);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return appActionDayItems;
    }

    /**
     * Scans the top_third_app rows for an exact package-name match. There is no catch block, so a
     * failing query or read throws to the caller, while the finally block still closes the cursor.
     */
    public static boolean isTopApp(Context mCtx, String pkgname) {
        boolean result = false;
        Cursor cur = null;
        try {
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_TOP5), null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");

                do {
                    String pkg = cur.getString(pkgIndex);
                    if (TextUtils.equals(pkg, pkgname)) {
                        // Returning from inside the loop still runs the finally block, so the
                        // cursor is closed on a match as well.
                        return true;
                    }
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Groups the sessions matched by selection by the calendar day of their end time, formatted
     * "MM/dd", counting every kept session but adding seconds only for sessions that began inside
     * the 8-day window. The item for each day is created with the package of the first row seen
     * for that day.
     */
    public static HashMap<String, AppActionPeriodItem> getAppPeriodStat(Context mCtx, String selection) {
        Cursor cur = null;
        long curTime = System.currentTimeMillis();
        // only durations starting within the last 8 days are counted
        long isolatetime = curTime - 691200000L;

        HashMap<String, AppActionPeriodItem> hashMap = new HashMap<String, AppActionPeriodItem>();

        try {
            final String DATA_FORMAT_STR = "MM/dd";
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_TIME), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int bTimeIndex = cur.getColumnIndex("begintime");
                int eTimeIndex = cur.getColumnIndex("endtime");
                do {
                    String pkg = cur.getString(pkgIndex);
                    long startTime = cur.getLong(bTimeIndex);
                    long endTime = cur.getLong(eTimeIndex);
                    // Unlike the ranking readers, this filter does not exclude the launcher or
                    // systemui packages and accepts zero-length sessions, which raise the count
                    // but add 0 seconds.
                    if (!TextUtils.isEmpty(pkg) && startTime > 0 &&
                            InstalledPackages.isPackageExist(pkg)) {
                        // The key carries no year, so rows from the same month and day of
                        // different years share one entry.
                        String dateStr = DateFormat.format(DATA_FORMAT_STR,
                                endTime).toString();
                        if (!hashMap.containsKey(dateStr)) {
                            AppActionPeriodItem appActionDayItem = new AppActionPeriodItem(pkg, 1, endTime);
                            if (startTime > 0 && endTime > 0
                                    && startTime > isolatetime) {
                                // Example: a session from 10:00:00 to 10:05:00 that started inside
                                // the window adds 300 s to its day's total.
                                appActionDayItem.launch_duration += Math.abs(startTime - endTime)/1000;
                                Log.i(TAG, "1 getAppPeriodStat,diff=" + Math.abs(startTime - endTime)/1000 +",launch_duration=" +appActionDayItem.launch_duration);
                            }
                            hashMap.put(dateStr, appActionDayItem);
                        } else {
                            AppActionPeriodItem appActionPeriodItem  = hashMap.get(dateStr);
                            appActionPeriodItem.launch_count++;
                            if (startTime > 0 && endTime > 0
                                    && startTime > isolatetime) {
                                appActionPeriodItem.launch_duration += Math.abs(startTime - endTime)/1000;
                                Log.i(TAG, "2 getAppPeriodStat,diff=" + Math.abs(startTime - endTime)/1000 +",launch_duration=" +appActionPeriodItem.launch_duration);
                            }
                           hashMap.remove(pkg);
                           hashMap.put(dateStr, appActionPeriodItem);
                    }
                }
            } while (cur.moveToNext());
        }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return hashMap;
    }

    /**
     * Returns today's screen_action rows, starting from the day-start time given by DateUtil, as
     * items holding type, start and duration converted from milliseconds to seconds.
     */
    public static List<ScreenOnOffItem> getScreenOnOffRecord(Context mCtx) {
        Cursor cur = null;
        List<ScreenOnOffItem> screenOnOffItems = new ArrayList<ScreenOnOffItem>();;
        try {
            long todayValue = DateUtil.getTodayStartTime();
            String selection = "beginTime>" + todayValue;
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_SCREEN_ACTION), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int sceenTypeIndex = cur.getColumnIndex("screenType");
                int startTimeIndex = cur.getColumnIndex("beginTime");
                int durationIndex = cur.getColumnIndex("screenDuration");
                do {
                    int screenType = cur.getInt(sceenTypeIndex);
                    long startTime = cur.getLong(startTimeIndex);
                    long duration = cur.getLong(durationIndex);
                    // Rows of type 0 are left out; every other type is returned.
                    if (screenType != 0) {
                        ScreenOnOffItem sreenOnOffItem = new ScreenOnOffItem(screenType, startTime, duration/1000);
                        screenOnOffItems.add(sreenOnOffItem);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return screenOnOffItems;
    }

    /**
     * Reads all recorded long idle periods.
     * @param mCtx
     * @return
     */
    public static List<AppActionDayItem> getLongIdleRecord(Context mCtx) {
        Cursor cur = null;
        List<AppActionDayItem> screenOnOffItems = new ArrayList<AppActionDayItem>();
        try {
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_LONG_IDLE_TIME), null, null, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                
                do {
                      // Column indexes are looked up on every row here, and duration is derived as
                      // the gap between first_date and last_date in seconds, with no package
                      // attached.
                      long startDate = cur.getLong(cur.getColumnIndex("first_date"));
                      long endDate = cur.getLong(cur.getColumnIndex("last_date"));
                        AppActionDayItem appActionDayItem = new AppActionDayItem(
                                null, 0, (endDate - startDate) / 1000, startDate, endDate);
                        screenOnOffItems.add(appActionDayItem);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
           LogHelper.trace(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return screenOnOffItems;
    }

    /**
     * Finds screen_action periods of at least two hours outside the daytime band, then keeps only
     * the longest one for each weekday. Despite sharing the name of the method above, it reads
     * screen_action rather than the long_idle_time table.
     */
    public static List<AppActionDayItem> getLongIdleRecord(Context mCtx, String selection) {
        Cursor cur = null;
        List<AppActionDayItem> screenOnOffItems = new ArrayList<AppActionDayItem>();
        try {
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_SCREEN_ACTION), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int sceenTypeIndex = cur.getColumnIndex("screenType");
                int startTimeIndex = cur.getColumnIndex("beginTime");
                int durationIndex = cur.getColumnIndex("screenDuration");
                do {
                    int screenType = cur.getInt(sceenTypeIndex);
                    long startTime = cur.getLong(startTimeIndex);
                    long duration = cur.getLong(durationIndex);
                    // ignore screen-off periods that start after 07:00 and end before 22:00
                    long relativeStartTime = TimeUtils.getHourMins(startTime);
                    // The bounds are 22 h and 7 h in milliseconds after midnight: a period
                    // starting at 08:00 that lasts 3 h ends at 11:00 and is skipped, while one
                    // starting at 23:00 is kept.
                    if (relativeStartTime + duration < 79200000 && relativeStartTime > 25200000) {
                        String date = TimeUtils.getDateForString(startTime, "yyyy/MM/dd-HH:mm");
                        Log.e(TAG, " IGNORE getLongIdleRecord, " + date + "---" + duration/60000);
                        // Inside a do-while, continue jumps to the moveToNext() condition, so the
                        // skipped row still advances the cursor.
                        continue;
                    }

                    // Types 0 and 1 never count, and the minimum length is 2 h = 7,200,000 ms; a
                    // kept item stores the length in seconds and its end as start plus duration.
                    if (screenType != 0 && screenType != 1 && duration >= 2 * 60 * 60 * 1000) {
                        String date = TimeUtils.getDateForString(startTime, "yyyy/MM/dd-HH:mm");
                        Log.e(TAG, "getLongIdleRecord, " + date + "---" + duration/60000);
                        AppActionDayItem sreenOnOffItem = new AppActionDayItem("", 0, duration/1000, startTime, startTime + duration);
                        screenOnOffItems.add(sreenOnOffItem);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // The key is Date.getDay(), the weekday 0 to 6, so two periods seven days apart compete
        // for the same slot.
        HashMap<Integer, AppActionDayItem> hashMap = new HashMap<Integer, AppActionDayItem>();

        for (AppActionDayItem sreenOnOffItem : screenOnOffItems) {
            long startTime = sreenOnOffItem.start_date;
            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTime(new Date(startTime));
            int day = toCalendar.getTime().getDay();

            if (!hashMap.containsKey(day)) {
                hashMap.put(day, sreenOnOffItem);
            } else {
                AppActionDayItem oldItem  = hashMap.get(day);
                // On a tie the newer period replaces the old one, because only a strictly longer
                // old entry is kept.
                if (oldItem.launch_duration > sreenOnOffItem.launch_duration) {
                    continue;
                }
                hashMap.remove(day);
                hashMap.put(day, sreenOnOffItem);
            }

            if (hashMap.keySet().size() > 1) {
                AppActionDayItem oldItem  = hashMap.get(day);
                if (oldItem.start_date < sreenOnOffItem.start_date) {
                    oldItem.start_date = sreenOnOffItem.start_date;
                } else if (oldItem.end_date > sreenOnOffItem.end_date) {
                    oldItem.end_date = sreenOnOffItem.end_date;
                }
                hashMap.remove(day);
                hashMap.put(day, oldItem);
            }
        }

        // The list is refilled from the map values, so the result has at most seven items in
        // HashMap order.
        screenOnOffItems.clear();
        screenOnOffItems.addAll(hashMap.values());
        return screenOnOffItems;
    }

    /**
     * Always returns an empty string.
     */
    public static String getLongIdleTimes(Context mCtx, String selection) {
        Cursor cur = null;
        HashMap<String, AppActionPeriodItem> hashMap = new HashMap<String, AppActionPeriodItem>();

        try {
            final String DATA_FORMAT_STR = "MM/dd";
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int bTimeIndex = cur.getColumnIndex("begintime");
                int eTimeIndex = cur.getColumnIndex("endtime");
                do {
                    String pkg = cur.getString(pkgIndex);
                    long startTime = cur.getLong(bTimeIndex);
                    long endTime = cur.getLong(eTimeIndex);
                        String dateStr = DateFormat.format(DATA_FORMAT_STR, startTime).toString();
                        if (!hashMap.containsKey(dateStr)) {
                            AppActionPeriodItem appActionDayItem = new AppActionPeriodItem(pkg, 1, startTime);
                            hashMap.put(dateStr, appActionDayItem);
                        } else {
                            AppActionPeriodItem appActionPeriodItem  = hashMap.get(dateStr);
                            appActionPeriodItem.launch_count++;
                           hashMap.remove(pkg);
                           hashMap.put(dateStr, appActionPeriodItem);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return "";
    }

    /**
     * Looks at the given package's sessions, or at every package when the name is empty, from the
     * start of yesterday onward, and returns the packages whose use looks regular. Regular means
     * either more than 30 minutes in at most two sessions, or at least five sessions whose first
     * end and last start lie less than an hour apart.
     */
    public static List<AppActionDayItem> getActiveTimeDistribution(Context mContext, String pkgname) {
        Cursor cur = null;

        Log.i(TAG, "1 getActiveTimeDistribution, pkgname= " + pkgname);

        HashMap<String, AppActionDistributionItem> hashMap = new HashMap<String, AppActionDistributionItem>();

        List<AppActionDayItem> appActionDistributionItems = new ArrayList<AppActionDayItem>();
        try {
            String DATA_FORMAT_STR = "MM/dd";
            long timeValue = DateUtil.getTodayStartTime() - 24 * 60 * 60 * 1000;   //一天前
            String selection = "begintime>" + timeValue;
            if (!TextUtils.isEmpty(pkgname)) {
                // Single quotes in the package name are doubled so the name stays one SQL string
                // literal inside the in (...) clause.
                selection += " AND pkgname in ('" + pkgname.replace("'", "''") + "') ";
            }
            cur = mContext.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_TIME), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int bTimeIndex = cur.getColumnIndex("begintime");
                int eTimeIndex = cur.getColumnIndex("endtime");
                do {
                    String pkg = cur.getString(pkgIndex);
                    long startTime = cur.getLong(bTimeIndex);
                    long endTime = cur.getLong(eTimeIndex);
                    String dateStr = DateFormat.format(DATA_FORMAT_STR, startTime).toString();
                    // Duration is in whole minutes here, so sessions under one minute become 0 and
                    // are skipped.
                    long duration = Math.abs(startTime - endTime) / (60 * 1000);
                    if (!TextUtils.isEmpty(pkg) && duration > 0) {
                        // This reader does not check that the package is still installed.
                        Log.i(TAG, InstalledPackages.getAppName(pkg) + " in " +  TimeUtils.getDateForString(endTime, "HH:mm")+"使用" + duration + "分钟");
                        AppActionTimeItem appActionTimeItem = new AppActionTimeItem(pkg, startTime, endTime);
                        if (!hashMap.containsKey(pkg)) {
                            AppActionDistributionItem appActionDistributionItem = new AppActionDistributionItem(pkg);
                            appActionDistributionItem.totalCount++;
                            appActionDistributionItem.totalDuration += duration;
                            // firstTime tracks the earliest end time and lastTime the latest start
                            // time, so for a single session firstTime is after lastTime and the
                            // span check below rejects it.
                            appActionDistributionItem.firstTime = endTime;
                            appActionDistributionItem.lastTime = startTime;
                            hashMap.put(pkg, appActionDistributionItem);
                        } else {
                            AppActionDistributionItem appActionDistributionItem  = hashMap.get(pkg);
                            appActionDistributionItem.totalCount++;
                            appActionDistributionItem.totalDuration += duration;
                            if (appActionDistributionItem.firstTime > endTime) {
                                appActionDistributionItem.firstTime = endTime;
                            }
                            if (appActionDistributionItem.lastTime < startTime) {
                                appActionDistributionItem.lastTime = startTime;
                            }
                            hashMap.remove(pkg);
                            hashMap.put(pkg, appActionDistributionItem);
                       }
                    }
                } while (cur.moveToNext());

                for (String hashMapKey : hashMap.keySet()) {
                    AppActionDistributionItem appActionDistributionItem  = hashMap.get(hashMapKey);
                    // totalCount is at least 1 for every map entry because each entry is created
                    // with its count already raised.
                    long averagyDuration = appActionDistributionItem.totalDuration / appActionDistributionItem.totalCount;
                    String appName = InstalledPackages.getAppName(appActionDistributionItem.pkgName);
                    long diffTime = appActionDistributionItem.lastTime - appActionDistributionItem.firstTime;
                    Log.i(TAG, appName + ",totalDuration=" + appActionDistributionItem.totalDuration + ",totalCount=" + appActionDistributionItem.totalCount + ",diffTime=" + diffTime);
                    // Example: two sessions of 20 and 15 minutes give 35 > 30 with a count of 2,
                    // so the package qualifies by the first rule if its spans overlap as required.
                    if (appActionDistributionItem.totalDuration > 30 && appActionDistributionItem.totalCount <= 2) {
                        Log.d(TAG, "有规律：" + appName +"共使用" + appActionDistributionItem.totalCount + "次，累计持续"+appActionDistributionItem.totalDuration+"分钟!，使用时段集中在" + TimeUtils.getDateForString(appActionDistributionItem.firstTime, "yyyy/MM/dd-HH:mm")+ "--" + TimeUtils.getDateForString(appActionDistributionItem.lastTime, "yyyy/MM/dd-HH:mm"));
                        if (appActionDistributionItem.firstTime <= appActionDistributionItem.lastTime) {
                            AppActionDayItem appActionDayItem = new AppActionDayItem(appActionDistributionItem.pkgName, appActionDistributionItem.totalCount, appActionDistributionItem.totalDuration,
                                    appActionDistributionItem.firstTime, appActionDistributionItem.lastTime);
                            appActionDistributionItems.add(appActionDayItem);
                        }
                    } else if (appActionDistributionItem.totalCount >= 5 && diffTime < 60 * 60 * 1000) {
                        // The second rule needs five or more sessions with lastTime − firstTime
                        // under 3,600,000 ms, so all of them lie close together in time.
                        Log.d(TAG, "有规律：" + appName +"共使用" + appActionDistributionItem.totalCount + "次，，使用时段集中在" + TimeUtils.getDateForString(appActionDistributionItem.lastTime, "yyyy/MM/dd-HH:mm")+ "--" +  TimeUtils.getDateForString(appActionDistributionItem.firstTime, "yyyy/MM/dd-HH:mm"));
                        // Both rules emit an item only when the earliest end does not come after
                        // the latest start; the item carries the count and total minutes, with
                        // firstTime and lastTime as its dates.
                        if (appActionDistributionItem.firstTime <= appActionDistributionItem.lastTime) {
                            AppActionDayItem appActionDayItem = new AppActionDayItem(appActionDistributionItem.pkgName, appActionDistributionItem.totalCount, appActionDistributionItem.totalDuration,
                                    appActionDistributionItem.firstTime, appActionDistributionItem.lastTime);
                            appActionDayItem.end_date = appActionDistributionItem.lastTime;
                            appActionDistributionItems.add(appActionDayItem);
                        }
                    } else {
                        Log.d(TAG, appName + " 使用没规律,平均使用时长为" + averagyDuration + "分钟");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return appActionDistributionItems;
    }

    /**
     * Collects the start times of the given package's sessions from the last seven days before
     * today, one list per "MM/dd" day. The lists come back in HashMap order, not by date.
     */
    public static List<ArrayList<Long>> getActiveTimeDistribution1(Context mContext, String pkgname) {
        Cursor cur = null;
        List<ArrayList<Long>> datalist = new ArrayList<ArrayList<Long>>();
        HashMap<String, ArrayList<Long>> hashMap = new HashMap<String, ArrayList<Long>>();

        try {
            final String DATA_FORMAT_STR = "MM/dd";
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 stays inside int range, so the int product
            // does not overflow before it is subtracted.
            long timeValue = DateUtil.getTodayStartTime()- (7 * 24 * 60 * 60 * 1000);
            // String.valueOf turns a null package into the text "null", and doubled quotes keep
            // the name a single literal.
            String selection = "begintime>" + timeValue + " AND pkgname in ('" + String.valueOf(pkgname).replace("'", "''") + "'); ";
            cur = mContext.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_TIME), null, selection, null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                int bTimeIndex = cur.getColumnIndex("begintime");
                int eTimeIndex = cur.getColumnIndex("endtime");
                do {
                    String pkg = cur.getString(pkgIndex);
                    long startTime = cur.getLong(bTimeIndex);
                    long endTime = cur.getLong(eTimeIndex);
                    String dateStr = DateFormat.format(DATA_FORMAT_STR, startTime).toString();
                    long duration = Math.abs(startTime - endTime) / 1000;
                    if (!TextUtils.isEmpty(pkg) && duration > 0
                            && InstalledPackages.isPackageExist(pkg)) {
                        // Each day's list grows in cursor order; days with no qualifying session
                        // get no list.
                        if (hashMap.containsKey(dateStr)) {
                            ArrayList<Long> list = hashMap.get(dateStr);
                            list.add(startTime);
                        } else {
                            ArrayList<Long> list = new ArrayList<Long>();
                            list.add(startTime);
                            hashMap.put(dateStr, list);
                        }
                    }
                } while (cur.moveToNext());

                for (String datestr : hashMap.keySet()) {
                    datalist.add(hashMap.get(datestr));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return datalist;
    }

    /**
     * Scales a duration in seconds by the decay factor for the time since its end and cuts off the
     * fraction by taking the text before the decimal point, so a factor of 1 turns 100 into
     * "100.0" and then 100.
     */
    private static long getDecayDuration(long duration, long timestamp, long newTimestamp) {
        float decayRatio = getAppScoreDecay(timestamp, newTimestamp);
        String newDuration = String.valueOf(duration * decayRatio);
        newDuration = newDuration.substring(0, newDuration.indexOf("."));
        Log.i(TAG, "getDecayDuration, duration=" + duration + ",newDuration=" + newDuration);
        return Long.valueOf(newDuration);
    }

    // decays by a factor of 0.9 per elapsed day, dropping to 0 after 44 days
    private static float getAppScoreDecay(long timestamp, long newTimestamp) {
        long current = newTimestamp;
        double decayPeriod = 8.64E07;
        // passedPeriod is elapsed days as a fraction, since 8.64E07 ms is one day; 36 hours gives
        // 1.5 and a factor of about 0.85.
        double passedPeriod = (current - timestamp) / decayPeriod;
        float factor;
        // A zero or negative span, such as an end time after newTimestamp, falls to the else
        // branch and keeps the full value; so does a span of exactly 44.0 days.
        if (passedPeriod > 44.0) {
            factor = 0;
        } else if (passedPeriod < 44.0 && passedPeriod > 0) {
            factor = (float) Math.pow(0.9f, passedPeriod);
        } else {
            factor = 1;
        }
        return factor;
    }

    /**
     * Picks a cutoff noUsedTimeTillNow ms before now and returns the distinct package names whose
     * app_day last_date is after it. When app_time holds no session on the chosen side of the
     * cutoff, with isBefore choosing at-or-before versus at-or-after, it returns null instead of a
     * list.
     */
    public static List<String> getNotUsedApps(Context mCtx, long noUsedTimeTillNow, boolean isBefore) {
        Cursor cur = null;
        List<String> notUsedApps = new ArrayList<>();
        try {
            String selection = null;
            long lastUsedTime = System.currentTimeMillis() - noUsedTimeTillNow;
            if (!isBefore) {
                selection = "begintime>=" + lastUsedTime;
            } else {
                selection = "begintime<=" + lastUsedTime;
            }
            Log.i(TAG, " 1 getNotUsedApps, selection=" + selection);
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_TIME), null, selection, null, null);
            // The null return happens inside try, so the finally block still runs, with nothing
            // further to close.
            if (cur != null && cur.getCount() == 0) {
                LogHelper.i(" 2 getNotUsedApps,no used apps before this time");
                return null;
            }

            // The first cursor is only used for its count and is closed here before the second
            // query reuses the variable.
            cur.close();
            cur = null;

            // Example: with noUsedTimeTillNow of one day, only packages whose last_date falls
            // within the past 24 hours are collected.
            selection = "last_date>" + lastUsedTime;
            Log.i(TAG, " 3 getNotUsedApps, selection=" + selection);
            cur = mCtx.getContentResolver().query(Uri.parse(CONTENT_URI_APP_DAY), null, selection, null, null);
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                do {
                    String pkg = cur.getString(pkgIndex);
                    // List.contains keeps the names unique at linear cost per row.
                    if (!notUsedApps.contains(pkg)) {
                        notUsedApps.add(pkg);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.trace(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        LogHelper.i(" 4 getNotUsedApps,7 notUsedApps=" + notUsedApps.toString());
        return notUsedApps;
    }

    /**
     * Returns, in order of falling app_day launch_count, up to count distinct packages that also
     * appear in apps; an empty apps list returns null rather than an empty list.
     */
    public static List<String> getAppsUseFrequency(Context mCtx, List<String> apps, int count) {
        Cursor cur = null;
        List<String> usedApps = new ArrayList<>();
        if (apps.size() <= 0) {
            return null;
        }
        try {
            cur = mCtx.getContentResolver().query(
                    Uri.parse(CONTENT_URI_APP_DAY), null, null, null, "launch_count DESC");
            if (cur != null && cur.moveToFirst()) {
                int pkgIndex = cur.getColumnIndex("pkgname");
                do {
                    String pkg = cur.getString(pkgIndex);
                    // The provider sort order comes from "launch_count DESC", so the first matches
                    // found are the most launched ones.
                    if (!usedApps.contains(pkg) && apps.contains(pkg)) {
                        usedApps.add(pkg);
                    }

                    // The size check runs after each row, so the scan stops as soon as count names
                    // have been collected instead of reading the whole table.
                    if (usedApps.size() >= count) {
                        break;
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.trace(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return usedApps;
    }
}
