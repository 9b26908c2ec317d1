/*
 * Drives PasswordContentProvider through a ContentResolver over one package's row. It inserts the
 * row with state 1, reads it back by name, updates it to 0, reads it through the full list,
 * deletes it by name and then sees the list empty. stateOf reads a row, checks that its package
 * column is the test package and returns its state.
 */
package com.talletia.heartyservice.privacy.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the autofill provider stores a package's prompt state and returns it by name and in the full list. */
@RunWith(RobolectricTestRunner.class)
public class PasswordContentProviderTest {

    private static final String PKG = "com.example.shop";

    @Test
    public void packageState_insertQueryUpdateDelete() {
        Robolectric.setupContentProvider(PasswordContentProvider.class, PasswordContentProvider.AUTHORITY_PRIVACY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(PasswordContentProvider.COLUMN_PACKAGE_NAME, PKG);
        values.put(PasswordContentProvider.COLUMN_STATE, 1);
        assertNotNull(resolver.insert(Uri.parse(PasswordContentProvider.URI_PACKAGE_STATE_INSERT), values));
        assertEquals(1, stateOf(resolver, Uri.parse(PasswordContentProvider.URI_PACKAGE_STATE_QUERY_BY_NAME + "/" + PKG)));

        values.put(PasswordContentProvider.COLUMN_STATE, 0);
        // The update passes no selection and must still report exactly one changed row; with a
        // single row in the table that count holds whether or not the provider picks the row by
        // the package in values.
        assertEquals(1, resolver.update(Uri.parse(PasswordContentProvider.URI_PACKAGE_STATE_UPDATE), values, null, null));
        // Reading the state through the full list works because the list holds only this one row,
        // which comes first.
        assertEquals(0, stateOf(resolver, Uri.parse(PasswordContentProvider.URI_PACKAGE_STATE_QUERY_ALL)));

        // The delete URI carries the package name as its last segment, as the by-name query does.
        assertEquals(1, resolver.delete(Uri.parse(PasswordContentProvider.URI_PACKAGE_STATE_DELETE + "/" + PKG), null, null));
        try (Cursor cur = resolver.query(Uri.parse(PasswordContentProvider.URI_PACKAGE_STATE_QUERY_ALL), null, null, null, null)) {
            assertEquals(0, cur.getCount());
        }
    }

    private static int stateOf(ContentResolver resolver, Uri uri) {
        try (Cursor cur = resolver.query(uri, null, null, null, null)) {
            // moveToFirst must succeed, so a missing row fails here rather than at the column
            // reads.
            assertTrue(cur.moveToFirst());
            assertEquals(PKG, cur.getString(cur.getColumnIndex(PasswordContentProvider.COLUMN_PACKAGE_NAME)));
            return cur.getInt(cur.getColumnIndex(PasswordContentProvider.COLUMN_STATE));
        }
    }
}
