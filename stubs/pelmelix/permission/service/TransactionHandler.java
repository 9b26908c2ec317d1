// Stand-in for the security-engine SDK's handler of intercepted transactions: 0 the outgoing data was rewritten, 1 a reply was written, 2 not handled (pass on).
package pelmelix.permission.service;

import android.os.RemoteException;

abstract class TransactionHandler {
    public abstract int handleTransaction(BinderCall incoming, BinderCall outgoing) throws RemoteException;
}
