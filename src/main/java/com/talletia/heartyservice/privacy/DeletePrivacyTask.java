/*
 * Restores or deletes, on a background thread, the privacy entries a user has checked, on one of
 * three screens chosen by the fragment's FragmentType: contacts (0), messages (1) or call logs
 * (2). The constructor's type sets the action. TO_LOCAL sends SMS and call-log rows to the
 * provider's recover paths and REMOVE sends them to its delete paths. On the contact screen,
 * RETAIN_PRIVACY skips messages and calls and handles only the contact records. Each phase opens
 * the fragment's progress dialog and checks isCancelled after every row, so a cancel ends the
 * current phase and any later ones. onPreExecute removes all comm-data observers, and
 * onPostExecute (also reached from onCancelled) re-registers the activity and refreshes the UI.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.List;

public class DeletePrivacyTask extends AsyncTask<Void, Void, Void> {
    private final static String TAG = "PrivacyCommTag";
    private BasePrivacyFragment mFragment;
    private ConSmsCallLogStrategy.ConSmsCallLogType type = ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL;
    /**
     * Selected items. On the contact screen every entry must be a PrivacyContactListItem, because
     * the contact, SMS and call-log paths all cast to it.
     */
    private List<ContactSmsCallLogItem> checkedList = null;
    /**
     * Taken from the fragment's activity in the constructor, so the fragment must already be
     * attached when the task is created; set to null once results are posted.
     */
    private ContentResolver resolver;

    public DeletePrivacyTask(BasePrivacyFragment fragment,
                             ConSmsCallLogStrategy.ConSmsCallLogType type,
                             List<ContactSmsCallLogItem> checkedList) {
        this.type = type;
        this.checkedList = checkedList;
        this.mFragment = fragment;
        // Cleared before any work, so no entries from an earlier run remain when this one starts.
        PrivacyModel.IGNORE_SMS_MAP.clear();
        resolver = mFragment.getActivity().getContentResolver();
    }
    
    /**
     * Result is always null; the early returns only stop later phases after a cancel.
     */
    private Void doContactFragment() {
        // Messages and calls go first, because for saved contacts their lookups read the contact's
        // data items from the privacy database, which the contact step then removes.
        if (type != ConSmsCallLogStrategy.ConSmsCallLogType.RETAIN_PRIVACY) {
            //恢复和删除,清空对应相关的短信和通话
            if (deleteSmsFromPrivacy()) {
                return null;
            }
            if (deleteCallLogFromPrivacy()) {
                return null;
            }
        }
        //恢复和删除联系人
        if (deleteContactFromPrivacy()) {
            return null;
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // Any FragmentType other than 0, 1 or 2 does nothing, and the dialog is still dismissed.
        if (mFragment.FragmentType() == 0) {
            //恢复和删除联系人，通话，短信
            doContactFragment();
        } else if (mFragment.FragmentType() == 1) {
            //恢复和删除短信
            deleteSmsFromPrivacy();
        } else if (mFragment.FragmentType() == 2) {
            //恢复和删除通话
            deleteCallLogFromPrivacy();
        }
        // Reached after whichever phase returns, including one cut short by a cancel.
        mFragment.dissmissPD();
        return null;
    }

    /**
     * Returns true only when the task was cancelled, leaving the remaining checked contacts
     * untouched.
     */
    private boolean deleteContactFromPrivacy() {
        mFragment.showPD(checkedList.size(),R.string.selected_contact);
        int curIndex = 1;
        int total = checkedList.size();
        for (ContactSmsCallLogItem temp : checkedList) {
            PrivacyContactListItem contactListItem = (PrivacyContactListItem) temp;
            String name = contactListItem.getRefName();
            // The fallback name is used only for the progress text.
            if (!StringUtils.hasText(name)) {
                name = contactListItem.getNumber();
            }
            long rawId = contactListItem.getId();
            // A rawId of 0 means the entry is keyed only by its ac, so it is removed by ac.
            if (rawId == 0) {
                PrivacyFacade.getPrivacySQLiteOpenHelper().deleteDataItemByAc(contactListItem.getAc());
            } else {
                // Encrypted restore copies the data into the system contacts first and removes the
                // private copy only when the insert returns 0, so any other result leaves the data
                // in place.
                if (XmlParseUtils.isRestoreEncryContacts()) {
                    List<ContactDataItem> data_list = PrivacyFacade
                            .getPrivacySQLiteOpenHelper()
                            .getContactDataItemsByRawContactId(rawId);
                    if (PrivacyFacade.getPrivacySQLiteOpenHelper().insertSystemContact(data_list) == 0) {
                        Log.d(TAG, "encypt project delete privacy datas");
                        PrivacyFacade.getPrivacySQLiteOpenHelper().deleteContactDatas(rawId + ""); //只有insert成功才删除源头
                    }
                } else {

                    Log.d(TAG, "delete privacy datas");
                    PrivacyFacade.getPrivacySQLiteOpenHelper().deleteContactDatas(rawId + "");
                }
            }

            mFragment.updatePDMsg(name,curIndex,total,R.string.delete_contact);
            mFragment.updatePD(curIndex);
            curIndex++;
            // Checked after the progress update, so the item just handled is already counted.
            if (isCancelled()) {
                return true;
            }
        }
        return false;
    }

    // returns true only when the task was cancelled
    private boolean deleteCallLog(List<CommonListItem> list_, int curIndex) {
        // curIndex2 counts rows within this list for the message text, while curIndex, the checked
        // item's position, drives the bar. For example, with three checked contacts and four calls
        // for the second, the text runs 1/4 to 4/4 while the bar stays at 2.
        int curIndex2 = 1;
        int total = list_.size();
        // An empty list returns false without touching the dialog.
        if (total > 0) {
            for (CommonListItem temp : list_) {
                PrivacyCallRecordListItem item = (PrivacyCallRecordListItem) temp;
                // Only TO_LOCAL and REMOVE touch rows; any other type just walks the list,
                // checking for a cancel.
                if (type == ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL) {
                    Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/callog/recover/" + item.getId());
                    int rows = resolver.delete(uri, null, null);
                    LogUtil.d(TAG, "deleteCallLog delete1 " + rows + " _id=" + item.getId());
                    mFragment.updatePDMsg(item.getRefName(),curIndex2,total,R.string.recover_calllog);
                    mFragment.updatePD(curIndex);
                    curIndex2++;
                } else if (type == ConSmsCallLogStrategy.ConSmsCallLogType.REMOVE) {
                    Log.d(TAG, "delete uri=" + item.getId());
                    Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/callog/delete/" + item.getId());
                    int rows = resolver.delete(uri, null, null);
                    LogUtil.d(TAG, "deleteCallLog delete2 " + rows + " _id=" + item.getId());
                    mFragment.updatePDMsg(item.getRefName(),curIndex2,total,R.string.delete_calllog);
                    mFragment.updatePD(curIndex);
                    curIndex2++;
                }
                if (isCancelled())
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true only on cancel. Each checked item is resolved to one or more call-log lists,
     * and each list goes through deleteCallLog.
     */
    private boolean deleteCallLogFromPrivacy() {
        // For RETAIN_PRIVACY no dialog is shown here.
        if (type == ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL) {
            mFragment.showPD(checkedList.size(),R.string.record_to_local);
        } else if (type == ConSmsCallLogStrategy.ConSmsCallLogType.REMOVE) {
            mFragment.showPD(checkedList.size(),R.string.record_to_delete);
        }
        int curIndex = 1;
        for (ContactSmsCallLogItem temp : checkedList) {
            if (mFragment.FragmentType() == 0) {
                String number = temp.getNumber();
                String name = temp.getRefName();
                // Only null falls back to the number, unlike the contact step, which also replaces
                // an empty name.
                if (name == null) name = number;
                String ac = temp.getAc();
                PrivacyContactListItem contactListItem = (PrivacyContactListItem) temp;
                long rawId = contactListItem.getId();
                // An unsaved contact is looked up by its own ac.
                if (rawId == 0) {
                    List<CommonListItem> list_ = PrivacyFacade
                            .getPrivacySQLiteOpenHelper().getCallInThread(null,
                                    name, ac);
                    if (deleteCallLog(list_, curIndex)) return true;
                } else {
                    // A saved contact may hold several numbers, so each phone-type data item's ac
                    // is searched separately.
                    List<ContactDataItem> data_list = PrivacyFacade
                            .getPrivacySQLiteOpenHelper()
                            .getContactDataItemsByAC(contactListItem.ac, null);
                    if (data_list != null) {
                        for (ContactDataItem data : data_list) {
                            if (Phone.CONTENT_ITEM_TYPE.equals(data.mimetype)) {
                                List<CommonListItem> list_ = PrivacyFacade
                                        .getPrivacySQLiteOpenHelper()
                                        .getCallInThread(null, name, data.ac);
                                if (deleteCallLog(list_, curIndex)) return true;
                            }

                        }
                    }
                }
            } else {
                String number = temp.getNumber();
                String name = temp.getRefName();
                if (name == null) name = number;
                String ac = temp.getAc();
                List<CommonListItem> list_ = PrivacyFacade
                        .getPrivacySQLiteOpenHelper().getCallInThread(null,
                                name, ac);
                if (deleteCallLog(list_, curIndex)) return true;
            }
            // Advanced once per checked item, not per call, so it matches the dialog maximum set
            // by showPD.
            curIndex++;

        }
        // Runs only after a full TO_LOCAL pass; a cancel returns before this point.
        if (type == ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL){
            LogUtil.v(TAG, "notify .... ");
            PrivacyHelper.notifyCallCancelNotify();
        }
        return false;

    }

    // returns true only when the task was cancelled
    private boolean deleteSms(List<CommonListItem> list_, int curIndex) {
        // Same shape as deleteCallLog, using the SMS recover and delete paths; returns true only
        // on cancel.
        int total = list_.size();
        int curIndex2 = 1;
        if (total > 0) {
            for (CommonListItem temp : list_) {
                PrivacySmsRecordListItem item = (PrivacySmsRecordListItem) temp;
                LogUtil.d(TAG, "localPrivacySmsRecordListItem = " + item);
                if (type == ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL) {
                    Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/sms/recover/" + item.getId());
                    int rows = resolver.delete(uri, null, null);
                    LogUtil.i(TAG, "smsRecordListItem delete1 " + rows + " _id=" + item.getId());
                    mFragment.updatePDMsg(item.getRefName(),curIndex2,total,R.string.recover_sms);
                    mFragment.updatePD(curIndex);
                    curIndex2++;
                } else if (type == ConSmsCallLogStrategy.ConSmsCallLogType.REMOVE) {
                    Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/sms/delete/" + item.getId());
                    int rows = resolver.delete(uri, null, null);
                    LogUtil.i(TAG, "smsRecordListItem delete2 " + rows);
                    mFragment.updatePDMsg(item.getRefName(),curIndex2,total,R.string.delete_sms);
                    mFragment.updatePD(curIndex);
                    curIndex2++;
                }
                if (isCancelled())
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Mirrors deleteCallLogFromPrivacy for messages, but has no notification step at the end.
     */
    private boolean deleteSmsFromPrivacy() {

        if (type == ConSmsCallLogStrategy.ConSmsCallLogType.TO_LOCAL) {
            mFragment.showPD(checkedList.size(),R.string.record_to_local);
        } else if (type == ConSmsCallLogStrategy.ConSmsCallLogType.REMOVE) {
            mFragment.showPD(checkedList.size(),R.string.record_to_delete);
        }
        LogUtil.i(TAG, "deleteSmsFromPrivacy checkedList =" + checkedList.size());
        int curIndex = 1;
        for (ContactSmsCallLogItem temp : checkedList) {
            if (mFragment.FragmentType() == 0) {
                String number = temp.getNumber();
                String name = temp.getRefName();
                if (name == null) name = number;
                PrivacyContactListItem contactListItem = (PrivacyContactListItem) temp;
                long rawId = contactListItem.getId();
                // Unsaved contact: its messages are found by its own ac.
                if (rawId == 0) {
                    String ac = temp.getAc();
                    List<CommonListItem> sms_list = PrivacyFacade
                            .getPrivacySQLiteOpenHelper().getSmsInThread(
                                    name, ac);
                    LogUtil.i(TAG, "deleteSmsFromPrivacy sms_list1 " + sms_list.size());
                    if (deleteSms(sms_list, curIndex)) return true;
                } else {
                    // Saved contact: each stored phone number's ac is searched for messages.
                    List<ContactDataItem> data_list = PrivacyFacade
                            .getPrivacySQLiteOpenHelper()
                            .getContactDataItemsByAC(contactListItem.ac, null);
                    if (data_list != null) {
                        for (ContactDataItem data : data_list) {
                            if (Phone.CONTENT_ITEM_TYPE.equals(data.mimetype)) {
                                List<CommonListItem> sms_list = PrivacyFacade
                                        .getPrivacySQLiteOpenHelper()
                                        .getSmsInThread(name, data.ac);
                                LogUtil.i(TAG, "deleteSmsFromPrivacy sms_list2 " + sms_list.size());
                                if (deleteSms(sms_list, curIndex)) return true;
                            }
                        }
                    }
                }
            } else {
                String number = temp.getNumber();
                String name = temp.getRefName();
                if (name == null) name = number;
                String ac = temp.getAc();
                List<CommonListItem> sms_list = PrivacyFacade
                        .getPrivacySQLiteOpenHelper().getSmsInThread(name, ac);
                LogUtil.i(TAG, "deleteSmsFromPrivacy sms_list3 " + sms_list.size());
                if (deleteSms(sms_list, curIndex)) return true;
            }
            curIndex++;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The cast requires the fragment to be hosted by ContactsSmsCallLogFragmentActivity; the
        // value is null once the fragment is detached.
        ContactsSmsCallLogFragmentActivity activity_ = (ContactsSmsCallLogFragmentActivity) mFragment.getActivity();
        if (activity_ != null) {
            // Restores the observer removed in onPreExecute; if the activity is gone, no observer
            // is re-registered.
            PrivacyModel.getInstance().getCommDataObserver().addObserver(activity_);
        }
        // A contact-screen restore or delete also changed messages and calls, so the whole
        // activity refreshes. RETAIN_PRIVACY and the other screens refresh only this fragment.
        if (mFragment.FragmentType() == 0 &&
                type != ConSmsCallLogStrategy.ConSmsCallLogType.RETAIN_PRIVACY) {

            if (activity_ != null)
                activity_.updateAllUI();
        } else {
            mFragment.updateUI();
        }
        resolver = null;
    }

    @Override
    protected void onCancelled(Void result) {
        // A cancelled task refreshes only if the fragment is still added; otherwise observers stay
        // removed.
        if (mFragment.isAdded()) {
            onPostExecute(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No observer is registered while the task runs; onPostExecute adds the activity back.
        PrivacyModel.getInstance().getCommDataObserver().deleteObservers();
    }

}
