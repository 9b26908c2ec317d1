/*
 * Handles a single privacy call-log record picked in CallLogExplorerActivity: it shows a dialog to
 * recover or delete the record, tracks the action the user picks, sends that action to the privacy
 * content provider, and binds call-log rows for the list. The caller stores the record with
 * setSelectItem. createAndShowDialog then resets the action, handleRadioEvent may change it, and
 * handleConfirmEvent carries it out and removes the row from the activity. Row binding runs
 * through updateAddViewInfo, which calls initConvertView to get a view with a fresh holder in its
 * tag.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

public class FromSingleCallLogStrategy extends ConSmsCallLogStrategy {
    private CallLogExplorerActivity mActivity = null;
    /**
     * Record that confirm acts on; while it is null, handleConfirmEvent does nothing.
     */
    private PrivacyCallRecordListItem selectClgRecordListItem;
    /**
     * Action applied on confirm; createAndShowDialog sets it and handleRadioEvent may change it.
     */
    private ConSmsCallLogType callLogType;
    private String receiveTimeTip;
    private String sendTimeTip;
    private String unReceivedTip;
    private String timeFormat;

    /**
     * Label strings and the time format are read once here, so binding each row does not look them
     * up again.
     */
    public FromSingleCallLogStrategy(CallLogExplorerActivity activity, LayoutInflater listInflator) {
        super(listInflator);
        mActivity = activity;
        receiveTimeTip = mActivity.getString(R.string.callog_from);
        sendTimeTip = mActivity.getString(R.string.callog_to);
        unReceivedTip = mActivity.getString(R.string.callog_unreceived);
        timeFormat = mActivity.getString(R.string.time_format_str);
    }

    @Override
    public void createAndShowDialog() {
        super.createAndShowDialog(R.array.privacy_calllog_delete_dlg_list_item, 0, mActivity);
        // The action is reset every time the dialog opens, so a REMOVE picked in an earlier dialog
        // does not carry over.
        callLogType = ConSmsCallLogType.TO_LOCAL;
    }

    @Override
    public void handleRadioEvent(int checkedId) {
        // checkedId is compared with list positions 0 and 1, not view ids; any other value leaves
        // the current action unchanged.
        if (checkedId == 0) {
            callLogType = ConSmsCallLogType.TO_LOCAL;
        } else if (checkedId == 1) {
            callLogType = ConSmsCallLogType.REMOVE;
        }
    }

    @Override
    public void handleConfirmEvent() {
        if (StringUtils.isObjNotNull(selectClgRecordListItem)) {
            ContentResolver cr = mActivity.getContentResolver();
            if (callLogType == ConSmsCallLogType.TO_LOCAL) {
                // Both actions call delete on the provider, and the path segment "recover" or
                // "delete" selects the action, with the record id last (id 42 gives
                // .../callog/recover/42). The logged result is the count that delete returns.
                Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/callog/" + "recover" + "/" + selectClgRecordListItem.getId());
                int result = cr.delete(uri, null, null);
                LogUtil.i("PrivacyCommTag", "single recover log result=" + result);
            } else if (callLogType == ConSmsCallLogType.REMOVE) {
                Uri uri = Uri.parse("content://com.talletia.heartyservice.privacy.provider/comm/callog/" + "delete" + "/" + selectClgRecordListItem.getId());
                int result = cr.delete(uri, null, null);
                LogUtil.i("PrivacyCommTag", "single delete log result=" + result);
            }
            // The row leaves the activity's list after either action, even when the provider
            // reports 0 rows.
            mActivity.removeItem(selectClgRecordListItem);
        }
    }

    @Override
    public View updateAddViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
        // A null parent is passed, so the layout is inflated without parent layout params.
        convertView = initConvertView(convertView, null, R.layout.privacy_calllog_list_item);
        PrivacyCallRecordListItem calLogListItem = (PrivacyCallRecordListItem) listItem;
        CallLogListItem mCalLogListItem = (CallLogListItem) convertView.getTag();
        long time = calLogListItem.getDate();
        int duration = calLogListItem.getDuration();
        mCalLogListItem.callLength.setText(getCallDuration(duration));
        mCalLogListItem.callTime.setText(TimeUtils.getDateForString(time, timeFormat));
        // The label is made visible on every bind, which undoes a GONE left on a recycled row by
        // an unknown type.
        mCalLogListItem.fromOrToTxt.setVisibility(View.VISIBLE);

        Log.d("CallLogExplorerActivity", "type=" + calLogListItem.getType());
        // incoming (system or privacy-stored type)
        if (calLogListItem.getType() == 1 || calLogListItem.getType() == 1000) {
            mCalLogListItem.fromOrToTxt.setTextColor(mActivity.getResources().getColor(R.color.hearty_black));
            mCalLogListItem.fromOrToTxt.setText(receiveTimeTip);
            mCalLogListItem.fromOrToImg.setImageResource(R.drawable.call_received);
        } else if (calLogListItem.getType() == 2 || calLogListItem.getType() == 1001) {
            mCalLogListItem.fromOrToTxt.setTextColor(mActivity.getResources().getColor(R.color.hearty_black));
            mCalLogListItem.fromOrToTxt.setText(sendTimeTip);
            mCalLogListItem.fromOrToImg.setImageResource(R.drawable.call_made);
        } else if (calLogListItem.getType() == 3 || calLogListItem.getType() == 5 || calLogListItem.getType() == 1002) {
            mCalLogListItem.fromOrToTxt.setTextColor(mActivity.getResources().getColor(R.color.red));
            mCalLogListItem.fromOrToTxt.setText(unReceivedTip);
            mCalLogListItem.fromOrToImg.setImageResource(R.drawable.call_missed);
        } else {
            // For any other type the label is hidden and the icon cleared, so a reused row does
            // not keep the previous call's direction.
            mCalLogListItem.fromOrToTxt.setVisibility(View.GONE);
            mCalLogListItem.fromOrToImg.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Splits seconds into h/m/s for the format string; 3725 gives hours 1, mins (3725-3600)/60 =
     * 1, secs 3725 % 60 = 5.
     */
    private String getCallDuration(int timeInSecs) {
        int hours = 0;
        int mins = 0;
        int secs = 0;

        hours = timeInSecs / 3600;
        mins = (timeInSecs - hours * 3600) / 60;
        secs = timeInSecs % 60;

        return mActivity.getString(R.string.call_duration_format_str, hours, mins, secs);
    }

    @Override
    public View initConvertView(View convertView, ViewGroup parent, int layout_res_id) {
        // The view is reused unless it is null or a MultiSubLayout. A new holder is built and
        // every child looked up again on each call, even for reused views.
        if (convertView == null || convertView instanceof MultiSubLayout) {
            convertView = listInflator.inflate(layout_res_id, parent, false);
        }
        CallLogListItem callLogListItem = new CallLogListItem();
        callLogListItem.fromOrToTxt = (TextView) convertView.findViewById(R.id.call_from_to_txt);
        callLogListItem.callTime = (TextView) convertView.findViewById(R.id.call_time);
        callLogListItem.callLength = (TextView) convertView.findViewById(R.id.call_length);
        callLogListItem.fromOrToImg = (ImageView) convertView.findViewById(R.id.call_from_to);
        convertView.setTag(callLogListItem);
        return convertView;
    }

    private class CallLogListItem {
        TextView fromOrToTxt;
        TextView callTime;
        TextView callLength;
        public ImageView fromOrToImg;
    }

    public void setSelectItem(PrivacyCallRecordListItem item) {
        selectClgRecordListItem = item;
    }
}
