/*
 * Browses a directory tree on the external or internal storage. It lists entries that are not
 * hidden, with folders ahead of files, and lets the user pick several files to send to an
 * encryption task. onCreate chooses the starting root from the "open_dir" extra and calls openDir,
 * which checks the target and stores it in mNextDir before calling loadData. loadData moves it
 * into mCurDir and lists it, building the items inline or through FileLoadTask; either way they
 * end in handleLoadDataComplete, which fills mItems, sets the toolbar title and caches a storage
 * root's listing in rootDirList. Back walks up one level at a time until a storage root is
 * reached.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppSortComparator;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.ListViewMultiChoiceTouchListener;
import com.talletia.heartyservice.common.utils.FileTypeUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.mifavor.widget.CheckBoxZTE;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManagerActivity extends FilesActivity {

    /**
     * Names starting with this prefix count as hidden in mFileFilter, on top of File.isHidden.
     */
    private static final String DOT_HIDDEN_FILE = ".";
    private ListViewMultiChoiceTouchListener mTouchListener;

    /**
     * The directory on screen; loadData replaces it with the pending mNextDir, or with
     * getDefaultDir when it ends up missing or not a directory.
     */
    private File mCurDir = null;
    /**
     * Pending target set by openDir and set back to null by loadData once taken; null also marks
     * an invalid or absent target.
     */
    private File mNextDir = null;
    /**
     * Number of non-directory rows in the current listing, counted in handleLoadDataComplete;
     * onItemClick compares the selection size with it to tell whether every file is selected.
     */
    private int mCurrSelectAllItem = 0;

    /**
     * Sorts folders and files as two separate groups in obtainFileDatas.
     */
    private Comparator<CommonListItem> mComparator = new AppSortComparator();

    private FileFilter mFileFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            // An entry is rejected if either check fires, so ".nomedia" is dropped by name even if
            // the platform does not report it hidden.
            return !pathname.getName().startsWith(DOT_HIDDEN_FILE) && !pathname.isHidden();
        }
    };

    /**
     * The background listing in flight, kept so a newer load or onDestroy can cancel it.
     */
    private FileLoadTask fileLoadTask;
    private ProgressDialog loadProgress;
    /**
     * Items built for a storage root, reused when loadData reopens that root so it is not listed
     * again; set to null after an encryption result that asks for a refresh.
     */
    private List<FileData> rootDirList;
    private static final String[] ROOT_PATHS = {"/", "/mnt", "/storage", "/storage/emulated"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCommonComponent();

        emptyView.setText(mNoItemRes);
        emptyImage.setImageResource(mEmptyImageRes);
        // Must be set before subTitle is read below, or the toolbar would get no subtitle.
        mSubTitleRes = R.string.tap_to_select;
        mButton2.setText(R.string.global_encryption);

        ListView mListView = (ListView) findViewById(R.id.select_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setEmptyView(mEmptyContainer);

        mTouchListener = new ListViewMultiChoiceTouchListener(this, mListView, mAdapter);
        mListView.setOnTouchListener(mTouchListener);

        // Without the extra the value is 1, so the external SD card is opened unless the caller
        // passes something else.
        int openDir = getIntent().getIntExtra("open_dir", 1);

        String subTitle = "";
        if (mSubTitleRes != 0) {
            subTitle = getString(mSubTitleRes);
        }
        if (openDir == 1) {
            mTitleRes = R.string.sd_card;
            initToolBar(getString(R.string.sd_card), subTitle);
            // open sd card by default
            openDir(SDUtils.getExternalSD(), true);
        } else {
            mTitleRes = R.string.phone;
            initToolBar(getString(R.string.phone), subTitle);
            // Forcing the load means that even if this directory is missing and mNextDir stays
            // null, loadData still runs and falls back to getDefaultDir.
            openDir(SDUtils.getInternalSD(), true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateEmptyLayout();
        ListView mListView = (ListView) findViewById(R.id.select_list);
        // The empty view is attached again after updateEmptyLayout so the list keeps using
        // mEmptyContainer in the new configuration.
        mListView.setEmptyView(mEmptyContainer);
    }

    @Override
    public void handleClickEvent(View view) {
        switch (view.getId()) {
            case R.id.button2:
                String viewText = ((Button) view).getText().toString();
                // Encryption starts only when the button label matches the global encryption text,
                // ignoring case; with any other label this case does nothing.
                if (getString(R.string.global_encryption).equalsIgnoreCase(viewText)) {
                    onEncryptClick();
                }
                break;
            case R.string.global_encryption:
                onEncryptClick();
                break;
            default:
                super.handleClickEvent(view);
        }
    }

    /**
     * Gathers the File behind each selected row and starts encryption on them; RESULT_OK is set as
     * soon as the task starts, not when it ends.
     */
    private void onEncryptClick() {
        List<File> list = new ArrayList<>();
        for (CommonListItem sItem : mSelectedList) {
            // The cast holds because every item this activity puts in the adapter is a FileData.
            FileData fileData = (FileData) sItem;
            list.add(fileData.file);
        }
        startEncryptTask(list, FileType.FILE);

        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_all_menu, menu);
        selectAllItem = menu.findItem(R.id.select_all);
        if (selectAllItem != null) {
            View view = selectAllItem.getActionView();
            view.setOnClickListener(this);
        }
        // The select-all action is hidden while showOptionMenu is set.
        selectAllItem.setVisible(!showOptionMenu);
        Log.e("PrivacyCommTag", "onCreateOptionsMenu: fileManagerActivity ...");
        setSelectAllChecked();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void selectAll() {
        // Toggles: when all is selected, clear the selection and the touch listener's marks;
        // otherwise add each row not yet selected.
        if (mSelectAll) {
            mSelectedList.clear();
            if (mTouchListener != null) {
                mTouchListener.clearSelected();
            }
            mSelectAll = false;
        } else {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                FileData item = (FileData) mAdapter.getItem(i);
                // Directories are skipped, so select all covers only files, matching the count in
                // mCurrSelectAllItem; the contains check keeps rows from being added twice.
                if (!mSelectedList.contains(item) && !item.file.isDirectory()) {
                    mSelectedList.add(mAdapter.getItem(i));
                    if (mTouchListener != null) {
                        mTouchListener.setSelectItems(i, true);
                    }
                }
            }
            mSelectAll = true;
        }
        refreshUI(0);
        updateActionBar();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // long clicks are consumed without any action
        return true;
    }

    /**
     * Tries the external SD, then the internal SD, then a File built from the raw external path;
     * returns null only when all three are unavailable.
     */
    private File getDefaultDir() {
        File defaultDir = SDUtils.getExternalSD();
        if (defaultDir == null) {
            defaultDir = SDUtils.getInternalSD();
        }
        if (defaultDir != null) {
            defaultDir = defaultDir.getAbsoluteFile();
        } else {
            String defaultDirPath = SDUtils.getJustExternalSDPath();
            if (defaultDirPath != null) {
                defaultDir = new File(defaultDirPath);
            }
        }
        return defaultDir;
    }

    /**
     * One dialog is reused while it lives; back can cancel it, but taps outside it cannot.
     */
    private void showProgressBar() {
        if (loadProgress == null) {
            loadProgress = new HSProgressDialog(this);
            loadProgress.setCancelable(true);
            loadProgress.setCanceledOnTouchOutside(false);
        }
        loadProgress.setMessage(getString(R.string.widget_text_default));
        loadProgress.show();
    }

    private void hideProgressBar() {
        if (loadProgress != null) {
            loadProgress.dismiss();
            // Setting it to null makes the next showProgressBar build a new dialog instead of
            // reusing a dismissed one.
            loadProgress = null;
        }
    }

    @Override
    protected void loadData(boolean force) {
        // Loads only when forced or when mNextDir names a directory other than mCurDir; e.g.
        // openDir on the directory already shown, with forceRefresh false, does not reload.
        if (force || (mNextDir != null && !mNextDir.equals(mCurDir))) {
            // When forced with no pending target, mCurDir becomes null here and is replaced by the
            // default directory below.
            mCurDir = mNextDir;
            mNextDir = null;

            // Cancelling before mItems is cleared keeps an older listing task from adding its rows
            // to the new directory.
            cancelFileLoadTask();

            super.loadData(force);

            mItems.clear();
            // Selection marks follow row positions, so they are cleared together with the items.
            mTouchListener.clearSelected();

            File[] fileList;

            if (mCurDir == null || !mCurDir.exists() || !mCurDir.isDirectory()) {
                mCurDir = getDefaultDir();
            }

            if (mCurDir != null) {
                // A storage root is matched by exact absolute-path string equality with SDUtils'
                // paths; only then may the cached rootDirList be used.
                if ((mCurDir.getAbsolutePath().equals(SDUtils.getJustExternalSDPath())
                                || mCurDir.getAbsolutePath().equals(SDUtils.getJustInternalSDPath())) && rootDirList != null) {
                    Log.d("PrivacyCommTag", "use root dir cache!");
                    handleLoadDataComplete(rootDirList);
                } else {
                    try {
                        // A listing that throws is treated like one that cannot be read, giving
                        // null and, below, an empty list.
                        fileList = mCurDir.listFiles(mFileFilter);
                    } catch (Exception e) {
                        Log.d("PrivacyCommTag", " Exception e " + e.getMessage());
                        fileList = null;
                    }

                    // Listings over 20 entries are filtered and sorted on a background task; any
                    // task still running was cancelled above so only the newest listing lands.
                    if (fileList != null && fileList.length > 20) {
                        Log.d("PrivacyCommTag", " fileList.length > 20");
                        fileLoadTask = new FileLoadTask(fileList);
                        fileLoadTask.execute();
                    } else {
                        Log.d("PrivacyCommTag", " fileList.length < 20");
                        // A null listing reaches obtainFileDatas, which returns an empty list, so
                        // the empty view shows.
                        handleLoadDataComplete(obtainFileDatas(fileList));
                    }
                }
            }
        }
    }

    /**
     * Keeps only entries that are writable, have a length above zero and pass both PrivacyFacade
     * checks; null input gives an empty list. FileLoadTask also calls it off the main thread, so
     * it touches no views.
     */
    private List<FileData> obtainFileDatas(File[] fileList) {
        List<FileData> addDirs = new ArrayList<>();
        if (fileList != null) {
            List<FileData> tempDirs = new ArrayList<>();
            List<FileData> tempFiles = new ArrayList<>();
            for (File file : fileList) {
                if (file.canWrite() && file.length() > 0 && !PrivacyFacade.isFileterFiles(file.getAbsolutePath())
                        && !PrivacyFacade.is3dOrLivePhoto(file.getAbsolutePath())) {
                    FileData filedata = new FileData();
                    filedata.file = file;
                    filedata.name = file.getName();
                    filedata.setRefName(filedata.name);
                    if (file.isDirectory()) {
                        tempDirs.add(filedata);
                    } else {
                        tempFiles.add(filedata);
                    }
                }
            }

            // Sorting the two groups apart keeps every folder ahead of every file, whatever order
            // mComparator gives.
            if (!tempDirs.isEmpty()) {
                Collections.sort(tempDirs, mComparator);
            }
            addDirs.addAll(tempDirs);

            if (!tempFiles.isEmpty()) {
                Collections.sort(tempFiles, mComparator);
            }
            addDirs.addAll(tempFiles);
        }
        return addDirs;
    }

    private void handleLoadDataComplete(List<FileData> fileDatas) {
        // Appends, relying on loadData having cleared mItems first.
        mItems.addAll(fileDatas);
        // The touch listener is sized to the new row count before the list is refreshed.
        mTouchListener.initData(mItems.size());
        if (mCurDir != null) {
            String path = getShowPath(mCurDir.getAbsolutePath());
            int index = path.lastIndexOf("/");
            // The title is the last segment of the display path; e.g. external root +
            // "/DCIM/Camera" shows as the SD card label + "/DCIM/Camera" and gives "Camera", while
            // the root itself keeps the whole label.
            String name = path.substring(index + 1);
            updateToolBarTitle(name);
        } else {
            updateToolBarTitle("no dir");
        }

        refreshUI(0);

        // Also runs when fileDatas came from the cache, which just stores the same list again.
        if (mCurDir.getAbsolutePath().equals(SDUtils.getJustExternalSDPath())
                || mCurDir.getAbsolutePath().equals(SDUtils.getJustInternalSDPath())) {
            rootDirList = fileDatas;
        }

        mCurrSelectAllItem = 0;
        // Counts over the adapter after refreshUI, skipping directories, since only files can be
        // selected.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            FileData item = (FileData) mAdapter.getItem(i);
            if (!item.file.isDirectory()) {
                mCurrSelectAllItem++;
            }
        }
        Log.d("PrivacyCommTag", "mCurrSelectAllItem = " + mCurrSelectAllItem);
    }

    /**
     * Swaps a storage root prefix for its label; when both roots prefix the path, the longer
     * external one wins. E.g. internal "/a" and external "/a/b" turn "/a/b/c" into the SD card
     * label + "/c".
     */
    private String getShowPath(String path) {
        if (path != null) {
            String internalSDPath = SDUtils.getJustInternalSDPath();
            String externalSDPath = SDUtils.getJustExternalSDPath();
            if (internalSDPath != null && path.startsWith(internalSDPath)) {
                if (externalSDPath != null && path.startsWith(externalSDPath) && externalSDPath.length() > internalSDPath.length()) {
                    path = getString(R.string.sd_card) + path.substring(externalSDPath.length());
                } else {
                    path = getString(R.string.phone) + path.substring(internalSDPath.length());
                }
            } else if (externalSDPath != null && path.startsWith(externalSDPath)) {
                path = getString(R.string.sd_card) + path.substring(externalSDPath.length());
            }
        }

        return path;
    }

    @Override
    public View updateViewInfo(final CommonListItem listItem, final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.file_list_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.checkBox = (CheckBoxZTE) convertView.findViewById(R.id.checkbox);
            // The holder is kept in the view's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileData item = (FileData) listItem;
        File file = item.file;
        holder.textView.setText(item.name);
        holder.imageView.setImageResource(getIconRes(file));

        // A recycled row may still carry a file's styling, so the folder branch clears background,
        // tint and padding.
        if (item.file.isDirectory()) {
            holder.imageView.setBackground(null);
            holder.imageView.setImageTintMode(null);
            holder.imageView.setImageTintList(null);
            holder.imageView.setPadding(0, 0, 0, 0);
        } else {
            holder.imageView.setBackground(getDrawable(R.drawable.round_plat));
            holder.imageView.setImageTintMode(PorterDuff.Mode.SRC_IN);
            holder.imageView.setImageTintList(ColorStateList.valueOf(getColor(R.color.white)));
            int padding = (int) getResources().getDimension(R.dimen.padding02);
            holder.imageView.setPadding(padding, padding, padding, padding);
        }

        // Runs on each bind because a recycled checkbox may now belong to another position.
        mTouchListener.setCheckBox(position, holder.checkBox);

        if (item.file.isDirectory()) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is removed before setChecked so restoring a recycled row's state does
            // not call checkedChanged.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mSelectedList.contains(listItem));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Log.i("PrivacyCommTag", "Alex pos = " + position + ", isChecked = " + isChecked);

                    checkedChanged(buttonView, isChecked, listItem);
                }

            });
        }
        return convertView;
    }

    @Override
    protected void checkItem(CommonListItem item) {
    }

    @Override
    protected void checkedChanged(View view, boolean isChecked, CommonListItem item) {
        // The first box checked moves NORMAL to SELECTED; the menu is rebuilt if the select-all
        // item was never found.
        if (mCurState == State.NORMAL && isChecked) {
            setCurState(State.SELECTED);
            if (selectAllItem == null) {
                invalidateOptionsMenu();
            }
        }
        super.checkedChanged(view, isChecked, item);
    }

    /**
     * Folders are checked first, then audio, image, video and apk in that order; the first match
     * wins, and anything else gets the generic file icon.
     */
    private static int getIconRes(File file) {
        return file.isDirectory() ? R.drawable.list_icon_folder :
                FileTypeUtils.isAudioType(file.getAbsolutePath()) ? R.drawable.ic_audio
                        :
                FileTypeUtils.isImageType(file.getAbsolutePath()) ? R.drawable.ic_pic_big
                        :
                FileTypeUtils.isVideoType(file.getAbsolutePath()) ? R.drawable.ic_video
                        :
                FileTypeUtils.isApkType(file.getAbsolutePath()) ? R.drawable.privacy_adb_svg
                        :
                R.drawable.ic_log_file_big;
    }

    /**
     * A null target is silent, but a given path that is missing or not a directory shows a toast;
     * both leave mNextDir null, and then loadData only runs when forceRefresh is set.
     */
    private void openDir(File newDir, boolean forceRefresh) {
        if (newDir != null) {
            newDir = newDir.getAbsoluteFile();
        }
        if (newDir != null && newDir.exists() && newDir.isDirectory()) {
            mNextDir = newDir;
        } else {
            mNextDir = null;
        }

        if (newDir != null && mNextDir == null) {
            Toast.makeText(this, R.string.file_could_not_find_directory, Toast.LENGTH_SHORT).show();
        }

        loadData(forceRefresh);
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back goes to the base class without changing directory.
        if (mCurState == State.SELECTED) {
            super.onBackPressed();
        } else {
            // Otherwise back climbs one level, unless the directory is gone or is a storage root,
            // in which case the base handling runs.
            if (mCurDir != null && mCurDir.exists()
                    && !mCurDir.getAbsolutePath().equals(SDUtils.getJustExternalSDPath())
                    && !mCurDir.getAbsolutePath().equals(SDUtils.getJustInternalSDPath())) {
                upOneLevel();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void upOneLevel() {
        // A missing directory or the filesystem root forces openDir(null), which ends in
        // loadData's getDefaultDir fallback.
        if (mCurDir == null || !mCurDir.exists() || mCurDir.getParent() == null) {
            openDir(null, true);
        } else {
            if (mCurDir.getAbsolutePath().equals(SDUtils.getJustExternalSDPath())
                    || mCurDir.getAbsolutePath().equals(SDUtils.getJustInternalSDPath())) {
                Toast.makeText(this, R.string.file_get_out, Toast.LENGTH_SHORT).show();
            } else {
                File upDir = mCurDir.getParentFile();
                // Forced, so the parent is listed again even when it was shown before.
                openDir(upDir, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileData item = (FileData) mAdapter.getItem(position);
        if (mCurState == State.SELECTED) {
            if (!item.file.isDirectory()) {
                super.onItemClick(parent, view, position, id);
                // Checked again after the base class toggles the row; e.g. 3 selected with 3 files
                // listed sets it true.
                mSelectAll = mSelectedList.size() == mCurrSelectAllItem;
                if (selectAllItem == null) {
                    invalidateOptionsMenu();
                }
                Log.e("PrivacyCommTag", "onItemClick: selectAllItem = " + selectAllItem);
                if (mSelectAll) {
                    updateActionBar();
                }
            }
        } else {
            if (item.file.exists()) {
                if (item.file.isDirectory()) {
                    // Not forced, but the child differs from mCurDir, so loadData still runs.
                    openDir(item.file, false);
                } else {
                    viewFile(this, item.file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    protected void startEncryptTask(List<File> list, FileType fileType) {
        // The task's maximum is the file count; it runs on the thread pool executor, not the
        // serial default that execute() uses.
        mEncryptTask = new FileEncryptTask(list.size());
        mEncryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list, fileType);
    }

    /**
     * A row pairing the File with the name shown; the name is also passed to setRefName.
     */
    private class FileData extends CommonListItem {
        public File file;
        public String name;
    }

    private class ViewHolder extends FilesActivity.ViewItem {
        public TextView textView;
    }

    protected class FileEncryptTask extends FilesActivity.EncryptTask {

        public FileEncryptTask(int max) {
            super(max);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Success closes the activity after a one-second delay; a refresh result reloads the
            // current directory instead.
            if (result != null && result instanceof EncryptResult) {
                EncryptResult ret = (EncryptResult) result;
                if (ret.success) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else if (ret.refresh) {
                    // The cache is cleared first, or reloading a root would show its listing from
                    // before encryption.
                    rootDirList = null;
                    openDir(mCurDir, true);
                }
            }
        }
    }

    /**
     * Builds the rows off the main thread behind the progress dialog; onPostExecute, on the main
     * thread, passes them to handleLoadDataComplete.
     */
    protected class FileLoadTask extends AsyncTask<Object, Object, Object> {

        private File[] directory;
        List<FileData> addDirs = new ArrayList<>();

        public FileLoadTask(File[] dir) {
            this.directory = dir;
        }

        @Override
        protected void onPreExecute() {
            showProgressBar();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // The list is kept in a field because doInBackground returns null and onPostExecute
            // reads addDirs.
            addDirs = obtainFileDatas(directory);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            hideProgressBar();
            handleLoadDataComplete(addDirs);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a finished listing from reaching a destroyed activity, and dismisses
        // the dialog.
        cancelFileLoadTask();
        super.onDestroy();
    }

    private void cancelFileLoadTask() {
        if (fileLoadTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its rows are
            // never added.
            fileLoadTask.cancel(true);
            fileLoadTask = null;
        }
        // Also runs with no task, so a dialog left from an earlier load is closed.
        hideProgressBar();
    }
}
