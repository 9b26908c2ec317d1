package com.talletia.heartyservice.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SysInfoTest {

    @Test
    public void readsTheVendorVersionAndTheMemory() {
        assertFalse(SysInfo.isMFV5_2_0UP());
        ShadowSystemProperties.override("ro.build.MiFavor_version", "5.3");
        assertTrue(SysInfo.isMFV5_2_0UP());
        assertTrue(SysInfo.getAvailMemory() > 0);

        // a phone with more than 16 GB keeps its size (24 GB), one with 3.9 GB shows 4 GB
        ReflectionHelpers.setStaticField(SysInfo.class, "totalMemory", 23_600_000_000L);
        assertEquals(24_000_000_000L, SysInfo.getTotalMemory());
        ReflectionHelpers.setStaticField(SysInfo.class, "totalMemory", 3_933_425_664L);
        assertEquals(4_000_000_000L, SysInfo.getTotalMemory());
    }

    @Test
    public void versionFivePointTwoItselfCountsAsFivePointTwoAndUp() {
        ShadowSystemProperties.override("ro.build.MiFavor_version", "5.2");
        assertTrue(SysInfo.isMFV5_2_0UP());
        ShadowSystemProperties.override("ro.build.MiFavor_version", "5.1");
        assertFalse(SysInfo.isMFV5_2_0UP());
    }
}
