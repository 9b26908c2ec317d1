/*
 * Shows the private call log as a checkable list that loads through CommonListAdapter and switches
 * its bottom bar and host activity between browsing and selection. onCreate builds the adapter
 * over the shared listItems, and onCreateView wires the buttons and the list. Each onResume or
 * updateUI reloads by passing this fragment to adapter.loadData as the load callbacks. Rows are
 * bound in updateViewInfo, whose tags link each checkbox to its item and each call icon to its
 * number for onCheckedChanged and onClick. The bottom bar handler records smsCallLogType before
 * confirming removal or decryption.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class CallLogFragment extends BasePrivacyFragment implements CommonListAdapter.ListViewCallBacks,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, CommonListAdapter.LoadDataTaskCallBacks {

    private static final String TAG = "SmsFragment";

    private View mBottomBtnContainer;

    private Button mBtnAdd;

    private View mBtnDelete;

    private View mEmptyContainer;

    private TextView emptyView;

    private ListView mListView;

    private View mContentView;

    public CallLogFragment() {
        super(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and the item click listener in onCreateView read the same listItems, so a
        // row position indexes the same item in both; onCreate must run before onCreateView sets
        // this adapter on the list.
        adapter = new CommonListAdapter(mActivity);
        adapter.setItems(listItems);
        adapter.setListViewCallBacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.privacy_sms_calllog_fragment_view, container, false);
        mBottomBtnContainer = containerView.findViewById(R.id.button_container);
        mBtnAdd = (Button) mBottomBtnContainer.findViewById(R.id.add_btn);
        setButtonTheme(mBtnAdd);
        // Add opens the new-contact dialog from the base class, while Delete goes through
        // handleBottomBarClick, which matches it by its delete_btn id.
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewContactDlg(mActivity);
            }
        });

        mBtnDelete = mBottomBtnContainer.findViewById(R.id.delete_btn);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBottomBarClick(v);
            }
        });

        mContentView = containerView.findViewById(R.id.content);

        mListView = (ListView) containerView.findViewById(R.id.select_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Every item is cast to PrivacyCallRecordListItem here, so listItems must hold
                // only that type; name, ac and number travel in one bundle under message_name_ac
                // to the activity started by this custom action.
                Intent callLogIntent = new Intent(
                        "intent.action.startActivity.PRIVACY_CALLLOG_BROWER");
                Bundle cllgBundle = new Bundle();
                cllgBundle.putString(
                        "name",
                        listItems.get(position).getRefName());
                cllgBundle.putString(
                        "ac",
                        ((PrivacyCallRecordListItem) listItems.get(position)).getAc());
                cllgBundle.putString(
                        "number",
                        ((PrivacyCallRecordListItem) listItems.get(position)).getNumber());
                callLogIntent.putExtra("message_name_ac", cllgBundle);
                startActivity(callLogIntent);
            }
        });

        mEmptyContainer = containerView.findViewById(R.id.emptyContainer);
        emptyView = (TextView) containerView.findViewById(R.id.empty_view);

        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, not only when it is first shown.
        refreshActivity();
    }

    @Override
    protected void updateUI() {
        refreshActivity();
    }

    protected void refreshActivity() {
        // Passes this fragment as the load callbacks, so doInBackground and updateView below serve
        // the adapter's load.
        adapter.loadData(this);
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int position,
            View convertView, ViewGroup parent) {
        // Uses the view holder pattern: listeners are attached only when a row is first inflated,
        // and recycled rows reuse the SelectListItem kept in their tag.
        SelectListItem holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.privacy_callog_list_item, parent, false);
            holder = new SelectListItem();
            holder.refName = (TextView) convertView.findViewById(R.id.ref_txt1);
            holder.comment = (TextView) convertView.findViewById(R.id.ref_txt2);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.checkBox.setOnCheckedChangeListener(this);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.call_icon);
            holder.imageButton.setOnClickListener(this);
            holder.smsCallNotice = (TextView) convertView.findViewById(R.id.sms_call_notice);
            convertView.setTag(holder);
        } else {
            holder = (SelectListItem) convertView.getTag();
        }
        PrivacyCallRecordListItem conSmsCallLogItem = (PrivacyCallRecordListItem) listItem;
        // The tag is set before setChecked because setChecked on a recycled row can fire
        // onCheckedChanged, which updates whatever item the tag holds; in this order that is the
        // row's new item, set to its own value.
        holder.checkBox.setTag(conSmsCallLogItem);
        holder.checkBox.setChecked(conSmsCallLogItem.isChecked());
        // The number is stored under the call_icon key, which onClick reads back.
        holder.imageButton.setTag(R.id.call_icon, conSmsCallLogItem.getNumber());
        // A name with a different number shows both, e.g. Ann over 555; a name equal to the number
        // shows 555 over a dash, as does a name with an empty number; with no name the number is
        // shown over a dash.
        if (StringUtils.hasText(conSmsCallLogItem.getRefName())) {
            holder.refName.setText(conSmsCallLogItem.getRefName());
            if (StringUtils.hasText(conSmsCallLogItem.getNumber())
                    && !conSmsCallLogItem.getRefName().equals(
                            conSmsCallLogItem.getNumber())) {
                holder.comment.setText(conSmsCallLogItem.getNumber());
            } else {
                holder.comment.setText("-");
            }
        } else {
            holder.refName.setText(conSmsCallLogItem.getNumber());
            holder.comment.setText("-");
        }

        // The badge appears only for a positive new count; otherwise it is set to GONE so a
        // recycled row drops an earlier count.
        if (conSmsCallLogItem.getNewMsgCount() > 0) {
            holder.smsCallNotice.setText(String.valueOf(conSmsCallLogItem.getNewMsgCount()));
            holder.smsCallNotice.setVisibility(View.VISIBLE);
        } else {
            holder.smsCallNotice.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i(TAG, "onCheckedChanged isChecked=" + isChecked + ",fragmentType="
                + mFragmentType);
        // The tag set in updateViewInfo is cast here, so each row item must also be a
        // ContactSmsCallLogItem; the checked flag is kept on the item, not on the view.
        ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) buttonView
                .getTag();
        contactListItem.setChecked(isChecked);

        int checkedCount = getCheckedItemCount();

        // Any checked row means selection mode: 3 checked of 3 marks select-all while 2 of 3 does
        // not, Delete replaces Add, the action bar shows and the tab indicator hides; at 0 the
        // browsing look returns.
        if (checkedCount > 0) {
            mActivity.setSelectCountTextView(checkedCount);
            if (checkedCount == listItems.size()) {
                mActivity.changeAllButtonUI(true);
            } else {
                mActivity.changeAllButtonUI(false);
            }
            mBtnAdd.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.VISIBLE);
            mActivity.setActionBarVisibility(true);
            mActivity.setTabIndicatorVisibility(false);
        } else {
            mBtnAdd.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.GONE);
            mActivity.setActionBarVisibility(false);
            mActivity.setTabIndicatorVisibility(true);
        }
    }

    /** Delete asks first; decryption moves the checked records back at once. */
    @Override
    protected boolean handleBottomBarClick(View view) {
        if (view.getId() == R.string.global_decryption) {
            // The type is recorded first so the shared confirm handler knows to move the records
            // back rather than remove them.
            smsCallLogType = ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL;
            handleDeleteConfirmEvent();
        } else if (view.getId() == R.string.file_delete || view.getId() == R.id.delete_btn) {
            // REMOVE is set now and read later, when the delete dialog is confirmed.
            smsCallLogType = ConSmsCallLogStrategy.ConSmsCallLogType.REMOVE;
            showDeleteDialog(mActivity, getString(R.string.file_delete), getString(R.string.file_delete));
        } else {
            // False tells the caller this view was not handled here.
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the call icon is handled; its number comes from the tag set in updateViewInfo.
        if (R.id.call_icon == id) {
            String phoneNumber = (String) v.getTag(R.id.call_icon);
            PrivacyHelper.callNumber(mActivity, phoneNumber);
        }
    }

    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        // The helper fills the task with call threads, and setCalllogReadState runs only after
        // that fetch; the result is true in every case.
        PrivacyFacade.getPrivacySQLiteOpenHelper().getCallThreads(task);

        PrivacyFacade.getPrivacySQLiteOpenHelper().setCalllogReadState();
        return true;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute() {
    }

    /** The list's own listener opens the call log browser. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void updateView(boolean isEmpty) {
        // An empty load hides the list, content and bottom bar and shows the empty message; a
        // non-empty one shows them and resets the bar to Add with Delete hidden.
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);
            mBottomBtnContainer.setVisibility(View.GONE);

            emptyView.setText(R.string.no_privacy_calllog);

            mEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.VISIBLE);
            mEmptyContainer.setVisibility(View.GONE);

            mBtnAdd.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.GONE);
            mBottomBtnContainer.setVisibility(View.VISIBLE);
        }
        // In both cases the host leaves selection mode, matching the zero-checked branch of
        // onCheckedChanged.
        mActivity.setTabIndicatorVisibility(true);
        mActivity.setActionBarVisibility(false);
    }
}
