/*
 * Shows the results of a QQ deep scan (scan type 7) as four categories, pictures, audio, video and
 * cache, and lets the user open a category or delete the cache. onResume clears the shared totals
 * and lists and starts the scan with the inherited listener. When mTrashList has children,
 * refreshUI hands them to a pool thread, which buckets them by file type and group id and then
 * posts a UI-thread refresh that fades views and writes sizes. Those totals and lists are shared
 * by the pool thread and the UI thread, and are cleared and refilled under the activity's lock.
 * Confirming the cache dialog runs DeleteTrashTask on a copy of the cache list; it deletes files,
 * updates the database through deleteSync, then prunes mTrashList and calls refreshUI again.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ButtonZTE;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the three category rows and the cache button.
 */
public class QQFileActivity extends AbstractFileActivity implements View.OnClickListener{
    private static final String TAG = "QQFileActivity";
    private static final int QQ_PIC_GROUPID = 1;
    private static final int QQ_AUDIO_GROUPID = 2;
    private static final int QQ_VIDEO_GROUPID = 3;
    /**
     * The only group id that isCacheFile treats as cache.
     */
    private static final int QQ_RECOVERY_GROUPID = 2001;
    private static final int QQ_CANNOT_RECOVERY_GROUPID = 2002;

    private Toolbar toolbar;
    private ProgressBar cacheProgressBar;
    private ProgressBar picProgressBar;
    private ProgressBar videoProgressBar;
    private ProgressBar audioProgressBar;
    private ImageView picArrowImg;
    private ImageView videoArrowImg;
    private ImageView audioArrowImg;
    private RelativeLayout qqPicFileLayout;
    private RelativeLayout qqVideoFileLayout;
    private RelativeLayout qqAudioFileLayout;
    private TextView qqCacheSizeTv;
    private TextView qqPicFileSizeTv;
    private TextView qqVideoFileSizeTv;
    private TextView qqAudioFileSizeTv;

    private ButtonZTE cacheBtn;
    private RelativeLayout headerLayout;
    private RelativeLayout cacheFileLayout;
    private ImageView cacheImg;
    private ImageView picImg;
    private ImageView videoImg;
    private ImageView audioImg;


    /**
     * Byte totals per category, zeroed by initValues and summed by getTrashRunnable on a pool
     * thread; qqTotalSize is the sum of the four and drives the header.
     */
    private long cacheTotalSize;
    private long qqVideoTotalSize;
    private long qqPicTotalSize;
    private long qqAudioTotalSize;
    private long qqTotalSize;
    /**
     * Entries per category, created in initViews and null before it; the cache list is what the
     * delete dialog receives.
     */
    private List<TrashInfo> cacheList;
    private List<TrashInfo> qqPicList;
    private List<TrashInfo> qqVideoList;
    private List<TrashInfo> qqAudioList;
    /**
     * Filled in step with the matching TrashInfo list, one parcelable record per entry, and sent
     * whole to the list screen when a category holds more than one entry.
     */
    private ArrayList<SerializableTrashInfo> qqPicSerializableList;
    private ArrayList<SerializableTrashInfo> qqVideoSerializableList;
    private ArrayList<SerializableTrashInfo> qqAudioSerializableList;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread;
     * getTrashRunnable uses it to hand off to refreshTrashRunnable.
     */
    private Handler handler = new Handler();

    private Runnable getTrashRunnable = new Runnable() {

        @Override
        public void run() {
            // This runs on a pool thread and writes the totals and lists that the UI thread later
            // reads. The refresh is posted only after the loop ends, so the UI sees finished sums.
            // The checks run in order picture, audio, video, cache, so each entry lands in at most
            // one bucket. Entries in no bucket are logged but left out of qqTotalSize.
            // Sums and lists are cleared under the same lock as the refill, so two refreshes close
            // together do not both add onto one cleared set.
            synchronized (QQFileActivity.this) {
            initValues();
            for (TrashInfo trashInfo : mTrashList.mChildTrashInfo) {

                String groupIds = trashInfo.getGroupIds();

                // Type codes 1 and 4 count as pictures, 3 as audio, 2 and 5 as video; anything
                // else can only become cache, through its group ids.
                int fileType = trashInfo.getIntFileType();
                if (isPicFile(fileType)) {
                    long size = trashInfo.getSize();
                    qqTotalSize += size;
                    qqPicTotalSize += size;
                    qqPicList.add(trashInfo);
                    // The size read once above is reused for the record, so the record and the
                    // total agree.
                    SerializableTrashInfo serializableTrashInfo = generateSerializableTrashInfo(
                            trashInfo, size);
                    qqPicSerializableList.add(serializableTrashInfo);
                } else if (isAudioFile(fileType)) {
                    long size = trashInfo.getSize();
                    qqTotalSize += size;
                    qqAudioTotalSize += size;
                    qqAudioList.add(trashInfo);
                    SerializableTrashInfo serializableTrashInfo = generateSerializableTrashInfo(
                            trashInfo, size);
                    qqAudioSerializableList.add(serializableTrashInfo);
                } else if (isVideoFile(fileType)) {
                    long size = trashInfo.getSize();
                    qqTotalSize += size;
                    qqVideoTotalSize += size;
                    qqVideoList.add(trashInfo);
                    SerializableTrashInfo serializableTrashInfo = generateSerializableTrashInfo(
                            trashInfo, size);
                    qqVideoSerializableList.add(serializableTrashInfo);
                } else if(isCacheFile(fileType,groupIds)){
                    long size = trashInfo.getSize();
                    qqTotalSize += size;
                    cacheTotalSize += size;
                    cacheList.add(trashInfo);
                }else {
                    Log.d(TAG, "getName: " + trashInfo.getName());
                    Log.d(TAG, "getSize: " + trashInfo.getSize());
                    Log.d(TAG, "getFileType: " + trashInfo.getIntFileType());
                    Log.d(TAG, "getGroupIds: " + trashInfo.getGroupIds());
                }
            }
            }

            // Posted after the lock is released; the UI runnable reads the fields without taking
            // it.
            handler.post(refreshTrashRunnable);
        }

    };

    /**
     * Handles only empty categories: it hides their spinner and chevron and fades in their size
     * text, while displayTrashSize, called last, reveals the non-empty ones and writes every size.
     */
    private Runnable refreshTrashRunnable = new Runnable() {

        @Override
        public void run() {

            // For an empty cache the spinner fades to invisible and the button leaves the layout
            // with GONE.
            if(cacheList == null || cacheList.size() == 0){
                goneAnimation(cacheProgressBar);
                cacheBtn.setVisibility(View.GONE);
            }

            if(qqPicList == null || qqPicList.size() == 0){
                picProgressBar.setVisibility(View.GONE);
                picArrowImg.setVisibility(View.GONE);
                visibilityAnimation(qqPicFileSizeTv);
            }

            if(qqVideoList == null || qqVideoList.size() == 0){
                videoProgressBar.setVisibility(View.GONE);
                videoArrowImg.setVisibility(View.GONE);
                visibilityAnimation(qqVideoFileSizeTv);
            }

            if (qqAudioList == null || qqAudioList.size() == 0) {
                audioProgressBar.setVisibility(View.GONE);
                audioArrowImg.setVisibility(View.GONE);
                visibilityAnimation(qqAudioFileSizeTv);
            }
            displayTrashSize(qqTotalSize);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After the super call, initViews must run before initViewsInfo, which writes to the
        // empty-state views that initViews looks up, and initViewsInfo before initToolbar, which
        // takes mTrashName from it.
        super.onCreate(savedInstanceState);
        initViews();
        initViewsInfo();
        initToolbar(mTrashName);
        // Stores the current time under a key named after the QQ package in the clear_info
        // preferences, then sends one analytics event for entering this screen.
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        SettingUtils.putLongSetting(sp, "deep_scan_app_enter_time_com.tencent.mobileqq", System.currentTimeMillis());
        Bundle bundle = new Bundle();
        bundle.putString("function_name","QQ");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    private void initToolbar(String title) {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setActionBar(toolbar);
    }

    private void initViews() {
        setContentView(R.layout.clear_qq_activity);
        // The loading spinner gets a tinted ProgressDrawable as its indeterminate drawable; the
        // loading view stays visible until refreshUI finds children.
        ProgressBar loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loadingProgress.setIndeterminateDrawable(progressDrawable);
        findViewById(android.R.id.empty).setVisibility(View.GONE);
        mEmptyTextView = (TextView) findViewById(R.id.empty_text);
        mEmptyImageView = (ImageView)findViewById(R.id.empty_view);
        mLoadView = findViewById(R.id.loading_view);
        mLoadView.setVisibility(View.VISIBLE);
        headerLayout = (RelativeLayout)findViewById(R.id.header_layout);
        cacheFileLayout = (RelativeLayout)findViewById(R.id.cache_file_layout);
        qqPicFileLayout = (RelativeLayout)findViewById(R.id.qq_pic_layout);
        qqPicFileLayout.setOnClickListener(this);
        qqVideoFileLayout = (RelativeLayout)findViewById(R.id.qq_video_layout);
        qqVideoFileLayout.setOnClickListener(this);
        qqAudioFileLayout = (RelativeLayout) findViewById(R.id.qq_audio_layout);
        qqAudioFileLayout.setOnClickListener(this);
        qqCacheSizeTv = (TextView)findViewById(R.id.cache_size);
        qqPicFileSizeTv = (TextView)findViewById(R.id.qq_pic_size);
        qqAudioFileSizeTv = (TextView) findViewById(R.id.qq_audio_size);
        qqVideoFileSizeTv = (TextView)findViewById(R.id.qq_video_size);

        cacheProgressBar = (ProgressBar)findViewById(R.id.cache_progress);
        cacheBtn = (ButtonZTE)findViewById(R.id.cache_button);
        cacheBtn.setOnClickListener(this);
        // Disabled until displayTrashSize finds a cache total above zero, so the delete dialog
        // cannot open on an empty cache.
        cacheBtn.setEnabled(false);
        picProgressBar = (ProgressBar)findViewById(R.id.pic_progress);
        videoProgressBar = (ProgressBar)findViewById(R.id.video_progress);
        audioProgressBar = (ProgressBar) findViewById(R.id.audio_progress);
        picArrowImg = (ImageView)findViewById(R.id.chevron_right_pic);
        videoArrowImg = (ImageView)findViewById(R.id.chevron_right_video);
        audioArrowImg = (ImageView) findViewById(R.id.chevron_right_audio);
        // The lists are created once here; initValues only clears them, so the references the
        // runnables use stay the same.
        cacheList = new ArrayList<TrashInfo>();
        qqPicList = new ArrayList<TrashInfo>();
        qqVideoList = new ArrayList<TrashInfo>();
        qqAudioList = new ArrayList<TrashInfo>();
        qqPicSerializableList = new ArrayList<SerializableTrashInfo>();
        qqAudioSerializableList = new ArrayList<SerializableTrashInfo>();
        qqVideoSerializableList = new ArrayList<SerializableTrashInfo>();
        cacheImg = (ImageView)findViewById(R.id.cache_img);
        picImg = (ImageView)findViewById(R.id.qq_pic_img);
        videoImg = (ImageView)findViewById(R.id.qq_video_img);
        audioImg = (ImageView) findViewById(R.id.qq_audio_img);
        // When NubiaUtil.isNubiaPro() is true, the four category icons are swapped for alternate
        // drawables.
        if (NubiaUtil.isNubiaPro()) {
            cacheImg.setImageDrawable(getDrawable(R.drawable.ic_cache_img_nubia));
            picImg.setImageDrawable(getDrawable(R.drawable.ic_picture_img_nubia));
            videoImg.setImageDrawable(getDrawable(R.drawable.ic_video_img_nubia));
            audioImg.setImageDrawable(getDrawable(R.drawable.ic_audio_img_nubia));
        }

    }


    protected void initViewsInfo() {
        // Scan type 7 is also passed to deepScanTrash in onResume and to the records and screens
        // built from onClick.
        mScanType = 7;
        mTrashName = getString(R.string.qq_file);
        mEmptyImageView.setImageResource(R.drawable.ic_clear_empty_folder);
        mEmptyTextView.setText(getString(R.string.no_qq_files));
    }

    @Override
    protected void initMenuBtns() {

    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void refreshUI() {
        // The scan runner clears counters and lists before it refills them, so repeated
        // refreshes do not double the sums. With no children, they are cleared too, every
        // category shows "0B", and the header and the cache button are hidden.
        if (TrashInfo.hasChild(mTrashList)) {
            // Hiding the loading view before the pool work starts leaves each category showing its
            // own spinner until refreshTrashRunnable arrives.
            if(mLoadView != null){
                mLoadView.setVisibility(View.GONE);
            }
            // The same runnable object is submitted each time; overlapping runs serialize on the
            // activity lock.
            ThreadPoolUtil.getInstance().executeRunnable(getTrashRunnable);
        }else {

            // Empty scan: everything is hidden or reset here on the UI thread, with no pool work.
            goneAnimation(cacheProgressBar);
            picProgressBar.setVisibility(View.GONE);
            videoProgressBar.setVisibility(View.GONE);
            audioProgressBar.setVisibility(View.GONE);
            picArrowImg.setVisibility(View.GONE);
            videoArrowImg.setVisibility(View.GONE);
            audioArrowImg.setVisibility(View.GONE);
            // Clearing the shared fields here too keeps old sizes and lists from carrying over
            // into later clicks or scans.
            initValues();
            cacheBtn.setEnabled(false);
            cacheBtn.setVisibility(View.GONE);
            qqCacheSizeTv.setText("0B");
            goneAnimation(headerLayout);

            qqPicFileSizeTv.setText("0B");
            qqAudioFileSizeTv.setText("0B");
            qqVideoFileSizeTv.setText("0B");
            visibilityAnimation(qqPicFileSizeTv);
            visibilityAnimation(qqAudioFileSizeTv);
            visibilityAnimation(qqVideoFileSizeTv);

        }

    }

    @Override
    protected void sendTrackEvent() {

    }

    // A trash entry counts as cache when it has no media type and belongs to the recovery group
    private boolean isCacheFile(int fileType,String groupIds){
        boolean isCacheFile = false;
        // Types 1 to 5 are media and never cache; an empty or null groupIds also rules it out,
        // since TextUtils.isEmpty covers both.
        if ((fileType <= 0 || fileType > 5) && !TextUtils.isEmpty(groupIds)) {

            ArrayList<Integer> groupIds2 = new ArrayList<Integer>();
            // groupIds is a comma-separated list of decimal ids, so "5,2001" becomes 5 and 2001;
            // each part goes straight to Integer.valueOf, so a space or any non-digit text throws
            // NumberFormatException.
            if (groupIds.contains(",")) {
                String[] strAry = groupIds.split(",");
                for (String s : strAry) {
                    groupIds2.add(Integer.valueOf(s));
                }
            } else {
                groupIds2.add(Integer.valueOf(groupIds));
            }

            for (Integer i : groupIds2) {
                // Only 2001 matches, so "5,2001" yields true and "2002" yields false; the loop
                // stops at the first match.
                if (i > 1000 && i == QQ_RECOVERY_GROUPID) {
                    isCacheFile = true;
                    break;
                }
            }

        }

        return isCacheFile;
    }

    private boolean isPicFile(int fileType){
        // Picture codes are 1 and 4; with the audio and video checks these split codes 1 to 5 with
        // no overlap.
        return (fileType == 1 ||
                fileType == 4);
    }

    private boolean isAudioFile(int fileType){
        return (fileType == 3);
    }

    private boolean isVideoFile(int fileType){
        return (fileType == 2 ||
                fileType == 5);
    }

    /**
     * Fades the view out over 300 ms and only then sets INVISIBLE, so it keeps its layout space; a
     * view that is already hidden still runs the fade.
     */
    private void goneAnimation(View view){
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    private void visibilityAnimation(View view){
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        // Set VISIBLE before starting, otherwise the fade-in would run on a view that is not
        // drawn.
        view.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Splits the formatted total into a number and a unit for the header, then reveals each
     * non-empty category and writes all four category sizes. A negative total returns at once and
     * leaves every view as it was.
     */
    public void displayTrashSize(long totalSize) {
        if (totalSize < 0) {
            return;
        }
        // The loop below expects the formatted text to start with digits and an optional '.',
        // followed by the unit.
        String mSizeString = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
                HeartyServiceApp.getDefault(), totalSize);
        boolean isAddDot = false;
        boolean isOk = false;
        StringBuffer sizeText = new StringBuffer();
        String unit = null;
        int length = mSizeString.length();
        // For a string such as "123.45 MB", the digits 1, 2 and 3 are kept, the dot is kept
        // because three chars are held, 4 is kept at length four, and 5 is dropped at length five.
        // The space then starts the unit, which becomes "MB", so the result is "123.4" and "MB".
        for (int i = 0; i < length; i++) {

            char charSize = mSizeString.charAt(i);
            if (charSize >= '0' && charSize <= '9') {

                // Without a dot, digits are always kept; after a dot, at most five chars in total.
                // isOk, set when a dot arrives with four or more chars held, drops all later
                // digits, so "1023.45 KB" shows "1023" with no dot.
                if (!isOk && (!isAddDot || sizeText.length() < 5)) {
                    sizeText.append(charSize);
                }

            } else if (charSize == '.') {

                isAddDot = true;
                if (sizeText.length() < 4) {
                    sizeText.append(charSize);
                } else {
                    isOk = true;
                }

            } else {
                // The first char that is neither a digit nor a dot starts the unit; if none
                // appears, unit stays null.
                unit = mSizeString.substring(i);
                unit = unit.replace(" ", "");
                break;
            }
        }

        TextView sizeTv = (TextView) findViewById(R.id.scan_size);
        sizeTv.setText(sizeText);

        TextView unitTv = (TextView) findViewById(R.id.size_unit);
        unitTv.setText(unit);

        TextView tipTv = (TextView) findViewById(R.id.suggest_tip);
        tipTv.setVisibility(View.VISIBLE);


        // A zero total does not reveal the header.
        if(totalSize > 0){
            visibilityAnimation(headerLayout);
        }

        // This is the only place the cache button is enabled.
        if(cacheTotalSize > 0){
            goneAnimation(cacheProgressBar);
            visibilityAnimation(cacheBtn);
            cacheBtn.setEnabled(true);
            visibilityAnimation(qqCacheSizeTv);
        }

        if(qqPicTotalSize > 0){
            goneAnimation(picProgressBar);
            visibilityAnimation(picArrowImg);
            visibilityAnimation(qqPicFileSizeTv);
        }

        if (qqAudioTotalSize > 0) {
            goneAnimation(audioProgressBar);
            visibilityAnimation(audioArrowImg);
            visibilityAnimation(qqAudioFileSizeTv);
        }

        if(qqVideoTotalSize > 0){
            goneAnimation(videoProgressBar);
            visibilityAnimation(videoArrowImg);
            visibilityAnimation(qqVideoFileSizeTv);
        }

        // All four labels are written whatever their totals, so an empty category shows the
        // formatted text for 0.
        qqCacheSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),
                cacheTotalSize));
        qqPicFileSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),
                qqPicTotalSize));
        qqAudioFileSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),
                qqAudioTotalSize));
        qqVideoFileSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),
                qqVideoTotalSize));

    }

    /**
     * Maps a byte size to a colour using three thresholds: 0, 300 MiB and 1 GiB. Sizes at or below
     * 0 get colour 0, sizes of 1 GiB or more get colour 2, and sizes in between blend the two
     * neighbouring colours. For 150 MiB, k is 1 and fk is 150/300 = 0.5, giving the colour halfway
     * between colour 0 and colour 1.
     */
    private int getCurColor(long curSize) {
        // Both products fit in an int, 314572800 and 1073741824, before the cast to long.
        long[] nColorSizes = {
                0, (long)(300 * 1024 * 1024), (long)(1024 * 1024 * 1024)
        };
        int[] mProgressColors = {
                getResources().getColor(R.color.sw_progress_color0),
                getResources().getColor(R.color.sw_progress_color1),
                getResources().getColor(R.color.sw_progress_color2),
        };
        int ncolor = Color.WHITE;

        if (curSize <= nColorSizes[0]) {
            ncolor = mProgressColors[0];
        } else {
            boolean isBreak = false;
            for (int k = 1; k < 3; k++) {
                if(curSize < nColorSizes[k]){
                    isBreak = true;
                    float fk = (curSize - nColorSizes[k - 1]) * 1.0f/(nColorSizes[k] - nColorSizes[k - 1]);
                    ncolor = getMiddleColor(mProgressColors[k-1],
                            mProgressColors[k], fk);
                    break;
                }
            }
            // Reached only when curSize is 1 GiB or more.
            if(!isBreak){
                ncolor = mProgressColors[2];
            }
        }
        return ncolor;
    }

    //获取中间值
    private int getMiddleColor(int startcolor, int endcolor, float k) {
        int r = Color.WHITE, g = Color.WHITE, b = Color.WHITE;
        // Each 8-bit channel is masked and shifted out; the alpha bytes of both inputs are
        // ignored.
        int startr = (startcolor & 0x00ff0000) >> 16;
        int startg = (startcolor & 0x0000ff00) >> 8;
        int startb = (startcolor & 0x000000ff);

        int endr = (endcolor & 0x00ff0000) >> 16;
        int endg = (endcolor & 0x0000ff00) >> 8;
        int endb = (endcolor & 0x000000ff);

        // Linear blend per channel, truncated by the int cast: start red 0, end red 255 and k 0.5
        // give 127.
        r = (int) (startr * (1 - k) + endr * k);
        g = (int) (startg * (1 - k) + endg * k);
        b = (int) (startb * (1 - k) + endb * k);

        // Alpha is always 0xff; for k in 0 to 1 each channel stays within 0 to 255, so the
        // additions do not carry into each other.
        return (0xff000000 + (r << 16) + (g << 8) + b);
    }

    @Override
    protected void onResume() {
        // Every resume clears the shared totals and lists and starts a new deep scan of type 7,
        // matching mScanType, with the inherited listener, so old data is dropped before new
        // results arrive.
        super.onResume();
        initValues();
        mClearEngineInterface.deepScanTrash(mTrashListener, 7, 0);
    }

    /**
     * Synchronized on the activity, the same lock getTrashRunnable takes, so it cannot clear the
     * fields halfway through a refill; the lock is reentrant, so the runnable's own call inside
     * its block does not block.
     */
    private synchronized void initValues() {

        qqTotalSize = 0;
        qqPicTotalSize = 0;
        qqAudioTotalSize = 0;
        qqVideoTotalSize = 0;
        cacheTotalSize = 0;
        initList(cacheList);
        initList(qqPicList);
        initList(qqVideoList);
        initList(qqAudioList);
        initList(qqPicSerializableList);
        initList(qqAudioSerializableList);
        initList(qqVideoSerializableList);

    }

    /**
     * Null lists are skipped, so initValues does not throw if it runs before initViews creates
     * them.
     */
    private void initList(List list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Called from DeleteTrashTask's background thread with the children of one entry. It removes
     * each child's database record, subtracts the child sizes from the size stored for the QQ
     * package and writes the new total back in the same write session. A stored 500 bytes with
     * children of 120 and 80 writes 300. A null list does nothing.
     */
    @Override
    protected void deleteSync(List<TrashInfo> trashInfos) {
        if (trashInfos != null) {
            SQLiteDatabase db = null;
            try {
                db = beginWriteDB();

                long totalSize = DeepClearDBHelper.getAppSize("com.tencent.mobileqq");

                for (TrashInfo trashInfo : trashInfos) {
                    trashInfo.deleteFileDB(db);

                    long size = trashInfo.getSize();
                    totalSize -= size;

                }
                DeepClearDBHelper.setAppCacheTotalSize(db, "com.tencent.mobileqq", totalSize);
            } catch (Exception e) {
                Log.e(TAG, "", e);

            } finally {
                // endWriteDB runs on every path, including when beginWriteDB threw and db is still
                // null.
                endWriteDB(db);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.cache_button:
                // The live cache list is passed; showDeleteDialog copies it only when the user
                // confirms.
                showDeleteDialog(getString(R.string.cache_files), cacheList);
                sendTrackEventForQQ("cache");
                break;
            case R.id.qq_pic_layout:

                // More than one entry opens the list screen with all the parcelable records;
                // exactly one opens GridSelectActivity for that entry by name and file type; an
                // empty list opens nothing, but the tracking event is still sent.
                if (qqPicList != null && qqPicList.size() > 1) {
                    intent = new Intent(this, WechatQQFileListActivity.class);
                    intent.putExtra("title", getString(R.string.qq_pic_title));
                    intent.putParcelableArrayListExtra("trash_list", qqPicSerializableList);
                } else if (qqPicList != null && qqPicList.size() == 1) {
                    TrashInfo trashInfo = qqPicList.get(0);
                    intent = new Intent(this, GridSelectActivity.class);
                    intent.putExtra("deep_scan_type", mScanType);
                    intent.putExtra("trash_name", trashInfo.getName());
                    intent.putExtra("file_type", trashInfo.mFileType);
                }
                sendTrackEventForQQ("gallery");
                break;
            case R.id.qq_video_layout:
                if (qqVideoList != null && qqVideoList.size() > 1) {
                    intent = new Intent(this, WechatQQFileListActivity.class);
                    intent.putExtra("title", getString(R.string.qq_video_title));
                    intent.putParcelableArrayListExtra("trash_list", qqVideoSerializableList);
                } else if (qqVideoList != null && qqVideoList.size() == 1) {
                    TrashInfo trashInfo = qqVideoList.get(0);
                    intent = new Intent(this, GridSelectActivity.class);
                    intent.putExtra("deep_scan_type", mScanType);
                    intent.putExtra("trash_name", trashInfo.getName());
                    intent.putExtra("file_type", trashInfo.mFileType);
                }
                sendTrackEventForQQ("Video");
                break;
            case R.id.qq_audio_layout:
                if (qqAudioList != null && qqAudioList.size() > 1) {
                    intent = new Intent(this, WechatQQFileListActivity.class);
                    intent.putExtra("title",
                            getString(R.string.qq_audio_title));
                    intent.putParcelableArrayListExtra("trash_list",
                            qqAudioSerializableList);
                } else if (qqAudioList != null && qqAudioList.size() == 1) {
                    TrashInfo trashInfo = qqAudioList.get(0);
                    intent = new Intent(this, GridSelectActivity.class);
                    intent.putExtra("deep_scan_type", mScanType);
                    intent.putExtra("trash_name", trashInfo.getName());
                    intent.putExtra("file_type", trashInfo.mFileType);
                }
                sendTrackEventForQQ("Audio");
                break;
            default:
                break;
        }
        if(intent != null){
            StandardInterfaceUtils.startActivitySafe(mContext, intent);
        }
    }

    /**
     * The size is passed in rather than read again, so the record matches the amount already added
     * to the totals. A null entry yields null, and the new object is discarded.
     */
    private SerializableTrashInfo generateSerializableTrashInfo(TrashInfo trashInfo,long size){

        SerializableTrashInfo serializableTrashInfo = new SerializableTrashInfo();

        if (trashInfo == null) {
            serializableTrashInfo = null;
        } else {
            serializableTrashInfo.setName(trashInfo.getName());
            serializableTrashInfo.setSize(size);
            serializableTrashInfo.setFileType(trashInfo.getIntFileType());
            serializableTrashInfo.setScanType(mScanType);
        }

        return serializableTrashInfo;
    }

    protected void showDeleteDialog(String name,final List<TrashInfo> trashInfos) {

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.confirm_delete)
                .setMessage(getString(R.string.confirm_delete_trash_cache_files, name))
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClearLoadCardViewInfo.setHandled(3);
                        initProgressDialog();
                        DeleteTrashTask deleteTrashTask = new DeleteTrashTask();
                        // The task gets a copy of the list, so clearing cacheList in initValues
                        // while it runs does not change what it iterates.
                        deleteTrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<TrashInfo>(trashInfos));
                        // The tracked size is the cache total at confirm time, formatted the same
                        // way as the labels.
                        sendTrackEventForQQClear("cache", StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
                                HeartyServiceApp.getDefault(), cacheTotalSize));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Sends SE_QQ_clear with the tapped category; onClick sends it even when nothing opens.
     */
    private void sendTrackEventForQQ(String functionName) {
        Bundle bundle = new Bundle();
        bundle.putString("function_name", functionName);
        ZteTrackManager.getInstance().sendEvent("SE_QQ_clear", bundle);
    }

    private void sendTrackEventForQQClear(String category, String size) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("size", size);
        ZteTrackManager.getInstance().sendEvent("SE_QQ_clear_click", bundle);
    }

    /**
     * Deletes every selected child of the given entries on a background thread while a progress
     * dialog counts up. It updates the database after each entry and refreshes the screen when it
     * ends or is cancelled. It shares mProgress and mTotalCount with taskHandler, which applies
     * them to the dialog on the UI thread.
     */
    public class DeleteTrashTask extends AsyncTask<List<TrashInfo>, Void, Void> {

        private static final int MSG_PUBLISH_INFO = 1;

        int mProgress = 0;
        int mTotalCount = 0;

        @Override
        protected void onPreExecute() {
            // mTotalCount is still 0 here; taskHandler raises the maximum once doInBackground has
            // counted the children.
            mProgressDialog.setMax(mTotalCount);
            mProgress = 0;
            mProgressDialog.setProgress(mProgress);
            mProgressDialog.setMessage(getString(R.string.deleting_files));
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(List<TrashInfo>... params) {
            Log.i(TAG, "DeleteFilesTask doInBackgroundend start");
            // The lowest thread priority and a partial wake lock with a time-stamped tag keep the
            // CPU running through a long delete without competing with the UI.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            PowerManager pm = (PowerManager) HeartyServiceApp.getApplication()
                    .getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeleteFilesTask" + System.currentTimeMillis());
            wakeLock.acquire();
            List<TrashInfo> trashInfos = params[0];
            if (trashInfos != null) {

                // The first pass only counts: each entry is marked selected so that
                // addSelectedItemToList gathers its children into a throwaway list. If there are
                // no children in total, nothing is deleted.
                for (TrashInfo trashInfo : trashInfos) {
                    trashInfo.setSelected(true);
                    List<TrashInfo> childTrashs = new ArrayList<TrashInfo>();
                    trashInfo.addSelectedItemToList(childTrashs);
                    mTotalCount += childTrashs.size();
                }

                if (mTotalCount > 0) {
                    for (TrashInfo trashInfo : trashInfos) {
                        List<TrashInfo> childTrashs = null;
                        try {
                            if (trashInfo != null) {
                                childTrashs = new ArrayList<TrashInfo>();
                                trashInfo.addSelectedItemToList(childTrashs);
                                // A message with no entry updates only the maximum and the
                                // progress, not the text.
                                taskHandler.sendMessage(Message.obtain(taskHandler, MSG_PUBLISH_INFO, null));

                                for (TrashInfo childTrashInfo : childTrashs) {
                                    // Cancellation is checked before every child; the finally
                                    // below still runs deleteSync for this entry's collected
                                    // children.
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    if (childTrashInfo != null) {
                                        // Progress is bumped before the message is sent, so the
                                        // dialog's count includes the file now being deleted.
                                        mProgress++;

                                        taskHandler.sendMessage(Message.obtain(taskHandler, MSG_PUBLISH_INFO, childTrashInfo));
                                        childTrashInfo.deleteFile();
                                    }
                                }
                            }
                        } finally {
                            // Runs for each entry even if a deletion throws; childTrashs is null
                            // when the entry was null, and deleteSync ignores that.
                            deleteSync(childTrashs);
                            Log.i(TAG, "DeleteFilesTask doInBackground end");
                        }

                        try {
                            // A 150 ms pause between entries; an interrupt only prints the stack
                            // trace, and the loop goes on.
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            wakeLock.release();
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            onFinish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            onFinish();
        }

        /**
         * Shared by the success and cancel paths. When removeNotExist returns true, mTrashList is
         * set to null before refreshUI rebuilds the screen from what remains.
         */
        private void onFinish() {

            if (mTrashList != null) {
                if (mTrashList.removeNotExist()) {
                    mTrashList = null;
                }
            }

            refreshUI();

            // A failure to dismiss the dialog is logged so that it does not escape onFinish.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        /**
         * Built with the no-argument constructor when the task is created; the dialog's click
         * handler creates the task on the UI thread, so messages are handled there.
         */
        Handler taskHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PUBLISH_INFO:
                        TrashInfo trashInfo = (TrashInfo) msg.obj;

                        // Adopts the count from doInBackground, which onPreExecute could not know.
                        if (mProgressDialog.getMax() != mTotalCount) {
                            mProgressDialog.setMax(mTotalCount);
                        }

                        mProgressDialog.setProgress(mProgress);
                        if (trashInfo != null) {
                            mProgressDialog.setMessage(getString(R.string.deleting_files) + trashInfo.getName());
                        }

                        break;
                }
            }

        };

    }
}
