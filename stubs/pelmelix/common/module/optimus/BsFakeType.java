// Stand-in for the security-engine SDK's fake-base-station verdicts on a message.
package pelmelix.common.module.optimus;

public final class BsFakeType {
    public static final int UNKNOWN = 0;
    public static final int FAKE = 1;
    public static final int RIST = 2;

    private BsFakeType() {
    }
}
