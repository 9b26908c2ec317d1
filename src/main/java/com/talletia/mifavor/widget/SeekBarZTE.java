/*
 * A SeekBar that builds its own tinted track and a state-based thumb from drawable resources. On
 * API 21 and above the constructor installs the thumb through SetThumbDrawable and then a layered
 * track through SetColor(int, int), using resource colors. Below API 21 it reads a color from the
 * system settings, lets the styled attribute override it, and passes it to SetColor(int).
 * SetColor(int) forwards to SetColor(int, int) with the resource background color, and that method
 * only builds drawables on API 21 and above.
 */
package com.talletia.mifavor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

import com.talletia.extres.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SeekBarZTE extends SeekBar implements SetColorable {

	ScaleDrawable primaryDrawable;
	ScaleDrawable secondDrawable;
	BitmapDrawable mBgDrawable;
	BitmapDrawable mSecondDrawable;
	LayerDrawable mProgressDrawable;
	BitmapDrawable mNORMAL_Drawable;
	BitmapDrawable mEN_Drawable;
	BitmapDrawable mPRESS_Drawable;
	BitmapDrawable mSELECTED_Drawable;
	/**
	 * In these state specs a negated attribute means the state must be absent, so this one matches
	 * any view that is not enabled.
	 */
	public final static int[] STATE_DISABLE = new int[] { -android.R.attr.state_enabled };

	public final static int[] STATE_ENABLED_PRESSED = new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed };

	public final static int[] STATE_ENABLED_UNPRESSED = new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed };

	public final static int[] STATE_ENABLE_MF50 = new int[] { android.R.attr.state_enabled, };

	public final static int[] STATE_DISABLE_PRESSED = new int[] { -android.R.attr.state_enabled, android.R.attr.state_pressed };
	public final static int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	public final static int[] NORMAL = new int[] {};
	public final static int[] STATE_ENABLE = new int[] { -android.R.attr.state_enabled };
	/**
	 * Matches only when the view is selected and not checked.
	 */
	public final static int[] STATE_SELECTED = new int[] { android.R.attr.state_selected, -android.R.attr.state_checked };

	/**
	 * Returns null when the file at the path cannot be opened or read, or when BitmapFactory
	 * cannot decode it. The try-with-resources block closes the stream in every case.
	 */
	public Bitmap getLoacalBitmap(String url) {

		Bitmap bitmap = null;

		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	public SeekBarZTE(Context context) {

		this(context, null);

	}

	public SeekBarZTE(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.seekBarStyle);
	}

	public SeekBarZTE(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int pri = context.getResources().getColor(R.color.mfv_common_pb);
			SetThumbDrawable(R.drawable.progressbar_slider_pressed_light, R.drawable.progressbar_slider_light,
					R.drawable.progressbar_slider_disabled_light);
			SetColor(context.getResources().getColor(R.color.mfv_common_pb), context.getResources().getColor(R.color.mfv_common_pb_bg));
			return;
		} else {

			// The setting "common_controller_color" is the starting value, with
			// Utils.DEFAULT_COLOR used when it is unset. A color given in the layout's styled
			// attributes then takes precedence.
			int color = Settings.System.getInt(context.getContentResolver(), "common_controller_color", Utils.DEFAULT_COLOR);// default color
			TypedArray colorArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBar);
			color = colorArray.getColor(R.styleable.SeekBar_android_color, color);
			colorArray.recycle();
			SetColor(color);
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void SetColor(int color) {

		SetColor(color, getResources().getColor(R.color.mfv_common_pb_bg));
	}

	/**
	 * Each resource must be a BitmapDrawable, or the casts throw ClassCastException. States are
	 * matched in the order they are added, so disabled is checked before the two enabled states.
	 */
	public void SetThumbDrawable(int press, int enable, int diseable) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0
			android.graphics.drawable.AnimatedStateListDrawable thumbDrawable = new android.graphics.drawable.AnimatedStateListDrawable();
			((DrawableContainer.DrawableContainerState) thumbDrawable.getConstantState()).setConstantSize(true);
			android.graphics.drawable.BitmapDrawable btdrawable;
			btdrawable = (android.graphics.drawable.BitmapDrawable) getResources().getDrawable(diseable);
			// Centering keeps a smaller bitmap in the middle of the thumb bounds instead of
			// stretching it.
			btdrawable.setGravity(Gravity.CENTER);
			thumbDrawable.addState(STATE_DISABLE, btdrawable, 0);
			btdrawable = (android.graphics.drawable.BitmapDrawable) getResources().getDrawable(press);
			btdrawable.setGravity(Gravity.CENTER);
			thumbDrawable.addState(STATE_ENABLED_PRESSED, btdrawable, 0);
			btdrawable = (android.graphics.drawable.BitmapDrawable) getResources().getDrawable(enable);
			btdrawable.setGravity(Gravity.CENTER);
			thumbDrawable.addState(STATE_ENABLED_UNPRESSED, btdrawable, 0);
			setThumb(thumbDrawable);
		}
	}

	public void SetColor(int primary, int background) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
			Resources res = mContext.getResources();
			android.graphics.drawable.AnimatedStateListDrawable backStateListDrawable = new android.graphics.drawable.AnimatedStateListDrawable();
			android.graphics.drawable.AnimatedStateListDrawable progressStateListDrawable = new android.graphics.drawable.AnimatedStateListDrawable();
			// Each drawable is mutated, so its tint and alpha stay off the other users of the resource.
			Drawable backgroundItem = res.getDrawable(R.drawable.scrubber_track_zte_light).mutate();
			backgroundItem.setAlpha(255);
			backgroundItem.setTint(background);
			Drawable progressItem = res.getDrawable(R.drawable.scrubber_primary_zte_light).mutate();
			progressItem.setAlpha(255);
			progressItem.setTint(primary);
			Drawable disable = res.getDrawable(R.drawable.scrubber_track_zte_light).mutate();
			disable.setTint(background);
			// Integer division gives 255 / 8 = 31, roughly 12% opacity, for the disabled track.
			disable.setAlpha(255 / 8);
			// With scaleWidth 1.0 the width follows the drawable level: level 0 shows nothing and
			// level 10000 shows the full width, with the fill anchored at the left. A height of -1
			// leaves the vertical size unscaled.
			secondDrawable = new ScaleDrawable(progressItem, Gravity.LEFT, 1.0f, -1);
			backStateListDrawable.addState(STATE_DISABLE, disable, 0);
			// STATE_ENABLE_MF50 matches any enabled state. It is added after the disabled entry,
			// so the disabled entry wins only when state_enabled is off.
			backStateListDrawable.addState(STATE_ENABLE_MF50, backgroundItem, 0);
			progressStateListDrawable.addState(STATE_DISABLE, disable, 0);
			progressStateListDrawable.addState(STATE_ENABLE_MF50, secondDrawable, 0);
			// The same track state list fills both the background layer and the secondary layer,
			// so secondary progress looks the same as the plain track.
			Drawable[] draws = { backStateListDrawable, backStateListDrawable, progressStateListDrawable };
			mProgressDrawable = new LayerDrawable(draws);
			// SeekBar finds layers by these ids to set the progress levels, so the ids must match
			// the layer order in draws.
			mProgressDrawable.setId(0, android.R.id.background);
			mProgressDrawable.setId(1, android.R.id.secondaryProgress);
			mProgressDrawable.setId(2, android.R.id.progress);
			setProgressDrawable(mProgressDrawable);

		}
	}

	public Drawable ChangeColorDrawable(int color) {
		return new android.graphics.drawable.AnimatedStateListDrawable();
	}

	/**
	 * Loads the bitmap resource with this id and recolors it through JavaChanger.setColorWidget
	 * using the color and disable flag. The result is wrapped in a new BitmapDrawable tied to this
	 * view's resources.
	 */
	public Drawable ChangeColorDrawableJB(int id, int color, boolean disable) {
		Resources res = getResources();
		android.graphics.drawable.BitmapDrawable btdrawable = (android.graphics.drawable.BitmapDrawable) res.getDrawable(id);
		return new android.graphics.drawable.BitmapDrawable(res, JavaChanger.setColorWidget(btdrawable.getBitmap(), color, disable));
	}

	@SuppressLint("NewApi")
	public void SetColorJB(int color) {
	}
}
