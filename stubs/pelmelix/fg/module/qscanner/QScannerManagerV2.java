// Stand-in for the security-engine SDK's foreground virus scanner. It really walks installed apps and the APK files on storage, but with no virus base and no cloud every result has no verdict.
package pelmelix.fg.module.qscanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.qscanner.QScanResultEntity;
import pelmelix.fg.creator.BaseManagerF;

public class QScannerManagerV2 extends BaseManagerF {
    public static final int SCAN_TYPE_INSTALLED = 0;
    public static final int SCAN_TYPE_APK_FILES = 1;

    private Context mContext;
    private volatile boolean mCanceled;
    private volatile boolean mPaused;
    private final Object mPauseLock = new Object();

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    public void initScanner() {
        freeScanner();
    }

    /** Ends a run: a cancel of this run does not carry over to the next one. */
    public void freeScanner() {
        synchronized (mPauseLock) {
            mCanceled = false;
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public void pauseScan() {
        mPaused = true;
    }

    public void continueScan() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public void cancelScan() {
        synchronized (mPauseLock) {
            mCanceled = true;
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /** Scans the installed apps that are not part of the system. */
    public int scanInstalledPackages(QScanListenerV2 listener, boolean cloudScan) {
        List<String> packages = new ArrayList<String>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        return scan(SCAN_TYPE_INSTALLED, packages, listener);
    }

    /** Scans the APK files found on the external storage. */
    public int scanUninstalledApks(QScanListenerV2 listener, boolean cloudScan) {
        List<String> paths = new ArrayList<String>();
        findApks(Environment.getExternalStorageDirectory(), paths);
        return scan(SCAN_TYPE_APK_FILES, paths, listener);
    }

    /** Scans the given package names and APK file paths. */
    public int scanSelectedPackages(List<String> pkgsOrPaths, QScanListenerV2 listener, boolean cloudScan) {
        return scan(SCAN_TYPE_INSTALLED, pkgsOrPaths, listener);
    }

    private void findApks(File dir, List<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (mCanceled) {
                return;
            }
            if (file.isDirectory()) {
                findApks(file, out);
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                out.add(file.getAbsolutePath());
            }
        }
    }

    private int scan(int scanType, List<String> items, QScanListenerV2 listener) {
        PackageManager pm = mContext.getPackageManager();
        List<QScanResultEntity> results = new ArrayList<QScanResultEntity>();
        listener.onScanStarted(scanType);
        int total = items.size();
        for (int i = 0; i < total; i++) {
            if (!waitWhilePaused(scanType, listener) || mCanceled) {
                listener.onScanCanceled(scanType);
                return -1;
            }
            QScanResultEntity entity = QScanResultEntity.of(pm, items.get(i));
            if (entity != null) {
                results.add(entity);
                listener.onScanProgress(scanType, (i + 1) * 100 / total, entity);
            }
        }
        listener.onScanFinished(scanType, results);
        return 0;
    }

    private boolean waitWhilePaused(int scanType, QScanListenerV2 listener) {
        if (!mPaused) {
            return true;
        }
        listener.onScanPaused(scanType);
        synchronized (mPauseLock) {
            while (mPaused && !mCanceled) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        if (!mCanceled) {
            listener.onScanContinue(scanType);
        }
        return true;
    }
}
