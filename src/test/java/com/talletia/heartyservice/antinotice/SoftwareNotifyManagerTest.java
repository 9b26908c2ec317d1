package com.talletia.heartyservice.antinotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 14: the notification manager lists user apps by permission and its switch changes an app's permission. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareNotifyManagerTest {

    @Test
    public void blockedApp_isListedUnderBlockedAndItsSwitchAllowsIt() throws InterruptedException {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.chatty";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.flags = 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        AppNotificationManager.setNotificationEnable(false, app);

        ActivityController<SoftwareNotifyManager> controller = Robolectric.buildActivity(SoftwareNotifyManager.class).setup();
        ExpandableListView list = controller.get().findViewById(R.id.list);
        // The list is filled by a background task.
        for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // header (allowed), header (blocked), the blocked app
        assertEquals(3, adapter.getGroupCount());
        CompoundButton toggle = adapter.getGroupView(2, false, null, new FrameLayout(controller.get()))
                .findViewById(R.id.switch_button);
        assertFalse(AppNotificationManager.getPkgNotifyPermission(controller.get(), app.packageName));

        // a tap on the switch
        toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(AppNotificationManager.getPkgNotifyPermission(controller.get(), app.packageName));

        // Back on the screen, the app is listed under the allowed header: header (allowed), the app, header (blocked).
        controller.pause().resume();
        AppsTestSupport.waitFor(() -> list.getExpandableListAdapter() != adapter);
        ExpandableListAdapter reloaded = list.getExpandableListAdapter();
        assertEquals(3, reloaded.getGroupCount());
        SoftwareNotifyManager.NotifyGroup allowed = (SoftwareNotifyManager.NotifyGroup) reloaded.getGroup(1);
        assertFalse(allowed.isTitle);
        assertEquals(app.packageName, allowed.pkgInfo.packageName);
    }
}
