package com.talletia.heartyservice.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import android.support.v7.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearTrashUnionActivityTest;
import com.talletia.heartyservice.common.ui.GradientProgressBar;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.VirusItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class HeartyServiceMainActivityTest {

    @Test
    public void mainScreenHoldsTheOptimizingAndToolsPages() {
        HeartyServiceMainActivity activity = Robolectric.buildActivity(HeartyServiceMainActivity.class).setup().get();
        List<Class<?>> pages = new ArrayList<Class<?>>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertTrue(pages.contains(OptimizingFragment.class));
        assertTrue(pages.contains(ToolsFragment.class));
    }

    @Test
    public void toolClickedOnTheToolsPageStartsItsModule() {
        HeartyServiceMainActivity activity = Robolectric.buildActivity(HeartyServiceMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<View> tools = new ArrayList<View>();
        collectTools(((Fragment) ((CommonFragmentAdapter) pager.getAdapter()).getItem(1)).getView(), tools);
        // both groups of the tools configuration are laid out: the grid and the list
        assertTrue(tools.size() > 4);
        for (View tool : tools) {
            ItemInfo info = (ItemInfo) tool.getTag();
            tool.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(info.intent.getAction(), started.getAction());
            ResolveInfo module = activity.getPackageManager().resolveActivity(started, 0);
            assertEquals(activity.getPackageName(), module.activityInfo.packageName);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real sizes
    public void optimizePageShowsEachShortcutRowWithItsTitle() {
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            HeartyServiceMainActivity activity = Robolectric.buildActivity(HeartyServiceMainActivity.class).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            View page = ((Fragment) ((CommonFragmentAdapter) pager.getAdapter()).getItem(0)).getView();
            // the score panel's ring shows on the page
            GradientProgressBar ring = page.findViewById(R.id.gradientProgressBar);
            ClearTrashUnionActivityTest.ringShowsUnder(ring);
            // the panel's shown texts (score, summary) lie inside it, one clear of the other, and inside the ring's
            // clear middle: its radius less its padding, its strips' longest border and their round ends
            ViewGroup panel = page.findViewById(R.id.panel_container);
            float middle = ring.getWidth() / 2f - ReflectionHelpers.<Float>getField(ring, "circlePadding")
                    - Math.max(ReflectionHelpers.<Float>getField(ring, "fgCircleBorderWidth"), ReflectionHelpers.<Float>getField(ring,
                            "bgCircleBorderWidth") + 1.5f * ring.getResources().getDisplayMetrics().density)
                    - ReflectionHelpers.<Integer>getField(ring, "fgCircleStrokeWidth") / 2f;
            List<Rect> texts = new ArrayList<Rect>();
            for (int i = 0; i < panel.getChildCount(); i++) {
                View text = panel.getChildAt(i);
                if (text instanceof TextView && text.isShown() && ((TextView) text).length() > 0) {
                    Rect bounds = new Rect(text.getLeft(), text.getTop(), text.getRight(), text.getBottom());
                    assertTrue(bounds.toString(), new Rect(0, 0, panel.getWidth(), panel.getHeight()).contains(bounds)
                            && bounds.height() >= ((TextView) text).getLineHeight());
                    float x = Math.max(ring.getLeft() + ring.getWidth() / 2f - bounds.left, bounds.right - ring.getLeft() - ring.getWidth() / 2f);
                    float y = Math.max(ring.getTop() + ring.getHeight() / 2f - bounds.top, bounds.bottom - ring.getTop() - ring.getHeight() / 2f);
                    assertTrue(bounds + " " + middle, Math.hypot(x, y) <= middle);
                    for (Rect other : texts) {
                        assertFalse(bounds + " " + other, Rect.intersects(bounds, other));
                    }
                    texts.add(bounds);
                }
            }
            assertEquals(2, texts.size());
            RecyclerView list = page.findViewById(R.id.features_list);
            // the loaded shortcuts, a third of the list's height each row, two to a row
            assertTrue(MainUIDataLoader.mShortcuts.size() > 2);
            assertEquals(MainUIDataLoader.mShortcuts.size(), list.getChildCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i).findViewById(R.id.shortcut);
                assertEquals(list.getHeight() / 3, row.getHeight());
                assertTrue(row.getHeight() > 0);
                ItemInfo info = (ItemInfo) row.getTag();
                assertEquals(info.title, ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            }
        }
    }

    @Test
    public void eachEntryOfTheMenuOpensAScreenOfTheApp() {
        HeartyServiceMainActivity activity = Robolectric.buildActivity(HeartyServiceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.size() > 0);
        // the permission request the screen makes on opening is no entry's doing
        shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < menu.size(); i++) {
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertTrue(String.valueOf(menu.getItem(i).getTitle()), started != null);
            assertEquals(activity.getPackageName(),
                    activity.getPackageManager().resolveActivity(started, 0).activityInfo.packageName);
        }
    }

    /** The views of the page that carry a tool (its ItemInfo as tag) and take its click. */
    private static void collectTools(View view, List<View> out) {
        if (view.getTag() instanceof ItemInfo && view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTools(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void shortcutsLoadedTwiceInARowAreListedOnce() throws Exception {
        MainUIDataLoader loader = MainUIDataLoader.getInstance();
        loader.startLoader();
        awaitLoads();
        int once = MainUIDataLoader.mShortcuts.size();
        assertTrue(once > 2);
        // the screen made again before the first load has run asks for the shortcuts again
        MainUIDataLoader.mShortcuts.clear();
        loader.startLoader();
        loader.startLoader();
        awaitLoads();
        assertEquals(once, MainUIDataLoader.mShortcuts.size());
    }

    /** Waits for the loads queued so far: AsyncTask.execute runs them one after another. */
    private static void awaitLoads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toolGridComesFromTheToolsConfiguration() {
        LoadTools tools = new LoadTools(RuntimeEnvironment.getApplication(), (View.OnClickListener) null);
        List<ToolsGroupInfo> groups = tools.getToolsGroupInfos();
        assertEquals(2, groups.size());
        ItemInfo virus = null;
        for (ToolsGroupInfo group : groups) {
            for (ItemInfo info : group.featuresViewInfo.shortcuts) {
                if (info instanceof VirusItemInfo) {
                    virus = info;
                }
            }
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_label_virus), virus.title);
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER", virus.intent.getAction());
    }

    @Test
    public void anItemIconWrittenToValuesIsStoredAsItsPng() {
        ContentValues values = new ContentValues();
        ReflectionHelpers.callStaticMethod(ItemInfo.class, "writeBitmap", ClassParameter.from(ContentValues.class, values),
                ClassParameter.from(Bitmap.class, Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)));
        byte[] icon = values.getAsByteArray("icon");
        Bitmap stored = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        assertEquals(3, stored.getWidth());
        assertEquals(2, stored.getHeight());
    }
}
