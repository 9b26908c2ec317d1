/*
 * Drives the header of a scan screen: the constructor looks up the header views, three progress
 * colours and the container height, applies the theme colour, and sets up the list's entry
 * animation and the sliding scroll container. Callers pass running trash byte counts to
 * startSizeColorAnimation, which tweens from the last shown value to the newest one and hands each
 * step to displayTrashSize, where the formatted size is split into number and unit text. Scroll
 * callbacks from the slide container, through the inner listener, move and fade the header views
 * and switch the action bar title between the size-plus-deal text and the action text. destroySelf
 * ends a running size tween.
 */
package com.talletia.heartyservice.clear;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.SlideScrollView;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.interpolator.Ease;
import com.talletia.heartyservice.mainui.interpolator.EasingInterpolator;

/**
 * This class is to set animations of scanning ListView with different
 * processing Activities.
 */

public class ClearAnimationUtils {
	/**
	 * 1048576 is 1024 × 1024, one mebibyte in bytes.
	 */
	public static final long ONE_M = 1048576;
	private static final String TAG = "ClearAnimationUtils";
	/**
	 * Duration for a full 0-to-100 progress move; smaller moves get a proportional share.
	 */
	public static final int MAX_PROGRESS_DURATION = 500;// ms
	/**
	 * Sizes mProgressColors and bounds getCurColor, which reads mColorSizes up to index COLOR_NUM
	 * - 1, so that lookup needs at least three thresholds.
	 */
	public static final int COLOR_NUM = 3;

	/**
	 * Size the last tween ends at; the next tween starts here so the shown number keeps counting
	 * on from where it stopped.
	 */
	public long mLastValue = 0;
	/**
	 * Latest requested size, stored even while a tween runs so a later call can animate to it.
	 */
	private long mCurValue = 0;

	private Activity mActivity;
	private SlideScrollView mSlideScrollView;

	private String mSizeString = "0M";// trash size
	private int mTopContainerChangeSize = 150;
	private int mTopContainerHeight = 300;
	/**
	 * Subtracted, scaled by the two fade factors, from the header offset in onScrollTo.
	 */
	private int mClearMiddleBottomGap = 48;
	private String mDealText = "";
	private String mActionText = "";

	private long[] mColorSizes;
	private int[] mProgressColors;

	private View mScanningFrame = null;
	private View mScanningProgress = null;
	private View mTopContainer = null;
	private TextView mScanSize = null;
	private TextView mSizeUnit = null;
	private TextView mSizeTip = null;
	private TextView mSuggestTip = null;
	private TextView mInfoText = null;
	private ValueAnimator mProcAnimator;
	private ValueAnimator mSizeColorAnimator;
	private View mHeaderLayout = null;
	protected ActionBar mActionBar;
	private int mAnimatorDuration = MAX_PROGRESS_DURATION;
	/**
	 * Read once; 1 paints the top container, any other value colours the texts, and setCurColor
	 * acts only on 0.
	 */
	private int mThemeType = ThemeUtils.getCurrentThemeType();

	public ClearAnimationUtils(Activity activity, String dealText, String actionText,
			int clearMiddleBottomGap, long[] colorSizes) {
		this.mActivity = activity;
		this.mDealText = dealText;
		this.mActionText = actionText;
		this.mClearMiddleBottomGap = clearMiddleBottomGap;
		// getActionBar can return null, hence the null checks before every title change.
		this.mActionBar = mActivity.getActionBar();
		this.mColorSizes = colorSizes;		

		Resources res = mActivity.getResources();
		mProgressColors = new int[COLOR_NUM];
		mProgressColors[0] = res.getColor(R.color.sw_progress_color0);
		mProgressColors[1] = res.getColor(R.color.sw_progress_color1);
		mProgressColors[2] = res.getColor(R.color.sw_progress_color2);

		mInfoText = (TextView) mActivity.findViewById(R.id.info_text);
		mTopContainer = mActivity.findViewById(R.id.top_container);
		mHeaderLayout = mActivity.findViewById(R.id.header_layout);
		mScanSize = (TextView) mActivity.findViewById(R.id.scan_size);
		mSizeUnit = (TextView) mActivity.findViewById(R.id.size_unit);
		mSizeTip = (TextView) mActivity.findViewById(R.id.size_tip);
		mSuggestTip = (TextView) mActivity.findViewById(R.id.suggest_tip);

		mTopContainerHeight = res.getDimensionPixelSize(R.dimen.main_circle_container_height);
		// Half the height is the middle point: onScrollTo uses it to split the header motion into
		// two phases, and the slide view gets it as its middle Y.
		mTopContainerChangeSize = mTopContainerHeight / 2;

    	int color = mActivity.getColor(R.color.theme_default);
		if(mThemeType == 1) {
		    mTopContainer.setBackgroundColor(color);
		} else {
		    mScanSize.setTextColor(color);
		    mSizeUnit.setTextColor(color);
            mSizeTip.setTextColor(color);
            mSuggestTip.setTextColor(color);
		} 		

		// The size tip starts hidden; hideScanningFrame keeps it hidden and shows the suggest tip
		// instead.
		mSizeTip.setVisibility(View.GONE);
		
		// initList uses the two container sizes computed above, so it must run after them.
		initList();
	}
	
	private void initList() {
		ListView scanList = (ListView) mActivity.findViewById(R.id.list);
		// Rows play the translate animation in order, each starting half an item animation later
		// than the one before.
		LayoutAnimationController animationController = new LayoutAnimationController(
                AnimationUtils.loadAnimation(mActivity,
                        R.anim.listitem_translate_anim));
        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        animationController.setInterpolator(new EasingInterpolator(
                Ease.QUAD_OUT));
        animationController.setDelay((float) 0.5);
        scanList.setLayoutAnimation(animationController);

		mSlideScrollView = (SlideScrollView) mActivity.findViewById(R.id.slide_scroll_view);
		// Attached before autoScrollDown, so scroll callbacks it fires already reach the listener.
		mSlideScrollView.setSlideScrollViewListener(new TrashSlideScrollViewListener());
		mSlideScrollView.setTopContainerHeight(mTopContainerHeight);
		mSlideScrollView.setMiddleY(mTopContainerChangeSize);
		mSlideScrollView.setBottomContainer(mActivity.findViewById(R.id.bottom_view));
		mSlideScrollView.setListView(scanList);
		mSlideScrollView.setScrollNotBelowMiddle(false);
		mSlideScrollView.autoScrollDown();
		
		// swallow touches on the empty area above the list
		View top_empty_view = mActivity.findViewById(R.id.top_empty_view);
		if (top_empty_view != null) {
			top_empty_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so it does not reach views beneath the
					// empty area.
					return true;
				}
			});
		}
	}
		
	public void hideScanningFrame() {
		clearQuitAnimation();

		mSizeTip.setVisibility(View.GONE);
		mSuggestTip.setVisibility(View.VISIBLE);
		Log.i(TAG, "hideScanningFrame");
	}

	private void clearQuitAnimation() {
		if (mProcAnimator != null && mProcAnimator.isRunning()) {
			// end() jumps to the final value instead of leaving the animator mid-way.
			mProcAnimator.end();
		}
		mProcAnimator = null;
	}

	public void showScanningFrame() {
		Log.i(TAG, "showScanningFrame");
		if (mScanningFrame.getVisibility() != View.VISIBLE) {
			mScanningProgress.setPivotX(0);
			mScanningProgress.setScaleX(0);
			mScanningFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both bounds are clamped to 0..100 and the duration is proportional to the distance: old 20,
	 * new 60 gives 40 / 100 × 500 = 200 ms, which is returned. When the clamped old value is above
	 * newProgress, no animator starts and 0 is returned.
	 */
	public int startProgressAnimation(int oldProgress, int newProgress) {
		int progress0 = normalProgress(oldProgress);
		int progress1 = normalProgress(newProgress);
		int durationInt;

		if (progress0 > newProgress) {
			durationInt = 0;
		} else {
			float duration = (float) (newProgress - oldProgress) / 100f * MAX_PROGRESS_DURATION;
			durationInt = (int) duration;
			// Ending the previous animator before replacing it keeps a single progress animator
			// running.
			if (mProcAnimator != null && mProcAnimator.isRunning()) {
				mProcAnimator.end();
			}
			mProcAnimator = ValueAnimator.ofInt(progress0, progress1);
			mProcAnimator.setDuration(durationInt);
			mProcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int progress = (int) valueAnimator.getAnimatedValue();
				}
			});
			mProcAnimator.start();
		}

		return durationInt;
	}

	/**
	 * Clamps to 0..100: -5 becomes 0, 130 becomes 100.
	 */
	private int normalProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		return progress;
	}

	private void setScanningProgress(int progress) {
		// Pivot at the left edge so the bar grows rightward; progress 50 gives scale 0.5.
		mScanningProgress.setPivotX(0);
		mScanningProgress.setScaleX(normalProgress(progress) / 100f);
	}

	public void startSizeColorAnimation(long curTrashSize) {
		// No view updates once the activity is closing.
		if (mActivity.isFinishing()) {
			return;
		}

		// A negative size keeps the previous target, which may still be animated below.
		if (curTrashSize >= 0) {
			mCurValue = curTrashSize;
		}
		
		// While a tween runs the new value is only stored; a later call after it finishes animates
		// to it.
		if (mSizeColorAnimator != null && mSizeColorAnimator.isRunning()) {
			return;
		}
		
		if (mCurValue != mLastValue) {
		    // mLastValue moves to the target at once, so the next tween starts from this one's
		    // end.
		    mSizeColorAnimator = ValueAnimator.ofObject(mTypeEvaluator, mLastValue, mCurValue);
		    mLastValue = mCurValue;
		    mSizeColorAnimator.setDuration(mAnimatorDuration);
		    mSizeColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			    @Override
			    public void onAnimationUpdate(ValueAnimator valueAnimator) {
				    long size = (long) valueAnimator.getAnimatedValue();
				    displayTrashSize(size);
			    }
		    });
		    mSizeColorAnimator.addListener(new Animator.AnimatorListener() {
			    @Override
			    public void onAnimationStart(Animator animation) {

			    }

			    @Override
			    public void onAnimationEnd(Animator animation) {
			        // Clears the field only if it still holds this animator, so an older
			        // animator's end does not drop a newer one.
			        if (mSizeColorAnimator == animation) {
			            mSizeColorAnimator = null;
			        }
			    }

			    @Override
			    public void onAnimationCancel(Animator animation) {

			    }

			    @Override
			    public void onAnimationRepeat(Animator animation) {

			    }
		    });
		    mSizeColorAnimator.start();
		}
	}
	
	/**
	 * Zero or negative durations are ignored.
	 */
	public void setAnimatorDuration(int duration) {
	    if (duration > 0) {
	        mAnimatorDuration = duration;
	    }
	}

	public void displayTrashSize(long size) {
		if (size < 0) {
			return;
		}

		// Formats the byte count as a number followed by a unit.
		mSizeString = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),size);
		StringBuffer mulText = new StringBuffer();
		String unitString = null;
		int len = mSizeString.length();
		boolean countComplete = false;
		boolean hasDot = false;
		
		// split the formatted size into the number part and the unit part
		for (int i = 0; i < len; i++) {
			char ch = mSizeString.charAt(i);
			// Integer digits are all kept; a dot is kept only when fewer than 4 characters precede
			// it, otherwise counting stops; after a dot, digits are added while the text is under
			// 5 characters. "123.456 MB" gives "123.4" and "MB"; "1234.5 MB" gives "1234".
			if (ch >= '0' && ch <= '9') {
				if (!countComplete) {
					if (!hasDot) {
						mulText.append(ch);
					} else {
						if (mulText.length() < 5) {
							mulText.append(ch);
						}
					}
				}
			} else if (ch == '.') {
				hasDot = true;
				if(mulText.length() < 4){
					mulText.append(ch);
				}else{
					countComplete = true;
				}
			} else {
				// The first other character starts the unit, with spaces removed; with no such
				// character unitString stays null.
				unitString = mSizeString.substring(i).replace(" ", "");;
				break;
			}
		}
		mScanSize.setText(mulText);
		mSizeUnit.setText(unitString);

        setCurColor(size);
		// The title shows the size only while the slide view is up, as in onScrollUp.
		if (mSlideScrollView.isUp() && mActionBar != null) {
            mActionBar.setTitle(mSizeString+" "+mDealText);
        }
	}

    /**
     * The size is not read; only theme 0 recolours the texts.
     */
    private void setCurColor(long size) {
        if(mThemeType == 0) {
            int progressColor = mActivity.getColor(R.color.theme_default);
            mScanSize.setTextColor(progressColor);
            mSizeTip.setTextColor(progressColor);
            mSizeUnit.setTextColor(progressColor);
            if(mSuggestTip != null) {
                mSuggestTip.setTextColor(progressColor);
            }

        }
    }

	/**
	 * Sizes at or below the first threshold get colour 0, sizes at or above the last get the last
	 * colour, and sizes in between blend the two neighbours. With thresholds 0, 100, 200, size 150
	 * blends colours 1 and 2 at p = 0.5.
	 */
	private int getCurColor(long size) {
		if (size > mColorSizes[0]) {
			for (int i = 1; i < COLOR_NUM; i++) {
				if (size < mColorSizes[i]) {
					float p = (float) (size - mColorSizes[i-1]) * 1.0f / (mColorSizes[i] - mColorSizes[i - 1]);
					return getMiddleColor(mProgressColors[i - 1], mProgressColors[i], p);
				}
			}
			return mProgressColors[COLOR_NUM - 1];
		} else {
			return mProgressColors[0];
		}
	}

	/**
	 * Blends red, green and blue linearly and forces full alpha; p 0 gives color0, p 1 gives
	 * color1. Red 200 and 100 at p 0.25 give 175.
	 */
	private int getMiddleColor(int color0, int color1, float p) {
		int r0 = (color0 & 0x00FF0000) >> 16;
		int g0 = (color0 & 0x0000FF00) >> 8;
		int b0 = (color0 & 0x000000FF);

		int r1 = (color1 & 0x00FF0000) >> 16;
		int g1 = (color1 & 0x0000FF00) >> 8;
		int b1 = (color1 & 0x000000FF);

		return 0xFF000000 + ((int) (r0 * (1.0f - p) + r1 * p) << 16)
				+ ((int) (g0 * (1.0f - p) + g1 * p) << 8) + (int) (b0 * (1.0f - p) + b1 * p);
	}

	private class TrashSlideScrollViewListener implements SlideScrollView.SlideScrollViewListener {
		/**
		 * Starts at -1 so the first onScrollTo always applies.
		 */
		private int mCurY = -1;

		@Override
		public void onScrollUp() {
			if (mActionBar != null) {
				mActionBar.setTitle(mSizeString+" "+mDealText);
			}
		}

		@Override
		public void onScrollDown() {
			if (mActionBar != null) {
				mActionBar.setTitle(mActionText);
			}
		}

		@Override
		public void onScrollTo(int y) {
			// Clamps y to 0..mTopContainerHeight.
			if (y < 0) {
				y = 0;
			} else if (y > mTopContainerHeight) {
				y = mTopContainerHeight;
			}

			if (mCurY != y) {
				mCurY = y;
				int lastY = mCurY > mTopContainerChangeSize ? mTopContainerChangeSize : mCurY;
				mInfoText.setTranslationY(-lastY / 2);
				mTopContainer.setTranslationY(-mCurY / 2);

				float alpha0 = (float) lastY / mTopContainerChangeSize;
				float alpha1 = 1.0f;
				if (lastY < mCurY) {
					alpha1 = 1.0f - (float) (mCurY - lastY)
							/ (mTopContainerHeight - mTopContainerChangeSize);
				}
				// Height 300, middle 150, gap 48: y 60 gives lastY 60, alpha0 0.4, alpha1 1,
				// offset 4 - 19.2 = -15.2; y 225 gives alpha0 1, alpha1 0.5, offset 10 - 24 = -14;
				// y 300 fades the header out at offset 10.
				mHeaderLayout.setTranslationY(lastY / 14
						- mClearMiddleBottomGap * alpha0 * alpha1);
				mHeaderLayout.setAlpha(alpha1);
			}
		}
	}
	
	public void destroySelf() {
	    if (mSizeColorAnimator != null) {
	        // end() pushes the final value through the update listener, so displayTrashSize shows
	        // the target before the reference is dropped.
	        mSizeColorAnimator.end();
	        mSizeColorAnimator = null;
	    }
	}
	
	private TypeEvaluator mTypeEvaluator = new TypeEvaluator<Long>() {  
        @Override
        public Long evaluate(float fraction, Long startValue, Long endValue) {
            long startFloat = startValue.longValue();  
            long endFloat = endValue.longValue();  
            // The fraction is cut to whole percent before scaling: start 1000, end 3000, fraction
            // 0.456 gives 45 × 2000 / 100 + 1000 = 1900; fraction 1 gives exactly endValue.
            return (long) (100 * fraction) * (endFloat - startFloat) / 100 + startFloat;  
        }  
    };  
    
    public long getLastValue() {
        return mLastValue;
    }

}
