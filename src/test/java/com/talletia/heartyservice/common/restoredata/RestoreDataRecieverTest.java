package com.talletia.heartyservice.common.restoredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talletia.heartyservice.antieavesdrop.AntiEavesdropUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.setting.GeneralSettingUtils;
import com.talletia.privacy.IZTEPrivacyManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RestoreDataRecieverTest {

    @Test
    public void settingsReadBackFromTheRestoreFolderAndBackupsCanBeRemoved() {
        RestoreDataModel model = RestoreDataModel.getInstance();
        Map<String, String> data = new HashMap<String, String>();
        data.put("TRAFFIC_MONITOR", "true");
        data.put("com.example.app", "false");
        File file = new File(model.getRestoreDir(), "net_traffic_settings.xml");
        assertTrue(model.backupData(file, data));

        HashMap<String, String> read = model.readXmlAttr(file, Arrays.asList("TRAFFIC_MONITOR"));
        assertEquals(1, read.size());
        assertEquals("true", read.get("TRAFFIC_MONITOR"));
        assertEquals(data, model.readXmlAttr(file));

        RestoreDataReciever.removeAllZteDataOfBackupAndRestore();
        assertNull(model.readXmlAttr(file));
    }

    @Test
    public void aRestoredBackupSwitchesCallRecordingProtectionAsItWasSaved() throws Exception {
        // A device whose privacy service supports anti-recording, with protection off.
        ReflectionHelpers.setStaticField(ZTEPrivacyManagerUtils.class, "sPrivacyManager", null);
        ShadowServiceManager.addBinderService("privacy", IZTEPrivacyManager.class, new IZTEPrivacyManager.Stub() {
            @Override
            public int getSecurityExtentionVersion() {
                return 10;
            }
        });
        AntiEavesdropUtils.disableAntieavesdrop();
        RestoreDataModel model = RestoreDataModel.getInstance();
        Map<String, String> data = new HashMap<String, String>();
        data.put("anti-eavesdrop", "true");
        assertTrue(model.backupData(new File(model.getRestoreDir(), "general_settings.xml"), data));

        GeneralSettingUtils.restoreRestoreData();
        for (int i = 0; i < 100 && !AntiEavesdropUtils.isAntieavesdropEnable(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AntiEavesdropUtils.isAntieavesdropEnable());
    }
}
