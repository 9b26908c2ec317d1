/*
 * Tests HSService's install binder. The first test calls installApk as an unknown uid and expects
 * -10000 through the callback and no started activity. It then calls instatllBatch and expects a
 * view intent with a FileProvider content URI and the APK MIME type. The second serves only the
 * market APK from a local HTTP server and points both installers at it. With the installers bound
 * to a real HSService, it expects exactly one install, for the downloaded market file.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HSServiceTest {

    /**
     * Status codes delivered to the callback, in arrival order.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    /**
     * In-process callback stub; each installResult is appended to results.
     */
    private final IHSCallBack callback = new IHSCallBack.Stub() {
        @Override
        public void installResult(int status) {
            results.add(status);
        }
    };

    @Before
    public void freshFileProviderRoots() {
        // FileProvider keeps its roots for the process, but each test has its own storage folders
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void refusesAStrangerAndHandsItsOwnApkToTheInstaller() throws Exception {
        HSService service = Robolectric.setupService(HSService.class);
        // asInterface on the service's own local binder returns that object, so the calls run on
        // this thread and the result is in place when the call returns.
        IHSService binder = IHSService.Stub.asInterface(service.onBind(new Intent()));
        // The fake calling uid holds only until the reset in finally, so later calls see the real
        // uid again.
        ShadowBinder.setCallingUid(99999);
        try {
            binder.installApk("/nowhere.apk", callback);
        } finally {
            ShadowBinder.reset();
        }
        assertEquals(-10000, (int) results.get(0));
        // A refused call starts no installer.
        assertNull(shadowOf(service).getNextStartedActivity());

        // The file is never created; only the intent built for it is checked.
        File apk = new File(service.getFilesDir(), "bundled.apk");
        service.instatllBatch(apk.getPath(), callback);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI uses the fileProvider authority with the ssp_files root and the file name.
        assertEquals("content://com.talletia.heartyservice.fileProvider/ssp_files/bundled.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void marketApkIsFetchedFromItsServerAndInstalledThroughTheBoundService() throws Exception {
        final byte[] apk = "market apk bytes".getBytes("UTF-8");
        // Port 0 lets the OS choose a free port, read back below for the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the market path is served; any other path gets the server's 404.
        server.createContext("/channel/ZTEMarket_004.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk);
            out.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("heartyservice.market.server", address);
        System.setProperty("heartyservice.aliveupdate.server", address); // has no such file
        Application app = RuntimeEnvironment.getApplication();
        // the installers bind by the service's action: the manifest resolves it to HSService
        Intent bind = new Intent("com.talletia.heartyservice.intent.action.startService.HSService").setPackage(app.getPackageName());
        assertEquals(HSService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        // Binding by that intent now returns the binder of a real HSService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, HSService.class),
                Robolectric.setupService(HSService.class).onBind(bind));
        try {
            // Both installers start; the alive-update one finds no file on the server.
            AliveUpdateApkInstall.getInstance(app).startApkInstall();
            ZTEmarketApkInstall.getInstance(app).startApkInstall();
            final List<Intent> installs = new ArrayList<Intent>();
            // Each round drains every started activity and keeps the view intents, until at least
            // one install has been seen.
            AppsTestSupport.waitFor(() -> {
                for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
                    if (Intent.ACTION_VIEW.equals(started.getAction())) {
                        installs.add(started);
                    }
                }
                return !installs.isEmpty();
            });
            assertEquals("content://com.talletia.heartyservice.fileProvider/external/ZTEMarket/predown/ZTEMarket.apk",
                    installs.get(0).getData().toString());
            File downloaded = new File(Environment.getExternalStorageDirectory(), "ZTEMarket/predown/ZTEMarket.apk");
            assertEquals("market apk bytes", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
            // Waits 300 ms and idles, so a late install from the alive-update path would show up
            // before the final check.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
                assertFalse(Intent.ACTION_VIEW.equals(started.getAction())); // the missing alive-update APK installs nothing
            }
            // Exactly one install, the market one.
            assertEquals(1, installs.size());
        } finally {
            // Clears the properties and stops the server even when an assert fails.
            System.clearProperty("heartyservice.market.server");
            System.clearProperty("heartyservice.aliveupdate.server");
            server.stop(0);
        }
    }
}
