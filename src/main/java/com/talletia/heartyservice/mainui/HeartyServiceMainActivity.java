/*
 * Main screen activity: it hosts two fragment pages in a view pager with a tab strip, asks for
 * permissions, styles the status bar from the theme, checks for app updates and launches or pins
 * shortcut items. onCreate requests permissions, builds the views, schedules a delayed guide
 * message on mHandler and probes the internal SD card on the thread pool. Every onResume restyles
 * the status bar and runs startUpgrade, which may start a NewCheckUpdateTask; its onUpdate
 * callback records reminder counts and a timestamp that canUpdate later reads as a 72-hour gate.
 * The static instance and sRefCount fields are shared across the process, so clearUp and the
 * ref-count methods work without a live activity reference.
 */
package com.talletia.heartyservice.mainui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageParser;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appaction.HeathyGuardActivity;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.SlideUpViewLinear;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunSwitch;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.examination.ExamListItem;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.OnUpdateListener;
import com.talletia.heartyservice.main.UIService;
import com.talletia.heartyservice.main.UpdateInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.BubbleTextView;
import com.talletia.heartyservice.mainui.shortcutpanel.CellLayout;
import com.talletia.heartyservice.mainui.shortcutpanel.DragController;
import com.talletia.heartyservice.mainui.shortcutpanel.DragLayer;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.ShortcutItemView;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.AnimationListenerAdapter;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.permission.refactor.PermUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.setting.GeneralSettingsFragmentActivity;
import com.talletia.heartyservice.setting.InstructionAboutUsActivity;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.update.NewCheckUpdateTask;
import com.talletia.mifavor.widget.FragmentActivityHTS;
import com.talletia.mifavor.widget.TabLayoutZTE;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pelmelix.common.PELMELIXContext;

/**
 * Acts as the listener for its own popup menu clicks, update results and main-UI load callbacks,
 * and as the MainUIController its fragments call back into, for example through postDelayed.
 */
public class HeartyServiceMainActivity extends FragmentActivityHTS implements View.OnClickListener, OnUpdateListener,
        MainUIDataLoader.OnLoadCompletedListener, MainUIController {

    /**
     * Key of a boolean setting read with default true; while it stays true, the delayed
     * START_HAND_ANIMATION message shows the guide and BACK is routed to the optimizing page.
     */
    public static final String FIRST_START_KEY = "main_ui_started";
    private static final String TAG = "HSMainActivity";
    /** Installs and dialogs running for the main screen; while any runs in the UI process, UIService keeps it. */
    private static int sRefCount = 0;
    /**
     * Preference key in the "update_time" file holding the millisecond timestamp written by
     * setUpdateTime and compared by canUpdate.
     */
    private static final String LAST_UPDATE_TIME = "last_update_time";
    private static final int MAX_REMINDING_NUMBER = 2;
    private static final int RETRIEVE_FROM_HEARTYSERVICE = 3;
    private static final int MSG_UPDATE_SDCARD_MEM_INFO = 4;
    /**
     * Message code that mHandler maps to updateUI.
     */
    private static final int UPDATE_UI = 5;
    /**
     * Extra that startActivitySafely adds to every intent; startActivity(View, Intent, Object)
     * reads its presence as a request to skip the scale-up launch animation.
     */
    static final String INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION = "com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION";
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to the activity being
     * destroyed, so destroying an older instance never clears a newer one; clearUp finishes
     * whatever it holds.
     */
    private static HeartyServiceMainActivity instance = null;
    /**
     * First page of the pager; it gets first refusal on back presses and receives BACK key events
     * during first start.
     */
    private OptimizingFragment optimizingFragment;
    private FeaturesViewInfo featuresViewInfo;
    private NoScrollViewPager viewPager;
    private TabLayoutZTE mTabLayout;
    private LayoutInflater mInflater;

    private ShortcutItemView mPrivacy;
    /**
     * Posted 800 ms after onCreate; the handler shows the guide only while the first-start setting
     * is still true.
     */
    public static final int START_HAND_ANIMATION = 18;
    private ArrayList<Fragment> fragments;
    private String[] titles;
    private ArrayList<String> arraytitles;
    private CommonFragmentAdapter fragmentAdapter;
    private PopupWindow popupWindow;
    private View guideView;
    private View general_settings;
    private TextView app_action_menu;
    private UpdateInfo updateInfo;
    private View reminding_point;
    private int lastThemeColor;
    private final int STATUS_BACKGROUND_EXAM = 0;
    private final int STATUS_OPTIMIZE_AND_EXAM = 1;
    private final int STATUS_NORMAL = 4;
    private int EXAM_STATUS = STATUS_NORMAL;
    private boolean mPaused = true;
    private boolean mOnResumeNeedsLoad = false;
    private ArrayDeque<ExamListItem> mExamFinishItems;
    public final int BACKGROUND_EXAM_START = 16;
    public final int SAFETY_SPACE_HINT = 17;
    private float mRecyclerViewInitY = 0;
    private boolean isFirstExam = true;
    private boolean realBackgroundExamFinish = false;
    private boolean hasShowExamAnim = false;
    private int showExamItemHeight = 0;
    private List<ExamListItem> mCachedExamItem = new ArrayList<ExamListItem>();
    private boolean firstLoadExamItem = true;
    private Handler mSaveHandler = new Handler();
    private final long EXAM_DURATION = 500;
    private boolean mConnected = false;
    private ISpeedUpService mISpeedUpService = null;

    /**
     * The tag is cast to ItemInfo without a check, so only views tagged with an ItemInfo may use
     * this listener. An item of type 1, when PortFunction.isTDomainUser holds for the current user
     * id, gets a hint toast instead of being pinned. Returning true consumes the long press so no
     * click follows it.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            ItemInfo info = (ItemInfo) v.getTag();
            if (PortFunction.isTDomainUser(PortFunction.getUserId()) && info.itemType == 1) {
                mHandler.sendEmptyMessage(SAFETY_SPACE_HINT);
            } else {
                addShortcutToDesktop(info);
            }
            return true;
        }
    };
    /**
     * Views whose tag is not an ItemInfo are ignored, so the listener can be attached broadly.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                if (PortFunction.isTDomainUser(PortFunction.getUserId()) && info.itemType == 1) {
                    mHandler.sendEmptyMessage(SAFETY_SPACE_HINT);
                } else {
                    Intent intent = ((ItemInfo) tag).getIntent();
                    // Source bounds are the view's on-screen rectangle; a view at (100, 200) sized
                    // 80x90 gives Rect(100, 200, 180, 290), which the launched activity can use to
                    // animate from the tapped item.
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
                    startActivitySafely(v, intent, tag);
                }
            }
        }
    };
    /**
     * Created with the no-argument Handler constructor during construction on the main thread, so
     * it is bound to the main looper; postDelayed also funnels runnables through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_UI:
                    updateUI();
                    break;
                case SAFETY_SPACE_HINT:
                    // Uses the application context so the toast keeps no reference to this
                    // activity.
                    Toast.makeText(HeartyServiceApp.getDefault(), R.string.safety_space_hint, Toast.LENGTH_LONG).show();
                    break;
                case START_HAND_ANIMATION:
                    // The setting is read again when the message arrives, so a change made during
                    // the 800 ms delay still suppresses the guide.
                    if (SettingUtils.getBooleanSetting(HeartyServiceMainActivity.this, FIRST_START_KEY, true))
                        showGuideWindow();
                    break;
                default:
                    break;
            }

        }
    };
    private Toolbar toolbar;
    private View mTopBar;
    private RecyclerView mRecycleView;
    private SlideUpViewLinear slideUpViewLinear;
    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly; an
     * anonymous listener passed directly could be garbage-collected and stop receiving callbacks.
     * It is registered in onCreate and unregistered in onDestroy on the same "settings" file.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrivacyTitleChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }
    };

    /**
     * Result callback of the NewCheckUpdateTask started in doUpdate. The info is always stored
     * first, so showPopupWindow's reminder dot reflects the latest check even when
     * isOnlyCheckUpdate makes it return early. Otherwise the branches decide whether a new
     * reminder counts: a first reminder or a repeat increments remindingNumber, records the
     * current net type and stamps the time. The special case only moves the recorded net type from
     * 0 to 1 without counting.
     */
    @Override
    public void onUpdate(boolean isOnlyCheckUpdate, UpdateInfo updateInfo) {
        Log.i(TAG, "Quill Update onUpdate info=" + updateInfo);
        this.updateInfo = updateInfo;
        Log.i(TAG, "Quill Update onUpdate updateInfo=" + updateInfo);
        if (isOnlyCheckUpdate) {
            return;
        }
        // First sighting of a new version: count the reminder, remember the network type it
        // happened on, start the 72-hour window used by canUpdate and raise the flag.
        if (!updateInfo.newVersionToUpdate) {
            updateInfo.setRemindingNumber(HeartyServiceMainActivity.this, updateInfo.remindingNumber + 1);
            Log.i(TAG, "Quill Update onUpdate 11111");
            updateInfo.setLastRemindingNetType(HeartyServiceMainActivity.this, updateInfo.getNetType(HeartyServiceMainActivity.this));
            setUpdateTime();
            updateInfo.newVersionToUpdate = true;
        } else if (updateInfo.getNetType(HeartyServiceMainActivity.this) == 1 && updateInfo.remindingNumber == 1 && updateInfo.lastRemindingNetType == 0) {
            setUpdateTime();
            updateInfo.setLastRemindingNetType(HeartyServiceMainActivity.this, 1);
            Log.i(TAG, "Quill Update onUpdate 22222");
        } else {
            Log.i(TAG, "Quill Update onUpdate 3333");
            updateInfo.setRemindingNumber(HeartyServiceMainActivity.this, updateInfo.remindingNumber + 1);
            updateInfo.setLastRemindingNetType(HeartyServiceMainActivity.this, updateInfo.getNetType(HeartyServiceMainActivity.this));
            setUpdateTime();
            updateInfo.newVersionToUpdate = true;
        }
    }

    @Override
    public boolean enableControl() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "Quill onConfigurationChanged newConfig=" + newConfig);
    }

    // Forces the overflow menu to show even on devices with a hardware menu key.
    private void getOverflowMenu() {
        // A missing field raises NoSuchFieldException and any access failure raises another
        // exception; both are caught below and printed, leaving the platform's menu-key setting
        // unchanged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView because it looks the toolbar up in the inflated layout;
     * setActionBar makes this framework Toolbar the action bar, so the menu from
     * onCreateOptionsMenu appears on it.
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setActionBar(toolbar);
    }

    private void enableHomeAsUp(boolean enable) {
    }

    /**
     * Settings is opened for its item, but the call still falls through to super, so the returned
     * value is whatever the base class decides.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.general_settings:
                Intent general = new Intent(this, GeneralSettingsFragmentActivity.class);
                startActivity(general);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters: permissions are requested first, setContentView must precede initToolBar
     * and setupViews since both find views in the layout, and the delayed message and SD probe are
     * queued last, after the views they may touch exist.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The CTA v2 list is the regular bulk list plus one extra permission string.
        if (PermUtils.supportCtaV2()) {
            checkMyPermissions(bulkPermissionsCtaV2);
        } else {
            checkMyPermissions(bulkPermissions);
        }
        // Snapshot of the theme color; onResume compares the current color against it.
        lastThemeColor = ThemeUtils.getCurrentThemeColor();
        updateInfo = new UpdateInfo(HeartyServiceMainActivity.this);
        Log.i(TAG, "Quill onCreate Update updateInfo=" + updateInfo);
        mPaused = false;
        setContentView(R.layout.main_ui_hearty_service);
        initToolBar();
        setStatusBarColor();
        Log.i(TAG, "Quill PELMELIX info = " + PELMELIXContext.getSDKVersionInfo());
        mInflater = getLayoutInflater();
        setupViews();
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("settings", 0);
        prefs.registerOnSharedPreferenceChangeListener(mPrivacyTitleChangeListener);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.exam_listview_translate);
        isFirstExam = true;
        // The 800 ms delay lets the first layout settle before the guide window check runs.
        mHandler.sendEmptyMessageDelayed(START_HAND_ANIMATION, 800);

        if (PermUtils.supportCtaV2()) {
            Log.d(TAG, "xxx  setShowPermNotice(false)");
            PermissionSettingUtils.initShowPermNotice();
        }
        // The SD probe does file-system work, so it runs on the shared thread pool instead of the
        // main thread.
        ThreadPoolUtil.getInstance().executeRunnable(internalSDPermissionTestRunnable);
    }

    /**
     * Fallback list used when the base class provides no bulk-request intent; only these two
     * permissions are requested then, whatever list was passed in.
     */
    private String permissions[] = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks the base class for a bulk-request intent for the given list. When there is none, it
     * falls back to the short permissions array; otherwise it adds a boolean extra to the intent
     * and requests the full list through it.
     */
    @Override
    protected void checkMyPermissions(String[] bulkPermissions) {
        Intent intent = getBulkIntent(bulkPermissions);
        if (intent == null) {
            super.checkMyPermissions(permissions);
        } else {
            intent.putExtra("zte_silent_tag", true);
            super.checkMyPermissions(bulkPermissions, intent);
        }
    }

    @Override
    public void doWhileAfterRequestSuccess() {
        Log.d(TAG, "granted success!");
        PrivacyFacade.notifyBackProgress(false);
        AppUtils.initStatistic();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The optimizing page gets the first chance; a true result means it consumed the press,
     * otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (optimizingFragment.onBackPressed()) {

        } else {
            finish();
        }
    }

    /**
     * The popup and its views are built once on first call and reused afterwards. Because the
     * system property persist.sys.appaction is read only during that build, a later change to it
     * is not reflected until the activity is recreated. The reminder dot is refreshed on every
     * show from updateInfo.newVersionToUpdate. Menu items call this activity's onClick, which
     * dismisses popupWindow, so those clicks rely on the popup having been built here first.
     */
    private void showPopupWindow(final View view) {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(HeartyServiceMainActivity.this).inflate(R.layout.main_ui_settings_menu, null);
            general_settings = contentView.findViewById(R.id.general_settings);
            general_settings.setOnClickListener(this);
            reminding_point = contentView.findViewById(R.id.reminding_point);
            app_action_menu = (TextView) contentView.findViewById(R.id.app_action_menu);
            int isSupportAppAction = SpeedupSettingUtils.getSystemPropertiesInteger("persist.sys.appaction", 0);
            if (isSupportAppAction == 1) {
                app_action_menu.setVisibility(View.VISIBLE);
            } else {
                app_action_menu.setVisibility(View.GONE);
            }
            app_action_menu.setOnClickListener(this);
            popupWindow = new PopupWindow(HeartyServiceMainActivity.this);
            // Outside touches dismiss the popup; on older platforms this works only when a
            // background drawable is set, which happens below.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(contentView);
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            // Returning false lets every touch continue to the popup's own views; the interceptor
            // only logs.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("orrin", "onTouch : ");
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
        }
        Log.i(TAG, "Quill Update showPopupWindow updateInfo=" + updateInfo);
        // INVISIBLE rather than GONE keeps the dot's space so the menu layout does not shift when
        // it appears.
        if (updateInfo.newVersionToUpdate) {
            reminding_point.setVisibility(View.VISIBLE);
        } else {
            reminding_point.setVisibility(View.INVISIBLE);
        }
        View rootview = getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Anchored to the decor view at the top-right corner, inset by the two popup margin
        // dimensions.
        popupWindow.showAtLocation(rootview, Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelOffset(R.dimen.popup_window_margin_right), getResources().getDimensionPixelOffset(R.dimen.popup_window_margin_top));
    }

    private void showGuideWindow() {
    }

    /**
     * Page order defines tab order: index 0 is the optimizing page and index 1 the tools page,
     * matched by position to the titles in R.array.main_title. The tab layout is bound only after
     * the adapter is set so it can read the page titles.
     */
    private void setupViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        titles = getResources().getStringArray(R.array.main_title);
        arraytitles = new ArrayList<String>();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            arraytitles.add(title);
        }
        fragments = new ArrayList<Fragment>();
        optimizingFragment = new OptimizingFragment();
        Fragment toolsFragment = new ToolsFragment();
        fragments.add(optimizingFragment);
        fragments.add(toolsFragment);
        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager(), fragments, arraytitles);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setDrawingCacheEnabled(true);
        mTopBar = findViewById(R.id.top_bar);


        mTabLayout = (TabLayoutZTE) findViewById(R.id.tablayout_widget_zte);
        mTabLayout.setViewPager(viewPager);

    }

    /**
     * Only the 0 to 1 transition registers with UIService, and only in the UI process; a second
     * caller just raises the count from 1 to 2. Both ref methods lock the class, so concurrent
     * calls cannot skip a transition.
     */
    public static synchronized void addRef() {
        if (sRefCount++ == 0 && HeartyServiceApp.isInUIProcess()) {
            UIService.addRef(TAG, 0);
        }
    }

    /**
     * The sRefCount > 0 guard keeps an unmatched release from driving the count negative; only the
     * 1 to 0 step unregisters from UIService.
     */
    public static synchronized void releaseRef() {
        if (sRefCount > 0 && --sRefCount == 0 && HeartyServiceApp.isInUIProcess()) {
            UIService.removeRef(TAG);
        }
    }

    public void updateItemLocationsInDatabase(CellLayout cellLayout) {
    }

    public DragController getDragController() {
        return null;
    }

    public DragLayer getDragLayer() {
        return null;
    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.i(TAG, "Quill onPause in");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on every onResume. It refreshes the net type and the pending-version flag, then decides
     * whether to start a check through doUpdate. If no version is pending, or the don't-update
     * value is true, it always checks. On net type 1 with one reminder, a previous reminder on
     * type 0 checks at once, while one on type 1 waits for canUpdate. Net type 0 waits for
     * canUpdate with fewer than 2 reminders. Any remaining case checks only if a downloaded apk
     * already matches the latest version. Example: net type 0, one reminder, last stamp four days
     * ago, so canUpdate is true and a check starts.
     */
    private void startUpgrade() {
        Log.i(TAG, "Quill Update startUpgrade updateInfo= " + updateInfo);
        updateInfo.netType = updateInfo.getNetType(this);
        updateInfo.newVersionToUpdate = updateInfo.IsThereNewVersionNotUpdated(this);
        if (updateInfo.newVersionToUpdate) {
            boolean dontUpdate = updateInfo.getDontUpdateThisVersionValue();
            if (dontUpdate) {
                doUpdate();
            } else if (updateInfo.netType == 1 && updateInfo.remindingNumber == 1) {
                if (updateInfo.lastRemindingNetType == 0) {
                    Log.i(TAG, "Quill Update startUpgrade 1111 ");
                    doUpdate();
                } else if (updateInfo.lastRemindingNetType == 1) {
                    if (canUpdate()) {
                        if (updateInfo.remindingNumber < 2) {
                            Log.i(TAG, "Quill Update startUpgrade 2222 ");
                            doUpdate();
                        }
                    }
                }
            } else if (updateInfo.netType == 1 && updateInfo.remindingNumber > 1) {
                if (canUpdate()) {
                    if (updateInfo.remindingNumber < 2) {
                        Log.i(TAG, "Quill Update startUpgrade 333 ");
                        doUpdate();
                    }
                }
            } else if (updateInfo.netType == 0) {
                if (canUpdate()) {
                    if (updateInfo.remindingNumber < 2) {
                        Log.i(TAG, "Quill Update startUpgrade 444 ");
                        doUpdate();
                    }
                }
            } else if (hasNewVersionDownloaded()) {
                Log.i(TAG, "Quill Update startUpgrade 555 ");
                doUpdate();
            }
        } else {
            doUpdate();
        }
    }

    /**
     * Skipped while AppUtils reports a download in progress, so resuming repeatedly does not stack
     * checks. Each call builds a fresh task with this activity as listener, so onUpdate receives
     * the result. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queueing
     * on the default serial executor.
     */
    private void doUpdate() {
        if (!AppUtils.isDownloadingNewVersion()) {
            int iMode = 1;
            NewCheckUpdateTask mNewCheckUpdateTask = new NewCheckUpdateTask(
                    HeartyServiceMainActivity.this, iMode, 0, updateInfo);
            mNewCheckUpdateTask.addOnUpdateListener(HeartyServiceMainActivity.this);
            mNewCheckUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Looks for <sdDir>/Download/<saveName> and returns its versionCode. It returns -1 for a null
     * directory, a missing Download folder, a null package result or any exception, so callers can
     * treat -1 as "not found".
     */
    private int getApkVersion(File sdDir, String saveName) {
        int result = -1;
        try {
            if (sdDir != null) {
                File dirDownload = new File(sdDir, "Download");
                if (dirDownload.exists()) {
                    File saveFile = new File(dirDownload, saveName);
                    PackageParser.Package pkgInfo = PackageUtil.getPackageInfo(saveFile);
                    if (pkgInfo != null) {
                        result = pkgInfo.mVersionCode;
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    private boolean hasNewVersionDownloaded() {
        // Example: latestVersionNumber 345 gives "HeartyService_versionCode_345.apk".
        String saveName = "HeartyService_versionCode_" + updateInfo.latestVersionNumber + ".apk";

        int versionCodeExt = getApkVersion(SDUtils.getExternalSD(), saveName);
        int versionCodeInt = getApkVersion(SDUtils.getInternalSD(), saveName);

        // The higher code wins, so a copy on either card is enough; -1 survives only if neither
        // card has a readable file.
        int versionCodeFromSD = Math.max(versionCodeExt, versionCodeInt);

        Log.i(TAG, "Quill Update hasNewVersionDownloaded saveName =" + saveName + ", versionCodeFromSD=" + versionCodeFromSD);
        // Example: external -1, internal 345, latest 345 gives true; internal 344 would give
        // false.
        boolean ret = (versionCodeFromSD != -1) && (updateInfo.latestVersionNumber <= versionCodeFromSD);
        return ret;
    }

    /**
     * The light-status-bar flag (0x2000) is set only when dark icons are asked for and the system
     * is not in dark mode; otherwise it is cleared. The light-navigation-bar flag is always added,
     * whatever the argument. The current flags are read first and modified, so flags set earlier
     * on the decor view are kept.
     */
    private void setDarkStatusIcon(boolean bDark) {
        Window win = getWindow();
        View decorView = win.getDecorView();
        if (decorView != null) {
            int ui = decorView.getSystemUiVisibility();
            // light status bar flag draws dark status icons
            if (bDark && !SysInfo.isDarkMode()) {
                ui |= 0x2000;
            } else {
                ui &= ~0x2000;
            }
            ui |= SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(ui);
            decorView.invalidate();
        }
    }

    /**
     * Theme type 0 gets either a transparent bar with dark icons, on API 23+ when the SysInfo or
     * PortFunction condition holds, or a black bar with light icons. Other types draw content
     * under the status bar and color it with the theme color. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * must be set, and FLAG_TRANSLUCENT_STATUS cleared, for setStatusBarColor to take effect.
     */
    private void setStatusBarColor() {
        int type = ThemeUtils.getCurrentThemeType();
        if (type == 0) {
            if (Build.VERSION.SDK_INT >= 23 && (SysInfo.isMFV4_0UP() || PortFunction.isSupportLandscape())) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
                setDarkStatusIcon(true);
                Log.i(TAG, "Quill onResume IN TYPE_DEFAULT 000");
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                setDarkStatusIcon(false);
                Log.i(TAG, "Quill onResume IN TYPE_DEFAULT 1111 ");
            }
            Log.i(TAG, "Quill onResume IN TYPE_DEFAULT");
        } else {
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This overwrites all system UI flags, so it must come before setDarkStatusIcon, which
            // ORs its flags into the result; swapping the two would drop the navigation-bar flag.
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(ThemeUtils.getCurrentThemeColor());
            setDarkStatusIcon(false);
            Log.i(TAG, "Quill onResume IN TYPE_CHANGE currentThemeColor = " + currentThemeColor + ", cur = " + ThemeUtils.getCurrentThemeColor());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Quill onResume IN");
        mPaused = false;
        setStatusBarColor();
        ThemeUtils.getCurrentThemeType();
        startUpgrade();
        int currentColor = currentThemeColor;
        if (currentColor != lastThemeColor) {
            lastThemeColor = currentColor;
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "Quill onDestroy IN ___________");
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("settings", 0);
        prefs.unregisterOnSharedPreferenceChangeListener(mPrivacyTitleChangeListener);
        viewPager = null;
        fragmentAdapter = null;
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public static final int SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR = 0x00000010; // value = 16.
    // value = 8192.
    public static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

    /**
     * BACK during first start goes to the optimizing page and is consumed, so the base class never
     * begins its back handling and the activity stays open. MENU opens settings and then still
     * falls through to super, as do all other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SettingUtils.getBooleanSetting(this, FIRST_START_KEY, true)) {
                optimizingFragment.onKeyDown(keyCode, event);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent general = new Intent(this, GeneralSettingsFragmentActivity.class);
            startActivity(general);
        }
        hasHandled = super.onKeyDown(keyCode, event);
        return hasHandled;
    }

    private void updateUI() {
    }

    /**
     * Inflated without attaching (false), so the caller adds it to the group. A null title becomes
     * "" before the bubble view reads it. The tag makes mOnClickListener resolve the item. The
     * info must carry an intent with a non-null action, since the action is compared with equals.
     * The count badge is made visible only for a positive cached count; otherwise it keeps its
     * layout default.
     */
    View createShortcut(int layoutResId, ViewGroup group, ItemInfo info) {
        ShortcutItemView favorite = (ShortcutItemView) mInflater.inflate(layoutResId, group, false);
        if (info.title == null) {
            info.title = "";
        }
        BubbleTextView bt = (BubbleTextView) favorite.findViewById(R.id.item_app);
        bt.applyFromShortcutInfo(info);
        favorite.setOnClickListener(mOnClickListener);
        favorite.setTag(info);
        if (info.getIntent().getAction().equals("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START")) {
            mPrivacy = favorite;
        }
        TextView shortcutDrawMsg = (TextView) favorite.findViewById(R.id.infoCount);
        if (info.cachedNotifyCount > 0) {
            shortcutDrawMsg.setText(Integer.toString(info.cachedNotifyCount));
            shortcutDrawMsg.setVisibility(View.VISIBLE);
        }
        return favorite;
    }

    private boolean isInfoShortcuts(ItemInfo info) {
        ComponentName cn = info.getComponent();
        String shortcutClass =
                cn != null ? cn.getClassName() : null;
        LogUtil.i(HeartyServiceMainActivity.TAG, "shortcutclass name=" + shortcutClass + ", container id =" + info.container);
        return false;
    }

    /**
     * Does nothing when the item has no intent. The auto-run action rewrite changes info.intent in
     * place, so later launches of the same item also use the new action and package. A null title
     * requires a non-null component, and info.logo must be a BitmapDrawable, because the cast
     * would otherwise throw.
     */
    private void addShortcutToDesktop(ItemInfo info) {
        Intent excutedIntent = info.intent;
        if (excutedIntent == null) {
            return;
        }
        String action = excutedIntent.getAction();
        if ("com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP".equals(action)
                && (AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault()) >= 0)) {
            excutedIntent.setAction("intent.action.heartyService.AppAutoRunManager");
            // the new action needs an explicit package
            excutedIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
        }

        // Legacy launcher install-shortcut broadcast; "duplicate" false asks the launcher not to
        // add a second copy of an existing shortcut.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        String name = null;
        if (info.title != null) {
            name = info.title.toString();
        } else {
            ComponentName cn = info.getComponent();
            name = cn.toShortString();
        }

        BitmapDrawable iconDrawable = (BitmapDrawable) info.logo;

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconDrawable.getBitmap());

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, excutedIntent);
        sendBroadcast(intent);
    }

    /**
     * Picks one animation per cell of a 3x2 grid (cellX 0 to 2, cellY 0 to 1). For example, cellX
     * 2 and cellY 1 gives shortcut_anim6. A cell outside that grid leaves -1, which AnimationUtils
     * rejects with Resources.NotFoundException. The placeholder shows the item's icon during the
     * animation and is hidden again when it ends.
     */
    private void startShortcutAnim(ItemInfo info, final ImageView animShortcutPlaceHolder) {
        int animLayoutId = -1;

        if (info.cellX == 0 && info.cellY == 0) {
            animLayoutId = R.anim.shortcut_anim1;
        } else if (info.cellX == 1 && info.cellY == 0) {
            animLayoutId = R.anim.shortcut_anim2;
        } else if (info.cellX == 2 && info.cellY == 0) {
            animLayoutId = R.anim.shortcut_anim3;
        } else if (info.cellX == 0 && info.cellY == 1) {
            animLayoutId = R.anim.shortcut_anim4;
        } else if (info.cellX == 1 && info.cellY == 1) {
            animLayoutId = R.anim.shortcut_anim5;
        } else if (info.cellX == 2 && info.cellY == 1) {
            animLayoutId = R.anim.shortcut_anim6;
        }

        Drawable drawable = info.icon;

        animShortcutPlaceHolder.setVisibility(View.VISIBLE);
        Animation shortcutAnim = AnimationUtils.loadAnimation(HeartyServiceApp.getDefault(), animLayoutId);

        animShortcutPlaceHolder.setImageDrawable(drawable);
        animShortcutPlaceHolder.startAnimation(shortcutAnim);
        shortcutAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animShortcutPlaceHolder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Because the ignore-animation extra is always added here, the startActivity call below never
     * uses the scale-up animation for these launches. ActivityNotFoundException is caught here
     * with a toast, and for the two startApk actions it offers a not-installed dialog for the
     * matching package. SecurityException is handled inside startActivity(View, Intent, Object),
     * which then returns false.
     */
    boolean startActivitySafely(View v, Intent intent, Object tag) {
        boolean success = false;
        try {
            intent.putExtra(INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION, true);
            String intentAction = intent.getAction();
            // The setting-guide action gets a "launcher" extra of 3 and is pinned to its package
            // so it resolves to that app only.
            if ("com.talletia.RetrieveSetting.view.SettingGuideActivity"
                    .equals(intentAction)) {
                intent.putExtra("launcher", 3);
                intent.setPackage("com.talletia.retrieve");
            }
            if ("com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP".equals(intentAction)
                    && (AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault()) >= 0)) {
                intent.setAction("intent.action.heartyService.AppAutoRunManager");
                // the new action needs an explicit package
                intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            }
            success = startActivity(v, intent, tag);
            LogUtil.i(TAG, "startActivitySafely success=" + success);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            LogUtil.i(TAG, "startActivitySafely ActivityNotFoundException");
            String action_bkup_not_install = "com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP";
            String action_retrieve_not_install = "com.talletia.heartyservice.intent.action.startApk.RETRIEVE";
            if (action_retrieve_not_install.equals(intent.getAction())) {
                com.talletia.heartyservice.common.utils.AppUtils.bkupFbkNotInstallDialog(this, "com.talletia.retrieve");
            } else if (action_bkup_not_install.equals(intent.getAction())) {
                com.talletia.heartyservice.common.utils.AppUtils.bkupFbkNotInstallDialog(this, "com.talletia.backup.mmi");
            }
            LogUtil.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
        }
        return success;
    }

    /**
     * Uses the top edge of the visible display frame, so it is meaningful only after the decor
     * view has been laid out; before that the frame is empty and the result is 0.
     */
    public static int getStatusBarHeight(Activity pActivity) {
        Rect frame = new Rect();
        pActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    /**
     * Scales up from the view's full measured size only when a view is given and the ignore extra
     * is absent. It returns true once the start call returns and false after a SecurityException.
     * Other exceptions, such as ActivityNotFoundException, propagate to the caller.
     */
    boolean startActivity(View v, Intent intent, Object tag) {
        boolean handledSuccess = false;
        try {

            boolean useLaunchAnimation = (v != null) && !intent.hasExtra(INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION);
            if (useLaunchAnimation) {

                ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                        v.getMeasuredWidth(), v.getMeasuredHeight());
                startActivity(intent, opts.toBundle());
            } else {
                startActivity(intent);
            }
            handledSuccess = true;
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity. "
                    + "tag=" + tag + " intent=" + intent, e);
        }
        return handledSuccess;
    }

    @Override
    public void onLoadAllItems(ArrayList<ItemInfo> items) {

    }

    @Override
    public void enableScrolling(boolean scrolling) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.main_setting:
                Intent general = new Intent(this, GeneralSettingsFragmentActivity.class);
                startActivity(general);
                break;
            case R.id.app_action_menu:
                popupWindow.dismiss();
                Intent appAction = new Intent(this, HeathyGuardActivity.class);
                startActivity(appAction);
                break;
            case R.id.about_us:
                popupWindow.dismiss();
                Intent intentAboutUs = new Intent(this, InstructionAboutUsActivity.class);
                startActivity(intentAboutUs);
                break;
            default:
                break;

        }
    }

    /**
     * Card source whose shown and handled states come from the "test_card_view" preferences,
     * "need_show" defaulting to true and "done" defaulting to false. Both are re-read on every
     * call, so a preference change takes effect without rebuilding the card. isWatched lives only
     * in memory and is set by onClick or setWatched.
     */
    private static class TestOnLoadCardViewInfo implements OnLoadCardViewInfo {
        String message;
        boolean done = false;
        boolean needShow = true;
        boolean isWatched = false;
        android.content.res.Resources res;

        TestOnLoadCardViewInfo(Context c) {
            res = c.getResources();
        }

        public void setMessage(String s) {
            message = s;
        }

        @Override
        public boolean needShow() {
            needShow = HeartyServiceApp.getDefault().getSharedPreferences("test_card_view", Context.MODE_PRIVATE).getBoolean("need_show", true);
            return needShow;
        }

        @Override
        public int getCardViewType() {
            return 0;
        }

        @Override
        public android.graphics.drawable.Drawable getItemIcon() {
            return res.getDrawable(R.drawable.app_icon);
        }

        @Override
        public String getItemAddition() {
            return res.getString(R.string.app_name);
        }

        @Override
        public String getTitle() {
            return res.getString(R.string.installed_permission_label);
        }

        @Override
        public String getMessage() {
            // done reflects the value from the last isHandled call, and a message never set
            // through setMessage is appended as "null".
            return res.getString(R.string.finish_hs_message) + message + "done =" + done;
        }

        @Override
        public ArrayList<android.graphics.drawable.Drawable> getNeedLockedApps() {
            return null;
        }

        @Override
        public String getButtonText() {
            return "To deal with";
        }

        @Override
        public void onClick(Context context) {
            isWatched = true;
            Toast.makeText(context, "this is a test card", Toast.LENGTH_SHORT).show();
        }

        @Override
        public int getItemLeftBgColor() {
            Resources res = HeartyServiceApp.getDefault().getResources();
            return res.getColor(R.color.card_item_left_bg_applock);
        }

        @Override
        public boolean isHandled() {
            done = HeartyServiceApp.getDefault().getSharedPreferences("test_card_view", Context.MODE_PRIVATE).getBoolean("done", false);
            return done;
        }

        @Override
        public boolean isWatched() {
            return isWatched;
        }

        @Override
        public void setWatched(boolean isWatched) {
            this.isWatched = isWatched;
        }

        @Override
        public String getCommentsAfterBeingWatched() {
            return "This is a test card. This is a second line.";
        }
    }

    private Animation mAnimation;

    /**
     * Returns a JSON string with "mac" and "device_id", or null on any exception, such as the
     * SecurityException getDeviceId throws without READ_PHONE_STATE. The device id falls back to
     * the MAC, unless the MAC is the fixed "02:00:00:00:00:00" the platform reports when the real
     * address is hidden, and then to Settings.Secure.ANDROID_ID.
     */
    public String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            // fall back to the MAC address, then to the Android id
            if (TextUtils.isEmpty(deviceId) && !"02:00:00:00:00:00".equals(mac)) {
                deviceId = mac;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", deviceId);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postDelayed(Runnable r, long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(r, delayMillis);
        }
    }

    /**
     * Full list requested on the regular path; checkMyPermissions falls back to the two-entry list
     * when the base class supplies no bulk intent.
     */
    private String[] bulkPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.WRITE_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Same as bulkPermissions plus one custom permission string, used when PermUtils.supportCtaV2
     * is true.
     */
    private String[] bulkPermissionsCtaV2 = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.WRITE_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            "android.permission.ZTE_WRITE_MSG"
    };

    // Logs whether the app-data folder on the internal SD card is accessible.
    private Runnable internalSDPermissionTestRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                File innerSD = SDUtils.getInternalSD();
                Log.d(TAG, "innerSD-->" + innerSD.getAbsolutePath());
                File dataFile = new File(innerSD.getAbsolutePath() + "/Android/data");
                Log.d(TAG, "dataFile exists-->" + dataFile.exists());
                Log.d(TAG, "dataFile getAbsolutePath-->" + dataFile.getAbsolutePath());
                Log.d(TAG, "dataFile canRead-->" + dataFile.canRead());
                Log.d(TAG, "dataFile isDirectory-->" + dataFile.isDirectory());
                Log.d(TAG, "dataFile listFiles-->" + dataFile.listFiles());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static so code without an activity reference can finish the live instance, if any, and then
     * stop the service through AutoRunSwitch using the application context.
     */
    public static void clearUp() {
        if (instance != null)
            instance.finish();
        AutoRunSwitch.stopHeartyService(HeartyServiceApp.getDefault());
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * True when no stamp exists (0) or more than 72 hours have passed since it. 72*60*60*1000 is
     * 259,200,000 ms, which fits in an int before being widened to long. Example: a stamp at T
     * allows an update at T+259,200,001 ms but not at exactly T+259,200,000, because the
     * comparison is strict.
     */
    public boolean canUpdate() {
        boolean result = true;
        long lastUpdateTime = getSharedPreferences("update_time", Context.MODE_APPEND).getLong(LAST_UPDATE_TIME, 0);
        long currentTime = System.currentTimeMillis();
        if (lastUpdateTime != 0) {
            // three days
            long diff = 72 * 60 * 60 * 1000;
            lastUpdateTime = lastUpdateTime + diff;
            result = currentTime > lastUpdateTime;
        }
        return result;
    }

    /**
     * commit writes synchronously, so a canUpdate call right afterwards already sees the new
     * timestamp.
     */
    public void setUpdateTime() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences lastUpdateSP = getSharedPreferences("update_time", Context.MODE_APPEND);
        lastUpdateSP.edit().putLong(LAST_UPDATE_TIME, currentTime).commit();
    }

}
