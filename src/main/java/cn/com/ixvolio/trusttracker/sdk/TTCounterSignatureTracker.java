/*
 * Pulls the signature block file, the first .RSA or .DSA entry, out of an APK and asks
 * CounterSignatureParser whether it carries a counter-signature. Callers can start from a
 * PackageInfo, an APK path or bytes already read. The PackageInfo forms use
 * applicationInfo.sourceDir as the path, and every path form goes through readRSAFile. Every
 * failure while opening or reading the archive is reported as InvalidRSADataException.
 */
package cn.com.ixvolio.trusttracker.sdk;

import android.content.pm.PackageInfo;
import android.util.Log;

import cn.com.ixvolio.trusttracker.core.CounterSignatureParser;
import cn.com.ixvolio.trusttracker.exception.InvalidRSADataException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.spongycastle.util.io.Streams;

/**
 * 数字签名处理入口
 * 
 */
public class TTCounterSignatureTracker {

    /**
     * 数字签名状态
     * 
     * @param packageInfo
     */
    public static boolean hasCounterSignature(PackageInfo packageInfo) throws InvalidRSADataException {
        // sourceDir is the file path of the installed APK.
        byte[] rsaBytes = readRSAFile(packageInfo.applicationInfo.sourceDir);
        return CounterSignatureParser.hasCounterSignature(rsaBytes);
    }

    public static boolean hasCounterSignature(String apkPath) throws InvalidRSADataException {
        byte[] rsaBytes = readRSAFile(apkPath);
        return CounterSignatureParser.hasCounterSignature(rsaBytes);
    }

    /**
     * Skips opening any archive when the signature block is already in memory.
     */
    public static boolean hasCounterSignature(byte[] rsaBytes) throws InvalidRSADataException {
        return CounterSignatureParser.hasCounterSignature(rsaBytes);
    }

    /**
     * 读取程序的数字签名证书
     * 
     * @param packageInfo
     * @throws InvalidRSADataException
     */
    public static byte[] readRSAFile(PackageInfo packageInfo) throws InvalidRSADataException {
        String sapkPath = packageInfo.applicationInfo.sourceDir;
        return readRSAFile(sapkPath);
    }

    /**
     * 通过程序包路径，读取程序的数字签名证书
     * 
     * @param apkPath
     * @throws InvalidRSADataException
     */
    public static byte[] readRSAFile(String apkPath) throws InvalidRSADataException {
        // foundRsa separates an archive with no matching entry from one that was read.
        boolean foundRsa = false;
        byte[] rsaBytes = null;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(new File(apkPath));
            Enumeration jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = (JarEntry) jarEntries.nextElement();
                // The suffix match ignores case; the first matching entry in the archive's order
                // is taken and the scan stops there.
                if (jarEntry.getName().toUpperCase().endsWith(".RSA") || jarEntry.getName().toUpperCase().endsWith(".DSA")) {
                    // The stream is closed in the finally block even when reading fails.
                    InputStream inputStream = jarFile.getInputStream(jarFile.getEntry(jarEntry.getName()));
                    try {
                        rsaBytes = Streams.readAll(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    foundRsa = true;
                    break;
                }
            }
            // An archive without a signature block is an error, never an empty or null result.
            if (!foundRsa) {
                Log.i("PREPARE", "no .RSA or .DSA file was found in apk named  " + apkPath);
                throw new InvalidRSADataException("rsa or dsa file not found.");
            }
        } catch (Exception ex) {
            // Catches everything raised while opening, scanning and reading, including the
            // not-found exception just thrown, and wraps it in a new InvalidRSADataException.
            Log.e("PREPARE", "caught an unexpected  exception: " + ex.getMessage());
            throw new InvalidRSADataException(ex);
        } finally {
            // The archive is closed on success and on failure; a failed close is only logged and
            // does not replace the result or the exception.
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    Log.e("PREPARE", "failed to close apk: " + e.getMessage());
                }
            }
        }
        // Only the success path reaches this return, so the bytes are those of the first matching
        // entry.
        return rsaBytes;
    }
}
