/*
 * Checks the per-app permission setter and getter against a privacy service registered through
 * AppsTestSupport and one installed app that requests only the contacts permission. The first test
 * sets the contacts category to deny, ask and grant in turn and reads each value back at once. It
 * also expects a category the app never requests to read as unsupported. The second registers the
 * service with 0 instead of 3 and expects even a requested category to read as unsupported after a
 * deny.
 */
package com.talletia.heartyservice.permission;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingUtilsTest {

    private static final String PKG = "com.example.game";

    @Test
    public void anAppsPermissionIsSetToDenyAskAndAllowThroughThePrivacyService() {
        AppsTestSupport.registerPrivacyService(3);
        AppsTestSupport.installApp(PKG, 0, 0, 0, Manifest.permission.READ_CONTACTS);
        PermissionSettingUtils utils = PermissionSettingUtils.getInstance();
        int contacts = PermissionSettingUtils.PERMISSION_CATEGORY_READ_CONTACT;

        // The order of the three types does not matter, because each value is read back before the
        // next set overwrites it.
        for (int type : new int[] {PermissionSettingUtils.APP_PERMISSION_DENIED,
                PermissionSettingUtils.APP_PERMISSION_ASK, PermissionSettingUtils.APP_PERMISSION_GRANTED}) {
            utils.setAppCategoryPermission(contacts, PKG, type);
            assertEquals(type, utils.getAppCategoryPermissionType(contacts, PKG));
        }
        // Camera is a category the app does not request, so it reads as unsupported even with the
        // service registered.
        assertEquals(PermissionSettingUtils.APP_PERMISSION_UNSUPPORTED,
                utils.getAppCategoryPermissionType(PermissionSettingUtils.PERMISSION_CATEGORY_CAMERA, PKG));
    }

    @Test
    public void withoutTheSecurityExtensionNothingIsControlled() {
        // Passing 0 here, where the first test passes 3, is the only setup difference between the
        // two tests, and it makes the set call below have no visible effect.
        AppsTestSupport.registerPrivacyService(0);
        AppsTestSupport.installApp(PKG, 0, 0, 0, Manifest.permission.READ_CONTACTS);
        PermissionSettingUtils utils = PermissionSettingUtils.getInstance();
        utils.setAppCategoryPermission(PermissionSettingUtils.PERMISSION_CATEGORY_READ_CONTACT, PKG,
                PermissionSettingUtils.APP_PERMISSION_DENIED);
        assertEquals(PermissionSettingUtils.APP_PERMISSION_UNSUPPORTED, utils.getAppCategoryPermissionType(
                PermissionSettingUtils.PERMISSION_CATEGORY_READ_CONTACT, PKG));
    }
}
