/*
 * Feeds ExamParent groups and their ExamChild rows to the expandable adapter base, which maps
 * positions and handles expansion. The type each parent or child returns is passed straight to
 * inflate as a layout resource id, so getType must yield a layout id. Each created holder wraps
 * that inflated view. Binding hands the item the base class finds by position to the holder's bind
 * method.
 */
package com.talletia.heartyservice.examination;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.common.ui.expandable.ExpandableAdapter;

import java.util.List;

public class ExamItemsAdapter extends ExpandableAdapter<ExamParentViewHolder, ExamChildViewHolder, ExamParent, ExamChild>{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The same list given to the base class; getParentType and getChildType read it directly by
     * position.
     */
    private List<ExamParent> mParents;

    public ExamItemsAdapter(Context context, List<ExamParent> parents) {
        super(parents);
        mContext = context;
        mParents = parents;
        Log.i("test", "Morgan ExamItemsAdapter in parent.size = "+parents.size());
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ExamParentViewHolder onCreateParentViewHolder(ViewGroup parent, int parentType) {

        // parentType is the value from getParentType, used as a layout resource; with attachToRoot
        // false the list itself attaches the view.
        View itemView = mInflater.inflate(parentType, parent, false);
        Log.i("test", "Morgan onCreateParentViewHolder in");
        ExamParentViewHolder holder = new ExamParentViewHolder(itemView);
        return holder;
    }

    @Override
    public ExamChildViewHolder onCreateChildViewHolder(ViewGroup child, int childType) {
        View itemView = mInflater.inflate(childType, child, false);
        Log.i("test", "Morgan onCreateChildViewHolder in");

        ExamChildViewHolder holder = new ExamChildViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindParentViewHolder(ExamParentViewHolder examParentViewHolder, int parentPosition) {
        examParentViewHolder.bind(getParent(parentPosition));
    }

    @Override
    public void onBindChildViewHolder(ExamChildViewHolder qualifiedChildViewHolder, int parentPosition, int childPosition) {
        qualifiedChildViewHolder.bind(getChild(parentPosition, childPosition));
    }

    @Override
    public int getParentType(int parentPosition) {
        Log.i("test", "Morgan getParentType in");
        ExamParent parent = mParents.get(parentPosition);
        return parent.getType();
    }

    @Override
    public int getChildType(int parentPosition, int childPosition) {
        Log.i("test", "Morgan getChildType in");

        // The child is reached through the parent's getChildren, so a group whose child list is
        // null cannot report child types.
        ExamChild child = mParents.get(parentPosition).getChildren().get(childPosition);
        return child.getType();
    }
}
