/*
 * Shows a device health score and a grid of feature shortcuts, and opens the WeChat and QQ
 * cleaning screens. onCreate binds the speed-up service; its connection stores the binder and
 * registers mISpeedUpCallBack. Each onResume queues BACKGROUND_EXAM_START on MyHandler, which
 * builds an ExamPresenter once the service is bound, retrying every 300 ms until then, and starts
 * a background exam. The IExamView callbacks onExamStart and onBackgroundExamFinish flip
 * isBackgroundExam and queue BACKGROUND_EXAM_FINISH, whose handling stops the panel's rotation,
 * animates the score and sets the summary text. mHandler is guarded by mLock because onBackPressed
 * and onDestroy null it, after which queued or new messages are dropped.
 */
package com.talletia.heartyservice.mainui;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.clear.QQFileActivity;
import com.talletia.heartyservice.clear.WechatFileActivity;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.SlideUpViewLinear;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.examination.ExamActivityNew;
import com.talletia.heartyservice.examination.ExamListItem;
import com.talletia.heartyservice.examination.ExamPresenter;
import com.talletia.heartyservice.examination.IExamView;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.mifavor.widget.FragmentHTS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OptimizingFragment extends FragmentHTS implements View.OnClickListener,
        SlideUpViewLinear.SlideListener, MainUIDataLoader.OnLoadCompletedListener, IExamView, MainUIController {

    private static final String TAG = "OptimizingFragment";

    private static final int UPDATE_INFO_COUNT = 2;

    /**
     * Message codes share one handler, so each must be distinct: the exam and hint codes work out
     * to 15, 16, 17, 18 and 19, and the scene and update codes to 1 to 5.
     */
    private static final int BACKGROUND_EXAM_FINISH = UPDATE_INFO_COUNT + 13;

    private static final int SCENE_LOADING = 1;

    private static final int SCENE_CONTENT = SCENE_LOADING + 1;

    private static final int RETRIEVE_FROM_HEARTYSERVICE = SCENE_CONTENT + 1;

    private static final int MSG_UPDATE_SDCARD_MEM_INFO = RETRIEVE_FROM_HEARTYSERVICE + 1;

    private static final int UPDATE_UI = MSG_UPDATE_SDCARD_MEM_INFO + 1;

    private static final int BACKGROUND_EXAM_START = UPDATE_INFO_COUNT + 14;

    private static final int SAFETY_SPACE_HINT = UPDATE_INFO_COUNT + 15;

    private static final int START_HAND_ANIMATION = UPDATE_INFO_COUNT + 16;

    private static final int UPDATE_STATISTICS = UPDATE_INFO_COUNT + 17;

    private static final String FIRST_START_KEY = "main_ui_started";

    /**
     * True until the first BACKGROUND_EXAM_FINISH is handled. While true, the exam start spins the
     * panel and shows the "examining" text, and the finish is delayed by 2 s and reveals the score
     * views.
     */
    private boolean isFirstExam = true;

    /**
     * Set by onExamStart and cleared when the finish message is handled; while set, tapping the
     * panel does not open the exam activity.
     */
    private boolean isBackgroundExam = false;

    private NumberView mScoreTextView;

    private TextView mSummaryTextView;

    /**
     * Guards the finish handling so one exam's result is animated only once; BACKGROUND_EXAM_START
     * resets it for the next exam.
     */
    private boolean hasShowExamAnim = false;

    /**
     * Score shown after the previous exam; a finish with the same score skips the gauge animation.
     */
    private int lastExamScore;

    private int lastThemeColor;

    private PanelContainer panelContainer;

    /**
     * Serialises use of mHandler between onBackgroundExamFinish and the methods that set it to
     * null.
     */
    private Object mLock = new Object();

    private RecyclerView mRecycleView;

    private OptimizingShortcutsRecyclerViewAdapter mFeaturesViewPagerAdapter;

    private FeaturesViewInfo featuresViewInfo;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private ArrayList<OnLoadCardViewInfo> onLoadCardViewInfos;

    private Context context;

    private View circleContainer;

    private static final String INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION = "com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION";

    private ExamPresenter mExamPresenter;

    /**
     * Only the running-process update is acted on: it forwards the list to the presenter, creating
     * one bound to the current activity if none exists yet. The other service updates are ignored.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) throws RemoteException {
        }

        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long needReleaseMemory, int examType) throws RemoteException {
            Log.i(TAG, "clear end.will 11111");
            if (mExamPresenter == null) {
                mExamPresenter = new ExamPresenter(getActivity(), OptimizingFragment.this, mISpeedUpService);
            }
            mExamPresenter.UpdateRunningProcessList(runningProcessList);
        }

        @Override
        public void UpdateAppDataList(List<AppCacheInfo> appCacheList) throws RemoteException {
        }

        @Override
        public void UpdateBackgroundAutoRunAppList(List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList) throws RemoteException {

        }

        @Override
        public void UpdateScanProgress(int percent, String content, long totalCount, int totalEntry) {

        }
    };

    protected ISpeedUpService mISpeedUpService = null;

    /**
     * True only after bindService returned true, so onDestroy unbinds exactly once.
     */
    private boolean mBound = false;

    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();

    /**
     * bOnCreate marks the first resume after onCreate; bOnResume is true for every later resume
     * and makes switchTo change scenes without a transition.
     */
    private boolean bOnCreate = false;

    private boolean bOnResume = false;

    /**
     * Click handler for shortcut tiles, whose tag carries an ItemInfo. Items of itemType 1 show a
     * hint instead of launching when PortFunction reports the current user as a T-domain user.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo itemInfo = (ItemInfo) tag;
                if (PortFunction.isTDomainUser(PortFunction.getUserId()) && itemInfo.itemType == 1) {
                    mHandler.sendEmptyMessage(SAFETY_SPACE_HINT);
                } else {
                    Intent intent = ((ItemInfo) tag).getIntent();
                    int pos[] = new int[2];
                    v.getLocationOnScreen(pos);
                    // Gives the launched activity the tile's on-screen rectangle, e.g. a 200x150
                    // tile at (40, 600) gives Rect(40, 600, 240, 750).
                    intent.setSourceBounds(new Rect(pos[0], pos[1],
                            pos[0] + v.getWidth(), pos[1] + v.getHeight()));
                    String action = intent.getAction();
                    // Only the standby-mode settings shortcut sends an analytics event before
                    // launching.
                    if ("com.talletia.powersavemode.intent.action.StandbyModeSettings".equalsIgnoreCase(action)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("function_name", "power");
                        bundle.putString("path", "Optimize");
                        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
                    }
                    startActivitySafely(v, intent, tag);
                }
            }
        }
    };

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the fragment weakly so delayed messages do not keep a destroyed fragment alive. Work
     * is skipped unless the fragment is still added to its activity.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<OptimizingFragment> mFragment;

        public MyHandler(OptimizingFragment instance) {
            mFragment = new WeakReference<OptimizingFragment>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            OptimizingFragment instance = mFragment.get();
            if (instance.isAdded()) {
                Log.i(TAG, "Jason handleMessage isAdded() = true ");
                switch (msg.what) {
                    case BACKGROUND_EXAM_FINISH:
                        if (!instance.hasShowExamAnim) {
                            instance.hasShowExamAnim = true;
                            // getScore maps a missing or negative stored score to 100, so an exam
                            // that saved nothing reads as perfect.
                            int score = instance.getScore();
                            if (instance.panelContainer != null) {
                                instance.panelContainer.endRotateAnim();
                            }
                            if (instance.lastExamScore != score) {
                                Log.i(TAG, "Jason onResume ___ 22222  smoothToValue score = " + instance.getScore());
                                if (instance.panelContainer != null) {
                                    instance.panelContainer.smoothToValue(score);
                                }
                            }
                            if (instance.isFirstExam) {
                                instance.isFirstExam = false;
                                instance.mScoreTextView.setVisibility(View.VISIBLE);
                                instance.mSummaryTextView.setVisibility(View.VISIBLE);
                                // The entrance animation plays only on the first result, and only
                                // when there is something to optimise.
                                if (score < 100) {
                                    instance.mSummaryTextView.setText(instance.getString(R.string.click_to_optimize));
                                    AnimationSet set = new AnimationSet(false);
                                    // The text rises from 60 px below its place over 500 ms. A
                                    // second translation starting at 500 ms then eases a 10 px
                                    // offset back to zero.
                                    TranslateAnimation riseAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 60, Animation.ABSOLUTE, 0);
                                    riseAnimation.setDuration(500);
                                    TranslateAnimation settleAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -10, Animation.ABSOLUTE, 0);
                                    settleAnimation.setStartOffset(500);
                                    settleAnimation.setDuration(500);
                                    set.addAnimation(riseAnimation);
                                    set.addAnimation(settleAnimation);
                                    instance.mSummaryTextView.startAnimation(set);
                                }
                            }
                            // Runs on every finish, so the text follows the latest score even
                            // after the first exam.
                            if (score == 100) {
                                instance.mSummaryTextView.setText(instance.getString(R.string.status_perfect));
                            } else {
                                instance.mSummaryTextView.setText(instance.getString(R.string.click_to_optimize));
                            }
                            instance.lastExamScore = instance.getScore();
                            instance.isBackgroundExam = false;

                        }
                        break;
                    case SAFETY_SPACE_HINT: {
                        // Uses the application context, so the toast does not depend on the
                        // fragment's activity.
                        Toast.makeText(HeartyServiceApp.getDefault(), R.string.safety_space_hint, Toast.LENGTH_LONG).show();
                    }
                    break;
                    case BACKGROUND_EXAM_START: {
                        // The presenter needs the bound service. When neither exists yet, the else
                        // branch below re-queues this message.
                        if (instance.mExamPresenter == null && instance.mISpeedUpService != null) {
                            instance.mExamPresenter = new ExamPresenter(instance.getContext(), instance, instance.mISpeedUpService);
                        }
                        if (instance.mExamPresenter != null) {
                            instance.mExamPresenter.startBackgroundExam();
                            instance.hasShowExamAnim = false;
                            // Drops a finish still pending from an earlier exam so it cannot end
                            // the new exam's animation early.
                            if (hasMessages(BACKGROUND_EXAM_FINISH)) {
                                removeMessages(BACKGROUND_EXAM_FINISH);
                            }
                            if (instance.isFirstExam) {
                                if (instance.panelContainer != null) {
                                    instance.panelContainer.startRotating();
                                }
                                if (instance.mSummaryTextView != null) {
                                    instance.mSummaryTextView.setText(instance.getString(R.string.examing_now));
                                }
                            }
                        } else {
                            // service not bound yet, retry shortly
                            sendEmptyMessageDelayed(BACKGROUND_EXAM_START, 300);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bOnCreate = true;
        bOnResume = false;
        // Orientation is read again on every resume.
        orientation = getResources().getConfiguration().orientation;
        registerOnLoadCardViewInfo();
        isFirstExam = true;
        // Binds the speed-up service early so it is likely connected by the time onResume's
        // delayed exam start runs.
        postUpdateSdCardMemInfo();
    }

    /**
     * Shortcuts are cached statically in MainUIDataLoader, keyed by the last language and country.
     * A locale change clears the cache so labels are rebuilt in the new language. An empty cache
     * starts the loader; otherwise the cached list is shown at once.
     */
    private void loadShortcuts() {
        MainUIDataLoader mainUIDataLoader = MainUIDataLoader.getInstance();
        // Registered before any load starts so a completed load is delivered to onLoadAllItems.
        mainUIDataLoader.setOnLoadCompletedListener(this);
        String language = getResources().getConfiguration().locale.getLanguage();
        String country = getResources().getConfiguration().locale.getCountry();
        Log.i(TAG, "Jason onCreate_______ language=" + language + ", LastLg=" + MainUIDataLoader.lastLanguage);
        Log.i(TAG, "Jason onCreate_______ country=" + country + ", LastCountry=" + MainUIDataLoader.lastCountry);
        if (!MainUIDataLoader.lastLanguage.equals(language) || !MainUIDataLoader.lastCountry.equals(country)) {
            MainUIDataLoader.mShortcuts.clear();
            MainUIDataLoader.lastLanguage = language;
            MainUIDataLoader.lastCountry = country;
            Log.i(TAG, "Jason onCreate_______mShortcuts.clear()");
        }
        if (MainUIDataLoader.mShortcuts.isEmpty()) {
            Log.i(TAG, "Jason onCreate_______mShortcuts.isEmpty()");
            mainUIDataLoader.startLoader();
        } else {
            onLoadAllItems(MainUIDataLoader.mShortcuts);
        }
    }

    /**
     * Tears down what belongs to the view: the service callback, the panel's progress bar and the
     * presenter. The service binding itself lasts until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {

            if (mISpeedUpService != null) {
                mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "Jason onDestroyView in  ___ 1111 ___");
        if (panelContainer != null) {
            Log.e(TAG, "onDestroyView releaseProgressBar");
            panelContainer.releaseProgressBar();
            panelContainer = null;
        }
        if (mExamPresenter != null) {
            Log.e(TAG, "onDestroyView mExamPresenter.destroy()");
            mExamPresenter.destroy();
            mExamPresenter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "Jason oncreateView in  ___ 1111 ___");
        View rootView = inflater.inflate(R.layout.fragment_optimizing, container, false);
        Log.i(TAG, "Jason oncreateView in  ___ rootView.p=" + rootView.getParent() + ",con.p= " + container.getParent());
        setupViews(rootView);
        loadShortcuts();
        // When the view is recreated while the fragment is still bound, the callback removed in
        // onDestroyView is registered again here; otherwise onServiceConnected registers it.
        if (mISpeedUpService != null) {
            registerSpeedUpCallBack();
        }

        isFirstExam = true;
        // Clears the first-start flag when the view is first created.
        if (SettingUtils.getBooleanSetting(context, FIRST_START_KEY, true)) {
            SettingUtils.putBooleanSetting(context, FIRST_START_KEY, false);
        }
        Log.i(TAG, "Jason oncreateView in  ___ 222 ___");
        return rootView;
    }

    private void setupViews(View rootView) {
        panelContainer = (PanelContainer) rootView.findViewById(R.id.panel_container);

        if (panelContainer != null) {
            panelContainer.setClickable(true);
            panelContainer.setOnClickListener(this);
            // Starts the gauge at zero so the first result animates up from empty.
            panelContainer.smoothToValue(0);
        }

        circleContainer = rootView.findViewById(R.id.circle_container);
        mScoreTextView = (NumberView) rootView.findViewById(R.id.main_score);
        mSummaryTextView = (TextView) rootView.findViewById(R.id.summary_tv);
        mScoreTextView.setVisibility(View.VISIBLE);

        initRecyclerView(rootView);

        initFeatureView(rootView);

        // On these devices the WeChat and QQ icons are swapped. Any failure is only logged,
        // leaving the default icons.
        if (NubiaUtil.isNubiaPro()) {
            try {
                // wechat
                ImageView wechat_img = (ImageView) rootView.findViewById(R.id.weixin_img);
                wechat_img.setImageDrawable(context.getDrawable(R.drawable.ic_weixin_nubia));
                // qq
                ImageView qq_img = (ImageView) rootView.findViewById(R.id.qq_img);
                qq_img.setImageDrawable(context.getDrawable(R.drawable.ic_qq_nubia));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initFeatureView(View rootView) {
        //wechat
        LinearLayout wechatTv = (LinearLayout) rootView.findViewById(R.id.wechat_clear_feature);
        if (wechatTv != null) {
            wechatTv.setOnClickListener(this);
        }

        LinearLayout qqTv = (LinearLayout) rootView.findViewById(R.id.qq_clear_feature);
        if (qqTv != null) {
            qqTv.setOnClickListener(this);
        }
    }

    /**
     * The first resume after onCreate uses TransitionManager's default transition. Later resumes
     * pass a null transition, so the scene changes without animation.
     */
    private void switchTo(Scene scene) {
        if (scene != null) {
            if (bOnResume) {
                TransitionManager.go(scene, null);
            } else {
                TransitionManager.go(scene);
            }
        }
    }

    private void initRecyclerView(View rootView) {
        mRecycleView = (RecyclerView) rootView.findViewById(R.id.features_list);
        featuresViewInfo = new FeaturesViewInfo();
        // Every shortcut tile shares the same click handler, which reads the tile's ItemInfo tag.
        featuresViewInfo.onClickListener = mOnClickListener;
    }

    private void registerOnLoadCardViewInfo() {
        onLoadCardViewInfos = new ArrayList<>();
    }

    /**
     * Handles the score panel and the two chat-cleaning entries. Chat cleaning opens only when the
     * app is installed and passes its scan type in the "deep_scan_type" extra; otherwise a toast
     * says it is missing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        int scanType = 0;
        switch (v.getId()) {
            case R.id.panel_container:
                // While the first-start flag is still set, a tap only clears it and opens nothing.
                if (SettingUtils.getBooleanSetting(context, FIRST_START_KEY, true)) {
                    SettingUtils.putBooleanSetting(context, FIRST_START_KEY, false);
                    return;
                }
                if (!isBackgroundExam) {
                    startExamActivity();
                }
                break;
            case R.id.wechat_clear_feature:
                if (isAppInstalled("com.tencent.mm")) {
                    intent = new Intent(context, WechatFileActivity.class);
                    scanType = 5;
                } else {
                    Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qq_clear_feature:
                if (isAppInstalled("com.tencent.mobileqq")) {
                    intent = new Intent(context, QQFileActivity.class);
                    scanType = 7;
                } else {
                    Toast.makeText(context, R.string.qq_not_installed, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            intent.putExtra("deep_scan_type", scanType);
            StandardInterfaceUtils.startActivitySafe(context, intent);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false here.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean packageExist = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageExist = false;
            e.printStackTrace();
        }
        return packageExist;
    }

    private void deepScanForWechatAndQQ() {
        ClearEngineInterface.getInstance().deepScanTrash(null, 6, 1);
    }

    /**
     * Prepares the intent before launching. The ignore-animation extra added here makes the launch
     * below skip the scale-up branch. The auto-run action is redirected to this app's own screen
     * when AutoRunUtil reports a framework version of 0 or more. A missing target shows a toast,
     * and for the retrieve and cloud-backup actions it also opens an install dialog for that app.
     */
    private boolean startActivitySafely(View v, Intent intent, Object tag) {
        boolean success = false;
        try {
            intent.putExtra(INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION, true);
            String action = intent.getAction();
            if ("com.talletia.RetrieveSetting.view.SettingGuideActivity".equals(action)) {
                intent.putExtra("launcher", 3);
            }
            if ("com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP".equals(action)) {
                if (AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault()) >= 0) {
                    intent.setAction("intent.action.heartyService.AppAutoRunManager");
                    intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                }
            }
            success = startActivity(v, intent, tag);
            LogUtil.i(TAG, "startActivitySafely success=" + success);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogUtil.i(TAG, "startActivitySafely ActivityNotFoundException");
            if (intent.getAction().equals("com.talletia.heartyservice.intent.action.startApk.RETRIEVE")) {
                AppUtils.bkupFbkNotInstallDialog(context, "com.talletia.retrieve");
            } else if (intent.getAction().equals("com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP")) {
                AppUtils.bkupFbkNotInstallDialog(context, "com.talletia.backup.mmi");
            }
            LogUtil.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
        }
        return success;
    }

    /**
     * Scales the new activity up from the whole tile when a view is given and the intent lacks the
     * ignore-animation extra. A SecurityException is caught and shown as a toast, and the method
     * then returns false.
     */
    private boolean startActivity(View v, Intent intent, Object tag) {
        boolean success = false;
        try {
            boolean useLaunchAnimation = (v != null) &&
                    !intent.hasExtra(INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION);
            if (useLaunchAnimation) {
                ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                        v.getMeasuredWidth(), v.getMeasuredHeight());
                startActivity(intent, opts.toBundle());
            } else {
                startActivity(intent);
            }
            success = true;
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity. "
                    + "tag=" + tag + " intent=" + intent, e);
        }
        return success;
    }


    /**
     * Pivots the panel at its top centre, e.g. a 720 px wide panel pivots at (360, 0).
     */
    @Override
    public void slideStart(float downY) {
        if (panelContainer != null) {
            float width = panelContainer.getMeasuredWidth();
            panelContainer.setPivotX(width / 2);
            panelContainer.setPivotY(0f);
        }
    }

    @Override
    public void slideMove(float downY) {
    }

    @Override
    public void slideUpEnd() {
    }

    @Override
    public void slidDownEnd() {
    }


    @Override
    public void scrollTo(float rate) {
    }

    /**
     * Builds a new adapter on every load and lays items out in two columns. The item height is set
     * after layout through post, because the view's height is still 0 before it. For a 900 px list
     * that gives 300 px per row, three rows on screen.
     */
    @Override
    public void onLoadAllItems(ArrayList<ItemInfo> arrayList) {
        featuresViewInfo.shortcuts = arrayList;
        try {
            Log.i(TAG, "Jason onLoadAllItems items.size = " + arrayList.size());
            mFeaturesViewPagerAdapter = new OptimizingShortcutsRecyclerViewAdapter(getContext(), featuresViewInfo);
            mRecycleView.setAdapter(mFeaturesViewPagerAdapter);
            mRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecycleView.post(new Runnable() {
                @Override
                public void run() {
                    mFeaturesViewPagerAdapter.setItemHeight(mRecycleView.getHeight() / 3);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Jason onLoadAllItems error = " + e.getMessage());
        }
    }

    /**
     * A preset CT build always shows 100. Otherwise the stored exam score is used, and the -1
     * default for "no score yet" becomes 100.
     */
    private int getScore() {
        int score;
        if (XmlParseUtils.isPresetCTVersion()) {
            score = 100;
        } else {
            score = getExamScore();
        }
        if (score < 0) {
            score = 100;
        }
        return score;

    }

    private int getExamScore() {
        return SettingUtils.getIntSetting(context, "exam_result_score", -1);
    }


    @Override
    public void onExamStart() {
        isBackgroundExam = true;
    }

    /**
     * The first result is delayed 2 s so the rotating "examining" state stays visible; later
     * results are posted at once. Nothing is queued once mHandler has been set to null.
     */
    @Override
    public void onBackgroundExamFinish(int score) {
        Log.i(TAG, "Jason onBackgroundExamFinish  IN ___________");
        synchronized (mLock) {
            if (mHandler != null) {
                if (!isFirstExam) {
                    mHandler.sendEmptyMessage(BACKGROUND_EXAM_FINISH);
                } else {
                    Log.i(TAG, "Jason onBackgroundExamFinish  IN ____22222_______");
                    mHandler.sendEmptyMessageDelayed(BACKGROUND_EXAM_FINISH, 2000);
                }
            }
        }
    }

    @Override
    public void onExamAndOptimizeFinish() {
    }

    @Override
    public void onListViewUpdate() {
    }

    @Override
    public void onFoundOptimizedItem(ExamListItem item) {
    }

    @Override
    public void onFoundUnOptimizedItem(ExamListItem item) {
    }


    private void startExamActivity() {
        Intent intent = new Intent(getActivity(), ExamActivityNew.class);
        startActivity(intent);
    }

    /**
     * A back key press also clears the first-start flag.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SettingUtils.getBooleanSetting(context, OptimizingFragment.FIRST_START_KEY, true)) {
                SettingUtils.putBooleanSetting(context, OptimizingFragment.FIRST_START_KEY, false);
                Log.i(TAG, "Jason update onkeyDown 111");
            }
        }
    }


    /**
     * Cancels pending exam start and finish messages and drops the handler, so later exam
     * callbacks and postDelayed calls do nothing. Always returns false.
     */
    public boolean onBackPressed() {
        synchronized (mLock) {
            if (mHandler != null) {
                if (mHandler.hasMessages(BACKGROUND_EXAM_FINISH)) {
                    mHandler.removeMessages(BACKGROUND_EXAM_FINISH);
                    Log.i(TAG, "Jason onBackPressed 000");
                }
                Log.i(TAG, "Jason onBackPressed 111");
                if (mHandler.hasMessages(BACKGROUND_EXAM_START)) {
                    mHandler.removeMessages(BACKGROUND_EXAM_START);
                }
            }
            mHandler = null;
        }
        return false;
    }

    /**
     * Binds the speed-up service only while no binder is held; onServiceConnected fills
     * mISpeedUpService and registers the callback.
     */
    private void postUpdateSdCardMemInfo() {
        if (mISpeedUpService == null) {
            Intent intent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            intent.setPackage("com.talletia.heartyservice");
            if (context.bindService(intent, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE)) {
                mBound = true;
            }
        }
    }

    private void startBackgroundExam() {
        Log.i(TAG, "Jason onResume IN  BACKGROUND_EXAM_START ");
        if (mHandler != null) {
            // The 400 ms delay lets the resumed view settle; if the service is still unbound then,
            // the handler keeps retrying.
            mHandler.sendEmptyMessageDelayed(BACKGROUND_EXAM_START, 400);
        }
    }

    /**
     * Each resume starts a new background exam, re-binds if needed and reapplies the theme. Theme
     * type 0 gets a transparent circle with the default score colour; any other type gets the
     * theme colour behind white text.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Jason onResume in  ___ 1111 ___");
        if (bOnCreate) {
            bOnCreate = false;
            bOnResume = false;
        } else {
            bOnResume = true;
        }
        orientation = getResources().getConfiguration().orientation;

        startBackgroundExam();
        postUpdateSdCardMemInfo();

        int themeType = ThemeUtils.getCurrentThemeType();
        if (panelContainer != null) {
            panelContainer.updateTheme(themeType);
        }
        Resources res = getResources();
        if (themeType == 0) {
            circleContainer.setBackgroundColor(res.getColor(R.color.transparent));
            mScoreTextView.setTextColor(res.getColor(R.color.theme_default));
        } else {
            circleContainer.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
            mScoreTextView.setTextColor(res.getColor(R.color.white));
        }

        Log.i(TAG, "Jason onResume in  ___ 2222 ___");
        if (mRecycleView != null) {
            // Row height is recomputed after layout, since the list's height may differ from when
            // the adapter was built.
            mRecycleView.post(new Runnable() {
                @Override
                public void run() {
                    if (mFeaturesViewPagerAdapter != null) {
                        mFeaturesViewPagerAdapter.setItemHeight(mRecycleView.getHeight() / 3);
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if bindService succeeded. Unbinding a connection that was never bound
        // throws IllegalArgumentException.
        if (mBound) {
            context.unbindService(mSpeedUpServiceConnection);
            mBound = false;
        }

        // Same cleanup as onBackPressed, so no exam message reaches a destroyed fragment.
        synchronized (mLock) {
            if (mHandler != null) {
                if (mHandler.hasMessages(BACKGROUND_EXAM_FINISH)) {
                    mHandler.removeMessages(BACKGROUND_EXAM_FINISH);
                    Log.i(TAG, "Jason onBackPressed 000");
                }
                Log.i(TAG, "Jason onBackPressed 111");
                if (mHandler.hasMessages(BACKGROUND_EXAM_START)) {
                    mHandler.removeMessages(BACKGROUND_EXAM_START);
                }
            }
            mHandler = null;
        }
        Log.i(TAG, "Jason onDestroy IN ___________");
    }


    @Override
    public void enableScrolling(boolean enable) {
    }

    /**
     * Runnables are silently dropped once mHandler has been set to null.
     */
    @Override
    public void postDelayed(Runnable runble, long timeout) {
        if (mHandler != null) {
            mHandler.postDelayed(runble, timeout);
        }
    }

    private static class MyThread extends Thread {
        public MyThread(Runnable run) {
            super(run);
        }
    }

    /**
     * A RemoteException here is only logged, so the fragment then gets no process-list updates.
     */
    private void registerSpeedUpCallBack() {
        try {
            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds mISpeedUpService to the service's lifetime. On disconnect the callback is removed and
     * the field cleared, so exam starts wait and retry until a new connection arrives.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            registerSpeedUpCallBack();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    }
}
