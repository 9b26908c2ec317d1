/*
 * Shows a grid of video files passed in the launching intent and lets the user clean the selected
 * ones through a bound speed-up service. onCreate reads the "data" and "title" extras, hands the
 * list to a VideoChildAdapter and binds the service, while the clean button stays disabled until
 * the connection delivers a binder. Selection changes reported by the adapter through
 * OnClickCallback keep a running byte total that is shown on the button. Pressing clean removes
 * the selected items from the grid and asks the service to clear them, and service updates only
 * refresh the grid.
 */
package com.talletia.heartyservice.speedup.videoJunk;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.OnClickCallback;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.util.List;

public class ShowVideoActivity extends ZTEMiFavorActivity implements View.OnClickListener, OnClickCallback {
    private static final String TAG = "ShowVideoActivity";

    private List<AppFileInfo> list;
    private VideoChildAdapter adapter;
    private GridView mGridView;
    Button clean_button = null;
    /**
     * Running sum of fileSize over the items the adapter reports as checked; it is added to on
     * check and subtracted on uncheck, and it is never reset here.
     */
    private long one_key_clean_size = 0;
    /**
     * Set in onCreate and nulled in onDestroy, so the unbind there runs at most once.
     */
    private ServiceConnection mSpeedUpServiceConnection = null;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, which is why onClick
     * checks it before use.
     */
    private ISpeedUpService mISpeedUpService = null;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);
        mGridView = (GridView) findViewById(R.id.child_grid);
        clean_button = (Button) findViewById(R.id.clean_button);
        // Enabled again by SpeedUpServiceConnection once the binder arrives.
        clean_button.setEnabled(false);
        clean_button.setOnClickListener(this);

        list = getIntent().getParcelableArrayListExtra("data");
        title = getIntent().getStringExtra("title");
        Log.d(TAG, "title=" + title);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        // Each call passes the same flag as value and mask, so it turns on only that flag and
        // leaves the other display options unchanged.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,ActionBar.DISPLAY_SHOW_TITLE);
        adapter = new VideoChildAdapter(this, list, mGridView, title);
        mGridView.setAdapter(adapter);
        adapter.setOnClickCallback(this);

        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later and
        // asynchronously in SpeedUpServiceConnection.
        bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.clean_button:
                List<AppFileInfo> appFileInfos = adapter.getSelectItems();
                // An empty selection shows a hint and never reaches the service.
                if (appFileInfos.size() == 0) {
                    Toast.makeText(this, getString(R.string.unlock_the_items_to_be_cleaned), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mISpeedUpService != null) {
                    try {
                        // The items leave the grid before the remote call, so a RemoteException
                        // from clearAppFile leaves them hidden without any message.
                        adapter.removeSelectedItem();
                        mISpeedUpService.clearAppFile(appFileInfos);
                    } catch (RemoteException e) {
                    }
                } else {
                    Log.e(TAG, "mISpeedUpService == null");
                }
                break;

            default:
                break;
        }


    }

    @Override
    public void onCategorySelectedChanged(List<AppFileInfo> trashClearCategory, boolean ischecked) {

    }

    @Override
    public void onTrashInfoSelectedChanged(AppFileInfo appFileInfo) {
        // Example: checking a 4096-byte file adds 4096 to the total, and unchecking it later
        // brings the total back down by 4096.
        if (appFileInfo.isChecked) {
            one_key_clean_size += appFileInfo.fileSize;
        } else {
            one_key_clean_size -= appFileInfo.fileSize;
        }
        // btn_1tap_clean is the one label for which updateButtonDisplay appends the formatted
        // total.
        updateButtonDisplay(R.string.btn_1tap_clean, true, one_key_clean_size);
    }

    @Override
    public void updateCheckBtn(boolean ischecked, int count) {
    }

    @Override
    public void onTrashInfoItemClick(AppFileInfo appFileInfo) {
        if (appFileInfo.isChecked) {
            one_key_clean_size += appFileInfo.fileSize;
        } else {
            one_key_clean_size -= appFileInfo.fileSize;
        }
        // With complete_lable only the label is shown, although the total is still tracked.
        updateButtonDisplay(R.string.complete_lable, true, one_key_clean_size);
    }

    @Override
    public void updateButtonDisplay(int textR, boolean isPositive, long size) {
        if (isPositive) {
            clean_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_positive_selector));
            clean_button.setTextColor(getResources().getColor(R.color.white));
        } else {
            clean_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_negative_selector));
            clean_button.setTextColor(getResources().getColor(R.color.btn_text_color_selector));
        }

        if (textR != R.string.btn_1tap_clean) {
            clean_button.setText(textR);
        } else {
            if (size >= 0) {
                String str = Formatter.formatFileSize(HeartyServiceApp.getDefault(), size);
                clean_button.setText(getString(textR) + " " + str);
            } else {
                clean_button.setText(textR);
            }
        }

    }

    @Override
    public void showCacheDetailDlg(int groupPosition, int childPosition) {

    }

    @Override
    public void showFileDetailDlg(int groupPosition, int childPosition, int type) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is unregistered before unbinding. Any exception from unbindService is
        // ignored, and the finally block nulls the connection in every case.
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
    }

    /**
     * On connect it enables the clean button, wraps the binder and registers the shared callback.
     * On disconnect it tries to unregister and then drops the service reference, so later clicks
     * only log an error.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            clean_button.setEnabled(true);
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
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
    /**
     * Service callback that ignores the list and type it receives and only tells the adapter to
     * redraw from its own data.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateAppFileList(List<AppFileInfo> appFileList, int type) throws RemoteException {
            Log.e(TAG, "UpdateAppFileList, type=" + type);
            adapter.notifyDataSetChanged();
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow in the action bar behaves like the back key.
            case android.R.id.home:
            	onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
