// Stand-in for the vendor's spring variant of the material AppBarLayout behaviour: nested scrolls can be refused.
package com.google.android.material.appbar;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {
    private boolean mAcceptNestedScroll = true;

    public void setAcceptNestedScroll(boolean accept) {
        mAcceptNestedScroll = accept;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
            View directTargetChild, View target, int nestedScrollAxes, int type) {
        return mAcceptNestedScroll
                && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
