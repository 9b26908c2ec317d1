package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class HSServiceTest {

    private final List<Integer> results = new ArrayList<Integer>();

    private final IHSCallBack callback = new IHSCallBack.Stub() {
        @Override
        public void installResult(int status) {
            results.add(status);
        }
    };

    @Test
    public void refusesAStrangerAndHandsItsOwnApkToTheInstaller() throws Exception {
        HSService service = Robolectric.setupService(HSService.class);
        IHSService binder = IHSService.Stub.asInterface(service.onBind(new Intent()));
        ShadowBinder.setCallingUid(99999);
        try {
            binder.installApk("/nowhere.apk", callback);
        } finally {
            ShadowBinder.reset();
        }
        assertEquals(-10000, (int) results.get(0));
        assertNull(shadowOf(service).getNextStartedActivity());

        File apk = new File(service.getFilesDir(), "bundled.apk");
        service.instatllBatch(apk.getPath(), callback);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
