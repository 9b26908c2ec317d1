/*
 * Lists the images and then the videos of one MediaStore bucket, whose id arrives as the int extra
 * "id", in a three-column grid where the user ticks files and then encrypts them. Rows are loaded
 * synchronously without thumbnails, then listGallayChooseTask fills in each thumbnail on a pool
 * thread and posts a grid refresh per item. Pressing encrypt copies the ticked rows into
 * mChoosedFileList and runs encryTask, which drives the progress dialog only by posting messages
 * to mHandler. When that dialog is dismissed the grid is reloaded and thumbnail loading restarts,
 * and when the task ends without being cancelled it opens ImageVideoActivity.
 */
package com.talletia.heartyservice.privacy;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils.UpdatePD;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivacyGallayChooseActivity extends AbstractPrivacyActivity
	implements OnItemClickListener,OnItemLongClickListener{
	private static final String TAG = "PrivacyGallayChooseActivity";
	
	/**
	 * What codes for mHandler; background work posts these so that every dialog and adapter change
	 * happens on the UI thread.
	 */
	private static final int MsgRefreashGallayChoose = 1;
	private static final int MsgShowPD = 2;	
	private static final int MsgUpdatePD = 3;
	private static final int MsgUpdatePDMsg = 4;
	private static final int MsgDissmissPD = 5;	
	private static final int MsgRefreshWhenGetBitMap =6;
	/**
	 * Matches rows of the bucket bound to the single ? argument (the id extra as a string) and
	 * skips rows whose display name, file path or bucket name is empty.
	 */
	private static final String IMAGES_SELECTION = MediaStore.Images.Media.BUCKET_ID + "=? AND "
            + MediaStore.Images.Media.DISPLAY_NAME + "!='' AND "
            + MediaStore.Images.Media.DATA + "!='' AND "
            + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "!='' ";

	private static final String VIDEO_SELECTION = MediaStore.Video.Media.BUCKET_ID + "=? AND "
            + MediaStore.Video.Media.DISPLAY_NAME + "!='' AND "
            + MediaStore.Video.Media.DATA + "!='' AND "
            + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "!='' ";
	/**
	 * Only the file path and display name are read; the path drives thumbnailing and encryption,
	 * and the name is shown in the preview dialog.
	 */
	private static final String[] IMAGES_PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME};
    
	private static final String[] VIDEO_PROJECTION = new String[]{
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DISPLAY_NAME};
    
	private TextView mTitle;
    private View mAllBtn;
    /**
     * Bucket id from the intent; 0 when the extra is absent, which also keeps the encrypt bar
     * hidden.
     */
    private int id = 0;
    private GridView mGridView = null;
    private View strongbox_buttonbar = null;
    private Button encrypt = null;
    private encryTask mEncryTask = null;
    private listGallayChooseTask mListGallayChooseTask = null;
    
    /**
     * Every row of the grid, images first and then videos; adapter positions index straight into
     * this list.
     */
    private List<GallayChooseItem> mGallayChooseList = new ArrayList<GallayChooseItem>();
    /**
     * Ticked rows for one encryption run, refilled on each encrypt press; the list itself is also
     * the lock around its updates and around the copy encryTask takes.
     */
    private List<GallayChooseItem> mChoosedFileList = new ArrayList<GallayChooseItem>();
    private GallaryChooseAdapter mGallaryChooseAdapter = null;
    /**
     * True when every row is ticked, as recomputed by updateActionBar; it decides whether the all
     * button ticks or clears. With an empty list it is true because 0 equals 0.
     */
    private boolean choose_all = false;
    private Cursor mCurcor = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * UI-thread time at which the dialog was shown, or 0 after dismissal; dissmissPD compares the
     * current time against it.
     */
    private long dialogStartShowTime=0;
    
	@Override
	public void handleClickEvent(View v) {
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case MsgRefreashGallayChoose:
	            doRefreshGallaryChoose();
	        	break;
	        case MsgShowPD:
                // Max is the number of chosen files, so the per-file values sent by updatePD (1 to
                // n) fill the bar; with 4 files the bar reads 4/4 after the last one.
                mProgressDialog.setMessage(getString(R.string.global_encryption));
                mProgressDialog.setMax(mChoosedFileList.size());
                mProgressDialog.show();
                dialogStartShowTime = System.currentTimeMillis();
                setCustomAlertDialogStyle(mProgressDialog);
                mProgressDialog.setProgress(0);
	        	break;
	        case MsgUpdatePD:
	        	mProgressDialog.setProgress(msg.arg1);
	    		break;
	        case MsgUpdatePDMsg:
	            // Per-file progress text from the encryption callback; the file name goes through
	            // compressStr with 30 before being formatted together with the file number and
	            // percent.
	            Bundle data = msg.getData();
	            int num = data.getInt("num");
	            String percent = data.getString("percent");
	            String name = data.getString("name");
	            name = StringUtils.compressStr(name, 30);
	            mProgressDialog.setMessage(getString(R.string.pd_encry_msg, num, percent ,name));
	        	break;
	        case MsgDissmissPD:	        	
	        	// Any exception from dismiss is only logged, so the reload below still runs.
	        	try{
	        		mProgressDialog.dismiss();
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        	dialogStartShowTime = 0;
	        	// After destruction nothing is reloaded; otherwise the old thumbnail task is
	        	// cancelled first so its loop stops at its next isCancelled check or interrupted
	        	// sleep, then the rows are re-queried, the adapter is rebuilt and a fresh
	        	// thumbnail task starts.
	        	if (isDestroyed()) {
	        	    break;
	        	}
                if (mListGallayChooseTask != null) {
                    mListGallayChooseTask.cancel(true);
                    mListGallayChooseTask = null;
                }
                initGallaryChooseWithoutBitmap();
                askRefreshGallaryChoose();
                mListGallayChooseTask = new listGallayChooseTask();
                mListGallayChooseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	break;
	        case MsgRefreshWhenGetBitMap:
	        	// Posted once per thumbnail, so a bucket of 50 files causes 50 redraws of the
	        	// grid.
	        	mGallaryChooseAdapter.notifyDataSetChanged();
	    	break;
	            }
	    }
	};
	protected void onCreate(Bundle savedInstanceState) {
		setNeedCheckSD(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallay_view);
        initActionBar(getString(com.talletia.heartyservice.R.string.bucket_choose_divider), null);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        // Must run before initGallaryChooseWithoutBitmap, because that method ends in
        // updateActionBar, which dereferences mAllBtn and mTitle created here.
        setActionBar();
        mGridView = (GridView) findViewById(R.id.gridview);
        strongbox_buttonbar = findViewById(R.id.strongbox_buttonbar);
        strongbox_buttonbar.setVisibility(View.GONE);
        encrypt = (Button) findViewById(R.id.encrypt);
        encrypt.setOnClickListener(this);
        setButtonTheme(encrypt);
        
        // The dialog is created once and reused for every run. Cancelling it with the back key
        // (outside touches are ignored) cancels encryTask, which notices through isCancelled after
        // its current file, and AsyncTask then skips onPostExecute.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                if(mEncryTask != null){
                    mEncryTask.cancel(true);
                    mEncryTask =null;
                }
            }
        });
        
        id = getIntent().getIntExtra("id", 0);
        // The encrypt bar is shown only when a non-zero bucket id was passed.
        if(id != 0){
        	strongbox_buttonbar.setVisibility(View.VISIBLE);
        }
        // Rows are loaded synchronously here so the grid can be built at once; thumbnails follow
        // from the background task.
        initGallaryChooseWithoutBitmap();
        askRefreshGallaryChoose();
        mListGallayChooseTask = new listGallayChooseTask();
        mListGallayChooseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onDestroy() {
	    // Both tasks are cancelled before the bitmaps are recycled, and each bitMap field is
	    // nulled before its bitmap is recycled; all of this happens before super.onDestroy.
	    if (mEncryTask != null) {
            mEncryTask.cancel(true);
            mEncryTask =null;
        }
        if (mListGallayChooseTask != null) {
            mListGallayChooseTask.cancel(true);
            mListGallayChooseTask = null;
        }
        try {
            for (GallayChooseItem obj : mGallayChooseList) {
                Bitmap tempBitMap  = obj.bitMap;
                obj.bitMap=null;
                if (tempBitMap != null)
                    tempBitMap.recycle();
            }
            mGallayChooseList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
	    super.onDestroy();
	}
	
	
	/**
	 * Builds a new adapter over the same list object on each call instead of reusing the old one;
	 * it must run on the UI thread, so other code reaches it through askRefreshGallaryChoose.
	 */
	private void doRefreshGallaryChoose() {
    
        mGridView.setNumColumns(3);
        mGallaryChooseAdapter = new GallaryChooseAdapter(this, mGallayChooseList);
		mGridView.setAdapter(mGallaryChooseAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
    
	}
	
	private void askRefreshGallaryChoose() {
    
        mHandler.sendMessage(mHandler.obtainMessage(MsgRefreashGallayChoose));
    
	}
	
	
	/**
	 * This and the next wrappers only post to mHandler, so encryTask can call them from its worker
	 * thread.
	 */
	private void showPD() {
    
        mHandler.sendMessage(mHandler.obtainMessage(MsgShowPD));
    
	}
	
	/**
	 * value is the count of files already encrypted in the current run.
	 */
	private void updatePD(int value) {
    
        Message msg = mHandler.obtainMessage(MsgUpdatePD);
        msg.arg1 = value;
        mHandler.sendMessage(msg);
    
	}
	
	private void updateEncryptMsg(int num,String percent,String name){
		Message msg = mHandler.obtainMessage(MsgUpdatePDMsg);
		Bundle data = new Bundle();
		data.putInt("num", num);
		data.putString("percent", percent);
		data.putString("name", name);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The delay is a flat 1000 ms, not the time remaining: a dialog shown at 5000 ms and dismissed
	 * at 5400 ms stays until about 6400 ms. If the show message has not been handled yet,
	 * dialogStartShowTime is still 0 and no delay is added.
	 */
	private void dissmissPD() {
		int delayTime = 0;		
		// keep the progress dialog visible for at least one second
		if(System.currentTimeMillis() - dialogStartShowTime < 1000L){
			delayTime = 1000;
		}
		LogUtil.i(TAG, "delayTime="+delayTime);		
		
	    mHandler.sendMessageDelayed(mHandler.obtainMessage(MsgDissmissPD), delayTime);	  
	}
  	
	
    /**
     * Rebuilds the rows from MediaStore without thumbnails: old bitmaps are recycled and the list
     * is cleared, then image rows (type 1) are appended, then video rows (type 2), all unticked.
     */
    private void initGallaryChooseWithoutBitmap() {
        
        try{
            for (GallayChooseItem obj : mGallayChooseList) {
                Bitmap tempBitMap  = obj.bitMap;
                obj.bitMap=null;
                if (tempBitMap != null) {
                    tempBitMap.recycle();
                }
            }
            mGallayChooseList.clear();
            
            // The mCurcor field holds each cursor in turn; it is closed after the image pass and
            // again in finally, so an exception in either pass does not leave a cursor open.
            mCurcor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGES_PROJECTION, IMAGES_SELECTION, new String[] { String.valueOf(id) }, null);
    
            if (mCurcor != null && mCurcor.getCount() > 0){
                while (mCurcor.moveToNext()) {
                GallayChooseItem localGallayChooseItem = new GallayChooseItem();          
                localGallayChooseItem.setRefName(mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                localGallayChooseItem.path = mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Images.Media.DATA));          
                localGallayChooseItem.checked=false;
                localGallayChooseItem.type = 1;
                                    
                mGallayChooseList.add(localGallayChooseItem);
                }
            }
            
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor = null;
            }
    
    
            mCurcor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                    VIDEO_SELECTION, new String[] { String.valueOf(id) }, null);
            if (mCurcor != null && mCurcor.getCount() > 0) {
                while (mCurcor.moveToNext()) {
                GallayChooseItem localGallayChooseItem = new GallayChooseItem();          
                localGallayChooseItem.setRefName(mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                localGallayChooseItem.path = mCurcor.getString(mCurcor.getColumnIndex(MediaStore.Video.Media.DATA));
                localGallayChooseItem.checked=false;
                localGallayChooseItem.type = 2;
                                 
                mGallayChooseList.add(localGallayChooseItem);
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (mCurcor != null) {
                mCurcor.close();
                mCurcor = null;
            }
        }
        updateActionBar();    
 
    }
	
	
	
	/**
	 * Runs on the thumbnail task's thread and writes each row's bitMap in list order. GIF paths go
	 * through DecodeUtils.decodeThumbnail with size 150, other images and all videos through
	 * ThumbnailUtils at MICRO_KIND. An IllegalArgumentException for one file leaves its bitMap
	 * unchanged and moves on to the next.
	 */
	public void initGallaryChooseBitmap(AsyncTask task){      
		try{
		    if(mGallayChooseList.size() > 0){
		        for (GallayChooseItem loaclGallayChooseItem : mGallayChooseList) {
		            // Checked before each file, so a cancelled task stops between files.
		            if (task.isCancelled()) return;
		        	try{
			        	if(loaclGallayChooseItem.type == 1){
			        	    if(loaclGallayChooseItem.path.endsWith(".gif")){
			        	        loaclGallayChooseItem.bitMap = DecodeUtils.decodeThumbnail(loaclGallayChooseItem.path, null, 150);
			                } else{
	                            loaclGallayChooseItem.bitMap = ThumbnailUtils.createImageThumbnail(loaclGallayChooseItem.path, MediaStore.Images.Thumbnails.MICRO_KIND);
	                        }
			        	} else {
			        	    loaclGallayChooseItem.bitMap = ThumbnailUtils.createVideoThumbnail(loaclGallayChooseItem.path, MediaStore.Images.Thumbnails.MICRO_KIND);
			        	}
		        	}catch (IllegalArgumentException e) {
			            e.printStackTrace();
			        }
					mHandler.sendEmptyMessage(MsgRefreshWhenGetBitMap);
					// The 1 ms sleep gives cancel(true) a point at which to interrupt the thread;
					// the InterruptedException is caught outside the loop and ends the whole pass.
					Thread.sleep(1);
		        }
		    }
		}catch (InterruptedException e){
	        e.printStackTrace();
	    }
	}   
	
	
    /**
     * View holder of the last clicked cell, used only inside onItemClick.
     */
    private GallaryChooseAdapter.Item item = null;
    /**
     * Row chosen by the last long click; the preview dialog reads it when it is built, prepared
     * and confirmed.
     */
    private GallayChooseItem mGallayChooseItem = null;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checkbox image is swapped directly on the clicked cell's holder, without notifying
		// the adapter. position indexes mGallayChooseList because the adapter is built over that
		// list, and the id parameter here shadows the bucket id field.
		item = (GallaryChooseAdapter.Item) view.getTag();
		GallayChooseItem localGallayChooseItem = mGallayChooseList.get(position);
		if(!localGallayChooseItem.checked){
			item.imageChecked.setImageResource(R.drawable.checkbox_checked);
			localGallayChooseItem.checked = true;
		}else{
			item.imageChecked.setImageResource(R.drawable.checkbox_unchecked);
			localGallayChooseItem.checked = false;
		}
		updateActionBar();
	}
	
	
	public void onClick(View v) {
    
		switch (v.getId()) {
		case R.id.all_button:
			if (mGallayChooseList.size() > 0){
				// With choose_all true every row is cleared, otherwise every row is ticked; for
				// example, 2 of 5 ticked gives choose_all false, so all 5 become ticked.
				if (!choose_all) {
                for (GallayChooseItem localGallayChooseItem : mGallayChooseList)
                    localGallayChooseItem.checked = true;  
				} else{
                for (GallayChooseItem localGallayChooseItem : mGallayChooseList)
                    localGallayChooseItem.checked = false;
                }
                updateActionBar();
                mGallaryChooseAdapter.notifyDataSetChanged();
			}
			break;        
		case R.id.encrypt:
			synchronized(mChoosedFileList){
				// The chosen list is rebuilt from the ticked rows on every press; encryTask starts
				// only if at least one row is ticked, so a press with none ticked does nothing.
				mChoosedFileList.clear();
			}
			if (mGallayChooseList.size() > 0){
			    boolean startEncryTask = false;
				for (GallayChooseItem localGallayChooseItem : mGallayChooseList) {
					if (localGallayChooseItem.checked) {
						synchronized(mChoosedFileList){
							mChoosedFileList.add(localGallayChooseItem);
							startEncryTask=true;
						}
					}
				}
				if (startEncryTask) {
				    mEncryTask = new encryTask();
				    mEncryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The row is kept in a field because showDialog passes only the dialog id.
        mGallayChooseItem = mGallayChooseList.get(position);
        showDialog(1);
        return true;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // The Activity builds dialog 1 once and caches it, so the message set here covers only the
	    // first long click; onPrepareDialog refreshes it for later ones.
	    Builder builder = null;
        switch (id) {
        case 1:
            builder = new Builder(this);  
            builder.setMessage(getString(R.string.show_temp,mGallayChooseItem.getRefName()));                
            builder.setPositiveButton(R.string.global_ok,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                        	// Type 1 rows open in the image viewer and every other type in the
                        	// video viewer.
                        	if (mGallayChooseItem.type == 1){
                                PrivacyHelper.showImage(PrivacyGallayChooseActivity.this, mGallayChooseItem.path);
                        	}else{
                                PrivacyHelper.showVideo(PrivacyGallayChooseActivity.this, mGallayChooseItem.path);
                        	}
                            dialog.dismiss();
                        }                
                    });
            builder.setNegativeButton(R.string.global_cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            break;            
        default:

        }
        
        return builder.create();
	  
	}
	
	 @Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
	     switch (id) {
	     case 1:
	         // Reapplies the current row's message and the custom style each time the cached
	         // dialog is shown.
	         AlertDialog mAlertNoAppDlg = (AlertDialog) dialog;
	         mAlertNoAppDlg.setMessage(getString(R.string.show_temp,mGallayChooseItem.getRefName()));
	         setCustomAlertDialogStyle(mAlertNoAppDlg);
	         break;
	         
	     default:
	     }
	 }
    
	/**
	 * One grid row. path is the file path from MediaStore, type is 1 for images and 2 for videos,
	 * checked is the tick state, and bitMap is the thumbnail, which stays null until loaded or if
	 * loading failed. The activity recycles these bitmaps when the list is rebuilt or destroyed.
	 */
	public class GallayChooseItem extends CommonListItem{
		public String path;
		public int type;
	    public boolean checked;		
	    public Bitmap bitMap;
	}
	
	 private class encryTask extends AsyncTask<Void, Void, Void> {
	        /**
	         * Forwards per-file progress callbacks from StandardInterfaceUtils.encry to
	         * updateEncryptMsg, which posts them to mHandler.
	         */
	        private UpdatePD mUpdatePD = new UpdatePD() {
                @Override
                public void updatePDMsg(int num, String percent, String name) {
                    updateEncryptMsg(num, percent, name);
                }
            };
            
	        @Override
	        protected Void doInBackground(Void... params) {	    		           
	            // Shows the dialog by message, copies the chosen rows under the list lock, and
	            // marks the grid for refresh before the first file is processed.
	            showPD(); 
	            if(mChoosedFileList.size() > 0){
	            	List<GallayChooseItem> temp = null;
	            	int num = 1;
	            	boolean refreshFlag = true;
	            	synchronized (mChoosedFileList) {
	            		// Working on a copy means a later encrypt press, which clears
	            		// mChoosedFileList, does not change the loop already in progress.
	            		temp = new ArrayList<GallayChooseItem>(mChoosedFileList);
	            	}
    				PrivacyModel.getInstance().setNeedRefreshGrid(refreshFlag);
	            	for (GallayChooseItem localGallayChooseItem : temp) {
                        boolean ret = false;	            		
                        // Mode passed to encry: 1 for images, 2 for videos whose path ends in one
                        // of the listed extensions, and 3 for other videos. The match is
                        // case-sensitive and has no dot, so "clip.MP4" gets 3 and "clip.mp4" gets
                        // 2.
                        if (localGallayChooseItem.type == 1) {
                            ret = StandardInterfaceUtils.encry(num, localGallayChooseItem.path,
                                            1, mUpdatePD,
                                            localGallayChooseItem.bitMap);
                        } else {
                            if (localGallayChooseItem.path.endsWith("3gp") || localGallayChooseItem.path.endsWith("avi")
                                    || localGallayChooseItem.path.endsWith("mp4") || localGallayChooseItem.path.endsWith("rmvb")
                                    || localGallayChooseItem.path.endsWith("mkv") || localGallayChooseItem.path.endsWith("vob")
                                    || localGallayChooseItem.path.endsWith("mov")) {
                                ret = StandardInterfaceUtils.encry(num, localGallayChooseItem.path,
                                                2, mUpdatePD,
                                                localGallayChooseItem.bitMap);
                            } else{                                
                                ret = StandardInterfaceUtils.encry(num, localGallayChooseItem.path,
                                                3, mUpdatePD,
                                                localGallayChooseItem.bitMap);
                            }
                        }

	            		// A failed file or a cancel stops the run at once, so later files are not
	            		// attempted; the dialog is still dismissed, which reloads the grid.
	            		if (!ret || isCancelled()) {
	    					dissmissPD();
	    					Log.e(TAG, "cancel or error");
	    					return null;
	    				}
	    				// num counts completed files from 1, so the progress after the third file
	    				// is 3.
	    				updatePD(num);
	    				++num;	
	            	}  
	            }
				dissmissPD();
	            return null;    
	        }
	        
	        @Override
	        protected void onPostExecute(Void result) {
	        	mEncryTask = null;
	        	Intent intent = new Intent(PrivacyGallayChooseActivity.this, ImageVideoActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				StandardInterfaceUtils.startActivitySafe(PrivacyGallayChooseActivity.this, intent);
	        }
	 }

	 private class listGallayChooseTask extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected Void doInBackground(Void... arg0) {
	            initGallaryChooseBitmap(this); 
	            return null;
	        }
	        
	        @Override
	        protected void onPostExecute(Void result) {
	        	// Clearing the field marks that no thumbnail task is running.
	        	mListGallayChooseTask = null;
	        }
	 }
    /**
     * Replaces the standard title with a custom view that holds the all button, the selection
     * title and a back control calling onBackPressed; the all button and the encrypt button share
     * this activity's onClick.
     */
    @SuppressWarnings("deprecation")
    private void setActionBar() {

        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setNavigationMode(16);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View customNav = inflator.inflate(R.layout.apks_actionbar_customview, null);

        mAllBtn = customNav.findViewById(R.id.all_button);
        mAllBtn.setOnClickListener(this);
        mTitle = (TextView) customNav.findViewById(R.id.custom_text);
        View back = (View) customNav.findViewById(R.id.actionbar_back);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyGallayChooseActivity.this.onBackPressed();
            }
        });
        
        updateActionBar();

        actionBar.setCustomView(customNav);
    }
    
    /**
     * Counts ticked rows, sets choose_all and the all button's activated state, and shows either
     * the count followed by the selected text or the tap-to-select prompt. Called after every tick
     * change and after each reload.
     */
    private void updateActionBar() {
        int mSelCount = 0;
        for (GallayChooseItem item : mGallayChooseList) {
            if (item.checked)
                mSelCount++;
        }
        
        choose_all = (mSelCount == mGallayChooseList.size());
        
        mAllBtn.setActivated(choose_all);
        
        if (mSelCount > 0) {
            mTitle.setText(mSelCount + " " + getResources().getString(R.string.apks_selected));
        } else {
            mTitle.setText(R.string.tap_to_select);
        }
    }
}
