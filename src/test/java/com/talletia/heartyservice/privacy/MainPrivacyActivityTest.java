package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.privacy.password.ui.PasswordMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;

/** Job 2: the privacy home shows its tiles with room (no phone tiles while the space holds no contacts), the password tile opening its screen and the storage tiles asking for storage; the add dialog shows each kind on its colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class MainPrivacyActivityTest {

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        // The screen opens after login, which leaves the space's private key loaded.
        PrivacyFacade.setPrivateKey(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        MainPrivacyActivity activity = Robolectric.buildActivity(MainPrivacyActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) {
            // screens started on entry are not the tiles'
        }
        GridView grid = activity.findViewById(R.id.main_privacy_grid);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(4, adapter.getCount());
        // each tile shows with room for a user to tap it
        assertEquals(adapter.getCount(), grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertTrue(grid.getChildAt(i).getWidth() > 0 && grid.getChildAt(i).getHeight() > 0);
        }

        // The picture, video and file tiles need the storage volume, which the host has not mounted.
        for (int i = 0; i < 3; i++) {
            adapter.getView(i, null, grid).findViewById(R.id.privacy_grid_item_layout).performClick();
            assertNull(shadow.getNextStartedActivity());
            assertEquals(activity.getString(R.string.SD_not_exit), ShadowToast.getTextOfLatestToast());
        }
        adapter.getView(3, null, grid).findViewById(R.id.privacy_grid_item_layout).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(PasswordMainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(activity.getPackageManager().resolveActivity(next, 0));

        // The add dialog: each kind on a circle of its own colour
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_SMS", "android.permission.WRITE_SMS",
                "android.permission.WRITE_CALL_LOG", "android.permission.READ_CALL_LOG", "android.permission.CALL_PHONE",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ZTE_WRITE_MSG");
        assertTrue(shadow.clickMenuItem(R.id.privacy_add));
        GridView add = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.privacy_add_gridView);
        int[][] kinds = {{R.string.privacy_add_group_image, R.color.privacy_image_color},
                {R.string.privacy_add_group_video, R.color.prvacy_video_cam_color},
                {R.string.privacy_add_group_file, R.color.privacy_insert_drive_file_color}};
        assertEquals(kinds.length, add.getAdapter().getCount());
        for (int i = 0; i < kinds.length; i++) {
            View item = add.getAdapter().getView(i, null, add);
            assertEquals(activity.getString(kinds[i][0]),
                    ((TextView) item.findViewById(R.id.privacy_add_text_item)).getText().toString());
            GradientDrawable circle = (GradientDrawable) item.findViewById(R.id.main_privacy_image_layout).getBackground();
            assertEquals(activity.getColor(kinds[i][1]), circle.getColor().getDefaultColor());
        }
    }
}
