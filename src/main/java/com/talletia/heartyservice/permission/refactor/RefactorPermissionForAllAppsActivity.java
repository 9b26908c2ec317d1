/*
 * Shows every app that requests one permission or permission group, named in the launching intent,
 * and lets the user change each app's grant state or apply one state to all of them. onCreate
 * reads the two names and picks a row mode (mIs3StatePerm) from them, from
 * PermUtils.supportCtaV2() and from the SDK level, then attaches AppItemListAdapter to the
 * ListView. Each onResume, and under CTA v2 each search text change, starts a LoadingAppsTask that
 * fetches the group's PermissionAppsInfo off the main thread; the adapter stores it in the
 * activity's shared mPermissionAppsInfo field and builds its package list from it. Row switches,
 * row spinners and menu items turn user choices into permission types (0 allow, 1 reject, 2 ask or
 * foreground-only), most of them posted through MyHandler. updatePkgPermission writes each type
 * and broadcasts it when CTA v2 is supported.
 */
package com.talletia.heartyservice.permission.refactor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.comp.UserHandleComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.NameFilter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermLogHeler;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.heartyservice.common.ui.SwitchZTE;
import com.talletia.privacy.runtime.PermissionAppsInfo;
import com.talletia.privacy.runtime.PermissionGroupsInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 重构权限管理，按权限管理
 */
public class RefactorPermissionForAllAppsActivity extends AbstractHeartyActivity {
    private static final String TAG = "HS_PERM_TAG";
    /**
     * Gates only the verbose per-row and per-mode logs; the other Log calls in this class run
     * unconditionally.
     */
    private static final boolean DEBUG = PermLogHeler.DEBUG;

    /**
     * Positions in the spinner's entry list; they equal the permission types 0 allow, 1 reject and
     * 2 ask, so a stored type can be used directly as a selection index and a picked position maps
     * straight back to a type.
     */
    private static final int SPINNER_ITEM_ID_ALLOW = 0;
    private static final int SPINNER_ITEM_ID_REJECT = 1;
    private static final int SPINNER_ITEM_ID_ASK = 2;
    private ListView listView;

    private Toolbar toolbar;

    /**
     * Written by updateAppPermissionInfoList when a background load finishes, and read by both
     * adapters, by MyHandler and by updatePkgPermission. It is null until the first load finishes
     * and again after onDestroy.
     */
    private PermissionAppsInfo mPermissionAppsInfo;
    /**
     * Both names come from the launching intent's bundle. mPermissionName keys every
     * PermissionAppsInfo query and write, while mGroupName picks the row mode, the location
     * handling and the group that LoadingAppsTask fetches.
     */
    private String mPermissionName = null;
    private String mGroupName = null;

    /**
     * The adapter onCreate attaches to the ListView; MyHandler, the menu and onPostExecute all
     * reach the rows through this field.
     */
    private AppItemListAdapter itemListAdapter = null;
    private PermissionSettingUtils mPermUtils = null;
    private View mLoadView = null;
    private View mEmptyView = null;

    /**
     * Singleton set in onCreate; it supplies the runtime-permission support check, the deny
     * dialogs, the vendor permission-name check and the toolbar title label.
     */
    private ZTEPermissionSettingUtils mZTEPermissionSettingUtils;
    private Context mContext;

    /**
     * Values stored in mIs3StatePerm: 1 shows a three-way spinner on each row, 0 a two-state
     * switch, and 20 and 21 hide both controls so a tap opens an outside permission screen, with
     * 21 also passing the single permission name.
     */
    public static final int STATE_PERM_1 = 1;
    public static final int STATE_PERM_0 = 0;
    public static final int STATE_PERM_20 = 20;
    public static final int STATE_PERM_21 = 21;

    /**
     * Groups whose rows get mode 20 when CTA v2 is supported on Android R or later.
     */
    private static final List<String> GROUP_FILTER = new ArrayList<String>() {
        {
            add("android.permission-group.CAMERA") ;
            add("android.permission-group.MICROPHONE") ;
            add("android.permission-group.LOCATION") ;
        }};

    /**
     * Permissions whose rows get mode 21 under the same conditions, but only when the group is not
     * in GROUP_FILTER; the group check is made first and wins.
     */
    private static final List<String> PERMISSION_FILTER = new ArrayList<String>(){{
        add("android.permission.READ_CONTACTS");
        add("android.permission.READ_CALENDAR");
        add("android.permission.READ_CALL_LOG");
        add("android.permission.READ_SMS");
    }};



    /**
     * Row mode chosen once in onCreate and read on every bind and menu build; it stays 0 when the
     * launching bundle is missing.
     */
    int mIs3StatePerm = 0;
    /**
     * Holds the current search text. filterPackageNamesForQuery reads it on every load, so the
     * pattern also narrows reloads triggered by onResume or by a bulk change.
     */
    private NameFilter nameFilter = new NameFilter();

    /**
     * Created during construction on the main thread, so its messages and posted runnables run
     * there. Switch toggles and bulk menu actions are posted to it rather than written at once.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * 加载权限应用程序的异步任务
     */
    private LoadingAppsTask mLoadDataTask = null;
    /**
     * Extras for the permission controller screens opened from rows in modes 20 and 21; the caller
     * is given as this class's name and the session id is always 0.
     */
    private static final String EXTRA_CALLER_NAME =
            "com.android.permissioncontroller.extra.CALLER_NAME";
    private static final String EXTRA_SESSION_ID =
            "com.android.permissioncontroller.extra.SESSION_ID";
    /**
     * Row views for AppItemListAdapter, stored as the tag of each inflated row so a recycled row
     * skips the findViewById lookups and keeps its spinner adapter.
     */
    static class ViewHolder {
        TextView mItemName;
        ImageView mAppIcon;
        SwitchZTE mSwitch_button;
        Spinner mSpinner_button;
        ImageView chevronRightIcon;
        View mFrame;
    }

    /**
     * Applies single-app and all-app permission changes on the main thread. It holds the activity
     * only through a WeakReference, so a message still queued after the activity is collected is
     * dropped instead of keeping the activity alive.
     */
    private static class MyHandler extends Handler {
        private static final int HANDLER_TAG_PERM_APP = 0;
        private static final int HANDLER_TAG_PERM_APP_ALL = 1;
        WeakReference<RefactorPermissionForAllAppsActivity> mActivity;

        MyHandler(RefactorPermissionForAllAppsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RefactorPermissionForAllAppsActivity theActivity = mActivity.get();
            if (theActivity != null) {
                // what selects the branch below and arg1 carries the permission type; msg.obj
                // carries the package name for single-app messages only.
                int handlerTag = msg.what;
                int permType = msg.arg1;
                // Single-app types outside 0 to 2 are forced to 2, so for example a stray 7 is
                // written as ask. Bulk types pass unchanged, so the -2 sent by the all_default
                // item reaches setAllPackagePermissions as -2.
                if (handlerTag != HANDLER_TAG_PERM_APP_ALL) {
                    if (permType != 0 && permType != 1 && permType != 2) {
                        permType = 2;
                    }
                }

                switch (handlerTag) {
                    case HANDLER_TAG_PERM_APP:
                        String pkgName = (String) msg.obj;
                        // Skips the write when no load has finished or the activity was destroyed,
                        // because updatePkgPermission needs mPermissionAppsInfo.
                        if (theActivity.mPermissionAppsInfo != null) {
                            theActivity.updatePkgPermission(theActivity.mPermissionName, pkgName, permType);
                        }
                        break;
                    case HANDLER_TAG_PERM_APP_ALL:
                        // A failure partway through the bulk loop is only logged; packages already
                        // written keep their new state and the rest keep their old one.
                        try {
                            if (theActivity.itemListAdapter != null) {
                                theActivity.itemListAdapter.setAllPackagePermissions(permType);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                        break;
                }

                // Rebinds every row in both branches so switches and spinners show the type that
                // was just written.
                if (theActivity.itemListAdapter != null) {
                    theActivity.itemListAdapter.notifyDataSetChanged();
                }

                // After a bulk change this calls onResume directly, whose loadData refetches the
                // group so every row is rebuilt from the stored state.
                if (handlerTag == HANDLER_TAG_PERM_APP_ALL) {
                    theActivity.onResume();
                }

            }
        }
    }

    /**
     * 兼容cta2.0权限接口，广播应用权限授予状态的改变；
     */
    private static void sendPermAppGrantedBroadcast(String name, String permission, int isgranted) {
        // Only type 0 counts as granted: type 2 (ask) is broadcast with granted false, exactly
        // like a rejection with type 1. Nothing is sent when CTA v2 is not supported.
        if (PermUtils.supportCtaV2()) {
            boolean bGranted = isgranted == 0;
            Intent intent = new Intent("com.talletia.action.SET_PERMISSION_ITEM");
            intent.putExtra("package", name);
            intent.putExtra("permission", permission);
            intent.putExtra("granted", bGranted);
            HeartyServiceApp.getDefault().sendBroadcast(intent);
        }
    }

    /**
     * Writes the three location permissions together so they stay in step. With foreGround true
     * the type argument is ignored: fine and coarse get 0 and background gets 1, which the row
     * binding later reads back as type 2. Otherwise all three get the same type, so type 1 rejects
     * all of them and type 0 allows all of them.
     */
    private void updateLocationPermission(int type, String pkgName, boolean foreGround) {

        // 是否为仅在前台允许
        if (foreGround) {
            // 仅在前台允许时，ACCESS_FINE_LOCATION打开，ACCESS_COARSE_LOCATION打开，ACCESS_BACKGROUND_LOCATION拒绝
            updatePkgPermission("android.permission.ACCESS_FINE_LOCATION", pkgName, 0);
            updatePkgPermission("android.permission.ACCESS_COARSE_LOCATION", pkgName, 0);
            updatePkgPermission("android.permission.ACCESS_BACKGROUND_LOCATION", pkgName, 1);

        } else {
            // 其它权限全开，或者全关
            updatePkgPermission("android.permission.ACCESS_FINE_LOCATION", pkgName, type);
            updatePkgPermission("android.permission.ACCESS_COARSE_LOCATION", pkgName, type);
            updatePkgPermission("android.permission.ACCESS_BACKGROUND_LOCATION", pkgName, type);
        }

    }

    /**
     * Maps the switch to a type and posts it as a single-app message instead of writing at once,
     * so the write and the list rebind happen after the current check-change callback has
     * returned.
     */
    public void DoSwitchButtonOnCheckedChange(String pkgName, boolean isChecked) {
        // 打开为允许(0)，关闭为拒绝(1)
        int type = isChecked ? 0 : 1;
        Log.d(TAG, "test debug testRuntimePermission onBindViewHolder 2222  pkgName=" + pkgName + ",type=" + type + ",permission=" + mPermissionName);
        Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP);
        msg.obj = pkgName;
        msg.arg1 = type;
        mHandler.sendMessage(msg);

    }

    /**
     * Overload for the RecyclerView rows. Switching on always goes straight through. Switching off
     * first calls checkBeforeSetPermAppGranted with type 1; a result of 1 lets the reject through,
     * and any other result is tested for flags 4, 8 and 16 to choose a dialog.
     */
    public void DoSwitchButtonOnCheckedChangeWithDialog(String pkgName, boolean isChecked, final AppItemAdapter.ViewHolder viewHolderInner) {
        if (!isChecked) {
            int check_result = mPermissionAppsInfo.checkBeforeSetPermAppGranted(mPermissionName, pkgName, 1);

            if (check_result != 1) {
                // Flag 4 is tested first and its dialog returns before flags 8 and 16 are looked
                // at.
                boolean result_location_provider = RefactorPermissionUtils.checkSetGroupGrantedFlag(check_result, 4);
                CharSequence appName = mPermissionAppsInfo.getPermAppLabel(mPermissionName, pkgName);

                // 位置权限拒绝弹框
                if (result_location_provider) {
                    // Both listeners set the switch back on; since the check-change listener is
                    // still attached, that re-enters this method with isChecked true and posts an
                    // allow for the app. The second listener also opens the system location source
                    // settings.
                    ZTEPermissionSettingUtils.showLocationDialogRefactor(mContext, appName,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    viewHolderInner.mSwitch_button.setChecked(true);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    viewHolderInner.mSwitch_button.setChecked(true);
                                    mContext.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                                }
                            });
                    // Returning here leaves the permission untouched until the user picks a dialog
                    // option.
                    return;
                }

                boolean result_grant_default = RefactorPermissionUtils.checkSetGroupGrantedFlag(check_result, 8);
                boolean result_old_sdk = RefactorPermissionUtils.checkSetGroupGrantedFlag(check_result, 16);

                // 默认授予或旧sdk版本应用的拒绝权限弹框
                if (result_grant_default || result_old_sdk) {
                    // The boolean tells the dialog whether flag 8 was set. The first listener
                    // restores the switch, the second posts the reject that was held back.
                    ZTEPermissionSettingUtils.showDefaultOrOldSdkDialogRefactor(mContext, result_grant_default, appName,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    viewHolderInner.mSwitch_button.setChecked(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DoSwitchButtonOnCheckedChange(pkgName, false);
                                }
                            });
                    return;
                }

            }
        }
        // Reached when switching on, when the check returned 1, or when none of flags 4, 8 and 16
        // is set.
        DoSwitchButtonOnCheckedChange(pkgName, isChecked);
    }

    /**
     * Same flow as the overload above, for ListView rows that hand over their switch directly;
     * getView uses this overload.
     */
    public void DoSwitchButtonOnCheckedChangeWithDialog(String pkgName, boolean isChecked, final SwitchZTE mSwitch_button) {
        if (!isChecked) {
            int check_result = mPermissionAppsInfo.checkBeforeSetPermAppGranted(mPermissionName, pkgName, 1);

            if (check_result != 1) {
                boolean result_location_provider = RefactorPermissionUtils.checkSetGroupGrantedFlag(check_result, 4);
                CharSequence appName = mPermissionAppsInfo.getPermAppLabel(mPermissionName, pkgName);

                // 位置权限拒绝弹框
                if (result_location_provider) {
                    // As above, both listeners turn the switch back on, which re-enters this
                    // method with isChecked true and posts an allow; the second also opens the
                    // location source settings.
                    ZTEPermissionSettingUtils.showLocationDialogRefactor(mContext, appName,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSwitch_button.setChecked(true);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSwitch_button.setChecked(true);
                                    mContext.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                                }
                            });
                    return;
                }

                boolean result_grant_default = RefactorPermissionUtils.checkSetGroupGrantedFlag(check_result, 8);
                boolean result_old_sdk = RefactorPermissionUtils.checkSetGroupGrantedFlag(check_result, 16);

                // 默认授予或旧sdk版本应用的拒绝权限弹框
                if (result_grant_default || result_old_sdk) {
                    // Confirming in this dialog is the only path that posts the reject for a
                    // default-granted or old-SDK app.
                    ZTEPermissionSettingUtils.showDefaultOrOldSdkDialogRefactor(mContext, result_grant_default, appName,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSwitch_button.setChecked(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DoSwitchButtonOnCheckedChange(pkgName, false);
                                }
                            });
                    return;
                }

            }
        }
        DoSwitchButtonOnCheckedChange(pkgName, isChecked);
    }

    /**
     * RecyclerView form of the row list with the same binding rules as AppItemListAdapter; it
     * keeps its own package list but reads and writes the activity's shared mPermissionAppsInfo.
     */
    class AppItemAdapter extends RecyclerView.Adapter<AppItemAdapter.ViewHolder> {

        private Context mContext = null;
        private LayoutInflater mInflater;
        private List<String> mPkgNames = new ArrayList<>();

        public AppItemAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public Object getItemAtIndex(int index) {
            return mPkgNames.get(index);
        }


        /**
         * Removes the entry at position and rebinds every row; a position outside the list throws
         * from List.remove.
         */
        public void removeItem(int position) {
            Log.d(TAG, "delete postion:: " + position);
            mPkgNames.remove(position);
            notifyDataSetChanged();
        }


        public boolean hasAppNotSupportsRuntimePermissions() {
            boolean hasAppNotSupportsRuntimePermissions = false;
            if (mPkgNames != null && mPkgNames.size() > 0) {
                for (String pkgName : mPkgNames) {
                    if (mZTEPermissionSettingUtils.isAppSupportsRuntimePermissions(pkgName)) {
                        hasAppNotSupportsRuntimePermissions = true;
                        break;
                    }
                }
            }
            return hasAppNotSupportsRuntimePermissions;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mItemName;
            ImageView mAppIcon;
            SwitchZTE mSwitch_button;
            Spinner mSpinner_button;
            ImageView chevronRightIcon;
            View mFrame;

            public ViewHolder(View itemView) {
                super(itemView);
                mFrame = itemView.findViewById(R.id.frame);
                mAppIcon = (ImageView) itemView.findViewById(R.id.app_icon);
                mItemName = (TextView) itemView.findViewById(R.id.app_name);
                chevronRightIcon = itemView.findViewById(R.id.expand_icon);
                mSwitch_button = (SwitchZTE) itemView.findViewById(R.id.switch_button);
                mSwitch_button.setClickable(true);
                mSpinner_button = (Spinner) itemView.findViewById(R.id.spinner_button);
                mSpinner_button.setClickable(true);
                // Under CTA v2 the spinner entries come from the CTA string array, otherwise from
                // the plain one; an entry's position is the type written when it is picked.
                if (PermUtils.supportCtaV2()) {
                    String[] PERMTYPE = HeartyServiceApp.getDefault().getResources().getStringArray(
                            R.array.permisson_type_setting_cta);
                    List<String> permTypeList = new ArrayList<>(Arrays.asList(PERMTYPE));
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                            R.layout.spinner_checked_text_perm, permTypeList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            // Each drop-down entry is inflated fresh with no parent, ignoring
                            // convertView, and shows the string at the same position.
                            TextView label = (TextView) getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
                            label.setText(permTypeList.get(position));
                            return label;
                        }
                    };
                    mSpinner_button.setAdapter(adapter);
                } else {
                    String[] PERMTYPE = HeartyServiceApp.getDefault().getResources().getStringArray(
                            R.array.permisson_type_setting);
                    List<String> permTypeList = new ArrayList<>(Arrays.asList(PERMTYPE));
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                            R.layout.spinner_checked_text_perm, permTypeList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView label = (TextView) getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
                            label.setText(permTypeList.get(position));
                            return label;
                        }
                    };
                    mSpinner_button.setAdapter(adapter);
                }

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View permGroupView = LayoutInflater.from(context)
                    .inflate(R.layout.permission_list_item_app, parent, false);
            return new ViewHolder(permGroupView);
        }


        @Override
        public void onBindViewHolder(final ViewHolder viewHolderParm, int position) {
            if(DEBUG) {
                Log.d(TAG, "onBindViewHolder, position =" + position);
            }
            final ViewHolder viewHolder = viewHolderParm;
            // Listeners are removed before the row is filled in, so setting the switch or spinner
            // from stored state on a recycled holder cannot fire the previous row's listener and
            // write a change.
            viewHolder.mSwitch_button.setOnCheckedChangeListener(null);
            viewHolder.mSpinner_button.setOnItemSelectedListener(null);
            final String pkgName = mPkgNames.get(position);
            // A null entry returns early and leaves the holder showing whatever it was last bound
            // to.
            if (pkgName == null) {
                if(DEBUG) {
                    Log.d(TAG, "PermissionItem curAppItem ==null, position =" + position);
                }
                return;
            }
            viewHolder.mAppIcon.setImageDrawable(mPermissionAppsInfo.getPermAppIcon(mPermissionName, pkgName));
            viewHolder.mItemName.setText(mPermissionAppsInfo.getPermAppLabel(mPermissionName, pkgName));
            viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));

            int permType = 0;
            if (PermUtils.supportCtaV2()) {

                // For location under CTA v2 the row type is derived from fine and background
                // location; coarse location is assumed to match fine.
                if (isLocationGroup()) {

                    int finePermType = mPermissionAppsInfo.isPermAppGranted("android.permission.ACCESS_FINE_LOCATION", pkgName);


                    int backgroundPermType = mPermissionAppsInfo.isPermAppGranted("android.permission.ACCESS_BACKGROUND_LOCATION", pkgName);
                    // fine location允许而background location拒绝时，显示为仅前台允许
                    if (finePermType == 0 && backgroundPermType == 1) {
                        permType = 2;
                    } else {
                        permType = finePermType; // assume fineLocation , coarseLocation have same permission
                    }
                } else {
                    permType = mPermissionAppsInfo.isPermAppGranted(mPermissionName, pkgName);
                }

            } else {
                permType = mPermissionAppsInfo.isPermAppGranted(mPermissionName, pkgName);
            }

            Log.v(TAG, "onBindViewHolder: permType = " + permType + ", mPermissionName = " + mPermissionName + ", pkgName = " + pkgName);

            viewHolder.chevronRightIcon.setVisibility(View.GONE);

            // Modes 20 and 21 show only the chevron; tapping the row hands the app to an outside
            // permission screen instead of changing anything here.
            if (!isNotFilterPermission()){
                viewHolder.chevronRightIcon.setVisibility(View.VISIBLE);
                viewHolder.mSwitch_button.setVisibility(View.GONE);
                viewHolder.mSpinner_button.setVisibility(View.GONE);
                viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "permisson controller mPermissionName = " + mPermissionName + ", mGroupName = " + mGroupName + ", pkgName = " + pkgName);
                        final int userId = UserHandleComp.myUserId();
                        UserHandle userHandle = UserHandleComp.newInstance(userId);
                        // Mode 20 opens the per-app group screen for a result; mode 21 opens a
                        // screen that also receives the permission name.
                        if (mIs3StatePerm == STATE_PERM_20) {
                            Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSION")
                                    .putExtra(Intent.EXTRA_PACKAGE_NAME, pkgName)
                                    .putExtra("android.intent.extra.PERMISSION_GROUP_NAME", mGroupName)
                                    .putExtra(Intent.EXTRA_USER, userHandle)
                                    .putExtra(EXTRA_CALLER_NAME, RefactorPermissionForAllAppsActivity.class.getName())
                                    .putExtra(EXTRA_SESSION_ID, 0)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivityForResult(intent, 1);
                        } else if (mIs3StatePerm == STATE_PERM_21) {
                            Intent intent = new Intent("zte.intent.action.MANAGE_NULL_PERMISSION")
                                    .putExtra(Intent.EXTRA_PACKAGE_NAME, pkgName)
                                    .putExtra("android.intent.extra.PERMISSION_NAME", mPermissionName)
                                    .putExtra("android.intent.extra.PERMISSION_GROUP_NAME", mGroupName)
                                    .putExtra(EXTRA_CALLER_NAME, RefactorPermissionForAllAppsActivity.class.getName())
                                    .putExtra(Intent.EXTRA_USER, userHandle)
                                    .putExtra(EXTRA_SESSION_ID, 0)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                });
            } else if (mIs3StatePerm == STATE_PERM_1) {
                viewHolder.mSwitch_button.setVisibility(View.GONE);
                viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
                viewHolder.mSpinner_button.setClickable(true);

                // Types 0 to 2 select the matching spinner entry; any other type hides the spinner
                // so no wrong choice is shown.
                switch (permType) {
                    case 0:
                        viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ALLOW, true);
                        break;
                    case 1:
                        viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_REJECT, true);
                        break;
                    case 2:
                        viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ASK, true);
                        break;

                    default:
                        viewHolder.mSpinner_button.setVisibility(View.GONE);
                        break;
                }

                viewHolder.mSpinner_button.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPos, long id) {
                        // The picked position becomes the type, and an unknown position is treated
                        // as 2 (ask).
                        int type = 0;
                        switch (itemPos) {
                            case 0:
                                type = 0;
                                break;
                            case 1:
                                type = 1;
                                break;
                            case 2:
                                type = 2;
                                break;
                            default:
                                type = 2;
                        }


                        // Unlike the switch, a spinner pick is written at once rather than through
                        // MyHandler, so the list is not rebound afterwards.
                        if (mPermissionAppsInfo != null) {
                            if (PermUtils.supportCtaV2()) {
                                // For location, position 2 writes the foreground-only combination
                                // through updateLocationPermission, while 0 and 1 write the same
                                // type to all three location permissions.
                                if (isLocationGroup()) {
                                    if (type == 2) {
                                        updateLocationPermission(type, pkgName, true);
                                    } else {
                                        updateLocationPermission(type, pkgName, false);
                                    }
                                } else {
                                    updatePkgPermission(mPermissionName, pkgName, type);
                                }
                            } else {
                                updatePkgPermission(mPermissionName, pkgName, type);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

            } else {
                final ViewHolder viewHolderInner = viewHolder;
                viewHolder.mSpinner_button.setVisibility(View.GONE);
                viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                viewHolder.mSwitch_button.setClickable(true);
                Log.d(TAG, "test debug testRuntimePermission onBindViewHolder 1111  pkgName=" + pkgName + ",permType=" + permType + ",permission=" + mPermissionName);
                // Type 0 checks the switch and 1 clears it. Under CTA v2 type 2 also shows as on;
                // without CTA v2 any type other than 0 or 1 hides the switch.
                switch (permType) {
                    case 0:
                        viewHolder.mSwitch_button.setChecked(true);
                        break;
                    case 1:
                        viewHolder.mSwitch_button.setChecked(false);
                        break;
                    default:
                        if (PermUtils.supportCtaV2()) {
                            if (permType == 2) {
                                viewHolder.mSwitch_button.setChecked(true);
                            }
                            break;
                        }
                        viewHolder.mSwitch_button.setVisibility(View.GONE);
                        break;
                }

                // Attached only after the state above is set, so only user changes reach the
                // dialog check.
                viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        DoSwitchButtonOnCheckedChangeWithDialog(pkgName, isChecked, viewHolderInner);
                    }
                });
                // A tap anywhere on the row flips the switch, which runs the same listener and
                // dialogs as touching the switch itself.
                viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.mSwitch_button.isChecked()){
                            viewHolder.mSwitch_button.setChecked(false);
                        }else{
                            viewHolder.mSwitch_button.setChecked(true);
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return mPkgNames.size();
        }

        /**
         * Also true before the first load finishes, because mPermissionAppsInfo is null then.
         */
        public boolean isEmpty() {
            return mPermissionAppsInfo == null || mPkgNames == null || mPkgNames.size() == 0;
        }

        /**
         * Stores the loaded PermissionAppsInfo in the activity and rebuilds the list: all package
         * names for mPermissionName, narrowed by the search text, then pruned by
         * removeDefaultButNotShowPackage. The old list is cleared first and the reference is then
         * replaced by the list getAllPerPkgNames returns.
         */
        public void updateAppPermissionInfoList(PermissionAppsInfo permissionAppsInfo) {
            mPermissionAppsInfo = permissionAppsInfo;
            mPkgNames.clear();

            if (mPermissionAppsInfo != null) {
                mPkgNames = mPermissionAppsInfo.getAllPerPkgNames(mPermissionName);
                Log.e(TAG, "updateAppPermissionInfoList: mPermissionName = " + mPermissionName + ", mPkgNames size = " + mPkgNames.size());
                filterPackageNamesForQuery(mPkgNames);
                if (mPkgNames == null) {
                    mPkgNames = new ArrayList<>();
                } else {
                    PermissionSettingUtils.removeDefaultButNotShowPackage(mPkgNames);
                }
                Log.d(TAG, "test debug testRuntimePermission updateAppPermissionInfoList mPkgNames=" + mPkgNames.size());
            }
        }

        /**
         * Narrows the list in place, which takes effect because callers pass the adapter's own
         * list. It acts only under CTA v2 with a non-empty pattern: packages with a non-empty
         * label become list items, nameFilter keeps the matches, and the list is refilled with
         * their package names in the filter's order.
         */
        private void filterPackageNamesForQuery(List<String> mPkgNames) {

            if (PermUtils.supportCtaV2()) {

                Log.d(TAG, "nameFilter.getPattern() = " + nameFilter.getPattern());
                if (!TextUtils.isEmpty(nameFilter.getPattern())) {
                    if (mPkgNames != null && mPkgNames.size() != 0) {

                        List<CommonListItem> listItems = new ArrayList<>();
                        for (String pkgName : mPkgNames) {
                            CharSequence appName = mPermissionAppsInfo.getPermAppLabel(mPermissionName, pkgName);
                            if (!TextUtils.isEmpty(appName)) {
                                AbstractListItem item = new AbstractListItem();
                                item.setAppName(appName.toString());
                                item.setPackageName(pkgName);
                                listItems.add(item);
                            }
                        }
                        if (listItems.size() != 0) {

                            List<CommonListItem> filteredListItems = nameFilter.filter(listItems);
                            if (filteredListItems != null && filteredListItems.size() > 0) {
                                mPkgNames.clear();
                                for (CommonListItem item : filteredListItems) {
                                    AbstractListItem commonListItem = (AbstractListItem) item;
                                    String pkgName = commonListItem.getPackageName();
                                    mPkgNames.add(pkgName);
                                }
                            }

                        }
                    }
                }
            }
        }

        /**
         * Applies one type to every listed package, the bulk counterpart of the spinner listener.
         * Location under CTA v2 with type 2 writes the foreground-only combination, other location
         * types write all three permissions alike, and everything else writes mPermissionName; a
         * null list becomes empty, so nothing is written.
         */
        void setAllPackagePermissions(int permissionType) {
            if (mPkgNames == null) {
                mPkgNames = new ArrayList<>();
            }
            if (PermUtils.supportCtaV2()) {
                if (isLocationGroup()) {
                    if (permissionType == 2) {
                        for (String pkgName : mPkgNames) {
                            updateLocationPermission(permissionType, pkgName, true);
                        }
                    } else {
                        for (String pkgName : mPkgNames) {
                            updateLocationPermission(permissionType, pkgName, false);
                        }
                    }
                } else {
                    for (String pkgName : mPkgNames) {
                        updatePkgPermission(mPermissionName, pkgName, permissionType);
                    }
                }
            } else {
                for (String pkgName : mPkgNames) {
                    updatePkgPermission(mPermissionName, pkgName, permissionType);
                }
            }

        }
    }



    /**
     * Adapter attached to the ListView. It keeps its own package list but reads and writes the
     * activity's mPermissionAppsInfo, and it has rows only after updateAppPermissionInfoList has
     * filled both the list and that field.
     */
    class AppItemListAdapter extends BaseAdapter {

        private Context mContext = null;
        private LayoutInflater mInflater;
        /**
         * Starts empty, so getCount is 0 and no row is bound until the first load finishes.
         */
        private List<String> mPkgNames = new ArrayList<>();

        /**
         * Keeps the given context for inflating rows and building spinner adapters; onCreate
         * passes the application context.
         */
        public AppItemListAdapter(Context context) {

            mContext = context;
        }

        @Override
        public int getCount() {
            return mPkgNames.size();
        }

        @Override
        public Object getItem(int i) {
            return mPkgNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as its id, so ids shift whenever a reload or search changes
            // the list.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View contentView = convertView;
            // Only a new row is inflated and given a ViewHolder tag; recycled rows reuse both,
            // including the spinner adapter built below.
            if (contentView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                contentView = inflater.inflate(R.layout.permission_list_item_app, null, true);
                ViewHolder itemHolder = new ViewHolder();
                itemHolder.mFrame = contentView.findViewById(R.id.frame);
                itemHolder.mAppIcon = (ImageView) contentView.findViewById(R.id.app_icon);
                itemHolder.mItemName = (TextView) contentView.findViewById(R.id.app_name);
                itemHolder.chevronRightIcon = (ImageView) contentView.findViewById(R.id.expand_icon);
                itemHolder.mSwitch_button = (SwitchZTE) contentView.findViewById(R.id.switch_button);
                itemHolder.mSpinner_button = (Spinner) contentView.findViewById(R.id.spinner_button);

                itemHolder.mSwitch_button.setClickable(true);
                itemHolder.mSpinner_button.setClickable(true);

                // Under CTA v2 the spinner lists the CTA string array, otherwise the plain one; an
                // entry's position is the type it writes.
                if (PermUtils.supportCtaV2()) {
                    String[] PERMTYPE = HeartyServiceApp.getDefault().getResources().getStringArray(
                            R.array.permisson_type_setting_cta);
                    List<String> permTypeList = new ArrayList<>(Arrays.asList(PERMTYPE));
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                            R.layout.spinner_checked_text_perm, permTypeList) {
                        @Override
                        public View getDropDownView(int postion, View convertView, ViewGroup parent) {
                            // Each drop-down entry is inflated fresh with no parent, ignoring the
                            // recycled view, and shows the string at the same position.
                            TextView label = (TextView) getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
                            label.setText(permTypeList.get(postion));
                            return label;
                        }
                    };
                    itemHolder.mSpinner_button.setAdapter(adapter);
                } else {
                    String[] PERMTYPE = HeartyServiceApp.getDefault().getResources().getStringArray(
                            R.array.permisson_type_setting);
                    List<String> permTypeList = new ArrayList<>(Arrays.asList(PERMTYPE));
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                            R.layout.spinner_checked_text_perm, permTypeList) {
                        @Override
                        public View getDropDownView(int postion, View convertView, ViewGroup parent) {
                            TextView label = (TextView) getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
                            label.setText(permTypeList.get(postion));
                            return label;
                        }
                    };
                    itemHolder.mSpinner_button.setAdapter(adapter);
                }


                contentView.setTag(itemHolder);
            }

            final ViewHolder viewHolder = (ViewHolder) contentView.getTag();
            // Listeners are removed before the row is filled in, so setting the switch or spinner
            // for this package on a recycled row cannot fire the previous package's listener and
            // write a change.
            viewHolder.mSwitch_button.setOnCheckedChangeListener(null);
            viewHolder.mSpinner_button.setOnItemSelectedListener(null);
            final String pkgName = mPkgNames.get(position);
            // Icon and label both come from the shared PermissionAppsInfo for this permission and
            // package.
            viewHolder.mAppIcon.setImageDrawable(mPermissionAppsInfo.getPermAppIcon(mPermissionName, pkgName));
            viewHolder.mItemName.setText(mPermissionAppsInfo.getPermAppLabel(mPermissionName, pkgName));
            viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));

            int permType = 0;
            // The type comes from isPermAppGranted as 0 allow, 1 reject or 2 ask, except for
            // location under CTA v2, where two permissions are combined.
            if (PermUtils.supportCtaV2()) {

                if (isLocationGroup()) {

                    // Example: fine 0 with background 1 gives type 2, shown as foreground-only;
                    // fine 0 with background 0 gives 0; fine 1 gives 1 whatever background holds.
                    int finePermType = mPermissionAppsInfo.isPermAppGranted("android.permission.ACCESS_FINE_LOCATION", pkgName);


                    int backgroundPermType = mPermissionAppsInfo.isPermAppGranted("android.permission.ACCESS_BACKGROUND_LOCATION", pkgName);
                    // fine location允许而background location拒绝时，显示为仅前台允许
                    if (finePermType == 0 && backgroundPermType == 1) {
                        permType = 2;
                    } else {
                        permType = finePermType; // assume fineLocation , coarseLocation have same permission
                    }
                } else {
                    permType = mPermissionAppsInfo.isPermAppGranted(mPermissionName, pkgName);
                }


            } else {
                permType = mPermissionAppsInfo.isPermAppGranted(mPermissionName, pkgName);
            }

            Log.d(TAG, "onBindViewHolder: permType = " + permType + ", mPermissionName = " + mPermissionName + ", pkgName = " + pkgName);

            // The chevron is hidden by default and shown only for the outside-screen modes 20 and
            // 21.
            viewHolder.chevronRightIcon.setVisibility(View.GONE);

            if (!isNotFilterPermission()) {
                viewHolder.chevronRightIcon.setVisibility(View.VISIBLE);
                viewHolder.mSwitch_button.setVisibility(View.GONE);
                viewHolder.mSpinner_button.setVisibility(View.GONE);
                viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "permisson controller mPermissionName = " + mPermissionName + ", mGroupName = " + mGroupName + ", pkgName = " + pkgName);
                        final int userId = UserHandleComp.myUserId();
                        UserHandle userHandle = UserHandleComp.newInstance(userId);
                        // Mode 20 opens the per-app screen for the whole group with request code
                        // 1, passing the package, group and current user; mode 21 opens a screen
                        // that also receives the single permission name. Both intents carry the
                        // caller name, session id 0 and FLAG_ACTIVITY_CLEAR_TASK, and onResume
                        // reloads the list when the user comes back.
                        if (mIs3StatePerm == STATE_PERM_20) {
                            Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSION")
                                    .putExtra(Intent.EXTRA_PACKAGE_NAME, pkgName)
                                    .putExtra("android.intent.extra.PERMISSION_GROUP_NAME", mGroupName)
                                    .putExtra(Intent.EXTRA_USER, userHandle)
                                    .putExtra(EXTRA_CALLER_NAME, RefactorPermissionForAllAppsActivity.class.getName())
                                    .putExtra(EXTRA_SESSION_ID, 0)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivityForResult(intent, 1);
                        } else if (mIs3StatePerm == STATE_PERM_21) {
                            Intent intent = new Intent("zte.intent.action.MANAGE_NULL_PERMISSION")
                                    .putExtra(Intent.EXTRA_PACKAGE_NAME, pkgName)
                                    .putExtra("android.intent.extra.PERMISSION_NAME", mPermissionName)
                                    .putExtra("android.intent.extra.PERMISSION_GROUP_NAME", mGroupName)
                                    .putExtra(EXTRA_CALLER_NAME, RefactorPermissionForAllAppsActivity.class.getName())
                                    .putExtra(Intent.EXTRA_USER, userHandle)
                                    .putExtra(EXTRA_SESSION_ID, 0)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                });


            } else if (mIs3StatePerm == STATE_PERM_1) {

                viewHolder.mSwitch_button.setVisibility(View.GONE);
                viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
                viewHolder.mSpinner_button.setClickable(true);

                // Example: a stored type 1 selects SPINNER_ITEM_ID_REJECT, while a type such as 5
                // hides the spinner instead of selecting an entry.
                switch (permType) {
                    case 0:
                        viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ALLOW, true);
                        break;
                    case 1:
                        viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_REJECT, true);
                        break;
                    case 2:
                        viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ASK, true);
                        break;

                    default:
                        viewHolder.mSpinner_button.setVisibility(View.GONE);
                        break;
                }

                viewHolder.mSpinner_button.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPos, long id) {
                        // The picked position becomes the type through the SPINNER_ITEM_ID
                        // constants, and an unknown position falls back to 2 (ask).
                        int type = 0;
                        switch (itemPos) {
                            case SPINNER_ITEM_ID_ALLOW:
                                type = 0;
                                break;
                            case SPINNER_ITEM_ID_REJECT:
                                type = 1;
                                break;
                            case SPINNER_ITEM_ID_ASK:
                                type = 2;
                                break;
                            default:
                                type = 2;
                        }

                        // The write happens at once, not through MyHandler, so the list is not
                        // rebound after a spinner pick.
                        if (mPermissionAppsInfo != null) {
                            if (PermUtils.supportCtaV2()) {
                                // For location on Q or later under CTA v2, picking ask writes the
                                // foreground-only combination, and allow or reject writes that
                                // type to all three location permissions.
                                if (isLocationGroup()) {
                                    if (type == 2) {
                                        updateLocationPermission(type, pkgName, true);
                                    } else {
                                        updateLocationPermission(type, pkgName, false);
                                    }
                                } else {
                                    updatePkgPermission(mPermissionName, pkgName, type);
                                }
                            } else {
                                updatePkgPermission(mPermissionName, pkgName, type);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

            } else {
                final ViewHolder viewHolderInner = viewHolder;
                viewHolder.mSpinner_button.setVisibility(View.GONE);
                viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                viewHolder.mSwitch_button.setClickable(true);
                Log.d(TAG, "test debug testRuntimePermission onBindViewHolder 1111  pkgName=" + pkgName + ",permType=" + permType + ",permission=" + mPermissionName);
                // Example: type 0 turns the switch on and type 1 off. Under CTA v2 type 2 also
                // shows as on; without CTA v2 a type outside 0 and 1 hides the switch.
                switch (permType) {
                    case 0:
                        viewHolder.mSwitch_button.setChecked(true);
                        break;
                    case 1:
                        viewHolder.mSwitch_button.setChecked(false);
                        break;
                    default:
                        if (PermUtils.supportCtaV2()) {
                            if (permType == 2) {
                                viewHolder.mSwitch_button.setChecked(true);
                            }
                            break;
                        }
                        viewHolder.mSwitch_button.setVisibility(View.GONE);
                        break;
                }

                // Attached only after the state above is set, so only user changes go through the
                // dialog check; the SwitchZTE overload lets the dialogs set this switch back on.
                viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        DoSwitchButtonOnCheckedChangeWithDialog(pkgName, isChecked, viewHolderInner.mSwitch_button);
                    }
                });

                // A tap anywhere on the row flips the switch, which fires the listener above just
                // like touching the switch.
                viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.mSwitch_button.isChecked()){
                            viewHolder.mSwitch_button.setChecked(false);
                        }else{
                            viewHolder.mSwitch_button.setChecked(true);
                        }
                    }
                });

            }
            return contentView;
        }


        /**
         * Same rebuild as in the RecyclerView adapter, plus removeDuplicatePackageForUserId999
         * before filtering; its result is not kept, so it acts on the list itself. onPostExecute
         * calls this on the main thread and then notifies the list.
         */
        public void updateAppPermissionInfoList(PermissionAppsInfo permissionAppsInfo) {
            mPermissionAppsInfo = permissionAppsInfo;
            mPkgNames.clear();

            if (mPermissionAppsInfo != null) {
                mPkgNames = mPermissionAppsInfo.getAllPerPkgNames(mPermissionName);
                RefactorPermissionUtils.removeDuplicatePackageForUserId999(mPkgNames);
                Log.d(TAG, "updateAppPermissionInfoList: mPermissionName = " + mPermissionName + ", mPkgNames size = " + mPkgNames.size());
                filterPackageNamesForQuery(mPkgNames);
                if (mPkgNames == null) {
                    mPkgNames = new ArrayList<>();
                } else {
                    PermissionSettingUtils.removeDefaultButNotShowPackage(mPkgNames);
                }
                Log.d(TAG, "test debug testRuntimePermission updateAppPermissionInfoList mPkgNames=" + mPkgNames.size());
            }
        }

        /**
         * Narrows the adapter's own list in place under CTA v2 when the search pattern is not
         * empty: packages with a non-empty label are wrapped as list items, nameFilter keeps the
         * matches, and the list is refilled with their package names in the filter's order.
         */
        private void filterPackageNamesForQuery(List<String> mPkgNames) {

            if (PermUtils.supportCtaV2()) {

                Log.d(TAG, "nameFilter.getPattern() = " + nameFilter.getPattern());
                if (!TextUtils.isEmpty(nameFilter.getPattern())) {
                    if (mPkgNames != null && mPkgNames.size() != 0) {

                        List<CommonListItem> listItems = new ArrayList<>();
                        for (String pkgName : mPkgNames) {
                            CharSequence appName = mPermissionAppsInfo.getPermAppLabel(mPermissionName, pkgName);
                            if (!TextUtils.isEmpty(appName)) {
                                AbstractListItem item = new AbstractListItem();
                                item.setAppName(appName.toString());
                                item.setPackageName(pkgName);
                                listItems.add(item);
                            }
                        }
                        if (listItems.size() != 0) {

                            List<CommonListItem> filteredListItems = nameFilter.filter(listItems);
                            if (filteredListItems != null && filteredListItems.size() > 0) {
                                mPkgNames.clear();
                                for (CommonListItem item : filteredListItems) {
                                    AbstractListItem commonListItem = (AbstractListItem) item;
                                    String pkgName = commonListItem.getPackageName();
                                    mPkgNames.add(pkgName);
                                }
                            }

                        }
                    }
                }
            }
        }

        /**
         * Applies one type to every listed package. Location under CTA v2 with type 2 writes the
         * foreground-only combination and other location types write all three permissions alike;
         * any other group writes mPermissionName. Example: deny-all sends 1, so each package gets
         * updatePkgPermission(mPermissionName, pkg, 1).
         */
        void setAllPackagePermissions(int permissionType) {
            if (mPkgNames == null) {
                mPkgNames = new ArrayList<>();
            }
            if (PermUtils.supportCtaV2()) {
                if (isLocationGroup()) {
                    if (permissionType == 2) {
                        for (String pkgName : mPkgNames) {
                            updateLocationPermission(permissionType, pkgName, true);
                        }
                    } else {
                        for (String pkgName : mPkgNames) {
                            updateLocationPermission(permissionType, pkgName, false);
                        }
                    }
                } else {
                    for (String pkgName : mPkgNames) {
                        updatePkgPermission(mPermissionName, pkgName, permissionType);
                    }
                }
            } else {
                for (String pkgName : mPkgNames) {
                    updatePkgPermission(mPermissionName, pkgName, permissionType);
                }
            }

        }

        /**
         * Returns true at the first listed package for which isAppSupportsRuntimePermissions is
         * false; an empty list gives false. shouldShowDeniedDialog uses the result to decide
         * whether deny-all asks first.
         */
        public boolean hasAppNotSupportsRuntimePermissions() {
            boolean hasAppNotSupportsRuntimePermissions = false;
            if (mPkgNames != null && mPkgNames.size() > 0) {
                for (String pkgName : mPkgNames) {
                    if (!mZTEPermissionSettingUtils.isAppSupportsRuntimePermissions(pkgName)) {
                        hasAppNotSupportsRuntimePermissions = true;
                        break;
                    }
                }
            }
            return hasAppNotSupportsRuntimePermissions;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate RefactorPermissionForAllAppsActivity");
        setContentView(R.layout.permission_list_item_apps_setting_sink);
        mContext = this;
        mPermUtils = PermissionSettingUtils.getInstance();
        // The loading spinner draws with a ProgressDrawable tinted black_54.
        ProgressBar loading_progress = findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        // The loading and empty views start visible. onPostExecute hides the loading view when a
        // load finishes, and the empty view once at least one app is listed.
        mLoadView = findViewById(R.id.loading_view);
        mLoadView.setVisibility(View.VISIBLE);
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyView.setVisibility(View.VISIBLE);
        // Everything below depends on this bundle; without it both names stay null and the mode
        // stays 0, the plain switch.
        Bundle mBundle = getIntent().getBundleExtra("PermForAllAppCtrl");
        if (mBundle != null) {
            mPermissionName = mBundle.getString("permissionName");
            mGroupName = mBundle.getString("groupName");
            // With CTA v2 on R or later, a group in GROUP_FILTER gives mode 20, else a permission
            // in PERMISSION_FILTER gives 21; below R only the location group gives the spinner
            // mode 1. Example: READ_SMS in a group outside GROUP_FILTER on R gives 21.
            if (PermUtils.supportCtaV2()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (GROUP_FILTER.contains(mGroupName)) {
                        mIs3StatePerm = 20;
                    }else if(PERMISSION_FILTER.contains(mPermissionName)) {
                        mIs3StatePerm = 21;
                    }else{
                        mIs3StatePerm = 0;
                    }
                } else if ("android.permission-group.LOCATION".equals(mGroupName)) {
                    mIs3StatePerm = STATE_PERM_1;
                } else {
                    mIs3StatePerm = 0;
                }

            } else {
                // Without CTA v2 only the network group gets the spinner; every other group gets
                // the switch.
                if ("zte.permission-group.NETWORK".equals(mGroupName)) {
                    mIs3StatePerm = STATE_PERM_1;
                } else
                    mIs3StatePerm = 0;
            }
            if(DEBUG) {
                Log.d(TAG, "permisson contral panel perm mPermissionName =" + mPermissionName + ", mGroupName=" + mGroupName);
            }
        }
        // Must be set before any row is bound or the deny-all check in shouldShowDeniedDialog
        // runs.
        mZTEPermissionSettingUtils = ZTEPermissionSettingUtils.getInstance();

        getOverflowMenu();
        // The title starts empty; LoadingAppsTask sets it to the permission's label once a load
        // starts.
        initToolbar("");
        listView = (ListView) findViewById(R.id.list);
        // No load starts here; onResume, which runs after onCreate, starts the first one and fills
        // this adapter.
        itemListAdapter = new AppItemListAdapter(getApplicationContext());
        listView.setAdapter(itemListAdapter);
        Log.d(TAG, "test debug testRuntimePermission in HS_PERM_TAG is called");

    }

    private void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        setActionBar(toolbar);
    }

    /**
     * Writes one permission for one package, then broadcasts it. mPermissionAppsInfo must be
     * loaded; the handler's single-app branch and the spinner listeners check for null before
     * calling.
     */
    private void updatePkgPermission(String perm, String pkgName, int type) {
        Log.d(TAG, "xxx updatePkgPermission: perm = " + perm + ", type = " + type + ", pkgName = " + pkgName);
        mPermissionAppsInfo.setPermAppGranted(perm, pkgName, type);
        sendPermAppGrantedBroadcast(pkgName, perm, type);
    }

    /**
     * Location handling applies only from API 29 up; callers check CTA v2 support separately.
     */
    private boolean isLocationGroup() {
        return Build.VERSION.SDK_INT >= 29 && "android.permission-group.LOCATION".equals(mGroupName);
    }

    /**
     * Sets ViewConfiguration's private static sHasPermanentMenuKey to false by reflection so the
     * action bar shows its overflow button even on devices with a hardware menu key. Any
     * reflection failure is logged and the default stays.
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
            Log.e(TAG, "", e);
        }
    }

    /**
     * Builds the menu and sets item visibility from CTA v2 support and the row mode; the bulk
     * actions behind these items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_perms_ctrl_popumenu, menu);
        MenuItem mItem_all_default = menu.findItem(R.id.all_default);
        MenuItem mItem_all_allowed = menu.findItem(R.id.all_allowed);
        MenuItem mItem_all_denied = menu.findItem(R.id.all_denied);
        MenuItem mItem_all_ask = menu.findItem(R.id.all_ask);
        MenuItem foregroundAllow = menu.findItem(R.id.foreground_allow);

        // Under CTA v2, allow-all and deny-all show only in modes other than 20 and 21, the
        // system-app item and ask-all are hidden, search is shown, and foreground-allow shows only
        // in spinner mode 1.
        if (PermUtils.supportCtaV2()) {
            boolean isFilterPermission = isNotFilterPermission();
            mItem_all_allowed.setVisible(isFilterPermission);
            mItem_all_denied.setVisible(isFilterPermission);
            MenuItem allSystemAppMenuItem = menu.findItem(R.id.all_system_app);
            allSystemAppMenuItem.setVisible(false);
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            searchMenuItem.setVisible(true);

            SearchView mSearchView = (SearchView) searchMenuItem.getActionView();
            mSearchView.setQueryHint(getString(R.string.search));
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each text change stores the pattern and restarts the load; loadData cancels
                    // the previous task first, so only the latest query's result reaches the list.
                    Log.i(TAG, "onQueryTextChange  newText=" + newText);
                    nameFilter.setPattern(newText);
                    loadData(true);
                    return true;
                }
            });
            foregroundAllow.setVisible(mIs3StatePerm == STATE_PERM_1);
            mItem_all_ask.setVisible(false);

        } else {
            // Without CTA v2 ask-all is shown here, then hidden again below unless the mode is 1.
            foregroundAllow.setVisible(false);
            mItem_all_ask.setVisible(true);

        }

        // all_default is hidden in every case.
        mItem_all_default.setVisible(false);

        // Ask-all only makes sense with the three-way spinner of mode 1.
        if (mIs3StatePerm != STATE_PERM_1) {

            mItem_all_ask.setVisible(false);
        }


        return true;
    }

    private boolean isNotFilterPermission(){
        return mIs3StatePerm != 20 && mIs3StatePerm != 21;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.all_system_app:
                Log.i(TAG, "setting all_system_app start");
                Intent intent = new Intent("android.intent.action.MANAGE_PERMISSIONS");
                intent.putExtra("group_name", mGroupName);
                intent.putExtra("permission_name", mPermissionName);
                startActivity(intent);
                Log.i(TAG, "setting all_system_app end");
                break;
            case R.id.all_default:
                // Bulk actions are posted to MyHandler as HANDLER_TAG_PERM_APP_ALL with the type
                // in arg1: -2 default, 0 allow, 1 deny, 2 ask or foreground-only.
                Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL);
                msg.arg1 = -2;
                mHandler.sendMessage(msg);
                break;
            case R.id.all_allowed: {
                msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL);
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
                break;
            }
            case R.id.all_denied: {
                //一键拒绝，启用弹框
                if (shouldShowDeniedDialog()) {
                    // This call passes null for the default-grant flag and a single listener,
                    // which posts the deny-all; nothing is written unless that listener runs.
                    ZTEPermissionSettingUtils.showDefaultOrOldSdkDialogRefactor(mContext, null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Message msgInner = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL);
                                    msgInner.arg1 = 1;
                                    mHandler.sendMessage(msgInner);
                                }
                            });
                } else {
                    msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL);
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
                break;
            }
            case R.id.all_ask: {
                msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL);
                msg.arg1 = 2;
                mHandler.sendMessage(msg);
                break;
            }

            // Sends the same type 2 as ask-all; setAllPackagePermissions turns it into the
            // foreground-only combination for location under CTA v2.
            case R.id.foreground_allow:
                msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL);
                msg.arg1 = 2;
                mHandler.sendMessage(msg);
                break;
            default:
                super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Asks before a deny-all only for permission names that are not vendor ones, and only when at
     * least one listed app makes isAppSupportsRuntimePermissions return false.
     */
    private boolean shouldShowDeniedDialog() {
        // for normal permission, do apply all, using denied value from user action
        return !mZTEPermissionSettingUtils.isZTEPermissionName(mPermissionName)
                && itemListAdapter != null
                && itemListAdapter.hasAppNotSupportsRuntimePermissions();
    }


    /**
     * cancel(true) may interrupt the background work, and AsyncTask then calls onCancelled instead
     * of onPostExecute, so a cancelled load never touches the list.
     */
    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    /**
     * Starts a fresh LoadingAppsTask on AsyncTask's shared thread pool after cancelling any
     * running one. mContext is null only before onCreate has set it.
     */
    public void loadData(boolean isSearch) {
        if (mContext == null) {
            Log.i(TAG, "PermissionControl is detach");
            return;
        }
        cancelLoadData();
        // Records control mode 1 on the shared PermissionSettingUtils instance before each load.
        mPermUtils.setLastControlMode(1);
        Log.d(TAG, "xxx loadData: begin LoadingAppsTask");
        mLoadDataTask = new LoadingAppsTask(mContext);
        mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in the outside permission screens
        // opened from rows show up when the user comes back.
        loadData(false);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running load so its result cannot reach the views after destroy, and clears
        // the shared PermissionAppsInfo so queued single-app messages skip their write.
        cancelLoadData();
        if (mPermissionAppsInfo != null) {
            mPermissionAppsInfo = null;
        }
    }

    /**
     * Loads the group's PermissionAppsInfo on a pool thread and hands it to the adapter on the
     * main thread. It keeps the context loadData passes, which is the activity.
     */
    private class LoadingAppsTask extends AsyncTask<Void, Integer, PermissionAppsInfo> {

        private Context mContext;

        private LoadingAppsTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PermissionAppsInfo doInBackground(Void... voids) {

            // All groups are fetched here, off the main thread.
            PermissionGroupsInfo permissionGroupsInfo = RefactorPermissionUtils.getZTEPermissionGroupsInfo(mContext);
            Log.v(TAG, "xxx doInBackground permissionGroupsInfo=" + permissionGroupsInfo);
            // 设置标题为权限名称
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (toolbar != null) {
                        toolbar.setTitle(mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(mPermissionName));
                    }
                }
            });
            // Returns the named group's info; updateAppPermissionInfoList later narrows it to
            // mPermissionName.
            PermissionAppsInfo permissionAppsInfo = permissionGroupsInfo.getAllPermissionAppsInfo(mGroupName);
            return permissionAppsInfo;
        }

        @Override
        protected void onPostExecute(PermissionAppsInfo permissionAppsInfo) {
            super.onPostExecute(permissionAppsInfo);

            Log.d(TAG, "xxx onPostExecute expandGroup groupPos=");
            if (itemListAdapter != null) {
                try {
                    // Both adapter steps sit in one try, so a failure while rebuilding is logged
                    // and the views below still leave the loading state.
                    itemListAdapter.updateAppPermissionInfoList(permissionAppsInfo);
                    itemListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                // The loading view is hidden after every finished load, including one that fails
                // or leaves no apps.
                mLoadView.setVisibility(View.GONE);
                // Shows the list when at least one package remains after filtering, otherwise the
                // empty view; for example a count of 0 hides the list and shows the empty view.
                if (itemListAdapter.getCount() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }
}
