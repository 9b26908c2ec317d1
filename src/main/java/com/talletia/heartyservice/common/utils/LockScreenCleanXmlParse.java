/*
 * Loads a lock-screen clean setting from a fixed XML file path into static fields that the getters
 * then read. The lockscreen_clean_enable text feeds both the enabled check and the delay, and
 * white-list becomes a string array. Until parseXml succeeds, the getters return the defaults, so
 * callers check xmlExists and run parseXml first. The fields are shared static state with no
 * locking.
 */
package com.talletia.heartyservice.common.utils;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockScreenCleanXmlParse {
    private static final String TAG = "LockScreenCleanXmlParse";
    
    private static String CONFIG_PATH = "/etc/hs_customize/hs_lockscreen_clean_setting.xml";
    /**
     * Raw text of the lockscreen_clean_enable tag; the default "10" reads as disabled yet gives a
     * delay of 10.
     */
    private static String LOCKSCREEN_CLEAN_ENABLE = "10";
    /**
     * Stays null until a white-list tag with non-empty text has been parsed.
     */
    private static String[] whiteList;
    
    public static boolean isLockScreenCleanEnabled() {
        return "enable".equals(LOCKSCREEN_CLEAN_ENABLE);
    }

    /**
     * Integer.decode also accepts hex, so "0x1E" gives 30. Text such as "enable" throws, and delay
     * keeps 10.
     */
    public static int getLockScreenCleanDelay() {
        int delay = 10;
        try {
            delay = Integer.decode(LOCKSCREEN_CLEAN_ENABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only -1, 1, 10 and 30 pass; for example "5" is logged and replaced by 10.
        if(delay != -1 && delay !=1 && delay != 10 && delay != 30) {
            Log.d(TAG, "getLockScreenCleanDelay,delay=" + delay);
            delay = 10;
        }
        Log.d(TAG, "getLockScreenCleanDelay,return delay=" + delay);
        return delay;
    }
    
    public static String[] getWhiteList() {
        return whiteList;
    }

    public static boolean xmlExists() {
        File file = getXmlFile(CONFIG_PATH);
        return file.exists();
    }

    private static File getXmlFile(String path) {
        File file = new File(path);
        return file;
    }

    public static void parseXml() {
        // try-with-resources closes the stream. A missing file or bad XML is printed, and fields
        // set before the failure keep their values.
        try (FileInputStream stream = new FileInputStream(getXmlFile(CONFIG_PATH))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("lockscreen_clean_enable".equals(parser.getName())) {
                            // nextText consumes up to the matching end tag, so the next() below
                            // moves past it.
                            LOCKSCREEN_CLEAN_ENABLE = parser.nextText();
                        } else if ("white-list".equals(parser.getName())) {
                            String text = parser.nextText();
                            if (text != null && text.length() > 0) {
                                // Spaces are removed before splitting, so " a, b" gives ["a",
                                // "b"]; a later white-list tag replaces an earlier list.
                                whiteList = text.replace(" ", "").split(",");
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
