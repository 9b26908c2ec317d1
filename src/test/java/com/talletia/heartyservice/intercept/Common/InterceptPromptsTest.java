/*
 * Exercises the interception prompts against an app that InterceptTestSupport.start prepares
 * before each test. Phone-state broadcasts are either handed straight to a new
 * AddBlackListReceiver or sent through the application, and InterceptTestSupport.idleAll runs
 * pending work for the given amount before the checks. The results are read from started
 * activities, activity results, the mark database, the blacklist, a static monitor's private flag,
 * stored settings and the sent broadcasts.
 */
package com.talletia.heartyservice.intercept.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.InterceptTestSupport;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9 and 11: caller id, the short-call prompt after a stranger's call and its mark screen, the refusal tone choice, and the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class InterceptPromptsTest {

    private Application mApp;

    @Before
    public void setUp() {
        // Each test gets a freshly prepared application from the support class.
        mApp = InterceptTestSupport.start();
    }

    /**
     * Every call uses the same incoming number, so a sequence of calls stands for a single call
     * going through its states.
     */
    private void phoneState(String state) {
        // A manifest receiver is a new instance for every broadcast.
        new AddBlackListReceiver().onReceive(mApp, new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13200000001"));
    }

    @Test
    public void shortCallFromStranger_opensAddToBlackListPrompt() {
        // Ringing, then off-hook, then idle stands for a call that was answered and then ended.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // Pending work is drained before the started activities are read, so a prompt posted later
        // in the flow is still caught.
        InterceptTestSupport.idleAll(1100);

        Intent prompt = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(prompt);
        assertEquals(AddToBlackListAlertII.class.getName(), prompt.getComponent().getClassName());
        // The prompt must carry the caller's number under the "phone_num" extra.
        assertEquals("13200000001", prompt.getStringExtra("phone_num"));
    }

    @Test
    public void markScreen_tagChosenByTapMarksAndBlacklistsTheNumber() {
        AddToBlackListAlertII activity = Robolectric.buildActivity(AddToBlackListAlertII.class,
                new Intent(mApp, AddToBlackListAlertII.class).putExtra("phone_num", "13200000002")).setup().get();
        // Idling lets the grid lay out its children before they are counted.
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.main_GridView);
        assertEquals(3, grid.getNumColumns());
        assertTrue(grid.getChildCount() > 2);

        // A blank padding cell (7 tags, then blanks) is ignored; a second tag replaces the first.
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(2);
        // The blacklist box must already be enabled once a tag is chosen.
        CheckBox blackList = activity.findViewById(R.id.checkBox1);
        assertTrue(blackList.isEnabled());
        blackList.performClick();
        activity.findViewById(R.string.ok).performClick();

        // The result intent uses the key "phonenum", which differs from the "phone_num" key the
        // activity was started with.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("13200000002", shadowOf(activity).getResultIntent().getStringExtra("phonenum"));
        MarkDataBaseAdapter marks = new MarkDataBaseAdapter(mApp);
        marks.open();
        // try-with-resources closes the cursor even if an assertion fails.
        try (Cursor mark = marks.fetchData("13200000002")) {
            assertEquals(1, mark.getCount());
            // The third cell is the third of the engine's tag kinds.
            assertEquals(52, mark.getInt(mark.getColumnIndex(MarkDataBaseAdapter.KEY_NUM)));
        }
        marks.close();
        assertTrue(ContactDao.isInBlackList("13200000002", -1));
    }

    @Test
    public void ringingFromNumberTheUserMarked_showsTheCallerIdOverlayUntilHangUp() {
        MarkDataBaseAdapter marks = new MarkDataBaseAdapter(mApp);
        marks.open();
        // A mark row for the number is stored before monitoring starts, so the ringing lookup
        // finds it.
        marks.insertData(-521, "13200000009", 0);
        marks.close();
        CallEventMonitor.setMarkMonitor(true);
        // The static monitor instance is fetched by reflection so its private mIsShow flag can be
        // read.
        Object monitor = ReflectionHelpers.getStaticField(CallEventMonitor.class, "sCallEventMonitor");

        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13200000009"));
        InterceptTestSupport.idleAll(1100);
        // The overlay must be showing while the marked number rings.
        assertTrue((Boolean) ReflectionHelpers.getField(monitor, "mIsShow"));

        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        InterceptTestSupport.idleAll(100);
        // Going idle must hide the overlay.
        assertFalse((Boolean) ReflectionHelpers.getField(monitor, "mIsShow"));
    }

    @Test
    public void ackSoundChoice_dialsItsForwardingCodeAndIsKept() {
        InterceptCallAckSoundActivity activity =
                Robolectric.buildActivity(InterceptCallAckSoundActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_item_listView);
        // Tapping position 1 must both dial a forwarding code and store the choice.
        shadowOf(list).performItemClick(1);

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI must match exactly, with # encoded as %23.
        assertEquals("tel:**67*13810538911%23", call.getData().toString());
        // The stored refusal tone read back with an empty argument must equal the tapped position,
        // 1.
        assertEquals(1, InterceptUtils.getRefusedRingtoneId(""));
    }

    @Test
    public void consentAccepted_setsUserEnterAndStartsInterceptEngine() {
        // The flag is forced to false first, so the later true can only come from accepting the
        // dialog.
        SettingUtils.putBooleanSetting(mApp, "user_enter", false);
        Robolectric.buildActivity(SecurityTestHintDialogActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(SettingUtils.getBooleanSetting(mApp, "user_enter", false));
        boolean sent = false;
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            // Every broadcast sent so far is scanned, so the engine-init intent is found wherever
            // it falls in the list.
            sent |= "com.talletia.heartyservice.intent.action.INIT_INTERCEPT_ENGINE".equals(i.getAction());
        }
        assertTrue(sent);
    }
}
