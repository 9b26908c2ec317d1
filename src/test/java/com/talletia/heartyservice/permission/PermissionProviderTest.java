/*
 * Exercises two permission providers through the ContentResolver. The first stores per-package
 * permission rows in level tables. A row inserted into the mid-level table reads back with the
 * given column set and the unset ones at -1, and it stays out of the high-level table; the single
 * level row can also be updated and read back. The second, Permission4OuterProvider, sets and
 * queries an app's permissions through the fake privacy service, taking the package name in
 * selectionArgs. It answers null for a package it has no data for.
 */
package com.talletia.heartyservice.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void storesPackageSettingsPerLevelWithUnsetPermissionsAtMinusOne() {
        ContentValues values = new ContentValues();
        values.put(PermissionDB.COLUMN_PKGNAME, "com.example.game");
        values.put(PermissionDB.COLUMN_SENDSMS, 1);
        // Only the package and send-SMS columns are given; every other permission column is left
        // unset.
        Uri row = resolver.insert(PermissionDB.MidLevel.CONTENT_URI, values);

        // Querying the returned row URI reads just that row.
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("com.example.game", c.getString(c.getColumnIndex(PermissionDB.COLUMN_PKGNAME)));
            assertEquals(1, c.getInt(c.getColumnIndex(PermissionDB.COLUMN_SENDSMS)));
            // Camera was never set, so it reads back as -1.
            assertEquals(-1, c.getInt(c.getColumnIndex(PermissionDB.COLUMN_CAMERA)));
        }
        try (Cursor c = resolver.query(PermissionDB.HighLevel.CONTENT_URI, null, null, null, null)) {
            // The mid and high tables are separate: the insert into mid leaves high empty.
            assertEquals(0, c.getCount());
        }

        ContentValues level = new ContentValues();
        level.put(PermissionDB.Level.COLUMN_LEVEL, 2);
        // An update with no selection changes exactly one row, so the level table holds a single
        // row.
        assertEquals(1, resolver.update(PermissionDB.Level.CONTENT_URI, level, null, null));
        try (Cursor c = resolver.query(PermissionDB.Level.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndex(PermissionDB.Level.COLUMN_LEVEL)));
        }
    }

    @Test
    public void outerProviderSetsAndReadsAnAppsPermissionsThroughThePrivacyService() {
        AppsTestSupport.registerPrivacyService(1);
        Uri base = Uri.parse("content://" + Permission4OuterProvider.AUTHORITY);
        // The package is passed as selectionArgs to both the update and the query.
        String[] pkg = {"com.example.game"};

        ContentValues values = new ContentValues();
        values.put("pkgName", "com.example.game");
        values.put("send_sms", PermissionSettingUtils.APP_PERMISSION_DENIED);
        assertEquals(1, resolver.update(Uri.withAppendedPath(base, "set_app_permissions"), values, null, pkg));

        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "query_app_permissions"), null, null, pkg, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("com.example.game", c.getString(c.getColumnIndex("packageName")));
            // The query answers the column as "SEND_SMS", while the update took "send_sms".
            assertEquals(PermissionSettingUtils.APP_PERMISSION_DENIED, c.getInt(c.getColumnIndex("SEND_SMS")));
        }
        // A package with no stored data gets null rather than an empty cursor.
        assertNull(resolver.query(Uri.withAppendedPath(base, "query_app_permissions"), null, null,
                new String[] {"com.example.other"}, null));
    }
}
