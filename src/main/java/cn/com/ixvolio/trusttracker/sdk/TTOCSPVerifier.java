/*
 * Asks an OCSP service whether a certificate is still in good standing. The X509Certificate
 * overload Base64-encodes the DER form and calls the string overload. The string overload sends
 * the certificate through an OCSPVerifier at the configured service URL. Transport errors, service
 * errors and any nonzero response status are raised as NetOneServiceException. A nonzero
 * certificate status instead returns false and leaves that number in errorCode.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.netone.exception.NetOneServiceException;
import cn.com.ixvolio.netone.exception.NetworkErrorException;
import cn.com.ixvolio.netone.exception.OCSPServiceException;
import cn.com.ixvolio.netone.ocsp.OCSPStatus;
import cn.com.ixvolio.netone.ocsp.OCSPVerifier;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.spongycastle.util.encoders.Base64;

/**
 * 通过OCSP进行证书有效性的判断
 */
public class TTOCSPVerifier extends TTRemoteCertificateVerifier {
    private TTOCSPVerifier() {
        this.serviceUrl = "";
    }

    /**
     * 指定OCSP服务器地址进行实例化验证器
     * 
     * @param ocspservice OCSP服务器地址
     */
    public TTOCSPVerifier(String ocspservice) {
        setVerifyServiceUrl(ocspservice);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.ixvolio.trusttracker.sdk.TTCertificateVerifier#verify(java.lang.String)
     */
    @Override
    public boolean verify(String endEntityCertificate) throws NetOneServiceException {
        OCSPVerifier ocspVerifier = new OCSPVerifier(serviceUrl);
        OCSPStatus ocspResult = null;
        try {
            ocspResult = ocspVerifier.verify(endEntityCertificate);
        } catch (NetworkErrorException e) {
            throw new NetOneServiceException(e);
        } catch (OCSPServiceException e) {
            throw new NetOneServiceException(e);
        }
        // A response status of 0 means the request itself succeeded; only then is the certificate
        // status read.
        if (ocspResult.getOcspResponseStatus() != 0) {
            throw new NetOneServiceException("oscp server valiate request failed with error code:"
                    + ocspResult.getOcspResponseStatus());
        }
        int certificateStatus = ocspResult.getCertStatus();
        // Certificate status 0 counts as good; for example, status 1 returns false and sets
        // errorCode to "1".
        if (certificateStatus != 0) {
            this.errorCode = String.valueOf(certificateStatus);
        }
        return certificateStatus == 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.ixvolio.trusttracker.sdk.TTCertificateVerifier#verify(java.security.cert.X509Certificate)
     */
    @Override
    public boolean verify(X509Certificate endEntityCertificate) throws NetOneServiceException, CertificateEncodingException {
        String base64EncodedCertificate = new String(Base64.encode(endEntityCertificate.getEncoded()));
        return this.verify(base64EncodedCertificate);
    }
}
