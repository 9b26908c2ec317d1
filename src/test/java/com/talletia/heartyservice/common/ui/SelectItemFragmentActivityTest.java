package com.talletia.heartyservice.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.DisguisePasswordProtectorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SelectItemFragmentActivityTest {

    @Test
    public void selectionScreenHostsTheNamedFragment() {
        Intent intent = new Intent(SelectItemFragmentActivity.ACTION).putExtra(
                SelectItemFragmentActivity.FRAGMENT_NAME, DisguisePasswordProtectorFragment.class.getName());
        assertEquals(SelectItemFragmentActivity.class.getName(), HeartyServiceApp.getDefault()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity a = Robolectric.buildActivity(SelectItemFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof DisguisePasswordProtectorFragment);
        TextView counter = a.getActionBar().getCustomView().findViewById(R.id.custom_text);
        assertTrue(counter.getText().toString().startsWith("0 "));
    }

    @Test
    public void recreatedScreenKeepsOneFragment() {
        Intent intent = new Intent(SelectItemFragmentActivity.ACTION).putExtra(
                SelectItemFragmentActivity.FRAGMENT_NAME, DisguisePasswordProtectorFragment.class.getName());
        ActivityController<SelectItemFragmentActivity> c =
                Robolectric.buildActivity(SelectItemFragmentActivity.class, intent).setup();
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, c.get().getFragmentManager().getFragments().size());
    }
}
