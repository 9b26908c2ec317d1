/*
 * Checks the customize-file reader. With no file at the configured path, parseCustomizeFile gives
 * null. After CONFIG_PATH is pointed at a temporary XML file, the carrier value and the two flags
 * must come from that file's config element.
 */
package com.talletia.heartyservice.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlParseUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void customizeFileAbsentGivesDefaultsPresentGivesItsValues() throws Exception {
        // No file exists at the default path in the test, so the lookup returns null.
        assertNull(XmlParseUtils.parseCustomizeFile("carrier"));
        File file = dir.newFile("hs_customize.xml");
        FileWriter w = new FileWriter(file);
        w.write("<?xml version=\"1.0\"?><hs><config carrier=\"foreign\" handservice=\"enable\"/></hs>");
        w.close();
        // CONFIG_PATH is redirected through reflection so the reader opens the temporary file.
        ReflectionHelpers.setStaticField(XmlParseUtils.class, "CONFIG_PATH", file.getPath());
        assertEquals("foreign", XmlParseUtils.getCarrier());
        // carrier="foreign" makes isForeignVersion true, and handservice="enable" makes
        // isHandServiceEnable true.
        assertTrue(XmlParseUtils.isForeignVersion() && XmlParseUtils.isHandServiceEnable());
    }
}
