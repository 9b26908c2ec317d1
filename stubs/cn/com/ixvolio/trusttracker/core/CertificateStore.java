/** Replacement for the TrustTracker SDK's CA store (SDK not available): a file of CA certificates; no update server. */
package cn.com.ixvolio.trusttracker.core;

import cn.com.ixvolio.netone.exception.NetOneServiceException;
import cn.com.ixvolio.netone.exception.NetworkErrorException;
import cn.com.ixvolio.trusttracker.exception.TTCertificateStoreException;

import org.spongycastle.util.encoders.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import cn.com.ixvolio.common.crypto.cert.codec.CertificateDecoder;

/**
 * File format: a line "version updateTimeMillis", then one line "status base64Certificate" per CA.
 * An entry is named by its Base64 DER encoding.
 */
public class CertificateStore {
    private final File file;
    private final List<StoredCaCertificate> certificates = new ArrayList<>();
    private int version;
    private Date lastUpdateTime;

    private CertificateStore(File file) {
        this.file = file;
    }

    public static CertificateStore open(String path) throws TTCertificateStoreException {
        CertificateStore store = new CertificateStore(new File(path));
        if (store.file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(store.file))) {
                String[] header = reader.readLine().split(" ");
                store.version = Integer.parseInt(header[0]);
                store.lastUpdateTime = new Date(Long.parseLong(header[1]));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(" ");
                    store.certificates.add(new StoredCaCertificate(
                            CertificateDecoder.parseCertificate(fields[1]), Integer.parseInt(fields[0])));
                }
            } catch (Exception e) {
                throw new TTCertificateStoreException(e);
            }
        }
        return store;
    }

    private static String name(X509Certificate certificate) throws CertificateException {
        return new String(Base64.encode(certificate.getEncoded()));
    }

    public void add(X509Certificate certificate) throws IOException, CertificateException {
        remove(name(certificate));
        certificates.add(new StoredCaCertificate(certificate, 1));
    }

    public void remove(String fingerprint) throws CertificateException {
        for (Iterator<StoredCaCertificate> it = certificates.iterator(); it.hasNext(); ) {
            if (name(it.next().getX509Certificate()).equals(fingerprint)) {
                it.remove();
            }
        }
    }

    /** The stored CA whose subject is the certificate's issuer and whose key signed it, or null. */
    public StoredCaCertificate findIssuer(X509Certificate certificate) {
        for (StoredCaCertificate ca : certificates) {
            X509Certificate caCertificate = ca.getX509Certificate();
            if (caCertificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(caCertificate.getPublicKey());
                    return ca;
                } catch (Exception e) {
                    // same name, other key
                }
            }
        }
        return null;
    }

    public Collection getAll() {
        return new ArrayList<>(certificates);
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getVersion() {
        return version;
    }

    public boolean isEmpty() {
        return certificates.isEmpty();
    }

    public void save() throws TTCertificateStoreException {
        try (Writer writer = new FileWriter(file)) {
            writer.write(version + " " + (lastUpdateTime == null ? 0 : lastUpdateTime.getTime()) + "\n");
            for (StoredCaCertificate ca : certificates) {
                writer.write(ca.getStatus() + " " + name(ca.getX509Certificate()) + "\n");
            }
        } catch (Exception e) {
            throw new TTCertificateStoreException(e);
        }
    }

    /** The vendor's CA update service is not available here. */
    public void update() throws NetOneServiceException, NetworkErrorException, TTCertificateStoreException {
        throw new NetworkErrorException("no certificate update service");
    }
}
