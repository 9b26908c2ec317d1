/*
 * Binds each message in a list shared with the activity to a row view, reusing recycled views.
 * Tapping a row opens its message, and the delete button passes the row's position to the
 * activity's deleteItem. The adapter keeps the caller's list itself, so removals the activity
 * makes there change what getCount and getView see.
 */
package com.talletia.heartyservice.antinotice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

/**
 * Rows of notifications: icon, title, text and receive time, with a delete button that hands the
 * row's position to the activity.
 */
public class NotificationListAdapter extends BaseAdapter {

	private NotificationActivity mActivity;
	private ArrayList<AppNotificationManager.NotifyMessage> mList;

	public NotificationListAdapter(NotificationActivity activity,
			ArrayList<AppNotificationManager.NotifyMessage> list) {
		mActivity = activity;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled view is reused as it is. Every field and both listeners are set again below,
		// so nothing from its previous row is left behind.
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.notification_list_item, parent, false);
		}
		AppNotificationManager.NotifyMessage msg = mList.get(position);
		((ImageView) view.findViewById(R.id.notification_icon)).setImageDrawable(msg.icon);
		((TextView) view.findViewById(R.id.notification_title)).setText(msg.content_title);
		((TextView) view.findViewById(R.id.notification_text)).setText(msg.content_text);
		((TextView) view.findViewById(R.id.notification_time)).setText(msg.receive_time);
		// The listener captures the position from this bind. It points at the intended row only
		// while the list is unchanged since the row was last bound. The boolean that deleteItem
		// returns is ignored.
		view.findViewById(R.id.notification_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.deleteItem(position);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Looks up the message in the list at tap time rather than using the msg bound
				// above.
				mList.get(position).openThisMessage();
			}
		});
		return view;
	}
}
