/*
 * Checks error reporting against a TestAdServer. An error the server refuses is kept in the error
 * table and later sent with the stored errors by reportHisEros, while an error with a
 * network-level code is dropped without a request. setUp resets the SDK's static state, then
 * initialises Utils and Config with app id app1 before any manager is used. storedErrors counts
 * the rows in the error table directly.
 */
package com.zendalia.ssp.base.core.report.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalia.ssp.TestAdServer;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.report.db.AdSQLHelper;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportErrorManagerTest {

    @Before
    public void setUp() throws Exception {
        TestAdServer.resetSdk();
        Utils.init(RuntimeEnvironment.getApplication(), true);
        Config.init("app1");
    }

    /**
     * Opens the database through DatabaseManager and closes it in finally, so every count pairs
     * one open with one close even if the query throws.
     */
    private static int storedErrors() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.query(AdSQLHelper.ERROR_TABLE, null, null, null, null, null, null)) {
            return c.getCount();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** An error the server refuses is stored, and sent with the stored ones on the next round. */
    @Test
    public void refusedErrorIsStoredAndSentLater() throws Exception {
        TestAdServer server = new TestAdServer();
        try {
            // A 503 on the report path makes the first send fail, and the test expects that
            // failure to leave the error stored.
            server.statuses.put("/ssp/v1.0/reporterror", 503);
            ReportErrorManager.getInstance().reportError(new ErrorInfo(), -11, "tracker failed");
            // Storing happens off the test thread, so the test waits until the row appears.
            TestAdServer.waitFor(() -> storedErrors() == 1);
            assertEquals(1, storedErrors());

            // The refusal and the recorded paths are cleared, so hit below only sees the retry.
            server.statuses.clear();
            server.requests.clear();
            // A 200 answer with this JSON is taken as a successful send, after which the stored
            // row must be gone.
            server.answers.put("/ssp/v1.0/reporterror", "{\"swich\":\"1\",\"emgSwich\":[]}");
            ReportErrorManager.getInstance().reportHisEros();
            TestAdServer.waitFor(() -> server.hit("/ssp/v1.0/reporterror"));
            assertTrue(server.hit("/ssp/v1.0/reporterror"));
            assertEquals(0, storedErrors());
        } finally {
            server.stop();
        }
    }

    /** Codes outside the reported range (network-level ones) are neither sent nor stored. */
    @Test
    public void networkCodesAreNotReported() throws Exception {
        TestAdServer server = new TestAdServer();
        try {
            ReportErrorManager.getInstance().reportError(new ErrorInfo(), -1280, "no network");
            // There is no event to wait for, so a fixed half second gives any send or store time
            // to happen.
            Thread.sleep(500);
            // This is unlike -11 in the first test, which was stored after its refused send.
            assertTrue(server.requests.isEmpty());
            assertEquals(0, storedErrors());
        } finally {
            server.stop();
        }
    }
}
