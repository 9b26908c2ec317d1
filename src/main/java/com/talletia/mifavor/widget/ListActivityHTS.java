/*
 * Sets the screen orientation from a port capability flag and forwards resume and destroy events
 * to a common-activity helper, which it also serves as a status bar controller answering true to
 * both queries.
 */
package com.talletia.mifavor.widget;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.talletia.heartyservice.common.porting.PortFunction;

public class ListActivityHTS extends ListActivityZTE
        implements HeartyServiceCommonActivity.StatusBarController {
    private static final String TAG = "ListActivityHTS";
    private HeartyServiceCommonActivity commonActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape support lets the user's rotation choice apply; otherwise portrait is forced.
        if (PortFunction.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        commonActivity = new HeartyServiceCommonActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        commonActivity.onResume();
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the superclass tears the activity down.
        commonActivity.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean enableControl() {
        return true;
    }

    @Override
    public boolean changeStatusBar() {
        return true;
    }
}
