/*
 * Static entry point that checks an APK file's signature by handing the path to a new
 * ApkSignatureChecker.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.trusttracker.core.ApkSignatureChecker;

public class TTAPKSignatureVerifier {
    public static boolean verifySignature(String apkPath) {
        return new ApkSignatureChecker().check(apkPath);
    }
}
