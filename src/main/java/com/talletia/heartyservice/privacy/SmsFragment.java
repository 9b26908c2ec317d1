/*
 * Lists private SMS threads, one row per contact with an unread badge, and opens a thread's
 * conversation screen on tap. The base class's load task calls doInBackground, which passes the
 * task to getSmsThreads, and updateView then switches to mode 4673, in which rows show the
 * open-thread area instead of a checkbox. In other modes a tap toggles the row's check, and the
 * bottom bar either deletes checked threads after a confirmation dialog or runs the TO_LOCAL
 * action at once. currentAc holds the thread last opened, so messages intercepted for it are
 * marked read; onResume clears it.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class SmsFragment extends BasePrivacyFragment implements
		View.OnClickListener {
    private String currentAc;
	public SmsFragment() {
		super(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so the receiver survives view
		// recreation between them.
		IntentFilter intentFilter = new IntentFilter("PRIVACY.INBOX_SMS_INTERCEPT");
		HeartyServiceApp.getDefault().registerReceiver(
				mSmsInterceptReceiver, intentFilter,
				"android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Back from a conversation, no thread counts as open, so later intercepts are left unread.
		currentAc = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View containerView = inflater.inflate(
				R.layout.privacy_contacts_fragment_view, container, false);
		listView = (ListView) containerView.findViewById(R.id.select_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		initCommonComponent(containerView);
		emptyImage.setImageResource(R.drawable.ic_empty_messge);
		emptyView.setText(R.string.no_privacy_sms);
		mEmptyStrId = R.string.no_privacy_sms;
		mEmptyImageResId = R.drawable.ic_empty_messge;
		listView.setEmptyView(mEmptyContainer);
		return containerView;

	}
	
	private void startSmsActivity(PrivacySmsRecordListItem selectListItem) {
		// The bundle keys match those read in SmsExplorerActivity.onCreate. The row's badge is
		// cleared at once, without waiting for a reload.
		Intent intent = new Intent(
                "intent.action.startActivity.PRIVACY_MESSAGE_BROWER");
        Bundle bundle = new Bundle();
        bundle.putString("name", selectListItem.getRefName());
        bundle.putString("ac", selectListItem.getAc());
        bundle.putString("number", selectListItem.getNumber());
        intent.putExtra("message_name_ac", bundle);
        startActivity(intent);
        currentAc = selectListItem.getAc();
        if(selectListItem.getNewMsgCount()>0) {
            selectListItem.setNewMsgCount(0);
            adapter.notifyDataSetChanged();
        }
	}

	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {
		SelectListItem holder;
		// View holder pattern: child views are looked up once per inflated row and reused through
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.privacy_callog_list_item, parent, false);
			holder = new SelectListItem();
			holder.refName = (TextView) convertView
					.findViewById(R.id.ref_txt1);
			holder.comment = (TextView) convertView
					.findViewById(R.id.ref_txt2);
			holder.smsCallNotice = (TextView) convertView
					.findViewById(R.id.sms_call_notice);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.rightLayout = convertView.findViewById(R.id.call_sms_layout);
			convertView.setTag(holder);
		} else {
			holder = (SelectListItem) convertView.getTag();
		}
		PrivacySmsRecordListItem conSmsCallLogItem = (PrivacySmsRecordListItem) listItem;
		// The item rides on rightLayout's tag, so onClick knows which thread to open.
		holder.rightLayout.setTag(conSmsCallLogItem);
		holder.rightLayout.setOnClickListener(this);

		// Name "Ann" with number "123" shows "Ann:123"; a name equal to the number, or no number,
		// shows the name alone; no name shows the number.
		if (StringUtils.hasText(conSmsCallLogItem.getRefName())) {
			if (StringUtils.hasText(conSmsCallLogItem.getNumber())
					&& !conSmsCallLogItem.getRefName().equals(
							conSmsCallLogItem.getNumber())) {
				holder.refName.setText(conSmsCallLogItem.getRefName()
						+ ":" + conSmsCallLogItem.getNumber());
			} else {
				holder.refName.setText(conSmsCallLogItem.getRefName());
			}
		} else {
			holder.refName.setText(conSmsCallLogItem.getNumber());
		}
		
		// The badge is shown only for a positive new message count.
		if(conSmsCallLogItem.getNewMsgCount() > 0) {
		    holder.smsCallNotice.setText(String.valueOf(conSmsCallLogItem
                    .getNewMsgCount()));
		    holder.smsCallNotice.setVisibility(View.VISIBLE);
		}else{
		    holder.smsCallNotice.setVisibility(View.GONE);
		}
		holder.comment.setText(conSmsCallLogItem.getBody());
		holder.checkBox.setTag(conSmsCallLogItem);
		holder.checkBox.setChecked(conSmsCallLogItem.isChecked());
		doModelCheck(holder);
		convertView.setTag(holder);
		return convertView;
	}

	private void doModelCheck(SelectListItem holder) {
		// Mode 4673 hides the checkbox and shows the open-thread area; any other mode does the
		// reverse.
		if (currentMode == 4673) {
			holder.checkBox.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.call_sms_layout == id) {
			startSmsActivity((PrivacySmsRecordListItem) view.getTag());
		}
	}

	@Override
	public Boolean doInBackground(
			CommonListAdapter.LoadDataTask loadDataTask, Void... param) {
		// getSmsThreads receives the task itself; this method always reports success.
		PrivacyFacade.getPrivacySQLiteOpenHelper().getSmsThreads(loadDataTask);
		return true;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void updateView(boolean haveDisableItem) {
		mActivity.initActionBar();
		// Each finished load puts the list back into mode 4673.
		modifyModel(4673);
	}

	@Override
	public void onPostExecute() {
		mLoadingView.setVisibility(View.GONE);

	}

	private BroadcastReceiver mSmsInterceptReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    String ac = intent.getStringExtra("ac");
		    // Only a message for the thread last opened is marked read; the list is refreshed for
		    // every broadcast.
		    if(StringUtils.hasText(ac) && StringUtils.hasText(currentAc) && currentAc.equals(ac)){
		        Log.d("PrivacyCommTag", "currentAc==ac="+ac+" set readed!");
		        PrivacyFacade.getPrivacySQLiteOpenHelper().setSmsReadState(ac);
		    }
			updateUI();
		}
	};

	@Override
	public void onDestroy() {
		HeartyServiceApp.getDefault().unregisterReceiver(mSmsInterceptReceiver);
		super.onDestroy();
	}
	
    @Override
    protected boolean handleBottomBarClick(View view) {
        boolean handled = false;
        int id = view.getId();
        if (id == R.string.file_delete) {
            smsCallLogType = ConSmsCallLogStrategy.ConSmsCallLogType.REMOVE;
            PrivacySmsRecordListItem conSmsCallLogItem;
            // Checked threads are counted only to fill the delete prompt; the delete runs after
            // the dialog is confirmed.
            int len = listItems.size();
            int checkedNum = 0;
            for (int i = 0; i < len; i++) {
                conSmsCallLogItem = (PrivacySmsRecordListItem) listItems
                        .get(i);
                if(conSmsCallLogItem.isChecked()) {
                    checkedNum++;
                }
            }
            showDeleteDialog(
                    mActivity,
                    getString(R.string.sms_delete_tip, checkedNum),
                    getString(R.string.file_delete));
            handled = true;
        } else if (id == R.string.global_decryption) {
            // This action skips the dialog and runs the confirm handler with type TO_LOCAL.
            smsCallLogType = ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL;
            handleDeleteConfirmEvent();
            handled = true;
        } 
        return handled;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes listItems directly, so this list must stay in the adapter's order.
        PrivacySmsRecordListItem conSmsCallLogItem = (PrivacySmsRecordListItem) listItems
                .get(position);
        if (currentMode == 4673) {
            startSmsActivity(conSmsCallLogItem);
        } else {
            SelectListItem selectListItem = (SelectListItem) view.getTag();
            checkedChanged(conSmsCallLogItem, selectListItem);
        }
    }
}
