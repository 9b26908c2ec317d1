package com.talletia.heartyservice.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SettingsScreensTest {

    @Test
    public void everySettingsScreenOpens() {
        Class<?>[] screens = {SettingsMainActivity.class, SettingsFragmentActivity.class, SettingsHost.class,
                HeartyServiceSettings.class, HeartyServiceSoftwareSettings.class, AutoCheckSettings.class,
                AutoCheckAlert.class, AutoUpdateSettings.class, AutoVirusScanSettings.class, ClearAppSettings.class,
                ClearAppSettingsActivity.class, ClearJunkSettingsActivity.class, MemoryOptimizeSettings.class,
                SmartModeLowSettings.class, TimingSaveElectricitySetting.class, AtNightDoNotDisturbSetting.class,
                VirusScannerSetting.class, ThemeSettingsActivity.class, InstructionActivity.class,
                InstructionAboutUsActivity.class, QAActivity.class, PackageShare.class, NewPackageShare.class,
                AddShortcutActivity.class, CleanAppAlert.class, QRCodeDownload.class};
        StringBuilder failed = new StringBuilder();
        for (Class<?> screen : screens) {
            try {
                Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause().stop().destroy();
            } catch (Throwable t) {
                failed.append(screen.getSimpleName()).append(": ").append(t).append('\n');
            }
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }

    private static void shownTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void updateRowReadsItsTitleAndStartsTheCheck() {
        // nothing listens there: the check that the tap starts ends without reaching a server
        System.setProperty("heartyservice.update.server", "http://127.0.0.1:1");
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.SETTING")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SettingsMainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class, intent).setup().get();
        SettingItemView row = activity.findViewById(R.id.sw_update);
        assertEquals(activity.getString(R.string.sw_update),
                ((TextView) row.findViewById(R.id.item_titile)).getText().toString());
        StringBuilder texts = new StringBuilder();
        shownTexts(row, texts);
        assertFalse(texts.toString(), texts.toString().matches("(?s).*\\d(\\.\\d+)?(dip|dp|px|sp|pt|in|mm)\\b.*"));
        assertTrue(texts.toString(), texts.toString().contains(activity.getString(R.string.sw_update_summary) + "1.0"));

        row.performClick();
        assertEquals(activity.getString(R.string.checking_update), ShadowToast.getTextOfLatestToast());
        System.clearProperty("heartyservice.update.server");
    }
}
