/** Replacement for the TrustTracker SDK's CA collection (SDK not available): the CAs the platform trusts. */
package cn.com.ixvolio.trusttracker.core;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CaCollection {
    private static CaCollection instance;

    private final List<CaCollectionEntry> entries = new ArrayList<>();

    public static synchronized CaCollection getInstance() {
        if (instance == null) {
            instance = new CaCollection();
        }
        return instance;
    }

    private CaCollection() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    for (X509Certificate ca : ((X509TrustManager) manager).getAcceptedIssuers()) {
                        entries.add(new CaCollectionEntry(ca));
                    }
                }
            }
        } catch (Exception e) {
            // no trust store: the collection stays empty
        }
    }

    /** The CA that issued and signed the certificate, or null. */
    public CaCollectionEntry find(X509Certificate certificate) throws IOException {
        for (CaCollectionEntry entry : entries) {
            X509Certificate ca = entry.getCertificate();
            if (ca.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(ca.getPublicKey());
                    return entry;
                } catch (Exception e) {
                    // same name, other key
                }
            }
        }
        return null;
    }
}
