/*
 * Builds a device ID by joining the IMEI bytes and then the serial-number bytes from DeviceUtils,
 * hashing them with SHA-1 and hex-encoding the digest. The result is kept in a static field, so
 * later calls skip the work. If the joined bytes are empty or SHA-1 is unavailable,
 * "id_not_available" is returned and nothing is cached, so the next call tries again.
 */
package com.avast.android.common.hardware;

import android.content.Context;

import com.avast.android.common.DeviceUtils;
import com.avast.android.common.Utils;

import java.security.NoSuchAlgorithmException;

public class HardwareIdProvider {
    private static String cachedHardwareId;

    public static String getHardwareId(Context context) {
        String id = "id_not_available";
        if (cachedHardwareId != null) {
            id = cachedHardwareId;
        } else {
            byte[] imei = DeviceUtils.getImei(context);
            byte[] serialNumber = DeviceUtils.getSerialNumber();
            // The IMEI fills the start of the buffer and the serial follows it. For example, 3
            // IMEI bytes and 2 serial bytes give a 5-byte buffer.
            byte[] instalationId = new byte[imei.length + serialNumber.length];
            System.arraycopy(imei, 0, instalationId, 0, imei.length);
            System.arraycopy(serialNumber, 0, instalationId, imei.length, serialNumber.length);
            if (instalationId.length == 0) {
                return id;
            }
            byte[] hash = null;
            try {
                hash = Utils.computeSha1(instalationId);
            } catch (NoSuchAlgorithmException e) {
                return id;
            }
            cachedHardwareId = Utils.bytesToHex(hash);
            id = cachedHardwareId;
        }
        return id;
    }
}
