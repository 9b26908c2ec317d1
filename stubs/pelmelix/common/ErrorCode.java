// Stand-in for the security-engine SDK's error codes and their sorting into network and runtime failures.
package pelmelix.common;

public final class ErrorCode {
    public static final int ERR_NONE = 0;
    /** The maker's server could not be reached (always the case here). */
    public static final int ERR_NETWORK = -1;

    private ErrorCode() {
    }

    /** 0 for a network failure, 1 for any other failure. */
    public static int judgeErrorCode(int code) {
        return code == ERR_NETWORK ? 0 : 1;
    }
}
