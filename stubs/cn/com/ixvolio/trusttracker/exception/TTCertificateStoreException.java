/** Stand-in for the TrustTracker SDK's TTCertificateStoreException (SDK not available): a certificate store file that cannot be read or written. */
package cn.com.ixvolio.trusttracker.exception;

public class TTCertificateStoreException extends TrustTrackerException {
    public TTCertificateStoreException(String message) {
        super(message);
    }

    public TTCertificateStoreException(Throwable cause) {
        super(cause);
    }
}
