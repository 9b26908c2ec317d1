/*
 * Drives DummyServiceManager's router with a hand-built ActivityManager getContentProvider call
 * and checks what it forwards. For "contacts", with table entry 2 set for uid 10050 and enable
 * flag 2 on, dispatch returns 0 and the forwarded parcel names "dummy_db" instead; for "media"
 * dispatch returns 2.
 */
package pelmelix.permission.service;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.bg.module.permission.IUserDummyServiceCallback;
import pelmelix.common.module.permission.PermissionRequestInfo;
import pelmelix.common.module.permission.PermissionTable;
import pelmelix.common.module.permission.RidEnableList;

@RunWith(RobolectricTestRunner.class)
public class DummyServiceManagerTest {
    /**
     * Writes the call's arguments as interface token, a null binder, the provider name, then the
     * ints 0 and 7; the test later reads the forwarded parcel back in this same order. The 7 is a
     * marker that must survive the rewrite, and uid 10050 must match the uid keyed in the table.
     */
    private static int dispatchGetContentProvider(DummyServiceManager manager, String provider, Parcel forwarded) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DummyServiceInterfaces.ActivityManager.DESCRIPTOR);
        data.writeStrongBinder(null);
        data.writeString(provider);
        data.writeInt(0);
        data.writeInt(7);
        // Rewinds so the router reads from the start; otherwise the read position stays at the end
        // of the written data.
        data.setDataPosition(0);
        BinderCall incoming = new BinderCall(0, DummyServiceInterfaces.ActivityManager.getContentProvider, 1, 10050, data, Parcel.obtain());
        // The second BinderCall wraps the caller's forwarded parcel with the same code and uid, so
        // whatever the router writes there can be inspected afterwards; dispatch's int result is
        // passed back unchanged.
        return manager.router.dispatch(incoming, new BinderCall(0, incoming.mCode, 1, 10050, forwarded, Parcel.obtain()));
    }

    @Test
    public void deniedContactsProviderIsRedirectedToTheDummyDatabase() throws Exception {
        PermissionTable table = new PermissionTable("dummy_db");
        // Stores 1 under uid 10050 and index 2, the uid the dispatched calls carry and the index
        // switched on in ridEnableList below.
        table.setValue(10050, 2, 1);
        DummyServiceManager manager = new DummyServiceManager(RuntimeEnvironment.getApplication(), table, new IUserDummyServiceCallback() {
            @Override
            public int askUser(PermissionRequestInfo info) {
                return 0;
            }

            @Override
            public void onAppStarted(String packageName) {
            }
        });
        // Thirteen flags start false and only index 2 is turned on, matching the table entry.
        manager.ridEnableList = new RidEnableList(new boolean[13]);
        manager.ridEnableList.set(2, true);

        Parcel forwarded = Parcel.obtain();
        assertEquals(0, dispatchGetContentProvider(manager, "contacts", forwarded));
        // Rewinds before reading back, since dispatch left the position after its writes.
        forwarded.setDataPosition(0);
        forwarded.enforceInterface(DummyServiceInterfaces.ActivityManager.DESCRIPTOR);
        forwarded.readStrongBinder();
        // The provider name is replaced by the name given to the PermissionTable constructor.
        assertEquals("dummy_db", forwarded.readString());
        // The first int is skipped unchecked; the second must still be 7, so the trailing
        // arguments pass through the rewrite.
        forwarded.readInt();
        assertEquals(7, forwarded.readInt());
        // a provider with no rid passes to the real service untouched
        assertEquals(2, dispatchGetContentProvider(manager, "media", Parcel.obtain()));
    }
}
