/*
 * A CheckedTextView whose check mark is an AnimatedStateListDrawable built in code from
 * radio-button bitmap frames. The constructor reads the current theme color once and passes it
 * with a fixed "off" color to getDrawable. getDrawable registers four static states (enabled or
 * disabled, checked or unchecked) and two frame-by-frame transitions between the enabled checked
 * and unchecked keyframes. Checked artwork is tinted with the theme color and unchecked artwork
 * with the off color; the disabled states use the same art at low alpha.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.talletia.heartyservice.R;

public class CheckedTextViewHS extends CheckedTextView {
    /**
     * Each spec pins both state_enabled and state_checked, and a negative attribute id means that
     * state must be absent, so exactly one of the four specs matches any enabled/checked
     * combination.
     */
    private static final int[] STATE_ENABLE_UNCHECKED = new int[]{
        android.R.attr.state_enabled, -android.R.attr.state_checked
    };
    private static final int[] STATE_ENABLE_CHECKED = new int[]{
        android.R.attr.state_enabled, android.R.attr.state_checked
    };
    private static final int[] STATE_DISABLE_UNCHECKED = new int[]{
        -android.R.attr.state_enabled, -android.R.attr.state_checked
    };
    private static final int[] STATE_DISABLE_CHECKED = new int[]{
        -android.R.attr.state_enabled, android.R.attr.state_checked
    };
    /**
     * Read once in the constructor and used only to build the check mark there; a later theme
     * change does not rebuild the drawable in the shown code.
     */
    private int themeColor = 0;

    public CheckedTextViewHS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeColor = ThemeUtils.getCurrentThemeColor();
        setCheckMarkDrawable(getDrawable(
                themeColor, getResources().getColor(R.color.mfv_common_rb_off)));
    }

    /**
     * Chains through the two-argument constructor, so every path reaches the three-argument one
     * that installs the check mark.
     */
    public CheckedTextViewHS(Context context) {
        this(context, null);
    }

    public CheckedTextViewHS(Context context, AttributeSet attrs) {
        // Supplies the platform checkedTextViewStyle as the default style, so the usual
        // CheckedTextView styling still applies.
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    /**
     * Builds the complete check mark from the two tints: checkedColor is used for "on" art and
     * unCheckedColor for "off" art. The result has state entries plus keyframe transitions that
     * play when the checked state flips while enabled.
     */
    private Drawable getDrawable(int checkedColor, int unCheckedColor) {
        AnimatedStateListDrawable mAnimatedStateListDrawable = new AnimatedStateListDrawable();
        // mutate() gives this drawable its own state, so the alpha and tint set below do not carry
        // over to other drawables loaded from the same resource.
        BitmapDrawable btdrawable = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_007).mutate();
        // 31 out of 255 is about 12% opacity, which is how disabled states are dimmed.
        btdrawable.setAlpha(31);
        btdrawable.setTint(checkedColor);
        // Keyframe id 0 is not used by either addTransition call, so entering or leaving a
        // disabled state switches the image without animation.
        mAnimatedStateListDrawable.addState(STATE_DISABLE_CHECKED, btdrawable, 0);
        BitmapDrawable btdrawable1 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_000).mutate();
        btdrawable1.setAlpha(31);
        btdrawable1.setTint(unCheckedColor);
        mAnimatedStateListDrawable.addState(STATE_DISABLE_UNCHECKED, btdrawable1, 0);
        BitmapDrawable btdrawable2 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_007);
        btdrawable2.setAlpha(255);
        btdrawable2.setTint(checkedColor);
        // R.id.on is the keyframe id that the transitions below refer to. R.id.off plays the same
        // role for the unchecked entry.
        mAnimatedStateListDrawable.addState(STATE_ENABLE_CHECKED, btdrawable2, R.id.on);
        BitmapDrawable btdrawable3 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_000);
        btdrawable3.setAlpha(255);
        btdrawable3.setTint(unCheckedColor);
        mAnimatedStateListDrawable.addState(STATE_ENABLE_UNCHECKED, btdrawable3, R.id.off);
        // Not reversible, so the off-to-on sequence is never replayed backwards; on-to-off gets
        // its own sequence below.
        int fromId = R.id.off;
        int toId = R.id.on;
        boolean reversible = false;
        // Eight frames at 15 ms each make a 120 ms animation. The first four frames take the
        // unchecked tint and the last four the checked tint, so the color switches halfway
        // through.
        AnimationDrawable mAnimationDrawable = new AnimationDrawable();
        BitmapDrawable btdrawable4 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_000);
        btdrawable4.setTint(unCheckedColor);
        mAnimationDrawable.addFrame(btdrawable4, 15);
        BitmapDrawable btdrawable5 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_001);
        btdrawable5.setTint(unCheckedColor);
        mAnimationDrawable.addFrame(btdrawable5, 15);
        BitmapDrawable btdrawable6 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_002);
        btdrawable6.setTint(unCheckedColor);
        mAnimationDrawable.addFrame(btdrawable6, 15);
        BitmapDrawable btdrawable7 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_003);
        btdrawable7.setTint(unCheckedColor);
        mAnimationDrawable.addFrame(btdrawable7, 15);
        BitmapDrawable btdrawable8 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_004);
        btdrawable8.setTint(checkedColor);
        mAnimationDrawable.addFrame(btdrawable8, 15);
        BitmapDrawable btdrawable9 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_005);
        btdrawable9.setTint(checkedColor);
        mAnimationDrawable.addFrame(btdrawable9, 15);
        BitmapDrawable btdrawable10 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_006);
        btdrawable10.setTint(checkedColor);
        mAnimationDrawable.addFrame(btdrawable10, 15);
        BitmapDrawable btdrawable11 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_on_mtrl_007);
        btdrawable11.setTint(checkedColor);
        mAnimationDrawable.addFrame(btdrawable11, 15);
        mAnimatedStateListDrawable.addTransition(fromId, toId, mAnimationDrawable, reversible);
        fromId = R.id.on;
        toId = R.id.off;
        reversible = false;
        // Mirrors the off-to-on sequence with the "to_off" frames: the first four are tinted as
        // checked and the last four as unchecked, again 8 × 15 ms.
        AnimationDrawable mAnimationDrawable2 = new AnimationDrawable();
        BitmapDrawable btdrawable12 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_000);
        btdrawable12.setTint(checkedColor);
        mAnimationDrawable2.addFrame(btdrawable12, 15);
        BitmapDrawable btdrawable13 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_001);
        btdrawable13.setTint(checkedColor);
        mAnimationDrawable2.addFrame(btdrawable13, 15);
        BitmapDrawable btdrawable14 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_002);
        btdrawable14.setTint(checkedColor);
        mAnimationDrawable2.addFrame(btdrawable14, 15);
        BitmapDrawable btdrawable15 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_003);
        btdrawable15.setTint(checkedColor);
        mAnimationDrawable2.addFrame(btdrawable15, 15);
        BitmapDrawable btdrawable16 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_004);
        btdrawable16.setTint(unCheckedColor);
        mAnimationDrawable2.addFrame(btdrawable16, 15);
        BitmapDrawable btdrawable17 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_005);
        btdrawable17.setTint(unCheckedColor);
        mAnimationDrawable2.addFrame(btdrawable17, 15);
        BitmapDrawable btdrawable18 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_006);
        btdrawable18.setTint(unCheckedColor);
        mAnimationDrawable2.addFrame(btdrawable18, 15);
        BitmapDrawable btdrawable19 = (BitmapDrawable) getResources().getDrawable(
                R.drawable.btn_radio_to_off_mtrl_007);
        btdrawable19.setTint(unCheckedColor);
        mAnimationDrawable2.addFrame(btdrawable19, 15);
        mAnimatedStateListDrawable.addTransition(fromId, toId, mAnimationDrawable2, reversible);
        // The caller installs the result with setCheckMarkDrawable; nothing else holds a reference
        // to it.
        return mAnimatedStateListDrawable;
    }

}
