package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Job 7: accounts added in the password vault's editor are stored encrypted, read back decrypted and listed; the decoy vault's editor stores and reads back its own. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecordTest {

    /** Fills the editor's four fields (description, user name, password, notes) and taps Save, shown with room. */
    private static PasswordRecordEditorActivity save(Intent add, String... fields) {
        PasswordRecordEditorActivity editor = Robolectric.buildActivity(PasswordRecordEditorActivity.class, add).setup().get();
        int[] layouts = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};
        for (int i = 0; i < layouts.length; i++) {
            ((EditText) editor.findViewById(layouts[i]).findViewById(R.id.edit_input)).setText(fields[i]);
        }
        ShadowLooper.idleMainLooper();
        View save = editor.findViewById(R.string.save);
        assertTrue(save.getWidth() > 0 && save.getHeight() > 0);
        save.performClick();
        return editor;
    }

    /** Fills the decoy editor's four fields and taps the Save of its action bar, shown with room. */
    private static DisguisePasswordRecordEditorActivity saveDecoy(Intent add, String... fields) {
        DisguisePasswordRecordEditorActivity editor = Robolectric.buildActivity(DisguisePasswordRecordEditorActivity.class, add).setup().get();
        int[] layouts = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};
        for (int i = 0; i < layouts.length; i++) {
            EditText field = editor.findViewById(layouts[i]).findViewById(R.id.edit_input);
            assertTrue(field.isShown() && field.getHeight() > 0);
            field.setText(fields[i]);
        }
        ShadowLooper.idleMainLooper();
        View save = editor.getActionBar().getCustomView().findViewById(R.id.btn_save);
        assertTrue(save.getWidth() > 0 && save.getHeight() > 0);
        save.performClick();
        return editor;
    }

    @Test
    @Config(application = UiProcessApp.class)
    public void accountsAddedInTheDecoyEditorAreStoredAndReadBack() throws Exception {
        DisguisePasswordProtectorActivity vault = Robolectric.buildActivity(DisguisePasswordProtectorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        vault.findViewById(R.id.add_password_record).performClick();
        Intent add = shadowOf(vault).getNextStartedActivity();
        assertEquals(DisguisePasswordRecordEditorActivity.class.getName(), add.getComponent().getClassName());

        // an account without its description is not saved
        assertFalse(saveDecoy(add, "", "alice", "s3cret", "").isFinishing());
        assertTrue(saveDecoy(add, "Mail", "alice", "s3cret", "work").isFinishing());
        assertTrue(saveDecoy(add, "Bank", "", "pin42", "").isFinishing());

        // the decoy vault lists both, and each one's detail shows what was typed
        vault = Robolectric.buildActivity(DisguisePasswordProtectorActivity.class).setup().get();
        ListView list = vault.findViewById(android.R.id.list);
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.performItemClick(null, i, 0);
            DisguisePasswordRecordDetailActivity detail = Robolectric.buildActivity(DisguisePasswordRecordDetailActivity.class,
                    shadowOf(vault).getNextStartedActivity()).setup().get();
            shown.put(text(detail, R.id.account_description),
                    text(detail, R.id.user_name) + ":" + text(detail, R.id.password) + ":" + text(detail, R.id.notes));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("Mail", "alice:s3cret:work");
        expected.put("Bank", ":pin42:");
        assertEquals(expected, shown);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void accountsAddedInTheEditorAreStoredEncryptedAndListed() throws Exception {
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        PasswordProtectorActivity vault = Robolectric.buildActivity(PasswordProtectorActivity.class).setup().get();
        assertTrue(shadowOf(vault).clickMenuItem(R.id.add_pwr_menu));
        Intent add = shadowOf(vault).getNextStartedActivity();
        assertEquals(PasswordRecordEditorActivity.class.getName(), add.getComponent().getClassName());

        // an account without its password is not saved
        assertFalse(save(add, "Mail", "alice", "", "").isFinishing());
        assertTrue(save(add, "Mail", "alice", "s3cret", "work").isFinishing());
        assertTrue(save(add, "Bank", "", "pin42", "").isFinishing());

        Map<String, String> stored = new HashMap<>();
        try (Cursor cur = PrivacyFacade.getPrivacySQLiteOpenHelper().getReadableDatabase().query(
                "passwordprotector", new String[] {"_id", "password"}, null, null, null, null, null)) {
            while (cur.moveToNext()) {
                assertNotEquals("s3cret", cur.getString(1));
                PasswordRecord record = new PasswordRecord(cur.getLong(0));
                stored.put(record.mAccountDescription, record.mUserName + ":" + record.mPassword);
            }
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("Mail", "alice:s3cret");
        expected.put("Bank", ":pin42");
        assertEquals(expected, stored);

        vault = Robolectric.buildActivity(PasswordProtectorActivity.class).setup().get();
        ListView list = vault.findViewById(R.id.password_record_list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((PasswordRecord) list.getAdapter().getItem(i)).mAccountDescription);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Mail", "Bank")), listed);
        assertEquals(View.GONE, vault.findViewById(R.id.emptyContainer).getVisibility());
    }
}
