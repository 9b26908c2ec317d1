/*
 * Smoke test that builds every listed settings-related activity and takes it through resume,
 * pause, stop and destroy. Errors are collected per screen instead of stopping at the first, so a
 * single run reports every screen that fails.
 */
package com.talletia.heartyservice.setting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SettingsScreensTest {

    @Test
    public void everySettingsScreenOpens() {
        // Each class must be an Activity subclass; asSubclass throws for any class that is not,
        // and that error is reported like any other failure.
        Class<?>[] screens = {SettingsMainActivity.class, SettingsFragmentActivity.class, SettingsHost.class,
                HeartyServiceSettings.class, HeartyServiceSoftwareSettings.class, AutoCheckSettings.class,
                AutoCheckAlert.class, AutoUpdateSettings.class, AutoVirusScanSettings.class, ClearAppSettings.class,
                ClearAppSettingsActivity.class, ClearJunkSettingsActivity.class, MemoryOptimizeSettings.class,
                SmartModeLowSettings.class, TimingSaveElectricitySetting.class, AtNightDoNotDisturbSetting.class,
                VirusScannerSetting.class, ThemeSettingsActivity.class, InstructionActivity.class,
                InstructionAboutUsActivity.class, QAActivity.class, PackageShare.class, NewPackageShare.class,
                AddShortcutActivity.class, CleanAppAlert.class, QRCodeDownload.class};
        // Gathers one line per failing screen, as the simple class name followed by the error.
        StringBuilder failed = new StringBuilder();
        for (Class<?> screen : screens) {
            try {
                // setup runs create, start and resume; the remaining calls finish the lifecycle,
                // so teardown code is exercised as well.
                Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause().stop().destroy();
            } catch (Throwable t) {
                failed.append(screen.getSimpleName()).append(": ").append(t).append('\n');
            }
        }
        // The message shows all collected failures when the assertion trips; it passes only when
        // no screen failed.
        assertTrue(failed.toString(), failed.length() == 0);
    }
}
