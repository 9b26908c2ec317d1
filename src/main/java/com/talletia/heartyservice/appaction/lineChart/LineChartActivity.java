/*
 * Shows a seven-day line chart of app launch counts. onCreate reads the optional pkg_name extra
 * and the saved BEGIN_TIME and END_TIME settings, builds a selection from them, and loads per-day
 * stats through AppActionDBHelper. It then walks back from today's start, turning each day into an
 * MM/dd label and its launch_count (or 0), and hands both arrays to the chart view.
 */
package com.talletia.heartyservice.appaction.lineChart;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appaction.AppActionDBHelper;
import com.talletia.heartyservice.appaction.AppActionPeriodItem;
import com.talletia.heartyservice.appaction.Utility;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.intercept.Tencent.DateUtil;

import java.util.Calendar;
import java.util.HashMap;

public class LineChartActivity extends AbstractHeartyActivity {
        
    /**
     * This pattern makes both the axis labels and the keys looked up in appActionPeriodItems, so a
     * day gets a count only if its map key has exactly this form.
     */
    private static final String DATA_FORMAT_STR = "MM/dd";
    
    private SimpleLineChart mSimpleLineChart;
    
    private String mPkgName = "";
    
    private HashMap<String, AppActionPeriodItem> appActionPeriodItems;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_chart);
        
        mSimpleLineChart = (SimpleLineChart) findViewById(R.id.simpleLineChart);
        
        initActionBar(getString(R.string.top_app_title), null);
        
        long now = DateUtil.getTodayStartTime();
        mPkgName = getIntent().getStringExtra("pkg_name");
        
        // Both bounds fall back to 0 when never saved, and Utility.getQuerySelelction turns them
        // into the time part of the selection.
        long begintime = SettingUtils.getLongSetting(this, "BEGIN_TIME", 0);
        long endTime = SettingUtils.getLongSetting(this, "END_TIME", 0);
        String querySelelction;
        
        mPkgName = getIntent().getStringExtra("pkg_name");
        querySelelction = Utility.getQuerySelelction(begintime, endTime);
        // Quotes in the package name are doubled so it stays inside the SQL literal; for example,
        // o'k becomes 'o''k'. A missing or empty extra leaves only the time filter.
        if (!TextUtils.isEmpty(mPkgName)) {
            querySelelction = "(" + querySelelction + ") AND  pkgname in (\'" + mPkgName.replace("'", "''") + "\')";
        }
        
        appActionPeriodItems = AppActionDBHelper.getAppPeriodStat(this, querySelelction);
        
        // Index 0 is today and index 6 is six days ago; labels and counts share the same index.
        String[] time = new String[7];
        String[] data = new String[7];
        
        String begin_time = DateFormat.format(DATA_FORMAT_STR, now).toString();
        
        for (int i = 0; i < 7; i++) {
            // Steps back i calendar days from today's start, so each entry is a distinct local date.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(now);
            cal.add(Calendar.DAY_OF_MONTH, -i);
            time[i] = DateFormat.format(DATA_FORMAT_STR, cal.getTimeInMillis()).toString();
            // Days with no stats row plot as 0 instead of leaving a null in data.
            if (appActionPeriodItems.get(time[i]) != null) {
                data[i] = String.valueOf(appActionPeriodItems.get(time[i]).launch_count);
            } else { 
                data[i] = String.valueOf(0);
            }
        }
        
        if (mSimpleLineChart == null) {
            Log.e("wing", "null!!!!");
        }
        
        mSimpleLineChart.setXItem(time);
        mSimpleLineChart.setYItem(data);
        
        HashMap<Integer, Integer> DataMap = new HashMap<Integer, Integer>();

        for(int i = 0; i < time.length; i++) {       
            DataMap.put(i, (int) (Math.random() * 5));
        }

        mSimpleLineChart.setData(DataMap);
    }
}
