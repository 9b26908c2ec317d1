/*
 * Produces one device identifier and keeps copies of it in three places: app-private shared
 * preferences, an encrypted Base64 file on external storage, and the system settings table.
 * getCuid caches the value in a static field and, while it is empty, tries the preferences, then
 * the external file, then the system setting, generating a new value only if all three give
 * nothing. Generation hashes the IMEI, Android ID and a random UUID with KeyUtil.getMD5 and writes
 * the result to all three stores; failures of the file and settings writes are only logged, so the
 * new identifier is returned even if those copies are not saved.
 */
package com.zendalia.ssp.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

/**
 * Cuid 生成器
 */
public final class CuidUtils {
    /**
     * 存储在APP内部的key
     */
    private static final String CUID = "hj_cuid_cache";
    /**
     * 存储在System的key
     */
    private static final String KEY_SYSTEM_SETTINGS_CUID = "com.zendalia.stub.cuid.20140311.v1";
    /**
     * 存储在sdcard上的路径 zendalia/.cuid
     */
    private static final String EXT_FILE = "zendalia/.cuid";
    /**
     * 加解密用的密钥
     */
    private static final String AES_KEY = "AES_KEY_16_BYTES";

    /**
     * Process-wide cache; once non-empty, getCuid returns it without touching any store.
     */
    private static String cuid = null;

    public static String getCuid() {
        if (TextUtils.isEmpty(cuid)) {
            cuid = getFromSp();
        }

        if (TextUtils.isEmpty(cuid)) {
            // A value found on external storage is copied into system settings but not into
            // preferences, so a later process with empty preferences repeats this lookup.
            cuid = getCuidFromSdcard();
        }

        if (TextUtils.isEmpty(cuid)) {
            // Settings.System.getString returns null when the key is absent; TextUtils.isEmpty
            // treats null as empty, so creation follows.
            cuid = getCuidFromSetting();
        }

        if (TextUtils.isEmpty(cuid)) {
            cuid = createCuid();
        }

        return cuid;
    }

    private static String getFromSp() {
        SharedPreferences sharedPreferences = Utils.getContext().getSharedPreferences(CUID, Context.MODE_PRIVATE);
        // The same string serves as file name and key; "" comes back when nothing has been stored.
        String cuid = sharedPreferences.getString(CUID, "");
        return cuid;
    }

    private static void setToSp(String cuid) {
        SharedPreferences sharedPreferences = Utils.getContext().getSharedPreferences(CUID,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CUID, cuid);
        editor.commit();
    }

    private static String createCuid() {
        LogUtils.d("**** createCuid ****");

        String imei = NetworkUtils.getIMEI(0);
        String androidID = SystemUtils.getAndroidID();

        String cuid = "";

        if (cuid == null || cuid.equals("")) {
            // The random UUID makes every generated value differ even on the same device, so a
            // stable identifier depends on one of the stores below keeping it.
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString();
            LogUtils.d("uuid: " + uuidString);
            //将设备标识与随机数拼接后做MD5运算
            cuid = KeyUtil.getMD5(imei + androidID + uuidString);
            LogUtils.d("CUID-generated: " + cuid);

            /**
             * 若保存失败，则会丧失系统唯一的CUID
             */
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
            setExternalCuid(cuid);
            setToSp(cuid);
        }

        return cuid;
    }

    /**
     * 从sdcard里面读取CUID.并写到System
     */
    private static String getCuidFromSdcard() {
        String cuid = getExternalCuid();
        if (!TextUtils.isEmpty(cuid)) {
            LogUtils.d("<<< Get CUID from ext : " + cuid);
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
        }
        return cuid;
    }

    /**
     * 尝试从系统中读取CUID.
     */
    private static String getCuidFromSetting() {
        String cuid = "";
        try {
            Context context = Utils.getContext();
            cuid = Settings.System.getString(
                    context.getContentResolver(), KEY_SYSTEM_SETTINGS_CUID);
            LogUtils.d("<<< Try to get CUID from sys : " + cuid);
        } catch (Exception e) {
            LogUtils.w("Settings.System.getString or putString failed" + e);
        }
        return cuid;
    }

    /**
     * 从外部存储读取CUID.
     */
    private static String getExternalCuid() {
        String cuid = "";
        File cuidFile = new File(Environment.getExternalStorageDirectory(),
                EXT_FILE);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(cuidFile), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String tmp = null;
            // readLine drops line breaks, so content spread over several lines is joined into one
            // Base64 string before decoding.
            while ((tmp = reader.readLine()) != null) {
                sb.append(tmp);
            }
            String encryptCUID = sb.toString();
            if (!TextUtils.isEmpty(encryptCUID.trim())) {
                byte[] b4d = Base64.decode(encryptCUID.getBytes("UTF-8"));
                // AES_KEY is used as both key and IV, matching setExternalCuid; any decode or
                // decrypt failure is logged and leaves the result as "".
                byte[] decrypt = KeyUtil.decrypt(AES_KEY, AES_KEY, b4d);
                cuid = new String(decrypt, "UTF-8");
            }
        } catch (FileNotFoundException e) {
            LogUtils.d("No sdcard backup found!");
        } catch (IOException e) {
            LogUtils.w("Read sdcard backup fail!\r\n" + e);
        } catch (Exception e) {
            LogUtils.w("Decode sdcard backup fail!\r\n" + e);
        } finally {
            FileUtils.close(reader);
        }
        return cuid;
    }

    /**
     * 保存CUID至外部存储
     */
    private static void setExternalCuid(String cuid) {
        if (!TextUtils.isEmpty(cuid)) {
            String extPath = FileUtils.getExternalStoragePath();
            BufferedWriter bw = null;
            try {
                // When createDirs returns false nothing is written; otherwise EXT_FILE under
                // extPath is overwritten, since append is false.
                if (FileUtils.createDirs(extPath)) {
                    bw = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(new File(extPath,
                                    EXT_FILE), false), "UTF-8"));
                    String base64 = Base64.encode(
                            KeyUtil.encrypt(AES_KEY, AES_KEY,
                                    cuid.getBytes("UTF-8")),
                            "UTF-8");
                    LogUtils.d(">>> Write encoded ：\r\n" + base64);
                    bw.write(base64);
                    bw.flush();
                    FileUtils.close(bw);
                }
            } catch (IOException e) {
                LogUtils.w("Write sdcard backup fail!\r\n" + e);
            } catch (Exception e) {
                LogUtils.w("Encode sdcard backup fail!\r\n" + e);
            } finally {
                FileUtils.close(bw);
            }
        }
    }

    /**
     * 首先判断是否有写设置的权限<uses-permission
     * android:name="android.permission.WRITE_SETTINGS"/>
     * <p>
     * 调用系统方法写设置
     */
    private static void writeSystemSettings(String key, String value) {
        Context context = Utils.getContext();
        // Without WRITE_SETTINGS granted to this process or its caller the write is skipped
        // silently; with it, provider exceptions are logged and ignored.
        if (isPermissionAllowed(context, "android.permission.WRITE_SETTINGS")) {
            try {
                Settings.System.putString(context.getContentResolver(), key,
                        value);
            } catch (Exception e) {
                LogUtils.w("Settings.System.getString or putString failed" + e);
            }
        }
    }

    private static boolean isPermissionAllowed(Context context, String permission) {
        int result = context.checkCallingOrSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
