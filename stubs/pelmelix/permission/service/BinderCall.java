// Stand-in for the security-engine SDK's record of one intercepted binder transaction: who called, which service and code, and its data and reply parcels.
package pelmelix.permission.service;

import android.os.Parcel;

final class BinderCall {
    final int service;
    final int mCode;
    final int pid;
    final int uid;
    final Parcel data;
    final Parcel reply;

    BinderCall(int service, int code, int pid, int uid, Parcel data, Parcel reply) {
        this.service = service;
        this.mCode = code;
        this.pid = pid;
        this.uid = uid;
        this.data = data;
        this.reply = reply;
    }
}
