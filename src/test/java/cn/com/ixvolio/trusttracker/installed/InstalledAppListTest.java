/*
 * Installs three fake packages in Robolectric's package manager: two user apps with install times
 * 100 and 200, and a system app with time 300. It reads the first page of InstalledAppList and
 * expects only the user apps, newest install first. The test app's own package is removed before
 * comparing, because the package manager also lists it.
 */
package cn.com.ixvolio.trusttracker.installed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppListTest {

    /**
     * Sets packageName on both PackageInfo and its ApplicationInfo. The flags decide whether the
     * app counts as a system app.
     */
    private static void install(Application app, String name, long time, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.firstInstallTime = time;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsUserAppsNewestInstallFirst() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "org.example.old", 100, 0);
        // The system app has the newest install time, so if it were not filtered it would come
        // first.
        install(app, "org.example.system", 300, ApplicationInfo.FLAG_SYSTEM);
        install(app, "org.example.fresh", 200, 0);

        List<String> names = new ArrayList<>();
        // Page 0 with size 6 is large enough to hold every installed package here.
        for (Object o : InstalledAppList.getInstance(app).getAppPage(0, 6)) {
            names.add(((InstalledApp) o).getPackageInfo().packageName);
        }
        names.remove(app.getPackageName());
        // The system app is excluded, and the app installed at 200 comes before the one installed
        // at 100.
        assertEquals("[org.example.fresh, org.example.old]", names.toString());
    }
}
