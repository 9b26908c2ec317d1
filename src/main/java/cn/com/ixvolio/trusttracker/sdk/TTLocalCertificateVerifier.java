/*
 * Checks an end-entity certificate offline in three steps. It tests the validity period, looks up
 * the issuing CA in a TTCertificateStore, and verifies the certificate's signature with the
 * issuer's public key. verify returns true only when all three pass; each failure returns false
 * and records a reason in the inherited errorCode. The inherited greenPass value can relax the
 * date check. The public constructor first runs the private one, which registers Bouncy Castle,
 * and then stores the required non-null store.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.common.crypto.cert.codec.CertificateDecoder;
import cn.com.ixvolio.security.signature.RsaSignatureVerifier;

import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * 证书的本地校验类，不与服务器通讯，因此本身不需要进行设置服务器URL的操作。
 * 
 */
public class TTLocalCertificateVerifier extends TTCertificateVerifier {

    static final String ISSUER_CERTIFICATE_INVALID = "ISSUER CERTIFICATE INVALID";

    static final String CERTIFICATE_NOT_YET_VALID = "CERTIFICATE NOT YET VALID";

    static final String CERTIFICATE_HAS_EXPIRED = "CERTIFICATE HAS EXPIRED";

    static final String NO_ISSUER_CERTIFICATE_FOUND_IN_KEY_STORE = "NO ISSUER CERTIFICATE FOUND IN KEY STORE";

    private TTCertificateStore ttCertificateStore;

    public TTLocalCertificateVerifier(TTCertificateStore ttCertificateStore) {
        this();

        if (null == ttCertificateStore) {
            throw new NullPointerException("TTCertificateStore can not be null");
        }

        this.ttCertificateStore = ttCertificateStore;
    }

    /**
     * 检查证书的有效性
     * 
     * @param pStartDate
     * @param pEndDate
     * @return 1:证书过期 -1:证书尚未生效 0:证书在有效期内
     */
    private int checkValidity(Date pStartDate, Date pEndDate) {
        Date now = new Date();
        // multiplier scales the result: greenPass 1 or 2 sets it to 0, so out-of-range dates still
        // give 0; greenPass 3 returns 0 without reading the dates; any other value keeps 1.
        int multiplier = 1;
        int state = 0;
        // greenPass为1、2、3时均不按有效期判定
        switch (greenPass) {
            case 1:
                multiplier = 0;
                break;
            case 2:
                multiplier = 0;
                break;
            case 3:
                return 0;
            default:
                break;
        }

        // 证书尚未生效
        if (pStartDate.after(now)) {
            // The start date is tested first, so a certificate whose whole range lies in the
            // future reports -1, meaning not yet valid.
            state = -1 * multiplier;
        }
        // 证书已过期
        else if (pEndDate.before(now)) {
            // Example: a notAfter of yesterday gives 1 with greenPass 0, but 0 with greenPass 2,
            // so verification goes on to the issuer check.
            state = multiplier;
        }

        return state;
    }

    /**
     * 本地构造器
     */
    private TTLocalCertificateVerifier() {
        // addProvider appends Bouncy Castle after the existing providers, and returns -1 without
        // change if a provider with that name is already present.
        Security.addProvider(new BouncyCastleProvider());
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.ixvolio.trusttracker.sdk.TTCertificateVerifier#verify(java.lang.String)
     */
    @Override
    public boolean verify(String endEntityCertificate) throws CertificateException {
        return this.verify(CertificateDecoder.parseCertificate(endEntityCertificate));
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.ixvolio.trusttracker.sdk.TTCertificateVerifier#verify(java.security.cert.X509Certificate)
     */
    @Override
    public boolean verify(X509Certificate endEntityCertificate) throws CertificateException {
        if (null == ttCertificateStore) {
            throw new NullPointerException("TTCertificateStore is null, which  must be set first.");
        }
        boolean result = false;
        if (endEntityCertificate == null) {
            throw new NullPointerException("neither entity certificate or issuer certificate may be null");
        }

        Date notBefore = endEntityCertificate.getNotBefore();
        Date notAfter = endEntityCertificate.getNotAfter();
        // Only state 0 leads to the issuer and signature checks; states 1 and -1 map to the expiry
        // messages below.
        int valid = this.checkValidity(notBefore, notAfter);

        // 证书在有效期内
        if (valid == 0) {
            TTCACertificate ttCACertificate = ttCertificateStore.findIssuerX509Certificate(endEntityCertificate);
            if (ttCACertificate == null) {
                errorCode = NO_ISSUER_CERTIFICATE_FOUND_IN_KEY_STORE;
            } else if (ttCACertificate.getStatus() != 0) {
                X509Certificate issuerCert = ttCACertificate.getX509Certificate();
                try {
                    RsaSignatureVerifier sigVerifier = null;
                    // The algorithm named in the end-entity certificate checks its TBS bytes
                    // against its signature using the issuer's key; this is the only way result
                    // becomes true.
                    String algorithm = endEntityCertificate.getSigAlgName();
                    sigVerifier = RsaSignatureVerifier.getInstance(algorithm);
                    PublicKey issuerPk = issuerCert.getPublicKey();
                    sigVerifier.init(issuerPk);

                    sigVerifier.update(endEntityCertificate.getTBSCertificate());
                    result = sigVerifier.verify(endEntityCertificate.getSignature());
                } catch (Exception e) {
                    // A failure such as an unsupported algorithm or an unsuitable key leaves
                    // result false and puts the exception message in errorCode.
                    errorCode = e.getMessage();
                }

            } else {
                errorCode = ISSUER_CERTIFICATE_INVALID;
            }
        } else {
            if (valid == 1) {
                errorCode = CERTIFICATE_HAS_EXPIRED;
            } else if (valid == -1) {
                errorCode = CERTIFICATE_NOT_YET_VALID;
            }
        }
        return result;
    }
}
