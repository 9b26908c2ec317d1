// Stand-in for the security-engine SDK's description of one engine data file that has an update.
package pelmelix.common.module.update;

public class UpdateInfo {
    public String fileName;
}
