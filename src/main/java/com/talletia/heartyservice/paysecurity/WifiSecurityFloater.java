/*
 * Shows one overlay view through the window manager, either with a progress image and text or with
 * text only, and lets callers hide it at once or after a slide-out animation. Static entry points
 * hold sLock while they create, reuse or drop a single instance. Each instance moves between three
 * State objects. Entering a visible state builds the window parameters and inflates the layout on
 * first use, then adds the view once. The hidden state removes the view. A settings button on the
 * overlay closes it and opens a single-choice dialog, which is tracked in sDialog.
 */
package com.talletia.heartyservice.paysecurity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.reflect.Field;

public class WifiSecurityFloater {
    private static final String TAG = "WifiSecurityFloater";
    /**
     * Type codes passed to show; intToState maps any other value to the hidden state.
     */
    public static final int SHOW_TYPE_HIDE = 0;
    public static final int SHOW_TYPE_CHECKING = 1;
    public static final int SHOW_TYPE_FINISH = 2;
    /**
     * The current instance, or null when nothing is displayed; hide(false) resets it, so the next
     * show builds fresh window parameters and layout.
     */
    private static WifiSecurityFloater sWifiSecurityFloater = null;
    /**
     * The dialog opened from the settings button; it is kept so that a later click can dismiss it
     * before opening a new one.
     */
    private static AlertDialog sDialog = null;
    private static Object sLock = new Object();

    /**
     * Set only after addView succeeds and cleared only after removeView succeeds, so a failed add
     * or remove leaves it unchanged.
     */
    private boolean mIsFloaterShown = false;
    private State mCurrSate = null;
    private ValueAnimator mProcAnimator;
    /**
     * When true, the end or cancel of the quit animation calls hide(false); it is cleared before
     * every deliberate cancel so that a restart does not tear the overlay down.
     */
    private boolean mResetWhenAniEnd;

    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mParams = null;
    private View mLayout = null;
    private View mFrameFinish = null;
    private TextView mFinishTxt = null;
    private View mProImg = null;
    private View mSettingImg = null;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mInScreenX;
    private float mInScreenY;
    /**
     * Cached status bar height in pixels; 0 means it has not been read yet.
     */
    private int mStatusBarHeight = 0;

    /**
     * Field initializers have already built the three states by the time this body runs, so
     * mHideState is non-null here.
     */
    private WifiSecurityFloater() {
        mCurrSate = mHideState;
    }

    /**
     * Cancels any pending quit animation first, so an earlier hide(true) cannot remove the overlay
     * after new content arrives. A hide request with no instance returns without creating one. For
     * example, a first show(SHOW_TYPE_CHECKING, "x") creates the instance, leaves the hidden
     * state, adds the view and sets the text.
     */
    public static void show(int type, String txt) {
        synchronized (sLock) {
            if (sWifiSecurityFloater != null) {
                sWifiSecurityFloater.clearQuitAnimation();
            }
            if (sWifiSecurityFloater == null) {
                if (type == SHOW_TYPE_HIDE) {
                    return;
                }
                sWifiSecurityFloater = new WifiSecurityFloater();
            }
            sWifiSecurityFloater.setState(type, txt);
        }
    }

    /**
     * With true, the instance stays alive until the animation's end callback calls hide(false).
     * With false, the view is removed now and the instance is discarded.
     */
    public static void hide(boolean completed) {
        synchronized (sLock) {
            if (sWifiSecurityFloater != null) {
                if (completed) {
                    sWifiSecurityFloater.startQuitAnimation();
                } else {
                    sWifiSecurityFloater.clearQuitAnimation();
                    sWifiSecurityFloater.setState(SHOW_TYPE_HIDE, null);
                    sWifiSecurityFloater = null;
                }
            }
        }
    }

    public static boolean isShown() {
        synchronized (sLock) {
            return sWifiSecurityFloater != null ? sWifiSecurityFloater.mIsFloaterShown : false;
        }
    }

    /**
     * Runs only while the overlay is on screen, recomputing its position and width for the new
     * display size.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        synchronized (sLock) {
            if ((sWifiSecurityFloater != null) && (sWifiSecurityFloater.mIsFloaterShown)) {
                sWifiSecurityFloater.onConfigurationChangedInner(newConfig);
            }
        }
    }

    private void onConfigurationChangedInner(Configuration newConfig) {
        updateLayoutParams();
    }

    /**
     * Uses the same geometry as checkParam but leaves y unchanged. At 1920x1080 the width is 810
     * and x is 1110, flush with the right edge; at 1080x1920 the width is 810 and x is 270.
     */
    private void updateLayoutParams() {
        Log.d(TAG, "test debug isChargeAp updateLayoutParams, mIsFloaterShown = " +  mIsFloaterShown);
        if (mIsFloaterShown && mParams != null && mWindowManager != null && mLayout != null ) {
            Point pt = new Point();
            mWindowManager.getDefaultDisplay().getSize(pt);
            if(pt.x > pt.y){
                mParams.x = pt.x - pt.y * 3 / 4;
                mParams.width = pt.y * 3 / 4;
            }else {
                mParams.x = pt.x / 4;
                mParams.width = pt.x * 3 / 4;
            }			
            mWindowManager.updateViewLayout(mLayout, mParams);
		}
    }

    /**
     * init runs only on an actual state change, while invalidate runs on every call, so repeated
     * show calls with the same type just update the text.
     */
    private void setState(int type, String txt) {
        State state = intToState(type);
        if (mCurrSate != state) {
            mCurrSate = state;
            mCurrSate.init();
        }
        mCurrSate.invalidate(txt);
    }

    private State intToState(int type) {
        switch (type) {
            case SHOW_TYPE_CHECKING:
                return mCheckingState;
            case SHOW_TYPE_FINISH:
                return mFinishState;
            default:
                return mHideState;
        }
    }

    public static synchronized void setDialog(AlertDialog dialog) {
        sDialog = dialog;
    }

    /**
     * Creates the window manager handle, the layout parameters and the inflated layout once, then
     * reuses them across state changes. Child views are looked up and the click listener is set
     * again on every call.
     */
    private void checkParam() {
        if (SysInfo.isMFV4_0UP()) {
        }
        Context context = HeartyServiceApp.getDefault();

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            mParams.format = 1;
            // The not-focusable flag lets key input go to whatever is underneath, and top-left
            // gravity makes x and y offsets from the screen's top-left corner.
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            mParams.gravity = Gravity.LEFT | Gravity.TOP;
            mParams.alpha = 0.6f;
			Point pt=new Point();
            mWindowManager.getDefaultDisplay().getSize(pt);
            // Places the overlay just below the status bar.
            mParams.y=getStatusBarHeight(context);
            if(pt.x > pt.y){
                mParams.x = pt.x - pt.y * 3 / 4;
                mParams.width = pt.y * 3 / 4;
            }else {
                mParams.x = pt.x / 4;
                mParams.width = pt.x * 3 / 4;
            }
            mParams.height = context.getResources()
                    .getDimensionPixelSize(R.dimen.safe_wifi_view_height);
        }
        if (mLayout == null) {
            mLayout = LayoutInflater.from(context).inflate(R.layout.wifi_sercurity_float_layout, null);
        }
        mFrameFinish = mLayout.findViewById(R.id.frame_finish);
        mProImg = mLayout.findViewById(R.id.proImg);
        mFinishTxt = (TextView) mLayout.findViewById(R.id.finishTxt);
        mProImg = mLayout.findViewById(R.id.loadingImg);
        mSettingImg = mLayout.findViewById(R.id.settingImg);
        // Removes the overlay and discards the instance before dismissing any previous dialog,
        // then builds a single-choice dialog preselected with the current stored setting.
        mSettingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "test debug isChargeApp onClick start");
                hide(false);
                if (sDialog != null) {
                    try {
                        sDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    setDialog(null);
                }
                final Bundle bundle = new Bundle();
                Resources resources = HeartyServiceApp.getDefault().getResources();
                bundle.putString("title",
                                 resources.getString(R.string.wifi_security_setting));
                bundle.putString("positive",
                                 resources.getString(R.string.ok));
                bundle.putString("negative",
                                 resources.getString(R.string.cancel));
                final CharSequence[] items =
                        resources.getTextArray(R.array.pay_security_setting);
                final int check = PaySecuritySettingUtils.getWifiSecurityCheckingState();

                // The first listener records the tapped item in the bundle. The second reads that
                // choice, falls back to the initial one if nothing was tapped, and saves it only
                // when it differs. The dismiss listener clears sDialog only if it still points to
                // this dialog, so a newer dialog is not forgotten.
                AlertDialog dialog = NoticeDlgUtil.showSingleChoiceDlg(bundle, items, check,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int item) {
                                bundle.putInt("choose_id", item);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int item) {
                                final int result = bundle.getInt(
                                                       "choose_id",
                                                       check);
                                if (result != check) {
                                    PaySecuritySettingUtils.setWifiSecurityCheckingState(result);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (sDialog == dialog) {
                                    setDialog(null);
                                }
                            }
                        });
                // Stored so that the next click on the settings button can dismiss it.
                setDialog(dialog);
            }
        });
    }

    // Reads the system status bar height through the internal resource class; falls back to 50.
    private int getStatusBarHeight(Context context){
        // The reflective lookup happens only once per instance; later calls return the cached
        // value.
        if(mStatusBarHeight == 0){
            try {
                Class<?> cs= Class.forName("com.android.internal.R$dimen");
                Object obj = cs.newInstance();
                Field f = cs.getField("status_bar_height");
                // The static field holds a resource id, which is then converted to a pixel size
                // through the app's resources.
                int x = (Integer) f.get(obj);
                mStatusBarHeight =  context.getResources().getDimensionPixelSize(x);
            }catch (Exception e) {
                mStatusBarHeight = 50;
                Log.e(TAG, "",e);
            }
        }
        return mStatusBarHeight;
    }

    /**
     * Clears the flag before cancelling so the cancel callback does not call hide(false), and puts
     * the frame back in place. The animator is dropped so startQuitAnimation builds a new one.
     */
    private void clearQuitAnimation(){
        if(mProcAnimator != null && mProcAnimator.isRunning()){
            mResetWhenAniEnd = false;
            mProcAnimator.cancel();
            mFrameFinish.setTranslationX(0f);
        }
        mProcAnimator = null;
    }

    /**
     * Animates from 0 to 1 over 800 ms and moves the finish frame right by value times the window
     * width; with a width of 810, a value of 0.5 gives 405 px. If an animation is already running,
     * it is cancelled with the flag cleared, then restarted.
     */
    private void startQuitAnimation(){
        if(mProcAnimator == null){
            mProcAnimator = ValueAnimator.ofFloat(0f, 1F);
            mProcAnimator.setDuration(800);
            mProcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    mFrameFinish.setTranslationX(mParams.width * value);
                }
            });

            mProcAnimator.addListener(new AnimatorListenerAdapter() {
                @Override  
                public void onAnimationEnd(Animator animator) {
                     super.onAnimationEnd(animator);
                     if(mResetWhenAniEnd){
                          hide(false);
                     }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if(mResetWhenAniEnd){
                         hide(false);
                    }
                }
            });
        } else if(mProcAnimator.isRunning()){
            mResetWhenAniEnd = false;
            mProcAnimator.cancel();
        }
        // Set after any cancel, so only the finish of this run triggers hide(false).
        mResetWhenAniEnd = true;
        mProcAnimator.start();
    }

    /**
     * Entering needs no work; invalidate removes the view if it is shown and ignores the text. If
     * removal throws, mIsFloaterShown stays true.
     */
    private final State mHideState = new State() {
        @Override
        void init() {
        }

        @Override
        void invalidate(String txt) {
            if (mIsFloaterShown) {
                try {
                    mWindowManager.removeView(mLayout);
                    Log.d(TAG, "test debug isChargeAp mHideState invalidate 000, mIsFloaterShown = "+mIsFloaterShown);
                     mIsFloaterShown = false;
                } catch (Exception e) {
                    Log.d(TAG, "test debug isChargeAp mHideState invalidate 111, e="+e);
                }
            }
        }
    };
    /**
     * Adds the view only if it is not already shown and resets any translation left by a cancelled
     * quit animation. It then shows the progress image next to the text.
     */
    private final State mCheckingState = new State() {
        @Override
        void init() {
            checkParam();
            if (!mIsFloaterShown) {
                try {
                    mWindowManager.addView(mLayout, mParams);
                    Log.d(TAG, "test debug isChargeAp mCheckingState init 000, mIsFloaterShown = "+mIsFloaterShown);
                    mIsFloaterShown = true;
                } catch (Exception e) {
                    Log.d(TAG, "test debug isChargeAp mCheckingState init 111, e="+e);
                }
            }
            mFrameFinish.setTranslationX(0f);
            mProImg.setVisibility(View.VISIBLE);
            mFrameFinish.setVisibility(View.VISIBLE);
        }

        @Override
        void invalidate(String txt) {
            Log.d(TAG, "test debug isChargeAp mCheckingState invalidate, mIsFloaterShown = "+mIsFloaterShown);
            mFinishTxt.setText(txt);
        }
    };
    /**
     * Same setup as the checking state, except the progress image is hidden so only the text frame
     * remains.
     */
    private final State mFinishState = new State() {
        @Override
        void init() {
            checkParam();
            if (!mIsFloaterShown) {
                try {
                    mWindowManager.addView(mLayout, mParams);
                    Log.d(TAG, "test debug isChargeAp mFinishState init 000, mIsFloaterShown = "+mIsFloaterShown);
                    mIsFloaterShown = true;
                } catch (Exception e) {
                    Log.d(TAG, "test debug isChargeAp mFinishState init 111  ,e="+e);
                }
            }
            mFrameFinish.setTranslationX(0f);
            mProImg.setVisibility(View.GONE);
            mFrameFinish.setVisibility(View.VISIBLE);
        }

        @Override
        void invalidate(String txt) {
            Log.d(TAG, "test debug isChargeAp mFinishState invalidate, mIsFloaterShown = "+mIsFloaterShown);
            mFinishTxt.setText(txt);
        }
    };

    /**
     * init is called once on entering a state; invalidate is called on every setState with the
     * caller's text, which may be null.
     */
    private abstract class State {
        abstract void init();

        abstract void invalidate(String txt);
    }


}
