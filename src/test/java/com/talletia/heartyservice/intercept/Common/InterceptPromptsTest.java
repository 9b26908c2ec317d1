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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9 and 11: caller id, the short-call prompt after a stranger's call and its mark screen, the refusal tone choice, and the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class InterceptPromptsTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = InterceptTestSupport.start();
    }

    private void phoneState(String state) {
        // A manifest receiver is a new instance for every broadcast.
        new AddBlackListReceiver().onReceive(mApp, new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13200000001"));
    }

    @Test
    public void shortCallFromStranger_opensAddToBlackListPrompt() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        InterceptTestSupport.idleAll(1100);

        Intent prompt = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(prompt);
        assertEquals(AddToBlackListAlertII.class.getName(), prompt.getComponent().getClassName());
        assertEquals("13200000001", prompt.getStringExtra("phone_num"));
    }

    @Test
    public void markScreen_tagChosenByTapMarksAndBlacklistsTheNumber() {
        AddToBlackListAlertII activity = Robolectric.buildActivity(AddToBlackListAlertII.class,
                new Intent(mApp, AddToBlackListAlertII.class).putExtra("phone_num", "13200000002")).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.main_GridView);
        assertEquals(3, grid.getNumColumns());
        assertTrue(grid.getChildCount() > 2);

        // A blank padding cell (7 tags, then blanks) is ignored; a second tag replaces the first.
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(2);
        CheckBox blackList = activity.findViewById(R.id.checkBox1);
        assertTrue(blackList.isEnabled());
        blackList.performClick();
        activity.findViewById(R.string.ok).performClick();

        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("13200000002", shadowOf(activity).getResultIntent().getStringExtra("phonenum"));
        MarkDataBaseAdapter marks = new MarkDataBaseAdapter(mApp);
        marks.open();
        try (Cursor mark = marks.fetchData("13200000002")) {
            assertEquals(1, mark.getCount());
            // The third cell is the third of the engine's tag kinds.
            assertEquals(52, mark.getInt(mark.getColumnIndex(MarkDataBaseAdapter.KEY_NUM)));
        }
        marks.close();
        assertTrue(ContactDao.isInBlackList("13200000002", -1));
    }

    private AddToBlackListAlertII openMarkScreen(String number) {
        AddToBlackListAlertII activity = Robolectric.buildActivity(AddToBlackListAlertII.class,
                new Intent(mApp, AddToBlackListAlertII.class).putExtra("phone_num", number)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A small phone: every tag of the grid is on screen, and one of its last row is stored with the number. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void markScreen_smallScreenShowsEveryTagAndStoresOneOfTheLastRow() {
        AddToBlackListAlertII activity = openMarkScreen("13200000003");
        GridView grid = activity.findViewById(R.id.main_GridView);
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
        android.view.View content = activity.findViewById(android.R.id.content);
        int[] gridAt = new int[2];
        int[] contentAt = new int[2];
        grid.getLocationInWindow(gridAt);
        content.getLocationInWindow(contentAt);
        assertTrue(gridAt[1] + grid.getHeight() <= contentAt[1] + content.getHeight());

        java.util.List<Integer> tags = new java.util.ArrayList<>(pelmelix.common.creator.ManagerCreatorC
                .getManager(pelmelix.common.module.numbermarker.NumMarkerManager.class).getTagNameMap().keySet());
        int last = tags.size() - 1;
        assertTrue(last / grid.getNumColumns() > 1);
        shadowOf(grid).performItemClick(last);
        activity.findViewById(R.string.ok).performClick();
        MarkDataBaseAdapter marks = new MarkDataBaseAdapter(mApp);
        marks.open();
        try (Cursor mark = marks.fetchData("13200000003")) {
            assertEquals(1, mark.getCount());
            assertEquals((int) tags.get(last), mark.getInt(mark.getColumnIndex(MarkDataBaseAdapter.KEY_NUM)));
        }
        marks.close();
    }

    /** The mark screen's bottom bar shows its two items side by side, and nothing else. */
    @Test
    public void markScreen_bottomBarShowsJustItsItems() {
        AddToBlackListAlertII activity = openMarkScreen("13200000004");
        java.util.List<String> shown = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(activity.findViewById(R.id.bottom_bar_panel));
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view.isShown() && view instanceof android.widget.TextView) {
                assertTrue(view.getWidth() > 0);
                shown.add(((android.widget.TextView) view).getText().toString());
            } else if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        assertEquals(java.util.Arrays.asList(activity.getString(R.string.cancel), activity.getString(R.string.ok)), shown);
    }

    /** Editing a blacklisted number's rule (the list row's rule bits: call 2, SMS 1) stores the rules chosen. */
    @Test
    public void blackListModify_storesTheRulesGiven() {
        ContactDao.getInstance().addToBlackList("13200000012", "Ann", 3);
        ContactDao.getInstance().addToBlackList("13200000013", "Bob", 3);
        assertEquals(NumberInterceptSet.class.getName(), mApp.getPackageManager()
                .resolveActivity(new Intent(NumberInterceptSet.ACTION_BLACK_LIST_MODIFY), 0).activityInfo.name);
        Robolectric.buildActivity(NumberInterceptSet.class, new Intent(NumberInterceptSet.ACTION_BLACK_LIST_MODIFY)
                .setClass(mApp, NumberInterceptSet.class).putExtra("number", "13200000012")
                .putExtra("name", "Ann").putExtra("rule", 2)).setup();
        Robolectric.buildActivity(NumberInterceptSet.class, new Intent(NumberInterceptSet.ACTION_BLACK_LIST_MODIFY)
                .setClass(mApp, NumberInterceptSet.class).putExtra("number", "13200000013")
                .putExtra("name", "Bob").putExtra("rule", 1)).setup();
        ShadowLooper.idleMainLooper();

        int checked = 0;
        for (com.talletia.heartyservice.intercept.Tencent.Contact c
                : ContactDao.getInstance().getAll(ContactDao.TYPE_BLACK, -1)) {
            if ("13200000012".equals(c.phonenum)) {
                assertTrue(c.enableForCalling);
                assertFalse(c.enableForSMS);
                checked++;
            } else if ("13200000013".equals(c.phonenum)) {
                assertFalse(c.enableForCalling);
                assertTrue(c.enableForSMS);
                checked++;
            }
        }
        assertEquals(2, checked);
    }

    @Test
    public void ringingFromNumberTheUserMarked_showsTheCallerIdOverlayUntilHangUp() {
        MarkDataBaseAdapter marks = new MarkDataBaseAdapter(mApp);
        marks.open();
        marks.insertData(-521, "13200000009", 0);
        marks.close();
        CallEventMonitor.setMarkMonitor(true);
        Object monitor = ReflectionHelpers.getStaticField(CallEventMonitor.class, "sCallEventMonitor");

        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13200000009"));
        InterceptTestSupport.idleAll(1100);
        assertTrue((Boolean) ReflectionHelpers.getField(monitor, "mIsShow"));

        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        InterceptTestSupport.idleAll(100);
        assertFalse((Boolean) ReflectionHelpers.getField(monitor, "mIsShow"));
    }

    @Test
    public void ackSoundChoice_dialsItsForwardingCodeAndIsKept() {
        InterceptCallAckSoundActivity activity =
                Robolectric.buildActivity(InterceptCallAckSoundActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_item_listView);
        shadowOf(list).performItemClick(1);

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:**67*13810538911%23", call.getData().toString());
        assertEquals(1, InterceptUtils.getRefusedRingtoneId(""));
    }

    @Test
    public void consentAccepted_setsUserEnterAndStartsInterceptEngine() {
        SettingUtils.putBooleanSetting(mApp, "user_enter", false);
        Robolectric.buildActivity(SecurityTestHintDialogActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(SettingUtils.getBooleanSetting(mApp, "user_enter", false));
        boolean sent = false;
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            sent |= "com.talletia.heartyservice.intent.action.INIT_INTERCEPT_ENGINE".equals(i.getAction());
        }
        assertTrue(sent);
    }
}
