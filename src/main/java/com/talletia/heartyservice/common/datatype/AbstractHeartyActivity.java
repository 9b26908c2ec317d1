/*
 * Base activity that styles the action bar and system bars, routes up-navigation to back, and runs
 * AppUtils hooks across the lifecycle for its subclasses. Subclasses call initActionBar with a
 * title and icon; it shows the up affordance, colors the bar, then passes a transparent color to
 * setIndicatorColorChange. setDarkStatusIcon separately adjusts the system UI visibility flags on
 * the decor view. Each onResume calls into AppUtils, and the matching onPause releases that call.
 */
package com.talletia.heartyservice.common.datatype;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.SysInfo;

/**
 * Abstract HeartyService activity with status bar handling.
 */
public abstract class AbstractHeartyActivity extends ZTEMiFavorActivity {

    /**
     * Window flag added in setDarkStatusIcon; the platform needs it set before a status bar color
     * set through setStatusBarColor is drawn.
     */
    private final static int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;

    // light navigation bar
    public static final int SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR = 0x00000010;

    // light status bar
    public static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x00002000;

    /**
     * Set by initActionBar; it stays null until that runs, and is null whenever the window has no
     * action bar.
     */
    protected ActionBar actionBar;

    /**
    * Initializes the action bar with title and icon.
    */
    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setIcon(icon);
            // The mask limits the change to the up option, so other display options keep their
            // current values.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.actionbar_bg_color)));
        } else {
           
            Log.e("123", "Actionbar is null");
        }

        // Runs in both branches; on API 21 and later with an action bar present, it replaces the
        // background set above with a transparent drawable and makes the status bar transparent.
        setIndicatorColorChange(Color.TRANSPARENT);
    }

    /***
     * Sets light/dark icons on the status bar
     * @param bDark : true for dark, false for light
     */
    public void setDarkStatusIcon(boolean bDark) {

        final View decorView = getWindow().getDecorView();

        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();

            // The light status bar flag gives dark icons, so dark icons are requested only when
            // the system is not in dark mode; otherwise the flag is cleared and the icons stay
            // light.
            if (bDark && !SysInfo.isDarkMode()) {
                vis |= SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // Added on every call whatever bDark is; LAYOUT_FULLSCREEN lets content lay out
            // beneath the status bar, and LAYOUT_STABLE keeps the insets fixed as bars show or
            // hide.
            vis |= SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(vis);
            decorView.invalidate();
        }
        getWindow().addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Set indicator color change.
     * @param color Color value. 
     */
    @Override
  public void setIndicatorColorChange(int color) {
        // Below API 21 the call does nothing, since setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (getActionBar() == null) {
                getWindow().setStatusBarColor(color);
            } else {
                getActionBar().setBackgroundDrawable(new ColorDrawable(color));
                getActionBar().setDisplayUseLogoEnabled(false);
                getWindow().setStatusBarColor(color);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Exceptions from onBackPressed are printed and swallowed, so the menu callback
                // still returns normally.
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Reached for every item, including home, so the superclass result is always what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release call in onPause; keep both so each resume is matched by a pause.
        AppUtils.doBaiDuStatic(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.doBaiDuStaticRelease(this);
    }

}
