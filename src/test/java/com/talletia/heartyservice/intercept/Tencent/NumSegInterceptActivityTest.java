/*
 * Robolectric test that drives the number-segment screen end to end. It opens the activity for
 * call interception on SIM index -1 and adds the segment 1705 through the Add menu's dialog. It
 * then checks that the segment is stored and that InterceptUtils.checkCall blocks a number
 * starting with it once segment mode is switched on.
 */
package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 7: a number segment added on its screen is listed and then blocks calls from it. */
@RunWith(RobolectricTestRunner.class)
public class NumSegInterceptActivityTest {

    @Before
    public void setUp() {
        // Resets the intercept test support before each test, ahead of building any activity.
        InterceptTestSupport.start();
    }

    @Test
    public void addedSegment_isListedAndBlocksCalls() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumSegInterceptActivity.class)
                .putExtra("type", NumSegInterceptActivity.INTERCEPT_CALL_TYPE).putExtra("simdi", -1);
        NumSegInterceptActivity activity = Robolectric.buildActivity(NumSegInterceptActivity.class, intent)
                .setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_key_word)).setText("1705");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the OK click, so the dialog's save is done before
        // the store is read.
        ShadowLooper.idleMainLooper();

        // Reads the segments for SIM -1 with 1 as the second argument; a size of one means the
        // single typed entry was stored once.
        assertEquals(1, InterceptUtils.getInstance().getAllNumSegments(-1, 1).size());
        // Segment mode is enabled for SIM -1 after the list check, so checkCall below is judged
        // under that mode.
        ConfigDao.setCallInterceptModeFlags(-1, InterceptUtils.INTERCEPT_NUMBER_SEGMENT_MODE);
        CallLogx call = new CallLogx();
        // 17051234567 begins with the stored segment 1705, so it is expected to match and be
        // blocked.
        call.phonenum = "17051234567";
        assertTrue(InterceptUtils.checkCall(call));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_NUMBER_SEGMENT, call.interceptType);
    }
}
