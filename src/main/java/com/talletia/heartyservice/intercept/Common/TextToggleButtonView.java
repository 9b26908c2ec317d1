/*
 * Builds a clickable composite button by inflating the image_text_button layout and filling itself
 * with it. The inner text and image are made non-clickable so that taps land on this outer
 * container. The setters pass a background drawable, an image background or a label through to the
 * inflated children.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class TextToggleButtonView extends LinearLayout {

	private Context mContext;
	private LinearLayout mLl;
	public TextView mTextViewbottom;

	public TextView mTextViewNumbottom;
	public ImageView mImageView;

	public TextToggleButtonView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TextToggleButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {

		// The layout is inflated with no parent, so its own root layout params are not applied;
		// the addView below gives it fill-parent params instead.
		mLl = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.image_text_button, null);

		mTextViewbottom = (TextView) mLl.findViewById(R.id.tip_text);

		mImageView = (ImageView) mLl.findViewById(R.id.background_image);

		// With the children non-clickable, touches fall through to this container, which is made
		// clickable at the end of initView.
		mTextViewbottom.setClickable(false);
		mImageView.setClickable(false);

		addView(mLl, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setClickable(true);

	}

	public void setButtonBackgroundDrawable(Drawable d) {
		mLl.setBackgroundDrawable(d);
	}
	public void setImageDrawable(Drawable d) {
		// The drawable becomes the image view's background, not its source image.
		mImageView.setBackgroundDrawable(d);
	}
	
	public void setText(String str) {
		mTextViewbottom.setText(str);
	}
	
}
