package com.talletia.heartyservice.antivirus.Tencent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.Looper;

import com.talletia.heartyservice.antivirus.VirusPackageChangeUtils;
import com.talletia.heartyservice.common.datatype.VirusScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirusScanServiceTest {

    @Test
    public void anInstalledPackageIsScannedByTheServiceAndABoundClientHearsOfIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.added";
        shadowOf(app.getPackageManager()).installPackage(added);
        Intent packageAdded = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added"));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(packageAdded)) {
            if (receiver.getClass().getName().startsWith(VirusPackageChangeUtils.class.getName())) {
                receiver.onReceive(app, packageAdded);
            }
        }

        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.talletia.heartyservice.intent.action.startService.VIRUSSCAN".equals(i.getAction())) {
                start = i;
            }
        }
        assertEquals(Collections.singletonList("com.example.added"), start.getStringArrayListExtra("scanList"));

        ServiceController<VirusScanService> service = Robolectric.buildService(VirusScanService.class, start).create();
        final List<VirusScanResult> finished = Collections.synchronizedList(new ArrayList<VirusScanResult>());
        IVirusScanService.Stub.asInterface(service.get().onBind(start)).registerCallBack(new IVirusScanCallBack.Stub() {
            @Override
            public void onScanFinish(VirusScanResult item) {
                finished.add(item);
            }
        });
        service.startCommand(0, 1);
        for (int i = 0; i < 100 && finished.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("com.example.added"), finished.get(0).childPackages);
    }

    @Test
    public void aClientWhoseProcessDiedKeepsNoOtherClientFromHearingOfEachScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"com.example.first", "com.example.second"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent start = new Intent(app, VirusScanService.class)
                .putStringArrayListExtra("scanList", new ArrayList<String>(Collections.singletonList("com.example.first")));
        ServiceController<VirusScanService> service = Robolectric.buildService(VirusScanService.class, start).create();
        IVirusScanService binder = IVirusScanService.Stub.asInterface(service.get().onBind(start));
        // a client whose process is gone: calling it fails
        binder.registerCallBack(new IVirusScanCallBack.Stub() {
            @Override
            public void onScanFinish(VirusScanResult item) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        binder.registerCallBack(new IVirusScanCallBack.Stub() {
            @Override
            public void onScanFinish(VirusScanResult item) {
                heard.add(item.childPackages.get(0));
            }
        });
        service.startCommand(0, 1);
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VirusScanResult next = new VirusScanResult();
        next.apkType = 0;
        next.childPackages = new ArrayList<String>(Collections.singletonList("com.example.second"));
        binder.scanPackage(next);
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("com.example.first", "com.example.second"), heard);
    }
}
