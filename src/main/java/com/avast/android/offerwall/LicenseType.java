/*
 * Pairs each license kind with its IPM code, and valueOf(int) reverses the mapping. The codes 9,
 * 21, 22 and 23 map back to their kinds; any other code, e.g. 5, yields Unknown, whose own code is
 * Integer.MAX_VALUE.
 */
package com.avast.android.offerwall;

public enum LicenseType {
    Free(9),
    Subscription(21),
    OneTimePurchase(22),
    Voucher(23),
    Unknown(Integer.MAX_VALUE);

    private LicenseType(int IPMCode) {
        mIPMCode = IPMCode;
    }

    public static LicenseType valueOf(int IPMCode) {
        switch (IPMCode) {
            case 9:
                return Free;
            case 21:
                return Subscription;
            case 22:
                return OneTimePurchase;
            case 23:
                return Voucher;
            default:
                return Unknown;
        }
    }

    public final int mIPMCode;
}
