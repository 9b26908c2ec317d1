/*
 * Runs a deep-clean scan and clean over a mounted Robolectric external storage seeded with four
 * entries: a log file, an APK under Download, an empty folder and a plain text file. The manager
 * comes from ManagerCreatorF once the shared application context is set. It reports through a
 * TaskProcessListener whose scan-finish and clean-finish callbacks release two latches, and the
 * test waits on each in turn. After cleaning, the three junk entries must be gone and the text
 * file must remain.
 */
package pelmelix.foreground.module.deepclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pelmelix.common.PELMELIXContext;
import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;

@RunWith(RobolectricTestRunner.class)
public class DeepcleanManagerTest {

    /**
     * Writes the given number of zero bytes, creating missing parent folders first. The result of
     * mkdirs is ignored, so a failure shows up as an exception from FileOutputStream.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    @Test
    public void scanFindsStorageJunkAndCleanDeletesIt() throws Exception {
        // Robolectric then reports external storage as mounted, with its directory usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File log = write(new File(root, "app/debug.log"), 100);
        // 300 zero bytes do not make a valid APK, which is what makes this one broken.
        File brokenApk = write(new File(root, "Download/old.apk"), 300);
        File emptyDir = new File(root, "app/empty");
        emptyDir.mkdirs();
        File notes = write(new File(root, "app/notes.txt"), 50);
        // The application context is static, so init is skipped when an earlier test in the same
        // process has already set it.
        if (PELMELIXContext.getApplicationContext() == null) {
            PELMELIXContext.init(RuntimeEnvironment.getApplication(), null, null);
        }

        final CountDownLatch scanned = new CountDownLatch(1);
        final CountDownLatch cleaned = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the result back, and awaiting the
        // latch makes that write visible to the test thread.
        final SdcardScanResultHolder[] result = new SdcardScanResultHolder[1];
        DeepcleanManager manager = ManagerCreatorF.getManager(DeepcleanManager.class);
        assertTrue(manager.init(new TaskProcessListener() {
            public void onScanFinish(SdcardScanResultHolder scanResult) {
                result[0] = scanResult;
                scanned.countDown();
            }

            public void onCleanFinish() {
                cleaned.countDown();
            }

            public void onCleanCancel() {}
            public void onCleanProcessChange(int type, long size, int percent) {}
            public void onCleanStart() {}
            public void onScanCancel() {}
            public void onScanFound(int type, long totalSize, long selectedSize) {}
            public void onScanProcessChange(int stage, String pathDesc) {}
            public void onScanStart() {}
        }));
        manager.startScan();
        // The scan runs asynchronously, so the test waits up to 20 s for onScanFinish.
        assertTrue(scanned.await(20, TimeUnit.SECONDS));
        // log file, empty folder and broken APK: three kinds of system junk, all chosen
        assertEquals(3, result[0].mSystemRubbishList.size());

        // The clean works on what the scan selected, and the test waits up to 20 s for
        // onCleanFinish.
        assertTrue(manager.startClean());
        assertTrue(cleaned.await(20, TimeUnit.SECONDS));
        assertFalse(log.exists());
        assertFalse(brokenApk.exists());
        assertFalse(emptyDir.exists());
        // notes.txt is not junk and must survive the clean.
        assertTrue(notes.exists());
    }
}
