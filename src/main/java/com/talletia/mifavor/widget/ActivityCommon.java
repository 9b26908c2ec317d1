package com.talletia.mifavor.widget;

import android.app.Activity;
import android.view.View;

/**
 * What every mifavor activity shares: it keeps the activity's decor view from onCreate to
 * onDestroy for getFromDecor.
 */
public class ActivityCommon {
    private final Activity mActivity;
    private View mDecor;

    public ActivityCommon(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        mDecor = mActivity.getWindow().getDecorView();
    }

    public View getFromDecor() {
        return mDecor;
    }

    public void onDestroy() {
        mDecor = null;
    }
}
