/*
 * Shows privacy records as a checkable list and deletes the rows the user selects. A subclass
 * supplies the loader and deleteReal; loaded rows go into both the adapter and listItems. Ticks
 * from row clicks, the checkboxes or the activity's select-all button are collected in
 * mSelectedList. Each change is mirrored into the hosting DisguiseCommFragmentActivity's action
 * bar. The delete menu opens a dialog, and deleting passes the selection to deleteReal.
 */
package com.talletia.heartyservice.privacy;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonItem;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ListFragmentHTS;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsDisguiseCommFragment extends ListFragmentHTS
            implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<CommonItem>>,
            DisguiseCommFragmentActivity.OnAllBtnClickListener {
    public static final int STATE_NORMAL = 0;
    protected static final String TAG = "PrivacyCommTag";

    protected ArrayAdapter<CommonItem> mAdapter = null;
    protected ArrayList<CommonItem> mSelectedList = new ArrayList<>();
    protected int mCurState = STATE_NORMAL;
    /**
     * Id of a row to preselect once loading finishes; -1 means none, and it is reset to -1 after
     * one match so later reloads do not select it again.
     */
    protected long mSelectedId = -1;
    /**
     * Row layout and the default-layout flag are protected so a subclass can swap in its own view;
     * when the flag is set the list stays hidden until the first load finishes.
     */
    protected int mItemRes = R.layout.privacy_sms_list_item;
    protected boolean mIsDefaultLayout = true;
    protected LayoutInflater mInflater;
    private DisguiseCommFragmentActivity mActivity;
    /**
     * Latest loaded rows, kept apart from the adapter so select-all and the "all selected" check
     * can compare counts against it.
     */
    private List<CommonItem> listItems = new ArrayList<>();

    enum DeleteType {
        REMOVE, TO_LOCAL, RETAIN_PRIVACY
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        Log.d(TAG, "onActivityCreated = " + this);
        mAdapter = new ArrayAdapter<CommonItem>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItemView(position, convertView, parent);
            }
        };
        setListAdapter(mAdapter);
        // Shows the progress state instead of an empty list until onLoadFinished calls
        // setListShown(true).
        if (mIsDefaultLayout)
            setListShown(false);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectListItem selectItem = (SelectListItem) view.getTag();
                // Toggling the box fires its checked listener, so a row click goes through
                // checkedChanged and updates the action bar like a direct tick.
                selectItem.checkBox.setChecked(!selectItem.checkBox.isChecked());
            }
        });
    }

    /**
     * Reuses the row's SelectListItem holder when the view is recycled, fills the text, and
     * rebinds the checkbox to this position's item.
     */
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        final SelectListItem selectItem;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemRes, parent, false);
            selectItem = new SelectListItem();
            selectItem.refName = (TextView) convertView.findViewById(R.id.ref_txt1);
            selectItem.comment = (TextView) convertView.findViewById(R.id.ref_txt2);
            selectItem.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            selectItem.imageButton = (ImageButton) convertView.findViewById(R.id.call_icon);
            convertView.setTag(selectItem);
        } else {
            selectItem = (SelectListItem) convertView.getTag();
        }

        final CommonItem item = mAdapter.getItem(position);
        // Uses the summary as the label when the title is empty.
        if (!TextUtils.isEmpty(item.title)) {
            selectItem.refName.setText(item.title);
        } else {
            selectItem.refName.setText(item.summary);
        }
        // The recycled row still carries the listener bound to its previous item; removing it
        // first keeps setChecked below from marking or unmarking the wrong item.
        selectItem.checkBox.setOnCheckedChangeListener(null);

        // Checked state comes from mSelectedList, so it survives scrolling and row reuse;
        // membership uses contains and therefore CommonItem's equality.
        selectItem.checkBox.setChecked(mSelectedList.contains(item));
        selectItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(buttonView, isChecked, item);
            }
        });
        return convertView;
    }

    @Override
    public void onLoadFinished(Loader<List<CommonItem>> loader, List<CommonItem> data) {
        mAdapter.clear();
        mSelectedList.clear();
        // For example, if mSelectedId is 42 and the row with id 42 is at index 3, pos becomes 3,
        // that row is preselected, and the list scrolls to it below.
        int pos = -1;

        if (data != null && mSelectedId != -1) {
            for (CommonItem c : data) {
                if (c.id == mSelectedId) {
                    pos = data.indexOf(c);
                    mSelectedList.add(c);
                    mSelectedId = -1;
                    break;
                }
            }
        }

        mAdapter.clear();
        mAdapter.addAll(data);
        listItems.clear();
        listItems.addAll(data);

        if (pos != -1) {
            getListView().smoothScrollToPositionFromTop(pos, 200, 0);
        }

        if (mIsDefaultLayout) {
            // Animates the list in only when the fragment is on screen; otherwise it appears at
            // once.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<CommonItem>> loader) {
        mAdapter.clear();
        mSelectedList.clear();
    }

    protected abstract boolean deleteReal(List<CommonItem> deleteList, DeleteType type);

    /**
     * Clears the selection and refreshes the action bar only when deleteReal reports success; on
     * failure the rows stay selected so the user can retry.
     */
    protected void deleteSelect(DeleteType mode) {
        if (mSelectedList.size() > 0) {
            if (deleteReal(mSelectedList, mode)) {
                mSelectedList.clear();
                mAdapter.notifyDataSetChanged();
                updateActionBar();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a DisguiseCommFragmentActivity; every action
        // bar update calls into it.
        mActivity = (DisguiseCommFragmentActivity) getActivity();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.delete:
                // With nothing selected the delete item does nothing but still counts as handled.
                if (mSelectedList.size() > 0) {
                    showDeleteDialog();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Adds an item at most once when checked, removes it when unchecked, then refreshes the action
     * bar for the new count.
     */
    protected void checkedChanged(CompoundButton buttonView, boolean isChecked, CommonItem item) {
        if (isChecked) {
            if (!mSelectedList.contains(item)) {
                mSelectedList.add(item);
            }
        } else {
            mSelectedList.remove(item);
        }
        Log.d(TAG, "checkedChanged mSelectedList=" + mSelectedList.size() + " listItems=" + listItems.size());
        updateActionBar();
    }

    private void updateActionBar() {
        if (StringUtils.hasChildren(mSelectedList)) {
            mActivity.setSelectCountTextView(mSelectedList.size());
            mActivity.setPagerCanSelect(false);
            // For example, 3 selected of 3 loaded marks the all-button as fully selected, while 2
            // of 3 does not.
            if (listItems.size() == mSelectedList.size()) {
                mActivity.changeAllButtonUI(true);
            } else {
                mActivity.changeAllButtonUI(false);
            }
            mActivity.changeActionBarToSelectAll(mSelectedList.size());
        } else {
            // An empty selection returns the action bar to its normal state.
            mActivity.initActionBar();
        }
    }

    protected void showDeleteDialog() {
        Log.d(TAG, "AbsDisguiseCommFragment showDeleteDialog");
        // The dialog preselects the first delete mode; confirming always deletes with REMOVE.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.delete)
                .setSingleChoiceItems(R.array.delete_mode, 0, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelect(DeleteType.REMOVE);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }


    @Override
    public void onAllBtnClick(View v, boolean selectAllMultiChoice) {
        // Toggles between none and all: with 5 rows, 2 selected becomes 5, and 5 selected becomes
        // 0. Only the count label is refreshed here, not the rest of the action bar.
        if (mSelectedList.size() == listItems.size()) {
            mSelectedList.clear();
        } else {
            mSelectedList.clear();
            mSelectedList.addAll(listItems);
        }
        Log.i(TAG, "onAllBtnClick selectAllMultiChoice=" + selectAllMultiChoice);

        mActivity.setSelectCountTextView(mSelectedList.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Description: 清空选中框、ActionBar选中数目
     */
    protected void clearSelectedListViewItem() {
        Log.i(TAG, "clearSelectedListViewItem 1111");
        if (listItems == null) {
            return;
        }
        // Returns early when nothing is selected, which skips a needless redraw and action bar
        // reset.
        if (!StringUtils.hasChildren(mSelectedList)) {
            return;
        }
        mSelectedList.clear();
        mAdapter.notifyDataSetChanged();
        Log.i(TAG, "clearSelectedListViewItem 2222");
        updateActionBar();
    }

    /**
     * Caches the loaded rows and reloads whenever DisguiseSQLiteOpenHelper signals a change
     * through a ForceLoadContentObserver registered on first start.
     */
    public abstract static class DisguisedLoader extends AsyncTaskLoader<List<CommonItem>> {
        private Loader<List<CommonItem>>.ForceLoadContentObserver mObserver = null;
        List<CommonItem> mList = null;

        public DisguisedLoader(Context context, int state) {
            super(context);
            // The state argument is only logged.
            Log.d(TAG, "state no use! state=" + state);
        }

        @Override
        protected void onStartLoading() {
            if (mList != null) {
                // Hands back the cached rows at once so a restarted fragment shows data before any
                // reload completes.
                deliverResult(mList);
            }
            // Reloads if content changed while stopped, if nothing is cached yet, or if the
            // observer has not been registered; the observer is created only once per reset cycle.
            if (takeContentChanged() || mList == null || mObserver == null) {
                if (mObserver == null) {
                    mObserver = new Loader.ForceLoadContentObserver();
                    DisguiseSQLiteOpenHelper.getInstance().registerContentObserver(mObserver);
                }
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List<CommonItem> list) {
            // Results arriving after a reset are dropped.
            if (isReset())
                return;

            // Caches the result even while stopped so the next onStartLoading can deliver it.
            mList = list;
            if (isStarted()) {
                super.deliverResult(mList);
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Cancels any running load before the cache is dropped and the observer unregistered;
            // a later start registers a new observer and reloads.
            onStopLoading();

            mList = null;
            DisguiseSQLiteOpenHelper.getInstance().unregisterContentObserver(mObserver);
            mObserver = null;
        }

    }

}
