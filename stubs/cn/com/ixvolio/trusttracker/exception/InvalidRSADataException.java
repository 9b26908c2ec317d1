/** Stand-in for the TrustTracker SDK's InvalidRSADataException (SDK not available): an APK signature block (.RSA/.DSA) that is missing or cannot be parsed. */
package cn.com.ixvolio.trusttracker.exception;

public class InvalidRSADataException extends TrustTrackerException {
    public InvalidRSADataException(String message) {
        super(message);
    }

    public InvalidRSADataException(Throwable cause) {
        super(cause);
    }
}
