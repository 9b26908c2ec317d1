/*
 * Backs a grouped list of running apps in which group header rows and app rows share one flat
 * list, mAllItems, with addGroup placing each header directly before its children. Headers show a
 * three-state select-all checkbox and app rows show a per-app checkbox; both rewrite the isChecked
 * codes of app items, keep totalRunningProc equal to the number of selected apps, notify the
 * LoadDataCallback and redraw. getAlltoKilled then gathers the selected package names and queues a
 * removal animation for each. getItemView starts those animations, and each one's end calls
 * clearItem, which drops the row and adjusts the counters.
 */
package com.talletia.heartyservice.speedup.grouListview;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.speedup.PhoneSpeedUpActivity;
import com.talletia.heartyservice.speedup.SpeedUpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Across this adapter the isChecked codes of app items mean: 1 and 5 are selected, 0 and 4 are
 * unselected, and -1, 2 and 3 hide the checkbox. Code 3 also opens the app details screen on tap
 * and is counted as an important app when its row is removed.
 */
public final class ProcessListAdapter extends BaseGroupListAdapter {
    /**
     * Maps a package name to the removal animation queued for it by getAlltoKilled; entries leave
     * the map when their animation ends.
     */
    private HashMap<String, Animation> mKilledItems = new HashMap<>();
    private PhoneSpeedUpActivity mActivity;
    /**
     * Number of rows in the non-important group; getGroupView compares it with totalRunningProc to
     * pick the header checkbox state.
     */
    public int normal_app_count = 0;
    public int important_app_count = 0;
    /**
     * Number of currently selected app rows, that is rows with isChecked 1 or 5; every toggle,
     * group toggle and removal keeps it in step.
     */
    public long totalRunningProc = 0;
    /**
     * Check states passed to setCheckImage and stored as checkbox view tags.
     */
    public static final int UNSELECTED = 0;
    public static final int SELECTED = 1;
    public static final int PART_SELECTED = 2;
    private static final String TAG = "ProcessListAdapter";
    private int mThemeType;
    private int mThemeColor;
    // last shown check state per package, used to animate the checkbox transition
    private HashMap<String,Boolean> checkState = new HashMap<>();

    /**
     * Told to refresh after changes: with the toggled row's position, with 0 after a group toggle,
     * and with -3 after a row is removed.
     */
    public interface LoadDataCallback {
        void refreshDataCallback(int position);
    }

    private LoadDataCallback loadDataCallback;

    public ProcessListAdapter(Context context, LoadDataCallback callback) {
        super(context, null);
        loadDataCallback = callback;
        mThemeType = ThemeUtils.getCurrentThemeType();
        mThemeColor = ThemeUtils.getCurrentThemeColor();
        // The cast throws ClassCastException unless the adapter is built from a
        // PhoneSpeedUpActivity, which later calls use for strings, drawables and animations.
        mActivity = (PhoneSpeedUpActivity) context;
    }

    @Override
    public void addGroup(String groupTitle, int groupType, List<AbstractCommListItem> item) {
        GroupListItem group = new GroupListItem(groupTitle, item);
        group.isChecked = -1;
        group.groupType = groupType;
        group.childCount = item.size();
        if (groupType == 2) {
            group.groupType = 2;
            important_app_count = item.size();
        } else {
            group.groupType = 0;
            normal_app_count = item.size();
            for (AbstractCommListItem commListItem : item) {
                if (commListItem.isChecked == 0) {
                    group.groupType = 1;
                    break;
                }
            }
        }
        mAllItems.add(group);
        mAllItems.addAll(group.commonListItems);
        notifyDataSetChanged();
    }

    @Override
    protected View getGroupView(int groupPosition, View convertView) {
        final GroupListItem item;

        item = (GroupListItem) mAllItems.get(groupPosition);
        Log.d(TAG, "getGroupView,position=" + groupPosition + ",item.title="+ item.title);

        ThemeUtils.getCurrentThemeColor();
        convertView = mInflater.inflate(R.layout.clear_app_group_check, null);
        TextView mMenuTitle = (TextView)convertView.findViewById(R.id.grounname);
        ImageView checkBox = (ImageView)convertView.findViewById(R.id.allCheck);
        // The important group shows only its count and has no select-all checkbox.
        if (item.groupType == 2) {
            View divider = convertView.findViewById(R.id.divider);
            mMenuTitle.setText(mActivity.getString(R.string.key_apps_count,important_app_count));
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            mMenuTitle.setText(mActivity.getString(R.string.normal_apps_count,normal_app_count));
            // Header state comes from the counters, for example with 5 normal apps:
            // totalRunningProc 5 gives full (tag 1), 0 gives off (tag 0), and 3 gives partial (tag
            // 2). With no normal apps the checkbox is hidden.
            if (normal_app_count > 0) {
                checkBox.setVisibility(View.VISIBLE);

                if (normal_app_count == totalRunningProc) {
                    checkBox.setBackground(mActivity.getContext().getDrawable(R.drawable.checkboxon_off));
                    checkBox.setTag(1);
                    item.isChecked = 1;
                } else {
                    if (totalRunningProc == 0) {
                        checkBox.setBackground(mActivity.getContext().getDrawable(R.drawable.checkboxoff_on));
                        checkBox.setTag(0);
                        item.isChecked = 0;
                    } else {
                        checkBox.setBackground(mActivity.getContext().getDrawable(R.drawable.checkbox_checked_partial));
                        checkBox.setTag(2);
                        item.isChecked = 0;
                    }
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the full state (tag 1) clears the group. Both off and partial select
                    // all, so with the partial example above a tap sets isChecked 1.
                    item.isChecked = (((Integer)v.getTag() == 1) ?0:1);

                    item.groupType = item.isChecked;
                    // The counter is rebuilt from scratch. Every app row in mAllItems whose code
                    // is 0, 1, 4 or 5 is forced to the group's new 0 or 1 and counted if it ends
                    // at 1, while rows with other codes keep their state and are not counted.
                    totalRunningProc = 0;
                    for (AbstractCommListItem childitem :mAllItems) {
                        if (childitem instanceof GroupListItem) {
                            continue;
                        }

                        if(childitem.isChecked == 1 || childitem.isChecked == 5){
                            childitem.isChecked = (item.isChecked == 1 || item.isChecked == 5) ? 1 : 0;
                            if (childitem.isChecked == 1 || childitem.isChecked == 5) {
                                totalRunningProc++;
                            }
                            Log.d(TAG,"item.isChecked ="+item.isChecked+",childitem.title="+childitem.title+",ischecked="+childitem.isChecked);
                        } else if(childitem.isChecked == 0 || childitem.isChecked == 4){
                            childitem.isChecked = (item.isChecked == 1 || item.isChecked == 5)? 1 : 0;
                            if (childitem.isChecked == 1 || childitem.isChecked == 5) {
                                totalRunningProc++;
                            }
                            Log.d(TAG,"item.isChecked ="+item.isChecked+",childitem.title="+childitem.title+",ischecked="+childitem.isChecked);
                        }
                    }
                    Log.d(TAG,"totalRunningProc="+totalRunningProc);
                    loadDataCallback.refreshDataCallback(0);
                    notifyDataSetChanged();
                }
            });

        }

        return convertView;
    }

    @Override
    protected View getItemView(int index, View itemView) {

        // Assumes every non-header entry in mAllItems is a ProcessListItem; the cast fails
        // otherwise.
        final ProcessListItem item = (ProcessListItem) mAllItems.get(index);
        ViewHolder viewHolder;
        final int position = index;
        final View convertView = itemView;

        Log.d(TAG, "getItemView,position=" + position + ",item.title= "+ item.title);

        // A new row is inflated when there is nothing to reuse, or when the reused view carries no
        // ViewHolder. Header views never set one, so a recycled header is never reused as an app
        // row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = mInflater.inflate(R.layout.settings_process_switch_item, null);
            viewHolder.icon = (ImageView) itemView.findViewById(R.id.icon);
            viewHolder.name = (TextView) itemView.findViewById(R.id.name);
            viewHolder.summery = (TextView) itemView.findViewById(R.id.summery);
            viewHolder.checkBoxZTE = (ImageView) itemView.findViewById(R.id.check);
            viewHolder.left_view = itemView.findViewById(R.id.left_divider);
            viewHolder.right_divier1 = itemView.findViewById(R.id.divier1);
            viewHolder.right_divier2 = itemView.findViewById(R.id.divier2);
            viewHolder.right_view = itemView.findViewById(R.id.right_layout);
            viewHolder.left_view.setTag(item);
            viewHolder.right_view.setTag(item);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
            if (viewHolder == null || viewHolder.icon == null) {
                viewHolder = new ViewHolder();
                itemView = mInflater.inflate(R.layout.settings_process_switch_item, null);
                viewHolder.icon = (ImageView) itemView.findViewById(R.id.icon);
                viewHolder.name = (TextView) itemView.findViewById(R.id.name);
                viewHolder.summery = (TextView) itemView.findViewById(R.id.summery);
                viewHolder.checkBoxZTE = (ImageView) itemView.findViewById(R.id.check);
                viewHolder.left_view = itemView.findViewById(R.id.left_divider);
                viewHolder.right_divier1 = itemView.findViewById(R.id.divier1);
                viewHolder.right_divier2 = itemView.findViewById(R.id.divier2);
                viewHolder.right_view = itemView.findViewById(R.id.right_layout);
                viewHolder.right_view.setTag(item);
                viewHolder.left_view.setTag(item);
                itemView.setTag(viewHolder);
            }
        }
        // Re-tags the click targets on every bind, because a recycled row may still point at the
        // item it showed before.
        viewHolder.right_view.setTag(item);
        viewHolder.left_view.setTag(item);

        viewHolder.icon.setImageDrawable(item.icon);
        viewHolder.name.setText(item.title);// update item title
        viewHolder.summery.setText(item.summery);
        ThemeUtils.getCurrentThemeColor();
        boolean ischecked = false;
        Log.d(TAG, "setCheckImage,item.pkgname=" + item.pkgname + ",isChecked=" + item.isChecked);
        mActivity.getResources();
        // Codes 0 and 4 draw as unchecked; every other visible code draws as checked.
        ischecked = (item.isChecked == 0 || item.isChecked == 4) ? false : true;

        // Codes -1, 2 and 3 get no checkbox, and the second divider takes the place of the first.
        if (item.isChecked == -1 || item.isChecked == 2 || item.isChecked == 3) {
            viewHolder.checkBoxZTE.setVisibility(View.GONE);
            viewHolder.right_divier1.setVisibility(View.GONE);
            viewHolder.right_divier2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBoxZTE.setVisibility(View.VISIBLE);
            if (SpeedUpService.hasMindsyncFeature()) {
                viewHolder.right_divier1.setVisibility(View.GONE);
            } else {
                viewHolder.right_divier1.setVisibility(View.VISIBLE);
            }

            viewHolder.right_divier2.setVisibility(View.GONE);
            setCheckImage(ischecked ? 1 : 0, viewHolder.checkBoxZTE, item.pkgname);
        }

        // The click handler is replaced on every bind, so it always acts on the item now shown in
        // this row.
        viewHolder.right_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) {
                    Log.d(TAG, "right_view.setOnClickListener, view is null or item.isCheck != 0,1");
                    return;
                }
                final ProcessListItem mItem = (ProcessListItem)v.getTag();
                Log.d(TAG, "switch_.setOnClickListener, pkgname=" + mItem.pkgname);

                // A row with code 3 opens the system details screen for its package instead of
                // toggling.
                if(mItem.isChecked == 3){
                    StandardInterfaceUtils.showInstalledAppDetails(mActivity,mItem.pkgname);
                } else {
                    // Toggles between 0 and 1, turning 5 into 0 and any other code into 1.
                    // totalRunningProc moves by one in the same direction, so it stays equal to
                    // the number of selected rows.
                    item.isChecked = ((item.isChecked == 1 || item.isChecked == 5) ? 0 : 1);
                    if (item.isChecked == 1 || item.isChecked == 5) {
                        totalRunningProc++;
                    } else if (item.isChecked == 0 || item.isChecked == 4) {
                        totalRunningProc--;
                    }
                    if(position >= 0) {
                        loadDataCallback.refreshDataCallback(position);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        // A removal animation queued by getAlltoKilled is started only once. hasStarted keeps
        // later rebinds of the same row from restarting it.
        final Animation mRemoveItemAnimation = mKilledItems.get(item.pkgname);
        Log.d(TAG, "mRemoveItemAnimation="+mRemoveItemAnimation+",title="+item.title);
        if(mRemoveItemAnimation != null && !mRemoveItemAnimation.hasStarted()) {
            mRemoveItemAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(TAG, "removetoKilledItem,onAnimationStart,position=" + position);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The row and its map entry are dropped only after the animation ends, so
                    // removetoKilledItem stays true until every queued row is gone.
                    clearItem(item.pkgname);
                    mKilledItems.remove(item.pkgname);
                    Log.d(TAG, "removetoKilledItem,onAnimationEnd 00 , item="+item.title+",mKilledItems.size="+mKilledItems.size());
                    Log.d(TAG, "removetoKilledItem,onAnimationEnd 11,mKilledItems.size="+mKilledItems.size());
                }
            });
            itemView.startAnimation(mRemoveItemAnimation);
        }
        return itemView;
    }

    /**
     * Draws checkstate on checkView, tags the view with that state, and uses checkState to choose
     * between a plain swap and an animated transition.
     */
    private void setCheckImage(int checkstate, final ImageView checkView, String pkgName) {

        checkView.setTag(checkstate);
        switch (checkstate) {
            case UNSELECTED: {

                // A package drawn for the first time has no previous state, so the static drawable
                // is set without animation.
                if(!checkState.containsKey(pkgName)){
                    checkView.setBackgroundResource(R.drawable.checkboxoff_on);
                }else {
                    boolean isUnChecked = checkState.get(pkgName);
                    if(isUnChecked){
                        Drawable bgDrawable = checkView.getBackground();
                        // If the view's current background is an AnimatedVectorDrawable, it is
                        // played once. When it ends, the static drawable is set and the old one is
                        // reset and cleared of callbacks, so a reused view does not fire stale
                        // callbacks.
                        if(bgDrawable != null && bgDrawable instanceof AnimatedVectorDrawable) {
                            final AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable)bgDrawable;

                            if (animatedVectorDrawable != null) {
                                animatedVectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                                    @Override
                                    public void onAnimationEnd(Drawable drawable) {
                                        checkView.setBackgroundResource(R.drawable.checkboxoff_on);
                                        animatedVectorDrawable.reset();
                                        animatedVectorDrawable.clearAnimationCallbacks();
                                    }
                                });
                                animatedVectorDrawable.start();
                            }
                        }

                    }else {
                        checkView.setBackgroundResource(R.drawable.checkboxoff_on);
                    }
                }
                // Recorded after drawing so the next call can tell whether the state changed.
                checkState.put(pkgName,false);

                break;
            }
            case SELECTED: {

                // Mirrors the unselected case: it animates only when the package was last drawn as
                // unselected.
                if(!checkState.containsKey(pkgName)){
                    checkView.setBackgroundResource(R.drawable.checkboxon_off);
                }else {
                    boolean isUnChecked = checkState.get(pkgName);
                    if(isUnChecked){
                        checkView.setBackgroundResource(R.drawable.checkboxon_off);
                    }else {

                        Drawable bgDrawable = checkView.getBackground();
                        if(bgDrawable != null && bgDrawable instanceof AnimatedVectorDrawable) {
                            final AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable)bgDrawable;

                            animatedVectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                                @Override
                                public void onAnimationEnd(Drawable drawable) {
                                    checkView.setBackgroundResource(R.drawable.checkboxon_off);
                                    animatedVectorDrawable.reset();
                                    animatedVectorDrawable.clearAnimationCallbacks();
                                }
                            });
                            animatedVectorDrawable.start();

                        }
                    }
                }
                checkState.put(pkgName,true);


                break;
            }

            // Partial does not update checkState, so the next full or empty draw compares against
            // the state before it.
            case PART_SELECTED: {
                checkView.setBackground(mActivity.getContext().getDrawable(R.drawable.checkbox_checked_partial));
                break;
            }
            default: {
                checkView.setBackgroundResource(R.drawable.checkboxoff_on);
                break;
            }
        }

    }

    /**
     * Rebuilds the removal queue from scratch: the map is cleared, then each selected row's
     * package name is returned and gets a removal animation with no start delay. The
     * notifyDataSetChanged call makes getItemView rebind the rows so their animations start. If
     * nothing is selected, the result is an empty list.
     */
    public List<String> getAlltoKilled() {
        List<String> pkglist = new ArrayList<String>();
        mKilledItems.clear();
        Log.d(TAG,"getAlltoKilled, mAllItems.size="+mAllItems.size());
        for (AbstractCommListItem processListItem : mAllItems) {
            if (processListItem instanceof GroupListItem) {
                continue;
            }
            if(processListItem.isChecked == 1 || processListItem.isChecked == 5) {
                pkglist.add(((ProcessListItem)processListItem).pkgname);
                Animation mRemoveItemAnimation = AnimationUtils.loadAnimation(
                        mActivity, R.anim.listitem_remove_anim);
                long startOffset = 0;
                mRemoveItemAnimation.setStartOffset(startOffset);
                mKilledItems.put(((ProcessListItem)processListItem).pkgname, mRemoveItemAnimation);
                Log.d(TAG,"getAlltoKilled, mAllItems.pkgname="
                        +((ProcessListItem)processListItem).pkgname);
            }
        }
        notifyDataSetChanged();
        return pkglist;
    }

    /**
     * Returns true while any queued removal animation has not yet ended, which tells the caller
     * that rows are still being removed.
     */
    public boolean removetoKilledItem(){
        Log.d(TAG,"removetoKilledItem, size ="+mKilledItems.size());
        return (mKilledItems.size() != 0);
    }

    /**
     * Caches a row's child views in the row's tag so a reused row skips findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView summery;
        ImageView checkBoxZTE;
        View left_view;
        View right_view;
        View right_divier1;
        View right_divier2;
    }

    @Override
    public void clearItem(String pkgname) {
        Log.d(TAG, "remove key pkgname ="+pkgname);
        for (AbstractCommListItem processListItem : mAllItems) {
            if (processListItem instanceof GroupListItem) {
                continue;
            }
            if(TextUtils.equals(((ProcessListItem)processListItem).pkgname,pkgname)){
                if (processListItem.isChecked == 3) {
                    important_app_count--;
                } else {
                    normal_app_count--;
                    if (processListItem.isChecked == 1 || processListItem.isChecked == 5) {
                        totalRunningProc--;
                    }
                }
                mAllItems.remove(processListItem);
                loadDataCallback.refreshDataCallback(-3);
                // Leaving the loop right after remove keeps the for-each iterator from throwing
                // ConcurrentModificationException on its next step.
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Resets the counter, then sets every app row with groupType 0 and a code other than 3 to
     * selected or unselected, counting the selected ones. Other rows keep their state and are not
     * counted. No redraw is requested here, so the caller must refresh the list.
     */
    public void selectGroupAll(boolean isCheck) {
        totalRunningProc = 0;
        for (AbstractCommListItem listItem : mAllItems) {
            if (listItem instanceof GroupListItem) {
                continue;
            }
            if (listItem.isChecked == 3) {
                continue;
            }

            if (listItem.groupType == 0) {
                if (isCheck) {
                    totalRunningProc++;
                    listItem.isChecked = 1;
                } else {
                    listItem.isChecked = 0;
                }
            }
        }
    }
}
