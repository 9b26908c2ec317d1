/*
 * Checks that the virus engine returned by StandardInterfaceUtils is the porting class with the
 * expected engine name. It also checks that starting the engine set the shared application context
 * and started the engine service. It then hooks a callback onto the incoming-SMS interceptor's
 * data handler, broadcasts one received SMS as a raw PDU, and checks that the record handed over
 * is an SmsLog with the sender's number. Last, it runs that number through the black and white
 * list calls. The assertions show the two lists exclude each other: adding a number to the white
 * list drops it from the black list.
 */
package com.talletia.heartyservice.porting.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.engine.tencent.TencentEngineService;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.porting.All.VirusDBEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pelmelix.bg.creator.ManagerCreatorB;
import pelmelix.bg.module.aresengine.AresEngineManager;
import pelmelix.bg.module.aresengine.DataHandler;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.module.aresengine.TelephonyEntity;

@RunWith(RobolectricTestRunner.class)
public class PortingInterfaceUtilsTest {

    @Test
    public void theStartInitialisesTheEngineWhoseListsReachTheInterceptData() {
        Application app = RuntimeEnvironment.getApplication();
        VirusDBEngine engine = StandardInterfaceUtils.getCurrentVirusDBEngine();
        assertTrue(engine instanceof PortingInterfaceUtils);
        assertEquals("Tencent", engine.getEngineName());
        assertSame(app, PELMELIXContext.getApplicationContext());
        boolean serviceStarted = false;
        // Drains every started service intent, since other services may be started as well. The
        // flag becomes true if any of them targets the engine service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            serviceStarted |= i.getComponent() != null && TencentEngineService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(serviceStarted);

        // the engine's start hands the app's stores to the blocking engine: an SMS reaches it as the app's SmsLog
        final List<TelephonyEntity> incoming = new ArrayList<TelephonyEntity>();
        // The callback is attached before the broadcast, because a record is only collected as it
        // passes through the handler.
        ManagerCreatorB.getManager(AresEngineManager.class).findInterceptor(AresEngineManager.INCOMING_SMS)
                .dataHandler().addCallback(new DataHandler.DataHandlerCallback() {
                    @Override
                    public void onCallback(TelephonyEntity data, int noticeType, int filterType, Object... datas) {
                        incoming.add(data);
                    }
                });
        // The PDU is written in hex. The loop turns each pair of hex digits into one byte, so the
        // array is half as long as the string.
        String hex = "00040B81" + "3108000000F1" + "0000" + "21010100000000" + "05E8329BFD06";
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The pdus and format extras use the platform's names for a received SMS, with the message
        // in the 3GPP format.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        // Robolectric delivers receivers on the main looper, so idling it runs the broadcast
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(incoming.get(0) instanceof SmsLog);
        assertEquals("13800000001", incoming.get(0).phonenum);

        // The test only needs each list call to succeed; the assertions after the white-list add
        // show that the number has left the black list.
        assertTrue(engine.addToBlackList("13800000001", "n", 3));
        assertTrue(engine.isInBlackList("13800000001"));
        assertTrue(engine.addToWhiteList("13800000001", "n"));
        assertTrue(engine.isInWhiteList("13800000001"));
        assertFalse(engine.isInBlackList("13800000001"));
        assertTrue(engine.removeFromWhiteList("13800000001"));
        assertFalse(engine.isInWhiteList("13800000001"));
        // An empty number gives null from the location lookup.
        assertNull(engine.getNumLocation(""));
    }
}
