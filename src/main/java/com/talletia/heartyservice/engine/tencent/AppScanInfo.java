/*
 * Scans known app download folders for audio and video files and adds what it finds to a trash
 * group. Each row of a fixed table becomes one instance. Calling addItemToGroup scans the row's
 * folder under the internal SD root and then the external one, and adds one child entry for each
 * matching file or subfolder whose size is above zero. Rows in folder mode keep only the
 * subfolders that the dirFilter accepts, and rows in file mode keep only the files that the
 * filenameFilter accepts.
 */
package com.talletia.heartyservice.engine.tencent;

import android.text.TextUtils;

import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.engine.TrashInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Iterator;

public class AppScanInfo {
    /**
     * Each row has five columns: the category ("video" or any other value), a display name, a
     * folder relative to an SD root, the mode ("dir" or any other value), and a name suffix, where
     * an empty suffix means names without a dot.
     */
    private static final String[][] APP_DIR_ARRAY = {
        {
            "radio", "蜻蜓FM", "QTDownloadRadio", "file", "",
        }, {
            "radio", "喜马拉雅FM", "Android/data/com.ximalaya.ting.android/files/download", "file", "",
        }, {
            "radio", "喜马拉雅FM", "ting/download", "file", "",
        }, {
            "video", "爱奇艺PPS", "Android/data/tv.pps.mobile/files", "dir", ".qsv",
        }, {
            "video", "百度视频", "Android/data/com.baidu.video/files", "dir", ".bdv",
        }
    };
    // 1: audio, 2: video
    int type = 1;
    String name = null;
    String dirPath = null;
    boolean isDir = false;
    String suffix = null;

    /**
     * The row must have at least five entries; any category other than "video" gives type 1, and
     * any mode other than "dir" gives file mode.
     */
    AppScanInfo(String[] item) {
        if ("video".equals(item[0])) {
            type = 2;
        }
        name = item[1];
        dirPath = item[2];
        if ("dir".equals(item[3])) {
            isDir = true;
        }
        suffix = item[4];
    }

    void addItemToGroup(TrashInfo group) {
        if (TextUtils.isEmpty(dirPath) || group == null || group.mChildTrashInfo == null) return;

        for (TrashInfo item : group.mChildTrashInfo) {
            String path = item.getPath();
            // If any existing child path already contains this folder (for example
            // "ting/download"), this app counts as scanned and nothing is added again.
            if (path != null && path.contains(dirPath)) return;
        }

        scanFile(SDUtils.getInternalSD(), group);

        scanFile(SDUtils.getExternalSD(), group);
    }

    void scanFile(File sdFile, TrashInfo group) {
        if (sdFile != null) {
            File dir = new File(sdFile, dirPath);
            File[] filesList;
            if (dir.exists() && dir.isDirectory()) {
                if (isDir) {
                    filesList = dir.listFiles(dirFilter);
                } else {
                    filesList = dir.listFiles(filenameFilter);
                }
                if (filesList != null && filesList.length > 0) {
                    for (File file : filesList) {
                        long size = getFileSize(file);
                        // Empty files and folders whose direct entries add up to zero bytes are
                        // skipped.
                        if (size > 0) {
                            SpaceBigFileTrashInfo spaceTrashInfo = new SpaceBigFileTrashInfo(type, file.getName(), name, file.getAbsolutePath(), size, group);
                            group.mChildTrashInfo.add(spaceTrashInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * For a folder, only the lengths of its direct entries are summed, with no recursion; a folder
     * holding files of 10 and 20 bytes gives 30.
     */
    private static long getFileSize(File file) {
        long fileSize;
        if (file.isDirectory()) {
            fileSize = 0;
            File[] filesList = file.listFiles();
            if (filesList != null && filesList.length > 0) {
                for (File f : filesList) {
                    fileSize += f.length();
                }
            }
        } else {
            fileSize = file.length();
        }
        return fileSize;
    }

    FileFilter dirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                File[] filesList = pathname.listFiles(filenameFilter);
                if (filesList != null && filesList.length > 0) {
                    // For video rows, a subfolder qualifies only if one of its matching files
                    // passes isVideoFile; for any other type, one matching file is enough.
                    if (type == 2) {
                        for (File file : filesList) {
                            if (SpaceBigFileTrashInfo.isVideoFile(file)) {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                }
            }

            return false;
        }
    };

    FilenameFilter filenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (TextUtils.isEmpty(suffix)) {
                return (!filename.contains("."));
            } else {
                // The suffix may appear anywhere in the name, so "a.qsv.tmp" also matches ".qsv".
                return filename.contains(suffix);
            }
        }
    };

    /**
     * Returns the shared table itself, so a caller that changes it changes it for every later
     * instance.
     */
    public static String[][] getAppDirArray() {
        return APP_DIR_ARRAY;
    }
}
