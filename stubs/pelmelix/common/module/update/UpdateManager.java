// Stand-in for the security-engine SDK's engine data updater. The maker's update server is not available: a check finds no update and an update has nothing to fetch.
package pelmelix.common.module.update;

import android.content.Context;

import java.util.List;

import pelmelix.common.creator.BaseManagerC;

public class UpdateManager extends BaseManagerC {
    @Override
    public void onCreate(Context context) {
    }

    /** flags: the data files to check; the answer comes through the listener, on this thread. */
    public void check(long flags, ICheckListener listener, long randomTime) {
        listener.onCheckStarted();
        listener.onCheckFinished(new CheckResult());
    }

    public void update(List<UpdateInfo> updateInfoList, IUpdateListener listener) {
        listener.onUpdateStarted();
        listener.onUpdateFinished();
    }
}
