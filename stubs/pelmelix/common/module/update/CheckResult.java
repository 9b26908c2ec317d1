// Stand-in for the security-engine SDK's answer to an update check: the files that have an update.
package pelmelix.common.module.update;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    public List<UpdateInfo> mUpdateInfoList = new ArrayList<UpdateInfo>();
}
