package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.Common.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: the log screen lists blocked calls and a blocked message, marks it read and restores it to the inbox. */
@RunWith(RobolectricTestRunner.class)
public class ZTEInterceptActivityTest {

    @Before
    public void setUp() {
        InterceptTestSupport.start();
    }

    @Test
    public void blockedMessage_isListedMarkedReadAndRestored() throws InterruptedException {
        SmsLog sms = new SmsLog();
        sms.phonenum = "10690000009";
        sms.body = "cheap loans";
        sms.type = 1;
        sms.date = System.currentTimeMillis();
        SMSDao.getInstance().insert(sms);
        assertEquals(1, SMSDao.getInstance().getUnReadCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZTEInterceptActivity.class)
                .putExtra("target", "intercepted_msg");
        ZTEInterceptActivity activity = Robolectric.buildActivity(ZTEInterceptActivity.class, intent).setup().get();
        assertEquals(0, SMSDao.getInstance().getUnReadCount());

        // The log is read on a worker thread.
        ListView list = null;
        for (int i = 0; i < 100; i++) {
            InterceptTestSupport.idleAll(10);
            list = findList(activity, ZTESMSInterceptFragment.class);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options).clickOnItem(0);
        InterceptTestSupport.idleAll(100);

        assertEquals(1, InterceptTestSupport.FakeSmsProvider.count());
        assertTrue(SMSDao.getInstance().getAll().isEmpty());
    }

    private static void blockedCall(String number, int interceptType, long date) {
        CallLogx call = new CallLogx();
        call.phonenum = number;
        call.interceptType = interceptType;
        call.date = date;
        CallLogDao.getInstance().insert(call);
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A single-SIM phone whose call monitor has not run yet: the log is read as it was created. */
    @Test
    public void blockedCalls_areListedBeforeAnyCallMonitorRan() throws InterruptedException {
        // The service's start has run the call monitor here; this phone's log is as DBHelper creates it.
        RuntimeEnvironment.getApplication().deleteDatabase("qqpimsecure.zte.db");
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        InterceptTestSupport.start();
        ContactDao.getInstance().addToBlackList("13300000011", "", 3);
        long now = System.currentTimeMillis();
        blockedCall("13300000011", -1, now);
        blockedCall("13300000012", InterceptUtils.INTERCEPT_TYPE_STRANGER, now - 1000);
        // An anonymous caller has no number to show.
        blockedCall("", InterceptUtils.INTERCEPT_TYPE_ANONYMOUS, now - 2000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZTEInterceptActivity.class)
                .putExtra("target", "intercepted_phone");
        ZTEInterceptActivity activity = Robolectric.buildActivity(ZTEInterceptActivity.class, intent).setup().get();
        ListView list = null;
        for (int i = 0; i < 100; i++) {
            InterceptTestSupport.idleAll(10);
            list = findList(activity, ZTECallsInterceptFragment.class);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowText(list, 0, R.id.title_text).contains("13300000011"));
        // A logged number that is in the black list is shown as blocked by it.
        assertEquals(activity.getString(R.string.HEI_MING_DAN), rowText(list, 0, R.id.intercepe_type_text));
        assertTrue(rowText(list, 1, R.id.title_text).contains("13300000012"));
        assertEquals(activity.getString(R.string.stranger), rowText(list, 1, R.id.intercepe_type_text));
        assertEquals(activity.getString(R.string.unknown_phone), rowText(list, 2, R.id.title_text));
    }

    /** The calls log shows its empty view while it has no rows, and only then. */
    @Test
    public void callsLog_showsItsEmptyTextOnlyWithoutRows() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZTEInterceptActivity.class)
                .putExtra("target", "intercepted_phone");
        ZTEInterceptActivity activity = Robolectric.buildActivity(ZTEInterceptActivity.class, intent).setup().get();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.isShown()); i++) {
            InterceptTestSupport.idleAll(10);
            list = findList(activity, ZTECallsInterceptFragment.class);
            Thread.sleep(20);
        }
        View page = (View) list.getParent();
        TextView empty = page.findViewById(R.id.emptyTxt);
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.no_intercept_call_record), empty.getText().toString());

        long now = System.currentTimeMillis();
        blockedCall("13300000021", InterceptUtils.INTERCEPT_TYPE_STRANGER, now);
        blockedCall("13300000022", InterceptUtils.INTERCEPT_TYPE_STRANGER, now - 1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        activity.sendBroadcast(new Intent(ZTECallsInterceptFragment.CALLLOGCHANGEACTION));
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            InterceptTestSupport.idleAll(10);
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.isShown());
        assertFalse(empty.isShown());
    }

    private static ListView findList(ZTEInterceptActivity activity, Class<?> fragment) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }
}
