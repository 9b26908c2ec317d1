/** Replacement for the TrustTracker SDK's stored CA (SDK not available): a CA certificate of the store with its status. */
package cn.com.ixvolio.trusttracker.core;

import java.security.cert.X509Certificate;

public class StoredCaCertificate {
    private final X509Certificate certificate;
    private final int status;

    StoredCaCertificate(X509Certificate certificate, int status) {
        this.certificate = certificate;
        this.status = status;
    }

    public X509Certificate getX509Certificate() {
        return certificate;
    }

    /** 0 for a revoked CA, 1 for a valid one. */
    public int getStatus() {
        return status;
    }
}
