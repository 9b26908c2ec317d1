/*
 * Checks that the WeChat file screen totals files by kind. The com.tencent.mm package is
 * registered as installed. A 5000-byte image and a 7000-byte video are written under its files
 * folder on external storage. WechatFileActivity must then report 12000 bytes in all, 5000 for
 * pictures and 7000 for videos.
 */
package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WechatFileActivityTest {

    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    @Test
    public void wechatFilesAreTotalledByKind() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        // AppsTestSupport.installApp registers the package so the screen treats the app as
        // present. Its three numeric arguments are all 0 here.
        AppsTestSupport.installApp("com.tencent.mm", 0, 0, 0);
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm/files");
        ClearTrashActivityTest.write(new File(files, "image/a.jpg"), 5000);
        // The two files add up to 5000 + 7000 = 12000 bytes, which is the total the test waits
        // for.
        ClearTrashActivityTest.write(new File(files, "video/b.mp4"), 7000);

        final WechatFileActivity activity = Robolectric.buildActivity(WechatFileActivity.class).setup().get();
        // Only the overall total is polled. Once it reaches 12000, the per-kind totals are read
        // and compared.
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Long>getField(activity, "wechatTotalSize") == 12000L);
        assertEquals(5000L, (long) ReflectionHelpers.<Long>getField(activity, "wechatPicTotalSize"));
        assertEquals(7000L, (long) ReflectionHelpers.<Long>getField(activity, "wechatVideoTotalSize"));
    }
}
