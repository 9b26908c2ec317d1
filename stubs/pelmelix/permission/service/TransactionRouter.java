// Stand-in for the security-engine SDK's router of intercepted transactions to the handler registered for their service and code.
package pelmelix.permission.service;

import android.os.RemoteException;
import android.util.SparseArray;

final class TransactionRouter {
    private final SparseArray<SparseArray<TransactionHandler>> handlers = new SparseArray<>();

    synchronized void register(int serviceId, int code, TransactionHandler handler) {
        SparseArray<TransactionHandler> byCode = handlers.get(serviceId);
        if (byCode == null) {
            byCode = new SparseArray<>();
            handlers.put(serviceId, byCode);
        }
        byCode.put(code, handler);
    }

    /** The handler's answer, or 2 (pass on to the real service) when none is registered. */
    int dispatch(BinderCall incoming, BinderCall outgoing) throws RemoteException {
        TransactionHandler handler;
        synchronized (this) {
            SparseArray<TransactionHandler> byCode = handlers.get(incoming.service);
            handler = byCode == null ? null : byCode.get(incoming.mCode);
        }
        return handler == null ? 2 : handler.handleTransaction(incoming, outgoing);
    }
}
