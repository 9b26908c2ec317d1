/*
 * Shows image files grouped by parent folder in a grid and opens a folder's images when it is
 * tapped. onCreateView inflates the grid, wires the click listener and posts SCAN_OK to the
 * handler, whose handling calls listviewInit. listviewInit builds one ImageBean per non-empty
 * folder from the shared folder-to-files map in SpeedupSettingUtils and binds the beans through a
 * GroupAdapter. The field list holds those beans, and the click listener maps a grid position back
 * to a folder through it, so list and the adapter must come from the same result. The remaining
 * callbacks only log.
 */
package com.talletia.heartyservice.speedup;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.speedup.imageJunk.GroupAdapter;
import com.talletia.heartyservice.speedup.imageJunk.ImageBean;
import com.talletia.heartyservice.speedup.imageJunk.ShowImageActivity;
import com.talletia.heartyservice.speedup.ui.StickyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvancedPictureFragment extends Fragment implements CommonListAdapter.ListViewCallBacks,CommonListAdapter.LoadDataTaskCallBacks,JunkAdvancedScanActivity.OnAllBtnClickListener,StickyLayout.OnGiveUpTouchEventListener {
	private static final String TAG = "AdvancedPictureFragment";
	private LinearLayout emptyView;
	
	
	/**
	 * Folder beans currently bound to the grid; an index into this list is the grid position that
	 * the click listener receives.
	 */
	private List<ImageBean> list = new ArrayList<ImageBean>();
    public GridView mGroupGridView;
    public GroupAdapter adapter;
    private static final int SCAN_OK = 1;
    StickyLayout stickyLayout ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.grid_junk_layout,
				container, false);
		Log.d(TAG, "onCreateView ");
		mGroupGridView = (GridView) containerView.findViewById(R.id.main_grid);
		emptyView = (LinearLayout) containerView.findViewById(R.id.empty_view); 
        mGroupGridView.setEmptyView(emptyView); 
        eventInit();
		// Posting SCAN_OK defers listviewInit to a later pass of the looper, after this view has
		// been returned. listviewInit's own guards stop it if the fragment has been detached by
		// then.
		mHandler.sendEmptyMessage(SCAN_OK);
		return containerView;
	}
	
	/**
	 * Built with the default constructor, so it handles messages on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SCAN_OK:
                Log.d(TAG, "handleMessage SCAN_OK");
                Log.d(TAG, "handleMessage SCAN_OK,groupsize="+SpeedupSettingUtils.getGruopImageMap().size());
                listviewInit();
                break;
            }
        }
    };
    
    private void eventInit() {
    	
    	mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		 @Override
             public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) {
    			// Looks up the tapped folder's files by name in the shared map at the moment of
    			// the click.
    			List<AppFileInfo> childList = SpeedupSettingUtils.getGruopImageMap().get(
                        list.get(position).getFolderName());
    			Log.d(TAG, "onCreateView setOnItemClickListener");
    			Intent mIntent = new Intent(getActivity(),
                        ShowImageActivity.class);
                // The cast requires the stored list to be an ArrayList of Parcelable AppFileInfo
                // objects. ShowImageActivity receives the list under the key "data".
                mIntent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) childList);
                startActivity(mIntent);
             }
    	});
	}
    
    public void listviewInit() {
    	
    	if (getActivity() == null)
			return;
		
		if (mGroupGridView == null) 
			return;
    	// Assigning the new bean list to the field within this call keeps the click listener's
    	// indices matched to the rows the adapter shows.
    	adapter = new GroupAdapter(getActivity(),
				list = subGroupOfImage(SpeedupSettingUtils.getGruopImageMap()), mGroupGridView,emptyView,0);
		mGroupGridView.setAdapter(adapter);
    }
    
    public AdvancedPictureFragment() {
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Builds the folder summaries by iterating the map returned by
     * SpeedupSettingUtils.getGruopImageMap(); the argument is used only in the log line. Beans
     * follow the HashMap's key order, which is not sorted.
     */
    private List<ImageBean> subGroupOfImage(
            HashMap<String, List<AppFileInfo>> mGruopMap)
    {
        Log.d(TAG, "subGroupOfImage, mGruopMap.size= "+mGruopMap.size());
        
        List<ImageBean> list = new ArrayList<ImageBean>();
        
        for(String parentpath : SpeedupSettingUtils.getGruopImageMap().keySet())
        {
        	ImageBean mImageBean = new ImageBean();
        	// Works on a copy of the folder's file list.
        	List<AppFileInfo> appFileInfos = new ArrayList<AppFileInfo>();
        	appFileInfos.addAll(SpeedupSettingUtils.getGruopImageMap()
                    .get(parentpath));
        	// Empty folders are skipped, so they get no grid cell and no position.
        	if(appFileInfos.size()==0)
        		continue;
      
        	mImageBean.setFolderName(parentpath);
        	mImageBean.setImageCounts(appFileInfos.size());
            // The cover path, the type and image_ids all come from the folder's first file.
            mImageBean.setTopImagePath(appFileInfos.get(0).path);
            mImageBean.setType(appFileInfos.get(0).type);
            long totalsize =0 ;
            // Adds up every file's size; for example, files of 100, 200 and 300 bytes give 600.
            for (AppFileInfo appFileInfo : appFileInfos) {
				totalsize +=appFileInfo.fileSize;
			}
            mImageBean.setImageFileSize(totalsize);
            mImageBean.setImage_ids(appFileInfos.get(0).fileCount);
            list.add(mImageBean);
        }

        return list;
    }
	
	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {
		Log.d(TAG, "updateViewInfo ");
		
		return convertView;
	}

	@Override
	public void onPreExecute() {
		Log.d(TAG, "onPreExecute ");
	}

	@Override
	public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
		Log.d(TAG, "doInBackground ");
		
		return true;
	}

	@Override
	public void updateView(boolean hasData) {

		Log.d(TAG, "updateView ");
	}

	public void clearSelectedListViewItem() {

		Log.d(TAG, "clearSelectedListViewItem ");
		
	}

	@Override
	public void onAllBtnClick(View v, boolean allSelected) {
		Log.d(TAG, "onAllBtnClick, selectAll= "+allSelected);
		
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
        // True only when the first cell is visible and its top edge is not above the grid's top,
        // that is, when the grid is scrolled fully up. A missing grid, or an empty one with no
        // child at 0, gives false.
        if (mGroupGridView != null
                && mGroupGridView.getFirstVisiblePosition() == 0) {
            View view = mGroupGridView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                return true;
            }
        }
        return false;
	}

}
