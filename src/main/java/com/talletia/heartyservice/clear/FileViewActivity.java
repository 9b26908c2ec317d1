/*
 * Shows a list of files whose paths arrive in the intent, and opens a file when its row is tapped.
 * onCreate builds the adapter over the protected mFileList, so a subclass that fills that list and
 * calls notifyDataSetChanged reuses the same rows and click handling. viewFile and initActionBar
 * are protected so subclasses can change how a file opens and what the action bar shows. The home
 * button finishes the activity.
 */
package com.talletia.heartyservice.clear;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Lists the files of the "file_path_list" extra under the "title" extra; a click opens the file.
 * DirViewActivity browses a directory with the same list.
 */
public class FileViewActivity extends ZTEMiFavorActivity {

    /**
     * Orders files by name, ignoring case, so "b.txt" comes after "A.txt".
     */
    protected static final Comparator<File> NAME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    protected Context mContext;
    protected ActionBar actionBar;
    /**
     * This is the adapter's backing list; changes to it appear only after notifyDataSetChanged.
     */
    protected final ArrayList<File> mFileList = new ArrayList<File>();
    protected ArrayAdapter<File> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.common_list_layout);
        // By default ArrayAdapter shows toString, which for File is the whole path; overriding
        // getView shows only the file name.
        mAdapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, mFileList) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((android.widget.TextView) view).setText(getItem(position).getName());
                return view;
            }
        };
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mFileList directly, which lines up because the adapter
                // wraps this same list.
                viewFile(mFileList.get(position));
            }
        });
        ArrayList<String> paths = getIntent().getStringArrayListExtra("file_path_list");
        // Without the extra, the list stays empty and initActionBar is never called, so no title
        // or up arrow is set.
        if (paths != null) {
            for (String path : paths) {
                mFileList.add(new File(path));
            }
            mAdapter.notifyDataSetChanged();
            initActionBar(getIntent().getStringExtra("title"), null);
        }
    }

    protected void viewFile(File file) {
        StandardInterfaceUtils.viewFile(mContext, file.getPath(), null);
    }

    protected void initActionBar(String title, Drawable icon) {
        // getActionBar returns null when the theme has no action bar; the title, icon and up arrow
        // are then skipped.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setIcon(icon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
