/*
 * Lists the contacts kept in the decoy database's contact table, gives each row a button that
 * dials its number, and deletes selected contacts through a three-choice dialog. A background
 * loader turns every contact row into a CommonItem, with the phone number in summary, and the base
 * fragment renders the rows through getItemView. showDeleteDialog maps the chosen option to a
 * DeleteType and passes it to deleteSelect. deleteReal then removes the contact rows through the
 * shared helper, which notifies its observers; for two of the three modes it also removes the
 * matching call-log and SMS rows.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonItem;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DisguiseContactFragment extends AbsDisguiseCommFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before super.onActivityCreated so the contact row layout is already in place
        // when the base class's setup runs.
        mItemRes = R.layout.privacy_contact_list_item;
        super.onActivityCreated(savedInstanceState);
        // The empty-list text is set only when mCurState is 0; other states keep what the base
        // class shows.
        if (mCurState == 0) {
            setEmptyText(getString(R.string.no_privacy_contacts));
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View ret = super.getItemView(position, convertView, parent);
        // The holder is read from the tag that super.getItemView left on the view. The item is
        // final so the anonymous listener can capture it.
        SelectListItem holder = (SelectListItem) ret.getTag();
        final CommonItem item = mAdapter.getItem(position);
        // The listener is replaced on every bind, so a recycled row dials the number of the item
        // now at this position, not the one it showed before.
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // summary holds the phone number, filled from the number column by the loader
                // below.
                String number = item.summary;
                PrivacyHelper.callNum(getActivity(), number);
            }
        });
        return ret;
    }

    @Override
    public Loader<List<CommonItem>> onCreateLoader(int id, Bundle args) {
        // mCurState goes to the base loader; this loadInBackground does not read it.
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
                cur = db.query(DisguiseSQLiteOpenHelper.TB_CONTACT, null, null, null, null, null,
                        null);
                if (cur != null && cur.moveToFirst()) {
                    // Column indexes are resolved once before the loop; each row becomes a
                    // CommonItem of id, name and number.
                    int idIndex = cur.getColumnIndex("_id");
                    int nameIndex = cur.getColumnIndex("name");
                    int numIndex = cur.getColumnIndex("number");
                    do {
                        int id = cur.getInt(idIndex);
                        String name = cur.getString(nameIndex);
                        String number = cur.getString(numIndex);
                        CommonItem item = new CommonItem(id, name, number);
                        list.add(item);
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "loadInBackground e=" + e.getMessage());
            } finally {
                // Closing in finally releases the cursor on both the normal and the exception
                // path.
                if (cur != null) {
                    cur.close();
                }
            }
            return list;
        }
        
    }

    @Override
    protected boolean deleteReal(List<CommonItem> deleteList, DeleteType mode) {
        DisguiseSQLiteOpenHelper helper = DisguiseSQLiteOpenHelper.getInstance();
        for (CommonItem item : deleteList) {
            String id = String.valueOf(item.id);
            if (!TextUtils.isEmpty(id)) {
                switch (mode) {
                case TO_LOCAL:
                case REMOVE:
                    // ac comes from summary through PrivacyHelper.getNumberFormat, and it must
                    // equal the ac stored in the calllog and sms tables for those rows to match.
                    String ac = PrivacyHelper.getNumberFormat(item.summary);
                    String whereClause = "ac=?";
                    helper.delete(DisguiseSQLiteOpenHelper.TB_CALLLOG, whereClause, new String[] {
                            ac
                    });
                    helper.delete(DisguiseSQLiteOpenHelper.TB_SMS, whereClause, new String[] {
                            ac
                    });
                    break;
                case RETAIN_PRIVACY:
                    break;
                default:
                    break;
                }

                helper.delete(DisguiseSQLiteOpenHelper.TB_CONTACT, "_id=?", new String[] {
                        id
                });
            }
        }
        return true;
    }

    @Override
    protected void showDeleteDialog() {
        Log.d("PrivacyCommTag", "DisguiseContactFragment showDeleteDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customLayout = LayoutInflater.from(builder.getContext()).inflate(
                R.layout.disguise_contact_delete_dialog, null);
        // The choice list starts with index 0 checked, so pressing OK without touching it deletes
        // with TO_LOCAL.
        builder.setTitle(R.string.delete).setView(customLayout)
                .setSingleChoiceItems(R.array.delete_contact_mode, 0, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting at -1 means that a dialog of another type, or no checked
                        // position, falls to the default branch and uses RETAIN_PRIVACY.
                        int selectIndex = -1;
                        if (dialog instanceof AlertDialog) {
                            selectIndex = ((AlertDialog) dialog).getListView()
                                    .getCheckedItemPosition();
                        }
                        // Indexes 0 to 2 must follow the order of the delete_contact_mode array.
                        // For example, picking the third entry gives REMOVE, so deleteReal clears
                        // that number's call log and SMS before the contact row.
                        switch (selectIndex) {
                        case 0:
                            deleteSelect(DeleteType.TO_LOCAL);
                            break;
                        case 1:
                            deleteSelect(DeleteType.RETAIN_PRIVACY);
                            break;
                        case 2:
                            deleteSelect(DeleteType.REMOVE);
                            break;
                        default:
                            deleteSelect(DeleteType.RETAIN_PRIVACY);
                            break;
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

}
