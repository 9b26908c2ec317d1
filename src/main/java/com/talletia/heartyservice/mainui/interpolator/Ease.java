package com.talletia.heartyservice.mainui.interpolator;

/**
 * Easing curves of EasingInterpolator.
 */
public enum Ease {
    /** Quadratic deceleration: fast start, slow end. */
    QUAD_OUT
}
