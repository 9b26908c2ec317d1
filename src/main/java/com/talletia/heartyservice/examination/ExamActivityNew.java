/*
 * Runs the phone check-up screen. It binds the speed-up service, hands it to an ExamPresenter, and
 * shows the presenter's findings in an expandable list while a rotating score panel spins. The
 * presenter reports items through the IExamView callbacks. onExamAndOptimizeFinish sorts the
 * auto-optimized items into performance, security and other groups and starts a timer that reveals
 * them one step per 500 ms tick. When every group has been shown, the manual-fix items and two
 * headers are inserted at the top, and the panel settles on the stored score. Through
 * TrashInterface the presenter also asks this activity to scan and delete trash, and continueWork
 * notifies the presenter's lock object when a scan ends or fails.
 */
package com.talletia.heartyservice.examination;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.clear.ClearDBHelper;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.ui.SlideUpViewLinear;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.expandable.ExpandableAdapter;
import com.talletia.heartyservice.common.ui.expandable.ExpandableRecyclerView;
import com.talletia.heartyservice.common.ui.expandable.ParentViewHolder;
import com.talletia.heartyservice.common.utils.MediaProviderSync;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.mainui.NumberView;
import com.talletia.heartyservice.mainui.PanelContainer;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view for ExamPresenter, the listener for the portrait slide-up panel, and the trash
 * handler the presenter calls. List and handler work is posted to mHandler, which is created with
 * the activity on the main thread.
 */
public class ExamActivityNew extends AbstractHeartyActivity implements
        IExamView , SlideUpViewLinear.SlideListener ,TrashInterface {
    private static final String TAG = "ExamActivityNew";
    /**
     * Set only in onServiceConnected and cleared on disconnect; null means there is no live
     * service, which startExamAndOptimizeDelay checks before starting.
     */
    private ISpeedUpService mISpeedUpService = null;
    /**
     * Created when the service connects, so it is null before then and after a disconnect;
     * onResume, continueWork and the service callback depend on it.
     */
    private ExamPresenter mExamPresenter;
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();

    private int optimizedItemSize = 0;
    /**
     * Every auto-optimized item in arrival order; its size becomes the count in the optimized
     * header.
     */
    private List<CommonListItem> optimizedList = new ArrayList<>();
    /**
     * Per-category split of the optimized items, filled by onFoundOptimizedItem and turned into
     * the three groups by initData.
     */
    private List<CommonListItem> typePerformanceList = new ArrayList<>();
    private List<CommonListItem> typeSecurityList = new ArrayList<>();
    private List<CommonListItem> typeOthersList = new ArrayList<>();
    /**
     * Items the user must fix by hand. They are sorted by descending subScore before display and
     * are also the source of the analytics result list.
     */
    private List<ExamListItem> unOptimizedList = new ArrayList<>();

    private Handler mHandler = new Handler();

    /**
     * Milliseconds between reveal ticks, and also the pause before the final summary appears.
     */
    private final long EXAM_DURATION = 500;

    private ExpandableRecyclerView recyclerView;
    private ExamItemsAdapter adapter;
    /**
     * The list the adapter draws. Rows are added here and then announced with the matching notify
     * call, so the two must always change together.
     */
    private ArrayList<ExamParent> showingList;

    private RecyclerView.ItemAnimator mItemAnimator;
    /**
     * The three source groups built by initData, in fixed order: 0 performance, 1 security, 2
     * others. The reveal loop copies children from here into showingList.
     */
    private ArrayList<ExamParent> optimizedParentsList;
    /**
     * Per group, how many children have been revealed so far. It is also the adapter child
     * position of the next insert and, when above zero, marks the group as already shown.
     */
    private int[] childIndex;
    /**
     * Groups the reveal loop has not yet finished; initData resets it to 3 and it counts down to
     * 0, which triggers the final step.
     */
    private int parentSize = 3;
    /**
     * Group the reveal loop is working on, moving from 0 up to 3.
     */
    private int parentIndex = 0;
    /**
     * Per group, how many children are still left to reveal.
     */
    private int[] childrenSize;

    private  PanelContainer panelContainer;

    /**
     * Last known expanded state per group name; it decides whether the arrow animates or just
     * swaps its image.
     */
    private HashMap<String, Boolean> expandHashMap = null;
    private NumberView mScoreTextView;
    private TextView mSummaryTextView;
    /**
     * Read once in onCreate; the slide-up panel and the panel scaling are used only when this
     * value is portrait.
     */
    private int orientation;

    private ClearEngineInterface mClearEngineInterface = ClearEngineInterface.getInstance();
    /**
     * Persisted-file entries found by the last scan, waiting for clearTrash.
     */
    private ArrayList<TrashInfo> deleteTrashList = new ArrayList<TrashInfo>();

    private SlideUpViewLinear slideUpViewLinear;

    /**
     * Set when onPause removed a pending reveal tick, so onResume can restart the loop where it
     * stopped.
     */
    private boolean pauseRefresh = false;

    /**
     * Builds the space-separated tracking string from the manual-fix items and sends it;
     * initAllData runs it on the thread pool.
     */
    private Runnable trackRunnable = new Runnable() {
        @Override
        public void run() {
            String resultList = getResultList(unOptimizedList);
            sendTrackEvent(resultList);
        }
    };

    /**
     * Set once the last group is collapsed; it stops the reveal loop and makes later refresh calls
     * do nothing.
     */
    private boolean bCompleted = false;

    /**
     * Runs one reveal step and reschedules itself every 500 ms until bCompleted is set. Each tick
     * adds one child, moves on to the next group, or collapses the previous group.
     */
    private Runnable uiRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshRecyclerView();
            if (!bCompleted)
                mHandler.postDelayed(uiRefreshRunnable, EXAM_DURATION);
        }
    };
    /**
     * Only the running-process update is used; it is forwarded to the presenter, and the other
     * service callbacks are left empty.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
                                             long memoryMax, int memoryFreeKbytes) throws RemoteException {
            mExamPresenter.UpdateRunningProcessList(runningProcessList);

        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) throws RemoteException {

        }

        @Override
        public void UpdateAppDataList(List<AppCacheInfo> appCacheList) throws RemoteException {

        }

        @Override
        public void UpdateBackgroundAutoRunAppList(List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                throws RemoteException {

        }

        @Override
        public void UpdateScanProgress(int scanType, String content, long scanSize, int scanCount) {

        }
    };

    /**
     * Binding starts before the views exist, but the exam only starts from onServiceConnected,
     * which Android delivers later on the main thread, so initViews has created the adapter by
     * then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_new_layout);

        // Captured once; later checks use this value rather than the live configuration.
        orientation = getResources().getConfiguration().orientation;

        initActionBar(getString(R.string.exam_title), null);
        bindSpeedUpService();

        initViews();
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "optimize");
        bundle.putString("path", "Optimize");
        // Reports entry into the optimize function to analytics.
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mExamPresenter !=  null)
        {
            mExamPresenter.onActivityResume();
        }
        // Restarts the reveal loop that onPause stopped; post runs a tick at once instead of
        // waiting 500 ms.
        if (pauseRefresh)
        {
            Log.i(TAG,"Robin Exam refresh again.");
            pauseRefresh = false;
            mHandler.post(uiRefreshRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending tick means the loop is still running. After completion nothing is queued, so
        // pauseRefresh stays false and resume does not restart the loop.
        if (mHandler.hasCallbacks(uiRefreshRunnable))
        {
            Log.i(TAG,"Robin Exam has runnable");
            mHandler.removeCallbacks(uiRefreshRunnable);
            pauseRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters while the binder is still bound; a RemoteException here is only logged.
        if (mISpeedUpService != null) {
            try {
                mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(mSpeedUpServiceConnection);
        if (panelContainer != null) {
            Log.e(TAG, "releaseProgressBar");
            panelContainer.releaseProgressBar();
            panelContainer = null;
        }
        // Unregisters from the engine and nulls the listener, so a later scanTrash call starts no
        // scan.
        if(mTrashListener != null){
            if(mClearEngineInterface != null){
                mClearEngineInterface.unregistTrashListener(mTrashListener);
            }
            mTrashListener = null;
        }
        if(deleteTrashList != null){
            deleteTrashList.clear();
        }
    }

    /**
     * Sets up the list, the three per-group counters, the rotating panel and the starting score.
     * The slide-up panel starts locked and is unlocked when the reveal finishes.
     */
    private void initViews() {
        expandHashMap = new HashMap<>();
        showingList = new ArrayList<>();

        recyclerView = (ExpandableRecyclerView) findViewById(R.id.slide_list_view);
        // The adapter is given showingList itself, so later adds in this class act on the list the
        // adapter was built with.
        adapter = new ExamItemsAdapter(ExamActivityNew.this, showingList);
        adapter.setExpandCollapseMode(0);
        recyclerView.setAdapter(adapter);

        // Three slots, one per optimized group, indexed as in optimizedParentsList.
        childIndex = new int[3];
        childrenSize = new int[3];
        for (int i = 0; i<3; i++)
        {
            childIndex[i] = 0;
        }

        panelContainer = (PanelContainer) findViewById(R.id.panel_container);
        if(panelContainer != null){
            panelContainer.updateTheme(ThemeUtils.getCurrentThemeType());
            panelContainer.startRotating();
        }
        mSummaryTextView = (TextView) findViewById(R.id.summary_tv);

        mScoreTextView = (NumberView) findViewById(R.id.main_score);

        // Shows the stored score before the exam finishes; getScore falls back to 100 when nothing
        // is stored.
        mScoreTextView.setNumber(getScore());

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            slideUpViewLinear = (SlideUpViewLinear) findViewById(R.id.slideup_view);
            if (slideUpViewLinear !=null) {
                slideUpViewLinear.setSlideListener(this);
                // Locked until refreshRecyclerView finishes, so the list cannot be slid up during
                // the reveal.
                slideUpViewLinear.setEnableScrolling(false);
            }
        }

        mItemAnimator = new CircularRevealItemAnimator();

        // Keeps the arrow icons in step with group expand and collapse.
        adapter.addParentExpandCollapseListener(new ParentExpandCollapseListener());

    }

    /**
     * One step of the reveal loop. While groups remain, a tick either adds the next child of the
     * current group, inserting the group header first if this is its first child, or moves on once
     * the group has no children left. With child counts 2, 0 and 1, group 0 is shown with two
     * children and the empty group 1 is only skipped. Before group 2 appears, group 0 is collapsed
     * and given its numbered title.
     */
    private void refreshRecyclerView() {
        if (!bCompleted) {
            if (parentSize > 0) {
                if (childrenSize[parentIndex] > 0) {
                    Log.i(TAG, "Robin refreshRecyclerView parentIndex = " + parentIndex + ", parentSize = " + parentSize +", childsize = "+ childrenSize[parentIndex]);
                    ExamParent parentFirst;
                    // A group already begun has its header at the end of showingList, because
                    // groups are appended in order.
                    if (childIndex[parentIndex] > 0) {
                        parentFirst = showingList.get(showingList.size() - 1);
                    } else {

                        // 插入下一个 optimized 分组前，先收起上一个分组。
                        int formerIndex = getLastShownGroup();
                        if (formerIndex >= 0) {

                            // Only groups with children are ever inserted, so the last such group
                            // sits at the end of showingList.
                            int formerPos = showingList.size() - 1;
                            boolean bSuccess = adapter.collapseParent(formerPos);
                            ExamParent parentFormer = adapter.getParent(formerPos);
                            parentFormer.setTitle(optimizedParentsList.get(formerIndex).getTitle());
                            parentFormer.setShowCheck(true);
                            adapter.notifyParentItemRangeChanged(formerPos, 1);
                            // The former group is renamed to its numbered title and shown with a
                            // check. When the collapse call reports success, this tick ends here,
                            // and the new group is inserted on a later tick where the collapse
                            // call returns false.
                            if (bSuccess)
                                return;
                        }
                        // The new header starts with the title without a count; its type comes
                        // from the source group.
                        ExamParent parentTmp = optimizedParentsList.get(parentIndex);
                        parentFirst = new ExamParent();
                        parentFirst.setTitle(getOptimizedParentTitle(parentIndex,childIndex[parentIndex]));
                        parentFirst.setType(parentTmp.getType());
                        showingList.add(parentFirst);

                        // The header is appended last, so its adapter position is
                        // showingList.size() - 1.
                        adapter.notifyParentItemInserted(showingList.size() - 1);

                    }

                    Log.i(TAG, "Robin refresh childIndex[parentIndex] = " + childIndex[parentIndex] + ", children size = " + optimizedParentsList.get(parentIndex).getChildren().size());

                    try {
                        // Takes the next child and advances childIndex in one expression, so the
                        // insert position is childIndex - 1. For example, the first child goes in
                        // at 0 and leaves childIndex at 1.
                        ExamChild childTmp = optimizedParentsList.get(parentIndex).getChildren().get(childIndex[parentIndex]++);
                        childTmp.setType(R.layout.exam_child_item);
                        parentFirst.addChild(childTmp);
                        adapter.notifyChildItemInserted(showingList.size() - 1, childIndex[parentIndex] - 1);
                        childrenSize[parentIndex]--;
                    } catch (Exception e) {
                        Log.i(TAG, "Robin refreshRecyclerView error = " + e.getMessage());
                    }
                } else {
                    // The current group is exhausted: one group is counted done and the loop moves
                    // on, with no row change on this tick.
                    Log.i(TAG, "Robin refreshRecyclerView  222 parentIndex = " + parentIndex);
                    parentSize--;
                    parentIndex++;
                }
            } else {
                // All groups are done. The last shown group is collapsed and renamed as the others
                // were, completion is marked and sliding is unlocked. After 500 ms the summary and
                // the manual-fix section appear.
                int lastGroup = getLastShownGroup();
                if (lastGroup >= 0) {
                    adapter.collapseParent(showingList.size() - 1);
                    ExamParent parentTmp = adapter.getParent(showingList.size() - 1);
                    if (parentTmp != null) {
                        parentTmp.setTitle(optimizedParentsList.get(lastGroup).getTitle());
                        parentTmp.setShowCheck(true);
                    }
                    adapter.notifyParentItemRangeChanged(showingList.size() - 1,1);
                }
                bCompleted = true;

                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    if(slideUpViewLinear != null){
                        slideUpViewLinear.setEnableScrolling(true);
                    }
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 90 is the threshold for the perfect status text; the panel then stops
                        // rotating and animates to the final score.
                        if (getScore() >= 90) {
                            mSummaryTextView.setText(getString(R.string.status_perfect));
                        } else {
                            mSummaryTextView.setText(getString(R.string.status_average));
                        }
                        initAllData();
                        if(panelContainer != null){
                            panelContainer.endRotateAnim();
                            panelContainer.smoothToValue(getScore());
                        }
                    }
                }, EXAM_DURATION);


            }
        }
    }

    /**
     * Walks back from the group before parentIndex to the nearest group with revealed children,
     * which is the header at the end of showingList; it returns -1 when no group was shown. For
     * example, parentIndex 2 with childIndex {3, 0, 0} returns 0.
     */
    private int getLastShownGroup() {
        for (int i = parentIndex - 1; i >= 0; i--) {
            if (childIndex[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the manual-fix section ahead of the revealed groups: a header with the count, one row
     * per unoptimized item, then the optimized header. With 3 items the rows land at 0 (header), 1
     * to 3 (items) and 4 (optimized header), and the revealed groups move down to 5 onward. One
     * range insert of size + 2 covers exactly these rows.
     */
    private void initAllData() {

        ExamParent parentParent = new ExamParent();
        parentParent.setType(R.layout.exam_group_item);
        parentParent.setTitle(getString(R.string.exam_optimize_by_hand_item, unOptimizedList.size()));
        showingList.add(0, parentParent);

        for (int i = 0; i < unOptimizedList.size(); i++) {
            ExamListItem examListItem = unOptimizedList.get(i);
            ExamParent childTmp = new ExamParent();
            childTmp.setType(R.layout.exam_mannual_optimize_item);
            childTmp.setTitle(examListItem.optimizeTitle);
            childTmp.setDescription(examListItem.description);
            childTmp.setListItem(examListItem);
            // The final item row has no divider, since the optimized header follows it.
            if (i == unOptimizedList.size() - 1) {
                childTmp.setShowDivider(false);
            }
            showingList.add(i + 1, childTmp);
        }

        ExamParent parentOptimize = new ExamParent();
        parentOptimize.setType(R.layout.exam_group_item);
        parentOptimize.setTitle(getString(R.string.exam_need_optimized,optimizedList.size()));
        showingList.add(unOptimizedList.size() + 1, parentOptimize);

        adapter.notifyParentItemRangeInserted(0, unOptimizedList.size() + 2);

        recyclerView.scrollToPosition(0);

        // The result list is sent off the main thread.
        ThreadPoolUtil.getInstance().executeRunnable(trackRunnable);

    }

    /**
     * Maps each item's mainTitle to a tracking key, skips titles with no key, and joins the keys
     * with single spaces, then cuts the trailing space. For example, keys op_antivirus, none and
     * op_cleaner give "op_antivirus op_cleaner"; an empty list gives "".
     */
    private String getResultList(List<ExamListItem> unOptimizedList) {

        StringBuilder strBuff = new StringBuilder();

        for (ExamListItem examListItem : unOptimizedList) {
            String resultStr = getTrackType(examListItem.mainTitle);
            if (!TextUtils.isEmpty(resultStr)) {
                strBuff.append(resultStr).append(" ");
            }
        }
        String resultStr = strBuff.toString();
        if (!TextUtils.isEmpty(resultStr) && " ".equalsIgnoreCase(resultStr.substring(resultStr.length() - 1))) {
            resultStr = resultStr.substring(0, resultStr.length() - 1);
        }
        return resultStr;

    }

    /**
     * Compares the title case-insensitively with localized label strings, so a match depends on
     * mainTitle holding the same resource text. Unmatched titles yield an empty string, and both
     * storage titles map to op_cleaner.
     */
    private String getTrackType(String mainTitle) {
        String trackType = "";
        if (getString(R.string.virus_check_label).equalsIgnoreCase(mainTitle)) {
            trackType = "op_antivirus";
        } else if (getString(R.string.sdcard_title).equalsIgnoreCase(mainTitle)) {
            trackType = "op_cleaner";
        } else if (getString(R.string.phone_storage_title).equalsIgnoreCase(mainTitle)) {
            trackType = "op_cleaner";
        } else if (getString(R.string.auto_check_exam_process3).equalsIgnoreCase(mainTitle)) {
            trackType = "op_cache";
        } else if (getString(R.string.phone_find_back).equalsIgnoreCase(mainTitle)) {
            trackType = "op_find_device";
        } else if (getString(R.string.autorun_title).equalsIgnoreCase(mainTitle)) {
            trackType = "op_auto_start";
        } else if (getString(R.string.traffic_set).equalsIgnoreCase(mainTitle)) {
            trackType = "op_set_data";
        } else if (getString(R.string.auto_intercept_call).equalsIgnoreCase(mainTitle)) {
            trackType = "op_block_unkown";
        } else if (getString(R.string.setting_standard_mod).equalsIgnoreCase(mainTitle)) {
            trackType = "op_block_msg";
        }

        return trackType;
    }

    private void sendTrackEvent(String resultStr) {
        Bundle bundle = new Bundle();
        bundle.putString("result_list", resultStr);
        ZteTrackManager.getInstance().sendEvent("SE_optimize_result", bundle);
    }

    /**
     * When isPresetCTVersion is true the score is fixed at 100. Otherwise the stored exam score is
     * used, and a missing value (-1) or any other negative value also becomes 100. For example, a
     * stored 85 gives 85.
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

    /**
     * Reads the score saved under exam_result_score, or -1 when it is absent.
     */
    private int getExamScore() {
        return SettingUtils.getIntSetting(this, "exam_result_score", -1);
    }

    /**
     * Completes the startup chain: once bound, the callback is registered, the presenter is built
     * with this activity as view and trash handler, and the exam is queued.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);

            try {
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                // The presenter is built only after registration succeeds; if registerCallBack
                // throws, no presenter exists and the exam never starts.
                mExamPresenter = new ExamPresenter(ExamActivityNew.this, ExamActivityNew.this, mISpeedUpService);
                mExamPresenter.setTrashInterface(ExamActivityNew.this);
                startExamAndOptimizeDelay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        /**
         * Drops the service and the presenter so later calls see null; a failing unregister is
         * only logged.
         */
        public void onServiceDisconnected(ComponentName className) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
            mExamPresenter = null;
        }
    }

    /**
     * Binding is asynchronous and its result arrives in SpeedUpServiceConnection; BIND_AUTO_CREATE
     * creates the service if it is not running.
     */
    private void bindSpeedUpService() {
        if (mISpeedUpService == null) {
            Intent serviceIntent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            serviceIntent.setPackage("com.talletia.heartyservice");
            bindService(serviceIntent, mSpeedUpServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Posts the start to the current thread's queue, so it runs after onServiceConnected returns.
     * It checks the service again in case a disconnect happened in between.
     */
    private void startExamAndOptimizeDelay() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (mISpeedUpService != null) {
                    mExamPresenter.startExamAndOptimize();
                }
            }
        });
    }

    @Override
    public void onExamStart() {
    }

    @Override
    public void onBackgroundExamFinish(int score) {

    }

    /**
     * Runs when the presenter has reported all items. It sorts the manual-fix list by descending
     * subScore (10, 30, 20 becomes 30, 20, 10), builds the three groups, and starts the reveal
     * loop.
     */
    @Override
    public void onExamAndOptimizeFinish() {
        optimizedItemSize = optimizedList.size();

        Collections.sort(unOptimizedList, new Comparator<CommonListItem>() {
            public int compare(CommonListItem o1, CommonListItem o2)
            {
                ExamListItem item1 = (ExamListItem) o1;
                ExamListItem item2 = (ExamListItem) o2;

                // Returns 1 when item2 is larger, so higher scores come first. Equal scores
                // compare as 0 and keep their found order, since Collections.sort is stable.
                return item2.subScore() > item1.subScore()?1:item2.subScore(
                ) < item1.subScore()?-1:0;
            }
        });

        initData();

        mHandler.post(uiRefreshRunnable);
    }

    /**
     * After the presenter changes items, the list is redrawn. When the stored score is above the
     * presenter's last score, the panel animates up to it. Here the perfect text can only be set,
     * not replaced.
     */
    @Override
    public void onListViewUpdate() {

        Log.i(TAG,"Robin onListViewUpdate IN ");
        adapter.notifyDataSetChanged();
        if (mExamPresenter.getLastScore()<getScore()) {
            if (panelContainer != null) {
                panelContainer.smoothToValue(getScore());
            }
            if (getScore() >= 90) {
                mSummaryTextView.setText(getString(R.string.status_perfect));
            }
        }
    }

    @Override
    public void onFoundOptimizedItem(ExamListItem examItem) {
        // Every optimized item counts toward the total; its category then picks the group.
        optimizedList.add(examItem);
        if (examItem.category == 0) {
            // into security
            typeSecurityList.add(examItem);
        } else if (examItem.category == 2) {
            // into performance
            typePerformanceList.add(examItem);
        }else
        {
            // into others
            typeOthersList.add(examItem);
        }
        Log.i(TAG,"Robin onFoundOptimizedItem IN ");
    }

    @Override
    public void onFoundUnOptimizedItem(ExamListItem unOptimizedItem) {
        unOptimizedList.add(unOptimizedItem);
    }

    /**
     * Gives the header title without a count, used while a group is being revealed. Index 0 maps
     * to performance, 1 to security and anything else to others, matching initData's order.
     */
    private String getOptimizedParentTitle(int index,int childSize)
    {
        String title;
        if (index == 0)
        {
            title = getString(R.string.optimized_performance_no_num);
        } else if (index == 1)
        {
            title = getString(R.string.optimized_security_no_num);
        } else
        {
            title = getString(R.string.optimized_others_no_num);
        }

        return title;

    }
    /**
     * Builds the three source groups in the fixed order the reveal loop expects. Each is titled
     * with its count and holds one child per item, titled with that item's okTitle. It records
     * each group's child count in childrenSize and resets parentSize to 3.
     */
    private void initData() {
        ArrayList<ExamChild> performanceChildren;
        ArrayList<ExamChild> securityChildren;
        ArrayList<ExamChild> otherChildren;
        optimizedParentsList = new ArrayList<>();
        // performance
        ExamParent examParent = new ExamParent();
        examParent.setType(R.layout.exam_parent_item);
        examParent.setTitle(getString(R.string.optimized_performance, typePerformanceList.size()));
        optimizedParentsList.add(examParent);

        performanceChildren = new ArrayList<>();
        for (int i = 0; i < typePerformanceList.size(); i++) {
            ExamChild examChild = new ExamChild();
            ExamListItem examListItem = (ExamListItem) typePerformanceList.get(i);
            String childValue = examListItem.okTitle;
            examChild.setTitle(childValue);
            examChild.setType(R.layout.exam_child_item);
            performanceChildren.add(examChild);
        }
        // The reveal loop counts this number down as it shows children.
        childrenSize[0] = performanceChildren.size();
        examParent.setChlidren(performanceChildren);

        // security

        ExamParent examParent1 = new ExamParent();
        examParent1.setType(R.layout.exam_parent_item);
        examParent1.setTitle(getString(R.string.optimized_security, typeSecurityList.size()));
        optimizedParentsList.add(examParent1);
        securityChildren = new ArrayList<>();
        for (int i = 0; i < typeSecurityList.size(); i++) {
            ExamChild examChild = new ExamChild();
            ExamListItem examListItem = (ExamListItem) typeSecurityList.get(i);
            String childValue = examListItem.okTitle;
            examChild.setTitle(childValue);
            examChild.setType(R.layout.exam_child_item);
            securityChildren.add(examChild);
        }
        childrenSize[1] = securityChildren.size();
        examParent1.setChlidren(securityChildren);

        // others

        ExamParent examParent2 = new ExamParent();
        examParent2.setType(R.layout.exam_parent_item);
        examParent2.setTitle(getString(R.string.optimized_others, typeOthersList.size()));
        optimizedParentsList.add(examParent2);
        otherChildren = new ArrayList<>();
        for (int i = 0; i < typeOthersList.size(); i++) {
            ExamChild examChild = new ExamChild();
            ExamListItem examListItem = (ExamListItem) typeOthersList.get(i);
            String childValue = examListItem.okTitle;
            examChild.setTitle(childValue);
            examChild.setType(R.layout.exam_child_item);
            otherChildren.add(examChild);
        }
        childrenSize[2] = otherChildren.size();
        Log.i(TAG,"Robin otherChildren size = "+ childrenSize[2]);
        examParent2.setChlidren(otherChildren);

        parentSize = 3;
    }

    /**
     * Pins the panel's pivot at top centre, so the scaling in scrollTo shrinks it toward its top
     * edge.
     */
    @Override
    public void slideStart(float rawY)
    {
        if (panelContainer != null) {
            panelContainer.setPivotX(panelContainer.getMeasuredWidth() / 2.0F);
            panelContainer.setPivotY(0.0F);
        }
    }

    @Override
    public void slideMove(float rawY)
    {
    }

    @Override
    public void slideUpEnd()
    {
    }

    @Override
    public void slidDownEnd()
    {
    }

    /**
     * Shrinks and fades the panel as the slide-up view moves up. With initTop 700 and y 350, scale
     * is 1 - 350/700 = 0.5 and the panel shifts up by 350/7 = 50 px; at y = initTop the scale is 1
     * and there is no shift.
     */
    @Override
    public void scrollTo(float y)
    {

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (null == slideUpViewLinear) {
                return;
            }

            int initTop = slideUpViewLinear.getInitMarginTop();

            float scale = 1.0F - (initTop - y) / initTop;

            float offsetY = -(initTop - y) / 7.0F;

            if (panelContainer != null) {
                // The panel moves only while its top is at or below 0, and it is clamped back to 0
                // if the shift would put it above.
                if (panelContainer.getY() >= 0.0F)
                {
                    panelContainer.setTranslationY(offsetY);
                    if (panelContainer.getY() < 0.0F)
                    {
                        panelContainer.setY(0.0F);
                    }
                }
                panelContainer.setScaleX(scale);
                panelContainer.setScaleY(scale);
                panelContainer.setAlpha(scale);
            }
        }
    }


    /**
     * Starts an engine scan with the shared listener and records the scan start time. If anything
     * throws, continueWork is called at once, because onScanFinished will not be.
     */
    private void scanTrash(){
        try {
            if(deleteTrashList!= null){
                // Clears the previous scan's results, so clearTrash sees only this scan.
                deleteTrashList.clear();
            }
            if(mTrashListener != null) {
                mClearEngineInterface.scanTrash(mTrashListener, 0);
            }
            SharedPreferences mShared = SettingUtils.getSharedPreferences("public_clear_info");
            SettingUtils.putLongSetting(mShared, "quick_scan_enter_time", System.currentTimeMillis());
        } catch (Exception e) {
            Log.e(TAG,"clearTrash Exception:"+e.getMessage());
            continueWork();
        }
    }

    /**
     * Only onScanFinished acts. It gathers the children of the first top-level entry with mType 1
     * into deleteTrashList and then wakes the presenter, but only when the result is not null.
     */
    private ClearEngineInterface.TrashListener mTrashListener = new ClearEngineInterface.TrashListener() {
        @Override
        public void onScanStarted(TrashInfo info) {
        }

        @Override
        public void onTrashFound(long trashSize) {
        }

        @Override
        public void onScanProcessChange(int process, String scanPath) {
        }

        @Override
        public void onScanFinished(TrashInfo trashList) {
            if(trashList != null){
                ArrayList<TrashInfo> mChildTrashInfo = trashList.mChildTrashInfo;
                if(mChildTrashInfo != null){
                    for(TrashInfo info : mChildTrashInfo){
                        if(info.mType == 1){
                            ArrayList<TrashInfo> mPersistedFileChildList = info.mChildTrashInfo;
                            // Only the first matching entry is taken, because of the break.
                            deleteTrashList.addAll(mPersistedFileChildList);
                            break;
                        }
                    }
                }
                continueWork();
            }
        }

        @Override
        public void onBackgroundCleaning() {

        }
    };


    /**
     * Called by the presenter; the scan is posted to mHandler, so it starts on the main thread
     * whatever the caller's thread.
     */
    @Override
    public void startScanTrash(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scanTrash();
            }
        });
    }


    /**
     * Deletes every collected file and sums the positive sizes, then subtracts that sum from the
     * stored quick-scan trash size and records the clear time. For example, a stored 5000 bytes
     * and entries of 1200 and 0 bytes leave 3800. If any entry has mType 2, the media provider APK
     * sync runs once after the loop. The finally block always removes the entries' database rows,
     * even when the list is empty or a delete throws.
     */
    @Override
    public void clearTrash(){
        try {
            if(deleteTrashList != null  && deleteTrashList.size()>0){
                String mTrashName;
                int mTrashType;
                String mTrashPath;
                long cleanSize = 0;
                boolean hasApk = false;
                for (TrashInfo trash : deleteTrashList) {
                    mTrashName = trash.mName;
                    mTrashType = trash.mType;
                    mTrashPath = trash.mPath;
                    if (trash.mSize > 0) {
                        cleanSize += trash.mSize;
                    }
                    Log.i(TAG,"name-->" + mTrashName);
                    Log.i(TAG,"path-->" + mTrashPath);
                    trash.deleteFile();
                    if (mTrashType == 2 && !hasApk) {
                        hasApk = true;
                    }
                }

                if (hasApk) {
                    Log.i(TAG,"syncApk to media provider");
                    MediaProviderSync.startApkSync();
                }
                Log.i(TAG,"cleanSize-->" + StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, ExamActivityNew.this, cleanSize));

                SharedPreferences mShared = SettingUtils.getSharedPreferences("public_clear_info");
                long size = SettingUtils.getLongSetting(mShared, "quick_scan_trash_size", -1);
                Log.i(TAG,"size-->" + StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, ExamActivityNew.this, size));
                SettingUtils.putLongSetting(mShared, "quick_scan_trash_size", size - cleanSize);
                SettingUtils.putLongSetting(mShared, "quick_scan_clear_time", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            deleteSync(deleteTrashList);
        }
    }

    /**
     * Deletes each entry's row inside one transaction on the clear database. endWriteDB runs in
     * finally and marks the transaction successful, so rows deleted before an exception are still
     * committed.
     */
    protected void deleteSync(List<TrashInfo> deleteList) {
        if (deleteList != null) {
            SQLiteDatabase db = null;
            try {
                db = beginWriteDB();
                for (TrashInfo trash : deleteList) {
                    trash.deleteFileDB(db);
                }
            } finally {
                endWriteDB(db);
            }
        }
    }

    /**
     * The caller must pass the returned database to endWriteDB to close the open transaction.
     */
    protected SQLiteDatabase beginWriteDB() {
        SQLiteDatabase db = ClearDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    /**
     * Marks success and then ends the transaction, logging each step's failure separately, so a
     * failed mark does not stop endTransaction. A null db is skipped.
     */
    protected void endWriteDB(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG,"", e);
            }
            try {
                db.endTransaction();
            } catch (Exception e) {
                Log.e(TAG,"", e);
            }
        }
    }


    // Wakes the presenter waiting on the trash lock once scanning is done.
    private void continueWork(){
        if(mExamPresenter != null){
            Object trashObj = mExamPresenter.getTrashObj();
            if(trashObj != null){
                // notify must be called while holding the object's monitor, so both the flag and
                // the notify happen inside the block. The second null check covers the presenter
                // being cleared before the lock is taken.
                synchronized(trashObj) {
                    if(mExamPresenter != null) {
                        mExamPresenter.setTrashNotify(true);
                    }
                    trashObj.notify();
                }
            }
        }
    }


    /**
     * Swaps or animates a group header's arrow, identifying the group by the count-free title its
     * header text contains, and records the new state in expandHashMap.
     */
    private class ParentExpandCollapseListener implements ExpandableAdapter.OnParentExpandCollapseListener
    {
        @Override
        public void onParentExpanded(RecyclerView rv, ParentViewHolder pvh, int position,
                                     boolean pendingCause, boolean byUser)
        {

            if (null != pvh) {
                final ImageView expandIconView = (ImageView) pvh.getView(R.id.arrow);
                if ((null != expandIconView) && (expandIconView.getVisibility() == View.VISIBLE)) {
                    String keyStr = "";

                    TextView titleView = (TextView) pvh.getView(R.id.title);
                    String titleStr = (titleView.getText()).toString();
                    if (titleStr.contains(getString(R.string.optimized_performance_no_num)))
                    {
                        keyStr = getString(R.string.optimized_performance_no_num);
                    }else if (titleStr.contains(getString(R.string.optimized_security_no_num)))
                    {
                        keyStr = getString(R.string.optimized_security_no_num);
                    }else if (titleStr.contains(getString(R.string.optimized_others_no_num)))
                    {
                        keyStr = getString(R.string.optimized_others_no_num);
                    }

                    if (expandHashMap.containsKey(keyStr)) {
                        boolean isExpand = expandHashMap.get(keyStr);

                        // A group recorded as collapsed plays the arrow's animation and then swaps
                        // in the expanded image. A group already expanded, or seen for the first
                        // time, gets the image directly. The current drawable must be an
                        // AnimatedVectorDrawable for the cast below.
                        if (isExpand)
                        {
                            expandIconView.setImageResource(R.drawable.expandless_more);
                        }else
                        {
                            final AnimatedVectorDrawable avd =
                                    (AnimatedVectorDrawable) expandIconView.getDrawable();
                            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                                @Override
                                public void onAnimationEnd(Drawable drawable) {
                                    expandIconView.setImageResource(R.drawable.expandless_more);
                                    // Callbacks are cleared after use, so they do not pile up on
                                    // the drawable across toggles.
                                    avd.clearAnimationCallbacks();

                                }
                            });

                            avd.start();
                        }
                    }else
                    {
                        expandIconView.setImageResource(R.drawable.expandless_more);
                    }
                    expandHashMap.put(keyStr, true);
                }
            }
        }

        /**
         * Mirrors onParentExpanded: the arrow animates only when the group was recorded as
         * expanded, then the collapsed image is shown and false is recorded.
         */
        @Override
        public void onParentCollapsed(RecyclerView rv, ParentViewHolder pvh, int position,
                                      boolean pendingCause, boolean byUser)
        {

            if (null != pvh) {
                final ImageView expandIconView = (ImageView) pvh.getView(R.id.arrow);
                if ((null != expandIconView) && (expandIconView.getVisibility() == View.VISIBLE)) {
                    String keyStr = "";

                    TextView titleView = (TextView) pvh.getView(R.id.title);
                    String titleStr = (titleView.getText()).toString();
                    if (titleStr.contains(getString(R.string.optimized_performance_no_num)))
                    {
                        keyStr = getString(R.string.optimized_performance_no_num);
                    }else if (titleStr.contains(getString(R.string.optimized_security_no_num)))
                    {
                        keyStr = getString(R.string.optimized_security_no_num);
                    }else if (titleStr.contains(getString(R.string.optimized_others_no_num)))
                    {
                        keyStr = getString(R.string.optimized_others_no_num);
                    }

                    if (expandHashMap.containsKey(keyStr)) {
                        boolean isExpand = expandHashMap.get(keyStr);

                        if (isExpand) {
                                final AnimatedVectorDrawable avd =
                                        (AnimatedVectorDrawable) expandIconView.getDrawable();
                                avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                                    @Override
                                    public void onAnimationEnd(Drawable drawable) {
                                        expandIconView.setImageResource(R.drawable.expandmore_less);
                                        avd.clearAnimationCallbacks();
                                    }
                                });
                                avd.start();
                        }else
                        {
                            expandIconView.setImageResource(R.drawable.expandmore_less);
                        }
                    }else
                    {
                        expandIconView.setImageResource(R.drawable.expandmore_less);
                    }
                    expandHashMap.put(keyStr, false);
                }
            }
        }
    }

}
