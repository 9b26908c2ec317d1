package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

    private final List<Integer> results = new ArrayList<Integer>();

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
        Files.write(apk.toPath(), "bundled apk".getBytes("UTF-8"));
        service.instatllBatch(apk.getPath(), callback);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.talletia.heartyservice.fileProvider/ssp_files/bundled.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the APK through the app's file provider
        // left open: closing a provider's stream needs java.io opened to Robolectric, which the run doesn't do
        InputStream in = service.getContentResolver().openInputStream(install.getData());
        assertEquals("bundled apk", new String(in.readAllBytes(), "UTF-8"));
    }

    @Test
    public void marketAndAliveUpdateApksAreFetchedFromTheirServersAndInstalledThroughTheBoundServiceAgainOnTheNextTry() throws Exception {
        final Set<String> asked = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // each APK's bytes are the path it is asked for
            asked.add(exchange.getRequestURI().getPath());
            byte[] apk = exchange.getRequestURI().getPath().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk);
            out.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("heartyservice.market.server", address);
        System.setProperty("heartyservice.aliveupdate.server", address);
        Application app = RuntimeEnvironment.getApplication();
        // the installers bind by the service's action: the manifest resolves it to HSService
        Intent bind = new Intent("com.talletia.heartyservice.intent.action.startService.HSService").setPackage(app.getPackageName());
        assertEquals(HSService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, HSService.class),
                Robolectric.setupService(HSService.class).onBind(bind));
        try {
            AliveUpdateApkInstall.getInstance(app).startApkInstall();
            ZTEmarketApkInstall.getInstance(app).startApkInstall();
            final Set<String> installs = new HashSet<String>();
            AppsTestSupport.waitFor(() -> {
                for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
                    if (Intent.ACTION_VIEW.equals(started.getAction())) {
                        installs.add(started.getData().toString());
                    }
                }
                return installs.size() == 2;
            });
            File root = Environment.getExternalStorageDirectory();
            Set<String> downloaded = new HashSet<String>();
            for (String apk : new String[] {"ZTEMarket/predown/ZTEMarket.apk", "aliveupdate/predown/AliveUpdate245_update.apk"}) {
                assertTrue(installs.toString(), installs.contains("content://com.talletia.heartyservice.fileProvider/external/" + apk));
                downloaded.add(new String(Files.readAllBytes(new File(root, apk).toPath()), "UTF-8"));
            }
            assertEquals(asked, downloaded);

            // a later try, once that download has ended, fetches the APK again and reaches the install again
            ReflectionHelpers.<Thread>getField(AliveUpdateApkInstall.getInstance(app), "downloader").join();
            asked.clear();
            AliveUpdateApkInstall.getInstance(app).startApkInstall();
            AppsTestSupport.waitFor(() -> {
                Intent started = shadowOf(app).peekNextStartedActivity();
                return started != null && started.getData().toString().endsWith("/aliveupdate/predown/AliveUpdate245_update.apk");
            });
            assertTrue(asked.toString(), asked.size() == 1 && asked.iterator().next().endsWith("/AliveUpdate245_update.apk"));
        } finally {
            System.clearProperty("heartyservice.market.server");
            System.clearProperty("heartyservice.aliveupdate.server");
            server.stop(0);
        }
    }
}
