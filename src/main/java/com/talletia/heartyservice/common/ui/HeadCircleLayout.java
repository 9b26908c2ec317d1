/*
 * Builds a scan and score widget by stacking an inner background image, a rotating scan surface,
 * an optional blinking overlay and an inflated CircleProgressBar in one FrameLayout, later
 * children drawing above earlier ones. Styled attributes are parsed first because the constructor
 * uses the colors, width and drawables they set when building the children. Progress events from
 * the bar arrive through CircleProgressBar.CallBack and are forwarded to the listener set with
 * setCallBack, and endScanAnim reports the scan end. Two alpha loops, one on the blinking overlay
 * and one on the inner background, ping-pong between paired animators through their end listeners
 * and stop when the shared endBlink flag is set by endBlinking, which also runs when the window
 * becomes invisible or gone.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

public class HeadCircleLayout extends FrameLayout implements CircleProgressBar.CallBack {

    // The circular progress bar
    private CircleProgressBar mCircleProgress;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    private ImageView mInnerBg;
    /** 扫描时的旋转画布 */
    private RotateSurfaceView rotateView;
    /** 呼吸灯 */
    private ImageView blinkingView;
    private ImageView testView;

    // 以下为动画对象
    ObjectAnimator RotateAnim = null;
    ObjectAnimator BlinkAnim = null;
    ObjectAnimator BlinkAnim1 = null;
    ObjectAnimator BgBlinkAnim = null;
    ObjectAnimator BgBlinkAnim1 = null;

    // CircleLayout中间的drawable
    private Drawable mInnerDrawable = null;

    /**
     * Forwarded to the progress bar only when positive.
     */
    private int progressDuration = 0;
    /**
     * Shared stop flag for both blink loops, read by their end listeners.
     */
    private boolean endBlink = false;

    private int progressStartColor = 0;
    private int progressEndColor = 0;
    private float mProgressWidth = 0.0f;
    private int blinkingDrawableId = 0;
    /**
     * Integer part of the last progress passed to the single-value showProgressBar, before its
     * display adjustment.
     */
    private int realProgress = 0;

    /**
     * Scan animation duration in milliseconds.
     */
    private int mScanDuration = 2000;

    public HeadCircleLayout(Context context) {
        this(context, null);
    }

    public HeadCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        // Must run before the children are built, since it fills mInnerDrawable, the colors and
        // the width used below.
        resolveAttribute(attrs);
        mLayoutInflater = LayoutInflater.from(mContext);

        mInnerBg = new ImageView(mContext);
        // Falls back to the default inner background when no drawable attribute was given.
        if (mInnerDrawable == null)
            mInnerBg.setBackgroundResource(R.drawable.ic_scanne_inner_bg);
        else
            mInnerBg.setBackgroundDrawable(mInnerDrawable);
        mInnerBg.setVisibility(View.VISIBLE);
        addView(mInnerBg);

        rotateView = new RotateSurfaceView(mContext);
        // Hidden until startScanAnim.
        rotateView.setVisibility(View.GONE);
        addView(rotateView);

        // Inflated without attaching so the callback and styling are applied first; added last, so
        // it draws on top.
        mCircleProgress =
            (CircleProgressBar) mLayoutInflater.inflate(R.layout.circle_progress_view, this, false);
        mCircleProgress.setCallBack(this);

        // A value of 0 means the color attribute was absent; colors are applied when either one is
        // set.
        if (progressEndColor != 0 || progressStartColor != 0) {
            mCircleProgress.setProgressColor(progressStartColor, progressEndColor);
        }

        if (mProgressWidth > 0.0f) {
            mCircleProgress.setProgressBarWidth(mProgressWidth);
        }

        addView(mCircleProgress);
    }

    private void resolveAttribute(AttributeSet attrs) {
        // 解析自定义属性
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.HeadCircleLayout);
        // getIndexCount covers only the attributes actually present, so absent ones keep their
        // field defaults.
        int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    progressStartColor = ta.getColor(0, 0);
                    break;
                case 1:
                    progressEndColor = ta.getColor(1, 0);
                    break;
                case 2:
                    // Falls back to the progressbar_width dimension when the attribute has no
                    // usable value.
                    mProgressWidth =
                        (int) ta.getDimension(2, getResources()
                            .getDimensionPixelSize(R.dimen.progressbar_width));
                    break;
                case 3:
                    Drawable blinkingBgBg = ta.getDrawable(3);
                    // Created at most once. Because attribute parsing runs before the inner
                    // background is added, this overlay sits beneath it in draw order; if setup
                    // throws, the view is dropped.
                    if (blinkingView == null) {
                        blinkingView = new ImageView(mContext);
                        try {
                            blinkingView.setBackgroundDrawable(blinkingBgBg);
                            addView(blinkingView);
                        } catch (Exception e) {
                            blinkingView = null;
                        }
                    }
                    break;
                case 4:
                    mInnerDrawable = ta.getDrawable(4);
                    break;
            }
        }
        // TypedArray must be recycled after reading.
        ta.recycle();
    }

    private CallBack mCallBack;

    // 回调接口，外界通过实现此接口来处理该界面的事务。
    public interface CallBack {
        /**
         * 扫描开始开始回调函数
         */
        void onScanAnimStart();

        /**
         * 扫描动画重复开始回调函数
         */
        void onScanAnimRepeat();

        /**
         * 扫描动画结束回调函数
         */
        void onScanAnimEnd();

        /**
         * 进度条更新回调函数
         *
         * @param progress 当前进度
         */
        void onProgressUpdate(float progress);

        /**
         * 进度条进度结束回调函数
         */
        void onProgressEnd();
    }

    public void setCallBack(CallBack callback) {
        mCallBack = callback;
    }

    /**
     * Relays progress from the bar to this view's listener, if one is set.
     */
    @Override
    public void onUpdateProgress(float progress) {
        if (null != mCallBack) {
            mCallBack.onProgressUpdate(progress);
        }
    }

    @Override
    public void onProgressShowEnd() {
        if (null != mCallBack) {
            mCallBack.onProgressEnd();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void showProgressBar(float progress, boolean changed, int speedType) {
        realProgress = (int) progress;
        // The shown value is adjusted while realProgress keeps the request: 80 displays as 77, 100
        // stays 100, and 0 or less displays as 1.
        if (progress >= 60f && progress < 100f) {
            progress -= 3f;
        } else if (progress <= 0f) {
            progress = 1f;
        }
        mCircleProgress.setVisibility(View.VISIBLE);
        mCircleProgress.setProgress(progress, changed,speedType);
    }

    public void endProgressAnim() {
        mCircleProgress.endProgressAnim();
    }

    public void showProgressBar(float startPro, float endPro, int maxTime, boolean changed,int speedType) {
        mCircleProgress.setVisibility(View.VISIBLE);
        // Equal ends are set directly with no animation.
        if (Float.compare(startPro, endPro) == 0) {
            mCircleProgress.setProgress(startPro, false,0);
        } else {
            mCircleProgress.setProgress(startPro, endPro, changed, maxTime,speedType);
        }
    }

    public void showProgressAsScore(float startPro, float endPro) {
        mCircleProgress.setVisibility(View.VISIBLE);
        if (Float.compare(startPro, endPro) == 0) {
            mCircleProgress.setProgress(startPro, false,0);
        } else {
            // Both ends get the same 3-point reduction in the 60..100 band, then animate over 500
            // ms; 50 to 90 animates 50 to 87.
            if (startPro >= 60f && startPro < 100f) {
                startPro -= 3f;
            }
            if (endPro >= 60f && endPro < 100f) {
                endPro -= 3f;
            }
            mCircleProgress.setProgress(startPro, endPro, true, 500,0);
        }
    }

    public void hideProgressBar() {
        if (mCircleProgress != null)
            mCircleProgress.setVisibility(View.GONE);
    }

    public void setNormalBg() {
        mInnerBg.setBackgroundResource(R.drawable.ic_scanne_inner_bg);
    }

    public void startScanAnim() {
        rotateView.setVisibility(View.VISIBLE);
        rotateView.startRotate();
    }

    /**
     * Reports the scan end to the listener; startScanAnim makes no start callback.
     */
    public void endScanAnim() {
        rotateView.endRotate();
        rotateView.setVisibility(View.INVISIBLE);
        if (mCallBack != null) {
            mCallBack.onScanAnimEnd();
        }
    }

    public void disappareProgressBar(int time) {
        if (mCircleProgress != null) {
            // 0 hides at once, a positive time fades alpha from 1 to 0 over that many milliseconds
            // before hiding, and a negative time does nothing.
            if (time == 0) {
                mCircleProgress.setVisibility(View.GONE);
            }
            if (time > 0) {
                ObjectAnimator oa =
                    ObjectAnimator.ofFloat(mCircleProgress, "alpha", new float[] {
                            1f, 0f
                    });
                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCircleProgress.setVisibility(View.GONE);
                    }
                });
                oa.setDuration(time);
                oa.start();
            }
        }
    }

    /**
     * 中间背景显示一个闪烁的背景
     */
    public void showBlinkingBg() {

        // Clears the stop flag so a loop ended earlier can run again.
        endBlink = false;

        if (blinkingView == null) {
            blinkingView = new ImageView(mContext);
            blinkingView.setBackgroundResource(R.drawable.ic_exam_blinking);
            blinkingView.setVisibility(View.VISIBLE);
            addView(blinkingView);
        }
        blinkingView.setVisibility(View.VISIBLE);

        // The animators are built once and reused, and each stays bound to the overlay view that
        // existed when it was created.
        if (BlinkAnim1 == null) {
            BlinkAnim1 =
                ObjectAnimator.ofFloat(blinkingView, "alpha", new float[] {
                        0.1f, 1f
                });
            BlinkAnim1.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fade-in leg always hands off to the fade-out leg; the stop check happens
                    // only after the fade-out ends.
                    BlinkAnim.start();
                }

            });
            BlinkAnim1.setDuration(1000L);
            BlinkAnim1.setStartDelay(1000L);
        }

        if (BlinkAnim == null) {

            BlinkAnim =
                ObjectAnimator.ofFloat(blinkingView, "alpha", new float[] {
                        1f, 0.1f
                });
            BlinkAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!endBlink) {
                        BlinkAnim1.start();
                    }
                }

            });
            BlinkAnim.setDuration(1000L);
            BlinkAnim.setStartDelay(500L);
        }

        // One cycle takes 500 + 1000 ms of fade-out plus 1000 + 1000 ms of fade-in, 3500 ms in
        // all.
        BlinkAnim.start();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Stops blinking when the window is hidden, so the loops do not keep running out of view.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            endBlinking();
        }
    }

    /**
     * 呼吸模式，即中心的背景透明度发生变化
     */
    public void blinkBg() {
        if (BgBlinkAnim1 == null) {
            // Fade-in leg: 0.4 to 1 over 800 ms after a 500 ms delay; together with the 800 + 1200
            // ms fade-out leg, one cycle takes 3300 ms.
            BgBlinkAnim1 = ObjectAnimator.ofFloat(mInnerBg, "alpha", new float[] {0.4f, 1f});
            BgBlinkAnim1.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When stopped, alpha is restored to 1 instead of starting the other leg.
                    if (endBlink) {
                        mInnerBg.setAlpha(1f);
                    } else {
                        BgBlinkAnim.start();
                    }
                }
            });
            BgBlinkAnim1.setDuration(800L);
            BgBlinkAnim1.setStartDelay(500L);
        }

        if (BgBlinkAnim == null) {
            BgBlinkAnim = ObjectAnimator.ofFloat(mInnerBg, "alpha", new float[] {1f, 0.4f});
            BgBlinkAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (endBlink) {
                        mInnerBg.setAlpha(1f);
                    } else {
                        BgBlinkAnim1.start();
                    }
                }
            });
            BgBlinkAnim.setDuration(1200L);
            BgBlinkAnim.setStartDelay(800L);
        }

        endBlink = false;
        // The loop starts with the fade-out leg.
        BgBlinkAnim.start();
    }

    public void addRotateListener(RotateSurfaceView.RotateListener rotateListener) {
        rotateView.addRotateListener(rotateListener);
    }

    public void removeRotateListener() {
        rotateView.removeRotateListener();
    }

    /**
     * 结束闪烁效果
     */
    public void endBlinking() {
        // Running animators are not cancelled; each loop stops when its next end listener sees the
        // flag.
        endBlink = true;
        mInnerBg.setAlpha(1f);
        if (blinkingView != null)
            blinkingView.setVisibility(View.GONE);

    }

    /**
     * 设置扫描动画的时长
     * 
     * @param time 时长
     */
    public void setScanDuration(int time) {
        mScanDuration = time;
        // Applies the new duration to an existing rotate animator; the value is stored in either
        // case.
        if (RotateAnim != null) {
            RotateAnim.setDuration(mScanDuration);
        }
    }

    /**
     * 设置进度条的起始和结束颜色
     * 
     * @param start 起始颜色
     * @param end 结束颜色
     */
    public void setProgressBarColor(int start, int end) {
        mCircleProgress.setProgressColor(start, end);
    }

    /**
     * 设置进度条变化动画时长
     * 
     * @param time
     */
    public void setProgressDuration(int time) {
        progressDuration = time;
        // Zero or negative durations are ignored.
        if (progressDuration > 0) {
            if (mCircleProgress != null) {
                mCircleProgress.setDuration(progressDuration);
            }
        }
    }

}
