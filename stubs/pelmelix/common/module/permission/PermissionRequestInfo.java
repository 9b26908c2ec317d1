// Stand-in for the security-engine SDK's record of one permission request: caller, request id (rid) and the table's value for it.
package pelmelix.common.module.permission;

public class PermissionRequestInfo {
    public int mPid;
    public int mUid;
    public int mRid = -1;
    public int mValue;

    public PermissionRequestInfo(int pid, int uid) {
        mPid = pid;
        mUid = uid;
    }
}
