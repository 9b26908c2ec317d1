/*
 * Wraps a StoredCaCertificate from the certificate store and passes through its X.509 certificate
 * and its status code, delegating each call to the stored object when it is made.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.trusttracker.core.StoredCaCertificate;

import java.security.cert.X509Certificate;

/**
 * 证书库中的CA证书及其状态
 */
public class TTCACertificate {
    private StoredCaCertificate caCertificate;

    public TTCACertificate(StoredCaCertificate caCertificate) {
        this.caCertificate = caCertificate;
    }

    public X509Certificate getX509Certificate() {
        return caCertificate.getX509Certificate();
    }

    /** 0:CA已失效 */
    public int getStatus() {
        return caCertificate.getStatus();
    }
}
