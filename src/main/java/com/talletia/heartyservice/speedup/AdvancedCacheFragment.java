/*
 * Builds and shows an expandable list of junk groups from file lists held in SpeedupSettingUtils,
 * and lets the user select, inspect or whitelist the entries. listviewInit reads those lists and
 * sorts the entries into group items: big files, installed and deleted APK files, system junk and
 * temporary files. It keeps each group's byte total in fields of the fragment and hands the groups
 * to a new GarbageClearedAdapter. The adapter draws group and child rows and forwards checkbox
 * changes to mCacheOnClickCallback. The expanded group is tracked in sign so that clicks keep at
 * most one group open, and removeViewInList keeps the fragment totals and subheads in step when an
 * entry leaves the list.
 */
package com.talletia.heartyservice.speedup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ui.PinnedHeaderExpandableListView;
import com.talletia.heartyservice.speedup.ui.StickyLayout;
import com.talletia.mifavor.widget.FragmentZTE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talletia.heartyservice.strategy.StratigyParser;
/**
 * Shows the advanced junk groups (big files, APK files, system junk and
 * temporary files) in an expandable list.
 */
public class AdvancedCacheFragment extends FragmentZTE implements
        CommonListAdapter.ListViewCallBacks,
        CommonListAdapter.LoadDataTaskCallBacks,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener, StickyLayout.OnGiveUpTouchEventListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = "AdvancedCacheFragment";

    //total cache size
    long total_cache = 0;

    //total garbage file size
    long total_deleted_apk_file = 0;
    /**
     * Byte total for standard installed APK rows. removeViewInList subtracts child type 204 sizes
     * from it and clamps it at zero, as it does with total_deleted_apk_file for type 203.
     */
    long total_installed_apk_file = 0;
    /**
     * Sum of the big-file sizes that pass the path filter in listviewInit. It is reset there on
     * each rebuild and lowered by removeViewInList for child type 5.
     */
    long total_big_file = 0;

    //advanced cache file size
    long total_deleted_apk_file_advanced = 0;
    /**
     * Advanced installed APK total (child type 205). Like the deleted total below it, listviewInit
     * zeroes it and refills it on every rebuild.
     */
    long total_installed_apk_file_advanced = 0;
    /**
     * Sum of the log, useless and blank file sizes, recomputed on every rebuild rather than
     * accumulated.
     */
    long total_system_junk_advanced = 0;
    /**
     * Sum of all temporary file sizes (child type 6). It is reset at the start of each rebuild and
     * lowered by removeViewInList.
     */
    long temp_file_size =0;

    /**
     * Looked up in the activity's view tree in onCreate, not in this fragment's own layout.
     */
    LinearLayout advanced_clean_tab = null;
    /**
     * Used by getAppIcon and the whitelist dialog to resolve app icons and labels from package
     * names.
     */
    protected PackageManager packageManager = null;

    /**
     * Replaced by adapterInit on every listviewInit call. The adapter holds the same list object
     * as listItems, so removals made through it also change that field's list.
     */
    public GarbageClearedAdapter adapter = null;

    /**
     * Assigned in onCreateView; listviewInit does nothing while it is still null.
     */
    PinnedHeaderExpandableListView mListView;
    StickyLayout stickyLayout;

    /**
     * Groups currently shown, in build order: big files, installed APKs, deleted APKs, system
     * junk, temporary files. A group is added only when it has at least one child, so group
     * positions shift with the data.
     */
    List<GarbageListItem> listItems = null;


    protected final int progressMaxLength = 1000;


    ISpeedUpService mISpeedUpService = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AdvancedCacheFragment() {
    }

    /**
     * Resolves the package manager before any view is built, because getAppIcon needs it while
     * onCreateView fills the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageManager = getActivity().getPackageManager();


        advanced_clean_tab = (LinearLayout) getActivity().findViewById(R.id.advanced_clean_tab);

    }

    /**
     * Inflates the layout, wires the empty view and fills the list at once. mListView must be
     * assigned before listviewInit runs, since listviewInit returns early while it is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View containView = inflater.inflate(R.layout.advanced_list_view_fragment, container, false);


        mListView = (PinnedHeaderExpandableListView) containView.findViewById(R.id.advance_clear_list);
        mListView.setVisibility(View.VISIBLE);
        // The empty view appears when the adapter reports no groups, for example when every source
        // list yields no entries.
        mListView.setEmptyView(containView.findViewById(R.id.empty_view));

        listviewInit();


        return containView;
    }

    /**
     * Distinct package names among the installed-APK entries of the last build. Its size feeds the
     * package count in the installed group's subhead.
     */
    List<String> install_app_pkgname = new ArrayList<String>();


    /**
     * Rebuilds the whole list on each call and returns the given view untouched, so the item and
     * position arguments play no part in the result.
     */
    @Override
    public View updateViewInfo(CommonListItem listItemParam, int position,
                               View convertView, ViewGroup parent) {

        listviewInit();


        return convertView;


    }

    @Override
    public void onPreExecute() {

    }

    /**
     * No background loading is done here; the task is reported as successful at once.
     */
    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask loadDataTaskParam,
                                  Void... params) {
        return true;
    }

    @Override
    public void updateView(boolean noAvailableDataParam) {

    }

    /**
     * Recreates every group from the current SpeedupSettingUtils lists and replaces the adapter.
     * Each group is built in its own try block, so an exception in one source drops that group, or
     * leaves it partly filled, without stopping the others. Group names are set only while the
     * fragment is attached.
     */
    protected void listviewInit() {

        // Needs an attached activity for resources and an existing list view; without either,
        // nothing is rebuilt.
        if (getActivity() == null || mListView == null) {
            return;
        }

        // A new list on each call, so groups from a previous build are discarded rather than
        // merged.
        listItems = new ArrayList<GarbageListItem>();

        GarbageListItem bigfileitem = new GarbageListItem();
        // Group type 5 is the big-file group. Its children also use child type 5, which
        // onChildClick, onItemLongClick and removeViewInList match on.
        bigfileitem.grouptype = 5;
        bigfileitem.items = new ArrayList<GarbageChildItem>();
        if (isAdded()) {
            bigfileitem.name = getString(R.string.RF_GroupItem_BigFiles);
        }
        total_big_file = 0;


        try {

            Drawable appicon = null;

            //get need filter path first
            SpeedupSettingUtils.needFilterPathForBigFileCount = 0;

            // The filter counter was reset just above, so after this loop it counts only the files
            // skipped in this build.
            List<AppFileInfo> bigfilelist = SpeedupSettingUtils.getSysGarbage_bigfile();

            List<String> bigfileFilterPathList =
                    SpeedupSettingUtils.getNeedFilterPathList();

            for (AppFileInfo bigfile : bigfilelist) {
                // Null entries in the source list are skipped without being counted.
                if (bigfile == null) {
                    continue;
                }

                long filebigsize = bigfile.fileSize;

                boolean isFilterPath = false;
                // A file is filtered when its path starts with a filter path without being equal
                // to it. With the filter /a/b, the path /a/b/c.mp4 is skipped and /a/b itself is
                // kept. The test is a plain string prefix, so /a/bc is skipped too.
                for (String bigFileFilterPath : bigfileFilterPathList) {
                    if (bigfile.path.startsWith(bigFileFilterPath)) {
                        if (!TextUtils.equals(bigfile.path, bigFileFilterPath)) {
                            isFilterPath = true;
                            break;
                        }
                    }
                }

                // Filtered files are only counted; they get no row and add nothing to
                // total_big_file.
                if (isFilterPath) {
                    SpeedupSettingUtils.needFilterPathForBigFileCount++;
                    continue;
                }


                total_big_file += filebigsize;
                appicon = getAppIcon(bigfile.type, bigfile.packagename);

                String subhead = null;


                // Files under the path from SDUtils.getPDPath() are labelled with the privacy data
                // string instead of their own label. A null result from getPDPath skips this test,
                // and the file's own label is used.
                if (!TextUtils.isEmpty(bigfile.path) && SDUtils.getPDPath() != null &&
                        bigfile.path.startsWith(SDUtils.getPDPath())) {
                    subhead = getString(R.string.big_file_from_name_fmt, getString(R.string.privacy_data));
                } else {
                    subhead = getString(R.string.big_file_from_name_fmt, bigfile.lable);
                }

                String name = bigfile.name;
                GarbageChildItem bigfilechildItem = new GarbageChildItem(
                        bigfile.type, appicon, name, subhead, filebigsize, false, bigfile);


                bigfileitem.items.add(bigfilechildItem);


            }

            bigfileitem.groupsize = total_big_file;

            // The subhead counts only the rows shown, not the files that were filtered.
            bigfileitem.subhead = getString(R.string.big_file_junk_hint, bigfileitem.items.size());


            // An empty group is left out entirely, so no header is drawn for it.
            if (bigfileitem.items.size() > 0) {
                listItems.add(bigfileitem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Holds both installed and deleted APK entries. The loop below tells them apart by whether
        // a package name is present.
        List<AppFileInfo> list_file = SpeedupSettingUtils.getAdvancedAppFileInfoList();


        GarbageListItem deleteapkItem = new GarbageListItem();

        // Group types 100 and 101 mark the deleted and installed APK groups. Their children use
        // child types 206 and 205.
        deleteapkItem.grouptype = 100;
        deleteapkItem.items = new ArrayList<GarbageChildItem>();
        deleteapkItem.groupsize = total_deleted_apk_file_advanced;
        if (isAdded()) {
            deleteapkItem.name = getString(R.string.deleted_apk_file_title, "");
        }

        GarbageListItem installapkItem = new GarbageListItem();

        installapkItem.grouptype = 101;
        installapkItem.items = new ArrayList<GarbageChildItem>();
        if (isAdded()) {
            installapkItem.name = getString(R.string.installed_apk_file_title, "");
        }

        // The totals and the package list are cleared here, before the loop, so each rebuild
        // counts from zero.
        total_installed_apk_file_advanced = 0;
        total_deleted_apk_file_advanced = 0;
        install_app_pkgname.clear();

        try {

            for (AppFileInfo appFileInfo : list_file) {

                Drawable icon = null;

                // Entries whose clean type is quick junk clean are skipped, as are entries without
                // a label.
                if (appFileInfo.getCleantype().equals(SpeedupConstant.TYPE_QUICK_JUNK_CLEAN)) {
                    continue;
                }
                String label = appFileInfo.lable;
                if (label == null) {
                    continue;
                } else {
                    // The subhead keeps only the text after the first separator. The escaped
                    // character in splitsymbal is tried first, then an ASCII comma. A label
                    // "Foo,Bar" becomes "Bar", and a label with neither separator is used whole.
                    String splitsymbal = "\uff0c";
                    if (label != null) {
                        int index = label.indexOf(splitsymbal);
                        if (index != -1) {
                            label = label.substring(index + 1, label.length());
                        } else {
                            index = label.indexOf(",");
                            if (index != -1) {
                                label = label.substring(index + 1, label.length());
                            }
                        }
                    }
                }
                String subhead = label;

                boolean isInstalledApk = false;
                // A non-empty package name marks the APK of an installed app. An empty or null one
                // marks the APK of a deleted app.
                if (!TextUtils.isEmpty(appFileInfo.packagename)) {
                    isInstalledApk = true;
                }

                // Type 205 is passed for both kinds, so getAppIcon tries the package lookup. An
                // empty package name falls back to the folder icon.
                icon = getAppIcon(205, appFileInfo.packagename);

                if (isInstalledApk) {
                    //installed apk file
                    total_installed_apk_file_advanced += appFileInfo.fileSize;
                    String name = StandardInterfaceUtils.truncatePath(appFileInfo.name, "");

                    GarbageChildItem garbageChildItem = new GarbageChildItem(
                            205, icon, name, subhead, appFileInfo.fileSize, false, appFileInfo);


                    installapkItem.items.add(garbageChildItem);
                    // Each package is counted once, even when several APK files belong to it.
                    if (!install_app_pkgname.contains(appFileInfo.
                            packagename)) {
                        install_app_pkgname.add(appFileInfo.
                                packagename);
                    }

                } else {
                    //delete apk file
                    total_deleted_apk_file_advanced += appFileInfo.fileSize;
                    // Deleted-APK rows keep the raw file name, unlike installed rows, whose name
                    // goes through truncatePath.
                    String name = appFileInfo.name;
                    GarbageChildItem garbageChildItem = new GarbageChildItem(
                            206, icon, name,
                            subhead, appFileInfo.fileSize, false, appFileInfo);


                    deleteapkItem.items.add(garbageChildItem);
                }


            }

            installapkItem.groupsize = total_installed_apk_file_advanced;
            // The installed subhead shows both the distinct package count and the file count, for
            // example 2 packages and 3 files.
            installapkItem.subhead = getString(R.string.install_app_junk_hint,
                    install_app_pkgname.size(), installapkItem.items.size());

            if (installapkItem.items.size() > 0) {
                listItems.add(installapkItem);
            }


            deleteapkItem.groupsize = total_deleted_apk_file_advanced;
            deleteapkItem.subhead = getString(R.string.deleted_app_junk_hint,
                    deleteapkItem.items.size());


            if (deleteapkItem.items.size() > 0) {
                listItems.add(deleteapkItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("GargageClear", " getSysGarbageFile ========xx==================");

        try {


            // The three sizes are read separately because each one also becomes the size of its
            // own child row.
            long junklogsize = SpeedupSettingUtils.getAppLogFileSize();
            long junkuselesssize = SpeedupSettingUtils.getUselessFileSize();
            long junkblanksize = SpeedupSettingUtils.getBlankFileSize();

            //get all the system cache file and cas the cache


            GarbageListItem SyscacheItem = new GarbageListItem();
            SyscacheItem.grouptype = 105;
            SyscacheItem.items = new ArrayList<GarbageChildItem>();
            if (isAdded()) {
                SyscacheItem.name = getString(R.string.sys_garbage_title);
            }

            // The group total is the sum of the three category sizes, whether or not each category
            // gets a row.
            total_system_junk_advanced = (junklogsize + junkuselesssize + junkblanksize);
            SyscacheItem.groupsize = total_system_junk_advanced;

            String itemsummery = getString(R.string.system_junk_summery);
            Drawable icon = getResources().getDrawable(R.drawable.sys);


            // Each non-empty category becomes one child whose tag is the whole file list, so
            // checking that row selects every file in the category.
            if (SpeedupSettingUtils.getSysGarbage_applogfile().size() > 0) {

                Drawable logicon = getResources().getDrawable(R.drawable.rizhi);
                GarbageChildItem logGarbageChildItem = new GarbageChildItem(
                        200, logicon,
                        getResources().getString(
                                R.string.app_log), itemsummery,
                        junklogsize, false, SpeedupSettingUtils.getSysGarbage_applogfile());

                SyscacheItem.items.add(logGarbageChildItem);
            }


            if (SpeedupSettingUtils.getSysGarbage_uselessfile().size() > 0) {

                Drawable uselessiicon = getResources().getDrawable(R.drawable.wuxiao);
                GarbageChildItem uselessGarbageChildItem = new GarbageChildItem(
                        201, uselessiicon, getResources()
                        .getString(
                                R.string.uselss_file), itemsummery,
                        junkuselesssize, false, SpeedupSettingUtils.getSysGarbage_uselessfile());

                SyscacheItem.items.add(uselessGarbageChildItem);
            }


            if (SpeedupSettingUtils.getSysGarbage_blankfile().size() > 0) {

                Drawable blankfileicon = getResources().getDrawable(R.drawable.kongbai);
                GarbageChildItem blankfileGarbageChildItem = new GarbageChildItem(
                        202, blankfileicon, getResources()
                        .getString(
                                R.string.blank_file), itemsummery,
                        junkblanksize, false, SpeedupSettingUtils.getSysGarbage_blankfile());

                SyscacheItem.items.add(blankfileGarbageChildItem);
            }

            // The subhead counts files across all three categories, not the up to three child
            // rows.
            int syscacheItem_size =  (SpeedupSettingUtils.getSysGarbage_applogfile().size() +
                    SpeedupSettingUtils.getSysGarbage_uselessfile().size() +
                    SpeedupSettingUtils.getSysGarbage_blankfile().size());
            SyscacheItem.subhead = getString(R.string.sys_file_junk_hint, syscacheItem_size);
            if (SyscacheItem.items.size() > 0) {
                Log.d("GargageClear", " getSysGarbageFile ===========yy===============");
                listItems.add(SyscacheItem);
            }


        } catch (Exception e) {
            Log.d("GargageClear", " getSysGarbageFile ===========zz===============");
            e.printStackTrace();
        }

        GarbageListItem tempfileitem = new GarbageListItem();
        // Group type 6 holds temporary files; its children use each file's own type as child type.
        tempfileitem.grouptype = 6;
        tempfileitem.items = new ArrayList<GarbageChildItem>();
        if (isAdded()) {
            tempfileitem.name = getString(R.string.RF_GroupItem_TempFiles);
        }
        temp_file_size = 0;

        try {

            Drawable tempfileicon = null;

            List<AppFileInfo> tempfilelist = SpeedupSettingUtils.getSysGarbage_tempfile();

            // Unlike the big-file loop, entries here are neither null-checked nor filtered; every
            // temporary file becomes a child.
            for (AppFileInfo tempfile : tempfilelist) {


                long filetempsize = tempfile.fileSize;
                temp_file_size += filetempsize;
                // For type 6, getAppIcon always returns the default folder icon.
                tempfileicon = getAppIcon(tempfile.type, tempfile.packagename);


                String subhead = tempfile.lable;


                String name = tempfile.name;
                GarbageChildItem tempfilechildItem = new GarbageChildItem(
                        tempfile.type, tempfileicon, name, subhead, filetempsize, false, tempfile);


                tempfileitem.items.add(tempfilechildItem);


            }

            tempfileitem.groupsize = temp_file_size;

            tempfileitem.subhead = getString(R.string.temp_file_junk_hint, tempfileitem.items.size());


            if (tempfileitem.items.size() > 0) {
                listItems.add(tempfileitem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        tempfileitem.groupsize = temp_file_size;
        // Installs the new adapter and re-expands the remembered group, if it still exists.
        adapterInit(listItems, R.id.advance_clear_list);

        Log.d(TAG, "mCacheOnClickCallback.updateButtonDisplay=" + adapter.mCacheOnClickCallback);
        if (adapter.mCacheOnClickCallback != null) {
            adapter.mCacheOnClickCallback.updateButtonDisplay(R.string.btn_1tap_clean, true, 0);
        }

    }

    /**
     * Wraps the groups in a new adapter, sizes the per-group scanning flags to the group count,
     * and attaches the adapter and listeners to the list view. A new boolean array starts all
     * false, so isScanOrCleanFinished reports true after this runs unless a flag is set later.
     */
    protected void adapterInit(List<GarbageListItem> listItemsParam,
                               int listViewIdParam) {
        adapter = new GarbageClearedAdapter((listItemsParam));
        int length = listItemsParam.size();
        isScanningOfType = new boolean[length];
        for (boolean bool : isScanningOfType) {
            bool = false;
        }

        // Without a list view from onCreateView, one is taken from a freshly inflated copy of the
        // layout that is not attached to any window.
        if (mListView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.advanced_list_view_fragment,
                    null);


            mListView = (PinnedHeaderExpandableListView) layout.findViewById(listViewIdParam);
        }


        mListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);    //设置点击时, 背景色的效果
        // The fragment itself handles child clicks, group clicks and long presses.
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Rows slide in one after another, each starting a fifth of the animation length after the
        // previous one.
        LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(
                getActivity(), R.anim.listitem_translate_anim));
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.2f);
        mListView.setLayoutAnimation(controller);

        mListView.setAdapter(adapter);

        try {
            // The new adapter starts with every group collapsed, so the remembered group is
            // expanded again. A sign of -1, or one beyond the new group count (for example 4 when
            // only 3 groups remain), is skipped.
            if (listItemsParam.size() > 0 && sign < listItemsParam.size() && sign != -1) {
                mListView.expandGroup(sign);
                mListView.setSelectedGroup(sign);
            }


        } catch (Exception e) {
        }

    }

    //scan isScanningOfType[]
    boolean[] isScanningOfType = null;

    /**
     * Reports whether the list may be used. The stop flag in SpeedupSettingUtils overrides
     * everything else. A null flag array counts as not finished; otherwise any true flag means not
     * finished. For example, [false, true, false] gives false, and an all-false array gives true.
     */
    boolean isScanOrCleanFinished() {
        boolean bool = true;
        if (SpeedupSettingUtils.stopScanOrClean) {
            return bool;
        }
        if (isScanningOfType != null) {
            for (int i = 0; i < isScanningOfType.length; i++) {
                if (isScanningOfType[i] == true) {
                    bool = false;
                    break;
                }
            }
        } else {
            bool = false;
        }
        return bool;
    }

    /**
     * Picks an icon by child type and package. The log, useless and blank categories (200, 201,
     * 202) have fixed drawables, and every other type starts from the folder icon. An installed
     * app's own icon replaces the folder icon only when the package lookup succeeds. Lookup
     * failures are logged and the folder icon is kept.
     */
    public Drawable getAppIcon(int types, String pkgname) {
        Drawable icon = getResources().getDrawable(R.drawable.big_file_folder);


        if (types == 202) {
            icon = getResources().getDrawable(R.drawable.kongbai);
        } else if (types == 201) {
            icon = getResources().getDrawable(R.drawable.wuxiao);
        } else if (types == 200) {
            icon = getResources().getDrawable(R.drawable.rizhi);
        } else {
            // No lookup is tried without a package name, for the ADVERTISEMENT marker, or for
            // temporary files of type 6.
            if (TextUtils.isEmpty(pkgname) || TextUtils.equals(pkgname,
                    "ADVERTISEMENT") ||
                    types == 6) {
                return icon;
            }

            //apk file
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgname,
                        PackageManager.GET_META_DATA);
                icon = packageManager.getApplicationIcon(appInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return icon;
    }

    /**
     * Offers to whitelist the pressed entry. The group and child positions are read from the view
     * tags that getGroupView and getChildView set. A child position of -1 marks a group row, which
     * is not handled, so the press is not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        int groupId = (int)view.getTag(R.id.refName);
        int childId = (int)view.getTag(R.id.subhead);
        Log.d(TAG, "onItemLongClick groupId = " + groupId);
        Log.d(TAG, "onItemLongClick childId= " + childId);

        if (childId == -1) {

            return false;
        } else {
            GarbageListItem item = (GarbageListItem) adapter.getGroup(groupId);
            final GarbageChildItem childItem = (GarbageChildItem)adapter.getChild(groupId, childId);


            // Cache rows, system junk category rows, temporary file rows and type 7 rows have no
            // whitelist action. Returning false leaves the long press unconsumed.
            if (childItem.childtype == 1
                    || childItem.childtype == 200
                    || childItem.childtype == 201
                    || childItem.childtype == 202
                    || childItem.childtype == 6
                    || childItem.childtype == 7) {
                return false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(childItem.name);

            builder.setPositiveButton(R.string.add_number_to_whitelist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Type 0 rows carry a RunningProcessInfo. The app is added to the strategy
                    // whitelist, its process is removed from the running list, and its row is
                    // removed.
                    switch (childItem.childtype) {
                        case 0: {
                            RunningProcessInfo runningProcessInfo = (RunningProcessInfo)childItem.tag;
                            StratigyParser.getInstance().addWhiteApp(runningProcessInfo.packageName);
                            String appName = "";
                            try {
                                ApplicationInfo appInfo = packageManager.getApplicationInfo(runningProcessInfo.packageName,
                                        PackageManager.GET_META_DATA);
                                appName = packageManager.getApplicationLabel(appInfo).toString();
                                SpeedupSettingUtils.removeRunningProcessList(runningProcessInfo);
                                adapter.removeViewInList(groupId, childId);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }


                            // The toast is shown even when the label lookup fails; the app name is
                            // then empty.
                            Toast.makeText(getActivity(), getString(R.string.pm_ignore_tip, appName), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        case 5:
                        case 203:
                        case 204:
                        case 205:
                        case 206: {

                            // File rows carry an AppFileInfo. The path is added to the in-memory
                            // whitelist once, recorded through addWhiteJunk, and the row is
                            // removed.
                            AppFileInfo appfileinfo = (AppFileInfo) childItem.tag;

                            String title = appfileinfo.name;
                            String packagename = appfileinfo.packagename;
                            String path = appfileinfo.path;
                            int type = appfileinfo.type;
                            appfileinfo.isChecked = false;

                            int index = -1;
                            if (!SpeedupSettingUtils.mWhiteJunks.contains(path)) {
                                SpeedupSettingUtils.mWhiteJunks.add(path);
                            }
                            SpeedupSettingUtils.addWhiteJunk(title, packagename, path, type, index);

                            // removeViewInList also lowers the group's total and rebuilds its
                            // subhead for this child type.
                            adapter.removeViewInList(groupId, childId);

                            // Big files and advanced APK entries are also taken out of the source
                            // lists that listviewInit rebuilds from.
                            if (childItem.childtype == 5) {
                                SpeedupSettingUtils.removeSysGarbage_bigfile(appfileinfo);
                            } else if ((childItem.childtype == 206) ||
                                    (childItem.childtype == 205)) {
                                SpeedupSettingUtils.removeAdvancedAppFileInfo(appfileinfo);
                            }
                            break;
                        }

                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();


            setCustomAlertDialogStyle(dialog);
            // Returning true consumes the long press once the dialog is shown.
            return true;
        }
    }

    /**
     * Position of the expanded group, or -1 when none is expanded. adapterInit re-expands it after
     * a rebuild.
     */
    protected int sign = -1;

    /**
     * Keeps at most one group expanded, and only once scanning or cleaning is finished; clicks are
     * ignored otherwise. With sign 1 and a click on group 3, group 1 collapses, group 3 expands
     * and sign becomes 3. Clicking group 3 again collapses it and resets sign to -1. Returning
     * true stops the list from toggling the group on its own.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {

        if (isScanOrCleanFinished()) {
            if (sign == -1) {
                // no group expanded yet
                mListView.expandGroup(groupPosition);
                mListView.setSelectedGroup(groupPosition);
                sign = groupPosition;
            } else if (sign == groupPosition) {
                // the expanded group was clicked again, collapse it
                mListView.collapseGroup(sign);
                sign = -1;
            } else {
                mListView.collapseGroup(sign);
                mListView.expandGroup(groupPosition);
                mListView.setSelectedGroup(groupPosition);
                sign = groupPosition;
            }

            GarbageListItem item = (GarbageListItem) adapter.getGroup(groupPosition);
            // Groups of type 8 also start an advanced clean when clicked.
            if (item.grouptype == 8) {
                startAdvancedClean();
            }
        }
        return true;
    }


    public void startAdvancedClean() {


    }


    @Override
    public View getPinnedHeader() {
        return null;
    }


    @Override
    public void updatePinnedHeader(View headerViewParam, int firstVisibleGroupPosParam) {

    }


    /**
     * Routes a child click by child type to a detail dialog on the click callback. APK rows (205,
     * 206) open the cache detail dialog, and the other listed types open the file detail dialog
     * with their type passed along. Unlisted types do nothing, and the click is always reported as
     * handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        GarbageListItem item = (GarbageListItem) adapter
                .getGroup(groupPosition);
        final GarbageChildItem childItem = (GarbageChildItem) adapter.getChild(
                groupPosition, childPosition);

        Log.d(TAG, "onChildClick,childItem.childtype=" + childItem.childtype);

        if (5 == childItem.childtype) {
            adapter.mCacheOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 5);
        } else if (206 == childItem.childtype ||
                205 == childItem.childtype) {

            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
            List<File> fileList = new ArrayList<File>();
            long size = appFileInfo.fileSize;
            Log.d(TAG, "onChildClick,TYPE_DELETED_APK_FILE_ADVANCED.size=" + size);
            try {
                String path = appFileInfo.path;
                String name = appFileInfo.name;
                String lable = appFileInfo.lable;
                File file =  new File(path);

                adapter.mCacheOnClickCallback.showCacheDetailDlg(groupPosition, childPosition);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (200 == childItem.childtype) {

            adapter.mCacheOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 200);
        } else if (201 == childItem.childtype) {

            adapter.mCacheOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 201);
        } else if (202 == childItem.childtype) {

            adapter.mCacheOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 202);
        } else if (6 == childItem.childtype) {

            adapter.mCacheOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 6);
        } else if (4 == childItem.childtype) {

            adapter.mCacheOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 4);
        } else if (9 == childItem.childtype) {

            adapter.mCacheOnClickCallback.showFileDetailDlg(groupPosition, childPosition, 9);
        }

        return true;
    }


    /**
     * Lets the surrounding StickyLayout take the touch only when the list is scrolled fully to the
     * top: the first visible position is 0 and that row's top edge is not above the list. With no
     * child views, as in an empty list, it returns false.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        if (mListView != null && mListView.getFirstVisiblePosition() == 0) {
            View view = mListView.getChildAt(0);
            if (view != null && (view.getTop() >= 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adapter over GarbageListItem groups, holding the fragment's list by reference. It also
     * counts APK files per package for the standard (204) and advanced (205) installed rows, so
     * subheads can show distinct package counts after removals.
     */
    public class GarbageClearedAdapter extends BaseExpandableListAdapter {
        List<GarbageListItem> listItems;
        /**
         * Set through setOnClickCallback. Several paths check it for null before calling it.
         */
        public OnClickCallback mCacheOnClickCallback;

        Map<String, Integer> standardPkglist = new HashMap<String, Integer>();
        Map<String, Integer> advancedPkglist = new HashMap<String, Integer>();

        /**
         * Counts child rows per package name. For example, three type 205 children from packages
         * A, A and B give {A: 2, B: 1}.
         */
        public GarbageClearedAdapter(List<GarbageListItem> listItems) {
            this.listItems = listItems;
            //get apk file info
            for (GarbageListItem groupItem : listItems) {

                for (GarbageChildItem childItem : groupItem.items) {

                    if (childItem.childtype == 204) {
                        AppFileInfo appfileInfo = (AppFileInfo) childItem.tag;
                        if (standardPkglist.containsKey(appfileInfo.packagename)) {
                            int num = (int) standardPkglist.get(appfileInfo.packagename);
                            num++;
                            standardPkglist.put(appfileInfo.packagename, num);
                        } else {
                            standardPkglist.put(appfileInfo.packagename, 1);
                        }
                    } else if (childItem.childtype == 205) {
                        AppFileInfo appfileInfo = (AppFileInfo) childItem.tag;
                        if (advancedPkglist.containsKey(appfileInfo.packagename)) {
                            int num = (int) advancedPkglist.get(appfileInfo.packagename);
                            num++;
                            advancedPkglist.put(appfileInfo.packagename, num);
                        } else {
                            advancedPkglist.put(appfileInfo.packagename, 1);
                        }
                    }
                }

            }


        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A child position past the end yields null instead of an exception. Negative
            // positions are not checked.
            if (childPosition >= listItems.get(groupPosition).items.size()) {
                return null;
            }
            return listItems.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs both positions into one id: group 2, child 3 gives 20003. Ids stay distinct
            // only while every group has fewer than 10000 children.
            return groupPosition * 10000 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Fills a child row from its GarbageChildItem, reusing convertView when one is given. The
         * checkbox listener re-reads the child by its captured positions at click time, toggles
         * it, reports the new selection to the callback, and recomputes the group's checked state
         * before redrawing.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final GarbageListItem item = (GarbageListItem) adapter.getGroup(groupPosition);
            final GarbageChildItem child = (GarbageChildItem) getChild(groupPosition, childPosition);

            RelativeLayout speedItemLayout = null;
            // A new row is a RelativeLayout with the item layout inflated into it, so recycled
            // rows can be cast back to RelativeLayout.
            if (convertView == null) {
                speedItemLayout = new RelativeLayout(getActivity());
                int listitemresid = R.layout.speed_garbage_clear_item;
                layoutInit(speedItemLayout, listitemresid);
            } else {
                speedItemLayout = (RelativeLayout) convertView;
            }

            ImageView icon = (ImageView) speedItemLayout.findViewById(R.id.itemImage);
            TextView name = (TextView) speedItemLayout.findViewById(R.id.refName);
            TextView subhead = (TextView) speedItemLayout.findViewById(R.id.subhead);
            TextView itemsize = (TextView) speedItemLayout.findViewById(R.id.itemsize);
            final CheckBox childItemCheck = (CheckBox) speedItemLayout.findViewById(R.id.childItemCheck);


            final int localGroupPosition = groupPosition;
            final int localChildPosition = childPosition;

            // Type 8 rows have no checkbox; every other type shows one.
            if (child.childtype == 8) {
                childItemCheck.setVisibility(View.GONE);
            } else {
                childItemCheck.setVisibility(View.VISIBLE);
            }

            childItemCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        GarbageChildItem childItem = (GarbageChildItem) adapter.getChild(localGroupPosition, localChildPosition);
                        long modifysize = 0;
                        // modifysize is the size this toggle affects. Category rows take their
                        // full size from SpeedupSettingUtils. Unknown types are logged and leave
                        // it at 0, which suppresses the selection callbacks below.
                        switch (childItem.childtype) {
                            case 0:
                                modifysize = childItem.childsize;
                                break;
                            case 1:
                            case 203:
                            case 204:
                                modifysize = childItem.childsize;
                                break;
                            case 5:
                            case 6:
                            case 205:
                            case 206:
                                modifysize = childItem.childsize;
                                break;
                            case 200:
                                modifysize = SpeedupSettingUtils.getAppLogFileSize();
                                break;
                            case 201:
                                modifysize = SpeedupSettingUtils.getUselessFileSize();
                                break;
                            case 202:
                                modifysize = SpeedupSettingUtils.getBlankFileSize();
                                break;
                            default:
                                Log.e(TAG, "getChildView, error case = " + childItem.childtype);
                                break;
                        }

                        // The flag flips before the callbacks run, so they see the new state.
                        childItem.isChecked = !childItem.isChecked;
                        final List<AppFileInfo> appFileInfos = new ArrayList<AppFileInfo>();

                        // In the system junk group a row stands for a whole category. Every file
                        // of that category takes the row's state and is reported in one
                        // onCategorySelectedChanged call. Nothing is reported when the category
                        // size is 0.
                        if (item.grouptype == 105) {
                            switch (childItem.childtype) {
                                case 200:
                                    List<AppFileInfo> appLogFileInfo = SpeedupSettingUtils.getSysGarbage_applogfile();
                                    for (AppFileInfo appFileInfo : appLogFileInfo) {
                                        appFileInfo.isChecked = childItem.isChecked;
                                        appFileInfos.add(appFileInfo);
                                    }
                                    if (adapter.mCacheOnClickCallback != null && modifysize != 0) {
                                        adapter.mCacheOnClickCallback.onCategorySelectedChanged(appFileInfos, childItem.isChecked);

                                    }
                                    break;
                                case 201:
                                    List<AppFileInfo> uselessInfos = SpeedupSettingUtils.getSysGarbage_uselessfile();
                                    for (AppFileInfo appFileInfo : uselessInfos) {
                                        appFileInfo.isChecked = childItem.isChecked;
                                        appFileInfos.add(appFileInfo);
                                    }
                                    if (adapter.mCacheOnClickCallback != null && modifysize != 0) {
                                        adapter.mCacheOnClickCallback.onCategorySelectedChanged(appFileInfos, childItem.isChecked);

                                    }
                                    break;
                                case 202:
                                    List<AppFileInfo> blankfileInfo = SpeedupSettingUtils.getSysGarbage_blankfile();
                                    for (AppFileInfo appFileInfo : blankfileInfo) {
                                        appFileInfo.isChecked = childItem.isChecked;
                                        appFileInfos.add(appFileInfo);
                                    }
                                    if (adapter.mCacheOnClickCallback != null && modifysize != 0) {
                                        adapter.mCacheOnClickCallback.onCategorySelectedChanged(appFileInfos, childItem.isChecked);

                                    }
                                    break;
                            }
                        } else {
                            // Other rows map to a single AppFileInfo. A non-zero size reports that
                            // file, and a zero size only refreshes the clean button.
                            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
                            appFileInfo.isChecked = childItem.isChecked;

                            if (adapter.mCacheOnClickCallback != null && modifysize != 0) {
                                adapter.mCacheOnClickCallback.onTrashInfoSelectedChanged(appFileInfo);
                            } else if (adapter.mCacheOnClickCallback != null) {
                                adapter.mCacheOnClickCallback.updateButtonDisplay(R.string.btn_1tap_clean, true, 0);
                            }
                        }


                        // The group is checked only when all its children are; 3 children with 2
                        // checked leave it unchecked.
                        int ItemCheckedCount = 0;
                        for (GarbageChildItem childitem1 : item.items) {
                            if (childitem1.isChecked) {
                                ItemCheckedCount++;
                            }
                        }

                        if (ItemCheckedCount == item.items.size()) {
                            item.isChecked = true;
                        } else {
                            item.isChecked = false;
                        }
                    } catch (Exception e) {


                        // On any exception the redraw below is skipped.
                        return;
                    }

                    // Redraws every row so the group checkbox shows the recomputed state.
                    GarbageClearedAdapter.this.notifyDataSetChanged();


                }
            });

            // setChecked does not fire click listeners, so drawing the row does not toggle the
            // item.
            childItemCheck.setChecked(child.isChecked);
            icon.setImageDrawable(child.icon);
            name.setText(child.name);

            // The size is shown in human-readable units using the application context.
            String sizetext = Formatter.formatFileSize(HeartyServiceApp.getDefault(), child.childsize);


            itemsize.setText(sizetext);


            // Subheads may contain HTML markup and are rendered through Html.fromHtml. Without a
            // subhead, standard APK rows (203, 204) get a different default tip from all other
            // rows.
            if (!TextUtils.isEmpty(child.subhead)) {
                subhead.setText(Html.fromHtml(child.subhead));
            } else {
                String localsubhead = "";
                if (child.childtype != 203 &&
                        child.childtype != 204) {
                    localsubhead = getString(R.string.adv_junk_tips_1);
                } else {
                    localsubhead = getString(R.string.junk_tips_3);

                }

                subhead.setText(localsubhead);
            }

            // Positions are stored on the row so that onItemLongClick can find the item from the
            // view alone.
            speedItemLayout.setTag(R.id.refName, groupPosition);
            speedItemLayout.setTag(R.id.subhead, childPosition);
            return speedItemLayout;
        }

        /**
         * Inflates the resource into the given container, attaching its views as children.
         */
        protected void layoutInit(RelativeLayout speeditemlayout, int listitemresid) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mLayoutInflater.inflate(listitemresid, speeditemlayout, true);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listItems.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            // Positions past the end are clamped to the last group, so position 5 with 3 groups
            // returns group 2. An empty list gives index -1, which List.get rejects.
            int i = groupPosition > listItems.size() - 1 ?
                    listItems.size() - 1 : groupPosition;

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
         * Total number of child rows across all groups.
         */
        public int getAllItemsCount() {
            int count = 0;
            for (GarbageListItem garbageListItem : listItems) {
                count += garbageListItem.items.size();
            }
            return count;
        }

        /**
         * Draws a group header. While scanning or cleaning is in progress only the waiting icon
         * shows; afterwards the arrow (up when expanded) and the checkbox appear. Groups of type 7
         * and 8 show no checkbox, and their size button uses its own format.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final GarbageListItem item = (GarbageListItem) getGroup(groupPosition);

            RelativeLayout speedItemLayout = null;
            if (convertView == null) {
                speedItemLayout = new RelativeLayout(getActivity());

                layoutInit(speedItemLayout, R.layout.garbage_list_item);
            } else {
                speedItemLayout = (RelativeLayout) convertView;
            }
            if (item == null) {
                Log.d(TAG, "item==null, groupPositio" + groupPosition);
            } else {
                ImageView icon = (ImageView) speedItemLayout.findViewById(R.id.icon);
                ImageView waiticon = (ImageView) speedItemLayout.findViewById(R.id.waiticon);
                TextView name = (TextView) speedItemLayout.findViewById(R.id.refName);
                TextView subhead = (TextView) speedItemLayout.findViewById(R.id.subhead);
                TextView buttonsize = (TextView) speedItemLayout.findViewById(R.id.sizeButton);

                setButtonTheme(buttonsize);

                final CheckBox groupItemCheck = (CheckBox) speedItemLayout.findViewById(R.id.groupItemCheck);


                if (isScanOrCleanFinished()) {
                    icon.setVisibility(View.VISIBLE);
                    groupItemCheck.setVisibility(View.VISIBLE);
                    waiticon.setVisibility(View.GONE);
                    if (true == isExpanded) {
                        icon.setImageResource(R.drawable.list_arrow_up);
                        icon.setBackgroundResource(R.drawable.list_arrow_up);

                    } else {

                        icon.setImageResource(R.drawable.list_arrow_down);
                        icon.setBackgroundResource(R.drawable.list_arrow_down);
                    }
                } else {
                    icon.setVisibility(View.GONE);
                    groupItemCheck.setVisibility(View.GONE);
                    waiticon.setVisibility(View.VISIBLE);
                }
                if (isScanOrCleanFinished()) {

                    if (item.grouptype == 8
                            || item.grouptype == 7) {
                        waiticon.setVisibility(View.GONE);
                        groupItemCheck.setVisibility(View.GONE);
                    }
                }



                // Toggles the whole group. A checked group unchecks every child, and modifysize
                // becomes minus their summed sizes. An unchecked group checks only the unchecked
                // children and adds their sizes. For children of 10 and 20 bytes with the 20-byte
                // one already checked, checking the group adds only 10.
                groupItemCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long modifysize =  0;
                        List<AppFileInfo> appFileInfos = new ArrayList<AppFileInfo>();
                        for (GarbageChildItem childitem : item.items) {
                            if (item.isChecked) {
                                childitem.isChecked = false;
                                modifysize -= childitem.childsize;
                                // System junk rows report every file of their category; other rows
                                // report their own AppFileInfo.
                                if (item.grouptype == 105) {

                                    switch (childitem.childtype) {
                                        case 200:
                                            appFileInfos.addAll(SpeedupSettingUtils.getSysGarbage_applogfile());

                                            break;
                                        case 201:
                                            appFileInfos.addAll(SpeedupSettingUtils.getSysGarbage_uselessfile());
                                            break;
                                        case 202:
                                            appFileInfos.addAll(SpeedupSettingUtils.getSysGarbage_blankfile());
                                            break;
                                    }


                                } else {
                                    AppFileInfo appFileInfo = (AppFileInfo) childitem.tag;
                                    appFileInfo.isChecked = childitem.isChecked;
                                    appFileInfos.add(appFileInfo);
                                }
                            } else {
                                if (!childitem.isChecked) {
                                    modifysize += childitem.childsize;
                                    childitem.isChecked = true;


                                    if (item.grouptype == 105) {

                                        switch (childitem.childtype) {
                                            case 200:
                                                appFileInfos.addAll(SpeedupSettingUtils.getSysGarbage_applogfile());

                                                break;
                                            case 201:
                                                appFileInfos.addAll(SpeedupSettingUtils.getSysGarbage_uselessfile());
                                                break;
                                            case 202:
                                                appFileInfos.addAll(SpeedupSettingUtils.getSysGarbage_blankfile());
                                                break;
                                        }


                                    } else {
                                        AppFileInfo appFileInfo = (AppFileInfo) childitem.tag;
                                        appFileInfo.isChecked = childitem.isChecked;
                                        appFileInfos.add(appFileInfo);
                                    }
                                }


                            }


                        }


                        // The group flag flips after the loop, because the loop reads the old
                        // value to choose between checking and unchecking.
                        item.isChecked = !item.isChecked;


                        // Nothing is reported when the affected sizes sum to 0, for example when
                        // every affected child is 0 bytes.
                        if (adapter.mCacheOnClickCallback != null && modifysize != 0) {
                            adapter.mCacheOnClickCallback.onCategorySelectedChanged(appFileInfos, item.isChecked);
                        }

                        GarbageClearedAdapter.this.notifyDataSetChanged();
                    }
                });

                groupItemCheck.setChecked(item.isChecked);
                if (name != null && item != null) {
                    name.setText(item.name);
                }

                if (subhead != null && item != null && !TextUtils.isEmpty(item.subhead)) {
                    subhead.setText(Html.fromHtml(item.subhead));
                }

                if (buttonsize != null) {
                    if (!isScanOrCleanFinished()) {

                        buttonsize.setVisibility(View.GONE);

                    } else {
                        if (item != null) {
                            String sizetext = "";
                            // Type 8 shows a more-clean label with the formatted size, type 7
                            // shows the raw number, and all other types show a formatted byte
                            // size.
                            if (item.grouptype == 8) {
                                icon.setVisibility(View.GONE);
                                String itemsizestr = Formatter.formatFileSize(HeartyServiceApp.getDefault(), item.groupsize);
                                sizetext = getString(R.string.more_clean_size, itemsizestr);
                                buttonsize.setText(sizetext);
                            } else if (item.grouptype == 7) {
                                sizetext = String.valueOf(item.groupsize);
                                buttonsize.setText(sizetext);
                            } else {
                                sizetext = Formatter.formatFileSize(HeartyServiceApp.getDefault(), item.groupsize);
                                buttonsize.setText(sizetext);
                            }

                        }
                    }
                }
                speedItemLayout.setTag(R.id.refName, groupPosition);
                // A child position of -1 marks a group row, which onItemLongClick declines.
                int childPosition = -1;
                speedItemLayout.setTag(R.id.subhead, childPosition);


            }
            return speedItemLayout;
        }


        /**
         * Removes one child and updates the matching fragment total and group subhead according to
         * the child's type. A group left without children is dropped from the list, which shifts
         * the positions of every group after it.
         */
        public void removeViewInList(int groupPosition, int childPosition) {

            Log.d(TAG, "AdvancedCacheFragment removeViewInList groupPosition=" + groupPosition);
            Log.d(TAG, "AdvancedCacheFragment removeViewInList childPosition=" + childPosition);

            // Out-of-range group positions are logged and ignored.
            if (groupPosition > listItems.size() - 1) {
                Log.e(TAG, "groupPosition >= listItems.size()-1");
                return;
            }

            // The child is fetched before removal because its type and tag drive the bookkeeping
            // below.
            GarbageListItem item = (GarbageListItem) getGroup(groupPosition);
            GarbageChildItem childItem = (GarbageChildItem) getChild(
                    groupPosition, childPosition);

            if (childPosition > item.items.size() - 1) {
                Log.e(TAG, "childPosition >= item.items.size()-1");
                return;
            }


            if (childPosition == -1) {
                for (int i = 0; i <= item.items.size() - 1; i++) {
                    item.items.remove(i);
                }
            } else {
                item.items.remove(childPosition);
            }

            if (item.items.size() == 0) {
                listItems.remove(groupPosition);
            }

            long size = 0;
            AppFileInfo appfileinfo = null;
            // The total for the removed row's type is lowered by the entry's size, and the subhead
            // is rebuilt from the remaining child count.
            switch (childItem.childtype) {
                case 1:
                    AppCacheInfo appCacheInfo = (AppCacheInfo) childItem.tag;
                    size = appCacheInfo.cache;
                    total_cache -= size;
                    if (total_cache < 0) {
                        total_cache = 0;
                    }
                    item.groupsize = total_cache;
                    item.subhead = getString(R.string.app_cache_clean_hint, item.items.size());

                    break;

                case 5:
                    appfileinfo = (AppFileInfo) childItem.tag;
                    total_big_file -= appfileinfo.fileSize;
                    item.groupsize = total_big_file;
                    item.subhead = getString(R.string.big_file_junk_hint, item.items.size());
                    break;

                case 6:
                    appfileinfo = (AppFileInfo) childItem.tag;
                    temp_file_size -= appfileinfo.fileSize;
                    item.groupsize = temp_file_size;
                    item.subhead = getString(R.string.temp_file_junk_hint, item.items.size());
                    break;
                case 203:
                    appfileinfo = (AppFileInfo) childItem.tag;
                    total_deleted_apk_file -= appfileinfo.fileSize;
                    if (total_deleted_apk_file < 0) {
                        total_deleted_apk_file = 0;
                    }
                    item.groupsize = total_deleted_apk_file;
                    item.subhead = getString(R.string.deleted_app_junk_hint,
                            item.items.size());
                    break;

                case 204:
                    appfileinfo = (AppFileInfo) childItem.tag;
                    total_installed_apk_file -= appfileinfo.fileSize;
                    if (total_installed_apk_file < 0) {
                        total_installed_apk_file = 0;
                    }

                    // The package's count drops by one, and the key is removed when the count
                    // reaches zero, so the map size stays the number of packages still listed. A
                    // package with 2 files leaves the count only after its second file is removed.
                    if (standardPkglist.containsKey(appfileinfo.packagename)) {
                        int num = standardPkglist.get(appfileinfo.packagename);
                        num--;
                        standardPkglist.remove(appfileinfo.packagename);
                        if (num > 0) {
                            standardPkglist.put(appfileinfo.packagename, num);
                        }
                    }


                    item.groupsize = total_installed_apk_file;
                    item.subhead = getString(R.string.install_app_junk_hint, standardPkglist.size(), item.items.size());
                    break;

                case 205:
                    appfileinfo = (AppFileInfo) childItem.tag;
                    total_installed_apk_file_advanced -= appfileinfo.fileSize;
                    if (total_installed_apk_file_advanced < 0) {
                        total_installed_apk_file_advanced = 0;
                    }

                    // Same per-package bookkeeping for advanced installed APKs, feeding the
                    // installed subhead's package count.
                    if (advancedPkglist.containsKey(appfileinfo.packagename)) {
                        int num = advancedPkglist.get(appfileinfo.packagename);
                        num--;
                        advancedPkglist.remove(appfileinfo.packagename);
                        if (num > 0) {
                            advancedPkglist.put(appfileinfo.packagename, num);
                        }
                    }


                    item.groupsize = total_installed_apk_file_advanced;
                    item.subhead = getString(R.string.install_app_junk_hint, advancedPkglist.size(), item.items.size());
                    break;

                case 206:
                    appfileinfo = (AppFileInfo) childItem.tag;
                    total_deleted_apk_file_advanced -= appfileinfo.fileSize;
                    if (total_deleted_apk_file_advanced < 0) {
                        total_deleted_apk_file_advanced = 0;
                    }
                    item.groupsize = total_deleted_apk_file_advanced;
                    item.subhead = getString(R.string.deleted_app_junk_hint, item.items.size());
                    break;
            }

            // Removed file rows are unchecked and the clean button is refreshed. Cache rows and
            // other rows without an AppFileInfo skip this step.
            if ((appfileinfo != null) && (adapter.mCacheOnClickCallback != null)) {

                appfileinfo.isChecked = false;
                adapter.mCacheOnClickCallback.updateButtonDisplay(R.string.btn_1tap_clean, true, 0);
            }



            // Redraws after the list, totals and subheads have changed.
            notifyDataSetChanged();
        }

        /**
         * Callbacks are stored per adapter, so a rebuild through adapterInit starts with no
         * callback until this is called again.
         */
        public void setOnClickCallback(OnClickCallback onClickListener) {
            mCacheOnClickCallback = onClickListener;
        }
    }

}
