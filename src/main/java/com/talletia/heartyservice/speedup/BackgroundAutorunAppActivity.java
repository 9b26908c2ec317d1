/*
 * Lists the apps that may start themselves in the background, in an enabled section and a disabled
 * section, and lets the user switch each app through a bound speed-up service. On create it either
 * hands off to a system autorun screen and finishes, or lays out the list and fills it with
 * LoadDataTask. That task's result replaces the section lists, counts and adapter. After each
 * resume, the service is bound once the main queue goes idle; the connection registers a callback
 * and requests the list, and the callback posts to the main-thread handler, which rebuilds the
 * same sections in listViewInit. Toggling a row's switch asks the service to enable or disable
 * that app and shifts the counts in the section titles, but disabling is turned back while the app
 * still has home-screen widgets.
 */
package com.talletia.heartyservice.speedup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.datatype.StateType;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.talletia.heartyservice.autorun.old.AutoRunOldUtils;
/**
 * Serves as the row binder for MultiSubListAdapter through updateViewInfo, and as the
 * checked-change listener for every row switch.
 */
public class BackgroundAutorunAppActivity extends SpeedListActivity implements MultiSubListAdapter.ListViewCallBacks, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "BackgroundAutorunAppActivity";

    /**
     * Replaced by a new instance each time listViewInit or onPostExecute rebuilds the sections.
     */
    private MultiSubListAdapter lockedAppAdapter;
    private ListView mListView;
    /**
     * Opened in onCreate; it stores widget_start_id and widget_end_id, and the two setters need it
     * to be set first.
     */
    private SharedPreferences preferences;

    List<CommonListItem> listItems = null;
    CommonListAdapter adapter = null;

    private boolean init = true;
    private PackageManager packageManager = null;

    private int total = 0;

    /**
     * A new connection is made on every onResume and set to null on onPause; the Idler binds only
     * while it is non-null.
     */
    private ServiceConnection mSpeedUpServiceConnection = null;
    private Idler mIdler = new Idler();
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. While it is null,
     * onCheckedChanged makes no service call, though the title counts still change.
     */
    private ISpeedUpService mISpeedUpService = null;
    /**
     * These fields are read from preferences only in onCreate, so the setters below change what
     * the getters return only after the activity is created again.
     */
    private int widget_start_id = 0;
    private int widget_end_id = 0;
    /**
     * The list argument is used only for the log line. AIDL callbacks arrive on a binder thread,
     * so the empty message moves the work to the main thread, where listViewInit rereads the list
     * from SpeedupSettingUtils.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateBackgroundAutoRunAppList(List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList) throws RemoteException {
            Log.d(TAG, "backgroundAutoRunAppList.size = " + backgroundAutoRunAppList.size());
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * Any message, whatever it contains, rebuilds the whole list.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            listViewInit();
        }
    };
    /**
     * Section headers whose titles carry openAppNum and closedAppNum. updateSubTitle rewrites them
     * in place, so both must exist before any switch is toggled.
     */
    private MultiSubListAdapter.Subject openSubject;
    private MultiSubListAdapter.Subject closedSubject;
    private List<CommonListItem> openListItems = new ArrayList<CommonListItem>();
    private List<CommonListItem> closedListItems = new ArrayList<CommonListItem>();
    /**
     * Counts shown in the titles. They are set from the list sizes on each rebuild and then moved
     * by one on each toggle.
     */
    private int openAppNum = 0;
    private int closedAppNum = 0;
    private List<MultiSubListAdapter.Subject> subjects;

    /**
     * Holds only the row most recently built or reused by updateViewInfo.
     */
    private RelativeLayout itemSpeedItemLayout = null;
    /**
     * Reference names that mark placeholder rows. updateViewInfo parses the matching name to an
     * int and passes it to TextView.setText(int), which treats it as a string resource id.
     */
    private String emptyItemStr = "2131559881";
    private String emptyItemStr1 = "2131559882";

    /**
     * Orders rows by reference name (the app label) with the default-locale Collator, so "apple"
     * sorts before "Banana", where String.compareTo would put "Banana" first. Both items must be
     * BackgroundAutoRunListItem, or the cast throws.
     */
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem a, CommonListItem b) {
            BackgroundAutoRunListItem aItem = (BackgroundAutoRunListItem) a;
            BackgroundAutoRunListItem bItem = (BackgroundAutoRunListItem) b;
            return Collator.getInstance().compare(aItem.getRefName(), bItem.getRefName());
        }
    };
    /**
     * Shared by the create, show and dismiss helpers. Null means there is no dialog, and dismiss
     * resets it so the next create builds a new one.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * The running load, if any; cancelLoadData cancels it and clears this field.
     */
    private LoadDataTask mLoadDataTask = null;
    private ListItemClickListener mListItemClickListener = new ListItemClickListener();

    public int getWidgetStartID() {
        return widget_start_id;
    }

    public int getWidgetEndID() {
        return widget_end_id;
    }

    /**
     * Writes straight to preferences with commit, which blocks until the value is stored; the
     * in-memory field is left unchanged.
     */
    public void setWidgetStartID(int widget_start_id_now) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("widget_start_id", widget_start_id_now);

        edit.commit();
    }

    public void setWidgetEndID(int widget_end_id_now) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("widget_end_id", widget_end_id_now);

        edit.commit();
    }

    /**
     * Binds to the speed-up service by explicit action and package the first time the main queue
     * goes idle after onResume. Returning false removes the handler after that single run, and
     * onResume adds it again.
     */
    private final class Idler implements MessageQueue.IdleHandler {
        @Override
        public final boolean queueIdle() {
            if (mSpeedUpServiceConnection != null) {
                final Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                intentSpeedUpService.setPackage("com.talletia.heartyservice");
                bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
            }
            return false;
        }
    }

    /**
     * A fresh connection is needed on each resume because onPause unbinds and discards the
     * previous one. Binding waits for idle, so it runs only once the queue has no pending work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Looper.myQueue().addIdleHandler(mIdler);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removed first, so a bind that has not happened yet cannot run after the pause.
        Looper.myQueue().removeIdleHandler(mIdler);
        init = false;
        if (null != mSpeedUpServiceConnection) {
            try {
                // The callback is unregistered while the binder is still bound, before
                // unbindService drops it.
                if (null != mISpeedUpService) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // unbindService throws for a connection that never bound, for example when the
                // idler had not run yet. The empty catch swallows that, and finally still drops
                // the connection so the next onResume starts over.
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                mSpeedUpServiceConnection = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both widget id bounds default to 0 when nothing has been stored.
        preferences = getSharedPreferences("HeartyServiceAppData", MODE_PRIVATE);
        widget_start_id = preferences.getInt("widget_start_id", 0);
        widget_end_id = preferences.getInt("widget_end_id", 0);

        // When the framework provides autorun management, its screen is opened and this activity
        // finishes. Otherwise, or when that screen can't be started, the local list is built.
        if (AutoRunOldUtils.ifSupportAutorunInFrak()) {
            toSysBackgroundApps();
        } else {
            initLocalActivity();
        }
    }

    /**
     * Must run before loadData and listViewInit, which both use mListView and packageManager set
     * here.
     */
    private void initLocalActivity() {
        setContentView(R.layout.speed_background_autorun_app);
        mListView = (ListView) findViewById(R.id.background_autorun_list);
        initActionBar(getString(R.string.background_auto_running_app), null);
        packageManager = getPackageManager();
        loadData();
    }

    private void toSysBackgroundApps() {
        Intent intent = new Intent();
        // If no activity answers this action, startActivity throws and the catch builds the local
        // list instead; finish runs only after a successful start.
        intent.setAction("com.talletia.powersavemode.autorunmanager");
        intent.putExtra("speedup_main_type", 1);

        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            initLocalActivity();
        }
    }

    /**
     * Rebuilds the sections synchronously on the main thread, the same way LoadDataTask does on a
     * worker thread. Unlike that task, it shows no progress dialog and installs no row click
     * listener.
     */
    protected void listViewInit() {
        SpeedupSettingUtils.getInstance();
        List<BackgroundAutoRunAppInfo> list = SpeedupSettingUtils.getBackgroundAutoRunAppInfoList();
        Log.d(TAG, "listViewInit, BackgroundAutoRunAppInfo.list.size()=" + list.size());
        openListItems = new ArrayList<CommonListItem>();
        closedListItems = new ArrayList<CommonListItem>();
        // An exception here, such as a package that no longer resolves, skips only that app.
        // The other items are kept, sorted and shown.
        for (BackgroundAutoRunAppInfo autoRunAppInfo : list) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(autoRunAppInfo.packageName,
                        PackageManager.GET_META_DATA);
                String appName = (String) packageManager.getApplicationLabel(appInfo);
                Drawable appIcon = packageManager.getApplicationIcon(appInfo);
                BackgroundAutoRunListItem speedItem = new BackgroundAutoRunListItem(appName, appIcon,
                        autoRunAppInfo.stoppedState == 0 ? StateType.SELECT : StateType.UNSELECT, autoRunAppInfo.autoRunType, autoRunAppInfo);

                // stoppedState 0 is the enabled state: such a row is checked and goes to the open
                // section. Any other value puts it in the closed section.
                if (autoRunAppInfo.stoppedState == 0) {
                    openListItems.add(speedItem);
                } else {
                    closedListItems.add(speedItem);
                }
            } catch (Exception e) {
            }
        }

        sort();

        openAppNum = openListItems.size();
        closedAppNum = closedListItems.size();

        // A section is added only when it has items. With 3 enabled apps and 0 disabled, only the
        // open header and its rows appear; with no apps, the adapter gets an empty subject list.
        openSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_title_open, openAppNum), openListItems);
        closedSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_title_close, closedAppNum), closedListItems);

        subjects = new ArrayList<MultiSubListAdapter.Subject>();
        if (StringUtils.hasChildren(openListItems)) {
            subjects.add(openSubject);
        }
        if (StringUtils.hasChildren(closedListItems)) {
            subjects.add(closedSubject);
        }

        lockedAppAdapter = new MultiSubListAdapter(this, subjects);
        lockedAppAdapter.setListViewCallBacks(this);
        mListView.setAdapter(lockedAppAdapter);
    }

    /**
     * Builds or reuses one row for the adapter. A convertView that is a MultiSubLayout is not
     * reused, because a row needs the LockItemHolder tag, and only views built here carry it.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position,
                               View convertView, ViewGroup parent) {
        BackgroundAutoRunListItem speedListItem = (BackgroundAutoRunListItem) listItem;
        if (convertView == null || convertView instanceof MultiSubLayout) {
            itemSpeedItemLayout = new RelativeLayout(this);
            layoutInit(itemSpeedItemLayout, R.layout.app_autorun_item);

            LockItemHolder lockItemHolder = new LockItemHolder();
            lockItemHolder.btnView = (CompoundButton) itemSpeedItemLayout.findViewById(R.id.btn);
            lockItemHolder.emptyItem = (TextView) itemSpeedItemLayout.findViewById(R.id.empty_item);
            lockItemHolder.nameView = (TextView) itemSpeedItemLayout.findViewById(R.id.name);
            lockItemHolder.iconView = (ImageView) itemSpeedItemLayout.findViewById(R.id.img);
            itemSpeedItemLayout.setTag(lockItemHolder);
        } else {
            itemSpeedItemLayout = (RelativeLayout) convertView;
        }
        LockItemHolder lockItemHolder = (LockItemHolder) itemSpeedItemLayout.getTag();
        // A placeholder row hides the icon, name and switch and shows only the text looked up from
        // its reference name.
        if (emptyItemStr.equals(listItem.getRefName()) || emptyItemStr1.equals(listItem.getRefName())) {
            lockItemHolder.iconView.setVisibility(View.GONE);
            lockItemHolder.nameView.setVisibility(View.GONE);
            lockItemHolder.btnView.setVisibility(View.GONE);
            lockItemHolder.emptyItem.setVisibility(View.VISIBLE);
            lockItemHolder.emptyItem.setText(Integer.parseInt(listItem.getRefName()));
        } else {
            Drawable appIcon = ((BackgroundAutoRunListItem) listItem).getAppIcon();
            String appName = listItem.getRefName();
            lockItemHolder.iconView.setVisibility(View.VISIBLE);
            lockItemHolder.nameView.setVisibility(View.VISIBLE);
            lockItemHolder.btnView.setVisibility(View.VISIBLE);
            lockItemHolder.emptyItem.setVisibility(View.GONE);
            lockItemHolder.iconView.setImageDrawable(appIcon);
            lockItemHolder.nameView.setText(appName);
            // The listener is detached before setChecked. Otherwise binding a recycled row to
            // another item would fire onCheckedChanged and send an enable or disable call for the
            // wrong app. It is reattached once the state matches.
            lockItemHolder.btnView.setOnCheckedChangeListener(null);
            // The switch carries its own item, which onCheckedChanged reads back to reach the
            // app's info.
            lockItemHolder.btnView.setTag(speedListItem);
            if (speedListItem.getStateType() == StateType.SELECT) {
                lockItemHolder.btnView.setChecked(true);
            } else {
                lockItemHolder.btnView.setChecked(false);
            }
            lockItemHolder.btnView.setOnCheckedChangeListener(this);
        }
        return itemSpeedItemLayout;
    }

    final class LockItemHolder {
        CompoundButton btnView;
        TextView nameView;
        ImageView iconView;
        TextView emptyItem;
    }

    /**
     * Left empty because row clicks are handled by ListItemClickListener, which onPostExecute
     * installs on the list.
     */
    @Override
    protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * A row click flips that row's switch, which then runs onCheckedChanged. Header rows, which
     * are MultiSubLayout views, are ignored.
     */
    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view instanceof MultiSubLayout) {
                return;
            } else {
                CompoundButton btn = (CompoundButton) view.findViewById(R.id.btn);
                boolean ckecked = btn.isChecked();
                btn.setChecked(!ckecked);
            }
        }
    }

    /**
     * Shifts the title counts first. Then, only if the service is bound, it sends the one app to
     * the service in a single-item list to enable or disable it. The item and its info are found
     * through the switch's tag set in updateViewInfo.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, final boolean isChecked) {
        updateSubTitle(isChecked);
        if (mISpeedUpService != null) {
            BackgroundAutoRunListItem autoRunListItem = (BackgroundAutoRunListItem) view.getTag();
            BackgroundAutoRunAppInfo autoRunAppInfo = (BackgroundAutoRunAppInfo) autoRunListItem.getTag();

            if (!isChecked) {
                // Keeps only the stored widget ids the widget manager still resolves. It then
                // scans 100 ids starting at the stored end id for widgets whose provider belongs
                // to this package; with an end id of 40, ids 40 to 139 are checked.
                AppWidgetManager appwidgetManager = AppWidgetManager.getInstance(HeartyServiceApp.getDefault());
                List<Integer> idlist = new ArrayList<Integer>();
                for (Integer widgetid : autoRunAppInfo.widgetIds) {
                    if (appwidgetManager.getAppWidgetInfo(widgetid) != null) {
                        idlist.add(widgetid);
                    }
                }
                int startID = getWidgetEndID();
                int endID = getWidgetEndID()+100;
                for (int i = startID; i < endID; i++) {
                    AppWidgetProviderInfo provider = appwidgetManager.getAppWidgetInfo(i);
                    if (provider != null) {
                        if (provider.provider.getPackageName().equals(autoRunAppInfo.packageName)) {
                            idlist.add(i);
                        }
                    }
                }
                // The ids found replace the stored list on the shared info object that the row
                // item holds.
                autoRunAppInfo.widgetIds = idlist;
                // 有桌面组件时保持开启并提示
                if (autoRunAppInfo.widgetIds.size() > 0) {
                    autoRunAppInfo.hasWidget = 1;
                    // The listener is still attached, so this call re-enters onCheckedChanged with
                    // true. That moves the counts back and asks the service to enable the app,
                    // leaving the row checked.
                    view.setChecked(true);
                    showTipDlg(autoRunAppInfo.packageName);
                } else {
                    autoRunAppInfo.hasWidget = 0;
                    autoRunListItem.setStateType(StateType.UNSELECT);
                    List<BackgroundAutoRunAppInfo> tmps = new ArrayList<BackgroundAutoRunAppInfo>();
                    tmps.add(autoRunAppInfo);
                    try {
                        mISpeedUpService.disableBackgroundAutoRunApp(tmps);
                        // stoppedState moves to 1 only after the remote call returns. If it throws
                        // a RemoteException, the info keeps its old state and the row and counts
                        // are set back to enabled.
                        autoRunAppInfo.stoppedState = 1;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        autoRunListItem.setStateType(StateType.SELECT);
                        view.setOnCheckedChangeListener(null);
                        view.setChecked(true);
                        view.setOnCheckedChangeListener(this);
                        updateSubTitle(true);
                    }
                }
            } else {
                autoRunListItem.setStateType(StateType.SELECT);
                List<BackgroundAutoRunAppInfo> tmps = new ArrayList<BackgroundAutoRunAppInfo>();
                tmps.add(autoRunAppInfo);
                try {
                    // stoppedState is set to 0 only after the call returns. On a RemoteException,
                    // the item stays SELECT and the switch stays checked.
                    mISpeedUpService.enableBackgroundAutoRunApp(tmps);
                    autoRunAppInfo.stoppedState = 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * If the package lookup fails, appName and appIcon stay null and the dialog is still built
     * with them. The dialog doesn't close on an outside touch, and confirming only dismisses it
     * without changing any state.
     */
    private void showTipDlg(String packageName) {
        Drawable appIcon = null;
        String appName = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            appName = (String) packageManager.getApplicationLabel(appInfo);
            appIcon = packageManager.getApplicationIcon(appInfo);
        } catch (Exception e) {
        }

        LayoutInflater.from(builder.getContext());
        builder.setIcon(appIcon);
        builder.setTitle(getString(R.string.remove_appwidget_title, appName));
        builder.setMessage(getString(R.string.remove_appwidget_tip, appName));
        builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Moves one app between the two counts and rewrites both titles in place. For example, open 5
     * and closed 2 become 4 and 3 on an uncheck. Rows stay in the section they were built in until
     * the next rebuild.
     */
    private void updateSubTitle(boolean checked) {
        if (checked) {
            openAppNum++;
            closedAppNum--;
        } else {
            openAppNum--;
            closedAppNum++;
        }

        openSubject.setTitle(getString(R.string.app_autorun_title_open, openAppNum));
        closedSubject.setTitle(getString(R.string.app_autorun_title_close, closedAppNum));

    }

    // 加载app列表
    public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {

        private List<CommonListItem> mOpenItems = null;
        private List<CommonListItem> mClosedItems = null;

        @Override
        protected void onPreExecute() {
        }

        public LoadDataTask() {
        }

        @Override
        protected void onProgressUpdate(CommonListItem... items) {
            BackgroundAutoRunListItem item = (BackgroundAutoRunListItem) items[0];
            showUpdateListProgressDialog(BackgroundAutorunAppActivity.this, R.string.background_auto_running_app, item.getRefName(), true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            openListItems = mOpenItems;
            closedListItems = mClosedItems;
            openAppNum = openListItems.size();
            closedAppNum = closedListItems.size();
            openSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_title_open, openAppNum), openListItems);
            closedSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_title_close, closedAppNum), closedListItems);
            subjects = new ArrayList<MultiSubListAdapter.Subject>();
            if (StringUtils.hasChildren(openListItems)) {
                subjects.add(openSubject);
            }
            if (StringUtils.hasChildren(closedListItems)) {
                subjects.add(closedSubject);
            }
            lockedAppAdapter = new MultiSubListAdapter(BackgroundAutorunAppActivity.this, subjects);
            lockedAppAdapter.setListViewCallBacks(BackgroundAutorunAppActivity.this);
            mListView.setAdapter(lockedAppAdapter);
            mListView.setOnItemClickListener(mListItemClickListener);

            dismissUpdateListProgressDialog();
        }

        protected void updateView() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SpeedupSettingUtils.getInstance();
            List<BackgroundAutoRunAppInfo> list = SpeedupSettingUtils.getBackgroundAutoRunAppInfoList();
            Log.d(TAG, "listViewInit, BackgroundAutoRunAppInfo.list.size()=" + list.size());
            mOpenItems = new ArrayList<CommonListItem>();
            mClosedItems = new ArrayList<CommonListItem>();
            for (BackgroundAutoRunAppInfo autoRunAppInfo : list) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(autoRunAppInfo.packageName,
                            PackageManager.GET_META_DATA);
                    String appName = (String) packageManager.getApplicationLabel(appInfo);
                    Drawable appIcon = packageManager.getApplicationIcon(appInfo);
                    BackgroundAutoRunListItem speedItem = new BackgroundAutoRunListItem(appName, appIcon,
                            autoRunAppInfo.stoppedState == 0 ? StateType.SELECT : StateType.UNSELECT, autoRunAppInfo.autoRunType, autoRunAppInfo);
                    publishProgress(speedItem);// 触发onProgressUpdate
                    if (autoRunAppInfo.stoppedState == 0) {
                        mOpenItems.add(speedItem);
                    } else {
                        mClosedItems.add(speedItem);
                    }
                    if (isCancelled()) {
                        return false;
                    }
                } catch (Exception e) {
                }
            }

            // Sorted even when a list holds fewer than two items; sort() skips those cases, but
            // both give the same order.
            Collections.sort(mOpenItems, mComparator);
            Collections.sort(mClosedItems, mComparator);
            return true;
        }
    }

    // 取消加载数据
    public void cancelLoadData() {
        if (null != mLoadDataTask) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    /**
     * Any running load is cancelled before a new one starts, so a superseded task never reaches
     * onPostExecute. THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead of
     * queueing behind them on the serial executor.
     */
    public void loadData() {
        try {
            cancelLoadData();
            createUpdateListProgressDialog(BackgroundAutorunAppActivity.this, R.string.background_auto_running_app,
                    this.getResources().getString(R.string.software_manager_update_list_message),
                    true);
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);       // 执行
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed");
        }
    }

    private void sort() {
        if (openListItems.size() > 1) {
            Collections.sort(openListItems, mComparator);
        }

        if (closedListItems.size() > 1) {
            Collections.sort(closedListItems, mComparator);
        }
    }

    /**
     * If a dialog already exists, it is reused and the new title and message are ignored; it is
     * shown if hidden. When the dialog is cancelable, backing out of it also finishes the
     * activity, so the user leaves instead of waiting for the list.
     */
    public void createUpdateListProgressDialog(Context context, int titleResID, String message, boolean bCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(bCancelable);
            mProgressDialog.setCanceledOnTouchOutside(false);
            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissUpdateListProgressDialog();
                    BackgroundAutorunAppActivity.this.finish();
                }
            };
            if (bCancelable) {
                mProgressDialog.setOnCancelListener(onCancel);
            }
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
        }
    }

    /**
     * Does nothing after the dialog has been dismissed and cleared, so late progress updates
     * cannot reopen it.
     */
    public void showUpdateListProgressDialog(Context context, int titleResID, String message, boolean bCancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
                DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
            }
        }
    }

    // 关闭进度提示框
    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Cancels the load so its onPostExecute doesn't touch the views of a destroyed activity, and
     * dismisses the dialog so its window doesn't outlive the activity.
     */
    @Override
    protected void onDestroy() {
        cancelLoadData();
        dismissUpdateListProgressDialog();
        super.onDestroy();
    }

    private class SpeedUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            Log.d(TAG, "SpeedUpServiceConnection,onServiceConnected");
            try {
                // The callback is registered before the list request so the reply, which triggers
                // listViewInit through the handler, cannot arrive unheard.
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listBackgroundAutoRunApp();
                Log.d(TAG, "SpeedUpServiceConnection,onServiceConnected listBackgroundAutoRunApp");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (null != mISpeedUpService) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    }
}
