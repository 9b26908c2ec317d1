/*
 * Lists the installed packages that use one permission category, which arrives in the launching
 * intent, and lets the user set each package's state for that category, or every package's state
 * at once. A background task builds AppItem rows, sorted by name, whose constructors read the
 * current state; its result becomes both the adapter's list and allAppItems. Row controls record
 * the chosen item in mAppItem and post a message: a switch for two-state categories, a popup of
 * allow, reject and ask for three-state ones. MyHandler then writes the new state through
 * AppItem.setPermissonType, clears the selection, dismisses the popup and refreshes the list.
 * State codes are 0 allow, 1 reject, 2 ask, and -2 as the initial value.
 */
package com.talletia.heartyservice.permission;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
public class PermissonForAllAppsActivity extends AbstractHeartyActivity implements PopupWindow.OnDismissListener, View.OnClickListener {

    private static final String TAG = "PermissonForAllAppsActivity";

    private static final boolean DEBUG = false;


    private Context mContext;
    /**
     * True only for categories 25, 26 and 27. It selects the three-choice row layout, the popup
     * and the all_ask menu item; otherwise each row shows a switch.
     */
    boolean is3StatePerm = false;
    private ListView list;
    private int permCategory;
    /**
     * Group for permCategory from permissionsIndexToGroup, or -1 when the category has none; -1
     * makes setPermissonType skip every runtime-permission sync.
     */
    private int permCategoryGroup;
    private String permName = null;

    private AppItemAdapter listAdapter = null;
    /**
     * Set in onPostExecute to the same list instance the adapter holds, so edits made by the
     * handler show after notifyDataSetChanged; it is null until the first load finishes, which the
     * handler checks for.
     */
    private ArrayList<AppItem> allAppItems;
    private PopupWindow mPopupWindow;

    private PermissionSettingUtils mPermUtils = null;

    /**
     * Row currently being edited: set by the popup button or switch listener just before a
     * HANDLER_TAG_PERM_APP message, and cleared by the handler, onResume and onDismiss.
     */
    private AppItem mAppItem = null;

    /**
     * Last position bound in getView; reset to -1 on resume and on popup dismissal, and otherwise
     * read only for the log in onPostExecute.
     */
    private int appItemPos = -1;

    private ProgressDialog mProgressDialog = null;

    /**
     * Created with the activity on the main thread, so its messages are handled on the UI thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Handler:跟 UI 交互
     */
    private static class MyHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a finished activity reachable.
         */
        WeakReference<PermissonForAllAppsActivity> mActivity;
        private static final int HANDLER_TAG_PERM_APP = 0;
        private static final int HANDLER_TAG_PERM_APP_ALL = 1;

        MyHandler(PermissonForAllAppsActivity activity) {
            mActivity = new WeakReference<PermissonForAllAppsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PermissonForAllAppsActivity theActivity = mActivity.get();
            int handlerTag = msg.what;
            // Every sender passes an int, which arrives boxed as Integer.
            int permType = (Integer) msg.obj;

            // single-app changes only accept allow (0), reject (1) or ask (2); anything else becomes ask
            if (handlerTag != HANDLER_TAG_PERM_APP_ALL) {
                if (permType != 0 && permType != 1 && permType != 2) {
                    permType = 2;
                }
            }
            switch (handlerTag) {
            case HANDLER_TAG_PERM_APP:
                try {
                    if (theActivity.mAppItem != null) {
                        theActivity.mAppItem.setPermissonType(permType);
                        if (theActivity.allAppItems != null) {
                            // AppItem does not override equals, so indexOf matches by reference;
                            // mAppItem was taken from allAppItems, so set writes the item back to
                            // its own slot.
                            int pos = theActivity.allAppItems.indexOf(theActivity.mAppItem);
                            theActivity.allAppItems.set(pos, theActivity.mAppItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HANDLER_TAG_PERM_APP_ALL:
                try {
                    if (theActivity.allAppItems != null) {
                        for (AppItem ai : theActivity.allAppItems) {
                            // setPermissonType persists the value per package, so this loop does
                            // one store write, and possibly a runtime-permission sync, for every
                            // listed app.
                            ai.setPermissonType(permType);
                            int pos = theActivity.allAppItems.indexOf(ai);
                            theActivity.allAppItems.set(pos, ai);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }

            // With the selection cleared, a later single-app message that no listener call
            // preceded changes nothing.
            theActivity.mAppItem = null;

            if (theActivity.mPopupWindow != null) {
                theActivity.mPopupWindow.dismiss();
            }

            if (theActivity.listAdapter != null) {
                theActivity.listAdapter.notifyDataSetChanged();
            }
            if (handlerTag == HANDLER_TAG_PERM_APP_ALL) {
                // After a bulk change, onResume reloads the list from the store through loadData
                // and resets the selection.
                theActivity.onResume();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_list_item_apps_setting);

        mContext = this;
        // Shared instance used for every permission read and write on this screen.
        mPermUtils = PermissionSettingUtils.getInstance();

        // get permission category.
        Bundle mBundle = getIntent().getBundleExtra("PermForAllAppCtrl");
        if (mBundle != null) {
            permCategory = mBundle.getInt("permCategory");
            if (PermissionSettingUtils.permissionsIndexToGroup.containsKey(permCategory)) {
                permCategoryGroup = PermissionSettingUtils.permissionsIndexToGroup.get(permCategory);
            } else {
                permCategoryGroup = -1;
            }
            if (permCategory == 26
                    || permCategory == 27
                    || permCategory == 25) {
                is3StatePerm = true;
            }
            permName = mBundle.getString("permName");
        }

        getOverflowMenu();

        initActionBar(permName, null);

        list = (ListView) findViewById(R.id.list);
        loadData();
    }

    /**
     * Forces the overflow menu to be shown even on devices that report a
     * permanent menu key.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_perms_ctrl_popumenu, menu);
        MenuItem mItem_all_default = menu.findItem(R.id.all_default);
        MenuItem mItem_all_ask = menu.findItem(R.id.all_ask);
        // all_default is always hidden and all_ask shows only for three-state categories, so the
        // visible bulk choices are allow, reject and, where allowed, ask.
        mItem_all_default.setVisible(false);
        if (!is3StatePerm) {
            mItem_all_ask.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each bulk item posts HANDLER_TAG_PERM_APP_ALL with its state code; the handler applies
        // that code unchanged to every row, so all_default would write -2.
        switch (item.getItemId()) {
        case R.id.all_default:
            Message msg_default = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL,
                    -2);
            mHandler.sendMessage(msg_default);
            break;
        case R.id.all_allowed:
            Message msg_allowed = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL,
                    0);
            mHandler.sendMessage(msg_allowed);
            break;
        case R.id.all_denied:
            Message msg_denied = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL,
                    1);
            mHandler.sendMessage(msg_denied);
            break;
        case R.id.all_ask:
            Message msg_ask = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL,
                    2);
            mHandler.sendMessage(msg_ask);
            break;
        default:
            super.onOptionsItemSelected(item);
        }
        // Returns true even after passing an unknown item to super.
        return true;
    }

    public void loadData() {

        // mContext is set in onCreate, so this branch is taken only if this runs before it.
        if (mContext == null) {
            Log.i(TAG, "PermissionControl is detach");
        } else {
            mPermUtils.setLastControlMode(1);
            // Each call starts a new task on the thread pool, so loads may overlap. onCreate and
            // onResume both call this on a fresh start, and the task that finishes last supplies
            // the adapter.
            new LoadingAppsTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            // Any open popup is closed because the rows are about to be rebuilt.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        appItemPos = -1;
        mAppItem = null;
    }


    @Override
    public void onDismiss() {
        // Dismissing the popup, including by an outside touch, drops the pending selection, so a
        // later single-app message finds mAppItem null.
        mAppItem = null;
        appItemPos = -1;
    }

    private class LoadingAppsTask extends AsyncTask<Void, Integer, AppItemAdapter> {
        private Context mContext;
        private ArrayList<AppItem> mApps;

        private LoadingAppsTask(Context context) {
            mContext = context;
        }

        /**
         * Runs on the worker thread: each AppItem constructor queries the package manager and the
         * permission store.
         */
        private ArrayList<AppItem> getApps(int permissionCategory) {
            ArrayList<AppItem> appList = new ArrayList<AppItem>();

            List<PackageInfo> pkgList = mPermUtils.getPackagesUsingPermissionCategory(permissionCategory);

            for (PackageInfo pi : pkgList) {

                AppItem appInfo = new AppItem(mContext, pi, permissionCategory);
                appList.add(appInfo);
            }

            // Sorted by app name with the default-locale Collator, so the order follows locale
            // rules rather than raw character codes; both keys are rebuilt on every comparison.
            Collections.sort(appList, new Comparator<AppItem>() {
                Collator collator = Collator.getInstance();

                @Override
                public int compare(AppItem a, AppItem b) {
                    CollationKey key1 = collator.getCollationKey(a.getAppName());
                    CollationKey key2 = collator.getCollationKey(b.getAppName());
                    return key1.compareTo(key2);
                }
            });

            return appList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AppItemAdapter doInBackground(Void... params) {

            // The list and adapter are built on the worker thread. The activity fields are only
            // set, and the adapter attached, in onPostExecute, on the UI thread.
            mApps = getApps(permCategory);

            return new AppItemAdapter(mContext, mApps);
        }

        @Override
        protected void onPostExecute(AppItemAdapter adapter) {
            super.onPostExecute(adapter);

            // An empty result hides the list view instead of showing an empty list.
            if (adapter.getCount() > 0) {
                list.setVisibility(View.VISIBLE);

            } else {
                list.setVisibility(View.GONE);
            }

            // The activity fields are assigned only here, on the UI thread, which keeps
            // allAppItems and the adapter pointing at the same list.
            allAppItems = mApps;
            listAdapter = adapter;
            list.setAdapter(adapter);

            Log.e(TAG, "onPostExecute expandGroup groupPos=" + appItemPos);
        }
    }

    class PermissionStats {
        public int numPermAll;
        public int numPermAllow;
        public int numPermForbid;
        public int numPermAsk;
    }

    public class AppItemAdapter extends BaseAdapter {

        private Context context;
        private List<AppItem> AppItems;
        private PackageManager pm;
        private LayoutInflater mAppItemInflater;

        private PermissionSettingUtils permUtils;

        public AppItemAdapter(Context c, List<AppItem> appItems) {
            this.context = c;
            mAppItemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.AppItems = appItems;
            pm = context.getPackageManager();
            permUtils = PermissionSettingUtils.getInstance();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public AppItem getItem(int position) {
            synchronized (AppItems) {
                return AppItems.get(position);
            }
        }

        @Override
        public int getCount() {
            synchronized (AppItems) {
                return AppItems.size();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Layout and holder contents depend on is3StatePerm: three-state rows get a text label
            // and a button that opens the popup, and two-state rows get a switch.
            AppItemHolder holder = new AppItemHolder();
            if (is3StatePerm) {
                if (convertView != null && convertView.getTag(R.id.tag_first) != null) {
                    holder = (AppItemHolder) convertView.getTag(R.id.tag_first);
                } else {
                    convertView = mAppItemInflater.inflate(R.layout.permission_list_item_app_3_choose, null);
                    holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                    holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                    holder.des = (TextView) convertView.findViewById(R.id.choose);
                    holder.expandIcon = (ImageView) convertView.findViewById(R.id.choose_button);
                    convertView.setTag(holder);
                }
            } else {
                // Two-state rows keep their holder under tag_second, so a recycled view without
                // that tag is re-inflated.
                if (convertView != null && convertView.getTag(R.id.tag_second) != null) {
                    holder = (AppItemHolder) convertView.getTag(R.id.tag_second);
                } else {
                    convertView = mAppItemInflater.inflate(R.layout.permission_list_item_app, null);
                    holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                    holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                    holder.switchBtn = (CheckBox) convertView.findViewById(R.id.switch_button);
                    convertView.setTag(R.id.tag_second,holder);
                }
            }
            AppItem appItem = AppItems.get(position);
            appItemPos = position;

            // The position is stored in the control's tag and read back when the listener fires,
            // which maps the click to an index in allAppItems.
            PositionHolder positionHolder = new PositionHolder();
            positionHolder.Pos = position;

            if (appItem != null) {
                holder.appIcon.setImageDrawable(appItem.getAppinfo().loadIcon(pm));
                holder.appName.setText(appItem.getAppName());

                if (is3StatePerm) {  //security 3 state permission
                    switch (appItem.getPermissonType()) {
                    case 0:
                        holder.des.setText(R.string.allow);
                        holder.des.setTextColor(getResources().getColor(R.color.permisson_green));
                        break;
                    case 1:
                        holder.des.setText(R.string.reject);
                        holder.des.setTextColor(getResources().getColor(R.color.permisson_red));
                        break;
                    case 2:
                        holder.des.setText(R.string.ask);
                        holder.des.setTextColor(getResources().getColor(R.color.deep_gray));
                        break;
                    // Any code other than 0, 1 or 2, such as -2, hides both the label and the
                    // popup button.
                    default:
                        holder.des.setVisibility(View.GONE);
                        holder.expandIcon.setVisibility(View.GONE);
                        break;
                    }

                    holder.expandIcon.setTag(positionHolder);
                } else { //security 2 state permission
                    holder.switchBtn.setTag(positionHolder);
                    // The old listener is removed before setChecked so that binding a recycled row
                    // does not post a change message for another app.
                    holder.switchBtn.setOnCheckedChangeListener(null);
                    holder.switchBtn.setVisibility(View.VISIBLE);
                    if (appItem.getPermissonType() == 0) {
                        holder.switchBtn.setChecked(true);
                    } else if (appItem.getPermissonType() == 1) {
                        holder.switchBtn.setChecked(false);
                    } else {
                        holder.switchBtn.setVisibility(View.GONE);
                    }
                }
                // When the extension version is -1, three-state labels are blanked and no listener
                // is attached to either control, so the row cannot change the state.
                if (-1 == permUtils.getSecurityExtentionVersion()) {
                    if (is3StatePerm) {
                        holder.des.setText("");
                    }
                } else if (is3StatePerm) {
                    holder.expandIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The popup is built once and then reused; its three buttons route to
                            // the activity's onClick, and its dismissal goes to onDismiss.
                            if (mPopupWindow == null) {
                                View popupwindow_3_choose = mAppItemInflater.inflate(R.layout.popupwindow_3_choose, null);
                                ((TextView) popupwindow_3_choose.findViewById(R.id.reject)).setOnClickListener(PermissonForAllAppsActivity.this);
                                ((TextView) popupwindow_3_choose.findViewById(R.id.allow)).setOnClickListener(PermissonForAllAppsActivity.this);
                                ((TextView) popupwindow_3_choose.findViewById(R.id.ask)).setOnClickListener(PermissonForAllAppsActivity.this);

                                mPopupWindow = new PopupWindow(popupwindow_3_choose, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                                mPopupWindow.setFocusable(true);
                                mPopupWindow.setOutsideTouchable(true);
                                mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
                                mPopupWindow.setOnDismissListener(PermissonForAllAppsActivity.this);
                            }

                            mPopupWindow.update();
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);

                            PositionHolder pHolder = (PositionHolder) v.getTag();
                            // The selection is recorded before the popup shows, and the handler
                            // reads it once a choice is clicked.
                            mAppItem = allAppItems.get(pHolder.Pos);

                            // Places the popup relative to the button's screen position: a button
                            // at (900, 600), with popupwindow_right at 200 px and popupwindow_gap
                            // at 50 px, opens the popup at (700, 550).
                            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
                                    - (int) getResources().getDimension(R.dimen.popupwindow_right), location[1]
                                            - (int) getResources().getDimension(R.dimen.popupwindow_gap));
                        }
                    });
                } else { //security 2 state permission
                    holder.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checked maps to allow (0) and unchecked to reject (1).
                            int i = isChecked ? 0 : 1;

                            PositionHolder pHolder = (PositionHolder) buttonView.getTag();
                            mAppItem = allAppItems.get(pHolder.Pos);

                            Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP, i);
                            mHandler.sendMessage(msg);
                        }

                    });
                }
            }
            return convertView;
        }


        class PositionHolder {
            int Pos;
        }

        class AppItemHolder {
            ImageView appIcon,expandIcon;
            TextView appName,des;
            CheckBox switchBtn;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    @Override
    public void onClick(View v) {

        // An unmatched view id keeps -2, which the handler turns into ask (2) for a single app.
        int type = -2;
        switch (v.getId()) {
        case R.id.reject:
            type = 1;
            break;
        case R.id.ask:
            type = 2;
            break;
        case R.id.allow:
            type = 0;
            break;
        }

        Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP, type);
        mHandler.sendMessage(msg);
    }

    private class AppItem {
        private ApplicationInfo mAppInfo = null;
        public PackageInfo mPkgInfo;
        public PackageManager pm;
        public String appName;
        /**
         * Starts at -2 and is replaced in the constructor by the stored state.
         */
        private int permissionType = -2;
        private int permissionGroupType = -2;
        private int mPermissionCategory;
        private int curPermCategoryGroup;
        private PermissionSettingUtils utils;

        public AppItem(Context context, PackageInfo pkgInfo, int mPermissionCategory) {
            this.mPkgInfo = pkgInfo;
            this.pm = context.getPackageManager();
            this.mPermissionCategory = mPermissionCategory;
            utils = PermissionSettingUtils.getInstance();
            // Package-level state, kept only if the application lookup below fails.
            permissionType = utils.getPkgPermState(mPkgInfo.packageName);

            try {
                mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
                // curPermCategoryGroup is set only when the lookup succeeds; otherwise it stays 0
                // and permissionGroupType stays -2.
                curPermCategoryGroup = permCategoryGroup;
                permissionType = utils.getAppCategoryPermissionType(mPermissionCategory, mPkgInfo.packageName);
                permissionGroupType = utils.getAppCategoryPermissionGroupType(curPermCategoryGroup, mPkgInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        public int getPermissonType() {
            return permissionType;
        }

        public void setPermissonType(int type) {
            permissionType = type;
            // Always writes to the store under the activity's permCategory, which is also the
            // value getApps passed in as mPermissionCategory.
            utils.setAppCategoryPermission(permCategory, mPkgInfo.packageName, permissionType);
            if (permCategoryGroup != -1) {
                if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
                    // When feature 20 is supported, the runtime permission is granted for every
                    // state except reject (1), so both ask and -2 grant it.
                    mPermUtils.setRuntimePermission(mPkgInfo.packageName, permCategory, permissionType == 1 ? false : true);
                } else {
                    // Otherwise the group state is re-read after the write and synced only when it
                    // changed and is 0, 1 or 2; for example, a change from 0 to 1 revokes the
                    // group.
                    int mType = utils.getAppCategoryPermissionGroupType(curPermCategoryGroup, mPkgInfo.packageName);
                    if (permissionGroupType != mType) {
                        permissionGroupType = mType;
                        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(20) && (mType == 0 || mType == 1 || mType == 2)) {
                            SyncSysPermGroup(mPkgInfo.packageName, curPermCategoryGroup, permissionGroupType);
                        }
                    }
                }
            }
        }
        public void SyncSysPermGroup(String packageName, int permissionCategoryGroup,int permGroupType) {
            // Only 0 grants; 1 and 2 both revoke.
            boolean granted = permGroupType == 0 ? true : false;
            if(granted){
                mPermUtils.grantRuntimePermissions(packageName, permissionCategoryGroup);
            } else {
                mPermUtils.revokeRuntimePermissions(packageName, permissionCategoryGroup);
            }
        }

        public String getAppName() {
            // The label is loaded once and cached. If the application lookup failed, the package
            // name is used instead, and either one passes through trimHead.
            if (appName == null) {
                if (mAppInfo != null) {
                    appName = PermissionSettingUtils.trimHead(mAppInfo.loadLabel(pm).toString());
                } else {
                    appName = PermissionSettingUtils.trimHead(mPkgInfo.packageName);
                }
            }

            return appName;
        }

        public PackageInfo getPkgInfo() {
            return mPkgInfo;
        }

        public ApplicationInfo getAppinfo() {
            // Returns the PackageInfo's own applicationInfo rather than mAppInfo from the lookup;
            // getView loads each row's icon from it.
            return mPkgInfo.applicationInfo;
        }
    }
}
