package com.talletia.heartyservice.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SysInfoTest {

    @Test
    public void readsTheVendorVersionAndTheMemory() {
        assertFalse(SysInfo.isMFV5_2_0UP());
        ShadowSystemProperties.override("ro.build.MiFavor_version", "5.3");
        assertTrue(SysInfo.isMFV5_2_0UP());
        assertTrue(SysInfo.getAvailMemory() > 0);
    }
}
