/*
 * Maps each density bucket to its dots-per-inch code, which RequestParameters sends as the screen
 * dpi. valueOf(int) reverses the mapping, and an unlisted number such as 213 falls back to XHIGH.
 */
package com.avast.android.offerwall;

public enum ScreenDpi {
    LOW(120),
    MEDIUM(160),
    HIGH(240),
    XHIGH(320),
    XXHIGH(480),
    XXXHIGH(640);

    public final int mIPMCode;

    private ScreenDpi(int ipmCode) {
        mIPMCode = ipmCode;
    }

    public static ScreenDpi valueOf(int ipmCode) {
        switch (ipmCode) {
            case 120:
                return LOW;
            case 160:
                return MEDIUM;
            case 240:
                return HIGH;
            case 320:
                return XHIGH;
            case 480:
                return XXHIGH;
            case 640:
                return XXXHIGH;
            default:
                return XHIGH;
        }
    }
}
