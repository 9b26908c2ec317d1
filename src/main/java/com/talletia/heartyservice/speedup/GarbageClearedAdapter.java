/*
 * Feeds an expandable list of cleanup results: each group is a TrashClearCategory and each child
 * is a TrashInfo from that category's trashInfoList. Group rows show a name, item count, selected
 * size, total size and a three-state checkbox. Child rows show one item; when its bundle carries a
 * "subList", they also show an inline collapsible list of sub-items that is rebuilt on every bind.
 * Checkbox taps and whitelist toggles change no model flags here but are forwarded to
 * OnClickCallback, and rows redraw from isSelected, isInWhiteList and the category counters after
 * refresh. Tapping an item without sub-items opens a detail dialog showing its location, advice
 * and size, with a link into the file explorer.
 */
package com.talletia.heartyservice.speedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.qihooclearsdk.TrashClearSDKHelper;
import com.talletia.heartyservice.speedup.qihooclearsdk.TrashClearUtils;

import java.io.File;
import java.util.List;

import net.micode.fileexplorer.FileExplorerTabActivity;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class GarbageClearedAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "GarbageClearedAdapter";

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Replaced wholesale by refresh and read directly by getGroupCount and getChildrenCount, so it
     * must be non-null, and each category's trashInfoList must be non-null for getChildrenCount.
     */
    List<TrashClearCategory> listItems;
    /**
     * Receiver for checkbox and whitelist events; the checkbox listeners check it for null before
     * calling.
     */
    private OnClickCallback mOnClickCallback;
    private PackageManager mPackageManager = null;
    /**
     * Queried in getGroupView: group arrows, checkboxes and size buttons appear only once both
     * isScanFinish and isClearFinish report true.
     */
    private TrashClearSDKHelper mTrashClearHelper = null;
    /**
     * Source of getCurrentTheme for the three checkbox-styling helpers.
     */
    private HeartyServiceApp app;

    /**
     * Events raised by row widgets; each passes the model object bound to the tapped row or
     * sub-row, not a position.
     */
    public interface OnClickCallback {
        void onTrashInfoSelectedChanged(TrashInfo info);

        void onTrashInfoItemClick(TrashInfo info);

        void onCategorySelectedChanged(TrashClearCategory info);
        
        void onWhiteListChanged(TrashInfo info);
    }

    /**
     * The activity's Application must be a HeartyServiceApp or the cast throws ClassCastException;
     * the list is kept by reference, not copied.
     */
    public GarbageClearedAdapter(List<TrashClearCategory> list, Activity activity, TrashClearSDKHelper trashClearHelper) {
        super();
        this.listItems = list;
        mActivity = activity;
        app = (HeartyServiceApp) mActivity.getApplication();
        mTrashClearHelper = trashClearHelper;
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPackageManager = activity.getPackageManager();
    }

    public void setOnClickCallback(OnClickCallback onClickListener) {
        mOnClickCallback = onClickListener;
    }

    /**
     * Swaps in the new category list and calls notifyDataSetChanged so the list asks again for
     * every visible group and child view.
     */
    public void refresh(List<TrashClearCategory> cateList) {
        listItems = cateList;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int arg0, int arg1) {
        // Returns null when the category or its list is null or the child index is past the end;
        // an out-of-range group index still throws from listItems.get.
        TrashClearCategory trashClearCategory = listItems.get(arg0);
        TrashInfo trashInfo = null;
        if (trashClearCategory != null && trashClearCategory.trashInfoList != null
                && arg1 < trashClearCategory.trashInfoList.size()) {
            trashInfo = trashClearCategory.trashInfoList.get(arg1);
        }
        return trashInfo;
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        // Packs both positions into one id, e.g. group 2, child 15 gives 20015; ids stay distinct
        // only while each group has fewer than 10000 children.
        return arg0 * 10000 + arg1;
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of speedItemLayout,
     * which getGroupView then returns as the row.
     */
    protected void layoutInit(RelativeLayout speedItemLayout, int listItemId) {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(listItemId, speedItemLayout, true);
    }

    protected void layoutInit2(final LinearLayout speedItemLayout, int listItemId) {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(listItemId, speedItemLayout, false);
    }

    /**
     * Loads a fresh drawable from resources on each call and installs it as the checkbox button,
     * so the box draws checked or unchecked from its own state.
     */
    private void setSelectBoxTheme(CheckBox view) {
        Drawable drawable = null;
        Resources res = mActivity.getResources();
        int currentTheme = app.getCurrentTheme();
        switch (currentTheme) {
        case 2:
            drawable = res.getDrawable(R.drawable.checkbox_green_selector);
            break;
        default:
            drawable = res.getDrawable(R.drawable.checkbox_green_selector);
            break;
        }
        // Every theme currently uses the green selector.
        view.setButtonDrawable(drawable);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // A new speed_clear_info row is inflated on every call and convertView is not reused, so
        // the sub-list and its listeners are rebuilt from trashInfo's bundle each time.
        final TrashInfo trashInfo = (TrashInfo) getChild(groupPosition, childPosition);
        int selectedCount = 0;
        LinearLayout layout = (LinearLayout) convertView;
        final LinearLayout speedItemLayout = (LinearLayout) mLayoutInflater
                .inflate(R.layout.speed_clear_info, parent, false);
        final View itemView = speedItemLayout.findViewById(R.id.item);
        itemView.findViewById(R.id.name_summery);
        ImageView icon = (ImageView) itemView.findViewById(R.id.itemImage);
        final ImageView arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_icon);
        TextView name = (TextView) itemView.findViewById(R.id.refName);
        TextView subhead = (TextView) itemView.findViewById(R.id.subhead);
        TextView itemsize = (TextView) itemView.findViewById(R.id.itemsize);
        CheckBox childItemCheck = (CheckBox) itemView.findViewById(R.id.childItemCheck);
        // Whether this bundle entry is present decides the row's tap behaviour: expand inline when
        // it is present, open the detail dialog when it is absent.
        List<TrashInfo> subList = trashInfo.bundle
                .getParcelableArrayList("subList");

        if (subList != null) {
            // Vertical container added under the item inside speedItemLayout; it holds one
            // garbage_sublist_item view per sub-item.
            final LinearLayout subLayout = new LinearLayout(mActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            subLayout.setOrientation(LinearLayout.VERTICAL);
            speedItemLayout.addView(subLayout, layoutParams);

            arrowIcon.setVisibility(View.VISIBLE);

            // Counts selected sub-items while binding them; the count later picks the partial
            // checkbox. For example, 4 sub-items with 1 selected on an unselected parent gives
            // selectedCount 1 and the partial drawable.
            for (TrashInfo subInfo : subList) {
                View subView = mLayoutInflater
                        .inflate(R.layout.garbage_sublist_item, subLayout, false);
                setSubViewInfo(subInfo, subView, trashInfo, childItemCheck);
                subLayout.addView(subView);
                if (subInfo.isSelected) {
                    selectedCount++; 
                }
            }

            // Expansion state is stored in the bundle, not in the view, because the row is
            // recreated on every bind and would otherwise always reopen collapsed.
            if (trashInfo.bundle.getBoolean("isExpand", false)) {
                subLayout.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.list_arrow_up);
                arrowIcon.setBackgroundResource(R.drawable.list_arrow_up);
            } else {
                subLayout.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.list_arrow_down);
                arrowIcon.setBackgroundResource(R.drawable.list_arrow_down);
            }

            // Toggling flips visibility and the arrow in place and writes "isExpand" back without
            // notifyDataSetChanged, so only this row changes and the state survives the next
            // rebuild.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (subLayout.getVisibility() == View.VISIBLE) {
                        subLayout.setVisibility(View.GONE);
                        arrowIcon.setImageResource(R.drawable.list_arrow_down);
                        arrowIcon.setBackgroundResource(R.drawable.list_arrow_down);
                        trashInfo.bundle.putBoolean("isExpand", false);
                    } else {
                        subLayout.setVisibility(View.VISIBLE);
                        arrowIcon.setImageResource(R.drawable.list_arrow_up);
                        arrowIcon.setBackgroundResource(R.drawable.list_arrow_up);
                        trashInfo.bundle.putBoolean("isExpand", true);
                    }
                }
            });
        } else {
            // Items without sub-items open the detail dialog; any exception while building it is
            // printed rather than thrown out of the click handler.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        showCacheDetailDlg(trashInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The click only notifies the callback; what the box shows after the next refresh comes
        // from trashInfo.isSelected, not from the box's toggled state.
        childItemCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnClickCallback != null) {
                    mOnClickCallback.onTrashInfoSelectedChanged(trashInfo);
                }
            }
        });

        // Whitelisted items get a disabled checkbox with the lock icon and skip the selection
        // styling below.
        childItemCheck.setEnabled(!trashInfo.isInWhiteList);

        if (trashInfo.isInWhiteList) {
            childItemCheck.setButtonDrawable(R.drawable.ic_lock);
        } else {
            // Three-state display: selected uses the themed selector; unselected with some but not
            // all sub-items selected uses the partial drawable. For example, 4 of 4 sub-items
            // selected on an unselected parent falls to the last branch and shows unchecked.
            if (trashInfo.isSelected) {
                setSelectBoxTheme(childItemCheck);
                childItemCheck.setChecked(trashInfo.isSelected);
            } else if (selectedCount > 0 && subList != null && selectedCount < subList.size()) {
                setCheckBoxPartialTheme(childItemCheck);
                childItemCheck.setChecked(trashInfo.isSelected);
            } else {
                setSelectBoxTheme(childItemCheck);
                childItemCheck.setChecked(trashInfo.isSelected);
            }
        }

        Drawable appIcon = SpeedupSettingUtils.getTrashIcon(trashInfo, mActivity,
                mPackageManager);

        icon.setImageDrawable(appIcon);
        // Uses the item's own description when non-empty, otherwise a text built by
        // getTrashInfoDesc.
        if (!TextUtils.isEmpty(trashInfo.desc)) {
            name.setText(trashInfo.desc);
        } else {
            name.setText(SpeedupSettingUtils.getTrashInfoDesc(trashInfo, mActivity));
        }

        String sizetext = TrashClearUtils.getHumanReadableSizeMore(trashInfo.size);
        itemsize.setText(sizetext);
        // Subhead priority: clearAdvice rendered as HTML, then the sub-item count, then a text
        // chosen by type and clearType. For example, type 5 with clearType 2 gives junk_tips_3,
        // type 34 gives getApkSubhead, and any other item gives adv_junk_tips_1.
        if (!TextUtils.isEmpty(trashInfo.clearAdvice)) {
            subhead.setText(Html.fromHtml(trashInfo.clearAdvice));
        } else if (subList != null) {
            subhead.setText(mActivity.getString(R.string.garbage_item_clean, subList.size()));
        } else if (TextUtils.isEmpty(trashInfo.clearAdvice)) {
            String localsubhead;
            if (trashInfo.type != 34
                    && trashInfo.clearType == 2) {
                localsubhead = mActivity.getString(R.string.junk_tips_3);
            } else {
                if (trashInfo.type == 34) {
                    localsubhead = SpeedupSettingUtils.getApkSubhead(trashInfo, mActivity);
                } else {
                    localsubhead = mActivity.getString(R.string.adv_junk_tips_1);
                }
            }
            subhead.setText(localsubhead);
        } else {
            subhead.setText(trashInfo.clearAdvice);
        }

        // Tags record the row's positions; group rows store -1 under R.id.subhead, which tells the
        // two kinds of row apart.
        speedItemLayout.setTag(R.id.refName, groupPosition);
        speedItemLayout.setTag(R.id.subhead, childPosition);
        return speedItemLayout;
    }

    /**
     * Binds one sub-item row and wires its tap and checkbox to the sub-item itself rather than to
     * the parent.
     */
    private void setSubViewInfo(final TrashInfo info, final View subView,
            final TrashInfo child, final CheckBox itemCheck) {
        if (subView != null) {
            ImageView subIcon = (ImageView) subView.findViewById(R.id.subItemImage);
            TextView name = (TextView) subView.findViewById(R.id.refName);
            TextView subhead = (TextView) subView.findViewById(R.id.subhead);
            TextView itemsize = (TextView) subView.findViewById(R.id.itemsize);
            CheckBox childItemCheck = (CheckBox) subView.findViewById(R.id.childItemCheck);
            View middleView = subView.findViewById(R.id.name_summery);

            Drawable appIcon = SpeedupSettingUtils.getTrashIcon(info, mActivity,
                    mPackageManager);

            subIcon.setImageDrawable(appIcon);

            // Falls back to the application label resolved from packageName when there is no
            // description.
            if (info.desc != null && !TextUtils.isEmpty(info.desc)) {
                name.setText(info.desc);
            } else {
                name.setText(SpeedupSettingUtils.getApplicationName(info.packageName,
                        mPackageManager));
            }

            // Default subhead by clearType alone: 1 gives adv_junk_tips_1 and every other value
            // gives junk_tips_3.
            if (TextUtils.isEmpty(info.clearAdvice)) {
                if (info.clearType == 1) {
                    subhead.setText(R.string.adv_junk_tips_1);
                } else {
                    subhead.setText(R.string.junk_tips_3);
                }
            } else {
                subhead.setText(info.clearAdvice);
            }

            String sizetext = TrashClearUtils.getHumanReadableSizeMore(info.size);
            itemsize.setText(sizetext);
            // Type 322 sub-items get no selectable box; INVISIBLE keeps the box's space so sizes
            // stay aligned with sibling rows.
            if (info.type == 322) {
                childItemCheck.setVisibility(View.INVISIBLE);
            } else {
                childItemCheck.setEnabled(!info.isInWhiteList);

                if (info.isInWhiteList) {
                    childItemCheck.setButtonDrawable(R.drawable.ic_lock);
                } else {

                    if (info.isSelected) {
                        setSelectBoxTheme(childItemCheck);
                        childItemCheck.setChecked(info.isSelected);
                    } else {
                        setSelectBoxTheme(childItemCheck);
                        childItemCheck.setChecked(info.isSelected);
                    }
                }

                // Tags the checkbox with its sub-item so the model object can be read back from
                // the view.
                childItemCheck.setTag(info);
            }
            // Only the name and summary area opens the dialog, so tapping the sub-row's checkbox
            // does not also open it.
            middleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        showCacheDetailDlg(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            childItemCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnClickCallback != null) {
                        mOnClickCallback.onTrashInfoSelectedChanged(info);
                    }
                }
            });
        }
    }

    /**
     * Title fallback chain: description, then application label from packageName, then
     * getTrashInfoDesc when both are empty.
     */
    protected void showCacheDetailDlg(final TrashInfo appInfo) {
        // Show detail information here.
        Resources res = mActivity.getResources();

        res.getDrawable(R.drawable.big_file_folder);
        Drawable appIcon = SpeedupSettingUtils.getTrashIcon(appInfo, mActivity,
                mPackageManager);

        String title = appInfo.desc;
        if (TextUtils.isEmpty(title)) {
            title = SpeedupSettingUtils.getApplicationName(appInfo.packageName, mPackageManager);
            if (TextUtils.isEmpty(title)) {
                title = SpeedupSettingUtils.getTrashInfoDesc(appInfo, mActivity);
            }
        }

        String warning = appInfo.clearAdvice;
        String sizeText;
        Long size = appInfo.size;
        String path = appInfo.path;
        File externalSd = SDUtils.getExternalSD();
        File internalSD = SDUtils.getInternalSD();
        // An absolute path under either SD root is kept, or replaced by its parent folder when it
        // names a file. Any other path is tried relative to the external root and then the
        // internal root, and an existing match replaces it. For example, "Android/data/x" that
        // exists as a folder under external root "/mnt/ext" becomes "/mnt/ext/Android/data/x".
        if (!TextUtils.isEmpty(path)) {
            if ((externalSd != null && path.startsWith(externalSd.getPath())) ||
                    (internalSD != null && path.startsWith(internalSD.getPath()))) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    path = file.getParent();
                }
            } else {
                if (externalSd != null) {
                    File file = new File(externalSd.getPath() + "/" + path);
                    if (file.exists()) {
                        if (file.isFile()) {
                            path = file.getParent();
                        } else {
                            path = file.getPath();
                        }
                    }
                }
                if (internalSD != null) {
                    File file = new File(internalSD.getPath() + "/" + path);
                    if (file.exists()) {
                        if (file.isFile()) {
                            path = file.getParent();
                        } else {
                            path = file.getPath();
                        }
                    }
                }
            }
        }

        // A default is chosen only for a null advice: clearType 1 gives adv_junk_tips_1, and 2 or
        // any other value gives the private-data tip.
        if (warning == null)
        {
            if (appInfo.clearType == 2) {
                warning = mActivity.getString(R.string.junk_scene_tips_private_data);
            } else if (appInfo.clearType == 1) {
                warning = mActivity.getString(R.string.adv_junk_tips_1);
            } else {
                warning = mActivity.getString(R.string.junk_scene_tips_private_data);
            }
        }

        sizeText = TrashClearUtils.getHumanReadableSizeMore(size);

        // Formats the total size into the folder link text, which is shown later as HTML on the
        // open-folder view.
        String openfolderMsg = mActivity.getString(R.string.cache_detail_folder_size,
                sizeText);

        Html.fromHtml(openfolderMsg).toString();

        LinearLayout detailView = (LinearLayout) mLayoutInflater
                .inflate(R.layout.cache_detail_dialog, null);
        // The dialog is created before the listeners so the open-folder handler can dismiss it
        // after starting the explorer.
        AlertDialog detailDialog = new AlertDialog.Builder(mActivity).create();
        detailDialog.setIcon(appIcon);
        detailDialog.setTitle(title);
        detailDialog.setView(detailView);
        TextView warningTv = (TextView) detailView.findViewById(R.id.warningTv);
        TextView locationTv = (TextView) detailView.findViewById(R.id.locationTv);
        final TextView openfolder_dlg = (TextView) detailView.findViewById(R.id.openfolder);
        ImageView folder_image = (ImageView) detailView.findViewById(R.id.folder_image);
        warningTv.setText(Html.fromHtml(warning));
        locationTv.setText(mActivity.getString(R.string.fm_folder_info_location, path));

        final CheckBox isWhiteListTextView = (CheckBox) detailView
                .findViewById(R.id.cb_is_whitelist);

        final TextView whiteListDesc = (TextView) detailView.findViewById(R.id.tv_is_whitelist_desc);

        View whitelistView = detailView.findViewById(R.id.ll_whitelist);

        openfolder_dlg.setText(Html.fromHtml(openfolderMsg));
        if (appInfo.type == 34) {
            whiteListDesc.setText(R.string.clear_apk_no_clear);
        }

        // Only a null path hides the location text, the open-folder link and its icon.
        if (path == null) {
            locationTv.setVisibility(View.GONE);
            openfolder_dlg.setVisibility(View.GONE);
            folder_image.setVisibility(View.GONE);
        }

        // Copy of the resolved path captured by the click listener.
        final String localPath = path;
        openfolder_dlg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the file explorer with the path as intent data and a "root_directory"
                // extra computed by truncateSuffixPath from the same string.
                Intent intent = new Intent(mActivity,
                        FileExplorerTabActivity.class);
                String uriString = new File(localPath).toString();
                intent.setData(Uri.parse(uriString));
                intent.putExtra("root_directory", StandardInterfaceUtils.truncateSuffixPath(uriString));
                mActivity.startActivity(intent);
                detailDialog.dismiss();
            }
        });
        // Only these trash types can be put on the white list.
        switch (appInfo.type) {
            case 33:
            case 34:
            case 321:
            case 323:
            case 324: {
                whitelistView.setVisibility(View.VISIBLE);

                isWhiteListTextView.setChecked(appInfo.isInWhiteList);
                // Toggling only notifies the callback with the item; appInfo.isInWhiteList is not
                // changed here.
                isWhiteListTextView
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                mOnClickCallback.onWhiteListChanged(appInfo);
                            }
                        });
                
                switch(appInfo.type) {
                    case 33:
                        break;
                    case 34:
                        break;
                    }
                break;
            }
            
            default:
            {
                whitelistView.setVisibility(View.GONE);
                break;
            }
        }

        // The cancel button has an empty handler; pressing an AlertDialog button dismisses the
        // dialog.
        detailDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        detailDialog.show();
        DialogActivity.setCustomAlertDialogStyle(detailDialog);
    }

    @Override
    public int getChildrenCount(int arg0) {
        // Counts every item in the category, including whitelisted ones; throws if the category's
        // list is null.
        return listItems.get(arg0).trashInfoList.size();
    }

    @Override
    public Object getGroup(int arg0) {
        // Clamps too-large positions to the last group, e.g. size 3 and position 5 read index 2;
        // an empty list gives index -1 and throws.
        final int index = arg0 > listItems.size() - 1 ? listItems.size() - 1 : arg0;
        return listItems.get(index);
    }

    @Override
    public int getGroupCount() {
        return listItems.size();
    }

    @Override
    public long getGroupId(int arg0) {
        return arg0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Group rows, unlike child rows, reuse convertView and only rebind its widgets.
        final TrashClearCategory item = (TrashClearCategory) getGroup(groupPosition);
        RelativeLayout speedItemLayout;

        if (convertView == null) {
            speedItemLayout = new RelativeLayout(mActivity);
            layoutInit(speedItemLayout, R.layout.garbage_list_item);
        } else {
            speedItemLayout = (RelativeLayout) convertView;
        }

        if (item != null) {
            final ImageView icon = (ImageView) speedItemLayout.findViewById(R.id.icon);

            TextView name = (TextView) speedItemLayout.findViewById(R.id.refName);
            TextView subhead = (TextView) speedItemLayout.findViewById(R.id.subhead);
            TextView buttonsize = (TextView) speedItemLayout.findViewById(R.id.sizeButton);

            CheckBox groupItemCheck = (CheckBox) speedItemLayout
                    .findViewById(R.id.groupItemCheck);

            // Arrow and checkbox stay hidden while a scan or clear is running, so categories
            // cannot be toggled mid-operation.
            if (mTrashClearHelper.isScanFinish() && mTrashClearHelper.isClearFinish()) {
                icon.setVisibility(View.VISIBLE);
                groupItemCheck.setVisibility(View.VISIBLE);
                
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
            }

            // Forwards the category; selection counters are read back from the model on the next
            // bind.
            groupItemCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnClickCallback != null) {
                        mOnClickCallback.onCategorySelectedChanged(item);
                    }
                }
            });

            // Three-state display from the category counters: selectedCount above 0 without
            // isSelectedAll gives partial, 0 gives unchecked, and all selected gives checked. For
            // example, 2 of 5 selected shows partial.
            groupItemCheck.setChecked(item.isSelectedAll);

            if (item.selectedCount > 0 && !item.isSelectedAll) {
                setCheckBoxPartialTheme(groupItemCheck);
            } else if (item.selectedCount == 0) {
                groupItemCheck.setButtonDrawable(R.drawable.checkbox_unchecked);
            } else if (item.isSelectedAll) {
                setCheckBoxCheckedTheme(groupItemCheck);
            }

            if (name != null && item != null) {
                name.setText(SpeedupSettingUtils.getTrashName(item.type));
            }
            if (subhead != null && item != null) {
                // Hint combines the number of items with the size of the selected ones, rendered
                // as HTML.
                String  hint = mActivity.getString(R.string.install_app_junk_hint,
                        item.trashInfoList.size(),
                        TrashClearUtils.getHumanReadableSizeMore(item.selectedSize));
                subhead.setText(Html.fromHtml(hint));

                TrashClearUtils.getHumanReadableSizeMore(item.size);

            }

            if (buttonsize != null) {
                // The size button shows the category's total size, not the selected size, on the
                // current theme's colour, and only once scanning and clearing are finished.
                if (mTrashClearHelper.isScanFinish() && mTrashClearHelper.isClearFinish()) {
                    buttonsize.setVisibility(View.VISIBLE);
                    if (item != null) {
                        int curThemeColorId = ThemeUtils.getCurrentColorId(mActivity.getApplication());
                        buttonsize.setBackgroundResource(curThemeColorId);
                        String sizetext = TrashClearUtils.getHumanReadableSizeMore(item.size);
                        buttonsize.setText(sizetext);
                    }
                } else {
                    buttonsize.setVisibility(View.GONE);
                }
            }

            speedItemLayout.setTag(R.id.refName, groupPosition);
            speedItemLayout.setTag(R.id.subhead, -1);
        }
        return speedItemLayout;
    }

    /**
     * Installs a fixed checked drawable rather than a selector, so the box looks checked whatever
     * its checked state.
     */
    private void setCheckBoxCheckedTheme(CheckBox checkBox) {
        int drawableId;

        Resources res = mActivity.getResources();
        int currentTheme = app.getCurrentTheme();

        switch (currentTheme) {
        case 2:
            drawableId = R.drawable.checkbox_green_click;
            break;
        default:
            drawableId = R.drawable.checkbox_green_click;
            break;
        }

        checkBox.setButtonDrawable(drawableId);
    }

    /**
     * Fixed partial-selection drawable used when only some entries are selected, in both group and
     * child rows.
     */
    private void setCheckBoxPartialTheme(CheckBox view) {
        int drawableId;

        Resources res = mActivity.getResources();
        int currentTheme = app.getCurrentTheme();

        switch (currentTheme) {
        case 2:
            drawableId = R.drawable.checkbox_checked_partial_green;
            break;
        default:
            drawableId = R.drawable.checkbox_checked_partial_green;
            break;
        }

        view.setButtonDrawable(drawableId);
    }

    /**
     * Ids are positional, so the list must not rely on them to track rows across refreshes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child reports itself selectable, so the list delivers child clicks.
     */
    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

}
