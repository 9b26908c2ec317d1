/** Replacement for the TrustTracker SDK's APK checker (SDK not available): verifies the APK's JAR signature. */
package cn.com.ixvolio.trusttracker.core;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkSignatureChecker {

    /**
     * True when every entry outside META-INF is signed and its content matches the signature;
     * false for an unsigned, altered or unreadable APK.
     */
    public boolean check(String apkPath) {
        byte[] buffer = new byte[8192];
        boolean signed = false;
        try (JarFile jar = new JarFile(apkPath, true)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // Reading to the end is what makes JarFile check the entry's digest.
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                    }
                }
                if (entry.getCodeSigners() == null) {
                    return false;
                }
                signed = true;
            }
        } catch (Exception e) {
            return false;
        }
        return signed;
    }
}
