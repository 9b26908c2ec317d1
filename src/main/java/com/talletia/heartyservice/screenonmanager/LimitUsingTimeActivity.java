/*
 * Lets the user pick a usage limit in hours and minutes for one app, named by the "pkgName" extra,
 * and returns the choice to the caller as an activity result. onCreate reads the incoming "hours"
 * and "minutes" extras, sets up two pickers whose minute floor depends on the hour, and shows the
 * app's label and icon through the package manager. The bottom bar's cancel and confirm items
 * reach onClick, which either returns RESULT_CANCELED or puts the picker values into "hours" and
 * "minutes" extras with RESULT_OK. While hours is zero the minute picker's floor is 15.
 */
package com.talletia.heartyservice.screenonmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.mifavor.widget.NumberPickerZTE;
import com.talletia.mifavor.widget.TimePickerZTE;

public class LimitUsingTimeActivity extends ActivityZTE implements View.OnClickListener {
    private NumberPickerZTE hourPicker;
    private NumberPickerZTE minPicker;
    private TimePickerZTE timePickerZTE;

    private TextView appName;
    private ImageView appIcon;

    /**
     * Package from the launching intent; it is used only for the label and icon and is not put
     * into the result.
     */
    private String pkgName;
    /**
     * Assigned at the top of onCreate, before getAppLabel and getAppIcon use it.
     */
    private PackageManager mPackageManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limit_using_time_activity);
        mPackageManager = getPackageManager();
        hourPicker = ((NumberPickerZTE) findViewById(R.id.hour_picker));
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // Keeps the minute floor tied to the hour: any non-zero hour allows 0 to 59 minutes, and
        // going back to hour 0 lifts the floor to 15 again.
        hourPicker.setOnValueChangedListener(new NumberPickerZTE.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerZTE picker, int oldVal, int newVal) {
                if (newVal > 0) {
                    minPicker.setMinValue(0);
                } else {
                    minPicker.setMinValue(15);
                }
            }
        });

        // Blocks the picker's child views from taking focus.
        hourPicker.setDescendantFocusability(NumberPickerZTE.FOCUS_BLOCK_DESCENDANTS);
        minPicker = ((NumberPickerZTE) findViewById(R.id.min_picker));
        // Starts at the hour-zero floor; it is lowered to 0 further down if the incoming hours is
        // positive.
        minPicker.setMinValue(15);
        minPicker.setMaxValue(59);
        minPicker.setDescendantFocusability(NumberPickerZTE.FOCUS_BLOCK_DESCENDANTS);

        Intent intent = getIntent();
        // Missing extras default to 0 h 15 min, the smallest value the pickers allow at hour zero.
        int hours = intent.getIntExtra("hours", 0);
        int minutes = intent.getIntExtra("minutes", 15);
        pkgName = intent.getStringExtra("pkgName");
        appName = (TextView) findViewById(R.id.app_name);
        appIcon = (ImageView) findViewById(R.id.app_icon);
        // If the package cannot be resolved, the helpers swallow the exception and give an empty
        // label and a null icon.
        appName.setText(getAppLabel(pkgName));
        appIcon.setImageDrawable(getAppIcon(pkgName));
        // A minute value below 15 is raised only when hours is zero; from one hour up the minute
        // floor drops to 0 so the saved value is shown as it arrives.
        if (hours > 0) {
            minPicker.setMinValue(0);
        } else if (minutes < 15) {
            minutes = 15;
        }
        // Values are set only after the minute floor is settled, e.g. hours 2 and minutes 5 show
        // as 2 h 05 because the floor was already dropped to 0.
        hourPicker.setValue(hours);
        minPicker.setValue(minutes);

        BottomBar bottomBar = (BottomBar) findViewById(R.id.bottom_bar_panel);
        bottomBar.setBtnOnClickListener(this);
        // The first argument is the same string resource id that onClick compares against the
        // clicked view's id.
        bottomBar.addItem(R.string.cancel, getString(R.string.cancel), 0, 0, 2);
        bottomBar.addItem(R.string.confirm, getString(R.string.confirm), 0, 0, 2);
        bottomBar.refresh();

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getString(R.string.limit_usage));
            ab.setBackgroundDrawable(new ColorDrawable(getColor(R.color.actionbar_bg_color)));
        }
        // Passes 0, which setIndicatorColorChange applies to the action bar background, replacing
        // the color set just above, and to the status bar.
        setIndicatorColorChange(0);
    }
    @Override
    public void setIndicatorColorChange(int color) {
        // On Lollipop and later the status bar gets the color in both branches; when an action bar
        // exists its background and logo setting are changed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getActionBar() != null) {
                getActionBar().setBackgroundDrawable(new ColorDrawable(color));
                getActionBar().setDisplayUseLogoEnabled(false);
            } else {
                getWindow().setStatusBarColor(color);
                return;
            }

            getWindow().setStatusBarColor(color);

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back, which finishes without setResult, so the caller receives
                // RESULT_CANCELED.
                onBackPressed();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.string.cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.string.confirm:
                // Values come straight from the pickers, within the ranges set in onCreate.
                int hours = hourPicker.getValue();
                int minutes = minPicker.getValue();
                Intent intent = new Intent();
                intent.putExtra("hours", hours);
                intent.putExtra("minutes", minutes);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Any lookup failure, such as a package that is not installed, yields null, which leaves the
     * image view empty.
     */
    private Drawable getAppIcon(String pkgName) {
        Drawable appIcon = null;
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(pkgName, 0);
            appIcon = mPackageManager.getApplicationIcon(appInfo);
        } catch (Exception e) {
        }
        return appIcon;
    }

    /**
     * Returns an empty string when the package cannot be resolved, so the title shows no name
     * rather than failing.
     */
    private String getAppLabel(String pkgName) {
        String appLabel = "";
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(pkgName, 0);
            appLabel = appInfo.loadLabel(mPackageManager).toString();
        } catch (Exception e) {
        }
        return appLabel;
    }

}
