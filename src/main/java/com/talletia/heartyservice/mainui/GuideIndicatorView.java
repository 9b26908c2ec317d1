package com.talletia.heartyservice.mainui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

public class GuideIndicatorView extends FrameLayout {
	private static final String TAG = "GuideIndicatorView";
	private ObjectAnimator objectAnimator;
	private AnimatorSet animatorSet;
	private ImageView imageView;
	private ObjectAnimator alphaAnimator;
	private static final long DURATION = 1200;
	private ImageView guideIndicatorBack;
	private ObjectAnimator backTransferAni;
	private boolean bFirst = true;
	public GuideIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.guide_indicator_view, this, true);
		imageView = (ImageView) findViewById(R.id.guide_icon);
		guideIndicatorBack = (ImageView) findViewById(R.id.guide_indicator_back);
	}
	
	public GuideIndicatorView(Context context) {
		this(context, null);
	}

	public GuideIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public void startAnimation() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		float imageY = imageView.getY();
		float targerY = getY();
		Log.i(TAG, "Alex startAnimation imgeY = " + imageY + ", targetY = " + targerY);
		imageY +=imageView.getHeight()/2; 
		imageView.setY(imageY);
		imageView.setVisibility(View.VISIBLE);
		Log.i(TAG, "Alex startAnimation 222 imgeY = " + imageY + ", targetY = " + targerY);
		objectAnimator = ObjectAnimator.ofFloat(imageView,"y",imageY,targerY);
		objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimator.setDuration(DURATION);
		objectAnimator.setRepeatMode(ValueAnimator.RESTART);
		
		
		alphaAnimator = ObjectAnimator.ofFloat(imageView,"alpha",1,0);
		alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
		alphaAnimator.setDuration(DURATION);
		alphaAnimator.setRepeatMode(ValueAnimator.INFINITE);

		float backY = imageView.getY()+imageView.getHeight();
		Log.i(TAG, "Alex startAnimation  backY +" + backY);
		backTransferAni = ObjectAnimator.ofFloat(guideIndicatorBack,"y", backY,targerY);
		backTransferAni.setRepeatCount(ValueAnimator.INFINITE);
		backTransferAni.setRepeatMode(ValueAnimator.INFINITE);
		backTransferAni.setDuration(DURATION);
		
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimator,alphaAnimator);
		animatorSet.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (animatorSet != null && !animatorSet.isStarted()) {
			animatorSet.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (bFirst) {
			bFirst = false;
			int height = guideIndicatorBack.getMeasuredHeight();
			guideIndicatorBack.layout(guideIndicatorBack.getLeft(), height, guideIndicatorBack.getRight(), guideIndicatorBack.getBottom() + height);
			float y = guideIndicatorBack.getY();
			Log.i(TAG, "Alex onLayout y = " + y); 
		}
		
	}
	
	
}
