/*
 * Floating chart marker that shows a duration and a date label for the highlighted entry. The
 * entry's y is milliseconds of use and x is an hour index in today mode or a day offset in
 * past-7-days mode. refreshContent fills both labels and records whether y is zero, and draw then
 * skips the marker for zero entries.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;

import java.util.Calendar;

public class DurationMarkerView extends MarkerView {

    private TextView date;
    private TextView duration;
    /**
     * Starts true, so nothing is drawn until refreshContent has checked an entry.
     */
    private boolean noData = true;
    /**
     * Chosen once at construction and decides how refreshContent reads an entry's x.
     */
    private boolean bToday;
    private Context mContext;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     */
    public DurationMarkerView(Context context, boolean bToday) {
        super(context, R.layout.duration_marker_view);
        this.duration = (TextView) findViewById(R.id.duration);
        this.date = (TextView) findViewById(R.id.date);
        this.bToday = bToday;
        mContext = context;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int y = (int) e.getY();
        // y is truncated first, so any value below 1 also counts as no data.
        if (y == 0) {
            noData = true;
        } else {
            noData = false;
        }

        // y is divided by 1000 before formatting, so 90000 ms is shown as 90 seconds of elapsed
        // time.
        duration.setText(AppsStatisticsUtils.formatElapsedTime(null, (long)(e.getY()/1000)));
        if (bToday) {
            String[] hours =  mContext.getResources().getStringArray(R.array.hour_of_day);
            // x is used as an index into the hour_of_day array, so it must fall inside that array.
            date.setText(mContext.getString(R.string.duration_for_today, hours[(int)e.getX()]));
        } else {
            int days = (int)e.getX();
            Calendar aCal = Calendar.getInstance();
            // The offset counts back from today, so x = 6 shows yesterday and x = 7 shows today's
            // date.
            aCal.add(Calendar.DAY_OF_YEAR, days - 7);
            String dayStr = DateUtils.formatDateTime(mContext, aCal.getTimeInMillis(),
                                        DateUtils.FORMAT_SHOW_DATE);
            date.setText(mContext.getString(R.string.duration_for_past_7_days, dayStr));
        }

        // Called after both texts are set, so the base class works with the updated content.
        super.refreshContent(e, highlight);
    }

    /**
     * Centres the marker on the touch point and lifts it by the full chart height; a 200 px wide
     * marker shifts 100 px left.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getChartView().getHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Zero-usage entries get no marker at all.
        if (!noData) {
            super.draw(canvas, posX, posY);
        }
    }
}
