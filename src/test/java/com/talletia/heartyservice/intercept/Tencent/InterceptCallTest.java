package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Common.NumSectionInfo;
import com.talletia.heartyservice.porting.Tencent.PortingInterfaceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Jobs 1, 7, 8 and 10: incoming calls are checked against the lists and rules, and blocked ones ended by one monitor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterceptCallTest.EndingTelecomManager.class)
public class InterceptCallTest {

    /** The platform ends the call when asked. */
    @Implements(TelecomManager.class)
    public static class EndingTelecomManager extends ShadowTelecomManager {
        static int sEnded;

        @Implementation
        @Override
        public boolean endCall() {
            sEnded++;
            return true;
        }
    }

    private Application mApp;

    @Before
    public void setUp() {
        mApp = InterceptTestSupport.start();
        EndingTelecomManager.sEnded = 0;
    }

    private static CallLogx ringing(String number) {
        CallLogx call = new CallLogx();
        call.phonenum = number;
        call.type = 1;
        return call;
    }

    private int eventsMonitorReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(mApp).getRegisteredReceivers()) {
            count += wrapper.broadcastReceiver.getClass().getName().startsWith(EventsMonitor.class.getName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void ringingFromBlackListedNumber_isEndedLoggedAndNotified() {
        ContactDao.getInstance().addToBlackList("13800000001", "", 3);
        int monitors = eventsMonitorReceivers();
        // The service process's start: the engine's init, then the intercept init.
        StandardInterfaceUtils.getCurrentVirusDBEngine().engineAppInit(mApp);
        InterceptUtils.getInstance().init();
        assertEquals(monitors + 1, eventsMonitorReceivers());

        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000001"));
        InterceptTestSupport.idleAll(300);

        assertEquals(1, EndingTelecomManager.sEnded);
        List<CallLogx> logged = CallLogDao.getInstance().getAll();
        assertEquals(1, logged.size());
        assertEquals("13800000001", logged.get(0).phonenum);
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void ringingSentFirstWithoutTheNumber_stillEndsTheBlackListedCall() {
        ContactDao.getInstance().addToBlackList("13800000001", "", 3);
        StandardInterfaceUtils.getCurrentVirusDBEngine().engineAppInit(mApp);
        InterceptUtils.getInstance().init();

        // The ringing state comes twice: first without the number, then with it.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        mApp.sendBroadcast(new Intent(ringing));
        mApp.sendBroadcast(new Intent(ringing).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000001"));
        InterceptTestSupport.idleAll(300);

        assertEquals(1, EndingTelecomManager.sEnded);
        assertEquals("13800000001", CallLogDao.getInstance().getAll().get(0).phonenum);
    }

    @Test
    public void checkCall_appliesListsModesAndSegmentsInOrder() {
        ConfigDao.setCallInterceptModeFlags(-1, InterceptUtils.INTERCEPT_BLACK_LIST_MODE
                | InterceptUtils.INTERCEPT_STRANGER_MODE | InterceptUtils.INTERCEPT_ANONYMOUS_MODE);
        InterceptTestSupport.CONTACTS.put("13900000002", "Ann");
        ContactDao.getInstance().addToWhiteList("13900000003", "");

        CallLogx stranger = ringing("13900000004");
        assertTrue(InterceptUtils.checkCall(stranger));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_STRANGER, stranger.interceptType);
        assertFalse(InterceptUtils.checkCall(ringing("13900000002")));
        assertFalse(InterceptUtils.checkCall(ringing("13900000003")));
        assertTrue(InterceptUtils.checkCall(ringing("")));

        // A number segment blocks a stranger only while its mode is on; contacts are spared.
        ConfigDao.setCallInterceptModeFlags(-1, InterceptUtils.INTERCEPT_NUMBER_SEGMENT_MODE);
        NumSectionInfo segment = new NumSectionInfo();
        segment.setNumSegmeng("170");
        segment.setSubId("-1");
        segment.setType(1);
        assertTrue(InterceptUtils.getInstance().addNumSegment(segment) > 0);
        CallLogx fromSegment = ringing("+8617012345678");
        assertTrue(InterceptUtils.checkCall(fromSegment));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_NUMBER_SEGMENT, fromSegment.interceptType);
        assertFalse(InterceptUtils.checkCall(ringing("13900000004")));

        // Switched off, nothing is blocked.
        ConfigDao.setInterceptOpen(false, -1);
        assertFalse(InterceptUtils.checkCall(ringing("+8617012345678")));
    }

    @Test
    public void firewallBroadcast_switchesStrangerBlockingOnAndOff() {
        Intent on = new Intent(CallFirewallReceiver.call_firewall_on);
        new CallFirewallReceiver().onReceive(mApp, on);
        assertEquals(2, ConfigDao.getInstance().getFilterMod());
        assertTrue(InterceptUtils.checkCall(ringing("13700000005")));

        new CallFirewallReceiver().onReceive(mApp, new Intent(CallFirewallReceiver.call_firewall_off));
        assertFalse(InterceptUtils.checkCall(ringing("13700000005")));
    }

    @Test
    public void nightDoNotDisturb_blocksInsideTheWindowByRule() {
        ConfigDao.setCallInterceptModeFlags(-1, 0);
        InterceptTestSupport.CONTACTS.put("13600000006", "Bob");
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // The switch as the intercept settings screen writes it, for all cards.
        mApp.getSharedPreferences("powermanager", Context.MODE_PRIVATE).edit()
                .putBoolean("do_not_disturb_switch", true).commit();
        PowerManagerSharePreferences.setDoNotDisturbFromHour(hour, -1);
        PowerManagerSharePreferences.setDoNotDisturbFromMinute(0, -1);
        PowerManagerSharePreferences.setDoNotDisturbToHour((hour + 1) % 24, -1);
        PowerManagerSharePreferences.setDoNotDisturbToMinute(0, -1);

        PowerManagerSharePreferences.setDoNotDisturbSetting(0, -1);
        CallLogx contactCall = ringing("13600000006");
        assertTrue(InterceptUtils.checkCall(contactCall));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_NOT_DISTURB, contactCall.interceptType);

        PowerManagerSharePreferences.setDoNotDisturbSetting(1, -1);
        assertFalse(InterceptUtils.checkCall(ringing("13600000006")));
        assertTrue(InterceptUtils.checkCall(ringing("13600000007")));

        // Outside the window the rule does not apply.
        PowerManagerSharePreferences.setDoNotDisturbFromHour((hour + 2) % 24, -1);
        PowerManagerSharePreferences.setDoNotDisturbToHour((hour + 3) % 24, -1);
        assertFalse(InterceptUtils.checkCall(ringing("13600000007")));
    }

    /** The phone list as the platform gives it: number and name, in the columns asked for. */
    public static class PhonesProvider extends InterceptTestSupport.FakeContactsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<String, String> e : InterceptTestSupport.CONTACTS.entrySet()) {
                cursor.addRow(new Object[] {e.getKey(), e.getValue()});
            }
            return cursor;
        }
    }

    @Test
    public void callerName_isTheContactOfThatNumberOnly() {
        Robolectric.setupContentProvider(PhonesProvider.class, "com.android.contacts");
        // The last eight digits of these two numbers have the same String hash code.
        InterceptTestSupport.CONTACTS.put("13814933209", "Ann");
        assertEquals("Ann", PortingInterfaceUtils.getNameByNum("13814933209"));
        assertNull(PortingInterfaceUtils.getNameByNum("13885212913"));
    }
}
