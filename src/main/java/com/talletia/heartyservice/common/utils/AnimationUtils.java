/*
 * Builds view animations: alpha fades, pairs of animators run in parallel, shake effects loaded
 * from animation resources, and frame animations built from numbered drawables. The two-argument
 * fade hands out one shared static animator, so each call retargets that same object, while the
 * four-argument fade creates a new animator every time.
 */
package com.talletia.heartyservice.common.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talletia.heartyservice.R;

public class AnimationUtils {
    /**
     * Shared by every call to the two-argument getAlphaAnimation.
     */
    private static ObjectAnimator mainActivityAnimator = null;

    public static ObjectAnimator getAlphaAnimation(View obj, int time) {
        if (!StringUtils.isObjNotNull(mainActivityAnimator)) {
            mainActivityAnimator = ObjectAnimator.ofFloat(obj, "alpha", new float[] { 0f, 1f });
        } else {
            // On reuse, the target, property and values are all reset, so nothing left by an
            // earlier caller survives.
            mainActivityAnimator.setTarget(obj);
            mainActivityAnimator.setPropertyName("alpha");
            mainActivityAnimator.setFloatValues(0f, 1f); // make sure we are reusing it correctly
        }
        mainActivityAnimator.setDuration(time);

        return mainActivityAnimator;
    }

    public static Animator getAlphaAnimation(View obj, int time, float from, float to) {
        Animator animator = null;
        animator = ObjectAnimator.ofFloat(obj, "alpha", new float[] { from, to });
        animator.setDuration(time);
        return animator;
    }

    public static AnimatorSet combineAnimator(Animator first, Animator second) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators start at once, and the set ends when the longer one finishes.
        animatorSet.playTogether(first, second);

        return animatorSet;
    }

    public static void startShakeAniamtion(Context context, View obj) {
        obj.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.shake));
    }

    public static void startPwdShakeAniamtion(Context context, View obj) {
        obj.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.pwd_shake));
    }

    /**
     * A frame animation of the drawables name_1 .. name_frames, 50 ms a frame; missing frames are
     * left out.
     */
    public static AnimationDrawable getGifAniamtion(Context context, int frames, String name) {
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 1; i <= frames; i++) {
            int id = context.getResources().getIdentifier(name + "_" + i, "drawable", context.getPackageName());
            // getIdentifier returns 0 for a missing drawable. For example, if frames is 3 and only
            // name_1 and name_3 exist, the result has two frames and runs 100 ms.
            if (id != 0) {
                Drawable frame = context.getResources().getDrawable(id);
                animation.addFrame(frame, 50);
            }
        }
        return animation;
    }
}
