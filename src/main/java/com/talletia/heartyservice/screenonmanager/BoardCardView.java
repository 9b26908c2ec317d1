/*
 * Shows today's screen-on summary as a card: the top three apps with their times, an others total,
 * a segmented share bar, the total time and a comparison text with a color. updateData, run on
 * inflate, card init, slide-in and resume, starts a worker thread that reads the usage rows from a
 * content provider under a lock. The worker builds a fresh DisplayData, publishes it to a volatile
 * field and posts updateUIRunnable to the handler from setHandler, and updateUI applies it to the
 * views. updateUI also tracks whether content is ready and sends a state-change message when that
 * flips. Clicking the card starts a detail activity through an intent action.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.progressbar.SegmentsProgressBar;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class BoardCardView extends LinearLayout implements CardInterface {
    private static final String TAG = "BoardCardView";
    private static final int UPDATE_UI = 1;

    public BoardCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPackageManager = context.getPackageManager();

        Log.d(TAG, "MiBoardCardView() called with: context = [" + context + "], attrs = [" + attrs + "], defStyleAttr = [" + defStyleAttr + "]");
    }

    public BoardCardView(Context context) {
        this(context, null);
    }


    public BoardCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //next for screen on duration
    public  ArrayList<TextView> mApps;
    private PackageManager mPackageManager;

    private TextView firstApp;
    private TextView secondApp;
    private TextView thirdApp;

    private TextView otherApp;
    private TextView firstPeriod;
    private TextView secondPeriod;
    private TextView thirdPeriod;
    private TextView otherPeriod;
    /**
     * Parallel to mApps: indexes 0 to 2 hold the top three apps' times and index 3 the others
     * total.
     */
    public ArrayList<TextView> mPeriods;
    private View otherContainer;
    private TextView time_of_screen_on;

    private TextView resultOfComparing;

    public SegmentsProgressBar mPeriodsBar;

    private TextView tips;

    private View contentContainer;

    private Handler mHandler;

    /**
     * Written by updateUI and returned by isContentReady; lastContentReady holds the last reported
     * value, so a message goes out only on a change.
     */
    private boolean bContentReady = false;

    private boolean lastContentReady = false;

    /**
     * updateUI touches views, so this handler should run on the UI thread; with no handler, read
     * data is stored but not shown.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstApp = (TextView) findViewById(R.id.firstApp);
        secondApp = (TextView) findViewById(R.id.secondApp);
        thirdApp = (TextView) findViewById(R.id.thirdApp);
        otherApp = (TextView) findViewById(R.id.otherApps);
        firstPeriod = (TextView) findViewById(R.id.firstPeriod);
        secondPeriod = (TextView) findViewById(R.id.secondPeriod);
        thirdPeriod = (TextView) findViewById(R.id.thirdPeriod);
        otherPeriod = (TextView) findViewById(R.id.otherPeriod);
        otherContainer = findViewById(R.id.other_container);
        time_of_screen_on = (TextView) findViewById(R.id.time_of_screen_on);
        resultOfComparing= (TextView) findViewById(R.id.compareToAverage);
        mPeriodsBar = (SegmentsProgressBar) findViewById(R.id.periods);

        tips = (TextView) findViewById(R.id.tips);


        contentContainer = findViewById(R.id.content_container);


        // updateUI addresses rows by position, so this order must match mPeriods: ranks one to
        // three, then others.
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

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.screenondruation");
                // NEW_TASK lets the start succeed when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BoardCardView.this.getContext().startActivity(intent);

            }
        });

        // The first read runs only after every child view is found, because updateUI dereferences
        // them.
        updateData();

        Log.d(TAG, "onFinishInflate() called");


    }

    @Override
    public boolean isContentReady() {
        Log.d(TAG, "isContentReady() called bContentReady = "+bContentReady);
        return bContentReady;
    }

    @Override
    public void onCardInited() {
        Log.d(TAG, "onCardInited() called");

        updateData();

    }

    @Override
    public void onCardRemoved() {
        Log.d(TAG, "onCardRemoved() called");
    }
    private Runnable updateUIRunnable = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    };

    /**
     * Lock that makes overlapping updateData threads read the provider one at a time.
     */
    private Object readData = new Object();

    /**
     * volatile so the UI thread sees the object the worker publishes; readData builds a new object
     * and swaps the reference, so updateUI never sees one half filled.
     */
    private volatile DisplayData displayData = new DisplayData();
    /**
     * count is the row count; scales and periods hold three app entries plus the others entry at
     * index 3; totalTime is in milliseconds.
     */
    private class DisplayData{
        int count;
        float[] scales = new float[4];
        long totalTime = 0;
        long averageTime = 0;
        String resultString = "";
        int resultColor = 0;
        String[] pkgNames = new String[3];
        String[] periods = new String[4];
        String totalTimeStr;
    }
    private void readData() {
        Uri uri = Uri.parse("content://com.talletia.heartyservice.screenonmanager.provider/table_usage");
        Cursor cursor = null;
        try {
            // No selection or sort order is passed, so the first three rows in provider order are
            // treated as ranks one to three.
            cursor = getContext().getContentResolver().query(uri,
                    new String[]{"using_time", "usage_app_type", "total_time_for_today", "average_for_all_apps", "result_of_comparing", "result_color", "percentage_of_USING"}, null, null, null);
            Log.i(TAG, "Jason provider cursor = " + cursor);
            if (cursor != null && cursor.getCount() > 0) {
                Log.i(TAG, "Jason provider cursor.count = " + cursor.getCount());

                DisplayData displayData = new DisplayData();
                displayData.count = cursor.getCount();

                // The day-wide fields are overwritten on each pass, so the values from the last of
                // the first three rows remain.
                for (int i = 0; i < cursor.getCount() && i < 3; i++) {
                    cursor.moveToNext();

                    String pkgName = cursor.getString(cursor.getColumnIndex("usage_app_type"));

                    displayData.pkgNames[i] = pkgName;

                    float percentage = cursor.getFloat(cursor.getColumnIndex("percentage_of_USING"));
                    displayData.scales[i] = percentage;

                    String timeString = cursor.getString(cursor.getColumnIndex("using_time"));
                    displayData.periods[i] = timeString;

                    int total_time = cursor.getInt(cursor.getColumnIndex("total_time_for_today"));
                    displayData.totalTime = total_time;

                    displayData.averageTime = cursor.getLong(cursor.getColumnIndex("average_for_all_apps"));

                    displayData.resultString = cursor.getString(cursor.getColumnIndex("result_of_comparing"));

                    displayData.resultColor = cursor.getInt(cursor.getColumnIndex("result_color"));


                    // Milliseconds become seconds, so 5,430,000 ms gives 5430 s, shown as 1 hour
                    // 30 minutes in the hours format.
                    displayData.totalTimeStr = formatElapsedTime(null, displayData.totalTime / 1000);
                }

                // the row after the top three holds the time of all other apps
                if (cursor.getCount() > 3) {
                    cursor.moveToNext();
                    // The others time comes from the fourth row's total_time_for_today; 125000
                    // gives 125 s, shown as 2 minutes 5 seconds.
                    long period_time = cursor.getInt(cursor.getColumnIndex("total_time_for_today"));

                    displayData.periods[3] = formatElapsedTime(null, period_time / 1000);
                }

                // The others share is the remainder; 0.5, 0.2 and 0.1 leave 0.2, and with one row
                // of 0.6 the unread slots stay 0, leaving 0.4.
                displayData.scales[3] = 1.0f - displayData.scales[0] - displayData.scales[1] - displayData.scales[2];

                // Published only when rows exist; an empty or null cursor leaves the previous data
                // in place and posts nothing.
                this.displayData = displayData;
                if (mHandler != null) {
                    mHandler.post(updateUIRunnable);
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // After an exception the previous data stays shown; the cursor was nulled, so finally
            // does not close it twice.
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    private void updateUI(){
        Log.i(TAG, "Jason updateUI IN _______");
        DisplayData displayData = this.displayData;
        // Hiding all four rows first stops rows from an earlier, longer result staying visible
        // when count drops.
        for(int i=0;i<4; i++) {
            mApps.get(i).setVisibility(GONE);
            mPeriods.get(i).setVisibility(GONE);
        }


        otherContainer.setVisibility(GONE);

        if (displayData !=null && displayData.count > 0) {

            {
                contentContainer.setVisibility(VISIBLE);
                tips.setVisibility(GONE);

                // count can exceed three, so the loop also caps at the three slots in pkgNames.
                for (int i = 0; i < displayData.count && i < 3; i++) {

                    String pkgName = displayData.pkgNames[i];
                    mApps.get(i).setText(pkgName);

                    mApps.get(i).setVisibility(View.VISIBLE);

                    mPeriods.get(i).setText(displayData.periods[i]);
                    mPeriods.get(i).setVisibility(View.VISIBLE);

                    time_of_screen_on.setText(displayData.totalTimeStr);

                    // Set inside the loop, but the lastContentReady check sends at most one
                    // message per call.
                    bContentReady = true;
                    if(lastContentReady != bContentReady){
                        lastContentReady = bContentReady;
                        Cardview.sendMsgToMiBoard(Cardview.KEY_ON_CONTENT_STATE_CHANGED);
                    }
                }

                // The others label keeps its layout text; only its time is set here.
                if (displayData.count > 3) {
                    mApps.get(3).setVisibility(View.VISIBLE);

                    mPeriods.get(3).setText(displayData.periods[3]);
                    mPeriods.get(3).setVisibility(View.VISIBLE);
                    otherContainer.setVisibility(View.VISIBLE);
                }

                mPeriodsBar.setSegmentsForCard();
                mPeriodsBar.setScales(displayData.scales);

                resultOfComparing.setText(displayData.resultString);
                resultOfComparing.setTextColor(displayData.resultColor);
            }
        } else {
            // The initial DisplayData has count 0, so the tips view shows until a read delivers
            // rows.
            bContentReady = false;
            if(lastContentReady != bContentReady){
                lastContentReady = bContentReady;
                Cardview.sendMsgToMiBoard(Cardview.KEY_ON_CONTENT_STATE_CHANGED);
            }

            contentContainer.setVisibility(GONE);
            tips.setVisibility(VISIBLE);


        }
        Log.i(TAG, "Jason updateUI Out _______");
    }

    /**
     * Each call starts its own thread; the lock makes overlapping reads run one after another, and
     * each posts its own update.
     */
    private void updateData(){

        new Thread(){
            @Override
            public void run() {
                Log.i(TAG, "updateData Thread start!");
                synchronized (readData) {
                    readData();
                }
                Log.i(TAG, "updateData Thread end!");
            }
        }.start();


    }

    @Override
    public void onSlideIn() {
        Log.d(TAG, "onSlideIn() called");
        updateData();

    }
    private String sElapsedFormatMMSS;
    private String sElapsedFormatHHMM;
    /**
     * 3725 s splits into 1 hour, 2 minutes and 5 seconds; with hours above zero the hours format
     * gets hours and minutes and the seconds are dropped, else minutes and seconds use the other
     * format.
     */
    public String formatElapsedTime(StringBuilder recycle, long elapsedSeconds) {
        long hours = 0;
        long minutes = 0;
        long seconds;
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
        // A passed builder is cleared and reused; null gets a new one.
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter f = new Formatter(sb, Locale.getDefault());
        // Both format strings are loaded from resources on each call, using the current locale
        // through the formatter.
        sElapsedFormatMMSS = getContext().getString(R.string.elapsed_time_format_mm_ss);
        sElapsedFormatHHMM = getContext().getString(R.string.elapsed_time_format_hh_mm);
        return (hours > 0 ? f.format(sElapsedFormatHHMM, hours, minutes)
                : f.format(sElapsedFormatMMSS, minutes, seconds)).toString();
    }

    @Override
    public void onSlideOut() {
        Log.d(TAG, "onSlideOut() called");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() mThread = null called");
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh() called");
    }

    @Override
    public void onNetStateChanged(boolean isConnect) {
        Log.d(TAG, "onNetStateChanged() called with: isConnect = [" + isConnect + "]");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        updateData();

    }
}
