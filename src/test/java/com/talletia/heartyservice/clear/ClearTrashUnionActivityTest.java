package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.ui.GradientProgressBar;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.setting.SettingsScreensTest;
import com.zendalia.ssp.sdk.inf.NativeAd;
import com.zendalia.ssp.sdk.inf.NativeAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ClearTrashUnionActivityTest {
    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    @Test
    public void appsCleanScreenScansAndCleansTheJunk() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        File root = Environment.getExternalStorageDirectory();
        final File junk = ClearTrashActivityTest.write(new File(root, "Download/old.log"), 8192);
        final File temp = ClearTrashActivityTest.write(new File(root, "Download/cache.tmp"), 4096);
        File keep = ClearTrashActivityTest.write(new File(root, "Download/notes.txt"), 8192);

        installSystemApp();

        // its callers name it by class
        ActivityController<ClearTrashUnionActivity> screen = Robolectric.buildActivity(ClearTrashUnionActivity.class);
        final ClearTrashUnionActivity activity = screen.create().get();
        // the photo, video and audio cards say that they are scanning
        for (int status : new int[] {R.id.photo_status, R.id.video_status, R.id.audio_status}) {
            assertEquals(activity.getString(R.string.is_scanning, ""),
                    ((TextView) activity.findViewById(status)).getText().toString());
        }
        // on a small phone the cards get the room left below the scan circle and the menu, and show their rows
        screen.start().postCreate(null).resume().visible();
        assertTrue(activity.findViewById(R.id.card_scenes).getHeight() > 0);
        assertTrue(((ViewGroup) activity.findViewById(R.id.slide_list_view)).getChildCount() > 0);
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "mCurState") == 2);
        TrashInfo found = ReflectionHelpers.getField(activity, "mTrashList");
        assertEquals(8192 + 4096, found.getSelectSize());

        // the header takes the found-junk scene's height: its Clean up is shown at full height
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Button clear = activity.findViewById(R.id.clear);
        assertTrue(clear.getHeight() >= clear.getMinimumHeight() && clear.getBottom() <= activity.findViewById(R.id.scene_container).getHeight());
        // each shown card holds its title and message, a line each, once bound with the junk the adapter's threads read
        RecyclerView list = activity.findViewById(R.id.slide_list_view);
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(list.getAdapter(), "junkMap").size() == list.getAdapter().getItemCount()
                && IntStream.range(0, list.getChildCount()).allMatch(i -> list.getChildAt(i).getVisibility() != View.VISIBLE || list.getChildAt(i).getHeight() > 0));
        int scrolled;
        do {
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                TextView title = card.findViewById(R.id.title);
                TextView message = card.findViewById(R.id.message);
                assertTrue(card.getVisibility() != View.VISIBLE || title.getHeight() >= title.getLineHeight() && message.getHeight() >= message.getLineHeight());
            }
            scrolled = list.computeVerticalScrollOffset();
            list.scrollBy(0, list.getHeight());
        } while (list.computeVerticalScrollOffset() != scrolled);

        clear.performClick();
        // the cleaning has ended once the screen is back in its finished state, so its task posts nothing later
        ClearTrashActivityTest.waitFor(() -> !junk.exists() && !temp.exists()
                && ReflectionHelpers.<Integer>getField(activity, "mCurState") == 2);
        assertTrue(keep.exists());
    }

    @Test
    public void headerShowsNoJunkTheGrowingSizeAndTheSizeCleaned() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        installSystemApp();
        File root = Environment.getExternalStorageDirectory();
        // files a user keeps are no junk
        ClearTrashActivityTest.write(new File(root, "Download/notes.txt"), 8192);
        ClearTrashActivityTest.write(new File(root, "Music/song.mp3"), 4096);
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            ActivityController<ClearTrashUnionActivity> screen = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class));
            ClearTrashUnionActivity empty = screen.setup().get();
            ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Integer>getField(empty, "mCurState") == 2);
            // the storage scene below the header, which a pool thread posts, is in before the layout is read
            ClearTrashActivityTest.waitFor(() -> empty.findViewById(R.id.storage_cellphone_progress) != null);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TextView noJunk = empty.findViewById(R.id.no_junk);
            assertEquals(empty.getString(R.string.no_trash), noJunk.getText().toString());
            assertTrue(inHeader(noJunk));
            ringShowsUnder((GradientProgressBar) empty.findViewById(R.id.gradientprogressbar), empty.findViewById(R.id.check), noJunk);
            // the header keeps the ring's size, and the photo entry and the cards below it lie in the window
            int ring = empty.getResources().getDimensionPixelSize(R.dimen.gradient_bar_normal_width);
            assertTrue(empty.findViewById(R.id.gradientprogressbar).getHeight() == ring && empty.findViewById(R.id.scene_container).getHeight() == ring);
            assertTrue(ClearTrashActivityTest.whole(empty.findViewById(R.id.menu_photo_layout))
                    && ClearTrashActivityTest.whole(empty.findViewById(R.id.slide_list_view)));

            final File junk = ClearTrashActivityTest.write(new File(root, "Download/old.log"), 8192);
            final File temp = ClearTrashActivityTest.write(new File(root, "Download/cache.tmp"), 4096);
            screen = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).create();
            final ClearTrashUnionActivity activity = screen.get();
            // each size the header shows while scanning, in bytes; from the first found on, the user sees it
            final List<Double> shown = new ArrayList<>();
            final TextView size = activity.findViewById(R.id.scan_size);
            final TextView unit = activity.findViewById(R.id.size_unit);
            // the size is set before its unit
            unit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
                public void onTextChanged(CharSequence text, int start, int before, int count) { }
                public void afterTextChanged(Editable text) {
                    double bytes = Double.parseDouble(size.getText().toString())
                            * Math.pow(1024, Arrays.asList("B", "KB", "MB").indexOf(text.toString()));
                    if (bytes > 0) {
                        assertTrue(inHeader(size) && inHeader(unit));
                        if (shown.isEmpty()) {
                            GradientProgressBar ring = activity.findViewById(R.id.scanning_gradientprogressbar);
                            ringShowsUnder(ring, size, unit);
                            // the clock stands still while scanning: before the header is given its height 0.3 s on,
                            // the ring has its normal size
                            assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.gradient_bar_normal_width), ring.getHeight());
                        }
                        shown.add(bytes);
                    }
                }
            });
            screen.start().postCreate(null).resume().visible();
            ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "mCurState") == 2);
            assertTrue(shown.toString(), shown.size() >= 2 && shown.get(shown.size() - 1) <= 8192 + 4096
                    && shown.get(shown.size() - 1) > shown.get(0));
            // a scanning tick may add 0 to the size, so a size may repeat but never falls
            for (int i = 1; i < shown.size(); i++) {
                assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1));
            }

            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // each frame drawn from the tap until the cleaned scene, a frame at a time, shows the cleaning ring whole
            // in the header: in the found scene's lower header as in the header growing 0.3 s on
            final List<Boolean> frames = new ArrayList<>();
            activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(() -> {
                View cleaningRing = activity.findViewById(R.id.cleaning_progressbar);
                return cleaningRing == null || frames.add(ClearTrashActivityTest.whole(cleaningRing) && inHeader(cleaningRing));
            });
            ((Button) activity.findViewById(R.id.clear)).performClick();
            ClearTrashActivityTest.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
                return activity.findViewById(R.id.cleaned_details) != null && !junk.exists() && !temp.exists();
            });
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TextView cleaned = activity.findViewById(R.id.cleaned_details);
            assertEquals(activity.getString(R.string.clean_finish, StringUtils.byteConverse2GMK(8192 + 4096)),
                    cleaned.getText().toString());
            assertTrue(inHeader(cleaned));
            ringShowsUnder((GradientProgressBar) activity.findViewById(R.id.gradientprogressbar), activity.findViewById(R.id.check),
                    cleaned, activity.findViewById(R.id.complete_cleaning));
            assertTrue(frames.toString(), !frames.isEmpty() && !frames.contains(false));
            // the cleaned ring keeps its size
            assertTrue(activity.findViewById(R.id.gradientprogressbar).getHeight() == ring
                    && activity.findViewById(R.id.scene_container).getHeight() == ring);
        }
    }

    @Test
    public void junkSummaryOpensTheTrashListAndFromThereTheDeepCleansPhotos() throws Exception {
        // the cleaner engine made by an earlier test's app keeps that phone's photo scan for ten minutes
        ReflectionHelpers.setStaticField(ClearEngineInterface.class, "sInstance", null);
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        // the cleaner's settings file exists before the app's threads read it (MODE_MULTI_PROCESS)
        SettingUtils.getSharedPreferences("clear_info").edit().commit();
        installSystemApp();
        File root = Environment.getExternalStorageDirectory();
        // a file a user keeps is no junk
        File keep = ClearTrashActivityTest.write(new File(root, "Download/notes.txt"), 8192);
        long now = System.currentTimeMillis();
        // the media index holds this test's two photos only
        DeepCleanScreensTest.MediaPhotos.photos.clear();
        File first = DeepCleanScreensTest.photo("a.png", 100, true, now);
        File second = DeepCleanScreensTest.photo("c.png", 64, false, now - 2 * 24 * 3600 * 1000L);
        Robolectric.setupContentProvider(DeepCleanScreensTest.MediaPhotos.class, "media");
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            final File junk = ClearTrashActivityTest.write(new File(root, "Download/old.log"), 8192);
            final File temp = ClearTrashActivityTest.write(new File(root, "Download/cache.tmp"), 4096);
            final ClearTrashUnionActivity trash = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).setup().get();
            ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Integer>getField(trash, "mCurState") == 2);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // the found-junk scene's summary, with its arrow, leads to the trash list
            View summary = trash.findViewById(R.id.recommended_summary);
            assertTrue(inHeader(summary) && inHeader(trash.findViewById(R.id.right_arrow)));
            SettingsScreensTest.tap(trash, summary);
            Intent open = shadowOf(trash).getNextStartedActivity();
            assertEquals(ClearTrashActivity.class.getName(), open.getComponent().getClassName());

            final ClearTrashActivity list = Robolectric.buildActivity(ClearTrashActivity.class, open).setup().get();
            ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Integer>getField(list, "mCurState") == 2);
            assertEquals(8192 + 4096, ReflectionHelpers.<TrashInfo>getField(list, "mTrashList").getSelectSize());
            // once its junk is cleaned, the list offers the deep clean
            list.findViewById(R.id.bottom_bar_panel).performClick();
            final View deepClean = list.findViewById(R.id.deep_clear_btn);
            ClearTrashActivityTest.waitFor(() -> !junk.exists() && !temp.exists() && deepClean.isShown());
            assertTrue(keep.exists());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            SettingsScreensTest.tap(list, deepClean);
            open = shadowOf(list).getNextStartedActivity();
            assertEquals(SlimPhoneActivity.class.getName(), open.getComponent().getClassName());

            SlimPhoneActivity deep = Robolectric.buildActivity(SlimPhoneActivity.class, open).setup().get();
            // the Photo row shows its button once its scan has found the photos; the button opens
            // the photo list, which totals them
            final ListView rows = deep.findViewById(R.id.list);
            ClearTrashActivityTest.waitFor(() -> rows.getChildAt(3 - rows.getFirstVisiblePosition()).findViewById(R.id.btn).isShown());
            View photoRow = rows.getChildAt(3 - rows.getFirstVisiblePosition());
            assertEquals(deep.getString(R.string.photo), ((TextView) photoRow.findViewById(R.id.name)).getText().toString());
            SettingsScreensTest.tap(deep, photoRow.findViewById(R.id.btn));
            open = shadowOf(deep).getNextStartedActivity();
            assertEquals(PhotoListActivity.class.getName(), open.getComponent().getClassName());

            PhotoListActivity photoList = Robolectric.buildActivity(PhotoListActivity.class, open).setup().get();
            final Object all = ReflectionHelpers.<List<?>>getField(photoList, "mDataList").get(1);
            ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Long>getField(all, "mSize") >= 0);
            assertEquals(first.length() + second.length(), (long) ReflectionHelpers.<Long>getField(all, "mSize"));
        }
    }

    @Test
    public void cardsWithNoJunkGoLastOnReturnAndEachLineKeepsItsSize() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        installSystemApp();
        File root = Environment.getExternalStorageDirectory();
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            // a phone that has not been deep-scanned yet: the engine and the cleaner's settings are new
            ReflectionHelpers.setStaticField(ClearEngineInterface.class, "sInstance", null);
            SettingUtils.getSharedPreferences("clear_info").edit().clear().commit();
            final File song = ClearTrashActivityTest.write(new File(root, "Music/song.mp3"), 5000);
            final File talk = ClearTrashActivityTest.write(new File(root, "Music/talk.m4a"), 3000);
            File clip = ClearTrashActivityTest.write(new File(root, "Movies/clip.mp4"), 7000);
            ActivityController<ClearTrashUnionActivity> screen = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).setup();
            final ClearTrashUnionActivity trash = screen.get();
            final TextView audioLine = trash.findViewById(R.id.audio_status);
            TextView videoLine = trash.findViewById(R.id.video_status);
            ClearTrashActivityTest.waitFor(() -> StringUtils.byteConverse2GMK(song.length() + talk.length())
                    .equals(audioLine.getText().toString()));
            assertEquals(StringUtils.byteConverse2GMK(clip.length()), videoLine.getText().toString());

            // the header's audio part opens the audio files; both are ticked and deleted
            trash.findViewById(R.id.menu_audio_layout).performClick();
            screen.pause();
            final FilesSelectActivity audio = Robolectric.buildActivity(FilesSelectActivity.class,
                    shadowOf(trash).getNextStartedActivity()).setup().get();
            ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(audio, "mTrashList")));
            ListView rows = audio.findViewById(android.R.id.list);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.right_layout).performClick();
            }
            audio.findViewById(R.id.button2).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // the user goes back once the deletion has ended: its files and their records are gone
            ClearTrashActivityTest.waitFor(() -> !song.exists() && !talk.exists()
                    && ReflectionHelpers.getField(audio, "mDeleteFilesTask") == null);
            audio.finish();

            // back on the trash screen: the videos' card, the one with junk left, comes first, the rest follow
            final Set<Thread> before = AppsTestSupport.liveThreads();
            screen.resume();
            // the resume refreshes each card on the app's threads, and half a second on the screen's pass over the cards
            // reads their junk again; the junk a card shows is read on the app's threads too. Once all have ended, what
            // they posted is shown: the list lays out the cards' new order and junk
            final List<ClearTrashUnionActivity.SlimItem> items = ReflectionHelpers.getField(trash, "mDataList");
            final Handler screenHandler = ReflectionHelpers.getField(trash, "mHandle");
            final int cardsPass = ReflectionHelpers.getStaticField(ClearTrashUnionActivity.class, "MSG_SMALL_CARD_SCANNING");
            final ThreadPoolExecutor threads = ReflectionHelpers.getField(ThreadPoolUtil.getInstance(), "threadPool");
            final RecyclerView list = trash.findViewById(R.id.slide_list_view);
            ClearTrashActivityTest.waitFor(() -> {
                boolean read = items.stream().allMatch(item -> item.mState == ClearTrashUnionActivity.SlimItem.FINISH)
                        && !screenHandler.hasMessages(cardsPass)
                        && threads.getQueue().stream().noneMatch(task -> task instanceof ClearRecyclerAdapter.JunkRunnable)
                        && AppsTestSupport.busyThread(before, ClearRecyclerAdapter.JunkRunnable.class.getName()) == null;
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
                return read && !list.hasPendingAdapterUpdates();
            });
            List<Object> cards = ((ClearRecyclerAdapter) list.getAdapter()).getItems();
            ClearCardViewInfo videos = (ClearCardViewInfo) cards.get(0);
            assertEquals(trash.getString(R.string.video_file), videos.getTitle());
            assertEquals(clip.length(), videos.getJunkSize());
            for (Object card : cards.subList(1, cards.size())) {
                assertEquals(0, ((ClearCardViewInfo) card).getJunkSize());
            }
            // each card shows its own size: the videos' card and line theirs, the audio line none
            for (int i = 0; i < list.getChildCount(); i++) {
                View junks = list.getChildAt(i).findViewById(R.id.junks);
                boolean isVideos = list.getChildAdapterPosition(list.getChildAt(i)) == 0;
                assertEquals(isVideos, junks.getVisibility() == View.VISIBLE);
                assertTrue(!isVideos || StringUtils.byteConverse2GMK(clip.length()).equals(((TextView) junks).getText().toString()));
            }
            assertEquals(StringUtils.byteConverse2GMK(clip.length()), videoLine.getText().toString());
            assertEquals(StringUtils.byteConverse2GMK(0), audioLine.getText().toString());
        }
    }

    /**
     * The ring draws its strips in colours that show on its window (3:1, as a control's), and the
     * given lines are drawn over it, each on a plate of the window's colour that keeps it readable
     * where the ring runs beneath.
     */
    public static void ringShowsUnder(GradientProgressBar ring, View... lines) {
        assertTrue(ring.isShown() && ring.getWidth() > 0 && ring.getHeight() > 0);
        TypedValue window = new TypedValue();
        ring.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, window, true);
        // the paint of each line drawn, under legacy and native graphics alike
        final List<Paint> drawn = new ArrayList<>();
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawn.add(new Paint(paint));
            }
        });
        assertTrue(drawn.size() > 0);
        for (Paint paint : drawn) {
            long[] colors = paint.getShader() == null ? new long[] {Color.pack(paint.getColor())}
                    : ReflectionHelpers.<long[]>getField(paint.getShader(), "mColorLongs");
            for (long color : colors) {
                assertTrue(Long.toHexString(color), Color.alpha(Color.toArgb(color)) == 0xff
                        && contrast(Color.toArgb(color), window.data) >= 3);
            }
        }
        ViewGroup scene = (ViewGroup) ring.getParent();
        for (View line : lines) {
            assertTrue(line.isShown() && line.getWidth() > 0 && line.getHeight() > 0);
            View top = line;
            Drawable plate = line.getBackground();
            while (top.getParent() != scene) {
                top = (View) top.getParent();
                plate = plate != null ? plate : top.getBackground();
            }
            assertTrue(scene.indexOfChild(top) > scene.indexOfChild(ring));
            assertTrue(plate instanceof ColorDrawable && ((ColorDrawable) plate).getColor() == window.data);
            if (line instanceof TextView) {
                assertTrue(contrast(((TextView) line).getCurrentTextColor(), window.data) >= 4.5);
            }
        }
    }

    public static double contrast(int one, int other) {
        double a = Color.luminance(one) + 0.05;
        double b = Color.luminance(other) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /** Shown with room, inside the header's scene. */
    private static boolean inHeader(View view) {
        View header = view.getRootView().findViewById(R.id.scene_container);
        int[] at = new int[2];
        int[] top = new int[2];
        view.getLocationInWindow(at);
        header.getLocationInWindow(top);
        return view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= top[1] + header.getHeight();
    }

    @Test
    public void adsThatArriveAfterBackAreDroppedWithTheScreen() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        installSystemApp();
        ClearTrashActivityTest.write(new File(Environment.getExternalStorageDirectory(), "Download/old.log"), 8192);
        ClearTrashUnionActivity activity = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).setup().get();
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "mCurState") == 2);
        // the listener the screen hands the ad SDK with its request, which the SDK keeps
        NativeAdListener sdkHeld = ReflectionHelpers.getField(activity, "nativeAdListener");
        NativeAd.NativeResponse ad = (NativeAd.NativeResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NativeAd.NativeResponse.class},
                (proxy, method, args) -> "getType".equals(method.getName()) ? 2 : null);

        activity.onBackPressed();
        sdkHeld.onAdReach(Arrays.asList(ad));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageGrantedWhenAskedStartsTheQuickScan() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        installSystemApp();
        ClearTrashActivityTest.write(new File(Environment.getExternalStorageDirectory(), "Download/old.log"), 8192);
        ActivityController<ClearTrashUnionActivity> screen = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).setup();
        // without the storage permissions the screen asks for them, and the user grants them
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Integer>getField(screen.get(), "mCurState") == 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length]; // each PERMISSION_GRANTED (0)
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(screen.get(), "mTrashList")));
        assertEquals(8192, ReflectionHelpers.<TrashInfo>getField(screen.get(), "mTrashList").getSelectSize());
    }

    /** A phone always has system apps; the scan names them while it runs. */
    public static void installSystemApp() {
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        settings.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(settings);
        InstalledPackages.getInstance().resetPackages();
    }
}
