/*
 * Shows blocked call logs as a multi-choice list where the user can restore, delete or dial
 * entries, one at a time or in bulk. MSG_LOAD_DATA starts a background thread that reads the logs
 * from AntiHarassHandler and posts MSG_REFRESH back to mHandler. That message copies the rows into
 * mListData, the list the adapter shows, and switches between the list and the empty view. Each
 * refresh broadcast caught by InterceptReceiver leads to a reload. The adapter calls back so the
 * ListView's checked state drives the row checkboxes and the bulk-action buttons.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Calllog;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.JallaRen.IntercepterCallLogAdapter.CallLogNQ;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class ZTECallsInterceptActivity extends Activity implements  
IntercepterCallLogAdapter.InterceperListCallback {

	private Context mContext;

	private ListView mListView;

	private IntercepterCallLogAdapter mIntercepterCallLogAdapter;

	/**
	 * Shared with the adapter and changed only on the main thread, from mHandler and the click
	 * listeners. The loader thread builds its own list and hands it over by message.
	 */
	private ArrayList<CallLogNQ> mListData = new ArrayList<CallLogNQ>();

	private InterceptReceiver mReciver;

	private IntentFilter mIntentFilter;

	public final static int MSG_LOAD_DATA = 0;

	public final static int MSG_REFRESH = 1;

	public final static int MSG_NETWORK_ERROR = 2;

	public final static int MSG_BLOCK = 3;

	private TextView emptyText;

	private View emptyRalativelayout;

	private AntiHarassHandler mAntiHarassHandler;

	/**
	 * The most recently started loader thread. MSG_REFRESH compares its id with the id stamped on
	 * the result.
	 */
	private Thread mThread;
	private Button deleteButton;
	
	private Button restoreButton;
	
	private Button selectAllButton;
	
	private View buttonLayout;
	
	/**
	 * True means the next select-all click checks every row. False means it clears them all.
	 * updateCheckAll keeps this flag and the button label in step.
	 */
	private boolean selectAll = true;
	
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it runs on the main looper and may touch views and mListData.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				mThread = new Thread(new Runnable() {
					public void run() {
						loadDataList();
					}
				});
				mThread.start();
				break;
			case MSG_REFRESH:
				// A result from an older load thread is stale and dropped.
				if (mThread != null && msg.arg1 != (int) mThread.getId()) {
					break;
				}
				mListData.clear();
				mListData.addAll((List<CallLogNQ>) msg.obj);
				mIntercepterCallLogAdapter.setListData(mListData);
				mIntercepterCallLogAdapter.notifyDataSetChanged();
				if (mListData.size() == 0) {
					mListView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
					emptyRalativelayout.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					emptyRalativelayout.setVisibility(View.GONE);
				}
				break;
			case MSG_BLOCK:
				// Unregistering here matters because onResume registers the receiver again and
				// starts a new load. This keeps registration calls paired.
				unregisterReceiver(mReciver);
				onResume();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercept_log);
		mContext = this;
		mReciver = new InterceptReceiver();
		mIntentFilter = new IntentFilter(
				"com.jallaren.antiharass.refresh");
		mListView = (ListView) findViewById(R.id.listView);
		mIntercepterCallLogAdapter = new IntercepterCallLogAdapter(mContext,
				mListData, this);
		mListView.setAdapter( mIntercepterCallLogAdapter);
		mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		
		emptyText = (TextView)findViewById(R.id.emptyTxt);
		emptyRalativelayout =  findViewById(R.id.empty_ralativelayout);
		
		deleteButton = (Button) findViewById(R.id.delete_btn);
		restoreButton = (Button) findViewById(R.id.restore_btn);
		selectAllButton = (Button) findViewById(R.id.select_all_btn);
		deleteButton.setOnClickListener(mOnClickListener);
		restoreButton.setOnClickListener(mOnClickListener);
		selectAllButton.setOnClickListener(mOnClickListener);
		buttonLayout = findViewById(R.id.button_layout);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Flips the tapped row's checked state. The action dialog opens only when no row
				// is checked after the flip.
				mListView.setItemChecked(position, !mListView.isItemChecked(position));
				int count = mListView.getCheckedItemCount();
				if(count<=0){
					NewDialog.Builder builder = new NewDialog.Builder(ZTECallsInterceptActivity.this);
					builder.setTitle(R.string.hint);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Restore, call and delete are offered as radio options. Choosing one acts at
					// once, with no confirm button.
					final NewDialog dialog = builder.create(6);
					
					final RadioGroup group=(RadioGroup)dialog.findViewById(R.id.group);
					final RadioButton btn1=(RadioButton)dialog.findViewById(R.id.radio1);
					final RadioButton btn2=(RadioButton)dialog.findViewById(R.id.radio2);
					final RadioButton btn3=(RadioButton)dialog.findViewById(R.id.radio3);
					
					btn1.setText(R.string.restore_call_log);
					btn2.setText(R.string.call);
					btn3.setText(R.string.delete);
					
					group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if(btn1.getId()==checkedId){
								// The row at the tapped position is removed from mListData
								// locally. Resetting the adapter makes the list redraw without
								// waiting for a reload.
								mAntiHarassHandler.resotreOneCallLog(mListData.get(position).log);
								mListData.remove(position);
								mIntercepterCallLogAdapter.setListData(mListData);
								mListView.setAdapter(mIntercepterCallLogAdapter);
								mIntercepterCallLogAdapter
										.notifyDataSetChanged();
						        dialog.dismiss();
							}
							if(btn2.getId()==checkedId){
								String number = mListData.get(position).log.getAddress();
								Uri telUri = Uri.parse("tel:" + number);
								// ACTION_DIAL opens the dialer with the number filled in and does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
								mContext.startActivity(intent);
								dialog.dismiss();
							}
							if(btn3.getId()==checkedId){
								mAntiHarassHandler
								.deleteOneCallLogRecord(mListData.get(
										position).log.getId());
						        mListData.remove(position);
						        mIntercepterCallLogAdapter.setListData(mListData);
                                mListView.setAdapter(mIntercepterCallLogAdapter);
                                mIntercepterCallLogAdapter.notifyDataSetChanged();
						        dialog.dismiss();
							}
						}
					});
					dialog.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks every log as read before the load starts, so the reload and the notification
		// refresh below see them as read.
		mAntiHarassHandler.updateAllCallLog2Read();
		registerReceiver(mReciver, mIntentFilter);
		mHandler.sendEmptyMessage(MSG_LOAD_DATA);

		// Uses whatever mListData holds before the new load finishes. MSG_REFRESH sets the final
		// visibility once the rows arrive.
		if (mListData.size() == 0) {
			mListView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);	
		}

		Intent refreshIntent = new Intent();
		refreshIntent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
		refreshIntent.putExtra("from", "intercept");
		mContext.sendBroadcast(refreshIntent);
		Log.i("InterceptLog" , "send EXTRA_NOTIFICATION_FROM_INTERCEPT_CALL2");
		HeartyServiceApp.getDefault().check(27);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping a pending MSG_BLOCK stops it from unregistering the receiver a second time
		// after the unregister below. A second unregister of a receiver that is not registered
		// throws IllegalArgumentException.
		mHandler.removeMessages(MSG_BLOCK);
		unregisterReceiver(mReciver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class InterceptReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast schedules its own MSG_BLOCK 200 ms later. Several broadcasts in a row
			// mean several reloads.
			mHandler.sendEmptyMessageDelayed(MSG_BLOCK, 200);
		}
	}

	/**
	 * Runs on the loader thread and only reads from AntiHarassHandler. Each Calllog is wrapped in
	 * a CallLogNQ for the adapter.
	 */
	private void loadDataList() {
		List<CallLogNQ> listData = new ArrayList<CallLogNQ>();
		for (Calllog log : mAntiHarassHandler.getAllBlockCallLog()) {
			CallLogNQ item = new CallLogNQ();
			item.log = log;
			listData.add(item);
		}
		Message msg = mHandler.obtainMessage(MSG_REFRESH, listData);
		// Stamps the result with this thread's id, cast to int, so the handler can drop results
		// from older loads.
		msg.arg1 = (int) Thread.currentThread().getId();
		mHandler.sendMessage(msg);
	}

	/**
	 * Restores the logs for the checked ids without changing mListData. The caller sends
	 * MSG_LOAD_DATA afterward to rebuild the list from storage.
	 */
	private void restoreSelectedItems() {
		long[] positions = mListView.getCheckItemIds();
		for(long pos : positions){
			mAntiHarassHandler.resotreOneCallLog(mListData.get((int) pos).log);
		}
		mListView.clearChoices();
		mIntercepterCallLogAdapter.notifyDataSetChanged();
		updateCheckAll();	
	}
	
	/**
	 * Same flow as restoreSelectedItems, but each checked entry's log record is deleted by its id.
	 */
	private void deleteSelectedItems() {
		long[] positions = mListView.getCheckItemIds();
		for(long pos : positions){
			Log.d("ZTECallsInterceptActivity", "debug deleteSelectedItems:" + pos);
			mAntiHarassHandler.deleteOneCallLogRecord(mListData.get((int) pos).log.getId());
		}
		mListView.clearChoices();
		mIntercepterCallLogAdapter.notifyDataSetChanged();
		updateCheckAll();
	}

	@Override
	public void onSetCheckBox(CheckBox checkBox, int pos) {
		if(mListView!=null){
			checkBox.setChecked(mListView.isItemChecked(pos));
		}
	}
	
	private void updateCheckAll(){
		if(mListView!=null && mIntercepterCallLogAdapter!=null){
			
			// With 5 rows and 5 checked, the label becomes cancel-all and selectAll becomes false.
			// With 0 rows, the count check fails and the label stays select-all.
			if(mIntercepterCallLogAdapter.getCount() == mListView.getCheckedItemCount() 
					&& mIntercepterCallLogAdapter.getCount() > 0){
				selectAllButton.setText(R.string.cancel_all);
				selectAll = false;
			}else{
				selectAllButton.setText(R.string.global_selectall);
				selectAll = true;
			}
			// Only the delete button is shown or hidden here. The restore button keeps its
			// visibility.
			if(mListView.getCheckedItemCount() > 0 ){
				deleteButton.setVisibility(View.VISIBLE);
			}else{
				deleteButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void setAllListCheckStates(boolean state){
		if(mListView != null){
			// getCount covers every adapter item, not only the rows on screen, so off-screen rows
			// change too.
			int childCount = mListView.getCount();
			for(int i = 0; i < childCount; ++i){
				mListView.setItemChecked(i,state);
			}
			updateCheckAll();
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.delete_btn:
				deleteSelectedItems();
				mHandler.sendEmptyMessage(MSG_LOAD_DATA);
				break;
			case R.id.restore_btn:
				restoreSelectedItems();
				mHandler.sendEmptyMessage(MSG_LOAD_DATA);
				break;
			case R.id.select_all_btn:
				setAllListCheckStates(selectAll);
				break;
			}
		}
	};

	@Override
	public void onItemCheckStateChanged(int pos, boolean isChecked) {
		if(mListView!=null){
			mListView.setItemChecked(pos, isChecked);
		}
		updateCheckAll();
	}
}
