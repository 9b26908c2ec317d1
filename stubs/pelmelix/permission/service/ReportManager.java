// Stand-in for the security-engine SDK's report manager: sends the app list over its report channel (which always fails as a network error here).
package pelmelix.permission.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pelmelix.common.creator.BaseManagerC;

public final class ReportManager extends BaseManagerC {
    private ReportChannel mChannel;

    @Override
    public void onCreate(Context context) {
        mChannel = new ReportChannel(context);
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    ReportChannel getChannel() {
        return mChannel;
    }

    /** The server's answer and its messages would go to answer and messages; returns the send's result. */
    int reportAppList(List<AppInfo> apps, AtomicReference<Object> answer, ArrayList<String> messages) {
        ReportRequest request = ReportRequests.create(268435459);
        HashMap<String, Object> data = new HashMap<>(1);
        data.put("applist", apps);
        request.data = data;
        return mChannel.send(request);
    }
}
