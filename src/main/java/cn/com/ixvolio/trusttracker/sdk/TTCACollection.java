/*
 * Finds the certificate-authority entry that matches a certificate in the shared CaCollection and
 * wraps it as a TTCA. Callers can pass either an encoded string or a parsed X509Certificate. A
 * lazily created single instance holds the collection reference.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.common.crypto.cert.codec.CertificateDecoder;
import cn.com.ixvolio.trusttracker.core.CaCollection;
import cn.com.ixvolio.trusttracker.core.CaCollectionEntry;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class TTCACollection {

    public static TTCACollection getInstance() {
        // Double-checked locking, so only one instance is created even when threads race on first
        // use.
        if (instance == null) {
            synchronized (TTCACollection.class) {
                if (instance == null) {
                    instance = new TTCACollection();
                }
            }
        }
        return instance;
    }

    private static TTCACollection instance = null;

    private CaCollection collection;

    private TTCACollection() {
        collection = CaCollection.getInstance();
    }

    private void update() {

    }

    /**
     * 通过一个已编码证书抽取该证书的证书注册机构信息
     * 
     * @param encodedCertificate 已编码证书
     * @return TTCA证书注册机构信息
     * @throws IOException
     * @throws CertificateException
     * @see TTCA
     */
    public TTCA getCA(String encodedCertificate) throws IOException, CertificateException {

        // The string is parsed first, so a malformed certificate fails with CertificateException
        // before any lookup.
        return this.getCA(CertificateDecoder.parseCertificate(encodedCertificate));
    }

    /**
     * 通过一个X509证书抽取该证书的证书注册机构信息
     * 
     * @param x509Certificate X509Certificate证书实例
     * @return TTCA证书注册机构信息
     * @throws IOException
     * @see TTCA
     */
    public TTCA getCA(X509Certificate x509Certificate) throws IOException {

        CaCollectionEntry ca = collection.find(x509Certificate);

        // When no entry matches, the result is null rather than an exception, so callers must
        // check for it.
        if (null == ca)
            return null;

        return new TTCA(ca);

    }
}
