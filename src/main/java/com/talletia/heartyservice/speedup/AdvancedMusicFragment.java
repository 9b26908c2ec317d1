/*
 * Lists music files as a scrollable list. onCreateView inflates the layout and calls listviewInit,
 * which reads the music file list from SpeedupSettingUtils and turns each non-null entry into a
 * GarbageChildItem with an icon, a name, a source subtitle and a size. It adds each size to
 * total_music_file and hands the items to a MusicListAdapter. giveUpTouchEvent reports to the
 * StickyLayout whether the list is scrolled to its top. The list, load-task and select-all
 * callbacks do nothing beyond returning convertView or true.
 */
package com.talletia.heartyservice.speedup;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.speedup.musicJunk.MusicListAdapter;
import com.talletia.heartyservice.speedup.ui.StickyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvancedMusicFragment extends Fragment implements CommonListAdapter.ListViewCallBacks,CommonListAdapter.LoadDataTaskCallBacks,JunkAdvancedScanActivity.OnAllBtnClickListener,StickyLayout.OnGiveUpTouchEventListener {
    private static final String TAG ="AdvancedMusicFragment";
    
    private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
    
    
    MusicListAdapter adapter;
    public ListView listview;
    private static final int SCAN_OK = 1;
    public static final int Notification = 2;
    LinearLayout junk_scan_progress_bar = null;
    StickyLayout stickyLayout ;
    public List<GarbageChildItem> listItems = null;
	/**
	 * Running total of fileSize over the entries added by the latest listviewInit, which resets it
	 * to zero at its start.
	 */
	long total_music_file = 0;
	
	
	public AdvancedMusicFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up in the hosting activity's view hierarchy rather than this fragment's, so it
		// stays null if the activity layout has no such view.
		junk_scan_progress_bar = (LinearLayout) getActivity().findViewById(R.id.junk_scan_progress_bar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View containerView = inflater.inflate(R.layout.music_list, container,false); 
		if (containerView == null) {
			return null;
		}
		listview = (ListView) containerView.findViewById(R.id.local_music_list);
		
		// The empty view shows whenever the adapter has no rows, for example when no music file is
		// listed.
		listview.setEmptyView(containerView.findViewById(R.id.empty_view));
         listviewInit();
		
		return containerView;
	}

	/**
	 * Rebuilds listItems and the adapter from scratch on each call. It returns without touching
	 * them if the fragment is detached or listview has not been set by onCreateView yet.
	 */
	protected void listviewInit() {
		
				
		if (getActivity() == null)
			return;
		
		if (listview == null) 
			return;
		
		
		listItems = new ArrayList<GarbageChildItem>();
		
		 total_music_file = 0;
	      try {
			for (AppFileInfo musicFile  : SpeedupSettingUtils.getMusicFileList()) {
			 if (musicFile !=null) {
			 
				long filesize = musicFile.fileSize;
				total_music_file += filesize;
				Drawable appIcon = getResources().getDrawable(R.drawable.music_file);
				String subhead;
				// Files under the path from SDUtils.getPDPath() are labelled with the privacy-data
				// string and all others with their own lable. The empty and null checks keep
				// startsWith from running on a missing path.
				if(!TextUtils.isEmpty(musicFile.path)&&SDUtils.getPDPath()!=null&&musicFile.path.startsWith(SDUtils.getPDPath())){
				     subhead = getString(R.string.big_file_from_name_fmt, getString(R.string.privacy_data));
				}else{
					 subhead = getString(R.string.big_file_from_name_fmt, musicFile.lable);
				}
				String name = musicFile.name;
				GarbageChildItem childItem = new GarbageChildItem(musicFile.type, appIcon, name, subhead, filesize, musicFile.isChecked, musicFile);
				Log.e(TAG, "music listViewInit childItem="+childItem);
				listItems.add(childItem);
			 }
			}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
		adapter = new MusicListAdapter(getActivity(), listItems);
		listview.setAdapter(adapter);
		// The one-tap clean button is set up only if the adapter already has a callback at this
		// point.
		if (adapter.mMusicOnClickCallback !=null) {
			adapter.mMusicOnClickCallback.updateButtonDisplay(R.string.btn_1tap_clean, true, 0);
		}
		
		
		
	}

    /**
     * Turns milliseconds into mm:ss with minutes wrapped to 0-59. For example, 3,725,000 gives 62
     * minutes, wrapped to 2, and 5 seconds, so "02:05".
     */
    public String toTime(int time) {
        int minute = time / 1000 / 60;
        int second = (time / 1000) % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }
	
     /**
      * Finishes the hosting activity on any broadcast it receives, whatever the intent's action.
      */
     public class CommonRecevier extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			getActivity().finish();
		}
    	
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
	public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
		
		return true;
	}

	@Override
	public void updateView(boolean hasData) {
		
		
	}

	public void clearSelectedListViewItem() {
		
		
	}

	@Override
	public void onAllBtnClick(View v, boolean allSelected) {
		
		
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		 // True only when the first row is visible and its top edge is not above the list's top,
		 // that is, when the list is scrolled fully up. A missing list, or an empty one with no
		 // child at 0, gives false.
		 if (listview != null && listview.getFirstVisiblePosition() == 0) {
	            View view = listview.getChildAt(0);
	            if (view != null && view.getTop() >= 0) {
	                return true;
	            }
	        }
	        return false;
	}

}
