/*
 * Maps device kinds to IPM codes. valueOf(int) returns Tablet only for 0 and Phone for every other
 * code, e.g. 7.
 */
package com.avast.android.offerwall;

public enum DeviceType {
    Tablet(0),
    Phone(1);

    private DeviceType(int IPMCode) {
        mIPMCode = IPMCode;
    }

    public static DeviceType valueOf(int IPMCode) {
        switch (IPMCode) {
            case 0:
                return DeviceType.Tablet;
            default:
                return DeviceType.Phone;
        }
    }

    public final int mIPMCode;
}
