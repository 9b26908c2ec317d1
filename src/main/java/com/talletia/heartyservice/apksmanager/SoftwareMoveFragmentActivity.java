/*
 * Lists the apps that can be moved between internal storage and external media on two swipeable
 * pages, each backed by its own SoftwarePhoneFragment. The action bar switches between a title
 * mode and a selection mode that has a select-all button. At creation, and after package add,
 * replace or remove broadcasts, a delayed handler message starts a ListMoveableAppTask on the
 * thread pool behind a progress dialog. The activity passes itself as that task's
 * ProgressCallback, and onUpdateMoveableAppList splits the apps by move flag into the two pages.
 * The mode flag, the current page index and mAllBtnClickListener are shared state that the menu,
 * back key and page-change code read to decide which fragment to drive.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.MultiFuncViewPager;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.mifavor.widget.PagerSecond;
import com.talletia.mifavor.widget.ProgressDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftwareMoveFragmentActivity extends ZTEMiFavorFragmentActivity implements ProgressCallback {

    /**
     * Implemented by the page fragments; the select-all button passes its new state, true to
     * select everything and false to clear.
     */
    public interface OnAllBtnClickListener {

        public void onAllBtnClick(View v ,boolean bSelected);
    }
    private static final String TAG = "SoftwareMoveFragmentActivity";
    private MultiFuncViewPager viewPager;
    private SoftwarePhoneFragment mPhoneFragment;
    private SoftwarePhoneFragment mSdCardFragment;
    /**
     * Points at the fragment of the visible page; onPageSelected swaps it so select-all acts only
     * on the list on screen.
     */
    private OnAllBtnClickListener mAllBtnClickListener;
    private List<Fragment> pagersFragment = new ArrayList<Fragment>();
    private View mSelectAllActionBar = null;
    /**
     * True in title mode; false in selection mode, where the move item is hidden and swiping
     * between pages is locked.
     */
    private boolean mIsSpinnerActionBar = true;
    private View  mSelectAllBtn;
    /**
     * Only one listing task is kept; obtainMoveableApps cancels the previous one before starting
     * another, and onDestroy cancels it.
     */
    private ListMoveableAppTask mListMoveableAppTask = null;
    /**
     * Created lazily by createUpdateListProgressDialog and set back to null by
     * dismissUpdateListProgressDialog, so the next request builds a fresh dialog.
     */
    protected ProgressDialog mProgressDialog = null;
    protected PackageBroadcastReceiver mPackageBroadcastReceiver = new PackageBroadcastReceiver();

    public class PackageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "PackageBroadcastReceiver onReceive Aciton: " + intent.getAction());
            // Each broadcast leads to a delayed, merged refresh rather than an immediate reload.
            broadcastReceiverOperation(context, intent);
        }
    }

    /**
     * Subclasses can override this to react differently; the default schedules a refresh one
     * second later.
     */
    protected void broadcastReceiverOperation(Context context, Intent intent){

        listMoveableAppDelay();
    }

    /**
     * Builds one item list and one package-to-info map per page, with packages reported as movable
     * to external media going to the phone page and those movable to internal storage going to the
     * external page.
     */
    @Override
    public void onUpdateMoveableAppList(List<MoveableAppInfo> moveableAppList) {

        // Each page keeps its own running index, so the first phone app and the first external app
        // both get index 0.
        int iIndexSD = 0;
        int iIndexPhone = 0;
        List<CommonListItem> lstSDCard = new ArrayList<CommonListItem>();
        List<CommonListItem> lstPhone = new ArrayList<CommonListItem>();
        Map<String, MoveableAppInfo> mapSDCardInfo = new HashMap<String, MoveableAppInfo>();
        Map<String, MoveableAppInfo> mapPhoneInfo = new HashMap<String, MoveableAppInfo>();

        SoftwareListItem listItem;
        try {
            for (MoveableAppInfo appInfo : moveableAppList) {
                // A package that is no longer installed throws here; the catch below ends the
                // whole loop, and only the apps sorted before it reach the fragments.
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(
                        appInfo.packageName,
                        PackageManager.GET_META_DATA);
                Drawable drawable = getPackageManager().getApplicationIcon(applicationInfo);
                String strAppName = getPackageManager().getApplicationLabel(applicationInfo).toString();
                String strVersionName = appInfo.versionName;
                String strSize = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, this, appInfo.storageSpace);
                listItem = new SoftwareListItem(strVersionName, strAppName,
                        applicationInfo.packageName, drawable, strSize,false);
                // Apps that can move to external media are currently on the phone, and vice versa
                if (appInfo.moveFlags == LoadMethodEx.get_class_var_int("android.content.pm.PackageManager", "MOVE_EXTERNAL_MEDIA")) {
                    listItem.setIndex(iIndexPhone);
                    iIndexPhone++;
                    lstPhone.add(listItem);
                    mapPhoneInfo.put(applicationInfo.packageName, appInfo);
                } else if (appInfo.moveFlags == LoadMethodEx.get_class_var_int("android.content.pm.PackageManager", "MOVE_INTERNAL")) {
                    listItem.setIndex(iIndexSD);
                    iIndexSD++;
                    lstSDCard.add(listItem);
                    mapSDCardInfo.put(applicationInfo.packageName, appInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both fragments are always updated, even after a failure, possibly with empty lists.
        mPhoneFragment.onUpdateMoveableAppList(lstPhone, mapPhoneInfo);
        mSdCardFragment.onUpdateMoveableAppList(lstSDCard, mapSDCardInfo);
    }

    @Override
    public void onNotifyProgress(String progress, String message) {

    }
    /**
     * Puts the action bar back in title mode with an up arrow; the single-argument
     * setDisplayOptions replaces all options, which also clears the custom-view flag set by
     * changeActionBarToSelectAll.
     */
    private void initActionBar() {
        getOverflowMenu();

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }

        createSelectActionBarView();
    }

    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);

            // Force the overflow menu even on devices with a hardware menu key
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            // getDeclaredField throws rather than returning null when the field is absent, so the
            // catch is what handles platforms without it.
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean IsSpinnerActionBar() {

        return mIsSpinnerActionBar;
    }

    /**
     * Leaves selection mode: restores the title bar, clears select-all, hides the visible page's
     * bottom button and lets the pager swipe again.
     */
    public void changeActionBarToSpinner() {

        initActionBar();
        mIsSpinnerActionBar = true;
        // Rebuilds the menu so onCreateOptionsMenu can show the move item again.
        invalidateOptionsMenu();

        setActionBarSelectAll(false);
        if(getCurPager()==0){
            mPhoneFragment.showBottomBtn(false);
        }else{
            mSdCardFragment.showBottomBtn(false);
        }
        viewPager.setCanSelectPage(true);
    }

    /**
     * The move item is visible only in title mode and only when the visible page's list is not
     * empty; for example, an empty external page in title mode hides it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.software_move_menu, menu);
        MenuItem nMove = menu.findItem(R.id.toMove);
        if (IsSpinnerActionBar()) {
            if(viewPager.getCurrentItem()==0)
            {
                if(mPhoneFragment.isListViewNothing()){
                    nMove.setVisible(false);
                }else{
                    nMove.setVisible(true);
                }
            }
            else
            {
                if(mSdCardFragment.isListViewNothing()){
                    nMove.setVisible(false);
                }else{
                    nMove.setVisible(true);
                }
            }
        } else {
            nMove.setVisible(false);
        }
        return true;

    }

    /**
     * Move on a non-empty page enters selection mode with a count of zero and refreshes that
     * page's list; on an empty page it returns false without reaching the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.toMove: {
                int curPage = getCurPager();
                if (getCurPager() == 0) {
                    if (mPhoneFragment.isListViewNothing()) {
                        return false;
                    }
                }else if(1 == getCurPager()){
                    if(mSdCardFragment.isListViewNothing()){
                        return false;
                    }
                }

                changeActionBarToSelectAll(0);

                if(curPage == 0){
                    mPhoneFragment.listNotifyDataSetChanged();
                }else{
                    mSdCardFragment.listNotifyDataSetChanged();
                }
            }
            break;
            default: {
                break;
            }
        }
        // Other items, including the up arrow, are left to the superclass.
        result =  super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Enters selection mode: the custom view replaces the title, count and select-all are reset,
     * and swiping is disabled so the selection stays on one page. Nothing changes when there is no
     * action bar.
     */
    public void changeActionBarToSelectAll(int selectItemCount) {

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            // Only DISPLAY_SHOW_CUSTOM stays set, which also drops the up arrow.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            ab.setCustomView(mSelectAllActionBar);
            setActionBarSelectItemCount(selectItemCount);
            setActionBarSelectAll(false);

            mIsSpinnerActionBar = false;
            invalidateOptionsMenu();

            if(getCurPager() == 0){
                mPhoneFragment.showBottomBtn(true);
            }else{
                mSdCardFragment.showBottomBtn(true);
            }
            viewPager.setCanSelectPage(false);
        }
    }

    /**
     * Needs the custom view inflated by createSelectActionBarView. Zero shows the tap-to-select
     * prompt; a count of 3 shows "3 " followed by the selected-items string.
     */
    public void setActionBarSelectItemCount(int count) {
        TextView customText = (TextView) mSelectAllActionBar.findViewById(
                R.id.custom_text);
        if (0 != count) {
            String selecteditem = getResources().getString(R.string.apks_selected);
            customText.setText(Integer.toString(count) + " " + selecteditem);
        } else {
            String tapToSelectStr = getResources().getString(R.string.tap_to_select);
            customText.setText(tapToSelectStr);
        }
    }


    public int getCurPager() {
        return viewPager.getCurrentItem();
    }

    public void setCurPager(int pos) {
        viewPager.setCurrentItem(pos);
    }

    public void setAllBtnClickListener(OnAllBtnClickListener listener) {
        mAllBtnClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_host_layout);

        initActionBar();

        viewPager = (MultiFuncViewPager) findViewById(R.id.viewpager);
        // With two pages and a limit of 2, both fragments stay alive off screen and keep their
        // lists.
        viewPager.setOffscreenPageLimit(2);


        mPhoneFragment = new SoftwarePhoneFragment();
        // The phone page is the first select-all target because the pager opens on page 0.
        setAllBtnClickListener(mPhoneFragment);
        mPhoneFragment.showInternalApp(true);
        pagersFragment.add(mPhoneFragment);

        mSdCardFragment = new SoftwarePhoneFragment();
        // The two instances differ only by the showInternalApp flag.
        mSdCardFragment.showInternalApp(false);
        pagersFragment.add(mSdCardFragment);

        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.software_manager_phone));
        titles.add(getString(R.string.software_manager_sd_card));

        // Fragment order must match the title order and the indices 0 and 1 that the rest of the
        // activity uses for phone and external pages.
        viewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(),pagersFragment,titles));
        PagerSecond pages = (PagerSecond) findViewById(R.id.title_view);
        pages.setViewPager(viewPager);
        pages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                    SoftwarePhoneFragment f = (SoftwarePhoneFragment) pagersFragment.get(position);
                // The entered page's selection is cleared and its bottom button hidden, so every
                // page starts outside selection mode.
                f.clearSelectedListViewItem();
                setCurPager(position);
                invalidateOptionsMenu();
                if (getCurPager() == 0) {
                    setAllBtnClickListener(mPhoneFragment);
                    mPhoneFragment.showBottomBtn(false);
                } else {
                    setAllBtnClickListener(mSdCardFragment);
                    mSdCardFragment.showBottomBtn(false);
                }
            }

        });

        // Message 200 starts the first listing 300 ms after creation; unlike -100, the handler
        // does not drop other pending copies of it.
        handler.sendEmptyMessageDelayed(200,300);
        registerReceiver();
    }

    /**
     * Builds one IntentFilter per IntentFilterArray with all its actions and its one data scheme,
     * registering the same receiver object for each.
     */
    private void registerReceiver() {
        List<IntentFilterArray> lstIFArray = getIntentFilterArray();
        if (lstIFArray != null) {
            for (IntentFilterArray aryIF : lstIFArray) {
                IntentFilter typeIF = new IntentFilter();
                for (int j = 0; j < aryIF.getActionNumber(); j++) {
                    typeIF.addAction(aryIF.getAction(j));
                }
                typeIF.addDataScheme(aryIF.getScheme());
                registerReceiver(mPackageBroadcastReceiver, typeIF);
            }
        }
    }

    /**
     * The default listens for added, replaced and removed packages under the package scheme, which
     * these broadcasts use for their data URI.
     */
    protected List<IntentFilterArray> getIntentFilterArray(){

        List<IntentFilterArray> lstIFArray = new ArrayList<IntentFilterArray>();
        IntentFilterArray aryIF = new IntentFilterArray("package");
        aryIF.addAction(Intent.ACTION_PACKAGE_ADDED);
        aryIF.addAction(Intent.ACTION_PACKAGE_REPLACED);
        aryIF.addAction(Intent.ACTION_PACKAGE_REMOVED);
        lstIFArray.add(aryIF);
        return lstIFArray;
    }

    /**
     * Inflates the selection-mode view once and reuses it afterwards; it returns null only if
     * inflation returned null.
     */
    private View createSelectActionBarView() {

        View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
        if ( null == mSelectAllActionBar ) { 
            mSelectAllActionBar = inflater.inflate(R.layout.apks_actionbar_customview, null);
            if ( null == mSelectAllActionBar ) { 
                return view;
            }

            mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
            mSelectAllBtn.setSelected(false);
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
                        
                @Override 
                public void onClick(View v) {

                    if (null != mAllBtnClickListener) {
                        
                        // The button's own selected state drives the toggle: a selected button
                        // clears all, an unselected one selects all, and the listener gets the new
                        // state. With no listener, clicks change nothing.
                        if (mSelectAllBtn.isSelected()) { 
                            setActionBarSelectAll(false);
                            mAllBtnClickListener.onAllBtnClick(v,false);
                        } else { 
                            setActionBarSelectAll(true);
                            mAllBtnClickListener.onAllBtnClick(v,true);
                        }
                    }
                }
            });
            View back = mSelectAllActionBar.findViewById(R.id.actionbar_back);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(getCurPager()==0){
                        mPhoneFragment.changeListViewToDefault();
                    }else{
                        mSdCardFragment.changeListViewToDefault();
                    }
                }
            }) ;
        }

        view = mSelectAllActionBar;
        return view;
    }

    /**
     * In selection mode the back key is consumed and the visible page's list is reset; otherwise
     * the key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (false == IsSpinnerActionBar()) {
                if(getCurPager()==0){
                    mPhoneFragment.changeListViewToDefault();
                }else{
                    mSdCardFragment.changeListViewToDefault();
                }
                result = true;
                return result;
            }
        }
        result = super.onKeyDown(keyCode,event);
        return result;
    }


     /**
      * Needs mSelectAllBtn, which initActionBar creates in onCreate before any mode change.
      */
     public void setActionBarSelectAll(boolean selected) {
         mSelectAllBtn.setSelected(selected);
     }

    /**
     * Shows the cancelable progress dialog, replaces any running listing task and starts a new one
     * on the shared thread pool rather than the serial executor.
     */
    private void obtainMoveableApps(){
        createUpdateListProgressDialog(R.string.software_manager_move, getResources()
                .getString(R.string.software_manager_update_list_message), true);

        if (null != mListMoveableAppTask) {
            mListMoveableAppTask.cancel(true);
            mListMoveableAppTask = null;
        }
        Log.w(TAG, "listMoveableAppDelay begin...");
        mListMoveableAppTask = new ListMoveableAppTask(this, this);
        mListMoveableAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Boolean[] { true });
    }

    /**
     * Message -100 comes from package broadcasts. Removing the other pending -100 messages before
     * loading merges bursts: three broadcasts 200 ms apart queue messages for 1000, 1200 and 1400
     * ms, the first fires and removes the other two, and one load runs.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -100) {
                handler.removeMessages(-100);
                obtainMoveableApps();
            }else if(msg.what==200){
                obtainMoveableApps();
            }
        }
    };
    protected void listMoveableAppDelay() {

        handler.sendEmptyMessageDelayed(-100, 1000);
    }

    /**
     * Builds the dialog only when none exists, so a later call's title, message and cancelability
     * are ignored while a dialog is kept. Cancelling it, when allowed, dismisses it and closes the
     * activity.
     */
    public void createUpdateListProgressDialog(int titleId, String message, boolean cancelable) {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(titleId);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setCanceledOnTouchOutside(false);
            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissUpdateListProgressDialog();
                    finish();
                }
            };
            if (cancelable) {
                mProgressDialog.setOnCancelListener(onCancel);
            }
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Updates and shows the existing dialog; does nothing if none was created or it was already
     * dismissed.
     */
    public void showUpdateListProgressDialog(int titleId, String message) {

        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.setTitle(titleId);
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            Log.e("jdoe", "mProgressDialog show......");
            mProgressDialog.show();
        }
    }

    /**
     * Nulling the field lets createUpdateListProgressDialog build a new dialog next time.
     */
    protected void dismissUpdateListProgressDialog() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Pending refresh messages and the listing task are stopped so no new load starts after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (null != mListMoveableAppTask) {
            mListMoveableAppTask.cancel(true);
            mListMoveableAppTask = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // getIntentFilterArray is called again to decide whether the receiver was registered; an
        // override returning null skips unregistering.
        if (getIntentFilterArray() != null) {
            unregisterReceiver(mPackageBroadcastReceiver);
        }
    }
}
