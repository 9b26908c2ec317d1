/** Replacement for the TrustTracker SDK's signature verifier (SDK not available): java.security.Signature for a named algorithm. */
package cn.com.ixvolio.security.signature;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

public class RsaSignatureVerifier {
    private final Signature signature;

    private RsaSignatureVerifier(Signature signature) {
        this.signature = signature;
    }

    /** algorithm is a JCA signature name such as "SHA256withRSA". */
    public static RsaSignatureVerifier getInstance(String algorithm) throws GeneralSecurityException {
        return new RsaSignatureVerifier(Signature.getInstance(algorithm));
    }

    public void init(PublicKey publicKey) throws GeneralSecurityException {
        signature.initVerify(publicKey);
    }

    public void update(byte[] data) throws GeneralSecurityException {
        signature.update(data);
    }

    public boolean verify(byte[] signatureBytes) throws GeneralSecurityException {
        return signature.verify(signatureBytes);
    }
}
