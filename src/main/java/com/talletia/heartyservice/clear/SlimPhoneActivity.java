/*
 * Runs a deep clear screen that scans several storage categories at once and shows each as a list
 * row with a live size and percentage. Each SlimItem starts its own scan on refresh, either
 * through the clear engine's deep scan with a listener or, for installed apps, through an
 * AppSizeTask. Their callbacks post coalesced messages to mHandle, which averages progress across
 * rows, steps each row's displayed size toward the real total every 50 ms, and rebinds the list
 * when a row finishes. Scans are started from onResume, and a finished row's button opens a detail
 * screen whose return brings another refresh.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.InstalledAppsActivity;
import com.talletia.heartyservice.apksmanager.InstalledAppsDisplayManager;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.SlideScrollView;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SlimPhoneActivity extends AbstractHeartyActivity {
    private static final String TAG = "SlimPhoneActivity";
    /**
     * Handler message codes for the progress pass, the size-stepping pass and the list rebind
     * after a row finishes.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_REFRESH_SIZE = 2;

    private static final int MSG_ITEM_FINISH = 3;

    private SlideScrollView mSlideScrollView;

    /**
     * Last average progress applied; reaching 100 unlocks scrolling and ends the storage rotation.
     */
    private int mCurProgress = 0;
    /**
     * Kept outside mDataList so it is refreshed but never drawn; its listener callbacks skip
     * posting UI messages.
     */
    private SlimItem mSimilarPhotoSlimItem = null;
    /**
     * The one app-size scan in flight; every task callback first checks it is still this task, so
     * nulling the field disowns a running task.
     */
    private SlimItem.AppSizeTask mAppSizeTask = null;
    /**
     * Set when the installed-apps row is opened, so the next refresh reruns the app-size scan
     * instead of marking that item finished at once.
     */
    private boolean mNeedRefreshAppSize = false;

    private List<SlimItem> mDataList = null;
    private BaseAdapter mAdapter = null;
    private int mThemeType = ThemeUtils.getCurrentThemeType();
    private Context mContext;

    private ClearStorageUtils mClearStorageUtils;
    private ClearEngineInterface mClearEngineInterface;
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread creating
     * the activity and every message below is handled there, even when posted from scan callbacks.
     */
    private Handler mHandle = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case MSG_REFRESH_PROGRESS:
                    // Drops any other queued progress pass, since this one recomputes from current
                    // values.
                    removeMessages(MSG_REFRESH_PROGRESS);
                    if (mDataList != null && !isFinishing()){
                        int progress = 0;
                        int dataNum = 0;
                        for (SlimItem slimItem : mDataList){
                            // Rows whose type equals SCANNING or FINISH (1 and 2) are left out of
                            // the average; the others count equally. Example: five counted rows at
                            // 40, 80, 100, 100 and 30 give 350 / 5 = 70.
                            if (slimItem.mType != SlimItem.FINISH && slimItem.mType != SlimItem.SCANNING){
                                dataNum ++;
                                progress += slimItem.mProgress;
                            }
                            // Rows bound while unfinished hold live text views from getView;
                            // finished rows had them cleared, so they are skipped.
                            if (slimItem.mProgressTextVies != null){
                                if (slimItem.mProgress > 0){
                                    slimItem.mProgressTextVies.setText(slimItem.mProgress + "%");
                                }else {
                                    slimItem.mProgressTextVies.setText(null);
                                }
                            }
                        }
                        // Guards division by zero when no row is counted, leaving progress at 0.
                        if (dataNum > 0){
                            progress /= dataNum;
                        }
                        if (mCurProgress != progress){
                            if (mCurProgress > progress){
                                mCurProgress = progress;
                            }
                            mCurProgress = progress;
                            // Only reached when the average changes, so the 500 ms unlock and
                            // rotation end run on each change that lands at or above 100.
                            if(mCurProgress >= 100){
                                mHandle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSlideScrollView.setCanScroll(true);
                                        mSlideScrollView.setScrollNotBelowMiddle(false);
                                        mClearStorageUtils.endRotate();
                                    }
                                }, 500);
                            }

                        }
                    }
                    break;
                case MSG_REFRESH_SIZE:
                    if (mDataList != null && !isFinishing()){
                        // Any row still stepping toward its real size schedules another pass 50 ms
                        // later; once none returns true the stepping stops until the next
                        // publishSize.
                        long needRefreshDelay = -1;
                        for (SlimItem slimItem : mDataList){
                            if (slimItem.refreshSize()){
                                needRefreshDelay = 50;
                            }
                        }
                        if (needRefreshDelay > 0){
                            publishSize(needRefreshDelay);
                        }
                    }
                    break;
                case MSG_ITEM_FINISH:
                    // Rebinding lets getView switch finished rows to their button layout and
                    // detach their live text views.
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * A delay of zero or less replaces any pending pass with an immediate one; a positive delay
     * schedules only when none is pending, so a burst of callbacks yields one pass per window.
     * Example: progress reports every 100 ms with delay 500 give about one pass every 500 ms.
     */
    private void publishProcess(long delay){
        if (delay <= 0){
            mHandle.removeMessages(MSG_REFRESH_PROGRESS);
            Message message = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandle.sendMessage(message);
        }else if (!mHandle.hasMessages(MSG_REFRESH_PROGRESS)){
            Message message = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandle.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Same coalescing rules as publishProcess, for the size-stepping message; callers pass 50.
     */
    private void publishSize(long delay){
        if (delay <= 0){
            mHandle.removeMessages(MSG_REFRESH_SIZE);
            Message message = mHandle.obtainMessage(MSG_REFRESH_SIZE);
            mHandle.sendMessage(message);
        }else if (!mHandle.hasMessages(MSG_REFRESH_SIZE)){
            Message message = mHandle.obtainMessage(MSG_REFRESH_SIZE);
            mHandle.sendMessageDelayed(message, delay);
        }
    }

    /**
     * At most one finish message is queued, so several rows finishing together cause a single list
     * rebind.
     */
    private void publishItemFinish(){
        if (!mHandle.hasMessages(MSG_ITEM_FINISH)){
            mHandle.sendEmptyMessage(MSG_ITEM_FINISH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mClearEngineInterface = ClearEngineInterface.getInstance();
        setContentView(R.layout.deep_clear_trash_layout);
        initActionBar(getString(R.string.deep_clear), null);
        mClearStorageUtils = new ClearStorageUtils(SlimPhoneActivity.this);
        ListView scanList = (ListView) findViewById(R.id.list);
        mAdapter = new SlimListAdapter();
        scanList.setAdapter(mAdapter);
        scanList.setSelector(android.R.color.transparent);
        mSlideScrollView = (SlideScrollView) findViewById(R.id.slide_scroll_view);
        initDataList();
        // First progress pass; later passes come only from publishProcess calls made by scan
        // callbacks.
        mHandle.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);

        // Without the permissions every row is marked finished at once, so rows show a size or the
        // none text instead of spinners, and scrolling is unlocked.
        if (hasPermissions(ClearUtils.requestPermissions)) {
            mClearStorageUtils.startRotate();
        } else {
            checkMyPermissions(ClearUtils.requestPermissions);
            for (SlimItem slimItem : mDataList){
                slimItem.mHasFinish = true;
            }
            publishItemFinish();
            mSlideScrollView.setCanScroll(true);
            mSlideScrollView.setScrollNotBelowMiddle(true);
        }
    }

    /**
     * Builds the rows once; the adapter maps positions straight to this list, so insertion order
     * is on-screen order and position ids stay stable.
     */
    private void initDataList(){
        if (mDataList == null){
            mDataList = new ArrayList<SlimItem>();

            // These two rows carry type values 1 and 2, which getNameResId and getDrawableRes map
            // to the radio_file and video_file entries.
            SlimItem scanningItem = new SlimItem(SlimItem.SCANNING);
            mDataList.add(scanningItem);
            SlimItem finishItem = new SlimItem(SlimItem.FINISH);
            mDataList.add(finishItem);

            SlimItem bigFilesItem = new SlimItem(0);
            mDataList.add(bigFilesItem);

            SlimItem imageItem = new SlimItem(3);
            mDataList.add(imageItem);

            SlimItem weixinItem = new SlimItem(5);
            mDataList.add(weixinItem);

            SlimItem appDataItem = new SlimItem(6);
            mDataList.add(appDataItem);

            SlimItem installedAppItem = new SlimItem(SlimItem.SPACE_SCAN_APP_INFO);
            mDataList.add(installedAppItem);

            // Not added to the list, so no row is drawn for it.
            mSimilarPhotoSlimItem = new SlimItem(4);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts or restarts each item's scan on every resume, including after returning from a
        // detail screen; refresh leaves items already SCANNING alone.
        updateCleanTrashInfo();
        mClearStorageUtils.updateStorageView();
    }

    @Override
    public void doWhileAfterRequestFailure() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Cancelling the task and clearing mAppSizeTask makes that task's later callbacks fail their
     * ownership check, so they stop updating the item and posting messages.
     */
    private void destroySelf(){
        if (mAppSizeTask != null){
            mAppSizeTask.cancelScan();
            mAppSizeTask = null;
        }
        mSimilarPhotoSlimItem = null;
    }
    @Override
    public void onBackPressed() {
        destroySelf();
        // Any exception from the framework's back handling is logged instead of propagated.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    @Override
    protected void onDestroy() {
        destroySelf();
        super.onDestroy();
    }

    private void updateCleanTrashInfo() {
        if (mDataList != null && mDataList.size() > 0){
            for (SlimItem slimItem : mDataList){
                slimItem.refresh();
            }
            mAdapter.notifyDataSetChanged();
            if (mSimilarPhotoSlimItem != null){
                mSimilarPhotoSlimItem.refresh();
            }
        }
    }

    /**
     * Binds each SlimItem to a row, which is either an unfinished row whose text views the item
     * writes into directly, or a finished row with an optional button that opens a detail screen
     * for that item's type.
     */
    class SlimListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SlimListAdapter(){
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check box and expand icon are hidden only on first inflation; recycled rows keep
            // that state.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.trash_group_item, parent,
                        false);
                convertView.findViewById(R.id.check).setVisibility(View.GONE);
                convertView.findViewById(R.id.expand_icon).setVisibility(View.GONE);
            }
            final SlimItem item = getItem(position);
            final Button btn = (Button) convertView.findViewById(R.id.btn);
            final int colorAccent = ThemeUtils.getCurrentThemeColor();
            // Adds the accent's alpha bits masked by 0x42000000 to the whole accent in int
            // arithmetic. Example: opaque accent 0xFF2196F3 plus 0x42000000 wraps to 0x412196F3,
            // same RGB with alpha 0x41, passed as the fourth color.
            int disableColor = (colorAccent & 0x42000000) + colorAccent;
            btn.setTextColor(DecodeUtils.createColorStateList(colorAccent, colorAccent, colorAccent, disableColor));
            if (item != null){
                ((TextView) convertView.findViewById(R.id.name)).setText(item.getNameResId());
                ImageView iconImg = ((ImageView) convertView.findViewById(R.id.icon));
                iconImg.setImageResource(item.getDrawableRes());
                iconImg.setImageTintList(ColorStateList.valueOf(getResources().getColor(item.getBgColor())));
                final TextView des = (TextView) convertView.findViewById(R.id.des);
                des.setText(item.getSummary());
                final TextView des2 = (TextView) convertView.findViewById(R.id.des2);

                final ProgressBar progress = (ProgressBar)convertView
                        .findViewById(R.id.progress);
                // Clearing the item's live text views stops the handler writing into a view that
                // may be recycled for another item.
                if (item.mHasFinish){
                    progress.setVisibility(View.GONE);
                    item.mSizeTextVies = null;
                    item.mProgressTextVies = null;
                    // The button shows only when the result has child entries; the installed-apps
                    // item gets one synthetic child when its total is above zero.
                    if (TrashInfo.hasChild(item.mTrashList)) {
                        btn.setVisibility(View.VISIBLE);
                    }else{
                        btn.setVisibility(View.GONE);
                    }
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            // The item type picks the detail screen; types without a case,
                            // including 0, open FilesSelectActivity. The type is also sent as
                            // deep_scan_type.
                            switch (item.mType){
                                case 3:
                                    intent = new Intent(mContext, PhotoListActivity.class);
                                    break;
                                case 6:
                                    intent = new Intent(mContext, AppDataActivity.class);
                                    break;
                                case 5:
                                    intent = new Intent(mContext, WechatFileActivity.class);
                                    break;
                                case SlimItem.SPACE_SCAN_APP_INFO:
                                    // Marks the app-size total stale so the refresh on return
                                    // reruns AppSizeTask.
                                    mNeedRefreshAppSize = true;
                                    intent = new Intent(mContext, InstalledAppsActivity.class);
                                    break;
                                default:
                                    intent = new Intent(mContext, FilesSelectActivity.class);
                                    break;
                            }
                            intent.putExtra("deep_scan_type", item.mType);
                            StandardInterfaceUtils.startActivitySafe(mContext, intent);
                        }
                    });
                    des2.setVisibility(View.GONE);
                }else{
                    // The spinner drawable is built only when the bar is not already visible, so a
                    // recycled unfinished row keeps its drawable.
                    if(progress.getVisibility() != View.VISIBLE){
                        progress.setVisibility(View.VISIBLE);
                        ProgressDrawable mIndeterminate  = new ProgressDrawable();
                        mIndeterminate.setTint(getResources().getColor(R.color.black_54));
                        int diameter = (int)getResources().getDimension(R.dimen.setting_switch_diameter);
                        mIndeterminate.setBounds(1, 1, diameter, diameter);
                        progress.setIndeterminateDrawable(mIndeterminate);
                    }
                    des2.setVisibility(View.VISIBLE);
                    if (item.mProgress > 0){
                        des2.setText(item.mProgress + "%");
                    }else{
                        des2.setText(null);
                    }
                    // Hands the row's text views to the item so refreshSize and the progress pass
                    // can update them without rebinding the list.
                    item.mSizeTextVies = des;
                    item.mProgressTextVies = des2;
                    btn.setVisibility(View.GONE);
                    btn.setOnClickListener(null);
                }

            }
            return convertView;
        }


        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public SlimItem getItem(int position) {
            // Returns null when the list is absent, which getView tolerates by leaving the row
            // unbound.
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ids are positions, which stay stable only because mDataList is built once and never
         * reordered.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }


    /**
     * One scan category: it holds its scan result, progress and displayed size, starts its own
     * scan on refresh, and receives engine or app-size callbacks that update these fields and post
     * handler messages.
     */
    private class SlimItem{
        /**
         * Values for mState; SCANNING and FINISH are also compared with mType in the progress
         * pass.
         */
        static final int INIT = 0;
        static final int SCANNING = 1;
        static final int FINISH = 2;
        static final int SPACE_SCAN_APP_INFO = 8;

        int mType;
        int mState = INIT;
        TrashInfo mTrashList;
        int mProgress = 0;
        /**
         * After the first scan, later refreshes use deep-scan mode 2 instead of 0, and the
         * installed-apps item rescans only when asked.
         */
        boolean mHasScan = false;
        /**
         * Never reset to false; it decides the finished row layout, snapping of the shown size,
         * and where app-size results accumulate.
         */
        boolean mHasFinish = false;
        /**
         * Power of ten used by getSizeStep; it only grows, also across rescans.
         */
        private long mSizeStep = 1l;
        /**
         * Size shown while scanning, stepped toward the real total.
         */
        private long mCurSize = 0;

        /**
         * Live row views, set while the row is bound unfinished and cleared once bound finished;
         * null means no direct text updates.
         */
        private TextView mSizeTextVies;
        private TextView mProgressTextVies;

        SlimItem(int type){
            mType = type;

        }
        int getDrawableRes(){
            switch (mType){
                case 3:
                    return R.drawable.ic_pic;
                case 1:
                    return R.drawable.music;
                case 2:
                    return R.drawable.videocam;
                case 6:
                    return R.drawable.ic_deep_clean_appdate;
                case 5:
                    return R.drawable.ic_deep_clean_weixin;
                case SPACE_SCAN_APP_INFO:
                    return R.drawable.ic_install_app;
            }
            // Unlisted types, including 0, fall back to the large-file icon.
            return R.drawable.ic_large_file;
        }
        int  getBgColor(){
            switch (mType){
                //类型背景颜色
                case 0:
                    return R.color.orange_backgroun_color;
                case 3:
                    return R.color.green_background_color;
                case 1:
                    return R.color.red_background_color;
                case 2:
                    return R.color.permission_icon_color;
                case 6:
                    return R.color.blue_background_color;
                case 5:
                    return R.color.green_background_color;
                case SPACE_SCAN_APP_INFO:
                    return R.color.virus_icon_color;
            }
            return R.color.black_26;
        }

        /**
         * Picks the increment for one size tick. mSizeStep rises until its tenfold is at least a
         * hundredth of the total, and the step is ten times that while more than a hundred
         * mSizeSteps remain. Example: total 5,000,000 gives step 50,000 and mSizeStep 10,000; from
         * 0 the remaining 5,000,000 exceeds 1,000,000, so each tick adds 100,000 until 4,000,000,
         * then 10,000.
         */
        private long getSizeStep(){
            long totalSize = 0;
            if (mTrashList != null){
                totalSize = mTrashList.getSize();
            }
            long step = totalSize / 100;
            while (step > mSizeStep * 10){
                mSizeStep *=  10;
            }
            if (totalSize - mCurSize > mSizeStep * 100){
                return mSizeStep * 10;
            }
            return mSizeStep;
        }
        /**
         * Engine callbacks for this item; the similar-photo item updates its own fields but posts
         * nothing, and nothing is posted once the activity is finishing.
         */
        ClearEngineInterface.TrashListener mListener = new ClearEngineInterface.TrashListener() {
            @Override
            public void onBackgroundCleaning() {
            }

            @Override
            public void onScanStarted(TrashInfo scanList) {
                // This result object is read by refreshSize on each size pass while the scan runs.
                mTrashList = scanList;
            }
            @Override
            public void onTrashFound(long size) {
                if (mSimilarPhotoSlimItem != SlimItem.this && !isFinishing()){
                    // Only requests a size-stepping pass; the reported size is not stored here.
                    publishSize(50);
                }
            }

            @Override
            public void onScanProcessChange(int process, String path) {
                // Repeated reports of the same percent are ignored.
                if (mProgress != process){
                    mProgress = process;
                    if (mSimilarPhotoSlimItem != SlimItem.this && !isFinishing()){
                        publishProcess(500);
                    }
                }
            }

            @Override
            public void onScanFinished(TrashInfo scanList) {
                Log.i(TAG, "onScanFinished");
                mTrashList = scanList;
                // Progress is forced to 100 and the item marked finished before the rebind,
                // progress and size passes are requested.
                mProgress = 100;
                mHasFinish = true;
                mState = FINISH;
                if (mSimilarPhotoSlimItem != SlimItem.this && !isFinishing()){
                    publishItemFinish();
                    publishProcess(500);
                    publishSize(50);
                }
            }
        };
        /**
         * Advances the shown size by one step and returns true while more steps remain. A finished
         * item snaps to its real size, and an overshoot is clamped to it. The finally block
         * updates the bound text on every path, early returns included. Example: real 250, shown
         * 200, step 100 gives 300, clamped to 250, returns false.
         */
        private boolean refreshSize(){
            try {
                long realSize = 0;
                if (mTrashList != null){
                    realSize = mTrashList.getSize();
                }
                if (mHasFinish){
                    mCurSize = realSize;
                    return false;
                }else{
                    mCurSize = mCurSize + getSizeStep();
                    if (mCurSize > realSize){
                        mCurSize = realSize;
                        return false;
                    }else if (mCurSize >= realSize){
                        return false;
                    }else{
                        return true;
                    }
                }
            }finally {
                if (mSizeTextVies != null){
                    mSizeTextVies.setText(getSummary());
                }
            }
        }

        /**
         * Finished items show the exact total; unfinished items show the stepped value.
         */
        private long getCurSize(){
            if (mHasFinish){
                return mTrashList != null ? mTrashList.getSize() : 0;
            }
            return mCurSize;
        }

        /**
         * Starts a task only if none is running, on the shared thread pool so it runs beside other
         * tasks; clearing mNeedRefreshAppSize means a later refresh will not rerun it unless a row
         * click sets it again.
         */
        private void startAppSizeTask(){
            Log.i(TAG, "startAppSizeTask" + mAppSizeTask);
            if (mAppSizeTask == null){
                mAppSizeTask = new AppSizeTask();
                mAppSizeTask.mScanType = 1;
                mAppSizeTask.mSystemFlag = 6;
                mAppSizeTask.mExceptFilter = InstalledAppsDisplayManager.getFilterPackage();
                mAppSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mNeedRefreshAppSize = false;
            }
        }
        /**
         * Does nothing while SCANNING. First call: engine deep scan in mode 0, or for installed
         * apps an empty result and a new app-size task. Later calls: deep scan in mode 2, or for
         * installed apps a new task only when mNeedRefreshAppSize is set, otherwise FINISH at once
         * so a later refresh can run again.
         */
        void refresh(){
            if (mState != SCANNING){
                mState = SCANNING;
                if (mHasScan){
                    if (mType != SPACE_SCAN_APP_INFO){
                        mClearEngineInterface.deepScanTrash(mListener, mType, 2);
                    }else{
                        if (mNeedRefreshAppSize){
                            startAppSizeTask();
                        }else{
                            mState = FINISH;
                        }
                    }

                }else{
                    if (mType != SPACE_SCAN_APP_INFO){
                        mClearEngineInterface.deepScanTrash(mListener, mType, 0);
                    }else {
                        if (mAppSizeTask == null){
                            // The empty result must exist first because the task callbacks add
                            // into mTrashList.mSize.
                            mTrashList = new TrashInfo();
                            mTrashList.mSize = 0;
                            startAppSizeTask();
                        }
                    }
                }
                mHasScan = true;
            }
        }

        int getNameResId(){
            switch (mType){
                case 0:
                    return R.string.big_file;
                case 3:
                    return R.string.photo;
                case 1:
                    return R.string.radio_file;
                case 2:
                    return R.string.video_file;
                case 6:
                    return R.string.app_cache_file;
                case 5:
                    return R.string.wechat_file;
                case SPACE_SCAN_APP_INFO:
                    return R.string.installed_software_label;
            }
            // Type 4 and other unlisted types get 0; every type placed in mDataList has a case.
            return 0;
        }

        String getSummary() {
            // A finished scan with no child entries shows the none string instead of a size.
            if (mHasFinish && !TrashInfo.hasChild(mTrashList)){
                return getString(R.string.none);
            }
            return StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), getCurSize());
        }

        /**
         * Collects installed-app sizes for this item. On the first scan sizes go straight into
         * mTrashList.mSize so the row counts up; on a rescan, with mHasFinish already true, they
         * gather in mSize and replace the shown total only in onFinish, so the old figure stays
         * until the new one is complete.
         */
        class AppSizeTask extends AppCacheUtils.ListTask {
            long mSize = 0;
            @Override
            protected void onFound(String packageName, long size) {
                // Zero sizes and callbacks from a disowned task are skipped.
                if (size > 0 && mAppSizeTask == this){
                    if (mHasFinish){
                        mSize += size;
                    }else{
                        mTrashList.mSize += size;
                        publishSize(50);
                    }
                }
            }

            @Override
            protected void onScanProgress(int progress) {
                // Progress only moves during the first scan; on a rescan the finished item keeps
                // its earlier 100.
                if (mProgress != progress){
                    if (mAppSizeTask == this && !mHasFinish){
                        mProgress = progress;
                        publishProcess(500);
                    }
                }

            }

            @Override
            protected void onFinish(Map<String,Long> map) {
                if (mAppSizeTask == this){
                    if (mHasFinish){
                        mTrashList.mSize = mSize;
                    }else{
                        // A single child entry carrying the total makes TrashInfo.hasChild true,
                        // which shows the row's button; a zero total leaves no child and the none
                        // text.
                        if (mTrashList.mSize > 0){
                            TrashInfo trashInfo = new TrashInfo();
                            trashInfo.mSize = mTrashList.mSize;

                            mTrashList.mChildTrashInfo = new ArrayList<TrashInfo>();
                            mTrashList.mChildTrashInfo.add(trashInfo);
                        }
                        mProgress = 100;
                        publishProcess(500);
                    }
                }
            }

            @Override
            protected void onPostExecute(Map<String, Long> map) {
                if (mAppSizeTask == this){
                    mAppSizeTask = null;
                    if (mTrashList.mSize <= 0){
                        mTrashList.mChildTrashInfo = null;
                    }else {
                        if (TrashInfo.hasChild(mTrashList)){
                            mTrashList.mChildTrashInfo.get(0).mSize = mTrashList.mSize;
                        }
                    }
                    mHasFinish = true;
                    mState = FINISH;

                    publishItemFinish();
                    publishSize(50);
                }
            }
        }
    }

}
