// Stand-in for the security-engine SDK's channel to the maker's report server, which can't be had: every send fails as a network error.
package pelmelix.permission.service;

import android.content.Context;
import android.os.Build;

import pelmelix.common.ErrorCode;

final class ReportChannel {
    private final Context mContext;

    ReportChannel(Context context) {
        mContext = context;
    }

    String getStatsKey() {
        return mContext.getPackageName();
    }

    String getPhoneType() {
        return Build.MODEL;
    }

    /** No user is signed in with the server: an empty header. */
    AuthHeader getUserInfo() {
        return new AuthHeader();
    }

    int send(ReportRequest request) {
        return ErrorCode.ERR_NETWORK;
    }
}
