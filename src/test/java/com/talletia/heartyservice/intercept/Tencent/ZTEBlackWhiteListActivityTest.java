/*
 * Adds three entries by hand through the black list screen's Add dialog and checks what reaches
 * ContactDao. setUp resets the intercept test support, seeds a phone contact for 13500000012 and
 * builds the activity. addByHand fills and confirms the dialog, then lets the posted work run. The
 * blank number is expected to be refused with a toast and the dashed number stored without its
 * dashes.
 */
package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talletia.heartyservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 1: numbers typed into the black list's Add dialog are stored, stripped, with a name. */
@RunWith(RobolectricTestRunner.class)
public class ZTEBlackWhiteListActivityTest {

    /**
     * Built fresh in setUp for each test.
     */
    private ZTEBlackWhiteListActivity mActivity;

    @Before
    public void setUp() {
        InterceptTestSupport.start();
        // Seeds a phone contact, so the second add, which has a blank name, has a name to find.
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
        // Lets the work posted by the dialog run before the caller reads the store.
        InterceptTestSupport.idleAll(100);
    }

    /**
     * Scans the black-list entries for SIM -1 and returns the stored name of the first exact
     * number match, or null when there is none.
     */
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
        // A whitespace-only number is the case expected to be rejected.
        addByHand("  ", "Nobody");

        // The latest toast comes from the third, blank add, so it shows the not-null message.
        assertEquals(mActivity.getString(R.string.num_not_null), ShadowToast.getTextOfLatestToast());
        // 135-0000-0011 was stored as 13500000011, with the dashes removed.
        assertTrue(ContactDao.isInBlackList("13500000011", -1));
        assertEquals("Eve", nameInBlackList("13500000011"));
        // A blank name is taken from the phone's contacts.
        assertEquals("Dora", nameInBlackList("13500000012"));
        List<Contact> black = ContactDao.getInstance().getAll(ContactDao.TYPE_BLACK, -1);
        // Two rows only: the blank number added nothing.
        assertEquals(2, black.size());
        // Adding to the black list leaves the white list without the number.
        assertFalse(ContactDao.isInWhiteList("13500000011", -1));
    }
}
