/*
 * Lists recent notifications from AppNotificationManager in a ListView through
 * NotificationListAdapter, and shows an empty-state layout instead when the list has no entries.
 * The adapter receives the activity's own list, so deleteItem, which overrides
 * NotificationActivity, edits that list in place and then refreshes the adapter.
 */
package com.talletia.heartyservice.antinotice;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

public class RecentNotificationActivity extends NotificationActivity {
	
	private LinearLayout title_bar = null;
	private ListView mListView = null;
	private RelativeLayout noItemLayout = null;
	private NotificationListAdapter listAdapter;
	private ArrayList<AppNotificationManager.NotifyMessage> mNotificationList;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_notification_layout);
		
		mListView = (ListView)findViewById(R.id.notification_listView);
		noItemLayout = (RelativeLayout)findViewById(R.id.item_nothing);
		
		title_bar = (LinearLayout)findViewById(R.id.record_back_icon);
		// Drawable alpha runs from 0 to 255, so 38 leaves the title bar background at about 15%
		// opacity.
		title_bar.getBackground().setAlpha(38); 
		title_bar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		mNotificationList = new ArrayList<AppNotificationManager.NotifyMessage>();
		mNotificationList = AppNotificationManager.getRecentNotification();
		
//		for test
		AppNotificationManager.NotifyMessage msg = new AppNotificationManager.NotifyMessage();
		msg.content_text = "this is a test";
		msg.content_title = "message";
		msg.icon = getResources().getDrawable(R.drawable.app_icon);
		msg.receive_time = "2015-6-3";
		mNotificationList.add(msg);
		
		// Exactly one of the list and the empty-state layout is visible at a time.
		if(mNotificationList.size() == 0){
			mListView.setVisibility(View.GONE);
			noItemLayout.setVisibility(View.VISIBLE);
		}else{
			noItemLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		
		listAdapter = new NotificationListAdapter(this, mNotificationList);
		mListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * An out-of-range position, such as 3 when three items exist, returns false with no side
	 * effects.
	 */
	@Override
	public boolean deleteItem(int position) {

		if (position < 0 || position >= mNotificationList.size()) {
			return false;
		}

		boolean result = false;
		// The row is removed locally only after deleteNotification reports success. When the last
		// row goes, the empty-state layout replaces the list.
		boolean deleted = AppNotificationManager.deleteNotification();
		if (deleted) {
			mNotificationList.remove(position);
			listAdapter.notifyDataSetChanged();
			if(mNotificationList.size() == 0){
				mListView.setVisibility(View.GONE);
				noItemLayout.setVisibility(View.VISIBLE);
			}
			result = true;
		}

		return result;
	}

}
