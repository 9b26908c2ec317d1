/*
 * Shows one app's deep-scan results by overriding the hooks of FilesSelectActivity: scan type,
 * title and empty text, adapter, click handling and deletion. Every onResume starts a deep scan
 * through mClearEngineInterface with mTrashListener, and refreshUI redraws the adapter. Rows that
 * have children open GridSelectActivity. Other rows offer a single-item delete through
 * showDeleteDialog. deleteSync removes the deleted items from the file database and lowers the
 * stored total size for the hard-coded package id by their combined size.
 */
package com.talletia.heartyservice.clear;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

/**
 * 微信清理界面.
 */
public class WechatFileActivityOld extends FilesSelectActivity {

    private static class BodyViewHolder {
        TextView mTitle;
        TextView mSummary;
        ImageView mNextIcon;
        Button   mButton;
    }

    /**
     * Log tag used by deleteSync.
     */
    private static final String TAG = "WechatFileActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the time this screen was entered, in the "clear_info" preferences, under a key
        // ending with the package id.
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        SettingUtils.putLongSetting(sp,
                "deep_scan_app_enter_time_com.tencent.mm", System.currentTimeMillis());
        // Sends an analytics event with the function name and the entry path.
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "Wechat");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    /**
     * Adds no menu buttons.
     */
    @Override
    protected void initMenuBtns() {
        // do nothing
    }

    /**
     * Adds no options menu items.
     */
    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void initViewsInfo() {
        // Must match the scan type passed to deepScanTrash in onResume. It is also forwarded to
        // GridSelectActivity as deep_scan_type.
        mScanType = 5;
        mTrashName = getString(R.string.wechat_file);
        mEmptyImageView.setImageResource(R.drawable.ic_clear_empty_folder);
        // The empty text is the "not found" string followed directly by the trash name.
        mEmptyTextView.setText(getString(R.string.not_found) + mTrashName);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new WechatFileAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrashInfo trashInfo = (TrashInfo) mAdapter.getItem(position);
                // Only items with children and a non-empty name open the grid. Taps on other rows
                // do nothing here; those rows use their delete button instead.
                if (trashInfo != null && trashInfo.isShowChild()) {
                    String trashName = trashInfo.getName();
                    if (!TextUtils.isEmpty(trashName)) {
                        Intent intent = new Intent(mContext, GridSelectActivity.class);
                        intent.putExtra("deep_scan_type", mScanType);
                        intent.putExtra("trash_name", trashName);
                        intent.putExtra("file_type", trashInfo.mFileType);
                        StandardInterfaceUtils.startActivitySafe(mContext, intent);
                    }
                }
            }

        });
    }

    @Override
    protected void refreshUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from GridSelectActivity, so the list is
        // rescanned after deletions made there.
        mClearEngineInterface.deepScanTrash(mTrashListener, 5, 2);
    }

    @Override
    protected void deleteSync(List<TrashInfo> deleteList) {
        // A null list is skipped. All deletions happen inside one write session opened by
        // beginWriteDB.
        if (deleteList != null) {
            SQLiteDatabase db = null;
            try {
                db = beginWriteDB();
                // The new total is the stored size minus each deleted item's size. For example, a
                // stored 500 that loses items of 120 and 30 is written back as 350.
                long oldSize = DeepClearDBHelper.getAppSize("com.tencent.mm");
                for (final TrashInfo trashInfo : deleteList) {
                    trashInfo.deleteFileDB(db);
                    oldSize -= trashInfo.getSize();
                }
                DeepClearDBHelper.setAppCacheTotalSize(db, "com.tencent.mm", oldSize);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                endWriteDB(db);
            }
        }
    }

    /**
     * Each row shows the item's name and its size formatted by StringUtils.byteConverse2GMK, with
     * the icon area hidden.
     */
    private class WechatFileAdapter extends SelectAdapter {
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View convertView = view;
            final TrashInfo trashInfo = (TrashInfo) getItem(position);
            BodyViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.big_file_item_no_icon, parent, false);
                holder = new BodyViewHolder();
                convertView.findViewById(R.id.icon_layout).setVisibility(View.GONE);
                holder.mTitle = (TextView) convertView.findViewById(R.id.title_text);
                holder.mSummary = (TextView) convertView.findViewById(R.id.summary_text);
                holder.mNextIcon = (ImageView) convertView.findViewById(R.id.array);
                holder.mButton = (Button) convertView.findViewById(R.id.button);
                convertView.setTag(holder);
            } else {
                holder = (BodyViewHolder) convertView.getTag();
            }
            if (trashInfo != null) {
                holder.mTitle.setText(trashInfo.getName());
                holder.mSummary.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
                        HeartyServiceApp.getDefault(), trashInfo.getSize()));
                // Rows with children show only the arrow. The button listener is cleared so a
                // reused row cannot keep another item's delete action.
                if (trashInfo.isShowChild()) {
                    holder.mButton.setVisibility(View.GONE);
                    holder.mButton.setOnClickListener(null);
                    holder.mNextIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mButton.setVisibility(View.VISIBLE);
                    holder.mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item is marked selected before the dialog is shown, so the
                            // delete acts on this item.
                            trashInfo.setSelected(true);
                            showDeleteDialog(trashInfo);
                        }
                    });
                    holder.mNextIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
