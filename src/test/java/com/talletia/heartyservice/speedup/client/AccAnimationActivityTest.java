/*
 * Checks the launcher acceleration shortcut screen in three launches. Without the tapped icon's
 * bounds it finishes at once. With bounds and no other apps it stays open. With two installed apps
 * that have running processes, it fills the memory text and removes both apps from the running
 * list. The same shortcut intent is reused across launches, gaining source bounds after the first,
 * and the static lastClickTime is reset before each build.
 */
package com.talletia.heartyservice.speedup.client;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.checkedState;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AccAnimationActivityTest {
    private static final String GAME = "com.example.game";
    private static final String CHAT = "com.example.chat";

    /**
     * Installs a package with a uid of 10100 plus the name's length; "com.example.game" has 16
     * characters, giving 10116.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10100 + pkg.length();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void launcherShortcutFliesTheAppsInAndClosesThem() throws Exception {
        // the launcher's shortcut intent, as addAccShortcutToLauncher makes it
        Intent shortcut = new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), AccAnimationActivity.class.getName());
        // without the tapped icon's bounds there is nowhere to start from, and the screen closes
        SpeedupSettingUtils.lastClickTime = 0;
        // isFinishing is checked right after setup, so the screen must decide to close while it is
        // being created.
        assertTrue(Robolectric.buildActivity(AccAnimationActivity.class, shortcut).setup().get().isFinishing());

        // from the tapped icon a phone with no other apps opens it too, with no icons to fly in
        shortcut.setSourceBounds(new Rect(100, 100, 200, 200));
        // Reset before every build so that no launch depends on the time the previous one left in
        // this static.
        SpeedupSettingUtils.lastClickTime = 0;
        assertFalse(Robolectric.buildActivity(AccAnimationActivity.class, shortcut).setup().get().isFinishing());

        install(GAME);
        install(CHAT);
        InstalledPackages.getInstance().resetPackages();
        // The apps are installed and also given running launcher processes, so the screen has
        // something to close.
        runLauncherApps(GAME, CHAT);
        SpeedupSettingUtils.lastClickTime = 0;
        AccAnimationActivity activity = Robolectric.buildActivity(AccAnimationActivity.class, shortcut).setup().get();
        TextView result = activity.findViewById(R.id.mem_textview);
        // Polls up to 300 rounds of 100 ms looper time plus 10 ms sleep until the memory text is
        // filled, which the test takes as the end of the run.
        for (int i = 0; i < 300 && result.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(result.getText().length() > 0);
        // -99 means the package is no longer in the shared running-process list.
        assertEquals(-99, checkedState(GAME));
        assertEquals(-99, checkedState(CHAT));
    }
}
