/*
 * Shows an exam score as a circular progress gauge with a rotating arrow, or a "no exam" state
 * when the score is negative. initScore is the entry point: it looks up the child views, then
 * either animates the gauge up to the score or sweeps it full and back before crossfading a
 * placeholder image into text. Child views are cached in fields that are filled both on the first
 * layout pass and by each method that needs them, so calls can come before or after layout.
 * setArrowProgress keeps the arrow's rotation proportional to the gauge's progress.
 */
package com.talletia.heartyservice.mainui.ScoreExam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AnimationUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.mifavor.widget.ActivityZTE;

public class ExamContainer extends RelativeLayout {
    private static final String TAG = "ExamContainer";
    /**
     * Largest arrow rotation in degrees, reached when progress equals the gauge's max.
     */
    private static float SWEEP_ANGLE = 250.5f;

    private CircleProgressBarV2 mCircleProgress;
    private TextView mScoreView;

    /**
     * Stays true until the first onLayout, so the child view lookups there run only once.
     */
    private boolean mIsFirst = true;

    private ActivityZTE activityZTE;

    private View mArrow = null;

    private View mUnitView;

    /**
     * Length in milliseconds of the score sweep; the background color animation runs for twice
     * this.
     */
    private int mAnimationDuration = 1000;
    private int mStartBgColor;
    private int mEndBgColor;
    private int mScoreLevel;

    private View mNoExamContainer;
    private View mNoExamImg;
    private View mNoExamText;

    private View mMainBgTopView;

    public ExamContainer(Context context) {
        this(context, null);
    }

    public ExamContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The cast requires this view to be inflated with the host activity as its context; any
        // other Context throws ClassCastException.
        activityZTE = (ActivityZTE) context;

        mStartBgColor = getResources().getColor(R.color.circle_progress_last_low);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Later layout passes skip the lookups because the fields already hold the views.
        if (mIsFirst) {
            mIsFirst = false;
            mNoExamContainer = findViewById(R.id.no_exam_container);
            mNoExamImg = findViewById(R.id.no_exam_img);
            mNoExamText = findViewById(R.id.no_exam_text);
            mCircleProgress = (CircleProgressBarV2) findViewById(R.id.circle_progressv2);
            mArrow = findViewById(R.id.circle_arrow);
            LogUtil.i(TAG, "ExamContainer onLayout is First");
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Animation
    // ////////////////////////////////////////////////////////////////////////

    public void showNoExamTextUIWithAnimation() {
        // Looked up again here because this can run before the first layout has cached the views.
        if (mNoExamContainer == null) {
            mNoExamContainer = findViewById(R.id.no_exam_container);
        }

        if (mNoExamImg == null) {
            mNoExamImg = findViewById(R.id.no_exam_img);
        }

        if (mNoExamText == null) {
            mNoExamText = findViewById(R.id.no_exam_text);
        }

        // The text is made visible at alpha 0 so it can fade in while the image fades out over it.
        mNoExamContainer.setVisibility(View.VISIBLE);
        mNoExamImg.setVisibility(View.VISIBLE);
        mNoExamText.setAlpha(0);
        mNoExamText.setVisibility(View.VISIBLE);

        Animator hideNoExamImage = AnimationUtils.getAlphaAnimation(mNoExamImg, 1000,
                1.0f, 0f);
        Animator showNoExamText = AnimationUtils.getAlphaAnimation(mNoExamText, 1000,
                0f, 1.0f);

        AnimatorSet animatorSet = AnimationUtils.combineAnimator(hideNoExamImage, showNoExamText);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the crossfade ends, the image is removed from layout so only the text
                // remains.
                mNoExamImg.setVisibility(View.GONE);
                mNoExamText.setVisibility(View.VISIBLE);
            }
        });
        // This set-level duration applies to both child animators and replaces their own 1000 ms
        // values.
        animatorSet.setDuration(1000L);
        animatorSet.start();
    }

    public void showNoExamImage() {
        // Only reverses the text state when the text is currently not GONE; otherwise nothing
        // changes.
        if (mNoExamText != null && mNoExamText.getVisibility() != View.GONE) {
            mNoExamImg.setAlpha(1.0f);
            mNoExamImg.setVisibility(View.VISIBLE);
            mNoExamText.setVisibility(View.GONE);
        }
    }

    public void showExamUIWhenNoExamV2() {
        // Relies on tryInitExamView, called from initScore, having found the unit view first.
        mUnitView.setVisibility(View.GONE);

        // Progress rises from 0 to 100 and falls back to 0 over 2000 ms after a 600 ms delay; when
        // it ends, the no-exam crossfade starts.
        ValueAnimator animatorV2 = ValueAnimator.ofFloat(0, 100, 0);
        animatorV2.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                showNoExamTextUIWithAnimation();
            }
        });
        animatorV2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                if (mCircleProgress == null) {
                    mCircleProgress = (CircleProgressBarV2) findViewById(R.id.circle_progressv2);
                }
                mCircleProgress.setProgress(progress);
                setArrowProgress(progress);
            }
        });
        animatorV2.setDuration(2000L);
        animatorV2.setStartDelay(600L);
        animatorV2.start();
    }

    public void setStartBgColor(int color) {
        mStartBgColor = color;
    }

    private void setArrowProgress(float progress) {
        if (mArrow == null) {
            mArrow = findViewById(R.id.circle_arrow);
        }
        // Maps progress linearly onto the arc: if getMax returned 100, a progress of 86 gives
        // 250.5 * 86 / 100 = 215.43 degrees.
        float curSweepAngle = SWEEP_ANGLE * progress / mCircleProgress.getMax();
        mArrow.setRotation(curSweepAngle);
    }

    private void tryInitExamView() {
        if (mNoExamContainer == null) {
            mNoExamContainer = findViewById(R.id.no_exam_container);
        }

        if (mNoExamImg == null) {
            mNoExamImg = findViewById(R.id.no_exam_img);
        }

        if (mNoExamText == null) {
            mNoExamText = findViewById(R.id.no_exam_text);
        }

        if (mScoreView == null) {
            mScoreView = (TextView) findViewById(R.id.score);
        }

        if (mUnitView == null) {
            mUnitView = findViewById(R.id.main_exam_score_unit);
        }
    }

    private void showScoreView(int score) {
        // Switches from the no-exam state to the score state before the gauge animation starts.
        mUnitView.setVisibility(View.VISIBLE);
        mNoExamContainer.setVisibility(View.GONE);
        mNoExamImg.setVisibility(View.GONE);
        mNoExamText.setVisibility(View.GONE);

        // The text shows the exact score, while the gauge animates only to the even-rounded
        // mScoreLevel.
        mScoreView.setText(Integer.toString(score));
        mScoreView.setVisibility(View.VISIBLE);

        startScoreProgressAnimationV2();
    }

    private void startScoreProgressAnimationV2() {
        // Animates from 0 to mScoreLevel over mAnimationDuration, with the same 600 ms delay as
        // the no-exam sweep.
        ValueAnimator mScoreAnimator = ValueAnimator.ofFloat(0, mScoreLevel);
        mScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                if (mCircleProgress == null) {
                    mCircleProgress = (CircleProgressBarV2) findViewById(R.id.circle_progressv2);
                }
                mCircleProgress.setProgress(progress);
                setArrowProgress(progress);
            }
        });
        mScoreAnimator.setDuration(mAnimationDuration);
        mScoreAnimator.setStartDelay(600L);
        mScoreAnimator.start();
    }

    private void startBackgroundColorAnimation() {
        // With a zero duration, the background is set straight to the low color resource before
        // the animator is built.
        if (mAnimationDuration == 0) {
            mMainBgTopView.setBackgroundColor(getResources().getColor(R.color.circle_progress_last_low));
        }
        ColorDrawable currentTheme = (ColorDrawable) mMainBgTopView.getBackground();

        // ArgbEvaluator blends each channel of the start and end colors separately rather than
        // interpolating the packed int.
        ValueAnimator bgAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mStartBgColor, mEndBgColor);
        Log.i(TAG, "Robin currentTheme = mStartBgColor= " + mStartBgColor + ", end=" + mEndBgColor);
        bgAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });

        bgAnimation.setDuration(mAnimationDuration * 2);
        bgAnimation.setStartDelay(600L);
        bgAnimation.start();
    }

    private void setStatusBarBg(int color) {
        // The indicator color is changed only when this configuration flag is true.
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            activityZTE.setIndicatorColor(color);
        }
    }

    public void initScore(int score) {
        // Odd scores are rounded down for the gauge, so 87 gives a level of 86 and 90 stays 90.
        if (score % 2 != 0) {
            mScoreLevel = score - 1;
        } else {
            mScoreLevel = score;
        }
        tryInitExamView();
        // A negative score stands for no exam: the gauge sweeps and the placeholder shows instead
        // of a number.
        if (score < 0) {
            showExamUIWhenNoExamV2();
        } else {
            showScoreView(score);
        }
    }

    /**
     * This view's background is what the color animation reads, so it has to be set before that
     * animation runs.
     */
    public void setMainTopBgView(View bgView) {
        mMainBgTopView = bgView;
    }

}
