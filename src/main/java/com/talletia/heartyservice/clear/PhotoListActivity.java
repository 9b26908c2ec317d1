/*
 * Shows two rows of photo scan categories, each with a label and the size a deep scan found, and
 * opens GridSelectActivity for the tapped category. onCreate builds the rows and hides the list
 * behind a loading view. Once permissions are granted, onResume makes every PhotoItem start a deep
 * scan through ClearEngineInterface with its own listener. Each listener stores its result in its
 * item, hides the loading view and redraws the list. Refreshes after the first resume go through
 * mHandler with a delay, and onPause cancels any that are pending.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends AbstractHeartyActivity {
    private static final String TAG = "PhotoListActivity";
    /**
     * What mHandler reacts to: a posted MSG_REFRESH reruns updateCleanTrashInfo, so a delayed
     * refresh can be replaced or cancelled by its what value.
     */
    private static final int MSG_REFRESH = 1;

    private Context mContext;

    /**
     * Set from the FORCE_SCAN_FLAG intent extra in onCreate and reset to false in onStop; onResume
     * and PhotoItem.refresh write it to the log.
     */
    private boolean isForced = false;

    private ListView mScanList;

    private List<PhotoItem> mDataList = null;
    private BaseAdapter mAdapter = null;
    /**
     * False until the first onResume that passes the permission check; it chooses between an
     * immediate refresh and a delayed one.
     */
    private boolean mHasResumed = false;

    private ClearEngineInterface mClearEngineInterface;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                updateCleanTrashInfo();
                break;
            }
        }
    };

    private ProgressBar loading_progress;
    private View loading_view;

    @Override
    protected void onStop() {
        super.onStop();
        isForced = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mClearEngineInterface = ClearEngineInterface.getInstance();

        setContentView(R.layout.common_list_layout);

        loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        loading_view = (RelativeLayout) findViewById(R.id.loading_view);
        loading_view.setVisibility(View.VISIBLE);

        initActionBar(getString(R.string.photo), null);

        mScanList = (ListView) findViewById(android.R.id.list);
        mScanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come straight from mDataList, so the position gives the PhotoItem whose
                // scan type goes to GridSelectActivity as deep_scan_type.
                PhotoItem item = (PhotoItem) mAdapter.getItem(position);
                if (item != null) {
                    Intent newintent = new Intent(mContext, GridSelectActivity.class);
                    newintent.putExtra("deep_scan_type", item.mType);
                    StandardInterfaceUtils.startActivitySafe(mContext, newintent);
                }
            }
        });

        mAdapter = new PhotoListAdapter();
        mScanList.setAdapter(mAdapter);

        // Stays hidden until an onScanFinished makes it visible, so only the loading view shows
        // while scanning.
        mScanList.setVisibility(View.GONE);

        final Intent intent = getIntent();
        isForced = intent.getBooleanExtra("FORCE_SCAN_FLAG", false);

        // mDataList is null only on a fresh instance here, so the rows are added once per
        // activity; getNameResId labels type 4 similar_photo and type 3 all_photo.
        if (mDataList == null) {
            mDataList = new ArrayList<PhotoItem>();
            // similar photos first, then all photos
            PhotoItem item = new PhotoItem(4);
            mDataList.add(item);

            item = new PhotoItem(3);
            mDataList.add(item);
        }

        // Sends an SE_main_function analytics event naming this screen (photos) under the Optimize
        // path on every onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "photos");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    /**
     * Starts a new scan for each item; sizes change only later in the listeners, so this notify
     * redraws the rows with the sizes they already hold.
     */
    private void updateCleanTrashInfo() {
        if (mDataList != null && mDataList.size() > 0) {
            for (PhotoItem item : mDataList) {
                item.refresh();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume, mHasResumed=" + mHasResumed + ",isForced=" + isForced);

        // Without the permissions in ClearUtils.requestPermissions no scan starts on this resume;
        // checkMyPermissions is called instead.
        if (!hasPermissions(ClearUtils.requestPermissions)) {
            checkMyPermissions(ClearUtils.requestPermissions);
        } else {
            // Later resumes remove any pending MSG_REFRESH before posting one 500 ms out, so quick
            // pause and resume cycles end in a single rescan; the first resume scans at once.
            if (mHasResumed) {
                mHandler.removeMessages(MSG_REFRESH);
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
            } else {
                mHasResumed = true;
                updateCleanTrashInfo();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending delayed refresh so no scan starts while the activity is paused.
        mHandler.removeMessages(MSG_REFRESH);
    }

    /**
     * One list row: a scan type plus the last size reported for it; an mSize of -1 means no scan
     * for it has finished yet.
     */
    private class PhotoItem {
        int mType;
        long mSize = -1;

        PhotoItem(int type) {
            mType = type;
        }

        void refresh() {
            Log.d(TAG, "refresh, mType=" + mType + ", isForced=" + isForced);
            // Passes this item's own mListener, so each scan result lands in the item that started
            // it.
            mClearEngineInterface.deepScanTrash(mListener, mType, 0);
        }

        int getNameResId() {
            // Any type other than 3 or 4 leaves resId at 0.
            int resId = 0;
            switch (mType) {
            case 3:
                resId = R.string.all_photo;
                break;
            case 4:
                resId = R.string.similar_photo;
                break;
            }

            return resId;
        }

        String getSummary() {
            // Null before a scan finishes leaves the summary blank; a size of 0 shows the none
            // string; any positive byte count is formatted by StringUtils.byteConverse2GMK.
            if (mSize < 0)
                return null;

            if (mSize == 0) {
                return getString(R.string.none);
            } else {
                return StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), mSize);
            }
        }

        ClearEngineInterface.TrashListener mListener = new ClearEngineInterface.TrashListener() {

            @Override
            public void onTrashFound(long size) {
                Log.d(TAG, "onTrashFound,trashSize=" + size);
            }

            @Override
            public void onScanProcessChange(int progress, String scanPath) {
                Log.d(TAG, "onScanProcessChange,process=" + progress + ", scanPath=" + scanPath);
                // Every item's scan reports into the one shared loading_progress bar.
                loading_progress.setProgress(progress);
            }

            @Override
            public void onScanFinished(TrashInfo trash) {
                // A result without children counts as 0 bytes, whatever size it carries.
                boolean hasChild = TrashInfo.hasChild(trash);
                if (hasChild) {
                    mSize = trash.getSize();
                } else {
                	mSize = 0;
                }

                // Clamping keeps mSize at 0 or above after a scan, so getSummary never goes back
                // to null once a result has arrived; a reported size of -1 becomes 0 and shows the
                // none text.
                if (mSize < 0) {
                	mSize = 0;
                }
                Log.i(TAG, "onScanFinished=" + mType + ",hasChild=" + hasChild + ", mSize=" + mSize);

                // Runs on each item's finish, so the first scan to finish shows the list while the
                // other row may still have a blank summary.
                loading_progress.setVisibility(View.GONE);
                loading_view.setVisibility(View.GONE);
                mScanList.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanStarted(TrashInfo info) {
                Log.d(TAG, "onScanStarted,info=" + info.mName);
            }

            @Override
            public void onBackgroundCleaning() {

            }

        };

    }

    class PhotoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PhotoListAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row setup (chevron icon, hidden expand and icon views) happens only at inflation;
            // recycled rows keep it, so only the two texts are rebound below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.trash_group_item_no_icon, parent, false);
                ImageView img = ((ImageView) convertView.findViewById(R.id.check));
                img.setImageResource(R.drawable.chevron_right_hts);
                convertView.findViewById(R.id.expand_icon).setVisibility(View.GONE);
                convertView.findViewById(R.id.icon_container).setVisibility(View.GONE);
            }

            PhotoItem info = getItem(position);
            if (info != null) {
                ((TextView) convertView.findViewById(R.id.name)).setText(info.getNameResId());
                ((TextView) convertView.findViewById(R.id.des)).setText(info.getSummary());
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return (mDataList != null ? mDataList.size() : 0);
        }

        @Override
        public PhotoItem getItem(int position) {
            return (mDataList != null ? mDataList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; they stay stable because rows are added only in onCreate and
            // are never removed or reordered.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
