package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job 4: contacts added to the space (a number it has is refused) are listed on the contacts tab; the
 * screens their lists open (a contact's call log, the SMS pick list, the older tabbed screen) open
 * with the extras their callers give. The screens call the service process's providers, so this
 * runs as that process.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyContactsTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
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
        String[][] entries = {{"Ann", numbers[0]}, {"Bob", numbers[1]}, {"Ann again", numbers[0]}};
        for (String[] entry : entries) {
            PrivacyHelper.createNewContactDlg(tabs);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.et_contact_name)).setText(entry[0]);
            ((EditText) dialog.findViewById(R.id.et_phone_number)).setText(entry[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(tabs.getString(R.string.number_exist), ShadowToast.getTextOfLatestToast());
        for (String number : numbers) {
            assertTrue(space.isPhoneNumberExist(PrivacyHelper.convertNumberToAC(number)));
        }

        tabs = Robolectric.buildActivity(ContactsSmsCallLogFragmentActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG")
                        .putExtra("select_tab", ContactType.FROM_PHONE_SIM)).setup().get();
        ListView contacts = tabs.findViewById(R.id.select_list);
        waitFor(() -> contacts.getAdapter().getCount() == 2);
        assertEquals(2, contacts.getAdapter().getCount());

        Bundle contact = new Bundle();
        contact.putString("name", numbers[0]);
        contact.putString("ac", PrivacyHelper.convertNumberToAC(numbers[0]));
        contact.putString("number", numbers[0]);
        assertFalse(Robolectric.buildActivity(CallLogExplorerActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CALLLOG_BROWER").putExtra("message_name_ac", contact))
                .setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ContactsSelectActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SELECT")
                        .putExtra("select_from", ContactType.FROM_SMS.name())).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ContactsSmsCallLogActivity.class,
                new Intent().putExtra("select_tab", ContactType.FROM_PHONE_SIM.name())).setup().get().isFinishing());
    }

    /** The phone's contacts: 60 numbers, read slowly: the last 10 come once a number is looked up. */
    public static class SlowContacts extends ContentProvider {
        static final CountDownLatch rest = new CountDownLatch(1);
        static volatile boolean read;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection) {
                @Override
                public boolean onMove(int from, int to) {
                    try {
                        return to != 50 || rest.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }

                @Override
                public void close() {
                    read = true;
                    super.close();
                }
            };
            if (uri.getPath().startsWith("/phone_lookup")) {
                rest.countDown();
                for (int i = 0; i < 500 && !read; i++) {
                    SystemClock.sleep(10);
                }
                return rows;
            }
            for (int i = 0; i < 60; i++) {
                rows.addRow(new Object[] {i + 1, "138001" + (38100 + i), "Name " + (100 + i)});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aContactConfirmedWhileTheRestAreReadIsAdded() throws Exception {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        Robolectric.setupContentProvider(SlowContacts.class, "com.android.contacts");
        ContactsSelectActivity select = Robolectric.buildActivity(ContactsSelectActivity.class,
                new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SELECT")
                        .putExtra("select_from", ContactType.FROM_PHONE_SIM.name())).setup().get();
        ListView list = select.findViewById(R.id.select_list);
        waitFor(() -> list.getCount() == 50);
        // the first is picked and confirmed; the last 10 are read while it is added
        String number = ((ContactSmsCallLogItem) list.getItemAtPosition(0)).getNumber();
        list.performItemClick(list.getChildAt(0), 0, 0);
        select.findViewById(R.string.sure).performClick();
        waitFor(select::isFinishing);
        PrivacySQLiteOpenHelper space = PrivacyFacade.getPrivacySQLiteOpenHelper();
        boolean added = space.isPhoneNumberExist(PrivacyHelper.convertNumberToAC(number));
        // the space outlives the case: it is left empty for the other
        space.clearPrivacyDataExceptFile();
        assertTrue(select.isFinishing());
        assertTrue(added);
    }
}
