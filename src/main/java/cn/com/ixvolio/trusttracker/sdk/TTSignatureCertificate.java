/*
 * Wraps a SignerCertificate and forwards each accessor to it. SDK callers get the signer's X509
 * form, algorithm, encoded value, fingerprints, issuer and subject names, validity dates and
 * serial number. The wrapped object is set only in the constructor and has no setter, so all
 * answers describe that one certificate.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.trusttracker.core.SignerCertificate;
import cn.com.ixvolio.trusttracker.exception.TrustTrackerException;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * 该类实现封装数字签名者证书，并提供访问证书信息的方法
 * 
 */
public class TTSignatureCertificate {
    public X509Certificate getX509Certificate() {
        return signerCert.getX509Certificate();
    }

    public TTSignatureCertificate(SignerCertificate signerCert) {
        this.signerCert = signerCert;
    }

    /**
     * 取得数字签名者证书的公钥加密算法
     */
    public String getAlgorithm() {
        return signerCert.getAlgorithm();
    }

    /**
     * 数字签名者证书内容
     */
    public String getCertValue() {
        return signerCert.getCertValue();
    }

    /**
     * 数字签名者证书指纹
     */
    public String getFingerprint() {
        return signerCert.getFingerprint();
    }

    /**
     * Takes a digest algorithm name and passes it through unchanged; failures come back as
     * TrustTrackerException.
     */
    public String getFingerprint(String digest) throws TrustTrackerException {
        return signerCert.getFingerprint(digest);
    }

    /**
     * 签发该数字签名者证书的实体的可识别名
     */
    public String getIssuer() {
        return signerCert.getIssuer();
    }

    /**
     * 数字签名者证书有效期结束日期
     */
    public Date getNotAfter() {
        return signerCert.getNotAfter();
    }

    /**
     * 数字签名者证书有效期起始日期
     */
    public Date getNotBefore() {
        return signerCert.getNotBefore();
    }

    /**
     * 数字签名者证书序列号
     */
    public String getSerial() {
        return signerCert.getSerial();
    }

    /**
     * 数字签名者证书拥有者的可识别名
     */
    public String getSubject() {
        return signerCert.getSubject();
    }

    private SignerCertificate signerCert;
}
