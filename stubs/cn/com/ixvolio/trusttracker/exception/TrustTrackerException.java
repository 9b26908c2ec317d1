/** Stand-in for the TrustTracker SDK's TrustTrackerException (SDK not available): a failure of the signature checks. */
package cn.com.ixvolio.trusttracker.exception;

public class TrustTrackerException extends Exception {
    public TrustTrackerException(String message) {
        super(message);
    }

    public TrustTrackerException(Throwable cause) {
        super(cause);
    }
}
