/*
 * Handles the actions on one message in the privacy SMS screen and draws each message bubble. The
 * dialog resets the action to restore, and radio choices switch it between restore, delete and
 * forward. On confirm, a restored or deleted message goes to the privacy content provider and is
 * removed from the activity's list, and then the shared comm data observer is notified. A
 * forwarded message only has its body passed to PrivacyHelper and stays in the list. Rows show the
 * body and time on the contact side for type 1 and on the local side for every other type.
 */
package com.talletia.heartyservice.privacy;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

public class FromSingleSmsStrategy extends ConSmsCallLogStrategy {
    private SmsExplorerActivity mActivity = null;
    private PrivacySmsRecordListItem selectSmsRecordListItem;
    private ConSmsCallLogType smsType;

    public FromSingleSmsStrategy(SmsExplorerActivity activity, LayoutInflater listInflator) {
        super(listInflator);
        mActivity = activity;
    }

    @Override
    public void createAndShowDialog() {
        // Resets the action to TO_LOCAL, the action radio index 0 selects, so a confirm with no
        // radio change restores the message.
        super.createAndShowDialog(R.array.privacy_delete_dialog_list_item, 0, mActivity);
        smsType = ConSmsCallLogType.TO_LOCAL;
    }

    @Override
    public void handleRadioEvent(int checkedId) {
        // Index 0 restores, 1 deletes and 2 forwards; an index outside 0 to 2 keeps the earlier
        // action.
        if (checkedId == 0) {
            smsType = ConSmsCallLogType.TO_LOCAL;
        } else if (checkedId == 1) {
            smsType = ConSmsCallLogType.REMOVE;
        } else if (checkedId == 2) {
            smsType = ConSmsCallLogType.FORWORD;
        }
    }

    @Override
    public void handleConfirmEvent() {
        // With no selected message the confirm does nothing.
        if (selectSmsRecordListItem != null) {
            if (smsType == ConSmsCallLogType.TO_LOCAL) {
                // The record id is added after the action path, e.g. id 7 gives
                // .../comm/sms/recover/7; restore and delete both go through delete(), and the
                // count is only logged.
                String sPrivacyAddSmsUri = "content://com.talletia.heartyservice.privacy.provider/comm/sms/recover/";
                Uri uri = Uri.parse(sPrivacyAddSmsUri + selectSmsRecordListItem.getId());
                int result = mActivity.getContentResolver().delete(uri, null, null);
                LogUtil.i("PrivacyCommTag", "single recover sms result=" + result);
            } else if (smsType == ConSmsCallLogType.REMOVE) {
                String sPrivacyAddSmsUri = "content://com.talletia.heartyservice.privacy.provider/comm/sms/delete/";
                Uri uri = Uri.parse(sPrivacyAddSmsUri + selectSmsRecordListItem.getId());
                int result = mActivity.getContentResolver().delete(uri, null, null);
                LogUtil.i("PrivacyCommTag", "single delete sms result=" + result);
            } else if (smsType == ConSmsCallLogType.FORWORD) {
                PrivacyHelper.forwardSms(mActivity, selectSmsRecordListItem.getBody());
                // Returns early, so a forwarded message stays in the list and no observer is
                // notified.
                return;
            }
            mActivity.removeItem(selectSmsRecordListItem);
            // The changed flag is set before notifying, so listeners on the shared comm data learn
            // that the message list lost an item.
            PrivacyModel.getInstance().getCommDataObserver().setChanged();
            PrivacyModel.getInstance().getCommDataObserver().notifyObservers();
        }
    }

    @Override
    public View updateAddViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
        convertView = initConvertView(convertView, null, R.layout.privacy_message_list_item);
        PrivacySmsRecordListItem smsListItem = (PrivacySmsRecordListItem) listItem;
        MessageListItem mMessageListItem = (MessageListItem) convertView.getTag();
        // Type 1 messages go in the contact bubble and every other type in the local bubble; the
        // unused bubble is hidden because a recycled row may still show it.
        if (smsListItem.getType() == 1) {
            convertView.findViewById(R.id.local_message).setVisibility(View.GONE);
            convertView.findViewById(R.id.contact_message).setVisibility(View.VISIBLE);
            mMessageListItem.contactTxt.setText(smsListItem.getBody());
            mMessageListItem.contactTime.setText(TimeUtils.getLong2HourMinString(smsListItem.getDate()));
        } else {
            convertView.findViewById(R.id.contact_message).setVisibility(View.GONE);
            convertView.findViewById(R.id.local_message).setVisibility(View.VISIBLE);
            mMessageListItem.localTxt.setText(smsListItem.getBody());
            mMessageListItem.localTime.setText(TimeUtils.getLong2HourMinString(smsListItem.getDate()));
        }
        return convertView;
    }

    @Override
    public View initConvertView(View convertView, ViewGroup parent, int layout_res_id) {
        if (convertView == null) {
            convertView = listInflator.inflate(layout_res_id, parent, false);
        } else if (convertView.findViewById(R.id.contact_message_txt) == null) {
            convertView = listInflator.inflate(layout_res_id, parent, false);
        }
        MessageListItem messageListItem = new MessageListItem();
        messageListItem.contactTxt = (TextView) convertView.findViewById(R.id.contact_message_txt);
        messageListItem.contactTime = (TextView) convertView.findViewById(R.id.contact_message_time);
        messageListItem.localTxt = (TextView) convertView.findViewById(R.id.local_message_txt);
        messageListItem.localTime = (TextView) convertView.findViewById(R.id.local_message_time);
        convertView.setTag(messageListItem);
        return convertView;
    }

    private class MessageListItem {
        TextView contactTxt;
        TextView contactTime;
        TextView localTxt;
        TextView localTime;
    }

    /**
     * The stored message is the one that handleConfirmEvent restores, deletes or forwards.
     */
    public void setSelectItem(PrivacySmsRecordListItem item) {
        selectSmsRecordListItem = item;
    }
}
