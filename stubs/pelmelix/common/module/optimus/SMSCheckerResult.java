// Stand-in for the security-engine SDK's fake-base-station verdict on one message (a BsFakeType).
package pelmelix.common.module.optimus;

public class SMSCheckerResult {
    public int mType = BsFakeType.UNKNOWN;
}
