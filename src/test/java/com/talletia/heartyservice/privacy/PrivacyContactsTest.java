/*
 * Builds the contacts tabs screen and adds three contacts through PrivacyHelper's new-contact
 * dialog, the third repeating the first number. It expects the refusal toast and both numbers
 * stored in converted form. A second tabs screen must then list the two contacts once its list
 * fills. Three further screens are built with the extras their callers pass, and each must not
 * finish at once.
 */
package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: contacts added to the space (a number it has is refused) are listed on the contacts tab; the
 * screens their lists open (a contact's call log, the SMS pick list, the older tabbed screen) open
 * with the extras their callers give. The screens call the service process's providers, so this
 * runs as that process.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyContactsTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls done up to 1000 times, sleeping 10 ms and idling the main looper each round, so
        // about ten seconds at most. It returns quietly on timeout and leaves the check to the
        // caller's assert.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void numbersBecomeListedContactsWhoseScreensOpen() throws Exception {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        // the phone's data storage has room (1 GB free)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        PrivacySQLiteOpenHelper space = PrivacyFacade.getPrivacySQLiteOpenHelper();
        String[] numbers = {"13800138000", "13900139000"};

        // The add dialog's new contact, twice, and once more a number the space already has
        ContactsSmsCallLogFragmentActivity tabs = Robolectric.buildActivity(ContactsSmsCallLogFragmentActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG")
                        .putExtra("select_tab", ContactType.FROM_PHONE_SIM)).setup().get();
        // Only the third entry repeats a number, and it comes last, so the latest toast afterwards
        // is the refusal.
        String[][] entries = {{"Ann", numbers[0]}, {"Bob", numbers[1]}, {"Ann again", numbers[0]}};
        for (String[] entry : entries) {
            PrivacyHelper.createNewContactDlg(tabs);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.et_contact_name)).setText(entry[0]);
            ((EditText) dialog.findViewById(R.id.et_phone_number)).setText(entry[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling after each positive click runs the dialog's work before the next dialog
            // opens.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(tabs.getString(R.string.number_exist), ShadowToast.getTextOfLatestToast());
        for (String number : numbers) {
            // The space keeps numbers in converted form, so lookups go through convertNumberToAC.
            assertTrue(space.isPhoneNumberExist(PrivacyHelper.convertNumberToAC(number)));
        }

        // A new screen is built so that its list loads from the stored contacts.
        tabs = Robolectric.buildActivity(ContactsSmsCallLogFragmentActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG")
                        .putExtra("select_tab", ContactType.FROM_PHONE_SIM)).setup().get();
        ListView contacts = tabs.findViewById(R.id.select_list);
        waitFor(() -> contacts.getAdapter().getCount() == 2);
        assertEquals(2, contacts.getAdapter().getCount());

        // The bundle gives the call log screen the contact's name, converted number and number,
        // with the plain number also used as the name.
        Bundle contact = new Bundle();
        contact.putString("name", numbers[0]);
        contact.putString("ac", PrivacyHelper.convertNumberToAC(numbers[0]));
        contact.putString("number", numbers[0]);
        assertFalse(Robolectric.buildActivity(CallLogExplorerActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CALLLOG_BROWER").putExtra("message_name_ac", contact))
                .setup().get().isFinishing());
        // The SMS pick list gets its source as the enum's name string, and so does the older
        // screen below. The tabs screen above gets the enum value itself.
        assertFalse(Robolectric.buildActivity(ContactsSelectActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SELECT")
                        .putExtra("select_from", ContactType.FROM_SMS.name())).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ContactsSmsCallLogActivity.class,
                new Intent().putExtra("select_tab", ContactType.FROM_PHONE_SIM.name())).setup().get().isFinishing());
    }
}
