package com.talletia.heartyservice.screenonmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppUsage;
import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.mifavor.widget.NumberPickerZTE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class AppUsageDetailsActivityTest {

    /** The details of the app's use today, as the usage list opens them. */
    private static AppUsageDetailsActivity details(AppUsage app) {
        Bundle b = new Bundle();
        b.putBoolean("display_today", true);
        b.putParcelable("AppUsage", app);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppUsageDetailsActivity.class).putExtra("bundle", b);
        return Robolectric.buildActivity(AppUsageDetailsActivity.class, open).setup().get();
    }

    @Test
    public void detailsShowTodaysUseAndTheChosenDailyLimitIsStored() {
        AppUsage game = new AppUsage();
        game.pkgName = "com.example.game";
        game.label = "Game";
        game.totalTimeInforgroundToday = 90000;
        AppUsageDetailsActivity details = details(game);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.elapsed_time_format_mm_ss, 1, 30),
                ((TextView) details.findViewById(R.id.time_of_screen_on)).getText().toString());
        // a package the category table doesn't know is in the last category
        String[] categories = details.getResources().getStringArray(R.array.apps_category);
        assertEquals(categories[categories.length - 1], ((TextView) details.findViewById(R.id.app_type)).getText().toString());

        ((CompoundButton) details.findViewById(R.id.time_limit_switch)).setChecked(true);
        details.findViewById(R.id.enable_time_limit).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        LimitUsingTimeActivity picker = Robolectric.buildActivity(LimitUsingTimeActivity.class, pick.intent).setup().get();
        ((NumberPickerZTE) picker.findViewById(R.id.hour_picker)).setValue(1);
        ((NumberPickerZTE) picker.findViewById(R.id.min_picker)).setValue(30);
        picker.findViewById(R.string.confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(5400, (int) AppsLimitSQLiteOpenHelper.getInstance().getLimitedAppInfo(game.pkgName)
                .getAsInteger(AppsLimitSQLiteOpenHelper.LIMIT_TIME));
    }

    @Test
    public void aLimitSwitchedOnAndOffInOneVisitIsNotKept() {
        AppUsage game = new AppUsage();
        game.pkgName = "com.example.reader";
        game.label = "Reader";
        AppUsageDetailsActivity details = details(game);
        CompoundButton limit = details.findViewById(R.id.time_limit_switch);
        limit.setChecked(true);
        limit.setChecked(false);
        assertNull(AppsLimitSQLiteOpenHelper.getInstance().getLimitedAppInfo(game.pkgName));
    }
}
