/*
 * Flattens a list of groups into RecyclerView rows: each group has one row, followed by one row
 * per child while it is expanded. Every row lookup walks the groups from the start, adding one row
 * per group plus its visible children, so row numbers follow the current expansion state.
 * Expanding or collapsing, whether by API call or by a click on a group row, records the new state
 * per group object, notifies the inserted or removed child rows, and then tells the registered
 * listeners. The notifyParent and notifyChild methods compute rows from the list as it is now, so
 * they are called after the list has changed.
 */
package com.talletia.heartyservice.common.ui.expandable;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A RecyclerView adapter of groups, each followed by its children while it is expanded. Positions
 * given to the notify methods and listeners are group (and child) indices, not list rows.
 * Row types are the subclasses' parent and child types, which must differ.
 */
public abstract class ExpandableAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder,
        P extends Parent<C>, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A click on a group opens or closes it. */
    public static final int EXPAND_COLLAPSE_BY_CLICK = 0;

    public interface OnParentExpandCollapseListener {
        void onParentExpanded(RecyclerView rv, ParentViewHolder pvh, int position, boolean pendingCause, boolean byUser);

        void onParentCollapsed(RecyclerView rv, ParentViewHolder pvh, int position, boolean pendingCause, boolean byUser);
    }

    /**
     * The given list is used directly, so every change made to it must be followed by the matching
     * notify call.
     */
    private final List<P> mParents;
    /**
     * Expansion state keyed by group object identity, so the state stays with the object if groups
     * move in the list. A group with no entry uses its isInitiallyExpanded value.
     */
    private final IdentityHashMap<P, Boolean> mExpanded = new IdentityHashMap<P, Boolean>();
    /**
     * Every type returned for a group row is recorded here, which is how onCreateViewHolder tells
     * group types from child types. RecyclerView asks getItemViewType for a row before it creates
     * that row's holder.
     */
    private final HashSet<Integer> mParentTypes = new HashSet<Integer>();
    private final List<OnParentExpandCollapseListener> mListeners = new ArrayList<OnParentExpandCollapseListener>();
    private int mExpandCollapseMode = EXPAND_COLLAPSE_BY_CLICK;
    /**
     * Set while attached, and used to find a group's holder for the listeners.
     */
    private RecyclerView mRecyclerView;

    public ExpandableAdapter(List<P> parents) {
        mParents = parents;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parent, int parentType);

    public abstract CVH onCreateChildViewHolder(ViewGroup child, int childType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition);

    public abstract int getParentType(int parentPosition);

    public abstract int getChildType(int parentPosition, int childPosition);

    public void setExpandCollapseMode(int mode) {
        mExpandCollapseMode = mode;
    }

    public void addParentExpandCollapseListener(OnParentExpandCollapseListener listener) {
        mListeners.add(listener);
    }

    /**
     * An out-of-range position gives null, unlike the other lookups, which throw from List.get.
     */
    public P getParent(int parentPosition) {
        if (parentPosition < 0 || parentPosition >= mParents.size()) {
            return null;
        }
        return mParents.get(parentPosition);
    }

    public C getChild(int parentPosition, int childPosition) {
        return mParents.get(parentPosition).getChildren().get(childPosition);
    }

    public boolean isExpanded(int parentPosition) {
        P parent = mParents.get(parentPosition);
        Boolean expanded = mExpanded.get(parent);
        return expanded == null ? parent.isInitiallyExpanded() : expanded;
    }

    private int childCount(int parentPosition) {
        List<C> children = mParents.get(parentPosition).getChildren();
        // The number of rows a group adds below itself: 0 when it is collapsed or its children
        // list is null.
        return (children == null || !isExpanded(parentPosition)) ? 0 : children.size();
    }

    /** The list row of a group. */
    private int rowOfParent(int parentPosition) {
        // Example: group A expanded with 2 children, B collapsed with 3, then C gives rows A 0,
        // A's children 1 and 2, B 3, and C 4. So rowOfParent(2) is (1 + 2) + (1 + 0) = 4.
        int row = 0;
        for (int i = 0; i < parentPosition; i++) {
            row += 1 + childCount(i);
        }
        return row;
    }

    /** {group, child} of a list row; child is -1 for the group's own row. */
    private int[] positionOfRow(int row) {
        // Walks the same layout. For row 2 in that example, A takes row 0, leaving 1, which is
        // below A's 2 children, so the result is {0, 1}. For row 4, A uses 3 rows and B uses 1,
        // leaving 0 at C, so the result is {2, -1}. A row past the last one throws.
        for (int i = 0; i < mParents.size(); i++) {
            if (row == 0) {
                return new int[] { i, -1 };
            }
            row--;
            int count = childCount(i);
            if (row < count) {
                return new int[] { i, row };
            }
            row -= count;
        }
        throw new IndexOutOfBoundsException();
    }

    public boolean expandParent(int parentPosition) {
        return setExpanded(parentPosition, true, false);
    }

    public boolean collapseParent(int parentPosition) {
        return setExpanded(parentPosition, false, false);
    }

    /** Returns false when the group was already in that state. */
    private boolean setExpanded(int parentPosition, boolean expand, boolean byUser) {
        // An out-of-range position, or a call that would not change the state, returns before any
        // notify.
        if (parentPosition < 0 || parentPosition >= mParents.size() || isExpanded(parentPosition) == expand) {
            return false;
        }
        P parent = mParents.get(parentPosition);
        // A group's own row depends only on the groups before it, so it is the same before and
        // after the change.
        int row = rowOfParent(parentPosition);
        List<C> children = parent.getChildren();
        // The full child count is used because childCount would give 0 while the group is still
        // collapsed; a null list gives 0 rows.
        int count = children == null ? 0 : children.size();
        mExpanded.put(parent, expand);
        if (expand) {
            // The children occupy the rows right after the group row.
            notifyItemRangeInserted(row + 1, count);
        } else {
            notifyItemRangeRemoved(row + 1, count);
        }
        ParentViewHolder pvh = null;
        if (mRecyclerView != null) {
            // The group's holder, or null when it is not laid out or the adapter is not attached.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(row);
            if (holder instanceof ParentViewHolder) {
                pvh = (ParentViewHolder) holder;
            }
        }
        // Listeners run after the notify, with pendingCause always false and byUser true only for
        // clicks.
        for (OnParentExpandCollapseListener listener : mListeners) {
            if (expand) {
                listener.onParentExpanded(mRecyclerView, pvh, parentPosition, false, byUser);
            } else {
                listener.onParentCollapsed(mRecyclerView, pvh, parentPosition, false, byUser);
            }
        }
        return true;
    }

    public void notifyParentItemInserted(int parentPosition) {
        notifyParentItemRangeInserted(parentPosition, 1);
    }

    public void notifyParentItemRangeInserted(int parentPositionStart, int itemCount) {
        // The rows for the new groups include the children of any group that starts expanded: one
        // group with 2 children inserted expanded adds 3 rows at its group row.
        int row = rowOfParent(parentPositionStart);
        int rows = 0;
        for (int i = parentPositionStart; i < parentPositionStart + itemCount; i++) {
            rows += 1 + childCount(i);
        }
        notifyItemRangeInserted(row, rows);
    }

    public void notifyParentItemRangeChanged(int parentPositionStart, int itemCount) {
        int row = rowOfParent(parentPositionStart);
        int rows = 0;
        // Bounding the loop by the list size keeps a range that runs past the end from throwing in
        // childCount.
        for (int i = parentPositionStart; i < parentPositionStart + itemCount && i < mParents.size(); i++) {
            rows += 1 + childCount(i);
        }
        notifyItemRangeChanged(row, rows);
    }

    public void notifyChildItemInserted(int parentPosition, int childPosition) {
        // The children of a collapsed group have no rows, so nothing is notified.
        if (isExpanded(parentPosition)) {
            notifyItemInserted(rowOfParent(parentPosition) + 1 + childPosition);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mParents.size(); i++) {
            count += 1 + childCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int row) {
        int[] pos = positionOfRow(row);
        if (pos[1] < 0) {
            int type = getParentType(pos[0]);
            // Recorded for onCreateViewHolder, which only receives the type.
            mParentTypes.add(type);
            return type;
        }
        return getChildType(pos[0], pos[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type seen for a group row gets a group holder, and any other type is treated as a
        // child type. A child type equal to a group type would therefore get a group holder.
        if (mParentTypes.contains(viewType)) {
            final PVH holder = onCreateParentViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is read at click time because rows shift as groups open and close.
                    // NO_POSITION means the row cannot be resolved right now, and the click is
                    // ignored.
                    int row = holder.getAdapterPosition();
                    if (row == RecyclerView.NO_POSITION || mExpandCollapseMode != EXPAND_COLLAPSE_BY_CLICK) {
                        return;
                    }
                    int parentPosition = positionOfRow(row)[0];
                    // Only groups that report isInitiallyExpandable toggle on a click.
                    if (mParents.get(parentPosition).isInitiallyExpandable()) {
                        setExpanded(parentPosition, !isExpanded(parentPosition), true);
                    }
                }
            });
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row) {
        // The casts hold because getItemViewType and onCreateViewHolder chose the holder class for
        // this row's type.
        int[] pos = positionOfRow(row);
        if (pos[1] < 0) {
            onBindParentViewHolder((PVH) holder, pos[0]);
        } else {
            onBindChildViewHolder((CVH) holder, pos[0], pos[1]);
        }
    }
}
