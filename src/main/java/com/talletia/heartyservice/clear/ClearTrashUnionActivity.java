/*
 * Runs a quick trash scan through ClearEngineInterface, shows its growing size and progress on
 * swappable scene layouts, and deletes the selected trash in DeleteTrashTask once the user taps
 * clear. Below it, a list of SlimItem cards each runs its own per-category deep scan. Scan and
 * delete callbacks post coalesced MSG_* messages to mHandle, and its handler drives the refresh
 * loops and hands heavier work to ThreadPoolUtil. mCurState moves from scanning to cleaning to
 * finish, and switchScenes picks the layout for each step and finds its views again. Storage
 * figures are read on a pool thread and applied through the handler.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalia.ssp.sdk.inf.AdInfFactory;
import com.zendalia.ssp.sdk.inf.AdManager;
import com.zendalia.ssp.sdk.inf.NativeAd;
import com.zendalia.ssp.sdk.inf.NativeAdListener;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.apksmanager.InstalledAppsDisplayManager;
import com.talletia.heartyservice.apksmanager.NotCommonlyUsedAppsActivity;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.ui.GradientProgressBar;
import com.talletia.heartyservice.common.ui.ImageCacheAbstractActivity;
import com.talletia.heartyservice.common.ui.SlideUpViewLinear;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.MediaProviderSync;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.PermissionCallback;
import com.talletia.mifavor.widget.ProgressBarZTE;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener for four sources: the slide-up panel (SlideListener), the three media
 * menu rows (OnClickListener), junk text reported by ClearRecyclerAdapter (UpdateJunksInterface)
 * and permission request results (PermissionCallback).
 */
public class ClearTrashUnionActivity extends ImageCacheAbstractActivity
        implements SlideUpViewLinear.SlideListener, View.OnClickListener,
        ClearRecyclerAdapter.UpdateJunksInterface, PermissionCallback {

    /**
     * Boolean intent extra. When onCreate finds it true, it writes -1 to "quick_scan_success_time"
     * in the clear_info preferences before scanning starts.
     */
    public static final String LAUNCH_BY_NOTIFICATION = "LAUNCH_BY_NOTIFICATION";
    private static final String TAG = "ClearTrashUnionActivity";
    /**
     * Message codes for mHandle. The publish and refresh helpers use removeMessages and
     * hasMessages on these codes to collapse bursts of callbacks into one pending message per
     * code. MSG_ITEM_FINISH is sent but handled as a no-op.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_REFRESH_SIZE = 2;
    private static final int MSG_ITEM_FINISH = 3;
    private static final int MSG_REFRESH_ALL_ITEM_SIZE = 4;
    private static final int MSG_FINISH = 5;
    private static final int MSG_REFRESH_PROGRESS_ITEMS = 6;
    private static final int MSG_MAIN_CARD_SCANNING = 7;
    private static final int MSG_SMALL_CARD_SCANNING = 8;
    private Context mContext;
    /**
     * File name prefix used by delteTempFile: only regular files in the top level of the internal
     * storage root whose names start with this string are deleted after cleaning.
     */
    private static final String suffix = "zRall_";
    /**
     * Static, so the position survives across activity instances. MSG_REFRESH_ALL_ITEM_SIZE uses
     * it to step through packageList when the engine has not reported a scan path.
     */
    private static int index = 0;

    // share data
    private boolean bOnCreate = false;
    /**
     * False for the first resume after onCreate and true for every later resume. switchTo reads it
     * to choose between an animated scene change and one with no transition.
     */
    private boolean bOnResume = false;

    private LinearLayout menuPhotoLayout;
    private LinearLayout menuVideoLayout;
    private LinearLayout menuAudioLayout;

    private TextView photoStatusTv;
    private TextView videoStatusTv;
    private TextView audioStatusTv;

    private AdInfFactory adInfFactory;
    private AdManager adManager;
    private NativeAd nativeAd;

    /**
     * Checked before most display updates during the size loop, so nothing is drawn while the
     * screen is off.
     */
    private PowerManager powerManager;

    //save the number of installed apps
    private int installedAppsCount = 0;

    @Override
    public void slideStart(float rawY) {
    }

    /**
     * On the device-specific branch, each NativeAd.NativeResponse in the adapter's items is told
     * that the list is idle, but only when the RecyclerView is not scrolling, matching the scroll
     * listener set up in initViews.
     */
    @Override
    public void slideMove(float rawY) {
        if (NubiaUtil.isNubiaPro()) {
            if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                List<Object> mDatas = recyclerAdapter.getItems();
                if (mDatas != null) {
                    for (Object obj : mDatas) {
                        if (obj instanceof NativeAd.NativeResponse) {
                            ((NativeAd.NativeResponse) obj).scrollIdle(recyclerView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void slideUpEnd() {
    }

    @Override
    public void slidDownEnd() {

    }

    /**
     * Moves the card scenes with the sliding panel: the offset is y minus the panel's initial top
     * margin. Example: initTop 400 and y 300 give a translation of -100, so the cards move up 100
     * px as the panel slides up.
     */
    @Override
    public void scrollTo(float y) {
        if (this.slideUpViewLinear != null) {
            int initTop = this.slideUpViewLinear.getInitMarginTop();
            float transY =  -1 * (initTop - y);
            card_scenes.setTranslationY(transY);
        }

    }


    /**
     * Maps the card's mType to its detail screen: 3, 5, 6, 7 and 8 have their own activities and
     * every other type opens FilesSelectActivity. The type travels as the "deep_scan_type" extra.
     * Type 8 also sets mNeedRefreshAppSize so the next refresh() after returning reruns
     * AppSizeTask.
     */
    public void clickSlimItem(SlimItem item) {
        Intent intent = null;
        switch (item.mType) {
            case 3:
                intent = new Intent(mContext, PhotoListActivity.class);
                break;
            case 5:
                intent = new Intent(mContext, WechatFileActivity.class);
                break;
            case 6:
                intent = new Intent(mContext, AppDataActivity.class);
                break;
            case 7:
                intent = new Intent(mContext, QQFileActivity.class);
                break;
            case 8:
                mNeedRefreshAppSize = true;
                intent = new Intent(mContext, NotCommonlyUsedAppsActivity.class);
                break;
            default:
                intent = new Intent(mContext,
                        FilesSelectActivity.class);
                break;
        }
        intent.putExtra("deep_scan_type", item.mType);
        StandardInterfaceUtils.startActivitySafe(mContext, intent);
    }

    /**
     * True while a permission request was made for the ads feature rather than for storage, so the
     * result callbacks neither finish nor recreate the screen for it.
     */
    private boolean isCheckPermissionsForStartNubiaAds = false;
    /**
     * Posted by startNubiaAds with a 1 s delay; it checks the device-specific branch again before
     * requesting ads.
     */
    private Runnable getNubiaAdsRunnable = new Runnable() {
        @Override
        public void run() {
            if (NubiaUtil.isNubiaPro()) {
                getNubiaAds();
            }
        }
    };

    private int testIndex = 0;
    private boolean bTestFirst = false;

    /**
     * Must run before setupScenes and setupProgressScenes, because it finds scene_container and
     * progressbar_container. lowerHeight and higherHeight are the two target heights used by the
     * scene container resize runnables.
     */
    private void initViews() {
        lowerHeight = this.getResources()
                .getDimensionPixelSize(R.dimen.main_card_top_container_height);
        higherHeight = this.getResources()
                .getDimensionPixelSize(R.dimen.gradient_bar_normal_width);

        // init menu layout
        menuPhotoLayout = (LinearLayout) findViewById(R.id.menu_photo_layout);
        menuPhotoLayout.setOnClickListener(this);
        menuVideoLayout = (LinearLayout) findViewById(R.id.menu_video_layout);
        menuVideoLayout.setOnClickListener(this);
        menuAudioLayout = (LinearLayout) findViewById(R.id.menu_audio_layout);
        menuAudioLayout.setOnClickListener(this);

        photoStatusTv = (TextView) findViewById(R.id.photo_status);
        videoStatusTv = (TextView) findViewById(R.id.video_status);
        audioStatusTv = (TextView) findViewById(R.id.audio_status);

        ImageView picCleanImg = (ImageView) findViewById(R.id.pic_clean_img);
        ImageView videoCleanImg = (ImageView) findViewById(R.id.video_clean_img);
        ImageView audioCleanImg = (ImageView) findViewById(R.id.audio_clean_img);

        if (NubiaUtil.isNubiaPro()) {
            menuPhotoLayout.setBackground(null);
            menuVideoLayout.setBackground(null);
            menuAudioLayout.setBackground(null);

            picCleanImg.setImageDrawable(getDrawable(R.drawable.ic_photo_clean_nubia));
            videoCleanImg.setImageDrawable(getDrawable(R.drawable.ic_video_clean_nubia));
            audioCleanImg.setImageDrawable(getDrawable(R.drawable.ic_audio_clean_nubia));
        }

        // init card scenes layout
        scene_container = (ViewGroup) findViewById(R.id.scene_container);

        // init progressbar container
        progressbar_container = (ViewGroup) findViewById(R.id.progressbar_container);

        circle_container = findViewById(R.id.circle_container);
        // themeType comes from the base class; 0 gives the circle a transparent background, any
        // other value fills it with the current theme color.
        if (themeType == 0) {
            circle_container.setBackgroundResource(R.color.transparent);
        } else {
            circle_container.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
        }

        // Every SlimItem from mDataList goes into both lists in the same order: cardInfos feeds
        // the adapter, testInfos is walked by MSG_SMALL_CARD_SCANNING. mSimilarPhotoSlimItem is in
        // neither list.
        ArrayList<Object> cardInfos = new ArrayList<>();
        initDataList();
        testInfos = new ArrayList<ClearCardViewInfo>();
        for (SlimItem slimItem : mDataList) {
            testInfos.add(slimItem);
            cardInfos.add(slimItem);
        }

        recyclerView = (RecyclerView) findViewById(R.id.slide_list_view);
        recyclerAdapter = new ClearRecyclerAdapter(this, cardInfos, recyclerView);
        recyclerAdapter.setUpdateJunksInterface(this);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A change duration of 0 makes notifyItemChanged rebind a card without the default
        // cross-fade, which matters because cards are notified every 200 ms while scanning.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Same idle notification as slideMove, here triggered when the list itself stops
        // scrolling.
        if (NubiaUtil.isNubiaPro()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        List<Object> mDatas = recyclerAdapter.getItems();
                        if (mDatas != null) {
                            for (Object obj : mDatas) {
                                if (obj instanceof NativeAd.NativeResponse) {
                                    ((NativeAd.NativeResponse) obj).scrollIdle(recyclerView);
                                }
                            }
                        }
                    }
                }
            });
        }

        // The panel wraps the RecyclerView and reports slide events back through slideMove and
        // scrollTo, which move card_scenes.
        slideUpViewLinear = (SlideUpViewLinear) findViewById(R.id.slideup_view);
        slideUpViewLinear.setListView(recyclerView);
        slideUpViewLinear.setSlideListener(this);

        card_scenes = (FrameLayout) findViewById(R.id.card_scenes);
    }

    /**
     * Called from onScanStarted: all three menu labels show the is_scanning text with an empty
     * argument until updateJunks replaces or hides them.
     */
    private void scanningStatusTextView() {
        photoStatusTv.setVisibility(View.VISIBLE);
        photoStatusTv.setText(getString(R.string.is_scanning, ""));

        videoStatusTv.setVisibility(View.VISIBLE);
        videoStatusTv.setText(getString(R.string.is_scanning, ""));

        audioStatusTv.setVisibility(View.VISIBLE);
        audioStatusTv.setText(getString(R.string.is_scanning, ""));
    }

    /**
     * An empty or null text hides the label instead of showing an empty line; the same rule holds
     * for the video and audio labels below.
     */
    private void updatePhotoStatusTextView(String text) {

        if (TextUtils.isEmpty(text)) {
            photoStatusTv.setVisibility(View.GONE);
        } else {
            photoStatusTv.setVisibility(View.VISIBLE);
            photoStatusTv.setText(text);
        }
    }

    private void updateVideoStatusTextView(String text) {

        if (TextUtils.isEmpty(text)) {
            videoStatusTv.setVisibility(View.GONE);
        } else {
            videoStatusTv.setVisibility(View.VISIBLE);
            videoStatusTv.setText(text);
        }
    }

    private void updateAudioStatusTextView(String text) {

        if (TextUtils.isEmpty(text)) {
            audioStatusTv.setVisibility(View.GONE);
        } else {
            audioStatusTv.setVisibility(View.VISIBLE);
            audioStatusTv.setText(text);
        }
    }

    /**
     * Runs on every MSG_REFRESH_PROGRESS, but acts only while cleaning. The first child group is
     * removed once the activity's mProgress reaches 100 divided by the child count, in integer
     * division: 4 children need 25, 3 need 33. Each removal schedules another progress message
     * after 1.4 s, so the remaining groups are checked again with a higher threshold. Once
     * TrashInfo.hasChild reports false, finishCleaning switches to the cleaned scene.
     */
    private void removeListItem() {
        if (mCurState == STATE_CLEANING) {
            if (TrashInfo.hasChild(mTrashList)) {
                // 判断当前进度，删除已清理完毕的项
                if (mProgress >= 100 / mTrashList.mChildTrashInfo.size()) {
                    Log.i(TAG, "Jason removeListItem 111");
                    mTrashList.mChildTrashInfo.remove(0);
                    publishProcess(1400);
                }
            } else {
                Log.i(TAG, "Jason removeListItem invoke finishCleaning ");
                finishCleaning();
            }
        }
    }

    /**
     * A delay of zero or less drops any pending progress message and sends one now. A positive
     * delay schedules one only if none is pending, so callbacks arriving inside the window add
     * nothing and do not push the pending one back.
     */
    private void publishProcess(long delayMillis) {
        if (delayMillis <= 0) {
            mHandle.removeMessages(MSG_REFRESH_PROGRESS);
            Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandle.sendMessage(msg);
        } else if (!mHandle.hasMessages(MSG_REFRESH_PROGRESS)) {
            Log.i(TAG, "Jason publishProcess d = " + delayMillis);
            Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandle.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Same coalescing rule as publishProcess, for MSG_REFRESH_SIZE; the 50 ms delay used by
     * callers limits size steps to about one pass per 50 ms.
     */
    private void publishSize(long delayMillis) {
        if (delayMillis <= 0) {
            mHandle.removeMessages(MSG_REFRESH_SIZE);
            Message msg = mHandle.obtainMessage(MSG_REFRESH_SIZE);
            mHandle.sendMessage(msg);
        } else if (!mHandle.hasMessages(MSG_REFRESH_SIZE)) {
            Message msg = mHandle.obtainMessage(MSG_REFRESH_SIZE);
            mHandle.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * At most one MSG_ITEM_FINISH is queued at a time; the handler does nothing for it.
     */
    private void publishItemFinish() {
        if (!mHandle.hasMessages(MSG_ITEM_FINISH)) {
            mHandle.sendEmptyMessage(MSG_ITEM_FINISH);
        }
    }

    /**
     * The type codes match SlimItem.mType: 3 photos, 2 video, 1 audio. For any other view id
     * intent stays null and nothing starts.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        int type = 3;
        switch (view.getId()) {
            case R.id.menu_photo_layout:
                type = 3;
                intent = new Intent(mContext, PhotoListActivity.class);
                break;
            case R.id.menu_video_layout:
                type = 2;
                intent = new Intent(mContext, FilesSelectActivity.class);
                break;
            case R.id.menu_audio_layout:
                type = 1;
                intent = new Intent(mContext, FilesSelectActivity.class);
                break;
        }

        if (intent != null) {
            intent.putExtra("deep_scan_type", type);
            StandardInterfaceUtils.startActivitySafe(mContext, intent);
        }
    }

    /**
     * Called by the adapter with a card's junk text; only the photo, video and audio types have a
     * menu label, and other types are ignored.
     */
    @Override
    public  void updateJunks(int type, String junks) {
        if (type == 3) {
            updatePhotoStatusTextView(junks);
        } else if (type == 2) {
            updateVideoStatusTextView(junks);
        } else if (type == 1) {
            updateAudioStatusTextView(junks);
        }
    }

    /**
     * The order matters: initViews finds the containers, the scene setup uses them, and switching
     * to SCENE_SCANNING finds scanning_progressbar and scanning_contents, which the scan callbacks
     * and refresh loops then write to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        bOnCreate = true;
        bOnResume = false;

        setContentView(R.layout.union_clear_trash_layout);

        initActionBar(getString(R.string.clean_title), null);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        boolean isLaunchedByNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            isLaunchedByNotification = intent.getBooleanExtra(LAUNCH_BY_NOTIFICATION, false);
        }
        Log.d(TAG, "isLaunchedByNotification-->" + isLaunchedByNotification);
        // A launch from the notification clears the stored quick scan success time by writing -1.
        if (isLaunchedByNotification) {
            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
            SettingUtils.putLongSetting(sp, "quick_scan_success_time", -1);
        }

        initViews();
        setupScenes(scene_container);
        setupProgressScenes(progressbar_container);

        switchScenes(SCENE_SCANNING);

        // Size thresholds in bytes: 0, 300 MB and 1 GB. The int products fit, since 1024 * 1024 *
        // 1024 is 1,073,741,824, below the int maximum, and are widened into the long array.
        long[] colorSizes = {0, 300 * 1024 * 1024, 1024 * 1024 * 1024};
        clearUnionUtils = new ClearUnionUtils(this,
                getString(R.string.suggest_clear_tip),
                getString(R.string.clean_title),
                getResources().getDimensionPixelSize(R.dimen.clear_middle_bottom_gap),
                colorSizes);
        clearUnionUtils.setAnimatorDuration(100);
        clearUnionUtils.displayTrashSize(0);

        // Names of system packages, shown in turn as scanning text while the engine has not
        // reported a path.
        packageList.addAll(InstalledPackages.getInstance().getSystemPackages().keySet());

        // Starts the size loop after 200 ms and the card progress loop after 500 ms; the size loop
        // only continues once mTrashList has children.
        refreshAllItemSize(200);
        mHandle.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);

        boolean hasPermission = hasPermissions(ClearUtils.requestPermissions);
        if (hasPermission) {
            if (mTrashListener != null) {
                try {
                    // Negative sizes from SDUtils are clamped to 0 so the sum below never goes
                    // below the real total.
                    internalSDTotal = SDUtils.getSDSize(SDUtils.getInternalSD());
                    internalSDTotal = internalSDTotal > 0 ? internalSDTotal : 0L;
                    externalSDTotal = SDUtils.getSDSize(SDUtils.getExternalSD());
                    externalSDTotal = externalSDTotal > 0 ? externalSDTotal : 0L;
                    long sdTotal = internalSDTotal + externalSDTotal;

                    SharedPreferences publicSp = SettingUtils.getSharedPreferences("public_clear_info");
                    long quickSize = SettingUtils.getLongSetting(publicSp, "quick_scan_trash_size", -1);

                    Log.d(TAG, "sdTotal-->" + sdTotal);
                    Log.d(TAG, "quickSize-->" + quickSize);
                    // When the stored quick scan size is at least the total of both storages, the
                    // success time is reset to -1. Example: 64 GB total and 70 GB stored triggers
                    // the reset.
                    if (quickSize >= sdTotal) {
                        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
                        SettingUtils.putLongSetting(sp, "quick_scan_success_time", -1);
                    }

                    // Exceptions from the size reads or from starting the scan are printed only;
                    // the enter time below is still written.
                    mClearEngineInterface.scanTrash(mTrashListener, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SharedPreferences sp = SettingUtils.getSharedPreferences("public_clear_info");
            SettingUtils.putLongSetting(sp, "quick_scan_enter_time",
                    System.currentTimeMillis());
        } else {
            // Without storage permissions the scan is skipped: reportResult(null) leads through
            // MSG_FINISH to the no-junk scene, every card is marked finished so none shows as
            // scanning, and doWhileAfterRequestSuccess recreates the screen if the user grants
            // access.
            Log.i(TAG, "Jason onCreate invoke reportResult ");
            reportResult(null);
            checkPermissions(ClearUtils.requestPermissions);
            for (SlimItem slimItem : mDataList) {
                slimItem.mHasFinish = true;
            }
            publishItemFinish();
        }

        // Sends the SE_main_function analytics event with function name and path.
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "cleaner");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);

        checkPermissionsForStartNubiaAds();
    }

    /**
     * On the device-specific branch, ads start at once if their permissions are held; otherwise
     * the flag is raised and the permissions are requested, and the result callbacks pick up from
     * there.
     */
    private void checkPermissionsForStartNubiaAds() {
        if (NubiaUtil.isNubiaPro()) {
            if (NubiaUtil.hasNubiaAdsNeedPermissions(getApplicationContext())) {
                startNubiaAds();
            } else {
                isCheckPermissionsForStartNubiaAds = true;
                checkPermissions(NubiaUtil.NUBIA_ADS_REQUEST_PERMISSIONS);
            }
        }
    }

    private void startNubiaAds() {
        mHandle.postDelayed(getNubiaAdsRunnable, 1000);
    }

    /**
     * Builds the cards only once; the add order is the initial list order. Five cards get card
     * type 0 and the photo, audio and video cards get type 1. The similar photo item of type 4 is
     * kept apart: it is refreshed with the others but its listener never posts handler messages.
     */
    private void initDataList() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();

            SlimItem weChatItem = new SlimItem(this, 5);
            weChatItem.index = 0;
            weChatItem.mCardType = 0;
            mDataList.add(weChatItem);

            SlimItem qqItem = new SlimItem(this, 7);
            qqItem.index = 1;
            qqItem.mCardType = 0;
            mDataList.add(qqItem);

            SlimItem appDataItem = new SlimItem(this, 6);
            appDataItem.index = 2;
            appDataItem.mCardType = 0;
            mDataList.add(appDataItem);

            SlimItem bigFileItem = new SlimItem(this, 0);
            bigFileItem.mCardType = 0;
            bigFileItem.index = 3;
            mDataList.add(bigFileItem);

            SlimItem unusedAppsItem = new SlimItem(this, 8);
            unusedAppsItem.index = 3;
            unusedAppsItem.mCardType = 0;
            mDataList.add(unusedAppsItem);

            SlimItem photoItem = new SlimItem(this, 3);
            photoItem.index = 0;
            photoItem.mCardType = 1;
            mDataList.add(photoItem);

            SlimItem audioItem = new SlimItem(this, 1);
            audioItem.mCardType = 1;
            audioItem.index = 1;
            mDataList.add(audioItem);

            SlimItem videoItem = new SlimItem(this, 2);
            videoItem.index = 2;
            videoItem.mCardType = 1;
            mDataList.add(videoItem);

            mSimilarPhotoSlimItem = new SlimItem(this, 4);
        }
    }

    /**
     * Phases of the quick scan held in mCurState.
     */
    private static final int STATE_SCANNING = 0;
    private static final int STATE_CLEANING = 1;
    private static final int STATE_FINISH = 2;

    /**
     * Set to STATE_CLEANING by startCleaningRunnable on a pool thread, and to STATE_FINISH by
     * MSG_FINISH and by SCENE_CLEANED; DeleteTrashTask reads it on its own thread to decide
     * whether to report progress.
     */
    private int mCurState = STATE_SCANNING;
    /**
     * Activity-level cleaning percent, written by publishScanProgress and read by removeListItem.
     * SlimItem has its own mProgress that hides this one inside the inner class.
     */
    private int mProgress = 0;
    /**
     * Selected size when cleaning starts, set in SCENE_CLEANING. mCleanSize is volatile because
     * DeleteTrashTask adds to it on a background thread while the handler reads it.
     */
    private long mCleanTotalSize = 0;
    private volatile long mCleanSize = 0;

    private boolean mNoticeUnselected = true;

    private int mThemeColor = ThemeUtils.getCurrentThemeColor();

    /**
     * Text shown on the no-junk scene; MSG_FINISH sets it to the cleaned amount after cleaning, or
     * to no_trash when the scan found no groups.
     */
    private String mCleanText = "";
    private boolean mCleanFlag = false;

    /**
     * Filled by refreshSDSize. The -1 start values make getNotAvailSDRes return 0 until the first
     * refresh.
     */
    private long mInternalSDTotal = -1;
    private long mExternalSDTotal = -1;

    private long mInternalAvailSDTotal = 0;
    private long mExternalAvailSDTotal = 0;

    private ClearEngineInterface mClearEngineInterface = ClearEngineInterface.getInstance();

    /**
     * Codes for switchScenes; each picks one of the five scenes on scene_container.
     */
    private static final int SCENE_SCANNING = 0;
    private static final int SCENE_SCANNED_NO_JUNK = 1;
    private static final int SCENE_SCANNED_WITH_JUNKS = 2;
    private static final int SCENE_CLEANING = 3;
    private static final int SCENE_CLEANED = 4;

    private Scene sceneScanning;
    private Scene sceneScannedNoJunk;
    private Scene sceneScannedWithJunks;
    private Scene sceneCleaning;
    private Scene sceneCleaned;

    /**
     * These three scenes share progressbar_container, so only one of them is shown at a time.
     */
    private Scene sceneScanningProgress;
    private Scene sceneStorageInner;
    private Scene sceneStorageBoth;

    private ClearUnionUtils clearUnionUtils;

    /**
     * Last average card progress computed by MSG_REFRESH_PROGRESS.
     */
    private int mCurProgress = 0;
    private SlimItem mSimilarPhotoSlimItem = null;

    /**
     * Only one AppSizeTask exists at a time. Its callbacks compare themselves with this field, so
     * a cancelled or replaced task changes nothing.
     */
    private SlimItem.AppSizeTask mAppSizeTask = null;
    private boolean mNeedRefreshAppSize = false;

    private List<SlimItem> mDataList = null;

    /**
     * Quick scan display state: mScanPath is the last reported path, mScanSize the sum of found
     * trash, and mFakeSize the displayed counter that chases mScanSize.
     */
    private String mScanPath = "";
    private long mScanSize = 0L;
    private long mFakeSize = 0L;
    private long mFakeMaxSize = 1000L;

    private int lowerHeight = 0;
    private int higherHeight = 0;
    /**
     * mScanProgress is the engine's last reported percent; mScanFakeProgress is what
     * updateProgress puts on the bar.
     */
    private int mScanProgress = 0;
    private int mScanFakeProgress = 0;
    private List<String> packageList = new ArrayList<>();

    private RecyclerView recyclerView;
    private ClearRecyclerAdapter recyclerAdapter;
    private SlideUpViewLinear slideUpViewLinear;
    private FrameLayout card_scenes;

    private ArrayList<ClearCardViewInfo> testInfos;

    private ViewGroup scene_container;
    private ViewGroup progressbar_container;

    private View circle_container;

    /**
     * Quick scan result tree. It is replaced by MSG_REFRESH_PROGRESS_ITEMS and MSG_FINISH;
     * cleaning deletes its selected items and removeListItem removes its child groups one by one.
     */
    private TrashInfo mTrashList = null;
    // 清理垃圾任务
    private DeleteTrashTask mDeleteTrashTask = null;

    /**
     * Found after each scene switch, because a scene's views are inflated when it is entered; they
     * are null until the matching scene has been shown.
     */
    private TextView scanning_contents;
    private ProgressBarZTE scanning_progressbar;
    private TextView cellphone_usage;
    private ProgressBarZTE storage_cellphone_progress;
    private TextView sdcard_usage;
    private ProgressBarZTE storage_sd_card_progress;
    private TextView free_storage;
    private TextView total_storage;

    /**
     * Quick scan callbacks from the engine. Each ignores input once mCurState has left scanning,
     * except the progress callback, which always updates the path and percent.
     */
    private ClearEngineInterface.TrashListener mTrashListener =
            new ClearEngineInterface.TrashListener() {

                @Override
                public void onScanStarted(TrashInfo trashList) {
                    Log.d(TAG, "onScanStarted");
                    if (mCurState == STATE_SCANNING) {
                        scanningStatusTextView();
                        if (trashList != null && trashList.mChildTrashInfo != null) {
                            // The tree goes through the handler as MSG_REFRESH_PROGRESS_ITEMS,
                            // which lets the size loop pass its hasChild check.
                            refreshGroupSize(trashList);
                        }
                    }
                }

                @Override
                public void onTrashFound(long trashSize) {
                    Log.d(TAG, "onTrashFound, trashSize=" + trashSize);
                    // Zero or negative sizes are ignored. Example: three callbacks of 1 MB each
                    // leave mScanSize at 3 MB, and the fake counter then catches up to it.
                    if (mCurState != STATE_SCANNING || trashSize <= 0) {
                        return;
                    }
                    mScanSize += trashSize;
                    refreshAllItemSize(50);
                }

                @Override
                public void onScanProcessChange(int process, String scanPath) {
                    Log.i(TAG, "Jason TrashListener onScanProcessChange,scanPath=" + scanPath + ",process=" + process);
                    // An empty path or a negative percent keeps the previous value. Each call
                    // queues its own MSG_MAIN_CARD_SCANNING after 300 ms; these are not coalesced.
                    if (!TextUtils.isEmpty(scanPath)) {
                        mScanPath = scanPath;
                    }
                    if (process >= 0) {
                        mScanProgress = process;
                    }
                    mHandle.sendEmptyMessageDelayed(MSG_MAIN_CARD_SCANNING, 300);
                }

                @Override
                public void onScanFinished(TrashInfo trashList) {
                    Log.i(TAG, "Jason TrashListener onScanFinished");
                    if (mCurState != STATE_SCANNING) {
                        return;
                    }
                    // After a 500 ms delay, reportResult reads the storage sizes on a pool thread
                    // and MSG_FINISH then shows the final scene for this tree.
                    mHandle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "Jason onScanFinished invoke reportResult");
                            reportResult(trashList);
                        }
                    }, 500);
                }

                @Override
                public void onBackgroundCleaning() {
                    Log.i(TAG, "Jason TrashListener onBackgroundCleaning");
                    showDisableDialog();
                }
            };

    /**
     * Checked by MSG_MAIN_CARD_SCANNING, which redraws scanning text only below 100, and reset to
     * 0 by finishScanning.
     */
    int scanningProgress = 0;

    /**
     * Card model for one deep-scan category chosen by mType. refresh() starts the engine scan, or
     * AppSizeTask for type 8; the listener fills mTrashList and sets mHasFinish. refreshSize moves
     * the shown size toward the real one in steps, and the adapter reads the getters to draw the
     * card.
     */
    public class SlimItem implements ClearCardViewInfo {
        /**
         * mState values. SCANNING blocks a second refresh() while one is running; INIT and FINISH
         * both allow it.
         */
        static final int INIT = 0;
        static final int SCANNING = 1;
        static final int FINISH = 2;
        static final int SPACE_SCAN_APP_INFO = 8;
        int mType;
        int mState = INIT;
        int mProgress = 0;
        /**
         * After the first refresh(), later calls run deepScanTrash with mode 2 instead of 0.
         */
        boolean mHasScan = false;
        boolean mHasFinish = false;
        TrashInfo mTrashList;

        private Context mContext;

        int index;

        int mCardType;

        private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
        /**
         * Grows by factors of ten and never shrinks, so the size animation keeps the largest step
         * it has used.
         */
        private long mSizeStep = 1;
        private long mCurSize = 0;

        public int mPosition = -1;

        SlimItem(Context context, int type) {
            mContext = context;
            mType = type;
        }

        /**
         * The step is about a hundredth of the real size, rounded to a power of ten. Example: size
         * 5,000,000 gives stepSize 50,000, and mSizeStep grows 1, 10, 100, 1,000, 10,000 and
         * stops, as 50,000 is not above 100,000. If more than 1,000,000 remain, the step is
         * 100,000, otherwise 10,000.
         */
        private long getSizeStep() {
            long size = 0;
            if (mTrashList != null) {
                size = mTrashList.getSize();
            }

            long stepSize = size / 100L;
            while (stepSize > mSizeStep * 10) {
                mSizeStep = mSizeStep * 10L;
            }

            if (size - mCurSize > mSizeStep * 100) {
                return mSizeStep * 10L;
            }

            return mSizeStep;
        }

        /**
         * A finished card jumps to the real size at once. Otherwise one step is added: an
         * overshoot is clamped to the real size and returns false, a shortfall returns true, and
         * an exact match returns false. msgRefreshSizeRunnable ignores the return value and counts
         * finished cards instead.
         */
        private boolean refreshSize() {
            long size = 0;
            if (mTrashList != null) {
                size = mTrashList.getSize();
            }

            if (mHasFinish) {
                mCurSize = size;
            } else {
                mCurSize += getSizeStep();
                if (mCurSize > size) {
                    mCurSize = size;
                    return false;
                } else if (mCurSize < size) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Finished cards report the tree's real size, or 0 with no tree; unfinished cards report
         * the animated value.
         */
        public long getCurSize() {
            if (mHasFinish) {
                return mTrashList != null ? mTrashList.getSize() : 0;
            }
            return mCurSize;
        }

        /**
         * Type 8 counts apps rather than bytes: it returns the number of recently not used apps.
         * The conditional returns count in both cases.
         */
        @Override
        public long getJunkSize() {
            long junkSize = 0;
            if (mType == 8) {
                // if app type, calculate its count
                int count = InstalledAppsDisplayManager.getRecentNotUsedApp().size();
                junkSize = count == 0 ? 0 : count;
            } else {
                junkSize = getCurSize();
            }
            return junkSize;
        }

        /**
         * Opens DeepClearDBHelper's readable database on every call. Types 1 and 2 also call
         * getCrashTotalCount and drop the result. Type 7 asks getAppSize for one fixed package,
         * and types 3 and 8 format the card's own size. Unknown types return an empty string.
         */
        @Override
        public String getJunks() {
            String message = "";
            SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
            switch (mType) {
                case 0:
                    long bigfileSize = DeepClearDBHelper.getCrashTotalSize(db, "big_file");
                    int bigfileCount = DeepClearDBHelper.getCrashTotalCount(db, "big_file");
                    message = mContext.getString(R.string.junk_files_more_than_10M, bigfileCount, StringUtils.byteConverse2GMK(bigfileSize));
                    break;
                case 1:
                    long audioSize = DeepClearDBHelper.getCrashTotalSize(db, "radio");
                    DeepClearDBHelper.getCrashTotalCount(db, "radio");
                    message = StringUtils.byteConverse2GMK(audioSize);
                    break;
                case 2:
                    long videoSize = DeepClearDBHelper.getCrashTotalSize(db, "video");
                    DeepClearDBHelper.getCrashTotalCount(db, "video");
                    message = StringUtils.byteConverse2GMK(videoSize);
                    break;
                case 3:
                    message = StringUtils.byteConverse2GMK(getCurSize());
                    break;
                case 5:
                    message = StringUtils.byteConverse2GMK(getJunkSize());
                    Log.d(TAG, "weixinSize=" + getJunkSize());
                    break;
                case 6:
                    long apkTotalSize = DeepClearDBHelper.getAppTotalSize(db);
                    message = StringUtils.byteConverse2GMK(apkTotalSize);
                    break;
                case 7:
                    long qqSize = DeepClearDBHelper.getAppSize("com.tencent.mobileqq");
                    message = StringUtils.byteConverse2GMK(qqSize);
                    Log.d(TAG, "qqSize=" + qqSize);
                    break;
                case 8:
                    message = StringUtils.byteConverse2GMK(getCurSize());
                    break;
                default:
                    break;
            }
            return message;
        }


        @Override
        public int getIndex() {
            return index;
        }

        /**
         * The adapter hands itself and the card's position in through these setters;
         * notifyThisCardChanged does nothing until the adapter is set.
         */
        @Override
        public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            this.mAdapter = adapter;

        }

        @Override
        public void setPosition(int position) {
            this.mPosition = position;
        }

        @Override
        public int getPosition() {
            return mPosition;
        }

        /**
         * The adapter's cached junk text for this card is cleared first, so the rebind calls
         * getJunks again.
         */
        @Override
        public void notifyThisCardChanged() {
            if (this.mAdapter != null) {
                if (recyclerAdapter != null) {
                    recyclerAdapter.clearJunkCache(mPosition, this);
                }
                this.mAdapter.notifyItemChanged(mPosition);
            }
        }

        @Override
        public boolean needShow() {

            return false;
        }

        @Override
        public int getCardViewType() {
            return mCardType;
        }

        @Override
        public Drawable getItemIcon() {
            return mContext.getDrawable(getDrawableRes());
        }

        /**
         * Starts from a default icon that types 5 and 7 keep, since their case only breaks. Type 4
         * and any type not listed fall to ic_large_file.
         */
        private int getDrawableRes() {
            int resId = R.drawable.ic_deep_clean_weixin;
            switch (mType) {
                case 0:
                    resId = NubiaUtil.isNubiaPro() ? R.drawable.ic_large_files_nubia : R.drawable.ic_large_files;
                    break;
                case 1:
                    resId = R.drawable.music;
                    break;
                case 2:
                    resId = R.drawable.videocam;
                    break;
                case 3:
                    resId = R.drawable.ic_pic;
                    break;
                case 5:
                case 7:
                    break;
                case 6:
                    resId = NubiaUtil.isNubiaPro() ? R.drawable.ic_app_data_nubia : R.drawable.ic_app_data;
                    break;
                case 8:
                    resId = NubiaUtil.isNubiaPro() ? R.drawable.ic_not_commonly_used_nubia : R.drawable.ic_not_commonly_used;
                    break;
                default:
                    resId = R.drawable.ic_large_file;
                    break;
            }

            return resId;
        }

        @Override
        public String getItemAddition() {
            return null;
        }

        @Override
        public String getTitle() {

            return mContext.getResources().getString(getNameResId());
        }

        /**
         * Picks the summary line by mType; types without a case, such as 4, return an empty
         * string.
         */
        @Override
        public String getMessage() {
            Log.i(TAG, "Jason getMessage mHasFinish = " + mHasFinish + ", hasChild  = " + TrashInfo.hasChild(mTrashList));
            String message = "";
            switch (mType) {
                case 0:
                    message = getLargeFilesMessage();
                    break;
                case 1:
                    message = getAudioMessage();
                    break;
                case 2:
                    message = getVideoMessage();
                    break;
                case 3:
                    message = getPicturesMessage();
                    break;
                case 5:
                    message = getWeChatMessage();
                    break;
                case 6:
                    message = getAppsDataMessage();
                    break;
                case 7:
                    message = getQQMessage();
                    break;
                case 8:
                    message = getInstalledAppsMessage();
                    break;
                default:
                    break;
            }
            return message;
        }

        /**
         * No child groups gives the no-files text; otherwise 1 GB (StringUtils.GB) is the split.
         * Example: 1.5 GB of found junk shows the large-junk text. The type 7 message below
         * follows the same rule.
         */
        private String getWeChatMessage() {
            String message;
            if (!TrashInfo.hasChild(mTrashList)) {
                message = mContext.getString(R.string.no_wechat_files);
            } else if (getCurSize() < StringUtils.GB) {
                message = mContext.getString(R.string.wechat_has_some_junks);
            } else {
                message = mContext.getString(R.string.wechat_has_large_junks);
            }
            return message;
        }

        private String getQQMessage() {
            String message;
            if (!TrashInfo.hasChild(mTrashList)) {
                message = mContext.getString(R.string.no_qq_files);
            } else if (getCurSize() < StringUtils.GB) {
                message = mContext.getString(R.string.qq_has_some_junks);
            } else {
                message = mContext.getString(R.string.qq_has_large_junks);
            }
            return message;
        }

        /**
         * Shows the has-data text when either the scan found groups or any third-party package is
         * installed, even if the scan found nothing.
         */
        private String getAppsDataMessage() {
            String message;
            if (TrashInfo.hasChild(mTrashList) || InstalledPackages.getInstance().getThirdPartPackages().size() != 0) {
                message = mContext.getString(R.string.has_data_files);
            } else {
                message = mContext.getString(R.string.no_app_files);
            }
            return message;
        }

        private String getLargeFilesMessage() {
            String message;
            // 10 MB or less counts as none, so exactly 10 MB shows the no-files text.
            if (getCurSize() <= (StringUtils.MB * 10L)) {
                message = mContext.getString(R.string.no_files_more_than_10M);
            } else {
                message = mContext.getString(R.string.has_many_big_files);
            }
            return message;
        }

        /**
         * The count is cached in installedAppsCount until onPause resets it. Packages from both
         * maps are counted except those with FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear, so
         * updated system apps are counted. A result of 0 leaves the cache at 0, and the next call
         * counts again.
         */
        private int getInstalledAppsCount() {
            int appCount = 0;
            if (installedAppsCount > 0) {
                appCount = installedAppsCount;
            } else {
                Set<Map.Entry<String, PackageInfo>> set1 =
                        InstalledPackages.getInstance().getThirdPartPackages().entrySet();
                Set<Map.Entry<String, PackageInfo>> set2 =
                        InstalledPackages.getInstance().getSystemPackages().entrySet();

                for (Map.Entry<String, PackageInfo> entry : set1) {
                    PackageInfo pi = entry.getValue();
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    appCount++;
                }

                for (Map.Entry<String, PackageInfo> entry : set2) {
                    PackageInfo pi = entry.getValue();
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    appCount++;
                }

                Log.d(TAG, "getInstalledAppsCount, appCount=" + appCount);
                installedAppsCount = appCount;
            }
            return appCount;
        }

        /**
         * For type 8, getCurSize is the app size in bytes from AppSizeTask. Zero gives the no-apps
         * text; otherwise the number of not recently used apps is shown, or the installed count
         * when that number is 0.
         */
        private String getInstalledAppsMessage() {
            String message;
            if (getCurSize() <= 0) {
                message = mContext.getString(R.string.no_third_party_apps);
            } else {
                int count = InstalledAppsDisplayManager.getRecentNotUsedApp().size();
                if (count > 0) {
                    message = mContext.getString(R.string.unused_apps, count);
                } else {
                    message = mContext.getString(R.string.using_apps, getInstalledAppsCount());
                }
            }
            return message;
        }

        private String getPicturesMessage() {
            String message;
            // Zero or negative size gives the no-files text; the video and audio messages below
            // follow the same rule.
            if (getCurSize() <= 0) {
                message = mContext.getString(R.string.no_picture_file);
            } else {
                message = mContext.getString(R.string.has_many_pictures);
            }
            return message;
        }

        private String getVideoMessage() {
            String message;
            if (getCurSize() <= 0) {
                message = mContext.getString(R.string.no_video_file);
            } else {
                message = mContext.getString(R.string.has_many_videos);
            }
            return message;
        }

        private String getAudioMessage() {
            String message;
            if (getCurSize() <= 0) {
                message = mContext.getString(R.string.no_audio_file);
            } else {
                message = mContext.getString(R.string.has_many_audio_files);
            }
            return message;
        }

        @Override
        public String getButtonText() {
            return mContext.getString(R.string.deal);
        }

        /**
         * A finished card opens its detail screen when it has junk, or when it is type 6 or 8;
         * type 8 also needs at least one not recently used app. Every other case shows a toast:
         * the card message when finished, or the is_scanning text with the title while still
         * scanning.
         */
        @Override
        public void onClick(Context context) {

            if (mHasFinish) {
                if (getJunkSize() > 0 || mType == 8 || mType == 6) {
                    if (mType == 8) {
                        int count = InstalledAppsDisplayManager.getRecentNotUsedApp().size();
                        if (count <= 0) {
                            Toast toast = Toast.makeText(context, getMessage(), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            clickSlimItem(this);
                        }
                    } else {
                        clickSlimItem(this);
                    }


                } else {
                    Toast toast = Toast.makeText(context, getMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(context,
                        mContext.getResources().getString(R.string.is_scanning, getTitle()), Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        /**
         * Types 3 and 5 share the green color; types without a case use black_26.
         */
        @Override
        public int getItemLeftBgColor() {
            int colorId;
            switch (mType) {
                case 0:
                    colorId = R.color.orange_backgroun_color;
                    break;
                case 1:
                    colorId = R.color.audio_card_left_bg_color;
                    break;
                case 2:
                    colorId = R.color.video_card_left_bg_color;
                    break;
                case 3:
                    colorId = R.color.green_background_color;
                    break;
                case 5:
                    colorId = R.color.green_background_color;
                    break;
                case 6:
                    colorId = R.color.apps_data_card_left_bg_color;
                    break;
                case 7:
                    colorId = R.color.blue_background_color;
                    break;
                case 8:
                    colorId = R.color.installed_apps_card_left_bg_color;
                    break;
                default:
                    colorId = R.color.black_26;
                    break;
            }
            return mContext.getResources().getColor(colorId);
        }

        @Override
        public boolean isHandled() {
            return false;
        }

        @Override
        public boolean isWatched() {
            return false;
        }

        @Override
        public void setWatched(boolean watched) {

        }

        @Override
        public String getCommentsAfterBeingWatched() {
            return null;
        }

        /**
         * The inverse of mHasFinish; MSG_SMALL_CARD_SCANNING uses it to decide when every card is
         * done.
         */
        @Override
        public boolean isScanning() {
            Log.i(TAG, "Jason small isScanning = " + !mHasFinish + ", title = " + getTitle());
            return !mHasFinish;
        }

        /**
         * Starts a task only when none is running. The scan type, system flag and excluded
         * packages are set before execution and passed to AppCacheUtils.ListTask as they are.
         * THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks, and mNeedRefreshAppSize is
         * cleared because this run covers the pending request.
         */
        private void startAppSizeTask() {
            Log.i(TAG, "startAppSizeTask" + String.valueOf(mAppSizeTask));
            if (mAppSizeTask == null) {
                mAppSizeTask = new AppSizeTask();
                mAppSizeTask.mScanType = 1;
                mAppSizeTask.mSystemFlag = 14;
                mAppSizeTask.mExceptFilter = InstalledAppsDisplayManager.getFilterPackage();
                mAppSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mNeedRefreshAppSize = false;
            }
        }

        /**
         * Returns at once while a scan is running. The first call runs deepScanTrash with mode 0
         * and later calls use mode 2. Type 8 uses AppSizeTask instead: the first call gives it an
         * empty tree of size 0, and later calls rerun it only when mNeedRefreshAppSize is set,
         * otherwise the card goes straight back to FINISH. If deepScanTrash throws, mState stays
         * SCANNING and later calls return at the guard.
         */
        void refresh() {

            Log.i(TAG, "Jason small refresh ---- mState = " + mState + ",mHasScan=" + mHasScan + ",mType=" + mType);
            if (mState == SCANNING) {
                return;
            } else {
                mState = SCANNING;
            }

            if (mHasScan) {
                if (mType != 8) {
                    try {
                        mClearEngineInterface.deepScanTrash(mListener, mType, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mNeedRefreshAppSize) {
                        startAppSizeTask();
                    } else {
                        mState = FINISH;
                    }
                }
            } else {
                if (mType != 8) {
                    try {
                        mClearEngineInterface.deepScanTrash(mListener, mType, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mAppSizeTask == null) {
                        mTrashList = new TrashInfo();
                        mTrashList.mSize = 0;
                        startAppSizeTask();
                    }
                }
            }

            mHasScan = true;
        }

        /**
         * Per-card engine callbacks. Updates for mSimilarPhotoSlimItem and updates arriving while
         * the activity is finishing post no handler messages.
         */
        ClearEngineInterface.TrashListener mListener =
                new ClearEngineInterface.TrashListener() {

                    @Override
                    public void onScanStarted(TrashInfo trashList) {
                        mTrashList = trashList;
                    }

                    @Override
                    public void onTrashFound(long trashSize) {
                        if (mSimilarPhotoSlimItem != SlimItem.this
                                && !ClearTrashUnionActivity.this.isFinishing()) {
                            publishSize(50);
                        }
                    }

                    @Override
                    public void onScanProcessChange(int process, String scanPath) {
                        // This is the card's own mProgress, which the handler averages over the
                        // cards.
                        if (mProgress != process) {
                            mProgress = process;
                            if (mSimilarPhotoSlimItem != SlimItem.this
                                    && !ClearTrashUnionActivity.this.isFinishing()) {
                                publishProcess(1500);
                            }
                        }
                    }

                    @Override
                    public void onScanFinished(TrashInfo trashList) {
                        Log.i(TAG, "onScanFinished");
                        // Captures whether the card had already finished before this result,
                        // meaning the result comes from a later refresh.
                        boolean refreshed = mHasFinish;
                        mTrashList = trashList;
                        mProgress = 100;
                        mHasFinish = true;
                        mState = FINISH;

                        if (mSimilarPhotoSlimItem != SlimItem.this
                                && !ClearTrashUnionActivity.this.isFinishing()) {
                            publishItemFinish();
                            publishProcess(1500);
                            publishSize(50);
                            // A refresh's result may come after onResume sorted the cards and they
                            // showed their junk: the card's junk is read and the cards sorted again.
                            if (refreshed && recyclerAdapter != null) {
                                recyclerAdapter.clearJunkCache(mPosition, SlimItem.this);
                                recyclerAdapter.updateCards();
                            }
                        }
                    }

                    @Override
                    public void onBackgroundCleaning() {
                    }
                };

        /**
         * Two modes. On the first scan, mHasFinish is false and found sizes go straight into
         * mTrashList.mSize so the card grows live. On a rescan the card is already finished, so
         * sizes are summed privately in mSize and swapped in at onFinish; adding them into
         * mTrashList.mSize would pile them onto the old total.
         */
        class AppSizeTask extends AppCacheUtils.ListTask {
            long mSize = 0;

            @Override
            protected void onFound(String pkg, long size) {
                // Zero sizes and callbacks from a task that is no longer mAppSizeTask are ignored.
                if (size > 0 && mAppSizeTask == this) {
                    if (mHasFinish) {
                        mSize += size;
                    } else {
                        mTrashList.mSize += size;
                        publishSize(50);
                    }
                    Log.d(TAG, "AppSizeTask,pkg=" + pkg + ",size=" + size);
                }
            }

            @Override
            protected void onScanProgress(int progress) {
                // Progress is published only during the first scan; a rescan keeps the card at its
                // finished state.
                if (mProgress != progress && mAppSizeTask == this && !mHasFinish) {
                    mProgress = progress;
                    publishProcess(1500);
                }
            }

            /**
             * On the first scan a positive total is wrapped in a single child TrashInfo so
             * TrashInfo.hasChild becomes true for the message and click rules. Example: 200 MB
             * found gives one child of 200 MB.
             */
            @Override
            protected void onFinish(Map<String, Long> appSizeMap) {
                if (mAppSizeTask == this) {
                    if (mHasFinish) {
                        mTrashList.mSize = mSize;
                    } else {
                        if (mTrashList.mSize > 0) {
                            TrashInfo info = new TrashInfo();
                            info.mSize = mTrashList.mSize;
                            mTrashList.mChildTrashInfo = new ArrayList<TrashInfo>();
                            mTrashList.mChildTrashInfo.add(info);
                        }
                        mProgress = 100;
                        publishProcess(1500);
                    }
                }
            }

            /**
             * Runs on the main thread after the task ends. Clearing mAppSizeTask lets the next
             * startAppSizeTask run. A total of 0 or less drops the children; otherwise the child
             * is synced to the total, which matters after a rescan. Example: an old child of 200
             * MB with a new total of 150 MB is set to 150 MB.
             */
            @Override
            protected void onPostExecute(Map<String, Long> map) {
                if (mAppSizeTask == this) {
                    mAppSizeTask = null;
                    if (mTrashList.mSize <= 0) {
                        mTrashList.mChildTrashInfo = null;
                    } else {
                        if (TrashInfo.hasChild(mTrashList)) {
                            mTrashList.mChildTrashInfo.get(0).mSize = mTrashList.mSize;
                        }
                    }

                    mHasFinish = true;
                    Log.i(TAG, "Jason cleaner AppSizeTask onPostExecute, mTrashList.mSize " + mTrashList.mSize);
                    mState = FINISH;

                    publishItemFinish();
                    publishSize(50);

                }
            }
        }

        /**
         * Maps mType to the title string; any type not listed returns 0.
         */
        int getNameResId() {
            int rid = 0;
            switch (mType) {
                case 0:
                    rid = R.string.big_file;
                    break;
                case 1:
                    rid = R.string.radio_file;
                    break;
                case 2:
                    rid = R.string.video_file;
                    break;
                case 3:
                    rid = R.string.photo;
                    break;
                case 5:
                    rid = R.string.wechat_file;
                    break;
                case 6:
                    rid = R.string.app_cache_file;
                    break;
                case 7:
                    rid = R.string.qq_trash_clear;
                    break;
                case 8:
                    rid =  R.string.not_commonly_used_app;
                    break;
                default:
                    rid = 0;
                    break;
            }

            return rid;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, the main thread, and every handleMessage call runs there.
     */
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Averages card progress over every type except audio (1) and video (2). Example:
                // six counted cards at 100, 100, 50, 0, 100 and 100 give 450 / 6 = 75. When the
                // average reaches 100, the storage view is updated on a pool thread 500 ms later.
                case MSG_REFRESH_PROGRESS:
                    removeMessages(MSG_REFRESH_PROGRESS);
                    // Runs before the finishing check, so cleaning can still remove groups and
                    // reach finishCleaning.
                    removeListItem();

                    if (mDataList == null || isFinishing()) {
                        return;
                    }
                    int num = 0;
                    int progress = 0;
                    for (SlimItem item : mDataList) {
                        if (item.mType != 1
                                && item.mType != 2) {
                            ++num;
                            progress += item.mProgress;
                        }
                    }

                    if (num > 0) {
                        progress /= num;
                    }
                    if (mCurProgress != progress) {
                        if (mCurProgress > progress) {
                            mCurProgress = progress;
                        }

                        mCurProgress = progress;

                        if (mCurProgress >= 100) {
                            mHandle.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ThreadPoolUtil.getInstance()
                                                    .executeRunnable(updateStorageViewRunnable);
                                        }
                                    },
                                    500);
                        }
                    }
                    break;
                case MSG_REFRESH_SIZE:
                    // Runs the size step on a pool thread; that runnable reschedules itself
                    // through publishSize until every card is finished.
                    ThreadPoolUtil.getInstance().executeRunnable(msgRefreshSizeRunnable);
                    break;
                case MSG_ITEM_FINISH:
                    break;
                // Sent by RefreshSDSizeRunnable after the storage sizes are read. After cleaning,
                // a storage with under 500 MB free sets mCleanFlag for a delayed SD refresh, and
                // the text reports the cleaned size. A scan with no groups gets the no_trash text.
                // onResume sends this again after finishing, so the final scene is chosen again on
                // each resume.
                case MSG_FINISH:
                    TrashInfo trashList = (TrashInfo) msg.obj;
                    mTrashList = trashList;
                    Log.i(TAG, "Jason MSG_Finish curState = " + mCurState);
                    if (mCurState == STATE_CLEANING) {
                        if (getNotAvailSDRes() > 0) {
                            mCleanFlag = true;
                        }

                        mCleanText =
                                getString(R.string.clean_finish,
                                        StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
                                                HeartyServiceApp.getDefault(), mCleanSize));
                    } else if (!TrashInfo.hasChild(trashList)) {
                        mCleanText = getString(R.string.no_trash);
                    }

                    mCurState = STATE_FINISH;
                    refreshMenuBtn();

                    // With no groups the no-junk scene is shown; otherwise scanning ends and the
                    // with-junks scene is shown, which itself may jump on to the cleaned scene.
                    if (!TrashInfo.hasChild(mTrashList)) {
                        if (mShowCleanResultAnimation == null) {
                            mShowCleanResultAnimation =
                                    AnimationUtils.loadAnimation(mContext, R.anim.scan_result_show);
                        }

                        if (mCleanFlag) {
                            mHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCleanFlag = false;
                                    refreshSDInfo();
                                }

                            }, 1000);
                        }

                        setCanScroll(false);
                        switchScenes(SCENE_SCANNED_NO_JUNK);
                    } else {
                        setCanScroll(true);
                        finishScanning();
                        switchScenes(SCENE_SCANNED_WITH_JUNKS);
                    }

                    refreshSDInfo();
                    break;
                case MSG_REFRESH_ALL_ITEM_SIZE:
                    mHandle.removeMessages(MSG_REFRESH_ALL_ITEM_SIZE);
                    Log.d(TAG,
                            "Jason MSG_REFRESH_ALL_ITEM_SIZE IN + mCurState = "
                                    + mCurState);
                    // Skipped until the quick scan tree has children, and after destroySelf has
                    // cleared the listener.
                    if (!TrashInfo.hasChild(mTrashList) || mTrashListener == null) {
                        break;
                    }
                    switch (mCurState) {
                        case STATE_SCANNING:
                            Log.d(TAG, "STATE_SCANNING,mFakeSize= " + mFakeSize + ",mScanSize=" + mScanSize);
                            // During scanning the shown size is a fake counter chasing the real
                            // one. Each tick adds a random 0 to 9 (two randoms below 1, times 10,
                            // truncated). Once a real size exists it also adds a thirtieth of
                            // mScanSize per tick, never passing it. Example: mScanSize 3,000,000
                            // adds about 100,000 per tick and catches up in about 30 ticks; from
                            // then on the real value is shown.
                            if (mScanSize <= 1 || mFakeSize <= mScanSize) {
                                mFakeSize += (long) (Math.random() * Math.random() * 10);
                                if (mScanSize > 1) {
                                    mFakeSize = Math.min(mFakeSize + mScanSize / 30L, mScanSize);
                                }
                                clearUnionUtils.displayTrashSize(mFakeSize);
                                ScanningInfo info = new ScanningInfo();
                                // Without a reported path, package names are shown in turn and
                                // index wraps to 0 on reaching size minus 1. With three names the
                                // order is first, second, first, second.
                                if (TextUtils.isEmpty(mScanPath)) {
                                    if (index >= packageList.size() - 1) {
                                        index = 0;
                                    }
                                    info.scanningApkName = packageList.get(index++);
                                } else {
                                    info.scanningApkName = mScanPath;
                                }
                                if (powerManager.isScreenOn()) {
                                    updateScanningInfo(info);
                                }
                                Log.i(TAG, "MSG_REFRESH_PROGRESS in index=" + index + ",mScanPath=" + mScanPath);
                            } else {
                                if (powerManager.isScreenOn()) {
                                    clearUnionUtils.displayTrashSize(mScanSize);
                                }
                            }
                            // While the screen is off, updateProgress is not called and the 50 ms
                            // loop it schedules stops; onTrashFound starts it again.
                            if (powerManager.isScreenOn()) {
                                updateProgress(mCurState);
                            }
                            break;
                        // Shows the remaining amount: the total selected at the start minus what
                        // DeleteTrashTask has counted. Example: 800 MB total and 300 MB deleted
                        // shows 500 MB.
                        case STATE_CLEANING:
                            Log.d(TAG, "Jason MSG_REFRESH_ALL_ITEM_SIZE cleaning  = " + mCleanTotalSize + ", mCleanSize = "
                                    + mCleanSize);
                            long size = mCleanTotalSize;
                            if (mCleanSize > 0) {
                                size -= mCleanSize;
                            }

                            if (powerManager.isScreenOn()) {
                                clearUnionUtils.displayTrashSize(size);
                            }
                            break;
                        default:
                            if (powerManager.isScreenOn()) {
                                updateProgress(mCurState);
                            }
                            break;
                    }
                    break;
                case MSG_REFRESH_PROGRESS_ITEMS:
                    // Stores the tree from onScanStarted so the size loop's hasChild check can
                    // pass during the scan.
                    TrashInfo trashInfo = (TrashInfo) msg.obj;
                    mTrashList = trashInfo;
                    break;
                case MSG_MAIN_CARD_SCANNING:
                    // Redraws the scanning text with the last reported path; each message queued
                    // by onScanProgressChange triggers one redraw.
                    if (scanningProgress < 100) {
                        ScanningInfo info = new ScanningInfo();
                        info.scanningProgress = mScanProgress;
                        info.scanningApkName = mScanPath;
                        updateScanningInfo(info);
                    }
                    break;
                // Redraws bound cards every 200 ms. The count of finished cards ends the loop:
                // once it has reached size minus 1 and one more finished card is met, every card
                // is done, so that card is notified and the loop returns. Example with 8 cards all
                // finished: counts 0 to 6 are passed for cards 1 to 7, and card 8 sees count 7 and
                // stops the loop. Otherwise the pass reschedules itself and falls through to the
                // default break.
                case MSG_SMALL_CARD_SCANNING:
                    Log.i(TAG, "Jason MSG_SMALL_CARD_SCANNING in size = " + testInfos.size());
                    int count = 0;
                    for (int i = 0; i < testInfos.size(); i++) {
                        ClearCardViewInfo testcard = testInfos.get(i);
                        if (!testcard.isScanning()) {
                            if (count >= testInfos.size() - 1) {
                                Log.i(TAG, "Jason MSG_SMALL_CARD_SCANNING in title = " + testcard.getTitle());
                                testcard.notifyThisCardChanged();
                                return;
                            }
                            ++count;
                        }

                        Log.i(TAG, "Jason testcard i= " + i + ", positon = " + testcard.getPosition() + ", scanning = " + testcard.isScanning());
                        if (!testcard.isScanning()) {
                            if (testcard.getPosition() != -1)
                                testcard.notifyThisCardChanged();
                        } else {

                            if (testcard.getPosition() != -1)
                                testcard.notifyThisCardChanged();
                        }
                    }

                    mHandle.sendEmptyMessageDelayed(MSG_SMALL_CARD_SCANNING, 200);
                default:
                    break;
            }
        }

    };

    /**
     * Called from both onBackPressed and onDestroy, so each step checks for null and clears its
     * field, leaving a second call with nothing to do. A null mDataList makes the handler and the
     * runnables return early. A null recyclerAdapter makes the ad listener ignore late results,
     * and a null mTrashListener stops the size loop.
     */
    private void destroySelf() {
        if (mAppSizeTask != null) {
            mAppSizeTask.cancelScan();
            mAppSizeTask = null;
        }

        mSimilarPhotoSlimItem = null;

        if (mTrashListener != null) {
            mClearEngineInterface.unregistTrashListener(mTrashListener);
            mTrashListener = null;
        }

        if (mDeleteTrashTask != null) {
            mDeleteTrashTask.cancel(true);
            mDeleteTrashTask = null;
        }

        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }

        if (scanningGradientProgressBar != null) {
            scanningGradientProgressBar.endRotating();
            scanningGradientProgressBar.clearAnimation();
            scanningGradientProgressBar = null;
        }

        if (cleaningGradientProgressBar != null) {
            cleaningGradientProgressBar.endRotating();
            cleaningGradientProgressBar.clearAnimation();
            cleaningGradientProgressBar = null;
        }

        if (recyclerAdapter != null) {
            recyclerAdapter = null;
        }

        if (nativeAdListener != null) {
            nativeAdListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Work is torn down before the default back handling; exceptions from it are logged rather
        // than thrown.
        destroySelf();
        try {
            super.onBackPressed();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume that follows onCreate clears the flag pair; every later resume sets
        // bOnResume, so scene switches after returning use no transition.
        if (bOnCreate) {
            bOnCreate = false;
            bOnResume = false;
        } else {
            bOnResume = true;
        }

        // Every resume refreshes all cards, and once the scan is finished it also sends
        // reportResult again, which leads to MSG_FINISH and a new choice of scene.
        updateCleanTrashInfo();
        ThreadPoolUtil.getInstance().executeRunnable(updateStorageViewRunnable);

        if (mCurState == STATE_FINISH) {
            refreshSDInfo();

            reportResult(mTrashList);
        }

        updateProgress(mCurState);

        HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_CLEAR);
        HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_LEFT_ROM_SPACE);

        if (recyclerAdapter != null) {
            // Sorts the cards again on each resume; results that arrive later are handled in the
            // card listener's onScanFinished.
            recyclerAdapter.updateCards();
        }
    }

    @Override
    public void doWhileAfterRequestFailure() {
        // A refused ads request only clears its flag; a refused storage request closes the screen.
        if (NubiaUtil.isNubiaPro() && isCheckPermissionsForStartNubiaAds) {
            isCheckPermissionsForStartNubiaAds = false;
        } else {
            finish();
        }
    }

    /**
     * A granted storage request opens the screen again, so that onCreate starts the quick scan it
     * skipped without the permissions.
     */
    @Override
    public void doWhileAfterRequestSuccess() {
        if (!isCheckPermissionsForStartNubiaAds && hasPermissions(ClearUtils.requestPermissions)) {
            recreate();
            return;
        }
        // Reached for an ads request, or when storage permissions are still missing after the
        // grant; ads then start after their 1 s delay.
        if (NubiaUtil.isNubiaPro()) {
            isCheckPermissionsForStartNubiaAds = false;

            startNubiaAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the cached installed count so getInstalledAppsCount counts again after the screen
        // returns.
        installedAppsCount = 0;
    }

    @Override
    protected void onDestroy() {
        // Sends the LEFT_ROM_SPACE_CHECK action broadcast before teardown.
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.LEFT_ROM_SPACE_CHECK");
        sendBroadcast(intent);

        destroySelf();

        super.onDestroy();
    }

    /**
     * Runs on a pool thread from onResume and from the progress loop once all cards reach 100.
     */
    private Runnable updateStorageViewRunnable = new Runnable() {

        @Override
        public void run() {
            clearUnionUtils.updateStorageView();
        }
    };

    /**
     * Runs on a pool thread. Each pass steps every card's shown size and counts finished cards;
     * while any card is unfinished, it schedules the next pass after 50 ms. Example: 8 cards with
     * 6 finished schedules another pass. Exceptions are printed and end that pass.
     */
    private Runnable msgRefreshSizeRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (mDataList == null || isFinishing()) {
                    return;
                }

                long needRefreshDelay = 50;

                Log.i(TAG, "Jason MSG_REFRESH_SIZE in needRefreshDelay = " + needRefreshDelay);
                int i = 0;
                for (SlimItem item : mDataList) {
                    item.refreshSize();
                    if (item.mHasFinish) {
                        ++i;
                    }
                }
                Log.i(TAG, "Jason MSG_REFRESH_SIZE in i = " + i + ", dataList.s = " + mDataList.size());
                if (i < mDataList.size()) {
                    publishSize(needRefreshDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Starts the card redraw loop after 500 ms and asks every card plus the similar photo item to
     * refresh; cards already scanning return at their own guard.
     */
    private void updateCleanTrashInfo() {
        if (mDataList != null && mDataList.size() > 0) {
            Log.i(TAG, "Jason updateCleanTrashInfo IN ");
            mHandle.sendEmptyMessageDelayed(MSG_SMALL_CARD_SCANNING, 500);
            for (SlimItem item : mDataList) {
                item.refresh();
            } // end for

            if (mSimilarPhotoSlimItem != null) {
                mSimilarPhotoSlimItem.refresh();
            }
        }
    }

    /**
     * Hook for the image cache base class: only TrashInfo objects give a path, anything else gives
     * null. getDrawable below follows the same rule for icons.
     */
    @Override
    protected String getPath(Object info) {

        if (info != null && info instanceof TrashInfo) {
            return ((TrashInfo) info).getPath();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.trash_clear_union_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_setting:
                Intent intent = new Intent(mContext, ClearSettingActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Drawable getDrawable(Object info) {

        if (info != null && info instanceof TrashInfo) {
            return ((TrashInfo) info).getIconDrawableSync();
        }
        return null;
    }

    /**
     * Marker object that the ad listener inserts into the adapter before the ad items.
     */
    public class Divider {

    }

    /**
     * Same coalescing rule as publishProcess, for MSG_REFRESH_ALL_ITEM_SIZE.
     */
    private void refreshAllItemSize(long delay) {

        if (delay <= 0) {
            mHandle.removeMessages(MSG_REFRESH_ALL_ITEM_SIZE);
            Message msg = mHandle.obtainMessage(MSG_REFRESH_ALL_ITEM_SIZE);
            mHandle.sendMessage(msg);
        } else if (!mHandle.hasMessages(MSG_REFRESH_ALL_ITEM_SIZE)) {
            Log.i(TAG, "Jason refreshAllItemSize delay = " + delay);
            Message msg = mHandle.obtainMessage(MSG_REFRESH_ALL_ITEM_SIZE);
            mHandle.sendMessageDelayed(msg, delay);
        }
    }

    private void publishScanProgress(int progress, long delayMillis) {
        // Values outside 0 to 100 and unchanged values are ignored. It sets the activity's
        // mProgress, which removeListItem compares with its threshold.
        if (progress < 0 || progress > 100 || mProgress == progress) {
            return;
        }

        mProgress = progress;
        if (delayMillis <= 0) {
            mHandle.removeMessages(MSG_REFRESH_PROGRESS);
            Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandle.sendMessage(msg);
        } else if (!mHandle.hasMessages(MSG_REFRESH_PROGRESS)) {
            Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandle.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Deletes the selected items of the tree passed as the first parameter, reports cleaning
     * progress through the handler, and removes the deleted rows from ClearDBHelper's database at
     * the end.
     */
    private class DeleteTrashTask extends AsyncTask<TrashInfo, Long, Void> {

        @Override
        protected Void doInBackground(TrashInfo... params) {
            Log.i(TAG, "DeleteTrashTask doInBackground start");
            TrashInfo trashList = params[0];

            // Lowest thread priority keeps deletion behind other work; the partial wake lock keeps
            // the CPU running while the screen may turn off, and the time in its tag makes each
            // tag distinct.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            PowerManager pm = (PowerManager) HeartyServiceApp.getApplication().getSystemService(
                    Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock =
                    pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "DeleteTrashTask" + System.currentTimeMillis());
            wakeLock.acquire();
            Log.i(TAG, "DeleteTrashTask doInBackground start " + " 222 + size = " + trashList.getSize());
            ArrayList<TrashInfo> deleteList = null;
            try {
                if (TrashInfo.hasChild(trashList)) {
                    deleteList = new ArrayList<TrashInfo>();
                    trashList.addSelectedItemToList(deleteList);
                }
                Log.i(TAG, "DeleteTrashTask doInBackground start 333");
                // With no selected items the task returns early; the finally block still releases
                // the wake lock, and deleteSync ignores the null list.
                if (deleteList == null) {
                    return null;
                }
                Log.i(TAG, "DeleteTrashTask doInBackground start 444");
                refreshAllItemSize(200);
                int count = deleteList.size();
                int doneCount = 0;
                boolean hasApk = false;
                for (TrashInfo item : deleteList) {
                    if (isCancelled()) {
                        return null;
                    }
                    Log.i(TAG, "DeleteTrashTask doInBackground start 555 + mCur = " + mCurState);
                    // Progress and size are reported before each item is deleted and only while
                    // cleaning. With 4 items the progress values are 0, 25, 50 and 75; 100 comes
                    // only from onPostExecute.
                    if (mCurState == STATE_CLEANING) {
                        publishScanProgress((doneCount * 100) / count, 1500);
                        if (item.mSize > 0) {
                            mCleanSize += item.mSize;
                            Log.i(TAG, "DeleteTrashTask doInBackground start 666 refresh + mCur = " + mCurState);
                            refreshAllItemSize(50);
                        }
                    }

                    item.deleteFile();
                    ++doneCount;
                    // Items of mType 2 lead to one startApkSync call after the loop, however many
                    // there are.
                    if (item.mType == 2 && !hasApk) {
                        hasApk = true;
                    }
                }

                if (hasApk) {
                    Log.i(TAG, "syncApk to media provider");
                    MediaProviderSync.startApkSync();
                }

                Log.i(TAG, "DeleteTrashTask doInBackground putLongSetting begin");
                // Writes -1 to the stored quick scan size; until another value is stored,
                // SCENE_SCANNED_WITH_JUNKS reads it and switches on to SCENE_CLEANED.
                SharedPreferences sp = SettingUtils.getSharedPreferences("public_clear_info");
                SettingUtils.putLongSetting(sp, "quick_scan_trash_size", -1);
                SettingUtils.putLongSetting(sp, "quick_scan_clear_time", System.currentTimeMillis());
                Log.i(TAG, "DeleteTrashTask doInBackground putLongSetting end");
                delteTempFile();
            } finally {
                wakeLock.release();
                Log.i(TAG, "DeleteTrashTask deleteSync");
                deleteSync(deleteList);
                Log.i(TAG, "DeleteTrashTask doInBackground end");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "DeleteTrashTask onPostExecute mDeleteTrashTask = " + String.valueOf(mDeleteTrashTask)
                    + ", this = " + this + ", mCur = " + mCurState);
            // Ignores a task that has been replaced or cleared by destroySelf. The final 100% is
            // sent at once, so removeListItem removes one group per 1.4 s pass. Example with 3
            // groups: removals at 0, 1.4 and 2.8 s, then finishCleaning at 4.2 s.
            if (mDeleteTrashTask != this) {
                return;
            }
            if (mCurState == STATE_CLEANING) {
                Log.i(TAG, "DeleteTrashTask onPostExecute 222");
                publishScanProgress(100, -1);
                mDeleteTrashTask = null;
            }
        }

    }

    /**
     * Looks only at the top level of the internal storage root; directories with the prefix are
     * left in place, and exceptions are printed only.
     */
    private void delteTempFile() {
        try {
            File tempFile = SDUtils.getInternalSD();
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return !TextUtils.isEmpty(filename) && filename.startsWith(suffix);
                }
            };
            if (tempFile != null) {
                File[] files = tempFile.listFiles(filter);
                if (files != null) {
                    for (File f : files) {
                        Log.i(TAG, "delte tecnet temp file: " + f.toString());
                        if (f.isFile()) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the confirm button and a cancel by back key run onBackPressed and close the screen;
     * touches outside the dialog do not cancel it.
     */
    private void showDisableDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.warning)
                .setMessage(getString(R.string.background_clean_tip))
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).show();

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
    }

    private int getNotAvailSDRes() {
        // 500 * 1024 * 1024 is 524,288,000 bytes of free space. Internal storage is checked first,
        // and storages whose total is -1 or 0 are skipped. Example: internal with 400 MB free
        // returns R.string.phone.
        if (mInternalSDTotal > 0 && mInternalAvailSDTotal < 500 * 1024 * 1024) {
            return R.string.phone;
        } else if (mExternalSDTotal > 0 && mExternalAvailSDTotal < 500 * 1024 * 1024) {
            return R.string.sd_card;
        }
        return 0;
    }

    /**
     * Runs on a pool thread inside RefreshSDSizeRunnable. When the available internal size is -1,
     * the ROM available size is used instead.
     */
    private void refreshSDSize() {
        mInternalSDTotal = SDUtils.formatInternalStorageSize(SDUtils.getSDSize(SDUtils.getInternalSD()));
        mExternalSDTotal = SDUtils.getSDSize(SDUtils.getExternalSD());
        mInternalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getInternalSD());
        if (mInternalAvailSDTotal == -1) {
            mInternalAvailSDTotal = SDUtils.getRomAvailableSize();
        }
        mExternalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getExternalSD());
    }

    private void refreshGroupSize(TrashInfo trashList) {
        // Skipped while a MSG_FINISH is queued, so a tree from a late start callback does not
        // overwrite the result about to be shown.
        if (!mHandle.hasMessages(MSG_FINISH)) {
            Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS_ITEMS);
            msg.obj = trashList;
            mHandle.sendMessage(msg);
        }
    }

    private void refreshMenuBtn() {
        switch (mCurState) {
            case STATE_FINISH:
                if (TrashInfo.hasChild(mTrashList)) {
                    StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
                            HeartyServiceApp.getDefault(),
                            mTrashList.getSelectSize());
                }
                break;
        }
    }

    private void refreshSDInfo() {

    }

    private void setSDInfo(TextView view, long sdSize, int res) {
        long size = sdSize;
        if (sdSize < 0) {
            size = 0;
        }
        view.setText(getString(R.string.space_left, getString(res),
                StringUtils.byteConverse2GMK1000(size)));
    }

    /**
     * Storage sizes are read off the main thread; the tree, which may be null, reaches MSG_FINISH
     * afterwards.
     */
    private void reportResult(TrashInfo trashList) {
        Log.i(TAG, "Jason reportResult IN");
        ThreadPoolUtil.getInstance().executeRunnable(new RefreshSDSizeRunnable(trashList));
    }

    private void setCanScroll(boolean isBoolean) {

    }

    /**
     * All row deletions run in one transaction. endWriteDB in the finally block commits the
     * deletions that completed, even when one throws; the exception then propagates to the caller.
     */
    protected void deleteSync(List<TrashInfo> trashList) {
        if (trashList != null) {

            SQLiteDatabase db = null;
            try {
                db = beginWriteDB();
                for (TrashInfo item : trashList) {
                    item.deleteFileDB(db);
                }
            } finally {
                endWriteDB(db);
            }
        }
    }

    /**
     * The caller must pass the result to endWriteDB. If getWritableDatabase throws, the caller's
     * db stays null and endWriteDB skips it.
     */
    protected SQLiteDatabase beginWriteDB() {
        SQLiteDatabase db = ClearDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    /**
     * Each step has its own try, so endTransaction still runs when setTransactionSuccessful
     * throws.
     */
    protected void endWriteDB(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            try {
                db.endTransaction();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    private class RefreshSDSizeRunnable implements Runnable {

        private TrashInfo trashList;

        public RefreshSDSizeRunnable(TrashInfo trashList) {
            this.trashList = trashList;
        }

        @Override
        public void run() {
            refreshSDSize();
            Message msg = mHandle.obtainMessage(MSG_FINISH);
            msg.obj = trashList;
            mHandle.sendMessage(msg);
        }
    }

    /**
     * startCleaningRunnable posts this from a pool thread, so the size is drawn on the main
     * thread.
     */
    class DisplayTrashSizeRunnable implements Runnable {

        private long size;

        public DisplayTrashSizeRunnable(long size) {
            super();
            this.size = size;
        }

        @Override
        public void run() {
            clearUnionUtils.displayTrashSize(size);
        }
    }

    private boolean isLandScape() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Scene.getSceneForLayout returns the same Scene for the same root and layout, and a scene's
     * views are inflated when it is entered, so view fields must be found again after every
     * switchTo.
     */
    private void setupScenes(ViewGroup root) {

        sceneScanning = Scene.getSceneForLayout(root, R.layout.cleaner_scanning_scene, this);
        sceneScannedNoJunk = Scene.getSceneForLayout(root,
                R.layout.cleaner_scanned_no_junk_scene, this);
        sceneScannedWithJunks = Scene.getSceneForLayout(root,
                R.layout.cleaner_scanned_with_junks_scene, this);

        sceneCleaning = Scene.getSceneForLayout(root, R.layout.cleaner_cleaning_scene, this);
        sceneCleaned = Scene.getSceneForLayout(root, R.layout.cleaner_cleaned_scene, this);
    }

    private void setupProgressScenes(ViewGroup root) {
        sceneScanningProgress = Scene.getSceneForLayout(root,
                R.layout.cleaner_scene_progress_scanning, this);
        sceneStorageInner = Scene.getSceneForLayout(root,
                R.layout.cleaner_scene_progress_storage_inner, this);
        sceneStorageBoth = Scene.getSceneForLayout(root,
                R.layout.cleaner_scene_progress_storage_both, this);

    }

    private GradientProgressBar scanningGradientProgressBar;
    private GradientProgressBar cleaningGradientProgressBar;
    private TextView size_of_junks;
    private TextView unit_of_junks;

    /**
     * scanning_contents is set only when SCENE_SCANNING is entered; onCreate enters it before any
     * scan callback can arrive.
     */
    private void updateScanningInfo(ScanningInfo info) {
        scanning_contents.setText(getString(R.string.scanning_contents, info.scanningApkName));
    }

    private android.view.animation.Animation mShowCleanResultAnimation = null;

    private void startScanning() {
        if (scanningGradientProgressBar != null) {
            scanningGradientProgressBar.setPercent(0);
            scanningGradientProgressBar.startRotating();
        }

        mHandle.obtainMessage(MSG_REFRESH_PROGRESS);

        Log.i(TAG, "Jason startScanning");
    }

    private void finishScanning() {
        if (scanningGradientProgressBar != null) {
            scanningGradientProgressBar.endRotating();
        }

        scanningProgress = 0;
    }

    /**
     * Runs on a pool thread: it moves the state to cleaning, stores the tree's total as the last
     * shown value, posts its display to the handler, and starts DeleteTrashTask on the AsyncTask
     * thread pool.
     */
    private Runnable startCleaningRunnable = new Runnable() {

        @Override
        public void run() {
            mCurState = STATE_CLEANING;

            clearUnionUtils.mLastValue = mTrashList.getSize();
            mHandle.post(new ClearTrashUnionActivity.DisplayTrashSizeRunnable(
                    clearUnionUtils.mLastValue));
            Log.i(TAG, "Jason startCleaning mLastValue = " + clearUnionUtils.mLastValue);

            mDeleteTrashTask = new DeleteTrashTask();
            mDeleteTrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    mTrashList);
        }
    };

    /**
     * Resets and spins the cleaning ring on the main thread, then hands the rest to
     * startCleaningRunnable.
     */
    private void startCleaning() {
        if (cleaningGradientProgressBar != null) {
            cleaningGradientProgressBar.setPercent(0);
            cleaningGradientProgressBar.startRotating();
        }

        ThreadPoolUtil.getInstance().executeRunnable(startCleaningRunnable);
    }

    /**
     * Called by removeListItem once no groups remain; SCENE_CLEANED then sets STATE_FINISH.
     */
    private void finishCleaning() {
        if (cleaningGradientProgressBar != null) {
            cleaningGradientProgressBar.endRotating();
        }
        switchScenes(SCENE_CLEANED);
    }

    /**
     * Reads the storage sizes on a pool thread, then posts the scene switch and view updates to
     * the main thread.
     */
    private Runnable switchStorageScenesRunnable = new Runnable() {

        @Override
        public void run() {
            updateStorageInfo();
            mHandle.post(switchStorageScenesUIRunnable);
        }
    };

    private Runnable switchStorageScenesUIRunnable = new Runnable() {

        @Override
        public void run() {
            // A positive external total picks the two-bar layout; the second layer of each
            // progress drawable is tinted with the current theme color.
            if (existSDCard()) {
                switchTo(sceneStorageBoth);
                storage_cellphone_progress = (ProgressBarZTE) findViewById(R.id.storage_cellphone_progress);
                storage_sd_card_progress = (ProgressBarZTE) findViewById(R.id.storage_sd_card_progress);
                if (storage_sd_card_progress != null) {
                    LayerDrawable layerDrawable = (LayerDrawable) storage_sd_card_progress.getProgressDrawable();
                    layerDrawable.getDrawable(1).setTint(ThemeUtils.getCurrentThemeColor());
                }
                cellphone_usage = (TextView) findViewById(R.id.cellphone_usage);
                sdcard_usage = (TextView) findViewById(R.id.sdcard_usage);
            } else {
                switchTo(sceneStorageInner);
                storage_cellphone_progress = (ProgressBarZTE) findViewById(R.id.storage_cellphone_progress);
                free_storage = (TextView) findViewById(R.id.free_storage);
                total_storage = (TextView) findViewById(R.id.total_storage);
            }
            if (storage_cellphone_progress != null) {
                LayerDrawable layerDrawable = (LayerDrawable) storage_cellphone_progress.getProgressDrawable();
                layerDrawable.getDrawable(1).setTint(ThemeUtils.getCurrentThemeColor());
            }
            setStorageData();
        }
    };

    /**
     * Writes the unprefixed storage fields used by the storage scene, separate from the m-prefixed
     * ones used by getNotAvailSDRes.
     */
    private void updateStorageInfo() {
        internalSDTotal = SDUtils.formatInternalStorageSize(SDUtils.getSDSize(SDUtils.getInternalSD()));
        externalSDTotal = SDUtils.getSDSize(SDUtils.getExternalSD());
        internalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getInternalSD());
        if (internalAvailSDTotal == -1) {
            internalAvailSDTotal = SDUtils.getRomAvailableSize();
        }
        externalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getExternalSD());
        Log.i(TAG, "updateStorageInfo internalSDTotal:" + internalSDTotal + ", internalAvailSDTotal:"
                + internalAvailSDTotal);
        Log.i(TAG, "updateStorageInfo externalSDTotal:" + externalSDTotal + ", externalAvailSDTotal:"
                + externalAvailSDTotal);
    }

    /**
     * onCreate also writes the two totals, clamped to 0, before the quick scan starts.
     */
    private long internalSDTotal;
    private long externalSDTotal;

    private long internalAvailSDTotal;
    private long externalAvailSDTotal;

    private boolean existSDCard() {
        return externalSDTotal > 0;
    }

    /**
     * Used percent is truncated toward zero. Example: 64 GB total with 16 GB free gives 48 GB used
     * and 75%. A total of 0 makes the float division NaN, which the int cast turns into 0.
     */
    private void setStorageData() {
        long internalUsedSDTotal = internalSDTotal - internalAvailSDTotal;
        int internalUsedPercent = (int) (((float) internalUsedSDTotal / internalSDTotal) * 100);

        String internalUsage = getString(R.string.phone) + ":" + getString(R.string.phone_storage_info,
                StringUtils.byteConverse2GMK1000(internalUsedSDTotal),
                StringUtils.byteConverse2GMK1000(internalSDTotal));
        if (existSDCard()) {
            long externalUsedSDTotal = externalSDTotal - externalAvailSDTotal;
            int externalUsedPercent = (int) (((float) externalUsedSDTotal / externalSDTotal) * 100);

            if (storage_cellphone_progress != null) {
                storage_cellphone_progress.setProgress(internalUsedPercent);
            }
            if (storage_sd_card_progress != null) {
                storage_sd_card_progress.setProgress(externalUsedPercent);
            }
            if (cellphone_usage != null) {
                cellphone_usage.setText(internalUsage);
            }
            if (sdcard_usage != null) {
                sdcard_usage.setText(getString(R.string.sd_storage_info,
                        StringUtils.byteConverse2GMK1000(externalUsedSDTotal),
                        Formatter.formatFileSize(this, externalSDTotal)));
            }

        } else {
            if (storage_cellphone_progress != null) {
                storage_cellphone_progress.setProgress(internalUsedPercent);
            }
            if (free_storage != null) {
                free_storage.setText(getString(R.string.internal_free,
                        StringUtils.byteConverse2GMK1000(internalAvailSDTotal)));
            }
            if (total_storage != null) {
                total_storage.setText(getString(R.string.internal_total,
                        StringUtils.byteConverse2GMK1000(internalSDTotal)));
            }
        }
    }


    private void switchStorageScenes() {
        ThreadPoolUtil.getInstance().executeRunnable(switchStorageScenesRunnable);
    }

    /**
     * While the engine reports 0, the shown progress rises by one per call; once the engine
     * reports at least the shown value, it jumps to the engine value, and a lower engine value is
     * ignored. Example: after 12 calls it shows 12, an engine 8 keeps 12, and an engine 30 shows
     * 30. Past 100 the storage scene replaces the bar and this method stops scheduling the size
     * loop.
     */
    private void updateProgress(int state) {
        if (mScanProgress <= 100 && mScanProgress == 0) {
            ++mScanFakeProgress;
        } else if (mScanProgress >= mScanFakeProgress) {
            mScanFakeProgress = mScanProgress;
        }
        Log.i(TAG, state + ":updateScanningInfo mScanFakeProgress=" + mScanFakeProgress + ",mScanProgress=" + mScanProgress + "," + fakeUpdateProgressTime);
        if (state == STATE_FINISH) {
            // On finish the bar stops at 99 just before the storage scene replaces it.
            scanning_progressbar.setProgress(99);
            switchStorageScenes();
        } else if (scanning_progressbar != null) {
            if (mScanFakeProgress <= 100 && fakeUpdateProgressTime < 50) {
                scanning_progressbar.setProgress(mScanFakeProgress);
                refreshAllItemSize(50);
            } else {
                switchStorageScenes();
            }
        }
    }

    private int fakeUpdateProgressTime = 0;

    /**
     * Shrinks the scene container to lowerHeight over 300 ms and moves the panel's initial top up
     * by the same amount so the list follows. Example: from 600 to 400 the margin drops by 200.
     * Nothing happens when the height already matches.
     */
    private Runnable sceneContainerToLowerRunnable = new Runnable() {

        @Override
        public void run() {
            final int startHeight = scene_container.getHeight();
            if (startHeight == lowerHeight) {
                return;
            }
            ClearTrashUnionActivity.ExpandAnimation animation =
                    new ClearTrashUnionActivity.ExpandAnimation(scene_container,
                            startHeight, lowerHeight);

            scene_container.startAnimation(animation);
            if (slideUpViewLinear != null) {
                int initMarginTop = slideUpViewLinear.getInitMarginTop();
                slideUpViewLinear.setInitMarginTop(initMarginTop -
                        Math.abs(startHeight - lowerHeight));
            }
        }
    };

    /**
     * Grows the container to higherHeight and moves the panel's initial top down by the same
     * amount, the reverse of the runnable above.
     */
    private Runnable sceneContainerToHigherRunnable = new Runnable() {

        @Override
        public void run() {

            final int startHeight = scene_container.getHeight();
            if (startHeight == higherHeight) {
                return;
            }
            ClearTrashUnionActivity.ExpandAnimation animation =
                    new ClearTrashUnionActivity.ExpandAnimation(scene_container,
                            startHeight, higherHeight);
            scene_container.startAnimation(animation);

            if (slideUpViewLinear != null) {
                int initMarginTop = slideUpViewLinear.getInitMarginTop();
                slideUpViewLinear.setInitMarginTop(initMarginTop +
                        Math.abs(startHeight - higherHeight));
            }
        }
    };

    int scene = SCENE_SCANNING;

    /**
     * TransitionManager.go with a null transition changes scenes without animation; the
     * one-argument form uses the default transition.
     */
    private void switchTo(Scene scene) {
        if (bOnResume) {
            TransitionManager.go(scene, null);
        } else {
            TransitionManager.go(scene);
        }
    }

    /**
     * Every call posts a container resize after 300 ms: lower for the with-junks scene, higher for
     * the rest. Views are looked up after each switchTo because entering a scene inflates new
     * ones.
     */
    private void switchScenes(final int scene) {

        int colorDefault = getColor(R.color.theme_default);
        int colorWhite = getColor(R.color.white);
        int white90 = getColor(R.color.white_90);

        if (scene == SCENE_SCANNED_WITH_JUNKS) {
            mHandle.postDelayed(sceneContainerToLowerRunnable, 300);
        } else {
            mHandle.postDelayed(sceneContainerToHigherRunnable, 300);
        }

        switch (scene) {
            case SCENE_SCANNING:
                switchTo(sceneScanning);
                TextView scanning;
                scanningGradientProgressBar = (GradientProgressBar) findViewById(R.id.scanning_gradientprogressbar);
                size_of_junks = (TextView) findViewById(R.id.scan_size);
                unit_of_junks = (TextView) findViewById(R.id.size_unit);
                scanning = (TextView) findViewById(R.id.scanning);

                if (themeType == 0) {
                    size_of_junks.setTextColor(colorDefault);
                    unit_of_junks.setTextColor(colorDefault);
                    scanning.setTextColor(getColor(R.color.black_54));
                } else {
                    size_of_junks.setTextColor(colorWhite);
                    unit_of_junks.setTextColor(colorWhite);
                    scanning.setTextColor(white90);
                }

                // The scanning scene also switches the second container to the scanning progress
                // scene, which provides the bar and path text used by the loops.
                switchTo(sceneScanningProgress);
                scanning_contents = (TextView) findViewById(R.id.scanning_contents);
                scanning_progressbar = (ProgressBarZTE) findViewById(R.id.scanning_progressbar);
                scanning_progressbar.setProgress(0);
                LayerDrawable layerDrawable = (LayerDrawable) scanning_progressbar.getProgressDrawable();
                layerDrawable.getDrawable(1).setTint(ThemeUtils.getCurrentThemeColor());

                startScanning();
                break;

            case SCENE_SCANNED_NO_JUNK:
                switchTo(sceneScannedNoJunk);
                GradientProgressBar gradientprogressbar =
                        (GradientProgressBar) findViewById(R.id.gradientprogressbar);
                if (gradientprogressbar != null) {
                    gradientprogressbar.setPercent(100);
                }

                ImageView check = (ImageView) findViewById(R.id.check);
                TextView no_junk = (TextView) findViewById(R.id.no_junk);

                if (check != null && no_junk != null) {
                    no_junk.setText(mCleanText);
                    if (themeType == 0) {
                        check.setImageTintList(ColorStateList.valueOf(colorDefault));
                        no_junk.setTextColor(colorDefault);
                    } else {
                        check.setImageTintList(ColorStateList.valueOf(colorWhite));
                        no_junk.setTextColor(white90);
                    }
                }
                switchStorageScenes();
                break;

            case SCENE_SCANNED_WITH_JUNKS:
                switchTo(sceneScannedWithJunks);

                Button clear = (Button) findViewById(R.id.clear);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchScenes(SCENE_CLEANING);
                    }
                });

                TextView scan_size = (TextView) findViewById(R.id.scan_size);
                TextView memory = (TextView) findViewById(R.id.memory);
                TextView size_unit = (TextView) findViewById(R.id.size_unit);
                TextView recommended_summary = (TextView) findViewById(R.id.recommended_summary);
                ImageView right_arrow = (ImageView) findViewById(R.id.right_arrow);

                if (themeType == 0) {
                    scan_size.setTextColor(colorDefault);
                    memory.setTextColor(colorDefault);
                    size_unit.setTextColor(colorDefault);
                } else {
                    scan_size.setTextColor(colorWhite);
                    memory.setTextColor(colorWhite);
                    size_unit.setTextColor(colorWhite);
                    recommended_summary.setTextColor(white90);
                    right_arrow.setImageTintList(ColorStateList.valueOf(colorWhite));
                }

                clearUnionUtils.switchScenesWithJunksView();
                Log.i(TAG, "Jason SCENE_SCANNED_WITH_JUNKS lastValue = " + clearUnionUtils.mLastValue);
                SharedPreferences sp = SettingUtils.getSharedPreferences("public_clear_info");
                long quick_size = SettingUtils.getLongSetting(sp, "quick_scan_trash_size", -1);
                Log.i(TAG, "Jason SCENE_SCANNED_WITH_JUNKS lastValue = " + clearUnionUtils.mLastValue
                        + ",quick_size=" + quick_size);
                // A positive stored quick scan size is shown; otherwise the cleaned scene is
                // entered at once, which posts its own resize after the one posted above.
                if (quick_size > 0) {
                    clearUnionUtils.displayTrashSize(quick_size);
                } else {
                    switchScenes(SCENE_CLEANED);
                }
                break;

            case SCENE_CLEANING:
                switchTo(sceneCleaning);
                cleaningGradientProgressBar =
                        (GradientProgressBar) findViewById(R.id.cleaning_progressbar);

                TextView scan_size2 = (TextView) findViewById(R.id.scan_size);
                TextView size_unit2 = (TextView) findViewById(R.id.size_unit);
                TextView cleaning = (TextView) findViewById(R.id.cleaning);

                if (themeType == 0) {
                    scan_size2.setTextColor(colorDefault);
                    size_unit2.setTextColor(colorDefault);
                    cleaning.setTextColor(getColor(R.color.black_54));
                } else {
                    scan_size2.setTextColor(colorWhite);
                    size_unit2.setTextColor(colorWhite);
                    cleaning.setTextColor(colorWhite);
                }

                // The cleaning total is the selected size, which may be less than the tree's full
                // size stored by startCleaningRunnable.
                mCleanTotalSize = mTrashList.getSelectSize();
                Log.i(TAG, "Jason clear SCENE_CLEANING total = " + mCleanTotalSize);
                clearUnionUtils.displayTrashSize(mCleanTotalSize);
                startCleaning();
                break;

            case SCENE_CLEANED:
                switchTo(sceneCleaned);
                TextView cleaned_details = (TextView) findViewById(R.id.cleaned_details);

                if (cleaned_details != null) {
                    cleaned_details.setText(getString(R.string.clean_finish,
                            StringUtils.byteConverse2GMK(mCleanTotalSize)));
                }
                // A total of 0 hides the details line, leaving only the completion text.
                if (mCleanTotalSize == 0) {
                    cleaned_details.setVisibility(View.GONE);
                }

                GradientProgressBar gradientprogressbar2 =
                        (GradientProgressBar) findViewById(R.id.gradientprogressbar);
                if (gradientprogressbar2 != null) {
                    gradientprogressbar2.setPercent(100);
                }

                ImageView check2 = (ImageView) findViewById(R.id.check);
                TextView complete_cleaning = (TextView) findViewById(R.id.complete_cleaning);

                if (themeType == 0) {
                    check2.setImageTintList(ColorStateList.valueOf(colorDefault));
                } else {
                    check2.setImageTintList(ColorStateList.valueOf(colorWhite));
                    cleaned_details.setTextColor(white90);
                    complete_cleaning.setTextColor(white90);
                }

                // Marks the flow finished, so onResume sends reportResult again and refreshes
                // storage.
                mCurState = STATE_FINISH;
                switchStorageScenes();
                break;

            default:
                switchTo(sceneScanning);
                break;
        }
    }

    /**
     * Animates a view's layout height linearly from start to end. The constructor sets the start
     * height at once, giving the view a fixed pixel height. Each frame adds the truncated share of
     * the change; the last frame sets the exact end value. Example: 600 to 400 at time 0.5 gives
     * 500, and at 1.0 exactly 400.
     */
    private static class ExpandAnimation extends Animation {

        private int baseHeight;
        private int delta;
        private View view;

        private ExpandAnimation(View v, int startHeight, int endHeight) {
            baseHeight = startHeight;
            delta = endHeight - startHeight;
            view = v;
            view.getLayoutParams().height = startHeight;
            view.requestLayout();
            setDuration(300);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t); // float is between 0.0 and 1.0
            if (interpolatedTime < 1.0f) {
                int val = baseHeight + (int) (delta * interpolatedTime);
                view.getLayoutParams().height = val;
                view.requestLayout();
            } else {
                int val = baseHeight + delta;
                view.getLayoutParams().height = val;
                view.requestLayout();
            }
        }
    }

    /**
     * Builds the ad factory, manager and native ad object only once and reuses them on later
     * calls. A null ad object ends the request; exceptions are printed. Results arrive through
     * nativeAdListener.
     */
    private void getNubiaAds() {
        try {
            if (adInfFactory == null) {
                adInfFactory = AdInfFactory.getInstance();
            }
            if (adManager == null) {
                adManager = adInfFactory.getAdManager();
            }
            if (nativeAd == null) {
                nativeAd = adInfFactory.createNativeAd(this, "YOUR_AD_SLOT_ID");
            }
            if (nativeAd == null) {
                Log.d(TAG, "nativeAd is null, return!!!");
                return;
            }

            Log.d(TAG, "reqNativeAd");
            adManager.reqNativeAd(nativeAd, nativeAdListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A divider is appended for any non-empty list, then only responses of type 2. The ad SDK
     * keeps this listener, so a list that arrives after destroySelf dropped the adapter is ignored.
     */
    private NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onAdReach(List<NativeAd.NativeResponse> list) {
            Log.d(TAG, "onAdReach");
            if (list != null && list.size() > 0 && recyclerAdapter != null) {
                recyclerAdapter.addItem(new Divider());
                for (NativeAd.NativeResponse response : list) {
                    // only ads of type 2 are added
                    if (2 == response.getType()) {
                        Log.d(TAG, "add ads!!!");
                        recyclerAdapter.addItem(response);
                    }
                }
                // One full rebind after all additions, rather than one per added item.
                recyclerAdapter.notifyDataSetChanged();
            }
        }

        // Express ad lists are only logged and never added to the list.
        @Override
        public void onTTAdExpressReach(List<NativeAd.NativeResponse> list) {
            Log.d(TAG, "onTTAdExpressReach");
        }

        @Override
        public void onAdError(String msg, int code) {
            Log.e(TAG, "onAdError：msg:" + msg + ",code:" + code);
        }
    };

    /**
     * Last touch down and up coordinates; each keeps its old value until a new down or up arrives,
     * so at a new down the adapter still sees the previous gesture's up point.
     */
    private int mDown_x = 0;
    private int mDown_y = 0;
    private int mUp_x = 0;
    private int mUp_y = 0;

    /**
     * The activity receives only touches that no child view consumed. The stored coordinates are
     * passed to the adapter on every event, including moves, before the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //获得按下是的坐标
            case MotionEvent.ACTION_DOWN: {
                mDown_x = (int) event.getX();
                mDown_y = (int) event.getY();
                break;
            }
            //获得离开时的坐标
            case MotionEvent.ACTION_UP: {
                mUp_x = (int) event.getX();
                mUp_y = (int) event.getY();
                break;
            }
        }
        if (recyclerAdapter != null)
            recyclerAdapter.setTouchEvent(mDown_x, mDown_y, mUp_x, mUp_y);

        return super.onTouchEvent(event);
    }

}
