/*
 * Lists the installed apps that are either user apps or updated system apps (excluding this app),
 * with each one's storage size and whether its signature carries a counter-signature whose
 * certificates all verify. CommonListAdapter runs doInBackground off the UI thread and renders
 * each row through updateViewInfo. doInBackground walks the packages, blocks on a package-size
 * callback for each one, checks the signature and publishes items in growing batches. Package add,
 * replace and remove broadcasts cancel the load, clear the shared item list and reload it with the
 * comparator for the current order, while sortList re-sorts the list in place. The loading thread
 * and GetStateObserver share storageSpace under the wait lock.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureInfo;
import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureTracker;
import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureVerifier;
import cn.com.ixvolio.trusttracker.sdk.TTSVSVerifier;
import cn.com.ixvolio.trusttracker.sdk.TTSignatureCertificate;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CounterSignatureFragment extends AbstractApkFragment implements CommonListAdapter.ListViewCallBacks,
        CommonListAdapter.LoadDataTaskCallBacks {
    private static final String TAG = "CounterSignatureFragment";
    /**
     * Sort-order codes that pick one of the three comparators; the fragment starts in ORDER_SIZE.
     */
    private static final int ORDER_SIZE = 0, ORDER_TIME = 1, ORDER_NAME = 2;
    /**
     * One listener serves every row's status icon and finds its item through the row position
     * stored in the view's tag.
     */
    protected View.OnClickListener counterSignatureOnClickListener = new counterSignatureButtonOnClickListener();
    private CounterSignatureActivity mActivity;
    private PackageManager mPackageManager = null;
    /**
     * Set to true only when a background load runs to the end without being cancelled, and reset
     * by each package broadcast.
     */
    private boolean mDataBackedListItemsInit = false;
    /**
     * Item list handed to the adapter with setItems; sortList sorts it in place, and onClick
     * indexes into it with the row position from the tag.
     */
    private ArrayList<CommonListItem> mDataBackedListItems = null;
    protected ListView mListView = null;
    private int mCurOrderType = ORDER_SIZE;
    private CommonListAdapter adapter = null;
    private TextView emptyTxtView;
    /**
     * Lock and wait/notify monitor that pairs the loading thread with GetStateObserver for each
     * size request.
     */
    private final Object wait = new Object();
    /**
     * Written by GetStateObserver and read by doInBackground; reset to 0 before each request, so
     * an app whose stats never arrive is listed with 0 bytes.
     */
    private Long storageSpace = 0l;
    /**
     * Orders by app name using the default-locale Collator after StringUtils.trimHead; a null name
     * compares as an empty string. Every item must be an AbstractListItem or the cast throws.
     */
    private Comparator byName = new Comparator<CommonListItem>() {
        public int compare(CommonListItem a, CommonListItem b) {
            String str_a = "";
            String str_b = "";
            if (null != ((AbstractListItem) a).getAppName()) {
                str_a = StringUtils.trimHead(((AbstractListItem) a).getAppName());
            }
            if (null != ((AbstractListItem) b).getAppName()) {
                str_b = StringUtils.trimHead(((AbstractListItem) b).getAppName());
            }
            return Collator.getInstance().compare(str_a, str_b);
        }

    };

    /**
     * Newest update first: with a.lastUpdateTime 200 and b.lastUpdateTime 100 it returns -1, so a
     * sorts ahead of b. Any pair that are not both SoftwareListItem compare as equal.
     */
    private Comparator byTime = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem a, CommonListItem b) {
            int i = 0;
            if ((a instanceof SoftwareListItem) && (b instanceof SoftwareListItem)) {
                SoftwareListItem aa = (SoftwareListItem) a;
                SoftwareListItem bb = (SoftwareListItem) b;
                if (aa.lastUpdateTime > bb.lastUpdateTime) {
                    i = -1;
                } else if (aa.lastUpdateTime < bb.lastUpdateTime) {
                    i = 1;
                }
            }
            return i;
        }

    };

    /**
     * Largest app first, comparing the raw byte counts rather than the formatted size text; a 5 MB
     * item returns -1 against a 2 MB item. Pairs that are not both SoftwareListItem compare as
     * equal.
     */
    private Comparator bySize = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem a, CommonListItem b) {
            int i = 0;
            if ((a instanceof SoftwareListItem) && (b instanceof SoftwareListItem)) {
                SoftwareListItem aa = (SoftwareListItem) a;
                SoftwareListItem bb = (SoftwareListItem) b;
                if (aa.size > bb.size) {
                    i = -1;
                } else if (aa.size < bb.size) {
                    i = 1;
                }
            }
            return i;
        }
    };

    @Override
    protected void BroadcastReceiverOperation(Context arg0, Intent intent) {
        Log.e(TAG, "BroadcastReceiverOperation____Action=" + intent.getAction());
        mListView.setEnabled(true);

        // The running load is cancelled before the list is cleared so that the old task stops
        // publishing; the new load is then started with the comparator of the current order.
        adapter.cancelLoadData();
        this.mDataBackedListItemsInit = false;
        mDataBackedListItems.clear();
        adapter.setItems(mDataBackedListItems);
        switch (mCurOrderType) {
        case ORDER_SIZE:
            adapter.loadData(this, bySize);
            break;
        case ORDER_TIME:
            adapter.loadData(this, byTime);
            break;
        case ORDER_NAME:
            adapter.loadData(this, byName);
            break;
        // An unknown order code starts no load, leaving the list empty.
        default:
            break;
        }
    }

    @Override
    protected List<IntentFilterArray> getIntentFilterArray() {
        Log.e(TAG, "getIntentFilterArray");

        List<IntentFilterArray> ifList = new ArrayList<IntentFilterArray>();

        // Groups the three package-change actions under one IntentFilterArray so that
        // BroadcastReceiverOperation runs after installs, updates and removals.
        IntentFilterArray ifArray = new IntentFilterArray("package");
        ifArray.addAction("android.intent.action.PACKAGE_ADDED");
        ifArray.addAction("android.intent.action.PACKAGE_REPLACED");
        ifArray.addAction("android.intent.action.PACKAGE_REMOVED");

        ifList.add(ifArray);

        return ifList;
    }

    @Override
    protected void ServiceConnectedOperation() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a CounterSignatureActivity; mPackageManager is set only when an
        // activity is attached.
        mActivity = (CounterSignatureActivity) getActivity();
        needConnectService = false;
        if (mActivity != null) {
            mPackageManager = mActivity.getPackageManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("<==>xyz", this + "; " + "onCreate");
        View containerView = inflater.inflate(R.layout.counter_signature_fragment, container, false);
        if (containerView == null) {
            return null;
        }
        mListView = (ListView) containerView.findViewById(R.id.counter_signature_list);

        // The list stays hidden until updateView reports that there are items.
        mListView.setVisibility(View.GONE);
        emptyTxtView = (TextView) containerView.findViewById(R.id.emptyTxt);

        adapter = new CommonListAdapter(mActivity, null);

        adapter.setListViewCallBacks(this);

        this.mDataBackedListItems = new ArrayList<CommonListItem>();
        adapter.setItems(this.mDataBackedListItems);
        mListView.setAdapter(adapter);
        mListView.setEnabled(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        Log.i(TAG, "onCreateView mCurOrderType=" + mCurOrderType);
        // The first load uses the comparator of mCurOrderType, which lives on the fragment and so
        // keeps an order chosen by sortList across view re-creation.
        switch (mCurOrderType) {
        case ORDER_SIZE:
            adapter.loadData(this, bySize);
            break;
        case ORDER_TIME:
            adapter.loadData(this, byTime);
            break;
        case ORDER_NAME:
            adapter.loadData(this, byName);
            break;
        default:
            break;
        }
        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        HeartyServiceApp.getDefault().check(23);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling lets doInBackground stop at its next isCancelled check instead of publishing
        // to a destroyed fragment.
        adapter.cancelLoadData();
    }

    private void setOrder(int order) {
        mCurOrderType = order;
    }

    /**
     * Acts only when the order actually changes. The new order is stored even when the list is
     * empty, so a later load uses it; otherwise the shared list is sorted in place and the adapter
     * is told to redraw.
     */
    public void sortList(int order) {
        Log.i(TAG, "sortList 111");
        if (mCurOrderType != order) {
            setOrder(order);
            if (mDataBackedListItems == null || mDataBackedListItems.size() <= 0) {
                return;

            }
            Log.i(TAG, "sortList 222");
            switch (order) {
            case ORDER_SIZE:
                Collections.sort(mDataBackedListItems, bySize);
                break;
            case ORDER_TIME:
                Collections.sort(mDataBackedListItems, byTime);
                break;
            case ORDER_NAME:
                Collections.sort(mDataBackedListItems, byName);
                break;
            default:
                break;
            }
            CommonListAdapter listAdapter = (CommonListAdapter) mListView.getAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a local timestamp of the form yyyyMMdd-HHmmss. Calendar.MONTH is zero-based, hence
     * the +1, and each field under 10 is zero-padded: month 3, day 7 and 9:05:02 become 03, 07 and
     * 090502.
     */
    private String getDate() {
        /*
         * get date
         */
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        String sM = m + "";
        if (m < 10) {
            sM = "0" + m;
        }
        String sD = d + "";
        if (d < 10) {
            sD = "0" + d;
        }
        String sH = h + "";
        if (h < 10) {
            sH = "0" + h;
        }
        String sMi = mi + "";
        if (mi < 10) {
            sMi = "0" + mi;
        }
        String sS = s + "";
        if (s < 10) {
            sS = "0" + s;
        }
        String result = y + sM + sD + "-" + sH + sMi + sS;
        return result;
    }

    /**
     * Called by the adapter for each row. A recycled view is reused unless it is null or its
     * holder is marked type 1, and new rows are tagged type 0. The status icon shows approve and
     * is clickable only when the item's status is 1 and it has a counter-signature; otherwise it
     * shows warn and is not clickable.
     */
    public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
        SoftwareListItem sfManagerItem = (SoftwareListItem) listItem;
        if (null == convertView || ((ViewHolder) convertView.getTag()).type == 1) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.counter_signature_list_item, null);
            if (null == convertView) {
                return null;
            }
            ViewHolder holder = new ViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.refName);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.verName = (TextView) convertView.findViewById(R.id.verName);
            holder.counterSignatureState = (ImageView) convertView.findViewById(R.id.counter_signature_status);
            holder.storageSpace = (TextView) convertView.findViewById(R.id.storageSpace);
            holder.apkState = (TextView) convertView.findViewById(R.id.apkStates);
            holder.type = 0;
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
        holder.appName.setText(sfManagerItem.getAppName());
        holder.verName.setText(this.getString(R.string.software_version, sfManagerItem.getVersion()));
        holder.storageSpace.setText(sfManagerItem.getAppSize());
        Log.e(TAG, "PackageName:" + sfManagerItem.getPackageName() + ";counterSignatureStatus="
                + sfManagerItem.counterSignatureStatus + ";isCounterSignature:" + sfManagerItem.isCounterSignature);
        // Status 1 comes from doInBackground and means every counter-signature certificate
        // verified.
        if ((sfManagerItem.counterSignatureStatus == 1) && (sfManagerItem.isCounterSignature == true)) {
            holder.counterSignatureState.setImageResource(R.drawable.approve);
            holder.counterSignatureState.setClickable(true);
            Log.e("DEV DEBUG:", "holder.buttonDisable.setClickable(true)");
        } else {
            holder.counterSignatureState.setImageResource(R.drawable.warn);
            holder.counterSignatureState.setClickable(false);
            Log.e("DEV DEBUG:", "holder.buttonDisable.setClickable(false);");
        }
        holder.counterSignatureState.setOnClickListener(counterSignatureOnClickListener);
        // The position is stored as a string because onClick parses it back with Integer.parseInt.
        holder.counterSignatureState.setTag(Integer.toString(position));
        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row is not searched again; type marks which layout
     * the holder belongs to.
     */
    public static class ViewHolder {
        public TextView appName;
        public TextView storageSpace;
        public ImageView iconImg;
        public TextView verName;
        public ImageView counterSignatureState;
        public TextView apkState;
        public int type;
    }

    /**
     * Runs on the adapter's load task. It returns null when cancelled, FALSE when interrupted
     * while waiting for a size result, and TRUE otherwise.
     */
    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... ary) {
        List<PackageInfo> packages = mPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<SoftwareListItem> tempItems = new ArrayList<SoftwareListItem>();
        Boolean b;
        int sum = packages.size();
        // The batch ceiling is a quarter of the package count, but at least 4: 100 packages give
        // 25, and 10 packages give 4.
        int maxper = (sum / 4 < 4) ? 4 : (sum / 4);
        // The batch threshold starts at 1 so that the first app appears at once, then grows by 4
        // after each publish up to maxper, giving 1, 5, 9 … 25 for 100 packages.
        int per = 1;
        for (PackageInfo pinfo : packages) {
            ApplicationInfo ainfo = null;
            int setting = mPackageManager.getApplicationEnabledSetting(pinfo.packageName);
            boolean valid = true;
            try {
                ainfo = mPackageManager.getApplicationInfo(pinfo.packageName, 0);

                mPackageManager.getLaunchIntentForPackage(pinfo.packageName);
                // Disabled apps are skipped. An app is kept only if it is a user app or an updated
                // system app and is not this app itself. Any exception, such as an unknown
                // package, also skips it.
                if ((setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                        || (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)) {
                    valid = false;
                } else if ((((ainfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) || ((ainfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0))
                        && (!pinfo.packageName.equals(mActivity.getPackageName()))) {
                } else {
                    valid = false;
                }
            } catch (Exception e) {
                valid = false;
            }
            if (!valid) {
                continue;
            }
            try {
                Object[] args = new Object[2];
                args[0] = pinfo.packageName;
                args[1] = new GetStateObserver();
                storageSpace = 0l;
                // The size request is made while holding the lock, and wait() releases it.
                // GetStateObserver's synchronized block can therefore only run its notify once
                // this thread is waiting.
                synchronized (wait) {
                    try {
                        // getPackageSizeInfo is invoked through LoadMethodEx.Load by class and
                        // method name, passing the package name and the observer.
                        LoadMethodEx.Load("android.content.pm.PackageManager", mPackageManager, "getPackageSizeInfo",
                                args);
                        try {
                            wait.wait();
                        } catch (InterruptedException e) {
                            Log.e("20140401", "InterruptedException 1");
                            b = Boolean.FALSE;
                            // An interrupt ends the whole load with FALSE, and items not yet
                            // published are dropped.
                            return b;
                        } catch (Exception e) {
                            Log.e("20140401", "Exception 1");
                        }
                    } catch (Exception e) {
                        // If the request itself throws, no wait happens and the app keeps a size
                        // of 0.
                        Log.e("20140401", "Exception e1");
                    }
                }
                // add for get mCounterSignatureStatus and isCounterSignature
                PackageInfo pInfo = mPackageManager.getPackageInfo(pinfo.packageName, 0);
                // Defaults for an app with no readable counter-signature: the flag is false and
                // the status becomes 0.
                Boolean hasCounterSignature = false;
                TTCounterSignatureVerifier csVerifier = null;
                Boolean isCSCorrect = false;

                try {
                    // When no RSA signature data is returned, no verifier is built and the app
                    // counts as having no counter-signature.
                    byte[] rsaData = TTCounterSignatureTracker.readRSAFile(pInfo);
                    if (null != rsaData) {
                        csVerifier = new TTCounterSignatureVerifier(rsaData);
                    }
                    if (null != csVerifier) {
                        hasCounterSignature = csVerifier.hasCounterSignature();
                        if (hasCounterSignature) {
                            // verify every counter signature certificate
                            Boolean certStatus;
                            // Starts as true and turns false at the first certificate that fails
                            // verification or throws, ending the loop; with no certificate infos
                            // it stays true.
                            isCSCorrect = true;
                            for (TTCounterSignatureInfo info : (List<TTCounterSignatureInfo>) csVerifier.getCounterSignatureInfos()) {
                                TTSignatureCertificate csSignerCertificate = info.getSignerCertificate();
                                TTSVSVerifier certVerifier = new TTSVSVerifier();
                                String certValue = csSignerCertificate.getCertValue();
                                try {
                                    certStatus = certVerifier.verify(certValue);
                                    if (!certStatus) {
                                        isCSCorrect = certStatus;
                                        break;
                                    }
                                } catch (Exception ex) {
                                    isCSCorrect = false;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // SDK exceptions are only logged; the flags keep whatever values they had
                    // reached before the throw.
                    Log.e("DEV DEBUG:", "Exception:" + ex);
                }

                Log.e(TAG, "PackageName:" + pinfo.packageName + "TTCounterSignature: hasCounterSignature="
                        + hasCounterSignature + "; isCSCorrect=" + isCSCorrect);
                // The size is passed twice, once as formatted text for display and once as raw
                // bytes for bySize. The status becomes 1 only when verification succeeded.
                SoftwareListItem backedListItem = new SoftwareListItem(pinfo.versionName,
                        mPackageManager.getApplicationLabel(ainfo).toString(), pinfo.packageName,
                        mPackageManager.getApplicationIcon(ainfo),
                        Formatter.formatFileSize(HeartyServiceApp.getDefault(), storageSpace), false, false,
                        pInfo.lastUpdateTime, storageSpace, 0, -1, isCSCorrect ? 1 : 0, hasCounterSignature);
                tempItems.add(backedListItem);

                // add to UI
                if (task.isCancelled()) {
                    b = null;
                    return b;
                }

                // A batch is published only once it reaches the threshold; continue skips the
                // threshold growth, so per grows only after a publish.
                if (tempItems.size() >= per) {
                    SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
                    task.publishItem(tempItems.toArray(array));
                    tempItems.clear();
                } else {
                    continue;
                }
                if (per + 4 < maxper) {
                    per = per + 4;
                } else {
                    per = maxper;
                }
            } catch (Exception e3) {
                // A failure for one app is logged and the loop moves on; items already batched are
                // kept.
                Log.e("20140401", "Exception e3");
            }
        }

        // After the loop the leftover partial batch is flushed. mDataBackedListItemsInit is set
        // only if the task is still not cancelled after that flush.
        if (task.isCancelled()) {
            b = null;
        } else {
            if (tempItems.size() > 0) {
                SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
                task.publishItem(tempItems.toArray(array));
            }
            if (task.isCancelled()) {
                b = Boolean.TRUE;
            } else {
                mDataBackedListItemsInit = true;
                Log.e("20140401", "mDataBackedListItemsInit = true");
                b = Boolean.TRUE;

            }
        }
        return b;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void updateView(boolean isEmpty) {
        // The AndroidRuntimeException is passed only so that the log records the caller's stack
        // trace.
        Log.i(TAG, "updateView isEmpty=" + isEmpty, new AndroidRuntimeException(""));
        // Toggles between the empty-state text and the list so that exactly one of them is
        // visible.
        if (isEmpty) {
            if (emptyTxtView != null) {
                emptyTxtView.setText(R.string.software_manager_no_record);
                emptyTxtView.setVisibility(View.VISIBLE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        } else {
            if (emptyTxtView != null) {
                emptyTxtView.setVisibility(View.GONE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives each size result from the package manager. It stores code + data + cache bytes, for
     * example 4 + 10 + 2 MB = 16 MB, and always notifies under the lock so the waiting loader
     * resumes. Null stats leave the size at 0.
     */
    private class GetStateObserver extends IPackageStatsObserver.Stub {

        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

            synchronized (wait) {
                if (pStats != null) {
                    storageSpace = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
                }
                wait.notify();
            }
        }
    }

    /**
     * Handles a tap on a status icon by finding the item at the tag's position in
     * mDataBackedListItems. SignatureInfoActivity is opened with that app's package name under the
     * "PackageName" extra only for verified, counter-signed items.
     */
    protected class counterSignatureButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            SoftwareListItem item = (SoftwareListItem) mDataBackedListItems.get(Integer.parseInt(v.getTag()
                    .toString()));
            Log.e(TAG, "onClick___" + item.getPackageName() + "___" + item.counterSignatureStatus + "___"
                    + item.isCounterSignature + "__" + v.getTag().toString());
            if ((item.counterSignatureStatus == 1) && (item.isCounterSignature == true)) {
                String package_name = item.getPackageName();
                Intent intent = new Intent();
                intent.putExtra("PackageName", package_name);
                intent.setClass(mActivity, SignatureInfoActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }
}
