package com.talletia.heartyservice.speedup.imageJunk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view of the picture and video junk grids; tells its listener the size it is measured
 * to, so thumbnails are decoded at that size.
 */
public class ImageJunkView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}

	public ImageJunkView(Context context) {
		super(context);
	}

	public ImageJunkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageJunkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
