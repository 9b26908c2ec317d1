/*
 * Opens the recent-notification screen under UiProcessApp and checks the list against its empty
 * view. With one entry the list shows and the empty view hides. Deleting that entry from its row
 * empties the adapter, hides the list and shows the empty view.
 */
package com.talletia.heartyservice.antinotice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 14: the recent-notification screen lists its entries; deleting the last one shows the empty view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class RecentNotificationActivityTest {

    @Test
    public void listsEntriesAndDeletingTheLastShowsTheEmptyView() {
        // setup runs the full lifecycle, so the list is filled before the checks.
        RecentNotificationActivity activity = Robolectric.buildActivity(RecentNotificationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.notification_listView);
        View empty = activity.findViewById(R.id.item_nothing);
        // Nothing records other apps' notifications, so only the screen's own sample entry is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        // A null convertView and a throwaway parent make the adapter build a fresh row.
        View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
        // The sample entry's title is "message".
        assertEquals("message", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());

        // The delete button inside the row changes the adapter and the screen's visibility in the
        // same click, with no looper step needed.
        row.findViewById(R.id.notification_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
