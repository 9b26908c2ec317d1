/** Replacement for the TrustTracker SDK's certificate decoder (SDK not available): Base64/PEM text to X509Certificate. */
package cn.com.ixvolio.common.crypto.cert.codec;

import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateDecoder {

    /**
     * Decodes a Base64 DER certificate; PEM header and footer lines and line breaks are skipped.
     */
    public static X509Certificate parseCertificate(String encodedCertificate) throws CertificateException {
        if (encodedCertificate == null) {
            throw new CertificateException("certificate is null");
        }
        String base64 = encodedCertificate.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der;
        try {
            der = Base64.decode(base64);
        } catch (RuntimeException e) {
            throw new CertificateException("certificate is not Base64", e);
        }
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }
}
