/*
 * Lists apps by the data size a bound speed-up service reports, largest first. onCreate binds the
 * service; once it connects, the connection registers a callback, asks for the list and shows a
 * waiting dialog. The service answers through that callback, which dismisses the dialog and hands
 * the list to updateListView to sort and show through AppAdapter. Tapping a row opens the system
 * details screen for that package, and on return the list is requested again. onDestroy
 * unregisters the callback before unbinding.
 */
package com.talletia.heartyservice.examination;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageListActivity extends AbstractHeartyActivity{
	/**
	 * Holds the list last delivered by the service; updateListView sorts this same object in place
	 * and the adapter wraps it.
	 */
	private List<AppCacheInfo> appInfoList;
	private ListView mListView;
    protected ActionBar mActionBar;
    private PackageManager mPackageManager;
    private AppAdapter mAdapter;
    private ProgressDialog mProgressDialog = null;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every call site checks
     * it before use.
     */
    private ISpeedUpService mISpeedUpService;
    public int currentColorId;
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();
    /**
     * The service calls UpdateAppDataList with each result of listAppData; it ends the waiting
     * state and rebuilds the list view.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter(){
        public void UpdateAppDataList(List<AppCacheInfo> appCacheList) throws RemoteException {
            disappearWaitingDialog();
            appInfoList = appCacheList;
            updateListView(appInfoList);
        };
    };
	
    /**
     * Sets the title on every call but shows the dialog only when it is not already up; the custom
     * style is applied after show().
     */
    private void showWaitingDialog() {
        mProgressDialog.setTitle(R.string.software_manager_update_list_message);
        if (!mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
                DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null-checked because onDestroy can run before onCreate has created the dialog; a failing
     * dismiss is logged.
     */
    private void disappearWaitingDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_list_layout);
        initActionBar(getString(R.string.storage_title), null);
		mListView = (ListView) findViewById(R.id.list);
		try {
			mListView.setDivider(null);
		}catch(Exception e) {}
		// The dialog must exist before the bind below, since onServiceConnected calls
		// showWaitingDialog.
		mProgressDialog = new ProgressDialog(this);
        mPackageManager = getPackageManager();
        // The package is set so the action resolves to this app's own service, as the platform
        // requires a package or component for service intents; binding is asynchronous and
        // continues in SpeedUpServiceConnection.
        Intent intentService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        intentService.setPackage("com.talletia.heartyservice");
        bindService(intentService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
        // The callback is removed while the binder is still bound, so the service stops calling
        // into this finished activity; nulling the connection in finally keeps a later pass from
        // unbinding twice.
        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                mSpeedUpServiceConnection = null;
            }
        }
        // Dismissing here keeps the dialog window from outliving the activity.
        disappearWaitingDialog();
        super.onDestroy();
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action bar's home button acts like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
	
	private void updateListView(List<AppCacheInfo> appInfoList) {
                // A null or empty result leaves the previous list on screen; the waiting dialog
                // has already been dismissed by the callback.
                if (appInfoList != null && appInfoList.size() > 0) {
                        // The sort is done before the adapter is built, so adapter positions
                        // follow the largest-first order.
                        Collections.sort(appInfoList, new AppInfoComparator());
                        mAdapter = new AppAdapter(this, appInfoList);
                        mListView.setAdapter(mAdapter);
                        mListView
                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent,
                                                                View view, int position, long id) {
                                                        startApplicationDetails(position);
                                                }

                                        });
                }
	    }
	
    /**
     * The position indexes the sorted adapter, so it names the same app the tapped row shows; for
     * a package "com.example.app" the URI is "package:com.example.app".
     */
    private void startApplicationDetails(int position) {
        AppCacheInfo item = mAdapter.getItem(position);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        				Uri.parse("package:" + item.packageName));
        startActivityForResult(intent, 0);
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-requests the list whatever the request or result code; the new data comes back
        // through the callback, which builds a fresh adapter without showing the waiting dialog.
        if (mISpeedUpService != null) {
            try {
                mISpeedUpService.listAppData();
            } catch (RemoteException e1) {
            }
        }
    }

    private class AppAdapter extends ArrayAdapter<AppCacheInfo> {
        private LayoutInflater mInflater;

        public AppAdapter(Context context, List<AppCacheInfo> objects) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holderView = convertView;
            AppViewHolder holder = null;

            AppCacheInfo item = getItem(position);

            // A recycled row already carries its AppViewHolder as its tag, so findViewById runs
            // only when a row is first inflated.
            if (holderView == null) {
                holder = new AppViewHolder();
				holderView = mInflater.inflate(R.layout.app_storage_info, parent, false);
                holder.icon = (ImageView) holderView.findViewById(R.id.icon);
                holder.name = (TextView) holderView.findViewById(R.id.name);
                holder.summary = (TextView) holderView.findViewById(R.id.app_storage);
                holderView.setTag(holder);
            } else {
                holder = (AppViewHolder) holderView.getTag();
            }
            
            try {
            	ApplicationInfo appInfo = null;
            	// Label and icon are looked up per bind; if any lookup throws, the rest of the
            	// binding for that row is skipped.
            	appInfo = mPackageManager.getApplicationInfo(item.packageName, 0);
            	holder.name.setText(mPackageManager.getApplicationLabel(appInfo));
            	holder.icon.setImageDrawable(mPackageManager.getApplicationIcon(item.packageName));            	
            	DecimalFormat dfm = new DecimalFormat("###.#M");
            	DecimalFormat dfk = new DecimalFormat("###.#K");
            	// Sizes under 1024 K show in K, larger ones in M with at most one decimal, e.g.
            	// data 512000 gives 500 and "500K", while 5242880 gives 5120 K and then 5120 /
            	// 1024 = 5, shown as "5M".
            	double  sizeRefK= item.data / 1024; 
            	if (sizeRefK < 1024) {
					holder.summary.setText(dfk.format(sizeRefK).toString()); 
				}else {
					holder.summary.setText(dfm.format(sizeRefK / 1024).toString());
				}
            } catch (Exception e) {
            }
            return holderView;
        }

        private class AppViewHolder {
            ImageView icon;
            TextView name;
            TextView summary;
        }
    }
	  
    private class AppInfoComparator implements Comparator<AppCacheInfo>{

        @Override
        public int compare(AppCacheInfo lhs, AppCacheInfo rhs) {
            // Orders by data descending: with lhs.data 3 and rhs.data 7 it returns 1, so the
            // larger entry sorts first.
            return (lhs.data < rhs.data ? 1 : (lhs.data == rhs.data ? 0 : -1));
        }
        
    }
	  
    private class SpeedUpServiceConnection    implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                // The callback is registered before listAppData so the reply to that request
                // reaches this activity.
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listAppData();
                showWaitingDialog();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregistering may fail once the service is gone; the RemoteException is only logged.
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so onActivityResult and onDestroy skip calls on the lost binder.
            mISpeedUpService = null;
        }
        
   }

}
