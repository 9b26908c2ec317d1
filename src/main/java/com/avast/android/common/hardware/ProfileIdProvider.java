/*
 * Builds a profile ID once and keeps it in a static field: the hex SHA-1 of the serial number
 * followed by the hex SHA-1 of the Android ID. If SHA-1 is unavailable, "id_not_available" is
 * cached and returned from then on.
 */
package com.avast.android.common.hardware;

import android.content.Context;

import com.avast.android.common.DeviceUtils;
import com.avast.android.common.Utils;

import java.security.NoSuchAlgorithmException;

public class ProfileIdProvider {

    private static String cachedProfileId;

    public static final String getProfileId(Context context) {
        if (cachedProfileId == null) {
            try {
                cachedProfileId = Utils.bytesToHex(Utils.computeSha1(DeviceUtils.getSerialNumber()))
                        + Utils.bytesToHex(Utils.computeSha1(DeviceUtils.getAndroidId(context)));
            } catch (NoSuchAlgorithmException e) {
                cachedProfileId = "id_not_available";
            }
        }
        return cachedProfileId;
    }
}
