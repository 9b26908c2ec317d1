/*
 * Parses a signature block once, at construction, and exposes what it holds: the signer's
 * encrypted digest, the signer certificate, whether a counter-signature is present, and if so a
 * list of TTCounterSignatureInfo wrappers. Both public constructors first run the private one,
 * which registers the Bouncy Castle provider at position 1. They then build a
 * CounterSignatureParser from bytes or from a string and read its results. verifyCounterSignature
 * goes back to that same parser. getCounterSignatureInfos returns null when no counter-signature
 * was found.
 */
package cn.com.ixvolio.trusttracker.sdk;

import cn.com.ixvolio.trusttracker.core.CounterSignatureEntry;
import cn.com.ixvolio.trusttracker.core.CounterSignatureParser;
import cn.com.ixvolio.trusttracker.exception.InvalidRSADataException;
import cn.com.ixvolio.trusttracker.exception.TrustTrackerException;

import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class TTCounterSignatureVerifier {

    /** 是否存在数字签名 */
    private boolean isCounterSignature;

    /** 数字签名原始计算的数据 */
    private byte[] encryptedData;

    /** 数字签名者证书 */
    private TTSignatureCertificate signerCertificate;

    private List ttCSInfos;

    private CounterSignatureParser verifier = null;

    private TTCounterSignatureVerifier() {
        // insertProviderAt places Bouncy Castle ahead of other providers; if a provider with that
        // name is already installed, the call returns -1 and changes nothing, so repeated
        // construction adds no duplicates.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    public static boolean hasCounterSignature(byte[] rsaBytes) throws InvalidRSADataException {
        return CounterSignatureParser.hasCounterSignature(rsaBytes);
    }

    /**
     * @throws InvalidRSADataException 当<CODE>rsaBytes</CODE>为空或非法时抛出此异常
     */
    public TTCounterSignatureVerifier(byte[] rsaBytes) throws InvalidRSADataException {
        this();

        // Any exception from parsing or from the accessor chain below means the constructor
        // produces no object.
        verifier = new CounterSignatureParser(rsaBytes);
        encryptedData = verifier.getSignerInfo().getDigest().getEncryptedData();
        isCounterSignature = verifier.isCounterSignature();
        signerCertificate = new TTSignatureCertificate(verifier.getSignerCertificate());

        // Without a counter-signature, ttCSInfos stays null rather than empty.
        if (isCounterSignature) {
            ttCSInfos = parseCounterSignatureInfos();
        }
    }

    /**
     * @throws InvalidRSADataException 当<CODE>rsaString</CODE>为空或非法时抛出此异常
     */
    public TTCounterSignatureVerifier(String rsaString) throws InvalidRSADataException {
        this();

        verifier = new CounterSignatureParser(rsaString);
        encryptedData = verifier.getSignerInfo().getDigest().getEncryptedData();
        isCounterSignature = verifier.isCounterSignature();
        signerCertificate = new TTSignatureCertificate(verifier.getSignerCertificate());

        if (isCounterSignature) {
            ttCSInfos = parseCounterSignatureInfos();
        }
    }

    /**
     * 解析数字签名信息并封装为{@link TTCounterSignatureInfo}
     */
    private List parseCounterSignatureInfos() {
        // The output keeps the parser's order and wraps each entry one-to-one.
        List csInfos = verifier.getCounterSignatures();
        List result = new ArrayList();
        Iterator it = csInfos.iterator();
        while (it.hasNext()) {
            CounterSignatureEntry csEntry = (CounterSignatureEntry) it.next();
            result.add(new TTCounterSignatureInfo(csEntry));
        }
        return result;
    }

    /**
     * 取得{@link TTCounterSignatureInfo}列表
     */
    public List getCounterSignatureInfos() {
        return ttCSInfos;
    }

    /**
     * 取得数字签名原始计算的数据
     */
    public byte[] getOriginalSignedData() {
        return encryptedData;
    }

    /**
     * 数字签名者证书
     */
    public TTSignatureCertificate getSignerCertificate() {
        return signerCertificate;
    }

    /**
     * 是否存在数字签名
     */
    public boolean hasCounterSignature() {
        return isCounterSignature;
    }

    /**
     * 校验数字签名
     * 
     * @throws TrustTrackerException
     */
    public boolean verifyCounterSignature() throws TrustTrackerException {
        // The answer comes from the parser built in the constructor; the cached fields above are
        // not consulted.
        return verifier.verifyCounterSignature();
    }
}
