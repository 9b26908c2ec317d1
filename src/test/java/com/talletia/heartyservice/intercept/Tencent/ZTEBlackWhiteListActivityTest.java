package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.msim.SimManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 1: numbers typed into the black list's Add dialog, or ticked in its call log, are stored. */
@RunWith(RobolectricTestRunner.class)
public class ZTEBlackWhiteListActivityTest {

    private ZTEBlackWhiteListActivity mActivity;

    @Before
    public void setUp() {
        InterceptTestSupport.start();
        InterceptTestSupport.CONTACTS.put("13500000012", "Dora");
        mActivity = Robolectric.buildActivity(ZTEBlackWhiteListActivity.class).setup().get();
    }

    /** The Add menu's first entry, the number and name typed, then OK. */
    private void addByHand(String number, String name) {
        shadowOf(mActivity).clickMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone_number)).setText(number);
        ((EditText) dialog.findViewById(R.id.et_contact_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InterceptTestSupport.idleAll(100);
    }

    private static String nameInBlackList(String number) {
        for (Contact contact : ContactDao.getInstance().getAll(ContactDao.TYPE_BLACK, -1)) {
            if (number.equals(contact.phonenum)) {
                return contact.name;
            }
        }
        return null;
    }

    @Test
    public void addMenu_typedNumbersJoinTheBlackList() {
        addByHand("135-0000-0011", "Eve");
        addByHand("13500000012", "");
        addByHand("  ", "Nobody");

        assertEquals(mActivity.getString(R.string.num_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(ContactDao.isInBlackList("13500000011", -1));
        assertEquals("Eve", nameInBlackList("13500000011"));
        // A blank name is taken from the phone's contacts.
        assertEquals("Dora", nameInBlackList("13500000012"));
        List<Contact> black = ContactDao.getInstance().getAll(ContactDao.TYPE_BLACK, -1);
        assertEquals(2, black.size());
        assertFalse(ContactDao.isInWhiteList("13500000011", -1));
    }

    @Test
    public void openingTheList_takesTheContactsNameForThatNumberOnly() throws Exception {
        ContactDao.getInstance().addToBlackList("13500000013", "", 3);
        ContactDao.getInstance().addToBlackList("13500000014", "Gus", 3);
        InterceptTestSupport.CONTACTS.put("13500000013", "Fay");

        Robolectric.buildActivity(ZTEBlackWhiteListActivity.class).setup();
        waitFor(() -> "Fay".equals(nameInBlackList("13500000013")));

        assertEquals("Fay", nameInBlackList("13500000013"));
        assertEquals("Gus", nameInBlackList("13500000014"));
    }

    /** content://call_log/calls in one SQLite table named as the system's. */
    public static class FakeCallLogProvider extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                    + " date INTEGER, type INTEGER, duration INTEGER, "
                    + SimManager.getInstance().getCallSubIdColumn() + " TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("calls", projection, selection, args, null, null, sort);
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

        public static void call(String number, long date) {
            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("date", date);
            values.put("type", 1);
            values.put("duration", 30);
            db.insert("calls", null, values);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            InterceptTestSupport.idleAll(100);
        }
    }

    @Test
    public void fromTheCallLog_tickedNumbersJoinTheBlackList() throws Exception {
        Robolectric.setupContentProvider(FakeCallLogProvider.class, "call_log");
        FakeCallLogProvider.call("13500000021", 1000);
        FakeCallLogProvider.call("13500000022", 2000);
        // A call without a number is not listed.
        FakeCallLogProvider.call("", 3000);

        shadowOf(mActivity).clickMenuItem(2);
        ContactSelectorActivity selector = Robolectric.buildActivity(ContactSelectorActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.data_list);
        waitFor(() -> list.getChildCount() >= 2);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        }
        selector.findViewById(R.string.sure).performClick();
        // A black list asks which of calls and messages to block; both are ticked.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InterceptTestSupport.idleAll(100);

        Intent back = shadowOf(selector).getNextStartedActivity();
        Robolectric.buildActivity(ZTEBlackWhiteListActivity.class, back).setup();
        waitFor(() -> ContactDao.getInstance().getAll(ContactDao.TYPE_BLACK, -1).size() >= 2);
        InterceptTestSupport.idleAll(100);

        assertTrue(ContactDao.isInBlackList("13500000021", -1));
        assertTrue(ContactDao.isInBlackList("13500000022", -1));
        assertEquals(2, ContactDao.getInstance().getAll(ContactDao.TYPE_BLACK, -1).size());
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = (ProgressDialog) dialog;
            }
        }
        assertEquals(mActivity.getString(R.string.intercept_importing_contact, 2, 2),
                shadowOf(progress).getMessage().toString());
    }

    @Test
    public void fromAnEmptyCallLog_theSelectorSaysThereIsNothingToAdd() throws Exception {
        Robolectric.setupContentProvider(FakeCallLogProvider.class, "call_log");
        // A call without a number is not listed.
        FakeCallLogProvider.call("", 3000);

        shadowOf(mActivity).clickMenuItem(2);
        ContactSelectorActivity selector = Robolectric.buildActivity(ContactSelectorActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        TextView none = selector.findViewById(R.id.norecord_contact);
        waitFor(() -> none.isShown());
        assertTrue(none.getHeight() > 0);
        assertEquals(selector.getString(R.string.contact_selector_no_record), none.getText().toString());
        assertFalse(selector.findViewById(R.id.data_list).isShown());
    }
}
