/*
 * Shows a grid of media folders (buckets) built from MediaStore image and/or video rows, grouped
 * by bucket id, each with counts and one cover thumbnail. On resume, and when a media scanner or
 * storage broadcast arrives, the list is rebuilt on the main thread from fresh queries and the
 * grid gets a new adapter. A background AsyncTask then decodes the cover bitmaps one item at a
 * time, posting a handler message after each so the grid redraws as covers arrive. The bucket list
 * and its bitmaps are shared between the main thread and that task, so each rebuild first requests
 * cancellation of the running task and recycles the old bitmaps. Tapping a folder opens
 * PrivacyGallaryChooseActivity with the bucket id, the bucket name and the current choose type.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.BitmapUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.RoundRect;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnItemClickListener itself, so grid taps arrive in onItemClick once
 * doRefreshGallaryBucket registers this activity.
 */
public class PrivacyGallaryBucketActivity extends AbstractPrivacyActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "PrivacyGallaryBucketActivity";
    /**
     * Message codes handled by mHandler: ScanSdFilesReceiver sends MsgScanStart, MsgScanFinish and
     * MsgSDError, and the bitmap loop sends MsgRefreshWhenGetBitMap after each item.
     */
    private static final int MsgDoScanSD = 1;
    private static final int MsgScanStart = 2;
    private static final int MsgScanFinish = 3;
    private static final int MsgSDError = 4;
    private static final int MsgRefreashGallayBucket = 5;
    private static final int MsgRefreshWhenGetBitMap = 6;
    /**
     * Rows whose display name, file path or bucket name is empty are excluded, and in SQLite a
     * NULL in any of them also fails the != '' test, so those rows drop out too.
     */
    private static final String IMAGES_SELECTION = MediaStore.Images.Media.DISPLAY_NAME + "!='' AND " + MediaStore.Images.Media.DATA + "!='' AND "
            + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "!='' ";
    private static final String VIDEO_SELECTION = MediaStore.Video.Media.DISPLAY_NAME + "!='' AND " + MediaStore.Video.Media.DATA + "!='' AND "
            + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "!='' ";

    private GridView mGridView = null;

    /**
     * Looks up a bucket's item by id while rows are read, while mGallayBucketList keeps the
     * first-seen order the grid shows; both are cleared and refilled together.
     */
    private HashMap<Integer, GallaryBucketItem> mHashMap = new HashMap<Integer, GallaryBucketItem>();
    private List<GallaryBucketItem> mGallayBucketList = new ArrayList<GallaryBucketItem>();

    /**
     * Kept as a field so the finally block in initGallaryBucketWithoutBitmap can close whichever
     * query was open when an exception hit.
     */
    private Cursor mCurcor = null;

    private GallaryBucketAdapter mGallaryBucketAdapter = null;

    private ScanSdFilesReceiver scanReceiver;

    // 0, 3: images; 1, 4: videos; otherwise images and videos
    private int mCurrentChooseType;

    private Toolbar toolbar;
    private View mEmptyContainer;
    private TextView emptyView;
    private ImageView emptyImage;
    private int mEmptyImageRes;
    private int mNoItemRes;

    /**
     * Pixel sizes from dimension resources: the square edge and corner radius of each rounded
     * cover thumbnail.
     */
    protected int thumbSize, radisSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place if the base class reads it
        // there.
        this.setNeedCheckSD(true);
        super.onCreate(savedInstanceState);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.pic_img_thumb_size);
        radisSize = getResources().getDimensionPixelSize(R.dimen.pic_img_radis_size);
        // A missing extra defaults to 2, which the query and description code treat as images and
        // videos together.
        mCurrentChooseType = getIntent().getIntExtra("user_choose_type", 2);
        setContentView(R.layout.privacy_image_video_main);

        switch (mCurrentChooseType) {
        case 0:
        case 3:
            initToolBar(getString(R.string.image_add), null);
            break;
        case 1:
        case 4:
            initToolBar(getString(R.string.video_add), null);
            break;
        default:
            initToolBar(getString(R.string.image_add_divider), null);
            break;
        }
        initComponent();
        initScan();
    }

    /**
     * Null or empty title and subtitle are replaced with "" before being set, and the toolbar then
     * becomes the activity's action bar.
     */
    private void initToolBar(CharSequence title, CharSequence subTitle) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        title = TextUtils.isEmpty(title) ? "" : title;
        toolbar.setTitle(title);
        subTitle = TextUtils.isEmpty(subTitle) ? "" : subTitle;
        toolbar.setSubtitle(subTitle);
        setActionBar(toolbar);
    }

    @Override
    public void handleClickEvent(View v) {
        // NOP, Do Nothing.
    }

    protected void initComponent() {
        mGridView = (GridView) findViewById(R.id.grid_view);
        // Landscape and portrait use separate empty-state views, so the ids are chosen by the
        // current orientation.
        mEmptyContainer = findViewById(isLandspace() ? R.id.emptyContainer_land : R.id.emptyContainer);
        emptyView = (TextView) findViewById(isLandspace() ? R.id.empty_view_land : R.id.empty_view);
        emptyImage = (ImageView) findViewById(isLandspace() ? R.id.empty_image_land : R.id.empty_image);
        switch (mCurrentChooseType) {
            case 0:
            case 3:
                mNoItemRes = R.string.photo_no;
                mEmptyImageRes = R.drawable.image;
                break;
            case 1:
            case 4:
                mNoItemRes = R.string.video_no;
                mEmptyImageRes = R.drawable.videocam;
                break;
            default:
                mNoItemRes = R.string.photo_and_video_no;
                mEmptyImageRes = R.drawable.privacy_videos_default_picture;
                break;
        }
        emptyView.setText(mNoItemRes);
        // The column count comes from an integer resource, so it can differ by configuration;
        // onConfigurationChanged reads it again.
        int column = getResources().getInteger(R.integer.privacy_image_gallary_bucket_num_column);
        mGridView.setNumColumns(column);
        emptyImage.setImageResource(mEmptyImageRes);
        // The grid shows this container only while its adapter is empty.
        mGridView.setEmptyView(mEmptyContainer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mGridView.setNumColumns(getResources().getInteger(R.integer.privacy_image_gallary_bucket_num_column));
        // updateEmptyLayout leaves the new container visible, and setEmptyView afterwards hides it
        // again if the adapter has items, so the two calls must stay in this order.
        updateEmptyLayout();
        mGridView.setEmptyView(mEmptyContainer);
    }

    private void updateEmptyLayout() {
        // The old orientation's container is hidden first, so only the new one can be visible
        // after the swap.
        mEmptyContainer.setVisibility(View.GONE);
        mEmptyContainer = findViewById(isLandspace() ? R.id.emptyContainer_land : R.id.emptyContainer);
        emptyView = (TextView) findViewById(isLandspace() ? R.id.empty_view_land : R.id.empty_view);
        emptyImage = (ImageView) findViewById(isLandspace() ? R.id.empty_image_land : R.id.empty_image);
        emptyView.setText(mNoItemRes);
        emptyImage.setImageResource(mEmptyImageRes);
        mEmptyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape.
     */
    private boolean isLandspace() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled before the bitmaps are recycled; its loop checks isCancelled only
        // between items.
        if (mListGallayBucketTask != null) {
            mListGallayBucketTask.cancel(true);
            mListGallayBucketTask = null;
        }
        try {
            // Each item's bitmap reference is cleared before recycle, so the adapter never draws a
            // recycled bitmap through that item.
            for (GallaryBucketItem loaclGallayFolderItem : mGallayBucketList) {
                Bitmap bitmap = loaclGallayFolderItem.bitMap;
                loaclGallayFolderItem.bitMap = null;
                if (null != bitmap) {
                    bitmap.recycle();
                }
            }
            mGallayBucketList.clear();
        } catch (Exception e) {
            LogUtil.e(TAG, "onDestroy Ex=" + e.getMessage());
        }
        // Undoes the registration made in initScan during onCreate.
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Same rebuild sequence as MsgScanFinish and MsgSDError: cancel the old task, rebuild
        // counts without bitmaps, attach a new adapter, then start decoding covers.
        if (mListGallayBucketTask != null) {
            mListGallayBucketTask.cancel(true);
            mListGallayBucketTask = null;
        }
        initGallaryBucketWithoutBitmap();
        doRefreshGallaryBucket();
        mListGallayBucketTask = new ListGallayBucketTask();
        // THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind other
        // AsyncTasks on the default serial executor.
        mListGallayBucketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();
    }

    private void doRefreshGallaryBucket() {
        // A fresh adapter is built over the same list instance that initGallaryBucketWithoutBitmap
        // refills and the bitmap task updates.
        mGallaryBucketAdapter = new GallaryBucketAdapter(this, mGallayBucketList);
        mGridView.setAdapter(mGallaryBucketAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Images are read first and videos second into the same map, so a bucket holding both gets one
     * item. With type 2, bucket 7 holding 3 images and 2 videos: the image pass creates the item
     * with numOfImage 1 and raises it to 3, the video pass finds it and raises numOfVideo from 0
     * to 2, and the cover stays the first image with bitMapType 1.
     */
    private void initGallaryBucketWithoutBitmap() {
        try {
            mHashMap.clear();
            for (GallaryBucketItem loaclGallayFolderItem : mGallayBucketList) {
                Bitmap bitmap = loaclGallayFolderItem.bitMap;
                loaclGallayFolderItem.bitMap = null;
                if (null != bitmap) {
                    bitmap.recycle();
                }
            }
            mGallayBucketList.clear();

            // Only types 0, 2 and 3 query images and only 1, 2 and 4 query videos; any other value
            // runs neither query and leaves the list empty.
            if (mCurrentChooseType == 0
                    || mCurrentChooseType == 3
                    || mCurrentChooseType == 2) {
                mCurcor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, IMAGES_SELECTION, null, null);
                if (mCurcor != null && mCurcor.getCount() > 0) {
                    while (mCurcor.moveToNext()) {
                        // Rows reported by is3dOrLivePhoto are skipped, so they add to no count
                        // and are never chosen as a cover.
                        boolean is3dPhoto = PrivacyFacade.is3dOrLivePhoto(mCurcor);
                        if (is3dPhoto) {
                            continue;
                        }
                        int bucketId = mCurcor.getInt(mCurcor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                        GallaryBucketItem loaclGallayFolderItem = mHashMap.get(bucketId);
                        if (null == loaclGallayFolderItem) {
                            loaclGallayFolderItem = new GallaryBucketItem();
                            mHashMap.put(bucketId, loaclGallayFolderItem);
                            mGallayBucketList.add(loaclGallayFolderItem);
                            loaclGallayFolderItem.bucketId = bucketId;
                            loaclGallayFolderItem.bucketName = mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                            // The first row seen for a bucket supplies its name and cover path;
                            // later rows only increase the count.
                            loaclGallayFolderItem.numOfImage = 1;
                            loaclGallayFolderItem.numOfVideo = 0;

                            loaclGallayFolderItem.bitMapPath = mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            loaclGallayFolderItem.bitMapType = 1;
                        } else {
                            loaclGallayFolderItem.numOfImage++;
                        }
                    }
                }
            }
            // Closed here because the same field is reused for the video query.
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor = null;
            }

            if (mCurrentChooseType == 1
                    || mCurrentChooseType == 4
                    || mCurrentChooseType == 2) {
                mCurcor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, VIDEO_SELECTION, null, null);
                if (mCurcor != null && mCurcor.getCount() > 0) {
                    while (mCurcor.moveToNext()) {
                        boolean is3dPhoto = PrivacyFacade.is3dOrLivePhoto(mCurcor);
                        if (is3dPhoto) {
                            continue;
                        }
                        int bucketId = mCurcor.getInt(mCurcor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                        GallaryBucketItem loaclGallayFolderItem = mHashMap.get(bucketId);
                        if (null == loaclGallayFolderItem) {
                            loaclGallayFolderItem = new GallaryBucketItem();
                            mHashMap.put(bucketId, loaclGallayFolderItem);
                            mGallayBucketList.add(loaclGallayFolderItem);
                            loaclGallayFolderItem.bucketId = bucketId;
                            loaclGallayFolderItem.bucketName = mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                            loaclGallayFolderItem.numOfImage = 0;
                            loaclGallayFolderItem.numOfVideo = 1;

                            loaclGallayFolderItem.bitMapPath = mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            // bitMapType 2 marks a video cover; the bitmap loop treats any value
                            // other than 1 as a video.
                            loaclGallayFolderItem.bitMapType = 2;
                        } else {
                            loaclGallayFolderItem.numOfVideo++;
                        }
                    }
                }
            }
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor = null;
            }

            // Description text depends on the choose type; with the type 2 example above,
            // bucket_description is formatted with 3 and 2.
            if (mGallayBucketList.size() > 0) {
                for (GallaryBucketItem item : mGallayBucketList) {
                    switch (mCurrentChooseType) {
                    case 3:
                    case 0:
                        String desc = getString(R.string.bucket_image_description, item.numOfImage);
                        item.description = desc;
                        break;
                    case 4:
                    case 1:
                        String desc1 = getString(R.string.bucket_video_description, item.numOfVideo);
                        item.description = desc1;
                        break;
                    default:
                        String desc2 = getString(R.string.bucket_description, item.numOfImage, item.numOfVideo);
                        item.description = desc2;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "initGallaryBucketWithoutBitmap Ex=" + e.getMessage());
        } finally {
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor = null;
            }
        }
    }

    /**
     * Runs on the task's worker thread and fills in each item's bitMap in list order. GIF covers
     * use decodeThumbnail with 150, other images become a thumbSize square with corner radius
     * radisSize and are turned by the angle from getRotateAngle when it is not 0, and video covers
     * come from a frame thumbnail rounded the same way.
     */
    private void initGallaryBucketBitmap(AsyncTask task) {
        try {
            if (mGallayBucketList.size() > 0) {
                for (GallaryBucketItem loaclGallayFolderItem : mGallayBucketList) {
                    // Checked before each item, so a cancelled task stops at the next item rather
                    // than in the middle of a decode.
                    if (task.isCancelled()) {
                        return;
                    }
                    try {
                        if (loaclGallayFolderItem.bitMapType == 1) {
                            if (loaclGallayFolderItem.bitMapPath.endsWith(".gif")) {
                                loaclGallayFolderItem.bitMap = DecodeUtils.decodeThumbnail(loaclGallayFolderItem.bitMapPath,
                                        null, 150);
                            } else {
                                RoundRect roundRect = new RoundRect(loaclGallayFolderItem.bitMapPath, thumbSize, thumbSize, radisSize, 1.0f);
                                Bitmap bitmap = DecodeUtils.toRoundRectByPath(roundRect);
                                if (null != bitmap) {
                                    int angle = PrivacyHelper.getRotateAngle(loaclGallayFolderItem.bitMapPath);
                                    if (0 != angle) {
                                        bitmap = PrivacyHelper.adjustPhotoRotation(bitmap, angle, true);
                                    }
                                    loaclGallayFolderItem.bitMap = bitmap;
                                }
                            }
                        } else {
                            Bitmap bitmap = BitmapUtils.getVideoThumbnail(getApplicationContext(), loaclGallayFolderItem.bitMapPath);
                            RoundRect roundRect = new RoundRect(bitmap, thumbSize, thumbSize, radisSize, 1.0f);
                            loaclGallayFolderItem.bitMap = DecodeUtils.toRoundRectByBitmap(roundRect);
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtil.e(TAG, "initGallaryBucketBitmap IllegalArgumentException Ex=" + e.getMessage());
                    }

                    // A refresh after each item makes covers appear one by one. Thread.sleep
                    // throws InterruptedException once cancel(true) has interrupted the thread,
                    // which ends the loop.
                    mHandler.sendEmptyMessage(MsgRefreshWhenGetBitMap);
                    Thread.sleep(1);
                }
            }
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "initGallaryBucketBitmap InterruptedException Ex=" + e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PrivacyGallaryChooseActivity.class);
        // position indexes the same list the adapter was built on, so it picks the tapped folder.
        intent.putExtra("id", mGallayBucketList.get(position).bucketId);
        intent.putExtra("path",mGallayBucketList.get(position).bucketName);
        intent.putExtra("user_choose_type", mCurrentChooseType);
        startActivity(intent);
    }

    /**
     * One grid entry per bucket. bitMap stays null until the background loop decodes it, and
     * description is filled after both queries are done.
     */
    public class GallaryBucketItem {
        public int bucketId;
        public String bucketName;
        public int numOfImage;
        public int numOfVideo;
        public String bitMapPath;
        public int bitMapType;
        public Bitmap bitMap;
        public String description;
    }

    /**
     * Created with the no-argument constructor during field initialization on the main thread, so
     * it is bound to the main looper and messages sent from the task thread run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MsgDoScanSD:
                PrivacyHelper.scanSdCard();
                break;
            case MsgScanStart:
                Log.e("image", "STARTED");
                Toast.makeText(PrivacyGallaryBucketActivity.this, R.string.scan_sd_start, Toast.LENGTH_SHORT).show();
                break;
            case MsgScanFinish:
                Log.e("image", "FINISHED");
                if (mListGallayBucketTask != null) {
                    mListGallayBucketTask.cancel(true);
                    mListGallayBucketTask = null;
                }
                initGallaryBucketWithoutBitmap();
                doRefreshGallaryBucket();
                mListGallayBucketTask = new ListGallayBucketTask();
                mListGallayBucketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Toast.makeText(PrivacyGallaryBucketActivity.this, R.string.scan_sd_finish, Toast.LENGTH_SHORT).show();
                break;
            case MsgSDError:
                Log.e("image", "ERROR");
                if (mListGallayBucketTask != null) {
                    mListGallayBucketTask.cancel(true);
                    mListGallayBucketTask = null;
                }
                initGallaryBucketWithoutBitmap();
                doRefreshGallaryBucket();
                mListGallayBucketTask = new ListGallayBucketTask();
                mListGallayBucketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case MsgRefreashGallayBucket:
                doRefreshGallaryBucket();
                break;
            case MsgRefreshWhenGetBitMap:
                // The adapter exists here because doRefreshGallaryBucket always runs before the
                // task that sends this message is started.
                mGallaryBucketAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    private ListGallayBucketTask mListGallayBucketTask = null;

    private class ListGallayBucketTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            initGallaryBucketBitmap(this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the reference after a normal finish; AsyncTask calls onCancelled instead of
            // this method for a cancelled task.
            mListGallayBucketTask = null;
        }
    }

    private void initScan() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry file: data URIs, and a filter with no data scheme would not match
        // intents that carry data.
        intentFilter.addDataScheme("file");
        scanReceiver = new ScanSdFilesReceiver();
        registerReceiver(scanReceiver, intentFilter);
    }

    /**
     * Runs on the main thread and only forwards each action to mHandler as one message.
     */
    private class ScanSdFilesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                mHandler.sendEmptyMessage(MsgScanStart);
            }
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                mHandler.sendEmptyMessage(MsgScanFinish);
            }
            // Every storage-loss action maps to MsgSDError, which rebuilds the list from whatever
            // MediaStore still returns.
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_SHARED.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_NOFS.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)
                    || Intent.ACTION_MEDIA_EJECT.equals(action)) {
                mHandler.sendEmptyMessage(MsgSDError);
            }
        }
    }
}
