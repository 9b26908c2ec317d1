/*
 * Shows one group of images in a grid, lets the user select images one at a time or all at once,
 * and sends the selected ones to a bound speed-up service to be cleared. onCreate looks up the
 * group's list in SpeedupSettingUtils' group image map using the "title" intent extra, builds a
 * ChildAdapter over it, registers this activity as the adapter's click callback, and binds the
 * service. Selection events from the adapter and from the select-all box update the shared totals
 * one_key_clean_size and check_count, which drive the selected-count text and the size shown on
 * the clean button. The clean button stays disabled until the service connects; a registered
 * callback then refreshes the grid, or closes the activity once the adapter is empty.
 */
package com.talletia.heartyservice.speedup.imageJunk;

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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.OnClickCallback;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends ZTEMiFavorActivity implements View.OnClickListener,
        OnClickCallback {
    private static final String TAG = "ShowImageActivity";

    /*****************************Activity内部包含的各控件***********************************/
    /**
     * 垃圾清理按钮
     */
    Button clean_button = null;
    /**
     * 全选按钮
     */
    CheckBox all_check = null;
    /**
     * 已选择的个数
     */
    TextView selected_count = null;
    /**
     * 清理的总大小
     */
    private long one_key_clean_size = 0;
    /**
     * 全选按钮状态
     */
    private boolean all_ischecked = false;
    /**
     * 选择的总数
     */
    private int check_count = 0;
    /**
     * 各种显示图片列表
     */
    private GridView mGridView;
    /**
     * 图片adpter
     */
    private ChildAdapter adapter;

    /**
     * 服务连接
     */
    private ServiceConnection mSpeedUpServiceConnection = null;

    /*****************************Activity内部包含的各控件***********************************/

    /**
     * 跳回服务端的接口
     */
    private ISpeedUpService mISpeedUpService = null;
    /**
     * Group key read from the intent; it is used for the map lookup and the action bar title, and
     * it is passed to the adapter.
     */
    private String title = "";
    /**
     * The same list object stored in the group map under title, so isChecked changes made here are
     * seen by every holder of that map entry.
     */
    private List<AppFileInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);

        mGridView = (GridView)findViewById(R.id.child_grid);

        clean_button = (Button)findViewById(R.id.clean_button);
        all_check = (CheckBox)findViewById(R.id.all_check);
        selected_count = (TextView)findViewById(R.id.checked_num);

        clean_button.setEnabled(false);
        clean_button.setOnClickListener(this);
        all_check.setOnClickListener(this);

        /*
         * 获取数据
         */
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Every later use of list assumes this lookup found an entry for the title.
        list = SpeedupSettingUtils.getGruopImageMap().get(title);
        Log.d(TAG, "title=" + title + "list.size=" + list.size());
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        // Each call passes the same flag as value and mask, so it turns on that one option and
        // leaves the others as they are; the up arrow is handled in onOptionsItemSelected.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME,
                ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        /*
         * adapter
         */
        this.adapter = new ChildAdapter(this, list, mGridView, title);
        this.mGridView.setAdapter(adapter);
        // From here on, adapter selection events reach onTrashInfoSelectedChanged,
        // onTrashInfoItemClick and onCategorySelectedChanged below.
        adapter.setOnClickCallback(this);

        /* 更新clean按钮 */
        updateButtonDisplay(R.string.btn_1tap_clean, true, 0);
        /* 更新已选择个数 **/
        selected_count.setText(getString(R.string.pic_cheched_num,
                0));
        /**
         * 绑定服务
         */
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        // 启动service服务跟进
        Intent intentSpeedUpService = new Intent(
                "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        // Setting the package makes the action resolve only inside that package.
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        // BIND_AUTO_CREATE starts the service if needed; the clean button is enabled only in
        // onServiceConnected.
        bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                Context.BIND_AUTO_CREATE);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onStop() {
        // Leaving the screen drops every selection, so coming back shows nothing checked, zero
        // count and zero size.
        super.onStop();
        for (AppFileInfo childitem : list) {
            childitem.isChecked = false;
        }
        one_key_clean_size = 0;
        check_count = 0;
        updateCheckBtn(false, 0);
        updateButtonDisplay(R.string.btn_1tap_clean, true, 0);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_button:
                // The items to clear are read before removeSelectedItem below changes the adapter.
                final List<AppFileInfo> appFileInfos = adapter.getSelectItems();
                // With nothing selected, a toast is shown and no service call is made.
                if (appFileInfos.size() == 0) {
                    Toast.makeText(this,
                            getString(R.string.unlock_the_items_to_be_cleaned),
                            Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    if (mISpeedUpService != null) {
                        try {
                            // The grid loses the selected items before the remote clear is
                            // requested; if the service is not bound, nothing is removed.
                            adapter.removeSelectedItem();
                            mISpeedUpService.clearAppFile(appFileInfos);
                            // The totals are reset to zero directly because the removed items no
                            // longer pass through the per-item callbacks.
                            one_key_clean_size = 0;
                            check_count = 0;
                            all_check.setChecked(false);
                        } catch (RemoteException e) {
                        }
                    } else {
                        Log.e(TAG, "mISpeedUpService == null");
                    }
                }
                break;
            case R.id.all_check:
                // Net size change for this click: positive when selecting, negative when clearing.
                long modifysize = 0;
                if (!all_ischecked) {
                    all_ischecked = true;
                } else {
                    all_ischecked = false;
                }
                // updateCheckBtn writes its argument back into all_ischecked, so when the loop
                // runs the flag again holds its value from before the click. Starting false: it
                // flips to true, updateCheckBtn(false, 0) sets it back to false, and the loop
                // selects.
                if (all_ischecked) {
                    updateCheckBtn(false, 0);
                } else {
                    updateCheckBtn(true, adapter.list.size());
                }
                Log.d("devtest",
                        "ShowImageActivity all_check.isChecked()="
                                + all_check.isChecked());
                List<AppFileInfo> appFileInfo_pic = new ArrayList<AppFileInfo>();
                for (AppFileInfo childitem : adapter.list) {
                    Log.d("devtest", "ShowImageActivity childitem.isChecked="
                            + childitem.isChecked);
                    // Selecting adds only items that were unchecked, so already selected items are
                    // not counted twice. Clearing unchecks every item and subtracts every size.
                    if (!all_ischecked) {
                        if (!childitem.isChecked) {
                            modifysize += childitem.fileSize;
                            childitem.isChecked = true;
                            appFileInfo_pic.add(childitem);
                        }
                    } else {
                        childitem.isChecked = false;
                        modifysize -= childitem.fileSize;
                        appFileInfo_pic.add(childitem);
                    }
                    adapter.viewHolder.mCheckBox
                            .setChecked(childitem.isChecked);
                }
                // Flipped to the new select-all state, which is then passed to the callback.
                if (all_ischecked) {
                    all_ischecked = false;
                } else {
                    all_ischecked = true;
                }
                Log.d("devtest", "ShowImageActivity all_ischecked=" + all_ischecked);
                // A zero net change skips the totals update, for example when every item was
                // already selected. The flag above is still flipped.
                if (0 != modifysize) {
                    // The callback is this activity, set in onCreate, so this runs
                    // onCategorySelectedChanged on the items collected above.
                    if (adapter.mOnClickCallback != null) {
                        adapter.mOnClickCallback.onCategorySelectedChanged(
                                appFileInfo_pic, all_ischecked);
                    }
                }
                // Redraws every cell from its isChecked value.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }
    @Override
    public void onCategorySelectedChanged(List<AppFileInfo> list, boolean ischecked) {
        // Negative totals left by earlier subtractions are reset to zero before this batch is
        // applied.
        if (one_key_clean_size < 0) {
            one_key_clean_size = 0;
        }
        if (check_count < 0) {
            check_count = 0;
        }
        this.all_ischecked = ischecked;
        // Each item in the batch adds or removes its size and one count. Example: three files of
        // 100 bytes each add 300 to the size and 3 to the count.
        if (ischecked) {
            for (int i = list.size() - 1; i >= 0; i--) {
                one_key_clean_size += list.get(i).fileSize;
                check_count++;
            }
        } else {// 取消全选按钮
            for (int i = list.size() - 1; i >= 0; i--) {
                one_key_clean_size -= list.get(i).fileSize;
                check_count--;
            }
        }
        selected_count.setText(getString(R.string.pic_cheched_num,
                check_count));
        all_check.setChecked(ischecked);
        updateButtonDisplay(R.string.btn_1tap_clean, true,
                one_key_clean_size);
    }
    /**
     * Per-item toggle: the item's isChecked already holds the new state, so a checked item adds
     * its size and unchecked subtracts it.
     */
    @Override
    public void onTrashInfoSelectedChanged(AppFileInfo appFileInfo) {
        if (appFileInfo.isChecked) {
            one_key_clean_size += appFileInfo.fileSize;
            check_count++;
        } else {
            one_key_clean_size -= appFileInfo.fileSize;
            check_count--;
        }
        selected_count.setText(getString(R.string.pic_cheched_num,
                check_count));
        updateButtonDisplay(R.string.btn_1tap_clean, true,
                one_key_clean_size);
    }
    @Override
    public void onTrashInfoItemClick(AppFileInfo appFileInfo) {
        if (appFileInfo.isChecked) {
            one_key_clean_size += appFileInfo.fileSize;
            check_count++;
        } else {
            one_key_clean_size -= appFileInfo.fileSize;
            check_count--;
        }
        // Same accounting as onTrashInfoSelectedChanged, but the button shows the complete_lable
        // text instead of the clean label.
        updateButtonDisplay(R.string.complete_lable, true,
                one_key_clean_size);
        selected_count.setText(getString(R.string.pic_cheched_num,
                check_count));

    }
    @Override
    public void updateCheckBtn(boolean ischecked, int count) {
        // A negative count is shown as zero; all_ischecked takes the given state, which onClick
        // relies on.
        if (count < 0) {
            count = 0;
        }
        this.all_ischecked = ischecked;
        Log.d("devtest",
                "ShowImageActivity updateCheckBtn all_ischecked = "
                        + this.all_ischecked);
        all_check.setChecked(ischecked);
        selected_count.setText(getString(R.string.pic_cheched_num,
                count));
    }
    @Override
    public void updateButtonDisplay(int text, boolean isPositive,
            long cleansize) {
        // A negative size is shown as zero. isPositive picks the button's drawable and text color.
        String sizetext = "";
        if (cleansize < 0) {
            cleansize = 0;
        }
        if (isPositive) {
            clean_button.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.btn_positive_selector));
            clean_button.setTextColor(getResources().getColor(
                    R.color.white));
        } else {
            clean_button.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.btn_negative_selector));
            clean_button.setTextColor(getResources().getColor(
                    R.color.btn_text_color_selector));
        }
        // Only the clean label gets the size appended, formatted by Formatter.formatFileSize, for
        // example "<clean label> 1.5 MB"; any other string id is shown alone.
        switch (text) {
            case R.string.btn_1tap_clean:
                if (cleansize >= 0) {
                    sizetext = Formatter.formatFileSize(
                            HeartyServiceApp.getDefault(), cleansize);
                    clean_button
                            .setText(getString(text) + " " + sizetext);
                } else {
                    clean_button.setText(text);
                }
                break;
            default:
                clean_button.setText(text);
                break;
        }

    }

    @Override
    public void showCacheDetailDlg(int position, int childPosition) {

 }

 @Override
 public void showFileDetailDlg(int groupPosition, int childPosition,
         int type) {

 }

    /**
     * Connects the binder proxy, registers mISpeedUpCallBack with the service, and clears the
     * proxy when the connection drops.
     */
    private class SpeedUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Clearing is possible only from this point, once a service proxy exists.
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
            // The callback is unregistered before the proxy is dropped.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSpeedUpServiceConnection != null) {
            try {
                // The callback is unregistered while the proxy is still usable, then the service
                // is unbound.
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService
                                .unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                // Nulling the connection in finally means a second pass through onDestroy does
                // nothing, even if unbindService threw.
                mSpeedUpServiceConnection = null;
            }
        }
    }

    /**
     * service端调用的接口
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateAppFileList(List<AppFileInfo> allAppFileList,
                int type) throws RemoteException {
            Log.e(TAG, "UpdateAppFileList, type=" + type);
            // Once the grid has no items left, the activity closes.
            if (adapter.getCount() == 0) {
                finish();
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Up/Home键的返回 Override方法
     *
     * @param item 操作项
     * @return true/false
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar up arrow behaves the same as the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
