// Stand-in for the security-engine SDK's record of one running app process (package, process, oom_adj priority and its group, pid).
package pelmelix.common.module.optimize;

public class ProcessEntity {
    public String mPackageName;
    public String mProcessName;
    public int mPriority;
    public int mPriorityGroup;
    public int mPid;
}
