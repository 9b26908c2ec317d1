package com.talletia.heartyservice.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.Tencent.InterceptTestSupport.FakeContactsProvider;
import com.talletia.heartyservice.intercept.Tencent.InterceptTestSupport.FakeSmsProvider;
import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.privacy.SmsRecordListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ChargeQureyActivityTest {

    @Test
    public void feeQueryFromProtectionSendsTheBalanceCommandToTheCarrier() {
        Application app = RuntimeEnvironment.getApplication();
        readySimWithBalanceCommand(app);
        // the sandbox's SIM has no subscription: SDK26SimDefault maps it to its -1000 id
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(-1000);

        ChargeProtection protection = Robolectric.buildActivity(ChargeProtection.class).setup().get();
        ListView rows = (ListView) protection.findViewById(R.id.softListView);
        rows.performItemClick(null, 2, 2);
        Intent query = shadowOf(protection).getNextStartedActivity();
        assertEquals(ChargeQureyActivity.class.getName(), query.getComponent().getClassName());

        ChargeQureyActivity activity = Robolectric.buildActivity(ChargeQureyActivity.class, query).setup().get();
        activity.findViewById(R.id.query_btn).performClick();

        ShadowSmsManager.TextSmsParams sent = shadowOf(sms).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("CXYE", sent.getText());
    }

    @Test
    public void inboxScanListsTheChargingSmsThenOpensTheFeeQuery() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_CONTACTS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(0, TelephonyManager.SIM_STATE_READY);
        Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
        FakeSmsProvider.receive("10658000", "You are subscribed to a 10 yuan service");
        FakeSmsProvider.receive("13800138000", "See you at six");
        FakeSmsProvider.db.execSQL("UPDATE sms SET type=2 WHERE _id=2");
        FakeSmsProvider.receive("13900139000", "Lunch?");
        ChargeProtection protection = Robolectric.buildActivity(ChargeProtection.class).setup().get();
        ((ListView) protection.findViewById(R.id.softListView)).performItemClick(null, 3, 3);
        Intent scan = shadowOf(protection).getNextStartedActivity();
        ChargeInterScanningActivity activity = Robolectric.buildActivity(ChargeInterScanningActivity.class, scan)
                .setup().get();
        // The scan runs on a background thread; its end is posted to the main looper
        for (int i = 0; i < 1000 && !(Boolean) ReflectionHelpers.getField(activity, "scanCompleted"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        ListView results = (ListView) activity.findViewById(R.id.result_listView);
        assertEquals(1, results.getAdapter().getCount());
        SmsRecordListItem found = (SmsRecordListItem) results.getAdapter().getItem(0);
        assertEquals("10658000", found.getNumber());
        assertEquals(app.getString(R.string.charge_scan_format_suspect, 1),
                ((android.widget.TextView) activity.findViewById(R.id.exam_item_txt)).getText().toString());

        activity.findViewById(R.id.stop_query_btn).performClick();
        Intent query = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeQureyActivity.class.getName(), query.getComponent().getClassName());
        assertEquals(2, query.getIntExtra("query_type", -1));
    }

    /** A ready SIM whose carrier and balance command are set. */
    private static void readySimWithBalanceCommand(Application app) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(0, TelephonyManager.SIM_STATE_READY);
        NetTrafficSettingDatas sim = NetTrafficSettingDatas.getInstance(app);
        sim.setCorrectionConfigProvice(-1, "10");
        sim.setCorrectionConfigCity(-1, "10");
        sim.setCorrectionConfigCarrier(-1, "CMCC");
        sim.setCorrectionConfigBrand(-1, "30001");
        sim.setCorrectionConfigSMSCharge(-1, "CXYE");
    }

    /** The fee query screen, opened from charge protection, for a ready SIM whose carrier and balance command are set. */
    private static ChargeQureyActivity openFeeQuery(Application app) {
        readySimWithBalanceCommand(app);
        ChargeProtection protection = Robolectric.buildActivity(ChargeProtection.class).setup().get();
        ((ListView) protection.findViewById(R.id.softListView)).performItemClick(null, 2, 2);
        return Robolectric.buildActivity(ChargeQureyActivity.class, shadowOf(protection).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void theEditedCommandIsTheOneSent() {
        Application app = RuntimeEnvironment.getApplication();
        ChargeQureyActivity activity = openFeeQuery(app);
        activity.findViewById(R.id.charge_cmd_frame).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit)).setText("YECX");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.query_btn).performClick();
        assertEquals("YECX", shadowOf(SmsManager.getSmsManagerForSubscriptionId(-1000))
                .getLastSentTextMessageParams().getText());
    }

    @Test
    public void onlyTheCarriersReplyIsShownAsTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        ChargeQureyActivity activity = openFeeQuery(app);
        activity.findViewById(R.id.query_btn).performClick();

        app.sendBroadcast(ChargingSmsTest.smsReceived("13800138000", "See you at six"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.charge_cmd_detail_frame).getVisibility());
        app.sendBroadcast(ChargingSmsTest.smsReceived("10086", "Balance 12.50 yuan"));
        ShadowLooper.idleMainLooper();
        assertEquals("10086:Balance 12.50 yuan",
                ((TextView) activity.findViewById(R.id.charge_cmd_detail)).getText().toString());
    }

    @Test
    public void monitorSwitchTurnsOffByAClickAsByATouch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
        ChargeProtection protection = Robolectric.buildActivity(ChargeProtection.class).setup().get();
        ((ListView) protection.findViewById(R.id.softListView)).performItemClick(null, 3, 3);
        ChargeInterScanningActivity activity = Robolectric.buildActivity(ChargeInterScanningActivity.class,
                shadowOf(protection).getNextStartedActivity()).setup().get();
        android.widget.CompoundButton monitor = activity.findViewById(R.id.monitor_switch);
        assertTrue(monitor.isChecked());

        monitor.performClick();
        assertFalse(monitor.isChecked());
        assertFalse(com.talletia.heartyservice.main.HeartyServiceApp.getChargeMonitorEnable());
    }
}
