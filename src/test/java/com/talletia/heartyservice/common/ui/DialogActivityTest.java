/*
 * Checks that AppUtils.showAdjDialog opens its dialog through DialogActivity rather than on the
 * caller. The started intent is taken from the caller's shadow and used to build DialogActivity,
 * which must show the dialog. Dismissing that dialog must finish the activity.
 */
package com.talletia.heartyservice.common.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.heartyservice.common.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class DialogActivityTest {

    @Test
    public void showsTheDialogItsCallerNamesAndClosesWithIt() {
        Bundle data = new Bundle();
        data.putInt("subscription", 0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The call starts an activity and does not show a dialog on the caller, so the dialog only
        // exists once DialogActivity is built from the captured intent.
        AppUtils.showAdjDialog(caller, data);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The main looper is idled so that work posted by the dismiss runs before the test checks
        // isFinishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
