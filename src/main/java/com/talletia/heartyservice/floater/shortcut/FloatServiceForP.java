/*
 * A started service that keeps a small overlay window showing the percentage of memory in use,
 * refreshed every 15 seconds through a handler, and lets the user drag it. A drag that goes far
 * enough sideways swaps the icon for a rocket and shows a launcher window at the bottom. Releasing
 * the view low on the screen opens a clearing activity. Otherwise the view docks to the nearer
 * side edge, with animation after a drag, or at once on a tap, which also opens a popup activity.
 * The docked position is kept in the private preferences file "prefs_float_shortcut" under "x" and
 * "y", and is read back on creation and on orientation change. Screen on and off broadcasts, and a
 * watchdog callback, pause refreshes and hide or show the overlay, all routed through the handler.
 */
package com.talletia.heartyservice.floater.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.Rotate3dAnimation;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.speedup.client.AccShortcutActivityV2;
import com.talletia.heartyservice.speedup.client.ShortcutPopupActivity;

public class FloatServiceForP extends Service {
    public static final String PREF_SHOW_SHORTCUT_FLOAT = "pref_show_shortcut_float";

    public static final String PREF_ALWAYS_SHOW_FLOAT = "pref_always_show_float";

    private static final String TAG = "FloatService";

    private WindowManager mWm = null;
    /**
     * Replaced by a fresh object in makeSmallViewLayoutParams during onCreate; the drag, dock,
     * clear and orientation code all write the small window's position into it.
     */
    private WindowManager.LayoutParams mSmallWMParams = new WindowManager.LayoutParams();

    private View mSmallView;
    private ImageView mSmallImage;
    private TextView mSmallText;
    private View mFloatContainer;
    private View mRocketLauncher;
    private LayoutInflater mInflater;

    // monitor when menu activity start, it may cover the floating dialog
    private LauncherStartWatchDog mLauncherStartWatchDog = null;

    /**
     * Filled by the same helper as the small view, but showRocketLauncher overwrites x and y
     * before the window is first added.
     */
    private WindowManager.LayoutParams mRocketLauncherWMParams = new WindowManager.LayoutParams();

    /**
     * True while the small view shows the rocket image: set by the first far-enough horizontal
     * move, cleared on release by hideRocketView.
     */
    private boolean isRocketShow = false;
    /**
     * True while the dragged view sits in the clear zone; it is recomputed on qualifying moves and
     * reset by startClear.
     */
    private boolean needClear = false;
    /**
     * Once set, setPercent returns early, so a refresh still queued after destruction does not
     * reschedule itself.
     */
    private boolean serviceDestroy = false;
    /**
     * While true, setPercent returns without reading memory or rescheduling, which ends the
     * refresh loop until the screen turns on.
     */
    private boolean screenOff = false;

    private static final int HIDE_FLOAT_MSG = 2;
    private static final int SHOW_FLOAT_MSG = 3;
    private static final int SET_MEM_MSG = 1;

    private int mScreenWidth;
    private int mScreenHeight;

    private int mCurSmallLeft = 0;
    private int mCurSmallTop = 0;

    /**
     * The last percentage shown; the text is only rewritten when a new reading differs from it.
     */
    private int mOldPercent = 0;
    /**
     * True while a flip or dock animation runs; the touch listener ignores events then.
     */
    private boolean animRunning = false;

    private Vibrator mVibrator;

    /**
     * The finger's offset inside the view and its raw screen position at touch down; moves are
     * measured against these.
     */
    private float mXDownInSelf;
    private float mYDownInSelf;
    private float mXDownRaw;
    private float mYDownRaw;

    /**
     * The rotation pivot is half of this dimension on both axes.
     */
    private float mDragIconSize;

    /**
     * True once the finger has moved more than CLICK_GAIN pixels on either axis in the current
     * gesture; on release it picks animated docking over the tap path.
     */
    private boolean mMovedEnough;

    /**
     * The memory refresh and every hide and show requested by the watchdog go through this
     * handler, so they run one at a time on the thread that created the service.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_MEM_MSG:
                    setPercent();
                    break;
                case HIDE_FLOAT_MSG:
                    hideFloatView();
                    break;
                case SHOW_FLOAT_MSG:
                    showFloatView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Threshold in raw pixels: a gesture that stays within 35 px of the down point on both axes
     * counts as a tap.
     */
    private static final int CLICK_GAIN = 35;

    private LauncherStartWatchDog.CallBack mWatchCallBack = new LauncherStartWatchDog.CallBack() {

        @Override
        public void hideFloatView() {
            // Any queued hide is dropped before sending, so at most one hide is pending;
            // showFloatView does the same for shows.
            if (mUpdateHandler.hasMessages(HIDE_FLOAT_MSG)) {
                mUpdateHandler.removeMessages(HIDE_FLOAT_MSG);
            }
            mUpdateHandler.sendEmptyMessage(HIDE_FLOAT_MSG);
        }

        @Override
        public void showFloatView() {
            if (mUpdateHandler.hasMessages(SHOW_FLOAT_MSG)) {
                mUpdateHandler.removeMessages(SHOW_FLOAT_MSG);
            }
            mUpdateHandler.sendEmptyMessage(SHOW_FLOAT_MSG);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        HeartyServiceApp.checkInServiceProcess();
        /*
         * Basic system variable
         */
        mWm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mDragIconSize = getResources().getDimension(R.dimen.floating_drag_size);
        mInflater = LayoutInflater.from(getApplicationContext());
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The order matters: the screen size must be known before the params helper runs, because
        // its default y is mScreenHeight / 2 - 40, and the params must exist before the view is
        // added.
        registerBroadcast();
        getScreenSize();
        makeSmallViewLayoutParams();
        makeRocketLauncherParams();
        createFloatingSmall();

        // The watchdog starts only after mSmallView exists, since the messages its callbacks send
        // reach code that reads the view.
        mLauncherStartWatchDog = new LauncherStartWatchDog(mWatchCallBack);
        mLauncherStartWatchDog.startWatch();

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The screen size is refreshed first, so the right edge and the default y use the new
        // dimensions.
        getScreenSize();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.i(TAG, "FloatService onConfigurationChanged....");
            SharedPreferences sp = getSharedPreferences(
                    "prefs_float_shortcut", Context.MODE_PRIVATE);
            // Only whether the saved x is zero matters here: 0 docks left, and any other value
            // docks right at the new screen width.
            int direction = sp.getInt("x", 0);
            if (direction == 0) {
                mSmallWMParams.x = 0;
            } else {
                mSmallWMParams.x = mScreenWidth;
            }
            // Landscape always centres the view vertically, 40 px above the middle, and ignores
            // the saved y; saveViewPosition stores nothing in landscape, so portrait gets back its
            // old spot.
            mSmallWMParams.y = mScreenHeight / 2 - 40;
            mWm.updateViewLayout(mSmallView, mSmallWMParams);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            SharedPreferences sp = getSharedPreferences(
                    "prefs_float_shortcut", Context.MODE_PRIVATE);
            mSmallWMParams.x = sp.getInt("x", 0);
            mSmallWMParams.y = sp.getInt("y", mScreenHeight / 2 - 40);
            mWm.updateViewLayout(mSmallView, mSmallWMParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand start service");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy stop service");
        // The flag is set before anything is torn down, so a refresh message still queued returns
        // early instead of touching the removed view.
        serviceDestroy = true;
        unregisterReceiver(mScreenReceiver);
        removeSmallView();
        if (mLauncherStartWatchDog != null) {
            mLauncherStartWatchDog.stopWatch();
        }
        Log.d("FloatingManager", "FloatService onDestroy");
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, intentFilter);
    }

    private void makeSmallViewLayoutParams() {
        mSmallWMParams = new WindowManager.LayoutParams();
        helperMakeViewLayoutParams(mSmallWMParams);
        mCurSmallLeft = mSmallWMParams.x;
        mCurSmallTop = mSmallWMParams.y;
    }

    private void makeRocketLauncherParams() {
        helperMakeViewLayoutParams(mRocketLauncherWMParams);
    }

    private void helperMakeViewLayoutParams(WindowManager.LayoutParams wmParams) {
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older levels
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input keeps going to the window underneath.
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 調整懸浮視窗顯示的停靠位置為左上角
        // 以屏幕左上角為原點，設置x、y初始值，相對於gravity
        SharedPreferences sp = getSharedPreferences(
                "prefs_float_shortcut", Context.MODE_PRIVATE);
        wmParams.x = sp.getInt("x", 0);
        // With nothing saved and a screen height of 1920, y defaults to 1920 / 2 - 40 = 920.
        wmParams.y = sp.getInt("y", mScreenHeight / 2 - 40);

        // 設置懸浮視窗的長和寬
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.RGBA_8888; // 背景透明
        wmParams.alpha = 1.0f; // 1 is fully opaque, 0 is fully transparent
    }

    private void createFloatingSmall() {
        mSmallView = mInflater.inflate(R.layout.floatsmall, null);
        mFloatContainer = mSmallView.findViewById(R.id.float_container);
        /*
         * These 2 widget is used to show percent
         */
        mSmallText = (TextView) mSmallView.findViewById(R.id.floatingview_mem);
        mSmallImage = (ImageView) mSmallView.findViewById(R.id.floatingview_imageview);
        // The first call shows the current value and starts the 15-second refresh loop.
        setPercent();

        mSmallView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!animRunning)// animation is rotating, so it cant be moved
                {
                    doOnTouch(event);
                }

                return false;
            }
        });

        try {
            mWm.addView(mSmallView, mSmallWMParams);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            // Without its window the service has nothing to show, so it ends.
            stopSelf();
        }

        // Starts the opening flip: after 300 ms the container turns from 0 to 90, then
        // DisplayNextView swaps the icon for the text and turns it back.
        applyRotation(1, 0, 90);

    }

    private void setPercent() {
        if (serviceDestroy || screenOff) {
            return;
        }
        // Removing before re-posting keeps one pending refresh, because the screen-on broadcast
        // also calls this method.
        mUpdateHandler.removeMessages(SET_MEM_MSG);
        mUpdateHandler.sendEmptyMessageDelayed(SET_MEM_MSG, 15000);

        // While the view is hidden the reading is skipped, but the refresh has already been
        // rescheduled above.
        if (mSmallView.getVisibility() == View.VISIBLE) {
            long totalMem = SysInfo.getTotalMemory();
            long availMen = SysInfo.getAvailMemory();
            long usedMem = totalMem - availMen;

            // Example: a total of 4000 and 1000 available give 3000 / 4000 * 100 = 75. The float
            // cast prevents integer division, which would give 0.
            final int newPercent = (int)((float)usedMem / totalMem * 100);
            // A result of 0 is never shown; an unchanged value leaves the text as it is.
            if ((mOldPercent != newPercent) && (newPercent > 0)) {
                mOldPercent = newPercent;

                final String percent = newPercent + "%";
                /*
                 * small mem use 10dp
                 */
                final SpannableString word = new SpannableString(percent);
                // Only the trailing percent sign gets the 10 dip size (true selects dip units);
                // the digits keep the TextView's own size.
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(10, true);
                word.setSpan(span, percent.length() - 1, percent.length(),
                        SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

                mSmallText.post(new Runnable() {
                    public void run() {
                        mSmallText.setText(word);
                    }
                });
            }
        }
    }

    private void hideFloatView() {
        if (mSmallView.getVisibility() == View.VISIBLE) {
            mSmallView.setVisibility(View.GONE);
        }
    }

    private void showFloatView() {
        // Each time the view becomes visible again, the flip animation replays.
        if (mSmallView.getVisibility() != View.VISIBLE) {
            mSmallView.setVisibility(View.VISIBLE);

            applyRotation(1, 0, 90);
        }
    }

    private void startPopupActivity() {
        // Runs on release when no clearing is pending: a drag docks with animation, while a tap
        // docks at once and opens the popup.
        if (mMovedEnough) {
            // if move enough, do not show popup activity
            dockSmallView(true);
        } else {
            // else show popup activity
            dockSmallView(false);
            startShortcutPopupActivity();
        }
    }

    private void startShortcutPopupActivity() {
        Intent intent = new Intent(this, ShortcutPopupActivity.class);
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showRocketLauncher() {
        // The launcher window is inflated and added once, on first use; after that only its
        // visibility changes.
        if (mRocketLauncher == null) {
            mRocketLauncher = mInflater.inflate(R.layout.rocket_launcher, null);
            int launcher_width = getResources().getDimensionPixelSize(R.dimen.rocket_cloud_r_width);
            // Centred horizontally: a 1080 px screen and a 600 px launcher give x = 240. A y equal
            // to the screen height puts it at the bottom edge.
            mRocketLauncherWMParams.x = (mScreenWidth - launcher_width) / 2;
            mRocketLauncherWMParams.y = mScreenHeight;
            mWm.addView(mRocketLauncher, mRocketLauncherWMParams);
        }
        mRocketLauncher.setVisibility(View.VISIBLE);
    }

    private void hideRocketLauncher() {
        if (mRocketLauncher != null) {
            mRocketLauncher.setVisibility(View.GONE);
        }
    }

    public void removeSmallView() {
        // A view whose add failed has no parent and is not removed.
        if (mSmallView != null && mSmallView.getParent() != null) {
            mWm.removeView(mSmallView);
        }
    }

    
    private void doOnTouch(MotionEvent event) {
        // Down stores the anchors and move drags the view. Up puts the normal icon back first,
        // hides the launcher, then clears or docks, and resets mMovedEnough for the next gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mXDownInSelf = event.getX();
                mYDownInSelf = event.getY();

                mXDownRaw = event.getRawX();
                mYDownRaw = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                updateSmallView(event);

                break;
            case MotionEvent.ACTION_UP:

                // needClear still holds the value from the last move, so the clear or dock choice
                // reflects where the finger was released.
                hideRocketView(event);
                hideRocketLauncher();
                if (needClear) {
                    startClear();
                } else {
                    startPopupActivity();
                }
                mMovedEnough = false;
                break;
            default:
                break;
        }
    }

    private void updateSmallView(MotionEvent event) {
        if (mSmallView != null) {
            float x = event.getRawX();
            float y = event.getRawY();
            // The window left is the raw finger x minus the grab offset, so the view keeps the
            // same point under the finger.
            mSmallWMParams.x = (int)(x - mXDownInSelf);
            if (isRocketShow) {

                // With the rocket shown, the view is raised by another half of the image height.
                // Example: raw y 1000, status bar 60, offset 30 and image height 100 give 1000 -
                // 60 - 30 - 50 = 860.
                mSmallWMParams.y = (int)(y - FloatingManager.getStatusBarHeight(this)
                        - mYDownInSelf - mSmallImage.getHeight() / 2);
            } else {

                mSmallWMParams.y = (int)(y - FloatingManager.getStatusBarHeight(this) - mYDownInSelf);
            }

            mWm.updateViewLayout(mSmallView, mSmallWMParams);
            LogUtil.i(TAG, "updateSmallViewPosition y =" + y + ",mSmallWMParams.y="
                    + mSmallWMParams.y);

            // Only horizontal travel past the threshold shows the rocket and launcher and checks
            // the clear zone; vertical travel alone just marks the gesture as a drag.
            if (Math.abs(x - mXDownRaw) > CLICK_GAIN) {
                mMovedEnough = true;
                showRocketView();
                showRocketLauncher();
                checkRocketPosition();
            }

            if (Math.abs(y - mYDownRaw) > CLICK_GAIN) {
                mMovedEnough = true;
            }
        }
    }

    private void checkRocketPosition() {
        int rocketY = mSmallWMParams.y;

        // The clear zone starts at the screen height minus the image height minus 220. Example:
        // 1920 and 100 give 1600, so y 1650 vibrates for 500 ms and sets needClear, and this
        // repeats on each qualifying move inside the zone.
        if (rocketY > (mScreenHeight - mSmallImage.getHeight() - 220)) {
            mVibrator.vibrate(500);
            needClear = true;
        } else {
            needClear = false;
        }

    }

    private void showRocketView() {
        if (!isRocketShow) {
            mSmallImage.setVisibility(View.VISIBLE);
            mSmallText.setVisibility(View.GONE);
            mSmallImage.setImageResource(R.drawable.rocketall);
            isRocketShow = true;
        }
    }

    private void hideRocketView(MotionEvent event) {
        // Puts the icon and text back and re-adds the window at the finger position without the
        // rocket's half-image lift; the view stays hidden during the remove and add.
        if (mSmallView != null && isRocketShow) {
            mSmallImage.setVisibility(View.GONE);
            mSmallText.setVisibility(View.VISIBLE);
            mSmallImage.setImageResource(R.drawable.floating_icon);
            mSmallView.setVisibility(View.GONE);

            float x = event.getRawX();
            float y = event.getRawY();

            mSmallWMParams.x = (int)(x - mXDownInSelf);
            mSmallWMParams.y = (int)(y - FloatingManager.getStatusBarHeight(this) - mYDownInSelf);

            mWm.removeView(mSmallView);
            mWm.addView(mSmallView, mSmallWMParams);
            mWm.updateViewLayout(mSmallView, mSmallWMParams);

            mSmallView.setVisibility(View.VISIBLE);
            isRocketShow = false;
        }
    }

    private void dockSmallView(boolean needAnimation) {

        // The nearer edge comes from comparing the left position with half the screen width: on a
        // 1080 px screen, x 400 docks left at 0 and x 700 docks right at 1080.
        if (mSmallWMParams.x < mScreenWidth / 2) {
            if (needAnimation) {
                startDockAnimation(mSmallWMParams.x, 0);
            } else {
                // On the tap path y snaps back to the saved value, so a tap also undoes any small
                // vertical shift before the position is saved.
                SharedPreferences sp = getSharedPreferences(
                        "prefs_float_shortcut",
                        Context.MODE_PRIVATE);
                mSmallWMParams.x = 0;
                mSmallWMParams.y = sp.getInt("y", mScreenHeight / 2 - 40);
                mWm.removeView(mSmallView);
                mWm.addView(mSmallView, mSmallWMParams);
                mSmallView.setVisibility(View.VISIBLE);

                saveViewPosition();
            }
        } else {
            if (needAnimation) {
                startDockAnimation(mSmallWMParams.x, mScreenWidth);
            } else {
                SharedPreferences sp = getSharedPreferences(
                        "prefs_float_shortcut",
                        Context.MODE_PRIVATE);
                mSmallWMParams.x = mScreenWidth;
                mSmallWMParams.y = sp.getInt("y", mScreenHeight / 2 - 40);
                mWm.updateViewLayout(mSmallView, mSmallWMParams);
                saveViewPosition();
            }

        }
    }

    /**
     * Only x is animated, over 400 ms; y stays where the drag left it, and the ending position is
     * saved, so a drag's new height persists.
     */
    private void startDockAnimation(final int start, final int end) {
        final ValueAnimator ani = ValueAnimator.ofInt(start, end);
        ani.setDuration(400);

        animRunning = true;
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                mSmallWMParams.x = (Integer) valueAnimator.getAnimatedValue();
                // Each frame checks for the view and cancels the animation if it is null, rather
                // than updating a window without a view.
                if (mSmallView == null) {
                    ani.cancel();
                } else {
                    mWm.updateViewLayout(mSmallView, mSmallWMParams);
                }

            }
        });

        ani.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                animRunning = false;
                // dock animation end , save view position
                saveViewPosition();

            }
        });

        ani.start();

    }

    /**
     * Snaps to the nearer edge at the saved y without animation or saving, clears needClear, then
     * opens the clearing activity.
     */
    private void startClear() {
        SharedPreferences sp = getSharedPreferences(
                "prefs_float_shortcut", Context.MODE_PRIVATE);

        mSmallWMParams.x = (mSmallWMParams.x < mScreenWidth / 2) ? 0 : mScreenWidth;
        mSmallWMParams.y = sp.getInt("y", mScreenHeight / 2 - 40);
        mWm.removeView(mSmallView);
        mWm.addView(mSmallView, mSmallWMParams);

        needClear = false;
        Intent intent = new Intent(this, AccShortcutActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /*
     * Handle Broadcast
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long startTime = LogUtil.startTimeTrace();
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // screenOff is cleared before setPercent, because that method returns early while
                // the flag is set; this call restarts the refresh loop.
                screenOff = false;
                setPercent();
                mLauncherStartWatchDog.resumeWatch();
                Log.d(TAG, "get ACTION_SCREEN_ON braocast");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "get ACTION_SCREEN_OFF braocast");
                // A refresh still queued will run once, return early and not reschedule, so
                // refreshes stop until the screen turns on.
                screenOff = true;
                mLauncherStartWatchDog.pauseWatch();
            }

            LogUtil.endTimeTrace(TAG, TAG + intent.getAction(), startTime);
        }
    };

    private void getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The pixel size for the current orientation, so width and height swap after rotation once
        // this is called again.
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    private void saveViewPosition() {
        // Landscape positions are never saved, so the portrait spot survives rotation; commit
        // writes synchronously before returning.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mCurSmallLeft = mSmallWMParams.x;
            mCurSmallTop = mSmallWMParams.y;
            SharedPreferences sp = getSharedPreferences(
                    "prefs_float_shortcut", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("x", mCurSmallLeft);
            edit.putInt("y", mCurSmallTop);
            edit.commit();
        }
    }

    private final class SwapViewsRunnable implements Runnable {
        /**
         * Picks which widget is shown after the flip: any value above -1 shows the text, and
         * anything else shows the icon.
         */
        private final int mPosition;

        public SwapViewsRunnable(final int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            final float centerX = mDragIconSize / 2;
            final float centerY = mDragIconSize / 2;
            Rotate3dAnimation rotation;
            // Both calls in this file pass position 1, so this branch runs: the percentage text
            // replaces the icon, and the container turns back from 90 to 0 over 500 ms.
            if (mPosition > -1) {
                mSmallImage.setVisibility(View.GONE);
                mSmallText.setVisibility(View.VISIBLE);
                mSmallText.requestFocus();

                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 50.0f, false);
            } else {
                mSmallText.setVisibility(View.GONE);
                mSmallImage.setVisibility(View.VISIBLE);
                mSmallImage.requestFocus();

                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 50.0f, false);
            }

            rotation.setDuration(500);
            // With no fill after, the container returns to its untransformed state; clearing
            // animRunning at the end allows dragging again.
            rotation.setFillAfter(false);
            rotation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    animRunning = false;
                }
            });
            rotation.setInterpolator(new DecelerateInterpolator());

            mFloatContainer.startAnimation(rotation);
        }
    }

    /**
     * Listens for the end of the first half of the flip and queues the swap that starts the second
     * half.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(final int position) {
            mPosition = position;
        }

        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            if (mSmallView != null) {
                // The swap runs from a runnable posted on the view's queue, after this end
                // callback has returned.
                mSmallView.post(new SwapViewsRunnable(mPosition));
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }
    }

    /**
     * The first half of the flip: it sets animRunning, shows the icon and hides the text, then
     * after 300 ms turns the container from start to end with acceleration over 500 ms. Fill after
     * holds the end angle until the swap begins the second half.
     */
    public void applyRotation(final int position, final float start, final float end) {

        animRunning = true;
        mSmallText.setVisibility(View.INVISIBLE);
        mSmallImage.setVisibility(View.VISIBLE);
        final float centerX = mDragIconSize / 2;
        final float centerY = mDragIconSize / 2;
        LogUtil.i(TAG, "applyRotation centerX=" + centerX + ",centerY=" + centerY);
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY,
                50.0f, false);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));
        rotation.setStartOffset(300);

        mFloatContainer.startAnimation(rotation);
    }
}
