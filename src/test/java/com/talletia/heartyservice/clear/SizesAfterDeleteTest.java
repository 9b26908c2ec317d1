package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class SizesAfterDeleteTest {

    /** The Optimize page's WeChat entry opens the WeChat files; the trash screen's photo line opens the photos. */
    @Test
    public void sizesAfterADeleteAreThoseOfTheFilesLeft() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        SettingUtils.getSharedPreferences("clear_info").edit().commit();
        AppsTestSupport.installApp("com.tencent.mm", 0, 0, 0);
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm/files");
        ClearTrashActivityTest.write(new File(files, "image/a.jpg"), 5000);
        ClearTrashActivityTest.write(new File(files, "image/b.jpg"), 6000);
        HeartyServiceMainActivity main = null;
        View page = null;
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            main = Robolectric.buildActivity(HeartyServiceMainActivity.class).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            page = ((Fragment) ((CommonFragmentAdapter) ((ViewPager) main.findViewById(R.id.viewpager))
                    .getAdapter()).getItem(0)).getView();
            for (int entry : new int[] {R.id.wechat_clear_feature, R.id.qq_clear_feature}) {
                ViewGroup row = page.findViewById(entry);
                ImageView picture = (ImageView) row.getChildAt(0);
                TextView title = (TextView) row.getChildAt(1);
                int[] at = new int[2];
                row.getLocationInWindow(at);
                assertTrue(row.isShown() && at[1] + row.getHeight() <= page.getRootView().getHeight());
                assertTrue(picture.getDrawable() != null && picture.getWidth() > 0 && picture.getHeight() > 0);
                assertTrue(title.getText().length() > 0 && title.getHeight() >= title.getLineHeight());
            }
            // QQ is not on the phone
            page.findViewById(R.id.qq_clear_feature).performClick();
            assertEquals(main.getString(R.string.qq_not_installed), ShadowToast.getTextOfLatestToast());
        }
        shadowOf(main).clearNextStartedActivities();
        page.findViewById(R.id.wechat_clear_feature).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WechatFileActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<WechatFileActivity> wechatScreen = Robolectric.buildActivity(WechatFileActivity.class, open).setup();
        final WechatFileActivity wechat = wechatScreen.get();
        final TextView picSize = wechat.findViewById(R.id.wechat_pic_size);
        ClearTrashActivityTest.waitFor(() -> StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, wechat, 11000)
                .equals(picSize.getText().toString()));

        // the kind's first picture is deleted
        wechat.findViewById(R.id.wechat_pic_layout).performClick();
        final GridSelectActivity pictures = Robolectric.buildActivity(GridSelectActivity.class,
                shadowOf(wechat).getNextStartedActivity()).setup().get();
        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(pictures, "mTrashList")));
        ListView listView = pictures.findViewById(android.R.id.list);
        GridView day = listView.getAdapter().getView(0, null, listView).findViewById(R.id.grid_view);
        final File first = new File(((TrashInfo) day.getAdapter().getItem(0)).getPath());
        File second = new File(((TrashInfo) day.getAdapter().getItem(1)).getPath());
        day.getAdapter().getView(0, null, day).findViewById(R.id.file_item_icon).performClick();
        pictures.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClearTrashActivityTest.waitFor(() -> !first.exists());
        pictures.finish();
        // back on the WeChat files, which scan again
        wechatScreen.pause().resume();
        assertTrue(second.exists());
        final String left = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, wechat, second.length());
        ClearTrashActivityTest.waitFor(() -> left.equals(picSize.getText().toString()));
        wechat.findViewById(R.id.wechat_pic_layout).performClick();
        final GridSelectActivity still = Robolectric.buildActivity(GridSelectActivity.class,
                shadowOf(wechat).getNextStartedActivity()).setup().get();
        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(still, "mTrashList")));
        TrashInfo kind = ReflectionHelpers.getField(still, "mTrashList");
        assertEquals(second.length(), kind.getSize());
        assertEquals(second.getPath(), kind.mChildTrashInfo.get(0).mChildTrashInfo.get(0).getPath());

        // three similar photos, the biggest kept, and one other
        long now = System.currentTimeMillis();
        File kept = DeepCleanScreensTest.photo("a.png", 100, true, now - 20000);
        final File similar = DeepCleanScreensTest.photo("b.png", 64, true, now - 10000);
        final File similar2 = DeepCleanScreensTest.photo("e.png", 72, true, now);
        File other = DeepCleanScreensTest.photo("c.png", 64, false, now - 2 * 24 * 3600 * 1000L);
        Robolectric.setupContentProvider(DeepCleanScreensTest.MediaPhotos.class, "media");
        ClearTrashUnionActivityTest.installSystemApp();
        // the photo line is written when the photo card is laid out, which at 360x640 it is
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        ActivityController<ClearTrashUnionActivity> trashScreen = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).setup();
        ClearTrashUnionActivity trash = trashScreen.get();
        final TextView photoLine = trash.findViewById(R.id.photo_status);
        final long all = kept.length() + similar.length() + similar2.length() + other.length();
        ClearTrashActivityTest.waitFor(() -> StringUtils.byteConverse2GMK(all).equals(photoLine.getText().toString()));
        trash.findViewById(R.id.menu_photo_layout).performClick();
        ActivityController<PhotoListActivity> photoScreen = Robolectric.buildActivity(PhotoListActivity.class,
                shadowOf(trash).getNextStartedActivity()).setup();
        final PhotoListActivity list = photoScreen.get();
        final List<?> rows = ReflectionHelpers.getField(list, "mDataList");
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Long>getField(rows.get(1), "mSize") == all);
        final ListView photoRows = list.findViewById(android.R.id.list);
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            photoRows.performItemClick(photoRows.getAdapter().getView(0, null, photoRows), 0, 0);
            final GridSelectActivity grid = Robolectric.buildActivity(GridSelectActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(grid, "mTrashList")));
            ShadowLooper.idleMainLooper();
            TrashInfo groups = ReflectionHelpers.getField(grid, "mTrashList");
            CheckBox box = grid.findViewById(R.id.check);
            assertTrue(box.isShown() && box.getWidth() > 0 && box.getHeight() > 0 && box.getButtonDrawable() != null);
            assertTrue(box.isChecked() && shows(box, android.R.attr.state_checked));
            // with all unticked there is nothing to delete
            ((View) box.getParent()).performClick();
            assertTrue(!box.isChecked() && !shows(box, android.R.attr.state_checked));
            assertEquals(0, groups.getSelectSize());
            assertFalse(grid.findViewById(R.id.button2).isEnabled());
            ((View) box.getParent()).performClick();
            assertTrue(box.isChecked() && shows(box, android.R.attr.state_checked));
            assertEquals(similar.length() + similar2.length(), groups.getSelectSize());
            if (qualifiers.isEmpty()) {
                grid.finish();
                continue;
            }
            grid.findViewById(R.id.button2).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ClearTrashActivityTest.waitFor(() -> !similar.exists() && !similar2.exists());
            grid.finish();
        }
        // back on the photo list, which rescans half a second later
        photoScreen.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final long rest = kept.length() + other.length();
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Long>getField(rows.get(1), "mSize") == rest);
        assertEquals(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, list, rest),
                ((TextView) photoRows.getAdapter().getView(1, null, photoRows).findViewById(R.id.des)).getText());
        list.finish();
        // back on the trash screen, whose cards are read again half a second later
        trashScreen.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ClearTrashActivityTest.waitFor(() -> StringUtils.byteConverse2GMK(rest).equals(photoLine.getText().toString()));
    }

    /** The box's picture is drawn in the state. */
    private static boolean shows(CheckBox box, int state) {
        for (int drawn : box.getButtonDrawable().getState()) {
            if (drawn == state) {
                return true;
            }
        }
        return false;
    }
}
