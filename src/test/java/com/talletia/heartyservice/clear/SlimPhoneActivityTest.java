package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlimPhoneActivityTest {

    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    @Test
    public void deepCleanShowsTheBigFilesFoundAndRecordsThem() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        File big = new File(Environment.getExternalStorageDirectory(), "Movies/trip.bin");
        big.getParentFile().mkdirs();
        RandomAccessFile f = new RandomAccessFile(big, "rw");
        f.setLength(12L << 20);
        f.close();

        final SlimPhoneActivity activity = Robolectric.buildActivity(SlimPhoneActivity.class).setup().get();
        final Object bigItem = ReflectionHelpers.<List<?>>getField(activity, "mDataList").get(2);
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Boolean>getField(bigItem, "mHasFinish"));
        TrashInfo found = ReflectionHelpers.getField(bigItem, "mTrashList");
        assertEquals(big.length(), found.getSize());
        assertEquals(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, activity, big.length()),
                ReflectionHelpers.callInstanceMethod(bigItem, "getSummary"));
        assertEquals(big.length(), DeepClearDBHelper.getBigfileSize());
    }

    /** The installed apps' row sums each app's code and data, the cache being part of the data. */
    @Test
    public void installedAppsRowCountsEachAppsCacheOnce() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        AppsTestSupport.installApp("com.example.game", 4000, 5000, 3000);
        AppsTestSupport.installApp("com.example.mail", 1000, 2000, 500);

        final SlimPhoneActivity activity = Robolectric.buildActivity(SlimPhoneActivity.class).setup().get();
        final Object appsItem = ReflectionHelpers.<List<?>>getField(activity, "mDataList").get(6);
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Boolean>getField(appsItem, "mHasFinish"));
        TrashInfo found = ReflectionHelpers.getField(appsItem, "mTrashList");
        assertEquals(4000 + 5000 + 3000 + 1000 + 2000 + 500, found.getSize());
    }
}
