/*
 * Lists installed apps that can be moved between internal storage and the default (SD card)
 * storage, and asks a bound service to move the ones the user picks. Two action-bar tabs choose
 * the direction by setting is_show_internal_app: the phone tab shows apps movable to the SD card,
 * the sd card tab shows apps movable back to internal storage. Binding the service, resuming,
 * changing tabs and package broadcasts each call mIApksManagerService.listMoveableApp(), and the
 * service answers through onNotifyProgress and onUpdateMoveableAppList. That callback rebuilds
 * mMoveableAppInfoList and the backed list items in step, so each item's index points at its app.
 * The row button, the move-all view and the tab flag then feed moveSelected or moveAllSelected.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter callbacks so that BaseListAdapter asks updateViewInfo for every row view.
 */
public class SoftwareMoveActivity extends AbstractApkActivity implements BaseListAdapter.ListViewCallBacks {

    /**
     * Caches a row's child views in the row's tag, so a recycled convertView skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        TextView appName;
        TextView appRef;
        TextView itemSize;
        TextView itemState;
        ImageView iconImg;
    }

    private PackageManager packageManager = null;
    private List<MoveableAppInfo> mMoveableAppInfoList = null;
    private ListView mListView = null;
    private TextView total_space_txt = null;
    private TextView left_space_txt = null;
    private TextView comment_txt = null;
    /**
     * True while the phone tab is selected; it decides both which apps onUpdateMoveableAppList
     * keeps and whether a move goes to the SD card or to internal storage.
     */
    private boolean is_show_internal_app = true;
    private final int MENUITEM_NULL_GROUPID = 0;
    private final int MENUITEM_USED_GROUPID = 1;
    private final int MENUITEM_MOVE_ALL_ID = 0;
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    private final int DIALOG_ERROR = 1;
    private final int DIALOG_ERROR_MOVE_ZERO = 2;

    private View noSoftWearMove;
    private TextView moveAllText;

	protected View.OnClickListener moveOnClickListener = new MoveBtnOnClickListener();

	/**
	 * Handles a row's move button: the button's tag holds the row position written by
	 * updateViewInfo, and the move only starts when the default memory is available, otherwise
	 * DIALOG_ERROR is shown. Any exception, such as a tag that does not parse, is logged and
	 * nothing moves.
	 */
	protected class MoveBtnOnClickListener implements View.OnClickListener {
	    @Override
		public void onClick(View v) {
			try {
				if (SysInfo.isDefaultMemoryAvailable() == true) {
				    createSoftwareMoveProgressDialog();
					int position = Integer.parseInt(v.getTag().toString());
					moveSelected(position);
				}
				else {
					showDialog(DIALOG_ERROR);
				}
			} catch(Exception e) {
				Log.e("<==>tsj","MoveBtnOnClickListener Exception ");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Service callback carrying every movable app; it fills the storage labels, keeps only the
	 * apps that match the current tab, and replaces the list contents and adapter.
	 */
	@Override
	public void onUpdateMoveableAppList(List<MoveableAppInfo> moveableAppList) throws RemoteException
	{
        List<MoveableAppInfo> moveableAppInfoList = new ArrayList<MoveableAppInfo>();
        ArrayList<AbstractListItem> backedListItems = new ArrayList<AbstractListItem>();

	    // The phone tab shows internal memory figures, the sd card tab the default memory figures.
	    if(true == is_show_internal_app)
	    {
	        long totalInternalMemorySize = SysInfo.getTotalInternalMemorySize();
	        long availableInternalMemorySize = SysInfo.getAvailableInternalMemorySize();

	        total_space_txt.setText(getResources().getString(R.string.software_manager_total_space)
	    	+ Formatter.formatFileSize(getBaseContext(), totalInternalMemorySize));
	        left_space_txt.setText(getResources().getString(R.string.software_manager_left_space)
	    	+ Formatter.formatFileSize(getBaseContext(), availableInternalMemorySize));
	    }
	    else
	    {
	        long totalExternalMemorySize = SysInfo.getTotalDefaultMemorySize();
	        long availableExternalMemorySize = SysInfo.getAvailableDefaultMemorySize();
			if(totalExternalMemorySize == -1) /*SDcard unmount*/
			{
			    total_space_txt.setText(R.string.sd_card_unmount); 
			}
			else
			{
			    total_space_txt.setText(getResources().getString(R.string.software_manager_total_space)
    	                + Formatter.formatFileSize(getBaseContext(), totalExternalMemorySize));
			}
			if(availableExternalMemorySize == -1) /*SDcard unmount*/
			{
			    // With no available size to show, the label is blanked rather than left with its
			    // bare prefix.
			    left_space_txt.setText("");
			}
			else
			{
			    left_space_txt.setText(getResources().getString(R.string.software_manager_left_space)
    	                + Formatter.formatFileSize(getBaseContext(), availableExternalMemorySize));
			}
	    }

	    // Each kept app gets the next index, matching its slot in moveableAppInfoList. For
	    // example, the third app kept gets index 2 and sits at mMoveableAppInfoList.get(2).
	    int iIndex = 0;

	    try {
            for (MoveableAppInfo moveableAppInfo : moveableAppList) {
                // Because && binds tighter than ||, this reads as (phone tab and flag
                // MOVE_EXTERNAL_MEDIA) or (sd card tab and flag MOVE_INTERNAL), with each flag
                // value fetched by name through LoadMethodEx.
                if(((true == is_show_internal_app)
                        && (moveableAppInfo.moveFlags == LoadMethodEx.get_class_var_int(
                                "android.content.pm.PackageManager", "MOVE_EXTERNAL_MEDIA")))
                        || (false == is_show_internal_app)
                        && (moveableAppInfo.moveFlags == LoadMethodEx.get_class_var_int(
                                "android.content.pm.PackageManager", "MOVE_INTERNAL"))) {
                    ApplicationInfo appInfo;
                    try {
                        appInfo = packageManager.getApplicationInfo(
                                moveableAppInfo.packageName,
                                PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        // An app missing from the PackageManager is skipped before it joins either
                        // list, so the two lists keep the same length and order.
                        continue;
                    }
                    // Added only after the lookup succeeds, which keeps the entry at the same
                    // position as the index given to its list item below.
                    moveableAppInfoList.add(moveableAppInfo);
                    Drawable icon = packageManager.getApplicationIcon(appInfo);
                    String name = packageManager.getApplicationLabel(appInfo).toString();
                    String version = moveableAppInfo.versionName;
                    String appSize = Formatter.formatFileSize(getBaseContext(),
                            moveableAppInfo.storageSpace);
                    SoftwareListItem backedListItem = new SoftwareListItem(version, name, "", icon, appSize,
                            false);
                    backedListItem.setIndex(iIndex++);
                    backedListItems.add(backedListItem);
                }
            }
        }
        catch (Exception e) {
            // If the loop fails partway, the apps kept so far are still published and shown below.
            e.printStackTrace();
        }
	    // Both lists are replaced together; the row click and move methods read an app as
	    // mMoveableAppInfoList.get(item.getIndex()) and depend on them matching.
	    mMoveableAppInfoList = moveableAppInfoList;
	    setBackedListItems(backedListItems);
		BaseListAdapter adapter = new BaseListAdapter(
		        SoftwareMoveActivity.this, R.layout.move_soft_item, backedListItems);
		adapter.setListViewCallBacks(this);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setEnabled(true);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(new MoveItemOnClickListener());
		setMenuItemEnabled(true);
		setmListView(mListView);
        // Every row starts unchecked after a relist, because the row positions now belong to a new
        // set of apps.
        setAllListCheckStates(false);
        triggerByAllBtn(null);
        // With nothing to move, the list is hidden, the empty-state view shown, and move-all
        // greyed and disabled; otherwise the reverse.
        if(backedListItems.size() == 0)
        {
            mListView.setVisibility(View.GONE);
            noSoftWearMove.setVisibility(View.VISIBLE);
            moveAllText.setTextColor(this.getResources().getColor(R.color.grey));
            moveAllView.setEnabled(false);
        }
        else
        {
            mListView.setVisibility(View.VISIBLE);
            noSoftWearMove.setVisibility(View.GONE);
            moveAllText.setTextColor(this.getResources().getColor(R.color.green_text));
            moveAllView.setEnabled(true);
        }
		// Closes the progress dialog that was opened before the listing request.
		dismissUpdateListProgressDialog();
	}

	/**
	 * Tapping a row stores the row's checked state on its item, then opens the system details
	 * screen for that app's package.
	 */
	protected class MoveItemOnClickListener extends AbstractAllBtnActionbarActivity.ItemOnClickListener {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position,
              long arg3) {

          SoftwareListItem item = (SoftwareListItem) getBackedListItems().get(position);
          item.setAppSelected(getmListView().isItemChecked(position));
          
          // Row position gives the list item, whose index gives the app; for example row 2 holds
          // index 2 and reads mMoveableAppInfoList.get(2).
          MoveableAppInfo moveableAppItem = 
                  mMoveableAppInfoList.get(getBackedListItems().get(position).getIndex());
          SysInfo.showInstalledAppDetails(SoftwareMoveActivity.this, moveableAppItem.packageName);
      }
    }

	/**
	 * Only progress from the listing task updates the dialog; progress for any other task name is
	 * ignored.
	 */
	@Override
	public void onNotifyProgress(String progress,String taskName) throws RemoteException {

		if("listMoveableAppTask".equals(taskName))
		{
			showUpdateListProgressDialog(this, R.string.software_manager_update_list_message, progress, true);
		}
	}

	/**
	 * Returns false for every item, so no menu selection is handled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

	/**
	 * Runs once the service is bound: hides the list, opens the listing dialog, resets the labels
	 * to their prefixes and requests the app list.
	 */
	@Override
	protected void ServiceConnectedOperation() {
		
		try {
			mListView.setVisibility(View.GONE);
			createUpdateListProgressDialog(this, R.string.software_manager_update_list_message,
					getResources().getString(R.string.software_manager_update_list_message), true);
			total_space_txt.setText(getResources().getString(R.string.software_manager_total_space));
		    left_space_txt.setText(getResources().getString(R.string.software_manager_left_space));
		    // Tabs are added phone first and sd card second, so index 1 means the sd card tab and
		    // any other index means the phone tab.
		    is_show_internal_app = (getActionBar().getSelectedNavigationIndex() != 1);
			mIApksManagerService.listMoveableApp();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A package change triggers a fresh listing, but only once the service is bound.
	 */
	@Override
	protected void BroadcastReceiverOperation(Context context, Intent intent) {
		if(mIApksManagerService != null) {
			try {
				createUpdateListProgressDialog(this, R.string.software_manager_update_list_message,
						getResources().getString(R.string.software_manager_update_list_message), true);
				mIApksManagerService.listMoveableApp();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registers for packages added, replaced and removed, which BroadcastReceiverOperation answers
	 * by relisting.
	 */
	@Override
	protected List<IntentFilterArray> getIntentFilterArray() {
		List<IntentFilterArray> ifList = new ArrayList<IntentFilterArray>();
		IntentFilterArray ifArray = new IntentFilterArray("package");
		ifArray.addAction(Intent.ACTION_PACKAGE_ADDED);
		ifArray.addAction(Intent.ACTION_PACKAGE_REPLACED);
		ifArray.addAction(Intent.ACTION_PACKAGE_REMOVED);
		ifList.add(ifArray);
		return ifList;
	}

	@Override
	protected int getActivityView() {
		return R.layout.move_soft_view;
	}
	
	/**
	 * Both dialogs carry a single positive button that calls triggerByAllBtn with the name of
	 * mSelecteds[0]; they differ only in title.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i("<==>tsj", "onCreateDialog id=" + id);
	    AlertDialog.Builder builder = null;
	    switch (id) {
	    case DIALOG_ERROR:
	    	builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.software_manager_sdcard_not_ready);
	        builder.setPositiveButton(R.string.apks_delete_positive,
	    	    new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
				        triggerByAllBtn(mSelecteds[0].name());
	    	        }
		    });
            break;
	    case DIALOG_ERROR_MOVE_ZERO:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.software_manager_move_zero);
            builder.setPositiveButton(R.string.apks_delete_positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        triggerByAllBtn(mSelecteds[0].name());
                    }
            });
            break;
	    default:
	    	Log.i("<==>tsj", "onCreateDialog default id = " + id);
	    	break;
	    }
	    return builder.create();
	}
	
	
	/**
	 * The move-all control; onUpdateMoveableAppList enables it only when the list has rows.
	 */
	private View moveAllView;
	
	/**
	 * Finds the views and wires move-all before initActionBar, because adding the first tab
	 * selects it and runs onTabSelected, which writes comment_txt and reads mListView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageManager = getPackageManager();
		mListView = (ListView) findViewById(R.id.apks_manager_list);
		total_space_txt = (TextView) findViewById(R.id.total_space);
		left_space_txt = (TextView) findViewById(R.id.left_space);
		comment_txt = (TextView) findViewById(R.id.comment);
		moveAllView = findViewById(R.id.move_all_view);
		moveAllView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checks every row first, so moveAllSelected sees the whole list as checked.
                setAllListCheckStates(true);
                triggerByAllBtn(null);
                // The same storage check as the row button; without default memory DIALOG_ERROR is
                // shown and no move starts.
                if (SysInfo.isDefaultMemoryAvailable() == true) {
                    createSoftwareMoveProgressDialog();
                    moveAllSelected();
                }
                else {
                    showDialog(DIALOG_ERROR);
                }
            }
        });
        noSoftWearMove = findViewById(R.id.no_softwear_move);
        moveAllText = (TextView)findViewById(R.id.move_all_text);
		mListView.setVisibility(View.GONE);
		initActionBar();
	}

	/**
	 * Clears the app list and unhooks the adapter's callbacks so the adapter stops calling back
	 * into this activity.
	 */
	@Override
	public void onDestroy() {
	    Log.i("<==>tsj", " SoftwareMoveActivity:: onDestroy");
		super.onDestroy();
		clearLists();
		BaseListAdapter adapter = (BaseListAdapter) mListView.getAdapter();
		if(adapter!=null) {
		    adapter.setListViewCallBacks(null);
		    mListView.setAdapter(null);
		    mListView = null;
		}
	}
	
	/**
	 * Relists on each resume once the service is bound; when the request throws, the dialog is
	 * dismissed and the list and menu are restored at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HeartyServiceApp.getDefault().check(25);
		if (mIApksManagerService != null) {
			mListView.setVisibility(View.GONE);
			createSoftwareManagerProgressDialog();
			setMenuItemEnabled(false);
			total_space_txt.setText(getResources().getString(R.string.software_manager_total_space));
		    left_space_txt.setText(getResources().getString(R.string.software_manager_left_space));
            try {
                mIApksManagerService.listMoveableApp();
            }
            catch (RemoteException e) {
                e.printStackTrace();
                dismissUpdateListProgressDialog();
                mListView.setVisibility(View.VISIBLE);
                setMenuItemEnabled(true);
            }
        }
	}

	/**
	 * Hides the action bar's title and home icon, then builds the tabs.
	 */
	private void initActionBar() {
		ArrayList<int[]> dataList = new ArrayList<int[]>();
		int[] iData = new int[] { MENUITEM_NULL_GROUPID, MENUITEM_MOVE_ALL_ID,
				0, R.string.software_manager_move_all, 0 };
		dataList.add(iData);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		initActionBarTabs();
	}
	
	/**
	 * Switches the action bar to tab mode and adds the phone and sd card tabs, each with its own
	 * MyTabListener tag.
	 */
	private void initActionBarTabs(){
		  ActionBar actionBar = getActionBar();
	        //tab
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        actionBar.setDisplayShowTitleEnabled(false);
	        Log.i("<==>tsj","initActionBarTabs bp1");
	        ActionBar.Tab mytab = actionBar.newTab()
	                .setText(R.string.software_manager_phone)
	                .setTabListener(new MyTabListener<Fragment>(
	                        this, "phone", Fragment.class));
	        actionBar.addTab(mytab);
	        mytab = actionBar.newTab()
	                .setText(R.string.software_manager_sd_card)
	                .setTabListener(new MyTabListener<Fragment>(
	                        this, "sd card", Fragment.class));
	        actionBar.addTab(mytab);
	}
	
	/**
	 * Per tab, creates an empty Fragment on first selection and attaches or detaches it later; the
	 * content shown is the activity's own list, which selection reloads after setting the
	 * direction flag and explanation text.
	 */
	private class MyTabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment mFragment;
        private final Activity mActivity;
        private final String mTag;
        private final Class<T> mClass;

        public MyTabListener(Activity activity, String tag, Class<T> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Check if the fragment is already initialized
            if (mFragment == null) {
                // If not, instantiate and add it to the activity
                mFragment = Fragment.instantiate(mActivity, mClass.getName());
                // The fragment instance is kept in mFragment, so later selections attach it
                // instead of adding another.
                ft.add(android.R.id.content, mFragment, mTag);
            } else {
                // If it exists, simply attach it in order to show it
                ft.attach(mFragment);
            }
            try {
                if("phone" == mTag){
                    is_show_internal_app = true;
                    comment_txt.setText(R.string.software_manager_move_statement);
                } else if("sd card" == mTag){
                    is_show_internal_app = false;
                    comment_txt.setText(R.string.software_manager_move_statement_2);
                }
                // During onCreate the service is not yet bound and this is skipped;
                // ServiceConnectedOperation then makes the first listing request.
                if (mListView != null && mIApksManagerService != null) {
                    mListView.setVisibility(View.GONE);
                    createSoftwareManagerProgressDialog();
                    setMenuItemEnabled(false);
                    total_space_txt.setText(getResources().getString(R.string.software_manager_total_space));
                    left_space_txt.setText(getResources().getString(R.string.software_manager_left_space));
                    mIApksManagerService.listMoveableApp();
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment != null) {
                // Detach the fragment, because another one is being attached
                ft.detach(mFragment);
            }
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // User selected the already selected tab. Usually do nothing.
        }
    }
	
    /**
     * Progress dialog for listing apps; creation goes through the same helper as the move dialog
     * and differs in title, message and final flag.
     */
    private void createSoftwareManagerProgressDialog(){
        createUpdateListProgressDialog(this,
                R.string.software_manager_update_list_message,
                getResources().getString(
                        R.string.software_manager_update_list_message), true);
    }

	/**
	 * Progress dialog shown while a move runs; it uses the move title and moving message and
	 * passes false where the listing dialog passes true.
	 */
	private void createSoftwareMoveProgressDialog(){
	    createUpdateListProgressDialog(this,
                R.string.software_manager_move,
                getResources().getString(
                        R.string.software_manager_moving_message), false);
	}

	/**
	 * Each checked id is used as a row position in the backed list; for example with three rows
	 * checked as ids 0, 1, 2 all three apps are sent in one call. Any id at or beyond
	 * mMoveableAppInfoList's size ends the method with nothing sent.
	 */
	private void moveAllSelected() {
		if (getmListView() != null) {
			try {
				long[] items = getmListView().getCheckedItemIds();
				List<MoveableAppInfo> moveList = new ArrayList<MoveableAppInfo>();
				for (int i = 0; i < items.length; i++) {
					if((int)(items[i]) >= mMoveableAppInfoList.size())
					{
						return;
					}
					else
					{
						moveList.add(mMoveableAppInfoList
								.get(getBackedListItems()
										.get((int) (items[i])).getIndex()));
					}
				}
				// With no apps collected, noAppMoved closes the move dialog and shows
				// DIALOG_ERROR_MOVE_ZERO.
				if (moveList.size() > 0) {
					// List and menu stay disabled during the move; onUpdateMoveableAppList enables
					// both again.
					mListView.setEnabled(false);
					setMenuItemEnabled(false);
					
					// Phone tab apps go to the SD card, sd card tab apps go back to internal
					// storage.
					if(true == is_show_internal_app)
					{
					    mIApksManagerService.moveApptoSD(moveList);
					}
					else
					{
					    mIApksManagerService.moveApptoInternal(moveList);
					}
					
				}
				else
				{
				    noAppMoved();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps one row position to its app and sends it alone, using the same direction rule as
	 * moveAllSelected.
	 */
	private void moveSelected(int position) {
		try {
			List<MoveableAppInfo> moveList = new ArrayList<MoveableAppInfo>();
            moveList.add(mMoveableAppInfoList.get(getBackedListItems().get(position).getIndex()));
			if (moveList.size() > 0) {
				mListView.setEnabled(false);
				setMenuItemEnabled(false);
				if(true == is_show_internal_app)
				{
				    mIApksManagerService.moveApptoSD(moveList);
				}
				else
				{
				    mIApksManagerService.moveApptoInternal(moveList);
				}
			}
			else
			{
				noAppMoved();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the progress dialog before showing the nothing-moved dialog, so the two do not stack.
	 */
	private void noAppMoved(){
		dismissUpdateListProgressDialog();
        showDialog(DIALOG_ERROR_MOVE_ZERO);
	}

	/**
	 * Empties the app list on destroy; a list never loaded stays null and is left alone.
	 */
	private void clearLists() {
		if(mMoveableAppInfoList != null)
		{
			mMoveableAppInfoList.clear();
		}
	}

	/**
	 * Builds or reuses a row view, fills it from the SoftwareListItem and tags its move button
	 * with the row position for MoveBtnOnClickListener.
	 */
	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView) {
		SoftwareListItem softListItem = (SoftwareListItem)listItem;
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.move_soft_item, null);
			holder = new ViewHolder();
			holder.appName = (TextView) convertView
					.findViewById(R.id.itemTitle);
			holder.appRef = (TextView) convertView
					.findViewById(R.id.itemRef);
			holder.itemState = (TextView) convertView
			        .findViewById(R.id.operationBtn);
			holder.iconImg = (ImageView) convertView
					.findViewById(R.id.itemImage);
			holder.itemSize = (TextView) convertView
					.findViewById(R.id.itemSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iconImg.setImageDrawable(softListItem.getAppIcon());
		holder.appName.setText(softListItem.getAppName());
		holder.appRef.setText(getString(R.string.software_version,softListItem.getVersion()));
		holder.itemSize.setText(softListItem.getAppSize());
        holder.itemState.setText(R.string.software_manager_move);
		if (false == this.is_show_internal_app){
		    holder.itemState.setBackgroundResource(R.drawable.btn_selector);
		}else{
		    holder.itemState.setBackgroundResource(R.drawable.btn_selector);
		}
		// Finds the row position by identity search in the backed list; for example the third item
		// gives tag "2". An item not found leaves i equal to the list size.
		int i = 0, size = getBackedListItems().size();
		while (i < size) {
			if (listItem == getBackedListItems().get(i)) {
				break;
			} else {
				i++;
			}
		}
        holder.itemState.setTag(Integer.toString(i));
        // All rows share one listener instance; the tag alone tells which row was pressed.
        holder.itemState.setOnClickListener(moveOnClickListener);
		return convertView;
	}

}
