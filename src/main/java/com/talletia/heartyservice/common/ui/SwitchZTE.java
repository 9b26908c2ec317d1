/*
 * A Switch subclass that swaps its track and thumb for state lists tinted with a chosen on/off
 * color pair. The constructor reads a styled color, falling back to mfv_common_sw_on, and passes
 * it with mfv_common_sw_off to SetColor. SetColor caches the pair and rebuilds the drawables
 * through SetColorForAndroid50. When the action-bar flag is set, the action-bar color resources
 * are used at rebuild time in place of the requested pair, though the requested pair is still
 * cached.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Switch;

import com.talletia.heartyservice.R;

import java.io.FileInputStream;
import java.io.IOException;

public class SwitchZTE extends Switch {
    private static String TAG = "SwitchZTE";

    /**
     * A negated attribute means the state must be absent, so this set matches a view that is
     * enabled and not checked.
     */
    public static final int[] STATE_ENABLE_UNCHECKED = new int[]{
            android.R.attr.state_enabled,
            -android.R.attr.state_checked,
    };
    public static final int[] STATE_ENABLE_CHECKED = new int[]{
            android.R.attr.state_enabled,
            android.R.attr.state_checked,
    };
    public static final int[] STATE_DISABLE_UNCHECKED = new int[]{
            -android.R.attr.state_enabled,
            -android.R.attr.state_checked,
    };
    public static final int[] STATE_DISABLE_CHECKED = new int[]{
            -android.R.attr.state_enabled,
            android.R.attr.state_checked
    };
    public static final int[] STATE_THMB_UNCHECKED = new int[]{
            android.R.attr.state_enabled,
            -android.R.attr.state_checked
    };
    public static final int[] STATE_THMB_CHECKED = new int[]{
            android.R.attr.state_enabled,
            android.R.attr.state_checked
    };

    /**
     * When true, every rebuild takes its colors from the mfv_common_acb_sw_on/off resources
     * instead of the arguments.
     */
    private boolean mOnActionBar = false;

    /**
     * These hold the pair last passed to SetColor and exist only to skip identical calls. Both
     * start at 0, so a first call with two zero colors is skipped.
     */
    int mCheckedColor = 0;
    int mUnCheckedColor = 0;

    public SwitchZTE(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Switch);
        int defaultValue = context.getResources().getColor(R.color.mfv_common_sw_on);
        // Reads the first attribute of the Switch styleable, or the default color when the XML
        // does not set it.
        int colorOn = a.getColor(0, defaultValue);

        // Recycling returns the array to the framework, so it must happen after the last read.
        a.recycle();

        SetColor(colorOn, context.getResources().getColor(R.color.mfv_common_sw_off));
    }

    /**
     * Opens the path as a file and decodes it. It returns null when opening or reading throws, and
     * the stream is closed by the try block either way.
     */
    public Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public SwitchZTE(Context context) {
        this(context, null);
    }

    public SwitchZTE(Context context, AttributeSet attrs) {
        // Both shorter constructors end in the three-argument one, using the platform switchStyle
        // as the default style.
        this(context, attrs, android.R.attr.switchStyle);
    }


    /**
     * Call this function when set on ActionBar.
     * @param on whether the switch is on the action bar.
     */
    public void SetOnActionBar(boolean on) {
        mOnActionBar = on;
        // Only turning the flag on rebuilds. Turning it off keeps the action-bar colors until
        // SetColor receives a pair different from the cached one.
        if (mOnActionBar) {
            SetColorForAndroid50(getResources().getColor(R.color.mfv_common_acb_sw_on),
                    getResources().getColor(R.color.mfv_common_acb_sw_off));
        }
    }

    /**
     * Call this function with your desired color.
     * @param colorOn color in state where switch has been turned on.
     * @param colorOff color in state where switch has been turned off.
     */
    public void SetColor(int colorOn, int colorOff) {
        // The check compares against the requested pair even on the action bar, so repeating the
        // same colors never rebuilds.
        if (mCheckedColor == colorOn && mUnCheckedColor == colorOff) {
            Log.e(TAG, "do nothing: mCheckedColor=" + mCheckedColor + ", mUnCheckedColor=" + mUnCheckedColor);
            return;
        }
        mCheckedColor = colorOn;
        mUnCheckedColor = colorOff;

        if (mOnActionBar) {
            SetColorForAndroid50(getResources().getColor(R.color.mfv_common_acb_sw_on),
                    getResources().getColor(R.color.mfv_common_acb_sw_off));
        } else {
            SetColorForAndroid50(colorOn, colorOff);
        }
    }

    /**
     * Call this function to set the color value.
     * @param colorOn color in state where switch has been turned on.
     */
    public void SetColor(int colorOn) {
        // The off color always comes from mfv_common_sw_off.
        SetColor(colorOn, getResources().getColor(R.color.mfv_common_sw_off));
    }

    /**
     * Track colors as in SetColor(int, int), and the thumb in thumbOn when checked, thumbOff when not.
     */
    public void SetColor(int thumbOn, int thumbOff, int trackOn, int trackOff) {
        // The track is set first. The thumb tint is applied even when SetColor returns early for
        // an unchanged pair.
        SetColor(trackOn, trackOff);
        // A ColorStateList picks its first matching entry, so the checked entry must come before
        // the empty catch-all. For example, checked gives thumbOn, and anything else gives
        // thumbOff.
        setThumbTintList(new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
                new int[] { thumbOn, thumbOff }));
    }

    private void SetColorForAndroid50(
            int colorOn, int colorOff) {
        // Each drawable is a fresh mutated copy, so tint and alpha changes stay off the shared
        // resource state and off the other copies.
        StateListDrawable mTempDrawable = new StateListDrawable();
        Drawable npdrawableoff =
                 getResources().getDrawable(R.drawable.switch_track_off_bg).getConstantState()
                 .newDrawable().mutate();
        Drawable npdrawableon =
                 getResources().getDrawable(R.drawable.switch_track_on_bg).getConstantState()
                 .newDrawable().mutate();
        Drawable disNpdrawableoff =
                 getResources().getDrawable(R.drawable.switch_track_off_bg).getConstantState()
                 .newDrawable().mutate();
        Drawable disNpdrawableon =
                 getResources().getDrawable(R.drawable.switch_track_on_bg).getConstantState()
                 .newDrawable().mutate();
        npdrawableon.setTint(colorOn);
        mTempDrawable.addState(STATE_ENABLE_CHECKED, npdrawableon);

        npdrawableoff.setTint(colorOff);
        mTempDrawable.addState(STATE_ENABLE_UNCHECKED, npdrawableoff);
        disNpdrawableon.setTint(colorOn);
        // Disabled tracks keep their tint but drop to alpha 0x1f out of 0xff.
        disNpdrawableon.setAlpha(0x1f);
        mTempDrawable.addState(STATE_DISABLE_CHECKED, disNpdrawableon);
        disNpdrawableoff.setTint(colorOff);
        disNpdrawableoff.setAlpha(0x1f);
        mTempDrawable.addState(STATE_DISABLE_UNCHECKED, disNpdrawableoff);

        // The thumb gets four mutated copies of btn_switch, one per enabled/checked combination.
        // The enabled states carry the ids R.id.on and R.id.off, and the disabled states carry id
        // 0.
        AnimatedStateListDrawable mAnimatedStateListDrawable =
                new AnimatedStateListDrawable();
        Drawable npdrawable;
        npdrawable = getResources().getDrawable(
                R.drawable.btn_switch).getConstantState().newDrawable().mutate();
        mAnimatedStateListDrawable.addState(STATE_DISABLE_UNCHECKED, npdrawable, 0);
        npdrawable = getResources().getDrawable(
                R.drawable.btn_switch).getConstantState().newDrawable().mutate();
        mAnimatedStateListDrawable.addState(STATE_ENABLE_CHECKED, npdrawable, R.id.on);
        npdrawable = getResources().getDrawable(
                R.drawable.btn_switch).getConstantState().newDrawable().mutate();
        mAnimatedStateListDrawable.addState(STATE_ENABLE_UNCHECKED, npdrawable, R.id.off);
        npdrawable = getResources().getDrawable(
                R.drawable.btn_switch).getConstantState().newDrawable().mutate();
        mAnimatedStateListDrawable.addState(STATE_DISABLE_CHECKED, npdrawable, 0);
        setThumbDrawable(mAnimatedStateListDrawable);
        setTrackDrawable(mTempDrawable);
    }

}
