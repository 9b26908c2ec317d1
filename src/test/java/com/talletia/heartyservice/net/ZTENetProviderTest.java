/*
 * Checks the ignore-data-usage store two ways. IgnoreDataUsageUtil inserts and looks up entries
 * keyed by package and SIM slot. The ZTENetProvider content URI is also used directly: its insert
 * answers the new row's URI, and its query honours the caller's projection and selection.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZTENetProviderTest {

    @Test
    public void ignoredAppsAreAddedAndListedPerSim() {
        IgnoreDataUsageUtil util = IgnoreDataUsageUtil.getInstance();
        // The two apps go into different slots, 0 and 1, so the per-slot listing can be seen to
        // filter by slot.
        util.insertIgnoreDataUsageApp("com.example.video", IgnoreDataUsageItem.IGNORE, 0);
        util.insertIgnoreDataUsageApp("com.example.maps", IgnoreDataUsageItem.IGNORE, 1);

        List<String> sim0 = new ArrayList<String>();
        for (IgnoreDataUsageItem item : util.getIgnoreDataUsageApps(0)) {
            sim0.add(item.mPackageName);
        }
        assertTrue(sim0.contains("com.example.video"));
        // maps was stored under slot 1, so the slot 0 list must leave it out.
        assertFalse(sim0.contains("com.example.maps"));
        assertEquals(IgnoreDataUsageItem.IGNORE,
                util.getIgnoreDataUsageApp("com.example.maps", 1).mIgnore);
    }

    @Test
    public void insertAnswersTheRowUriAndQueryKeepsTheProjection() {
        Uri table = Uri.parse(ZTENetProvider.URI_IGNORE_DATA_USAGE);
        ContentValues cv = new ContentValues();
        cv.put("package_name", "com.example.news");
        cv.put("ignore_data_usage", IgnoreDataUsageItem.IGNORE);
        cv.put("sub_id", 0);

        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(table, cv);
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);
        // The row URI is the table URI followed by "/" and the new numeric id.
        assertEquals(ZTENetProvider.URI_IGNORE_DATA_USAGE + "/" + id, row.toString());

        // The selection binds the id as an argument to "id=?", so only the row just inserted can
        // match.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[] {"package_name"}, "id=?", new String[] {String.valueOf(id)}, null);
        // Only package_name was asked for, so the cursor holds a single column.
        assertEquals(1, c.getColumnCount());
        assertTrue(c.moveToFirst());
        assertEquals("com.example.news", c.getString(0));
        c.close();
    }
}
