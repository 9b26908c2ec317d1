package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class HeartServiceActivityTest {

    private Activity launch() {
        Activity entry = Robolectric.buildActivity(HeartServiceActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return entry;
    }

    @Test
    public void firstRunAsksForTheTermsThenOpensTheMainScreen() {
        Activity entry = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertNull(shadowOf(entry).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(entry.getSharedPreferences("HeartyServiceAppData", Context.MODE_PRIVATE)
                .getBoolean("granted_agreement", false));
        assertTrue(SettingUtils.getBooleanSetting(entry, "user_enter", false));
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(HeartyServiceMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunGoesStraightToTheMainScreen() {
        HeartyServiceApp.getDefault().getSharedPreferences("HeartyServiceAppData", Context.MODE_PRIVATE)
                .edit().putBoolean("granted_agreement", true).commit();
        Activity entry = launch();
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(HeartyServiceMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheCoverOpensNothing() {
        HeartyServiceApp.getDefault().getSharedPreferences("HeartyServiceAppData", Context.MODE_PRIVATE)
                .edit().putBoolean("granted_agreement", true).commit();
        ActivityController<HeartServiceActivity> entry = Robolectric.buildActivity(HeartServiceActivity.class).setup();
        entry.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(entry.get()).getNextStartedActivity());
    }
}
