/*
 * Drives the refactored permission screens in Robolectric on a package manager stubbed by
 * AppsTestSupport, with platform permissions added through the shadow package manager. The first
 * test installs three apps and builds the host activity from its scanner action. It waits until
 * the package list fragment's adapter shows exactly the two apps that request a dangerous
 * permission, then clicks the mail row and checks the intent that was started. The second test
 * builds the all-apps screen once per permission, each time with the bundle the tab passes, and
 * waits for the toolbar title to match that permission's label.
 */
package com.talletia.heartyservice.permission.refactor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Job 9, refactored screens: the apps that ask for a managed permission are listed, a tap opens the app's permissions, and one permission's list opens with the extras its tab gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class RefactorPermissionHostTest {

    /** A dangerous permission of the platform, as the phone defines it. */
    private static void platformPermission(String name, String group) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.group = group;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // Adding the info to the application's shadow package manager makes later lookups of this
        // permission name return it, with the group and dangerous level set above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
    }

    @Test
    public void appsAskingForPermissionsAreListed() {
        AppsTestSupport.registerPrivacyService(3);
        platformPermission(Manifest.permission.READ_CONTACTS, "android.permission-group.CONTACTS");
        platformPermission(Manifest.permission.ACCESS_FINE_LOCATION, "android.permission-group.LOCATION");
        AppsTestSupport.installApp("com.example.game", 0, 0, 0, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0, Manifest.permission.READ_CONTACTS);
        AppsTestSupport.installApp("com.example.clock", 0, 0, 0); // asks for nothing: not listed

        RefactorPermissionHost host = Robolectric.buildActivity(RefactorPermissionHost.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER_R")).setup().get();
        // mPkgCtrlFragment and listView are private fields read by reflection, so renaming either
        // one breaks this test when it runs, not when it compiles.
        RefactorPackageControlFragment apps = ReflectionHelpers.getField(host, "mPkgCtrlFragment");
        ListView list = ReflectionHelpers.getField(apps, "listView");
        Map<String, View> views = new HashMap<>();
        // The list fills in asynchronously, so waitFor repeats this check. Each pass rebuilds
        // every row with a null convertView and keys it by the app name it shows. The map keeps
        // entries from earlier passes, so a row for the clock app, once seen, would keep the key
        // set from ever matching.
        AppsTestSupport.waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                views.put(((TextView) row.findViewById(R.id.app_name)).getText().toString(), row);
            }
            return views.keySet().equals(new HashSet<>(Arrays.asList("com.example.game", "com.example.mail")));
        });

        // The click uses the mail row kept from the last poll and goes to list_item_layout inside
        // the row, not to the row view itself.
        views.get("com.example.mail").findViewById(R.id.list_item_layout).performClick();
        // The shadow activity only records the started intent, so no control activity is created
        // here.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RefactorAppPermissonsControlActivity.class.getName(), next.getComponent().getClassName());
        // The test pins both names: the bundle extra AppPermsCtrl and the apkname key inside it.
        assertEquals("com.example.mail", next.getBundleExtra("AppPermsCtrl").getString("apkname"));
    }

    /** The list of one permission, opened as the permissions tab opens it, is titled with that permission. */
    @Test
    public void onePermissionsListIsTitledWithIt() {
        AppsTestSupport.registerPrivacyService(3);
        // Each row pairs a permission with its platform group. labels holds the expected title for
        // the same index, so the two arrays must stay in step.
        String[][] permissions = {
            {Manifest.permission.READ_CONTACTS, "android.permission-group.CONTACTS"},
            {Manifest.permission.CALL_PHONE, "android.permission-group.PHONE"}};
        int[] labels = {R.string.perm_read_contacts, R.string.perm_phoneCall};
        for (int i = 0; i < permissions.length; i++) {
            Bundle permission = new Bundle();
            permission.putString("permissionName", permissions[i][0]);
            permission.putString("groupName", permissions[i][1]);
            // A fresh activity is built for each permission, with the bundle under
            // PermForAllAppCtrl in the same shape the permissions tab uses.
            RefactorPermissionForAllAppsActivity screen = Robolectric.buildActivity(RefactorPermissionForAllAppsActivity.class,
                    new Intent().putExtra("PermForAllAppCtrl", permission)).setup().get();
            Toolbar toolbar = screen.findViewById(R.id.toolbar);
            // label is a new local on each pass because the lambda below needs an effectively
            // final value.
            String label = screen.getString(labels[i]);
            // String.valueOf turns a null title into the text null, so a toolbar with no title
            // fails the wait instead of throwing.
            AppsTestSupport.waitFor(() -> label.equals(String.valueOf(toolbar.getTitle())));
        }
    }
}
