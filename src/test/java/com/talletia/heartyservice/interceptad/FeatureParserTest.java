package com.talletia.heartyservice.interceptad;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureParserTest {

    @Test
    public void bundledAdFeaturesAreCopiedInAndReadBack() {
        AdInfo pangle = FeatureParser.getInstance().getMapIds().get("2");
        assertEquals(4, FeatureParser.getInstance().getMapIds().size());
        assertEquals("Pangle", pangle.name);
        assertEquals("com.bytedance.sdk.openadsdk", pangle.feature[0]);
        assertEquals(3, pangle.interceptType);
    }

    @Test
    public void storedRecordGivesItsKnownAdsAndSkipsAnIdNoLongerInTheFeatures() {
        FeatureParser parser = FeatureParser.getInstance();
        List<String> ids = new ArrayList<String>(parser.getMapIds().keySet());
        ContentValues record = new ContentValues();
        record.put("pkgname", "com.example.game");
        record.put("version", 3);
        record.put("ads", ids.get(0) + "|999|" + ids.get(1));
        record.put("isblock", 1);
        parser.getRecordDBHelper().insert(record);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 3;

        ApplicationAdInfo found = parser.parsePackage(game);
        assertEquals(2, found.adList.size());
        assertEquals(parser.getMapIds().get(ids.get(0)).name, found.adList.get(0).name);
        assertEquals(parser.getMapIds().get(ids.get(1)).name, found.adList.get(1).name);
        assertEquals(1, found.isblock);
    }

    @Test
    public void rescanOfAnUpdatedAppDropsTheOldVersionsRecord() {
        AppsTestSupport.installApp("com.example.puzzle", 0, 0, 0);
        FeatureParser parser = FeatureParser.getInstance();
        // The installed version 0 was scanned already, and so was the old version 3.
        for (int version : new int[] {0, 3}) {
            ContentValues record = new ContentValues();
            record.put("pkgname", "com.example.puzzle");
            record.put("version", version);
            record.put("ads", "2");
            record.put("isblock", 1);
            parser.getRecordDBHelper().insert(record);
        }

        parser.scanNewInstalledPkgAds("com.example.puzzle");
        try (Cursor old = parser.getRecordDBHelper().query(new String[] {"version"},
                "pkgname = ? AND version = 3", new String[] {"com.example.puzzle"})) {
            assertEquals(0, old.getCount());
        }
    }
}
