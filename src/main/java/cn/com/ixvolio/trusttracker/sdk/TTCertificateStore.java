/*
 * Wraps a CertificateStore opened from a file path as a process-wide single instance. It exposes
 * adding, deleting, issuer lookup, listing, saving and updating of CA certificates by delegating
 * to that store. Encoded certificates are parsed through CertificateDecoder before reaching the
 * store, and stored entries come back wrapped as TTCACertificate. All methods act on the store
 * opened by the first getInstance call that succeeded.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.common.crypto.cert.codec.CertificateDecoder;
import cn.com.ixvolio.netone.exception.NetOneServiceException;
import cn.com.ixvolio.netone.exception.NetworkErrorException;
import cn.com.ixvolio.trusttracker.core.CertificateStore;
import cn.com.ixvolio.trusttracker.core.StoredCaCertificate;
import cn.com.ixvolio.trusttracker.exception.TTCertificateStoreException;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.util.encoders.Base64;

public class TTCertificateStore {

    private CertificateStore certificateStore;

    /**
     * Static and written by the constructor, so it holds the path of the latest construction
     * attempt, including one whose open then failed.
     */
    private static String certStorePath;

    private static TTCertificateStore instance = null;

    /**
     * The first call whose store opens successfully sets the instance. Later calls return the same
     * instance and ignore their path. If opening throws, no instance is kept and a later call tries
     * again.
     */
    public static TTCertificateStore getInstance(String certStorePath) throws TTCertificateStoreException {
        // A null path is rejected before locking, even when an instance already exists.
        if (null == certStorePath) {
            throw new NullPointerException("certificate store file must not be null");
        }
        // Holding the class lock across the check and the construction keeps two first callers
        // from opening the store twice.
        synchronized (TTCertificateStore.class) {
            if (null == instance) {
                instance = new TTCertificateStore(certStorePath);
            }
            return instance;
        }
    }

    private TTCertificateStore(String certStorePath) throws TTCertificateStoreException {
        TTCertificateStore.certStorePath = certStorePath;
        // Failures to open propagate out of the constructor, so getInstance keeps no instance.
        certificateStore = CertificateStore.open(TTCertificateStore.certStorePath);
    }

    public void addCACertificate(String encodedCertificate) throws IOException, CertificateException {
        // A parse failure surfaces as CertificateException before the store is touched.
        addCACertificate(CertificateDecoder.parseCertificate(encodedCertificate));
    }

    public void addCACertificate(X509Certificate certificate) throws IOException, CertificateException {
        certificateStore.add(certificate);
    }

    public void deleteCACertificate(String fingerprint) throws TTCertificateStoreException, IOException,
            CertificateException {
        certificateStore.remove(fingerprint);
    }

    public void deleteCACertificate(X509Certificate certificate) throws TTCertificateStoreException, IOException,
            CertificateException {
        // The key is the Base64 text of the certificate's whole DER encoding, passed on to the
        // string overload.
        String fingerprint = new String(Base64.encode(certificate.getEncoded()));
        this.deleteCACertificate(fingerprint);
    }

    public TTCACertificate findIssuerX509Certificate(String encodedCertificate) throws CertificateException {
        return findIssuerX509Certificate(CertificateDecoder.parseCertificate(encodedCertificate));
    }

    public TTCACertificate findIssuerX509Certificate(X509Certificate certificate) throws CertificateException {
        // When no issuer is found the result is null; otherwise the store is searched a second
        // time and that result is wrapped.
        if (certificateStore.findIssuer(certificate) == null) {
            return null;
        }
        return new TTCACertificate(certificateStore.findIssuer(certificate));
    }

    public Collection getAllCACertificate() {
        // Returns a new list with one TTCACertificate per stored entry, in the store's iteration
        // order; an empty store gives an empty list.
        List result = new ArrayList();
        Collection all = certificateStore.getAll();
        for (Iterator iterator = all.iterator(); iterator.hasNext();) {
            StoredCaCertificate StoredCaCertificate = (StoredCaCertificate) iterator.next();
            result.add(new TTCACertificate(StoredCaCertificate));
        }
        return result;
    }

    public Date getLastUpdateTime() {
        return certificateStore.getLastUpdateTime();
    }

    public int getVersion() {
        return certificateStore.getVersion();
    }

    public boolean isEmpty() {
        return certificateStore.isEmpty();
    }

    public void save() throws TTCertificateStoreException {
        certificateStore.save();
    }

    public void update() throws NetOneServiceException, NetworkErrorException, TTCertificateStoreException {
        // Service, network and store failures from the update pass straight to the caller.
        certificateStore.update();
    }

}
