package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the log screen lists a blocked message, marks it read and restores it to the inbox. */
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
            list = findSmsList(activity);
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

    private static ListView findSmsList(ZTEInterceptActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZTESMSInterceptFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }
}
