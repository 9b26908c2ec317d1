/*
 * Sets up the shared FilesSelectActivity screen for deep scan type 7, labelled with the qq_file
 * string, and lists the entries that scan finds. onCreate stores the entry time in the clear_info
 * preferences and sends an analytics event, and every onResume starts a new scan through the
 * inherited mTrashListener. Rows for entries with children open GridSelectActivity; other rows get
 * a button that selects the entry and opens the base class's delete dialog. deleteSync then
 * removes the chosen entries from the database and lowers the recorded total size for
 * com.tencent.mobileqq.
 */
package com.talletia.heartyservice.clear;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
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

public class QQFileActivityOld extends FilesSelectActivity {
    private static final String TAG = "QQFileActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the entry time in milliseconds under a key made of deep_scan_app_enter_time_
        // followed by the package name.
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        SettingUtils.putLongSetting(sp,
                "deep_scan_app_enter_time_com.tencent.mobileqq",
                System.currentTimeMillis());

        Bundle bundle = new Bundle();
        bundle.putString("function_name", "QQ");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    @Override
    protected void initMenuBtns() {
        // Do Nothing.
    }

    @Override
    protected void initMenu(Menu menu) {
        // Do Nothing.
    }

    @Override
    protected void initViewsInfo() {
        // The empty-state text is the not_found string followed directly by mTrashName, with no
        // separator added here.
        mScanType = 7;
        mTrashName = getString(R.string.qq_file);
        mEmptyImageView.setImageResource(R.drawable.ic_clear_empty_folder);
        mEmptyTextView.setText(getString(R.string.not_found) + mTrashName);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new QQFileAdapter();
        mListView.setAdapter(mAdapter);
        Drawable divider = getResources().getDrawable(R.drawable.list_view_divider_with_paddings);
        mListView.setDivider(divider);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries whose isShowChild is true and whose name is non-empty open the
                // grid; the name goes as trash_name, along with the scan type and file type.
                TrashInfo t = (TrashInfo) mAdapter.getItem(position);
                if (t != null) {
                    if (t.isShowChild()) {
                        String filePath = t.getName();
                        if (!TextUtils.isEmpty(filePath)) {
                            Intent intent = new Intent(mContext, GridSelectActivity.class);
                            intent.putExtra("deep_scan_type", mScanType);
                            intent.putExtra("trash_name", filePath);
                            intent.putExtra("file_type", t.mFileType);
                            StandardInterfaceUtils.startActivitySafe(mContext, intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void refreshUI() {
        // Does nothing while mAdapter is still null.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new scan starts on every resume, the first included, with results sent to the
        // inherited mTrashListener.
        mClearEngineInterface.deepScanTrash(mTrashListener, 7, 2);
    }

    private class QQFileAdapter extends SelectAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrashInfo t = (TrashInfo) getItem(position);
            BodyViewHolder holder;
            // The holder spares findViewById calls on recycled rows; the icon layout is hidden
            // once, when the row is inflated.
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

            if (t != null) {
                holder.mTitle.setText(t.getName());
                holder.mSummary.setText(StringUtils.byteConverse2GMK(
                        Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), t.getSize()));
                // Both branches set the button's visibility and listener, because a recycled row
                // may still hold the previous entry's state; clearing the listener keeps a hidden
                // button from acting on an old entry.
                if (t.isShowChild()) {
                    holder.mButton.setVisibility(View.GONE);
                    holder.mButton.setOnClickListener(null);
                    holder.mNextIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mButton.setVisibility(View.VISIBLE);
                    final TrashInfo trashInfo = t;
                    holder.mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is marked selected before showDeleteDialog is called with
                            // it.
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

    /**
     * Caches the four views of a big_file_item_no_icon row and is stored in the row's tag.
     */
    private static class BodyViewHolder {
        TextView mTitle;
        TextView mSummary;
        ImageView mNextIcon;
        Button mButton;
    }

    @Override
    protected void deleteSync(List<TrashInfo> list) {
        // A null list does nothing; all writes use the one database from beginWriteDB, and
        // endWriteDB runs in finally whether or not a step threw.
        if (list != null) {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = beginWriteDB();
                // Each deleted entry's size is subtracted from the stored total: a total of 500 MB
                // minus entries of 120 MB and 30 MB stores 350 MB.
                long totalSize = DeepClearDBHelper.getAppSize("com.tencent.mobileqq");
                for (TrashInfo info : list) {
                    info.deleteFileDB(writableDatabase);
                    long trashSize = info.getSize();
                    totalSize -= trashSize;
                }
                DeepClearDBHelper.setAppCacheTotalSize(writableDatabase, "com.tencent.mobileqq", totalSize);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                endWriteDB(writableDatabase);
            }
        }
    }
}
