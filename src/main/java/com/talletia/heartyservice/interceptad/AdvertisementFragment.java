/*
 * Lists installed apps in which ads were found and lets the user block or allow them. onCreate
 * starts an AdFilterTask scan in the background. The task reports each package it checks through
 * updateDialog and hands its result to onFilterCompleted, which refills mList, the list the
 * adapter reads. Each row shows the app's label, its icon, how many ads were found and whether it
 * is blocked; tapping a row opens AdDetailActivity with that ApplicationAdInfo as a parcelable
 * extra. The bottom-bar button blocks or allows every listed app at once and switches its own
 * label to match.
 */
package com.talletia.heartyservice.interceptad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.porting.Tencent.PortingInterfaceUtils;
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AdFilterTask.AdFilterCallback, so the scan task can report progress and results back
 * to this fragment.
 */
public class AdvertisementFragment extends FragmentZTE implements AdFilterTask.AdFilterCallback {
    private Context mContext;

    private ListView mListView;

    private View noRecordView;

    private AdAdapter mAdapter;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<ApplicationAdInfo> mList = new ArrayList<ApplicationAdInfo>();

    /**
     * True while every listed app counts as blocked, so the button offers to allow all; false when
     * the button offers to block all.
     */
    private boolean allow_all = true;

    private PackageManager mPackageManager;

    private AdFilterTask adFilterTask;

    private ProgressDialog mProgressDialog;

    /**
     * Set in onDestroy; once it is true, showWaitDialog no longer shows the dialog and
     * dismissWaitDialog no longer dismisses it.
     */
    private boolean finished = false;

    private BottomBar mMenuBtns;

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
        TextView adblocked;
        ImageView blocked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mPackageManager = mContext.getPackageManager();
        // -1 means no state has been recorded yet, so the current interceptAdRoot value is stored
        // as 1 (false) or 2 (true). The toast appears only on a change from 1 to true, and storing
        // 2 afterwards stops it from repeating.
        if (InterceptUtils.firstInterceptAdRoot == -1) {
            if (!InterceptUtils.interceptAdRoot) {
                InterceptUtils.firstInterceptAdRoot = 1;
            } else {
                InterceptUtils.firstInterceptAdRoot = 2;
            }
        } else if (InterceptUtils.firstInterceptAdRoot == 1 && InterceptUtils.interceptAdRoot) {
            Toast.makeText(mContext, R.string.root, Toast.LENGTH_SHORT).show();
            InterceptUtils.firstInterceptAdRoot = 2;
        }

        // The dialog is built before the scan starts, so the first scan message and later progress
        // messages have a dialog to go into.
        createWaitDialog();
        FeatureParser.getInstance();
        PortingInterfaceUtils.cancelInterceptADNotification();
        startScanningInstalledPakcges();
    }

    private class AdAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<ApplicationAdInfo> list;

        Context mContext = null;

        public AdAdapter(List<ApplicationAdInfo> list, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            mContext = context;
        }

        public int getCount() {
            return list.size();
        }

        public ApplicationAdInfo getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows get their holder back from the view tag. Every field is set again on each
         * bind, so a reused row never keeps the previous app's blocked look or icon tint.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            ApplicationAdInfo info = getItem(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_ad_item_layout, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.app_name);
                holder.summary = (TextView) convertView.findViewById(R.id.ad_info);
                holder.adblocked = (TextView) convertView.findViewById(R.id.ad_blocked);
                holder.blocked = (ImageView) convertView.findViewById(R.id.blocked);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getLabel returns null when the package can no longer be found.
            holder.title.setText(getLabel(info.packageName));

            int count = info.getAdCount();
            // The ad count is passed into the find_ad format string, so a count of 3 fills that
            // string's placeholder with 3.
            String summary = getString(R.string.find_ad, count);

            holder.summary.setText(summary);

            if (info.isBlocked(mContext)) {
                holder.adblocked.setVisibility(View.VISIBLE);
                holder.blocked.setVisibility(View.VISIBLE);
                // Clearing the filter in the other branch matters because a recycled row may still
                // carry this tint.
                holder.icon.setColorFilter(0x88FFFFFF, PorterDuff.Mode.MULTIPLY);

            } else {
                holder.adblocked.setVisibility(View.GONE);
                holder.blocked.setVisibility(View.GONE);
                holder.icon.clearColorFilter();
            }

            try {
                holder.icon.setImageDrawable(mPackageManager.getApplicationIcon(info.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Falls back to the default activity icon when the package has been removed since
                // the scan.
                holder.icon.setImageDrawable(mPackageManager.getDefaultActivityIcon());
            }

            return convertView;
        }
    }

    /**
     * Starts one separate system uninstall request for each app in mList.
     */
    private View.OnClickListener mUninstallListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (ApplicationAdInfo mAppInfo : mList) {
                uninstallPkg(mAppInfo.packageName);
            }
        }
    };

    /**
     * Toggles blocking for the whole list. With the new intercept view it flips one global switch;
     * otherwise it calls setBlock on each app. For example, when allow_all is true, each app gets
     * setBlock(false), allow_all becomes false and the button label becomes forbid_all_ad.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (allow_all) {
                if (InterceptUtils.showNewInterceptAdView) {
                    HeartyServiceApp.setInterceptadOpen(false);
                } else {
                    for (ApplicationAdInfo mAppInfo : mList) {
                        mAppInfo.setBlock(mContext, false);
                    }
                }
                allow_all = false;
                mMenuBtns.setItemText(R.string.forbid_all_ad,
                        getString(R.string.forbid_all_ad));
                mMenuBtns.refresh();
            } else {
                if (InterceptUtils.showNewInterceptAdView) {
                    HeartyServiceApp.setInterceptadOpen(true);
                } else {
                    for (ApplicationAdInfo mAppInfo : mList) {
                        mAppInfo.setBlock(mContext, true);
                    }
                }
                allow_all = true;
                mMenuBtns.setItemText(R.string.forbid_all_ad,
                        getString(R.string.allow_all_ad));
                mMenuBtns.refresh();
            }
            // Refreshes the rows so each one reads isBlocked again and shows the new state.
            mAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            ApplicationAdInfo app = mAdapter.getItem(position);
            Intent intent = new Intent(mContext, AdDetailActivity.class);
            // Only the ad ids travel inside the parcel; the receiving side rebuilds the full ad
            // objects from FeatureParser's id map.
            intent.putExtra("ad_detail", app);
            startActivity(intent);
        }
    };

    private void uninstallPkg(String packageName) {
        // ACTION_DELETE needs a "package:" URI to know which app to remove.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
    }

    private void startScanningInstalledPakcges() {
        // Clears old results before the new scan. The wait dialog is shown only while the fragment
        // is visible to the user.
        mList.clear();
        if (getUserVisibleHint()) {
            showWaitDialog(R.string.ad_scan_title,
                    getString(R.string.ad_scan_beginning));
        }

        adFilterTask = new AdFilterTask(mContext, null, this);
        // The scan runs asynchronously; its results come back through updateDialog and
        // onFilterCompleted.
        adFilterTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ad_main_layout,
                container, false);

        // The adapter is created here and not in onCreate, which is why onResume checks it for
        // null.
        mAdapter = new AdAdapter(mList, mContext);
        mListView = (ListView) contentView.findViewById(R.id.ad_list);
        mMenuBtns = (BottomBar) contentView.findViewById(R.id.bottom_bar_panel);
        if (mMenuBtns != null) {
            mMenuBtns.setBtnOnClickListener(mOnClickListener);
            // The button is added hidden (View.GONE) and is shown by onFilterCompleted only if the
            // scan finds apps.
            mMenuBtns.addItem(R.string.forbid_all_ad,
                    getString(R.string.forbid_all_ad), 0,
                    View.GONE, 2);
            mMenuBtns.refresh();
        }
        mListView.setAdapter(mAdapter);
        noRecordView = contentView.findViewById(R.id.no_record_view);

        mListView.setOnItemClickListener(mOnItemClickListener);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows so each one reads its blocked state again, since it may have changed
        // while the fragment was in the background.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Cancels the scan so its callbacks stop touching this fragment. The dialog is dismissed
    	// before finished is set, because dismissWaitDialog does nothing once finished is true.
    	if (adFilterTask != null) {
    		adFilterTask.cancel(true);
    	}
    	dismissWaitDialog();
    	finished = true;
    }

    /**
     * The dialog can be cancelled with back but not by touching outside it; cancelling goes
     * through dismissWaitDialog.
     */
    private void createWaitDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissWaitDialog();
            }
        });
    }

    private void showWaitDialog(int titleResID, String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            // The dialog is shown and styled only once, and never after the fragment is destroyed.
            // Later calls only update the title and the message.
            if (!mProgressDialog.isShowing() && !finished) {
                mProgressDialog.show();
                DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
            }
            TextView msg = (TextView) mProgressDialog.getWindow()
                    .findViewById(android.R.id.message);
            if (msg != null) {
                // The message is kept to one scrolling line, so long package names do not resize
                // the dialog.
                msg.setSingleLine(true);
                msg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        }
    }

    private void dismissWaitDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !finished) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns null if the package is not installed.
     */
    private String getLabel(String pkgname) {
        ApplicationInfo appInfo;
        String label = null;
        try {
            appInfo = mPackageManager.getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
            label = mPackageManager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return label;

    }

    /**
     * Replaces the list with the scan result. An empty result shows the no-record view and hides
     * the button. Otherwise the loop can only clear allow_all: for example, three apps with one
     * unblocked set it false and the button reads forbid_all_ad.
     */
    @Override
    public void onFilterCompleted(List<ApplicationAdInfo> list) {

        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        if (mList.size() == 0) {
            noRecordView.setVisibility(View.VISIBLE);
            mMenuBtns.setItemVisible(R.string.forbid_all_ad, View.GONE);
            mMenuBtns.refresh();
        } else {
            noRecordView.setVisibility(View.GONE);
            for (ApplicationAdInfo mAppInfo : mList) {
                if (!mAppInfo.isBlocked(mContext)) {
                    allow_all = false;
                }
            }
            if (allow_all) {
                mMenuBtns.setItemText(R.string.forbid_all_ad, getString(R.string.allow_all_ad));
            } else {
                mMenuBtns.setItemText(R.string.forbid_all_ad, getString(R.string.forbid_all_ad));
            }
            mMenuBtns.setItemVisible(R.string.forbid_all_ad, View.VISIBLE);
            mMenuBtns.refresh();
        }
        dismissWaitDialog();
    }

    @Override
    public void updateDialog(String pkg) {
        // Shows the package currently being scanned as the dialog message, only while the fragment
        // is visible.
        if (getUserVisibleHint()) {
            showWaitDialog(R.string.ad_scan_title, pkg);
        }
    }

}
