/*
 * Queries the modules-info provider for the module table, checks that the speed-up module's label
 * is among the rows, and that module 1 is reported to exist.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModulesInfoProviderTest {

    @Test
    public void listsTheModulesTheServiceProcessWrote() {
        HeartyServiceApp app = HeartyServiceApp.getDefault();
        Cursor c = app.getContentResolver().query(
                Uri.parse("content://" + ModulesInfoProvider.AUTHORITY_MODULES_INFO + "/" + ModulesInfoDBHelper.TAB_NAME),
                null, null, null, null);
        String speedUp = app.getString(R.string.main_speeding_label);
        boolean found = false;
        while (c.moveToNext()) {
            // Compares column 0 of each row; |= keeps found true once any row matches.
            found |= speedUp.equals(c.getString(0));
        }
        c.close();
        assertTrue(found);
        assertTrue(HeartyServiceApp.isModuleExist(1));
    }
}
