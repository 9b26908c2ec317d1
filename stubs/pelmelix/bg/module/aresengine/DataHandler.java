// Stand-in for the security-engine SDK's dispatcher that hands each record an interceptor takes in to the registered callbacks.
package pelmelix.bg.module.aresengine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.common.module.aresengine.TelephonyEntity;

public class DataHandler {

    public interface DataHandlerCallback {
        void onCallback(TelephonyEntity data, int noticeType, int filterType, Object... datas);
    }

    private final List<DataHandlerCallback> mCallbacks = new CopyOnWriteArrayList<DataHandlerCallback>();

    public void addCallback(DataHandlerCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(DataHandlerCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Hands one record to every callback. */
    public void sendData(TelephonyEntity data, int noticeType, int filterType, Object... datas) {
        for (DataHandlerCallback callback : mCallbacks) {
            callback.onCallback(data, noticeType, filterType, datas);
        }
    }
}
