/** Replacement for the TrustTracker SDK's signer certificate (SDK not available): reads an X509Certificate's fields. */
package cn.com.ixvolio.trusttracker.core;

import cn.com.ixvolio.trusttracker.exception.TrustTrackerException;

import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

public class SignerCertificate {
    private static final String DEFAULT_DIGEST = "SHA-1";

    private final X509Certificate certificate;

    public SignerCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public X509Certificate getX509Certificate() {
        return certificate;
    }

    /** The public key algorithm, such as "RSA". */
    public String getAlgorithm() {
        return certificate.getPublicKey().getAlgorithm();
    }

    /** The DER encoding in Base64, as the remote verifiers take it. */
    public String getCertValue() {
        try {
            return new String(Base64.encode(certificate.getEncoded()));
        } catch (CertificateEncodingException e) {
            return null;
        }
    }

    /** SHA-1 of the DER encoding in upper-case hex. */
    public String getFingerprint() {
        try {
            return getFingerprint(DEFAULT_DIGEST);
        } catch (TrustTrackerException e) {
            return null;
        }
    }

    public String getFingerprint(String digest) throws TrustTrackerException {
        try {
            byte[] hash = MessageDigest.getInstance(digest).digest(certificate.getEncoded());
            return new String(Hex.encode(hash)).toUpperCase();
        } catch (Exception e) {
            throw new TrustTrackerException(e);
        }
    }

    public String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return certificate.getNotAfter();
    }

    /** The serial number in upper-case hex. */
    public String getSerial() {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }
}
