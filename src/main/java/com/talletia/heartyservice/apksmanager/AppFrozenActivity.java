/*
 * Lists the apps that can be frozen (disabled) in two sections, frozen and unfrozen, and lets the
 * user switch each app between them. It also offers search, a launcher shortcut to the frozen-app
 * box, and a button that freezes again every app marked as temporarily unfrozen. onCreate wraps
 * the shared lists frozenListItems and unFrozenListItems in two subjects and starts LoadDataTask,
 * which fills those lists on a background thread from the installed-package cache. onPostExecute
 * then sorts the lists and builds the sectioned adapter, which calls updateViewInfo for each row.
 * Toggles go through frozenAndUnfrozenFunctionAction, which keeps the counters and section titles
 * current and sets modifyFrozenState so that onStop backs up the frozen list.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.autorun.AutorunMultiSubListAdapter;
import com.talletia.heartyservice.common.cache.AppIconDetail;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.ui.BgColorImageView;
import com.talletia.heartyservice.common.utils.LauncherUtil;
import com.talletia.heartyservice.common.utils.NameFilter;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Implementing ListViewCallBacks lets the sectioned adapter hand row building back to
 * updateViewInfo, so row layout and switch handling live in this activity.
 */
public class AppFrozenActivity extends AbstractHeartyActivity implements MultiSubListAdapter.ListViewCallBacks {

    private String TAG = "AppFrozenActivity";

    /**
     * Guards only the decrement of temporaryUnfrozenNums and the label text built from it in
     * frozenApplication; nothing else in this class locks it.
     */
    private static final Object mLock = new Object();

    private Toolbar toolbar;

    /**
     * Preference key read by getReminderEnable; while the key is unset it reads as true, so the
     * warning dialog appears before the first shortcut is added.
     */
    private final String FROZEN_SHORTCUT_REMINDER = "frozen_shorttcut_reminder";

    private View loadingView;
    private TextView frozenAppUsed;
    private Button unFrozenAllBtn;
    private PackageManager mPackageManager = null;
    private ListView frozenList = null;
    private View noRecordsView = null;
    /**
     * Backing data for both sections. LoadDataTask clears and refills these lists off the main
     * thread, and refreshListView always filters from them, so they stay the full, unfiltered set.
     */
    private List<CommonListItem> frozenListItems = new ArrayList<CommonListItem>();
    private List<CommonListItem> unFrozenListItems = new ArrayList<CommonListItem>();
    private LoadDataTask mLoadDataTask = null;
    protected ProgressDialog mProgressDialog = null;
    private MultiSubListAdapter.Subject frozenSubject;
    private MultiSubListAdapter.Subject unFrozenSubject;
    private List<MultiSubListAdapter.Subject> subjects;
    /**
     * Section counts, raised during loading and moved between each other by every successful
     * toggle; updateSubjectTitle shows them in the section headers.
     */
    private int unFrozenAppCount = 0;
    private int frozenAppCount = 0;
    private boolean hasShortcut;
    private BgColorImageView shortcut_icon;
    private TextView summary;
    private AutorunMultiSubListAdapter mAdapter;
    private AutorunMultiSubListAdapter frozenAppAdapter;
    private SearchView searchText;
    /**
     * Icon cache shared through InstalledPackages; updateViewInfo reads it before queueing an
     * async load, and onDestroy asks the cache to clear it.
     */
    private Map<String, Drawable> appIconPool;
    private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail();

    /**
     * Number of apps recorded as temporarily unfrozen. It is set on the loader's background thread
     * and then read and decremented on the UI thread, hence volatile.
     */
    private volatile int temporaryUnfrozenNums = 0;

    /**
     * Set by any successful freeze or unfreeze and reset when loading starts; onStop uses it to
     * decide whether a backup is needed.
     */
    private boolean modifyFrozenState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_frozen_layout);
        mPackageManager = this.getPackageManager();
        initToolbar(getString(R.string.software_app_frozen_title));

        InstalledPackages installedPackages = InstalledPackages.getInstance();
        appIconPool = installedPackages.getAllAppsIcon();

        frozenList = (ListView) findViewById(R.id.frozen_list);
        noRecordsView = findViewById(R.id.empty_ralativelayout);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        frozenAppUsed = (TextView) findViewById(R.id.frozen_app_used);
        final ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        unFrozenAllBtn = (Button) findViewById(R.id.unfrozen_all_btn);
        unFrozenAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes again every item flagged as temporarily unfrozen. The flag is cleared
                // before frozenApplication runs, so that method skips its own temporary-unfrozen
                // branch; this handler therefore resets the used label to 0 and hides the button
                // itself.
                int count = 0;
                SoftwareListItem newItem;
                if (null != unFrozenListItems && unFrozenListItems.size() > 0) {
                    for (CommonListItem item : unFrozenListItems) {
                        newItem = (SoftwareListItem) item;
                        if (newItem.isTemporaryUnFronzen()) {
                            cancelAutoFrozen(newItem.packageName);
                            newItem.setTemporaryUnFronzen(false);
                            // Null views make frozenApplication skip the switch and marker
                            // updates; the notifyDataSetChanged below redraws the rows from the
                            // items' new state instead.
                            frozenApplication(newItem, null, null);
                            // Counts each flagged item, whether or not frozenApplication found the
                            // app in an enabled state and changed it.
                            count++;
                        }
                    }
                    Toast.makeText(AppFrozenActivity.this, getResources().getString(R.string.apps_used_restored_frozen, count),
                            Toast.LENGTH_LONG).show();
                    unFrozenAllBtn.setVisibility(View.INVISIBLE);
                    frozenAppUsed.setText(getResources().getString(R.string.frozen_app_used, 0));

                    frozenAppAdapter.notifyDataSetChanged();
                }

            }
        });

        frozenListItems.clear();
        unFrozenListItems.clear();
        // Subjects start empty; onPostExecute adds a section only when its list has items, so an
        // empty section shows no header.
        subjects = new ArrayList<MultiSubListAdapter.Subject>();
        frozenSubject = new MultiSubListAdapter.Subject(getString(R.string.frozen_text), frozenListItems);
        unFrozenSubject = new MultiSubListAdapter.Subject(getString(R.string.unfrozen_text), unFrozenListItems);

        initShortcut();
        loadData();

        Bundle bundle = new Bundle();
        bundle.putString("function_name", "freezing");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    private void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        setActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.appfrozen_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchText = (SearchView) searchMenuItem.getActionView();
        searchText.setQueryHint(getString(R.string.search));
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The toolbar title is hidden while the search view is expanded and restored on
                // collapse.
                toolbar.setTitle("");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                toolbar.setTitle(getString(R.string.software_app_frozen_title));
                return true;
            }
        });

        searchText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke updates the filter pattern and rebuilds the list. refreshListView
                // returns early until loading has built the adapter, and onPostExecute reapplies
                // any query typed in the meantime.
                String pattern = s.toString();
                nameFilter.setPattern(pattern);
                refreshListView();
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.appfrozen_setting:
                Intent intent = new Intent(this, AppFrozenSettings.class);
                StandardInterfaceUtils.startActivitySafe(this, intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 26 and later (SDK_INT > 25) the state comes from pinned shortcuts; if pin
        // requests are unsupported, the icon and summary keep whatever initShortcut set. Older
        // versions ask the launcher utility by title. Because this runs on every resume, the
        // indicator picks up shortcuts added or removed while the activity was in the background.
        if (Build.VERSION.SDK_INT > 25) {
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                if (isFrozenShortcutExist()) {
                    hasShortcut = true;
                    shortcut_icon.setBackgroundResource(R.drawable.check);
                    summary.setText(getString(R.string.freezer_add_shortcut_finish_summary));
                } else {
                    hasShortcut = false;
                    shortcut_icon.setBackgroundResource(R.drawable.add);
                    summary.setText(R.string.add_frozen_shortcut_summary);
                }
            }
        } else {
            hasShortcut = LauncherUtil.isShortCutExist(AppFrozenActivity.this, getString(R.string.widget_title_3));
            if (hasShortcut) {
                shortcut_icon.setBackgroundResource(R.drawable.check);
                summary.setText(getString(R.string.freezer_add_shortcut_finish_summary));
            } else {
                hasShortcut = false;
                shortcut_icon.setBackgroundResource(R.drawable.add);
                summary.setText(R.string.add_frozen_shortcut_summary);
            }
        }
    }

    /**
     * Matches each pinned shortcut ID against the widget_title_3 string. It returns false when
     * pinning is unsupported or no ID matches.
     */
    private boolean isFrozenShortcutExist() {
        boolean result = false;
        ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager.isRequestPinShortcutSupported()) {
            List<ShortcutInfo> infos = shortcutManager.getPinnedShortcuts();
            String title = getString(R.string.widget_title_3);

            for (ShortcutInfo info : infos) {
                if (info.getId().equals(title)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void initShortcut() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.frozen_app_box));
        summary = (TextView) findViewById(R.id.summary);
        shortcut_icon = (BgColorImageView) findViewById(R.id.shortcut_icon);
        View shortcut = findViewById(R.id.shortcut_layout);
        // This first check always uses the launcher utility, whatever the API level. On API 26 and
        // later, onResume runs next and replaces it with the pinned-shortcut check.
        hasShortcut = LauncherUtil.isShortCutExist(AppFrozenActivity.this, getString(R.string.widget_title_3));

        if (hasShortcut) {
            shortcut_icon.setBackgroundResource(R.drawable.check);
            summary.setText(getString(R.string.freezer_add_shortcut_finish_summary));
        }

        shortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while no shortcut is known. The warning dialog is shown while the
                // reminder preference is true (its default); otherwise the shortcut is requested
                // directly. On API 26 and later the icon is left for onResume to update from the
                // pinned shortcuts.
                if (!hasShortcut) {
                    if (getReminderEnable() == true) {
                        showAgreementDialog();
                    } else {
                        // hasShortcut is set before the request so that repeated taps do not
                        // request the shortcut again.
                        hasShortcut = true;
                        addShortcut2Launcher();
                        if (Build.VERSION.SDK_INT <= 25) {
                            shortcut_icon.setBackgroundResource(R.drawable.check);
                            summary.setText(getString(R.string.freezer_add_shortcut_finish_summary));
                        }
                    }
                }
            }
        });
    }


    private void showAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        // The positive button takes the same path as a direct add. The negative button and
        // cancelling only close the dialog, so the user can tap the shortcut row again later.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hasShortcut = true;
                addShortcut2Launcher();

                if (Build.VERSION.SDK_INT <= 25) {
                    shortcut_icon.setBackgroundResource(R.drawable.check);
                    summary.setText(getString(R.string.freezer_add_shortcut_finish_summary));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        View layout = LayoutInflater.from(this).inflate(R.layout.hts_agreement_frozen, null);
        builder.setView(layout);

        AlertDialog dialog = builder.create();
        // BadTokenException is thrown when the window can no longer host a dialog; it is logged
        // and the dialog simply does not appear.
        try {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.d(TAG, e.toString());
        }

        // The message is set through the inflated layout reference after show, so it is filled in
        // whether or not show succeeded.
        TextView msgTxt = (TextView) layout.findViewById(R.id.msg_info);
        msgTxt.setText(getString(R.string.frozen_shortcut_warning));
    }

    private void disableReminderDialog() {
        SettingUtils.putBooleanSetting(this, FROZEN_SHORTCUT_REMINDER, Boolean.valueOf(false));
    }

    /**
     * Defaults to true, so the warning appears until the setting is written as false.
     */
    private boolean getReminderEnable() {
        return SettingUtils.getBooleanSetting(this, FROZEN_SHORTCUT_REMINDER, Boolean.valueOf(true));
    }

    private void addShortcut2Launcher() {
        // Records the analytics event before asking the utility to add the frozen-app shortcut.
        ZteTrackManager.getInstance().sendEvent("SE_disable_shortcut");
        StandardInterfaceUtils.addFrozenShortcutToLauncher(null);
    }

    @Override
    public View updateViewInfo(final CommonListItem listItem, int position, View convertView, ViewGroup parent) {
        // A fresh app row is inflated when nothing is recycled or the recycled view is a
        // LinearLayout. This code treats LinearLayout views as not being app rows, as
        // ItemSingleClickListener also does, and gives each new row a FrozenItemHolder tag.
        if (convertView == null || convertView instanceof LinearLayout) {
            convertView = LayoutInflater.from(this).inflate(R.layout.app_frozen_item_layout, null, true);
            FrozenItemHolder newHolder = new FrozenItemHolder();
            newHolder.checkBox = (SwitchZTE) convertView.findViewById(R.id.p3switch);
            newHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            newHolder.iconView = (ImageView) convertView.findViewById(R.id.img);
            newHolder.summaryView = (TextView) convertView.findViewById(R.id.summary_text);
            newHolder.description = convertView.findViewById(R.id.description);
            newHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(newHolder);
        }

        final FrozenItemHolder frozenItemHolder = (FrozenItemHolder) convertView.getTag();

        final SoftwareListItem abListItem = (SoftwareListItem) listItem;

        frozenItemHolder.iconView.setVisibility(View.VISIBLE);
        frozenItemHolder.nameView.setVisibility(View.VISIBLE);
        frozenItemHolder.divider.setVisibility(View.GONE);
        // The description marker appears only on rows for apps flagged as temporarily unfrozen.
        frozenItemHolder.description.setVisibility(abListItem.isTemporaryUnFronzen() ? View.VISIBLE : View.GONE);

        // Icon lookup order: the item's own icon, then the shared pool by package name, then an
        // asynchronous load. A pool found in the cache is stored back on the item so later binds
        // skip the lookup.
        if (abListItem.getAppIcon() == null) {
            if (appIconPool == null) {
                InstalledPackages installedPackages = InstalledPackages.getInstance();
                appIconPool = installedPackages.getAllAppsIcon();
            }

            Drawable icon = null;
            if (appIconPool != null) {
                icon = appIconPool.get(abListItem.getAppInfo().packageName);
            }

            if (icon == null) {
                // The icon view is tagged with the package name before the async load is queued
                // with this view, item and pool.
                frozenItemHolder.iconView.setTag(abListItem.packageName);
                mAsynLoadIcon.loadItemDetail(new AppIconDetail(frozenItemHolder.iconView, abListItem, appIconPool));
            } else {
                abListItem.setAppIcon(icon);
            }
        }

        if ((unFrozenAppCount > 0 && frozenAppCount > 0) && position == (unFrozenAppCount)) {
            frozenItemHolder.divider.setVisibility(View.GONE);
        }
        // While an async load is pending the icon is still null, which also clears any image left
        // from a recycled row.
        frozenItemHolder.iconView.setImageDrawable(abListItem.getAppIcon());
        frozenItemHolder.nameView.setText(abListItem.getAppName());
        // Type 0 means unfrozen and shows the switch off; any other type shows it on.
        if (abListItem.type == 0) {
            frozenItemHolder.checkBox.setChecked(false);
        } else {
            frozenItemHolder.checkBox.setChecked(true);
        }
        // The listener is set again on every bind so that a recycled row acts on the item it
        // currently shows.
        frozenItemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frozenAndUnfrozenFunctionAction(abListItem, frozenItemHolder.checkBox, frozenItemHolder.description);
            }
        });
        return convertView;
    }

    /**
     * An item of type 1 is unfrozen at once, and its counters and type change only if the manager
     * reports success; the event is tracked either way. An item of type 0 goes through the
     * system-app check and possibly a dialog, so its freeze can finish later. Items never move
     * between lists here, so sections regroup only on the next load.
     */
    private void frozenAndUnfrozenFunctionAction(AbstractListItem abstractlistItem, SwitchZTE checkView, View markView) {
        if (1 == abstractlistItem.type) {
            String packageName = (String) abstractlistItem.getTag();
            if (AppFrozenManager.getInstance().unFrozenApplication(packageName)) {
                checkView.setChecked(false);
                abstractlistItem.type = 0;
                frozenAppCount--;
                unFrozenAppCount++;
                modifyFrozenState = true;
            }
            trackEvent(abstractlistItem);
            Log.d(TAG, "unFrozenApplication packageName=" + packageName);
        } else if (abstractlistItem.type == 0) {
            frozenApplicationAlertDialog(abstractlistItem, checkView, markView);
            Log.d(TAG, "frozenApplication packageName=" + abstractlistItem.getAppName());
        }
        // Runs at once, even before a dialog-driven freeze ends; frozenApplication refreshes the
        // titles again when the freeze succeeds.
        updateSubjectTitle();
    }

    private void trackEvent(AbstractListItem abstractlistItem) {
        Bundle bundle = new Bundle();
        bundle.putString("package_name", abstractlistItem.getPackageName());
        bundle.putString("label", abstractlistItem.getAppName());
        ZteTrackManager.getInstance().sendEvent("SE_disable_enabled", bundle);
    }

    /**
     * Titles read as name plus count, e.g. frozenAppCount 3 gives "<frozen_text> (3)". The empty
     * view depends on the full lists, not the filtered ones, so a search with no matches does not
     * hide the list here.
     */
    private void updateSubjectTitle() {
        frozenSubject.setTitle(getString(R.string.frozen_text) + " (" + frozenAppCount + ")");
        unFrozenSubject.setTitle(getString(R.string.unfrozen_text) + " (" + unFrozenAppCount + ")");
        if (frozenList != null) {
            if (frozenListItems.size() + unFrozenListItems.size() == 0) {
                frozenList.setVisibility(View.GONE);
                noRecordsView.setVisibility(View.VISIBLE);
            } else {
                noRecordsView.setVisibility(View.GONE);
                frozenList.setVisibility(View.VISIBLE);
            }
            if (frozenAppAdapter != null) {
                frozenAppAdapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isSystemApp(PackageInfo pInfo) {
        // FLAG_SYSTEM marks apps on the system image. isNotUserApp also counts apps flagged
        // FLAG_UPDATED_SYSTEM_APP, meaning system apps the user has updated.
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    private boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    private boolean isNotUserApp(PackageInfo pInfo) {
        return isSystemApp(pInfo) || isSystemUpdateApp(pInfo);
    }

    /**
     * Apps that are system or updated-system get a warning dialog before freezing, and only its
     * positive button freezes them; user apps are frozen directly. If the package can no longer be
     * found, the stack trace is printed and nothing is changed.
     */
    private void frozenApplicationAlertDialog(final AbstractListItem abstractlistItem, final SwitchZTE checkBox, final View markView) {
        final String packageNm = (String) abstractlistItem.getTag();
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageNm, 0);

            if (isNotUserApp(info)) {
                AlertDialog d = new AlertDialog.Builder(AppFrozenActivity.this)
                        .setTitle(getString(R.string.app_disable_warning_dialog_title))
                        .setMessage(getString(R.string.app_disable_warning_dialog_text))
                        .setPositiveButton(R.string.app_disable_positive_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                frozenApplication(abstractlistItem, checkBox, markView);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.exit_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true).create();
                d.show();
            } else {
                frozenApplication(abstractlistItem, checkBox, markView);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Freezes only when the app's enabled setting is ENABLED or DEFAULT; any disabled state leaves
     * it and all bookkeeping unchanged. A SecurityException from these calls skips every update
     * after the failing call.
     */
    private void frozenApplication(AbstractListItem abstractlistItem, SwitchZTE checkBox, View markView) {
        String packageName = (String) abstractlistItem.getTag();
        if (mPackageManager != null) {
            try {
                if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    Log.w(TAG, "app disable packageName=" + packageName);

                    AppFrozenManager.getInstance().frozenApplication(packageName);
                    // The counters move before the views; updateSubjectTitle then shows the new
                    // counts in the section headers.
                    frozenAppCount++;
                    unFrozenAppCount--;
                    modifyFrozenState = true;
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                    abstractlistItem.type = 1;
                    updateSubjectTitle();
                    // When a temporarily unfrozen app is frozen on its own, the auto-freeze record
                    // is cancelled, the marker hidden and the label decremented. For example, with
                    // 2 such apps the label shows 1 after the first freeze; after the second it
                    // shows 0 and the unfreeze-all button is hidden.
                    boolean tempUnfrozen = ((SoftwareListItem)abstractlistItem).isTemporaryUnFronzen();
                    if (tempUnfrozen) {
                        cancelAutoFrozen(packageName);
                        if (markView != null) {
                            markView.setVisibility(View.GONE);
                        }
                        ((SoftwareListItem) abstractlistItem).setTemporaryUnFronzen(false);

                        synchronized (mLock) {
                            frozenAppUsed.setText(getResources().getString(R.string.frozen_app_used, --temporaryUnfrozenNums));
                        }

                        if (temporaryUnfrozenNums == 0) {
                            unFrozenAllBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (SecurityException e) {
                Log.w(TAG, "java.lang.SecurityException: Permission Denial: attempt to change component state");
            }
        }
    }

    /**
     * Cancelling takes two steps: a broadcast tells the service process to drop the package, and
     * the package's row is deleted from the temporary-freeze database.
     */
    private void cancelAutoFrozen(String packageName) {
        sendRemoveFrozenMsg2ServiceProcess(packageName);
        removeFromDB(packageName);
    }
    private void sendRemoveFrozenMsg2ServiceProcess(String pkgName) {
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.FROZEN_APP");
        intent.putExtra("package_name", pkgName);
        intent.putExtra("operation", "remove");
        sendBroadcast(intent);
    }
    private void removeFromDB(String pkgName) {
        AppFrozenDBHelper.deleteTempFrozenApp(pkgName);
    }

    /**
     * Row view references cached in each app row's tag, so binding does not repeat findViewById.
     */
    final class FrozenItemHolder {
        SwitchZTE checkBox;
        ImageView iconView;
        TextView nameView;
        TextView summaryView;
        View description;
        View divider;
    }

    /**
     * A tap on a row acts exactly like a tap on its switch. Views that are LinearLayouts are
     * ignored, and the position indexes the adapter's combined item list across both sections.
     */
    protected class ItemSingleClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (!(arg1 instanceof LinearLayout)) {
                AbstractListItem listItem = (AbstractListItem) frozenAppAdapter.getItem(position);
                SwitchZTE CheckView = (SwitchZTE) arg1.findViewById(R.id.p3switch);
                View markView = arg1.findViewById(R.id.description);
                frozenAndUnfrozenFunctionAction(listItem, CheckView, markView);
            }
        }
    }

    /**
     * Orders apps by their names after StringUtils.trimHead, using the default-locale Collator. A
     * null name compares as an empty string, so such apps sort first.
     */
    private Comparator<CommonListItem> appSortComparator = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem a, CommonListItem b) {
            String strA = "", strB = "";

            SoftwareListItem sa = (SoftwareListItem) a;
            SoftwareListItem sb = (SoftwareListItem) b;

            if (sa.getAppName() != null) {
                strA = StringUtils.trimHead(sa.getAppName());
            }

            if (sb.getAppName() != null) {
                strB = StringUtils.trimHead(sb.getAppName());
            }

            return Collator.getInstance().compare(strA, strB);
        }
    };

    /**
     * Each list is sorted on its own, so the order holds within each section and sections never
     * mix.
     */
    private void sort() {
        if (unFrozenListItems.size() > 1) {
            Collections.sort(unFrozenListItems, appSortComparator);
        }
        if (frozenListItems.size() > 1) {
            Collections.sort(frozenListItems, appSortComparator);
        }
    }

    /**
     * The loader is cancelled first so it cannot touch the views after they are torn down. The
     * async icon loader and the shared icon pool are then released.
     */
    @Override
    protected void onDestroy() {
        cancelLoadData();
        mAsynLoadIcon.destroy();
        InstalledPackages.getInstance().clearAppIconPool();
        super.onDestroy();
    }

    /**
     * The Boolean result is null when the task is cancelled. Under AsyncTask rules a cancelled
     * task never reaches onPostExecute, so no adapter is built for a cancelled load.
     */
    public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {

        private long startTimeInMills = 0l;

        public LoadDataTask() {
            startTimeInMills = System.currentTimeMillis();
            Log.w(TAG, "LoadDataTask start...startTimeInMills=" + startTimeInMills);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // FOREGROUND (-2) plus MORE_FAVORABLE (-1) gives priority -3, slightly above normal
            // foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND
                    + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            AbstractListItem ssListItem = null;
            // The shared lists are emptied here on the background thread before they are filled
            // again.
            frozenListItems.clear();
            unFrozenListItems.clear();

            InstalledPackages installedPackages = InstalledPackages.getInstance();
            // System packages come first and third-party packages follow; sorting in onPostExecute
            // makes this order irrelevant to the display.
            List<PackageInfo> packages = new ArrayList<PackageInfo>(installedPackages.getSystemPackages().values());
            packages.addAll(installedPackages.getThirdPartPackages().values());
            FrozenPackageFilter packageFilter = new FrozenPackageFilter(AppFrozenActivity.this);

            // The temporary-unfrozen list is read once; its size sets the counter and the label,
            // and each unfrozen item is flagged by membership in it.
            List<String> temporaryUnfrozenList = AppFrozenDBHelper.listTempUnfrozenAppName();
            temporaryUnfrozenNums = temporaryUnfrozenList.size();
            modifyFrozenState = false;
            for (PackageInfo packageinfo : packages) {
                int enableState;
                ApplicationInfo appInfo;

                // A package whose state or info cannot be read, for example because it was just
                // uninstalled, is logged and skipped.
                try {
                    enableState = mPackageManager.getApplicationEnabledSetting(packageinfo.packageName);
                    appInfo = mPackageManager.getApplicationInfo(packageinfo.packageName, 0);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    continue;
                }

                String packageName = packageinfo.packageName;

                // Packages for which the filter returns true are excluded from both sections.
                if (!packageFilter.filter(packageName)) {
                    String appName = mPackageManager.getApplicationLabel(appInfo).toString();
                    ssListItem = new SoftwareListItem(appInfo);
                    ssListItem.setTag(packageName);
                    ssListItem.setAppName(appName);
                    Log.d(TAG, "appName: " + appName + "packageName: " + packageName);

                    // The manager's result of 2 is treated as unfrozen and 1 as frozen; any other
                    // value leaves the package out of both lists and only logs its state.
                    if (AppFrozenManager.getInstance().isFrozenPackageInfo(enableState) == 2) {
                        unFrozenListItems.add(ssListItem);
                        unFrozenAppCount++;
                        ssListItem.type = 0;
                        ((SoftwareListItem)ssListItem).setTemporaryUnFronzen(temporaryUnfrozenList.contains(packageName));
                        Log.d(TAG, appName + "LoadDataTask State: " + "unfrozen");
                    } else if (AppFrozenManager.getInstance().isFrozenPackageInfo(enableState) == 1) {
                        frozenListItems.add(ssListItem);
                        frozenAppCount++;
                        ssListItem.type = 1;
                        Log.d(TAG, appName + " LoadDataTask State: " + "frozen");
                    } else {
                        Log.d(TAG, appName + " LoadDataTask State: " + enableState);
                    }
                }

                // Cancellation is checked after each package so that cancel(true) stops the scan
                // promptly.
                if (isCancelled()) {
                    return null;
                }
            }

            return isCancelled() ? null : Boolean.valueOf(true);
        }

        @Override
        protected void onProgressUpdate(CommonListItem... abListItems) {
            AbstractListItem abListItem = (AbstractListItem) abListItems[0];
            showUpdateListProgressDialog(R.string.software_app_frozen_title, abListItem.getAppName());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread: it sorts, adds only non-empty sections, shows the
            // unfreeze-all row when any app is temporarily unfrozen, then builds and attaches the
            // adapter.
            sort();
            if (StringUtils.hasChildren(frozenListItems)) {
                subjects.add(frozenSubject);
            }
            Log.d(TAG, "size= " + unFrozenListItems.size());
            if (StringUtils.hasChildren(unFrozenListItems)) {
                subjects.add(unFrozenSubject);
            }
            if (temporaryUnfrozenNums > 0) {
                findViewById(R.id.unfrozen_all).setVisibility(View.VISIBLE);
                frozenAppUsed.setText(getResources().getString(R.string.frozen_app_used, temporaryUnfrozenNums));
            }
            loadingView.setVisibility(View.GONE);

            frozenAppAdapter = new AutorunMultiSubListAdapter(AppFrozenActivity.this, subjects);
            frozenAppAdapter.setListViewCallBacks(AppFrozenActivity.this);
            frozenList.setAdapter(frozenAppAdapter);
            frozenList.setOnItemClickListener(new ItemSingleClickListener());

            // A query typed while loading had no adapter to filter, so the filter is applied now.
            if (searchText != null && searchText.getQuery().length() > 0) {
                refreshListView();
            }
            updateSubjectTitle();

            Log.w(TAG, "LoadDataTask end...times=" + (System.currentTimeMillis() - startTimeInMills));
        }
    }

    public void loadData() {
        try {
            // Any earlier task is cancelled first, so only one load writes the shared lists at a
            // time. THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind
            // other AsyncTasks on the default serial executor.
            cancelLoadData();
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed");
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            // Passing true interrupts the worker thread, and the reference is dropped so the next
            // load starts a new task.
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    public void showUpdateListProgressDialog(int titleResID, String message) {
        // Does nothing while no progress dialog is assigned; otherwise it updates the title and
        // message and shows the dialog if hidden.
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            // The reference is cleared after dismissing, so later show calls do nothing until a
            // new dialog is assigned.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The backup runs only after this session changed some app's state, and on its own thread
        // so onStop does not block the UI thread.
        if (modifyFrozenState) {
            // The flag is reset before the backup starts, so a change made meanwhile is kept.
            modifyFrozenState = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppFrozenManager.getInstance().backupFrozenList();
                }
            }).start();
        }
    }

    /**
     * Initialized with the activity, before onCreate, so the query listener can always set its
     * pattern.
     */
    private NameFilter nameFilter = new NameFilter();

    /**
     * Rebuilds the sections from the name-filtered lists and attaches a new adapter each time. The
     * subjects' item lists then point at filtered results, while frozenListItems and
     * unFrozenListItems keep every app for the next filter.
     */
    private void refreshListView() {
        if (frozenAppAdapter == null) {
            return;
        }

        int size = frozenListItems.size() + unFrozenListItems.size();

        subjects.clear();
        List<CommonListItem> list = nameFilter.filter(frozenListItems);
        if (StringUtils.hasChildren(list)) {
            frozenSubject.setCommonListItems(list);
            subjects.add(frozenSubject);
        }

        list = nameFilter.filter(unFrozenListItems);
        if (StringUtils.hasChildren(list)) {
            unFrozenSubject.setCommonListItems(list);
            subjects.add(unFrozenSubject);
        }

        mAdapter = new AutorunMultiSubListAdapter(this, subjects);
        mAdapter.setListViewCallBacks(this);
        frozenAppAdapter = mAdapter;
        frozenList.setAdapter(mAdapter);
        frozenList.setOnItemClickListener(new ItemSingleClickListener());

        // When no section has a match, only the no-records view is shown; the titles are left
        // unchanged because no section header is visible.
        if (subjects.size() <= 0) {
            noRecordsView.setVisibility(View.VISIBLE);
        } else {
            noRecordsView.setVisibility(View.GONE);
            updateSubjectTitle();
        }

    }
}
