/*
 * Produces the SHA-1 fingerprint of an installed package's signing certificate as uppercase hex
 * pairs joined by colons. getAuthString delegates to getSha1print, which finds the package's
 * PackageInfo with signatures and parses the first signature as an X.509 certificate.
 * getFingerprintAsString hashes the certificate's encoding with SHA-1 and hex-encodes it, and
 * getString inserts the colons.
 */
package android.app.filecrypt.zyt.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 获取app签名信息
 *
 */

public class SignatureUtil {

    /**
     * Returns null when the package is not among the installed packages; only the first signature
     * is read.
     */
    private static String getSha1print(Context context, String packageName) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        PackageInfo packageInfo = null;
        for (PackageInfo info : installedPackages) {
            if (packageName.equals(info.packageName)) {
                packageInfo = info;
                break;
            }
        }

        if (packageInfo == null) {
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        String sha1Str = "";
        StringBuffer buffer = new StringBuffer();
        X509Certificate c = null;
        try {
            c = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
        } catch (CertificateException e) {
            sha1Str = getString(sha1Str, buffer);

            e.printStackTrace();
        }
        String fingerSHA1 = getFingerprintAsString(c);
        sha1Str = getString(fingerSHA1, buffer);

        return sha1Str;
    }

    /**
     * Returns null if no SHA1 MessageDigest can be obtained.
     */
    static byte[] generateSHA1Fingerprint(byte[] encodedCertificateBytes) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            digest = md.digest(encodedCertificateBytes);
        } catch (NoSuchAlgorithmException e) {
            // 不能发生
        }

        return digest;
    }

    /**
     * 获取签名字符串 格式是XX:XX:XX:...:XX
     */
    protected static String getAuthString(Context context, String packageName) {
        return getSha1print(context, packageName);
    }

    static class Hex {

        /**
         * Each byte yields two uppercase digits, high nibble first: for 0x3C the high index is
         * (0x3C & 0xF0) >> 4 = 3 and the low index is 0xC, giving "3C". The masks keep a negative
         * byte such as 0xFF in range, giving "FF".
         */
        public static String encode(byte[] input) {
            System.out.println("SHA1的字节长度：" + input.length);
            char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'A', 'B', 'C', 'D', 'E', 'F'};
            StringBuilder result = new StringBuilder(input.length * 2);
            for (int i = 0; i < input.length; i++) {
                result.append(DIGITS[(input[i] & 0xf0) >> 4]);
                result.append(DIGITS[input[i] & 0x0f]);
            }

            return result.toString();
        }
    }

    static String getFingerprintAsString(X509Certificate cert) {
        String fingerprint = null;
        try {
            byte[] encCertInfo = cert.getEncoded();
            fingerprint = Hex.encode(generateSHA1Fingerprint(encCertInfo));
        } catch (CertificateEncodingException e) {
            // Do Nothing
        }
        return fingerprint;
    }

    @NonNull
    private static String getString(String str, StringBuffer buffer) {
        for (int i = 0; i < str.length(); i++) {
            buffer.append(str.charAt(i));
            if (i > 0 && i % 2 == 1 && i < (str.length() - 1)) {
                buffer.append(":");
            }
        }

        return buffer.toString();
    }
}
