package com.talletia.heartyservice.mainui.shortcutpanel.shortcut;

import android.view.animation.Animation;

/**
 * An animation listener doing nothing, for callers that want only some of its events.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
