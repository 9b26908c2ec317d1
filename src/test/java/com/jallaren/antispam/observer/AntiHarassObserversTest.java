package com.jallaren.antispam.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.controller.CallInterceptor;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AntiHarassObserversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void callFromBlackListedNumberIsEndedAndLogged() {
        AntiHarassHandler handler = AntiHarassHandler.getInstance(app);
        handler.insertBlackWhiteList("13900000001", "", 1, AntiHarassHandler.RULE_CALL);
        AntiHarassPhoneStateObserver observer = new AntiHarassPhoneStateObserver(app, null);

        assertFalse(observer.onEvent(TelephonyManager.CALL_STATE_RINGING, "13900000009", 0));
        assertTrue(observer.onEvent(TelephonyManager.CALL_STATE_RINGING, "13900000001", 0));
        // The ended call's row in the system call log moves it into the engine's call log.
        assertTrue(observer.onMessage("13900000001", CallLog.Calls.INCOMING_TYPE, 0));
        assertEquals("13900000001", handler.getCalllogByAddress("13900000001").getAddress());
    }

    @Test
    public void smsFromBlackListedNumberIsFilteredIntoTheStore() {
        AntiHarassHandler handler = AntiHarassHandler.getInstance(app);
        handler.insertBlackWhiteList("13900000002", "", 1, AntiHarassHandler.RULE_SMS);
        SmsObserver observer = new SmsObserver(app, null);

        assertTrue(observer.OnReceivedSms("13900000002", "buy now", System.currentTimeMillis(), 0));
        assertEquals("buy now", handler.getAllSmsByAddress("13900000002").get(0).getBody());
        // A stranger's message goes to the content filter, which finds no spam.
        assertFalse(observer.OnReceivedSms("13900000003", "hello", System.currentTimeMillis(), 0));
        assertTrue(handler.getAllSmsByAddress("13900000003").isEmpty());
    }

    @Test
    public void twoBlockedCallsInARowGiveTheRingerBackAsTheUserSetIt() throws Exception {
        String interceptor = "com.jallaren.antispam.controller.CallInterceptor";
        AppsTestSupport.joinAppThreads(AppsTestSupport.liveThreads(), interceptor);
        AntiHarassHandler handler = AntiHarassHandler.getInstance(app);
        handler.insertBlackWhiteList("13900000004", "", 1, AntiHarassHandler.RULE_CALL);
        AntiHarassPhoneStateObserver observer = new AntiHarassPhoneStateObserver(app, null);
        AudioManager ringer = ReflectionHelpers.getField(CallInterceptor.getInstance(app), "audioManager");
        ringer.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // The number calls again while the ringer is still muted for its first, ended call.
        Set<Thread> before = AppsTestSupport.liveThreads();
        assertTrue(observer.onEvent(TelephonyManager.CALL_STATE_RINGING, "13900000004", 0));
        assertTrue(observer.onEvent(TelephonyManager.CALL_STATE_RINGING, "13900000004", 0));
        AppsTestSupport.joinAppThreads(before, interceptor);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer.getRingerMode());
    }
}
