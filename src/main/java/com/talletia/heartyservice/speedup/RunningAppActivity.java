/*
 * Lists the running processes held by SpeedupSettingUtils, each with its app label, icon and, for
 * most, a close icon, and shows how many are marked closable. The speed-up service is bound from a
 * one-shot idle handler on each resume and unbound on pause. Once connected, the activity
 * registers a callback, and each running-process update from the service rebuilds the whole list.
 * Tapping a row's close icon asks the service to close that one process and drops the row. The
 * clear button hands off to OneKeySpeedActivity only when at least one process is closable.
 */
package com.talletia.heartyservice.speedup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.SpeedType;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class RunningAppActivity extends SpeedListActivity implements CommonListAdapter.ListViewCallBacks,View.OnClickListener{

    private View clearBtn = null;
    private ListView mListView = null;
    private TextView closeNumberLabel = null;
    private List<CommonListItem> listItems = null;
    CommonListAdapter adapter = null;

    /**
     * True until the first connection or the first pause, whichever comes first; while true, a new
     * connection skips asking the service for a fresh list, because onCreate has just built one.
     */
    private boolean init = true;

    private PackageManager packageManager = null;

    /**
     * Both stay -1 until listViewInit runs, then hold the process count and the number of entries
     * whose is_checked is 1.
     */
    private int total  = -1;
    private int can_close = -1;

    private ServiceConnection mSpeedUpServiceConnection = null;

    private Idler mIdler = new Idler();

    private ISpeedUpService  mISpeedUpService = null;

    private Animation animation =null;
    private ImageView ic_speed=null;

    /**
     * Only UpdateRunningProcessList does anything; every other update from the service is ignored.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
                long availableMem, int what) throws RemoteException {
            // The list passed in and availableMem are not used; the rows are rebuilt from
            // SpeedupSettingUtils instead.
            listViewInit();
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheInfoList)
                throws RemoteException {
        }

        @Override
        public void UpdateAppFileList(List<AppFileInfo> appFileInfoList, int what)
                throws RemoteException {

        }

        @Override
        public void UpdateAutoRunAppList(List<AutoRunAppInfo> appFileInfoList)
                throws RemoteException {

        }

        @Override
        public void UpdateAppDataList(List<AppCacheInfo> appCacheInfoList)
                throws RemoteException {

        }

        @Override
        public void UpdateBackgroundAutoRunAppList(
                List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                throws RemoteException {

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The animation is loaded in eventInit, so onCreate must have run before this.
        ic_speed.startAnimation(animation);
        // A new connection object on every resume; the bind itself waits until the main queue is
        // idle.
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Looper.myQueue().addIdleHandler(mIdler);
    }


    @Override
    protected void onPause() {

        super.onPause();

        // Stops a bind that is still pending from happening after the activity is paused.
        Looper.myQueue().removeIdleHandler(mIdler);

        // From now on, each reconnect asks the service for a fresh process list.
        init = false;

        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // If the idler never ran, the connection was never bound; unbindService then
                // throws IllegalArgumentException, which the empty catch absorbs.
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {

            } finally {
                // Cleared even on failure, so the next resume starts from a new connection.
                mSpeedUpServiceConnection = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_running_app_close);
        initActionBar(getString(R.string.running_app), null);

        packageManager = getPackageManager();

        closeNumberLabel = (TextView) findViewById(R.id.close_number_label);

        eventInit();
        listViewInit();

    }

    /**
     * Rebuilds everything from the stored list. For example, five processes with three marked
     * is_checked 1 give total 5 and can_close 3, and the label is formatted with 3.
     */
    protected void listViewInit() {

        listItems = new ArrayList<CommonListItem>();

        List<RunningProcessInfo> list = SpeedupSettingUtils.getRunningProcessInfoList();

        total = 0;
        can_close = 0;
        // A null or empty list leaves both counts at 0.
        if ((list != null) && (list.size() > 0))
        {
            total = list.size();

            for (RunningProcessInfo runningProcessInfo : list)
            {
                if(runningProcessInfo.is_checked == 1)
                {
                    can_close++;
                }
            }
        }

        String closeNumberText = getString(R.string.close_number_txt, can_close);
        closeNumberLabel.setText(closeNumberText);

        try{
            // A null list throws here, and so does a package that cannot be found. The catch below
            // ends the loop quietly and keeps only the rows built before the failure.
            for (RunningProcessInfo runningProcessInfo : list)
            {

                ApplicationInfo appInfo = packageManager.getApplicationInfo(runningProcessInfo.packageName, PackageManager.GET_META_DATA);
                String appName = packageManager.getApplicationLabel(appInfo).toString();
                Drawable appIcon = packageManager.getApplicationIcon(appInfo);

                CommonListItem item = null;

                //apps marked with is_checked == 2 are listed without a delete icon
                SpeedupListItem speedItem = new SpeedupListItem(appName, appIcon, runningProcessInfo.is_checked != 2 ?
                        this.getResources().getDrawable(R.drawable.delete_selector):null, runningProcessInfo);

                item = speedItem;
                listItems.add(item);
            }

        } catch (Exception e){

        }

        // A fresh adapter replaces the old one on every rebuild, so rows removed earlier come back
        // if they are still in the stored list.
        adapter = new CommonListAdapter(this, listItems);
        adapter.setListViewCallBacks(this);
        mListView = (ListView) findViewById(R.id.running_app_list);
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    private void eventInit(){

        clearBtn = findViewById(R.id.key);
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                switch (v.getId()) {
                case R.id.key:

                    // A positive count opens OneKeySpeedActivity with the RUNNINGAPP action and
                    // finishes this screen. Zero shows a toast and stays here.
                    if (can_close > 0) {

                        intent = new Intent(RunningAppActivity.this, OneKeySpeedActivity.class);
                        intent.setAction(SpeedType.RUNNINGAPP.name());

                    } else if (can_close == 0) {

                        Toast.makeText(RunningAppActivity.this,
                                R.string.do_not_need_close_app,
                                Toast.LENGTH_SHORT).show();

                    }

                    break;
                }

                if (StringUtils.isObjNotNull(intent)) {
                    startActivity(intent);
                    finish();
                }

            }
        });

        ic_speed=(ImageView) findViewById(R.id.ic_speed);
        // The cast requires the animation resource's root element to be a set, otherwise a
        // ClassCastException is thrown.
        animation= (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.ic_speed_anim);
    }

    /**
     * Reuses convertView when one is given. The row's position is stored as a string tag on the
     * close icon, so onClick can find the adapter item again.
     */
    @Override
    public View updateViewInfo(CommonListItem obj, final int pos,
            View convertView, ViewGroup parent) {

        SpeedupListItem item = (SpeedupListItem) obj;
        RelativeLayout view;
        if (convertView == null) {
            view = new RelativeLayout(RunningAppActivity.this);
            layoutInit(view, R.layout.speed_running_app_item);
        } else {
            view = (RelativeLayout) convertView;
        }

        TextView tv = (TextView) view.findViewById(R.id.refName);

        ImageView state = (ImageView) view.findViewById(R.id.itemStates);
        state.setOnClickListener(this);

        ImageView iconImg = (ImageView) view.findViewById(R.id.itemImage);

        iconImg.setImageDrawable(item.getAppIcon());
        tv.setText(item.getRefName());


        state.setClickable(true);
        state.setImageDrawable(item.getStateIcon());
        // Updated on every bind, so a recycled view carries the position of the row it now shows.
        state.setTag(pos+"");

        return view;
    }

    /**
     * Synchronized on the activity, so two removals can't run at the same time.
     */
    protected synchronized void removeViewInList(int pos){

        adapter.removeItem(pos);  
    }

    @Override
    protected void handleItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    /**
     * Close-icon taps do nothing until the service is bound.
     */
    @Override
    public void onClick(View v) {

        Intent intent=null;

        switch (v.getId()) {
        case R.id.itemStates:
            if(mISpeedUpService != null)
            {
                int pos =  Integer.parseInt(v.getTag().toString());
                CommonListItem item = adapter.getItem(pos);
                // The cast requires each adapter item's tag to be the RunningProcessInfo the row
                // was built from.
                RunningProcessInfo runningProcessInfo = (RunningProcessInfo)item.getTag();
                List<RunningProcessInfo> closeList = new ArrayList<RunningProcessInfo>();
                closeList.add(runningProcessInfo);
                try {
                    mISpeedUpService.closeRunningProcess(closeList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The row is removed even if the remote close call failed.
                removeViewInList(pos);
            }
            break;
        default:
            break;
        }

        if (StringUtils.isObjNotNull(intent)) {
            startActivity(intent);
            finish();
        }
    }

    private class SpeedUpServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className,
                IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                // Registering first lets the service deliver the list that listRunningProcess
                // requests through the callback.
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                if (init) {
                    init = false;
                } else {
                    mISpeedUpService.listRunningProcess();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Unregistering here can throw RemoteException, because the service process may already be
         * gone; it is only logged, and the service reference is cleared either way.
         */
        public void onServiceDisconnected(ComponentName className) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    }

    private final class Idler implements MessageQueue.IdleHandler {

        public final boolean queueIdle() {
            if (mSpeedUpServiceConnection != null) {

                    // Setting the package makes the intent explicit, which bindService requires on
                    // Android 5.0 and later.
                    Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                    intentSpeedUpService.setPackage("com.talletia.heartyservice");
                    bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                            BIND_AUTO_CREATE);

            }

            // Returning false removes the handler after one run, so each resume binds at most
            // once.
            return false;
        }
    }
}
