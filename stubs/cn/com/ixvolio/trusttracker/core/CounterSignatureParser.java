/** Replacement for the TrustTracker SDK's parser (SDK not available): reads an APK's PKCS#7 signature block and its counter signatures. */
package cn.com.ixvolio.trusttracker.core;

import cn.com.ixvolio.trusttracker.exception.InvalidRSADataException;
import cn.com.ixvolio.trusttracker.exception.TrustTrackerException;

import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The first signer of the SignedData is the APK's signer; its unsigned PKCS#9 counterSignature
 * attributes are the counter signatures, each a SignerInfo over the signer's signature value.
 */
public class CounterSignatureParser {
    private final List<X509Certificate> certificates = new ArrayList<>();
    private final CounterSignatureEntry signer;
    private final List<CounterSignatureEntry> counterSignatures = new ArrayList<>();

    public CounterSignatureParser(byte[] rsaBytes) throws InvalidRSADataException {
        if (rsaBytes == null || rsaBytes.length == 0) {
            throw new InvalidRSADataException("rsa data is empty");
        }
        try {
            SignedData signedData = SignedData.getInstance(
                    ContentInfo.getInstance(ASN1Primitive.fromByteArray(rsaBytes)).getContent());
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            ASN1Set certs = signedData.getCertificates();
            for (int i = 0; certs != null && i < certs.size(); i++) {
                certificates.add((X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(certs.getObjectAt(i).toASN1Primitive().getEncoded())));
            }
            SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
            signer = entry(signerInfo);
            ASN1Set unsigned = signerInfo.getUnauthenticatedAttributes();
            for (int i = 0; unsigned != null && i < unsigned.size(); i++) {
                Attribute attribute = Attribute.getInstance(unsigned.getObjectAt(i));
                if (attribute.getAttrType().equals(CMSAttributes.counterSignature)) {
                    for (int j = 0; j < attribute.getAttrValues().size(); j++) {
                        counterSignatures.add(entry(SignerInfo.getInstance(attribute.getAttrValues().getObjectAt(j))));
                    }
                }
            }
        } catch (Exception e) {
            throw new InvalidRSADataException(e);
        }
    }

    /** rsaString is the signature block in Base64. */
    public CounterSignatureParser(String rsaString) throws InvalidRSADataException {
        this(decode(rsaString));
    }

    private static byte[] decode(String rsaString) throws InvalidRSADataException {
        try {
            return Base64.decode(rsaString);
        } catch (Exception e) {
            throw new InvalidRSADataException(e);
        }
    }

    public static boolean hasCounterSignature(byte[] rsaBytes) throws InvalidRSADataException {
        return new CounterSignatureParser(rsaBytes).isCounterSignature();
    }

    private CounterSignatureEntry entry(SignerInfo signerInfo) {
        IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(signerInfo.getSID().getId());
        for (X509Certificate certificate : certificates) {
            if (certificate.getSerialNumber().equals(id.getSerialNumber().getValue())
                    && X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()).equals(id.getName())) {
                return new CounterSignatureEntry(signerInfo, new SignerCertificate(certificate));
            }
        }
        return new CounterSignatureEntry(signerInfo, null);
    }

    public CounterSignatureEntry getSignerInfo() {
        return signer;
    }

    public SignerCertificate getSignerCertificate() {
        return signer.getSignerCertificate();
    }

    public boolean isCounterSignature() {
        return !counterSignatures.isEmpty();
    }

    public List getCounterSignatures() {
        return counterSignatures;
    }

    /** True when there are counter signatures and each one signs the signer's signature value. */
    public boolean verifyCounterSignature() throws TrustTrackerException {
        if (counterSignatures.isEmpty()) {
            return false;
        }
        try {
            for (CounterSignatureEntry counterSignature : counterSignatures) {
                if (!counterSignature.verify(signer.getDigest().getEncryptedData())) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new TrustTrackerException(e);
        }
    }
}
