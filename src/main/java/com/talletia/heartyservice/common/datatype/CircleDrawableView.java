/*
 * Draws a bitmap resource as a filled circle: a full 360-degree ArcShape is painted through a
 * BitmapShader built from the decoded bitmap. The attribute constructor reads a resource id and
 * hands it to setDrawableSrc, which decodes the bitmap, rebuilds the shader and schedules a
 * redraw; onDraw then applies the current shader and draws the circle.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.heartyservice.R;

public class CircleDrawableView extends View {
	protected int centerX;
	protected int centerY;
	protected int minSize;
	private ShapeDrawable mDrawable = null;
	private Shader aShader = null;
	private Bitmap bitmap = null;

	public CircleDrawableView(Context context) {
		super(context);
		mDrawable = new ShapeDrawable(new ArcShape(0,360));
	}

	public CircleDrawableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始化成不响应任何点击事件
		this.setClickable(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleDrawableView);
		// Reads the first attribute of the styleable, defaulting to 0 when it is not set.
		drawableSrc = a.getResourceId(0, 0);
		a.recycle();
		// 填充主圆用的圆形Drawable
		mDrawable = new ShapeDrawable(new ArcShape(0,360));
		// 初始化一个BitmapShader
		setDrawableSrc(this.drawableSrc);
	}

	public CircleDrawableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private int drawableSrc;

	/**
	 * 用当前bitmap初始化Shader
	 */
	private void initDrawable() {
		// CLAMP leaves the bitmap unscaled and stretches its edge pixels beyond its size.
		this.aShader = this.bitmap == null ? null : new BitmapShader(this.bitmap,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	}

	/**
	 * Starts at -1 so the first setDrawableSrc call decodes its resource.
	 */
	private int lastDrawableSrc = -1;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 获得当前View的位置
		int left = getLeft();
		int bottom = getBottom();
		int right = getRight();
		int top = getTop();

		this.centerX = ((right - left) / 2);
		this.centerY = ((bottom - top) / 2);
		// For a 200x120 view, centerX is 100, centerY is 60 and minSize is 120.
		this.minSize = Math.min(right - left, bottom - top);
		/* -------------填充主圆-------------- */
		mDrawable.getPaint().setShader(this.aShader);
		// The circle fills a minSize square anchored at the top-left corner.
		mDrawable.setBounds(0, 0, this.minSize, this.minSize);
		mDrawable.draw(canvas);
	}

	public void setDrawableSrc(int drawableSrc) {
		// When the id matches the last one, decoding is skipped, but the shader is still rebuilt
		// and a redraw is still posted.
		if (this.lastDrawableSrc != drawableSrc) {
			this.lastDrawableSrc = drawableSrc;
			if (this.bitmap != null) {
				bitmap.recycle(); // 回收旧的bitmap
			}
			bitmap = BitmapFactory.decodeResource(getResources(),
					drawableSrc);
		}
		initDrawable();
		postInvalidate();
	}

}
