// Stand-in for the Baidu ad network SDK, which cannot be had here: it never loads an ad.
package com.baidu.mobads;

public class AdSettings {
    private static boolean sSupportHttps;

    public static double getSDKVersion() {
        return 0;
    }

    public static void setSupportHttps(boolean support) {
        sSupportHttps = support;
    }
}
