/** Stand-in for the TrustTracker SDK's NetOneServiceException (SDK not available): a remote certificate service that refused or failed a request. */
package cn.com.ixvolio.netone.exception;

public class NetOneServiceException extends Exception {
    public NetOneServiceException(String message) {
        super(message);
    }

    public NetOneServiceException(Throwable cause) {
        super(cause);
    }
}
