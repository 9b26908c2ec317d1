/*
 * Finds the device's internal and removable storage volumes and answers questions about them:
 * their paths, whether they are mounted, their sizes and which one a given path lies on.
 * loadSDPath scans the volume list once into the static internalSD and externalSD fields, and
 * every public lookup calls it first. The scan runs again only after sReceiver sees a
 * media-mounted broadcast, and that happens only while addMonitor has the receiver registered.
 * getSDFileForPD picks one volume and caches the choice, and the privacy, camera and exchange
 * folder paths are built under that volume. The size helpers round raw byte counts into marketed
 * capacities.
 */
package com.talletia.heartyservice.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.comp.ServiceMap;
import com.talletia.comp.StorageManagerComp;
import com.talletia.comp.StorageVolumeComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;

public class SDUtils {
    private static final String TAG = "SDUtils";

    /**
     * Values stored in pdSD to record which volume getSDFileForPD chose.
     */
    public static final int INTERNAL_SD = 0;
    public static final int EXTERNAL_SD = 1;

    // Removable volumes with these names are not treated as the external sd card
    private static final String[] OTHER_VOLUMES = { "usbotg", "usbcard" };

    /**
     * Cached results of the last loadSDPath scan; either stays null when no matching volume was
     * found or the scan threw.
     */
    private static File internalSD = null;
    private static File externalSD = null;
    /**
     * Starts true so the first lookup scans; sReceiver sets it again on a mount broadcast.
     */
    private static boolean sReload = true;

    /**
     * -1 means no volume has been chosen yet; otherwise INTERNAL_SD or EXTERNAL_SD.
     */
    private static int pdSD = -1;

    /**
     * Divisor applied three times to turn a byte count into a GiB-scale number.
     */
    public static final int UNIT_SIZE;
    static {
        if (SysInfo.getCurrentApiVersion() >= 27 && SysInfo.isMFV5_2_0UP()) {
            UNIT_SIZE = 1024;
        } else {
            UNIT_SIZE = 1024;
        }
    }

    /**
     * Clears and refills internalSD and externalSD from the storage service's volume list, but
     * only when sReload is set.
     */
    private static void loadSDPath() {
        if (sReload) {
            // The flag is cleared before the scan, so a scan that throws is not retried until the
            // next mount broadcast.
            sReload = false;
            internalSD = null;
            externalSD = null;
            try {
                StorageManagerComp sm = (StorageManagerComp) ServiceMap.getService(Context.STORAGE_SERVICE);
                StorageVolume[] storageList = sm.getVolumeList();
                int len = storageList.length;
                for (int i = 0; i < len; i++) {
                    StorageVolume volume = storageList[i];
                    StorageVolumeComp volumeComp = new StorageVolumeComp(volume);

                    String path = volumeComp.getPath();
                    Log.w(TAG, "loadSDPath=" + path + " remove=" + volume.isRemovable() + " allowMassStorage="
                            + volumeComp.allowMassStorage() + " isEmulated=" + volume.isEmulated());

                    // Every non-removable volume overwrites internalSD, so the last one in the
                    // list wins; only the first removable volume whose path passes the
                    // OTHER_VOLUMES check becomes externalSD.
                    if (!volume.isRemovable()) {
                        internalSD = new File(path);
                    } else if (externalSD == null && !StringUtils.stringContains(path, OTHER_VOLUMES)) {
                        externalSD = new File(path);
                    }
                }
            } catch (Exception e) {
                // A failure here leaves whichever fields were set before the exception.
                Log.w(TAG, "getSDPath", e);
            }
        }
    }

    /* Rounds size up to the next power of two counted in 1024 units and returns it in 1000 units. */
    public static long roundStorageSize(long size) {
        // val counts 1 to 512 of the current unit, pow_2 is that unit in bytes (1, 1024, 1024²,
        // ...) and pow_10 is the matching decimal unit (1, 1000, 1000², ...).
        long val = 1;
        long pow_2 = 1;
        long pow_10 = 1;
        // Example: 60 GiB walks val up to 512 bytes, wraps to 1 KiB, and so on until the unit is
        // 2^30 with pow_10 10^9; val then doubles to 64, since 64·2^30 ≥ 60·2^30, and the result
        // is 64,000,000,000.
        while ((val * pow_2) < size) {
            val = val << 1;
            // Doubling past 512 reaches 1024 of the current unit, which is re-expressed as 1 of
            // the next unit.
            if (val > 512) {
                val = 1;
                pow_2 *= 1024;
                pow_10 *= 1000;
            }
        }
        // Any size of 1 or less, including 0 and negatives, skips the loop and returns 1.
        return val * pow_10;
    }

    /**
     * Returns the rounded capacity of a byte count, with -1 meaning the size is unknown.
     */
    public static long formatInternalStorageSize(long iTotal) {

        long emmcsize = 0;
        long emmcsizerealLong = 0;

        /** Fall back to the data partition size */
        if (iTotal == -1) {
            // -1 is what getSDSize returns for an unmounted volume, so the data partition's total
            // is used instead.
            iTotal = SDUtils.getRomTotalSize();
        }
        emmcsizerealLong = roundStorageSize(iTotal);
        Log.d(TAG, "formatInternalStorageSize: emmcsizerealLong = " + emmcsizerealLong);
        if (emmcsizerealLong <= 0) {
            // Byte count converted to a fractional number of 1024³ units.
            float emmcsizereal = (float) iTotal / UNIT_SIZE / UNIT_SIZE / UNIT_SIZE;
            Log.d("StorageSizeDebug", "internalsize:" + emmcsizereal + "," + emmcsizereal + "GB");
            if (emmcsizereal > 0) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // Picks the smallest listed tier that holds the size, e.g. 20.5 units falls in
                    // (16, 32] and becomes 32 · 1024³ bytes; above the top tier the unrounded size
                    // is kept.
                    if ((emmcsizereal > 0) && (emmcsizereal <= 8)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 8L;
                    } else if ((emmcsizereal > 8) && (emmcsizereal <= 16)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 16L;
                    } else if ((emmcsizereal > 16) && (emmcsizereal <= 32)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 32L;
                    } else if ((emmcsizereal > 32) && (emmcsizereal <= 64)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 64L;
                    } else if ((emmcsizereal > 64) && (emmcsizereal <= 128)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 128L;
                    } else if ((emmcsizereal > 128) && (emmcsizereal <= 256)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 256L;
                    } else if ((emmcsizereal > 256) && (emmcsizereal <= 512)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 512L;
                    } else if ((emmcsizereal > 512) && (emmcsizereal <= 1024)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 1024L;
                    } else {
                        emmcsize = (long) (UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * emmcsizereal);
                    }
                } else {
                    // The same tiering for older API levels, with 4 as the lowest tier and 128 as
                    // the highest.
                    if ((emmcsizereal > 0) && (emmcsizereal <= 4)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 4L;
                    } else if ((emmcsizereal > 4) && (emmcsizereal <= 8)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 8L;
                    } else if ((emmcsizereal > 8) && (emmcsizereal <= 16)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 16L;
                    } else if ((emmcsizereal > 16) && (emmcsizereal <= 32)) {
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 32L;
                    } else if ((emmcsizereal > 32) && (emmcsizereal <= 64)) {
                        emmcsize =UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 64L;
                    } else if ((emmcsizereal > 64) && (emmcsizereal <= 128)){
                        emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 128L;
                    } else {
                        emmcsize = (long) (UNIT_SIZE * UNIT_SIZE * UNIT_SIZE)
                                * (long) emmcsizereal;
                    }
                }
            } else {
                // A size that is not positive is reported as 16 · 1024³ bytes.
                emmcsize = UNIT_SIZE * UNIT_SIZE * UNIT_SIZE * 16L;
            }
            emmcsizerealLong = emmcsize;
        }
        return emmcsizerealLong;

    }

    /**
     * 
     * @return Returns internal storage path, or null if it is not mounted.
     */
    public static File getInternalSD() {
        // Returns the cached internal volume only while the storage service reports it mounted, so
        // a non-null result can still become stale later.
        loadSDPath();
        return isSDMounted(internalSD) ? internalSD : null;
    }

    /**
     * 
     * @return Returns external storage path, or null if it is not mounted.
     */
    public static File getExternalSD() {
        loadSDPath();
        return isSDMounted(externalSD) ? externalSD : null;
    }

    /**
     * Unlike getInternalSD, this does not check mount state and returns the cached path even when
     * the volume is unmounted.
     */
    public static String getJustInternalSDPath() {
        loadSDPath();
        return internalSD != null ? internalSD.getAbsolutePath() : null;
    }

    public static String getJustExternalSDPath() {
        loadSDPath();
        return externalSD != null ? externalSD.getAbsolutePath() : null;
    }

    private static boolean isSDMounted(File SDPath) {
        // Null or empty paths are treated as unmounted without asking the storage service.
        if (SDPath != null && !TextUtils.isEmpty(SDPath.getPath())) {
            // Default used if the state lookup throws, which makes the result false.
            String SDStorageState = Environment.MEDIA_REMOVED;
            try {
                StorageManagerComp sm = (StorageManagerComp) ServiceMap.getService(Context.STORAGE_SERVICE);
                SDStorageState = sm.getVolumeState(SDPath.getPath());
            } catch (Exception e) {
                Log.w(TAG, "isSDMounted", e);
            }

            if (Environment.MEDIA_MOUNTED.equals(SDStorageState)) {
                // 已经挂载：MEDIA_MOUNTED
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the volume is not mounted, 0 if the size query throws
     * IllegalArgumentException, otherwise the total bytes.
     */
    public static long getSDSize(File path) {
        long size = -1;
        if (isSDMounted(path)) {
            size = 0;
            try {
                size = path.getTotalSpace();
            } catch (IllegalArgumentException e) {
                // Path does not exist
            }
        }
        return size;
    }

    /**
     * Returns -1 both when the volume is not mounted and when the query throws, so callers cannot
     * tell the two apart.
     */
    public static long getAvailableSDSize(File path) {
        long size = -1;
        if (isSDMounted(path)) {
            try {
                size = path.getUsableSpace();
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "ex-->" + ex.getMessage());
            }
        }
        return size;
    }

    /**
     * Same -1 and 0 results as getSDSize, but computes the size from StatFs block counts.
     */
    public static long getTotalSDSize(File path) {
        long size = -1;
        if (isSDMounted(path)) {
            size = 0;
            try {
                // StatFs throws IllegalArgumentException when the path cannot be queried, which
                // leaves size at 0.
                StatFs stat = new StatFs(path.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long totalBlocks = stat.getBlockCount();
                // Both values are long, so the product does not overflow int range.
                size = totalBlocks * blockSize;
            } catch (IllegalArgumentException e) {
                // Path does not exist
            }
        }
        return size;
    }

    /**
     * Chooses the volume for the privacy data once and reuses the choice; the returned File is
     * null if that volume is not mounted.
     */
    public static File getSDFileForPD() {
        if (pdSD == -1) {
            // Integer division truncates, so 7.9 GiB counts as 7; an unmounted internal volume
            // gives -1 bytes, which also divides to 0.
            long InternalSDSize = getSDSize(getInternalSD()) / UNIT_SIZE / UNIT_SIZE / UNIT_SIZE;
            Log.i(TAG, "chooseSDForPD InternalSDSize:" + InternalSDSize);
            // Example: a 32 GiB internal volume gives 32, which selects internal; anything under
            // 8, including 0, selects external.
            if (InternalSDSize >= 8) {
                pdSD = INTERNAL_SD;
            } else {
                pdSD = EXTERNAL_SD;
            }
        }
        return (pdSD == INTERNAL_SD) ? getInternalSD() : getExternalSD();
    }

    /**
     * Null whenever getSDFileForPD returns null.
     */
    public static String getPDPath() {
        File SD = getSDFileForPD();
        return SD != null ? (SD.getPath() + "/.privacy") : null;
    }

    /**
     * Places the privacy folder on whichever volume holds srcFilePath, with version 3 using a v3
     * subfolder.
     */
    public static String getPDPath(String srcFilePath, int version) {
        String pdFolder = "";

        // Only version 3 is special; any other number uses the base folder.
        if (version == 3) {
            pdFolder = "/.privacy/v3";
        } else {
            pdFolder = "/.privacy";
        }

        String pdPath = null;
        // Internal storage is checked first, so a path that matches both volumes resolves to
        // internal. A path on neither volume, or on an external one whose path is not known,
        // returns null.
        if (isInternalDisk(srcFilePath)) {
            if (version == 3) {
                // The base-version folder on internal storage is returned without being created.
                File file = new File(getJustInternalSDPath() + pdFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            pdPath = getJustInternalSDPath() + pdFolder;
        } else if ((isExternalDisk(srcFilePath) || isL2MExternalDisk(srcFilePath))
                && getJustExternalSDPath() != null) {
            // On external storage this subfolder is created for every version before the versioned
            // folder; the result of mkdirs is not checked.
            File file = new File(getJustExternalSDPath() + "/.privacy/ceshi");
            if (!file.exists()) {
                file.mkdirs();
            }

            if (version == 3) {
                File fileVersion3 = new File(getJustExternalSDPath() + pdFolder);
                if (!fileVersion3.exists()) {
                    fileVersion3.mkdirs();
                }
            }
            pdPath = getJustExternalSDPath() + pdFolder;
        }
        return pdPath;
    }

    /**
     * The same volume choice as the versioned overload with the base folder; the internal folder
     * is not created, while the external subfolder is.
     */
    public static String getPDPath(String srcFilePath) {
        String pdPath = null;
        if (isInternalDisk(srcFilePath)) {
            pdPath = getJustInternalSDPath() + "/.privacy";
        } else if ((isExternalDisk(srcFilePath) || isL2MExternalDisk(srcFilePath))
                && getJustExternalSDPath() != null) {
            File file = new File(getJustExternalSDPath() + "/.privacy/ceshi");
            if (!file.exists()) {
                file.mkdirs();
            }
            pdPath = getJustExternalSDPath() + "/.privacy";
        }
        return pdPath;
    }

    /**
     * True for a path containing "storage/sdcard" but not "emulated", and only on API 23 or later.
     */
    public static boolean isL2MExternalDisk(String srcFilePath) {
        return (StringUtils.hasText(srcFilePath) && srcFilePath.contains("storage/sdcard") && !srcFilePath
                .contains("emulated")) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Built under the volume chosen for privacy data, so it moves with that choice and is null
     * when that volume is unmounted.
     */
    public static String getCameraPath() {
        File SD = getSDFileForPD();
        return SD != null ? (SD.getPath() + "/DCIM/Camera") : null;
    }

    /**
     * Each exchange path below is built on getPDPath and is null when it is null.
     */
    public static String getPDTempExchangeFolder() {
        String path = getPDPath();
        return path != null ? (path + "/.exchange") : null;
    }

    // 向导，安全盒文件交互标志路径
    public static String getPDTempDirExchangeFolder() {
        String path = getPDPath();
        return path != null ? (path + "/.dirExchange") : null;
    }

    // 向导，安全盒文件交互文件
    public static String getPDTempDirExchangeFile() {
        // The null check carries a missing volume down the chain instead of producing a path
        // starting with "null".
        String path = getPDTempDirExchangeFolder();
        return path != null ? (path + "/exchange") : null;
    }

    /**
     * Inherits the -1 results of getAvailableSDSize when the chosen volume is missing or
     * unmounted.
     */
    public static long getAvailableSDSizeForPD() {
        return getAvailableSDSize(getSDFileForPD());
    }

    /**
     * Keeps the cached volume state in step with media broadcasts; it receives nothing until
     * addMonitor registers it.
     */
    private static BroadcastReceiver sReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.i(TAG, "onReceive: intent == null");
                return;
            }
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action:" + action);
            // A mount marks the cache for rescanning and forgets an external or pending choice,
            // while a choice of internal storage is kept.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                sReload = true;
                // A choice of internal storage is kept, so once made it stays in place until the
                // process restarts.
                if (pdSD != INTERNAL_SD) {
                    pdSD = -1;
                }
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                // Only externalSD is cleared and sReload is not set, so external lookups return
                // null until the next mount broadcast triggers a rescan. Any other action,
                // including MEDIA_EJECT, changes nothing.
                externalSD = null;
            }
        }

    };

    /**
     * Registers sReceiver on the application context; calls should be paired with removeMonitor.
     */
    public static void addMonitor() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        ifilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        ifilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI, and a filter without a data scheme would not match
        // intents that carry data.
        ifilter.addDataScheme("file");
        HeartyServiceApp.getDefault().registerReceiver(sReceiver, ifilter);
    }

    /**
     * Unregistering a receiver that is not registered makes Android throw
     * IllegalArgumentException.
     */
    public static void removeMonitor() {
        HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
    }

    /**
     * Replaces a volume's path prefix with the string resources named phone or sd_card and returns
     * the input unchanged if no prefix matches.
     */
    public static String getPathString(String pathString) {
        if (TextUtils.isEmpty(pathString) == false) {
            String internal = getJustInternalSDPath();
            String external = getJustExternalSDPath();
            Context context = HeartyServiceApp.getApplication();
            // Example: with internal "/storage/emulated/0", "/storage/emulated/0/DCIM" becomes the
            // phone label followed by "/DCIM".
            if (TextUtils.isEmpty(internal) == false && pathString.startsWith(internal)) {
                // When both prefixes match, the longer external path is the more specific one, so
                // the volume nested inside internal wins.
                if (TextUtils.isEmpty(external) == false && pathString.startsWith(external)
                        && external.length() > internal.length()) {
                    // “外置SD卡”
                    pathString = context.getString(R.string.sd_card) + pathString.substring(external.length());
                } else {
                    // “手机”
                    pathString = context.getString(R.string.phone) + pathString.substring(internal.length());
                }
            } else if (TextUtils.isEmpty(external) == false && pathString.startsWith(external)) {
                // “外置SD卡”
                pathString = context.getString(R.string.sd_card) + pathString.substring(external.length());
            }
        }
        return pathString;
    }

    /**
     * True only when both paths have text and both fall on internal storage or both fall on
     * external storage.
     */
    public static boolean isSameDisk(String folderPath, String backupPath) {
        if (StringUtils.hasText(folderPath) && StringUtils.hasText(backupPath)
                && ((isInternalDisk(folderPath) && isInternalDisk(backupPath))
                || (isExternalDisk(folderPath) && isExternalDisk(backupPath)))) {
            return true;
        }
        return false;
    }

    /**
     * Compares "/"-separated segments with the cached internal path, which avoids a plain prefix
     * check.
     */
    public static boolean isInternalDisk(String path) {
        String sdcard = SDUtils.getJustInternalSDPath();
        boolean flags = false;
        if (StringUtils.hasText(sdcard) && StringUtils.hasText(path)) {
            // A leading "/" makes the first element an empty string in both arrays, so those
            // elements still match.
            String[] sdcards = sdcard.split("/");
            String[] paths = path.split("/");
            flags = isSameDisk(sdcards, paths);
        }
        return flags;
    }

    /**
     * Compares only as many segments as the shorter array holds; e.g.
     * "/storage/emulated/0/DCIM/a.jpg" against "/storage/emulated/0" checks 4 of 6 segments and
     * returns true.
     */
    private static boolean isSameDisk(String[] sdcards, String[] paths) {
        if (StringUtils.hasChildren(sdcards) && StringUtils.hasChildren(paths)) {
            int same = 0;
            if (sdcards.length < paths.length) {
                same = sdcards.length;
            } else {
                same = paths.length;
            }

            for (int i = 0; i < same; i++) {
                if (!sdcards[i].equals(paths[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Matches when the external path appears anywhere in the string, not only as its start.
     */
    public static boolean isExternalDisk(String path) {
        String sdcard = SDUtils.getJustExternalSDPath();
        boolean flags = false;
        if (StringUtils.hasText(sdcard) && StringUtils.hasText(path)) {
            if (path.contains(sdcard)) {
                return true;
            }
        }
        return flags;
    }

    /**
     * Free bytes on the data partition, read directly from StatFs without a mount check.
     */
    public static long getRomAvailableSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }

    /**
     * Total bytes on the data partition; formatInternalStorageSize uses it when the internal
     * volume size is -1.
     */
    public static long getRomTotalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long blockCount = stat.getBlockCountLong();
        return blockSize * blockCount;
    }

    /**
     * Returns {usable bytes, rounded total bytes} for internal storage.
     */
    public static long[] getInternalBytes(Context context) {
        long[] internalBytes = {getAvailableSDSize(getInternalSD()),  formatInternalStorageSize(getSDSize(getInternalSD()))};
        // A non-positive value means the volume was unmounted or the query failed, so the data
        // partition's free space is used instead.
        if (internalBytes[0] <= 0) {
            Log.i(TAG, "getInternalBytes use getRomAvailableSize");
            internalBytes[0] = getRomAvailableSize();
        }

        return internalBytes;
    }
    /**
     * Computes both sizes and discards the total.
     */
    public static long getInternalSdcardAvailableSize(Context context) {
        return getInternalBytes(context)[0];
    }

}
