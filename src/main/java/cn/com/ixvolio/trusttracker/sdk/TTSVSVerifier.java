/*
 * Checks a certificate through an SVS service reached at serviceUrl, and passes the inherited
 * greenPass setting along with the request. The no-argument constructor reads the static
 * defaultServiceUrl at construction, so changing that field affects only verifiers built
 * afterwards. The X509Certificate overload Base64-encodes the DER form and calls the string
 * overload.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.netone.exception.NetOneServiceException;
import cn.com.ixvolio.netone.exception.NetworkErrorException;
import cn.com.ixvolio.netone.svs.SVSVerifier;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.spongycastle.util.encoders.Base64;

/**
 * 通过SVS进行证书有效性的判断
 */
public class TTSVSVerifier extends TTRemoteCertificateVerifier {
    /** 默认的SVS服务器地址（可配置） */
    public static String defaultServiceUrl = "http://signature-service.example";

    /**
     * 默认构造器，指定默认的服务器地址
     */
    public TTSVSVerifier() {
        // The configured default is used unless the String constructor supplies another.
        this.serviceUrl = defaultServiceUrl;
    }

    /**
     * 指定SVS服务器地址进行实例化验证器
     * 
     * @param svsService SVS服务器地址
     */
    public TTSVSVerifier(String svsService) {
        this.setVerifyServiceUrl(svsService);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.ixvolio.trusttracker.sdk.TTCertificateVerifier#verify(java. lang.String)
     */
    @Override
    public boolean verify(String endEntityCertificate) throws NetOneServiceException {
        SVSVerifier svsVerifier = new SVSVerifier(serviceUrl);
        // greenPass is handed to the client before the request, so this verifier's setting travels
        // with the check.
        svsVerifier.init(greenPass);
        String result = null;
        try {
            result = svsVerifier.verifyCertificate(endEntityCertificate);
            // Only the reply "200" counts as success; any other reply is stored in errorCode and
            // false is returned.
            if (!result.equals("200")) {
                this.errorCode = result;
            }
        } catch (NetworkErrorException e) {
            // Network failures are rethrown as NetOneServiceException, the same type the OCSP
            // verifier raises.
            throw new NetOneServiceException(e);
        }
        return result.equals("200");
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.ixvolio.trusttracker.sdk.TTCertificateVerifier#verify(java. security.cert.X509Certificate)
     */
    @Override
    public boolean verify(X509Certificate endEntityCertificate) throws NetOneServiceException,
            CertificateEncodingException {
        String base64EncodedCertificate = new String(Base64.encode(endEntityCertificate.getEncoded()));
        return this.verify(base64EncodedCertificate);
    }
}
