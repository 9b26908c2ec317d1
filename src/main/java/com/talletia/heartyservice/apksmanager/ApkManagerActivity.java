/*
 * Finds APK files through the media store and reads each archive's package name, label, version
 * and icon. It lists them in two sections: archives not installed (or newer than the installed
 * version) and archives already installed. LoadDataTask builds fresh lists off the UI thread and
 * hands them to onPostExecute, which creates the adapter and touch listener that most selection
 * methods rely on, so those methods assume the first load has finished. The two item lists and
 * their counts are shared by the load task, the delete task and the package and media broadcast
 * receiver. A row button installs an archive through the system installer or deletes one file
 * after confirmation; the menu enters a selection mode in which the bottom bar deletes every
 * selected file through DeleteApkTask.
 */
package com.talletia.heartyservice.apksmanager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.comp.AssetManagerComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.autorun.AutorunMultiSubListAdapter;
import com.talletia.heartyservice.common.datatype.AppSortComparator;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.ui.ListViewMultiChoiceTouchListener;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.MediaProviderSync;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extends the icon-caching base activity, supplying getPath and getDrawable for it, and serves as
 * the adapter's ListViewCallBacks so that updateViewInfo binds each row.
 */
public class ApkManagerActivity extends ImageCacheForApkActivity
		implements MultiSubListAdapter.ListViewCallBacks {
	
	private String TAG = "ApkManagerActivity";
	/**
	 * Values stored in each item's type field: 0 for archives in the not-installed section, 1 for
	 * installed ones.
	 */
	private static final int UNFROZEN_APP_TYPE = 0;
    private static final int FROZEN_APP_TYPE = 1;
    private PackageManager mPackageManager = null;
	private ListView frozenList = null;
	private View noRecordsView = null;
	/**
	 * Items whose state is the installed string; they form the second section when both sections
	 * exist.
	 */
	private List<CommonListItem> frozenListItems = new ArrayList<CommonListItem>();
    /**
     * Items whose state is the not-installed string, including archives newer than the installed
     * package; they always form the first section when the list is non-empty.
     */
    private List<CommonListItem> unFrozenListItems = new ArrayList<CommonListItem>();
    private LayoutInflater layoutInflater;
    /**
     * Section sizes kept alongside the lists; they are changed under the activity's lock because
     * deleteOneApk updates them from the delete task's worker thread.
     */
    private int frozenListCount = 0;
    private int unFrozenListCount = 0;
    private LoadDataTask mLoadDataTask = null;
    private DeleteApkTask mDeleteApkTask = null;
    protected ProgressDialog mProgressDialog = null;
    /**
     * The archive whose Install button was pressed last; the package-added broadcast uses it to
     * move that one item into the installed section.
     */
    private ApkListItem apkItem = null;
    private View mLoadView = null;
    /**
     * Becomes true once the first load completes; refreshMenu shows the default_setting item only
     * after that.
     */
    private boolean loadDataFinish = false;
    /**
     * Passed to each new adapter built in onPostExecute.
     */
    private List<MultiSubListAdapter.Subject> subjects;
    private Menu mMenu = null;
    private AutorunMultiSubListAdapter frozenAppAdapter;
    private Toolbar toolbar;
    private ListViewMultiChoiceTouchListener mTouchListener;
    protected PackageBroadcastReceiver mPackageBroadcastReceiver = new PackageBroadcastReceiver();
	/**
	 * Describes the receiver registrations: one for package added, replaced and removed events
	 * with the package scheme, and one for media mount, unmount and eject events with the file
	 * scheme. onCreate registers one filter per entry, and onDestroy checks the same result before
	 * unregistering.
	 */
	protected List<IntentFilterArray> getIntentFilterArray() {
		List<IntentFilterArray> ifList = new ArrayList<IntentFilterArray>();
		IntentFilterArray ifArray1 = new IntentFilterArray("package");
		ifArray1.addAction(Intent.ACTION_PACKAGE_ADDED);
		ifArray1.addAction(Intent.ACTION_PACKAGE_REPLACED);
		ifArray1.addAction(Intent.ACTION_PACKAGE_REMOVED);
		ifList.add(ifArray1);
		IntentFilterArray ifArray2 = new IntentFilterArray("file");
		ifArray2.addAction(Intent.ACTION_MEDIA_MOUNTED);
		ifArray2.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		ifArray2.addAction(Intent.ACTION_MEDIA_EJECT);
		ifList.add(ifArray2);
		return ifList;
	}
	/**
	 * Keeps the two sections in step with package and media events, avoiding a full rescan for
	 * package changes. Replaced events are registered but have no branch here, so they change
	 * nothing.
	 */
	protected void broadcastReceiverOperation(Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			 Uri data = intent.getData();
             if (data != null) {
                 String added_pkgName = data.getSchemeSpecificPart();
                 // Only the item last launched for installation is handled, and only while it is
                 // still in the not-installed section; installs started elsewhere show up after
                 // the next load.
                 if (apkItem != null && apkItem.getPackageName().equals(added_pkgName)
                 		&& apkItem.getApkState().equals(this.getResources().getString(R.string.apks_not_installed))) {
                 	apkItem.setApkState(this.getResources().getString(R.string.apks_installed));
                 	frozenListItems.add(apkItem);
                 	unFrozenListItems.remove(apkItem);
                 	// The counts share this lock with deleteOneApk, which runs on a worker thread.
                 	synchronized (this) {
                 		unFrozenListCount -= 1;
                 		frozenListCount += 1;
                 	}
                 	updateSubjectTitle();
                 }
             }
		}
		else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			  // An upgrade sends a removal with EXTRA_REPLACING set, followed by an add; skipping
			  // the removal keeps the item where it is.
			  boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
              Uri data = intent.getData();
              if (isReplace || data == null) {
                   return;
              }
              String added_pkgName = data.getSchemeSpecificPart();
              // The removed package's item moves from installed to not installed; the break right
              // after the removal keeps the for-each loop from continuing over the list it just
              // modified.
              for (CommonListItem frozenListItem : frozenListItems) {
                 ApkListItem item = (ApkListItem)frozenListItem;
                 if (item.getPackageName().equals(added_pkgName)) {
                	 item.setApkState(this.getResources().getString(R.string.apks_not_installed));
                	 unFrozenListItems.add(item);
                	 frozenListItems.remove(item);
                	 synchronized (this) {
                		 unFrozenListCount += 1;
                		 frozenListCount -= 1;
                	 }
                	 break;
                 }
              }
           	  // Runs even when no item matched, so the sections are rebuilt on every full removal.
           	  updateSubjectTitle();
		}
		else if(Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())
				|| Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())
				|| Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			// Any mount change can add or remove files, so the whole scan is repeated; loadData
			// cancels a scan that is still running.
			loadData();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        setContentView(R.layout.software_apkmanger_layout);
        // The loading spinner uses a tinted ProgressDrawable in place of the default indeterminate
        // drawable.
        ProgressBar loading_progress = (ProgressBar)findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        mPackageManager = this.getPackageManager();
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Has to run before the options menu is created so that the overflow button is used even
        // on devices with a menu key.
        getOverflowMenu();
        initToolbar(getString(R.string.install_package_label));
        frozenList = (ListView) findViewById(R.id.frozen_list);

        // The empty-state view differs by orientation; onConfigurationChanged swaps it while the
        // list is still empty.
        noRecordsView = findViewById(isLandspace() ? R.id.empty_ralativelayout_land : R.id.empty_ralativelayout);
        frozenListItems.clear();
        unFrozenListItems.clear();
        subjects = new ArrayList<MultiSubListAdapter.Subject>();
        mLoadView = findViewById(R.id.loading_view);
        initBottonContainer();
        // Each IntentFilterArray becomes a separate registration of the same receiver on the
        // application context; the single unregisterReceiver call in onDestroy removes all of
        // them.
        List<IntentFilterArray> list = getIntentFilterArray();
		if (list != null) {
			for (IntentFilterArray filterArray : list) {
				IntentFilter intentFilter = new IntentFilter();
				for(int i=0; i<filterArray.getActionNumber(); i++) {
					intentFilter.addAction(filterArray.getAction(i));
				}
				intentFilter.addDataScheme(filterArray.getScheme());
				getApplicationContext().registerReceiver(mPackageBroadcastReceiver, intentFilter);
			}
		}
        // Storage permissions are needed both to read the archives and to delete them.
        checkMyPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        // The loading view stays visible until LoadDataTask.onPostExecute hides it.
        mLoadView.setVisibility(View.VISIBLE);
        loadData();
        // Reports an analytics event naming this function and the path it was reached from.
        Bundle bundle = new Bundle();
        bundle.putString("function_name","APKmanager");
        bundle.putString("path","Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);

    }

    /**
     * Wires the Cancel and Delete buttons to bottomButtonClickListener; the bar stays hidden until
     * selection mode shows it through showBottomBtn.
     */
    private void initBottonContainer() {
        mBottomBarButton = (LinearLayout) this.findViewById(R.id.bottom_bar_panel_mfv);

        mButton1 = (Button)mBottomBarButton.findViewById(R.id.button1);
        if (mButton1!=null) {
            mButton1.setOnClickListener(bottomButtonClickListener);
            mButton1.setText(R.string.cancel);
            mButton1.setAllCaps(true);
        }
        mButton2 = (Button)mBottomBarButton.findViewById(R.id.button2);
        if (mButton2!=null) {
            mButton2.setOnClickListener(bottomButtonClickListener);
            mButton2.setText(R.string.delete);
            mButton2.setAllCaps(true);
        }
        mBottomBarButton.setVisibility(View.GONE);
    }
    private void initToolbar(String title) {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        setActionBar(toolbar);
    }
    /**
     * Any orientation other than portrait, including undefined, counts as landscape here.
     */
    private boolean isLandspace() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation != Configuration.ORIENTATION_PORTRAIT;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the empty-state view depends on orientation, so nothing changes while any item is
        // listed.
        if (frozenListItems.size() + unFrozenListItems.size() == 0) {
            noRecordsView.setVisibility(View.GONE);
            noRecordsView = findViewById(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? R.id.empty_ralativelayout_land : R.id.empty_ralativelayout);
            noRecordsView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void doWhileAfterRequestFailure() {
        finish();
    }

	/**
	 * Uses reflection to set the ViewConfiguration field that reports a permanent menu key to
	 * false, so the action bar shows an overflow button. If the field is missing or inaccessible,
	 * the exception is logged and the default behavior stays.
	 */
	private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.w(TAG, "getOverflowMenu ex:", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are inflated into one; select_all starts hidden, and refreshMenu decides what
        // is visible.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.select_all_menu, menu);
        mi.inflate(R.menu.main_apk_software_popumenu, menu);
        mMenu = menu;
        MenuItem item = mMenu.findItem(R.id.select_all);
        item.setVisible(false);
        if (item !=null){
            View view = item.getActionView();
            // The select-all action toggles. When every item is already checked it clears all
            // selections, otherwise it selects them all, and the view's activated state mirrors
            // the result.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAllChecked()) {
                        clearSelectedListViewItem();
                        view.setActivated(false);
                    } else {
                        selectAllListViewItem();
                        view.setActivated(true);
                    }

                }
            });
        }

        // Before the first load there is no adapter, so refreshMenu is skipped and the menu stays
        // as inflated; onPostExecute's setCurState calls refreshMenu later.
        if (frozenAppAdapter == null) {
            return true;
        }
        refreshMenu();
       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The delete entry only switches to selection mode; files are removed later from the
            // bottom bar.
            case R.id.toDelete:
                setCurState(State.SELECTED);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on entering selection mode: it clears stale selections, swaps the menu to select-all
     * and redraws the rows so they show checkboxes.
     */
    public void changeActionBarToSelectAll() {
        clearSelectedListViewItem();
        refreshMenu();
        if (frozenAppAdapter != null) {
            frozenAppAdapter.notifyDataSetChanged();
        }
    }

    private void updateMoreMenuVisible(boolean isDefaultActionBar){

    }
    /**
     * Picks menu visibility from three cases: no rows hides everything; selection mode shows only
     * select-all, activated when every item is checked; normal mode shows delete and, after the
     * first load, default_setting. The adapter count includes section header rows, so it is 0 only
     * when there are no sections.
     */
    private void refreshMenu() {
        if (mMenu==null || frozenAppAdapter == null) return;

            if (frozenAppAdapter.getCount() <=0) {
                MenuItem item = mMenu.findItem(R.id.select_all);
                item.setVisible(false);
                mMenu.findItem(R.id.toDelete).setVisible(false);
                mMenu.findItem(R.id.default_setting).setVisible(false);

            } else {
                if (mCurState == State.SELECTED ) {
                    MenuItem item = mMenu.findItem(R.id.select_all);
                    item.setVisible(true);
                    View view = item.getActionView();
                    if (isAllChecked()) {
                        view.setActivated(true);
                    } else {
                        view.setActivated(false);
                    }
                    mMenu.findItem(R.id.toDelete).setVisible(false);
                    mMenu.findItem(R.id.default_setting).setVisible(false);
                } else {
                    MenuItem item = mMenu.findItem(R.id.select_all);
                    item.setVisible(false);
                    mMenu.findItem(R.id.toDelete).setVisible(true);
                    item = mMenu.findItem(R.id.default_setting);
                    if (loadDataFinish){
                        item.setVisible(true);
                    }
                }
            }

    }

    /**
     * Compares the selected count with the total of both lists; with no items at all, 0 equals 0
     * and this reports true.
     */
    private boolean isAllChecked() {
        int count =getCheckedItemCount();
        int size = frozenListItems.size() +unFrozenListItems.size();
        if (count == size ) {
            return true;
        }else {
            return false;
        }
    }
    /**
     * With three items selected, the subtitle is "3 " followed by the selected string; with none,
     * it shows the tap-to-select hint.
     */
    public void updateActionBarTitle(){

        int count = getCheckedItemCount();
        if (count!=0){
         toolbar.setSubtitle(Integer.toString(count)+" "+this.getResources().getString(R.string.apks_selected));
        }else{
            toolbar.setSubtitle(R.string.tap_to_select);
        }
    }
    /**
     * Leaves selection mode. clearSelectedListViewItem shows the bottom bar as a side effect, so
     * showBottomBtn(false) has to come after it to hide the bar again.
     */
    public void changeInstalledViewToDefault() {
        clearSelectedListViewItem();
        showBottomBtn(false);

        if (frozenAppAdapter != null) {
            frozenAppAdapter.notifyDataSetChanged();
        }
        toolbar.setSubtitle("");
    }
    /**
     * Only an actual change runs the enter or leave routine, but the menu is refreshed every time.
     * mCurState starts null, so the first call from onPostExecute with NORMAL always runs
     * changeInstalledViewToDefault.
     */
    private void setCurState(State state) {
        if (mCurState != state) {

            mCurState = state;
            if (mCurState ==State.SELECTED) {
                changeActionBarToSelectAll();
            } else {
                changeInstalledViewToDefault();
            }
        }
        refreshMenu();
    }

    /**
     * Marks every item selected in two places, the ListView's checked rows and each ApkListItem's
     * flag, because getCheckedItemCount reads only the items.
     */
    public void selectAllListViewItem() {
        if (frozenList == null || frozenListItems == null || unFrozenListItems == null) {
            return;
        }
        int checkedCount = getCheckedItemCount();
        Log.e(TAG,"selectAllListViewItem: checkedCount = " + checkedCount + ", frozenList.getCount() = " +
                (frozenList.getCount() - frozenAppAdapter.getSubjects().size()));

        // ListView rows include one header per section. With 3 and 2 items the list has 7 rows,
        // and if 7 - 2 = 5 items are already selected, nothing is done.
        if (getCheckedItemCount() == frozenList.getCount() - frozenAppAdapter.getSubjects().size()) {
            return;
        }
        int i;
        int count = 0;
        // Only the first two sections are handled; updateSubjectTitle adds at most two.
        for (int k=0;k<frozenAppAdapter.getSubjects().size(); k++) {
            List<CommonListItem> tempCommonList = frozenAppAdapter.getSubjects().get(k).getCommonListItems();
            count += tempCommonList.size();
            if (k == 0) {
                for (i = 0; i < tempCommonList.size(); i++) {
                    // Do Not Count HEADER
                    frozenList.setItemChecked(i+1, true);
                    ApkListItem tempItem = (ApkListItem) tempCommonList.get(i);
                    tempItem.setAppSelected(true);
                }
            } else if (k ==1) {
                // Items of the second subject follow the first subject and both headers
                List<CommonListItem> tempCommonList0 = frozenAppAdapter.getSubjects().get(0).getCommonListItems();
                for (i = 0; i < tempCommonList.size(); i++) {
                    // With 3 items in the first section, the second header sits at row 4 and the
                    // first item of the second section at row 3 + 0 + 2 = 5.
                    frozenList.setItemChecked(tempCommonList0.size() + i + 2, true);
                    ApkListItem tempItem = (ApkListItem) tempCommonList.get(i);
                    tempItem.setAppSelected(true);
                }
            }
        }
        // The touch listener keeps its own record of selected rows and is told to match.
        mTouchListener.selectAll(true);
        showBottomBtn(true);
        updateActionBarTitle();

    }
    /**
     * Counts selections from the items' own flags across the first two sections, not from the
     * ListView's checked rows. It dereferences the adapter, so it is only valid after the first
     * load.
     */
    private int getCheckedItemCount() {
        int count = 0;
        for (int k=0;k<frozenAppAdapter.getSubjects().size(); k++) {
            List<CommonListItem> tempCommonList0 = frozenAppAdapter.getSubjects().get(k).getCommonListItems();
            if (k == 0) {
                for (int i = 0; i < tempCommonList0.size(); i++) {
                    ApkListItem tempItem = (ApkListItem) tempCommonList0.get(i);
                    if (tempItem.isAppSelected()) {
                        count++;
                    }
                }
            } else if (k ==1) {
                List<CommonListItem> tempCommonList1 = frozenAppAdapter.getSubjects().get(k).getCommonListItems();
                for (int i = 0; i < tempCommonList1.size(); i++) {
                    ApkListItem tempItem = (ApkListItem) tempCommonList1.get(i);
                    if (tempItem.isAppSelected()) {
                        count++;
                    }
                }
            }
        }

        return count;
    }
    /**
     * Reverses selectAllListViewItem with the same row arithmetic, then clears any other checked
     * rows through clearChoices. It ends by showing the bottom bar, with Delete disabled because
     * nothing is selected.
     */
    public void clearSelectedListViewItem() {
        if (frozenList == null || frozenAppAdapter == null || frozenListItems == null || unFrozenListItems == null) {
            return ;
        }
        int i;
        for (int k=0;k<frozenAppAdapter.getSubjects().size(); k++) {
            List<CommonListItem> tempCommonList = frozenAppAdapter.getSubjects().get(k).getCommonListItems();

            if (k == 0) {
                for (i = 0; i < tempCommonList.size(); i++) {
                    frozenList.setItemChecked(i+1, false);
                    ApkListItem tempItem = (ApkListItem) tempCommonList.get(i);
                    tempItem.setAppSelected(false);
                }
            } else if (k ==1) {
                List<CommonListItem> tempCommonList0 = frozenAppAdapter.getSubjects().get(0).getCommonListItems();
                for (i = 0; i < tempCommonList.size(); i++) {
                    frozenList.setItemChecked(tempCommonList0.size() + i + 2, false);
                    ApkListItem tempItem = (ApkListItem) tempCommonList.get(i);
                    tempItem.setAppSelected(false);
                }
            }

        }
        frozenList.clearChoices();
        mTouchListener.clearSelected();
        showBottomBtn(true);
        updateActionBarTitle();
    }
    /**
     * NORMAL shows the per-row Install or Delete buttons; SELECTED shows checkboxes, the
     * select-all action and the bottom bar.
     */
    private enum State{
        NORMAL, SELECTED
    }
    /**
     * Stays null until the first load finishes and sets NORMAL.
     */
    private State mCurState= null;
    
    @Override
    public void onBackPressed() {
        // In selection mode, Back only returns to normal mode and the activity stays open.
        if (mCurState ==State.SELECTED){
            setCurState(State.NORMAL );
            return;
        }
        // Exceptions from the default Back handling are logged instead of being propagated.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    /**
     * Delete is enabled only while at least one item is selected; hiding the bar needs no count.
     */
    public void showBottomBtn(boolean show) {
        if (frozenList == null) return;
        if (show) {
            mBottomBarButton.setVisibility(View.VISIBLE);
            if (getCheckedItemCount() == 0) {
                mButton2.setEnabled(false);
            } else {
                mButton2.setEnabled(true);
            }
        } else {
            mBottomBarButton.setVisibility(View.GONE);
        }
    }
    /**
     * Stores a row's new checked state on its item and refreshes the subtitle, bottom bar and
     * menu. Positions at or beyond the adapter count are ignored.
     */
    protected void multiClickHandler(int position,boolean isChecked) {
        if (frozenList == null || frozenListItems == null || unFrozenListItems == null || position >=frozenAppAdapter.getCount()) {
            return ;
        }
        ApkListItem item = (ApkListItem) frozenAppAdapter.getItem(position);
        if (item!=null) {
            item.setAppSelected(isChecked);
            Log.d(TAG, "Position = " + position+ "name="+item.getAppName() + "isChecked = " + item.isAppSelected());
            updateActionBarTitle();
            showBottomBtn(true);
            refreshMenu();
        }
    }
    private void updateSelectAllView(boolean activated) {
        MenuItem item = mMenu.findItem(R.id.select_all);
        item.setVisible(true);
        View view = item.getActionView();
        view.setActivated(activated);
    }

    Button mButton1;
    Button mButton2;
    private LinearLayout mBottomBarButton;

    /**
     * Matches either a button id or a string resource id: Cancel returns to normal mode, and
     * Delete asks to delete all selected files.
     */
    private View.OnClickListener bottomButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int bottomId = view.getId();
            if (bottomId == R.string.stop_scanning_cancel || bottomId == R.id.button1) {
                setCurState(State.NORMAL);
                // When the state actually changed, setCurState has already run this; the extra
                // call also resets the rows when the state was NORMAL already.
                changeInstalledViewToDefault();
            } else if (bottomId == R.string.install || bottomId == R.id.button2) {
                deleteMultiApp();
            }
        }
    };

    /**
     * Binds one archive row. A recycled view that is a LinearLayout is not reused, and a fresh row
     * is inflated instead; any other recycled view is expected to carry a FrozenItemHolder tag
     * from an earlier inflation.
     */
    @Override
	public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
    	if (convertView == null || convertView instanceof LinearLayout) {
			convertView = layoutInflater.inflate(R.layout.apks_manager_list_item, null, false);
			FrozenItemHolder frozenItemHolder = new FrozenItemHolder();
			frozenItemHolder.iconImg = (ImageView) convertView.findViewById(R.id.itemImage);
			frozenItemHolder.appName = (TextView) convertView.findViewById(R.id.refName);
			frozenItemHolder.verName = (TextView) convertView.findViewById(R.id.verName);
			frozenItemHolder.storageSpace = (TextView) convertView.findViewById(R.id.storageSpace);
			frozenItemHolder.imageChoosed = (CheckBox) convertView.findViewById(R.id.apk_listitem_choose);
			frozenItemHolder.buttonOperator = (Button)convertView.findViewById(R.id.unStalled_btn);
			frozenItemHolder.emptyItem = (TextView)convertView.findViewById(R.id.empty_item);
			frozenItemHolder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(frozenItemHolder);
		}
		FrozenItemHolder frozenItemHolder = (FrozenItemHolder)convertView.getTag();
		ApkListItem apkListItem = (ApkListItem)listItem;

		 frozenItemHolder.appName.setVisibility(View.VISIBLE);
		 frozenItemHolder.verName.setVisibility(View.VISIBLE);
		 frozenItemHolder.storageSpace.setVisibility(View.VISIBLE);
		 frozenItemHolder.divider.setVisibility(View.GONE);

	    // Normal mode shows the per-row button; otherwise the row shows a checkbox, registered
	    // with the touch listener for its position.
	    if (mCurState == State.NORMAL ) {
                 frozenItemHolder.imageChoosed.setVisibility(View.GONE);
                 frozenItemHolder.buttonOperator.setVisibility(View.VISIBLE);
             } else {
	    	Log.i(TAG, "Jason setCheckBox pos = " + position + ", check = " + frozenItemHolder.imageChoosed);

             mTouchListener.setCheckBox(position, frozenItemHolder.imageChoosed);
		frozenItemHolder.imageChoosed.setVisibility(View.VISIBLE);
		frozenItemHolder.buttonOperator.setVisibility(View.GONE);
		// OnItemCheckedChangeListener parses this position tag back to find the row.
		frozenItemHolder.imageChoosed.setTag(position);
		// The listener is detached before setChecked so that binding a recycled row does not
		// report a change for its new position; it is attached again afterwards.
		frozenItemHolder.imageChoosed.setOnCheckedChangeListener(null);
		// An item with no selection flag leaves the checkbox as the recycled view had it.
		if(apkListItem.isAppSelected() != null) {
			frozenItemHolder.imageChoosed.setChecked(apkListItem.isAppSelected());
		}
		frozenItemHolder.imageChoosed.setOnCheckedChangeListener(new OnItemCheckedChangeListener());
             }
        if(frozenListCount>0 && unFrozenListCount>0 && position==unFrozenListCount) {
			frozenItemHolder.divider.setVisibility(View.GONE);
		}
		frozenItemHolder.emptyItem.setVisibility(View.GONE);

		// The icon is cached on the item. On a miss, the generic APK image is shown and the item
		// is tagged on the view before loadIcon is called.
		Drawable iconDrawable = apkListItem.getWeakDrawable();
		if (iconDrawable != null) {
			frozenItemHolder.iconImg.setImageDrawable(iconDrawable);
		} else {
			frozenItemHolder.iconImg.setImageResource(R.drawable.ic_apk_big);
			frozenItemHolder.iconImg.setTag(apkListItem);
			loadIcon(frozenItemHolder);
		}

		String appName = apkListItem.getAppName();
		if (appName != null) {
			frozenItemHolder.appName.setText(appName);
		} else {
			// A missing label shows a blank and tags the item on the name view.
			frozenItemHolder.appName.setText(" ");
			frozenItemHolder.appName.setTag(apkListItem);
		}

		if(apkListItem.getVersion()!=null) {
			frozenItemHolder.verName.setText(apkListItem.getVersion());
		}

		if(apkListItem.getAppSize()!=null) {
			frozenItemHolder.storageSpace.setText(apkListItem.getAppSize());
		}

		// The button label carries the action: OnButtonListener compares the text, not the item,
		// to choose between installing and deleting.
		if (apkListItem.getApkState().equals(this.getResources().getString(R.string.apks_not_installed))) {
			frozenItemHolder.buttonOperator.setText(this.getResources().getString(R.string.install));
		} else {
			frozenItemHolder.buttonOperator.setText(this.getResources().getString(R.string.delete));
		}

		frozenItemHolder.buttonOperator.setTag(apkListItem);
		// The theme color fills the first three states of the button's color list; the fourth is
		// derived from the same color.
		int color = ThemeUtils.getCurrentThemeColor();
		frozenItemHolder.buttonOperator.setTextColor(DecodeUtils
				.createColorStateList(color, color, color, (color & 0x42000000) + color));
		frozenItemHolder.buttonOperator.setOnClickListener(onButtonListener);
    	return convertView;
    }
    /**
     * Opens the system package installer for apkItem, which has to be set first. From API 24 it
     * passes a FileProvider content URI with a read grant, because file URIs can no longer be
     * shared with other apps; earlier versions use a plain file URI. Failures, such as no activity
     * handling the intent, are only logged.
     */
    private void installApk() {
    	try {
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(this, "com.talletia.heartyservice.fileProvider", new File(apkItem.getApkPath()));
			} else {
				uri = Uri.fromFile(new File(apkItem.getApkPath()));
			}
			intent.setDataAndType(uri,"application/vnd.android.package-archive");
			startActivity(intent);
		} catch(Exception ex) {
			Log.e(TAG, ex.toString());
		}
    }

    OnButtonListener onButtonListener = new OnButtonListener();

    private class OnButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            Button button = (Button)v;
			// The item was tagged on the button in updateViewInfo.
			final ApkListItem tempItem = (ApkListItem)v.getTag();
			if (ApkManagerActivity.this.getResources().getString(R.string.install).contentEquals(button.getText())) {
				// Remembered so the package-added broadcast can move this item once installation
				// finishes.
				apkItem = tempItem;
				installApk();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ApkManagerActivity.this);
				builder.setTitle(R.string.apks_operate_delete);
				builder.setMessage(ApkManagerActivity.this.getResources().getString(R.string.will_delete_source_apk, tempItem.getAppName()));
				builder.setNegativeButton(R.string.apks_delete_negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(R.string.apks_delete_positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A single delete reuses the batch path: the item is flagged as selected,
						// and DeleteApkTask removes every selected item.
						tempItem.setAppSelected(true);
						deleteApk();
						dialog.dismiss();
					}
				});
				AlertDialog dlg = builder.create();
				if (dlg != null) {
             dlg.show();
         }
			}
		}
    }

    /**
     * Asks for confirmation of a batch delete and does nothing when no item is selected. The
     * message is the selected count followed by a string, for example "4" plus the resource text.
     */
    private void deleteMultiApp(){
    	if (frozenList == null) return;
    	
    	int nSelected = getCheckedItemCount();

        if (nSelected == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ApkManagerActivity.this);
        builder.setTitle(R.string.apks_operate_delete);
        builder.setMessage(Integer.toString(nSelected)+this.getResources().getString(R.string.apks_del_dialog_message));
        builder.setNegativeButton(R.string.apks_delete_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.apks_delete_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteApk();
                dialog.dismiss();
            }
        });
        AlertDialog dlg = builder.create();
        if (dlg != null) {
     dlg.show();
 }
    }
    
    /**
     * Runs on the delete task's worker thread. It returns true only if the file existed and
     * File.delete succeeded, and then the item's section count drops under the activity lock. On
     * failure the item is unselected, so it does not stay marked after the batch.
     */
    private boolean deleteOneApk(ApkListItem apkItem) {
    	boolean ret = false;
    	// The path is trimmed the same way acquireApkAppInfo trims it before parsing.
    	File file = new File(apkItem.getApkPath().trim());
		try {
			if(file.exists()){
				ret = file.delete();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		if(ret) {
			synchronized (this) {
				if (apkItem.getApkState().equals(this.getResources().getString(R.string.apks_installed))) {
					frozenListCount = frozenListCount - 1;
				} else {
					unFrozenListCount = unFrozenListCount - 1;
				}
			}
		} else {
			apkItem.setAppSelected(false);
		}
		return ret;
    }
    
    /**
     * Rebuilds the sections from scratch, not-installed first, each titled with its size; for
     * example, the not-installed string followed by " (3)". An empty list gets no section, so with
     * only installed archives those become section 0. It also toggles the empty view and
     * reinitialises the touch listener with the new row count, headers included.
     */
    private void updateSubjectTitle() {
    	frozenAppAdapter.clearSuject();
		if (StringUtils.hasChildren(unFrozenListItems)) {
			frozenAppAdapter.addSubjectDynamic(this.getString(R.string.apks_not_installed) + " (" + unFrozenListItems.size() + ")", unFrozenListItems);
		}
		if (StringUtils.hasChildren(frozenListItems)) {
			frozenAppAdapter.addSubjectDynamic(this.getString(R.string.apks_installed) + " (" + frozenListItems.size() + ")", frozenListItems);
		}
        if(frozenList != null) {
             if(frozenListItems.size() + unFrozenListItems.size() == 0) {
           		 frozenList.setVisibility(View.GONE);
           		 noRecordsView.setVisibility(View.VISIBLE);
           	  } else {
           		 noRecordsView.setVisibility(View.GONE);
           		 frozenList.setVisibility(View.VISIBLE);
           	  }
			if(mTouchListener != null){
				mTouchListener.initData(frozenAppAdapter.getCount());
			}
           frozenAppAdapter.notifyDataSetChanged();
        }
    }
	/**
	 * Scans the internal and then the external media store volumes for APK files and sorts each
	 * into a section. Results go into task-local lists and reach the activity only in
	 * onPostExecute on the UI thread, so a cancelled task never touches the lists on screen.
	 */
	public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
		List<CommonListItem> fListItems = new ArrayList<CommonListItem>();
		List<CommonListItem> unfListItems = new ArrayList<CommonListItem>();
		private long startTimeInMills = System.currentTimeMillis();
		
		public LoadDataTask(){
			Log.w(TAG, "LoadDataTask start...startTimeInMills=" + startTimeInMills);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Raises the worker thread's scheduling priority above the default.
			android.os.Process.setThreadPriority(-3);
            fListItems.clear();
            unfListItems.clear();

            Cursor cursor = null;
            String[] projection = {MediaStore.Files.FileColumns.TITLE, MediaStore.MediaColumns.DATA};
            // The SQL filter narrows rows to paths ending in .apk; the loop re-checks the
            // extension case-insensitively and skips null paths and files no longer on disk.
            String selection = "(_data LIKE '%.apk')";

						try {
								cursor = getContentResolver().query(
										MediaStore.Files.getContentUri("internal"),
										projection,
										selection,
										null,
										null);

								if (cursor != null && cursor.moveToFirst()) {
									int pathIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
									do {
										// Returning null on cancellation ends the scan early;
										// AsyncTask then calls onCancelled instead of
										// onPostExecute.
										if (isCancelled() == true) {
											return null;
										}

										String apkPath = cursor.getString(pathIdx);
										Log.d(TAG, "Apk1111 path = " + apkPath);
										if (apkPath == null) {
											continue;
										}
										File apkFile = new File(apkPath);
										if (!apkFile.exists()) {
											continue;
										}
										if (!apkPath.toLowerCase().endsWith(".apk")) {
											continue;
										}
										ApkListItem item = new ApkListItem();
										long size = 0;
										try {
											// If reading the length fails, only this file is
											// skipped.
											size = apkFile.length();
										} catch (Exception ex) {
											Log.e(TAG, ex.toString());
											continue;
										}
										item.setApkPath(apkPath);
										item.setAppSize(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, getBaseContext(), size));

										item.setAppSelected(false);
										// Fills in package name, version, label and install state.
										// An archive the package manager cannot parse leaves the
										// state null, and such items are dropped below.
										acquireApkAppInfo(apkPath, item);
										item.setRefName(item.getAppName());
										Log.d(TAG, "Apk2222 path = " + apkPath + " : state :" + item.getApkState() + " ,apk name =" + item.getAppName() );
										if (item.getApkState() !=null){
											if( item.getApkState().equals(getResources().getString(R.string.apks_not_installed))) {
												unfListItems.add(item);
												item.type = UNFROZEN_APP_TYPE;
											}else {
												fListItems.add(item);
												item.type = FROZEN_APP_TYPE;
											}
										}
									} while (cursor.moveToNext());
								}
							} catch (Exception ex) {

								// A query or parse failure ends the internal scan, but the
								// external scan still runs.
								Log.i(TAG, ex.getMessage());
							}
            finally{
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (isCancelled() == true) {
                return null;
            }
            // The external volume goes through the same steps as the internal one.
            cursor = null;
            try{
                cursor = getContentResolver().query(
                        MediaStore.Files.getContentUri("external"),
                        projection,
                          selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int pathIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                do {
                	if (isCancelled() == true) {
                		return null;
                	}
                	String apkPath = cursor.getString(pathIdx);
                    Log.d(TAG, "Apk3333 path = " + apkPath);
					if (apkPath == null) {
						continue;
					}
                    File apkFile = new File(apkPath);
					if (!apkFile.exists()) {
						continue;
					}
					if (!apkPath.toLowerCase().endsWith(".apk")) {
						continue;
					}
					ApkListItem item = new ApkListItem();
					long size = 0;
					try {
						size = new File(apkPath).length();
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
						continue;
					}
					item.setApkPath(apkPath);
					item.setAppSize(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, getBaseContext(), size));
					item.setAppSelected(false);

					acquireApkAppInfo(apkPath, item);

                    item.setRefName(item.getAppName());
                    Log.d(TAG, "Apk4444 path = " + apkPath + " : state :" + item.getApkState() + " , apk name = "  +item.getAppName());
                    if (item.getApkState() !=null){
                        if( item.getApkState().equals(getResources().getString(R.string.apks_not_installed))) {
                            unfListItems.add(item);
                            item.type = UNFROZEN_APP_TYPE;
                        }else {
                            fListItems.add(item);
                            item.type = FROZEN_APP_TYPE;
                        }
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception ex) {
            Log.d(TAG, "read db exception " + ex.toString());
			}
			finally {
			    if (cursor != null) {
			        cursor.close();
                }
            }
			if (isCancelled() == true) {
				return null;
			}
            // Both sections are sorted by AppSortComparator before they are handed to the UI.
            sort(unfListItems, fListItems);
            return true;
		}
		
        @Override
        protected void onProgressUpdate(CommonListItem... progress) {
        	AbstractListItem progressAbs = (AbstractListItem)progress[0];
        	showUpdateListProgressDialog(R.string.install_package_label, progressAbs.getAppName());
        }		
        
		@Override
        protected void onPostExecute(Boolean result) {
			frozenListItems.clear();
			unFrozenListItems.clear();
			frozenListItems.addAll(fListItems);
			unFrozenListItems.addAll(unfListItems);
			frozenListCount = fListItems.size();
			unFrozenListCount = unfListItems.size();
            Log.d(TAG,"size= "+unFrozenListItems.size());
            frozenAppAdapter = new AutorunMultiSubListAdapter(ApkManagerActivity.this, subjects, false);
            frozenAppAdapter.setListViewCallBacks(ApkManagerActivity.this);
            // Multiple choice mode lets the ListView track checked rows for selection mode.
            frozenList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            frozenList.setOnItemClickListener(new ItemSingleClickListener());
            frozenList.setAdapter(frozenAppAdapter);
            mTouchListener = new ListViewMultiChoiceTouchListener(ApkManagerActivity.this, frozenList, frozenAppAdapter);
            // The sections have to exist before the touch listener is attached and the state is
            // set.
            updateSubjectTitle();
        	mLoadView.setVisibility(View.GONE);
            frozenList.setOnTouchListener(mTouchListener);
            loadDataFinish = true;
            // If the state is already NORMAL, as on most reloads, only refreshMenu runs; a reload
            // during selection mode leaves that mode.
            setCurState(State.NORMAL);
			Log.w(TAG, "LoadDataTask end...time=" + (System.currentTimeMillis()-startTimeInMills));
        }
        
        
    }
    
    /**
     * Deletes the selected files on a worker thread, then removes the deleted items from the lists
     * on the UI thread.
     */
    public class DeleteApkTask extends AsyncTask<Void, CommonListItem, Boolean> {
    	private List<CommonListItem> mWaitingDeleteList = new ArrayList<CommonListItem>();
    	/**
    	 * Written on the worker thread and read in onPostExecute to decide whether
    	 * MediaProviderSync is started.
    	 */
    	private volatile boolean hasDeletedApk = false;
    	private List<CommonListItem> mSelectedList = new ArrayList<CommonListItem>();

		@Override
		protected void onPreExecute() {
			// The selected items are collected here on the UI thread, so the background thread
			// never iterates the lists that broadcasts change.
			mSelectedList.clear();
			for (int k = 0; k < frozenAppAdapter.getSubjects().size(); k++) {
				List<CommonListItem> tempCommList = frozenAppAdapter.getSubjects().get(k).getCommonListItems();
				for (CommonListItem aTempCommList : tempCommList) {
					if (((ApkListItem) aTempCommList).isAppSelected()) {
						mSelectedList.add(aTempCommList);
					}
				}
			}
		}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			android.os.Process.setThreadPriority(-3);
			mWaitingDeleteList.clear();
			// The result is true unless the task is cancelled; individual failures show only as
			// items missing from mWaitingDeleteList.
			Boolean isDeleted = true;

			Log.d(TAG, "count = " + mSelectedList.size());
			for (CommonListItem aTempCommList : mSelectedList) {
                if (isCancelled() == true) {
                    return null;
                }
                ApkListItem tempItem = (ApkListItem) aTempCommList;
				if (deleteOneApk(tempItem)) {
					hasDeletedApk = true;
					// Each deletion is reported to onProgressUpdate, which shows the file's name
					// in the progress dialog.
					publishProgress(tempItem);
					mWaitingDeleteList.add(tempItem);
				}
			}

			return isDeleted;
		}
		
        @Override
        protected void onProgressUpdate(CommonListItem... progress) {
			AbstractListItem progressAbs = (AbstractListItem)progress[0];
        	showUpdateListProgressDialog(R.string.install_package_label,
        			getResources().getString(R.string.apks_operate_delete) + " " + progressAbs.getAppName());
        }		
        
		@Override
        protected void onPostExecute(Boolean result) {
			// MediaProviderSync is started only when at least one file was deleted.
			if (hasDeletedApk) MediaProviderSync.startApkSync();
			for (CommonListItem aMWaitingDeleteList : mWaitingDeleteList) {
				ApkListItem tempItem = (ApkListItem) aMWaitingDeleteList;
				// An item marked installed is looked for in the installed list first and otherwise
				// removed from the not-installed list; any other item is removed from the
				// not-installed list.
				if (tempItem.getApkState().equals(ApkManagerActivity.this.getResources().getString(R.string.apks_installed))) {
					if (frozenListItems.contains(tempItem)) {
						frozenListItems.remove(tempItem);
					} else {
						unFrozenListItems.remove(tempItem);
					}
				} else {
					unFrozenListItems.remove(tempItem);
				}
			}

           // Returns to normal mode, rebuilds the sections from the shorter lists and closes the
           // dialog that deleteApk opened.
           setCurState(State.NORMAL);
            updateSubjectTitle();
			dismissUpdateListProgressDialog();
	    }
	}
    
    /**
     * Only lists with more than one item are sorted, each in place.
     */
    private void sort(List<CommonListItem> tempList1, List<CommonListItem> tempList2) {
    	if(tempList1.size() > 1) {
			Collections.sort(tempList1, new AppSortComparator());
    	}
    	if(tempList2.size() > 1) {
			Collections.sort(tempList2, new AppSortComparator());
    	}
    }
    
    @Override
	public void onDestroy() {
    	// getIntentFilterArray always returns a list, so the receiver is always unregistered, and
    	// one call removes all of its filters.
    	if(getIntentFilterArray() != null) {
    		getApplicationContext().unregisterReceiver(mPackageBroadcastReceiver);
    	}
        // Cancelling keeps a running scan from delivering results to the destroyed activity.
        cancelLoadData();
        dismissUpdateListProgressDialog();
		super.onDestroy();
	}

	/**
	 * Hook for the icon-caching base activity: it returns the archive path for an ApkListItem and
	 * null for anything else.
	 */
	@Override
	protected String getPath(Object info) {
		if ((info != null) && (info instanceof ApkListItem)) {
			return ((ApkListItem)info).getApkPath();
		}
		return null;
	}

	@Override
	protected Drawable getDrawable(Object info) {
		if ((info != null) && (info instanceof ApkListItem)) {
			ApkListItem item = (ApkListItem)info;
            Log.d(TAG, "ApkPath5555 = " + item.getApkPath());
			if (item.getApkPath() != null){
				return acquireApkIcon(item.getApkPath(), item);
			}
		}
		return null;
	}

	/**
	 * Builds a Resources object over the archive itself, so the icon id from its ApplicationInfo
	 * resolves inside that archive. Icon id 0 means none is declared; a missing or unresolvable
	 * icon falls back to the default activity icon. The result is cached on the item, and any
	 * exception, such as an item without ApplicationInfo, yields null.
	 */
	private Drawable acquireApkIcon(String apkPath, ApkListItem item) {
		try {
			ApplicationInfo appInfo = item.getAppInfo();
			Resources pRes = this.getResources();
			AssetManagerComp assMgr = new AssetManagerComp();
			assMgr.addAssetPath(apkPath);
			Resources res = new Resources(assMgr.getSystem(), pRes.getDisplayMetrics(), pRes.getConfiguration());
    		Drawable drawable = null;
    		if (appInfo.icon != 0) {
    			try {
    				drawable = res.getDrawable(appInfo.icon);
    			} catch (Resources.NotFoundException ex) {
    				Log.w(TAG, "appInfo.labelRes ex=" + ex.getMessage());
    			}
    		}
    		if (drawable == null) {
				drawable = this.getPackageManager().getDefaultActivityIcon();
    		}
    		if (drawable != null) {
    			item.setWeakDrawable(drawable);
    		}
    		return drawable;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
    /**
     * Starts a batch delete of all selected items, replacing any delete still running. The
     * progress dialog is cancelable, and cancelling it closes the activity. The thread pool
     * executor lets this task run alongside a LoadDataTask instead of queuing behind it on the
     * serial executor.
     */
    public void deleteApk(){
		try{
			cancelDeleteApk();
			createUpdateListProgressDialog(ApkManagerActivity.this, R.string.install_package_label,
					getResources().getString(R.string.apks_deleting_dialog_message), true);
			mDeleteApkTask = new DeleteApkTask();
			mDeleteApkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch(Exception ex) {
			Log.e(TAG, "deleteApk Failed ex=" + ex.getMessage());
		}
    }
    
    /**
     * cancel(true) may interrupt the worker; files already deleted stay deleted.
     */
    public void cancelDeleteApk(){
    	if (mDeleteApkTask != null) {
    		mDeleteApkTask.cancel(true);
    		mDeleteApkTask = null;
    	}
    }
    
	/**
	 * Fills the item from the archive at apkPath. A blank path or an archive the package manager
	 * cannot read returns early and leaves the item's state null, which makes LoadDataTask drop
	 * it. Otherwise it sets package name, formatted version, version code and ApplicationInfo,
	 * resolves the label from the archive's own resources and sets the install state last.
	 */
	private void acquireApkAppInfo(String apkPath, ApkListItem item) {
		String s = apkPath.trim();
		if (s.isEmpty()){
			Log.e(TAG, "apkPath in acquireApkAppInfo is empty");
			return;
		}
    	PackageInfo mPackageInfo;
		try {
			mPackageInfo = HeartyServiceApp.getDefault().getPackageManager().getPackageArchiveInfo(s,
					PackageManager.GET_ACTIVITIES);
			if (mPackageInfo == null) {
        		Log.d(TAG, "acquireApkAppInfo = NULL");
        		return;
        	}
        	item.setPackageName(mPackageInfo.packageName);
        	// String.valueOf turns a missing versionName into the text "null" instead of failing.
        	item.setVersion(getString(R.string.software_version, String.valueOf(mPackageInfo.versionName)));
        	item.setVersionCode(mPackageInfo.versionCode);
        	item.setAppInfo(mPackageInfo.applicationInfo);
    	} catch(Exception ex) {
    		Log.e(TAG, ex.toString());
    		return;
    	}
		Resources pRes = this.getResources();
		AssetManagerComp assMgr = new AssetManagerComp();
		assMgr.addAssetPath(s);
		// A Resources object over the archive, built the same way as in acquireApkIcon, so the
		// label resource id resolves inside the archive.
		Resources res = new Resources(assMgr.getSystem(), pRes.getDisplayMetrics(), pRes.getConfiguration());
		String appName = acquireApkName(res, item.getAppInfo());
		Log.d(TAG, "App Name = " + appName);
		item.setAppName(appName);
    	acquireApkInstallationState(mPackageInfo.packageName, mPackageInfo.versionCode, item);
	}
    
    /**
     * Tries the label in this order: the localized label resource from the archive, then
     * nonLocalizedLabel, then the package name. If all are null or an exception occurs, the
     * literal string "null" is returned.
     */
    private String acquireApkName(Resources resources, ApplicationInfo appInfo) {
		try {
			CharSequence label = null;
			if (appInfo.labelRes != 0) {
				try {
					label = resources.getText(appInfo.labelRes);
				} catch (Resources.NotFoundException ex) {
					Log.w(TAG, "appInfo.labelRes ex=" + ex.getMessage());
				}
			}
	        Log.d(TAG, "Label = " + label);
            if (label == null) {
				if (appInfo.nonLocalizedLabel != null) {
					label = appInfo.nonLocalizedLabel;
				} else {
					label = appInfo.packageName;
				}
			} 
            if(label != null) {
            	return label.toString();
            } else {
            	return "null";
            }			
		} catch (Exception ex) {
			Log.w(TAG, "acquireApkName ex=" + ex.getMessage());
		}
    	return "null";
    }
    
    /**
     * Compares the archive with the installed package of the same name. Not installed, or
     * installed with a lower versionCode, gives the not-installed state; otherwise the state is
     * installed. For example, installed 10 with archive 12 lists the archive under not installed
     * as an upgrade, while installed 12 with archive 10 lists it under installed. A null package
     * name leaves the state unchanged.
     */
    private void acquireApkInstallationState(String packageName, int currentVersion, ApkListItem item) {
    	if (packageName != null) {
    		PackageInfo pInfo = null;
    		try {
    			pInfo = mPackageManager.getPackageInfo(packageName, 0);
    		} catch (PackageManager.NameNotFoundException e) {
				item.setApkState(this.getResources().getString(R.string.apks_not_installed));
    		}
    		if (pInfo != null) {
    			Log.e(TAG, item.getAppName() + " current = " + pInfo.versionCode
    					+ " curVersion = " + currentVersion);
				if (pInfo.versionCode < currentVersion) {
					item.setApkState(this.getResources().getString(R.string.apks_not_installed));
				} else {
					item.setApkState(this.getResources().getString(R.string.apks_installed));
				}
    		} else {
    			item.setApkState(this.getResources().getString(R.string.apks_not_installed));
    		}
    	}
    }

    /**
     * Starts a fresh scan, cancelling any scan still running so that only the newest task delivers
     * results.
     */
    public void loadData() {
        try {
            cancelLoadData();
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch(Exception ex) {
            Log.e(TAG, "mLoadDataTask Failed ex=" + ex.getMessage());
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
        	mLoadDataTask.cancel(true);
        	mLoadDataTask = null;
        }
    }
    
    /**
     * Creates the shared progress dialog only if none exists, so a second call just shows the
     * existing one with its earlier title and message. With bCancelable, the cancel listener
     * dismisses the dialog and finishes the activity.
     */
    public void createUpdateListProgressDialog(Context context, int titleResID, String message, boolean bCancelable){
    	if(mProgressDialog == null){
    		mProgressDialog = new ProgressDialog(context);
    		mProgressDialog.setTitle(titleResID);
    		mProgressDialog.setMessage(message);
    		mProgressDialog.setCancelable(bCancelable);
    		mProgressDialog.setCanceledOnTouchOutside(false);
	
            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
	                dismissUpdateListProgressDialog();
	
	                finish();
	            }
	        };
	
	        if(bCancelable){
	        	mProgressDialog.setOnCancelListener(onCancel);
	        }
    	}
    	
    	if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
    }
    
    /**
     * Updates the title and message of the existing dialog; with no dialog it does nothing, so
     * progress arriving after dismissal is ignored.
     */
    public void showUpdateListProgressDialog(int titleResID, String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
    		if(!mProgressDialog.isShowing()){
    			mProgressDialog.show();
    		}
        }
    }
		
	/**
	 * Clearing the field lets the next createUpdateListProgressDialog build a new dialog.
	 */
	protected void dismissUpdateListProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Handles a tap on a row checkbox: the position tag set in updateViewInfo identifies the row,
	 * and both its ListView check and its item flag are updated.
	 */
	private class OnItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = Integer.parseInt(buttonView.getTag().toString());
            frozenList.setItemChecked(position, isChecked);
            multiClickHandler(position,isChecked);
        }
    }
    /**
     * Row taps toggle selection only in selection mode; header rows, which are MultiSubLayout
     * views, are ignored.
     */
    protected class ItemSingleClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if(mCurState == State.NORMAL || (arg1 instanceof MultiSubLayout))
                return;

            try{
                ApkListItem item = (ApkListItem) frozenAppAdapter.getItem(position);

                boolean isSelected = item.isAppSelected();
                frozenList.setItemChecked(position,!isSelected);
                multiClickHandler(position, !isSelected);
                if(null != arg1) {
                    FrozenItemHolder holder = (FrozenItemHolder)arg1.getTag();
                    // Setting the checkbox also fires OnItemCheckedChangeListener, which applies
                    // the same value to the same row again.
                    holder.imageChoosed.setChecked(isSelected? false:true);
                }
            } catch(Exception ex) {
                // Failures, such as a position with no ApkListItem behind it, are logged.
                Log.w(TAG, "ItemSingleClickListener ex:", ex);
            }
        }
    }
    // Reloads or updates the list when packages or storage media change.
    public class PackageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so it runs on the main thread and can change the lists
            // and views directly.
            Log.d(TAG, "PackageBroadcastReceiver onReceive Aciton: " + intent.getAction());
            broadcastReceiverOperation(intent);
        }
    }

}
