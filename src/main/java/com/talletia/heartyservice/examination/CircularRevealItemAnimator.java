/*
 * Overrides only animateAdd: a new row grows as a circle from the middle of its left edge. The
 * animator reports start and end through dispatchAddStarting and dispatchAddFinished, so
 * RecyclerView knows when the row has settled.
 */
package com.talletia.heartyservice.examination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows added rows with a circular reveal from their left edge; other changes animate as in
 * DefaultItemAnimator.
 */
public class CircularRevealItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // A reveal cannot run on a detached view, and a zero width means the row is not laid out
        // yet, so such rows get the default add animation.
        if (!view.isAttachedToWindow() || view.getWidth() == 0) {
            return super.animateAdd(holder);
        }
        // The radius hypot(width, height) exceeds the distance from (0, height/2) to the far
        // corners, so the circle ends up covering the whole row; a 300 by 80 row gives about 310.
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, 0, view.getHeight() / 2, 0,
                (float) Math.hypot(view.getWidth(), view.getHeight()));
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchAddFinished(holder);
            }
        });
        reveal.start();
        // The reveal is already running, so false tells RecyclerView that no runPendingAnimations
        // call is needed for this row.
        return false;
    }
}
