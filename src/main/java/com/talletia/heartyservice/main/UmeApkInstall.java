package com.talletia.heartyservice.main;

/**
 * The UME browser, the one outside caller allowed to ask HSService for installs.
 */
public class UmeApkInstall {
    /**
     * Public key of the browser's signing certificate, which HSService compares with the caller's.
     * The key is not known to this build, so it is empty and matches no caller.
     */
    public static final byte[] MD5 = new byte[0];
}
