/*
 * Expands groups with a fade-in of their children. expandGroupWithAnimation marks the group in the
 * adapter, and the adapter's final getChildView fades in each child it builds for that group until
 * it has built the last one. setAdapter gives the adapter a back-reference to this view. Adapters
 * supply rows through getRealChildView and getRealChildrenCount, because getChildView and
 * getChildrenCount are final.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with their children fading in.
 * Its adapter gives the children through getRealChildView / getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final long ANIMATION_DURATION = 300;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The mark must be set before expandGroup, which makes the list request the group's child
     * views. An adapter of another type expands without the fade.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (getExpandableListAdapter() instanceof AbstractAnimatedExpandableListAdapter) {
            ((AbstractAnimatedExpandableListAdapter) getExpandableListAdapter()).mAnimatingGroup = groupPos;
        }
        return expandGroup(groupPos);
    }

    /**
     * Collapses directly. Only expansion marks a group for the fade.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    @Override
    public void setAdapter(android.widget.ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AbstractAnimatedExpandableListAdapter) {
            ((AbstractAnimatedExpandableListAdapter) adapter).mParent = this;
        }
    }

    public boolean isExpand(int groupPos) {
        return isGroupExpanded(groupPos);
    }

    public static abstract class AbstractAnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * -1 means no group is fading in.
         */
        private int mAnimatingGroup = -1;
        private AnimatedExpandableListView mParent;

        /** The list view this adapter was set on, or null before that. */
        public AnimatedExpandableListView getParent() {
            return mParent;
        }

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Each child of the marked group gets its own 300 ms alpha fade from 0 to 1. A null
            // view is returned as is, without animation.
            if (groupPosition == mAnimatingGroup && view != null) {
                Animation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(ANIMATION_DURATION);
                view.startAnimation(fade);
                // The mark is cleared once the last child is built, so later rebinds of that
                // group's children appear without fading. For a group of three children, positions
                // 0, 1 and 2 fade, and the call for position 2 resets the mark to -1.
                if (isLastChild) {
                    mAnimatingGroup = -1;
                }
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
