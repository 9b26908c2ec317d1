/*
 * Static input checks: key arrays must be exactly 16 bytes, data buffers a multiple of 16 bytes,
 * and device ids and passwords non-null and non-empty. getIMEI reads the device id from
 * TelephonyManager.
 */
package android.app.filecrypt.zyt.zytsdk;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 录入参数合法校验类
 *
 */
public class SDKUtils {

    /**
     * 字节数组类型输入合法性校验
     *
     * @param keyData 密钥
     * @return boolean
     */
    public static boolean validateByteArrayKey(byte[] keyData) {
        boolean result = false;
        // A null key fails; 16 bytes passes, while 15 or 32 fail.
        if (keyData != null && keyData.length == 16) {
            result = true;
        }
        return result;
    }

    /**
     * buffer的合法性校验
     *
     * @param keyData 输入参数字节数组
     * @return boolean
     */
    public static boolean validateBuffer(byte[] keyData) {
        boolean result = false;
        // Null fails but an empty array passes, since 0 % 16 is 0; a 48-byte buffer passes and a
        // 50-byte one fails.
        if (keyData != null && keyData.length % 16 == 0) {
            result = true;
        }
        return result;
    }

    /**
     * 设备号的合法性校验
     *
     * @param deviceId 设备名称
     * @return boolean
     */
    public static boolean validateDevice(String deviceId) {
        boolean result = false;
        // Only null and the empty string fail; a string of spaces passes.
        if (deviceId != null && !deviceId.equals("")) {
            result = true;
        }
        return result;
    }

    /**
     * 密码的合法性校验
     *
     * @param password 密码
     * @return boolean
     */
    public static boolean validatePassword(String password) {
        boolean result = false;
        // The same rule as validateDevice: only null and the empty string are rejected.
        if (password != null && !password.equals("")) {
            result = true;
        }
        return result;
    }

    /**
     * 该静态方法通过调用系统服务返回手机IMEI号
     *
     * @param context 上下文
     * @return 手机IMEI号
     */
    public static String getIMEI(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The result is whatever TelephonyManager.getDeviceId returns, which can be null when no
        // device id is available.
        return telephonyManager.getDeviceId();
    }

}
