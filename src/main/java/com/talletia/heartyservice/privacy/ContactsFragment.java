/*
 * Shows the contacts kept in the privacy store as a list, loading them in the background and
 * switching between a browse mode and a selection mode. doInBackground asks the store to fill the
 * adapter's load task, and updateView then switches the fragment to mode 4673. In mode 4673 rows
 * show call and SMS controls, and tapping a row opens its detail. In any other mode rows show a
 * checkbox, and tapping a row toggles its check. The bottom bar's delete and export actions set
 * smsCallLogType and then ask for confirmation.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.Intent;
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

public class ContactsFragment extends BasePrivacyFragment implements View.OnClickListener {
	private static final String TAG = "PrivacyCommTag";
	
	public ContactsFragment() {
		super(0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.privacy_contacts_fragment_view, container, false);
		listView = (ListView) containerView.findViewById(R.id.select_list);
		listView.setAdapter(adapter);
		// Row taps go to onItemClick below, which branches on currentMode.
		listView.setOnItemClickListener(this);
		
		initCommonComponent(containerView);
		
		emptyImage.setImageResource(R.drawable.privacy_group);
		emptyView.setText(R.string.no_privacy_contact);
		mEmptyStrId = R.string.no_privacy_contact;
		mEmptyImageResId = R.drawable.privacy_group;
		
		// The ListView shows mEmptyContainer in place of rows whenever the adapter holds no items.
		listView.setEmptyView(mEmptyContainer);
		
		return containerView;
	}
	
	@Override
	public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
		SelectListItem holder;
		// A new row inflates its views, builds a holder and attaches the click listeners once. A
		// recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.privacy_callog_list_item, parent, false);
			holder = new SelectListItem();
			holder.refName = (TextView) convertView.findViewById(R.id.ref_txt1);
			holder.comment = (TextView) convertView.findViewById(R.id.ref_txt2);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.rightLayout = convertView.findViewById(R.id.call_sms_layout);
			holder.callLayout = convertView.findViewById(R.id.call_layout);
			holder.callLayout.setOnClickListener(this);
			holder.smsLayout = convertView.findViewById(R.id.sms_layout);
			holder.smsLayout.setOnClickListener(this);
			holder.smsLayout.findViewById(R.id.sms_label).setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (SelectListItem) convertView.getTag();
		}
		ContactSmsCallLogItem conSmsCallLogItem = (ContactSmsCallLogItem) listItem;
		// Tags are reset on every bind because rows are recycled; otherwise a call or SMS tap
		// could act on the item that last used this row. The number is stored under the
		// R.id.call_icon key, and onClick reads it back under the same key.
		holder.checkBox.setTag(conSmsCallLogItem);
		holder.checkBox.setChecked(conSmsCallLogItem.isChecked());
		holder.callLayout.setTag(R.id.call_icon, conSmsCallLogItem.getNumber());
		holder.smsLayout.setTag(conSmsCallLogItem);

		// A contact with a name shows the name with its number beneath. A contact with no name
		// shows the number as the title and hides the second line.
		if (StringUtils.hasText(conSmsCallLogItem.getRefName())) {// name
			holder.refName.setText(conSmsCallLogItem.getRefName());
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setText(conSmsCallLogItem.getNumber());
		} else {// number
			holder.refName.setText(conSmsCallLogItem.getNumber());
			holder.comment.setVisibility(View.GONE);
		}
		doModelCheck(holder);
		convertView.setTag(holder);
		return convertView;
	}
	
	private void doModelCheck(SelectListItem holder) {
		// Both branches set both views, so a recycled row never keeps the visibility it had under
		// the other mode.
		if (currentMode == 4673) {
			holder.checkBox.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
		} else {
			holder.rightLayout.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		final Context context = mActivity;
		if (R.id.call_layout == id) {// do call
			// This is the number that updateViewInfo stored under the same key for this row.
			String phoneNumber = (String) view.getTag(R.id.call_icon);
			PrivacyHelper.callNumber(context, phoneNumber);
		} else if (R.id.sms_layout == id) {// into sms
			ContactSmsCallLogItem conSmsCallLogItem = (ContactSmsCallLogItem) view.getTag();
			// The name, ac and number travel in one bundle under the message_name_ac extra, and
			// the screen is found by its action string.
			Intent smsIntent = new Intent("intent.action.startActivity.PRIVACY_MESSAGE_BROWER");
			Bundle smsBundle = new Bundle();
			smsBundle.putString("name", conSmsCallLogItem.getRefName());
			smsBundle.putString("ac", conSmsCallLogItem.getAc());
			smsBundle.putString("number", conSmsCallLogItem.getNumber());
			smsIntent.putExtra("message_name_ac", smsBundle);
			startActivity(smsIntent);
		}
	}
	
	@Override
	public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
		// The store fills the load task directly, and the result is true however many contacts it
		// finds.
		PrivacyFacade.getPrivacySQLiteOpenHelper().getContacts(task);
		return true;
	}
	
	@Override
	public void onPreExecute() {
		
	}
	
	@Override
	public void updateView(boolean isEmpty) {
		Log.d(TAG, "updateView isEmpty=" + isEmpty);
		mActivity.initActionBar();
		// Every completed load puts the list back into mode 4673, whatever mode was active before.
		modifyModel(4673);
	}
	
	@Override
	public void onPostExecute() {
		mLoadingView.setVisibility(View.GONE);
	}
	
	@Override
	protected boolean handleBottomBarClick(View view) {
		boolean result = true;
		// Bottom bar views are matched against string resource ids. smsCallLogType is set before
		// the dialog, which is the same for both actions apart from its tip and title. Any other
		// view returns false.
		if (view.getId() == R.string.file_delete) { // handle delete
			smsCallLogType = ConSmsCallLogStrategy.ConSmsCallLogType.REMOVE;
			showDeleteDialog(mActivity, getString(R.string.contact_delete_tip), getString(R.string.file_delete));
		} else if (view.getId() == R.string.global_decryption) { // handle out
			// out to local
			smsCallLogType = ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL;
			showDeleteDialog(mActivity, getString(R.string.contact_recovery_tip), getString(R.string.global_decryption));
		} else {
			result = false;
		}
	return result;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up by position in the adapter, and the tapped row's holder comes from
		// its tag for the check toggle.
		ContactSmsCallLogItem conSmsCallLogItem = (ContactSmsCallLogItem) adapter.getItem(position);
		if (currentMode == 4673) {// open detail
			startCommDetail(conSmsCallLogItem);
		} else {
			// do checked status changed
			checkedChanged(conSmsCallLogItem, (SelectListItem) view.getTag());
		}
	}
}
