/*
 * Static file helpers for copying, zip extraction, media scanning, extension parsing, content-URI
 * lookup, and saving or downloading bitmaps. fileCopy and unzip move bytes through the shared 8 KB
 * copy loop. The quiet close helper ignores close errors, so cleanup never replaces the outcome.
 * fileCopy, bitmap2File and loadHttpBitmap log failures and return false or null, while unzip and
 * getPathFromContentUri let exceptions reach the caller.
 */
package com.talletia.heartyservice.common.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the privacy and ads modules: copy, unzip, media scan, extension, bitmaps.
 */
public class HSFileUtils {
    private static final String TAG = "HSFileUtils";

    public static boolean fileCopy(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "fileCopy " + source + " -> " + target + " " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Extracts the archive zipFile into the folder destDir and gives that folder the time dateModified. */
    public static void unzip(File zipFile, String destDir, long dateModified) throws IOException {
        File dir = new File(destDir);
        // The trailing separator makes the prefix test exact, so a sibling folder such as dest2
        // does not pass as being inside dest.
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Entries whose resolved path lands outside the destination, for example names
                // with .. segments, are skipped.
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made first because an archive may list a file before its
                    // folder, or not list the folder at all.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // The zip stream reports end of data at the end of each entry, so copy
                        // writes only that entry's bytes.
                        copy(zis, out);
                    } finally {
                        out.close();
                    }
                    // getTime gives -1 when the entry has no time, so such files keep the
                    // extraction time.
                    if (entry.getTime() > 0) {
                        target.setLastModified(entry.getTime());
                    }
                }
            }
        } finally {
            zis.close();
        }
        // The folder time is set last, because creating files inside the folder updates its
        // modified time.
        dir.setLastModified(dateModified);
    }

    public static void scanFileAsync(String path) {
        // No callback is passed, so the scan runs in the background and its result is not
        // reported.
        MediaScannerConnection.scanFile(HeartyServiceApp.getDefault(), new String[] { path }, null, null);
    }

    /** The extension of name with its dot ("a.jpg" gives ".jpg"), or "" when it has none. */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A dot before the last separator belongs to a folder name, so "dir.v2/file" gives "".
        return (dot < 0 || dot < name.lastIndexOf(File.separatorChar)) ? "" : name.substring(dot);
    }

    public static String getPathFromContentUri(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = HeartyServiceApp.getDefault().getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the data column of the first row is read; no row gives null.
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean bitmap2File(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect; the result is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "bitmap2File " + e);
            return false;
        } finally {
            close(out);
        }
    }

    public static Bitmap loadHttpBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds; a timeout, an HTTP error or a
            // body that cannot be decoded gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loadHttpBitmap " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
