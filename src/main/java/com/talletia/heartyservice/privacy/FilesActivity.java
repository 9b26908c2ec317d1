/*
 * Lists encrypted privacy items in a CommonListAdapter and runs encrypt, decrypt, view and delete
 * jobs on them. The screen is either NORMAL for browsing or SELECTED for multi-select, and
 * selectType decides what the bottom action button does. Each job runs as an AsyncTask behind one
 * shared progress dialog. A task constructor sets jobType and clears mRemoveDatas, and the worker
 * fills mRemoveDatas. When the task ends, HIDE_DIALOG is posted and its handler calls
 * doWhileTaskOver, which reloads the list or prunes it and returns to NORMAL. Decrypted temporary
 * copies for viewing are tracked in checkingEncryItem and the "view_video_file" preference until
 * cleanTmpFile encodes them again.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.FileTypeUtils;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.privacy.utils.ViewUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.CheckBoxZTE;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate registers the activity itself as click listener on the bottom bar and its buttons. That
 * compiles only because the parent type already is a View.OnClickListener.
 */
public abstract class FilesActivity extends AbstractPrivacyActivity implements AdapterView.OnItemClickListener, CommonListAdapter.ListViewCallBacks, AdapterView.OnItemLongClickListener{
    protected static final String TAG = "PrivacyCommTag";
    /**
     * Holder read from each list row's tag in onItemClick; checkBox may be null, and then no
     * toggle happens.
     */
    protected class ViewItem {
        public ImageView imageView;
        public CheckBoxZTE checkBox;
    }

    /**
     * In this class mCurState is only set to NORMAL or SELECTED; the SELECTED_4_* values go into
     * selectType and pick the bottom button's action (delete, decrypt or encrypt).
     */
    protected enum State {NORMAL, SELECTED ,SELECTED_4_DELETE, SELECTED_4_RESTORE, SELECTED_4_SELECT};

    /**
     * Passed as the second task parameter to EncryptTask and handed on unchanged to
     * PrivacyHelper.encrypSigleFile.
     */
    public static enum FileType {IMAGE, VIDEO, FILE};
    protected LayoutInflater mLayoutInflater = null;

    /***************view*****************/
    protected TextView emptyView;
    protected ImageView emptyImage;
    protected LinearLayout mMenuBtns;
    protected View mEmptyContainer;

    protected PrivacyModel mPrivacyModel;
    protected SharedPreferences mPrefs;

    /*************** data****************/
    protected List<CommonListItem> mItems;
    protected CommonListAdapter mAdapter;
    /**
     * Items ticked while SELECTED; emptied whenever the state changes to anything else. Lookups
     * use contains/remove, so they depend on CommonListItem equality.
     */
    protected ArrayList<CommonListItem> mSelectedList = new ArrayList<CommonListItem>();
    /**
     * Items a decrypt or delete job has taken out of storage. Each BaseTask constructor clears it,
     * and doWhileTaskOver removes these items from mItems and from the cached image list.
     */
    protected ArrayList<CommonListItem> mRemoveDatas = new ArrayList<CommonListItem>();

    /*************** state ***********************/
    protected State mCurState = null;
    protected State selectType = null;
    /**
     * Mirrors the checked state of the select-all menu item; setSelectAllChecked copies it there.
     */
    protected boolean mSelectAll = false;
    protected boolean showOptionMenu = true;
    /**
     * Subtracted from the adapter count in onItemClick when restoring with encry status 2; this
     * class only reads it, so a subclass has to keep it current.
     */
    protected int zytItemNum = 0;

    /*************** UI refresh ***********************/
    private static final int REFRESH_UI = 0x0;
    private static final int ENCRYPED_FAILED = 0x1;
    private static final int DECRYPED_FAILED = 0x2;
    private static final int CLEAR_TMP_FILE = 0x3;
    private static final int HIDE_DIALOG = 0x4;
    protected EncryItem checkingEncryItem;
    Button mButton1;
    Button mButton2;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every case below runs on the UI thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    Log.v(TAG, "refresh ui");
                    // Drops any delayed refresh still queued, so one notify covers a burst of
                    // requests.
                    mHandler.removeMessages(REFRESH_UI);
                    mAdapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                    Log.v(TAG, "refresh ui selectAllItem = " + selectAllItem);
                    break;

                case ENCRYPED_FAILED:
                    // For encrypt failures obj is the File; the decrypt failure case below carries
                    // only a String name.
                    File item = (File)msg.obj;
                    Toast.makeText(FilesActivity.this, getString(
                            R.string.encrying_file_failed, item.getName()),
                            1000).show();
                    break;
                case DECRYPED_FAILED:
                    String itemName = (String)msg.obj;
                    Toast.makeText(FilesActivity.this, getString(
                            R.string.decrying_file_failed, itemName),
                            2000).show();
                    break;
                case CLEAR_TMP_FILE:
                    Log.i(TAG, "clear tmp file.....");
                    // The activity's own temp copy is encoded again first, then PrivacyHelper
                    // clears its temp files.
                    cleanTmpFile();
                    PrivacyHelper.cleanTmpFile();
                    break;
                case HIDE_DIALOG:
                    if (mProgressDialog!=null ){
                        mProgressDialog.dismiss();
                    }
                    // Runs after the dialog is gone, so the list reload or pruning happens without
                    // the progress UI on top; the start time is reset for the next task.
                    doWhileTaskOver();
                    dialogStartShowTime = 0;
                    break;
            }
        }

    };

    /***************task*******************/
    protected EncryptTask mEncryptTask = null;
    /**
     * At most one task of each kind is referenced; each is nulled when it finishes or is
     * cancelled.
     */
    private DecryptTask mDecryptTask = null;
    private DeleteTask mDeleteTask = null;

    /***************dialog*******************/
    private ProgressDialog mProgressDialog = null;

    /*************toolbar******************/
    private Toolbar toolbar;


    protected int mTitleRes = R.string.other_files;
    protected int mSubTitleRes = 0;
    protected int mLayoutRes = R.layout.privacy_file_layout_main;
    protected int mBtnListRes = R.array.privacy_other_files_btn;
    protected int mNoItemRes = R.string.no_encrypt_file;
    protected int mEmptyImageRes = R.drawable.insert_drive_file;

    /**
     * 0 for encrypt, 1 for decrypt, 2 for delete, -1 when idle; doWhileTaskOver chooses its
     * follow-up from it.
     */
    protected int jobType = -1;

    private Context mContext;
    /**
     * Wall clock time in ms when a task's dialog appeared; BaseTask.onPostExecute uses it to keep
     * the dialog visible a little longer after a quick task.
     */
    private long dialogStartShowTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flags are in place when the parent's onCreate runs.
        setNeedCheckSD(true);
        setNeedCheckChip(true);
        super.onCreate(savedInstanceState);
        mPrivacyModel = PrivacyModel.getInstance();
        mPrefs = HeartyServiceApp.getDefault().getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        mContext = this;
        mLayoutInflater = LayoutInflater.from(this);
        // The layout has to be set before initToolbar and the findViewById calls below, which look
        // up views inside mLayoutRes.
        setContentView(mLayoutRes);
        initToolbar();
        mMenuBtns = (LinearLayout)findViewById(R.id.bottom_bar_panel_mfv);
        // The bottom bar gets 0.8 alpha unless the device check returns true.
        if (!NubiaUtil.isNubiaPro()) {
            mMenuBtns.setAlpha(0.8f);
        }

        mMenuBtns.setOnClickListener(this);
        mButton1 = (Button)mMenuBtns.findViewById(R.id.button1);
        if(mButton1!=null){
            mButton1.setOnClickListener(this);
            mButton1.setText(R.string.cancel);
        }
        mButton2 = (Button)mMenuBtns.findViewById(R.id.button2);
        if(mButton2!=null){
            mButton2.setOnClickListener(this);
        }
        // The adapter receives mItems here; loadData and doWhileTaskOver change this same list
        // object rather than replacing it.
        mItems = new ArrayList<CommonListItem>();
        mAdapter = new CommonListAdapter(FilesActivity.this);
        mAdapter.setListViewCallBacks(FilesActivity.this);
        mAdapter.setItems(mItems);
        mProgressDialog = new HSProgressDialog(this);
        // horizontal progress bar
        mProgressDialog.setProgressStyle(1);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog cancels whichever task is running. AsyncTask then calls
        // onCancelled instead of onPostExecute, and onCancelled runs doWhileTaskOver.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mEncryptTask != null) {
                    mEncryptTask.cancel(true);
                    mEncryptTask = null;
                }
                if (mDecryptTask != null) {
                    mDecryptTask.cancel(true);
                    mDecryptTask = null;
                }
                if (mDeleteTask != null) {
                    mDeleteTask.cancel(true);
                    mDeleteTask = null;
                }
            }
        });
        // Restores the job kind so a task's completion after recreation still picks the right
        // follow-up in doWhileTaskOver.
        if (savedInstanceState != null) {
            jobType = savedInstanceState.getInt("JOB_TYPE", -1);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty title or subtitle becomes an empty string. setActionBar makes the toolbar
     * the action bar, so options menu items appear on it.
     */
    public void initToolBar(CharSequence title, CharSequence subTitle){
        CharSequence titleStr = TextUtils.isEmpty(title) ? "" : title ;
        toolbar.setTitle(titleStr);

        CharSequence subTitleStr = TextUtils.isEmpty(subTitle) ? "" : subTitle ;
        toolbar.setSubtitle(subTitleStr);
        setActionBar(toolbar);
    }

    /**
     * Keeps only the text after the last slash. Every entry in the list contains "/", so any match
     * means the title contains a slash: "../docs/a.jpg" becomes "a.jpg", "name" stays unchanged
     * and "dir/" becomes empty.
     */
    public void updateToolBarTitle(String title) {
        if (title != null) {
            List<String> lStr = new ArrayList<String>() {
                {
                    add("./");
                    add("../");
                    add("/");
                }
            };
            for (String str : lStr){
                if (title.contains(str)) {
                    int index = title.lastIndexOf("/");
                    title = title.substring(index + 1);
                    break;
                }
            }
            toolbar.setTitle(title);
        }
    }

    /**
     * Hook that subclasses may override; the base does nothing.
     */
    public void relayoutSinkContainer() {
        //do nothing
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("JOB_TYPE", jobType);
    }

    /**
     * Works only when a selectType was set. It labels button2 for the action and starts it
     * disabled, because nothing is selected yet; updateActionBar enables it once mSelectedList is
     * non-empty.
     */
    protected void initBottomBar(){
        if(mMenuBtns!=null && selectType!=null){

            if(selectType==State.SELECTED_4_DELETE){
                mButton2.setText(R.string.delete);
                ViewUtils.updateBottomButtonTopDrawable(getApplicationContext(), mButton2, R.drawable.ic_delete);
            }else if(selectType==State.SELECTED_4_RESTORE){
                mButton2.setText(R.string.global_decryption);
                ViewUtils.updateBottomButtonTopDrawable(getApplicationContext(), mButton2, R.drawable.ic_restore);
            }else if(selectType==State.SELECTED_4_SELECT){
                mButton2.setText(R.string.global_encryption);
                ViewUtils.updateBottomButtonTopDrawable(getApplicationContext(), mButton2, R.drawable.ic_encrypt);
            }
            mButton1.setEnabled(true);
            mButton2.setEnabled(false);
            ViewUtils.updateBottomButtonColor(getApplicationContext(), mButton2, false);
        }
    }

    /**
     * Picks the landscape or portrait empty views through isLandspace and fills in the subclass's
     * text and image resources.
     */
    protected void initCommonComponent(){
        mEmptyContainer = findViewById(isLandspace()?R.id.emptyContainer_land:R.id.emptyContainer);
        emptyView = (TextView)mEmptyContainer.findViewById(isLandspace()?R.id.empty_view_land:R.id.empty_view);
        emptyImage = (ImageView) mEmptyContainer.findViewById(isLandspace()?R.id.empty_image_land:R.id.empty_image);
        emptyView.setText(mNoItemRes);
        emptyImage.setImageResource(mEmptyImageRes);

    }


    @Override
    protected void onResume() {
        // getPDPath is called only when an external SD path exists, before super.onResume; its
        // return value is discarded.
        if(StringUtils.hasText(SDUtils.getJustExternalSDPath())){
            SDUtils.getPDPath(SDUtils.getJustExternalSDPath());
        }
        super.onResume();
        // Below API 26, temp view copies are cleaned 200 ms after resume; onPause removes the
        // pending message, so a quick pause skips the cleanup.
        if (Build.VERSION.SDK_INT < 26) {
            mHandler.sendEmptyMessageDelayed(CLEAR_TMP_FILE, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < 26) {
            mHandler.removeMessages(CLEAR_TMP_FILE);
        }
    }

    /**
     * Encodes the decrypted temp copy again. The copy comes either from checkingEncryItem, set by
     * a view-mode DecryptTask in this instance, or from the preference, which survives recreation.
     * Only one branch runs, and both sources are cleared afterwards.
     */
    private void cleanTmpFile(){
        if (Build.VERSION.SDK_INT < 26) {
            String videoFileName = mPrefs.getString("view_video_file", "");
            Log.d(TAG, "cleanTmpFile checkingFileName=" + checkingEncryItem + "\nvideoFileName=" + videoFileName);
            if (checkingEncryItem != null
                    && StringUtils.hasText(checkingEncryItem.checkingFileName) && checkingEncryItem.isFileDecrypt()) {
                Log.i(TAG, "Clean temp file");
                PrivacyHelper.tmpEncodeFile(checkingEncryItem);
                checkingEncryItem.checkingFileName = null;
                checkingEncryItem = null;
            } else if (StringUtils.hasText(videoFileName)) {
                Log.i(TAG, "Clean video temp file");
                EncryItem videoItem = new EncryItem();
                videoItem.checkingFileName = videoFileName;
                videoItem.setFileDecrypt(true);
                PrivacyHelper.tmpEncodeFile(videoItem);
                refreshUI(50L);
            }
            // commit writes synchronously, so the path is gone before a later onResume reads it
            // again.
            mPrefs.edit().putString("view_video_file", "").commit();
            PrivacyModel.getInstance().clearCacheViewFile();
        }
    }

    @Override
    protected void onDestroy() {
        // Temp copies are cleaned before the tasks are cancelled and before the parent is
        // destroyed.
        cleanTmpFile();
        PrivacyHelper.cleanTmpFile();
        if(mDecryptTask!=null){
            mDecryptTask.cancel(true);
            mDecryptTask = null;
        }
        if(mEncryptTask!=null){
            mEncryptTask.cancel(true);
            mEncryptTask = null;
        }
        if(mDeleteTask!=null){
            mDeleteTask.cancel(true);
            mDeleteTask = null;
        }
        // A pending HIDE_DIALOG would otherwise call doWhileTaskOver after the activity is
        // destroyed.
        if(mHandler.hasMessages(HIDE_DIALOG)){
            mHandler.removeMessages(HIDE_DIALOG);
        }
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }


    //**********************Action bar********************//
    protected void selectAll() {
        // Toggles. When all are selected, the selection is emptied; otherwise every adapter item
        // is added. Example: three items and none ticked leads to three selected and mSelectAll
        // true; calling it again empties the list.
        if (mSelectAll) {
            mSelectedList.clear();
            mSelectAll = false;
        } else {
            mSelectedList.clear();
            mSelectedList.addAll(mAdapter.getListItems());
            // Version 3 items are dropped only when restoring with encry status 2; the loop casts
            // every adapter item to EncryItem.
            if(selectType == State.SELECTED_4_RESTORE
                    && PrivacyFacade.getEncryStatus() == 2){
                //the file has been encryed to the 3d chip can not selected!
                for (int i=0; i<mAdapter.getCount(); i++){
                    EncryItem item = (EncryItem)mAdapter.getItem(i);
                    if (item.version == 3){
                        mSelectedList.remove(mAdapter.getItem(i));
                    }
                }
            }
            mSelectAll = true;
        }
        refreshUI(0);
        updateActionBar();
    }

    @Override
    public void handleClickEvent(View view){
        int id = view.getId();
        switch(id){
            case R.string.cancel:
            case R.id.button1:
                onBackPressed();
                break;
            case R.id.all_button:
            case R.id.select_all_view:
                Log.d(TAG, "handleClickEvent all_button...");
                selectAll();
                break;
        }
    }

    /**
     * True when the view's id equals resid, or when the view's text equals the string for resid
     * ignoring case. The text test casts to TextView, so a view whose id differs must be a
     * TextView.
     */
    protected boolean onCondition(View view , int resid){
        if(view!=null && (view.getId() == resid || getString(resid).equalsIgnoreCase(((TextView)view).getText().toString()))){
            return true;
        }
        return false;
    }

    /**
     * Changing to SELECTED hides the options menu and shows the bottom bar. Any other state clears
     * selectType, the selection, mRemoveDatas and the select-all flag, and restores the title and
     * subtitle. The refresh is skipped on the very first call, when oldState is null.
     */
    protected void setCurState(State state){
        if(mCurState!=state){
            State oldState = mCurState;
            mCurState = state;
            if(mCurState==State.SELECTED){
                showOptionMenu = false;
                invalidateOptionsMenu();
                updateActionBar();
                mMenuBtns.setVisibility(View.VISIBLE);
            }else{
                selectType = null;
                mSelectAll = false;
                mSelectedList.clear();
                mRemoveDatas.clear();
                showOptionMenu = true;
                invalidateOptionsMenu();
                String othersubTitle = "";
                if (mSubTitleRes != 0) {
                    othersubTitle = getString(mSubTitleRes);
                }
                initToolBar(getString(mTitleRes), othersubTitle);
                hideMenuButtons();
            }
            if(oldState!=null){
                refreshUI(0);
            }
        } else if(mCurState == State.NORMAL && (jobType == 1 || jobType == 2)) {
            selectType = null;
            refreshUI(0);
            hideMenuButtons();
        }
    }

    /**
     * hidden the menu buttons
     */
    protected void hideMenuButtons() {
        mMenuBtns.setVisibility(View.GONE);
        toolbar.setSubtitle("");
    }

    /**
     * selectType is assigned before the state change. Changing to NORMAL then resets it to null,
     * and initBottomBar does nothing; changing to SELECTED keeps it, and the buttons get their
     * labels.
     */
    protected void setCurState(State state,State selectType){
        this.selectType = selectType;
        this.setCurState(state);
        this.initBottomBar();
    }

    /**
     * Only in NORMAL does a long press enter selection with the pressed item ticked, and only then
     * is the event consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        EncryItem encryItem = (EncryItem)mAdapter.getItem(position);
        if(mCurState == State.NORMAL) {
            setCurState(State.SELECTED);
            checkedChanged(view,true,encryItem);
            return true;
        }
        return false;
    }

    /**
     * Only warns: a non-temp item whose encrypted file is missing shows a toast, but stays
     * selected.
     */
    protected void checkItem(CommonListItem item){
        EncryItem encryptItem = (EncryItem)item;
        boolean isTempEncryItem = PrivacyModel.getInstance().isTempEncryItem(encryptItem);
        if(!isTempEncryItem){
            boolean isFileExist = encryptItem.isEncryFileExist();
            if(!isFileExist){
                Toast.makeText(mContext,
                        getString(R.string.can_not_find_encry_file, encryptItem.name,
                        SDUtils.getPDPath() + "/" + encryptItem.nn),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ignored unless SELECTED. In restore mode an item that cannot be decrypted is unticked again
     * and not added; view must then be a CompoundButton.
     */
    protected void checkedChanged(View view, boolean isChecked ,CommonListItem item) {
        if(mCurState == State.SELECTED){
            if (selectType == State.SELECTED_4_RESTORE && !((EncryItem) item).isCanDecrypt()){
                //zyt 3d chip is abnormal,can not decrypt!
                ((CompoundButton) view).setChecked(false);
                Toast.makeText(getContext(), R.string.zyt_chip_is_abnormal, Toast.LENGTH_SHORT).show();
                return;
            }
            if(isChecked) {
                if(!mSelectedList.contains(item)) {
                    mSelectedList.add(item);
                    checkItem(item);
                    // Example: with 3 items in the adapter, ticking the third one leaves
                    // mSelectedList at 3, so mSelectAll becomes true.
                    if (!mSelectAll && (mSelectedList.size() == mAdapter.getCount())) {
                        mSelectAll = true;
                    }
                }
            } else {
                if(mSelectedList.contains(item)) {
                    mSelectedList.remove(item);
                    if (mSelectAll) {
                        mSelectAll = false;
                    }
                }
            }
            updateActionBar();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mCurState == State.SELECTED){
            ViewItem viewItem = (ViewItem)view.getTag();
            if(viewItem.checkBox != null){
                viewItem.checkBox.toggle();
            }
            int allCanDecryptNum;
            if(selectType!=State.SELECTED_4_RESTORE){
                allCanDecryptNum = mAdapter.getCount();
            } else {
                if(PrivacyFacade.getEncryStatus()!=2){
                    allCanDecryptNum = mAdapter.getCount();
                } else {
                    allCanDecryptNum = mAdapter.getCount() - zytItemNum;
                }
            }
            mSelectAll = mSelectedList.size() == allCanDecryptNum;
        } else{
            showHandleItemDialog(mAdapter.getItem(position));
        }
    }

    /**
     * show the dialog when click one item
     * @param item
     */
    protected void showHandleItemDialog(CommonListItem item){
        final EncryItem encryptItem = (EncryItem)item;
        boolean isFileExist = PrivacyModel.getInstance().isTempEncryItem(encryptItem) || encryptItem.isEncryFileExist();
        if(!isFileExist){
            Toast.makeText(mContext,
                    getString(R.string.can_not_find_encry_file, encryptItem.name,
                    SDUtils.getPDPath() + "/" + encryptItem.nn),
                    Toast.LENGTH_SHORT).show();
            return;
        }else if (!encryptItem.isCanDecrypt()){
            //zyt 3d chip is abnormal,can not decrypt!
            Toast.makeText(this, R.string.zyt_chip_is_abnormal, Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] itemNames ;
        if(encryptItem.tp == PrivacySQLiteOpenHelper.ENCRY_TYPE_DIR){
            itemNames = getResources().getStringArray(R.array.privacy_handle_encrypted_item1);
        } else {
            itemNames = getResources().getStringArray(R.array.privacy_handle_encrypted_item);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(encryptItem.name).
                setItems(itemNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<CommonListItem> list = new ArrayList<CommonListItem>();
                        list.add(encryptItem);
                        String str = itemNames[which];
                        if(str.equals(getString(R.string.view))){
                            // Viewing a folder is refused; view decrypts a temp copy (isShowTemp
                            // true), decryption restores the file (false).
                            if(encryptItem.tp == PrivacySQLiteOpenHelper.ENCRY_TYPE_DIR){
                                Toast.makeText(mContext, R.string.privacy_dir_can_not_view, Toast.LENGTH_SHORT).show();
                            }else{
                                startDecryptTask(list, true);
                            }
                        }else if(str.equals(getString(R.string.global_decryption))){
                            startDecryptTask(list, false);
                        } else if(str.equals(getString(R.string.delete))){
                            doWhenDelete(list);
                        }
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Lists original paths that DecryptTask skipped because something already existed there; a
     * null or empty list shows nothing.
     */
    private void showRepeatedRemindDialog(ArrayList<String> list){
        if(list!=null && list.size()>0){
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.exist_repeated_file_msg));
            sb.append("\n");
            for (String item:list){
                sb.append(item);
                sb.append("\n");
            }
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.exist_repeated_file)
                    .setMessage(sb).create();
            alertDialog.show();
        }
    }

    /**
     * A delay of 0 or less posts at once, even if another refresh is queued. A positive delay is
     * queued only when none is pending, so the earlier timing wins. Example: refreshUI(50) and
     * then refreshUI(200) within 50 ms give one refresh after 50 ms.
     */
    protected void refreshUI(long delay){
        Log.d(TAG, "refreshUI......" + delay);
        if(delay<=0){
            mHandler.sendEmptyMessage(REFRESH_UI);
        } else {
            if(!mHandler.hasMessages(REFRESH_UI)){
                mHandler.sendEmptyMessageDelayed(REFRESH_UI, delay);
            }
        }
    }

    /**
     * Only in SELECTED: shows "N selected" or a tap hint, syncs the select-all item, and enables
     * button2 only while something is selected.
     */
    protected void updateActionBar() {
        if(mCurState != State.SELECTED){
            return;
        }

        if (mSelectedList.size() > 0) {
            toolbar.setSubtitle(mSelectedList.size() + " " + getResources().getString(R.string.apks_selected));
        }else{
            toolbar.setSubtitle(R.string.tap_to_select);
        }
        Log.e("PrivacyCommTag", "updateActionBar: selectAllItem = "+ selectAllItem + ", mSelectAll = " + mSelectAll);
        setSelectAllChecked();

        if (mMenuBtns != null) {
            // button2 is looked up again here if onCreate did not find it.
            if(mButton2==null){
                mButton2 = (Button)mMenuBtns.findViewById(R.id.button2);
                if(mButton2!=null){
                    mButton2.setOnClickListener(this);
                }
            }
            if(mSelectedList.size() > 0){
                mButton2.setEnabled(true);
                ViewUtils.updateBottomButtonColor(getApplicationContext(), mButton2, true);
            }else{
                mButton2.setEnabled(false);
                ViewUtils.updateBottomButtonColor(getApplicationContext(), mButton2, false);
            }
        }

    }

    /**
     * Set by subclass menu code; while it is null, setSelectAllChecked does nothing.
     */
    public MenuItem selectAllItem;

    public void setSelectAllChecked() {
        if(selectAllItem != null) {
            selectAllItem.setChecked(mSelectAll);
            ImageView selectAllView = (ImageView) selectAllItem.getActionView();
            ViewUtils.setCheckBoxAll(selectAllView, mSelectAll);
        }
    }


    @Override
    public void onBackPressed() {
        selectType = null;
        if(mCurState == State.SELECTED){
            setCurState(State.NORMAL);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Follow-up once a task ends or is cancelled. An encrypt job (0) or an unknown one reloads
     * through loadData. Decrypt (1) and delete (2) prune mRemoveDatas from mItems and the cached
     * images in place and return to NORMAL. jobType then goes back to -1.
     */
    protected void doWhileTaskOver() {
        switch(jobType){
            case 0:
                loadData(false);
                break;
            case 1:
            case 2:
                // Clears the refresh flags the worker set in doInBackground, since the list is
                // updated in place here.
                mPrivacyModel.setNeedRefreshList(false);
                mPrivacyModel.setNeedRefreshGrid(false);
                if(StringUtils.hasChildren(mRemoveDatas) && StringUtils.hasChildren(mItems)){
                    mItems.removeAll(mRemoveDatas);
                    mPrivacyModel.getCacheOnlyImages().removeAll(mRemoveDatas);
                }
                setCurState(State.NORMAL);
                break;
            default:
                loadData(false);
                break;
        }
        jobType = -1;
    }



    //***********************tasks*****************************//
    protected void startEncryptTask(List<File> list, FileType fileType){
        // Does not cancel an EncryptTask already running; the new one replaces the reference.
        // Files and type go in as the two task parameters.
        mEncryptTask = new EncryptTask(list.size());
        mEncryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list, fileType);
    }

    /**
     * A running decrypt is cancelled before a new one starts; a null list only cancels.
     */
    protected void startDecryptTask(List<CommonListItem> list, Boolean isShowTemp){
        if(mDecryptTask!=null){
            mDecryptTask.cancel(true);
            mDecryptTask=null;
        }
        if(list!=null){
            mDecryptTask = new DecryptTask(list.size());
            mDecryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list, isShowTemp);
        }
    }

    /**
     * Asks first; the message shows the item count. Confirming replaces any running DeleteTask,
     * and declining leaves selection mode.
     */
    protected void doWhenDelete(final ArrayList<CommonListItem> list) {
        if (StringUtils.hasChildren(list)) {
            String infoDelFormatt = getString(R.string.confirm_to_del);
            String infoDelText = String.format(infoDelFormatt, String
                    .valueOf(list.size()) + getString(R.string.files));

            AlertDialog alertDialog = new AlertDialog.Builder(
                    FilesActivity.this).setMessage(infoDelText)
                    .setTitle(getString(R.string.delete))
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int which) {
                    if (mDeleteTask != null) {
                        mDeleteTask.cancel(true);
                        mDeleteTask = null;
                    }
                    mDeleteTask = new DeleteTask(list.size());
                    mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    selectType = null;
                    if(mCurState == State.SELECTED){
                        setCurState(State.NORMAL);
                    }

                }
            }).create();
            alertDialog.show();
        }
    }

    /**
     * tp 2 or 3 opens the image viewer, 4 or 6 the video viewer and 7 a generic ACTION_VIEW
     * chooser; any other tp opens nothing.
     */
    private void startViewFile(EncryItem encryItem,String videoFile) {
        Log.i(TAG, "viewFile file="+videoFile+" localEncryItem="+encryItem.tp);
        switch(encryItem.tp){
            case 2:
            case 3:
                PrivacyHelper.showImage(mContext, videoFile);
                break;
            case 4:
            case 6:
                PrivacyHelper.showVideo(mContext, videoFile);
                break;
            case 7:
                viewFile(mContext, videoFile);
                break;
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the decrypted temp file. The MIME type comes from the URI's
     * extension, with FileTypeUtils as fallback. Video types are sent to the chosen video player.
     * With no type, or no activity to start, a toast appears and the temp copy is encoded again at
     * once.
     */
    protected void viewFile(Context context, String file) {

        File f = new File(file);
        if (!f.exists()) {
            Toast.makeText(context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i(TAG, "viewFile file="+file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The helper gets the intent as well as the file, so it may change the intent while
        // building the URI.
        Uri uri = PrivacyHelper.constractFileUri(this, f, intent);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()));

        if (TextUtils.isEmpty(type)) {
            type = FileTypeUtils.getFileTypeByExtName(file);
        }
        Log.i(TAG, "type = " + type + " Uri = " + uri.toString());
        if (TextUtils.isEmpty(type)) {
            Toast.makeText(context, R.string.no_variable_app, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "TextUtils.isEmpty(type).....");
            cleanTmpFile();
            return;
        } else {
            if (type.startsWith("video")) {
                intent.setAction(StandardInterfaceUtils.getVideoPlayerAction());
                StandardInterfaceUtils.selectVideoApp(intent);
            }
            intent.setDataAndType(uri, type);
        }
        // The intent is handed to PrivacyFacade before the launch, and again in the catch block.
        PrivacyFacade.setOutIntent(intent);
        try {
            context.startActivity(intent);
            Log.i(TAG, "viewFile startActivity");
        } catch (Exception e) {
            Log.e(TAG, "Exception e=" + e.getMessage());
            PrivacyFacade.setOutIntent(intent);
            Toast.makeText(context, R.string.no_variable_app, Toast.LENGTH_SHORT).show();
            cleanTmpFile();
        }
    }




    /**
     * The base only resets to NORMAL and empties mItems; subclasses extend it to fill the list and
     * refresh.
     */
    protected void loadData(boolean isFilterHidden){
        setCurState(State.NORMAL);
        mItems.clear();
    }

    /**
     * Hides the current empty container, then looks up the one matching the present orientation
     * and shows it with the subclass's text and image.
     */
    protected void updateEmptyLayout() {
        mEmptyContainer.setVisibility(View.GONE);
        mEmptyContainer = findViewById(isLandspace()?R.id.emptyContainer_land:R.id.emptyContainer);
        emptyView = (TextView)findViewById(isLandspace()?R.id.empty_view_land:R.id.empty_view);
        emptyImage = (ImageView) findViewById(isLandspace()?R.id.empty_image_land:R.id.empty_image);
        emptyView.setText(mNoItemRes);
        emptyImage.setImageResource(mEmptyImageRes);
        mEmptyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Every orientation other than portrait, including undefined, counts as landscape.
     */
    private boolean isLandspace(){
        return getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returned by EncryptTask. success is false when storage ran out, and also when the list was
     * empty; refresh is true once at least one file was processed.
     */
    public static class EncryptResult{
        public boolean success = false;
        public boolean refresh = false;
        public boolean isSpaceNotEnough = false;
        public Object extern = null;
    }

    /**
     * Shared progress-dialog handling for the three jobs. The constructor clears mRemoveDatas, so
     * each job reports only its own removals. mMax is the dialog's maximum, the number of items.
     */
    private abstract class BaseTask extends AsyncTask<Object, Object, Object>{
        protected int mMax = 1;
        public BaseTask(int max) {
            this.mMax = max;
            mRemoveDatas.clear();
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "mProgressDialog mMax=" + mMax);
            mProgressDialog.setMax(mMax);
            mProgressDialog.show();
            // The show time is recorded here so onPostExecute can measure how long the dialog was
            // up.
            dialogStartShowTime = System.currentTimeMillis();
            mProgressDialog.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // values hold the item number n, a percent string, a name and a message resource. n is
            // the item in progress, so n - 1 items are done: n = 3 sets the bar to 2. "-1" means
            // cancelled or failed and "-11" folder analysis; both use their own message without a
            // percent.
            if(mProgressDialog!=null){
                Integer n = (Integer)values[0];
                String percent = (String)values[1];
                String name = (String)values[2];
                Integer msgRes = (Integer)values[3];
                name = StringUtils.compressStr(name, 30);
                int progress = n - 1;
                if(progress>0){
                    mProgressDialog.setProgress(progress);
                }
                if("-1".equals(percent)){
                    mProgressDialog.setMessage(getString(R.string.pd_encry_msg_cancel, n, name));
                } else if ("-11".equals(percent)){
                    mProgressDialog.setMessage(getString(R.string.pd_encry_folder_anaylsis, n, name));
                } else {
                    mProgressDialog.setMessage(getString(msgRes, n, percent, name));
                }
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            try{
                if(mProgressDialog!=null){
                    mProgressDialog.setProgress(mMax);
                }
                // A task that ends within 1 s of the dialog appearing keeps it up 500 ms more, so
                // it doesn't just flash; the hide goes through HIDE_DIALOG.
                int delayTime = 0;
                if ((System.currentTimeMillis() - dialogStartShowTime) < 1000){
                    delayTime = 500;
                }
                LogUtil.i(TAG, "delayTime=" + delayTime);
                mHandler.sendEmptyMessageDelayed(HIDE_DIALOG, delayTime);
            }catch(Exception e){
                LogUtil.e(TAG, "Exception:",e);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            doWhileTaskOver();
        }
    }

    private class DecryptTask extends BaseTask{

        /**
         * The "-101" percent marks a failed item; it becomes a toast through the handler instead
         * of a progress update.
         */
        private UpdateProgressBar mUpdateProgressBar = new UpdateProgressBar(){
            @Override
            public void updatePDMsg(int n, String percent, String name){
                if ("-101".equals(percent)){
                    Message message = new Message();
                    message.obj = name;
                    message.what = DECRYPED_FAILED;
                    mHandler.sendMessage(message);
                } else {
                    publishProgress(n, percent, name, R.string.pd_derypt_msg);
                }
            }
        };

        public DecryptTask(int max) {
            super(max);
            // Marks the job as decrypt, so doWhileTaskOver prunes mRemoveDatas instead of
            // reloading.
            FilesActivity.this.jobType = 1;
        }

        @Override
        protected Object doInBackground(Object... params) {
            @SuppressWarnings("unchecked")
            List<CommonListItem> list = (List<CommonListItem>)params[0];
            boolean isShowTemp = (Boolean)params[1];
            int n = 1;
            EncryItem encryItem = null;
            Object result = null;
            List<String> repeatedFiles  = null;
            try {
                if(list!=null && list.size()>0){
                    PrivacyModel.getInstance().cleanTmpFile();
                    for (CommonListItem item : list){

                        if(isCancelled()){
                            return null;
                        }
                        encryItem = (EncryItem)item;
                        encryItem.decrypt();
                        Log.d(TAG, "localEncryItem nn " + encryItem.nn+ ", name = " + encryItem.name);
                        if(isShowTemp){
                            PrivacyModel.showTempMap.put(encryItem.nn, true);
                        }else{

                            try{
                                File encryPath = new File(encryItem.op);
                                // If something already sits at the original path (a file, or a
                                // folder when the item is a folder), the item is skipped and its
                                // path collected for the dialog that follows.
                                if(encryPath.exists() && (encryPath.isFile() || (encryPath.isDirectory() && encryItem.tp == PrivacySQLiteOpenHelper.ENCRY_TYPE_DIR))) {
                                    if (repeatedFiles == null) {
                                        repeatedFiles = new ArrayList<String>();
                                    }
                                    repeatedFiles.add(encryItem.op);
                                    n++;
                                    continue;
                                }
                                String privacyDataPath = SDUtils.getPDPath(encryItem.op, encryItem.version);
                                // Items without a private-data path, or whose encrypted file is
                                // missing or empty, are skipped without failing the job.
                                if(privacyDataPath == null) {
                                    Log.d(TAG, "privacyDataPath not exist, ignore it! " + encryItem.nn);
                                    n++;
                                    continue;
                                }
                                File encryFile = new File(privacyDataPath, encryItem.nn);
                                if(!encryFile.exists() || encryFile.length()<=0){
                                    Log.d(TAG, "file not exist, ignore it! " + encryItem.nn);
                                    n++;
                                    continue;
                                }
                            }catch(Exception e){
                                Log.e(TAG, "doInBackground="+e.getMessage());
                            }

                        }

                        boolean fileHasDelete = false;
                        // A version 1 item whose decrypt returns false ends the whole job with a
                        // null result, so the remaining items are left untouched.
                        if(encryItem.version == 1) {
                            fileHasDelete = PrivacyHelper.decrypt(n, encryItem.id,
                                    encryItem.name, encryItem.nn,
                                    encryItem.op, encryItem.ot,
                                    encryItem.tp, encryItem.hs,
                                    encryItem.keyData, mUpdateProgressBar);
                            if (!fileHasDelete) {
                                result = null;
                                return result;
                            }
                        } else if(encryItem.version == 2 || encryItem.version == 3) {
                            Log.d(TAG, "isShowTemp="+isShowTemp);
                            // View mode decodes a temp copy and records its path in
                            // checkingEncryItem, PrivacyModel and the preference, so cleanTmpFile
                            // can encode it again, even after recreation.
                            if (isShowTemp) {
                                String viewVideoFile = PrivacyHelper.tmpDecodeFile(encryItem, mUpdateProgressBar);
                                if(StringUtils.hasText(viewVideoFile)){
                                    checkingEncryItem = encryItem;
                                    checkingEncryItem.checkingFileName = viewVideoFile;
                                    PrivacyModel.getInstance().setCheckingEncryItem(checkingEncryItem, checkingEncryItem.checkingFileName);
                                    Log.d(TAG, "record video file to pref ="+viewVideoFile);
                                    mPrefs.edit().putString("view_video_file", viewVideoFile).commit();
                                }
                            } else {
                                fileHasDelete = PrivacyHelper.decryptFile(n, encryItem, mUpdateProgressBar);
                            }
                        }
                        // Only a real decrypt that reported the file as removed queues the item
                        // for pruning from the list.
                        if(!isShowTemp && fileHasDelete){
                            mRemoveDatas.add(encryItem);
                        }
                        n++;
                    }
                    // The result is the skipped-path list, or null if there was none. In view mode
                    // it is replaced by the last item handled, but only when the temp exchange
                    // folder exists.
                    result = repeatedFiles;
                    if (isShowTemp) {
                        // the item to view is only returned when the temp exchange folder is available
                        String tempExchangePath = SDUtils.getPDTempExchangeFolder();
                        if (tempExchangePath != null && encryItem != null) {
                            result = encryItem;
                        }
                    }

                    return result;
                }
            } finally {
                // In restore mode the refresh flags are raised once the loop has reached at least
                // one item (n > 1), even if the job ended early.
                if(!isShowTemp && n>1){
                    mPrivacyModel.setNeedRefreshGrid(true);
                    mPrivacyModel.setNeedRefreshList(true);
                }

            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // The message is set before super.onPreExecute shows the dialog.
            mProgressDialog.setMessage(getString(R.string.global_wait));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute result="+result);
            if (result != null && result instanceof EncryItem) {
                EncryItem encryItem = (EncryItem) result;
                Log.i(TAG, "localEncryItem=" + encryItem.version + " name="+encryItem.name);
                if(checkingEncryItem!=null && StringUtils.hasText(checkingEncryItem.checkingFileName) && (encryItem.version==2 || encryItem.version == 3)){
                    Log.i(TAG, "onPostExecute startViewFile=2");
                    startViewFile(encryItem, checkingEncryItem.checkingFileName);
                }else if(encryItem.version==1){
                    String tempExchangePath = SDUtils.getPDTempExchangeFolder();
                    if(tempExchangePath!=null){
                        startViewFile(encryItem,tempExchangePath + "/" +  encryItem.name);
                    }
                }

            } else if (result != null && result instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<String> repeatedFileList = (ArrayList<String>)result;
                showRepeatedRemindDialog(repeatedFileList);
            }
            // The reference is cleared only if it still points here, so a newer task started
            // meanwhile stays referenced.
            if(mDecryptTask==this){
                mDecryptTask = null;
            }
        }
    }

    protected class EncryptTask extends BaseTask{
        private UpdateProgressBar mUpdateProgressBar = new UpdateProgressBar(){
            @Override
            public void updatePDMsg(int n, String percent, String name){
                publishProgress(n, percent, name, R.string.pd_encry_msg);
            }
        };

        /**
         * Marks the job as encrypt, so doWhileTaskOver reloads the list afterwards.
         */
        public EncryptTask(int max) {
            super(max);
            FilesActivity.this.jobType = 0;
        }

        @Override
        protected Object doInBackground(Object... params) {
            EncryptResult result = new EncryptResult();
            @SuppressWarnings("unchecked")
            List<File> list = (List<File>)params[0];
            FileType fileType = (FileType)params[1];
            int n = 1;
            if(list!=null && list.size()>0){
                try{

                    for (File item : list){
                        LogUtil.i(TAG, "item="+item.getAbsolutePath());

                        if(isCancelled()){
                            return result;
                        }
                        boolean ret = PrivacyHelper.encrypSigleFile(fileType, n, item, mUpdateProgressBar);
                        if(!ret){
                            Message message = new Message();
                            message.what = ENCRYPED_FAILED;
                            message.obj = item;
                            mUpdateProgressBar.updatePDMsg(n, "-1", item.getName());
                            mHandler.sendMessageDelayed(message, 100);
                        }
                        n++;
                    }
                }catch(DataSpaceException e){
                    result.isSpaceNotEnough = true;
                    Log.e(TAG, "data space not enough! EX="+e.getMessage());
                }finally{
                    // n > 1 means the loop reached at least one file, so the other lists are
                    // flagged for refresh even after running out of space.
                    if(n>1){
                        result.refresh = true;
                        mPrivacyModel.setNeedRefreshGrid(true);
                        mPrivacyModel.setNeedRefreshList(true);
                    }
                }
                result.success = !result.isSpaceNotEnough;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage(getString(R.string.global_encryption));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared only if this task is still the current one, before the base class schedules
            // the dialog hide.
            if(mEncryptTask==this){
                mEncryptTask = null;
            }
            super.onPostExecute(result);
        }

    }

    private class DeleteTask extends BaseTask{

        /**
         * Marks the job as delete, so doWhileTaskOver prunes the deleted items instead of
         * reloading.
         */
        public DeleteTask(int max) {
            super(max);
            FilesActivity.this.jobType = 2;
        }

        @Override
        protected Void doInBackground(Object... params) {
            @SuppressWarnings("unchecked")
            List<CommonListItem> list = (List<CommonListItem>)params[0];
            int n = 0;
            if(list!=null && list.size()>0){
                try{
                    PrivacyModel.getInstance().cleanTmpFile();
                    for (CommonListItem localItem : list){
                        if(isCancelled()){
                            return null;
                        }
                        EncryItem encryItem = (EncryItem)localItem;
                        if(encryItem.version == 1){
                            encryItem.decrypt();
                        } else if(encryItem.version == 2 || encryItem.version == 3){
                            encryItem.desDecrypt();
                        }
                        if(!PrivacyHelper.deletePrivacyData(encryItem)){
                            n++;
                            continue;
                        }
                        mRemoveDatas.add(encryItem);
                        publishProgress(++n, encryItem.name);
                    }
                }finally{
                    // Here n > 0 means at least one item was attempted; n starts at 0, unlike the
                    // other tasks.
                    if(n>0){
                        mPrivacyModel.setNeedRefreshGrid(true);
                        mPrivacyModel.setNeedRefreshList(true);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog opens showing 0 of mMax.
            mProgressDialog.setMessage(getString(R.string.delete_msg, 0, mMax));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            if(mDeleteTask==this){
                mDeleteTask = null;
            }
            super.onPostExecute(result);

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Integer progess = (Integer)values[0];
            String name = (String)values[1];
            if(name==null){
                name = "";
            }
            name = StringUtils.compressStr(name, 30);
            mProgressDialog.setProgress(progess);
            mProgressDialog.setMessage(getString(R.string.delete_msg, progess, mMax) + "\n" + name);
        }

    }

}
