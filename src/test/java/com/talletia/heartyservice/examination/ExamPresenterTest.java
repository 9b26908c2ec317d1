package com.talletia.heartyservice.examination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.speedup.ISpeedUpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExamPresenterTest {

    /** A view that collects the items found fixed and with problems, and counts down when the check ends. */
    private static IExamView recordingView(final List<ExamListItem> fixed, final List<ExamListItem> problems,
            final CountDownLatch done) {
        return new IExamView() {
            public void onFoundUnOptimizedItem(ExamListItem item) {
                problems.add(item);
            }

            public void onFoundOptimizedItem(ExamListItem item) {
                fixed.add(item);
            }

            public void onExamStart() {
            }

            public void onListViewUpdate() {
            }

            public void onExamAndOptimizeFinish() {
                done.countDown();
            }

            public void onBackgroundExamFinish(int score) {
            }
        };
    }

    @Test
    public void checkUpFixesWhatItCanAndScoresTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1);
        final List<ExamListItem> fixed = new CopyOnWriteArrayList<ExamListItem>();
        final List<ExamListItem> problems = new CopyOnWriteArrayList<ExamListItem>();
        final CountDownLatch done = new CountDownLatch(1);
        new ExamPresenter(app, recordingView(fixed, problems, done), null).startExamAndOptimize();
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertEquals(0, Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED));
        int lost = 0;
        for (ExamListItem item : problems) {
            lost += item.getScore();
        }
        assertTrue(fixed.size() > 0);
        assertEquals(Math.max(50, 100 - lost), SettingUtils.getIntSetting(app, "exam_result_score", -1));
    }

    /** The user stopped a check-up on the main page, then starts the full one. */
    @Test
    public void aFullCheckUpAfterAStoppedOneRunsToItsEnd() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        ExamPresenter presenter = new ExamPresenter(RuntimeEnvironment.getApplication(), recordingView(
                new CopyOnWriteArrayList<ExamListItem>(), new CopyOnWriteArrayList<ExamListItem>(), done), null);
        presenter.endBackgroundExam();
        presenter.startExamAndOptimize();
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static RunningProcessInfo process(int checked) {
        RunningProcessInfo info = new RunningProcessInfo();
        info.is_checked = checked;
        return info;
    }

    /** The speed-up service hands over the process list before its list call returns. */
    @Test
    public void aProcessListGivenDuringTheRequestIsCountedAndClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ExamPresenter[] presenter = new ExamPresenter[1];
        final List<Object> closed = new CopyOnWriteArrayList<Object>();
        ISpeedUpService speedUp = (ISpeedUpService) Proxy.newProxyInstance(ISpeedUpService.class.getClassLoader(),
                new Class<?>[] {ISpeedUpService.class}, (proxy, method, args) -> {
                    if ("listRunningProcess".equals(method.getName())) {
                        presenter[0].UpdateRunningProcessList(Arrays.asList(
                                process(RunningProcessInfo.EXPLICIT_CHECKED), process(RunningProcessInfo.AUTO_KILLED),
                                process(RunningProcessInfo.EXPLICIT_UNCHECKED)));
                    } else if ("closeRunningProcess".equals(method.getName())) {
                        closed.add(method);
                    }
                    return null;
                });
        final List<ExamListItem> fixed = new CopyOnWriteArrayList<ExamListItem>();
        final CountDownLatch done = new CountDownLatch(1);
        presenter[0] = new ExamPresenter(app, recordingView(fixed, new CopyOnWriteArrayList<ExamListItem>(), done), speedUp);
        presenter[0].startExamAndOptimize();
        assertTrue(done.await(30, TimeUnit.SECONDS));

        ExamListItem running = null;
        for (ExamListItem item : fixed) {
            if ("Running app check".equals(item.toString())) {
                running = item;
            }
        }
        assertEquals(app.getString(R.string.there_is_backgroundprocess, 2), running.optimizeTitle);
        assertEquals(1, closed.size());
    }

    /** The trash scan finishes before the scan request returns, as one with nothing to scan can. */
    @Test
    public void aTrashScanFinishedDuringItsStartIsClearedAndTheCheckEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sd = app.getCacheDir(); // an internal storage with room, so the trash check scans
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", sd, "internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(false).build());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        final ExamPresenter presenter = new ExamPresenter(app, recordingView(new CopyOnWriteArrayList<ExamListItem>(),
                new CopyOnWriteArrayList<ExamListItem>(), done), null);
        final CountDownLatch cleared = new CountDownLatch(1);
        presenter.setTrashInterface(new TrashInterface() {
            public void startScanTrash() {
                synchronized (presenter.getTrashObj()) {
                    presenter.setTrashNotify(true);
                    presenter.getTrashObj().notify();
                }
            }

            public void clearTrash() {
                cleared.countDown();
            }
        });
        presenter.startExamAndOptimize();
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(0, cleared.getCount());
    }
}
