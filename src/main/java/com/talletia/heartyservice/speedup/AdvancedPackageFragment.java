/*
 * Lists the APK files found on shared storage in an expandable list, in groups chosen by each
 * file's type code, and lets the user check, open or whitelist them. listviewInit reads the file
 * list from SpeedupSettingUtils, builds GarbageListItem groups holding GarbageChildItem children,
 * and passes them to adapterInit. adapterInit creates the inner GarbageClearedAdapter and
 * registers the list's listeners. The adapter's check boxes change the shared item objects in
 * place and report the change through the adapter's OnClickCallback only when one has been set.
 * The field sign records the single open group and is reused when the adapter is rebuilt.
 */
package com.talletia.heartyservice.speedup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ui.PinnedHeaderExpandableListView;
import com.talletia.heartyservice.speedup.ui.StickyLayout;
import com.talletia.mifavor.widget.FragmentZTE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for group clicks, long clicks, pinned-header updates and the
 * sticky layout's touch hand-off, so every list event lands in this class.
 */
public class AdvancedPackageFragment extends FragmentZTE implements CommonListAdapter.ListViewCallBacks,
        CommonListAdapter.LoadDataTaskCallBacks,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        StickyLayout.OnGiveUpTouchEventListener ,
        AdapterView.OnItemLongClickListener{
    PinnedHeaderExpandableListView mListView;
    private static final String TAG = "AdvancedPackageFragment";
    /**
     * Position of the one expanded group, or -1 when none is open; onGroupClick keeps it current
     * and adapterInit re-expands it after a rebuild if it still names an existing group.
     */
    protected int sign = -1;
    public GarbageClearedAdapter adapter= null;
    List<GarbageListItem> listItems = null;
    protected PackageManager packageManager=null;
    ISpeedUpService mISpeedUpService = null;
    /**
     * Byte totals that listviewInit sums per group and stores as each group's size.
     */
    long useless_apk_size=0;
    long install_apk_size = 0;
    long uninstall_apk_size = 0;
    boolean singleClean = false;
    private boolean uncheckHint = false;
    /** The sticky layout. */
    StickyLayout stickyLayout;
    TextView  size_unit_tv = null;
    TextView  size_hint_tv = null;
    LinearLayout junk_scan_progress_bar = null;
    
    protected final int progressMaxLength = 1000;
    JunkAdvancedScanActivity junkActivity;
    
    public AdvancedPackageFragment() {
        super();
        junkActivity = (JunkAdvancedScanActivity) getActivity();
    }

    /**
     * Returns the recycled view unchanged; the rows of this list are built in
     * GarbageClearedAdapter.getChildView and getGroupView.
     */
    public View updateViewInfo(CommonListItem listItem, int position, View convertView,
            ViewGroup viewGroup) {
    	return convertView;
    }

    public void onPreExecute() {
    }

    /**
     * Reports success without loading anything, because listviewInit reads the data synchronously.
     */
    public Boolean doInBackground(CommonListAdapter.LoadDataTask loadDataTask, Void... voids) {      
        return true;
    }
    
   public void updateView(boolean hasData) {
    	
    }
   
   public void clearSelectedListViewItem(){
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views are looked up in the host activity's layout, not in the fragment's own view,
        // so each field is null when the activity has no view with that id.
        size_unit_tv = (TextView) getActivity().findViewById(R.id.size_unit_tv);
        size_hint_tv = (TextView) getActivity().findViewById(R.id.size_hint_tv);
        junk_scan_progress_bar = (LinearLayout) getActivity().findViewById(
        		R.id.junk_scan_progress_bar);
        // Cached here because onCreate runs before onCreateView, so getAppIcon can use it when
        // listviewInit runs.
        packageManager = getActivity().getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // attachToRoot is false because the fragment manager adds the returned view to the
         // container itself.
         View contentView = inflater.inflate(R.layout.advanced_list_view_fragment, container, false);
         mListView = (PinnedHeaderExpandableListView)contentView.findViewById(R.id.advance_clear_list);
         mListView.setVisibility(View.VISIBLE);
         // The empty view shows when the adapter has no groups, which happens when no file lands
         // in any group.
         mListView.setEmptyView(contentView.findViewById(R.id.empty_view));
         // The data and the adapter are built synchronously while the view is being created.
         listviewInit();
         return contentView;
     }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
    	
    }
    
    
    /**
     * Builds the three groups from the stored file list and hands them to adapterInit. It returns
     * early when the fragment is detached or the list view is missing, since getString and
     * getResources need an attached activity. For example, two files of type 10 sized 3 MB and 5
     * MB, and no other files, give a single group of size 8 MB whose subhead is formatted with the
     * count 2.
     */
    protected void listviewInit() {    	
    	
    	if(getActivity()==null || mListView == null){
    		return;
    	}

    	listItems=new ArrayList<GarbageListItem>();
   	
    	// Each file is routed by its type: 10 and 11 go to their own groups, and every other value
    	// goes to the third group.
    	List<AppFileInfo> apklist = SpeedupSettingUtils.getSDcardApksInfoList();
    	GarbageListItem installedApkItem = new GarbageListItem() ;
    	GarbageListItem uninstallApkItem = new GarbageListItem() ;
    	GarbageListItem uselessApkItem=new GarbageListItem();
    	 installedApkItem.items = new ArrayList<GarbageChildItem>();
    	 // Each group's grouptype matches the type of its children, so getGroupView formats its
    	 // size as bytes rather than taking the branch for 7 or 8.
    	 installedApkItem.grouptype = 10;
    	 installedApkItem.name = getString(R.string.installed_apks);
    	 
    	 uninstallApkItem.items = new ArrayList<GarbageChildItem>();
    	 uninstallApkItem.grouptype = 11;
    	 uninstallApkItem.name = getString(R.string.uninstall_apks);
         
         uselessApkItem.items=new ArrayList<GarbageChildItem>();
         uselessApkItem.grouptype=9;
         uselessApkItem.name = getString(R.string.useless_apks);
         GarbageChildItem childItem ;
   
    	 // An exception for one file is printed, that file is left out of its group, and the loop
    	 // continues with the next file.
    	 for(AppFileInfo appfileinfo:apklist){   		
    		if(appfileinfo.type == 10){//已安装的
    			try{	
    		    	long filesize = appfileinfo.fileSize;
    		    	install_apk_size+=filesize; 
    		    	
    		    	Drawable apkIcon = getAppIcon(appfileinfo.type,appfileinfo.packagename);
    		    	
    		    	String subhead=appfileinfo.lable;
    		    	String name=appfileinfo.name;
    		    	
    		        childItem = new GarbageChildItem(appfileinfo.type,apkIcon ,
    		        		name,subhead,filesize, false,appfileinfo);
    		        installedApkItem.items.add(childItem);
    		    	}catch(Exception e){
    		    		e.printStackTrace();
    		    	}
    		}else if(appfileinfo.type == 11){ //卸载的
    			try{	
    		    	long filesize = appfileinfo.fileSize;
    		    	uninstall_apk_size+=filesize; 
    		    	
    		    	// The icon comes from parsing the archive file at the stored path, not from
    		    	// the package manager.
    		    	Drawable apkIcon = uninstallApkIcon(appfileinfo);
    		    	String subhead=appfileinfo.lable;
    		    	String name=appfileinfo.name;
    		    	
    		        childItem = new GarbageChildItem(appfileinfo.type,apkIcon ,
    		        		name,subhead,filesize, false,appfileinfo);
    		        uninstallApkItem.items.add(childItem);
    		    	}catch(Exception e){
    		    		e.printStackTrace();
    		    	} 
    		}else{//无用的
	    		try{
    		    	long filesize = appfileinfo.fileSize;
    		    	useless_apk_size+=filesize; 
    		    	
    		    	Drawable apkIcon = getAppIcon(appfileinfo.type,appfileinfo.packagename);
    		    	String subhead=appfileinfo.lable;
    		    	String name=appfileinfo.name;
    		    	
    		        childItem = new GarbageChildItem(appfileinfo.type,apkIcon ,
    		        		name,subhead,filesize, false,appfileinfo);
    		        uselessApkItem.items.add(childItem);
    		    	}catch(Exception e){
    		    		e.printStackTrace();
    		    	}
    		}
                
         }
    	 
    	 
    	 // Sizes and subheads are set after the loop so they cover every file; each subhead string
    	 // is formatted with its group's child count.
    	 installedApkItem.groupsize=install_apk_size;    	 
    	 installedApkItem.subhead = getString(R.string.install_apk_junk_hint, installedApkItem.items.size());
    	 
    	 uninstallApkItem.groupsize=uninstall_apk_size;    	 
    	 uninstallApkItem.subhead = getString(R.string.uninstall_apk_junk_hint, uninstallApkItem.items.size());
    	 
    	 uselessApkItem.groupsize=useless_apk_size;
    	 uselessApkItem.subhead =getString(R.string.useless_apk_junk_hint, uselessApkItem.items.size());
    	 
    	 // Empty groups are left out, and groups are added in the order useless, installed,
    	 // uninstalled. Group positions therefore depend on which groups have files: with no
    	 // useless files, the installed group sits at position 0.
    	 if(uselessApkItem.items.size()>0){
        	 listItems.add(uselessApkItem);
         }
         if(installedApkItem.items.size()>0){
        	 listItems.add(installedApkItem);
         }
         if(uninstallApkItem.items.size()>0){
        	 listItems.add(uninstallApkItem);
         }
         adapterInit(listItems,R.id.advance_clear_list);
    }
    
    /**
     * Returns the folder drawable unless the package name is non-empty and the package manager
     * cached in onCreate returns an icon, so packageManager must be set before this is called.
     */
    public Drawable getAppIcon(int type,String packagename){
    	 Drawable appIcon = null;
    	 appIcon = getResources().getDrawable(R.drawable.big_file_folder);
         if(TextUtils.isEmpty(packagename)){
        	 appIcon = getResources().getDrawable(R.drawable.big_file_folder);
         }else{
        	// Only type 10 looks up the icon through the package manager.
        	// Other types and failed lookups keep the folder icon.
        	if(type == 10){
        		try{
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
                    appIcon = packageManager.getApplicationIcon(appInfo);
        		}catch(Exception e){
        			
        		}
        	}
         }
        return appIcon;        
    	
    }
    
    /**
     * Any exception while building the file or parsing the package, for instance a null path
     * passed to File, is printed and the folder drawable is returned.
     */
    private Drawable uninstallApkIcon(AppFileInfo appFileInfo) {
    	 Drawable appIcon = null;
    	 appIcon = getResources().getDrawable(R.drawable.big_file_folder);
		 String apkPath = appFileInfo.path;
		 try {
			File f = new File(apkPath);
			PackageParser.Package mPkgInfo = PackageUtil.getPackageInfo(f);
			PackageUtil.AppSnippet appSnippet = PackageUtil.getAppSnippet(
					getActivity(), mPkgInfo.applicationInfo, f);// 只需要图标
			appIcon = appSnippet.getIcon();
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 return appIcon;
	}
    

    /**
     * Keeps at most one group open. With sign -1, a click on group 2 opens it and sets sign to 2.
     * A second click on group 2 closes it and sets sign back to -1. A click on group 0 while 2 is
     * open closes 2, opens 0 and sets sign to 0. Returning true stops the list's default toggle
     * from also running.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id ) {
        	
    	if (sign == -1){
    		mListView.expandGroup(groupPosition);
    		mListView.setSelectedGroup(groupPosition);
    		sign = groupPosition;
    	}else if (sign == groupPosition){
    		mListView.collapseGroup(sign);
    		sign = -1;
    	}else{
    		mListView.collapseGroup(sign);
    		mListView.expandGroup(groupPosition);
    		mListView.setSelectedGroup(groupPosition);
    		sign = groupPosition;
    	}
    	return true;
     }

    @Override
    public View getPinnedHeader() {
    	return null;
    }
    
    /**
     * Passes the group, child and child type to the callback's detail dialog for types 9, 10 and
     * 11; any other type does nothing, and the click is always consumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
    	
            GarbageListItem group = (GarbageListItem) adapter.getGroup(groupPosition);
            GarbageChildItem childItem = (GarbageChildItem)adapter.getChild(groupPosition, childPosition);
            
            Log.d(TAG, "onChildClick,childItem.childtype="+childItem.childtype);
			
			
			if(9 == childItem.childtype){
						
			    adapter.mPackageOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 
			    		9);   
			}else if(10 == childItem.childtype){
			    adapter.mPackageOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 
			    		10);
			}else if(11 == childItem.childtype){
			    adapter.mPackageOnClickCallback.showFileDetailDlg(groupPosition, childPosition,
			    		11);   
			}

            return true;
      }
    
    
    /**
     * Reads the positions the adapter stored as tags on the row. Group header rows carry -1 as
     * their child position, so a long press on a header returns false and is not consumed. On a
     * child row it shows a dialog whose single button whitelists the file.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	// Both tags are Integers set in getChildView and getGroupView and are unboxed here.
    	int groupId = (Integer) view.getTag(R.id.refName);
    	int childId = (Integer) view.getTag(R.id.subhead);
    	Log.d(TAG, "onItemLongClick groupId = "+groupId);
    	Log.d(TAG, "onItemLongClick childId= "+childId);
    	
    	if(childId==-1){
    		return false;
    	}
    	
    	GarbageListItem group = (GarbageListItem) adapter.getGroup(groupId);
        final GarbageChildItem childItem = (GarbageChildItem) adapter.getChild(groupId, childId);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(childItem.name);
		builder.setPositiveButton(R.string.add_number_to_whitelist,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Whitelisting a file unchecks it, adds its path to the in-memory white
						// list once, stores the entry with state -1, removes its row from the
						// adapter and removes it from the stored list of storage APKs.
						if(childItem.childtype==10
							||childItem.childtype==11
							||childItem.childtype==9){
							AppFileInfo appfileinfo  = (AppFileInfo) (childItem.tag);
							String title = appfileinfo.name;
							String packagename = appfileinfo.packagename;
							String path = appfileinfo.path;
							int type = appfileinfo.type;
							appfileinfo.isChecked = false;
							int state = -1;
							// The contains check keeps a path from being added to the in-memory
							// list twice when it is whitelisted again.
							if (!SpeedupSettingUtils.mWhiteJunks.contains(path)) {
								SpeedupSettingUtils.mWhiteJunks.add(path);
							}
							SpeedupSettingUtils.addWhiteJunk(title, packagename, path, type, state); 
							adapter.removeViewInList(groupId,childId );
							SpeedupSettingUtils.removeSDcardApktoList(appfileinfo);
						}
						}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
		// The custom style is applied after show(), once the dialog has created its views.
		setCustomAlertDialogStyle(dialog);


        return true;
    }

    /**
     * Returns true only when the list is scrolled to its very top, meaning the first visible
     * position is 0 and the first child's top is not above the list. Only then may the sticky
     * layout take the drag. A null list or a list with no child views returns false.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
    	if (mListView!= null && mListView.getFirstVisiblePosition() == 0){
    		View view = mListView.getChildAt(0);
    		
			if (view != null && view.getTop() >= 0){
				return true;
				}
		}
    	return false;
    }

    protected void showPackageDetailDlg(int groupPosition,int childPosition){
    	
    }

    /**
     * Builds a new adapter over the given groups. lstViewId is used only when mListView is null,
     * in which case a fresh list is taken from a newly inflated layout.
     */
    protected void adapterInit(List<GarbageListItem> listItems,int lstViewId){
    	adapter = new GarbageClearedAdapter(listItems);
    	
    	int groupCount = listItems.size();
        if (mListView == null) {
            LinearLayout Viewlayout;
            Viewlayout = (LinearLayout) ((LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.advanced_list_view_fragment, null);
            mListView = (PinnedHeaderExpandableListView) Viewlayout.findViewById(lstViewId);
            mListView.setEmptyView(Viewlayout.findViewById(R.id.empty_view));
    	}
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnGroupClickListener(this);
        mListView.setOnItemLongClickListener(this);
   	
        // Rows slide in one after another in list order, each starting 0.2 of the animation's
        // duration after the previous one.
        LayoutAnimationController animationController = new 
        LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(),R.anim.listitem_translate_anim));
        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        animationController.setDelay(0.2f);
    	mListView.setLayoutAnimation(animationController);
    	
        mListView.setAdapter(adapter);
       // Reopens the previously expanded group only when sign is a valid index into the new
       // groups; any exception from the list is ignored.
       try{ 
	        if(listItems.size()>0 && sign < listItems.size() && sign != -1){
	            mListView.expandGroup(sign);
	        	mListView.setSelectedGroup(sign);
	        }
       } catch (Exception e) {
       }
        
       
    }
     
    /**
     * Groups are GarbageListItem objects and children are the entries in each group's items list.
     * The list passed in is held by reference, not copied, so removals here also change the
     * fragment's listItems.
     */
    public class GarbageClearedAdapter extends BaseExpandableListAdapter{
    	List<GarbageListItem> listItems;
    	
    	public OnClickCallback mPackageOnClickCallback;
    	 
    	Map<String, Integer> standardPkglist = new HashMap<String, Integer>();
    	Map<String, Integer> advancedPkglist = new HashMap<String, Integer>();
		

		
    	/**
    	 * A child index past the end of its group returns null; the group index is not
    	 * range-checked, so an out-of-range group throws.
    	 */
    	@Override
		public Object getChild(int groupPosition, int childPosition) {
    		if(childPosition >= listItems.get(groupPosition).items.size())
                return null;
    		return listItems.get(groupPosition).items.get(childPosition);
    	}
    	
    	/**
    	 * Combines the two positions into one id: group 2, child 5 gives 20005. The ids are
    	 * distinct while every group holds fewer than 10000 children.
    	 */
    	@Override
    	public long getChildId(int groupPosition, int childPosition) {
    		return groupPosition*10000+childPosition;
		}
		
		/**
		 * Ids are derived from positions, which shift when rows are removed, so they are not
		 * stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		/**
		 * Sums the child counts of all groups; two groups of 3 and 4 children give 7.
		 */
		public int getAllItemsCount() {
			int allItemnumber=0;
			for (GarbageListItem garbageListItem : listItems) {
				allItemnumber=allItemnumber+garbageListItem.items.size();
			}
			return allItemnumber;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
    	@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
    		GarbageListItem item = (GarbageListItem)adapter.getGroup(groupPosition);
    		GarbageChildItem child = (GarbageChildItem)getChild(groupPosition, childPosition);
            RelativeLayout speedItemLayout;
            // A new row is a RelativeLayout with the item layout inflated into it; a recycled row
            // is reused as is.
            if(convertView == null){
      	      speedItemLayout = new RelativeLayout(getActivity());
      	      layoutInit(speedItemLayout,R.layout.speed_garbage_clear_item);
            }else{
          	      speedItemLayout = (RelativeLayout) convertView;
            } 
           
            ImageView icon = (ImageView)speedItemLayout.findViewById(R.id.itemImage);
            TextView name = (TextView)speedItemLayout.findViewById(R.id.refName);
            TextView  subhead = (TextView)speedItemLayout.findViewById(R.id.subhead);
            TextView  itemsize = (TextView) speedItemLayout.findViewById(R.id.itemsize);
            final CheckBox childItemCheck = (CheckBox)speedItemLayout.findViewById(R.id.childItemCheck);
            
            // The positions are captured so the click listener can look up the child again at
            // click time.
            final int localGroupPosition = groupPosition;
            final int localChildPosition = childPosition;
            
            // Children of type 8 get no check box; all other types show one.
            if(child.childtype == 8){
            	childItemCheck.setVisibility(View.GONE);
            }else{
            	childItemCheck.setVisibility(View.VISIBLE);
            }
            
            // Toggles the child's checked flag. Types 9 to 11 then carry their size as the change,
            // other types carry 0. A non-zero change is reported as a new AppFileInfo holding only
            // the size and checked state; a zero change, such as a 0-byte file, only refreshes the
            // clean button. The group becomes checked when all of its children are checked: with 3
            // children and 2 already checked, checking the third gives a count of 3 and checks the
            // group. If anything throws, the listener returns before the list is refreshed.
            childItemCheck.setOnClickListener(new View.OnClickListener(){
     		    @Override
     			public void onClick(View view) {
     			    boolean standardUncheckHint = false;
     			    try{   			    
	                  GarbageChildItem childItem = (GarbageChildItem)adapter.getChild(localGroupPosition, localChildPosition);
	                  
	    			  childItem.isChecked = !childItem.isChecked;  
	    			  long modifysize = 0;
	    			  switch(childItem.childtype){
	    			  case 9:
	    			  case 10:
	    			  case 11:	    				  
	    				  modifysize = childItem.childsize;
	    				  break;
	    				  default:
	    					  break;
	    			  }
	    			  if(!uncheckHint && standardUncheckHint && !childItem.isChecked){
	    				  uncheckHint = true;
	    			  }
	    			  AppFileInfo appFileInfo = new AppFileInfo() ;
	    			  
	    			  appFileInfo.fileSize = childItem.childsize;
	    			  appFileInfo.isChecked = childItem.isChecked;  			  
	    			  
	    			  if(adapter.mPackageOnClickCallback != null && modifysize != 0){
	    				  mPackageOnClickCallback.onTrashInfoSelectedChanged(appFileInfo);
	    			  }else if(mPackageOnClickCallback != null){
	    				  mPackageOnClickCallback.updateButtonDisplay(R.string.btn_1tap_clean, true, 0);
	    			  }
	    			  
	    			  int ItemCheckedCount = 0;
	    			  // item is the group bound when this row was drawn.
	    			  for(GarbageChildItem childitem : item.items)
	    			  {
	    				  if(childitem.isChecked == true)
	    				  {
	    					  ItemCheckedCount++;
	    				  }
	    			  }
	    			  
	    			  if(ItemCheckedCount == item.items.size())
	    			  {
	    				  item.isChecked = true;
	    			  }else
	    			  {
	    				  item.isChecked = false;
	    			  }
     			    }catch(Exception e){
     			    	return;
     			    }
     			    notifyDataSetChanged();
     			 }
     		});
            
            // Set after the listener is attached; setChecked does not fire an OnClickListener, so
            // drawing the row does not count as a click.
            childItemCheck.setChecked(child.isChecked);           
           
            icon.setImageDrawable(child.icon);
            name.setText(child.name);
            
            String sizetext = Formatter.formatFileSize(HeartyServiceApp.getDefault(),child.childsize);
		    itemsize.setText(sizetext);
           
           // A non-empty subhead is parsed as HTML; when it is empty, the fallback text depends on
           // whether the type is 203 or 204.
           if(!TextUtils.isEmpty(child.subhead)){
            	subhead.setText(Html.fromHtml(child.subhead));
            }else{
            	String localsubhead ;
        		if((child.childtype !=203) 
        				&& (child.childtype !=204)){
            			localsubhead = getString(R.string.adv_junk_tips_1);
            	}else{            		
            			localsubhead = getString(R.string.junk_tips_3);
            	}
       		subhead.setText(localsubhead);   
            }
           // onItemLongClick reads these tags back to find the pressed child.
           speedItemLayout.setTag(R.id.refName, groupPosition);
           speedItemLayout.setTag(R.id.subhead, childPosition);
              
           return speedItemLayout;
		}
    	
    	
    	/**
    	 * Inflates with attachToRoot true, so the inflated layout becomes a child of the given
    	 * RelativeLayout.
    	 */
    	protected void layoutInit(RelativeLayout speedItemLayout,int listItemId) {
    	      ((LayoutInflater) getActivity()
    	              .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(listItemId,
    	      		speedItemLayout, true);
    	}

    	
		@Override
    	public int getChildrenCount(int groupPosition) {
    		return listItems.get(groupPosition).items.size();
    	}
    	
		/**
		 * An index past the end is clamped to the last group: with 3 groups, index 5 returns group
		 * 2. With no groups, the clamped index is -1 and get throws.
		 */
		@Override
    	public Object getGroup(int groupPosition) {
    		int i=groupPosition;
    		if(groupPosition>listItems.size()-1){
    			i=listItems.size()-1;
    		}
    		return listItems.get(i);
    	}

    	@Override
    	public int getGroupCount() {    		
    		return listItems.size();
    	}

    	@Override
    	public long getGroupId(int groupPosition) {
    		return groupPosition;
    	}

    	/**
    	 * Draws a group header with an arrow that follows the expanded state, a check box for the
    	 * whole group and its size text. A null group returns the bare row.
    	 */
    	@Override
    	public View getGroupView(int groupPosition, boolean isExpanded,
    			View convertView, ViewGroup parent) {
    		GarbageListItem item = (GarbageListItem)getGroup(groupPosition);
    		RelativeLayout speedItemLayout;
    		
            if(convertView == null){
            	 speedItemLayout = new RelativeLayout(getActivity());
            	 layoutInit(speedItemLayout,R.layout.garbage_list_item);
            }else{
            	 speedItemLayout = (RelativeLayout) convertView;
            } 
              
              if(item==null){
                    Log.d(TAG, "item==null, groupPositio"+groupPosition);
                    return speedItemLayout;
    		  }     
              ImageView icon = (ImageView)speedItemLayout.findViewById(R.id.icon);
              ImageView waiticon = (ImageView)speedItemLayout.findViewById(R.id.waiticon);
              TextView  name = (TextView)speedItemLayout.findViewById(R.id.refName);
              TextView  subhead = (TextView)speedItemLayout.findViewById(R.id.subhead);
              TextView  buttonsize = (TextView)speedItemLayout.findViewById(R.id.sizeButton);
              setButtonTheme(buttonsize);
              final CheckBox groupItemCheck = (CheckBox)speedItemLayout.findViewById(R.id.groupItemCheck);
   
              icon.setVisibility(View.VISIBLE);
              groupItemCheck.setVisibility(View.VISIBLE);
              waiticon.setVisibility(View.GONE);
              
              if(true == isExpanded){
            	  icon.setImageResource(R.drawable.list_arrow_up);
                    icon.setBackgroundResource(R.drawable.list_arrow_up);
              }else{
            	  icon.setImageResource(R.drawable.list_arrow_down);
                    icon.setBackgroundResource(R.drawable.list_arrow_down);
              }          
              // When the group is unchecked, each unchecked child is checked, its size is added
              // and its tag is collected. When the group is checked, every child is unchecked and
              // its size is subtracted. For children of 2 MB (checked) and 3 MB (unchecked) in an
              // unchecked group, only the 3 MB child changes, giving +3 MB and a one-entry list.
              // The callback is called only when the total change is non-zero.
              groupItemCheck.setOnClickListener(new View.OnClickListener(){
     		    @Override
     			public void onClick(View view) {
     			  long modifysize = 0;
     			  
     			  List<AppFileInfo> appFileInfos = new ArrayList<AppFileInfo>();
     			  for(GarbageChildItem childitem : item.items)
     			{
                   	if(item.isChecked == false)
					{
						if(childitem.isChecked == false){
	    					 modifysize = modifysize + childitem.childsize;
	    				     childitem.isChecked = true;
	    				     // Each child's tag must be an AppFileInfo, as it is for children
	    				     // built in listviewInit.
	    				     AppFileInfo appFileInfo = (AppFileInfo)childitem.tag;
	    				     appFileInfo.isChecked = true;
	    				     appFileInfos.add(appFileInfo);

						}
					}else{
						childitem.isChecked = false;
	    				 modifysize = modifysize - childitem.childsize;
	    				 AppFileInfo appFileInfo = (AppFileInfo)childitem.tag;
	    				 appFileInfo.isChecked = false;
	    				 appFileInfos.add(appFileInfo);
						}
                  }
                  item.isChecked = !item.isChecked;                  
                  if(modifysize != 0 && adapter.mPackageOnClickCallback != null){
                    adapter.mPackageOnClickCallback.onCategorySelectedChanged(appFileInfos, item.isChecked);
                  }
     			   notifyDataSetChanged();
     			 }
     		});    
              groupItemCheck.setChecked(item.isChecked);
              
              if(name!=null && item!=null ){
            	    name.setText(item.name);
              }
              if(subhead != null && item!=null && !TextUtils.isEmpty(item.subhead)){
            	    subhead.setText(Html.fromHtml(item.subhead));
              }
              
              // Type 8 shows the size through the more_clean_size string and hides the arrow, type
              // 7 shows the raw number, and every other type, including the groups built in
              // listviewInit, shows a formatted byte size.
              if(buttonsize!=null && item!=null ){
                   if(item.grouptype == 8)
          	        {
          		    	icon.setVisibility(View.GONE);
          		    	buttonsize.setText(getString(R.string.more_clean_size,
                            Formatter.formatFileSize(HeartyServiceApp.getDefault(), item.groupsize)));
          	        }else if(item.grouptype == 7){
          	            String sizetext = String.valueOf(item.groupsize);
    			        buttonsize.setText(sizetext);
                   }else{        	         

      		        String sizetext = Formatter.formatFileSize(HeartyServiceApp.getDefault(), item.groupsize);
      			    buttonsize.setText(sizetext);
                   }
              }
              speedItemLayout.setTag(R.id.refName, groupPosition);
              // A child position of -1 marks a header row, which makes onItemLongClick ignore it.
              speedItemLayout.setTag(R.id.subhead, -1);  
              
              return speedItemLayout;
    	  }
                        
		  /**
		   * Removes one child and checks first that the group index is in range. When the group
		   * becomes empty it is removed as well, which moves every later group down one position.
		   * The list is then refreshed.
		   */
		  public void removeViewInList(int groupPosition,int childPosition){
              if(groupPosition>listItems.size()-1){
               	 Log.e(TAG,"groupPosition >= listItems.size()-1");
                   return;
              }
    	      GarbageListItem item = (GarbageListItem)getGroup(groupPosition);      	  
    	      GarbageChildItem childItem = (GarbageChildItem)getChild(groupPosition, childPosition);
    	      
              if(childPosition > item.items.size()-1){
                 	 Log.e(TAG,"childPosition >= item.items.size()-1");
                     return;
              }

              if(childPosition == -1){
              	for(int i=0 ;i<=item.items.size()-1;i++){
              		item.items.remove(i) ;
              	}
              }else{
            	  item.items.remove(childPosition) ;
              }

              if(item.items.size()==0){
            	  listItems.remove(groupPosition);
              }
              
              int childtype = childItem.childtype;

			  notifyDataSetChanged();          
            
           }
    
        /**
         * Keeps the given list and counts, for each package name, how many children have type 204
         * and how many have type 205, in two maps.
         */
        public GarbageClearedAdapter(List<GarbageListItem> listItems){
			this.listItems = listItems;
			for(GarbageListItem groupItem : listItems)
			{
				for(GarbageChildItem childItem : groupItem.items)
				{
					if(childItem.childtype == 204)//普通解析
					{
						AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
						if(standardPkglist.containsKey(appfileInfo.packagename)){
							int num = standardPkglist.get(appfileInfo.packagename);
							num++;
							standardPkglist.put(appfileInfo.packagename, num);
						}else{
							standardPkglist.put(appfileInfo.packagename, 1);
						}
					}else if(childItem.childtype == 205)//深度解析
					{
						AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
						if(advancedPkglist.containsKey(appfileInfo.packagename)){
							int num = advancedPkglist.get(appfileInfo.packagename);
							num++;
							advancedPkglist.put(appfileInfo.packagename, num);
						}else{
							advancedPkglist.put(appfileInfo.packagename, 1);
						}
					}
				}
			}
		}
        
        /**
         * Until this is called, check-box changes are applied to the items but not reported.
         */
        public void setOnClickCallback(OnClickCallback onClickListener) {
            mPackageOnClickCallback = onClickListener;
        }
         

     }

}
