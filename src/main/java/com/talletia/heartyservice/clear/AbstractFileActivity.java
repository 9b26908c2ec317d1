/*
 * Base activity for screens that show a scanned TrashInfo tree and delete the selected entries.
 * Scan results reach mTrashListener.onScanFinished, which posts them to mHandler. On the main
 * thread the handler stores them in mTrashList and, in display-all mode, pads them with empty
 * entries for third-party apps before calling the subclass's refreshUI. The select-all action view
 * and the bottom buttons act on that same shared mTrashList. Confirming a delete starts
 * DeleteFilesTask, which deletes files on a pool thread under a partial wake lock, drives a
 * progress dialog, and then removes the matching database rows in one transaction. Subclasses
 * supply refreshUI and sendTrackEvent and reuse the refresh helpers for the menu, action bar and
 * buttons.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.ImageCacheAbstractActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.utils.ViewUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ButtonZTE;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class AbstractFileActivity extends ImageCacheAbstractActivity {

    private static final String TAG = "AbstractFileActivity";

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ProgressDialog mProgressDialog;
    protected TrashInfo mTrashList;
    protected String mTrashName;
    protected ButtonZTE cancelBtn, delBtn;
    private Menu mMenu;

    /** 加载图片控件 */
    protected View mLoadView = null;

    /** 启动来源 */
    public final static String SCAN_FLAG = "scan_flag";

    protected TextView mEmptyTextView;

    protected ImageView mEmptyImageView;

    protected int mFlag;

    protected int mScanType;

    protected boolean mDisplayAll;

    private static final int MSG_REFRESH = 1;
    protected ClearEngineInterface mClearEngineInterface;

    /**
     * mScanType starts at -1, which matches none of the scan types tested in showDeleteDialog and
     * doInBackground, so no card flag or size event is sent until a subclass sets it.
     */
    public AbstractFileActivity() {
        mTrashList = null;
        mProgressDialog = null;
        mTrashName = null;
        mMenu = null;
        mFlag = 0;
        mScanType = -1;
        mDisplayAll = false;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flag = getIntent().getIntExtra(SCAN_FLAG, 2);
        if (flag == 0) {
            mFlag = 0;
        }
        // mContext and mInflater are only set here, so initProgressDialog, showDeleteDialog and
        // initMenuBtns all rely on onCreate having run first.
        mClearEngineInterface = ClearEngineInterface.getInstance();
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The handler is built while the activity is constructed, so it runs on the main thread;
     * onScanFinished can be called from any thread and the UI work still happens here.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                // The previous list is replaced wholesale by the scan result, whose selection
                // getTrashList has already cleared.
                mTrashList = (TrashInfo) msg.obj;

                Log.d(TAG, "mDisplayAll=" + mDisplayAll + ",mScanType=" + mScanType + ", mTrashList=" + mTrashList);
                if (mDisplayAll) {
                    List<String> appWithDatas = new ArrayList<>();
                    Set<String> pkgList = InstalledPackages.getInstance().getThirdPartPackages().keySet();

                    // After this block mTrashList and its child list are both non-null, which the
                    // padding loop below relies on; each object is only created when it is null.
                    if (mTrashList == null || mTrashList.mChildTrashInfo == null
                            || mTrashList.mChildTrashInfo.size() < pkgList.size()) {
                        if (mTrashList == null) {
                            mTrashList = new TrashInfo();
                        }
                        if (mTrashList.mChildTrashInfo == null) {
                            mTrashList.mChildTrashInfo = new ArrayList<TrashInfo>();
                        }
                    }

                    // Gathers the package names that already have entries so that the loop below
                    // adds no duplicate rows.
                    if (mTrashList.mChildTrashInfo.size() > 0) {
                        for (TrashInfo trashInfo : mTrashList.mChildTrashInfo) {
                            appWithDatas.add(trashInfo.mPkg);
                        }
                    }

                    Log.d(TAG, "getThirdPartPackages.size=" + pkgList.size());
                    // 为没有数据的第三方应用补充空条目
                    for (String pkg : pkgList) {
                        // Example: if the installed third-party packages are a, b and c and the
                        // scan returned only a, then b and c get empty TrashInfo entries, but only
                        // when their app name is non-empty.
                        if (!appWithDatas.contains(pkg) && !TextUtils.isEmpty(InstalledPackages.getAppName(pkg))) {
                            TrashInfo trashInfo = new TrashInfo();
                            trashInfo.mPkg = pkg;
                            mTrashList.mChildTrashInfo.add(trashInfo);
                        }

                    }

                }

                if (TrashInfo.hasChild(mTrashList)) {
                    // The count includes any padding entries just added, so it matches the number
                    // of rows the subclass shows.
                    initMultiChoiceCount(mTrashList.mChildTrashInfo.size());
                }

                refreshUI();

                /** 加载图片控件 */
                if (mLoadView != null) {
                    // Hides the loading indicator once a result has been delivered, even when that
                    // result is empty or null.
                    mLoadView.setVisibility(View.GONE);
                }

                break;
            default:
                break;
            }
        }
    };

    protected abstract void refreshUI();

    /**
     * Only onScanFinished acts. The other callbacks are deliberately empty, so progress during the
     * scan is not shown by this class.
     */
    protected ClearEngineInterface.TrashListener mTrashListener = new ClearEngineInterface.TrashListener() {
        @Override public void onScanStarted(TrashInfo root) {

        }

        @Override public void onScanProcessChange(int process, String scanPath) {

        }

        @Override public void onTrashFound(long sizeSum) {

        }

        @Override public void onBackgroundCleaning() {
        }

        @Override
        public void onScanFinished(TrashInfo trashList) {
            // The message carries the already deselected tree to the main-thread handler, which
            // keeps all UI changes off the scan thread.
            Message msg = mHandler.obtainMessage(MSG_REFRESH, getTrashList(trashList));
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Clears the selection on the whole tree so that a fresh result starts with nothing selected.
     * A null tree is passed through unchanged.
     */
    protected TrashInfo getTrashList(TrashInfo trashInfo) {
        if (trashInfo != null) {
            trashInfo.setSelected(false);
        }
        return trashInfo;
    }

    protected void initProgressDialog() {
        // The dialog is created once and reused by later deletes. A dismiss, whether from back or
        // from onFinish, cancels the task that is still referenced in mDeleteFilesTask.
        if (mProgressDialog == null) {
            mProgressDialog = new HSProgressDialog(mContext);
            mProgressDialog.setProgressStyle(1);
            mProgressDialog.setCancelable(true);

            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    if (mDeleteFilesTask != null) {
                        mDeleteFilesTask.cancel(true);
                    }
                }
            });
        }
    }

    /**
     * Must run after the layout that contains button1 and button2 is set. refreshMenuBtns
     * dereferences delBtn, so call this before it.
     */
    protected void initMenuBtns() {
        cancelBtn = (ButtonZTE) findViewById(R.id.button1);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        delBtn = (ButtonZTE) findViewById(R.id.button2);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Passes the whole list. DeleteFilesTask later keeps only the selected items
                // through addSelectedItemToList.
                showDeleteDialog(mTrashList);
            }
        });
    }

    /**
     * Empty hook. Subclasses override it to size their multi-choice state after each scan result.
     */
    public void initMultiChoiceCount(int mCount_total) {

    }

    protected void selectAllMultiChoice(boolean isAll){
    
    }

    /**
     * The select-all view toggles the whole tree. When the state is 1 it deselects everything; for
     * any other state (0, 2 or another value) it selects everything. It then lets the subclass
     * redraw.
     */
    protected void initMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_all_menu, menu);
        mMenu = menu;
        MenuItem selectItem = mMenu.findItem(R.id.select_all);
        if (selectItem != null) {
            View selectBtn = selectItem.getActionView();
            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (mTrashList != null) {
                        if (mTrashList.getSelectState() == 1) {
                            mTrashList.setSelected(false);
                            selectAllMultiChoice(false);
                        } else {
                            mTrashList.setSelected(true);
                            selectAllMultiChoice(true);
                        }
                        refreshUI();
                    }
                }
            });
            // One refresh right after the menu exists, so the select-all view reflects the current
            // selection.
            refreshUI();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        initMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void refreshMenuBtns() {
        // The delete button is only updated when the tree has children. Select state 0 disables
        // it, and any other state enables it.
        if (TrashInfo.hasChild(mTrashList)) {
            if (mTrashList.getSelectState() == 0) {
                delBtn.setEnabled(false);
                ViewUtils.updateBottomButtonColor(getApplicationContext(), delBtn, false);
            } else {
                delBtn.setEnabled(true);
                ViewUtils.updateBottomButtonColor(getApplicationContext(), delBtn, true);
            }
        }
        View bottomBarView = findViewById(R.id.bottom_bar_panel);
        if (bottomBarView != null) {
            // The bottom bar is shown only while the tree's total size is above zero, and it is
            // hidden for a null list.
            if (mTrashList != null && mTrashList.getSize() > 0) {
                bottomBarView.setVisibility(View.VISIBLE);
            } else {
                bottomBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * actionBar comes from the superclass. With no list the subtitle shows 0 items and a zero
     * size.
     */
    protected void refreshActionBar() {
        if (actionBar != null) {
            int count = 0;
            long size = 0;
            if (mTrashList != null) {
                count = mTrashList.getSelectCount();
                size = mTrashList.getSelectSize();
            }
            actionBar.setSubtitle(getString(R.string.selected_number_and_size, count,
                StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), size)));
        }
    }

    protected void refreshMenu(){
        if (mMenu != null) {
            MenuItem selectItem = mMenu.findItem(R.id.select_all);
            if (selectItem != null) {
                // Without children the select-all item is hidden. Otherwise its view is activated
                // exactly when the select state is 1.
                if (TrashInfo.hasChild(mTrashList)) {
                    selectItem.setVisible(true);
                    View selectBtn = selectItem.getActionView();
                    if (mTrashList.getSelectState() == 1) {
                        selectBtn.setActivated(true);
                    } else {
                        selectBtn.setActivated(false);
                    }
                } else {
                    selectItem.setVisible(false);
                }
            }
        }
    }

    protected void showDeleteDialog(final TrashInfo trashInfo) {
        // mTrashName must be set by the subclass before this dialog is shown, because toLowerCase
        // is called on it.
        new AlertDialog.Builder(mContext).setTitle(R.string.confirm_delete)
                .setMessage(getString(R.string.confirm_delete_files, mTrashName.toLowerCase()))
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // A second confirmation is ignored while a task is still running, because
                        // onFinish is the only place that clears mDeleteFilesTask.
                        if (mDeleteFilesTask == null) {
                            // Scan type 5, and scan type 6 for that one package, record a handled
                            // value on ClearLoadCardViewInfo before deletion begins.
                            if (mScanType == 5) {
                                ClearLoadCardViewInfo.setHandled(2);
                            } else if (mScanType == 6
                                    && "com.tencent.mobileqq".equals(trashInfo.mPkg)) {
                                ClearLoadCardViewInfo.setHandled(3);
                            }

                            initProgressDialog();
                            mDeleteFilesTask = new DeleteFilesTask();
                            // Running on the thread pool means this task is not queued behind
                            // other AsyncTasks that use the default serial executor.
                            mDeleteFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trashInfo);
                            sendTrackEvent();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    protected abstract void sendTrackEvent();

    public DeleteFilesTask mDeleteFilesTask;

    /**
     * Progress goes through mTaskHandler rather than publishProgress, so updates can be throttled
     * and can carry the current node.
     */
    public class DeleteFilesTask extends AsyncTask<TrashInfo, TrashInfo, Void> {
        private static final int MSG_PUBLISH_INFO = 1;

        /**
         * Both counters are written on the worker thread and read by mTaskHandler on the main
         * thread.
         */
        int mProgress = 0;
        int mTotalCount = 0;

        /**
         * Created when the task is built in the dialog's click handler on the main thread, so its
         * messages touch the progress dialog on that thread.
         */
        Handler mTaskHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_PUBLISH_INFO:
                    TrashInfo trashInfo = (TrashInfo) msg.obj;
                    int currentMaxProgress = mProgressDialog.getMax();
                    // Max is set lazily because mTotalCount is still 0 in onPreExecute. The first
                    // message after the count is known sets it.
                    if (currentMaxProgress != mTotalCount) {
                        mProgressDialog.setMax(mTotalCount);
                    }
                    mProgressDialog.setProgress(mProgress);
                    if (trashInfo != null) {
                        mProgressDialog.setMessage(getString(R.string.deleting_files) + trashInfo.getName());
                    }
                    break;
                default:
                    break;
                }
            }
        };

        @Override protected void onPreExecute() {
            mProgressDialog.setMax(mTotalCount);
            mProgress = 0;
            mProgressDialog.setProgress(mProgress);
            mProgressDialog.setMessage(getString(R.string.deleting_files));
            mProgressDialog.show();
        }

        @Override protected Void doInBackground(TrashInfo... params) {
            Log.i(TAG, "DeleteFilesTask doInBackgroundend start");
            // Lowest priority keeps the file I/O from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

            PowerManager pm = (PowerManager) HeartyServiceApp.getApplication().getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running if the screen turns off mid-delete. The
            // timestamp makes each lock tag distinct.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeleteFilesTask" + System.currentTimeMillis());
            wl.acquire();
            List<TrashInfo> toDeleteFileList = null;
            try {
                TrashInfo trashInfo = params[0];
                if (trashInfo != null) {
                    toDeleteFileList = new ArrayList<TrashInfo>();
                    // Flattens the selected items into a list, and its size becomes the progress
                    // max. For example, three selected files give a bar whose max is 3.
                    trashInfo.addSelectedItemToList(toDeleteFileList);
                    mTotalCount = toDeleteFileList.size();
                }
                // With nothing selected the task returns at once, but the finally block still
                // releases the wake lock and passes the list, or null, to deleteSync.
                if (mTotalCount <= 0) {
                    return null;
                }

                // The first update carries no node, so it only sets the max and a zero progress
                // without a file name.
                mTaskHandler.sendMessage(Message.obtain(mTaskHandler, MSG_PUBLISH_INFO, null));
                long sumSize = 0;
                int done = 0;
                for (TrashInfo node : toDeleteFileList) {
                    if (isCancelled()) {
                        // Trims the list to the items already processed. For example, with 10
                        // items and cancellation seen on the 4th, done is 3 and only the first 3
                        // database rows are removed.
                        toDeleteFileList = toDeleteFileList.subList(0, done);
                        return null;
                    }

                    if (node != null) {
                        mProgress = mProgress + 1;
                        // 限制进度刷新频率
                        if (!mTaskHandler.hasMessages(MSG_PUBLISH_INFO)) {
                            mTaskHandler.sendMessageDelayed(Message.obtain(mTaskHandler, MSG_PUBLISH_INFO, node), 100);
                        }
                        // The size is added before deleteFile runs, and whatever deleteFile does,
                        // the total goes into the tracking event.
                        sumSize += node.mSize;
                        node.deleteFile();
                    }
                    done++;
                }

                // Scan types 0 to 4 map to tracking event names. Any other type sends no size
                // event.
                String trackName = null;
                if (mScanType == 1) {
                    trackName = "SE_deep_clear_audio";
                    sendTrackEvent(trackName, StringUtils.byteConverse2GMK(sumSize));
                } else if (mScanType == 2) {
                    trackName = "SE_deep_clear_video";
                    sendTrackEvent(trackName, StringUtils.byteConverse2GMK(sumSize));
                } else if (mScanType == 0) {
                    trackName = "SE_deep_clear_LargeFile";
                    sendTrackEvent(trackName, StringUtils.byteConverse2GMK(sumSize));
                } else if (mScanType == 3 || mScanType == 4) {
                    trackName = "SE_deep_clear_photo";
                    sendTrackEvent(trackName, StringUtils.byteConverse2GMK(sumSize));
                }

                // Drops a throttled update that is still pending, so it cannot reach the dialog
                // after onFinish dismisses it.
                mTaskHandler.removeMessages(MSG_PUBLISH_INFO);
                return null;
            } finally {
                // Runs on every exit, including cancellation and the early returns. A cancelled
                // run passes only the entries handled before it stopped. deleteSync() gets null
                // when no argument was given, and then does nothing.
                wl.release();
                deleteSync(toDeleteFileList);
                Log.i(TAG, "DeleteFilesTask doInBackground end");
            }
        }

        /**
         * Runs on the main thread after both normal completion and cancellation.
         */
        private void onFinish() {
            // Cleared before dismiss so that the dismiss listener finds no task to cancel, and so
            // that a new delete can be started.
            mDeleteFilesTask = null;

            // When removeNotExist() returns true the whole list is dropped, so refreshUI and the
            // menu helpers see null.
            if (mTrashList != null && mTrashList.removeNotExist()) {
                mTrashList = null;
            }
            refreshUI();

            try {
                // Any exception from dismiss is logged instead of being thrown out of the task
                // callback.
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        @Override protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            onFinish();
        }

        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onFinish();
        }
    }

    /**
     * Sends the event with the formatted deleted size under the key junk_size.
     */
    private void sendTrackEvent(String name, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("junk_size", str);
        ZteTrackManager.getInstance().sendEvent(name, bundle);
    }

    /**
     * Removes the database row for each entry inside a single transaction. A null list is skipped,
     * but an empty list still opens and commits an empty transaction.
     */
    protected void deleteSync(List<TrashInfo> deleteFileList) {
        Log.d(TAG, "deleteSync 000" + deleteFileList);
        if (deleteFileList != null) {
            SQLiteDatabase db = null;
            try {
                db = beginWriteDB();
                for (TrashInfo trashInfo : deleteFileList) {
                    Log.d(TAG, "trashInfo,mType=" + trashInfo.mType + ", mPath=" + trashInfo.mPath);
                    trashInfo.deleteFileDB(db);
                }
            } finally {
                // If beginWriteDB threw, db is still null and endWriteDB does nothing.
                endWriteDB(db);
            }
        }
    }

    protected SQLiteDatabase beginWriteDB() {
        SQLiteDatabase db = DeepClearDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    /**
     * The transaction is marked successful whenever it ends, including when it ends after an
     * exception in the delete loop, so rows removed before the failure are committed. Each step
     * catches its own exception so that endTransaction still runs.
     */
    protected void endWriteDB(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            try {
                db.endTransaction();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Image-cache hook: null and non-TrashInfo objects give a null path.
     */
    @Override protected String getPath(Object info) {
        if (info != null && info instanceof TrashInfo) {
            return ((TrashInfo) info).getPath();
        }
        return null;
    }

    /**
     * Image-cache hook: null and non-TrashInfo objects give no drawable.
     */
    @Override protected Drawable getDrawable(Object info) {
        if (info != null && info instanceof TrashInfo) {
            return ((TrashInfo) info).getIconDrawableSync();
        }
        return null;
    }

    /**
     * Maps select states 0, 1 and 2 to their checkbox backgrounds. Any other value falls back to
     * the state 0 image and also clears the background tint.
     */
    protected void setCheckImage(int selectStatus, ImageView view) {
        ThemeUtils.getCurrentThemeColor();
        switch (selectStatus) {
        case 0:
            view.setBackgroundResource(R.drawable.checkboxoff_on);
            break;
        case 1:
            view.setBackgroundResource(R.drawable.checkboxon_off);
            break;
        case 2:
            view.setBackgroundResource(R.drawable.checkbox_checked_partial);
            break;
        default:
            view.setBackgroundResource(R.drawable.checkboxoff_on);
            view.setBackgroundTintList(null);
            break;
        }
    }

}
