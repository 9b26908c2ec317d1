/*
 * Checks the first-start path through the terms. SettingUtils.getIntentForPrivacy wraps a target
 * intent so that it resolves to HeartServiceActivity. That activity shows a terms dialog, and
 * after its positive button is pressed, it must start the original target action.
 */
package com.talletia.heartyservice.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talletia.heartyservice.main.HeartServiceActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SettingUtilsTest {

    @Test
    public void firstStartRunsTheTargetAfterTheTerms() {
        Intent target = new Intent("com.talletia.heartyservice.intent.action.startActivity.SPEED_UP");
        // The wrapped intent must resolve to HeartServiceActivity, not to the target's own
        // activity.
        Intent wrapped = SettingUtils.getIntentForPrivacy(target);
        assertEquals(HeartServiceActivity.class.getName(), HeartyServiceApp.getDefault()
                .getPackageManager().resolveActivity(wrapped, 0).activityInfo.name);
        Activity entry = Robolectric.buildActivity(HeartServiceActivity.class, wrapped).setup().get();
        // The main looper is run forward by one second so that delayed work can show the terms
        // dialog before the test reads it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the terms are accepted, the looper is idled again so the entry activity starts the
        // target.
        ShadowLooper.idleMainLooper();
        assertEquals(target.getAction(), shadowOf(entry).getNextStartedActivity().getAction());
    }
}
