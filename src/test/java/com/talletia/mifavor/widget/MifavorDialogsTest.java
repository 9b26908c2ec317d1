/*
 * Drives the package's dialog classes inside a Robolectric activity and checks that each reports
 * the user's choice through its listener. Button presses, list taps and a time pick are collected
 * as integers in the shared clicks list, and the progress dialog is only checked for staying open.
 * Each test builds and shows a dialog, acts on it, then idles the main looper so that posted
 * callbacks and dismissals run before the asserts.
 */
package com.talletia.mifavor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MifavorDialogsTest {
    private Activity activity;
    /**
     * Gathers the value passed to each listener. JUnit creates a new test instance per test, so
     * the list starts empty every time.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void alertDialogButtonCallsItsListenerAndCloses() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Delete").setMessage("Sure?")
                .setPositiveButton("OK", (d, which) -> clicks.add(which))
                .setNegativeButton("Cancel", (d, which) -> clicks.add(which))
                .show();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A click's dismissal and callback may be posted to the main looper, and idling runs them
        // so that isShowing and clicks reflect the click.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void itemListReportsTheTappedItem() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(new String[]{"day", "week", "month"}, (d, which) -> clicks.add(which))
                .show();
        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());

        // Position 2 is the third item, "month". The listener receives the index 2, not the text.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(2), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timePickerDialogReportsThePickedTime() {
        TimePickerDialogZTE dialog = new TimePickerDialogZTE(activity,
                (view, hour, minute) -> clicks.add(hour * 60 + minute), 7, 30, true);
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(7 * 60 + 30), clicks);
    }

    @Test
    public void progressDialogShowsItsMessage() {
        ProgressDialog dialog = ProgressDialog.show(activity, null, "Scanning", true, false);
        assertTrue(dialog.isShowing());
        // The test expects a dialog shown through this call to ignore a back press and stay
        // showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
