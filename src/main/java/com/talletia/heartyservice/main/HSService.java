package com.talletia.heartyservice.main;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.PackageUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * Bound service that installs APK files for other apps and reports each result through an
 * IHSCallBack. A binder call to installApk first checks the caller. If the caller is accepted, a
 * new thread runs instatllBatch, which reads the package name from the file, sets the replace flag
 * when that package is already installed, and passes the file to InstallApkUtil with an observer
 * that forwards the return code to the callback. instatllBatch is synchronized on the service, so
 * concurrent requests install one at a time.
 */
public class HSService extends Service {

	private IHSService.Stub mBinder = new IHSService.Stub() {
		@Override
		public void installApk(final String apkFile, final IHSCallBack cb) throws RemoteException {
		    Log.d(TAG, " apkFile="+apkFile+" cb="+cb);
		    int callingUid = Binder.getCallingUid();
		    // Calls from this app's own uid pass. Any other caller must be com.ume.browser with a
		    // key equal to UmeApkInstall.MD5; otherwise the callback gets -10000 at once and
		    // nothing is installed.
		    if (android.os.Process.myUid()!= callingUid&&checkCallingUid(callingUid, "com.ume.browser", UmeApkInstall.MD5) == false) {
                 cb.installResult(-10000);
            } else {
    			// The install runs on its own thread so the binder call returns without waiting; a
    			// RemoteException from the callback is only printed.
    			Thread thread = new Thread() {
    				public void run() {
    					try {
    						instatllBatch(apkFile, cb);
    					} catch (RemoteException e) {
    						e.printStackTrace();
    					}
    				};
    			};
    			thread.start();
            }
		};
	};

	public synchronized void instatllBatch(String path, IHSCallBack cb) throws RemoteException{

	    Log.i(TAG, "path=" + path + " cb=" + cb);

		// Stays 0, meaning a fresh install, unless the lookup below finds an installed copy of the
		// package.
		int installFlags = 0;

		Uri mPackageURI = Uri.fromFile(new File(path));
		PackageManager pm = getBaseContext().getPackageManager();

		// Extract package name from apk......
		String packageName = null;
		try
		{
			// Any failure here is logged and leaves installFlags at 0. That includes a file that
			// cannot be parsed, which also leaves packageName null, and a package that is not
			// installed, where getPackageInfo throws NameNotFoundException.
			PackageParser.Package mPkgInfo = PackageUtil.getPackageInfo(new File(path));
            ApplicationInfo mAppInfo =mPkgInfo.applicationInfo;
            packageName = mAppInfo.packageName;
	
			Log.i(TAG, "====install packageName =" + packageName);
			PackageInfo pi = pm.getPackageInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pi != null)
			{
				installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
			}
		} catch (Exception e)
		{
		    Log.e(TAG, " e==================" + e);
		}

		if ((installFlags & PackageManager.INSTALL_REPLACE_EXISTING) != 0)
		{
		    Log.w(TAG, "Replacing package:" + packageName);
		}
		
		try{
			PackageInstallObserver observer = new PackageInstallObserver(cb);
			// The install result arrives later through the observer; only an exception thrown
			// while starting the install is reported here, as -10001.
			InstallApkUtil.installPackage(this, mPackageURI, observer, installFlags, packageName);
		}catch(Exception e){
	        Log.e(TAG, " Exception instatllBatch"+e);
	        cb.installResult(-10001);
	    }
	}

    /**
     * Passes the platform install callback on to IHSCallBack; errors while calling the client,
     * such as a dead binder, are logged and dropped.
     */
    private class PackageInstallObserver extends IPackageInstallObserver.Stub {
        IHSCallBack callback = null; 
        PackageInstallObserver(IHSCallBack cb) {
           callback = cb;
        }
        public void packageInstalled(String packageName, int returnCode) {
            Log.i(TAG, "====INSTALL_COMPLETE + returnCode"+returnCode);
            try{
                callback.installResult(returnCode);
            }catch(Exception e){
                Log.d(TAG, "e ="+e);
            }
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Returns the encoded public key of the package's first signing certificate. It returns null
	 * when the package has no signatures, or when the lookup or certificate parsing throws.
	 */
	public static byte[] getMD5(String pkgName){
	    try{
	        PackageInfo packageInfo = HeartyServiceApp.getDefault().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);  
	        if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0)
            {
	            CertificateFactory certFactory = CertificateFactory
	                    .getInstance("X.509");
	            ByteArrayInputStream bais = new ByteArrayInputStream(
	                    packageInfo.signatures[0].toByteArray());
	            Certificate cert = (Certificate) certFactory
	                    .generateCertificate(bais);
	            PublicKey pk = cert.getPublicKey();
	            return pk.getEncoded();
            }  
	    } catch(Exception e) {
	        e.printStackTrace();  
	    }  
	    return null;
	}
	
	/**
	 * Returns true only when callingUid is positive, pkg is non-empty, pkg is among the packages
	 * for that uid, and either MD5 is null or getMD5(pkg) equals it byte for byte. Any exception
	 * yields false, including a null package list.
	 */
	public static  boolean checkCallingUid(int callingUid, String pkg, byte[] MD5) {
	    Log.d(TAG, "checkCallingUid uid"+callingUid+"pkgName="+pkg);
	    if (callingUid > 0)
        {
            try
            {
                PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
                if (!TextUtils.isEmpty(pkg))
                {
                    String[] packages = pm.getPackagesForUid(callingUid);
                    for (String str : packages)
                    {
                        if (pkg.equals(str))
                        {
                            if (MD5 == null) {
                                return true;
                            }
                            byte[] MD5Temp = getMD5(pkg);
                            if (MD5Temp != null && Arrays.equals(MD5Temp, MD5)) {
                                return true;
                            }
                        }
                    }
                }
            }catch (Exception e) {
                Log.d(TAG, "e="+e);
                e.printStackTrace();
            }
        }

        return false;
    }
	
	private static final String TAG = "installapk";

}
