/*
 * Asks the system media scanner to index a file and blocks the calling thread until the scan
 * reports completion or three seconds pass. scanFile stores the path and type in fields and either
 * scans at once or opens the connection, in which case the connection callback issues the scan
 * from those fields and clears them. The completion callback disconnects and wakes the waiting
 * caller through a shared lock object, so the next call connects again.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class MediaScanner {
        private static final String TAG = "MediaScanner";
        private MediaScannerConnection mediaScanConn = null;
        private String filePath = null;
        private String fileType = null;
        private String[] filePaths = null;
        /**
         * Lock shared by scanFile and onScanCompleted for the wait and notify handshake.
         */
        private final Object wait = new Object();
        public MediaScanner(Context c) {
            MusicSannerClient client = new MusicSannerClient();
            if(mediaScanConn == null)
                mediaScanConn = new MediaScannerConnection(c, client);
        }

        public void scanFile(String filepath, String mimeType) {
            filePath = filepath;
            fileType = mimeType;
            if (mediaScanConn.isConnected()) {
                mediaScanConn.scanFile(filepath, mimeType);
            } else {
                // While unconnected the scan is deferred to onMediaScannerConnected, which reads
                // the path and type stored above.
                mediaScanConn.connect();
            }

            synchronized (wait)
            {
                try {
                    Log.e(TAG, "wait begin file:" + filePath);
                    // Returns early when onScanCompleted calls notify, otherwise after at most
                    // 3000 ms.
                    wait.wait(3000);
                    Log.e(TAG, "wait end file:" + filePath);
                } catch (InterruptedException e)
                {
                    Log.e(TAG, "file" + filePath + "wait error " + e);
                }
            }
        }

        class MusicSannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

            @Override
            public void onMediaScannerConnected() {
                if(filePath != null)
                {
                    mediaScanConn.scanFile(filePath, fileType);
                }
                if(filePaths != null)
                {
                    String[] values = filePaths;
                    for(String p : values)
                    {
                        mediaScanConn.scanFile(p, fileType);
                    }
                }
                // Cleared so a later connection does not scan the same file again.
                filePath = null;
                fileType = null;
                filePaths = null;
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Disconnecting after the first completed path means each scanFile call reconnects
                // unless still connected.
                mediaScanConn.disconnect();
                synchronized (wait)
                {
                    Log.e(TAG, "notify begin file:" + path);
                    wait.notify();
                    Log.e(TAG, "notify end file:" + path);
                }
            }
        }
    }
