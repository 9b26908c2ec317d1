package com.talletia.heartyservice.intercept.JallaRen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.Tencent.ZTEBlackWhiteListActivityTest.FakeCallLogProvider;
import com.talletia.heartyservice.speedup.SpeedUpServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The engine's black list picker: numbers ticked in the call log are added with the kinds to block. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ContactSelectorActivityTest {

    @Test
    public void addingTickedCalls_asksWhichKindsToBlock() throws Exception {
        Robolectric.setupContentProvider(FakeCallLogProvider.class, "call_log");
        FakeCallLogProvider.call("13500000031", 2000);
        FakeCallLogProvider.call("13500000032", 1000);
        ContactSelectorActivity selector = Robolectric.buildActivity(ContactSelectorActivity.class,
                new Intent().putExtra("manner", 2).putExtra("extra_group", 1)).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.data_list);
        SpeedUpServiceTest.waitUntil(() -> list.getChildCount() >= 2);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        selector.findViewById(R.id.button_add).performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(selector.isFinishing());
    }
}
