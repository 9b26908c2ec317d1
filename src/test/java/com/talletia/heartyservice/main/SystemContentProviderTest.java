/*
 * Queries the app's system content provider through the resolver. Selection "p" returns name/value
 * rows, and selection "b" with a JSON argument returns a JSON answer. Delete resets the counts,
 * and each check(19) call raises the p19 count that the "p" query reports.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemContentProviderTest {

    private static final Uri URI = Uri.parse("content://com.talletia.heartyservice.system");
    private final ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();

    /**
     * Reads every row of the "p" query into a map from column 0 to column 1; if a name repeats,
     * the later row overwrites the earlier one.
     */
    private Map<String, String> params() {
        Map<String, String> values = new HashMap<String, String>();
        try (Cursor c = resolver.query(URI, null, "p", null, null)) {
            while (c.moveToNext()) values.put(c.getString(0), c.getString(1));
        }
        return values;
    }

    @Test
    public void answersModuleCountsAndInstalledPackagesAndResetsOnDelete() {
        HeartyServiceApp.getDefault().check(19);
        HeartyServiceApp.getDefault().check(19);
        // Two check(19) calls give the text "2"; after delete, the same key reads "0".
        assertEquals("2", params().get("p19"));
        // The p50 row carries the running SDK level as text.
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), params().get("p50"));

        try (Cursor c = resolver.query(URI, null, "b", new String[] {
                "{\"packageName\":\"com.example.a\",\"appName\":\"A\",\"versionCode\":\"3\",\"downloadType\":\"1\",\"time\":5}"}, null)) {
            assertTrue(c.moveToFirst());
            String json = c.getString(0);
            assertTrue(json.contains("\"p\":\"com.example.a\""));
            assertTrue(json.contains("com.talletia.heartyservice"));
        }

        resolver.delete(URI, null, new String[0]);
        assertEquals("0", params().get("p19"));
    }
}
