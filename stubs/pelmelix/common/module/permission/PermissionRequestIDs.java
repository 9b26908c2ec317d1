// Stand-in for the security-engine SDK's list of permission request ids (rids 0 to 12 as the service stubs use them).
package pelmelix.common.module.permission;

public final class PermissionRequestIDs {
    private PermissionRequestIDs() {
    }

    public static int getCount() {
        return 13;
    }
}
