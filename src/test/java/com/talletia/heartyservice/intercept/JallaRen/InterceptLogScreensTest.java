package com.talletia.heartyservice.intercept.JallaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.antispam.model.Sms;
import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The engine's older log screens (registered, started by nothing): each lists what the engine blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class InterceptLogScreensTest {

    /** The texts of one view of each row, once the screen's loader has filled its list. */
    private static Set<String> rowTexts(Activity screen, int viewId, int rows) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        for (int i = 0; i < 200 && list.getAdapter().getCount() < rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void blockedCallsAndMessagesAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AntiHarassHandler handler = AntiHarassHandler.getInstance(app);
        String[][] calls = { { "Alice", "10001" }, { "", "10002" } };
        for (String[] call : calls) {
            Calllog log = new Calllog();
            log.setName(call[0]);
            log.setAddress(call[1]);
            log.setDate(System.currentTimeMillis());
            handler.insertOneCallLogRecord(log);
        }
        String[] bodies = { "You won a prize", "Cheap loans today" };
        for (int i = 0; i < bodies.length; i++) {
            Sms sms = new Sms();
            sms.setAddress("1065" + i);
            sms.setBody(bodies[i]);
            sms.setDate(System.currentTimeMillis());
            handler.insertOneSmsRecord(sms);
        }

        Activity callsScreen = Robolectric.buildActivity(ZTECallsInterceptActivity.class).setup().get();
        // A call with no name shows the placeholder name.
        assertEquals(new HashSet<>(Arrays.asList("Alice", app.getString(R.string.WEI_MING_MING))),
                rowTexts(callsScreen, R.id.title_text, 2));
        Activity smsScreen = Robolectric.buildActivity(ZTESMSInterceptActivity.class).setup().get();
        assertEquals(new HashSet<>(Arrays.asList(bodies)), rowTexts(smsScreen, R.id.summary_text, 2));
    }

    @Test
    public void deletingEveryBlockedMessage_saysThereAreNone() throws Exception {
        Sms sms = new Sms();
        sms.setAddress("10650");
        sms.setBody("Cheap loans today");
        sms.setDate(System.currentTimeMillis());
        AntiHarassHandler.getInstance(RuntimeEnvironment.getApplication()).insertOneSmsRecord(sms);
        Activity smsScreen = Robolectric.buildActivity(ZTESMSInterceptActivity.class).setup().get();
        rowTexts(smsScreen, R.id.summary_text, 1);

        smsScreen.findViewById(R.id.select_all_btn).performClick();
        smsScreen.findViewById(R.id.delete_btn).performClick();
        ListView list = (ListView) smsScreen.findViewById(R.id.listView);
        for (int i = 0; i < 200 && (list.getAdapter().getCount() > 0 || list.isShown()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(smsScreen.findViewById(R.id.emptyTxt).isShown());
    }
}
