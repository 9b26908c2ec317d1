/*
 * Classifies files in two ways. The first is by extension, through a fixed table filled once when
 * the class loads. The second reads the first 12 bytes of the file and matches them against known
 * header patterns. The extension path lowercases the extension found by
 * HSFileUtils.getFileExtension and looks up its MIME type, and isImageType, isVideoType and
 * isAudioType test the prefix of that type.
 */
package com.talletia.heartyservice.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * File kinds by extension (MIME type, image/video/audio/apk) and by the header bytes of a file.
 */
public class FileTypeUtils {
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        String[][] types = {
                { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" },
                { "gif", "image/gif" }, { "bmp", "image/bmp" }, { "webp", "image/webp" },
                { "mp4", "video/mp4" }, { "3gp", "video/3gpp" }, { "avi", "video/x-msvideo" },
                { "mkv", "video/x-matroska" }, { "rmvb", "video/x-pn-realvideo" }, { "wmv", "video/x-ms-wmv" },
                { "mov", "video/quicktime" }, { "flv", "video/x-flv" },
                { "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" }, { "amr", "audio/amr" },
                { "aac", "audio/aac" }, { "ogg", "audio/ogg" }, { "m4a", "audio/mp4" }, { "flac", "audio/flac" },
                { "apk", "application/vnd.android.package-archive" },
                { "txt", "text/plain" }, { "pdf", "application/pdf" }, { "zip", "application/zip" },
                { "doc", "application/msword" }, { "xls", "application/vnd.ms-excel" },
                { "ppt", "application/vnd.ms-powerpoint" }, { "html", "text/html" }, { "htm", "text/html" },
        };
        for (String[] t : types) {
            MIME_TYPES.put(t[0], t[1]);
        }
    }

    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String ext = HSFileUtils.getFileExtension(path);
        // getFileExtension keeps the dot, so it is dropped here, and a name ending in a bare dot
        // gives "". For example, "/a/B.JPG" gives "jpg" and so image/jpeg.
        return ext.length() > 1 ? ext.substring(1).toLowerCase(Locale.ROOT) : "";
    }

    /** MIME type by extension, or null. */
    public static String getFileTypeByExtName(String path) {
        // Unlisted extensions and paths without one give null, which makes each isXType check
        // false.
        return MIME_TYPES.get(getExtension(path));
    }

    public static boolean isImageType(String path) {
        String type = getFileTypeByExtName(path);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideoType(String path) {
        String type = getFileTypeByExtName(path);
        return type != null && type.startsWith("video/");
    }

    public static boolean isAudioType(String path) {
        String type = getFileTypeByExtName(path);
        return type != null && type.startsWith("audio/");
    }

    public static boolean isApkType(String path) {
        return "apk".equals(getExtension(path));
    }

    /**
     * The extension for the data of a file, found from its first bytes; null when unknown.
     */
    public static String getFileType(String path, int encryStrategy) {
        byte[] head = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A read that returns fewer than 12 bytes gives null, as does a missing or unreadable
            // file.
            if (in.read(head) < head.length) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
            return "jpg";
        } else if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        } else if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "gif";
        } else if (head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        } else if (head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return (head[8] == '3' && head[9] == 'g') ? "3gp" : "mp4";
        } else if ((head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0)) {
            return "mp3";
        } else if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
            // Both wav and avi share this RIFF prefix; bytes 8-9 pick wav, otherwise avi.
            return (head[8] == 'W' && head[9] == 'A') ? "wav" : "avi";
        } else if (head[0] == 'P' && head[1] == 'K') {
            // Any file starting with these two letters is reported as apk.
            return "apk";
        } else if (head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F') {
            return "pdf";
        }
        // The checks run in order and the first match wins; headers matching none of them give
        // null.
        return null;
    }
}
