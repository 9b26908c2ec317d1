/*
 * Opens one app's permission screen and denies a permission from its list. A fake privacy service
 * and an installed app asking for READ_CONTACTS are set up first. The screen is launched with the
 * package and label in the "AppPermsCtrl" bundle, and the test waits for the adapter to fill.
 * Picking the reject entry for the contacts row must store APP_PERMISSION_DENIED for that category
 * and package.
 */
package com.talletia.heartyservice.permission;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AppPermissonsControlActivityTest {

    private static final String PKG = "com.example.game";

    @Test
    public void anAppsPermissionIsShownAndDeniedFromItsScreen() {
        AppsTestSupport.registerPrivacyService(3);
        AppsTestSupport.installApp(PKG, 0, 0, 0, Manifest.permission.READ_CONTACTS);
        Bundle app = new Bundle();
        app.putString("apkname", PKG);
        app.putString("appname", "Game");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPermissonsControlActivity.class)
                .putExtra("AppPermsCtrl", app);
        AppPermissonsControlActivity screen =
                Robolectric.buildActivity(AppPermissonsControlActivity.class, intent).setup().get();
        // listAdapter is not reachable from outside the activity, so it is read by reflection.
        AppPermissonsControlActivity.MultiSubPermissionGroupListAdapter list = ReflectionHelpers.getField(screen, "listAdapter");
        // The list fills after setup returns; waitFor polls until at least one row is present.
        AppsTestSupport.waitFor(() -> list.getItemCount() > 0);

        int contacts = -1;
        for (int i = 0; i < list.getItemCount(); i++) {
            // Group header rows are skipped; only permission rows are cast to PermissionItem and
            // checked for the contacts category. If no row matches, contacts stays -1.
            if (!list.isGroupItem(i) && ((AppPermissonsControlActivity.PermissionItem) list.getItemAtIndex(i))
                    .getPermissonCategory() == PermissionSettingUtils.PERMISSION_CATEGORY_READ_CONTACT) {
                contacts = i;
            }
        }
        // Passes the reject spinner id directly, the choice a user would make for that row.
        list.DoItemSelected(contacts, AppPermissonsControlActivity.MultiSubPermissionGroupListAdapter.SPINNER_ITEM_ID_REJECT);
        ShadowLooper.idleMainLooper();
        // The stored setting is read back through PermissionSettingUtils, not from the screen.
        assertEquals(PermissionSettingUtils.APP_PERMISSION_DENIED, PermissionSettingUtils.getInstance()
                .getAppCategoryPermissionType(PermissionSettingUtils.PERMISSION_CATEGORY_READ_CONTACT, PKG));
    }
}
