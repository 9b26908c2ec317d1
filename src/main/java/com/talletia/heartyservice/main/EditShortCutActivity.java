/*
 * Lets the user edit which shortcuts are shown and in what order. A drag-and-drop EditableListView
 * holds the shown items, and a LinearLayout below it holds one inflated row per hidden item. The
 * full item list from HeartyServiceApp is split into the shown list and unselectedItems. Each add,
 * delete or drag moves an item between the adapter and the row layout, recomputes the list height
 * and sets isShortCutOrderChanged. The adapter edits mShortCutArrayList in place, so onPause
 * writes that same list back to HeartyServiceApp when the flag is set.
 */
package com.talletia.heartyservice.main;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.EditableListView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class EditShortCutActivity extends Activity {
    static final String TAG = "EditShortCutActivity";
    /**
     * Set by every add, delete or drag; onPause saves only when it is true.
     */
    private boolean isShortCutOrderChanged = false;
    private List<ShortCutItem> unselectedItems = new ArrayList<ShortCutItem>();
    private EditableListView mDragAndDropListView;
    private LinearLayout unSelectListView;
    /**
     * Pixel height of one list row; the list heights set below are whole multiples of it.
     */
    private int itemLineHeigth;
    private int scrollLineNumberLimet;
    /**
     * One shared params object that resetListViewHeight and the delete handler write into and then
     * reapply to the list view.
     */
    private LinearLayout.LayoutParams listViewLayoutParams;
    private DragAndDropListViewAdapter listAdapter;
    private List<ShortCutItem> mShortCutArrayList = new ArrayList<ShortCutItem>();
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_shortcut_layout);
        initActionBar(getString(R.string.edit_shortcut_label), null);
        inflater = LayoutInflater.from(this);
        itemLineHeigth = getResources().getDimensionPixelSize(R.dimen.list_item_1line_height);
        scrollLineNumberLimet = getResources().getInteger(R.integer.edit_shortcut_line_limit);

        // Built before initTwoList because resetListViewHeight writes the height here and listInit
        // applies these params.
        listViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.edit_shortcut_list_lrm);
        Log.i(TAG, "margin:: "+margin);
        listViewLayoutParams.setMargins(margin, 0, margin, 0);

        try {
            initTwoList();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initTwoList() throws FileNotFoundException {
        // The hidden items are those of the full list that the shown list does not contain,
        // compared with ShortCutItem.equals and kept in the full list's order.
        List<ShortCutItem> allShortCuts = HeartyServiceApp
                .getAllShortCutItems();
        mShortCutArrayList = HeartyServiceApp.getShowShortCutItems();
        for (ShortCutItem shortCut : allShortCuts) {
            if (!mShortCutArrayList.contains(shortCut)) {
                unselectedItems.add(shortCut);
            }
        }
        // The height is computed before listInit so the first setLayoutParams already carries it,
        // and scrollViewInit needs unselectedItems filled first.
        resetListViewHeight();
        listInit();
        scrollViewInit();
    }

    /**
     * Under 5 shown items the list fits them exactly; otherwise it shows 5 rows plus one row for
     * each hidden item it falls short of scrollLineNumberLimet. Example with 48 px rows and a
     * limit of 4: 3 shown gives 144; 7 shown and 2 hidden gives (5+4-2)*48 = 336; 7 shown and 4
     * hidden gives 5*48 = 240.
     */
    private void resetListViewHeight() {
        if (mShortCutArrayList.size() < 5) {
            listViewLayoutParams.height = mShortCutArrayList.size()
                    * itemLineHeigth;
        } else if (unselectedItems.size() < scrollLineNumberLimet) {
            listViewLayoutParams.height = (5 + scrollLineNumberLimet - unselectedItems
                    .size()) * itemLineHeigth;
        } else {
            listViewLayoutParams.height = 5 * itemLineHeigth;
        }
    }

    private void scrollViewInit() {
        unSelectListView = (LinearLayout) findViewById(R.id.unselect_scrollview);
        int k = 0;
        // k gives each row its index, so the rows appear in unselectedItems order.
        for (final ShortCutItem item : unselectedItems) {
            addNewScrollView(k++, item);
        }
    }

    /**
     * viewId is both the view id and the insertion index in unSelectListView, so it must not
     * exceed the current child count. Callers pass unselectedItems.size(), which matches the row
     * count because rows and items are added and removed together.
     */
    protected int addNewScrollView(int viewId, final ShortCutItem item) {
        final View view = inflater.inflate(R.layout.unselect_shortcut_list_item, null);
        view.setId(viewId);
        ImageView imageView = (ImageView) view.findViewById(R.id.app_ref_image);
        imageView.setImageResource(item.icon);
        TextView textView = (TextView) view
                .findViewById(R.id.app_ref_comment);
        // The label is used when name is null.
        if (item.name != null) {
            textView.setText(item.name);
        } else {
            textView.setText(item.label);
        }
        ImageButton addBtn = (ImageButton) view.findViewById(R.id.add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and its item leave the hidden side together, and ArrayAdapter.add
                // appends the item to the end of the shown list.
                unSelectListView.removeView(view);
                unselectedItems.remove(item);
                listAdapter.add(item);
                resetListViewHeight();
                mDragAndDropListView.setLayoutParams(listViewLayoutParams);
                isShortCutOrderChanged = true;
            }
        });
        unSelectListView.addView(view, viewId);
        return viewId;
    }

    private EditableListView.DropListener mDropListener = new EditableListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Remove, then insert at the target index: dragging from 0 to 2 in [A,B,C,D] gives
            // [B,C,D] and then [B,C,A,D].
            ShortCutItem item = listAdapter.getItem(from);
            listAdapter.remove(item);
            listAdapter.insert(item, to);
            isShortCutOrderChanged = true;
        }
    };

    /**
     * This moves the item from the adapter to the unselected rows and marks the order as changed.
     */
    private EditableListView.RemoveListener mRemoveListener =
            new EditableListView.RemoveListener() {
        @Override
        public void remove(int which) {
            ShortCutItem item = listAdapter.getItem(which);
            listAdapter.remove(item);
            // The size is read before the add, so the new row is appended at the end of the
            // layout.
            addNewScrollView(unselectedItems.size(), item);
            unselectedItems.add(item);
            resetListViewHeight();
            mDragAndDropListView.setLayoutParams(listViewLayoutParams);
            isShortCutOrderChanged = true;
        }
    };

    /**
     * An ArrayAdapter over mShortCutArrayList itself, so add, remove and insert change the list
     * that onPause saves.
     */
    private class DragAndDropListViewAdapter extends
            ArrayAdapter<ShortCutItem> {

        public DragAndDropListViewAdapter() {
            super(EditShortCutActivity.this,
                    R.layout.edit_shortcut_list_item, mShortCutArrayList);
        }

        @Override
        public View getView(final int position, View cacheView,
                ViewGroup parent) {
            final ShortCutItem item = getItem(position);
            // A new row is inflated on every call; cacheView is not reused.
            View view = inflater.inflate(R.layout.edit_shortcut_list_item,
                    parent, false);
            ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
            appImage.setImageResource(item.icon);
            TextView appComment = (TextView) view
                    .findViewById(R.id.txt_comment);
            if (item.name != null) {
                appComment.setText(item.name);
            } else {
                appComment.setText(item.label);
            }
            ImageButton deleteBtn = (ImageButton) view
                    .findViewById(R.id.delete_btn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts from the list's current measured height. That height is kept when
                    // neither branch below applies, which is more than 5 shown and at least
                    // scrollLineNumberLimet hidden.
                    listViewLayoutParams.height = mDragAndDropListView.getHeight();
                    // Re-reads the item at the position captured when this row was built.
                    ShortCutItem item = getItem(position);
                    remove(item);
                    addNewScrollView(unselectedItems.size(), item);
                    unselectedItems.add(item);
                    if (mShortCutArrayList.size() <= 5) {
                        listViewLayoutParams.height = mShortCutArrayList.size()
                                * itemLineHeigth;
                    } else if (unselectedItems.size() < scrollLineNumberLimet) {
                        listViewLayoutParams.height = (5 + scrollLineNumberLimet - unselectedItems
                                .size()) * itemLineHeigth;
                    }
                    mDragAndDropListView.setLayoutParams(listViewLayoutParams);
                    isShortCutOrderChanged = true;
                }
            });
            return view;
        }
    }

    private void listInit() {
        mDragAndDropListView = (EditableListView) findViewById(R.id.edit_list);
        mDragAndDropListView.setCacheColorHint(0);
        mDragAndDropListView.setDropListener(mDropListener);
        mDragAndDropListView.setRemoveListener(mRemoveListener);
        mDragAndDropListView.setLayoutParams(listViewLayoutParams);
        listAdapter = new DragAndDropListViewAdapter();
        mDragAndDropListView.setAdapter(listAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShortCutOrderChanged) {
            HeartyServiceApp.updateShowShortCutItems(mShortCutArrayList);
        }
    }

    /**
     * Sets the title and the icon; callers here pass a null icon.
     */
    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setNavigationMode(8);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    }
}
