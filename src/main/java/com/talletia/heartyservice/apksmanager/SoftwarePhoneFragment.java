/*
 * Shows a list of installed apps that can be moved between phone storage and the SD card, and
 * moves one app or a batch of selected apps. The owning activity pushes fresh data in through
 * onUpdateMoveableAppList. The list then works in two modes, chosen by the activity's action bar.
 * In spinner mode each row has a Move button. In the other mode, rows are checkboxes whose
 * combined size is kept in toMovedAppSize and checked against free space in megabytes, which
 * getStorageSize reads on each resume. Moves run in MoveAppTask, which moves one package at a time
 * through a reflected movePackage call and waits on a shared lock until its observer reports the
 * result.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.FragmentHTS;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the list rows and the package-to-move-info map, and drives both selection and moving. It
 * expects its host activity to be a SoftwareMoveFragmentActivity, because onCreate casts
 * getActivity() to that type. isShowInternalApp sets the direction: when true, internal apps are
 * moved to the SD card; when false, they are moved back to the phone.
 */
public class SoftwarePhoneFragment extends FragmentHTS implements BaseListAdapter.ListViewCallBacks,SoftwareMoveFragmentActivity.OnAllBtnClickListener{

    private static final String TAG = "SoftwarePhoneFragment";
    private SoftwareMoveFragmentActivity mActivity;
    private PackageManager packageManager = null;
    private ListView mListView = null;
    private View noSoftWearMove;
    private BaseListAdapter adapter = null;
    /**
     * Backing list shared with the adapter by reference, so it is only ever cleared and refilled
     * in place, never replaced. Each entry is cast to SoftwareListItem wherever it is used.
     */
    private List<CommonListItem> mBackedListItems = null;
    /**
     * Maps a package name to the MoveableAppInfo that is passed to movePackage; rows look up their
     * entry here by getPackageName().
     */
    private Map<String, MoveableAppInfo> nMapListToMoveAble=null;
    /**
     * Apps collected by showMoveAllDialog from the selected rows, and later handed to
     * moveMultiItems as the batch to move.
     */
    private List<MoveableAppInfo> moveAlreadyAppList=null;
    private BottomBar mMoveAllLinear =null;

    /**
     * When false, updateViewInfo hides the per-row Move button, but the action-bar mode check that
     * follows resets its visibility again.
     */
    private boolean extentionVersion = true;

    public SoftwarePhoneFragment() {
        mBackedListItems =new ArrayList<CommonListItem>();
        nMapListToMoveAble=new HashMap<String, MoveableAppInfo>();
        moveAlreadyAppList=new ArrayList<MoveableAppInfo>();
    }

    /**
     * Called by the activity's select-all control: checking selects every row under the storage
     * rule; unchecking clears all selections, keeps the bottom bar shown with Move All disabled,
     * and resets the count to 0.
     */
    @Override
    public void onAllBtnClick(View v, boolean isCheckAll) {
        if(isCheckAll) {
            selectAllListViewItem();
        } else {
            clearSelectedListViewItem();
            showBottomBtn(true);
            mActivity.setActionBarSelectItemCount(0);
        }
    }

    public void clearSelectedListViewItem() {
        if(null != mListView && null != mBackedListItems) {
            // Resets the running megabyte total together with the checkmarks, so later selections
            // start counting from zero.
            toMovedAppSize=0;
            int childCount = mListView.getCount();
            // With no rows there is nothing to uncheck, so the empty view is shown and the action
            // bar goes back to spinner mode.
            if(childCount == 0){
                updateView(true);
                mActivity.changeActionBarToSpinner();
            }else{
                // Both the ListView's checked state and the item's own isAppSelected flag are
                // cleared, because updateViewInfo draws the checkbox from the flag, not from the
                // ListView.
                for (int i = 0; i < mBackedListItems.size(); i++) {
                    mListView.setItemChecked(i,false);
                    SoftwareListItem item = (SoftwareListItem)mBackedListItems.get(i);
                    item.setAppSelected(false);
                }
            }
        }
    }

    public void selectAllListViewItem() {
        // Does nothing when every row is already checked, which keeps an already-full selection
        // from being added up a second time.
        if(null != mListView && null != mBackedListItems && mListView.getCheckedItemCount() !=mListView.getCount()) {
            SoftwareListItem tempItem;
            int appSize = 0;
            for (CommonListItem mBackedListItem : mBackedListItems) {
                tempItem = (SoftwareListItem) mBackedListItem;
                // Adds up the sizes of every row in whole megabytes, for example "12.5 MB" counts
                // as 12 and "2048 KB" as 2.
                appSize += sizeConvertToInt(tempItem.getAppSize());
            }
            // The whole selection is refused if it would leave less than STORAGE_SIZE_LIMIT_M
            // megabytes free on the target. For example, with 300 MB free on the SD card and rows
            // totalling 260 MB, 40 < 50, so nothing is selected.
            if((isShowInternalApp && (SdCardAvailStorage - appSize) < STORAGE_SIZE_LIMIT_M) ||
                (!isShowInternalApp && (phoneAvailStorage - appSize) < STORAGE_SIZE_LIMIT_M)){
                showCanNotMoveAppDialog();
                // Turns the select-all control back off, since no rows were checked.
                mActivity.setActionBarSelectAll(false);
            }
            else{
                int childCount = mListView.getCount();
                for (int i = 0; i < childCount; i++) {
                    mListView.setItemChecked(i,true);
                    CommonListItem tempItem1 = mBackedListItems.get(i);
                    ((SoftwareListItem)tempItem1).setAppSelected(true);
                }
                // Sets the total rather than adding to it, because it now covers every row.
                toMovedAppSize=appSize;
                showBottomBtn(true);
                mActivity.setActionBarSelectItemCount(childCount);
            }
        }
    }

    /**
     * Used by the bottom bar's Cancel: clears selection, returns to spinner mode and redraws, so
     * rows show their Move buttons again.
     */
    public void changeListViewToDefault(){
        clearSelectedListViewItem();
        mActivity.changeActionBarToSpinner();
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches between the list and the empty-state view; each view is null-checked, because this
     * can run before onCreateView.
     */
    public void updateView(boolean isEmpty) {
        if (!isEmpty) {
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
            if (noSoftWearMove != null) {
                noSoftWearMove.setVisibility(View.GONE);
            }
        } else {
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
            if (noSoftWearMove != null) {
                noSoftWearMove.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the rows and the map with the activity's new scan result, then resets the UI to
     * spinner mode. This ends any move or refresh in progress by dismissing the progress dialog.
     */
    public void onUpdateMoveableAppList(List<CommonListItem> mMoveableApps,Map<String, MoveableAppInfo> mMapListToMoveAble){
        mBackedListItems.clear();
        nMapListToMoveAble.clear();
        mBackedListItems.addAll(mMoveableApps);
        nMapListToMoveAble.putAll(mMapListToMoveAble);
        // Sorts before notifying the adapter, so positions used by the click handlers match the
        // sorted order.
        sort();
        // In selection mode, old checkmarks are cleared. The loop runs over the ListView's old
        // count, and the index guard skips items past the new list's end when the new list is
        // shorter.
        if(!mActivity.IsSpinnerActionBar()){
            for(int i =0;i<mListView.getCount();i++){
                mListView.setItemChecked(i,false);
                if(i<mBackedListItems.size()){
                    ((SoftwareListItem) mBackedListItems.get(i)).setAppSelected(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Each data update returns to spinner mode, even if the user was selecting.
        mActivity.changeActionBarToSpinner();
        updateListView();
        mActivity.dismissUpdateListProgressDialog();
    }

    /**
     * True only when the list view exists and has no rows. It is false before onCreateView,
     * because the view is still null then.
     */
    public boolean isListViewNothing(){
        return mListView != null
            && mListView.getCount() == 0;
    }

    /**
     * Orders rows by app name, passed through StringUtils.trimHead and compared with the
     * default-locale Collator, so the order follows locale rules rather than raw character codes.
     * A null name sorts as an empty string.
     */
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem itemA, CommonListItem itemB) {
            String str_a = "";
            String str_b = "";
            AbstractListItem aItem = (AbstractListItem) itemA;
            AbstractListItem bItem = (AbstractListItem) itemB;
            if (aItem.getAppName() != null) {
                str_a = StringUtils.trimHead(aItem.getAppName());
            }
            if (bItem.getAppName() != null) {
                str_b = StringUtils.trimHead(bItem.getAppName());
            }
            return Collator.getInstance().compare(str_a, str_b);
        }
    };

    /**
     * Lists of zero or one item are left as they are.
     */
    private void sort() {
        if(mBackedListItems.size() > 1) {
           Collections.sort(mBackedListItems, mComparator);
        }
    }

    public void listNotifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the three known task names update the progress dialog; any other name is ignored. Both
     * names sent by MoveAppTask lead to the same dialog and title.
     */
    public void onNotifyProgress(String progress, String taskName) {
        if ("listMoveableAppTask".equals(taskName) || "moveApptoSDTask".equals(taskName) || "moveApptoInternalTask".equals(taskName)) {
            mActivity.showUpdateListProgressDialog(R.string.software_manager_move,progress);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // packageManager is kept here for the background task's reflected movePackage call and for
        // label lookups in getAppNameByPackageName.
        mActivity = (SoftwareMoveFragmentActivity)getActivity();
        packageManager = mActivity.getPackageManager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.move_software_layout, container, false);
        mListView = (ListView) containerView.findViewById(R.id.apks_manager_list);
        noSoftWearMove = containerView.findViewById(R.id.empty_ralativelayout);

        mMoveAllLinear =(BottomBar) containerView.findViewById(R.id.button_container);
        // Item ids are the string resource ids, which is how the click listener below tells Cancel
        // from Move All. Both buttons start hidden until showBottomBtn makes them visible.
        mMoveAllLinear.addItem(R.string.global_cancel, getString(R.string.global_cancel), 0, View.GONE, 2);
        mMoveAllLinear.addItem(R.string.software_manager_move_all, getString(R.string.software_manager_move_all), 0, View.GONE, 1);
        // Cancel returns the list to spinner mode; Move All opens the confirmation dialog for the
        // selected apps.
        mMoveAllLinear.setBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int bottomId =v.getId();
				 if(bottomId == R.string.global_cancel ){
					 changeListViewToDefault();
				 }else if(bottomId == R.string.software_manager_move_all){
					 showMoveAllDialog();
				 }
			}
        });
        // The bar is refreshed after its items are added, so the added items take effect.
        mMoveAllLinear.refresh();
        // The adapter shares mBackedListItems and calls back into updateViewInfo through
        // ListViewCallBacks to build each row.
        adapter = new BaseListAdapter(mActivity, R.layout.move_soft_item,mBackedListItems);
        adapter.setListViewCallBacks(this);
        mListView.setAdapter(adapter);
        mListView.setEnabled(true);
        // Multiple-choice mode lets getCheckedItemCount count the selection that drives the
        // action-bar count and the Move All button.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new MoveItemOnClickListener());

        // Stays hidden until onUpdateMoveableAppList supplies data and updateListView decides
        // which view to show.
        mListView.setVisibility(View.GONE);
        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Free space is read again on every resume, because it may have changed while the user was
        // away, for example after the speed-up screen.
        getStorageSize();
    }

    /**
     * Same view switch as updateView(boolean), but decided from the ListView's current row count.
     */
    private void updateListView(){
        if (mListView != null) {
            if(mListView.getCount() == 0){
                mListView.setVisibility(View.GONE);
                noSoftWearMove.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                noSoftWearMove.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the map is cleared here. The row list stays, because the adapter may still hold it.
        clearLists();

        // Detaches the callback and the adapter so neither keeps this fragment alive, then drops
        // the ListView reference.
        BaseListAdapter adapter = (BaseListAdapter)mListView.getAdapter();
        if(adapter != null) {
            adapter.setListViewCallBacks(null);
            mListView.setAdapter(null);
            mListView = null;
        }
    }

    /**
     * One task field per direction. Starting a new move in the same direction cancels the previous
     * task in that field.
     */
    private MoveAppTask mMoveApptoSDTask = null;
    private MoveAppTask mMoveAppTask = null;
    private void createSoftwareMoveProgressDialog(){
        mActivity.createUpdateListProgressDialog(R.string.software_manager_move,getResources().getString(R.string.software_manager_moving_message), false);

    }
    /**
     * Runs the batch chosen in showMoveAllDialog. The list is disabled while moving, and it is
     * re-enabled only when the view is rebuilt; this method never does so itself.
     */
    private void moveMultiItems(){
        if(null != mListView) {
            try {

                if (moveAlreadyAppList.size() > 0) {
                    mListView.setEnabled(false);
                    // The selection is being consumed, so its running total is reset.
                    toMovedAppSize = 0;
                    if(isShowInternalApp){
                        moveApptoSD(moveAlreadyAppList);
                    }else {
                       moveApptoInternal(moveAlreadyAppList);
                    }

                } else {
                    noAppMoved();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier SD-bound task before starting a new one. cancel(true) interrupts that
     * task's thread, which ends its wait and makes doInBackground return.
     */
    public void moveApptoSD(List<MoveableAppInfo> moveList) {
        if (mMoveApptoSDTask != null) {
            mMoveApptoSDTask.cancel(true);
            mMoveApptoSDTask = null;
        }
        mMoveApptoSDTask = new MoveAppTask();
        mMoveApptoSDTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, moveList);
    }

    public void moveApptoInternal(List<MoveableAppInfo> moveList) {
        if (mMoveAppTask != null) {
            mMoveAppTask.cancel(true);
            mMoveAppTask = null;
        }
        mMoveAppTask = new MoveAppTask();
        mMoveAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,moveList);
    }
    /**
     * Moves the given packages one after another on the thread pool. Each move is started by
     * reflection, and the task then blocks on the wait lock until PackageMoveObserver.packageMoved
     * reports that package and calls notify.
     */
    class MoveAppTask extends AsyncTask<List<MoveableAppInfo> ,String,Boolean> {
        /**
         * Shared lock between the worker thread and the observer callback. The worker holds it for
         * the whole loop and gives it up only inside wait(), which is when packageMoved can enter.
         */
        private final Object wait = new Object();
        List<MoveableAppInfo> list;

        @Override
        protected Boolean doInBackground(List<MoveableAppInfo>... moveableAppInfos) {
            list  = moveableAppInfos[0];
            // The lock is held for the whole loop, so the observer's notify can only arrive while
            // the worker is waiting on it.
            synchronized (wait) {
                for (MoveableAppInfo moveableAppInfo : list) {
                    Log.d(TAG, "MoveAppTask packageName=" + moveableAppInfo.packageName);
                    Object[] args;
                    // Arguments for movePackage(String, IPackageMoveObserver, int): package name,
                    // a new observer for this package, and its move flags.
                    args = new Object[]{ moveableAppInfo.packageName,
                        new PackageMoveObserver(),moveableAppInfo.moveFlags };
                    // Shows the app's label in the progress dialog before its move starts.
                    publishProgress(getAppNameByPackageName(moveableAppInfo.packageName));
                    try {
                        // Calls PackageManager.movePackage by name through LoadMethodEx. If the
                        // call throws, it goes to the outer catch, which reports failure itself.
                        LoadMethodEx.Load("android.content.pm.PackageManager", packageManager,
                            "movePackage", args);
                        try {
                            // Blocks until packageMoved for this package calls notify.
                            wait.wait();
                        } catch (InterruptedException e) {
                            // An interrupt, such as from cancel(true), ends the whole batch at
                            // once, and the remaining packages are not moved.
                            Thread.currentThread().interrupt();
                            return Boolean.TRUE;
                        }catch (Exception e) {
                            Log.e(TAG, "MoveAppTask.wait() timeout");
                        }
                    } catch (Exception e) {
                        // When the reflected call fails, the failure is reported through the same
                        // observer path with code -1, so progress and list refresh are handled
                        // just as for a failed move. Its notify has no waiter, since this thread
                        // holds the lock and never waited.
                        Log.e(TAG, "MoveAppTask.wait() timeout ex2=" + e.getMessage());
                        try {
                            ((PackageMoveObserver) args[1]).packageMoved(moveableAppInfo.packageName, -1);
                        } catch (RemoteException re) {
                            Log.e(TAG, "MoveAppTask packageMoved ex=" + re.getMessage());
                        }
                    }
                    Log.d(TAG, "sleep 1000s....");
                    try {
                        // Pauses 500 ms between packages. An interrupt here sets the flag again
                        // and lets the loop go on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        Log.e(TAG, "sleep 1000s.... ex=" + e.getMessage());
                    }
                }
            }
            // Always returns TRUE, and onPostExecute only logs; the list refresh is started from
            // packageMoved instead.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
           Log.e(TAG, "MoveAppTask onPostExecute...");
        }

        /**
         * Picks a task name from the direction flag; both names make onNotifyProgress show the
         * same progress dialog.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            String progress = values[0];
            if(isShowInternalApp) {
                onNotifyProgress(progress, "moveApptoInternalTask");
            }else{
                onNotifyProgress(progress, "moveApptoSDTask");
            }
        }

        /**
         * Receives the result for one package move. A new instance is made per package, but all
         * instances share the enclosing task's list and lock.
         */
        class PackageMoveObserver extends IPackageMoveObserver.Stub {
            // IPackageMoveObserver's own callbacks. movePackage(String, IPackageMoveObserver, int),
            // which reports through packageMoved, is looked up by reflection and fails where absent.
            @Override
            public void onCreated(int moveId, android.os.Bundle extras) {
            }

            @Override
            public void onStatusChanged(int moveId, int status, long estMillis) {
            }

            /**
             * Runs under the wait lock, so it can only enter once the worker is waiting. It turns
             * the return code into progress text or a list refresh, then calls notify to wake the
             * worker for the next package.
             */
            public void packageMoved(String packageName, int returnCode) throws RemoteException {
                synchronized (wait) {
                    Log.d(TAG,"packageMoved "+ packageName + " result=" +returnCode);
                    // -1 is the failure code; it is also what the worker passes in itself when the
                    // reflected call throws.
                    if(returnCode == -1){
                        // When a batch of two or more ends in failure on its last package, the
                        // activity is asked to reload the list, and no failure text is shown for
                        // that package.
                        if(StringUtils.hasChildren(list) && list.size()>1 && packageName.equals(list.get(list.size()-1).packageName)){
                            Log.e(TAG,"Last one failure, do refresh list...");
                            mActivity.listMoveableAppDelay();
                        } else if(list.size() == 1){
                            publishProgress(mActivity.getString(R.string.move_failure, getAppNameByPackageName(packageName)));
                            mActivity.dismissUpdateListProgressDialog();
                        } else {
                            publishProgress(mActivity.getString(R.string.move_failure,getAppNameByPackageName(packageName)));
                        }
                    } else {
                        // Success on the last package in the list, including a single-app move,
                        // starts the delayed reload; its result comes back through
                        // onUpdateMoveableAppList, which dismisses the dialog.
                        if(StringUtils.hasChildren(list) && packageName.equals(list.get(list.size()-1).packageName)){
                            Log.e(TAG,"Last one success, do refresh list...");
                            mActivity.listMoveableAppDelay();
                        } else {
                            publishProgress(getAppNameByPackageName(packageName));
                        }
                    }
                    // Wakes the worker blocked in wait() so it can go on to the next package.
                    wait.notify();
                }
            }
        }
    }

    /**
     * Parses a size label into whole megabytes, taking the text before the unit and dropping the
     * character just before it. For example, "12.5 MB" gives 12, "2048 KB" gives 2, and any size
     * under 1024 KB gives 0. Text with neither unit, or with the unit at index 0, gives 0.
     */
    private int sizeConvertToInt(String stringSize){
        int i=0;
        int index = stringSize.indexOf("MB");
        if(index >0){
           // The cast to int truncates, so "99.9 MB" gives 99.
           i= (int)Double.parseDouble(stringSize.substring(0, index-1));
        }else{
            index = stringSize.indexOf("KB");
            if( index >0 ){
                // The cast applies before the division, so this is whole-number division: "1536
                // KB" gives 1536/1024 = 1.
                i= (int)Double.parseDouble(stringSize.substring(0,index-1))/1024;
            }
        }
        return i;
    }
    /**
     * Moves one row from its Move button. It checks the single app's size against free space on
     * the target and either shows the progress dialog and starts the task, or shows the
     * not-enough-storage dialog.
     */
    private void moveSelected(int position) {
        try {
                List<MoveableAppInfo> moveList = new ArrayList<MoveableAppInfo>();
                SoftwareListItem item = (SoftwareListItem)mBackedListItems.get(position);
                // The list always has one entry here, even if the map has no info for this
                // package, in which case the entry is null; so the noAppMoved branch below is not
                // reached from this path.
                moveList.add(nMapListToMoveAble.get(item.getPackageName()));

                SoftwareListItem listItem = (SoftwareListItem)mBackedListItems.get(position);
                // The row is fetched again only to read its size, and the size is parsed in whole
                // megabytes.
                int appSize = sizeConvertToInt(listItem.getAppSize());
                android.util.Log.e("SoftwarePhoneFragment","appSize="+appSize+"   SdCardAvailStorage"+SdCardAvailStorage);
                if (moveList.size() > 0) {
                    if(isShowInternalApp){
                        // Moving to the SD card needs at least 50 MB left on it after the app is
                        // counted. For example, 120 MB free and a 70 MB app leaves 50, which is
                        // allowed; a 71 MB app is refused.
                        if ((SdCardAvailStorage - appSize) >= STORAGE_SIZE_LIMIT_M) {
                            createSoftwareMoveProgressDialog();
                            moveApptoSD(moveList);
                        } else {
                            showCanNotMoveAppDialog();
                        }
                    }else{
                        // Moving back to internal storage checks the phone's free megabytes by the
                        // same 50 MB rule.
                        if ((phoneAvailStorage - appSize) >= STORAGE_SIZE_LIMIT_M){
                            createSoftwareMoveProgressDialog();
                            moveApptoInternal(moveList);
                        } else {
                            showCanNotMoveAppDialog();
                        }
                    }
                } else {
                    noAppMoved();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free space in megabytes, or -1 until getStorageSize first runs in onResume.
     */
    private long phoneAvailStorage = -1;
    private long SdCardAvailStorage = -1;
    /**
     * Minimum megabytes that must stay free on the target after moving. The single-move and
     * select-all checks refuse below it, while the per-checkbox check also refuses at exactly this
     * value.
     */
    private final long STORAGE_SIZE_LIMIT_M = 50;
    /**
     * Converts bytes to megabytes by dividing by 1024*1024; whole-number division drops any part
     * megabyte.
     */
    private void getStorageSize() {
        phoneAvailStorage = SDUtils.getAvailableSDSize(SDUtils.getInternalSD()) / (1024 * 1024);
        // On builds whose product name starts with one of the four listed prefixes, the SD figure
        // is read from the external SD path. On all other builds it is taken from SysInfo's
        // default memory size.
        if(Build.PRODUCT.startsWith("P839A01") || Build.PRODUCT.startsWith("P894A02") || Build.PRODUCT.startsWith("P852A01") || Build.PRODUCT.startsWith("msm8916") ) {
            SdCardAvailStorage = SDUtils.getAvailableSDSize(SDUtils.getExternalSD()) / (1024 * 1024);
        }else
        SdCardAvailStorage = SysInfo.getAvailableDefaultMemorySize() / (1024 * 1024);
        android.util.Log.e("SoftwarePhoneFragment", "SdStorageSize=" + SdCardAvailStorage + "phoneAvailStorage" + phoneAvailStorage);
    }

    /**
     * Used when a batch turns out empty: ends the progress dialog and tells the user nothing was
     * moved.
     */
    private void noAppMoved(){
        mActivity.dismissUpdateListProgressDialog();
        showMoveErrorDialog();
    }

    /**
     * The message depends on the direction, so it names the storage that is actually too full.
     */
    private void showCanNotMoveAppDialog(){
        String message;
        if(isShowInternalApp) {
            message = getResources().getString(R.string.move_sd_no_storage_text);
        }else{
            message = getResources().getString(R.string.move_phone_no_storage_text);
        }

        AlertDialog notMoveDialog  = new  AlertDialog.Builder(mActivity).create();
        notMoveDialog.setTitle(R.string.software_move);
        notMoveDialog.setMessage(message);
        // OK opens the speed-up screen by an intent action limited to this app's own package, so
        // the user can free space there.
        notMoveDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.SPEED_UP");
                    mIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                    startActivity(mIntent);
                }
            });
        notMoveDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        notMoveDialog.show();
    }



    /**
     * Clears only the package map; the row list is left alone.
     */
    private void clearLists(){
        if (nMapListToMoveAble != null) {
            nMapListToMoveAble.clear();
        }
    }
    /**
     * Builds or reuses a row view through a ViewHolder stored in the view's tag. The checkbox is
     * drawn from the item's isAppSelected flag, and each control is tagged with its row position
     * for its click handlers.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, final int position, View convertView) {
        ViewHolder holder;
        SoftwareListItem softListItem = (SoftwareListItem)listItem;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.move_soft_item, null);
            holder = new ViewHolder();
            holder.imageChoosed = (CheckBox) convertView.findViewById(R.id.apk_listitem_choose);
            holder.appName = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.appRef =(TextView) convertView.findViewById(R.id.itemRef);
            holder.itemState =(TextView)convertView.findViewById(R.id.operationBtn);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.itemSize =(TextView) convertView.findViewById(R.id.itemSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageChoosed.setTag(position);
        // The listener is removed before setChecked, so redrawing a reused row does not trigger
        // multiClickHandler and change the megabyte total.
        holder.imageChoosed.setOnCheckedChangeListener(null);
        holder.imageChoosed.setChecked(softListItem.isAppSelected());
        holder.imageChoosed.setOnCheckedChangeListener(new OnItemCheckedChangeListener());

        holder.iconImg.setImageDrawable(softListItem.getAppIcon());
        holder.appName.setText(softListItem.getAppName());
        holder.appRef.setText(getString(R.string.software_version,softListItem.getVersion()));
        holder.itemSize.setText(softListItem.getAppSize());
        holder.itemState.setText(R.string.software_manager_move);
        holder.itemState.setTag(position);
        holder.itemState.setOnClickListener(moveOnClickListener);
        // Only hides the button; the mode check that follows sets its visibility again.
        if(!extentionVersion){
            holder.itemState.setVisibility(View.GONE);
        }
        // Spinner mode shows the Move button and hides the checkbox; selection mode does the
        // reverse.
        if(mActivity.IsSpinnerActionBar()){
            holder.itemState.setVisibility(View.VISIBLE);
            holder.imageChoosed.setVisibility(View.GONE);
        }else{
            holder.itemState.setVisibility(View.GONE);
            holder.imageChoosed.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Passes checkbox changes on to multiClickHandler, using the row position stored in the
     * checkbox's tag.
     */
    private class OnItemCheckedChangeListener implements  CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is set as an Integer in updateViewInfo and read back through its string
            // form.
            int position = Integer.parseInt(buttonView.getTag().toString());
            multiClickHandler(position, isChecked);
        }
    }

    public static class ViewHolder {
        CheckBox imageChoosed;
        TextView appName;
        ImageView iconImg;
        TextView appRef;
        TextView itemSize;
        TextView itemState;
    }

    /**
     * One listener instance is shared by every row's Move button; the row is found from the view's
     * tag.
     */
    protected View.OnClickListener moveOnClickListener = new MoveBtnOnClickListener();
    protected class MoveBtnOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try {
                // A move starts only when SysInfo reports default memory available; otherwise the
                // not-ready dialog is shown.
                if (SysInfo.isDefaultMemoryAvailable()) {
                    int i = Integer.parseInt(v.getTag().toString());
                    moveSelected(i);
                } else {
                    showErrorDialog();
                }
            }catch(Exception e){
                Log.e(TAG,"MoveBtnOnClickListener Exception ");
            }
        }
    }

    /**
     * Running total, in whole megabytes, of the checked rows' sizes.
     */
    private long toMovedAppSize = 0;
    /**
     * Adds the row to the selection or removes it, keeping toMovedAppSize in step, and updates the
     * ListView check, the item flag, the bottom bar and the action-bar count. A check is refused
     * if the new total would leave 50 MB or less free on the target.
     */
    protected void multiClickHandler(int position, boolean isChecked) {
        SoftwareListItem item = (SoftwareListItem)mBackedListItems.get(position);
        String sizeString = item.getAppSize();
        int appSize = sizeConvertToInt(sizeString);

        if(isChecked) {
            toMovedAppSize +=appSize;
            // For example, 300 MB free on the SD card, 200 MB already selected and a 60 MB app
            // gives 300 − 260 = 40 ≤ 50, so the 60 MB is taken off again and the selection stays
            // the same.
            if(isShowInternalApp && (SdCardAvailStorage - toMovedAppSize) <= STORAGE_SIZE_LIMIT_M){
                toMovedAppSize -=appSize;
                // Redraws the rows so the refused checkbox shows the item's unchanged, unselected
                // flag again.
                adapter.notifyDataSetChanged();
                showCanNotMoveAppDialog();
                return ;
            }else if((!isShowInternalApp) && (phoneAvailStorage - toMovedAppSize) <= STORAGE_SIZE_LIMIT_M){
                toMovedAppSize -=appSize;
                adapter.notifyDataSetChanged();
                showCanNotMoveAppDialog();
                return ;
            }
        } else {
            // Unchecking always succeeds and lowers the total, with no storage check.
            toMovedAppSize -=appSize;
        }

        // Applied only after the storage check passes, so the ListView and the item flag agree.
        mListView.setItemChecked(position, isChecked);
        item.setAppSelected(isChecked);
        showBottomBtn(true);
        mActivity.setActionBarSelectItemCount(mListView.getCheckedItemCount());
        // Keeps the action bar's select-all control in step: on only when every row is checked.
        if (mListView.getCheckedItemCount() == mListView.getCount()) {
            mActivity.setActionBarSelectAll(true);
        } else {
            mActivity.setActionBarSelectAll(false);
        }
    }

    /**
     * Row taps open the app's system details page in spinner mode, and toggle the row's selection
     * in selection mode.
     */
    protected class MoveItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In spinner mode, the map lookup must find this package, since its packageName is
            // read right away.
            if(mActivity.IsSpinnerActionBar()) {
                SoftwareListItem item = (SoftwareListItem) mBackedListItems.get(position);
                MoveableAppInfo moveableAppItem = nMapListToMoveAble.get(item.getPackageName());
                SysInfo.showInstalledAppDetails(mActivity, moveableAppItem.packageName);
            }else{
                SoftwareListItem item = (SoftwareListItem)mBackedListItems.get(position);
                boolean isSelected = item.isAppSelected();
                multiClickHandler(position,!isSelected);
            }
         }
    }

    /**
     * Shows or hides the Cancel and Move All pair. Move All is enabled only while at least one row
     * is checked, and refresh() applies the changes.
     */
    public void showBottomBtn(boolean is_show){
        if(mMoveAllLinear != null){
            if (is_show){
                mMoveAllLinear.setVisibility(View.VISIBLE);
                mMoveAllLinear.setItemVisible(R.string.global_cancel, View.VISIBLE);
                mMoveAllLinear.setItemVisible(R.string.software_manager_move_all,View.VISIBLE);
                // Reads the ListView directly, so it must already be created when is_show is true.
                if (mListView.getCheckedItemCount() == 0){
                    mMoveAllLinear.setItemEnabled(R.string.software_manager_move_all,false);
                }else{
                    mMoveAllLinear.setItemEnabled(R.string.software_manager_move_all,true);
                }
            }else{
                mMoveAllLinear.setVisibility(View.GONE);
                mMoveAllLinear.setItemVisible(R.string.global_cancel,View.GONE);
                mMoveAllLinear.setItemVisible(R.string.software_manager_move_all,View.GONE);
            }
            mMoveAllLinear.refresh();
        }
    }

    /**
     * Shown when SysInfo reports default memory unavailable; the button only closes the dialog.
     */
    private void showErrorDialog() {
        AlertDialog errorDialog = new  AlertDialog.Builder(mActivity).create();
        errorDialog.setTitle(R.string.software_manager_sdcard_not_ready);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            getString(R.string.apks_delete_positive), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        errorDialog.show();
    }

    /**
     * Shown by noAppMoved when a batch holds no apps.
     */
    private void showMoveErrorDialog(){
        AlertDialog  moveDialog = new AlertDialog.Builder(mActivity).create();
        moveDialog.setTitle(R.string.software_manager_move_zero);
        moveDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            getString(R.string.apks_delete_positive), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        moveDialog.show();
    }

    // 批量移动时提示对话框内容生成，然后处理移动
    private void showMoveAllDialog() {
        // The batch is rebuilt from the rows' isAppSelected flags each time. An entry is null when
        // a row's package is missing from the map.
        moveAlreadyAppList.clear();
        for (CommonListItem mBackedListItem : mBackedListItems) {
            SoftwareListItem listItem = (SoftwareListItem) mBackedListItem;
            if (listItem.isAppSelected()) {
                moveAlreadyAppList.add(nMapListToMoveAble.get(listItem.getPackageName()));
            }
        }
        // With nothing selected, no dialog is shown.
        if (moveAlreadyAppList.size() != 0) {
            String strMoveTip;
            if(isShowInternalApp) {
                // The count is placed in front of a direction-specific statement string.
                strMoveTip = Integer.toString(moveAlreadyAppList.size()) + getResources().getString(R.string.software_manager_move_statement);
            }else{
                strMoveTip = Integer.toString(moveAlreadyAppList.size()) + getResources().getString(R.string.software_manager_move_statement_2);
            }

            AlertDialog moveAll = new AlertDialog.Builder(mActivity).create();
            moveAll.setTitle(getString(R.string.software_move));
            moveAll.setMessage(strMoveTip);
            moveAll.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            moveAll.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The availability check is done at confirm time, not when the dialog
                        // opens; on success the progress dialog is shown before the move starts.
                        if (SysInfo.isDefaultMemoryAvailable()) {
                            mActivity.createUpdateListProgressDialog(R.string.software_manager_move, getResources().getString(R.string.software_manager_moving_message), false);
                            moveMultiItems();
                        } else {
                            showErrorDialog();
                        }
                    }
                });
            moveAll.show();
        }
    }


    /**
     * Direction flag read by the storage checks, the dialogs and the task: true means internal
     * apps moving to the SD card.
     */
    private boolean isShowInternalApp = true;
    public void showInternalApp(boolean isShow){
        isShowInternalApp = isShow;
    }
   /**
    * Returns the app's label, or the package name itself when the package is not found or has no
    * label, so progress text is never null.
    */
   private String getAppNameByPackageName(String packageName){
       String progress = null;
       try{
           ApplicationInfo aInfo = packageManager.getApplicationInfo(packageName,0);
           CharSequence label = packageManager.getApplicationLabel(aInfo);
           progress = label == null ? null : label.toString();
           } catch (PackageManager.NameNotFoundException e) {
               progress = packageName;
           }
           // getApplicationLabel may return null, in which case the package name is used instead.
           if(progress == null){
               progress = packageName;
           }
         return progress;
   }

}
