/*
 * Reacts to a download-complete broadcast and installs the finished package. onReceive reads the
 * download id and file uri stored under "download_id" and "download_uri" in the "download_manager"
 * preferences. It compares that id with the broadcast's DownloadManager.EXTRA_DOWNLOAD_ID. On a
 * match it passes the uri to install and then resets both stored values. install turns the file
 * path into a FileProvider content uri and starts a package-install view activity.
 */
package com.talletia.heartyservice.mainui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "DCompleteReceiver";
    private long downloadId;
    private Uri fileUri;

    public DownloadCompleteReceiver() {
    }


    /**
     * Both fields are overwritten from preferences on every onReceive, so values passed here do
     * not affect which download is matched.
     */
    public DownloadCompleteReceiver(long downloadId, Uri fileUri) {
        this.downloadId = downloadId;
        this.fileUri = fileUri;
    }
    
    private long getDownloadId() {
    	SharedPreferences sharePre = HeartyServiceApp.getDefault().getSharedPreferences("download_manager", Context.MODE_PRIVATE);
    	return sharePre.getLong("download_id", -1);
    }
    
    private String getDownloadUri() {
    	SharedPreferences sharePre = HeartyServiceApp.getDefault().getSharedPreferences("download_manager", Context.MODE_PRIVATE);
    	return sharePre.getString("download_uri", "");
    	
    }
    
    private void clearDownloadInfo() {
    	SharedPreferences sharePre = HeartyServiceApp.getDefault().getSharedPreferences("download_manager", Context.MODE_PRIVATE);
    	// Resets the id to -1 and the uri to "", the same defaults the getters return, so the
    	// finished download is no longer tracked.
    	sharePre.edit().putLong("download_id", -1).putString("download_uri", "").commit();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        long completeDownloadId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        downloadId = getDownloadId();
		String filetemp = getDownloadUri();
        fileUri = Uri.parse(filetemp);
        Log.i(TAG, "Morgan update downloadReceive IN filetemp =" + filetemp + ", uri = " + fileUri);
        Log.i(TAG, "Morgan update downloadReceive downID = " + downloadId + ", completeID = " + completeDownloadId);
        // When nothing is stored and the extra is missing, both sides are -1 and match; install
        // then gets a uri parsed from "", finds no file and returns false.
        if (completeDownloadId == downloadId) {
            // the tracked download has finished, install the downloaded package
            install(context, fileUri);
            clearDownloadInfo();
        }
    }

    public static boolean install(Context context, Uri uri) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        boolean result = true;
        String fpath= uri.toString();
        if (fpath.contains("file://")){
        	fpath = fpath.substring(7);
        }
        File file = new File(fpath);
	  if (file.length()>0 && file.exists() && file.isFile()){
		  Log.i(TAG, "Morgan updateApk install provider ");
	        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
	        // configured for this authority.
	        Uri apkUri =
	                FileProvider.getUriForFile(context, "com.talletia.heartyservice.fileProvider", 
	                		new File(fpath));
	        // The installer can read the content uri only through this grant. NEW_TASK is needed
	        // because the context may not be an Activity, as in a receiver.
	        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        install.setDataAndType(apkUri,
	        		"application/vnd.android.package-archive");
	        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(install);
	    }else{
	    	result = false;
	    }
        return result;
    }
}
