/*
 * Extends the platform SeekBar so its thumb and track are drawn from the app's own bitmaps and
 * take a chosen color. The constructor reads the active color from the SeekBarZTE styleable,
 * builds the three-state thumb, and then calls setColor. That order matters because setColor tints
 * whatever getThumb() returns at its end. setColor rebuilds the whole progress drawable each time,
 * with its own enabled and disabled states. SetThumbDrawableColor tints the thumb bitmaps kept in
 * the fields by the last SetThumbDrawable call, so it needs that call first.
 */
package com.talletia.heartyservice.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

import com.talletia.heartyservice.R;

public class SeekBarZTE extends SeekBar implements SetColorable {
    /**
     * A negative attribute in a state set means that state must be absent, so this matches any
     * view that is not enabled.
     */
    public static final int[] STATE_DISABLE = new int[] { -android.R.attr.state_enabled };
    public static final int[] STATE_ENABLED_PRESSED = new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed };
    public static final int[] STATE_ENABLED_UNPRESSED = new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed };
    public static final int[] STATE_ENABLE_MF50 = new int[] { android.R.attr.state_enabled };

    /**
     * Kept so SetThumbDrawableColor can tint each thumb state on its own; they are null until
     * SetThumbDrawable runs.
     */
    BitmapDrawable thumbPressDrawable;
    BitmapDrawable thumbUnPressDrawable;
    BitmapDrawable disThumbDrawable;
    LayerDrawable mProgressDrawable;
    ScaleDrawable secondDrawable;

    public SeekBarZTE(Context context) {
        this(context, null);
    }

    public SeekBarZTE(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarZTEStyle);
    }

    public SeekBarZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.SeekBarZTE);
        int defaultColor = context.getResources().getColor(R.color.mfv_common_pb);
        int activateColor = attributes.getColor(0, defaultColor);
        boolean is50MF = true;
        // Released once the single color at index 0 has been read.
        attributes.recycle();
        if (is50MF) {
            SetThumbDrawable(R.drawable.progressbar_slider_pressed_light,
                    R.drawable.progressbar_slider_light,
                    R.drawable.progressbar_slider_disabled_light);
            setColor(activateColor,context.getResources().getColor(R.color.black_26));
            // Centers the wider thumb on the track. If the unpressed width is 20 and the pressed
            // width is 30, mOffset is -10 and the offset becomes 5; an odd difference such as -11
            // truncates to -5.
            int mOffset = thumbUnPressDrawable.getIntrinsicWidth() - thumbPressDrawable.getIntrinsicWidth();
            setThumbOffset(0 - mOffset/2);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setColor(int color) {
        // Uses the fixed black_26 color for the enabled track, so only the progress and thumb take
        // the given color.
        setColor(color,getResources().getColor(R.color.black_26));
    }

    /**
     * Constant size makes the container report one size for every state, so the thumb bounds don't
     * jump when pressed. A state list picks the first entry that matches, and the three entries
     * here don't overlap. Each bitmap is centered in those shared bounds.
     */
    public void SetThumbDrawable(int thumbpressRes, int thumbUnPressRes, int disThumbRes) {
        AnimatedStateListDrawable mAnimatedStateListDrawable = new AnimatedStateListDrawable();
        ((DrawableContainer.DrawableContainerState) mAnimatedStateListDrawable
                .getConstantState()).setConstantSize(true);
        disThumbDrawable = (BitmapDrawable) getResources().getDrawable(disThumbRes);
        disThumbDrawable.setGravity(Gravity.CENTER);
        mAnimatedStateListDrawable.addState(STATE_DISABLE, disThumbDrawable, 0);
        thumbPressDrawable = (BitmapDrawable) getResources().getDrawable(thumbpressRes);
        thumbPressDrawable.setGravity(Gravity.CENTER);
        mAnimatedStateListDrawable.addState(STATE_ENABLED_PRESSED, thumbPressDrawable, 0);
        thumbUnPressDrawable = (BitmapDrawable) getResources().getDrawable(thumbUnPressRes);
        thumbUnPressDrawable.setGravity(Gravity.CENTER);
        mAnimatedStateListDrawable.addState(STATE_ENABLED_UNPRESSED, thumbUnPressDrawable, 0);
        setThumb(mAnimatedStateListDrawable);
    }

    public void SetThumbDrawableColor(int thumbPressResColor, int thumbUnPressResColor,
            int disThumbResColor) {
        // A value of -1, which as a color int is opaque white, leaves that drawable as it is.
        if (thumbPressResColor != -1) {
            thumbPressDrawable.setTint(thumbPressResColor);
        }
        if (thumbUnPressResColor != -1) {
            thumbUnPressDrawable.setTint(thumbUnPressResColor);
        }
        if (disThumbResColor != -1) {
            disThumbDrawable.setTint(disThumbResColor);
        }
    }

    @Override
    public void setColor(int fgColor, int bgColor) {
        Resources resources = getContext().getResources();
        AnimatedStateListDrawable backStateListDrawable = new AnimatedStateListDrawable();
        AnimatedStateListDrawable progressStateListDrawable = new AnimatedStateListDrawable();
        // newDrawable().mutate() gives each copy its own state, so tinting it doesn't change other
        // users of the same resource.
        Drawable bagtem = resources.getDrawable(R.drawable.scrubber_track_zte_light)
            .getConstantState().newDrawable().mutate();
        bagtem.setTint(bgColor);

        Drawable prgtem = resources.getDrawable(R.drawable.scrubber_primary_zte_light)
                .getConstantState().newDrawable().mutate();
        prgtem.setTint(fgColor);

        Drawable disable = resources.getDrawable(R.drawable.scrubber_track_zte_light)
                .getConstantState().newDrawable().mutate();
        // Forces the track color fully opaque, then setAlpha(31) makes the disabled track about
        // 12% opaque (31/255), whatever alpha bgColor had.
        int transColor  = Color.argb(255, Color.red(bgColor),
                Color.green(bgColor), Color.blue(bgColor));
        disable.setTint(transColor);
        disable.setAlpha(31);
        
        // Gravity 3 is LEFT, with a width scale of 1.0 and no height scaling. The bar's level
        // therefore clips the progress from the left: level 5000 of 10000 shows half its width.
        secondDrawable =  new ScaleDrawable(prgtem, 3, (float)1.0, -1);
        // The same disabled drawable is placed in both layers, so a disabled bar shows one faint
        // track with no visible progress.
        backStateListDrawable.addState(STATE_DISABLE, disable, 0);
        backStateListDrawable.addState(STATE_ENABLE_MF50, bagtem, 0);
        progressStateListDrawable.addState(STATE_DISABLE, disable, 0);
        progressStateListDrawable.addState(STATE_ENABLE_MF50, secondDrawable, 0);
        Drawable[] draws = new Drawable[] { backStateListDrawable, progressStateListDrawable};
        mProgressDrawable = new LayerDrawable(draws);
        // ProgressBar finds its layers by these ids, and it sets the level only on the progress
        // layer.
        mProgressDrawable.setId(0, android.R.id.background);
        mProgressDrawable.setId(1, android.R.id.progress);
        setProgressDrawable(mProgressDrawable);
        // Tints the existing thumb last, so the thumb matches the new progress color.
        Drawable drawable = getThumb();
        drawable.setTint(fgColor);
        setThumb(drawable);
    }

    public Drawable ChangeColorDrawable(int color) {
        AnimatedStateListDrawable mAnimatedStateListDrawable = new AnimatedStateListDrawable();
        return mAnimatedStateListDrawable;
    }
}
