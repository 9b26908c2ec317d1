/*
 * Bound service that reports which installed packages can be moved between internal and external
 * storage, uninstalled, or have preferred-activity defaults cleared. It also scans storage roots
 * for APK archives, copies installed APK files into a backup folder on external storage, and
 * carries out moves, uninstalls and default clearing on request. Each binder request cancels any
 * running task of the same kind and starts a new AsyncTask. Results and per-item progress labels
 * go to every callback registered through registerCallBack. Tasks that change packages block on a
 * per-task lock until the system observer reports each item, then start a fresh listing task.
 * Every task uses the PackageManager set in onCreate, so onCreate must run before any task
 * executes.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.DefaultSettingAppInfo;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.datatype.SDCardApksInfo;
import com.talletia.heartyservice.common.datatype.UninstallableAppInfo;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Binder clients drive all work. The service keeps no package data between requests beyond the
 * task objects held in the fields below.
 */
public class ApksManagerService extends Service{

    private static final String TAG = "ApksManagerService";
    /**
     * Package names that listUninstallableAppTask matches through StringUtils.stringEquals. A
     * match sends the package into the system-app branch, so it never appears in the data-image
     * list and appears in the system list only if it carries FLAG_SYSTEM.
     */
    private static final String[] FILTER_PACKAGE = {
    	"com.appwoo.txtw.activity",
    	"com.talletia.backup.mmi"
    };

    /**
     * Every broadcast below pairs beginBroadcast with finishBroadcast. Between them,
     * getBroadcastItem indexes a snapshot of the registered callbacks. RemoteCallbackList also
     * drops callbacks whose hosting process has died.
     */
    private final RemoteCallbackList<IApksManagerCallBack> mCallbacks =
            new RemoteCallbackList<IApksManagerCallBack>();

    /**
     * Null until onCreate. Background task threads read it, and so do the observer callbacks
     * arriving on binder threads.
     */
    private PackageManager packageManager = null;

    /**
     * There is one field per task kind, holding the instance currently running. A new request
     * cancels the instance in the field before replacing it. A listing task clears its own field
     * in onPostExecute only while the field still points at it, so a newer replacement is not
     * dropped.
     */
    private listMoveableAppTask mListMoveableAppTask = null;
    private ListDefaultSettingAppTask mListDefaultSettingAppTask = null;
    private listUninstallableAppTask mListUninstallableAppTask = null;
    private moveApptoSDTask mMoveApptoSDTask = null;
    private moveApptoInternalTask mMoveApptoInternalTask = null;
    private clearDefaultSettingTask mClearDefaultSettingTask = null;
    private uninstallAppTask mUninstallAppTask = null;
    private listSDCardApksTask mListSDCardApksTask = null;
    private backupApksTask mBackupApksTask = null;

    /**
     * These methods run on binder threads. The listing and backup requests swap their task field
     * while holding the service monitor, which is the same lock their tasks take in onPostExecute
     * when they clear the field.
     */
    private IApksManagerService.Stub mBinder = new IApksManagerService.Stub() {
        public void listMoveableApp() throws RemoteException {
            synchronized (ApksManagerService.this) {
                if (mListMoveableAppTask != null) {
                    // cancel(true) interrupts the worker thread. A task blocked in wait.wait()
                    // then leaves through its InterruptedException handler. A cancelled task gets
                    // onCancelled instead of onPostExecute, so it broadcasts no result.
                    mListMoveableAppTask.cancel(true);
                    mListMoveableAppTask = null;
                }
                mListMoveableAppTask = new listMoveableAppTask();
                // THREAD_POOL_EXECUTOR lets this scan run alongside other tasks rather than queue
                // on the serial executor. The Boolean argument is not read by this task.
                mListMoveableAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
            }
        }

        // The direction of each move comes from that entry's moveFlags, set by
        // listMoveableAppTask, and not from which of the two move methods is called. The task only
        // passes the flags on to movePackage.
        public void moveApptoInternal(List<MoveableAppInfo> moveList) throws RemoteException {
            if (mMoveApptoInternalTask != null) {
                mMoveApptoInternalTask.cancel(true);
                mMoveApptoInternalTask = null;
            }
            mMoveApptoInternalTask = new moveApptoInternalTask();
            // The whole list goes in as params[0]. The task walks it one package at a time,
            // waiting for the move observer between items.
            mMoveApptoInternalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,moveList);
        }

        // Same pattern as moveApptoInternal. Cancelling a running move task stops it from waiting
        // on further packages, but a move already handed to the system is not recalled here.
        public void moveApptoSD(List<MoveableAppInfo> moveList) throws RemoteException {
            if (mMoveApptoSDTask != null) {
                mMoveApptoSDTask.cancel(true);
                mMoveApptoSDTask = null;
            }
            mMoveApptoSDTask = new moveApptoSDTask();
            mMoveApptoSDTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,moveList);
        }

        // A replaced uninstall task is cancelled before it reaches onPostExecute, so only the
        // newest task triggers the refreshed listing.
        public void uninstallApp(List<UninstallableAppInfo> uninstallList)
                throws RemoteException {
            if (mUninstallAppTask != null) {
                mUninstallAppTask.cancel(true);
                mUninstallAppTask = null;
            }
            mUninstallAppTask = new uninstallAppTask();
            mUninstallAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,uninstallList);
        }

        // inData chooses which list is built. True gives user-installed and updated system apps,
        // and false gives system apps. The task passes the value back to clients with the result
        // so they can tell the two lists apart.
        public void listUninstallableApp(boolean inData) throws RemoteException {
            synchronized (ApksManagerService.this) {
                if (mListUninstallableAppTask != null) {
                    mListUninstallableAppTask.cancel(true);
                    mListUninstallableAppTask = null;
                }
                mListUninstallableAppTask = new listUninstallableAppTask();
                // The Boolean is boxed into the varargs array and read as params[0] in
                // doInBackground.
                mListUninstallableAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,inData);
            }
        }

        // After clearing, the task's onPostExecute restarts ListDefaultSettingAppTask, so clients
        // get a new default-setting list instead of a clear result.
        public void clearDefaultSetting(List<DefaultSettingAppInfo> clearList)
                throws RemoteException {
            if (mClearDefaultSettingTask != null) {
                mClearDefaultSettingTask.cancel(true);
                mClearDefaultSettingTask = null;
            }
            mClearDefaultSettingTask = new clearDefaultSettingTask();
            mClearDefaultSettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,clearList);
        }

        public void listDefaultSettingApp() throws RemoteException {
            synchronized (ApksManagerService.this) {
                if (mListDefaultSettingAppTask != null) {
                    mListDefaultSettingAppTask.cancel(true);
                    mListDefaultSettingAppTask = null;
                }
                mListDefaultSettingAppTask = new ListDefaultSettingAppTask();
                // The argument is not read by ListDefaultSettingAppTask.
                mListDefaultSettingAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
            }
        }

        // Unlike the other requests, this one uses execute(). On API 11 and later that queues the
        // scan on AsyncTask's shared serial executor, behind any other work submitted there.
        public void listSDCardApks() throws RemoteException {
            synchronized (ApksManagerService.this) {
                if (mListSDCardApksTask != null) {
                    mListSDCardApksTask.cancel(true);
                    mListSDCardApksTask = null;
                }
                mListSDCardApksTask = new listSDCardApksTask();
                mListSDCardApksTask.execute(new Boolean[]{true});
            }
        }

        // The list and the restore-point folder name go in through the constructor, because
        // backupApksTask takes Void parameters. The executeOnExecutor call therefore passes none.
        public void backupApks(List<UninstallableAppInfo> backupApkList,String restorePoints)
                throws RemoteException {
            synchronized (ApksManagerService.this) {
                if (mBackupApksTask != null) {
                    mBackupApksTask.cancel(true);
                    mBackupApksTask = null;
                }
                mBackupApksTask = new backupApksTask(backupApkList,restorePoints);
                mBackupApksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // A null callback is ignored rather than passed to RemoteCallbackList.
        public void registerCallBack(IApksManagerCallBack cb) throws RemoteException {
            if (cb != null) {
                mCallbacks.register(cb);
            }
        }

        // A null callback is ignored. Otherwise the binder is removed so later broadcasts skip it.
        public void unregisterCallBack(IApksManagerCallBack cb) throws RemoteException {
            if (cb != null) {
                mCallbacks.unregister(cb);
            }
        }
    };

    /**
     * Every client gets the same stub, so all clients share the task fields and the callback list.
     */
    public IBinder onBind(Intent intent){
        return mBinder;
    }

    @Override
    public void onCreate(){
        Log("service create");
        super.onCreate();
        // Assigned after super.onCreate. No task can have started before this point because the
        // binder is only handed out later, in onBind.
        packageManager = getPackageManager();
    }

    @Override
    public void onStart(Intent intent,int startId){
        Log("service start id="+startId);
        super.onStart(intent,startId);
    }

    /**
     * Cancels the SD scan, the two listing tasks and the two move tasks, and drops their
     * references. Cancelled tasks skip onPostExecute, so no result reaches clients after this.
     */
    @Override
    public void onDestroy(){
        Log("service on destroy");
        super.onDestroy();
        if (mListSDCardApksTask != null) {
            mListSDCardApksTask.cancel(true);
            mListSDCardApksTask = null;
        }
        if (mListUninstallableAppTask != null) {
            mListUninstallableAppTask.cancel(true);
            mListUninstallableAppTask = null;
        }
        if (mListDefaultSettingAppTask != null) {
            mListDefaultSettingAppTask.cancel(true);
            mListDefaultSettingAppTask = null;
        }
        if (mListMoveableAppTask != null) {
            mListMoveableAppTask.cancel(true);
            mListMoveableAppTask = null;
        }
        if (mMoveApptoSDTask != null) {
            mMoveApptoSDTask.cancel(true);
            mMoveApptoSDTask = null;
        }
        if (mMoveApptoInternalTask != null) {
            mMoveApptoInternalTask.cancel(true);
            mMoveApptoInternalTask = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log("service on unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent){
        Log("service on rebind");
        super.onRebind(intent);
    }

    /**
     * Calls written Log(...) reach this helper, while Log.d(...) and similar reach
     * android.util.Log directly, because Java resolves method names and type names separately. The
     * helper appends TAG and a dash suffix under a fixed log tag.
     */
    private void Log(String message){
        android.util.Log.d("<==>tsj",TAG+message+"------");

    }

    /**
     * Copies the installed APK file of each selected package into a restore-point folder under the
     * external SD card. It reports each file's progress label and finally a single success flag
     * through NotifyBackupApkResult.
     */
    private class backupApksTask extends AsyncTask<Void, String, Boolean>{
        /**
         * Starts as a relative suffix. doInBackground prefixes it once with the SD root. An
         * AsyncTask instance can only execute once, so the prefix is never added twice.
         */
        private String SDPATH = "/backup/";
        private String progress = null;
        private List<UninstallableAppInfo> mBackupApksList;
        private String mRestorePoints;
        /**
         * Set only when a copy throws. A source file that is missing or unreadable is skipped
         * without setting it, and so is a null path.
         */
        private boolean copyFailed = false;

        public backupApksTask(List<UninstallableAppInfo> List, String rp){
            mBackupApksList = List;
            mRestorePoints = rp;
        }

        @Override
        protected Boolean doInBackground(Void... params){
            // With no external SD card the task reports false without creating any folder.
            File vSDCard = SDUtils.getExternalSD();
            if (vSDCard == null) {
                return false;
            }
            SDPATH = vSDCard.getPath() + SDPATH;

            List<String> apkFilePathList = new ArrayList<String>();
            // getApkFilePath returns null for a package that is no longer installed. The null
            // stays in the list and Backup later skips it with an error log.
            for (UninstallableAppInfo backupAppInfo:mBackupApksList) {
                String filePath = getApkFilePath(backupAppInfo.packageName);
                Log.i("<==>tsj", "backupApksTask; filePath[]=" + filePath);
                apkFilePathList.add(filePath);
            }
            
            // An empty selection skips Backup. copyFailed is then still false, so the task reports
            // true.
            if (apkFilePathList.size() > 0) {
            	Backup(apkFilePathList,mRestorePoints);	
            }
			// The result is true unless at least one copy threw.
			return !copyFailed;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result){
            // Runs on the main thread after doInBackground. It broadcasts the flag, then clears
            // the task field under the service monitor if a newer backup has not replaced it.
            Log.d("<==>tsj", "backupApksTask onPostExecute");
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyBackupApkResult(result);
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
            synchronized (ApksManagerService.this) {
                if (mBackupApksTask == this) {
                    mBackupApksTask = null;
                }
            }
        }
        @Override
        protected void onProgressUpdate(String... values){
            // values[0] is the label that Backup published for one file.
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress,"backupApksTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }

        /**
         * Despite its name, the list holds the APK file paths built in doInBackground. Each path
         * is also what the label lookup and the progress fallback receive.
         */
        private void Backup(List<String> packageNameList, String restorePoints) {
            int now = 0;
			if (packageNameList == null) {
				Log.e("<==>tsj", "Backup packageNameList==null");
				return;
			}
			
			// A null restore point returns before any folder is made. copyFailed stays false, so
			// the task reports true.
			if (restorePoints == null) {
				Log.e("<==>tsj", "Backup restorePoints==null");
				return;
			}
	
			if ((0 == packageNameList.size())) {
				Log.e("<==>tsj", "Backup 0 == packageNameList.size()");
				return;
			}
			// For example, SDPATH "/sd/backup/" and restorePoints "rp1" give "/sd/backup/rp1/".
			String toDir = SDPATH + restorePoints + "/";
			// mkdir creates every level of toDir, so copies into it do not depend on the parent
			// check in copyFileToSDcard.
			mkdir(toDir);
			int PackagesNum = packageNameList.size();
			for (int i=0; i<packageNameList.size(); i++) {
				String packageName = packageNameList.get(i);
				if (packageName == null) {
					Log.e("<==>tsj", "packageName=" + packageName + " is null!");
				} else {
					// For example, from "/data/app/a.apk" this builds "/sd/backup/rp1/a.apk/".
					// java.io.File drops the trailing slash, so the copy is written as the file
					// "a.apk" inside the restore-point folder.
					String to = toDir + getNameFromPath(packageNameList.get(i)) + "/";
					String from = packageNameList.get(i);
					// rewrite is true, so an existing copy from an earlier backup with the same
					// restore point is deleted first.
					copyFileToSDcard(to, from, true);
					now++;
					try {
						ApplicationInfo ainfo = packageManager.getApplicationInfo(packageName,0);
						CharSequence label = packageManager.getApplicationLabel(ainfo);
						// getApplicationLabel gives a CharSequence, converted only when non-null.
						// The checks below fall back to the path when the lookup fails or the
						// label is null.
						progress = (label != null) ? label.toString() : null;
					} catch (NameNotFoundException e) {
						progress = packageName;
					}
					if (progress == null) {
						progress = packageName;
					}
					// Progress is published after every non-null path, whether or not its copy
					// succeeded.
					publishProgress(new String[]{progress});
				}
			}
        }

        /**
         * Streams the file through a 1024-byte buffer. It returns silently when the source is
         * missing, is not a regular file or cannot be read.
         */
        private void copyFileToSDcard(String to, String from, Boolean rewrite) {
            File fromFile = new File(from);
            File toFile = new File(to);

            if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
                return;
            }

            // Creates the destination's parent folders if the restore-point folder was not made
            // earlier.
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }

            if (toFile.exists() && rewrite) {
                toFile.delete();
            }

            FileInputStream fosfrom = null;
            FileOutputStream fosto = null;
            try {
                fosfrom = new FileInputStream(fromFile);
                fosto = new FileOutputStream(toFile);
                byte bt[] = new byte[1024];
                int c;
                // read returns -1 at end of file, which ends the loop. With a 1024-byte buffer it
                // returns at least one byte otherwise, so the > 0 test stops only at the end.
                while((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }
                // The streams are closed here and again in finally. Closing an already closed file
                // stream has no effect, and the finally block covers the exception path.
                fosfrom.close();
                fosto.close();
            } catch(Exception ex) {
                // Any I/O failure marks the whole backup as failed, but the remaining files are
                // still copied.
                copyFailed = true;
                Log.e("<==>tsj", "copyFileToSDcard: " + ex.getMessage());
            } finally {
                try {
                    if (fosfrom != null) fosfrom.close();
                } catch (Exception e) {
                }
                try {
                    if (fosto != null) fosto.close();
                } catch (Exception e) {
                }
            }
            // Logging both lengths lets a short copy be spotted. File.length returns 0 for a file
            // that does not exist.
            Log.i("<==>tsj", "copyFileToSDcard from [" + from + "]'s length = " + fromFile.length());
            Log.i("<==>tsj", "copyFileToSDcard to [" + to + "]'s length = " + toFile.length());
        }

        /**
         * publicSourceDir is the path of the package's publicly readable APK. The method returns
         * null when the package is not installed.
         */
        private String getApkFilePath(String packageName) {
            String publicSourceDir = null;
            try {
                ApplicationInfo ainfo = packageManager.getApplicationInfo(packageName,0);
                publicSourceDir = ainfo.publicSourceDir;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            return publicSourceDir;
        }

        /**
         * Returns the text after the last slash, so "/data/app/a.apk" gives "a.apk". With no slash
         * it returns null, which string concatenation in Backup turns into the text "null".
         */
        private String getNameFromPath(String pathandname) {
            int start = pathandname.lastIndexOf("/");
            if (start != -1) {
                return pathandname.substring(start + 1, pathandname.length());
            } else {
                return null;
            }
        }

        /**
         * Builds each prefix of the path in turn and creates it if absent. For "/sd/backup/rp1/",
         * split yields "", "sd", "backup", "rp1" (the trailing empty part is dropped), so it
         * checks "/", "/sd/", "/sd/backup/" and "/sd/backup/rp1/".
         */
        private void mkdir(String path) {
            String[] fileList = path.split("/");
            String filepaht = "";
            File file = null;
            for (int i=0; i<fileList.length; i++) {
                filepaht = filepaht + fileList[i] + "/";
                file = new File(filepaht);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }

    /**
     * Walks the external and then the internal storage roots recursively. It collects every file
     * whose last dot-separated name part is "apk" and that PackageManager can parse as an archive.
     */
    private class listSDCardApksTask extends AsyncTask<Boolean, String, List<SDCardApksInfo>>{
        private List<SDCardApksInfo> localSDCardApksInfoList = new ArrayList<SDCardApksInfo>();
        private final String SDCARD_ROOT = "/mnt/sdcard/";
        /**
         * Compared ignoring case with the last part of a file name, so "Game.APK" matches.
         */
        private final String APK_SURFACE = "apk";
        /**
         * The walk follows visible directories all the way down with no depth limit.
         */
        private int search_depth = 0;

        @Override
        protected List<SDCardApksInfo> doInBackground(Boolean... params){
            // External entries are added first, so they come before internal ones in the single
            // returned list.
            File vSDCard = SDUtils.getExternalSD();
            if (vSDCard != null) {
                findAllApkFiles(vSDCard);
            }

            File vSDCard2 = SDUtils.getInternalSD();
            if (vSDCard2 != null) {
                findAllApkFiles(vSDCard2);
            }
            return localSDCardApksInfoList;
        }

        private void findAllApkFiles(File root){
            // listFiles returns null for a path that is not a readable directory, which ends this
            // branch of the walk.
            File[] files = root.listFiles();
            if (null == files)
                return;
            for(File f : files)
            {
                // Checked for every entry, so cancel(true) stops the recursion quickly. A
                // cancelled task broadcasts nothing, because onPostExecute is skipped.
                if (isCancelled()) {
                    return;
                }
                // Hidden directories are not entered. They fall into the else branch, where their
                // names are handled like file names.
                if(f.isDirectory() && !f.isHidden())
                {
                    findAllApkFiles(f);
                }
                else
                {
                    String temp=f.getName();
                    // Splits on a literal dot. "app.v2.apk" gives three parts and its last part
                    // "apk" matches. "README" and "file." each give one part, because split drops
                    // trailing empty strings, so they are skipped without progress.
                    String[] temp_array=temp.split("\\.");
                    if (temp_array.length > 1) {
                    	if (temp != null) {
                            // Progress is sent for every dotted name, not only for APKs, so
                            // clients see the scan move through all such files.
                            publishProgress(new String[]{temp});
                        }
                    	if(temp_array[temp_array.length-1].equalsIgnoreCase(APK_SURFACE)){
                            // Files that fail to parse give null and are left out. Size and path
                            // are filled in only for archives that parse.
                            SDCardApksInfo item=getApkInfo(f.getPath());
                            if(item!=null){
                                item.storageSpace=f.length();
                                item.apkPath=f.getPath();
                                localSDCardApksInfoList.add(item);
                            }
                        }
                    }
                }
            }
        }

        /**
         * getPackageArchiveInfo reads the package name and version fields from the file without
         * installing it, and returns null for an unparseable archive.
         */
        private SDCardApksInfo getApkInfo(String path) {
            SDCardApksInfo apkInfo = null;
            PackageInfo info = packageManager.getPackageArchiveInfo(path,PackageManager.GET_META_DATA);
            if(info!=null){
                apkInfo = new SDCardApksInfo();
                apkInfo.packageName = info.packageName;
                apkInfo.version = info.versionName;
                apkInfo.versionCode = info.versionCode;
            }
            return apkInfo;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        /**
         * The parameter is the same list object that doInBackground returned. It is sent to each
         * client before the task field is cleared under the service monitor.
         */
        @Override
        protected void onPostExecute(List<SDCardApksInfo> localSDCardApksInfoList){
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).UpdateSDCardApksList(localSDCardApksInfoList);
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
            synchronized (ApksManagerService.this) {
                if (mListSDCardApksTask == this) {
                    mListSDCardApksTask = null;
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values){
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress,"listSDCardApksTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Reports each installed package that owns at least one preferred activity, the defaults a
     * user chose for handling intents, with its package name and version name.
     */
    private class ListDefaultSettingAppTask extends AsyncTask<Boolean, String, List<DefaultSettingAppInfo>>{

        private List<DefaultSettingAppInfo> defaultSettingAppInfos =
                new ArrayList<DefaultSettingAppInfo>();
        private String progress = null;

        @Override
        protected List<DefaultSettingAppInfo> doInBackground(Boolean... params){

            // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but still have
            // data directories.
            List<PackageInfo> packages = packageManager.getInstalledPackages
                    (PackageManager.GET_UNINSTALLED_PACKAGES);

            // When StringUtils.hasChildren rejects the package list, an empty result list is
            // broadcast.
            if (StringUtils.hasChildren(packages)) {
                for (PackageInfo pinfo:packages) {
                    List<IntentFilter> intentList = new ArrayList<IntentFilter>();
                    List<ComponentName> prefActList = new ArrayList<ComponentName>();
                    // Fills both lists with the preferred filters and components restricted to
                    // this package. Only the component count decides whether the package is
                    // listed.
                    packageManager.getPreferredActivities(intentList,prefActList,pinfo.packageName);
                    Log.d(TAG,"pinfo.packageName=" + pinfo.packageName + " size=" + prefActList.size());
                    if (prefActList.size() > 0) {
                        DefaultSettingAppInfo defaultSettingAppInfo = new DefaultSettingAppInfo();
                        defaultSettingAppInfo.packageName = pinfo.packageName;
                        defaultSettingAppInfo.versionName = pinfo.versionName;
                        defaultSettingAppInfos.add(defaultSettingAppInfo);
                    }
                    try {

                        ApplicationInfo ainfo = packageManager.getApplicationInfo(pinfo.packageName,0);
                        // Packages removed with their data kept can fail this lookup. The handler
                        // then falls back to the package name.
                        progress = packageManager.getApplicationLabel(ainfo).toString();
                    } catch (NameNotFoundException e) {
                        progress = pinfo.packageName;
                    }
                    if (progress == null) {
                        progress = pinfo.packageName;
                    }
                    // One progress label per package examined, whether or not the package was
                    // added.
                    publishProgress(new String[]{progress});
                }
            }

            return defaultSettingAppInfos;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<DefaultSettingAppInfo> defaultSettingAppList){
            int N = mCallbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).UpdateDefaultSettingAppList
                            (defaultSettingAppList);
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
            synchronized (ApksManagerService.this) {
                if (mListDefaultSettingAppTask == this) {
                    mListDefaultSettingAppTask = null;
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values){
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress, "listDefaultSettingAppTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }

    }

    /**
     * Clears the preferred-activity defaults of each listed package, then starts a new
     * default-setting listing. Progress published here is not forwarded to clients.
     */
    private class clearDefaultSettingTask extends AsyncTask<List<DefaultSettingAppInfo>, String, Boolean>{

        private String progress = null;

        @Override
        protected Boolean doInBackground(List<DefaultSettingAppInfo>... params){
            // params[0] is the list given to clearDefaultSetting, passed straight through by
            // executeOnExecutor.
            List<DefaultSettingAppInfo> list = params[0];
            int now = 0;
            int size = list.size();
            for (DefaultSettingAppInfo defaultSettingAppInfo:list) {

                try {
                    ApplicationInfo ainfo = packageManager.getApplicationInfo(defaultSettingAppInfo.packageName, 0);

                    progress = packageManager.getApplicationLabel(ainfo).toString();
                } catch (NameNotFoundException e) {
                    progress = defaultSettingAppInfo.packageName;
                }
                if (progress == null) {
                    progress = defaultSettingAppInfo.packageName;
                }
                publishProgress(new String[]{progress});
                // Removes every preferred-activity default that this package owns. The next
                // listing will then leave the package out.
                packageManager.clearPackagePreferredActivities(defaultSettingAppInfo.packageName);
                now++;
            }
            // Always true. The result is not sent to clients; only the follow-up listing is.
            return true;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result){
            // Runs on the main thread after the last package is cleared. It replaces any running
            // default-setting listing so the broadcast reflects the cleared state.
            if (null != mListDefaultSettingAppTask) {
                mListDefaultSettingAppTask.cancel(true);
                mListDefaultSettingAppTask = null;
            }
            mListDefaultSettingAppTask = new ListDefaultSettingAppTask();
            mListDefaultSettingAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
        }

        @Override
        protected void onProgressUpdate(String... values){
            // The base implementation does nothing, so labels published by doInBackground stop
            // here.
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds one of two lists depending on the Boolean parameter. Each entry carries its storage
     * size, obtained from getPackageSizeInfo by handing over an observer and blocking until that
     * observer reports.
     */
    private class listUninstallableAppTask extends AsyncTask<Boolean, String, List<UninstallableAppInfo>>{

        private List<UninstallableAppInfo> uninstallableAppInfos =
                new ArrayList<UninstallableAppInfo>();
        private List<UninstallableAppInfo> systemAppInfo =
                new ArrayList<UninstallableAppInfo>();
        /**
         * Written by GetStateObserver on a binder thread under the wait monitor. It is read by the
         * worker after wait() returns, and reset to 0 before each package.
         */
        private Long storageSpace = (long)0;
        /**
         * The worker holds this monitor while requesting sizes and releases it inside wait(). The
         * observer must take the same monitor to store the size and notify.
         */
        private Object wait = new Object();
        private String progress = null;
        /**
         * Copied from params[0] and reused in onPostExecute, so clients learn which list they
         * received.
         */
        private boolean inDataImage = true;

        @Override
        protected List<UninstallableAppInfo> doInBackground(Boolean... params){
            inDataImage = params[0];
            List<PackageInfo> packages = packageManager.getInstalledPackages
                    (PackageManager.GET_UNINSTALLED_PACKAGES);

            int now = 0;
            int size = packages.size();

            for (int i = 0; i < size; i++) {
                PackageInfo pinfo = packages.get(i);
                try {
                    ApplicationInfo ainfo = packageManager.getApplicationInfo(pinfo.packageName,0);
                    // Data-image mode (true): an updated system app carries both flags and goes to
                    // the else branch, so it is listed, while a plain system app goes here and is
                    // skipped. System mode (false): every package comes here, and only those with
                    // FLAG_SYSTEM are listed, including updated system apps.
                    if((((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    		&& (ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                         || pinfo.packageName.equals(getPackageName())
                         || StringUtils.stringEquals(pinfo.packageName, FILTER_PACKAGE)
                         || !inDataImage)
                        {
                            // In data-image mode this test fails, so this package (a plain system
                            // app, this service's own package or a filtered name) is left out of
                            // both lists.
                            if((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !inDataImage)
                           {	UninstallableAppInfo uninstallableAppInfo = new UninstallableAppInfo();
                            uninstallableAppInfo.packageName = pinfo.packageName;
                            uninstallableAppInfo.versionName = pinfo.versionName;

                            //***get packageSizeInfo method ***//
                            Object[] args = new Object[2];
                            // Arguments for getPackageSizeInfo(String, IPackageStatsObserver),
                            // which LoadMethodEx.Load calls by name on the PackageManager
                            // instance.
                            args[0] = pinfo.packageName;
                            args[1] = new GetStateObserver();
                            // Reset so that a failed size request leaves 0 instead of the previous
                            // package's size.
                            storageSpace = (long)0;
                            long startTime = System.nanoTime();
                            // The monitor is taken before the request. The observer can only
                            // notify once wait() has released the monitor, so its notify cannot
                            // come before the worker waits.
                            synchronized (wait) {
                                try {
                                    // If this call throws, the outer catch swallows it and wait()
                                    // is skipped, so the entry is added with size 0.
                                    LoadMethodEx.Load("android.content.pm.PackageManager",
                                            packageManager,"getPackageSizeInfo",args);
                                    try {
                                        // Waits without a timeout until the observer's notify.
                                        // cancel(true) interrupts the wait and the task returns
                                        // null.
                                        wait.wait();
                                    } catch (InterruptedException e) {
                                        return null;
                                    } catch (Exception e) {
                                        Log(e.toString());
                                        Log.e("<==>tsj", "wait.wait() timeout");
                                    }
                                } catch (Exception e) {
                                }
                            }
                            uninstallableAppInfo.storageSpace = storageSpace ;
                            // Elapsed nanoseconds for this one size request, logged for timing
                            // only.
                            long t_storageSpace = System.nanoTime() - startTime;
                            Log.e("devlog", "t_storageSpace =" + t_storageSpace);
                            progress = packageManager.getApplicationLabel(ainfo).toString();
                            if(progress == null){
                                progress = pinfo.packageName;
                            }
                            // Labels are published only for packages added to the selected list.
                            publishProgress(new String[]{progress});
                            systemAppInfo.add(uninstallableAppInfo);
                           }
                        }else
                        {
                        	if(inDataImage){
                        		UninstallableAppInfo uninstallableAppInfo = new UninstallableAppInfo();
                        		uninstallableAppInfo.packageName = pinfo.packageName;
                        		uninstallableAppInfo.versionName = pinfo.versionName;

                        		//***get packageSizeInfo method ***//
                        		Object[] args = new Object[2];
                        		args[0] = pinfo.packageName;
                        		args[1] = new GetStateObserver();
                        		storageSpace = (long)0;
                        		long startTime = System.nanoTime();
                        		synchronized (wait) {
                        			try {
                        				// Same size request as the system branch. The monitor is
                        				// held across the call so the observer's notify arrives
                        				// only after wait() has begun.
                        				LoadMethodEx.Load("android.content.pm.PackageManager",
                        						packageManager,"getPackageSizeInfo",args);
                        				try {
                        					wait.wait();
                        				} catch (InterruptedException e) {
                        					return null;
                        				} catch (Exception e) {
                        					Log(e.toString());
                        					Log.e("<==>tsj", "wait.wait() timeout");
                        				}
                        			} catch (Exception e) {
                        			}
                        		}
                        		uninstallableAppInfo.storageSpace = storageSpace ;
                        		long t_storageSpace = System.nanoTime() - startTime;
                        		Log.e("devlog", "t_storageSpace =" + t_storageSpace);
                        		progress = packageManager.getApplicationLabel(ainfo).toString();
                        		if(progress == null){
                        			progress = pinfo.packageName;
                        		}
                        		publishProgress(new String[]{progress});
                        		uninstallableAppInfos.add(uninstallableAppInfo);
                        	}
                        }
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                now++;
            }
            // Only the list matching the requested mode is returned; the other stays empty.
            return inDataImage ? uninstallableAppInfos:systemAppInfo;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<UninstallableAppInfo> uninstallableAppList){

            // Sends the list together with inDataImage, so a client can keep the two modes apart.
            // The task field is then cleared if it is still this task.
            int N = mCallbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).UpdateUninstallableAppList
                            (uninstallableAppList, inDataImage);
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
            synchronized (ApksManagerService.this) {
                if (mListUninstallableAppTask == this) {
                    mListUninstallableAppTask = null;
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values){
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress, "listUninstallableAppTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }

        /**
         * Runs on a binder thread when the size request finishes. It stores code, data and cache
         * bytes summed, for example 10 MB + 2 MB + 1 MB = 13 MB, then wakes the worker.
         */
        private class GetStateObserver extends IPackageStatsObserver.Stub{

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
               synchronized (wait){
            	   if(pStats != null){
            		   // With null stats the reset value 0 stays, and the worker is still
            		   // notified.
            		   storageSpace = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
                   }
                   // Re-entering the monitor already held is allowed in Java, so this nested block
                   // only repeats the lock.
                   synchronized (wait) {
                       wait.notify();
                   }
               }
            }
        }
    }

    /**
     * Uninstalls each listed package one at a time and waits for the delete observer between
     * packages. It then starts a data-image uninstallable listing so clients see the packages that
     * remain.
     */
    private class uninstallAppTask extends AsyncTask<List<UninstallableAppInfo>, String, Boolean>{
        private int size = 0;
        private Integer now = 0;
        private Object wait = new Object();
        private String progress = null;

        @Override
        protected Boolean doInBackground(List<UninstallableAppInfo>... params){
            List<UninstallableAppInfo> list = params[0];
            Log.d("<==>tsj", "uninstallAppTask doInBackground");
            size = list.size();
            // The worker holds the monitor for the whole loop and releases it only inside wait().
            // packageDeleted therefore cannot notify until the worker is waiting.
            synchronized (wait) {
                for (UninstallableAppInfo uninstallableAppInfo:list) {
                    Object[] os = {uninstallableAppInfo.packageName,
                            new PackageDeleteObserver(),
                            0};
                    try {
                    	// A new PackageDeleteObserver is passed for each package. Its
                    	// packageDeleted callback publishes the label and releases the wait below.
                    	packageManager.deletePackage(uninstallableAppInfo.packageName,new PackageDeleteObserver(),0);
                    	wait.wait();
                    } catch (InterruptedException e) {
                        // An interrupt from cancel(true) ends the loop. Since the task is
                        // cancelled, onPostExecute and its relisting do not run.
                        return true;
                    }catch (SecurityException e) {
                        // Without the delete permission, let the system uninstaller handle it
                        Uri packageURI = Uri.parse("package:" + uninstallableAppInfo.packageName);
                        // Without permission to delete directly, the user is shown the system
                        // uninstall screen for this package. The loop moves on at once without
                        // waiting.
                        Intent uninstallIntent= new Intent(Intent.ACTION_DELETE, packageURI);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service
                        // context.
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(uninstallIntent);
                    }
                }
            }
            return true;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result){
            // Runs on the main thread. It always rebuilds the data-image list (true), whichever
            // list the client showed before the uninstall.
            if (null != mListUninstallableAppTask) {
                mListUninstallableAppTask.cancel(true);
                mListUninstallableAppTask = null;
            }
            mListUninstallableAppTask = new listUninstallableAppTask();
            mListUninstallableAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
        }
        @Override
        protected void onProgressUpdate(String... values){
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress,"uninstallAppTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }

        /**
         * Called on a binder thread when the system finishes one delete. It takes the wait
         * monitor, so it blocks until the worker is inside wait().
         */
        private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

            @SuppressWarnings("unchecked")
            public void packageDeleted(String packageName, int arg1) throws RemoteException {
                synchronized (wait) {
                    now++;
                    try {
                        ApplicationInfo ainfo = packageManager.getApplicationInfo(packageName,0);
                        // After a successful delete the package is gone, so this lookup normally
                        // throws and the package name becomes the label.
                        progress = packageManager.getApplicationLabel(ainfo).toString();
                    } catch (NameNotFoundException e) {
                        progress = packageName;
                    }
                    if(progress == null){
                        progress = packageName;
                    }
                    // publishProgress may be called from any thread. It posts the label to the
                    // main thread, where onProgressUpdate forwards it to clients.
                    publishProgress(new String[]{progress});

                    wait.notify();
                }
            }

        }
    }

    /**
     * Starts a system package move for each entry by looking up movePackage by name, then waits
     * for packageMoved before starting the next. It ends with a new movable-app listing.
     */
    private class moveApptoSDTask extends AsyncTask<List<MoveableAppInfo>, String, Boolean>{
        private int size = 0;
        private Integer now = 0;
        private Object wait = new Object();
        private String progress = null;

        @Override
        protected Boolean doInBackground(List<MoveableAppInfo>... params){
            List<MoveableAppInfo> list = params[0];

            size = list.size();
            synchronized (wait) {
                for (MoveableAppInfo moveableAppInfo:list) {
                    // Arguments for movePackage(String, IPackageMoveObserver, int). The int is the
                    // entry's own moveFlags, which sets the direction.
                    Object[] args = {moveableAppInfo.packageName,
                            new PackageMoveObserver(),
                            moveableAppInfo.moveFlags};

                    try {
                        LoadMethodEx.Load("android.content.pm.PackageManager",
                                packageManager, "movePackage", args);
                    } catch (Exception e) {
                        // A move that could not be started is not waited for. size then counts
                        // only the moves actually handed to the system.
                        size--;
                        continue;
                    }
                    try {
						// Released by packageMoved's notify. The monitor has been held since
						// before the call, so that notify cannot come before this wait.
						wait.wait();	
                    } catch (InterruptedException e) {
                        return true;
                    } catch (Exception e) {
                    }
                }
            }
            return true;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();}

        @Override
        protected void onPostExecute(Boolean result){
            // Runs on the main thread after the last move. Restarting the listing gives clients
            // updated locations and move directions.
            if (null != mListMoveableAppTask) {
                mListMoveableAppTask.cancel(true);
                mListMoveableAppTask = null;
            }
            mListMoveableAppTask = new listMoveableAppTask();
            mListMoveableAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
        }

        @Override
        protected void onProgressUpdate(String... values){
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress,"moveApptoSDTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }

        class PackageMoveObserver extends IPackageMoveObserver.Stub {
            // IPackageMoveObserver's own callbacks. movePackage(String, IPackageMoveObserver, int),
            // which reports through packageMoved, is looked up by reflection and fails where absent.
            @Override
            public void onCreated(int moveId, android.os.Bundle extras) {
            }

            @Override
            public void onStatusChanged(int moveId, int status, long estMillis) {
            }

            /**
             * Called on a binder thread when the system reports a finished move. It publishes the
             * label and wakes the worker, which holds the monitor everywhere except inside wait().
             */
            @SuppressWarnings("unchecked")
            public void packageMoved(String pName, int arg1) throws RemoteException {
                synchronized (wait) {
                    try {
                        ApplicationInfo ainfo = packageManager.getApplicationInfo(pName,0);
                        progress = packageManager.getApplicationLabel(ainfo).toString();
                    } catch (NameNotFoundException e) {
                        progress = pName;
                    }
                    if(progress == null){
                        progress = pName;
                    }
                    publishProgress(new String[]{progress});

                    wait.notify();
                }
            }
        }
    }
    
    /**
     * Same loop as moveApptoSDTask, here for moves back to internal storage. It also waits for
     * packageMoved before each next package and relists movable apps when done.
     */
    private class moveApptoInternalTask extends AsyncTask<List<MoveableAppInfo>, String, Boolean>{
        private int size = 0;
        private Integer now = 0;
        private String progress = null;
        private Object wait = new Object();

        @Override
        protected Boolean doInBackground(List<MoveableAppInfo>... params){
            List<MoveableAppInfo> list = params[0];
            // Lowered for each move that cannot be started, matching the pattern in
            // moveApptoSDTask.
            size = list.size();
            synchronized (wait) {
                for (MoveableAppInfo moveableAppInfo:list){
                    Object[] args = {moveableAppInfo.packageName, new PackageMoveObserver(),moveableAppInfo.moveFlags};
                    try {
                        LoadMethodEx.Load("android.content.pm.PackageManager",
                                packageManager, "movePackage", args);

                    } catch (Exception e) {
                        size--;
                        continue;
                    }

                    try {
                        // Blocks until this task's PackageMoveObserver notifies. An interrupt from
                        // cancel(true) ends the task without relisting.
                        wait.wait();
                    } catch (InterruptedException e) {
                        return true;
                    } catch (Exception e) {
                        Log(e.toString());
                        Log.e("<==>tsj", "wait.wait() timeout");
                    }
                }
            }
            return true;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result){
            // After all moves, any running movable-app listing is replaced so the broadcast list
            // shows the new locations.
            if (null != mListMoveableAppTask) {
                mListMoveableAppTask.cancel(true);
                mListMoveableAppTask = null;
            }
            mListMoveableAppTask = new listMoveableAppTask();
            mListMoveableAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);

        }

        @Override
        protected void onProgressUpdate(String... values){
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress,"moveApptoInternalTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }

        class PackageMoveObserver extends IPackageMoveObserver.Stub {
            // IPackageMoveObserver's own callbacks. movePackage(String, IPackageMoveObserver, int),
            // which reports through packageMoved, is looked up by reflection and fails where absent.
            @Override
            public void onCreated(int moveId, android.os.Bundle extras) {
            }

            @Override
            public void onStatusChanged(int moveId, int status, long estMillis) {
            }

            /**
             * Runs on a binder thread. It counts the finished move, resolves the label and wakes
             * the worker blocked in doInBackground.
             */
            @SuppressWarnings("unchecked")
            public void packageMoved(String pName, int arg1) throws RemoteException {
                synchronized (wait) {
                    now++;
                    try {
                        ApplicationInfo ainfo = packageManager.getApplicationInfo(pName,0);
                        progress = packageManager.getApplicationLabel(ainfo).toString();
                    } catch (NameNotFoundException e) {
                        progress = pName;
                    }
                    if(progress == null){
                        progress = pName;
                    }
                    publishProgress(new String[]{progress});

                    wait.notify();
                }
            }
        }
    }
    
    /**
     * Decides for each installed package, other than this service's own, whether it can change
     * storage location. Each movable one is recorded with its move direction and its storage size.
     */
    private class listMoveableAppTask extends AsyncTask<Boolean, String, List<MoveableAppInfo>>{

        private List<MoveableAppInfo> moveableAppInfos =
                new ArrayList<MoveableAppInfo>();
        /**
         * Reset per package and filled in by GetStateObserver under the wait monitor, as in
         * listUninstallableAppTask.
         */
        private Long storageSpace = (long)0;
        private Object wait = new Object();

        /**
         * Reads the static FLAG_UNINSTALL_APP field of ApplicationInfo by reflection. It returns
         * true only when that field exists and shares a bit with flag. A missing field is caught,
         * and the method returns false.
         */
        private boolean isUninstallApp(int flag) {
        	int FLAG_UNINSTALL_APP = 0;
        	try {
        		Field f = ApplicationInfo.class.getField("FLAG_UNINSTALL_APP");
        	    FLAG_UNINSTALL_APP = (Integer)f.get(null);
        	    if ((flag & FLAG_UNINSTALL_APP) != 0) {
        	    	return true;
        	    }
        	} catch (Exception ex) {
        	}

        	return false;
        }
        
        @Override
        protected List<MoveableAppInfo> doInBackground(Boolean... params){
        	Log.i("<==>tsj", "listMoveableAppTask doInBackground");
            List<PackageInfo> packages = packageManager.getInstalledPackages
                    (PackageManager.GET_UNINSTALLED_PACKAGES);
            int now = 0;
            int size = packages.size();
            ApplicationInfo ainfo;
            String progress = null;

            for (int i = 0; i < size; i++) {
            	// Starts as not movable. Only the qualifying paths below clear it.
            	boolean moveDisable = true;
                PackageInfo pinfo = packages.get(i);
                // This service's own package is skipped without publishing progress.
                if(pinfo.packageName.equals(getPackageName())){
                	continue;
                }

                ainfo = null;

                try {
                	ainfo = packageManager.getApplicationInfo(pinfo.packageName, 0);
                	
                    // A package already on external storage is always listed, so it can be moved
                    // back. Its moveFlags becomes MOVE_INTERNAL below.
                    if ((ainfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    	// it's alreay on sd card
                    	moveDisable = false;
                    } else {
                    	// Internal packages qualify only when they are not system apps, not marked
                    	// by FLAG_UNINSTALL_APP, not forward-locked and not preloaded from the
                    	// vendor folder. The forward-lock mask is read by name through
                    	// LoadMethodEx.
                    	if (!isUninstallApp(ainfo.flags) &&
                    		(ainfo.flags & LoadMethodEx.get_instance_var_int(ainfo, "FLAG_FORWARD_LOCK")) == 0 &&
                    		(ainfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                    		pinfo != null &&
                    	    !ainfo.sourceDir.startsWith("/system/vendor/preload")) {
                    		// A manifest install location of prefer-external or auto makes the
                    		// package movable. Both the field and the constants are read by name
                    		// through LoadMethodEx.
                    		if (LoadMethodEx.get_instance_var_int(pinfo, "installLocation") == 
                    				LoadMethodEx.get_instance_var_int(pinfo, "INSTALL_LOCATION_PREFER_EXTERNAL") ||
                    			LoadMethodEx.get_instance_var_int(pinfo, "installLocation") == 
                    	    			    	LoadMethodEx.get_instance_var_int(pinfo, "INSTALL_LOCATION_AUTO")) {
                    			moveDisable = false;
                    		}else if (LoadMethodEx.get_instance_var_int(pinfo, "installLocation") == 
                    	    			    	LoadMethodEx.get_instance_var_int(pinfo, "INSTALL_LOCATION_UNSPECIFIED")) {
                    			// With no install location declared, the device-wide setting
                    			// decides. The package is movable only when IPackageManager
                    			// reports the external install location.
                    			IPackageManager manager = LoadMethodEx.get_IPackageManager();
                    			try {
                        			int loc = manager.getInstallLocation();
                        			if (loc == LoadMethodEx.get_class_var_int("com.android.internal.content.PackageHelper", "APP_INSTALL_EXTERNAL")) {
                        				moveDisable = false;
                        			}	
                    			} catch (RemoteException re) {
                    			}
                    		}
                    	}
                    }
                } catch (NameNotFoundException e) {
                }
                
                // ainfo is null only after NameNotFoundException, and moveDisable is still true in
                // that case, so a package with no info is never added.
                if ((!moveDisable) && (ainfo != null)) {
                    MoveableAppInfo moveableAppInfo = new MoveableAppInfo();
                    moveableAppInfo.packageName = pinfo.packageName;
                    // This direction is what moveApptoSDTask and moveApptoInternalTask later pass
                    // to movePackage. External goes to MOVE_INTERNAL, and anything else goes to
                    // MOVE_EXTERNAL_MEDIA.
                    moveableAppInfo.moveFlags = ((ainfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) ? 
                    		LoadMethodEx.get_class_var_int("android.content.pm.PackageManager", "MOVE_INTERNAL") : 
                    		LoadMethodEx.get_class_var_int("android.content.pm.PackageManager", "MOVE_EXTERNAL_MEDIA");
                    moveableAppInfo.versionName = pinfo.versionName;
                    //***get packageSizeInfo method ***//
                    Object[] args = new Object[2];
                    args[0] = pinfo.packageName;
                    args[1] = new GetStateObserver();
                    storageSpace = (long)0;
                    // The monitor is held across the size request so the observer's notify comes
                    // only after wait() has released it.
                    synchronized (wait) {
                        try {
                            LoadMethodEx.Load("android.content.pm.PackageManager",
                                    packageManager,"getPackageSizeInfo",args);
                            try {
                                wait.wait();
                            } catch (InterruptedException e) {
                                // An interrupt from cancel(true) returns null. The cancelled task
                                // then skips onPostExecute, so null is never broadcast.
                                return null;
                            } catch (Exception e) {
                                Log(e.toString());
                                Log.e("<==>tsj", "wait.wait() timeout");
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Stays 0 when the size request could not be started or its stats were null.
                    moveableAppInfo.storageSpace = storageSpace ;
                    moveableAppInfos.add(moveableAppInfo);
                }

                now++;
                // Reset so a previous package's label is not reused. If getApplicationLabel
                // throws, the fallback inside the try is skipped and null is published.
                progress = null;
                try {
                	if (ainfo != null) {
                		progress = packageManager.getApplicationLabel(ainfo).toString();	
                	}
                    if(progress == null){
                        progress = pinfo.packageName;
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
                // Progress is published for every package examined except this service's own,
                // whether or not it was movable.
                publishProgress(new String[]{progress});
            }
            return moveableAppInfos;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<MoveableAppInfo> moveableAppList){
            // Broadcasts the list, then clears the task field under the service monitor if a newer
            // listing has not replaced it.
            int N = mCallbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).UpdateMoveableAppList(moveableAppList);
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
            synchronized (ApksManagerService.this) {
                if (mListMoveableAppTask == this) {
                    mListMoveableAppTask = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
         }

        @Override
        protected void onProgressUpdate(String... values){
            String progress = values[0];
            int N = mCallbacks.beginBroadcast();

            for (int i=0; i<N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).NotifyProgress(progress, "listMoveableAppTask");
                } catch (RemoteException e) {
                    Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
        }

        /**
         * Same role as the observer in listUninstallableAppTask: it stores the summed code, data
         * and cache sizes and wakes the worker waiting in doInBackground.
         */
        private class GetStateObserver extends IPackageStatsObserver.Stub{

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
               synchronized (wait){
                   if(pStats != null){
            	   storageSpace = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
                   }

                   synchronized (wait) {
                       wait.notify();
                   }
               }
            }
        }
    }

}
