/*
 * Shows disguised call logs from the calllog table of DisguiseSQLiteOpenHelper, one entry per ac
 * value, on the shared disguise list fragment. The loader reads the distinct ac values in
 * date-descending order, then reads each one's newest call to build a DisguiseCallLogItem.
 * getItemView shows each item's summary and dials it from the row's button. deleteReal removes
 * every calllog row whose ac equals the formatted summary of a selected item.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonItem;
import com.talletia.heartyservice.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DisguiseCalllogFragment extends AbsDisguiseCommFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before the superclass setup runs.
        super.mItemRes = R.layout.privacy_disguise_callog_list_item;
        super.onActivityCreated(savedInstanceState);
        // The empty-list text is set only when mCurState is 0.
        if (mCurState == 0) {
            setEmptyText(getString(R.string.no_privacy_calllog));
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view_ = super.getItemView(position, convertView, parent);
        // The base view's tag holds the SelectListItem row holder.
        final SelectListItem item = (SelectListItem) view_.getTag();
        final DisguiseCallLogItem disguiseCallLogItem = (DisguiseCallLogItem) mAdapter
                .getItem(position);
        item.comment.setText(disguiseCallLogItem.summary);
        AppUtils.setViewBackground(item.imageButton, null);
        // The listener is replaced on every bind and captures this position's item, so a recycled
        // row dials its current number.
        item.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nummber_ = disguiseCallLogItem.summary;
                PrivacyHelper.callNum(getActivity(), nummber_);
            }
        });
        item.imageButton.setImageResource(R.drawable.privacy_contact_ic_call_selector);
        return view_;
    }

    @Override
    public Loader<List<CommonItem>> onCreateLoader(int id, Bundle args) {

        return new DisguisedSmsLoader(getActivity(), mCurState);
    }

    @Override
    protected boolean deleteReal(List<CommonItem> list, DeleteType mode) {
        for (CommonItem item_ : list) {
            CommonItem item = item_;
            // The summary is normalised to the same ac form used in the table; an empty result
            // skips the item, so nothing is deleted for it.
            String ac = PrivacyHelper.getNumberFormat(item.summary);
            if (!TextUtils.isEmpty(ac))
                DisguiseSQLiteOpenHelper.getInstance().delete(
                        "calllog", "ac=?", new String[]{ac});
        }
        // Always reports success, whatever the individual deletes did.
        return true;
    }

    public static class DisguisedSmsLoader extends DisguisedLoader {

        public DisguisedSmsLoader(Context context, int state) {
            super(context, state);
        }

        @Override
        public List<CommonItem> loadInBackground() {
            List<CommonItem> result = new ArrayList<CommonItem>();
            //merge by ac
            Cursor cur_ = null;
            try {
                SQLiteDatabase db = DisguiseSQLiteOpenHelper.getInstance().getReadableDatabase();
                // The distinct query over ac alone yields one row per conversation partner.
                cur_ = db.query(true, "calllog",
                        new String[]{"ac"}, null, null, null, null,
                        "date desc", null);
                if (cur_ != null && cur_.moveToFirst()) {
                    int indexThreadId = cur_.getColumnIndex("ac");
                    do {
                        String ac = cur_.getString(indexThreadId);
                        // A null result, from no rows or a failed query, is skipped.
                        DisguiseCallLogItem item_ = getCalllogThread(ac);
                        if (item_ != null)
                            result.add(item_);
                    } while (cur_.moveToNext());
                }
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "loadInBackground e=" + e.getMessage());
            } finally {
                if (cur_ != null)
                    cur_.close();
            }
            return result;
        }

        //get merge Thread
        private DisguiseCallLogItem getCalllogThread(String ac) {
            DisguiseCallLogItem res = null;
            Cursor cur_ = null;
            try {
                SQLiteDatabase db = DisguiseSQLiteOpenHelper.getInstance().getReadableDatabase();
                // All rows for this ac, newest first; only the first is read.
                cur_ = db.query("calllog", null,
                        "ac=?", new String[]{ac}, null, null,
                        "date desc");
                if (cur_ != null && cur_.moveToFirst()) {
                    int indexId = cur_.getColumnIndex("_id");
                    int indexNumber = cur_.getColumnIndex("number");
                    int id = cur_.getInt(indexId);
                    String number = cur_.getString(indexNumber);
                    // The display name comes from a contact lookup by ac; the remaining
                    // constructor arguments are passed as 0.
                    String refName = DisguiseSQLiteOpenHelper.getInstance().getContactName(ac);
                    res = new DisguiseCallLogItem(id, refName, number, 0, 0, 0, 0);
                }
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "getCalllogThread e=" + e.getMessage());
            } finally {
                if (cur_ != null)
                    cur_.close();
            }
            return res;
        }

    }
}
