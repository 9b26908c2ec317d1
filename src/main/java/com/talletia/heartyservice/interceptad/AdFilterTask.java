/*
 * Scans packages for ad features on a background thread and hands the results to an
 * AdFilterCallback. doInBackground returns an empty list at once for the foreign version.
 * Otherwise it scans either the one named package or every installed one. It skips system apps,
 * publishes each app's label as progress, and keeps each non-null result from
 * FeatureParser.parsePackage. Progress labels and the final list reach the callback on the UI
 * thread.
 */
package com.talletia.heartyservice.interceptad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;

import com.talletia.heartyservice.common.utils.XmlParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.rootcommands.util.Log;

public class AdFilterTask extends AsyncTask<Void, String, List<ApplicationAdInfo>> {
    private Context mContext;
    private FeatureParser mParser;
    private String mPackageName;
    private AdFilterCallback mCallback;
    
    /**
     * Implemented by the caller. updateDialog receives one label per scanned app, and
     * onFilterCompleted receives the full result list.
     */
    public interface AdFilterCallback {
        public void onFilterCompleted(List<ApplicationAdInfo> list);
        public void updateDialog(String content);
    }
    public AdFilterTask(Context context, String packagename, AdFilterCallback callback) {
        super();
        mContext = context;
        mParser = FeatureParser.getInstance();
        mPackageName = packagename;
        mCallback = callback;
    }
    
    private String getPackageLabel(PackageInfo info, PackageManager pm){
        CharSequence label = info.applicationInfo.loadLabel(pm);
        return  label.toString();
    }
    
    @Override
    protected List<ApplicationAdInfo> doInBackground(Void... arg0) {
        final List<ApplicationAdInfo> list = new ArrayList<ApplicationAdInfo>();
        if (XmlParseUtils.isForeignVersion()) {
            return list;
        }
        final PackageManager pm = mContext.getPackageManager();
        ApplicationAdInfo appAdInfo = null;
        List<PackageInfo> packages = null;
        // If the named package is not found, packages stays null and the scan falls back to all
        // installed packages.
        if (mPackageName != null) {
            try {
                PackageInfo info =  pm.getPackageInfo(mPackageName, 0);
                packages = new ArrayList<PackageInfo>();
                packages.add(info);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        } 
        if (packages == null) {
            try {
                // If this query also fails, packages stays null and an empty list is returned.
                packages = pm.getInstalledPackages(0);
            } catch (Exception e) {
                Log.e("AdFilterTask", e.toString());
            }
        }
        
        if (packages != null) {
            for (PackageInfo info : packages) {
                // Skip system applications
                if ((info != null) && ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    continue;
                }
                // The label is published before parsing, so the dialog names the app currently
                // being examined.
                publishProgress(getPackageLabel(info, pm));
                appAdInfo = mParser.parsePackage(info);
                if (appAdInfo != null) {
                    list.add(appAdInfo);
                }
            }
        }
        return list;
    }
    
    @Override
    protected void onProgressUpdate(String... progress) {
        // Only the first value is used, because each publishProgress call above passes exactly one
        // label.
        String content = progress[0];
        mCallback.updateDialog(content);
    }
    
    @Override
    protected void onPostExecute(List<ApplicationAdInfo> result) {
        mCallback.onFilterCompleted(result);
    }

}
