/*
 * Drives the SMS thread view of the privacy screen: rows show one thread each, and the dialog
 * offers to restore the checked threads to the device or delete them. The radio handler sets
 * smsType, and confirm passes it with the checked items to a StrategyTask on a thread pool. For
 * each thread the task fetches every message by name and ac and recovers or deletes each one by
 * id. Unlike the contacts strategy it touches no call records and deletes no contact entry.
 * Progress is shown through the activity's dialog calls, and mStrategyTask is cleared by
 * cancelTask or when the task completes.
 */
package com.talletia.heartyservice.privacy;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class FromSmsStrategy extends ConSmsCallLogStrategy {
    private RadioGroup                 smsRadioG;
    /**
     * Current action, reset to TO_LOCAL when the dialog is created and read when the task is
     * built.
     */
    private ConSmsCallLogType          smsType;
    private ContactsSmsCallLogActivity mActivity;
    /**
     * The running task, or null when none.
     */
    private StrategyTask               mStrategyTask = null;

    public FromSmsStrategy(
            ContactsSmsCallLogActivity activity,
            LayoutInflater listInflator) {
        super(listInflator);
        mActivity = activity;
    }

    @Override
    public List<CommonListItem> listInit() {
        // A null task loads the threads at once; doInBackground passes the LoadDataTask instead.
        return PrivacyFacade.getPrivacySQLiteOpenHelper().getSmsThreads(null);
    }

    @Override
    public void createAndShowDialog() {
        super.createAndShowDialog(R.layout.privacy_sms_delete_dlg, mActivity);

        smsType = ConSmsCallLogType.TO_LOCAL;
        smsRadioG = (RadioGroup) dialog.findViewById(R.id.smsGroup);
        smsRadioG.setOnCheckedChangeListener(this);
    }

    @Override
    public void handleRadioEvent(int checkedId) {
        // Only two choices exist here, and any other id keeps the earlier choice.
        if (checkedId == R.id.sms_to_local) {
            smsType = ConSmsCallLogType.TO_LOCAL;
        } else if (checkedId == R.id.sms_to_delete) {
            smsType = ConSmsCallLogType.REMOVE;
        }
    }

    @Override
    public void handleConfirmEvent() {
        List<CommonListItem> list = mActivity.getListItems();
        // The checked items are copied into a new list on the calling thread before the task
        // starts.
        List<ContactSmsCallLogItem> checked_list = new ArrayList<ContactSmsCallLogItem>();
        if (list.size() > 0) {
            for (CommonListItem item : list) {
                ContactSmsCallLogItem contactItem = (ContactSmsCallLogItem) item;
                if (contactItem.isChecked()) {
                    checked_list.add(contactItem);
                }
            }
        }
        mStrategyTask = new StrategyTask(smsType, checked_list);
        // The thread pool keeps this from queuing behind other AsyncTasks on the default serial
        // executor.
        mStrategyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    
    @Override
    public View updateAddViewInfo(final CommonListItem listItem, int position,
            View convertView, ViewGroup parent) {
        View view = initConvertView(convertView, parent,
                R.layout.privacy_sms_list_item);

        // Every row in this list must be a PrivacySmsRecordListItem, or this cast fails.
        final PrivacySmsRecordListItem conSmsCallLogItem = (PrivacySmsRecordListItem) listItem;
        selectListItem = (SelectListItem) view.getTag();
        // Detached so the setChecked call further down cannot reach the activity as a user action;
        // it is attached again afterwards.
        selectListItem.checkBox.setOnCheckedChangeListener(null);
        selectListItem.checkBox.setTag(conSmsCallLogItem);
        
        selectListItem = (SelectListItem) view.getTag();
        // Name "Ann" with number "555" gives "Ann:555". A name equal to the number, or an empty
        // number, gives the name alone. No name gives the number.
        if (StringUtils.hasText(conSmsCallLogItem.getRefName())) {
            if (StringUtils.hasText(conSmsCallLogItem.getNumber())
                    && !conSmsCallLogItem.getRefName().equals(
                            conSmsCallLogItem.getNumber())) {
                selectListItem.refName.setText(conSmsCallLogItem.getRefName()
                        + ":" + conSmsCallLogItem.getNumber());
            } else {
                selectListItem.refName.setText(conSmsCallLogItem.getRefName());
            }
        } else {
            selectListItem.refName.setText(conSmsCallLogItem.getNumber());
        }
        // The second line shows the message body.
        selectListItem.comment.setText(conSmsCallLogItem.getBody());
        
        
        selectListItem.checkBox.setChecked(conSmsCallLogItem.isChecked());
        selectListItem.checkBox.setOnCheckedChangeListener(mActivity);
        return view;
    }
    
    

    @Override
    public void cancelTask() {
        if (mStrategyTask != null) {
            // cancel(true) makes the loop return at its next isCancelled check, and onPostExecute
            // is then skipped, so the field is cleared here.
            mStrategyTask.cancel(true);
            mStrategyTask = null;
        }
    }
    
    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        // The loader result is dropped, and true is returned whatever it does.
        PrivacyFacade.getPrivacySQLiteOpenHelper().getSmsThreads(task);
        return true;
    }

    @Override
    public void updateView(boolean isEmpty) {
        mActivity.updateView(isEmpty);
    }

    private class StrategyTask extends AsyncTask<Void, Void, Void> {
        private ConSmsCallLogType type = ConSmsCallLogType.TO_LOCAL;
        private List<ContactSmsCallLogItem> checked_list = null;
        
        public StrategyTask(ConSmsCallLogType type,
                List<ContactSmsCallLogItem> checked_list) {
            this.type = type;
            this.checked_list = checked_list;
        }
        
        
        @Override
        protected Void doInBackground(Void... arg0) {
            // The progress title depends on the action, and the maximum is the number of checked
            // threads.
            if (type == ConSmsCallLogType.TO_LOCAL){
                mActivity.showPD(checked_list.size(),
                        R.string.record_to_local);
            }else if (type == ConSmsCallLogType.REMOVE){
                mActivity.showPD(checked_list.size(),
                        R.string.record_to_delete);
            }
            int index = 1;
            for (ContactSmsCallLogItem item : checked_list) {
                PrivacySmsRecordListItem smsListItem = (PrivacySmsRecordListItem)item;
                String name = smsListItem.getRefName();
                // Only a null name falls back to the number.
                if (name == null){
                    name = smsListItem.getNumber();
                }
                String ac = smsListItem.getAc();
                
                List<CommonListItem> sms_list = PrivacyFacade
                        .getPrivacySQLiteOpenHelper().getSmsInThread(name, ac);
                // 1-based: the first of 4 messages passes 1, and the last passes 4.
                int smsDone = 1;
                int total = sms_list.size();
                if (total > 0)
                    for (CommonListItem smsItem : sms_list) {
                        PrivacySmsRecordListItem smsRecord = (PrivacySmsRecordListItem) smsItem;
                        if (type == ConSmsCallLogType.TO_LOCAL){
                            PrivacyFacade
                               .getPrivacySQLiteOpenHelper()
                               .recoverSmsById(
                                       smsRecord.get_ID());
                            mActivity.updatePDMsg(name, smsDone++, total,
                                R.string.recover_sms);
                        }else if (type == ConSmsCallLogType.REMOVE){
                            PrivacyFacade.getPrivacySQLiteOpenHelper()
                                     .deleteSmsById(smsRecord.get_ID());
                            mActivity.updatePDMsg(name, smsDone++, total,
                                  R.string.delete_sms);
                        }
                        // Checked after every message, so a cancel leaves the rest of that thread
                        // untouched.
                        if (isCancelled()) {
                            return null;
                        }
                    }
                
                // One progress step for each thread, passing its 1-based position before index
                // advances.
                mActivity.updatePD(index++);
                if (isCancelled()) {
                    return null;
                }
            }
            
            // Reached only if the loop ends without being cancelled.
            mActivity.dissmissPD();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after normal completion; it clears the task and reloads the
            // list.
            mStrategyTask = null;
            mActivity.refreshActivity();
            mActivity.resetActionBar(0);
        }

    }
}
