/*
 * Lists one entry per ac value in the decoy SMS table, each showing the body of that
 * conversation's newest message, and deletes whole conversations. The loader first reads the
 * distinct ac values and then calls getSmsThread for each one. getSmsThread takes the newest
 * message and builds a DisguiseSmsItem, with the name looked up in the contact table by the same
 * ac. deleteReal removes every SMS row whose ac matches an item's formatted number and leaves
 * contact rows in place.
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

import java.util.ArrayList;
import java.util.List;

public class DisguiseSmsFragment extends AbsDisguiseCommFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated so the base class's setup already sees the SMS row
        // layout.
        mItemRes = R.layout.privacy_sms_list_item;
        super.onActivityCreated(savedInstanceState);
        if (mCurState == 0) {
            setEmptyText(getString(R.string.no_privacy_sms));
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View ret = super.getItemView(position, convertView, parent);
        SelectListItem holder = (SelectListItem) ret.getTag();
        // The cast relies on this fragment's loader producing only DisguiseSmsItem objects; any
        // other CommonItem here would throw ClassCastException.
        DisguiseSmsItem item = (DisguiseSmsItem) mAdapter.getItem(position);
        holder.comment.setText(item.body);
        return ret;
    }

    @Override
    public Loader<List<CommonItem>> onCreateLoader(int id, Bundle args) {
        return new DisguisedSmsLoader(getActivity(), mCurState);
    }
    
    public static class DisguisedSmsLoader extends DisguisedLoader {
        
        public DisguisedSmsLoader(Context context, int state) {
            super(context, state);
        }

        @Override
        public List<CommonItem> loadInBackground() {
            List<CommonItem> list = new ArrayList<CommonItem>();
            Cursor cur = null;
            try {
                SQLiteDatabase db = DisguiseSQLiteOpenHelper.getInstance().getReadableDatabase();
                // distinct with only the ac column yields one row per ac value. Each value then
                // costs one more query in getSmsThread. Failure or an empty table gives an empty
                // list, and items added before an exception are kept.
                cur = db.query(true, DisguiseSQLiteOpenHelper.TB_SMS, new String[] { "ac" },
                        null, null, null, null, "date desc", null);
                if (cur != null && cur.moveToFirst()) {
                    int acIndex = cur.getColumnIndex("ac");
                    do {
                        String ac = cur.getString(acIndex);
                        // A null result, from no matching row or an error, is skipped rather than
                        // added.
                        DisguiseSmsItem item = getSmsThread(ac);
                        if (item != null) {
                            list.add(item);
                        }
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                Log.e("DisguiseSmsFragment", "loadInBackground e=" + e.getMessage());
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return list;
        }

        /**
         * Only the first row in date-descending order is used. name is null when no contact has
         * this ac, and date, type and subId are set to 0 rather than read from the row.
         */
        private DisguiseSmsItem getSmsThread(String ac) {
            Cursor cur = null;
            try {
                SQLiteDatabase db = DisguiseSQLiteOpenHelper.getInstance().getReadableDatabase();
                cur = db.query(DisguiseSQLiteOpenHelper.TB_SMS, null, 
                        "ac=?", new String[] {
                            ac
                        }, null, null,
                        "date desc");
                if (cur != null && cur.moveToFirst()) {
                    int idIndex = cur.getColumnIndex("_id");
                    int bodyIndex = cur.getColumnIndex("body");
                    int numIndex = cur.getColumnIndex("number");
                    int id = cur.getInt(idIndex);
                    String name = DisguiseSQLiteOpenHelper.getInstance().getContactName(ac);
                    String body = cur.getString(bodyIndex);
                    String number = cur.getString(numIndex);
                    return new DisguiseSmsItem(id, name, number, body, 0, 0, 0);
                }
            } catch (Exception e) {
                Log.e("DisguiseSmsFragment", "getSmsThread e=" + e.getMessage());
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return null;
        }
        
    }

    @Override
    protected boolean deleteReal(List<CommonItem> deleteList, DeleteType mode) {
        for (CommonItem item : deleteList) {
            String ac = PrivacyHelper.getNumberFormat(item.summary);
            if (!TextUtils.isEmpty(ac)) {
                DisguiseSQLiteOpenHelper.getInstance().delete(DisguiseSQLiteOpenHelper.TB_SMS,
                        "ac=?", new String[] {
                            ac
                        });
            }
        }
        return true;
    }


}
