/*
 * Maps animation progress through the curve chosen by its Ease value.
 */
package com.talletia.heartyservice.mainui.interpolator;

import android.view.animation.Interpolator;

/**
 * An interpolator following an Ease curve.
 */
public class EasingInterpolator implements Interpolator {
    private final Ease mEase;

    public EasingInterpolator(Ease ease) {
        mEase = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (mEase) {
            case QUAD_OUT:
                // -t(t-2) equals 2t - t²: t=0 gives 0, t=0.5 gives 0.75 and t=1 gives 1, so
                // progress slows toward the end.
                return -input * (input - 2);
            default:
                return input;
        }
    }
}
