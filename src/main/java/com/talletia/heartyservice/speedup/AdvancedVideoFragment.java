/*
 * Shows a two-column grid of advanced-scan video entries. getUpdateVideo recomputes each entry's
 * file size on a worker thread, rebuilds the bean list through subGroupOfImage and posts SCAN_OK.
 * The handler then creates the adapter on the first pass, or pushes the new list into the existing
 * one on later passes. giveUpTouchEvent tells the sticky header whether the grid is scrolled to
 * its top.
 */
package com.talletia.heartyservice.speedup;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talletia.filexplorer.FileHelper;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.speedup.imageJunk.ImageBean;
import com.talletia.heartyservice.speedup.ui.StickyLayout;
import com.talletia.heartyservice.speedup.videoJunk.VideoGroupAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdvancedVideoFragment extends Fragment implements
        CommonListAdapter.ListViewCallBacks,
        CommonListAdapter.LoadDataTaskCallBacks, JunkAdvancedScanActivity.OnAllBtnClickListener,
		StickyLayout.OnGiveUpTouchEventListener {
    private final static String TAG = "AdvancedVideoFragment";
    StickyLayout stickyLayout;
    private LinearLayout emptyView;
    public GridView mGroupGridView;
    /**
     * Replaced as a whole by the worker thread rather than edited in place, so the adapter only
     * sees the new list once SCAN_OK is handled.
     */
    private List<ImageBean> list = new ArrayList<ImageBean>();
    /**
     * Stays null until the first SCAN_OK is handled; that null check decides between creating the
     * adapter and refreshing it.
     */
    public VideoGroupAdapter adapter;
    private static final int SCAN_OK = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }
    
	/**
	 * Receives the worker's result so that all adapter and grid changes happen in handleMessage
	 * and not on the scan thread.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SCAN_OK:
                Log.d(TAG, "handleMessage SCAN_OK");
                if (null == adapter) {
                    listviewInit();
                } else {
                    adapter.updateList(list);
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
            }
        };
    };
    
    public void listviewInit() {
        // Returns early when the fragment is detached, since the adapter needs an activity
        // context.
        if (getActivity() == null) {
            return;
        }
        if (adapter == null) {
            adapter = new VideoGroupAdapter(getActivity(), list, mGroupGridView, emptyView, 0);
            mGroupGridView.setAdapter(adapter);
        } else {
            // Never reached from the handler, which calls this only while adapter is null.
            getUpdateVideo();
        }
    }
    
    private void getUpdateVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the shared advanced video list and writes each entry's fileSize in place
                // before the beans are built from it.
                for (AppFileInfo appFileInfo : SpeedupSettingUtils
                        .getmAdvancedVideoList()) {
                    File f = new File(appFileInfo.path);
                    try {
                        appFileInfo.fileSize = FileHelper.getFileSize(f);
                    } catch (Exception e) {
                        // A failed size read leaves that entry's previous fileSize as it was, and
                        // the loop goes on.
                        e.printStackTrace();
                    }
                    
                }
                list = subGroupOfImage();
                mHandler.sendEmptyMessage(SCAN_OK);
            }
        }).start();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View containerView = inflater.inflate(
                R.layout.grid_junk_layout, container, false);
        Log.d(TAG, "onCreateView ");
        mGroupGridView = (GridView) containerView.findViewById(R.id.main_grid);
        mGroupGridView.setNumColumns(2);

        emptyView = (LinearLayout) containerView.findViewById(R.id.empty_view);
        mGroupGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    }
                });
        // A scan starts here and again in onResume, so the first display may post SCAN_OK twice;
        // the second message takes the refresh branch.
        getUpdateVideo();
        return containerView;
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int position,
            View convertView, ViewGroup parent) {

        return convertView;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask current, Void... params) {

        return true;
    }

    @Override
    public void updateView(boolean result) {

    }

    public void clearSelectedListViewItem() {

    }

    @Override
    public void onAllBtnClick(View v, boolean selectall) {

    }
    
    private List<ImageBean> subGroupOfImage() {
        List<ImageBean> imageBeans = new ArrayList<ImageBean>();
        // Builds one bean per entry in list order: the name becomes the folder name, the path
        // becomes the top image path, and the byte size goes into the image count field.
        for (AppFileInfo appFileInfo : SpeedupSettingUtils
                .getmAdvancedVideoList()) {
            ImageBean mImageBean = new ImageBean();
            String path = appFileInfo.path;
            mImageBean.setFolderName(appFileInfo.name);
            mImageBean.setTopImagePath(appFileInfo.path);
          imageBeans.add(mImageBean);
          mImageBean.setImageCounts(appFileInfo.fileSize);
        }
        return imageBeans;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getUpdateVideo();
    }
    
    @Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		boolean result=false;
		// Returns true only when the grid exists, its first row is visible and that row's top is
		// not above the grid's edge. For example, first position 0 with child top -12 gives false,
		// and an empty grid has no child, so it also gives false.
		if (mGroupGridView != null) {
			if (mGroupGridView.getFirstVisiblePosition() == 0) {

				View view = mGroupGridView.getChildAt(0);
				if (view != null && view.getTop() >= 0) {
					result=true;
				}
			}
		}
		return result;
	}
}
