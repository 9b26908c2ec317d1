/*
 * Stores one autofill dataset with an encrypted user name and password directly through the DAO,
 * then opens PasswordAccountActivity on that dataset's id and reads the two records back from its
 * list. The space's password and key pair are made before DesUtils encrypts the fields. The
 * records come back decrypted, so the test compares plain values against what was encrypted.
 */
package com.talletia.heartyservice.privacy.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.privacy.PrivacyHelper;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;
import com.talletia.heartyservice.privacy.password.model.AutofillDataset;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Job 12: a saved autofill account is listed with its user name and password decrypted. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAccountActivityTest {

    @Test
    public void savedAccount_listedDecrypted() throws Exception {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        DatasetWithFilledAutofillFields saved = new DatasetWithFilledAutofillFields(
                new AutofillDataset("ds1", "dataset-0", "com.example.shop"));
        // Both fields belong to dataset ds1, the id the activity is opened with below.
        saved.filledAutofillFields.add(new FilledAutofillField("ds1", "username", DesUtils.encryptFill("alice")));
        saved.filledAutofillFields.add(new FilledAutofillField("ds1", "password", DesUtils.encryptFill("s3cret")));
        AbstractAutofillDatabase.getInstance().autofillDao().insertDataset(saved);

        PasswordAccountActivity activity = Robolectric.buildActivity(PasswordAccountActivity.class,
                new Intent().putExtra("dataSetId", "ds1").putExtra("appName", "Shop")).setup().get();
        ListView list = activity.findViewById(R.id.password_record_list);
        // The list's items arrive after setup returns. Each of up to 200 rounds sleeps 10 ms and
        // runs pending main-looper work, stopping once two items show; if they never do, the count
        // assert below fails.
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        String user = null;
        String password = null;
        for (int i = 0; i < 2; i++) {
            PasswordRecord record = (PasswordRecord) adapter.getItem(i);
            // A field type of 0 is taken as the user name record and any other type as the
            // password record, so the order of the items does not matter.
            if (record.getFieldType() == 0) {
                user = record.getUserName();
            } else {
                password = record.getPassword();
            }
        }
        assertEquals("alice", user);
        assertEquals("s3cret", password);
    }
}
