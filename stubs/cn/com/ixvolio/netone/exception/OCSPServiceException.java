/** Stand-in for the TrustTracker SDK's OCSPServiceException (SDK not available): an OCSP answer that cannot be read. */
package cn.com.ixvolio.netone.exception;

public class OCSPServiceException extends Exception {
    public OCSPServiceException(String message) {
        super(message);
    }

    public OCSPServiceException(Throwable cause) {
        super(cause);
    }
}
