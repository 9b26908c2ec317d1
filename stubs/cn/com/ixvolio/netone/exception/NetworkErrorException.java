/** Stand-in for the TrustTracker SDK's NetworkErrorException (SDK not available): a remote certificate service that cannot be reached. */
package cn.com.ixvolio.netone.exception;

public class NetworkErrorException extends Exception {
    public NetworkErrorException(String message) {
        super(message);
    }

    public NetworkErrorException(Throwable cause) {
        super(cause);
    }
}
