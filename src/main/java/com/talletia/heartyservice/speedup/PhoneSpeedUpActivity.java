/*
 * Lists the apps that are running, splits them into normal and key groups, kills the selected
 * normal apps with one button, and shows memory use as an animated percentage. Once the speed-up
 * service connects, a callback is registered and the service is asked for the running list. A task
 * type 0 result is stored, given icons and labels, and then rebuilt into adapter groups. Memory
 * use is read on a pool thread and handed back through mHandler so that the views change on the
 * main thread. A task type 1 result, which follows a kill, reruns the memory chain without
 * scrolling the panel again. The memory routines, the scroll listener and scanFinished all share
 * mRunningProcessInfoList, mAdapter.totalRunningProc and the fields tempPercent, memoryPercent and
 * memoryPercentTitle.
 */
package com.talletia.heartyservice.speedup;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.ui.GradientProgressBar;
import com.talletia.heartyservice.common.ui.SlideScrollView;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.interpolator.Ease;
import com.talletia.heartyservice.mainui.interpolator.EasingInterpolator;
import com.talletia.heartyservice.speedup.grouListview.AbstractCommListItem;
import com.talletia.heartyservice.speedup.grouListview.GroupListItem;
import com.talletia.heartyservice.speedup.grouListview.ProcessListAdapter;
import com.talletia.heartyservice.speedup.grouListview.ProcessListItem;
import com.talletia.heartyservice.speedup.ui.LockScreenCleanSettings;
import com.talletia.heartyservice.speedup.SpeedUpService;
import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.mifavor.widget.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter reports changes back through refreshDataCallback with a position code. The inherited
 * service callback delivers running-process and kill results to handleRunningPCallback.
 */
public class PhoneSpeedUpActivity extends AbstractServiceActivity implements View.OnClickListener,
        ProcessListAdapter.LoadDataCallback {

    private static final String TAG = "PhoneSpeedUpActivity";

    private GradientProgressBar gradientProgressBar;

    private static final int REQ_4_MEMORY_CLEAN_ACTIVITY = 103;
    /**
     * Requested through checkMyPermissions at the end of onCreate.
     */
    public static String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected HeartyServiceApp app;
    private ListView mListView;
    private ProcessListAdapter mAdapter;
    /**
     * Both lists are cleared and refilled on every full rebuild in refreshDataCallback and are
     * then handed to the adapter as its two groups.
     */
    private List<AbstractCommListItem> normal_processes = new ArrayList<>();
    private List<AbstractCommListItem> important_processes = new ArrayList<>();
    /**
     * Stays true until a kill leaves some processes behind. While it is false, the next rebuild
     * starts every normal item unchecked. onResume sets it back to true when the adapter already
     * holds items.
     */
    private boolean isCleanAllProcess = true;
    private ActivityManager activityManager = null;
    /**
     * Holds the key app whose details screen was last opened. While it is empty, isAppRunning
     * returns false, so each onResume still goes through refreshDataCallback(-2).
     */
    private String detectPkgname = "";

    /**
     * These are the what codes that mHandler dispatches. A code that has no case there reaches
     * only the logging default branch.
     */
    private static final int UPDATE_RUNNING_CONTENT = 101;
    private static final int UPDATE_BG_AUTORUN_CONTENT = 102;
    private static final int UPDATE_CIRCLE_PROGRESS = 104;
    private static final int UPDATE_LIST_RUNNING_PROCESS = 105;
    private static final int UPDATE_CLOSE_RUNNING_PROCESS = 106;
    private static final int UPDATE_BOTTOM_BAR = 107;
    private static final int SCROLL_UPDATE = 108;

    /**
     * Set on the first task type 1 result, which arrives after a kill, and never cleared.
     */
    private boolean hasMemoryScanCompleted;

    /**
     * newProgress is first set to a whole percent in updateMemoryInfoRunnable, with a minimum of
     * 1. updateProcent then replaces it with tempPercent before the animation starts.
     */
    private float oldProgress = 0;
    private float newProgress = 0;

    private View mTopContainer = null;
    /**
     * Replaced in initComponent by half of the top container height. It serves as the middle stop
     * of the slide view and as the cap on the header translation.
     */
    private int mTopContainerChangeSize = 150;
    private View mHeaderLayout = null;
    private View mBottomView = null;
    /**
     * Used as a raw number in the header translation and is not converted from dp here.
     */
    private int mClearMiddleBottomGap = 48;
    private ValueAnimator mProcAnimator;
    private TextView mInfoText = null;
    private TextView mScanSize = null;
    private TextView mSizeTip = null;
    /**
     * Replaced in initComponent by the main_circle_container_height dimension. It is the upper
     * clamp for scroll positions in onScrollTo.
     */
    private int mTopContainerHeight = 300;

    private SlideScrollView mSlideScrollView = null;

    /**
     * Byte thresholds of 50 MB, 300 MB and 1 GB that mark the bands of the colour gradient in
     * getCurColor.
     */
    private static final long COLOR1_SIZE = 50 * 1024 * 1024L;
    private static final long COLOR2_SIZE = 300 * 1024 * 1024L;
    private static final long COLOR3_SIZE = 1024 * 1024 * 1024L;
    private int mProgressColor0, mProgressColor1, mProgressColor2, mProgressColor3;
    private static final long ONE_M = 1024 * 1024;
    /**
     * memoryPercent is tempPercent as a string, for example "75.0". memoryPercentTitle adds "% "
     * and the usage label to it. It becomes the action bar title when the panel is up, and
     * onScrollTo parses it again.
     */
    private String memoryPercent = "0.0";
    private String memoryPercentTitle = "";
    private float tempPercent = 0;

    /**
     * animationCount tracks list item animations that have started but not ended. When at most one
     * is left, scrolling is allowed again and the size tip appears.
     */
    LayoutAnimationController animationController = null;
    private int animationCount = 0;
    /**
     * Holds the list object passed in by the task type 0 callback. A kill clears it in place and
     * refills it with the survivors.
     */
    private List<RunningProcessInfo> mRunningProcessInfoList = null;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private View mainContainer;
    /**
     * Decides whether a list refresh is followed, one second later, by the scroll to the middle
     * stop. onResume sets it to false when the adapter already has items, so a rebind does not
     * replay that scroll.
     */
    private boolean updateCircleProgress = true;
    private Button oneKeySpeedBtn;
    /**
     * Set from msg.arg2 of UPDATE_RUNNING_CONTENT. The messages built in this class leave arg2
     * unset, so it holds 0.
     */
    private long canClearMemory;

    /**
     * Registered in onCreate for the whitelist lookup URI, including descendant URIs, and
     * unregistered in onDestroy. Its Handler is made during field setup, so onChange runs on the
     * main thread and only logs the URI.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.i(TAG, "ktw,onChange uri=" + uri.toString());
            super.onChange(selfChange, uri);
        }
    };

    /**
     * Copies a checkbox state into the GarbageChildItem stored as the button's tag. A tag of any
     * other type would throw a ClassCastException.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            GarbageChildItem childItem = (GarbageChildItem) compoundButton.getTag();
            childItem.isChecked = isChecked;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before initComponent looks up views, and activityManager has to
        // exist before onResume calls isAppRunning.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Alex ktw00 onCreate begin");
        setContentView(R.layout.phone_speedup_layout);
        orientation = getResources().getConfiguration().orientation;
        initActionBar(getString(R.string.phone_speeding_label), null);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        // The mask limits the change to DISPLAY_HOME_AS_UP, so the title flag set just above is
        // kept.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        initComponent();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Log.d(TAG, "ktw01 onCreate end");
        getContentResolver().registerContentObserver(Uri
                        .parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), true,
                contentObserver);
        checkMyPermissions(needPermissions);
        // Reports the opening of this screen to the analytics tracker under the function name and
        // path keys.
        Bundle track = new Bundle();
        track.putString("function_name", "accelerator");
        track.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", track);
    }


    private void initComponent() {

        oneKeySpeedBtn = (Button) findViewById(R.id.one_key_speed);
        mInfoText = (TextView) findViewById(R.id.info_text);
        gradientProgressBar = (GradientProgressBar) findViewById(R.id.gradientProgressBar);
        gradientProgressBar.startRotating();
        mScanSize = (TextView) findViewById(R.id.main_score);
        mSizeTip = (TextView) findViewById(R.id.size_tip);
        mSizeTip.setVisibility(View.GONE);
        mHeaderLayout = findViewById(R.id.header_layout);
        mHeaderLayout.setVisibility(View.VISIBLE);

        mainContainer = findViewById(R.id.main_container);
        // This one-shot listener resets the scroll position after the first layout pass. By that
        // time the later lookups in this method, such as mBottomView, have already run.
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        intProgressColor();

        if (null != oneKeySpeedBtn) {
            oneKeySpeedBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // totalRunningProc counts the checked normal apps that can be killed. When it
                    // is zero or less, the button only shows a toast.
                    if (mAdapter.totalRunningProc <= 0) {
                        Toast.makeText(PhoneSpeedUpActivity.this, R.string.sys_state_good, Toast.LENGTH_LONG).show();
                    } else {
                        // This local shadows the field. It sums the bytes of the killed processes,
                        // where memory is in KB and is multiplied by 1024.
                        long canClearMemory = 0;
                        mListView.smoothScrollToPosition(0);
                        // Matching is by package name, so every process entry that shares a
                        // package in the kill list is killed together.
                        List<String> killlist = mAdapter.getAlltoKilled();
                        List<RunningProcessInfo> killedProcessInfoList = new ArrayList<>();
                        List<RunningProcessInfo> remainProcessInfoList = new ArrayList<>();
                        // For example, with processes A, B and C and a kill list of [A, C], A and
                        // C are killed and B remains. mRunningProcessInfoList becomes [B] and
                        // isCleanAllProcess becomes false.
                        for (RunningProcessInfo runningProcessInfo : mRunningProcessInfoList) {
                            if (killlist.contains(runningProcessInfo.packageName)) {
                                killedProcessInfoList.add(runningProcessInfo);
                                canClearMemory += runningProcessInfo.memory * 1024L;
                            } else {
                                remainProcessInfoList.add(runningProcessInfo);
                            }
                        }
                        if (killedProcessInfoList.size() > 0) {
                            try {
                                // If every process is killed, the list stays empty and
                                // isCleanAllProcess keeps its current value.
                                mRunningProcessInfoList.clear();
                                if (remainProcessInfoList.size() > 0) {
                                    mRunningProcessInfoList.addAll(remainProcessInfoList);
                                    isCleanAllProcess = false;
                                }
                                // Registered again because handleRunningPCallback unregisters the
                                // callback after each result. Without this, the task type 1 result
                                // of the kill would not arrive.
                                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                                ArrayList<String> trackList = new ArrayList<>();
                                for (RunningProcessInfo runningProcessInfo : killedProcessInfoList) {
                                    trackList.add(runningProcessInfo.packageName);
                                }
                                SpeedupSettingUtils.removeTask(trackList);
                                mISpeedUpService.closeRunningProcess(killedProcessInfoList);
                                // These placeholders stay on screen until the kill result makes
                                // the memory chain redraw the real figures.
                                mInfoText.setText("... GB/... GB");
                                mScanSize.setText("...%");
                            } catch (Exception e) {
                                Log.e(TAG, "initComponent error,e=" + e.toString());
                            }
                        }
                    }
                }
            });
        }

        // For example, a 300 px container gives a change size of 150, which is both the middle
        // stop and the header cap.
        mTopContainerHeight = getResources().getDimensionPixelSize(R.dimen.main_circle_container_height);
        mTopContainerChangeSize = mTopContainerHeight / 2;

        mTopContainer = findViewById(R.id.top_container);
        // Requires mTopContainer, mScanSize, mSizeTip and mInfoText, which are all found above.
        updateTheme();
        View topEmptyView = this.findViewById(R.id.top_empty_view);
        if (topEmptyView != null) {
            // Returning true consumes every touch on the empty top area, so those touches do not
            // reach the views beneath it.
            topEmptyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        setupView();
        mBottomView = findViewById(R.id.bottom_view);

        // The list stays hidden until scanFinished shows it.
        mListView.setVisibility(View.GONE);

        // The slide view moves the list and the bottom container relative to the top area. Its
        // listener drives the header offsets and the title.
        mSlideScrollView = (SlideScrollView) findViewById(R.id.slide_scroll_view);
        mSlideScrollView.setListView(mListView);
        mSlideScrollView.setBottomContainer(mBottomView);
        mSlideScrollView.setTopContainerHeight(mTopContainerHeight);
        mSlideScrollView.setSlideScrollViewListener(new TrashSlideScrollViewListener());


        // Each list row plays this translate animation with a quadratic ease-out when the list
        // lays out its children.
        Animation listItemTranslateAnim = AnimationUtils.loadAnimation(PhoneSpeedUpActivity.this,
                R.anim.listitem_translate_anim);
        listItemTranslateAnim.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));
        listItemTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationCount++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animationCount--;
                // Once at most one row animation is still running, scrolling is re-enabled and the
                // size tip appears.
                if (animationCount <= 1) {
                    setCanScroll(true);
                    mSizeTip.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d(TAG, "setAnimationListener  onAnimationRepeat");

            }
        });

        animationController = new LayoutAnimationController(listItemTranslateAnim);
        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the animation duration, so each row starts half a duration
        // after the row before it, in list order.
        animationController.setDelay(0.5f);
        mListView.setLayoutAnimation(animationController);

        Log.d(TAG, "initComponent, newProgress=" + tempPercent);
        mHeaderLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // No view id has a case here, so every click reaches the default branch and does nothing.
        switch (v.getId()) {
            default:
                break;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.speed_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings entry opens LockScreenCleanSettings and returns true. Each of the three
        // provider entries queries its URI, logs the first two columns of every row, then closes
        // the cursor and passes the item to the superclass.
        Cursor cursor = null;
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent lockscreenCleanSettings = new Intent(this, LockScreenCleanSettings.class);
                startActivity(lockscreenCleanSettings);
                return true;
            case R.id.url_auto_launch_action:
                Uri uri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/auto_launch_action/");
                try {
                    // If the query returns null, moveToNext throws and the catch below logs the
                    // exception. The finally block still runs.
                    cursor = getContentResolver().query(uri, null, null, null, null);

                    while (cursor.moveToNext()) {
                        String pkgname = cursor.getString(0);
                        String action = cursor.getString(1);
                        Log.d(TAG, "url_auto_launch_action," + pkgname + ":" + action);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected error,e=" + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case R.id.url_black_service:
                // Reuses the uri variable declared in the first case, since all cases share one
                // switch scope.
                uri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/black_service/");
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);

                    while (cursor.moveToNext()) {
                        String pkgname = cursor.getString(0);
                        String action = cursor.getString(1);
                        Log.d(TAG, "url_black_service," + pkgname + ":" + action);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected error1,e=" + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case R.id.url_load_flag:
                uri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/load_flag/");
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);

                    while (cursor.moveToNext()) {
                        String pkgname = cursor.getString(0);
                        String action = cursor.getString(1);
                        Log.d(TAG, "url_load_flag," + pkgname + ":" + action);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected error2,e=" + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "Alex onDestroy begin");
        // The references to views are dropped here. The handler and the scroll callbacks check
        // gradientProgressBar and mSlideScrollView for null before using them.
        super.onDestroy();
        mBottomView = null;
        mSlideScrollView = null;
        mTopContainer = null;
        mHeaderLayout = null;
        if (gradientProgressBar != null) {
            Log.e(TAG, "release gradientProgressBar");
            gradientProgressBar.endRotating();
            gradientProgressBar.clearAnimation();
            gradientProgressBar = null;
        }
        // Pairs with the registration in onCreate.
        if (getContentResolver() != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }


    @Override
    protected void handleServiceConnected(ComponentName className, IBinder service) {

        // The inherited binder field is set here and used later by the kill button and the
        // callbacks.
        mISpeedUpService = ISpeedUpService.Stub.asInterface(service);

        // reset the count before the running list is fetched again
        mAdapter.totalRunningProc = 0;

        try {
            // The callback is registered before listRunningProcess so that the task type 0 result
            // has somewhere to go.
            mISpeedUpService.registerCallBack(mISpeedUpCallBack);
            Log.d(TAG, "ktw 03 begin listRunningProcess");
            mISpeedUpService.listRunningProcess();
        } catch (RemoteException e) {
            Log.e(TAG, "handleServiceConnected error,e=" + e.toString());
        }
    }


    private void setupView() {
        // Creates the list and its adapter. The activity serves as the context and as the
        // adapter's load callback.
        mListView = (ListView) findViewById(R.id.slide_list_view);
        mAdapter = new ProcessListAdapter(this, this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new OnItemSingleClickListener());
    }


    private void showInfoDialog(final ProcessListItem mItem) {

        String title = getString(R.string.setting_white_name);
        String msg = "";
        final boolean isInWhiteApps = StratigyParser.getInstance().isInWhiteApps(mItem.pkgname);

        if (!isInWhiteApps) {
            msg += getString(R.string.add_protected_list);
        } else {
            msg += getString(R.string.remove_protected_list);
        }
        // Read when the dialog is built, so the value written on confirm is this snapshot plus or
        // minus 1.
        final int protectedCount = SettingUtils.getIntSetting(this, "shared_prefs_protected_app_count", 0);
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(isInWhiteApps ? R.string.clear_remove : R.string.add,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Spaces are removed from the formatted size before it goes into
                                // the summary text.
                                String memorySize = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
                                        PhoneSpeedUpActivity.this, mItem.memory).replaceAll(" ", "");

                                if (!isInWhiteApps) {
                                    // A state of 0 leaves the app unselected for killing, so it
                                    // drops out of totalRunningProc.
                                    mItem.isChecked = 0;
                                    mItem.summery = getString(R.string.apps_protected_lower) + "," + memorySize;
                                    StratigyParser.getInstance().addWhiteApp(mItem.pkgname);
                                    mAdapter.totalRunningProc -= 1;
                                    SettingUtils.putIntSetting(PhoneSpeedUpActivity.this,
                                            "shared_prefs_protected_app_count", protectedCount + 1);
                                } else {
                                    // A state of 1 marks the app for killing again, and it counts
                                    // once more toward totalRunningProc.
                                    mItem.isChecked = 1;
                                    mItem.summery = memorySize;
                                    StratigyParser.getInstance().removeWhiteApp(mItem.pkgname);
                                    mAdapter.totalRunningProc += 1;
                                    SettingUtils.putIntSetting(PhoneSpeedUpActivity.this,
                                            "shared_prefs_protected_app_count", protectedCount - 1);
                                }
                                // Records that the user changed the protected list.
                                SettingUtils.putBooleanSetting(PhoneSpeedUpActivity.this,
                                        "shared_prefs_modify_protected_list", true);

                                refreshDataCallback(-3);
                                mAdapter.notifyDataSetChanged();
                            }
                        }).show();
    }

    protected class OnItemSingleClickListener implements AdapterView.OnItemClickListener {
        /**
         * Group headers do nothing. An item in state 3, a key app, opens its system details screen
         * and remembers the package for onResume. Other items open the protection dialog unless
         * SpeedUpService.hasMindsyncFeature() is true. The bottom button and the list are
         * refreshed in every case.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (mAdapter.getItem(position) instanceof GroupListItem) {
                    return;
                }
                ProcessListItem item = (ProcessListItem) mAdapter.getItem(position);
                // The row is shown as checked only when the item state is exactly 1.
                mListView.setItemChecked(position, item.isChecked == 1);
                Log.d(TAG, "onItemClick, pkgname=" + item.pkgname + ",ischecked=" + item.isChecked);
                if (item.isChecked == 3) {
                    String pkg = item.pkgname;
                    detectPkgname = pkg;
                    StandardInterfaceUtils.showInstalledAppDetails(PhoneSpeedUpActivity.this, pkg);
                } else if (!SpeedUpService.hasMindsyncFeature()) {
                    showInfoDialog(item);
                }
                setViewState();
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "onItemClick error,e=" + e.toString());
            }
        }
    }

    @Override
    protected void handleRunningPCallback(List<RunningProcessInfo> list, long size, int task_type) {
        // Receives both the running list (task type 0) and the kill result (task type 1). The
        // callback is unregistered after each result and is registered again before the next
        // request.
        super.handleRunningPCallback(list, size, task_type);
        try {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    Log.e(TAG, "OnItemSingleClickListener error,e=" + e.toString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "service stop error!", e);
        }
        Log.d(TAG, "ktw, handleRunningPCallback 22");
        if (task_type == 0) {
            // keep the running list for later refreshes
            mRunningProcessInfoList = list;

            // A failed icon or name lookup is logged for that package only, and the loop moves on
            // to the next package.
            for (RunningProcessInfo info : list) {
                try {
                    info.icon = InstalledPackages.getIcon(info.packageName);
                    info.appname = InstalledPackages.getAppName(info.packageName);
                    info.label = InstalledPackages.getAppName(info.packageName);
                } catch (Exception e) {
                    Log.e(TAG, "handleRunningPCallback error1,e=" + e.toString());
                }
            }
            Log.d(TAG, "ktw, handleRunningPCallback 00, mRunningProcessInfoList=" + mRunningProcessInfoList.toString
                    ());

            // The rebuild and the memory refresh are done through the handler on the main thread.
            mHandler.sendEmptyMessage(UPDATE_LIST_RUNNING_PROCESS);
            Log.d(TAG, "Alex ktw, handleRunningPCallback 11");
            setCanScroll(true);

        } else if (task_type == 1) {
            // Task type 1 arrives after a kill. The memory figures are read again on a pool
            // thread, and updateMemoryInfoRunnable continues the chain.
            if (!hasMemoryScanCompleted) {
                hasMemoryScanCompleted = true;
            }
            oldProgress = newProgress;

            ThreadPoolUtil.getInstance().executeRunnable(updateMemoryInfoRunnable);
        }
        Log.i(TAG, "ktw, handleRunningPCallback totalRunningProc=" + mAdapter.totalRunningProc);
    }

    @Override
    public void refreshDataCallback(int position) {
        Log.d(TAG, "Alex refreshDataCallback, position=" + position + ",isCleanAllProcess=" + isCleanAllProcess);
        if (position == -3) {
            mHandler.sendEmptyMessage(UPDATE_BOTTOM_BAR);
        } else if (position == -2) {
            mAdapter.clearItem(detectPkgname);
            mHandler.sendEmptyMessage(UPDATE_BOTTOM_BAR);
        } else if (position >= 0) {
            mHandler.sendEmptyMessage(UPDATE_BOTTOM_BAR);
        } else {
            // The loop walks a copy of the list, so the stored list is not changed while the
            // groups are rebuilt.
            List<RunningProcessInfo> runningProcessInfos = new ArrayList<>();
            runningProcessInfos.addAll(mRunningProcessInfoList);
            Iterator<RunningProcessInfo> it = runningProcessInfos.iterator();
            normal_processes.clear();
            important_processes.clear();
            // The kill count is recomputed from scratch on each rebuild.
            mAdapter.totalRunningProc = 0;
            while (it.hasNext()) {
                RunningProcessInfo info = it.next();
                ProcessListItem item = new ProcessListItem();
                item.icon = info.icon;
                if (item.icon == null) {
                    item.icon = HeartyServiceApp.getApplication().getResources().getDrawable(R
                            .drawable.ic_android_os);
                }
                item.title = info.label;
                item.pkgname = info.packageName;
                // Memory comes in KB and is kept in bytes. For example, 2048 KB becomes 2097152
                // bytes.
                item.memory = info.memory * 1024L;
                item.isChecked = info.is_checked;
                item.summery = "";
                String memorySize = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), item.memory);

                // kill types 0, 1, 4 and 5 are listed as normal apps, type 3 as key apps
                if (info.is_checked == 1
                        || info.is_checked == 0
                        || info.is_checked == 4
                        || info.is_checked == 5) {
                    // After a partial kill, every surviving normal app starts unchecked.
                    if (!isCleanAllProcess) {
                        item.isChecked = 0;
                    }
                    // Media flags 1, 2, 3 and 4 force the item to unchecked. Flag 1 adds an audio
                    // note, 2 adds a navigation note and 3 adds a default desktop note. Flag 4
                    // adds no note.
                    if (info.mediaFlag == 2) {
                        item.isChecked = 0;
                        item.summery = getString(R.string.is_navigate_used);
                    } else if (info.mediaFlag == 1
                            || info.mediaFlag == 4) {
                        item.isChecked = 0;
                        if (info.mediaFlag == 1) {
                            item.summery = item.summery + getString(R.string.is_auding_used);
                        }
                    } else if (info.mediaFlag == 3) {
                        item.isChecked = 0;
                        item.summery = item.summery + getString(R.string.is_default_desktop);
                    } else {
                        // Without a media flag, state 0 gets the protected label. States 1 and 5
                        // count toward the kill total unless the package is locked in recent
                        // tasks. For example, state 1 with no flag and no lock adds 1 and leaves
                        // the summary empty, so it becomes just the size.
                        if (info.is_checked == 0) {
                            item.summery = item.summery + getString(R.string.apps_protected_lower);
                        } else if ((info.is_checked == 1
                                || info.is_checked == 5) && !isPkgLockedByRecentApp(item.pkgname)) {
                            mAdapter.totalRunningProc += 1;
                        }
                    }
                    // Any note is joined to the size with a comma. An item with no note shows the
                    // size alone.
                    if (TextUtils.isEmpty(item.summery)) {
                        item.summery = memorySize;
                    } else {
                        item.summery = item.summery + "," + memorySize;
                    }
                    // A package locked in recent tasks gets state 4. It was already left out of
                    // the count above.
                    if (!SpeedUpService.hasMindsyncFeature()) {
                        if (isPkgLockedByRecentApp(item.pkgname)) {
                            Log.e(TAG, "recentAppLockPkg-->" + item.pkgname);
                            item.isChecked = 4;
                        }
                    }
                    normal_processes.add(item);
                } else if (info.is_checked == 3) {
                    // Key apps show only their size and never count toward the kill total.
                    item.summery = memorySize;
                    important_processes.add(item);
                } else {
                    Log.d(TAG, "ERROR, kill_type=" + info.is_checked);
                }
            }
            // The normal group uses id 1 and the key group uses id 2, and each is added only when
            // it is not empty. The queued bottom bar update runs after this method returns.
            mAdapter.clearItems();
            if (normal_processes.size() > 0) {
                int normal_app_size = normal_processes.size();
                mAdapter.addGroup(getString(R.string.normal_apps_count, normal_app_size),
                        1, normal_processes);
            }
            mHandler.sendEmptyMessage(UPDATE_BOTTOM_BAR);
            if (important_processes.size() > 0) {
                int important_app_size = important_processes.size();
                mAdapter.addGroup(getString(R.string.key_apps_count, important_app_size),
                        2, important_processes);
            }
            mListView.smoothScrollToPosition(0);
            // The slide view is made visible again if it was left invisible.
            if (mSlideScrollView != null && mSlideScrollView.getVisibility() == View.INVISIBLE) {
                mSlideScrollView.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();

        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_RUNNING_CONTENT:
                    canClearMemory = msg.arg2;
                    Log.d(TAG, "Alex handleMessage-UPDATE_RUNNING_CONTENT");
                    // Updates the button state and shows the list, then counts the percentage from
                    // 0 up to tempPercent over 1000 ms, starting after 500 ms.
                    setViewState();
                    scanFinished();
                    updateProcent(1000, 500);
                    break;
                case UPDATE_CIRCLE_PROGRESS:
                    mHandler.sendEmptyMessage(SCROLL_UPDATE);
                    break;
                case UPDATE_LIST_RUNNING_PROCESS:
                    // The groups are rebuilt at once. The memory read runs on the pool so that
                    // this thread is not blocked.
                    refreshDataCallback(-1);
                    ThreadPoolUtil.getInstance().executeRunnable(updateListRunningProcessRunnable);
                    break;
                case UPDATE_CLOSE_RUNNING_PROCESS:
                    ThreadPoolUtil.getInstance().executeRunnable(updateCloseRunningProcessRunnable);
                    break;
                case UPDATE_BOTTOM_BAR:
                    setViewState();
                    break;
                case SCROLL_UPDATE:
                    Log.e(TAG, "Alex autoScrollMiddle invoke");
                    if (mSlideScrollView != null) {
                        // Resets the slide view, animates it to the middle stop and stops it from
                        // being dragged below that point. The spinner stops, and in portrait it is
                        // also hidden.
                        mSlideScrollView.scrollTo(0, 0);
                        mSlideScrollView.setMiddleY(mTopContainerChangeSize);
                        mSlideScrollView.autoScrollMiddle();
                        mSlideScrollView.setScrollNotBelowMiddle(true);
                        if (!isLandScape() && gradientProgressBar != null) {
                            gradientProgressBar.setVisibility(View.GONE);
                        }
                        if (gradientProgressBar != null) {
                            gradientProgressBar.endRotating();
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "handleMessage error type=" + msg.what);
                    break;
            }
        }

    };
    /**
     * Reads used memory on a pool thread. A value of -1 means it is unavailable, and then free
     * memory is used instead. updateCircle is true, so a list load may go on to scroll to the
     * middle stop.
     */
    private Runnable updateListRunningProcessRunnable = new Runnable() {
        @Override
        public void run() {
            long usedMomery = SysInfo.getUsedMemoryInfo(PhoneSpeedUpActivity.this);
            Log.d(TAG, "updateListRunningProcessRunnable usedMemory-->" + usedMomery);
            if (usedMomery != -1) {
                mHandler.post(new UpdateUsePercentByUsedMemoryRunnable(usedMomery, true));
            } else {
                mHandler.post(new UpdateUsePercentRunnable(SysInfo.getAvailMemory(), true));
            }
        }
    };
    /**
     * Works like the list runnable but passes false, so a kill result does not repeat the scroll
     * to the middle.
     */
    private Runnable updateCloseRunningProcessRunnable = new Runnable() {
        @Override
        public void run() {
            long usedMomery = SysInfo.getUsedMemoryInfo(PhoneSpeedUpActivity.this);
            Log.d(TAG, "updateCloseRunningProcessRunnable usedMemory-->" + usedMomery);
            if (usedMomery != -1) {
                mHandler.post(new UpdateUsePercentByUsedMemoryRunnable(usedMomery, false));
            } else {
                mHandler.post(new UpdateUsePercentRunnable(SysInfo.getAvailMemory(), false));
            }
        }
    };

    class UpdateUsePercentByUsedMemoryRunnable implements Runnable {

        private long usedMemory;
        boolean updateCircle = false;

        public UpdateUsePercentByUsedMemoryRunnable(long usedMomery, boolean updateCircle) {
            this.usedMemory = usedMomery;
            this.updateCircle = updateCircle;
        }

        @Override
        public void run() {
            updateUsePercentByUsedMemory(usedMemory);
            if (updateCircle && updateCircleProgress) {
                mHandler.sendEmptyMessageDelayed(UPDATE_CIRCLE_PROGRESS, 1000);
            }

            Message msg = new Message();
            msg.what = UPDATE_RUNNING_CONTENT;

            mHandler.sendMessage(msg);
        }
    }

    class UpdateUsePercentRunnable implements Runnable {

        private long availMemory;
        boolean updateCircle = false;


        public UpdateUsePercentRunnable(long availMemory, boolean updateCircle) {
            this.availMemory = availMemory;
            this.updateCircle = updateCircle;
        }

        @Override
        public void run() {
            updateUsePercent(availMemory);
            if (updateCircle && updateCircleProgress) {
                mHandler.sendEmptyMessageDelayed(UPDATE_CIRCLE_PROGRESS, 1000);
            }

            Message msg = new Message();
            msg.what = UPDATE_RUNNING_CONTENT;

            mHandler.sendMessage(msg);
        }
    }

    // reloads the packages locked in the launcher's recent tasks
    private void getRecentAppLockedPkgs() {
        // The list is reused and cleared, so a null or empty cursor leaves it empty. A missing
        // packageName column makes getColumnIndex return -1, which makes getString throw. The
        // exception is printed and the rows read before it are kept.
        if (recentAppLockPkgs == null) {
            recentAppLockPkgs = new ArrayList<>();
        }
        recentAppLockPkgs.clear();
        Uri uri = Uri.parse("content://com.talletia.mifavor.launcher.quickstep.taskprovider/task");
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String locked_pkgs = cursor.getString(cursor.getColumnIndex("packageName"));
                    recentAppLockPkgs.add(locked_pkgs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Filled in onResume before the service is rebound, so the rebuild that follows can mark
     * locked packages.
     */
    private List<String> recentAppLockPkgs;

    private boolean isPkgLockedByRecentApp(String pkgname) {
        // Returns false for a null or empty name, and also while the lock list is missing or
        // empty.
        if (pkgname == null || pkgname.length() == 0 || recentAppLockPkgs == null || recentAppLockPkgs.size() == 0) {
            return false;
        }
        return recentAppLockPkgs.contains(pkgname);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "Alex onResume,begin, detectPkgname=" + detectPkgname);
        // If the app whose details were opened has stopped running, it is removed from the list.
        // The lock list is then reloaded before any rebind.
        orientation = getResources().getConfiguration().orientation;
        if (!this.isAppRunning(detectPkgname)) {
            Log.i(TAG, "Alex onResume,begin, refreshDataCallback=");
            this.refreshDataCallback(-2);
        }
        View mTopContainer = this.findViewById(R.id.top_empty_view);

        Log.d(TAG, "Alex onResume,end");
        getRecentAppLockedPkgs();

        // With items already listed, the service is rebound so that handleServiceConnected lists
        // the processes again. The scroll to the middle is suppressed and normal items start
        // checked again. With no items, the flag is set so that the first list result scrolls to
        // the middle.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            bindService();
            updateCircleProgress = false;
            isCleanAllProcess = true;
        } else {
            updateCircleProgress = true;

        }

    }

    private void updateProcent(long duration, long startDeley) {
        // Starting from 0 makes each refresh count up from zero to the new tempPercent.
        newProgress = tempPercent;
        oldProgress = 0;
        startProgressAnimation(oldProgress, newProgress, duration, startDeley);
    }

    private void setViewState() {
        // The button is enabled only when the normal group has apps and at least one of them is
        // counted for killing.
        if (oneKeySpeedBtn != null) {

            if (mAdapter.normal_app_count > 0) {
                if (mAdapter.totalRunningProc <= 0) {
                    oneKeySpeedBtn.setEnabled(false);
                } else {
                    oneKeySpeedBtn.setEnabled(true);
                }
            }else{
                oneKeySpeedBtn.setEnabled(false);
            }

        }


    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void updateUsePercent(long freeMomery) {
        // Works from free memory. The first percent is floor((total - free) / total * 100) to one
        // decimal, for example 75.0 for 1.5e9 free out of 6e9. The percent shown is then
        // recomputed from the formatted GB strings, so it matches the visible figures.
        long total = SysInfo.getTotalMemory();


        BigDecimal bd1 = new BigDecimal(100.0f * ((total * 1.0f) - (freeMomery * 1.0f))
                / total);

        tempPercent = bd1.setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
        memoryPercent = String.valueOf(tempPercent);
        float percent = (float) (total - freeMomery) / total;
        // When zram is off, any total from 8e9 up to just below the literal bound is set to
        // exactly 8e9 bytes before formatting.
        if (!SysInfo.isZRamEnabled() && total >= (8 * 1000 * 1000 * 1000L) && total < (8804682956L)) {
            total = 8 * 1000 * 1000 * 1000L;
        }
        String totlSizeGB = StringUtils.byteConverse2GMK(total, 1000 * 1000 * 1000L, 0);
        Log.d(TAG, "Alex updateUsePercent" +
                ", freeMomery=" + freeMomery + ",total=" + total +
                ",percent=" + percent + ",totlSizeGB=" + totlSizeGB);

        // The integer part ends at the first dot. If there is no dot, the last two characters are
        // taken to be the unit. That part is scaled by 2^30 to give the total used for usedSize.
        int index = totlSizeGB.indexOf(".");
        if (index == -1) {
            index = totlSizeGB.length() - 2;
        }
        long newTotalSize = Long.parseLong(totlSizeGB.substring(0, index)) * 1024 * 1024 * 1024;
        long usedSize = (long) ((float) newTotalSize * percent);
        Log.d(TAG, "updateUsePercent" +
                ", newTotalSize=" + newTotalSize + ",usedSize=" + usedSize + ",index=" + index);
        String usedSizeGB = StringUtils.byteConverse2GMK(usedSize, 1000 * 1000 * 1000L, 2);
        Log.d(TAG, "updateUsePercent" +
                ", totlSizeGB=" + totlSizeGB + ",usedSizeGB=" + usedSizeGB);
        SpannableString totalSizeInfo = new SpannableString(getString(R.string.memory_use_percent1, usedSizeGB, totlSizeGB));

        mInfoText.setText(totalSizeInfo);
        mInfoText.setVisibility(View.VISIBLE);
        float usedSizeF = 0f;
        float totalSizeF = 0f;
        // Only strings that contain "GB" are parsed. If the total stays 0, the float division
        // gives NaN or Infinity, new BigDecimal throws, and the percent from the first step is
        // kept.
        try{
            if(!TextUtils.isEmpty(usedSizeGB)){
                String usedSizeGBStr = usedSizeGB.trim();
                if (usedSizeGBStr.contains("GB")) {
                    int index1 = usedSizeGBStr.indexOf("GB");
                    String total0 = usedSizeGBStr.substring(0, index1);
                    usedSizeF = Float.valueOf(total0);

                }
            }
            if(!TextUtils.isEmpty(totlSizeGB)){
                String totlSizeGBStr = totlSizeGB.trim();
                if (totlSizeGBStr.contains("GB")) {
                    int index2 = totlSizeGBStr.indexOf("GB");
                    String used = totlSizeGBStr.substring(0, index2);
                    totalSizeF = Float.valueOf(used);

                }
            }
            // The result is floored to one decimal. For example, 4.50 GB of 6 GB gives 75.0.
            BigDecimal bd = new BigDecimal(100.0f * ((usedSizeF ) / totalSizeF));

            tempPercent = bd.setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
            memoryPercent = String.valueOf(tempPercent);
        }catch (Exception s){
            s.printStackTrace();
        }

        SpannableString percentTitle = new SpannableString(getString(R.string.memory_use_percent, usedSizeGB, totlSizeGB));
        memoryPercentTitle = memoryPercent + "% " + percentTitle.toString();
        // Drops the decimals, so "75.0" is shown as "75%".
        int memoryIndex = memoryPercent.indexOf(".");
        if (memoryIndex == -1) {
            memoryIndex = memoryPercent.length() - 2;
        }
        String memoryPercentVale = memoryPercent.substring(0, memoryIndex);
        mScanSize.setText(memoryPercentVale + "%");
    }

    /**
     * Shows the used memory share computed from the used memory size.
     * @param usedMemory
     */
    private void updateUsePercentByUsedMemory(long usedMemory) {
        // Takes the used bytes directly. It works like updateUsePercent, except that the used size
        // is formatted with StringUtils.GB and the final percent rounds half up instead of
        // flooring.
        long total = SysInfo.getTotalMemory();
        BigDecimal bd1 = new BigDecimal(100.0f * ((usedMemory * 1.0f)) /total);
        tempPercent = bd1.setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
        memoryPercent = String.valueOf(tempPercent);


        float percent = (float) usedMemory / total;
        if (!SysInfo.isZRamEnabled() && total >= (8 * 1000 * 1000 * 1000L) && total < (8804682956L)) {
            total = 8 * 1000 * 1000 * 1000L;
        }
        String totlSizeGB = StringUtils.byteConverse2GMK(total, 1000 * 1000 * 1000L, 0);
        Log.d(TAG, "Alex updateUsePercentByUsedMemory getMemoryPercent, usedMemory=" + usedMemory + ",total=" + total + ",percent=" + percent + ",totlSizeGB=" + totlSizeGB);

        int index = totlSizeGB.indexOf(".");
        if (index == -1) {
            index = totlSizeGB.length() - 2;
        }
        // Here newTotalSize is only logged.
        long newTotalSize = Long.parseLong(totlSizeGB.substring(0, index)) * 1024 * 1024 * 1024;
        Log.d(TAG, "updateUsePercent" +
                ", getMemoryPercent newTotalSize=" + newTotalSize + ",usedMemory=" + usedMemory + ",index=" + index);
        String usedSizeGB = StringUtils.byteConverse2GMK(usedMemory, StringUtils.GB, 2);
        Log.d(TAG, "updateUsePercent" +
                ", getMemoryPercent totlSizeGB=" + totlSizeGB + ",usedSizeGB=" + usedSizeGB);
        SpannableString totalSizeInfo = new SpannableString(getString(R.string.memory_use_percent1, usedSizeGB, totlSizeGB));
        mInfoText.setText(totalSizeInfo);
        mInfoText.setVisibility(View.VISIBLE);

        float usedSizeF = 0f;
        float totalSizeF = 0f;
        try {
            if (!TextUtils.isEmpty(usedSizeGB)) {
                String usedSizeGBStr = usedSizeGB.trim();
                if (usedSizeGBStr.contains("GB")) {
                    int index1 = usedSizeGBStr.indexOf("GB");
                    String total0 = usedSizeGBStr.substring(0, index1);
                    usedSizeF = Float.valueOf(total0);

                }
            }
            if (!TextUtils.isEmpty(totlSizeGB)) {
                String totlSizeGBStr = totlSizeGB.trim();
                if (totlSizeGBStr.contains("GB")) {
                    int index2 = totlSizeGBStr.indexOf("GB");
                    String used = totlSizeGBStr.substring(0, index2);
                    totalSizeF = Float.valueOf(used);

                }
            }

            BigDecimal bd = new BigDecimal(100.0f * ((usedSizeF) / totalSizeF));
            tempPercent = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            memoryPercent = String.valueOf(tempPercent);
            // This second percent goes only to the log, together with its formatLevel value.
            float memoryPercent2 = usedMemory / 1024f /1024f /1024f  / totalSizeF * 100f;
            Log.d(TAG, "updateUsePercentByUsedMemory: getMemoryPercent memoryPercent = " + memoryPercent + ", tmpPercent = " + memoryPercent2 + ", " + StringUtils.formatLevel(memoryPercent2));

        } catch (Exception s) {
            s.printStackTrace();
        }

        SpannableString percentTitle = new SpannableString(getString(R.string.memory_use_percent, usedSizeGB, totlSizeGB));
        memoryPercentTitle = memoryPercent + "% " + percentTitle.toString();
        int memoryIndex = memoryPercent.indexOf(".");
        if (memoryIndex == -1) {
            memoryIndex = memoryPercent.length() - 2;
        }
        String memoryPercentVale = memoryPercent.substring(0, memoryIndex);
        mScanSize.setText(memoryPercentVale + "%");
    }

    private void scanFinished() {
        // The handler calls this before updateProcent, so ending mProcAnimator here finishes the
        // previous count and not the one about to start.
        Log.d(TAG, "Alex 1 scanFinished");

        mListView.setVisibility(View.VISIBLE);

        hideScanningFrame();
        // When the panel is already up, the action bar title changes to the new usage text
        // straight away.
        if (mSlideScrollView != null && mSlideScrollView.isUp()) {
            if (actionBar != null) {
                actionBar.setTitle(memoryPercentTitle);
            }
        }
        Log.d(TAG, "2 scanFinished");

    }


    private boolean isAppRunning(String pkg) {
        // Returns true as soon as any running process lists the package. An empty name, an
        // exception or a null process list all give false.
        boolean isRunning = false;
        Log.d(TAG, "Alex isAppRunning, pkgname =" + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return isRunning;
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                for (String pkgList : appProcess.pkgList) {
                    Log.d(TAG, "isAppRunning, find pkgname =" + pkgList);
                    if (TextUtils.equals(pkg, pkgList)) {
                        isRunning = true;
                        Log.d(TAG, pkg + " is still running!");
                        return isRunning;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isAppRunning error1,e=" + e.toString());
        }
        return isRunning;
    }

    private void hideScanningFrame() {
        clearQuitAnimation();
        Log.i(TAG, "Alex test debug clear hideScanningFrame ");
    }

    private void clearQuitAnimation() {
        // end() jumps the animator to its final value and fires the update listener, so the text
        // shows the final percentage before the reference is dropped.
        if (mProcAnimator != null && mProcAnimator.isRunning()) {
            mProcAnimator.end();
        }
        mProcAnimator = null;
    }

    private void startProgressAnimation(float oldProgress, float newProgress, long duration, long startDelay) {
        // Both ends go through normalProgress. The method returns without animating when the start
        // is above the unclamped target. For example, from 0 to 75.0 the text steps through whole
        // percents, cut down to integers, over the given duration after the delay.
        Log.d(TAG, "Alex 1 startProgressAnimation,oldProgress=" + oldProgress + ",newProgress=" + newProgress);
        float oldProgressTemp = normalProgress(oldProgress);
        float newProgressTemp = normalProgress(newProgress);
        Log.d(TAG, "2 startProgressAnimation");
        if (oldProgressTemp > newProgress) {
            return;
        }
        final float diff = (newProgress - oldProgress) / 100f;
        // Only one count runs at a time, and a running one jumps to its end first.
        if (mProcAnimator != null && mProcAnimator.isRunning()) {
            mProcAnimator.end();
        }
        mProcAnimator = ValueAnimator.ofFloat(oldProgressTemp, newProgressTemp);
        mProcAnimator.setDuration(duration);
        mProcAnimator.setStartDelay(startDelay);
        Log.d(TAG, "3  startProgressAnimation");

        mProcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                Float newValue = (Float) valueAnimator.getAnimatedValue();
                int step = ((int) newValue.floatValue());
                mScanSize.setText(step + "%");
                Log.d(TAG, "4  startProgressAnimation " + step);
            }
        });
        mProcAnimator.start();
        Log.d(TAG, "6 startProgressAnimation");
    }


    private void showScanningFrame() {

        Log.i(TAG, "test debug clear showScanningFrame ");
    }


    private void intProgressColor() {
        // These four colours are the stops of the gradient in getCurColor.
        mProgressColor0 = getResources().getColor(R.color.sw_progress_color0);
        mProgressColor1 = getResources().getColor(R.color.sw_progress_color1);
        mProgressColor2 = getResources().getColor(R.color.sw_progress_color2);
        mProgressColor3 = getResources().getColor(R.color.sw_progress_color3);
    }


    // get the current color by size
    private int getCurColor(long size) {
        // Blends between neighbouring colour stops within each size band. For example, 175 MB lies
        // in the 50 to 300 MB band at (175 - 50) / 250 = 0.5, halfway from color1 to color2. Sizes
        // of zero or less give color0, and 1 GB or more gives color3.
        int curColor = mProgressColor0;
        if (size <= 0) {
            curColor = mProgressColor0;
        } else if (size < COLOR1_SIZE) {
            float persent = size * 1.0f / COLOR1_SIZE;
            curColor = getMiddleColor(mProgressColor0, mProgressColor1, persent);
        } else if (size < COLOR2_SIZE) {
            float persent = (size - COLOR1_SIZE) * 1.0f / (COLOR2_SIZE - COLOR1_SIZE);
            curColor = getMiddleColor(mProgressColor1, mProgressColor2, persent);
        } else if (size < COLOR3_SIZE) {
            float persent = (size - COLOR2_SIZE) * 1.0f / (COLOR3_SIZE - COLOR2_SIZE);
            curColor = getMiddleColor(mProgressColor2, mProgressColor3, persent);
        } else {
            curColor = mProgressColor3;
        }
        return curColor;
    }


    private int getMiddleColor(int oldColor, int newColor, float percent) {
        // Each RGB channel is mixed linearly and cut down to an integer, and the alpha of both
        // inputs is ignored. For example, red 0 and red 255 at 0.5 give 127, and the result is
        // always fully opaque.
        int oldRColor = (oldColor & 0x00ff0000) >> 16;
        int oldGColor = (oldColor & 0x0000ff00) >> 8;
        int oldBColor = (oldColor & 0x000000ff);

        int newRColor = (newColor & 0x00ff0000) >> 16;
        int newGColor = (newColor & 0x0000ff00) >> 8;
        int newBColor = (newColor & 0x000000ff);

        int curRColor = (int) (oldRColor * (1 - percent) + newRColor * percent);
        int curGColor = (int) (oldGColor * (1 - percent) + newGColor * percent);
        int curBColor = (int) (oldBColor * (1 - percent) + newBColor * percent);

        return 0xff000000 + (curRColor << 16) + (curGColor << 8) + curBColor;
    }


    private float normalProgress(float proc) {
        // Values above 100 come back as 100.
        float procTemp = (proc < 0 ? 0 : proc);
        procTemp = (procTemp > 100 ? 100 : proc);
        return procTemp;
    }


    private void setCanScroll(boolean can) {
        // Dereferences mSlideScrollView, which onDestroy sets to null.
        mSlideScrollView.setCanScroll(can);
    }


    private class TrashSlideScrollViewListener implements SlideScrollView.SlideScrollViewListener {

        /**
         * Starts at -1, so the first onScrollTo call always applies its offsets.
         */
        private int mCurY = -1;


        @Override
        public void onScrollUp() {
            if (actionBar != null) {
                actionBar.setTitle(memoryPercentTitle);
            }
        }


        @Override
        public void onScrollDown() {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.main_speeding_label));
            }
        }


        @Override
        public void onScrollTo(int y) {

            // The position is clamped to the range from 0 to mTopContainerHeight.
            if (y < 0) {
                y = 0;
            } else if (y > mTopContainerHeight) {
                y = mTopContainerHeight;
            }

            // Near the top, the spinner is shown and set to the integer part of
            // memoryPercentTitle. For example, "75.0% ..." gives index 2 and the number 75, and
            // memoryPercent becomes "75".
            if (y < 10) {
                if (gradientProgressBar != null) {
                    gradientProgressBar.setVisibility(View.VISIBLE);
                }
                int index = memoryPercentTitle.indexOf(".");
                if (index > 0 && (memoryPercentTitle.length() > (index + 2))) {
                    memoryPercent = memoryPercentTitle.substring(0, index);
                }
                if (memoryPercentTitle.length() > 0) {
                    if (index > 0) {
                        int num = Integer.decode(memoryPercentTitle.substring(0, index));
                        if (gradientProgressBar != null) {
                            gradientProgressBar.setPercent(num);
                        }

                    }

                }
            } else {

                // Further down, the spinner is hidden in portrait and stays visible in landscape.
                if (!isLandScape() && gradientProgressBar != null) {
                    gradientProgressBar.setVisibility(View.GONE);
                }
            }

            // A repeated position returns early, so the offsets are recomputed only when the
            // position changes.
            if (mCurY == y) {
                Log.i(TAG, " 1 Alex scroll activity");
                return;
            } else {
                int translationY;
                mCurY = y;
                translationY = y;
                if (translationY > mTopContainerChangeSize) {
                    translationY = mTopContainerChangeSize;
                }
                if (mInfoText != null) {
                    Log.i(TAG, " 2 Alex scroll activity");
                }
                if (mTopContainer != null) {
                    // The top container moves up at half the scroll speed, using integer division.
                    mTopContainer.setTranslationY(-mCurY / 2);
                }


                // changeSize grows past 1 beyond the middle stop. upChangeSize falls from 1 as y
                // goes from the middle stop to the full height. For example, with a height of 300,
                // a stop of 150 and y of 225, translationY is 150, changeSize is 1.5 and
                // upChangeSize is 0.5.
                float changeSize = mCurY * 1.0f / mTopContainerChangeSize;
                float upChangeSize = 1.0f;

                if (translationY < mCurY) {
                    upChangeSize = 1.0f - (mCurY - translationY) * 1.0f / (mTopContainerHeight - mTopContainerChangeSize);
                }

                float alpha = (1 - 0.4f * changeSize) * upChangeSize;
                if (mHeaderLayout != null) {
                    // Continuing that example, the header offset is 150 / 4 - 48 * 1.5 * 0.5,
                    // which is 37 - 36, or 1 px.
                    mHeaderLayout.setTranslationY(translationY / 4 - mClearMiddleBottomGap * changeSize * upChangeSize);
                }


            }
        }
    }

    private Runnable updateMemoryInfoRunnable = new Runnable() {
        // Runs on a pool thread after a kill. It stores used memory as a whole percent, for
        // example 3e9 of 6e9 gives 50, and raises results of zero or less to 1. It then starts the
        // close-process memory chain.
        public void run() {
            long usedMomery = SysInfo.getUsedMemoryInfo(PhoneSpeedUpActivity.this);
            Log.d(TAG, "usedMemory-->" + usedMomery);
            if (usedMomery != -1) {
                newProgress = (int) (100 * usedMomery / SysInfo.getTotalMemory());
            } else {
                usedMomery = SysInfo.getTotalMemory() - SysInfo.getAvailMemory();
                newProgress = (int) (100 * usedMomery / SysInfo.getTotalMemory());
            }

            if (newProgress <= 0) {
                newProgress = 1;
            }

            mHandler.sendEmptyMessage(UPDATE_CLOSE_RUNNING_PROCESS);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.i(TAG, "Alex onGlobalLayout mBottomView.y = " + mBottomView.getY());
            Log.i(TAG, "Alex onGlobalLayout mHeader.y = " + mHeaderLayout.getY() + ", topY = " + mTopContainer.getY());

            Log.i(TAG, "Alex onGlobalLayout mSlideScrollView.y = " + mSlideScrollView.getY() + ", mSlideScrollView" +
                    ".scY = " + mSlideScrollView.getScrollY());
            mSlideScrollView.scrollTo(0, 0);
            Log.i(TAG, "Alex onGlobalLayout 222 mSlideScrollView.y = " + mSlideScrollView.getY() + ", mSlideScrollView" +
                    ".scY = " + mSlideScrollView.getScrollY());

            mainContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        }
    };


    public void updateTheme() {
        // Theme type 0 uses the speed-up background colour with green and dark text. Every other
        // type uses the current theme colour as the background with white text, and the info line
        // uses the 54 white variant.
        int themeType = ThemeUtils.getCurrentThemeType();
        Log.d(TAG, "Alex updateTheme, themeType=" + themeType);
        Resources res = this.getResources();
        int totalColor;
        int style2Color;
        int style3Color;

        if (themeType == 0) {
            mTopContainer.setBackgroundColor(res.getColor(R.color.speedup_layout_background_color));
            totalColor = res.getColor(R.color.theme_green);
            style2Color = totalColor;
            style3Color = res.getColor(R.color.black_54);
            mScanSize.setTextColor(totalColor);
            mSizeTip.setTextColor(style2Color);
            mInfoText.setTextColor(style3Color);
        } else {
            int themeColor = ThemeUtils.getCurrentThemeColor();
            mTopContainer.setBackgroundColor(themeColor);
            totalColor = res.getColor(R.color.white);

            style2Color = totalColor;
            style3Color = res.getColor(R.color.white54);

            mScanSize.setTextColor(totalColor);
            mSizeTip.setTextColor(style2Color);
            mInfoText.setTextColor(style3Color);
        }
    }

    private boolean isLandScape() {
        // Reads the live configuration, so the result follows rotations without depending on the
        // stored orientation field.
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


}
