/*
 * Sizes the top background and positions the storage and memory info panel from the slide-up
 * panel's initial top margin. onMeasure forwards the measured height to the slide-up view and,
 * whenever that height changes, flags the layout for recomputation. onLayout then does the
 * arithmetic once per change. onFinishInflate must have found the slide-up view before the first
 * measure.
 */
package com.talletia.heartyservice.mainui.ScoreExam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.SlideUpViewV2;

public class MainUIContainer extends RelativeLayout {
    private boolean mIsFirst = true;
    /**
     * Gap in raw pixels between the info panel and the exam button.
     */
    private int mSdCardAndMemGap = 10;
    private View mExamBtn;
    private SlideUpViewV2 slideUpView;
    private int mScreenHeight = 0;

    public MainUIContainer(Context context) {
        this(context, null);
    }

    public MainUIContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainUIContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        slideUpView = (SlideUpViewV2) findViewById(R.id.slideview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height taken from the measure spec, or 1920 when the spec is unspecified.
        int screenHeight = getDefaultSize(1920, heightMeasureSpec);
        // mScreenHeight starts at 0, so the first non-zero measure always forwards the height and
        // reruns the layout step.
        if (screenHeight != mScreenHeight) {
            mScreenHeight = screenHeight;
            slideUpView.setScreenHeight(mScreenHeight);
            mIsFirst = true;
            Log.i("ddd", "Robin SlideUpView MainUIContainer onMeasure mScreenHeight="+mScreenHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIsFirst) {
            mIsFirst = false;
            SlideUpViewV2 slideUpView = (SlideUpViewV2) findViewById(R.id.slideview);
            int mainBgHeight = slideUpView.getInitMarginTop();
            View mainBgView = findViewById(R.id.main_ui_top_bg);
            RelativeLayout.LayoutParams lp = (LayoutParams) mainBgView.getLayoutParams();
            // Extends the background 4 pixels past the slide-up view's initial top.
            lp.height = mainBgHeight + 4;

            mExamBtn = findViewById(R.id.exam_btn);

            View memInfo = findViewById(R.id.sdcard_mem_info);
            RelativeLayout.LayoutParams memLP = (LayoutParams) memInfo.getLayoutParams();

            int infoHeight = getResources().getDimensionPixelSize(R.dimen.main_ui_sdcard_mem_info);
            int examBtnGap = getResources().getDimensionPixelOffset(R.dimen.exam_btn_bottom_margin);
            // Stacks upward from the slide-up top. For example, a top of 800, info 60, gap 10,
            // button 120 and button margin 40 gives 800 - 60 - 10 - 120 - 40 = 570. The button's
            // measured height is valid here because measuring has already run.
            int memMarginTop = slideUpView.getInitMarginTop() - infoHeight - mSdCardAndMemGap - mExamBtn.getMeasuredHeight() - examBtnGap;
            memLP.topMargin = memMarginTop;
            updateViewLayout(memInfo, memLP);
        }
    }
}
