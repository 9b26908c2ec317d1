package com.talletia.heartyservice.intercept.JallaRen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The engine's black list picker: numbers ticked in the call log are added with the kinds to block. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ContactSelectorActivityTest {

    /** content://call_log/calls with two calls. */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"number", "type", "date"});
            cursor.addRow(new Object[] {"13500000031", 1, 2000L});
            cursor.addRow(new Object[] {"13500000032", 3, 1000L});
            return cursor;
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
    public void addingTickedCalls_asksWhichKindsToBlock() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        ContactSelectorActivity selector = Robolectric.buildActivity(ContactSelectorActivity.class,
                new Intent().putExtra("manner", 2).putExtra("extra_group", 1)).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.data_list);
        for (int i = 0; i < 250 && list.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        selector.findViewById(R.id.button_add).performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(selector.isFinishing());
    }
}
