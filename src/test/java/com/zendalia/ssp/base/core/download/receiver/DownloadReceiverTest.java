package com.zendalia.ssp.base.core.download.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zendalia.ssp.TestAdServer;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.database.DownloadDBManager;
import com.zendalia.ssp.base.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    private static final String URL = "http://127.0.0.1:1/app.apk";

    @Test
    public void pauseAndCancelBroadcastsReachTheDownload() throws Exception {
        TestAdServer.resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app, true);
        storedDownload(app, DownloadItem.STATE_PAUSE);
        DownLoadManager manager = DownLoadManager.getInstance(new WeakReference<>(app));
        DownloadReceiver.registerReceiver(app);

        app.sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_PAUSE).putExtra(DownloadReceiver.DOWNLOAD_URL, URL));
        TestAdServer.waitFor(() -> manager.getDownloadItem(URL).getCurrentState() == DownloadItem.STATE_PAUSE);
        assertEquals(DownloadItem.STATE_PAUSE, manager.getDownloadItem(URL).getCurrentState());

        app.sendBroadcast(new Intent(DownloadReceiver.ACTION_CANCEL_DOWNLOAD).putExtra(DownloadReceiver.DOWNLOAD_URL, URL));
        TestAdServer.waitFor(() -> manager.getDownloadItem(URL) == null);
        assertNull(manager.getDownloadItem(URL));
        assertEquals(0, DownloadDBManager.getInstance(app).query().size());
    }

    @Test
    public void installBroadcastHandsTheDownloadedApkThroughTheSdksFileProvider() throws Exception {
        TestAdServer.resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app, true);
        // the app names the SDK's own authority, as HeartServiceActivity does through the ad manager
        Config.mPorviderName = app.getPackageName() + ".ssp.fileProvider";
        DownloadItem item = storedDownload(app, DownloadItem.STATE_FINISH);
        Files.write(Paths.get(item.getSavePath()), "downloaded apk".getBytes("UTF-8"));
        DownLoadManager.getInstance(new WeakReference<>(app));
        DownloadReceiver.registerReceiver(app);

        app.sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_INSTALL).putExtra(DownloadReceiver.DOWNLOAD_URL, URL));
        Intent[] install = new Intent[1];
        TestAdServer.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        Uri apk = install[0].getData();
        assertEquals(Config.mPorviderName, apk.getAuthority());
        // left open: closing a provider's stream needs java.io opened to Robolectric, which the run doesn't do
        InputStream in = app.getContentResolver().openInputStream(apk);
        assertEquals("downloaded apk", new String(in.readAllBytes(), "UTF-8"));
    }

    private static DownloadItem storedDownload(Application app, int state) throws Exception {
        DownloadItem item = new DownloadItem();
        item.setName("app");
        item.setDescription("");
        item.setDownLoadUrl(URL);
        item.setSavePath(app.getCacheDir() + "/app.apk");
        item.setCurrentState(state);
        item.setExpirationTime(3600000L);
        DownloadDBManager.getInstance(app).add(item);
        return item;
    }
}
