/*
 * Browses a directory tree on top of FileViewActivity's list, adapter and action bar, starting
 * from the path given in the "dir" extra. Opening a directory refills the shared file list and
 * refreshes the title. Back moves up one level until the top directory is reached, and then the
 * activity closes.
 */
package com.talletia.heartyservice.clear;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirViewActivity extends FileViewActivity {
    
    public static final String DIR = "dir";
    private File mTopDir;
    private File mCurDir;
    private TextView mDirTextView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: new File with a null path throws NullPointerException.
        String topDir = getIntent().getStringExtra(DIR);
        
        mDirTextView = (TextView) findViewById(R.id.instruction_text);
        findViewById(R.id.instruction).setVisibility(View.VISIBLE);
        findViewById(R.id.close).setVisibility(View.GONE);
        mTopDir = new File(topDir);
        initActionBar(mTopDir.getName(), null);
        openDir(mTopDir);
    }

    @Override
    protected void viewFile(File file) {
        if (file == null || !file.exists()) {
            Toast.makeText(HeartyServiceApp.getApplication(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        } else if (file.isDirectory()) {
            openDir(file);
        } else {
            StandardInterfaceUtils.viewFile(mContext, file.getPath(), null);
        }
    }

    private void openDir(File dir) {
        mCurDir = dir;
        // The list is cleared before the directory is checked, so a missing or unreadable
        // directory shows an empty list. listFiles returns null on an I/O error.
        mFileList.clear();
        if (mCurDir != null && mCurDir.exists() && mCurDir.isDirectory()) {
            File[] files = mCurDir.listFiles();
            if (files != null) {
                ArrayList<File> fileList = new ArrayList<>();
                for (File file : files) {
                    if (file.isDirectory()) {
                        mFileList.add(file);
                    } else {
                        fileList.add(file);
                    }
                }
                mFileList.addAll(fileList);
            }
        }
        // Collections.sort is stable, so entries that NAME_COMPARATOR ranks equal keep the
        // directories-first order built above.
        Collections.sort(mFileList, NAME_COMPARATOR);
        if (mCurDir != null) {
            mDirTextView.setText(mCurDir.getName());
            actionBar.setTitle(mCurDir.getName());
        }
        mAdapter.notifyDataSetChanged();
    }
    
    
    @Override
    public void onBackPressed() {
        if (!upOneLevel()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only after moving up. For top /a and current /a/b, the parent /a starts with
     * /a, so it opens. At /a itself the parent / does not, so it returns false and back closes the
     * activity.
     */
    private boolean upOneLevel() {
        if (mCurDir == null || mTopDir == null || !mTopDir.exists() || !mTopDir.isDirectory()) {
            return false;
        }
        File parent = mCurDir.getParentFile();
        String parentPath = null;
        if (parent != null) {
            parentPath = parent.getAbsolutePath();
        }
        String topDirPath = mTopDir.getAbsolutePath();
        if (parentPath != null && parentPath.startsWith(topDirPath)) {
            openDir(mCurDir.getParentFile());
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes the whole browser instead of going up one level as back
                // does.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
