package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ShortcutsTest {

    @Test
    public void launcherShortcutOpensTheRealScreenWithTheTheme() {
        Activity entry = Robolectric.buildActivity(ShortCutEntry.class, new Intent(
                "com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER.ALIAS")).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER", next.getAction());
        assertTrue(next.hasExtra("themeType") && next.hasExtra("themeColor"));
        assertTrue(entry.isFinishing());
    }
}
