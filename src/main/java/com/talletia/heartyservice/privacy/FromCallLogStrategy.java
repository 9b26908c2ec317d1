/*
 * Drives the privacy call-log list screen: it lists call threads from the privacy database,
 * renders each row, and restores or deletes every call in the checked threads. createAndShowDialog
 * opens the option dialog in restore mode, and handleRadioEvent switches between restore and
 * delete. handleConfirmEvent gathers the checked items and runs StrategyTask on the thread pool.
 * The task works thread by thread, reports through the activity's progress methods, stops when
 * cancelled, and on normal completion refreshes the activity. cancelTask cancels a running task.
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
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class FromCallLogStrategy extends ConSmsCallLogStrategy
{
    private RadioGroup callLogRadioG;
    private ConSmsCallLogType callLogType;
    
    private ContactsSmsCallLogActivity mActivity;
    
    private StrategyTask mStrategyTask = null;
    
    public FromCallLogStrategy(ContactsSmsCallLogActivity activity, LayoutInflater listInflator)
    {
        super(listInflator);
        mActivity = activity;
    }
    
    /**
     * Passing null loads every thread in one call; doInBackground below passes a load task
     * instead.
     */
    @Override
    public List<CommonListItem> listInit()
    {
        //List all items.
        return PrivacyFacade.getPrivacySQLiteOpenHelper().getCallThreads(null);
    }
    
    public View setDivider(LayoutInflater inflater)
    {
        View ScrollItemView = inflater.inflate(R.layout.scroll_divider, null);
        return ScrollItemView;
    }
    
    @Override
    public void createAndShowDialog()
    {
        super.createAndShowDialog(R.layout.privacy_calllog_delete_dlg, mActivity);
        // Reset on each open, so every dialog starts in restore mode whatever was chosen last
        // time.
        callLogType = ConSmsCallLogType.TO_LOCAL;
        callLogRadioG = (RadioGroup)dialog.findViewById(R.id.callLogGroup);
        callLogRadioG.setOnCheckedChangeListener(this);
    }
    
    @Override
    public void handleRadioEvent(int radioBtnId)
    {
        // Any other radio id leaves the mode unchanged.
        if (radioBtnId == R.id.callLog_to_local)
        {
            callLogType = ConSmsCallLogType.TO_LOCAL;
        }
        else if (radioBtnId == R.id.callLog_to_delete)
        {
            callLogType = ConSmsCallLogType.REMOVE;
        }
    }

    @Override
    public void handleConfirmEvent()
    {
        List<CommonListItem> list = mActivity.getListItems();
        List<ContactSmsCallLogItem> checked_list = new ArrayList<ContactSmsCallLogItem>();
        // An empty list gives an empty checked list, and the task still runs: progress with max 0,
        // then dismissal.
        if (list.size() > 0)
        {
            for (CommonListItem item : list)
            {
                // Assumes every list item is a ContactSmsCallLogItem.
                ContactSmsCallLogItem cscItem = (ContactSmsCallLogItem) item;
                if (cscItem.isChecked())
                {
                    checked_list.add(cscItem);
                }
            }
            
        }
        
        // The mode is captured now, so radio changes after confirming do not affect the running
        // task.
        mStrategyTask = new StrategyTask(callLogType, checked_list);
        mStrategyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private class StrategyTask extends AsyncTask<Void, Void, Void>
    {
        private List<ContactSmsCallLogItem> checked_list = null;
        
        private ConSmsCallLogType type = ConSmsCallLogType.TO_LOCAL;
        
        public StrategyTask(ConSmsCallLogType type, List<ContactSmsCallLogItem> checked_list)
        {
            this.type = type;
            this.checked_list = checked_list;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // One-based count of finished threads, passed to updatePD after each thread: three
            // threads give 1, 2, 3.
            int index = 1;
            
            if (type == ConSmsCallLogType.TO_LOCAL)
            {
                // Max is the number of threads, not the number of calls inside them.
                mActivity.showPD(checked_list.size(), R.string.record_to_local);
            }
            else if (type == ConSmsCallLogType.REMOVE)
            {
                mActivity.showPD(checked_list.size(), R.string.record_to_delete);
            }
            int total = checked_list.size();
            for (ContactSmsCallLogItem item : checked_list)
            {
                PrivacyCallRecordListItem callItem = (PrivacyCallRecordListItem)item;
                String refName = callItem.getRefName();
                // Threads without a name use their number, both for the lookup and in progress
                // messages.
                if(refName == null)
                {
                    refName = callItem.getNumber();
                }
                String ac = callItem.getAc();
                // Fetches every call belonging to this thread, matched by refName and ac.
                List<CommonListItem> call_list = PrivacyFacade.getPrivacySQLiteOpenHelper().getCallInThread(null, refName, ac);
                int callIndex = 0;
                int dealTotal = call_list.size();
                
                if(dealTotal > 0)
                {
                    for (CommonListItem cItem : call_list)
                    {
                        ++callIndex;
                        PrivacyCallRecordListItem privacyItem = (PrivacyCallRecordListItem) cItem;
                        if (type == ConSmsCallLogType.TO_LOCAL)
                        {
                            PrivacyFacade.getPrivacySQLiteOpenHelper().recoverCallById(privacyItem.get_ID());
                            mActivity.updatePDMsg(refName, callIndex, dealTotal, R.string.recover_calllog);
                        }
                        else if (type == ConSmsCallLogType.REMOVE)
                        {
                            PrivacyFacade.getPrivacySQLiteOpenHelper().deleteCallById(privacyItem.get_ID());
                            mActivity.updatePDMsg(refName, callIndex, dealTotal, R.string.delete_calllog);
                        }
                        // Cancellation is checked after each call, so at most one more call is
                        // handled after cancel. The early return skips the remaining threads, and
                        // a cancelled task gets onCancelled rather than onPostExecute.
                        if (!isCancelled())
                        {
                            continue;
                        }
                        
                        return null;
                    }
                }
                mActivity.updatePD(index);
                if (!isCancelled())
                {
                    ++index;
                }
                else
                {
                    return null;
                }
            }
            mActivity.dissmissPD();
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the main thread, so the activity may be refreshed directly.
            mStrategyTask = null;
            mActivity.refreshActivity();
            mActivity.resetActionBar(0);
        }
        
    }

    @Override
    public View updateAddViewInfo(CommonListItem inputListItem, int position,
             View convertView, ViewGroup parent)
    {
        final PrivacyCallRecordListItem conSmsCallLogItem = (PrivacyCallRecordListItem) inputListItem;

        convertView = initConvertView(convertView, parent, R.layout.privacy_callog_list_item);
        selectListItem = (SelectListItem) convertView.getTag();
        // The listener is removed before the recycled row is rebound, so setChecked below does not
        // report a change to the activity; it is attached again afterwards.
        selectListItem.checkBox.setOnCheckedChangeListener(null);
        // The checkbox carries the item it belongs to.
        selectListItem.checkBox.setTag(conSmsCallLogItem);

        selectListItem.imageButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                PrivacyHelper.callNumber(mActivity,
                         conSmsCallLogItem.getNumber());
            }
        });
        
        selectListItem = (SelectListItem) convertView.getTag();
        // The name is shown with the number beneath only when both exist and differ; a thread
        // whose name equals its number shows the number with "-".
        if (StringUtils.hasText(conSmsCallLogItem.getRefName()))
        {
            selectListItem.refName.setText(conSmsCallLogItem.getRefName());
            if (StringUtils.hasText(conSmsCallLogItem.getNumber()) && !conSmsCallLogItem.getRefName().equals(conSmsCallLogItem.getNumber()))
            {
                selectListItem.comment.setText(conSmsCallLogItem.getNumber());
            }
            else
            {
                selectListItem.comment.setText("-");
            }

        }
        else
        {
            selectListItem.refName.setText(conSmsCallLogItem.getNumber());
            selectListItem.comment.setText("-");
        }

        selectListItem.checkBox.setChecked(conSmsCallLogItem.isChecked());
        selectListItem.checkBox.setOnCheckedChangeListener(mActivity);

        return convertView;
    }

    @Override
    public void cancelTask()
    {
        // Cancels with interruption and drops the reference.
        if(mStrategyTask != null)
        {
            mStrategyTask.cancel(true);
            mStrategyTask = null;
        }
        
    }

    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params)
    {
        //Get all items.
        PrivacyFacade.getPrivacySQLiteOpenHelper().getCallThreads(task);
        
        // The result of getCallThreads is not used here; the method always reports true.
        return true;
    }

    @Override
    public void updateView(boolean blankFlag)
    {
        mActivity.updateView(blankFlag);
    }
}
