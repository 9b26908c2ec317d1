/*
 * Shows the stored password records in a list that stays hidden until background loading ends, and
 * opens the editor or detail screen. A background loader reads every row of the password_protector
 * table into records holding id, account type and description. onLoadFinished passes the result to
 * the base class, rebuilds the options menu and reveals the list container. Tapping a row opens
 * the detail screen with its "_id", while the add button or menu item opens the editor with no id.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonItem;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class DisguisePasswordProtectorFragment extends DisguiseAbstractCommunicationFragment {
    /**
     * Assigned in onActivityCreated and made visible in onLoadFinished, so onLoadFinished relies
     * on onActivityCreated having run first.
     */
    View                          mListContainer     = null;

    @Override
    public void onClick(View v) {
        // Only the add button is given this listener in onCreateView; any other id falls through
        // the switch with no action.
        int id = v.getId();
        switch (id) {
        case R.id.add_password_record:
            addPasswordRecord();
            break;
        } // End of switch
    }

    @Override
    public View onCreateView(LayoutInflater inflatter, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatter.inflate(R.layout.disguise_password_protector_fragment, container, false);

        View viewAdd = view.findViewById(R.id.add_password_record);
        setButtonTheme(viewAdd);
        viewAdd.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before calling super, so the value is already in place when the base class's
        // onActivityCreated runs.
        mIsDefaultLayout = false;

        super.onActivityCreated(savedInstanceState);

        // Which menu appears depends on mCurState and the adapter count; see onCreateOptionsMenu.
        setHasOptionsMenu(true);

        // Hide the list container until loading finishes
        mListContainer = getView().findViewById(R.id.listContainer);
        mListContainer.setVisibility(View.GONE);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A row is inflated and tagged with a new holder only when no recycled view is offered; a
        // recycled row reuses its stored holder and skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pwrecord_list_item, parent, false);
            holder = new HeaderViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.ref_name);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The cast assumes the adapter holds only DisguisePasswordRecord items, which is what the
        // loader below produces.
        DisguisePasswordRecord pwr = (DisguisePasswordRecord) mAdapter.getItem(position);

        holder.title.setText(pwr.title);

        return convertView;
    }

    @Override
    protected void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
        DisguisePasswordRecord item = (DisguisePasswordRecord) mAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), DisguisePasswordRecordDetailActivity.class);
        // The detail screen receives the record's database id under the key "_id".
        intent.putExtra("_id", item.id);
        StandardInterfaceUtils.startActivitySafe(getActivity(), intent);
    }

    private static class DisguisedPasswordRecordLoader extends DisguisedLoader {

        public DisguisedPasswordRecordLoader(Context context, int currentTab) {
            super(context, currentTab);
        }

        @Override
        public List<CommonItem> loadInBackground() {
            Cursor cur = null;
            List<CommonItem> list = new ArrayList<CommonItem>();

            try {
                // Passing null for every argument selects all columns and all rows of
                // password_protector.
                cur = DisguiseSQLiteOpenHelper.getInstance().getReadableDatabase()
                        .query("password_protector", null, null, null, null, null, null);
                // moveToFirst is false on an empty table, so an empty list is returned and no row
                // is read.
                if (null != cur && cur.moveToFirst()) {
                    // Column indexes are looked up once before the loop instead of once per row.
                    final int idIndex = cur.getColumnIndex("_id");
                    final int accountTypeIndex = cur.getColumnIndex("account_type");
                    final int accountDescriptionIndex = cur
                            .getColumnIndex("account_description");

                    do {
                        // The -1L given to the constructor is replaced by the row's id. Only id,
                        // type and description are read, because each row shows just the title.
                        DisguisePasswordRecord item = new DisguisePasswordRecord(-1L);
                        item.id = cur.getInt(idIndex);
                        item.account_type = cur.getInt(accountTypeIndex);
                        item.title = cur.getString(accountDescriptionIndex);

                        list.add(item);
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                // The exception is only printed; rows added before the failure are still returned,
                // so a failure partway through gives a partial list.
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (null != cur) {
                    cur.close();
                }
            }

            return list;
        }
    }

    @Override
    public Loader<List<CommonItem>> onCreateLoader(int id, Bundle args) {
        // The loader receives the current tab state mCurState.
        return new DisguisedPasswordRecordLoader(getActivity(), mCurState);
    }

    @Override
    public void onLoadFinished(Loader<List<CommonItem>> loader, List<CommonItem> data) {
        super.onLoadFinished(loader, data);
        // Forces onCreateOptionsMenu to run again so it re-checks the adapter count against the
        // fresh data.
        getActivity().invalidateOptionsMenu();

        mListContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean deleteReal(List<CommonItem> deleteList, DeleteType mode) {
        return false;
    }

    private void addPasswordRecord() {
        Intent intent = new Intent(getActivity(), DisguisePasswordRecordEditorActivity.class);
        StandardInterfaceUtils.startActivitySafe(getActivity(), intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // When mCurState is nonzero the base class builds the menu. In state 0 the password menu
        // is added only if the adapter holds at least one item; with an empty table no menu is
        // added.
        if (mCurState != 0) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            if (mAdapter.getCount() > 0) {
                inflater.inflate(R.menu.privacy_password_protector_menu, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        switch (id) {
        case R.id.add_pwr_menu: {
            addPasswordRecord();
            handled = true;
        }
            break;
        default:
            // Menu items other than add are passed to the base class, and its result is returned.
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Caches the title view of a row so recycled rows skip the lookup.
     */
    private static class HeaderViewHolder {
        TextView title;
    }
}
