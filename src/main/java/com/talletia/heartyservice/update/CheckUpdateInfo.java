/*
 * Checks in the background whether a newer HeartyService build is available and, if so, posts a
 * notification that opens the main activity. doInBackground builds a one-entry JSON array
 * describing the installed package and sends it through NetworkTool.checkMultiUpdate. It then
 * scans the returned array for the HeartyService entry, recording an outcome code in ret and the
 * matching entry in heartyservice. onPostExecute then runs on the UI thread and calls noticeUpdate
 * only when the background step returned true and ret is HAS_UPDATE. noticeUpdate reads the saved
 * entry into intent extras and a notification.
 */
package com.talletia.heartyservice.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Boolean result is true only when the network call and the parsing both finished without
 * throwing.
 */
public class CheckUpdateInfo extends AsyncTask<Void, Void, Boolean> {
    private static final String PakNameHeartyService = "com.talletia.heartyservice";
    private static final String AppNameHeartyService = "HeartyService";
    /**
     * Fallback description sent for HeartyService when the installed package has no usable
     * appDescription metadata or cannot be found.
     */
    private static final String VerNameHeartyService = "ZTE_appName|HeartyService_country|GENERIC_operator|GENERIC_device|GENERIC_versionName|V0.0.0"
            + "_appType|CloudService";
    
    private static final String PakNameBackup = "com.talletia.backup.mmi";
    private static final String AppNameBackup = "BackupAndRestore";
    private static final String VerNameBackup = "ZTE_appName|BackupAndRestore_country|GENERIC_operator|GENERIC_device|GENERIC_versionName|V0.0.0";
    
    private static final String PakNameRetrieve = "com.talletia.retrieve";
    private static final String AppNameRetrieve = "Retrieve";
    private static final String VerNameRetrieve = "ZTE_appName|Retrieve_country|CN_operator|GENERIC_device|GENERIC_versionName|V0.0.0";
    
    private int noticeFlag = 0;
    /**
     * Outcome code: NO_UPDATE before the network call, replaced by an error code when a stage
     * throws, or by HAS_UPDATE when a newer build is found.
     */
    private int ret = 0;
    private static final int HAS_UPDATE = 1;
    private static final int NO_UPDATE = 2;
    private static final int PARSE_ERROR = 3;
    private static final int NETWORK_ERROR = 4;
    private static final int SERVER_ERROR = 5;
    private static final int CHOOSE_OTHER = 6;
    
    /**
     * Set only when the server's version code is strictly greater than the installed one;
     * noticeUpdate clears it after reading the entry.
     */
    private boolean heartyserviceHasupdate = false;
    private JSONObject heartyservice = null;
    private JSONObject heartyserviceFromZtems = null;
    /**
     * Reused as the current element while scanning the result, then pointed at the saved
     * HeartyService entry in noticeUpdate.
     */
    private JSONObject mInfo;
    private Context mContext;
    
    public CheckUpdateInfo(Context context, int noticeFlag) {
        mContext = context;
        this.noticeFlag = noticeFlag;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        // Every inner handler rethrows after setting ret, so any failure ends here and returns
        // false, which makes onPostExecute do nothing.
        try {
            JSONArray localJSONArray = new JSONArray();
            JSONObject localHeartyServiceJsonObject = generateJSONObject(
                    PakNameHeartyService, AppNameHeartyService, VerNameHeartyService);
            // generateJSONObject returns null when building fails, in which case an empty array is
            // sent.
            if (null != localHeartyServiceJsonObject) {
                localJSONArray.put(localHeartyServiceJsonObject);
            }
            ret = NO_UPDATE;
            JSONArray result;
            try {
                result = NetworkTool.checkMultiUpdate(localJSONArray);
                Log.d("", "jdoe debug CheckUpdateInfo 222");
            } catch (FileNotFoundException e) {
                ret = SERVER_ERROR;
                throw e;
            } catch (Exception e) {
                ret = NETWORK_ERROR;
                throw e;
            }
            
            try {
                // The name match ignores case; if several entries match, the last one overwrites
                // heartyservice, and nothing in the loop resets ret once it is HAS_UPDATE.
                for (int i = 0; i < result.length(); i++) {
                    mInfo = result.getJSONObject(i);
    
                    if (mInfo.getString("appName").equalsIgnoreCase(AppNameHeartyService)) {
                        heartyservice = mInfo;
                        boolean hasUpdate = heartyservice.getBoolean("hasUpdate");
                        if (hasUpdate) {
                            int versionCodeFromServer = mInfo.getInt(JsonKeys.JSON_KEY_VERSION_CODE);
                            int versionCodeInPhone = getVersionCode(PakNameHeartyService);
                            Log.d("", "jdoe debug CheckUpdateInfo 333 versionCodeFromServer:" + versionCodeFromServer + " versionCodeInPhone:" + versionCodeInPhone);
                            
                            // Example: server 120 and installed 118 gives an update, while equal
                            // codes do not; an uninstalled package yields -1, so any non-negative
                            // server code counts as newer.
                            if (versionCodeFromServer > versionCodeInPhone) {
                                heartyserviceHasupdate = true;
                                ret = HAS_UPDATE;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A missing key or a wrong type in any entry throws JSONException, which turns the
                // whole run into PARSE_ERROR and false, even if an earlier entry had already set
                // HAS_UPDATE.
                ret = PARSE_ERROR;
                throw e;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        // On the UI thread; a false result means some stage threw, and ret shows which one.
        if (result) {
            switch(ret) {
                case HAS_UPDATE :
                    noticeUpdate();
                    break;
                default :
                    break;
            }
        }
    }
    
    private void noticeUpdate() {
        int newVersionCode = 0;
        String downloadUrl = "";
        String summary = "";
        String point = "";
        String newVersionName = "";
        String saveName;
        // Called only when ret is HAS_UPDATE, which is set in the same step as this flag.
        if (heartyserviceHasupdate) {
            if (null == heartyservice) {
                return;
            }
            try {
                mInfo = heartyservice;
                newVersionCode = mInfo.getInt(JsonKeys.JSON_KEY_VERSION_CODE);
                newVersionName = mInfo.getString(JsonKeys.JSON_KEY_VERSION);
                downloadUrl = mInfo.getString(JsonKeys.JSON_KEY_DOWN_LOAD_URL);
                // The values are discarded, but each call throws when its key is missing or has
                // the wrong type, so an incomplete entry returns before any notification is built.
                mInfo.getString(JsonKeys.JSON_KEY_PKG_NAME);
                mInfo.getString(JsonKeys.JSON_KEY_APK_MD5);
                mInfo.getString(JsonKeys.JSON_KEY_ONE_WORDS_APP_DESC);
                mInfo.getString(JsonKeys.JSON_KEY_RELEASE_NOTES);
                mInfo.getString(JsonKeys.JSON_KEY_APP_NAME);
                mInfo.getBoolean(JsonKeys.JSON_KEY_IS_NOTIFICATION);
                mInfo.getBoolean(JsonKeys.JSON_KEY_IS_NEW_INSTALL);
                mInfo.getString(JsonKeys.JSON_KEY_APK_SIZE);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            try {
                // The "point" key is optional; if it is missing, point stays empty and the default
                // notification text is chosen below.
                point = mInfo.getString("point");
            } catch (Exception e) {
                e.printStackTrace();
            }
            heartyserviceHasupdate = false;
        }
        // Example: version code 120 gives "HeartyService_versionCode_120.apk".
        saveName = "HeartyService_versionCode_" + newVersionCode + ".apk";
        Log.d("", "jdoe debug AutoUpdateReceiver noticeUpdate downloadUrl:" + downloadUrl);
        Log.d("", "jdoe debug AutoUpdateReceiver noticeUpdate summary:" + summary);
        Intent intent = new Intent();
        
        // With SINGLE_TOP, an instance of the activity already on top receives these extras
        // through onNewIntent instead of a new instance being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("hs_update_version", true);
        intent.putExtra("hs_update_new_version",newVersionName);
        intent.putExtra("hs_update_url",downloadUrl);
        intent.putExtra("hs_update_summary",summary);
        intent.putExtra("hs_update_saveName",saveName);
        // The label is passed as a resource id, not as resolved text.
        intent.putExtra("hs_update_label",R.string.hearty_service_name);
        intent.setComponent(new ComponentName(mContext, HeartyServiceMainActivity.class));
        
        Notification notification;
        // Without a point, the body formats update_notice_summary with the installed and new
        // version names, and a null installed name is rendered as "null". With a point, the new
        // version is appended to the title and the point becomes the body. FLAG_UPDATE_CURRENT
        // with request code 0 replaces the extras of an existing matching PendingIntent.
        if (TextUtils.isEmpty(point)) {
            notification = Notifier.buildNotification(
                    PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                    mContext.getString(R.string.update_notice_title),
                    mContext.getString(R.string.update_notice_summary, getVersionName(PakNameHeartyService), newVersionName),
                    R.drawable.upload,
                    0);
        } else {
            notification = Notifier.buildNotification(
                    PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                    mContext.getString(R.string.update_notice_title) + " " + newVersionName,
                    point,
                    R.drawable.upload,
                    0);
        }
        Notifier.sendNotification(notification, 256);
    }
    /**
     * Description precedence: installed metadata starting with "ZTE_", then the given description.
     * If the package is missing, the given description is used with the default version name and
     * code. Returns null if the constructor or any parse call throws.
     */
    private JSONObject generateJSONObject(String packageName, String appName, String description) {
        ZTEJSONObject appJsonObject;
        try {
            appJsonObject = new ZTEJSONObject(appName);
        } catch (Exception e) {
            return null;
        }
        PackageInfo packageInfo = null;
        // A failed lookup is ignored and leaves packageInfo null, which selects the
        // default-version branch below.
        try {
            packageInfo = HeartyServiceApp.getDefault().getPackageManager().getPackageInfo(packageName, 0);
            Log.e("xyz", "loaclPackageInfo = " + packageInfo.toString());
        } catch (Exception e) { }
        try {
            if (packageInfo != null) {
                Log.e("xyz", "loaclPackageInfo != null");
                String localAppDescription = getPackageAppDescription(packageInfo);
                if (!TextUtils.isEmpty(localAppDescription) && localAppDescription.startsWith("ZTE_")) {
                    Log.e("xyz", "localAppDescription != null");
                    // Only a package whose name equals this literal exactly (case-sensitive)
                    // passes the whole PackageInfo; every other package passes just versionName
                    // and versionCode.
                    if (packageInfo.packageName.equals("com.talletia.HeartyService")) {
                        appJsonObject.parseAppDescription(localAppDescription, packageInfo);
                    } else {
                        appJsonObject.parseAppDescription(localAppDescription, packageInfo.versionName, packageInfo.versionCode);
                    }
                } else {
                    if (packageInfo.packageName.equals("com.talletia.HeartyService")) {
                        appJsonObject.parseAppDescription(description, packageInfo);
                    } else {
                        appJsonObject.parseAppDescription(description, packageInfo.versionName, packageInfo.versionCode);
                    }
                }
            } else {
                Log.e("xyz", "loaclPackageInfo == null");
                appJsonObject.parseAppDescription(description, JsonKeys.DEFAULT_VERSIONANME, JsonKeys.DEFAULT_VERSIONCODE);
            }
        } catch (Exception e) {
            return null;
        }
        return appJsonObject;
    }
    
    /**
     * Returns null when the application info cannot be read, when it has no metadata bundle (the
     * resulting exception is caught), or when the key is absent.
     */
    private String getPackageAppDescription(PackageInfo packageInfo) {
        String versionName = null;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    packageInfo.packageName, PackageManager.GET_META_DATA);
            versionName = appInfo.metaData.getString("appDescription");
        } catch (Exception e) {
            Log.w("AliveUpdateService", "getVersionName [" + packageInfo.packageName + "] not found meta-appDescription");
        }
        return versionName;
    }
    
    /**
     * Returns -1 when the package is not installed, which the comparison in doInBackground treats
     * as older than any non-negative server code.
     */
    private int getVersionCode(String packageName) {
        int relVerCode = -1;
        PackageInfo packageInfo;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName,
                    0);
            relVerCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relVerCode;
    }
    
    /**
     * Returns null when the package cannot be found.
     */
    private String getVersionName(String packageName) {
        String relVerName = null;
        PackageInfo packageInfo;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName,
                    0);
            relVerName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relVerName;
    }
}
