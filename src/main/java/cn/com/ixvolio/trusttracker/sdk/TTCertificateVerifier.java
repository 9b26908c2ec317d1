/*
 * Base for certificate verifiers: subclasses verify an end-entity certificate given either as a
 * string or as an X509Certificate, and record the reason for a failure in errorCode.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.netone.exception.NetOneServiceException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * 证书校验器的基类：校验失败时errorCode保存失败原因
 */
public abstract class TTCertificateVerifier {

    /** 校验服务器地址，本地校验器不使用 */
    protected String serviceUrl;

    /** 校验失败的原因 */
    protected String errorCode;

    /** 绿色通道：非0时按其值放宽有效期判定 */
    protected int greenPass;

    /**
     * Returns the field as a subclass set it; it stays null until one does.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public abstract boolean verify(String endEntityCertificate) throws CertificateException, NetOneServiceException;

    public abstract boolean verify(X509Certificate endEntityCertificate) throws CertificateException, NetOneServiceException;
}
