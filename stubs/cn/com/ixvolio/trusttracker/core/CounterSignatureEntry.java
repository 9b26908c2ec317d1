/** Replacement for the TrustTracker SDK's signer entry (SDK not available): one PKCS#7 SignerInfo with its certificate. */
package cn.com.ixvolio.trusttracker.core;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.cms.Time;

import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CounterSignatureEntry {
    private static final Map<String, String> DIGEST_NAMES = new HashMap<>();

    static {
        DIGEST_NAMES.put("1.2.840.113549.2.5", "MD5");
        DIGEST_NAMES.put("1.3.14.3.2.26", "SHA1");
        DIGEST_NAMES.put("2.16.840.1.101.3.4.2.4", "SHA224");
        DIGEST_NAMES.put("2.16.840.1.101.3.4.2.1", "SHA256");
        DIGEST_NAMES.put("2.16.840.1.101.3.4.2.2", "SHA384");
        DIGEST_NAMES.put("2.16.840.1.101.3.4.2.3", "SHA512");
    }

    /** The signature value of a signer and the OID of its digest algorithm. */
    public static class Digest {
        private final String algorithm;
        private final byte[] encryptedData;

        Digest(String algorithm, byte[] encryptedData) {
            this.algorithm = algorithm;
            this.encryptedData = encryptedData;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public byte[] getEncryptedData() {
            return encryptedData;
        }
    }

    private final SignerInfo signerInfo;
    private final SignerCertificate signerCertificate;

    CounterSignatureEntry(SignerInfo signerInfo, SignerCertificate signerCertificate) {
        this.signerInfo = signerInfo;
        this.signerCertificate = signerCertificate;
    }

    public SignerCertificate getSignerCertificate() {
        return signerCertificate;
    }

    public Digest getDigest() {
        return new Digest(signerInfo.getDigestAlgorithm().getAlgorithm().getId(),
                signerInfo.getEncryptedDigest().getOctets());
    }

    SignerInfo getSignerInfo() {
        return signerInfo;
    }

    private ASN1Encodable firstValue(ASN1Set attributes, org.spongycastle.asn1.ASN1ObjectIdentifier type) {
        if (attributes == null) {
            return null;
        }
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = Attribute.getInstance(attributes.getObjectAt(i));
            if (attribute.getAttrType().equals(type) && attribute.getAttrValues().size() > 0) {
                return attribute.getAttrValues().getObjectAt(0);
            }
        }
        return null;
    }

    /** The signing time among the signed attributes, or null when there is none. */
    public Date getSigningTime() {
        ASN1Encodable time = firstValue(signerInfo.getAuthenticatedAttributes(), CMSAttributes.signingTime);
        return time == null ? null : Time.getInstance(time).getDate();
    }

    /**
     * Checks this signer's signature over content: through the message digest of its signed
     * attributes when it has them, over the content itself when not.
     */
    boolean verify(byte[] content) throws Exception {
        if (signerCertificate == null) {
            return false;
        }
        String digestName = DIGEST_NAMES.get(getDigest().getAlgorithm());
        if (digestName == null) {
            return false;
        }
        String keyAlgorithm = signerCertificate.getAlgorithm();
        Signature signature = Signature.getInstance(digestName + "with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm));
        signature.initVerify(signerCertificate.getX509Certificate().getPublicKey());
        ASN1Set signedAttributes = signerInfo.getAuthenticatedAttributes();
        if (signedAttributes == null) {
            signature.update(content);
        } else {
            ASN1Encodable messageDigest = firstValue(signedAttributes, CMSAttributes.messageDigest);
            byte[] expected = MessageDigest.getInstance(digestName.startsWith("SHA") ? "SHA-" + digestName.substring(3) : digestName).digest(content);
            if (messageDigest == null || !Arrays.equals(expected, ASN1OctetString.getInstance(messageDigest).getOctets())) {
                return false;
            }
            signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
        }
        return signature.verify(signerInfo.getEncryptedDigest().getOctets());
    }
}
