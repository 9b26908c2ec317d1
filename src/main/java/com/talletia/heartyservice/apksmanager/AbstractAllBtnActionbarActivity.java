/*
 * Base activity that keeps a ListView's row check states, a backing item list, a select-all button
 * and a bottom bar of button groups in step. A press on select-all goes through triggerByAllBtn,
 * which checks or unchecks every row. A row click, long click or checkbox change goes through
 * multiClickHandler and onItemClickHandler to triggerByListItem, which recomputes the button and
 * the state from the checked count. Both paths end in updateActionBarAll, which asks subclass
 * hooks which menu group and custom view belong to the current state. Subclasses must supply the
 * list, the backing items, the button and the menu data through the setters before these handlers
 * fire.
 */
package com.talletia.heartyservice.apksmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AbstractAllBtnActionbarActivity extends ZTEMiFavorActivity {
    
    private static final String TAG = "AbstractAllBtnActionbarActivity";
    
    /**
     * Holds the two tag names used on the select-all button: index 0 (SELECTED) means every row is
     * checked and index 1 (UNSELECTED) means not all are. The STATE constants below are also used
     * as indices into this array.
     */
    protected AppSelected[] mSelecteds;
    protected static final int STATE_DEFAULT_VIEW = 0;
    protected static final int STATE_ADVANCED_VIEW = 1;
    
    /**
     * Tracks whether any row is checked: STATE_DEFAULT_VIEW for none and STATE_ADVANCED_VIEW for
     * at least one. The menu and custom-view hooks are keyed on it.
     */
    private int mState = STATE_DEFAULT_VIEW;

    protected ItemCheckedChangeListener mApkCheckedChangeListener = new ItemCheckedChangeListener();

    private View mSelectAllBtn = null;

    protected ListView mListView = null;

    /**
     * Row positions in the ListView index this list directly, so it must have the same size and
     * order as the adapter's rows.
     */
    private ArrayList<AbstractListItem> mBackedListItems = null;
    /**
     * Each row is read as [0] group id, [1] first addItem argument, [3] string resource for the
     * label, and [4] last addItem argument.
     */
    private ArrayList<int[]> mMenuData;
    /**
     * mGroupNumber bounds the group loop in changeMenuItem, and mVisibleGroup is the group
     * currently shown.
     */
    private int mGroupNumber;
    private int mVisibleGroup;
    
    BottomBar mMenuBtns;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The triggers index this array, so no trigger may run before onCreate.
        mSelecteds = new AppSelected[]{AppSelected.SELECTED,  AppSelected.UNSELECTED};
    }

    @Override
    public void onDestroy() {
        Log.i("<==>xyz", "AbstractAllBtnActionbarActivity::onDestroy");
        super.onDestroy();
        // Nulls the icon and name of every backing item so that the items stop holding them after
        // the activity is gone.
        if (mBackedListItems != null) {
            for (int i=0; i<mBackedListItems.size(); i++) {
                AbstractListItem item = mBackedListItems.get(i);
                item.setAppIcon(null);
                item.setAppName(null);
            }
        }
    }
    /*
     * this function should be overrided in subclasses
     */
    protected void updateAllBtnView(String selectTag){
    }
    
    protected int getMenuItemGroupByState(int state){
        return -1;
    }
    
    protected int getCustomViewGroupByState(int state){
        return -1;
    }
    
    protected void UpdateCustomView(int resId){
        
    }
    
    protected void changeCustomView(int resId){
        
    }

    /**
     * Flips all rows according to the tag passed in. For example, "SELECTED" unchecks every row
     * and goes to the default state, "UNSELECTED" checks every row, and any other tag is treated
     * like "UNSELECTED". updateActionBarAll(true) runs even when no button was set.
     */
    protected void triggerByAllBtn(String selectTag) {
            // update allBtn icon
            if (mSelectAllBtn != null) {
                if (selectTag.equals(mSelecteds[0].name())) {
                    mSelectAllBtn.setTag(mSelecteds[1].name());
                    mSelectAllBtn.setSelected(false);
                    setAllListCheckStates(false);
                    mState = STATE_DEFAULT_VIEW;
                } else if (selectTag.equals(mSelecteds[1].name())) {
                    mSelectAllBtn.setTag(mSelecteds[0].name());
                    mSelectAllBtn.setSelected(true);
                    setAllListCheckStates(true);
                    mState = STATE_ADVANCED_VIEW;
                } else {
                    mSelectAllBtn.setTag(mSelecteds[0].name());
                    mSelectAllBtn.setSelected(true);
                    setAllListCheckStates(true);
                    mState = STATE_ADVANCED_VIEW;
                }
                updateAllBtnView(selectTag);
            } else {
                String message = "triggerByAllBtn; null == mSelectAllBtn";
                Log(message);
            }
            
            updateActionBarAll(true);
    }

    /**
     * Recomputes the button after a single row changed. For example, with 5 rows in the advanced
     * state and 3 checked, the first branch sets the tag to UNSELECTED and deselects the button.
     * If all 5 are checked while the tag is UNSELECTED, the second branch sets it to SELECTED.
     */
    protected void triggerByListItem() {
        // update allBtn icon
        Log("triggerByListItem bp0");
        boolean bUpdate = true;
        if (mSelectAllBtn != null) {
            // The button's tag must be non-null here, because getTag().toString() is called on it.
            if ((mState == STATE_DEFAULT_VIEW && mSelecteds[STATE_DEFAULT_VIEW].name().equalsIgnoreCase(mSelectAllBtn.getTag().toString()))
                    || (STATE_ADVANCED_VIEW == mState && getmListView().getCheckedItemCount() < getBackedListItems().size()) || getBackedListItems().size() == 0) {
                mSelectAllBtn.setTag(mSelecteds[STATE_ADVANCED_VIEW].name());
                mSelectAllBtn.setSelected(false);
                updateAllBtnView(mSelecteds[STATE_ADVANCED_VIEW].name());
            } else if (getmListView().getCheckedItemCount() == getBackedListItems().size() && mSelecteds[STATE_ADVANCED_VIEW]
                    .name().equalsIgnoreCase(mSelectAllBtn.getTag().toString())) {
                mSelectAllBtn.setTag(mSelecteds[STATE_DEFAULT_VIEW].name());
                mSelectAllBtn.setSelected(true);
                updateAllBtnView(mSelecteds[STATE_DEFAULT_VIEW].name());
            } else {
                Log("triggerByListItem bp3: else!");
            }
        } else {
            String message = "triggerByListItem Null pointer: mSelectAllBtn";
            Log(message);
        }
        // The state follows the checked count: 0 gives the default state and anything else the
        // advanced state. bUpdate is true only when this call changes the state, so the menu group
        // is switched only on a transition.
        if (getmListView().getCheckedItemCount() == 0) {
            if (mState == STATE_DEFAULT_VIEW)
                bUpdate = false;
            else
                bUpdate = true;
            mState = STATE_DEFAULT_VIEW;
        } else {
            if (STATE_ADVANCED_VIEW == mState)
                bUpdate = false;
            else
                bUpdate = true;
            mState = STATE_ADVANCED_VIEW;
        }
        updateActionBarAll(bUpdate);
    }
    
    /**
     * True switches the menu group and the custom view for mState. False only refreshes the custom
     * view in place.
     */
    private void updateActionBarAll(boolean bUpdate){
        if (true == bUpdate){
            changeMenuItem(getMenuItemGroupByState(mState));
            changeCustomView(getCustomViewGroupByState(mState));
        } else {
            UpdateCustomView(getCustomViewGroupByState(mState));
        }
    }
    
    /**
     * Does nothing when the group is already shown. Otherwise it shows only group visibleGroup out
     * of 0..mGroupNumber-1 and hides the rest, so the default hook value -1 hides every group.
     * mMenuBtns is used without a null check on this path.
     */
    private void changeMenuItem(int visibleGroup) {
        if (mVisibleGroup != visibleGroup) {
            for (int i = 0; i < mGroupNumber; i++) {
                if (i == visibleGroup) {
                    mMenuBtns.setGroupVisible(i, View.VISIBLE);
                } else {
                    mMenuBtns.setGroupVisible(i, View.GONE);
                }
            }
            mVisibleGroup = visibleGroup;
            mMenuBtns.refresh();
        }
    }
    
    /**
     * Affects only the group that is visible now.
     */
    protected void setMenuItemEnabled(boolean bEnabled){
        if (mMenuBtns != null){
            mMenuBtns.setGroupEnabled(mVisibleGroup, bEnabled);
        }
    }
    
    protected int[] getEnabledMenuItemGroupID(){
        return null;
    }
    
    /**
     * Makes each group id returned by getEnabledMenuItemGroupID visible. The default hook returns
     * null, which leaves everything unchanged.
     */
    private void setGroupEnabled(){
        int[] IDList = getEnabledMenuItemGroupID();
        if (IDList != null){
            for(int i=0; i<IDList.length; i++)
                mMenuBtns.setGroupVisible(IDList[i], View.VISIBLE);
        }
    }
    
    /**
     * If the layout has no bottom_bar_panel, this returns with mMenuBtns left null. Otherwise
     * every row of mMenuData is added, each group other than mVisibleGroup is hidden, and refresh
     * runs once at the end.
     */
    private void createBottomBar(View.OnClickListener listener){
        mMenuBtns = (BottomBar)this.findViewById(R.id.bottom_bar_panel);
        if (mMenuBtns != null) {
            mMenuBtns.setBtnOnClickListener(listener);
            for(int i=0; i<mMenuData.size(); i++){
                mMenuBtns.addItem(mMenuData.get(i)[1], getString(mMenuData.get(i)[3]),
                        mMenuData.get(i)[0], 0, mMenuData.get(i)[4]);
                if (mMenuData.get(i)[0] != mVisibleGroup)
                    mMenuBtns.setGroupVisible(mMenuData.get(i)[0], View.GONE);
            }
            mMenuBtns.refresh();
        }
    }
    
    /**
     * mVisibleGroup must be assigned before createBottomBar, which reads it to decide which groups
     * to hide.
     */
    protected void setGroupMenuItemData(ArrayList<int[]> data, int groupNumber, int visibleGroup, View.OnClickListener listener){
        mMenuData = data;
        mGroupNumber = groupNumber;
        mVisibleGroup = visibleGroup;
        createBottomBar(listener);
    }

    /*
     * sets the check state of every list row and its backing item
     */
    protected void setAllListCheckStates(boolean bSet) {
        // The loop runs to the ListView's count but indexes the backing list with the same
        // positions. Each backing item must therefore exist at that position and be a
        // SoftwareListItem.
        if (getmListView() != null && getBackedListItems() != null) {
            int childCount = getmListView().getCount();
            Log("childCount =" + childCount);
            for (int i = 0; i < childCount; i++) {
                getmListView().setItemChecked(i, bSet);
                ((SoftwareListItem) getBackedListItems().get(i)).setAppSelected(bSet);
            }
        } else {
            String message = "setAllListCheckStates Null pointer";
            Log(message);
        }
    }
    
    /**
     * Copies the row's checked state from the ListView into its backing item, then updates the
     * button and the state. A bad position or a failed cast is logged instead of propagating.
     */
    private void onItemClickHandler(int position) {        
        try {
            SoftwareListItem item = (SoftwareListItem) getBackedListItems().get(position);
            item.setAppSelected(getmListView().isItemChecked(position));
            triggerByListItem();
        } catch (Exception e) {
            Log.e(TAG, "onItemClickHandler failed at position " + position, e);
        }
    }
    
    protected void ItemSingleClickOperation(int position){
        
    }

    // multi-selection mode
    protected void multiClickHandler(int position, boolean bChecked) {
        Log.i("<==>xyz", "multiClickHandler position="+position);
        getmListView().setItemChecked(position, bChecked);
        onItemClickHandler(position);
    }

    protected class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
            // Toggles the row. Returning true consumes the long click.
            boolean choice = !mListView.isItemChecked(position);
            multiClickHandler(position, choice);
            return true;
        }
    }

    protected class ItemSingleClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Toggles the row in the same way a long click does.
                boolean choice = !mListView.isItemChecked(position);
                multiClickHandler(position, choice);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does not change the check state itself; it reads whatever state the ListView already gave
     * the row.
     */
    protected class ItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClickHandler(position);
        }
    }

    protected class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        public ItemCheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox's tag must hold the row position as a decimal string, otherwise
            // parseInt throws NumberFormatException.
            int position = Integer.parseInt(buttonView.getTag().toString());
            multiClickHandler(position, isChecked);
        }
    }

    public ListView getmListView() {
        return mListView;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public ArrayList<AbstractListItem> getBackedListItems() {
        return mBackedListItems;
    }

    /**
     * Sorts the given list in place by default-locale Collator order of names after
     * StringUtils.trimHead, with a null name sorting as an empty string. An empty list is not
     * stored, so the previous list stays in use.
     */
    public void setBackedListItems(ArrayList<AbstractListItem> backedListItems) {
        synchronized (backedListItems) {
            if (backedListItems != null && backedListItems.size() > 0) {
                Collections.sort(backedListItems, new Comparator<AbstractListItem>() {
                @Override
                public int compare(AbstractListItem a, AbstractListItem b) {
                    String str_a = "";
                    String str_b = "";
                    if (a.getAppName() != null) {
                        str_a = StringUtils.trimHead(a.getAppName());
                        }
                    if (b.getAppName() != null) {
                        str_b = StringUtils.trimHead(b.getAppName());
                        }
                    return Collator.getInstance().compare(str_a, str_b);
                    }
                });
                mBackedListItems = backedListItems;
            }
        }
    }
        
    /**
     * Stores the list as-is, with no sorting and an unchecked cast, so its order is the row order.
     */
    public void setBackedList(ArrayList<? extends CommonListItem> backedListItems){
            mBackedListItems = (ArrayList<AbstractListItem>) backedListItems;
        
    }

    public View getSelectAllBtn() {
        return mSelectAllBtn;
    }

    // it must invoked in subclass, the parameter
    // is from a view in layout file
    public void setSelectAllBtn(View selectAllBtn) {
        this.mSelectAllBtn = selectAllBtn;
    }

    /**
     * Prefixes the class name and appends "---" to every debug message.
     */
    private void Log(String message) {
         Log.d("<==>xyz", "AbstractAllBtnActionbarActivity "+message+"---");
    }
}
