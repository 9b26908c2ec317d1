/*
 * Feeds PushCmdReceiver encrypted command messages and records what reaches a registered listener.
 * push builds the receiver's intent with the JSON encrypted by DesUtils as its extra, calls
 * onReceive directly, then waits on SMALL_POOL_EXECUTOR before the caller asserts. The listener
 * accepts only T_N_TEST and records its name and content, so any other command in a message never
 * shows up. One test checks that a repeated message id is dropped; the other checks that a version
 * filter lets a command through only for matching version keys.
 */
package com.talletia.heartyservice.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.FunctionUtils;
import com.talletia.heartyservice.push.model.CmdListenerType;
import com.talletia.heartyservice.push.model.PushCmdListener;
import com.talletia.heartyservice.push.util.PushCmdUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushCmdReceiverTest {

    /**
     * Each test gets a fresh instance, so each test starts with an empty list.
     */
    private final List<String> received = new ArrayList<String>();

    private final PushCmdListener listener = new PushCmdListener() {
        @Override
        public CmdListenerType getType() {
            return CmdListenerType.NORM;
        }

        @Override
        public boolean onPushCommand(String cmdId, String appIds, String cmdName, String cmdParam) {
            received.add(cmdName + ":" + cmdParam);
            return true;
        }

        @Override
        public boolean isCmdNameMatch(String cmdName, String filter) {
            // Matches on the command name alone and ignores the filter.
            return "T_N_TEST".equals(cmdName);
        }
    };

    private void push(String msgId, String json) throws InterruptedException {
        new PushCmdReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.talletia.heartyservice.push.action").putExtra("msgSN", "sn1")
                        .putExtra("msgID", msgId).putExtra("extra", DesUtils.encrypt(json)));
        // A no-op task is queued after onReceive returns, and the wait relies on the receiver's
        // work having been queued ahead of it on the same executor. The wait ends after 5 s even
        // if the latch never opens.
        final CountDownLatch done = new CountDownLatch(1);
        FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void decryptedCommandReachesItsListenerOncePerMessageId() throws Exception {
        PushCmdUtil.getInstance().registerPushListener(listener);
        try {
            // One message with two norms; only the first reaches the listener.
            String json = "{\"norms\":[{\"name\":\"T_N_TEST\",\"content\":\"on\",\"filter\":\"\"},"
                    + "{\"name\":\"T_N_OTHER\",\"content\":\"x\",\"filter\":\"\"}]}";
            push("m1", json);
            // The same msgID a second time is dropped, so the count stays at 1; the new id m2 is
            // delivered.
            push("m1", json);
            assertEquals(1, received.size());
            assertEquals("T_N_TEST:on", received.get(0));

            push("m2", json);
            assertEquals(2, received.size());
        } finally {
            // The listener sits on a shared singleton, so it is removed even when an assert fails.
            PushCmdUtil.getInstance().unregisterPushListener(listener);
        }
    }

    /** A T_N_TEST command behind a T_F_V_C filter of the given version keys (the app is version 1). */
    private static String filtered(String versionKeys) throws Exception {
        // The filter's content is JSON text held as a string; for example,
        // filtered("\"versionCode\":\"2\"") gives the content {"versionCode":"2"}.
        JSONObject filter = new JSONObject().put("name", "T_F_V_C").put("content", "{" + versionKeys + "}").put("filter", "");
        JSONObject norm = new JSONObject().put("name", "T_N_TEST").put("content", "on").put("filter", "");
        return new JSONObject().put("filters", new JSONArray().put(filter)).put("norms", new JSONArray().put(norm)).toString();
    }

    @Test
    public void versionFilterLetsThroughOnlyTheCommandsOfThisVersion() throws Exception {
        PushCmdUtil.getInstance().registerPushListener(listener);
        try {
            // Version 1 lies within 1..3, so this command passes. Each push uses a new message id,
            // so none is dropped as a repeat.
            push("v1", filtered("\"versionCodeMin\":\"1\",\"versionCodeMax\":\"3\""));
            assertEquals(1, received.size());
            push("v2", filtered("\"versionCode\":\"2\""));
            // An exact version of 2 and a minimum of 2 both exclude version 1.
            push("v3", filtered("\"versionCodeMin\":\"2\""));
            push("v4", filtered("\"versionCodeMax\":\"one\"")); // not a number: not met
            assertEquals(1, received.size());
            // An exact version of 1 matches, giving the second delivery.
            push("v5", filtered("\"versionCode\":\"1\""));
            assertEquals(2, received.size());
        } finally {
            PushCmdUtil.getInstance().unregisterPushListener(listener);
        }
    }
}
