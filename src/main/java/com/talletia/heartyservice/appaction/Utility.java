/*
 * Builds SQL selections that match a time-of-day window, given in milliseconds from midnight, on
 * each of the last seven days. It uses one of these selections to list the apps most active around
 * the current hour. getTopActionApp can narrow its selection to whitelisted packages, passes it to
 * AppActionDBHelper and keeps the first names returned.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.talletia.heartyservice.intercept.Tencent.DateUtil;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.WhiteListInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Utility {
    
    private static final String TAG = "Utility";
    
    /**
     * One digit after the point is always kept: 3.14159 gives "3.1" and 2 gives "2.0".
     */
    public static String formatFloat(double f) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(f);
    }
    
    /**
     * Returns the decimal exponent by scaling by ten until the value lies in [1, 10). For example,
     * 250 goes to 25 and then 2.5, giving 2, and 0.5 goes to 5, giving -1. Anything below 0.1,
     * including zero and negatives, returns 0 at once.
     */
    public static int getScale(float f) {
        return (f < 0.1f) ? 0 :
               ((f >= 1.0f && f < 10.0f) ? 0 :
               ((f >= 10.0f) ? getScale(f/10.0f) + 1 : getScale(f*10.0f) - 1));
    }
    
    public static String getQuerySelelction(long begintime, long endTime) {

        long dayTime = DateUtil.getTodayStartTime();
        long begin = 0;
        long end = 0;
        // a window ending before it begins wraps into the next day
        if (begintime >= endTime)
            endTime += DateUtils.DAY_IN_MILLIS;
        
        begin = dayTime + begintime;
        end = dayTime + endTime;
        
        String querySelelction = "(endtime>=" + begin + " AND endtime<=" + end + ")";
        // Adds the same window shifted back one to six days, for seven OR'd ranges in all. The int
        // product i * 24 * 3600 * 1000 peaks at 518,400,000 for i = 6, so it fits.
        for (int i = 1; i < 7; i++) {
            begin = dayTime + begintime - i * 24 * 3600 * 1000;
            end = dayTime + endTime - i * 24 * 3600 * 1000;
            querySelelction += " OR (endtime>=" + begin + " AND endtime<=" + end + ")";
        }

        return querySelelction;
    }
    
    /**
     * Works like getQuerySelelction, but the seven windows start from yesterday rather than today
     * and test beginTime rather than endtime.
     */
    public static String getLongIdleQuerySelelction(long begintime, long endTime) {

        long dayTime = DateUtil.getYestodayStartTime();
        long begin = 0;
        long end = 0;
        
        if (begintime >= endTime)
            endTime += DateUtils.DAY_IN_MILLIS;
        
        begin = dayTime + begintime;
        end = dayTime + endTime;
        
        String querySelelction = "(beginTime>=" + begin + " AND beginTime<=" + end + ")";
        for (int i = 1; i < 7; i++) {
            begin = dayTime + begintime - i * 24 * 3600 * 1000;
            end = dayTime + endTime - i * 24 * 3600 * 1000;
            querySelelction += " OR (beginTime>=" + begin + " AND beginTime<=" + end + ")";
        }

        return querySelelction;
    }
    
    
    public static List<String> getTopActionApp(Context mCtx) {
        List<String> apps = new ArrayList<String>();
        long nowM = System.currentTimeMillis();
        long day = DateUtil.getTodayStartTime();
        
        // The window runs from one hour before now to one hour after, as offsets from today's
        // midnight. Before 1 a.m. begintime is negative, which still works because it is only
        // added back to the day start.
        long begintime = nowM - day - 60 * 60 * 1000;
        long endTime = begintime + 120 * 60 * 1000;

        boolean ignore_switch = true;
        String select_action = getQuerySelelction(begintime, endTime);
        
        String excludeApps = " AND pkgname in (\'";
        String excludePkgs = "";
        
        if (ignore_switch) {
            // whitelist
            List<WhiteListInfo> info_list = null;
            
            info_list = SpeedupSettingUtils.getAllWhiteList(mCtx, null);
            
            for (WhiteListInfo info : info_list) {
                if (1 == info.allow_killed) {
                    excludePkgs += info.pkgname + "\','";
                }                   
            }
            if (!TextUtils.isEmpty(excludePkgs)) {
                // Each name was followed by ',' so dropping the last two characters leaves a
                // closing quote. For example, a','b',' becomes a','b' and the clause reads pkgname
                // in ('a','b').
                excludePkgs = excludePkgs.substring(0, excludePkgs.length() - 2);
                select_action = "(" + select_action + ")" + excludeApps + excludePkgs + ")";
            }
        }
        
        List<AppActionDayItem> mAppActionRecordList = AppActionDBHelper.getAppStatAction(mCtx, select_action);
        
        for (AppActionDayItem item : mAppActionRecordList) {
            // The size check runs before each add, so up to six names come back, in the order the
            // query returns them.
            if (apps.size() > 5)
                break;
            apps.add(item.pkgName);
        }
        Log.i(TAG, "getTopActionApp,apps=" + apps.toString());
        return apps;
    }
    
}
