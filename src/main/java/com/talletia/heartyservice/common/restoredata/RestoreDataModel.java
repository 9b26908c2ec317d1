/*
 * One shared instance writes a map of string settings to an XML file and reads a file back into a
 * map. backupData and the two-argument readXmlAttr are synchronized on that instance, so within
 * this process a write and a read do not interleave. getBackupDir and getRestoreDir return folders
 * under the app's files directory, creating them on first use. Null values are written as empty
 * strings, so reading them back gives "" rather than null.
 */
package com.talletia.heartyservice.common.restoredata;

import android.util.Log;
import android.util.Xml;

import com.talletia.heartyservice.main.HeartyServiceApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes each module's settings to an XML file in the backup folder, for the backup app to take,
 * and reads them back from the restore folder, where the backup app puts them.
 * A file holds one item element per key: &lt;item name="key" value="value"/&gt;.
 */
public class RestoreDataModel {
    private static final String TAG = "RestoreDataModel";
    private static final String ROOT = "restoredata";
    private static final String ITEM = "item";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static RestoreDataModel sInstance;

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RestoreDataModel getInstance() {
        if (sInstance == null) {
            sInstance = new RestoreDataModel();
        }
        return sInstance;
    }

    private String getDir(String name) {
        File dir = new File(HeartyServiceApp.getDefault().getFilesDir(), name);
        // A failed mkdirs is only logged and the path is still returned; a later backupData into
        // that folder then returns false.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "can't create " + dir);
        }
        return dir.getAbsolutePath();
    }

    public String getBackupDir() {
        return getDir("backup");
    }

    public String getRestoreDir() {
        return getDir("restore");
    }

    public synchronized boolean backupData(File file, Map<String, String> data) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Each entry becomes one item element, in the map's iteration order.
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ROOT);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                serializer.startTag(null, ITEM);
                serializer.attribute(null, NAME, entry.getKey());
                serializer.attribute(null, VALUE, entry.getValue() == null ? "" : entry.getValue());
                serializer.endTag(null, ITEM);
            }
            serializer.endTag(null, ROOT);
            serializer.endDocument();
            // endDocument has already flushed the output, and the finally block closes the stream
            // after this return value is chosen.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "backupData " + file + " " + e);
            // Any exception gives false, and the file may be left partly written.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /** All items of file, or null when it can't be read. */
    public HashMap<String, String> readXmlAttr(File file) {
        // Null keys means no filtering, so every item is returned.
        return readXmlAttr(file, null);
    }

    /** The items of file named in keys (all items when keys is null), or null when it can't be read. */
    public synchronized HashMap<String, String> readXmlAttr(File file, List<String> keys) {
        // A missing file gives null, which differs from the empty map returned for a readable file
        // with no items.
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            HashMap<String, String> map = new HashMap<String, String>();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only item elements are read and others are ignored. An item without a name is
                // skipped, a missing value attribute is stored as null, and for a repeated name
                // the later item wins.
                if (event == XmlPullParser.START_TAG && ITEM.equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, NAME);
                    if (name != null && (keys == null || keys.contains(name))) {
                        map.put(name, parser.getAttributeValue(null, VALUE));
                    }
                }
            }
            return map;
        } catch (Exception e) {
            Log.e(TAG, "readXmlAttr " + file + " " + e);
            // A parse or read failure gives null, never a partial map.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
