/*
 * Lists apps with clearable data, built from a deep scan that the inherited clear engine runs on
 * every resume. Each row shows the scanned size plus a per-app size that is fetched once on a
 * thread pool and cached in userDataSize. When a fetch finishes, the list is refreshed on the main
 * thread so the row adds the cached value. Tapping a row opens ClearAppDataActivity with that
 * package and its scanned size.
 */
package com.talletia.heartyservice.clear;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.apksmanager.ClearAppDataActivity;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.HashMap;

public class AppDataActivity extends FilesSelectActivity {
    private static final String TAG = AppDataActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the inherited bottom bar if the layout has one.
        hiddenBottomBar();

        // Records an analytics event for opening this function from the Optimize path.
        Bundle path = new Bundle();
        path.putString("function_name", "Appdata");
        path.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", path);
    }
    private void hiddenBottomBar() {
        View bottomBarView = findViewById(R.id.bottom_bar_panel);
        if (bottomBarView!= null) {
            bottomBarView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void initMenuBtns() {
    }

    @Override
    protected void initMenu(Menu menu) {
    }

    @Override
    protected void initViewsInfo() {
        // Scan type passed to deepScanTrash in onResume.
        mScanType = 6;
        mDisplayAll = true;
        mTrashName = getString(R.string.app_cache_file);

        mEmptyImageView.setImageResource(R.drawable.ic_clear_empty_folder);
        mEmptyTextView.setText(getString(R.string.not_found) + mTrashName);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new AppDataAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // Rows without a package name do nothing when tapped.
                TrashInfo trashInfo = (TrashInfo)mAdapter.getItem(position);
                if (trashInfo != null) {
                    String pkg = trashInfo.mPkg;
                    if (!TextUtils.isEmpty(pkg)) {
                        Intent intent = new Intent(mContext, ClearAppDataActivity.class);
                        intent.putExtra("trash_pkg", pkg);
                        intent.putExtra("trash_size", trashInfo.getSize());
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
        // Runs on every resume, so coming back from ClearAppDataActivity starts a fresh scan.
        mClearEngineInterface.deepScanTrash(mTrashListener, mScanType, 0);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy and then nulled, so no scan results reach this
        // destroyed activity.
        if (mTrashListener != null) {
            if (mClearEngineInterface != null) {
                mClearEngineInterface.unregistTrashListener(mTrashListener);
            }
            mTrashListener = null;
        }

        super.onDestroy();
    }

    /**
     * Maps package name to the size from GetAppSizeRunnable; pool threads write it and getView
     * reads it, so every access locks the map.
     */
    HashMap<String, Long> userDataSize = new HashMap<>();
    /**
     * Bound to the main looper so pool threads can trigger list refreshes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUI();
        }
    };

    private class GetAppSizeRunnable implements Runnable {
        private String pkgName;
        public GetAppSizeRunnable(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        public void run() {
            long[] dataSize = ClearUtils.getAppSize(pkgName);
            // Sums elements 1 and 2 of the array from ClearUtils.getAppSize; element 0 is not used
            // here.
            long appSize = dataSize[1] + dataSize[2];
            synchronized (userDataSize) {
                userDataSize.put(pkgName, appSize);
            }
            Log.d(TAG, "pkgName-->" + pkgName);
            Log.d(TAG, "dataSize-->" + appSize);
            // refreshUI notifies the adapter, so it is posted to the main thread.
            handler.post(refreshRunnable);
        }
    }

    private class AppDataAdapter extends SelectAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrashInfo trashInfo = (TrashInfo)getItem(position);
            BodyViewHolder holder;
            // A new row is inflated only when no recycled view exists; the holder stored as the
            // tag avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.big_file_item, parent, false);
                holder = new BodyViewHolder();
                holder.mIcon = (ImageView)convertView.findViewById(R.id.icon);
                holder.mTitle = (TextView)convertView.findViewById(R.id.title_text);
                holder.mSummary = (TextView)convertView.findViewById(R.id.summary_text);
                convertView.findViewById(R.id.array).setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (BodyViewHolder)convertView.getTag();
            }
            if (trashInfo != null) {
                // Falls back to the installed package's icon and name when TrashInfo has none.
                if (trashInfo.getIconDrawable() != null) {
                    holder.mIcon.setImageDrawable(trashInfo.getIconDrawable());
                } else {
                    holder.mIcon.setImageDrawable(InstalledPackages.getIcon(trashInfo.mPkg));
                }
                if (!TextUtils.isEmpty(trashInfo.getName())) {
                    holder.mTitle.setText(trashInfo.getName());
                } else {
                    holder.mTitle.setText(InstalledPackages.getAppName(trashInfo.mPkg));
                }

                long size = trashInfo.getSize();
                synchronized (userDataSize) {
                    // A missing entry schedules a fetch, and the row shows only the scanned size
                    // for now; after the value is stored and the list refreshed it is added, e.g.
                    // 2 MB scanned plus 30 MB gives 32 MB.
                    if (!userDataSize.containsKey(trashInfo.mPkg)) {
                        ThreadPoolUtil.getInstance().executeRunnable(new GetAppSizeRunnable(trashInfo.mPkg));
                    } else {
                        size += userDataSize.get(trashInfo.mPkg);
                    }
                }

                // A total of zero shows the app's version name instead of a size.
                if (size != 0) {
                    holder.mSummary.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), size));
                } else {
                    holder.mSummary.setText(InstalledPackages.getAppVersionName(trashInfo.mPkg));
                }
            }
            return convertView;
        }
    }

    private static class BodyViewHolder {
        ImageView mIcon;
        TextView mTitle;
        TextView mSummary;
    }
}
