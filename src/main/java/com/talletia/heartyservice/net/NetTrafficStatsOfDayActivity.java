/*
 * Shows traffic stats for a single day in NetTrafficStatsFragment, titled with that day. The
 * "date" extra, in month-dot-day form, selects the day; without it, today is used. The
 * "currentsim", "isidle" and "iswifi" extras refine the view. An idle or regular label is added to
 * the title only for mobile data when idle hours are enabled for that SIM. On a fresh start the
 * fragment is added, and an idle handler asks it to refresh once the main thread's queue drains.
 */
package com.talletia.heartyservice.net;

import android.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

import java.util.Calendar;
import java.util.Locale;

public class NetTrafficStatsOfDayActivity extends ZTEMiFavorFragmentActivity {
    private static final String TAG = "NetTrafficStatsOfDayActivity";

    protected ActionBar actionBar;

    NetTrafficStatsFragment fragment;

    private String mDate;
    private int mDay;
    private int mMonth;
    private boolean mIsWiFi = false;
    private boolean mIsIdle = false;

    /**
     * Keeps -1 when the intent has no "currentsim" extra.
     */
    private int mCurrentSim = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_traffic_stats_of_day);

        Calendar calendar = Calendar.getInstance();

        mDate = getIntent().getStringExtra("date");
        if (mDate != null) {
            // For "3.15", index is 1, giving mMonth 2 and mDay 15.
            int index = mDate.indexOf(".");
            // Calendar months are zero-based.
            mMonth = Integer.valueOf(mDate.substring(0, index)) - 1;
            mDay = Integer.valueOf(mDate.substring(index + 1, mDate.length()));

            // The calendar is used only to get the month name for the title, and its year stays
            // the current one.
            calendar.set(Calendar.DATE, mDay);
            calendar.set(Calendar.MONTH, mMonth);

        } else {
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            mMonth = calendar.get(Calendar.MONTH);
        }

        mCurrentSim = getIntent().getIntExtra("currentsim", mCurrentSim);
        mIsIdle = getIntent().getBooleanExtra("isidle", mIsIdle);
        mIsWiFi = getIntent().getBooleanExtra("iswifi", mIsWiFi);
        String monthName = calendar.getDisplayName(Calendar.MONTH,
                Calendar.SHORT, getResources().getConfiguration().locale);
        String dataName = "";

        // Matches any locale whose text contains "zh", such as zh_CN. Chinese titles join the day
        // and label without spaces, while other locales insert a space before each.
        if (getResources().getConfiguration().locale.toString().contains(
                Locale.CHINESE.toString())) {
            monthName += mDay;
            if (!(mIsWiFi) && NetTrafficUtils.getInstance(this).getIdleHoursOpen(mCurrentSim))
            {
                if (mIsIdle) {
                    dataName = getString(R.string.net_traffic_idle_hours_data_title);
                } else {
                    dataName = getString(R.string.net_traffic_regular_data_title);
                }
            }
                

        } else {
            monthName += " " + mDay;
            if (!(mIsWiFi) && NetTrafficUtils.getInstance(this).getIdleHoursOpen(mCurrentSim))
        {
            if (mIsIdle) {
                dataName = " " + getString(R.string.net_traffic_idle_hours_data_title);
            }   else {
                dataName = " " + getString(R.string.net_traffic_regular_data_title);
            }
        }
        }

        initActionBar(getString(R.string.net_traffic_stats_of_day, monthName, dataName),
                null);
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState == null) {
                fragment = new NetTrafficStatsFragment(1, mMonth, mDay, mIsWiFi, mIsIdle);

                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.add(R.id.fragment_container, fragment);
                ft.commit();

                // Queued only together with the new fragment, so queueIdle always finds fragment
                // set; after a restore no refresh is queued here.
                Looper.myQueue().addIdleHandler(new Idler());

            }
        }

    }

    @Override
    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
    
        actionBar.setIcon(icon);
        actionBar.setNavigationMode(8);
        // The unmasked call leaves only the title flag, and the masked call after it adds
        // home-as-up on top.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
    }

    private final class Idler implements MessageQueue.IdleHandler {

        @Override
        public final boolean queueIdle() {
            fragment.updateUI(0);
            // Returning false runs the refresh once and then removes the handler.
            return false;
        }
    }
}
