/*
 * Checks the white list round trip. A detected virus record that is ignored leaves the detected
 * list and appears as one row on the white list screen. Clicking that row's button restores it,
 * emptying both the row list and the ignore list and returning the package to the detected list.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.VirusScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirusWhiteListTest {

    @Test
    public void anIgnoredThreatIsListedAndRestoredFromTheWhiteList() {
        VirusScanResult found = new VirusScanResult();
        found.pkgName = "com.example.bad";
        found.softName = "Bad";
        found.resultCode = VirusScanResult.TYPE_VIRUS;
        found.apkType = 0;
        VirusDBUtils.insertAppInfoToTable(Arrays.asList(found), false);
        VirusDBUtils.ignoreVirusInDB("com.example.bad", 0);
        assertTrue(VirusDBUtils.getDetectedNotSecurityAppList().isEmpty());

        VirusWhiteListActivity screen = Robolectric.buildActivity(VirusWhiteListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 is built afresh, yet its click must update the adapter the list already holds, as
        // the counts below show.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();

        assertEquals(0, list.getAdapter().getCount());
        assertTrue(VirusDBUtils.getIgnoreList().isEmpty());
        assertEquals("com.example.bad", VirusDBUtils.getDetectedNotSecurityAppList().get(0).pkgName);
    }
}
