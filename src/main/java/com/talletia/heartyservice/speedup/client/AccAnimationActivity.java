/*
 * Plays a one-shot memory-clean animation over a launcher shortcut and then shows how much memory
 * was freed. onCreate filters out rapid repeat launches and positions everything from the intent's
 * source bounds. It then posts icon animations built from installed app icons, starts a timed
 * rotate-and-scale sequence on the ball view, and binds to the speed-up service. The service
 * callback delivers the running process list, starts the cleanup and later reports free memory,
 * and memDecrease is derived from that report. The last rotation's end listener reveals the result
 * from memDecrease and unProtectedCount, and the activity finishes itself 3000 ms later or
 * whenever it stops.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.ui.CircleProgressBar;
import com.talletia.heartyservice.common.ui.WaveView;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.SpeedUpService;
import com.talletia.mifavor.widget.ActivityHTS;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public class AccAnimationActivity extends ActivityHTS {
    private static final String TAG = "AccAnimationActivity";
    private View mWaterView = null;
    private View mRotateView;
    private View mBallContainer = null;
    private TextView mPercentView = null;
    private CircleProgressBar mProgreeBar = null;
    private WaveView mWaveView = null;

    private static final int ANIM_DURATION = 1000;
    private static final int CLEAR_ANIM_DELAY = 300;
    private static final float PANEL_WIDTH_FACTOR = 2.5f;
    private boolean mIsAtRight = false;
    private static final int SHOW_ICON_NUM = 15;

    private static final int HIDE_CONTAINOR_VIEW = 3;

    private int mTranslateDistance = 0;

    /**
     * Pixel sizes read from dimension resources in initValues; mAccIconSize is the side of every
     * flying icon.
     */
    private int mAccSize = 0;
    private int mAccPanelWidth = 0;
    private int mAccIconSize = 0;
    /**
     * Available memory captured in initValues before cleaning starts; the what == 1 callback
     * subtracts it from the reported free memory.
     */
    private long memOld = 0;
    private int appCountOld = 0;
    private ViewGroup mContainer;
    private int screenWidth = 0;
    private Context mContext;
    private Rect sourceBounds;
    private static final int UPDATE_LIST_RUNNING_PROCESS = 1;

    private static final int UPDATE_CLOSE_RUNNING_PROCESS = 2;
    /**
     * mBound holds the result of bindService, so onDestroy unbinds only if a bind actually
     * succeeded; mConnected tracks the live connection.
     */
    private boolean mConnected = false;
    private boolean mBound = false;
    private ISpeedUpService mISpeedUpService = null;
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();

    /**
     * Connection callbacks run when the service binds or drops. The activity registers for results
     * on connect and unregisters on disconnect.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                // Registration comes first so the callback is in place before the list request
                // answers with what == 0.
                mISpeedUpService.listRunningProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService
                            .unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the reference lets a later startClearApp see that no service is attached.
            mISpeedUpService = null;
            mConnected = false;
        }
    }

    private InstalledPackages mInstalledPackages = null;
    /**
     * Pool of icon views whose animation has ended. ClearItem polls from it before creating a new
     * view, so the container does not grow by one view per posted icon.
     */
    private Queue<ImageView> mCachedImageView = new LinkedList<ImageView>();
    private long mFreeMemory = 0;
    /**
     * Number of listed processes that passed the is_checked and mediaFlag test in the what == 0
     * callback. The result screen shows the deep-acc button only when this is above zero.
     */
    private int unProtectedCount = 0;
    /**
     * Bytes reported as freed. It is written by the service callback and read by the result
     * runnable. If the callback has not set it by then, it is still 0 and the generic result text
     * is shown.
     */
    private long memDecrease = 0;

    RelativeLayout.LayoutParams iconParam;
    private ImageView mCleanFinishImg = null;
    private Animation mShowCleanResultAnimation = null;
    private boolean mCleanFlag = false;

    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Call order matters: setupViews must run before initValues, because initValues hides
     * mContainer when there are no source bounds. initValues must run before loadAnimItem, because
     * the icon positions use screenWidth and ClearItem uses iconParam.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        Log.i(TAG, "1 AccAnimationActivity onCreate");
        Intent intent = getIntent();
        String action = intent.getAction();
        // Launches that arrive too close together are dropped. Example: lastClickTime 10,000 and
        // now 10,800 gives diff 800, which is at most 1000, so the activity finishes without
        // updating the stamp; a tap at 11,100 (diff 1,100) then proceeds and records 11,100.
        long diffTime = Calendar.getInstance().getTimeInMillis()
                - SpeedupSettingUtils.lastClickTime;
        if (diffTime <= MIN_CLICK_DELAY_TIME) {
            finish();
            return;
        } else {
            SpeedupSettingUtils.lastClickTime = Calendar.getInstance()
                    .getTimeInMillis();
        }
        // When the launcher asks for a shortcut, the activity only installs it and exits, without
        // animating.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            StandardInterfaceUtils.addAccShortcutToLauncher(this);
            finish();
            return;
        }
        Log.i(TAG, "2 AccAnimationActivity onCreate,diffTime=" + diffTime
                + ",lastClickTime="
                + SpeedupSettingUtils.lastClickTime);
        setContentView(R.layout.acc_animation);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setupViews();
        initValues();
        initViewParam(sourceBounds);
        loadAnimItem();

        // The animation is started before the service bind; the result phase reads whatever the
        // callback has stored by the time it runs.
        startRotateAni();
        startClearApp();
    }

    /**
     * Looks up the views, gives the wave its colour and wires the deep-acc button. That button
     * hands off to DeepAccActivity in a new task, hides this overlay and finishes it.
     */
    private void setupViews() {
        mBallContainer = findViewById(R.id.acc_ball_contain);
        mPercentView = (TextView) findViewById(R.id.percent);

        mContainer = (ViewGroup) findViewById(R.id.container);
        View btnDeepAcc = findViewById(R.id.btn_deep_acc);

        mProgreeBar = (CircleProgressBar) findViewById(R.id.circle_progress);
        mRotateView = findViewById(R.id.rotate_view);
        mWaveView = (WaveView) findViewById(R.id.wave);
        // The wave view is switched to a software layer before its colours are set.
        mWaveView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWaveView.setWaveColorTop(getResources().getColor(
                R.color.wave_speed_color));
        mWaveView.setWaveColorBottom(getResources().getColor(
                R.color.wave_speed_color));

        mCleanFinishImg = (ImageView) findViewById(R.id.clean_finish_img);
        mCleanFinishImg.setImageResource(R.drawable.clear_check_svg);
        float newProgress = (SysInfo.getTotalMemory() - SysInfo
                .getAvailMemory()) * 1f / SysInfo.getTotalMemory();
        Log.d(TAG, "setupViews,newProgress="+newProgress);
        btnDeepAcc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AccAnimationActivity.this,
                        DeepAccActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                mContainer.setVisibility(View.GONE);
                finish();
            }
        });
    }

    private void initViewParam(Rect rect) {
    }

    /**
     * Loads the resource sizes and the memory baseline, and turns the launcher icon's source
     * bounds into the shared icon layout params.
     */
    private void initValues() {
        mInstalledPackages = InstalledPackages.getInstance();
        long total = SysInfo.getTotalMemory();
        long available = SysInfo.getAvailMemory();

        mContext = AccAnimationActivity.this;
        Resources res = getResources();
        mAccSize = res.getDimensionPixelSize(R.dimen.acc_size);
        mAccPanelWidth = res.getDimensionPixelSize(R.dimen.acc_panel_width);
        mAccIconSize = res.getDimensionPixelSize(R.dimen.acc_icon_size);
        // The used-memory fraction is computed only when total exceeds available; otherwise
        // percentOld stays 0. Example: total 4 GB and available 1 GB gives 0.75.
        if (total > available)
            percentOld = (float) (total - available) / total;
        memOld = SysInfo.getAvailMemory();
        Intent intent = getIntent();
        // getSourceBounds returns the launcher icon's rectangle in screen coordinates. Without it
        // there is nothing to anchor to, so the activity finishes and iconParam stays null.
        sourceBounds = intent.getSourceBounds();
        if (sourceBounds == null) {
            mContainer.setVisibility(View.GONE);
            finish();
        } else {
            DisplayMetrics dm = res.getDisplayMetrics();
            screenWidth = dm.widthPixels;
            // The icon counts as on the right when its horizontal centre is at or past mid-screen.
            // Example: left 800, width 200 on a 1080-wide screen gives 900 >= 540, so it is on the
            // right.
            mIsAtRight = sourceBounds.left + sourceBounds.width() / 2 >= screenWidth / 2;

            // A single LayoutParams instance is shared by every icon ImageView, so all icons start
            // at the launcher icon's position.
            iconParam = new RelativeLayout.LayoutParams(mAccIconSize,
                    mAccIconSize);
            iconParam.leftMargin = sourceBounds.left;
            // The status bar height is taken off the top because source bounds are measured from
            // the screen top.
            iconParam.topMargin = sourceBounds.top - getStatusBarHeight();
        }
    }

    /**
     * Uses the third-party packages as the icon source; loadFromMap falls back to system packages
     * when there are none.
     */
    private void loadAnimItem() {
        Map<String, PackageInfo> thridPartMap = mInstalledPackages
                .getThirdPartPackages();
        loadFromMap(thridPartMap);
    }

    private void loadFromMap(Map<String, PackageInfo> appMap) {
        if (appMap == null || appMap.size() <= 0) {
            // no third-party apps: fall back to the system packages
            appMap = InstalledPackages.getInstance().getSystemPackages();
        }
        Set<Map.Entry<String, PackageInfo>> set = appMap.entrySet();
        // The fixed seed makes the same positions and delay steps come out on every run.
        Random r = new Random(47);

        int generateNum = 0;
        generateIconAnim(set, r, generateNum, 300);
    }

    /**
     * Posts one ClearItem per entry and recurses until 30 ordinary icons and one final icon have
     * been posted, which is 31 in all. Example: with 5 entries, six passes post 30 icons, and the
     * seventh call posts the last icon and returns. Each post is delayed 0 to 45 ms more than the
     * one before.
     */
    private void generateIconAnim(Set<Map.Entry<String, PackageInfo>> set, Random r,
            int generateNum, int delay) {
        if (set == null || set.size() == 0) {
            return;
        }
        Drawable drawable = null;
        for (Map.Entry<String, PackageInfo> entry : set) {
            drawable = InstalledPackages.getIcon(entry.getKey());
            float angle = 360.0f * r.nextFloat();
            // nextInt(4) gives 0 to 3 thirds of the width, which is then clamped to between a
            // quarter and a half of the width. Example on a 1080 screen: 0 becomes 270, 360 stays,
            // 720 and 1080 become 540.
            int radius = screenWidth / 3 * r.nextInt(4);
            if (radius < (screenWidth / 4)) {
                radius = screenWidth / 4;
            } else if (radius > (screenWidth / 2)) {
                radius = screenWidth / 2;
            }
            // The start offset lies on a circle of that radius; each icon is animated toward the
            // fixed offset of 20, 20.
            int fromX = (int) (radius * Math.cos(angle));
            int fromY = (int) (radius * Math.sin(angle));
            int toX = 20;
            int toY = 20;
            // Once 30 icons are queued, the next one is marked as last and the whole generation
            // stops. The return exits the recursion, so the update to delay after it has no
            // effect.
            if (generateNum >= SHOW_ICON_NUM*2) {
                generateNum++;
                mHandler.postDelayed(new ClearItem(drawable, true, fromX, toX, fromY, toY, 300),
                        delay);
                delay += (r.nextInt(10) * 5);
                return;
            } else {
                generateNum++;
                mHandler.postDelayed(new ClearItem(drawable, false, fromX, toX, fromY, toY,300),
                        delay);
                delay += (r.nextInt(10) * 5);
            }
        }

        // keep cycling through the set until enough icons have been posted
        generateIconAnim(set, r, generateNum, delay);
    }

    /**
     * Only HIDE_CONTAINOR_VIEW does work here: it shows the finish check mark. The other two
     * message codes are accepted but ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_LIST_RUNNING_PROCESS:
                break;
            case UPDATE_CLOSE_RUNNING_PROCESS:
                break;
            case HIDE_CONTAINOR_VIEW:
                // The show animation is loaded once and reused. A second message cancels the
                // running one before restarting it.
                if (mShowCleanResultAnimation == null) {
                    mShowCleanResultAnimation = AnimationUtils.loadAnimation(
                            mContext, R.anim.scan_result_show);
                } else {
                    mShowCleanResultAnimation.cancel();
                }
                mCleanFinishImg.setVisibility(View.VISIBLE);
                mCleanFinishImg.startAnimation(mShowCleanResultAnimation);
                break;
            default:
                Log.e(TAG,"handleMessage error type="
                        +msg.what);
                break;
            }
        }
    };
    /**
     * Separate handler that only posts the delayed start of the rotate sequence.
     */
    private Handler mHandlerStart = new Handler();
    /**
     * Shows one app icon and starts its clear animation from the stored offsets. When the
     * animation ends, the view is hidden and returned to mCachedImageView for reuse.
     */
    private class ClearItem implements Runnable {
        private Drawable drawable;
        private boolean isLastIcon = false;
        private int fromX;
        private int toX;
        private int fromY;
        private int toY;
        private ImageView icon;
        private int duration;

        public ClearItem(Drawable drawable, boolean isLastIcon, int fromX,
                int toX, int fromY, int toY,int duration) {
            super();
            this.drawable = drawable;
            this.fromX = fromX;
            this.toX = toX;
            this.fromY = fromY;
            this.toY = toY;
            this.isLastIcon = isLastIcon;
            this.duration = duration;
        }

        @Override
        public void run() {
            AnimatorListenerAdapter aniListerner = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    icon.setVisibility(View.GONE);
                    mCachedImageView.offer(icon);
                }
            };
            // iconParam is null when initValues found no source bounds; icon runnables that were
            // already posted then just close the activity.
            if (iconParam == null) {
                mContainer.setVisibility(View.GONE);
                finish();
                return;
            }
            // A new view is created and added to the container only when the pool is empty;
            // otherwise a finished view is reused, still holding the shared params.
            if (mCachedImageView.isEmpty() && iconParam != null) {
                icon = new ImageView(mContext);
                icon.setLayoutParams(iconParam);
                mContainer.addView(icon);
            } else {
                icon = mCachedImageView.poll();
            }
            try {
                // Exceptions from setting the drawable are only logged, so the icon is still shown
                // and animated.
                icon.setImageDrawable(drawable);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException e:" + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Exception e:" + e.getMessage());
            }
            icon.setVisibility(View.VISIBLE);
            Animator clearAnim = AnimatorAcc.getClearAnimator(icon, duration, aniListerner, fromX, toX, fromY,
                            toY);
            clearAnim.start();
        }
    }
    /**
     * On Lollipop and later, paints the container background and starts a 600 ms circular reveal
     * of the container. Older SDKs only log a message.
     */
    private void generateIconAnimDismiss(View view, View ballView) {
        Log.i(TAG, " 1 generateIconAnimDismiss,sdk="
                + android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mContainer.setBackgroundColor(getResources().getColor(
                    R.color.speedup_backgroud));
            try {
                // The reveal's end radius is the container's larger side. Example: 1080 x 1920
                // gives 1920, so the reveal grows from radius 1 to cover the screen.
                int cicular_R = (view.getHeight() / 2 > view.getWidth() / 2) ? view
                        .getHeight() : view.getWidth();
                // The reveal centre is the icon's top-left margin plus a third of the ball's width
                // and height. Example: margins 100 and 300 with a 300 px ball gives 200, 400.
                int startX = iconParam.leftMargin + ballView.getWidth() / 3;
                int startY = iconParam.topMargin + ballView.getHeight() / 3;
                Animator animator = null;
                Class mClass = null;
                Class mClassArr[] = null;
                Method m = null;
                Log.i(TAG, " 2 generateIconAnimDismiss,startX=" + startX
                        + ",startY=" + startY + ",cicular_R=" + cicular_R);
                try {
                    // ViewAnimationUtils.createCircularReveal is looked up reflectively
                    mClass = Class.forName("android.view.ViewAnimationUtils");
                    mClassArr = new Class[] { View.class, int.class, int.class,
                            float.class, float.class };
                    m = mClass.getMethod("createCircularReveal", View.class,
                            int.class, int.class, float.class, float.class);
                    Log.i(TAG, " 3 generateIconAnimDismiss");
                    // createCircularReveal is static, so the receiver passed to invoke is ignored.
                    animator = (Animator) m.invoke(mClass, view, startX, startY,
                            1, cicular_R);
                    Log.i(TAG, " 4 generateIconAnimDismiss");
                } catch (Exception e) {
                    Log.e(TAG, " 5 error call createCircularReveal=" + e);
                }

                animator.setDuration(600);
                animator.start();
                Log.i(TAG, " 6 generateIconAnimDismiss");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.e(TAG, "don't support animation");
        }
    }

    /**
     * Used-memory fraction taken at start in initValues.
     */
    private float percentOld;

    /**
     * Sums every value in the cleanup result as an Integer times 1024, doing the arithmetic in
     * long. Every value must be an Integer. A null argument returns 0. Example: values 2048 and
     * 1024 give 3,145,728.
     */
    private long getAllRunningPkgsMemories(ContentValues vContentValues) {
        long totalMemory = 0;
        if (vContentValues != null) {
            ArrayMap<String, Object> vArrayMap = vContentValues.getValues();
            Set<String> keys = vArrayMap.keySet();
            for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                String key = it.next();
                int vInt = (Integer) vArrayMap.get(key);
                totalMemory += vInt * 1024L;
            }
        }
        return totalMemory;
    }

    /**
     * Attached to the last rotation. Its end starts the result phase and schedules the activity's
     * finish.
     */
    private AnimatorListenerAdapter mSecondTranslateListerner = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            Log.d(TAG, " onAnimationStart");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            Log.d(TAG, " 1 onAnimationEnd");
            Log.d(TAG, " 2 onAnimationEnd");
            final View tipsView = findViewById(R.id.clear_tips);
            final View btn_deep_acc = findViewById(R.id.btn_deep_acc);
            Log.d(TAG, " 3 onAnimationEnd");
            // Scale-in listener. Its start triggers the circular reveal of the container. Its end
            // swaps the ball for the container, and 500 ms later shows the freed amount and the
            // tips.
            AnimatorListenerAdapter animl1 = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    generateIconAnimDismiss(mContainer, mBallContainer);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBallContainer.setVisibility(View.GONE);
                    mContainer.setVisibility(View.VISIBLE);
                    Log.d(TAG, " 4 onAnimationEnd");
                    tipsView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, " 5 onAnimationEnd,unProtectedCount="
                                    + unProtectedCount);
                            mContainer.setBackgroundColor(getResources().getColor(
                                    android.R.color.transparent));
                            mBallContainer.setVisibility(View.GONE);
                            // memDecrease is read only at this point, so the text reflects
                            // whatever the service callback stored before then.
                            updateClearMem(memDecrease);
                            // The tips always appear; the deep-acc button is shown only when some
                            // listed process was counted as unprotected.
                            if (unProtectedCount <= 0) {
                                tipsView.setVisibility(View.VISIBLE);
                                btn_deep_acc.setVisibility(View.GONE);
                            } else {
                                tipsView.setVisibility(View.VISIBLE);
                                btn_deep_acc.setVisibility(View.VISIBLE);
                            }
                        };
                    }, 500);
                };
            };

            // The ball scales from 0.5 to 1 over 150 ms. Adding the 500 ms post, the result text
            // appears about 650 ms after the rotation ends.
            Animator ballOuterScale1 = AnimatorAcc.getScaleAnimator(
                    mBallContainer, 150, animl1, 0.5f, 1f, 0.5f, 1f);
            ballOuterScale1.setStartDelay(0);
            ballOuterScale1.start();

            // Counted from the rotation's end, not the result display, so the result stays visible
            // for about 2350 ms before the activity closes.
            tipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.setVisibility(View.GONE);
                    mContainer.setVisibility(View.GONE);
                    finish();
                }
            }, 3000);

            Log.d(TAG, " 6 onAnimationEnd");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens whenever a bind was made, as tracked by mBound.
        if (mBound) {
            unbindService(mSpeedUpServiceConnection);
            mBound = false;
            mConnected = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The activity unregisters from the service and finishes whenever it leaves the foreground, so
     * it is never resumed later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop,mISpeedUpService=" + mISpeedUpService);
        try {
            if (mISpeedUpService != null)
                mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mContainer.setVisibility(View.GONE);
        finish();
    }

    /**
     * Places the ball over the launcher icon and runs the rotate and scale sequence. The 100 ms
     * post runs after onCreate has returned, when the ball's measured size is read.
     */
    private void startRotateAni() {
        mHandlerStart.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = getIntent();
                // The bounds are re-read from the intent, and the activity closes if they are
                // missing.
                sourceBounds = intent.getSourceBounds();
                if (sourceBounds == null) {
                    mContainer.setVisibility(View.GONE);
                    finish();
                    return;
                }
                // Centres the ball horizontally on the icon's centre.
                mBallContainer.setX(sourceBounds.left + sourceBounds.width() / 2
                        - mBallContainer.getWidth() / 2);
                // Centres the ball vertically on the icon, then lifts it by a quarter of its
                // height and the status bar height. Example: top 800, icon height 200, ball height
                // 400 and status bar 60 give 800 + 100 - 200 - 100 - 60 = 540.
                mBallContainer
                        .setY(sourceBounds.top + sourceBounds.height() / 2
                                - mBallContainer.getHeight() / 2
                                - mBallContainer.getHeight() / 4 - getStatusBarHeight());
                mBallContainer.setVisibility(View.VISIBLE);
                // The three rotations take 200, 1000 and 200 as their durations, and 0, 200 and
                // 1200 as their last arguments, which are the running totals of those durations.
                // Only the third carries mSecondTranslateListerner.
                Animator ballOuterRotate0 = AnimatorAcc.getRotateAnimator(
                        mRotateView, 50f, 0f, 200, 1, null, 0);
                ballOuterRotate0.start();
                Animator ballOuterRotate = AnimatorAcc.getRotateAnimator(
                        mRotateView, 936.411f, 0f, 1000, 1, null, 200);
                ballOuterRotate.start();
                Animator ballOuterRotate1 = AnimatorAcc.getRotateAnimator(
                        mRotateView, 100f, 0f, 200, 1, mSecondTranslateListerner, 1200);
                ballOuterRotate1.start();

                // After the ball has scaled in, the ring fills a full 360 over 800 ms, the wave
                // rises, and the check mark is shown 500 ms later through mHandler.
                AnimatorListenerAdapter animl1 = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgreeBar
                                .setProgress(0f, 360 * 1.0f, true, 800, 0);
                        mWaveView.setPercent(1.0f, 2.2f);
                        mHandler.sendEmptyMessageDelayed(HIDE_CONTAINOR_VIEW, 500);
                    }
                };

                Animator ballOuterScale = AnimatorAcc.getScaleAnimator(
                        mBallContainer, 800, animl1, 0.5f, 1.f, 0.5f, 1f);
                ballOuterScale.start();
            }
        }, 100);
    }

    /**
     * Binds only when no service interface is held yet. The connection callback then drives the
     * cleanup.
     */
    private void startClearApp() {
        if (mISpeedUpService == null) {
            Intent intent = new Intent(
                    "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            // Naming this app's package makes the intent explicit, which bindService requires on
            // Android 5.0 and later.
            intent.setPackage(getPackageName());
            mBound = bindService(intent, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Receives the service's results: what == 0 carries the running list and starts cleaning, and
     * what == 1 carries free memory after cleaning.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcesslist, long freeMemory,
                int what) throws android.os.RemoteException {
            Log.i(TAG, "clear end.will 11111,what=" + what);
            long dMemory = 0;
            // 0: running process list delivered, start cleaning
            if (what == 0) {
                // The counter is reset on each list delivery, so a repeated delivery does not add
                // to an earlier count.
                unProtectedCount = 0;
                if (runningProcesslist != null) {
                    for (RunningProcessInfo runningProcessInfo : runningProcesslist) {
                        if ((runningProcessInfo.is_checked == 0 || runningProcessInfo.is_checked == 4)
                                &&runningProcessInfo.mediaFlag != 3) {
                            unProtectedCount++;
                            Log.d(TAG, "unProtectedCount++"+", pkgname="+runningProcessInfo.packageName);
                        }
                    }
                    appCountOld = runningProcesslist.size();
                }
                // The clear type is set before either cleanup path below runs.
                mISpeedUpService.setClearType(1);
                if (SpeedUpService.hasMindsyncFeature()){
                    memDecrease = 0;
                    // On devices with the mindsync feature, cleanup runs in-process and
                    // memDecrease comes from the returned per-package values. A null result leaves
                    // memDecrease at 0.
                    ContentValues vContentValues = SpeedUpService.startBgAppCleanup(mContext, true , null);
                    if (vContentValues!=null) {
                        memDecrease = getAllRunningPkgsMemories(vContentValues);
                    }
                    Log.e(TAG, "memDec-->"+memDecrease);
                } else {
                    mISpeedUpService.closeRunningProcess(null);
                    Log.i(TAG, "clear end.will 2222,unProtectedCount=" + unProtectedCount);
                }
            // 1: cleaning finished, compute the released memory
            } else if (what == 1) {
                // The freed amount is the larger of two estimates: the rise in free memory since
                // memOld, and the sum of the listed processes' memory times 1024. Example: free
                // 1,900,000,000 minus old 1,800,000,000 gives 100,000,000, while processes 40,000
                // and 30,000 give 71,680,000, so 100,000,000 is kept.
                memDecrease = freeMemory - memOld;
                mFreeMemory = freeMemory;
                dMemory = 0;
                ArrayList<String> arr = new ArrayList<String>();
                if (runningProcesslist != null) {
                    for (RunningProcessInfo runningProcess : runningProcesslist) {
                        dMemory += runningProcess.memory * 1024L;
                        arr.add(runningProcess.packageName);
                    }
                    // The cleaned package names are passed to removeTask only when a list came
                    // with the result.
                    SpeedupSettingUtils.removeTask(arr);
                }
                if (dMemory > memDecrease) {
                    memDecrease = dMemory;
                }
                Log.i(TAG, "clear end.will update ui freeMemory="
                        + freeMemory + ",memDecrease=" + memDecrease);
            } else {
                Log.e(TAG, "AccAnimationActivity clean process error!");
            }

        };
    };

    /**
     * Formats the byte count with StringUtils for the running SDK. Any value of 0 or below,
     * including a negative difference, shows the generic result string instead.
     */
    private synchronized void updateClearMem(long clearedMem) {
        String clearMemStr = StringUtils.byteConverse2GMK(
                android.os.Build.VERSION.SDK_INT, this, clearedMem);
        TextView textMemClearCount = (TextView) findViewById(R.id.mem_textview);
        if (clearedMem > 0) {
            textMemClearCount.setText(getString(
                    R.string.success_release_garbage, clearMemStr));
        } else {
            textMemClearCount.setText(getString(
                    R.string.pm_clean_result));
        }
    }

    /**
     * Reads the status bar height through reflection on the internal dimension resource. Any
     * failure falls back to 50 pixels.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Field field = null;
        int statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            field = c.getField("status_bar_height");
            statusBarHeight = getResources().getDimensionPixelSize(
                    field.getInt(null));
        } catch (Exception e1) {
            e1.printStackTrace();
            statusBarHeight = 50;
        }
        return statusBarHeight;
    }
}
