/*
 * Shows the virus-scan screen: last scan time and result, virus library date, an update control,
 * and buttons that open the scanning activity for a quick or an overall scan. The first tap on the
 * update button binds to SecurityService. onServiceConnected then registers mISecurityCallBack and
 * starts the service with the update action, and later taps while connected start that action
 * again. The service reports states through the callback, which forwards each one to mHandler so
 * the default, checking and updating views are switched on the handler's thread.
 * detachRemoteProcess unregisters and unbinds, and runs on disconnect and in onDestroy.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.ISecurityCallBack;
import com.talletia.heartyservice.main.ISecurityService;
import com.talletia.heartyservice.main.SecurityService;
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.List;
import java.util.Map;

public class ZTEVirueScanFragment extends FragmentZTE {

    private static final String TAG = "ZTEVirueScanFragment";
    private Context mContext;
    private Button mOverallScanBtn;
    private Button mQuickScanBtn;
    private View mDefaultView;
    private View mFragmentView;
    private Button mUpdateBtn;
    private TextView mVirusLib;
    private TextView mScanResultText;
    private TextView mScanResultTextTip;
    private TextView mScanTimeText;
    private TextView mScanTimeTextTip;
    private TextView mNeedScan;
    private TextView mNeedUpdate;
    private TextView mUpdatingText;
    private ProgressBar mProgress;
    private View mUpdatingView;
    /**
     * Non-null from the first update tap until detachRemoteProcess, so it also marks that a bind
     * has been requested.
     */
    private SecurityServiceConnection mSecurityServiceConnection = null;
    /**
     * Set only in onServiceConnected; it stays null while the bind is pending, so an update tap in
     * that window does nothing.
     */
    private ISecurityService mISecurityService = null;

    private QScanInfoDao mQScanInfoDao;
    private List<Map<String, Object>> mRecordData;
    
    
    /**
     * Extra key and its two values sent to the scanning activity to pick the scan type.
     */
    public static String ScanAction = "scan_action";
    public static String QuickScanAction  = "quick_scan_action";
    public static String OverallScanAction = "overall_scan_action";

    /**
     * Returns to the idle view and refreshes the library date. An info of 0 shows no toast,
     * -220000 shows the network-error toast, and any other value shows the generic update-failure
     * toast. onCreateView and the disconnect handler call this with 0.
     */
    void setDefaultUI(int info) {
        if (info == -220000) {
            Toast.makeText(mContext, R.string.update_network_error, Toast.LENGTH_SHORT).show();
        } else if (info != 0) {
            Toast.makeText(mContext, R.string.virus_update_failure, Toast.LENGTH_SHORT).show();
        }
        mUpdatingView.setVisibility(View.GONE);
        mNeedUpdate.setVisibility(View.GONE);
        mDefaultView.setVisibility(View.VISIBLE);
        String viruslib;
        // If the library time cannot be read, the label is still set, using an empty time string.
        try {
            viruslib = getString(R.string.virus_bd_time, EngineDataUpdateManager.getVirusLibTimeString(mContext));
        } catch (Exception e) {
            viruslib = getString(R.string.virus_bd_time, "");
            e.printStackTrace();
        }
        mVirusLib.setText(viruslib);
        mUpdateBtn.setVisibility(View.VISIBLE);
    }

    void setCheckingUI() {
        mDefaultView.setVisibility(View.GONE);
        mUpdatingView.setVisibility(View.VISIBLE);
        mUpdatingText.setText(R.string.checking_update);
        mUpdateBtn.setVisibility(View.GONE);
    }

    void setUpdatingUI(int info) {
        mDefaultView.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.GONE);
        mUpdatingView.setVisibility(View.VISIBLE);
        mUpdatingText.setText(R.string.updating);
    }

    /**
     * Created on the thread that builds the fragment, so states posted here are handled there
     * rather than on the binder thread that delivers the callback. msg.what and arg1 both carry
     * the state, and arg1 is only logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.arg1;
            int info = msg.arg2;
            Log.i(TAG, "onStateChange" + state + ":" + info);
            // 0: default, 1: checking for update, 2: updating
            switch (msg.what) {
            case 0:
                setDefaultUI(info);
                break;
            case 1:
                setCheckingUI();
                break;
            case 2:
                setUpdatingUI(info);
                break;
            }
        }
    };

    private ISecurityCallBack mISecurityCallBack = new ISecurityCallBack.Stub() {
        @Override
        public void onStateChange(int state, int info) throws RemoteException {
            // Example: onStateChange(2, 0) posts what=2 and arg2=0, which the handler turns into
            // setUpdatingUI(0).
            Message msg = new Message();
            msg.what = state;
            msg.arg1 = state;
            msg.arg2 = info;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the preset check holds, the host activity is closed; otherwise the activity is kept
        // as the context that every later call uses.
        if (XmlParseUtils.isPresetCTVersion()) {
            getActivity().finish();
        } else {
            this.mContext = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.virus_scan, container,
                false);

        mUpdateBtn = (Button) containerView.findViewById(R.id.update_btn);
        mQuickScanBtn = (Button) containerView.findViewById(R.id.quick_scan_btn);
        mOverallScanBtn = (Button) containerView.findViewById(R.id.overall_scan_btn);
        mScanTimeTextTip = (TextView) containerView.findViewById(R.id.scan_time_tip);
        mScanTimeText = (TextView) containerView.findViewById(R.id.scan_time);
        mScanResultTextTip = (TextView) containerView.findViewById(R.id.scan_result_tip);
        mScanResultText = (TextView)containerView.findViewById(R.id.scan_result);
        mNeedScan = (TextView) containerView.findViewById(R.id.need_scan);
        mDefaultView = containerView.findViewById(R.id.default_view);
        mVirusLib = (TextView) containerView.findViewById(R.id.virus_lib_text);
        mNeedUpdate =  (TextView)containerView.findViewById(R.id.need_update_text);
        mUpdatingView = containerView.findViewById(R.id.updating_view);
        mUpdatingText = (TextView)containerView.findViewById(R.id.updating_text);
        mProgress = (ProgressBar) containerView.findViewById(R.id.updating_progress);
        mProgress.setIndeterminate(true);

        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The first tap binds with BIND_AUTO_CREATE, and the update itself starts
                        // from onServiceConnected once the binder arrives. Later taps with a live
                        // binder start the update action directly, and exceptions from
                        // startService are ignored.
                        if (mSecurityServiceConnection == null) {
                            mSecurityServiceConnection = new SecurityServiceConnection();
                            Intent intentSecurityService = new Intent(
                                    HeartyServiceApp.getDefault(), SecurityService.class);
                            mContext.bindService(intentSecurityService, mSecurityServiceConnection,
                                    Context.BIND_AUTO_CREATE);
                        } else if (mISecurityService != null) {
                            try {
                                mContext.startService(new Intent(mContext,
                                        SecurityService.class).setAction("com.talletia.heartyservice.updateantivirusdb"));
                            } catch (Exception e) {
                            }
                        }
                    }
                });

            mQuickScanBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                     // Both scan buttons launch the same activity and differ only in the
                     // ScanAction value; InvokedFrom marks this screen as the caller.
                     Intent intent = new Intent();
                   intent.putExtra(ScanAction, QuickScanAction);
                   intent.putExtra("InvokedFrom", ZTEVieusScanningActivity.FROM_VIRUS_CHECK);
                   intent.setClass(mContext, ZTEVieusScanningActivity.class);
                   mContext.startActivity(intent);
        }
    });

        mOverallScanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(ScanAction, OverallScanAction);
                intent.putExtra("InvokedFrom", ZTEVieusScanningActivity.FROM_VIRUS_CHECK);
                intent.setClass(mContext, ZTEVieusScanningActivity.class);
                mContext.startActivity(intent);
            }
        });
        // Puts the screen in its idle state on creation, with no toast.
        setDefaultUI(0);
        mFragmentView = containerView.findViewById(R.id.FrameLayout_Tencent);
        mFragmentView.setVisibility(View.VISIBLE);
        return containerView;
    }


    @Override
    public void onResume() {
        super.onResume();

        String lasttime = ConfigDao.getInstance().getLastScanTimeStr();
        mScanTimeText.setText(lasttime);
        mNeedScan.setVisibility(View.GONE);
        long t = ConfigDao.getInstance().getLastScanTimeLong();
        // suggest a new scan once a week has passed since the last one
        if (t != 0 && t + 604800000L <= System.currentTimeMillis()) {
            mNeedScan.setVisibility(View.VISIBLE);
        } else {
            mNeedScan.setVisibility(View.GONE);
        }
        // Created lazily here because this fragment's onCreate does not create the DAO.
        if (mQScanInfoDao == null) {
            mQScanInfoDao = new QScanInfoDao(mContext);
        }
        mRecordData = mQScanInfoDao.getVirusRecord();
        // Shows the text of the first record returned, or clears the result when there are no
        // records.
        if (mRecordData.size() != 0) {
            mScanResultText.setText(QScanInfoDao
                    .getVirusRecordString(mRecordData.get(0)));
        } else {
            mScanResultText.setText("");
        }

        StandardInterfaceUtils.checkVirusList(true);
        HeartyServiceApp.getDefault().check(19);
    }

    /**
     * Does nothing unless a bind was requested. It unregisters the callback before unbinding,
     * ignores any failure, and always clears the connection in finally, so the next update tap
     * binds again.
     */
    public void detachRemoteProcess() {
        if (mSecurityServiceConnection != null) {
            try {
                if (mISecurityService != null) {
                    try {
                        mISecurityService.unregisterCallBack(mISecurityCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mISecurityService = null;
                mContext.unbindService(mSecurityServiceConnection);
            } catch (Exception e) {
            } finally {
                mSecurityServiceConnection = null;
            }
        }
    }

    private class SecurityServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");

            // Registering before starting the update lets the states produced by that update reach
            // the callback.
            mISecurityService = ISecurityService.Stub.asInterface(service);
            try {
                mISecurityService.registerCallBack(mISecurityCallBack);
                mContext.startService(new Intent(mContext,
                        SecurityService.class).setAction("com.talletia.heartyservice.updateantivirusdb"));
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Clears the connection so the next update tap rebinds, then resets to the idle view;
            // exceptions from that reset are ignored.
            detachRemoteProcess();
            try {
                setDefaultUI(0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds and unregisters before the fragment is destroyed, so no service connection is
        // left bound to its context.
        detachRemoteProcess();
        super.onDestroy();
    }

}
