package com.talletia.mifavor.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;

import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.mifavor.utils.UIUtils;

/**
 * The ActivityCommon is created in onCreate, so getFromDecor must not be called before then.
 */
public class ActivityZTE extends Activity implements MfvActivity {

    private ActivityCommon mActivityCommon;

    /** A dialog-only screen clears it before onCreate; this base never recolours the status bar. */
    protected boolean enableChangingStatusBar = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityCommon = new ActivityCommon(this);
        mActivityCommon.onCreate();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        UIUtils.setMenuIconColor(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Styles a shown dialog the way every screen of the app does (DialogActivity).
     */
    public void setCustomAlertDialogStyle(android.app.AlertDialog dialog) {
        DialogActivity.setCustomAlertDialogStyle(dialog);
    }

    @Override
    public View getFromDecor() {
        return mActivityCommon.getFromDecor();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Called after super so the action mode already exists when it is restyled.
        UIUtils.customActionMode(this);
    }
}
