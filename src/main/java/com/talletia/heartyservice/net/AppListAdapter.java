/*
 * Binds a list of per-app network usage entries to rows that show an icon, a title and a traffic
 * amount. In mode 1 a row also shows a usage bar scaled against a total byte count. In any other
 * mode a row shows a mobile-data switch and a Wi-Fi switch instead. Flipping a switch updates the
 * entry's permission type, stores the Wi-Fi choice per package, and queues a background task that
 * applies a network rule for the app's uid before the callback is told. Icons come from a shared
 * package-to-icon map when it has one, otherwise from an asynchronous loader that fills the row's
 * image view later.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AppIconDetail;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.P3SwitchforData;
import com.talletia.heartyservice.common.datatype.P3SwitchforWifi;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.mifavor.widget.ProgressBarZTE;

import java.util.ArrayList;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {

    private static final String TAG = "AppListAdapter";

    private LayoutInflater mInflater;

    /**
     * Entries may be AppUsageItem, NetTrafficStatsFragment.WorkAppUsageItem or any other object;
     * getView picks the icon, title and traffic source by checking the runtime type of each entry.
     */
    private ArrayList<Object> list;

    /**
     * Chooses the Wi-Fi counter over the mobile-data counter, but only in switch mode; mode 1
     * always reads the mobile-data counter.
     */
    private boolean mIsWiFi = false;

    private WifiDataBaseAdapter mDBHelper;

    private Context mContext;

    private PackageManager pm;

    private AppListAdapterCallback mCallback;

    private NetTrafficUtils mNetTrafficUtils = null;

    /**
     * Only the value 1 selects the usage-bar layout; every other value selects the switch layout.
     */
    private int mMode = 0;

    /**
     * Denominator for the usage bar in mode 1; setmTotalBytes must be called before the next
     * redraw if the total changes.
     */
    private double mTotalBytes;

    /**
     * Shared map from package name to icon. It may be null at construction, so getView asks for it
     * again until it gets a non-null map.
     */
    private Map<String, Drawable> appIconPool;

    private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail();

    /**
     * Notified after every user-driven switch change, once the rule task has been queued but not
     * necessarily finished.
     */
    public interface AppListAdapterCallback {
        public abstract void onListSwitchChanged();
    }

    public AppListAdapter(Context c, ArrayList<Object> list,
            AppListAdapterCallback callback, boolean isWiFi, boolean isIdle,
            int mode, double totalBytes) {
        super();
        mInflater = LayoutInflater.from(c);
        this.list = list;
        pm = c.getPackageManager();
        mContext = c;
        mNetTrafficUtils = NetTrafficUtils.getInstance(mContext);
        mCallback = callback;
        mDBHelper = WifiDataBaseAdapter.getInstance();
        mIsWiFi = isWiFi;
        mMode = mode;
        mTotalBytes = totalBytes;
        appIconPool = InstalledPackages.getInstance().getAllAppsIcon();
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setmTotalBytes(double totalBytes) {
        mTotalBytes = totalBytes;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up on the next redraw.
     */
    public void resetData(ArrayList<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Uses the position as the id, so ids do not stay attached to an entry when the list is
     * reordered or replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated and its child views are cached in a ViewHolder kept as the row's
        // tag; a recycled row reuses that cached holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.net_stats_list_item, null);
            holder = new ViewHolder();
            holder.app_icon = (ImageView) convertView
                    .findViewById(R.id.app_icon);
            holder.app_name = (TextView) convertView
                    .findViewById(R.id.app_name);
            holder.app_traffics = (TextView) convertView
                    .findViewById(R.id.app_traffics);
            holder.app_traffics2 = (TextView) convertView
                    .findViewById(R.id.app_traffics2);
            holder.rightIcon = (ImageView) convertView
                    .findViewById(R.id.right_icon);

            holder.flow_progress = (ProgressBarZTE) convertView
                    .findViewById(R.id.flow_progress);

            holder.permission_icon = (P3SwitchforData) convertView
                    .findViewById(R.id.permission_icon);

            holder.wlan_permission_icon = (P3SwitchforWifi) convertView
            .findViewById(R.id.wifi_permission_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows may carry earlier state, so every visibility, text, checked state and
        // listener below is set again on each call.
        convertView.setVisibility(View.VISIBLE);
        final Object ap = getItem(position);

        if (ap instanceof AppUsageItem) {

            // Special uids (removed, tethering, system) use the default icon
            if (((AppUsageItem) ap).getAppinfo().uid == -4
                    || ((AppUsageItem) ap).getAppinfo().uid == -5
                    || ((AppUsageItem) ap).getAppinfo().uid == 1000) {
                holder.app_icon.setImageDrawable(pm.getDefaultActivityIcon());
            } else {
                String packageNameString = ((AppUsageItem) ap).getAppinfo().packageName;
                Drawable icon;
                // The entry's own icon is used only when no shared map is available; once the map
                // exists, its lookup result replaces the icon, even when that result is null.
                icon = ((AppUsageItem) ap).getAppIcon();
                if (appIconPool == null) {
                    appIconPool = InstalledPackages.getInstance()
                            .getAllAppsIcon();
                }
                if (null != appIconPool) {
                    icon = appIconPool.get(packageNameString);
                }
                // With no icon found, the image view is tagged with the package name and an
                // asynchronous load is queued. A row whose icon is set directly clears that tag to
                // null.
                if (null == icon) {
                    holder.app_icon.setTag(packageNameString);
                    // Copies the package name onto the entry when it has none, before the entry is
                    // handed to the asynchronous loader.
                    if(((AppUsageItem) ap).packageName==null){
                            ((AppUsageItem) ap).packageName=packageNameString;
                   }
                    // load icon asynchronously
                    mAsynLoadIcon.loadItemDetail(new AppIconDetail(
                            holder.app_icon, (AppUsageItem) ap,appIconPool));
                } else {
                    holder.app_icon.setTag(null);
                    holder.app_icon.setImageDrawable(icon);
                }
            }
            holder.rightIcon.setVisibility(View.VISIBLE);
        } else if (ap instanceof NetTrafficStatsFragment.WorkAppUsageItem) {
            holder.app_icon.setImageDrawable(mContext
                    .getDrawable(R.drawable.ic_android_os));
            holder.rightIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.app_icon.setImageDrawable(mContext
                    .getDrawable(R.drawable.ic_launcher));
            holder.rightIcon.setVisibility(View.VISIBLE);
        }

        if (ap instanceof AppUsageItem) {
            holder.app_name.setText(((AppUsageItem) ap).getTitle());
        } else if (ap instanceof NetTrafficStatsFragment.WorkAppUsageItem) {
            holder.app_name.setText(((NetTrafficStatsFragment.WorkAppUsageItem) ap).getTitle());
        } else {
            holder.app_name.setText("");
        }

        // Usage-bar mode hides both switches and shows the second traffic label and the progress
        // bar in place of the first label.
        if (mMode == 1) {
            holder.permission_icon.setVisibility(View.GONE);
            holder.wlan_permission_icon.setVisibility(View.GONE);

            holder.app_traffics.setVisibility(View.GONE);
            holder.app_traffics2.setVisibility(View.VISIBLE);
            holder.flow_progress.setVisibility(View.VISIBLE);
            long mTraffics = 0;
            // The mobile-data count is read only when the security extension version is from 0 to
            // 100. Outside that range the traffic stays 0 and the row shows the small-value form.
            if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() > -1
                    && ZTEPrivacyManagerUtils.getSecurityExtentionVersion() < 101) {
                if (ap instanceof AppUsageItem) {
                    mTraffics = ((AppUsageItem) ap).getTrafficStats();
                } else if (ap instanceof NetTrafficStatsFragment.WorkAppUsageItem) {
                    mTraffics = ((NetTrafficStatsFragment.WorkAppUsageItem) ap).getDataTrafficStats();
                }
            }

            NetTrafficUtils netUtils = NetTrafficUtils.getInstance(mContext);
            // Amounts under 1024000 bytes are shown in KB, larger ones in MB. For example, 500000
            // bytes takes the KB branch and 2000000 bytes takes the MB branch. Both labels get the
            // same text, whichever one is visible.
            if (mTraffics < 1024000) {
                holder.app_traffics.setText(netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_K)
                        + " KB");
                holder.app_traffics2
                .setText(netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_K) + " KB");
            } else {
                holder.app_traffics.setText(netUtils.getTrafficDisplayString(
                        netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_M)));
                holder.app_traffics2.setText(netUtils.getTrafficDisplayString(
                        netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_M)));
            }
            // The fraction is computed in double and cut to an int. For example, 250000 of 1000000
            // total bytes gives 25. With a total of 0.0, a positive count gives Integer.MAX_VALUE
            // and a zero count gives 0.
            holder.flow_progress.setProgress((int) (100 * mTraffics
                    / mTotalBytes));
            holder.flow_progress.SetColor(ThemeUtils.getCurrentThemeColor());
        } else {
            holder.permission_icon.setVisibility(View.VISIBLE);
            holder.wlan_permission_icon.setVisibility(View.VISIBLE);
            // Removing the listeners first keeps the setChecked calls below from firing a listener
            // that was bound to this recycled row's previous entry.
            holder.permission_icon.setOnCheckedChangeListener(null);
            holder.wlan_permission_icon.setOnCheckedChangeListener(null);
            holder.app_traffics.setVisibility(View.VISIBLE);
            holder.app_traffics2.setVisibility(View.GONE);
            holder.flow_progress.setVisibility(View.GONE);

            // Entries with the special uids keep their traffic label but get no switches.
            if (ap instanceof AppUsageItem
                    && (((AppUsageItem) ap).getAppinfo().uid == -4
                    || ((AppUsageItem) ap).getAppinfo().uid == -5 || ((AppUsageItem) ap)
                    .getAppinfo().uid == 1000)) {
                holder.permission_icon.setVisibility(View.GONE);
                holder.wlan_permission_icon.setVisibility(View.GONE);
            }

            long mTraffics = 0;
            // In switch mode the Wi-Fi counter is read whenever mIsWiFi is set, with no version
            // check. The mobile counter is still gated by the same version range as in mode 1.
            if (mIsWiFi) {
                if (ap instanceof AppUsageItem) {
                    mTraffics = ((AppUsageItem) ap).getTrafficStatsWifi();
                } else if (ap instanceof NetTrafficStatsFragment.WorkAppUsageItem) {
                    mTraffics = ((NetTrafficStatsFragment.WorkAppUsageItem) ap).getWifiTrafficStats();
                }
            } else {
                if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() > -1
                        && ZTEPrivacyManagerUtils
                        .getSecurityExtentionVersion() < 101) {
                    if (ap instanceof AppUsageItem) {
                        mTraffics = ((AppUsageItem) ap).getTrafficStats();
                    } else if (ap instanceof NetTrafficStatsFragment.WorkAppUsageItem) {
                        mTraffics = ((NetTrafficStatsFragment.WorkAppUsageItem) ap)
                                .getDataTrafficStats();
                    }
                }
            }

            Log.d("TAG", " getView ==========================");
            NetTrafficUtils netUtils = NetTrafficUtils.getInstance(mContext);
            if (mTraffics < 1024000) {
                holder.app_traffics.setText(netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_K)
                        + " KB");
                holder.app_traffics2
                .setText(netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_K) + " KB");
            } else {
                holder.app_traffics.setText(netUtils.getTrafficDisplayString(
                        netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_M)));
                holder.app_traffics2.setText(netUtils.getTrafficDisplayString(
                        netUtils.convertBytes(mTraffics, NetTrafficUtils.CONVERT_TYPE_M)));
            }

            // Permission type 0 shows the data switch on and 1 shows it off. Any other value hides
            // the switch. Non-AppUsageItem entries leave it in whatever checked state the recycled
            // row had.
            if (ap instanceof AppUsageItem) {
                if (((AppUsageItem) ap).getPermissonType() == 0) {
                    holder.permission_icon.setChecked(true);
                } else if (((AppUsageItem) ap).getPermissonType() == 1) {
                    holder.permission_icon.setChecked(false);
                } else {
                    holder.permission_icon.setVisibility(View.GONE);
                }
            }

           if(ap instanceof AppUsageItem){
              // The stored Wi-Fi value is read with 1 as its default, so a package with nothing
              // stored shows as enabled. Only a stored 0 shows the switch off; any other value
              // shows it on.
              int enable=NetManagermentUtils.getInstance(mContext).getWifiCheckedInt(((AppUsageItem) ap)
                        .getPackageinfo().packageName, 1);
             if(ZTEPrivacyManagerUtils.getSecurityExtentionVersion() !=-1){
               if (enable==1 ) {
                      holder.wlan_permission_icon.setChecked(true);
                  } else if(enable==0){
                      holder.wlan_permission_icon.setChecked(false);
                  } else{
                     holder.wlan_permission_icon.setChecked(true);
                 }  
              }
         }

            // This check runs after the per-entry rules, so a version of -1 or 101 and above hides
            // both switches for every entry.
            if( ZTEPrivacyManagerUtils.getSecurityExtentionVersion() == -1
               ||ZTEPrivacyManagerUtils.getSecurityExtentionVersion() >= 101){
                holder.permission_icon.setVisibility(View.GONE);
                holder.wlan_permission_icon.setVisibility(View.GONE);
            }

            // The listener captures the entry bound to this row in this call. Because the listener
            // is replaced on each bind, a flip always acts on the entry currently shown.
            holder.permission_icon
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {

                            if (ap instanceof AppUsageItem) {
                                switchAppInternetPermisson((AppUsageItem) ap,
                                        isChecked);
                                // Turning access back on clears the not-remind flag for this
                                // package; argument 0 is used for mobile data here and 1 for Wi-Fi
                                // below.
                                if(isChecked) {
                                    NetTrafficUtils.setNetDeniedNotRemind(((AppUsageItem) ap)
                                            .getPackageinfo().packageName, 0, false);
                                }
                                mCallback.onListSwitchChanged();
                            }
                        }
                    });
           holder.wlan_permission_icon
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (ap instanceof AppUsageItem) {
                                switchWifiInternetPermisson((AppUsageItem) ap,isChecked);
                                if(isChecked) {
                                    NetTrafficUtils.setNetDeniedNotRemind(((AppUsageItem) ap)
                                            .getPackageinfo().packageName, 1, false);
                                }
                                Log.e("ZHAOMIN","wifi button is pressed="+isChecked);
                                mCallback.onListSwitchChanged();
                            }
                        }
                    });
        }
        return convertView;
    }

    /**
     * Unchecked means blocked. The choice is stored per package as 0 or 1, the value getView reads
     * back, and the entry's Wi-Fi permission type is set to match before the rule task is queued
     * for the app's uid.
     */
    private void switchWifiInternetPermisson (AppUsageItem ap,
            boolean isChecked){
        int app_uid = ap.getPackageinfo().applicationInfo.uid;
        boolean reject = false;
        Log.e("ZHAOMIN",ap.getPackageinfo().packageName+"isChecked="+isChecked);
        if (!isChecked) {
            reject = true;
            NetManagermentUtils.getInstance(mContext).putWifiCheckedInt(ap.getPackageinfo().packageName, 0);
            ap.setWifiPermissonType(0);
        } else {
            reject = false;
            NetManagermentUtils.getInstance(mContext).putWifiCheckedInt(ap.getPackageinfo().packageName, 1);
            ap.setWifiPermissonType(1);
        }
        // The rule is applied on a background thread, so the stored value and the entry change
        // right away while the rule may land later.
        new SetWifiIpRuleTask(mContext, app_uid, reject).execute();
    }

    /**
     * Unchecked sets permission type 1 and a reject rule; checked sets type 0 and removes the
     * reject. Unlike the Wi-Fi path, nothing is stored per package, so the choice lives only on
     * the entry.
     */
    private void switchAppInternetPermisson(AppUsageItem ap,
            boolean isChecked) {
        int app_uid = ap.getPackageinfo().applicationInfo.uid;
        boolean reject = false;
        if (!isChecked) {
            reject = true;
            ap.setPermissonType(1);
        } else {
            reject = false;
            ap.setPermissonType(0);
        }
        new SetIpRuleTask(mContext, app_uid, reject).execute();
    }

    /**
     * Calls setAppIpRule for one uid off the UI thread; nothing is done when it finishes.
     */
    private class SetIpRuleTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int appUid;
        private boolean reject;

        private SetIpRuleTask(Context context, int appUid, boolean reject) {
            this.context = context;
            this.appUid = appUid;
            this.reject = reject;
        }

        @Override
        protected Void doInBackground(Void... params) {
            NetManagermentUtils.getInstance(context).setAppIpRule(appUid,
                    reject);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

    /**
     * Same as SetIpRuleTask but calls setWifiAppIpRule, the Wi-Fi rule, for the uid.
     */
    private class SetWifiIpRuleTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int appUid;
        private boolean reject;

        private SetWifiIpRuleTask(Context context, int appUid, boolean reject) {
            this.context = context;
            this.appUid = appUid;
            this.reject = reject;
        }

        @Override
        protected Void doInBackground(Void... params) {
            NetManagermentUtils.getInstance(context).setWifiAppIpRule(appUid,
                    reject);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

    /**
     * Flips the entry's current permission type instead of taking a checked state. A type other
     * than 0 or 1 leaves the type unchanged and applies reject false. The rule is applied on the
     * calling thread.
     */
    @Deprecated
    private void switchAppInternetPermisson(AppUsageItem ap) {
        int app_uid = ap.getPackageinfo().applicationInfo.uid;

        boolean reject = false;
        if (ap.getPermissonType() == 0) {
            reject = true;
            ap.setPermissonType(1);
        } else if (1 == ap.getPermissonType()) {
            reject = false;
            ap.setPermissonType(0);
        }
        NetManagermentUtils.getInstance(mContext).setAppIpRule(app_uid, reject);

    }

    /**
     * Holds the child views of one row so getView can skip findViewById on recycled rows; it is
     * stored as the row view's tag.
     */
    public static class ViewHolder {
        ImageView app_icon;
        TextView app_name;
        TextView app_traffics;
        TextView app_traffics2;
        ImageView rightIcon;
        P3SwitchforData permission_icon;
        P3SwitchforWifi wlan_permission_icon;
        ProgressBarZTE flow_progress;

    }

}
