/*
 * Abstract base for preference screens that sets the orientation according to
 * PortFunction.isSupportLandscape and forwards lifecycle calls to a HeartyServiceCommonActivity
 * helper. As a StatusBarController it answers true to both hooks. Whenever the options menu is
 * prepared, each item's icon is tinted with the theme color, or with white when the theme is not
 * the default one.
 */
package com.talletia.mifavor.widget;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.mifavor.preference.PreferenceActivity;

public abstract class PreferenceActivityHTS extends PreferenceActivity
        implements HeartyServiceCommonActivity.StatusBarController {

    private static final String TAG = "PreferenceActivityHTS";

    private HeartyServiceCommonActivity commonActivity;
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(PortFunction.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created after super.onCreate; onResume and onDestroy use this helper, so it must exist
        // by then.
        commonActivity = new HeartyServiceCommonActivity(this);
        commonActivity.onCreate();
    }

    protected void initActionBar(String title, Drawable drawable) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(drawable);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        // The two-argument form changes only the bits in the mask, so the title option set just
        // before is kept.
        actionBar.setDisplayOptions(4, 4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        commonActivity.onResume();
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down before the activity's own destroy logic runs.
        commonActivity.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean changeStatusBar() {
        return true;
    }

    @Override
    public boolean enableControl() {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always true here, but subclasses can override enableControl to skip the tinting.
        if(enableControl()) {
            int count = menu.size();
            int color;
            // The default theme uses the current theme color; any other theme uses the white color
            // resource.
            if(ThemeUtils.getCurrentThemeType() == ThemeUtils.TYPE_DEFAULT) {
                color = ThemeUtils.getCurrentThemeColor();
            } else {
                color = getResources().getColor(R.color.white);
            }
            Log.i(TAG, "Alex onPrepareOptionsMenu color = " + color + ", size = " + count);
            for (int i = 0; i < count; i++) {
                MenuItem item = menu.getItem(i);
                if (item != null) {
                    Drawable dr = item.getIcon();
                    if (dr != null) {
                        dr.setTint(color);
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
