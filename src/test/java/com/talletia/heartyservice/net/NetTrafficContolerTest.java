/*
 * Checks that switching an item's Wi-Fi permission through the NetTrafficContoler singleton
 * changes both the item's own permission type and the value NetManagermentUtils stores for its
 * package.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTrafficContolerTest {

    @Test
    public void wifiSwitchIsStoredForTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The item is built for this test app's own package, so the stored rule is keyed by that
        // package name.
        NetTrafficControlItem item = new NetTrafficControlItem(app, info, 1, 1, false);

        NetTrafficContoler.getInstance().switchWifiInternetPermisson(app, item, false);
        assertEquals(0, item.getWifiPermissonType());
        assertEquals(0, NetManagermentUtils.getInstance(app).getWifiCheckedInt(app.getPackageName(), 1));

        NetTrafficContoler.getInstance().switchWifiInternetPermisson(app, item, true);
        // Switching back on stores 1 for the same package that the block above had set to 0.
        assertEquals(1, NetManagermentUtils.getInstance(app).getWifiCheckedInt(app.getPackageName(), 0));
    }
}
