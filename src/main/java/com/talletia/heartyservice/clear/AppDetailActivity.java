/*
 * Shows the deep-scan trash items for one package, given in the "trash_pkg" extra, and lets the
 * user select and delete them. getTrashList narrows the engine's result to that package's entry.
 * The adapter draws items with checkboxes, and tapping an item opens its file paths in
 * FileViewActivity. deleteSync removes deleted items from the database and lowers the package's
 * stored total. The time this screen is entered is also saved per package.
 */
package com.talletia.heartyservice.clear;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.ui.ListViewMultiChoiceTouchListener;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.engine.ZTETrashInfo;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppDetailActivity extends FilesSelectActivity {
    private final static String TAG = "AppDetailActivity";
    public final static String TRASH_PKG = "trash_pkg";
    private String mAppName = null;
    private String mPkg = null;

    /**
     * initActionBar gets mAppName, which only initViewsInfo assigns. The entry time is stored in
     * the "clear_info" preferences under "deep_scan_app_enter_time_" plus the package; without the
     * extra, the key ends in "null".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(mAppName, null);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_view_divider_with_paddings));
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        SettingUtils.putLongSetting(sp, "deep_scan_app_enter_time_" + mPkg, System.currentTimeMillis());
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    /**
     * mPkg comes from the intent, and the app name is looked up from it.
     */
    @Override
    protected void initViewsInfo() {
        mScanType = 6;
        mPkg = getIntent().getStringExtra(TRASH_PKG);
        mAppName = InstalledPackages.getAppName(mPkg);
        mTrashName = getString(R.string.app_cache_file);
        mEmptyImageView.setImageResource(R.drawable.ic_clear_empty_folder);
        mEmptyTextView.setText(getString(R.string.not_found) + mTrashName);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new AppDetailAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // Items are cast to ZTETrashInfo, so the list must hold only that type. The path
                // list is capped at 500: of 1200 paths, the first 500 are copied into a new
                // ArrayList, so the extra is a plain ArrayList and not a subList view.
                TrashInfo trashInfo = (TrashInfo)mAdapter.getItem(position);
                if (trashInfo != null) {
                    Intent intent = new Intent(mContext, FileViewActivity.class);
                    intent.putExtra("title", trashInfo.getName());
                    ArrayList<String> pathList = ((ZTETrashInfo)trashInfo).mPathList;
                    if (pathList != null && pathList.size() > 500) {
                        pathList = new ArrayList<String>(pathList.subList(0, 500));
                    }
                    intent.putExtra("file_path_list", pathList);
                    // If the viewer fails to start, the error is logged and the tap has no effect.
                    try {
                        AppDetailActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }

            }
        });

        // Multi-choice touch handling; getView registers each row's checkbox with it.
        mTouchListener = new ListViewMultiChoiceTouchListener(this, mListView, mAdapter);
        mListView.setOnTouchListener(mTouchListener);
    }

    /**
     * Returns the first child whose package equals mPkg, deselected. Returns null when the scan
     * has no children, mPkg is empty or no child matches.
     */
    @Override
    protected TrashInfo getTrashList(TrashInfo trashList) {
        TrashInfo trash = null;
        if (!TrashInfo.hasChild(trashList)) {
            return null;
        }
        if (!TextUtils.isEmpty(mPkg)) {
            for (TrashInfo info : trashList.mChildTrashInfo) {
                if (info != null && mPkg.equals(info.mPkg)) {
                    trash = info;
                    trash.setSelected(false);
                    break;
                }
            }
        }
        return trash;
    }

    /**
     * The deleted items' sizes are subtracted from the stored app total. Example: a total of 10000
     * with items of 3000 and 2000 deleted leaves 5000. endWriteDB runs in finally, so the write
     * ends even if a deletion throws; a null list does nothing.
     */
    @Override
    protected void deleteSync(List<TrashInfo> deleteList) {
        if (deleteList != null) {
            SQLiteDatabase db = null;
            try {
                db = beginWriteDB();
                long oldSize = DeepClearDBHelper.getAppSize(mPkg);
                for (TrashInfo trash : deleteList) {
                    trash.deleteFileDB(db);
                    oldSize = oldSize - trash.mSize;
                }
                DeepClearDBHelper.setAppCacheTotalSize(db, mPkg, oldSize);
            } finally {
                endWriteDB(db);
            }
        }
    }

    protected class AppDetailAdapter extends SelectAdapter {
        protected AppDetailAdapter() {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrashInfo trashInfo = (TrashInfo)getItem(position);
            BodyViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.big_file_item_no_icon, parent, false);
                holder = new BodyViewHolder();
                convertView.findViewById(R.id.icon_layout).setVisibility(View.GONE);
                holder.mTitle = (TextView)convertView.findViewById(R.id.title_text);
                holder.mSummary = (TextView)convertView.findViewById(R.id.summary_text);
                holder.mCheck = (CheckBoxZTE)convertView.findViewById(R.id.check);
                holder.mCheck.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.divier).setVisibility(View.VISIBLE);
                holder.mRightLayout = convertView.findViewById(R.id.right_layout);
                convertView.setTag(holder);
            } else {
                holder = (BodyViewHolder)convertView.getTag();
            }
            if (trashInfo != null) {
                // Registers this row's checkbox with the touch listener at this position. It then
                // removes the old listener, so setChecked on a recycled view does not change
                // another item's selection.
                mTouchListener.setCheckBox(position, holder.mCheck);
                holder.mCheck.setClickable(true);
                holder.mCheck.setOnCheckedChangeListener(null);

                // Only select state 1 shows as checked; any other state shows unchecked.
                if (trashInfo.getSelectState() == 1) {
                    holder.mCheck.setChecked(true);
                } else {
                    holder.mCheck.setChecked(false);
                }
                holder.mTitle.setText(trashInfo.getName());
                holder.mSummary.setText(trashInfo.getSuggestion());
                holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ignores the change if this position now holds a different item, so a
                        // stale listener cannot select the wrong entry.
                        if (trashInfo == getItem(position)) {
                            trashInfo.setSelected(isChecked);
                            AppDetailActivity.this.refreshUI();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds a row's views so recycled rows skip findViewById.
     */
    private static class BodyViewHolder {
        TextView mTitle;
        TextView mSummary;
        View mRightLayout;
        CheckBoxZTE mCheck;
    }
}
