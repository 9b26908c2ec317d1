/*
 * Runs a one-key device examination screen that binds to a speed-up service, gets an exam
 * presenter from it, and shows the items the presenter reports in a list under an animated score
 * panel. Once the service connects, the callback is registered, the presenter is created and the
 * exam is posted to start; the presenter then feeds items into two lists through the IExamView
 * methods. When it signals completion, a main-thread runnable reveals the optimized items one at a
 * time, 500 ms apart. It then switches to the final two-group list, shows the score and unlocks
 * slide-up scrolling. Scrolling the slide-up view scales and fades the panel, and pausing the
 * activity suspends the staged reveal until resume.
 */
package com.talletia.heartyservice.examination;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.VirusMultiSubListAdapter;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.StateType;
import com.talletia.heartyservice.common.ui.SlideUpViewLinear;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.mainui.NumberView;
import com.talletia.heartyservice.mainui.PanelContainer;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamActivity extends AbstractHeartyActivity implements IExamView, MultiSubListAdapter.ListViewCallBacks,
        SlideUpViewLinear.SlideListener {
    private static final String TAG = "ExamActivity";

    private NumberView mScoreTextView;// 分数
    private TextView mSummaryTextView;// 评价
    private View mHeaderLayout;// 上部分图形界面
    private ListView mExamList; // 检查项列表

    private VirusMultiSubListAdapter mListViewAdapter;
    /**
     * Bound to the main looper so the reveal steps and the score update run on the UI thread
     * whatever thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ISpeedUpService mISpeedUpService = null;

    private ExamPresenter mExamPresenter; // mvp model
    private Animation multiLineAnimation;
    /**
     * Delay in milliseconds between two reveal steps of uiFreshRunnable.
     */
    private final long EXAM_DURATION = 500;
    private Animation mAnimation;
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();

    /**
     * Filled by onFoundOptimizedItem in report order; reversed in place once the final list is
     * shown.
     */
    private List<CommonListItem> optimizedList = new ArrayList<CommonListItem>();// 将可优化项放在list中
    private List<CommonListItem> unOptimizedList = new ArrayList<CommonListItem>();// 将未优化项放在list中

    /**
     * Snapshot of optimizedList.size() taken in onExamAndOptimizeFinish; it bounds the reveal loop
     * and the row animation.
     */
    private int optimizedItemSize = 0;// 可优化项大小
    /**
     * Reveal step counter: refreshListView shows entries 0 to updatePosition, and uiFreshRunnable
     * advances it after each step.
     */
    private int updatePosition = 0;// 更新时优化项的位置

    private SlideUpViewLinear slideUpViewLinear;
    private PanelContainer panelContainer;
    /**
     * Refreshed in onCreate and onResume; slide-up handling and panel scaling only apply in
     * portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout. The
     * score shown here is the stored result from getScore until the exam updates it.
     */
    private void initByTheme() {
        int themeType = ThemeUtils.getCurrentThemeType();

        mListViewAdapter = new VirusMultiSubListAdapter(this, null);
        mListViewAdapter.setListViewCallBacks(this);

        panelContainer = (PanelContainer) findViewById(R.id.panel_container);
        panelContainer = (PanelContainer) findViewById(R.id.panel_container);
        panelContainer.updateTheme(ThemeUtils.getCurrentThemeType());
        panelContainer.startRotating();

        mScoreTextView = (NumberView) findViewById(R.id.main_score);
        mScoreTextView.setNumber(getScore());
        mSummaryTextView = (TextView) findViewById(R.id.summary_tv);

        mHeaderLayout = findViewById(R.id.circle_container);
        mExamList = (ListView) findViewById(R.id.slide_list_view);
        mExamList.setAdapter(mListViewAdapter);
        mListViewAdapter.setListView(mExamList);

        // Scrolling stays disabled until refreshListView shows the final list; landscape layouts
        // are not looked up for the slide-up view.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            slideUpViewLinear = (SlideUpViewLinear) findViewById(R.id.slideup_view);
            if (slideUpViewLinear != null) {
                slideUpViewLinear.setSlideListener(this);
                slideUpViewLinear.setEnableScrolling(false);
            }
        }
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.exam_listview_translate);

        // Theme type 0 tints only the score digits; any other theme paints the header with the
        // theme colour and draws the score in white.
        if (themeType == 0) {
            mScoreTextView.setTextColor(currentThemeColor);
        } else {
            mHeaderLayout.setBackgroundColor(currentThemeColor);
            mScoreTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_layout);
        orientation = getResources().getConfiguration().orientation;
        initActionBar(getString(R.string.exam_title), null);
        initByTheme();

        // Binding happens last so the views the presenter updates already exist when the
        // connection arrives.
        bindSpeedUpService();
    }

    @Override
    public void onResume() {
        super.onResume();
        orientation = getResources().getConfiguration().orientation;
        if (mExamPresenter != null) {
            mExamPresenter.onActivityResume();
        }
        // Set by onPause when a reveal step was still queued; posting again resumes the reveal at
        // the same updatePosition, with no delay.
        if(pauseRefresh){
            Log.i(TAG, "Morgan Exam refresh again.");
            pauseRefresh = false;
            mHandler.post(uiFreshRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pending step marks the refresh as paused, so a reveal that already finished is
        // not replayed on resume.
        if (mHandler.hasCallbacks(uiFreshRunnable)) {
            Log.i(TAG, "Morgan Exam has runnable");
            mHandler.removeCallbacks(uiFreshRunnable);
            pauseRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in onCreate; onServiceDisconnected is not called for a normal
        // unbind, so the callback stays registered here.
        unbindService(mSpeedUpServiceConnection);
    }

    @Override
    public void slideStart(float rawY) {
        // Pivot at the top centre makes the scaling in scrollTo shrink the panel toward its top
        // edge.
        panelContainer.setPivotX(panelContainer.getMeasuredWidth() / 2.0f);
        panelContainer.setPivotY(0);
    }

    @Override
    public void slideMove(float rawY) {

    }

    @Override
    public void slideUpEnd() {

    }

    @Override
    public void slidDownEnd() {
    }

    /**
     * The scale equals y / initTop. For example, initTop 600 and y 300 give scale and alpha 0.5
     * and a translation of -300/7, about -42.9 px. The panel only moves up while its Y is not
     * negative, and any overshoot is clamped back to 0.
     */
    @Override
    public void scrollTo(float y) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (slideUpViewLinear != null) {
                int initTop = slideUpViewLinear.getInitMarginTop();
                float scaleFactor = 1.0f - ((initTop - y) / initTop);
                float transY = -(initTop - y) / 7.0f;
                if (panelContainer.getY() >= 0) {
                    panelContainer.setTranslationY(transY);
                    if (panelContainer.getY() < 0) {
                        panelContainer.setY(0);
                    }
                }
                panelContainer.setScaleX(scaleFactor);
                panelContainer.setScaleY(scaleFactor);
                panelContainer.setAlpha(scaleFactor);
            }
        }
    }

    /**
     * Posts the start to the connecting thread's queue, so it runs after onServiceConnected
     * returns. It is skipped if the service has been cleared by then.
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

    private void bindSpeedUpService() {
        if (mISpeedUpService == null) {
            // The package is set so the intent is explicit; Android 5.0 and later reject
            // bindService with an implicit service intent.
            Intent serviceIntent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            serviceIntent.setPackage("com.talletia.heartyservice");
            bindService(serviceIntent, mSpeedUpServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private class SpeedUpServiceConnection implements ServiceConnection {
        /**
         * Registers the callback before the presenter is created and the exam starts; a
         * RemoteException from registration skips both, and no exam runs.
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mExamPresenter = new ExamPresenter(ExamActivity.this, ExamActivity.this, mISpeedUpService);
                startExamAndOptimizeDelay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears the service and presenter so startExamAndOptimizeDelay does nothing after the
         * connection is lost.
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
     * Of the service callbacks, only the running-process list is forwarded to the presenter; scan
     * progress, cache, data and auto-run updates are ignored.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateScanProgress(int scanTyoe, String content, long scanSize, int scanCount) {
        }

        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long freeMemory,int what) throws RemoteException {
            mExamPresenter.UpdateRunningProcessList(runningProcessList);
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) throws RemoteException {
        }

        @Override
        public void UpdateAppDataList(List<AppCacheInfo> appCacheList) throws RemoteException {

        }

        @Override
        public void UpdateBackgroundAutoRunAppList(List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList) throws RemoteException {
        }
    };

    /**
     * IExamView
     */

    @Override
    public void onExamStart() {

    }

    @Override
    public void onBackgroundExamFinish(int score) {
    }

    /**
     * The item count is fixed here, so items reported after this call are not part of the staged
     * reveal.
     */
    @Override
    public void onExamAndOptimizeFinish() {
        // 一键体检完成时调用
        optimizedItemSize = optimizedList.size();
        startAnim();
    }

    @Override
    public void onListViewUpdate() {
        // 体检项改变时调用
        refreshListItem();
    }

    /**
     * Only collects the item; nothing is drawn until the reveal starts.
     */
    @Override
    public void onFoundOptimizedItem(ExamListItem listItem) {
        optimizedList.add(listItem);

    }

    @Override
    public void onFoundUnOptimizedItem(ExamListItem listItem) {
        unOptimizedList.add(listItem);
    }

    /**
     * Builds one exam row. Only RelativeLayout rows are reused; any other view the adapter passes
     * in is replaced by a freshly inflated row.
     */
    @Override
    public View updateViewInfo(CommonListItem data, int position, View convertView, ViewGroup parent) {
        Button itemStateBtn;
        ExamListItem itemExamListItem;
        RelativeLayout itemSpeedItemLayout;
        itemExamListItem = (ExamListItem) data;

        // 只复用非TextView、非LinearLayout的convertView
        if ((null != convertView) && !(convertView instanceof TextView || convertView instanceof LinearLayout)) {
            itemSpeedItemLayout = (RelativeLayout) convertView;
        } else {
            itemSpeedItemLayout = new RelativeLayout(this);
            layoutInit(itemSpeedItemLayout, R.layout.exam_one_key_item);
        }

        TextView itemAppName = (TextView) itemSpeedItemLayout.findViewById(R.id.refName); // 项目内容
        itemAppName.setTextColor(this.getResources().getColor(R.color.medium_text));
        itemStateBtn = (Button) itemSpeedItemLayout.findViewById(R.id.itemStates); // 立即优化按钮
        ImageView itemOK = (ImageView) itemSpeedItemLayout.findViewById(R.id.itemOK); // 安全图标
        itemOK.setBackgroundTintList(ColorStateList.valueOf(currentThemeColor));
        ImageView itemNotOK = (ImageView) itemSpeedItemLayout.findViewById(R.id.itemNotOK); // 威胁图标
        ProgressBar itemProgressBar = (ProgressBar) itemSpeedItemLayout.findViewById(R.id.itemProgressBar); // 进度条

        // The tag carries the item into the shared click listener, so a recycled row's button
        // always acts on the item it currently shows.
        itemStateBtn.setTag(itemExamListItem); // 给立即优化按钮注册对应的ListItem

        // A SELECT item shows only the check icon and its okTitle. Every other state shows the
        // action button with the item's own text and its optimizeTitle.
        if (itemExamListItem.getStateType() == StateType.SELECT) {
            itemOK.setVisibility(View.VISIBLE); // 显示打勾图标
            itemNotOK.setVisibility(View.GONE);
            itemProgressBar.setVisibility(View.GONE);
            itemStateBtn.setVisibility(View.GONE);
            itemAppName.setText(itemExamListItem.okTitle);
        } else {
            itemOK.setVisibility(View.GONE);
            itemNotOK.setVisibility(View.GONE);
            itemProgressBar.setVisibility(View.GONE);
            itemStateBtn.setText(itemExamListItem.layoutBtnTxt);
            itemStateBtn.setVisibility(View.VISIBLE); // 显示立即优化按钮
            itemAppName.setText(itemExamListItem.optimizeTitle);
            // Red text marks items that still carry score (mScore > 0) but cannot be optimized in
            // the background.
            if (itemExamListItem.canBackgroudOptimize == false) {
                if (itemExamListItem.mScore > 0 && itemExamListItem.canBackgroudOptimize == false) {
                    itemAppName.setTextColor(this.getResources().getColor(R.color.permisson_red));
                }
            }
        }
        itemStateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamListItem examItem = (ExamListItem) v.getTag();
                examItem.doOptimize();
            }
        });
        // Rows drawn while the reveal is still running slide in. Once uiFreshRunnable has pushed
        // updatePosition past optimizedItemSize, later redraws are not animated.
        if (updatePosition <= optimizedItemSize) {
            // 每个listItem显示动画
            itemSpeedItemLayout.startAnimation(mAnimation);
        }
        return itemSpeedItemLayout;
    }

    private void layoutInit(RelativeLayout itemSpeedItemLayout, int listItemId) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(listItemId, itemSpeedItemLayout, true);
    }

    /**
     * Runs optimizedItemSize + 1 times. For a size of 3, updatePosition takes the values 0, 1 and
     * 2 for three partial lists, then 3 for the final list, and the last check (3 < 3) stops it
     * with updatePosition at 4. With no optimized items, the first run already shows the final
     * list.
     */
    private Runnable uiFreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshListView();
            if (updatePosition++ < optimizedItemSize) {
                mHandler.postDelayed(uiFreshRunnable, EXAM_DURATION);
            }

        }
    };
    /**
     * True when onPause removed a queued reveal step that onResume must post again.
     */
    private boolean pauseRefresh;

    private void startAnim() {
        updateListAtFixSchedule();
    }

    /**
     * While steps remain, shows the first updatePosition+1 optimized items reversed, so the newest
     * one is on top.
     */
    private void refreshListView() {
        if (updatePosition < optimizedItemSize) {
            List<CommonListItem> okList = new ArrayList<CommonListItem>();
            for (int i = 0; i <= updatePosition; i++) {
                okList.add(optimizedList.get(i));
            }
            Collections.reverse(okList);
            mListViewAdapter.clearSuject();
            mListViewAdapter.addSubjectDynamic(null, okList);
        } else {
            mListViewAdapter.clearSuject();
            // Reversing in place puts the final optimized group in the same newest-first order as
            // the staged steps.
            Collections.reverse(optimizedList);
            // The manual group is added before the optimized group, and each header carries its
            // list's count.
            mListViewAdapter.addSubjectDynamic(getString(R.string.exam_optimize_by_hand_item, unOptimizedList.size()), unOptimizedList);
            mListViewAdapter.addSubjectDynamic(getString(R.string.exam_need_optimized, optimizedList.size()), optimizedList);
            if (orientation == Configuration.ORIENTATION_PORTRAIT && slideUpViewLinear != null) {
                slideUpViewLinear.setEnableScrolling(true);
            }
            // Posted rather than run inline so the score and summary update after the adapter has
            // taken the new subjects.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A score of 90 or more reads as perfect; anything lower reads as average.
                    if (getScore() >= 90) {
                        mSummaryTextView.setText(getString(R.string.status_perfect));
                    } else {
                        mSummaryTextView.setText(getString(R.string.status_average));
                    }
                    panelContainer.endRotateAnim();
                    panelContainer.smoothToValue(getScore());
                }
            });
            return;
        }
    }

    /**
     * Called whenever an item changes state. The panel only animates when the stored score has
     * risen above the presenter's last score, and the summary only ever moves up to perfect here.
     */
    private void refreshListItem() {
        mListViewAdapter.notifyDataSetChanged();
        if (mExamPresenter.getLastScore() < getScore()) {
            panelContainer.smoothToValue(getScore());
            if (getScore() >= 90) {
                mSummaryTextView.setText(getString(R.string.status_perfect));
            }
        }
    }

    private void updateListAtFixSchedule() {
        // 定时更新优化项列表
        mHandler.post(uiFreshRunnable);
    }

    /**
     * Preset CT builds always show 100. Otherwise the stored result is used, and a missing setting
     * (-1) or any negative value also becomes 100; a stored 85 stays 85.
     */
    private int getScore() {
        int score = 100;
        if (XmlParseUtils.isPresetCTVersion()) {
            score = 100;
        } else {
            score = getExamScore();
        }
        return score < 0 ? 100 : score;
    }

    private int getExamScore() {
        // Returns -1 when no exam result has been saved yet.
        return SettingUtils.getIntSetting(this, "exam_result_score", -1);
    }
}
