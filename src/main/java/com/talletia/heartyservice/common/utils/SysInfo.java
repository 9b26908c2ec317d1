/*
 * Reports device facts for the service: RAM totals and free amounts parsed by hand from
 * /proc/meminfo, storage sizes from StatFs, process and audio state from the shell commands top
 * and ps, build-version checks from a system property, and night mode. The memory parsers share
 * helpers: matchText finds a field name at a line start, and extractMemValue turns the digits
 * after it from kB into bytes, while callers skip to the next newline between attempts.
 * getTotalMemory keeps its result in a static field, so /proc/meminfo is read only on a call that
 * finds that field zero. The privacy-data checks create folders in a fixed order and then probe
 * writability, and one variant shows a toast for each failure.
 */
package com.talletia.heartyservice.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.comp.ServiceMap;
import com.talletia.comp.UiModeManagerComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SysInfo {

    private static final String TAG = "SysInfo";
    public final static int ERROR = -1;
    /**
     * Caches the total RAM figure across calls; getTotalMemory stores the rounded nominal value
     * here, not the raw meminfo value, and zero means it has not been read yet.
     */
    private static long totalMemory = 0;
    public static String MEDIA_APP_KEY = "onekeyhelper_mediaapp_key";

    /**
     * When positive, getAvailMemory returns this instead of reading /proc/meminfo;
     * setAvailableMemory sets it, and zero or a negative value brings back the real reading.
     */
    private static long mFakeAvailableMemory = 0;

    public static void setAvailableMemory(long mem) {
        mFakeAvailableMemory = mem;
    }

    /**
     * Tells whether the bytes starting at index equal text, comparing each byte with the char at
     * the same position. The whole name plus at least one more byte must fit in the buffer, so a
     * name ending exactly at the buffer end is not matched.
     */
    private static boolean matchText(byte[] buffer, int index, String text) {
        boolean result = false;
        int bufferSize = text.length();
        if (index + bufferSize < buffer.length) {
            int i = 0;
            for (; i < bufferSize; i += 1) {
                if (buffer[index + i] != text.charAt(i)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Scans from index to the end of the line for the first run of digits and returns it times
     * 1024, turning the kB figure of a meminfo line into bytes. Example: " 2048 kB" gives 2097152.
     * Returns 0 when the line or the buffer ends before any digit.
     */
    private static long extractMemValue(byte[] buffer, int index) {
        long result = 0;

        while (index < buffer.length) {
            if (buffer[index] == '\n') {
                break;
            }
            if (buffer[index] < '0' || buffer[index] > '9') {
                index += 1;
                continue;
            }
            int start = index;
            index += 1;
            while (index < buffer.length
                    && buffer[index] >= '0' && buffer[index] <= '9') {
                index += 1;
            }
            // The four-argument byte constructor with a high byte of 0 maps each byte straight to
            // a char, which suits ASCII digits.
            String str = new String(buffer, 0, start, index - start);
            result = Integer.parseInt(str) * 1024L;
            break;
        }

        return result;

    }

    /**
     * Same scan as extractMemValue, but it also stops at '%' and returns the digits unscaled, so "
     * 37% " gives 37, and a '%' before any digit gives 0.
     */
    private static long extractCPUValue(byte[] buffer, int index) {
        long result = 0;

        while (index < buffer.length) {
            if (buffer[index] == '\n' || buffer[index] == '%') {
                break;
            }
            if (buffer[index] < '0' || buffer[index] > '9') {
                index += 1;
                continue;
            }
            int start = index;
            index += 1;
            while (index < buffer.length
                    && buffer[index] >= '0' && buffer[index] <= '9') {
                index += 1;
            }
            String str = new String(buffer, 0, start, index - start);
            result = Integer.parseInt(str);
            break;
        }

        return result;

    }

    /**
     * Rounds a whole-GB figure up to the next standard module size (1, 2, 3, 4, 6, 8, 12 or 16).
     * Zero and negative values give 1; more than 16 stays as it is.
     */
    private static long fixDDRNominalValue(long value) {
        int nominal = (int) value;
        if (value <= 1) {
            nominal = 1;
        } else if (value <= 2) {
            nominal = 2;
        } else if (value <= 3) {
            nominal = 3;
        } else if (value <= 4) {
            nominal = 4;
        } else if (value <= 6) {
            nominal = 6;
        } else if (value <= 8) {
            nominal = 8;
        } else if (value <= 12) {
            nominal = 12;
        } else if (value <= 16) {
            nominal = 16;
        }
        return Integer.valueOf(nominal).longValue();
    }

    /**
     * Turns a byte count into a nominal size in decimal gigabytes: divide by 1e9, round half up to
     * a whole number, snap up to the next module size, then multiply back. Example: 3,900,428,288
     * bytes gives 3.9, rounds to 4, stays 4, and returns 4,000,000,000; 5e9 rounds to 5 and snaps
     * to 6e9. Zero or negative input returns 0.
     */
    private static long formatNominalMemory(long memory) {
        long result = 0;
        if (memory > 0) {
            long memoryUnits = memory / 1000000000;
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 2.5 becomes 3. The float division
            // keeps only about seven significant digits, which is enough at whole-GB steps.
            long memoryGB = BigDecimal.valueOf(
                    memory / (float) 1000000000).setScale(0, 4).longValue();
            long nominalValue = SysInfo.fixDDRNominalValue(memoryGB);
            Log.d(TAG, "formatNominalMemory: updateUsePercent nominalValue = "
                    + nominalValue + ", fixed memoryGB = " + memoryGB);
            result = nominalValue * 1000000000L;
        }
        return result;
    }

    /**
     * Gives the swap size in decimal bytes from a whole-GB count reported by the feature utility,
     * or 0 when swap is not enabled or the count is 0.
     */
    private static long getZRamSize() {
        if (!isZRamEnabled()) {
            return 0;
        }
        int zRamSize = ZteFeatureUtil.getZRamSize();
        Log.d(TAG, "getZRamSize: zRamSize = " + zRamSize);
        if (zRamSize != 0) {
            return zRamSize * 1000000000L;
        } else {
            return 0;
        }
    }

    /**
     * Both the feature flag and the runtime switch must be on.
     */
    public static boolean isZRamEnabled() {
        return ZteFeatureUtil.hasZteFeatureZRamSwapEnable()
                && ZteFeatureUtil.isZRamEnabled();
    }

    /**
     * Returns nominal RAM plus any swap size, in decimal bytes, or 0 if reading or parsing throws.
     * Example: MemTotal 3809012 kB is 3,900,428,288 bytes, rounded to 4e9; with a swap count of 2
     * the result is 6e9.
     */
    public static long getTotalMemory() {
        long result = 0;
        try {
            if (totalMemory == 0) {
                long memTotal = 0;
                // Only 80 bytes are read, so MemTotal has to sit at the very start of the file.
                byte[] mBuffer = new byte[80];
                FileInputStream is = new FileInputStream("/proc/meminfo");
                int len = is.read(mBuffer);
                is.close();
                final int BUFLEN = mBuffer.length;
                // The loop stops once MemTotal is found. The inner loop moves i to the next
                // newline, so the outer increment lands on the next line start and names are only
                // matched at line starts.
                for (int i = 0; i < len && memTotal == 0; i += 1) {
                    if (matchText(mBuffer, i, "MemTotal")) {
                        // Skips most of the field name; extractMemValue passes over the rest and
                        // the colon because they are not digits.
                        i += 7;
                        memTotal = extractMemValue(mBuffer, i);
                    }
                    for (; i < BUFLEN && mBuffer[i] != '\n'; i++) {
                    }
                }
                totalMemory = memTotal;
            }
            // Swap is queried on every call, outside the cache, so its current state is always
            // included.
            long zramSize = SysInfo.getZRamSize();
            Log.d(TAG, "getTotalMemory: updateUsePercent totalMemory = "
                    + totalMemory);

            // The field is overwritten with the rounded value, so later calls skip the file and
            // round again; rounding a nominal value gives it back unchanged, e.g. 4e9 stays 4e9.
            totalMemory = SysInfo.formatNominalMemory(totalMemory);
            Log.d(TAG, "getTotalMemory: updateUsePercent format totalMemory = "
                    + totalMemory + ", zramSize = " + zramSize);

            result = totalMemory + zramSize;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getTotalMemory: e = " + e.getMessage());
        }
        return result;
    }

    /**
     * Estimates reclaimable RAM in bytes as MemFree + Cached + Buffers + SReclaimable from
     * /proc/meminfo, or returns the forced value when one is set. Returns 0 if the file cannot be
     * opened or read.
     */
    public static long getAvailMemory() {
        // if enforced return the _enforced_ value.
        if (mFakeAvailableMemory > 0) {
            return mFakeAvailableMemory;
        }

        long memFree = 0;
        long memCached = 0;
        long buffer = 0;
        long SReclaimable = 0;
        try {
            // Only the first 150 bytes are parsed; a field outside them counts as 0.
            final int BUFLEN = 150;
            int i;
            byte[] mBuffer = new byte[BUFLEN];
            FileInputStream is = new FileInputStream("/proc/meminfo");

            int len = is.read(mBuffer);
            is.close();
            // Scanning ends once MemFree and Cached are both non-zero or the read bytes run out,
            // so Buffers and SReclaimable are added only if they come before that point. Names are
            // matched at line starts, so a line such as SwapCached does not match Cached.
            for (i = 0; i < len && (memFree == 0 || memCached == 0); i += 1) {
                if (matchText(mBuffer, i, "MemFree")) {
                    i += "MemFree".length();
                    memFree = extractMemValue(mBuffer, i);
                } else if (matchText(mBuffer, i, "Cached")) {
                    i += "Cached".length();
                    memCached = extractMemValue(mBuffer, i);
                } else if (matchText(mBuffer, i, "Buffers")) {
                    i += "Buffers".length();
                    buffer = extractMemValue(mBuffer, i);
                } else if (matchText(mBuffer, i, "SReclaimable")) {
                    i += "SReclaimable".length();
                    SReclaimable = extractMemValue(mBuffer, i);
                }
                for (; i < BUFLEN && mBuffer[i] != '\n'; i++) {
                }
            }
            Log.i("SysInfo", "memFree=" + memFree + ", memCached=" + memCached + ", buffer=" + buffer
                    + ", SReclaimable=" + SReclaimable);
            return memFree + memCached + buffer + SReclaimable;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return 0;
    }

    /**
     * Calls ActivityManager.getUsedMemoryInfo through reflection, so a device without that method
     * only yields -1, and scales the returned Long by 1024. Returns -1 when the method is absent,
     * throws, or returns null.
     */
    public static long getUsedMemoryInfo(Context context) {
        long result = -1;
        final String ACTIVITY_SERVICE = "activity";
        try {
            ActivityManager activityManagerInstance = (ActivityManager)
                    context.getSystemService(ACTIVITY_SERVICE);
            java.lang.Class activityManagerClass = Class
                    .forName("android.app.ActivityManager");
            Method method = activityManagerClass
                    .getMethod("getUsedMemoryInfo");
            java.lang.Object usedMemoryInfo = method
                    .invoke(activityManagerInstance);
            Log.d(TAG, "usedMemoryInfoObj-->" + usedMemoryInfo);
            if (null == usedMemoryInfo) {
                result = -1;
            } else {
                result = 1024 * ((Long) usedMemoryInfo).longValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED; read-only and all other states give
     * false.
     */
    public static boolean isDefaultMemoryAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Free bytes on external storage as available blocks times block size, counting only blocks
     * usable by apps. Returns -1 when storage is not mounted or StatFs rejects the path.
     */
    public static long getAvailableDefaultMemorySize() {
        long result = -1;
        if (isDefaultMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            try {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                result = availableBlocks * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    /**
     * Same as getAvailableDefaultMemorySize but counts all blocks; returns -1 on the same
     * failures.
     */
    public static long getTotalDefaultMemorySize() {
        long result = -1;
        if (isDefaultMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            try {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                result = totalBlocks * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    /**
     * Size of the data partition; unlike the external-storage variants, a StatFs failure here is
     * not caught and reaches the caller.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Opens the system app-details screen for packageName. Below API 9 it targets the settings
     * component directly and passes the package under two extra keys; from API 9 on it uses the
     * standard action with a package: URI.
     */
    public static void showInstalledAppDetails(Context context,
                                               String packageName) {
        if (Build.VERSION.SDK_INT < 9) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");

            intent.putExtra("com.android.settings.ApplicationPkgName",
                    packageName);
            intent.putExtra("pkg", packageName);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageName)));
        }
    }

    /**
     * Creates a single directory level with mkdir, so the parent must already exist. Returns false
     * for null or a failed mkdir, and true when the path already exists, even if it is a file.
     */
    public static boolean createPath(String rootFolder) {
        if (rootFolder == null) {
            return false;
        }
        File rootFolderObj = new File(rootFolder);
        if (!rootFolderObj.exists()) {
            return rootFolderObj.mkdir();
        } else {
            return true;
        }
    }

    /**
     * Probes writability by creating and deleting a marker file. Only an IOException yields false;
     * the boolean results of createNewFile and delete are not checked, so an existing marker file
     * still counts as writable.
     */
    public static boolean isWriteableDir(String privateDir) {
        File rootDir = new File(privateDir + File.separator
                + "WriteableTestCL");
        try {
            rootDir.createNewFile();
            rootDir.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads ro.serialno through reflection on SystemProperties.get(key, default), so "unknown"
     * comes back when the property is unset, and any reflection failure returns null. The class
     * object passed as receiver is ignored because the method is static.
     */
    public static String getSerialNo() {
        String serialNo = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
            serialNo = (String) get.invoke(systemPropertiesClass, "ro.serialno", "unknown");
        } catch (Exception e) {
        }
        return serialNo;
    }

    /**
     * Uses the application context from HeartyServiceApp, so callers need no context of their own.
     */
    public static String getAndroidID() {
        return Settings.Secure.getString(
                HeartyServiceApp.getDefault().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs the same folder checks as checkPDDir, but shows a short toast for the step that failed:
     * no path, a folder that could not be made, or a root that fails the write probe.
     */
    public static boolean checkCanStartActivity() {
        String privacyDataPath = SDUtils.getPDPath();
        if (privacyDataPath != null) {
            Log.i(TAG,
                    "liuji debug checkCanStartActivity privacyDataPath:"
                            + privacyDataPath);
            // The && chain short-circuits, so later folders are not tried once one fails; each is
            // a single mkdir, so its parent must exist by then.
            if (createPath(privacyDataPath)
                    && createPath(SDUtils.getPDTempExchangeFolder())
                    && createPath(SDUtils.getPDTempDirExchangeFolder())) {
                if (isWriteableDir(privacyDataPath)) {
                    return true;
                } else {
                    Toast.makeText(
                            HeartyServiceApp.getDefault(),
                            HeartyServiceApp.getDefault().getString(
                                    R.string.can_not_write), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(HeartyServiceApp.getDefault(),
                        HeartyServiceApp.getDefault().getString(
                                R.string.mkdir_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(HeartyServiceApp.getDefault(),
                    HeartyServiceApp.getDefault().getString(R.string.SD_not_exit),
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Silent form of checkCanStartActivity: true only when the path is known, all three folders
     * exist or are created, and the root passes the write probe.
     */
    public static boolean checkPDDir() {
        String privacyDataPath = SDUtils.getPDPath();
        if (privacyDataPath != null) {
            if (createPath(privacyDataPath)
                    && createPath(SDUtils.getPDTempExchangeFolder())
                    && createPath(SDUtils.getPDTempDirExchangeFolder()))
                return isWriteableDir(privacyDataPath);
        }
        return false;
    }

    /**
     * Runs one iteration of top with threads shown and returns true if any word in the first read
     * of its output starts with AudioIn. Returns false on no match or any exception; the process
     * is destroyed in every case through the finally block.
     */
    public static boolean isAudioRecording() {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("top -n 1 -d 1 -t");
            InputStream is = p.getInputStream();
            // Only what a single read returns, at most 100 KB, is parsed.
            byte[] mBuffer = new byte[100 * 1024];
            int len = is.read(mBuffer);
            is.close();
            final int BUFLEN = mBuffer.length;
            for (int i = 0; i < len; i += 1) {
                if (matchText(mBuffer, i, "AudioIn")) {
                    return true;
                }
                // Advances to the next space or newline, so the increment puts i on the start of
                // the next word; each space in a run of spaces also counts as a word start.
                while (i < BUFLEN && mBuffer[i] != '\n' && mBuffer[i] != ' ') {
                    i++;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "isAudioRecording: e = " + e.getMessage());
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    /**
     * Runs ps for netd and takes the PID from the second output line, after the header. Splitting
     * on whitespace with limit 3 leaves the PID in the second field, e.g. "root 213 1 ..." gives
     * 213. Returns -1 if there is no second line or it does not parse.
     */
    public static long getNetdPid() {
        long pid = -1;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ps netd");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String inline = bufferedReader.readLine();
            inline = bufferedReader.readLine();

            bufferedReader.close();
            String strs[] = inline.split("\\s{1,}", 3);
            pid = Long.valueOf(strs[1]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getNetdPid: e = " + e.getMessage());
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return pid;
    }

    /**
     * Walks ps output after the header and logs every line; for a line whose ninth field contains
     * the fixed substring and whose first field starts with u0_a, it also logs the name and PID. A
     * line with fewer than nine fields throws, which ends the scan through the catch.
     */
    public static void killTaobaodIfItExist() {
        try {
            Process p = Runtime.getRuntime().exec("ps");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String inline = bufferedReader.readLine();
            inline = bufferedReader.readLine();
            while (StringUtils.hasText(inline) && inline != null) {
                Log.i(TAG, inline);
                // Limit 9 keeps everything after the eighth run of whitespace in one field, so a
                // name containing spaces stays whole.
                String strs[] = inline.split("\\s{1,}", 9);
                if (strs[8].contains("taobao") && strs[0].startsWith("u0_a")) {
                    long pid = Long.valueOf(strs[1]);
                    Log.i(TAG, "name=" + strs[8] + " pid=" + pid);
                }
                inline = bufferedReader.readLine();
            }
            bufferedReader.close();
            p.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lists the raw ps lines after the header whose first field is neither root nor system, in
     * output order. Any failure returns the lines gathered so far, possibly none.
     */
    public static List<String> obtainProcessList() {
        List<String> proList = new ArrayList<String>();
        try {
            try {
                Process p = Runtime.getRuntime().exec("ps");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(p.getInputStream()));
                String inline = bufferedReader.readLine();
                inline = bufferedReader.readLine();
                while (StringUtils.hasText(inline) && inline != null) {
                    String strs[] = inline.split("\\s{1,}", 9);
                    if ((!(StringUtils.hasText(strs[0]) && strs[0].equals("root")))
                            && (!(StringUtils.hasText(strs[0]) && strs[0]
                            .equals("system")))) {
                        proList.add(inline);
                    }
                    inline = bufferedReader.readLine();
                }
                bufferedReader.close();
                p.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return proList;
    }

    /**
     * Parses the build's version property as a float and compares it against just under 5, so
     * "5.0" and above return true and "4.9" returns false. A value that does not parse as a float
     * returns false.
     */
    public static boolean isMFV5_0UP() {
        String version = SystemProperties.get("ro.build.MiFavor_version");
        Log.i(TAG, "ro.build.MiFavor_version=" + version);
        if (version != null) {
            try {
                float v_num = Float.valueOf(version);
                if (v_num > 4.999999999) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "isMFV5_0UP: e = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Same parse as isMFV5_0UP with a threshold just under 4, so "4.0" qualifies.
     */
    public static boolean isMFV4_0UP() {
        String version = SystemProperties.get("ro.build.MiFavor_version");
        Log.i(TAG, "ro.build.MiFavor_version=" + version);
        if (version != null) {
            try {
                float v_num = Float.valueOf(version);
                if (v_num > 3.999999999) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "isMFV4_0UP: e = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * True whenever the version property is non-empty, whatever its value.
     */
    public static boolean isMFV(){
        String version = SystemProperties.get("ro.build.MiFavor_version");
        Log.i(TAG, "ro.build.MiFavor_version=" + version);
        return !TextUtils.isEmpty(version);
    }

    public static int getCurrentApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Compared as floats, so "5.2" itself returns true, as do values such as "5.3".
     */
    public static boolean isMFV5_2_0UP() {
        String version = SystemProperties.get("ro.build.MiFavor_version");
        Log.i(TAG, "ro.build.MiFavor_version=" + version);
        if (version != null) {
            try {
                float v_num = Float.valueOf(version);
                if (v_num >= 5.2f) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "isMFV5_2_0UP: e = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Same parse with a threshold just under 9, so "9.0" qualifies and "8.5" does not.
     */
    public static boolean isMFV9_0UP() {
        String version = SystemProperties.get("ro.build.MiFavor_version");
        Log.i(TAG, "ro.build.MiFavor_version=" + version);
        if (version != null) {
            try {
                float v_num = Float.valueOf(version);
                if (v_num > 8.999999999) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "isMFV9_0UP: e = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Reads the night mode from the UI-mode component that ServiceMap returns for UI_MODE_SERVICE.
     */
    public static boolean isDarkMode() {
        UiModeManagerComp uiModeManagerComp = (UiModeManagerComp) (ServiceMap
                .getService(Context.UI_MODE_SERVICE));
        int mode = uiModeManagerComp.getNightMode();
        Log.i(TAG, "isDarkMode mode=" + mode);
        // 2 is the night-mode "yes" value
        return mode == 2;
    }
}
