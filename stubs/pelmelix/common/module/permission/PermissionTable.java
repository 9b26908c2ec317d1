// Stand-in for the security-engine SDK's permission table: per app (uid) and request id, 0 allow, 1 deny, 2 ask; kept in memory.
package pelmelix.common.module.permission;

import android.util.SparseArray;

public class PermissionTable {
    /** Value of a request with no entry: neither allowed nor denied, so passed without report. */
    public static final int VALUE_NONE = -1;

    private final SparseArray<int[]> values = new SparseArray<>();
    private final String dummyDatabaseName;

    /** dummyDatabaseName: authority of the empty provider handed out instead of a denied one. */
    public PermissionTable(String dummyDatabaseName) {
        this.dummyDatabaseName = dummyDatabaseName;
    }

    public synchronized int getValue(int uid, int rid) {
        int[] row = values.get(uid);
        return row == null || rid < 0 || rid >= row.length ? VALUE_NONE : row[rid];
    }

    public synchronized void setValue(int uid, int rid, int value) {
        int[] row = values.get(uid);
        if (row == null) {
            row = new int[PermissionRequestIDs.getCount()];
            java.util.Arrays.fill(row, VALUE_NONE);
            values.put(uid, row);
        }
        row[rid] = value;
    }

    public String getDummyDatabaseName() {
        return dummyDatabaseName;
    }
}
