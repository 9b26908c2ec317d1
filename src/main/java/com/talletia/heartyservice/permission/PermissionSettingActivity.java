/*
 * Shows a two-row settings screen: row 0 is a switch for the permission notice preference, and row
 * 1 opens PermissionLogsActivity. onCreate inflates the layout, sets the action bar title and
 * calls loadData, which builds SettingItem objects and binds them through the inner
 * SettingItemAdapter to a vertical RecyclerView. The adapter picks each row's look and click
 * action by position alone, so the list order in loadData must match the POSITION_ constants. A
 * switch toggle or a tap on row 0 updates both the shared item list and
 * PermissionSettingUtils.setShowPermNotice.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.ArrayList;
import java.util.List;

/**
 *  PERMISSION SETTING
 */
public class PermissionSettingActivity extends AbstractHeartyActivity {

    private static final boolean DEBUG = true;
    private Context mContext;

    private static final String TAG = "HS_PERM_TAG";
    private RecyclerView list;
    private SettingItemAdapter settingItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_list_setting);

        // The activity itself serves as the context for the items and the adapter; the adapter's
        // copy is later used to build the intent for the logs screen.
        this.mContext = this;
        this.initActionBar(getString(R.string.tab_perm_setting), null);

        // Must be assigned before loadData, which sets the layout manager and adapter on it.
        list = findViewById(R.id.list);
        loadData();
    }

    /**
     * Builds a fresh list on every call: row 0 starts from the stored getShowPermNotice value,
     * while row 1's false state is never shown because that row hides its switch.
     */
    public void loadData() {
        List<SettingItem> mItemList = new ArrayList<>();
        mItemList.add(new SettingItem(mContext, HeartyServiceApp.getDefault().getResources().getString(R.string.perm_notice_option), PermissionSettingUtils.getShowPermNotice()));
        mItemList.add(new SettingItem(mContext, HeartyServiceApp.getDefault().getResources().getString(R.string.tab_logs), false));
        settingItemAdapter = new SettingItemAdapter(mContext, mItemList);

        // If any setup step throws, the error is only logged and the list may be left without an
        // adapter, so nothing is shown.
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            layoutManager.scrollToPosition(0);
            list.setLayoutManager(layoutManager);
            list.setHasFixedSize(true);
            list.setAdapter(settingItemAdapter);
            settingItemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Treats the action bar home button the same as the back key.
                PermissionSettingActivity.this.onBackPressed();
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    class SettingItemAdapter extends RecyclerView.Adapter<SettingItemAdapter.ViewHolder> {
        private int groupNumber = 1;// 组数
        private LayoutInflater mInflater;
        private PermissionSettingUtils permUtils;

        private List<SettingItem> mSettingItemList;
        private Context mContext;
        private PackageManager pm;
        /**
         * These indexes are list positions, not IDs: both onBindViewHolder and onClick switch on
         * them, so reordering the items in loadData changes which row gets the switch.
         */
        static final int POSITION_PERMISSON_NOTICE_CONFIG = 0; // 常驻通知设置
        static final int POSITION_PERMISSON_LOG = 1; // 日志

        public SettingItemAdapter(Context mContext, List<SettingItem> mSettingItemList) {
            this.mContext = mContext;
            // A null list leaves the field null; isEmpty covers that case so getItemCount returns
            // 0.
            if (mSettingItemList != null) {
                this.mSettingItemList = mSettingItemList;
            }
            this.pm = mContext.getPackageManager();
            this.permUtils = PermissionSettingUtils.getInstance();
            this.mInflater = LayoutInflater.from(mContext);
        }

        /**
         * 新增权限列表项
         *
         * @param mSettingItemList 权限列表项
         */
        public void addSettingItems(List<SettingItem> mSettingItemList) {
            // Swaps the list reference without notifying, so the caller must trigger a refresh for
            // the screen to change.
            this.mSettingItemList = mSettingItemList;
        }

        public List<SettingItem> getmSettingItemList() {
            return this.mSettingItemList;
        }

        /**
         * 清理权限列表项
         */
        public void clearSettingItems() {
            // Clears the very list object that was passed in, so the caller's list is emptied too.
            mSettingItemList.clear();
            notifyDataSetChanged();
        }

        private Context getContext() {
            return mContext;
        }

        public void changeList(List<SettingItem> list) {
            this.mSettingItemList = list;
            notifyDataSetChanged();
        }

        public Object getItemAtIndex(int position) {
            return mSettingItemList.get(position);
        }

        public void removeItem(int position) {
            Log.d(TAG, "delete postion:: " + position);
            // Removing an entry shifts the later ones down; because rows are styled by position,
            // removing index 0 would make the logs item render with the switch.
            mSettingItemList.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            View permGroupView = LayoutInflater.from(context).inflate(R.layout.permission_list_item_setting, parent, false);
            ViewHolder viewHolder = new ViewHolder(permGroupView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Captured for the listener, which looks up the item by this index when the switch
            // changes.
            final int curPosition = position;
            SettingItem curSettingItem = mSettingItemList.get(position);
            if (curSettingItem == null) {
                Log.d(TAG, "PermissionItem curSettingItem ==null, position =" + position);
                return;
            }

            viewHolder.mItemName.setText(curSettingItem.getItemName());
            viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));

            switch (position) {
                case POSITION_PERMISSON_NOTICE_CONFIG:
                    viewHolder.mTipIcon.setVisibility(View.GONE);
                    viewHolder.mSwitch_button.setVisibility(View.VISIBLE);

                    // The listener is detached before setChecked so that restoring the state on a
                    // recycled holder does not fire an earlier listener and write the preference
                    // again.
                    viewHolder.mSwitch_button.setOnCheckedChangeListener(null);
                    viewHolder.mSwitch_button.setClickable(true);
                    viewHolder.mSwitch_button.setChecked(curSettingItem.getItemState());

                    // Writes the toggled value into the list item first, so a later rebind shows
                    // the same state that was stored.
                    viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mSettingItemList.get(curPosition).setItemState(isChecked);
                            PermissionSettingUtils.setShowPermNotice(isChecked);
                            Log.d(TAG, "setShowPermNotice: isChecked =" + isChecked);
                        }
                    });
                    break;
                case POSITION_PERMISSON_LOG:
                    // Both visibilities are set in each case because holders are recycled between
                    // rows and would otherwise keep the other row's setup.
                    viewHolder.mSwitch_button.setVisibility(View.GONE);
                    viewHolder.mTipIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            Log.d(TAG, "SettingItemList: position =" + position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list instead of calling size on null.
            return isEmpty() ? 0 : mSettingItemList.size();
        }

        public boolean isEmpty() {
            return mSettingItemList == null || mSettingItemList.size() == 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView mItemName;
            public SwitchZTE mSwitch_button;
            public ImageView mTipIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                mItemName = itemView.findViewById(R.id.app_name);
                mSwitch_button = itemView.findViewById(R.id.switch_button);
                mSwitch_button.setClickable(true);

                mTipIcon = itemView.findViewById(R.id.expand_icon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Uses the position as currently laid out to decide between the notice toggle and
                // the logs screen.
                int position = getLayoutPosition();
                switch (position) {
                    case POSITION_PERMISSON_NOTICE_CONFIG:
                        // Tapping the row body flips the stored state directly; for example true
                        // becomes false in both the item and the preference.
                        boolean currentStatus = mSettingItemList.get(position).getItemState();
                        mSettingItemList.get(position).setItemState(!currentStatus);
                        PermissionSettingUtils.setShowPermNotice(!currentStatus);
                        // The full refresh rebinds row 0 so the switch shows the flipped state;
                        // because onBindViewHolder detaches the listener before setChecked, this
                        // does not write the preference a second time.
                        settingItemAdapter.notifyDataSetChanged();
                        break;
                    case POSITION_PERMISSON_LOG:
                        Intent intent = new Intent();
                        intent.setClass(mContext, PermissionLogsActivity.class);
                        // Control then falls through to default, which does nothing further.
                        PermissionSettingActivity.this.startActivity(intent);
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds one row's label and boolean state; only the state of the notice row is read back for
     * display.
     */
    private class SettingItem {
        public String itemName;
        public PackageManager pm;
        private PermissionSettingUtils utils;
        private boolean state = false;

        public SettingItem(Context mContext, String item, boolean checked) {
            this.pm = mContext.getPackageManager();
            this.utils = PermissionSettingUtils.getInstance();
            this.itemName = item;
            this.state = checked;
        }

        public String getItemName() {
            // A null label is replaced by an empty string and stored, so setText never receives
            // null.
            if (itemName == null) {
                itemName = "";
            }
            return itemName;
        }

        public void setItemState(boolean state) {
            this.state = state;
        }

        public boolean getItemState() {
            return this.state;
        }
    }
}
