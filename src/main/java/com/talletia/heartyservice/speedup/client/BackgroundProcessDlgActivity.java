/*
 * Shows a dialog of background apps as a grid and lets the user stop them. It binds to the
 * speed-up service, registers mSpeedUpCallback and asks for the running process list. Each
 * callback rebuilds mBackAppList from SpeedupSettingUtils and refreshes the grid through
 * GridViewAdapter. Tapping an icon starts the force-stop flow for that package. Meanwhile
 * mBackFromForceStop keeps onPause from finishing, and on return onResume asks for a new list. The
 * dialog finishes when paused for any other reason, when closed, when touched outside, or when the
 * list holds no apps.
 */
package com.talletia.heartyservice.speedup.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.speedup.BackgroundAutorunAppActivity;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupListItem;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
public class BackgroundProcessDlgActivity extends Activity implements
        View.OnClickListener {

    private static final String TAG = "BackgroundProcessDlgActivity";

    private LayoutInflater mInflater;

    private GridView mGridAppView;
    private PackageManager mPackageManager;
    /**
     * Backing data of the grid, rebuilt in updateUI. The adapter reads it directly, so every
     * change must be followed by notifyDataSetChanged.
     */
    private LinkedList<ShortcutSpeedupItem> mBackAppList = new LinkedList<ShortcutSpeedupItem>();
    /**
     * Last fraction kept by startWater; it starts at 0.0f.
     */
    private float percentOld;

    /**
     * True from the start of the force-stop flow until onResume has requested a new list.
     */
    private boolean mBackFromForceStop = false;

    /**
     * Available memory read when setupView runs.
     */
    private long memOld = 0;

    private View mStateView;

    /**
     * Preference key under which updateUI stores the time of each list update, in milliseconds
     * since the epoch.
     */
    public static final String KEY_CLEAN_TIME = "pref_clean_time";
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    public static final long TEN_MINUTES_OF_MILL = 10 * 60 * 1000;

    /**
     * Bound to the thread that creates the activity; onDestroy removes its what 0 messages.
     */
    private Handler mHandler = new Handler();


    private ServiceConnection mSpeedUpServiceConnection = null;
    private ISpeedUpService mISpeedUpService = null;

    private ISpeedUpCallBack mSpeedUpCallback = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcessList, long freeMemory,
                int what) throws RemoteException {
            updateUI(what);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_background_process);

        // Outside touches then reach onTouchEvent instead of closing the window on their own.
        getWindow().setCloseOnTouchOutside(false);
        Log.i(TAG, "BackgroundProcessDlgActivity onCreate");
        mInflater = getLayoutInflater();
        mPackageManager = getPackageManager();
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Intent intentSpeedUpService = new Intent(
                "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        // onDestroy unbinds whenever mSpeedUpServiceConnection is non-null, which holds from this
        // point on.
        bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                Context.BIND_AUTO_CREATE);
        setupView();

    }

    private void setupView() {

        mGridAppView = (GridView) findViewById(R.id.grid_apps);
        mGridAppView.setAdapter(new GridViewAdapter());

        mStateView = findViewById(R.id.goodstate);

        TextView tipsView = (TextView) this
                .findViewById(R.id.tips_shortcut_longtime);
        // Versions 4 through 99 get the extended tip text. Any other value keeps the layout's
        // default text.
        int version = ZTEPrivacyManagerUtils.getSecurityExtentionVersion();
        if (version >= 4 && version < 100) {
            tipsView.setText(R.string.can_close_apps_long_time_ext);
        }
        View titleClose = findViewById(R.id.title_close);
        titleClose.setOnClickListener(this);

        View oneKeyClean = findViewById(R.id.clean);
        oneKeyClean.setOnClickListener(this);

        View autoStartMgr = findViewById(R.id.auto_start);
        autoStartMgr.setOnClickListener(this);

        memOld = SysInfo.getAvailMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stay open while the force-stop screen is shown
        if (!mBackFromForceStop) {
            // Any other pause, such as opening the auto-start screen, closes the dialog.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBackFromForceStop) {
            try {
                // Refreshes the grid after the force-stop flow. This relies on onServiceConnected
                // having already set mISpeedUpService.
                mISpeedUpService.listRunningProcess();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            mBackFromForceStop = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // A touch outside the dialog window is consumed here and closes the dialog.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            ret = true;
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending what 0 messages so none run after destruction.
        mHandler.removeMessages(0);
        if (mSpeedUpServiceConnection != null) {
            if (mISpeedUpService != null) {
                try {
                    // Unregistered before unbinding so the service stops calling back into the
                    // destroyed activity.
                    mISpeedUpService.unregisterCallBack(mSpeedUpCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            unbindService(mSpeedUpServiceConnection);
        }
    }

    private void updateUI(int what) {

        // For every value of what, the list comes from SpeedupSettingUtils rather than from the
        // callback arguments.
        List<RunningProcessInfo> mLastUnwantedAppNoTopN = SpeedupSettingUtils
                .getRunningProcessNoTopN();

        // finish only marks the activity to close, so this method keeps going and still rebuilds
        // the grid.
        if (mLastUnwantedAppNoTopN.size() == 0) {
            finish();
        }

        long cleanTime = System.currentTimeMillis();

        // Records the time of this update under KEY_CLEAN_TIME on every callback.
        SettingUtils.putLongSetting(this, KEY_CLEAN_TIME, cleanTime);

        // A package lookup failure skips that app. The other apps stay in the list.
        mBackAppList.clear();
        for (RunningProcessInfo runningProcessInfo : mLastUnwantedAppNoTopN) {
            try {
                ApplicationInfo app = null;
                // GET_META_DATA also loads the package's meta-data; only the label, icon and
                // package name are read here.
                app = mPackageManager.getApplicationInfo(
                        runningProcessInfo.packageName,
                        PackageManager.GET_META_DATA);
                String title = (String) mPackageManager
                        .getApplicationLabel(app);
                Drawable icon = mPackageManager.getApplicationIcon(app);
                // Each item holds the label, the icon, the delete drawable and the
                // RunningProcessInfo. pkgName is then taken from the resolved ApplicationInfo.
                ShortcutSpeedupItem item = new ShortcutSpeedupItem(title, icon,
                        getResources().getDrawable(R.drawable.delete_selector),
                        runningProcessInfo);
                item.pkgName = app.packageName;
                mBackAppList.add(item);

            } catch (Exception e) {
                Log.w(TAG, "skip package " + runningProcessInfo.packageName, e);
            }
        }

        if (mBackAppList.size() <= 0) {
            finish();
        }

        View topContainer = findViewById(R.id.top_container);
        topContainer.setVisibility(View.VISIBLE);

        // Attaches the grid and adapter again if setupView's reference is missing.
        if (mGridAppView == null) {
            mGridAppView = (GridView) findViewById(R.id.grid_apps);
            mGridAppView.setAdapter(new GridViewAdapter());
        }

        // An empty list shows the good-state view in place of the grid.
        if (mBackAppList.size() <= 0) {
            mGridAppView.setVisibility(View.GONE);
            mStateView.setVisibility(View.VISIBLE);
        } else {
            mGridAppView.setVisibility(View.VISIBLE);
            mStateView.setVisibility(View.GONE);
        }
        BaseAdapter gridAdapter = (BaseAdapter) mGridAppView.getAdapter();
        // The adapter serves mBackAppList directly, so this redraws the rebuilt list.
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_close:
                finish();
                break;
            case R.id.clean:
                final List<RunningProcessInfo> mLastUnwantedAppNoTopN = SpeedupSettingUtils
                        .getRunningProcessNoTopN();
                try {
                    // Passes null rather than a list, unlike removeOneBackprocess, which passes a
                    // one-item list. The outcome returns through mSpeedUpCallback and runs
                    // updateUI.
                    mISpeedUpService.closeRunningProcess(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.auto_start:
                startAutoStartMgr();
                break;

            default:
                break;
        }
    }

    private void startAutoStartMgr() {
        // Opening this screen pauses the dialog, and because mBackFromForceStop is false then,
        // onPause finishes it.
        Intent mIntentFor = new Intent(this, BackgroundAutorunAppActivity.class);
        mIntentFor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntentFor);
    }

    /**
     * Keeps the used fraction from rising above the last kept value. Example: with percentOld 0.6,
     * total 4,000 and free 1,000 give 0.75, which is held at 0.6.
     */
    private void startWater(long newMem, long mTotalCurrentValid) {
        float percentNew = (float) (mTotalCurrentValid - newMem)
                / mTotalCurrentValid;
        if (percentNew > percentOld) {
            percentNew = percentOld;
        }
        percentOld = percentNew;
    }

    private void startForceStopProxy(String pkgName) {
        Log.i(TAG, "startForceStopProxy Enter pkgName=" + pkgName);
        // The flag must be set before the flow starts, because the pause it causes would otherwise
        // finish the dialog.
        mBackFromForceStop = true;
        StandardInterfaceUtils.startForceStop(this, pkgName);
    }

    /**
     * Wraps the item's RunningProcessInfo tag in a one-element list so the service closes just
     * that process.
     */
    private void removeOneBackprocess(SpeedupListItem info) {
        RunningProcessInfo runInfo = (RunningProcessInfo) info.getTag();
        List<RunningProcessInfo> closeList = new ArrayList<RunningProcessInfo>();
        closeList.add(runInfo);
        try {
            mISpeedUpService.closeRunningProcess(closeList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves mBackAppList to the grid; the item id is simply the position.
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBackAppList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mBackAppList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Binds the app icon and a tap listener that starts the force-stop flow for that item's
         * package. A recycled view gets its listener replaced on each bind.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Inflates a new cell only when no recycled view is offered.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.shortcut_pop_item,
                        parent, false);
            }

            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.app_icon);

            if (!mBackAppList.isEmpty()) {
                final ShortcutSpeedupItem info = mBackAppList.get(pos);
                icon.setImageDrawable(info.getAppIcon());
                icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startForceStopProxy(info.pkgName);
                    }
                });
            }
            return convertView;
        }

    }

    private class SpeedUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                mISpeedUpService.registerCallBack(mSpeedUpCallback);
                // Registering first lets the reply to this listing reach mSpeedUpCallback and run
                // updateUI.
                mISpeedUpService.listRunningProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mSpeedUpCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Cleared so onDestroy skips unregistering after the connection is lost.
                mISpeedUpService = null;
            }

        }
    }

}
