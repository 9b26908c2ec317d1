/*
 * Shows the results of a deep scan of scan type 5 and sorts the scanned entries into five
 * categories: pictures, audio, video, trash and cache, each with a byte total. onResume resets the
 * totals and starts the scan. refreshUI, which DeleteTrashTask also re-runs when it finishes,
 * hands the children of mTrashList to getTrashRunnable on a thread pool. That runnable fills the
 * lists and totals while holding the activity's monitor, then posts refreshTrashRunnable to the
 * main thread, which calls displayTrashSize to update the header and each row. The trash and cache
 * buttons open a confirmation dialog that runs DeleteTrashTask, and deleteSync keeps the stored
 * app size in step with the deleted entries.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class WechatFileActivity extends AbstractFileActivity implements View.OnClickListener{
    /**
     * These group ids decide between trash and cache for entries whose file type is outside 1..5.
     * An entry listing 1001 counts as cache. An entry listing 1002 but not 1001 is neither trash
     * nor cache.
     */
    private static final int WECHAT_RECOVERY_GROUPID = 1001;
    private static final int WECHAT_CANNOT_RECOVERY_GROUPID = 1002;
    private static final int WECHAT_PIC_GROUPID = 1;
    private static final int WECHAT_AUDIO_GROUPID = 2;
    private static final int WECHAT_VIDEO_GROUPID = 3;
    private static final String TAG = "WechatFileActivity";
    private RelativeLayout trashFileLayout;
    private RelativeLayout cacheFileLayout;
    private Toolbar toolbar;
    private ProgressBar trashProgressBar;
    private ProgressBar cacheProgressBar;
    private RelativeLayout wechatPicFileLayout;
    private RelativeLayout wechatVideoFileLayout;
    private RelativeLayout wechatAudioFileLayout;
    private TextView wechatTrashSizeTv;
    private TextView wechatCacheSizeTv;
    private TextView wechatPicFileSizeTv;
    private TextView wechatVideoFileSizeTv;
    private TextView wechatAudioFileSizeTv;
    private ButtonZTE trashBtn;
    private ButtonZTE cacheBtn;
    private ProgressBar picProgressBar;
    private ProgressBar videoProgressBar;
    private ProgressBar audioProgressBar;
    private RelativeLayout headerLayout;
    private ImageView picArrowImg;
    private ImageView videoArrowImg;
    private ImageView audioArrowImg;

    /**
     * These lists are filled by getTrashRunnable on a pool thread and read on the main thread by
     * refreshTrashRunnable, onClick and the delete dialogs. They are created once in initViews and
     * only cleared afterwards, never replaced.
     */
    private List<TrashInfo> trashList;
    private List<TrashInfo> cacheList;
    private List<TrashInfo> wechatPicList;
    private List<TrashInfo> wechatVideoList;
    private List<TrashInfo> wechatAudioList;

    /**
     * Each of these runs in step with its TrashInfo list: the same entries in the same order, in
     * the form passed as an extra to WechatQQFileListActivity.
     */
    private ArrayList<SerializableTrashInfo> wechatPicSerializableList;
    private ArrayList<SerializableTrashInfo> wechatAudioSerializableList;
    private ArrayList<SerializableTrashInfo> wechatVideoSerializableList;

    /**
     * wechatTotalSize is the sum of the five category totals. Entries that fit no category add
     * nothing to it.
     */
    private  long wechatTotalSize;
    private  long wechatPicTotalSize;
    private  long wechatAudioTotalSize;
    private  long wechatVideoTotalSize;
    private  long trashTotalSize;
    private  long cacheTotalSize;
    /**
     * Created with the activity on the main thread, so refreshTrashRunnable, which is posted
     * through it, runs on the main thread and can touch views.
     */
    private Handler handler = new Handler();
    private ImageView picImg;
    private ImageView videoImg;
    private ImageView audioImg;
    private ImageView trashImg;
    private ImageView cacheImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters. initViewsInfo writes into mEmptyImageView and mEmptyTextView, which
        // initViews looks up, and initToolbar reads the mTrashName that initViewsInfo sets.
        initViews();
        initViewsInfo();
        initToolbar(mTrashName);

        // Records when this screen was entered, in the "clear_info" preferences, under a key that
        // ends with the app package name that deleteSync also uses.
        SharedPreferences preferences = SettingUtils.getSharedPreferences(
                "clear_info");
        SettingUtils.putLongSetting(preferences, "deep_scan_app_enter_time_com.tencent.mm",
                System.currentTimeMillis());

        Bundle bundle = new Bundle();
        bundle.putString("function_name", "Wechat");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    /**
     * The parameter shadows the field of the same name. The caller passes the value initViewsInfo
     * just set.
     */
    private void initToolbar(String mTrashName) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mTrashName);
        setActionBar(toolbar);
    }

    private void initViews() {
        setContentView(R.layout.clear_wechat_activity);
        // Tints the loading spinner's indeterminate drawable. The spinner stays on screen until
        // refreshUI finds scanned children and hides mLoadView.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        progressBar.setIndeterminateDrawable(progressDrawable);
        // The base layout's empty view stays hidden. This screen fills mEmptyTextView and
        // mEmptyImageView in initViewsInfo instead.
        findViewById(android.R.id.empty).setVisibility(View.GONE);
        mEmptyTextView = (TextView) findViewById(R.id.empty_text);
        mEmptyImageView = (ImageView) findViewById(R.id.empty_view);
        mLoadView = findViewById(R.id.loading_view);
        mLoadView.setVisibility(View.VISIBLE);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        trashFileLayout = (RelativeLayout) findViewById(R.id.trash_file_layout);
        cacheFileLayout = (RelativeLayout) findViewById(R.id.cache_file_layout);
        wechatPicFileLayout = (RelativeLayout) findViewById(R.id.wechat_pic_layout);
        wechatPicFileLayout.setOnClickListener(this);
        wechatVideoFileLayout = (RelativeLayout) findViewById(R.id.wechat_video_layout);
        wechatVideoFileLayout.setOnClickListener(this);
        wechatAudioFileLayout = (RelativeLayout) findViewById(R.id.wechat_audio_layout);
        wechatAudioFileLayout.setOnClickListener(this);
        wechatTrashSizeTv = (TextView) findViewById(R.id.trash_size);
        wechatCacheSizeTv = (TextView) findViewById(R.id.cache_size);
        wechatPicFileSizeTv = (TextView) findViewById(R.id.wechat_pic_size);
        wechatAudioFileSizeTv = (TextView) findViewById(R.id.wechat_audio_size);
        wechatVideoFileSizeTv = (TextView) findViewById(R.id.wechat_video_size);
        trashProgressBar = (ProgressBar) findViewById(R.id.trash_progress);
        cacheProgressBar = (ProgressBar) findViewById(R.id.cache_progress);
        trashBtn = (ButtonZTE) findViewById(R.id.trash_button);
        trashBtn.setOnClickListener(this);
        // Both action buttons start disabled. displayTrashSize enables each one only when its
        // category total is above zero.
        trashBtn.setEnabled(false);
        cacheBtn = (ButtonZTE) findViewById(R.id.cache_button);
        cacheBtn.setOnClickListener(this);
        cacheBtn.setEnabled(false);
        picProgressBar = (ProgressBar) findViewById(R.id.pic_progress);
        videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
        audioProgressBar = (ProgressBar) findViewById(R.id.audio_progress);
        picArrowImg = (ImageView) findViewById(R.id.chevron_right_pic);
        videoArrowImg = (ImageView) findViewById(R.id.chevron_right_video);
        audioArrowImg = (ImageView) findViewById(R.id.chevron_right_audio);
        // The lists must exist before onResume calls initValues and before any sort pass. initList
        // skips null lists, but getTrashRunnable adds to them without a null check.
        trashList = new ArrayList<TrashInfo>();
        cacheList = new ArrayList<TrashInfo>();
        wechatPicList = new ArrayList<TrashInfo>();
        wechatVideoList = new ArrayList<TrashInfo>();
        wechatAudioList = new ArrayList<TrashInfo>();
        wechatPicSerializableList = new ArrayList<SerializableTrashInfo>();
        wechatAudioSerializableList = new ArrayList<SerializableTrashInfo>();
        wechatVideoSerializableList = new ArrayList<SerializableTrashInfo>();
        trashImg = (ImageView) findViewById(R.id.trash_img);
        cacheImg = (ImageView) findViewById(R.id.cache_img);
        picImg = (ImageView) findViewById(R.id.wechat_pic_img);
        videoImg = (ImageView) findViewById(R.id.wechat_video_img);
        audioImg = (ImageView) findViewById(R.id.wechat_audio_img);
        // When NubiaUtil.isNubiaPro() returns true, the five category icons are swapped for the
        // alternate drawables. Otherwise the layout's own icons stay.
        if (NubiaUtil.isNubiaPro()) {
            trashImg.setImageDrawable(getDrawable(R.drawable.ic_trash_img_nubia));
            cacheImg.setImageDrawable(getDrawable(R.drawable.ic_cache_img_nubia));
            picImg.setImageDrawable(getDrawable(R.drawable.ic_picture_img_nubia));
            videoImg.setImageDrawable(getDrawable(R.drawable.ic_video_img_nubia));
            audioImg.setImageDrawable(getDrawable(R.drawable.ic_audio_img_nubia));
        }

    }

    protected void initViewsInfo() {
        // Scan type 5 is also passed to deepScanTrash in onResume, stored in every
        // SerializableTrashInfo, and sent as "deep_scan_type" to GridSelectActivity.
        mScanType = 5;
        mTrashName = getString(R.string.wechat_file);
        mEmptyImageView.setImageResource(R.drawable.ic_clear_empty_folder);
        mEmptyTextView.setText(getString(R.string.no_wechat_files));
    }

    /**
     * This screen adds no menu buttons or menu items of its own.
     */
    @Override
    protected void initMenuBtns() {
    }

    @Override
    protected void initMenu(Menu menu) {
    }

    /**
     * With children present, the background sort resets the totals and lists under its lock
     * before refilling them. Without the reset, the sort adds onto the previous pass and every
     * size doubles. With no children, the totals and lists are reset too, every category shows
     * "0B" and its spinner is hidden, and the header and the trash and cache buttons are hidden.
     */
    @Override
    protected void refreshUI() {
        if (TrashInfo.hasChild(mTrashList)) {
            // Hides the full-screen loading view before the background sort starts. The per-row
            // spinners stay until refreshTrashRunnable or displayTrashSize resolves each row.
            if (mLoadView != null) {
                mLoadView.setVisibility(View.GONE);
            }
            // The sort runs on the shared pool, not on the main thread. Its results reach the
            // views only through the handler post at the end of getTrashRunnable.
            ThreadPoolUtil.getInstance().executeRunnable(getTrashRunnable);
        } else {
            goneAnimation(trashProgressBar);
            goneAnimation(cacheProgressBar);
            picProgressBar.setVisibility(View.GONE);
            videoProgressBar.setVisibility(View.GONE);
            audioProgressBar.setVisibility(View.GONE);
            picArrowImg.setVisibility(View.GONE);
            videoArrowImg.setVisibility(View.GONE);
            audioArrowImg.setVisibility(View.GONE);
            initValues();
            trashBtn.setEnabled(false);
            cacheBtn.setEnabled(false);
            trashBtn.setVisibility(View.GONE);
            cacheBtn.setVisibility(View.GONE);
            wechatTrashSizeTv.setText("0B");
            wechatCacheSizeTv.setText("0B");
            goneAnimation(headerLayout);
            wechatPicFileSizeTv.setText("0B");
            wechatAudioFileSizeTv.setText("0B");
            wechatVideoFileSizeTv.setText("0B");

            // The size texts were set to "0B" just above. They fade in so the empty state shows a
            // visible zero for each media row.
            visibilityAnimation(wechatPicFileSizeTv);
            visibilityAnimation(wechatAudioFileSizeTv);
            visibilityAnimation(wechatVideoFileSizeTv);
        }
    }

    private Runnable getTrashRunnable = new Runnable() {
        @Override
        public void run() {
            // Holds the same monitor as the synchronized initValues, so a reset from onResume
            // cannot interleave with a sort pass that is half done.
            synchronized (WechatFileActivity.this) {
                initValues();
                // Categories are tested in a fixed order: picture, audio, video, trash, cache.
                // File types 1..5 are always taken by the three media tests first, so trash and
                // cache only ever see entries with other types.
                for (int i = 0; i < mTrashList.mChildTrashInfo.size(); i++) {
                    TrashInfo info = mTrashList.mChildTrashInfo.get(i);
                    String groupIds = info.getGroupIds();
                    int fileType = info.getIntFileType();
                    // Each matched entry adds its size twice, to wechatTotalSize and to its own
                    // category total. Media entries are also copied into the list that is passed
                    // on as an extra.
                    if (isPicFile(fileType)) {
                        long fileSize = info.getSize();
                        wechatTotalSize += fileSize;
                        wechatPicTotalSize += fileSize;
                        wechatPicList.add(info);
                        wechatPicSerializableList.add(generateSerializableTrashInfo(info, fileSize));
                    } else if (isAudioFile(fileType)){
                        long fileSize = info.getSize();
                        wechatTotalSize += fileSize;
                        wechatAudioTotalSize += fileSize;
                        wechatAudioList.add(info);
                        wechatAudioSerializableList.add(generateSerializableTrashInfo(info, fileSize));
                    } else if (isVideoFile(fileType)) {
                        long fileSize = info.getSize();
                        wechatTotalSize += fileSize;
                        wechatVideoTotalSize += fileSize;
                        wechatVideoList.add(info);
                        wechatVideoSerializableList.add(generateSerializableTrashInfo(info, fileSize));
                    } else if (isTrashFile(fileType, groupIds)) {
                        long fileSize = info.getSize();
                        wechatTotalSize += fileSize;
                        trashTotalSize += fileSize;
                        trashList.add(info);
                    } else if (isCacheFile(fileType, groupIds)) {
                        long fileSize = info.getSize();
                        wechatTotalSize += fileSize;
                        cacheTotalSize += fileSize;
                        cacheList.add(info);
                    } else {
                        Log.d(TAG, "getName: " + info.getName());
                        Log.d(TAG, "getSize: " + info.getSize());
                        Log.d(TAG, "getFileType: " + info.getIntFileType());
                        Log.d(TAG, "getGroupIds: " + info.getGroupIds());
                    }
                }
            }
            // Posted after the lock is released, so the main thread reads the totals only once
            // this pass has finished writing them.
            handler.post(refreshTrashRunnable);
        }
    };

    /**
     * Parses groupIds as comma-separated integers. For a type outside 1..5: "7" gives true,
     * "3,1001" gives false, "1002" gives false, and null or empty gives false. Any type from 1 to
     * 5 always gives false.
     */
    private boolean isTrashFile(int fileType, String groupIds) {
        boolean ret = false;
        //group ids other than the recovery groups default to trash file
        if (fileType <= 0 || fileType > 5) {
            if (!TextUtils.isEmpty(groupIds)) {
                ArrayList<Integer> groupIdList = new ArrayList<Integer>();
                // A single id without commas is parsed as a whole. Otherwise each piece between
                // commas must be an integer.
                if (groupIds.contains(",")) {
                    String[] strAry = groupIds.split(",");
                    for (String str : strAry) {
                        groupIdList.add(Integer.valueOf(str));
                    }
                } else {
                    groupIdList.add(Integer.valueOf(groupIds));
                }

                // Any one recovery id in the list vetoes trash, whatever other ids come with it.
                for (Integer groupId : groupIdList) {
                    if (groupId > 1000 && (groupId == WECHAT_RECOVERY_GROUPID || groupId == WECHAT_CANNOT_RECOVERY_GROUPID)) {
                        return false;
                    }
                }
                return true;
            }
        }

        return ret;
    }

    /**
     * Parses groupIds the same way as isTrashFile. It returns true only for a type outside 1..5
     * whose ids include 1001. So "5,1001" with type 0 gives true, while "1002" gives false.
     */
    private boolean isCacheFile(int fileType, String groupIds) {
        boolean ret = false;
        if (fileType <= 0 || fileType > 5) {
            if (!TextUtils.isEmpty(groupIds)) {
                ArrayList<Integer> groupIdList = new ArrayList<Integer>();
                if (groupIds.contains(",")) {
                    String[] strAry = groupIds.split(",");
                    for (String str : strAry) {
                        groupIdList.add(Integer.valueOf(str));
                    }
                } else {
                    groupIdList.add(Integer.valueOf(groupIds));
                }

                for (Integer groupId : groupIdList) {
                    if (groupId > 1000 && groupId == WECHAT_RECOVERY_GROUPID) {
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * File types 1 and 4 count as pictures, 3 as audio, and 2 and 5 as video.
     */
    private boolean isPicFile(int fileType) {
        return fileType == 1 || fileType == 4;
    }

    private boolean isAudioFile(int fileType) {
        return fileType == 3;
    }

    private boolean isVideoFile(int fileType) {
        return fileType == 2 || fileType == 5;
    }

    /**
     * Left empty. This screen sends its tracking events directly from onCreate, onClick and the
     * delete dialogs.
     */
    @Override
    protected void sendTrackEvent() {

    }

    private Runnable refreshTrashRunnable = new Runnable() {
        @Override
        public void run() {
            // Resolves only the rows whose list came back empty: spinners and arrows go away, and
            // media rows fade in their current size text. Rows with content are resolved by
            // displayTrashSize through their totals.
            if (trashList == null || trashList.size() == 0) {
                goneAnimation(trashProgressBar);
                trashBtn.setVisibility(View.GONE);
            }
            if (cacheList == null || cacheList.size() == 0) {
                goneAnimation(cacheProgressBar);
                cacheBtn.setVisibility(View.GONE);
            }
            if (wechatPicList == null || wechatPicList.size() == 0) {
                picProgressBar.setVisibility(View.GONE);
                picArrowImg.setVisibility(View.GONE);
                visibilityAnimation(wechatPicFileSizeTv);
            }
            if (wechatVideoList == null || wechatVideoList.size() == 0) {
                videoProgressBar.setVisibility(View.GONE);
                videoArrowImg.setVisibility(View.GONE);
                visibilityAnimation(wechatVideoFileSizeTv);
            }
            if (wechatAudioList == null || wechatAudioList.size() == 0) {
                audioProgressBar.setVisibility(View.GONE);
                audioArrowImg.setVisibility(View.GONE);
                visibilityAnimation(wechatAudioFileSizeTv);
            }
            // Runs on the main thread after a full sort pass, so all six totals belong to the same
            // pass.
            displayTrashSize(wechatTotalSize);
        }
    };

    /**
     * Fades the view out over 300 ms and then makes it INVISIBLE rather than GONE, so the row
     * keeps its layout space.
     */
    private void goneAnimation(View view) {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(300);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the animation ends. Until then the view keeps its
                // old state, even while it fades.
                view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(alpha);
    }

    /**
     * Makes the view VISIBLE before the 300 ms fade-in starts. A view that was GONE or INVISIBLE
     * would otherwise not show the animation.
     */
    private void visibilityAnimation(View view) {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        view.setVisibility(View.VISIBLE);
        alpha.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(alpha);
    }


    /**
     * Splits the formatted total into a number, shown in scan_size, and a unit, shown in
     * size_unit. It then reveals each row whose total is positive and writes all five category
     * sizes. A negative size returns early and changes nothing.
     */
    public void displayTrashSize(long size) {
        if (size < 0) {
            return;
        }
        String mSizeString = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), size);

        StringBuffer sb = new StringBuffer();
        String postfix = null;
        int len = mSizeString.length();
        boolean hasDot = false;
        boolean hasLong = false;
        // Keeps every digit before the dot. The dot is kept only when fewer than 4 characters are
        // already built, and digits after it only up to 5 characters in all. For example "123.45
        // MB" gives "123.4" with unit "MB", while "1234.56 MB" gives "1234", because the dot sets
        // hasLong and the decimals are dropped.
        for (int i = 0; i < len; i++) {
            char ch = mSizeString.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (!hasLong) {
                    if (!hasDot || sb.length() < 5) {
                        sb.append(ch);
                    }
                }
            } else if (ch == '.') {
                hasDot = true;
                if (sb.length() < 4) {
                    sb.append(ch);
                } else {
                    hasLong = true;
                }
            } else {
                // The first character that is neither a digit nor a dot starts the unit, with
                // every space removed. If the string has no such character, postfix stays null.
                postfix = mSizeString.substring(i).replace(" ", "");
                break;
            }
        }
        TextView tx = (TextView) findViewById(R.id.scan_size);
        tx.setText(sb);
        tx = (TextView) findViewById(R.id.size_unit);
        tx.setText(postfix);
        ((TextView) findViewById(R.id.suggest_tip)).setVisibility(View.VISIBLE);
        if (size > 0) {
            visibilityAnimation(headerLayout);
        }
        // Each positive total swaps its spinner for content. Trash and cache enable their delete
        // buttons, and media rows show the arrow that leads to the file list.
        if (trashTotalSize > 0) {
            goneAnimation(trashProgressBar);
            visibilityAnimation(trashBtn);
            trashBtn.setEnabled(true);
            visibilityAnimation(wechatTrashSizeTv);
        }

        if (cacheTotalSize > 0) {
            goneAnimation(cacheProgressBar);
            visibilityAnimation(cacheBtn);
            cacheBtn.setEnabled(true);
            visibilityAnimation(wechatCacheSizeTv);
        }
        if (wechatPicTotalSize > 0) {
            goneAnimation(picProgressBar);
            visibilityAnimation(picArrowImg);
            visibilityAnimation(wechatPicFileSizeTv);
        }
        if (wechatAudioTotalSize > 0) {
            goneAnimation(audioProgressBar);
            visibilityAnimation(audioArrowImg);
            visibilityAnimation(wechatAudioFileSizeTv);
        }
        if (wechatVideoTotalSize > 0) {
            goneAnimation(videoProgressBar);
            visibilityAnimation(videoArrowImg);
            visibilityAnimation(wechatVideoFileSizeTv);
        }

        // All five size texts are rewritten on every call, zeros included. Empty rows therefore
        // read as the formatter's zero value, not the "0B" set in refreshUI.
        wechatTrashSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), trashTotalSize));
        wechatCacheSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), cacheTotalSize));
        wechatPicFileSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), wechatPicTotalSize));
        wechatAudioFileSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), wechatAudioTotalSize));
        wechatVideoFileSizeTv.setText(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), wechatVideoTotalSize));
    }

    /**
     * Maps a byte size to a colour. Zero or less gives colour 0. Sizes up to 300 MiB blend colour
     * 0 into colour 1, and sizes up to 1 GiB blend colour 1 into colour 2. Anything at 1 GiB or
     * more stays colour 2.
     */
    private int getCurColor(long size) {
        long sizeStep[] = {0, 300L * 1024 * 1024, 1024L * 1024 * 1024};
        final int[] mProgressColors = {
                getResources().getColor(R.color.sw_progress_color0),
                getResources().getColor(R.color.sw_progress_color1),
                getResources().getColor(R.color.sw_progress_color2)
        };
        int color;
        if (size > sizeStep[0]) {
            color = mProgressColors[2];
            for (int i = 1; i < 3; i++) {
                if (size < sizeStep[i]) {
                    // The rate is the position within the current band. 150 MiB gives 0.5 between
                    // colours 0 and 1. Exactly 300 MiB falls to the second band with rate 0,
                    // giving colour 1.
                    float rate = (float) (size - sizeStep[i - 1]) / (sizeStep[i] - sizeStep[i - 1]);
                    color = getMiddleColor(mProgressColors[i - 1], mProgressColors[i], rate);
                    break;
                }
            }
        } else {
            color = mProgressColors[0];
        }
        return color;
    }

    /**
     * Blends the RGB channels of the two colours linearly. The alpha channel is always forced to
     * 0xff. For black and white at rate 0.5 each channel is 127.5, truncated to 127, giving
     * 0xFF7F7F7F.
     */
    private int getMiddleColor(int color1, int color2, float rate) {
        int a = 0xff000000;
        int rm = (color1 & 0x00ff0000) >> 16;
        int gm = (color1 & 0x0000ff00) >> 8;
        int bm = (color1 & 0x000000ff);

        int ru = (color2 & 0x00ff0000) >> 16;
        int gu = (color2 & 0x0000ff00) >> 8;
        int bu = (color2 & 0x000000ff);

        int r = (int) (rm * (1 - rate) + ru * rate);
        int g = (int) (gm * (1 - rate) + gu * rate);
        int b = (int) (bm * (1 - rate) + bu * rate);

        // Adding the negative int 0xff000000 sets the top byte, just as a bitwise OR would, since
        // the channel bits never overlap it.
        int color = a + (r << 16) + (g << 8) + b;
        return color;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Totals and lists are cleared before each new scan, so stale numbers are not mixed with
        // results from the scan of type 5 started next.
        initValues();
        mClearEngineInterface.deepScanTrash(mTrashListener,
                5, 0);
    }

    /**
     * Synchronized on the activity, the same monitor that getTrashRunnable holds, so clearing and
     * refilling never overlap.
     */
    private synchronized void initValues() {
        wechatTotalSize = 0;
        wechatPicTotalSize = 0;
        wechatAudioTotalSize = 0;
        wechatVideoTotalSize = 0;
        trashTotalSize = 0;
        cacheTotalSize = 0;

        initList(trashList);
        initList(cacheList);
        initList(wechatPicList);
        initList(wechatVideoList);
        initList(wechatAudioList);
        initList(wechatPicSerializableList);
        initList(wechatAudioSerializableList);
        initList(wechatVideoSerializableList);
    }

    /**
     * Null lists are skipped. Any other list is emptied in place, so the same list objects remain
     * shared across passes.
     */
    private void initList(List list) {
        if (list != null) {
            list.clear();
        }
    }

    @Override
    protected void deleteSync(List<TrashInfo> deletedTrashes) {
        if (deletedTrashes == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = beginWriteDB();
            // Starts from the stored total for the app package and subtracts each deleted entry's
            // size. For example, 500 MB stored with deletions of 120 MB and 30 MB leaves 350 MB.
            // The new total is written back in the same transaction as the row deletions.
            long totalSize = DeepClearDBHelper.getAppSize("com.tencent.mm");
            for (TrashInfo trash : deletedTrashes) {
                trash.deleteFileDB(db);
                totalSize -= trash.getSize();
            }
            DeepClearDBHelper.setAppCacheTotalSize(db, "com.tencent.mm", totalSize);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            // Runs even after a failure. Exceptions inside the block are only logged, so a failed
            // update never reaches the deletion task.
            endWriteDB(db);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.cache_button:
                showDeleteCacheDialog(getString(R.string.cache_files), cacheList);
                sendTrackEventForWechat("cache");
                break;
            case R.id.trash_button:
                showDeleteTrashDialog(getString(R.string.trash_cate_system), trashList);
                sendTrackEventForWechat("trash");
                break;
            case R.id.wechat_pic_layout:
                if (wechatPicList != null && wechatPicList.size() > 1) {
                    intent = new Intent(this, WechatQQFileListActivity.class);
                    intent.putExtra("title", getString(R.string.wechat_pic_title));
                    intent.putParcelableArrayListExtra("trash_list", wechatPicSerializableList);
                } else if (wechatPicList != null && wechatPicList.size() == 1) {
                    TrashInfo trashInfo = wechatPicList.get(0);
                    intent = new Intent(this, GridSelectActivity.class);
                    intent.putExtra("deep_scan_type", mScanType);
                    intent.putExtra("trash_name", trashInfo.getName());
                    intent.putExtra("file_type", trashInfo.mFileType);
                }
                sendTrackEventForWechat("gallery");
                break;
            case R.id.wechat_video_layout:
                if (wechatVideoList != null && wechatVideoList.size() > 1) {
                    intent = new Intent(this, WechatQQFileListActivity.class);
                    intent.putExtra("title", getString(R.string.wechat_video_title));
                    intent.putParcelableArrayListExtra("trash_list", wechatVideoSerializableList);
                } else if (wechatVideoList != null && wechatVideoList.size() == 1) {
                    TrashInfo trashInfo = wechatVideoList.get(0);
                    intent = new Intent(this, GridSelectActivity.class);
                    intent.putExtra("deep_scan_type", mScanType);
                    intent.putExtra("trash_name", trashInfo.getName());
                    intent.putExtra("file_type", trashInfo.mFileType);
                }
                sendTrackEventForWechat("Video");
                break;
            case R.id.wechat_audio_layout:
                if (wechatAudioList != null && wechatAudioList.size() > 1) {
                    intent = new Intent(this, WechatQQFileListActivity.class);
                    intent.putExtra("title", getString(R.string.wechat_audio_title));
                    intent.putParcelableArrayListExtra("trash_list", wechatAudioSerializableList);
                } else if (wechatAudioList != null && wechatAudioList.size() == 1) {
                    TrashInfo trashInfo = wechatAudioList.get(0);
                    intent = new Intent(this, GridSelectActivity.class);
                    intent.putExtra("deep_scan_type", mScanType);
                    intent.putExtra("trash_name", trashInfo.getName());
                    intent.putExtra("file_type", trashInfo.mFileType);
                }
                sendTrackEventForWechat("Audio");
                break;
            default:
                break;
        }
        // The intent stays null for the delete buttons and for empty rows, so no activity is
        // started in those cases.
        if (intent != null) {
            StandardInterfaceUtils.startActivitySafe(mContext, intent);
        }
    }

    /**
     * The size is passed in, not read again, so it equals the value just added to the totals. A
     * null input gives null, which would then be added to the list.
     */
    private SerializableTrashInfo generateSerializableTrashInfo(TrashInfo trashInfo, long size) {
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

    /**
     * The task gets a copy of trashInfoList, so a resume that clears the activity's lists does not
     * change the list being deleted. The size reported to tracking is the total at the moment of
     * confirming.
     */
    protected void showDeleteTrashDialog(String trash, final List<TrashInfo> trashInfoList) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.confirm_delete)
                .setMessage(getString(R.string.confirm_delete_trash_cache_files, trash))
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClearLoadCardViewInfo.setHandled(2);
                                initProgressDialog();
                                DeleteTrashTask mDeleteTrashTask = new DeleteTrashTask();
                                mDeleteTrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<TrashInfo>(trashInfoList));
                                sendTrackEventForWechatClear("trash", StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), trashTotalSize));
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Matches showDeleteTrashDialog: the task again gets its own copy of the list. It tracks
     * "cache" with the cache total taken at the moment the user confirms.
     */
    protected void showDeleteCacheDialog(String trash,final List<TrashInfo> trashInfoList) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.confirm_delete)
                .setMessage(getString(R.string.confirm_delete_trash_cache_files, trash))
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClearLoadCardViewInfo.setHandled(2);
                                initProgressDialog();
                                DeleteTrashTask mDeleteTrashTask = new DeleteTrashTask();
                                mDeleteTrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<TrashInfo>(trashInfoList));
                                sendTrackEventForWechatClear("cache", StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), cacheTotalSize));
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends "SE_wechat_clear" with the clicked row or button as "function_name".
     */
    private void sendTrackEventForWechat(String path) {
        Bundle mBundle = new Bundle();
        mBundle.putString("function_name", path);
        ZteTrackManager.getInstance().sendEvent("SE_wechat_clear", mBundle);
    }

    /**
     * Sends "SE_wechat_clear_click" with the category and its formatted size.
     */
    private void sendTrackEventForWechatClear(String path, String size) {
        Bundle mBundle = new Bundle();
        mBundle.putString("category", path);
        mBundle.putString("size", size);
        ZteTrackManager.getInstance().sendEvent("SE_wechat_clear_click", mBundle);
    }

    /**
     * Deletes the given groups on the thread-pool executor and reports progress to the activity's
     * mProgressDialog, which initProgressDialog prepares before execution. mProgress and
     * mTotalCount are written on the worker and read on the main thread by taskHandler.
     */
    public class DeleteTrashTask extends AsyncTask<List<TrashInfo>, Void, Void> {
        int mProgress = 0;
        int mTotalCount = 0;

        private static final int MSG_PUBLISH_INFO = 1;

        /**
         * Created when the task is built inside the dialog's click handler on the main thread, so
         * progress messages update the dialog on the main thread.
         */
        Handler taskHandler = new Handler(){

            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    case MSG_PUBLISH_INFO:
                        TrashInfo info = (TrashInfo) msg.obj;
                        // The maximum is 0 in onPreExecute and only becomes known during
                        // doInBackground. It is therefore set again from the first message whose
                        // count differs.
                        if (mProgressDialog.getMax() != mTotalCount) {
                            mProgressDialog.setMax(mTotalCount);
                        }
                        mProgressDialog.setProgress(mProgress);
                        if (info != null) {
                            mProgressDialog.setMessage(getString(R.string.deleting_files) + info.getName());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        protected void onPreExecute() {
            // mTotalCount is still 0 here, since counting happens in doInBackground.
            mProgressDialog.setMax(mTotalCount);
            mProgress = 0;
            mProgressDialog.setProgress(mProgress);
            mProgressDialog.setMessage(getString(R.string.deleting_files));
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(List<TrashInfo>... params) {
            Log.i(TAG, "DeleteFilesTask doInBackgroundend start");
            // The worker runs at the lowest priority. A partial wake lock, with a tag made unique
            // by the current time, keeps the CPU running while files are deleted.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            android.os.PowerManager pm = (android.os.PowerManager) HeartyServiceApp
                    .getApplication().getSystemService(Context.POWER_SERVICE);
            android.os.PowerManager.WakeLock wl = pm.newWakeLock(
                    android.os.PowerManager.PARTIAL_WAKE_LOCK, "DeleteFilesTask"
                            + System.currentTimeMillis());
            wl.acquire();
            List<TrashInfo> trashList = params[0];
            if (trashList == null) {
                wl.release();
                return null;
            }

            // The first pass marks each group as selected and counts its selected items without
            // deleting anything. For example, two groups that expand to 3 and 4 items give a
            // maximum of 7.
            for (TrashInfo trashInfo : trashList) {
                trashInfo.setSelected(true);
                List<TrashInfo> selectedList = new ArrayList<TrashInfo>();
                trashInfo.addSelectedItemToList(selectedList);
                mTotalCount += selectedList.size();
            }
            // When nothing is selected, the lock is released and the task ends. onPostExecute
            // still calls onFinish.
            if (mTotalCount <= 0) {
                wl.release();
                return null;
            }

            for (TrashInfo trashInfo : trashList) {
                List<TrashInfo> selectedList = null;
                // A null group only triggers deleteSync(null), which returns at once.
                if (trashInfo == null) {
                    deleteSync(selectedList);
                    Log.i(TAG, "DeleteFilesTask doInBackground end");
                    continue;
                }
                try {
                    selectedList = new ArrayList<TrashInfo>();
                    trashInfo.addSelectedItemToList(selectedList);
                    // The message carries no file, so it updates the maximum and progress without
                    // changing the dialog text.
                    taskHandler.sendMessage( Message.obtain(taskHandler, MSG_PUBLISH_INFO, null));
                    for (TrashInfo trash : selectedList) {
                        // Cancellation is checked before each file. The finally block below still
                        // runs deleteSync for the group.
                        if (isCancelled()) {
                            return null;
                        }

                        if (trash != null) {
                            mProgress++;
                            taskHandler.sendMessage( Message.obtain(taskHandler, MSG_PUBLISH_INFO, trash));
                            trash.deleteFile();
                        }
                    }
                } finally {
                    // Updates the database for the group's selected items after the file loop,
                    // including when it is left by an exception.
                    deleteSync(selectedList);
                    Log.i(TAG, "DeleteFilesTask doInBackground end");
                }
                try {
                    // A 150 ms pause between groups. An interruption is only printed, and the loop
                    // goes on.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            wl.release();
            return null;
        }

        private void onFinish() {
            // When removeNotExist returns true, mTrashList is dropped. refreshUI then builds the
            // screen from whatever mTrashList holds at that point.
            if (mTrashList != null && mTrashList.removeNotExist()) {
                mTrashList = null;
            }

            // Re-sorts what is left, or shows the empty state, so the totals and buttons reflect
            // the deletion.
            refreshUI();

            // Any exception from dismissing the dialog is logged, not propagated.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            // A cancelled task also ends through onFinish, so the screen is refreshed and the
            // dialog is closed either way.
            onFinish();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onFinish();
        }
    }
}
