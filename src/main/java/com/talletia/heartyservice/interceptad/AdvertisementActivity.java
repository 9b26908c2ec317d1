/*
 * Lists the installed non-system apps found to contain ads and rescans them on every onResume. A
 * cancelable progress dialog shows the label of each app as it is scanned. The activity is its own
 * AdFilterTask callback: updateDialog updates the dialog text, and onFilterCompleted refills
 * mList, sets up the empty view or the bulk toggle, and closes the dialog. mList is the same
 * object the adapter reads, so clearing or refilling it and then notifying updates the rows.
 * Tapping a row opens AdDetailActivity for that app.
 */
package com.talletia.heartyservice.interceptad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends AbstractHeartyActivity
        implements AdFilterTask.AdFilterCallback {
    private PackageManager mPackageManager;
    private ListView mListView;
    private AdAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    private List<ApplicationAdInfo> mList = new ArrayList<ApplicationAdInfo>();
    private BottomBar mMenuBtns;
    private View noRecordView;
    /**
     * True when every listed app is blocked. The bottom button then offers "allow all", and a tap
     * unblocks them. onFilterCompleted recomputes this flag after each scan.
     */
    private boolean allow_all = true;
    /**
     * Set in onDestroy. Once true, showWaitDialog no longer shows the dialog and dismissWaitDialog
     * no longer dismisses it.
     */
    private boolean finished = false;

    private OnClickListener mUninstallListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            for (ApplicationAdInfo appInfo : mList) {
                uninstallPkg(appInfo.packageName);
            }
        }
    };

    /**
     * Bulk toggle on the bottom bar. In the new intercept view it flips the global switch through
     * HeartyServiceApp.setInterceptadOpen and leaves per-app flags alone; otherwise it writes
     * every app's flag. Example: all three apps blocked, so allow_all is true; a tap unblocks all
     * three, sets allow_all to false and relabels the button as forbid all.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (allow_all) {
                if (InterceptUtils.showNewInterceptAdView) {
                    HeartyServiceApp.setInterceptadOpen(false);
                } else {
                    for (ApplicationAdInfo appInfo : mList) {
                        appInfo.setBlock(AdvertisementActivity.this, false);
                    }
                }
                allow_all = false;
                
                mMenuBtns.setItemText(R.string.forbid_all_ad,
                        getString(R.string.forbid_all_ad));
            } else {
                if (InterceptUtils.showNewInterceptAdView) {
                    HeartyServiceApp.setInterceptadOpen(true);
                } else {
                    for (ApplicationAdInfo appInfo : mList) {
                        appInfo.setBlock(AdvertisementActivity.this, true);
                    }
                }
                allow_all = true;
                mMenuBtns.setItemText(R.string.forbid_all_ad,
                        getString(R.string.allow_all_ad));
            }
            
            // Redraws the rows so the blocked badges and icon tint match the new state.
            mAdapter.notifyDataSetChanged();
        }
    };

    private void uninstallPkg(String pkg) {
        Uri packageURI = Uri.parse("package:" + pkg);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
        startActivity(uninstallIntent);
    }
    
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
        TextView adblocked;
        ImageView blocked;
    }
    
    /**
     * The extra key "ad_detail" must match the key AdDetailActivity reads, or that screen stays
     * empty.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            final ApplicationAdInfo app = mAdapter.getItem(position);
            final Intent intent = new Intent(AdvertisementActivity.this, AdDetailActivity.class);
            intent.putExtra("ad_detail", app);
            startActivity(intent);
        }
    };
    
    /**
     * Holds the same list object as mList, so getCount and getItem always reflect its current
     * contents.
     */
    private class AdAdapter extends BaseAdapter {
        private List<ApplicationAdInfo> list;
        private LayoutInflater inflater;
        Context mContext = null;
        
        public AdAdapter(List<ApplicationAdInfo> list, Context context) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            mContext = context;
        }
        
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ApplicationAdInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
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
                holder = (ViewHolder)convertView.getTag();
            }
            
            // getLabel returns null for a package that has gone, and the title then shows empty.
            holder.title.setText(getLabel(info.packageName));
            final int count = info.getAdCount();
            final String summary = getString(R.string.find_ad, count);
            holder.summary.setText(summary);
            // Blocked rows show both badges and get a multiply color filter on the icon. Unblocked
            // rows clear them, because a recycled view may still carry the previous row's state.
            if (info.isBlocked(mContext)) {
                holder.adblocked.setVisibility(View.VISIBLE);
                holder.blocked.setVisibility(View.VISIBLE);
                holder.icon.setColorFilter(0x88ffffff, PorterDuff.Mode.MULTIPLY);
            }else {
                holder.adblocked.setVisibility(View.GONE);
                holder.blocked.setVisibility(View.GONE);
                holder.icon.clearColorFilter();
            }
            // A package that has disappeared since the scan gets the default activity icon
            // instead.
            try {
                holder.icon.setImageDrawable(mPackageManager.getApplicationIcon(info.packageName));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                holder.icon.setImageDrawable(mPackageManager.getDefaultActivityIcon());
            } 
            
            return convertView;
        }
    }
    
    /**
     * Clears the old results and redraws before the dialog appears, so no stale rows show during
     * the scan. A null package name makes the task scan every installed package, and this activity
     * serves as both context and callback.
     */
    private void startScanningInstalledPakcges() {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        showWaitDialog(R.string.ad_scan_title, getString(R.string.ad_scan_beginning));
        new AdFilterTask(this, null, this).execute();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_main_layout);
        initActionBar(getString(R.string.ad_intercept_title), null);
        getActionBar().setSubtitle(R.string.ad_intercept_summary);
        mPackageManager = getPackageManager(); 
        mAdapter = new AdAdapter(mList, this);
        mListView = (ListView) findViewById(R.id.ad_list);
        mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
        if(mMenuBtns != null) {
            mMenuBtns.setBtnOnClickListener(mOnClickListener);
            // The string id R.string.forbid_all_ad also serves as the key later passed to
            // setItemText and setItemVisible. onFilterCompleted makes the item visible only when
            // at least one app is found.
            mMenuBtns
            .addItem(
                    R.string.forbid_all_ad,
                    getString(R.string.forbid_all_ad),
                    0,
                    View.GONE,
                    2);
            mMenuBtns.refresh();
        }
        mListView.setAdapter(mAdapter);
        noRecordView = findViewById(R.id.no_record_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        
        // Same root-flag sequence as in AdDetailActivity. Because the flags are static, the toast
        // appears in whichever of the two screens first sees root turn on.
        if (InterceptUtils.firstInterceptAdRoot == -1) {
            if (InterceptUtils.interceptAdRoot == false) {
                InterceptUtils.firstInterceptAdRoot = 1;
            } else {
                InterceptUtils.firstInterceptAdRoot = 2;
            }
        } else if ((InterceptUtils.firstInterceptAdRoot == 1) && (InterceptUtils.interceptAdRoot == true)) {
            Toast.makeText(AdvertisementActivity.this, R.string.root, Toast.LENGTH_SHORT).show();
            InterceptUtils.firstInterceptAdRoot = 2;
        }
        
        // The dialog must exist before onResume starts the scan, because showWaitDialog does
        // nothing while mProgressDialog is null.
        createWaitDialog();
        FeatureParser.getInstance(); // Initialize the AD feature.
        sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_ad_notice"));
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made in the detail screen or by an
        // uninstall show up in the list.
        startScanningInstalledPakcges();
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPause() {
        super.onPause();

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses first, because dismissWaitDialog does nothing once finished is true.
        dismissWaitDialog();
        finished = true;
    }
    
    /**
     * Touching outside does not close the dialog. Back cancels it, and that also closes the whole
     * activity.
     */
    private void createWaitDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissWaitDialog();
                finish();
            }
        });
    }
    /**
     * Updates the title and message on every call but shows the dialog only when it is hidden and
     * the activity is not destroyed. The message view is set to a single ellipsized marquee line,
     * so a long app label stays on one line.
     */
    private void showWaitDialog(int titleResID, String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing() && !finished) {
                mProgressDialog.show();
                DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
            }
            final TextView msg = (TextView) mProgressDialog.getWindow().findViewById(android.R.id.message);
            if (msg != null) {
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
     * Returns null when the package is not installed.
     */
    private String getLabel(String pkgname) {
        String label = null;
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
            label = mPackageManager.getApplicationLabel(appInfo).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }
    
    @Override
    public void onFilterCompleted(List<ApplicationAdInfo> list) {
        // Copies into the existing mList instead of replacing it, so the adapter keeps pointing at
        // the live list.
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // No results: the empty view is shown and the bulk toggle is hidden.
        if (mList.size() == 0) {
            noRecordView.setVisibility(View.VISIBLE);
            mMenuBtns.setItemVisible(R.string.forbid_all_ad, View.GONE);
        } else {
            noRecordView.setVisibility(View.GONE);
            // Starts as true, and any unblocked app sets it to false. Example: three apps with one
            // unblocked gives false, so the button reads forbid all. Three blocked apps give true,
            // so it reads allow all.
            allow_all = true;
            for (ApplicationAdInfo appInfo : mList) {
                if (!appInfo.isBlocked(AdvertisementActivity.this)) {
                    allow_all = false;
                }
            }
            
            if (allow_all) {
                mMenuBtns.setItemText(R.string.forbid_all_ad, getString(R.string.allow_all_ad));
            } else {
                mMenuBtns.setItemText(R.string.forbid_all_ad, getString(R.string.forbid_all_ad));
            }
            
            mMenuBtns.setItemVisible(R.string.forbid_all_ad, View.VISIBLE);
        }
        // The scan is finished, so the progress dialog closes whatever the result.
        dismissWaitDialog();
    }

    @Override
    public void updateDialog(String packagename) {
        showWaitDialog(R.string.ad_scan_title, packagename);
    }
    
}
