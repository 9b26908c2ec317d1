package com.talletia.mifavor.widget;

import android.app.Activity;
import android.view.View;

/**
 * What every mifavor activity shares: getFromDecor gives the activity's decor view between
 * onCreate and onDestroy, once the window has made it (it is not forced early, so that the
 * activity can still set its theme).
 */
public class ActivityCommon {
    private Activity mActivity;

    public ActivityCommon(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
    }

    public View getFromDecor() {
        return mActivity == null ? null : mActivity.getWindow().peekDecorView();
    }

    public void onDestroy() {
        mActivity = null;
    }
}
