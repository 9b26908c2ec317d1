// Stand-in for the security-engine SDK's verdict on a message from its smart SMS check: whether to block it and its content type.
package pelmelix.common.module.intelli_sms;

public class IntelliSmsCheckResult {
    public static final int CONTENT_TYPE_UNKNOWN = 0;

    private final boolean mBlock;
    private final int mContentType;

    public IntelliSmsCheckResult(boolean block, int contentType) {
        mBlock = block;
        mContentType = contentType;
    }

    public static boolean shouldBeBlockedOrNot(IntelliSmsCheckResult result) {
        return result != null && result.mBlock;
    }

    public int contentType() {
        return mContentType;
    }
}
