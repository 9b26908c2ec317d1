/*
 * Shows the user's SMS intercept keywords in a list, and lets them add a keyword through a dialog
 * or remove one with each row's delete button. onCreate loads the keywords from the keyword DAO
 * into mKeywordlistdata. The inner adapter reads that field directly. After every add or delete,
 * the whole list is written back with setAll, the adapter is notified and the empty placeholder is
 * re-evaluated. initActionBar stores the menu rows that onCreateOptionsMenu later turns into the
 * single "add" action, whose selection opens the input dialog.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.aresengine.IKeyWordDao;

public class InterceptKeywordActivity extends ActivityHTS {
    private static final String TAG = "InterceptKeywordActivity";
    private keywordAdapter mkeywordAdapter;
    private View noRecordView;
    /**
     * Single source for the list rows. Adding replaces it through keywordAdapter.setdata, while
     * deleting removes from it in place.
     */
    private List<String> mKeywordlistdata;
    private ListView mlistview;
    private Context mContext;
    private IKeyWordDao mKeyWordDao;
    /**
     * Creates the list so the field is non-null before onCreate runs; onCreate then replaces it
     * with a freshly loaded one.
     */
    public InterceptKeywordActivity() {
        mKeywordlistdata = new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_main);
        setContentView(R.layout.black_white_activity);
        noRecordView = this.findViewById(R.id.empty_keyword_view);
        mContext = this;
        mKeyWordDao = KeyWordDao.getInstance(mContext);
        // A new ArrayList is filled with addAll, so the adapter reads a list owned by this
        // activity rather than the object getAll returned.
        mKeywordlistdata = new ArrayList<String>();
        mKeywordlistdata.clear();
        List<String> tmp = mKeyWordDao.getAll();
        mKeywordlistdata.addAll(tmp);
        mkeywordAdapter = new keywordAdapter(this);
        mlistview = (ListView) findViewById(R.id.black_white_list);
        mlistview.setAdapter(mkeywordAdapter);
        // Runs after loading so the placeholder matches the initial data, for example visible when
        // the DAO returns no keywords.
        changeEmptyView();
        // Also fills mMenuData, which onCreateOptionsMenu reads when the options menu is built.
        initActionBar();
    }

    /**
     * Called after every add and delete as well as at start, so the placeholder tracks the current
     * list size.
     */
    private void changeEmptyView() {
        if (mKeywordlistdata.size() == 0) {
            noRecordView.setVisibility(View.VISIBLE);
        } else {
            noRecordView.setVisibility(View.GONE);
        }
    }

    private final int MENUITEM_NULL_GROUPID = 0;
    /**
     * Item id 0 is the only case optionsItemSelectedHandler acts on; the group id shares the value
     * 0.
     */
    private final int MENUITEM_MOVE_ID = 0;
    private Menu mMenu;
    /**
     * Each entry holds group id, item id, order, title resource and drawable. menu.add uses only
     * the first four.
     */
    private ArrayList<int[]> mMenuData;
    private int mGroupNumber;
    private int mVisibleGroup;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        try {

            // If mMenuData has not been set yet, the NullPointerException is caught and logged,
            // and the menu is left without the add item.
            for (int i = 0; i < mMenuData.size(); i++) {
                MenuItem item = menu.add(mMenuData.get(i)[0], mMenuData.get(i)[1], mMenuData.get(i)[2], mMenuData.get(i)[3]);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // The title is set to R.string.add regardless of the title resource in the row.
                item.setTitle(R.string.add);
            }
        } catch (NullPointerException e) {
            Log.i(TAG, "onCreateOptionsMenu failed:" + e.getMessage());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return optionsItemSelectedHandler(item);
    }

    /**
     * Item id 0 opens the add-keyword dialog; any other id is logged and rejected. Both paths
     * return false.
     */
    private boolean optionsItemSelectedHandler(MenuItem item) {
        switch (item.getItemId()) {
            case MENUITEM_MOVE_ID: {
                View layout = LayoutInflater.from(this).inflate(R.layout.intercept_add_keyword, null);
                final EditTextZTE edittext;
                edittext = (EditTextZTE) layout.findViewById(R.id.edittext);
                edittext.SetColor(ThemeUtils.getCurrentThemeColor());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.input_keyword);
                builder.setView(layout);
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
                                dialog.dismiss();
                            }

                        }
                );
                builder.setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-reads the DAO rather than the shown list, then rejects empty
                                // input and exact, case-sensitive duplicates. Otherwise it appends
                                // and saves the whole list. Example: stored ["a","b"]; input "b"
                                // shows the keyword_existed toast, while input "c" saves
                                // ["a","b","c"].
                                String newKeyword = edittext.getText().toString();
                                List<String> mtemp = new ArrayList<String>();
                                mtemp.clear();
                                mtemp.addAll(mKeyWordDao.getAll());
                                int size = mtemp.size();
                                // Empty text returns before anything is saved or dismissed here;
                                // only the keyboard is hidden.
                                if(newKeyword==null||"".equals(newKeyword)) {
                                	ToastUtil.ShowShortToast(mContext, mContext.getString(R.string.keyword_not_null));
                                    AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
                                    return;
                                }
                                for (int i = 0; i < size; i++) {
                                   
                                        if (newKeyword.equals(mtemp.get(i))) {
                                        ToastUtil.ShowShortToast(mContext, mContext.getString(R.string.keyword_existed));
                                        AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
                                        return;
                                    }
                                }
                                mtemp.add(newKeyword);
                                mKeyWordDao.setAll(mtemp);
                                // setdata swaps the activity's list field, so changeEmptyView and
                                // later row deletions work on the list that was just saved.
                                mkeywordAdapter.setdata(mtemp);
                                mkeywordAdapter.notifyDataSetChanged();
                                changeEmptyView();
                                AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
                                dialog.dismiss();
                                return;

                            }
                        }
                      );
                final AlertDialog dialog = builder.create();
                dialog.show();
                // Focus and the soft keyboard are requested only after show, once the dialog's
                // edit field is attached to a window.
                edittext.requestFocus();
                AppUtils.showInputMethod(this, edittext);
                break;
            }
            default:
                Log.e("<==>tsj", "optionsItemSelectedHandler unexpected!");
                return false;
        }

        return false;
    }

    /**
     * Initialize the action bar.
     */
    private void initActionBar() {
        ArrayList<int[]> menuData = new ArrayList<int[]>();
        menuData.add(new int[] {
                MENUITEM_NULL_GROUPID, MENUITEM_MOVE_ID, 0, R.string.add, R.drawable.add
            });
        // Stores the single "add" row so onCreateOptionsMenu can build it.
        setGroupMenuItemData(menuData, 2, MENUITEM_NULL_GROUPID);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.ic_intercept);
        changeCustomView(MENUITEM_NULL_GROUPID);
    }

    private View mCustomViewGroupNull = null;

    /**
     * Change the view of action bar.
     * @param group group ID.
     */
    protected void changeCustomView(int group) {
        // Inflates a custom title layout showing the intercept_keyword text and installs it as the
        // action bar's custom view.
        ActionBar actionBar = getActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.default_actionbar_custom_unseleced, null);
        TextView titile_text = (TextView) layout.findViewById(R.id.titile_text);
        titile_text.setText(mContext.getResources().getText(
                R.string.intercept_keyword));
        // Passing DISPLAY_SHOW_CUSTOM as the mask changes only that flag, so the other display
        // options set in initActionBar stay as they are.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        mCustomViewGroupNull = layout;
        actionBar.setCustomView(layout);
    }

    /**
     * Must run before the options menu is created, or onCreateOptionsMenu finds no data.
     */
    protected void setGroupMenuItemData(ArrayList<int[]> data, int groupNumber, int visibleGroup) {
        mMenuData = data;
        mGroupNumber = groupNumber;
        mVisibleGroup = visibleGroup;
    }

    /**
     * Reads and mutates the outer mKeywordlistdata directly instead of keeping its own copy.
     * getItem returns null and getItemId returns 0 for every position.
     */
    public class keywordAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Lets the row click listener notify this adapter from inside the anonymous class.
         */
        private keywordAdapter mInstanse;

        public keywordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            mInstanse = this;
        }

        public void setdata(List<String> Keywordlistdata) {
            mKeywordlistdata = Keywordlistdata;
        }

        @Override
        public int getCount() {
            return mKeywordlistdata.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Row views are recycled; the holder is built once per inflated view and fetched from
            // its tag afterwards.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_keywordlist, null);
                holder.title = (TextView) convertView
                               .findViewById(R.id.item_keyword);
                holder.viewBtn = (Button) convertView
                                 .findViewById(R.id.item_delete);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(mKeywordlistdata.get(position));
            // The listener is rebound on every bind because a recycled row now shows a different
            // position. It deletes by index, saves the remaining list and refreshes. Example: with
            // ["a","b","c"], tapping row 1 removes "b" and saves ["a","c"].
            holder.viewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeywordlistdata.remove(position);
                    mKeyWordDao.setAll(mKeywordlistdata);
                    mInstanse.notifyDataSetChanged();
                    changeEmptyView();
                }
            });
            return convertView;
        }

        public final class ViewHolder {
            public TextView title;
            public Button viewBtn;
        }

    }



}
