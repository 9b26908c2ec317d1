/*
 * Loads phone-number segment configuration from the app-private file "itp" on its own thread. The
 * file may hold several XML documents back to back. run cuts the text at each "<?xml" declaration
 * and parses every piece with one shared ConfigXmlHandler, so all segments and the highest version
 * accumulate. It then hands the segments to NumSegmentStore, posts the total count to the caller's
 * Handler, records the version in SpamSettings and deletes the old data files. Any exception ends
 * the run through the catch, skipping whichever of these steps had not yet happened.
 */
package com.jallaren.antispam.update;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.antispam.segment.ConfigXmlHandler;
import com.jallaren.antispam.segment.NumSegmentStore;
import com.jallaren.antispam.segment.NumberSegment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * ConfigUpdateThread
 */
public class ConfigUpdateThread extends Thread {
    /**
     * context
     */
    private Context context;
    /**
     * store
     */
    private SpamSettings store;


    /**
     * canceled
     */
    private boolean canceled = false;

    /**
     * Handler
     */
    private Handler handler;
    /**
     * NumSegmentStore 本地手机号码段信息缓存层
     */
    private NumSegmentStore configStore;

    public ConfigUpdateThread(Context context, SpamSettings store, Handler handler) {

        super();
        this.context = context;
        this.store = store;
        this.handler = handler;

        configStore = NumSegmentStore.getInstance(context);
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, decodes it with the platform default
     * charset and trims surrounding whitespace. Returns null when the file does not exist or when
     * any read fails.
     */
    public static String readFile(Context context, File file) {
        boolean isFileExist = file.exists();
        String res = null;
        FileInputStream fis;
        try {
            if (isFileExist) {
                fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int bytesRead = 0;
                byte[] buffer = new byte[1024];
                while ((bytesRead = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }

                bos.close();
                fis.close();
                res = bos.toString();
                res = res.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 删除老的文件
     */
    private void deleteOldFiles() {
        // Removes "os", "rn" and "itp" from the app's private files directory. "itp" is the file
        // run has just parsed, so it is dropped only after its content has been saved.
        File file = context.getFileStreamPath("os");
        if (file != null && file.exists()) {
            file.delete();
        }
        file = context.getFileStreamPath("rn");
        if (file != null && file.exists()) {
            file.delete();
        }
        file = context.getFileStreamPath("itp");
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private void markUpdated(String version) {
        this.store.setItpVersion(version);
    }

    private void applySegments(List<List<NumberSegment>> numSegs, boolean finished) {
        // saveSegments receives the canceled state as its second argument, and the count message
        // is posted only when not canceled. Example: 3 entries at index 0 and 5 at index 1 give a
        // message obj of 8.
        configStore.saveSegments(numSegs, finished);

        if (!canceled) {
            handler.sendMessage(handler.obtainMessage(Value.YELLOW_PAYE_UPDATE_FINISH, numSegs.get(0).size() + numSegs.get(1).size()));
        }
    }

    @Override
    public void run() {
        ConfigXmlHandler segmentsHandler = new ConfigXmlHandler();
        try {
            @SuppressWarnings("deprecation")
            String rnContent = readFile(context, context.getFileStreamPath("itp"));
            if (rnContent.length() > 0) {
                int offset = 0, start = 0;
                // 文件中可能拼接了多个XML文档，逐个解析
                while ((start = rnContent.indexOf("<?xml", offset)) != -1) {
                    if (canceled) {
                        return;
                    }
                    // Each pass resumes one character past the previous "<?xml", and stepping back
                    // one restores that '<'. Example with "<?xml A<?xml B": the first pass finds 0
                    // and yields an empty piece, the second finds 7 and parses "<?xml A", and the
                    // tail below parses "<?xml B".
                    if (offset > 0) {
                        offset--;
                    }
                    String segment = rnContent.substring(offset, start);
                    // Text before the first declaration is parsed only if it is not blank.
                    if (segment.trim().length() > 0) {
                        Xml.parse(segment, segmentsHandler);
                    }
                    offset = start + 1;
                }
                // After the loop, offset sits one past the last declaration, so offset - 1 starts
                // the final document at its '<'.
                String segment = rnContent.substring(offset - 1);
                Xml.parse(segment, segmentsHandler);

                List<List<NumberSegment>> numSeg = segmentsHandler.getSegments();
                // Segments are saved before the version is recorded and the files deleted, so a
                // failure while parsing leaves the itp file and the stored version unchanged.
                applySegments(numSeg, canceled);
                // 更新版本号
                markUpdated(segmentsHandler.getVersion());
                // 删除老的文件
                deleteOldFiles();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

}
