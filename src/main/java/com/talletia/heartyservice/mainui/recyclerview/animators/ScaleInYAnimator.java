/*
 * Animates RecyclerView item changes by scaling each item view vertically. A removal shrinks the
 * item's Y scale to 0 and an addition grows it from 0 back to 1. Both animations use the durations
 * from BaseItemAnimator, the shared mInterpolator and the default listeners that finish each
 * animation.
 */
package com.talletia.heartyservice.mainui.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public class ScaleInYAnimator extends BaseItemAnimator {

  public ScaleInYAnimator() {

  }

  public ScaleInYAnimator(Interpolator interpolator) {
    // Stored in the base-class field, so the add and remove animations both use this interpolator.
    mInterpolator = interpolator;
  }

  @Override protected void preAnimateRemoveImpl(final RecyclerView.ViewHolder holder) {
    ViewCompat.setPivotX(holder.itemView, 0);
  }

  @Override protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
    ViewCompat.animate(holder.itemView)
        .scaleY(0)
        .setDuration(getRemoveDuration())
        .setInterpolator(mInterpolator)
        .setListener(new DefaultRemoveVpaListener(holder))
        .start();
  }

  @Override protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    ViewCompat.setPivotX(holder.itemView, 0);
    // The view must start collapsed here, because animateAddImpl only animates the Y scale toward
    // 1.
    ViewCompat.setScaleY(holder.itemView, 0);
  }

  @Override protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
    ViewCompat.animate(holder.itemView)
        .scaleY(1)
        .setDuration(getAddDuration())
        .setInterpolator(mInterpolator)
        .setListener(new DefaultAddVpaListener(holder))
        .start();
  }
}
