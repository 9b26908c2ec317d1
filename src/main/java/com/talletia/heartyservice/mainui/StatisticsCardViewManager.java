/*
 * Supplies a card through the OnLoadStatisticsCardInfo contract, with a fixed title and message,
 * the priority the caller gives and view type 0. A click on the card starts
 * ScreenOnDurationActivity.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.Intent;

import com.talletia.heartyservice.screenonmanager.ScreenOnDurationActivity;

/**
 * statistics card info; a click opens the screen-on duration screen
 *
 */
public class StatisticsCardViewManager implements OnLoadStatisticsCardInfo{
    private Context mContext;
    private int priority;

    public StatisticsCardViewManager(Context context, int priority){
        mContext = context;
        this.priority = priority;
    }

    @Override
    public String getTitle() {
        return "test";
    }

    @Override
    public String getMessage() {
        return "this is a message";
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getCardViewType() {
        return 0;
    }

    @Override
    public void onClick(Context context) {
        // Uses the context passed to onClick, not the stored mContext, so the caller decides which
        // context starts the activity.
        Intent appAction = new Intent(context,ScreenOnDurationActivity.class);
        context.startActivity(appAction);
    }
}
