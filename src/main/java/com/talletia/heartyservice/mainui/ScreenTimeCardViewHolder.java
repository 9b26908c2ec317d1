/*
 * Holds the views of one screen-time card in a recycler list. These views are a loading container,
 * a content container, the screen-on time, a comparison text, a segmented progress bar and four
 * app-name/period text pairs. The constructor looks up each view once by id from the item view. It
 * then groups the app texts and the period texts into two parallel lists, so the rows can be
 * filled by index.
 */
package com.talletia.heartyservice.mainui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.progressbar.SegmentsProgressBar;

import java.util.ArrayList;

/**
 * Description：for holder
 *
 */
public class ScreenTimeCardViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup loadingContainer;
    public ViewGroup contentContainer;
    public TextView mScreenOnTime;
    public TextView resultOfComparing;
    public TextView firstApp;
    public TextView firstPeriod;
    public TextView secondApp;
    public TextView secondPeriod;
    public TextView thirdApp;
    public TextView thirdPeriod;
    public TextView otherApp;
    public TextView otherPeriod;

    public SegmentsProgressBar mPeriodsBar;
    public View otherContainer;

    /**
     * Index-aligned with mPeriods: indexes 0 to 2 are the first, second and third app, and index 3
     * is the other-apps row. After construction, both lists hold exactly four entries.
     */
    public ArrayList<TextView> mApps;
    public ArrayList<TextView> mPeriods;

    public ScreenTimeCardViewHolder(View itemView){
        super(itemView);
        // Each lookup casts the view it finds. If the inflated layout lacks an id, the field stays
        // null. A view of another type fails with a ClassCastException during construction.
        loadingContainer = (ViewGroup)itemView.findViewById(R.id.loading_container);
        contentContainer = (ViewGroup)itemView.findViewById(R.id.content_container);
        mScreenOnTime = (TextView)itemView.findViewById(R.id.time_of_screen_on);
        resultOfComparing = (TextView)itemView.findViewById(R.id.compareToAverage);

        firstApp = (TextView)itemView.findViewById(R.id.firstApp);
        firstPeriod = (TextView)itemView.findViewById(R.id.firstPeriod);

        secondApp = (TextView)itemView.findViewById(R.id.secondApp);
        secondPeriod = (TextView)itemView.findViewById(R.id.secondPeriod);

        thirdApp = (TextView)itemView.findViewById(R.id.thirdApp);
        thirdPeriod = (TextView)itemView.findViewById(R.id.thirdPeriod);

        otherApp = (TextView)itemView.findViewById(R.id.otherApps);
        otherPeriod = (TextView)itemView.findViewById(R.id.otherPeriod);
        mPeriodsBar = (SegmentsProgressBar)itemView.findViewById(R.id.periods);

        otherContainer = itemView.findViewById(R.id.other_container);

        mApps = new ArrayList<>();
        mApps.add(firstApp);
        mApps.add(secondApp);
        mApps.add(thirdApp );
        mApps.add(otherApp);

        mPeriods = new ArrayList<>();
        mPeriods.add(firstPeriod);
        mPeriods.add(secondPeriod);
        mPeriods.add(thirdPeriod);
        mPeriods.add(otherPeriod);
    }
}
