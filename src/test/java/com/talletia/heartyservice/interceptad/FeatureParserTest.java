package com.talletia.heartyservice.interceptad;

import static org.junit.Assert.assertEquals;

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
}
