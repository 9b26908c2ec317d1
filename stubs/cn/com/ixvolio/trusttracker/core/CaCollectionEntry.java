/** Replacement for the TrustTracker SDK's CA entry (SDK not available): one certificate authority and its certificate. */
package cn.com.ixvolio.trusttracker.core;

import java.security.cert.X509Certificate;

public class CaCollectionEntry {
    private final X509Certificate certificate;

    CaCollectionEntry(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public String getName() {
        return certificate.getSubjectX500Principal().getName();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
