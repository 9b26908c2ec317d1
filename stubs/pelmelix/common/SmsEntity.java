// Stand-in for the security-engine SDK's plain message (sender number and text) handed to its SMS checks.
package pelmelix.common;

public class SmsEntity {
    public String phonenum;
    public String body;
}
