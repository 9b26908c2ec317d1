/*
 * Lets the user pick images and/or videos from one media-store bucket and encrypt the picked
 * files. On create, the bucket's rows are read into mGallayChooseList, then a handler message
 * rebuilds the grid adapter and puts the screen straight into selecting mode. Selection is kept by
 * grid position in three places that must stay aligned: each item's checked flag, selectItems (the
 * live state during a drag) and everySelectItems (the state committed before the current drag). A
 * horizontal swipe selects a range of cells, with a self-reposting runnable that scrolls the grid
 * when the finger nears its top or bottom edge. The encrypt button copies the checked items into
 * mChoosedFileList and runs EncryTask on a thread pool; the task reports progress through mHandler
 * and, unless cancelled, then opens another activity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.talletia.heartyservice.privacy;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.privacy.utils.ViewUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyGallaryChooseActivity extends AbstractPrivacyActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener{
    private static final boolean STATE_ENTER_TO_ITEM_CLICK = true ;

    /**
     * Message codes handled by mHandler. EncryTask posts them from its worker thread, so every
     * dialog, toast and list change runs on the main thread; the values must stay distinct.
     */
    private static final int MsgRefreashGallayChoose = 1;
    private static final int MsgShowPD = 2;
    private static final int MsgUpdatePD = 3;
    private static final int MsgUpdatePDMsg = 4;
    private static final int MsgDissmissPD = 5;
    private static final int ENCRYPED_FAILED = 6;
    private LinearLayout mBottomBarButton;
    Button mButton1;
    Button mButton2;
    public ArrayList<View> mCheckBoxs;
    /**
     * Read from the "user_choose_type" extra, default 2. Values 0 and 3 load images only, 1 and 4
     * load videos only, and 2 loads both. It also picks the viewer used by a tap and the activity
     * opened after encryption.
     */
    private int mCurrentChooseType;

    /**
     * Set from the "id" extra in initToolbar and used as the only bucket_id selection argument, so
     * initToolbar must run before the list is loaded.
     */
    private int bucketId=0;
    private GridView mGridView=null;
    private EncryTask mEncryTask=null;
    /**
     * An item's index in this list is its grid position; selectItems and everySelectItems use the
     * same index.
     */
    private List<GallaryChooseItem> mGallayChooseList=new ArrayList<GallaryChooseItem>();
    /**
     * Filled on the main thread when encryption starts and copied by EncryTask; both sides lock on
     * this list.
     */
    private final List<GallaryChooseItem> mChoosedFileList =new ArrayList<GallaryChooseItem>();
    private GallaryChooseAdapter mGallaryChooseAdapter=null;
    /**
     * True when the checked count equals the list size, which also holds for an empty list (0 ==
     * 0). onSelectAllAction reads it to decide whether to check all items or clear them.
     */
    private boolean choose_all=false;
    /**
     * Item last long-pressed; dialog 1 takes its name, path and type from here.
     */
    private GallaryChooseItem mGallaryChooseItem=null;

    private static final String TAG = "PrivacyCommTag";
    private Cursor mCurcor=null;
    /**
     * Keeps only rows of the chosen bucket whose display name, file path and bucket name are not
     * empty strings.
     */
    private static final String IMAGES_SELECTION = "bucket_id=? AND _display_name!='' AND _data!='' AND bucket_display_name!='' ";
    private static final String VIDEO_SELECTION = "bucket_id=? AND _display_name!='' AND _data!='' AND bucket_display_name!='' ";
    private static final String[] IMAGES_PROJECTION = new String[] { MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, "image_type" };
    private static final String[] VIDEO_PROJECTION = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
            "image_type" };

    private ProgressDialog mProgressDialog=null;
    private boolean mStateSelecting=false;
    /**
     * Set when the progress dialog is shown and reset to 0 when it is dismissed; dissmissPD uses
     * it to keep a short-lived dialog on screen.
     */
    private long dialogStartShowTime=0;

    /**
     * Passed to every adapter built here and destroyed in onDestroy.
     */
    private AsynLoadDetail asynLoadDetail=new AsynLoadDetail();
    /**
     * Built during activity construction, so it runs on the main thread; the worker thread only
     * posts messages here.
     */
    private Handler mHandler = new Handler () {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MsgRefreashGallayChoose:
                    doRefreshGallaryChoose();
                    break;
                case MsgShowPD:
                    // The maximum is the number of chosen files, so progress counts whole files
                    // rather than bytes. Progress is reset to 0 in case the dialog was used by an
                    // earlier run.
                    mProgressDialog.setMessage(getString(R.string.global_encryption));
                    mProgressDialog.setMax(mChoosedFileList.size());
                    mProgressDialog.show();
                    dialogStartShowTime=System.currentTimeMillis();
                    mProgressDialog.setProgress(0);
                    break;
                case MsgUpdatePD:
                    // arg1 is the 1-based number of files finished so far.
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case MsgUpdatePDMsg:
                    // Per-file status from the encrypt callback: file number, percent text and
                    // file name. The name goes through StringUtils.compressStr with a limit of 30
                    // before it is formatted into pd_encry_msg.
                    Bundle data=msg.getData();
                    int num=data.getInt("num");
                    String percent=data.getString("percent");
                    String name=data.getString("name");
                    name= StringUtils.compressStr(name,30);
                    mProgressDialog.setMessage(getString(R.string.pd_encry_msg,num,percent,name));
                    break;
                case MsgDissmissPD:
                    // dismiss can throw if the window is gone; the reference is then dropped and
                    // only logged.
                    try{
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        mProgressDialog=null;
                        Log.e(TAG, "handleMessage MsgDissmissPD e="+e.getMessage());
                    }
                    dialogStartShowTime=0;
                    // Reloads the bucket from the media store after the run. Reloading rebuilds
                    // every item unchecked, and the posted refresh message then makes a new
                    // adapter and zeroes both selection arrays, so all three stay aligned.
                    initGallaryChooseWithoutBitmap();
                    askRefreshGallaryChoose();
                    break;
                case ENCRYPED_FAILED:{
                    // obj carries the file-name part of the failed path and is shown in a long
                    // toast.
                    String fileName = (String) msg.obj;
                    fileName= StringUtils.compressStr(fileName,30);
                    Toast.makeText(PrivacyGallaryChooseActivity.this,
                            getString(R.string.encrying_file_failed, fileName), Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Null until the options menu is created; updateSelectAllButtons checks for that.
     */
    MenuItem selectAllItem;
    /**
     * mX and mY hold the last touch point for the runnable. mMinTouchPos and mMaxTouchPos hold the
     * lowest and highest positions reached in the current drag and are reset to -1 when it ends.
     * mDMHeight is the screen height in pixels and is the lower limit of the down-scroll zone.
     */
    private int mX,mY,mMinTouchPos,mMaxTouchPos,mDMHeight;
    private Rect mTouchFrame=null;
    /**
     * Position handled by the previous drag event, -1 when no drag is running. onTouch uses it to
     * keep consuming events after the finger leaves the cells mid-drag.
     */
    private int lastPosition=-1;
    /**
     * Selection state of the cell where the gesture started. True makes the drag uncheck cells and
     * false makes it check them.
     */
    private boolean mFirstPosState=false;
    protected View mEmptyContainer;
    protected TextView emptyView;
    protected ImageView emptyImage;
    private Toolbar mToolbar;
    /**
     * mCurrentPos is the position from the latest touch event; mRunableLastPos is the last
     * position the runnable applied, so a tick does not apply the same position twice.
     */
    private int mCurrentPos=-1,mRunableLastPos=-1;
    private boolean mIsSetFirstPos=false;
    private boolean mIsFirstMovePos=false;
    private boolean mIsEnterTouchDown=false;
    /**
     * Set by every handled touch event and cleared by the runnable, so the runnable uses
     * mCurrentPos once per fresh event and otherwise hit-tests mX, mY again after the grid has
     * scrolled.
     */
    private boolean mEntryTouch=false;
    private boolean mHasSelected=false;
    private Handler handler =new Handler();

    /**
     * Both have one entry per item. selectItems changes while a drag runs; everySelectItems keeps
     * the state before the drag, so cells the finger leaves can be restored.
     */
    private ArrayList<Boolean> selectItems;
    private ArrayList<Boolean> everySelectItems;
    private boolean isDownScroll=false;
    private boolean isUpScroll=false;
    /**
     * Pixels scrolled per auto-scroll tick: -20 scrolls up and 20 scrolls down.
     */
    private int mScrollHeight=-10;
    private int mFirstTouchDownPos=-1;
    /**
     * Anchor of the drag range: the position under the finger when the horizontal drag was first
     * recognised.
     */
    private int mFirstTouchMovePos=-1;
    private boolean isEntryTouchMove=false;
    /**
     * Auto-scroll loop used while the finger is in an edge zone. Each tick picks a position,
     * extends the range to it, scrolls by mScrollHeight and reposts itself after 10 ms. It stops
     * only through removeCallbacks in onTouch or onDestroy.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            int scrollPos=-1;
            // A fresh touch event wins. Otherwise the stored point is hit-tested again. If it
            // falls between or outside cells, the range end is pinned to the smallest position
            // reached when scrolling up, or the largest when scrolling down.
            if(mCurrentPos!=-1&&mEntryTouch){
                scrollPos=mCurrentPos;
            }else{
                scrollPos =getPointedPosition(mX,mY);
                if(scrollPos<0&&isUpScroll){
                    scrollPos=mMinTouchPos;
                }
                if(scrollPos<0&&isDownScroll){
                    scrollPos=mMaxTouchPos;
                }
            }
            mEntryTouch=false;
            // Skips a tick whose position equals the one applied last, so the range is not
            // recomputed on every 10 ms tick.
            if(scrollPos>=0&&mRunableLastPos!=scrollPos){
                selectAndunselect(scrollPos);
                mRunableLastPos=scrollPos;
            }
            mGridView.scrollListBy(mScrollHeight);
            handler .postDelayed(this, 10);
            lastPosition=scrollPos;
            mGallaryChooseAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNeedCheckSD(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_image_video_main);
        // Creates the selection lists; it must run before doRefreshGallaryChoose, which fills them
        // through initData(count).
        initData();
        mCurrentChooseType=getIntent().getIntExtra("user_choose_type", 2);
        initBottomBar();
        // Must run before initGallaryChooseWithoutBitmap because it sets bucketId, and before any
        // updateActionBar call because that uses mToolbar.
        initToolbar();
        initComponent();
        mProgressDialog =new HSProgressDialog(this);
        // horizontal progress bar style
        mProgressDialog.setProgressStyle(1);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog, for example with back, cancels the running task with
        // interruption. doInBackground checks isCancelled after each file, so the file already
        // being encrypted still finishes.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if(mEncryTask!=null){
                    mEncryTask.cancel(true);
                    mEncryTask=null;
                }
            }
        });
        // The list is loaded synchronously here. The adapter and selecting mode are set up by the
        // message handled after onCreate returns.
        initGallaryChooseWithoutBitmap();
        askRefreshGallaryChoose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles between all checked and none checked, based on choose_all from the last update. Both
     * selection arrays are set along with the flags, so a later drag treats the new state as
     * committed. An empty list does nothing.
     */
    private void onSelectAllAction() {
        if(mGallayChooseList.size()>0){
            if(!choose_all){
                int i=0;
                for(GallaryChooseItem gallaryChooseItem:mGallayChooseList){
                    gallaryChooseItem.checked=true;
                    // The arrays were sized from the adapter count, which matches the list size,
                    // so index i is valid.
                    selectItems.set(i,true);
                    everySelectItems.set(i,true);
                    i++;
                }
            }else{
                for(GallaryChooseItem gallaryChooseItem:mGallayChooseList){
                    gallaryChooseItem.checked=false;
                }
                clearSelected();
            }
            updateActionBar();
            mGallaryChooseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        initMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The select-all entry uses its own action view's click listener rather than
     * onOptionsItemSelected. The menu may be built before selecting mode starts; it is hidden
     * then, and updateSelectAllButtons shows it later.
     */
    protected void initMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_all_menu, menu);
        selectAllItem = menu.findItem(R.id.select_all);
        if (selectAllItem != null) {
            int count = getSelectCount();
            choose_all=count==mGallayChooseList.size();
            selectAllItem.setChecked(choose_all);
            selectAllItem.setVisible(mStateSelecting);
            View view = selectAllItem.getActionView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectAllAction();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the column count is changed on rotation, taken from a per-configuration integer
        // resource.
        mGridView.setNumColumns(getResources().getInteger(R.integer.privacy_image_num_column));
    }

    protected void initComponent() {
        mGridView=findViewById(R.id.grid_view);
        mEmptyContainer = findViewById(R.id.emptyContainer);
        emptyView =findViewById(R.id.empty_view);
        emptyImage =findViewById(R.id.empty_image);
        emptyView.setText(R.string.list_empty_tips);
        emptyImage.setImageResource(R.drawable.privacy_videos_default_picture);
        // The GridView shows this container instead of the grid when the adapter has no items.
        mGridView.setEmptyView(mEmptyContainer);
    }

    @Override
    public void handleClickEvent(View view) {

    }

    /**
     * Sets up the cancel button and the encrypt button, which is drawn disabled until something is
     * checked. Both use this activity as their click listener. mStateSelecting is still false
     * during onCreate, so the bar starts hidden.
     */
    private void initBottomBar() {
        mBottomBarButton = (LinearLayout) findViewById(R.id.bottom_bar_panel_mfv);
        mButton1 = (Button) mBottomBarButton.findViewById(R.id.button1);
        if (mButton1 != null) {
            mButton1.setOnClickListener(this);
            mButton1.setText(R.string.cancel);
        }

        mButton2 = (Button) mBottomBarButton.findViewById(R.id.button2);
        if (mButton2 != null) {
            mButton2.setOnClickListener(this);
            mButton2.setText(R.string.global_encryption);
            ViewUtils.updateBottomButtonTopDrawable(getApplicationContext(), mButton2,
                    R.drawable.ic_encrypt);
            ViewUtils.updateBottomButtonColor(getApplicationContext(), mButton2, false);
        }
        if (mStateSelecting) {
            mBottomBarButton.setVisibility(View.VISIBLE);
        } else {
            mBottomBarButton.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the auto-scroll loop before teardown so it does not touch the grid after
        // destruction.
        handler.removeCallbacks(runnable);
        if(mEncryTask!=null){
            mEncryTask.cancel(true);
            mEncryTask=null;
        }
        PrivacyModel.getInstance().clearGalleryBitmaps();
        asynLoadDetail.destroy();
        super.onDestroy();
    }

    /**
     * Enters selecting mode right away: the multi-touch listener is attached, every item is marked
     * as selecting, and a new adapter over the same list is set. Item clicks toggle selection and
     * long-click is switched off. The selection arrays are then rebuilt with one false entry per
     * adapter item.
     */
    private void doRefreshGallaryChoose(){
        mStateSelecting=true;
        mGridView.setOnTouchListener(mMultiTouchListener);
        for(GallaryChooseItem item : mGallayChooseList) {
            item.bSelectingState = true;
        }
        updateActionBar();
        mGallaryChooseAdapter=new GallaryChooseAdapter(this,mGallayChooseList,asynLoadDetail);
        mGallaryChooseAdapter.setCurrentChooseType(mCurrentChooseType);
        mGridView.setAdapter(mGallaryChooseAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(null);
        initData(mGallaryChooseAdapter.getCount());
    }
    private void askRefreshGallaryChoose(){
        mHandler.sendMessage(mHandler.obtainMessage(MsgRefreashGallayChoose));
    }
    /**
     * These helpers only post messages to mHandler, so EncryTask can call them from its worker
     * thread.
     */
    private void showPD(){
        mHandler.sendMessage(mHandler.obtainMessage(MsgShowPD));
    }
    private void updatePD(int pro){
        Message msg=mHandler.obtainMessage(MsgUpdatePD);
        msg.arg1=pro;
        mHandler.sendMessage(msg);
    }
    private void updateEncryptMsg(int num,String percent,String name){
        Message msg=mHandler.obtainMessage(MsgUpdatePDMsg);
        Bundle data=new Bundle();
        data.putInt("num",num);
        data.putString("percent",percent);
        data.putString("name",name);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    /**
     * Delays the dismiss message by a full second if the dialog has been up less than one second,
     * otherwise sends it at once. For example, a run that took 300 ms leaves the dialog visible
     * for about 1300 ms; a run of 2500 ms dismisses with no delay.
     */
    private void dissmissPD(){
        long runTime=System.currentTimeMillis()-dialogStartShowTime;
        int delayTime=0;
        if(runTime<1000)delayTime=1000;
        LogUtil.i(TAG,"delayTime="+delayTime);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MsgDissmissPD),delayTime);
    }

    /**
     * Rebuilds mGallayChooseList from the media store. Images come first, newest by DATE_ADDED,
     * then videos in the provider's default order, depending on mCurrentChooseType. Rows that
     * PrivacyFacade.is3dOrLivePhoto flags are skipped. Every item starts unchecked. Any exception
     * is logged and leaves whatever was added so far.
     */
    private void initGallaryChooseWithoutBitmap(){
        try{
            // Old bitmaps are detached and recycled before the list is cleared, so no item keeps a
            // recycled bitmap.
            for(GallaryChooseItem item : mGallayChooseList){
                Bitmap bitMap=item.bitMap;
                item.bitMap=null;
                if(bitMap!=null)bitMap.recycle();
            }
            mGallayChooseList.clear();
            if(mCurrentChooseType==0 || mCurrentChooseType==3
                    ||mCurrentChooseType == 2 ){
                mCurcor= getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, IMAGES_SELECTION,
                        new String[] { String.valueOf(bucketId) }, MediaStore.Images.Media.DATE_ADDED + " desc");
                if(mCurcor!=null && mCurcor.getCount()>0){
                    while(mCurcor.moveToNext()){
                        boolean filter = PrivacyFacade.is3dOrLivePhoto(mCurcor);
                        if(!filter){
                            GallaryChooseItem item=new GallaryChooseItem();
                            item.setRefName(mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                            item.path=mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.Media.DATA));
                            item.checked=false;
                            // 1: image
                            item.type=1;
                            item.bSelectingState=false;
                            mGallayChooseList.add(item);
                        }

                    }
                }
            }
            // The image cursor is closed before mCurcor is reused for the video query.
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor= null;
            }
            if(mCurrentChooseType==1 || mCurrentChooseType==4
                    || mCurrentChooseType == 2){
                mCurcor= getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null, VIDEO_SELECTION,
                        new String[] { String.valueOf(bucketId) }, null);
                if(mCurcor!=null && mCurcor.getCount()>0){
                    while(mCurcor.moveToNext()){
                        boolean filter = PrivacyFacade.is3dOrLivePhoto(mCurcor);

                        if(!filter){
                            GallaryChooseItem item=new GallaryChooseItem();
                            item.setRefName(mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                            item.path=mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Video.Media.DATA));
                            item.checked=false;
                            // 2: video
                            item.type=2;
                            mGallayChooseList.add(item);
                        }
                    }
                }
            }
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor= null;
            }

        } catch (Exception e) {
            Log.e(TAG, "initGallaryChooseWithoutBitmap e="+e.getMessage());
        } finally{
            // Closes a cursor left open when an exception was thrown between a query and its
            // close.
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor= null;
            }
        }
        // Requires mToolbar, mButton2 and mBottomBarButton, so initToolbar and initBottomBar must
        // have run first.
        updateActionBar();
    }

    /**
     * In selecting mode, toggles the cell's mask and checkbox directly for instant feedback and
     * sets both arrays, so a later drag treats the tap as committed. Otherwise it opens a viewer
     * picked by mCurrentChooseType rather than by the item's own type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view's tag is cast to the adapter's Item holder, which holds the mask and checkbox
        // views.
        GallaryChooseAdapter.Item mItem = (GallaryChooseAdapter.Item) view.getTag();
        GallaryChooseItem gallaryChooseItem=mGallayChooseList.get(position);
        Log.i(TAG, "Robin privacy onItemClick p = " + position);
        if(mStateSelecting){
            if(!gallaryChooseItem.checked){
                mItem.iconMask.setVisibility(View.VISIBLE);
                ViewUtils.setCheckBox(mItem.checkView, true);
                gallaryChooseItem.checked=true;
                selectItems.set(position,true);
                everySelectItems.set(position,true);
            }else{
                mItem.iconMask.setVisibility(View.GONE);
                ViewUtils.setCheckBox(mItem.checkView, false);
                selectItems.set(position,false);
                everySelectItems.set(position,false);
                gallaryChooseItem.checked = false;
            }
            updateActionBar();
        }else{
            if(mCurrentChooseType==1 || mCurrentChooseType==4){
                PrivacyHelper.showVideo(this,gallaryChooseItem.path);
            }else{
                PrivacyHelper.showImage(this,gallaryChooseItem.path);
            }
        }
    }

    /**
     * The cancel button unchecks everything. The encrypt button gathers the checked items and
     * starts EncryTask, then hides the bottom bar whether or not a task was started.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.string.cancel:
            case R.id.button1:
                for (GallaryChooseItem gallaryChooseItem:mGallayChooseList) {
                    gallaryChooseItem.checked=false;
                }
                clearSelected();
                clearSelected();
                updateActionBar();
                mGallaryChooseAdapter.notifyDataSetChanged();
                break;
            case R.string.global_encryption:
            case R.id.button2:
                // Cleared under the same lock EncryTask uses to copy the list.
                synchronized (mChoosedFileList) {
                    mChoosedFileList.clear();
                }
                if(mGallayChooseList.size()>0){
                    boolean startEncryTask=false;
                    for (GallaryChooseItem gallaryChooseItem:mGallayChooseList) {
                        if(gallaryChooseItem.checked){
                            synchronized (mChoosedFileList) {
                                mChoosedFileList.add(gallaryChooseItem);
                                startEncryTask=true;
                            }
                        }
                    }
                    // No task is started when nothing is checked.
                    if(startEncryTask){
                        mEncryTask=new EncryTask();
                        mEncryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                mBottomBarButton.setVisibility(View.GONE);
                break;
            case R.id.all_button:
                onSelectAllAction();
                break;
            default:
                break;
        }
    }

    /**
     * Enters selecting mode from a long press, toggles the pressed item and remembers it in
     * mGallaryChooseItem. Returning true consumes the press so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mGallaryChooseItem=mGallayChooseList.get(position);
        mStateSelecting=true;
        mGridView.setOnTouchListener(mMultiTouchListener);
        mGridView.setOnItemLongClickListener(null);

        GallaryChooseAdapter.Item mItem = (GallaryChooseAdapter.Item) view.getTag();
        if(!mGallaryChooseItem.checked){
            mItem.iconMask.setVisibility(View.VISIBLE);
            ViewUtils.setCheckBox(mItem.checkView, true);
            mGallaryChooseItem.checked=true;
            selectItems.set(position,true);
            everySelectItems.set(position,true);
        }else{
            mItem.iconMask.setVisibility(View.GONE);
            ViewUtils.setCheckBox(mItem.checkView, false);
            selectItems.set(position,false);
            everySelectItems.set(position,false);
            mGallaryChooseItem.checked = false;
        }
        for(GallaryChooseItem item : mGallayChooseList) {
            item.bSelectingState = true;
        }
        updateActionBar();
        mGallaryChooseAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Dialog 1 asks before opening the remembered item: type 1 opens the image viewer and any
     * other type opens the video viewer.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = null;
        switch (id) {
            case 1:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.show_temp, mGallaryChooseItem.getRefName()));
                builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mGallaryChooseItem.type==1){
                            PrivacyHelper.showImage(PrivacyGallaryChooseActivity.this,mGallaryChooseItem.path);
                        }else{
                            PrivacyHelper.showVideo(PrivacyGallaryChooseActivity.this,mGallaryChooseItem.path);
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
        return builder != null ? builder.create() : null;
    }

    /**
     * The framework reuses a dialog after creating it, so the message is rebuilt here each time to
     * name the item long-pressed last.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(getString(R.string.show_temp, mGallaryChooseItem.getRefName()));
                break;
        }
    }

    /**
     * Encrypts the chosen files one at a time in the background, reporting through mHandler.
     */
    private class EncryTask extends AsyncTask<Void, Void, Void> {

        /**
         * Passed to PrivacyHelper.encryFile; it forwards per-file status to the dialog as
         * MsgUpdatePDMsg.
         */
        private UpdateProgressBar mUpdateProgressBar=new UpdateProgressBar(){

            @Override
            public void updatePDMsg(int num, String percent, String name) {
                updateEncryptMsg(num, percent, name);
            }
        };

        @Override
        protected Void doInBackground(Void... params) {
            // Holds the path being processed, so the DataSpaceException handler can name it.
            String failedPath = "";
            try{
                // Only posts the show message; the dialog's maximum is read from mChoosedFileList
                // on the main thread.
                showPD();
                if(mChoosedFileList.size()>0){
                    List<GallaryChooseItem> tempList;
                    // The loop works on a copy taken under the lock, so the main thread can clear
                    // the shared list while files are processed.
                    synchronized (mChoosedFileList) {
                        tempList=new ArrayList<GallaryChooseItem>(mChoosedFileList);
                    }
                    // i is the 1-based file number passed to encryFile and then reported as
                    // progress: after the third file, progress is 3.
                    int i=1;
                    PrivacyModel.getInstance().setNeedRefreshGrid(true);
                    for(GallaryChooseItem gallaryChooseItem:tempList){
                        failedPath = gallaryChooseItem.path;
                        boolean ret ;
                        // Type 1 items use the image head type. Every other item uses the video
                        // head type, whatever its extension.
                        if(gallaryChooseItem.type==1){
                            ret = PrivacyHelper.encryFile(i ,gallaryChooseItem.path,
                                    PrivacySQLiteOpenHelper.ENCRY_TYPE_IMAGE_HEAD_WITH_BITMAP, PrivacySQLiteOpenHelper.ROOT_IMAGE_VIDEO_UUID, mUpdateProgressBar);
                        }else{
                            if(gallaryChooseItem.path.endsWith("3gp")
                                    || gallaryChooseItem.path.endsWith("avi")
                                    || gallaryChooseItem.path.endsWith("mp4")
                                    || gallaryChooseItem.path.endsWith("rmvb")
                                    || gallaryChooseItem.path.endsWith("mkv")
                                    || gallaryChooseItem.path.endsWith("vob")
                                    || gallaryChooseItem.path.endsWith ("mov")) {
                                ret = PrivacyHelper.encryFile(i, gallaryChooseItem.path,
                                        PrivacySQLiteOpenHelper.ENCRY_TYPE_VIDEO_HEAD_WITH_BITMAP, PrivacySQLiteOpenHelper.ROOT_IMAGE_VIDEO_UUID, mUpdateProgressBar);
                            } else {
                                ret = PrivacyHelper.encryFile(i ,gallaryChooseItem.path,
                                        PrivacySQLiteOpenHelper.ENCRY_TYPE_VIDEO_HEAD_WITH_BITMAP, PrivacySQLiteOpenHelper.ROOT_IMAGE_VIDEO_UUID, mUpdateProgressBar);
                            }
                        }
                        // A failed file is reported 100 ms later and the loop goes on. The name
                        // keeps the leading slash: "/sdcard/DCIM/a.jpg" becomes "/a.jpg".
                        if (!ret) {
                            Message message = new Message();
                            message.what = ENCRYPED_FAILED;
                            message.obj = gallaryChooseItem.path.substring(gallaryChooseItem.path.lastIndexOf("/"));
                            mHandler.sendMessageDelayed(message, 100);
                        }
                        // Checked after each file. On cancel the dialog is still dismissed, which
                        // also reloads the list.
                        if(isCancelled()){
                            dissmissPD();
                            Log.e(TAG, "cancel or error");
                            return null;
                        }
                        updatePD(i++);
                    }
                }
                dissmissPD();
            } catch (DataSpaceException e) {
                Log.e(TAG, "data space not enough! EX="+e.getMessage());
                mHandler.obtainMessage(ENCRYPED_FAILED, failedPath.substring(failedPath.lastIndexOf("/") + 1)).sendToTarget();
                dissmissPD();
                cancel(false);
            }
            return null;
        }
        /**
         * Runs only after an uncancelled run. Types 0 and 1 go back to ImageVideoActivity with the
         * same type; other types go to MainPrivacyActivity. FLAG_ACTIVITY_CLEAR_TOP finishes the
         * activities above the target if it is already in the task.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Dropped so onDestroy and the dialog's cancel listener do not cancel a finished task.
            mEncryTask=null;
            if (mCurrentChooseType == 0
                    || mCurrentChooseType == 1) {
                Intent intent = new Intent(PrivacyGallaryChooseActivity.this, ImageVideoActivity.class);
                intent.putExtra("user_choose_type", mCurrentChooseType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                StandardInterfaceUtils.startActivitySafe(PrivacyGallaryChooseActivity.this, intent);            
            } else {
                Intent intent = new Intent(PrivacyGallaryChooseActivity.this, MainPrivacyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                StandardInterfaceUtils.startActivitySafe(PrivacyGallaryChooseActivity.this, intent);
            }
        }
    }

    /**
     * Reads the bucket id and path extras and uses the path as the toolbar title.
     * setActionBar(mToolbar) is Activity's Toolbar overload, not the no-argument method below.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        bucketId = intent.getIntExtra("id", 0);
        String bucketPath = intent.getStringExtra("path");
        Log.e(TAG, "initToolbar: bucketPath = " + bucketPath);
        mToolbar.setTitle(bucketPath);
        setActionBar(mToolbar);
    }

    /**
     * Replaces the default action bar title and up arrow with a custom layout.
     */
    private void setActionBar() {
        ActionBar actionBar = getActionBar();
        // Do not display the default home-up arrow.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        // Show our customize title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        View customLayout = getCustomLayoutView();
        actionBar.setCustomView(customLayout);
    }

    /**
     * Inflates the custom bar; its back button behaves like the system back key. updateActionBar
     * runs before the view is attached.
     */
    private View getCustomLayoutView() {
        View customLayout = LayoutInflater.from(this).inflate(R.layout.select_all_actionbar_customview, null);
        View backButton = customLayout.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateActionBar();
        return customLayout;
    }
    /**
     * Recounts the checked flags on every call, which costs one pass over the list. The subtitle
     * shows the count or a tap hint, the encrypt button is enabled only when the count is above
     * zero, and the bottom bar is shown only in selecting mode.
     */
    private void updateActionBar() {
        int count = getSelectCount();

        updateSelectAllButtons(count);
        if (count>0) {
            // With three items checked the subtitle reads "3 " followed by the apks_selected
            // string.
            mToolbar.setSubtitle(count + " " + getResources().getString(R.string.apks_selected));
            mButton2.setEnabled(true);
            ViewUtils.updateBottomButtonColor(getApplicationContext(), mButton2, true);
        } else {
            if (count == 0) {
                mToolbar.setSubtitle(R.string.tap_to_select);
            }
            mButton2.setEnabled(false);
            ViewUtils.updateBottomButtonColor(getApplicationContext(), mButton2, false);
        }
        if (mStateSelecting) {
            mBottomBarButton.setVisibility(View.VISIBLE);
        } else {
            mBottomBarButton.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs choose_all and the select-all menu entry with the given count; safe to skip while the
     * menu does not exist yet.
     */
    private void updateSelectAllButtons(int count) {
        choose_all=count==mGallayChooseList.size();
        if (selectAllItem != null) {
            selectAllItem.setChecked(choose_all);
            selectAllItem.setVisible(mStateSelecting);
            // The action view is cast to ImageView and drawn checked or unchecked to match.
            ImageView SelectAllView=(ImageView)selectAllItem.getActionView();
            ViewUtils.setCheckBoxAll(SelectAllView,choose_all);
        }
    }

    /**
     * Counts the items' checked flags, not selectItems; the encrypt list is built from the same
     * flags.
     */
    private int getSelectCount(){
        int count=0;
        for (GallaryChooseItem gallaryChooseItem:mGallayChooseList) {
            if(gallaryChooseItem.checked){
                count++;
            }
        }
        return count;
    }

    /**
     * Resets only the two arrays; callers clear the items' checked flags themselves.
     */
    private void clearSelected() {
        for (int i=0;i<selectItems.size();i++){
            selectItems.set(i,false);
            everySelectItems.set(i,false);
        }
    }

    /**
     * Redraws one cell's checkbox if it is on screen. The child index is relative to the first
     * visible position: position 25 with first visible 20 is child 5. Off-screen cells give null
     * and are skipped; they are redrawn when the adapter rebinds them. The tag is only logged.
     */
    private void setCheckBox(int position,boolean isSelect,int tag){
        View itemView=mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
        Log.e(TAG, "setCheckbox: tag = " + tag + ", itemView = " +itemView);
        if(itemView!=null){
            mGallaryChooseAdapter.setCheckBoxVisibility(itemView, isSelect);
        }
    }

    /**
     * Applies a drag from the anchor mFirstTouchMovePos to currentPos, inclusive in either
     * direction. Cells inside the range take the drag's state, the opposite of mFirstPosState.
     * Cells outside go back to everySelectItems. Example with anchor 4 and mFirstPosState false: a
     * finger at 9 checks 4 to 9; moving back to 6 restores 7 to 9 to their pre-drag state.
     */
    private void selectAndunselect(int currentPos){
        // Widens the range of positions reached, which the runnable uses when the finger is
        // between or outside cells.
        if(currentPos< mMinTouchPos){
            mMinTouchPos=currentPos;
        }
        if( mMaxTouchPos<currentPos){
            mMaxTouchPos=currentPos;
        }
        int start,end;
        if(currentPos>mFirstTouchMovePos){
            start=mFirstTouchMovePos;end=currentPos;
        }else{
            start=currentPos;end=mFirstTouchMovePos;
        }
        int lastItemPosition = mGridView.getLastVisiblePosition();
        int firstItemPosition = mGridView.getFirstVisiblePosition();

        // Only visible positions are updated; a cell scrolled off screen keeps the state it had
        // when last visible.
        for(int i=firstItemPosition;i<=lastItemPosition;i++){
            if(i>=start&&i<=end) {
                if(i>=start&&i<=end){
                    if(mFirstPosState){
                        if(selectItems.get(i)){
                            mGallayChooseList.get(i).checked = false;
                            selectItems.set(i, false);
                            setCheckBox(i,false, 2);
                        }
                    }else{
                        if(!selectItems.get(i)){
                            mGallayChooseList.get(i).checked = true;
                            selectItems.set(i, true);
                            setCheckBox(i,true, 3);
                        }
                    }
                }
            }else{
                if(selectItems.get(i)&&!everySelectItems.get(i)){
                    mGallayChooseList.get(i).checked = false;
                    selectItems.set(i, false);
                    setCheckBox(i,false, 0);
                }
                if(!selectItems.get(i)&&everySelectItems.get(i)){
                    mGallayChooseList.get(i).checked = true;
                    selectItems.set(i, true);
                    setCheckBox(i,true, 1);
                }
            }
        }
    }

    /**
     * Creates the selection lists and reads the screen height; it must run once before
     * initData(count).
     */
    private void initData(){
        selectItems=new ArrayList<Boolean>();
        everySelectItems=new ArrayList<Boolean>();
        mCheckBoxs=new ArrayList<View>();
        DisplayMetrics  dm = this.getResources().getDisplayMetrics();
        mDMHeight= dm.heightPixels;
    }

    /**
     * Resets all three lists to count entries. mCheckBoxs holds nulls only so its size matches;
     * the commit loop on finger-up uses that size.
     */
    private void initData(int count){
        selectItems.clear();
        everySelectItems.clear();
        mCheckBoxs.clear();
        for (int i=0;i<count;i++){
            selectItems.add(false);
            everySelectItems.add(false);
            mCheckBoxs.add(null);
        }
    }

    /**
     * Coordinates are relative to the grid. AdapterView.pointToPosition returns INVALID_POSITION
     * (-1) when no cell is under the point.
     */
    private int getPointedPosition(int x, int y){
        return mGridView.pointToPosition(x,y);
    }

    public ArrayList<Boolean> getSelectItems(){
        return selectItems;
    }

    /**
     * Returns true when x lies between the view's on-screen left and right edges, inclusive.
     */
    private boolean isTouchPointInView(View view,int x,int y){
        if(view==null)return false;
        int LeftX=x;
        int[] location=new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right= left+view.getMeasuredWidth();
        int bottom= top+view.getMeasuredHeight();
        return LeftX>=left&&LeftX<=right;
    }

    /**
     * Start point of the gesture, -1 outside one. isMovingHorizontal stays true from the first
     * move past the threshold until the finger lifts; only then are drags applied and events
     * consumed.
     */
    int firstDownX = -1;
    int firstDownY = -1;
    boolean isMovingHorizontal = false;

    /**
     * Drag-select handler attached in selecting mode. A plain tap or vertical swipe returns false,
     * so the GridView scrolls or raises onItemClick. Once a horizontal move passes the threshold,
     * it selects ranges and consumes events until the finger lifts.
     */
    View.OnTouchListener mMultiTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action=event.getAction();
            int x=(int)event.getX();
            final int y=(int)event.getY();
            int touchPosition=getPointedPosition((int)event.getX(), (int)event.getY());
            boolean isHandler;
            // No item under the finger and no drag under way: return false so the GridView handles
            // the event. Off the grid mid-drag (other than lift or cancel), the event is consumed without
            // changing the selection.
            if(touchPosition<0&&lastPosition<0){
                isHandler=false;
            }else if(touchPosition<0&&lastPosition>=0&&action!=MotionEvent.ACTION_UP&&action!=MotionEvent.ACTION_CANCEL){
                isHandler=true;
            }else{
                // A cell is under the finger, or the gesture is ending: remember the point and
                // work out the auto-scroll zones.
                mCurrentPos=touchPosition;
                mEntryTouch=true;mY=y;mX=x;
                mHasSelected=true;
                // Up zone: the grid can still scroll up and the finger is in the top third of a
                // cell's height. With 300 px cells, that is y below 100.
                isUpScroll=mGridView.canScrollVertically(-1)&&y<(mGridView.getChildAt(0).getHeight()/3);
                boolean isInListViewHeight=false;
                // Down zone: the finger is within a third of a cell height above the grid's
                // bottom, or below the grid but still on screen. With a grid 1800 px tall and 300
                // px cells, y from 1700 to 1800 qualifies.
                isInListViewHeight=(mGridView.getHeight()>=y&&(mGridView.getHeight()-y) <=(mGridView.getChildAt(0).getHeight()/3))
                        ||(mGridView.getHeight()<y&&y<=mDMHeight);
                isDownScroll = mGridView.canScrollVertically(1)&&isInListViewHeight;
                // The up zone takes priority; any other case scrolls down, but the loop runs only
                // while one of the zones is active.
                if(isUpScroll){
                    mScrollHeight=-20;
                }else{
                    mScrollHeight=20;
                }
                switch (action){
                    // A new gesture starts: record the start point, clear lastPosition, and take
                    // the drag's target state from the cell under the finger, only once per
                    // gesture.
                    case MotionEvent.ACTION_DOWN:
                        firstDownX = x;
                        firstDownY = y;
                        isMovingHorizontal = false;
                        lastPosition=-1;
                        if(!mIsEnterTouchDown) {
                            mFirstPosState = getSelectItems().get(touchPosition);
                            mIsEnterTouchDown = true;
                        }
                        mFirstTouchDownPos=touchPosition;
                        Log.i(TAG, "Robin privacy mFirstTouchDownPos = " + mFirstTouchDownPos);
                        break;
                    // State is committed and cleared only after a horizontal drag. A plain tap
                    // returns false here so the GridView raises onItemClick instead.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        firstDownX = -1;
                        firstDownY = -1;
                        mIsEnterTouchDown = false;
                        if(isMovingHorizontal){
                            // The live selection becomes the committed baseline for the next drag.
                            for(int i=0;i<mCheckBoxs.size();i++){
                                everySelectItems.set(i,selectItems.get(i));
                            }
                            Log.i(TAG, "Robin privacy isEntryTouchMove = " + isEntryTouchMove + ", touchPos = " + touchPosition
                                    + ", mFirstTouchDownPos = " + mFirstTouchDownPos);
                            if(!isEntryTouchMove&&touchPosition == mFirstTouchDownPos){
                                if(mFirstPosState){
                                    mGallayChooseList.get(touchPosition).checked = false;
                                    selectItems.set(touchPosition, false);
                                    setCheckBox(touchPosition,false, 8);
                                }else{
                                    selectItems.set(touchPosition, true);
                                    mGallayChooseList.get(touchPosition).checked = true;
                                    everySelectItems.set(touchPosition,true);
                                    setCheckBox(touchPosition,true, 9);
                                }
                                updateActionBar();
                            }
                            mIsEnterTouchDown = false;
                            lastPosition=-1;
                            mMaxTouchPos=-1;
                            mMinTouchPos=-1;
                            mIsSetFirstPos=false;
                            mIsFirstMovePos=false;
                            isEntryTouchMove=false;
                            mHasSelected=false;
                            mRunableLastPos=-1;
                            // Stops the auto-scroll loop with the gesture.
                            if(handler!=null){
                                handler.removeCallbacks(runnable);
                            }
                            mGallaryChooseAdapter.notifyDataSetChanged();
                            isMovingHorizontal = false;
                        }
                        break;
                    // A move counts as horizontal once the sideways distance passes 40 dp and
                    // exceeds the vertical distance. At density 2.75 that is more than 110 px.
                    case MotionEvent.ACTION_MOVE:
                        int xd = Math.abs(firstDownX - x);
                        int yd = Math.abs(firstDownY - y);
                        float density = getContext().getResources().getDisplayMetrics().density;
                        int half = (int) (40 * density);
                        if (xd > half && xd > yd) {
                            isMovingHorizontal = true;
                            Log.i(TAG, "Robin multi Action Move xd > " + 50 + ", yd = " + Math.abs(firstDownY - y));
                        }

                        if(isMovingHorizontal){
                            // The first horizontal event fixes the anchor, and the range limits
                            // start there.
                            if(!mIsFirstMovePos){
                                mFirstTouchMovePos=touchPosition;
                                mMinTouchPos=mFirstTouchMovePos;
                                mMaxTouchPos=mFirstTouchMovePos;
                                mIsFirstMovePos=true;
                            }

                            // Takes the target state here if no down event set it.
                            if(!mIsEnterTouchDown){
                                mFirstPosState=getSelectItems().get(touchPosition);
                                mIsEnterTouchDown=true;
                            }

                            isEntryTouchMove=true;

                            updateActionBar();
                            // In an edge zone, the auto-scroll loop starts after 200 ms; the
                            // hasCallbacks check keeps a second loop from being queued. Outside
                            // the zones the loop is stopped.
                            if(isUpScroll||isDownScroll){
                                boolean hascalls=handler.hasCallbacks(runnable);
                                if(!hascalls){
                                    handler .postDelayed(runnable, 200);
                                }
                            }else{
                                if(handler!=null){
                                    handler.removeCallbacks(runnable);
                                }
                            }

                            // The finger is still on the same cell. The first time this happens on
                            // the anchor, the anchor alone is set to the target state; the event
                            // is consumed without recomputing the range.
                            if(lastPosition==touchPosition){
                                if(!mIsSetFirstPos&&lastPosition==mFirstTouchMovePos){
                                    mIsSetFirstPos=true;
                                    if(mFirstPosState){
                                        if(selectItems.get(mFirstTouchMovePos)){
                                            mGallayChooseList.get(mFirstTouchMovePos).checked = false;
                                            selectItems.set(mFirstTouchMovePos, false);
                                            setCheckBox(mFirstTouchMovePos,false, 6);
                                        }
                                    }else{
                                        if(!selectItems.get(mFirstTouchMovePos)){
                                            mGallayChooseList.get(mFirstTouchMovePos).checked = true;
                                            selectItems.set(mFirstTouchMovePos, true);
                                            setCheckBox(mFirstTouchMovePos,true, 7);
                                        }
                                    }
                                    mGallaryChooseAdapter.notifyDataSetChanged();
                                }
                                return true;
                            }

                            // In an edge zone, the runnable applies the range on its next tick;
                            // otherwise it is applied here.
                            if(isUpScroll||isDownScroll){

                            }else{
                                Log.i(TAG, "Robin privacy invoke selectAndunselect  pos = " + touchPosition);
                                selectAndunselect(touchPosition);
                            }
                            lastPosition=touchPosition;
                            mGallaryChooseAdapter.notifyDataSetChanged();
                        }else{
                            if(handler!=null){
                                handler.removeCallbacks(runnable);
                            }
                        }

                        break;
                }
                // Consumes the event only during a horizontal drag, so vertical swipes still
                // scroll the grid.
                isHandler=isMovingHorizontal;
            }
            return isHandler;
        }
    };

    /**
     * One grid entry. checked is the selection that is counted and encrypted. type is 1 for images
     * and 2 for videos. bSelectingState is set true on every item when selecting mode starts.
     * bitMap is recycled when the list is reloaded.
     */
    public class GallaryChooseItem extends CommonListItem {
        public boolean bSelectingState;
        public Bitmap bitMap;
        public boolean checked;
        public String path;
        public int type;
    }
}
